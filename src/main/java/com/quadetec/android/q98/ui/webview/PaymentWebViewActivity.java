package com.quadetec.android.q98.ui.webview;

import android.os.Bundle;

/** The web screen opened on the payment page when the caller names no other page. */
public class PaymentWebViewActivity extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("url") == null)
			getIntent().putExtra("url", getPaymentUrl());
		super.onCreate(savedInstanceState);
	}
}
