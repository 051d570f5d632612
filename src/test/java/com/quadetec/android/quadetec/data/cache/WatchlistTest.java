package com.quadetec.android.quadetec.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** Watchlists: their items in portfolio.db, the default and current item, the subscriptions after a login. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

	private StandInServer server;
	private Context context;

	@Before
	public void loginAndFind() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		login();
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor("search result", () -> CommodityRepository.cache.hasCommodity("QXTR:US"));
	}

	private void login() throws Exception {
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	/** The group index stored for the symbol in portfolio.db's item table, -1 when it has no row. */
	private static int storedGroup(String symbol) throws Exception {
		// the manager's own database: it was opened with the application of the first test
		Field field = PortfolioManager.class.getDeclaredField("database");
		field.setAccessible(true);
		try (Cursor c = ((PortfolioDatabase) field.get(null)).queryTable("PortfolioItems")) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				if (symbol.equals(c.getString(c.getColumnIndexOrThrow("itemId"))))
					return c.getInt(c.getColumnIndexOrThrow("itemPortfolioIndex"));
			return -1;
		}
	}

	/**
	 * One method: the app's condition store and portfolio.db are opened once a process, with the
	 * application of the first test that uses them.
	 */
	@Test
	public void watchedItemIsStoredSubscribedAndRemovedAndTheDefaultSwapsWithTheCurrent() throws Exception {
		// this build's data source quotes only items with an action plan
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);
		PortfolioManager second = PortfolioManager.portfolios.get(1);
		second.addItem("QXTR:US");
		assertTrue(second.symbols.contains("QXTR:US"));
		assertEquals(second.getPortfolioIndex().intValue(), storedGroup("QXTR:US"));
		final PortfolioEntry entry = PortfolioManager.cacheBySymbol.get("QXTR:US");
		waitFor("subscription", () -> entry.getPortfolioIndex() >= 0xffff);

		// a new login: the market list's reply resubscribes the watched items (Command/10, then Command/2)
		Client.onLoginFailure();
		entry.setPortfolioIndex(0);
		login();
		waitFor("subscription after the login", () -> entry.getPortfolioIndex() >= 0xffff);
		assertSame(entry, PortfolioManager.cacheBySymbol.get("QXTR:US"));

		second.removeItemFully("QXTR:US");
		assertFalse(PortfolioManager.containsItemAnywhere("QXTR:US"));
		assertEquals(-1, storedGroup("QXTR:US"));

		// choosing the default item as the current one swaps the two
		PortfolioManager.setDefaultItem("QXTR:US");
		PortfolioManager.setCurrentItem("GOOG:US", false);
		PortfolioManager.setCurrentItem("QXTR:US", true);
		assertEquals("QXTR:US", PortfolioManager.getCurrentItem());
		assertEquals("GOOG:US", PortfolioManager.getDefaultItem());
	}

	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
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
