/*
 * Evaluates up to three screener expressions, each given as a list of Condition tokens, over a
 * fixed list of price bars. The tokens are turned into evaluator text with placeholder keys, and
 * each key gets a per-bar series (price fields, indicators, fundamentals, nested window flags or
 * smoothed sub-expressions) in a shared list. emitSignals then walks the bars from newest to
 * oldest, puts each key's value at that bar into the text, evaluates it with ExpressionEvaluator
 * and reports every value to the listener. Double.MIN_VALUE marks "no value" in every numeric
 * series. When multiPeriod is set, conditions on daily, weekly or monthly units read their own
 * bars and are mapped back onto the chart bars by date.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.ConditionFactory;
import com.quadetec.android.quadetec.data.equationscreener.ConditionFactory.Condition;
import com.quadetec.android.quadetec.data.equationscreener.ExpressionEvaluator;
import com.quadetec.android.quadetec.data.equationscreener.SubchartStore;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayStat;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalSummary;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.ta.TradeMarks;
import com.quadetec.android.quadetec.ui.ta.TrendParametersActivity.IndicatorParam;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;

/**
 * One instance keeps one copy of the chart bars, its period and the security. runCalculation can
 * run on it many times. The running and cancelled flags are reset when a run finishes, and
 * evaluateBooleans can also be called on its own.
 */
public class EquationIndicatorCalculator {

    /**
     * A named series indexed by bar position. It holds either numbers or flags. The key produced
     * by tokenizeExpression is its name, and substituteValues looks it up by that key for each
     * bar.
     */
    private class IndicatorSeries {
        String name;
        double[] values = new double[0];
        boolean[] booleans = new boolean[0];
        boolean booleanSeries = false;

        public boolean isBooleanSeries() {
            return booleanSeries;
        }

        public void setBooleanSeries(boolean booleanSeries) {
            this.booleanSeries = booleanSeries;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean[] getBooleans() {
            return this.booleans;
        }

        /**
         * Setting flags marks the series as boolean, so whichever setter ran last decides which
         * array substituteValues reads.
         */
        public void setBooleans(boolean[] booleans) {
            this.booleans = booleans;
            setBooleanSeries(true);
        }

        /**
         * Setting numbers clears the boolean mark. A series built by buildSeries is only ever one
         * kind.
         */
        public void setValues(double[] values) {
            this.values = values;
            setBooleanSeries(false);
        }

        public String getName() {
            return this.name;
        }

        public double[] getValues() {
            return this.values;
        }
    }

    /**
     * Receives one onValueReady call per bar and per non-empty expression, with seq 1, 2 or 3
     * naming the expression, and one onFinished call when the walk ends. emitSignals ignores the
     * boolean that onValueReady returns.
     */
    public interface CalculationListener {
        void onFinished();

        boolean onValueReady(int requestId, int seq, CommodityRepository security, Period period, int barIdx, int date, int time, double value);
    }

    /**
     * Pairs the evaluator text with the ordered list of keys in it. The list is the same object
     * the caller passed to tokenizeExpression, so clearing it through the spec also empties the
     * caller's list.
     */
    class ExpressionSpec {
        String expression;
        List<String> keys;

        public String getExpression() {
            return this.expression;
        }

        public void setExpression(String expression) {
            this.expression = expression;
        }

        public List<String> getKeys() {
            return this.keys;
        }

        public void setKeys(List<String> keys) {
            this.keys = keys;
        }
    }

    /**
     * Computes a plain (unsmoothed) average true range over source. computeIndicator replaces the
     * default source with the bars of the condition's unit.
     */
    private class TrueRangeCalculator {
        List<PriceBar> source = EquationIndicatorCalculator.this.bars;

        /**
         * Averages trueRange over the length bars ending at index. Each bar also reads the close
         * of the bar before it, so index - length must be at least 0. For example, index 5 with
         * length 3 sums the true ranges of bars 5, 4 and 3, which touches bars 2 to 5.
         */
        private float averageTrueRange(int index, int length) {
            float count = 0.0f;
            for (int i = index; i > index - length; i--) {
                count += trueRange(i);
            }
            return count / ((float) length);
        }

        /**
         * The true range is the largest of high minus low, the gap from high to the previous close
         * and the gap from low to the previous close, all as absolute values.
         */
        private float trueRange(int index) {
            return maxOfThree(Math.abs(source.get(index).getHigh() - source.get(index).getLow()), Math.abs(source.get(index).getHigh() - source.get(index - 1).getClose()), Math.abs(source.get(index).getLow() - source.get(index - 1).getClose()));
        }

        /**
         * Returns the largest argument. On a tie the later argument wins, which gives the same
         * number.
         */
        private float maxOfThree(float first, float second, float third) {
            if (!(first > second)) {
                first = second;
            }
            return !(first > third) ? third : first;
        }
    }

    /**
     * Computes a commodity channel index over source: the distance of the typical price from its
     * mean, divided by 0.015 times the mean absolute deviation. If all typical prices in the
     * window are equal, the deviation is zero and float division gives an infinite or NaN value,
     * which substituteValues later refuses.
     */
    private class CciCalculator {
        List<PriceBar> source = EquationIndicatorCalculator.this.bars;

        private float cciAt(int index, int length) {
            // For example, a typical price of 105, a mean of 100 and a mean deviation of 2 give 5
            // / 0.03, about 166.7.
            return (typicalPrice(index) - meanTypical(index, length)) / (meanDeviation(index, length) * 0.015f);
        }

        /**
         * The typical price of a bar is the plain average of its high, low and close.
         */
        private float typicalPrice(int index) {
            PriceBar priceBar = source.get(index);
            return (priceBar.getHigh() + priceBar.getLow() + priceBar.getClose()) / 3.0f;
        }

        /**
         * Averages the typical price over the length bars ending at index, so index - length + 1
         * must be 0 or more.
         */
        private float meanTypical(int index, int length) {
            float count = 0.0f;
            for (int i = index; i > index - length; i--) {
                count += typicalPrice(i);
            }
            return count / ((float) length);
        }

        /**
         * Recomputes meanTypical for every bar in the window, so the cost grows with the square of
         * length.
         */
        private float meanDeviation(int index, int length) {
            float count = 0.0f;
            for (int i = index; i > index - length; i--) {
                count += Math.abs(typicalPrice(i) - meanTypical(index, length));
            }
            return count / ((float) length);
        }
    }

    String name;
    /**
     * The period of the chart bars. Its ordinal is compared with each condition's unit to decide
     * whether values must be aligned, and it also selects the trend parameter values.
     */
    private Period period;
    CalculationListener listener;
    /**
     * The private copy of the chart bars. Every emitted index and every aligned result is indexed
     * against this list.
     */
    private List<PriceBar> bars;
    /**
     * Checked once per bar by emitSignals. runCalculation sets it to false when it starts, so
     * cancelling before a run has no effect on that run.
     */
    boolean cancelled = false;
    boolean running = false;
    /**
     * When true, conditions read bars of their own unit from stockData and the results are aligned
     * back onto the chart bars by date.
     */
    boolean multiPeriod = false;
    Context context;
    private CommodityRepository security;
    /**
     * A single evaluator shared by every expression and every bar of a run.
     */
    ExpressionEvaluator parser;
    /**
     * The cached portfolio entry for this security. It can be null, and then getBarsFor in
     * multi-period mode and computeIndicator produce no data.
     */
    PortfolioEntry stockData;
    /**
     * Uses US symbols and no grouping, so every number put into the evaluator text has a dot as
     * its decimal mark and up to eleven fraction digits.
     */
    DecimalFormat decimalFormat;
    /**
     * Indexed by a condition's unit to build the unit letter of an operand key, so units must be
     * in 0..4.
     */
    private String[] periodSuffixes;

    /**
     * Copies the given bar list, so later changes to the caller's list do not reach this
     * calculator. Looks up the cached entry by the security's full code, and creates a fresh
     * evaluator for each instance.
     */
    public EquationIndicatorCalculator(Context context, List<PriceBar> list, Period period, CommodityRepository security, boolean multiPeriod) {
        this.name = "Indicators";
        this.periodSuffixes = new String[]{"D", "W", "M", "Q", "Y"};
        this.decimalFormat = new DecimalFormat("0.###########", DecimalFormatSymbols.getInstance(Locale.US));
        this.context = context;
        if (this.bars == null) {
            this.bars = new ArrayList<>(list);
        } else {
            this.bars.clear();
            this.bars.addAll(list);
        }
        this.period = period;
        this.security = security;
        this.cancelled = false;
        this.running = false;
        this.parser = new ExpressionEvaluator();
        this.stockData = PortfolioManager.cacheBySymbol.get(security.getFullCode());
        this.multiPeriod = multiPeriod;
    }

    /**
     * The fundamental cases (ops 50 to 65) return no data unless the period reports that it is
     * ready.
     */
    private boolean isPeriodReady() {
        return this.period.isReady();
    }

    /**
     * Forwards to the listener. Returns false when no listener is set.
     */
    public boolean notifyValueReady(int requestId, int seq, CommodityRepository security, Period period, int barIdx, int date, int time, double value) {
        if (this.listener != null) {
            return this.listener.onValueReady(requestId, seq, security, period, barIdx, date, time, value);
        }
        return false;
    }

    public void notifyFinished() {
        if (this.listener != null) {
            this.listener.onFinished();
        }
    }

    public void setListener(CalculationListener calculationListener) {
        this.listener = calculationListener;
    }

    public List<PriceBar> getBars() {
        return this.bars;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Reuses buffer if it is long enough, otherwise allocates exactly size slots, and fills every
     * slot with the Double.MIN_VALUE sentinel. Because the whole reused buffer is filled, a longer
     * buffer keeps its length. Most callers pass an empty array and so get a fresh one.
     */
    private double[] newDoubleBuffer(double[] buffer, int size) {
        if (buffer.length < size) {
            buffer = new double[size];
        }
        Arrays.fill(buffer, Double.MIN_VALUE);
        return buffer;
    }

    /**
     * The boolean counterpart of newDoubleBuffer, filled with false.
     */
    private boolean[] newBooleanBuffer(boolean[] buffer, int size) {
        if (buffer.length < size) {
            buffer = new boolean[size];
        }
        Arrays.fill(buffer, false);
        return buffer;
    }

    /**
     * Runs synchronously. First it tokenizes each non-empty expression so its key list is filled,
     * then it builds the series those keys need, then emitSignals reports values and calls
     * onFinished. The three expressions share one series list, so an indicator key used by more
     * than one is computed once. Arrays are indexed by bar position, so bufferSize should be more
     * than end. If all three expressions are empty, the method returns without calling onFinished.
     */
    public void runCalculation(List<Condition> first, List<Condition> second, List<Condition> third, int bufferSize, int start, int end, int requestId) {
        this.running = true;
        this.cancelled = false;
        // A null or empty list counts as empty, and so does any list that holds an op 0 token
        // anywhere.
        boolean firstEmpty = isEmptyExpression(first);
        boolean secondEmpty = isEmptyExpression(second);
        boolean thirdEmpty = isEmptyExpression(third);
        if (firstEmpty && secondEmpty && thirdEmpty) {
            this.running = false;
            this.cancelled = false;
            return;
        }
        List<IndicatorSeries> series = new ArrayList<>();
        ArrayList<String> firstKeys = new ArrayList<>();
        ArrayList<String> secondKeys = new ArrayList<>();
        ArrayList<String> thirdKeys = new ArrayList<>();
        // The suffixes f1, f2 and f3 go into the keys of nested tokens, so nested series at the
        // same token position in different expressions get different names in the shared list.
        ExpressionSpec firstSpec = firstEmpty ? null : tokenizeExpression(first, firstKeys, "f1");
        ExpressionSpec secondSpec = secondEmpty ? null : tokenizeExpression(second, secondKeys, "f2");
        ExpressionSpec thirdSpec = thirdEmpty ? null : tokenizeExpression(third, thirdKeys, "f3");
        // buildSeries must receive the same suffix as tokenizeExpression did, or substituteValues
        // cannot find the nested series and skips every bar.
        if (!firstEmpty) {
            buildSeries(first, bufferSize, start, end, "f1", series);
        }
        if (!secondEmpty) {
            buildSeries(second, bufferSize, start, end, "f2", series);
        }
        if (!thirdEmpty) {
            buildSeries(third, bufferSize, start, end, "f3", series);
        }
        emitSignals(firstSpec, secondSpec, thirdSpec, bufferSize, start, end, requestId, series);
        series.clear();
    }

    /**
     * Evaluates a token list as a condition for bars start..end. Every other slot in the
     * bufferSize array stays false. Nested keys use an empty suffix, which matches the one
     * buildSeries uses here.
     */
    public boolean[] evaluateBooleans(List<Condition> conditions, int bufferSize, int start, int end) {
        if (isEmptyExpression(conditions)) {
            return newBooleanBuffer(new boolean[0], bufferSize);
        }
        boolean[] flags;
        List<String> keys = new ArrayList<>();
        List<IndicatorSeries> series = new ArrayList<>();
        ExpressionSpec spec = tokenizeExpression(conditions, keys, "");
        // tokenizeExpression always returns a spec, so the first branch is the one that runs.
        if (spec != null) {
            buildSeries(conditions, bufferSize, start, end, "", series);
            flags = evaluateBoolSeries(spec.getExpression(), spec.getKeys(), bufferSize, start, end, series);
            keys.clear();
        } else {
            flags = newBooleanBuffer(new boolean[0], bufferSize);
        }
        series.clear();
        return flags;
    }

    /**
     * Evaluates a token list to numbers for bars start..end, with the sentinel everywhere else.
     * Both callers pass an empty suffix, which keeps the tokenized keys equal to the ones
     * buildSeries makes with its fixed empty suffix.
     */
    private double[] evaluateDoubles(List<Condition> conditions, int bufferSize, int start, int end, String suffix) {
        if (isEmptyExpression(conditions)) {
            return newDoubleBuffer(new double[0], bufferSize);
        }
        ExpressionSpec spec = tokenizeExpression(conditions, new ArrayList<String>(), suffix);
        List<IndicatorSeries> series = new ArrayList<>();
        buildSeries(conditions, bufferSize, start, end, "", series);
        double[] result = evaluateSeries(spec.getExpression(), spec.getKeys(), bufferSize, start, end, series);
        series.clear();
        return result;
    }

    /**
     * Returns all sentinels when the text contains "null", as string concatenation produces from a
     * null piece. For each bar whose keys all have values, it evaluates the filled text and keeps
     * the number only when the evaluator reports a non-boolean result. A boolean result or an
     * exception leaves 0.0 at that bar, not the sentinel.
     */
    private double[] evaluateSeries(String expression, List<String> keys, int bufferSize, int start, int end, List<IndicatorSeries> series) {
        double[] result = newDoubleBuffer(new double[0], bufferSize);
        if (expression.indexOf("null") != -1) {
            if (keys != null) {
                keys.clear();
            }
            return result;
        }
        while (start <= end) {
            String filled = substituteValues(keys, expression, start, series);
            if (filled != null) {
                double value = 0.0d;
                try {
                    Object evaluated = this.parser.evaluate(filled);
                    if (this.parser.checkBooleanLiteral(evaluated).equals("UNBOOLEAN_VALUE")) {
                        value = Double.valueOf((String) evaluated).doubleValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Infinite and NaN results leave the sentinel in place. A bar beyond the buffer
                // ends the loop instead of throwing.
                if (!Double.isInfinite(value) && !Double.isNaN(value)) {
                    if (start >= result.length) {
                        break;
                    }
                    result[start] = value;
                }
            }
            start++;
        }
        return result;
    }

    /**
     * Walks bars from end down to start, newest first, and for each spec reports either its
     * evaluated number or the sentinel. The sentinel is reported when a key has no value at the
     * bar, when the result is boolean, or when evaluation throws. Infinite and NaN results are not
     * reported at all, and neither is any index at or beyond the bar count. A cancel ends the walk
     * early, but the cleanup and onFinished still run.
     */
    private void emitSignals(ExpressionSpec firstSpec, ExpressionSpec secondSpec, ExpressionSpec thirdSpec, int bufferSize, int start, int end, int requestId, List<IndicatorSeries> series) {
        for (int index = end; index >= start && !this.cancelled; index--) {
            double thirdValue = Double.MIN_VALUE;
            if (firstSpec != null) {
                String filled = substituteValues(firstSpec.getKeys(), firstSpec.getExpression(), index, series);
                if (filled != null) {
                    double value;
                    try {
                        Object evaluated = this.parser.evaluate(filled);
                        value = this.parser.checkBooleanLiteral(evaluated).equals("UNBOOLEAN_VALUE") ? Double.valueOf((String) evaluated).doubleValue()
                                : Double.MIN_VALUE;
                    } catch (Exception e) {
                        e.printStackTrace();
                        value = Double.MIN_VALUE;
                    }
                    // The date and slot come from the chart bars, so the listener receives chart
                    // positions even for multi-period keys.
                    if (!Double.isInfinite(value) && !Double.isNaN(value) && index < this.bars.size()) {
                        notifyValueReady(requestId, 1, this.security, this.period, index, this.bars.get(index).getDate(), this.bars.get(index).getSlot(), value);
                    }
                } else if (index < this.bars.size()) {
                    notifyValueReady(requestId, 1, this.security, this.period, index, this.bars.get(index).getDate(), this.bars.get(index).getSlot(), Double.MIN_VALUE);
                }
            }
            if (secondSpec != null) {
                String filled = substituteValues(secondSpec.getKeys(), secondSpec.getExpression(), index, series);
                if (filled != null) {
                    double value;
                    try {
                        Object evaluated = this.parser.evaluate(filled);
                        value = this.parser.checkBooleanLiteral(evaluated).equals("UNBOOLEAN_VALUE") ? Double.valueOf((String) evaluated).doubleValue()
                                : Double.MIN_VALUE;
                    } catch (Exception e) {
                        e.printStackTrace();
                        value = Double.MIN_VALUE;
                    }
                    if (!Double.isInfinite(value) && !Double.isNaN(value) && index < this.bars.size()) {
                        notifyValueReady(requestId, 2, this.security, this.period, index, this.bars.get(index).getDate(), this.bars.get(index).getSlot(), value);
                    }
                } else if (index < this.bars.size()) {
                    notifyValueReady(requestId, 2, this.security, this.period, index, this.bars.get(index).getDate(), this.bars.get(index).getSlot(), Double.MIN_VALUE);
                }
            }
            // thirdValue is reset to the sentinel at the start of every bar, so a failed
            // evaluation reports the sentinel rather than the previous bar's value.
            if (thirdSpec != null) {
                String filled = substituteValues(thirdSpec.getKeys(), thirdSpec.getExpression(), index, series);
                if (filled != null) {
                    try {
                        Object evaluated = this.parser.evaluate(filled);
                        if (this.parser.checkBooleanLiteral(evaluated).equals("UNBOOLEAN_VALUE")) {
                            thirdValue = Double.valueOf((String) evaluated).doubleValue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!Double.isInfinite(thirdValue) && !Double.isNaN(thirdValue) && index < this.bars.size()) {
                        notifyValueReady(requestId, 3, this.security, this.period, index, this.bars.get(index).getDate(), this.bars.get(index).getSlot(), thirdValue);
                    }
                } else if (index < this.bars.size()) {
                    notifyValueReady(requestId, 3, this.security, this.period, index, this.bars.get(index).getDate(), this.bars.get(index).getSlot(), Double.MIN_VALUE);
                }
            }
        }
        // Empties the key lists that runCalculation created, leaving the specs with no keys.
        if (firstSpec != null) {
            firstSpec.getKeys().clear();
        }
        if (secondSpec != null) {
            secondSpec.getKeys().clear();
        }
        if (thirdSpec != null) {
            thirdSpec.getKeys().clear();
        }
        // Resetting both flags before notifying lets the listener start another run from
        // onFinished.
        this.running = false;
        this.cancelled = false;
        notifyFinished();
    }

    /**
     * Sets a flag to true only when the evaluator reports a boolean literal whose text parses as
     * true. Bars with a missing key stay false. Unlike evaluateSeries, this loop does not catch
     * evaluator exceptions, so they reach the caller. It writes flags[start] without a bounds
     * check, so end must be below bufferSize.
     */
    private boolean[] evaluateBoolSeries(String expression, List<String> keys, int bufferSize, int start, int end, List<IndicatorSeries> series) {
        boolean[] flags = newBooleanBuffer(new boolean[0], bufferSize);
        if (expression.indexOf("null") != -1) {
            if (keys != null) {
                keys.clear();
            }
            return flags;
        }
        while (start <= end) {
            String filled = substituteValues(keys, expression, start, series);
            if (filled != null) {
                Object evaluated = this.parser.evaluate(filled);
                flags[start] = this.parser.checkBooleanLiteral(evaluated).equals("BOOLEAN_VALUE")
                        ? Boolean.valueOf((String) evaluated).booleanValue() : false;
            }
            start++;
        }
        if (keys != null) {
            keys.clear();
        }
        return flags;
    }

    /**
     * Adds one series per distinct key found in the tokens. A key already present in the list is
     * skipped, and the found flag is cleared after each hit so it cannot leak into the next token.
     * Ops 20 and 116 also consume their nested tokens, moving index onto the closing token so that
     * the for loop steps past it. Tokens of other kinds add nothing.
     */
    private void buildSeries(List<Condition> conditions, int bufferSize, int start, int end, String suffix, List<IndicatorSeries> series) {
        if (conditions.size() == 0) {
            return;
        }
        boolean found = false;
        for (int index = 0; index < conditions.size(); index++) {
            Condition condition = conditions.get(index);
            if (condition.getOpId() == 35) {
                // This key must match the one tokenizeExpression builds for op 35.
                String key = tokenToString(condition) + condition.getParamV();
                for (IndicatorSeries item : series) {
                    if (item.getName().equals(key)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    found = false;
                } else {
                    IndicatorSeries indicatorSeries = new IndicatorSeries();
                    indicatorSeries.setName(key);
                    // paramV is split into its tens and ones digits to name the stored formulas,
                    // so 23 loads "2to3". Those formulas are evaluated over start..end, then
                    // shifted or aggregated by paramN, paramM and the function id over bars
                    // 0..end.
                    indicatorSeries.setValues(applyAggregate(evaluateDoubles(SubchartStore.loadFormulas(condition.getParamV() / 10 + "to" + condition.getParamV() % 10),
                            bufferSize, start, end, ""), condition.getParamN(), condition.getParamM(), condition.getFuncId(), 0, end));
                    series.add(indicatorSeries);
                }
            } else if (condition.getOpId() == 46 || condition.getOpId() == 47) {
                String key = tokenToString(condition);
                for (IndicatorSeries item : series) {
                    if (item.getName().equals(key)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    found = false;
                } else {
                    IndicatorSeries indicatorSeries = new IndicatorSeries();
                    indicatorSeries.setName(key);
                    // 46 and 47 are flag series that read the bars of the condition's unit. The
                    // period ordinal tells computeSeriesFlags whether they need aligning.
                    indicatorSeries.setBooleans(computeSeriesFlags(this.bars, getBarsFor(condition), this.period.ordinal(), condition, start, end));
                    series.add(indicatorSeries);
                }
            } else if (condition.getOpId() == 20) {
                // The token position and the suffix are part of the key, so two identical nested
                // blocks at different positions get separate series.
                String key = tokenToString(condition) + index + suffix;
                for (IndicatorSeries item : series) {
                    if (item.getName().equals(key)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    found = false;
                    continue;
                }
                IndicatorSeries indicatorSeries = new IndicatorSeries();
                indicatorSeries.setName(key);
                int paramV = condition.getParamV();
                int paramN = condition.getParamN();
                List<Condition> inner = new ArrayList<>();
                // Nested tokens run from the token after op 20 up to, but not including, the
                // closing token (op 1 with value 4). The list must contain that closing token, or
                // the get call runs past the end.
                index++;
                // collect the nested tokens up to the closing token (op 1, value 4)
                for (Condition token = conditions.get(index); token.getOpId() != 1
                        || token.getParamV() != 4; token = conditions.get(index)) {
                    inner.add(token);
                    index++;
                }
                // Inner flags are evaluated from start - paramV - paramN + 1, but not before bar 0,
                // so the window of the earliest requested bar has data.
                boolean[] evaluated = evaluateBooleans(inner, bufferSize, Math.max(0, start - paramV - paramN + 1), end);
                // The nested list is only a temporary copy, so clearing it does not touch the
                // caller's tokens.
                inner.clear();
                boolean[] flags = newBooleanBuffer(new boolean[0], bufferSize);
                // A bar is true only when every inner flag in the paramV bars ending paramN bars
                // back is true. For example, with paramN 1 and paramV 3, bar 10 checks inner flags
                // 9, 8 and 7. A paramV of 0 checks nothing and gives false. Scanning stops at the
                // first bar whose window would start before bar 0.
                for (int bar = end; bar >= start; bar--) {
                    int last = bar - paramN;
                    int before = last - paramV;
                    int first = before + 1;
                    if (before < 0) {
                        break;
                    }
                    boolean allTrue;
                    if (first >= 0) {
                        allTrue = false;
                        for (; last >= first; last--) {
                            allTrue = evaluated[last];
                            if (!allTrue) {
                                break;
                            }
                        }
                    } else {
                        allTrue = false;
                    }
                    flags[bar] = allTrue;
                }
                // The window flags are only re-mapped when the condition's unit differs from the
                // chart period.
                if (this.multiPeriod) {
                    List<PriceBar> seriesBars = getBarsFor(condition);
                    if (this.period.ordinal() != condition.getUnit()) {
                        flags = alignFlags(this.bars, seriesBars, this.period, flags, start, end);
                    }
                }
                indicatorSeries.setBooleans(flags);
                series.add(indicatorSeries);
            } else if (condition.getOpId() == 116) {
                String key = tokenToString(condition) + index + suffix;
                for (IndicatorSeries item : series) {
                    if (item.getName().equals(key)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    found = false;
                    continue;
                }
                IndicatorSeries indicatorSeries = new IndicatorSeries();
                indicatorSeries.setName(key);
                List<Condition> inner = new ArrayList<>();
                // The same closing-token rule as op 20 applies to the tokens nested under op 116.
                index++;
                for (Condition token = conditions.get(index); token.getOpId() != 1
                        || token.getParamV() != 4; token = conditions.get(index)) {
                    inner.add(token);
                    index++;
                }
                // Evaluated from bar 0 because the exponential average below needs the full
                // history to seed and run.
                double[] evaluateDoubles = evaluateDoubles(inner, bufferSize, 0, end, "");
                inner.clear();
                newDoubleBuffer(new double[0], bufferSize);
                // smoothEma uses paramV as the average length and then applies paramN, paramM and
                // the function id.
                double[] smoothEma = smoothEma(condition, evaluateDoubles);
                if (this.multiPeriod) {
                    List<PriceBar> seriesBars = getBarsFor(condition);
                    if (this.period.ordinal() != condition.getUnit()) {
                        smoothEma = alignDoubles(this.bars, seriesBars, this.period, smoothEma, start, end);
                    }
                }
                indicatorSeries.setValues(smoothEma);
                series.add(indicatorSeries);
            } else if (condition.getOpId() >= 37 && !ConditionFactory.isSpecialType(condition.getOpId())) {
                String key = tokenToString(condition);
                for (IndicatorSeries item : series) {
                    if (item.getName().equals(key)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    found = false;
                } else {
                    IndicatorSeries indicatorSeries = new IndicatorSeries();
                    indicatorSeries.setName(key);
                    indicatorSeries.setValues(computeIndicator(this.bars, getBarsFor(condition), this.period.ordinal(), condition, start, end));
                    series.add(indicatorSeries);
                }
            }
        }
    }

    /**
     * Returns the chart bars when multiPeriod is off. With it on, unit 0, 1 and 2 select the
     * cached daily, weekly and monthly bars. Any other unit, or a missing cached entry, gives
     * null, which computeSeriesFlags and computeIndicator turn into all-false or all-sentinel
     * results.
     */
    public List<PriceBar> getBarsFor(Condition condition) {
        if (this.multiPeriod) {
            if (this.stockData == null) {
                return null;
            }
            List<PriceBar> periodBars = null;
            if (condition.getUnit() == 0) {
                periodBars = this.stockData.dataStore.getBars(Period.DAILY);
            } else if (condition.getUnit() == 1) {
                periodBars = this.stockData.dataStore.getBars(Period.WEEKLY);
            } else if (condition.getUnit() == 2) {
                periodBars = this.stockData.dataStore.getBars(Period.MONTHLY);
            }
            return periodBars;
        }
        return this.bars;
    }

    /**
     * Returns the first series with the given name, or null. A null makes substituteValues skip
     * the bar.
     */
    private IndicatorSeries findSeries(String name, List<IndicatorSeries> series) {
        try {
            for (int i = 0; i < series.size(); i++) {
                IndicatorSeries item = series.get(i);
                if (name.equals(item.getName())) {
                    return item;
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flags are sized to seriesBars, and end is clamped into them. For op 46, the flag at cursor
     * is true when the high paramN bars back exceeds the highs of the paramV - 1 bars before it.
     * Op 47 does the same with lows and "below". Example with paramN 0 and paramV 3 at cursor 10:
     * high[10] > high[8] and high[10] > high[9]. A paramV of 1 or less always gives false.
     * Scanning stops once fewer than paramV earlier bars exist. Other ops leave all flags false.
     * A null seriesBars gives all-false flags sized to baseBars.
     */
    private boolean[] computeSeriesFlags(List<PriceBar> baseBars, List<PriceBar> seriesBars, int unitIndex, Condition condition, int start, int end) {
        boolean[] result = new boolean[0];
        if (seriesBars == null) {
            // Without series bars the result is sized to the chart bars, so it can still be read
            // at chart indices.
            return newBooleanBuffer(result, baseBars.size());
        }
        int lookback = condition.getParamN();
        boolean[] flags = newBooleanBuffer(result, seriesBars.size());
        int size = seriesBars.size();
        // The unclamped end is kept for alignFlags, which clamps it to the chart bar count itself.
        int chartEnd = end;
        if (end >= size) {
            end = size - 1;
        }
        switch (condition.getOpId()) {
            case 46:
                for (int cursor = end; cursor >= start; cursor--) {
                    int cursorAdjusted = cursor - lookback;
                    int param = condition.getParamV();
                    // Stops once the shifted cursor has fewer than paramV earlier bars, so older
                    // flags stay false.
                    if (cursorAdjusted < 0 || cursorAdjusted - param < 0) {
                        break;
                    }
                    double price = seriesBars.get(cursorAdjusted).getHigh();
                    boolean value = false;
                    for (; param > 1; param--) {
                        value = price > seriesBars.get(cursorAdjusted - param + 1).getHigh();
                        if (!value) {
                            break;
                        }
                    }
                    flags[cursor] = value;
                }
                break;
            case 47:
                for (int cursor = end; cursor >= start; cursor--) {
                    int cursorAdjusted = cursor - lookback;
                    int param = condition.getParamV();
                    if (cursorAdjusted < 0 || cursorAdjusted - param < 0) {
                        break;
                    }
                    double price = seriesBars.get(cursorAdjusted).getLow();
                    boolean value = false;
                    for (; param > 1; param--) {
                        value = price < seriesBars.get(cursorAdjusted - param + 1).getLow();
                        if (!value) {
                            break;
                        }
                    }
                    flags[cursor] = value;
                }
                break;
            default:
                break;
        }
        // When the unit equals the chart period the flags already use chart positions. Otherwise
        // alignFlags maps them by date, using the chart period to choose the comparison.
        if (unitIndex == condition.getUnit()) {
            return flags;
        }
        return alignFlags(baseBars, seriesBars, Period.values()[unitIndex], flags, start, chartEnd);
    }

    /**
     * Copies values indexed by seriesBars onto a sentinel-filled array indexed by mainBars. Both
     * lists are walked backwards, mainBars from the clamped end and seriesBars from its last bar.
     * The period picks the match rule: exact date for DAILY, same week start for WEEKLY, same
     * formatted month for MONTHLY. Any other period returns all sentinels. Main bars with no
     * matching series bar keep the sentinel.
     */
    private double[] alignDoubles(List<PriceBar> mainBars, List<PriceBar> seriesBars, Period period, double[] values, int start, int end) {
        if (!this.multiPeriod) {
            return values;
        }
        double[] result = newDoubleBuffer(new double[0], mainBars.size());
        int seriesIndex = seriesBars.size() - 1;
        if (end >= mainBars.size()) {
            end = mainBars.size() - 1;
        }
        for (int mainIndex = end; mainIndex >= start; mainIndex--) {
            short mainDate = mainBars.get(mainIndex).getDate();
            short seriesDate = seriesBars.get(seriesIndex).getDate();
            if (period.equals(Period.DAILY)) {
                // When the main bar is older than the series bar, the series cursor moves back by
                // exactly one bar and that bar is tried once. It moves at most one step per main
                // bar, and the method returns once the series bars run out.
                if (mainDate == seriesDate) {
                    result[mainIndex] = values[seriesIndex];
                } else if (mainDate < seriesDate) {
                    if (--seriesIndex < 0) {
                        return result;
                    }
                    if (mainDate == seriesBars.get(seriesIndex).getDate()) {
                        result[mainIndex] = values[seriesIndex];
                    }
                }
            } else if (period.equals(Period.WEEKLY)) {
                int mainWeek = TradeMarks.weekStartOf(mainDate);
                int seriesWeek = TradeMarks.weekStartOf(seriesDate);
                if (mainWeek == seriesWeek) {
                    result[mainIndex] = values[seriesIndex];
                } else if (mainWeek < seriesWeek) {
                    if (--seriesIndex < 0) {
                        return result;
                    }
                    if (mainWeek == TradeMarks.weekStartOf(seriesBars.get(seriesIndex).getDate())) {
                        result[mainIndex] = values[seriesIndex];
                    }
                }
            } else {
                if (!period.equals(Period.MONTHLY)) {
                    return result;
                }
                // In the monthly branch any mismatch moves the series cursor back, not only when
                // the main bar is older. So every main bar in the same month as a series bar
                // receives that bar's value.
                String mainMonth = TradeMarks.formatMonth(mainDate);
                if (mainMonth.equals(TradeMarks.formatMonth(seriesDate))) {
                    result[mainIndex] = values[seriesIndex];
                } else {
                    if (--seriesIndex < 0) {
                        return result;
                    }
                    if (mainMonth.equals(TradeMarks.formatMonth(seriesBars.get(seriesIndex).getDate()))) {
                        result[mainIndex] = values[seriesIndex];
                    }
                }
            }
        }
        return result;
    }

    /**
     * The same backward date walk as alignDoubles, applied to flags, with false wherever no series
     * bar matches. Null series bars give all-false flags sized to mainBars.
     */
    private boolean[] alignFlags(List<PriceBar> mainBars, List<PriceBar> seriesBars, Period period, boolean[] flags, int start, int end) {
        if (!this.multiPeriod) {
            return flags;
        }
        boolean[] result = newBooleanBuffer(new boolean[0], mainBars.size());
        if (seriesBars == null) {
            return result;
        }
        int seriesIndex = seriesBars.size() - 1;
        if (end >= mainBars.size()) {
            end = mainBars.size() - 1;
        }
        for (int mainIndex = end; mainIndex >= start; mainIndex--) {
            short mainDate = mainBars.get(mainIndex).getDate();
            short seriesDate = seriesBars.get(seriesIndex).getDate();
            if (period.equals(Period.DAILY)) {
                if (mainDate == seriesDate) {
                    result[mainIndex] = flags[seriesIndex];
                } else if (mainDate < seriesDate) {
                    if (--seriesIndex < 0) {
                        return result;
                    }
                    if (mainDate == seriesBars.get(seriesIndex).getDate()) {
                        result[mainIndex] = flags[seriesIndex];
                    }
                }
            } else if (period.equals(Period.WEEKLY)) {
                int mainWeek = TradeMarks.weekStartOf(mainDate);
                int seriesWeek = TradeMarks.weekStartOf(seriesDate);
                if (mainWeek == seriesWeek) {
                    result[mainIndex] = flags[seriesIndex];
                } else if (mainWeek < seriesWeek) {
                    if (--seriesIndex < 0) {
                        return result;
                    }
                    if (mainWeek == TradeMarks.weekStartOf(seriesBars.get(seriesIndex).getDate())) {
                        result[mainIndex] = flags[seriesIndex];
                    }
                }
            } else {
                if (!period.equals(Period.MONTHLY)) {
                    return result;
                }
                String formatMonth = TradeMarks.formatMonth(mainDate);
                if (formatMonth.equals(TradeMarks.formatMonth(seriesDate))) {
                    result[mainIndex] = flags[seriesIndex];
                } else {
                    if (--seriesIndex < 0) {
                        return result;
                    }
                    if (formatMonth.equals(TradeMarks.formatMonth(seriesBars.get(seriesIndex).getDate()))) {
                        result[mainIndex] = flags[seriesIndex];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the numbers for one operand op from seriesBars, then applies paramN, paramM and the
     * function id through applyAggregate. When the unit differs from the chart period it also
     * aligns the result onto baseBars. The result starts as sentinels sized to seriesBars. Without
     * a cached entry or series bars, nothing is computed and the sentinels are returned. Ops with
     * no case stay all sentinel.
     */
    private double[] computeIndicator(List<PriceBar> baseBars, List<PriceBar> seriesBars, int unitIndex, Condition condition, int start, int end) {
        int startIndex = 0;
        double[] result = newDoubleBuffer(new double[0], seriesBars != null ? seriesBars.size() : baseBars.size());
        // The two average lengths of ops 68 to 70 come from the trend settings for the chart
        // period. paramV serves as their signal length.
        int ema1 = trendParamValue(IndicatorParam.EMA1);
        int ema2 = trendParamValue(IndicatorParam.EMA2);
        int signalPeriod = condition.getParamV();
        int requiredSize = condition.getParamV();
        condition.getParamV();
        condition.getParamV();
        condition.getParamV();
        condition.getParamV();
        condition.getParamV();
        condition.getParamV();
        condition.getParamV();
        condition.getParamV();
        if (this.stockData != null && seriesBars != null) {
            // An empty series returns sentinels sized to the chart bars.
            if (seriesBars.size() == 0) {
                return newDoubleBuffer(result, baseBars.size());
            }
            FinancialStatements fStatements = this.stockData != null ? this.stockData.detail : null;
            // For a market index, op 56 divides by the index value instead of the plain value.
            boolean isMarketIndex = (this.stockData != null
                    ? CommodityRepository.cache.getCommodity(this.stockData.getKey()).getMarket() : null)
                    == SecurityType.MarketIndex;
            int n = condition.getParamN();
            int m = condition.getParamM();
            int f = condition.getFuncId();
            int size = seriesBars.size();
            // Starting paramN + paramM bars before start gives applyAggregate the earlier inputs
            // it reads. For example, start 100 with paramN 2 and paramM 5 fills from bar 93.
            // Negative offsets start at bar 0.
            int offset = start - n - m;
            if (offset >= 0) {
                startIndex = offset;
            }
            int chartEnd = end;
            int from = startIndex >= size ? size - 1 : startIndex;
            if (end >= size) {
                end = size - 1;
            }
            double accumulator = 0.0;
            switch (condition.getOpId()) {
                // Ops 37 to 40 and 45 copy a single bar field: open, high, low, close or volume.
                case 37:
                    for (int p = from; p <= end; p++) {
                        result[p] = seriesBars.size() <= p ? Double.MIN_VALUE : seriesBars.get(p).getOpen();
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 38:
                    for (int p = from; p <= end; p++) {
                        result[p] = seriesBars.size() <= p ? Double.MIN_VALUE : seriesBars.get(p).getHigh();
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 39:
                    for (int p = from; p <= end; p++) {
                        result[p] = seriesBars.size() <= p ? Double.MIN_VALUE : seriesBars.get(p).getLow();
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 40:
                    for (int p = from; p <= end; p++) {
                        result[p] = seriesBars.size() <= p ? Double.MIN_VALUE : seriesBars.get(p).getClose();
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 41:
                // Ops 41 and 42 compute nothing here and stay all sentinel.
                case 42:
                    break;
                case 43:
                    // The change needs a previous bar, so filling starts at bar 1 at the earliest.
                    if (from <= 0) {
                        from = 1;
                    }
                    for (int p = from; p <= end; p++) {
                        PriceBar previous = seriesBars.get(p - 1);
                        result[p] = seriesBars.get(p).getClose() - previous.getClose();
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 44:
                    // The percentage change as a fraction, (close - previous close) / previous
                    // close. For example, 100 to 103 gives 0.03.
                    if (from <= 0) {
                        from = 1;
                    }
                    for (int p = from; p <= end; p++) {
                        PriceBar previous = seriesBars.get(p - 1);
                        double change = seriesBars.get(p).getClose() - previous.getClose();
                        double base = previous.getClose();
                        result[p] = change / base;
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 45:
                    for (int p = from; p <= end; p++) {
                        result[p] = seriesBars.size() <= p ? Double.MIN_VALUE : seriesBars.get(p).getVolume();
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 48: {
                    // A simple moving average of closes over paramV bars. The loop starts at from
                    // - 1, with from raised to at least paramV, so the first full window ends at
                    // bar paramV - 1. For example, paramV 5 first averages closes 0 to 4.
                    int length = condition.getParamV();
                    if (from <= length) {
                        from = length;
                    }
                    for (int p = from - 1; p <= end; p++) {
                        double total = 0.0;
                        for (int q = p - length + 1; q <= p; q++) {
                            if (q < size) {
                                total += seriesBars.get(q).getClose();
                            }
                        }
                        result[p] = total / length;
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 49: {
                    // The same simple moving average, applied to volume.
                    int length = condition.getParamV();
                    if (from <= length) {
                        from = length;
                    }
                    for (int p = from - 1; p <= end; p++) {
                        double cumulativeVolume = 0.0;
                        for (int q = p - length + 1; q <= p; q++) {
                            if (q < size) {
                                cumulativeVolume += seriesBars.get(q).getVolume();
                            }
                        }
                        result[p] = cumulativeVolume / length;
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 50:
                    // Ops 50 to 65 copy a fundamental figure onto each bar whose date equals the
                    // record's date. Bars without a record keep the sentinel. When the period is
                    // not ready or there are no statements, the sentinel result is returned at
                    // once, without aggregation or alignment. Each bar scans the whole record
                    // list.
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            if (summary.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = summary.getValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 51:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            if (summary.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = summary.getPrice();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 52:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            if (summary.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = summary.getNetAssetValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 53:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            if (summary.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = summary.getDividend();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 54:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            if (summary.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = summary.getBookValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 55:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            if (summary.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = summary.getNetValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 56:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            // A zero divisor stores the sentinel, so that bar is skipped later
                            // instead of dividing by zero.
                            if (summary.getDate() != seriesBars.get(p).getDate()) {
                                continue;
                            }
                            double divisor = isMarketIndex ? summary.getIndexValue() : summary.getValue();
                            double ratio;
                            if (divisor != 0.0) {
                                double price = summary.getPrice();
                                ratio = price / divisor;
                            } else {
                                ratio = Double.MIN_VALUE;
                            }
                            result[p] = ratio;
                            break;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 57:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalSummary summary : fStatements.getSummaries().getEntries()) {
                            if (summary.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = summary.getIndexValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 58:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        // Ops 58 and 62 read daily records, and ops 63 and 64 read the same second
                        // value from weekly and monthly records.
                        for (DayRecord dayRecord : fStatements.getDayRecords().getEntries()) {
                            if (dayRecord.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = dayRecord.getValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 59:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        // Ops 59, 60 and 61 read the value of the general, quarterly and annual
                        // record lists.
                        for (FundamentalRecord fundamentalRecord : fStatements.getFundamentalRecords().getEntries()) {
                            if (fundamentalRecord.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = fundamentalRecord.getValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 60:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalRecord fundamentalRecord : fStatements.getQuarterRecords().getEntries()) {
                            if (fundamentalRecord.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = fundamentalRecord.getValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 61:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (FundamentalRecord fundamentalRecord : fStatements.getAnnualRecords().getEntries()) {
                            if (fundamentalRecord.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = fundamentalRecord.getValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 62:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (DayRecord dayRecord : fStatements.getDayRecords().getEntries()) {
                            if (dayRecord.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = dayRecord.getSecondValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 63:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (DayRecord dayRecord : fStatements.getWeekRecords().getEntries()) {
                            if (dayRecord.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = dayRecord.getSecondValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 64:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (DayRecord dayRecord : fStatements.getMonthRecords().getEntries()) {
                            if (dayRecord.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = dayRecord.getSecondValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 65:
                    if (!isPeriodReady()) {
                        return result;
                    }
                    if (fStatements == null) {
                        return result;
                    }
                    for (int p = from; p <= end; p++) {
                        for (DayStat dayStat : fStatements.getDayStats().getItems()) {
                            if (dayStat.getDate() == seriesBars.get(p).getDate()) {
                                result[p] = dayStat.getValue();
                                break;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                case 66: {
                    // Computes the raw position of the close in the high-low range of the last
                    // paramV bars as a percentage, with 50 when the range is flat, and smooths it
                    // as (2 × previous + new) / 3 from bar paramV - 1 on. The first bar is seeded
                    // with its own raw value. For example, raw values 80 then 50 give 80 then 70.
                    // This case computes every bar regardless of from.
                    int length = condition.getParamV();
                    if (size == 0) {
                        return null;
                    }
                    int first = length - 1;
                    double slowK = 0.0;
                    for (int p = first; p < size; p++) {
                        double lowest = Double.MAX_VALUE;
                        double highest = 0.0;
                        for (int q = p - length + 1; q <= p; q++) {
                            PriceBar priceBar = seriesBars.get(q);
                            if (lowest > priceBar.getLow()) {
                                lowest = priceBar.getLow();
                            }
                            if (highest < priceBar.getHigh()) {
                                highest = priceBar.getHigh();
                            }
                        }
                        double k;
                        if (highest > lowest) {
                            double close = seriesBars.get(p).getClose();
                            k = (close - lowest) * 100.0 / (highest - lowest);
                        } else {
                            k = 50.0;
                        }
                        if (p == first) {
                            slowK = k;
                        }
                        slowK = (slowK * 2.0 + k) / 3.0;
                        result[p] = slowK;
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 67: {
                    int length = condition.getParamV();
                    // result already has the series size, so smoothed is the same array, refilled
                    // with sentinels.
                    double[] smoothed = newDoubleBuffer(result, size);
                    if (size == 0) {
                        return null;
                    }
                    int first = length - 1;
                    double slowK = 0.0;
                    double slowD = 0.0;
                    for (int p = first; p < size; p++) {
                        double lowest = Double.MAX_VALUE;
                        double highest = 0.0;
                        for (int q = p - length + 1; q <= p; q++) {
                            PriceBar priceBar = seriesBars.get(q);
                            if (lowest > priceBar.getLow()) {
                                lowest = priceBar.getLow();
                            }
                            if (highest < priceBar.getHigh()) {
                                highest = priceBar.getHigh();
                            }
                        }
                        double k;
                        if (highest > lowest) {
                            double close = seriesBars.get(p).getClose();
                            k = (close - lowest) * 100.0 / (highest - lowest);
                        } else {
                            k = 50.0;
                        }
                        // Applies a second (2 × previous + new) / 3 smoothing to the smoothed
                        // value, and stores that second line.
                        if (p == first) {
                            slowD = k;
                            slowK = slowD;
                        }
                        slowK = (slowK * 2.0 + k) / 3.0;
                        slowD = (slowD * 2.0 + slowK) / 3.0;
                        smoothed[p] = slowD;
                    }
                    result = applyAggregate(smoothed, n, m, f, from, end);
                    break;
                }
                case 68:
                case 69:
                case 70: {
                    // The price is (low + high + 2 × close) / 4. Each average is seeded with the
                    // simple mean of its first length prices, then updated as previous × (length -
                    // 2) / length + price × 2 / length. For example, length 12 weighs the previous
                    // value 10/12 and the price 2/12. Values exist from bar max(ema1, ema2) - 1
                    // on.
                    int begin = Math.max(ema1, ema2);
                    double[] emaShort = new double[size];
                    double[] emaLong = new double[size];
                    double[] diff = newDoubleBuffer(new double[0], size);
                    // Both calls return diff itself, since it already has the series size, so for
                    // op 69 oscillator and diff are one array.
                    double[] oscillator = newDoubleBuffer(diff, size);
                    newDoubleBuffer(diff, size);
                    double sumShort = 0.0;
                    double sumLong = 0.0;
                    for (int p = 0; p < size; p++) {
                        PriceBar bar = seriesBars.get(p);
                        double price = (bar.getLow() + bar.getHigh() + bar.getClose() * 2.0F) / 4.0F;
                        if (p < ema1) {
                            sumShort += price;
                            if (p == ema1 - 1) {
                                emaShort[p] = sumShort / ema1;
                            }
                        } else {
                            emaShort[p] = (emaShort[p - 1] * (ema1 - 2) + price * 2.0) / ema1;
                        }
                        if (p < ema2) {
                            sumLong += price;
                            if (p == ema2 - 1) {
                                emaLong[p] = sumLong / ema2;
                            }
                        } else {
                            emaLong[p] = (emaLong[p - 1] * (ema2 - 2) + price * 2.0) / ema2;
                        }
                    }
                    // Op 68 is the plain difference of the two averages.
                    if (condition.getOpId() == 68) {
                        for (int p = begin - 1; p < size; p++) {
                            result[p] = emaShort[p] - emaLong[p];
                        }
                        result = applyAggregate(result, n, m, f, from, end);
                        break;
                    }
                    if (condition.getOpId() == 70) {
                        for (int p = begin - 1; p < size; p++) {
                            diff[p] = emaShort[p] - emaLong[p];
                        }
                        oscillator = applyAggregate(diff, n, m, f, from, end);
                    } else {
                        for (int p = begin - 1; p < size; p++) {
                            diff[p] = emaShort[p] - emaLong[p];
                        }
                    }
                    // The signal line averages the first signalPeriod differences from bar begin -
                    // 1 on, then continues as (previous × (signalPeriod - 1) + 2 × diff) /
                    // (signalPeriod + 1). For example, begin 26 and signalPeriod 9 give the first
                    // signal value at bar 33, from differences 25 to 33.
                    int seedEnd = begin + signalPeriod - 2;
                    for (int p = begin - 1; p < size; p++) {
                        if (p <= seedEnd) {
                            accumulator += diff[p];
                            if (p == seedEnd) {
                                result[p] = accumulator / signalPeriod;
                            }
                        } else {
                            result[p] = (result[p - 1] * (signalPeriod - 1) + diff[p] * 2.0) / (signalPeriod + 1);
                        }
                    }
                    if (condition.getOpId() == 69) {
                        result = applyAggregate(result, n, m, f, from, end);
                        break;
                    }
                    // Op 70 subtracts the aggregated signal from the aggregated difference at
                    // every bar, then aggregates that result once more.
                    System.out.print("D-M");
                    double[] signal = applyAggregate(result, n, m, f, from, end);
                    for (int p = 0; p < size; p++) {
                        result[p] = oscillator[p] - signal[p];
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 71: {
                    // Gains and losses are summed over the first paramV changes and averaged, then
                    // smoothed as (average × (paramV - 1) + new) / paramV. The value is gains ×
                    // 100 / (gains + losses), or 50 when both are zero, starting at bar paramV.
                    int length = condition.getParamV();
                    double upAverage = 0.0;
                    double downAverage = 0.0;
                    for (int p = 1; p < size; p++) {
                        double change = seriesBars.get(p).getClose() - seriesBars.get(p - 1).getClose();
                        if (p <= length) {
                            if (change >= 0.0) {
                                upAverage += change;
                            } else {
                                downAverage -= change;
                            }
                            if (p == length) {
                                upAverage /= length;
                                downAverage /= length;
                            }
                        } else {
                            upAverage = (upAverage * (length - 1) + (change > 0.0 ? change : 0.0)) / length;
                            downAverage = (downAverage * (length - 1) + (change < 0.0 ? -change : 0.0)) / length;
                        }
                        if (p >= length) {
                            double total = upAverage + downAverage;
                            result[p] = total != 0.0 ? upAverage * 100.0 / total : 50.0;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 72: {
                    // Returns sentinels when there are fewer bars than one window.
                    if (size < requiredSize) {
                        return result;
                    }
                    int length = condition.getParamV();
                    // A running sum keeps the last paramV closes. Each value is the close as a
                    // percentage above or below their mean. For example, a mean of 50 and a close
                    // of 55 give 10.
                    for (int p = 0; p < size; p++) {
                        double close = seriesBars.get(p).getClose();
                        accumulator += close;
                        if (p >= length) {
                            double removed = seriesBars.get(p - length).getClose();
                            accumulator -= removed;
                        }
                        if (p >= length - 1) {
                            result[p] = close * 100.0 / (accumulator / length) - 100.0;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 73: {
                    if (size == 0) {
                        return null;
                    }
                    // Stores (highest - close) × 100 / range over the last paramV bars, or 50 on a
                    // flat range. For example, high 20, low 10 and close 12 give 80.
                    int length = condition.getParamV();
                    for (int p = length - 1; p < size; p++) {
                        double lowest = Double.MAX_VALUE;
                        double highest = 0.0;
                        for (int q = p; q > p - length; q--) {
                            PriceBar priceBar = seriesBars.get(q);
                            if (highest < priceBar.getHigh()) {
                                highest = priceBar.getHigh();
                            }
                            if (lowest > priceBar.getLow()) {
                                lowest = priceBar.getLow();
                            }
                        }
                        double range = highest - lowest;
                        double r;
                        if (range != 0.0) {
                            double close = seriesBars.get(p).getClose();
                            r = 100.0 - (highest - close) * 100.0 / range;
                        } else {
                            r = 50.0;
                        }
                        result[p] = 100.0 - r;
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 74: {
                    if (size == 0) {
                        return null;
                    }
                    // The share of rising closes among the last paramV changes, as a percentage.
                    // For example, paramV 4 with three rises gives 75. The count adds bar p and
                    // drops bar p - paramV once p passes paramV.
                    int length = condition.getParamV();
                    int risingCount = 0;
                    for (int p = 1; p < size; p++) {
                        risingCount += upFlag(seriesBars, p);
                        if (p > length) {
                            risingCount -= upFlag(seriesBars, p - length);
                        }
                        if (p >= length) {
                            double scaled = risingCount * 100;
                            result[p] = scaled / length;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 75:
                case 76: {
                    // Op 75 is close × 100 / close paramV bars earlier. Op 76 first averages that
                    // over paramV values, shifted back paramN bars, then aggregates the result
                    // again with paramN, paramM and the function id, so paramN shifts it twice.
                    int length = condition.getParamV();
                    for (int p = length; p < size; p++) {
                        result[p] = seriesBars.get(p).getClose() * 100.0F / seriesBars.get(p - length).getClose();
                    }
                    if (condition.getOpId() == 75) {
                        result = applyAggregate(result, n, m, f, from, end);
                        break;
                    }
                    result = applyAggregate(applyAggregate(result, n, length, 4, from, end), n, m, f, from, end);
                    break;
                }
                case 77:
                case 78: {
                    // Ops 77 and 78 do the same as 75 and 76 with the plain close difference
                    // instead of a ratio.
                    int length = condition.getParamV();
                    for (int p = length; p < size; p++) {
                        result[p] = seriesBars.get(p).getClose() - seriesBars.get(p - length).getClose();
                    }
                    if (condition.getOpId() == 77) {
                        result = applyAggregate(result, n, m, f, from, end);
                        break;
                    }
                    result = applyAggregate(applyAggregate(result, n, length, 4, from, end), n, m, f, from, end);
                    break;
                }
                case 79: {
                    // The rolling ratio over paramV bars of summed (high - open) to summed (open -
                    // low), or 0 when the denominator is zero. The first value is at bar paramV -
                    // 1.
                    int length = condition.getParamV();
                    double positive = 0.0;
                    double negative = 0.0;
                    for (int p = 0; p < size; p++) {
                        PriceBar bar = seriesBars.get(p);
                        double open = bar.getOpen();
                        double high = bar.getHigh();
                        positive += high - open;
                        double low = bar.getLow();
                        negative += open - low;
                        if (p >= length) {
                            PriceBar removed = seriesBars.get(p - length);
                            double removedOpen = removed.getOpen();
                            double removedHigh = removed.getHigh();
                            positive -= removedHigh - removedOpen;
                            double removedLow = removed.getLow();
                            negative -= removedOpen - removedLow;
                        }
                        if (p >= length - 1) {
                            result[p] = negative != 0.0 ? positive / negative : 0.0;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 80: {
                    // Like op 79, but measured from the previous close. The window ends at p and
                    // drops bar p - paramV, together with that bar's own previous close, once p
                    // reaches paramV + 1.
                    int length = condition.getParamV();
                    double positive = 0.0;
                    double negative = 0.0;
                    for (int p = 1; p < size; p++) {
                        PriceBar bar = seriesBars.get(p);
                        double prevClose = seriesBars.get(p - 1).getClose();
                        double high = bar.getHigh();
                        positive += high - prevClose;
                        double low = bar.getLow();
                        negative += prevClose - low;
                        if (p >= length + 1) {
                            int removedIndex = p - length;
                            PriceBar removed = seriesBars.get(removedIndex);
                            double removedPrevClose = seriesBars.get(removedIndex - 1).getClose();
                            double removedHigh = removed.getHigh();
                            positive -= removedHigh - removedPrevClose;
                            double removedLow = removed.getLow();
                            negative -= removedPrevClose - removedLow;
                        }
                        if (p >= length) {
                            result[p] = negative != 0.0 ? positive / negative : 0.0;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 81: {
                    // The up move is high minus previous high and the down move is previous low
                    // minus low, each floored at 0. The up move is dropped when it is smaller than
                    // the down move and kept on a tie. It is divided by the true range, using
                    // plain sums for the first paramV bars and then sum × (paramV - 1) / paramV +
                    // new, as a percentage from bar paramV on.
                    int length = condition.getParamV();
                    double moveSum = 0.0;
                    double rangeSum = 0.0;
                    for (int p = 1; p < size; p++) {
                        PriceBar bar = seriesBars.get(p);
                        PriceBar previous = seriesBars.get(p - 1);
                        double high = bar.getHigh();
                        double low = bar.getLow();
                        double prevClose = previous.getClose();
                        double prevHigh = previous.getHigh();
                        double upMove = high - prevHigh;
                        double prevLow = previous.getLow();
                        double downMove = prevLow - low;
                        if (upMove < 0.0) {
                            upMove = 0.0;
                        }
                        if (downMove < 0.0) {
                            downMove = 0.0;
                        }
                        if (!(upMove > downMove) && upMove < downMove) {
                            upMove = 0.0;
                        }
                        double range = Math.abs(high - low);
                        double trueRange = Math.abs(high - prevClose);
                        if (!(range < trueRange)) {
                            trueRange = range;
                        }
                        double lowGap = Math.abs(low - prevClose);
                        if (trueRange < lowGap) {
                            trueRange = lowGap;
                        }
                        if (p <= length) {
                            moveSum += upMove;
                            rangeSum += trueRange;
                        } else {
                            double kept = length - 1;
                            double total = length;
                            moveSum = moveSum * kept / total + upMove;
                            rangeSum = kept * rangeSum / total + trueRange;
                        }
                        if (p >= length) {
                            result[p] = rangeSum != 0.0 ? moveSum * 100.0 / rangeSum : 0.0;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 82: {
                    int length = condition.getParamV();
                    double moveSum = 0.0;
                    double rangeSum = 0.0;
                    double lastValue = 0.0;
                    for (int p = 1; p < size; p++) {
                        PriceBar bar = seriesBars.get(p);
                        PriceBar previous = seriesBars.get(p - 1);
                        double high = bar.getHigh();
                        double low = bar.getLow();
                        double prevClose = previous.getClose();
                        double prevHigh = previous.getHigh();
                        double upMove = high - prevHigh;
                        double prevLow = previous.getLow();
                        double downMove = prevLow - low;
                        if (upMove < 0.0) {
                            upMove = 0.0;
                        }
                        if (downMove < 0.0) {
                            downMove = 0.0;
                        }
                        // Here the down move counts, and the up move is zeroed when it is larger.
                        // On a tie the equal up move stays. lastValue carries the percentage, so
                        // bars before paramV receive 0.0 rather than the sentinel.
                        if (upMove > downMove) {
                            upMove = 0.0;
                        } else if (upMove < downMove) {
                            upMove = downMove;
                        }
                        double range = Math.abs(high - low);
                        double trueRange = Math.abs(high - prevClose);
                        if (!(range < trueRange)) {
                            trueRange = range;
                        }
                        double lowGap = Math.abs(low - prevClose);
                        if (trueRange < lowGap) {
                            trueRange = lowGap;
                        }
                        if (p <= length) {
                            moveSum += upMove;
                            rangeSum += trueRange;
                        } else {
                            double kept = length - 1;
                            double total = length;
                            moveSum = moveSum * kept / total + upMove;
                            rangeSum = kept * rangeSum / total + trueRange;
                        }
                        if (p >= length) {
                            if (rangeSum != 0.0) {
                                lastValue = moveSum * 100.0 / rangeSum;
                            } else {
                                lastValue = 0.0;
                            }
                        }
                        result[p] = lastValue;
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 83: {
                    // Smooths both directional moves and the true range like op 81, then builds DX
                    // = |plus - minus| × 100 / (plus + minus). The DX values from bar paramV to 2
                    // × paramV - 1 are summed, then smoothed the same way. The result is that sum
                    // divided by paramV from bar 2 × paramV - 1 on. For example, paramV 14 first
                    // reports at bar 27, as the mean of 14 DX values.
                    int length = condition.getParamV();
                    double plusSum = 0.0;
                    double minusSum = 0.0;
                    double rangeSum = 0.0;
                    double dxSum = 0.0;
                    for (int p = 1; p < size; p++) {
                        PriceBar bar = seriesBars.get(p);
                        PriceBar previous = seriesBars.get(p - 1);
                        double high = bar.getHigh();
                        double low = bar.getLow();
                        double prevClose = previous.getClose();
                        double prevHigh = previous.getHigh();
                        double upMove = high - prevHigh;
                        double prevLow = previous.getLow();
                        double downMove = prevLow - low;
                        if (upMove < 0.0) {
                            upMove = 0.0;
                        }
                        if (downMove < 0.0) {
                            downMove = 0.0;
                        }
                        if (upMove > downMove) {
                            downMove = 0.0;
                        } else if (upMove < downMove) {
                            upMove = 0.0;
                        } else {
                            downMove = upMove;
                        }
                        double trueRange = Math.abs(high - low);
                        double highGap = Math.abs(high - prevClose);
                        if (trueRange < highGap) {
                            trueRange = highGap;
                        }
                        double lowGap = Math.abs(low - prevClose);
                        if (trueRange < lowGap) {
                            trueRange = lowGap;
                        }
                        if (p <= length) {
                            plusSum += upMove;
                            minusSum += downMove;
                            rangeSum += trueRange;
                        } else {
                            double kept = length - 1;
                            double total = length;
                            plusSum = plusSum * kept / total + upMove;
                            minusSum = minusSum * kept / total + downMove;
                            rangeSum = rangeSum * kept / total + trueRange;
                        }
                        if (p >= length) {
                            double plusIndex;
                            double minusIndex;
                            if (rangeSum != 0.0) {
                                plusIndex = plusSum * 100.0 / rangeSum;
                                minusIndex = minusSum * 100.0 / rangeSum;
                            } else {
                                plusIndex = 0.0;
                                minusIndex = 0.0;
                            }
                            double indexSum = plusIndex + minusIndex;
                            double dx;
                            if (indexSum != 0.0) {
                                dx = Math.abs(plusIndex - minusIndex) * 100.0 / indexSum;
                            } else {
                                dx = 0.0;
                            }
                            int doubleLength = length + length;
                            if (p < doubleLength) {
                                dxSum += dx;
                            } else {
                                double kept = length - 1;
                                double total = length;
                                dxSum = dxSum * kept / total + dx;
                            }
                            if (p >= doubleLength - 1) {
                                double total = length;
                                result[p] = dxSum / total;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 84: {
                    // A rolling sum of signed volume over the last paramV changes, starting at bar
                    // paramV.
                    int length = condition.getParamV();
                    for (int p = 1; p < size; p++) {
                        accumulator += getSignedVolume(seriesBars, p);
                        if (p > length) {
                            accumulator -= getSignedVolume(seriesBars, p - length);
                        }
                        if (p >= length) {
                            result[p] = accumulator;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 85: {
                    int length = condition.getParamV();
                    // A trailing stop that follows the trend. A rising run starts at the lowest
                    // low of the previous paramV - 1 bars and the current bar. It then moves
                    // toward the previous high by an acceleration of 2 to 20 percent, which grows
                    // by 2 whenever the bar makes a high above that window. The trend flips when
                    // the next bar's low falls below the stop, and falling runs mirror this with
                    // highs. A value is stored at every bar.
                    if (size < length) {
                        return result;
                    }
                    int trendBars = 0;
                    boolean rising = true;
                    int acceleration = 0;
                    for (int p = 0; p < size; p++) {
                        double maxHigh = Double.MIN_VALUE;
                        double minLow = Double.MAX_VALUE;
                        for (int back = 1; back < length && p >= back; back++) {
                            PriceBar bar = seriesBars.get(p - back);
                            if (maxHigh < bar.getHigh()) {
                                maxHigh = bar.getHigh();
                            }
                            if (minLow > bar.getLow()) {
                                minLow = bar.getLow();
                            }
                        }
                        boolean reversal;
                        if (rising) {
                            if (trendBars == 0) {
                                accumulator = Math.min(minLow, seriesBars.get(p).getLow());
                            } else {
                                if (trendBars == 1) {
                                    acceleration = 2;
                                } else if (seriesBars.get(p).getHigh() > maxHigh && acceleration < 20) {
                                    acceleration += 2;
                                }
                                double prevHigh = seriesBars.get(p - 1).getHigh();
                                double factor = acceleration;
                                accumulator += (prevHigh - accumulator) * factor / 100.0;
                            }
                            int next = p + 1;
                            reversal = next < size && accumulator > seriesBars.get(next).getLow();
                        } else {
                            if (trendBars == 0) {
                                accumulator = Math.max(maxHigh, seriesBars.get(p).getHigh());
                            } else {
                                if (trendBars == 1) {
                                    acceleration = 2;
                                } else if (seriesBars.get(p).getLow() < minLow && acceleration < 20) {
                                    acceleration += 2;
                                }
                                double prevLow = seriesBars.get(p - 1).getLow();
                                double factor = acceleration;
                                accumulator -= (accumulator - prevLow) * factor / 100.0;
                            }
                            int next = p + 1;
                            reversal = next < size && accumulator < seriesBars.get(next).getHigh();
                        }
                        if (reversal) {
                            rising = !rising;
                            trendBars = 0;
                        } else {
                            trendBars++;
                        }
                        if (p >= 0) {
                            result[p] = accumulator;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 106:
                case 107: {
                    // Bollinger-style bands over paramV closes with a width taken from the SD
                    // trend setting. The variance is the mean of squares minus the square of the
                    // mean, and a negative rounding result is treated as zero. Op 106 stores mean
                    // + deviation and op 107 stores mean - deviation, floored at 0. For example,
                    // closes 10, 12 and 14 with width 2 give about 15.27 and 8.73.
                    int length = condition.getParamV();
                    int width = trendParamValue(IndicatorParam.SD);
                    int first = length - 1;
                    double sum = 0.0;
                    double squareSum = 0.0;
                    for (int p = 0; p < size; p++) {
                        double close = seriesBars.get(p).getClose();
                        sum += close;
                        squareSum += close * close;
                        if (p >= length) {
                            double removed = seriesBars.get(p - length).getClose();
                            sum -= removed;
                            squareSum -= removed * removed;
                        }
                        if (p >= first) {
                            double count = length;
                            double mean = sum / count;
                            double countSquared = length * length;
                            double variance = squareSum / count - sum * sum / countSquared;
                            double deviation;
                            if (variance >= 0.0) {
                                double factor = width;
                                deviation = Math.sqrt(variance * factor * factor);
                            } else {
                                deviation = 0.0;
                            }
                            double upper = mean + deviation;
                            double lower = mean > deviation ? mean - deviation : 0.0;
                            if (condition.getOpId() != 106) {
                                upper = lower;
                            }
                            result[p] = upper;
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 108: {
                    int length = condition.getParamV();
                    // An exponential average with weight 2 / (paramV + 1), seeded with the simple
                    // mean of the first paramV closes, with sentinels before the seed. For
                    // example, paramV 3 gives weight 0.5.
                    double weight = 2.0F / Float.valueOf(length + 1);
                    for (int p = 0; p < size; p++) {
                        double close = seriesBars.get(p).getClose();
                        int seedIndex = length - 1;
                        if (p < seedIndex) {
                            accumulator += close;
                            result[p] = Double.MIN_VALUE;
                        } else if (p == seedIndex) {
                            accumulator += close;
                            double divisor = Float.valueOf(length).floatValue();
                            result[p] = accumulator / divisor;
                        } else {
                            double previous = result[p - 1];
                            result[p] = close * weight + previous * (1.0 - weight);
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 109:
                case 110: {
                    // An envelope around the same exponential average, shifted by COEF percent of
                    // it: op 109 above and op 110 below. For example, COEF 5 around an average of
                    // 100 gives 105 and 95.
                    int coefficient = trendParamValue(IndicatorParam.COEF);
                    int length = condition.getParamV();
                    double weight = 2.0F / Float.valueOf(length + 1);
                    double band = Float.valueOf(coefficient / 100.0F).floatValue();
                    double[] ema = new double[size];
                    for (int p = 0; p < size; p++) {
                        double close = seriesBars.get(p).getClose();
                        int seedIndex = length - 1;
                        if (p < seedIndex) {
                            accumulator += close;
                            result[p] = Double.MIN_VALUE;
                            ema[p] = Double.MIN_VALUE;
                        } else if (p == seedIndex) {
                            accumulator += close;
                            double divisor = Float.valueOf(length).floatValue();
                            ema[p] = accumulator / divisor;
                            if (condition.getOpId() == 109) {
                                result[p] = ema[p] + ema[p] * band;
                            } else {
                                result[p] = ema[p] - ema[p] * band;
                            }
                        } else {
                            double previous = ema[p - 1];
                            ema[p] = close * weight + previous * (1.0 - weight);
                            if (condition.getOpId() == 109) {
                                result[p] = ema[p] + ema[p] * band;
                            } else {
                                result[p] = ema[p] - ema[p] * band;
                            }
                        }
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 111: {
                    int length = condition.getParamV();
                    // Needs more bars than paramV, because each true range also reads the previous
                    // close. Values start at bar paramV.
                    if (size <= length) {
                        return result;
                    }
                    TrueRangeCalculator calTr = new TrueRangeCalculator();
                    calTr.source = seriesBars;
                    for (int p = length; p < size; p++) {
                        result[p] = calTr.averageTrueRange(p, length);
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                case 112: {
                    int length = condition.getParamV();
                    // The channel index starts at bar paramV, with the same minimum size as op
                    // 111.
                    if (size <= length) {
                        return result;
                    }
                    CciCalculator cciCal = new CciCalculator();
                    cciCal.source = seriesBars;
                    for (int p = length; p < size; p++) {
                        result[p] = cciCal.cciAt(p, length);
                    }
                    result = applyAggregate(result, n, m, f, from, end);
                    break;
                }
                default:
                    break;
            }
            // Alignment maps only from..chartEnd. Every other index of the aligned result is the
            // sentinel.
            return unitIndex != condition.getUnit() ? alignDoubles(baseBars, seriesBars, Period.values()[unitIndex], result, from, chartEnd)
                    : result;
        }
        return result;
    }

    /**
     * Returns +volume when the close rose from the previous bar, -volume when it fell and 0 when
     * unchanged. index must be at least 1.
     */
    private double getSignedVolume(List<PriceBar> bars, int index) {
        PriceBar priceBar = bars.get(index);
        int compare = Double.compare(priceBar.getClose(), bars.get(index - 1).getClose());
        float volume;
        if (compare > 0) {
            volume = priceBar.getVolume();
        } else {
            if (compare >= 0) {
                return 0.0d;
            }
            volume = -priceBar.getVolume();
        }
        return volume;
    }

    /**
     * Trend parameters are read for the chart period, not for the condition's unit.
     */
    private int trendParamValue(IndicatorParam indicatorParam) {
        return indicatorParam.getValue(this.period);
    }

    /**
     * Returns 1 when the close is above the previous close, otherwise 0. index must be at least 1.
     */
    private int upFlag(List<PriceBar> bars, int index) {
        return bars.get(index).getClose() > bars.get(index - 1).getClose() ? 1 : 0;
    }

    /**
     * An op 0 token anywhere makes the whole expression count as empty, not just that token.
     */
    private boolean isEmptyExpression(List<Condition> expression) {
        if (expression == null) {
            return true;
        }
        if (expression.size() == 0) {
            return true;
        }
        for (Condition condition : expression) {
            if (condition.getOpId() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills each key in order with its value at index and returns null, so the bar is skipped,
     * when a key has no series, an index is out of range, or a value is the sentinel, NaN or
     * infinite. Flags become "t" or "f", and numbers are written with the US decimal format. Each
     * key is listed once per occurrence, so replaceFirst replaces the occurrences left to right.
     * For example, "(D0NO#40#)>(D0NO#37#)" becomes "101.5>100" at a bar with those close and open
     * values.
     */
    private String substituteValues(List<String> keys, String expression, int index, List<IndicatorSeries> series) {
        for (int i = 0; i < keys.size(); i++) {
            String token = keys.get(i);
            IndicatorSeries seriesItem = findSeries(token, series);
            if (seriesItem == null) {
                return null;
            }
            String value;
            if (seriesItem.isBooleanSeries()) {
                value = seriesItem.getBooleans()[index] ? "t" : "f";
            } else {
                double[] values = seriesItem.getValues();
                Double.valueOf(Double.MIN_VALUE);
                if (index < 0 || index >= values.length) {
                    return null;
                }
                Double current = values[index];
                if (current.doubleValue() == Double.MIN_VALUE || Double.isNaN(current.doubleValue())
                        || Double.isInfinite(current.doubleValue())) {
                    return null;
                }
                value = this.decimalFormat.format(current);
            }
            // keys are used as regular expressions, so their parentheses are escaped
            if (token.contains("(")) {
                token = token.replace("(", "\\(");
            }
            if (token.contains(")")) {
                token = token.replace(")", "\\)");
            }
            // replaceFirst treats the key as a regular expression. The rendered keys only hold
            // letters, digits, '#' and the escaped parentheses.
            expression = expression.replaceFirst(token, value);
        }
        return expression;
    }

    /**
     * Renders the tokens into evaluator text and appends each operand's key to keys in order of
     * appearance, repeating a key each time it occurs. Digits and the decimal point are written as
     * they are, and operators are written as symbols. Op 29 with value 1 writes a minus sign. Op
     * 36 appends its raw content. Op 35 and the special types add keys. The first matching branch
     * wins, so an op 35 or op 1 token never reaches the later range checks.
     */
    private ExpressionSpec tokenizeExpression(List<Condition> expression, List<String> keys, String seriesIndex) {
        String text = "";
        int i = 0;
        while (i < expression.size()) {
            Condition condition = expression.get(i);
            if (condition.getOpId() == 15) {
                text = text + tokenToString(condition);
                i++;
            } else if (condition.getOpId() == 14) {
                text = text + tokenToString(condition);
                i++;
            } else if (condition.getOpId() >= 2 && condition.getOpId() <= 12) {
                text = text + tokenToString(condition);
                i++;
            } else if (condition.getOpId() == 29 && condition.getParamV() == 1) {
                text = text + "-";
                i++;
            } else if (condition.getOpId() == 35) {
                String key = tokenToString(condition) + condition.getParamV();
                text = text + key;
                keys.add(key);
                i++;
            } else if (condition.getOpId() == 1) {
                text = text + tokenToString(condition);
                i++;
            } else if (condition.getOpId() >= 37 && !ConditionFactory.isSpecialType(condition.getOpId())) {
                String key = tokenToString(condition);
                text = text + key;
                keys.add(key);
                i++;
            } else if (condition.getOpId() >= 22 && condition.getOpId() <= 31) {
                if (condition.getOpId() == 29) {
                    text = text + "\u2500";
                } else if (condition.getOpId() == 27) {
                    text = text + "=";
                } else {
                    text = text + tokenToString(condition);
                }
                i++;
            } else if (condition.getOpId() >= 32 && condition.getOpId() <= 34) {
                if (condition.getOpId() == 32) {
                    text = text + "&";
                } else if (condition.getOpId() == 33) {
                    text = text + "^";
                } else if (condition.getOpId() == 34) {
                    text = text + "~";
                }
                i++;
            } else if (condition.getOpId() == 36) {
                text = text + condition.getContent();
                i++;
            } else if (ConditionFactory.isSpecialType(condition.getOpId())) {
                // The key combines the rendered token, its position and the suffix, in the same
                // form buildSeries uses for ops 20 and 116. The scan starts at the special token
                // itself and steps past the closing token, so nested tokens never reach the text.
                String key = tokenToString(condition) + i + seriesIndex;
                text = text + key;
                keys.add(key);
                // skip the nested tokens up to the closing token (op 1, value 4)
                while (expression.get(i).getOpId() != 1 || expression.get(i).getParamV() != 4) {
                    i++;
                }
                i++;
            } else {
                text = text + tokenToString(condition);
                i++;
            }
        }
        ExpressionSpec expressionSpec = new ExpressionSpec();
        expressionSpec.setExpression(text);
        expressionSpec.setKeys(keys);
        return expressionSpec;
    }

    /**
     * Operator and digit ops below 37 map to fixed symbols. Op 1 uses its value to choose a
     * closing or conditional bracket form, and op 2 to 11 give digits 0 to 9. Operands, op 35 and
     * the special types render as "(" + unit letter + paramN + "NO#" + op + "#" + paramV, or
     * nothing when paramV is 0, + ")". A function id of 1 to 4 wraps the inside as MIN, MAX, SUM
     * or AVG with paramM, so paramV 14, paramM 5 and function 4 on op 71 at unit 0 give
     * "(AVG5(D0NO#71#14))".
     */
    private String tokenToString(Condition condition) {
        String text = "";
        if (condition.getOpId() < 37 && condition.getOpId() != 35 && !ConditionFactory.isSpecialType(condition.getOpId())) {
            if (condition.getOpId() == 14) {
                text = "(";
            } else if (condition.getOpId() == 15) {
                text = "((";
            } else if (condition.getOpId() == 1 && condition.getParamV() == 0) {
                text = ")";
            } else if (condition.getOpId() == 1 && condition.getParamV() == 1) {
                text = ")?(";
            } else if (condition.getOpId() == 1 && condition.getParamV() == 2) {
                text = "):(";
            } else if (condition.getOpId() == 1 && condition.getParamV() == 3) {
                text = "))";
            } else if (condition.getOpId() == 0) {
                text = "";
            } else if (condition.getOpId() >= 2 && condition.getOpId() <= 11) {
                text = String.valueOf(condition.getOpId() - 2);
            } else if (condition.getOpId() <= 12) {
                text = ".";
            } else {
                switch (condition.getOpId()) {
                    case 22:
                        text = ">";
                        break;
                    case 23:
                        text = "<";
                        break;
                    case 24:
                        text = "\u2267";
                        break;
                    case 25:
                        text = "\u2266";
                        break;
                    case 26:
                        text = "\u2260";
                        break;
                    case 28:
                        text = "\uff0b";
                        break;
                    case 30:
                        text = "\u00d7";
                        break;
                    case 31:
                        text = "\u00f7";
                        break;
                    default:
                        break;
                }
            }
        } else {
            String marker = "NO#" + condition.getOpId() + "#";
            // The unit indexes periodSuffixes, so a unit above 4 throws.
            String prefix = this.periodSuffixes[condition.getUnit()] + condition.getParamN() + marker;
            String operand;
            if (condition.getParamV() == 0) {
                operand = "" + prefix;
            } else {
                operand = prefix + condition.getParamV();
            }
            switch (condition.getFuncId()) {
                case 1:
                    operand = "MIN" + condition.getParamM() + "(" + operand + ")";
                    break;
                case 2:
                    operand = "MAX" + condition.getParamM() + "(" + operand + ")";
                    break;
                case 3:
                    operand = "SUM" + condition.getParamM() + "(" + operand + ")";
                    break;
                case 4:
                    operand = "AVG" + condition.getParamM() + "(" + operand + ")";
                    break;
                default:
                    break;
            }
            text = "(" + operand + ")";
        }
        return text;
    }

    /**
     * Fills start..end of a sentinel array. idx is start - nParam. Function 0 copies the value
     * nParam + mParam bars back. Functions 1 to 4 take the min, max, sum or average of the mParam
     * values ending at idx. Each requires idx - mParam to be at least 0, so the window never
     * reaches below bar 0. For example, nParam 1, mParam 3, function 4 at bar 10 averages values
     * 9, 8 and 7. Unknown function ids leave all sentinels.
     */
    private double[] applyAggregate(double[] values, int nParam, int mParam, int funcId, int start, int end) {
        double[] result = newDoubleBuffer(new double[0], values.length);
        while (start <= end) {
            int idx = start - nParam;
            if (idx >= 0) {
                switch (funcId) {
                    case 0:
                        if (idx - mParam >= 0) {
                            result[start] = values[idx - mParam];
                        }
                        break;
                    case 1:
                        if (idx - mParam >= 0) {
                            result[start] = minOver(values, idx, mParam);
                        }
                        break;
                    case 2:
                        if (idx - mParam >= 0) {
                            result[start] = maxOver(values, idx, mParam);
                        }
                        break;
                    case 3:
                        if (idx - mParam >= 0) {
                            result[start] = sumOver(values, idx, mParam);
                        }
                        break;
                    case 4:
                        if (idx - mParam >= 0) {
                            result[start] = averageOver(values, idx, mParam);
                        }
                        break;
                    default:
                        break;
                }
            }
            start++;
        }
        return result;
    }

    /**
     * An exponential average of source with length paramV and weight 2 / (paramV + 1), seeded with
     * the mean of the first paramV values, with sentinels before the seed. It is then shifted or
     * aggregated over the whole array by paramN, paramM and the function id. For example, paramV 3
     * gives weight 0.5 and the first value at index 2.
     */
    private double[] smoothEma(Condition cond, double[] source) {
        int nParam = cond.getParamV();
        double k = 2.0F / Float.valueOf(nParam + 1);
        double[] result = newDoubleBuffer(new double[0], source.length);
        double runningSum = 0.0d;
        for (int j = 0; j < source.length; j++) {
            double price = source[j];
            if (j < nParam - 1) {
                runningSum += price;
                result[j] = Double.MIN_VALUE;
            } else if (j == nParam - 1) {
                runningSum += price;
                result[j] = runningSum / ((double) Float.valueOf(nParam).floatValue());
            } else {
                result[j] = (price * k) + (result[j - 1] * (1.0d - k));
            }
        }
        return applyAggregate(result, cond.getParamN(), cond.getParamM(), cond.getFuncId(), 0, result.length - 1);
    }

    /**
     * Returns the sentinel when any value in the window is the sentinel, so a min never mixes real
     * values with missing ones. The window stops at index 0.
     */
    private double minOver(double[] values, int end, int len) {
        double lowest = values[end];
        for (int i = end; i > end - len && i >= 0; i--) {
            if (values[i] == Double.MIN_VALUE) {
                return Double.MIN_VALUE;
            }
            double candidate = values[i] == Double.MIN_VALUE ? 0.0d : values[i];
            if (lowest > candidate) {
                lowest = candidate;
            }
        }
        return lowest;
    }

    /**
     * Same sentinel rule as minOver. The largest real value in the window is returned.
     */
    private double maxOver(double[] values, int end, int len) {
        double highest = values[end];
        for (int i = end; i > end - len && i >= 0; i--) {
            double candidate = values[i] == Double.MIN_VALUE ? 0.0d : values[i];
            if (values[i] == Double.MIN_VALUE) {
                return Double.MIN_VALUE;
            }
            if (highest < candidate) {
                highest = values[i];
            }
        }
        return highest;
    }

    /**
     * The sum is returned only when no value in the window is the sentinel. Otherwise the result
     * is the sentinel.
     */
    private double sumOver(double[] values, int end, int len) {
        double countdown = 0.0d;
        for (int i = end; i > end - len && i >= 0; i--) {
            countdown += values[i];
            if (values[i] == Double.MIN_VALUE) {
                return Double.MIN_VALUE;
            }
        }
        return countdown;
    }

    /**
     * Divides by len even if the window is cut off at index 0. applyAggregate only calls it when
     * the full window exists.
     */
    private double averageOver(double[] values, int end, int len) {
        double countdown = 0.0d;
        for (int i = end; i > end - len && i >= 0; i--) {
            if (values[i] == Double.MIN_VALUE) {
                return Double.MIN_VALUE;
            }
            countdown += values[i];
        }
        return countdown / ((double) len);
    }
}
