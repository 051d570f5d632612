/*
 * Builds TA replies with FinancialStatementsTest.Bits and dispatches them to the handler
 * BrokerData registers on first use, then reads the results from BrokerData's static getters. A
 * listener counter shows whether a reply was announced; the listener is static and cleared after
 * each test. A Command/25 payload is dispatched the same way and checked through ConfigCache.
 */
package com.quadetec.android.quadetec.data.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Broker and branch query answers (TA/41) as BrokerData keeps them for the chip screens; report periods (Command/25). */
@RunWith(RobolectricTestRunner.class)
public class BrokerDataTest {
	/**
	 * Day numbers written into every reply header; the tests read them back as the answer's start
	 * and end dates.
	 */
	private static final int FIRST_DAY = 12000, LAST_DAY = 12004;
	/**
	 * Counts onDataChanged calls; JUnit makes a new instance per test, so each test starts from 0.
	 */
	private int changes;

	@Before
	public void registerReplies() {
		// The reply handler is registered when the class is first used.
		BrokerData.getInstance();
	}

	@After
	public void clearListener() {
		BrokerData.setListener(null);
	}

	@Test
	public void branchTradeAnswerIsKeptWithItsTotalAndAnnounced() {
		BrokerData.setListener(new BrokerData.BrokerCallback() {
			@Override
			public void onDataChanged() {
				changes++;
			}
		});
		reply(BrokerData.BRANCH_TRADE, 5000, new Object[] { 0, new int[] { 300, 100, 3000, 1000, 10, 2 }, "9A00", "Branch A" },
				new Object[] { 0, new int[] { 50, 250, 500, 2500, 10, 1 }, "9B00", "Branch B" });

		assertEquals(1, changes);
		// The total written with decimal() comes back as the ratio.
		assertEquals(5000f, BrokerData.BrokerBranchTrade.getRatio(), 0f);
		// the label of the page reads the days the answer covers
		assertEquals(FIRST_DAY, BrokerData.BrokerBranchTrade.getStartDate());
		assertEquals(LAST_DAY, BrokerData.BrokerBranchTrade.getEndDate());
		assertEquals(2, BrokerData.getBranchTrade().getEntries().size());
		BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry first = BrokerData.getBranchTrade().getEntries().get(0);
		// Entries keep the reply's row order, so the first is the row coded 9A00.
		assertEquals("9A00", first.getSymbol());
		assertEquals(4000f, first.getAmount(), 0f);
		assertEquals(10f, first.getBuyPrice(), 0f);
		// The instance getter returns the same entries as the static branch trade.
		assertEquals(BrokerData.getBranchTrade().getEntries(), BrokerData.getInstance().getBranchTrades());
	}

	@Test
	public void mainPriceLinesAreSplitIntoBuyingAndSellingSides() {
		reply(BrokerData.SUMMARY, 0, new Object[] { 0, new int[] { 300, 100 }, "9A00", "A" },
				new Object[] { 0, new int[] { 20, 400 }, "9B00", "B" }, new Object[] { 0, new int[] { 60, 50 }, "9C00", "C" });

		// With these rows, {300, 100} and {60, 50} have the larger first value and land on the
		// buying side, while {20, 400} lands on the selling side.
		assertEquals(2, BrokerData.getMainPrice().getBuyEntries().size());
		assertEquals(1, BrokerData.getMainPrice().getSellEntries().size());
		// The only selling row, 9B00, heads the second entries.
		assertEquals("9B00", BrokerData.getBrokerSummary().getSecondEntries().get(0).getBranchCode());
	}

	@Test
	public void dailySummaryAreasSumTheNetBuyingAndSelling() {
		reply(BrokerData.DAILY_SUMMARY, 0, new Object[] { 0, new int[] { 0, 0, 900, 300 }, "9A00", "A" },
				new Object[] { 0, new int[] { 0, 0, 100, 500 }, "9B00", "B" });

		BrokerData.BrokerBranchList summary = BrokerData.getDailySummary();
		// With these rows, 600 and 400 equal row A's 900 − 300 and row B's 500 − 100, while 800
		// and 1000 equal the sums 300 + 500 and 900 + 100.
		assertEquals(600f, summary.getAreaB(), 0f);
		assertEquals(400f, summary.getAreaD(), 0f);
		assertEquals(800f, summary.getAreaE(), 0f);
		assertEquals(1000f, summary.getAreaF(), 0f);
		// The list keeps reply order, and getName returns the row's code, 9B00, not its name B.
		assertEquals("9B00", summary.getList().get(1).getName());
	}

	@Test
	public void answerOfAnUnknownKindChangesNothing() {
		BrokerData.setListener(new BrokerData.BrokerCallback() {
			@Override
			public void onDataChanged() {
				changes++;
			}
		});
		// Kind 9 is not handled: no announcement is made and the overview stays empty.
		reply(9, 0, new Object[] { 0, new int[] { 1, 1 }, "9A00", "A" });

		assertEquals(0, changes);
		assertTrue(BrokerData.getBrokerBranchOverview().getEntries().isEmpty());
	}

	@Test
	public void reportPeriodsOfCommand25AreKeptWithTheirVersion() {
		// version, count, then (report type, default period) pairs
		FinancialStatementsTest.Bits out = new FinancialStatementsTest.Bits();
		// Version 700 in 16 bits, a count of 2, then the pairs (1, 33) and (2, 48).
		out.put(16, 700).put(8, 2).put(8, 1).put(16, 33).put(8, 2).put(16, 48);
		byte[] payload = out.bytes();
		// ConfigCache is used before the dispatch, as BrokerData is in registerReplies, so the
		// class is loaded when the command arrives.
		ConfigCache.getValueMap();
		CallbackRegistry.dispatch(SystemUtils.MessageType.Command, 25,
				new SystemUtils.PacketHeader(payload, 0, payload.length, 0, 0, 0, 0, false));

		// Report type 2 maps to its default period 48.
		assertEquals(48, ConfigCache.getValueMap().get(2).intValue());
		// the next request asks from the stored version on
		assertEquals(700, ConfigCache.getDefaultPeriod());
	}

	/** A TA/41 reply: kind, count, total, the days covered (first, last), then rows of {date, values, code, name}. */
	private static void reply(int kind, int total, Object[]... rows) {
		// The header holds the kind in 8 bits, the row count in 16, the total through decimal()
		// and both days in 16 bits each. Each row then carries its date in 16 bits, a value count
		// in 8 and each value through decimal(), followed by the byte 2 and the code and name as
		// text.
		FinancialStatementsTest.Bits out = new FinancialStatementsTest.Bits();
		out.put(8, kind).put(16, rows.length).decimal(total).put(16, FIRST_DAY).put(16, LAST_DAY);
		for (Object[] row : rows) {
			int[] values = (int[]) row[1];
			out.put(16, (Integer) row[0]).put(8, values.length);
			for (int v : values)
				out.decimal(v);
			out.put(8, 2).text((String) row[2]).text((String) row[3]);
		}
		byte[] payload = out.bytes();
		// Dispatched as a TA message under BrokerData.REQUEST_ID, the id its handler is registered
		// for.
		CallbackRegistry.dispatch(SystemUtils.MessageType.TA, BrokerData.REQUEST_ID,
				new SystemUtils.PacketHeader(payload, 0, payload.length, 0, 0, 0, 0, false));
	}
}
