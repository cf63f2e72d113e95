/*
 * Shows a swipeable pager of video albums. With a non-empty requestUrl it loads them page by page
 * from the network; with an empty one it uses albums marked collected in the local database.
 * Almost all work passes through mHandler: LOAD_INIT and LOAD_MORE start requests through
 * PageLoaderModel, and the replies come back as LoaderModel messages. Those replies append albums
 * to mLists and one PlayVideoFragment per new album to mFragmentList, so both lists share one
 * index that mCurrent points into. Download broadcasts arrive through DownloadReceiver as
 * progress, finish and fail messages, and PageViewModel redraws the title, download and collect
 * buttons for mCurrent from the database.
 */
package com.quasarix.ms.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.quasarix.ms.utils.PhotoViewPager;
import com.quasarix.ms.widget.CircleProgressBar;
import com.tellalia.jinqu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class IndexNewFragment extends BaseFragment implements
		PlayVideoFragment.completionCallbacks,PlayVideoFragment.showCenteradCallbacks {
	/**
	 * LOAD_INIT, LOAD_MORE, ON_CREATE_VIEW and ON_CURRENT_CHANGE are msg.what codes for the switch
	 * below. ON_LOAD_OTHER is passed as the first LoadData argument and compared against arg1 in
	 * LOAD_DATA_SUCCESS.
	 */
	public static final int LOAD_INIT = 14;
	public static final int LOAD_MORE = 15;
	public static final int ON_CREATE_VIEW = 12;
	public static final int ON_CURRENT_CHANGE = 11;
	public static final int ON_LOAD_OTHER = 13;

	/**
	 * UI Handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is built with the looper of the thread that constructs the fragment, and
			// every case reads and writes fragment fields directly without locking.
			switch (msg.what) {

			case LOAD_INIT:
				// Zero marks a first load, so the success case builds the adapter through initView
				// instead of only notifying it.
				loadModelType = 0;
				Log.e("url", "url=" + requestUrl + "&pageSize=" + mPageSize
						+ "&page=" + mPageIndex);

				// A collect fragment has an empty requestUrl, so no request is sent and mLists
				// keeps whatever iniList or initcollect put there.
				if (!iscollectfragment)// 如果不为收藏页
					mHttpHandler = mLoaderModel.LoadData(requestUrl
							+ "&pageSize=" + mPageSize + "&page=" + mPageIndex,
							Album.class);
				break;

			case LOAD_MORE:
				// One marks a load-more, so success notifies the adapter and resumes play at
				// mCurrent, and both failure cases also resume play.
				loadModelType = 1;
				// Any earlier request still in flight is cancelled before the next page is asked
				// for.
				if (mHttpHandler != null) {
					mHttpHandler.cancel();
				}
				// An empty URL means collected albums, so mLists is reloaded from the database
				// instead of the network.
				if (requestUrl.length() > 0) {
					mHttpHandler = mLoaderModel.LoadData(
							LOAD_MORE, requestUrl
									+ "&pageSize=" + mPageSize + "&page="
									+ mPageIndex, LoaderModel.LOAD_DATA_NONE,
							Album.class);
				} else {
					iniList();
				}

				break;

			case ON_CURRENT_CHANGE:
				// obj holds the selected position, boxed as an Integer by onPageSelected.
				mCurrent = (Integer) msg.obj;
				mViewModel.iniTitle();
				mViewModel.checkPhotoStatus();
				pageslidecount++;
				// pageslidecount starts at 1 and is raised before this test, so it passes at 4, 7,
				// 10 and so on. That shows both ads on the 3rd, 6th, 9th selection, i.e. every
				// third page change.
				if (pageslidecount == 4 || (pageslidecount - 1) % 3 == 0) {
					if (pageslidecount > 3) {
						((BaseActivity) mContext).showPageAd(R.id.page_ad,
								Constants.AD_BOTTOM_BAR, true);
						((BaseActivity) mContext).showPageAd(
								R.id.interstitial_ad,
								Constants.AD_PAGE);
					}

				}
				break;

			case ON_CREATE_VIEW:
				mViewModel.iniPage();
				break;

			case DownloadReceiver.UPDATE_PROGRESS:
				// Progress can arrive before any album is loaded, and mLists.get(mCurrent) needs a
				// non-empty list.
				if (mLists.size() > 0) {
					Album album = (Album) msg.obj;
					// Every registered instance receives the same broadcast, so the bar is only
					// touched when the album is the one on screen and carries this instance's
					// pageType.
					if (mLists.get(mCurrent).getId() == album.getId()
							&& pageType.equals(album.getPageType())) {
						int progress = msg.arg1;
						IndexActivity mainActivity = (IndexActivity) getActivity();
						CircleProgressBar progressBar = (CircleProgressBar) mainActivity
								.findViewById(R.id.progress);
						// Progress below 1 only takes the (true, true) branch; from 1 up the bar
						// is shown and set, so 45 draws 45.
						if (progress < 1) {
							mainActivity.progressbarcontroll(true, true);
						} else {
							mainActivity.progressbarcontroll(true, false);
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(progress);
						}
					}
				}
				break;

			case DownloadReceiver.DOWNLOAD_FINISH:
				// Buttons are refreshed first so the download icon reflects the newly saved file.
				mViewModel.checkPhotoStatus();
				IndexActivity mainActivity = (IndexActivity) getActivity();
				Album album = (Album) msg.obj;
				// pageType was stamped on the album in onDownLoadClick, which ties the finished
				// file back to this pager.
				if (pageType.equals(album.getPageType())) {
					// 需要匹配是一页的ViewPager
					mainActivity.addDownloadMap(album);
					String path = mainActivity.insertSysAlbum(album
							.getLocalUrl());
					// When insertSysAlbum returns a different path, that path is written to the
					// album row, so checkPhotoStatus later looks for the file where it now lives.
					if (!path.equals(album.getLocalUrl())) {
						album.setLocalUrl(path);
						mLoaderModel.addToDownload(album);
					}

				}
				// The progress control is reset for every finished download, whatever its
				// pageType.
				mainActivity.progressbarcontroll(false, false);

				break;

			case DownloadReceiver.DOWNLOAD_FAIL:
				mViewModel.checkPhotoStatus();
				((IndexActivity) getActivity()).progressbarcontroll(false, false);
				break;

			case LoaderModel.LOAD_DATA_SUCCESS:
				// Counter replies from sendRequest carry ON_LOAD_OTHER and are ignored, so they
				// never advance paging or touch the lists.
				if (msg.arg1 != ON_LOAD_OTHER) {
					// mPageIndex advances only on success, so after a failure the next LOAD_MORE
					// asks for the same page again.
					mPageIndex++;
					// totalCount comes from arg2. onPageSelected uses it to decide whether another
					// page exists, and each new PlayVideoFragment receives it.
					totalCount = msg.arg2;
					if (isAutoPlay) {
						SharedPreferences updatesettings = getContext()
								.getSharedPreferences("setting",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = updatesettings.edit();

						editor.commit();
					}

					mViewModel.showPageContent();
					mViewModel.setHasData(true);
					// addToList drops albums whose id is already listed, so fewer items may be
					// appended than the reply held.
					mLoaderModel.addToList((List<Album>) msg.obj);
					// Pages only for the albums addToList appended, so pages and mLists keep one index.
					mLoaderModel.addFragment(mLists.subList(mFragmentList.size(), mLists.size()));
					if (loadModelType == 0) {
						mViewModel.initView();
					} else {
						mFragmentAdapter.notifyDataSetChanged();
						playVideo(mCurrent);
					}
					// Title and buttons are refreshed after the lists grow, so they match
					// mCurrent.
					mViewModel.iniTitle();
					mViewModel.checkPhotoStatus();
				}

				break;

			case LoaderModel.LOAD_DATA_FAILURE:
				mViewModel.showFailure();
				 // During a load-more, onPageSelected did not start the video on the last page, so
				 // it is started here after the failure.
				 if(loadModelType==1){
					 playVideo(mCurrent);
				 }
				break;

			case LoaderModel.LOAD_DATA_EXCEPTION:
				mViewModel.showFailure();
				 if(loadModelType==1){
					 playVideo(mCurrent);
				 }
				break;

			case LoaderModel.LOAD_Wifi_EXCEPTION:
				mViewModel.showWifi();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * This is the host activity, set in onCreate. It is cast to BaseActivity for ads, and
	 * getActivity() is cast to IndexActivity for download progress.
	 */
	private Activity mContext;
	/**
	 * Albums in pager order; index i here is page i in mFragmentList.
	 */
	private List<Album> mLists = new ArrayList<Album>();
	/**
	 * The FragmentAdapter is given this same list, so additions show after notifyDataSetChanged.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;
	@ViewInject(R.id.txt_title)
	private TextView mBarTitle;
	@ViewInject(R.id.page_btn_warp)
	private LinearLayout mPageBtnWrap;
	@ViewInject(R.id.page_download)
	private ImageView mBtnDownload;
	@ViewInject(R.id.page_collect)
	private ImageView mBtnCollect;
	@ViewInject(R.id.page_viewpager)
	private PhotoViewPager mViewPager;
	@ViewInject(R.id.rl_guide)
	private RelativeLayout guideLayout;
	@ViewInject(R.id.animation_imageview2)
	private ImageView guideimageLayout;

	/**
	 * Index of the selected page in both lists, set by ON_CURRENT_CHANGE and by completion.
	 */
	private int mCurrent = 0;
	private PageViewModel mViewModel;
	private PageLoaderModel mLoaderModel;
	@ViewInject(R.id.tasks_view)
	private CircleProgressBar circleProgressBar;

	private HttpHandler mHttpHandler;
	private DownloadReceiver downloadReceiver = null;
	private int mPageSize = 20;
	/**
	 * Next page number to request; it starts at 1 and rises on each successful list load.
	 */
	private int mPageIndex = 1;
	/**
	 * It starts at 1, so onPageSelected sees no further page until a reply sets the real count.
	 */
	private int totalCount = 1;
	private int loadModelType;
	/**
	 * Set in init from whether requestUrl is empty.
	 */
	private boolean iscollectfragment = false;
	/**
	 * Tags albums sent to the download service so finish and progress broadcasts can be matched;
	 * onCreate switches it to "hot" when autoplay is off.
	 */
	private String pageType = "recommend";
	private boolean isAutoPlay = false;
	private FrameLayout mAd;

	private SharedPreferences mSharedPreferences;

	@ViewInject(R.id.img_ad)
	private ImageView adClickImageView;

	private String requestUrl;

	public boolean isAutoPlay() {
		return this.isAutoPlay;
	}

	public IndexNewFragment(boolean isAutoPlay, String requestUrl) {
		super();
		this.isAutoPlay = isAutoPlay;
		this.requestUrl = requestUrl;
		// requestUrl must not be null, since its length is read here and again in init and
		// LOAD_MORE.
		Log.e("requestUrl", requestUrl.length() + "");

	}

	/**
	 * 每显示三个Fragment显示大屏广告
	 */
	private int pageslidecount = 1;

	/**
	 * UI Widget setup
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getActivity().getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		// The photo bar setting is reset to 0 each time the fragment is created.
		mSharedPreferences.edit().putInt("setting_photoBar", 0)
				.commit();
		// mContext must be set here, before onCreateView runs init, which hands it to both models.
		mContext = getActivity();
		if (!isAutoPlay) {
			pageType = "hot";
		}
		if (isAutoPlay) {
			Log.e("取出", "haha取出mPageIndex=" + mPageIndex);
		}

	}

	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.activity_play_video_page, container,
				false);
		// ViewUtils.inject fills the @ViewInject fields from v and binds the @OnClick methods.
		// init must run after it because firstRun and the ad listener use the injected views.
		ViewUtils.inject(this, v);
		init();

		return v;

	}

	boolean isfullscreen = false;

	@SuppressWarnings("deprecation")
	public void init() {
		// The loader posts its results to mHandler, which is how network replies reach the switch
		// above.
		mLoaderModel = new PageLoaderModel(mContext, http, mHandler);
		mViewModel = new PageViewModel(mContext, v);
		// The message is queued rather than run now, so iscollectfragment is already set below
		// when iniPage queues LOAD_INIT.
		mHandler.sendEmptyMessage(ON_CREATE_VIEW);
		if (requestUrl.length() > 0) {
			iscollectfragment = false;
		} else {
			iscollectfragment = true;

		}
		firstRun();
		adClickImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) mContext).showPageAd(R.id.interstitial_ad,
						Constants.AD_PAGE);
			}
		});
	}

	private void playVideo(int pos) {
		// The cast relies on addFragment being the only source of pages, and each page it adds is
		// a PlayVideoFragment; pos must be below the list size.
		PlayVideoFragment fragment = (PlayVideoFragment) (mFragmentList
				.get(pos));
		if (fragment != null)
			fragment.playvideoaction();
	}

	public void startPlay() {
		// This avoids indexing an empty fragment list before the first load finishes.
		if (mLists.size() > 0)
			playVideo(mCurrent);
	}

	@OnClick(R.id.page_download)
	public void onDownLoadClick(View v) {
		// The tag holds the downloaded flag written by checkPhotoStatus; a missing tag counts as
		// not downloaded.
		if (v.getTag() == null)
			v.setTag(false);
		boolean flag = (Boolean) v.getTag();
		if (flag) {
			mViewModel.showTipDownload();
		} else {
			Album album = mLists.get(mCurrent);
			// Stamping pageType lets DOWNLOAD_FINISH and UPDATE_PROGRESS tell which pager started
			// the download.
			album.setPageType(pageType);
			sendRequest(true, album.getId());
			Intent intent = new Intent();
			intent.setClass(mContext, DownloadFileService.class);
			intent.putExtra("photo", album);
			mContext.startService(intent);
		}
	}

	@OnClick(R.id.page_collect)
	public void onCollectLoadClick(View v) {
		// The tag holds the collected flag from checkPhotoStatus or the last click.
		if (v.getTag() == null)
			v.setTag(false);
		boolean flag = (Boolean) v.getTag();
		if (flag) {
			Album album = mLists.get(mCurrent);
			album.setCollected(false);
			mLoaderModel.addToCollect(album);
			mViewModel.showTipCollectCancel();
			mBtnCollect.setImageResource(R.drawable.icon_unlike);
			mBtnCollect.setTag(false);
		} else {
			Album album = mLists.get(mCurrent);
			album.setCollected(true);
			mLoaderModel.addToCollect(album);
			mViewModel.showTipCollected();
			mBtnCollect.setImageResource(R.drawable.icon_like);
			mBtnCollect.setTag(true);
			// The collect counter is only reported when an album is collected, not when it is
			// removed.
			sendRequest(false, album.getId());
		}

		// 收藏动作

		Intent intent = new Intent("changecollectflag");
		// The broadcast carries the new state, which is the inverse of the flag read before the
		// click.
		intent.putExtra("album", mLists.get(mCurrent));
		intent.putExtra("flag", !flag);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * ON_LOAD_OTHER marks the response so the LOAD_DATA_SUCCESS case skips it.
	 */
	private void sendRequest(boolean isDownload, int albumId) {
		// The album id is appended to the chosen counter URL.
		String url = isDownload ? "https://api.example/api/v1/album/download-counter?album_id="
				: "https://api.example/api/v1/album/collect-counter?album_id=";
		mLoaderModel.LoadData(ON_LOAD_OTHER, url + albumId, true,
				null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 注册监听器
		if (downloadReceiver == null) {
			// The receiver is registered only once per instance, is kept through onPause, and is
			// removed in onDestroy, so download messages still arrive while paused.
			downloadReceiver = new DownloadReceiver(mHandler);
			IntentFilter filter = new IntentFilter();
			filter.addAction("downloadFileAction");
			getActivity().registerReceiver(downloadReceiver, filter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check skips unregistering when onResume never ran.
		if (downloadReceiver != null)
			getActivity().unregisterReceiver(downloadReceiver);
	}

	private void firstRun() {
		SharedPreferences mSharedPreferences = getActivity()
				.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
		Boolean first_run = mSharedPreferences.getBoolean("First", true);
		// The guide shows only on the first run of an autoplay instance, and the flag is cleared
		// at once. A non-autoplay instance leaves the flag untouched.
		if (first_run && isAutoPlay) {
			mSharedPreferences.edit().putBoolean("First", false).commit();
			guideLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slidehand);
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

	/**
	 * An inner class, so it reads and writes the outer fragment's lists, index and injected views.
	 */
	private class PageViewModel extends ViewModel {
		private Context mContext;

		public PageViewModel(Context context, View rootView) {
			super(context, rootView);
			mContext = context;
			// Tapping the failure or no-wifi view reruns iniPage, which queues LOAD_INIT again.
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

		/**
		 * 初始化界面
		 */
		public void iniTitle() {
			// mLists must be non-empty and mCurrent in range.
			mBarTitle.setText(mLists.get(mCurrent).getTitle());
			mBarTitle.setSelected(true);
		}

		/**
		 * 检查图片状态
		 */
		public void checkPhotoStatus() {
			// This bound keeps mFragmentList.get and mLists.get inside the loaded pages.
			if (mFragmentList.size() > 0 && mCurrent < mFragmentList.size()) {
				Fragment fragment = mFragmentList.get(mCurrent);
				if (fragment instanceof PlayVideoFragment) {
					Album album = mLists.get(mCurrent);
					// 检查下载
					try {
						Album model = db
								.findFirst(Selector.from(Album.class).where(
										"id", "=", album.getId()));

						// A row with a non-empty localUrl counts as downloaded only if that file
						// still exists on disk.
						if (model != null && model.getLocalUrl() != null
								&& !model.getLocalUrl().equals("")) {
							File localFile = new File(model.getLocalUrl());
							if (localFile.exists()) {
								mBtnDownload.setTag(true);
								mBtnDownload
										.setImageResource(R.drawable.icon_download);
								circleProgressBar.setProgress(100);
								circleProgressBar.setVisibility(View.INVISIBLE);
							} else {
								mBtnDownload.setTag(false);
								mBtnDownload
										.setImageResource(R.drawable.icon_undownload);
								circleProgressBar.setProgress(0);
								circleProgressBar.setVisibility(View.VISIBLE);
								// The file is gone, so the stored path is cleared, and the row no
								// longer claims a download.
								album.setLocalUrl("");
								mLoaderModel.addToDownload(album);
							}
						} else {
							mBtnDownload.setTag(false);
							mBtnDownload
									.setImageResource(R.drawable.icon_undownload);
							circleProgressBar.setProgress(0);
							circleProgressBar.setVisibility(View.VISIBLE);
						}
					} catch (DbException e) {
						mBtnDownload.setTag(false);
						mBtnDownload
								.setImageResource(R.drawable.icon_undownload);
						circleProgressBar.setProgress(0);
						circleProgressBar.setVisibility(View.VISIBLE);
					}
					try {
						// 检查收藏
						Album model = db
								.findFirst(Selector.from(Album.class).where(
										"id", "=", album.getId()));
						if (model != null && model.isCollected()) {
							mBtnCollect.setTag(true);
							mBtnCollect.setImageResource(R.drawable.icon_like);
						} else {
							mBtnCollect.setTag(false);
							mBtnCollect
									.setImageResource(R.drawable.icon_unlike);
						}
					} catch (DbException e) {
						mBtnCollect.setTag(false);
						mBtnCollect.setImageResource(R.drawable.icon_unlike);
						circleProgressBar.setProgress(0);
					}

				}
			}
		}

		/**
		 * 显示下载提示
		 */
		public void showTipDownload() {
			mTipDialog.setAutoHide(true);
			mTipDialog.setPicURL(R.drawable.ic_tip_download);
			mTipDialog.setTxtSource(R.string.tip_download);
			mTipDialog.show();
		}

		/**
		 * 图片收藏成功
		 */
		public void showTipCollected() {
			mTipDialog.setAutoHide(true);
			mTipDialog.setPicURL(R.drawable.ic_tip_collect);
			mTipDialog.setTxtSource(R.string.tip_collect);
			mTipDialog.show();
		}

		/**
		 * 图片取消收藏
		 */
		public void showTipCollectCancel() {
			mTipDialog.setAutoHide(true);
			mTipDialog.setPicURL(R.drawable.ic_tip_collect_cancel);
			mTipDialog.setTxtSource(R.string.tip_collect_cancel);
			mTipDialog.show();
		}

		/**
		 * 正在下载
		 */
		public void showTipDownloading() {
			mTipDialog.setAutoHide(false);
			mTipDialog.setPicURL(R.drawable.tipdialog_loading);
			mTipDialog.setTxtSource(R.string.tip_downloading);
			mTipDialog.show();
		}

		/**
		 * 图片下载失败
		 */
		public void showTipDownloadError() {
			mTipDialog.setAutoHide(true);
			mTipDialog.setPicURL(R.drawable.tipdialog_alert);
			mTipDialog.setTxtSource(R.string.tip_downloaderror);
			mTipDialog.show();
		}

		/**
		 * 初始化页面
		 */
		@Override
		public void iniPage() {
			// The loading view is shown only when nothing is listed yet; otherwise the current
			// pages stay visible while reloading.
			if (mLists.size() == 0) {
				mViewModel.showViewLoading();
			} else {
				mViewModel.setHasData(true);
			}
			mHandler.sendEmptyMessage(LOAD_INIT);
		}

		/**
		 * 开始适配器
		 */
		public void initView() {
			mViewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int pos) {
							Log.e("fuck", "onPageSelected = " + pos
									+ ",totalCount=" + totalCount
									+ ",mLists.size()=" + mLists.size());
							Message m = new Message();
							m.obj = pos;
							m.what = ON_CURRENT_CHANGE;
							mHandler.sendMessage(m);

							// Example: with 20 albums and totalCount 50, selecting position 19
							// gives min 20 == max 20 and 20 < 50, so LOAD_MORE is sent and
							// playback waits for its result. Position 5 plays at once.
							int min = pos + 1;
							int max = mLists.size();
							if (min < totalCount && min == max) {
								mHandler.sendEmptyMessage(LOAD_MORE);
							} else {
								playVideo(pos);
							}

						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			try
			{
			// The adapter shares mFragmentList, so it must be built only after the first pages
			// were added.
			mFragmentAdapter = new FragmentAdapter(
					getChildFragmentManager(), mFragmentList);
			mViewPager.setAdapter(mFragmentAdapter);

			}
			catch(Exception ex)
			{
				
			}
		}

	}

	/**
	 * 数据读取
	 */
	private class PageLoaderModel extends LoaderModel {
		public PageLoaderModel(Context context, HttpUtils http, Handler handler) {
			super(context, http, handler);
		}

		public void addToList(List<Album> list) {
			// An album with id 0 is never checked for duplicates, so every such album is appended.
			for (Album oItem : list) {
				boolean exist = false;
				if (oItem.getId() != 0) {
					for (Album iItem : mLists) {
						if (iItem.getId() == oItem.getId()) {
							exist = true;
							break;
						}
					}
				}
				if (!exist) {
					mLists.add(oItem);
				}
			}
		}

		public void addToDownload(Album album) {
			try {
				db.createTableIfNotExist(Album.class);
				Album model = db.findFirst(Selector.from(Album.class).where(
						"id", "=", album.getId()));
				// An existing row only gets its localUrl changed; an unknown album is saved whole.
				if (model != null) {
					model.setLocalUrl(album.getLocalUrl());
					db.saveOrUpdate(model);
				} else {
					db.save(album);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		public void addToCollect(Album album) {
			try {
				db.createTableIfNotExist(Album.class);
				Album model = db.findFirst(Selector.from(Album.class).where(
						"id", "=", album.getId()));
				// An existing row only gets its collected flag changed, so its download path is
				// kept.
				if (model != null) {
					model.setCollected(album.isCollected());
					db.saveOrUpdate(model);
				} else {
					db.save(album);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		public void addToHistory(Album album) {
			try {
				db.createTableIfNotExist(Album.class);
				Album model = db.findFirst(Selector.from(Album.class).where(
						"id", "=", album.getId()));
				if (model != null) {
					// The date written here is the column iniList sorts collected albums by.
					model.setDate(System.currentTimeMillis());
					db.saveOrUpdate(model);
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

		public void addFragment(List<Album> list) {
			int size = mFragmentList.size();
			for (int i = 0; i < list.size(); i++) {
				Album album = list.get(i);
				PlayVideoFragment videoFragment = PlayVideoFragment.newInstance(
						album, size + i, totalCount, false);
				// These callbacks route the finished-video and center-ad events back into this
				// fragment.
				videoFragment.setCompletionCallbacks(IndexNewFragment.this);
				videoFragment.setShowCenteradCallbacks(IndexNewFragment.this);
				mFragmentList.add(videoFragment);
			}
		}
	}

	public int getCurrentPosition() {
		return this.mCurrent;
	}

	@Override
	public void completion(int pos) {

		// pos comes from the fragment whose video finished. mCurrent is set before the pager
		// moves, so checkPhotoStatus below reads the new page.
		mCurrent=pos;
		// The pager's onPageSelected starts the video, or the load of the next page that starts it.
		mViewPager.setCurrentItem(mCurrent);
		mViewModel.checkPhotoStatus();
		mFragmentAdapter.notifyDataSetChanged();
	}

	public void refreshUI() {
		if (mViewModel != null)
			mViewModel.checkPhotoStatus();
	}

	public void initPage() {
		if (mFragmentList.size() > 0) {
			mViewModel.checkPhotoStatus();
		}
	}

	
	@Override
	public void showCenterAd() {
	}
	
	public void initcollect()
	{
		// Collected albums are reloaded and every page is rebuilt from scratch; the adapter is not
		// notified here.
		iniList();
				mFragmentList.clear();
				if(mLists.size()>0)
					{
						
						mLoaderModel.addFragment(mLists);
					
					}
	}

	public void iniList()
	{
		// If the query fails, this empty list is what replaces mLists.
		List<Album> aList = new ArrayList<Album>();
		try {
			db.createTableIfNotExist(Album.class);
			// Only rows flagged collected are read, ordered by their date column.
			aList = db.findAll(Selector.from(Album.class)
					.where("isCollected", "=", true).orderBy("date"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		mLists.clear();
		mLists.addAll(aList);

		
	}
}
