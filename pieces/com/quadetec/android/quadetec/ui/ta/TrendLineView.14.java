/*
 * Builds candidate trend lines from pairs of chart points and picks matched high/low pairs that
 * form a price channel. buildTrendLines turns every ordered pair of input points into a ChartLine
 * with slope-derived end coordinates and, in isCircle mode, a penalty for how far recent bars sit
 * from the line. findParallelPair and findBestTrendPair take separate high and low line lists and
 * return a [high, low] pair or null: the first takes the first pair that doesn't cross and lies
 * within ANGLE_SUB degrees, the second scores every eligible pair against bar bodies and keeps the
 * lowest error. findBestTrendPair writes its score into each winning line's basePrice and
 * baseIndex, which anchorBetween reads back in its non-circle mode. The methods rely on maxValue,
 * minValue, allBars, dataList2, chart and anchorView being set before they run, and on
 * TabFragment.refreshSeconds as the window length.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.util.Log;
import android.view.View;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.ChartLine;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrendLineView extends View {
    public static int barSpacing = 6;
    /**
     * Compared against 6 in buildTrendLines; it is public, static and mutable, so a change by any
     * caller affects every instance.
     */
    public static int defaultPeriod = 3;
    /**
     * Tolerance for skipping breakout bars at either end of the window: a later breakout counts
     * only if its distance from the line is under 1.375 times the first one's, so a first distance
     * of 2.0 allows later ones below 2.75.
     */
    private static final float MOVING_SHIFT = 1.375f;
    /**
     * Weight for a body edge that stays inside the channel but short of the 12.5% band next to its
     * line.
     */
    private static final float MOVING_WIDTH = 2.0f;
    /**
     * Weight for a body edge outside the channel, six times MOVING_WIDTH, so breaking out costs
     * far more than falling short of a line.
     */
    private static final float MOVING_LENGTH = 12.0f;
    /**
     * Largest allowed angle difference in degrees between the high and low line in
     * findBestTrendPair; also the divisor that scales angleFactor from 1.0 up to 1.67.
     */
    private static final float ANGLE_IGNORED = 22.5f;
    /**
     * Degree tolerance used by findParallelPair; a difference of exactly 20 still counts as
     * parallel.
     */
    private static final int ANGLE_SUB = 20; // 比較高低角時

    /**
     * Maximum extra weighting for a narrow channel: errBoundary would grow by up to 25% as the gap
     * nears zero, but the gap check in findBestTrendPair caps the increase at 12.5%.
     */
    private static final float CHART_FIX = 0.25f;

    /**
     * Weight for each bar left out of the middle scoring, so every skipped breakout bar costs
     * 1.188 times the average error of the scored bars.
     */
    private static final float newline = 1.188f;

    /**
     * Immutable value/index pair returned by anchorBetween; as an inner class each instance keeps
     * a reference to its enclosing view.
     */
    class ChartPt {
        final float value;
        final int index;
        ChartPt(float value, int ndx) {
            super();
            this.value = value;
            this.index = ndx;
        }
    }

    /**
     * Price range of the chart; findBestTrendPair derives its gap and nudge thresholds from
     * maxValue minus minValue.
     */
    public double maxValue, minValue;
    /**
     * Full bar list used to find a bar's absolute position: lastIndexOf sets the back-end skip
     * length and indexOf gives the x position in the isCircle penalty.
     */
    private List<QuoteCache.PriceBar> allBars;
    /**
     * The position of dataList's first bar in this list becomes firstIndex, the offset that turns
     * a window position into the index passed to priceAt.
     */
    private List<QuoteCache.PriceBar> dataList2;
    /**
     * Gives each line's angle in degrees for the parallel test in findBestTrendPair.
     */
    final LineCalculator calculator;

    /**
     * Host fragment giving access to trendChart coordinate conversions, mainChart close prices and
     * the main bar data.
     */
    TaChartFragment chart;
    /**
     * Its width, together with this view's height less 16 pixels, normalizes the x and y spans
     * before angles are compared in findParallelPair.
     */
    View anchorView;
    MainValueView valueView;

    public enum IndicatorType {
        DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX;
    }

    /**
     * Orders two rows by their first element, which must be a non-null Integer or the cast or
     * compareTo throws.
     */
    private static int compareFirstInt(Object[] lhs, Object[] rhs) {
        return ((Integer) lhs[0]).compareTo(((Integer) rhs[0]));
    }

    /**
     * Same ordering as compareFirstInt: rows are compared by a first element that must be a
     * non-null Integer.
     */
    private static int compareFirstIndex(Object[] lhs, Object[] rhs) {
        return ((Integer) lhs[0]).compareTo(((Integer) rhs[0]));
    }

    /**
     * Derives one anchor point from a chosen high/low pair, or null when no case applies. Without
     * isCircle both lines are required and the result is the ascend line's basePrice and
     * baseIndex, which findBestTrendPair sets to the pair's total error and window length. With
     * isCircle it adds the two extraValue penalties, or doubles the one present so a lone line is
     * on the same scale: penalties 3 and 5 give 8, while ascend 3 alone gives 6.
     */
    private ChartPt anchorBetween(ChartLine ascend, ChartLine descend, boolean isCircle) {
        if (!isCircle) {
            if (ascend != null && descend != null) {
                return new ChartPt(ascend.getBasePrice(), ascend.getBaseIndex());
            }
        } else {
            if (ascend != null && descend != null) {
                return new ChartPt(ascend.getExtraValue() + descend.getExtraValue(), ascend.getBaseIndex());
            } else if (ascend != null) {
                return new ChartPt(ascend.getExtraValue() * 2, ascend.getBaseIndex());
            } else if (descend != null) {
                return new ChartPt(descend.getExtraValue() * 2, descend.getBaseIndex());
            }
        }
        return null;
    }

    /**
     * Returns the first [high, low] pair whose lines don't cross and whose angles differ by at
     * most ANGLE_SUB degrees, or null. isCircle uses the pixel fields startIndex, endIndex,
     * stepCount and level as x1, y1, x2, y2; otherwise it uses ratioA to ratioD, which
     * buildTrendLines computes at two x positions taken from lastTouchIndex.
     */
    private ArrayList<ChartLine> findParallelPair(ArrayList<ChartLine> trendsHigh, ArrayList<ChartLine> trendsLow, boolean isCircle) {
        int high = trendsHigh.size();
        int low = trendsLow.size();
        // Either list being empty means no pair can exist; this check also keeps the get(0) calls
        // below in range.
        if (high == 0 || low == 0) return null;
        // The side whose first line has the smaller or equal extraValue is held fixed first while
        // the other list is scanned; a tie starts with the high side.
        boolean highFirst = trendsHigh.get(0).getExtraValue() <= trendsLow.get(0).getExtraValue();
        float width = anchorView.getWidth();
        float height = getHeight() - 16;
        float value_aHigh, value_bHigh, value_cHigh, value_dHigh;
        float value_aLow, value_bLow, value_cLow, value_dLow;
        int highNdx = 0, lowNdx = 0;
        ChartLine result1 = null, result2 = null;
        // Each pass holds one line fixed and scans the whole other list; the loop exits only
        // through the labelled break on a match or a return of null once the indexes run out.
        outsideLoop:
        while (true) {
            // Load the current line of each side; each branch below reloads the side it holds
            // fixed, so these values matter only for that side.
            value_aLow = 0F;
            value_bLow = 0F;
            value_cLow = 0F;
            value_dLow = 0F;
            value_aHigh = 0F;
            value_bHigh = 0F;
            value_cHigh = 0F;
            value_dHigh = 0F;
            if (isCircle) {
                value_aHigh = trendsHigh.get(highNdx).getStartIndex();
                value_bHigh = trendsHigh.get(highNdx).getEndIndex();
                value_cHigh = trendsHigh.get(highNdx).getStepCount();
                value_dHigh = trendsHigh.get(highNdx).getLevel();
                value_aLow = trendsLow.get(lowNdx).getStartIndex();
                value_bLow = trendsLow.get(lowNdx).getEndIndex();
                value_cLow = trendsLow.get(lowNdx).getStepCount();
                value_dLow = trendsLow.get(lowNdx).getLevel();
            } else {
                value_aHigh = trendsHigh.get(highNdx).getRatioA();
                value_bHigh = trendsHigh.get(highNdx).getRatioB();
                value_cHigh = trendsHigh.get(highNdx).getRatioC();
                value_dHigh = trendsHigh.get(highNdx).getRatioD();

                value_aLow = trendsLow.get(lowNdx).getRatioA();
                value_bLow = trendsLow.get(lowNdx).getRatioB();
                value_cLow = trendsLow.get(lowNdx).getRatioC();
                value_dLow = trendsLow.get(lowNdx).getRatioD();
            }
            if (highFirst) {
                if (isCircle) {
                    value_aHigh = trendsHigh.get(highNdx).getStartIndex();
                    value_bHigh = trendsHigh.get(highNdx).getEndIndex();
                    value_cHigh = trendsHigh.get(highNdx).getStepCount();
                    value_dHigh = trendsHigh.get(highNdx).getLevel();
                } else {
                    value_aHigh = trendsHigh.get(highNdx).getRatioA();
                    value_bHigh = trendsHigh.get(highNdx).getRatioB();
                    value_cHigh = trendsHigh.get(highNdx).getRatioC();
                    value_dHigh = trendsHigh.get(highNdx).getRatioD();
                }
                for (int ndx = 0; ndx < low; ndx++) {
                    float value_aFind, value_bFind, value_cFind, value_dFind;
                    if (isCircle) {
                        value_aFind = trendsLow.get(ndx).getStartIndex();
                        value_bFind = trendsLow.get(ndx).getEndIndex();
                        value_cFind = trendsLow.get(ndx).getStepCount();
                        value_dFind = trendsLow.get(ndx).getLevel();
                    } else {
                        value_aFind = trendsLow.get(ndx).getRatioA();
                        value_bFind = trendsLow.get(ndx).getRatioB();
                        value_cFind = trendsLow.get(ndx).getRatioC();
                        value_dFind = trendsLow.get(ndx).getRatioD();
                    }
                    Log.e("Robin", "highStartY = " + value_bHigh + ", lowStartY = " + value_bFind
                            + ", highEndY = " + value_dHigh + ", lowEndY = " + value_dFind);

                    // Spans are divided by the view size so x and y count equally, and the y span
                    // is negated so a line whose y falls from start to end gets a positive angle:
                    // dx of half the width and dy of minus a quarter of the height give
                    // atan2(0.25, 0.5), about 26.6 degrees.
                    float highRadian = (float) Math.atan2(-(value_dHigh - value_bHigh) / (height), (value_cHigh - value_aHigh) / (width));
                    float angleHigh = (float) (highRadian * 180.0F / Math.PI);
                    float lowRadian = (float) Math.atan2(-(value_dFind - value_bFind) / (height), (value_cFind - value_aFind) / (width));
                    float angleLow = (float) (lowRadian * 180.0F / Math.PI);
                    // The bound is inclusive: 26.6 against 10 degrees differs by 16.6 and passes.
                    boolean isSame = Math.abs(angleHigh - angleLow) > ANGLE_SUB ? false : true;

                    // Both ends of the high line must lie on the same side of the low line, at or
                    // above or at or below, so crossing lines are rejected while lines touching at
                    // an end still pass.
                    if ((value_bHigh <= value_bFind && value_dHigh <= value_dFind && isSame) ||
                            (value_bHigh >= value_bFind && value_dHigh >= value_dFind && isSame)) {
                        result1 = trendsHigh.get(highNdx);
                        result2 = trendsLow.get(ndx);
                        break outsideLoop;
                    }
                }
                // No low line matched this high line, so try the next high line; once all are
                // used, switch to holding low lines fixed, beginning at index 1.
                if (highNdx + 1 < high) {
                    highNdx++;
                    continue;
                }
                lowNdx++;
                if (lowNdx < low) {
                    highFirst = false;
                    continue;
                }
                // Every pairing in this phase was tried without a match.
                return null;
            } else {
                if (isCircle) {
                    value_aLow = trendsLow.get(lowNdx).getStartIndex();
                    value_bLow = trendsLow.get(lowNdx).getEndIndex();
                    value_cLow = trendsLow.get(lowNdx).getStepCount();
                    value_dLow = trendsLow.get(lowNdx).getLevel();
                } else {
                    value_aLow = trendsLow.get(lowNdx).getRatioA();
                    value_bLow = trendsLow.get(lowNdx).getRatioB();
                    value_cLow = trendsLow.get(lowNdx).getRatioC();
                    value_dLow = trendsLow.get(lowNdx).getRatioD();
                }
                for (int ndx = 0; ndx < high; ndx++) {
                    float value_aFind, value_bFind, value_cFind, value_dFind;
                    if (isCircle) {
                        value_aFind = trendsHigh.get(ndx).getStartIndex();
                        value_bFind = trendsHigh.get(ndx).getEndIndex();
                        value_cFind = trendsHigh.get(ndx).getStepCount();
                        value_dFind = trendsHigh.get(ndx).getLevel();
                    } else {
                        value_aFind = trendsHigh.get(ndx).getRatioA();
                        value_bFind = trendsHigh.get(ndx).getRatioB();
                        value_cFind = trendsHigh.get(ndx).getRatioC();
                        value_dFind = trendsHigh.get(ndx).getRatioD();
                    }
                    Log.e("Robin", "highStartY = " + value_bFind + ", lowStartY = " + value_bLow
                            + ", highEndY = " + value_dFind + ", lowEndY = " + value_dLow);

                    float highRadian = (float) Math.atan2(-(value_dFind - value_bFind) / (height), (value_cFind - value_aFind) / (width));
                    float angleHigh = (float) (highRadian * 180.0F / Math.PI);
                    float lowRadian = (float) Math.atan2(-(value_dLow - value_bLow) / (height), (value_cLow - value_aLow) / (width));
                    float angleLow = (float) (lowRadian * 180.0F / Math.PI);
                    boolean isSame = Math.abs(angleHigh - angleLow) > ANGLE_SUB ? false : true;

                    if ((value_bFind <= value_bLow && value_dFind <= value_dLow && isSame) ||
                            (value_bFind >= value_bLow && value_dFind >= value_dLow && isSame)) {
                        result1 = trendsHigh.get(ndx);
                        result2 = trendsLow.get(lowNdx);
                        break outsideLoop;
                    }
                }
                // Advance through the low lines; when they run out, step highNdx, and the loop
                // returns null once highNdx passes the last high line.
                lowNdx++;
                if (lowNdx < low) continue;
                highNdx++;
                if (highNdx < high) {
                    // 換下一條高點線時，低點線停在最後一條
                    lowNdx--;
                    continue;
                }
                return null;
            }
        }
        // Always ordered high line first, low line second.
        return (new ArrayList<ChartLine>(Arrays.asList(result1, result2)));
    }

    /**
     * Scores every high/low pair that neither crosses nor strays far from parallel against the
     * candle bodies of the last refreshSeconds bars of dataList, and returns the lowest-error pair
     * as [high, low], or null when none qualifies. Each pair's error adds penalties for bodies
     * outside or short of the channel edges and skips short breakout runs at both ends of the
     * window. The total is then scaled by gap, angle difference and skipped bar count.
     */
    private List<ChartLine> findBestTrendPair(
            ArrayList<ChartLine> trendsHigh,
            ArrayList<ChartLine> trendsLow,
            List<QuoteCache.PriceBar> dataList,
            boolean isCircle) {
        int high = trendsHigh.size();
        int low = trendsLow.size();
        int count = dataList.size();
        // Any empty input returns null before indexes such as lastIndex or get(0) are used.
        if (high == 0 || low == 0 || count == 0 || allBars.isEmpty()) {
            return null;
        }

        // All distance thresholds scale with the price range: with maxValue 132 and minValue 100,
        // vDelta is 32, so startThresh is 1, smoothThresh 2 and endThresh 4.
        final double vDelta = maxValue - minValue;
        final double startThresh = vDelta / 32.0;
        final double endThresh = vDelta / 8.0;
        // The scored window is the last refreshSeconds bars: with 100 bars and refreshSeconds 60,
        // myStart is 40, myEnd (the window length) is 60 and lastIndex is 99; with fewer bars the
        // window starts at 0.
        final int myStart = Math.max(0, count - TabFragment.refreshSeconds);
        final int myEnd = count - myStart;
        final int lastIndex = count - 1;
        final double smoothThresh = vDelta / 16.0;
        // frontSkip is a quarter of the window less the number of bars in allBars after dataList's
        // last bar, so the back-end skip shrinks when newer bars exist; it is 0 when that bar
        // isn't in allBars.
        int lastInAll = allBars.lastIndexOf(dataList.get(lastIndex));
        int frontSkip = lastInAll >= 0 ? myEnd / 4 - (allBars.size() - lastInAll - 1) : 0;
        // Skip limits: the front scan may cover myEnd/10 bars and the back scan at least myEnd/8.
        // With myEnd 60 and the last bar also last in allBars, frontSkip is 15, tail 46 and front
        // 85, so up to 6 leading and 15 trailing bars can be skipped.
        final int tail = myEnd / 10 + myStart;
        final int front = count - Math.max(frontSkip, myEnd / 8);
        // Offset from a window position to the index priceAt expects; a -1 from indexOf shifts
        // every lookup back by one.
        final int firstIndex = dataList2.indexOf(dataList.get(0));
        ChartLine ascendResult = null;
        ChartLine descendResult = null;
        // The strict comparison below keeps the first pair found when two errors tie.
        float minError = Float.MAX_VALUE;
        for (int x = 0; x < high; x++) {
            ChartLine highLine = trendsHigh.get(x);
            // Angle of the high line, compared against each low line's angle below.
            double angleError = calculator.angleDegrees(highLine);
            float value_bHigh, value_dHigh;
            if (isCircle) {
                value_bHigh = highLine.getEndIndex();
                value_dHigh = highLine.getLevel();
            } else {
                value_bHigh = highLine.getRatioB();
                value_dHigh = highLine.getRatioD();
            }
            for (int y = 0; y < low; y++) {
                ChartLine lowLine = trendsLow.get(y);
                float value_bLow, value_dLow;
                if (isCircle) {
                    value_bLow = lowLine.getEndIndex();
                    value_dLow = lowLine.getLevel();
                } else {
                    value_bLow = lowLine.getRatioB();
                    value_dLow = lowLine.getRatioD();
                }
                // 排除交叉的線
                if (!(value_bHigh < value_bLow && value_dHigh < value_dLow ||
                        (value_bHigh > value_bLow && value_dHigh > value_dLow))) {
                    continue;
                }
                double angleDiff = Math.abs(angleError - calculator.angleDegrees(lowLine));
                // Written as a negated test so that a NaN angle difference is also skipped.
                if (!(angleDiff <= ANGLE_IGNORED)) {
                    continue;
                }
                // 兩線在頭尾的間距不可太窄
                int myBegin = firstIndex + myStart;
                // The gap is the narrower of the two vertical separations at the window's first
                // and last bar; a pair with a gap below vDelta/32 is dropped.
                float beginHigh = highLine.priceAt(myBegin);
                float beginLow = lowLine.priceAt(myBegin);
                int myRight = firstIndex + count - 1;
                float rightHigh = highLine.priceAt(myRight);
                float rightLow = lowLine.priceAt(myRight);
                double gap = Math.min(Math.abs(beginHigh - beginLow), Math.abs(rightHigh - rightLow));
                if (gap < startThresh) {
                    continue;
                }
                float weightHigh, weightLow, priceHigh, priceLow;
                // 從前面略過突破的 K 棒
                int right = myStart;
                // right ends as the first window position that the middle scoring uses; each
                // skipped leading bar moves it one step.
                boolean thrustUp = false;
                boolean thrustDown = false;
                float okError = 0F;
                // Skips only a leading run of bars whose bodies break out on one side; a bar
                // inside the channel, one breaking both sides, or one breaking the side opposite
                // to earlier bars ends the run.
                for (int ndx = myStart; ndx < tail; ndx++) {
                    QuoteCache.PriceBar rawBar = dataList.get(ndx);
                    priceHigh = Math.max(rawBar.getOpen(), rawBar.getClose());
                    priceLow = Math.min(rawBar.getOpen(), rawBar.getClose());
                    int xIndex = ndx + firstIndex;
                    weightHigh = highLine.priceAt(xIndex);
                    weightLow = lowLine.priceAt(xIndex);
                    // 往上，判斷壓力線推升
                    if (!thrustDown && priceHigh > weightHigh && priceLow >= weightLow) {
                        float error = Math.abs(priceHigh - weightHigh);
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        right++;
                        thrustUp = true;
                    }
                    // 往下，判斷支撐線被壓低
                    else {
                        // Only a body whose bottom is under the low line and whose top isn't above
                        // the high line continues the run, and only if no upward breakout was
                        // skipped before it.
                        if (thrustUp || !(priceLow < weightLow) || !(priceHigh <= weightHigh)) {
                            break;
                        }
                        float error = Math.abs(priceLow - weightLow);
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        right++;
                        thrustDown = true;
                    }
                }
                // 從後面略過突破的 K 棒
                int left = count;
                // Same rules mirrored from the last bar back toward front; left ends one past the
                // last bar that the middle scoring uses.
                thrustUp = false;
                thrustDown = false;
                okError = 0F;
                for (int ndx = lastIndex; ndx >= front; ndx--) {
                    QuoteCache.PriceBar targetBar = dataList.get(ndx);
                    priceHigh = Math.max(targetBar.getOpen(), targetBar.getClose());
                    priceLow = Math.min(targetBar.getOpen(), targetBar.getClose());
                    int xIndex = ndx + firstIndex;
                    weightHigh = highLine.priceAt(xIndex);
                    weightLow = lowLine.priceAt(xIndex);
                    // 往上，判斷壓力線推升
                    if (!thrustDown && priceHigh > weightHigh && priceLow >= weightLow) {
                        float error = Math.abs(priceHigh - weightHigh);
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        left--;
                        thrustUp = true;
                    }
                    // 往下，判斷支撐線被壓低
                    else {
                        if (thrustUp || !(priceLow < weightLow) || !(priceHigh <= weightHigh)) {
                            break;
                        }
                        float error = Math.abs(priceLow - weightLow);
                        if (okError == 0F) {
                            okError = error; // 取第一個
                        }
                        if (!(error < okError * MOVING_SHIFT)) {
                            break;
                        }
                        left--;
                        thrustDown = true;
                    }
                }
                // 看中間 --------------------------------------------------------------------------
                float errBoundary = 0F;
                // Middle bars from right up to left minus one are scored by where their open/close
                // body edges sit relative to each line; wicks are ignored.
                for (int ndx = right; ndx < left; ndx++) {
                    QuoteCache.PriceBar rawBar = dataList.get(ndx);
                    priceHigh = Math.max(rawBar.getOpen(), rawBar.getClose());
                    priceLow = Math.min(rawBar.getOpen(), rawBar.getClose());
                    int xIndex = ndx + firstIndex;
                    weightHigh = highLine.priceAt(xIndex);
                    weightLow = lowLine.priceAt(xIndex);
                    // Channel height at this bar; spread is the 12.5% band inside each line where
                    // an edge costs nothing, and nudge, at least endThresh, caps how far outside
                    // an edge is charged.
                    float width = Math.abs(weightHigh - weightLow);

                    float spread = 0.125F * width;
                    float nudge = (float) Math.max(width * 0.375F, endThresh);
                    float center = (weightHigh + weightLow) / 2.0f;
                    float upperLimit = weightHigh - spread;
                    float lowerLimit = weightLow + spread;
                    float highDiff = Math.abs(priceHigh - weightHigh);
                    float lowDiff = Math.abs(priceLow - weightLow);
                    float highError, lowError;
                    // 超出通道的部分加重計算
                    if (priceHigh > weightHigh) {
                        if (highDiff > nudge) {
                            highDiff = nudge;
                        }
                        highError = highDiff * MOVING_LENGTH;
                    } else if (priceHigh > upperLimit) {
                        highError = 0F;
                    } else {
                        // Clamping to center caps the inside penalty at 0.375 of the width times
                        // MOVING_WIDTH.
                        if (priceHigh < center) {
                            priceHigh = center;
                        }
                        highError = Math.abs(priceHigh - upperLimit) * MOVING_WIDTH;
                    }
                    // Mirror of the top-edge scoring, applied to the body bottom against the low
                    // line.
                    if (priceLow < weightLow) {
                        if (lowDiff > nudge) {
                            lowDiff = nudge;
                        }
                        lowError = lowDiff * MOVING_LENGTH;
                    } else if (priceLow < lowerLimit) {
                        lowError = 0F;
                    } else {
                        if (priceLow > center) {
                            priceLow = center;
                        }
                        lowError = Math.abs(priceLow - lowerLimit) * MOVING_WIDTH;
                    }
                    errBoundary = errBoundary + highError + lowError;
                }
                // 通道太窄時加重誤差
                if (gap < smoothThresh) {
                    // The factor runs from 1 at smoothThresh toward 1.25 at zero gap, but pairs
                    // that reach here have a gap of at least startThresh, half of smoothThresh, so
                    // it stays at most 1.125; smoothThresh 2 and gap 1 give exactly 1.125.
                    errBoundary = (float) (errBoundary * ((smoothThresh - gap) / smoothThresh * CHART_FIX + 1.0));
                }
                // 角度差越大誤差越大，略過的 K 棒也計入
                double angleFactor = angleDiff / ANGLE_IGNORED * 0.67F + 1.0;
                // inside counts scored bars and myEnd - inside counts skipped ones, each weighted
                // by newline. With myEnd 60, inside 50, errBoundary 100 and angleFactor 1.335,
                // unitError is 2.67 and totalError is 2.67 * (11.88 + 50), about 165.2. An empty
                // middle gives 0/0, which the NaN check below rejects.
                int inside = left - right;
                float insideCount = inside;
                float unitError = (float) (errBoundary * angleFactor) / insideCount;
                float totalError = unitError * newline * (myEnd - inside) + insideCount * unitError;
                // 若目前的誤差值小於最小誤差值，更新趨勢線
                if (!Float.isNaN(totalError) && totalError < minError) {
                    // The score and window length are written into both lines and stay on earlier
                    // winners that are later replaced; anchorBetween reads basePrice and baseIndex
                    // back.
                    highLine.setBasePrice(totalError);
                    highLine.setBaseIndex(myEnd);
                    lowLine.setBasePrice(totalError);
                    lowLine.setBaseIndex(myEnd);
                    minError = totalError;
                    ascendResult = highLine;
                    descendResult = lowLine;
                }
            }
        }
        // descendResult is always set together with ascendResult, so a non-null result holds two
        // lines.
        return ascendResult != null ? Arrays.asList(ascendResult, descendResult) : null;
    }

    /**
     * Makes one ChartLine for every point pair (y, x) with y before x in indices, so n points give
     * up to n(n-1)/2 lines in y-then-x order. highValue supplies each point's x and lowValue its
     * y, converted by pixelsToValueDelta; both lists must be at least as long as indices.
     */
    private ArrayList<ChartLine> buildTrendLines(List<Float> highValue, List<Float> lowValue,
                                                 List<Integer> indices, List<QuoteCache.PriceBar> dataList, boolean isLock, boolean isCircle) {
        ArrayList<ChartLine> chartLines = new ArrayList<ChartLine>();
        int y = 0;
        while (y < indices.size() - 1) { // 計算每一個點連續趨勢線
            float value_aFind = highValue.get(y).floatValue();
            float value_bFind = chart.trendChart.pixelsToValueDelta(lowValue.get(y).floatValue());

            int x = y + 1;

            while (x < indices.size()) {
                float value_cFind = highValue.get(x).floatValue();
                float value_dFind = chart.trendChart.pixelsToValueDelta(lowValue.get(x).floatValue());
                // Slope through the two points; diff and tlAdiff are the same intercept computed
                // from each point. Coincident points give 0/0 and are skipped by the NaN check,
                // but equal x with different y gives an infinite slope, which the check lets
                // through.
                float slope = (value_dFind - value_bFind) / (value_cFind - value_aFind);
                float diff = value_bFind - slope * value_aFind;
                float tlAdiff = value_dFind - value_cFind * slope;
                if (!Float.isNaN(slope)) {
                    float price;
                    int barCount;
                    // In isCircle mode the line is charged against the last refreshSeconds bars of
                    // dataList, from the same start as myStart in findBestTrendPair; otherwise
                    // penalty and count stay zero.
                    if (isCircle) {
                        int start;
                        if (dataList.size() >= TabFragment.refreshSeconds) {
                            start = dataList.size() - TabFragment.refreshSeconds;
                        } else {
                            start = 0;
                        }
                        barCount = Math.max(dataList.size() - start, 0);
                        price = 0F;
                        for (int count = start; count < dataList.size(); count++) { // 預估趨勢線與每條 K 線的距離
                            // Line value at this bar, from its position in allBars times
                            // getSizeWidth; a bar missing from allBars is placed at index -1.
                            float alpha = allBars.indexOf(dataList.get(count)) * TaChartFragment.getSizeWidth() * slope + tlAdiff;
                            float highPrice = dataList.get(count).getHigh();
                            float lowPrice = dataList.get(count).getLow();
                            // isLock measures bar highs against the line, otherwise lows are
                            // measured; a bar on the wrong side costs four times its distance, so
                            // with the line at 100 a high of 103 adds 12 while 98 adds 2.
                            if (isLock) {
                                float curdiff = Math.abs(highPrice - alpha);
                                if (highPrice <= alpha) {
                                    price += curdiff;
                                } else { // 高價穿過趨勢線
                                    price += curdiff * 4F;
                                }
                            } else {
                                float curdiff = Math.abs(lowPrice - alpha);
                                if (lowPrice >= alpha) {
                                    price += curdiff;
                                } else { // 低價穿過趨勢線
                                    price += curdiff * 4F;
                                }
                            }
                        }
                    } else {
                        price = 0F;
                        barCount = 0;
                    }

                    // b, from the later point, becomes the start bar and a, from the earlier
                    // point, the end bar; each end price is that point's converted y value.
                    int b = indices.get(x).intValue();
                    float aDiff = chart.trendChart.pixelsToValueDelta(lowValue.get(x).floatValue());
                    int a = indices.get(y).intValue();
                    float cDiff = chart.trendChart.pixelsToValueDelta(lowValue.get(y).floatValue());
                    ChartLine data = chart.trendChart.new ChartLine();
                    data.setExtraValue(price);
                    data.setBaseIndex(barCount);
                    data.setUpperPrice(highValue.get(y).floatValue());
                    data.setLowerPrice(lowValue.get(y).floatValue());
                    data.setTopPrice(highValue.get(x).floatValue());
                    data.setBottomPrice(lowValue.get(x).floatValue());
                    data.setStartBar(b);
                    data.setClosePrice(chart.mainChart.closePriceAt(b));
                    data.setStartPrice(aDiff);
                    data.setEndBar(a);
                    data.setEndPrice(cDiff);

                    // ratioA to ratioD are the line's x and y at two x positions refreshSeconds
                    // bars apart, ending at lastTouchIndex; findParallelPair reads them in its
                    // non-circle mode.
                    float aValue = chart.trendChart.xForIndex(TaChartFragment.lastTouchIndex - TabFragment.refreshSeconds);
                    float bValue = chart.trendChart.xForIndex(TaChartFragment.lastTouchIndex);
                    data.setRatioA(aValue);
                    data.setRatioB(slope * aValue + diff);
                    data.setRatioC(bValue);
                    data.setRatioD(slope * bValue + diff);

                    // Pixel end points from the bars and prices; the check below compares endIndex
                    // and level before both are replaced.
                    data.setStartIndex((int) chart.trendChart.xForIndex(data.getStartBar())); //單位是pixel
                    data.setEndIndex((int) chart.trendChart.computeOffset(data.getStartBar(), data.getStartPrice())); //單位是pixel
                    data.setStepCount((int) chart.trendChart.xForIndex(data.getEndBar())); //單位是pixel
                    data.setLevel((int) chart.trendChart.computeOffset(data.getEndBar(), data.getEndPrice())); //單位是pixel

                    if (defaultPeriod == 6) {
                        chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
                    }

                    new ArrayList<>();
                    List<QuoteCache.PriceBar> myDataList = new ArrayList<>(chart.getMainData());

                    float left, right, ascend, descend;
                    // Evaluate the line at the x of dataList's first and last bars in the main
                    // data, ordered by which end bar comes first.
                    if (b < a) {
                        left = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(0)));
                        right = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(dataList.size() - 1)));

                        ascend = chart.trendChart.lineCoordinate(data, left, false);
                        descend = chart.trendChart.lineCoordinate(data, right, false);

                    } else {
                        left = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(dataList.size() - 1)));
                        right = chart.trendChart.xForIndex(myDataList.indexOf(dataList.get(0)));

                        ascend = chart.trendChart.lineCoordinate(data, left, false);
                        descend = chart.trendChart.lineCoordinate(data, right, false);
                    }
                    // rowIndex and columnIndex record the main-data positions of dataList's last
                    // and first bars.
                    data.setRowIndex(myDataList.indexOf(dataList.get(dataList.size() - 1)));
                    data.setColumnIndex(myDataList.indexOf(dataList.get(0)));
                    data.setLocked(isLock);

                    // Equal pixel y at both ends marks a flat line, which is stored spanning x
                    // from 0 to 9999 at that y; other lines take the window's left and right x and
                    // the line values there.
                    if (data.getEndIndex() == data.getLevel()) {
                        data.setStartIndex(0);
                        data.setEndIndex(data.getEndIndex());
                        data.setStepCount(9999);
                        data.setLevel(data.getEndIndex());
                    } else {
                        data.setStartIndex((int) left);
                        data.setEndIndex((int) ascend);
                        data.setStepCount((int) right);
                        data.setLevel((int) descend);
                    }

                    // 起點在右邊時，兩端互換
                    if (left > right) {
                        float upperPrice = data.getUpperPrice();
                        float lowerPrice = data.getLowerPrice();
                        float topPrice = data.getTopPrice();
                        float bottomPrice = data.getBottomPrice();
                        int stepCount = data.getStepCount();
                        int level = data.getLevel();
                        int startIndex = data.getStartIndex();
                        int endIndex = data.getEndIndex();
                        int endBar = data.getEndBar();
                        int startBar = data.getStartBar();
                        float endPrice = data.getEndPrice();
                        float startPrice = data.getStartPrice();

                        data.setTopPrice(upperPrice);
                        data.setBottomPrice(lowerPrice);
                        data.setUpperPrice(topPrice);
                        data.setLowerPrice(bottomPrice);
                        data.setStartIndex(stepCount);
                        data.setEndIndex(level);
                        data.setStepCount(startIndex);
                        data.setLevel(endIndex);
                        data.setStartBar(endBar);
                        data.setEndBar(startBar);
                        data.setStartPrice(endPrice);
                        data.setEndPrice(startPrice);
                    }
                    // Every pair with a non-NaN slope is kept; no scoring or filtering happens
                    // here.
                    chartLines.add(data);
                }
                x++;
            }
            y++;
        }
        return chartLines;
    }
}
