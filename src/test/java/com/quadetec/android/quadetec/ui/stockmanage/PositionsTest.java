package com.quadetec.android.quadetec.ui.stockmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** The positions (stock management, behind the account's positions right): the trade entry's checks and the trade it writes, and the P/L the positions screen shows. */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {
	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		// the positions and the journal are behind the account's rights: this test's own grant
		server.grant("positions", "performance_diary");
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor(Client::isLoggedIn);
		lookUp();
	}

	/** 10 QXTR held, bought at 200, in a group with a long plan, as the trade entry leaves them. */
	private void holdTenQxtrBoughtAt200() {
		PortfolioManager.portfolios.get(0).addItem("QXTR:US");
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		trades.addTrade(SystemUtils.packDate(2020, 1, 2), "QXTR:US", Transaction.TransactionType.Buy, 10, 200);
		trades.close();
		new PositionManager(context, "stockmanage_sum", 0).writeSummary("QXTR:US", 10, 200, 0, 0, 0);
		// the plans' settings as the main screen loads them
		WiselyNotifySetting.reloadAll();
		WiselyNotifySetting.loadFromDatabase(null);
	}

	private static void lookUp() throws InterruptedException {
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QXTR", 1 });
		waitFor(() -> CommodityRepository.cache.hasCommodity("QXTR:US"));
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static String latestMessage() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();

		TextView message = dialog.findViewById(android.R.id.message);
		String text = message.getText().toString();
		dialog.dismiss();
		return text;
	}

	/** The entry is dated by New York's clock: its offset from the phone's, DST counted only while New York is in it. */
	@Test
	public void theEntrysDateFollowsNewYorksClock() {
		java.util.TimeZone local = java.util.TimeZone.getDefault();
		try {
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Taipei"));
			long now = System.currentTimeMillis();
			int hours = (java.util.TimeZone.getTimeZone("America/New_York").getOffset(now) - java.util.TimeZone.getDefault().getOffset(now)) / 3600000;
			assertEquals(hours, SystemUtils.getNewYorkOffsetDiff());
		} finally {
			java.util.TimeZone.setDefault(local);
		}
	}

	@Test
	public void aLongBuyIsCheckedAgainstNameCountAndCashThenRecorded() throws Exception {
		// the symbol is in the current group with a long plan, as the action-plan screen leaves it
		PortfolioManager.portfolios.get(0).addItem("QXTR:US");
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);

		Intent open = new Intent(context, StockManage_addPortfolioV2.class).putExtra("shortOrlong", true).putExtra("recordmode", 1);
		org.robolectric.android.controller.ActivityController<StockManage_addPortfolioV2> screen = Robolectric.buildActivity(StockManage_addPortfolioV2.class, open).setup();
		StockManage_addPortfolioV2 entry = screen.get();
		// the screen's resume logs in again, which empties the quote caches (a datanet matter): look the symbol up again
		Thread.sleep(1000);
		waitFor(Client::isLoggedIn);
		lookUp();
		PortfolioManager.registerCacheEntry("QXTR:US", true);
		waitFor(() -> PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getLastPrice() > 0);
		// its daily bars are at hand, as after the quote screen showed them
		QuoteCache.load(QuoteCache.Period.DAILY, PortfolioManager.cacheBySymbol.get("QXTR:US"));
		waitFor(() -> !PortfolioManager.cacheBySymbol.get("QXTR:US").dataStore.getBars(QuoteCache.Period.DAILY).isEmpty());
		entry.findViewById(R.id.button3).performClick();
		assertEquals(entry.getString(R.string.stockmanage_portfolio_management_AlertDialog_Message14), latestMessage());

		entry.findViewById(R.id.btn_spinner_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(1, names.getAdapter().getCount());
		float seen = PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getClosePrice();
		names.performItemClick(null, 0, 0);
		assertEquals("QXTR", ((TextView) entry.findViewById(R.id.btn_spinner_name)).getText().toString());
		// the price must lie in the low~high of the day chosen (in trading hours today's price is set)
		EditText price = entry.findViewById(R.id.edit_price);
		// on a day with no bar yet (a weekend) the date falls back to the latest bar's, whose range comes with the bars asked for
		waitFor(() -> price.getText().length() > 0 || String.valueOf(price.getHint()).contains("~"));
		String inRange = price.getText().toString();
		if (price.getHint() != null && price.getHint().toString().contains("~")) {
			String[] range = price.getHint().toString().split("~");
			inRange = String.format(Locale.US, "%.2f", (Float.parseFloat(range[0]) + Float.parseFloat(range[1])) / 2);
		} else {
			// in trading hours: the live price (the quote's close), not the previous close; a new tick may come after the pick
			float fixed = Float.parseFloat(inRange);
			assertTrue(Math.abs(seen - fixed) < 0.005 || Math.abs(PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getClosePrice() - fixed) < 0.005);
		}

		assertEquals(entry.getString(R.string.stockmanage_portfolio_management_AlertDialog_Message4), save(entry, "0", inRange));
		// no cash yet: the buy is refused
		String refused = save(entry, "10", inRange);
		assertTrue(refused, refused.endsWith(entry.getString(R.string.stockmanage_portfolio_management_AlertDialog_Message15_)));

		TradeRepository cash = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		cash.addTrade(SystemUtils.packDate(2020, 1, 2), null, Transaction.TransactionType.Cash, 0, 1000000);
		cash.close();
		// back from the cash screen: the balance is read again
		screen.pause().resume();
		assertTrue(((TextView) entry.findViewById(R.id.edit_remainder_Cash)).getText().toString().startsWith("$1,000,000"));
		Thread.sleep(1000);
		waitFor(Client::isLoggedIn);
		lookUp();
		PortfolioManager.registerCacheEntry("QXTR:US", true);
		// the plan's settings as the action-plan screen loads them
		WiselyNotifySetting.reloadAll();
		WiselyNotifySetting.loadFromDatabase(entry);
		// the name picked again with the cash at hand: its suggested count is worked out anew (in trading hours the save keeps the one shown)
		entry.findViewById(R.id.btn_spinner_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		String confirm = save(entry, "10", inRange);
		assertTrue(confirm, confirm.contains("QXTR"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());

		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		List<Transaction> bought = trades.queryTradesWhere("symbol=?", new String[] { "QXTR:US" });
		trades.close();
		assertEquals(1, bought.size());
		assertEquals(10, bought.get(0).getVolume());
		assertEquals(Double.parseDouble(inRange), bought.get(0).getPrice(), 1e-6);
		PositionManager positions = new PositionManager(context, "stockmanage_sum", 0);
		assertEquals(Double.parseDouble(inRange), positions.getCost("QXTR:US"), 1e-6);
		positions.close();
		// the plan's alert levels from its shown percents: take-profit +15%, stop-loss -8% of the cost
		android.database.Cursor plan = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").queryByCommodity("WatchListNotifyCondition_long", "QXTR:US");
		assertTrue(plan.moveToFirst());
		assertEquals(Double.parseDouble(inRange) * 1.15, plan.getDouble(plan.getColumnIndex("_gainValue")), 0.01);
		assertEquals(Double.parseDouble(inRange) * 0.92, plan.getDouble(plan.getColumnIndex("_stopValue")), 0.01);
		plan.close();
	}

	@Test
	public void aSaleIsEnteredAndTheJournalShowsItsRealisedGain() throws Exception {
		holdTenQxtrBoughtAt200();

		Intent open = new Intent(context, StockManage_addPortfolioV2.class).putExtra("shortOrlong", true).putExtra("recordmode", 1);
		StockManage_addPortfolioV2 entry = Robolectric.buildActivity(StockManage_addPortfolioV2.class, open).setup().get();
		Thread.sleep(1000);
		waitFor(Client::isLoggedIn);
		lookUp();
		// a fresh entry of the symbol, whose daily bars nothing has asked for yet (an earlier test's entry would hold them)
		PortfolioManager.cacheBySymbol.remove("QXTR:US");
		PortfolioManager.registerCacheEntry("QXTR:US", true);
		waitFor(() -> PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getLastPrice() > 0);
		assertTrue(PortfolioManager.cacheBySymbol.get("QXTR:US").dataStore.getBars(QuoteCache.Period.DAILY).isEmpty());
		// the first pick of the name, before its daily bars are in: the date waits for them
		entry.findViewById(R.id.btn_spinner_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		waitFor(() -> !PortfolioManager.cacheBySymbol.get("QXTR:US").dataStore.getBars(QuoteCache.Period.DAILY).isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// deal type Sell: the suggested count is hidden
		entry.findViewById(R.id.btn_spinner_delaType).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
		assertEquals(android.view.View.GONE, entry.findViewById(R.id.LinearLayout55).getVisibility());
		// dated five trading days back, picked in the date field's calendar
		List<QuoteCache.PriceBar> bars = PortfolioManager.cacheBySymbol.get("QXTR:US").dataStore.getBars(QuoteCache.Period.DAILY);
		int day = bars.get(bars.size() - 5).getDate() & 0xFFFF;
		pickDate(entry, R.id.edit_enterdate, day);
		assertEquals(com.quadetec.android.quadetec.data.util.PriceFormatter.formatDate(day), ((EditText) entry.findViewById(R.id.edit_enterdate)).getText().toString());
		EditText price = entry.findViewById(R.id.edit_price);
		String sold = price.getText().toString();
		if (price.getHint() != null && price.getHint().toString().contains("~")) {
			String[] range = price.getHint().toString().split("~");
			sold = String.format(Locale.US, "%.2f", (Float.parseFloat(range[0]) + Float.parseFloat(range[1])) / 2);
		}
		// a price outside that day's range is cleared, and the hint says so
		price.setText("1");
		price.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		assertEquals("", price.getText().toString());
		assertEquals(entry.getString(R.string.stockmanage_portfolio_management3_notransaction_price), price.getHint().toString());
		String confirm = save(entry, "10", sold);
		assertTrue(confirm, confirm.contains("QXTR"));
		assertTrue(entry.isFinishing());
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		assertEquals(day, trades.queryTradesWhere("type = ?", new String[] { "Sell" }).get(0).getDate());
		trades.close();

		// the journal lists the closed trade with its realised gain
		android.app.Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.handleClick(host, com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2.journal);
		StockManage_performance_managementV2 journal = Robolectric.buildActivity(StockManage_performance_managementV2.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = journal.performancePanel.getView().findViewById(R.id.mlistview);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals(10, number(row, R.id.stockmanage_portfolio_management_qty), 1e-6);
		assertEquals(10 * (Double.parseDouble(sold) - 200), number(row, R.id.stockmanage_portfolio_management_gain_cash), 0.05);
	}

	@Test
	public void thePositionsShowQuantityCostAndGain() throws Exception {
		holdTenQxtrBoughtAt200();
		android.app.Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.handleClick(host, com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2.Portfolio);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(StockManage_portfolio_managementV2.class.getName(), open.getComponent().getClassName());
		StockManage_portfolio_managementV2 positions = Robolectric.buildActivity(StockManage_portfolio_managementV2.class, open).setup().get();
		waitFor(() -> PortfolioManager.cacheBySymbol.get("QXTR:US") != null && PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getClosePrice() > 0);
		ListView list = positions.findViewById(R.id.mlistview);
		assertEquals(1, list.getAdapter().getCount());
		// the position's row is laid out on the screen, below the summary and the header
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getHeight() > 0 && list.getChildCount() == 1);
		// the cost's second line, the position's total cost, reads under its average
		assertTrue(list.getChildAt(0).findViewById(R.id.stockmanage_portfolio_management_total).getHeight() > 0);
		android.view.View row = list.getAdapter().getView(0, null, list);
		float last = PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getClosePrice();
		assertEquals("QXTR", text(row, R.id.stockmanage_portfolio_management_symbol));
		assertEquals("10", text(row, R.id.stockmanage_portfolio_management_qty));
		assertEquals("200.00", text(row, R.id.stockmanage_portfolio_management_cost_avg));
		assertEquals("2,000.00", text(row, R.id.stockmanage_portfolio_management_total));
		assertEquals(last, number(row, R.id.stockmanage_portfolio_management_last), 0.005);
		assertEquals(10 * last, number(row, R.id.stockmanage_portfolio_management_value), 0.05);
		assertEquals(10 * (last - 200), number(row, R.id.stockmanage_portfolio_management_gain_cash), 0.05);
		assertEquals((last - 200) / 2, number(row, R.id.stockmanage_portfolio_management_gain_percent), 0.01);
	}

	@Test
	public void aPositionsRowOpensItsTradesNewestFirst() throws Exception {
		// a buy of 10 at 200 and a sale of 4 at 220, as the trade entry leaves them
		PortfolioManager.portfolios.get(0).addItem("QXTR:US");
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		long entered = System.currentTimeMillis();
		trades.addTradeAt(SystemUtils.packDate(2020, 1, 2), null, Transaction.TransactionType.Cash, 0, 5000, entered);
		trades.addTradeAt(SystemUtils.packDate(2020, 1, 2), "QXTR:US", Transaction.TransactionType.Buy, 10, 200, entered + 1);
		trades.addTradeAt(SystemUtils.packDate(2020, 1, 3), "QXTR:US", Transaction.TransactionType.Sell, 4, 220, entered + 2);
		trades.close();
		new PositionManager(context, "stockmanage_sum", 0).writeSummary("QXTR:US", 6, 200, 4, 200, 220);
		android.app.Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.handleClick(host, com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2.Portfolio);
		StockManage_portfolio_managementV2 positions = Robolectric.buildActivity(StockManage_portfolio_managementV2.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = positions.findViewById(R.id.mlistview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.stockmanage_portfolio_management_i).performClick();
		Intent open = shadowOf(positions).getNextStartedActivity();
		assertEquals(StockManage_details_managementV2.class.getName(), open.getComponent().getClassName());
		StockManage_details_managementV2 details = Robolectric.buildActivity(StockManage_details_managementV2.class, open).setup().get();
		ListView rows = details.findViewById(R.id.mlistview);
		assertEquals(2, rows.getAdapter().getCount());
		android.view.View sale = rows.getAdapter().getView(0, null, rows);
		assertEquals(com.quadetec.android.quadetec.data.util.PriceFormatter.formatDate(SystemUtils.packDate(2020, 1, 3)), text(sale, R.id.stockmanage_details_date));
		assertEquals("-4", text(sale, R.id.stockmanage_details_qty));
		assertEquals("220.00", text(sale, R.id.stockmanage_details_price2));
		assertEquals("880.00", text(sale, R.id.stockmanage_details_amount2));
		android.view.View buy = rows.getAdapter().getView(1, null, rows);
		assertEquals("+10", text(buy, R.id.stockmanage_details_qty));
		assertEquals("200.00", text(buy, R.id.stockmanage_details_price1));
		assertEquals("2,000.00", text(buy, R.id.stockmanage_details_amount1));

		// the trash button, then the sale's row: once confirmed the sale is gone and the holding is 10 again
		details.findViewById(R.id.bt_remove).performClick();
		rows.performItemClick(sale, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("+10", text(rows.getAdapter().getView(0, null, rows), R.id.stockmanage_details_qty));
		PositionManager held = new PositionManager(context, "stockmanage_sum", 0);
		assertEquals(10, held.loadPositions().get(0).getUnrealizedVolume());
		held.close();
	}

	@Test
	public void theJournalListsAClosedTradeWithItsRealisedGain() throws Exception {
		// a buy of 10 at 200 and their sale at 220, as the trade entry leaves them
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		long entered = System.currentTimeMillis();
		trades.addTradeAt(SystemUtils.packDate(2020, 1, 2), "QXTR:US", Transaction.TransactionType.Buy, 10, 200, entered);
		trades.addTradeAt(SystemUtils.packDate(2020, 1, 3), "QXTR:US", Transaction.TransactionType.Sell, 10, 220, entered + 1);
		trades.close();
		new PositionManager(context, "stockmanage_sum", 0).writeSummary("QXTR:US", 0, 0, 10, 200, 220);
		android.app.Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.handleClick(host, com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2.journal);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(StockManage_performance_managementV2.class.getName(), open.getComponent().getClassName());
		StockManage_performance_managementV2 journal = Robolectric.buildActivity(StockManage_performance_managementV2.class, open).setup().get();
		ListView list = journal.performancePanel.getView().findViewById(R.id.mlistview);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("QXTR", text(row, R.id.stockmanage_portfolio_management_symbol));
		// a whole count of shares reads without decimals
		assertEquals("10", text(row, R.id.stockmanage_portfolio_management_qty));
		assertEquals(200, number(row, R.id.stockmanage_portfolio_management_gain_cash), 1e-6);
		assertEquals(10, number(row, R.id.stockmanage_portfolio_management_gain_percent), 1e-6);
		// the footer's win ratio counts the one trade in words, in brackets after the ratio
		android.view.ViewGroup footer = (android.view.ViewGroup) journal.performancePanel.getView().findViewById(R.id.view_textView8_1).getParent();
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < footer.getChildCount(); i++) words.append(((TextView) footer.getChildAt(i)).getText());
		assertTrue(words.toString(), words.toString().contains("%(1 trade)"));
		// laid out, the header stands above the rows, its gain title over the row's gain
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View head = journal.findViewById(R.id.linearHead);
		assertTrue(head.getHeight() > 0 && at(head)[1] + head.getHeight() <= at(list)[1]);
		assertEquals(at(head.findViewById(R.id.stockmanage_portfolio_management_gain_cash))[0], at(list.getChildAt(0).findViewById(R.id.stockmanage_portfolio_management_gain_cash))[0]);
		// the row's first button opens the trade's details
		row.findViewById(R.id.stockmanage_portfolio_management_i).performClick();
		Intent details = shadowOf(journal).getNextStartedActivity();
		assertEquals("QXTR:US", details.getStringExtra("CommodityKeyId"));
		StockManage_details_management_performanceV2 trade = Robolectric.buildActivity(StockManage_details_management_performanceV2.class, details).setup().get();
		ListView legs = trade.findViewById(R.id.mlistview);
		assertEquals(2, legs.getAdapter().getCount());
		assertEquals("-10", text(legs.getAdapter().getView(0, null, legs), R.id.stockmanage_details_qty));
		assertEquals("220.00", text(legs.getAdapter().getView(0, null, legs), R.id.stockmanage_details_price2));
		assertEquals("2,000.00", text(legs.getAdapter().getView(1, null, legs), R.id.stockmanage_details_amount1));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theCashScreenStoresADepositAndRefusesAWithdrawalBeyondTheCash() throws Exception {
		android.app.Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.handleClick(host, com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2.Portfolio);
		org.robolectric.android.controller.ActivityController<StockManage_portfolio_managementV2> shown = Robolectric.buildActivity(StockManage_portfolio_managementV2.class, shadowOf(host).getNextStartedActivity()).setup();
		StockManage_portfolio_managementV2 positions = shown.get();
		// the cash button opens the cash screen, whose add button opens the amount entry
		positions.findViewById(R.id.view_textView1).performClick();
		Intent open = shadowOf(positions).getNextStartedActivity();
		assertEquals(StockManage_add_or_reduceCashV2.class.getName(), open.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<StockManage_add_or_reduceCashV2> screen = Robolectric.buildActivity(StockManage_add_or_reduceCashV2.class, open).setup();
		StockManage_add_or_reduceCashV2 cash = screen.get();
		android.view.View add = cash.findViewById(com.quadetec.android.quadetec.Quadetec.isTrendProduct() ? R.id.bt_add : R.id.imageView1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.getHeight() > 0);
		add.performClick();
		Intent adding = shadowOf(cash).getNextStartedActivity();
		StockManage_add_or_reduce_itemV2 entry = Robolectric.buildActivity(StockManage_add_or_reduce_itemV2.class, adding).setup().get();
		// a deposit of 5,000 dated two weeks back, picked in the date field's calendar
		java.util.Calendar back = java.util.Calendar.getInstance();
		back.add(java.util.Calendar.DAY_OF_MONTH, -14);
		int day = SystemUtils.packDate(back.get(java.util.Calendar.YEAR), back.get(java.util.Calendar.MONTH) + 1, back.get(java.util.Calendar.DAY_OF_MONTH));
		pickDate(entry, R.id.edit_add_or_reduce_cash_date, day);
		((EditText) entry.findViewById(R.id.amount_cash)).setText("5000");
		entry.findViewById(R.id.button2).performClick();
		assertTrue(entry.isFinishing());
		// the deposit's message names the amount
		assertTrue(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString().contains("5,000"));
		screen.pause().resume();
		ListView list = cash.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("5,000", text(list.getAdapter().getView(0, null, list), R.id.textView4));
		assertEquals(com.quadetec.android.quadetec.data.util.PriceFormatter.formatDate(day), text(list.getAdapter().getView(0, null, list), R.id.textView1));
		// back on the positions screen (opened empty), the cash reads at its label's size
		shown.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(((TextView) positions.findViewById(R.id.view_textView14)).getTextSize(), ((TextView) positions.findViewById(R.id.view_textView2)).getTextSize(), 0.01);

		// a withdrawal of more than the 5,000 held is refused and nothing is written
		entry = Robolectric.buildActivity(StockManage_add_or_reduce_itemV2.class, adding).setup().get();
		entry.findViewById(R.id.btn_spinner_addassests_type).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		((EditText) entry.findViewById(R.id.amount_cash)).setText("6000");
		entry.findViewById(R.id.button2).performClick();
		assertEquals(entry.getString(R.string.stockmanage_portfolio_management_AlertDialog_Message11), latestMessage());
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		assertEquals(1, trades.queryTradesWhere("type = ?", new String[] { "Cash" }).size());
		trades.close();

		// the deposit's row removed on the cash screen, confirmed: its row leaves the list shown
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.stockmanage_Remove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void theAssetChartDrawsCashAndHoldingsDayByDay() throws Exception {
		// the held symbol in a group with a long plan, as the action-plan screen leaves it (the chart asks for the benchmark itself)
		PortfolioManager.portfolios.get(0).addItem("QXTR:US");
		new WatchListNotifyStore(context, "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);
		PortfolioManager.registerCacheEntry("QXTR:US", true);
		waitFor(() -> PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getLastPrice() > 0);
		QuoteCache.load(QuoteCache.Period.DAILY, PortfolioManager.cacheBySymbol.get("QXTR:US"));
		waitFor(() -> PortfolioManager.cacheBySymbol.get("QXTR:US").dataStore.getBars(QuoteCache.Period.DAILY).size() > 20);
		List<QuoteCache.PriceBar> bars = PortfolioManager.cacheBySymbol.get("QXTR:US").dataStore.getBars(QuoteCache.Period.DAILY);
		// a deposit of 50,000 and a buy of 10 at 200 twenty trading days back, dated as the entries date them (SystemUtils.packDate,
		// an int; a bar keeps the same 16 bits in a short)
		int day = bars.get(bars.size() - 20).getDate() & 0xFFFF;
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", Transaction.PositionType.Long.toCode());
		// (entered a moment apart, as by hand: the table's key is the entry's time in ms)
		long entered = System.currentTimeMillis();
		trades.addTradeAt(day, null, Transaction.TransactionType.Cash, 0, 50000, entered);
		trades.addTradeAt(day, "QXTR:US", Transaction.TransactionType.Buy, 10, 200, entered + 1);
		trades.close();

		// the positions screen's asset button opens the chart
		android.app.Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.handleClick(host, com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2.Portfolio);
		StockManage_portfolio_managementV2 positions = Robolectric.buildActivity(StockManage_portfolio_managementV2.class, shadowOf(host).getNextStartedActivity()).setup().get();
		positions.findViewById(R.id.view_textView7).performClick();
		Intent open = shadowOf(positions).getNextStartedActivity();
		assertEquals(StockManageAssestChart.class.getName(), open.getComponent().getClassName());
		StockManageAssestChart chart = Robolectric.buildActivity(StockManageAssestChart.class, open).setup().get();
		waitFor(() -> {
			List<StockManageAssestChart.AssetPoint> points = chart.getAssetPoints();
			return !points.isEmpty() && !Double.isNaN(points.get(points.size() - 1).getValue());
		});

		// drawn, the main chart labels its scale; touched at its right end, it reads out the last day
		android.view.View main = chart.findViewById(R.id.mainChart);
		main.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(main.getWidth(), main.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		assertTrue(!text(chart.findViewById(android.R.id.content), R.id.mainValueText1).isEmpty());
		// its scale's labels stand one under the other, not on top of each other (from the next frame)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(chart.findViewById(R.id.mainValueText6).getTop() > chart.findViewById(R.id.mainValueText5).getTop());
		// the lowest stands on the bottom grid line (above the month row): its top a text line above it
		float line = main.getHeight() - chart.getResources().getDimension(R.dimen.q98_text_size_small), size = chart.getResources().getDimension(R.dimen.tachart_text_size);
		float lowest = chart.findViewById(R.id.mainValueText6).getY();
		assertTrue(lowest + " " + line, lowest > line - 2 * size && lowest < line - size);
		main.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, main.getWidth() - 1, main.getHeight() / 2f, 0));
		// the chart's last day is the benchmark's last bar; the holding is valued at that day's close
		List<QuoteCache.PriceBar> benchmark = PortfolioManager.cacheBySymbol.get("^DJI:US").dataStore.getBars(QuoteCache.Period.DAILY);
		int lastDay = benchmark.get(benchmark.size() - 1).getDate();
		assertTrue(bars.stream().anyMatch(bar -> bar.getDate() == lastDay));
		assertEquals(com.quadetec.android.quadetec.data.util.PriceFormatter.formatDate(lastDay), text(chart.findViewById(android.R.id.content), R.id.dateText1));
		List<StockManageAssestChart.AssetPoint> points = chart.getAssetPoints();
		assertEquals(lastDay, points.get(points.size() - 1).getDate());
		// the day's cash and holdings: the cash left and the 10 shares at that day's close
		float close = bars.stream().filter(bar -> bar.getDate() == lastDay).findFirst().get().getClose();
		assertEquals(48000 + 10 * close, points.get(points.size() - 1).getValue(), 0.01);

		// the five periods read side by side; one year pressed shows as picked and redraws the chart for it (readout cleared)
		android.widget.Button threeMonths = chart.findViewById(R.id.button1), oneYear = chart.findViewById(R.id.button4);
		assertTrue(oneYear.getText().length() > 0 && oneYear.getTop() == threeMonths.getTop() && oneYear.getLeft() > threeMonths.getRight() - 1);
		oneYear.performClick();
		assertTrue(oneYear.isSelected() && !threeMonths.isSelected());
		assertEquals(StockManageAssestChart.Period.oneYear, chart.getPeriod());
		assertEquals("", text(chart.findViewById(android.R.id.content), R.id.dateText1));
	}

	@Test
	public void theGuidesShowTheirPages() {
		// nothing in this build opens them: each is started alone and shows its market's page from the assets
		StockManage_userGuidV2 positions = Robolectric.buildActivity(StockManage_userGuidV2.class).setup().get();
		assertTrue(guide(positions).contains("<h3>Positions</h3>"));
		StockManage_userGuid_diaryV2 journal = Robolectric.buildActivity(StockManage_userGuid_diaryV2.class).setup().get();
		assertTrue(guide(journal).contains("<h3>Trading journal</h3>"));
	}

	private static String guide(android.app.Activity screen) {
		return shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps the date field, then in its calendar the day (packed as SystemUtils.packDate), its cell clicked as by touch, and OK. */
	private static void pickDate(android.app.Activity entry, int field, int day) {
		entry.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.CalendarView calendar = dialog.findViewById(R.id.calendar);
		java.util.Calendar date = new java.util.GregorianCalendar((day >> 9) + 1960, ((day >> 5) & 0xf) - 1, day & 0x1f);
		// paged to the day's month
		calendar.setDate(date.getTimeInMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the month's cell that the calendar describes as the day
		android.view.View month = monthOf(calendar, day & 0x1f, android.text.format.DateFormat.format("dd MMMM yyyy", date));
		month.getAccessibilityNodeProvider().performAction(day & 0x1f, android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK, null);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static android.view.View monthOf(android.view.View view, int day, CharSequence described) {
		android.view.accessibility.AccessibilityNodeProvider cells = view.getAccessibilityNodeProvider();
		if (cells != null && described.toString().equals(String.valueOf(cells.createAccessibilityNodeInfo(day).getContentDescription()))) return view;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View month = monthOf(((android.view.ViewGroup) view).getChildAt(i), day, described);
			if (month != null) return month;
		}
		return null;
	}

	private static int[] at(android.view.View view) {
		int[] place = new int[2];
		view.getLocationInWindow(place);
		return place;
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A shown amount, price or (percent) as a number. */
	private static double number(android.view.View row, int id) {
		return Double.parseDouble(text(row, id).replaceAll("[,()%$]", ""));
	}

	/** Types count and price as the user does and presses save; answers the message shown (the confirmation is saved). */
	private static String save(StockManage_addPortfolioV2 entry, String count, String price) {
		((EditText) entry.findViewById(R.id.edit_count)).setText(count);
		((EditText) entry.findViewById(R.id.edit_price)).setText(price);
		entry.findViewById(R.id.button3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		android.view.ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
		if (text.isEmpty() && custom != null && custom.getChildAt(0) instanceof TextView)
			text = ((TextView) custom.getChildAt(0)).getText().toString();
		android.widget.Button save = ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
		if (save != null && save.getVisibility() == android.view.View.VISIBLE) save.performClick();
		else dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}
}
