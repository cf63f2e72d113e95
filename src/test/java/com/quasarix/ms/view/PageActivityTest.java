/*
 * Robolectric tests for PageActivity, opened with an Album extra and run against the local test
 * server over simulated Wi-Fi. The album loads as a pager of photo pages followed by a recommend
 * page. The tests check the title, the nav dots, bar visibility, collect and download buttons,
 * Photo rows keyed by URL, and the Album history row. open builds the activity and the database
 * handle from it, and openLoaded also waits for the title. page moves the pager and idles the main
 * looper so the change has been handled.
 */
package com.quasarix.ms.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.quasarix.ms.adapter.ListAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Photo;
import com.quasarix.ms.utils.Helper;
import com.tellalia.jinqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import static com.quasarix.ms.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
	private String server;
	private PageActivity activity;
	private DbUtils db;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		network(ConnectivityManager.TYPE_WIFI);
	}

	private void open(int albumId) throws Exception {
		// Only the id and a cover URL are supplied; the photos come from the server.
		Album album = new Album();
		album.setId(albumId);
		album.setUrl(server + "/media/c1.png");
		activity = Robolectric.buildActivity(PageActivity.class,
				new Intent().putExtra("albumObject", album)).setup().get();
		// Opened from the activity, so it reads and writes the same database the activity uses.
		db = DbUtils.create(activity);
	}

	private void openLoaded() throws Exception {
		open(1);
		waitFor(() -> text(R.id.title_title).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private void page(int i) {
		((ViewPager) activity.findViewById(R.id.page_viewpager)).setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Fragment> T fragment(Class<T> type) {
		// Returns the first fragment of the given type; an AssertionError, rather than null, fails
		// the test when none is present.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	private Photo stored(String url) throws Exception {
		return db.findFirst(Selector.from(Photo.class).where("url", "=", url));
	}

	private int navColour(int i) {
		// Assumes each nav child's background is a ColorDrawable.
		return ((ColorDrawable) ((LinearLayout) activity.findViewById(R.id.page_nav)).getChildAt(i).getBackground()).getColor();
	}

	@Test
	public void albumShowsPhotosNavTitleRecommendPageAndHistory() throws Exception {
		openLoaded();
		int cur = activity.getResources().getColor(R.color.page_nav_cur);
		// Three photos give "1/3", and the nav has a fourth dot for the recommend page.
		assertEquals("1/3", text(R.id.title_title));
		assertEquals(4, ((LinearLayout) activity.findViewById(R.id.page_nav)).getChildCount());
		assertEquals(cur, navColour(0));
		assertEquals(activity.getResources().getColor(R.color.page_nav_background), navColour(1));
		// Opening an album records it in history with a positive date.
		Album history = db.findFirst(Selector.from(Album.class).where("id", "=", 1));
		assertTrue(history.getDate() > 0);

		page(3);
		assertEquals("精彩推荐", text(R.id.title_title));
		assertEquals(cur, navColour(3));
		// Download does not apply on the recommend page.
		assertEquals(View.INVISIBLE, visibility(R.id.page_download));
		final GridView grid = (GridView) fragment(RecommendFragmentNew.class).getView().findViewById(R.id.recommend_grid);
		// The recommend grid fills to 19 entries, none of them the album being viewed.
		waitFor(() -> grid.getAdapter().getCount() == 19);
		for (int i = 0; i < 19; i++) {
			assertNotEquals(1, ((ListAdapter) grid.getAdapter()).getItem(i).getId());
		}
	}

	@Test
	public void collectAndDownloadPhotoWithoutService() throws Exception {
		openLoaded();
		final ImageView collect = (ImageView) activity.findViewById(R.id.page_collect);
		final ImageView download = (ImageView) activity.findViewById(R.id.page_download);
		// The current photo's URL, which is the key its Photo row is found by.
		String url = server + "/media/c2.png";
		collect.performClick();
		assertTrue(stored(url).isCollected());
		assertEquals(R.drawable.icon_like, shadowOf(collect.getDrawable()).getCreatedFromResId());

		download.performClick();
		// This download runs inside the activity; no service is started, as checked below.
		waitFor(() -> Boolean.TRUE.equals(download.getTag()));
		// The file name joins the album id and the photo's file name.
		File file = new File(Helper.getDownloadPath(activity), "1_c2.png");
		assertEquals(file.getPath(), stored(url).getLocalUrl());
		// Downloading keeps the collected flag set earlier.
		assertTrue(stored(url).isCollected());
		try (FileInputStream in = new FileInputStream(file)) {
			// The stored file begins with the JPEG start-of-image bytes.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		assertEquals(R.drawable.icon_download, shadowOf(download.getDrawable()).getCreatedFromResId());
		assertNull(shadowOf(activity).getNextStartedService());

		collect.performClick();
		assertFalse(stored(url).isCollected());
		assertEquals(R.drawable.icon_unlike, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void photoThatCannotBeWrittenIsNotRecordedAsDownloaded() throws Exception {
		openLoaded();
		File blocked = new File(Helper.getDownloadPath(activity), "1_c2.png");
		// A directory with a child at the target path stops the image from being written there.
		new File(blocked, "in-the-way").mkdirs();
		final ImageView download = (ImageView) activity.findViewById(R.id.page_download);
		download.performClick();
		waitFor(() -> "下载失败".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_txt)).getText().toString()));
		// A failed write leaves no Photo row and no downloaded tag.
		assertNull(stored(server + "/media/c2.png"));
		assertNotEquals(Boolean.TRUE, download.getTag());
	}

	@Test
	public void photoTapTogglesBarsAcrossPagesAndShareDialogCloses() throws Exception {
		openLoaded();
		// The bars start hidden. A photo tap shows them, a page change keeps them shown, and a
		// second tap hides both.
		assertEquals(View.INVISIBLE, visibility(R.id.title_wrap));
		fragment(PhotoFragment.class).getView().findViewById(R.id.photo_img).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.title_wrap));
		assertEquals(View.VISIBLE, visibility(R.id.page_btn_warp));
		page(1);
		assertEquals("2/3", text(R.id.title_title));
		assertEquals(View.VISIBLE, visibility(R.id.page_btn_warp));
		fragment(PhotoFragment.class).getView().findViewById(R.id.photo_img).performClick();
		assertEquals(View.INVISIBLE, visibility(R.id.title_wrap));
		assertEquals(View.INVISIBLE, visibility(R.id.page_btn_warp));

		// The title's right button opens the share dialog, and its cancel button dismisses it.
		activity.findViewById(R.id.title_right).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.share_cancel).performClick();
		assertFalse(share.isShowing());

		page(3);
		// On the recommend page the button bar is shown, and tapping the fragment's view hides it.
		assertEquals(View.VISIBLE, visibility(R.id.page_btn_warp));
		fragment(RecommendFragmentNew.class).getView().performClick();
		assertEquals(View.INVISIBLE, visibility(R.id.page_btn_warp));
	}

	@Test
	public void buttonsFollowStoredPhotoFoundByUrl() throws Exception {
		Photo row = new Photo();
		// The id 555 does not match the album, so the button state can only come from matching the
		// photo by URL.
		row.setId(555);
		row.setUrl(server + "/media/c3.png");
		row.setLocalUrl("/sdcard/x.jpg");
		row.setCollected(true);
		DbUtils.create(RuntimeEnvironment.getApplication()).save(row);
		openLoaded();
		ImageView collect = (ImageView) activity.findViewById(R.id.page_collect);
		ImageView download = (ImageView) activity.findViewById(R.id.page_download);
		// Page 0's photo has no stored row, so both tags are false; page 1 matches the stored
		// c3.png row.
		assertEquals(false, collect.getTag());
		assertEquals(false, download.getTag());
		page(1);
		assertEquals(true, collect.getTag());
		assertEquals(true, download.getTag());
	}

	@Test
	public void unknownAlbumShowsFailureAndRepeatVisitRefreshesHistoryDate() throws Exception {
		// A history row for album 999 dated 5. The server has no such album, so the page shows its
		// failure view, yet the visit still refreshes the date without adding a second row.
		Album old = new Album();
		old.setId(999);
		old.setUrl(server + "/media/c1.png");
		old.setDate(5);
		DbUtils.create(RuntimeEnvironment.getApplication()).save(old);
		open(999);
		waitFor(() -> visibility(R.id.view_failure) == View.VISIBLE);
		assertEquals(View.GONE, visibility(R.id.page_content));
		assertEquals(1, db.findAll(Selector.from(Album.class)).size());
		assertTrue(((Album) db.findFirst(Selector.from(Album.class))).getDate() > 5);
	}

	@Test
	public void noNetworkShowsWifiViewAndItsTapReloads() throws Exception {
		// Offline, the page shows the Wi-Fi view. Tapping it after the network returns loads the
		// album.
		network(null);
		open(1);
		assertEquals(View.VISIBLE, visibility(R.id.view_wifi));
		network(ConnectivityManager.TYPE_WIFI);
		activity.findViewById(R.id.view_wifi).performClick();
		waitFor(() -> "1/3".equals(text(R.id.title_title)));
		assertEquals(View.VISIBLE, visibility(R.id.page_content));
	}
}
