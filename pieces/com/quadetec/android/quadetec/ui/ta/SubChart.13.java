/*
 * Custom View that computes and draws technical indicator lines from a list of price bars, with
 * TextViews that show each line's name, period and value at a chosen bar. Each indicator is a
 * ChartIndicator implementation that shares the view's fields. calculate fills indicatorValues,
 * secondValues and, for the three-line chart, tertiaryValues, one slot per bar index below
 * dataCount. computeRange scans a bar window and writes the shared minValue and maxValue, while
 * draw, showValuesAt and updateLabels read the arrays and set the TextViews. Because the other
 * methods read what calculate writes, calculate has to run after bars or dataCount change and
 * before the rest.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import java.util.List;

public class SubChart extends View {
    /**
     * COLOR_BLUE draws the second line of each indicator below, and COLOR_ORANGE draws the third
     * DMI line.
     */
    protected static final int COLOR_ORANGE = Color.rgb(255, 128, 16);
    protected static final int COLOR_BLUE = Color.rgb(95, 159, 255);
    protected static final int COLOR_YELLOW = Color.rgb(224, 224, 150);

    private TextView titleView;
    private TextView accountLabel;
    private TextView thirdLineLabel;
    private TextView valueLabel1;
    private TextView valueLabel2;
    private TextView valueView3;

    /**
     * Vertical range of the visible window, written by whichever indicator's computeRange ran last
     * and shared by all of them.
     */
    private double minValue;
    private double maxValue;

    /**
     * Number of bars the indicator loops cover; bars must hold at least this many entries, and
     * each value array at least this many slots.
     */
    private int dataCount;
    private List<QuoteCache.PriceBar> bars = null;
    /**
     * Per-bar results indexed like bars; calculate replaces each array with what fillMinValues
     * returns, then writes only the indices past that indicator's warm-up.
     */
    private double[] indicatorValues = new double[0];
    private double[] secondValues = new double[0];
    private double[] tertiaryValues = new double[0];

    private final SubChart.ChartIndicator defaultRenderer = new DefaultIndicator();
    private final SubChart.ChartIndicator secondaryRenderer = new SecondaryIndicator();
    private final SubChart.ChartIndicator auxiliaryRenderer = new AuxiliaryIndicator();
    private final SubChart.ChartIndicator periodRenderer = new PeriodIndicator(3);
    private final SubChart.ChartIndicator extraRenderer = new ExtraIndicator();

    /**
     * Contract for one indicator: calculate fills the shared arrays, computeRange fits minValue
     * and maxValue to a bar window, draw and showValuesAt render the lines and the values at one
     * bar, updateLabels sets line names, and getLineCount gives how many series it uses.
     */
    interface ChartIndicator {
        void calculate();
        void draw(Canvas canvas);
        void showValuesAt(int dataIndex);
        void updateLabels();
        void computeRange(int startIndex, int endIndex);
        int getLineCount();
    }

    /**
     * Two lines: each close as a percentage of the close period bars earlier, and a simple moving
     * average of that percentage over period values.
     */
    private class OscChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 2;
        }

        @Override
        public void calculate() {
            // The period is read again on each call, so a changed setting applies from the next
            // calculate.
            int period = periodFor(TrendParametersActivity.IndicatorParam.OSC);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            if (dataCount <= period) {
                return;
            }

            // Running window over the last period OSC values: with period 3 the first OSC is at i
            // = 3, the first average at i = 5 covers i = 3, 4 and 5, and at i = 6 the value at i =
            // 3 leaves the sum.
            int twicePeriod = period + period;
            float sum = 0;
            for (int i = period; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - period);
                // A close of 105 against 100 period bars back gives 105.0.
                float osc = currentBar.getClose() * 100.0f / previousBar.getClose();
                indicatorValues[i] = osc;
                sum += osc;
                if (i >= twicePeriod) {
                    sum -= indicatorValues[i - period];
                }
                if (i >= twicePeriod - 1) {
                    float ma = sum / period;
                    secondValues[i] = ma;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
            drawLineSeries(canvas, SubChart.COLOR_BLUE, secondValues);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            // The trend figure for this index both colors the label and picks the arrow appended
            // to the formatted value; the MainContentChart color step runs after both texts are
            // set.
            double osc = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(osc, valueLabel1);
            valueLabel1.setText(formatPrice(indicatorValues[dataIndex]) + PriceFormat.arrowOf(osc));
            double ma = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(ma, valueLabel2);
            valueLabel2.setText(formatPrice(secondValues[dataIndex]) + PriceFormat.arrowOf(ma));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.OSC);
            // Both labels carry the OSC period, since the average uses the same period.
            titleView.setText(formatTitle("OSC", period));
            accountLabel.setText(formatTitle("MA", period));
        }

        @Override
        public void computeRange(int start, int end) {
            // Clamps the requested window to existing bars; for example -5..300 with 250 bars
            // scans 0..249.
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }
            // Max starts at 0, so the range top is at least 0, while min starts at
            // Double.MAX_VALUE so the first value replaces it; only the OSC series is scanned, not
            // its average.
            maxValue = 0;
            minValue = Double.MAX_VALUE;
            for (int i = start; i <= end; i++) {
                if (maxValue < indicatorValues[i]) {
                    maxValue = indicatorValues[i];
                }
                if (minValue > indicatorValues[i]) {
                    minValue = indicatorValues[i];
                }
            }

            // A flat window would give a zero-height range, so it is widened: 100..100 becomes
            // 99..101, while 0.5..0.5 becomes 0..1.5 because a minimum of 1 or less drops to 0.
            if (minValue == maxValue) {
                minValue = minValue > 1 ? minValue - 1 : 0;
                maxValue = maxValue + 1;
            }
        }
    }

    /**
     * Three lines built from bar-to-bar highs, lows and closes: positive and negative directional
     * indicators, and a smoothed index of how far they differ.
     */
    private class DmiChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 3;
        }

        @Override
        public void calculate() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.DMI);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            tertiaryValues = fillMinValues(tertiaryValues);
            if (dataCount <= period) {
                return;
            }

            float plusDM = 0.0f;
            float minusDM = 0.0f;
            float trueRange = 0.0f;
            float sumDX = 0.0f;
            for (int i = 1; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - 1);
                float currentHigh = currentBar.getHigh();
                float currentLow = currentBar.getLow();
                float previousClose = previousBar.getClose();
                // The upward move is the rise in high and the downward move the fall in low;
                // negative moves count as zero.
                float highDiff = currentHigh - previousBar.getHigh();
                float lowDiff = previousBar.getLow() - currentLow;
                float highDiff2 = highDiff < 0 ? 0 : highDiff;
                float lowDiff2 = lowDiff < 0 ? 0 : lowDiff;

                // Only the larger directional move counts; a tie keeps both
                if (highDiff2 > lowDiff2) {
                    lowDiff2 = 0;
                } else if (highDiff2 < lowDiff2) {
                    highDiff2 = 0;
                } else {
                    lowDiff2 = highDiff2;
                }

                // True range is the largest of the bar's own span and the distances from the
                // previous close to its high and low; high 12, low 10 and previous close 9 give
                // max(2, 3, 1) = 3.
                float tr = Math.abs(currentHigh - currentLow);
                float trAbs1 = Math.abs(currentHigh - previousClose);
                if (tr < trAbs1) {
                    tr = trAbs1;
                }
                trAbs1 = Math.abs(currentLow - previousClose);
                if (tr < trAbs1) {
                    tr = trAbs1;
                }

                // Plain sums over the first period, smoothed afterwards
                if (i <= period) {
                    plusDM += highDiff2;
                    minusDM += lowDiff2;
                    trueRange += tr;
                } else {
                    // Smoothing keeps a running sum rather than an average: with period 14, a sum
                    // of 28 and a new move of 1 become 28 * 13 / 14 + 1 = 27.
                    plusDM = plusDM * (period - 1) / period + highDiff2;
                    minusDM = minusDM * (period - 1) / period + lowDiff2;
                    trueRange = trueRange * (period - 1) / period + tr;
                }

                // The first DI values come at i = period, once the plain sums span period bars;
                // the ratio of two sums equals the ratio of their averages, so no division by
                // period is needed.
                if (i >= period) {
                    float plusDI;
                    float minusDI;
                    // A zero true range over the window gives 0 for both lines instead of a
                    // division by zero.
                    if (trueRange != 0) {
                        plusDI = plusDM * 100 / trueRange;
                        minusDI = minusDM * 100 / trueRange;
                    } else {
                        plusDI = 0;
                        minusDI = 0;
                    }
                    indicatorValues[i] = plusDI;
                    secondValues[i] = minusDI;

                    float diSum = plusDI + minusDI;
                    // DX is the DI gap as a percentage of their sum: +DI 30 and -DI 10 give 20 *
                    // 100 / 40 = 50, and a zero sum gives 0.
                    float dx = (diSum != 0) ? Math.abs(plusDI - minusDI) * 100 / diSum : 0;
                    int twicePeriod = period + period;
                    // DX values from i = period to 2 * period - 1 are summed plainly, period
                    // values in all, so the first ADX at i = 2 * period - 1 is their mean; after
                    // that the sum is smoothed like the DM sums and divided by period again.
                    if (i < twicePeriod) {
                        sumDX += dx;
                    } else {
                        sumDX = sumDX * (period - 1) / period + dx;
                    }
                    if (i >= twicePeriod - 1) {
                        tertiaryValues[i] = sumDX / period;
                    }
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
            drawLineSeries(canvas, SubChart.COLOR_BLUE, secondValues);
            drawLineSeries(canvas, SubChart.COLOR_ORANGE, tertiaryValues);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            double plusDM = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(plusDM, valueLabel1);
            // DMI values print with one decimal.
            valueLabel1.setText(formatValueWith(indicatorValues[dataIndex], "%.1f") + PriceFormat.arrowOf(plusDM));
            double minusDM = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(minusDM, valueLabel2);
            valueLabel2.setText(formatValueWith(secondValues[dataIndex], "%.1f") + PriceFormat.arrowOf(minusDM));
            double adx = PriceFormat.trendOf(tertiaryValues, dataIndex);
            ColorPalette.setTextColorByChange(adx, valueView3);
            valueView3.setText(formatValueWith(tertiaryValues[dataIndex], "%.1f") + PriceFormat.arrowOf(adx));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            MainContentChart.setTextAndArrowColor(valueView3);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.DMI);
            titleView.setText(formatTitle("+DI", period));
            accountLabel.setText(formatTitle("-DI", period));
            thirdLineLabel.setText(formatTitle("ADX", period));
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }
            // All three series share one range; the bounds start as in the OSC chart.
            maxValue = 0;
            minValue = Double.MAX_VALUE;
            for (int i = start; i <= end; i++) {
                if (maxValue < indicatorValues[i]) {
                    maxValue = indicatorValues[i];
                }
                if (minValue > indicatorValues[i]) {
                    minValue = indicatorValues[i];
                }
                if (maxValue < secondValues[i]) {
                    maxValue = secondValues[i];
                }
                if (minValue > secondValues[i]) {
                    minValue = secondValues[i];
                }
                if (maxValue < tertiaryValues[i]) {
                    maxValue = tertiaryValues[i];
                }
                if (minValue > tertiaryValues[i]) {
                    minValue = tertiaryValues[i];
                }
            }

            if (minValue == maxValue) {
                minValue = minValue > 1 ? minValue - 1 : 0;
                maxValue = maxValue + 1;
            }
        }
    }

    /**
     * Two ratio lines over sliding windows: the first is the sum of high minus open over the sum
     * of open minus low, the second the sum of high minus previous close over the sum of previous
     * close minus low.
     */
    private class ArbrChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 2;
        }

        @Override
        public void calculate() {
            int arPeriod = periodFor(TrendParametersActivity.IndicatorParam.AR);
            int brPeriod = periodFor(TrendParametersActivity.IndicatorParam.BR);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            // Returns only when the data is shorter than both periods; when it is shorter than
            // just one, that loop's guard never writes a value.
            if (dataCount < arPeriod && dataCount < brPeriod) {
                return;
            }

            float sumAbove = 0.0f;
            float sumBelow = 0.0f;
            for (int i = 0; i < dataCount; i++) {
                QuoteCache.PriceBar bar = bars.get(i);
                float open = bar.getOpen();
                sumAbove += bar.getHigh() - open;
                sumBelow += open - bar.getLow();
                // Window of arPeriod bars: with arPeriod 3 the first value at i = 2 covers bars 0
                // to 2, and at i = 3 bar 0's terms are taken out.
                if (i >= arPeriod) {
                    QuoteCache.PriceBar previousBar = bars.get(i - arPeriod);
                    float previousOpen = previousBar.getOpen();
                    sumAbove -= previousBar.getHigh() - previousOpen;
                    sumBelow -= previousOpen - previousBar.getLow();
                }
                if (i >= arPeriod - 1) {
                    // A zero denominator gives 0 rather than dividing.
                    float arValue = (sumBelow != 0) ? sumAbove / sumBelow : 0;
                    indicatorValues[i] = arValue;
                }
            }

            // Resets the sums for the second pass, which starts at bar 1 because each term needs
            // the previous close.
            sumAbove = 0.0f;
            sumBelow = 0.0f;
            for (int i = 1; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - 1);
                float previousClose = previousBar.getClose();
                sumAbove += currentBar.getHigh() - previousClose;
                sumBelow += previousClose - currentBar.getLow();
                // Each term pairs a bar with its predecessor, so the term leaving is bar i -
                // brPeriod with bar i - brPeriod - 1; with brPeriod 3 the first value at i = 3
                // covers the terms of bars 1 to 3, and at i = 4 bar 1's term leaves.
                if (i >= brPeriod + 1) {
                    QuoteCache.PriceBar shiftedBar = bars.get(i - brPeriod);
                    QuoteCache.PriceBar shiftedPrevious = bars.get(i - brPeriod - 1);
                    float shiftedPreviousClose = shiftedPrevious.getClose();
                    sumAbove -= shiftedBar.getHigh() - shiftedPreviousClose;
                    sumBelow -= shiftedPreviousClose - shiftedBar.getLow();
                }
                if (i >= brPeriod) {
                    float brValue = (sumBelow != 0) ? sumAbove / sumBelow : 0;
                    secondValues[i] = brValue;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
            drawLineSeries(canvas, SubChart.COLOR_BLUE, secondValues);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            double ar = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(ar, valueLabel1);
            // AR and BR ratios print with three decimals.
            valueLabel1.setText(formatValueWith(indicatorValues[dataIndex], "%.3f") + PriceFormat.arrowOf(ar));
            double br = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(br, valueLabel2);
            valueLabel2.setText(formatValueWith(secondValues[dataIndex], "%.3f") + PriceFormat.arrowOf(br));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void updateLabels() {
            titleView.setText(formatTitle("AR", periodFor(TrendParametersActivity.IndicatorParam.AR)));
            accountLabel.setText(formatTitle("BR", periodFor(TrendParametersActivity.IndicatorParam.BR)));
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }
            // Both bounds start at 0, so the range always contains 0 as well as both series.
            maxValue = 0;
            minValue = 0;
            for (int i = start; i <= end; i++) {
                if (maxValue < indicatorValues[i]) {
                    maxValue = indicatorValues[i];
                }
                if (minValue > indicatorValues[i]) {
                    minValue = indicatorValues[i];
                }
                if (maxValue < secondValues[i]) {
                    maxValue = secondValues[i];
                }
                if (minValue > secondValues[i]) {
                    minValue = secondValues[i];
                }
            }

            if (minValue == maxValue) {
                minValue = minValue > 1 ? minValue - 1 : 0;
                maxValue = maxValue + 1;
            }
        }
    }

    /**
     * Two lines: each close minus the close period bars earlier, and the simple moving average of
     * those differences, with the same window arithmetic as the OSC chart.
     */
    private class MtmChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 2;
        }

        @Override
        public void calculate() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.MTM);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            if (dataCount <= period) {
                return;
            }

            int twicePeriod = period + period;
            float sum = 0;
            for (int i = period; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - period);
                // The difference can be negative, unlike the OSC percentage.
                float mtm = currentBar.getClose() - previousBar.getClose();
                indicatorValues[i] = mtm;
                sum += mtm;
                if (i >= twicePeriod) {
                    sum -= indicatorValues[i - period];
                }
                if (i >= twicePeriod - 1) {
                    float ma = sum / period;
                    secondValues[i] = ma;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Momentum is drawn around the vertical center line
            float centerY = (getHeight() - 1) / 2;
            drawLineSeriesAt(canvas, Color.MAGENTA, indicatorValues, centerY);
            drawLineSeriesAt(canvas, SubChart.COLOR_BLUE, secondValues, centerY);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            double mtm = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(mtm, valueLabel1);
            valueLabel1.setText(formatPrice(indicatorValues[dataIndex]) + PriceFormat.arrowOf(mtm));
            double ma = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(ma, valueLabel2);
            valueLabel2.setText(formatPrice(secondValues[dataIndex]) + PriceFormat.arrowOf(ma));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.MTM);
            // Uses formatLabel where the other charts use formatTitle.
            titleView.setText(formatLabel("MTM", period));
            accountLabel.setText(formatLabel("MA", period));
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }

            // Keeps only the largest absolute momentum as a single magnitude, with minValue fixed
            // at 0; the average series is not scanned, and no widening is done for a flat window.
            maxValue = 0;
            minValue = 0;
            for (int i = start; i <= end; i++) {
                if (maxValue < Math.abs(indicatorValues[i])) {
                    maxValue = Math.abs(indicatorValues[i]);
                }
            }
        }
    }

}
