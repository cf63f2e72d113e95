/*
 * Checks DownloadActivity's list and edit mode over a database seeded with three albums, two of
 * which have an empty file in the download folder. Each click idles the main looper for 50 ms so
 * posted work runs. Deletes need a 900 ms idle before files, database rows and the list can be
 * checked.
 */
package com.quasarix.ms.view;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.utils.Helper;
import com.tellalia.jinqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private Application app;
	private DbUtils db;
	private File f1, f2;
	private DownloadActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		db = DbUtils.create(app);
		// Dates 200 and 100 set the order checked below: 旧 (100) comes before 新 (200).
		f1 = seed(1, "新", 200, true);
		f2 = seed(2, "旧", 100, true);
		// Seeded without a file, so its localUrl stays empty.
		seed(3, "未下载", 50, false);
		activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		idle();
		list = (ListView) activity.findViewById(R.id.listView);
	}

	private File seed(int id, String title, long date, boolean downloaded) throws Exception {
		File f = new File(Helper.getDownloadPath(app), id + "_v.mp4");
		Album a = new Album();
		a.setId(id);
		a.setTitle(title);
		a.setDate(date);
		a.setVideo_url("http://127.0.0.1/v" + id + ".mp4");
		// Empty rather than null marks an album that is not downloaded; the file path replaces it
		// below.
		a.setLocalUrl("");
		if (downloaded) {
			new FileOutputStream(f).close();
			a.setLocalUrl(f.getPath());
		}
		db.save(a);
		return f;
	}

	private void idle() {
		// idleFor also runs delayed messages that fall due within 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Album row(int id) throws Exception {
		return db.findFirst(Selector.from(Album.class).where("id", "=", id));
	}

	@Test
	public void listsDownloadsThenCheckAllDeleteLeavesEmptyView() throws Exception {
		// Three positions, with 旧 at position 1 and 新 at position 2.
		assertEquals(3, list.getCount());
		assertEquals("旧", ((Album) list.getItemAtPosition(1)).getTitle());
		assertEquals("新", ((Album) list.getItemAtPosition(2)).getTitle());
		click(R.id.title_edit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_bar_edit).getVisibility());
		click(R.id.list_btn_checkall);
		assertEquals(activity.getString(R.string.uncheckall), text(R.id.list_btn_checkall));
		// Check all selects the two downloaded albums, so the counter reads 2.
		assertEquals("2", text(R.id.list_btn_checkcount));
		click(R.id.list_btn_delete);
		// The delete completes after a delay, so the looper runs 900 ms of posted work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertFalse(f1.exists() || f2.exists());
		// The delete clears album 1's localUrl but keeps its row; album 2's row also stays.
		assertEquals("", row(1).getLocalUrl());
		assertEquals("旧", row(2).getTitle());
		// One position remains, edit mode ends and the empty view shows page_download_empty.
		assertEquals(1, list.getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.list_bar_edit).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_empty).getVisibility());
		assertEquals(activity.getString(R.string.page_download_empty), text(R.id.viewloading_empty_txt));
	}

	@Test
	public void checkCountRuleAndRowOpensPager() throws Exception {
		list.getChildAt(0).performClick();
		// Outside edit mode, a row click opens PlayVideoPageActivity at index 0 with a two-album
		// list in albumObject.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoPageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("index", -1));
		assertEquals(2, ((java.util.List<?>) started.getSerializableExtra("albumObject")).size());
		click(R.id.title_edit);
		list.getChildAt(0).performClick();
		idle();
		// With one of two albums checked, the button still offers check all and the counter shows
		// 1.
		assertEquals(activity.getString(R.string.checkall), text(R.id.list_btn_checkall));
		assertEquals("1", text(R.id.list_btn_checkcount));
		click(R.id.list_btn_checkall);
		click(R.id.list_btn_checkall);
		// Two check-all clicks select everything and then nothing; the counter hides at zero.
		assertEquals(View.GONE, activity.findViewById(R.id.list_btn_checkcount).getVisibility());
		click(R.id.list_btn_delete);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// Deleting with nothing checked keeps edit mode and leaves every file and list entry in
		// place.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_bar_edit).getVisibility());
		assertTrue(f1.exists() && f2.exists());
		assertEquals(3, list.getCount());
	}
}
