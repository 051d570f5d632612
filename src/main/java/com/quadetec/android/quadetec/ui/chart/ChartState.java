/*
 * Holds the per-symbol state an intraday price chart draws from: the portfolio quote, reference
 * prices, the vertical price range and a horizontal time axis built from the market's trading
 * sessions. loadCurrentSymbol or selectSymbol must run first. Each looks the symbol up in
 * PortfolioManager and MarketInfo, sets prices and axis bounds through applySymbol, and clears the
 * point maps and tick state. swingRatio, maxSwingPercent and applyZoom then derive the price range
 * from the pivot price. toDisplayIndex and isInGap map source indexes onto the axis, folding
 * indexes inside a midday break onto the slots at its edges.
 */
package com.quadetec.android.quadetec.ui.chart;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ChartState{
	
	
	private float ratio;
	private float pivotPrice;
	private float upperLimit;
	private float lowerLimit;
    private float refOpen;
    private float refClose;
    private float highPrice;
    private float lowPrice;
	/**
	 * Copied from the quote's halted flag; when true, an axis with no break ends three indexes
	 * past the session end.
	 */
	private boolean offsetFlag;
    private int dataOffset;
    private int dataLimit;
	private String caption;
    private float closePrice;
    private float openPrice;
	private String symbol;
    private int startIndex;
    private int firstIndex;
    private int lastIndex;
    /**
     * Number of axis slots, counting both ends of each span; for a day with a break it is the sum
     * of both sessions.
     */
    private int visibleCount;
    private String currentSymbol;
    /**
     * visibleFirst is the last index before the break and visibleLast the first index after it;
     * both 0 means no break, which toDisplayIndex and isInGap test through visibleFirst.
     */
    private int visibleLast;
    private int visibleFirst;
    private boolean indexMode = false;

    /**
     * Point maps keyed by integer index and kept in ascending key order by TreeMap; every
     * successful symbol load clears all five.
     */
    SortedMap<Integer, BarPoint> SortedMap = new TreeMap<Integer, BarPoint>();
	SortedMap<Integer, PricePoint> secondaryMarks = new TreeMap<Integer, PricePoint>();
	SortedMap<Integer, PricePoint> upperMarks = new TreeMap<Integer, PricePoint>();
	SortedMap<Integer, PricePoint> lowerMarks = new TreeMap<Integer, PricePoint>();
	SortedMap<Integer, BarPoint> extraMarks = new TreeMap<Integer, BarPoint>();
	TickState tickState = new TickState();
	public RealtimeQuoteCache quote;
	private SystemUtils.SecurityType symbolType;

	/**
	 * Loads the portfolio's current item. If it is not cached or has no market info, currentSymbol
	 * and quote become null and the other fields keep their old values. The axis is built through
	 * initSymbol, which uses the default item rather than the current one, with this item's market
	 * info. Only this path sets refOpen and refClose.
	 */
	public void loadCurrentSymbol(){
		if (!PortfolioManager.cacheBySymbol.containsKey(PortfolioManager.getCurrentItem())) {
			currentSymbol = null;
			quote = null;
			return;
		}
		currentSymbol = PortfolioManager.getCurrentItem();
		PortfolioEntry portfolio = PortfolioManager.cacheBySymbol.get(currentSymbol);
		quote = portfolio.realtime;
		setCaption(portfolio.getSymbol());
		CommodityRepository commodity = CommodityRepository.cache.getCommodity(portfolio.getKey());
		// True only for Index or MarketIndex markets; a missing commodity gives false.
		setIndexMode(commodity != null && (commodity.getMarket() == SystemUtils.SecurityType.Index || commodity.getMarket() == SystemUtils.SecurityType.MarketIndex));
		MarketInfo info = MarketInfo.markets.get(portfolio.getItemOrder());

		if (info == null) {
			currentSymbol = null;
			quote = null;
			return;
		}
		// applySymbol reads offsetFlag, so it is set from this quote first.
		offsetFlag = quote.isHalted();
		initSymbol(info);
		symbolType = CommodityRepository.cache.getCommodity(currentSymbol).getMarket();
		setOpenPrice(quote.getOpenPrice());
		setClosePrice(quote.getClosePrice());
		setRefOpen(quote.getOpenPrice());
		setRefClose(quote.getClosePrice());
		// ratio is the market's time-zone value divided by 100, so 10 becomes 0.1; a zero open
		// price keeps ratio at 0, which sends swingRatio to its high/low branch.
		if(quote.getOpenPrice() == 0)
			setRatio(0);
		else
			setRatio((float) info.getTimeZone() / 100);
		// The setters return what they store, so low, high and pivot all become 0 here.
		setPivotPrice(setHighPrice(setLowPrice(0)));
		setUpperLimit(quote.getHighPrice());
		setLowerLimit(quote.getLowPrice());

		SortedMap.clear();
		secondaryMarks.clear();
		upperMarks.clear();
		lowerMarks.clear();
		extraMarks.clear();
		setStartIndex(0);
		// Resets both dataOffset and dataLimit to 0 through the same chaining.
		setDataLimit(setDataOffset(0));
		tickState.reset();
	}


	/**
	 * Loads the given portfolio key. A null key does nothing; a missing cache entry or missing
	 * market info nulls symbol and quote. Unlike loadCurrentSymbol, the axis is built from this
	 * key, and refOpen and refClose are left unchanged.
	 */
	public void selectSymbol(String symbolIdentity) {
		if(symbolIdentity==null){
			return;
		}

		if (!PortfolioManager.cacheBySymbol.containsKey(symbolIdentity)) {
			symbol = null;
			quote = null;
			return;
		}
		symbol = symbolIdentity;
		PortfolioEntry cache = PortfolioManager.cacheBySymbol.get(symbolIdentity);
		quote = cache.realtime;
		setCaption(cache.getSymbol());
		offsetFlag = quote.isHalted();
		CommodityRepository commodity = CommodityRepository.cache.getCommodity(cache.getKey());
		setIndexMode(commodity != null && (commodity.getMarket() == SystemUtils.SecurityType.Index || commodity.getMarket() == SystemUtils.SecurityType.MarketIndex));
		final MarketInfo info = MarketInfo.markets.get(cache.getItemOrder());

		if (info == null) {
			symbol = null;
			quote = null;
			return;
		}
		applySymbol(info, symbolIdentity);
		// A missing commodity leaves symbolType null, so swingRatio never takes the Stock branch
		// for it.
		symbolType = commodity != null ? commodity.getMarket() : null;
		setOpenPrice(quote.getOpenPrice());
		setClosePrice(quote.getClosePrice());
		if(quote.getOpenPrice() == 0)
			setRatio(0);
		else
			setRatio((float) info.getTimeZone() / 100);
		setPivotPrice(setHighPrice(setLowPrice(0)));
		setUpperLimit(quote.getHighPrice());
		setLowerLimit(quote.getLowPrice());

		SortedMap.clear();
		secondaryMarks.clear();
		upperMarks.clear();
		lowerMarks.clear();
		extraMarks.clear();
		setStartIndex(0);
		setDataLimit(setDataOffset(0));
		tickState.reset();
	}

	private void initSymbol(final MarketInfo info) {
		applySymbol(info, "");
	}

	/**
	 * Fills the time axis. An empty s means the default portfolio item. If SymbolLookup finds the
	 * symbol, its reported values serve as the bounds: OpenHour is the first index, OpenMinute
	 * ends the first span, CloseHour starts the second and CloseMinute is the last. Otherwise the
	 * market's first one or two trading sessions give the bounds.
	 */
	private void applySymbol(final MarketInfo info, String s) {
		List<MarketInfo.TradingSession> sessionList = info.getTradingSessions();
		boolean chartSymbol;
		if (s.equals(""))
			symbol = PortfolioManager.getDefaultItem();
		else
			symbol = s;
		PortfolioEntry pocache = PortfolioManager.cacheBySymbol.get(symbol);
		// The lookup key is the item's symbol, a colon, then its exchange.
		chartSymbol = MarketInfo.SymbolLookup.findSymbol(pocache.getSymbol()+":"+pocache.getExchange(), pocache.getItemOrder());

		if(chartSymbol)
			setFirstIndex(MarketInfo.SymbolLookup.getOpenHour());
		else
			setFirstIndex(sessionList.get(0).getStart());

		if (chartSymbol) {
			// A zero CloseMinute means there is no second span, so the day runs as one continuous
			// stretch.
			if (MarketInfo.SymbolLookup.getCloseMinute() == 0) {
				visibleFirst = 0;
				visibleLast  = 0;
				if (!offsetFlag) {
					setLastIndex(MarketInfo.SymbolLookup.getOpenMinute());
				} else {
					setLastIndex(MarketInfo.SymbolLookup.getOpenMinute() + 3);
				}
				visibleCount = lastIndex - firstIndex + 1;
			} else {
				setLastIndex(MarketInfo.SymbolLookup.getCloseMinute());
				visibleFirst = MarketInfo.SymbolLookup.getOpenMinute();
				visibleLast = MarketInfo.SymbolLookup.getCloseHour();
				visibleCount = (visibleFirst - firstIndex + 1) + (lastIndex - visibleLast + 1);
			}
		} else {
			// Example: a session from 0 to 270 gives a count of 271; with offsetFlag set it ends
			// at 273 and the count is 274.
			if(sessionList.size() == 1){ /* single trading session, no break */

				visibleFirst = 0;
				visibleLast  = 0;
				if (!offsetFlag) {
					setLastIndex(sessionList.get(0).getEnd());
				} else {
					setLastIndex(sessionList.get(0).getEnd() + 3);
				}
				visibleCount = lastIndex - firstIndex + 1;
			}else{ /* two sessions with a break between them */
				// Example: sessions 0..120 and 210..330 give visibleFirst 120, visibleLast 210,
				// lastIndex 330 and a count of 121 + 121 = 242.
				visibleFirst = sessionList.get(0).getEnd();
				visibleLast = sessionList.get(1).getStart();
				setLastIndex(sessionList.get(1).getEnd());
				visibleCount = (visibleFirst - firstIndex + 1) + (lastIndex - visibleLast + 1);
			}
		}
	}

	/**
	 * Returns the largest expected price swing as a fraction of the last price, and sets pivot,
	 * high and low along the way. With no quote it returns 0 and changes nothing. A zero last
	 * price sets high and low to 0 and returns 0.
	 */
	public float swingRatio() {
		if (quote == null)
			return 0;
		float maximum = 0;
		setPivotPrice(quote.getLastPrice());
		
		if (pivotPrice == 0) {
			setHighPrice(maximum);
			setLowPrice(maximum);
		}
		else {
			if (ratio != 0) {
				// For a stock with a nonzero ratio, maximum is pivot * ratio, so the result equals
				// ratio; high and low are taken from the quote's open and close prices.
				if (getSymbolType() == SystemUtils.SecurityType.Stock) {
					maximum = pivotPrice * ratio;
					setHighPrice(quote.getOpenPrice());
					setLowPrice(quote.getClosePrice());
				}
				else {
                    setHighPrice(quote.getHighPrice());
                    setLowPrice(quote.getLowPrice());

					float value1 = highPrice - pivotPrice,
						  value2 = pivotPrice - lowPrice;
					maximum = (value1 > value2) ? value1 : value2;
				}
			}
			else {
                setHighPrice(quote.getHighPrice());
                setLowPrice(quote.getLowPrice());

				// The larger distance from the pivot wins: pivot 100, high 104 and low 97 give 4
				// and 3, so the result is 4 / 100 = 0.04.
				float value1 = highPrice - pivotPrice,
					  value2 = pivotPrice - lowPrice;
				maximum = (value1 > value2) ? value1 : value2;
			}
			maximum /= pivotPrice;
		}
		return maximum;
	}

	/**
	 * Percent swing around the stored pivot, which comes from the last swingRatio call; the load
	 * methods reset it to 0. It uses the quote's open and close when either is positive, otherwise
	 * upperLimit and lowerLimit, and returns the larger side times 100 with a floor of 1. For
	 * example, pivot 50, open 51 and close 49.5 give 2 and 1, so it returns 2.
	 */
	public float maxSwingPercent() {
		if (quote == null)
			return 0;
		float upSwing = 0, downSwing = 0;
		if (quote.getOpenPrice() > 0 || quote.getClosePrice() > 0) {
			upSwing = (quote.getOpenPrice() - getPivotPrice()) / getPivotPrice();
			downSwing = (getPivotPrice() - quote.getClosePrice()) / getPivotPrice();
		} else {
			upSwing = (getUpperLimit() - getPivotPrice()) / getPivotPrice();
			downSwing = (getPivotPrice() - getLowerLimit()) / getPivotPrice();
		}
		if (upSwing > downSwing) {
			upSwing *= 100;
			if (upSwing < 1)
				upSwing = 1;
			return upSwing;
		} else {
			downSwing *= 100;
			if (downSwing < 1)
				downSwing = 1;
			return downSwing;
		}
	}

	/**
	 * Spreads high and low evenly around the pivot by pivot * zoom, with low clamped at 0: pivot
	 * 20 with zoom 0.1 gives 22 and 18, and zoom 1.5 gives 50 and 0 instead of -10.
	 */
	public void applyZoom(float zoom) {
		if (quote == null)
			return;
		float range = pivotPrice * zoom;
		setHighPrice(pivotPrice + range);
		setLowPrice(pivotPrice - range > 0 ? pivotPrice - range : 0);
	}

	/**
	 * True only when close and last differ and last is nonzero; a zero last price yields NaN or
	 * infinity, both of which count as false.
	 */
	public boolean isPriced() {
		if (quote == null)
			return false;
		float value = (quote.getClosePrice() - quote.getLastPrice()) / quote.getLastPrice();
		return (value != 0 && !Float.isNaN(value) && !Float.isInfinite(value));
	}
	
	public void setStartIndex(int index) {
		startIndex = index;
	}
	
	/**
	 * Returns the stored value so the load methods can chain resets in one expression.
	 */
	public int setDataOffset(int v) {
		dataOffset = v;
		return dataOffset;
	}

	public int getDataOffset() {
		return dataOffset;
	}

	public int setDataLimit(int v) {
		dataLimit = v;
		return dataLimit;
	}

	public int getDataLimit() {
		return dataLimit;
	}

	public float setUpperLimit(float v) {
		upperLimit = v;
		return upperLimit;
	}

	public float getUpperLimit() {
		return upperLimit;
	}

	public float setLowerLimit(float v) {
		lowerLimit = v;
		return lowerLimit;
	}

	public float getLowerLimit() {
		return lowerLimit;
	}

	public void setPivotPrice(float v) {
		pivotPrice = v;
	}

	public float getPivotPrice() {
		return pivotPrice;
	}

	public float setHighPrice(float v) {
		highPrice = v;
		return highPrice;
	}

	public float getHighPrice() {
		return highPrice;
	}

	public float setLowPrice(float v) {
		lowPrice = v;
		return lowPrice;
	}

	public float getLowPrice() {
		return lowPrice;
	}

	public void setRatio(float v) {
		ratio = v;
	}

	public void setOpenPrice(float v) {
		openPrice = v;
	}

	public float getOpenPrice() {
		return openPrice;
	}

	public void setRefOpen(float v) {
		refOpen = v;
	}

	public void setClosePrice(float v) {
		closePrice = v;
	}

	public float getClosePrice() {
		return closePrice;
	}

	public void setRefClose(float v) {
		refClose = v;
	}
	
	public SystemUtils.SecurityType getSymbolType() {
		return symbolType;
	}

	public void setFirstIndex(int time) {
		firstIndex = time;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public void setLastIndex(int time) {
		lastIndex = time;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public int getVisibleFirst() {
		return visibleFirst;
	}

	public int getVisibleLast() {
		return visibleLast;
	}

	public int getVisibleCount() {
		return visibleCount;
	}

	/**
	 * Maps a source index to an axis slot. With no break it is the offset from firstIndex. With a
	 * break, the second session shifts back by the gap's width, and an index inside the gap snaps
	 * to the nearer edge. With sessions 0..120 and 210..330, the results are 100 to 100, 150 to
	 * 120, 170 to 121, 210 to 121 and 330 to 241.
	 */
	public int toDisplayIndex(int source) {
		if (visibleFirst == 0)
			return source - firstIndex;
		if (source <= visibleFirst)
			return(source - firstIndex);
		if (source < visibleLast)
			return (visibleFirst - firstIndex) + ((source < (visibleFirst+visibleLast)/2) ? 0 : 1);
		return (visibleFirst - firstIndex) + (source - visibleLast) + 1;
	}
	
	/**
	 * Strictly between the two edges; the edge indexes themselves belong to the sessions.
	 */
	public boolean isInGap(int source) {
		if (visibleFirst == 0)
			return false;
		else
			return (source > visibleFirst && source < visibleLast);
	}

	

	/**
	 * Last tick seen: its index plus the minute, price and delta of an RtSample. reset sets the
	 * index to -1 to mark no tick and leaves the other fields as they were.
	 */
	public class TickState {
		private int tickIndex;                     /* current tick index */
		private int tickCount;
		private float tickPrice;
		private float tickAmount;

		void update(int index, RtSample rt) {
			tickIndex = index;
			tickCount = rt.getMinute();
			tickPrice = rt.getPrice();
			tickAmount = rt.getDelta();
		}

		void reset() {
			tickIndex = -1;
		}
	}

	/**
	 * Set only by loadCurrentSymbol, whereas symbol is set by both load paths through applySymbol
	 * or selectSymbol.
	 */
	public String getCurrentSymbol() {
		return currentSymbol;
	}

	public String getSymbol() {
		return symbol;
	}
	
	
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public void setIndexMode(boolean izMode) {
		this.indexMode = izMode;
	}
	
	public boolean isIndexMode() {
		return indexMode;
	}

}
