package com.quadetec.android.quadetec.data.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.BlobStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * The security master against the stand-in server: the markets with their sessions and the
 * sector tree that the login brings, a sector's members, and a keyword search that looks in the
 * local store first and asks the server for what it lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityRepositoryTest {

	private StandInServer server;

	private void login() throws Exception {
		server = StandInServer.startForApp();
		SettingConnection.applyApnSettings(RuntimeEnvironment.getApplication());
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		CommodityRepository.setReadyListener(null);
		if (server != null)
			server.stop();
	}

	@Test
	public void loginBringsMarketsSectorsAndTheirMembers() throws Exception {
		login();
		waitFor("markets", () -> MarketInfo.markets.containsKey(9));
		MarketInfo nasdaq = MarketInfo.getMarket(9);
		assertEquals("US", nasdaq.getCountryCode());
		MarketInfo.TradingSession session = nasdaq.getTradingSessions().get(0);
		assertEquals(9 * 60 + 30, session.getStart());
		assertEquals(16 * 60, session.getEnd());

		waitFor("sector tree", () -> Sector.sectors.containsKey(4101));
		Sector technology = Sector.sectors.get(4101);
		assertEquals("Technology", technology.getName());
		assertEquals(4100, technology.getParentId());
		// the stored row, read back as the next start reads it, gives the same sector; the
		// class's own database was opened with the application of the first test
		Field field = Sector.class.getDeclaredField("database");
		field.setAccessible(true);
		Cursor row = ((BlobStore) field.get(null)).queryTable("sector_new");
		for (row.moveToFirst(); row.getInt(0) != 4101; row.moveToNext())
			;
		Sector stored = new Sector(row);
		row.close();
		assertEquals("Technology", stored.getName());
		assertEquals(4100, stored.getParentId());
		assertTrue(stored.getVisible() && stored.getFavorite());

		CommodityRepository.requestCommodity(technology);
		waitFor("sector members", () -> {
			List<String> members = CommodityRepository.fetchClassifications(technology);
			return members != null && members.size() == 2;
		});
		assertTrue(CommodityRepository.fetchClassifications(technology).containsAll(Arrays.asList("QXTR:US", "ZNVA:US")));
	}

	@Test
	public void keywordSearchAsksTheServerForWhatTheStoreLacks() throws Exception {
		login();
		assertEquals(0, countLocal("PLV"));

		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "PLV", 1 });
		waitFor("search result", () -> countLocal("PLV") == 1);
		CommodityRepository found = CommodityRepository.cache.getCommodity("PLVO:US");
		assertEquals("Palvona Therapeutics", found.getName());
		assertEquals(SystemUtils.SecurityType.Stock, found.getMarket());

		// a later search that finds nothing reports ready, not a change
		boolean[] ready = { false };
		CommodityRepository.setReadyListener(() -> ready[0] = true);
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "XQZW", 1 });
		waitFor("empty search reported ready", () -> ready[0]);
	}

	/** The search screen's local look-up: US symbols whose id starts with the text. */
	private static int countLocal(String text) {
		Cursor cursor = CommodityRepository.queryUsCommodities(new String[] { "_id", "name" }, "_id LIKE '" + text + "%'", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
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
