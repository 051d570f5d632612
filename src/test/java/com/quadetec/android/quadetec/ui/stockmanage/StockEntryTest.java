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

/** The positions' trade entry (StockManage_addPortfolioV2) as the positions screen opens it: its checks and the trade it writes. */
@RunWith(RobolectricTestRunner.class)
public class StockEntryTest {
	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor(Client::isLoggedIn);
		lookUp();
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
		names.performItemClick(null, 0, 0);
		assertEquals("QXTR", ((TextView) entry.findViewById(R.id.btn_spinner_name)).getText().toString());
		// the price must lie in the low~high of the day chosen (in trading hours today's price is set)
		EditText price = entry.findViewById(R.id.edit_price);
		String inRange = price.getText().toString();
		if (price.getHint() != null && price.getHint().toString().contains("~")) {
			String[] range = price.getHint().toString().split("~");
			inRange = String.format(Locale.US, "%.2f", (Float.parseFloat(range[0]) + Float.parseFloat(range[1])) / 2);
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
