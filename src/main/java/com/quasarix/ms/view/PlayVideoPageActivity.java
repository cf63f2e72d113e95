/*
 * Shows a swipeable pager of video pages, one per album passed in the intent, with download and
 * collect buttons, bar ads and a fullscreen mode driven by device rotation. mHandler is the
 * central loop: page changes, loader results and download progress from the receiver all arrive
 * there and drive PageViewModel (views, dialogs, button state) and PageLoaderModel (local album
 * table and counter requests). mCurrent is the shared index into mLists and mFragmentList, and the
 * title, button state and history calls all read it. Fullscreen is entered or left by sendMessage
 * or by SreenOrientationListener; each path hides or restores the top controls, swaps the bottom
 * and top ad bars and broadcasts jz_shrink or jz_enlarge, and Orientationhandler keeps the
 * listener off for a few seconds after a manual switch. When the activity is left, its result
 * carries isDataChange.
 */
package com.quasarix.ms.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.adapter.FragmentAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.LoaderModel;
import com.quasarix.ms.model.ViewModel;
import com.quasarix.ms.service.DownloadFileService;
import com.quasarix.ms.service.DownloadReceiver;
import com.quasarix.ms.utils.Helper;
import com.quasarix.ms.utils.PhotoViewPager;
import com.quasarix.ms.utils.ViewUtil;
import com.quasarix.ms.widget.CircleProgressBar;
import com.tellalia.jinqu.R;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoPageActivity extends BaseActivity implements PlayVideoFragment.completionCallbacks {

    /**
     * Message codes for mHandler, alongside the LoaderModel and DownloadReceiver codes it also
     * handles; ON_INIT_TWOWAYVIEW is posted after a successful load.
     */
    public static final int ON_CURRENT_CHANGE = 11;
    public static final int ON_CREATE_VIEW = 12;
    public static final int ON_SAVE_ALBUM = 13;
    public static final int ON_INIT_TWOWAYVIEW = 14;

    @ViewInject(R.id.img_back)
    private ImageView mBackBtn;
    @ViewInject(R.id.page_download)
    private ImageView mBtnDownload;
    @ViewInject(R.id.page_collect)
    private ImageView mBtnCollect;
    @ViewInject(R.id.tasks_view)
    private CircleProgressBar circleProgressBar;

    @ViewInject(R.id.page_viewpager)
    private PhotoViewPager mViewPager;

    @ViewInject(R.id.rl_guide)
    private RelativeLayout guideLayout;

    @ViewInject(R.id.animation_imageview2)
    private ImageView guideimageLayout;


    @ViewInject(R.id.txt_title)
    private TextView mBarTitle;
    @ViewInject(R.id.page_ad)
    private FrameLayout mAd;//聚合广告条
    @ViewInject(R.id.page_btn_warp)
    private LinearLayout mPageBtnWrap;//画廊按钮布局
    @ViewInject(R.id.top_ad)
    private FrameLayout topAd;//顶部广告条

    /**
     * Same object as this activity, stored as Activity so the inner models can use it as a
     * Context.
     */
    private Activity mContext;
    private View mView;
    private FragmentAdapter mFragmentAdapter;
    private PageViewModel mViewModel;
    private PageLoaderModel mLoaderModel;

    private SharedPreferences mSharedPreferences;//配置提取

    /**
     * Index of the page now shown; it indexes both mLists and mFragmentList, which addFragment
     * keeps the same length and order.
     */
    private int mCurrent = 0;//相册分页位置
    /**
     * Read and written by sendMessage, the orientation listener, the page-change listener and
     * completion, and decides which ad bar is used and which orientation is requested.
     */
    boolean isfullscreen=false;//是否全屏
    public SreenOrientationListener mSreenOrientationListener;

    private List<Album> mLists = new ArrayList<Album>();
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private DownloadReceiver downloadReceiver = null;//广播接收器

    /**
     * Read from the "setting" preferences in onCreate with defaults 5, 1 and 3; of the three, only
     * barAd is read later, by iniBarAd, where 1 means show a bar ad.
     */
    private int adFlag;//插屏间隔
    private int barAd;//条幅广告
    private int barRefresh;//条幅刷新时间


    /**
     * Written nowhere in this class; sendRequest takes its own parameter of the same name.
     */
    private boolean isDownload = false;
    /**
     * Set true on any collect toggle and passed back to the caller in the result extra
     * "isDataChange".
     */
    private boolean isDataChange = false;

    /**
     * Counts page changes since the last bar-ad refresh; the page-change listener and completion
     * reload the bar once it passes 3 and then reset it to 0.
     */
    private int pagecount = 1;

    /**
     * 页面消息处理
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the Handler is created there, so every case may
            // touch views directly.
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_CURRENT_CHANGE:
                    // Page index boxed as an Integer by onPageSelected; it must be stored first
                    // because iniTitle and checkPhotoStatus read mCurrent.
                    mCurrent = (Integer) msg.obj;
                    mViewModel.iniTitle();
                    mViewModel.checkPhotoStatus();
                    showPageAd(mSharedPreferences, mCurrent);
                    // Incremented after onPageSelected has already checked pagecount, because this
                    // message runs later. Starting from 1, the 4th selection sees 4 > 3 and
                    // refreshes the ad; the reset to 0 is then bumped to 1, so every 4th change
                    // refreshes from then on.
                    pagecount++;
                    break;
                case ON_CREATE_VIEW:
                    mViewModel.iniPage();
                    break;
                case ON_SAVE_ALBUM:
                    // Posted from onCreate, so it runs after onCreate returns and records the
                    // album the activity opened on, not later pages.
                    mLoaderModel.addToHistory(mLists.get(mCurrent));
                    break;
                case LoaderModel.LOAD_DATA_SUCCESS:
                    // A successful load only re-posts ON_INIT_TWOWAYVIEW; this switch has no case
                    // for that code, so the message ends in default.
                    sendEmptyMessage(ON_INIT_TWOWAYVIEW);
                    break;
                case LoaderModel.LOAD_DATA_FAILURE:
                    mViewModel.showFailure();
                    break;
                case LoaderModel.LOAD_DATA_EXCEPTION:
                    mViewModel.showFailure();
                    break;
                case LoaderModel.LOAD_Wifi_EXCEPTION:
                    mViewModel.showWifi();
                    break;
                case DownloadReceiver.UPDATE_PROGRESS:
                    //下载进度
                    int progress = msg.arg1;
                    // arg1 carries the percentage sent by DownloadReceiver; a finished download is
                    // shown by DOWNLOAD_FINISH re-reading the database instead.
                    circleProgressBar.setProgress(progress);
                    break;
                case DownloadReceiver.DOWNLOAD_FINISH:
                    //下载完成
                    mViewModel.checkPhotoStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 返回键点击
     */
    @OnClick(R.id.img_back)
    public void onFinish(View v) {
        // Same result code and extra as onBackPressed, so the caller sees the same data whichever
        // way the page is left.
        setResult(DownloadActivity.REQUEST_ISDATACHANGE, new Intent().putExtra("isDataChange", isDataChange));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requesting the window feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_video_page);
        // Fills every @ViewInject field and binds the @OnClick methods; nothing above this line
        // may touch those views.
        ViewUtils.inject(this);

        mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        mSreenOrientationListener = new SreenOrientationListener(this);
        adFlag = mSharedPreferences.getInt("setting_adFlag", 5);
        barAd = mSharedPreferences.getInt("setting_barAd", 1);
        barRefresh = mSharedPreferences.getInt("setting_barRefresh", 3);
        // Writes 0 to setting_photoBar on every open; nothing in this class reads that key.
        mSharedPreferences.edit().putInt("setting_photoBar", 0).commit();
        mLists = (List<Album>) getIntent().getSerializableExtra("albumObject");
        // Index of the album to open first; it is used as the starting pager item and for the
        // history entry.
        mCurrent = getIntent().getIntExtra("index", 0);
        mContext = this;

        // Built before mViewModel, and both before any message is posted, because mHandler cases
        // call into both models.
        mLoaderModel = new PageLoaderModel(mContext, http, mHandler);
        mView = getWindow().getDecorView().findViewById(android.R.id.content);
        mViewModel = new PageViewModel(mContext, mView);
        // Loads both bar ads up front, then hides the top one, since the activity starts in
        // portrait where only page_ad is shown.
        mViewModel.showBarAd(R.id.top_ad, true);//初始化广告
        mViewModel.showBarAd(R.id.page_ad, false);//初始化广告
        topAd.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        // Raw 160 pixels of space under the pager for the bottom controls in portrait; fullscreen
        // sets it to 0 and every return to portrait sets 160 again.
        layoutParams.bottomMargin = 160;
        mViewPager.setLayoutParams(layoutParams);
        //提示
        if (Helper.is3G(mContext) && !getSharedPreferences("setting",
                Context.MODE_PRIVATE).getBoolean("setting_wifi_down", false) && !mApp.isShow3GDialog) {
            mViewModel.showWifiDialog();
            mApp.isShow3GDialog = true;
        } else {
            mHandler.sendEmptyMessage(ON_CREATE_VIEW);
        }
        mHandler.sendEmptyMessage(ON_SAVE_ALBUM);
        firstRun();

    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


    //切换全屏与竖屏
    public void sendMessage(String s) {

        if (isfullscreen == false) {
            // Turns off the sensor listener so the device still being held upright does not flip
            // straight back to portrait; the countdown started below turns it on again.
            mSreenOrientationListener.disable();//禁止屏幕监听

            isfullscreen = true;
            // 270 falls in the 225 to 315 band, so later page changes and completions keep
            // requesting normal landscape.
            ori=270;
            mViewModel.showBarAd(R.id.top_ad, true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            topAd.setVisibility(View.VISIBLE);
            //把顶部导航和标题隐藏
            mAd.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mBarTitle.setVisibility(View.GONE);
            mBtnDownload.setVisibility(View.GONE);
            mBtnCollect.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mViewPager.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topAd.getLayoutParams();
            // Fixed 300-pixel side margins keep the top ad bar narrower than the landscape screen.
            lp.setMargins(300, 0, 300, 0);
            topAd.setLayoutParams(lp);
            //发送缩放广播
            Intent intent = new Intent("android.intent.action.CART_BROADCAST");
            intent.putExtra("data", "jz_shrink");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            sendBroadcast(intent);
            // Starts the Orientationhandler countdown at once; with recLen at 5 the listener is
            // turned on again about 4 seconds later.
            Message message = Orientationhandler.obtainMessage(1);
            Orientationhandler.sendMessageDelayed(message, 0);
            // Clearing FLAG_FORCE_NOT_FULLSCREEN first lets FLAG_FULLSCREEN take effect.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Leaving fullscreen turns the sensor listener on immediately, without a countdown.
            mSreenOrientationListener.enable();//开启监听
            isfullscreen = false;
            ori = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            topAd.setVisibility(View.GONE);
            mAd.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            mBarTitle.setVisibility(View.VISIBLE);
            mBtnDownload.setVisibility(View.VISIBLE);
            mBtnCollect.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            layoutParams.bottomMargin = 160;
            mViewPager.setLayoutParams(layoutParams);

            Intent intent = new Intent("android.intent.action.CART_BROADCAST");
            intent.putExtra("data", "jz_enlarge");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            sendBroadcast(intent);
        }

    }


    /**
     * 下载按钮点击
     */
    @OnClick(R.id.page_download)
    public void onDownLoadClick(View v) {
        // A button that checkPhotoStatus has not tagged yet is treated as not downloaded.
        if (v.getTag() == null) {
            v.setTag(false);
        }
        boolean flag = (Boolean) v.getTag();
        if (flag) {
            // A true tag means checkPhotoStatus found a local file for this album, so only a tip
            // is shown and nothing is downloaded again.
            mViewModel.showTipDownload();
            return;
        }
        final Album album = mLists.get(mCurrent);//获取当前页相册参数
        // Reports the download to the server counter, then hands the album to DownloadFileService;
        // progress and completion come back as broadcasts that DownloadReceiver turns into
        // mHandler messages.
        sendRequest(true, album.getId());
        Intent intent = new Intent();
        intent.setClass(this, DownloadFileService.class);
        intent.putExtra("photo", album);
        startService(intent);
        return;

    }

    /**
     * 收藏按钮点击
     */
    @OnClick(R.id.page_collect)
    public void onCollectLoadClick(View v) {
        if (v.getTag() == null) {
            v.setTag(false);
        }
        boolean flag = (Boolean) v.getTag();

        // The tag mirrors the stored collected flag; each branch writes the new flag to the
        // database, shows a tip and flips the icon and tag so the next click does the opposite.
        if (flag) {// 取消收藏
            final Album album = mLists.get(mCurrent);
            album.setCollected(false);
            mLoaderModel.addToCollect(album);
            mViewModel.showTipCollectCancel();
            mBtnCollect.setImageResource(R.drawable.icon_unlike);
            mBtnCollect.setTag(false);
        } else {
            final Album album = mLists.get(mCurrent);
            album.setCollected(true);
            mLoaderModel.addToCollect(album);
            mViewModel.showTipCollected();
            mBtnCollect.setImageResource(R.drawable.icon_like);
            mBtnCollect.setTag(true);
            // Only collecting is reported to the server counter; uncollecting is stored locally
            // only.
            sendRequest(false, album.getId());

        }
        isDataChange = true;
    }

    /**
     * 请求次数
     *
     * @param isDownload
     * @param albumid
     */
    private void sendRequest(boolean isDownload, int albumid) {
        // Picks the download or collect counter endpoint and appends the album id; the request
        // goes through the loader with the same arguments as any other load, so its result reaches
        // mHandler.
        String url = "";
        if (isDownload) {
            url = "https://app-api.example/api/v1/album/download-counter?album_id=" + albumid;
        } else {
            url = "https://app-api.example/api/v1/album/collect-counter?album_id=" + albumid;
        }
        mLoaderModel.LoadData(0, url, true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSreenOrientationListener.enable();//开启监听
        // Registered once and kept until onDestroy, so pause and resume cycles do not register a
        // second receiver.
        if (downloadReceiver == null) {//实例化广播接收器
            downloadReceiver = new DownloadReceiver(mHandler);
            IntentFilter intentFilter = new IntentFilter();//实例化意图过滤器
            intentFilter.addAction("downloadFileAction");//添加动作
            registerReceiver(downloadReceiver, intentFilter);
        }
        // Resumes the video that goAnPlayOnPause paused in onPause.
        JZVideoPlayer.goOnPlayOnResume();
    }

    /**
     * 界面暂停事件
     */
    protected void onPause() {
        super.onPause();
        mSreenOrientationListener.disable();//关闭屏幕监听
        // A pending countdown would enable the listener while paused; onResume enables it.
        Orientationhandler.removeMessages(1);
        // Resetting the countdown makes the next manual fullscreen switch wait the full time
        // again.
        recLen = 5;
        JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * 界面销毁事件
     */
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        // Releases the player when the activity is destroyed; onBackPressed also releases it
        // before finishing.
        JZVideoPlayer.releaseAllVideos();

    }

    /**
     * 重写返回按钮点击执行事件，返回前传递收藏数据是否变动
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("isDataChange", isDataChange);
        // Result code 13 with isDataChange, as img_back also sets.
        this.setResult(DownloadActivity.REQUEST_ISDATACHANGE, i);
        // The video is released before finish so playback stops at once rather than when the
        // activity is destroyed.
        JZVideoPlayer.releaseAllVideos();
        finish();
        super.onBackPressed();
    }

    /**
     * 相册横向滑动视图模型
     */
    private class PageViewModel extends ViewModel {

        /**
         * Kept so iniBarAd can cast it to Activity for ViewUtil.getRealLength.
         */
        private Context mContext;

        /**
         * 构造函数
         *
         * @param context
         * @param rootView
         */
        public PageViewModel(Context context, View rootView) {
            super(context, rootView);
            mContext = context;
        }

        /**
         * 初始化标题
         */
        public void iniTitle() {
            // Reads the album at mCurrent, so mCurrent must be set before this runs.
            mBarTitle.setText(mLists.get(mCurrent).getTitle());
            // Selecting the TextView lets a marquee title scroll when it is too long to fit.
            mBarTitle.setSelected(true);//标题开启动画效果

        }

        /**
         * 初始化方案样式
         */
        public void iniBarAd() {
            //开启广告
            if (barAd == 1) {//使用条幅广告
                // With bar ads on, only one bar is visible: top_ad in fullscreen, page_ad in
                // portrait, and the chosen bar's ad is loaded again.
                if (isfullscreen) {
                    mAd.setVisibility(View.GONE);//隐藏底部广告条
                    topAd.setVisibility(View.VISIBLE);
                    showBarAd(R.id.top_ad, true);
                } else {
                    mAd.setVisibility(View.VISIBLE);
                    topAd.setVisibility(View.GONE);
                    showBarAd(R.id.page_ad, false);
                }

            } else {
                //隐藏广告条
                mAd.setVisibility(View.GONE);
                //隐藏上条
                topAd.setVisibility(View.GONE);

                // Without bar ads the button row gets a bottom margin of 20 units scaled by
                // ViewUtil.getRealLength, in place of the space the bar would take.
                ViewGroup.LayoutParams layoutParams = mPageBtnWrap.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, ViewUtil.getRealLength((Activity) mContext, 20));
                mPageBtnWrap.setLayoutParams(layoutParams);
            }
        }

        /**
         * 显示广告条
         *
         * @param isfullscreen
         */
        private void showBarAd(int id, boolean isfullscreen) {
            // Only top_ad and page_ad request an ad, both with type 3.
            if (id == R.id.top_ad) {
                PlayVideoPageActivity.this.showPageAd(R.id.top_ad, Constants.AD_BOTTOM_BAR);
            } else if (id == R.id.page_ad) {
                PlayVideoPageActivity.this.showPageAd(R.id.page_ad, Constants.AD_BOTTOM_BAR);
            }

        }

        /**
         * 检查收藏下载状态
         */
        public void checkPhotoStatus() {
            // Assumes mFragmentList is filled and matches mLists; the button state is only
            // refreshed when the current page is a PlayVideoFragment.
            Fragment fragment = mFragmentList.get(mCurrent);
            if (fragment instanceof PlayVideoFragment) {
                Album p = mLists.get(mCurrent);

                //初始化下载按钮
                try {
                    // An album counts as downloaded only when its stored row has a non-empty local
                    // URL; the tag set here is what onDownLoadClick reads.
                    Album savedAlbum = db.findFirst(Selector.from(Album.class).where("id", "=", p.getId()));
                    if (savedAlbum != null && savedAlbum.getLocalUrl() != null && !savedAlbum.getLocalUrl().equals("")) {
                        mBtnDownload.setTag(true);
                        mBtnDownload.setImageResource(R.drawable.icon_download);
                        circleProgressBar.setProgress(100);

                    } else {
                        mBtnDownload.setTag(false);
                        mBtnDownload.setImageResource(R.drawable.icon_undownload);
                        circleProgressBar.setProgress(0);
                    }
                } catch (DbException e) {
                    mBtnDownload.setTag(false);
                    mBtnDownload.setImageResource(R.drawable.icon_undownload);
                    circleProgressBar.setProgress(0);
                }

                //初始化收藏按钮
                try {
                    // Runs the same lookup again for the collected flag, and sets the tag that
                    // onCollectLoadClick toggles.
                    Album savedAlbum = db.findFirst(Selector.from(Album.class).where("id", "=", p.getId()));
                    if (savedAlbum != null && savedAlbum.isCollected()) {
                        mBtnCollect.setTag(true);
                        mBtnCollect.setImageResource(R.drawable.icon_like);
                    } else {
                        mBtnCollect.setTag(false);
                        mBtnCollect.setImageResource(R.drawable.icon_unlike);
                    }
                } catch (DbException e) {
                    mBtnCollect.setTag(false);
                    mBtnCollect.setImageResource(R.drawable.icon_unlike);
                    circleProgressBar.setProgress(0);
                }

            }
        }

        /**
         * 加载移动数据提示
         */
        public void showWifiDialog() {

            // The dialog must be shown before its window content can be replaced and its buttons
            // looked up.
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
            // Not cancelable, so the back key and outside taps do nothing; only the two buttons
            // close it.
            quitDialog.setCancelable(false);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // cancel() fires the cancel listener below, which finishes the activity, so
                    // declining mobile data leaves the page.
                    quitDialog.cancel();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Builds the pager, which onCreate held back while this dialog was open.
                    mHandler.sendEmptyMessage(ON_CREATE_VIEW);
                    // dismiss(), not cancel(), so onCancel does not fire and the activity stays open.
                    quitDialog.dismiss();
                }
            });
            quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }

        /**
         * 已下载提示框
         */
        public void showTipDownload() {
            // The tip dialog from the base class is reused; each method sets autohide, image and
            // text before showing it.
            mTipDialog.setAutoHide(true);//开启自动隐藏
            mTipDialog.setPicURL(R.drawable.ic_tip_download);
            mTipDialog.setTxtSource(R.string.tip_download);
            mTipDialog.show();
        }

        /**
         * 收藏提示框
         */
        public void showTipCollected() {
            mTipDialog.setAutoHide(true);//开启自动隐藏
            mTipDialog.setPicURL(R.drawable.ic_tip_collect);
            mTipDialog.setTxtSource(R.string.tip_collect);
            mTipDialog.show();
        }

        /**
         * 取消收藏提示
         */
        public void showTipCollectCancel() {
            mTipDialog.setAutoHide(true);//开启自动隐藏
            mTipDialog.setPicURL(R.drawable.ic_tip_collect_cancel);
            mTipDialog.setTxtSource(R.string.tip_collect_cancel);
            mTipDialog.show();
        }

        /**
         * 正在下载提示
         */
        public void showTipDownloading() {
            // Stays visible until another tip replaces it or it is hidden elsewhere, since
            // autohide is off.
            mTipDialog.setAutoHide(false);
            mTipDialog.setPicURL(R.drawable.tipdialog_loading);
            mTipDialog.setTxtSource(R.string.tip_downloading);
            mTipDialog.show();
        }

        /**
         * 下载失败了提示
         */
        public void showTipDownloadError() {
            mTipDialog.setAutoHide(true);
            mTipDialog.setPicURL(R.drawable.tipdialog_alert);
            mTipDialog.setTxtSource(R.string.tip_downloaderror);
            mTipDialog.show();
        }

        @Override
        public void iniPage() {

            // Adds the listener before the adapter is set, so the first selection made by
            // setCurrentItem below is also handled.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    Log.e("fuck", "onPageSelected = " + pos);
                    // The index is posted rather than applied here, so title, button state and ad
                    // counter update after this callback returns.
                    Message message = new Message();
                    message.obj = pos;
                    message.what = ON_CURRENT_CHANGE;
                    mHandler.sendMessage(message);//触发当前切换

                    // Every page built by addFragment is a PlayVideoFragment, so the cast holds;
                    // the selected page starts playing at once.
                    PlayVideoFragment fragment = (PlayVideoFragment) mFragmentList.get(pos);
                    fragment.playvideoaction();
                    if (isfullscreen == true) {
                        // Keeps the landscape direction that matches the last sensor angle; an
                        // angle outside both bands leaves the requested orientation unchanged.
                        if (ori > 225 && ori < 315) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (ori > 45 && ori < 135) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                        // Refreshes the visible bar ad at most once every few page changes; see
                        // pagecount.
                        if (pagecount > 3) {
                            mViewModel.showBarAd(R.id.top_ad, true);
                            pagecount = 0;
                        }

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        Log.e("角度", ori + "");

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if (pagecount > 3) {
                            mViewModel.showBarAd(R.id.page_ad, false);
                            pagecount = 0;
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            try {
                // The order matters: fragments must exist before the adapter wraps them, the
                // adapter before setCurrentItem, and checkPhotoStatus last because it reads
                // mFragmentList at mCurrent.
                mLoaderModel.addFragment();
                mViewModel.showPageContent();//显示分页内容
                mViewModel.setHasData(true);
                mViewModel.iniTitle();
                mViewModel.iniBarAd();
                mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
                mViewPager.setAdapter(mFragmentAdapter);
                mViewPager.setCurrentItem(mCurrent);
                mViewModel.checkPhotoStatus();
            } catch (Exception e) {
            }


        }
    }

    /**
     * 获取相册列表 模型
     */
    private class PageLoaderModel extends LoaderModel {

        public PageLoaderModel(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        /**
         * 添加实体到数据集，并判断是否有重复记录
         *
         * @param list
         */
        public void addToList(List<Album> list) {
            // Merges a list into mLists while skipping albums whose id is already there; albums
            // with id 0 are never checked and are always added.
            for (Album oItem : list) {
                boolean contains = false;
                if (oItem.getId() != 0) {
                    for (Album iItem : mLists) {
                        if (iItem.getId() == oItem.getId()) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    mLists.add(oItem);
                }
            }
        }

        /**
         * 保存到下载
         *
         * @param album
         */
        public void addToDownload(Album album) {
            // Only an existing row's local URL is updated, so its other stored fields stay; an
            // album with no row is saved whole.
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
         * 添加到喜欢
         *
         * @param album
         */
        public void addToCollect(Album album) {
            // Same upsert as addToDownload, but only the collected flag is copied into an existing
            // row.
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
         * 添加到历史记录
         *
         * @param album
         */
        public void addToHistory(Album album) {
            // Stamps the current time in milliseconds; for an existing row only the date changes.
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

        public void addFragment() {
            // Rebuilds from scratch, so calling it again never duplicates pages; position i and
            // the list size are passed to each fragment, and the activity becomes its completion
            // callback.
            mFragmentList.clear();
            for (int i = 0; i < mLists.size(); i++) {
                Album album = mLists.get(i);
                PlayVideoFragment videoFragment = PlayVideoFragment.newInstance(album, i, mLists.size(), false);
                videoFragment.setCompletionCallbacks(PlayVideoPageActivity.this);
                mFragmentList.add(videoFragment);
            }
        }

    }


    /**
     * Last angle from the sensor listener, in degrees, or 270 and 0 as set by sendMessage; the
     * page-change listener and completion read it to pick the landscape direction.
     */
    int ori = 0;
    /**
     * Seconds left in the countdown; reset to 5 when it ends and in onPause.
     */
    private int recLen = 5;
    final Handler Orientationhandler = new Handler() {
        // Each message 1 lowers recLen and, while it stays above 0, posts itself again after 1000
        // ms with the listener kept off. From 5: 4 at 0 s, 3 at 1 s, 2 at 2 s, 1 at 3 s, and at 4
        // s it reaches 0, turns the listener on and resets to 5.
        public void handleMessage(Message msg) {


            switch (msg.what) {

                case 1:
                    recLen--;
                    if (recLen > 0) {

                        Message message = Orientationhandler.obtainMessage(1);
                        Orientationhandler.sendMessageDelayed(message, 1000);
                        mSreenOrientationListener.disable();//禁止屏幕监听

                    } else {
                        mSreenOrientationListener.enable();//开启监听
                        recLen = 5;
                        Orientationhandler.removeCallbacks(null);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 重力感应器
     */
    class SreenOrientationListener extends OrientationEventListener {
        /**
         * The first constructor uses the default sensor rate; it is the one onCreate uses.
         */
        public SreenOrientationListener(Context context) {
            super(context);
        }

        public SreenOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat; returning keeps the last
            // angle in ori.
            if (orientation == ORIENTATION_UNKNOWN)
                return;
            // The angle is stored before the bands are tested, so even the exact edges 0, 45, 135,
            // 225 and 315, which match no band and change nothing, update ori.
            ori = orientation;
            // Angles near 0 mean upright; both portrait bands restore the controls, the bottom bar
            // and the 160-pixel pager margin. Each event in a band applies the layout again, even
            // when nothing has changed.
            if (orientation > 315 && orientation < 360 || orientation > 0
                    && orientation < 45) {
                isfullscreen = false;

                //恢复竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                topAd.setVisibility(View.GONE);
                mAd.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.VISIBLE);
                mBarTitle.setVisibility(View.VISIBLE);
                mBtnDownload.setVisibility(View.VISIBLE);
                mBtnCollect.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                layoutParams.bottomMargin = 160;
                mViewPager.setLayoutParams(layoutParams);

                //发送返回按钮可见的广播
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                intent.putExtra("data", "jz_enlarge");
                LocalBroadcastManager.getInstance(PlayVideoPageActivity.this).sendBroadcast(intent);
                sendBroadcast(intent);
            } else if (orientation > 45 && orientation < 135) {
                // home down
                // 设置手机为横屏模式,播放视频全屏
                int angle = 90;

                isfullscreen = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                topAd.setVisibility(View.VISIBLE);
                mAd.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.GONE);
                mBarTitle.setVisibility(View.GONE);
                mBtnDownload.setVisibility(View.GONE);
                mBtnCollect.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mViewPager.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topAd.getLayoutParams();
                lp.setMargins(300, 0, 300, 0);
                topAd.setLayoutParams(lp);
                Log.i("orientation", "orientation" + angle);

                //发送缩放广播
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                intent.putExtra("data", "jz_shrink");
                LocalBroadcastManager.getInstance(PlayVideoPageActivity.this).sendBroadcast(intent);
                sendBroadcast(intent);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } else if (orientation > 135 && orientation < 225) {

                // home up
                isfullscreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                topAd.setVisibility(View.GONE);
                mAd.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.VISIBLE);
                mBarTitle.setVisibility(View.VISIBLE);
                mBtnDownload.setVisibility(View.VISIBLE);
                mBtnCollect.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                layoutParams.bottomMargin = 160;
                mViewPager.setLayoutParams(layoutParams);

                //发送返回按钮可见的广播
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                intent.putExtra("data", "jz_enlarge");
                LocalBroadcastManager.getInstance(PlayVideoPageActivity.this).sendBroadcast(intent);
                sendBroadcast(intent);
            } else if (orientation > 225 && orientation < 315) {
                // home right

                isfullscreen = true;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


                topAd.setVisibility(View.VISIBLE);
                mAd.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.GONE);
                mBarTitle.setVisibility(View.GONE);
                mBtnDownload.setVisibility(View.GONE);
                mBtnCollect.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mViewPager.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topAd.getLayoutParams();
                lp.setMargins(300, 0, 300, 0);
                topAd.setLayoutParams(lp);
                //发送缩放广播
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                intent.putExtra("data", "jz_shrink");
                LocalBroadcastManager.getInstance(PlayVideoPageActivity.this).sendBroadcast(intent);
                sendBroadcast(intent);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            } else {
                return;
            }
        }
    }

    /**
     * 首次运行引导
     */
    private void firstRun() {
        // Uses its own "FirstRun" preferences file; the flag is written false before the guide is
        // shown, so the guide appears once even if the activity is left right away.
        SharedPreferences sharedPreferences = getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        Boolean first_run = sharedPreferences.getBoolean("First", true);
        if (first_run) {
            sharedPreferences.edit().putBoolean("First", false).commit();
            guideLayout.setVisibility(View.VISIBLE);
            // 加载动画
            Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.slidehand);
            // The hand animation plays on the guide image; a tap anywhere on the guide layout
            // hides it.
            guideimageLayout.startAnimation(translateAnimation);

            guideLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                }
            });
        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Exposes mCurrent to code outside the activity; it can lag behind the pager until
     * ON_CURRENT_CHANGE runs.
     */
    public int getCurrentPosition() {
        return mCurrent;
    }


    @Override
    public void completion(int pos) {
        Log.i("activity", "isfullscreen=" + isfullscreen);
        // mCurrent is set directly so checkPhotoStatus below reads the new position at once; the
        // pager's onPageSelected posts ON_CURRENT_CHANGE, which updates the title and counter
        // later, and starts the video.
        mCurrent = pos;

        // Moving the pager fires onPageSelected, which also checks pagecount and requests an
        // orientation, so both run again in the block below.
        mViewPager.setCurrentItem(mCurrent);
        mViewModel.checkPhotoStatus();

        // Refreshes the adapter after the move so the pager rebinds its pages.
        mFragmentAdapter.notifyDataSetChanged();

        // Same orientation and ad refresh rules as onPageSelected: the landscape direction follows
        // ori, and the bar ad reloads when pagecount is past 3.
        if (isfullscreen == true) {
            if (ori > 225 && ori < 315) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (ori > 45 && ori < 135) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            if (pagecount > 3) {
                mViewModel.showBarAd(R.id.top_ad, true);
                pagecount = 0;
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (pagecount > 3) {
                mViewModel.showBarAd(R.id.page_ad, false);
                pagecount = 0;
            }
        }

    }

    /**
     * Loads a page-type ad into pagecenter_ad; nothing in this class calls it.
     */
    public void showCenterAd() {
        showPageAd(R.id.pagecenter_ad, Constants.AD_PAGE);
    }
}
