/*
 * Exercises the trend channel screens against a StandInServer that the app logs into. The first
 * test covers the typed channel grid, the stock list a channel opens, adding a stock to a
 * watchlist and opening its chart; the second covers the DIY channel editor saving to
 * TrendDatabase. Login and the channel counts arrive asynchronously, so the network test polls
 * with waitFor, which idles the main looper between 50 ms sleeps for up to 20 seconds and fails on
 * timeout. The count read from the first grid cell is reused to check both the list's row count
 * and its count label.
 */
package com.quadetec.android.quadetec.ui.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The trend channel screens: typed channels with their counts from the stand-in's EOD answer. */
@RunWith(RobolectricTestRunner.class)
public class TrendChannelsTest {

	@Test
	public void typedChannelsShowTheirCountsAndOpenTheStockList() throws Exception {
		StandInServer server = StandInServer.startForApp();
		Application app = RuntimeEnvironment.getApplication();
		try {
			// Connection settings are applied and the auth manager's service info cleared before
			// Client.login, whose result waitFor then awaits.
			SettingConnection.applyApnSettings(app);
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			waitFor(() -> Client.isLoggedIn());
			// The mode goes in as the enum's ordinal, an int, not as the enum itself.
			Intent intent = new Intent(app, Trend_Activity.class).putExtra("trend_activity", Trend_Activity.ActivityMode.TYPED.ordinal());
			Trend_Activity channels = Robolectric.buildActivity(Trend_Activity.class, intent).setup().get();
			GridView grid = (GridView) channels.findViewById(R.id.gridView1);
			// six long channels; each count is the stand-in's answer (every symbol with daily bars)
			waitFor(() -> countOf(grid, 0).matches("[1-9][0-9]*"));
			// Read only after the wait has seen a positive integer with no leading zero; this
			// string is later compared with the list's row count and its query_count label.
			String count = countOf(grid, 0);
			assertEquals(6, grid.getAdapter().getCount());
			// the channels are laid out on screen, not only held by the adapter
			assertTrue(grid.getHeight() > 0 && grid.getChildCount() > 0 && grid.getChildAt(0).getHeight() > 0);
			// Clicking cell 0 must start Trend_List_activity; the intent is taken from the shadow
			// and built by hand below.
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			Intent list = shadowOf(channels).getNextStartedActivity();
			assertEquals(Trend_List_activity.class.getName(), list.getComponent().getClassName());

			// the channel's stocks by an equation search, each opening the chart in trend-line mode
			Trend_List_activity stocks = Robolectric.buildActivity(Trend_List_activity.class, list).setup().get();
			ListView codes = (ListView) stocks.findViewById(R.id.mlistview);
			// The list fills asynchronously, so the wait ends when its rows equal the channel's
			// count; a count of "12", for example, needs twelve rows.
			waitFor(() -> codes.getAdapter().getCount() == Integer.parseInt(count));
			assertEquals(count, ((TextView) stocks.findViewById(R.id.query_count)).getText().toString());
			// Lays out the list so getChildAt(0) exists for the height check and for the add
			// button clicked next.
			ShadowLooper.idleMainLooper();
			assertTrue(codes.getHeight() > 0 && codes.getChildCount() > 0 && codes.getChildAt(0).getHeight() > 0);
			// the row's add button puts the stock on a watchlist, active as of today's date as the
			// watchlist and the chart pack it
			codes.getChildAt(0).findViewById(R.id.imageView9).performClick();
			// Lets the click post the watchlist picker dialog before it is fetched as the latest
			// dialog.
			ShadowLooper.idleMainLooper();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
			// Runs the work queued by picking the first watchlist, so the add has finished before
			// the cache is read.
			ShadowLooper.idleMainLooper();
			Calendar now = Calendar.getInstance();
			// Calendar months start at zero, so one is added before packing; in March, Calendar
			// gives 2 and packDate receives 3.
			long today = SystemUtils.packDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
			assertTrue(PortfolioManager.cacheBySymbol.values().stream().anyMatch(e -> e.isActive() && e.getVersion() == today));
			// A fresh view for row 0 is passed to the click; the started intent must open the
			// chart screen with the trend-line flag set.
			codes.performItemClick(codes.getAdapter().getView(0, null, codes), 0, 0);
			Intent chart = shadowOf(stocks).getNextStartedActivity();
			assertEquals(FragmentTabActivity.class.getName(), chart.getComponent().getClassName());
			assertTrue(chart.hasExtra(FragmentTabActivity.trendLineModeKey));
		} finally {
			// Runs even when an assertion fails, ending the session and stopping the server so a
			// later test's login starts over.
			Client.onLoginFailure();
			server.stop();
		}
	}

	@Test
	public void diyChannelEditorSavesThePeriodCount() {
		// as Trend_List_activity opens it for DIY channel 3
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DIY_Trend_Acivity.class).putExtra("id", 3);
		// No server is needed here; the editor reads and writes channel 3's settings in
		// TrendDatabase.
		DIY_Trend_Acivity editor = Robolectric.buildActivity(DIY_Trend_Acivity.class, intent).setup().get();
		CustomSeekBar periods = (CustomSeekBar) editor.findViewById(R.id.seekBar1);
		// a new channel opens at the period count stored for it
		assertEquals(40, periods.getProgress(), 0);
		// renaming the channel: OK stores the typed name and shows it
		editor.findViewById(R.id.button_rename).performClick();
		// The rename dialog is the latest one shown, and its custom frame's first child is taken
		// as the name field.
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) rename.findViewById(R.id.custom)).getChildAt(0)).setText("Breakout");
		ShadowLooper.idleMainLooper();
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Breakout", ((TextView) editor.findViewById(R.id.tv_name)).getText().toString());
		// Moves the period count off the stored 40, so reading back 42 shows the save took effect.
		periods.setProgress(42);
		// button1 saves and closes the editor, and the assertions then check finishing, the stored
		// period count and the list's dailyDirty flag.
		editor.findViewById(R.id.button1).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(42, TrendDatabase.loadSettings(3, 0).getPeriodCount());
		assertTrue(Trend_List_activity.dailyDirty);
	}

	/**
	 * Builds a fresh cell view from the adapter instead of reading a laid-out child, so it works
	 * before the grid is drawn.
	 */
	private static String countOf(GridView grid, int cell) {
		return ((TextView) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.grid_count)).getText().toString();
	}

	/**
	 * Idles the main looper before each check so posted callbacks can change the state, then
	 * sleeps 50 ms; after 20 s it throws, failing the test.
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
