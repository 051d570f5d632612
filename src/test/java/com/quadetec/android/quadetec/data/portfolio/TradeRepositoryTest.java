package com.quadetec.android.quadetec.data.portfolio;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Positions journal: trades stored per side and the price of the lot the next close would take
 * (long side: the dearest open lot; short side: the cheapest).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sellsCloseTheDearestLongLotFirst() {
        TradeRepository longs = new TradeRepository(context, "stockmanage_details", 0);
        // addTradeAt(date, symbol, type, volume, price, timestamp)
        longs.addTradeAt(33001, "2330:TW", TransactionType.Buy, 2, 100.0, 1L);
        longs.addTradeAt(33002, "2330:TW", TransactionType.Buy, 3, 120.0, 2L);
        longs.addTradeAt(33003, "2330:TW", TransactionType.Sell, 1, 130.0, 3L);
        assertEquals(3, longs.getAllTrades().size());
        assertEquals(120.0, longs.getRemainingPrice("2330:TW"), 0.0);

        // 3 more: the 2 left at 120, then 1 of the lot at 100
        longs.addTradeAt(33004, "2330:TW", TransactionType.Sell, 3, 125.0, 4L);
        assertEquals(100.0, longs.getRemainingPrice("2330:TW"), 0.0);
        longs.close();
    }

    @Test
    public void coversCloseTheCheapestShortLotFirst() {
        TradeRepository shorts = new TradeRepository(context, "stockmanage_details", 1);
        shorts.addTradeAt(33001, "AAPL:US", TransactionType.Short, 2, 50.0, 1L);
        shorts.addTradeAt(33002, "AAPL:US", TransactionType.Short, 1, 40.0, 2L);
        shorts.addTradeAt(33003, "AAPL:US", TransactionType.Cover, 1, 45.0, 3L);
        assertEquals(50.0, shorts.getRemainingPrice("AAPL:US"), 0.0);
        // nothing stored for another symbol
        assertEquals(0.0, shorts.getRemainingPrice("MSFT:US"), 0.0);
        shorts.close();
    }
}
