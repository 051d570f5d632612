/*
 * Calls each broadcast receiver's onReceive directly, with the application as context and an empty
 * intent. It then reads the started activity from the application's shadow and checks that it
 * targets the Quadetec main screen. The quick-launch test also checks that the intent carries the
 * clear-top flag.
 */
package com.quadetec.android.quadetec.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The quick-launch and important-message broadcasts bring up the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchReceiversTest {

	@Test
	public void quickLaunchStartsTheMainScreenWhenNotRunning() {
		Application app = RuntimeEnvironment.getApplication();
		// An empty intent is enough here, and no broadcast is sent; the receiver is called like a
		// plain method.
		new QuickLaunchReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Quadetec.class.getName(), started.getComponent().getClassName());
		// The mask keeps only the CLEAR_TOP bit, so any other flags on the intent do not affect
		// the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void importantMessageInTheBackgroundBringsUpTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// no screen of the app is in front (an earlier test may have left one resumed)
		ReflectionHelpers.setStaticField(ParentActivity.class, "foreground", false);
		new ImportantMessageReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Quadetec.class.getName(), started.getComponent().getClassName());
	}
}
