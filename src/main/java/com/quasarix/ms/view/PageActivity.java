/*
 * Shows one album as a full-screen pager with one page per photo and a final recommendation page,
 * plus a top bar, a page-progress strip and collect, download and share buttons. onCreate reads
 * display settings, may first ask before loading on mobile data, and posts messages to mHandler.
 * Most later UI work runs through that handler: loading the album's photos, building pages,
 * refreshing nav, title and buttons on each page change, download progress and saving the album to
 * history. PageViewModel updates views and PageLoaderModel does network and database work. Both
 * read and write the activity's shared mLists, mFragmentList and mCurrent. Collect and download
 * state of each photo is kept in a local Photo table looked up by url.
 */
package com.quasarix.ms.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.BaseAdFragment;
import com.quasarix.ms.adapter.FragmentAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.LoaderModel;
import com.quasarix.ms.model.Photo;
import com.quasarix.ms.model.PhotoBean;
import com.quasarix.ms.model.ViewModel;
import com.quasarix.ms.service.DownloadFileService;
import com.quasarix.ms.service.DownloadReceiver;
import com.quasarix.ms.utils.Helper;
import com.quasarix.ms.utils.PhotoViewPager;
import com.quasarix.ms.utils.ViewUtil;
import com.quasarix.ms.widget.CircleProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tellalia.jinqu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Both fragment callback interfaces are implemented so that a tap on a photo or on the
 * recommendation page toggles the bars.
 */
public class PageActivity extends BaseActivity implements
		PhotoFragment.Callbacks, RecommendFragmentNew.Callbacks {

	/**
	 * Message codes for mHandler; they share its switch with the LoaderModel and DownloadReceiver
	 * codes.
	 */
	public static final int ON_CURRENT_CHANGE = 11;
	public static final int ON_CREATE_VIEW = 12;
	public static final int ON_SAVE_ALBUM = 13;
	public static final int ON_INIT_TWOWAYVIEW = 14;

	private Activity mContext;
	private Album mAlbum;

	@ViewInject(R.id.page_btn_warp)
	private LinearLayout mPageBtnWrap;

	@ViewInject(R.id.title_right)
	private LinearLayout mBarShare;

	@ViewInject(R.id.page_collect)
	private ImageView mBtnCollect;

	@ViewInject(R.id.page_download)
	private ImageView mBtnDownload;

	@ViewInject(R.id.page_viewpager)
	private PhotoViewPager mViewPager;

	@ViewInject(R.id.page_nav)
	private LinearLayout mNav;

	@ViewInject(R.id.tasks_view)
	private CircleProgressBar circleProgressBar;

	@ViewInject(R.id.page_ad)
	private FrameLayout mAd;

	private View mView;
	private SharedPreferences mSharedPreferences;

	private List<Integer> imageResourcesId;
	/**
	 * Index of the selected pager page, changed only by ON_CURRENT_CHANGE. Because photo pages
	 * come first and in mLists order, it is also the photo's index in mLists while a photo page is
	 * shown.
	 */
	private int mCurrent = 0;

	/**
	 * The album's photos in page order, filled by addToList, which skips repeated non-zero ids.
	 */
	private List<Photo> mLists = new ArrayList<Photo>();
	/**
	 * The pager's pages: one PhotoFragment per photo, then one RecommendFragmentNew, rebuilt whole
	 * by addFragment.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;
	private PageLoaderModel mLoaderModel;
	private PageViewModel mViewModel;

	private PhotoBean photoBean;

	@ViewInject(R.id.title_title)
	private TextView mBarTitle;

	@ViewInject(R.id.title_wrap)
	private View mBarWrap;

	private int adFlag;
	/**
	 * barAd of 1 shows the bottom ad. barRefresh is used as a modulus for refreshing it and so
	 * must be positive; with the default 3 the ad refreshes on pages 0, 3, 6 and so on.
	 */
	private int barAd;
	private int barRefresh;

	@OnClick(R.id.title_back)
	public void onFinish(View v) {
		finish();
	}

	@OnClick(R.id.title_right)
	public void onShareClick(View v) {
		mViewModel.showShare(mContext);
	}

	@OnClick(R.id.page_collect)
	public void onCollectLoadClick(View v) {

		// The tag holds the collected state, which checkPhotoStatus sets on each page change; an
		// untagged button counts as not collected.
		if (v.getTag() == null) {
			v.setTag(false);
		}
		boolean flag = (Boolean) v.getTag();

		// Uncollecting stores false through the same addToCollect. Only collecting reports to the
		// server counter.
		if (flag) {
			Photo photo = mLists.get(mLoaderModel.getRealPosition());
			photo.setCollected(false);
			mLoaderModel.addToCollect(photo);
			mViewModel.showTipCollectCancel();
			mBtnCollect.setImageResource(R.drawable.icon_unlike);
			mBtnCollect.setTag(false);
		} else {
			Photo photo = mLists.get(mLoaderModel.getRealPosition());
			photo.setCollected(true);
			mLoaderModel.addToCollect(photo);
			mViewModel.showTipCollected();
			mBtnCollect.setImageResource(R.drawable.icon_like);
			mBtnCollect.setTag(true);
			sendRequest(false, photo.getAlbumId());
		}

	}

	@OnClick(R.id.page_download)
	public void onDownLoadClick(View v) {
		if (v.getTag() == null) {
			v.setTag(false);
		}
		boolean flag = (Boolean) v.getTag();
		// A true tag means a local copy is already recorded, so only the tip is shown.
		if (flag) {
			// 已经标记为下载 表示已经下载
			mViewModel.showTipDownload();
		} else {
			// Downloads start only from a photo page; on the recommendation page the click does
			// nothing.
			Fragment fragment = mFragmentList.get(mCurrent);
			if (fragment instanceof PhotoFragment) {
				final Photo photo = mLists.get(mLoaderModel.getRealPosition());
				final String url = photo.getUrl();

				ImageLoader.getInstance().loadImage(url,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								mViewModel.showTipDownloading();
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// The load may finish after the user has swiped, so the error tip
								// shows only if the current page is still the photo whose url
								// failed.
								if (mFragmentList.get(mCurrent) instanceof PhotoFragment
										&& imageUri
												.equals(mLists
														.get(mLoaderModel
																.getRealPosition())
														.getUrl())) {
									mViewModel.showTipDownloadError();
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								// File name is the album id, an underscore and the url's last path
								// segment. For example, album 42 with url .../img/abc.jpg gives
								// 42_abc.jpg in the download folder.
								String[] array = photo.getUrl().split("/");

								String fileName = mAlbum.getId() + "_"
										+ array[array.length - 1];
								File file = Helper.getDownloadPath(mContext);

								String mPath = file.getPath() + "/" + fileName;
								// The file is written and recorded even if the user has since
								// paged away. Only the tip and the button state below depend on
								// the current page. A file that could not be written is not
								// recorded.
								if (!mLoaderModel.saveBitmap(loadedImage, mPath)) {
									return;
								}
								photo.setLocalUrl(mPath);
								mLoaderModel.addToDownload(photo);

								// 刷新相册媒体库数据
								mContext.sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://" + mPath)));

								if (mFragmentList.get(mCurrent) instanceof PhotoFragment
										&& imageUri
												.equals(mLists
														.get(mLoaderModel
																.getRealPosition())
														.getUrl())) {

									mViewModel.showTipDownload();
									mBtnDownload
											.setImageResource(R.drawable.icon_download);
									mBtnDownload.setTag(true);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
				// 服务器下载计数器
				sendRequest(true, photo.getAlbumId());
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_page);

		// Fills the @ViewInject fields and binds the @OnClick methods. It needs the layout set
		// just above and must run before any of those fields are used.
		ViewUtils.inject(this);

		mSharedPreferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		adFlag = mSharedPreferences.getInt("setting_adFlag", 5);
		barAd = mSharedPreferences.getInt("setting_barAd", 1);
		barRefresh = mSharedPreferences.getInt("setting_barRefresh", 3);
		// setting_photoBar 0 means bars hidden and 1 means shown. Resetting it here makes each
		// album open with the bars hidden on its first photo page.
		mSharedPreferences.edit().putInt("setting_photoBar", 0).commit();

		// iniPage needs this album's id to load. The history step skips a null album.
		mAlbum = (Album) getIntent().getSerializableExtra("albumObject");

		mContext = this;
		mLoaderModel = new PageLoaderModel(mContext, http, mHandler);
		// The content root lets the view model find its shared loading, failure and wifi views.
		mView = getWindow().getDecorView().findViewById(android.R.id.content);
		mViewModel = new PageViewModel(mContext, mView);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		// On mobile data, with setting_wifi_down off, the confirm dialog is shown at most once per
		// app run through the mApp flag. Loading then waits for its confirm; otherwise loading
		// starts at once.
		if (Helper.is3G(mContext)
				&& !getSharedPreferences(
						"setting", Activity.MODE_PRIVATE)
						.getBoolean("setting_wifi_down", false)
				&& !mApp.isShow3GDialog) {
			mViewModel.showWifiDialog();
			mApp.isShow3GDialog = true;
		} else {
			mHandler.sendEmptyMessage(ON_CREATE_VIEW);
		}
		// The album goes to history whatever the dialog outcome. It is posted, so it runs after
		// onCreate returns.
		mHandler.sendEmptyMessage(ON_SAVE_ALBUM);
	}

	@Override
	public void onPhotoClick(Photo mPhoto) {
		mViewModel.toggleBar();
	}

	@Override
	public void onRecommendClick(View v) {
		mViewModel.toggleBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on the first resume only and kept until onDestroy. It is
		// given mHandler, which takes its UPDATE_PROGRESS messages.
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver(mHandler);
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("downloadFileAction");
			registerReceiver(downloadReceiver, mIntentFilter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}

	private void sendRequest(boolean isDownload, int albumId) {
		mLoaderModel.LoadData(
				0,
				isDownload ? "https://api.example/api/v1/album/download-counter?album_id=" + albumId
						: "https://api.example/api/v1/album/collect-counter?album_id="
						+ albumId, true, null);
	}

	private DownloadReceiver downloadReceiver = null;
	/**
	 * Created on the main thread, so every case below runs there and may touch views.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The photo list and pages must be built before nav, title and status, which index
			// mFragmentList by mCurrent. checkPhotoStatus runs after showBar so it can hide the
			// bars again by the stored setting.
			case LoaderModel.LOAD_DATA_SUCCESS:
				photoBean = (PhotoBean) msg.obj;
				Log.e("fuck", "photoBean.getImages() size="
						+ photoBean.getImages().size());

				mLoaderModel.addToList(photoBean.getImages());
				mLoaderModel.addFragment();
				mViewModel.showPageContent();
				mViewModel.setHasData(true);
				mViewModel.showBar();
				mViewModel.iniNav();
				mViewModel.iniTitle();
				mViewModel.iniBarAd();
				mFragmentAdapter.notifyDataSetChanged();
				mViewModel.checkPhotoStatus();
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
				// arg1 carries the percent passed straight to the circular bar.
				int progress = msg.arg1;
				circleProgressBar.setProgress(progress);
				break;
			case ON_SAVE_ALBUM:
				if (mAlbum != null) {
					mLoaderModel.addToHistory(mAlbum);
				}
				break;
			case ON_CURRENT_CHANGE:
				// mCurrent is updated first because every refresh that follows reads it.
				mCurrent = (Integer) msg.obj;
				mViewModel.iniNav();
				mViewModel.iniTitle();
				mViewModel.checkPhotoStatus();
				showPageAd(mSharedPreferences, mCurrent);
				break;
			case ON_CREATE_VIEW:
				mViewModel.iniPage();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Applies page state to the activity's views. The failure and wifi views both retry by running
	 * iniPage again.
	 */
	private class PageViewModel extends ViewModel {

		private Context mContext;

		public PageViewModel(Context context, View rootView) {
			super(context, rootView);

			mContext = context;

			mViewFailure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					iniPage();
				}
			});

			mViewWifi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					iniPage();
				}
			});

		}

		public void showBar() {
			mNav.setVisibility(View.VISIBLE);
			mPageBtnWrap.setVisibility(View.VISIBLE);
		}

		/**
		 * Draws one equal segment per page and colours every segment up to and including the
		 * current one. For example, 5 pages with mCurrent 2 colours the first three.
		 */
		public void iniNav() {

			mNav.removeAllViews();

			for (int i = 0; i < mFragmentList.size(); i++) {
				View v = new View(mContext);
				// Width 0 with weight 1 gives every segment an equal share.
				v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				if (i <= mCurrent) {
					v.setBackgroundColor(getResources().getColor(
							R.color.page_nav_cur));
				} else {
					v.setBackgroundColor(getResources().getColor(
							R.color.page_nav_background));
				}
				mNav.addView(v);
			}
		}

		// 切换title菜单栏显示
		public void toggleBar() {
			// Passing the current visibility flips it: a visible button row hides both bars, a
			// hidden one shows them.
			toggleBar(mPageBtnWrap.getVisibility() == View.VISIBLE);
		}

		// 强制全屏或者退出全屏
		public void toggleBar(boolean isVisible) {
			// Stores 0 when hiding and 1 when showing, so checkPhotoStatus can restore the same
			// state on the next photo page.
			mSharedPreferences.edit()
					.putInt("setting_photoBar", isVisible ? 0 : 1).commit();
			mBarWrap.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
			mPageBtnWrap.setVisibility(isVisible ? View.INVISIBLE
					: View.VISIBLE);
		}

		/**
		 * Photo pages show a 1-based count of photos only. For example, mCurrent 0 with 12 photos
		 * gives "1/12".
		 */
		public void iniTitle() {
			final Fragment fragment = mFragmentList.get(mCurrent);
			if (fragment instanceof RecommendFragmentNew) {
				mBarTitle.setText("精彩推荐");
			} else if (fragment instanceof BaseAdFragment) {
				mBarTitle.setText("");
			} else {
				mBarTitle.setText((mLoaderModel.getRealPosition() + 1) + "/"
						+ mLists.size());
			}
		}

		/**
		 * Without the ad, the button row gets a bottom margin that ViewUtil derives from 20, in
		 * place of the ad's space.
		 */
		public void iniBarAd() {
			if (barAd == 1) {
				mAd.setVisibility(View.VISIBLE);
				showBarAd();
			} else {
				mAd.setVisibility(View.GONE);
				ViewGroup.LayoutParams layoutParams = mPageBtnWrap
						.getLayoutParams();
				//获取在布局中的LayoutParam 之后setMargins
				((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0,
						0, ViewUtil.getRealLength((Activity) mContext, 20));
				mPageBtnWrap.setLayoutParams(layoutParams);
			}
		}

		private void showBarAd() {
			if (barAd == 1) {
				showPageAd(R.id.page_ad, Constants.AD_BOTTOM_BAR);
			}
		}

		public void showShare(Context context) {
			// The dialog is shown before its window content is replaced, since AlertDialog builds
			// its own content when shown. Only the cancel button is wired here.
			final AlertDialog quitDialog = new AlertDialog.Builder(context)
					.create();
			quitDialog.show();
			quitDialog.getWindow().setContentView(R.layout.view_share);
			Button cancel = (Button) quitDialog.getWindow().findViewById(
					R.id.share_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					quitDialog.cancel();
				}
			});
		}

		/**
		 * 检查照片状态 是否是否下载过 是否收藏过
		 * 
		 * **/
		public void checkPhotoStatus() {

			// The recommendation page forces both bars visible without changing the stored
			// setting; photo pages reapply the stored setting.
			Fragment fragment = mFragmentList.get(mCurrent);
			if (fragment instanceof RecommendFragmentNew) {
				mBarWrap.setVisibility(View.VISIBLE);
				mPageBtnWrap.setVisibility(View.VISIBLE);
			} else {
				toggleBar(mSharedPreferences.getInt("setting_photoBar", 1) == 0);
			}

			if (mCurrent % barRefresh == 0) {
				showBarAd();
			}

			if (fragment instanceof PhotoFragment) {

				// Restores the buttons hidden while the recommendation page was shown.
				if (mBtnDownload.getVisibility() == View.INVISIBLE) {
					mBtnDownload.setVisibility(View.VISIBLE);
				}
				if (mBtnCollect.getVisibility() == View.INVISIBLE) {
					mBtnCollect.setVisibility(View.VISIBLE);
				}

				Photo photo = mLists.get(mLoaderModel.getRealPosition());

				// Each state is read by its own url lookup, and a database error falls back to not
				// downloaded or not collected.
				try {
					Photo p = db.findFirst(Selector.from(Photo.class)
							.where("url", "=", photo.getUrl()));
					// A photo counts as downloaded only when its stored row has a non-empty local
					// path.
					if (p != null && p.getLocalUrl() != null
							&& !p.getLocalUrl().equals("")) {
						mBtnDownload.setTag(true);
						mBtnDownload.setImageResource(R.drawable.icon_download);
					} else {
						mBtnDownload.setTag(false);
						mBtnDownload
								.setImageResource(R.drawable.icon_undownload);
					}

				} catch (DbException e) {
					mBtnDownload.setTag(false);
					mBtnDownload.setImageResource(R.drawable.icon_undownload);
				}

				try {
					Photo p = db.findFirst(Selector.from(Photo.class)
							.where("url", "=", photo.getUrl()));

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
				}

			} else {
				mBtnDownload.setVisibility(View.INVISIBLE);
				mBtnCollect.setVisibility(View.INVISIBLE);
			}

		}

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
			// Back and outside touches cannot close it, so it closes only through its two buttons.
			// Cancel fires the listener below and ends the activity.
			quitDialog.setCancelable(false);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					quitDialog.cancel();
				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {
				// dismiss() is used instead of cancel() so that the cancel listener below, which
				// finishes the activity, does not run on confirm.
				public void onClick(View v) {
					mHandler.sendEmptyMessage(ON_CREATE_VIEW);
					quitDialog.dismiss();
				}
			});
			quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}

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
			// Unlike the other tips, this one is not set to hide itself.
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

			// Results of this request arrive at mHandler as the LOAD_DATA codes.
			mViewModel.showLoading();

			mLoaderModel.LoadData("https://api.example/api/v1/album/view?" + "&album_id="
					+ mAlbum.getId(), LoaderModel.LOAD_DATA_NONE,
					PhotoBean.class);

			try {
				// Any exception from setting the adapter, for example on a retry, is ignored.
				mViewPager.setAdapter(mFragmentAdapter);
			} catch (Exception e) {

			}

			// A retry runs this again, so the listener of the previous run goes first.
			mViewPager.clearOnPageChangeListeners();
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// The new index goes through mHandler so that mCurrent and the bars update in the
				// same place as other page state.
				public void onPageSelected(int pos) {
					Message message = new Message();
					message.obj = pos;
					message.what = ON_CURRENT_CHANGE;
					mHandler.sendMessage(message);
				}

				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				public void onPageScrollStateChanged(int state) {

				}
			});

		}

	}

	/**
	 * Holds the network and database steps, writing into the activity's lists.
	 */
	private class PageLoaderModel extends LoaderModel {

		public PageLoaderModel(Context context, HttpUtils http, Handler handler) {
			super(context, http, handler);
		}

		/**
		 * 填充图片集合
		 * 
		 * @param list
		 */
		public void addToList(List<Photo> list) {

			// Repeats are found only by non-zero id against everything added so far; zero ids are
			// always added. For example, ids 3, 0, 3 give 3, 0, and 0, 0 gives both.
			for (Photo oItem : list) {

				boolean isExist = false;

				if (oItem.getId() != 0) {
					for (Photo iItem : mLists) {
						if (iItem.getId() == oItem.getId()) {
							isExist = true;
							break;
						}
					}
				}

				if (!isExist) {
					mLists.add(oItem);
				}

			}
		}

		/**
		 * 保存到下载数据库
		 * 
		 * @param photo
		 */
		public void addToDownload(Photo photo) {

			try {

				// Creating the table first lets the lookup work on first use.
				db.createTableIfNotExist(Photo.class);

				Photo p = db.findFirst(Selector.from(Photo.class)
						.where("url", "=", photo.getUrl()));

				// For an existing row only the local path changes, so its collected flag is kept.
				// A new photo is saved with all of its fields.
				if (p != null) {
					p.setLocalUrl(photo.getLocalUrl());
					db.saveOrUpdate(p);
				} else {
					db.save(photo);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		}

		/**
		 * 保存到收藏数据库
		 * 
		 * @param photo
		 */
		public void addToCollect(Photo photo) {

			try {

				db.createTableIfNotExist(Photo.class);

				Photo p = db.findFirst(Selector.from(Photo.class)
						.where("url", "=", photo.getUrl()));
				// Mirrors addToDownload: an existing row keeps its local path and only the
				// collected flag changes.
				if (p != null) {
					p.setCollected(photo.isCollected());
					db.saveOrUpdate(p);
				} else {
					db.save(photo);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		}

		/**
		 * 保存到浏览记录数据库
		 * 
		 * @param album
		 */
		public void addToHistory(Album album) {

			try {
				db.createTableIfNotExist(Album.class);
				Album a = db.findFirst(Selector.from(Album.class)
						.where("url", "=", album.getUrl()));
				// Albums are matched by url. An existing row only gets a fresh timestamp, so
				// reopening moves it to the newest time without rewriting its other fields.
				if (a != null) {
					a.setDate(System.currentTimeMillis());
					db.saveOrUpdate(a);
				} else {
					album.setDate(System.currentTimeMillis());
					db.save(album);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		public int getRealPosition() {
			// Equals mCurrent because photo pages are at indices 0 to size-1. On the
			// recommendation page it equals mLists.size(), so callers check the page type before
			// indexing mLists.
			return mCurrent;

		}

		public void addFragment() {

			// Rebuilt from the whole list each time, with the recommendation page last. For
			// example, 4 photos give 5 pages, with the recommendation page at index 4.
			mFragmentList.clear();

			for (int i = 0; i < mLists.size(); i++) {

				final Photo photo = mLists.get(i);

				PhotoFragment photoFragment = PhotoFragment.newInstance(photo);

				mFragmentList.add(photoFragment);
			}

			RecommendFragmentNew recommendFragment = RecommendFragmentNew
					.newInstance(mAlbum);
			mFragmentList.add(recommendFragment);
		}

		public boolean saveBitmap(Bitmap bitmap, String path) {
			File f = new File(path);
			// An existing file at the path is replaced. The bitmap is written as JPEG at quality
			// 90, and a failure shows the download error tip and answers false.
			if (f.exists()) {
				f.delete();
			}
			try (FileOutputStream out = new FileOutputStream(f)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} catch (Exception e) {
				mViewModel.showTipDownloadError();
				return false;
			}
			return true;

		}

	}

}
