/*
 * Tests ShareMenu by sharing to a hand-built mail target and reading the intents the activity
 * starts from Robolectric's queue. Choice 1 must give a plain send intent to that package whose
 * text holds the store link. Choice 0 must give an image send that carries a URI from the app's
 * own provider and grants the receiver read access to it.
 */
package com.quadetec.android.q98.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a screenshot or the text with the store link to the app the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

	/**
	 * A minimal chooser entry: the activity and its application both name package mail, which the
	 * test expects back in the started intent's component.
	 */
	private static ResolveInfo target() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = "mail.Compose";
		info.activityInfo.packageName = "mail";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = "mail";
		return info;
	}

	@Test
	public void sharesTextAndScreenshotWithTheChosenApp() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ShareMenu share = new ShareMenu(activity);
		// Choice 1 is the text share; each started intent is taken off the shadow's queue, so the
		// next read sees only the later share.
		share.shareTo(target(), 1);
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("mail", text.getComponent().getPackageName());
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

		share.shareTo(target(), 0);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals("image/*", image.getType());
		Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.quadetec.android.q98.provider", stream.getAuthority());
		// Without the read grant flag the receiving app could not open the provider URI.
		assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
