package com.quasarix.ms.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.adapter.IndexNavAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Cate;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.widget.CircleProgressBar;
import com.tellalia.jinqu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: a tab row (recommend, hot, collected) over one container that shows one index
 * fragment at a time. A fragment is added the first time its tab is chosen, later only shown or
 * hidden. Also holds the download ring the index fragments drive.
 */
public class IndexActivity extends BaseActivity {

	@ViewInject(R.id.index_nav)
	private RecyclerView mNav;
	@ViewInject(R.id.progress)
	private CircleProgressBar mProgress;

	private List<Cate> mCates = new ArrayList<Cate>();
	private IndexNavAdapter mNavAdapter;
	/** Tab order: recommend, hot, collected. */
	private Fragment[] mFragments;
	private int mShown = -1;
	/** Finished downloads by album id. */
	private Map<Integer, Album> mDownloadMap = new HashMap<Integer, Album>();

	@OnClick(R.id.index_download)
	public void onDownloadClick(View v) {
		startActivity(new Intent(this, DownloadActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tab fragments are built below with their arguments each time, so the saved ones,
		// which the system could only build without arguments, are not restored.
		super.onCreate(null);
		setContentView(R.layout.activity_index);
		ViewUtils.inject(this);

		mFragments = new Fragment[] {
				new IndexNewFragment(true, Constants.URL_RECOMMEND),
				new IndexNewFragment(false, Constants.URL_LIST),
				new IndexCollectListFragment(false, "") };
		int[] names = { R.string.tab_recommend, R.string.tab_hot, R.string.tab_collect };
		for (int name : names) {
			Cate cate = new Cate();
			cate.setName(getString(name));
			mCates.add(cate);
		}
		mNavAdapter = new IndexNavAdapter(this, mCates);
		// Set before the rows are bound: the adapter gives a row a click handler only if a
		// listener is already there.
		mNavAdapter.setOnItemClickLitener(new IndexNavAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				selectTab(position);
			}
		});
		mNav.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mNav.setAdapter(mNavAdapter);
		selectTab(0);
	}

	/**
	 * Stops the playing video, marks the tab, hides the shown fragment and shows (adding it the
	 * first time) the chosen one, then lets it refresh its buttons and play.
	 */
	private void selectTab(int position) {
		JZVideoPlayer.releaseAllVideos();
		for (int i = 0; i < mCates.size(); i++) {
			mCates.get(i).setCurrent(i == position);
		}
		mNavAdapter.notifyDataSetChanged();

		Fragment fragment = mFragments[position];
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mShown >= 0) {
			ft.hide(mFragments[mShown]);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.index_content, fragment);
		}
		ft.commitNow();
		mShown = position;

		if (fragment instanceof IndexNewFragment) {
			((IndexNewFragment) fragment).initPage();
			((IndexNewFragment) fragment).startPlay();
		} else {
			((IndexCollectListFragment) fragment).initPage();
			((IndexCollectListFragment) fragment).startPlay();
		}
	}

	/**
	 * Shows or hides the download ring. waiting means no percentage has arrived yet, so the ring
	 * starts from 0.
	 */
	public void progressbarcontroll(boolean show, boolean waiting) {
		if (show) {
			if (waiting) {
				mProgress.setProgress(0);
			}
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mProgress.setVisibility(View.GONE);
		}
	}

	public void addDownloadMap(Album album) {
		mDownloadMap.put(album.getId(), album);
	}

	/**
	 * Moves a downloaded file into the shared DCIM folder and tells the media scanner. Answers the
	 * new path, or the given one when the move fails.
	 */
	public String insertSysAlbum(String path) {
		File file = new File(path);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File target = new File(dir, file.getName());
		if (!file.renameTo(target)) {
			return path;
		}
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
		return target.getPath();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Fragment fragment = mFragments[mShown];
		if (fragment instanceof IndexNewFragment) {
			((IndexNewFragment) fragment).refreshUI();
		} else {
			((IndexCollectListFragment) fragment).refreshUI();
		}
		JZVideoPlayer.goOnPlayOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JZVideoPlayer.goOnPlayOnPause();
	}
}
