/*
 * Shows one album's video as one page of a host that tracks a current position, and decides in
 * onCreateView whether that page starts playing by itself. Arguments packed by newInstance are
 * read back in onCreateView. initView then wires the player, initData loads the thumbnail and
 * registers a local "play" receiver, and onDestroyView unregisters it. playvideoaction makes
 * MyStandard the player's event handler, resolves the URL from the local database or the album,
 * and starts playback. When a video ends, onAutoCompletion advances the stored position and hands
 * it to the completion callback.
 */
package com.quasarix.ms.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.BaseFragment;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.LoaderModel;
import com.quasarix.ms.model.ViewModel;
import com.quasarix.ms.widget.MyJZVideoPlayerStandard;
import com.tellalia.jinqu.R;


/**
 * Each instance owns one player view and its album; the host reacts to finished videos through
 * completionCallbacks. The ad and blank-tap handling lives in the inner MyStandard.
 */
public  class PlayVideoFragment extends BaseFragment implements MyJZVideoPlayerStandard.OnJZVideoPlayerListener{


    /**
     * Read from the "albumObject" argument in onCreateView; it supplies the thumbnail URL, the id
     * used for the database lookup and the fallback video URL.
     */
    private Album mAlbum;


    private Handler playHandler = new Handler();

    private Runnable runnable;
   private static int timecount = 0;



    /**
     * Looked up in initView, so it is null until onCreateView has run; playvideoaction checks for
     * that before using it.
     */
    MyJZVideoPlayerStandard jzvideoplayer;


    View v;

    TextView timeTextview;


    /**
     * Called from onAutoCompletion with the next position, so the host must have set it before a
     * video other than the last one finishes.
     */
    private completionCallbacks  completioncallbacks;

    public void setCompletionCallbacks(completionCallbacks callbacks){
        completioncallbacks = callbacks;

    }

    /**
     * The position passed is this page's index plus one, for example 3 after the page at index 2
     * finishes.
     */
    public interface completionCallbacks{
        void completion(int position);
    }

    private showCenteradCallbacks showCenterAdCallbacks;


    public void setShowCenteradCallbacks(showCenteradCallbacks callbacks){
        showCenterAdCallbacks = callbacks;
    }

    public interface showCenteradCallbacks{
        void showCenterAd();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    LocalBroadcastManager broadcastManager;

    public static final int ON_CREATE_VIEW = 12;
    public static final int ON_CURRENT_CHANGE = 11;
    public static final int ON_INIT_TWOWAYVIEW = 14;

    /**
     * Each value is stored under the key that onCreateView reads back. Integers and booleans go in
     * through putSerializable as boxed objects, which getInt and getBoolean still return, because
     * the bundle keeps the boxed Integer or Boolean.
     */
    public static PlayVideoFragment newInstance(Album album, int firstPlayPosition,int size,boolean iscollect) {
        PlayVideoFragment fragment = new PlayVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("albumObject", album);
        args.putSerializable("firstPlayPosition",firstPlayPosition);
        args.putSerializable("size",size);
        args.putSerializable("iscollect",iscollect);



        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity captured in onCreateView; the end-of-list toast and the cast to
     * BaseActivity for the pause ad both use it.
     */
    private Activity mContext;
    int totalSeconds = 0;


    String videourl = "";


    private boolean isDownload = false;
    /**
     * Total number of pages, compared with firstPlayPosition to detect the last video; with size 5
     * the last index is 4.
     */
    int size = 0;

    /**
     * Index of this page among its siblings. onAutoCompletion advances it, so after one
     * auto-advance it no longer matches the page's original index.
     */
    private int firstPlayPosition = 0;

    boolean iscustom = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView","onCreateView");
        // Injection and all later findViewById calls depend on this inflated root, so it has to be
        // set first.
        v = inflater.inflate(R.layout.fragment_playvideo, container, false);
        ViewUtils.inject(this, v);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mAlbum = (Album) getArguments().getSerializable("albumObject");
         // Defaults to -1 when the argument is absent, which matches no host position, so such a
         // page never auto-plays.
         firstPlayPosition = getArguments().getInt("firstPlayPosition",-1);
        size = getArguments().getInt("size",0);
        boolean iscollect = getArguments().getBoolean("iscollect");
        mContext = getActivity();

        // initView must run before initData, because initData loads the thumbnail into the player
        // that initView looks up.
        initView();

        initData();


        //page filter

        //判断是否为首页
        //收藏列表
        if(!iscollect &&firstPlayPosition==0 && getParentFragment() != null) {
            // Auto-play only for the page at position 0 of an index fragment, and only while that
            // parent shows it: IndexNewFragment when iscollect is false, IndexCollectListFragment
            // when it is true. Pages hosted by PlayVideoPageActivity have no parent (see below).
            if (firstPlayPosition == ((IndexNewFragment) getParentFragment()).getCurrentPosition()) {
                if (((IndexNewFragment) getParentFragment()).isAutoPlay()) {
                    playvideoaction();
                }
            }
        }

        else if(iscollect&&firstPlayPosition==0){
            // Unlike the first branch, this one does not test for a parent, so a collected page at
            // position 0 has to be hosted by IndexCollectListFragment.
            if (firstPlayPosition == ((IndexCollectListFragment) getParentFragment()).getCurrentPosition()) {
                if (((IndexCollectListFragment) getParentFragment()).isAutoPlay()) {
                    playvideoaction();
                }
            }
        }
        else if (getParentFragment() == null
                && firstPlayPosition == ((PlayVideoPageActivity) getActivity()).getCurrentPosition()) {
            // The page PlayVideoPageActivity opens at: its setCurrentItem ran before this view existed.
            playvideoaction();
        }


        Log.e("111111111","11111111=");

        return v;
    }



    /**
     * Binds the player, registers this fragment as its listener so onAutoCompletion fires at the
     * end of a video, and hides the menu and custom fullscreen controls on this page.
     */
    public void initView(){
        Log.e("initView","initView");
        jzvideoplayer = (MyJZVideoPlayerStandard) v.findViewById(R.id.video_player_1);

       jzvideoplayer.setJZVideoPlayerListener(this);
        v.findViewById(R.id.menu).setVisibility(View.GONE);
        v.findViewById(R.id.myfullscreen).setVisibility(View.GONE);

    }

    /**
     * Keeps the resolved URL in videourl and passes it to the player with an empty title; it has
     * to run before startVideo so that the player has a source.
     */
    private void setVideoUrl(){

        videourl = getVideoUrl();

        Log.e("playurlsetVideoUrl", "playurlsetVideoUrl"+videourl);

        jzvideoplayer.setUp(videourl,
                JZVideoPlayer.NORMAL_ORIENTATION, "");

    }


    public void initData(){
        // The thumbnail comes from the album's image URL and shows until playback starts.
        Glide.with(this).load(mAlbum.getUrl()).into(jzvideoplayer.thumbImageView);
        // The field is static, so this turns off saved playback progress for every player in the
        // process, not just this page's.
        JZVideoPlayer.SAVE_PROGRESS=false;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        // Every page with a live view registers its own receiver, so one "play" broadcast starts
        // the player of every such page.
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                if ("play".equals(msg)) {
                    jzvideoplayer.startVideo();
                }
            }
        };
        broadcastManager.registerReceiver(playReceiver, intentFilter);


    }

    private BroadcastReceiver playReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page's view is gone, so its player no longer answers the play broadcast.
        broadcastManager.unregisterReceiver(playReceiver);
    }


    private void init() {
    }

    /**
     * A downloaded album plays from its local path; otherwise getPlayUrl consults the database.
     */
    private String getVideoUrl() {
        if(isDownload){
            return mAlbum.getLocalUrl();
        }

        return getPlayUrl();
    }

    /**
     * A saved row wins over the passed album: its local path is used unless blank or null, then
     * its remote URL. With no row, the album's own video URL is used. If db is null or the query
     * throws, the result stays the empty string.
     */
    private String getPlayUrl() {
        // 1. get from db
        String url = "";
        try {
            if (null != db) {
                // Creating the table first lets findFirst run on a fresh database without failing
                // on a missing table.
                db.createTableIfNotExist(Album.class);
                Album savedAlbum = db.findFirst(Selector.from(Album.class).where("id", "=", mAlbum.getId()));
                if (null != savedAlbum) {
                    if(savedAlbum.getLocalUrl()==null||savedAlbum.getLocalUrl().trim().length()==0){
                        url = savedAlbum.getVideo_url();
                    }else{
                        url = savedAlbum.getLocalUrl();
                    }
                }else{
                    url = mAlbum.getVideo_url();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return url;
    }



    /**
     * Receives the player library's user-action events for whichever page last called
     * playvideoaction. Most cases only log; the blank tap, the pause and the fullscreen exit
     * change the screen.
     */
    class MyStandard implements JZUserActionStandard {



        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {

            switch (type){
                case ON_CLICK_START_ICON:
                    Log.i("USER_EVENT", "ON_CLICK_START_ICON title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);

                    playHandler.postDelayed(runnable,1000);

                    break;
                case ON_CLICK_START_THUMB:
                    Log.i("USER_EVENT", "ON_CLICK_START_THUMB title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_CLICK_BLANK:

                    Log.i("USER_EVENT", "ON_CLICK_BLANK title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);

                    // A tap on the blank video area hides the bottom control bar instead of
                    // leaving it visible.
                    LinearLayout bottomContainer = (LinearLayout) (jzvideoplayer.findViewById(R.id.layout_bottom));
                    bottomContainer.setVisibility(View.GONE);


                    break;
                case ON_CLICK_START_ERROR:
                    Log.i("USER_EVENT", "ON_CLICK_START_ERROR title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_CLICK_START_AUTO_COMPLETE:
                    Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE重播按钮点击");

                    break;
                case ON_CLICK_PAUSE:
                    Log.i("USER_EVENT", "ON_CLICK_PAUSE title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);

                    ((BaseActivity) mContext).showPageAd(R.id.interstitial_ad, Constants.AD_PAGE);

                    break;
                case ON_CLICK_RESUME:
                    Log.i("USER_EVENT", "ON_CLICK_RESUME title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_SEEK_POSITION:
                    Log.i("USER_EVENT", "ON_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_ENTER_FULLSCREEN:
                    Log.i("USER_EVENT", "全屏了");

                    break;
                case ON_QUIT_FULLSCREEN:
                    Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN");
                    // JZUtils.scanForActivity resolves the activity behind the fragment's context
                    // so that its root content view can be searched.
                    ViewGroup screenvp = (ViewGroup) JZUtils.scanForActivity(getActivity())
                            .findViewById(android.R.id.content);
                    // Any view with id 2 that is still attached to the content root after leaving
                    // fullscreen is removed; if none is found, nothing changes.
                    View screenold = screenvp.findViewById(2);
                    if (null != screenold) {
                        screenvp.removeView(screenold);
                    }
                    break;
                case ON_ENTER_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_QUIT_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_TOUCH_SCREEN_SEEK_VOLUME:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case ON_TOUCH_SCREEN_SEEK_POSITION:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                default:
                    Log.i("USER_EVENT", "unknow");
                    break;
            }


        }
    }

    /**
     * Without a media player this returns the last cached value, which is 0 before any successful
     * read. If the player is in a state without a duration, the previous value is kept too.
     */
    public int getDuration() {
        if (null == JZMediaManager.instance().mediaPlayer) {
            return duration;
        }
        try {
            duration = JZMediaManager.instance().mediaPlayer.getDuration();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        return duration;
    }




    int duration = 0;

    /**
     * Called by the player at the end of a video. With size 5, index 4 shows the "last video"
     * toast and stays put; index 2 becomes 3 and is passed to the completion callback.
     */
    @Override
    public void onAutoCompletion() {
        Log.e("fuck","~~~~~~"+"firstPlayPosition"+firstPlayPosition+",size="+size);
        if(firstPlayPosition == size-1){
            Toast.makeText(mContext, "已经是最后一个视频", Toast.LENGTH_SHORT).show();
        }else {
            firstPlayPosition = firstPlayPosition+1;
            // Set together with the new position before the host is told to move on.
            iscustom = true;
            completioncallbacks.completion(firstPlayPosition);

        }

    }


    public void playvideoaction() {

        if(jzvideoplayer!=null) {
            // A static setter: only the playing player sends user events, so the page that starts
            // playing takes them, and its MyStandard acts on its own jzvideoplayer.
            JZVideoPlayer.setJzUserAction(new PlayVideoFragment.MyStandard());
            // Resolves the URL before startVideo, so a database change made since the last play is
            // picked up.
            setVideoUrl();
            jzvideoplayer.startVideo();
        }
    }



    /**
     * Gives the loader model database access through the enclosing fragment's db.
     */
    private class PageLoaderModel extends LoaderModel {

        public PageLoaderModel(Context mContext, HttpUtils mNet, Handler mDataHandler) {
            super(mContext, mNet, mDataHandler);
        }





        /**
         * Upsert keyed by album id: an existing row only takes the collected flag from the given
         * album and keeps its other stored fields, while a missing row is inserted whole.
         */
        public void addToCollect(final Album album) {
            try {
                PlayVideoFragment.this.db.createTableIfNotExist(Album.class);
                Album savedAlbum = PlayVideoFragment.this.db.findFirst(Selector.from(Album.class).where("id", "=", album.getId()));
                if (null != savedAlbum) { // update
                    savedAlbum.setCollected(album.isCollected());
                    PlayVideoFragment.this.db.saveOrUpdate(savedAlbum);
                } else { // insert
                    PlayVideoFragment.this.db.save(album);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }



    }



    /**
     * Holds the dialogs and tips shown for this page; iniPage forwards to the fragment's init.
     */
    private class PageViewModel extends ViewModel {


        private Context mContext;


        public PageViewModel(Context context, View root) {
            super(context, root);
            mContext = context;
        }

        /**
         * The custom layout is set after show, and the title row is hidden so only the Wi-Fi
         * message and the two buttons remain.
         */
        public void showWifiDialog() {
            final AlertDialog quitDialog = new AlertDialog.Builder(mContext).create();
            quitDialog.show();
            quitDialog.getWindow().setContentView(R.layout.view_alertdialog);
            Button cancel = (Button) (quitDialog.getWindow().findViewById(R.id.btn_neg));
            Button confirm = (Button) (quitDialog.getWindow().findViewById(R.id.btn_pos));
            ((TextView) quitDialog.getWindow().findViewById(R.id.txt_title)).setVisibility(View.GONE);
            TextView tip = (TextView) quitDialog.getWindow().findViewById(R.id.txt_msg);
            cancel.setText(R.string.cancel);
            tip.setPadding(0, 30, 0, 30);
            tip.setText(R.string.page_wifi_alert);
            confirm.setText(R.string.proceed);

            // With cancel disabled, back and outside taps do nothing, so the user has to press one
            // of the two buttons.
            quitDialog.setCancelable(false);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel() also fires the cancel listener below, which does nothing, so both
                    // paths simply close the dialog.
                    quitDialog.cancel();
                    // do nothing
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hide() only makes the dialog invisible without dismissing it, whereas the
                    // other button cancels it.
                    quitDialog.hide();
                }
            });

            quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // do nothing
                }
            });
        }


        /**
         * Auto-hiding tip shown for a download.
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

        /**
         * Unlike the other tips this one does not auto-hide, so it stays up while the download
         * runs until something hides it.
         */
        public void showTipDownloading() {
            mTipDialog.setAutoHide(false);
            mTipDialog.setPicURL(R.drawable.tipdialog_loading);
            mTipDialog.setTxtSource(R.string.tip_downloading);
            mTipDialog.show();
        }

        @Override
        public void iniPage() {
            // Forwards page initialisation to the fragment's init.
            PlayVideoFragment.this.init();
        }

    }




}
