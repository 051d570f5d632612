package com.quadetec.android.quadetec.ui.fundamental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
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

/**
 * The basic-data and chip tabs of the quote screen for stand-in symbols, logged in to the stand-in
 * server. Each page is put where TabFragment.showFragment puts it (the fragment_content frame, with
 * TabFragment's mainTab/subTab set as its tab buttons set them).
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreenTabsTest {
	private StandInServer server;
	private Context context;
	private org.robolectric.android.controller.ActivityController<Activity> host;

	@Before
	public void loginAndAddTheStocks() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
		for (String symbol : new String[] { "QXTR:US", "HLMB:US" }) {
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { symbol.substring(0, 2), 1 });
			waitFor("search", () -> CommodityRepository.cache.hasCommodity(symbol));
			new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition(symbol, 1);
			assertTrue(PortfolioManager.registerCacheEntry(symbol, true));
		}
		// the broker names of the chip pages come from the broker list the app syncs after login
		BrokerCache.requestSync();
		waitFor("broker list", () -> BrokerCache.getBroker(1001) != null);
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	@Test
	public void basicTabShowsTheProfileRevenuesAndEpsOfTheStock() throws Exception {
		PortfolioManager.setDefaultItem("QXTR:US");
		Activity company = show(new CompanyFragment(), 2, 0, 0);
		assertTrue(texts(company).contains(context.getString(R.string.website)));
		// COMPANY_PROFILE of the stand-in: the site and the employees
		waitFor("profile", () -> texts(company).contains("www.quixtar.example"));
		assertTrue(texts(company).contains("5200"));

		Activity revenue = show(new FundamentalRevenueFragment(), 2, 1, 1);
		// HISTORIC_REVENUE of the stand-in: the newest quarter's revenue in millions heads the table
		waitFor("revenue rows", () -> texts(revenue).contains("441.00"));
		// the Revenues chart draws the same rows
		assertEquals(3, FundamentalView.periodData.size());

		EpsFragment epsPage = new EpsFragment();
		// the eps button of the tab asks for the quarters before it shows the page
		epsPage.loadCompanyData();
		Activity eps = show(epsPage, 2, 3, 3);
		waitFor("eps rows", () -> FundamentalView.epsData.size() == 4);
		ListView rows = eps.findViewById(R.id.FA_ListView);
		assertTrue(rowTexts(rows, 0).contains("1.27"));
	}

	@Test
	public void aClosedScreensEpsPagesAreLetGo() throws Exception {
		PortfolioManager.setDefaultItem("QXTR:US");
		EpsFragment epsPage = new EpsFragment();
		epsPage.loadCompanyData();
		show(epsPage, 2, 3, 3);
		waitFor("eps rows", () -> FundamentalView.epsData.size() == 4);
		assertEquals(2, EpsFragment.pageViews.size());
		// the screen is closed (or turned): the shared page list keeps none of its pages, so none keeps the screen alive
		host.pause().stop().destroy();
		assertTrue(EpsFragment.pageViews.isEmpty());
	}

	@Test
	public void dividendPageGroupsTheDividendsOfAYearForTheChart() throws Exception {
		PortfolioManager.setDefaultItem("HLMB:US");
		Activity page = show(new DividendUsFragment(), 2, 5, 5);
		// DIVIDEND_SPLIT of the stand-in, summed by year for the chart, newest year first
		waitFor("dividends", () -> !FundamentalView.dividendUsList.isEmpty());
		assertEquals(0.88f, FundamentalView.dividendUsList.get(0).getAmount(), 0.001f);
		// the list shows each payment, newest first, under the packed date of its row
		ListView rows = page.findViewById(R.id.FA_ListView);
		assertTrue(rowTexts(rows, 0).contains("12/15/2025"));
	}

	@Test
	public void financePageShowsTheFourStatements() throws Exception {
		PortfolioManager.setDefaultItem("QXTR:US");
		Activity finance = show(new FinanceFragment(), 2, 4, 4);
		androidx.viewpager.widget.ViewPager pager = finance.findViewById(R.id.financePage);
		assertEquals(4, pager.getAdapter().getCount());
		// the income page's type button offers the statement's display types in a dialog
		FundamentalView2 income = ((FinanceFragment) finance.getFragmentManager().findFragmentByTag(FinanceFragment.class.getName())).pageFragments[1];
		waitFor("income page", () -> income.periodSpinner.hasOnClickListeners());
		income.periodSpinner.performClick();
		ListView types = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		assertEquals(context.getResources().getStringArray(R.array.finance_type).length, types.getAdapter().getCount());
		// the cash flow page: CASH_FLOW_STATEMENT_US of the stand-in, the newest quarter in millions
		ListView cashFlows = ((FinanceFragment) finance.getFragmentManager().findFragmentByTag(FinanceFragment.class.getName())).pageFragments[2].contentView.findViewById(R.id.FA_ListView);
		waitFor("cash flows", () -> rowTexts(cashFlows, 0).contains("1.05"));
	}

	@Test
	public void financePageComparesWithASecondStock() throws Exception {
		PortfolioManager.setDefaultItem("QXTR:US");
		TabFragment.buttonsHighlighted = false;
		// the first stock's cash flows are loaded, as after its page was seen
		com.quadetec.android.quadetec.data.broker.FinancialStatements.request(PortfolioManager.cacheBySymbol.get("QXTR:US"), com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType.CASH_FLOW_STATEMENT_US);
		pause(1500);
		Activity finance = show(new FinanceFragment(), 2, 4, 4);
		FinanceFragment page = (FinanceFragment) finance.getFragmentManager().findFragmentByTag(FinanceFragment.class.getName());
		FundamentalView2 cashFlow = page.pageFragments[2];
		ListView rows = cashFlow.contentView.findViewById(R.id.FA_ListView);
		waitFor("cash flows", () -> rowTexts(rows, 0).contains("1.05"));
		// the compare button shows the two stock buttons; the second one opens the selector
		cashFlow.imageButton.performClick();
		cashFlow.secondButton.performClick();
		assertEquals(com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98.class.getName(),
				shadowOf(finance).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// a while in the selector: the page clears the second stock's column meanwhile
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// the selector leaves the chosen stock in the current item; the page resumes and asks for it
		PortfolioManager.setCurrentItem("HLMB:US", true);
		page.onPause();
		page.onResume();
		// a US stock's button names its ticker: the first stock's beside the compared one's
		waitFor("compared stock", () -> "HLMB".contentEquals(cashFlow.secondButton.getText()));
		assertEquals("QXTR", cashFlow.firstButton.getText().toString());
		waitFor("compared values", () -> java.util.Collections.frequency(rowTexts(rows, 0), "1.05") == 2);
		TabFragment.buttonsHighlighted = false;
	}

	@Test
	public void chipTabShowsInvestorsAndTheBrokerRanking() throws Exception {
		PortfolioManager.setDefaultItem("QXTR:US");
		Activity three = show(new ThreeMainFragment(), 3, 2, 2);
		// the foreign investor stands for broker 1001: bought 26,800 and sold 27,600 on the last day
		waitFor("investors", () -> texts(three).contains("26,800") && texts(three).contains("-800"));
		// the pager opens on the day's store, its front page
		assertSame(((ThreeMainFragment) three.getFragmentManager().findFragmentByTag(ThreeMainFragment.class.getName())).todayBroker, ThreeMainFragment.pageViews.get(0));

		Activity ranking = show(new FundamentalFragment(), 3, 3, 3);
		ListView brokers = ranking.findViewById(R.id.FA_ListView);
		waitFor("ranking", () -> brokers.getAdapter() != null && brokers.getAdapter().getCount() == 3);
		// a day's buy ranking starts with the biggest net buyer (its net, a signed whole volume)
		assertTrue(rowTexts(brokers, 0).toString(), rowTexts(brokers, 0).stream().anyMatch(t -> t.replace(",", "").equals("+10100")));

		// the main-analysis page: three pages of the brokers' daily net amounts
		Activity analysis = show(new MainAnalysisFragment(), 3, 6, 5);
		androidx.viewpager.widget.ViewPager pages = analysis.findViewById(R.id.mainAnalyisiPage);
		assertEquals(3, pages.getAdapter().getCount());

		// a broker's row opens its trading in this stock (BrokerList), asked for from the server
		View row = brokers.getAdapter().getView(0, null, brokers);
		((ViewGroup) row.findViewById(R.id.linear_item_scroll)).getChildAt(0).performClick();
		Intent next = shadowOf(ranking).getNextStartedActivity();
		assertEquals(BrokerList.class.getName(), next.getComponent().getClassName());
		assertEquals("QXTR:US", next.getStringExtra("stock_id"));
		BrokerList list = Robolectric.buildActivity(BrokerList.class, next).setup().get();
		ListView days = list.findViewById(R.id.FA_ListView);
		waitFor("broker days", () -> days.getAdapter().getCount() > 0);
		assertEquals(FundamentalBroker.selectedCode, ((TextView) list.findViewById(R.id.fa_textview01)).getText().toString());
	}

	/** Puts the page where TabFragment.showFragment puts it, with the tab the buttons select. */
	private Activity show(Fragment page, int mainTab, int subTab, int indexType) throws Exception {
		TabFragment.setMainTab(mainTab);
		TabFragment.setSubTab(subTab);
		TabFragment.currentIndex = mainTab == 2 ? 0 : 1;
		TabFragment.currentIndexType = indexType;
		this.host = Robolectric.buildActivity(Activity.class).setup();
		Activity host = this.host.get();
		FrameLayout content = new FrameLayout(host);
		content.setId(R.id.fragment_content);
		host.setContentView(content);
		host.getFragmentManager().beginTransaction().add(R.id.fragment_content, page, page.getClass().getName()).commit();
		pause(1500);
		return host;
	}

	private static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	private static List<String> rowTexts(ListView list, int position) {
		List<String> out = new ArrayList<>();
		collect(list.getAdapter().getView(position, null, list), out);
		return out;
	}

	private static void pause(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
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
