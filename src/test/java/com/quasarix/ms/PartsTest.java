/*
 * Exercises smaller pieces of the app one at a time, with the stub server and Wi-Fi set in setUp.
 * It covers IndexActivity's nav rows and first-run guide, the four list adapters, SelectTipDialog
 * placement, the photo-album observer, the download and APK receivers, and ViewModel's state
 * views. The receivers and the observer report through the shared recorder handler, which copies
 * each message into got. Tests idle the main looper before asserting, because those messages and
 * the clicks are delivered through it.
 */
package com.quasarix.ms;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarix.ms.adapter.ListAdapter;
import com.quasarix.ms.adapter.ListCollectAdapter;
import com.quasarix.ms.adapter.ListDownloadAdapter;
import com.quasarix.ms.adapter.ListHistoryAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.ViewModel;
import com.quasarix.ms.service.DownloadApkReceiver;
import com.quasarix.ms.service.DownloadFileService;
import com.quasarix.ms.service.DownloadReceiver;
import com.quasarix.ms.service.PhotoAlbumContentObserver;
import com.quasarix.ms.utils.ViewUtil;
import com.quasarix.ms.view.IndexActivity;
import com.quasarix.ms.widget.dialog.SelectTipDialog;
import com.tellalia.jinqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

import static com.quasarix.ms.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	private Application app;
	/**
	 * Copies of the messages recorder received, in delivery order.
	 */
	private final List<Message> got = new ArrayList<>();
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			// Copied because the looper recycles the original Message once handleMessage returns.
			got.add(Message.obtain(m));
		}
	};

	@Before
	public void setUp() throws Exception {
		startServer();
		// Wi-Fi, so screens that load data do not stop at the mobile-data question.
		network(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		JZVideoPlayer.releaseAllVideos();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getChildAt counts laid-out children, so the index matches the adapter position only while
	 * the list is unscrolled.
	 */
	private static View row(Activity index, int position) {
		return ((RecyclerView) index.findViewById(R.id.index_nav)).getChildAt(position);
	}

	private static void assertRow(View row, boolean current, int line) {
		TextView txt = (TextView) row.findViewById(R.id.index_nav_txt);
		// The current row's text is opaque white and the others use 0x99FFFFFF; the current row's
		// divider is VISIBLE, the others INVISIBLE.
		assertEquals(current ? 0xFFFFFFFF : 0x99FFFFFF, txt.getCurrentTextColor());
		assertEquals(current ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.index_nav_divider).getVisibility());
		// line is the expected visibility of the row's separator: the test expects VISIBLE on rows
		// 0 and 1 and GONE on row 2.
		assertEquals(line, row.findViewById(R.id.line).getVisibility());
	}

	@Test
	public void navRowsMarkTheCurrentTabAndClicksSelectTheirPosition() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertRow(row(index, 0), true, View.VISIBLE);
		assertRow(row(index, 1), false, View.VISIBLE);
		assertRow(row(index, 2), false, View.GONE);
		// Clicking row 1 must move both the text colour and the divider from row 0 to row 1.
		row(index, 1).performClick();
		idle();
		assertRow(row(index, 0), false, View.VISIBLE);
		assertRow(row(index, 1), true, View.VISIBLE);
	}

	@Test
	public void listAdaptersTakeSquareAndEditModeAndRecycledRowsKeepTheirAlbums() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Album> albums = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			Album a = new Album();
			a.setId(i + 1);
			// Width 100 and height 300 differ on purpose, so the check below shows the adapters
			// still size the picture square.
			a.setWidth(100);
			a.setHeight(300);
			// Counts come out as 1 and 0, so album 1 has a zero count, which ListAdapter is
			// expected to hide.
			a.setCount(1 - i);
			albums.add(a);
		}
		// All four adapters share the list and get both flags true; the test expects a visible
		// checkbox and a square picture from each.
		ArrayAdapter<?>[] adapters = { new ListAdapter(activity, albums, true, true),
				new ListDownloadAdapter(activity, albums, true, true),
				new ListCollectAdapter(activity, albums, true, true),
				new ListHistoryAdapter(activity, albums, true, true) };
		for (int n = 0; n < adapters.length; n++) {
			// ListAdapter's row uses album_* ids, the other three use item_*.
			int check = n == 0 ? R.id.album_check : R.id.item_check;
			int pic = n == 0 ? R.id.album_pic : R.id.item_pic;
			albums.get(0).setChecked(true);
			albums.get(1).setChecked(false);
			View row = adapters[n].getView(0, null, null);
			CheckBox box = (CheckBox) row.findViewById(check);
			assertEquals(View.VISIBLE, box.getVisibility());
			assertTrue(box.isChecked());
			ViewGroup.LayoutParams size = row.findViewById(pic).getLayoutParams();
			assertEquals(size.width, size.height);
			// Rebinding the same row to the unchecked album 1 must clear the box without writing
			// false back into album 0.
			adapters[n].getView(1, row, null);
			assertFalse(box.isChecked());
			assertTrue(albums.get(0).isChecked());
			if (n == 0) {
				// Checked on the row after it was rebound to album 1, whose count is 0.
				assertEquals(View.GONE, row.findViewById(R.id.album_count).getVisibility());
			}
		}
	}

	@Test
	public void firstRunGuideShowsOnceAndATapHidesIt() {
		View guide = Robolectric.buildActivity(IndexActivity.class).setup().get().findViewById(R.id.rl_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// A second IndexActivity keeps the guide hidden, so the dismissal outlives the first
		// activity.
		View again = Robolectric.buildActivity(IndexActivity.class).setup().get().findViewById(R.id.rl_guide);
		assertEquals(View.GONE, again.getVisibility());
	}

	/** Shows a SelectTipDialog for an anchor placed topMargin px down the screen; answers the shown dialog. */
	private static Dialog tipFor(Activity a, View anchor, int topMargin) {
		// A fixed 100×40 anchor; only the top margin changes between the two cases.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 40);
		lp.topMargin = topMargin;
		FrameLayout root = new FrameLayout(a);
		root.addView(anchor, lp);
		a.setContentView(root);
		// Idling lets layout run so the anchor has a screen position before setLayout reads it.
		idle();
		SelectTipDialog tip = new SelectTipDialog(a);
		tip.setLayout(anchor);
		tip.show();
		// Returns the shadow's latest dialog, which the test takes to be tip.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void selectTipGoesAboveTheAnchorWhenThereIsRoomElseBelowAndATapHidesIt() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog's margins are measured below the status bar, so screen positions are
		// converted by subtracting this height.
		int status = ViewUtil.getStatusHeight(a);
		int[] at = new int[2];
		TextView anchor = new TextView(a);
		anchor.setText("anchor");
		Dialog above = tipFor(a, anchor, 300);
		anchor.getLocationOnScreen(at);
		View wrap = above.findViewById(R.id.tipdialog_wrap);
		// A MeasureSpec of 0 is UNSPECIFIED, so wrap is measured at its natural height.
		wrap.measure(0, 0);
		// Above the anchor, wrap ends exactly where the anchor begins: for an anchor at screen y Y
		// and status height s, topMargin equals Y − s − wrap height.
		assertEquals(at[1] - status, ((LinearLayout.LayoutParams) wrap.getLayoutParams()).topMargin + wrap.getMeasuredHeight());
		assertEquals(View.GONE, above.findViewById(R.id.tipdialog_arrow_up).getVisibility());
		// A tap on the dialog's outer view dismisses it.
		above.findViewById(R.id.tipdialog_parent).performClick();
		assertFalse(above.isShowing());

		anchor = new TextView(a);
		anchor.setText("anchor");
		// At the top of the content there is no room above, so the tip goes below.
		Dialog below = tipFor(a, anchor, 0);
		anchor.getLocationOnScreen(at);
		wrap = below.findViewById(R.id.tipdialog_wrap);
		// Below the anchor, wrap starts at the anchor's bottom edge: topMargin equals Y − s +
		// anchor height.
		assertEquals(at[1] - status + anchor.getMeasuredHeight(), ((LinearLayout.LayoutParams) wrap.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, below.findViewById(R.id.tipdialog_arrow_up).getVisibility());
		// Only one arrow shows, and below the anchor it is the up arrow.
		assertEquals(View.GONE, below.findViewById(R.id.tipdialog_arrow).getVisibility());
	}

	@Test
	public void albumObserverCallsItsListenerOnChange() {
		int[] calls = new int[1];
		app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				new PhotoAlbumContentObserver(recorder, () -> calls[0]++));
		app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				new PhotoAlbumContentObserver(recorder, null));
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		idle();
		assertEquals(1, calls[0]);
	}

	@Test
	public void downloadBroadcastsBecomeFinishFailOrProgressMessages() {
		app.registerReceiver(new DownloadReceiver(recorder), new IntentFilter(DownloadFileService.ACITON_DOWNLOADFILE));
		Album album = new Album();
		album.setId(5);
		// The first intent carries both finish and fail; the expected DOWNLOAD_FINISH shows that
		// finish takes precedence.
		Intent[] sent = { new Intent().putExtra("finish", true).putExtra("fail", true), new Intent().putExtra("fail", true),
				new Intent().putExtra("progress", 40) };
		for (Intent intent : sent) {
			// Each broadcast carries album 5 as the photo extra, which comes back as the message's
			// obj.
			app.sendBroadcast(intent.setAction(DownloadFileService.ACITON_DOWNLOADFILE).putExtra("photo", album));
			idle();
		}
		assertEquals(3, got.size());
		assertEquals(Arrays.asList(DownloadReceiver.DOWNLOAD_FINISH, DownloadReceiver.DOWNLOAD_FAIL, DownloadReceiver.UPDATE_PROGRESS),
				Arrays.asList(got.get(0).what, got.get(1).what, got.get(2).what));
		// The progress value of 40 travels in arg1.
		assertEquals(40, got.get(2).arg1);
		assertEquals(5, ((Album) got.get(0).obj).getId());
	}

	@Test
	public void notificationClickStartsTheApkDownload() {
		// The ad id from the click must reach DownloadFileService, with isApk set to true.
		app.sendBroadcast(new Intent(DownloadFileService.NOTIFICATION_CLICK_ACTION).putExtra("ad_id", "ad7"));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), started.getComponent().getClassName());
		assertEquals("ad7", started.getStringExtra("ad_id"));
		assertTrue(started.getBooleanExtra("isApk", false));
		// Called directly with an unrelated action, the receiver must start no service.
		new DownloadApkReceiver().onReceive(app, new Intent("other_action"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void stateViewWithoutDataTipDialogWithData() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.activity_tag);
		// ViewModel switches the empty, loading and content views inside the activity_tag layout.
		ViewModel model = new ViewModel(a, a.findViewById(android.R.id.content));
		View empty = a.findViewById(R.id.view_empty);
		model.showEmpty();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.page_content).getVisibility());
		model.showViewLoading();
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_Loading).getVisibility());

		// Once data has been shown, showEmpty pops a tip dialog with tip_load_data_no instead of
		// swapping the content for the empty view.
		model.setHasData(true);
		model.showEmpty();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals(a.getString(R.string.tip_load_data_no), ((TextView) tip.findViewById(R.id.tip_txt)).getText().toString());
		assertEquals(View.GONE, empty.getVisibility());
	}
}
