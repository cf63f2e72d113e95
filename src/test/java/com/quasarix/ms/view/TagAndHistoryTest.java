/*
 * Robolectric tests for what a row click does in four list adapters. Each test builds an adapter
 * over a bare host activity, clicks a row through click, and reads the intent Robolectric
 * recorded. Where a page is checked, the test then starts the target activity with that same
 * intent. setUp switches the network to wifi, starts a local server with startServer, and builds
 * three albums whose media URLs point at it. Page state is polled with waitFor rather than read
 * once.
 */
package com.quasarix.ms.view;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasarix.ms.adapter.ListAdapter;
import com.quasarix.ms.adapter.ListCollectAdapter;
import com.quasarix.ms.adapter.ListHistoryAdapter;
import com.quasarix.ms.adapter.MoreCateAdapter;
import com.quasarix.ms.model.Album;
import com.tellalia.jinqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

import static com.quasarix.ms.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagAndHistoryTest {
	private String server;
	private Activity host;
	/**
	 * Filled fresh in setUp; JUnit makes a new test instance per test, so edits such as checked
	 * flags do not leak between tests.
	 */
	private ArrayList<Album> albums = new ArrayList<Album>();

	@Before
	public void setUp() throws Exception {
		server = startServer();
		network(ConnectivityManager.TYPE_WIFI);
		// setup() drives the activity through create, start and resume, so it can inflate rows and
		// start activities.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		String[] titles = {"海边日落", "城市夜景", "山间小路"};
		for (int i = 0; i < 3; i++) {
			Album a = new Album();
			a.setId(i + 1);
			a.setTitle(titles[i]);
			// All three albums share one cover and one video path; only id and title tell them
			// apart.
			a.setUrl(server + "/media/c1.png");
			a.setVideo_url(server + "/media/v1.mp4");
			albums.add(a);
		}
	}

	@After
	public void tearDown() {
		JZVideoPlayer.releaseAllVideos();
	}

	/** Clicks row pos of the adapter and answers the activity intent it sent (null if none). */
	private Intent click(Adapter adapter, int pos) {
		// A null convertView makes the adapter inflate a new row, and a ListView parent gives that
		// row layout params.
		adapter.getView(pos, null, new ListView(host)).performClick();
		// getNextStartedActivity also removes the intent it returns. A later click is therefore
		// judged only on what it started itself.
		return shadowOf(host).getNextStartedActivity();
	}

	private TagActivity tagPage(MoreCateAdapter tags, int pos) {
		Intent i = click(tags, pos);
		assertEquals(TagActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(TagActivity.class, i).setup().get();
	}

	@Test
	public void tagCellOpensItsAlbumsAndUnknownTagShowsEmpty() throws Exception {
		// Row 0 is a tag the server knows and row 1 one it does not; the trailing 3 and true are
		// passed as given.
		MoreCateAdapter tags = new MoreCateAdapter(host, Arrays.asList("vlog", "nope"), 3, true);
		TagActivity vlog = tagPage(tags, 0);
		assertEquals("vlog", ((TextView) vlog.findViewById(R.id.title_title)).getText().toString());
		final GridView grid = (GridView) vlog.findViewById(R.id.tag_grid);
		// The count is polled until it reaches 5, so the ids below are read only after the grid
		// has loaded.
		waitFor(() -> grid.getAdapter().getCount() == 5);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			ids.add(((ListAdapter) grid.getAdapter()).getItem(i).getId());
		}
		assertEquals(Arrays.asList(5, 7, 10, 15, 22), ids);

		final TagActivity none = tagPage(tags, 1);
		// For the unknown tag the page shows its empty view and hides its content instead of an
		// empty grid.
		waitFor(() -> none.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.page_content).getVisibility());
	}

	@Test
	public void historyRowOpensCollectPageAtItsAlbumAndEditModeOnlyChecks() throws Exception {
		ListHistoryAdapter adapter = new ListHistoryAdapter(host, albums);
		Intent i = click(adapter, 1);
		assertEquals(CollectPageActivity.class.getName(), i.getComponent().getClassName());
		CollectPageActivity page = Robolectric.buildActivity(CollectPageActivity.class, i).setup().get();
		// Clicking row 1 must open the pager on item 1, which shows the second album's title.
		waitFor(() -> ((ViewPager) page.findViewById(R.id.page_viewpager)).getCurrentItem() == 1);
		assertEquals("城市夜景", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

		// On the same adapter, edit mode turns a click into a toggle of the row's checked flag. A
		// null intent proves no page was opened.
		adapter.setEditMode(true);
		assertNull(click(adapter, 0));
		assertTrue(albums.get(0).isChecked());
		assertNull(click(adapter, 0));
		assertFalse(albums.get(0).isChecked());
	}

	@Test
	public void collectRowOpensVideoPagerAtIndex() throws Exception {
		Intent i = click(new ListCollectAdapter(host, albums), 2);
		assertEquals(PlayVideoPageActivity.class.getName(), i.getComponent().getClassName());
		// -1 as the default makes a missing extra fail instead of matching.
		assertEquals(2, i.getIntExtra("index", -1));
		// The whole list is passed along, not just the clicked album.
		assertEquals(albums, i.getSerializableExtra("albumObject"));
	}
}
