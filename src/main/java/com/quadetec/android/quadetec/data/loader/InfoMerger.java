package com.quadetec.android.quadetec.data.loader;

/**
 * Applies the corporate-action records that a k-line reply carries before its bars (ex-dividend
 * and ex-rights dates) to the prices of the bars dated before them.
 */
public class InfoMerger {

	/**
	 * One record of the info section: the date key, its "yyyy/MM/dd" text, and eight values in
	 * flag-bit order (a value whose flag bit is clear is 0). The first four are the cash dividend
	 * per share, the new shares per share of the stock dividend, the new shares per share offered
	 * in the rights issue and the subscription price of one rights share.
	 */
	public static class InfoRecord {
		private final String symbol;
		private final int key;
		private final String date;
		protected final float[] values;

		public InfoRecord(String symbol, int key, String date, float... values) {
			this.symbol = symbol;
			this.key = key;
			this.date = date;
			this.values = new float[8];
			System.arraycopy(values, 0, this.values, 0, Math.min(values.length, 8));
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
		float[] v = record.values;
		float shares = 1f + v[1] + v[2];
		return (price - v[0] + v[3] * v[2]) / shares;
	}
}
