/*
 * Plays one video from a list of albums passed in the intent, lets the user step to the next one,
 * and manages the ad slots, download button and favourite button around it. initData sets up the
 * player for the album at position and restarts a one-second ticker that shows a centre ad at the
 * 30-second mark; it runs again each time position advances, through the next button or
 * auto-completion. Page setup goes through mHandler: ON_CREATE_VIEW, sent directly or after the
 * mobile-network dialog, calls init, which loads the album's download and favourite state from the
 * database into the button tags, and download messages arrive there filtered by album id. Portrait
 * and landscape layouts are switched by the fullscreen button, by the player's fullscreen events
 * and by an orientation listener, which a five-second countdown keeps off after a manual switch.
 * The caller gets isDataChange back as a result extra.
 */
package com.quasarix.ms.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserActionStandard;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.LoaderModel;
import com.quasarix.ms.model.Photo;
import com.quasarix.ms.model.ViewModel;
import com.quasarix.ms.service.DownloadFileService;
import com.quasarix.ms.service.DownloadReceiver;
import com.quasarix.ms.utils.Helper;
import com.quasarix.ms.widget.CircleProgressBar;
import com.quasarix.ms.widget.MyJZVideoPlayerStandard;
import com.quasarix.ms.widget.MyJZVideoPlayerStandard.OnJZVideoPlayerListener;
import com.tellalia.jinqu.R;

import java.util.List;

/**
 * HandlerLeak is suppressed because mHandler and Orientationhandler are anonymous Handler
 * subclasses that hold the activity; onPause drops pending countdown messages and onDestroy
 * removes the ticker.
 */
@SuppressLint("HandlerLeak")
public class PlayVideoActivity extends BaseActivity implements OnClickListener, OnJZVideoPlayerListener {
    MyJZVideoPlayerStandard jzvideoplayer;
    /**
     * Shared by the fullscreen button, the orientation listener, the player's fullscreen events
     * and applyScreenLayout; true means the landscape layout with the top ad showing.
     */
    boolean isfullscreen = false;
    FrameLayout topAd, bottomAd;
    ImageView likeImageView;
    ImageView backImageView;
    TextView titleTextView;
    /**
     * Albums from the intent extra albumObject; position indexes the one playing and must stay
     * within 0 to size - 1.
     */
    private List<Album> mLists;
    /**
     * The next button and onAutoCompletion raise it by one and stop at size - 1.
     */
    private int position;
    /**
     * Posts mRunnable, which adds the fullscreen top ad container; ON_QUIT_FULLSCREEN removes a
     * post that has not run yet.
     */
    private Handler adHandler = new Handler();
    /**
     * Runs the one-second playback ticker built in initData; runnable holds the current instance
     * so it can be removed before a new one is made.
     */
    private Handler playHandler = new Handler();
    private Runnable runnable;
    /**
     * Refreshed from the player duration on every tick, in whole seconds; 95,500 ms gives 95.
     */
    int totalSeconds = 0;
    String videourl = "";
    /**
     * Created and registered on the first onResume and kept through pauses; onDestroy unregisters
     * it.
     */
    private DownloadReceiver downloadReceiver = null;
    private Activity mContext;
    private PageLoaderModel mLoaderModel;
    private PageViewModel mViewModel;
    private View mView;
    /**
     * Read from the isdownload intent extra in initData; when true, getVideoUrl plays mAlbum's
     * local path without a database lookup.
     */
    private boolean isDownload = false;
    /**
     * Set by any favourite toggle and returned to the caller as the isDataChange extra on back or
     * the back image.
     */
    private boolean isDataChange = false;
    /**
     * Album now playing; mHandler compares download messages against its id, so it must follow
     * every change of position.
     */
    private Album mAlbum;
    /**
     * Its tag is a Boolean, true when a local copy exists; checkPhotoStatus and DOWNLOAD_FINISH
     * set it.
     */
    @ViewInject(R.id.page_download)
    private ImageView mBtnDownload;
    /**
     * Its tag is a Boolean, true when the album is marked collected.
     */
    @ViewInject(R.id.page_collect)
    private ImageView mBtnCollect;

    /**
     * Shows progress from UPDATE_PROGRESS messages; reset to 0 by init and on DOWNLOAD_FINISH.
     */
    @ViewInject(R.id.tasks_view)
    private CircleProgressBar circleProgressBar;
    /**
     * Sized 750 by 600 around the main layout in initView; the shown code only dismisses it when
     * moving to the next video.
     */
    PopupWindow popupWindow;
    private String[] titlename;
    boolean iscustom = false;
    public static final int ON_CURRENT_CHANGE = 11;
    public static final int ON_CREATE_VIEW = 12;
    /**
     * Seconds within the current minute of playback, 0 to 59; it is static, so it keeps its last
     * value across ticks and instances when reading the position fails.
     */
    private static int timecount = 0;
    TextView timeTextview;
    int state = 1; // 播放状态：1 初始，2 播放，3 暂停
    FrameLayout centerAd;

    public static final int ON_INIT_TWOWAYVIEW = 14;
    public SreenOrientationListener mSreenOrientationListener;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_video);
        // Fills the @ViewInject fields and binds the @OnClick methods, so it must follow
        // setContentView and come before init reads mBtnDownload and mBtnCollect.
        ViewUtils.inject(this);
        mSharedPreferences = this.getSharedPreferences("setting",Context.MODE_PRIVATE);
        mSreenOrientationListener = new SreenOrientationListener(PlayVideoActivity.this);
        // The list and start index come from the extras albumObject and index; index defaults to
        // 0.
        mLists = (List<Album>) getIntent().getSerializableExtra("albumObject");
        position = getIntent().getIntExtra("index", 0);
        mContext = this;

        // initView must run first, because initData writes to the title, ad containers and player
        // that it finds.
        initView();
        initData();

        Log.e("111111111", "11111111=");


    }

    public void initView() {


        // FULLSCREEN_ORIENTATION is a static of the player library, so it applies to every player
        // that enters fullscreen afterwards.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        jzvideoplayer = (MyJZVideoPlayerStandard) findViewById(R.id.video_player_1);
        jzvideoplayer.setJZVideoPlayerListener(this);
        backImageView = (ImageView) findViewById(R.id.img_back);
        titleTextView = (TextView) findViewById(R.id.txt_title);
        bottomAd = (FrameLayout) findViewById(R.id.bottom_ad);
        topAd = (FrameLayout) findViewById(R.id.top_ad);
        centerAd = (FrameLayout) findViewById(R.id.center_ad);
        popupWindow = new PopupWindow(findViewById(R.id.mainLayout),
                750, 600);

        backImageView.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        // This button uses fullscreenClick, which switches the page layout itself rather than the
        // player's own fullscreen mode.
        findViewById(R.id.myfullscreen).setOnClickListener(new fullscreenClick());
    }

    /**
     * Sets up page and player for mLists at position; it runs from onCreate and again on every
     * advance, so each step must tolerate repeating: the old ticker is removed before a new one is
     * made and the static user action is replaced.
     */
    public void initData() {


        titleTextView.setText(mLists.get(position).getTitle());


        // Starts in the portrait layout: top ad hidden and a 160 px bottom margin under the player
        // left for the bottom ad.
        topAd.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
        layoutParams.bottomMargin = 160;
        jzvideoplayer.setLayoutParams(layoutParams);

        isDownload = getIntent().getBooleanExtra("isdownload", false);
        // The loader exists only for a non-empty list; sendRequest and addToCollect both need it.
        if (mLists != null && mLists.size() > 0) {
            mLoaderModel = new PageLoaderModel(mContext, http, mHandler);
        }
        mView = getWindow().getDecorView().findViewById(android.R.id.content);
        mViewModel = new PageViewModel(mContext, mView);
        // The dialog appears only on a mobile connection with setting_wifi_down off, and only
        // while mApp.isShow3GDialog is still false; otherwise ON_CREATE_VIEW is posted at once.
        // Playback below does not wait for the answer; only the page setup in init does.
        if (Helper.is3G(mContext) && !(this
                .getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getBoolean("setting_wifi_down", false))) {
            if (!mApp.isShow3GDialog) {
                mViewModel.showWifiDialog();
                mApp.isShow3GDialog = true;
            } else {
                mHandler.sendEmptyMessage(ON_CREATE_VIEW);
            }
        } else {
            // The message is handled after initData returns, so init sees the mAlbum assigned
            // below.
            mHandler.sendEmptyMessage(ON_CREATE_VIEW);
        }

        // mAlbum must be set before getVideoUrl, which reads it.
        mAlbum = mLists.get(position);
        videourl = getVideoUrl();


        // The second argument selects the player's normal, non-fullscreen screen; the title is
        // left empty.
        jzvideoplayer.setUp(videourl, JZVideoPlayer.NORMAL_ORIENTATION, "");
        // The thumbnail comes from the album's url field, while the video comes from videourl.
        Glide.with(this).load(mLists.get(position).getUrl()).into(jzvideoplayer.thumbImageView);
        jzvideoplayer.startVideo();
        // Turns off the player library's static saved-progress flag, which then stays off for
        // every later video.
        JZVideoPlayer.SAVE_PROGRESS = false;
        timeTextview = (TextView) findViewById(R.id.current);
        // Loads the bottom bar ad into both containers; the top one stays hidden until a landscape
        // layout makes it visible.
        showBottomBarAd(R.id.bottom_ad, false);
        showBottomBarAd(R.id.top_ad, true);

        // Static hook: events from the player library go to this activity's MyStandard until
        // onDestroy clears it.
        JZVideoPlayer.setJzUserAction(new MyStandard());
        // The ticker of the previous video stops before this video's one starts.
        playHandler.removeCallbacks(runnable);
        // Each second the ticker reads the seconds-within-minute of playback. Below 30 it reposts,
        // at exactly 30 it reposts and shows the centre ad, above 30 it stops. Example: 29 s
        // reposts, 30 s shows the ad, 31 s stops; a video resumed at 75 s reads 15 and keeps
        // ticking until 90 s, where 90 % 60 = 30.
        runnable = new Runnable() {

            @Override
            public void run() {
                /**
                 * Change to total seconds
                 */
                totalSeconds = getDuration() / 1000;
                //Compute the result of divide 60 to display seconds
                try {


                    timecount = JZMediaManager.instance().mediaPlayer.getCurrentPosition() / 1000 % 60;
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();

                }
                // If the position read threw, timecount still holds the previous reading, so that
                // value picks the branch.
                if (timecount < 30)
                    //post for next time while less than 30s
                    playHandler.postDelayed(this, 1 * 1000);
                else if (timecount == 30) {
                    //post for next time but display center ad
                    playHandler.postDelayed(this, 1 * 1000);
                    showCenterAd(R.id.center_ad);
                } else
                    //remove the runnable
                    playHandler.removeCallbacks(runnable);
            }
        };
        // The first tick comes one second after setup.
        playHandler.postDelayed(runnable, 1 * 1000);

    }

    /**
     * Only R.id.top_ad and R.id.bottom_ad select an ad; any other id shows nothing. isFullscreen is
     * not read.
     */
    private void showBottomBarAd(int bottomAdId, boolean isFullscreen) {
        if (bottomAdId == R.id.top_ad) {
            showPageAd(R.id.top_ad, Constants.AD_BOTTOM_BAR);

        } else if (bottomAdId == R.id.bottom_ad) {
            showPageAd(R.id.bottom_ad, Constants.AD_BOTTOM_BAR);
        }

    }


    /**
     * The argument is not read; the ad always goes to R.id.center_ad with the page ad type.
     */
    private void showCenterAd(int centerAdId) {
        showPageAd(R.id.center_ad, Constants.AD_PAGE);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        mSreenOrientationListener.enable();
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver(mHandler);
            IntentFilter intentFilter = new IntentFilter();
            // DownloadReceiver is given mHandler, whose cases use its UPDATE_PROGRESS and
            // DOWNLOAD_FINISH codes.
            intentFilter.addAction("downloadFileAction");
            registerReceiver(downloadReceiver, intentFilter);
        }
        JZVideoPlayer.goOnPlayOnResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

       mSreenOrientationListener.disable();
        // A pending countdown would enable the listener while paused; onResume enables it.
        Orientationhandler.removeMessages(1);
        // Resets the countdown so the next manual switch waits the full five seconds again.
        recLen = 5;
        Log.i("关闭了路人略略略","3");
        JZVideoPlayer.goOnPlayOnPause();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        // The ticker and the player's static user action hold this activity.
        playHandler.removeCallbacks(runnable);
        JZVideoPlayer.setJzUserAction(null);

        JZVideoPlayer.releaseAllVideos();
    }


    @Override
    public void onBackPressed() {


        Intent i = new Intent();
        i.putExtra("isDataChange", isDataChange);
        setResult(DownloadActivity.REQUEST_ISDATACHANGE, i);
        JZVideoPlayer.releaseAllVideos();
        this.finish();
        super.onBackPressed();
    }

    /**
     * Countdown after a manual switch to landscape: each what == 1 message lowers recLen and keeps
     * the orientation listener off until it reaches 0. From 5, with the first message 1 s after
     * the switch, recLen goes 4, 3, 2, 1, 0, so the listener comes back on about 5 s after the
     * switch and recLen is set back to 5.
     */
    final Handler Orientationhandler = new Handler() {
        //倒计时结束前暂停方向监听
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    recLen--;
                    if (recLen > 0) {
                        Message message = Orientationhandler.obtainMessage(1);
                        Orientationhandler.sendMessageDelayed(message, 1000);
                        // Disabling on every tick keeps the listener off for the whole count, even
                        // if it was enabled in between.
                        mSreenOrientationListener.disable();

                    } else {


                        mSreenOrientationListener.enable();
                        recLen = 5;
                        Orientationhandler.removeCallbacks(null);

                    }

                    break;


            }
            super.handleMessage(msg);
        }
    };

    /**
     * Picks the download or favourite counter endpoint for albumId and loads it through
     * mLoaderModel. It needs the loader that initData creates for a non-empty list. The parameter
     * isDownload hides the field of the same name.
     */
    private void sendRequest(boolean isDownload, int albumId) {

        String url = "";
        if (isDownload) {
            url = "https://media.example/api/v1/album/download-counter?album_id=" + albumId;
        } else {
            url = "https://media.example/api/v1/album/collect-counter?album_id=" + albumId;
        }

        mLoaderModel.LoadData(0, url, true, null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.page_collect:
                likeImageView.setBackgroundResource(R.drawable.icon_like);
                break;
            case R.id.img_back:

                setResult(DownloadActivity.REQUEST_ISDATACHANGE, new Intent().putExtra("isDataChange", isDataChange));
                PlayVideoActivity.this
                        .finish();
                break;
            case R.id.next:

                // The list does not wrap: at the last index a toast is shown and position stays.
                // With 3 albums, index 1 moves to 2 and index 2 stays.
                if (position == mLists.size() - 1) {
                    Toast toast = Toast.makeText(this, "已经是最后一个视频",
                            Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    position = position + 1;
                    iscustom = true;
                    // initData reloads the player, title and ticker for the new index and posts
                    // ON_CREATE_VIEW again, which refreshes the button states through init.
                    initData();
                    // initData has just reset the player margin to the portrait value, so the
                    // current fullscreen state is applied again afterwards.
                    applyScreenLayout();

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

                break;
        }
    }

    /**
     * Applies the landscape or portrait layout chosen by isfullscreen; the landscape branch
     * matches fullscreenClick, including the orientation countdown.
     */
    private void applyScreenLayout() {
        if (isfullscreen) {
            mSreenOrientationListener.disable();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


            topAd.setVisibility(View.VISIBLE);
            bottomAd.setVisibility(View.GONE);
            backImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
            layoutParams.bottomMargin = 0;
            jzvideoplayer.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topAd.getLayoutParams();
            // 300 px side margins keep the top ad centred over the landscape video.
            lp.setMargins(300, 0, 300, 0);
            topAd.setLayoutParams(lp);


            // Starts the five-second countdown in Orientationhandler that turns the orientation
            // listener back on.
            Message message = Orientationhandler.obtainMessage(1);
            Orientationhandler.sendMessageDelayed(message, 1000);
            // Swapping FORCE_NOT_FULLSCREEN for FULLSCREEN hides the status bar in landscape.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            mSreenOrientationListener.enable();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            topAd.setVisibility(View.GONE);
            bottomAd.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
            layoutParams.bottomMargin = 160;
            jzvideoplayer.setLayoutParams(layoutParams);


        }

    }


    /**
     * Reached through PageViewModel.iniPage when ON_CREATE_VIEW is handled; resets the progress
     * ring and reloads the button states for the current album.
     */
    private void init() {
        Toast.makeText(mContext, "11111111111", Toast.LENGTH_SHORT).show();

        mAlbum = mLists.get(position);
        circleProgressBar.setProgress(0);
        checkPhotoStatus();

    }


    /**
     * Looks up the album by id in the local database. A non-blank localUrl marks it downloaded and
     * isCollected marks it liked, each shown by an icon and a Boolean tag. With no row both are
     * false, and on DbException both are reset to false.
     */
    private void checkPhotoStatus() {
        // Only INVISIBLE buttons are made visible; GONE ones are left as they are.
        if (mBtnDownload.getVisibility() == View.INVISIBLE) {
            mBtnDownload.setVisibility(View.VISIBLE);
        }
        if (mBtnCollect.getVisibility() == View.INVISIBLE) {
            mBtnCollect.setVisibility(View.VISIBLE);
        }
        Album album = mLists.get(position);
        try {
            Album p = db.findFirst(Selector.from(Album.class)
                    .where("id", "=", album.getId()));
            if (p != null && p.getLocalUrl() != null
                    && p.getLocalUrl().trim().length() != 0) {
                mBtnDownload.setTag(true);
                mBtnDownload.setImageResource(R.drawable.icon_download);
            } else {
                mBtnDownload.setTag(false);
                mBtnDownload.setImageResource(R.drawable.icon_undownload);
            }
            if (p != null && p.isCollected()) {
                mBtnCollect.setTag(true);
                mBtnCollect.setImageResource(R.drawable.icon_like);
            } else {
                mBtnCollect.setTag(false);
                mBtnCollect.setImageResource(R.drawable.icon_unlike);
            }
        } catch (DbException e) {
            mBtnDownload.setTag(false);
            mBtnDownload.setImageResource(R.drawable.icon_undownload);
            mBtnCollect.setTag(false);
            mBtnCollect.setImageResource(R.drawable.icon_unlike);
        }
    }

    /**
     * An untagged button counts as not downloaded; a true tag only shows the already-downloaded
     * tip.
     */
    @OnClick(R.id.page_download)
    public void onDownLoadClick(View v) {
        if (v.getTag() == null) {
            v.setTag(false);
        }
        boolean flag = (Boolean) v.getTag();
        if (flag) {
            mViewModel.showTipDownload();
        } else {
            // Bumps the server download counter and hands the album to DownloadFileService. The
            // tag stays false until DOWNLOAD_FINISH arrives.
            Album album = mLists.get(position);
            sendRequest(true, album.getId());
            Intent intent = new Intent();
            intent.setClass(this, DownloadFileService.class);
            intent.putExtra("photo", album);
            startService(intent);
        }

    }

    /**
     * Toggles the favourite flag on the list's album, stores it through addToCollect and flips the
     * icon and tag. Only adding a favourite bumps the server counter; removing one does not.
     * Either way isDataChange becomes true for the caller.
     */
    @OnClick(R.id.page_collect)
    public void onCollectLoadClick(View v) {
        if (v.getTag() == null) {
            v.setTag(false);
        }
        boolean flag = (Boolean) v.getTag();
        if (flag) {
            Album album = mLists.get(position);
            album.setCollected(false);
            mLoaderModel.addToCollect(album);
            mViewModel.showTipCollectCancel();
            mBtnCollect.setImageResource(R.drawable.icon_unlike);
            mBtnCollect.setTag(false);
        } else {
            Album album = mLists.get(position);
            album.setCollected(true);
            mLoaderModel.addToCollect(album);
            mViewModel.showTipCollected();
            mBtnCollect.setImageResource(R.drawable.icon_like);
            mBtnCollect.setTag(true);
            sendRequest(false, album.getId());

        }
        isDataChange = true;
    }

    /**
     * With isDownload the album's local path is used as is; otherwise getPlayUrl chooses.
     */
    private String getVideoUrl() {
        String url = isDownload ? mAlbum.getLocalUrl() : getPlayUrl();
        return url;
    }


    /**
     * Get video Url
     *
     * @return video play url
     */
    private String getPlayUrl() {
        // Order of preference is the stored row's non-blank localUrl, then that row's video_url,
        // then mAlbum's video_url when no row exists. A row whose localUrl is only spaces falls
        // through to its video_url. On DbException url keeps its initial value.
        String url = "";
        try {
            db.createTableIfNotExist(Photo.class);
            Album p = db.findFirst(Selector.from(Album.class)
                    .where("id", "=", mAlbum.getId()));
            if (p != null) {
                if (p.getLocalUrl() != null
                        && p.getLocalUrl().trim().length() != 0) {
                    url = p.getLocalUrl();
                } else {
                    url = p.getVideo_url();
                }
            } else {
                url = mAlbum.getVideo_url();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Loader bound to the activity's http client and mHandler; addToCollect uses the activity's
     * database directly.
     */
    private class PageLoaderModel extends LoaderModel {
        public PageLoaderModel(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        /**
         * For an existing row only the collected flag is copied, so its other stored fields such
         * as localUrl are kept; an album with no row is saved whole. A DbException is printed, and
         * the icon and tag change made by the caller stays.
         */
        public void addToCollect(Album album) {

            try {
                PlayVideoActivity.this.db.createTableIfNotExist(Album.class);
                Album p = PlayVideoActivity.this.db.findFirst(Selector.from(Album.class)
                        .where("id", "=", album.getId()));
                if (p != null) {
                    p.setCollected(album.isCollected());
                    PlayVideoActivity.this.db.saveOrUpdate(p);
                } else {
                    PlayVideoActivity.this.db.save(album);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Dialogs and tips for this page on top of the shared ViewModel, whose mTipDialog the tip
     * methods configure.
     */
    private class PageViewModel extends ViewModel {
        private Context mContext;

        public PageViewModel(Context context, View rootView) {
            super(context, rootView);
            mContext = context;
        }

        // Asks before playing over a mobile network
        public void showWifiDialog() {
            final AlertDialog quitDialog = new AlertDialog.Builder(mContext)
                    .create();
            quitDialog.show();
            quitDialog.getWindow().setContentView(R.layout.view_alertdialog);
            Button cancel = (Button) quitDialog.getWindow().findViewById(
                    R.id.btn_neg);
            Button confirm = (Button) quitDialog.getWindow().findViewById(
                    R.id.btn_pos);
            TextView title = (TextView) quitDialog.getWindow().findViewById(
                    R.id.txt_title);
            title.setVisibility(View.GONE);
            TextView tip = (TextView) quitDialog.getWindow().findViewById(
                    R.id.txt_msg);
            cancel.setText(R.string.cancel);
            tip.setPadding(0, 30, 0, 30);
            tip.setText(R.string.page_wifi_alert);
            confirm.setText(R.string.proceed);
            // With setCancelable(false) the back key does not close the dialog; the cancel button
            // calls cancel(), which runs the listener below and finishes the activity.
            quitDialog.setCancelable(false);

            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    quitDialog.cancel();

                }
            });

            confirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlayVideoActivity.this.mHandler.sendEmptyMessage(ON_CREATE_VIEW);
                    // dismiss() rather than cancel(), so the cancel listener that finishes the
                    // activity does not run.
                    quitDialog.dismiss();

                }
            });
            quitDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    PlayVideoActivity.this.finish();
                }
            });

        }

        /**
         * This tip and the two favourite tips hide by themselves; showTipDownloading below sets
         * auto-hide off.
         */
        public void showTipDownload() {
            mTipDialog.setAutoHide(true);
            mTipDialog.setPicURL(R.drawable.ic_tip_download);
            mTipDialog.setTxtSource(R.string.tip_download);
            mTipDialog.show();
        }

        public void showTipCollected() {
            mTipDialog.setAutoHide(true);
            mTipDialog.setPicURL(R.drawable.ic_tip_collect);
            mTipDialog.setTxtSource(R.string.tip_collect);
            mTipDialog.show();
        }

        public void showTipCollectCancel() {
            mTipDialog.setAutoHide(true);
            mTipDialog.setPicURL(R.drawable.ic_tip_collect_cancel);
            mTipDialog.setTxtSource(R.string.tip_collect_cancel);
            mTipDialog.show();
        }

        public void showTipDownloading() {
            mTipDialog.setAutoHide(false);
            mTipDialog.setPicURL(R.drawable.tipdialog_loading);
            mTipDialog.setTxtSource(R.string.tip_downloading);
            mTipDialog.show();
        }

        @Override
        public void iniPage() {
            PlayVideoActivity.this.init();

        }

    }

    /**
     * Every message other than ON_CREATE_VIEW must carry an Album in obj, and it is dropped when
     * that album's id differs from mAlbum. This keeps a download started for an earlier video from
     * touching the current buttons: after moving from album 7 to album 8, a progress message for 7
     * returns early.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != ON_CREATE_VIEW) {
                Album album = (Album) msg.obj;
                if (mAlbum.getId() != album.getId()) {
                    return;
                }
            }
            switch (msg.what) {

                case ON_CREATE_VIEW:
                    mViewModel.iniPage();
                    break;
                case DownloadReceiver.UPDATE_PROGRESS: {
                    // arg1 carries the progress value given to the ring.
                    int progress = msg.arg1;
                    circleProgressBar.setProgress(progress);
                }
                break;

                case DownloadReceiver.DOWNLOAD_FINISH: {
                    // Marks the button as downloaded, so the next tap shows the tip instead of
                    // starting another download.
                    mBtnDownload.setTag(true);
                    mBtnDownload.setImageResource(R.drawable.icon_download);
                    circleProgressBar.setProgress(0);
                }
                break;

            }
        }

    };


    /**
     * Get the total media duration.
     *
     * @return the total media duration.
     */
    public int getDuration() {
        // Milliseconds, or 0 when there is no media player or it throws IllegalStateException; the
        // ticker divides by 1000.
        int duration = 0;
        if (JZMediaManager.instance().mediaPlayer != null) {
            try {
                duration = JZMediaManager.instance().mediaPlayer.getDuration();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Automatically play next media after current media is completed
     */
    @Override
    public void onAutoCompletion() {
        // Same advance as the next button, but without reapplying the layout through
        // applyScreenLayout.
        if (position == mLists.size() - 1) {
            Toast toast = Toast.makeText(this, "已经是最后一个视频",
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            position = position + 1;
            iscustom = true;
            initData();
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Handles player events through the static user action set in initData. It logs each event and
     * updates state, the ticker and the fullscreen ad container.
     */
    class MyStandard implements JZUserActionStandard {
        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            switch (type) {
                case ON_CLICK_START_ICON:
                    Log.i("USER_EVENT", "ON_CLICK_START_ICON title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    Log.i("isfullscreen", isfullscreen + "");
                    // Restarts the per-second ticker, which may have stopped after the 30 s mark; a
                    // ticker still running is replaced, not doubled.
                    playHandler.removeCallbacks(runnable);
                    playHandler.postDelayed(runnable, 1 * 1000);
                    state = 2;
                    break;
                case ON_CLICK_START_ERROR:
                    Log.i("USER_EVENT", "ON_CLICK_START_ERROR title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);

                    break;
                case ON_CLICK_START_AUTO_COMPLETE:
                    Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE重播按钮点击");

                    break;

                case ON_CLICK_BLANK:
                    Log.i("USER_EVENT", "ON_CLICK_BLANK title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;

                case ON_CLICK_START_THUMB:
                    Log.i("USER_EVENT", "ON_CLICK_START_THUMB title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;

                case ON_CLICK_PAUSE:
                    Log.i("USER_EVENT", "ON_CLICK_PAUSE title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    // A pause shows the centre ad at once, independent of the 30-second ticker.
                    showCenterAd(R.id.center_ad);
                    state = 3;


                    break;

                case ON_CLICK_RESUME:
                    Log.i("USER_EVENT", "ON_CLICK_RESUME title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    state = 2;
                    break;
                case ON_SEEK_POSITION:
                    Log.i("USER_EVENT", "ON_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_ENTER_FULLSCREEN:
                    Log.i("USER_EVENT", "全屏了");

                     isfullscreen = true;
                    // Adds the id 2 top ad container over the content through mRunnable.
                    adHandler.post(mRunnable);


                    break;
                case ON_QUIT_FULLSCREEN:
                    Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN");

                     isfullscreen=false;
                      // Removes the view with id 2 that mRunnable added, then drops a post of
                      // mRunnable that has not run yet.
                      ViewGroup screenvp = (ViewGroup) JZUtils.scanForActivity(PlayVideoActivity.this).findViewById(android.R.id.content);
                      View screenold = screenvp.findViewById(2);
                      if (screenold!=null)
                            screenvp.removeView(screenold);
                          adHandler.removeCallbacks(mRunnable);


                    break;
                case ON_ENTER_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);

                    break;
                case ON_QUIT_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_TOUCH_SCREEN_SEEK_VOLUME:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_TOUCH_SCREEN_SEEK_POSITION:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                default:
                    Log.i("USER_EVENT", "unknow");
                    break;
            }
        }
    }

    /**
     * Builds a full-width, 150 px high RelativeLayout with id 2 and adds it to the content view.
     * ON_QUIT_FULLSCREEN finds it by that id, so both places must use the same id. Each fullscreen
     * entry adds a new one.
     */
    private Runnable mRunnable = new Runnable() {
        //全屏时添加顶部广告容器
        @Override
        public void run() {
            RelativeLayout topfl = new RelativeLayout(PlayVideoActivity.this);
            topfl.setId(2);
            FrameLayout.LayoutParams toplp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, 150);
            topfl.setGravity(Gravity.TOP);
           PlayVideoActivity.this.addContentView(topfl, toplp);
            showBottomBarAd(2,true);

        }
    };

    /**
     * Maps the sensor angle to a layout. Below 10 or above 350, and 171 to 189, give portrait; 81
     * to 99 give reverse landscape; 261 to 279 give landscape; any other angle changes nothing.
     * Example: 95 turns the page to reverse landscape, 45 keeps the current layout, and 355
     * returns to portrait. Both landscape branches set the same views, margins and window flags as
     * fullscreenClick.
     */
    class SreenOrientationListener extends OrientationEventListener {

        public SreenOrientationListener(Context context) {
            super(context);
        }

        public SreenOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // OrientationEventListener reports ORIENTATION_UNKNOWN while the device lies flat, so
            // no layout is chosen then.
            if (orientation == ORIENTATION_UNKNOWN) {

                return;
            }


            if (orientation <= 350 && orientation >= 10) {
                if (orientation > 80 && orientation < 100) {
                    isfullscreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    topAd.setVisibility(View.VISIBLE);

                    bottomAd.setVisibility(View.GONE);
                    backImageView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    jzvideoplayer.setLayoutParams(layoutParams);


                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topAd.getLayoutParams();
                    lp.setMargins(300, 0, 300, 0);
                    topAd.setLayoutParams(lp);


                    Log.i("orientation", "orientation" + orientation);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else if (orientation > 170 && orientation < 190) {
                    isfullscreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    topAd.setVisibility(View.GONE);
                    bottomAd.setVisibility(View.VISIBLE);
                    backImageView.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
                    layoutParams.bottomMargin = 160;
                    jzvideoplayer.setLayoutParams(layoutParams);
                    Log.i("orientation", "orientation" + 180);
                } else if (orientation > 260 && orientation < 280) {
                    isfullscreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);



                    topAd.setVisibility(View.VISIBLE);
                    bottomAd.setVisibility(View.GONE);
                    backImageView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    jzvideoplayer.setLayoutParams(layoutParams);


                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topAd.getLayoutParams();
                    lp.setMargins(300, 0, 300, 0);
                    topAd.setLayoutParams(lp);


                    Log.i("orientation", "orientation" + orientation);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {

                isfullscreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                topAd.setVisibility(View.GONE);
                bottomAd.setVisibility(View.VISIBLE);
                backImageView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
                layoutParams.bottomMargin = 160;
                jzvideoplayer.setLayoutParams(layoutParams);
                Log.i("orientation", "orientation" + 0);
            }

        }
    }

    /**
     * Seconds left in the orientation countdown; it starts at 5 and goes back to 5 when the count
     * ends and in onPause.
     */
    private int recLen = 5;

    /**
     * Toggles the layout by hand. Entering landscape turns the orientation listener off and starts
     * the countdown, while returning to portrait turns the listener back on at once.
     */
    class fullscreenClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isfullscreen) {
                mSreenOrientationListener.disable();
                isfullscreen = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                topAd.setVisibility(View.VISIBLE);
                bottomAd.setVisibility(View.GONE);
                backImageView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
                layoutParams.bottomMargin = 0;
                jzvideoplayer.setLayoutParams(layoutParams);


                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topAd.getLayoutParams();
                lp.setMargins(300, 0, 300, 0);
                topAd.setLayoutParams(lp);


                Message message = Orientationhandler.obtainMessage(1);
                Orientationhandler.sendMessageDelayed(message, 1000);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                mSreenOrientationListener.enable();
                isfullscreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                topAd.setVisibility(View.GONE);
                bottomAd.setVisibility(View.VISIBLE);
                backImageView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzvideoplayer.getLayoutParams();
                layoutParams.bottomMargin = 160;
                jzvideoplayer.setLayoutParams(layoutParams);

            }

        }
    }
}
