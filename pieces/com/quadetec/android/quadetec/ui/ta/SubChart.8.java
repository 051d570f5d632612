/*
 * Draws a sub-chart view that keeps several indicator renderers behind the ChartIndicator
 * contract, with the active one chosen through branch, and shows the formula-driven SeriesLoader
 * in full. SeriesLoader's FormulaLoader passes price bars to an EquationIndicatorCalculator, whose
 * listener writes each result into one of three per-bar arrays owned by the outer view. The
 * listener then posts work to the UI thread to recompute the range and reselect the crosshair bar.
 * computeRange fills the shared minValue and maxValue that drawing scales against. showValuesAt
 * and signAt read the same arrays to fill the value labels and a long or short message.
 * FormulaLoader.load must run before updateValues, which does nothing until a calculator exists.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.broker.BrokerSymbolListEntry;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.Condition;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.loader.Period;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.EquationIndicatorCalculator;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SubChart extends View {
    /**
     * Colour of the second formula series in SeriesLoader.draw; the first series uses
     * Color.MAGENTA.
     */
    protected static final int COLOR_BLUE = Color.rgb(95, 159, 255);
    /**
     * Colour of the third formula series in SeriesLoader.draw.
     */
    protected static final int orangeColor = Color.rgb(255, 128, 16);
    protected static final int yellowColor = Color.rgb(224, 224, 150);
    /**
     * Static, so every SubChart instance in the process shares these two lists.
     */
    public static List<BrokerSymbolListEntry> branchList1 = new ArrayList<BrokerSymbolListEntry>();
    public static List<BrokerSymbolListEntry> branchList2 = new ArrayList<BrokerSymbolListEntry>();
    /**
     * One renderer instance per indicator kind is created with the view and kept for its lifetime;
     * branch.getRenderer(this) decides which one is active.
     */
    private final ChartIndicator arbrIndicator = new ArbrChart();
    private final ChartIndicator bandMode = new ObvIndicator();
    private final ChartIndicator biasIndicator = new BiasIndicator();
    private final ChartIndicator branch3Indicator = new BranchValueLayer();

    private final ChartIndicator kdLayer = new KdSeries();

    private final ChartIndicator amountSeries = new PsyIndicator();
    private final ChartIndicator defaultRenderer = new MacdIndicator();
    /**
     * Number of bars; it bounds the indexes that signAt and showValuesAt accept and is passed to
     * each formula calculation.
     */
    private int dataCount;

    private TextView accountLabel;
    private TextView thirdTitleView;

    /**
     * Selects the active renderer; the listener compares branch.getRenderer(SubChart.this) against
     * SeriesLoader before it stores results or reloads.
     */
    private IndicatorType branch;
    LinearGradient gradient;
    /**
     * Per-bar results of the first formula, indexed like bars, where Double.MIN_VALUE marks a bar
     * without a value; secondValues and tertiaryValues follow the same layout for formulas two and
     * three.
     */
    private double[] indicatorValues = new double[0];
    private ImageView iconView;

    /**
     * Bars currently shown; stays null until data is set, and the listener checks for null before
     * reading it.
     */
    private List<PriceBar> bars = null;
    private final ChartIndicator priceIndicator = new PercentRatioSeries();
    private double[] secondValues = new double[0];

    private double[] tertiaryValues = new double[0];
    private TextView titleView;
    /**
     * Vertical range shared by all renderers, rewritten by each computeRange call; drawing and
     * getScaleMode read it.
     */
    private double maxValue, minValue;
    private TextView valueLabel1;
    private TextView valueLabel2;
    private TextView valueView3;
    private SubValueView valueView;
    private TaChartFragment owner;

    private static String EMPTY_TEXT2 = "";

    /**
     * Contract each sub-chart indicator fulfils: getLineCount gives the number of header lines,
     * computeRange sets the range for a visible bar window, draw paints, showValuesAt fills the
     * labels for one bar, updateLabels refreshes the titles and reset clears state.
     */
    interface ChartIndicator {
        int getLineCount();

        void showValuesAt(int index);

        void computeRange(int visibleStart, int visibleEnd);

        void draw(Canvas canvas);

        void reset();

        void updateLabels();
    }

    /**
     * Indicator built from up to three custom formulas, each with its own display mode.
     * The values are computed in the background by a {@link FormulaLoader}.
     */
    public class SeriesLoader implements ChartIndicator {
        FormulaLoader loader;
        /**
         * Whether formulas one, two and three are shown; the srcMode fields pick how each is
         * drawn: 0 as a line, 1 as bars and 2 as dots that also carry the long or short signal.
         */
        boolean enabled1;
        boolean enabled2;
        boolean enabled3;
        int srcMode1;
        int srcMode2;
        int srcMode3;
        /**
         * Range of the bars' getBarValue over the visible window, used to place mode-2 dots
         * instead of the formula's own range.
         */
        double barMaxValue;
        double barMinValue;
        String label1;
        String label2;
        String label3;
        List<Condition> param1;
        List<Condition> param2;
        /**
         * Number of header lines returned by getLineCount; abbreviate cuts titles harder as it
         * grows.
         */
        int _renderType;
        String longLabel;
        /**
         * Loaded lazily from resources on the first showValuesAt call that passes isComplete, then
         * reused.
         */
        String shortLabel;
        /**
         * Set to ask for one reload; onFinished clears it and calls loadData once the running
         * calculation ends.
         */
        boolean pendingUpdate = false;

        /**
         * Draws the enabled formula series.
         * @param aCanvas
         */
        @Override
        public void draw(Canvas aCanvas) {

            // Series are painted in order one, two, three, so a later series is drawn over an
            // earlier one.
            if (isEnabled1()) {
                drawSeries(aCanvas, Color.MAGENTA, indicatorValues, srcMode1);
            }

            if (isEnabled2()) {
                drawSeries(aCanvas, COLOR_BLUE, secondValues, srcMode2);
            }

            if (isEnabled3()) {
                drawSeries(aCanvas, orangeColor, tertiaryValues, srcMode3);
            }

        }

        /**
         * Signal of the first series drawn in mode 2 at the given bar:
         * 0 for long, 1 for short, -1 for none.
         * @param x
         * @return
         */
        public int signAt(int x) {
            // Indexes outside the loaded bars yield no signal rather than an array error.
            if (x < 0 || x >= dataCount) {
                return -1;
            }

            // Double.MIN_VALUE marks a bar without a value
            if (enabled1 && srcMode1 == 2) {
                if (x < indicatorValues.length && indicatorValues[x] != Double.MIN_VALUE) {
                    return indicatorValues[x] >= 0.0 ? 0 : 1;
                }
            } else if (enabled2 && srcMode2 == 2) {
                if (x < secondValues.length && secondValues[x] != Double.MIN_VALUE) {
                    return secondValues[x] >= 0.0 ? 0 : 1;
                }
            } else if (enabled3 && srcMode3 == 2) {
                if (x < tertiaryValues.length && tertiaryValues[x] != Double.MIN_VALUE) {
                    return tertiaryValues[x] >= 0.0 ? 0 : 1;
                }
            }

            return -1;
        }

        /**
         * Shows the values at the given bar in the value labels.
         * @param index
         */
        @Override
        public void showValuesAt(int index) {

            // Values below 1 keep up to four decimals, so 0.123456 shows as "0.1235"; other values
            // use format2 with up to two decimals.
            DecimalFormat format = new DecimalFormat("0.####");
            DecimalFormat format2 = new DecimalFormat("0.##");

            // An out-of-range index, such as a crosshair past the last bar, blanks all three
            // labels.
            if (index < 0 || index >= dataCount) {
                valueLabel1.setText("");
                valueLabel2.setText("");
                valueView3.setText("");

                return;
            }

            if (isEnabled1() && index < indicatorValues.length) {
                // The trend at this bar sets both the label colour and the arrow appended after
                // the number.
                double diff = PriceFormat.trendOf(indicatorValues, index);
                ColorPalette.setTextColorByChange(diff, valueLabel1);

                if (indicatorValues[index] == Double.MIN_VALUE) {
                    valueLabel1.setText("");
                } else {

                    String value;

                    // Magnitudes above 999999 go to the large-number formatter; the rest of the
                    // label is built from the value string.
                    if (Math.abs(indicatorValues[index]) > 999999) {
                        value = PriceFormatter.formatLargeNumber(owner.getDataSource(), indicatorValues[index]);
                    } else if (Math.abs(indicatorValues[index]) < 1) {
                        value = format.format(indicatorValues[index]);
                    } else {
                        // The price formatter's "----" placeholder is turned into "0.0" before
                        // parseDouble, which would otherwise throw; if formatPrice gives
                        // "12.3456", format2 shows "12.35".
                        value = PriceFormatter.formatPrice(owner.getDataSource(), indicatorValues[index]);
                        value = value.contains("----") ? "0.0" : value;
                        value = format2.format(Double.parseDouble(value));
                    }

                    // Covers the large-number branch as well, whose output might also contain the
                    // placeholder.
                    value = value.contains("----") ? "0.0" : value;
                    valueLabel1.setText(value + PriceFormat.arrowOf(diff));
                }
            }

            if (isEnabled2() && index < secondValues.length) {
                double diff = PriceFormat.trendOf(secondValues, index);
                ColorPalette.setTextColorByChange(diff, valueLabel2);

                if (secondValues[index] == Double.MIN_VALUE) {
                    valueLabel2.setText("");
                } else {

                    String value;

                    if (Math.abs(secondValues[index]) > 999999) {
                        value = PriceFormatter.formatLargeNumber(owner.getDataSource(), secondValues[index]);
                    } else if (Math.abs(secondValues[index]) < 1) {
                        value = format.format(secondValues[index]);
                    } else {
                        value = PriceFormatter.formatPrice(owner.getDataSource(), secondValues[index]);
                        value = value.contains("----") ? "0.0" : value;
                        value = format2.format(Double.parseDouble(value));
                    }

                    value = value.contains("----") ? "0.0" : value;
                    valueLabel2.setText(value + PriceFormat.arrowOf(diff));
                }
            }

            if (isEnabled3() && index < tertiaryValues.length) {
                double diff = PriceFormat.trendOf(tertiaryValues, index);
                ColorPalette.setTextColorByChange(diff, valueView3);

                if (tertiaryValues[index] == Double.MIN_VALUE) {
                    valueView3.setText("");
                } else {

                    String value;

                    if (Math.abs(tertiaryValues[index]) > 999999) {
                        value = PriceFormatter.formatLargeNumber(owner.getDataSource(), tertiaryValues[index]);
                    } else if (Math.abs(tertiaryValues[index]) < 1) {
                        value = format.format(tertiaryValues[index]);
                    } else {
                        value = PriceFormatter.formatPrice(owner.getDataSource(), tertiaryValues[index]);
                        value = value.contains("----") ? "0.0" : value;
                        value = format2.format(Double.parseDouble(value));
                    }

                    value = value.contains("----") ? "0.0" : value;
                    valueView3.setText(value + PriceFormat.arrowOf(diff));
                }
            }

            // The long or short message is shown only when isComplete holds; labels above are
            // filled either way.
            if (isComplete()) {
                if (longLabel == null) {
                    longLabel = owner.getResources().getString(R.string.Long);
                }

                if (shortLabel == null) {
                    shortLabel = owner.getResources().getString(R.string.Short);
                }

                int result = signAt(index);
                // A signal of -1 maps to a null message, which is passed with the up colour
                // because only result 1 selects the down colour.
                String message = result == 0 ? longLabel : result == 1 ? shortLabel : null;
                valueView.showMessage(message, result > 0 ? ColorPalette.downTextColor : ColorPalette.upTextColor);
            }
        }

        public void drawSeries(Canvas aCanvas, int aColor, double[] values, int aMode) {
            // aColor is used only by the line mode; bars and dots are drawn without it.
            switch (aMode) {
                case 1: //draw bar
                    // Bar style follows the shared range: a range crossing zero gets bipolar bars,
                    // an all-non-positive range gets fill bars and anything else plain bars.
                    int scaleMode = getScaleMode();

                    if (getScaleMode() == 1) {
                        drawBipolarBars(aCanvas, values);
                    } else if (scaleMode == 2) {
                        drawFillBars(aCanvas, values);
                    } else {
                        drawBars(aCanvas, values);
                    }

                    break;

                case 2:
                    // Dots are scaled by the bar range that computeRange gathers for mode-2
                    // series, not by the formula values.
                    drawDotSeries(aCanvas, values, barMinValue, barMaxValue);
                    break;

                case 0: //draw line chart
                    drawLineSeries(aCanvas, aColor, values);
                    break;

                default:
                    break;
            }
        }

        // 2: range is all at or below zero, 1: range crosses zero, 0: otherwise
        public int getScaleMode() {
            // Example: min -3 and max 0 gives 2; min -3 and max 5 gives 1; min 0 and max 5 gives
            // 0.
            if (getMinValue() < 0.0 && getMaxValue() <= 0.0) {
                return 2;
            }

            if (getMinValue() < 0.0 && getMaxValue() > 0.0) {
                return 1;
            }

            return 0;
        }

        @Override
        public int getLineCount() {
            return _renderType;
        }

        @Override
        public void updateLabels() {
            // Settings are reloaded first so the enabled flags, labels and line count read below
            // are current.
            loadSettings();
            int type = getLineCount();

            if (isEnabled1()) {
                titleView.setText(abbreviate(type, label1) + ":");
            }

            if (isEnabled2()) {
                accountLabel.setText(abbreviate(type, label2) + ":");
            }

            if (isEnabled3()) {
                thirdTitleView.setText(abbreviate(type, label3) + ":");
            }
        }

        /**
         * Shortens a title so that the given number of titles fit in the header.
         * @param mode
         * @param label
         * @return
         */
        public String abbreviate(int mode, String label) {
            // Titles are cut to 3 characters for three lines, 5 for two and 7 otherwise; with two
            // lines "MyFormula" becomes "MyFor", while labels within the limit come back
            // unchanged.
            if (mode == 3) {

                if (label.length() > 3) {
                    return label.substring(0, 3);
                }

            } else if (mode == 2) {

                if (label.length() > 5) {
                    return label.substring(0, 5);
                }
            } else {

                if (label.length() > 7) {
                    return label.substring(0, 7);
                }
            }

            return label;
        }

        /**
         * Computes the value range of the enabled series between the given bar indexes.
         * Series in mode 2 take their range from the bars instead of their own values.
         * @param visibleStart
         * @param visibleEnd
         */
        @Override
        public void computeRange(int visibleStart, int visibleEnd) {
            // The range starts inverted so the first value seen replaces both ends;
            // Double.MIN_VALUE is the smallest positive double, so if no visible value exceeds it,
            // as when all are negative, maxValue is later reset to 0.
            minValue = Double.MAX_VALUE;
            maxValue = Double.MIN_VALUE;
            barMinValue = Double.MAX_VALUE;
            barMaxValue = Double.MIN_VALUE;

            synchronized (indicatorValues) {

                if (isEnabled1() && indicatorValues.length != 0) {

                    // The window is clamped to the array, so a visibleEnd past the last computed
                    // value stops at length - 1.
                    int firstVisibleIndex = visibleStart >= 0 ? visibleStart : 0;
                    int lastVisibleIndex = visibleEnd < indicatorValues.length ? visibleEnd : indicatorValues.length - 1;

                    if (srcMode1 != 2) {

                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            // Bars without a value do not widen the range.
                            if (indicatorValues[index] == Double.MIN_VALUE) {
                                continue;
                            }

                            if (maxValue < indicatorValues[index]) {
                                maxValue = indicatorValues[index];
                            }

                            if (minValue > indicatorValues[index]) {
                                minValue = indicatorValues[index];
                            }
                        }
                    } else {
                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            // In mode 2 the bar prices define the dot range, counting only bars
                            // where the series has a value.
                            if (indicatorValues[index] == Double.MIN_VALUE || index >= bars.size()) {
                                continue;
                            }

                            if (barMaxValue < bars.get(index).getBarValue()) {
                                barMaxValue = bars.get(index).getBarValue();
                            }

                            if (barMinValue > bars.get(index).getBarValue()) {
                                barMinValue = bars.get(index).getBarValue();
                            }
                        }
                    }
                }
            }

            synchronized (secondValues) {

                if (isEnabled2() && secondValues.length != 0) {
                    int firstVisibleIndex = visibleStart >= 0 ? visibleStart : 0;
                    int lastVisibleIndex = visibleEnd < secondValues.length ? visibleEnd : secondValues.length - 1;

                    if (srcMode2 != 2) {

                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (secondValues[index] == Double.MIN_VALUE) {
                                continue;
                            }

                            if (maxValue < secondValues[index]) {
                                maxValue = secondValues[index];
                            }

                            if (minValue > secondValues[index]) {
                                minValue = secondValues[index];
                            }
                        }
                    } else {
                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            // The bar range is gathered by only the first mode-2 series; this loop
                            // adds nothing when series one is already in mode 2.
                            if (secondValues[index] == Double.MIN_VALUE || srcMode1 == 2 || index >= bars.size()) {
                                continue;
                            }

                            if (barMaxValue < bars.get(index).getBarValue()) {
                                barMaxValue = bars.get(index).getBarValue();
                            }

                            if (barMinValue > bars.get(index).getBarValue()) {
                                barMinValue = bars.get(index).getBarValue();
                            }
                        }
                    }
                }
            }

            synchronized (tertiaryValues) {

                if (isEnabled3() && tertiaryValues.length != 0) {

                    int firstVisibleIndex = visibleStart >= 0 ? visibleStart : 0;
                    int lastVisibleIndex = visibleEnd < tertiaryValues.length ? visibleEnd : tertiaryValues.length - 1;

                    if (srcMode3 != 2) {

                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (tertiaryValues[index] == Double.MIN_VALUE) {
                                continue;
                            }

                            if (maxValue < tertiaryValues[index]) {
                                maxValue = tertiaryValues[index];
                            }

                            if (minValue > tertiaryValues[index]) {
                                minValue = tertiaryValues[index];
                            }
                        }
                    } else {
                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            // Skipped when series one or two is already in mode 2, for the same
                            // reason.
                            if (tertiaryValues[index] == Double.MIN_VALUE || srcMode1 == 2 || srcMode2 == 2 || index >= bars.size()) {
                                continue;
                            }

                            if (barMaxValue < bars.get(index).getBarValue()) {
                                barMaxValue = bars.get(index).getBarValue();
                            }

                            if (barMinValue > bars.get(index).getBarValue()) {
                                barMinValue = bars.get(index).getBarValue();
                            }
                        }
                    }
                }
            }

            // An empty window, or one with no usable values, falls back to 0 at that end.
            if (maxValue == Double.MIN_VALUE) {
                maxValue = 0;
            }

            if (minValue == Double.MAX_VALUE) {
                minValue = 0;
            }

            // keep a range that crosses zero symmetric around it
            if (minValue < 0 && maxValue > 0) {
                double value = Math.abs(minValue);

                if (maxValue > value) {
                    minValue = -maxValue;
                } else {
                    maxValue = value;
                }
            }

            // A flat range, such as 4 to 4, becomes 0 to 4 so it keeps some height; 0 to 0 stays
            // flat.
            if (maxValue == minValue) {
                minValue = 0;
            }
        }

        /**
         * Runs the formula calculation for one series and writes the results into the value arrays.
         */
        public class FormulaLoader {
            /**
             * Which of the three formulas are sent to the calculator; updateValues passes null for
             * a disabled one.
             */
            boolean showFirst;
            boolean showSecond;
            boolean showThird;
            EquationIndicatorCalculator dataLoader;
            Period timeFrame;
            int rangeStart;
            int rangeEnd;
            /**
             * Full code of the data source given to the last load; null before any load.
             */
            String key = null;
            /**
             * Identifies this loader's results; the listener ignores callbacks whose indicator
             * index differs.
             */
            int seriesId;
            public TaChartFragment fragment;
            SeriesLoader parent;

            public FormulaLoader(int aId, SeriesLoader seriesLoader, TaChartFragment taChartFragment) {
                this.seriesId = aId;
                this.fragment = taChartFragment;
                this.parent = seriesLoader;
            }

            public void load(List<PriceBar> bars, Period period, CommodityRepository dataSource,
                    boolean showFirst, boolean showSecond, boolean showThird,
                    int rangeStart, int rangeEnd) {
                // load only stores settings and builds a fresh calculator with its listener; no
                // calculation starts until updateValues.
                key = dataSource.getFullCode();
                this.showFirst = showFirst;
                this.showSecond = showSecond;
                this.showThird = showThird;
                this.rangeStart = rangeStart;
                this.rangeEnd = rangeEnd;
                this.timeFrame = period;

                this.dataLoader = new EquationIndicatorCalculator(fragment.hostActivity, bars, period, dataSource, false);
                this.dataLoader.setListener(new LoadListener());
            }

            public Period getTimeFrame() {
                return timeFrame;
            }

            public String getKey() {
                return key;
            }

            public List<PriceBar> getItems() {
                if (dataLoader != null) {
                    return dataLoader.getBars();
                }

                return null;
            }

            public void updateValues(List<Condition> aParam1, List<Condition> aParam2, List<Condition> aParam3) {

                if (dataLoader == null) {
                    return;
                }

                // Runs over dataCount bars within rangeStart to rangeEnd, tagging results with
                // seriesId so the listener can match them.
                dataLoader.runCalculation(this.showFirst ? aParam1 : null,
                        this.showSecond ? aParam2 : null,
                        this.showThird ? aParam3 : null,
                        dataCount, this.rangeStart, this.rangeEnd, this.seriesId);
            }

            public void refresh() {
                if (dataLoader != null) {
                    // Cancels the running calculation if one exists; values already written to the
                    // arrays stay in place.
                    dataLoader.cancel();
                }
            }

            public boolean isReady() {
                if (dataLoader != null) {
                    // Returns the calculator's running state, and false when load has never been
                    // called.
                    return dataLoader.isRunning();
                }

                return false;
            }

            public class LoadListener implements EquationIndicatorCalculator.CalculationListener {
                @Override
                public boolean onValueReady(int chartIndicatorIndex, int lineIndex, CommodityRepository dataSource,
                        Period period, int index, int date, int time, double value) {
                    // Callbacks meant for another indicator slot return false and change nothing.
                    if (FormulaLoader.this.seriesId != chartIndicatorIndex) {
                        return false;
                    }

                    // Results are accepted only if the fragment still shows the same data source
                    // and period and the active renderer is still a SeriesLoader, so a finished
                    // calculation cannot write into a chart that has switched since.
                    if (dataSource.equals(FormulaLoader.this.fragment.getDataSource())
                            && period.equals(FormulaLoader.this.fragment.getPeriod())
                            && branch.getRenderer(SubChart.this) instanceof SeriesLoader) {

                        // Reads the outer view's bars, not the list handed to the calculator, so a
                        // bar replaced since the calculation started fails the date and time
                        // check.
                        List<PriceBar> source = SubChart.this.bars;

                        // only store values that still belong to the bar they were computed for
                        if (source != null && index < source.size()
                                && source.get(index).getDate() == date
                                && source.get(index).getTime() == time) {

                            // lineIndex 1, 2 and 3 map to the first, second and third arrays; an
                            // index beyond an array is dropped rather than thrown.
                            if (lineIndex == 1) {
                                if (index < indicatorValues.length) {
                                    indicatorValues[index] = value;
                                }
                            } else if (lineIndex == 2) {
                                if (index < secondValues.length) {
                                    secondValues[index] = value;
                                }
                            } else if (lineIndex == 3 && index < tertiaryValues.length) {
                                tertiaryValues[index] = value;
                            }

                            // Only values inside the main chart's visible window trigger a redraw;
                            // values off screen are stored silently.
                            if (FormulaLoader.this.fragment.mainChart.getStartIndex() <= index
                                    && FormulaLoader.this.fragment.mainChart.getEndIndex() >= index) {
                                // View updates are posted to the UI thread, since this callback
                                // may arrive from the calculator's thread.
                                FormulaLoader.this.fragment.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The range is recomputed from the main chart's current
                                        // window, which may have moved since the value arrived.
                                        SubChart.this.setRange(FormulaLoader.this.fragment.mainChart.getStartIndex(),
                                                FormulaLoader.this.fragment.mainChart.getEndIndex());

                                        // The crosshair bar is reselected so its labels show the
                                        // new value.
                                        if (FormulaLoader.this.fragment.isCrossInfoShown()) {
                                            SubChart.this.selectIndex(FormulaLoader.this.fragment.getCurrentIndex());
                                        }
                                    }
                                });
                            }
                        }

                        // True means the callback matched the current chart state, even when the
                        // value was dropped as stale.
                        return true;
                    }

                    return false;
                }

                @Override
                public void onFinished() {
                    if (SeriesLoader.this.pendingUpdate) {
                        // The flag is cleared before loadData so only one reload follows per
                        // request.
                        SeriesLoader.this.pendingUpdate = false;

                        // The reload is skipped if the user has switched to another indicator in
                        // the meantime.
                        if (branch.getRenderer(SubChart.this) instanceof SeriesLoader) {
                            SubChart.this.loadData();
                        }
                    }
                }
            }
        }
    }
}
