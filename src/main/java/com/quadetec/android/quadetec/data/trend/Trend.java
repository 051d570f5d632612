package com.quadetec.android.quadetec.data.trend;

/**
 * One segment of the server's trend channel for a security (EOD 11 reply): the 16-bit date key
 * where it starts and the four values that follow it in the packet, read as the start and end of
 * the upper line and the start and end of the lower line.
 */
public class Trend {
	private final short date;
	private final float upperStart;
	private final float upperEnd;
	private final float lowerStart;
	private final float lowerEnd;

	public Trend(short date, float upperStart, float upperEnd, float lowerStart, float lowerEnd) {
		this.date = date;
		this.upperStart = upperStart;
		this.upperEnd = upperEnd;
		this.lowerStart = lowerStart;
		this.lowerEnd = lowerEnd;
	}

	public short getDate() {
		return date;
	}

	public float getUpperStart() {
		return upperStart;
	}

	public float getUpperEnd() {
		return upperEnd;
	}

	public float getLowerStart() {
		return lowerStart;
	}

	public float getLowerEnd() {
		return lowerEnd;
	}
}
