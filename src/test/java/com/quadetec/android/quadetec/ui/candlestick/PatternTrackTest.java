package com.quadetec.android.quadetec.ui.candlestick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The pattern tracks (MenuBuilder's Parttern_track item), behind the account's track right. */
@RunWith(RobolectricTestRunner.class)
public class PatternTrackTest {

	@Test
	public void withTheRightTheTrackedPatternListsItsTracksWithTheServersPrices() throws Exception {
		StandInServer server = StandInServer.startForApp();
		Application app = RuntimeEnvironment.getApplication();
		try {
			server.grant("strategy_alert");
			SettingConnection.applyApnSettings(app);
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			// Login completes in the background; waitFor pumps the main looper until Client
			// reports a session, or fails after 20 seconds.
			waitFor(() -> Client.isLoggedIn());
			// a hit of the first pattern's daily search, tracked as Candlestick_Result_Activity.addTrack stores it
			String date = LocalDate.now().minusDays(20).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
			TrackManager store = new TrackManager(app);
			// The TrackManager on the application context writes the same database the track
			// screens read. The assertion stops the test at once if the insert is refused, rather
			// than later at an empty list.
			assertTrue(store.addTrack("QXTR:US", 10f, date, 0, 0, 0, 0));
			// the search that found it looked the symbol up on the server
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QXTR", 1 });
			waitFor(() -> CommodityRepository.cache.hasCommodity("QXTR:US"));

			// A bare Activity stands in as the menu's host, so the intent MenuBuilder starts can
			// be taken from its shadow and checked instead of being run.
			Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
			MenuBuilder.handleClick(parent, MenuBuilder.MenuItem2.Parttern_track);
			Intent open = shadowOf(parent).getNextStartedActivity();
			assertEquals(PartternTrackActivity.class.getName(), open.getComponent().getClassName());
			// Building the screen from the captured intent keeps whatever extras MenuBuilder put
			// on it.
			PartternTrackActivity patterns = Robolectric.buildActivity(PartternTrackActivity.class, open).setup().get();
			ListView list = (ListView) patterns.findViewById(R.id.listView1);
			// the patterns' rows are laid out on screen
			ShadowLooper.idleMainLooper();
			// Checked only after idling, so the list has been laid out; a first child of height
			// zero would mean the rows exist but are not visible.
			assertTrue(list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
			View row = list.getAdapter().getView(0, null, list);
			// One tracked hit gives the label "1 " followed by the track_candidates string.
			assertEquals("1 " + patterns.getString(R.string.track_candidates), ((TextView) row.findViewById(R.id.textView1)).getText().toString());

			// the daily row opens the pattern's track list, which asks query/track for the prices since the date
			row.findViewById(R.id.LinearLayout1).performClick();
			Intent next = shadowOf(patterns).getNextStartedActivity();
			assertEquals(TrackListActivity.class.getName(), next.getComponent().getClassName());
			TrackListActivity tracks = Robolectric.buildActivity(TrackListActivity.class, next).setup().get();
			// Waits for exactly one row whose "current" value is positive, which shows the price
			// answer has arrived; the row map holds its values as strings, hence the parse.
			waitFor(() -> tracks.trackRows.size() == 1 && Float.parseFloat(tracks.trackRows.get(0).get("current")) > 0);
			// One more idle runs any UI work queued by the last answer before the list is read.
			ShadowLooper.idleMainLooper();
			ListView rows = (ListView) tracks.findViewById(R.id.mlistview);
			assertEquals(1, rows.getAdapter().getCount());
			// the row shows the change since the track date, not the dashes of a row without a price
			String change = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView5)).getText().toString();
			assertTrue(change, change.length() > 0 && !change.equals("-----"));
			store.closeDatabase();
		} finally {
			// Runs even when an assertion fails, so Client's static session does not carry into a
			// later test in the same JVM.
			Client.onLoginFailure();
			server.stop();
		}
	}

	/**
	 * Polls the condition every 50 ms for up to 20 seconds, idling the main looper before each
	 * check so callbacks posted to the UI thread run first. A condition that is already true
	 * returns without any sleep; on timeout it throws AssertionError.
	 */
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
