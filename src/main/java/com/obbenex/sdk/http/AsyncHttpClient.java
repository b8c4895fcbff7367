/*
 * Small asynchronous HTTP client over HttpURLConnection. get appends the encoded parameters to the
 * URL, and postJson sends a JSON body as a UTF-8 POST. onStart runs on the calling thread. Each
 * call then starts one new thread that connects, writes, reads the whole reply as UTF-8 and posts
 * the outcome to the main looper. There, the handler's success or failure method runs, followed by
 * onFinish.
 */
package com.obbenex.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * HTTP client: the request runs on its own thread and the handler is called on the main thread.
 */
public class AsyncHttpClient {
	/**
	 * In milliseconds (15 s), applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// A null params object sends the URL unchanged. A non-null one always adds "?", even when
		// it holds no entries.
		send(params == null ? url : url + "?" + params.getParamString(), null, handler);
	}

	public void postJson(Context context, String url, JSONObject body, AsyncHttpResponseHandler handler) {
		// body must not be null; its toString gives the compact JSON text sent as the POST body.
		send(url, body.toString(), handler);
	}

	private void send(final String url, final String body, final AsyncHttpResponseHandler handler) {
		handler.onStart();
		// Bound to the main looper, so the callbacks run on the UI thread whichever thread sent
		// the request.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String content = null;
				IOException error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					// A null body leaves the connection's default method, GET.
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					status = connection.getResponseCode();
					// For status 400 and above the error stream is read instead. It may be null,
					// and the content then becomes "".
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					content = in == null ? "" : read(in);
					// A 3xx status also counts as a failure, with a message such as "HTTP 302",
					// and the body that was read still goes to onFailure.
					if (status >= 300) {
						error = new IOException("HTTP " + status);
					}
				} catch (IOException e) {
					error = e;
				}
				// Copied into final locals so the main-thread runnable can capture them.
				final int statusCode = status;
				final String result = content;
				final IOException failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							handler.onSuccess(statusCode, result);
						} else {
							handler.onFailure(failure, result == null ? failure.getMessage() : result);
						}
						handler.onFinish();
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// Stops when read returns -1 at the end of the stream.
		while ((len = in.read(buf)) > 0) {
			bytes.write(buf, 0, len);
		}
		in.close();
		// Decodes all the bytes at once, so a multi-byte character split across two buffers stays
		// whole.
		return bytes.toString("UTF-8");
	}
}
