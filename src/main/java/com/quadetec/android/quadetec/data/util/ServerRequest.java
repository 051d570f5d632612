/*
 * Subclasses call startRequest, which starts a new thread on each call and runs post there, so
 * every hook runs on that worker thread. post sends the XML as a UTF-8 POST body, buffers the
 * reply in memory and calls one hook chosen by the status. saveToFile and openStream share the
 * app's private files: a reply saved under a name is read back by that name, with the same-named
 * asset as the fallback.
 */
package com.quadetec.android.quadetec.data.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.quadetec.android.quadetec.data.http.HttpsSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an XML request to one of the app's servers on a worker thread and hands the reply to the
 * hook that its HTTP status selects (HttpPostTask is the simpler sibling with one hook).
 */
public abstract class ServerRequest {

	protected static final int STATUS_OK = 200;          // new data
	protected static final int STATUS_NO_CONTENT = 204;  // nothing for this request
	protected static final int STATUS_NOT_MODIFIED = 304; // the client's copy is the latest

	protected Context context;

	protected void startRequest(final String requestXml, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(requestXml, url);
			}
		}).start();
	}

	private void post(String requestXml, String url) {
		HttpURLConnection conn = null;
		try {
			URL realUrl = new URL(url);
			// Only https addresses run HttpsSetup.configure, and it runs before openConnection
			// creates the connection.
			if ("https".equalsIgnoreCase(realUrl.getProtocol()))
				HttpsSetup.configure();
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.setRequestProperty("connection", "close");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Charset", "UTF-8");
			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
			osw.write(requestXml);
			osw.flush();
			osw.close();

			int status = conn.getResponseCode();
			// Statuses of 400 and up carry their body on getErrorStream, which may be null;
			// readAll turns null into an empty stream and copies the body, so hooks get a stream
			// that does not depend on the open connection.
			InputStream body = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
			// Only 200, 204 and 304 have their own hooks; any other status below 400, such as 201,
			// goes to onOtherResponse, which ignores it by default.
			if (status == STATUS_OK)
				onUpdate(body);
			else if (status == STATUS_NO_CONTENT)
				onNoData(body);
			else if (status == STATUS_NOT_MODIFIED)
				onLatest(body);
			else if (status >= 400)
				onError(body);
			else
				onOtherResponse(body);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed connection, write or read reaches onError with an empty body, the same
			// shape as an error status that has no body.
			onError(new ByteArrayInputStream(new byte[0]));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static InputStream readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (in != null) {
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0)
				buffer.write(chunk, 0, n);
			in.close();
		}
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	protected abstract void onUpdate(InputStream in);

	protected abstract void onLatest(InputStream in);

	protected abstract void onNoData(InputStream in);

	protected abstract void onError(InputStream in);

	protected void onOtherResponse(InputStream in) {
	}

	/** Stores the reply under the app's files directory. */
	protected void saveToFile(InputStream in, String fileName, Context context) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			SystemUtils.copyStream(in, out);
			out.close();
			// Cleared only after a successful close, so the finally block treats a non-null out as
			// a failed write.
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
				// A partly written file is removed so that openStream falls back to the asset
				// instead of reading a truncated copy.
				context.deleteFile(fileName);
			}
		}
	}

	/** The stored copy of a file, or the one shipped in assets when none is stored. */
	protected InputStream openStream(String fileName, Context context) {
		try {
			File file = context.getFileStreamPath(fileName);
			if (file.exists())
				return context.openFileInput(fileName);
			AssetManager assets = context.getAssets();
			return assets.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			// Callers get null when neither the stored file nor the asset can be opened.
			return null;
		}
	}
}
