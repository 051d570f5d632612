/*
 * Base for tasks that POST an XML body to a URL on a background thread and hand the response
 * stream to a subclass. post stores the body and starts a new PostWorker, replacing the worker
 * field, so cancel reaches only the latest request. The worker opens an HTTP or HTTPS connection,
 * calling HttpsSetup.configure first for https, then writes the body as UTF-8. It calls onResponse
 * on its own thread only for status 200, and closes its streams afterwards. parseTimeStamp and
 * openStream are helpers for reading a time_stamp element and for opening a local file with an
 * asset fallback.
 */
package com.quadetec.android.quadetec.data.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.quadetec.android.quadetec.data.http.HttpsSetup;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** 發送http post 將服務器反應的xml string 回傳
 */
public abstract class HttpPostTask {

	protected Activity activity = null;

	protected String requestBody;
	protected PostWorker worker;
	private boolean busy = false;
	
	private final String resultCode0 = "0";
	private final String resultCode1 = "1";
	private final String resultCode2 = "2";
	private final String resultCode3 = "3";
	private final String statusOk = "200";  // OK. The request has succeeded.
	private final String statusNoContent = "204"; // No Content. The server has fulfilled the request but does not need to return an entity-body.
	private final String statusNotModified = "304"; // Not Modified. If-Modified-Since
	private final String statusBadRequest = "400"; // Bad Request.
	private final String statusUnauthorized = "401"; // Unauthorized 
	private final String statusPaymentRequired = "402"; // Payment Required
	private final String statusNotFound = "404"; // Not Found
	private final String statusServerError = "500"; // Server Error. Internal error
	private final String statusUnavailable = "503";
	private final String statusVersionNotSupported = "505"; // HTTP Version Not Supported

	/**
	 * Releases the running request, if any.
	 */
	public void cancel() {
		if (worker != null) {
			worker.release();
		}
	}

	protected void post(final String requestXML, String uri) {

		// The worker reads the body from this shared field when it runs, rather than receiving its
		// own copy.
		this.requestBody = requestXML;
		worker = new PostWorker (uri);
		new Thread(worker).start();
	}

	protected abstract void onResponse (InputStream response);

	/**
	 * Walks start tags in document order and returns the text of the first time_stamp element. The
	 * string "NULL" comes back for a null stream, a parse or I/O error, or a document without that
	 * element.
	 */
	protected String parseTimeStamp (InputStream is)
	{
		if (is == null)
			return "NULL";

		try 
		{
			XmlPullParserFactory   factory   =   XmlPullParserFactory.newInstance(); 
			factory.setNamespaceAware(true); 
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType(); 
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = parser.getName(); 
				switch (eventType)
				{ 
				case XmlPullParser.START_TAG:
				{
					if ("time_stamp".equals(name)) 
					{
						return parser.nextText(); 
					}
					break;
				} 
				}
				eventType = parser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace(); 
		} 
		catch (IOException e) 
		{
			e.printStackTrace(); 
		}

		return "NULL";
	}

	private class PostWorker implements Runnable {

		/**
		 * Volatile so that release, called from another thread, sees the connection and streams
		 * this worker is using.
		 */
		volatile HttpURLConnection conn = null;
		volatile OutputStream out = null;
		volatile InputStream is = null;
		URL realUrl = null;

		private PostWorker(String url){

			// A malformed URL is only printed and leaves realUrl null, so run then ends in its
			// catch without sending anything.
			try {
				realUrl = new URL(url);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		public void run() {
			try 
			{
				if(realUrl.getProtocol().toLowerCase().equals("https")){
					HttpsSetup.configure();

					// Build.VERSION.SDK holds the API level as a string; on levels 8 and below,
					// keep-alive is switched off for the whole process.
					if(Integer.parseInt(Build.VERSION.SDK)<=8)
					{
						// disable keep-alive on old platforms
						System.setProperty("http.keepAlive", "false"); 
					}

					conn = (HttpsURLConnection) realUrl.openConnection();
				}
				else
					conn = (HttpURLConnection) realUrl.openConnection();

				conn.setRequestProperty("connection", "close");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "text/xml");
				conn.setRequestProperty("Charset", "UTF-8");
				// The method and request properties are set before connect, because
				// HttpURLConnection rejects such changes once it is connected.
				conn.connect();

				// POST XML
				out = conn.getOutputStream();
				if (out != null) 
				{
					OutputStreamWriter osw = new OutputStreamWriter(out, "utf-8");
					osw.write(requestBody);
					osw.flush();
					osw.close();
				}

				// 讀取xml
				is = conn.getInputStream();

				// For statuses of 400 and above, getInputStream throws, so those cases reach the
				// catch; other non-200 codes are logged here.
				if (is != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					// 呼叫丟回結果 
					onResponse (is);
				} 
				else 
				{
					Log.d("HttpConnectionDelegate", "conn.getResponseCode() = "+ conn.getResponseCode()); 
				}

				closeStreams();
				conn = null;								
				System.gc();
			} 
			catch (Exception e) 
			{
				closeStreams();
				e.printStackTrace();
			} 							

		}

		private void closeStreams () {
			try 
			{
				if (out != null)
					out.close();
				if (is != null)
					is.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		/**
		 * Meant to be called from another thread: closing the streams and disconnecting makes a
		 * blocked read or write in run fail into its catch.
		 */
		public void release() {

			HttpURLConnection c = conn;
			if (c != null) {
				closeStreams();
				c.disconnect();
			}

			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers a file of that name in the app's private files directory and otherwise opens the
	 * bundled asset. It returns null when the chosen source cannot be opened, and the caller must
	 * close the stream.
	 */
	public InputStream openStream (String file, Context context)
	{
		InputStream is = null;

		//先從 data/data/.../files/ 裡面找來源
		File _common = context.getFileStreamPath(file);

		if(_common.exists())
		{
			try {
				is = context.openFileInput(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		else //找不到就去 assets 拿預設值出來用
		{
			AssetManager mAssetManager = context.getAssets();
			try {
				is = mAssetManager.open(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return is;
	}

	/** Tells the task's screen that the data was updated. */
	static class DataUpdatedToast implements Runnable {
		/**
		 * Must be assigned before run, which shows the update toast on this task's activity.
		 */
		HttpPostTask task;

		@Override
		public void run() {
			ToastHelper.showToastRes(this.task.activity, AppResources.StringRes.server_respond_update);
		}
	}
}
