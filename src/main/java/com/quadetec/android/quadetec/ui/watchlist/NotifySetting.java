/*
 * Holds one stock's alert and action-plan settings as plain mutable state, with a few clears and
 * null-to-empty reads as its only logic. Flat fields cover price limits, mode and code strings,
 * sixteen toggles and counters, while the per-slot arrays (alertEnabled and alertValues sized by
 * AlertTypes.labelRes, alertChecked and values with 30 slots each) are created with the object.
 * Long and short plans live in two Side objects, and many differently named accessors read and
 * write the same few Side fields, so a value written under one name is seen under every other name
 * mapped to that field. Similar names can land in different places: setGainValue writes the
 * object's own gainValue while setLongGainValue writes longSide.gainValue. initDefaults clears
 * plan prices and lines, reset clears fired-alert state.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import java.util.ArrayList;
import java.util.List;

public class NotifySetting {

	/**
	 * Start empty rather than null: getUpperBound and getProfitPrice return priceLimitA unchanged,
	 * and getLowerBound and getLossPrice return priceLimitB unchanged.
	 */
	private String priceLimitA = "";
	private String priceLimitB = "";
	/**
	 * targetHigh, targetLow, riseStop, fallStop, volumeLimit and limitStop start null. The bound
	 * readers (getHighBoundA, getLowBoundA, getHighBoundB, getLowBoundB, getVolumeThreshold,
	 * getCloseBound) turn null into an empty string, while plain getters such as getRiseStop
	 * return the null as is.
	 */
	private String targetHigh;
	private String targetLow;
	private String riseStop;
	private String fallStop;
	private String volumeLimit;
	private String riseRate;
	private String fallRate;
	private String volume;
	private String limitRate;
	private String limitStop;
	private String stopLoss;
	private String todayHighest;
	private String todayLowest;
	private String volumeAlt;
	/**
	 * Sixteen independent toggles, each starting false, with one getter and one setter apiece.
	 */
	private boolean enabledA;
	private boolean enabledB;
	private boolean enabledC;
	private boolean enabledD;
	private boolean enabledE;
	private boolean enabledF;
	private boolean enabledG;
	private boolean enabledH;
	private boolean enabledI;
	private boolean enabledJ;
	private boolean enabledK;
	private boolean enabledL;
	private boolean enabledM;
	private boolean enabledN;
	private boolean enabledO;
	private boolean enabledP;
	private String modeA = "";
	private String modeB = "";
	private String modeC = "";
	private String modeD = "";
	private String modeE = "";
	private String modeF = "";
	private String modeG = "";
	private String modeH = "";
	/**
	 * Also written by setCommodityType, which stores String.valueOf of any object it is given.
	 */
	private String typeCode = "";
	private String extraCodeB = "";
	private String periodA = "";
	private String periodB = "";
	private int displayMode = 0;
	/**
	 * Written by setStockCode and also by setCommodityId and setCode, which copy the commodity id
	 * here.
	 */
	private String stockCode;
	private String exchangeCode = "";
	/**
	 * Read back by getHighBoundC and getLowBoundC as well as by their own getters.
	 */
	private String priceLimitC = "";
	private String priceLimitD = "";
	private String marketCode = "";
	private String currencyCode = "";
	private String categoryCode = "";
	private String sectorCode = "";
	private String industryCode = "";
	private String subIndustryCode = "";
	private double ratio = 0;

	/**
	 * Boxed and null until setAlertIndex is called; unboxing it into an int while null throws a
	 * NullPointerException.
	 */
	private Integer alertIndex;

	private String stockName;

	/**
	 * alertCountA is also what getAlertCount returns.
	 */
	private int alertCountA = 0;
	private int alertCountB = 0;

	private float threshold = 0;

	/**
	 * Thirty integer slots written by setValue and setAlertValue; an index outside 0..29 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] values = new int[30];
	/**
	 * Only ever rises through setMaxValue, from a start of 0.
	 */
	private int maxValue = 0;

	/**
	 * Alert indexes in the order they were added, duplicates included; getSelectedAlerts,
	 * getAlertIndexes and getConditions all return this same list object, so a caller's changes to
	 * it change this setting.
	 */
	public List<Integer> selectedAlerts = new ArrayList<Integer>();
	
	/**
	 * Sized to AlertTypes.labelRes, nine slots, so adding a label there adds a slot here and in
	 * alertValues.
	 */
	public boolean[] alertEnabled = new boolean[AlertTypes.labelRes.length];
	public String[] alertValues = new String[AlertTypes.labelRes.length];
	/**
	 * Thirty flags sized independently of labelRes; reset sets them all back to false.
	 */
	public boolean[] alertChecked;
	
	/**
	 * Fills each per-label slot with false and "0" and creates the thirty alertChecked flags.
	 */
	public NotifySetting() {
		for (int i = 0; i < AlertTypes.labelRes.length; i++) {
			alertEnabled[i] = false;
			// Strings default to null, so each value slot gets the text "0" instead.
			alertValues[i] = "0";
		}

		alertChecked = new boolean[30];
		
		for (int i = 0; i < 30; i++) {
			alertChecked[i] = false;
		}

	}

	public void setStockName(String name) {
		stockName = name;
	}

	public String getStockName() {
		return stockName;
	}

	/**
	 * No bounds check beyond Java's own: index 30 or a negative index throws.
	 */
	public void setValue(int index, int value) {
		this.values[index] = value;
	}

	/**
	 * Autoboxes the index; adding the same index twice keeps both entries.
	 */
	public void addSelectedAlert(int index) {
		this.selectedAlerts.add(index);
	}

	public void clearSelectedAlerts() {
		this.selectedAlerts.clear();
	}

	public List<Integer> getSelectedAlerts() {
		return this.selectedAlerts;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	public int getDisplayMode() {
		return this.displayMode;
	}

	public void setStockCode(String code) {
		this.stockCode = code;
	}

	public String getStockCode() {
		return this.stockCode;
	}

	public void setExchangeCode(String code) {
		this.exchangeCode = code;
	}

	public String getExchangeCode() {
		return this.exchangeCode;
	}

	public void setPriceLimitA(String value) {
		this.priceLimitA = value;
	}

	public String getPriceLimitA() {
		return this.priceLimitA;
	}

	public void setPriceLimitB(String value) {
		this.priceLimitB = value;
	}

	public String getPriceLimitB() {
		return this.priceLimitB;
	}

	public void setTargetHigh(String value) {
		this.targetHigh = value;
	}

	public void setTargetLow(String value) {
		this.targetLow = value;
	}

	public String getRiseStop() {
		return riseStop;
	}

	public void setRiseStop(String riseStop) {
		this.riseStop = riseStop;
	}

	public String getFallStop() {
		return fallStop;
	}

	public void setFallStop(String fallStop) {
		this.fallStop = fallStop;
	}

	public String getVolumeLimit() {
		return volumeLimit;
	}

	public void setVolumeLimit(String volumeLimit) {
		this.volumeLimit = volumeLimit;
	}

	public String getRiseRate() {
		return riseRate;
	}

	public void setRiseRate(String riseRate) {
		this.riseRate = riseRate;
	}

	public String getFallRate() {
		return fallRate;
	}

	public void setFallRate(String fallRate) {
		this.fallRate = fallRate;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getLimitRate() {
		return limitRate;
	}

	public void setLimitRate(String limitRate) {
		this.limitRate = limitRate;
	}

	public String getLimitStop() {
		return limitStop;
	}

	public void setLimitStop(String limitStop) {
		this.limitStop = limitStop;
	}

	public String getStopLoss() {
		return stopLoss;
	}

	public void setStopLoss(String stopLoss) {
		this.stopLoss = stopLoss;
	}

	public String getTodayHighest() {
		return todayHighest;
	}

	public void setTodayHighest(String todayHighest) {
		this.todayHighest = todayHighest;
	}

	public String getTodayLowest() {
		return todayLowest;
	}

	public void setTodayLowest(String todayLowest) {
		this.todayLowest = todayLowest;
	}

	public String getVolumeAlt() {
		return volumeAlt;
	}

	public void setVolumeAlt(String volumeAlt) {
		this.volumeAlt = volumeAlt;
	}

	public boolean isEnabledA() {
		return enabledA;
	}

	public void setEnabledA(boolean enabledA) {
		this.enabledA = enabledA;
	}

	public boolean isEnabledB() {
		return enabledB;
	}

	public void setEnabledB(boolean enabledB) {
		this.enabledB = enabledB;
	}

	public boolean isEnabledC() {
		return enabledC;
	}

	public void setEnabledC(boolean enabledC) {
		this.enabledC = enabledC;
	}

	public boolean isEnabledD() {
		return enabledD;
	}

	public void setEnabledD(boolean enabledD) {
		this.enabledD = enabledD;
	}

	public boolean isEnabledE() {
		return enabledE;
	}

	public void setEnabledE(boolean enabledE) {
		this.enabledE = enabledE;
	}

	public boolean isEnabledF() {
		return enabledF;
	}

	public void setEnabledF(boolean enabledF) {
		this.enabledF = enabledF;
	}

	public boolean isEnabledG() {
		return enabledG;
	}

	public void setEnabledG(boolean enabledG) {
		this.enabledG = enabledG;
	}

	public boolean isEnabledH() {
		return enabledH;
	}

	public void setEnabledH(boolean enabledH) {
		this.enabledH = enabledH;
	}

	public int getAlertCountA() {
		return alertCountA;
	}

	public void setAlertCountA(int alertCountA) {
		this.alertCountA = alertCountA;
	}

	public boolean isEnabledI() {
		return enabledI;
	}

	public void setEnabledI(boolean enabledI) {
		this.enabledI = enabledI;
	}

	public boolean isEnabledJ() {
		return enabledJ;
	}

	public void setEnabledJ(boolean enabledJ) {
		this.enabledJ = enabledJ;
	}

	public boolean isEnabledK() {
		return enabledK;
	}

	public void setEnabledK(boolean enabledK) {
		this.enabledK = enabledK;
	}

	public boolean isEnabledL() {
		return enabledL;
	}

	public void setEnabledL(boolean enabledL) {
		this.enabledL = enabledL;
	}

	public boolean isEnabledM() {
		return enabledM;
	}

	public void setEnabledM(boolean enabledM) {
		this.enabledM = enabledM;
	}

	public boolean isEnabledN() {
		return enabledN;
	}

	public void setEnabledN(boolean enabledN) {
		this.enabledN = enabledN;
	}

	public boolean isEnabledO() {
		return enabledO;
	}

	public void setEnabledO(boolean enabledO) {
		this.enabledO = enabledO;
	}

	public boolean isEnabledP() {
		return enabledP;
	}

	public void setEnabledP(boolean enabledP) {
		this.enabledP = enabledP;
	}

	public int getAlertCountB() {
		return alertCountB;
	}

	public void setAlertCountB(int alertCountB) {
		this.alertCountB = alertCountB;
	}

	/**
	 * Keeps the larger value: calls with 5 then 3 leave 5, and a negative value never replaces the
	 * starting 0.
	 */
	public void setMaxValue(int maxValue) {
		if (this.maxValue < maxValue) {
			this.maxValue = maxValue;
		}
	}

	public int getMaxValue() {
		return this.maxValue;
	}

	/**
	 * Null until set.
	 */
	public Integer getAlertIndex() {
		return alertIndex;
	}

	public void setAlertIndex(Integer alertIndex) {
		this.alertIndex = alertIndex;
	}

	public void setModeA(String modeA) {
		this.modeA = modeA;
	}

	public String getModeA() {
		return this.modeA;
	}

	public void setModeB(String modeB) {
		this.modeB = modeB;
	}

	public String getModeB() {
		return this.modeB;
	}

	public void setModeC(String modeC) {
		this.modeC = modeC;
	}

	public String getModeC() {
		return this.modeC;
	}

	public void setModeD(String modeD) {
		this.modeD = modeD;
	}

	public String getModeD() {
		return this.modeD;
	}

	public void setModeE(String modeE) {
		this.modeE = modeE;
	}

	public String getModeE() {
		return this.modeE;
	}

	public void setModeF(String modeF) {
		this.modeF = modeF;
	}

	public String getModeF() {
		return this.modeF;
	}

	public void setModeG(String modeG) {
		this.modeG = modeG;
	}

	public String getModeG() {
		return this.modeG;
	}

	public void setModeH(String modeH) {
		this.modeH = modeH;
	}

	public String getModeH() {
		return this.modeH;
	}

	public void setTypeCode(String code) {
		this.typeCode = code;
	}

	public String getTypeCode() {
		return this.typeCode;
	}

	public void setExtraCodeB(String code) {
		this.extraCodeB = code;
	}

	public String getExtraCodeB() {
		return this.extraCodeB;
	}

	public void setPeriodA(String value) {
		this.periodA = value;
	}

	public String getPeriodA() {
		return this.periodA;
	}

	public void setPeriodB(String value) {
		this.periodB = value;
	}

	public String getPeriodB() {
		return this.periodB;
	}

	public String getPriceLimitC() {
		return priceLimitC;
	}

	public void setPriceLimitC(String priceLimitC) {
		this.priceLimitC = priceLimitC;
	}

	public String getPriceLimitD() {
		return priceLimitD;
	}

	public void setPriceLimitD(String priceLimitD) {
		this.priceLimitD = priceLimitD;
	}

	public String getMarketCode() {
		return marketCode;
	}

	public void setMarketCode(String marketCode) {
		this.marketCode = marketCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getSectorCode() {
		return sectorCode;
	}

	public void setSectorCode(String sectorCode) {
		this.sectorCode = sectorCode;
	}

	public String getIndustryCode() {
		return industryCode;
	}

	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}

	public String getSubIndustryCode() {
		return subIndustryCode;
	}

	public void setSubIndustryCode(String subIndustryCode) {
		this.subIndustryCode = subIndustryCode;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public float getThreshold() {
		return threshold;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	/**
	 * One side (long or short) of a stock's action plan: one field per column of the
	 * WatchListNotifyCondition_long / _short tables of WatchListNotifyStore. The many accessor
	 * names that callers use for one column all read and write these fields.
	 */
	public static class Side {
		public String gainValue = ""; // _gainValue
		public String stopValue = ""; // _stopValue
		public String unusualValue = ""; // _unusualValue
		/**
		 * Drawn line prices start null rather than empty; hasLongHigh and the other has-checks
		 * treat null, empty and "0" alike as no line.
		 */
		public String painGain = null; // _pain_gain
		public String painStop = null; // _pain_stop
		public String painYesterdayGain = null; // _pain_yesterday_gain
		public String painYesterdayStop = null; // _pain_yesterday_stop
		public String painBullish = null; // _pain_bullish
		public String painBearish = null; // _pain_bearish
		/**
		 * Both strategy codes start at -1; getLongAlertType and getLongStrategy (and their short
		 * forms) return strategyIn.
		 */
		public int strategyIn = -1; // _strategy_in
		public int strategyOut = -1; // _strategy_out
		public String targetIn = ""; // _target_in
		public String targetOut = ""; // _target_out
		public String atProfit = ""; // _at_profit
		public String atLoss = ""; // _at_loss
		public String atProfitIn = ""; // _at_profit_in
		public String atLossIn = ""; // _at_loss_in
		public int action = 0; // _action
		public String manual = ""; // _manual
		/**
		 * -1 at start and again after clearLines.
		 */
		public int painActionPosition = -1; // _pain_action_position
		public String manualOut = ""; // _manual_out
		/**
		 * Cleared by clearLines together with the drawn lines.
		 */
		public boolean stopClicked = false; // _stop_value_hasbeencilck
		public boolean gainClicked = false; // _gain_value_hasbeencilck
		public boolean bearishClicked = false; // _bearish_value_hasbeencilck
		public boolean bullishClicked = false; // _bullish_value_hasbeencilck
		/**
		 * Also read as isLongReverseVEnabled for peakOverBullish, isLongVBottomEnabled for
		 * dipUnderBearish, isLongVBottomLevelsEnabled for upTrend and isLongReverseVLevelsEnabled
		 * for downTrend, and the same on the short side.
		 */
		public boolean peakOverBullish = false; // _peak_over_bullish_1
		public boolean dipUnderBearish = false; // _dip_under_bearish_1
		public boolean upTrend = false; // _up_trend
		public boolean downTrend = false; // _down_trend
		/**
		 * Set through select and reset to -1 by clearLines; read as getMoreDownIndex on the long
		 * side and getMoreUpIndex on the short side.
		 */
		public int selectedIndex = -1;
		/**
		 * Start false; getters such as isLongBiasA read them, and being public they can be set on
		 * the Side directly.
		 */
		public boolean biasA, biasB, divergenceA, divergenceB;
		/** The channel drawn for the plan and the line picked in it; not stored. */
		public String channelStart, channelEnd, channelUpper, channelLower, channelBuyPrice, channelSellPrice;
		/**
		 * Written by setLongChannelIndex and setChannelIndex on the long side, by
		 * setShortChannelIndex and setChannelIndexAlt on the short side; -1 until then.
		 */
		public int channelIndex = -1;
		/**
		 * Read by getDownHighPrice on the long side and getUpHighPrice on the short side.
		 */
		public String highPrice = "";
		/** The alert prices of the more-low and more-high lines at the newest bar; not stored. */
		public String moreLowCondition, moreHighCondition;
		/**
		 * Text form of the cost given to setCostPrice; both sides receive the same string.
		 */
		public String costPrice = "";

		/** Clears the drawn lines and their flags, as a new plan starts. */
		public void clearLines() {
			// Touches only the line prices, the four pattern flags, the four clicked flags, the
			// action position and the picked line; gain, stop, targets, percentages, manual
			// prices, strategies and channel fields keep their values.
			painGain = painStop = painYesterdayGain = painYesterdayStop = painBullish = painBearish = null;
			peakOverBullish = dipUnderBearish = upTrend = downTrend = false;
			stopClicked = gainClicked = bearishClicked = bullishClicked = false;
			painActionPosition = -1;
			selectedIndex = -1;
		}
	}

	/**
	 * Final, so each setting keeps the same two Side instances for its life and a caller holding
	 * one sees every later write through these accessors.
	 */
	public final Side longSide = new Side();
	public final Side shortSide = new Side();
	private String commodityId;
	private Integer portfolioIndex;
	private int rank;
	private int signal;
	private int lastAlertTime;
	private int notifyMinute;
	private String bullishThreshold = "";
	private String bearishThreshold = "";
	/**
	 * Object-level gain, stop and unusual values, separate from the per-side fields: setGainValue,
	 * setGain and setGainPrice write gainValue here, whereas setLongGainValue and setGainLong
	 * write longSide.gainValue.
	 */
	private String gainValue = "";
	private String stopValue = "";
	private String unusualValue = "";

	/**
	 * Every accessor in this run reads or writes longSide.gainValue, so setLongGainPrice("12")
	 * makes getLongTargetPrice, getLongTakeProfit and getLongTargetText all return "12".
	 */
	public String getLongGain() { return longSide.gainValue; }
	public String getLongGainValue() { return longSide.gainValue; }
	public String getLongTargetPrice() { return longSide.gainValue; }
	public String getLongTakeProfit() { return longSide.gainValue; }
	public String getLongTargetText() { return longSide.gainValue; }
	public void setLongGain(String value) { longSide.gainValue = value; }
	public void setLongGainValue(String value) { longSide.gainValue = value; }
	public void setLongGainPrice(String value) { longSide.gainValue = value; }
	/**
	 * The same aliases over shortSide.gainValue.
	 */
	public String getShortGain() { return shortSide.gainValue; }
	public String getShortGainValue() { return shortSide.gainValue; }
	public String getShortTargetPrice() { return shortSide.gainValue; }
	public String getShortTakeProfit() { return shortSide.gainValue; }
	public String getShortTargetText() { return shortSide.gainValue; }
	public void setShortGain(String value) { shortSide.gainValue = value; }
	public void setShortGainValue(String value) { shortSide.gainValue = value; }
	public void setShortGainPrice(String value) { shortSide.gainValue = value; }
	/**
	 * All of these go to longSide.stopValue: a value from setLongStopPrice("9.5") is read back by
	 * getLongStopLoss, getLongStopLimit and getLongStopText alike.
	 */
	public String getLongStop() { return longSide.stopValue; }
	public String getLongStopValue() { return longSide.stopValue; }
	public String getLongStopPrice() { return longSide.stopValue; }
	public String getLongStopLoss() { return longSide.stopValue; }
	public String getLongStopLimit() { return longSide.stopValue; }
	public String getLongStopText() { return longSide.stopValue; }
	public void setLongStop(String value) { longSide.stopValue = value; }
	public void setLongStopValue(String value) { longSide.stopValue = value; }
	public void setLongStopPrice(String value) { longSide.stopValue = value; }
	/**
	 * Short-side copies over shortSide.stopValue.
	 */
	public String getShortStop() { return shortSide.stopValue; }
	public String getShortStopValue() { return shortSide.stopValue; }
	public String getShortStopPrice() { return shortSide.stopValue; }
	public String getShortStopLoss() { return shortSide.stopValue; }
	public String getShortStopLimit() { return shortSide.stopValue; }
	public String getShortStopText() { return shortSide.stopValue; }
	public void setShortStop(String value) { shortSide.stopValue = value; }
	public void setShortStopValue(String value) { shortSide.stopValue = value; }
	public void setShortStopPrice(String value) { shortSide.stopValue = value; }
	/**
	 * Read-only views of each side's unusualValue, which starts empty; setUnusual writes the
	 * object-level field, not these.
	 */
	public String getLongUnusual() { return longSide.unusualValue; }
	public String getShortUnusual() { return shortSide.unusualValue; }
	/**
	 * painGain is also written by setLongHighPrice and setHighPriceMoreDown on the long side, and
	 * by setShortHighPrice and setHighPrice on the short side.
	 */
	public String getLongPainGain() { return longSide.painGain; }
	public void setLongPainGain(String value) { longSide.painGain = value; }
	public void setLongHighPrice(String value) { longSide.painGain = value; }
	public String getShortPainGain() { return shortSide.painGain; }
	public void setShortPainGain(String value) { shortSide.painGain = value; }
	public void setShortHighPrice(String value) { shortSide.painGain = value; }
	/**
	 * painStop is also written by the low-price setters: setLongLowPrice and setLowPriceMoreDown
	 * for long, setShortLowPrice and setLowPrice for short.
	 */
	public String getLongPainStop() { return longSide.painStop; }
	public void setLongPainStop(String value) { longSide.painStop = value; }
	public void setLongLowPrice(String value) { longSide.painStop = value; }
	public String getShortPainStop() { return shortSide.painStop; }
	public void setShortPainStop(String value) { shortSide.painStop = value; }
	public void setShortLowPrice(String value) { shortSide.painStop = value; }
	public String getLongPainYesterdayGain() { return longSide.painYesterdayGain; }
	public String getLongYesterdayGain() { return longSide.painYesterdayGain; }
	public void setLongPainYesterdayGain(String value) { longSide.painYesterdayGain = value; }
	public void setLongYesterdayGain(String value) { longSide.painYesterdayGain = value; }
	public void setLongHighPrevPrice(String value) { longSide.painYesterdayGain = value; }
	public String getShortPainYesterdayGain() { return shortSide.painYesterdayGain; }
	public String getShortYesterdayGain() { return shortSide.painYesterdayGain; }
	public void setShortPainYesterdayGain(String value) { shortSide.painYesterdayGain = value; }
	public void setShortYesterdayGain(String value) { shortSide.painYesterdayGain = value; }
	public void setShortHighPrevPrice(String value) { shortSide.painYesterdayGain = value; }
	public String getLongPainYesterdayStop() { return longSide.painYesterdayStop; }
	public String getLongYesterdayStop() { return longSide.painYesterdayStop; }
	public void setLongPainYesterdayStop(String value) { longSide.painYesterdayStop = value; }
	public void setLongYesterdayStop(String value) { longSide.painYesterdayStop = value; }
	public void setLongLowPrevPrice(String value) { longSide.painYesterdayStop = value; }
	public String getShortPainYesterdayStop() { return shortSide.painYesterdayStop; }
	public String getShortYesterdayStop() { return shortSide.painYesterdayStop; }
	public void setShortPainYesterdayStop(String value) { shortSide.painYesterdayStop = value; }
	public void setShortYesterdayStop(String value) { shortSide.painYesterdayStop = value; }
	public void setShortLowPrevPrice(String value) { shortSide.painYesterdayStop = value; }
	/**
	 * painBullish is the more-high line: setLongMoreHighPrice and setMoreHighPriceMoreDown write
	 * it, and getLongOverUp reads it.
	 */
	public String getLongPainBullish() { return longSide.painBullish; }
	public String getLongBullish() { return longSide.painBullish; }
	public String getLongBullishPrice() { return longSide.painBullish; }
	public void setLongPainBullish(String value) { longSide.painBullish = value; }
	public void setLongBullish(String value) { longSide.painBullish = value; }
	public void setLongMoreHighPrice(String value) { longSide.painBullish = value; }
	public String getShortPainBullish() { return shortSide.painBullish; }
	public String getShortBullish() { return shortSide.painBullish; }
	public String getShortBullishPrice() { return shortSide.painBullish; }
	public void setShortPainBullish(String value) { shortSide.painBullish = value; }
	public void setShortBullish(String value) { shortSide.painBullish = value; }
	public void setShortMoreHighPrice(String value) { shortSide.painBullish = value; }
	/**
	 * painBearish is the more-low line: setLongMoreLowPrice and setMoreLowPriceMoreDown write it,
	 * and getLongOverDown reads it.
	 */
	public String getLongPainBearish() { return longSide.painBearish; }
	public String getLongBearish() { return longSide.painBearish; }
	public String getLongBearishPrice() { return longSide.painBearish; }
	public void setLongPainBearish(String value) { longSide.painBearish = value; }
	public void setLongBearish(String value) { longSide.painBearish = value; }
	public void setLongMoreLowPrice(String value) { longSide.painBearish = value; }
	public String getShortPainBearish() { return shortSide.painBearish; }
	public String getShortBearish() { return shortSide.painBearish; }
	public String getShortBearishPrice() { return shortSide.painBearish; }
	public void setShortPainBearish(String value) { shortSide.painBearish = value; }
	public void setShortBearish(String value) { shortSide.painBearish = value; }
	public void setShortMoreLowPrice(String value) { shortSide.painBearish = value; }
	/**
	 * Return strategyIn, which stays -1 until set.
	 */
	public int getLongAlertType() { return longSide.strategyIn; }
	public int getShortAlertType() { return shortSide.strategyIn; }
	/**
	 * Twelve getters, one field: the entry, buy, upper, trigger and reference names all return
	 * longSide.targetIn, so an upper limit and an entry price read through them are always equal.
	 * setLongTargetIn, setTargetInLong, setLongBuyAlertPrice and setLongTarget write it.
	 */
	public String getLongEntryPrice() { return longSide.targetIn; }
	public String getLongEntryLimit() { return longSide.targetIn; }
	public String getLongEntryClose() { return longSide.targetIn; }
	public String getLongBuyPrice() { return longSide.targetIn; }
	public String getLongBuyLimit() { return longSide.targetIn; }
	public String getLongBuyText() { return longSide.targetIn; }
	public String getLongUpperLimit() { return longSide.targetIn; }
	public String getLongUpperBound() { return longSide.targetIn; }
	public String getLongUpperBase() { return longSide.targetIn; }
	public String getLongUpperPrice() { return longSide.targetIn; }
	public String getLongTriggerPrice() { return longSide.targetIn; }
	public String getLongReferenceValue() { return longSide.targetIn; }
	public void setLongTargetIn(String value) { longSide.targetIn = value; }
	/**
	 * The same twelve names over shortSide.targetIn.
	 */
	public String getShortEntryPrice() { return shortSide.targetIn; }
	public String getShortEntryLimit() { return shortSide.targetIn; }
	public String getShortEntryClose() { return shortSide.targetIn; }
	public String getShortBuyPrice() { return shortSide.targetIn; }
	public String getShortBuyLimit() { return shortSide.targetIn; }
	public String getShortBuyText() { return shortSide.targetIn; }
	public String getShortUpperLimit() { return shortSide.targetIn; }
	public String getShortUpperBound() { return shortSide.targetIn; }
	public String getShortUpperBase() { return shortSide.targetIn; }
	public String getShortUpperPrice() { return shortSide.targetIn; }
	public String getShortTriggerPrice() { return shortSide.targetIn; }
	public String getShortReferenceValue() { return shortSide.targetIn; }
	public void setShortTargetIn(String value) { shortSide.targetIn = value; }
	/**
	 * The exit, sell and lower names, ten getters, all return longSide.targetOut, which
	 * setLongTargetOut, setTargetOutLong and setLongSellAlertPrice write.
	 */
	public String getLongExitPrice() { return longSide.targetOut; }
	public String getLongExitLimit() { return longSide.targetOut; }
	public String getLongExitClose() { return longSide.targetOut; }
	public String getLongSellPrice() { return longSide.targetOut; }
	public String getLongSellLimit() { return longSide.targetOut; }
	public String getLongSellText() { return longSide.targetOut; }
	public String getLongLowerLimit() { return longSide.targetOut; }
	public String getLongLowerBound() { return longSide.targetOut; }
	public String getLongLowerBase() { return longSide.targetOut; }
	public String getLongLowerPrice() { return longSide.targetOut; }
	public void setLongTargetOut(String value) { longSide.targetOut = value; }
	/**
	 * Short-side copies over shortSide.targetOut; getShortCoverPrice and getShortCoverLimit read
	 * it too.
	 */
	public String getShortExitPrice() { return shortSide.targetOut; }
	public String getShortExitLimit() { return shortSide.targetOut; }
	public String getShortExitClose() { return shortSide.targetOut; }
	public String getShortSellPrice() { return shortSide.targetOut; }
	public String getShortSellLimit() { return shortSide.targetOut; }
	public String getShortSellText() { return shortSide.targetOut; }
	public String getShortLowerLimit() { return shortSide.targetOut; }
	public String getShortLowerBound() { return shortSide.targetOut; }
	public String getShortLowerBase() { return shortSide.targetOut; }
	public String getShortLowerPrice() { return shortSide.targetOut; }
	public void setShortTargetOut(String value) { shortSide.targetOut = value; }
	/**
	 * Two percentage fields sit behind similar names: getLongGainPercent and
	 * getLongTakeProfitPercent read atProfit, but getLongProfitPercent reads atProfitIn; likewise
	 * setLongAtProfit and setLongProfit write atProfit while setLongProfitPercent writes
	 * atProfitIn.
	 */
	public String getLongGainPercent() { return longSide.atProfit; }
	public String getLongTakeProfitPercent() { return longSide.atProfit; }
	public String getLongProfitPercent() { return longSide.atProfitIn; }
	public void setLongAtProfit(String value) { longSide.atProfit = value; }
	public void setLongProfit(String value) { longSide.atProfit = value; }
	public void setLongProfitPercent(String value) { longSide.atProfitIn = value; }
	public String getShortGainPercent() { return shortSide.atProfit; }
	public String getShortTakeProfitPercent() { return shortSide.atProfit; }
	public String getShortProfitPercent() { return shortSide.atProfitIn; }
	public void setShortAtProfit(String value) { shortSide.atProfit = value; }
	public void setShortProfit(String value) { shortSide.atProfit = value; }
	public void setShortProfitPercent(String value) { shortSide.atProfitIn = value; }
	/**
	 * Same split for losses: getLongStopPercent and getLongStopLossPercent read atLoss,
	 * getLongLossPercent reads atLossIn, and setLongLossPercent writes atLossIn.
	 */
	public String getLongStopPercent() { return longSide.atLoss; }
	public String getLongStopLossPercent() { return longSide.atLoss; }
	public String getLongLossPercent() { return longSide.atLossIn; }
	public void setLongAtLoss(String value) { longSide.atLoss = value; }
	public void setLongLoss(String value) { longSide.atLoss = value; }
	public void setLongLossPercent(String value) { longSide.atLossIn = value; }
	public String getShortStopPercent() { return shortSide.atLoss; }
	public String getShortStopLossPercent() { return shortSide.atLoss; }
	public String getShortLossPercent() { return shortSide.atLossIn; }
	public void setShortAtLoss(String value) { shortSide.atLoss = value; }
	public void setShortLoss(String value) { shortSide.atLoss = value; }
	public void setShortLossPercent(String value) { shortSide.atLossIn = value; }
	/**
	 * Reads atProfitIn, the same field as getLongProfitPercent.
	 */
	public String getLongStopProfitPercent() { return longSide.atProfitIn; }
	public void setLongAtProfitIn(String value) { longSide.atProfitIn = value; }
	public void setLongProfitIn(String value) { longSide.atProfitIn = value; }
	public String getShortStopProfitPercent() { return shortSide.atProfitIn; }
	public void setShortAtProfitIn(String value) { shortSide.atProfitIn = value; }
	public void setShortProfitIn(String value) { shortSide.atProfitIn = value; }
	/**
	 * The atLossIn setters; getDownRiseBack and getUpRiseBack read the same fields.
	 */
	public void setLongAtLossIn(String value) { longSide.atLossIn = value; }
	public void setLongLossIn(String value) { longSide.atLossIn = value; }
	public void setShortAtLossIn(String value) { shortSide.atLossIn = value; }
	public void setShortLossIn(String value) { shortSide.atLossIn = value; }
	/**
	 * Manual price of each side; setLongTrade, setManualBuy and setManualLong also write
	 * longSide.manual.
	 */
	public String getLongManual() { return longSide.manual; }
	public String getLongManualPrice() { return longSide.manual; }
	public void setLongManual(String value) { longSide.manual = value; }
	public void setLongManualPrice(String value) { longSide.manual = value; }
	public void setLongTrade(String value) { longSide.manual = value; }
	public String getShortManual() { return shortSide.manual; }
	public String getShortManualPrice() { return shortSide.manual; }
	public void setShortManual(String value) { shortSide.manual = value; }
	public void setShortManualPrice(String value) { shortSide.manual = value; }
	public void setShortTrade(String value) { shortSide.manual = value; }
	/**
	 * setLongAux and setManualBuyOut write the same manualOut as setLongManualOut.
	 */
	public void setLongManualOut(String value) { longSide.manualOut = value; }
	public void setLongAux(String value) { longSide.manualOut = value; }
	public void setShortManualOut(String value) { shortSide.manualOut = value; }
	public void setShortAux(String value) { shortSide.manualOut = value; }
	/**
	 * The action position starts at -1 and returns to -1 when clearLines runs; getPainActionLong
	 * and longActionPosition() are further aliases.
	 */
	public int getLongActionPosition() { return longSide.painActionPosition; }
	public int getLongPainActionPosition() { return longSide.painActionPosition; }
	public void setLongActionPosition(int value) { longSide.painActionPosition = value; }
	public void setLongPainActionPosition(int value) { longSide.painActionPosition = value; }
	public int getShortActionPosition() { return shortSide.painActionPosition; }
	public int getShortPainActionPosition() { return shortSide.painActionPosition; }
	public void setShortActionPosition(int value) { shortSide.painActionPosition = value; }
	public void setShortPainActionPosition(int value) { shortSide.painActionPosition = value; }
	/**
	 * The four clicked flags per side, each with is, isValue, set and setValue forms;
	 * getStopClickLong and its siblings are more readers of the same fields.
	 */
	public boolean isLongStopClicked() { return longSide.stopClicked; }
	public boolean isLongStopValueClicked() { return longSide.stopClicked; }
	public void setLongStopClicked(boolean value) { longSide.stopClicked = value; }
	public void setLongStopValueClicked(boolean value) { longSide.stopClicked = value; }
	public boolean isShortStopClicked() { return shortSide.stopClicked; }
	public boolean isShortStopValueClicked() { return shortSide.stopClicked; }
	public void setShortStopClicked(boolean value) { shortSide.stopClicked = value; }
	public void setShortStopValueClicked(boolean value) { shortSide.stopClicked = value; }
	public boolean isLongGainClicked() { return longSide.gainClicked; }
	public boolean isLongGainValueClicked() { return longSide.gainClicked; }
	public void setLongGainClicked(boolean value) { longSide.gainClicked = value; }
	public void setLongGainValueClicked(boolean value) { longSide.gainClicked = value; }
	public boolean isShortGainClicked() { return shortSide.gainClicked; }
	public boolean isShortGainValueClicked() { return shortSide.gainClicked; }
	public void setShortGainClicked(boolean value) { shortSide.gainClicked = value; }
	public void setShortGainValueClicked(boolean value) { shortSide.gainClicked = value; }
	public boolean isLongBearishClicked() { return longSide.bearishClicked; }
	public boolean isLongBearishValueClicked() { return longSide.bearishClicked; }
	public void setLongBearishClicked(boolean value) { longSide.bearishClicked = value; }
	public void setLongBearishValueClicked(boolean value) { longSide.bearishClicked = value; }
	public boolean isShortBearishClicked() { return shortSide.bearishClicked; }
	public boolean isShortBearishValueClicked() { return shortSide.bearishClicked; }
	public void setShortBearishClicked(boolean value) { shortSide.bearishClicked = value; }
	public void setShortBearishValueClicked(boolean value) { shortSide.bearishClicked = value; }
	public boolean isLongBullishClicked() { return longSide.bullishClicked; }
	public boolean isLongBullishValueClicked() { return longSide.bullishClicked; }
	public void setLongBullishClicked(boolean value) { longSide.bullishClicked = value; }
	public void setLongBullishValueClicked(boolean value) { longSide.bullishClicked = value; }
	public boolean isShortBullishClicked() { return shortSide.bullishClicked; }
	public boolean isShortBullishValueClicked() { return shortSide.bullishClicked; }
	public void setShortBullishClicked(boolean value) { shortSide.bullishClicked = value; }
	public void setShortBullishValueClicked(boolean value) { shortSide.bullishClicked = value; }
	public boolean isLongPeakOverBullish() { return longSide.peakOverBullish; }
	public boolean isLongReverseVEnabled() { return longSide.peakOverBullish; }
	public void setLongPeakOverBullish(boolean value) { longSide.peakOverBullish = value; }
	public boolean isShortPeakOverBullish() { return shortSide.peakOverBullish; }
	public boolean isShortReverseVEnabled() { return shortSide.peakOverBullish; }
	public void setShortPeakOverBullish(boolean value) { shortSide.peakOverBullish = value; }
	public boolean isLongDipUnderBearish() { return longSide.dipUnderBearish; }
	public boolean isLongVBottomEnabled() { return longSide.dipUnderBearish; }
	public void setLongDipUnderBearish(boolean value) { longSide.dipUnderBearish = value; }
	public boolean isShortDipUnderBearish() { return shortSide.dipUnderBearish; }
	public boolean isShortVBottomEnabled() { return shortSide.dipUnderBearish; }
	public void setShortDipUnderBearish(boolean value) { shortSide.dipUnderBearish = value; }
	/**
	 * upTrend doubles as the V-bottom levels switch and downTrend as the reverse-V levels switch,
	 * so setting one name changes what the other name reads.
	 */
	public boolean isLongUpTrend() { return longSide.upTrend; }
	public boolean isLongVBottomLevelsEnabled() { return longSide.upTrend; }
	public void setLongUpTrend(boolean value) { longSide.upTrend = value; }
	public boolean isShortUpTrend() { return shortSide.upTrend; }
	public boolean isShortVBottomLevelsEnabled() { return shortSide.upTrend; }
	public void setShortUpTrend(boolean value) { shortSide.upTrend = value; }
	public boolean isLongDownTrend() { return longSide.downTrend; }
	public boolean isLongReverseVLevelsEnabled() { return longSide.downTrend; }
	public void setLongDownTrend(boolean value) { longSide.downTrend = value; }
	public boolean isShortDownTrend() { return shortSide.downTrend; }
	public boolean isShortReverseVLevelsEnabled() { return shortSide.downTrend; }
	public void setShortDownTrend(boolean value) { shortSide.downTrend = value; }
	/**
	 * Read-only here; these stay false unless a caller writes the public Side fields directly.
	 */
	public boolean isLongBiasA() { return longSide.biasA; }
	public boolean isShortBiasA() { return shortSide.biasA; }
	public boolean isLongBiasB() { return longSide.biasB; }
	public boolean isShortBiasB() { return shortSide.biasB; }
	public boolean isLongDivergenceA() { return longSide.divergenceA; }
	public boolean isShortDivergenceA() { return shortSide.divergenceA; }
	public boolean isLongDivergenceB() { return longSide.divergenceB; }
	public boolean isShortDivergenceB() { return shortSide.divergenceB; }
	/**
	 * Fluent pairs: the no-argument form reads and the one-argument form writes the same fields as
	 * the get/set names, e.g. longGain("5") then getLongGain() gives "5".
	 */
	public String longGain() { return longSide.gainValue; }
	public void longGain(String value) { longSide.gainValue = value; }
	public String shortGain() { return shortSide.gainValue; }
	public void shortGain(String value) { shortSide.gainValue = value; }
	public String longStop() { return longSide.stopValue; }
	public void longStop(String value) { longSide.stopValue = value; }
	public String shortStop() { return shortSide.stopValue; }
	public void shortStop(String value) { shortSide.stopValue = value; }
	public String longYesterdayGain() { return longSide.painYesterdayGain; }
	public void longYesterdayGain(String value) { longSide.painYesterdayGain = value; }
	public String shortYesterdayGain() { return shortSide.painYesterdayGain; }
	public void shortYesterdayGain(String value) { shortSide.painYesterdayGain = value; }
	public String longYesterdayStop() { return longSide.painYesterdayStop; }
	public void longYesterdayStop(String value) { longSide.painYesterdayStop = value; }
	public String shortYesterdayStop() { return shortSide.painYesterdayStop; }
	public void shortYesterdayStop(String value) { shortSide.painYesterdayStop = value; }
	public String longBullish() { return longSide.painBullish; }
	public void longBullish(String value) { longSide.painBullish = value; }
	public String shortBullish() { return shortSide.painBullish; }
	public void shortBullish(String value) { shortSide.painBullish = value; }
	public String longBearish() { return longSide.painBearish; }
	public void longBearish(String value) { longSide.painBearish = value; }
	public String shortBearish() { return shortSide.painBearish; }
	public void shortBearish(String value) { shortSide.painBearish = value; }
	/**
	 * The int and boolean fields follow the same read/write pairing.
	 */
	public int longActionPosition() { return longSide.painActionPosition; }
	public void longActionPosition(int value) { longSide.painActionPosition = value; }
	public int shortActionPosition() { return shortSide.painActionPosition; }
	public void shortActionPosition(int value) { shortSide.painActionPosition = value; }
	public boolean longPeakOverBullish() { return longSide.peakOverBullish; }
	public void longPeakOverBullish(boolean value) { longSide.peakOverBullish = value; }
	public boolean shortPeakOverBullish() { return shortSide.peakOverBullish; }
	public void shortPeakOverBullish(boolean value) { shortSide.peakOverBullish = value; }
	public boolean longDipUnderBearish() { return longSide.dipUnderBearish; }
	public void longDipUnderBearish(boolean value) { longSide.dipUnderBearish = value; }
	public boolean shortDipUnderBearish() { return shortSide.dipUnderBearish; }
	public void shortDipUnderBearish(boolean value) { shortSide.dipUnderBearish = value; }
	public boolean longUpTrend() { return longSide.upTrend; }
	public void longUpTrend(boolean value) { longSide.upTrend = value; }
	public boolean shortUpTrend() { return shortSide.upTrend; }
	public void shortUpTrend(boolean value) { shortSide.upTrend = value; }
	public boolean longDownTrend() { return longSide.downTrend; }
	public void longDownTrend(boolean value) { longSide.downTrend = value; }
	public boolean shortDownTrend() { return shortSide.downTrend; }
	public void shortDownTrend(boolean value) { shortSide.downTrend = value; }
	/**
	 * Suffix-style readers with Long or Short after the field name, equal to the is-forms above.
	 */
	public int getActionPositionLong() { return longSide.painActionPosition; }
	public int getActionPositionShort() { return shortSide.painActionPosition; }
	public boolean getBearishClickLong() { return longSide.bearishClicked; }
	public boolean getBearishClickShort() { return shortSide.bearishClicked; }
	public boolean getBullishClickLong() { return longSide.bullishClicked; }
	public boolean getBullishClickShort() { return shortSide.bullishClicked; }
	public boolean getGainClickLong() { return longSide.gainClicked; }
	public boolean getGainClickShort() { return shortSide.gainClicked; }
	public boolean getStopClickLong() { return longSide.stopClicked; }
	public boolean getStopClickShort() { return shortSide.stopClicked; }
	public boolean getDipUnderBearishLong() { return longSide.dipUnderBearish; }
	public boolean getDipUnderBearishShort() { return shortSide.dipUnderBearish; }
	public boolean getPeakOverBullishLong() { return longSide.peakOverBullish; }
	public boolean getPeakOverBullishShort() { return shortSide.peakOverBullish; }
	public boolean getUpTrendLong() { return longSide.upTrend; }
	public boolean getUpTrendShort() { return shortSide.upTrend; }
	public boolean getDownTrendLong() { return longSide.downTrend; }
	public boolean getDownTrendShort() { return shortSide.downTrend; }
	/**
	 * The At names map to atProfit and atLoss and the Default names to atProfitIn and atLossIn, so
	 * setProfitLongDefault("3") is read back by getLongProfitPercent, not getLongGainPercent.
	 */
	public String getProfitLongAt() { return longSide.atProfit; }
	public void setProfitLongAt(String value) { longSide.atProfit = value; }
	public String getProfitShortAt() { return shortSide.atProfit; }
	public void setProfitShortAt(String value) { shortSide.atProfit = value; }
	public String getLossLongAt() { return longSide.atLoss; }
	public void setLossLongAt(String value) { longSide.atLoss = value; }
	public String getLossShortAt() { return shortSide.atLoss; }
	public void setLossShortAt(String value) { shortSide.atLoss = value; }
	public String getProfitLongDefault() { return longSide.atProfitIn; }
	public void setProfitLongDefault(String value) { longSide.atProfitIn = value; }
	public String getProfitShortDefault() { return shortSide.atProfitIn; }
	public void setProfitShortDefault(String value) { shortSide.atProfitIn = value; }
	public String getLossLongDefault() { return longSide.atLossIn; }
	public void setLossLongDefault(String value) { longSide.atLossIn = value; }
	public String getLossShortDefault() { return shortSide.atLossIn; }
	public void setLossShortDefault(String value) { shortSide.atLossIn = value; }
	/**
	 * Buy means the long side and Short the short side: getManualBuy is longSide.manual and
	 * getManualShortOut is shortSide.manualOut.
	 */
	public String getManualBuy() { return longSide.manual; }
	public void setManualBuy(String value) { longSide.manual = value; }
	public String getManualBuyOut() { return longSide.manualOut; }
	public void setManualBuyOut(String value) { longSide.manualOut = value; }
	public String getManualShort() { return shortSide.manual; }
	public void setManualShort(String value) { shortSide.manual = value; }
	public String getManualShortOut() { return shortSide.manualOut; }
	public void setManualShortOut(String value) { shortSide.manualOut = value; }

	/**
	 * A line counts as drawn only when its price text is non-null, non-empty and not exactly "0".
	 */
	public boolean hasLongHigh() { return notEmpty(longSide.painGain); }
	public boolean hasLongLow() { return notEmpty(longSide.painStop); }
	public boolean hasLongMoreHigh() { return notEmpty(longSide.painBullish); }
	public boolean hasLongMoreLow() { return notEmpty(longSide.painBearish); }
	public boolean hasShortHigh() { return notEmpty(shortSide.painGain); }
	public boolean hasShortLow() { return notEmpty(shortSide.painStop); }
	public boolean hasShortMoreHigh() { return notEmpty(shortSide.painBullish); }
	public boolean hasShortMoreLow() { return notEmpty(shortSide.painBearish); }

	/**
	 * Compares text, not numbers: "12.5" gives true, "0" and null give false, but "0.0" and "00"
	 * give true.
	 */
	private static boolean notEmpty(String value) {
		return value != null && value.length() > 0 && !value.equals("0");
	}

	/** Drawn lines of the chart: the MoreDown forms are the long side, the plain forms the short side. */
	public void setHighPriceMoreDown(String value) { longSide.painGain = value; }
	/**
	 * Same field as setShortHighPrice and setShortPainGain; each plain form below likewise writes
	 * the short side.
	 */
	public void setHighPrice(String value) { shortSide.painGain = value; }
	public void setLowPriceMoreDown(String value) { longSide.painStop = value; }
	public void setLowPrice(String value) { shortSide.painStop = value; }
	public void setMoreHighPriceMoreDown(String value) { longSide.painBullish = value; }
	public void setMoreHighPrice(String value) { shortSide.painBullish = value; }
	public void setMoreLowPriceMoreDown(String value) { longSide.painBearish = value; }
	public void setMoreLowPrice(String value) { shortSide.painBearish = value; }
	/**
	 * The target forms go to the previous-bar fields: HighTarget to painYesterdayGain, LowTarget
	 * to painYesterdayStop.
	 */
	public void setHighTargetMoreDown(String value) { longSide.painYesterdayGain = value; }
	public void setHighTarget(String value) { shortSide.painYesterdayGain = value; }
	public void setLowTargetMoreDown(String value) { longSide.painYesterdayStop = value; }
	public void setLowTarget(String value) { shortSide.painYesterdayStop = value; }

	/** The line picked on the chart: 0 high, 1 low, 2 more-high, 3 more-low, -1 none. */
	public void setHighSelected(boolean selected) { select(longSide, 0, selected); }
	public void setLowSelected(boolean selected) { select(longSide, 1, selected); }
	public void setMoreHighSelected(boolean selected) { select(longSide, 2, selected); }
	public void setMoreLowSelected(boolean selected) { select(longSide, 3, selected); }
	/**
	 * The Reversed forms pick a line on the short side; the plain forms above pick on the long
	 * side.
	 */
	public void setHighSelectedReversed(boolean selected) { select(shortSide, 0, selected); }
	public void setLowSelectedReversed(boolean selected) { select(shortSide, 1, selected); }
	public void setMoreHighSelectedReversed(boolean selected) { select(shortSide, 2, selected); }
	public void setMoreLowSelectedReversed(boolean selected) { select(shortSide, 3, selected); }
	/**
	 * Current pick of each side, -1 when none.
	 */
	public int getMoreDownIndex() { return longSide.selectedIndex; }
	public int getMoreUpIndex() { return shortSide.selectedIndex; }

	/**
	 * One index per side, so picking a line replaces the previous pick, and unpicking clears only
	 * when it names the current pick. Example: setMoreHighSelected(true) gives 2,
	 * setLowSelected(false) leaves 2, setMoreHighSelected(false) gives -1.
	 */
	private static void select(Side side, int index, boolean selected) {
		if (selected) side.selectedIndex = index;
		else if (side.selectedIndex == index) side.selectedIndex = -1;
	}

	/** Clears the drawn lines of one side; an index of -1 clears them all. */
	public void clearLongAlert(int index) { clearLines(longSide, index); }
	public void clearShortAlert(int index) { clearLines(shortSide, index); }
	/**
	 * Same effect as passing -1 to clearLongAlert or clearShortAlert.
	 */
	public void clearLongAlerts() { longSide.clearLines(); }
	public void clearShortAlerts() { shortSide.clearLines(); }

	/**
	 * Index 0 clears the high line and its previous-bar price, 1 the low line and its previous-bar
	 * price, 2 and 3 one line each; these four leave flags and the pick alone. Any other index,
	 * such as -1 or 9, runs Side.clearLines and so also resets flags, action position and pick.
	 */
	private static void clearLines(Side side, int index) {
		switch (index) {
		case 0: side.painGain = side.painYesterdayGain = null; break;
		case 1: side.painStop = side.painYesterdayStop = null; break;
		case 2: side.painBullish = null; break;
		case 3: side.painBearish = null; break;
		default: side.clearLines();
		}
	}

	public String getCommodityId() { return commodityId; }
	/**
	 * Also copies the id into stockCode, so getStockCode agrees; setStockCode alone leaves
	 * commodityId, and with it getCode, getKey and getSymbol, unchanged.
	 */
	public void setCommodityId(String id) { commodityId = id; stockCode = id; }
	public String getCode() { return commodityId; }
	public void setCode(String code) { setCommodityId(code); }
	public String getKey() { return commodityId; }
	public String getSymbol() { return commodityId; }
	/**
	 * Same field as getStockName and setStockName.
	 */
	public String getName() { return stockName; }
	public void setDisplayName(String name) { stockName = name; }
	/**
	 * Boxed and null until set; setPortfolioId and setPortfolioIndex write the same field.
	 */
	public Integer getPortfolioId() { return portfolioIndex; }
	public void setPortfolioId(Integer index) { portfolioIndex = index; }
	public void setPortfolioIndex(Integer index) { portfolioIndex = index; }
	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }
	public int getSignal() { return signal; }
	public void setSignal(int signal) { this.signal = signal; }
	/**
	 * Adds to the same list as addSelectedAlert.
	 */
	public void addAlertIndex(int index) { selectedAlerts.add(index); }
	public List<Integer> getAlertIndexes() { return selectedAlerts; }
	public List<Integer> getConditions() { return selectedAlerts; }
	/**
	 * Negative slots are ignored; slots 30 and above still throw from setValue.
	 */
	public void setAlertValue(int slot, int value) { if (slot >= 0) setValue(slot, value); }
	public int getLastAlertTime() { return lastAlertTime; }
	public void setLastAlertTime(int time) { lastAlertTime = time; }
	public int getNotifyMinute() { return notifyMinute; }
	public void setNotifyMinute(int minute) { notifyMinute = minute; }
	/**
	 * Returns only alertCountA.
	 */
	public int getAlertCount() { return alertCountA; }
	/**
	 * Null becomes "" here; priceLimitA and priceLimitB, read below, start as empty strings.
	 */
	public String getVolumeThreshold() { return volumeLimit == null ? "" : volumeLimit; }
	public String getUpperBound() { return priceLimitA; }
	public String getLowerBound() { return priceLimitB; }
	public String getCloseBound() { return limitStop == null ? "" : limitStop; }
	public String getHighBoundA() { return targetHigh == null ? "" : targetHigh; }
	public String getLowBoundA() { return targetLow == null ? "" : targetLow; }
	public String getHighBoundB() { return riseStop == null ? "" : riseStop; }
	public String getLowBoundB() { return fallStop == null ? "" : fallStop; }
	/**
	 * Return priceLimitC and priceLimitD, which start empty.
	 */
	public String getHighBoundC() { return priceLimitC; }
	public String getLowBoundC() { return priceLimitD; }
	public String getBullishThreshold() { return bullishThreshold; }
	public String getBearishThreshold() { return bearishThreshold; }
	/**
	 * Object-level gain and stop: setGain and setGainPrice write the same gainValue as
	 * setGainValue, setStop and setStopPrice the same stopValue; none of them touch the Side
	 * fields.
	 */
	public String getGainValue() { return gainValue; }
	public void setGainValue(String value) { gainValue = value; }
	public void setGain(String value) { gainValue = value; }
	public String getStopValue() { return stopValue; }
	public void setStopValue(String value) { stopValue = value; }
	public void setStop(String value) { stopValue = value; }
	/**
	 * Object-level unusual value; getLongUnusual reads longSide.unusualValue instead.
	 */
	public String getUnusualValue() { return unusualValue; }
	public void setUnusual(String value) { unusualValue = value; }

	/**
	 * Starts a new plan: no prices, no lines, and profit and loss percentages left empty, so the
	 * screens' defaults apply.
	 */
	public void initDefaults() {
		// Runs the same reset on both sides: gain, stop, entry and exit prices and all four
		// percentages become empty, and clearLines drops the drawn lines; manual prices,
		// strategies, cost, channel fields and the object-level gain and stop keep their values.
		for (Side side : new Side[] { longSide, shortSide }) {
			side.gainValue = side.stopValue = side.targetIn = side.targetOut = "";
			side.atProfit = side.atProfitIn = side.atLoss = side.atLossIn = "";
			side.clearLines();
		}
	}

	/** Forgets the alerts that fired, so each alert kind can fire again. */
	public void reset() {
		// Fired-alert state only: alertEnabled, alertValues, values and maxValue keep their
		// contents.
		selectedAlerts.clear();
		signal = 0;
		lastAlertTime = 0;
		for (int i = 0; i < alertChecked.length; i++) alertChecked[i] = false;
	}

	/**
	 * Starts at 0 and holds whatever volume was last set.
	 */
	private float lastVolume;
	public float getLastVolume() { return lastVolume; }
	public void setLastVolume(float volume) { lastVolume = volume; }
	/**
	 * Same fields as getUpperBound and getLowerBound, unlike setLongProfitPrice and
	 * setLongLossPrice, which write longSide.gainValue and longSide.stopValue.
	 */
	public String getProfitPrice() { return priceLimitA; }
	public String getLossPrice() { return priceLimitB; }
	/**
	 * Short cover prices are the short side's exit field, shortSide.targetOut.
	 */
	public String getShortCoverPrice() { return shortSide.targetOut; }
	public String getShortCoverLimit() { return shortSide.targetOut; }
	/**
	 * String.valueOf turns 3 into "3" and a null argument into the text "null".
	 */
	public void setCommodityType(Object type) { typeCode = String.valueOf(type); }
	/**
	 * Field-then-side names; each maps to the field it names, e.g. setTargetInLong writes
	 * longSide.targetIn.
	 */
	public String getGainLong() { return longSide.gainValue; }
	public void setGainLong(String value) { longSide.gainValue = value; }
	public String getGainShort() { return shortSide.gainValue; }
	public void setGainShort(String value) { shortSide.gainValue = value; }
	public String getStopLong() { return longSide.stopValue; }
	public void setStopLong(String value) { longSide.stopValue = value; }
	public String getStopShort() { return shortSide.stopValue; }
	public void setStopShort(String value) { shortSide.stopValue = value; }
	public String getTargetInLong() { return longSide.targetIn; }
	public void setTargetInLong(String value) { longSide.targetIn = value; }
	public String getTargetInShort() { return shortSide.targetIn; }
	public void setTargetInShort(String value) { shortSide.targetIn = value; }
	public String getTargetOutLong() { return longSide.targetOut; }
	public void setTargetOutLong(String value) { longSide.targetOut = value; }
	public String getTargetOutShort() { return shortSide.targetOut; }
	public void setTargetOutShort(String value) { shortSide.targetOut = value; }
	/**
	 * getAtProfitInLong reads atProfitIn while getAtProfitLong reads atProfit, and the same split
	 * holds for the loss names.
	 */
	public String getAtProfitLong() { return longSide.atProfit; }
	public void setAtProfitLong(String value) { longSide.atProfit = value; }
	public String getAtProfitShort() { return shortSide.atProfit; }
	public void setAtProfitShort(String value) { shortSide.atProfit = value; }
	public String getAtLossLong() { return longSide.atLoss; }
	public void setAtLossLong(String value) { longSide.atLoss = value; }
	public String getAtLossShort() { return shortSide.atLoss; }
	public void setAtLossShort(String value) { shortSide.atLoss = value; }
	public String getAtProfitInLong() { return longSide.atProfitIn; }
	public void setAtProfitInLong(String value) { longSide.atProfitIn = value; }
	public String getAtProfitInShort() { return shortSide.atProfitIn; }
	public void setAtProfitInShort(String value) { shortSide.atProfitIn = value; }
	public String getAtLossInLong() { return longSide.atLossIn; }
	public void setAtLossInLong(String value) { longSide.atLossIn = value; }
	public String getAtLossInShort() { return shortSide.atLossIn; }
	public void setAtLossInShort(String value) { shortSide.atLossIn = value; }
	/**
	 * Long-side manual price, the same field as getLongManual and getManualBuy.
	 */
	public String getManualLong() { return longSide.manual; }
	public void setManualLong(String value) { longSide.manual = value; }
	/**
	 * Pain suffix forms over the same line fields as the prefix names above.
	 */
	public String getPainGainLong() { return longSide.painGain; }
	public void setPainGainLong(String value) { longSide.painGain = value; }
	public String getPainGainShort() { return shortSide.painGain; }
	public void setPainGainShort(String value) { shortSide.painGain = value; }
	public String getPainStopLong() { return longSide.painStop; }
	public void setPainStopLong(String value) { longSide.painStop = value; }
	public String getPainStopShort() { return shortSide.painStop; }
	public void setPainStopShort(String value) { shortSide.painStop = value; }
	public String getPainYesterdayGainLong() { return longSide.painYesterdayGain; }
	public void setPainYesterdayGainLong(String value) { longSide.painYesterdayGain = value; }
	public String getPainYesterdayGainShort() { return shortSide.painYesterdayGain; }
	public void setPainYesterdayGainShort(String value) { shortSide.painYesterdayGain = value; }
	public String getPainYesterdayStopLong() { return longSide.painYesterdayStop; }
	public void setPainYesterdayStopLong(String value) { longSide.painYesterdayStop = value; }
	public String getPainYesterdayStopShort() { return shortSide.painYesterdayStop; }
	public void setPainYesterdayStopShort(String value) { shortSide.painYesterdayStop = value; }
	public String getPainBearishLong() { return longSide.painBearish; }
	public void setPainBearishLong(String value) { longSide.painBearish = value; }
	public String getPainBearishShort() { return shortSide.painBearish; }
	public void setPainBearishShort(String value) { shortSide.painBearish = value; }
	public String getPainBullishLong() { return longSide.painBullish; }
	public void setPainBullishLong(String value) { longSide.painBullish = value; }
	public String getPainBullishShort() { return shortSide.painBullish; }
	public void setPainBullishShort(String value) { shortSide.painBullish = value; }
	/**
	 * Suffix forms of the action position, -1 when unset or cleared.
	 */
	public int getPainActionLong() { return longSide.painActionPosition; }
	public void setPainActionLong(int value) { longSide.painActionPosition = value; }
	public int getPainActionShort() { return shortSide.painActionPosition; }
	public void setPainActionShort(int value) { shortSide.painActionPosition = value; }
	/**
	 * Rate names: LossRate and ProfitRate map to atLoss and atProfit, InLossRate and InProfitRate
	 * to atLossIn and atProfitIn.
	 */
	public String getLongAtLoss() { return longSide.atLoss; }
	public String getLongLossRate() { return longSide.atLoss; }
	public void setLongLossRate(String value) { longSide.atLoss = value; }
	public String getShortAtLoss() { return shortSide.atLoss; }
	public String getShortLossRate() { return shortSide.atLoss; }
	public void setShortLossRate(String value) { shortSide.atLoss = value; }
	public String getLongAtProfit() { return longSide.atProfit; }
	public String getLongProfitRate() { return longSide.atProfit; }
	public void setLongProfitRate(String value) { longSide.atProfit = value; }
	public String getShortAtProfit() { return shortSide.atProfit; }
	public String getShortProfitRate() { return shortSide.atProfit; }
	public void setShortProfitRate(String value) { shortSide.atProfit = value; }
	public String getLongInLossRate() { return longSide.atLossIn; }
	public void setLongInLossRate(String value) { longSide.atLossIn = value; }
	public String getShortInLossRate() { return shortSide.atLossIn; }
	public void setShortInLossRate(String value) { shortSide.atLossIn = value; }
	public String getLongInProfitRate() { return longSide.atProfitIn; }
	public void setLongInProfitRate(String value) { longSide.atProfitIn = value; }
	public String getShortInProfitRate() { return shortSide.atProfitIn; }
	public void setShortInProfitRate(String value) { shortSide.atProfitIn = value; }
	/**
	 * Alert high and low are the gain and stop fields; setLongProfitPrice writes
	 * longSide.gainValue and setLongLossPrice writes longSide.stopValue, not the object-level
	 * priceLimitA and priceLimitB behind getProfitPrice.
	 */
	public String getLongAlertHigh() { return longSide.gainValue; }
	public void setLongProfitPrice(String value) { longSide.gainValue = value; }
	public String getShortAlertHigh() { return shortSide.gainValue; }
	public void setShortProfitPrice(String value) { shortSide.gainValue = value; }
	public String getLongAlertLow() { return longSide.stopValue; }
	public void setLongLossPrice(String value) { longSide.stopValue = value; }
	public String getShortAlertLow() { return shortSide.stopValue; }
	public void setShortLossPrice(String value) { shortSide.stopValue = value; }
	/**
	 * Both setters write targetIn, so a value given to setLongTarget is read back through
	 * getLongEntryPrice or getTargetInLong, whereas getLongTargetPrice returns gainValue.
	 */
	public void setLongBuyAlertPrice(String value) { longSide.targetIn = value; }
	public void setLongTarget(String value) { longSide.targetIn = value; }
	public void setShortBuyAlertPrice(String value) { shortSide.targetIn = value; }
	public void setShortTarget(String value) { shortSide.targetIn = value; }
	/**
	 * The sell alert price is each side's exit field, targetOut.
	 */
	public void setLongSellAlertPrice(String value) { longSide.targetOut = value; }
	public void setShortSellAlertPrice(String value) { shortSide.targetOut = value; }
	/**
	 * strategyIn again, -1 until set.
	 */
	public int getLongStrategy() { return longSide.strategyIn; }
	public int getShortStrategy() { return shortSide.strategyIn; }
	/**
	 * OverUp is the more-high line (painBullish) and OverDown the more-low line (painBearish).
	 */
	public String getLongOverUp() { return longSide.painBullish; }
	public String getShortOverUp() { return shortSide.painBullish; }
	public String getLongOverDown() { return longSide.painBearish; }
	public String getShortOverDown() { return shortSide.painBearish; }
	/**
	 * Each side's channel points; initDefaults and clearLines leave them untouched.
	 */
	public void setLongChannelStart(String value) { longSide.channelStart = value; }
	public void setShortChannelStart(String value) { shortSide.channelStart = value; }
	public void setLongChannelEnd(String value) { longSide.channelEnd = value; }
	public void setShortChannelEnd(String value) { shortSide.channelEnd = value; }
	public void setLongChannelUpper(String value) { longSide.channelUpper = value; }
	public void setShortChannelUpper(String value) { shortSide.channelUpper = value; }
	public void setLongChannelLower(String value) { longSide.channelLower = value; }
	public void setShortChannelLower(String value) { shortSide.channelLower = value; }
	public void setLongChannelBuyPrice(String value) { longSide.channelBuyPrice = value; }
	public void setShortChannelBuyPrice(String value) { shortSide.channelBuyPrice = value; }
	public void setLongChannelSellPrice(String value) { longSide.channelSellPrice = value; }
	public void setShortChannelSellPrice(String value) { shortSide.channelSellPrice = value; }
	public void setLongChannelIndex(int value) { longSide.channelIndex = value; }
	public void setShortChannelIndex(int value) { shortSide.channelIndex = value; }
	/**
	 * Down names read the long side and Up names the short side; RiseBack is the in-loss
	 * percentage atLossIn and StopPrice the stop value.
	 */
	public String getDownHighPrice() { return longSide.highPrice; }
	public String getDownRiseBack() { return longSide.atLossIn; }
	public String getDownStopPrice() { return longSide.stopValue; }
	public String getDownCostPrice() { return longSide.costPrice; }
	public String getUpHighPrice() { return shortSide.highPrice; }
	public String getUpRiseBack() { return shortSide.atLossIn; }
	public String getUpStopPrice() { return shortSide.stopValue; }
	public String getUpCostPrice() { return shortSide.costPrice; }

	/** The cost of the holding, as the plan prices are measured from it. */
	public void setCostPrice(double price) { longSide.costPrice = shortSide.costPrice = String.valueOf(price); costPrice = price; }
	/**
	 * Returns the double from setCostPrice, 0.0 until then; setCostPrice(12.5) gives getAmount
	 * 12.5 and "12.5" from getDownCostPrice and getUpCostPrice, while 10 gives "10.0".
	 */
	public double getAmount() { return costPrice; }
	private double costPrice;
	/**
	 * Long-side channel index, the same field as setLongChannelIndex; setChannelIndexAlt writes
	 * the short side.
	 */
	public void setChannelIndex(int index) { longSide.channelIndex = index; }
	public void setChannelIndexAlt(int index) { shortSide.channelIndex = index; }
	/** The shifted gain and stop targets of trend products: the long side's take-profit and stop. */
	public void setTrendGainValue(String value) { longSide.gainValue = value; }
	public void setTrendStopValue(String value) { longSide.stopValue = value; }
	/**
	 * Delegates, so the Price and Value names write the same long-side fields.
	 */
	public void setTrendGainPrice(String value) { setTrendGainValue(value); }
	public void setTrendStopPrice(String value) { setTrendStopValue(value); }
	/**
	 * Object-level fields, the same ones setGainValue and setStopValue write.
	 */
	public void setGainPrice(String value) { gainValue = value; }
	public void setStopPrice(String value) { stopValue = value; }
	/** The two channel-line prices at the newest bar, kept with the side's alert. */
	public void setLongValue(String value) { longSide.channelUpper = value; }
	/**
	 * These share channelUpper and channelLower with setLongChannelUpper and setLongChannelLower,
	 * so a later call of either overwrites the other.
	 */
	public void setLongSecondaryValue(String value) { longSide.channelLower = value; }
	public void setShortValue(String value) { shortSide.channelUpper = value; }
	public void setShortSecondaryValue(String value) { shortSide.channelLower = value; }
	/**
	 * The MoreDown form writes the long side, the plain form the short side.
	 */
	public void setMoreLowConditionMoreDown(String value) { longSide.moreLowCondition = value; }
	public void setMoreLowCondition(String value) { shortSide.moreLowCondition = value; }
	public void setMoreHighConditionMoreDown(String value) { longSide.moreHighCondition = value; }
}
