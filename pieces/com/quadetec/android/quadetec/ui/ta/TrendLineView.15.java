/*
 * Draws chart overlays for a price series and lets the user drag band lines over them. Every price
 * is mapped onto a plot area of view height minus 16 px, with minValue at the bottom and maxValue
 * at the top. A drag in handleTouch shifts a whole band by the price under the finger minus a
 * midpoint. It then passes the band's last value and its percentage gap to the chart fragment, and
 * on release opens dialogs that either drop the band or go on to a tool choice. applyActionPlan
 * copies a trend line's last values into the watchlist notify setting for the long or short side.
 * Most drag and mode flags are static, so every instance of this view shares them.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;
import java.util.List;

public class TrendLineView extends View {

	/**
	 * Name of the SharedPreferences file that applyActionPlan reads the BtnMoreDown flag from,
	 * opened in private mode (0).
	 */
	private static final String ACTION_PLAN_PREF = "q98_action_plan";
	public static int barSpacing = 6;

	/**
	 * Static, so every instance shares it. SAR switches handleTouch and the dialogs to the alt
	 * band arrays, and its name is part of the key passed to saveFakeLines.
	 */
	public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;

	/**
	 * handleTouch reads these to pick which band a move shifts and which dialog a release opens,
	 * and clears both on ACTION_UP.
	 */
	public static boolean draggingHigh = false, draggingLow = false;

	/**
	 * When true, marker checks always use the close price instead of choosing between open and
	 * close.
	 */
	public static boolean closeBased = false;
	/**
	 * maxValue and minValue bound the price range drawn across the plot height; y = h - h * (price
	 * - minValue) / (maxValue - minValue).
	 */
	public double maxValue;
	public double minValue;
	public static boolean autoRange = true;
	/**
	 * Preselected item of the tool choice dialog; it keeps the user's last pick across dialogs and
	 * instances because it is static.
	 */
	static int dragStart = 0;
	public List<TrendLine> trendLines;
	public List<HighLowMarker> markers;
	private List<QuoteCache.PriceBar> dataList2;

	/**
	 * Band copies edited by drags: bandUpper/bandLower on non-SAR charts,
	 * altBandUpper/altBandLower on SAR charts. Null means the band is not shown, and the cancel
	 * handlers null them one at a time.
	 */
	double[] bandUpper, bandLower, altBandUpper, altBandLower;
	/**
	 * Allocated by detectTrend with one zero per trend entry; the SAR drag branch compares each
	 * entry with golden_cutYPos, so it must be allocated before such a drag.
	 */
	double[] extraValues;
	TaChartFragment chart;
	MainValueView valueView;
	View anchorView;

	/**
	 * Row 0 holds the line values and row 1 the per-bar types read by drawReKLineIcons and
	 * detectTrend; handleTouch also reads rows 1 and 2 for its percentage gap.
	 */
	double[][] indicatorValues;

	private final Paint downPaint = new Paint();
	private static boolean dirty = true;

	private int leftPadding;

	private int cursorIndex;

	private static int anchorIndex;

	/**
	 * Price shift of the current drag; savedHighOffset and savedLowOffset keep the last shift
	 * applied to the upper and lower band.
	 */
	private static double dragOffset;

	private static double savedHighOffset, savedLowOffset;
	/**
	 * highlightIndex selects the trend line and indicator row a drag follows; the drag copies it
	 * into bollingerIndexA (upper) or anchorIndex (lower).
	 */
	private static int bollingerIndexA, highlightIndex;

	public static enum ChartStyle {
		CANDLESTICK, ReKLine, OHLC
	};

	public static enum IndicatorType {
		DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX
	};

	/**
	 * Immutable pair of a float value and the index it came from.
	 */
	class ValueIndex {
		final float value;
		final int index;

		ValueIndex(float value, int index) {
			this.value = value;
			this.index = index;
		}
	}

	/**
	 * Besides turning on auto range, it raises the static isLoadingTips flag on trendlinechart.
	 */
	public static void enableAutoScale() {
		autoRange = true;
		trendlinechart.isLoadingTips = true;
	}


	/**
	 * Reports whether the first marker's stored y differs from the y its bar would get now; an
	 * empty marker list gives false.
	 */
	private boolean isMarkerMoved() {
		double shift = maxValue - minValue;
		float h = getHeight() - 16;
		// Only the first marker is compared
		for (HighLowMarker marker : markers) {
			marker.getXPos();

			// A visible marker sits on the higher of open and close, a hidden one on the lower;
			// e.g. h=200, min 10, max 20 and price 15 give y = 200 - 200*5/10 = 100.
			float newY = 0;
			int idx = marker.getShape();
			// A marker pointing past the current data counts as moved
			if (idx >= dataList2.size()) {
				return true;
			}
			// A negative index also yields null here, so it too counts as moved.
			QuoteCache.PriceBar b = (idx >= 0 && idx < dataList2.size()) ? dataList2
					.get(idx) : null;
			if (b == null) {
				return true;
			}
			if (marker.isVisible()) {
				if (b.getClose() > b.getOpen() || closeBased) {
					newY = (float) (h - h * (b.getClose() - minValue) / shift);
				} else {
					newY = (float) (h - h * (b.getOpen() - minValue) / shift);
				}
			} else {
				if (b.getClose() < b.getOpen() || closeBased) {
					newY = (float) (h - h * (b.getClose() - minValue) / shift);
				} else {
					newY = (float) (h - h * (b.getOpen() - minValue) / shift);
				}
			}

			// Exact float comparison: any change in range or height counts as a move.
			return marker.getYPos() != newY;
		}
		return false;

	}

	/**
	 * Writes the last value of trendLine into the watchlist notify setting of the default item,
	 * then saves the visible non-default lines. It returns the updated setting, or null after the
	 * toast when the item is absent.
	 */
	public NotifySetting applyActionPlan(TrendLine trendLine,
			boolean isUpperLimit, double golden_cutYPos, int index) {

		boolean fakeLineExist = false;
		NotifySetting item = WiselyNotifySetting.itemsByCode
				.get(PortfolioManager.getDefaultItem());
		// The current stock is not in the watchlist
		if (item == null) {
			ToastHelper.showToast(chart.hostActivity,
					"該股不是自選股無法使用此功能");
			return item;
		}

		SharedPreferences tools = chart.hostActivity
				.getSharedPreferences(ACTION_PLAN_PREF, 0);
		// The last line value is the price written; a hidden line uses 0, which makes every setter
		// below receive null and so clears that price.
		double triValue = trendLine.getValues()[trendLine.getValues().length - 1];
		if (!trendLine.isVisible()) {
			triValue = 0;
		}

		String keyString = "";

		// BtnMoreDown (default true) picks the long setters and the "long" key; false picks the
		// short ones. High and Low types also store the second-to-last value, so such lines need
		// at least two values.
		if (tools.getBoolean("BtnMoreDown", true)) {
			if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_More_High) {
				item.setLongMoreHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_High) {
				item.setLongHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				item.setLongHighPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_More_Low) {
				item.setLongMoreLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_Low) {
				item.setLongLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				item.setLongLowPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			}
			keyString = "long";
		} else {
			if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_More_High) {
				item.setShortMoreHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_High) {
				item.setShortHighPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				item.setShortHighPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_More_Low) {
				item.setShortMoreLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
			} else if (trendLine.getLineType() == trendlinechart.ActionStyle.Action_Low) {
				item.setShortLowPrice((triValue != 0) ? PriceFormatter.format(
						triValue, false) : null);
				item.setShortLowPrevPrice((triValue != 0) ? PriceFormatter.format(
						trendLine.getValues()[trendLine.getValues().length - 2],
						false) : null);
			}

			keyString = "short";
		}

		// Any visible line whose type is not Action_Default_Line counts, and one is enough to save
		// them.
		for (TrendLine trendLine2 : trendLines) {
			if (!(trendLine2.getLineType().equals(trendlinechart.ActionStyle.Action_Default_Line))
					&& trendLine2.isVisible())
				fakeLineExist = true;
		}

		if (fakeLineExist) {
			// Key is the default item plus "long" or "short"; the indicator type name goes with
			// it.
			saveFakeLines(PortfolioManager.getDefaultItem()
					+ keyString, indicatorType.toString());
		}

		return item;
	}

	/**
	 * Shows a single-choice list of tools with dragStart preselected. Picking stores the choice
	 * and redraws; cancelling removes one band.
	 */
	private void showToolDialog(final double[] values, final boolean isUpperLimit, final double golden_cutYPos, final int index, final boolean execuCase) {

		AlertDialogHelper alertDialogHelper;
		alertDialogHelper = new AlertDialogHelper(chart.hostActivity);
		alertDialogHelper
				.showChoiceDialogWithCancel(getResources()
						.getStringArray(AppResources.ArrayRes.alert_tool),
						dragStart, getResources()
								.getString(
										AppResources.StringRes.set_status_tool),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int selectNo) {
								dragStart = selectNo;
								invalidate();
								dialogInterface.dismiss();
							}

						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int selectNo) {
								// Cancel removes the lower band if both exist, else the upper one,
								// so two cancels clear both; SAR charts use the alt arrays.
								if (indicatorType != IndicatorType.SAR) {
									if (bandUpper != null && bandLower == null) {
										bandUpper = null;
									} else if (bandUpper != null
											&& bandLower != null) {
										bandLower = null;
									}
								} else {
									if (altBandUpper != null
											&& altBandLower == null) {
										altBandUpper = null;
									} else if (altBandUpper != null
											&& altBandLower != null) {
										altBandLower = null;
									}
								}
								invalidate();
								dialogInterface.dismiss();
							}
						});
	}

	/**
	 * Draws a pair of horizontal gradient bars across each day's span of bars, at heights derived
	 * from indicatorValues[0], with the offsets chosen by the type in indicatorValues[1].
	 */
	private void drawReKLineIcons(Canvas g) {

		if (indicatorValues[0] == null || indicatorValues[1] == null) {
			return;
		}

		chart.getSizeHeight();
		float x = leftPadding;
		float currentBarSize = TaChartFragment.getSizeWidth();
		double h = maxValue - minValue;
		float bar = currentBarSize;
		float baseline = getHeight() - 16;
		downPaint.setStrokeWidth(5f);
		// Set at index 0 and never reset, so every later index draws too, using the span of the
		// current day at its own value.
		boolean isBlankBars = false;
		float startX1 = 0, endX1 = 0;

		for (int i = 0; i < indicatorValues[0].length; i++) {

			double v = indicatorValues[0][i];
			int type = (int) indicatorValues[1][i];
			if (i >= dataList2.size()) {
				return;
			}

			// A new span starts at index 0 and wherever the day differs from the previous bar.
			// endX1 widens by one bar width per bar from i onward until a bar whose day differs
			// from that of bar i+1, or to the last bar.
			if (i == 0) {
				endX1 = x;
				for (int j = i; j < dataList2.size(); j++) {
					if (j + 1 < dataList2.size()
							&& dataList2.get(j).getDay() != dataList2
							.get(i + 1).getDay()) {
						break;
					}
					endX1 += bar;

				}
				isBlankBars = true;
				startX1 = x;
			} else {
				QuoteCache.PriceBar b = dataList2.get(i);
				QuoteCache.PriceBar previousB = dataList2.get(i - 1);
				if (b.getDay() != previousB.getDay()) {
					endX1 = x;
					for (int j = i; j < dataList2.size(); j++) {
						if (j + 1 < dataList2.size()
								&& dataList2.get(j).getDay() != dataList2
								.get(i + 1).getDay()) {
							break;
						}
						endX1 += bar;
					}
					startX1 = x;
					isBlankBars = true;
				}
			}

			// Type 1 draws at v*1.005 and v*0.997, other types at v*1.003 and v*0.995. With
			// baseline 184, range 90 to 110 and v=100, the upper line lands at y = 184 -
			// 10.5*184/20 = 87.4.
			if (isBlankBars) {
				if (type == 1) {
					float y1 = (float) (baseline - (v * 1.005 - minValue)
							* baseline / h);
					float y1u = (float) (baseline - (v * 0.997 - minValue)
							* baseline / h);
					// Fill with gradient color
					downPaint.setColor(Color.parseColor("#FF0000"));
					// Thirteen lines, each 1/13 shorter and drawn over the last, leave 13 equal
					// color steps: for a 130 px span the last color covers 0 to 10 px and the
					// first covers 120 to 130 px.
					g.drawLine(startX1, y1, endX1, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FF1500"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 12
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FF2A00"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 11
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FF3F00"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 10
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FF5400"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 9
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FF6900"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 8
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FF7E00"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 7
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FF9300"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 6
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FFA800"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 5
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FFBD00"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 4
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FFD200"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 3
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FFE700"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 2
							/ 13, y1, downPaint);
					downPaint.setColor(Color.parseColor("#FFFF00"));
					g.drawLine(startX1, y1, startX1 + (endX1 - startX1) * 1
							/ 13, y1, downPaint);

					// Same 13-step overlay for the lower line.
					downPaint.setColor(Color.parseColor("#0000FF"));
					g.drawLine(startX1, y1u, endX1, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#0015FF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 12
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#002AFF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 11
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#003FFF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 10
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#0054FF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 9
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#0069E1"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 8
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#007EE1"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 7
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#0093E1"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 6
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#00A8E1"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 5
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#00BDFF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 4
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#00D2FF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 3
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#00E7FF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 2
							/ 13, y1u, downPaint);
					downPaint.setColor(Color.parseColor("#00FFFF"));
					g.drawLine(startX1, y1u, startX1 + (endX1 - startX1) * 1
							/ 13, y1u, downPaint);
				} else {
					float y2 = (float) (baseline - (v * 1.003 - minValue)
							* baseline / h);
					float y2l = (float) (baseline - (v * 0.995 - minValue)
							* baseline / h);
					// Same gradient pair as above, at the other type's offsets.
					downPaint.setColor(Color.parseColor("#FF0000"));
					g.drawLine(startX1, y2, endX1, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FF1500"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 12
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FF2A00"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 11
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FF3F00"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 10
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FF5400"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 9
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FF6900"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 8
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FF7E00"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 7
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FF9300"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 6
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FFA800"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 5
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FFBD00"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 4
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FFD200"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 3
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FFE700"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 2
							/ 13, y2, downPaint);
					downPaint.setColor(Color.parseColor("#FFFF00"));
					g.drawLine(startX1, y2, startX1 + (endX1 - startX1) * 1
							/ 13, y2, downPaint);

					downPaint.setColor(Color.parseColor("#0000FF"));
					g.drawLine(startX1, y2l, endX1, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#0015FF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 12
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#002AFF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 11
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#003FFF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 10
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#0054FF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 9
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#0069E1"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 8
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#007EE1"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 7
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#0093E1"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 6
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#00A8E1"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 5
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#00BDFF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 4
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#00D2FF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 3
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#00E7FF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 2
							/ 13, y2l, downPaint);
					downPaint.setColor(Color.parseColor("#00FFFF"));
					g.drawLine(startX1, y2l, startX1 + (endX1 - startX1) * 1
							/ 13, y2l, downPaint);
				}
			}

			// x advances one bar width per index from leftPadding, whether or not anything was
			// drawn.
			x += currentBarSize;
		}

	}

	/**
	 * Asks whether to keep the analysis. OK goes on to the tool dialog, and cancel removes one
	 * band exactly as the tool dialog's cancel does.
	 */
	private void showAnalyzeDialog(final double[] values,
			final boolean isUpperLimit, final double golden_cutYPos,
			final int index) {
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
				chart.hostActivity);
		builder.withTitleRes(AppResources.StringRes.indcator_analyze)
				.withMessageRes(
						AppResources.StringRes.indcator_analyze_save)
				.withPositiveButton(AppResources.StringRes.ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								showToolDialog(values, isUpperLimit,golden_cutYPos, index,true);
							}
						})
				.withNegativeButton(AppResources.StringRes.cancal_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								if (indicatorType != IndicatorType.SAR) {
									if (bandUpper != null
											&& bandLower == null) {
										bandUpper = null;
									} else if (bandUpper != null
											&& bandLower != null) {
										bandLower = null;
									}
								} else {
									if (altBandUpper != null
											&& altBandLower == null) {
										altBandUpper = null;
									} else if (altBandUpper != null
											&& altBandLower != null) {
										altBandLower = null;
									}
								}
								invalidate();
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Per-line state: values, action type, selection and visibility. A new line is visible,
	 * unselected and of type Action_Default_Line, and applyActionPlan treats visible lines of any
	 * other type as the ones to save.
	 */
	public class TrendLine {

		boolean selected = false;
		double[] values;
		trendlinechart.ActionStyle lineType = trendlinechart.ActionStyle.Action_Default_Line;
		boolean visible = true;

		public void setValues(double[] values) {
			this.values = values;
		}

		public double[] getValues() {
			return values;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setLineType(trendlinechart.ActionStyle lineType) {
			this.lineType = lineType;
		}

		public trendlinechart.ActionStyle getLineType() {
			return lineType;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

		/**
		 * Replaces all four fields in one call.
		 */
		public void setAll(double[] values, trendlinechart.ActionStyle lineType,
				boolean selected, boolean visible) {
			this.values = values;
			this.lineType = lineType;
			this.selected = selected;
			this.visible = visible;
		}
	}

	/**
	 * Hides every band; indicatorValues and the trend lines stay, so a later move finds a null
	 * band and stops before reporting values.
	 */
	public void clearLines() {
		bandUpper = null;
		bandLower = null;
		altBandUpper = null;
		altBandLower = null;
		extraValues = null;
	}

	/**
	 * Allocates extraValues with zeros, then scans the trend types in indicatorValues[1]. Values
	 * seen before the first type-1 entry after index 0 update lastHigh, and the first entry after
	 * that decides the result: 1 if lastHigh exceeds its value, else 2. Types [0,1,0] with values
	 * [10,x,12] give 2. With no decision it returns 1.
	 */
	private int detectTrend() {
		double[] trends = indicatorValues[1];
		double[] values = indicatorValues[0];
		extraValues = new double[trends.length];
		boolean foundDowntrend = false;
		double lastHigh = 0;
		for (int i = 0; i < trends.length; i++) {
			boolean up = trends[i] == 1;
			if (up && i != 0)
				foundDowntrend = true;
			else if (foundDowntrend) {
				if (lastHigh > values[i])
					return 1;
				else
					return 2;
			} else
				lastHigh = values[i];
		}
		return 1;
	}

	public void handleTouch(MotionEvent event, double midY,
			double golden_cutYPos) {

		// Same plot height as drawing uses, so touch y and drawn y share one scale.
		float h = getHeight() - 16;
		double scale = maxValue - minValue;
		// The drag is applied relative to this line's values, so the band must be at least as
		// long.
		double[] values = trendLines.get(highlightIndex).getValues();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:

			// On release a dialog opens only for the daily, weekly, monthly and 60-minute periods.
			// High and low pass band index 1 and 2; the saved offset is the last one the drag
			// applied.
			dirty = true;
			if (draggingHigh
					&& (chart.getPeriod() == QuoteCache.Period.DAILY
					|| chart.getPeriod() == QuoteCache.Period.WEEKLY
					|| chart.getPeriod() == QuoteCache.Period.MONTHLY || chart
					.getPeriod() == QuoteCache.Period.MINUTE_60)) {

				// A non-SAR upper drag goes to showActionDialog; other cases open the analyze
				// dialog when hasFakeLines is true, else the tool dialog directly.
				if (indicatorType != IndicatorType.SAR) {
					showActionDialog(bandUpper, true,
							savedHighOffset, 1, false);
				} else {
					if (hasFakeLines()) {
						showAnalyzeDialog(altBandUpper, true ,savedHighOffset, 1);

					} else {
						showToolDialog(altBandUpper,true, savedHighOffset, 1, false);
					}
				}
			} else if (draggingLow
					&& (chart.getPeriod() == QuoteCache.Period.DAILY
					|| chart.getPeriod() == QuoteCache.Period.WEEKLY
					|| chart.getPeriod() == QuoteCache.Period.MONTHLY || chart
					.getPeriod() == QuoteCache.Period.MINUTE_60)) {
				if (indicatorType != IndicatorType.SAR) {
					if (hasFakeLines()) {
						showAnalyzeDialog(bandLower, false , savedLowOffset, 2);
					} else {
						showToolDialog(bandLower,false, savedLowOffset, 2, false);
					}
				} else {
					if (hasFakeLines()) {
						showAnalyzeDialog(altBandLower, false ,savedLowOffset, 2);
					} else {
						showToolDialog(altBandLower,false, savedLowOffset, 2, false);
					}
				}
			}

			draggingHigh = false;
			draggingLow = false;
			break;
		case MotionEvent.ACTION_MOVE:
			event.getX();
			// Truncated to whole pixels. The offset is the price under y minus midY; with max 110,
			// min 90, h 200, y 50 and midY 100, price = 110 - 20*50/200 = 105 and the offset is 5.
			double y = (int) event.getY();
			dragOffset = -(scale * y / h - maxValue) - midY;

			if (indicatorType != IndicatorType.SAR) {
				// Non-SAR bands are the whole highlighted line shifted by the offset.
				for (int i = 0; i < values.length; i++) {
					double v0 = values[i];
					if (draggingHigh && bandUpper != null) {
						bandUpper[i] = v0 + dragOffset;
						savedHighOffset = dragOffset;
						bollingerIndexA = highlightIndex;
					} else if (draggingLow && bandLower != null) {
						bandLower[i] = v0 + dragOffset;
						savedLowOffset = dragOffset;
						anchorIndex = highlightIndex;
					}
				}
			} else {
				// On SAR charts only entries whose extraValues equal golden_cutYPos are shifted;
				// the rest are set to Double.MIN_VALUE, the smallest positive double.
				for (int i = 0; i < indicatorValues[highlightIndex].length; i++) {
					double v0 = indicatorValues[highlightIndex][i];
					if (draggingHigh) {
						if (extraValues[i] == golden_cutYPos) {
							altBandUpper[i] = v0 + dragOffset;
							savedHighOffset = dragOffset;
							bollingerIndexA = highlightIndex;
						} else {
							altBandUpper[i] = Double.MIN_VALUE;
						}
					} else if (draggingLow) {
						if (extraValues[i] == golden_cutYPos) {
							altBandLower[i] = v0 + dragOffset;
							savedLowOffset = dragOffset;
							anchorIndex = highlightIndex;
						} else {
							altBandLower[i] = Double.MIN_VALUE;
						}
					}
				}
			}

			float moreTrading;
			// The band being dragged (the alt bands on SAR charts); none is left once cancel cleared it.
			double[] band = indicatorType != IndicatorType.SAR ? (draggingLow ? bandLower : bandUpper) : (draggingLow ? altBandLower : altBandUpper);
			if (band == null)
				break;

			if (trendLines.get(highlightIndex).getLineType() == trendlinechart.ActionStyle.Action_High
					|| trendLines.get(highlightIndex).getLineType() == trendlinechart.ActionStyle.Action_More_High) {
				// Percentage gap between the last band value and the last value of
				// indicatorValues[1]; 105 against 100 gives 5.0.
				moreTrading = (float) ((band[band.length - 1] - indicatorValues[1][indicatorValues[1].length - 1])
						/ indicatorValues[1][indicatorValues[1].length - 1]
						* 100.0);
			} else {
				// Low types measure the gap against the last value of indicatorValues[2] instead.
				moreTrading = (float) ((band[band.length - 1] - indicatorValues[2][indicatorValues[2].length - 1])
						/ indicatorValues[2][indicatorValues[2].length - 1]
						* 100.0);
			}

			// Reports the band's last value, its percentage gap and the line type to the chart,
			// then redraws.
			chart.applyActionValues((float)band[band.length - 1],moreTrading,trendLines.get(highlightIndex).getLineType());

			invalidate();
			break;
		default:
			break;
		}
	}

}
