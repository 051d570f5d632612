/*
 * Classifies a last price against lower and upper limits as IN, OUT or NONE. Only when both limits
 * are zero does it compare against the default portfolio item's quote.
 */
package com.quadetec.android.quadetec.ui.chart;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;

public  enum LimitSide {
	IN(),
	OUT(),
	NONE();

	/* decides limit side by last & limit price */
	public static LimitSide resolveSide(float last, float lower, float upper) {
		// NONE when there is no default item or no cache entry for it.
		String symbol = PortfolioManager.getDefaultItem();
		if (symbol.equals("")) {
			return LimitSide.NONE;
		}
		PortfolioEntry cache = PortfolioManager.cacheBySymbol.get(symbol);

		if (cache == null)
			return LimitSide.NONE;
		RealtimeQuoteCache quote = cache.realtime;

		float a, b;

		// With both limits zero, last is compared with the quote's last price: equal gives NONE,
		// higher gives OUT and lower gives IN.
		if (lower == 0 && upper == 0) {
			if (last == quote.getLastPrice()) return LimitSide.NONE;
			else if (last > quote.getLastPrice()) return LimitSide.OUT;
			else return LimitSide.IN;
		}

		if (lower == 0 && upper != 0) return LimitSide.IN;
		if (upper == 0 && lower != 0) return LimitSide.OUT;

		/* compare distances from last price to each limit */
		a = last >= lower ? last - lower : lower - last;
		b = upper >=  last ? upper - last : last - upper;

		if      (a < b) return LimitSide.IN;
		else if (a > b) return LimitSide.OUT;
		else            return LimitSide.NONE;
	}
}
