/*
 * Feeds TechnicalIndicators lists of bars whose open, high, low and close all equal one number, so
 * only the closes matter, and checks moving averages and RSI against hand-worked values. The bars
 * are anonymous PriceBar objects with zero date, slot and volume, and their setters do nothing.
 */
package com.quadetec.android.quadetec.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Indicator values on made-up daily bars (MA periods 5/10/20, RSI periods 5/10 by default). */
@RunWith(RobolectricTestRunner.class)
public class TechnicalIndicatorsTest {

	/**
	 * Every price getter returns the same close, and no bar is a placeholder.
	 */
	private static PriceBar bar(final float close) {
		return new PriceBar() {
			public short getDate() { return 0; }
			public void setOpen(float open) { }
			public short getSlot() { return 0; }
			public void setHigh(float high) { }
			public float getOpen() { return close; }
			public void setLow(float low) { }
			public float getHigh() { return close; }
			public void setClose(float c) { }
			public float getLow() { return close; }
			public float getClose() { return close; }
			public float getVolume() { return 0; }
			public boolean isPlaceholder() { return false; }
		};
	}

	private static List<PriceBar> bars(float... closes) {
		List<PriceBar> list = new ArrayList<PriceBar>();
		for (float c : closes)
			list.add(bar(c));
		return list;
	}

	@Test
	public void movingAveragesSlideOverTheCloses() {
		TechnicalIndicators.MovingAverages ma = new TechnicalIndicators.MovingAverages(
				bars(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), QuoteCache.Period.DAILY, 0, 100, 6);
		ma.calculate();
		// Ten closes give 10 − 5 + 1 = 6 five-bar averages: closes 1 to 5 average 3, and closes 6
		// to 10 average 8.
		double[] ma5 = ma.getLine1();
		assertEquals(6, ma5.length);
		assertEquals(3.0, ma5[0], 1e-6);
		assertEquals(8.0, ma5[5], 1e-6);
		// The one ten-bar average is (1 + … + 10) / 10 = 5.5.
		assertEquals(5.5, ma.getLine2()[0], 1e-6);
		// MA20 needs more bars than there are, so its line stays unset
		assertNull(ma.getLine3());
		// Max 8 and min 3 come from the MA5 line; MA10's 5.5 lies between them.
		assertEquals(8.0, ma.getMax(), 1e-6);
		assertEquals(3.0, ma.getMin(), 1e-6);
	}

	@Test
	public void rsiWeighsGainsAgainstLosses() {
		TechnicalIndicators.RsiIndicator rsi = new TechnicalIndicators.RsiIndicator(
				bars(10, 12, 11, 13, 12, 14), QuoteCache.Period.DAILY, new double[0], new double[0], new double[0]);
		rsi.calculate();
		// gains 2+2+2, losses 1+1 over the first five changes: 1.2 / (1.2 + 0.4)
		assertEquals(75.0, rsi.getLine1()[5], 1e-4);
		// bars before the period and the longer RSI stay marked empty
		assertEquals(Double.MIN_VALUE, rsi.getLine1()[4], 0);
		assertEquals(Double.MIN_VALUE, rsi.getLine2()[5], 0);
	}

	@Test
	public void rsiOfFlatClosesIsFifty() {
		TechnicalIndicators.RsiIndicator rsi = new TechnicalIndicators.RsiIndicator(
				bars(5, 5, 5, 5, 5, 5, 5), QuoteCache.Period.DAILY, new double[0], new double[0], new double[0]);
		rsi.calculate();
		// Equal closes give no gains and no losses, and the result at index 6, the last bar, must
		// be 50.
		assertEquals(50.0, rsi.getLine1()[6], 1e-6);
	}
}
