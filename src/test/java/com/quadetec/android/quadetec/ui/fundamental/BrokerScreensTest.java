/*
 * Tests the broker in/out screen, the broker and branch pickers, and the branch group settings
 * under Robolectric, against a StandInServer started fresh for each test. Each test first logs in,
 * looks up QXTR:US, registers it as the default portfolio item and syncs the broker list. Screens
 * then read shared static and stored state: BrokerInOut.brokerId, FundamentalBroker.selectedCode,
 * ReportSync's syncs and PreferenceStore. Replies come in asynchronously, so every step that needs
 * data polls the main looper through waitFor or pause before asserting.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.broker.ReportSync;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The broker and branch screens, logged in to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrokerScreensTest {
	/**
	 * Started anew in each login() and stopped in stop(), so no test sees another test's server.
	 */
	private StandInServer server;
	private Context context;

	/**
	 * The steps must run in this order: connection settings and service info come before login,
	 * login must finish before the commodity query, and the symbol must be in the commodity cache
	 * before it can be registered.
	 */
	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor("search", () -> CommodityRepository.cache.hasCommodity("QXTR:US"));
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);
		// Registration must succeed; if it fails the test stops here instead of failing later on
		// an empty screen.
		assertTrue(PortfolioManager.registerCacheEntry("QXTR:US", true));
		PortfolioManager.setDefaultItem("QXTR:US");
		BrokerCache.requestSync();
		// Broker 1001 is waited for because the first test opens it and reads its name.
		waitFor("broker list", () -> BrokerCache.getBroker(1001) != null);
	}

	/**
	 * Client teardown runs before the server stops.
	 */
	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	@Test
	public void brokerInOutListsTheStocksOfTheBrokerAndOpensOne() throws Exception {
		// The static field is assigned before the activity is built, and the test relies on the
		// screen taking its broker from it.
		BrokerInOut.brokerId = 1001;
		BrokerInOut screen = Robolectric.buildActivity(BrokerInOut.class).setup().get();
		ListView stocks = screen.findViewById(R.id.FA_ListView);
		// TA/31 statement of broker 1001 for the day: the stand-in's stocks it traded
		waitFor("statement", () -> !ReportSync.getStatementSync().getStatements().isEmpty());
		// Once the statements have arrived, the extra idle time lets the list adapter pick them up
		// before its rows are counted.
		pause(500);
		assertEquals(ReportSync.getStatementSync().getStatements().size(), stocks.getAdapter().getCount());
		// a stock's net volume: signed whole shares
		String net = ((android.widget.TextView) stocks.getAdapter().getView(0, null, stocks).findViewById(R.id.fa_textview02)).getText().toString();
		// Accepts an optional sign followed by digits and commas, so "+1,200" and "-300" pass but
		// "1.5" fails.
		assertTrue(net, net.matches("[-+]?[0-9,]+"));

		// Clicking row 0 (id 0) should start BrokerList, and the shadow hands back the intent it
		// started.
		stocks.performItemClick(stocks.getAdapter().getView(0, null, stocks), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrokerList.class.getName(), next.getComponent().getClassName());
		assertEquals(BrokerCache.getBroker(1001).getName(), FundamentalBroker.selectedCode);

		// the broker's trades in that stock: the net volume reads in the rising or falling colour
		BrokerList trades = Robolectric.buildActivity(BrokerList.class, next).setup().get();
		waitFor("ratio", () -> !ReportSync.getRatioSync().getRatioItems().isEmpty());
		ListView rows = trades.findViewById(R.id.FA_ListView);
		ReportSync.RatioSync.RatioItem row = ReportSync.getRatioSync().getRatioItems().get(0);
		// The expected colour follows the net volume: a buy of 500 and a sell of 300 give 200 > 0,
		// the rising colour; equal volumes give 0 and take the falling colour.
		int netColour = row.getBuyVolume() - row.getSellVolume() > 0 ? com.quadetec.android.quadetec.ui.util.ColorPalette.upTextColor : com.quadetec.android.quadetec.ui.util.ColorPalette.downTextColor;
		assertEquals(netColour, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.fa_textview02)).getCurrentTextColor());
	}

	@Test
	public void brokerPickerListsTheBrokersAndClosesOnATap() throws Exception {
		// Mode 7 opens the broker picker; mode 8, used further down, opens the branch picker.
		stockerActivity picker = Robolectric.buildActivity(stockerActivity.class, new Intent().putExtra("mode", 7)).setup().get();
		GridView brokers = picker.findViewById(R.id.FA_GridView);
		// One grid cell is expected for each cached broker.
		assertEquals(BrokerCache.getBrokers().size(), brokers.getAdapter().getCount());
		// a name of ten characters or more reads back whole
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < brokers.getAdapter().getCount(); i++)
			shown.addAll(texts(brokers.getAdapter().getView(i, null, brokers)));
		assertTrue(shown.toString(), shown.contains("鈷街經紀證券投資顧問公司"));
		// Tapping the first cell's button should finish the picker.
		firstButton(brokers.getAdapter().getView(0, null, brokers)).performClick();
		assertTrue(picker.isFinishing());

		stockerActivity branchPicker = Robolectric.buildActivity(stockerActivity.class, new Intent().putExtra("mode", 8)).setup().get();
		// The branch picker gets a fixed second to fill before its texts are read.
		pause(1000);
		assertTrue(texts(branchPicker.getWindow().getDecorView()).contains(context.getString(R.string.head_company)));
	}

	@Test
	public void branchSettingSavesTheGroupsAndMultiChooseTheBranchesPicked() throws Exception {
		BranchSettingActivity settings = Robolectric.buildActivity(BranchSettingActivity.class).setup().get();
		pause(500);
		// first open: the default groups are stored as "index:name"
		String[] names = context.getResources().getStringArray(R.array.branch_indicators);
		// The stored group list holds entries written as index, colon, name, so group 1 appears as
		// "1:" followed by the array's second name.
		assertTrue(PreferenceStore.getInstance(context).getBranchIndicators().contains("1:" + names[1]));
		assertTrue(texts(settings.getWindow().getDecorView()).contains(names[1]));

		org.robolectric.android.controller.ActivityController<MultiBranchChoose> choose =
				Robolectric.buildActivity(MultiBranchChoose.class, new Intent().putExtra("choose", 1)).setup();
		pause(500);
		GridView branches = choose.get().findViewById(R.id.Branch_GridView);
		firstButton(branches.getAdapter().getView(0, null, branches)).performClick();
		// Pausing the screen is what writes the picked branch to the store.
		choose.pause();
		// the branch picked for group 1 is saved when the screen goes away
		assertEquals(1, PreferenceStore.getInstance(context).getBranchSelections(1).size());
		assertTrue(PreferenceStore.getInstance(context).getBranchSelections(1).iterator().next().startsWith("0:200"));
	}

	/**
	 * Searches depth-first, in child order, and returns the first Button it meets, or null if
	 * there is none. With null, the caller's performClick throws NullPointerException.
	 */
	private static View firstButton(View view) {
		if (view instanceof android.widget.Button)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = firstButton(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Returns the text of every TextView in the tree in depth-first order, including Buttons and
	 * empty texts.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/**
	 * Runs the main looper repeatedly for at least ms of wall time, sleeping 50 ms between runs so
	 * callbacks posted from other threads get executed. With ms of zero or less it does nothing.
	 */
	private static void pause(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/**
	 * Polls for up to 20 s, running the main looper before each check so posted replies are
	 * delivered first. For example, a condition that turns true on the third check returns after
	 * about 100 ms of sleep; one that never does throws an AssertionError naming what.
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
