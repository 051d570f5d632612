/*
 * Static helpers that turn chart values into display strings and up or down signs, treating NaN,
 * infinities and Double.MIN_VALUE as missing data.
 */
package com.quadetec.android.quadetec.ui.ta;

public class PriceFormat {
	
	public static int trendOf(double[] list, int dataPosition) {
		// Gives 0 for the first element, out-of-range positions or missing values; e.g. list {10,
		// 12} at position 1 gives 1.
		if (dataPosition <= 0 || dataPosition >= list.length) return 0;
		double current = list[dataPosition];
		double previous = list[dataPosition - 1];
		if (current == Double.MIN_VALUE || previous == Double.MIN_VALUE) return 0;
		if (current > previous) return 1;
		if (current < previous) return -1;
		return 0;
	}

	public static String formatPrice(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d) || d == Double.MIN_VALUE)
			return "";
		String sign = "";
		if (d > 0) {sign = "";}
		else if (d < 0) {sign = "-";}
		if (d == 0)
			return "0.0";
		// Digits are cut off, not rounded, after a tiny offset absorbs representation error; e.g.
		// 3.4578 floors to 3.457 and then %.2f shows 3.46, while 12.349 becomes 12.34 and 1234.9
		// becomes 1234.
		if (Math.abs(d) < 10)
			return sign + String.format("%.2f", Math.floor((Math.abs(d) + 0.00001f) * 1000) / 1000);
		if (Math.abs(d) < 100)
			return sign + String.format("%.2f", Math.floor((Math.abs(d) + 0.00001f) * 100) / 100);
		if (Math.abs(d) < 1000)
			return sign + String.format("%.1f", Math.floor((Math.abs(d) + 0.00001f) * 10) / 10);
		return sign + String.format("%.0f", Math.floor(Math.abs(d) + 0.00001f));
	}
	
	
	public static String formatScaledPrice(double d) {
    	if (Double.isNaN(d) || Double.isInfinite(d) || d == Double.MIN_VALUE)
    		return "";
    	if (d == 0)
    		return "0.0";
    	// The value is taken to be scaled by 10000; e.g. 123456 gives 12.35.
    	return String.format("%.2f", d / 10000);
    }
	
	public static String formatInteger(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d) || d == Double.MIN_VALUE)
			return "";
		String sign = "";
		if (d > 0) {sign = "";}
		else if (d < 0) {sign = "-";}
		if (d == 0)
			return "0";
		// The cast truncates toward zero, so -3.7 gives "-3".
		return sign + String.valueOf((int)Math.abs(d));
	}
	public static String arrowOf(double difference) {
		if (difference > 0) return "↑";
        else if (difference < 0) return "↓";
        return "";
	}
	
}
