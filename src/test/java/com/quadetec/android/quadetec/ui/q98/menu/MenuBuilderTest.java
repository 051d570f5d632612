/*
 * Checks where the menu's taps lead for an account without paid rights: either the activity intent
 * a tap starts or the dialog it shows instead. Each test builds a bare AppCompatActivity as the
 * host, then builds a MenuFrameView on it or calls MenuBuilder.handleClick, and reads the started
 * intent from the host's Robolectric shadow. getNextStartedActivity removes the intent it returns,
 * so each tap's intent has to be read before the next tap. The last test logs in against
 * StandInServer first.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quadetec.android.q98.R;
import com.quadetec.android.q98.ui.webview.WebViewActivity;
import com.quadetec.android.q98.ui.register.ActivityRegister;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationActivity;
import com.quadetec.android.quadetec.ui.setting.Q98_PreferencesSetting;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity;
import com.quadetec.android.quadetec.ui.watchlist.Watchlist_ActionPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

/** The trend icon page and the submenus, for an account without paid rights (not logged in). */
@RunWith(RobolectricTestRunner.class)
public class MenuBuilderTest {

	/**
	 * Clicks the view with this id in the icon frame and returns the intent that click started. It
	 * returns null when the click started nothing, as when a gated icon opens a dialog instead.
	 */
	private static Intent tap(Activity host, MenuFrameView icons, int id) {
		icons.findViewById(id).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void trendIconsOpenTheirScreensOrAskToLogIn() {
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MenuFrameView icons = new MenuFrameView(host, 0);
		Intent typed = tap(host, icons, R.id.ImageView1);
		assertEquals(Trend_Activity.class.getName(), typed.getComponent().getClassName());
		// The -1 default makes a missing extra fail rather than match an ordinal. ImageView1 and
		// ImageView2 both open Trend_Activity and differ only in this mode value.
		assertEquals(Trend_Activity.ActivityMode.TYPED.ordinal(), typed.getIntExtra("trend_activity", -1));
		assertEquals(Trend_Activity.ActivityMode.DIY.ordinal(), tap(host, icons, R.id.ImageView2).getIntExtra("trend_activity", -1));
		assertEquals(Watchlist_ActionPlan.class.getName(), tap(host, icons, R.id.ImageView3).getComponent().getClassName());
		// no action-plan right before a login: the action icon asks to log in first
		assertNull(tap(host, icons, R.id.ImageView5));
		AlertDialog askLogin = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(host.getString(R.string.billing_tip_login),
				((android.widget.TextView) askLogin.findViewById(android.R.id.message)).getText().toString());
	}

	/**
	 * ImageView4 starts nothing directly. The positive button of its upgrade dialog leads on, and
	 * the test checks where.
	 */
	@Test
	public void trendLineWithoutTheRightAsksForAnUpgrade() {
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		new MenuFrameView(host, 0).findViewById(R.id.ImageView4).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued tasks, so whatever the button click posted has run before
		// the started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// an unregistered trend user is sent to the register page first
		assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceGridItemsOpenTheirScreens() {
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// The Service item routes to stockmenuActivity. That activity is then built from the same
		// intent, so it sees the extras the menu set.
		MenuBuilder.handleClick(host, MenuBuilder.MenuItem2.Service);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(stockmenuActivity.class.getName(), next.getComponent().getClassName());
		stockmenuActivity menu = Robolectric.buildActivity(stockmenuActivity.class, next).setup().get();
		GridView grid = menu.findViewById(R.id.q98_grid_view);
		// payment (the register page first, no account yet), connection, preferences, upgrade, version,
		// password, store
		String web = WebViewActivity.class.getName(), settings = SettingConnection.class.getName();
		// One expected class per grid position, in adapter order. The null at position 3 means the
		// upgrade item starts no activity, and positions 1, 4 and 5 all open SettingConnection.
		// The count check makes an added or removed item fail here rather than shift the rest.
		String[] opens = { web, settings, Q98_PreferencesSetting.class.getName(), null, settings, settings, web };
		assertEquals(opens.length, grid.getAdapter().getCount());
		for (int i = 0; i < opens.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent started = shadowOf(menu).getNextStartedActivity();
			// A missing intent is compared as null, so position 3 passes only when nothing
			// started. The "item i" message names the failing position.
			assertEquals("item " + i, opens[i], started == null ? null : started.getComponent().getClassName());
			// Positions that share a target class are told apart by their extras: the register URL
			// at 0, passwordMode at 5 and the service URL at 6.
			if (i == 0)
				assertEquals(ActivityRegister.getRegisterUrl(), started.getStringExtra("url"));
			if (i == 5)
				assertTrue(started.getBooleanExtra("passwordMode", false));
			if (i == 6)
				assertEquals(WebViewActivity.getServiceUrl(), started.getStringExtra("url"));
		}
	}

	/**
	 * Logs in, then taps three gated icons. The finally block logs out and stops the server even
	 * when an assertion fails, so no session or running server carries into other tests.
	 */
	@Test
	public void unpaidAccountGetsTheBillingTipWithTheEducationPage() throws Exception {
		StandInServer server = StandInServer.startForApp();
		try {
			SettingConnection.applyApnSettings(RuntimeEnvironment.getApplication());
			// Drops service info cached by an earlier login, so this login sends its own auth
			// request to the server just started.
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			// Polls up to 400 times with 50 ms sleeps, about 20 seconds, idling the main looper
			// each round so that login callbacks posted there can run.
			for (int i = 0; i < 400 && !Client.isLoggedIn(); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			assertTrue(Client.isLoggedIn());
			Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
			MenuFrameView icons = new MenuFrameView(host, 0);
			// action plan, portfolio, journal: each with its own education page
			int[] ids = { R.id.ImageView5, R.id.ImageView6, R.id.ImageView7 };
			String[] pages = { "/edu/4.html", "/edu/6.html", "/edu/7.html" };
			for (int i = 0; i < ids.length; i++) {
				// Each of these icons starts nothing and shows the billing tip. The tip's negative
				// button then opens ExplanationActivity with that icon's own page.
				assertNull(tap(host, icons, ids[i]));
				AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
				assertEquals(host.getString(R.string.billing_tip_message),
						((android.widget.TextView) tip.findViewById(android.R.id.message)).getText().toString());
				tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				ShadowLooper.idleMainLooper();
				Intent education = shadowOf(host).getNextStartedActivity();
				assertEquals(ExplanationActivity.class.getName(), education.getComponent().getClassName());
				assertTrue(education.getStringExtra("url").endsWith(pages[i]));
			}
			// the tip's other button leads to the payment page of the account
			tap(host, icons, R.id.ImageView6);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the start posted by the positive button run before the payment URL extra is
			// read.
			ShadowLooper.idleMainLooper();
			assertEquals(WebViewActivity.getPaymentUrl(), shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		} finally {
			Client.onLoginFailure();
			server.stop();
		}
	}
}
