package com.quadetec.android.quadetec.ui.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.chart.ChartConditionDb;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.chart.RealtimeList;
import com.quadetec.android.quadetec.ui.chart.RealtimeChartFragment;
import com.quadetec.android.quadetec.ui.chart.RealtimeCountFragment;
import com.quadetec.android.quadetec.ui.chart.RealtimeListFragment;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * The chart screens against the stand-in server, logged in with QXTR as the default item (as a
 * watchlist tap leaves it): the simple and divergence charts load and hold the item's daily bars.
 */
@RunWith(RobolectricTestRunner.class)
public class TaChartScreensTest {
	private static final String SYMBOL = "QXTR:US";
	private StandInServer server;
	private Context context;
	private PortfolioEntry entry;
	private ActivityController<? extends Activity> screen;

	@Before
	public void loginWithDefaultItem() throws Exception {
		// the chart periods are kept in statics and a preference singleton that outlive one test
		TabFragment.period = null;
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setStockPeriod(QuoteCache.Period.DAILY.name());
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setPeriod(QuoteCache.Period.DAILY.name());
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		// a token of an earlier server would skip the auth request
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor("search result", () -> CommodityRepository.cache.hasCommodity(SYMBOL));
		// this build's data source quotes only symbols with an action plan
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition(SYMBOL, 1);
		assertTrue(PortfolioManager.registerCacheEntry(SYMBOL, true));
		PortfolioManager.setDefaultItem(SYMBOL);
		entry = PortfolioManager.cacheBySymbol.get(SYMBOL);
		waitFor("subscribed quote", () -> entry.realtime.getLastPrice() > 0);
	}

	@After
	public void stop() {
		if (screen != null)
			screen.pause().stop().destroy();
		Client.onLoginFailure();
		server.stop();
	}

	/** Waits until the chart holds all the daily bars that the stand-in sent for the item. */
	private TaChartFragment chartWithBars(Class<? extends Activity> screen) throws Exception {
		this.screen = Robolectric.buildActivity(screen, new Intent(context, screen)).setup();
		Activity activity = this.screen.get();
		final TaChartFragment chart = (TaChartFragment) activity.getFragmentManager().findFragmentById(R.id.content);
		waitFor("daily bars on the chart", () -> chart.getMainData().size() > 200);
		assertEquals(QuoteCache.Period.DAILY, chart.period);
		return chart;
	}

	@Test
	public void simpleChartShowsTheDailyBars() throws Exception {
		TaChartFragment chart = chartWithBars(SimpleTaActivity.class);
		assertEquals(android.view.View.GONE, chart.toolbarLayout.getVisibility());
	}

	@Test
	public void divergenceChartShowsTheDailyBars() throws Exception {
		TaChartFragment chart = chartWithBars(DivergenceTachartActivity.class);
		assertTrue(trendlinechart.showLabels);
		// the first sub chart shows the indicator the divergence list was built on
		assertEquals(com.quadetec.android.quadetec.ui.trend.TrendSettings.getchartType(), chart.subChart1.getBranch().name());
	}

	/** The quote screen as a watchlist tap opens it, on its technical tab with the daily bars. */
	private TaChartFragment openTaTab() throws Exception {
		Intent intent = new Intent(context, FragmentTabActivity.class);
		intent.putExtra("StockName", entry.getDisplayName());
		intent.putExtra("Id", SYMBOL);
		screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup();
		Activity quote = screen.get();
		// in the trend layout the realtime and technical buttons trade places
		quote.findViewById(R.id.immediate).performClick();
		ShadowLooper.idleMainLooper();
		final TaChartFragment chart = (TaChartFragment) quote.getFragmentManager().findFragmentByTag(TaChartFragment.class.getName());
		assertTrue(chart.isVisible());
		waitFor("daily bars on the chart", () -> chart.getMainData().size() > 200);
		assertEquals(QuoteCache.Period.DAILY, chart.period);
		return chart;
	}

	/**
	 * The quote screen as a watchlist tap opens it: its technical tab shows the item's daily bars,
	 * the weekly button switches the chart to weekly bars and a sub chart takes the indicator
	 * picked from its value row.
	 */
	@Test
	public void quoteScreenTaTabLoadsBarsSwitchesPeriodAndIndicator() throws Exception {
		final TaChartFragment chart = openTaTab();
		Activity quote = chart.getActivity();

		// the first sub chart's value row opens the indicator list; KD is its third entry
		quote.findViewById(R.id.subValueView1).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		picker.getListView().performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(SubChart.IndicatorType.ofCategory(0, 2), chart.subChart1.getBranch());

		quote.findViewById(R.id.trend_weekchart).performClick();
		waitFor("weekly bars on the chart", () -> chart.period == QuoteCache.Period.WEEKLY
				&& chart.getMainData().size() > 40 && chart.getMainData().size() < 60);
	}

	/**
	 * The parameter screen, opened as the main chart's value row opens it: a changed MA1 period is
	 * kept in the parameter file, and the chart's MA title shows it once the screen returns.
	 */
	@Test
	public void changedParameterIsSavedAndRedrawn() throws Exception {
		TaChartFragment chart = openTaTab();
		TextView maTitle = chart.getActivity().findViewById(R.id.mainChart_Title1);

		Intent intent = new Intent(chart.getActivity(), TrendParametersActivity.class).putExtra("fromMain", 0);
		final TrendParametersActivity parameters = Robolectric.buildActivity(TrendParametersActivity.class, intent).setup().get();
		waitFor("indicator terms", () -> parameters.listView.getAdapter() != null && parameters.listView.getAdapter().getCount() > 0);
		View maRow = parameters.listView.getAdapter().getView(0, null, parameters.listView);
		maRow.findViewById(R.id.daily_params).performClick();
		AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.daily_edit)).setText("7");
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(7, TrendParametersActivity.IndicatorParam.MA1.dailyValue);

		// kept in the file that every chart loads its parameters from
		TrendParametersActivity.IndicatorParam.MA1.dailyValue = 5;
		TrendParametersActivity.IndicatorParam.loadAll(context);
		assertEquals(7, TrendParametersActivity.IndicatorParam.MA1.dailyValue);

		chart.onActivityResult(206, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals("M07:", maTitle.getText().toString());
	}

	/** The quote screen opens on its realtime panel, whose intraday chart follows the item's quote. */
	@Test
	public void quoteScreenOpensOnTheIntradayChartOfTheItem() throws Exception {
		Intent intent = new Intent(context, FragmentTabActivity.class);
		intent.putExtra("StockName", entry.getDisplayName());
		intent.putExtra("Id", SYMBOL);
		screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		RealtimeChartFragment panel = (RealtimeChartFragment) screen.get().getFragmentManager()
				.findFragmentByTag(RealtimeChartFragment.class.getName());
		assertTrue(panel.isVisible());
		final ChartView intraday = panel.getView().findViewById(R.id.realtime_ChartView);
		waitFor("the item's quote on the intraday chart", () -> intraday.mainData.quote == entry.realtime);
		assertEquals(SYMBOL, intraday.mainData.getSymbol());
	}

	/** The realtime panel's detail page lists the item's ticks; its price page opens the volume at price. */
	@Test
	public void quoteScreenDetailPageListsTheTicksAndPricePageOpens() throws Exception {
		Intent intent = new Intent(context, FragmentTabActivity.class);
		intent.putExtra("StockName", entry.getDisplayName());
		intent.putExtra("Id", SYMBOL);
		screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup();
		Activity quote = screen.get();
		ShadowLooper.idleMainLooper();
		quote.findViewById(R.id.trend_detail).performClick();
		ShadowLooper.idleMainLooper();
		RealtimeListFragment detail = (RealtimeListFragment) quote.getFragmentManager()
				.findFragmentByTag(RealtimeListFragment.class.getName());
		assertTrue(detail.isVisible());
		final android.widget.ListView ticks = detail.getView().findViewById(R.id.realtimelist_ListView01);
		// the item's ticks (in trading hours more may come in meanwhile)
		waitFor("the item's ticks in the list", () -> ticks.getAdapter() != null && ticks.getAdapter().getCount() > 0
				&& ticks.getAdapter().getCount() <= entry.realtime.getSamples().size());

		quote.findViewById(R.id.trend_price).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(quote.getFragmentManager().findFragmentByTag(RealtimeCountFragment.class.getName()).isVisible());
		assertTrue(!detail.isVisible());
	}

	/** The realtime panel's list menu entry opens the tick list, which lists the item's ticks. */
	@Test
	public void realtimeListMenuOpensTheTickList() throws Exception {
		Intent intent = new Intent(context, FragmentTabActivity.class);
		intent.putExtra("StockName", entry.getDisplayName());
		intent.putExtra("Id", SYMBOL);
		screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		RealtimeChartFragment panel = (RealtimeChartFragment) screen.get().getFragmentManager()
				.findFragmentByTag(RealtimeChartFragment.class.getName());
		waitFor("the item's ticks", () -> entry.realtime.getSamples().size() > 0);
		panel.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
		Intent opened = org.robolectric.Shadows.shadowOf(screen.get()).getNextStartedActivity();
		ActivityController<RealtimeList> list = Robolectric.buildActivity(RealtimeList.class, opened).setup();
		android.widget.ListView ticks = list.get().findViewById(R.id.realtimelist_ListView01);
		// the item's ticks (in trading hours more may come in meanwhile)
		assertTrue(ticks.getAdapter().getCount() > 0 && ticks.getAdapter().getCount() <= entry.realtime.getSamples().size());
		list.pause().stop().destroy();
	}

	/** The chart screen reads its six slots from the stored conditions: a checked one turns on multi-chart mode. */
	@Test
	public void chartShowsTheSymbolsOfItsCheckedSlots() throws Exception {
		new ChartConditionDb(context, "mutiChartCondition").queryConditions("MutiChartCondition").close();
		android.database.sqlite.SQLiteDatabase db = context.openOrCreateDatabase("mutiChartCondition.db", 0, null);
		db.execSQL("INSERT INTO MutiChartCondition VALUES (?, ?, 1, 2)", new Object[] { "KRNE:US", "KR" });
		db.close();
		try {
			screen = Robolectric.buildActivity(Chart.class, new Intent(context, Chart.class)).setup();
			assertTrue(Chart.multiChartMode);
			assertEquals("KRNE:US", Chart.conditions[2].name);
			assertTrue(Chart.conditions[2].checked);
			assertTrue(!Chart.conditions[1].checked);
		} finally {
			// the slots are statics that outlive one test
			Chart.conditions[2].checked = false;
			Chart.multiChartMode = false;
		}
	}

	/**
	 * An action-plan line of a watch-list item becomes its price alert: a level line at the top of
	 * the chart gives the chart's highest price as the item's gain price, stored in WiselyNotifyDb.
	 */
	@Test
	public void actionPlanLineBecomesThePriceAlert() throws Exception {
		TaChartFragment chart = openTaTab();
		// the alert entry a watch-list item gets
		com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting.getActionType(SYMBOL);
		trendlinechart.ChartLine line = chart.trendChart.new ChartLine();
		line.initialize(trendlinechart.LineType.Parallel_Line, 200, 260, 0, 0f, 0f, 0f);
		line.setLevel(0);
		line.setEndIndex(0);

		com.quadetec.android.quadetec.ui.watchlist.NotifySetting alert = chart.trendChart.applyLineToAlert(line, true);
		String top = com.quadetec.android.quadetec.data.util.PriceFormatter.formatPrice((float) chart.mainChart.maxValue, false);
		assertEquals(top, alert.getLongGainValue());
		android.database.Cursor rows = new WiselyNotifyDb(context, "db_UpdateWiselyNotifySettingValueTable")
				.queryTable("UpdateWiselyNotifySettingValueTable");
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertTrue(rows.getString(rows.getColumnIndex("_commodityID")).startsWith(SYMBOL + ","));
		assertEquals(chart.mainChart.maxValue, rows.getDouble(rows.getColumnIndex("_price")), 0.01);
		rows.close();
	}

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
