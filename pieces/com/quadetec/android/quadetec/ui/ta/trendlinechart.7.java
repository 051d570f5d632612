/*
 * A custom View that holds user-drawn chart analysis lines in the lines list, draws them in onDraw
 * with one of three drawing routines picked by product checks and altDrawMode, and erases them by
 * touch in removeLinesHit. The clear methods filter lines by line type and marked state: each
 * builds a copy, removes from the copy, then swaps the field's reference, so callers must reread
 * lines after every call. Static flags such as completed, confirmed, editing2 and drawEnabled,
 * plus colorMode and downColor, are shared by every instance. The host fragment supplies the
 * activity, the main chart and the bar period. Dialogs recolor a line, feed it to the alert setup,
 * and repaint through refresh().
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.HighLowMarker;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class trendlinechart extends View{
    /**
     * Both stores are created once, when the class is initialized, from the application context,
     * and are shared by every instance.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");
    static WatchListNotifyStore notifyAlertDb= new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
    /**
     * Read once at class initialization: BtnMoreDown true (also the default) gives green #228B22,
     * false gives red; later preference changes do not reach this field unless it is reassigned.
     */
    public static  int downColor=(Quadetec.appContext().getSharedPreferences("q98_action_plan",
            0).getBoolean("BtnMoreDown",true))?(Color.parseColor("#228B22")): Color.parseColor ("#FF0000");
    public static final int blueColor= Color.parseColor ("#0072E3");
    public static final int goldColor= Color.parseColor ("#FFD700") ;
    /**
     * Fixed at class initialization: white when dayNightFlag is true, black otherwise; also the
     * color a line falls back to when the style dialog is cancelled before completion.
     */
    private static int defaultColor = (TabFragment.dayNightFlag)? Color.WHITE: Color.BLACK;
    static int colorMode = 0; //0: up, 1:down
    public static int indexOffset = 0;
    /**
     * These flags are static, so every chart instance and the host read and write the same values.
     */
    public static boolean drawEnabled = true;
    public static boolean editing2 = false;
    public static boolean altDrawMode = false;
    public static boolean completed = false;
    public static boolean confirmed = false;
    TaChartFragment host;
    private final Paint paint = new Paint();
    /**
     * removeLinesHit replaces anchorList with a fresh list rather than editing it in place;
     * resetAll clears gainList but leaves anchorList untouched.
     */
    public List<HighLowMarker> gainList = new ArrayList<HighLowMarker>();
    public List<HighLowMarker> anchorList = new ArrayList<HighLowMarker>();
    public List<ChartLine> lines = new ArrayList<ChartLine>();
    public List<ChartLine> hitLines = new ArrayList<ChartLine>();
    public List<ChartLine> goldLines = new ArrayList<ChartLine>();
    public boolean dirty = false;

    /**
     * In the code here it is only written by resetAll, which sets it back to null.
     */
    private ChartLine selectedLine2 = null;

    public class ArcLevel {
        RectF    bounds;
        float     leftEdge;
        float     bottom;
        boolean  visible;
        /**
         * Takes defaultColor as it is when the ArcLevel is created; there is no setter, so the
         * color never changes afterwards.
         */
        int      color       = defaultColor;

        public void setBounds( RectF bounds_value )
            { bounds = bounds_value; }
        /**
         * setStartAngle and getStartAngle both use the leftEdge field.
         */
        public void setStartAngle( float start_angle_value )
            { leftEdge = start_angle_value; }
        public void setBottom( float bottom_value )
            { bottom = bottom_value; }
        public void setVisible( boolean visible_value )
            { visible = visible_value; }

        public RectF getBounds()
            { return bounds; }
        public float getStartAngle()
            { return leftEdge; }
        public float getBottom()
            { return bottom; }
        public boolean isVisible()
            { return visible; }
        public int getColor()
            { return color; }
    }

    public enum HighLowMode
    {
        SetHighLowPoint,
        System_Support,
        NONE;

        /**
         * Any index other than 0 falls back to System_Support, so fromIndex(2) or fromIndex(-1)
         * gives System_Support and NONE is never returned from here.
         */
        public static HighLowMode fromIndex(int index) {
            switch (index) {
                case 0: return SetHighLowPoint;
                case 1: return System_Support;
            }
            return System_Support;
        }
    }

    public enum ActionType {
        Action_High,
        Action_Low,
        Action_More_High,
        Action_More_Low,
        Action_Default_Line;
        /**
         * Indices outside 0..4 map to Action_Default_Line, the same result as index 4.
         */
        public static ActionType fromIndex(int index) {
            switch (index) {
                case 0: return Action_High;
                case 1: return Action_Low;
                case 2: return Action_More_High;
                case 3: return Action_More_Low;
                case 4: return Action_Default_Line;
            }
            return Action_Default_Line;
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
         * Indices follow the constant order 0..10; anything else, such as 11 or -1, gives
         * Trend_Line rather than Last_Record.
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
            }
            return Trend_Line;
        }
    }


    /**
     * Builds the resistance-line confirmation: cancel does nothing, while OK sets the static
     * confirmed flag, clears the main chart's promptActive and repaints.
     */
    private void showResistDialog()
    {
        new StyledAlertDialogBuilder(host.activity)
                .setTitle((CharSequence)host.activity.getResources().getString(AppResources.StringRes.sup_Resist_line_title))
                .setMessage(host.activity.getResources().getString(AppResources.StringRes.sup_Resist_line_message))
                .withNegativeButton(AppResources.StringRes.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .withPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        confirmed = true;
                        host.mainChart.promptActive=false;
                        refresh();
                    }
                })
                .create();
    }


    /**
     * Offers the color choices with the static colorMode preselected, so the last choice made in
     * any instance becomes the default for the next dialog.
     */
    private void showStyleDialog(final ChartLine line) {
        AlertDialogHelper helper = new AlertDialogHelper(host.activity);

        helper.showChoiceDialogWithCancel(
                getResources().getStringArray(AppResources.ArrayRes.alert_tool),
                colorMode,
                getResources().getString(AppResources.StringRes.set_status_tool),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //先存選擇的顏色
                        colorMode = id;   //0:up, 1:down
                        switch (colorMode) {
                            case 0: {  // 選紅色
                                line.setColor(Color.RED);
                                resetLineColor(Color.RED,line);
                                // Choice 0 (red) passes false and choice 1 (downColor) passes true
                                // as the second argument of applyLineToAlert.
                                applyLineToAlert(line, false);

                            }
                            break;
                            case 1: {  //綠色
                                line.setColor(downColor);
                                resetLineColor(downColor,line);
                                applyLineToAlert(line, true);
                            }
                            break;
                            default:
                                break;
                        }

                        // In full screen, once at least one red and one downColor trend power line
                        // exist, the host selection is reset and the scan stops. When BtnMoreDown
                        // is false, downColor is red, so a single red power line sets both flags.
                        if (TabFragment.chartFullScreen) {
                            boolean red = false, green = false;

                            for (ChartLine l : lines) {
                                if (l.getColor() == Color.RED && l.getLineType().equals(LineType.TrendPower_Line)) {
                                    red = true;
                                }
                                if (l.getColor() == downColor && l.getLineType().equals(LineType.TrendPower_Line)) {
                                    green = true;
                                }

                                if (red && green) {
                                    host.resetSelection();
                                    break;
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {    //取消按鈕
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling before completion only reverts the line to defaultColor; once
                        // completed is set, the line is dropped from lines instead.
                        if (!completed) {
                            line.setColor(defaultColor);
                        } else {
                            lines.remove(line);
                        }

                        refresh();
                        dialog.dismiss();
                    }
                }
        );

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For the divergence product, nothing is drawn unless the main chart reports a begin or
        // end index status. That early return also skips the channel nav and footer updates below.
        if (Quadetec.isDivergenceTipsProduct()) {
            if (!host.mainChart.getBeginIndexStatus() && !host.mainChart.getEndIndexStatus()) {
                return;
            }
        }
        // Exactly one routine runs per frame, and the Q98F check takes precedence over
        // altDrawMode.
        if(Quadetec.isQ98FProduct()){
            drawTrendLines2(canvas);
        }else if (altDrawMode) {
            drawTrendLines(canvas);
        } else {
            drawAll(canvas);
            // A false value set through setDrawEnabled therefore lasts for only one drawAll pass
            // before it is switched back on.
            drawEnabled = true;
        }

        if (Quadetec.hasChannelNav()) {
            host.mainChart.updateChannelNav();
        }

        if (Quadetec.hasChannelFooter()) {
            host.mainChart.updateChannelFooter();
        }
    }

	/**
	 * Clears hitLines and goldLines as well as lines, but anchorList and the static flags keep
	 * their values.
	 */
	public void resetAll() {
		lines.clear();
		hitLines.clear();
		goldLines.clear();
		gainList.clear();
		dirty = false;
        selectedLine2 = null;
		refresh();
	}
     public void clearNonPowerLines() {
		 List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
		 // Iterates the original list while removing from the copy, so removal cannot disturb the
		 // iteration; this method does not repaint, so the caller must call refresh.
		 for(ChartLine line:lines) {
			 if(!line.lineType.equals(LineType.TrendPower_Line)) {
				 lines2.remove(line);
			 }
		 }
		 // Reassigning the field means any code still holding the old list reference keeps the old
		 // contents.
		 lines=lines2;
         
	 }
     /**
      * Drops trend power lines that are not marked; like clearNonPowerLines it does not repaint.
      */
     public void clearUnfinishedPower(){
    	 List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
		 for(ChartLine line:lines) {
			 if(line.lineType.equals(LineType.TrendPower_Line)&&line.isMarked()==false) {
				 lines2.remove(line);
			 }
		 }
		 lines=lines2;
     }

    /**
     * The opposite filter to clearUnfinishedPower: marked trend power lines are removed, and the
     * view repaints.
     */
    public void clearFinishedPower(){
        List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
        for(ChartLine line:lines) {
            if(line.lineType.equals(LineType.TrendPower_Line)&&line.isMarked()==true) {
                lines2.remove(line);
            }
        }
        lines=lines2;
        refresh();
    }

    // Keeps only trend power lines whose row index is not 0
    public void clearInactivePower(){
        List<ChartLine> lines2=new ArrayList<ChartLine>(lines);
        for(ChartLine line:lines) {
            // When the outer check finds a power line, the inner "not a power line" test is always
            // false, so a line is removed when it is not a power line or its row index is 0.
            // Example: a power line at row 0 is removed, one at row 3 is kept, and a plain trend
            // line is removed.
            if(!(line.lineType.equals(LineType.TrendPower_Line)&&(!line.lineType.equals(LineType.TrendPower_Line)|| line.getRowIndex() != 0))) {
                lines2.remove(line);
            }
        }
        lines=lines2;
        refresh();
    }

    public void refresh() {
		invalidate();
	}

	/**
	 * Writes the static flag, so the value applies to every instance; only this view is
	 * invalidated.
	 */
	public void setDrawEnabled(boolean value) {
		drawEnabled = value;
		invalidate();
	}

	/**
	 * Hit-tests a touch at (mX, mY) against every line using a 20-pixel tolerance. A segment runs
	 * from (getStartIndex, getEndIndex) to (getStepCount, getLevel), and one tap may remove
	 * several lines.
	 */
	public void removeLinesHit(int mX, int mY) {
		List<ChartLine> lines2 = new ArrayList<ChartLine>(lines);
        // With more than 10 lines the method returns early: nothing is removed and the main chart
        // is not invalidated.
        if(lines.size()>10){
            return;
        }

		for (ChartLine line : lines) {
			switch (line.lineType) {
			case Trend_Line:
				int x1 = line.getStartIndex();
				int y1 = line.getEndIndex();
				int x2 = line.getStepCount();
				int y2 = line.getLevel();
				// The cross product divided by the segment length gives the perpendicular distance
				// from the touch to the line through both ends. Integer division truncates it.
				// Example: ends (0,0) and (100,0) with a touch at (50,10) give 1000/100 = 10,
				// which is inside the 20 tolerance.
				int crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				int r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					// With angles in degrees, as the 90 and 180 bounds imply, an obtuse angle at
					// the touch between the vectors to the two ends places the touch between the
					// ends. In the example, (50,10) and (-50,10) form about 157 degrees, a hit; a
					// touch at (150,5) gives about 1 degree and is rejected.
					double angle2 = angleBetween(p1, p2);
					if ((angle2 > 90 && angle2 < 180) && distance < 20) {
						lines2.remove(line);
						if (TabFragment.chartFullScreen) { //若為全螢幕時，需一併刪除 Line 旁邊的高低點指標。
							// Also removes every line whose isLocked() equals the hit line's, the
							// hit line included, and every anchor whose isVisible() equals that
							// same value.
							for (ChartLine l : lines) {
								if (l.isLocked() == line.isLocked()) {
									lines2.remove(l);
								}
							}
							List<HighLowMarker> aList = new ArrayList<HighLowMarker>(anchorList);
							for (HighLowMarker l : anchorList) {
								if (l.isVisible() == line.isLocked()) {
									aList.remove(l);
								}
							}
							completed = false;
							anchorList = new ArrayList<HighLowMarker>(aList);
						}

                        // The full-screen branch above sets completed to false, so editing2 can
                        // only be switched on here outside full screen.
                        if(completed==true&&TaChartFragment.actionMode==HighLowMode.SetHighLowPoint){
                            editing2=true;
                        }
					}

				}

				break;
			case Parallel_Line:
				int	xx1 = line.getStartIndex();
				int	yy1 = line.getEndIndex();
				int	xx2 = line.getStepCount();
				int	yy2 = line.getLevel();
				int crossProduct1 = (int) ((xx2 - xx1) * (mY - yy1) - (mX - xx1) * (yy2 - yy1));
				int r1 = (int) Math.sqrt(Math.abs(Math.pow(xx1 - xx2, 2)+Math.pow(yy1 - yy2, 2)));
				if (r1 != 0) {
					int distance1 = Math.abs(crossProduct1 / r1);
					Point p1 = new Point();
					p1.set(mX - xx1, mY - yy1);
					Point p2 = new Point();
					p2.set(mX - xx2, mY - yy2);
					double angle3 = angleBetween(p1, p2);
					double angle4 = 0.0;
					int distance2 = 0;
					ChartLine l = line.subLine;
					// With no subLine, angle4 stays 0 and distance2 stays 0, so the second half of
					// the hit test below can never pass.
					if (l != null) {
						xx1 = line.subLine.getStartIndex();
						yy1 = line.subLine.getEndIndex();
						xx2 = line.subLine.getStepCount();
						yy2 = line.subLine.getLevel();
						int crossProduct2 = (int) ((xx2 - xx1) * (mY - yy1) - (mX - xx1) * (yy2 - yy1));
						int r2 = (int) Math.sqrt(Math.abs(Math.pow(xx1 - xx2, 2)+Math.pow(yy1 - yy2, 2)));
						if (r2 != 0) {
							distance2 = Math.abs(crossProduct2 / r2);
							Point p3 = new Point();
							p3.set(mX - xx1, mY - yy1);
							Point p4 = new Point();
							p4.set(mX - xx2, mY - yy2);
							angle4 = angleBetween(p3, p4);
						}
					}
					if (((angle3 > 90 && angle3 < 180) && distance1 < 20) || ((angle4 > 90 && angle4 < 180) && distance2 < 20)) {
						lines2.remove(line);
						if (TabFragment.chartFullScreen) { //若為全螢幕時，需一併刪除 Line 旁邊的高低點指標。
							// Clearing lines2 empties the result, so every line ends up removed,
							// including lines that come later in the loop, along with every
							// anchor.
							lines2.clear();
							anchorList.clear();
							completed = false;
						}
					}
				}
				break;
			case Speed_Line:
				// Tests the main segment, then subLines[0] and subLines[1]; a hit breaks only this
				// for loop. x1..y2 are the variables declared in the Trend_Line case, since the
				// whole switch shares one scope.
				for (int i = 0; i < 3; i++) {
					if (i == 0) {
						int	x21 = line.getStartIndex();
						int	y21 = line.getEndIndex();
						int	x22 = line.getStepCount();
						int	y22 = line.getLevel();

						int crossProduct2 = ((x22 - x21) * (mY - y21) - (mX - x21) * (y22 - y21));
						int r2 = (int) Math.sqrt(Math.abs(Math.pow(x21 - x22, 2)+Math.pow(y21 - y22, 2)));
						if (r2 != 0) {
							int distance = Math.abs(crossProduct2 / r2);
							Point p1 = new Point();
							p1.set(mX - x21, mY - y21);
							Point p2 = new Point();
							p2.set(mX - x22, mY - y22);
							double angle2 = angleBetween(p1, p2);
							if ((angle2 > 90 && angle2 < 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					} else {
						x1 = line.subLines[i - 1].getStartIndex();
						y1 = line.subLines[i - 1].getEndIndex();
						x2 = line.subLines[i - 1].getStepCount();
						y2 = line.subLines[i - 1].getLevel();

						int crossProduct2 = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						int r2 = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r2 != 0) {
							int distance = Math.abs(crossProduct2 / r2);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle2 = angleBetween(p1, p2);
							if ((angle2 > 90 && angle2 < 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					}

				}
				break;
			case Gold_Segment:
                        // A gold segment is hit on horizontal levels only, and mX is ignored.
                        // Example: an endIndex of 100 with a subLine endIndex of 300 gives diff
                        // 200 and levels 100, 176.4, 200, 223.6 and 300; mY 180 is 3.6 from 176.4,
                        // so the segment is removed.
                        int diff = line.subLine.getEndIndex() - line.getEndIndex();

                        if (Math.abs(line.getEndIndex() - mY) < 20
                                || Math.abs(line.getEndIndex() + diff * 0.382F - mY) < 20
                                || Math.abs(line.getEndIndex() + diff * 0.5F - mY) < 20
                                || Math.abs(line.getEndIndex() + diff * 0.618F - mY) < 20
                                || Math.abs(line.getEndIndex() + diff - mY) < 20) {
                            lines2.remove(line);
                            // Inside a switch case and outside any loop, this break leaves the
                            // switch.
                            break;
                        }

                break;
			case GannAngle_Line:
				// The main segment is tested first, and a hit here leaves the switch. Otherwise
				// the loop repeats that test at i == 0 and then tests subLines[0] through
				// subLines[5].
				x1 = line.getStartIndex();
				y1 = line.getEndIndex();
				x2 = line.getStepCount();
				y2 = line.getLevel();
				crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					double angle5 = angleBetween(p1, p2);
					if ((angle5 > 90 && angle5 < 180) && distance < 20) {
						lines2.remove(line);
						break;
					}
				}

				for (int i = 0; i < 7; i++) {
					if (i == 0) {
						x1 = line.getStartIndex();
						y1 = line.getEndIndex();
						x2 = line.getStepCount();
						y2 = line.getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle5 = angleBetween(p1, p2);
							if ((angle5 > 90 && angle5 < 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					} else {
						x1 = line.subLines[i - 1].getStartIndex();
						y1 = line.subLines[i - 1].getEndIndex();
						x2 = line.subLines[i - 1].getStepCount();
						y2 = line.subLines[i - 1].getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle5 = angleBetween(p1, p2);
							if ((angle5 > 90 && angle5 < 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					}
				}

				break;
			case Gold_Fan:
				// Tests the main segment, then subLines[0] through subLines[2].
				for (int i = 0; i < 4; i++) {
					if (i == 0) {
						x1 = line.getStartIndex();
						y1 = line.getEndIndex();
						x2 = line.getStepCount();
						y2 = line.getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle6 = angleBetween(p1, p2);
							if ((angle6 > 90 && angle6 < 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					} else {
						x1 = line.subLines[i - 1].getStartIndex();
						y1 = line.subLines[i - 1].getEndIndex();
						x2 = line.subLines[i - 1].getStepCount();
						y2 = line.subLines[i - 1].getLevel();
						crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
						r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
						if (r != 0) {
							int distance = Math.abs(crossProduct / r);
							Point p1 = new Point();
							p1.set(mX - x1, mY - y1);
							Point p2 = new Point();
							p2.set(mX - x2, mY - y2);
							double angle6 = angleBetween(p1, p2);
							if ((angle6 > 90 && angle6 < 180) && distance < 20) {
								lines2.remove(line);
								break;
							}
						}
					}
				}
				break;
			case Gold_Arc:
				x1 = line.getStartIndex();
				y1 = line.getEndIndex();
				x2 = line.getStepCount();
				y2 = line.getLevel();
				crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					double angle = angleBetween(p1, p2);
					if ((angle > 90 && angle < 180) && distance < 20) {
						lines2.remove(line);
						break;
					}
				}

                // The radius is the full-precision distance between the two ends. The arc counts
                // as hit when the touch lies inside a square centered on (getStepCount, getLevel)
                // with a half side of radius times 0.618. Example: ends (0,0) and (30,40) give
                // radius 50 and half side 30.9, so a touch at (50,60) is a hit.
                float  ra = (float) (Math.sqrt( Math.pow( line.getStepCount() - line.getStartIndex(), 2 ) + Math.pow( line.getLevel() - line.getEndIndex(), 2 ) ));
                if( (mX > line.getStepCount() - ra*0.618) && (mX < line.getStepCount() + ra*0.618) &&
                        (mY > line.getLevel() - ra*0.618)    && (mY < line.getLevel() + ra*0.618) )
                {  lines2.remove(line);  }
                break;
			case Fibonacci_Turn:
				// Walks the bars at startBar + fibonacci(i) - 1 from i = 1 until they pass the
				// period's bar count. A touch within 20 pixels horizontally of any such bar's x
				// removes the line, and mY is ignored.
				for (int i = 1;(line.getStartBar()+fibonacci(i)-1) <= host.getPeriod().getBarCount(); i++) {
                    int x = ((int) (barXForIndex(line.getStartBar()+fibonacci(i)-1)));
					if (Math.abs(x - mX) < 20) {
						lines2.remove(line);
						break;
					}
				}
				break;
			case TrendPower_Line:
				x1 = line.getStartIndex();
				y1 = line.getEndIndex();
				x2 = line.getStepCount();
				y2 = line.getLevel();
				crossProduct = ((x2 - x1) * (mY - y1) - (mX - x1) * (y2 - y1));
				r = (int) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)+Math.pow(y1 - y2, 2)));
				if (r != 0) {
					int distance = Math.abs(crossProduct / r);
					Point p1 = new Point();
					p1.set(mX - x1, mY - y1);
					Point p2 = new Point();
					p2.set(mX - x2, mY - y2);
					double angle = angleBetween(p1, p2);
					if ((angle > 90 && angle < 180) && distance < 20) {
                        // While the portfolio selection is locked, only power lines with row index
                        // 0 are removed by this check.
                        if (!TabFragment.portfolioSelectionLocked||line.getRowIndex()==0){
                        	lines2.remove(line);
                        }
                        // The isLocked match below always includes the hit line itself, so in full
                        // screen the hit line is removed even when the lock check above kept it.
                        if (TabFragment.chartFullScreen) { //若為全螢幕時，需一併刪除 Line 旁邊的高低點指標。
                            for (ChartLine l : lines) {
                                if (l.isLocked() == line.isLocked()) {
                                    lines2.remove(l);
                                }
                            }
                        }
					}
				}
				break;
			default:
				break;
			}
		}
		// Publishes the filtered copy and invalidates the main chart, not this view.
		lines = lines2;
        host.mainChart.invalidate();
	
	}
}
