package com.quadetec.android.quadetec.data.trend;

/**
 * One point of the server's trend line for a security (EOD 11 reply): a 16-bit date key and the
 * open, high, low and close of the trend at that date.
 */
public class Trend {
	private final short date;
	private final float open;
	private final float high;
	private final float low;
	private final float close;

	public Trend(short date, float open, float high, float low, float close) {
		this.date = date;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
	}

	public short getDate() {
		return date;
	}

	public float getOpen() {
		return open;
	}

	public float getHigh() {
		return high;
	}

	public float getLow() {
		return low;
	}

	public float getClose() {
		return close;
	}
}
