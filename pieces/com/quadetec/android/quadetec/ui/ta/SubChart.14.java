/*
 * Holds the renderers for one secondary indicator panel and the labels that show their readings.
 * Each nested ChartIndicator writes its series into the shared indicatorValues, secondValues and
 * tertiaryValues arrays in calculate. It then sets the shared vertical scale (maxValue, minValue)
 * for a visible index range in computeRange, paints lines (plus a histogram for MACD) in draw, and
 * fills the TextView readouts in showValuesAt and updateLabels. The arrays and scale fields are
 * shared, so for one indicator calculate must come before computeRange and computeRange before
 * draw. Series bounded to 0..100 use a fixed scale, while signed series are scaled about the
 * panel's vertical centre by their largest absolute value.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import java.util.List;
import java.util.Set;

public class SubChart extends View {
    /**
     * COLOR_CYAN draws each indicator's second line in this file; yellowColor, COLOR_DEEP_ORANGE
     * and COLOR_GREY_BLUE colour the MACD D-M readout by the sign of the difference.
     */
    protected static final int orangeColor = Color.rgb(255, 128,  16);
    protected static final int COLOR_CYAN = Color.rgb(95, 159, 255);
    protected static final int yellowColor = Color.rgb(224, 224, 150);
    protected static final int COLOR_DEEP_ORANGE = Color.rgb(255, 128,   0);
    protected static final int COLOR_GREY_BLUE = Color.rgb(144, 175, 175);

    /**
     * Clicks are ignored while trendlinechart.showLabels is set; otherwise single-sub-chart mode
     * is switched off first and only then does the selection advance.
     */
    public class ChartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (trendlinechart.showLabels) {
                return;
            } else {
                TaChartFragment.setSingleSubChart(false);
                advanceSelection();
            }
        }
    }

    /**
     * Supplies the period parameters passed to the indicator calculators and the bar size used for
     * histogram widths.
     */
    private com.quadetec.android.quadetec.ui.ta.TaChartFragment owner;
    /**
     * Renderer instances are created once per view and reused; defaultRenderer is the
     * MacdIndicator defined below, and biasRenderer and branch3Indicator are two separate
     * BranchValueLayer objects.
     */
    private final ChartIndicator defaultRenderer = new MacdIndicator();
    private final ChartIndicator absoluteSeries = new AtrIndicator();
    private final ChartIndicator bollRenderer = new TurnoverRatioSeries();
    private final ChartIndicator branch3Indicator = new BranchValueLayer();
    private final ChartIndicator biasRenderer = new BranchValueLayer();
    private final ChartIndicator branchStrategy = new SeriesLoader(
            1);
    private final ChartIndicator format5Indicator = new SeriesLoader(
            4);
    private final ChartIndicator consultancyExtremeIndicator = new TurnPointIndicator();
    private final ChartIndicator rsiRenderer = new OhlcSeries();
    private final ChartIndicator kdRenderer = new LabelIndicator();
    private final ChartIndicator clickListener = new GainIndicator();
    private static Set<String> branchIdSet;
    /**
     * Its shader is replaced before every histogram bar is drawn, so the paint only carries the
     * gradient of the last bar.
     */
    private final Paint fillPaint = new Paint();
    private TextView titleView;
    private TextView accountLabel;
    private TextView label3;
    private TextView valueView3;
    private TextView valueLabel1;
    private TextView valueLabel2;
    /**
     * Stays null until data is supplied; every calculate path reads from it, so it must be set
     * before any indicator is calculated.
     */
    private List<PriceBar> bars = null;
    private TableRow infoRow;
    /**
     * Start empty and are filled by the indicators; an entry equal to Double.MIN_VALUE means no
     * value, and the formatters below show such entries as empty text.
     */
    private double[] indicatorValues = new double[0];
    private double[] secondValues = new double[0];
    private double[] tertiaryValues = new double[0];
    /**
     * Number of usable bars; loops stop at dataCount rather than at an array length, so the arrays
     * must hold at least this many entries.
     */
    private int dataCount;
    /**
     * Written by computeRange and read by draw; signed series set maxValue to the largest absolute
     * value and minValue to 0, so zero sits on the panel's centre line.
     */
    private double maxValue;
    private double minValue;


    /**
     * Reassigned for each histogram bar in MacdIndicator.draw; only the most recent gradient is
     * kept.
     */
    LinearGradient gradient;




    /**
     * One indicator's life cycle: calculate fills the shared arrays, computeRange sets the scale
     * for the visible slice, draw paints, showValuesAt fills the readouts for one bar,
     * updateLabels sets the titles, and getLineCount reports how many readouts are used.
     */
    interface ChartIndicator {
        void calculate();

        void draw(Canvas canvas);

        void showValuesAt(int position);

        void computeRange(int startIndex, int endIndex);

        void updateLabels();

        int getLineCount();
    }


    private class BiasIndicator implements ChartIndicator {
        @Override
        public void calculate() {
            // The series comes from the library calculator through applyData, using the owner's
            // period settings and the shared arrays.
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.BiasIndicator(bars,
                    owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            // Drawn in the literal ARGB colour -65281 about the centre (getHeight() - 1) / 2,
            // which uses integer division: a 201-pixel view centres on y = 100.
            drawLineSeriesAt(canvas, -65281, indicatorValues, (getHeight() - 1) / 2);
        }

        @Override
        public void showValuesAt(int index) {
            double trend = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(trend, valueLabel1);
            valueLabel1.setText(formatPrice((double) indicatorValues[index]) + PriceFormat.arrowOf(trend));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        @Override
        public void updateLabels() {
            SubChart.this.titleView.setText(formatTitle("BIAS", periodFor(TrendParametersActivity.IndicatorParam.BIAS)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            // Out-of-range bounds are clamped first, so a caller may pass a viewport that runs
            // past either end of the data; for visible values -3 and 2 maxValue becomes 3 and the
            // scale runs -3..3 about the centre.
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex >= dataCount) {
                endIndex = dataCount - 1;
            }
            maxValue = 0.0d;
            minValue = 0.0d;
            for (int i = startIndex; i <= endIndex; i++) {
                if (maxValue < Math.abs(indicatorValues[i])) {
                    maxValue = Math.abs(indicatorValues[i]);
                }
            }
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }

    private class ObvIndicator implements ChartIndicator {
        /**
         * Volume signed by the direction of the close against the previous bar: +volume up, 0
         * unchanged, -volume down; index must be at least 1.
         */
        private double signedVolume(int index) {
            PriceBar today = bars.get(index);
            // Both closes are nudged by 1e-6 and floored to four decimals before comparing, so
            // moves below 0.0001 count as unchanged: 12.34566 against 12.34564 both floor to
            // 12.3456 and give 0.
            int priceMove = Double.compare(Math.floor((double) ((10000.0f * (today.getClose() + 1.0E-6f)))) / 10000.0d, Math.floor((double) ((bars.get(index - 1).getClose() + 1.0E-6f) * 10000.0f)) / 10000.0d);
            if (priceMove > 0) {
                return today.getVolume();
            }
            if (priceMove >= 0) {
                return 0.0f;
            }
            return -today.getVolume();
        }

        @Override
        public void calculate() {
            int obvPeriod = periodFor(TrendParametersActivity.IndicatorParam.OBV);
            // Resets the series before computing; with too few bars the method returns here and
            // every entry keeps that reset value.
            indicatorValues = fillMinValues(indicatorValues);
            if (dataCount <= obvPeriod) {
                return;
            }
            float total = 0.0f;
            // Keeps total as the sum of the last obvPeriod signed volumes by adding the new bar
            // and dropping the one that left the window; with period 2 and signed volumes 100,
            // -40, 10 the stored values are 60 at index 2 and -30 at index 3.
            for (int i = 1; i < dataCount; i++) {
                double d = (double) total;
                double signedVolume = signedVolume(i);
                Double.isNaN(d);
                total = (float) (d + signedVolume);
                if (i > obvPeriod) {
                    double d2 = (double) total;
                    double signedVolume2 = signedVolume(i - obvPeriod);
                    Double.isNaN(d2);
                    total = (float) (d2 - signedVolume2);
                }
                // The window is full from index obvPeriod onward, so only those entries are
                // written; earlier entries keep the reset value.
                if (i >= obvPeriod) {
                    indicatorValues[i] = (double) total;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // When labels are shown, markers are drawn before the line and the begin/end line
            // after it, so the series line sits between the two layers.
            if (trendlinechart.showLabels) {
                drawBeginEndMarkersWithValues(canvas, (float) ((getHeight() - 1) / 2), indicatorValues);
            }
            drawLineSeriesAt(canvas, -65281, indicatorValues, (getHeight() - 1) / 2);
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, (getHeight() - 1) / 2, indicatorValues);
            }
        }

        @Override
        public void showValuesAt(int index) {
            double trend = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(trend, valueLabel1);
            valueLabel1.setText(formatValue(index) + PriceFormat.arrowOf(trend));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        private String formatValue(int index) {
            double value = indicatorValues[index];
            if (value == Double.MIN_VALUE) {
                return "";
            }
            return PriceFormatter.format(value, 5);
        }

        @Override
        public void updateLabels() {
            // Period is zero-padded to two digits, so period 5 gives "OBV05:".
            titleView.setText(String.format("OBV%02d:", Integer.valueOf(periodFor(TrendParametersActivity.IndicatorParam.OBV))));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex >= dataCount) {
                endIndex = dataCount - 1;
            }
            maxValue = 0.0d;
            minValue = 0.0d;
            for (int i = startIndex; i <= endIndex; i++) {
                if (maxValue < Math.abs(indicatorValues[i])) {
                    maxValue = Math.abs(indicatorValues[i]);
                }
            }
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }


    private class WilliamsRSeries implements ChartIndicator {
        @Override
        public void calculate() {
            // Computed by the library Williams %R calculator; the stored values are shown inverted
            // as 100 minus the value.
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.WilliamsRIndicator(bars,
                    owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, -65281, indicatorValues);
        }

        @Override
        public void showValuesAt(int index) {
            double currentUp = 0.0d;
            double diff;
            // A missing value clears the readout and skips colouring.
            if (indicatorValues[index] == Double.MIN_VALUE) {
                valueLabel1.setText("");
                return;
            }
            double previousUp = 0.0d;
            // At index 0 both readings stay 0, so the change is 0 and the readout gets the
            // unchanged colour and arrow.
            if (index > 0 && index < indicatorValues.length) {
                previousUp = 100.0d - indicatorValues[index - 1];
                currentUp = 100.0d - indicatorValues[index];
            }
            // Change in the inverted reading, truncated toward zero: values 30 then 25.5 give 70
            // then 74.5, so diff is 4.
            diff = (double) ((int) (currentUp - previousUp));
            ColorPalette.setTextColorByChange(diff, valueLabel1);
            valueLabel1.setText(formatPrice(100.0d - indicatorValues[index]) + PriceFormat.arrowOf(diff));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        @Override
        public void updateLabels() {
            titleView.setText(formatTitle("%R", periodFor(TrendParametersActivity.IndicatorParam.WR)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            // Fixed 0..100 scale regardless of the visible range, so the indices are ignored.
            maxValue = 100.0d;
            minValue = 0.0d;
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }


    // 心理線計算
    private class PsyIndicator implements ChartIndicator {
        /**
         * Needs index of at least 1; an equal close counts as not up.
         */
        private int upFlag(int index) {
            return bars.get(index).getClose() > bars.get(index - 1).getClose() ? 1 : 0;
        }

        @Override
        public void calculate() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.PSY);
            indicatorValues = fillMinValues(indicatorValues);
            // Only empty data returns early; when dataCount is at most the period the loop runs
            // but never reaches an index it stores.
            if (dataCount == 0) {
                return;
            }
            int runningUp = 0;
            // Same sliding window as OBV, counting up bars among the last period closes; with
            // period 12 and 9 up bars the value is 900 / 12 = 75.
            for (int index = 1; index < dataCount; index++) {
                runningUp += upFlag(index);
                if (index > period) {
                    runningUp -= upFlag(index - period);
                }
                if (index >= period) {
                    indicatorValues[index] = (float) (runningUp * 100) / period;
                }
            }
        }

        @Override
        public void draw(Canvas canvas2) {
            drawLineSeries(canvas2, -65281, indicatorValues);
        }

        @Override
        public void showValuesAt(int index) {
            double trend = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(trend, valueLabel1);
            valueLabel1.setText(formatPrice((double) indicatorValues[index]) + PriceFormat.arrowOf(trend));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        @Override
        public void updateLabels() {
            titleView.setText(formatTitle("PSY", periodFor(TrendParametersActivity.IndicatorParam.PSY)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            maxValue = 100.0d;
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }


    private class MacdIndicator implements ChartIndicator {
        @Override
        public void calculate() {
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.MacdIndicator(bars,
                    owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            // Integer-divided centre line shared by both lines and the histogram.
            float fixed_center = (float) ((getHeight() - 1) / 2);
            if (trendlinechart.showLabels) {
                drawBeginEndMarkersWithValues(canvas, fixed_center, secondValues);
            }
            drawLineSeriesAt(canvas, -65281, indicatorValues, fixed_center);
            drawLineSeriesAt(canvas, COLOR_CYAN, secondValues, fixed_center);
            // First index where the D-M difference is drawn, max(EMA1, EMA2) + MACD - 2; with 12,
            // 26 and 9 that is 33, and computeRange uses the same start.
            int indexOffset = Math.max(periodFor(TrendParametersActivity.IndicatorParam.EMA1), periodFor(TrendParametersActivity.IndicatorParam.EMA2)) + periodFor(
                    TrendParametersActivity.IndicatorParam.MACD) - 2;
            TaChartFragment _ta = owner;
            float sizeWidth = com.quadetec.android.quadetec.ui.ta.TaChartFragment.getSizeWidth();
            float sizeHeight = owner.getSizeHeight();
            // D-M histogram: gradient bars above the center line when positive, below it when negative
            int firstIndex = Math.max(ChartViewport.startIndex, indexOffset);
            // From here indexOffset becomes the screen slot: the bar at ChartViewport.startIndex
            // lands at x = 0, so with a start of 20 index 33 is drawn at 13 * sizeWidth.
            indexOffset = firstIndex - ChartViewport.startIndex;
            for (int i = firstIndex; i < dataCount; i++) {
                float leftXPosition = ((float) indexOffset) * sizeWidth;
                double d = (double) fixed_center;
                double d2 = indicatorValues[i] - secondValues[i];
                Double.isNaN(d);
                // Bar height is the centre distance scaled by difference / maxValue, so a
                // difference equal to maxValue reaches the panel edge: centre 100, difference 0.5
                // and maxValue 2 give 25 pixels.
                float centerYActual = (float) (d * d2 / maxValue);
                if (centerYActual > 0.0f) {
                    // A tiny positive difference still shows as a 1-pixel bar; a zero difference
                    // draws nothing.
                    if (centerYActual < 1.0f) {
                        centerYActual = 1.0f;
                    }
                    // The bar extends sizeHeight pixels to the right, and the gradient spreads the
                    // colorBand4 colours evenly across that width because positions are null.
                    float rightXPosition = leftXPosition + sizeHeight;
                    gradient = new LinearGradient(leftXPosition, fixed_center, rightXPosition, fixed_center, ColorPalette.colorBand4, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(leftXPosition, fixed_center - centerYActual, rightXPosition, fixed_center, fillPaint);
                } else if (centerYActual < 0.0f) {
                    if (centerYActual > -1.0f) {
                        centerYActual = -1.0f;
                    }
                    // Negative bars start one pixel below the centre and grow downward by the
                    // magnitude of the scaled height.
                    float barTop = fixed_center + 1.0f;
                    float barBottom = barTop - centerYActual;
                    float _leftMaxX = leftXPosition + sizeHeight;
                    gradient = new LinearGradient(leftXPosition, barBottom, _leftMaxX, barBottom, ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(leftXPosition, barTop, _leftMaxX, barBottom, fillPaint);
                }
                indexOffset++;
            }
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, fixed_center, secondValues);
            }
        }

        private String formatNumber(double value) {
            // Two decimals, or empty text for a missing value.
            return value != Double.MIN_VALUE ? String.format("%.2f", value) : "";
        }

        private String formatDifference(double left, double right) {
            // The difference is blank if either side is missing, so no false D-M reading is shown.
            if (left == Double.MIN_VALUE || right == Double.MIN_VALUE) {
                return "";
            }
            return String.format("%.2f", left - right);
        }

        @Override
        public void showValuesAt(int index) {
            float trend1 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(indicatorValues, index);
            float trend2 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange((double) trend1, valueLabel1);
            ColorPalette.setTextColorByChange((double) trend2, valueLabel2);
            double value1 = (double) indicatorValues[index];
            double value2 = (double) secondValues[index];
            valueLabel1.setText(formatNumber(value1) + PriceFormat.arrowOf((double) trend1));
            valueLabel2.setText(formatNumber(value2) + com.quadetec.android.quadetec.ui.ta.PriceFormat.arrowOf((double) trend2));
            valueView3.setText(formatDifference(value1, value2));
            // Yellow when the lines are equal, deep orange when the first line is above the
            // second, grey-blue when below.
            int highlightColor = yellowColor;
            if (value1 > value2) {
                highlightColor = COLOR_DEEP_ORANGE;
            } else if (value1 < value2) {
                highlightColor = COLOR_GREY_BLUE;
            }
            valueView3.setTextColor(highlightColor);
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            MainContentChart.setTextAndArrowColor(valueView3);
        }

        @Override
        public void updateLabels() {
            int p = periodFor(TrendParametersActivity.IndicatorParam.MACD);
            // With MACD period 9 the titles read "9D:", "9M:" and "D-M:".
            titleView.setText(String.format("%d%s:", Integer.valueOf(p), "D"));
            accountLabel.setText(String.format("%d%s:", Integer.valueOf(p), "M"));
            label3.setText("D-M:");
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex >= dataCount) {
                endIndex = dataCount - 1;
            }
            // Line values are scanned from max(EMA1, EMA2) - 1, and differences only from
            // max(EMA1, EMA2) + MACD - 2 (25 and 33 for 12, 26, 9), both limited to the clamped
            // visible range, so the histogram never exceeds the scale.
            int ma1 = periodFor(TrendParametersActivity.IndicatorParam.EMA1);
            int ma2 = periodFor(TrendParametersActivity.IndicatorParam.EMA2);
            int rawIndex9 = periodFor(TrendParametersActivity.IndicatorParam.MACD);
            int index = Math.max(ma1, ma2);
            int startIndex2 = (index + rawIndex9) - 2;
            index--;
            maxValue = 0.0d;
            minValue = 0.0d;
            for (int i = index; i < dataCount; i++) {
                if (i >= startIndex) {
                    if (i <= endIndex) {
                        double value = Math.abs(indicatorValues[i]);
                        if (maxValue < value) {
                            maxValue = value;
                        }
                        value = Math.abs(secondValues[i]);
                        if (maxValue < value) {
                            maxValue = value;
                        }
                        if (i >= startIndex2) {
                            value = Math.abs(indicatorValues[i] - secondValues[i]);
                            if (maxValue < value) {
                                maxValue = value;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getLineCount() {
            return 3;
        }
    }


    private class KdIndicator implements ChartIndicator {
        /**
         * Set only in the constructor, always to false.
         */
        private final boolean enabled;

        private KdIndicator() {
            this.enabled = false;
        }

        @Override
        public void calculate() {
            // The final false is passed through to the stochastic calculator; the third array goes
            // to it as well.
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.StochasticIndicator(
                    bars, owner.getPeriod(), indicatorValues, secondValues,
                    tertiaryValues, false));
        }

        @Override
        public void draw(Canvas canvas) {
            if (trendlinechart.showLabels) {
                // Markers and begin/end lines use the full height as their baseline, unlike the
                // centred signed indicators.
                drawBeginEndMarkersWithValues(canvas, (float) getHeight(), indicatorValues);
            }
            drawLineSeries(canvas, -65281, indicatorValues);
            drawLineSeries(canvas, COLOR_CYAN, secondValues);
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, getHeight(), indicatorValues);
            }

        }

        private String formatLabel(String prefix, int p) {
            // Period then suffix, so period 9 with "K" gives "9K:".
            return String.format("%d%s:", p, prefix);
        }

        private String formatNumber(double value) {
            return value != Double.MIN_VALUE ? String.format("%.2f", value) : "";
        }

        @Override
        public void showValuesAt(int index) {
            float trend1 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(indicatorValues, index);
            float trend2 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange((double) trend1, valueLabel1);
            ColorPalette.setTextColorByChange((double) trend2, valueLabel2);
            valueLabel1.setText(formatNumber((double) indicatorValues[index]) + PriceFormat.arrowOf((double) trend1));
            valueLabel2.setText(formatNumber((double) secondValues[index]) + com.quadetec.android.quadetec.ui.ta.PriceFormat.arrowOf((double) trend2));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            MainContentChart.setTextAndArrowColor(valueView3);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.KD);
            titleView.setText(formatLabel("K", period));
            accountLabel.setText(formatLabel("D", period));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            maxValue = 100.0d;
            minValue = 0.0d;
        }

        @Override
        public int getLineCount() {
            return 2;
        }
    }


    private class RsiSeries implements ChartIndicator {
        @Override
        public void calculate() {
            // Fills the first two arrays with the two RSI lines, whose periods are shown by
            // updateLabels.
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.RsiIndicator(bars, owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            if (trendlinechart.showLabels) {
                drawBeginEndMarkersWithValues(canvas, (float) getHeight(), indicatorValues);
            }
            drawLineSeries(canvas, -65281, indicatorValues);
            drawLineSeries(canvas, COLOR_CYAN, secondValues);
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, getHeight(), indicatorValues);
            }
        }

        @Override
        public void showValuesAt(int index) {
            float trend1 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(indicatorValues, index);
            float trend2 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange((double) trend1, valueLabel1);
            ColorPalette.setTextColorByChange((double) trend2, valueLabel2);
            valueLabel1.setText(formatPrice((double) indicatorValues[index]) + PriceFormat.arrowOf((double) trend1));
            valueLabel2.setText(formatPrice((double) secondValues[index]) + PriceFormat.arrowOf((double) trend2));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            // Asks for a new layout pass so the row can re-measure after the label text changes
            // width.
            infoRow.requestLayout();
        }

        @Override
        public void updateLabels() {
            // Both titles use the RSI prefix, each with its own period parameter.
            titleView.setText(formatTitle("RSI", periodFor(TrendParametersActivity.IndicatorParam.RSI1)));
            accountLabel.setText(formatTitle("RSI", periodFor(TrendParametersActivity.IndicatorParam.RSI2)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            maxValue = 100.0d;
            minValue = 0.0d;
        }

        @Override
        public int getLineCount() {
            return 2;
        }
    }
}
