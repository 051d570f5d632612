/*
 * Every constant is an alias of a PositionsDiaryUploader key. They are grouped as top-level
 * sections, action-plan row fields, summary row fields and detail row fields. No value is spelled
 * out here, so a key renamed in the uploader is read under the new name as well, and a download
 * keeps matching an upload.
 */
package com.quadetec.android.quadetec.data.portfolio;

/**
 * JSON keys of the positions diary that PositionsDiarySync reads back: the same names that
 * PositionsDiaryUploader writes, so that a download restores what an upload stored.
 */
public class PortfolioKeys {
	/**
	 * The six top-level keys: the long and short action plans, and for each side a summary list
	 * and a detail list.
	 */
	public static final String LONG_CONDITION = PositionsDiaryUploader.actionPlanLongKey;
	public static final String SHORT_CONDITION = PositionsDiaryUploader.actionPlanShortKey;
	public static final String LONG_SUM = PositionsDiaryUploader.sumDataLongKey;
	public static final String LONG_DETAILS = PositionsDiaryUploader.detailsDataLongKey;
	public static final String SHORT_SUM = PositionsDiaryUploader.sumDataShortKey;
	public static final String SHORT_DETAILS = PositionsDiaryUploader.detailsDataShortKey;

	// action plan rows
	public static final String STOP_VALUE = PositionsDiaryUploader.lossKey;
	/**
	 * The local names do not always echo the uploader's: STOP_VALUE reads lossKey and GAIN_VALUE
	 * reads profitKey, so trace a field by the right-hand side.
	 */
	public static final String GAIN_VALUE = PositionsDiaryUploader.profitKey;
	public static final String CONDITION_COMMODITY_ID = PositionsDiaryUploader.commodityIdKey;
	public static final String STRATEGY_IN = PositionsDiaryUploader.strategyInKey;
	public static final String STRATEGY_OUT = PositionsDiaryUploader.strategyOutKey;
	public static final String TARGET_IN = PositionsDiaryUploader.targetInKey;
	public static final String TARGET_OUT = PositionsDiaryUploader.targetOutKey;
	public static final String AT_PROFIT = PositionsDiaryUploader.atProfitKey;
	public static final String AT_LOSS = PositionsDiaryUploader.atLossKey;
	public static final String ACTION = PositionsDiaryUploader.actionTypeKey;
	public static final String MANUAL = PositionsDiaryUploader.manualKey;

	// summary rows (Position)
	public static final String COMMODITY_ID = PositionsDiaryUploader.symbolKey;
	/**
	 * AVERAGE_PRICE maps to unrealizedCostKey, ORDER_PAR_PRICE to realizedCostKey and COMMODITY_ID
	 * to symbolKey, so the naming differs between the two classes.
	 */
	public static final String AVERAGE_PRICE = PositionsDiaryUploader.unrealizedCostKey;
	public static final String CLOSED_PRICE = PositionsDiaryUploader.realizedPriceKey;
	public static final String CLOSED_QUANTITY = PositionsDiaryUploader.realizedVolumeKey;
	public static final String ORDER_PAR_PRICE = PositionsDiaryUploader.realizedCostKey;
	public static final String UNSETTLED_QUANTITY = PositionsDiaryUploader.unrealizedVolumeKey;

	// detail rows (Transaction)
	public static final String INDEX = PositionsDiaryUploader.timestampKey;
	/**
	 * INDEX reads timestampKey and TRADE_DATE reads dateKey, so a detail row's index and date are
	 * separate fields.
	 */
	public static final String TRADE_DATE = PositionsDiaryUploader.dateKey;
	public static final String TRADE_TYPE = PositionsDiaryUploader.typeStrKey;
	public static final String TRANSACTION_TYPE = PositionsDiaryUploader.patternKey;
	public static final String TRADE_PRICE = PositionsDiaryUploader.priceKey;
	/**
	 * The profit or loss comes from textDetailsKey, not from a key named for profit.
	 */
	public static final String PROFIT_LOSS = PositionsDiaryUploader.textDetailsKey;
	public static final String TRADE_QUANTITY = PositionsDiaryUploader.volumeKey;
}
