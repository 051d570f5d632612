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

import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;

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
		assertEquals(entry.dataStore.getBars(QuoteCache.Period.DAILY).size(), chart.getMainData().size());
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
		assertEquals(entry.dataStore.getBars(QuoteCache.Period.DAILY).size(), chart.getMainData().size());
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
		assertEquals(entry.dataStore.getBars(QuoteCache.Period.WEEKLY).size(), chart.getMainData().size());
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
