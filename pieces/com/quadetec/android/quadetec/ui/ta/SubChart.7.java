/*
 * A chart view that holds three per-bar double arrays (indicatorValues, secondValues,
 * tertiaryValues) as shared output, and its nested series classes overwrite them in their
 * calculate methods. The institutional-trade series pass each array through fillMinValues and walk
 * the price bars and trade records forward together by date. For each bar that has a record with
 * the same date they write a buy or long total, a sell or short total and their difference, and
 * most of them then rescale the shared maxValue and minValue. SeriesLoader instead compares the
 * current bars with what its FormulaCalculator last loaded, picks the bar range to recompute and
 * runs the load on a background thread. Its reset drops the loader so that the next computeRange
 * starts from the first-call path.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.ConditionFactory;
import com.quadetec.android.quadetec.data.equationscreener.SubchartStore;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import java.util.Arrays;
import java.util.List;

/**
 * The inner classes below are non-static, so each one reads and replaces this view's bars,
 * dataCount, owner and result arrays through SubChart.this.
 */
public class SubChart extends View {

    private static Object[] branchIdArray;
    protected static final int orangeColor = Color.rgb(255, 128, 16);
    protected static final int yellowColor = Color.rgb(224, 224, 150);
    private static String EMPTY_TEXT1 = "";
    private static String EMPTY_TEXT2 = "";

    /**
     * Supplies the stock info, data source and period that the series read. It is dereferenced
     * without a null check once dataCount is non-zero or a loader is built.
     */
    private TaChartFragment owner;
    /**
     * Upper bound of every bar loop below, so it must not exceed bars.size().
     */
    private int dataCount;
    private IndicatorType branch;
    /**
     * The series treat Double.MIN_VALUE here, and Double.MAX_VALUE in minValue, as meaning no
     * value was recorded.
     */
    private double maxValue;
    private double minValue;
    LinearGradient gradient;
    /**
     * One instance of each indicator, created once per view and kept for the view's lifetime.
     */
    private final ChartIndicator priceLineLayer = new PriceLineSeries();
    private final ChartIndicator defaultRenderer = new MacdIndicator();
    private final ChartIndicator biasIndicator = new BiasIndicator();
    private final ChartIndicator bandMode = new ObvIndicator();
    private final ChartIndicator macdLayer = new MacdSeries();
    private final ChartIndicator kdLayer = new KdSeries();
    private final ChartIndicator oscIndicator = new OscChart();
    private final ChartIndicator bollingerLayer = new BollingerSeries();
    private final ChartIndicator emptyStrategy = new ObvSeries();
    private final ChartIndicator divergenceLayer = new DivergenceSeries();
    private final ChartIndicator foreignRatioIndicator = new RatioPercentSeries();
    private final ChartIndicator amountOffsetIndicator = new QuerySession();
    private final ChartIndicator branch3Indicator = new BranchValueLayer();
    private final ChartIndicator biasLayer = new BiasSeries();
    private final ChartIndicator kdRenderer = new LabelIndicator();
    /**
     * Stays null until assigned; the series call bars.get only when dataCount is above zero.
     */
    private List<PriceBar> bars = null;
    /**
     * Parallel per-bar outputs shared by every series. Each calculate replaces the array
     * references through fillMinValues rather than writing into a fresh array of its own.
     */
    private double[] indicatorValues = new double[0];
    private double[] secondValues = new double[0];
    private double[] tertiaryValues = new double[0];

    /**
     * Common contract of the layers this view holds: calculate fills the shared arrays, while the
     * other methods take a bar index, a bar range or a Canvas.
     */
    interface ChartIndicator {
        int getLineCount();

        void showValuesAt(int index);

        void computeRange(int start, int end);

        void draw(Canvas canvas);

        void calculate();

        void updateLabels();
    }

    /**
     * Sums the long and short open interest of broker, foreign and fund records for each matching
     * bar date.
     */
    public class FutureTradeCombinedSeries extends IndicatorSeries {
        public FutureTradeCombinedSeries() {
            super();
        }

        @Override
        public void calculate() {
            // The arrays are reset before the early returns, so a non-daily period, zero bars or a
            // missing statement still leave freshly filled arrays.
            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            // The three lists are paired by position, and the date comes only from the broker
            // list, so the foreign and fund records at index i count as the same day.
            List<FinancialStatements.Amount> amountsType1 = statement.getBrokerTrades().getRecords();
            List<FinancialStatements.Amount> amountsType2 = statement.getForeignTrades().getRecords();
            List<FinancialStatements.Amount> amountsType3 = statement.getFundTrades().getRecords();
            int aSize = amountsType1.size();
            int aSize2 = amountsType2.size();
            int aSize3 = amountsType3.size();

            // Uses the shortest list's length so that get(i) stays in range on all three lists.
            // For example, lengths 30, 28 and 29 give 28.
            int size = aSize;
            size = Math.min(size, aSize2);
            size = Math.min(size, aSize3);

            // The record cursor i is never reset between bars, so the walk only moves forward, and
            // a record is matched only when records and bars are both in ascending date order.
            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                // The short bar date is widened to int when it is compared with aTime.
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    FinancialStatements.Amount amount1 = amountsType1.get(i);
                    FinancialStatements.Amount amount2 = amountsType2.get(i);
                    FinancialStatements.Amount amount3 = amountsType3.get(i);
                    int aTime = amount1.getDate();
                    // A record newer than this bar ends the search for this bar and is kept for
                    // later bars. For example, with bar dates 5, 6, 8 and record dates 4, 6, 7, 8:
                    // bar 5 skips 4 and stops at 6 with no write, bar 6 matches, and bar 8 skips 7
                    // and matches 8.
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        // Long and short totals across the three sources; dif is their net
                        // position.
                        double value1 = amount1.getLongOpenInterest() + amount2.getLongOpenInterest() + amount3.getLongOpenInterest();
                        double value2 = amount1.getShortOpenInterest() + amount2.getShortOpenInterest() + amount3.getShortOpenInterest();
                        double dif = value1 - value2;

                        // NaN is mapped to Double.MIN_VALUE so that the checks below skip the
                        // write, and the slot keeps what fillMinValues gave it.
                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        // A matched record is consumed and the search moves to the next bar, so
                        // each bar takes at most one record.
                        i++;
                        break;
                    }
                }
            }
        }

        /**
         * The three update types this series declares; the last two single-source series below
         * each return one of these.
         */
        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER
            };
        }
    }

    /**
     * Same date walk as the combined series, but it sums buy and sell volume and rescales the
     * range afterwards.
     */
    public class FutureTradeAlignedSeries extends IndicatorSeries {
        public FutureTradeAlignedSeries() {
            super();
        }

        @Override
        public void calculate() {
            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType1 = statement.getBrokerTrades().getRecords();
            List<FinancialStatements.Amount> amountsType2 = statement.getForeignTrades().getRecords();
            List<FinancialStatements.Amount> amountsType3 = statement.getFundTrades().getRecords();
            // When two sizes tie for smallest, neither strict comparison holds and the fund list's
            // size is taken even if it is larger. The per-step checks inside the loop then stop
            // before any list is read past its end.
            int size = 0;

            if (amountsType1.size() < amountsType2.size() && amountsType1.size() < amountsType3.size()) {
                size = amountsType1.size();
            } else if (amountsType2.size() < amountsType1.size() && amountsType2.size() < amountsType3.size()) {
                size = amountsType2.size();
            } else size = amountsType3.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    // These bounds checks let the walk end for the current bar when any list runs
                    // out, whatever size was chosen above.
                    if (i >= amountsType1.size()) break;
                    if (i >= amountsType2.size()) break;
                    if (i >= amountsType3.size()) break;
                    FinancialStatements.Amount amount1 = amountsType1.get(i);
                    FinancialStatements.Amount amount2 = amountsType2.get(i);
                    FinancialStatements.Amount amount3 = amountsType3.get(i);
                    int aTime = amount1.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        // Buy and sell volume of the three sources for the matching date; dif is
                        // net buying.
                        double value1 = amount1.getBuyVolume() + amount2.getBuyVolume() + amount3.getBuyVolume();
                        double value2 = amount1.getSellVolume() + amount2.getSellVolume() + amount3.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            // maxValue and minValue are not set in this method. The sentinel values become 0, and
            // any other value is halved, for example a maxValue of 1200 becomes 600 and a minValue
            // of -400 becomes -200.
            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER
            };
        }
    }

    /**
     * Single-source version that reads only the broker records, so no size reconciliation is
     * needed.
     */
    public class BrokerTradeSeries extends IndicatorSeries {
        public BrokerTradeSeries() {
            super();
        }

        @Override
        public void calculate() {

            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            // Walks the list the same forward way, and each bar takes at most one record with its
            // own date.
            List<FinancialStatements.Amount> amountsType1 = statement.getBrokerTrades().getRecords();
            int size = amountsType1.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    FinancialStatements.Amount amount1 = amountsType1.get(i);
                    int aTime = amount1.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount1.getBuyVolume();
                        double value2 = amount1.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            // Same rescaling as in FutureTradeAlignedSeries: a sentinel becomes 0, and any other
            // value is halved.
            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER
            };
        }
    }

    /**
     * Reads only the fund records; buy, sell and their difference go to the three arrays as in the
     * broker series.
     */
    public class FundTradeSeries extends IndicatorSeries {
        public FundTradeSeries() {
            super();
        }

        @Override
        public void calculate() {

            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType2 = statement.getFundTrades().getRecords();
            int size = amountsType2.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    FinancialStatements.Amount amount2 = amountsType2.get(i);
                    int aTime = amount2.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount2.getBuyVolume();
                        double value2 = amount2.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            // A sentinel becomes 0, and any other value is halved.
            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND
            };
        }
    }

    /**
     * Reads only the foreign records and otherwise matches the broker and fund series.
     */
    public class ForeignTradeSeries extends IndicatorSeries {
        public ForeignTradeSeries() {
            super();
        }

        @Override
        public void calculate() {
            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType3 = statement.getForeignTrades().getRecords();
            int size = amountsType3.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    FinancialStatements.Amount amount3 = amountsType3.get(i);
                    int aTime = amount3.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount3.getBuyVolume();
                        double value2 = amount3.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            // A sentinel becomes 0, and any other value is halved.
            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN
            };
        }
    }

    /**
     * Runs user formulas for up to three lines of the sub-chart slot given by index, delegating
     * the work to a FormulaCalculator on a worker thread.
     */
    public class SeriesLoader implements ChartIndicator {
        /**
         * Null until the first computeRange, and set back to null by reset, which sends the next
         * computeRange down the first-call path.
         */
        FormulaCalculator loader;
        /**
         * Per-line switches read from SubchartStore; a line counts as enabled only when its chart
         * type equals 1.
         */
        boolean enabled1;
        boolean enabled2;
        boolean enabled3;
        /**
         * Per-line op parameters. Only whether a value equals 2 matters in the checks below.
         */
        int mode1;
        int mode2;
        int mode3;
        /**
         * These shadow SubChart's fields of the same names, so unqualified maxValue and minValue
         * inside this class refer to these.
         */
        double maxValue;
        double minValue;
        String label1;
        String label2;
        String label3;
        List<ConditionFactory.Condition> results1;
        List<ConditionFactory.Condition> paramsFirst;
        List<ConditionFactory.Condition> paramsSecond;
        int renderType;
        String longLabel;
        String shortLabel;
        int index;
        /**
         * Non-null while a started load thread is remembered; calculate starts a new thread only
         * when this is null, and each range that needs work clears it first.
         */
        Thread worker;
        /**
         * Set when computeRange finds the loader ready and returns no range.
         */
        boolean pendingUpdate = false;

        SeriesLoader(int index) {
            setIndex(index);
            loadSettings();
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * True when any enabled line has a mode other than 2. For example, enabled1 with mode1 2
         * and enabled2 with mode2 0 gives true.
         */
        public boolean needsUpdate() {
            return (this.enabled1 && this.mode1 != 2)
                    || (this.enabled2 && this.mode2 != 2)
                    || (this.enabled3 && this.mode3 != 2);
        }

        /**
         * Needs at least one enabled line in mode 2 and no enabled line in another mode; in the
         * example above this gives false.
         */
        public boolean isComplete() {
            return ((this.enabled1 && this.mode1 == 2)
                    || (this.enabled2 && this.mode2 == 2)
                    || (this.enabled3 && this.mode3 == 2))
                    && !needsUpdate();
        }

        /**
         * On other products nothing is loaded, so the fields keep their defaults: false, 0 and
         * null.
         */
        public void loadSettings() {
            if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isFlagshipProduct()) {
                this.enabled1 = SubchartStore.getChartType(getIndex(), "1") == 1;
                this.enabled2 = SubchartStore.getChartType(getIndex(), "2") == 1;
                this.enabled3 = SubchartStore.getChartType(getIndex(), "3") == 1;
                this.mode1 = SubchartStore.getOpParam(getIndex(), 1);
                this.mode2 = SubchartStore.getOpParam(getIndex(), 2);
                this.mode3 = SubchartStore.getOpParam(getIndex(), 3);
                this.label1 = SubchartStore.getFormatName(getIndex(), "1");
                this.label2 = SubchartStore.getFormatName(getIndex(), "2");
                this.label3 = SubchartStore.getFormatName(getIndex(), "3");
                this.results1 = SubchartStore.loadFormulas(this.index + "to1");
                this.paramsFirst = SubchartStore.loadFormulas(this.index + "to2");
                this.paramsSecond = SubchartStore.loadFormulas(this.index + "to3");
                this.renderType = SubchartStore.getTotalChartType(getIndex());
            }
        }

        public boolean isEnabled1() {
            return this.enabled1;
        }

        public boolean isEnabled2() {
            return this.enabled2;
        }

        public boolean isEnabled3() {
            return this.enabled3;
        }

        // Returns the first and last bar index to recompute, or {-1, -1} when nothing is to be done.
        public int[] computeRange(List<PriceBar> items) {

            // The first call only creates the loader and asks for every bar. With an empty list
            // that gives {0, -1}, which calculate ignores. With one bar it gives {0, 0}, which
            // calculate loads like any other range.
            if (this.loader == null) {
                // Created with this loader as a back-reference, so the calculator can reach this
                // loader's settings.
                this.loader = new FormulaCalculator(getIndex(), this, SubChart.this.owner);
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
                this.worker = null;
                return new int[]{0, items.size() - 1};
            }

            // An empty list gives {0, 0}, which calculate tells apart from a one-bar range by
            // checking bars.size().
            if (items.size() == 0) {
                return new int[]{0, 0};
            }

            // A loader that has no items yet needs a full recompute from bar 0.
            if (this.loader.getItems() == null) {
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
                this.worker = null;
                return new int[]{0, items.size() - 1};
            }

            // Same symbol and period means a partial reload may be enough.
            if (this.loader.getKey().equals(SubChart.this.owner.getDataSource().getSymbol()) && this.loader.getTimeFrame().equals(SubChart.this.owner.getPeriod())) {
                // A ready loader asks for no range here; the update is only flagged through
                // pendingUpdate.
                if (this.loader.isReady()) {
                    this.pendingUpdate = true;
                    return new int[]{-1, -1};
                } else {
                    List<PriceBar> loader1Items = this.loader.getItems();
                    // Finds the first bar whose date, open, high, low, close or volume differs
                    // from the loaded copy, and recomputes from there to the end.
                    for (int i = 0, size = items.size(); i < size; i++) {
                        if (i < loader1Items.size()) {
                            if (items.get(i).getDate() != loader1Items.get(i).getDate() ||
                                    items.get(i).getOpen() != loader1Items.get(i).getOpen() ||
                                    items.get(i).getHigh() != loader1Items.get(i).getHigh() ||
                                    items.get(i).getVolume() != loader1Items.get(i).getVolume() ||
                                    items.get(i).getLow() != loader1Items.get(i).getLow() ||
                                    items.get(i).getClose() != loader1Items.get(i).getClose()) {
                                this.worker = null;
                                return new int[]{i, size - 1};
                            }
                        } else {
                            // The new list is longer than the loaded one and agrees up to here, so
                            // only the new tail is reloaded. Arrays.copyOfRange pads the arrays
                            // with 0.0 up to size. For example, 100 loaded bars and 101 identical
                            // current bars give {100, 100}.
                            this.worker = null;
                            SubChart.this.indicatorValues = Arrays.copyOfRange(SubChart.this.indicatorValues, 0, size);
                            SubChart.this.secondValues = Arrays.copyOfRange(SubChart.this.secondValues, 0, size);
                            SubChart.this.tertiaryValues = Arrays.copyOfRange(SubChart.this.tertiaryValues, 0, size);
                            return new int[]{i, size - 1};
                        }
                    }

                    // Every bar matched, including the case where the current list is shorter than
                    // the loaded one.
                    return new int[]{-1, -1};//nothing to update
                }
            } else {
                // A different symbol or period makes the old results meaningless, so the arrays
                // are reset first.
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);

                // A ready loader is refreshed and flagged instead of reloaded here.
                if (this.loader.isReady()) {
                    this.pendingUpdate = true;
                    this.loader.refresh();
                    return new int[]{-1, -1};
                } else {
                    this.worker = null;
                    return new int[]{0, items.size() - 1};
                }
            }
        }

        @Override
        public void calculate() {
            // The range is computed on the calling thread and captured final for the worker, so
            // computeRange's side effects on worker and the arrays happen before any thread
            // starts.
            final int[] range = computeRange(SubChart.this.bars);
            if (range[0] != -1 && range[1] != -1) {
                // Only the empty-list return of computeRange yields {0, 0} with no bars, so the
                // arrays are reset and no load starts.
                if (range[0] == 0 && range[1] == 0 && SubChart.this.bars.size() == 0) {
                    SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                    SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                    SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
                    return;
                }
                if (this.worker == null) {
                    this.worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loader is read again before each step and null-checked, because
                            // reset can set it to null while the worker runs.
                            FormulaCalculator current = SeriesLoader.this.loader;
                            if (current != null)
                                current.load(SubChart.this.bars, SubChart.this.owner.getPeriod(), SubChart.this.owner.getDataSource(),
                                        SeriesLoader.this.enabled1, SeriesLoader.this.enabled2, SeriesLoader.this.enabled3, range[0], range[1]);
                            current = SeriesLoader.this.loader;
                            if (current != null)
                                current.updateValues(SeriesLoader.this.results1,
                                        SeriesLoader.this.paramsFirst, SeriesLoader.this.paramsSecond);
                        }
                    });
                    // No handle to the result is returned; the worker reference blocks a second
                    // start until computeRange clears it.
                    this.worker.start();
                }
            }

        }

        /**
         * Only acts on the same products that loadSettings reads for, and on other products it
         * leaves the arrays unchanged.
         */
        public void reset() {
            if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isFlagshipProduct()) {

                if (this.loader != null) {
                    if (this.loader != null) {
                        if (this.loader.isReady()) {
                            this.loader.refresh();
                        }
                    }

                    // Clearing loader and worker makes the next computeRange take the first-call
                    // path and return a full range.
                    this.pendingUpdate = false;
                    this.loader = null;
                    this.worker = null;
                }
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            }
        }

        /**
         * Checks the enabled lines in order and stops at the first key, such as "3to2", that
         * SubchartStore.usesInstitutionalData reports true for.
         */
        public boolean hasPendingResults() {
            boolean usesFinancialData = false;
            if (isEnabled1()) {
                usesFinancialData = SubchartStore.usesInstitutionalData(getIndex() + "to" + 1);
            }
            if (isEnabled2() && !usesFinancialData) {
                usesFinancialData = SubchartStore.usesInstitutionalData(getIndex() + "to" + 2);
            }
            if (isEnabled3() && !usesFinancialData) {
                usesFinancialData = SubchartStore.usesInstitutionalData(getIndex() + "to" + 3);
            }

            return usesFinancialData;
        }

        /**
         * Delegates to SubchartStore with this slot's index and the three enable flags.
         */
        public FinancialStatements.BrokerUpdateType[] getRequiredTypes() {
            return SubchartStore.collectBrokers(getIndex(), isEnabled1(), isEnabled2(), isEnabled3());
        }
    }
}
