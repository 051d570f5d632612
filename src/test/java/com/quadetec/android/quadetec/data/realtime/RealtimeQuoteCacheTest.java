package com.quadetec.android.quadetec.data.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * Realtime quotes against the stand-in server: a searched symbol subscribed as the watch list
 * does, its quote, tick and bid-ask packets parsed into the item, the update listeners and the
 * alert pass told.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeQuoteCacheTest {

	private StandInServer server;
	private Context context;
	private WiselyNotifyDb targets;

	@Before
	public void loginToStandIn() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		targets = new WiselyNotifyDb(context, "db_UpdateWiselyNotifySettingValueTable");
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
		// a stored notify target whose action-plan setting is not loaded yet
		ContentValues target = new ContentValues();
		target.put("_commodityID", "HLMB:US");
		target.put("_price", 26.0);
		targets.insertRow("UpdateWiselyNotifySettingValueTable", target);
	}

	@After
	public void stop() {
		RealtimeQuoteCache.setUpdateListener(null);
		RealtimeQuoteCache.setFilteredListener(null);
		Client.onLoginFailure();
		server.stop();
	}

	/** This build's data source quotes only symbols with an action plan, which the store gives. */
	private PortfolioEntry subscribe(String text, String symbol) throws Exception {
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { text, 1 });
		waitFor("search result", () -> CommodityRepository.cache.hasCommodity(symbol));
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition(symbol, 1);
		assertTrue(PortfolioManager.registerCacheEntry(symbol, true));
		return PortfolioManager.cacheBySymbol.get(symbol);
	}

	@Test
	public void subscribedQuoteTicksAndBookAreParsedAndListenersTold() throws Exception {
		final List<PortfolioEntry> told = new ArrayList<>();
		final List<PortfolioEntry> alertPass = new ArrayList<>();
		RealtimeQuoteCache.setUpdateListener(entry -> record(told, entry));
		// the slot of the alert pass (WiselyNotifyService's), run on each pushed tick
		RealtimeQuoteCache.setFilteredListener(entry -> record(alertPass, entry));
		final PortfolioEntry entry = subscribe("HLMB", "HLMB:US");
		waitFor("quote", () -> contains(told, entry));
		assertTargetKept();

		RealtimeQuoteCache quote = entry.realtime;
		// the previous close of the stand-in's HLMB is the reference; the day opened at its first tick
		assertEquals(25.25f, quote.getLastPrice(), 0.001f);
		assertEquals(25.27f, quote.getOpenPrice(), 0.001f);
		float price = quote.getClosePrice();
		assertTrue(quote.getLowPrice() <= price && price <= quote.getHighPrice());
		assertTrue(quote.getDealVolume() > 0);
		assertEquals(entry, RealtimeQuoteCache.findById(entry.getPortfolioIndex()));
		waitFor("alert pass", () -> contains(alertPass, entry));

		// the day's ticks so far, asked for as a chart does
		RealtimeQuoteCache.subscribeItem(entry);
		waitFor("ticks", () -> !quote.getSamples().isEmpty());
		List<RtSample> samples = quote.getSamples();
		assertEquals(25.27f, samples.get(0).getPrice(), 0.001f);
		assertEquals(9 * 60 + 30, samples.get(0).getMinute());

		RealtimeQuoteCache.startBidAskQuery(entry);
		waitFor("bid-ask", () -> quote.getBidAskSnapshots().size() == 5);
		RealtimeQuoteCache.BidAskSnapshot best = quote.getBidAskSnapshots().get(0);
		assertEquals(0.02f, best.getAsk() - best.getBid(), 0.001f);
		assertTrue(quote.getBidAskSnapshots().get(4).getBid() < best.getBid());
		RealtimeQuoteCache.stopBidAskQuery(entry);
	}

	/** An index record of a tick batch (bSecurities 3, type 4) fills the counts the index page shows. */
	@Test
	public void indexRecordOfATickBatchGivesTheAdvanceDeclineCounts() throws Exception {
		final List<PortfolioEntry> told = new ArrayList<>();
		RealtimeQuoteCache.setUpdateListener(entry -> record(told, entry));
		final PortfolioEntry entry = subscribe("HLMB", "HLMB:US");
		waitFor("quote", () -> contains(told, entry));
		assertTargetKept();

		byte[] bytes = new byte[20];
		SystemUtils.BitWriter writer = new SystemUtils.BitWriter(bytes, 0);
		writer.writeBits(32, entry.getPortfolioIndex());
		writer.writeBits(8, 'A');
		writer.writeBits(32, 1); // one record
		writer.writeBits(8, 4); // of the index type
		writer.writeBits(8, 8); // its length in bytes
		writer.writeBits(16, 0x0010); // only the up, down and flat counts follow
		for (int count : new int[] { 300, 200, 50 }) {
			writer.writeBits(3, 0); // a short whole number
			writer.writeBits(13, count);
		}
		int type = MessageType.bSecurities.ordinal();
		CallbackRegistry.dispatch(MessageType.bSecurities, 3, new SystemUtils.PacketHeader(bytes, 0, bytes.length, 0, type, 3, 0, false));
		RealtimeQuoteCache.IndexData index = entry.realtime.getIndexData();
		assertEquals(300, index.getUpCount());
		assertEquals(200, index.getDownCount());
		assertEquals(50, index.getFlatCount());
	}

	/** The day's first quote shifts the stored targets; one without a setting keeps its row. */
	private void assertTargetKept() {
		try (Cursor stored = targets.queryTable("UpdateWiselyNotifySettingValueTable")) {
			assertEquals(1, stored.getCount());
		}
	}

	private static void record(List<PortfolioEntry> list, PortfolioEntry entry) {
		synchronized (list) {
			list.add(entry);
		}
	}

	private static boolean contains(List<PortfolioEntry> list, PortfolioEntry entry) {
		synchronized (list) {
			return list.contains(entry);
		}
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
