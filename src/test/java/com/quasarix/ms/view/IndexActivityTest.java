package com.quasarix.ms.view;

import android.net.ConnectivityManager;
import android.widget.TextView;

import com.tellalia.jinqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import static com.quasarix.ms.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	@Before
	public void setUp() throws Exception {
		startServer();
		network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void startShowsRecommendFirstAlbumAndPlaysIt() throws Exception {
		final IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.txt_title);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("海边日落", title.getText().toString());
		JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
		assertNotNull(player);
		assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
	}
}
