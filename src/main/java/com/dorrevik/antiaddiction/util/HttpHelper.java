/*
 * Process-wide holder of the executor that every SDK request passes through; submit hands the url,
 * headers, params and callback unchanged to whichever executor is current. The built-in
 * FormPostExecutor starts a thread per request, encodes the params as a UTF-8 form, POSTs it with
 * fixed timeouts and reads the whole reply. The callback then runs on the main thread, with the
 * body or with code -1. A game can swap the executor at any time, and each later submit uses the
 * new one.
 */
package com.dorrevik.antiaddiction.util;

import android.os.Handler;
import android.os.Looper;

import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.net.IHttpExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends every request of the SDK through one executor, the default one unless the game set its
 * own.
 */
public class HttpHelper {
	private static final HttpHelper INSTANCE = new HttpHelper();
	private final IHttpExecutor defaultExecutor = new FormPostExecutor();
	/**
	 * volatile, so a swap made on one thread is seen by submits on other threads.
	 */
	private volatile IHttpExecutor executor = defaultExecutor;

	public static HttpHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * null goes back to the default executor.
	 */
	public void setHttpExecutor(IHttpExecutor executor) {
		this.executor = executor != null ? executor : defaultExecutor;
	}

	public void submit(String url, Map<String, String> headers, Map<String, String> params,
					   GsonHttpCallback<?> callback) {
		executor.execute(url, headers, params, callback);
	}

	/**
	 * POSTs the form with HttpURLConnection on its own thread and answers on the main thread.
	 */
	private static class FormPostExecutor implements IHttpExecutor {
		@Override
		public void execute(final String url, final Map<String, String> headers,
							final Map<String, String> params, final GsonHttpCallback<?> callback) {
			// A new thread for each request, with no pool and no limit on concurrent requests.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A non-200 status and every I/O error both end in the catch below.
						final String body = post(url, headers, params);
						answer(new Runnable() {
							@Override
							public void run() {
								callback.onResponse(body);
							}
						});
					} catch (final IOException e) {
						answer(new Runnable() {
							@Override
							public void run() {
								// -1 marks a transport failure; GsonHttpCallback uses -2 for a
								// body it cannot parse.
								callback.onFailure(-1, e.toString());
							}
						});
					}
				}
			}).start();
		}

		private static void answer(Runnable r) {
			// Posting to the main looper puts both success and failure callbacks on the UI thread.
			new Handler(Looper.getMainLooper()).post(r);
		}

		private static String post(String url, Map<String, String> headers,
								   Map<String, String> params) throws IOException {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// An ampersand goes only between pairs; a map iterating a=1 then b="x y" gives
				// a=1&b=x+y.
				if (form.length() > 0) {
					form.append('&');
				}
				// a null value goes as ""
				String value = e.getValue() == null ? "" : e.getValue();
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// 15 seconds each for connect and read; a timeout is an IOException and so reaches
				// onFailure with -1.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// Set before the custom headers, so a custom header of the same name replaces it.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
				int code = conn.getResponseCode();
				// Only 200 counts as success; even 201 or 204 throws, and onFailure gets a message
				// such as "java.io.IOException: http 500".
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("http " + code);
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				return buf.toString("UTF-8");
			} finally {
				// Runs on every path, including the non-200 throw.
				conn.disconnect();
			}
		}
	}
}
