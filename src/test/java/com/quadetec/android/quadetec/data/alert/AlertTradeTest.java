/*
 * Feeds an alert packet through CallbackRegistry.dispatch with the watchlist listener installed on
 * AlertMonitor, then checks the flags and time recorded on the watched NotifySetting. It drives
 * AutoTradeManager.tryAutoTrade with plan volumes put in the q98_auto_trade preferences. The
 * resulting rows are read back through TradeRepository and PositionManager, and the notification
 * through the shadow NotificationManager. The static watch list is emptied after each test.
 */
package com.quadetec.android.quadetec.data.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.util.AutoTradeManager;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifyService;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

/** An alert push reaching the watched item's flags, and the simulated auto-trade of a triggered plan. */
@RunWith(RobolectricTestRunner.class)
public class AlertTradeTest {

	/**
	 * One application context serves the repositories, the preferences and the notification
	 * manager.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void clear() {
		// watchItems is static; entries left over would be matched by the next test's pushes.
		WiselyNotifySetting.watchItems.clear();
	}

	/**
	 * The alert id is stored as the setting's portfolio id; the pushes below for 70000 are
	 * expected to reach the setting built with 70000.
	 */
	private static NotifySetting watched(String symbol, int alertId) {
		NotifySetting setting = new NotifySetting();
		setting.setCommodityId(symbol);
		setting.setStockName("Quixtar");
		setting.setPortfolioId(alertId);
		return setting;
	}

	@Test
	public void alertPushMarksTheWatchedItem() {
		NotifySetting setting = watched("QXTR:US", 70000);
		WiselyNotifySetting.watchItems.add(setting);
		WiselyNotifySetting.alertFlags[1] = true;
		// as the watchlist page does (PortfolioFragment.pushWatchlist)
		AlertMonitor.getInstance().setListener(WiselyNotifyService.watchlistListener);
		// Only 70000 and 70001 are registered, so the later push for 70002 is ignored.
		AlertMonitor.getInstance().updateAlerts(new AlertMonitor.AlertIdList(new Object[] { 70000, 70001 }));

		// RT/21: alert id, a 12-bit time (10:00), min and max price, one symbol with index 4 (a flag of slot 1)
		push(new Bits().put(32, 70000).put(1, 1).put(12, 600).put(9, 0).put(9, 0).put(8, 1).put(8, 4).put(8, 1));
		// The symbol index 4 from the packet is kept, and the packet time becomes the last alert
		// time.
		assertEquals(1, setting.getAlertIndexes().size());
		assertEquals(4, setting.getAlertIndexes().get(0).intValue());
		assertEquals(600, setting.getLastAlertTime());

		// an alert that is not watched changes nothing
		push(new Bits().put(32, 70002).put(1, 1).put(12, 610).put(9, 0).put(9, 0).put(8, 1).put(8, 5).put(8, 1));
		assertEquals(1, setting.getAlertIndexes().size());
		assertEquals(600, setting.getLastAlertTime());
	}

	/**
	 * Wraps the whole payload, offset 0 and full length, in a header for request 21 and dispatches
	 * it as an RT message, the route an alert push from the server would take.
	 */
	private static void push(Bits body) {
		byte[] payload = body.bytes();
		CallbackRegistry.dispatch(SystemUtils.MessageType.RT, 21,
				new SystemUtils.PacketHeader(payload, 0, payload.length, 0, 0, 21, 0, false));
	}

	@Test
	public void autoTradeBuyWritesTheTradeAndPositionAndNotifies() throws Exception {
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, so one is added before packing the date.
		int today = SystemUtils.packDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", 0);
		// Seeds the account with a cash entry of 100000 dated today before any trade.
		trades.addTrade(0, "", Transaction.TransactionType.Cash, today, 100000);
		// the plan's volume for a buy at the target price (action 0), long side
		context.getSharedPreferences("q98_auto_trade", 0).edit().putInt("volume_prePrice0QXTR:US", 200).commit();

		assertTrue(new AutoTradeManager().tryAutoTrade(0, "QXTR:US", 20f, true, true, watched("QXTR:US", 70000)));

		// Exactly one Buy row is expected, with the 200 units set in the preferences.
		List<Transaction> bought = trades.queryTradesWhere("symbol = ? and type = ?", new String[] { "QXTR:US", "Buy" });
		assertEquals(1, bought.size());
		assertEquals(200, bought.get(0).getVolume());
		assertEquals("QXTR:US", new PositionManager(context, "stockmanage_sum", 0).loadPositions().get(0).getSymbol());

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously, so the test waits up to 10 s of real time for
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (Shadows.shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// android.text is the notification's main text extra; it must name the stock of the
		// watched setting.
		assertTrue(Shadows.shadowOf(notifications).getAllNotifications().get(0).extras
				.getCharSequence("android.text").toString().contains("Quixtar"));
	}

	@Test
	public void shortCoverAtTargetPriceTradesItsVolumeOnce() {
		Calendar now = Calendar.getInstance();
		int today = SystemUtils.packDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", 1);
		trades.addTrade(0, "", Transaction.TransactionType.Cash, today, 100000);
		// short 200 at the target price, then the plan covers a fixed 100 (action 7, short side)
		context.getSharedPreferences("q98_auto_trade", 0).edit().putInt("volume_prePrice1QXTR:US", 200)
				.putInt("volume_prePrice_out1QXTR:US", 100).commit();
		AutoTradeManager manager = new AutoTradeManager();
		assertTrue(manager.tryAutoTrade(0, "QXTR:US", 20f, false, true, watched("QXTR:US", 70000)));
		// The cover at 18 uses the fixed out volume of 100 rather than the 200 that were shorted.
		assertTrue(manager.tryAutoTrade(7, "QXTR:US", 18f, false, false, watched("QXTR:US", 70000)));

		// the same trigger again covers nothing more
		assertFalse(manager.tryAutoTrade(7, "QXTR:US", 18f, false, false, watched("QXTR:US", 70000)));
		assertEquals(1, trades.queryTradesWhere("symbol = ? and type = ?", new String[] { "QXTR:US", "Cover" }).size());
	}

	/** MSB-first bits, padded to whole bytes. */
	static class Bits {
		/**
		 * Whole bytes go here; current holds the bits of the byte being built and filled counts
		 * them, 0 to 7.
		 */
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int current, filled;

		/**
		 * Appends the low count bits of value, most significant first; put(12, 600) emits
		 * 001001011000. Every eighth bit flushes a byte and resets the accumulator, and count 0
		 * appends nothing.
		 */
		Bits put(int count, long value) {
			for (int i = count - 1; i >= 0; i--) {
				current = (current << 1) | (int) ((value >>> i) & 1);
				if (++filled == 8) {
					out.write(current);
					current = filled = 0;
				}
			}
			return this;
		}

		/**
		 * Pads a partial byte with zero bits, then appends eight zero bytes; 87 bits give 11 bytes
		 * plus 8, so 19.
		 */
		byte[] bytes() {
			if (filled > 0)
				put(8 - filled, 0);
			out.write(new byte[8], 0, 8);
			return out.toByteArray();
		}
	}
}
