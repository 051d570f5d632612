/*
 * Lets the user drag action lines on a chart by touch, keeping every drawing as a ChartLine in the
 * lines list. selectPowerLine hit-tests a touch against each TrendPower_Line. On a hit it stores
 * the original in selectedLine2 and appends a highlighted copy, selectedLine, to lines.
 * handleLineTouch or handleEndpointTouch then handle the MOVE and UP events that follow, moving
 * either the copy or the line itself by a price shift. Shifts pass through limitLineShift, which
 * bounds action lines by the default lines, and the percent change against the default line is
 * sent to the host's chart and controller. Static flags, colors, touch anchors and the two stores
 * are shared by every instance.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import java.util.ArrayList;
import java.util.List;

public class trendlinechart extends View {
    public enum LineType {
        Last_Record, Trend_Line, Parallel_Line,
        Gold_Segment, GannAngle_Line,
        Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;

        /**
         * Maps a stored index to a line type in declaration order; any index outside 0 to 10 falls
         * back to Trend_Line instead of failing.
         */
        public static LineType fromIndex(int index) {
            switch (index) {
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

    public enum HighLowMode {
        SetHighLowPoint, System_Support, NONE;

        /**
         * Only 0 and 1 are mapped; every other index, including 2, gives System_Support, so NONE
         * is never produced here.
         */
        public static HighLowMode fromIndex(int index) {
            switch (index) {
                case 0: return SetHighLowPoint;
                case 1: return System_Support;
                default: return System_Support;
            }
        }
    }

    public enum ActionType {
        Action_High, Action_Low, Action_More_High,
        Action_More_Low, Action_Default_Line;

        /**
         * Indices 0 to 3 map in declaration order; 4 and any other value give Action_Default_Line.
         */
        public static ActionType fromIndex(int index) {
            switch (index) {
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
     * Holds one arc's bounding box, start angle, sweep, visibility and color; the color defaults
     * to the segment level color.
     */
    public class ArcLevel {
        boolean visible;
        int color = trendlinechart.SegmentLevle_Color;
        RectF arcBox;
        float startAngle;
        float sweepAngle;

        public int getColor() {
            return color;
        }

        public void setBounds(RectF bounds) {
            arcBox = bounds;
        }

        public void setStartAngle(float angle) {
            startAngle = angle;
        }

        /**
         * setBottom and getBottom write and read sweepAngle, so a value passed here sets the arc's
         * sweep, not a coordinate.
         */
        public void setBottom(float fib) {
            sweepAngle = fib;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public RectF getBounds() {
            return arcBox;
        }

        public float getStartAngle() {
            return startAngle;
        }

        public float getBottom() {
            return sweepAngle;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Written in handleLineTouch from the picked line's mid and close prices, but only when both
     * are nonzero; static, so shared across charts.
     */
    private static float lastStartValue;
    private static float lastEndValue = 0.0f;

    private final Paint paint = new Paint();
    /**
     * Created when the class is first loaded, so Quadetec.appContext() must already be available
     * by then.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");
    static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
    /**
     * The highlighted preview copy that selectPowerLine creates and adds to lines; handleLineTouch
     * moves it and then keeps or removes it on UP.
     */
    ChartLine selectedLine;
    /**
     * Supplies the main chart and the activity; every touch handler dereferences it, so it must be
     * set before touch events arrive.
     */
    TrendLineController host;
    public static final int orchidColor = Color.parseColor("#BA55D3");
    /**
     * Evaluated once, when the class loads, from the BtnMoreDown preference (default true);
     * upColor and downColor always take opposite colors of the same pair, and a later change to
     * the preference does not update them.
     */
    public static int upColor = Color.parseColor(Quadetec.appContext().getSharedPreferences("q98_action_plan",
            0).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
    public static int downColor = Color.parseColor(Quadetec.appContext().getSharedPreferences("q98_action_plan",
            0).getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");

    public static final int blueColor = Color.parseColor("#0072E3");
    public static final int goldColor = Color.parseColor("#FFD700");
    /**
     * Set from the raw touch y when selectPowerLine picks a line.
     */
    private static double lastTouchY;
    int startIndex = 0;
    int maxPoints = 800;
    int minPrice = 9999999;
    int maxPrice = 9999999;
    public static int indexOffset = 0;
    /**
     * 1 matches Trend_Line under LineType.fromIndex.
     */
    public static int currentLineType = 1;
    public static boolean drawEnabled = true;
    public static boolean showLabels = false;
    public static boolean editing2 = false;
    public static boolean isLoadingTips = false;
    public static boolean completed = false;
    public static boolean confirmed = false;
    /**
     * Price under the finger when selectPowerLine picked a line; handleLineTouch subtracts it from
     * the current touch price to get the drag shift.
     */
    static float lastTouchPrice;
    public List<TrendLineView.HighLowMarker> gainList = new ArrayList<>();
    /**
     * Endpoint handle markers. The endpoint handler replaces this list with a new one on each
     * event, dropping the markers whose isVisible flag equals the edited line's locked flag.
     */
    public List<TrendLineView.HighLowMarker> anchorList = new ArrayList<>();
    public List<ChartLine> lines = new ArrayList<>();
    public boolean dirty = false;

    /**
     * Set by a MOVE in handleLineTouch; on UP it decides whether the moved copy replaces the
     * original or is dropped.
     */
    private boolean isDragging = false;
    /**
     * selectPowerLine uses this as a hit flag: it is cleared on a match so the copy is added to
     * lines once after the loop, and then set back to true.
     */
    private boolean enabled = true;
    private boolean editing = false;
    /**
     * The original line picked by selectPowerLine; each drag shift is applied to its prices, and
     * UP clears it.
     */
    private ChartLine selectedLine2 = null;

    // Keeps an action line's shift within the range allowed by the default lines.
    private float limitLineShift(ChartLine target, float shift) {
        // The upper bound is the last locked default line in lines and the lower bound the last
        // unlocked one; when there are several of either kind, the later one wins.
        ChartLine upperBound = null;
        ChartLine lowerBound = null;

        // Action_Low and Action_High clamp from both sides, Action_More_Low only against the
        // unlocked default line from above, and Action_More_High only against the locked one from
        // below; any other action returns shift unchanged.
        switch (target.getAction()) {
            case Action_Low:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                if (upperBound != null) {
                    float upperY = priceAtIndex(upperBound, target.getStartBar());
                    // The upper bound is tested first. Example: start price 100, shift 15, upper
                    // line at 110 at this bar; the result is 10, so the line stops on the bound.
                    if (target.getStartPrice() + shift > upperY) {
                        return upperY - target.getStartPrice();
                    }
                }
                if (lowerBound != null) {
                    float lowerY = priceAtIndex(lowerBound, target.getStartBar());
                    if (target.getStartPrice() + shift < lowerY) {
                        return lowerY - target.getStartPrice();
                    }
                }
                break;
            case Action_More_Low:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                // For Action_More_Low the unlocked default line acts as a ceiling: the shifted
                // start price may not rise above its price at the start bar.
                if (lowerBound != null) {
                    float upperY = priceAtIndex(lowerBound, target.getStartBar());
                    if (target.getStartPrice() + shift > upperY) {
                        return upperY - target.getStartPrice();
                    }
                }
                break;

            case Action_High:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                if (upperBound != null) {
                    float upperY = priceAtIndex(upperBound, target.getStartBar());
                    if (target.getStartPrice() + shift > upperY) {
                        return upperY - target.getStartPrice();
                    }
                }
                if (lowerBound != null) {
                    float lowerY = priceAtIndex(lowerBound, target.getStartBar());
                    if (target.getStartPrice() + shift < lowerY) {
                        return lowerY - target.getStartPrice();
                    }
                }
                break;
            case Action_More_High:

                for (ChartLine line : lines) {
                    if (line.getAction().equals(ActionType.Action_Default_Line) && line.isLocked()) {
                        upperBound = line;
                    } else if (line.getAction().equals(ActionType.Action_Default_Line) && !line.isLocked()) {
                        lowerBound = line;
                    }
                }

                // For Action_More_High the locked default line acts as a floor below the shifted
                // start price.
                if (upperBound != null) {
                    float lowerY = priceAtIndex(upperBound, target.getStartBar());
                    if (target.getStartPrice() + shift < lowerY) {
                        return lowerY - target.getStartPrice();
                    }
                }
                break;
            default:
                break;
        }

        return shift;
    }

    /**
     * Linear interpolation along the line at a bar index. Example: start bar 10 at price 100 and
     * end bar 20 at price 120 give 110 at bar 15. The start bar returns the start price directly,
     * with no division.
     */
    private float priceAtIndex(ChartLine line, int index) {
        int x1 = line.getStartBar();
        float y1 = line.getStartPrice();
        if (index == x1) {
            return y1;
        } else {
            int x2 = line.getEndBar();
            float y2 = line.getEndPrice();
            return y1 + (y2 - y1) / (float) (x2 - x1) * (float) (index - x1);
        }
    }

    /**
     * Drives the drag of the preview copy from selectPowerLine. MOVE shifts the copy by the price
     * distance from the first touch and reports the resulting change, and UP either commits the
     * copy in place of the original or removes it.
     */
    private void handleLineTouch(ChartLine checkline, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lines.size() != 0) {
                    int chartHeight = host.mainChart.getHeight() - 16;
                    float touchPriceY = event.getY();
                    // Touches above y 10 are moved to y 26, and those within 10 pixels of the
                    // bottom are held at chartHeight minus 10.
                    if (touchPriceY < (float) 10) {
                        touchPriceY = (float) 26;
                    } else if (touchPriceY > (float) chartHeight - (float) 10) {
                        touchPriceY = (int) ((float) chartHeight - (float) 10);
                    }
                    double lastY = lastTouchY;

                    // The copy is found by identity in lines; it must still be there, since
                    // selectPowerLine added it.
                    int clickIndex = lines.indexOf(selectedLine);
                    float priceStart = host.mainChart.getHeight() - 16;
                    float startPixel = pixelsToValueDelta(touchPriceY);
                    // Price shift from the price recorded at touch down. Example: the finger now
                    // at price 105 after starting at 100 gives 5 before clamping.
                    float priceEnd = startPixel - lastTouchPrice;
                    // The bounds and the shift use the original line, whose prices stay fixed
                    // during the drag, so each MOVE computes an absolute shift instead of adding
                    // to the previous one.
                    priceEnd = limitLineShift(selectedLine2, priceEnd);
                    selectedLine2.getStartPrice();

                    if (selectedLine2.getMidPrice() != 0 && selectedLine2.getClosePrice() != 0) {
                        lastStartValue = selectedLine2.getMidPrice();
                        lastEndValue = selectedLine2.getClosePrice();
                    }
                    lines.get(clickIndex).getAction();

                    // setStartIndex, setEndIndex, setStepCount and setLevel hold the pixel x1, y1,
                    // x2 and y2 that selectPowerLine reads back; here they take each bar's x and
                    // the y of the shifted prices.
                    lines.get(clickIndex).setStartIndex((int) barXForIndex(lines.get(clickIndex).getStartBar()));
                    lines.get(clickIndex).setEndIndex((int) yForValue(lines.get(clickIndex).getStartBar(), selectedLine2.getStartPrice() + priceEnd));
                    lines.get(clickIndex).setStepCount((int) barXForIndex(lines.get(clickIndex).getEndBar()));
                    lines.get(clickIndex).setLevel((int) yForValue(lines.get(clickIndex).getEndBar(), selectedLine2.getEndPrice() + priceEnd));

                    // These lineCoordinate calls run on the copy after its shifted ends are
                    // written. The copy's pixel ends then become the x values at y 0 and at
                    // priceStart, so the stored segment runs from the top edge down to priceStart.
                    float startPx = lineCoordinate(lines.get(clickIndex), 0.0f, true);
                    float endPx = lineCoordinate(lines.get(clickIndex), priceStart, true);
                    lines.get(clickIndex).setStartIndex((int) startPx);
                    lines.get(clickIndex).setEndIndex((int) 0.0f);
                    lines.get(clickIndex).setStepCount((int) endPx);
                    lines.get(clickIndex).setLevel((int) priceStart);

                    // Prices are always shifted from the original's, never the copy's, which keeps
                    // the shift absolute across MOVE events.
                    lines.get(clickIndex).setEndPrice(selectedLine2.getEndPrice() + priceEnd);

                    lines.get(clickIndex).setClosePrice(host.mainChart.valueAtBar(lines.get(clickIndex).getStartBar()));
                    lines.get(clickIndex).setStartPrice(selectedLine2.getStartPrice() + priceEnd);
                    lines.get(clickIndex).setLowPrice(selectedLine2.getLowPrice());
                    lines.get(clickIndex).setMidPrice(selectedLine2.getMidPrice());
                    lines.get(clickIndex).setClosePrice(selectedLine2.getClosePrice());
                    lines.get(clickIndex).setHighPrice(selectedLine2.getHighPrice());
                    lines.get(clickIndex).setRowIndex(selectedLine2.getRowIndex());
                    lines.get(clickIndex).setColumnIndex(selectedLine2.getColumnIndex());
                    // The base is the projected value of the default line on the same locked side,
                    // or of a parallel line's default sub-line; the last match in lines wins, and
                    // the base stays 0 when nothing matches.
                    float baseValue = 0f;
                    for (ChartLine l : lines) {
                        if (l.getAction().equals(ActionType.Action_Default_Line) && l.isLocked() == lines.get(clickIndex).isLocked()) {
                            baseValue = projectLine(l);
                        }
                        if (l.getLineType().equals(LineType.Parallel_Line) && l.subLine != null &&
                                l.subLine.getAction().equals(ActionType.Action_Default_Line) &&
                                l.subLine.isLocked() == lines.get(clickIndex).isLocked()) {
                            baseValue = projectLine(l.subLine);
                        }
                    }
                    float proj = projectLine(lines.get(clickIndex));
                    float gain;
                    // Example: base 100 and projected 105 give 5 percent; a base of zero or less
                    // gives NaN instead of a division.
                    if (baseValue > 0) {
                        gain = ((proj - baseValue) / baseValue) * 100.0f;
                    } else {
                        gain = Float.NaN;
                    }
                    host.mainChart.setChangePercent(gain, 0);

                    // The controller gets the projected value, the percent and the action so it
                    // can show them for this line.
                    host.applyActionValues(proj, gain, lines.get(clickIndex).getAction());
                    isDragging = true;

                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                // UP keeps the moved copy after a MOVE; a tap without one drops the preview.
                if (isDragging) {
                    // The copy's index is looked up again, and the copy is enabled so it draws as
                    // a normal line.
                    int index = lines.indexOf(selectedLine);
                    lines.get(index).setEnabled(true);
                    refresh();
                    host.mainChart.setChangePercent(0f, 8);
                    // Color follows the action: upColor for High, downColor for Low, orchid for
                    // More_High, blue for More_Low, and 0 for any other action.
                    int color = lines.get(index).getAction().equals(ActionType.Action_High) ? upColor :
                            lines.get(index).getAction().equals(ActionType.Action_Low) ? downColor :
                                    lines.get(index).getAction().equals(ActionType.Action_More_High) ? orchidColor :
                                            lines.get(index).getAction().equals(ActionType.Action_More_Low) ? blueColor : 0;
                    lines.get(index).setColor(color);

                    List<ChartLine> lns = new ArrayList<>(lines);

                    // High actions go to applyLineToAlert with false and low actions with true; a
                    // default line gets no alert.
                    if (lines.get(index).getAction().equals(ActionType.Action_High) || lines.get(index).getAction().equals(ActionType.Action_More_High)) {
                        applyLineToAlert(lines.get(index), false);
                    } else if (lines.get(index).getAction().equals(ActionType.Action_Low) || lines.get(index).getAction().equals(ActionType.Action_More_Low)) {
                        applyLineToAlert(lines.get(index), true);
                    }
                    // Removing the original leaves the moved copy as the only line for this
                    // action.
                    lines.remove(selectedLine2);
                    selectedLine2 = null;
                    editing = false;
                    isDragging = false;
                    dirty = false;
                } else {
                    // A tap without movement removes the preview copy and leaves the original
                    // unchanged.
                    lines.remove(selectedLine);
                    selectedLine2 = null;
                    editing = false;
                    dirty = false;
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Percent change of the first line with the given action against the default line on the same
     * locked side, using the same base rule as a drag. A line with that action must be in lines.
     * Returns NaN when the base is zero or less.
     */
    public float getChangePercent(ActionType action) {
        ChartLine target = null;
        for (ChartLine line : lines) {
            if (line.getAction().equals(action)) {
                target = line;
                break;
            }
        }
        float baseValue = 0f;
        for (ChartLine line : lines) {
            if (line.getAction().equals(ActionType.Action_Default_Line) &&
                    line.isLocked() == target.isLocked()) {
                baseValue = projectLine(line);
            }
            if (line.getLineType().equals(LineType.Parallel_Line) && line.subLine != null &&
                    line.subLine.getAction().equals(ActionType.Action_Default_Line) &&
                    line.subLine.isLocked() == target.isLocked()) {
                baseValue = projectLine(line.subLine);
            }
        }
        float projectedValue = projectLine(target);
        if (baseValue <= 0f) {
            return Float.NaN;
        }
        return ((projectedValue - baseValue) / baseValue) * 100f;
    }

    /**
     * Returns the base default line's projected value scaled by 0.0001; for example, 25000 becomes
     * 2.5. The action only chooses which locked side supplies the base, and a line with that
     * action must be in lines.
     */
    public float getChangeRatio(ActionType action) {
        ChartLine target = null;
        for (ChartLine line : lines) {
            if (line.getAction().equals(action)) {
                target = line;
                break;
            }
        }
        float baseValue = 0f;
        for (ChartLine line : lines) {
            if (line.getAction().equals(ActionType.Action_Default_Line) &&
                    line.isLocked() == target.isLocked()) {
                baseValue = projectLine(line);
            }
            if (line.getLineType().equals(LineType.Parallel_Line) && line.subLine != null &&
                    line.subLine.getAction().equals(ActionType.Action_Default_Line) &&
                    line.subLine.isLocked() == target.isLocked()) {
                baseValue = projectLine(line.subLine);
            }
        }
        return (float) (baseValue * 0.0001d);
    }

    /**
     * Moves the selected line, or for an unlocked parallel line the sub-line of the first line in
     * lines, so that it sits under the finger. On UP it clips the line to the chart, derives its
     * bars and prices from pixels again, and rebuilds its two handle markers. selectedLine2 must
     * be set and must be in lines.
     */
    private void handleEndpointTouch(ChartLine mline, MotionEvent event) {
        float chartHeight = host.mainChart.getHeight() - 16;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                if (lines.size() != 0) {
                    float touchX = event.getX();
                    float touchY = event.getY();
                    int clickIndex = lines.indexOf(selectedLine2);
                    // For an unlocked parallel line the edited line is lines.get(0).subLine, so
                    // this path expects that parallel line to be first in lines.
                    ChartLine checkline = !selectedLine2.isLocked() && selectedLine2.getLineType().equals(LineType.Parallel_Line) ? lines.get(0).subLine : lines.get(clickIndex);
                    int height = host.mainChart.getHeight() - 16;
                    // Touch y is held between 0 and height, which is the view height minus 16.
                    if (touchY < 0) {
                        touchY = (float) (0);
                    } else if (touchY > (float) height) {
                        touchY = (int) ((float) height);
                    }
                    // The shift is the price at the finger minus the price of the line at the
                    // finger's x, so the line jumps under the finger instead of moving by the drag
                    // distance.
                    float priceEnd = pixelsToValueDelta(touchY) - pixelsToValueDelta(lineCoordinate(checkline, touchX, false));
                    // As in handleLineTouch, the shifted ends are written first and then extended
                    // from y 0 down to chartHeight.
                    checkline.setStartIndex((int) barXForIndex(checkline.getStartBar()));
                    checkline.setEndIndex((int) yForValue(checkline.getStartBar(), selectedLine2.getStartPrice() + priceEnd));
                    checkline.setStepCount((int) barXForIndex(checkline.getEndBar()));
                    checkline.setLevel((int) yForValue(checkline.getEndBar(), selectedLine2.getEndPrice() + priceEnd));
                    float startPx = lineCoordinate(checkline, 0.0f, true);
                    float endPx = lineCoordinate(checkline, chartHeight, true);
                    checkline.setStartIndex((int) startPx);
                    checkline.setEndIndex((int) 0.0f);
                    checkline.setStepCount((int) endPx);
                    checkline.setLevel((int) chartHeight);
                    checkline.setEndPrice(selectedLine2.getEndPrice() + priceEnd);
                    checkline.setRowIndex(selectedLine2.getRowIndex());
                    checkline.setColumnIndex(selectedLine2.getColumnIndex());
                    Log.e("dev", "checkline.getStartIndex()" + selectedLine2.getStartBar());
                    checkline.setClosePrice(host.mainChart.valueAtBar(selectedLine2.getStartBar()));
                    // The start price is written last because the lines above read selectedLine2's
                    // start price, and that is this same object when the line is not a parallel
                    // sub-line.
                    checkline.setStartPrice(selectedLine2.getStartPrice() + priceEnd);
                    // The edited side's markers are removed while moving; UP adds new handles at
                    // the final ends.
                    List<TrendLineView.HighLowMarker> newList = new ArrayList<>(anchorList);
                    for (TrendLineView.HighLowMarker highLowMarker : anchorList) {
                        if (highLowMarker.isVisible() == checkline.isLocked()) {
                            newList.remove(highLowMarker);
                        }
                    }
                    anchorList = new ArrayList<>(newList);
                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                ChartLine checkline1;
                float startX1;
                float startX2;
                float startY1;
                float sartY2;
                int clickIndex1 = lines.indexOf(selectedLine2);
                // The same choice of edited line as in MOVE; the line is re-enabled once the drag
                // ends.
                checkline1 = !selectedLine2.isLocked() && selectedLine2.getLineType().equals(LineType.Parallel_Line) ? lines.get(0).subLine : lines.get(clickIndex1);
                checkline1.setEnabled(true);

                checkline1.setRowIndex(selectedLine2.getRowIndex());
                checkline1.setColumnIndex(selectedLine2.getColumnIndex());
                // The column and row indices, minus indexOffset, give the x of the two ends; which
                // one comes first depends on whether the start bar comes before the end bar.
                if (checkline1.getStartBar() < checkline1.getEndBar()) {
                    startX1 = barXForIndex(checkline1.getColumnIndex() - indexOffset);
                    startX2 = barXForIndex(checkline1.getRowIndex() - indexOffset);
                    startY1 = lineCoordinate(checkline1, barXForIndex(checkline1.getColumnIndex() - indexOffset), false);
                    sartY2 = lineCoordinate(checkline1, barXForIndex(checkline1.getRowIndex() - indexOffset), false);
                } else {
                    startX1 = barXForIndex(checkline1.getRowIndex() - indexOffset);
                    startX2 = barXForIndex(checkline1.getColumnIndex() - indexOffset);
                    startY1 = lineCoordinate(checkline1, barXForIndex(checkline1.getRowIndex() - indexOffset), false);
                    sartY2 = lineCoordinate(checkline1, barXForIndex(checkline1.getColumnIndex() - indexOffset), false);
                }
                // Clip the line's end points to the chart area.
                if (startY1 > sartY2) {
                    // y grows downward, so the end with the larger y is the lower one: it is
                    // capped at chartHeight and the other end at 0, each with its x recomputed
                    // from the new y.
                    if (startY1 > chartHeight) {
                        startY1 = chartHeight;
                        startX1 = lineCoordinate(checkline1, startY1, true);
                    }
                    if (sartY2 < 0f) {
                        sartY2 = 0f;
                        startX2 = lineCoordinate(checkline1, sartY2, true);
                    }
                } else {
                    if (sartY2 > chartHeight) {
                        sartY2 = chartHeight;
                        startX2 = lineCoordinate(checkline1, sartY2, true);
                    }
                    if (startY1 < 0f) {
                        startY1 = 0f;
                        startX1 = lineCoordinate(checkline1, startY1, true);
                    }
                }
                // Pixels are written first, then bars and prices are derived from the clipped
                // pixels with indexAtX and pixelsToValueDelta, so the stored data matches what is
                // drawn.
                checkline1.setStartIndex((int) startX1);
                checkline1.setEndIndex((int) startY1);
                checkline1.setStepCount((int) startX2);
                checkline1.setLevel((int) sartY2);
                checkline1.setStartBar(indexAtX(startX1));
                checkline1.setStartPrice(pixelsToValueDelta(startY1));
                checkline1.setClosePrice(host.mainChart.valueAtBar(checkline1.getStartBar()));
                checkline1.setEndBar(indexAtX(startX2));
                checkline1.setEndPrice(pixelsToValueDelta(sartY2));
                List<TrendLineView.HighLowMarker> bubbles = new ArrayList<>(anchorList);

                for (TrendLineView.HighLowMarker highLowMarker : anchorList) {
                    if (highLowMarker.isVisible() == checkline1.isLocked()) {
                        bubbles.remove(highLowMarker);
                    }
                }
                // Handles point to index 0 for an unlocked parallel line, matching the sub-line of
                // the first line edited above; otherwise they point to the line's own index.
                int lineIndex = !selectedLine2.isLocked() && selectedLine2.getLineType().equals(LineType.Parallel_Line) ? 0 : clickIndex1;

                // The two new markers sit at the clipped ends and carry each end's bar, its price,
                // and the line's locked side.
                TrendLineView.HighLowMarker startHandle = host.mainChart.new HighLowMarker();
                startHandle.updateWithScale(startX1, startY1, TrendLineController.markerColor(), -1, lineIndex, checkline1.isLocked(), checkline1.getStartBar(), pixelsToValueDelta(startY1));
                TrendLineView.HighLowMarker endHandle = host.mainChart.new HighLowMarker();
                endHandle.updateWithScale(startX2, sartY2, TrendLineController.markerColor(), -1, lineIndex, checkline1.isLocked(), checkline1.getEndBar(), pixelsToValueDelta(sartY2));
                bubbles.add(startHandle);
                bubbles.add(endHandle);
                anchorList = new ArrayList<>(bubbles);
                refresh();
                selectedLine2 = null;
                editing = false;
                break;
            default:
                break;
        }
    }

    /**
     * Shifts a line vertically by a price amount, bounded by limitLineShift, and redraws; unlike a
     * drag, the pixel ends are not extended to the chart edges.
     */
    public void applyRangeChange(ChartLine mline, float priceRange) {
        Log.e("dev3", "range" + priceRange);
        float priceEnd = priceRange;
        float limited = limitLineShift(mline, priceEnd);
        host.mainChart.getHeight();
        mline.setStartIndex((int) barXForIndex(mline.getStartBar()));
        // Pixel y values are computed from the old prices plus the shift before the prices are
        // updated; doing this afterwards would apply the shift twice.
        mline.setEndIndex((int) yForValue(mline.getStartBar(), mline.getStartPrice() + limited));
        mline.setStepCount((int) barXForIndex(mline.getEndBar()));
        mline.setLevel((int) yForValue(mline.getEndBar(), mline.getEndPrice() + limited));
        Log.e("dev3", "mline.getEndPrice()" + mline.getEndPrice());
        Log.e("dev3", "mline.getstarty()" + mline.getEndIndex());
        Log.e("dev3", "mline.getendy()" + mline.getLevel());

        mline.setEndPrice(mline.getEndPrice() + limited);
        // The close price becomes the main chart's value at the start bar.
        mline.setClosePrice(host.mainChart.valueAtBar(mline.getStartBar()));
        mline.setStartPrice(mline.getStartPrice() + limited);
        mline.setLowPrice(mline.getLowPrice());
        mline.setMidPrice(mline.getMidPrice());
        mline.setClosePrice(mline.getClosePrice());
        mline.setHighPrice(mline.getHighPrice());
        mline.setRowIndex(mline.getRowIndex());
        mline.setColumnIndex(mline.getColumnIndex());
        refresh();
    }

    /**
     * Posts its work to the UI thread because it uses the activity and the controller. It resets
     * the controller to Action_Default_Line, clears isLoadingTips, sets completed only outside
     * edit mode, and then shows the action plan.
     */
    public void showSystemSetupTips() {
        host.hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String currentColor = "BtnMoreDown";
                // The long or short tip resource is chosen by the same BtnMoreDown preference that
                // sets upColor and downColor.
                if (host.hostActivity.getSharedPreferences("q98_action_plan",
                        0).getBoolean(currentColor, true)) {
                    String tip = String.format(host.hostActivity.getString(com.quadetec.android.q98.R.string.Q98_action_Long_setsystem_tips), "%");
                } else {
                    String tip = String.format(host.hostActivity.getString(com.quadetec.android.q98.R.string.Q98_action_Short_setsystem_tips), "%");
                }
                TrendLineController.actionType = ActionType.Action_Default_Line;
                isLoadingTips = false;
                if (!MainContentChart.editMode) {
                    completed = true;
                }
                host.showActionPlan();
            }
        });
    }

    /**
     * Hit-tests a touch against every active TrendPower_Line that is not a default line. On a hit
     * it keeps the original as selectedLine2, builds a highlighted, filled copy as selectedLine,
     * records the touch price and y, and appends the copy to lines.
     */
    public void selectPowerLine(MotionEvent event) {
        for (ChartLine line : lines) {
            switch (line.lineType) {
                case TrendPower_Line: {
                    int x1 = line.getStartIndex();
                    int y1 = line.getEndIndex();
                    int x2 = line.getStepCount();
                    int y2 = line.getLevel();
                    int x0 = (int) event.getX();
                    int y0 = (int) event.getY();
                    int B = y0 - y1;
                    int A = x0 - x1;
                    // C is the cross product of the line's vector and the vector from its start to
                    // the touch; divided by the length, it is the touch's pixel distance from the
                    // line. Example: a line from (0,0) to (100,0) and a touch at (50,10) give C
                    // 1000, length 100 and distance 10.
                    int C = (x2 - x1) * B - (y2 - y1) * A;
                    int lineLength = (int) Math.sqrt(Math.abs(Math.pow((double) (x1 - x2), 2.0D) + Math.pow((double) (y1 - y2), 2.0D)));
                    // A zero-length line is skipped, which avoids a division by zero.
                    if (lineLength != 0) {
                        // C / lineLength is integer division, so the distance is truncated before
                        // the 20 pixel test.
                        int distance = Math.abs(C / lineLength);
                        Point startPoint = new Point();
                        startPoint.set(A, B);
                        Point endPoint = new Point();
                        endPoint.set(x0 - x2, y0 - y2);
                        double angle = angleBetween(startPoint, endPoint);
                        // The angle test on the vectors from each end to the touch, together with
                        // the 20 pixel distance, limits hits to touches near the segment; default
                        // lines can never be picked.
                        if (angle > 90.0D && angle < 180.0D && distance < 20 && line.getLineType().equals(LineType.TrendPower_Line) && line.isActive() && !line.getAction().equals(ActionType.Action_Default_Line)) {
                            // When several lines match, each later match overwrites the earlier
                            // picks, and only the last copy is added.
                            selectedLine2 = line;
                            enabled = false;
                            // The copy starts at the original's pixel and bar ends and stays
                            // disabled until UP in handleLineTouch enables it.
                            selectedLine = createLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(), line.getLevel());
                            selectedLine.setStartBar(line.getStartBar());
                            selectedLine.setEndBar(line.getEndBar());
                            selectedLine.setColor(Color.parseColor("#FFAA33"));
                            selectedLine.setLineType(LineType.TrendPower_Line);
                            selectedLine.setEnabled(false);
                            selectedLine.setLocked(line.isLocked());
                            selectedLine.setFilled(true);
                            selectedLine.setRowIndex(line.getRowIndex());
                            selectedLine.setColumnIndex(line.getColumnIndex());
                            selectedLine.setAction(line.getAction());
                            selectedLine.highlighted = false;
                            editing = true;
                            // The price at this touch is the anchor from which handleLineTouch
                            // measures each MOVE shift.
                            float price = pixelsToValueDelta((float) y0);
                            lastTouchPrice = price;
                            lastTouchY = (double) event.getY();
                            refresh();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The copy is added after the loop, so lines is not changed while it is being iterated.
        if (!enabled) {
            lines.add(selectedLine);
            enabled = true;
        }
    }
}
