package com.quadetec.android.quadetec.ui.ta;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.contrast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.QuadetecActivity;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.chart.RealtimeChartFragment;
import com.quadetec.android.quadetec.ui.chart.RealtimeCountFragment;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.watchlist.Watchlist_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * The quote screen's TA tab as a user reaches it: launcher, main screen, the watchlist action plan,
 * a group holding QXTR and ZNVA, a row, then the TA tab.
 */
@RunWith(RobolectricTestRunner.class)
// a phone's screen: the quote screen's header leaves the chart its height
@Config(qualifiers = "w411dp-h891dp")
// the app keeps chart state in statics that outlive a test: the drawing runs on a fresh start
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaChartTabTest {
	private StandInServer server;
	private ActivityController<FragmentTabActivity> screen;

	@Before
	public void start() throws Exception {
		// the chart periods are kept in statics and a preference singleton that outlive one test
		TabFragment.period = null;
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setStockPeriod(QuoteCache.Period.DAILY.name());
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setPeriod(QuoteCache.Period.DAILY.name());
		server = StandInServer.startForApp();
		Client.getAuthManager().resetServiceInfo();
		WiselyNotifySetting.conditionTable = null;
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the row of the symbol in the action plan list and the quote screen's TA tab on its daily bars. */
	private TaChartFragment openTaTab(String symbol) throws Exception {
		QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
		Quadetec main = Robolectric.buildActivity(Quadetec.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		waitFor(Client::isLoggedIn);
		// the main screen loads the watchlists' alert settings 2 s after its start
		Thread.sleep(2500);
		for (String s : new String[] { "QXTR:US", "ZNVA:US" }) {
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { s.substring(0, 4), 1 });
			waitFor(() -> CommodityRepository.cache.hasCommodity(s));
			PortfolioManager.portfolios.get(1).addItem(s);
			WiselyNotifySetting.getActionType(s);
		}
		main.findViewById(R.id.ImageView3).performClick();
		Watchlist_ActionPlan plans = Robolectric.buildActivity(Watchlist_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		plans.findViewById(R.id.portflio_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView names = plans.findViewById(R.id.listview_stockName);
		int row = -1;
		for (int i = 0; i < names.getAdapter().getCount(); i++)
			if (texts(names.getAdapter().getView(i, null, names)).contains(symbol.substring(0, 4)))
				row = i;
		names.performItemClick(null, row, row);
		screen = Robolectric.buildActivity(FragmentTabActivity.class, shadowOf(plans).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// a row of the action plan list opens the quote screen on its TA tab
		assertEquals(1, TabFragment.mainTab);
		// the name stands once: the title bar starts gone
		assertTrue(!screen.get().findViewById(R.id.titleBar).isShown());
		// the daily period, as the chart remembers it
		screen.get().findViewById(R.id.trend_daychart).performClick();
		TaChartFragment chart = (TaChartFragment) screen.get().getFragmentManager().findFragmentByTag(TaChartFragment.class.getName());
		waitFor(() -> chart.getMainData().size() > 200 && chart.mainChart.getHeight() > 0);
		assertEquals(symbol, PortfolioManager.getDefaultItem());
		return chart;
	}

	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Turns the screen to landscape, picks the landscape setting button's "Set high and low points"
	 * (the High/Low plan bar), draws the chart as the screen does (it computes the system lines) and
	 * presses High; returns the high line.
	 */
	private trendlinechart.ChartLine showPlanHighLine(TaChartFragment chart) {
		FragmentTabActivity quote = screen.get();
		Configuration landscape = new Configuration(quote.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(landscape);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		quote.findViewById(R.id.trend_ib_setting_land).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View decor = quote.getWindow().getDecorView();
		for (int i = 0; i < 2; i++)
			decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		return pressHigh(quote, chart);
	}

	/** Presses the plan bar's High and returns the high line it adds. */
	private static trendlinechart.ChartLine pressHigh(FragmentTabActivity quote, TaChartFragment chart) {
		quote.findViewById(R.id.Q98_action_High_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		trendlinechart.ChartLine high = null;
		for (trendlinechart.ChartLine l : chart.trendChart.lines)
			if (l.getAction() == trendlinechart.ActionType.Action_High)
				high = l;
		return high;
	}

	/**
	 * A tap on the plan's high line that lifts without a drag leaves the lines as they were (no
	 * orange copy left behind).
	 */
	@Test
	public void withoutADragATapOnThePlansHighLineLeavesTheLines() throws Exception {
		TaChartFragment chart = openTaTab("QXTR:US");
		trendlinechart.notifyAlertDb.setCondition("QXTR:US", 1);
		trendlinechart.ChartLine high = showPlanHighLine(chart);
		List<trendlinechart.ChartLine> before = new java.util.ArrayList<>(chart.trendChart.lines);
		float x = (high.getStartIndex() + high.getStepCount()) / 2f, y = (high.getEndIndex() + high.getLevel()) / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		chart.trendChart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.trendChart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, chart.trendChart.lines);
	}

	/**
	 * The value row's menu shows the parameter button, which opens the parameter screen (request
	 * 206): MA1 set to 7 there, the row shows the MA7 of the latest closes. With the chart given
	 * its height, a drag after the paint button draws a line and the save button stores it.
	 */
	@Test
	public void aValueMenuParameterSetsTheMaAndADrawnLineIsSaved() throws Exception {
		TaChartFragment chart = openTaTab("QXTR:US");
		FragmentTabActivity quote = screen.get();
		// the overlay takes the chart's height after the chart's layout (500 ms)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		quote.findViewById(R.id.mainValueView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.bt_paramSettings).performClick();
		ShadowActivity.IntentForResult parameters = shadowOf(quote).getNextStartedActivityForResult();
		assertEquals(TrendParametersActivity.class.getName(), parameters.intent.getComponent().getClassName());
		assertEquals(206, parameters.requestCode);

		// MA1 set to 7 there: back on the chart the value row shows the MA7 of the latest closes
		TrendParametersActivity edit = Robolectric.buildActivity(TrendParametersActivity.class, parameters.intent).setup().get();
		waitFor(() -> edit.listView.getAdapter() != null && edit.listView.getAdapter().getCount() > 0);
		edit.listView.getAdapter().getView(0, null, edit.listView).findViewById(R.id.daily_params).performClick();
		AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) editor.findViewById(R.id.daily_edit)).setText("7");
		editor.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog hands its button click on through the main looper, before the screen is left
		shadowOf(Looper.getMainLooper()).idle();
		// the platform hands the screen's result to the fragment that asked for it
		chart.onActivityResult(parameters.requestCode, android.app.Activity.RESULT_OK, null);
		TextView value = quote.findViewById(R.id.mainChart_Value1);
		waitFor(() -> {
			List<QuoteCache.PriceBar> bars = chart.getMainData();
			float sum = 0;
			for (int i = bars.size() - 7; i < bars.size(); i++)
				sum += bars.get(i).getClose();
			String shown = value.getText().toString().replaceAll("[^0-9.]", "");
			return "M07:".equals(chart.mainChart.getIndicatorLabel(0)) && "M07:".contentEquals(((TextView) quote.findViewById(R.id.mainChart_Title1)).getText()) && !shown.isEmpty() && Math.abs(Float.parseFloat(shown) - sum / 7) < 0.01;
		});

		// the chart reloaded with the new parameter settles before the drawing starts
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(100);
		}
		quote.findViewById(R.id.trend_ib_paint).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		drag(chart.trendChart, 60, 40, 200, 100);
		assertEquals(1, chart.trendChart.lines.size());
		// the line lies on the bars under the finger: the latest ones, where the chart opens
		trendlinechart.ChartLine line = chart.trendChart.lines.get(0);
		assertTrue(line.getStartBar() > chart.getMainData().size() - 60 && line.getEndBar() > line.getStartBar());
		// two lines end the drawing; drawing again, a third line is refused with the line limit's dialog
		drag(chart.trendChart, 60, 140, 200, 200);
		quote.findViewById(R.id.trend_ib_paint).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		drag(chart.trendChart, 60, 240, 200, 300);
		assertTrue(chart.trendChart.dialog.isShowing());
		assertEquals(2, chart.trendChart.lines.size());
		chart.trendChart.dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		quote.findViewById(R.id.trend_savetrendline).performClick();
		android.database.Cursor saved = new PaintAnalysisDb(quote, "db_PaintAnlysisTable").queryByCommodity("PaintAnlysisTable", "QXTR:US" + TabFragment.period);
		assertEquals(QuoteCache.Period.DAILY, TabFragment.period);
		assertEquals(2, saved.getCount());
		saved.close();
		Intent again = quote.getIntent();
		screen.pause().stop().destroy();

		// the quote screen opened again shows the saved lines on their bars, also after a tap on Day
		screen = Robolectric.buildActivity(FragmentTabActivity.class, again).setup();
		shadowOf(Looper.getMainLooper()).idle();
		screen.get().findViewById(R.id.trend_daychart).performClick();
		TaChartFragment reopened = (TaChartFragment) screen.get().getFragmentManager().findFragmentByTag(TaChartFragment.class.getName());
		waitFor(() -> reopened.getMainData().size() > 200 && reopened.trendChart.lines.size() == 2);
		assertEquals(line.getStartBar(), reopened.trendChart.lines.get(0).getStartBar());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen.get().findViewById(R.id.trend_daychart).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View decor = screen.get().getWindow().getDecorView();
		decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(2, reopened.trendChart.lines.size());
		// drawn: each line runs down to the chart's foot in pixels
		for (trendlinechart.ChartLine shown : reopened.trendChart.lines)
			assertTrue(shown.getLevel() > 0);
		screen.pause().stop().destroy();
	}

	/**
	 * The weekly bars' last bar holds today's trading as the daily chart's last bar does; landscape
	 * shows the chart full screen, and its setting button the High/Low plan bar; the realtime chart button shows the intraday chart (its
	 * CDP button's word and its info band's change values readable), and the price page the volume at each price of today's ticks.
	 */
	@Test
	public void weeklyBarsHoldTodayAndTheRealtimeButtonShowsTheIntradayChart() throws Exception {
		TaChartFragment chart = openTaTab("ZNVA:US");
		FragmentTabActivity quote = screen.get();
		// ZNVA on the long action list, as the watchlist's "add to the action list" dialog stores it (in the
		// chart's store: the process-wide one the chart opened first)
		trendlinechart.notifyAlertDb.setCondition("ZNVA:US", 1);
		QuoteCache.PriceBar today = chart.getMainData().get(chart.getMainData().size() - 1);
		quote.findViewById(R.id.trend_weekchart).performClick();
		waitFor(() -> chart.period == QuoteCache.Period.WEEKLY && chart.getMainData().size() > 40 && chart.getMainData().size() < 60);
		List<QuoteCache.PriceBar> weeks = chart.getMainData();
		assertEquals(today.getClose(), weeks.get(weeks.size() - 1).getClose(), 0.001f);

		// High, a tap on the high line, then Complete: the line's level becomes the long plan's alert,
		// stored where the alert settings read it
		trendlinechart.ChartLine high = showPlanHighLine(chart);
		assertTrue(TabFragment.chartFullScreen);
		assertTrue(chart.actionPlainLinear.isShown() && quote.findViewById(R.id.Q98_action_High_btn).isShown());
		float x = (high.getStartIndex() + high.getStepCount()) / 2f, y = (high.getEndIndex() + high.getLevel()) / 2f;
		drag(chart.trendChart, x, y, x, y);
		String shown = ((TextView) quote.findViewById(R.id.Q98_action_High_btn)).getText().toString();
		quote.findViewById(R.id.complete).performClick();
		waitFor(quote::isFinishing);
		String level = WiselyNotifySetting.itemsByCode.get("ZNVA:US").getLongPainGain();
		assertTrue(shown + " / " + level, level != null && !level.isEmpty() && shown.endsWith(" " + level));
		waitFor(() -> {
			android.database.Cursor stored = trendlinechart.notifyAlertDb.queryByCommodity("WatchListNotifyCondition_long", "ZNVA:US");
			return stored.moveToFirst() && level.equals(stored.getString(stored.getColumnIndex("_pain_gain")));
		});
		Configuration portrait = new Configuration(quote.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		screen.configurationChange(portrait);
		assertTrue(!TabFragment.chartFullScreen);

		quote.findViewById(R.id.technology).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		quote.findViewById(R.id.trend_tred).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RealtimeChartFragment intraday = (RealtimeChartFragment) quote.getFragmentManager().findFragmentByTag(RealtimeChartFragment.class.getName());
		assertTrue(intraday.isVisible());
		// the CDP button's word reads on its block, CDP off and on
		TextView cdp = quote.findViewById(R.id.trend_cdp);
		for (int i = 0; i < 2; i++) {
			int word = cdp.getCurrentTextColor(), block = ((android.graphics.drawable.GradientDrawable) cdp.getBackground().getCurrent()).getColor().getDefaultColor();
			assertTrue(Integer.toHexString(word) + " on " + Integer.toHexString(block), contrast(word, block) > 4.5);
			cdp.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the info band under it: the change and its percentage read on their ground
		View band = quote.findViewById(R.id.info_pager);
		waitFor(() -> ((TextView) band.findViewById(R.id.info_label04)).length() > 0);
		for (int id : new int[] { R.id.info_label03, R.id.info_label04 }) {
			TextView value = band.findViewById(id);
			int ground = ((android.graphics.drawable.ColorDrawable) value.getBackground()).getColor();
			assertTrue(value.getText() + " " + Integer.toHexString(value.getCurrentTextColor()), contrast(value.getCurrentTextColor(), ground) >= 4.5);
		}

		// the price page: the volume at each price of today's ticks so far
		quote.findViewById(R.id.trend_price).performClick();
		FinancialStatements.TradeSummary byPrice = PortfolioManager.cacheBySymbol.get("ZNVA:US").detail.getSummary(FinancialStatements.DayRange.TODAY);
		waitFor(() -> byPrice.getTrades().size() > 0);
		assertTrue(quote.getFragmentManager().findFragmentByTag(RealtimeCountFragment.class.getName()).isVisible());
		assertEquals("Accumulated", ((TextView) quote.findViewById(R.id.count_ToggleButton01)).getText().toString());
		// its volume scale's labels stand inside the chart, its price labels (the symbol's) whole from the top one,
		// and the day's volume above it reads on the black band, in whole shares
		View byPriceChart = quote.findViewById(R.id.realtimecount_distribute);
		List<Float> volumeY = new java.util.ArrayList<>(), volumeX = new java.util.ArrayList<>(), priceTop = new java.util.ArrayList<>();
		java.util.TreeMap<Float, Float> priceAt = new java.util.TreeMap<>();
		android.graphics.Canvas scale = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(byPriceChart.getWidth(), byPriceChart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				if (paint.getTextAlign() == android.graphics.Paint.Align.CENTER) {
					volumeY.add(y);
					volumeX.add(x);
				}
				if (text.matches("[0-9.]+") && paint.getTextAlign() == android.graphics.Paint.Align.RIGHT) {
					priceTop.add(y + paint.ascent());
					priceAt.put(y, Float.parseFloat(text));
				}
			}
		};
		waitFor(() -> {
			volumeY.clear();
			volumeX.clear();
			priceTop.clear();
			priceAt.clear();
			byPriceChart.draw(scale);
			return !volumeY.isEmpty() && !priceTop.isEmpty();
		});
		assertTrue(volumeY + " in " + byPriceChart.getHeight(), volumeY.get(0) < byPriceChart.getHeight());
		// the scale's last line, at 90% of the largest volume, on the bars' scale: the largest bar ends 15 px short of the edge
		float axis = com.quadetec.android.quadetec.ui.chart.Trade_distribute.priceAxisX;
		assertEquals(0.9f, (java.util.Collections.max(volumeX) - axis) / (RealtimeChartFragment.screenWidth - 15 - axis), 0.003f);
		assertTrue(priceTop.toString(), java.util.Collections.min(priceTop) >= 0);
		// the highest price on top
		List<Float> downward = new java.util.ArrayList<>(priceAt.values());
		downward.sort(java.util.Collections.reverseOrder());
		assertEquals(downward, new java.util.ArrayList<>(priceAt.values()));
		TextView dayVolume = quote.findViewById(R.id.count_date_2);
		assertEquals(android.graphics.Color.WHITE, dayVolume.getCurrentTextColor());
		assertTrue(dayVolume.getText().toString(), dayVolume.getText().toString().matches("[0-9,]+"));

		// the tick list: a row for each of today's ticks up to the quote's last serial, whole volumes
		quote.findViewById(R.id.trend_detail).performClick();
		ListView ticks = quote.findViewById(R.id.realtimelist_ListView01);
		com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache quoted = PortfolioManager.cacheBySymbol.get("ZNVA:US").realtime;
		waitFor(() -> quoted.getSequence() > 0 && ticks.getAdapter() != null && ticks.getAdapter().getCount() == quoted.getSequence());
		View row = ticks.getAdapter().getView(ticks.getAdapter().getCount() - 1, null, ticks);
		String volume = ((TextView) row.findViewById(R.id.realtimelist_TextView06)).getText().toString();
		assertTrue(volume, volume.matches("[+-]?[0-9,]+"));
		assertEquals("Change", ((TextView) quote.findViewById(R.id.realtimelist_HearderView05)).getText().toString());
		String change = texts(row).split("\\|")[4];
		assertTrue(change, change.matches("[+-]?[0-9]+\\.[0-9]{2}"));
		screen.pause().stop().destroy();
	}

	/**
	 * Day, Week, Month, 5 min and Day again: the daily chart opens on the latest bar as it first
	 * did, and its value row reads that bar; the next symbol picked in the search opens on Day.
	 */
	@Test
	public void cPeriodRoundTripOpensTheDailyChartOnTheLatestBar() throws Exception {
		TaChartFragment chart = openTaTab("QXTR:US");
		FragmentTabActivity quote = screen.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int days = chart.getMainData().size();
		assertEquals(days, chart.mainChart.getEndIndex());
		quote.findViewById(R.id.trend_weekchart).performClick();
		waitFor(() -> chart.period == QuoteCache.Period.WEEKLY && chart.getMainData().size() < 60);
		quote.findViewById(R.id.trend_monthchart).performClick();
		waitFor(() -> chart.period == QuoteCache.Period.MONTHLY && chart.getMainData().size() < 20);
		quote.findViewById(R.id.trend_cutchart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		waitFor(() -> chart.period == QuoteCache.Period.MINUTE_5);
		quote.findViewById(R.id.trend_daychart).performClick();
		// the value row shows the first MA of the latest closes
		TextView value = quote.findViewById(R.id.mainChart_Value1);
		int n = Integer.parseInt(chart.mainChart.getIndicatorLabel(0).replaceAll("[^0-9]", ""));
		waitFor(() -> {
			List<QuoteCache.PriceBar> bars = chart.getMainData();
			float sum = 0;
			for (int i = bars.size() - n; i < bars.size(); i++)
				sum += bars.get(i).getClose();
			String shown = value.getText().toString().replaceAll("[^0-9.]", "");
			return chart.period == QuoteCache.Period.DAILY && chart.mainChart.getEndIndex() == days && !shown.isEmpty() && Math.abs(Float.parseFloat(shown) - sum / n) < 0.01;
		});
		// the next symbol picked in the search opens on Day (this screen still open)
		Commodityselector_q98 search = Robolectric.buildActivity(Commodityselector_q98.class, new Intent(quote, Commodityselector_q98.class).putExtra("mode", 5)).setup().get();
		search.findViewById(R.id.bt_search).performClick();
		((android.widget.EditText) search.findViewById(R.id.autocompletetv)).setText("ZN");
		android.widget.GridView found = search.findViewById(R.id.gv_commodity);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).findViewById(R.id.iv_bt).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ActivityController<FragmentTabActivity> next = Robolectric.buildActivity(FragmentTabActivity.class, shadowOf(search).getNextStartedActivity()).setup();
		assertEquals(QuoteCache.Period.DAILY, TabFragment.period);
		next.pause().stop().destroy();
		screen.pause().stop().destroy();
	}

	private static float volumeOf(List<QuoteCache.PriceBar> bars) {
		float sum = 0;
		for (QuoteCache.PriceBar bar : bars)
			sum += bar.getVolume();
		return sum;
	}

	/**
	 * 5 min bars hold today's ticks so far, each once: their volume is the day's volume, and
	 * choosing 5 min again after Day adds no bars.
	 */
	@Test
	public void fiveMinuteBarsHoldTheTicksSoFarOnce() throws Exception {
		TaChartFragment chart = openTaTab("QXTR:US");
		FragmentTabActivity quote = screen.get();
		com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache today = PortfolioManager.cacheBySymbol.get("QXTR:US").realtime;
		int[] count = new int[2];
		for (int visit = 0; visit < 2; visit++) {
			quote.findViewById(R.id.trend_cutchart).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
			waitFor(() -> chart.period == QuoteCache.Period.MINUTE_5 && chart.getMainData().size() > 0
					&& volumeOf(chart.getMainData()) == today.getDealCount());
			count[visit] = chart.getMainData().size();
			assertTrue(count[visit] <= today.getSequence());
			if (visit == 0) {
				// the date row labels the hours of the bars (they came from the date's bits)
				java.util.Set<String> hours = new java.util.HashSet<>();
				for (int i = 0; i < count[0]; i++)
					hours.add(String.valueOf(chart.getMainData().get(i).getSlot() / 60));
				waitFor(() -> {
					List<String> labels = new java.util.ArrayList<>();
					for (int i = 0; i < chart.dateView.getChildCount(); i++)
						if (chart.dateView.getChildAt(i) instanceof TextView)
							labels.add(((TextView) chart.dateView.getChildAt(i)).getText().toString());
					return !labels.isEmpty() && hours.containsAll(labels);
				});
			}
			quote.findViewById(R.id.trend_daychart).performClick();
			waitFor(() -> chart.period == QuoteCache.Period.DAILY && chart.getMainData().size() > 200);
		}
		assertEquals(count[0], count[1]);
		screen.pause().stop().destroy();
	}

	/**
	 * The compare dialog's "Compare with index" compares with the region's index: the symbol's bars
	 * above, the index's bars below (only the grid was drawn), the header's two scales each in its
	 * row and the chart's lower band on the index's scale; "Change vs index" (it read "None") draws
	 * both relative changes; turned off, the sub charts come back.
	 */
	@Test
	// the chart's pixels show what it draws
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	// the narrow screen, where the index's labels beside its name need more than the width
	@Config(qualifiers = "w320dp-h470dp")
	public void compareWithTheIndexAndNone() throws Exception {
		TaChartFragment chart = openTaTab("ZNVA:US");
		FragmentTabActivity quote = screen.get();
		for (int choice : new int[] { 0, 1 }) {
			if (TabFragment.buttonsHighlighted)
				quote.findViewById(R.id.trend_ib_multchart).performClick();
			quote.findViewById(R.id.trend_ib_multchart).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			assertEquals("Change vs index", items.getAdapter().getItem(0));
			items.performItemClick(null, choice, choice);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// the index's bars come from the stand-in
			waitFor(() -> chart.getCompareData().size() > 200);
			assertTrue(TabFragment.buttonsHighlighted);
			assertTrue(texts(quote.getWindow().getDecorView()).contains("Sample Blue Chip Average"));
			if (choice == 1) {
				// coloured candles in the lower band, below the symbol's own
				TrendLineView main = chart.mainChart;
				android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(main.getWidth(), main.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
				main.draw(new android.graphics.Canvas(b));
				int coloured = 0;
				for (int y = main.getHeight() / 2 + 30; y < main.getHeight() - 20; y++)
					for (int x = 0; x < main.getWidth(); x++) {
						int c = b.getPixel(x, y), r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
						if (Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl)) > 80)
							coloured++;
					}
				assertTrue("coloured pixels " + coloured, coloured > 500);
				// the header's scales: the symbol's row, the index's row below it, each in order and apart, its last label whole on screen
				MainValueView header = chart.mainValueView;
				for (TextView[] row : new TextView[][] { header.valueTexts, header.cmpValueTexts }) {
					for (int i = 2; i < row.length; i++)
						assertTrue(row[i].getTop() == row[1].getTop() && row[i].getLeft() >= row[i - 1].getRight());
					assertTrue(row[6].getRight() <= header.getWidth() && row[6].getPaint().measureText(row[6].getText().toString()) <= row[6].getWidth());
				}
				assertTrue(header.cmpValueTexts[1].getTop() > header.valueTexts[1].getTop());
				// the chart's own axis gives the lower band the index's scale
				String indexLow = header.cmpValueTexts[0].getText().toString();
				List<String> axis = new java.util.ArrayList<>();
				main.draw(new android.graphics.Canvas(b) {
					@Override
					public void drawText(String text, float x, float y, android.graphics.Paint paint) {
						axis.add(text);
					}
				});
				assertTrue(indexLow + " in " + axis, !indexLow.isEmpty() && axis.contains(indexLow));
			} else {
				// the symbol's and the index's changes against the first bar shown
				double[] index = chart.mainChart.indicatorValues[0], own = chart.mainChart.auxValues;
				int held = 0;
				for (int i = 0; i < index.length; i++)
					if (index[i] != Double.MIN_VALUE && index[i] != 0 && own[i] != 0)
						held++;
				assertTrue(held > index.length / 2);
			}
		}
		// the intraday chart, still comparing, shows its crosshair's panel on a long press
		quote.findViewById(R.id.trend_tred).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		com.quadetec.android.quadetec.ui.chart.ChartView prices = quote.findViewById(R.id.realtime_ChartView);
		View decor = quote.getWindow().getDecorView(), touch = quote.findViewById(R.id.realtime_touchView);
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			decor.draw(canvas);
			return prices.mainData != null && prices.mainData.getPivotPrice() > 0;
		});
		com.quadetec.android.quadetec.ui.chart.ChartView.hidePriceTag = false;
		long t = android.os.SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, touch.getWidth() / 2f, touch.getHeight() / 3f, 0));
		waitFor(() -> com.quadetec.android.quadetec.ui.chart.ChartView.hidePriceTag);
		touch.draw(canvas);
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, touch.getWidth() / 2f, touch.getHeight() / 3f, 0));
		// the trend layout's realtime and technical tabs trade places: back to the technical one
		quote.findViewById(R.id.immediate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// turned off, the sub charts come back
		quote.findViewById(R.id.trend_ib_multchart).performClick();
		assertTrue(chart.subChart1.isShown());
		screen.pause().stop().destroy();
	}

	/**
	 * The quote holds the day's volume (the ticks' total, not their count), which today's daily
	 * bar shows; in the weekly bars the sub charts hold the weeks, with whole-number scales, right
	 * below the main chart.
	 */
	@Test
	public void todaysVolumeAndWeeklySubCharts() throws Exception {
		TaChartFragment chart = openTaTab("ZNVA:US");
		FragmentTabActivity quote = screen.get();
		com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache today = PortfolioManager.cacheBySymbol.get("ZNVA:US").realtime;
		waitFor(() -> today.getDealCount() > 100 * today.getSequence()
				&& chart.getMainData().get(chart.getMainData().size() - 1).getVolume() == today.getDealCount());

		quote.findViewById(R.id.trend_weekchart).performClick();
		waitFor(() -> chart.period == QuoteCache.Period.WEEKLY && chart.getMainData().size() > 40 && chart.getMainData().size() < 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the volume chart's scale reaches the last whole week's volume (it kept the daily maximum)
		List<QuoteCache.PriceBar> weeks = chart.getMainData();
		assertTrue(chart.subChart1.getMaxValue() >= weeks.get(weeks.size() - 2).getVolume());
		String scale = ((TextView) quote.findViewById(R.id.subValue1_Text3)).getText().toString();
		assertTrue(scale, scale.matches("[0-9]+K?"));
		// the hidden third sub chart leaves no blank band between the main chart and the first sub chart
		assertEquals(quote.findViewById(R.id.tachartframe).getBottom(), ((View) chart.subChart1.getParent()).getTop());
		screen.pause().stop().destroy();
	}

	/**
	 * With two saved lines on the chart, a plain turn to landscape shows the latest bars with the
	 * lines at their prices, the latest candle at the right end, and the compact toolbar's words
	 * apart inside the screen; back in portrait with the plan bar open the lines stand at their
	 * prices on the chart, the overlay on it, the latest candle over its volume bar, the plan bar's
	 * levels and percentages apart, its Next and Prev switching the symbol; landscape's plan bar
	 * High still adds the system high line (the drawing overlay on the landscape chart);
	 * after Complete there, the quote screen opened next in portrait is not full screen: it shows
	 * its value row, its saved lines and a drawing overlay as wide as the chart, lying on it.
	 */
	@Test
	// the heights of the landscape screen's rows as a phone measures their text
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void dPlanHighBesideDrawnLinesAndAPortraitScreenAfterLandscape() throws Exception {
		TaChartFragment chart = openTaTab("QXTR:US");
		FragmentTabActivity quote = screen.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		quote.findViewById(R.id.trend_ib_paint).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		drag(chart.trendChart, 60, 40, 200, 100);
		drag(chart.trendChart, 60, 140, 200, 200);
		quote.findViewById(R.id.trend_savetrendline).performClick();
		Intent again = quote.getIntent();
		// the phone turned: the screen keeps its activity and takes the landscape size
		RuntimeEnvironment.setQualifiers("w891dp-h411dp-land");
		screen.configurationChange();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = quote.getWindow().getDecorView();
		// the landscape chart ends on the latest bar, with the drawn lines at their prices on it
		waitFor(() -> chart.mainChart.getEndIndex() == chart.getMainData().size());
		for (int i = 0; i < 2; i++)
			decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		assertDrawnLinesAtTheirPrices(chart);
		assertLatestCandleInPlace(chart);
		// the compact toolbar's words stand apart, each on one line, and its controls end inside the screen
		int[] words = { R.id.trend_daychart_land, R.id.trend_weekchart_land, R.id.trend_monthchart_land, R.id.trend_cutchart_land };
		for (int i = 1; i < words.length; i++) {
			TextView before = quote.findViewById(words[i - 1]);
			assertTrue(before.getLeft() + before.getPaint().measureText(before.getText().toString()) + 8 < quote.findViewById(words[i]).getLeft());
			assertEquals(1, before.getLineCount());
		}
		// its minute button offers the stock's minute periods
		quote.findViewById(R.id.trend_cutchart_land).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(minutes.isShowing() && minutes.getListView().getCount() == quote.getResources().getStringArray(R.array.time_line).length);
		minutes.dismiss();
		ViewGroup toolbar = quote.findViewById(R.id.tacharttoolbar_normal_container);
		for (int i = 0; i < toolbar.getChildCount(); i++)
			assertTrue(toolbar.getChildAt(i).getRight() <= decor.getWidth());
		assertEquals("Prev Next", ((TextView) quote.findViewById(R.id.trend_communuty_up_button_land)).getText() + " " + ((TextView) quote.findViewById(R.id.trend_communuty_down_button_land)).getText());
		quote.findViewById(R.id.trend_ib_setting_land).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// turned back to portrait with the plan bar open: the drawn lines at their prices on the chart, the overlay on it
		RuntimeEnvironment.setQualifiers("w411dp-h891dp-port");
		screen.configurationChange();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 2; i++)
			decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		int[] chartAt = new int[2], overlayAt = new int[2];
		chart.mainChart.getLocationInWindow(chartAt);
		chart.trendChart.getLocationInWindow(overlayAt);
		org.junit.Assert.assertArrayEquals(new int[] { chartAt[1], chart.mainChart.getHeight() - 16 }, new int[] { overlayAt[1], chart.trendChart.getHeight() });
		assertDrawnLinesAtTheirPrices(chart);
		assertLatestCandleInPlace(chart);
		// the plan bar's levels read apart: each title whole on its first line, its percentage on one line under it, none over another
		List<android.graphics.Rect> taken = new java.util.ArrayList<>();
		for (int[] level : new int[][] { { R.id.Q98_action_High_btn, R.id.Q98_action_High_tv }, { R.id.Q98_action_Low_btn, R.id.Q98_action_Low_tv },
				{ R.id.Q98_action_MoreHigh_btn, R.id.Q98_action_MoreHigh_tv }, { R.id.Q98_action_MoreLow_btn, R.id.Q98_action_MoreLow_tv } }) {
			TextView title = quote.findViewById(level[0]), percent = quote.findViewById(level[1]);
			assertTrue(title.getText() + "", title.getLayout().getLineEnd(0) > title.getText().toString().indexOf(':'));
			assertTrue(percent.getText() + "", percent.getLineCount() == 1 && percent.getPaint().measureText(percent.getText().toString()) <= percent.getWidth());
			for (TextView v : new TextView[] { title, percent }) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				android.graphics.Rect r = new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
				for (android.graphics.Rect other : taken)
					assertTrue(r + " over " + other, !android.graphics.Rect.intersects(r, other));
				taken.add(r);
			}
		}
		// the buttons under the levels that switch the symbol say which way, as the quote screen's Prev and Next do, each word whole on its finger-wide button
		int[][] switches = { { R.id.communuty_up_button_tachart, R.id.communuty_up_button_tachart_action }, { R.id.communuty_down_button_tachart, R.id.communuty_down_button_tachart_action } };
		for (int i = 0; i < 2; i++) {
			String word = i == 0 ? "Prev" : "Next";
			assertTrue(quote.findViewById(switches[i][0]) instanceof com.quadetec.android.quadetec.ui.util.WordImageButton && word.equals(quote.findViewById(switches[i][0]).getContentDescription()));
			TextView button = quote.findViewById(switches[i][1]);
			assertEquals(word, button.getText().toString());
			assertTrue(button.getWidth() >= 32 * quote.getResources().getDisplayMetrics().density && button.getPaint().measureText(word) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
		}
		// Next shows the list's next symbol, and Prev the one before it: of two, QXTR again
		TextView name = chart.headerLabel;
		String qxtr = name.getText().toString();
		quote.findViewById(R.id.communuty_down_button_tachart_action).performClick();
		waitFor(() -> "ZNVA:US".equals(PortfolioManager.getDefaultItem()) && !name.getText().toString().equals(qxtr));
		String znva = name.getText().toString();
		quote.findViewById(R.id.communuty_up_button_tachart).performClick();
		waitFor(() -> "QXTR:US".equals(PortfolioManager.getDefaultItem()) && !name.getText().toString().equals(znva) && chart.getMainData().size() > 200);
		RuntimeEnvironment.setQualifiers("w891dp-h411dp-land");
		screen.configurationChange();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < 2; i++)
			decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		// the main chart takes the height the toolbar and the plan bar leave
		assertTrue(chart.mainChart.getHeight() > 150);
		// the drawing overlay lies on it (its lines are placed in the chart's pixels)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		chart.mainChart.getLocationInWindow(chartAt);
		chart.trendChart.getLocationInWindow(overlayAt);
		assertEquals(chartAt[1], overlayAt[1]);
		assertEquals(chart.mainChart.getHeight() - 16, chart.trendChart.getHeight());
		trendlinechart.ChartLine high = pressHigh(quote, chart);
		assertTrue(high != null);
		float x = (high.getStartIndex() + high.getStepCount()) / 2f, y = (high.getEndIndex() + high.getLevel()) / 2f;
		drag(chart.trendChart, x, y, x, y);
		String shown = ((TextView) quote.findViewById(R.id.Q98_action_High_btn)).getText().toString();
		assertTrue(shown, !shown.endsWith(" 0.00"));
		// the level and its percentage stand apart
		assertTrue(quote.findViewById(R.id.Q98_action_High_tv).getLeft() > quote.findViewById(R.id.Q98_action_High_btn).getRight());
		quote.findViewById(R.id.complete).performClick();
		waitFor(quote::isFinishing);
		screen.pause().stop().destroy();

		RuntimeEnvironment.setQualifiers("w411dp-h891dp-port");
		screen = Robolectric.buildActivity(FragmentTabActivity.class, again).setup();
		shadowOf(Looper.getMainLooper()).idle();
		screen.get().findViewById(R.id.trend_daychart).performClick();
		TaChartFragment next = (TaChartFragment) screen.get().getFragmentManager().findFragmentByTag(TaChartFragment.class.getName());
		TextView value = screen.get().findViewById(R.id.mainChart_Value1);
		waitFor(() -> next.getMainData().size() > 200 && next.trendChart.lines.size() == 2 && value.getText().length() > 0);
		assertTrue(!TabFragment.chartFullScreen);
		assertEquals(next.chartFrame.getWidth(), next.trendChart.getWidth());
		// its drawing overlay lies on its main chart too (the header band stands above the chart frame)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		next.mainChart.getLocationInWindow(chartAt);
		next.trendChart.getLocationInWindow(overlayAt);
		org.junit.Assert.assertArrayEquals(new int[] { chartAt[1], next.mainChart.getHeight() - 16 }, new int[] { overlayAt[1], next.trendChart.getHeight() });
		screen.pause().stop().destroy();
	}

	/** The latest candle stands at the chart's right end, whole on screen, at the drawing overlay's latest bar and over its volume bar. */
	private static void assertLatestCandleInPlace(TaChartFragment chart) {
		float[] candle = rightmostBar(chart.mainChart), volume = rightmostBar(chart.subChart1);
		int[] frame = new int[2], overlay = new int[2];
		chart.chartFrame.getLocationInWindow(frame);
		chart.trendChart.getLocationInWindow(overlay);
		float edge = frame[0] + chart.chartFrame.getWidth(), latest = overlay[0] + chart.trendChart.xForIndex(chart.getMainData().size() - 1);
		assertTrue(candle[0] + ".." + candle[1] + " latest bar at " + latest + ", edge at " + edge,
				candle[1] <= edge && candle[1] > edge - TaChartFragment.getSizeWidth() && candle[0] < latest && latest < candle[1]);
		if (chart.subChart1.isShown())
			assertEquals(candle[0], volume[0], 1.5f);
	}

	/** The window x of the left and right edges of the rightmost bar a chart draws (a rectangle no wider than a bar's step). */
	private static float[] rightmostBar(View chart) {
		float[] bar = { -1e9f, 0 };
		int[] at = new int[2];
		chart.getLocationInWindow(at);
		chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
				float[] x = { left, 0, right, 0 };
				getMatrix().mapPoints(x);
				if (right > left && right - left <= TaChartFragment.getSizeWidth() && at[0] + x[0] > bar[0]) {
					bar[0] = at[0] + x[0];
					bar[1] = at[0] + x[2];
				}
			}
		});
		return bar;
	}

	/** The two drawn lines each pass through their first point: its bar's middle and its price on the chart's scale. */
	private static void assertDrawnLinesAtTheirPrices(TaChartFragment chart) {
		int drawn = 0;
		float h = chart.mainChart.getHeight() - 16;
		for (trendlinechart.ChartLine l : chart.trendChart.lines) {
			if (l.getLineType() != trendlinechart.LineType.Trend_Line)
				continue;
			drawn++;
			float x = (l.getStartBar() - trendlinechart.indexOffset + 0.5f) * TaChartFragment.getSizeWidth() - chart.chartScroll.getScrollX();
			float y = (float) (h - (l.getStartPrice() - chart.mainChart.minValue) * h / (chart.mainChart.maxValue - chart.mainChart.minValue));
			float x1 = l.getStartIndex(), y1 = l.getEndIndex(), x2 = l.getStepCount(), y2 = l.getLevel();
			double off = Math.abs((x2 - x1) * (y1 - y) - (x1 - x) * (y2 - y1)) / Math.hypot(x2 - x1, y2 - y1);
			assertTrue(x + "," + y + " off " + off, x > 0 && x < chart.chartFrame.getWidth() && off < 3);
		}
		assertEquals(2, drawn);
	}

	/**
	 * A 320x470 phone turned with the plan bar open: each level's percentage stands whole under it,
	 * and the main chart keeps the height its three price labels need apart.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h470dp")
	public void bPlanBarOnANarrowLandscapeScreen() throws Exception {
		TaChartFragment chart = openTaTab("QXTR:US");
		FragmentTabActivity quote = screen.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
		screen.configurationChange();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		quote.findViewById(R.id.trend_ib_setting_land).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int id : new int[] { R.id.Q98_action_High_tv, R.id.Q98_action_Low_tv, R.id.Q98_action_MoreHigh_tv, R.id.Q98_action_MoreLow_tv }) {
			TextView percent = quote.findViewById(id);
			assertTrue(percent.getText() + " in " + percent.getWidth(), percent.getWidth() > 0 && percent.getLineCount() == 1 && percent.getPaint().measureText(percent.getText().toString()) <= percent.getWidth());
		}
		// the axis' 12 px labels at the top, middle and bottom of the plot (32 px less than the chart) stand apart from 52 px
		assertTrue(chart.mainChart.getHeight() + " px", chart.mainChart.getHeight() >= 84);
		screen.pause().stop().destroy();
	}

	/**
	 * The intraday chart centres its price scale on the reference price (it was centred on 0, the
	 * line squeezed at the top), with CDP the previous day's near low, on a long press its crosshair,
	 * and the live price as CDP's middle level, a pushed quote keeping the day's high and low.
	 */
	@Test
	public void intradayChartScaleCdpAndCrosshair() throws Exception {
		openTaTab("ZNVA:US");
		FragmentTabActivity quote = screen.get();
		com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache today = PortfolioManager.cacheBySymbol.get("ZNVA:US").realtime;
		quote.findViewById(R.id.trend_tred).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		quote.findViewById(R.id.trend_cdp).performClick();
		com.quadetec.android.quadetec.ui.chart.ChartView prices = quote.findViewById(R.id.realtime_ChartView);
		View decor = quote.getWindow().getDecorView();
		waitFor(() -> {
			decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
			return today.getMinIndex() > 0 && prices.mainData.getPivotPrice() == today.getLastPrice();
		});
		com.quadetec.android.quadetec.ui.chart.ChartView.hidePriceTag = false;
		View touch = quote.findViewById(R.id.realtime_touchView);
		long t = android.os.SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, touch.getWidth() / 2f, touch.getHeight() / 3f, 0));
		waitFor(() -> com.quadetec.android.quadetec.ui.chart.ChartView.hidePriceTag);
		// its panel, inside the chart, shows the time, the deal price and the volume of the bar under the finger
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(touch.getWidth(), touch.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		touch.draw(canvas);
		org.robolectric.shadows.ShadowCanvas panel = shadowOf(canvas);
		List<String> shown = new java.util.ArrayList<>();
		for (int i = 0; i < panel.getTextHistoryCount(); i++) {
			assertTrue(panel.getDrawnTextEvent(i).text + " at " + panel.getDrawnTextEvent(i).y, panel.getDrawnTextEvent(i).y < touch.getHeight());
			shown.add(panel.getDrawnTextEvent(i).text);
		}
		int time = shown.indexOf(shown.stream().filter(x -> x.matches("[0-9]{1,2}:[0-9]{2}")).findFirst().orElse(""));
		// before the open the day holds only its first minute, whose volume bar the code keeps a pixel right of it: no value there
		boolean firstMinute = shown.get(time).equals("09:30");
		assertTrue(shown.toString(), time > 0 && shown.contains("Volume:") && shown.get(shown.size() - 1).matches(firstMinute ? "[-+][0-9.]+" : "[0-9]+K?"));
		assertTrue(shown.toString(), Math.abs(Float.parseFloat(shown.get(time + 3)) / today.getClosePrice() - 1) < 0.1);
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, touch.getWidth() / 2f, touch.getHeight() / 3f, 0));
		// its CDP middle level is the live price: a quote pushed is drawn as that level's (blue) label, not the previous close;
		// the day's high and low stay those of its ticks so far with the pushed price
		float high = Math.max(today.getHighPrice(), 61.37f), low = Math.min(today.getLowPrice(), 61.37f);
		server.pushQuote("ZNVA", 61.37);
		waitFor(() -> Math.abs(today.getClosePrice() - 61.37f) < 0.005f && today.getLastPrice() != today.getClosePrice());
		assertTrue(today.getLowPrice() + "~" + today.getHighPrice(), today.getHighPrice() >= high - 0.005f && today.getLowPrice() <= low + 0.005f);
		// it stands until the next tick, also when the app subscribes again (here after a dropped connection)
		int logins = server.loginCount();
		server.dropSessions();
		waitFor(() -> server.loginCount() > logins && Client.isLoggedIn());
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertEquals(61.37f, today.getClosePrice(), 0.005f);
		List<String> blue = new java.util.ArrayList<>();
		android.graphics.Canvas labels = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(prices.getWidth(), prices.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				if (paint.getColor() == android.graphics.Color.BLUE || paint.getColor() == android.graphics.Color.rgb(60, 150, 240))
					blue.add(text);
			}
		};
		waitFor(() -> {
			blue.clear();
			prices.draw(labels);
			return blue.contains("61.37");
		});
		screen.pause().stop().destroy();
	}
}
