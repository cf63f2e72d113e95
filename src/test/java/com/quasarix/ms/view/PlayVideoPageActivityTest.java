/*
 * Robolectric tests for PlayVideoPageActivity, a pager of video pages built from the album list
 * and start index in the intent. The tests check the shown page and playing URL, history dates,
 * collect and download (running DownloadFileService by hand), auto-advance on completion, the
 * result on back, the receivers pages register, and duration reading. albums, stored and playing
 * are package-level helpers that PlayVideoActivityTest also imports. tearDown releases the players
 * so the current one does not carry over.
 */
package com.quasarix.ms.view;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.quasarix.ms.adapter.FragmentAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.service.DownloadFileService;
import com.quasarix.ms.utils.PhotoViewPager;
import com.quasarix.ms.widget.MyJZVideoPlayerStandard;
import com.tellalia.jinqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserActionStandard;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import static com.quasarix.ms.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoPageActivityTest {
	private Application app;
	private DbUtils db;

	@Before
	public void setUp() throws Exception {
		startServer();
		network(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
		db = DbUtils.create(app);
	}

	@After
	public void tearDown() {
		JZVideoPlayer.releaseAllVideos();
	}

	/** Albums 1..n titled "A0".. with their own video_url; shared with PlayVideoActivityTest. */
	static ArrayList<Album> albums(int n) {
		ArrayList<Album> list = new ArrayList<Album>();
		for (int i = 0; i < n; i++) {
			Album a = new Album();
			a.setId(i + 1);
			a.setTitle("A" + i);
			// Position i holds id i+1; e.g. i 0 gives id 1, title "A0" and v1.mp4.
			a.setVideo_url("http://127.0.0.1/v" + (i + 1) + ".mp4");
			list.add(a);
		}
		return list;
	}

	static void stored(int id, String localUrl, boolean collected) throws Exception {
		// Builds a list just long enough to take the album whose id is id, at position id-1.
		Album a = albums(id).get(id - 1);
		a.setLocalUrl(localUrl);
		a.setCollected(collected);
		// Date 1, so tests can see that opening raises it.
		a.setDate(1);
		DbUtils.create(RuntimeEnvironment.getApplication()).save(a);
	}

	private Album row(int id) throws Exception {
		return db.findFirst(Selector.from(Album.class).where("id", "=", id));
	}

	private PlayVideoPageActivity open(int index) {
		Intent i = new Intent(app, PlayVideoPageActivity.class).putExtra("albumObject", albums(3)).putExtra("index", index);
		PlayVideoPageActivity activity = Robolectric.buildActivity(PlayVideoPageActivity.class, i).setup().get();
		// Idle so work posted during setup has run.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Calls the page's player completion as if its video had ended, then idles so the advance is
	 * handled.
	 */
	private void complete(PlayVideoPageActivity activity, int pos) {
		PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.page_viewpager);
		Fragment f = ((FragmentAdapter) pager.getAdapter()).getItem(pos);
		((MyJZVideoPlayerStandard) f.getView().findViewById(R.id.video_player_1)).onAutoCompletion();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String playing() {
		// URL of the current player; fails with a NullPointerException if there is none.
		return JZVideoPlayerManager.getCurrentJzvd().getCurrentUrl();
	}

	private void assertShows(PlayVideoPageActivity activity, int index) {
		assertEquals(index, ((PhotoViewPager) activity.findViewById(R.id.page_viewpager)).getCurrentItem());
		assertEquals("A" + index, ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void startsAtIndexCollectsDownloadsAutoAdvancesAndReturnsChange() throws Exception {
		// Taken before opening, so the history date must be at least this time.
		long before = System.currentTimeMillis();
		PlayVideoPageActivity activity = open(1);
		assertShows(activity, 1);
		assertEquals("http://127.0.0.1/v2.mp4", playing());
		assertTrue(row(2).getDate() >= before);
		activity.findViewById(R.id.page_collect).performClick();
		assertTrue(row(2).isCollected());
		activity.findViewById(R.id.page_download).performClick();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), service.getComponent().getClassName());
		Album album = (Album) service.getSerializableExtra("photo");
		assertEquals(2, album.getId());
		// Redirects the download to a media file on the test server before running the service by
		// hand.
		album.setVideo_url(startServer() + "/media/v2.mp4");
		Robolectric.buildService(DownloadFileService.class, service.putExtra("photo", album)).create().startCommand(0, 1);
		// A TRUE tag marks the download as complete; a later tap then starts no service.
		waitFor(() -> Boolean.TRUE.equals(activity.findViewById(R.id.page_download).getTag()));
		assertEquals(R.drawable.icon_download, shadowOf(((ImageView) activity.findViewById(R.id.page_download)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.page_download).performClick();
		assertNull(shadowOf(activity).getNextStartedService());
		// Ending page 1 advances to page 2. Ending the last page only shows a toast.
		complete(activity, 1);
		assertShows(activity, 2);
		assertEquals("http://127.0.0.1/v3.mp4", playing());
		complete(activity, 2);
		assertEquals("已经是最后一个视频", ShadowToast.getTextOfLatestToast());
		assertShows(activity, 2);
		activity.onBackPressed();
		assertEquals(13, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDataChange", false));
	}

	@Test
	public void shownPageTakesUserEventsAndGonePagesStopListening() throws Exception {
		// Baseline, so receivers left by earlier activities do not skew the count.
		int before = playReceivers();
		Intent i = new Intent(app, PlayVideoPageActivity.class).putExtra("albumObject", albums(3)).putExtra("index", 1);
		ActivityController<PlayVideoPageActivity> controller = Robolectric.buildActivity(PlayVideoPageActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		PlayVideoPageActivity activity = controller.get();
		PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.page_viewpager);
		View shown = ((FragmentAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.video_player_1);
		((MyJZVideoPlayerStandard) shown).onEvent(JZUserActionStandard.ON_CLICK_BLANK);
		// A blank click routed to the shown page's player hides that page's bottom bar.
		assertEquals(View.GONE, shown.findViewById(R.id.layout_bottom).getVisibility());
		// Three pages each add one receiver, and destroy brings the count back to the baseline.
		assertEquals(before + 3, playReceivers());
		// sendMessage queues message 1, and pause alone removes it.
		activity.sendMessage("");
		assertTrue(activity.Orientationhandler.hasMessages(1));
		controller.pause();
		assertFalse(activity.Orientationhandler.hasMessages(1));
		controller.stop().destroy();
		assertEquals(before, playReceivers());
	}

	@Test
	public void pageReadsTheDurationOfAPreparedPlayer() throws Exception {
		// Robolectric media info gives "d.mp4" a 4000 ms duration. ASSERT makes any call in an
		// invalid state fail the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("d.mp4"), new ShadowMediaPlayer.MediaInfo(4000, 0));
		MediaPlayer player = new MediaPlayer();
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		player.setDataSource("d.mp4");
		player.prepare();
		MediaPlayer playing = JZMediaManager.instance().mediaPlayer;
		// Swaps the prepared player into the shared media manager; the finally block puts the
		// previous player back for later tests.
		JZMediaManager.instance().mediaPlayer = player;
		try {
			assertEquals(4000, new PlayVideoFragment().getDuration());
		} finally {
			JZMediaManager.instance().mediaPlayer = playing;
		}
	}

	/** Receivers of the pages' play broadcast, read from the support library's registry. */
	private int playReceivers() throws Exception {
		// Reads the support library's private map of action to receivers.
		Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		List<?> list = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(app))).get("android.intent.action.CART_BROADCAST");
		// Null means no receiver is registered for the action.
		return list == null ? 0 : list.size();
	}

	@Test
	public void opensAtZeroFromStoredRowKeepingItsFields() throws Exception {
		// A stored row for album 1 with a local file that is marked collected.
		stored(1, "/sdcard/1_v.mp4", true);
		PlayVideoPageActivity activity = open(0);
		assertShows(activity, 0);
		assertEquals("/sdcard/1_v.mp4", playing());
		// Opening raises the stored date above 1.
		assertTrue(row(1).getDate() > 1);
		activity.findViewById(R.id.page_download).performClick();
		assertNull(shadowOf(activity).getNextStartedService());
		activity.findViewById(R.id.page_collect).performClick();
		assertFalse(row(1).isCollected());
		// Uncollecting keeps the stored local path.
		assertEquals("/sdcard/1_v.mp4", row(1).getLocalUrl());
	}
}
