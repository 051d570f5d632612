package com.quadetec.android.quadetec.ui.watchlist;

/**
 * The kind of stock detail page on show. The watchlist's name blink for alert counts is off while
 * it is 6.
 */
public class StockDetailItem {

	public static int detailType = 0;
}
