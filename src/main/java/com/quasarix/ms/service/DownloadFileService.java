/*
 * Downloads the video of an Album passed in a start intent, saves it under the download directory
 * and records it in the local database. Callbacks on the HTTP download show toasts, write the
 * Album row and broadcast progress, failure or completion under ACITON_DOWNLOADFILE with the Album
 * attached. The row is inserted when the transfer starts and gets its local path only after
 * success.
 */
package com.quasarix.ms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quasarix.ms.BaseApplication;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Photo;
import com.quasarix.ms.utils.Helper;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 下载文件
 * 
 */
public class DownloadFileService extends Service {

    public static final String ACITON_DOWNLOADFILE = "downloadFileAction";
    public static final String NOTIFICATION_CLICK_ACTION = "notification_click_action";
    public final static String TAG = "DownloadFileService";

    private ConcurrentHashMap<String, String> finishDownloadMap = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, String> downloadingMap = new ConcurrentHashMap<String, String>();

    protected HttpUtils http;
    protected DbUtils db;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(TAG, "in onCreate");
        if (http == null) {
            http = ((BaseApplication)getApplication()).getHttp();
            http.configCurrentHttpCacheExpiry(3000);
        }
        if (db == null) {
            db = DbUtils.create(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "in onStartCommand");
        // The intent can be null when the system restarts the service after killing it; such a
        // call downloads nothing.
        if (intent != null) {
            if (intent.hasExtra("photo")) {
                Album album = (Album)intent.getSerializableExtra("photo");
                if (album != null) {
                    downloadFile(album);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadFile(final Album album) {
        final String url = album.getVideo_url();
        // For album id 7 and a URL ending in /v/clip.mp4, the last element is clip.mp4, giving
        // <download dir>/7_clip.mp4; split drops trailing empty strings, so a URL ending in a
        // slash uses the segment before it.
        final String[] urlArray = url.split("/");
        // 保存为 <下载目录>/<id>_<文件名>
        final String path = Helper.getDownloadPath(this) + "/" + album.getId() + "_" + urlArray[urlArray.length - 1];
        File file = new File(path);
        // Any file already at the path is removed before the download writes there.
        if (file.exists()) {
            file.delete();
        }
        http.download(url, path, new RequestParams(), true, true, new RequestCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The double cast avoids integer division, which would give 0 until the end; 512
                // of 2048 bytes gives 0.25 * 100 = 25, truncated toward zero.
                int progress = (int)((current / (double)total) * 100);
                Intent intent = new Intent();
                // Progress broadcasts carry neither fail nor finish, which is how DownloadReceiver
                // tells them apart.
                intent.setAction(ACITON_DOWNLOADFILE);
                intent.putExtra("progress", progress);
                intent.putExtra("photo", album);
                sendBroadcast(intent);
            }

            @Override
            public void onStart() {
                Toast.makeText(getBaseContext(), "开始下载视频...", Toast.LENGTH_SHORT).show();
                addToDownload(album, false);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getBaseContext(), "视频下载失败！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction(ACITON_DOWNLOADFILE);
                intent.putExtra("fail", 0);
                intent.putExtra("photo", album);
                sendBroadcast(intent);
            }

            @Override
            public void onSuccess(ResponseInfo<File> file) {
                Toast.makeText(getBaseContext(), "视频下载完毕！", Toast.LENGTH_SHORT).show();
                // The path is set first so both the stored row and the broadcast Album carry the
                // local file location.
                album.setLocalUrl(path);
                addToDownload(album, true);
                Intent intent = new Intent();
                intent.setAction(ACITON_DOWNLOADFILE);
                intent.putExtra("finish", 0);
                intent.putExtra("photo", album);
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Looks up the Album row by id: a missing row is inserted whole, while an existing one is
     * changed only when isUpdate is true, and then only its localUrl. Database errors are printed
     * and swallowed, so the download flow goes on.
     */
    private void addToDownload(Album album, boolean isUpdate) {
        try {
            db.createTableIfNotExist(Photo.class);
            Album p = db.findFirst(Selector.from(Album.class).where("id", "=", album.getId()));
            if (p != null) {
                if (isUpdate) {
                    p.setLocalUrl(album.getLocalUrl());
                    db.saveOrUpdate(p);
                }
            } else {
                db.save(album);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
    }
}
