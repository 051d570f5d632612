/*
 * Computes trendline choices and price pivot markers for a chart view. The work is done by an
 * inner LineCalculator that reads the view's fields: the price range (minValue, maxValue), the bar
 * window (currentIndex, barOffset), the bar lists and the shared markers list. Trendline selection
 * filters the trendLines list by type and action in tiers (parallel lines, then trend lines, then
 * power lines) and can set a line's lock flag as a side effect. Pivot marking scans candle bodies
 * for local highs and lows, converts them to screen positions and appends them to markers, which
 * the marker lookups and the above/below tests then read. A separate step reflects earlier bars
 * around the last bar's midpoint to build a mirrored series.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Color;
import android.view.View;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import trendlinechart.ActionStyle;
import trendlinechart.TrendLine;
import trendlinechart.TrendLineType;

/**
 * The view's fields hold state shared with LineCalculator. The price range and bar window must be
 * set before the calculator's geometry and marker methods run, because those methods divide by
 * maxValue - minValue and by currentIndex - barOffset.
 */
public class TrendLineView extends View {
    static int sharedValue;
    public double lastValue;
    /**
     * Top of the price range. Together with minValue it maps prices to vertical pixels and
     * normalizes the rise in angleDegrees.
     */
    public double maxValue;
    public double minValue;
    TaChartFragment chart;
    MainValueView valueView;
    private String cachedNameKey;
    private QuoteCache.Period cachedPeriod;
    /**
     * Final list whose contents pickTrendLines filters and clearIfChanged empties; the list object
     * itself is never replaced.
     */
    private final List<TrendLine> trendLines;
    /**
     * Bars whose positions give the marker x coordinates in markLocalExtremes.
     */
    private List<QuoteCache.PriceBar> dataList2;
    /**
     * Full bar series. Marker indices index into it for body prices and spacing checks, and its
     * last bar anchors the mirrored series.
     */
    private List<QuoteCache.PriceBar> allBars;
    /**
     * currentIndex minus barOffset is the bar span that angleDegrees uses to normalize the
     * horizontal run.
     */
    public int currentIndex;
    public int barOffset;
    double[] auxValues;
    /**
     * Shared by the marking methods, which append and replace entries, and by the upper and lower
     * marker lookups.
     */
    public List<HighLowMarker> markers;
    public static int barSpacing = 6;
    public static int dataSize;
    /**
     * Static, so one style applies to every instance; OHLC switches the mirror midpoint from the
     * body to high and low.
     */
    public static ChartStyle chartStyle = ChartStyle.CANDLESTICK;
    SubChart topSubChart;
    SubChart subChart;

    /**
     * Orders trendlines ascending by getExtraValue, boxed as Float so Float.compareTo applies: NaN
     * sorts after all other values and -0.0 before 0.0.
     */
    public class ValueComparator implements Comparator {
        @Override
        public int compare(Object trendline1, Object trendline2) {
            return compareByValue((TrendLine) trendline1, (TrendLine) trendline2);
        }

        public int compareByValue(TrendLine trendline1, TrendLine trendline2) {
            return (new Float(trendline1.getExtraValue())).compareTo(new Float(trendline2.getExtraValue()));
        }
    }

    /**
     * Immutable pair of a float value and an integer index.
     */
    class ValueIndex {

        final float value;
        final int index;

        ValueIndex(float value1, int index1) {
            value = value1;
            index = index1;
        }
    }

    public enum IndicatorType {
        DEFAULT,
        MOVING_AVERAGE,
        SAR,
        BOLLINGER,
        EMA,
        EMA_PASS,
        TODAY_INDEX;
    }

    public enum ChartStyle {
        CANDLESTICK,
        ReKLine,
        OHLC;
    }

    /**
     * Works on the enclosing view's fields, so results depend on view state at call time; it holds
     * only its angle tolerance.
     */
    class LineCalculator {
        /**
         * Largest difference, in degrees, between two line angles for isRisingPair and
         * isFallingPair to treat them as parallel.
         */
        private final double slopeTolerance;

        LineCalculator() {
            slopeTolerance = 8.5D;
        }

        List<TrendLine> findTrendLines() {
            // When forecast info is hidden an immutable empty list is returned, so callers must
            // not add to the result.
            if (!chart.isForecastInfoShown()) {
                return Collections.emptyList();
            }
            return findTrendLinesIn(trendLines);
        }

        List<TrendLine> findTrendLinesIn(List<TrendLine> lines) {
            // Integer.MIN_VALUE as desiredRow means the power-line range test holds only for a
            // line whose column index is also Integer.MIN_VALUE; otherwise the fallback to the
            // latest end bar decides.
            return pickTrendLines(lines, -2147483648);
        }

        List<TrendLine> pickTrendLines(List<TrendLine> lines, int desiredRow) {
            // Reused across three tiers and cleared between them; the first tier with enough lines
            // decides the result.
            List<TrendLine> auxLines = new ArrayList<TrendLine>();

            // Tier one: default-action parallel lines, each followed by its sub line unless the
            // parent is highlighted.
            for (TrendLine line : lines) {
                if ((line.getLineType() == TrendLineType.Parallel_Line) && (line.getAction() == ActionStyle.Action_Default_Line)) {
                    auxLines.add(line);
                    if ((line.subLine != null) && !line.highlighted) {
                        auxLines.add(line.subLine);
                    }
                }
            }
            // Two entries are enough, which one parallel line with a sub line already provides.
            if (auxLines.size() >= 2) {
                return auxLines;
            }
            auxLines.clear();

            // Set when any default-action trend line is already locked.
            boolean highlighted = false;
            // Tier two: default-action trend lines; a single line is enough to return.
            for (TrendLine line : lines) {
                if ((line.getLineType() == TrendLineType.Trend_Line) && (line.getAction() == ActionStyle.Action_Default_Line)) {
                    auxLines.add(line);
                    if (line.isLocked()) {
                        highlighted = true;
                    }
                }
            }

            if (auxLines.size() >= 1) {
                // When none is locked, the line with the higher end price among the first two is
                // locked, mutating the shared TrendLine. Example: end prices 12.5 and 11.0 lock
                // the first; on a tie the second is locked, because the test is strictly greater.
                if (!highlighted && (auxLines.size() >= 2)) {
                    if (auxLines.get(0).getEndPrice() > auxLines.get(1).getEndPrice()) {
                        auxLines.get(0).setLocked(true);
                    } else {
                        auxLines.get(1).setLocked(true);
                    }
                }
                return auxLines;
            }
            auxLines.clear();

            // Tier three keeps at most one locked and one unlocked power line. Within each group
            // the line with the largest end bar wins, unless some line covers desiredRow, in which
            // case the last covering line in list order is used.
            TrendLine bestLockedPowerInRange = null;
            TrendLine bestLockedPower = null;
            TrendLine bestPowerInRange = null;
            TrendLine bestPower = null;
            for (TrendLine line : lines) {
                if ((line.getLineType() == TrendLineType.TrendPower_Line) && (line.getAction() == ActionStyle.Action_Default_Line)) {
                    if (line.isLocked()) {
                        // Strict comparison keeps the earlier line when end bars tie.
                        if ((bestLockedPower == null) || (bestLockedPower.getEndBar() < line.getEndBar())) {
                            bestLockedPower = line;
                        }
                        // desiredRow must lie between the line's column index and row index,
                        // inclusive.
                        if ((desiredRow >= line.getColumnIndex()) && (desiredRow <= line.getRowIndex())) {
                            bestLockedPowerInRange = line;
                        }
                    } else {
                        if ((bestPower == null) || (bestPower.getEndBar() < line.getEndBar())) {
                            bestPower = line;
                        }
                        if ((desiredRow >= line.getColumnIndex()) && (desiredRow <= line.getRowIndex())) {
                            bestPowerInRange = line;
                        }
                    }
                }
            }
            // Falls back to the latest line of each group when no line covered desiredRow.
            if (bestLockedPowerInRange == null) {
                bestLockedPowerInRange = bestLockedPower;
            }
            if (bestPowerInRange == null) {
                bestPowerInRange = bestPower;
            }
            // The locked line comes first; either slot may be empty, so the list holds zero, one
            // or two lines.
            if (bestLockedPowerInRange != null) {
                auxLines.add(bestLockedPowerInRange);
            }
            if (bestPowerInRange != null) {
                auxLines.add(bestPowerInRange);
            }
            return auxLines;
        }

        /**
         * Clears the trendline cache when symbol or period changes.
         */
        void clearIfChanged() {
            // cachedNameKey and cachedPeriod are only read here, so this call does not record the
            // new symbol or period.
            String newKey = chart.getCommodity().getSymbol();
            QuoteCache.Period newPeriod = chart.getPeriod();
            // A null cachedNameKey never triggers the symbol test. The period test still clears
            // when cachedPeriod differs by reference, including null against a period.
            if (((cachedNameKey != null) && !cachedNameKey.equals(newKey))
                    || (cachedPeriod != newPeriod)) {
                trendLines.clear();
            }
        }

        /** True when the two supplied trendlines both rise steeper than 10 degrees
         * and their angles differ by less than the slope tolerance. */
        boolean isRisingPair(List<TrendLine> pair) {
            // Any list that is not exactly two lines is rejected, so an empty selection returns
            // false.
            if (pair.size() != 2) {
                return false;
            }
            double uA = angleDegrees(pair.get(0));
            double lA = angleDegrees(pair.get(1));
            // Example: angles 20 and 27 pass (difference 7), while 20 and 30 fail (10 is not below
            // 8.5). An angle of exactly 10 fails the strict test.
            return (uA > 10.0) && (lA > 10.0)
                    && (Math.abs(lA - uA) < slopeTolerance);
        }

        /** True when the two supplied trendlines both fall steeper than -10 degrees
         *  and their angles differ by less than the slope tolerance. */
        boolean isFallingPair(List<TrendLine> pair) {
            if (pair.size() != 2) {
                return false;
            }
            double uA = angleDegrees(pair.get(0));
            double lA = angleDegrees(pair.get(1));
            // Mirrors isRisingPair with the signs reversed: -15 and -20 pass, -15 and -25 fail.
            return (uA < -10.0) && (lA < -10.0)
                    && (Math.abs(lA - uA) < slopeTolerance);
        }

        /** Returns the first non-locked trendline, or the first in the list. */
        TrendLine pickFirstLine(List<TrendLine> pair) {
            // An empty list yields null, so callers must check before use.
            if (pair.size() == 0) {
                return null;
            }
            for (TrendLine t : pair) {
                if (!t.isLocked()) {
                    return t;
                }
            }
            // Reached only when every line is locked.
            return pair.get(0);
        }

        /**
         * Relative slope: price change per bar, divided by the larger of the line's price at idx -
         * 1 and minValue, taken as an absolute value. Example: from bar 10 at 100 to bar 20 at 110
         * is 1 per bar; with a price of 105 the result is about 0.0095.
         */
        private float slopeAt(TrendLine t, int idx) {
            int sr = t.getStartBar();
            int er = t.getEndBar();
            float sp = t.getStartPrice();
            float ep = t.getEndPrice();
            if (sr > er) {
                sr = t.getEndBar();
                er = t.getStartBar();
                sp = t.getEndPrice();
                ep = t.getStartPrice();
            }
            float priceAt = t.priceAt(idx - 1);
            return (ep - sp) / (er - sr) / Math.abs(Math.max(priceAt, (float) minValue));
        }

        private double angleDegrees(TrendLine t) {
            int sr = t.getStartBar();
            int er = t.getEndBar();
            double sp = t.getStartPrice();
            double ep = t.getEndPrice();
            // Ordering endpoints by bar keeps the atan2 x argument non-negative. Results then stay
            // from -90 to 90 degrees with the sign following the price direction; without it, a
            // line stored right to left would read near 180.
            if (sr > er) {
                sr = t.getEndBar();
                er = t.getStartBar();
                sp = t.getEndPrice();
                ep = t.getStartPrice();
            }
            // Rise and run are both normalized to the visible window, so a line crossing the whole
            // price range over the whole bar span is 45 degrees. Example: range 10 and rise 5 give
            // 0.5; span 100 and run 50 give 0.5; atan2(0.5, 0.5) is 45.
            return Math.toDegrees(Math.atan2((ep - sp) / (maxValue - minValue),
                    (er - sr) / (double) (currentIndex - barOffset)));
        }

        /**
         * Returns the visible marker with the greatest index, meaning the latest rather than the
         * highest-priced; null when none are visible.
         */
        private HighLowMarker findUpperMarker() {
            HighLowMarker highest = null;
            for (HighLowMarker marker : markers) {
                if (!marker.isVisible()) {
                    continue;
                }
                // Strict comparison keeps the first marker in list order when indices tie.
                if ((highest == null) || (highest.getIndex() < marker.getIndex())) {
                    highest = marker;
                }
            }
            return highest;
        }

        private HighLowMarker findLowerMarker() {
            HighLowMarker lowest = null;
            for (HighLowMarker marker : markers) {
                if (marker.isVisible()) {
                    continue;
                }
                // Strict comparison keeps the first marker in list order when indices tie; null is
                // returned when no marker passes the filter.
                if ((lowest == null) || (lowest.getIndex() < marker.getIndex())) {
                    lowest = marker;
                }
            }
            return lowest;
        }

        private double upperPrice(HighLowMarker marker) {
            // Top of the candle body, the larger of open and close rather than the high. Example:
            // open 10.2 and close 10.8 give 10.8. The marker index must be a valid allBars
            // position.
            QuoteCache.PriceBar pb = allBars.get(marker.getIndex());
            return (pb.getClose() > pb.getOpen())
                    ? pb.getClose() : pb.getOpen();
        }

        private double lowerPrice(HighLowMarker marker) {
            // Bottom of the candle body, the smaller of open and close. Example: open 10.2 and
            // close 10.8 give 10.2.
            QuoteCache.PriceBar pb = allBars.get(marker.getIndex());
            return (pb.getClose() < pb.getOpen())
                    ? pb.getClose() : pb.getOpen();
        }

        boolean isAboveUpperMarker(TrendLine trendline) {
            // True when the body top at the latest upper marker lies above the trendline's price
            // at that bar; false when no marker exists.
            HighLowMarker marker = findUpperMarker();
            if (marker != null) {
                // The same index is used for priceAt and for allBars, so both must share one bar
                // numbering.
                double tlPrice = trendline.priceAt(marker.getIndex());
                double upperPrice = upperPrice(marker);
                if (upperPrice > tlPrice) {
                    return true;
                }
            }
            return false;
        }

        boolean isBelowLowerMarker(TrendLine trendline) {
            // True when the body bottom at the selected lower marker lies below the trendline's
            // price at that bar; false when no marker exists.
            HighLowMarker marker = findLowerMarker();
            if (marker != null) {
                double tlPrice = trendline.priceAt(marker.getIndex());
                double lowerPrice = lowerPrice(marker);
                if (lowerPrice < tlPrice) {
                    return true;
                }
            }
            return false;
        }

        /** Marks local highs and lows of the bars, shrinking the search radius
         * from 4 down to 2 until at least two of each are found. */
        private void markLocalExtremes(List<QuoteCache.PriceBar> points) {
            // allBars positions of accepted highs and lows. The loop condition reads their sizes,
            // so they are recreated at each radius.
            List<Integer> highBars = new ArrayList<Integer>();
            List<Integer> lowBars = new ArrayList<Integer>();
            double range = (maxValue - minValue);
            // 16 pixels of view height are left out of the plot area used for y; a height of 216
            // gives 200.
            float height = (float) (getHeight() - 16);
            int lowColor = Color.parseColor("#87CEFA");
            // At most three passes run, at radius 4, 3 and 2. The loop ends once two highs and two
            // lows exist, and the return below stops after the radius-2 pass whatever the counts.
            // Markers added in earlier passes stay in the shared list.
            for (int radius = 4; (highBars.size() < 2) || (lowBars.size() < 2); radius--) {
                highBars = new ArrayList<Integer>();
                lowBars = new ArrayList<Integer>();
                List<HighLowMarker> highList = new ArrayList<HighLowMarker>();
                List<HighLowMarker> lowList = new ArrayList<HighLowMarker>();
                for (int i = 0; i < points.size(); i++) {
                    QuoteCache.PriceBar point = points.get(i);
                    float val;
                    if (point.getClose() > point.getOpen()) {
                        // Body top rounded to three decimals so nearly equal prices compare as
                        // equal; 1.23449 becomes 1.234.
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    // The window is [i - radius + 1, i + radius), clipped to the list: at radius 4
                    // it covers i - 3 to i + 3.
                    int startBar = i - radius + 1;
                    if (startBar < 0) {
                        startBar = 0;
                    }
                    int endBar = i + radius;
                    if (endBar > points.size()) {
                        endBar = points.size();
                    }
                    boolean isPeak = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = points.get(n);
                            float nVal;
                            if (neighbour.getClose() > neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            // A higher neighbour, or an equal one to the left, disqualifies the
                            // bar, so only the leftmost bar of a flat top counts. Example at
                            // radius 2 with tops 1, 3, 3, 2: index 1 is a peak and index 2 is not.
                            if ((nVal > val) || ((nVal == val) && (n < i))) {
                                isPeak = false;
                                break;
                            }
                        }
                    }
                    if (!isPeak) {
                        continue;
                    }
                    // x comes from the position in dataList2, while spacing uses the position in
                    // allBars.
                    int realIdx = dataList2.indexOf(point);
                    float x = TaChartFragment.getSizeWidth() * (float) realIdx;
                    float y;
                    if (point.getClose() > point.getOpen()) {
                        double maxVal = point.getClose();
                        // Maps price to pixels with maxValue at the top. Example: height 200, min
                        // 10, max 20 and price 15 give y 100.
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    } else {
                        double minVal = point.getOpen();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    }
                    // tooClose set to true means the mark is kept.
                    boolean tooClose = false;

                    // The first high, or one more than five allBars positions after the previous
                    // kept high, is kept outright. Example: with the previous high at 10, a peak
                    // at 16 is kept (15 < 16), while one at 14 goes to the comparison.
                    if ((highBars.size() == 0) || (highBars.get(highBars.size() - 1) + 5 < allBars.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = highList.get(highList.size() - 1);
                        // Within five bars only one high survives. A smaller y is higher on
                        // screen, so the new peak replaces the previous one when it is higher and
                        // is dropped otherwise.
                        if (last.getY() > y) {
                            tooClose = true;
                            highBars.remove(highBars.size() - 1);
                            highList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.set(x, y, TaChartFragment.getSizeWidth(), -256, realIdx, true, allBars.indexOf(point));
                    highList.add(mark);
                    highBars.add(allBars.indexOf(point));
                    // contains uses equals, so duplicate suppression depends on how HighLowMarker
                    // defines equality.
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                // The second scan finds lows from the body bottom, using the same window and the
                // reversed tie rule.
                for (int i = 0; i < points.size(); i++) {
                    QuoteCache.PriceBar point = points.get(i);
                    float val;
                    if (point.getClose() < point.getOpen()) {
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    int startBar = i - radius + 1;
                    if (startBar < 0) {
                        startBar = 0;
                    }
                    int endBar = i + radius;
                    if (endBar > points.size()) {
                        endBar = points.size();
                    }
                    boolean isValley = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = points.get(n);
                            float nVal;
                            if (neighbour.getClose() < neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            // A lower neighbour, or an equal one to the left, disqualifies the
                            // bar, keeping only the leftmost bar of a flat bottom.
                            if ((nVal < val) || ((nVal == val) && (n < i))) {
                                isValley = false;
                                break;
                            }
                        }
                    }
                    if (!isValley) {
                        continue;
                    }
                    int realIdx = dataList2.indexOf(point);
                    float x = (TaChartFragment.getSizeWidth() * realIdx);
                    float y;
                    if (point.getClose() < point.getOpen()) {
                        double minVal = point.getClose();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    } else {
                        double maxVal = point.getOpen();
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    }
                    boolean tooClose = false;

                    if ((lowBars.size() == 0) || (lowBars.get(lowBars.size() - 1) + 5 < allBars.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = lowList.get(lowList.size() - 1);
                        // A larger y is lower on screen, so within five bars a new low that is
                        // lower replaces the previous one.
                        if (last.getY() < y) {
                            tooClose = true;
                            lowBars.remove(lowBars.size() - 1);
                            lowList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.set(x, y, TaChartFragment.getSizeWidth(), lowColor, realIdx, false, allBars.indexOf(point));
                    lowList.add(mark);
                    lowBars.add(allBars.indexOf(point));
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                // Radius 2 is the smallest window used; at radius 1 the window would hold only the
                // bar itself.
                if (radius <= 2) {
                    return;
                }
            }
        }

        /** Marks highs and lows within the visible bars, only when no markers exist yet. */
        private void markPivots(List<QuoteCache.PriceBar> visibleBars, List<QuoteCache.PriceBar> allPoints) {
            List<Integer> highBars = new ArrayList<Integer>();
            List<Integer> lowBars = new ArrayList<Integer>();
            List<HighLowMarker> highList = new ArrayList<HighLowMarker>();
            List<HighLowMarker> lowList = new ArrayList<HighLowMarker>();
            double range = (maxValue - minValue);
            float height = (float) (getHeight() - 16);
            int lowColor = Color.parseColor("#87CEFA");
            // Runs only on an empty marker list, so once any marker exists, repeated calls add
            // nothing.
            if (markers.size() == 0) {
                // Scans the last refreshSeconds visible bars, or from index 1 when there are
                // fewer, which leaves bar 0 out. Example: 100 bars with 30 gives a start of 70.
                int startPos = 1;
                if (visibleBars.size() > TabFragment.refreshSeconds) {
                    startPos = visibleBars.size() - TabFragment.refreshSeconds;
                }
                for (int i = startPos; i < visibleBars.size(); i++) {
                    QuoteCache.PriceBar point = visibleBars.get(i);
                    float val;
                    if (point.getClose() > point.getOpen()) {
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    // The window is clipped to startPos, so bars before the scanned range never
                    // disqualify a pivot; the radius is fixed at 4.
                    int startBar = i - 4 + 1;
                    if (startBar < startPos) {
                        startBar = startPos;
                    }
                    int endBar = i + 4;
                    if (endBar > visibleBars.size()) {
                        endBar = visibleBars.size();
                    }
                    boolean isPeak = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = visibleBars.get(n);
                            float nVal;
                            if (neighbour.getClose() > neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            if ((nVal > val) || ((nVal == val) && (n < i))) {
                                isPeak = false;
                                break;
                            }
                        }
                    }
                    if (!isPeak) {
                        continue;
                    }
                    // x uses the bar's position in visibleBars as found by indexOfItem, while
                    // spacing uses positions in allPoints.
                    int realIdx = indexOfItem(point, visibleBars);
                    float x = TaChartFragment.getSizeWidth() * (float) realIdx;
                    float y;
                    if (point.getClose() > point.getOpen()) {
                        double maxVal = point.getClose();
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    } else {
                        double minVal = point.getOpen();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    }
                    boolean tooClose = false;

                    // Same five-bar spacing and replacement rule as markLocalExtremes, measured in
                    // allPoints positions.
                    if ((highBars.size() == 0) || (highBars.get(highBars.size() - 1) + 5 < allPoints.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = highList.get(highList.size() - 1);
                        if (last.getY() > y) {
                            tooClose = true;
                            highBars.remove(highBars.size() - 1);
                            highList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.set(x, y, TaChartFragment.getSizeWidth(), -256, realIdx, true, allPoints.indexOf(point));
                    highList.add(mark);
                    highBars.add(allPoints.indexOf(point));
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                // The low scan covers the same range and uses the same clipped radius-4 window.
                for (int i = startPos; i < visibleBars.size(); i++) {
                    QuoteCache.PriceBar point = visibleBars.get(i);
                    float val;
                    if (point.getClose() < point.getOpen()) {
                        val = Math.round(point.getClose() * 1000.0F) / 1000.0F;
                    } else {
                        val = Math.round(point.getOpen() * 1000.0F) / 1000.0F;
                    }
                    int startBar = i - 4 + 1;
                    if (startBar < startPos) {
                        startBar = startPos;
                    }
                    int endBar = i + 4;
                    if (endBar > visibleBars.size()) {
                        endBar = visibleBars.size();
                    }
                    boolean isValley = true;
                    for (int n = startBar; n < endBar; n++) {
                        if (n != i) {
                            QuoteCache.PriceBar neighbour = visibleBars.get(n);
                            float nVal;
                            if (neighbour.getClose() < neighbour.getOpen()) {
                                nVal = Math.round(neighbour.getClose() * 1000.0F) / 1000.0F;
                            } else {
                                nVal = Math.round(neighbour.getOpen() * 1000.0F) / 1000.0F;
                            }
                            if ((nVal < val) || ((nVal < val) && (n < i))) {
                                isValley = false;
                                break;
                            }
                        }
                    }
                    if (!isValley) {
                        continue;
                    }
                    int realIdx = indexOfItem(point, visibleBars);
                    float x = TaChartFragment.getSizeWidth() * realIdx;
                    float y;
                    if (point.getClose() < point.getOpen()) {
                        double minVal = point.getClose();
                        y = (float) (height - (height * (minVal - minValue)) / range);
                    } else {
                        double maxVal = point.getOpen();
                        y = (float) (height - (height * (maxVal - minValue)) / range);
                    }
                    boolean tooClose = false;

                    // The first low, or one more than five allPoints positions after the previous
                    // kept low, is kept outright; closer lows compete on y.
                    if ((lowBars.size() == 0) || (lowBars.get(lowBars.size() - 1) + 5 < allPoints.indexOf(point))) {
                        tooClose = true;
                    } else {
                        HighLowMarker last = lowList.get(lowList.size() - 1);
                        if (last.getY() < y) {
                            tooClose = true;
                            lowBars.remove(lowBars.size() - 1);
                            lowList.remove(last);
                            markers.remove(last);
                        } else {
                            tooClose = false;
                        }
                    }
                    if (!tooClose) {
                        continue;
                    }
                    HighLowMarker mark = new HighLowMarker();
                    mark.set(x, y, TaChartFragment.getSizeWidth(), lowColor, realIdx, false, allPoints.indexOf(point));
                    lowList.add(mark);
                    lowBars.add(allPoints.indexOf(point));
                    if (!markers.contains(mark)) {
                        markers.add(mark);
                    }
                }
                return;
            }
        }

        /** Builds the bars before the last one, newest first, mirrored around the
         * midpoint of the last bar. */
        private List<QuoteCache.PriceBar> buildMirroredSeries() {
            // Returns an immutable empty list when forecasting is off or there are no bars.
            if (!chart.isForecastEnabled()) {
                return Collections.emptyList();
            }
            if ((allBars == null) || (allBars.size() == 0)) {
                return Collections.emptyList();
            }
            int size = allBars.size();
            QuoteCache.PriceBar last = allBars.get(size - 1);
            float mid;
            // OHLC uses the midpoint of the last bar's high and low; other styles use the midpoint
            // of its body.
            if (TrendLineView.chartStyle == ChartStyle.OHLC) {
                float h = last.getHigh();
                float l = last.getLow();
                mid = (h + l) / 2.0F;
            } else {
                float o = last.getOpen();
                float c = last.getClose();
                mid = (o + c) / 2.0F;
            }
            List<QuoteCache.PriceBar> mirrored = new ArrayList<QuoteCache.PriceBar>();
            // Walks from the second-last bar back to the first, so the result has size - 1 entries
            // with the newest first; a single bar yields an empty list.
            for (int i = size - 2; i >= 0; i--) {
                QuoteCache.PriceBar bar = allBars.get(i);
                float mm = mid * 2.0F;
                // Each price v becomes 2 * mid - v, a reflection around mid; mid 100 and close 95
                // give 105. Reflection reverses order, so the reflected low is the largest value
                // and the reflected high the smallest. The constructor receives them in the order
                // close, low, high, open.
                QuoteCache.PlaceholderPriceBar mc = new QuoteCache.PlaceholderPriceBar(0, mm - bar.getClose(), mm - bar.getLow(), mm - bar.getHigh(), mm - bar.getOpen(), 0.0F);
                mirrored.add(mc);
            }
            return mirrored;
        }
    }
}
