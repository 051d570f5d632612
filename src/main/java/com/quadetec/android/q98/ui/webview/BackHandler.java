package com.quadetec.android.q98.ui.webview;

import android.app.Activity;

/**
 * Says whether the back key may step back in the web page history. Once a purchase has been
 * finished, going back to the payment form is no longer allowed.
 */
public class BackHandler {
	private final Activity activity;
	private boolean navigateBack = true;

	public BackHandler(Activity activity) {
		this.activity = activity;
	}

	public void onPageLoaded(String url) {
		navigateBack = url == null || !url.contains("/Finish/FinishPurchase");
	}

	public boolean canNavigateBack() {
		return navigateBack && !activity.isFinishing();
	}
}
