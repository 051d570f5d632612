/*
 * Holds the lines a user has drawn on a price chart, finds which one a touch lands on, and
 * projects a line's value further along the chart. highlightLine and removeLineAt walk the lines
 * list with the same test. A touch hits a segment when its perpendicular distance is under 20 px
 * and angleBetween finds an obtuse angle at the touch point. A hit is recoloured gold and passed
 * to showStyleDialog, or removed with a redraw. projectLine and projectLineAt turn a line's
 * bar/price endpoints into pixels, extend the line by similar triangles, and pass the resulting
 * pixel y to pixelsToValueDelta. The host controller, indexOffset and the static database and
 * colours are shared by these methods.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class trendlinechart extends View {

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
        TrendPower_Line,   //TrendPower Line
        ;
        /**
         * The cases follow declaration order, so fromIndex(i) equals values()[i] for 0 to 10; any
         * other index, negatives included, falls back to Trend_Line.
         */
        public static LineType fromIndex(int index) {
            switch (index) {
                case 0: return Last_Record;   // 上一筆畫法
                case 1: return Trend_Line;           // 趨勢線
                case 2: return Parallel_Line;        // 平行線
                case 3: return Gold_Segment;         // 黃金分割線
                case 4: return GannAngle_Line;       // 甘氏角度線
                case 5: return Gold_Fan;             // 黃金扇型
                case 6: return Speed_Line;           // 速度線
                case 7: return Gold_Arc;             // 黃金弧型
                case 8: return Fibonacci_Turn;       // 費波南西轉折
                case 9: return Square;               // 矩形
                case 10: return TrendPower_Line;     // TrendPower Line
                default: return Trend_Line;
            }
        }

    }

    public static enum HighLowMode {
        SetHighLowPoint, System_Support, NONE;
        /**
         * Only 0 maps to SetHighLowPoint; 1 and every other index give System_Support, so NONE is
         * never returned here.
         */
        public static HighLowMode fromIndex(int index) {
            switch (index) {
                case 0: return SetHighLowPoint;
                case 1: return System_Support;
                default: return System_Support;
            }
        }
    }

    /**
     * Supplies the activity for toasts, the chart view, bar sampling, bar width and bar range; the
     * Gold_Arc and Fibonacci_Turn hit tests and both projection methods dereference it, so it must
     * be assigned before they run.
     */
    ChartController host;

    /**
     * Created once when the class is initialised, from the application context, and shared by
     * every instance.
     */
    static PaintAnalysisDb paintAnalysisDb =
            new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");

    /**
     * Read once at class initialisation: green when the "BtnMoreDown" preference is true or
     * absent, red otherwise; a later change to the preference does not reach this field unless it
     * is reassigned.
     */
    public static int downColor = Color.parseColor(Quadetec.appContext()
            .getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE)
            .getBoolean("BtnMoreDown", true)?"#228B22":"#FF0000");
    public static final int blueColor = Color.parseColor("#0072E3");
    /**
     * Same value as Color.rgb(255,215,0), the colour highlightLine gives to a hit line.
     */
    public static final int goldColor = Color.parseColor("#FFD700");
    /**
     * Static and shared by all instances; it is subtracted from bar indices before yForValue and
     * from the bar count in projectLine.
     */
    public static int indexOffset = 0;
    /**
     * highlightLine checks every entry in list order without stopping at the first hit, so several
     * nearby lines can each be recoloured and open a dialog; removeLineAt drops only the first
     * hit.
     */
    public List<ChartLine> lines = new ArrayList<ChartLine>();

    // Highlights the line (or sub-line) lying within 20 px of the touch point and opens its style dialog
    public void highlightLine(int x, int y) {
        for (ChartLine line : lines) {
            int x1,y1;
            int x2,y2;

            // Last_Record, Square and TrendPower_Line reach the default branch and are never
            // hit-tested.
            switch (line.lineType){
                case Trend_Line: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    // Absolute 2D cross product of the segment vector and the touch offset from
                    // the first point; dividing it by the segment length gives the perpendicular
                    // distance to the infinite line.
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    // Truncated to int, so endpoints less than 1 px apart give 0 and the line is
                    // skipped instead of dividing by zero.
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    if(length != 0) {
                        // Integer division truncates, so a true distance of 19.99 px (d=1999,
                        // length=100) becomes 19 and still counts as a hit.
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        // The angle at the touch point between the vectors to both endpoints is
                        // over 90 degrees only inside the circle whose diameter is the segment,
                        // which keeps touches beyond the ends from matching. Example: endpoints
                        // (0,0) and (100,0), touch (50,10): distance 1000/100=10, A=(50,10),
                        // R=(-50,10), cos=-2400/2600, about 157 degrees, so it is a hit.
                        double AtR = angleBetween(A, R);
                        // Trend_Line accepts exactly 180 degrees (a touch lying on the segment);
                        // the other cases use a strict upper bound.
                        if (AtR > 90 && AtR <= 180) {
                            if (distance < 20) {
                                line.setColor(Color.rgb(255,215,0));
                                showStyleDialog(line);
                            }
                        }
                    }
                    break;
                }
                case Parallel_Line: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    // The second line of the pair; its distance D and length L use the same
                    // formula as the main line.
                    int X1 = line.subLine.getStartIndex();
                    int Y1 = line.subLine.getEndIndex();
                    int X2 = line.subLine.getStepCount();
                    int Y2 = line.subLine.getLevel();

                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int D = Math.abs((X2-X1)*(y-Y1) - (Y2-Y1)*(x-X1));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    int L = (int) Math.sqrt(Math.abs(Math.pow(X1-X2,2)+Math.pow(Y1 - Y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        if (AtR > 90 && AtR < 180) {
                            if (distance < 20) {
                                line.setColor(Color.rgb(255,215,0));
                                line.setLineType(LineType.Parallel_Line);
                                showStyleDialog(line);
                                // This break leaves the switch, so the paired sub-line is not
                                // tested once the main line is hit.
                                break;
                            }
                        }
                        if(line.subLine != null) {
                            int Distance = Math.abs(D / L);

                            Point B = new Point();
                            B.set(x-X1, y-Y1);
                            Point S = new Point();
                            S.set(x-X2, y-Y2);
                            double BtS = angleBetween(B, S);
                            if (BtS > 90 && BtS < 180) {
                                if (Distance < 20) {
                                    line.subLine.setColor(Color.rgb(255,215,0));
                                    line.subLine.setLineType(LineType.Parallel_Line);

                                    showStyleDialog(line.subLine);
                                }
                            }
                        }
                    }
                    break;
                }
                case Gold_Segment: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int X1 = line.subLine.getStartIndex();
                    int Y1 = line.subLine.getEndIndex();
                    int X2 = line.subLine.getStepCount();
                    int Y2 = line.subLine.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int D = Math.abs((X2-X1)*(y-Y1) - (Y2-Y1)*(x-X1));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    int L = (int) Math.sqrt(Math.abs(Math.pow(X1-X2,2)+Math.pow(Y1 - Y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        // Both distances and angles are worked out first; the checks below then
                        // give priority to the main line, then subLine, then the three subLines.
                        int Distance = Math.abs(D / L);

                        Point B = new Point();
                        B.set(x-X1, y-Y1);
                        Point S = new Point();
                        S.set(x-X2, y-Y2);
                        double BtS = angleBetween(B, S);

                        if (AtR > 90 && AtR < 180 && distance < 20) {
                            line.setColor(Color.rgb(255,215,0));
                            line.setLineType(LineType.Gold_Segment);
                            showStyleDialog(line);
                            // Leaves the switch, so no further parts of this line are tested; the
                            // outer loop moves on to the next line.
                            break;
                        }
                        if (BtS > 90 && BtS < 180 && Distance < 20) {
                            line.subLine.setColor(Color.rgb(255,215,0));
                            line.subLine.setLineType(LineType.Gold_Segment);
                            showStyleDialog(line.subLine);
                            break;
                        }
                        // Tests subLines[0] to subLines[2], so a Gold_Segment line needs at least
                        // three entries there; the first hit ends this loop.
                        for(int j = 1;j <= 3;j++){
                            int x31 = line.subLines[j-1].getStartIndex();
                            int y31 = line.subLines[j-1].getEndIndex();
                            int x32 = line.subLines[j-1].getStepCount();
                            int y32 = line.subLines[j-1].getLevel();

                            int x03 = x-x31;
                            int y03 = y-y31;
                            int d3 = Math.abs((x32-x31)*(y03) - (y32-y31)*(x03));
                            int length3 = (int) Math.sqrt(Math.abs(Math.pow(x31-x32,2)+Math.pow(y31 - y32,2)));
                            if(length3 != 0) {
                                int distance3 = Math.abs(d3 / length3);
                                Point A3 = new Point();
                                A3.set(x03, y03);
                                Point R3 = new Point();
                                R3.set(x-x32, y-y32);
                                double AtR3 = angleBetween(A3, R3);
                                if (AtR3 > 90 && AtR3 < 180) {
                                    if (distance3 < 20) {
                                        line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                        line.subLines[j-1].setLineType(LineType.Gold_Segment);
                                        showStyleDialog(line.subLines[j-1]);
                                        // Exits only the j loop; the break after the loop then
                                        // ends the case.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case GannAngle_Line: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        if (AtR > 90 && AtR < 180) {
                            if (distance < 20) {
                                line.setColor(Color.rgb(255,215,0));
                                line.setLineType(LineType.GannAngle_Line);
                                showStyleDialog(line);
                                break;
                            }
                        }
                    }
                    // Index 0 is the main line and indexes 1 to 6 map to subLines[0] to
                    // subLines[5], so a Gann line needs at least six sub-lines; breaks here exit
                    // the loop at the first hit.
                    for(int j = 0;j < 7;j++){
                        int x30,y30;
                        int x31,y31;
                        if(j == 0){
                            x30 = line.getStartIndex();
                            y30 = line.getEndIndex();
                            x31 = line.getStepCount();
                            y31 = line.getLevel();
                            x0 = x-x30;
                            y0 = y-y30;
                            d = Math.abs((x31-x30)*(y0 ) - (y31-y30)*(x0));
                            length = (int) Math.sqrt(Math.abs(Math.pow(x30-x31,2)+Math.pow(y30 - y31,2)));
                            if(length != 0){
                                int distance = Math.abs(d/length);
                                Point A = new Point();
                                A.set(x0,y0);
                                Point R = new Point();
                                R.set(x-x31,y-y31);
                                double AtR = angleBetween(A,R);
                                if(AtR > 90 && AtR < 180 && distance < 20)
                                {
                                    line.setColor(Color.rgb(255,215,0));
                                    line.setLineType(LineType.GannAngle_Line);
                                    showStyleDialog(line);
                                    break;
                                }
                            }
                        }else {
                            x30 = line.subLines[j-1].getStartIndex();
                            y30 = line.subLines[j-1].getEndIndex();
                            x31 = line.subLines[j-1].getStepCount();
                            y31 = line.subLines[j-1].getLevel();
                            x0 = x-x30;
                            y0 = y-y30;
                            d = Math.abs((x31-x30)*(y0 ) - (y31-y30)*(x0));
                            length = (int) Math.sqrt(Math.abs(Math.pow(x30-x31,2)+Math.pow(y30 - y31,2)));
                            if(length != 0){
                                int distance = Math.abs(d/length);
                                Point A = new Point();
                                A.set(x0,y0);
                                Point R = new Point();
                                R.set(x-x31,y-y31);
                                double AtR = angleBetween(A,R);
                                if(AtR > 90 && AtR < 180 && distance < 20)
                                {
                                    line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                    line.subLines[j-1].setLineType(LineType.GannAngle_Line);
                                    showStyleDialog(line.subLines[j-1]);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case Gold_Fan:
                    // Index 0 is the main line and 1 to 3 are subLines[0] to subLines[2]; the
                    // first hit stops the loop.
                    for(int j = 0;j < 4;j++){
                        if(j == 0){
                            x1 = line.getStartIndex();
                            y1 = line.getEndIndex();
                            x2 = line.getStepCount();
                            y2 = line.getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if(length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x-x2, y-y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR < 180) {
                                    if (distance < 20) {
                                        line.setColor(Color.rgb(255,215,0));
                                        line.setLineType(LineType.Gold_Fan);
                                        showStyleDialog(line);
                                        break;
                                    }
                                }
                            }
                        }
                        else{
                            x1 = line.subLines[j-1].getStartIndex();
                            y1 = line.subLines[j-1].getEndIndex();
                            x2 = line.subLines[j-1].getStepCount();
                            y2 = line.subLines[j-1].getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if (length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x - x2, y - y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR < 180) {
                                    if (distance < 20) {
                                        line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                        line.subLines[j-1].setLineType(LineType.Gold_Fan);
                                        showStyleDialog(line.subLines[j-1]);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case Speed_Line:
                    // Covers the main line and subLines[0] and subLines[1] only.
                    for(int j = 0;j < 3;j++){
                        if(j == 0){
                            x1 = line.getStartIndex();
                            y1 = line.getEndIndex();
                            x2 = line.getStepCount();
                            y2 = line.getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if(length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x-x2, y-y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR < 180) {
                                    if (distance < 20) {
                                        showStyleDialog(line);
                                        line.setLineType(LineType.Speed_Line);
                                        line.setColor(Color.rgb(255,215,0));
                                        break;
                                    }
                                }
                            }
                        }
                        else{
                            x1 = line.subLines[j-1].getStartIndex();
                            y1 = line.subLines[j-1].getEndIndex();
                            x2 = line.subLines[j-1].getStepCount();
                            y2 = line.subLines[j-1].getLevel();
                            int x0 = x-x1;
                            int y0 = y-y1;
                            int d = Math.abs((x2-x1)*(y0 ) - (y2-y1)*(x0));
                            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                            if (length != 0) {
                                int distance = Math.abs(d / length);
                                Point A = new Point();
                                A.set(x0, y0);
                                Point R = new Point();
                                R.set(x - x2, y - y2);
                                double AtR = angleBetween(A, R);
                                if (AtR > 90 && AtR < 180) {
                                    if (distance < 20) {
                                        line.subLines[j-1].setColor(Color.rgb(255,215,0));
                                        line.subLines[j - 1].setLineType(LineType.Speed_Line);
                                        showStyleDialog(line.subLines[j - 1]);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case Gold_Arc: {
                    x1 = line.getStartIndex();
                    y1 = line.getEndIndex();
                    x2 = line.getStepCount();
                    y2 = line.getLevel();
                    int x0 = x-x1;
                    int y0 = y-y1;
                    int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
                    int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
                    if(length != 0) {
                        int distance = Math.abs(d / length);
                        Point A = new Point();
                        A.set(x0, y0);
                        Point R = new Point();
                        R.set(x-x2, y-y2);
                        double AtR = angleBetween(A, R);
                        if (AtR > 90 && AtR < 180) {
                            if (distance < 20) {
                                // Shows a toast saying the feature does not support this drawing
                                // instead of opening the style dialog; the break skips the arc
                                // check below.
                                ToastHelper.showToast(host.activity, "該功能不支援此線圖");
                                break;
                            }
                        }
                    }
                    // Touch near one of the three arcs drawn around the end point
                    for(int i = 0; i <=2 ; i++){
                        Point PointA = new Point();
                        PointA.set(x,y);
                        Point PointS = new Point();
                        PointS.set(line.getStepCount(),line.getLevel());
                        // Half the handle's bounding width is used as the arc radius around the
                        // end point.
                        float halfWidth = (line.handles[i].getBounds().right - line.handles[i].getBounds().left) / 2f;
                        float CircleR = (float) Math.sqrt((float)(Math.pow(PointA.x - PointS.x,2)+Math.pow(PointA.y - PointS.y,2)));
                        Rect DRect = new Rect();
                        // Upper half of the square around the end point; Rect.contains excludes
                        // the bottom edge, so only touches strictly above the end point's y can
                        // match.
                        DRect.set((int) (PointS.x-halfWidth), (int) (PointS.y-halfWidth), (int) (PointS.x+halfWidth), (int) (PointS.y));
                        // The touch's distance from the end point must be within 20 px of the
                        // radius. Example: radius 50, end (200,300), touch (200,255): distance 45,
                        // |45-50|=5, rect (150,250,250,300) contains the touch, so the toast
                        // shows. The loop does not stop, so more than one arc can toast.
                        if(Math.abs(CircleR- halfWidth) <= 20 && DRect.contains(PointA.x, PointA.y)){
                            ToastHelper.showToast(host.activity, "該功能不支援此線圖");
                        }
                    }
                    break;
                }
                case Fibonacci_Turn:
                    // Walks the bar indexes startBar + fibonacci(j) - 1 for j = 1, 2, ... while
                    // they stay within the host's last bar index.
                    for(int j = 1;line.getStartBar() + fibonacci(j) - 1 <= host.getBarRange().getLastIndex();j++)
                    {
                        // Only the horizontal pixel gap to that bar is compared; the touch's y
                        // plays no part.
                        if(Math.abs((int) barXForIndex(line.getStartBar() + fibonacci(j) - 1) - x) <20)
                        {
                            ToastHelper.showToast(host.activity, "該功能不支援此線圖");
                            break;
                        }
                    }
                    break;
                // Types without a case here are ignored by the hit test.
                default:
                    break;
            }
        }
    }

    /**
     * Returns the angle in degrees between two vectors from the dot product and acos. A
     * zero-length vector (touch exactly on an endpoint) gives 0/0 = NaN, which fails every range
     * test in the callers, so such a touch never matches.
     */
    private double angleBetween(Point pA, Point pB) {
        int dot = pA.x * pB.x + pA.y * pB.y;
        double l1 = Math.sqrt(pA.x * pA.x + pA.y * pA.y);
        double l2 = Math.sqrt(pB.x * pB.x + pB.y * pB.y);

        double cosTheta = dot / (l1 * l2);

        // Rounding can push the ratio just past -1 or 1; clamping keeps acos from returning NaN
        // for parallel vectors. NaN itself fails both tests and passes through.
        if (cosTheta < -1 && cosTheta > -2) {
            cosTheta = -1;
        } else if (cosTheta > 1 && cosTheta < 2) {
            cosTheta = 1;
        }

        double theta = Math.acos(cosTheta);
        theta = theta * 180 / Math.PI;
        return theta;
    }

    /**
     * Uses the Trend_Line test (distance under 20 px, strict obtuse angle) on each line's main
     * points only; sub-lines are never tested here.
     */
    public void removeLineAt(int x, int y){
        int x1,y1;
        int x2,y2;
        for (ChartLine line : lines) {
            x1 = line.getStartIndex();
            y1 = line.getEndIndex();
            x2 = line.getStepCount();
            y2 = line.getLevel();
            int x0 = x-x1;
            int y0 = y-y1;
            int d = Math.abs((x2-x1)*(y0) - (y2-y1)*(x0));
            int length = (int) Math.sqrt(Math.abs(Math.pow(x1-x2,2)+Math.pow(y1 - y2,2)));
            if(length != 0) {
                int distance = Math.abs(d / length);
                Point A = new Point();
                A.set(x0, y0);
                Point R = new Point();
                R.set(x-x2, y-y2);
                double AtR = angleBetween(A, R);
                if (AtR > 90 && AtR < 180) {
                    if (distance < 20) {
                        // The break is needed because removing from the list inside a for-each
                        // would make the next iteration throw ConcurrentModificationException; it
                        // also limits removal to the first hit in list order.
                        lines.remove(line);
                        // Redraws the chart so the removed line disappears.
                        host.chartView.invalidate();
                        Log.e("jordan", "removeLine");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Extends the line from its left endpoint to the last sampled bar and returns
     * pixelsToValueDelta of the projected pixel y. Example: X1=100, X2=200, Y1=400, Y2=300, 50
     * sampled bars, indexOffset 0, startBar 30, bar width 10: px=100, py=100, run=(50-30)*10=200,
     * deltaPy=200, and since Y2<Y1 the projected y is 400-200=200.
     */
    public float projectLine(ChartLine line) {
        String symbol = PortfolioManager.getDefaultItem();
        List<PriceBar> originBars = PortfolioManager.cacheBySymbol.get(symbol);
        List<PriceBar> sampledBars = host.sampleBars(originBars);
        float H = host.chartView.getHeight();
        double mainHigh = host.chartView.highValue;
        double mainLow = host.chartView.lowValue;
        // A null line returns 0, but only after the symbol's bars have already been fetched and
        // sampled above.
        if(line == null) return 0;
        float X1 = barXForIndex(line.getStartBar());
        float X2 = barXForIndex(line.getEndBar());
        // Bar indexes are shifted by indexOffset before the price is mapped to a y pixel.
        float Y2 = yForValue(line.getEndBar() - indexOffset, line.getEndPrice());
        float Y1 = yForValue(line.getStartBar() - indexOffset, line.getStartPrice());
        // px and py are the horizontal and vertical pixel spans of the segment; their ratio is the
        // slope used below.
        float px = Math.abs(X1 - X2);
        float py = Math.abs(Y2 - Y1);
        float height = 0f;
        // Picks the endpoint with the smaller x as the anchor and counts bars from it to the end
        // of the sampled series, then multiplies by bar width to get the pixel run.
        if(X2 > X1) {
            height = sampledBars.size() - indexOffset - line.getStartBar();
            height = Math.abs(height * host.getBarWidth());
        }else{
            height = sampledBars.size() - indexOffset - line.getEndBar();
            height = Math.abs(height * host.getBarWidth());
        }
        // Similar triangles: vertical change = run × py / px.
        float deltaPy = (height / px) * py;
        // The offset is applied from the left endpoint in the same vertical direction the line
        // takes toward its right endpoint.
        if (X2 > X1) {
            if (Y2 < Y1) {
                return pixelsToValueDelta(Y1 - deltaPy);
            } else {
                return pixelsToValueDelta(Y1 + deltaPy);
            }
        } else {
            if (Y2 > Y1) {
                return pixelsToValueDelta(Y2 - deltaPy);
            } else {
                return pixelsToValueDelta(Y2 + deltaPy);
            }
        }
    }

    /**
     * Like projectLine, but the run is measured from the line's right endpoint to curX, and the
     * line is extended from that right endpoint toward its left end.
     */
    public float projectLineAt(ChartLine line,int curX) {
        String symbol = PortfolioManager.getDefaultItem();
        List<PriceBar> originBars = PortfolioManager.cacheBySymbol.get(symbol);
        List<PriceBar> sampledBars = host.sampleBars(originBars);
        float H = host.chartView.getHeight();
        double mainHigh = host.chartView.highValue;
        double mainLow = host.chartView.lowValue;
        if(line == null) return 0;
        float X1 = barXForIndex(line.getStartBar());
        float X2 = barXForIndex(line.getEndBar());
        float Y2 = yForValue(line.getEndBar() - indexOffset, line.getEndPrice());
        float Y1 = yForValue(line.getStartBar() - indexOffset, line.getStartPrice());
        float px = Math.abs(X1 - X2);
        float py = Math.abs(Y2 - Y1);
        float height = 0f;
        // curX is compared with sampledBars.size() minus a bar index, so it is a bar count in the
        // same units; the absolute difference drops the direction. indexOffset is not applied to
        // this count.
        if(X2 < X1) {
            height = Math.abs(curX - (sampledBars.size() - line.getStartBar()));
        }else{
            height = Math.abs(curX - (sampledBars.size() - line.getEndBar()));
        }
        // Converts the bar count to pixels. Example: curX=25, 50 bars, anchor bar 40, bar width
        // 10: |25-10|=15 bars, so 150 px.
        height = height * host.getBarWidth();
        float deltaPy = (height / px) * py;
        // The right endpoint is the anchor; when the left endpoint's y is smaller the offset is
        // subtracted, otherwise added, so the y moves toward the left end's side. Example: X1=200,
        // X2=100, Y1=300, Y2=400, run 150, px=py=100 gives deltaPy=150 and a projected y of 450.
        if (X2 < X1) {
            if (Y2 < Y1) {
                return pixelsToValueDelta(Y1 - deltaPy);
            } else {
                return pixelsToValueDelta(Y1 + deltaPy);
            }
        } else {
            if (Y2 > Y1) {
                return pixelsToValueDelta(Y2 - deltaPy);
            } else {
                return pixelsToValueDelta(Y2 + deltaPy);
            }
        }
    }

}
