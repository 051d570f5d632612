package com.quadetec.android.q98.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadetec.android.q98.ui.webview.WebViewActivity;

/**
 * The register screen: it opens the sign-up page. ActivityLogin builds on it for the login form.
 */
public class ActivityRegister extends RegisterBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getClass() == ActivityRegister.class) {
			selectRegister(null);
			finish();
		}
	}

	public static String getRegisterUrl() {
		return ActivityLogin.getRegisterUrl();
	}

	public void selectRegister(View v) {
		openUrl(getRegisterUrl());
	}

	/** Opens the page in the web screen, where back steps through the page history. */
	public void openUrl(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("handleBack", true);
		startActivity(new Intent(this, WebViewActivity.class).putExtras(bundle));
	}
}
