package com.quadetec.android.quadetec.ui.stockmanage;

/**
 * Settings of the positions journal that the cash sums read.
 */
public class StockManageFlags {

	/**
	 * With it set, open shorts are charged to cash at the sale value of each open lot; without
	 * it, at the average short cost times the open quantity.
	 */
	public static boolean deductOpenShortAmount = false;
}
