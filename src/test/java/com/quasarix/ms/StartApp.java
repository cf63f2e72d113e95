/*
 * Launches IndexActivity against the server named by ms.server on a simulated Wi-Fi network. It
 * polls the main looper until the first album title appears or the failure view shows. It then
 * prints the nav tab labels, that title and which state ended the wait. Finally it draws the decor
 * view into a bitmap and saves it as a PNG.
 */
package com.quasarix.ms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasarix.ms.view.IndexActivity;
import com.tellalia.jinqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's start: the host's part only. Launches IndexActivity against the server named by
 * -Dms.server, waits for the first page, prints what it shows and writes target/start.png.
 * Not part of the test run (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Fails at once rather than waiting ten seconds on a server that was never named.
		if (System.getProperty("ms.server") == null) {
			throw new IllegalStateException("start with -Dms.server=http://127.0.0.1:<port>");
		}
		// Wi-Fi avoids the mobile-data question, which would otherwise hold up loading.
		AppTestSupport.network(ConnectivityManager.TYPE_WIFI);
		final IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.txt_title);
		final View failure = activity.findViewById(R.id.view_failure);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait; waitFor throws if neither happens within 10 s.
				return title.getText().length() > 0 || failure.isShown();
			}
		});
		RecyclerView nav = (RecyclerView) activity.findViewById(R.id.index_nav);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < nav.getChildCount(); i++) {
			tabs.append(((TextView) nav.getChildAt(i).findViewById(R.id.index_nav_txt)).getText()).append(' ');
		}
		System.out.println("tabs: " + tabs.toString().trim());
		System.out.println("first album: " + title.getText());
		// page_content shown means the data arrived; otherwise the failure view is what ended the
		// wait.
		System.out.println("state: " + (activity.findViewById(R.id.page_content).isShown() ? "content" : "failure"));

		View root = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view; the drawing yields real pixels only because of NATIVE
		// graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
