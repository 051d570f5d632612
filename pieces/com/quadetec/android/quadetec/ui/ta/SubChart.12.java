/*
 * Renders a technical-indicator sub-panel as a custom View, with one ChartIndicator implementation
 * per indicator type. All implementations share the outer fields: bars, dataCount,
 * indicatorValues, maxValue and minValue. The usual sequence is calculate, which fills
 * indicatorValues with one value per bar, then computeRange over the visible window, then draw.
 * updateLabels and showValuesAt write the header title and the value label. CCI runs its
 * calculation on a worker thread over copies of the data and publishes the results through
 * owner.runOnUi. ATR and VR compute synchronously.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerUpdateType;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.loader.Period;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import java.util.ArrayList;
import java.util.List;

public class SubChart extends View {

	protected static final int orangeColor = Color.rgb(0xff, 0x80, 0x10);
	protected static final int yellowColor = Color.rgb(0xe0, 0xe0, 0x96);

	/**
	 * Used by colorForChange for positive and negative changes outside the trend product. Cyan is
	 * the flat-trend colour in colorForSign.
	 */
	protected static final int COLOR_DEEP_ORANGE = Color.rgb(0xff, 0x80, 0x00);
	protected static final int COLOR_GREY_BLUE = Color.rgb(0x90, 0xaf, 0xaf);
	protected static final int COLOR_CYAN = Color.rgb(96, 224, 224);

	/**
	 * Supplies the period, the data source, the main chart's visible start and end indices, the
	 * cross-info state and posting to the UI thread.
	 */
	private TaChartFragment owner;

	private TextView titleView;

	private TextView valueLabel1;

	private LinearLayout infoLayout;

	private TableRow infoRow;

	/**
	 * Number of bars the indicators work over. Each calculate compares it with the indicator
	 * window and returns early when it is too small.
	 */
	private int dataCount;

	/**
	 * Selected indicator type. CCI's UI-thread callback asks it for the current renderer to decide
	 * whether to apply late results.
	 */
	private IndicatorType branch;

	/**
	 * Vertical range for the visible window, rewritten by each computeRange call.
	 */
	private double maxValue, minValue;

	LinearGradient gradient;

	interface ChartIndicator {

		void draw(Canvas canvas);

		void computeRange(int start, int end);

		void calculate();

		void updateLabels();

		void showValuesAt(int index);

		int getLineCount();
	}

	/**
	 * Shared behaviour keyed on getDisplayMode(): drawing style, value text and value colour.
	 * Subclasses supply only the mode and their parameters.
	 */
	private abstract class BaseIndicator implements ChartIndicator {

		public boolean isEnabled() {

			return !owner.getPeriod().hidesIndicators();

		}

		@Override
		public void draw(Canvas canvas) {
			// Gradient bars are used for the two ABSOLUTE modes and bipolar bars for the signed
			// and offset modes. Every other mode falls through to an orange line.
			switch (this.getDisplayMode()) {
			case ABSOLUTE_PERCENT:
				SubChart.this.drawGradientBars(canvas, SubChart.this.indicatorValues);
				break;
			case SIGNED_VOLUME:
			case SHARE_OFFSET_VALUE:
			case AMOUNT_OffSET_VALUE:
				SubChart.this.drawBipolarBars(canvas, SubChart.this.indicatorValues);
				break;
			case ABSOLUTE_VOLUME:
				SubChart.this.drawGradientBars(canvas, SubChart.this.indicatorValues);

				break;
			default:
				SubChart.this.drawLineSeries(canvas, orangeColor, SubChart.this.indicatorValues);

				break;
			}

		}

		@Override
		public void showValuesAt(int index) {

			// Returns silently when there are no bars or the index lies past the last bar.
			if (SubChart.this.bars == null || index >= SubChart.this.bars.size())
				return;

			SubChart.this.infoLayout.setVisibility(VISIBLE);
			titleView.setVisibility(VISIBLE);

			valueLabel1.setText(this.formatValue(index));

			String s = PriceFormatter.formatDate(SubChart.this.bars.get(index).getDate()) + ":";

			SubChart.this.titleView.setText(s);
			valueLabel1.setTextColor(this.colorFor(index));

			infoRow.requestLayout();

			// Only the pattern-trader family and the trend product recolour the title; trend
			// follows the day/night flag. Other products keep whatever colour the title already
			// has.
			if (Quadetec.isPatternTraderFamily()) {

				SubChart.this.titleView.setTextColor(Color.BLACK);
			} else if (Quadetec.isTrendProduct()) {

				if (TabFragment.dayNightFlag)
					SubChart.this.titleView.setTextColor(Color.WHITE);

				else
					SubChart.this.titleView.setTextColor(Color.BLACK);
			}

		}

		@Override
		public void updateLabels() {
			// With at least one bar, the labels show the most recent bar's value.
			if (SubChart.this.bars == null || SubChart.this.bars.size() <= 0) {
				return;
			}
			this.showValuesAt(SubChart.this.bars.size() - 1);
		}

		private String formatValue(int seriesIndex) {

			// An out-of-range index gives empty text, as does a value equal to Double.MIN_VALUE,
			// an infinite value or NaN.
			if (seriesIndex < 0 || seriesIndex >= SubChart.this.indicatorValues.length) {
				return "";
			}
			double value = SubChart.this.indicatorValues[seriesIndex];
			if (value == Double.MIN_VALUE || Double.isInfinite(value) || Double.isNaN(value)) {
				return "";
			}

			String labelText = "";

			// Each DisplayMode has a case. SHARE_OFFSET_VALUE is shown with plain Java
			// double-to-string conversion, unformatted.
			switch (this.getDisplayMode()) {

			case ABSOLUTE_PERCENT:
				labelText = "" + PriceFormatter.formatPercent(value, true, false);
				break;
			case RATIO:
				labelText = "" + PriceFormatter.formatRatio(value, false, true);
				break;
			case PERCENT:
				labelText = "" + PriceFormatter.formatPercent(value, true, false);
				break;
			case VOLUME:
			case ABSOLUTE_VOLUME:
				labelText = "" + PriceFormatter.formatVolume(SubChart.this.owner.getDataSource(), value);
				break;
			case SIGNED_VOLUME:
				labelText = "" + PriceFormatter.formatVolume(SubChart.this.owner.getDataSource(), value);
				break;
			case SHARE_OFFSET_VALUE:
				labelText = "" + value;
				break;
			case AMOUNT_VALUE:
			case AMOUNT_OffSET_VALUE:
				labelText = "" + PriceFormat.formatScaledPrice(value);
				break;
			default:
				break;

			}

			return labelText;
		}

		abstract DisplayMode getDisplayMode();

		abstract BrokerUpdateType[] getParameters();

		/**
		 * SIGNED_VOLUME is coloured by the value's own sign. The ABSOLUTE modes are coloured by
		 * the trend at the index. All others go to the outer signColorAt.
		 */
		private int colorFor(int seriesIndex) {

			switch (this.getDisplayMode()) {

			case SIGNED_VOLUME:
				return this.colorForChange(SubChart.this.indicatorValues[seriesIndex]);

			case ABSOLUTE_VOLUME:

			case ABSOLUTE_PERCENT:
				return this.colorForSign(SubChart.this.indicatorValues, seriesIndex);

			default:
				return SubChart.this.signColorAt(SubChart.this.indicatorValues, seriesIndex);
			}

		}

		/**
		 * For example, a change of -3 gives slate blue on the trend product and grey blue
		 * otherwise. A change of 0 gives white or black on trend, depending on the day/night flag,
		 * and yellow otherwise.
		 */
		private int colorForChange(double change) {

			if (Quadetec.isTrendProduct()) {

				if (change > 0)
					return ColorPalette.amberColor;
				if (change < 0)
					return ColorPalette.slateBlueColor;

				if (TabFragment.dayNightFlag)
					return Color.WHITE;
				else
					return Color.BLACK;

			} else {
				if (change > 0)
					return COLOR_DEEP_ORANGE;
				if (change < 0)
					return COLOR_GREY_BLUE;
				return yellowColor;
			}
		}

		/**
		 * Maps the trend sign at the index to the palette's up or down colour, or to cyan when the
		 * sign is 0.
		 */
		private int colorForSign(double[] values, int index) {

			int sign = PriceFormat.trendOf(values, index);

			if (sign > 0)
				return ColorPalette.upTextColor;
			if (sign < 0)
				return ColorPalette.downTextColor;
			return COLOR_CYAN;
		}

		@Override
		public int getLineCount() {
			return 1;
		}

	}

	private enum DisplayMode {
		VOLUME, RATIO, PERCENT, SIGNED_VOLUME, ABSOLUTE_VOLUME, ABSOLUTE_PERCENT, AMOUNT_VALUE, SHARE_OFFSET_VALUE, AMOUNT_OffSET_VALUE
	}

	/**
	 * Each renderer is created once per SubChart and reused, so state kept inside one, such as
	 * CCI's last inputs, survives across recalculations.
	 */
	private final ChartIndicator defaultRenderer = new MacdIndicator();

	private final ChartIndicator kdLayer = new KdSeries();

	private final ChartIndicator arbrIndicator = new ArbrChart();

	private final ChartIndicator cciIndicator = new CciIndicator();

	private class CciIndicator implements ChartIndicator {

		@Override
		public void calculate() {
			// The window comes from the stored CCI parameter. With dataCount at or below it, no
			// bar has enough history, so the array is filled and calculation stops.
			final int window = periodFor(TrendParametersActivity.IndicatorParam.CCI);
			if (dataCount <= window) {
				indicatorValues = fillMinValues(indicatorValues);

				return;
			}

			// The array is refilled only when the data source, period, window or length changed.
			// Otherwise the previous values stay visible until the worker's results replace them.
			if (this.lastStock == null || !(owner.getDataSource().equals(lastStock))
					|| owner.getPeriod() != this.lastSeries || lastWindow != window
					|| indicatorValues.length != dataCount) {

				indicatorValues = fillMinValues(indicatorValues);
			}

			this.lastWindow = window;
			this.lastStock = owner.getDataSource();
			this.lastSeries = owner.getPeriod();

			minValue = Float.MAX_VALUE;

			if (cachedBars == null) {
				cachedBars.addAll(bars);
			}

			// The worker reads a copy of bars and writes into a clone of the array. The live list
			// and array are therefore never touched off the UI thread.
			final List<PriceBar> snapshot = new ArrayList<PriceBar>(bars);
			final double[] results = indicatorValues.clone();

			// CCI values are computed off the UI thread, then the range is refreshed on it
			new Thread(new Runnable() {
				public void run() {
					CciCalculator calculator = new CciCalculator();

					// Starts at window so each bar has a full trailing window. The length check
					// protects against bars growing past the cloned array.
					for (int i = window; i < snapshot.size(); i++) {
						if (results.length > i) {
							results[i] = calculator.cciAt(i, window, snapshot);
						}
					}

					owner.runOnUi(new Runnable() {

						public void run() {
							// The user may have switched indicators while the thread ran. Only
							// apply the values and redraw the range if CCI is still the active
							// renderer; otherwise the computed values are discarded.
							if (branch.getRenderer(SubChart.this) instanceof CciIndicator) {
								indicatorValues = results;
								// Results are applied on the UI thread. The range is then
								// recomputed for the main chart's current viewport, and the
								// cross-hair value is refreshed if shown.
								setRange(owner.mainChart.getStartIndex(), owner.mainChart.getEndIndex());

								if (owner.isCrossInfoShown()) {
									selectIndex(owner.getCurrentIndex());
								}
							} else {
								// Results are discarded, but the view is still redrawn.
								invalidate();
							}
						}
					});
				}
			}).start();
		}

		@Override
		public void draw(Canvas canvas) {
			SubChart.this.drawLineSeries(canvas, Color.MAGENTA, SubChart.this.indicatorValues);
		}

		@Override
		public void showValuesAt(int index) {
			// The trend at the index picks both the label colour and the arrow appended to the
			// text.
			double value = PriceFormat.trendOf(indicatorValues, index);
			ColorPalette.setTextColorByChange(value, valueLabel1);

			if (indicatorValues.length > index) {
				valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(value));

			}

			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatTitle("CCI", periodFor(TrendParametersActivity.IndicatorParam.CCI)));
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			// Clamps the requested window to the available bars. The loop also stops at the
			// array's end.
			if (startIndex < 0)
				startIndex = 0;
			if (endIndex >= dataCount)
				endIndex = dataCount - 1;

			SubChart.this.maxValue = Double.MIN_VALUE;
			minValue = Double.MAX_VALUE;

			for (int index = startIndex; index <= endIndex && indicatorValues.length > index; index++) {
				if (SubChart.this.maxValue < indicatorValues[index]) {
					SubChart.this.maxValue = indicatorValues[index];

				}

				if (minValue > indicatorValues[index]) {
					minValue = indicatorValues[index];
				}
			}

			// A flat series is widened so it does not collapse to a line. For example, all values
			// of 5 give a range of 4 to 6, and all values of 0.5 give 0 to 1.5. The sentinel
			// checks skip this when the loop saw no values.
			if (minValue == maxValue && minValue != Double.MAX_VALUE && minValue != Double.MIN_VALUE) {
				minValue = minValue > 1 ? minValue - 1 : 0;
				SubChart.this.maxValue++;
			}

		}

		@Override
		public int getLineCount() {
			return 1;
		}

		/**
		 * Inputs of the last calculate, compared on the next call to decide whether old values can
		 * stay.
		 */
		CommodityRepository lastStock = null;
		Period lastSeries = null;
		int lastWindow = 0;

		List<PriceBar> cachedBars = new ArrayList<PriceBar>();

		private class CciCalculator {

			/**
			 * For example, with period 3 and typical prices 10, 11 and 12 ending at x, the mean is
			 * 11. The mean deviation is (1+0+1)/3 ≈ 0.667, so CCI = (12-11)/(0.667×0.015) = 100.
			 */
			private float cciAt(int x, int period, List<PriceBar> bars) {
				return (typicalPrice(x, bars) - meanTypicalPrice(x, period, bars))
						/ (meanDeviation(x, period, bars) * 0.015f);
			}

			/**
			 * Typical price is the average of high, low and close. An index past the end counts as
			 * 0.
			 */
			private float typicalPrice(int x, List<PriceBar> bars) {
				if (x >= bars.size()) {
					return 0;
				}
				PriceBar item = bars.get(x);
				return (item.getHigh() + item.getLow() + item.getClose()) / 3.0f;
			}

			private float meanTypicalPrice(int x, int period, List<PriceBar> bars) {
				float sum = 0.0f;
				// Sums bars x-period+1 through x, so x must be at least period-1. The callers
				// start at x = window.
				for (int i = x; i > x - period; --i) {
					sum += typicalPrice(i, bars);
				}
				return sum / period;
			}

			private float meanDeviation(int x, int period, List<PriceBar> bars) {
				float sum = 0.0f;

				for (int i = x; i > x - period; --i) {
					sum += Math.abs(typicalPrice(i, bars) - meanTypicalPrice(x, period, bars));
				}
				return sum / period;
			}
		}
	}

	private final ChartIndicator divergenceLayer = new DivergenceSeries();

	private final ChartIndicator priceIndicator = new PercentRatioSeries();

	private final ChartIndicator amountShareOffsetIndicator = new DifferenceSeries();

	private final ChartIndicator branch3Indicator = new BranchValueLayer();

	private class AtrIndicator implements ChartIndicator {

		@Override
		public void calculate() {
			int window = periodFor(TrendParametersActivity.IndicatorParam.ATR);
			// ATR rebuilds the whole array synchronously on every call. Bars before the window
			// keep the fill value.
			indicatorValues = fillMinValues(indicatorValues);
			if (dataCount <= window) {
				return;
			}

			AtrCalculator calculator = new AtrCalculator();

			// Starting at window keeps the earliest bar read at index 1. trueRange can then always
			// read the previous close.
			for (int i = window; i < dataCount; ++i) {
				indicatorValues[i] = calculator.averageTrueRange(i, window);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
		}

		@Override
		public void showValuesAt(int index) {
			double value = PriceFormat.trendOf(indicatorValues, index);
			ColorPalette.setTextColorByChange(value, valueLabel1);
			valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(value));

			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatTitle("ATR", periodFor(TrendParametersActivity.IndicatorParam.ATR)));
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			if (startIndex < 0)
				startIndex = 0;
			if (endIndex >= dataCount)
				endIndex = dataCount - 1;

			maxValue = Double.MIN_VALUE;
			minValue = Double.MAX_VALUE;

			for (int index = startIndex; index <= endIndex; index++) {
				if (maxValue < indicatorValues[index]) {
					maxValue = indicatorValues[index];
				}
				if (minValue > indicatorValues[index]) {
					minValue = indicatorValues[index];
				}
			}

			// Same flat-range widening as CCI: equal values v give max(v-1, 0) to v+1.
			if (minValue == maxValue) {
				minValue = minValue > 1 ? minValue - 1 : 0;
				maxValue++;
			}
		}

		@Override
		public int getLineCount() {
			return 1;
		}

		private class AtrCalculator {
			/**
			 * Simple mean of the true range over the last period bars ending at x.
			 */
			private float averageTrueRange(int x, int period) {
				float sum = 0.0f;
				for (int i = x; i > x - period; --i) {
					sum += trueRange(i);
				}
				return sum / period;
			}

			/**
			 * For example, high 12, low 10 and previous close 13 give max(2, 1, 3) = 3. A gap from
			 * the prior close outweighs the bar's own span.
			 */
			private float trueRange(int x) {
				return maxOfThree(Math.abs(bars.get(x).getHigh() - bars.get(x).getLow()),
						Math.abs(bars.get(x).getHigh() - bars.get(x - 1).getClose()),
						Math.abs(bars.get(x).getLow() - bars.get(x - 1).getClose()));
			}

			private float maxOfThree(float first, float second, float third) {
				float max = first > second ? first : second;
				max = max > third ? max : third;
				return max;
			}
		}
	};

	private class VrIndicator implements ChartIndicator {

		@Override
		public void calculate() {
			int window = periodFor(TrendParametersActivity.IndicatorParam.VR);
			indicatorValues = fillMinValues(indicatorValues);
			if (dataCount <= window) {
				return;
			}
			VrCalculator calculator = new VrCalculator();

			// This is a sliding window. Each step adds bar i, and once i exceeds window it
			// subtracts bar i-window. The sums therefore always cover the last window bars; for
			// window 3 at i = 5, that is bars 3, 4 and 5. Values are written from i = window
			// onward.
			for (int i = 1; i < dataCount; ++i) { // count from 1 to serialSize -1
				calculator.accumulate(i, true); // add for x = 1 to serialSize -1
				if (i > window) {
					calculator.accumulate(i - window, false); // subtract for x = 1 to serialSize -1-period
				}
				if (i >= window) {
					float value = calculator.ratio();
					indicatorValues[i] = value;
				}
			}
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
		}

		@Override
		public void showValuesAt(int index) {
			double value = PriceFormat.trendOf(indicatorValues, index);
			ColorPalette.setTextColorByChange(value, valueLabel1);
			valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(value));

			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatTitle("VR", periodFor(TrendParametersActivity.IndicatorParam.VR)));
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			if (startIndex < 0) {
				startIndex = 0;
			}
			if (endIndex >= dataCount) {
				endIndex = dataCount - 1;
			}

			// Starting the maximum at 0 keeps 0 inside the range for positive ratios.
			SubChart.this.maxValue = 0;
			minValue = Double.MAX_VALUE;

			for (int index = startIndex; index <= endIndex; index++) {
				if (SubChart.this.maxValue < indicatorValues[index]) {
					SubChart.this.maxValue = indicatorValues[index];
				}
				if (minValue > indicatorValues[index]) {
					minValue = indicatorValues[index];
				}
			}

			if (minValue == maxValue) {
				minValue = minValue > 1 ? minValue - 1 : 0;
				SubChart.this.maxValue++;
			}
		}

		@Override
		public int getLineCount() {
			return 1;
		}

		private class VrCalculator {
			/**
			 * Running volume sums for bars whose close rose, fell or stayed equal against the
			 * previous close.
			 */
			private float upVolume, downVolume, flatVolume;

			private void accumulate(int x, boolean plus) {
				PriceBar thisBar = bars.get(x);
				float thisClose = thisBar.getClose();
				float prevClose = bars.get(x - 1).getClose();
				// With plus false, the bar's volume is subtracted from the same bucket it was
				// added to. This removes it from the window.
				float volume = plus ? thisBar.getVolume() : -thisBar.getVolume();
				if (thisClose > prevClose) {
					upVolume += volume;
				} else if (thisClose < prevClose) {
					downVolume += volume;
				} else {
					flatVolume += volume;
				}
			}

			private float ratio() {
				// Flat volume is split evenly between both sides. For example, up 300, down 100
				// and flat 200 give (300+100)×100/(100+100) = 200.
				return (upVolume + flatVolume / 2) * 100 / (downVolume + flatVolume / 2);
			}
		}
	}

	/**
	 * Price bars for the current data source. These stay null until assigned, which the
	 * BaseIndicator label methods check before indexing.
	 */
	private List<PriceBar> bars = null;

	/**
	 * One indicator value per bar, shared by every renderer. CCI replaces it as a whole with its
	 * computed array, and ATR and VR write into it in place.
	 */
	private double[] indicatorValues = new double[0];

}
