package com.quadetec.android.quadetec.data.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StandInServer;

/** A symbol's news list as the realtime chart asks for it (News/4), stored in newsData.db. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Stays null if startForApp never returned, which is why stop() checks it before stopping.
	 */
	private StandInServer server;

	@After
	public void stop() {
		// The listener is static; clearing it stops a later refresh from calling into this test's
		// counter.
		NewsCache.setRefreshListener(null);
		Client.onLoginFailure();
		if (server != null)
			server.stop();
	}

	@Test
	public void symbolNewsIsStoredAndAnnounced() throws Exception {
		server = StandInServer.startForApp();
		SettingConnection.applyApnSettings(RuntimeEnvironment.getApplication());
		Client.getAuthManager().resetServiceInfo();
		// Login completes asynchronously, so the next line polls isLoggedIn instead of assuming
		// it.
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
		// The reply to this search fills CommodityRepository.cache, and the symbol can only be
		// registered once it appears there.
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor("search result", () -> CommodityRepository.cache.hasCommodity("QXTR:US"));
		PortfolioManager.registerCacheEntry("QXTR:US", false);
		final PortfolioEntry entry = PortfolioManager.cacheBySymbol.get("QXTR:US");
		// The wait, labelled "symbol id", ends only when the entry's index reaches 0xffff or more.
		waitFor("symbol id", () -> entry.getPortfolioIndex() >= 0xffff);

		final AtomicInteger refreshes = new AtomicInteger();
		// The wait below needs both a refresh callback and a non-empty list, so neither half alone
		// ends it.
		NewsCache.setRefreshListener(() -> refreshes.incrementAndGet());
		// the news of the last ten days up to today
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -10);
		// Calendar.MONTH counts from zero, hence the +1 before packDate; a start date in March
		// gives MONTH 2, packed as month 3.
		NewsCache.loadCommodityNews(new PortfolioEntry[] { entry }, "QXTR:US",
				SystemUtils.packDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH)));
		waitFor("news list", () -> refreshes.get() > 0 && !NewsCache.commodityItems.isEmpty());

		assertEquals("QXTR:US", NewsCache.commodityItems.get(0).getCommodityId());
		// The try block closes the cursor. The time column holds minutes after midnight, so 08:05
		// is stored as 8 × 60 + 5 = 485.
		try (Cursor stored = NewsCache.getDatabase().queryByCommodity("commodityNews", "QXTR:US")) {
			assertEquals(1, stored.getCount());
			assertTrue(stored.moveToFirst());
			assertEquals(8 * 60 + 5, stored.getInt(stored.getColumnIndexOrThrow("time")));
			assertEquals("Quixtar Robotics opens a second assembly plant", stored.getString(stored.getColumnIndexOrThrow("title")));
		}
		// dropping the symbol's cache entry drops its news from the list
		NewsRow.removeByCommodity("QXTR:US");
		// Checked without waiting, so the removal must empty the list before removeByCommodity
		// returns.
		assertTrue(NewsCache.commodityItems.isEmpty());
	}

	/**
	 * Polls done every 50 ms for up to 20 seconds. Before each check it runs the main looper's
	 * queued tasks so callbacks posted there are delivered, then fails with the awaited step's
	 * name.
	 */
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
