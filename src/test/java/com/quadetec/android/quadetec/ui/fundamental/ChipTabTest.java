/*
 * Tests the chip tab of the quote screen for QXTR:US: the financing page and the branch pages,
 * including the main-force price dialog. Each test logs in to a new StandInServer, registers the
 * symbol, and waits for both the broker and the branch lists. openChipTab builds
 * FragmentTabActivity as a watchlist tap would and clicks its chip button. Later tab buttons swap
 * the fragment in fragment_content, which shown() reads back. Static fields of FundamentalBroker
 * (the date range, buyAmount, lastMainPrice) pass state between the test and the pages.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The chip tab of the quote screen, reached through the quote screen's own tab buttons. */
@RunWith(RobolectricTestRunner.class)
public class ChipTabTest {
	/**
	 * The symbol looked up, registered and shown by every test.
	 */
	private static final String SYMBOL = "QXTR:US";
	private StandInServer server;
	private Context context;

	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor("search", () -> CommodityRepository.cache.hasCommodity(SYMBOL));
		assertTrue(PortfolioManager.registerCacheEntry(SYMBOL, true));
		// the broker and branch names of the chip pages (the Taiwan build syncs both after login)
		BrokerCache.requestSync();
		BrokerBranchCache.requestBranches();
		// Both lists must be filled: the chip pages name broker 1001 and branch "2001".
		waitFor("brokers and branches", () -> BrokerCache.getBroker(1001) != null && BrokerBranchCache.getBranch("2001") != null);
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	/** As WatchlistItemListener opens the quote screen, then its chip tab button. */
	private FragmentTabActivity openChipTab() throws Exception {
		// The symbol is given both as the default portfolio item and as the intent's Id extra.
		PortfolioManager.setDefaultItem(SYMBOL);
		Intent intent = new Intent(context, FragmentTabActivity.class);
		intent.putExtra("StockName", "Quixtar Robotics Inc");
		intent.putExtra("Id", SYMBOL);
		FragmentTabActivity screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup().get();
		// The pauses let the activity and then the chip tab's fragment transaction settle before
		// the next click.
		pause(300);
		screen.findViewById(R.id.bargaing_chip).performClick();
		pause(300);
		return screen;
	}

	/**
	 * Returns whatever fragment is in fragment_content at the moment, or null if there is none;
	 * callers cast it to the page they expect.
	 */
	private static Fragment shown(FragmentTabActivity screen) {
		return screen.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	@Test
	public void financingTabShowsTheMarginTradingOfTheStock() throws Exception {
		FragmentTabActivity screen = openChipTab();
		// The financing button should put a LoanFragment in the frame; the cast fails otherwise.
		screen.findViewById(R.id.financing).performClick();
		pause(300);
		ListView days = ((LoanFragment) shown(screen)).getBroker().findViewById(R.id.FA_ListView);
		// MARGIN_TRADEING of the stand-in: the newest day first, its financing buy and change
		waitFor("margin days", () -> days.getAdapter().getCount() == 2);
		List<String> newest = texts(days.getAdapter().getView(0, null, days));
		assertTrue(newest.toString(), newest.contains("54100.00") && newest.contains("+1800.00"));
	}

	@Test
	public void branchButtonShowsTheBranchesInAndOutAndTheirMainForcePrice() throws Exception {
		FragmentTabActivity screen = openChipTab();
		screen.findViewById(R.id.main).performClick();
		pause(300);
		assertTrue(shown(screen) instanceof FundamentalFragment);
		// the range a date pick left: the last ten days (the default, yesterday to today, holds
		// no trading day of the stand-in on Mondays and weekends)
		Calendar day = Calendar.getInstance();
		// The static range is set before the branch button is clicked, so the branch page that
		// opens next uses it.
		FundamentalBroker.endDate = packed(day);
		day.add(Calendar.DAY_OF_YEAR, -10);
		FundamentalBroker.startDate = packed(day);

		screen.findViewById(R.id.Button_branch).performClick();
		pause(300);
		assertTrue(shown(screen) instanceof FundamentalMainPlusFragment);
		ListView branches = FundamentalMainPlusFragment.getBroker().findViewById(R.id.FA_ListView);
		// every branch that traded the stock, the biggest net buyer (in thousands) first
		waitFor("branches", () -> branches.getAdapter().getCount() == 4);
		// The second text of the first row is its net, and a leading "+" marks a net buyer.
		String net = texts(branches.getAdapter().getView(0, null, branches)).get(1);
		assertTrue(net, net.startsWith("+"));

		// the sort button's dialog: "main-force buy price" opens the price page at the price it shows
		waitFor("quote", () -> PortfolioManager.cacheBySymbol.get(SYMBOL).realtime.getClosePrice() > 0);
		screen.findViewById(R.id.BranchSort01).performClick();
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The dialog's list must have six options; the price option used below is at index 4.
		assertEquals(6, options.getAdapter().getCount());
		// the buy price typed as a lone decimal point keeps the price shown
		TextView buyPrice = options.getAdapter().getView(4, null, options).findViewById(R.id.textView2);
		String before = buyPrice.getText().toString();
		buyPrice.performClick();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		// A lone "." is confirmed with the positive button, and the label must still read what it
		// read before.
		field(edit.getWindow().getDecorView()).setText(".");
		edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(before, buyPrice.getText().toString());
		// Tapping option 4 itself, not its price label, is what opens the price page.
		options.getAdapter().getView(4, null, options).performClick();
		pause(300);
		FundamentalMainPriceFragment price = (FundamentalMainPriceFragment) shown(screen);
		assertTrue(FundamentalBroker.buyAmount > 0);
		assertEquals(FundamentalBroker.buyAmount, FundamentalBroker.lastMainPrice);
		// The label shows buyAmount divided by 100, so a buyAmount of 12345 reads "Main-force buy
		// price 123.45".
		assertTrue(texts(price.broker).contains("Main-force buy price " + FundamentalBroker.buyAmount / 100.0));
		ListView buyers = price.broker.findViewById(R.id.FA_ListView);
		// the branches that bought on the last day: Bayline Harbor bought 16 thousand net
		waitFor("buyers", () -> buyers.getAdapter().getCount() == 2);
		assertTrue(texts(buyers.getAdapter().getView(0, null, buyers)).contains("+16"));
		// the date button tells the day the answer covers
		String covered = ((TextView) price.broker.findViewById(R.id.Branch_Button01)).getText().toString();
		// Expects a four-digit year beginning with 20, then a two-digit month and day, separated
		// by slashes.
		assertTrue(covered, covered.matches("20\\d\\d/\\d\\d/\\d\\d"));
	}

	/**
	 * Packs the year minus 1960 into the bits from 9 up, the month (1 to 12) into bits 5 to 8 and
	 * the day into bits 0 to 4. For example, year offset 5, month index 2 and day 10 give
	 * (5<<9)|(3<<5)|10 = 2560+96+10 = 2666.
	 */
	private static int packed(Calendar day) {
		return ((day.get(Calendar.YEAR) - 1960) << 9) | ((day.get(Calendar.MONTH) + 1) << 5) | day.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Collects TextView texts depth-first, building a list per level and merging it into the
	 * parent's.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/**
	 * Returns the first EditText found depth-first, or null if there is none; the caller sets text
	 * on it directly.
	 */
	private static android.widget.EditText field(View view) {
		if (view instanceof android.widget.EditText)
			return (android.widget.EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (field(((ViewGroup) view).getChildAt(i)) != null)
				return field(((ViewGroup) view).getChildAt(i));
		return null;
	}

	/**
	 * Same as waitFor's loop without a condition, sleeping 20 ms between looper runs.
	 */
	private static void pause(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Gives up after 20 s with an AssertionError naming what it was waiting for.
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
