/*
 * Checks that QuadetecApplication, which Robolectric creates from the manifest, is the app context
 * and serves the app's string resources. It also checks that it tracks the current activity
 * through start and stop. Starting a second activity makes it current; stopping the first leaves
 * the second current, and stopping the second leaves none.
 */
package com.quadetec.android.quadetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.quadetec.android.q98.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuadetecApplicationTest {

	/** The manifest's application keeps the app context (with the linked resources) and the started activity. */
	@Test
	public void keepsContextAndCurrentActivity() {
		assertSame(RuntimeEnvironment.getApplication(), QuadetecApplication.getAppContext());
		assertEquals("Quadetec", QuadetecApplication.getAppContext().getString(R.string.app_name));
		// Only create and start are run, so the tracking shown here follows start and stop, not
		// resume.
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
		assertSame(first.get(), QuadetecApplication.getCurrentActivity());
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
		// Stopping an activity that is no longer current must not clear or change the current one.
		first.stop();
		assertSame(second.get(), QuadetecApplication.getCurrentActivity());
		second.stop();
		assertNull(QuadetecApplication.getCurrentActivity());
	}
}
