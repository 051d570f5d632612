package com.quadetec.android.quadetec.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * The chart screen in multi-chart mode against the stand-in server: a checked slot's symbol gets
 * its own line beside the default item's, and the default item stays the main line.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {
	/**
	 * The default item, which must stay the main line.
	 */
	private static final String SYMBOL = "QXTR:US";
	/**
	 * The symbol placed in slot 2.
	 */
	private static final String SLOT_SYMBOL = "KRNE:US";

	@Test
	public void checkedSlotDrawsItsSymbolBesideTheMainLine() throws Exception {
		StandInServer server = StandInServer.startForApp();
		Context context = RuntimeEnvironment.getApplication();
		// Stays null until the activity is built, so the finally block only tears down a screen
		// that exists.
		ActivityController<Chart> screen = null;
		try {
			SettingConnection.applyApnSettings(context);
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			waitFor("login", () -> Client.isLoggedIn());
			// Prefix searches; their answers fill CommodityRepository.cache with the full symbols
			// the next wait checks for.
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "KR", 1 });
			waitFor("search results", () -> CommodityRepository.cache.hasCommodity(SYMBOL)
					&& CommodityRepository.cache.hasCommodity(SLOT_SYMBOL));
			// this build's data source quotes only symbols with an action plan
			new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition(SYMBOL, 1);
			new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition(SLOT_SYMBOL, 1);
			assertTrue(PortfolioManager.registerCacheEntry(SYMBOL, true));
			PortfolioManager.setDefaultItem(SYMBOL);

			// slot 2 checked with the second symbol, as the multi-chart picker stores it
			new ChartConditionDb(context, "mutiChartCondition").queryConditions("MutiChartCondition").close();
			// The values are positional, so this insert depends on the MutiChartCondition column
			// order that ChartConditionDb created just above.
			android.database.sqlite.SQLiteDatabase db = context.openOrCreateDatabase("mutiChartCondition.db", 0, null);
			db.execSQL("INSERT INTO MutiChartCondition VALUES (?, ?, 1, 2)", new Object[] { SLOT_SYMBOL, "KR" });
			db.close();
			// Built only after the slot row is written, so the screen finds slot 2 already
			// checked.
			screen = Robolectric.buildActivity(Chart.class, new Intent(context, Chart.class)).setup();
			final ChartView chart = screen.get().chartView;
			// Waits until the slot symbol has a portfolio entry and both symbols have a positive
			// last price; drawing earlier could find no quote to plot.
			waitFor("both symbols quoted", () -> PortfolioManager.cacheBySymbol.containsKey(SLOT_SYMBOL)
					&& PortfolioManager.cacheBySymbol.get(SLOT_SYMBOL).realtime.getLastPrice() > 0
					&& PortfolioManager.cacheBySymbol.get(SYMBOL).realtime.getLastPrice() > 0);

			// A view that was never laid out has no size; a 480x300 layout and a bitmap-backed
			// canvas of the same size let draw run off screen.
			chart.layout(0, 0, 480, 300);
			Canvas canvas = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
			chart.draw(canvas);
			PortfolioEntry slot = PortfolioManager.cacheBySymbol.get(SLOT_SYMBOL);
			assertEquals(SLOT_SYMBOL, chart.subData2.getSymbol());
			// An identity check: the slot line uses the very realtime object of the portfolio
			// entry, so it follows the same updates.
			assertTrue(chart.subData2.quote == slot.realtime);
			// the next frame still draws the default item as the main line
			chart.draw(canvas);
			assertEquals(SYMBOL, chart.mainData.getSymbol());
		} finally {
			// the slots are statics that outlive one test
			Chart.conditions[2].checked = false;
			Chart.multiChartMode = false;
			// Tears down the activity only if it was built, leaving nothing running while the next
			// test starts.
			if (screen != null)
				screen.pause().stop().destroy();
			Client.onLoginFailure();
			server.stop();
		}
	}

	/**
	 * Like the other waiting helpers, it idles, checks and sleeps 50 ms for up to 20 seconds; the
	 * label names the stalled step in the failure message.
	 */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
