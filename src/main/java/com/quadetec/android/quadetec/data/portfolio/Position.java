/*
 * Read-only view of one symbol's open and closed volume, cost and sell price.
 */
package com.quadetec.android.quadetec.data.portfolio;

public interface Position {
	
	 int getUnrealizedVolume();

	 double getUnrealizedCost();

	 int getRealizedVolume();

	 double getRealizedCost();

	 double getRealizedSellPrice();

	 String getSymbol();

}
