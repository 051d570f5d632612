package com.quadetec.android.quadetec.data.util;

/** A decimal number sent as an integer mantissa and a power-of-ten exponent. */
public class ScaledNumber {

	public static float toFloat(long mantissa, int exp10) {
		return (float) toDouble(mantissa, exp10);
	}

	public static double toDouble(long mantissa, int exp10) {
		return exp10 >= 0 ? mantissa * Math.pow(10, exp10) : mantissa / Math.pow(10, -exp10);
	}

	/** The short mantissa form: a plain unsigned field of the given width. */
	public static long readFloatMantissa(SystemUtils.BitReader reader, int bits) {
		return reader.readLong(bits);
	}

	public static long readDoubleMantissa(SystemUtils.BitReader reader, int bits) {
		return reader.readLong(bits);
	}
}
