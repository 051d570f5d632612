package com.quadetec.android.quadetec.data.broker;

/**
 * One ex-dividend or ex-right day of a stock, as a packed date key ((year - 1960) << 9 |
 * month << 5 | day). Bars before it are adjusted again once it has passed.
 */
public class DividendRecord {
	private final int dateKey;

	public DividendRecord(int dateKey) {
		this.dateKey = dateKey;
	}

	public int getDateKey() {
		return dateKey;
	}
}
