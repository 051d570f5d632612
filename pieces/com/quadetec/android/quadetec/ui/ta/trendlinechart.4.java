/*
 * Fits an automatic trend line through a chart's recorded turning points and stretches it across
 * the chart's vertical pixel band. In full-screen mode it also adds two lines at fixed percentage
 * offsets from it. computeTrendLines is the entry point. It takes a recommended direction, the
 * points' horizontal positions (valueList), their heights (valueDeltaList, converted through
 * pixelsToValueDelta), the bar indices they came from, and the price bars. It picks two anchors,
 * turns them into pixel endpoints, and hands the main line to prependLine, which stores a copy at
 * the head of the shared lines list. The colours and the calcMode, extendRays and isLoadingTips
 * flags are static, so every instance shares them, and the colours are read once when the class
 * loads.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.graphics.Color;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class trendlinechart extends View {

    /**
     * Kinds of drawn line; every line this class builds is tagged TrendPower_Line.
     */
    public enum LineType {
        Last_Record, Trend_Line, Parallel_Line, Gold_Segment, GannAngle_Line, Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;

        /**
         * Maps 0 through 10 to the constants in declaration order. Any other number, negatives
         * included, yields Trend_Line rather than Last_Record. So fromIndex(11) and fromIndex(-1)
         * both return Trend_Line, and only 0 gives Last_Record.
         */
        public static LineType fromIndex(int size) {
            switch (size) {
                case 0: return Last_Record;
                case 1: return Trend_Line;
                case 2: return Parallel_Line;
                case 3: return Gold_Segment;
                case 4: return GannAngle_Line;
                case 5: return Gold_Fan;
                case 6: return Speed_Line;
                case 7: return Gold_Arc;
                case 8: return Fibonacci_Turn;
                case 9: return Square;
                case 10: return TrendPower_Line;
                default: return Trend_Line;
            }
        }
    }

    /**
     * Role of a line relative to the trend line; computeTrendLines assigns the first four to the
     * two full-screen offset lines.
     */
    public enum ActionType {
        Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;

        /**
         * 0 through 4 map in declaration order, and every other value, such as 7 or -1, falls back
         * to Action_Default_Line, the same result as index 4.
         */
        public static ActionType fromIndex(int size) {
            switch (size) {
                case 0: return Action_High;
                case 1: return Action_Low;
                case 2: return Action_More_High;
                case 3: return Action_More_Low;
                case 4: return Action_Default_Line;
                default: return Action_Default_Line;
            }
        }
    }

    /**
     * Owning fragment, read for resources, main chart height, dates, the last index and the main
     * data, so it must be set before computeTrendLines or prependLine runs.
     */
    TaChartFragment host;
    /**
     * Shared draw list: computeTrendLines appends the two full-screen lines at the end, and
     * prependLine inserts the trend line at index 0.
     */
    public List<ChartLine> lines = new ArrayList<ChartLine>();
    private androidx.appcompat.app.d confirmDialog;

    public static final int orchidColor = Color.parseColor("#BA55D3");
    /**
     * Chosen once at class load from the stored BtnMoreDown flag, which defaults to true. True
     * gives red for up and forest green for down; false swaps them. A later change to that
     * preference does not reach this field unless it is reassigned.
     */
    public static int upColor = Color.parseColor(Quadetec.appContext().getSharedPreferences("q98_action_plan", 0)
            .getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
    /**
     * Always the opposite of upColor, because both read the same preference key and swap the same
     * two colour strings.
     */
    public static int downColor = Color.parseColor(Quadetec.appContext().getSharedPreferences("q98_action_plan", 0)
            .getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");
    public static final int blueColor = Color.parseColor("#0072E3");
    public static final int goldColor = Color.parseColor("#FFD700");
    /**
     * Read from TabFragment.dayNightFlag once at class load; it becomes the trend line colour
     * whenever the chart is full screen.
     */
    private static int defaultColor = TabFragment.dayNightFlag ? Color.WHITE
            : Color.BLACK;
    /**
     * Created when the class loads, so Quadetec.appContext() must already be available at that
     * point.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");
    /**
     * Chooses how the second anchor is found when there are two or more points. 0 compares slopes
     * from the newest point, 1 scores every pair against the candle bodies, and any other value
     * yields a line at index 0 with value 0.
     */
    public static int calcMode = 1;
    /**
     * When true, computeTrendLines calls loadLinesByDate instead of prependLine, so the fitted
     * trend line is not inserted into lines by that call.
     */
    public static boolean extendRays = false;
    /**
     * Together with no confirmation dialog showing, this gates showSystemSetupTips after the
     * full-screen lines are added.
     */
    public static boolean isLoadingTips = false;

    /**
     * recommendAction 0 and 2 build an upward line and 1 and 3 a downward one. Entry j of
     * valueList, valueDeltaList and lastRecordList describes the same point. barlist must hold
     * bars, because its first and last entries are read directly on the single-point path.
     */
    public void computeTrendLines(int recommendAction, List<Float> valueList, List<Float> valueDeltaList,
                                  List<Integer> lastRecordList,
                                  List<QuoteCache.PriceBar> barlist) {
        float dayHeightCoe;
        // Chart mode 6 shifts the whole band down by the tachart_value_height dimension; every
        // other mode uses no shift.
        if (TrendLineView.chartMode == 6) {
            dayHeightCoe = host.getResources().getDimension(com.quadetec.android.q98.R.dimen.tachart_value_height);
        } else {
            dayHeightCoe = 0f;
        }
        // Top and bottom pixel rows that lines are stretched between. For example, a 416 px chart
        // outside mode 6 gives rows 0 and 400, and barHeight 400.
        float rightOffsetPx = dayHeightCoe + 0f;
        float rightLimitPx = host.mainChart.getHeight() - 16 + dayHeightCoe;
        // Base for the percentage offsets of the full-screen lines; unlike the band rows it
        // carries no mode-6 shift.
        float barHeight = host.mainChart.getHeight() - 16;
        // Three fresh lines per call: only trendLine comes from the fit, and the other two are
        // derived from its anchors in full screen.
        ChartLine trendLine = new ChartLine();
        ChartLine highPointLine = new ChartLine();
        ChartLine lowPointLine = new ChartLine();

        // Keyed by slope, so the TreeMap iterates from the lowest slope upward. slopeIndex keeps
        // each pair's earlier point and slopeIndex2 its later one. A repeated slope overwrites
        // both entries with the latest pair, so the two maps stay matched.
        Map<Float, Integer> slopeIndex = new TreeMap<Float, Integer>();
        Map<Float, Integer> slopeIndex2 = new TreeMap<Float, Integer>();

        // These defaults belong to the downward case, which keeps them; the upward case flips both
        // signs.
        float moreLowNum = 3f;
        float lowNum = -3f;
        float highNum;
        float moreHighNum;
        int highColor;
        int color;
        // Percentages of barHeight for the offset lines. Upward: highPointLine lies 3% lower on
        // screen than the trend line and lowPointLine 10% higher, and near and far levels sit 3%
        // and 20% higher. Downward mirrors every sign. Any other action zeroes all of them. For
        // example, upward with barHeight 400, moreLowNum -3 moves highPointLine 12 px down.
        switch (recommendAction) {
        case 0:
        case 2:
            color = upColor;
            highNum = 10f;
            highColor = orchidColor;
            moreHighNum = 20f;
            moreLowNum = -3f;
            lowNum = 3f;
            break;
        case 1:
        case 3:
            color = downColor;
            highNum = -10f;
            highColor = blueColor;
            moreHighNum = -20f;
            break;
        default:
            color = 0;
            moreLowNum = 0f;
            lowNum = 0f;
            highNum = 0f;
            moreHighNum = 0f;
            highColor = 0;
            break;
        }
        // Zeroed on every call before the input checks, so even a call that returns early leaves
        // these statics at 0.
        highValue = 0;
        lastStartValue = 0;
        lastEndValue = 0;
        // Any null or empty list ends the call here, before updateLastIndex, so no line is added
        // and setDrawEnabled is not called.
        if (valueList == null)
            return;
        if (valueDeltaList == null)
            return;
        if (lastRecordList == null)
            return;
        if (valueList.size() == 0)
            return;
        if (valueDeltaList.size() == 0)
            return;

        // Reached only after the list checks pass, and before any point is converted or any date
        // is looked up.
        host.updateLastIndex();

        int startIndex;
        int endIndex;
        switch (recommendAction) {
        case 0: {
            float startValue;
            float endValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                endIndex = 0;
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    // Unless closeBased forces the close, this takes the body top: the close of a
                    // rising bar, otherwise the open. For example, open 10 and close 12 gives 12,
                    // and open 12 and close 10 also gives 12.
                    endValue = !(barlist.get(0).getClose() > barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() > barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                // Any non-NaN value lets the NaN check after the switch pass; here it only marks
                // the single-point path.
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {
                case 0: {
                    // The newest point (the last entries) is fixed as one end. The starting
                    // candidate pairs it with point 1, which exists because the single-point case
                    // was handled above.
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    // Slope magnitude |Δheight| / |Δposition|. Identical points give 0/0, which is
                    // NaN. Equal positions with different heights give Infinity, which never wins
                    // a smaller-than test.
                    highest = Math.abs(recentValue - valueDeltaList.get(1))
                            / Math.abs(recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    // Looks for the earlier point that gives the flattest line to the newest one;
                    // the newest point is excluded, since pairing it with itself is 0/0. For
                    // example, with positions 0, 10, 20 and heights 50, 40, 45, the start from
                    // point 1 is 0.5 and point 0 gives 0.25, so point 0 becomes the far end.
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = Math.abs(recentValue - valueDeltaList.get(i))
                                / Math.abs(recentDelta - newRecentDelta);

                        // A NaN starting candidate is replaced by the first usable slope, so one
                        // bad pair at index 1 does not end the fit.
                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        // Until some point has beaten the starting candidate, sideIndex is forced
                        // back to 1, the point that candidate came from.
                        if (!changed)
                            sideIndex = 1;
                    }

                    // The newest recorded bar becomes the start and the point chosen above becomes
                    // the end; both heights pass through pixelsToValueDelta.
                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    // This start date is replaced after the switch by
                    // host.mainChart.getDate(startIndex).
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(sideIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    // Every pair i<k gives a slope in converted height per position unit; pairs
                    // that give NaN are left out of both maps.
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    // Each candidate line is scored by its summed distance to the candle bodies,
                    // and the lowest total wins.
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        // The line passes through the earlier point i. For example, slope 0.5
                        // through position 10 and height 20 gives intercept 15.
                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        // Each bar's position is its index times TaChartFragment.getSizeWidth().
                        // Continuing the example with width 10, bar 2 sits at position 20, where
                        // the line's height is 25.
                        for (int i = 0; i < barlist.size(); i++) {
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            // Cases 0 and 2 measure to the body top: with open 24 and close 27,
                            // the example bar adds |25 - 27| = 2.
                            if (close >= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        // A record of 0 means no candidate has been scored yet. Strict less-than
                        // keeps the earlier, lower slope on ties, because slopes arrive in
                        // ascending order.
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            // stackLShift holds the later point k, which becomes the start;
                            // stackRShift holds i, which becomes the end.
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    // If every pair was NaN the map is empty, both indices stay 0, and the line
                    // collapses onto point 0.
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                // An unknown calcMode gives a line at index 0 with value 0 at both ends.
                default:
                    endIndex = 0;
                    endValue = 0;
                    startValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }
            // Only calcMode 0 can leave NaN here, when every comparison was 0/0. Returning then
            // skips the offset lines, prependLine and setDrawEnabled.
            if (Float.isNaN(highest))
                return;
            trendLine.setStartIndex(startIndex);
            trendLine.setStartDate(host.mainChart.getDate(startIndex));
            trendLine.setStartValue(startValue);
            trendLine.setEndIndex(endIndex);
            trendLine.setEndValue(endValue);

            trendLine.setLineType(LineType.TrendPower_Line);

            // Pixel endpoints through the two anchors; they are in place before lineCoordinate is
            // asked for the x at the band's top and bottom rows.
            trendLine.setX1((int) xForIndex(trendLine.getStartIndex()));
            trendLine.setY1((int) yForValue(trendLine.getStartIndex(), trendLine.getStartValue()));
            trendLine.setX2((int) xForIndex(trendLine.getEndIndex()));
            trendLine.setY2((int) yForValue(trendLine.getEndIndex(), trendLine.getEndValue()));

            // Computed before the flat-line test; these x values are used only when the line has a
            // slope.
            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);

            float rightX = lineCoordinate(trendLine, rightLimitPx, true);

            trendLine.setUpward(true);
            trendLine.setActive(true);
            // A flat line has no single x for a given row, so it is drawn from x 0 to 9999 at its
            // own height instead of being stretched.
            if (trendLine.getY1() == trendLine.getY2()) {
                trendLine.setX1(0);
                trendLine.setY1(trendLine.getY1());
                trendLine.setX2(9999);
                trendLine.setY2(trendLine.getY1());
            } else {
            	 trendLine.setX1((int) leftX);
                trendLine.setY1((int) rightOffsetPx);
                trendLine.setX2((int) rightX);
                trendLine.setY2((int) rightLimitPx);
            }

            // Full screen uses the day/night default colour; otherwise the line is gold.
            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
            	trendLine.setColor(goldColor);

            lines.size();

        }
            break;

        // Downward counterpart of case 0. Its single-point end and its scoring use the body
        // bottom, and its calcMode 0 slopes keep their sign.
        case 1: {
            float startValue;
            float endValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                endIndex = 0;
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    // Unless closeBased forces the close, this takes the body bottom: the close of
                    // a falling bar, otherwise the open. For example, open 12 and close 10 gives
                    // 10, and open 10 and close 12 also gives 10.
                    endValue = !(barlist.get(0).getClose() < barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() < barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {
                case 0: {
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    // A signed slope, so the most negative value wins; slopes -0.3 and 0.2 pick
                    // -0.3.
                    highest = (recentValue - valueDeltaList.get(1))
                            / (recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = (recentValue - valueDeltaList.get(i))
                                / (recentDelta - newRecentDelta);

                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        if (!changed)
                            sideIndex = 1;
                    }

                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(sideIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            //calculate Point Height with Width
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        for (int i = 0; i < barlist.size(); i++) {
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            // Measures to the body bottom: with open 24 and close 27, the distance
                            // is taken to 24.
                            if (close <= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                default:
                    endIndex = 0;
                    endValue = 0;
                    startValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }
            if (Float.isNaN(highest))
                return;

            trendLine.setStartIndex(startIndex);
            trendLine.setStartDate(host.mainChart.getDate(startIndex));
            trendLine.setStartValue(startValue);
            trendLine.setEndIndex(endIndex);
            trendLine.setEndValue(endValue);
            trendLine.setLineType(LineType.TrendPower_Line);

            trendLine.setX1((int) xForIndex(trendLine.getStartIndex()));
            trendLine.setY1((int) yForValue(trendLine.getStartIndex(), trendLine.getStartValue()));
            trendLine.setX2((int) xForIndex(trendLine.getEndIndex()));
            trendLine.setY2((int) yForValue(trendLine.getEndIndex(), trendLine.getEndValue()));

            // Marked downward; the flat-line and colour rules match case 0.
            trendLine.setUpward(false);
            trendLine.setActive(true);

            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);
            float rightX = lineCoordinate(trendLine, rightLimitPx, true);

            if (trendLine.getY1() == trendLine.getY2()) {
                trendLine.setX1(0);
                trendLine.setY1(trendLine.getY1());
                trendLine.setX2(9999);
                trendLine.setY2(trendLine.getY1());
            } else {
                trendLine.setX1((int)leftX);
                trendLine.setY1((int) rightOffsetPx);
                trendLine.setX2((int)rightX);
                trendLine.setY2((int) rightLimitPx);
            }

            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
                trendLine.setColor(goldColor);

            lines.size();

        }
            break;
        // Upward like case 0, but its single-point end uses the body bottom and its calcMode 0
        // slopes keep their sign, while scoring still uses the body top.
        case 2: {
            float startValue;
            float endValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                endIndex = 0;
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    // closeBased or a falling bar gives the close, otherwise the open; either way
                    // this is the lower body edge.
                    endValue = !(barlist.get(0).getClose() < barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() < barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {
                case 0: {
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    // Signed slopes here, unlike case 0, so a falling pair beats any rising one.
                    highest = (recentValue - valueDeltaList.get(1))
                            / (recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = (recentValue - valueDeltaList.get(i))
                                / (recentDelta - newRecentDelta);

                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        if (!changed)
                            sideIndex = 1;
                    }

                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(sideIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        for (int i = 0; i < barlist.size(); i++) {
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            // Body top, as in case 0.
                            if (close >= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                default:
                    endIndex = 0;
                    endValue = 0;
                    startValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }

            if (Float.isNaN(highest))
                return;

            trendLine.setStartIndex(startIndex);
            trendLine.setStartDate(host.mainChart.getDate(startIndex));
            trendLine.setStartValue(startValue);
            trendLine.setEndIndex(endIndex);
            trendLine.setEndValue(endValue);

            trendLine.setLineType(LineType.TrendPower_Line);

            trendLine.setX1((int) xForIndex(trendLine.getStartIndex()));
            trendLine.setY1((int) yForValue(trendLine.getStartIndex(), trendLine.getStartValue()));
            trendLine.setX2((int) xForIndex(trendLine.getEndIndex()));
            trendLine.setY2((int) yForValue(trendLine.getEndIndex(), trendLine.getEndValue()));

            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);

            float rightX = lineCoordinate(
                    trendLine, rightLimitPx, true);

            trendLine.setUpward(true);
            trendLine.setActive(true);
            if (trendLine.getY1() == trendLine.getY2()) {
                trendLine.setX1(0);
                trendLine.setY1(trendLine.getY1());
                trendLine.setX2(9999);
                trendLine.setY2(trendLine.getY1());
            } else {
            	 trendLine.setX1((int) leftX);
                trendLine.setY1((int) rightOffsetPx);
                trendLine.setX2((int) rightX);
                trendLine.setY2((int) rightLimitPx);
            }

            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
            	trendLine.setColor(goldColor);

            lines.size();
        }
            break;

        // Downward like case 1, but its single-point end uses the body top and its calcMode 0
        // slopes are magnitudes, while scoring uses the body bottom.
        case 3: {
            float endValue;
            float startValue;
            float highest;
            //in There is Only One Vertex
            if (valueList.size() == 1) {
                if (lastRecordList.get(0) > barlist.size() / 2) {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endValue = !(barlist.get(0).getClose() > barlist.get(0).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(0).getOpen()
                            : barlist.get(0).getClose();
                    endIndex = 0;
                } else {
                    startIndex = lastRecordList.get(0);
                    startValue = pixelsToValueDelta(valueDeltaList.get(0));
                    endIndex = barlist.size() - 1;
                    endValue = !(barlist.get(endIndex).getClose() > barlist.get(endIndex).getOpen())
                            && !TrendLineView.closeBased ? barlist.get(endIndex).getOpen()
                            : barlist.get(endIndex).getClose();
                }
                highest = Float.MIN_VALUE;
            } else {
                valueList.get(valueList.size() - 1);
                valueDeltaList.get(valueDeltaList.size() - 1);
                switch (calcMode) {

                case 0: {
                    float recentDelta = valueList.get(valueList.size() - 1);
                    float recentValue = valueDeltaList.get(valueDeltaList.size() - 1);
                    float sideDelta = valueList.get(1);
                    // Magnitudes here, as in case 0, so the flattest line in either direction
                    // wins.
                    highest = Math.abs(recentValue - valueDeltaList.get(1))
                            / Math.abs(recentDelta - sideDelta);
                    int sideIndex = 0;
                    boolean changed = false;

                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float newRecentDelta = valueList.get(i);
                        float store = Math.abs(recentValue - valueDeltaList.get(i))
                                / Math.abs(recentDelta - newRecentDelta);

                        if (Float.isNaN(highest) && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }

                        if (store < highest && !Float.isNaN(store)) {
                            highest = store;
                            sideIndex = i;
                            changed = true;
                        }
                        if (!changed)
                            sideIndex = 1;
                    }

                    startIndex = lastRecordList.get(lastRecordList.size() - 1);
                    startValue = pixelsToValueDelta(recentValue);
                    endIndex = lastRecordList.get(sideIndex);
                    trendLine.setStartDate(startIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(sideIndex));
                }
                    break;
                case 1: {
                    for (int i = 0; i < valueList.size() - 1; i++) {
                        float sideDelta = valueList.get(i);
                        float sideValue = pixelsToValueDelta(valueDeltaList.get(i));

                        for (int k = i + 1; k < valueList.size(); k++) {
                            float rightDelta = valueList.get(k);
                            float result = (pixelsToValueDelta(valueDeltaList.get(k)) - sideValue)
                                    / (rightDelta - sideDelta);
                            if (!Float.isNaN(result)) {
                                slopeIndex.put(result, i);
                                slopeIndex2.put(result, k);
                            }
                        }
                    }
                    // keep the slope whose line lies closest to the candle bodies
                    int rightIndex = 0;
                    int leftIndex = 0;
                    highest = Float.MIN_VALUE;
                    float record = 0;
                    for (Map.Entry<Float, Integer> stack : slopeIndex.entrySet()) {
                        float stackSlope = stack.getKey();
                        int stackRShift = stack.getValue();
                        int stackLShift = slopeIndex2.get(stackSlope);

                        float start = valueList.get(stackRShift);
                        float startHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackRShift));
                        float end = valueList.get(stackLShift);
                        float endHeight = pixelsToValueDelta(valueDeltaList
                                .get(stackLShift));

                        float draw1 = startHeight - start * stackSlope;

                        float draw = 0;
                        for (int i = 0; i < barlist.size(); i++) {
                            float bufferY = barlist.indexOf(barlist.get(i))
                                    * TaChartFragment.getSizeWidth() * stackSlope + draw1;
                            float close = barlist.get(i).getClose();
                            float open = barlist.get(i).getOpen();
                            // Body bottom, as in case 1.
                            if (close <= open) {
                                draw += Math.abs(bufferY - close);
                            } else {
                                draw += Math.abs(bufferY - open);
                            }
                        }
                        if (record == 0 || draw < record) {
                            highest = stackSlope; // rate
                            record = draw;
                            rightIndex = stackLShift;
                            leftIndex = stackRShift;
                        }
                    }
                    startIndex = lastRecordList.get(rightIndex);
                    startValue = pixelsToValueDelta(valueDeltaList.get(rightIndex));
                    trendLine.setStartDate(startIndex);
                    endIndex = lastRecordList.get(leftIndex);
                    endValue = pixelsToValueDelta(valueDeltaList.get(leftIndex));
                }
                    break;
                default:
                    startValue = 0;
                    endIndex = 0;
                    endValue = 0;
                    startIndex = 0;
                    highest = Float.MIN_VALUE;
                    break;
                }
            }

            if (Float.isNaN(highest))
                return;
            trendLine.setStartIndex(startIndex);
            trendLine.setStartDate(host.mainChart.getDate(startIndex));
            trendLine.setStartValue(startValue);
            trendLine.setEndIndex(endIndex);
            trendLine.setEndValue(endValue);

            trendLine.setLineType(LineType.TrendPower_Line);

            trendLine.setX1((int) xForIndex(trendLine.getStartIndex()));
            trendLine.setY1((int) yForValue(trendLine.getStartIndex(), trendLine.getStartValue()));
            trendLine.setX2((int) xForIndex(trendLine.getEndIndex()));
            trendLine.setY2((int) yForValue(trendLine.getEndIndex(), trendLine.getEndValue()));
            trendLine.setUpward(false);
            float leftX = lineCoordinate(trendLine, rightOffsetPx, true);
            float rightX = lineCoordinate(trendLine, rightLimitPx, true);

            trendLine.setActive(true);
            if (trendLine.getY1() == trendLine.getY2()) {
                trendLine.setX1(0);
                trendLine.setY1(trendLine.getY1());
                trendLine.setX2(9999);
                trendLine.setY2(trendLine.getY1());
            } else {
            	trendLine.setX1((int)leftX);
                trendLine.setY1((int) rightOffsetPx);
                trendLine.setX2((int)rightX);
                trendLine.setY2((int) rightLimitPx);
            }

            if (TabFragment.chartFullScreen)
                trendLine.setColor(defaultColor);
            else
            	trendLine.setColor(goldColor);
            lines.size();
        }
            break;
        // Any other action leaves trendLine unfitted and uncoloured; only the indices are zeroed
        // for the full-screen block.
        default:
            endIndex = 0;
            startIndex = 0;
            break;
        }

        // in full screen two lines parallel to the trend line are added
        if (TabFragment.chartFullScreen) {
            // Both offset lines start from the trend line's pixel anchors at its two records, not
            // from its stretched band ends.
            float originY = yForValue(
                    trendLine.getStartIndex(),
                    trendLine.getStartValue());
            // For example, downward with barHeight 400, 3% gives 12 px, so this line runs 12 px
            // higher on screen than the trend line.
            float moreLowY = moreLowNum / 100.0F * barHeight;
            float topHighLine = originY - moreLowY;
            float secondY = yForValue(
                    trendLine.getEndIndex(),
                    trendLine.getEndValue()) - moreLowY;

            highPointLine.setY1((int) topHighLine);

            highPointLine.setY2((int) secondY);

            highPointLine.setX1((int) xForIndex(trendLine.getStartIndex()));
            highPointLine.setX2((int) xForIndex(trendLine.getEndIndex()));
            highPointLine.setStartIndex(startIndex);
            highPointLine.setStartDate(host.mainChart.getDate(startIndex));
            // Values are converted back from the shifted pixel rows, so the stored start and end
            // values follow the offset.
            highPointLine.setStartValue(pixelsToValueDelta(topHighLine));
            highPointLine.setEndIndex(endIndex);
            highPointLine.setEndValue(pixelsToValueDelta(secondY));
            highPointLine.setLineType(LineType.TrendPower_Line);

            float leftX = lineCoordinate(highPointLine, rightOffsetPx, true);

            float rightX = lineCoordinate(
                    highPointLine, rightLimitPx, true);

            highPointLine.setX1((int) leftX);
            // Both offset lines reuse these rows, so they span the same band as a sloped trend
            // line.
            int topPx = (int) rightOffsetPx;
            highPointLine.setY1(topPx);
            highPointLine.setX2((int) rightX);
            int bottomPx = (int) rightLimitPx;
            highPointLine.setY2(bottomPx);
            highPointLine.setColor(color);

            float lowOriginY = yForValue(
                    trendLine.getStartIndex(), trendLine.getStartValue());
            float highY = highNum / 100.0F * barHeight;
            float lowTopLine = lowOriginY - highY;
            float lowSecondY = yForValue(
                    trendLine.getEndIndex(), trendLine.getEndValue()) - highY;

            // Near and far levels are single values measured at the start record only, from lowNum
            // and moreHighNum. Upward with barHeight 400, they sit 12 and 80 px above the start
            // point.
            lowPointLine.setNearValue(
                    pixelsToValueDelta(lowOriginY - lowNum / 100.0F * barHeight));
            lowPointLine.setFarValue(pixelsToValueDelta(
                    lowOriginY - moreHighNum / 100.0F * barHeight));

            lowPointLine.setY1((int) lowTopLine);
            lowPointLine.setY2((int) lowSecondY);
            lowPointLine.setX1((int) xForIndex(trendLine.getStartIndex()));
            lowPointLine.setX2((int) xForIndex(trendLine.getEndIndex()));
            lowPointLine.setStartIndex(startIndex);
            lowPointLine.setStartDate(host.mainChart.getDate(startIndex));
            lowPointLine.setStartValue(pixelsToValueDelta(lowTopLine));
            lowPointLine.setEndIndex(endIndex);
            lowPointLine.setEndValue(pixelsToValueDelta(lowSecondY));
            lowPointLine.setLineType(LineType.TrendPower_Line);
            float lowLeftX = lineCoordinate(lowPointLine, rightOffsetPx, true);

            float lowRightX = lineCoordinate(lowPointLine, rightLimitPx, true);
            lowPointLine.setX1((int) lowLeftX);
            lowPointLine.setY1(topPx);
            lowPointLine.setX2((int) lowRightX);
            lowPointLine.setY2(bottomPx);
            lowPointLine.setColor(highColor);
            // Actions other than 0 to 3 leave both lines' action types and directions unset.
            switch (recommendAction) {
            case 3:
            case 1:

                highPointLine.setActionType(ActionType.Action_Low);
                lowPointLine.setActionType(ActionType.Action_More_Low);
                highPointLine.setUpward(false);
                lowPointLine.setUpward(false);
                break;


            case 0:
            case 2:

                highPointLine.setActionType(ActionType.Action_High);
                lowPointLine.setActionType(ActionType.Action_More_High);
                highPointLine.setUpward(true);
                lowPointLine.setUpward(true);
                break;
        }

            // Appended after any existing lines; unless extendRays is set, prependLine then puts
            // the trend line at index 0 ahead of them.
            lines.add(highPointLine);
            lines.add(lowPointLine);


            // Tips are shown only while no confirmation dialog is open and isLoadingTips is set.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                if (isLoadingTips) {
                    showSystemSetupTips();
                }
            }
        }

        if (extendRays) {
            loadLinesByDate();
        } else {
            prependLine(trendLine, barlist); // insert line to head.
        }
        // Reached by every call that passed the input checks and the NaN test, on both the
        // extendRays and prependLine paths.
        setDrawEnabled(false);
    }

    /**
     * Stores a copy of line at index 0 of lines, anchored to the bar refreshSeconds places from
     * the end of barlist; the passed line object itself is not stored.
     */
    private void prependLine(ChartLine line, List<QuoteCache.PriceBar> barlist) {
        if (barlist.size() <= 0)
            return;

        // Requires at least refreshSeconds bars. For example, 120 bars with refreshSeconds 20
        // anchor the line to bar 100.
        if (barlist.size() - TabFragment.refreshSeconds < 0)
            return;
        // The band rows are computed here the same way as in computeTrendLines, so the two
        // calculations must change together.
        float dayHeightCoe;
        if (TrendLineView.chartMode == 6) {
            dayHeightCoe = host.getResources().getDimension(com.quadetec.android.q98.R.dimen.tachart_value_height);
        } else {
            dayHeightCoe = 0f;
        }
        float rightOffsetPx = dayHeightCoe + 0f;
        float rightLimitPx = host.mainChart.getHeight() - 16 + dayHeightCoe;
        ArrayList<ChartLine> newLine = new ArrayList<ChartLine>();
        // A copy of the main data. anchorIndex comes from indexOf, so it is -1 when the anchor bar
        // is not found in it.
        List<Object> data = new ArrayList<Object>(host.getMainData());
        ChartLine newStartLine = new ChartLine();
        newStartLine.setStartIndex(line.getStartIndex());
        newStartLine.setStartDate(line.getStartDate());
        newStartLine.setStartValue(line.getStartValue());
        newStartLine.setEndIndex(line.getEndIndex());
        newStartLine.setEndValue(line.getEndValue());
        newStartLine.setLineType(LineType.TrendPower_Line);
        // Pixel endpoints are recomputed from index and value rather than copied, because the
        // source line's coordinates were already stretched to the band.
        newStartLine.setX1((int) xForIndex(newStartLine.getStartIndex()));
        newStartLine.setY1((int) yForValue(newStartLine.getStartIndex(), newStartLine.getStartValue()));
        newStartLine.setX2((int) xForIndex(newStartLine.getEndIndex()));
        newStartLine.setY2((int) yForValue(newStartLine.getEndIndex(), newStartLine.getEndValue()));
        // Records the data size at creation time alongside the anchor position.
        newStartLine.setDataSize(data.size());
        newStartLine.setAnchorIndex(data.indexOf(barlist.get(barlist.size()
                - TabFragment.refreshSeconds)));
        newStartLine.setUpward(line.isUpward());
        // Same flat-line and band rules as in computeTrendLines, applied to the recomputed
        // endpoints.
        if (newStartLine.getY1() == newStartLine.getY2()) {
            newStartLine.setX1(0);
            newStartLine.setY1(newStartLine.getY1());
            newStartLine.setX2(9999);
            newStartLine.setY2(newStartLine.getY1());
        } else {
        	// As in computeTrendLines, the line is extended to span the band.
            float leftX = lineCoordinate(newStartLine, rightOffsetPx, true);
            float rightX = lineCoordinate(newStartLine, rightLimitPx, true);
        	newStartLine.setX1((int)leftX);
            newStartLine.setY1((int) rightOffsetPx);
            newStartLine.setX2((int)rightX);
            newStartLine.setY2((int) rightLimitPx);
        }
        // Colour and direction come from the source line; its action type is not copied.
        newStartLine.setColor(line.getColor());
        // Inserting at index 0 shifts every existing line up one place.
        lines.add(0, newStartLine);
    }

    /**
     * Zeroed at the start of every computeTrendLines call, before its input checks.
     */
    private static float lastEndValue = 0;
    private static float lastStartValue;
    private static float highValue;
}
