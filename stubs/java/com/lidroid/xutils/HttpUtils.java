/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client: requests run with HttpURLConnection on a small pool of background threads, and the
 * callbacks run on the main thread. GET answers of send are kept in memory for the configured time.
 *
 * When the system property "ms.server" is set (e.g. http://127.0.0.1:8765), it replaces the scheme,
 * host and port of every request URL; it is read at request time.
 */
public class HttpUtils {

    /** xUtils' defaults: 15 s timeouts, GET answers cached for 60 s. */
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;
    private long cacheExpiry = 60 * 1000;

    private static final int BUFFER_SIZE = 8 * 1024;

    private final Map<String, CachedAnswer> cache = new HashMap<String, CachedAnswer>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
        return this;
    }

    /**
     * Sends a request and hands the body (UTF-8 text) to onSuccess.
     */
    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
            final RequestCallBack<String> callBack) {
        return execute(callBack, new Work<String>() {
            @Override
            public String run(HttpHandler<String> handler) throws IOException, HttpException {
                String target = targetUrl(url);
                boolean useCache = method == HttpRequest.HttpMethod.GET;
                String body = useCache ? cached(target) : null;
                if (body == null) {
                    HttpURLConnection conn = open(target, method);
                    try {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            copy(in, out, handler, -1, null);
                        } finally {
                            in.close();
                        }
                        body = new String(out.toByteArray(), "UTF-8");
                    } finally {
                        conn.disconnect();
                    }
                    if (useCache) {
                        putCache(target, body);
                    }
                }
                return body;
            }
        });
    }

    /**
     * Downloads url into the file target (parent folders are created; an existing file is
     * overwritten) and hands that file to onSuccess. autoResume and autoRename are not supported:
     * every download starts from the beginning and keeps the given name.
     */
    public HttpHandler<File> download(final String url, final String target, RequestParams params,
            boolean autoResume, boolean autoRename, final RequestCallBack<File> callBack) {
        return execute(callBack, new Work<File>() {
            @Override
            public File run(HttpHandler<File> handler) throws IOException, HttpException {
                HttpURLConnection conn = open(targetUrl(url), HttpRequest.HttpMethod.GET);
                File file = new File(target);
                try {
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, handler, conn.getContentLengthLong(), callBack);
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
                return file;
            }
        });
    }

    /** The blocking part of a request, run on a pool thread. */
    private interface Work<T> {
        T run(HttpHandler<T> handler) throws IOException, HttpException;
    }

    /**
     * Runs the work on a pool thread unless the request is cancelled first: onStart, then
     * onSuccess with its result or onFailure with its error (an IOException becomes an HttpException).
     */
    private <T> HttpHandler<T> execute(final RequestCallBack<T> callBack, final Work<T> work) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    return;
                }
                postStart(handler, callBack);
                try {
                    postSuccess(handler, callBack, work.run(handler));
                } catch (HttpException e) {
                    postFailure(handler, callBack, e);
                } catch (IOException e) {
                    postFailure(handler, callBack, new HttpException(e.toString(), e));
                }
            }
        });
        return handler;
    }

    /** Opens the connection; a non-2xx answer is an HttpException. */
    private HttpURLConnection open(String target, HttpRequest.HttpMethod method) throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(method.name());
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            String message = code + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(message);
        }
        return conn;
    }

    /**
     * Copies in to out. With a callback, onLoading(total, current, false) is posted after every
     * 8 KB and once at the end; the copy stops early when the handler is cancelled.
     */
    private void copy(InputStream in, OutputStream out, HttpHandler<?> handler, long total,
            RequestCallBack<File> callBack) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long current = 0;
        long reported = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (handler.isCancelled()) {
                return;
            }
            out.write(buffer, 0, n);
            current += n;
            if (callBack != null && current - reported >= BUFFER_SIZE) {
                reported = current;
                postLoading(handler, callBack, total, current);
            }
        }
        if (callBack != null && current != reported) {
            postLoading(handler, callBack, total, current);
        }
    }

    /** The URL to request: "ms.server" in place of scheme, host and port. */
    private static String targetUrl(String url) throws IOException {
        String server = System.getProperty("ms.server");
        if (server != null && server.length() > 0) {
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            url = server + new URL(url).getFile();
        }
        return url;
    }

    private synchronized String cached(String url) {
        CachedAnswer answer = cache.get(url);
        if (answer == null) {
            return null;
        }
        if (System.currentTimeMillis() - answer.time >= cacheExpiry) {
            cache.remove(url);
            return null;
        }
        return answer.body;
    }

    private synchronized void putCache(String url, String body) {
        if (cacheExpiry > 0) {
            cache.put(url, new CachedAnswer(body, System.currentTimeMillis()));
        }
    }

    private <T> void postStart(final HttpHandler<T> handler, final RequestCallBack<T> callBack) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private void postLoading(HttpHandler<?> handler, final RequestCallBack<File> callBack,
            final long total, final long current) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private <T> void postSuccess(HttpHandler<T> handler, final RequestCallBack<T> callBack, final T result) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private <T> void postFailure(HttpHandler<T> handler, final RequestCallBack<T> callBack, final HttpException e) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    /** Runs the callback on the main thread unless the request was cancelled by then. */
    private void post(final HttpHandler<?> handler, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    callback.run();
                }
            }
        });
    }

    private static class CachedAnswer {
        final String body;
        final long time;

        CachedAnswer(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }
}
