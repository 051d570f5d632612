/*
 * Shows a progress dialog from the start of each page load until it finishes, then passes the
 * finished URL to BackHandler, which decides whether back may still step through the page history;
 * the loading flag spans the same interval.
 */
package com.quadetec.android.q98.ui.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;

/** Shows a progress dialog while a page loads and tells the back handler where the page is. */
public class WebClient extends WebViewClient {
	private final BackHandler backHandler;
	private final Activity activity;
	private ResponsiveProgressDialog progress;
	private boolean loading;

	public WebClient(BackHandler backHandler, Activity activity) {
		this.backHandler = backHandler;
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		loading = true;
		// Loads that start while a dialog is still showing reuse it; none is shown once the screen
		// is finishing.
		if (!activity.isFinishing() && (progress == null || !progress.isShowing()))
			progress = ResponsiveProgressDialog.createAndShow(activity, "", "");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loading = false;
		backHandler.onPageLoaded(url);
		dismissProgress();
	}

	public boolean isLoading() {
		return loading;
	}

	public void dismissProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
		// Cleared even when not showing, so the next load creates a new dialog.
		progress = null;
	}
}
