package com.quadetec.android.quadetec.ui.ta;

import static com.quadetec.android.quadetec.ui.ta.TaChartScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_performance_managementV2;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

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

import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/**
 * What the TA chart of the quote screen lays over the bars: the crosshair box of a long press,
 * a compared symbol and the journal's trades.
 */
@RunWith(RobolectricTestRunner.class)
public class TaChartOverlaysTest {
	private static final String SYMBOL = "QXTR:US";
	private static final String OTHER = "KRNE:US";
	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private PortfolioEntry entry;
	private ActivityController<? extends Activity> screen;

	@Before
	public void loginWithDefaultItem() throws Exception {
		TabFragment.period = null;
		PreferenceStore.getInstance(context).setStockPeriod(QuoteCache.Period.DAILY.name());
		PreferenceStore.getInstance(context).setPeriod(QuoteCache.Period.DAILY.name());
		server = StandInServer.startForApp();
		// the journal and its chart button are behind the account's rights: this test's own grant
		server.grant("performance_diary", "journal_relate_kline");
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "KR", 1 });
		waitFor("search results", () -> CommodityRepository.cache.hasCommodity(SYMBOL) && CommodityRepository.cache.hasCommodity(OTHER));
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
		// the compare and trade-mark switches are statics that outlive one test
		TabFragment.buttonsHighlighted = false;
		TabFragment.blockFlagA = false;
		TabFragment.blockFlagB = false;
		TabFragment.compactMode = false;
		Chart.conditions[0].checked = false;
		PortfolioManager.setCurrentItemSimple("");
		TradeMarks.setMarks(new ArrayList<TradeMarks.MarkEntry>());
		TradeMarks.setEnabled(false);
		Client.onLoginFailure();
		server.stop();
	}

	/** The quote screen as a watchlist tap opens it, on its technical tab with the daily bars. */
	private TaChartFragment openTaTab() throws Exception {
		Intent intent = new Intent(context, FragmentTabActivity.class);
		intent.putExtra("StockName", entry.getDisplayName());
		intent.putExtra("Id", SYMBOL);
		screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup();
		screen.get().findViewById(R.id.immediate).performClick();
		ShadowLooper.idleMainLooper();
		return chartWithBars(screen.get());
	}

	private static TaChartFragment chartWithBars(Activity quote) throws Exception {
		final TaChartFragment chart = (TaChartFragment) quote.getFragmentManager().findFragmentByTag(TaChartFragment.class.getName());
		assertTrue(chart.isVisible());
		waitFor("daily bars on the chart", () -> chart.getMainData().size() > 200);
		return chart;
	}

	private static String text(View box, int id) {
		return ((TextView) box.findViewById(id)).getText().toString();
	}

	/** A finger held on the chart opens the crosshair box with the open, high, low and close of the bar under it. */
	@Test
	public void longPressShowsTheCrosshairBoxWithTheBarsValues() throws Exception {
		final TaChartFragment chart = openTaTab();
		assertTrue(!chart.isCrossInfoShown());
		View content = chart.getView().findViewById(R.id.scrollContent);
		float x = TaChartFragment.getSizeWidth() * (TaChartFragment.firstVisibleIndex - 2) + 1;
		long down = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, content.getHeight() / 3f, 0));
		// held past the long-press time
		waitFor("the crosshair box", () -> chart.isCrossInfoShown());

		QuoteCache.PriceBar bar = chart.getMainData().get(chart.crossInfo.getIndex());
		assertEquals(PriceFormatter.formatPrice(chart.getDataSource(), bar.getOpen()), text(chart.crossInfo, R.id.info_value_open));
		assertEquals(PriceFormatter.formatPrice(chart.getDataSource(), bar.getHigh()), text(chart.crossInfo, R.id.info_value_warrantvol));
		assertEquals(PriceFormatter.formatPrice(chart.getDataSource(), bar.getLow()), text(chart.crossInfo, R.id.info_value_low));
		assertEquals(PriceFormatter.formatPrice(chart.getDataSource(), bar.getClose()), text(chart.crossInfo, R.id.info_value_close));
	}

	/** The chart's compare button lays the compared symbol's daily bars over the item's, day by day. */
	@Test
	public void compareButtonLaysTheComparedSymbolsBarsOverTheItems() throws Exception {
		final TaChartFragment chart = openTaTab();
		// the item is on a watch list; the compared symbol is the current item beside it (the chart's first condition slot follows it)
		PortfolioManager.portfolios.get(0).addItem(SYMBOL);
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition(OTHER, 1);
		PortfolioManager.setCurrentItemSimple(OTHER);

		chart.getView().findViewById(R.id.ta_ib_multchart).performClick();
		assertTrue(TabFragment.buttonsHighlighted);
		waitFor("the compared bars on the chart", () -> chart.getCompareData().size() > 200
				&& chart.getCompareData().size() == chart.getMainData().size());
		List<QuoteCache.PriceBar> other = PortfolioManager.cacheBySymbol.get(OTHER).dataStore.getBars(QuoteCache.Period.DAILY);
		// each compared bar stands at the item's bar of its date, with the compared symbol's close of that day
		for (int i = 0; i < chart.getMainData().size(); i += 50) {
			QuoteCache.PriceBar compared = chart.getCompareData().get(i);
			assertEquals(chart.getMainData().get(i).getDate(), compared.getDate());
			float close = -1;
			for (QuoteCache.PriceBar bar : other)
				if (bar.getDate() == compared.getDate())
					close = bar.getClose();
			assertEquals(close, compared.getClose(), 0.001);
		}
	}

	/** The journal's chart button opens the item's chart with its trades marked and the latest one told. */
	@Test
	public void journalChartButtonMarksTheTradesOnTheChart() throws Exception {
		// the item's daily bars give the trade days
		QuoteCache.load(QuoteCache.Period.DAILY, entry);
		waitFor("daily bars", () -> entry.dataStore.getBars(QuoteCache.Period.DAILY).size() > 200);
		List<QuoteCache.PriceBar> bars = entry.dataStore.getBars(QuoteCache.Period.DAILY);
		int bought = bars.get(bars.size() - 30).getDate();
		int sold = bars.get(bars.size() - 10).getDate();
		// a buy of 10 at 200 and their sale at 220, as the trade entry leaves them
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		// (entered a moment apart, as by hand: the table's key is the entry's time in ms)
		long entered = System.currentTimeMillis();
		trades.addTradeAt(bought, SYMBOL, Transaction.TransactionType.Buy, 10, 200, entered);
		trades.addTradeAt(sold, SYMBOL, Transaction.TransactionType.Sell, 10, 220, entered + 1);
		trades.close();
		new PositionManager(context, "stockmanage_sum", 0).writeSummary(SYMBOL, 0, 0, 10, 200, 220);

		TaChartFragment chart = openFromJournal(R.id.stockmanage_portfolio_management_k);
		assertEquals(2, TradeMarks.getMarks().size());
		assertEquals(TradeMarks.MarkType.buy, TradeMarks.getMarks().get(0).getType());
		assertEquals(sold, TradeMarks.getMarks().get(1).getDate());
		// the latest trade is told under the chart
		String told = ((TextView) chart.getView().findViewById(R.id.dataText)).getText().toString();
		assertTrue(told, told.startsWith(PriceFormatter.formatDate(sold)));
		assertTrue(told, told.contains(chart.getString(R.string.k_chart_sell) + " 10 "));
		// with the trade's reason icons beside it, the chart itself still stands
		assertTrue(chart.mainChart.isAttachedToWindow());
	}

	/** The journal's G button opens the chart on the gain; taps on that sub chart step to the consultancy decision and trace and show their values. */
	@Test
	public void journalGainChartStepsToTheConsultancyTrace() throws Exception {
		new PositionManager(context, "stockmanage_sum", 0).writeSummary(SYMBOL, 0, 0, 10, 200, 220);
		TaChartFragment chart = openFromJournal(R.id.stockmanage_portfolio_management_g);
		assertEquals(SubChart.IndicatorType.GAIN, chart.subChart1.getBranch());
		for (int tap = 0; tap < 2; tap++) {
			chart.subChart1.performClick();
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}
		assertEquals(SubChart.IndicatorType.Consultancy_TRACE, chart.subChart1.getBranch());
	}

	/** On the journal's chart, the reason selector opens the list of trend reasons to pick from. */
	@Test
	public void journalChartReasonSelectorOpensTheReasonList() throws Exception {
		new PositionManager(context, "stockmanage_sum", 0).writeSummary(SYMBOL, 0, 0, 10, 200, 220);
		TaChartFragment chart = openFromJournal(R.id.stockmanage_portfolio_management_k);
		chart.getView().findViewById(R.id.reasonTv).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(reasons != null && reasons.isShowing());
		assertTrue(reasons.getListView().getAdapter().getCount() > 0);
	}

	/** The journal as the menu opens it; its first row's chart button (by id) opens the quote screen's chart. */
	private TaChartFragment openFromJournal(int button) throws Exception {
		Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		MenuBuilder.handleClick(host, MenuBuilder.MenuItem2.journal);
		StockManage_performance_managementV2 journal = Robolectric
				.buildActivity(StockManage_performance_managementV2.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = journal.findViewById(R.id.mlistview);
		list.getAdapter().getView(0, null, list).findViewById(button).performClick();
		Intent opened = shadowOf(journal).getNextStartedActivity();
		assertEquals(FragmentTabActivity.class.getName(), opened.getComponent().getClassName());

		screen = Robolectric.buildActivity(FragmentTabActivity.class, opened).setup();
		ShadowLooper.idleMainLooper();
		TaChartFragment chart = chartWithBars(screen.get());
		// the resumed chart lays itself out a moment later
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		return chart;
	}
}
