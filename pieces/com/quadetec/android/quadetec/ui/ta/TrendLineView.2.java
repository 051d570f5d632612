/*
 * Draws a candlestick-style price view: the main series in the upper band, a compared symbol's
 * bars in a band below it, and an indicator layer and line series on top. updateData clears and
 * rebuilds the line series and the main value range (minValue/maxValue), which drawBars then uses
 * to map prices to pixels, so updateData has to run before drawing for the scale to match the
 * data. drawBars first draws the layer picked by the static indicatorType, then each bar's wick
 * and gradient body, then any compare bar with a matching date, and finally the moving averages.
 * The static fields are shared by every instance.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.Period;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ChartColors;
import com.quadetec.android.q98.R;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TrendLineView extends View {
	public static int barSpacing = 6;
	/**
	 * Entry 0 is the compare line color and the rest are fixed opaque ARGB colors; drawLines uses
	 * entry 0 for the condition series outside the trend product.
	 */
	public static int[] PALETTE = {ChartColors.compareLineColor, Color.argb(255, 90, 240, 240),
			Color.argb(255, 200, 150, 80), Color.argb(255, 140, 180, 99), Color.argb(255, 120, 130, 200),
			Color.argb(255, 170, 210, 210), Color.argb(255, 130, 190, 210)};
	/**
	 * Because this is static, changing it switches the layer that every instance's drawBars draws;
	 * DEFAULT draws no layer.
	 */
	public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
	/**
	 * First index drawn from both dataList2 and the compare data, so the compare scan skips the
	 * same number of leading entries.
	 */
	public static int startIndex = 0;
	/**
	 * After updateData this keeps the computeSeries array for the default item, while
	 * computeChanges replaces auxValues with a new array, so the two differ once data exists.
	 */
	double[] cachedValues;
	double[] bandLower;
	public int barOffset;
	LinearGradient gradient;
	int[] gradientColors;
	/**
	 * Price range mapped onto the compare band in drawBars, separate from minValue/maxValue.
	 */
	private double bandMax;
	private double bandMin;
	private int leftPadding;
	/**
	 * dataList2 holds the bars drawn, while allBars is what computeChanges indexes for closes.
	 */
	private List<PriceBar> dataList2;
	private List<PriceBar> allBars;
	MainPanel2 chart;
	MainValueView valueView;
	View anchorView;
	/**
	 * updateData never resets this range itself; computeChanges only widens it, so it keeps its
	 * earlier extremes.
	 */
	public double maxValue;
	public double minValue;
	double[] auxValues;
	private final Paint fillPaint2 = new Paint();
	private final Paint barPaint = new Paint();
	private final Paint downPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private final String title;
	protected final int changesOffset;
	/**
	 * Only slot 0 of these is written here; both arrays must already exist, since Arrays.fill
	 * throws on a null array.
	 */
	double[][] cache;
	double[][] indicatorValues;
	/**
	 * Not final: drawBars sets its style and shader for every bar, so it must be assigned before
	 * the first draw.
	 */
	Paint fillPaint;

	/**
	 * Raw comparator that orders TrendLine objects by their extra value boxed as Float;
	 * Float.compareTo sorts NaN above every number and -0.0 below 0.0, and any other argument type
	 * throws ClassCastException.
	 */
	public class ValueComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			return compareByValue((trendlinechart.TrendLine) object1, (trendlinechart.TrendLine) object2);
		}

		public int compareByValue(trendlinechart.TrendLine aPoint,
				trendlinechart.TrendLine aPoint2) {
			return new Float(aPoint.getExtraValue()).compareTo(new Float(aPoint2
					.getExtraValue()));
		}
	}

	/**
	 * Pairs a float with the position it came from.
	 */
	class ValueIndex {
		final float value;
		final int index;

		ValueIndex(float value, int index) {
			this.value = value;
			this.index = index;
		}
	}

	public static enum IndicatorType {
		DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX
	}

	public static enum ChartStyle {
		CANDLESTICK, ReKLine, OHLC
	}

	// Relative change of each close against the close at p1 + q, widening the value range.
	private void computeChanges(int p1, int p2, int q) {
		// Example: a base close of 50 and a later close of 55 give a change of (55 - 50) / 50 =
		// 0.1.
		float base = allBars.get(q + p1).getClose();
		// Holds one entry per bar in [p1, p2), stored at i - p1; if p2 < p1 the allocation throws.
		this.auxValues = new double[p2 - p1];
		for (int i = p1; i < p2; i++) {
			// With a zero base, float division gives an infinity or NaN rather than an exception,
			// and a NaN never passes the range comparisons below.
			float change = (allBars.get(i).getClose() - base) / base;
			double value = change;
			auxValues[i - p1] = value;
			if (maxValue < value) {
				maxValue = value;
			}
			if (minValue > value) {
				minValue = value;
			}
		}
	}

	private void updateData() {
		// Clearing comes before the empty check, so an empty list leaves no stale series to draw.
		auxValues = null;
		cachedValues = null;
		Arrays.fill(indicatorValues, null);
		Arrays.fill(cache, null);
		if (dataList2.isEmpty())
			return;
		// Example: barOffset 5 gives offset 4, while 0 or any negative value gives 0.
		int offset = (barOffset > 0) ? barOffset - 1 : 0;

		int end = getLinesEnd();
		int slot;
		double[] values;

		// The condition series is only built when condition 0 is enabled and the buttons are
		// highlighted; otherwise indicatorValues[0] stays null and is passed to normalizeSeries as
		// is.
		if (Chart.conditions[0].enabled && TabFragment.buttonsHighlighted) {
			indicatorValues[0] = computeSeries(Chart.conditions[0].code, offset,
					end, true);
			// cache[0] gets its own computeSeries call rather than sharing the reference stored in
			// indicatorValues[0].
			cache[0] = computeSeries(Chart.conditions[0].code, offset, end, true);
		}

		auxValues = computeSeries(
				PortfolioManager.getDefaultItem(),
				offset, end, false);
		// Takes the same array reference, which survives computeChanges replacing auxValues.
		cachedValues = auxValues;

		slot = findFreeSlot(offset, end);
		values = indicatorValues[0];
		normalizeSeries(values, slot);
		// The base close is allBars at offset + slot, and the new change array replaces auxValues.
		computeChanges(offset, end, slot);
		// A flat range would make max - min zero and divide by zero in drawBars; widening by 0.01
		// each way keeps the scale finite.
		if (minValue == maxValue) {
			minValue -= 0.01;
			maxValue += 0.01;
		}

	}

	private void drawBars(Canvas canvas) {
		// Example: height 216 gives middleY 100, so the main band runs from y 0 (maxValue) down to
		// y 100 (minValue).
		final float middleY = (getHeight() - 16) / 2.0F;
		final double delta1 = maxValue - this.minValue;
		final float balanceSize = this.chart.getResources().getDimension(
				R.dimen.tachart_value_height);
		// The compared symbol is drawn in its own band below the main one.
		final float compareMiddleY = (getHeight() - 16) / 2.0F - balanceSize;
		// Compare band span used as the divisor when mapping compare prices.
		final double delta = bandMax - this.bandMin;
		float left, right, size;

		left = leftPadding;
		size = this.chart.getSizeHeight();
		final float halfSize = size / 2.0F;
		final float barWidth = MainPanel2.getSizeWidth();

		// The layer is drawn before the bars so the bars paint over it.
		switch (indicatorType) {
		case MOVING_AVERAGE:
			drawLines2(canvas);
			break;
		case SAR:
			drawIndicatorLayer(canvas);
			break;
		case BOLLINGER:
			drawIndicators(canvas);
			break;
		case EMA:
			drawIndicatorLines(canvas);
			break;
		case EMA_PASS:
			drawIndicators2(canvas);
			break;
		case TODAY_INDEX:
			drawPriceBands(canvas);
			break;
		default:
			break;
		}

		// The indicator layer is still drawn when there are no bars.
		if (dataList2.size() <= 0) {
			return;
		}
		for (int i = startIndex; i < dataList2.size(); i++) {
			PriceBar bar = dataList2.get(i);

			fillPaint2.setColor(Color.BLUE);
			right = left + size;

			float open = bar.getOpen();
			float close = bar.getClose();
			float x0 = left + halfSize;
			// Example: with minValue 10, maxValue 20 and middleY 100, a high of 15 maps to 100 - 5
			// * 100 / 10 = 50.
			float y0 = (float) (middleY - (bar.getHigh() - minValue) * middleY / delta1);
			float y1 = (float) (middleY - (bar.getLow() - minValue) * middleY / delta1);

			// Only the trend product colors the wick by direction; other products draw it with the
			// blue fillPaint2.
			barPaint.setColor(getMoveColor(open, close));
			if (Quadetec.isTrendProduct())
				canvas.drawLine(x0, y0 - 0.5f, x0, y1 + 0.5f, barPaint);
			else
				canvas.drawLine(x0, y0 - 0.5f, x0, y1 + 0.5f, fillPaint2);

			y0 = (float) (middleY - (open - minValue) * middleY / delta1);
			y1 = (float) (middleY - (close - minValue) * middleY / delta1);

			fillPaint.setStyle(Paint.Style.FILL);

			// Higher prices have smaller y, so a rising bar's open sits below its close; swapping
			// keeps y0 as the top edge for drawRect.
			if (open > close) {
				gradientColors = ChartColors.fallGradient;
			} else if (open < close) {
				gradientColors = ChartColors.riseGradient;
				float temp;
				temp = y0;
				y0 = y1;
				y1 = temp;
			} else {
				gradientColors = ChartColors.flatGradient;
			}
			// The half-pixel padding on both edges gives a flat bar a visible body at least one
			// pixel tall.
			float bottom = y1 + 0.5f;
			float gradientY = (int) bottom;

			// Both ends share one y, so the gradient runs horizontally across the body and its y
			// value does not change the colors.
			gradient = new LinearGradient(left, gradientY, right, gradientY, gradientColors,
					null, Shader.TileMode.CLAMP);
			fillPaint.setShader(gradient);
			canvas.drawRect(left, y0 - 0.5f, right, bottom, fillPaint);
			if (this.chart.getCompareData().size() > 0) {
				// Each main bar scans the whole compare list, so a compare bar is drawn at the x
				// of whichever main bar shares its date.
				for (int r = startIndex; r < this.chart.getCompareData().size(); r++) {
					PriceBar bar2 = (PriceBar) this.chart.getCompareData()
							.get(r);
					// Daily bars must match on date and time, weekly and monthly on date alone,
					// and other periods draw no compare bars.
					if (MainPanel2.period == Period.DAILY) {
						if (bar.getDate() == bar2.getDate()
								&& bar.getTime() == bar2.getTime()) {

							float open2 = bar2.getOpen();
							float close2 = bar2.getClose();
							// After the 2 * balanceSize + compareMiddleY shift, bandMax lands at
							// middleY + balanceSize and bandMin at height - 16; with height 216
							// and balanceSize 20 the band runs from y 120 to 200.
							float high2 = (float) (compareMiddleY
									- (bar2.getHigh() - bandMin) * compareMiddleY / delta);
							float low2 = (float) (compareMiddleY
									- (bar2.getLow() - bandMin) * compareMiddleY / delta);

							barPaint.setColor(getMoveColor(open2, close2));
							if (Quadetec.isTrendProduct())
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, barPaint);
							else
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, fillPaint2);

							float bottom2 = (float) (compareMiddleY
									- (open2 - bandMin) * compareMiddleY / delta);
							float top2 = (float) (compareMiddleY
									- (close2 - bandMin) * compareMiddleY / delta);

							fillPaint.setStyle(Paint.Style.FILL);

							float temp;
							// Here top2 comes from the close, so a falling bar is swapped to keep
							// top2 above bottom2; the flat swap exchanges equal values.
							if (open2 > close2) {
								gradientColors = ChartColors.fallGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							} else if (open2 < close2) {
								gradientColors = ChartColors.riseGradient;
							} else {
								gradientColors = ChartColors.flatGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							}
							float gradientY2 = (int) (bottom2 + 0.5f);

							gradient = new LinearGradient(left, gradientY2, right, gradientY2, gradientColors,
									null, Shader.TileMode.CLAMP);
							fillPaint.setShader(gradient);
							canvas.drawRect(left, balanceSize * 2.0F + compareMiddleY + top2 - 0.5f, right,
									balanceSize * 2.0F + compareMiddleY + bottom2 + 0.5f, fillPaint);
						}
					} else if (MainPanel2.period == Period.WEEKLY) {
						if (bar.getDate() == bar2.getDate()) {

							float open2 = bar2.getOpen();
							float close2 = bar2.getClose();
							float high2 = (float) (compareMiddleY
									- (bar2.getHigh() - bandMin) * compareMiddleY / delta);
							float low2 = (float) (compareMiddleY
									- (bar2.getLow() - bandMin) * compareMiddleY / delta);

							barPaint.setColor(getMoveColor(open2, close2));
							if (Quadetec.isTrendProduct())
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, barPaint);
							else
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, fillPaint2);

							float bottom2 = (float) (compareMiddleY
									- (open2 - bandMin) * compareMiddleY / delta);
							float top2 = (float) (compareMiddleY
									- (close2 - bandMin) * compareMiddleY / delta);

							fillPaint.setStyle(Paint.Style.FILL);

							float temp;
							if (open2 > close2) {
								gradientColors = ChartColors.fallGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							} else if (open2 < close2) {
								gradientColors = ChartColors.riseGradient;
							} else {
								gradientColors = ChartColors.flatGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							}
							float gradientY2 = (int) (bottom2 + 0.5f);

							gradient = new LinearGradient(left, gradientY2, right, gradientY2, gradientColors,
									null, Shader.TileMode.CLAMP);
							fillPaint.setShader(gradient);
							canvas.drawRect(left, balanceSize * 2.0F + compareMiddleY + top2 - 0.5f, right,
									balanceSize * 2.0F + compareMiddleY + bottom2 + 0.5f, fillPaint);
						}
					} else if (MainPanel2.period == Period.MONTHLY) {
						bar.getDate();
						bar2.getDate();
						if (bar.getDate() == bar2.getDate()) {

							float open2 = bar2.getOpen();
							float close2 = bar2.getClose();
							float high2 = (float) (compareMiddleY
									- (bar2.getHigh() - bandMin) * compareMiddleY / delta);
							float low2 = (float) (compareMiddleY
									- (bar2.getLow() - bandMin) * compareMiddleY / delta);

							barPaint.setColor(getMoveColor(open2, close2));
							if (Quadetec.isTrendProduct())
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, barPaint);
							else
								canvas.drawLine(x0, balanceSize * 2.0F + compareMiddleY + high2 - 0.5f,
										x0, balanceSize * 2.0F + compareMiddleY + low2 + 0.5f, fillPaint2);

							float bottom2 = (float) (compareMiddleY
									- (open2 - bandMin) * compareMiddleY / delta);
							float top2 = (float) (compareMiddleY
									- (close2 - bandMin) * compareMiddleY / delta);

							fillPaint.setStyle(Paint.Style.FILL);

							float temp;
							if (open2 > close2) {
								gradientColors = ChartColors.fallGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							} else if (open2 < close2) {
								gradientColors = ChartColors.riseGradient;
							} else {
								gradientColors = ChartColors.flatGradient;
								temp = top2;
								top2 = bottom2;
								bottom2 = temp;
							}
							float gradientY2 = (int) (bottom2 + 0.5f);

							gradient = new LinearGradient(left, gradientY2, right, gradientY2, gradientColors,
									null, Shader.TileMode.CLAMP);
							fillPaint.setShader(gradient);
							canvas.drawRect(left, balanceSize * 2.0F + compareMiddleY + top2 - 0.5f, right,
									balanceSize * 2.0F + compareMiddleY + bottom2 + 0.5f, fillPaint);
						}
					}
				}
			}
			// Steps by barWidth whether or not a compare bar matched, while the body itself is
			// size wide.
			left += barWidth;

		}
		// Moving averages are drawn last, on top of the bars.
		drawMovingAverages(canvas);
	}

	private void drawLines(Canvas canvas) {
		MainPanel2.getSizeWidth();
		int d;
		// Example: barOffset 0 or 1 gives d = 1, while barOffset 7 gives 7.
		d = (barOffset > 1) ? barOffset : 1;
		if (!Quadetec.isTrendProduct()) {
			// Outside the trend product, changesOffset is passed in the same argument position
			// where the trend branch passes a line color.
			drawSecondary(canvas, changesOffset, d, auxValues);
			drawSecondary(canvas, PALETTE[0], d, indicatorValues[0]);
		} else {
			drawSecondary(canvas, ChartColors.trendLineColor, d, auxValues);
			drawSecondary(canvas, ChartColors.trendCompareLineColor, d, indicatorValues[0]);
		}

	}
}
