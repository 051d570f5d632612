/*
 * Sends hand-built TA replies for one cached stock through CallbackRegistry.dispatch and checks
 * which fundamental table each reply fills and what the static broker listener is told. Every test
 * starts with a fresh entry in PortfolioManager's symbol cache and a recording listener, and both
 * are removed afterwards. The reply helper encodes each field with Bits, most significant bit
 * first.
 */
package com.quadetec.android.quadetec.data.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The fundamental tables of a stock as the quote server's TA/40 replies fill them. */
@RunWith(RobolectricTestRunner.class)
public class FinancialStatementsTest {
	/**
	 * The 7 given here is the index the replies carry to reach this stock; 99 in the last test
	 * names no cached stock.
	 */
	private PortfolioEntry entry;
	/**
	 * Set only by the listener, and JUnit makes a new instance for each test, so null here means
	 * no update was reported.
	 */
	private PortfolioEntry updatedEntry;
	private FinancialStatements.BrokerUpdateType updatedType;

	@Before
	public void addStock() {
		entry = new PortfolioEntry("TW", 7, 0, "2330");
		// The reply handler looks the stock up in this static cache, so the stock must be cached
		// before any dispatch.
		PortfolioManager.cacheBySymbol.put(entry.getKey(), entry);
		FinancialStatements.setBrokerListener(new FinancialStatements.BrokerListener() {
			@Override
			public void onUpdate(PortfolioEntry e, FinancialStatements.BrokerUpdateType type) {
				updatedEntry = e;
				updatedType = type;
			}
		});
	}

	@After
	public void removeStock() {
		// The listener and the cache are static, so leaving either set would leak into later
		// tests.
		FinancialStatements.setBrokerListener(null);
		PortfolioManager.cacheBySymbol.remove(entry.getKey());
	}

	@Test
	public void investorReplyFillsTheSeriesAndTellsTheListener() {
		int day = SystemUtils.packDate(2024, 3, 15);
		// 500 and 200 give net volume 300, 9000 and 3000 give net amount 6000, and 12 becomes the
		// value; a TRADE_FOREIGN reply fills only the first investor series.
		reply(7, FinancialStatements.BrokerUpdateType.TRADE_FOREIGN, 0, 1, new int[][] { { day, 500, 200, 9000, 3000, 12 } });

		FinancialStatements.FundamentalRecord row = entry.detail.getFirstInvestorSeries().getItems().get(0);
		assertEquals(day, row.getDate());
		assertEquals(300f, row.getNetVolume(), 0f);
		assertEquals(6000f, row.getNetAmount(), 0f);
		assertEquals(12f, row.getValue(), 0f);
		assertTrue(entry.detail.getSecondInvestorSeries().getItems().isEmpty());
		assertTrue(updatedEntry == entry);
		assertEquals(FinancialStatements.BrokerUpdateType.TRADE_FOREIGN, updatedType);
	}

	@Test
	public void brokerRankingIsKeptPerSideAndPeriod() {
		// The side is sent as the TradeSide ordinal and 5 days selects FIVE, so only that side and
		// period get the row.
		reply(7, FinancialStatements.BrokerUpdateType.BROKER_BUY_SELL, FinancialStatements.TradeSide.SELL.ordinal(), 5,
				new int[][] { { 0, 10, 40, 100, 400, 1020 } });

		FinancialStatements.BrokerTradeReport sells = entry.detail.getTradeReport(FinancialStatements.TradeSide.SELL, FinancialStatements.BrokerSelection.FIVE);
		assertEquals(1, sells.getTrades().size());
		assertEquals(40f, sells.getTrades().get(0).getSellVolume(), 0f);
		assertTrue(entry.detail.getTradeReport(FinancialStatements.TradeSide.BUY, FinancialStatements.BrokerSelection.FIVE).getTrades().isEmpty());
		assertTrue(entry.detail.getTradeReport(FinancialStatements.TradeSide.SELL, FinancialStatements.BrokerSelection.ONE).getTrades().isEmpty());
	}

	@Test
	public void laterReplyReplacesRowsFromItsFirstDateAndKeepsOlderOnes() {
		int d1 = SystemUtils.packDate(2024, 3, 11), d2 = SystemUtils.packDate(2024, 3, 12), d3 = SystemUtils.packDate(2024, 3, 13);
		// The second reply begins at d2, so its d2 row with buy volume 20 replaces the held one,
		// d3 is appended and d1 stays, for three rows.
		reply(7, FinancialStatements.BrokerUpdateType.TRADE_BROKER, 0, 1, new int[][] { { d1, 1, 1, 1, 1, 1 }, { d2, 2, 2, 2, 2, 2 } });
		reply(7, FinancialStatements.BrokerUpdateType.TRADE_BROKER, 0, 1, new int[][] { { d2, 20, 2, 2, 2, 2 }, { d3, 3, 3, 3, 3, 3 } });

		java.util.List<FinancialStatements.FundamentalRecord> rows = entry.detail.getThirdInvestorSeries().getItems();
		assertEquals(3, rows.size());
		assertEquals(d1, rows.get(0).getDate());
		assertEquals(20f, rows.get(1).getBuyVolume(), 0f);
		assertEquals(d3, rows.get(2).getDate());

		// asked again with nothing newer: the reply has no rows and the held ones stay
		reply(7, FinancialStatements.BrokerUpdateType.TRADE_BROKER, 0, 1, new int[0][]);
		assertEquals(3, entry.detail.getThirdInvestorSeries().getItems().size());
	}

	@Test
	public void replyForAnUnknownStockIsDropped() {
		// No cached stock has index 99, so nothing is stored and the listener is not called.
		reply(99, FinancialStatements.BrokerUpdateType.TRADE_FUND, 0, 1, new int[][] { { 1, 1, 1, 1, 1, 1 } });

		assertNull(updatedType);
		assertTrue(entry.detail.getSecondInvestorSeries().getItems().isEmpty());
	}

	/** A TA/40 reply: index, type, side, days, count, then per row a date and whole-number values. */
	private static void reply(int index, FinancialStatements.BrokerUpdateType type, int side, int days, int[][] rows) {
		Bits out = new Bits();
		out.put(32, index).put(8, type.ordinal()).put(8, side).put(8, days).put(16, rows.length);
		for (int[] row : rows) {
			// Each row is a 16-bit date (packDate's result must fit), an 8-bit value count, the
			// values, then eight zero bits.
			out.put(16, row[0]).put(8, row.length - 1);
			for (int i = 1; i < row.length; i++)
				out.decimal(row[i]);
			out.put(8, 0);
		}
		byte[] payload = out.bytes();
		// The asserts follow straight after this call, so the reply must be handled before it
		// returns.
		CallbackRegistry.dispatch(SystemUtils.MessageType.TA, FinancialStatements.REQUEST_ID,
				new SystemUtils.PacketHeader(payload, 0, payload.length, 0, 0, 0, 0, false));
	}

	/** Big-endian bit writer for the reply bodies; whole numbers in readDecimal's ranged classes. */
	static class Bits {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private int current;
		private int filled;

		Bits put(int count, long value) {
			for (int i = count - 1; i >= 0; i--) {
				current = (current << 1) | (int) ((value >>> i) & 1);
				if (++filled == 8) {
					bytes.write(current);
					current = 0;
					filled = 0;
				}
			}
			return this;
		}

		/**
		 * The code is a three-bit class, a sign bit, then the magnitude: under 32 in 5 bits, under
		 * 1056 as a - 32 in 10 bits, else as a - 1056 in 15 bits, so magnitudes must stay under
		 * 33824. For example, 500 is class 1 with 468 and 9000 is class 2 with 7944.
		 */
		Bits decimal(int v) {
			int sign = v < 0 ? 1 : 0;
			int a = Math.abs(v);
			if (a < 32)
				return put(3, 0).put(1, sign).put(5, a);
			if (a < 1056)
				return put(3, 1).put(1, sign).put(10, a - 32);
			return put(3, 2).put(1, sign).put(15, a - 1056);
		}

		Bits text(String s) {
			put(8, s.length());
			for (char c : s.toCharArray())
				put(8, c);
			return this;
		}

		byte[] bytes() {
			byte[] body = bytes.toByteArray();
			// A partly filled byte is left-aligned, so pending bits 101 become 10100000, and eight
			// zero bytes follow the body.
			byte[] all = new byte[body.length + (filled > 0 ? 1 : 0) + 8];
			System.arraycopy(body, 0, all, 0, body.length);
			if (filled > 0)
				all[body.length] = (byte) (current << (8 - filled));
			return all;
		}
	}
}
