/*
 * Lists page kinds and the order in which they are stepped through. toIndex and fromIndex convert
 * to and from the integers 0 to 10. next and previous pick the neighbouring page from three
 * inputs: the current page, InfoMsg.currentType, and whether the default portfolio item's
 * commodity has code "US".
 */
package com.quadetec.android.quadetec.ui.util;

import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;

public enum PageType {
	BSD_STOCK, 
	OHL_STOCK, 
	W52_STOCK, 
	Best5, 
	INFO_FUTURE, 
	BSD_INDEX, 
	OHL_INDEX, 
	W52_INDEX,
	INFO_WARRANT,
	Sector,
	SpreadChart,
	NULL;
	
	/**
	 * SpreadChart has no case, so it keeps the initial 0 and shares BSD_STOCK's index.
	 */
	public int toIndex() {
		int index = 0;
		switch(this) {
		case BSD_STOCK:
			index = 0;
			break;
		case OHL_STOCK:
			index = 1;
			break;
		case W52_STOCK:
			index = 2;
			break;
		case Best5:
			index = 3;
			break;
		case INFO_FUTURE:
			index = 4;
			break;
		case BSD_INDEX:
			index = 5;
			break;
		case OHL_INDEX:
			index = 6;
			break;
		case W52_INDEX:
			index = 7;
			break;
		case INFO_WARRANT:
			index = 8;
			break;
		case Sector:
			index = 9;
			break;
		case NULL:
			index = 10;
			break;
		}
		return index;
	}
	/**
	 * Any number outside 0 to 10 yields NULL, and no number yields SpreadChart.
	 */
	public static PageType fromIndex(int index) {
		PageType type = PageType.NULL;
		switch(index) {
		case 0:
			type = BSD_STOCK;
			break;
		case 1:
			type = OHL_STOCK;
			break;
		case 2:
			type = W52_STOCK;
			break;
		case 3:
			type = Best5;
			break;
		case 4:
			type = INFO_FUTURE;
			break;
		case 5:
			type = BSD_INDEX;
			break;
		case 6:
			type = OHL_INDEX;
			break;
		case 7:
			type = W52_INDEX;
			break;
		case 8:
			type = INFO_WARRANT;
			break;
		case 9:
			type = Sector;
			break;
		case 10:
			type = NULL;
			break;
		}
		return type;
	}
	/**
	 * Example for a Stock whose default item has code "US": BSD_STOCK goes to OHL_STOCK, OHL_STOCK
	 * to W52_STOCK, and W52_STOCK back to BSD_STOCK, a three-page cycle. SpreadChart has no case
	 * and returns itself.
	 */
	public PageType next() {
		PageType next = this;
		switch(this) {
		case BSD_STOCK:
			next = OHL_STOCK;
			break;
		case OHL_STOCK:
			switch(InfoMsg.currentType) {
			case Stock:
				next = W52_STOCK;
				break;
			case Future:
				next = INFO_FUTURE;
				break;
			case Forex:
				next = W52_INDEX;
				break;
			case Warrant:
				next = INFO_WARRANT;
				break;
			default:
				next = W52_STOCK;
				break;
			}
			break;
		case W52_STOCK:
			// The US test uses the default portfolio item looked up in the commodity cache, read
			// afresh on each call.
			if(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem())
					.getCode().compareTo("US") == 0)
				next = BSD_STOCK;
			else
				next = Best5;
			break;
		case Best5:
			// Switches on the ordinal of the current commodity type
			switch(InfoMsg.currentType.ordinal()) {
			// Ordinal 1 follows the same US rule as W52_STOCK, ordinal 4 returns to BSD_STOCK, and
			// all others go on to Sector.
			case 1:
				if(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem())
						.getCode().compareTo("US") == 0)
					next = BSD_STOCK;
				else
					next = Sector;
				break;
			case 4:
				next = BSD_STOCK;
				break;
			default:
				next = Sector;
				break;
			}
			break;
		case INFO_FUTURE:
			next = Best5;
			break;
		case BSD_INDEX:
			next = OHL_INDEX;
			break;
		case OHL_INDEX:
			next = W52_INDEX;
			break;
		case W52_INDEX:
			// Ordinal 6 goes to BSD_INDEX and ordinal 3 to OHL_INDEX, skipping BSD_INDEX; any
			// other type returns to BSD_STOCK.
			switch(InfoMsg.currentType.ordinal()) {
			case 6:
				next = BSD_INDEX;
				break;
			case 3:
				next = OHL_INDEX;
				break;
			default:
				next = BSD_STOCK;
				break;
			}
			break;
		case INFO_WARRANT:
			next = Best5;
			break;
		case Sector:
			next = BSD_STOCK;
			break;
		case NULL:
			next = NULL;
			break;
		}
		return next;
	}
	/**
	 * Mostly mirrors next; for example, for a US Stock, BSD_STOCK steps back to W52_STOCK, whose
	 * next is BSD_STOCK.
	 */
	public PageType previous() {
		PageType previous = this;
		switch(this) {
		case BSD_STOCK:
			switch(InfoMsg.currentType) {
			case Stock:
				if(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem())
						.getCode().compareTo("US") == 0)
					previous = W52_STOCK;
				else
					previous = Sector;
				break;
			case Future:
			case Warrant:
				previous = Best5;
				break;
			case Forex:
				previous = W52_INDEX;
				break;
			case ETF:
				previous = Best5;
				break;
			default:
				previous = W52_STOCK;
				break;
			}
			break;
		case OHL_STOCK:
			previous = BSD_STOCK;
			break;
		case W52_STOCK:
			previous = OHL_STOCK;
			break;
		case Best5:
			// Switches on the ordinal of the current commodity type
			switch(InfoMsg.currentType.ordinal()) {
			case 4:
				previous = INFO_FUTURE;
				break;
			case 2:
				previous = INFO_WARRANT;
				break;
			default:
				previous = W52_STOCK;
				break;
			}
			break;
		case INFO_FUTURE:
		case INFO_WARRANT:
			previous = OHL_STOCK;
			break;
		case BSD_INDEX:
			previous = W52_INDEX;
			break;
		case OHL_INDEX:
			// MarketIndex goes back to BSD_INDEX; Index and every other type go back to W52_INDEX.
			switch(InfoMsg.currentType) {
			case MarketIndex:
				previous = BSD_INDEX;
				break;
			case Index:
				previous = W52_INDEX;
				break;
			default:
				previous = W52_INDEX;
				break;
			}
			break;
		case W52_INDEX:
			// Ordinals 6 and 3 return to OHL_INDEX. Other types, which reach W52_INDEX from
			// OHL_STOCK in next, return to OHL_STOCK.
			switch(InfoMsg.currentType.ordinal()) {
			case 6:
			case 3:
				previous = OHL_INDEX;
				break;
			default:
				previous = OHL_STOCK;
				break;
			}
			break;
		case Sector:
			previous = Best5;
			break;
		case NULL:
			previous = NULL;
			break;
		}
		return previous;
	}
}
