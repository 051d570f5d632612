/*
 * Holds string constants only, with no behaviour. The COIN_ and SHARE_ keys are literals. The
 * PAIN_ keys take their values from PositionsDiaryUploader's fields, so the upload and these alert
 * reads share one spelling of each pain key.
 */
package com.quadetec.android.quadetec.data.portfolio;

/**
 * JSON keys of the alert (pain line) fields of an action plan row and of the coin and share
 * lists of the positions diary; the pain keys are the ones PositionsDiaryUploader writes.
 */
public class AlertTypes {
	/**
	 * The coin keys are in alphabetical order, and each value is its constant's name in lower
	 * case; keep that pattern so a key can be found from the JSON text it matches.
	 */
	public static final String COIN_ADJUSTED_RATE = "coin_adjusted_rate";
	public static final String COIN_AMOUNT = "coin_amount";
	public static final String COIN_BUY_AMOUNT = "coin_buy_amount";
	public static final String COIN_CATEGORY = "coin_category";
	public static final String COIN_COUNT = "coin_count";
	public static final String COIN_DATE_TIME = "coin_date_time";
	public static final String COIN_EX_DATE = "coin_ex_date";
	public static final String COIN_NEW_RATE = "coin_new_rate";
	public static final String COIN_PAR_VALUE = "coin_par_value";
	public static final String COIN_RECEIVE_DATE = "coin_receive_date";
	public static final String COIN_SHARE_AMOUNT = "coin_share_amount";
	public static final String COIN_SLOT_AMOUNT = "coin_slot_amount";
	public static final String COIN_SYMBOL = "coin_symbol";
	public static final String COIN_TYPE = "coin_type";
	public static final String COIN_UID = "coin_uid";
	public static final String COIN_X_INCLUDE_AMOUNT = "coin_x_include_amount";
	/**
	 * Not literals: these six keys follow whatever PositionsDiaryUploader holds in the named
	 * fields.
	 */
	public static final String PAIN_BEARISH = PositionsDiaryUploader.bearishKey;
	public static final String PAIN_BULLISH = PositionsDiaryUploader.bullishKey;
	public static final String PAIN_GAIN = PositionsDiaryUploader.painGainKey;
	public static final String PAIN_STOP = PositionsDiaryUploader.painStopKey;
	/**
	 * The yesterday keys pair with PAIN_GAIN and PAIN_STOP just above.
	 */
	public static final String PAIN_YESTERDAY_GAIN = PositionsDiaryUploader.yesterdayGainKey;
	public static final String PAIN_YESTERDAY_STOP = PositionsDiaryUploader.yesterdayStopKey;
	/**
	 * The share keys follow the same rule as the coin keys: alphabetical order, with the value
	 * equal to the lower-cased constant name.
	 */
	public static final String SHARE_AVERAGE_PRICE = "share_average_price";
	public static final String SHARE_COIN = "share_coin";
	public static final String SHARE_COIN_CATEGORY = "share_coin_category";
	public static final String SHARE_COIN_TYPE = "share_coin_type";
	public static final String SHARE_CURRENT_EXCHANGE_RATE = "share_current_exchange_rate";
	public static final String SHARE_FROZEN_QUANTITY = "share_frozen_quantity";
	public static final String SHARE_HOLDING_EXCHANGE_RATE = "share_holding_exchange_rate";
	public static final String SHARE_LIST = "share_list";
	public static final String SHARE_MATCHED_QUANTITY = "share_matched_quantity";
	public static final String SHARE_OPTION_QUANTITY = "share_option_quantity";
	public static final String SHARE_PRICE = "share_price";
	public static final String SHARE_PRICE_CDP = "share_price_cdp";
	public static final String SHARE_PRICE_HIGH = "share_price_high";
	public static final String SHARE_PRICE_LOW = "share_price_low";
	public static final String SHARE_PRICE_OPEN = "share_price_open";
	public static final String SHARE_RSQ_VAL = "share_rsq_val";
	public static final String SHARE_STANDARD_QUANTITY = "share_standard_quantity";
	public static final String SHARE_SYMBOL = "share_symbol";
	public static final String SHARE_TOTAL_AMOUNT = "share_total_amount";
	public static final String SHARE_TOTAL_AMOUNT_BUY = "share_total_amount_buy";
	public static final String SHARE_TOTAL_AMOUNT_CC = "share_total_amount_cc";
	public static final String SHARE_TOTAL_QUANTITY = "share_total_quantity";
	public static final String SHARE_TOTAL_QUANTITY_BUY = "share_total_quantity_buy";
	public static final String SHARE_TOTAL_QUANTITY_CC = "share_total_quantity_cc";
	public static final String SHARE_UID = "share_uid";
	public static final String SHARE_UPLOAD_TIMES = "share_upload_times";
	public static final String SHARE_YIELD_CALCULATION = "share_yield_calculation";
}
