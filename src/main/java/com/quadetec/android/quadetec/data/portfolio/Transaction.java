/*
 * Read-only view of one trade record, plus the trade and position type enums.
 */
package com.quadetec.android.quadetec.data.portfolio;

public interface Transaction {
	public static enum TransactionType {
		Buy, Sell, Short, Cover, Cash
	}

	public static enum PositionType {
		Long,
		Short;

		/**
		 * Long gives 0 and Short gives 1; -1 is returned only after the switch.
		 */
		public int toCode()
		{
			switch (this) {
			case Long:
		       return 0;
			case Short:
				return 1;
			}

			return -1;
		}

	}

	long getTimestamp();

	TransactionType getType();

	String getSymbol();

	int getDate();

	double getPrice();
	int getVolume();

	String getTextDetails();
	
	String getPattern();
}
