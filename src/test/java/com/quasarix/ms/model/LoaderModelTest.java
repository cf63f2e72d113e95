/*
 * Checks LoaderModel's message protocol against the stub server. Each LoadData overload posts
 * LOAD_DATA_* codes to handler, with the parsed list, bean or raw string in obj. load runs one
 * request and waits on the answered counter kept by the wrapped HttpUtils. It then idles the main
 * looper, so every posted message is in got before the codes are compared.
 */
package com.quasarix.ms.model;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quasarix.ms.AppTestSupport.*;
import static com.quasarix.ms.model.LoaderModel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoaderModelTest {
	/**
	 * Each test appends the page number; pageSize=20 makes the first page full.
	 */
	private static final String LIST = Constants.URL_LIST + "pageSize=20&page=";
	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			// Copied because the looper recycles the original after handleMessage returns.
			got.add(Message.obtain(m));
		}
	};
	/**
	 * Raised only after the model's own callback has returned, so every message of that answer has
	 * been posted by then.
	 */
	private int answered;
	/** Counts finished requests, so a test knows when every message of an answer is out. */
	private final HttpUtils http = new HttpUtils() {
		@Override
		public HttpHandler<String> send(HttpRequest.HttpMethod m, String url, final RequestCallBack<String> cb) {
			return super.send(m, url, new RequestCallBack<String>() {
				public void onStart() {
					cb.onStart();
				}

				public void onSuccess(ResponseInfo<String> r) {
					cb.onSuccess(r);
					answered++;
				}

				public void onFailure(HttpException e, String s) {
					cb.onFailure(e, s);
					answered++;
				}
			});
		}
	};
	private Application app;
	private LoaderModel model;

	@Before
	public void setUp() throws Exception {
		startServer();
		network(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
		model = new LoaderModel(app, http, handler);
	}

	/** Runs the request, waits for its answer and gives the codes of the messages sent. */
	private List<Integer> load(Runnable request) throws Exception {
		got.clear();
		// The wait compares against the value taken before the request, so earlier answers cannot
		// satisfy it.
		int before = answered;
		request.run();
		waitFor(() -> answered > before);
		// One more idle delivers any message posted after the last poll.
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> whats = new ArrayList<>();
		for (Message m : got) {
			whats.add(m.what);
		}
		return whats;
	}

	private Object last() {
		return got.get(got.size() - 1).obj;
	}

	@Test
	public void listAnswersCarryTotalCountNoMoreAndEmpty() throws Exception {
		assertEquals(Arrays.asList(LOAD_DATA_LOADING, LOAD_DATA_SUCCESS), load(() -> model.LoadData(7, LIST + 1, null, Album.class)));
		Message ok = got.get(1);
		List<Album> albums = (List<Album>) ok.obj;
		assertEquals(20, albums.size());
		assertEquals("海边日落", albums.get(0).getTitle());
		// arg1 echoes the 7 passed as the first argument.
		assertEquals(7, ok.arg1);
		// arg2 is the total count: 24 albums, so page 1 holds 20 and page 2 the remaining 4.
		assertEquals(24, ok.arg2);

		// The short last page adds LOAD_DATA_NOMORE after the data.
		assertEquals(Arrays.asList(LOAD_DATA_LOADING, LOAD_DATA_SUCCESS, LOAD_DATA_NOMORE),
				load(() -> model.LoadData(LIST + 2, Album.class)));
		assertEquals(4, ((List<Album>) got.get(1).obj).size());

		assertEquals(Arrays.asList(LOAD_DATA_LOADING, LOAD_DATA_EMPTY),
				load(() -> model.LoadData(Constants.URL_TAG + "tag=none&pageSize=20&page=1", Album.class)));

		assertEquals(Arrays.asList(LOAD_DATA_LOADING, LOAD_DATA_SUCCESS),
				load(() -> model.LoadData(Constants.URL_CATE + app.getPackageName(), Cate.class)));
		List<Cate> cates = (List<Cate>) last();
		assertEquals(5, cates.size());
		assertEquals("推荐", cates.get(0).getName());
		// The category list carries no total, so arg2 is 0.
		assertEquals(0, got.get(1).arg2);
	}

	@Test
	public void beansAndRawData() throws Exception {
		load(() -> model.LoadData(Constants.URL_PAGE + "&album_id=1", PhotoBean.class));
		List<Photo> photos = ((PhotoBean) last()).getImages();
		assertEquals(3, photos.size());
		assertEquals(101, photos.get(0).getId());
		assertEquals(1, photos.get(0).getAlbumId());

		load(() -> model.LoadData(Constants.URL_CATE + app.getPackageName(), SettingBean.class));
		SettingBean setting = (SettingBean) last();
		assertEquals("热门", setting.getSite().get(1).getName());
		assertTrue(setting.getTags().contains("vlog"));

		assertEquals(Arrays.asList(LOAD_DATA_LOADING, LOAD_DATA_SUCCESS),
				load(() -> model.LoadData(Constants.URL_PAGE + "&album_id=2")));
		// Without a type the raw text is sent; for album 2 it begins with its images array.
		assertTrue(((String) last()).startsWith("{\"images\":[{\"id\":201"));

		// When a JSON string is supplied, the test expects obj to be that string's data field,
		// "given".
		load(() -> model.LoadData(Constants.URL_PAGE + "&album_id=2", "{\"err_code\":\"0\",\"data\":\"given\"}"));
		assertEquals("given", last());
	}

	@Test
	public void failuresNoNetworkAndParseErrors() throws Exception {
		assertEquals(Arrays.asList(LOAD_DATA_LOADING, LOAD_DATA_FAILURE),
				load(() -> model.LoadData(Constants.URL_PAGE + "&album_id=99", PhotoBean.class)));
		// For a failed answer, obj carries the server's message text.
		assertEquals("album not found", last());

		// A non-JSON response (an image) and an unknown path both end in LOAD_DATA_EXCEPTION as
		// the second message.
		assertEquals(LOAD_DATA_EXCEPTION, (int) load(() -> model.LoadData(Constants.BASE_URL.replace("api/", "media/c1.png"))).get(1));
		assertEquals(LOAD_DATA_EXCEPTION, (int) load(() -> model.LoadData(Constants.BASE_URL + "v1/nothing")).get(1));

		network(null);
		got.clear();
		// With no network the call returns null and posts one LOAD_Wifi_EXCEPTION carrying 3 in
		// arg1. No request is made, so answered never changes and load cannot be used; the looper
		// is idled directly instead.
		assertNull(model.LoadData(3, LIST + 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(LOAD_Wifi_EXCEPTION, got.get(0).what);
		assertEquals(3, got.get(0).arg1);
	}

	@Test
	public void quietModeSendsOnlyParsedResults() throws Exception {
		// Quiet mode sends only the parsed page, with neither LOADING nor NOMORE.
		assertEquals(Arrays.asList(LOAD_DATA_SUCCESS), load(() -> model.LoadData(0, LIST + 2, true, 0, null, Album.class)));
		// In quiet mode a failure, a raw answer or an exception sends nothing at all.
		assertEquals(Arrays.asList(), load(() -> model.LoadData(0, Constants.URL_PAGE + "&album_id=99", true, null)));
		assertEquals(Arrays.asList(), load(() -> model.LoadData(0, LIST + 1, true, null)));
		assertEquals(Arrays.asList(), load(() -> model.LoadData(0, Constants.BASE_URL + "v1/nothing", true, null)));
	}
}
