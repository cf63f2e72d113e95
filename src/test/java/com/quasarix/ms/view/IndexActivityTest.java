/*
 * Robolectric tests that drive IndexActivity against the local test server, with Wi-Fi simulated,
 * checking the shown tab's pager, titles, collect and download buttons, the current video player
 * and the rows stored in the xUtils database. Helpers locate the visible fragment inside
 * R.id.index_content and read views from it. Clicks and tab switches idle the main looper
 * afterwards, so queued UI work has run before any assertion. Rows seeded with save go in before
 * start, so the activity reads them on launch. tearDown releases every video player so a current
 * player from one test cannot carry into the next.
 */
package com.quasarix.ms.view;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.quasarix.ms.adapter.FragmentAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.LoaderModel;
import com.quasarix.ms.service.DownloadFileService;
import com.quasarix.ms.widget.CircleProgressBar;
import com.tellalia.jinqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import static com.quasarix.ms.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * Base URL returned by startServer, used to build media and API addresses.
	 */
	private String server;
	private Application app;
	private DbUtils db;
	private IndexActivity activity;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		network(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
		// Rows written here before start are the ones the activity later reads, as the stored-path
		// test shows.
		db = DbUtils.create(app);
	}

	@After
	public void tearDown() {
		JZVideoPlayer.releaseAllVideos();
	}

	@Test
	public void startShowsRecommendFirstAlbumAndPlaysIt() throws Exception {
		start();
		assertEquals("海边日落", title());
		JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
		assertNotNull(player);
		assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
	}

	@Test
	public void swipingToLastLoadedAlbumLoadsNextPageAndTitlesFollow() throws Exception {
		start();
		ViewPager pager = view(R.id.page_viewpager);
		// The first page holds 20 albums, and moving to index 19 (the last one loaded) is what
		// requests the next page, bringing the count to 24.
		assertEquals(20, pager.getAdapter().getCount());
		pager.setCurrentItem(19);
		waitFor(() -> pager.getAdapter().getCount() == 24);
		assertEquals("面馆一角", title());
		// Same instance, not just equal: playback moved to the player inside page 19's fragment.
		assertSame(player(pager, 19), JZVideoPlayerManager.getCurrentJzvd());
		pager.setCurrentItem(20);
		idle();
		assertEquals("星空延时", title());
		pager.setCurrentItem(23);
		idle();
		assertEquals("落叶小径", title());
		assertEquals(24, pager.getAdapter().getCount());
		assertSame(player(pager, 23), JZVideoPlayerManager.getCurrentJzvd());
	}

	@Test
	public void hotTabLoadsWithoutPlayingAndCollectedTabShowsCollectedAlbums() throws Exception {
		// One collected row and one not, so the collected tab must list exactly one album.
		save(3, "山间小路", true, null);
		save(4, "街头美食", false, null);
		start();
		tab(1);
		// The hot tab loads asynchronously, so the test waits for a title before asserting.
		waitFor(() -> title().length() > 0);
		assertEquals("海边日落", title());
		// No current player means opening the hot tab did not start playback.
		assertNull(JZVideoPlayerManager.getCurrentJzvd());
		tab(2);
		assertEquals("山间小路", title());
		assertEquals(1, ((ViewPager) view(R.id.page_viewpager)).getAdapter().getCount());
	}

	@Test
	public void collectAndUncollectInIndexPager() throws Exception {
		start();
		tab(2);
		// Nothing is collected yet, so the collected tab shows its empty view.
		assertEquals(View.VISIBLE, view(R.id.view_empty).getVisibility());
		tab(0);
		// This read itself raises the server counter by one, so before already includes the test's
		// own hit.
		int before = counter("collect", 1);
		click(R.id.page_collect);
		assertTrue(row(1).isCollected());
		assertEquals(R.drawable.icon_like, icon(R.id.page_collect));
		assertEquals("收藏成功", tip());
		// Every poll reads the counter and so adds one, and polls is raised in step. The condition
		// only turns true once the app's own collect request has added an extra one. Example:
		// before 7, the next poll returns 8 with polls 8 and keeps waiting; after the app's
		// request, a poll returns 10 with polls 9 and ends.
		waitFor(new Callable<Boolean>() {
			int polls = before;

			public Boolean call() throws Exception {
				return counter("collect", 1) > ++polls;
			}
		});
		tab(2);
		// The collected tab now lists the album just collected on the first tab.
		assertEquals("海边日落", title());
		tab(0);
		click(R.id.page_collect);
		assertFalse(row(1).isCollected());
		assertEquals(R.drawable.icon_unlike, icon(R.id.page_collect));
		assertEquals("已取消收藏", tip());
	}

	@Test
	public void uncollectInCollectedTabDropsAlbumThenShowsEmpty() throws Exception {
		save(3, "山间小路", true, null);
		save(4, "街头美食", true, null);
		start();
		tab(2);
		((ViewPager) view(R.id.page_viewpager)).setCurrentItem(1);
		// Idle so the page change lands before the title is read.
		idle();
		assertEquals("街头美食", title());
		click(R.id.page_collect);
		// Uncollecting in the collected tab removes the album from the pager, leaving one page
		// that shows the remaining album.
		assertFalse(row(4).isCollected());
		assertEquals("山间小路", title());
		assertEquals(1, ((ViewPager) view(R.id.page_viewpager)).getAdapter().getCount());
		click(R.id.page_collect);
		// Dropping the last collected album shows the empty view and leaves no current player.
		assertEquals(View.VISIBLE, view(R.id.view_empty).getVisibility());
		assertNull(JZVideoPlayerManager.getCurrentJzvd());
	}

	@Test
	public void collectedPagerCountsOneChangePerEndedVideoOrSwipeAfterRebuild() throws Exception {
		save(3, "山间小路", true, null);
		save(4, "街头美食", true, null);
		save(5, "星空延时", true, null);
		start();
		tab(2);
		ViewPager pager = view(R.id.page_viewpager);
		((PlayVideoFragment) ((FragmentAdapter) pager.getAdapter()).getItem(0)).onAutoCompletion();
		// Ending the first video advances to the next page, which counts as one handled page
		// change.
		idle();
		assertEquals("街头美食", title());
		assertEquals(1, slides());
		// Uncollecting rebuilds the pager. Across this and the swipe back to 0 the count goes from
		// 1 to 3, one for each page change the rebuilt pager handles.
		click(R.id.page_collect);
		assertEquals("星空延时", title());
		pager.setCurrentItem(0);
		idle();
		assertEquals("山间小路", title());
		assertEquals(3, slides());
	}

	@Test
	public void pagesStayOneToOneWithAlbumsOnRepeatedIdsAndEmptyCollection() throws Exception {
		start();
		IndexNewFragment fragment = (IndexNewFragment) shown();
		ViewPager pager = view(R.id.page_viewpager);
		Album repeated = new Album();
		repeated.setId(1);
		Album fresh = new Album();
		fresh.setId(99);
		fresh.setTitle("新的一页");
		// A success message is posted straight to the fragment's handler with one album repeating
		// the already shown id 1 and one new id 99. The count then goes from 20 to 21, so the
		// repeated id adds no page.
		fragment.mHandler.obtainMessage(LoaderModel.LOAD_DATA_SUCCESS, 0, 24, new ArrayList<Album>(Arrays.asList(repeated, fresh))).sendToTarget();
		idle();
		assertEquals(21, pager.getAdapter().getCount());
		pager.setCurrentItem(20);
		idle();
		assertEquals("新的一页", title());
		// initcollect empties this pager completely, leaving 0 pages rather than stale ones.
		fragment.initcollect();
		assertEquals(0, pager.getAdapter().getCount());
	}

	@Test
	public void restoredIndexStartsAgainWithItsOwnFragments() throws Exception {
		// The first launch runs offline and only serves to produce saved state for the second
		// launch.
		network(null);
		ActivityController<IndexActivity> first = Robolectric.buildActivity(IndexActivity.class).setup();
		Bundle state = new Bundle();
		first.saveInstanceState(state).pause().stop().destroy();
		network(ConnectivityManager.TYPE_WIFI);
		activity = Robolectric.buildActivity(IndexActivity.class).setup(state).get();
		waitFor(() -> title().length() > 0);
		assertEquals("海边日落", title());
		// Exactly one fragment in index_content means the restored activity does not stack a
		// restored tab on top of a new one.
		int tabs = 0;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			tabs += f.getId() == R.id.index_content ? 1 : 0;
		}
		assertEquals(1, tabs);
	}

	@Test
	public void downloadVideoFillsRingStoresFileAndSecondTapOnlyTips() throws Exception {
		start();
		click(R.id.page_download);
		// Robolectric only records started services, so the test takes the intent and runs
		// DownloadFileService itself.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
		CircleProgressBar ring = (CircleProgressBar) activity.findViewById(R.id.progress);
		// A local path under DCIM marks the video as stored.
		waitFor(() -> row(1) != null && row(1).getLocalUrl() != null && row(1).getLocalUrl().contains("DCIM"));
		assertEquals(100, ring.getProgress());
		assertEquals(View.GONE, ring.getVisibility());
		assertTrue(new File(row(1).getLocalUrl()).isFile());
		assertEquals(R.drawable.icon_download, icon(R.id.page_download));
		// The TRUE tag marks the album as downloaded; a second tap then only shows a tip and
		// starts no service.
		assertEquals(Boolean.TRUE, view(R.id.page_download).getTag());
		click(R.id.page_download);
		assertEquals("已下载", tip());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void failedDownloadHidesRingAndStaysUndownloaded() throws Exception {
		start();
		click(R.id.page_download);
		Intent intent = shadowOf(app).getNextStartedService();
		Album album = (Album) intent.getSerializableExtra("photo");
		// Pointing the request at a missing file on the server makes the download fail.
		album.setVideo_url(server + "/media/missing.mp4");
		intent.putExtra("photo", album);
		activity.progressbarcontroll(true, true);
		Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
		CircleProgressBar ring = (CircleProgressBar) activity.findViewById(R.id.progress);
		waitFor(() -> ring.getVisibility() == View.GONE);
		assertEquals("视频下载失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_undownload, icon(R.id.page_download));
	}

	@Test
	public void storedPathOfMissingFileIsClearedAndUpsertsKeepOtherFields() throws Exception {
		// Row 1 points at a file that does not exist, and row 2 at a real file created just below.
		save(1, "海边日落", true, "/missing/1_v1.mp4");
		File file = new File(app.getFilesDir(), "2_v2.mp4");
		file.createNewFile();
		save(2, "城市夜景", false, file.getPath());
		start();
		// Launch clears the dead path to an empty string but keeps the collected flag.
		assertEquals("", row(1).getLocalUrl());
		assertTrue(row(1).isCollected());
		assertEquals(R.drawable.icon_undownload, icon(R.id.page_download));
		assertEquals(R.drawable.icon_like, icon(R.id.page_collect));
		((ViewPager) view(R.id.page_viewpager)).setCurrentItem(1);
		idle();
		assertEquals(R.drawable.icon_download, icon(R.id.page_download));
		// Collecting album 2 updates only its flag; the file path and the date of 2 set by save
		// are kept.
		click(R.id.page_collect);
		assertTrue(row(2).isCollected());
		assertEquals(file.getPath(), row(2).getLocalUrl());
		assertEquals(2, row(2).getDate());
	}

	private void start() throws Exception {
		// setup runs the activity through create, start and resume; the wait then ensures the
		// first page of data is shown.
		activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> title().length() > 0);
	}

	private void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The collected pager's count of handled page changes (it drives the ads). */
	private int slides() throws Exception {
		// Reads the private counter from the shown fragment, which must be an
		// IndexCollectListFragment or getInt throws.
		Field field = IndexCollectListFragment.class.getDeclaredField("pageslidecount");
		field.setAccessible(true);
		return field.getInt(shown());
	}

	private Fragment shown() {
		// Returns the non-hidden fragment in the content container, or null, which makes view fail
		// with a NullPointerException.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.index_content && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) shown().getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void tab(int i) {
		((RecyclerView) activity.findViewById(R.id.index_nav)).getChildAt(i).performClick();
		idle();
	}

	private String title() {
		return ((TextView) view(R.id.txt_title)).getText().toString();
	}

	private int icon(int id) {
		// Resource id the drawable was created from, read through its Robolectric shadow.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private String tip() {
		// Text of the tip view in the most recently shown dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_txt)).getText().toString();
	}

	private static View player(ViewPager pager, int pos) {
		// Video player view inside the fragment for page pos.
		return ((FragmentAdapter) pager.getAdapter()).getItem(pos).getView().findViewById(R.id.video_player_1);
	}

	private Album row(int id) throws Exception {
		// Returns null when no row has this id.
		return db.findFirst(Selector.from(Album.class).where("id", "=", id));
	}

	private void save(int id, String title, boolean collected, String localUrl) throws Exception {
		Album a = new Album();
		a.setId(id);
		a.setTitle(title);
		a.setVideo_url(server + "/media/v1.mp4");
		a.setCollected(collected);
		a.setLocalUrl(localUrl);
		// The date equals the id, so each seeded row has a known distinct date, e.g. 2 for album
		// 2.
		a.setDate(id);
		db.save(a);
	}

	/** Reads (and so raises by one) the server's counter for the album. */
	private int counter(String kind, int id) throws Exception {
		// Fetches the counter endpoint for the given kind and album.
		try (InputStream in = new URL(server + "/api/v1/album/" + kind + "-counter?album_id=" + id).openStream()) {
			// The \A delimiter makes the whole response a single token.
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			// Keeps the digits after "data":, quoted or not; e.g. {"code":0,"data":"7"} gives 7.
			return Integer.parseInt(body.replaceAll(".*\"data\":\"?(\\d+).*", "$1"));
		}
	}
}
