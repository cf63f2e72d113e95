/*
 * Shows the albums marked as collected in the local database as a swipeable pager of video pages,
 * with a title bar, a collect button and a download button for the current page. Creation inflates
 * and injects the layout, builds a loader and a view model, then either asks for confirmation on a
 * mobile network or posts ON_CREATE_VIEW. The handler turns that into iniPage and then LOAD_INIT,
 * which reloads the collected rows into mLists and builds one PlayVideoFragment per album.
 * mCurrent, mLists and mFragmentList are shared by the handler, the two inner classes, the pager
 * listener and the click handlers, and all three index the same album by position. Download
 * progress comes through a DownloadReceiver feeding the same handler, and a "changecollectflag"
 * broadcast resets the position and reloads.
 */
package com.quasarix.ms.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.BaseFragment;
import com.quasarix.ms.adapter.FragmentAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.LoaderModel;
import com.quasarix.ms.model.ViewModel;
import com.quasarix.ms.service.DownloadFileService;
import com.quasarix.ms.service.DownloadReceiver;
import com.quasarix.ms.utils.Helper;
import com.quasarix.ms.utils.PhotoViewPager;
import com.quasarix.ms.widget.CircleProgressBar;
import com.tellalia.jinqu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the video completion callback so each page fragment can ask the pager to move on when
 * its video ends.
 */
public class IndexCollectListFragment extends BaseFragment implements PlayVideoFragment.completionCallbacks{
    /**
     * Message codes for mHandler. They are matched in one switch alongside LoaderModel and
     * DownloadReceiver codes, so a shared value would send a message to the wrong branch;
     * ON_CURRENT_CHANGE carries the new page position in obj.
     */
    public static final int ON_CURRENT_CHANGE = 11;
    public static final int ON_CREATE_VIEW = 12;
    public static final int ON_LOAD_OTHER = 13;
    public static final int LOAD_INIT = 14;
    public static final int LOAD_MORE = 15;


    /**
     * autoPlay decides, together with the stored first-run flag, whether firstRun shows the swipe
     * guide.
     */
    public IndexCollectListFragment(boolean autoPlay, String url) {
        isAutoPlay = autoPlay;
        requestUrl = url;
    }

    private String requestUrl;
    private boolean isAutoPlay;

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("fuck", "****************IndexCollectListFragment onCreate*******************");
        // setting_photoBar is written back to 0 each time this fragment is created; mContext is
        // set here, so init must not run before onCreate.
        mSharedPreferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        mSharedPreferences.edit().putInt("setting_photoBar", 0).commit();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.activity_play_video_page, container, false);
        // Injection has to happen before init, because the view model and the handler branches
        // touch the injected views.
        ViewUtils.inject(this, v);
        init();
        // Runs after init so the guide overlay is handled once the page setup has been started.
        firstRun();
        return v;
    }

    private PageLoaderModel mLoaderModel;
    private PageViewModel mViewModel;
    View v;
    private Activity mContext;

    private SharedPreferences mSharedPreferences;
    /**
     * Index of the shown page, used for both mLists and mFragmentList, so the two lists must keep
     * the same length and order.
     */
    private int mCurrent = 0;
    /**
     * Counts page changes since creation; ON_CURRENT_CHANGE uses it to space out ads.
     */
    private int pageslidecount=0;
    boolean isfullscreen=false;
    private List<Album> mLists = new ArrayList<>();
    private FragmentAdapter mFragmentAdapter;

    @ViewInject(R.id.page_viewpager)
    private PhotoViewPager mViewPager;
    @ViewInject(R.id.page_collect)
    private ImageView mBtnCollect;
    @ViewInject(R.id.page_download)
    private ImageView mBtnDownload;
    @ViewInject(R.id.tasks_view)
    private CircleProgressBar circleProgressBar;
    @ViewInject(R.id.txt_title)
    private TextView mBarTitle;
    @ViewInject(R.id.page_btn_warp)
    private LinearLayout mPageBtnWrap;
    @ViewInject(R.id.rl_guide)
    private RelativeLayout guideLayout;
    @ViewInject(R.id.animation_imageview2)
    private ImageView guideimageLayout;

    /**
     * Pages backing the pager adapter; addFragment only appends, so code that rebuilds the pager
     * clears this list first.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Order matters: the loader and view model must exist before any handler message is handled.
     * The mobile-network dialog appears at most once while the app flag stays set, and only if
     * downloading on mobile data has not been allowed; until the user confirms, nothing is loaded.
     */
    public void init() {
        mLoaderModel = new PageLoaderModel(mContext, http, mHandler);
        mViewModel = new PageViewModel(mContext, v);
        if(Helper.is3G(mContext)
                && !getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("setting_wifi_down", false)
                && !mApp.isShow3GDialog) {
            mViewModel.showWifiDialog();
            mApp.isShow3GDialog = true;
        } else {
            mHandler.sendEmptyMessage(ON_CREATE_VIEW);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("changecollectflag");
        // A view built again registers anew, so the receiver of the previous view goes first.
        if (collectReceiver != null) {
            getActivity().unregisterReceiver(collectReceiver);
        }
        // On a collection change, the position goes back to the first page and the pages are
        // dropped before the reload. iscollectfragment is set to false so that, if the reloaded
        // list is empty, LOAD_INIT does not release the playing videos.
        collectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCurrent=0;
                mFragmentList.clear();
                mHandler.sendEmptyMessage(ON_CREATE_VIEW);
                iscollectfragment=false;
            }
        };
        getActivity().registerReceiver(collectReceiver, intentFilter);
    }
    /**
     * Shows the interstitial ad slot; called together with the bottom bar ad on the page-change
     * cadence.
     */
    public void showCenterAd(){
         ((BaseActivity)mContext).showPageAd(R.id.interstitial_ad,Constants.AD_PAGE);//广告放在中间
    }
    /**
     * Every load result, download event and page change ends up here, so list and button state is
     * changed on the main thread only.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_CREATE_VIEW:
                    // iniPage posts LOAD_INIT in turn, so the reload happens on a later pass of
                    // the queue.
                    mViewModel.iniPage();
                    break;
                case LOAD_INIT:
                    // The second argument is whatever iscollectfragment was last set to: initPage
                    // sets it to true and the collect broadcast sets it to false.
                    initViewPager(false,iscollectfragment);
                    break;
                case LoaderModel.LOAD_DATA_FAILURE:
                case LoaderModel.LOAD_DATA_EXCEPTION:
                    mViewModel.showFailure();
                    break;
                default:
                    if (msg.what == LoaderModel.LOAD_Wifi_EXCEPTION) {
                        mViewModel.showWifi();
                    }else if(msg.what == DownloadReceiver.UPDATE_PROGRESS){//显示按钮的进度
                        // Progress is shown only when the current page is the album being
                        // downloaded, matched by id and by the page type that onDownLoadClick
                        // stamped on it; a progress below 1 switches the activity's bar mode
                        // without showing a number.
                        if (mLists.size() > 0) {
                            Album album = (Album) msg.obj;
                            if (mLists.get(mCurrent).getId() == album.getId() && pageType.equals(album.getPageType())) {
                                int progress = msg.arg1;
                                IndexActivity indexActivity = (IndexActivity) getActivity();
                                CircleProgressBar p = (CircleProgressBar) indexActivity.findViewById(R.id.progress);
                                if (progress < 1) {
                                    indexActivity.progressbarcontroll(true, true);
                                } else {
                                    indexActivity.progressbarcontroll(true, false);
                                    p.setVisibility(View.VISIBLE);
                                    p.setProgress(progress);
                                    Log.e("progress","progress="+progress);
                                }
                            }
                        }
                    } else if (msg.what == DownloadReceiver.DOWNLOAD_FINISH) {
                        // Buttons are refreshed first, whatever the page type. For this page type,
                        // the activity registers the file and copies it into the system album; if
                        // that copy returns a different path, the new path is written to the
                        // database so later status checks find the file.
                        mViewModel.checkPhotoStatus();
                        IndexActivity indexActivity = (IndexActivity) getActivity();
                        Album album = (Album) msg.obj;
                        if (pageType.equals(album.getPageType())) {
                            indexActivity.addDownloadMap(album);
                            String url = indexActivity.insertSysAlbum(album.getLocalUrl());
                            if (!url.equals(album.getLocalUrl())) {
                                album.setLocalUrl(url);
                                mLoaderModel.addToDownload(album);
                            }
                        }
                        indexActivity.progressbarcontroll(false, false);
                } else if (msg.what == DownloadReceiver.DOWNLOAD_FAIL) {
                    mViewModel.checkPhotoStatus();
                    IndexActivity indexActivity = (IndexActivity) getActivity();
                    indexActivity.progressbarcontroll(false, false);
                }
                    else if (msg.what == ON_CURRENT_CHANGE) {
                        // Ad cadence, traced: counts 1 to 3 never show; 4 shows; then
                        // (count-1)%3==0 matches 7, 10, 13, so both ads show on every third change
                        // after the fourth.
                        mCurrent = (int) msg.obj;
                        mViewModel.iniTitle();
                        mViewModel.checkPhotoStatus();
                        pageslidecount++;
                        if((pageslidecount==4||(pageslidecount-1)%3==0)&&pageslidecount>3){
                            ((BaseActivity)mContext).showPageAd(R.id.page_ad,Constants.AD_BOTTOM_BAR,true);
                            showCenterAd();
                        }
                        Log.e("2222222","22222222222222="+pageslidecount);
                    }
                    break;
            }
        }
    };

    /**
     * isNeedSelect restores mCurrent and starts playback; releaseIfEmpty releases all videos when
     * the list comes back empty.
     */
    private void initViewPager(boolean isNeedSelect, boolean releaseIfEmpty) {
                // Reads the collected albums from the database again, so the pager always reflects
                // the stored flags and not earlier in-memory state.
                iniList();
                if (mLists.size() > 0) {
                    mViewModel.showPageContent();
                    mViewModel.setHasData(true);
                    if (mLists.size() > 0) {
                        // Appends one page per album; callers that rebuild clear mFragmentList
                        // beforehand so that positions stay aligned with mLists.
                        mLoaderModel.addFragment(mLists);
                    }
                    mViewModel.initView();
                    if (isNeedSelect) {
                        // Keeps the restored position in range after the list shrinks: with 6
                        // albums at position 5, removing one leaves 5 albums, so mCurrent becomes
                        // 4.
                        if (mCurrent >= mLists.size()) {
                            mCurrent = mLists.size() - 1;
                        }
                        mViewPager.setCurrentItem(mCurrent);
                        // Posted so playback starts after the pager has handled setCurrentItem and
                        // laid out the selected page.
                        mViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                playVideo(mCurrent);
                            }
                        });
                    }
                    mViewModel.iniTitle();
                    mViewModel.checkPhotoStatus();
                    mPageBtnWrap.setVisibility(View.VISIBLE);
                    mBarTitle.setVisibility(View.VISIBLE);

                } else {
                    if(releaseIfEmpty) {
                        JZVideoPlayer.releaseAllVideos();
                    }
                    mViewModel.showPageContent();
                    mViewModel.setHasData(false);
                    mViewModel.showEmpty();
                    mPageBtnWrap.setVisibility(View.GONE);
                    mBarTitle.setVisibility(View.GONE);
                }


    }

    private HttpHandler mHttpHandler;

    private String pageType="collect";
    private int mPageSize = 20;

    /**
     * Database helpers and page building on top of the inherited loader; all of them read or
     * change the outer fragment's lists directly.
     */
    private class PageLoaderModel extends LoaderModel {
        public PageLoaderModel(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        /**
         * Merges albums into mLists without duplicating ids already present; albums with id 0 are
         * always added, so two such albums both land in the list.
         */
        public void addToList(List<Album> list) {
            boolean addOrNot = true;
            for (Album oItem : list) {
                addOrNot = true;
                if (oItem.getId() != 0) {
                    for (Album iItem : mLists) {
                        if (iItem.getId() == oItem.getId()) {
                            addOrNot = false;
                            break;
                        }
                    }
                }
                if (addOrNot) {
                    mLists.add(oItem);
                }
            }
        }

        /**
         * Updates only the stored local path of an existing row, and saves the whole album when no
         * row with that id exists yet.
         */
        public void addToDownload(Album album) {
            try {
                db.createTableIfNotExist(Album.class);
                Album p = db.findFirst(Selector.from(Album.class).where("id", "=", album.getId()));
                if (p != null) {
                    p.setLocalUrl(album.getLocalUrl());
                    db.saveOrUpdate(p);
                } else {
                    db.save(album);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        /**
         * Updates only the collected flag of an existing row, leaving its path and date as they
         * are.
         */
        public void addToCollect(Album album) {
            try {
                db.createTableIfNotExist(Album.class);
                Album p = db.findFirst(Selector.from(Album.class).where("id", "=", album.getId()));
                if (p != null) {
                    p.setCollected(album.isCollected());
                    db.saveOrUpdate(p);
                } else {
                    db.save(album);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stamps the current time as the album's date, either on the stored row or on the album
         * before saving it.
         */
        public void addToHistory(Album album) {
            try {
                db.createTableIfNotExist(Album.class);
                Album p = db.findFirst(Selector.from(Album.class).where("id", "=", album.getId()));
                if (p != null) {
                    p.setDate(System.currentTimeMillis());
                    db.saveOrUpdate(p);
                } else {
                    album.setDate(System.currentTimeMillis());
                    db.save(album);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        public int getRealPosition() {
            return mCurrent;
        }

        /**
         * Each page gets its position as the current page count plus its index in the batch, while
         * the count passed is the batch size; for example, 3 existing pages plus a batch of 2
         * gives positions 3 and 4, each with a count of 2.
         */
        public void addFragment(List<Album> albums) {
            int currentSize = mFragmentList.size();
            for (int i = 0; i < albums.size(); i++) {
                Album album = albums.get(i);
                PlayVideoFragment videoFragment = PlayVideoFragment.newInstance(album, currentSize + i, albums.size(), true);
                videoFragment.setCompletionCallbacks(IndexCollectListFragment.this);
                mFragmentList.add(videoFragment);

            }
        }
    }

    /**
     * Starts the video on the given page; the position must be a valid index into mFragmentList.
     */
    private void playVideo(int current) {
        if (mFragmentList.size() > 0) {
            PlayVideoFragment pf = (PlayVideoFragment) mFragmentList.get(current);
            if (pf != null) {
                pf.playvideoaction();
            }
        }
    }

    /**
     * Plays the page at mCurrent, but only once there are albums to play.
     */
    public void startPlay(){
        if (mLists.size() > 0) {
            playVideo(mCurrent);
        }
    }
    /**
     * Page-specific view state on top of the inherited view model; tapping the failure view or the
     * wifi view retries the load through iniPage.
     */
    private class PageViewModel extends ViewModel {

        private Context mContext;

        public PageViewModel(Context context, View rootView) {
            super(context, rootView);
            mContext = context;
            mViewFailure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniPage();
                }
            });
            mViewWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniPage();
                }
            });
        }

        public void iniTitle() {
            // Selecting the title lets a marquee text view scroll a long title.
            mBarTitle.setText(mLists.get(mCurrent).getTitle());
            mBarTitle.setSelected(true);
        }

        /**
         * Button state comes from two separate database reads for the current album. A stored path
         * whose file no longer exists is cleared in the database and shown as not downloaded. The
         * boolean tags set here are what onDownLoadClick reads to decide between the tip and a new
         * download.
         */
        public void checkPhotoStatus() {
            if (mFragmentList.size() > 0) {
                Fragment fragment = mFragmentList.get(mCurrent);
                if (fragment instanceof PlayVideoFragment) {
                    final Album album = mLists.get(mCurrent);

                    try {
                        Album p = db.findFirst(Selector.from(Album.class).where("id", "=", album.getId()));
                        if (p != null && p.getLocalUrl() != null && !p.getLocalUrl().equals("")) {
                            File file = new File(p.getLocalUrl());
                            if (file.exists()) {
                                mBtnDownload.setTag(true);
                                mBtnDownload.setImageResource(R.drawable.icon_download);
                                circleProgressBar.setProgress(100);
                                circleProgressBar.setVisibility(View.INVISIBLE);
                            } else {
                                mBtnDownload.setTag(false);
                                mBtnDownload.setImageResource(R.drawable.icon_undownload);
                                circleProgressBar.setProgress(0);
                                circleProgressBar.setVisibility(View.VISIBLE);
                                album.setLocalUrl("");
                                mLoaderModel.addToDownload(album);
                            }
                        } else {
                            mBtnDownload.setTag(false);
                            mBtnDownload.setImageResource(R.drawable.icon_undownload);
                            circleProgressBar.setProgress(0);
                            circleProgressBar.setVisibility(View.VISIBLE);
                        }

                    } catch (DbException e) {
                        mBtnDownload.setTag(false);
                        mBtnDownload.setImageResource(R.drawable.icon_undownload);
                        circleProgressBar.setProgress(0);
                        circleProgressBar.setVisibility(View.VISIBLE);
                    }

                    try {
                        Album p = db.findFirst(Selector.from(Album.class).where("id", "=", album.getId()));
                        if (p != null && p.isCollected()) {
                            mBtnCollect.setTag(true);
                            mBtnCollect.setImageResource(R.drawable.icon_like);
                        } else {
                            mBtnCollect.setTag(false);
                            mBtnCollect.setImageResource(R.drawable.icon_unlike);
                        }
                    } catch (DbException e) {
                        mBtnCollect.setTag(false);
                        mBtnCollect.setImageResource(R.drawable.icon_unlike);
                        // On a failed collect lookup the collect button falls back to "not
                        // collected".
                        circleProgressBar.setProgress(0);
                    }
                }
            }
        }

        /**
         * Confirming posts ON_CREATE_VIEW, which starts the load. The dialog cannot be dismissed
         * with back, so the user has to choose, and cancelling leaves the page unloaded.
         */
        public void showWifiDialog() {
            final AlertDialog quitDialog = new AlertDialog.Builder(mContext).create();
            quitDialog.show();
            quitDialog.getWindow().setContentView(R.layout.view_alertdialog);
            Button cancel = (Button) quitDialog.getWindow().findViewById(R.id.btn_neg);
            Button confirm = (Button) quitDialog.getWindow().findViewById(R.id.btn_pos);
            TextView title = (TextView) quitDialog.getWindow().findViewById(R.id.txt_title);
            title.setVisibility(View.GONE);
            TextView tip = (TextView) quitDialog.getWindow().findViewById(R.id.txt_msg);
            cancel.setText(R.string.cancel);
            tip.setPadding(0, 30, 0, 30);
            tip.setText(R.string.page_wifi_alert);
            confirm.setText(R.string.proceed);
            quitDialog.setCancelable(false);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitDialog.cancel();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.sendEmptyMessage(ON_CREATE_VIEW);
                    quitDialog.dismiss();
                }
            });
            quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }

        public void showTipDownload() {
            // The tips for finished actions hide by themselves; the downloading tip below stays
            // until something else hides it.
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

        public void showTipDownloadError() {
            mTipDialog.setAutoHide(true);
            mTipDialog.setPicURL(R.drawable.tipdialog_alert);
            mTipDialog.setTxtSource(R.string.tip_downloaderror);
            mTipDialog.show();
        }

        @Override
        public void iniPage() {
            if (mLists.size() == 0) {
                mViewModel.showViewLoading();
            } else {
                mViewModel.setHasData(true);
            }
            mHandler.sendEmptyMessage(LOAD_INIT);
        }

        public void initView() {
            // Each rebuild adds the listener again, so the one of the previous build goes first.
            mViewPager.clearOnPageChangeListeners();
            // Each selection posts ON_CURRENT_CHANGE, which updates mCurrent later in the queue,
            // while playVideo runs at once with the new position.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {
                    Message message = new Message();
                    message.obj = pos;
                    message.what = ON_CURRENT_CHANGE;
                    mHandler.sendMessage(message);
                    playVideo(pos);

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The adapter wraps the live mFragmentList; if creating or setting it throws, the
            // pager keeps whatever adapter it had before.
            try{
                mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
                mViewPager.setAdapter(mFragmentAdapter);
            }catch (Exception e){

            }

        }
    }

    @OnClick(R.id.page_download)
    public void onDownLoadClick(View v) {
        // A button without a tag counts as not downloaded.
        if (v.getTag() == null) {
            v.setTag(false);
        }
        boolean flag = (boolean) v.getTag();
        if (flag) {
            mViewModel.showTipDownload();
        } else {
            Album album = mLists.get(mCurrent);
            // The page type stamped here is what the progress and finish branches of the handler
            // check before updating this page.
            album.setPageType(pageType);
            // Sends the download counter request first, then hands the album to the download
            // service, whose broadcasts come back through downloadReceiver.
            sendRequest(true, album.getId());
            Intent intent = new Intent();
            intent.setClass(mContext, DownloadFileService.class);
            intent.putExtra("photo", album);
            mContext.startService(intent);
        }
    }

    @OnClick(R.id.page_collect)
    public void onCollectLoadClick(View v) {
        Album album = mLists.get(mCurrent);
        album.setCollected(false);
        mLoaderModel.addToCollect(album);
        mViewModel.showTipCollectCancel();
        mBtnCollect.setImageResource(R.drawable.icon_unlike);
        mBtnCollect.setTag(false);
        mFragmentList.clear();
        initViewPager(true,true);
    }

    /**
     * The result comes back to mHandler under ON_LOAD_OTHER, which matches none of the handler's
     * branches.
     */
    private void sendRequest(boolean isDownload, int albumId) {
            String url;
            if (isDownload) {
                url = "https://api.example/api/v1/album/download-counter?album_id=" + albumId;
            } else {
                url = "https://api.example/api/v1/album/collect-counter?album_id=" + albumId;
            }
            mLoaderModel.LoadData(ON_LOAD_OTHER, url, true, null);

    }

    private DownloadReceiver downloadReceiver = null;

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps repeated resumes from registering a second receiver; it stays
        // registered until onDestroy.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver(mHandler);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("downloadFileAction");
            getActivity().registerReceiver(downloadReceiver, intentFilter);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered against the activity they were registered on.
        if (downloadReceiver != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
        if (collectReceiver != null) {
            getActivity().unregisterReceiver(collectReceiver);
        }
    }
    public int getCurrentPosition() {
        return mCurrent;
    }

    @Override
    public void completion(int position) {
        // mCurrent is set before the pager's queued ON_CURRENT_CHANGE runs, so checkPhotoStatus
        // below already reads the next item. The pager's onPageSelected sends that message and
        // starts the video.
        mCurrent = position;
        // Moving the pager fires onPageSelected, which posts ON_CURRENT_CHANGE and starts the next
        // video.
        mViewPager.setCurrentItem(mCurrent);
        mViewModel.checkPhotoStatus();
        // Refreshes the adapter after the buttons have been updated for the new position.
        mFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Lets the host refresh the buttons, for example after a download changes elsewhere; before
     * init has run there is no view model, so nothing happens.
     */
    public void refreshUI() {
        if(mViewModel!=null){
            mViewModel.checkPhotoStatus();
        }

    }

    BroadcastReceiver collectReceiver;

    /**
     * Marks the next LOAD_INIT as one that releases videos when the list is empty, and refreshes
     * the buttons when pages already exist.
     */
    public void initPage(){
        iscollectfragment=true;
        if (mFragmentList.size() > 0) {
            mViewModel.checkPhotoStatus();
        }
    }
    boolean iscollectfragment=true;
    /**
     * Replaces mLists with all rows flagged as collected, ordered by date; if the query throws,
     * the list ends up empty and the page shows its empty state.
     */
    public void  iniList(){
        List<Album> lists = new ArrayList<Album>();
        try {
            db.createTableIfNotExist(Album.class);
            lists = db.findAll(Selector.from(Album.class).where("isCollected", "=", true).orderBy("date"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        mLists.clear();
        mLists.addAll(lists);
    }


    /**
     * The guide overlay is shown on the first run only, and only in the instance built with
     * autoPlay; the flag is stored before showing, so it never appears again even if the user does
     * not tap it away.
     */
    private void firstRun() {
        SharedPreferences preferences = getActivity().getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        Boolean first=preferences.getBoolean("First", true);
        if (first&&isAutoPlay) {
            preferences.edit().putBoolean("First", false).commit();


            guideLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidehand);
            guideimageLayout.startAnimation(animation);
            guideLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                }
            });

        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

}
