package com.quadetec.android.quadetec.data.loader;

/**
 * Applies the corporate-action records that a k-line reply carries before its bars (ex-dividend
 * and ex-rights dates) to the prices of the bars dated before them.
 */
public class InfoMerger {

	/**
	 * One record of the info section: the date key, its "yyyy/MM/dd" text, and up to eight values
	 * in flag-bit order (a value whose flag bit is clear is 0).
	 */
	public static class InfoRecord {
		private final String symbol;
		private final int key;
		private final String date;
		/** Cash dividend per share. */
		private final float cashDividend;
		/** New shares per share from the stock dividend. */
		private final float stockDividend;
		/** New shares per share offered in the rights issue. */
		private final float rightsRatio;
		/** Subscription price of one rights share. */
		private final float rightsPrice;
		private final float[] others;

		public InfoRecord(String symbol, int key, String date, float cashDividend, float stockDividend,
				float rightsRatio, float rightsPrice, float... others) {
			this.symbol = symbol;
			this.key = key;
			this.date = date;
			this.cashDividend = cashDividend;
			this.stockDividend = stockDividend;
			this.rightsRatio = rightsRatio;
			this.rightsPrice = rightsPrice;
			this.others = others;
		}

		public String getSymbol() {
			return symbol;
		}

		public Integer getKey() {
			return key;
		}

		public String getDate() {
			return date;
		}
	}

	/**
	 * Ex-rights price: (price - cash dividend + rights price * rights ratio) / (1 + stock dividend
	 * + rights ratio). For example 100 with a cash dividend of 2 and 0.1 stock shares gives 89.09.
	 */
	public static float merge(float price, InfoRecord record) {
		float shares = 1f + record.stockDividend + record.rightsRatio;
		return (price - record.cashDividend + record.rightsPrice * record.rightsRatio) / shares;
	}
}
