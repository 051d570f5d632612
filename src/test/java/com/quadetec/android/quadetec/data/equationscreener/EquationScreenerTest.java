package com.quadetec.android.quadetec.data.equationscreener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.quadetec.android.quadetec.data.loader.QuoteCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed candle rules of the candlestick screener and a drawn pattern, tested on made-up daily
 * bars (this build is a US one: a strong candle needs a body of 7% of the previous close).
 */
@RunWith(RobolectricTestRunner.class)
public class EquationScreenerTest {

    private static QuoteCache.PriceBar bar(int date, float open, float high, float low, float close) {
        return new QuoteCache.PlaceholderPriceBar(date, open, high, low, close, 1000f);
    }

    private static EquationScreener screener(QuoteCache.PriceBar... bars) {
        List<QuoteCache.PriceBar> list = new ArrayList<>();
        for (QuoteCache.PriceBar b : bars) {
            list.add(b);
        }
        EquationScreener screener = new EquationScreener(RuntimeEnvironment.getApplication());
        screener.setBars(list, true);
        return screener;
    }

    @Test
    public void strongCandleNeedsABodyOfSevenPercentOfThePreviousClose() {
        EquationScreener up = screener(bar(1, 98, 101, 97, 100), bar(2, 100, 111, 99, 110));
        assertTrue(up.matchSignal(0, true, 1));
        assertFalse(up.matchSignal(0, false, 1));

        // body 5 on a previous close of 100 is not enough
        EquationScreener small = screener(bar(1, 98, 101, 97, 100), bar(2, 100, 106, 99, 105));
        assertFalse(small.matchSignal(0, true, 1));

        EquationScreener down = screener(bar(1, 98, 101, 97, 100), bar(2, 100, 101, 89, 90));
        assertTrue(down.matchSignal(0, false, 1));
    }

    @Test
    public void threeUpBarsNeedRisingBodiesHighsLowsAndCloses() {
        EquationScreener rising = screener(bar(1, 10, 11, 9, 10), bar(2, 10, 12, 10, 11),
                bar(3, 11, 13, 10.5f, 12), bar(4, 12, 14, 11, 13), bar(5, 13, 15, 12, 14));
        assertTrue(rising.matchSignal(3, true, 4));
        // fewer than four bars before the index: no match
        assertFalse(rising.matchSignal(3, true, 3));

        // the last bar closes below its open
        EquationScreener broken = screener(bar(1, 10, 11, 9, 10), bar(2, 10, 12, 10, 11),
                bar(3, 11, 13, 10.5f, 12), bar(4, 12, 14, 11, 13), bar(5, 14.5f, 15, 12, 14));
        assertFalse(broken.matchSignal(3, true, 4));
    }

    @Test
    public void unknownRuleAndEmptyBarsNeverMatch() {
        EquationScreener rising = screener(bar(1, 98, 101, 97, 100), bar(2, 100, 111, 99, 110));
        assertFalse(rising.matchSignal(12, true, 1));
        assertFalse(screener().matchSignal(0, true, 0));
    }

    private static CandlestickData.CandlestickItem candle(CandlestickData data, int type, float open, float close) {
        CandlestickData.CandlestickItem item = data.createItem();
        item.setType(type);
        item.setEmpty(false);
        item.setOpen(open);
        item.setClose(close);
        item.setHigh(Math.max(open, close) + 1);
        item.setLow(Math.min(open, close) - 1);
        return item;
    }

    /** A drawn bullish pattern 0: a black candle, then a white one, only their colours checked. */
    @Test
    public void drawnPatternMatchesTheBarsOfItsCandles() {
        CandlestickData drawn = new CandlestickData(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("Csn", 0);
        row.put("CNAME", "mine");
        row.put("setting_trendline", -1);
        drawn.getDatabase().beginTransaction();
        drawn.getDatabase().insertRow("Candlestick", row);
        drawn.getDatabase().commitTransaction();
        drawn.saveItem(0, candle(drawn, 0, 10, 20));
        drawn.saveItem(0, candle(drawn, 1, 20, 10));
        // upper and lower shadow, body and move checks off (3), colour on (0)
        for (int type = 0; type < 2; type++) {
            drawn.getSettings(0, type);
            drawn.saveSettings(0, type, new int[] {3, 3, 0, 3, 3});
        }

        EquationScreener turn = screener(bar(1, 100, 101, 95, 96), bar(2, 96, 103, 95, 102));
        assertTrue(turn.matchPattern(0, true, 1));
        assertFalse(turn.matchPattern(0, false, 1));
        EquationScreener rising = screener(bar(1, 95, 101, 95, 100), bar(2, 100, 103, 99, 102));
        assertFalse(rising.matchPattern(0, true, 1));
    }
}
