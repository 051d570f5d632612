/*
 * Sends one HTTP exchange off the calling thread. The URL and method are fixed at construction,
 * and the body and callback are set before send. send starts a new thread that runs fetch. fetch
 * opens the connection, writes a POST body as UTF-8 JSON, reads the whole reply and decodes it as
 * UTF-8. If any exception occurs, or if there is no stream to read, fetch returns null and the
 * callback is not called, so the caller gets no signal of the failure.
 */
package com.quadetec.android.quadetec.data.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request with a text body, sent on its own thread; the reply text goes to the callback.
 */
public class HttpRequest {

	public enum HttpMethod { GET, POST }

	public interface ResponseCallback {
		void onResponse(String response);
	}

	private final String url;
	private final HttpMethod method;
	private String body;
	private ResponseCallback callback;

	public HttpRequest(String url, HttpMethod method) {
		this.url = url;
		this.method = method;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public void send() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = fetch();
				// The callback runs on the worker thread, not on the thread that called send.
				if (response != null && callback != null)
					callback.onResponse(response);
			}
		}).start();
	}

	private String fetch() {
		HttpURLConnection conn = null;
		try {
			// The HTTPS defaults must be installed before this connection is opened, because they
			// apply only to connections opened afterwards.
			if (url.startsWith("https"))
				HttpsSetup.configure();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST && body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or higher reads the error stream, so the server's error text also
			// reaches the callback.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				return null;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(chunk)) > 0)
				buffer.write(chunk, 0, n);
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the success path and the failure path, so the connection is released
			// either way.
			if (conn != null)
				conn.disconnect();
		}
	}
}
