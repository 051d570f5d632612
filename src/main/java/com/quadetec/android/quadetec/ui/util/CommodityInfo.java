/*
 * Holds one selection as a commodity string plus three integer identifiers; every setter is
 * private, so after construction the values can change only together, through setAll.
 */
package com.quadetec.android.quadetec.ui.util;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;

public class CommodityInfo {
	
	private String commodity = null;
	private int typeNumber = 0;
	private int channelNumber = 0;
	private int showTypeId = 0;
	
	/**
	 * Starts from the portfolio's default item, with the three numbers left at 0 until setAll is
	 * called.
	 */
	public CommodityInfo(){
		//init commodity
		setCommodity(
				PortfolioManager.getDefaultItem());
	}
	
	/**
	 * Replaces all four values at once; the argument order differs from the field order, with
	 * commodity coming last.
	 */
	public void setAll(int typeNumber,int channelNumber,
			int showTypeId,String commodity) {
		this.setTypeNumber(typeNumber);
		this.setChannelNumber(channelNumber);
		this.setCommodity(commodity);
		this.setShowTypeId(showTypeId);
	}

	public String getCommodity() {
		return commodity;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public int getShowTypeId() {
		return showTypeId;
	}

	private void setTypeNumber(int typeNumber) {
		this.typeNumber = typeNumber;
	}

	private void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	private void setCommodity(String mnemonic) {
		this.commodity = mnemonic;
	}

	private void setShowTypeId(int showTypeId) {
		this.showTypeId = showTypeId;
	}
}
