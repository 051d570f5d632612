package com.quadetec.android.q98.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.quadetec.android.q98.R;
import com.quadetec.android.q98.ui.register.ActivityRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		// a device has an id (the sandbox has none until one is set); the sign-up page carries it, reversed
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(loaded.startsWith(next.getStringExtra("url") + "?app_id="));
		assertTrue(loaded.endsWith("&uid=6f5e4d3c2b1a"));
	}

	@Test
	public void paymentPageOpensWithoutAGivenUrl() {
		PaymentWebViewActivity page = Robolectric.buildActivity(PaymentWebViewActivity.class).setup().get();
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(WebViewActivity.getPaymentUrl(), loaded);
		assertTrue(loaded.contains("/Payment/Index?app_id="));
	}
}
