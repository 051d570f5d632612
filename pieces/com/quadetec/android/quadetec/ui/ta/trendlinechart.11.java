/*
 * A touch-driven overlay view for drawing, selecting and editing chart lines and high/low markers
 * over a chart owned by a host fragment. handleTouch is the entry point: it enforces a cap on
 * visible lines, then routes each MotionEvent by static mode flags (completed, actionMode,
 * lineType, autoSupport) to marker pairing, line picking, anchor dragging or freehand line
 * creation. Mode flags, lastEvent and touchX/touchY are static, so every instance shares them.
 * Coordinate helpers convert between bar indexes, pixel x, prices and pixel y using the host's
 * scroll position, bar width and chart min/max. Nested enums map stored integer indexes to line
 * types and marker modes.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView.HighLowMarker;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class trendlinechart extends View {
    androidx.appcompat.app.d dialog;
    public static boolean altDrawMode = false;
    public static boolean showLabels = false;

    /**
     * Both stores are built once, when the class is first loaded, from the application context,
     * and every instance shares them.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");
    static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
    /**
     * Read once at class load from a saved boolean that defaults to true, which selects "#FF0000";
     * this code does not re-read the preference afterwards.
     */
    public static int upColor = Color.parseColor(Quadetec.appContext().getSharedPreferences("q98_action_plan", 0).getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
    public int defaultColor2 = Color.parseColor("#000000");
    public static boolean showFan = false;
    /**
     * completed, confirmed, autoSupport and showLabels take part in choosing the branch in
     * handleTouch, so changing any of them changes how the next touch is routed.
     */
    public static boolean completed = false;
    public static boolean confirmed = false;
    public static boolean autoSupport = false;
    public static boolean extraMode = false;
    public static int indexOffset = 0;
    static float sharedX;

    // --- State Variables ---
    public static MotionEvent lastEvent;
    /**
     * downX/downY hold the ACTION_DOWN position; a move is measured against them to decide whether
     * the finger has travelled more than 20 px.
     */
    private int downX;
    private int downY;
    private int countdown;
    private boolean isTouchDown;
    private boolean isLongPress;
    private final Paint paint = new Paint();
    ChartLine selectedLine;


    // --- Data Structures ---
    int maxPoints = 800;
    /**
     * Selected markers in tap order; each consecutive pair becomes one line when the list reaches
     * an even size.
     */
    public List<HighLowMarker> gainList = new ArrayList<>();
    /**
     * Drag handles for trend and parallel lines; an ACTION_DOWN within seven radii of one makes it
     * activePoint.
     */
    public List<HighLowMarker> anchorList = new ArrayList<>();
    public List<ChartLine> lines = new ArrayList<>();
    /**
     * Set on down or move and cleared on ACTION_UP, so the one-shot selection on ACTION_DOWN runs
     * at most once per gesture.
     */
    public boolean dirty = false;
    /**
     * handleLineTouch and handleEndpointTouch run only while selectedLine2 is non-null and editing
     * is true.
     */
    private boolean editing = false;
    private ChartLine selectedLine2 = null;
    public HighLowMarker activePoint = null;

    /**
     * Updated only in the System_Support branch of handleTouch.
     */
    public static int touchX, touchY;
    TaChartFragment host;

    /**
     * Counts lines that are neither TrendPower_Line nor highlighted; handleTouch compares the
     * count against the per-product cap.
     */
    private int countVisibleLines() {
        int visibleCount = 0;
        for (ChartLine line : lines) {
            if (!line.getLineType().equals(LineType.TrendPower_Line) && !line.getLineType().equals(LineType.TrendPower_Line)) {
                if (!line.highlighted)
                    visibleCount++;
            }
        }
        return visibleCount;
    }

    /**
     * Every path returns true, so the view consumes each event; the branches are tested in order
     * and the first match wins.
     */
    public boolean handleTouch(MotionEvent event) {
        // Refuse a new drawing on ACTION_DOWN once the line limit is reached
        int maxLines = Quadetec.isTrendProduct() ? (TaChartFragment.lineType == LineType.Parallel_Line ? 1 : 2) : 10;
        // Only ACTION_DOWN is refused, so the move and up events of a gesture already under way
        // still get through; Square drawings and the auto, confirmed, completed and label states
        // skip the cap.
        if (countVisibleLines() >= maxLines && !autoSupport && event.getAction() == MotionEvent.ACTION_DOWN && !confirmed && !completed && !showLabels && TaChartFragment.lineType != LineType.Square) {
            if (!dialog.isShowing())
                dialog.show();
            return true;
        }
        if (showLabels) {
            return true; // Ignore touches
        }
        // Crosshair mode takes priority over every drawing mode below it.
        if (MainContentChart.showCrosshair) {
            host.chart.handleTouch(event); // Delegate to the chart logic
            return true;
        }

        if (completed && TaChartFragment.actionMode == HighLowMode.System_Support && !autoSupport) { // Draw
            if (!TabFragment.chartFullScreen) {
                return true;
            }
            // A copy is kept because the framework may reuse the event object it passes in once
            // dispatch returns.
            lastEvent = MotionEvent.obtain(event);


            touchX = (int) event.getX();
            touchY = (int) event.getY();


            if (selectedLine2 == null && !editing) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Setting dirty first limits selectPowerLine to a single call until
                        // ACTION_UP clears the flag.
                        if (altDrawMode && !dirty && TabFragment.chartFullScreen) {
                            dirty = true;
                            selectPowerLine(lastEvent);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        dirty = true;
                        break;


                    case MotionEvent.ACTION_UP:
                        if (dirty) {
                            dirty = false;
                        }
                        break;
                }
            }



            if (selectedLine2 != null && editing && TabFragment.chartFullScreen)
                handleLineTouch(selectedLine2, event);


        } else if (completed && TaChartFragment.actionMode == HighLowMode.SetHighLowPoint && !autoSupport) { // Marker
            float xPos, yPos;
            xPos = event.getX();
            yPos = event.getY();
            lastEvent = MotionEvent.obtain(event);




            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) xPos;
                    downY = (int) yPos;
                    countdown++;
                    isLongPress = false;
                    isTouchDown = false;

                    // Compares squared distances, so no square root is needed; with radius 5 the
                    // limit is 20 px, and a touch offset by (12,16) gives 144+256=400, which
                    // counts as a hit.
                    for (HighLowMarker marker : host.chart.markers) {
                        double distanceSq = Math.pow(xPos - marker.getXPos(), 2) + Math.pow(yPos - marker.getYPos(), 2);
                        if (distanceSq <= Math.pow(marker.getRadius() * 4.0F, 2)) {


                            // Tapping a selected marker unselects it and keeps scanning, so an
                            // overlapping marker can still be hit by the same tap.
                            if (marker.isSelected()) {
                                marker.setSelected(false);
                                gainList.remove(marker);
                                host.chart.invalidate();
                                // A deselected marker does not end the search
                                continue;
                            } else {
                                // An even-sized list always accepts the marker and starts a new
                                // pair; an odd-sized list accepts it only if it shares the
                                // isVisible flag of the last marker, so both ends of a pair match.
                                if (gainList.size() % 2 == 0 ||
                                        (gainList.size() % 2 == 1 && gainList.get(gainList.size() - 1).isVisible() == marker.isVisible())) {
                                    marker.setSelected(true);
                                    host.chart.invalidate();
                                    gainList.add(marker);
                                }

                                // Because an even-sized list always takes the tap and becomes odd,
                                // the rebuild happens only right after the second marker of a pair
                                // is added.
                                if (gainList.size() % 2 == 0) {
                                    buildLinesFromPoints(gainList);
                                }
                            }
                            // Stops at the first unselected hit, so one tap selects at most one
                            // marker.
                            break;
                        }
                    }



                    // Power-line selection can still run on the same ACTION_DOWN after the marker
                    // scan.
                    if (selectedLine2 == null && !editing && TabFragment.chartFullScreen) {
                        if (altDrawMode && !dirty ){


                            dirty = true;
                            selectPowerLine(lastEvent);
                        }
                    }


                    break;

                case MotionEvent.ACTION_UP:
                    if (dirty) {
                        dirty = false;
                    }
                    // isLongPress is false from ACTION_DOWN until ACTION_UP sets it.
                    isLongPress = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the 20 px threshold has been crossed, later moves stop here; e.g. a
                    // down at (100,100) and a move to (121,100) gives 21 > 20 and sets
                    // isTouchDown.
                    if (isTouchDown) break;
                    if (Math.abs(downX - xPos) > 20 || Math.abs(downY - yPos) > 20)
                        isTouchDown = true;
                    dirty = true;
                    break;
            }


            if (selectedLine2 != null && editing) {
                handleLineTouch(selectedLine2, event);
            }
        } else if (completed && (TaChartFragment.lineType.equals(LineType.Parallel_Line) || TaChartFragment.lineType.equals(LineType.Trend_Line)) && !autoSupport) { // Trend/Slider
            float xPos, yPos;
            xPos = event.getX();
            yPos = event.getY();
            lastEvent = MotionEvent.obtain(event);


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) xPos;
                    downY = (int) yPos;
                    countdown++;
                    isLongPress = false;
                    isTouchDown = false;

                    // Anchors use a looser hit radius of seven radii than markers, and the first
                    // anchor found wins.
                    for (HighLowMarker marker : anchorList) {
                        double distanceSq = Math.pow(xPos - marker.getXPos(), 2) + Math.pow(yPos - marker.getYPos(), 2);
                        if (distanceSq <= Math.pow(marker.getRadius() * 7.0F, 2)) {
                            activePoint = marker;
                            break;
                        }
                    }

                    // Line picking runs only when no anchor was hit, so dragging a handle never
                    // also selects a line.
                    if (altDrawMode && !dirty && TabFragment.chartFullScreen && activePoint == null) {
                        dirty = true;
                        selectLineAt(lastEvent);
                    }


                    break;

                case MotionEvent.ACTION_UP:
                    if (dirty) {
                        dirty = false;
                    }
                    isLongPress = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTouchDown) break;
                    if (Math.abs(downX - xPos) > 20 || Math.abs(downY - yPos) > 20)
                        isTouchDown = true;
                    dirty = true;
                    break;
            }

            // Every event of the gesture is passed on while activePoint is set, including the
            // ACTION_DOWN that chose it.
            if (activePoint != null) {
                handlePointTouch(event, activePoint);
            }

            if (selectedLine2 != null && editing) {
                handleEndpointTouch(selectedLine2, event);
            }
        } else { // Draw line
            if (!Quadetec.isQ98FProduct()) {
                handleTouch2(event);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (altDrawMode && !dirty) {
                            dirty = true;
                            // A new line starts at zero length at the touch point and becomes both
                            // selectedLine and the last entry in lines.
                            selectedLine = createLine((int) event.getX(), (int) event.getY(), (int) event.getX(), (int) event.getY());
                            lines.add(selectedLine);
                            refresh();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (altDrawMode && dirty) {
                            if (lines.size() != 0) {
                                // The last line in the list gets its second endpoint from the
                                // finger; in this branch setStepCount takes the pixel x and
                                // setLevel takes the pixel y.
                                int index = lines.size() - 1;
                                lines.get(index).setStepCount((int) event.getX());
                                lines.get(index).setLevel((int) event.getY());
                            }
                            refresh();
                        }
                        // In auto mode a move erases lines under the finger instead of drawing,
                        // and clears dirty.
                        if (autoSupport) {
                            dirty = false;
                            removeLineAt((int) event.getX(), (int) event.getY());
                            refresh();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (dirty) {
                            dirty = false;
                        }
                        break;
                }
            }
        }
        return true;
    }


    /**
     * Treats (startIndex, endIndex) and (stepCount, level) as the two endpoints; e.g. from (0,10)
     * to (10,30) the slope is 2, so y=20 gives x=5.
     */
    private float timeAtY(ChartLine line, float y) {
        float slope = (float) (line.getLevel() - line.getEndIndex()) / (line.getStepCount() - line.getStartIndex());
        return (y - line.getEndIndex()) / slope + line.getStartIndex();
    }


    /**
     * Evaluates the line through the two end points: returns x for the given y when isInverse is set,
     * otherwise y for the given x. A horizontal line is tilted by one pixel.
     */
    protected float lineCoordinate(ChartLine line, float inputCoord, boolean isInverse) {
        // Fits y = lineR·x + lineQ through (startIndex, endIndex) and (stepCount, level); e.g.
        // from (0,10) to (10,30), lineR=2 and lineQ=10, so x=5 gives 20 and the inverse of 20
        // gives 5.
        float lineQ;
        float lineR;
        if (line.getLevel() == line.getEndIndex()) {
            lineQ = (float) (line.getStartIndex() * (line.getLevel() - 1) - line.getStepCount() * (line.getEndIndex() + 1)) / (line.getStartIndex() - line.getStepCount());
            lineR = (float) (line.getEndIndex() - (line.getLevel() - 1)) / (line.getStartIndex() - line.getStepCount());
        } else {
            lineQ = (float) (line.getStartIndex() * line.getLevel() - line.getStepCount() * line.getEndIndex()) / (line.getStartIndex() - line.getStepCount());
            lineR = (float) (line.getEndIndex() - line.getLevel()) / (line.getStartIndex() - line.getStepCount());
        }
        // When both endpoints share an x, inverse mode returns that shared x.
        if (line.getStartIndex() - line.getStepCount() == 0) {
            if (isInverse) {
                return line.getStartIndex();
            }
            return lineR * inputCoord + lineQ;
        }
        if (isInverse) {
            return (inputCoord - lineQ) / lineR;
        }
        return lineR * inputCoord + lineQ;
    }

    private float solveLineX(ChartLine line, float targetX, float targetY, float leftEnd) {
        // ratio is the same endpoint slope as lineR in lineCoordinate; when both endpoints share
        // an x, the result is replaced by startIndex.
        float ratio = (float) (line.getEndIndex() - line.getLevel()) / (line.getStartIndex() - line.getStepCount());
        float x = (targetX - (leftEnd - targetY * ratio)) / ratio;
        if (line.getStartIndex() - line.getStepCount() == 0) {
            x = line.getStartIndex();
        }
        return x;
    }

    /**
     * Counts whole bars back from firstVisibleIndex at the frame's right edge and caps the result
     * at that index; e.g. width 1000, bar width 10, index 200 and x=955 gives 45/10=4, so
     * 200-4-1=195.
     */
    private int indexAtX(float x) {
        int currentIndex = TaChartFragment.firstVisibleIndex;
        float xOffset = host.chartFrame.getWidth() - x;
        int shiftIndex = Math.abs(currentIndex - (int) (xOffset / TaChartFragment.getSizeWidth()) - 1);
        return (shiftIndex > currentIndex) ? currentIndex : shiftIndex;
    }

    /**
     * Like indexAtX but starts from lastTouchIndex and rounds; the same input gives
     * round(4.5-1)=4, so 196.
     */
    private int nearestIndexAtX(float x) {
        int currentIndex = TaChartFragment.lastTouchIndex;
        float xOffset = host.chartFrame.getWidth() - x;
        int shiftIndex = Math.abs(currentIndex - Math.round(xOffset / TaChartFragment.getSizeWidth() - 1.0F));
        return (shiftIndex > currentIndex) ? currentIndex : shiftIndex;
    }

    // 将data index 转换成Canvas X 坐标
    protected float xForIndex(int index) {
        // The terms cancel to about (index+0.5)·barWidth - scrollX, the centre of the bar; e.g.
        // index 10, bar width 8 and scrollX 40 give 84-40=44.
        int scrollOffset = (int) (host.chartScroll.getScrollX() + host.chartFrame.getWidth() - (float) TaChartFragment.lastTouchIndex * TaChartFragment.getSizeWidth());
        return (float) (host.chartFrame.getWidth() - (TaChartFragment.lastTouchIndex - index - 0.5) * TaChartFragment.getSizeWidth() - scrollOffset);
    }

    private float barXForIndex(int index) {
        // Same bar-centre formula as xForIndex, with firstVisibleIndex as the term that cancels
        // out.
        int scrollOffset = (int) (host.chartScroll.getScrollX() + host.chartFrame.getWidth() - (float) TaChartFragment.firstVisibleIndex * TaChartFragment.getSizeWidth());
        return (float) (host.chartFrame.getWidth() - (TaChartFragment.firstVisibleIndex - index - 0.5) * TaChartFragment.getSizeWidth() - scrollOffset);
    }

    //*Touch 动作夹值换算转值*//
    protected float yForValue(int index, float value) {
        // An extra top offset is added only when defaultPeriod is 6.
        float head = TrendLineView.defaultPeriod == 6
                ? host.getResources().getDimension(AppResources.DimenRes.tachart_value_height) : 0.0F;
        // 16 px of the chart's height are kept out of the value mapping here and in the helpers
        // below.
        float chartHeight = host.chart.getHeight() - 16;
        double range = host.chart.maxValue - host.chart.minValue;

        // Maps minValue to the bottom and maxValue to the top; e.g. height 216 (200 usable), min
        // 10, max 20, value 15 gives 100.
        return (float) (chartHeight - ((double) value - host.chart.minValue) * chartHeight / range) + head;
    }

    protected float pixelsToValueDelta(float pixels) {
        double range = host.chart.maxValue - host.chart.minValue;
        // Gives the price at a pixel offset measured from the top; with the numbers above, 50 px
        // gives 20-2.5=17.5.
        return (float) -(range * pixels / (double) (host.chart.getHeight() - 16) - host.chart.maxValue);
    }

    private float valueForPixelY(float pixelY) {
        double range = host.chart.maxValue - host.chart.minValue;
        // Measures from the bottom instead; 50 px gives 10+2.5=12.5.
        return (float) (range * pixelY / (double) (host.chart.getHeight() - 16) + host.chart.minValue);
    }

    private float pixelYForValue(float value) {
        double range = host.chart.maxValue - host.chart.minValue;
        // Applies the same formula as pixelsToValueDelta: maxValue minus range times the input
        // over the usable height.
        return (float) (host.chart.maxValue - range * value / (double) (host.chart.getHeight() - 16));
    }

    /**
     * Holds the bounds, angle, bottom and visibility of one arc level.
     */
    public class ArcLevel {
        int color = trendlinechart.defaultColor;
        RectF bounds;
        float leftEdge;
        float bottom;
        boolean visible;

        public void setBounds(RectF bounds) {
            this.bounds = bounds;
        }

        public void setStartAngle(float angle) {
            // The angle is stored in leftEdge, and getStartAngle reads the same field back.
            this.leftEdge = angle;
        }

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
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

    public enum LineType {
        Last_Record,
        Trend_Line,
        Parallel_Line,
        Gold_Segment,
        GannAngle_Line,
        Gold_Fan,
        Speed_Line,
        Gold_Arc,
        Fibonacci_Turn,
        Square,
        TrendPower_Line;

        /**
         * Indexes 0 to 10 follow declaration order, so fromIndex(t.ordinal()) returns t for every
         * constant; any other index gives Trend_Line.
         */
        public static LineType fromIndex(int index) {
            switch (index) {
                case 0:
                    return Last_Record;
                case 1:
                    return Trend_Line;
                case 2:
                    return Parallel_Line;
                case 3:
                    return Gold_Segment;
                case 4:
                    return GannAngle_Line;
                case 5:
                    return Gold_Fan;
                case 6:
                    return Speed_Line;
                case 7:
                    return Gold_Arc;
                case 8:
                    return Fibonacci_Turn;
                case 9:
                    return Square;
                case 10:
                    return TrendPower_Line;
                default:
                    return Trend_Line;
            }
        }

    }

    public enum HighLowMode {
        SetHighLowPoint,
        System_Support,
        NONE;

        /**
         * 0 gives SetHighLowPoint, while 1 and every other index give System_Support, so NONE is
         * never returned.
         */
        public static HighLowMode fromIndex(int index) {
            switch (index) {
                case 0:
                    return SetHighLowPoint;
                case 1:
                    return System_Support;
                default:
                    return System_Support;
            }
        }

    }

}
