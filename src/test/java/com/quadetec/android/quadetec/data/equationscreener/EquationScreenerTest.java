package com.quadetec.android.quadetec.data.equationscreener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadetec.android.quadetec.data.loader.QuoteCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed candle rules of the candlestick screener, tested on made-up daily bars (this build
 * is a US one: a strong candle needs a body of 7% of the previous close).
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
}
