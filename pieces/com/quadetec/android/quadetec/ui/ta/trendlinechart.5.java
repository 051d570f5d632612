/*
 * Fits a straight trend line through a set of marked chart points and keeps the results as
 * ChartLine segments on a custom View. calculateTrendLines takes parallel lists of x and y
 * coordinates with their bar indexes. It picks one of four variants by chart view index (0–3) and
 * one of three fitting rules by the shared calcMode, then turns the chosen pair of points into a
 * ChartLine whose startIndex, endIndex, stepCount and level fields hold the segment's drawing
 * coordinates. The new line goes to the front of lines, which drawTrendLines2 paints with one
 * shared Paint and resetLineColor recolours. In full-screen mode the method then passes unfilled
 * default-action lines to addActionLines and posts a delayed message to the host fragment's
 * handler.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each instance owns its own lines list and host, while every static field below is shared by all
 * instances, so setting calcMode, completed or autoSupport through one chart changes the behaviour
 * of every chart.
 */
public class trendlinechart extends View {

    /**
     * Shared with lastStartValue and lastEndValue; all three are reset to zero at the start of
     * every calculateTrendLines call, before any input is checked.
     */
    private static float highValue;
    private static float lastStartValue;

    /**
     * Both stores are built when the class first loads, so Quadetec.appContext() must already be
     * usable by then.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");
    static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");

    public static final int orchidColor = Color.parseColor("#BA55D3");
    /**
     * Read once at class initialization from the q98_action_plan preferences: with BtnMoreDown
     * true or absent (the default is true) upColor is red and downColor green, and with it false
     * the two swap. Nothing in this class rereads the preference afterwards.
     */
    public static int upColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan", 0).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22"));

    /**
     * Built from the same preference test as upColor with the two colour strings exchanged, so
     * upColor and downColor always differ after class load.
     */
    public static int downColor = Color.parseColor((Quadetec.appContext().getSharedPreferences("q98_action_plan", 0).getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000"));
    public static final int blueColor = Color.parseColor("#0072E3");
    public static final int goldColor = Color.parseColor("#FFD700");
    /**
     * Fixed at class load from TabFragment.dayNightFlag, white when it is true and black
     * otherwise. resetLineColor treats this value as the neutral colour it restores, and each new
     * ArcLevel copies it as its colour.
     */
    private static int defaultColor = TabFragment.dayNightFlag ? Color.WHITE : Color.BLACK;
    public static int indexOffset = 0;
    /**
     * Selects the fitting rule in calculateTrendLines: 0 searches slopes from the last point to
     * each earlier point, 1 (the default) scores every pair of points against the filtered bars,
     * and any other value gives a placeholder line at bar 0 with zero prices.
     */
    public static int calcMode = 1;
    public static boolean autoUpdate = false;
    public static boolean showLabels = false;
    /**
     * Read by resetLineColor: only when this is true, the host's action mode is System_Support and
     * autoSupport is false does a recoloured line also fall back to LineType.Trend_Line.
     */
    public static boolean completed = false;
    public static boolean autoSupport = false;
    private static float lastEndValue = 0.0F;
    /**
     * One anti-aliased Paint shared by every segment drawTrendLines2 draws, so all lines are
     * painted with whatever colour and stroke this Paint holds at draw time.
     */
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Must be assigned before calculateTrendLines runs; that method reads the host's main data,
     * mainChart and handler without a null check.
     */
    TaChartFragment host;
    ChartLine selectedLine;
    /**
     * Newest line first: calculateTrendLines inserts at position 0 and only while the list holds
     * fewer than 10 entries, otherwise the freshly built line is dropped.
     */
    public List<ChartLine> lines = new ArrayList<ChartLine>();
    /**
     * calculateTrendLines declares a local with this same name, so the method's start bar never
     * reaches this field.
     */
    int startIndex = 0;

    int minPrice = 9999999;
    /**
     * 设置线的类型
     */
    public enum LineType {
        Last_Record, Trend_Line, Parallel_Line, Gold_Segment, GannAngle_Line, Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;

        /**
         * Maps 0 to 10 to the constants in declaration order; the switch, not ordinal(), defines
         * the mapping, so reordering the constants does not change it.
         */
        public static LineType fromIndex(int i) {
            switch (i) {
                case 0: {
                    return Last_Record;
                }
                case 1: {
                    return Trend_Line;
                }
                case 2: {
                    return Parallel_Line;
                }
                case 3: {
                    return Gold_Segment;
                }
                case 4: {
                    return GannAngle_Line;
                }
                case 5: {
                    return Gold_Fan;
                }
                case 6: {
                    return Speed_Line;
                }
                case 7: {
                    return Gold_Arc;
                }
                case 8: {
                    return Fibonacci_Turn;
                }
                case 9: {
                    return Square;
                }
                case 10: {
                    return TrendPower_Line;
                }
            }
            // Any index outside 0–10, including negatives, falls back to Trend_Line rather than
            // failing.
            return Trend_Line;
        }
    }
    public enum HighLowMode {
        SetHighLowPoint, System_Support, NONE;

        /**
         * Only 0 and 1 are mapped; every other index, including 2, returns System_Support, so NONE
         * is never produced here.
         */
        public static HighLowMode fromIndex(int i) {
            switch (i) {
                case 0: {
                    return SetHighLowPoint;
                }
                case 1: {
                    return System_Support;
                }


            }
            return System_Support;
        }
    }
    public enum ActionType {

        Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;

        /**
         * 0 to 4 follow declaration order and any other index yields Action_Default_Line, the same
         * constant as index 4.
         */
        public static ActionType fromIndex(int i) {
            switch (i) {
                case 0: {
                    return Action_High;
                }
                case 1: {
                    return Action_Low;
                }
                case 2: {
                    return Action_More_High;
                }
                case 3: {
                    return Action_More_Low;
                }
                case 4: {
                    return Action_Default_Line;
                }
            }
            return Action_Default_Line;
        }
    }

    /**
     * Expects x, y and index to be parallel lists of the same length, one entry per marked point,
     * with index giving that point's bar. filteredLka is the range of bars the line is scored and
     * clipped against, and mainData supplies each bar's position for the loss calculation.
     * chartViewIndex 0 to 3 chooses a variant; any other value builds no line but still runs the
     * full-screen step at the end.
     */
    public void calculateTrendLines(int chartViewIndex, List<Float> x, List<Float> y, List<Integer> index, List<QuoteCache.PriceBar> filteredLka, List<QuoteCache.PriceBar> mainData) {

        if (TrendLineView.defaultPeriod == 6) {
            host.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
        }

        host.mainChart.getHeight();
        host.mainChart.getHeight();
        float val;
        float px;
        float py;
        ChartLine temp = new ChartLine();
        new ChartLine();
        new ChartLine();
        new ArrayList<float[]>();
        // Snapshot of the host's main data; every later indexOf lookup for clipping and for the
        // handler message uses this copy, so those positions reflect the data as it was when the
        // method started.
        List<QuoteCache.PriceBar> dataList = new ArrayList<QuoteCache.PriceBar>(host.getMainData());

        // Used only by calcMode 1: tree1 maps each pair's slope to the earlier point and tree2 the
        // same slope to the later point, and both are ordered by ascending slope.
        TreeMap<Float, Integer> tree1 = new TreeMap<Float, Integer>();
        TreeMap<Float, Integer> tree2 = new TreeMap<Float, Integer>();
        int lineColor;
        if (chartViewIndex == 0 || chartViewIndex == 2) {
            lineColor = upColor;
            lineColor = orchidColor;
        } else if (chartViewIndex == 1 || chartViewIndex == 3) {
            lineColor = downColor;
            lineColor = blueColor;
        }

        // These shared statics are cleared on every call, even when the input lists are null or
        // empty and no line is built.
        highValue = 0;
        lastStartValue = 0;
        lastEndValue = 0;
        // Null or empty coordinate lists end the call here with no line added and no message
        // posted; index is only null-checked, so it must be at least as long as x.
        if (x != null && y != null && index != null) {

            if ((x.size() != 0) && (y.size() != 0)) {

                // Called before any line is built, so it runs whenever both coordinate lists are
                // non-empty, even if the fit later aborts on a NaN slope.
                host.updateLastIndex();
                int startIndex = 0, endIndex = 0;
                // Float.MIN_VALUE is the smallest positive float, not NaN, so the single-point and
                // default paths keep this placeholder and pass the NaN check that aborts the
                // method.
                float slope = Float.MIN_VALUE;

                // Cases 0 and 3 share the same single-point test, and cases 1 and 2 share the
                // opposite one. Cases 0 and 3 fit by absolute slope in calcMode 0, cases 1 and 2
                // by signed slope. Cases 0 and 2 lock the new line, cases 1 and 3 leave it
                // unlocked.
                switch (chartViewIndex) {
                    case 0: {
                        // With one marked point there is no slope to fit: the line runs from that
                        // point to the first or last filtered bar.
                        if (x.size() == 1) {
                            // Integer division picks the far end of the range. With 10 filtered
                            // bars, a point at index 7 (greater than 5) ends at bar 0, while index
                            // 5 ends at bar 9; with 9 bars the threshold is 4.
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                // Takes f() when it exceeds c() or when closeBased is set,
                                // otherwise c(); without closeBased this yields the larger of the
                                // two values of the first bar.
                                if ((filteredLka.get(0).f() > filteredLka.get(0).c()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).f();
                                } else {
                                    val = filteredLka.get(0).c();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                // Here endIndex is a position within filteredLka, while startIndex
                                // is the marked point's bar index from the index list.
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).f() > filteredLka.get(endIndex).c()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).f();
                                } else {
                                    val = filteredLka.get(endIndex).c();
                                }
                            }
                            // Placeholder slope, so the NaN check below lets the single-point line
                            // through.
                            slope = Float.MIN_VALUE;
                        } else {
                            // At least two points exist on this path; the last marked point is the
                            // fixed anchor that every slope below is measured from.
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);
                                    float dx;
                                    dx = x.get(1);
                                    int n1 = 0;
                                    boolean foundN1 = false;
                                    float y1 = y.get(1);
                                    // Seed slope from point 1 to the last point. With exactly two
                                    // points, point 1 is the last point itself, giving 0/0 = NaN,
                                    // which the loop then replaces with the first non-NaN
                                    // candidate.
                                    slope = Math.abs(py - y1) / Math.abs(px - dx);
                                    // Stops before the last point so it is never compared with
                                    // itself. Keeps the smallest absolute slope; a zero horizontal
                                    // distance with a non-zero vertical one gives Infinity, which
                                    // never beats a finite value.
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        y1 = y.get(i);
                                        float checkSlope = Math.abs(py - y1) / Math.abs(px - dx);
                                        // Recovers from a NaN seed: the first non-NaN slope
                                        // becomes the current best. Without this, every later
                                        // comparison against NaN would be false and no point would
                                        // be chosen.
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }

                                        // When no earlier point beat the seed, n1 stays at 1, the
                                        // point the seed slope came from.
                                        if (!foundN1) {

                                            n1 = 1;
                                        }
                                    }

                                    // The line starts at the last marked point's bar and ends at
                                    // the chosen point's bar; only the y values are passed through
                                    // pixelsToValueDelta, the slope itself stays in raw
                                    // coordinates.
                                    startIndex = index.get(index.size() - 1);
                                    py = pixelsToValueDelta(py);

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(n1);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                case 1: {
                                    // Tries every pair i < j, so n points give n(n-1)/2
                                    // candidates; with 3 points that is pairs (0,1), (0,2) and
                                    // (1,2). Unlike calcMode 0, the y values are converted before
                                    // the slope is taken.
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx;
                                            dx = x.get(j);
                                            float y2 = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (y2 - y1) / (dx - dx1);

                                            // Only coincident points (0/0) are skipped. Pairs with
                                            // the same x but different y give ±Infinity slopes and
                                            // are still stored.
                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            // Both maps are keyed by slope, so when two pairs
                                            // share an exact slope the later pair overwrites the
                                            // earlier one in both maps and only it is scored.
                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int n1 = 0, n2 = 0;
                                    float costVal = 0;
                                    // Walks candidates in ascending slope order. Example: x = 0,
                                    // 10, 20 with converted y = 100, 90, 95 gives slopes −1, −0.25
                                    // and 0.5, scored in that order, each line passing through its
                                    // pair's earlier point.
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        // Never null here, because every key in tree1 was put into
                                        // tree2 in the same step.
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        // Sums the absolute distance between the candidate line
                                        // and one value of every filtered bar; a lower total means
                                        // a closer fit.
                                        for (int k = 0; k < filteredLka.size(); k++) {

                                            // The bar's x is its position in mainData times
                                            // TaChartFragment.getSizeWidth(). A bar missing from
                                            // mainData gets position −1, placing its predicted
                                            // value one bar width to the left of zero.
                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;

                                            float priceVal = filteredLka.get(k).f();
                                            // Variants 0 and 2 measure against the larger of f()
                                            // and c() (f() when equal); variants 1 and 3 use the
                                            // smaller one.
                                            if (priceVal >= filteredLka.get(k).c()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).c());
                                            }
                                        }
                                        // costVal starts at 0, so the first candidate is always
                                        // taken; afterwards a candidate replaces the best only
                                        // with a strictly lower loss, so ties keep the smaller
                                        // slope.
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            n1 = t1;
                                            n2 = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    // n2 comes from the later point of the pair (j > i), so the
                                    // line starts at the later marked point and ends at the
                                    // earlier one. With an empty tree both stay 0 and the line
                                    // collapses onto point 0.
                                    startIndex = index.get(n2);
                                    py = pixelsToValueDelta(y.get(n2));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(n1);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                // Unknown calcMode values leave a zero-length placeholder at bar 0
                                // with zero prices rather than aborting.
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        // Only calcMode 0 can leave a NaN slope here, when every candidate was
                        // NaN; the method then returns without adding a line or running the
                        // full-screen step.
                        if (Float.isNaN(slope)) {
                            return;
                        }

                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        // closePrice comes from the main chart's item at the start bar, not from
                        // filteredLka.
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);
                        l.setEndBar(endIndex);
                        l.setEndPrice(val);

                        // All four variants tag their result as TrendPower_Line regardless of
                        // chartViewIndex.
                        l.setLineType(LineType.TrendPower_Line);


                        // These four fields first receive values from the one- and two-argument
                        // pixelsToValueDelta overloads. Their main use is the
                        // endIndex-versus-level test below; both branches of that test then set
                        // the final drawing coordinates.
                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) pixelsToValueDelta(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) pixelsToValueDelta(l.getEndBar(), l.getEndPrice()));

                        float startIX = 0;
                        float stopIX = 0;

                        float startIY = 0;
                        float stopIY = 0;
                        // Chooses which end of the filtered range becomes the drawn start so the
                        // segment follows the line's direction; the x values come from each end
                        // bar's position in dataList, and each y is read off the line at that x.
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            // lineCoordinate receives l after its bars, prices and provisional
                            // fields are set, so the order of the setters above matters.
                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }
                        // rowIndex records the last filtered bar's position in dataList and
                        // columnIndex the first one's; either is −1 if that bar is not in the
                        // snapshot.
                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        // Variants 0 and 2 lock the line; the flag is later passed to
                        // addActionLines for default-action lines.
                        l.setLocked(true);
                        // Equal provisional y values mean the start and end map to the same
                        // height, and the line is drawn as a horizontal band from x 0 to x 9999 at
                        // that y. Otherwise the segment is clipped to the filtered range's end
                        // bars.
                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());
                        } else {
                            l.setStartIndex((int) startIX);
                            l.setEndIndex((int) startIY);
                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }

                        l.setColor(trendlinechart.goldColor);
                        // With 10 lines already stored, the new line is discarded, but the method
                        // still goes on to the full-screen step.
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }

                        break;
                    }
                    // Mirrors case 0 with the comparisons flipped: the single-point value is the
                    // smaller of f() and c() unless closeBased forces f(), and slopes are signed.
                    case 1: {
                        if (x.size() == 1) {
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                // f() is taken when it is below c() or closeBased is set; for a
                                // bar where f() is 12 and c() is 10 without closeBased, val
                                // becomes 10.
                                if ((filteredLka.get(0).f() < filteredLka.get(0).c()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).f();
                                } else {
                                    val = filteredLka.get(0).c();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).f() < filteredLka.get(endIndex).c()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).f();
                                } else {
                                    val = filteredLka.get(endIndex).c();
                                }
                            }
                            slope = Float.MIN_VALUE;
                        } else {
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);

                                    int n1 = 0;
                                    boolean foundN1 = false;
                                    float dx, dy;
                                    dx = x.get(1);
                                    dy = y.get(1);
                                    // Signed slope, so the smallest value is the most negative
                                    // one. From last point (20, 30), point 1 at (10, 40) seeds −1,
                                    // and point 0 at (0, 60) gives −1.5, which wins and makes n1
                                    // 0.
                                    slope = (py - dy) / (px - dx);
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        dy = y.get(i);
                                        float checkSlope = (py - dy) / (px - dx);
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }
                                        // Strictly smaller only: a later point with an equal slope
                                        // does not replace an earlier choice.
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }

                                        if (!foundN1) {

                                            n1 = 1;
                                        }
                                    }

                                    startIndex = index.get(index.size() - 1);
                                    py = pixelsToValueDelta(py);

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(n1);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx, dy;
                                            dx = x.get(j);
                                            dy = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (dy - y1) / (dx - dx1);

                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int n1 = 0, n2 = 0;
                                    float costVal = 0;
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        for (int k = 0; k < filteredLka.size(); k++) {
                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;

                                            float priceVal = filteredLka.get(k).f();
                                            // Measures against the smaller of f() and c(),
                                            // matching the single-point rule of this variant.
                                            if (priceVal <= filteredLka.get(k).c()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).c());
                                            }

                                        }
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            n1 = t1;
                                            n2 = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    startIndex = index.get(n2);
                                    py = pixelsToValueDelta(y.get(n2));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(n1);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        if (Float.isNaN(slope)) {
                            return;
                        }


                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);

                        l.setEndBar(endIndex);
                        l.setEndPrice(val);

                        l.setLineType(LineType.TrendPower_Line);

                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) pixelsToValueDelta(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) pixelsToValueDelta(l.getEndBar(), l.getEndPrice()));

                        // Unlike variants 0 and 2, this variant leaves the line unlocked, and the
                        // flag is set before the clipped coordinates are computed.
                        l.setLocked(false);

                        float startIX;
                        float stopIX;

                        float startIY;
                        float stopIY;
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }
                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());

                        } else {
                            l.setStartIndex((int) startIX);
                            l.setEndIndex((int) startIY);
                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }
                        l.setColor(trendlinechart.goldColor);
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }
                        break;
                    }
                    // Uses variant 1's single-point rule and signed-slope search, but scores pairs
                    // against the larger value and locks the result like variant 0.
                    case 2: {
                        if (x.size() == 1) {
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                // Same smaller-value rule as variant 1: f() when below c() or when
                                // closeBased is set.
                                if ((filteredLka.get(0).f() < filteredLka.get(0).c()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).f();
                                } else {
                                    val = filteredLka.get(0).c();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).f() < filteredLka.get(endIndex).c()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).f();
                                } else {
                                    val = filteredLka.get(endIndex).c();
                                }
                            }
                            slope = Float.MIN_VALUE;
                        } else {
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);

                                    int n1 = 0;
                                    boolean foundN1 = false;
                                    float dx, dy;
                                    dx = x.get(1);
                                    dy = y.get(1);
                                    slope = (py - dy) / (px - dx);
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        dy = y.get(i);
                                        float checkSlope = (py - dy) / (px - dx);
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }

                                        if (!foundN1) {

                                            n1 = 1;
                                        }
                                    }

                                    startIndex = index.get(index.size() - 1);
                                    py = pixelsToValueDelta(py);

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(n1);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx, dy;
                                            dx = x.get(j);
                                            dy = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (dy - y1) / (dx - dx1);

                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int n1 = 0, n2 = 0;
                                    float costVal = 0;
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        for (int k = 0; k < filteredLka.size(); k++) {
                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;

                                            float priceVal = filteredLka.get(k).f();
                                            // Scores against f() when it is at least c(), the same
                                            // comparison variant 0 uses, not the one from this
                                            // variant's single-point rule.
                                            if (priceVal >= filteredLka.get(k).c()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).c());
                                            }

                                        }
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            n1 = t1;
                                            n2 = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    startIndex = index.get(n2);
                                    py = pixelsToValueDelta(y.get(n2));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(n1);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        if (Float.isNaN(slope)) {
                            return;
                        }


                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);

                        l.setEndBar(endIndex);
                        l.setEndPrice(val);

                        l.setLineType(LineType.TrendPower_Line);

                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) pixelsToValueDelta(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) pixelsToValueDelta(l.getEndBar(), l.getEndPrice()));

                        float startIX;
                        float stopIX;

                        float startIY;
                        float stopIY;
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }
                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        // Locked, as in variant 0; the flag travels with the line into
                        // addActionLines.
                        l.setLocked(true);
                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());
                        } else {
                            l.setStartIndex((int) startIX);
                            l.setEndIndex((int) startIY);
                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }

                        l.setColor(defaultColor);
                        l.setColor(trendlinechart.goldColor);
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }
                        break;
                    }
                    // Repeats variant 0's single-point and absolute-slope rules, but scores pairs
                    // against the smaller value and leaves the line unlocked.
                    case 3: {

                        if (x.size() == 1) {
                            if (index.get(0) > filteredLka.size() / 2) {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = 0;
                                // Larger-value rule as in variant 0: f() when it exceeds c() or
                                // closeBased is set.
                                if ((filteredLka.get(0).f() > filteredLka.get(0).c()) || (TrendLineView.closeBased)) {
                                    val = filteredLka.get(0).f();
                                } else {
                                    val = filteredLka.get(0).c();
                                }
                            } else {
                                startIndex = index.get(0);
                                py = pixelsToValueDelta(y.get(0));
                                endIndex = filteredLka.size() - 1;
                                if ((filteredLka.get(endIndex).f() > filteredLka.get(endIndex).c()) || TrendLineView.closeBased) {
                                    val = filteredLka.get(endIndex).f();
                                } else {
                                    val = filteredLka.get(endIndex).c();
                                }
                            }
                            slope = Float.MIN_VALUE;
                        } else {
                            px = x.get(x.size() - 1);
                            py = y.get(y.size() - 1);

                            switch (calcMode) {
                                case 0: {
                                    px = x.get(x.size() - 1);
                                    py = y.get(y.size() - 1);
                                    float dx;
                                    dx = x.get(1);
                                    int n1 = 0;
                                    boolean foundN1 = false;
                                    float y1 = y.get(1);
                                    // Absolute slope as in variant 0, so direction is ignored and
                                    // the flattest line from the last point wins.
                                    slope = Math.abs(py - y1) / Math.abs(px - dx);
                                    for (int i = 0; i < x.size() - 1; i++) {

                                        dx = x.get(i);
                                        y1 = y.get(i);
                                        float checkSlope = Math.abs(py - y1) / Math.abs(px - dx);
                                        if (Float.isNaN(slope) && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }
                                        if (checkSlope < slope && !Float.isNaN(checkSlope)) {
                                            slope = checkSlope;
                                            n1 = i;
                                            foundN1 = true;

                                        }

                                        if (!foundN1) {

                                            n1 = 1;
                                        }
                                    }

                                    startIndex = index.get(index.size() - 1);
                                    py = pixelsToValueDelta(py);

                                    // endIndex is assigned before setZIndex here, unlike the other
                                    // variants; neither call depends on the other.
                                    endIndex = index.get(n1);
                                    temp.setZIndex(startIndex);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < x.size() - 1; i++) {
                                        float dx1 = x.get(i);
                                        float y1 = pixelsToValueDelta(y.get(i));
                                        for (int j = i + 1; j < x.size(); j++) {

                                            float dx, dy;
                                            dx = x.get(j);
                                            dy = pixelsToValueDelta(y.get(j));
                                            float checkSlope = (dy - y1) / (dx - dx1);

                                            if (Float.isNaN(checkSlope)) {
                                                continue;
                                            }

                                            tree1.put(checkSlope, i);
                                            tree2.put(checkSlope, j);
                                        }
                                    }
                                    int n1 = 0, n2 = 0;
                                    float costVal = 0;
                                    for (Map.Entry<Float, Integer> entry : tree1.entrySet()) {
                                        float tempSlope = entry.getKey();
                                        int t1 = entry.getValue();
                                        int t2 = tree2.get(tempSlope);

                                        float dx1 = x.get(t1);
                                        float py1 = pixelsToValueDelta(y.get(t1));
                                        float dx2 = x.get(t2);
                                        float py2 = pixelsToValueDelta(y.get(t2));

                                        // y=mx+b
                                        float b = py1 - (tempSlope * dx1);

                                        // L = |mx+b-y|
                                        float totalLoss = 0;
                                        for (int k = 0; k < filteredLka.size(); k++) {

                                            float calAbs = (mainData.indexOf(filteredLka.get(k)) * TaChartFragment.getSizeWidth() * tempSlope) + b;


                                            float priceVal = filteredLka.get(k).f();
                                            // Smaller-value scoring, the same comparison variant 1
                                            // uses.
                                            if (priceVal <= filteredLka.get(k).c()) {
                                                totalLoss += Math.abs(calAbs - priceVal);
                                            } else {
                                                totalLoss += Math.abs(calAbs - filteredLka.get(k).c());
                                            }
                                        }
                                        if (costVal == 0 || totalLoss < costVal) {
                                            costVal = totalLoss;
                                            n1 = t1;
                                            n2 = t2;
                                            slope = tempSlope;
                                        }
                                    }

                                    startIndex = index.get(n2);
                                    py = pixelsToValueDelta(y.get(n2));

                                    temp.setZIndex(startIndex);
                                    endIndex = index.get(n1);
                                    val = pixelsToValueDelta(y.get(n1));
                                    break;
                                }
                                default: {
                                    startIndex = 0;
                                    val = 0;
                                    endIndex = 0;
                                    py = 0;
                                    slope = Float.MIN_VALUE;
                                    break;
                                }
                            }
                        }
                        if (Float.isNaN(slope)) {
                            return;
                        }

                        ChartLine l = temp;
                        l.setStartBar(startIndex);
                        l.setClosePrice(host.mainChart.getItemValue(startIndex));
                        l.setStartPrice(py);
                        l.setEndBar(endIndex);
                        l.setEndPrice(val);


                        l.setLineType(LineType.TrendPower_Line);


                        l.setStartIndex((int) pixelsToValueDelta(l.getStartBar()));
                        l.setEndIndex((int) pixelsToValueDelta(l.getStartBar(), l.getStartPrice()));

                        l.setStepCount((int) pixelsToValueDelta(l.getEndBar()));
                        l.setLevel((int) pixelsToValueDelta(l.getEndBar(), l.getEndPrice()));
                        // Unlocked like variant 1, set before the clipping step.
                        l.setLocked(false);

                        float startIX = 0;
                        float stopIX = 0;

                        float startIY = 0;
                        float stopIY = 0;
                        if (startIndex < endIndex) {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(0)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);

                        } else {
                            startIX = xForIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                            stopIX = xForIndex(dataList.indexOf(filteredLka.get(0)));

                            startIY = lineCoordinate(l, startIX, false);
                            stopIY = lineCoordinate(l, stopIX, false);
                        }

                        l.setRowIndex(dataList.indexOf(filteredLka.get(filteredLka.size() - 1)));
                        l.setColumnIndex(dataList.indexOf(filteredLka.get(0)));

                        if (l.getEndIndex() == l.getLevel()) {
                            l.setStartIndex(0);
                            l.setEndIndex(l.getEndIndex());
                            l.setStepCount(9999);
                            l.setLevel(l.getEndIndex());

                        } else {
                            l.setStartIndex((int) startIX);

                            l.setEndIndex((int) startIY);

                            l.setStepCount((int) stopIX);
                            l.setLevel((int) stopIY);
                        }
                        l.setColor(defaultColor);
                        l.setColor(trendlinechart.goldColor);
                        if (lines.size() < 10) {
                            lines.add(0, l);
                        }
                        break;
                    }

                }

                // Outside full-screen mode, or while news is shown, drawing is switched off and no
                // action lines or messages are produced.
                if (!TabFragment.chartFullScreen || TabFragment.showNews) {
                    setDrawEnabled(false);
                } else {

                    // Iterates over a copy, so additions to lines made while looping do not
                    // disturb this loop.
                    final List<com.quadetec.android.quadetec.ui.ta.ChartLine> newlist = new ArrayList<>(lines);

                    // With fewer than two stored lines, the method returns before adding action
                    // lines or posting the message.
                    if (newlist.size() < 2) {
                        return;
                    }
                    // Only lines whose action is Action_Default_Line and that are not yet filled
                    // are passed on; each is handed its own lock flag, the two fixed flags false
                    // and true, and the current filtered bars.
                    for (final ChartLine lineTemp : newlist) {
                        if (lineTemp.getAction().equals(ActionType.Action_Default_Line)) {
                            if (!lineTemp.isFilled()) {
                                addActionLines(lineTemp, lineTemp.isLocked(), false, true, filteredLka);
                            }
                        }
                    }

                    Message m = new Message();
                    // The message carries how many bars lie from the first filtered bar to the end
                    // of the snapshot: with 200 bars and the range starting at position 150 it is
                    // 50. If that bar is missing, indexOf gives −1 and the count becomes 201.
                    m.obj = dataList.size() - dataList.indexOf(filteredLka.get(0));
                    m.what = 1;
                    // Dropping any pending what=1 message first keeps at most one queued, so
                    // repeated calls within 500 ms send only the last count.
                    host.handler.removeMessages(1);
                    host.handler.sendMessageDelayed(m, 500);

                }


            }
        }
    }

    /**
     * Fills slots 0 to 5 with fresh ChartLine objects, replacing whatever was there; subLines must
     * have at least six slots, or the later assignments throw ArrayIndexOutOfBoundsException.
     */
    private void initSubLines(ChartLine l) {

        l.subLines[0] = new ChartLine();
        l.subLines[1] = new ChartLine();
        l.subLines[2] = new ChartLine();
        l.subLines[3] = new ChartLine();
        l.subLines[4] = new ChartLine();
        l.subLines[5] = new ChartLine();
    }


    /**
     * The four values become startIndex, endIndex, stepCount and level, which drawTrendLines2
     * passes to Canvas.drawLine as start x, start y, stop x and stop y.
     */
    public ChartLine createLine(int m, int sty, int sx, int sy) {
        ChartLine l = new ChartLine();
        l.setStartIndex(m);
        l.setEndIndex(sty);
        l.setStepCount(sx);
        l.setLevel(sy);
        return l;
    }

    /**
     * Same assignment as createLine, applied to an existing line instead of a new one.
     */
    public void setLineBounds(ChartLine l, int m, int sty, int sx, int sy) {
        l.setStartIndex(m);
        l.setEndIndex(sty);
        l.setStepCount(sx);
        l.setLevel(sy);
    }

    /**
     * s is stored as the arc's start angle, b as its bottom, and v as its visibility.
     */
    public void setDrawParams(ArcLevel a, RectF rect, float s, float b, boolean v) {
        a.setBounds(rect);
        a.setStartAngle(s);
        a.setBottom(b);
        a.setVisible(v);
    }

    /**
     * The flag is ignored; every call does the same as refresh().
     */
    public void refresh(boolean i) {
        refresh();
    }

    /**
     * Draws each stored line as one straight segment from its four coordinate fields. Sub-lines
     * are not drawn here, and the line's own colour is not applied to linePaint.
     */
    private void drawTrendLines2(Canvas c) {
        for (ChartLine l : lines) {
            c.drawLine(l.getStartIndex(), l.getEndIndex(), l.getStepCount(), l.getLevel(), linePaint);

        }
    }

    /**
     * Gives back the neutral colour to every line that carries the given colour except
     * currentLine, so at most currentLine keeps the highlight. Example: with three gold lines and
     * currentLine one of them, the other two become defaultColor.
     */
    private void resetLineColor(int color, ChartLine currentLine) {
        for (ChartLine l : lines) {
            if (l.getColor() == color || l.getColor() == defaultColor) {
                // Compared by reference, so a different ChartLine with equal fields is still
                // recoloured.
                if (currentLine != l && l.getColor() == color) {
                    l.setColor(defaultColor);
                    // Only the top-level line falls back to Trend_Line, and only when all three
                    // conditions hold; sub-lines keep their type.
                    if (completed) {
                        if (TaChartFragment.actionMode == HighLowMode.System_Support) {
                            if (!autoSupport) {
                                l.setLineType(LineType.Trend_Line);
                            }
                        }
                    }
                }
            } else {
                l.setColor(l.getColor());
            }
            // The single subLine and each non-null entry of subLines follow the same colour rule
            // as their parent, again skipping currentLine by reference.
            if (l.subLine != null) {
                if (l.subLine.getColor() == color || l.subLine.getColor() == defaultColor) {
                    if (currentLine != l.subLine && l.subLine.getColor() == color)
                        l.subLine.setColor(defaultColor);
                } else {
                    l.subLine.setColor(l.subLine.getColor());
                }
            }
            for (int i = 0; i < l.subLines.length; i++) {
                if (l.subLines[i] != null) {
                    if (l.subLines[i].getColor() == color || l.subLines[i].getColor() == defaultColor) {
                        if (currentLine != l.subLines[i] && l.subLines[i].getColor() == color)
                            l.subLines[i].setColor(defaultColor);
                    } else {
                        l.subLines[i].setColor(l.subLines[i].getColor());
                    }
                }
            }
        }
        // One refresh after all lines are processed, rather than one per line.
        refresh();
    }


    /**
     * Holds one arc's bounds, start angle, bottom edge and visibility, filled through
     * setDrawParams; being an inner class, each instance is tied to a trendlinechart.
     */
    public class ArcLevel {

        RectF bounds;
        float leftEdge;
        float bottom;
        boolean visible;
        /**
         * Copied from defaultColor when the ArcLevel is created; no setter exists, so getColor
         * returns that value.
         */
        int color = defaultColor;

        public void setBounds(RectF r) {
            bounds = r;
        }

        public void setStartAngle(float s) {
            // The start angle is kept in the leftEdge field, and getStartAngle reads it back.
            leftEdge = s;
        }

        public void setBottom(float b) {
            bottom = b;
        }

        public void setVisible(boolean v) {
            visible = v;
        }

        public RectF getBounds() {
            return bounds;
        }

        public float getStartAngle() {
            return leftEdge;
        }

        public float getBottom() {
            return bottom;
        }

        public boolean isVisible() {
            return visible;
        }

        public int getColor() {
            return color;
        }


    }
}
