package com.quadetec.android.q98.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quadetec.android.q98.R;
import com.quadetec.android.q98.ui.register.ActivityRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The register and payment pages of the trend build. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPaymentTest {

	@Test
	public void registerOpensTheSignUpPage() {
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ActivityRegister.getRegisterUrl(), next.getStringExtra("url"));
		assertTrue(register.isFinishing());
	}

	@Test
	public void paymentPageOpensWithoutAGivenUrl() {
		PaymentWebViewActivity page = Robolectric.buildActivity(PaymentWebViewActivity.class).setup().get();
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(WebViewActivity.getPaymentUrl(), loaded);
		assertTrue(loaded.contains("/Payment/Index?app_id="));
	}
}
