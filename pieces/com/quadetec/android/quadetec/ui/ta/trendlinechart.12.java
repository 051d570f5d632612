/*
 * Turns touch gestures on a chart view into drawn analysis figures: trend lines, parallel
 * channels, Fibonacci-ratio levels, angle fans, speed lines, arcs, Fibonacci-offset vertical lines
 * and rectangles, each held as a ChartLine in the lines list. handleTouch2 picks a branch from the
 * static TaChartFragment.lineType and then from the event action. ACTION_DOWN appends a new figure
 * and sets dirty, ACTION_MOVE reshapes the last figure, and ACTION_UP derives its sub-lines or
 * arcs, enables it and clears dirty. Most mode flags are static, so every instance and any other
 * class that reads or sets them shares them, while lines, anchorList and the touch bookkeeping
 * fields belong to each view. Pixel and price positions come from the host fragment's chart view
 * through barXForIndex, indexAtX, lineCoordinate and pixelsToValueDelta, and each change is
 * followed by refresh.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import java.util.ArrayList;
import java.util.List;

/**
 * handleTouch2 is the touch entry point in this class. It needs host and host.chartView to be set
 * before the first event, because the clamping step at its start reads the chart height through
 * them on every call, whatever the line type.
 */
public class trendlinechart extends View {
    public static int drawCount;
    /**
     * Created once, when the class is first loaded, from Quadetec.appContext(). Class
     * initialisation therefore reads the application context before any instance exists, and every
     * instance shares this one object.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");

    /**
     * Like paintAnalysisDb, this is built during class initialisation with its own name string and
     * shared by every instance.
     */
    static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
    public static final int orchidColor = Color.parseColor("#BA55D3");

    /**
     * Read once at class initialisation from the q98_action_plan preferences. When BtnMoreDown is
     * true or absent, upColor is red (#FF0000); when it is false, upColor is green (#228B22). Both
     * fields are static and not final, so a later change to the preference does not reach them
     * unless some code assigns them again.
     */
    public static int upColor = Color.parseColor(Quadetec.appContext().getSharedPreferences("q98_action_plan", 0).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
    /**
     * At class load this takes the other color of the pair chosen for upColor, because it reads
     * the same flag with the same default and swaps the two strings.
     */
    public static int downColor = Color.parseColor(Quadetec.appContext().getSharedPreferences("q98_action_plan", 0).getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");

    public static final int blueColor = Color.parseColor("#0072E3");
    /**
     * Assigned through setColor to trend lines finished in full screen, and to parallel base lines
     * and their companions finished in full screen or while Quadetec.hasChannelNav() is true.
     */
    public static final int goldColor = Color.parseColor("#FFD700");

    /**
     * Subtracted from a line's stored row and column indices before they are passed to
     * barXForIndex in the full-screen extension steps. With the value 0, those indices reach
     * barXForIndex unchanged.
     */
    public static int indexOffset = 0;

    /**
     * Set false by the ACTION_DOWN of Trend_Line and Square, and set true by their ACTION_MOVE
     * once a line exists. The Trend_Line release drops the new line while this is still false, but
     * the Square release drops it only when this is true. Because it is static, all instances
     * share it.
     */
    private static boolean dragged = false;
    /**
     * On a trend product (Quadetec.isTrendProduct()), finishing a Trend_Line, Parallel_Line,
     * Gold_Segment, GannAngle_Line or Speed_Line opens showResistDialog while this is true.
     * Finishing a Gold_Fan opens showStyleDialog for that line instead.
     */
    public static boolean autoUpdate = false;
    public static boolean showLabels = false;
    public static boolean editing2 = false;

    public static boolean showFan = false;
    /**
     * Must be true for any ACTION_DOWN to start or highlight a figure, and for ACTION_MOVE to
     * reshape the figure being drawn. The release steps test dirty (and, for Square, dragged)
     * rather than this flag, so they still finish a pending figure after it turns false.
     */
    public static boolean altDrawMode = false;
    /**
     * Reset to true at the start of every handleTouch2 call. Nothing in that method sets it to
     * false.
     */
    public static boolean inRange = true;
    /**
     * Once set, it stops every drawing branch's ACTION_DOWN from starting a new figure. The
     * Trend_Line and Parallel_Line releases set it in full screen with news hidden, once their
     * scan of lines finds both a locked line and an unlocked line. For parallel lines, the
     * unlocked one must be a companion.
     */
    public static boolean completed = false;
    /**
     * While true, each ACTION_MOVE in every named branch clears dirty and passes the finger
     * position to removeLinesHit. Clearing dirty means the pending figure is never finished on
     * release. The Trend_Line ACTION_DOWN also refuses to start a line while this is set; the
     * other drawing branches do not test it on DOWN.
     */
    public static boolean autoSupport = false;
    /**
     * When true (with altDrawMode), a tap in any branch passes its position to highlightLine
     * instead of starting a figure, and clears dirty so the following moves and release leave
     * lines untouched.
     */
    public static boolean confirmed = false;
    public static boolean changed = false;
    /**
     * Cleared at the start of every handleTouch2 call, before any branch runs.
     */
    public static boolean forceRedraw = false;
    /**
     * The figure most recently created by an ACTION_DOWN. Later MOVE and UP steps reach the same
     * object as the last element of lines rather than through this field.
     */
    ChartLine selectedLine;

    /**
     * The owning fragment. It supplies chartView (height, zIndexAt, getMlist and the HighLowMarker
     * inner class), the main data list, resources, the current period and the action buttons.
     */
    TaChartFragment host;

    private int downX;

    public int defaultColor2 = Color.parseColor("#000000");

    /**
     * These four fields act as touch bookkeeping for Trend_Line and Square. startIndex gets the
     * down x and minPrice the down y; maxPoints and maxPrice get the latest move x and y. All are
     * whole pixels, and the Trend_Line release compares them to spot a gesture that ended where it
     * began.
     */
    int startIndex = 0;
    /**
     * After the Trend_Line release discards a line, it writes 0, 800, 999999 and 999999 back into
     * startIndex, maxPoints, minPrice and maxPrice.
     */
    int maxPoints = 800;
    int minPrice = 9999999;
    int maxPrice = 9999999;

    public List<TrendLineView.HighLowMarker> gainList = new ArrayList<TrendLineView.HighLowMarker>();
    /**
     * Receives two HighLowMarker objects for each trend line, parallel base line or parallel
     * companion finished in full screen, one for each clipped end. Each marker is tagged with the
     * line's position in lines. Nothing in handleTouch2 removes entries.
     */
    public List<TrendLineView.HighLowMarker> anchorList = new ArrayList<TrendLineView.HighLowMarker>();
    /**
     * The list is kept in drawing order. ACTION_MOVE and ACTION_UP work on the last element, so
     * any code that appends or removes lines between a DOWN and its UP changes which figure those
     * steps act on.
     */
    public List<ChartLine> lines = new ArrayList<ChartLine>();
    /**
     * True from the ACTION_DOWN that created a figure until that figure's release, or until
     * removal mode or a confirmed tap clears it. Unlike the static mode flags, it belongs to this
     * instance.
     */
    public boolean dirty = false;

    /**
     * Bounds and angles of one arc of a golden arc drawing.
     */
    public class ArcLevel {
        /**
         * These four fields line up with the rect, start angle, sweep and flag that the Gold_Arc
         * release hands to setDrawParams with each ArcLevel. There, the rect is a square centred
         * on the drag end, the start angle is 0 or 180, and the other two values are 180 and
         * false.
         */
        RectF rect;
        float startAngle;
        float sweepAngle;
        boolean useCenter;
        int color = trendlinechart.arcColor;

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        public void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        public void setUseCenter(boolean useCenter) {
            this.useCenter = useCenter;
        }

        public RectF getRect() {
            return rect;
        }

        public float getStartAngle() {
            return startAngle;
        }

        public float getSweepAngle() {
            return sweepAngle;
        }

        public boolean isUseCenter() {
            return useCenter;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * TaChartFragment.actionMode holds one of these values. A finished trend or parallel pair that
     * completes the drawing sets it to NONE.
     */
    public enum HighLowMode {
        SetHighLowPoint,
        System_Support,
        NONE;

        /**
         * Maps 0 and 1 to the first two constants. Any other value, including 2 (the position of
         * NONE) and negatives, yields System_Support, so this method never returns NONE.
         */
        public static HighLowMode fromIndex(final int i1) {
            switch (i1) {
                case 0: {
                    return SetHighLowPoint;
                }
                case 1: {
                    return System_Support;
                }
            }

            return HighLowMode.System_Support;
        }
    }

    /**
     * Finished full-screen trend lines, parallel base lines and companions all receive
     * Action_Default_Line through setAction.
     */
    public enum ActionType {
        Action_High,
        Action_Low,
        Action_More_High,
        Action_More_Low,
        Action_Default_Line;

        /**
         * Values 0 to 4 follow declaration order. Anything outside that range falls back to
         * Action_Default_Line, the same result as 4; for example, 7 or -1 gives
         * Action_Default_Line.
         */
        public static ActionType fromIndex(final int i1) {
            switch (i1) {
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
     * TaChartFragment.lineType holds one of these values and selects the branch in handleTouch2.
     * TrendPower_Line has no branch there, so it lands in the default case and touches do nothing
     * in that mode.
     */
    public enum LineType {
        Last_Record,
        Trend_Line, //趨勢線
        Parallel_Line,  //平行線
        Gold_Segment,  //黃金分割
        GannAngle_Line,  //角度線
        Gold_Fan,  //黃金扇形
        Speed_Line,  //速度線
        Gold_Arc,  //黃金弧線
        Fibonacci_Turn,  //費波南奇轉折
        Square,  //黃金矩形
        TrendPower_Line;   //趨勢動力線

        /**
         * Indices 0 to 10 follow declaration order. Any other value, such as -1 or 11, returns
         * Trend_Line rather than the first constant, Last_Record.
         */
        public static LineType fromIndex(final int i1) {
            switch (i1) {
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

            return Trend_Line;
        }
    }

    /**
     * Called once for each touch event. The figure type is read from TaChartFragment.lineType on
     * every call, so if it changes mid-gesture the remaining events go to another branch, which
     * then acts on whatever line is last in the list.
     */
    private void handleTouch2(MotionEvent event) {
        float top = 0.0f;
        // When TrendLineView.defaultPeriod is 6, the tachart_value_height dimension becomes an
        // offset. It is added to the bottom limit and to the edge y values used when extending
        // lines below, and it is the value a negative touch y is raised to. Otherwise the offset
        // is 0.
        if (TrendLineView.defaultPeriod == 6) {
            top = host.getResources().getDimension(com.quadetec.android.q98.R.dimen.tachart_value_height);
        }

        float fixEndY = event.getY();

        // The finger y is clamped before use. Above the chart view height minus 16 it becomes that
        // bound, and below 0 it becomes top. With a 500-pixel view and top 0, y 520 becomes 484
        // and y -10 becomes 0.
        if (event.getY() > host.chartView.getHeight() - 16) {
            fixEndY = host.chartView.getHeight() - 16;
        } else if (event.getY() < 0) {
            fixEndY = 0 + top;
        }

        // Both static flags are reset on every event, before any branch runs.
        inRange = true;
        forceRedraw = false;
        List<TrendLineView.HighLowMarker> _anchor = new ArrayList<TrendLineView.HighLowMarker>();
        // A copy of the host's main data. Only its size and the position of the chart view's first
        // list item within it are read; the full-screen steps store these as the row and column
        // indices of a line.
        List mlist = new ArrayList<>(host.getMainData());

        // Each case handles DOWN, MOVE and UP for one figure type. Other actions, such as
        // ACTION_CANCEL, match no inner case and change nothing beyond the resets above, so a
        // cancelled gesture can leave dirty set.
        switch (TaChartFragment.lineType) {
            case Trend_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new trend line starts only when no figure is pending, drawing is
                        // neither confirmed nor completed, removal mode is off and the touch is no
                        // lower than the height minus 16. The raw y is tested here, while the
                        // clamped y is what gets stored.
                        if (altDrawMode && !dirty && !confirmed && !completed && !autoSupport && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;
                            // Both ends get the x that barXForIndex gives for the bar index under
                            // the finger, plus the clamped y, so the line starts as a single point
                            // that ACTION_MOVE then stretches.
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            // The bar is stored as the on-screen index plus
                            // TrendLineView.startIndex, and the price is the value for the clamped
                            // y. The line keeps the z index that chartView reports for that bar.
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.chartView.zIndexAt(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Trend_Line);
                            // The line stays disabled until its release enables it.
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            dragged = false;
                            lines.add(selectedLine);
                            // The down x and y are kept so the release can tell whether the finger
                            // moved.
                            this.startIndex = (int) event.getX();
                            this.minPrice = (int) event.getY();
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                // Only the end follows the finger here: end x and end y pixels,
                                // plus end bar and end price, while the start set on DOWN stays.
                                // Throughout this method, setStartIndex, setEndIndex, setStepCount
                                // and setLevel receive start x, start y, end x and end y in
                                // pixels.
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));

                                // In full screen, the first line in the list is locked and any
                                // later line is unlocked. This is re-evaluated on every move, and
                                // the release later checks this mix of locked and unlocked lines
                                // to decide whether the drawing is completed.
                                if (lines.size() == 1 && TabFragment.chartFullScreen) {
                                    lines.get(lastLine).setLocked(true);
                                } else if (TabFragment.chartFullScreen) {
                                    lines.get(lastLine).setLocked(false);
                                }

                                // Marks the gesture as a drag and records the latest x and y,
                                // which the release test compares against the down point.
                                dragged = true;
                                this.maxPoints = (int) event.getX();
                                this.maxPrice = (int) event.getY();

                            }

                            refresh();
                        }
                        // Removal runs after any reshaping in the same event and clears dirty, so
                        // the pending line is never finished by the release.
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Finishing steps: in full screen the line is stretched across the data
                        // and clipped to the chart. Then its pixel ends are stored, a gesture
                        // without real movement is discarded, end markers are added and the lock
                        // mix is checked.
                        if (dirty) {
                            if (lines.size() > 0) {
                                int finish = lines.size() - 1;

                                // The defaults used outside full screen are the x values where the
                                // line crosses y = top and y = height − 16 + top, paired with
                                // those two y values. As used here, lineCoordinate with true
                                // returns an x for a given y, and with false a y for a given x.
                                float leftPrice = 0, rightPrice = host.chartView.getHeight() - 16;
                                float startXX = lineCoordinate(lines.get(finish), leftPrice + top, true);
                                float endXX = lineCoordinate(lines.get(finish), rightPrice + top, true);
                                float startYY = leftPrice + top, endYY = rightPrice + top;

                                // In full screen the line gets the default action and gold color.
                                // rowIndex takes the data size, and columnIndex takes the data
                                // position of the chart view's first item; these two indices
                                // become the x extents the line is stretched to.
                                if (TabFragment.chartFullScreen) {
                                    lines.get(finish).setAction(ActionType.Action_Default_Line);
                                    lines.get(finish).setColor(goldColor);
                                    lines.get(finish).setRowIndex(mlist.size());
                                    lines.get(finish).setColumnIndex(mlist.indexOf(host.chartView.getMlist().get(0)));

                                    // If the start bar comes before the end bar, the start goes to
                                    // the first-item x and the end to the data-size x; otherwise
                                    // the two swap, so each end keeps its side. Example: data size
                                    // 300, first item at 200 and indexOffset 0 give the x of bars
                                    // 200 and 300, and the y values are read from the line at
                                    // those x.
                                    if (lines.get(finish).getStartBar() < lines.get(finish).getEndBar()) {
                                        startXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);


                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                    } else {
                                        startXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);


                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                    }

                                    // clip both ends of the line to the chart area
                                    if (startYY > endYY) {
                                        // Here the start is lower on screen than the end. The
                                        // start is raised to the bottom limit if it lies beyond
                                        // it, and the end is set to 0 if negative, with each x
                                        // re-solved from the line. With a 500-pixel view and top
                                        // 0, startYY 600 becomes 484 and endYY -40 becomes 0.
                                        if (startYY > host.chartView.getHeight() - 16 + top) {
                                            startYY = host.chartView.getHeight() - 16 + top;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                        if (endYY < 0) {
                                            endYY = 0;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                    } else {
                                        // The mirror case, where the end is the lower point: the
                                        // end is held at the bottom limit and the start at 0.
                                        if (endYY > host.chartView.getHeight() - 16 + top) {
                                            endYY = host.chartView.getHeight() - 16 + top;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                        if (startYY < 0) {
                                            startYY = 0;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                    }

                                    // The clipped pixel ends are converted back to bars and
                                    // prices, and the z index is refreshed from the new start bar,
                                    // so the stored data position matches what is drawn.
                                    lines.get(finish).setStartBar(indexAtX(startXX) + TrendLineView.startIndex);
                                    lines.get(finish).setStartPrice(pixelsToValueDelta(startYY));
                                    lines.get(finish).setZIndex(host.chartView.zIndexAt(lines.get(finish).getStartBar()));
                                    lines.get(finish).setEndBar(indexAtX(endXX) + TrendLineView.startIndex);
                                    lines.get(finish).setEndPrice(pixelsToValueDelta(endYY));
                                }

                                // If the horizontal distance from the down x to the last move x is
                                // under 5 pixels, the line counts as near vertical and both x ends
                                // take the stored start x. Example: down x 100 and last move x 103
                                // give 3, so this branch applies; 100 to 160 gives 60, and the
                                // computed x ends are used.
                                if (Math.abs(this.maxPoints - this.startIndex) < 5) {
                                    lines.get(finish).setStartIndex(lines.get(finish).getStartIndex());
                                    lines.get(finish).setEndIndex((int) startYY);
                                    lines.get(finish).setStepCount(lines.get(finish).getStartIndex());
                                    lines.get(finish).setLevel((int) endYY);
                                } else {
                                    lines.get(finish).setStartIndex((int) startXX);
                                    lines.get(finish).setEndIndex((int) startYY);
                                    lines.get(finish).setStepCount((int) endXX);
                                    lines.get(finish).setLevel((int) endYY);
                                }

                                dirty = false;
                                // The line is enabled before the discard test, so a removed line
                                // was already enabled.
                                lines.get(finish).setEnabled(true);

                                // The line is discarded if no move happened, or if the last move
                                // ended exactly at the down point. Example: down at (120, 300)
                                // with the final move also at (120, 300) removes it, and the four
                                // touch fields return to their sentinel values.
                                if (dragged == false || (this.startIndex == this.maxPoints && this.minPrice == this.maxPrice)) {
                                    lines.remove(finish); // remove the last line
                                    this.startIndex = 0;
                                    this.maxPoints = 800;
                                    this.minPrice = 999999;
                                    this.maxPrice = 999999;
                                }

                                if (TabFragment.chartFullScreen) {
                                    // Markers are added only if the line survived the discard.
                                    // After a removal, finish equals lines.size(), so this test
                                    // fails.
                                    if (finish < lines.size()) {
                                        // One marker is created for each clipped end through the
                                        // chart view's inner class. Each is given the end's pixel
                                        // position, the size width from TaChartFragment, -1, the
                                        // line's list position, its lock state, its bar and the
                                        // price at that y.
                                        TrendLineView.HighLowMarker mark = host.chartView.new HighLowMarker();
                                        mark.updateWithScale(startXX, startYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).isLocked(), lines.get(finish).getStartBar(), pixelsToValueDelta(startYY));

                                        TrendLineView.HighLowMarker mark4 = host.chartView.new HighLowMarker();
                                        mark4.updateWithScale(endXX, endYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).isLocked(), lines.get(finish).getEndBar(), pixelsToValueDelta(endYY));


                                        anchorList.add(mark);
                                        anchorList.add(mark4);
                                    }
                                }

                                // Scans lines in order. The first time both a locked and an
                                // unlocked line have been seen, in full screen with news hidden,
                                // the drawing is marked completed, the action mode is reset to
                                // NONE, the move tips are shown, the action buttons are enabled
                                // and the scan stops. Example: the first line is locked and the
                                // second unlocked, so the second release completes.
                                boolean isEnableLock = false;
                                boolean isEnableUnLock = false;
                                for (ChartLine l1 : lines) {
                                    if (l1.isLocked()) isEnableLock = true;
                                    if (!l1.isLocked()) isEnableUnLock = true;

                                    if (isEnableUnLock && isEnableLock && TabFragment.chartFullScreen && !TabFragment.showNews ) {
                                        completed = true;
                                        TaChartFragment.actionMode = HighLowMode.NONE;
                                        showMoveLineTips();
                                        host.setActionButtonsEnabled(true);
                                        break;
                                    }
                                }
                                refresh();
                                if (Quadetec.isTrendProduct() && autoUpdate)
                                    showResistDialog();

                                // On a trend product, with removal, confirmation and completion
                                // all off, the selection is cleared once countVisibleLines returns
                                // at least two.
                                if (Quadetec.isTrendProduct() && !autoSupport && !confirmed && !completed && countVisibleLines() >= 2)
                                    clearSelection();
                            }
                        }
                        break;
                    }
                }

                break;
            }
            case Parallel_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Unlike Trend_Line, this DOWN does not test removal mode.
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;

                            // The last line's highlighted flag marks a finished base line that is
                            // waiting for its companion. The base line's release sets it and the
                            // companion's release clears it, so successive DOWNs alternate between
                            // starting a base line and placing its companion.
                            if (lines.size() != 0) {
                                // a finished base line starts its parallel companion line
                                if (lines.get(lines.size() - 1).highlighted) {
                                    if (lines.get(lines.size() - 1).highlighted) {
                                        Log.e("linedraw", "Parallel_Line");

                                        int lastLine = lines.size() - 1;

                                        // The touch price and bar are stored on the base line as
                                        // its point. A fresh companion starts as a single unlocked
                                        // point at the touch, and MOVE then sets it parallel to
                                        // the base.
                                        lines.get(lastLine).setPointPrice(pixelsToValueDelta(fixEndY));
                                        lines.get(lastLine).setPointIndex(indexAtX(event.getX()) + TrendLineView.startIndex);

                                        lines.get(lastLine).subLine = new ChartLine();
                                        if (lines.get(lastLine).subLine != null) {
                                            lines.get(lastLine).subLine.setLocked(false);
                                            lines.get(lastLine).subLine.setStartIndex((int) barXForIndex(indexAtX(event.getX())));
                                            lines.get(lastLine).subLine.setEndIndex((int) fixEndY);
                                            lines.get(lastLine).subLine.setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                            lines.get(lastLine).subLine.setLevel((int) fixEndY);
                                            lines.get(lastLine).subLine.setLineType(LineType.Parallel_Line);
                                        }
                                    }
                                } else {
                                    // No companion is pending, so a new base line is appended. It
                                    // starts like a trend line but is locked from its first touch.
                                    selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                                    selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                    selectedLine.setZIndex(host.chartView.zIndexAt(selectedLine.getStartBar()));
                                    selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                                    selectedLine.setLineType(LineType.Parallel_Line);
                                    selectedLine.setEnabled(false);
                                    selectedLine.setLocked(true);

                                    lines.add(selectedLine);
                                }
                            } else {
                                // Same as the branch above, for an empty list.
                                selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                                selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                selectedLine.setZIndex(host.chartView.zIndexAt(selectedLine.getStartBar()));
                                selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                                selectedLine.setLineType(LineType.Parallel_Line);
                                selectedLine.setEnabled(false);
                                selectedLine.setLocked(true);

                                lines.add(selectedLine);
                            }

                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // A release finishes either a base line (highlighted still false) or its
                        // companion (highlighted true). Both paths then clear dirty, enable the
                        // last line and check the lock mix.
                        if (dirty) {
                            // lines is non-empty here, because dirty is only set by a DOWN that
                            // leaves at least one line in the list.
                            int finish = lines.size() - 1;
                            float leftPrice = 0, rightPrice = host.chartView.getHeight() - 16;
                            if (!lines.get(lines.size() - 1).highlighted){
                                float startXX = lineCoordinate(lines.get(finish), leftPrice + top, true);
                                float endXX = lineCoordinate(lines.get(finish), rightPrice + top, true);
                                float lineEndPriceLeft = leftPrice + top;
                                float lineEndPriceRight = rightPrice + top;

                                // Extension and clipping run in full screen or when
                                // Quadetec.hasChannelNav() is true, as for trend lines. The
                                // clipped ends then replace the top and bottom y values used
                                // below.
                                if (TabFragment.chartFullScreen || Quadetec.hasChannelNav()) {
                                    lines.get(finish).setAction(ActionType.Action_Default_Line);
                                    lines.get(finish).setColor(goldColor);
                                    lines.get(finish).setRowIndex(mlist.size());
                                    lines.get(finish).setColumnIndex(mlist.indexOf(host.chartView.getMlist().get(0)));

                                    float startYY;
                                    float endYY;
                                    if (lines.get(finish).getStartBar() < lines.get(finish).getEndBar()) {
                                        startXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                    } else {
                                        startXX = barXForIndex(lines.get(finish).getRowIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).getColumnIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getRowIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish), barXForIndex(lines.get(finish).getColumnIndex() - indexOffset), false);
                                    }

                                    if (startYY > endYY) {
                                        if (startYY > host.chartView.getHeight() - 16 + top) {
                                            startYY = host.chartView.getHeight() - 16 + top;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                        if (endYY < 0) {
                                            endYY = 0;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                    } else {
                                        if (endYY > host.chartView.getHeight() - 16 + top) {
                                            endYY = host.chartView.getHeight() - 16 + top;
                                            endXX = lineCoordinate(lines.get(finish), endYY, true);
                                        }
                                        if (startYY < 0) {
                                            startYY = 0;
                                            startXX = lineCoordinate(lines.get(finish), startYY, true);
                                        }
                                    }
                                    lines.get(finish).setStartBar(indexAtX(startXX) + TrendLineView.startIndex);
                                    lines.get(finish).setStartPrice(pixelsToValueDelta(startYY));
                                    lines.get(finish).setZIndex(host.chartView.zIndexAt(lines.get(finish).getStartBar()));
                                    lines.get(finish).setEndBar(indexAtX(endXX) + TrendLineView.startIndex);
                                    lines.get(finish).setEndPrice(pixelsToValueDelta(endYY));

                                    lineEndPriceLeft = startYY;
                                    lineEndPriceRight = endYY;
                                }

                                // A base line whose two y ends differ by fewer than 6 pixels
                                // becomes a full-width horizontal line at the release y. Example:
                                // ends at y 200 and 204 give 4, so the line runs from x 0 to
                                // getWidth(); ends at 200 and 260 keep their slope and are
                                // re-solved at the stored top and bottom y.
                                if (Math.abs(lines.get(finish).getEndIndex() - lines.get(finish).getLevel()) < 6) {
                                    lines.get(finish).setStartIndex(0);
                                    lines.get(finish).setEndIndex((int) fixEndY);
                                    lines.get(finish).setStepCount(getWidth());
                                    lines.get(finish).setLevel((int) fixEndY);
                                } else {
                                    // x is re-solved for each of the two y ends, which may have
                                    // been clipped above.
                                    startXX = lineCoordinate(lines.get(finish), lineEndPriceLeft, true);
                                    endXX = lineCoordinate(lines.get(finish), lineEndPriceRight, true);

                                    lines.get(finish).setStartIndex((int) startXX);
                                    lines.get(finish).setEndIndex((int) lineEndPriceLeft);
                                    lines.get(finish).setStepCount((int) endXX);
                                    lines.get(finish).setLevel((int) lineEndPriceRight);
                                }

                                // Marks the base line as waiting, so the next DOWN attaches a
                                // companion instead of starting a new line.
                                lines.get(finish).highlighted = true;

                                if (TabFragment.chartFullScreen) {
                                    TrendLineView.HighLowMarker mark1 = host.chartView.new HighLowMarker();
                                    barXForIndex(lines.get(finish).getStartBar());
                                    yForValue(lines.get(finish).getStartBar(), lines.get(finish).getStartPrice());
                                    // The base line's markers use the solved x and y ends and the
                                    // price read back from each y.
                                    mark1.updateWithScale(startXX, lineEndPriceLeft, TaChartFragment.getSizeWidth(), -1,
                                            finish, lines.get(finish).isLocked(), lines.get(finish).getStartBar(), pixelsToValueDelta(lineEndPriceLeft));

                                    TrendLineView.HighLowMarker mark2 = host.chartView.new HighLowMarker();
                                    barXForIndex(lines.get(finish).getEndBar());
                                    yForValue(lines.get(finish).getEndBar(), lines.get(finish).getEndPrice());
                                    mark2.updateWithScale(endXX, lineEndPriceRight, TaChartFragment.getSizeWidth(), -1,
                                            finish, lines.get(finish).isLocked(), lines.get(finish).getEndBar(), pixelsToValueDelta(lineEndPriceRight));

                                    anchorList.add(mark1);
                                    anchorList.add(mark2);
                                }

                                if (Quadetec.isTrendProduct() && autoUpdate)
                                    showResistDialog();

                            }else{

                                // Clears the waiting state, so the next DOWN starts a new base
                                // line.
                                lines.get(lines.size() - 1).highlighted = false;

                                // The companion is unlocked, so the lock scan below can find a
                                // locked base line with an unlocked companion.
                                lines.get(finish).subLine.setLocked(false);
                                if (TabFragment.chartFullScreen || Quadetec.hasChannelNav()) {
                                    lines.get(finish).subLine.setAction(ActionType.Action_Default_Line);
                                    lines.get(finish).subLine.setColor(goldColor);
                                    lines.get(finish).subLine.setRowIndex(mlist.size());
                                    lines.get(finish).subLine.setColumnIndex(mlist.indexOf(host.chartView.getMlist().get(0)));

                                    float startXX;
                                    float endXX;
                                    float startYY;
                                    float endYY;
                                    // During MOVE, in this same mode, the companion's bars and
                                    // prices were copied from the base line and shifted by a price
                                    // offset. Here it is extended and clipped exactly like a base
                                    // line.
                                    if (lines.get(finish).subLine.getStartBar() < lines.get(finish).subLine.getEndBar()) {
                                        startXX = barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset), false);
                                    } else {
                                        startXX = barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset);
                                        endXX = barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset);
                                        startYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getRowIndex() - indexOffset), false);
                                        endYY = lineCoordinate(lines.get(finish).subLine, barXForIndex(lines.get(finish).subLine.getColumnIndex() - indexOffset), false);
                                    }

                                    if (startYY > endYY) {
                                        if (startYY > host.chartView.getHeight() - 16 + top) {
                                            startYY = host.chartView.getHeight() - 16 + top;
                                            startXX = lineCoordinate(lines.get(finish).subLine, startYY, true);
                                        }
                                        if (endYY < 0) {
                                            endYY = 0;
                                            endXX = lineCoordinate(lines.get(finish).subLine, endYY, true);
                                        }
                                    } else {
                                        if (endYY > host.chartView.getHeight() - 16 + top) {
                                            endYY = host.chartView.getHeight() - 16 + top;
                                            endXX = lineCoordinate(lines.get(finish).subLine, endYY, true);
                                        }
                                        if (startYY < 0) {
                                            startYY = 0;
                                            startXX = lineCoordinate(lines.get(finish).subLine, startYY, true);
                                        }
                                    }

                                    lines.get(finish).subLine.setStartBar(indexAtX(startXX) + TrendLineView.startIndex);
                                    lines.get(finish).subLine.setStartPrice(pixelsToValueDelta(startYY));
                                    lines.get(finish).subLine.setZIndex(host.chartView.zIndexAt(lines.get(finish).subLine.getStartBar()));
                                    lines.get(finish).subLine.setEndBar(indexAtX(endXX) + TrendLineView.startIndex);
                                    lines.get(finish).subLine.setEndPrice(pixelsToValueDelta(endYY));

                                    // The companion's markers carry the base line's list position,
                                    // finish, and the companion's own lock state, bars and prices.
                                    if (TabFragment.chartFullScreen) {
                                        TrendLineView.HighLowMarker mark2 = host.chartView.new HighLowMarker();
                                        mark2.updateWithScale(startXX, startYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).subLine.isLocked(), lines.get(finish).subLine.getStartBar(), pixelsToValueDelta(startYY));

                                        TrendLineView.HighLowMarker mark3 = host.chartView.new HighLowMarker();
                                        mark3.updateWithScale(endXX, endYY, TaChartFragment.getSizeWidth(), -1,
                                                finish, lines.get(finish).subLine.isLocked(), lines.get(finish).subLine.getEndBar(), pixelsToValueDelta(endYY));

                                        anchorList.add(mark2);
                                        anchorList.add(mark3);
                                    }


                                }

                                if (Quadetec.isTrendProduct() && autoUpdate)
                                    showResistDialog();
                            }

                            dirty = false;
                            lines.get(finish).setEnabled(true);
                            boolean isEnableLock = false;
                            boolean isEnableUnLock = false;
                            for (ChartLine l1 : lines) {
                                if (l1.isLocked()) isEnableLock = true;
                                // Only companions count as unlocked here. Base lines are created
                                // locked, so completion needs at least one base line whose
                                // companion has been placed.
                                if (l1.subLine != null && !l1.subLine.isLocked()) isEnableUnLock = true;

                                if (isEnableUnLock && isEnableLock && TabFragment.chartFullScreen && !TabFragment.showNews) {
                                    completed = true;
                                    TaChartFragment.actionMode = HighLowMode.NONE;
                                    showMoveLineTips();
                                    break;
                                }
                            }
                            refresh();

                            // Unlike Trend_Line, one visible line is enough here to clear the
                            // selection.
                            if (Quadetec.isTrendProduct() && !autoSupport && !confirmed && !completed && countVisibleLines() >= 1)
                                clearSelection();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                // While no companion is pending, the base line's end follows the
                                // finger, as in Trend_Line. Otherwise the companion is moved so
                                // that it runs parallel to the base through the touch point.
                                if (!lines.get(lines.size() - 1).highlighted) {
                                    int lastLine = lines.size() - 1;
                                    lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                    lines.get(lastLine).setLevel((int) fixEndY);
                                    lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                    lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));

                                } else {

                                    Log.e("linedraw", "Parallel_Line");

                                    int lastLine = lines.size() - 1;

                                    // For a near-horizontal base line (y ends within 6 pixels),
                                    // the companion is simply a full-width horizontal line at the
                                    // finger y.
                                    if (Math.abs(lines.get(lastLine).getEndIndex() - lines.get(lastLine).getLevel()) < 6) {
                                        lines.get(lastLine).setPointPrice(pixelsToValueDelta(fixEndY));
                                        lines.get(lastLine).setPointIndex(indexAtX(event.getX()) + TrendLineView.startIndex);

                                        lines.get(lastLine).subLine.setStartIndex(0);
                                        lines.get(lastLine).subLine.setEndIndex((int) fixEndY);
                                        lines.get(lastLine).subLine.setStepCount(getWidth());
                                        lines.get(lastLine).subLine.setLevel((int) fixEndY);
                                    } else {
                                        lines.get(lastLine).setPointPrice(pixelsToValueDelta(fixEndY));
                                        lines.get(lastLine).setPointIndex(indexAtX(event.getX()) + TrendLineView.startIndex);

                                        float leftPrice = top;
                                        float rightPrice = host.chartView.getHeight() - 16 + top;
                                        // solveLineX is given the base line, an edge y and the
                                        // touch point, and its results serve as the companion's x
                                        // at the top and bottom edges outside the full-screen
                                        // path.
                                        float startXX = solveLineX(lines.get(lastLine), leftPrice, barXForIndex(indexAtX(event.getX())), fixEndY);
                                        float endXX = solveLineX(lines.get(lastLine), rightPrice, barXForIndex(indexAtX(event.getX())), fixEndY);
                                        if (lines.get(lastLine).subLine != null) {
                                            if (TabFragment.chartFullScreen || Quadetec.hasChannelNav()) {

                                                // movePrice is the price at the finger minus the
                                                // base line's price at the finger x. Adding it to
                                                // both base prices gives a companion with the same
                                                // bars and price slope. Example: finger at 105 where
                                                // the base reads 100 gives 5, so base prices 90 and
                                                // 110 become 95 and 115.
                                                float movePrice = pixelsToValueDelta(fixEndY) - pixelsToValueDelta(lineCoordinate(lines.get(lastLine), event.getX(), false));
                                                lines.get(lastLine).subLine.setRowIndex(mlist.size());
                                                lines.get(lastLine).subLine.setColumnIndex(mlist.indexOf(host.chartView.getMlist().get(0)));

                                                lines.get(lastLine).subLine.setStartBar(lines.get(lastLine).getStartBar());
                                                lines.get(lastLine).subLine.setZIndex(host.chartView.zIndexAt(lines.get(lastLine).subLine.getStartBar()));

                                                lines.get(lastLine).subLine.setEndBar(lines.get(lastLine).getEndBar());

                                                lines.get(lastLine).subLine.setStartPrice(lines.get(lastLine).getStartPrice() + movePrice);
                                                lines.get(lastLine).subLine.setEndPrice(lines.get(lastLine).getEndPrice() + movePrice);

                                                lines.get(lastLine).subLine.setStartIndex((int) barXForIndex(lines.get(lastLine).subLine.getStartBar()));
                                                lines.get(lastLine).subLine.setEndIndex((int) yForValue(lines.get(lastLine).subLine.getStartBar(), lines.get(lastLine).getStartPrice() + movePrice));
                                                lines.get(lastLine).subLine.setStepCount((int) barXForIndex(lines.get(lastLine).subLine.getEndBar()));
                                                lines.get(lastLine).subLine.setLevel((int) yForValue(lines.get(lastLine).subLine.getEndBar(), lines.get(lastLine).getEndPrice() + movePrice));

                                                // In this mode, the edge x values come from the
                                                // shifted companion itself rather than from
                                                // solveLineX.
                                                startXX = lineCoordinate(lines.get(lastLine).subLine, leftPrice, true);
                                                endXX = lineCoordinate(lines.get(lastLine).subLine, rightPrice, true);

                                            }
                                            // Whichever path ran, the companion's stored pixel
                                            // ends span from y = top to the bottom limit at the
                                            // two x values computed above.
                                            lines.get(lastLine).subLine.setStartIndex((int) startXX);
                                            lines.get(lastLine).subLine.setEndIndex((int) leftPrice);
                                            lines.get(lastLine).subLine.setStepCount((int) endXX);
                                            lines.get(lastLine).subLine.setLevel((int) rightPrice);

                                        }
                                    }
                                }
                            }
                            refresh();
                        }
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }

                }

                break;
            }
            //======================== 黃金分割 =====================================
            case Gold_Segment: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Like Parallel_Line, this DOWN does not test removal mode.
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;
                            // The base is a full-width horizontal line at the touch y. An empty
                            // companion is attached, and MOVE places it.
                            selectedLine = createLine(0, (int) fixEndY, getWidth(), (int) fixEndY);
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Gold_Segment);
                            selectedLine.setEnabled(false);
                            selectedLine.subLine = new ChartLine();
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            dirty = false;
                            int finish = lines.size() - 1;

                            // lineHeight is the signed pixel distance from the base y to the
                            // companion y, and it is negative when the companion was dragged above
                            // the base.
                            int lineHeight = lines.get(finish).subLine.getEndIndex() - lines.get(finish).getEndIndex();

                            // Three full-width lines sit at 38.2%, 50% and 61.8% of that distance
                            // from the base, truncated to whole pixels. Example: base y 100 and
                            // companion y 300 give 200, so the levels fall at 176, 200 and 223.
                            lines.get(finish).subLines[0] = createLine(0, (int) (lines.get(finish).getEndIndex() + (lineHeight * 0.382f)),
                                    getWidth(), (int) (lines.get(finish).getEndIndex() + lineHeight * 0.382f));

                            lines.get(finish).subLines[1] = createLine(0, (int) (lines.get(finish).getEndIndex() + (lineHeight * 0.5f)),
                                    getWidth(), (int) (lines.get(finish).getEndIndex() + lineHeight * 0.5f));

                            lines.get(finish).subLines[2] = createLine(0, (int) (lines.get(finish).getEndIndex() + (lineHeight * 0.618f)),
                                    getWidth(), (int) (lines.get(finish).getEndIndex() + lineHeight * 0.618f));
                            lines.get(finish).setEnabled(true);
                            refresh();
                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showResistDialog();

                        }

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {

                            int lastLine = lines.size() - 1;
                            // Only y matters here. The finger's price is kept on the base line,
                            // and the companion becomes a full-width horizontal line at the
                            // clamped finger y.
                            lines.get(lastLine).setPointPrice(pixelsToValueDelta(fixEndY));

                            lines.get(lastLine).subLine.setStartIndex(0);
                            lines.get(lastLine).subLine.setEndIndex((int) fixEndY);
                            lines.get(lastLine).subLine.setStepCount(getWidth());
                            lines.get(lastLine).subLine.setLevel((int) fixEndY);
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 角度線 =====================================
            case GannAngle_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;
                            // The offset top is the y of the main line's far end. The main line
                            // runs from the touch to the top of the chart, at the bar under the x
                            // that computeOffset returns for the touch point.
                            int lineTop = (int) top;
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY,
                                    (int) barXForIndex(indexAtX(computeOffset(event.getX(), fixEndY))),
                                    lineTop);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.GannAngle_Line);
                            selectedLine.setEnabled(false);

                            // vAxis is the x distance from the start to the main line's top end.
                            // hAxis is the start y minus the main line's y at the right edge (x =
                            // getWidth()), and endX holds that right-edge y.
                            float vAxis = selectedLine.getStepCount() - selectedLine.getStartIndex();
                            float hAxis = selectedLine.getEndIndex() - lineCoordinate(selectedLine, getWidth(), false);
                            float endX = lineCoordinate(selectedLine, getWidth(), false);

                            // The first three sub-lines run from the start to the top edge at 1/4,
                            // 1/3 and 1/2 of the x span. Example: start x 100 and top-end x 300
                            // give 150, 166 and 200.
                            selectedLine.subLines[0] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    (int) (selectedLine.getStartIndex() + vAxis / 4.0F), lineTop);
                            selectedLine.subLines[1] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    (int) (selectedLine.getStartIndex() + vAxis / 3.0F), lineTop);
                            selectedLine.subLines[2] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    (int) (selectedLine.getStartIndex() + vAxis / 2.0F), lineTop);
                            // The last three run from the start to the right edge, at the start y
                            // moved toward the right-edge y by 1/4, 1/3 and 1/2 of hAxis. Example:
                            // start y 400 and right-edge y 100 give hAxis 300 and ends at y 325,
                            // 300 and 250.
                            selectedLine.subLines[3] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    getWidth(), (int) (endX + hAxis - hAxis / 4.0F));
                            selectedLine.subLines[4] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    getWidth(), (int) (endX + hAxis - hAxis / 3.0F));
                            selectedLine.subLines[5] = createLine(selectedLine.getStartIndex(), selectedLine.getEndIndex(),
                                    getWidth(), (int) (endX + hAxis - hAxis / 2.0F));
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                // On each move the whole figure is rebuilt from the finger: here
                                // the start, not the end, follows the touch. The z index is set
                                // here rather than on DOWN, and the six sub-lines are reset with
                                // the same fractions as on DOWN.
                                lines.get(lastLine).setStartIndex((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setEndIndex((int) fixEndY);
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(computeOffset(event.getX(), fixEndY))));
                                lines.get(lastLine).setLevel((int) (top + 0.0F));

                                lines.get(lastLine).setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setZIndex(host.chartView.zIndexAt(lines.get(lastLine).getStartBar()));
                                lines.get(lastLine).setStartPrice(pixelsToValueDelta(fixEndY));
                                lines.get(lastLine).setEndBar(indexAtX(computeOffset(event.getX(), fixEndY)) + TrendLineView.startIndex);
                                // The end price is read from the top y that was just stored as the
                                // level.
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta((float) lines.get(lastLine).getLevel()));


                                float vAxis = lines.get(lastLine).getStepCount() - lines.get(lastLine).getStartIndex();
                                float hAxis = lines.get(lastLine).getEndIndex() - lineCoordinate(lines.get(lastLine), getWidth(), false);
                                float endX = lineCoordinate(lines.get(lastLine), getWidth(), false);

                                setLineBounds(lines.get(lastLine).subLines[0],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        (int) (lines.get(lastLine).getStartIndex() + (vAxis / 4.0F)), (int) top);

                                setLineBounds(lines.get(lastLine).subLines[1],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        (int) (lines.get(lastLine).getStartIndex() + (vAxis / 3.0F)), (int) top);

                                setLineBounds(lines.get(lastLine).subLines[2],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        (int) (lines.get(lastLine).getStartIndex() + (vAxis / 2.0F)), (int) top);

                                setLineBounds(lines.get(lastLine).subLines[3],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        getWidth(), (int) (endX + hAxis - (hAxis / 4.0F)));

                                setLineBounds(lines.get(lastLine).subLines[4],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        getWidth(), (int) (endX + hAxis - (hAxis / 3.0F)));

                                setLineBounds(lines.get(lastLine).subLines[5],
                                        lines.get(lastLine).getStartIndex(),
                                        lines.get(lastLine).getEndIndex(),
                                        getWidth(), (int) (endX + hAxis - (hAxis / 2.0F)));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            // A release only enables the figure, because its sub-lines already
                            // match the last move.
                            dirty = false;
                            int finish = lines.size() - 1;
                            lines.get(finish).setEnabled(true);

                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showResistDialog();

                            refresh();
                        }

                        break;
                    }
                }

                break;
            }
            //======================== 黃金扇形 =====================================
            case Gold_Fan: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.chartView.zIndexAt(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Gold_Fan);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));
                            }
                            refresh();
                        }
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            // Three sub-lines start at the line's start and aim at the end x. Each
                            // is then extended to the chart edge it heads toward.
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);
                            l.subLines[0] = new ChartLine();
                            l.subLines[1] = new ChartLine();
                            l.subLines[2] = new ChartLine();

                            // vAxis is the start y minus the end y, and the sub-line targets sit
                            // 38.2%, 50% and 61.8% of it below the end y. Example: start y 400 and
                            // end y 200 give 200, so the targets are at 276, 300 and 323.
                            float vAxis = l.getEndIndex() - l.getLevel();
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + 0.382 * vAxis));
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + vAxis * 0.5));
                            setLineBounds(l.subLines[2], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + vAxis * 0.618));

                            // Despite its name, endXX holds a y value: the bottom limit by
                            // default, or top when the start is lower on screen than the end. Each
                            // sub-line's x at that y becomes its new end. Example: start y 400 and
                            // end y 200 means the drag rose, so the fan runs up to y = top.
                            float endXX = host.chartView.getHeight() - 16 + top;
                            if (l.endIndex > l.level)
                                endXX = 0 + top;

                            float startX = lineCoordinate(l.subLines[0], endXX, true);
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[1], endXX, true);
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[2], endXX, true);
                            setLineBounds(l.subLines[2], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);
                            dirty = false;

                            l.setEnabled(true);

                            // Unlike the other figures, on a trend product with autoUpdate this
                            // opens showStyleDialog for this line rather than showResistDialog.
                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showStyleDialog(lines.get(finish));

                            refresh();
                        }

                        break;
                    }
                }

                break;
            }
            //======================== 速度線=====================================
            case Speed_Line: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.chartView.zIndexAt(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Speed_Line);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);
                            l.subLines[0] = new ChartLine();
                            l.subLines[1] = new ChartLine();

                            // one third of the vertical span, in whole pixels
                            float unit = (l.getEndIndex() - l.getLevel()) / 3;
                            // The sub-lines aim at the end x, at one and two thirds of the span
                            // back from the end toward the start. Example: start y 400 and end y
                            // 200 give unit 66 (200 divided by 3 in integers), so the targets are
                            // at y 266 and 332.
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + unit));
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), l.getStepCount(), (int) (l.getLevel() + unit * 2.0F));

                            float endXX = host.chartView.getHeight() - 16 + top;
                            if (l.endIndex > l.level)
                                endXX = top + 0.0F;

                            // Unlike Gold_Fan, the main line is also extended to the edge. This
                            // runs after the sub-line targets were taken from the drag end;
                            // running it first would move stepCount and level and change the
                            // sub-line slopes.
                            float startX = lineCoordinate(l, endXX, true);
                            setLineBounds(l, l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[0], endXX, true);
                            setLineBounds(l.subLines[0], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            startX = lineCoordinate(l.subLines[1], endXX, true);
                            setLineBounds(l.subLines[1], l.getStartIndex(), l.getEndIndex(), (int) startX, (int) endXX);

                            dirty = false;
                            l.setEnabled(true);

                            if (Quadetec.isTrendProduct() && autoUpdate)
                                showResistDialog();
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 黃金弧線=====================================
            case Gold_Arc: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setZIndex(host.chartView.zIndexAt(selectedLine.getStartBar()));
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Gold_Arc);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);

                            l.setEnabled(true);
                            // Three new ArcLevel entries replace whatever the line's handles held.
                            l.handles[0] = new ArcLevel();
                            l.handles[1] = new ArcLevel();
                            l.handles[2] = new ArcLevel();

                            // The start angle is 180 when the start is above or level with the end
                            // on screen, and 0 when the start is lower (its y is greater).
                            int beginAngles = 180;
                            if (l.getEndIndex() > l.getLevel())
                                beginAngles = 0;

                            // radius is the pixel distance between start and end. The three rects
                            // are squares centred on the end point, with half-sides of 0.382, 0.5
                            // and 0.618 of that distance. Example: start (100, 400) and end (400,
                            // 0) give radius 500 and a first rect of (209, -191, 591, 191).
                            float radius = (float) Math.sqrt(Math.pow(l.getStepCount() - l.getStartIndex(), 2) + Math.pow(l.getLevel() - l.getEndIndex(), 2));
                            RectF rectF1 = new RectF(0, 0, 0, 0);
                            RectF rectF2 = new RectF(0, 0, 0, 0);
                            RectF rectF3 = new RectF(0, 0, 0, 0);

                            rectF1.set((float) (l.getStepCount() - radius * 0.382), (float) (l.getLevel() - radius * 0.382), (float) (l.getStepCount() + radius * 0.382), (float) (l.getLevel() + radius * 0.382));
                            setDrawParams(l.handles[0], rectF1, beginAngles, 180, false);

                            rectF2.set((float) (l.getStepCount() - radius * 0.5), (float) (l.getLevel() - radius * 0.5), (float) (l.getStepCount() + radius * 0.5), (float) (l.getLevel() + radius * 0.5));
                            setDrawParams(l.handles[1], rectF2, beginAngles, 180, false);

                            rectF3.set((float) (l.getStepCount() - radius * 0.618), (float) (l.getLevel() - radius * 0.618), (float) (l.getStepCount() + radius * 0.618), (float) (l.getLevel() + radius * 0.618));
                            setDrawParams(l.handles[2], rectF3, beginAngles, 180, false);

                            dirty = false;
                            refresh();
                        }

                        break;

                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 費波南奇轉折=====================================
            case Fibonacci_Turn: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;
                            // A vertical line at the touch bar spans from top to the bottom limit.
                            // Only the bar is stored; no price is set.
                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) (0 + top), (int) barXForIndex(indexAtX(event.getX())), (int) (host.chartView.getHeight() - 16 + top));
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setLineType(LineType.Fibonacci_Turn);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            lines.add(selectedLine);
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (dirty) {
                            dirty = false;
                            int finish = lines.size() - 1;
                            ChartLine l = lines.get(finish);
                            l.setEnabled(true);

                            // one vertical line at each Fibonacci bar offset inside the data range
                            for (int i = 1; ; i++) {
                                // For i = 1, 2, and so on, bar startBar + fibonacci(i) − 1 gets a
                                // vertical sub-line in slot i − 1 that copies the main line's y
                                // span. The loop stops at the first such bar not below
                                // TaChartFragment.firstVisibleIndex. Example: startBar 100 with
                                // firstVisibleIndex 130 keeps each offset where fibonacci(i) is
                                // under 31.
                                int fib = fibonacci(i);
                                if (l.getStartBar() + fib - 1 < TaChartFragment.firstVisibleIndex) {
                                    l.subLines[i - 1] = new ChartLine();
                                    setLineBounds(l.subLines[i - 1], (int) barXForIndex(l.getStartBar() + fib - 1), l.getEndIndex(), (int) barXForIndex(l.getStartBar() + fib - 1), l.getLevel());
                                } else {
                                    break;
                                }
                            }

                            refresh();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                // Only x follows the finger. The top and bottom y values from DOWN
                                // stay, so the line keeps its full height while its bar and z
                                // index are updated.
                                lines.get(lastLine).setStartIndex((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setZIndex(host.chartView.zIndexAt(lines.get(lastLine).getStartBar()));
                            }
                            refresh();
                        }

                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            //======================== 黃金矩形=====================================
            case Square: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Drawing is also refused while host.getPeriod().isRestricted() is true; a
                        // confirmed tap still highlights a line. Unlike the other figures, no z
                        // index is set.
                        if (!host.getPeriod().isRestricted() && altDrawMode && !dirty && !confirmed && !completed && event.getY() <= host.chartView.getHeight() - 16) {
                            dirty = true;

                            selectedLine = createLine((int) barXForIndex(indexAtX(event.getX())), (int) fixEndY, (int) barXForIndex(indexAtX(event.getX())), (int) fixEndY);
                            selectedLine.setStartBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                            selectedLine.setStartPrice(pixelsToValueDelta(fixEndY));
                            selectedLine.setLineType(LineType.Square);
                            selectedLine.setEnabled(false);
                            selectedLine.highlighted = false;
                            dragged = false;
                            lines.add(selectedLine);
                            // As in Trend_Line, the down x and y are recorded so that the move
                            // steps can be compared against them.
                            this.startIndex = (int) event.getX();
                            this.minPrice = (int) event.getY();
                            refresh();
                        } else if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // When a line is being drawn and the finger has moved, release removes the
                        // last line and stops drawing. After a plain tap the line stays in place.
                        if (lines.size() != 0) {
                            // After a tap without movement, dirty stays true. Later moves keep
                            // reshaping this last line, and every branch's DOWN check refuses a
                            // new figure until a release with dragged set clears it.
                            if (dirty && dragged) {
                                dirty = false;
                                lines.remove(lines.size() - 1); // remove the last line
                                refresh();
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (altDrawMode && dirty) {
                            Log.d("ss", "action_move");
                            if (lines.size() != 0) {
                                int lastLine = lines.size() - 1;
                                lines.get(lastLine).setStepCount((int) barXForIndex(indexAtX(event.getX())));
                                lines.get(lastLine).setLevel((int) fixEndY);
                                lines.get(lastLine).setEndBar(indexAtX(event.getX()) + TrendLineView.startIndex);
                                lines.get(lastLine).setEndPrice(pixelsToValueDelta(fixEndY));

                                // Marks the gesture as a drag, which the release then uses to
                                // remove the line, and records the latest touch position.
                                dragged = true;
                                this.maxPoints = (int) event.getX();
                                this.maxPrice = (int) event.getY();
                            }

                            refresh();
                        }
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            // This mode draws nothing. A confirmed tap passes its position to highlightLine, a
            // move in removal mode passes its position to removeLinesHit, and releases are
            // ignored.
            case Last_Record: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (altDrawMode && confirmed) {
                            dirty = false;
                            highlightLine((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (autoSupport) {
                            dirty = false;
                            removeLinesHit((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;
                    }
                }

                break;
            }
            // TrendPower_Line, which has no case of its own, ends here, so its events change
            // nothing beyond the flag resets at the top.
            default:
                break;
        }
    }


}
