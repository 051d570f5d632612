package com.quadetec.android.quadetec.ui.watchlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of one stock's notification settings. It has no logic beyond keeping a running maximum
 * and sizing its arrays.
 */
public class NotifySetting {

	/**
	 * Some String fields start as "" and others as null. Callers reading the null ones before a
	 * setter runs get null.
	 */
	private String priceLimitA = "";
	private String priceLimitB = "";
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
	private String typeCode = "";
	private String extraCodeB = "";
	private String periodA = "";
	private String periodB = "";
	private int displayMode = 0;
	private String stockCode;
	private String exchangeCode = "";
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
	 * Stays null until setAlertIndex is called.
	 */
	private Integer alertIndex;

	private String stockName;

	private int alertCountA = 0;
	private int alertCountB = 0;

	private float threshold = 0;

	/**
	 * Fixed at 30 slots, so setValue needs an index from 0 to 29, or it throws.
	 */
	private int[] values = new int[30];
	private int maxValue = 0;

	/**
	 * Keeps insertion order and allows duplicate indexes. getSelectedAlerts returns this same
	 * list, not a copy.
	 */
	public List<Integer> selectedAlerts = new ArrayList<Integer>();
	
	/**
	 * One slot per alert type, so adding an entry to AlertTypes.labelRes grows both arrays.
	 */
	public boolean[] alertEnabled = new boolean[AlertTypes.labelRes.length];
	public String[] alertValues = new String[AlertTypes.labelRes.length];
	public boolean[] alertChecked;
	
	/**
	 * Every alert type starts disabled with the value "0", and every entry of alertChecked starts
	 * unchecked.
	 */
	public NotifySetting() {
		for (int i = 0; i < AlertTypes.labelRes.length; i++) {
			alertEnabled[i] = false;
			alertValues[i] = "0";
		}

		// Sized 30 independently of AlertTypes, unlike the two arrays above.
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

	public void setValue(int index, int value) {
		this.values[index] = value;
	}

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
	 * Only ever raises the stored value. Calls with 5 and then 3 leave 5. Because it starts at 0,
	 * negative inputs are never stored.
	 */
	public void setMaxValue(int maxValue) {
		if (this.maxValue < maxValue) {
			this.maxValue = maxValue;
		}
	}

	public int getMaxValue() {
		return this.maxValue;
	}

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
}
