package com.quadetec.android.quadetec.ui.candlestick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/** Today's pattern targets (MenuBuilder's Pattern_EOD_New_Target item); a class of its own, so that no other test's session shares its JVM. */
@RunWith(RobolectricTestRunner.class)
public class EodTargetTest {

	@Test
	public void eodTargetListsThePatternsWithHitsAndOpensTheirResults() throws Exception {
		StandInServer server = StandInServer.startForApp();
		Application app = RuntimeEnvironment.getApplication();
		try {
			SettingConnection.applyApnSettings(app);
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			waitFor(() -> Client.isLoggedIn());
			// as MenuBuilder opens it: the counts of today's pattern screens (ids TPN..) from the server
			Eod_Target_Activity targets = Robolectric.buildActivity(Eod_Target_Activity.class).setup().get();
			ListView patterns = (ListView) targets.findViewById(R.id.listView1);
			waitFor(() -> patterns.getAdapter().getCount() > 0);

			// the count the row shows (the stand-in's: every symbol with daily bars) goes with the results
			View first = patterns.getAdapter().getView(0, null, patterns);
			int shown = Integer.parseInt(((TextView) first.findViewById(R.id.textView1)).getText().toString());
			patterns.performItemClick(first, 0, 0);
			waitFor(() -> shadowOf(targets).peekNextStartedActivity() != null);
			Intent found = shadowOf(targets).getNextStartedActivity();
			assertEquals(Candlestick_Result_Activity.class.getName(), found.getComponent().getClassName());
			assertEquals(shown, found.getIntExtra("eod_count", 0));
			assertTrue(found.getIntExtra("totle", 0) > 0);
		} finally {
			Client.onLoginFailure();
			server.stop();
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
