/*
 * Chart overlay that lets the user grab an indicator line by touching within 3 pixels of it, then
 * confirm or discard that grab in a dialog, and that fills value labels for the bar under the
 * cursor. handleTouch turns a touch into a bar index and a price and picks a line according to the
 * static indicatorType. It copies that line into bandUpper or bandLower (altBandUpper or
 * altBandLower in SAR mode) and clears the static dirty flag; while dirty is false, touches go to
 * the three-argument handleTouch overload instead. showActionDialog writes bandUpper into the
 * highlighted TrendLine or drops it, and clears bandUpper either way. The label methods read
 * cachedValues, cache and the indicator getters, shift offsets by barOffset and treat
 * Double.MIN_VALUE as "no value".
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.quote.model.QuotePack;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;
import java.util.List;

public class TrendLineView extends View {
	TaChartFragment chart;
	SubChart subChart;

	/**
	 * Vertical price range: handleTouch maps price p to y = maxY - (p - minValue) * maxY /
	 * (maxValue - minValue), so minValue lies at the bottom and maxValue at the top.
	 */
	public double minValue, maxValue;
	/**
	 * Main series read by getMainValue; per-series values for getSeriesValue live in cache.
	 */
	double[] cachedValues;
	/**
	 * Copy of the first grabbed line; showActionDialog commits it to a TrendLine or discards it,
	 * and sets it back to null in both cases so the next grab fills it again.
	 */
	double[] bandUpper;
	/**
	 * Second grab, filled only in MOVING_AVERAGE mode while bandUpper is still set.
	 */
	double[] bandLower;
	/**
	 * SAR-mode counterparts of bandUpper and bandLower, filled on the first and second SAR grab.
	 */
	double[] altBandUpper;
	double[] altBandLower;
	/**
	 * Trend side (1 or 2) for every bar, rebuilt on each SAR grab.
	 */
	double[] extraValues;

	public static enum ChartStyle {
		CANDLESTICK, ReKLine, OHLC
	}

	public static enum IndicatorType {
		DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX
	};

	/**
	 * Inner (non-static) class holding one drawable line: its values, its action line type, and
	 * selection and visibility flags.
	 */
	public class TrendLine {
		double[] values;
		boolean selected = false;
		trendlinechart.ActionStyle lineType = trendlinechart.ActionStyle.Action_Default_Line;
		boolean visible = true;

		public void setValues(double[] values) {
			this.values = values;
		}

		public double[] getValues() {
			return this.values;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isVisible() {
			return this.visible;
		}

		public void setLineType(trendlinechart.ActionStyle lineType) {
			this.lineType = lineType;
		}

		public trendlinechart.ActionStyle getLineType() {
			return this.lineType;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return this.selected;
		}

		/**
		 * Sets all four fields at once; the array is stored by reference, not copied.
		 */
		public void setAll(double[] values, trendlinechart.ActionStyle lineType,
				boolean isSelected, boolean visible) {
			this.values = values;
			this.lineType = lineType;
			this.selected = isSelected;
			this.visible = visible;
		}
	}

	public static int barSpacing = 6;
	public int barOffset;
	private int leftPadding;
	/**
	 * Index of the grabbed line: a series of indicatorValues in MOVING_AVERAGE mode, a position in
	 * trendLines in the other modes. Static, so every instance shares it.
	 */
	private static int highlightIndex;
	private static int bollingerIndexA;
	private static int secondLineIndex;
	/**
	 * Bar index where the grab happened; later touches read the grabbed line's value at this bar.
	 */
	private static int selectedBar;
	public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
	public static boolean draggingHigh = false;
	public static boolean draggingLow = false;
	private static int colorBandUpper = Color.parseColor("#FFAA33");
	private static int colorBandLower = Color.parseColor("#FFAA33");
	/**
	 * True while no line is grabbed. handleTouch sets it to false on a grab and then forwards
	 * later touches instead of searching again.
	 */
	private static boolean dirty = true;
	/**
	 * Trend side at the grabbed bar in SAR mode; other modes forward 0.0 instead.
	 */
	private static double pivotValue = 0;
	private int cursorIndex;
	public List<TrendLine> trendLines;
	private List<QuotePack> dataList;
	double[][] cache;
	/**
	 * In SAR mode, row 0 holds the plotted values and row 1 the reversal markers (1.0 at a
	 * reversal); in MOVING_AVERAGE mode, rows 0 to 2 are the three averages.
	 */
	double[][] indicatorValues;

	class ValueIndex {
		final float value;
		final int index;

		ValueIndex(float value, int index) {
			this.value = value;
			this.index = index;
		}
	}

	/**
	 * Hit-tests a touch against the lines of the current indicatorType. DEFAULT and TODAY_INDEX
	 * have no case, so touches in those modes do nothing.
	 */
	public void handleTouch(MotionEvent event) {
		int xTouch = (int) event.getX();
		int yTouch = (int) event.getY();

		float candleStep = TaChartFragment.getSizeWidth();
		int drawEnd = getLinesEnd();
		// Lowest plotted y, 16 px above the bottom of the view.
		float maxY = getHeight() - 16;
		double priceRange = maxValue - minValue;

		// Touches are ignored while TabFragment.buttonsHighlighted is set.
		if (TabFragment.buttonsHighlighted) {
			return;
		}

		switch (indicatorType) {
		case SAR: {
			double[] indicator1 = indicatorValues[0];
			double[] indicator2 = indicatorValues[1];

			// Pixel x to bar index, e.g. x 130, leftPadding 10, candleStep 6, barOffset 5 gives
			// 120 / 6 + 5 = 25.
			int barHighlight = (int) (((xTouch - leftPadding) / candleStep)
					+ barOffset);

			if (barHighlight >= drawEnd || barHighlight >= indicator1.length) {
				return;
			}

			double priceValue = indicator1[barHighlight];
			// Distance between the touch and the line's y at that bar, e.g. min 100, max 200, maxY
			// 200, value 150 plots at y 100, so a touch at y 102 is 2 px off and counts as a hit.
			float screenY = (float) yTouch
					- (float) (maxY - (priceValue - minValue) * maxY / priceRange);

			// A grab needs a hit within 3 px and no line already grabbed; if a line is already
			// grabbed, the touch is forwarded instead.
			if (Math.abs(screenY) < 3.0F && dirty) {
				selectedBar = barHighlight;
				extraValues = new double[indicator2.length];
				highlightIndex = 0;
				int trendSide = initialTrendSide();

				// The trend side switches between 1 and 2 at each reversal marker.
				for (int i = 0; i < indicator2.length; i++) {
					// E.g. a starting side of 1 with markers at bars 3 and 7 gives bars 0 to 3
					// side 1, bars 4 to 7 side 2, and bars 8 onward side 1, because a marker bar
					// keeps the old side.
					if (indicator2[i] == 1.0) {
						extraValues[i] = trendSide;
						if (trendSide == 1) {
							trendSide = 2;
						} else {
							trendSide = 1;
						}
					} else {
						extraValues[i] = trendSide;
					}
				}

				pivotValue = extraValues[barHighlight];
				dirty = false;

				// The first SAR grab fills altBandUpper and the second fills altBandLower; after
				// that nothing is copied, but dirty still becomes false.
				if (altBandUpper == null) {
					altBandUpper = new double[indicator1.length];
					for (int i = 0; i < indicator1.length; i++) {
						double val = indicator1[i];
						altBandUpper[i] = val;
					}
					colorBandUpper = Color.parseColor("#FFAA33");
					draggingHigh = true;
				} else if (altBandUpper != null && altBandLower == null) {
					altBandLower = new double[indicator1.length];
					for (int i = 0; i < indicator1.length; i++) {
						double val = indicator1[i];
						altBandLower[i] = val;
					}
					colorBandLower = Color.parseColor("#FFAA33");
					draggingLow = true;
				}

				invalidate();
			} else if (!dirty) {
				double previousValue = indicator1[selectedBar];
				handleTouch(event, previousValue, pivotValue);
			}
			break;
		}

		case MOVING_AVERAGE: {
			float tolerance = 3.0F;

			// Each pass checks one of the three averages; a bar index beyond any series ends the
			// whole method.
			for (int seriesIdx = 0; seriesIdx < 3; seriesIdx++) {
				int barHighlight = (int) (((xTouch - leftPadding) / candleStep)
						+ barOffset);

				if (barHighlight >= drawEnd
						|| barHighlight >= indicatorValues[seriesIdx].length) {
					return;
				}

				double priceValue = indicatorValues[seriesIdx][barHighlight];
				float screenY = (float) yTouch
						- (float) (maxY - (priceValue - minValue) * maxY / priceRange);

				// The tolerance shrinks to the nearest hit, so highlightIndex ends on the closest
				// series within 3 px.
				if (tolerance > Math.abs(screenY) && dirty) {
					tolerance = Math.abs(screenY);
					highlightIndex = seriesIdx;
				}

				// The grab is decided only on the last pass, after all three series were measured.
				if (tolerance < 3.0F && dirty && seriesIdx == 2) {
					dirty = false;
					selectedBar = barHighlight;

					if (bandUpper == null) {
						bandUpper = new double[indicatorValues[highlightIndex].length];
						for (int i = 0; i < indicatorValues[highlightIndex].length; i++) {
							double val = indicatorValues[highlightIndex][i];
							bollingerIndexA = seriesIdx;
							bandUpper[i] = val;
							colorBandUpper = Color.parseColor("#FFAA33");
						}
						draggingHigh = true;
					} else if (bandUpper != null && bandLower == null) {
						bandLower = new double[indicatorValues[highlightIndex].length];
						for (int i = 0; i < indicatorValues[highlightIndex].length; i++) {
							double val = indicatorValues[highlightIndex][i];
							secondLineIndex = seriesIdx;
							bandLower[i] = val;
							colorBandLower = Color.parseColor("#FFAA33");
						}
						draggingLow = true;
					}
					invalidate();
				} else if (!dirty && indicatorValues.length > highlightIndex
						&& indicatorValues[highlightIndex].length > selectedBar) {
					handleTouch(event,
							indicatorValues[highlightIndex][selectedBar], 0.0);
				}
			}
			break;
		}

		case EMA:
		case EMA_PASS:
		case BOLLINGER: {
			float tolerance = 3.0F;

			// Only visible lines can be grabbed, and the first visible line within 3 px is taken,
			// because dirty turns false at once. These modes fill only bandUpper.
			for (TrendLine line : trendLines) {
				double[] indicatorData = line.getValues();

				int barHighlight = (int) (((xTouch - leftPadding) / candleStep) + barOffset);

				if (barHighlight >= drawEnd
						|| barHighlight >= indicatorData.length) {
					return;
				}

				double priceValue = indicatorData[barHighlight];
				float screenY = (float) yTouch
						- (float) (maxY - (priceValue - minValue) * maxY / priceRange);

				if (tolerance > Math.abs(screenY) && dirty && line.isVisible()) {
					tolerance = Math.abs(screenY);
					highlightIndex = trendLines.indexOf(line);
				}

				if (tolerance < 3.0F && dirty && line.isVisible()) {
					dirty = false;
					selectedBar = barHighlight;

					if (bandUpper == null) {
						bandUpper = new double[indicatorData.length];
						for (int i = 0; i < indicatorData.length; i++) {
							double val = indicatorData[i];
							bollingerIndexA = trendLines.indexOf(line);
							bandUpper[i] = val;
							colorBandUpper = Color.parseColor("#FFAA33");
						}
						draggingHigh = true;
					}
					invalidate();
				} else if (!dirty && indicatorData.length > selectedBar) {
					// Forwards with the grabbed line's value at the grabbed bar.
					handleTouch(event, trendLines.get(highlightIndex)
							.getValues()[selectedBar], 0.0);
				}
			}
			break;
		}
		}
	}

	/**
	 * Asks the user to confirm the grabbed line as an action line. Only price is used, and it is
	 * passed on to applyActionPlan.
	 */
	public void showActionDialog(double[] data, boolean isUpper, double price,
			int index, boolean dayAction) {
		int actionMessage = 0;
		SharedPreferences table = Quadetec.appContext()
				.getSharedPreferences("q98_action_plan", 0);

		// The message depends on the highlighted line's type. For high and low lines, the stored
		// "BtnMoreDown" preference (true when unset) chooses the long or short text; other types
		// leave the message id at 0.
		if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionStyle.Action_High)) {
			actionMessage = table.getBoolean("BtnMoreDown", true) ? R.string.set_long_actionPainValue_high
					: R.string.set_short_actionPainValue_high;
		} else if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionStyle.Action_Low)) {
			actionMessage = table.getBoolean("BtnMoreDown", true) ? R.string.set_long_actionPainValue_low
					: R.string.set_short_actionPainValue_low;
		} else if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionStyle.Action_More_High)) {
			actionMessage = R.string.set_ctionPainValue_more_high;
		} else if (trendLines.get(highlightIndex).getLineType()
				.equals(trendlinechart.ActionStyle.Action_More_Low)) {
			actionMessage = R.string.set_actionPainValue_more_low;
		}

		// The dialog cannot be dismissed without a button, so one of the two handlers always
		// clears bandUpper.
		new StyledAlertDialogBuilder(chart.hostActivity, R.style.BaseDialogTheme)
				.setTitle(R.string.channel_alert_title).setMessage(actionMessage)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Commit: the grabbed copy becomes the line's values, and the line is
						// marked selected before the action plan is applied.
						trendLines.get(highlightIndex).setValues(bandUpper);
						trendLines.get(highlightIndex).setSelected(true);
						applyActionPlan(trendLines.get(highlightIndex), true,
								price, 1);
						bandUpper = null;
						invalidate();
					}
				}).setNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bandUpper = null;
						invalidate();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Double.MIN_VALUE is the "no value" marker throughout this class and is shown as an empty
	 * string.
	 */
	private String formatPrice(double value) {
		return value == Double.MIN_VALUE ? "" : PriceFormatter.format(
				chart.getDataSource(), value);
	}

	/**
	 * Like formatPrice, but it formats with the commodity of the current portfolio item instead of
	 * the chart's data source.
	 */
	private static String formatPriceUnit(double value) {
		CommodityRepository info = CommodityRepository.StockInfoFactory
				.getCommodity(PortfolioManager.getCurrentItem());
		return value == Double.MIN_VALUE ? "" : PriceFormatter.format(info,
				value);
	}

	/**
	 * E.g. ("T", 9) gives "T09:".
	 */
	private static String formatTimeLabel(String prefix, int time) {
		return String.format("%s%02d:", prefix, time);
	}

	/**
	 * Shows the value at offset with an arrow and a color for its change from offset - 1. Slot 0
	 * reads the main series, any other slot reads cache series 0.
	 */
	protected void setDiffLabel(TextView diffLabel, int slot, int offset) {
		double prevValue, currentValue;
		if (slot == 0) {
			prevValue = getMainValue(offset - 1);
			currentValue = getMainValue(offset);
		} else {
			prevValue = getSeriesValue(0, offset - 1);
			currentValue = getSeriesValue(0, offset);
		}
		double diff = 0;
		if (currentValue == Double.MIN_VALUE) {
			diffLabel.setText("");
		} else {
			diff = (currentValue - prevValue);
			ColorPalette.setTextColorByChange(diff, diffLabel);
			String arrow = TrendArrow.arrowOf(diff);
			diffLabel.setText(currentValue + arrow);
		}
	}

	/**
	 * Shifts offset back by barOffset - 1 when barOffset > 1, e.g. barOffset 5 and offset 10 read
	 * index 6; with barOffset 0 or 1 the offset is used as is. Out-of-range or null data yields
	 * Double.MIN_VALUE.
	 */
	public double getSeriesValue(int series, int offset) {
		double[] seriesValues = cache[series];
		CommodityRepository item = CommodityRepository.StockInfoFactory
				.getCommodity(Chart.conditions[0].name);
		double result = Double.MIN_VALUE;
		if (seriesValues == null)
			return result;
		offset = offset - (barOffset > 1 ? barOffset - 1 : 0);
		if (offset >= 0 && offset < seriesValues.length) {
			// Formatting then parsing rounds the value to the commodity's display precision. Text
			// with the placeholder dashes leaves the no-value marker.
			String formatted = PriceFormatter.format(item,
					seriesValues[offset]);
			if (!formatted.contains("----"))
				result = Double.valueOf(formatted);
		}
		return Double.valueOf(result);
	}

	/**
	 * Same offset shift as getSeriesValue, applied to cachedValues and rounded through the chart
	 * data source's price format.
	 */
	public double getMainValue(int offset) {
		double[] values = cachedValues;
		if (values == null)
			return Double.MIN_VALUE;
		offset = offset - (barOffset > 1 ? barOffset - 1 : 0);
		return offset >= 0 && offset < values.length ? Double
				.valueOf(PriceFormatter.format(
						chart.getDataSource(), values[offset]))
				: Double.MIN_VALUE;
	}

	/**
	 * Returns 0 when the text is not a number, after printing the stack trace.
	 */
	private float parseFloatSafe(String value) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Fills a label with one series' value at offset and its change from offset - 1, choosing the
	 * source by indicatorType.
	 */
	protected void setValueLabel(TextView valueLabel, int series, int offset) {
		String centerText = null, rightText = null;
		float centerValue, rightValue;

		CommodityRepository cota = CommodityRepository.StockInfoFactory
				.getCommodity(PortfolioManager.getCurrentItem());
		double currentValue, prevValue, diff = 0, calValue;

		switch (indicatorType) {
		// Covers DEFAULT, MOVING_AVERAGE and TODAY_INDEX; a series whose period is 0 gets an empty
		// label.
		default:
			if (getMaPeriod(series) == 0) {
				valueLabel.setText("");
				return;
			}

			currentValue = getSecondaryMaValue(series, offset);
			prevValue = getSecondaryMaValue(series, offset - 1);

			centerText = PriceFormatter.format(cota, currentValue);
			rightText = PriceFormatter.format(cota, prevValue);

			// Dashes mean no value and count as 0. The change is computed from the formatted text,
			// so it matches the displayed precision, e.g. "12.35" and "12.30" give 0.05.
			if (centerText.contains("----"))
				centerText = "0";
			if (rightText.contains("----"))
				rightText = "0";

			centerValue = parseFloatSafe(centerText);
			rightValue = parseFloatSafe(rightText);

			// With no previous value the change is 0; with no current value the previous value is
			// shown instead.
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				diff = (centerValue - rightValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			valueLabel.setText(formatPriceUnit(calValue) + TrendArrow.arrowOf(diff));
			break;
		case BOLLINGER:
			// Series 0 reads indicator 0, series 1 reads indicator 2, and any other series reads
			// indicator 1.
			if (series == 0) {
				currentValue = getSecondaryIndicatorValue(0, offset);
				prevValue = getSecondaryIndicatorValue(0, offset - 1);
				if (prevValue == Double.MIN_VALUE) {
					diff = 0;
				} else {
					diff = (currentValue - prevValue);
					if (currentValue == Double.MIN_VALUE) {
						currentValue = prevValue;
					}
				}

				calValue = currentValue;

				ColorPalette.setTextColorByChange(diff, valueLabel);
				valueLabel.setText(formatPriceUnit(calValue) + TrendArrow.arrowOf(diff));
			} else if (series == 1) {
				currentValue = getSecondaryIndicatorValue(2, offset);
				prevValue = getSecondaryIndicatorValue(2, offset - 1);
				if (prevValue == Double.MIN_VALUE) {
					diff = 0;
				} else {
					diff = (currentValue - prevValue);
					if (currentValue == Double.MIN_VALUE) {
						currentValue = prevValue;
					}
				}

				calValue = currentValue;

				ColorPalette.setTextColorByChange(diff, valueLabel);
				valueLabel.setText(formatPriceUnit(calValue) + TrendArrow.arrowOf(diff));
			} else {
				currentValue = getSecondaryIndicatorValue(1, offset);
				prevValue = getSecondaryIndicatorValue(1, offset - 1);
				if (prevValue == Double.MIN_VALUE) {
					diff = 0;
				} else {
					diff = (currentValue - prevValue);
					if (currentValue == Double.MIN_VALUE) {
						currentValue = prevValue;
					}
				}

				calValue = currentValue;

				ColorPalette.setTextColorByChange(diff, valueLabel);
				valueLabel.setText(formatPriceUnit(calValue) + TrendArrow.arrowOf(diff));
			}
			break;
		case SAR:
			currentValue = getSignalValue(offset);
			prevValue = getSignalValue(offset - 1);
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				diff = (currentValue - prevValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			// An infinite change is shown as dashes instead of a number.
			if (Double.isInfinite(diff)) {
				centerText = "----";
				valueLabel.setText(centerText);
			} else {
				valueLabel.setText(formatPriceUnit(calValue) + TrendArrow.arrowOf(diff));
			}
			break;
		// EMA and EMA_PASS are handled the same way, both reading getSignalValueAt for the given
		// series.
		case EMA:
			currentValue = getSignalValueAt(series, offset);
			prevValue = getSignalValueAt(series, offset - 1);
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				diff = (currentValue - prevValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			valueLabel.setText(formatPriceUnit(calValue) + TrendArrow.arrowOf(diff));
			break;
		case EMA_PASS:
			currentValue = getSignalValueAt(series, offset);
			prevValue = getSignalValueAt(series, offset - 1);
			if (prevValue == Double.MIN_VALUE) {
				diff = 0;
			} else {
				diff = (currentValue - prevValue);
				if (currentValue == Double.MIN_VALUE) {
					currentValue = prevValue;
				}
			}

			calValue = currentValue;

			ColorPalette.setTextColorByChange(diff, valueLabel);
			valueLabel.setText(formatPriceUnit(calValue) + TrendArrow.arrowOf(diff));
			break;
		}
	}
}
