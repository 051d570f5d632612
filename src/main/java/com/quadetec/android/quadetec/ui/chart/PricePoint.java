package com.quadetec.android.quadetec.ui.chart;

/**
 * Price sampled at a minute index.
 */
public class PricePoint {
	int index;
	float price;

	PricePoint(float f, int x) {
		price = f;
		index = x;
	}
}
