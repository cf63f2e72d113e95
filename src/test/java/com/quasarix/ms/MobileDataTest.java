/*
 * Checks the question asked before video pages load over mobile data. PlayVideoPageActivity,
 * PageActivity and the collect tab of IndexActivity are built against the stub server, and the
 * dialog that appears is answered through answer. Whether the pager has an adapter shows whether
 * loading went ahead. After a yes the next screen does not ask again, a no finishes the pager
 * screen but only leaves the tab unloaded, and the setting_wifi_down preference suppresses the
 * question.
 */
package com.quasarix.ms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.view.IndexActivity;
import com.quasarix.ms.view.IndexCollectListFragment;
import com.quasarix.ms.view.PageActivity;
import com.quasarix.ms.view.PlayVideoPageActivity;
import com.tellalia.jinqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import cn.jzvd.JZVideoPlayer;

import static com.quasarix.ms.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The mobile-data question: Robolectric's default network is mobile data. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataTest {
	@Before
	public void setUp() throws Exception {
		// Points HttpUtils at the stub server; the network is left at Robolectric's default so the
		// question is asked.
		startServer();
	}

	@After
	public void tearDown() {
		// Stops any video player the pages started so it does not carry into the next test.
		JZVideoPlayer.releaseAllVideos();
	}

	private static Album album(int id, String title) {
		Album a = new Album();
		a.setId(id);
		a.setTitle(title);
		a.setUrl("https://api.example/media/c1.png");
		a.setVideo_url("https://api.example/media/v1.mp4");
		return a;
	}

	private static Activity pager() {
		ArrayList<Album> list = new ArrayList<>();
		list.add(album(1, "海边日落"));
		list.add(album(2, "城市夜景"));
		// The list goes in as the albumObject extra; ArrayList is Serializable, so putExtra
		// accepts it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoPageActivity.class).putExtra("albumObject", list);
		Activity a = Robolectric.buildActivity(PlayVideoPageActivity.class, intent).setup().get();
		// Idling runs posted work so the question dialog exists before the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Object adapter(View root) {
		// Null until the page goes ahead with loading, so the tests use it as the sign that an
		// answer was acted on.
		return ((ViewPager) root.findViewById(R.id.page_viewpager)).getAdapter();
	}

	/** Answers the question shown last with the button id. */
	private static void answer(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the latest dialog is the mobile-data question before clicking, so a different
		// dialog is never answered by mistake.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.page_wifi_alert),
				((TextView) question.getWindow().findViewById(R.id.txt_msg)).getText().toString());
		question.getWindow().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void proceedBuildsPagerAndNextScreenIsNotAsked() throws Exception {
		Activity a = pager();
		// Before any answer the pager has no adapter: loading waits for the question.
		assertNull(adapter(a.getWindow().getDecorView()));
		answer(R.id.btn_pos);
		assertNotNull(adapter(a.getWindow().getDecorView()));
		assertEquals("海边日落", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		// Kept so the check below can show that opening PageActivity after one yes creates no new
		// dialog.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();

		Intent intent = new Intent(a, PageActivity.class).putExtra("albumObject", album(1, "海边日落"));
		Activity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(adapter(page.getWindow().getDecorView()));
	}

	@Test
	public void cancelFinishesPager() {
		Activity a = pager();
		answer(R.id.btn_neg);
		assertTrue(a.isFinishing());
		assertNull(adapter(a.getWindow().getDecorView()));
	}

	@Test
	public void cancelLeavesCollectTabUnloaded() throws Exception {
		Album collected = album(3, "山间小路");
		collected.setCollected(true);
		DbUtils.create(RuntimeEnvironment.getApplication()).save(collected);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		RecyclerView nav = (RecyclerView) index.findViewById(R.id.index_nav);
		// The third nav row opens the collect tab, and that is what asks here; IndexActivity
		// itself asked nothing on start.
		nav.getChildAt(2).performClick();
		answer(R.id.btn_neg);
		Fragment tab = null;
		// Keeps the last IndexCollectListFragment found among the attached fragments.
		for (Fragment f : index.getSupportFragmentManager().getFragments()) {
			tab = f instanceof IndexCollectListFragment ? f : tab;
		}
		assertFalse(index.isFinishing());
		assertNull(adapter(tab.getView()));
		// After a no the tab is neither loaded nor left showing its loading view.
		assertEquals(View.GONE, tab.getView().findViewById(R.id.view_Loading).getVisibility());
	}

	@Test
	public void notAskedWhenMobileDownloadsAllowed() {
		// With mobile downloads allowed, the pager loads at once and no dialog is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean("setting_wifi_down", true).commit();
		Activity a = pager();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(adapter(a.getWindow().getDecorView()));
	}
}
