/*
 * Checks the static notice methods of Quadetec, each shown over an activity the test builds first.
 * Each test reads the newest dialog through ShadowDialog and clicks a button. It then idles the
 * main looper so work the click handler posted runs before the started intent or stored choice is
 * checked. The expiry notice depends on the static fields Client.expiryMessage and
 * Client.canRenew, which are reset after every test.
 */
package com.quadetec.android.quadetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quadetec.android.q98.ui.webview.WebViewActivity;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.guide.help_home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The expiry and billing notices stay in force and show when the account says so. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryNoticeTest {

	/**
	 * These statics outlive a test within the same run; without the reset a later test would see a
	 * notice it did not ask for.
	 */
	@After
	public void clear() {
		Client.expiryMessage = null;
		Client.canRenew = false;
	}

	/**
	 * The cast expects the androidx AlertDialog; another kind of dialog shown last would fail with
	 * ClassCastException.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void expiryNoticeShowsTheDateAndOffersRenewal() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Quadetec.showExpiryNotice();
		// With expiryMessage still null no dialog is created at all.
		assertNull("no message from the server, no notice", ShadowDialog.getLatestDialog());
		// The %s is filled with a date, so only the fixed prefix of the message is compared.
		Client.expiryMessage = "Your plan ends on %s.";
		Client.canRenew = true;
		Quadetec.showExpiryNotice();
		AlertDialog dialog = latest();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Your plan ends on "));
		// Renewal is offered because canRenew is true; the click leads to the web page started
		// from the activity built above.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void choosingTheFreeVersionClearsDataAndEndsTheExpiryDialog() {
		Robolectric.buildActivity(AppCompatActivity.class).setup();
		Quadetec.showExpiryDialog();
		// The negative button opens a confirmation dialog, whose positive button then chooses the
		// free version.
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SystemUtils.isFreeVersionChosen());
		AlertDialog cleared = latest();
		// Once the free version is chosen no new dialog appears, so the latest dialog is still the
		// earlier one.
		Quadetec.showExpiryDialog();
		assertEquals(cleared, latest());
	}

	@Test
	public void billingTipAsksLoggedOutUsersToLogIn() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Nothing logs in during this test, so the tip is the one for logged-out users.
		Quadetec.showBillingTip(activity);
		assertNotNull(latest());
		assertEquals(activity.getString(com.quadetec.android.q98.R.string.billing_tip_login),
				((TextView) latest().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void expiredServiceNoticeLeadsToTheContractPage() {
		// a screen of the app in front (the notice shows only over one)
		Activity activity = Robolectric.buildActivity(help_home.class).setup().get();
		// The notice is posted to the main looper, so it appears only after the idle.
		Quadetec.showServiceExpired();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = latest();
		assertEquals(activity.getString(com.quadetec.android.q98.R.string.service_expired),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
