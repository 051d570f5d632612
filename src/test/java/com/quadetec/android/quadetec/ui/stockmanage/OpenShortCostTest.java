package com.quadetec.android.quadetec.ui.stockmanage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The positions journal's cost of the short volume still open (Flags.calcRealizedGain). */
@RunWith(RobolectricTestRunner.class)
public class OpenShortCostTest {

	@Test
	public void aCoverTakesTheCheapestOpenShortLotFirst() {
		Context context = RuntimeEnvironment.getApplication();
		int shortSide = Transaction.PositionType.Short.toCode();
		TradeRepository trades = new TradeRepository(context, "stockmanage_details", shortSide);
		trades.addTradeAt(20240102, "AAPL:US", Transaction.TransactionType.Short, 1000, 50, 1L);
		trades.addTradeAt(20240103, "AAPL:US", Transaction.TransactionType.Short, 1000, 40, 2L);
		trades.addTradeAt(20240104, "AAPL:US", Transaction.TransactionType.Cover, 1500, 45, 3L);
		trades.close();

		// 90000 shorted, then the 1000 at 40 and 500 of the lot at 50 covered: 500 x 50 stay open.
		assertEquals(25000, Flags.calcRealizedGain(context, shortSide, "AAPL:US", false, 0), 0.001);
		// Up to the day before the cover both lots are open.
		assertEquals(90000, Flags.calcRealizedGain(context, shortSide, "AAPL:US", true, 20240103), 0.001);
	}
}
