/*
 * Drives the register, payment and login pages of the trend build under Robolectric.
 * ActivityRegister hands WebViewActivity the sign-up URL in a url extra and finishes; the web
 * view's last loaded URL then shows the query the page appends. The login test runs against
 * StandInServer and resets the client's static session first. It then polls the main looper until
 * the page finishes, and logs out and stops the server in finally.
 */
package com.quadetec.android.q98.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;



import com.quadetec.android.q98.R;
import com.quadetec.android.q98.ui.register.ActivityLogin;
import com.quadetec.android.q98.ui.register.ActivityRegister;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/** The register and payment pages of the trend build. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPaymentTest {

	@Test
	public void registerOpensTheSignUpPage() {
		// setup runs create through resume, so the forward to the web page has already been
		// recorded when the next line reads it.
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ActivityRegister.getRegisterUrl(), next.getStringExtra("url"));
		assertTrue(register.isFinishing());

		// a device has an id (the sandbox has none until one is set); the sign-up page carries it, reversed
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
		// Building the page from the same intent passes it the url extra; the device id set above
		// comes back reversed, a1b2c3d4e5f6 becoming 6f5e4d3c2b1a, as the last query parameter.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(loaded.startsWith(next.getStringExtra("url") + "?app_id="));
		assertTrue(loaded.endsWith("&uid=6f5e4d3c2b1a"));
	}

	@Test
	public void paymentPageOpensWithoutAGivenUrl() {
		// No intent is given, so the page has no url extra and the payment URL is what it loads.
		PaymentWebViewActivity page = Robolectric.buildActivity(PaymentWebViewActivity.class).setup().get();
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(WebViewActivity.getPaymentUrl(), loaded);
		assertTrue(loaded.contains("/Payment/Index?app_id="));
	}

	@Test
	public void loginPageLogsInWithTheLinkedAccount() throws Exception {
		// The try/finally makes sure the server stops and the client is logged out even when an
		// assertion fails.
		StandInServer server = StandInServer.startForApp();
		try {
			SettingConnection.applyApnSettings(RuntimeEnvironment.getApplication());
			// The session lives in statics; a token left by an earlier test would skip the request
			// to this server.
			Client.getAuthManager().resetServiceInfo();
			// Set to true here so the assertion after login shows that a successful login clears
			// it.
			PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setLoginRequired(true);
			// no account stored on the device yet (else the page's resume logs in with it before the button is pressed)
			CredentialStore.saveAccount("");
			CredentialStore.savePassword("");
			// The account query parameter of the VIEW intent fills the account field.
			ActivityLogin page = Robolectric.buildActivity(ActivityLogin.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/login?account=demo@example.com"))).setup().get();
			EditText account = page.findViewById(R.id.account), password = page.findViewById(R.id.password);
			assertEquals("demo@example.com", account.getText().toString());

			// empty fields are refused on the device
			page.findViewById(R.id.login_button).performClick();
			// The refusal shows as a toast with a custom view, so its text is read from the
			// R.id.message view inside it.
			android.widget.TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.message);
			assertEquals(page.getString(R.string.please_key_in), toast.getText().toString());

			password.setText("demo1234");
			page.findViewById(R.id.login_button).performClick();
			// The login request finishes off the main thread, so the test waits for the page to
			// finish rather than asserting at once.
			waitFor(() -> page.isFinishing());
			assertTrue(Client.isLoggedIn());
			assertFalse(PreferenceStore.getInstance(page).isLoginRequired());
			assertEquals("demo@example.com", CredentialStore.getAccountId());
		} finally {
			// Clears the logged-in state so later tests start logged out.
			Client.onLoginFailure();
			server.stop();
		}
	}

	/**
	 * Polls the condition; each round advances the main looper's clock by 100 ms, so posted
	 * callbacks run, and sleeps 50 ms of real time so the network thread can progress. It fails
	 * with "timed out" once 60 s of wall time have passed.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
