/*
 * Robolectric tests for PlayVideoActivity, launched with three albums from
 * PlayVideoPageActivityTest.albums and a start index. The tests check the title and playing URL,
 * next, collect, fullscreen orientation with ad visibility, the result on back, and how download
 * broadcasts update the progress ring. playing and stored are shared from that class, and tearDown
 * releases the players.
 */
package com.quasarix.ms.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.quasarix.ms.model.Album;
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
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JZVideoPlayer;

import static com.quasarix.ms.AppTestSupport.*;
import static com.quasarix.ms.view.PlayVideoPageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
	private PlayVideoActivity activity;
	/**
	 * Kept so a test can drive the activity through pause, stop and destroy.
	 */
	private ActivityController<PlayVideoActivity> controller;

	@Before
	public void setUp() throws Exception {
		startServer();
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		JZVideoPlayer.releaseAllVideos();
	}

	private void open(int index) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
				.putExtra("albumObject", albums(3)).putExtra("index", index);
		controller = Robolectric.buildActivity(PlayVideoActivity.class, i).setup();
		activity = controller.get();
		// Idle so work posted during setup has run.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private int icon(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private void assertShows(int index) {
		assertEquals("A" + index, ((TextView) view(R.id.txt_title)).getText().toString());
		// Index i shows "A"+i and plays v(i+1).mp4; e.g. index 1 gives "A1" and v2.mp4.
		assertEquals("http://127.0.0.1/v" + (index + 1) + ".mp4", playing());
	}

	@Test
	public void playsIndexNextCollectAndFullscreen() throws Exception {
		open(1);
		assertShows(1);
		click(R.id.next);
		assertShows(2);
		click(R.id.next);
		// At the last index, next only shows a toast and stays on index 2.
		assertEquals("已经是最后一个视频", ShadowToast.getTextOfLatestToast());
		assertShows(2);
		click(R.id.page_collect);
		// Index 2 is album id 3.
		Album row = DbUtils.create(activity).findFirst(Selector.from(Album.class).where("id", "=", 3));
		assertTrue(row.isCollected());
		assertEquals(R.drawable.icon_like, icon(R.id.page_collect));
		click(R.id.myfullscreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, view(R.id.top_ad).getVisibility());
		assertEquals(View.GONE, view(R.id.bottom_ad).getVisibility());
		click(R.id.myfullscreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.GONE, view(R.id.top_ad).getVisibility());
		activity.onBackPressed();
		// Back after collecting returns result code 13 with isDataChange set.
		assertEquals(13, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDataChange", false));
		// Back leaves message 1 pending on the orientation handler; destroying the activity
		// removes it.
		assertTrue(activity.Orientationhandler.hasMessages(1));
		controller.pause().stop().destroy();
		assertFalse(activity.Orientationhandler.hasMessages(1));
	}

	@Test
	public void downloadBroadcastsOnlyForShownAlbumAndStoredFilePlays() throws Exception {
		// Album 2 already has a stored file and is not collected.
		stored(2, "/sdcard/2_v.mp4", false);
		open(0);
		CircleProgressBar ring = (CircleProgressBar) view(R.id.tasks_view);
		// albums(2).get(1) is id 2, not the shown album (id 1), so the ring stays at 0. The
		// broadcast for id 1 sets it to 50.
		broadcast(albums(2).get(1), "progress", 50);
		assertEquals(0, ring.getProgress());
		broadcast(albums(1).get(0), "progress", 50);
		assertEquals(50, ring.getProgress());
		broadcast(albums(1).get(0), "finish", 0);
		assertEquals(R.drawable.icon_download, icon(R.id.page_download));
		// Once finished, a download tap starts no service.
		click(R.id.page_download);
		assertNull(shadowOf(activity).getNextStartedService());
		click(R.id.next);
		// Moving to album 2 plays its stored local path instead of its URL.
		assertEquals("/sdcard/2_v.mp4", playing());
	}

	private void broadcast(Album album, String key, int value) {
		// Sends action downloadFileAction with the album under "photo" and one progress or finish
		// extra.
		activity.sendBroadcast(new Intent("downloadFileAction").putExtra("photo", album).putExtra(key, value));
		idle();
	}
}
