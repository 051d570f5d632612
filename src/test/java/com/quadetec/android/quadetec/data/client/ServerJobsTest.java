/*
 * Runs the app's networked jobs end to end against a StandInServer that is started fresh for each
 * test, after a real login through Client. Results arrive later through static caches, listeners
 * and toasts, so every check polls with waitFor, which idles the main looper so that posted
 * callbacks run. Static listeners a test installs are cleared in finally blocks, and the @After
 * method ends the session before it stops the server.
 */
package com.quadetec.android.quadetec.data.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.ReportSync;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.PositionsDiarySync;
import com.quadetec.android.quadetec.data.portfolio.PositionsDiaryUploader;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * The app's server jobs against the stand-in trading server of stubs/server, on a free loopback
 * port that the app's own custom-server setting points at: login, a search, a subscription with
 * quotes, daily bars, a broker statement, ratios and branch list and the cloud backup of the
 * positions diary.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private StandInServer server;
	private Context context;

	@Before
	public void loginToStandIn() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		// a token of an earlier server would skip the auth request
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
	}

	@After
	public void stop() {
		// Client's session state is static, so it is ended here and the next test's login starts
		// from logged out.
		Client.onLoginFailure();
		server.stop();
	}

	/**
	 * Finds the symbol by a search, gives it a long action plan (this build's data source quotes
	 * only symbols with one), subscribes it and waits for its first quote.
	 */
	private PortfolioEntry searchAndSubscribe(String text, final String symbol) throws Exception {
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { text, 1 });
		// Polls the commodity cache until the search reply adds the symbol; a symbol the server
		// lacks fails only after 20 s.
		waitFor("search result", () -> CommodityRepository.cache.hasCommodity(symbol));

		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition(symbol, 1);
		// Asserted so that a refused registration fails here instead of as a 20-second timeout on
		// the quote below.
		assertTrue(PortfolioManager.registerCacheEntry(symbol, true));
		final PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
		// A last price above zero is taken as the first quote.
		waitFor("subscribed quote", () -> entry.realtime.getLastPrice() > 0);
		return entry;
	}

	@Test
	public void searchSubscribeAndLoadBars() throws Exception {
		final PortfolioEntry entry = searchAndSubscribe("QX", "QXTR:US");

		QuoteCache.loadOne(QuoteCache.Period.DAILY, entry);
		waitFor("daily bars", () -> entry.dataStore.getBars(QuoteCache.Period.DAILY).size() > 200);
	}

	@Test
	public void brokerStatementListsTheBrokersTrades() throws Exception {
		// the statement is asked for up to the quote count of the default item
		searchAndSubscribe("QX", "QXTR:US");
		PortfolioManager.setDefaultItem("QXTR:US");
		BrokerCache.requestSync();
		// Both the statement and the ratio jobs need broker 1001 in BrokerCache, so each test
		// waits for the broker list first.
		waitFor("broker list", () -> BrokerCache.getBroker(1001) != null);

		ReportSync.syncStatement(BrokerCache.getBroker(1001), FinancialStatements.TradeSide.values()[0],
				FinancialStatements.BrokerSelection.values()[0]);
		waitFor("statement", () -> !ReportSync.getStatementSync().getStatements().isEmpty());
		assertEquals(6, ReportSync.getStatementSync().getStatements().size());
	}

	@Test
	public void brokerRatiosOfTheSymbolAreListed() throws Exception {
		PortfolioEntry entry = searchAndSubscribe("QX", "QXTR:US");
		BrokerCache.requestSync();
		waitFor("broker list", () -> BrokerCache.getBroker(1001) != null);
		// A one-element array lets the lambda count syncs, because locals used in a lambda must be
		// effectively final.
		final int[] synced = new int[1];
		ReportSync.setListener(() -> synced[0]++);
		try {
			ReportSync.syncRatio(BrokerCache.getBroker(1001), entry);
			waitFor("ratios", () -> synced[0] > 0);
		} finally {
			// Cleared even when the wait times out, so the static listener does not outlive this
			// test.
			ReportSync.setListener(null);
		}
		assertFalse(ReportSync.getRatioSync().getRatioItems().isEmpty());
	}

	@Test
	public void branchListIsStoredAndReadBack() throws Exception {
		BrokerBranchCache.requestBranches();
		// Branches are looked up by the code string "2001", and the lookup stays null until the
		// branch reply is stored.
		waitFor("branches", () -> BrokerBranchCache.getBranch("2001") != null);
		assertEquals("Northgate Downtown", BrokerBranchCache.getBranch("2001").getBranchName());
		assertEquals(1001, BrokerBranchCache.getBranch("2001").getRank());
	}

	@Test
	public void backupComesBackOnRestore() throws Exception {
		// postPositionsDiary returns the reply as a map, and status 200 is required before any
		// restore is tried.
		Map<?, ?> upload = new PositionsDiaryUploader(CredentialStore.getAccountId()).postPositionsDiary();
		assertEquals(200, upload.get("status"));

		// the restore shows a progress dialog, which needs an activity
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new PositionsDiarySync(activity, CredentialStore.getAccountId()).execute();
		// The restore reports only through a toast, so success is the portfolio_update text
		// appearing.
		waitFor("restore", () -> context.getString(AppResources.StringRes.portfolio_update).equals(latestToastText()));
	}

	@Test
	public void restoreWithNothingStoredIsNoWrongPassword() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This test uploads no backup, so the restore must end with the portfolio_erro toast
		// rather than with the login failure text.
		new PositionsDiarySync(activity, CredentialStore.getAccountId()).execute();
		waitFor("restore error", () -> context.getString(AppResources.StringRes.portfolio_erro).equals(latestToastText()));
	}

	/** The app's toasts carry their text in a custom view. */
	private static String latestToastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null while there is no toast, view or message field; equals(null) is false, so
		// waitFor keeps polling.
		if (toast == null || toast.getView() == null)
			return null;
		TextView message = toast.getView().findViewById(AppResources.IdRes.message);
		return message == null ? null : message.getText().toString();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// Ends the session the @Before login opened, and resetServiceInfo drops its token, so the
		// new password is actually sent.
		Client.onLoginFailure();
		Client.getAuthManager().resetServiceInfo();
		CredentialStore.savePassword("not the password");
		final String[] failure = new String[1];
		Client.setLoginFailedListener((text, code, channel) -> failure[0] = text, 0);
		try {
			Client.login(false);
			waitFor("the failure", () -> failure[0] != null);
		} finally {
			Client.setLoginFailedListener(null, 1);
		}
		// the code's own message for a refused account or password
		assertEquals(context.getString(AppResources.StringRes.login_failed), failure[0]);
		// A refused login must leave no session behind.
		assertFalse(Client.isLoggedIn());
	}

	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// Checks the condition every 50 ms for up to 20 s, idling the main looper first in each
		// round so that handlers posted there run before the check; on timeout it throws an
		// AssertionError that names what it was waiting for.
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
