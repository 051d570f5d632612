/*
 * Robolectric tests for how trendlinechart keeps drawn lines. The first two tests build bare
 * charts, add a ChartLine, call saveLines and read the lines back through loadLines on a second
 * chart. The period comes from the static TabFragment.period, which all tests share, so those two
 * tests set DAILY again before they end. The third test starts a StandInServer, logs in, opens
 * FragmentTabActivity on one symbol and moves to the TA chart. It then checks computeTrendLines,
 * the saveLineList and loadLines2 pair, and removeLinesHit on real chart data.
 */
package com.quadetec.android.quadetec.ui.ta;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

/**
 * Drawing tools: a line drawn on the chart is saved by trendlinechart.saveLines and comes back
 * through loadLines on a new chart, for the same item and period only.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendLineChartTest {

	/**
	 * Builds a chart on the Robolectric application with a null attribute set; both the saving
	 * chart and the reopening chart come from here.
	 */
	private static trendlinechart newChart() {
		return new trendlinechart(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void drawnLineIsSavedAndComesBack() {
		TabFragment.period = QuoteCache.Period.DAILY;
		trendlinechart chart = newChart();
		trendlinechart.ChartLine line = chart.new ChartLine();
		// The start bar 10, end bar 20 and end price 120 passed here are the values checked after
		// the reload.
		line.initialize(trendlinechart.LineType.Trend_Line, 10, 20, 0, 100f, 120f, 2f);
		chart.lines.add(line);
		chart.saveLines();

		trendlinechart reopened = newChart();
		reopened.loadLines();
		assertEquals(1, reopened.lines.size());
		trendlinechart.ChartLine loaded = reopened.lines.get(0);
		assertEquals(trendlinechart.LineType.Trend_Line, loaded.getLineType());
		assertEquals(10, loaded.getStartBar());
		assertEquals(20, loaded.getEndBar());
		assertEquals(120f, loaded.getEndPrice(), 0.001f);

		// another period keeps its own lines
		TabFragment.period = QuoteCache.Period.WEEKLY;
		trendlinechart weekly = newChart();
		weekly.loadLines();
		// The line was saved under DAILY, so a WEEKLY chart must find none: stored lines are kept
		// apart by period.
		assertEquals(0, weekly.lines.size());
		// Sets the shared static period back so that later tests start from DAILY.
		TabFragment.period = QuoteCache.Period.DAILY;
	}

	@Test
	public void savingDisabledKeepsTheStoredLines() {
		TabFragment.period = QuoteCache.Period.MONTHLY;
		trendlinechart chart = newChart();
		trendlinechart.ChartLine line = chart.new ChartLine();
		line.initialize(trendlinechart.LineType.Parallel_Line, 3, 9, 5, 50f, 60f, 1f);
		chart.lines.add(line);
		chart.saveLines();

		// Once saving is off, saving the emptied list must leave the one stored line in place, as
		// the reopened chart shows.
		chart.disableSaving();
		chart.lines.clear();
		chart.saveLines();

		trendlinechart reopened = newChart();
		reopened.loadLines();
		assertEquals(1, reopened.lines.size());
		TabFragment.period = QuoteCache.Period.DAILY;
	}

	/**
	 * The system support line of the TA tab, computed from two pivots at bars 150 and 200, keeps
	 * those bars, and the action plan store gives them back.
	 */
	@Test
	public void systemSupportLineKeepsItsBarsThroughTheActionPlanStore() throws Exception {
		final String symbol = "QXTR:US";
		// Clears the static period and stores DAILY in both preference keys, so the screen opened
		// below works on daily bars.
		TabFragment.period = null;
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setStockPeriod(QuoteCache.Period.DAILY.name());
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setPeriod(QuoteCache.Period.DAILY.name());
		// The server is stopped in the finally block even if a step fails.
		StandInServer server = StandInServer.startForApp();
		ActivityController<FragmentTabActivity> screen = null;
		try {
			SettingConnection.applyApnSettings(RuntimeEnvironment.getApplication());
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			// waitFor polls the condition and uses the label to name what it waited for.
			TaChartScreensTest.waitFor("login", () -> Client.isLoggedIn());
			// Searches for "QX" so the symbol is in the commodity cache before the portfolio entry
			// and the intent's display name are taken from it.
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
			TaChartScreensTest.waitFor("search result", () -> CommodityRepository.cache.hasCommodity(symbol));
			new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition").setCondition(symbol, 1);
			PortfolioManager.registerCacheEntry(symbol, true);
			PortfolioManager.setDefaultItem(symbol);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentTabActivity.class);
			intent.putExtra("StockName", PortfolioManager.cacheBySymbol.get(symbol).getDisplayName());
			intent.putExtra("Id", symbol);
			screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup();
			Activity quote = screen.get();
			// Idling the main looper lets the tab switch finish before the fragment is looked up
			// by its class name.
			quote.findViewById(R.id.immediate).performClick();
			ShadowLooper.idleMainLooper();
			final TaChartFragment chart = (TaChartFragment) quote.getFragmentManager().findFragmentByTag(TaChartFragment.class.getName());
			// More than 200 bars are needed because the pivots below sit at bars 150 and 200.
			TaChartScreensTest.waitFor("daily bars on the chart", () -> chart.getMainData().size() > 200);

			// Pivot x positions are bar index times bar width, for example bar 150 at 150 * width.
			float width = TaChartFragment.getSizeWidth();
			chart.trendChart.lines.clear();
			chart.trendChart.computeTrendLines(0, Arrays.asList(150 * width, 200 * width), Arrays.asList(40f, 60f),
					Arrays.asList(150, 200), chart.getMainData());
			trendlinechart.ChartLine line = chart.trendChart.lines.get(0);
			assertEquals(trendlinechart.LineType.TrendPower_Line, line.getLineType());
			// The computed line starts at the later pivot, bar 200, and ends at the earlier one,
			// bar 150.
			assertEquals(200, line.getStartBar());
			assertEquals(150, line.getEndBar());

			// Stores the list and then reloads it through loadLines2 on an emptied list; the bars
			// must survive the round trip.
			trendlinechart.saveLineList(chart.trendChart.lines);
			chart.trendChart.lines.clear();
			chart.trendChart.loadLines2();
			assertEquals(1, chart.trendChart.lines.size());
			assertEquals(200, chart.trendChart.lines.get(0).getStartBar());
			assertEquals(150, chart.trendChart.lines.get(0).getEndBar());

			// the eraser's touch on an upright line between its ends removes it, past a parallel
			// line whose companion was just started at one point
			trendlinechart.ChartLine parallel = chart.trendChart.new ChartLine(), upright = chart.trendChart.new ChartLine();
			parallel.setLineType(trendlinechart.LineType.Parallel_Line);
			// The parallel line spans x 0 to 300, and its companion is a single point at (150,
			// 120).
			chart.trendChart.setLineBounds(parallel, 0, 50, 300, 60);
			parallel.subLine = chart.trendChart.createLine(150, 120, 150, 120);
			upright.setLineType(trendlinechart.LineType.Trend_Line);
			// The upright line stands at x 100 from y 0 to 280, so the touch at (100, 140) lies
			// between its ends.
			chart.trendChart.setLineBounds(upright, 100, 0, 100, 280);
			chart.trendChart.lines = new java.util.ArrayList<>(Arrays.asList(parallel, upright));
			chart.trendChart.removeLinesHit(100, 140);
			// Only the parallel line may be left after the touch.
			assertEquals(Arrays.asList(parallel), chart.trendChart.lines);
		} finally {
			// screen stays null if setup failed, so there is nothing to tear down then.
			if (screen != null)
				screen.pause().stop().destroy();
			// Undoes the client login before the server is stopped.
			Client.onLoginFailure();
			server.stop();
		}
	}
}
