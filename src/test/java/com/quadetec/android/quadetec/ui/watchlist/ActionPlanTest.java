package com.quadetec.android.quadetec.ui.watchlist;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The action plans (MenuBuilder's Action item), behind the account's action-plan right. */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanTest {
	private StandInSession session;

	@Before
	public void start() throws Exception {
		session = new StandInSession();
	}

	@After
	public void stop() {
		session.stop();
	}

	@Test
	public void theUnpaidAccountGetsNoPlans() throws Exception {
		Quadetec main = startMain();
		assertFalse(Client.getAuthManager().getUser().getPermissions().canUseActionPlan());
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		// no plan screen: the offer to pay, with the explanation page behind its other button
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.billing_tip_message),
				((android.widget.TextView) pick(-1).findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void withTheRightTheLongPlansAreListed() throws Exception {
		session.server.grant("action_plan");
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US", "ZNVA:US");
		new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);

		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Q98_ActionPlan.class.getName(), next.getComponent().getClassName());
		Q98_ActionPlan plans = Robolectric.buildActivity(Q98_ActionPlan.class, next).setup().get();
		ListView list = plans.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(plans.findViewById(R.id.bt_more).isSelected());
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		// the row's targets with no stop price set: the default take-profit (hidden in the trend row) and the stop-loss shown
		assertEquals("+15.0%", ((android.widget.TextView) row.findViewById(R.id.item2_2)).getText().toString());
		assertEquals("-8.0%", ((android.widget.TextView) row.findViewById(R.id.item2_3)).getText().toString());

		// the add button opens the plan settings of the long side, listing the watchlists' symbols
		plans.findViewById(R.id.add_btn).performClick();
		Intent settings = shadowOf(plans).getNextStartedActivity();
		assertEquals(Q98_ActionPlanSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("shortOrlong", false));
		Q98_ActionPlanSettingActivity setting = Robolectric.buildActivity(Q98_ActionPlanSettingActivity.class, settings).setup().get();
		ListView symbols = setting.findViewById(R.id.lv_portfolioitem);
		assertEquals(2, symbols.getAdapter().getCount());
		symbols.getAdapter().getView(0, null, symbols);
	}

	@Test
	public void thePlanListShowsEachPlansLivePriceAndChangeWithItsSignalsAndAHeldPlansSellButton() throws Exception {
		session.server.grant("action_plan");
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US", "ZNVA:US");
		WatchListNotifyStore store = new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition");
		store.setCondition("QXTR:US", 1);
		store.setCondition("ZNVA:US", 1);
		// QXTR is held: 10 bought at 200, as the trade entry leaves it
		TradeRepository trades = new TradeRepository(RuntimeEnvironment.getApplication(), "stockmanage_details", 0);
		trades.addTrade(SystemUtils.packDate(2020, 1, 2), "QXTR:US", Transaction.TransactionType.Buy, 10, 200);
		trades.close();
		new com.quadetec.android.quadetec.data.portfolio.PositionManager(RuntimeEnvironment.getApplication(), "stockmanage_sum", 0).writeSummary("QXTR:US", 10, 200, 0, 0, 0);
		// with the levels that the trade entry leaves: take-profit +15% and stop-loss -8% of the cost
		longPlan("QXTR:US", "230", "184");

		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		Q98_ActionPlan plans = Robolectric.buildActivity(Q98_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = plans.findViewById(R.id.listview);
		// the rows are bound once each plan's signals are worked out from its daily bars, and its quote is in
		waitFor(() -> list.getAdapter() != null && Q98_ActionPlan.alertMap.containsKey("QXTR:US") && Q98_ActionPlan.alertMap.containsKey("ZNVA:US")
				&& com.quadetec.android.quadetec.data.cache.PortfolioManager.cacheBySymbol.get("ZNVA:US").realtime.getClosePrice() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		// laid out, each title shows over the row's cell it names: stop-loss level, buy signals and each signal's icon, take-profit and stop-loss prices, a channel line
		for (int[] pair : new int[][] { { R.id.action_plan_label4, R.id.item2_3 }, { R.id.action_plan_long_buy, R.id.linearAlertInPattern },
				{ R.id.action_plan_cross, R.id.cross_imageview }, { R.id.action_plan_diverge, R.id.Divergence_imageview }, { R.id.action_plan_bias, R.id.Bias_imageview },
				{ R.id.action_plan_label5, R.id.item2_5_out }, { R.id.action_plan_label6, R.id.item2_6_out }, { R.id.action_plan_change, R.id.over_down } }) {
			assertTrue(plans.findViewById(pair[0]).isShown());
			assertEquals(left(plans.findViewById(pair[0])), left(list.getChildAt(0).findViewById(pair[1])));
		}
		for (int i = 0; i < 2; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			String symbol = ((android.widget.TextView) row.findViewById(R.id.item_symbol)).getText() + ":US";
			com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache quote = com.quadetec.android.quadetec.data.cache.PortfolioManager.cacheBySymbol.get(symbol).realtime;
			// the live price (close) and its change against the previous close (last)
			assertEquals(com.quadetec.android.quadetec.data.util.PriceFormatter.formatPrice(symbol, quote.getClosePrice()), text(row, R.id.item2_4));
			float change = Float.parseFloat(text(row, R.id.item2_4_1).replaceAll("[()%+]", ""));
			assertEquals((quote.getClosePrice() - quote.getLastPrice()) / quote.getLastPrice() * 100, change, 0.02);
			assertTrue(change != 0);
		}
		// the held plan's Sell button opens the trade entry for a sale of it
		android.view.View held = list.getAdapter().getView(0, null, list);
		// its level column: the cost's take-profit and stop-loss
		assertEquals("230.00", text(held, R.id.item2_2));
		assertEquals("184.00", text(held, R.id.item2_3));
		assertEquals(android.view.View.VISIBLE, held.findViewById(R.id.item_trade2).getVisibility());
		held.findViewById(R.id.item_trade2).performClick();
		Intent sell = shadowOf(plans).getNextStartedActivity();
		assertEquals(com.quadetec.android.quadetec.ui.stockmanage.StockManage_addPortfolioV2.class.getName(), sell.getComponent().getClassName());
		assertEquals("QXTR:US", sell.getStringExtra("CommodityKeyId"));
		assertEquals(1, sell.getIntExtra("buyOrsell", 0));
	}

	@Test
	public void aPlanRowsBuySavesABuyOfItsName() throws Exception {
		session.server.grant("action_plan", "positions");
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US", "ZNVA:US");
		WatchListNotifyStore store = new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition");
		store.setCondition("QXTR:US", 1);
		store.setCondition("ZNVA:US", 1);
		TradeRepository cash = new TradeRepository(RuntimeEnvironment.getApplication(), "stockmanage_details", 0);
		cash.addTrade(SystemUtils.packDate(2020, 1, 2), null, Transaction.TransactionType.Cash, 0, 1000000);
		cash.close();

		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		Q98_ActionPlan plans = Robolectric.buildActivity(Q98_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = plans.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("QXTR", text(row, R.id.item_symbol));
		// the row's Buy opens the trade entry with the name filled in; its date waits for the name's daily bars
		tradeTenFromRow(plans, row);
		assertEquals(10, trades().get(0).getVolume());
	}

	@Test
	public void aPlanRowsExitStrategyPickerStoresTheStrategyPicked() throws Exception {
		session.server.grant("action_plan");
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US");
		WatchListNotifyStore store = longPlan("QXTR:US", "230", "184");
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		Q98_ActionPlan plans = Robolectric.buildActivity(Q98_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = plans.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// the row's exit cell opens the strategy list; its third strategy is picked and the list closes
		list.getAdapter().getView(0, null, list).findViewById(R.id.item2_7).performClick();
		AlertDialog picker = pick(-1);
		ListView strategies = listIn(picker.getWindow().getDecorView());
		strategies.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isShowing());
		android.database.Cursor row = store.queryByCommodity("WatchListNotifyCondition_long", "QXTR:US");
		row.moveToFirst();
		assertEquals(2, row.getInt(row.getColumnIndex("_strategy_out")));
		row.close();
	}

	private static ListView listIn(android.view.View view) {
		if (view instanceof ListView) return (ListView) view;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** The plan row's trade button, then its entry: a price the quote allows, 10 shares, saved and confirmed. */
	private static void tradeTenFromRow(Q98_ActionPlan plans, android.view.View row) throws Exception {
		row.findViewById(R.id.item_trade).performClick();
		com.quadetec.android.quadetec.ui.stockmanage.StockManage_addPortfolioV2 entry = Robolectric.buildActivity(
				com.quadetec.android.quadetec.ui.stockmanage.StockManage_addPortfolioV2.class, shadowOf(plans).getNextStartedActivity()).setup().get();
		EditText price = entry.findViewById(R.id.edit_price);
		// with the bars in, the name's quote sets the price: in trading hours today's last, fixed; else the user's, within the day's low~high
		waitFor(() -> !price.isEnabled() || String.valueOf(price.getHint()).contains("~"));
		if (price.isEnabled()) price.setText(price.getHint().toString().split("~")[0]);
		((EditText) entry.findViewById(R.id.edit_count)).setText("10");
		entry.findViewById(R.id.button3).performClick();
		pick(-1).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void aShortPlanRowsShortIsWrittenToTheShortSide() throws Exception {
		session.server.grant("action_plan", "positions");
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US");
		new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition").setCondition("QXTR:US", 2);
		TradeRepository cash = new TradeRepository(RuntimeEnvironment.getApplication(), "stockmanage_details", 1);
		cash.addTrade(SystemUtils.packDate(2020, 1, 2), null, Transaction.TransactionType.Cash, 0, 1000000);
		cash.close();
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		Q98_ActionPlan plans = Robolectric.buildActivity(Q98_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// the short side's button, then the plan row's Short: the entry saves a short of 10
		plans.findViewById(R.id.bt_zero).performClick();
		ListView list = plans.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		tradeTenFromRow(plans, list.getAdapter().getView(0, null, list));
		assertEquals(0, trades().size());
		TradeRepository shorts = new TradeRepository(RuntimeEnvironment.getApplication(), "stockmanage_details", 1);
		assertEquals(Transaction.TransactionType.Short, shorts.queryTradesWhere("symbol=?", new String[] { "QXTR:US" }).get(0).getType());
		shorts.close();
	}

	/** The main screen started with QXTR in the first group, on the long action list, its quote in. */
	private void startWithQxtrOnTheLongPlan() throws Exception {
		session.server.grant("action_plan");
		startMain();
		addToGroup(0, "QXTR:US");
		new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);
		com.quadetec.android.quadetec.data.cache.PortfolioManager.registerCacheEntry("QXTR:US", true);
		waitFor(() -> com.quadetec.android.quadetec.data.cache.PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getLastPrice() > 0);
	}

	@Test
	public void theSimulatedTradeChecksCashThenWritesTheTrade() throws Exception {
		startWithQxtrOnTheLongPlan();

		// no cash: a buy of 10 is refused with the cash message
		Q98_ActionPlan_Trade trade = openTrade(false);
		// laid out, the sell section's titles stand on screen over the values they name; the buy section's title over the plan's stop names a stop
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View stop = trade.findViewById(R.id.title_3_5);
		assertTrue(left(stop) + stop.getWidth() <= trade.getResources().getDisplayMetrics().widthPixels);
		assertEquals(left(stop), left(trade.findViewById(R.id.block_3_3_5)));
		assertEquals(trade.getString(R.string.Q98K_SL), text(trade, R.id.title_3_1));
		assertTrue(text(trade, R.id.title_2_3).startsWith("Stop"));
		assertEquals(trade.getString(R.string.stockmanage_portfolio_management_AlertDialog_Message15), message(enter(trade, R.id.block_2_4_1, "10")));
		assertEquals(0, trades().size());

		TradeRepository cash = new TradeRepository(RuntimeEnvironment.getApplication(), "stockmanage_details", 0);
		cash.addTrade(SystemUtils.packDate(2020, 1, 2), null, Transaction.TransactionType.Cash, 0, 1000000);
		cash.close();
		trade = openTrade(false);
		com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache quote = com.quadetec.android.quadetec.data.cache.PortfolioManager.cacheBySymbol.get("QXTR:US").realtime;
		float opened = quote.getClosePrice();
		enter(trade, R.id.block_2_4_1, "10").dismiss();
		// a set count reads on its box
		assertEquals("10", text(trade, R.id.block_2_4_1));
		assertTrue(readability(trade.findViewById(R.id.block_2_4_1)) >= 4.5);
		trade.findViewById(R.id.btn_block_2_order).performClick();
		float before = quote.getClosePrice();
		// the order's title, over its question
		AlertDialog order = pick(-1);
		assertEquals(trade.getString(R.string.Order), ((android.widget.TextView) order.findViewById(R.id.alertTitle)).getText().toString());
		order.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Transaction> bought = trades();
		assertEquals(1, bought.size());
		assertEquals(10, bought.get(0).getVolume());
		// at the live price (the quote's close), not the previous close; in trading hours a new tick may come while the screen is open
		double price = bought.get(0).getPrice();
		assertTrue(Math.abs(opened - price) < 0.005 || Math.abs(before - price) < 0.005 || Math.abs(quote.getClosePrice() - price) < 0.005);
	}

	@Test
	public void anAutoTradeVolumeTypedBeforeSavingOutlastsATradeOfThePlan() throws Exception {
		startWithQxtrOnTheLongPlan();
		TradeRepository cash = new TradeRepository(RuntimeEnvironment.getApplication(), "stockmanage_details", 0);
		cash.addTrade(SystemUtils.packDate(2020, 1, 2), null, Transaction.TransactionType.Cash, 0, 1000000);
		cash.close();
		// the plan's saved auto buy of 200 at its target price
		android.content.SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("q98_auto_trade", 0);
		saved.edit().putInt("volume_prePrice0QXTR:US", 200).commit();
		Q98_ActionPlan_Trade trade = openTrade(true);
		assertEquals("200", text(trade, R.id.block_2_4_1));
		// a stop-loss exit of 5 typed, not saved yet; then the buy trades and its message reaches the screen
		enter(trade, R.id.block_3_4_1, "5");
		NotifySetting plan = new NotifySetting();
		plan.setCommodityId("QXTR:US");
		assertTrue(new com.quadetec.android.quadetec.data.util.AutoTradeManager().tryAutoTrade(0, "QXTR:US", 20f, true, true, plan));
		shadowOf(Looper.getMainLooper()).idle();
		// the traded buy reads unset, the typed exit stays, and saving stores both
		assertEquals(trade.getString(R.string.pieces_of), text(trade, R.id.block_2_4_1));
		assertEquals("5", text(trade, R.id.block_3_4_1));
		trade.findViewById(R.id.block_3_maunal_1).performClick();
		assertEquals(5, saved.getInt("volume_Loss0QXTR:US", 0));
		assertEquals(0, saved.getInt("volume_prePrice0QXTR:US", -1));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void thePlanGridOpensTheStocksPlan() throws Exception {
		session.server.grant("action_plan");
		startMain();
		addToGroup(0, "QXTR:US");
		// a stop price long under the price and a target long over it
		WatchListNotifyStore store = longPlan("QXTR:US", "9999", "1");
		com.quadetec.android.quadetec.data.cache.PortfolioManager.registerCacheEntry("QXTR:US", true);
		// the daily alarm's screens, run as its receiver runs them
		com.quadetec.android.quadetec.data.trend.ActionPlanAlertManager.scheduleAlerts();
		waitFor(() -> Q98_ActionPlanActivity.actionFlags != null && Q98_ActionPlanActivity.actionFlags.containsKey("QXTR:US"));

		// the grid of the action-plan edition opens the stock's plan with its symbol, the group's symbols and the side
		Q98_ActionPlanActivity grid = Robolectric.buildActivity(Q98_ActionPlanActivity.class).setup().get();
		android.widget.GridView cells = gridOf(grid.findViewById(android.R.id.content));
		cells.performItemClick(null, 0, 0);
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals(Q98_ActionPlan_V2.class.getName(), open.getComponent().getClassName());
		assertEquals("QXTR:US", open.getStringExtra("CommodityKeyId"));
		assertTrue(open.getBooleanExtra("shortOrlong", false));

		// the stock's plan: with no position, the default take-profit and stop-loss of the long side, and its signals
		Q98_ActionPlan_V2 plan = Robolectric.buildActivity(Q98_ActionPlan_V2.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("+15.0%", text(plan, R.id.Profit));
		assertEquals("-8.0%", text(plan, R.id.Loss));
		// the stock's live price (the quote's close) beside its previous close
		com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache quote = com.quadetec.android.quadetec.data.cache.PortfolioManager.cacheBySymbol.get("QXTR:US").realtime;
		waitFor(() -> quote.getClosePrice() > 0 && !text(plan, R.id.stock_price).equals("----"));
		assertEquals(com.quadetec.android.quadetec.data.util.PriceFormatter.formatPrice("QXTR:US", quote.getClosePrice()), text(plan, R.id.stock_price));
		assertEquals(com.quadetec.android.quadetec.data.util.PriceFormatter.formatPrice("QXTR:US", quote.getClosePrice() - quote.getLastPrice()), text(plan, R.id.stock_price_diff));
		// and the signals of the daily screens (the stand-in's screens flag every symbol with daily bars)
		for (int icon : new int[] { R.id.DivergenceAlert, R.id.CrossAlert, R.id.BiasAlert })
			assertEquals(android.view.View.VISIBLE, plan.findViewById(icon).getVisibility());

		// its trade button opens the auto-trade settings: the plan's stop price cell stands under its title, the save button has a word
		plan.findViewById(R.id.btn_trade_in).performClick();
		Q98_ActionPlan_Trade trade = Robolectric.buildActivity(Q98_ActionPlan_Trade.class, shadowOf(plan).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(trade.getString(R.string.Q98K_auto_trade), text(trade, R.id.subject));
		android.view.View title = trade.findViewById(R.id.title_3_5), stop = trade.findViewById(R.id.block_3_3_5);
		assertTrue(top(title) < top(stop) && left(title) == left(stop));
		assertTrue(text(trade, R.id.block_3_maunal_1).length() > 0);
		// the entry and exit price boxes stand under their titles; the unset volume buttons' word reads on its button
		assertPriceBoxesTitled(trade, R.string.auto_trade_entry_price, R.string.auto_trade_exit_price);
		assertShareBoxesRead(trade);
		// its manual trade: the last price box of each section under its title, the share boxes readable
		plan.findViewById(R.id.btn_trade_out).performClick();
		trade = Robolectric.buildActivity(Q98_ActionPlan_Trade.class, shadowOf(plan).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(trade.getString(R.string.Q98K_man_trade), text(trade, R.id.subject));
		assertPriceBoxesTitled(trade, R.string.actionprice, R.string.actionprice);
		assertShareBoxesRead(trade);

		// back on the plan, its plain-shaped clear and remove buttons show their words and still work: clear asks to clear the cost, remove drops the plan
		assertEquals(plan.getString(R.string.button_word_clear), wordOn(plan.findViewById(R.id.clear_cost_btn)));
		assertEquals(plan.getString(R.string.remove), wordOn(plan.findViewById(R.id.remove_btn)));
		plan.findViewById(R.id.clear_cost_btn).performClick();
		assertEquals(plan.getString(R.string.Q98T_check_clear), message(pick(-1)));
		assertTrue(store.loadConditions(1));
		plan.findViewById(R.id.remove_btn).performClick();
		assertFalse(store.loadConditions(1));
	}

	/** Every share box shows the unset word, readable on its ground whichever signals are lit. */
	private static void assertShareBoxesRead(Q98_ActionPlan_Trade trade) {
		for (int id : new int[] { R.id.block_2_4_1, R.id.block_2_4_2, R.id.block_2_4_3, R.id.block_2_4_4, R.id.block_3_4_0, R.id.block_3_4_1, R.id.block_3_4_2,
				R.id.block_3_4_3, R.id.block_3_4_4, R.id.block_3_4_5 }) {
			assertEquals(trade.getString(R.string.pieces_of), text(trade, id));
			assertTrue(trade.getResources().getResourceEntryName(id), readability(trade.findViewById(id)) >= 4.5);
		}
	}

	/** The word that stands whole on a plain-shaped button (a text beside it in its parent, within its bounds), after checking that it reads on the shape. */
	private static String wordOn(android.view.View button) {
		android.view.ViewGroup parent = (android.view.ViewGroup) button.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (!(parent.getChildAt(i) instanceof android.widget.TextView) || !parent.getChildAt(i).isShown()) continue;
			android.widget.TextView word = (android.widget.TextView) parent.getChildAt(i);
			if (left(word) < left(button) || top(word) < top(button) || left(word) + word.getWidth() > left(button) + button.getWidth()
					|| top(word) + word.getHeight() > top(button) + button.getHeight()) continue;
			assertTrue(word.getPaint().measureText(word.getText().toString()) <= word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight());
			int shape = ((android.graphics.drawable.GradientDrawable) ((android.widget.ImageView) button).getDrawable()).getColor().getDefaultColor();
			assertTrue(contrast(word.getCurrentTextColor(), shape) >= 4.5);
			return word.getText().toString();
		}
		return null;
	}

	/** The buy section's price box (block_2_3_1) and the sell section's (block_3_3_0) each stand under the title given. */
	private static void assertPriceBoxesTitled(Q98_ActionPlan_Trade trade, int buyTitle, int sellTitle) {
		android.widget.TextView buy = trade.findViewById(R.id.title_2_1), sell = (android.widget.TextView) ((android.view.ViewGroup) trade.findViewById(R.id.LinearLayout3_0)).getChildAt(0);
		assertTrue(trade.getString(buyTitle).equals(buy.getText().toString()) && top(buy) < top(trade.findViewById(R.id.block_2_3_1)));
		assertTrue(trade.getString(sellTitle).equals(sell.getText().toString()) && top(sell) < top(trade.findViewById(R.id.block_3_3_0)));
	}

	/** The contrast of a box's text on its ground, a colour or a shape. */
	private static double readability(android.widget.TextView box) {
		android.graphics.drawable.Drawable ground = box.getBackground();
		return contrast(box.getCurrentTextColor(), ground instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) ground).getColor()
				: ((android.graphics.drawable.GradientDrawable) ground).getColor().getDefaultColor());
	}

	private static int top(android.view.View view) {
		int[] place = new int[2];
		view.getLocationInWindow(place);
		return place[1];
	}

	private static int left(android.view.View view) {
		int[] place = new int[2];
		view.getLocationInWindow(place);
		return place[0];
	}

	private static String text(android.view.View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	private static android.widget.GridView gridOf(android.view.View view) {
		if (view instanceof android.widget.GridView) return (android.widget.GridView) view;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.widget.GridView found = gridOf(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** The trade screen with the extras that the plan screen's btn_trade_out (manual) or btn_trade_in (auto) puts in trade mode: long side, at the last price. */
	private static Q98_ActionPlan_Trade openTrade(boolean auto) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Q98_ActionPlan_Trade.class).putExtra("actionPlan_trade_mode", auto)
				.putExtra("CommodityKeyId", "QXTR:US").putExtra("shortOrlong", true).putExtra("buyOrsell", 0).putExtra("costType", 0);
		return Robolectric.buildActivity(Q98_ActionPlan_Trade.class, open).setup().get();
	}

	/** Presses the view, types the value in the dialog it opens and confirms; answers the dialog shown then. */
	private static AlertDialog enter(Q98_ActionPlan_Trade trade, int view, String value) {
		trade.findViewById(view).performClick();
		AlertDialog dialog = pick(-1);
		((EditText) dialog.findViewById(R.id.edit_text_1)).setText(value);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		return pick(-1);
	}

	private static String message(AlertDialog dialog) {
		String text = ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.dismiss();
		return text;
	}

	private static List<Transaction> trades() {
		TradeRepository trades = new TradeRepository(RuntimeEnvironment.getApplication(), "stockmanage_details", 0);
		List<Transaction> list = trades.queryTradesWhere("symbol=?", new String[] { "QXTR:US" });
		trades.close();
		return list;
	}
}
