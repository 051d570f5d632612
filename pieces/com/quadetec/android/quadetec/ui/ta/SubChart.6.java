/*
 * A custom Android View that draws one indicator panel at a time from a list of price bars, with a
 * title and up to three value labels. Each panel is a ChartIndicator that shares the view's bars,
 * dataCount, three per-bar value arrays and the maxValue/minValue range. calculate fills the
 * arrays from the bars, computeRange sets the range for a visible window, draw scales values by
 * that range from TrendLineView.startIndex onward, and updateLabels and showValuesAt write to the
 * text views. Double.MIN_VALUE serves as a no-value marker that range scans and labels skip.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FundamentalSnapshot;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.List;

public class SubChart extends View {
    protected static final int orangeColor = Color.rgb(255, 128, 16);
    protected static final int yellowColor = Color.rgb(224, 224, 150);
    private TaChartFragment owner;
    private int dataCount;
    /**
     * Vertical range shared by every series: computeRange writes it and draw reads it, so it
     * reflects whichever series last ran computeRange.
     */
    private double maxValue, minValue;
    private final ChartIndicator defaultRenderer = new MacdIndicator();
    private final ChartIndicator divergenceLayer = new DivergenceSeries();
    private final ChartIndicator amountValueIndicator = new VolumeAmountSeries();
    private final ChartIndicator bollRenderer = new TurnoverRatioSeries();
    private final ChartIndicator branch3Indicator = new BranchValueLayer();
    private final ChartIndicator consultancyTraceIndicator = new CrossSignalMode();
    private final ChartIndicator futureBrokerIndicator = new BrokerTradeSeries();
    private final ChartIndicator futureThreeIndicator = new FutureTradeAlignedSeries();
    private final ChartIndicator absoluteLayer = new FutureTradeCombinedSeries();
    private ChartMode branch;
    private final ChartIndicator foreignSeries = new SingleValueSeries();
    private TextView titleView, accountLabel, label3;
    private TextView valueLabel1, valueLabel2, valueView3;
    /**
     * One Paint reused for every bar; each rectangle replaces its shader, and OhlcSeries also
     * clears the shader and changes color and stroke width on it, so later drawing inherits those
     * settings.
     */
    private final Paint fillPaint = new Paint();
    private List<PriceBar> bars = null;
    /**
     * Per-bar arrays indexed like bars and reused by every series, so calculating one series
     * overwrites the previous one's values; calculate must run before computeRange or showValuesAt
     * index into them.
     */
    private double[] indicatorValues = new double[0], secondValues = new double[0];
    private double[] tertiaryValues = new double[0];
    LinearGradient gradient;

    /**
     * getLineCount matches the number of value labels a series fills: one uses valueLabel1, two
     * adds valueLabel2, three adds valueView3.
     */
    interface ChartIndicator {
        public void calculate();

        public void computeRange(int start, int end);

        public void draw(Canvas canvas);

        public void updateLabels();

        public void showValuesAt(int index);

        public int getLineCount();
    }

    public class SingleValueSeries implements ChartIndicator
    {
        String label = null;

        SingleValueSeries() {

            label = null;
        }

        @Override
        public void calculate() {
            indicatorValues = fillMinValues(indicatorValues);
            for (int i = 0; i < dataCount; i++) {
                bars.get(i).getPrice();
                bars.get(i).getDate();
            }
        }

        @Override
        public void computeRange(int start, int end) {
            // Clamps the window to the data, then scans from -infinity/+infinity so negative
            // values can also become the extremes.
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            for (; start <= end; start++) {
                if (maxValue < indicatorValues[start])
                    maxValue = indicatorValues[start];
                if (minValue > indicatorValues[start])
                    minValue = indicatorValues[start];
            }
            // An extreme equal to the Double.MIN_VALUE marker is treated as 0 for scaling.
            if ((maxValue == Double.MIN_VALUE))
                maxValue = 0;
            if ((minValue == Double.MIN_VALUE))
                minValue = 0;
            // A flat window would give a zero range, so it is widened to include zero: all values
            // 5 give max 10, min 0; all -5 give max 0, min -10; all zeros stay 0..0.
            if (maxValue == minValue) {
                if (maxValue > 0) {
                    maxValue *= 2;
                    minValue = 0;
                } else if (maxValue < 0) {
                    maxValue = 0;
                    minValue *= 2;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, 0xFFFF00FF, indicatorValues);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void updateLabels() {
            titleView.setText(label + ":");
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void showValuesAt(int index) {
            float t = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(t, valueLabel1);
            // Blank when the value is 0 or the marker; otherwise the formatted value followed by
            // an arrow for the trend from PriceFormat.trendOf.
            String v = indicatorValues[index] == 0 | indicatorValues[index] == Double.MIN_VALUE ? "" :
                    PriceFormatter.formatValue(indicatorValues[index], false)
                            + PriceFormat.arrowOf(t);
            valueLabel1.setText(indicatorValues[index] != 0 & indicatorValues[index] != Double.MIN_VALUE ? v : "");

        }

        public int getLineCount() {
            return 1;
        }
    }

    public class OhlcSeries implements ChartIndicator
    {
        CommodityRepository dataSource;

        @Override
        public void calculate() {
            // showValuesAt formats prices with this dataSource, so it relies on calculate having
            // run first.
            dataSource = CommodityRepository.StockInfoFactory.forItem(PortfolioManager.getDefaultItem());
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            // With fewer than two bars only the filled arrays remain; computeRange also returns
            // early in that case.
            if (dataCount < 2) return;
            // Each bar stores a line as start (indicatorValues) and end (secondValues). last_price
            // is the level a reversal must cross, last_trend the current line's end, and topBottom
            // holds up to three recent line starts, top_bot_count of them in use.
            float last_trend = 0;
            float[] topBottom = new float[3];
            int top_bot_count = 1;
            float last_price = bars.get(0).getPrice();
            float cur_price;
            topBottom[0] = last_price;
            // Bars at the first bar's price get a zero-length line; the first different price
            // opens the first line from the first price to it, and i steps past that bar before
            // breaking. Example: prices 10, 10, 11 give 10→10, 10→10, 10→11.
            int i = 0;
            for (; i < dataCount; ++i) {
                cur_price = bars.get(i).getPrice();
                indicatorValues[i] = last_price;
                secondValues[i] = cur_price;
                if (cur_price == last_price)
                    continue;
                last_trend = cur_price;
                ++i;
                break;
            }
            // start of the current line; last_trend holds its end
            float line_start = last_price;
            for (; i < dataCount; ++i) {
                cur_price = bars.get(i).getPrice();
                Boolean ftop = false, fbot = false;
                // A line rises when its end is above last_price. A price beyond the end extends
                // the trend (ftop), a price past last_price on the other side reverses it (fbot),
                // and a price between them repeats the current line for this bar.
                if (last_trend > last_price) {
                    if (cur_price > last_trend)
                        ftop = true;
                    else if (cur_price < last_price)
                        fbot = true;
                } else if (last_trend < last_price) {
                    if (cur_price < last_trend)
                        ftop = true;
                    else if (cur_price > last_price)
                        fbot = true;
                }
                // A new line starts where the previous one ended. Once three starts are held the
                // window slides, and last_price moves to the start of the oldest of the three most
                // recent lines, so a reversal must cross back past it.
                if (ftop) {
                    if (top_bot_count < 3)
                        topBottom[top_bot_count++] = last_trend;
                    else {
                        last_price = topBottom[1];
                        topBottom[0] = topBottom[1];
                        topBottom[1] = topBottom[2];
                        topBottom[2] = last_trend;
                    }
                    line_start = last_trend;
                    last_trend = cur_price;
                }
                // On reversal the line runs from the current line's start to this price and the
                // count restarts. Trace 10, 11, 12, 9: 10→11, then 11→12 with line_start 11, then
                // 9 is below last_price 10, so the bar becomes 11→9 and last_price becomes 11.
                if (fbot) {
                    topBottom[0] = line_start;
                    last_price = line_start;
                    last_trend = cur_price;
                    top_bot_count = 1;
                }
                indicatorValues[i] = line_start;
                secondValues[i] = last_trend;
            }
        }

        public void draw(Canvas canvas) {
            float cw, ch, cur_width, cur_height, last_end;
            float x;
            int i;
            // cw (from getSizeHeight) is each rectangle's width and cur_width the step between
            // bars; x is 0 at TrendLineView.startIndex, so earlier bars are not placed.
            cw = owner.getSizeHeight();
            cur_width = TaChartFragment.getSizeWidth();
            ch = getHeight() - 3;
            // A zero range becomes 1 to avoid dividing by zero. y = ch - ch*(v-min)/range + 1:
            // with height 103, ch is 100, and for min 10, max 20 a value of 15 lands at y 51.
            double range = maxValue == minValue ? 1 : maxValue - minValue;
            for (x = 0, i = TrendLineView.startIndex; i < dataCount; x += cur_width, ++i) {
                cur_height = (float) (ch - ch * (indicatorValues[i] - minValue) / range + 1);
                last_end = (float) (ch - ch * (secondValues[i] - minValue) / range + 1);
                // A bar that repeats the previous bar's line collapses to a horizontal mark at the
                // line's end.
                if (i > 1 && indicatorValues[i] == indicatorValues[i - 1] && secondValues[i] == secondValues[i - 1])
                    cur_height = last_end;
                // A smaller start y means the start is the higher value, so a falling line uses
                // gradient pair B and a rising one pair A.
                if (cur_height < last_end) {
                    gradient = new LinearGradient(x, last_end, x + cw, last_end, ColorPalette.gradientColorPairB, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(x, cur_height, x + cw, last_end, fillPaint);
                } else if (cur_height > last_end) {
                    gradient = new LinearGradient(x, cur_height, x + cw, cur_height, ColorPalette.gradientColorPairA, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(x, last_end, x + cw, cur_height, fillPaint);
                } else {
                    // Equal ends draw a 1-pixel line with the shader cleared, white for the trend
                    // product when TabFragment.dayNightFlag is set and black otherwise.
                    fillPaint.setStrokeWidth(1);
                    fillPaint.setShader(null);
                    if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag)
                        fillPaint.setColor(0xFFFFFFFF);
                    else
                        fillPaint.setColor(0xFF000000);
                    canvas.drawLine(x, cur_height, x + cw, cur_height, fillPaint);
                }
                // Restores the shared paint's stroke width after each bar, whichever branch ran.
                fillPaint.setStrokeWidth(2F);
            }
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void updateLabels() {
            titleView.setText("OPEN:");
            accountLabel.setText("CLOSE:");
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void showValuesAt(int index) {
            float tk = PriceFormat.trendOf(indicatorValues, index),
                    td = PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange(tk, valueLabel1);
            ColorPalette.setTextColorByChange(td, valueLabel2);
            // Prices are formatted with the dataSource from calculate; a zero value leaves its
            // label blank.
            String k = PriceFormatter.formatPrice(dataSource, indicatorValues[index]) + PriceFormat.arrowOf(tk);
            String d = PriceFormatter.formatPrice(dataSource, secondValues[index]) + PriceFormat.arrowOf(td);
            valueLabel1.setText(indicatorValues[index] == 0 ? "" : k);
            valueLabel2.setText(secondValues[index] == 0 ? "" : d);
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void computeRange(int start, int end) {
            // With fewer than two bars the previous range is left unchanged.
            if (dataCount < 2) return;
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            // Both arrays feed one range, so the open and close lines share a scale, and marker
            // entries are skipped. The scan starts at Double.MIN_VALUE, the smallest positive
            // double, so the maximum never drops below it.
            maxValue = Double.MIN_VALUE;
            minValue = Double.MAX_VALUE;
            for (; start <= end; start++) {
                if (indicatorValues[start] != Double.MIN_VALUE) {
                    if (maxValue < indicatorValues[start])
                        maxValue = indicatorValues[start];
                    if (minValue > indicatorValues[start])
                        minValue = indicatorValues[start];
                }
                if (secondValues[start] != Double.MIN_VALUE) {
                    if (maxValue < secondValues[start])
                        maxValue = secondValues[start];
                    if (minValue > secondValues[start])
                        minValue = secondValues[start];
                }
            }
        }

        public int getLineCount() {
            return 2;
        }
    }

    public abstract class IndicatorSeries implements ChartIndicator   // long, short and net values
    {
        /**
         * Largest magnitude in the third array, set by computeRange; it scales the bottom bars
         * independently of maxValue.
         */
        double maxAbsValue;

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) start = 0;
            if (end >= dataCount) end = dataCount - 1;
            // The first and second arrays share maxValue/minValue; marker entries in all three
            // arrays are skipped.
            maxValue = Double.MIN_VALUE;
            minValue = Double.MAX_VALUE;
            maxAbsValue = Double.MIN_VALUE;
            for (; start <= end; ++start) {
                if (indicatorValues[start] != Double.MIN_VALUE) {
                    if (maxValue < indicatorValues[start])
                        maxValue = indicatorValues[start];
                    if (minValue > indicatorValues[start])
                        minValue = indicatorValues[start];
                }
                if (secondValues[start] != Double.MIN_VALUE) {
                    if (maxValue < secondValues[start])
                        maxValue = secondValues[start];
                    if (minValue > secondValues[start])
                        minValue = secondValues[start];
                }
                if (tertiaryValues[start] != Double.MIN_VALUE) {
                    double fabs = Math.abs(tertiaryValues[start]);
                    if (maxAbsValue < fabs)
                        maxAbsValue = fabs;
                }
            }
        }

        public boolean isDaily() {
            return owner.getPeriod() == QuoteCache.Period.DAILY;
        }

        @Override
        public void draw(Canvas canvas) {
            Paint p = new Paint();
            p.setStrokeWidth(1);
            p.setAntiAlias(true);
            // A zero maximum skips drawing, which also keeps the divisions by maxValue below from
            // dividing by zero.
            if (maxValue == 0)
                return;
            float cw, cur_height, cur_width, total_height, start_y;
            float x;
            int i;
            cw = owner.getSizeHeight();
            cur_width = TaChartFragment.getSizeWidth();
            // getHeight() is an int, so (h - 1) * 2 / 5 is integer division: height 201 gives 80.
            // The first two arrays share a baseline at that y.
            start_y = (getHeight() - 1) * 2 / 5;
            total_height = (getHeight() - 1) * 2 / 5;
            for (x = 0, i = TrendLineView.startIndex; i < indicatorValues.length; ++i, x += cur_width) {
                if (indicatorValues[i] == Double.MIN_VALUE)
                    continue;
                // First-array bars rise from the baseline, scaled so a value equal to maxValue
                // reaches half of total_height (40 px at height 201), with a 1 px minimum.
                cur_height = (float) (total_height * indicatorValues[i] / (maxValue * 2));
                if (cur_height < 1)
                    cur_height = 1;
                gradient = new LinearGradient(x, start_y, x + cw, start_y, ColorPalette.colorBand3, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                canvas.drawRect(x, start_y - cur_height, x + cw, start_y, fillPaint);
            }
            for (x = 0, i = TrendLineView.startIndex; i < secondValues.length; ++i, x += cur_width) {
                if (secondValues[i] == Double.MIN_VALUE)
                    continue;
                // Second-array bars hang below the same baseline on the same scale, without the 1
                // px minimum.
                cur_height = (float) (total_height * secondValues[i] / (maxValue * 2));
                gradient = new LinearGradient(x, cur_height, x + cw, cur_height, ColorPalette.colorBand1, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                canvas.drawRect(x, start_y, x + cw, start_y + cur_height, fillPaint);
            }
            total_height = (getHeight() - 1) * 2 / 5;
            for (x = 0, i = TrendLineView.startIndex; i < tertiaryValues.length; ++i, x += cur_width) {
                if (tertiaryValues[i] == Double.MIN_VALUE)
                    continue;
                // Third-array bars stand on the bottom edge, scaled by magnitude so the largest
                // reaches total_height; non-negative values use gradient pair A, negative ones
                // pair B.
                cur_height = (float) (total_height * Math.abs(tertiaryValues[i]) / maxAbsValue);
                if (tertiaryValues[i] >= 0)
                    gradient = new LinearGradient(x, getHeight(), x + cw, getHeight(), ColorPalette.gradientColorPairA, null, Shader.TileMode.CLAMP);
                else
                    gradient = new LinearGradient(x, getHeight(), x + cw, getHeight(), ColorPalette.gradientColorPairB, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                canvas.drawRect(x, getHeight() - cur_height, x + cw, getHeight(), fillPaint);
            }
        }

        @SuppressWarnings({"deprecation"})
        @Override
        public void updateLabels() {
            titleView.setText(getResources().getString(AppResources.StringRes.futureThreelong) + ":");
            accountLabel.setText(getResources().getString(AppResources.StringRes.futureThreeshort) + ":");
            label3.setText(getResources().getString(AppResources.StringRes.futureThreevalue) + ":");
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void showValuesAt(int index) {
            // The first two values use the fixed orange color; only the third is colored by its
            // trend.
            valueLabel1.setTextColor(orangeColor);
            valueLabel2.setTextColor(orangeColor);
            valueLabel1.setText(indicatorValues[index] == Double.MIN_VALUE ? "" : PriceFormatter.formatVolume(owner.getDataSource(), indicatorValues[index]));
            valueLabel2.setText(secondValues[index] == Double.MIN_VALUE ? "" : PriceFormatter.formatVolume(owner.getDataSource(), secondValues[index]));
            float tk = PriceFormat.trendOf(tertiaryValues, index);
            ColorPalette.setTextColorByChange(tk, valueView3);
            valueView3.setText(tertiaryValues[index] == Double.MIN_VALUE ? "" :
                    PriceFormatter.formatSignedVolume(owner.getDataSource(), tertiaryValues[index], true));
        }

        /**
         * Subclasses supply the FundamentalSnapshot.BrokerUpdateType values their series uses.
         */
        abstract FundamentalSnapshot.BrokerUpdateType[] getLines();

        public int getLineCount() {
            return 3;
        }

    }

    public class BiasSeries implements ChartIndicator   // price difference against the index
    {
        @Override
        public void calculate() {
            indicatorValues = fillMinValues(indicatorValues);
            // The index list is copied before the checks; values are computed only for daily
            // periods with bars present, otherwise the filled array stays as it is.
            List<PriceBar> index = new ArrayList<PriceBar>(owner.getIndexData());
            if (dataCount == 0 || owner.getPeriod() != QuoteCache.Period.DAILY)
                return;
            if (bars == null)
                return;
            int ic = index.size();
            --ic;
            int j = 0;
            // j only moves forward, so both lists must share the same date order. If a bar's date
            // is not found, j returns to where its search began and only that bar keeps its fill value.
            for (int i = 0; i < dataCount; ++i) {
                // Example: bar dates 1, 2, 3 against index dates 1, 3. Date 1 matches at j 0 and j
                // becomes 1; date 2 scans past the end, so j returns to 1; date 3 then matches at
                // j 1.
                PriceBar o = bars.get(i);
                int day = o.getDate();
                int from = j;
                for (; j <= ic; ++j) {
                    PriceBar b = index.get(j);
                    b.getDate();
                    if (b.getDate() == day) {
                        // The bias is bar price minus index price on the same date; NaN becomes
                        // the marker and is not stored, and stored values pass through a float
                        // cast.
                        double bias = o.getPrice() - b.getPrice();
                        if (Double.isNaN(bias))
                            bias = Double.MIN_VALUE;
                        if (bias != Double.MIN_VALUE)
                            indicatorValues[i] = (float) (bias);
                        Log.d("ss", "on update values");
                        ++j;
                        break;
                    } else {
                        b.getDate();
                    }
                }
                if (j > ic)
                    j = from;
            }
        }

        @Override
        public void computeRange(int start, int end) {
            Log.d("ss", "updateMinMax");
            if (start < 0) start = 0;
            if (end >= dataCount) end = dataCount - 1;
            maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            // If the array is shorter than the window, the method returns with the infinities
            // still set.
            if (indicatorValues.length <= end) {
                return;
            }
            for (; start <= end; ++start) {
                if (indicatorValues[start] != Double.MIN_VALUE) {
                    if (maxValue < indicatorValues[start])
                        maxValue = indicatorValues[start];
                    if (minValue > indicatorValues[start])
                        minValue = indicatorValues[start];
                }
            }
            // The range is made symmetric around zero from the larger magnitude: values -3..2 give
            // -3..3, and -1..4 give -4..4.
            if (Math.abs(minValue) >= Math.abs(maxValue))
                maxValue = Math.abs(minValue);
            else if (Math.abs(minValue) < Math.abs(maxValue))
                minValue = -maxValue;
            // Requests a redraw of the view now that the range has changed.
            invalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn while maxValue is 0.
            if (maxValue != 0)
                drawLineSeries(canvas, 0xFFFF00FF, indicatorValues);
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void updateLabels() {
            String p_last = getResources().getString(AppResources.StringRes.future_price_diff) + ":";
            titleView.setText(p_last);
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void showValuesAt(int index) {
            // An index beyond the computed values leaves the label unchanged.
            if (indicatorValues.length <= index)
                return;
            double t = indicatorValues[index];
            // The label is colored from the bias value itself rather than from
            // PriceFormat.trendOf.
            ColorPalette.setTextColorByChange(t, valueLabel1);
            if (t != Double.MIN_VALUE && t != Double.NaN)
                valueLabel1.setText(PriceFormatter.formatDifference(owner.getDataSource(), indicatorValues[index]));
            else
                valueLabel1.setText("");
        }

        public int getLineCount() {
            return 1;
        }
    }

}
