/*
 * Draws saved chart annotations of the kinds listed in LineType on a View whose height follows the
 * host fragment's main chart, and adds new trend lines from two touch points. Each ChartLine keeps
 * its anchors as bar indices and prices. On every pass, drawTrendLines converts them to pixels
 * with barXForIndex and yForValue, shifted by the shared indexOffset. It writes the results back
 * into the line's startIndex/endIndex/stepCount/level fields, which Canvas.drawLine reads as x1,
 * y1, x2, y2. One linePaint is reused for every line, and the static flags and colours are shared
 * by all instances. host must be set before drawing or adding a line, because both paths
 * dereference it.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom View with no constructor shown, so the default View constructors apply. State lives
 * partly in static fields, which every instance shares, and partly in the per-instance line lists.
 */
public class trendlinechart extends View {
	/**
	 * These run at class load, so Quadetec.appContext() must already return a context the first
	 * time this class is touched.
	 */
	static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");
	/**
	 * Built at class load like the store above, so it needs the same application context to be
	 * available.
	 */
	static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
	public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final int orchidColor = Color.parseColor("#BA55D3");
	/**
	 * Chosen once at class load from the boolean preference BtnMoreDown, which defaults to true. A
	 * later change to that preference reaches this field only if code reassigns it.
	 */
	public static int downColor = Color.parseColor(Quadetec.appContext().getSharedPreferences(
			"q98_action_plan", 0).getBoolean(
					"BtnMoreDown", true)?"#228B22":"#FF0000");
	public static final int blueColor = Color.parseColor("#0072E3");
	public static final int goldColor = Color.parseColor("#FFD700");
	/**
	 * Fixed at class load from TabFragment.dayNightFlag. The TrendPower_Line branch instead reads
	 * the flag on each draw, so the two can disagree after a theme switch.
	 */
	private static int defaultColor = TabFragment.dayNightFlag ? Color.WHITE : Color.BLACK;


	/**
	 * Subtracted from every stored bar index before it is converted to a pixel x in
	 * drawTrendLines. Being static, it shifts the lines of every instance at once.
	 */
	public static int indexOffset = 0;
	/**
	 * drawTrendLines asks the host to refresh its charts after a layout change only while this is
	 * true.
	 */
	public static boolean drawEnabled = true;
	public static boolean autoUpdate = false;
	public static boolean showLabels = false;
	public static boolean editing2 = false;
	/**
	 * When true, plain Trend_Line strokes are drawn 4 px wide instead of 2.
	 */
	public static boolean showFan = false;
	public static boolean completed = false;
	public static boolean autoSupport = false;

	public static MotionEvent touchEvent = null;
	public static boolean confirmed = false;

	public static boolean changed = false;

	public enum LineType {
		Last_Record, Trend_Line, Parallel_Line, Gold_Segment, GannAngle_Line, Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;
		/**
		 * Indices 0 to 10 follow declaration order, so the result matches ordinal(). Any other
		 * value, for example -1 or 11, falls back to Trend_Line rather than throwing.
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

	public enum HighLowMode {
		SetHighLowPoint, 
		System_Support,
		NONE;
		/**
		 * Only 0 and 1 are mapped, so NONE is never returned here. Index 2 or any out-of-range
		 * value yields System_Support.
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
		Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;
		/**
		 * Indices 0 to 4 match declaration order. Any other value gives Action_Default_Line, the
		 * same result as index 4.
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
	/**
	 * Holds one arc's drawing parameters. The getters are read in Canvas.drawArc argument order:
	 * oval bounds, start angle, sweep angle and the useCenter flag.
	 */
	public class ArcLevel {
		RectF bounds;
		/**
		 * Despite its name, this holds the value returned by getStartAngle.
		 */
		float leftEdge;
		/**
		 * Returned by getBottom, which the Gold_Arc branch passes to drawArc in the sweep-angle
		 * position.
		 */
		float bottom;
		/**
		 * Returned by isVisible, which lands in drawArc's useCenter slot.
		 */
		boolean visible;
		/**
		 * Copied from the static defaultColor when the object is built, and it has no setter here.
		 */
		int color = defaultColor;
		public void setBounds(RectF bounds) {
			this.bounds = bounds;
		}
		public void setStartAngle(float leftEdge) {
			this.leftEdge = leftEdge;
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
	/**
	 * Receives the raw line colour in the TrendPower_Line branch, including -1 or black, which
	 * linePaint replaces with the day/night colour.
	 */
	Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint();

	ChartLine selectedLine;
	/**
	 * Supplies the data list, the main chart, the visible-line list and the resources. It must be
	 * non-null before drawTrendLines or addTrendLine runs.
	 */
	TaChartFragment host;
	int startIndex = 0, maxPoints = 800;
	public List<TrendLineView.HighLowMarker> anchorList = new ArrayList<TrendLineView.HighLowMarker>();

	/**
	 * Drawn in list order on each pass. addTrendLine stops adding once the list holds 10 entries.
	 */
	public List<ChartLine> lines = new ArrayList<ChartLine>();

	public List<ChartLine> hitLines = new ArrayList<ChartLine>();

	public boolean dirty = false;
	private boolean enabled = true;

	/**
	 * Converts each stored line from bar/price anchors to pixels, adjusts it for its type, and
	 * draws it plus any derived sub-lines. Coordinates written back into each ChartLine persist
	 * between passes. The Parallel_Line test reads them before they are recomputed.
	 */
	private void drawTrendLines(Canvas canvas) {

		// Extra height of the value bar shown in period 6
		float androidtoolbar = 0;
		// The dimension is added to both the top and the bottom of the drawing band, so everything
		// shifts down by that amount.
		if(TrendLineView.defaultPeriod == 6)
			androidtoolbar = host.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
		List<TrendLineView.HighLowMarker> hl = new ArrayList<TrendLineView.HighLowMarker>();

		List<Object> mlist = new ArrayList<Object>();
		// A copy of the host data, used only by filled TrendPower_Line entries to locate the first
		// element of the main chart's list.
		mlist.addAll(host.getMainData());


		// When some line is not a TrendPower_Line, the layout check runs with true, and with an
		// empty list it runs with false. When every line is a TrendPower_Line, no check is made at
		// all.
		if (!Quadetec.isDivergenceTipsProduct() && Quadetec.showAds) {
			if (lines.size() != 0) {
				boolean Trend_Line = false;
				for (ChartLine chartLine : lines) {
					if (!chartLine.getLineType().equals(LineType.TrendPower_Line)) {
						Trend_Line = true;
						break;
					}
				}

				if (drawEnabled && Trend_Line && host.mainChart.checkLayoutChanged(true)){
					host.refreshCharts();
				}
			} else if (drawEnabled && host.mainChart.checkLayoutChanged(false)){
				host.refreshCharts();
			}

		}

		// Keeps this view's height within 5 px of the main chart's height minus 16 plus the bar
		// height. With a main chart of 616 and no bar, the target is 600. A height of 603 draws
		// normally, while 590 triggers setheight(600) and skips drawing on this pass.
		if (Math.abs(getHeight() - (host.mainChart.getHeight() - 16 + androidtoolbar)) > 5) {
			setheight((int) (host.mainChart.getHeight() - 16 + androidtoolbar));
			return;
		}
		// Read only by TrendPower_Line, to decide whether its end may be clamped to the chart's
		// end index.
		List<ChartLine> visibleLines = host.getVisibleLines();


		for (ChartLine chartLine : lines) {
			// top and bottom are reset for each line, because the Gold_Fan and Speed_Line branches
			// overwrite bottom.
			float top = 0 + androidtoolbar;
			float bottom = host.mainChart.getHeight() - 16 + androidtoolbar;
			// indexOf returns the first equal element, so a line listed twice always reports its
			// first position.
			MainContentChart.currentLineIndex = lines.indexOf(chartLine);

			// linePaint is shared across all lines, so the width is reset here; several branches
			// raise it to 4 or 5.
			linePaint.setStrokeWidth(2);

			// Last_Record and Square have no branch of their own and draw nothing through the
			// default case.
			switch (chartLine.lineType) {
			case TrendPower_Line:
				// An inactive TrendPower_Line keeps its previous coordinates and is not drawn.
				if (!chartLine.isActive()) {
					break;
				}
				// First pass: anchor pixels go into the coordinate fields so that lineCoordinate
				// can use them as the line's two points.
				chartLine.setStartIndex ((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setEndIndex ((int) yForValue(chartLine.getStartBar() - indexOffset, chartLine.getStartPrice()));
				chartLine.setStepCount((int) barXForIndex(chartLine.getEndBar() - indexOffset));
				chartLine.setLevel((int) yForValue(chartLine.getEndBar() - indexOffset, chartLine.getEndPrice()));

				float s,e;
				// If the toggle is on, or both the column and row indices are non-zero, the line
				// is clipped to those two bars. Otherwise it is stretched from the top edge to the
				// bottom edge.
				if (Quadetec.isToggleEnabled() || (chartLine.getColumnIndex() != 0 && chartLine.getRowIndex() != 0)) {
					int listSize = host.getMainData().size();
					int endIndex = host.mainChart.getEndIndex();
					int cIndex = chartLine.getColumnIndex();
					int rIndex = chartLine.getRowIndex();
					// Clamping happens only when the chart's end index runs past the loaded data
					// and the line is visible. The larger of the two indices, or cIndex on a tie,
					// becomes endIndex - 1. For example, with listSize 100, endIndex 120, c 40 and
					// r 90, r becomes 119.
					if (endIndex > listSize) {
						if (visibleLines.contains(chartLine)) {
							if (cIndex < rIndex) {
								rIndex = endIndex - 1;
							} else {
								cIndex = endIndex - 1;
							}
						}
					}

					// s is always taken from the earlier anchor bar. top and bottom are then
					// recomputed as the line's y at s and at e.
					if (chartLine.getStartBar() < chartLine.getEndBar()) {
						s = barXForIndex(cIndex - indexOffset);
						e = barXForIndex(rIndex - indexOffset);

						top = lineCoordinate(chartLine, s, false);
						bottom = lineCoordinate(chartLine, e, false);
					} else {
						s = barXForIndex(rIndex - indexOffset);
						e = barXForIndex(cIndex - indexOffset);

						top = lineCoordinate(chartLine, s, false);
						bottom = lineCoordinate(chartLine, e, false);
					}
				}
				else {
					// Here lineCoordinate is given a y value (top or bottom) and returns an x, so
					// s and e are where the line meets those edges.
					s = lineCoordinate(chartLine, top, true);
					e = lineCoordinate(chartLine, bottom, true);
				}

				// Fit an overly wide filled line to the loaded data
				if (chartLine.isFilled() && Math.abs(s-e) > 2500) {
					s = barXForIndex(mlist.indexOf(host.mainChart.getMlist().get(0)) - indexOffset);
					e = barXForIndex(mlist.size() - indexOffset);

					top = lineCoordinate(chartLine, s, false);
					bottom = lineCoordinate(chartLine, e, false);
				}

				if (chartLine.getEndIndex() == chartLine.getLevel()) {//Draw Straight Line
					// A horizontal line keeps its y for both ends, and only the x values are
					// replaced by s and e.
					chartLine.setStartIndex((int) s);
					chartLine.setEndIndex(chartLine.getEndIndex());
					chartLine.setStepCount((int) e);
					chartLine.setLevel(chartLine.getEndIndex());
				} else {
					chartLine.setStartIndex((int) s);
					chartLine.setEndIndex((int) top);
					chartLine.setStepCount((int) e);
					chartLine.setLevel((int) bottom);
				}

				linePaint.setStrokeWidth(5);

				// A colour of -1 or black is replaced by white or black according to the current
				// day/night flag.
				if (chartLine.getColor() != -1 && chartLine.getColor() != Color.BLACK) {
					linePaint.setColor(chartLine.getColor());
				} else {
					if (TabFragment.dayNightFlag) {
						linePaint.setColor(Color.WHITE);
					} else {
						linePaint.setColor(Color.BLACK);
					}
				}

				dashPaint.setColor(chartLine.getColor());

				if (chartLine.isFilled()) {
					linePaint.setStrokeWidth(5);
					// Dash pattern: 8 px drawn, 6 px gap, with a phase of 1.
					DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8,6,8,6},1);
					drawDashedLine(chartLine.getStartIndex(),  chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), canvas, dashPathEffect);
				} else {
					// The shared paint's path effect is cleared before a solid draw, so no earlier
					// dash leaks into this line.
					linePaint.setPathEffect(null);
					canvas.drawLine(chartLine.getStartIndex(),
							chartLine.getEndIndex(), chartLine.getStepCount(), 
							chartLine.getLevel(), linePaint);
				}
				break;

			case Trend_Line:
				// Same first pass as TrendPower_Line. Here there is no toggle test and no clamping
				// to the chart's end index.
				chartLine.setStartIndex ((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setEndIndex ((int) yForValue(chartLine.getStartBar() - indexOffset, chartLine.getStartPrice()));
				chartLine.setStepCount((int) barXForIndex(chartLine.getEndBar() - indexOffset));
				chartLine.setLevel((int) yForValue(chartLine.getEndBar() - indexOffset, chartLine.getEndPrice()));

				// A zero column or row index makes the line run from the top edge to the bottom
				// edge. Otherwise it is clipped to the two stored bars, taken in bar order.
				if (chartLine.getColumnIndex() == 0 || chartLine.getRowIndex() == 0) {
					s = lineCoordinate(chartLine, top, true);
					e = lineCoordinate(chartLine, bottom, true);
				} else {
					if (chartLine.getStartBar() < chartLine.getEndBar()) {
						s = barXForIndex(chartLine.getColumnIndex() - indexOffset);
						e = barXForIndex(chartLine.getRowIndex() - indexOffset);

						top = lineCoordinate(chartLine, barXForIndex(chartLine.getColumnIndex() - indexOffset), false);
						bottom = lineCoordinate(chartLine, barXForIndex(chartLine.getRowIndex() - indexOffset), false);

					} else {
						s = barXForIndex(chartLine.getRowIndex() - indexOffset);
						e = barXForIndex(chartLine.getColumnIndex() - indexOffset);

						top = lineCoordinate(chartLine, barXForIndex(chartLine.getRowIndex() - indexOffset), false);
						bottom = lineCoordinate(chartLine, barXForIndex(chartLine.getColumnIndex() - indexOffset), false);
					}
				}

				if (chartLine.getEndIndex() == chartLine.getLevel()) {//Draw Straight Line
					// A horizontal trend line spans x 0 to 9999 whatever the view width.
					chartLine.setStartIndex(0);
					chartLine.setEndIndex(chartLine.getEndIndex());
					chartLine.setStepCount(9999);
					chartLine.setLevel(chartLine.getEndIndex());
				} else {
					chartLine.setStartIndex((int) s);
					chartLine.setEndIndex((int) top);
					chartLine.setStepCount((int) e);
					chartLine.setLevel((int) bottom);
				}

				if (showFan) {
					linePaint.setStrokeWidth(4);
				} else {
					linePaint.setStrokeWidth(2);
				}

				// In the trend product outside full screen, the class-load defaultColor is used
				// instead of the line's own colour.
				if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
					linePaint.setColor(defaultColor);
				} else {
					linePaint.setColor(chartLine.getColor());
				}

				// A filled line overrides the colour and width chosen above with gold, 5 px and a
				// dash.
				if (chartLine.isFilled()) {
					linePaint.setStrokeWidth(5);
					linePaint.setColor(goldColor);
					DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8,6,8,6},1);
					drawDashedLine(chartLine.getStartIndex(),  chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), canvas, dashPathEffect);
				} else {
					canvas.drawLine(chartLine.getStartIndex(),
							chartLine.getEndIndex(), chartLine.getStepCount(), 
							chartLine.getLevel(), linePaint);
				}
				break;
			case Parallel_Line:
				// This test reads the y values left from the previous pass or from creation. A gap
				// under 6 px, for example 300 against 303, draws a full-width horizontal line at
				// the start price. When both values are 0, as on a line never positioned, the
				// slanted branch runs.
				if (Math.abs(chartLine.getEndIndex() - chartLine.getLevel()) < 6 && (chartLine.getEndIndex() != 0 || chartLine.getLevel() != 0)) {//Draw Parallel Line

					chartLine.setStartIndex(0);
					chartLine.setEndIndex((int) yForValue(0, chartLine.getStartPrice()));
					chartLine.setStepCount(getWidth());
					chartLine.setLevel((int) yForValue(0, chartLine.getStartPrice()));

					linePaint.setColor(chartLine.getColor());
					canvas.drawLine(chartLine.getStartIndex(),
							chartLine.getEndIndex(), chartLine.getStepCount(), 
							chartLine.getLevel(), linePaint);

				} else {
					chartLine.setStartIndex ((int) barXForIndex(chartLine.getStartBar() - indexOffset));
					chartLine.setEndIndex ((int) yForValue(chartLine.getStartBar() - indexOffset, chartLine.getStartPrice()));
					chartLine.setStepCount((int) barXForIndex(chartLine.getEndBar() - indexOffset));
					chartLine.setLevel((int) yForValue(chartLine.getEndBar() - indexOffset, chartLine.getEndPrice()));
					// The slanted line is extended to meet the top and bottom edges of the band.
					float leftEdge = lineCoordinate(chartLine, top, true);
					float rightEdge = lineCoordinate(chartLine, bottom, true);

					chartLine.setStartIndex((int) leftEdge);
					chartLine.setEndIndex((int) top);
					chartLine.setStepCount((int) rightEdge);
					chartLine.setLevel((int) bottom);

					if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
						linePaint.setColor(defaultColor);
					} else {
						linePaint.setColor(chartLine.getColor());
					}

					if (chartLine.isFilled()) {
						linePaint.setStrokeWidth(5);
						linePaint.setColor(goldColor);
						DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8,6,8,6},1);
						linePaint.setPathEffect(dashPathEffect);

						Path p = new Path();
						p.moveTo(chartLine.getStartIndex(), chartLine.getEndIndex());
						// The control point equals the start point, so this quadratic curve traces
						// the straight segment from start to end with the dash applied.
						p.quadTo(chartLine.getStartIndex(),  chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel());
						canvas.drawPath(p, linePaint);
						linePaint.setPathEffect(null);
					} else {
						canvas.drawLine(chartLine.getStartIndex(),
								chartLine.getEndIndex(), chartLine.getStepCount(), 
								chartLine.getLevel(), linePaint);
					}

				}
				// The sub-line is created on first use and reused on later passes.
				if (chartLine.subLine == null) {
					chartLine.subLine = new ChartLine();
				}

				// This reads the values just written. After the horizontal branch, both y values
				// are equal, giving a gap of 0. After the slanted branch, they are top and bottom,
				// whose gap is the band height. So the sub-line is horizontal exactly when the
				// main line was, unless the band is under 6 px.
				if ((Math.abs(chartLine.getEndIndex() - chartLine.getLevel()) < 6)) {
					if(chartLine.subLine == null) {
						chartLine.subLine = new ChartLine();
					}
					if(chartLine.subLine != null) {
						chartLine.subLine.setStartIndex(0);
						// The sub-line is horizontal at the value returned by getSlope, passed as
						// the price at the line's point index.
						chartLine.subLine.setEndIndex((int) yForValue(chartLine.getPointIndex() - indexOffset, chartLine.getSlope()));
						chartLine.subLine.setStepCount(getWidth());
						chartLine.subLine.setLevel((int) yForValue(chartLine.getPointIndex() - indexOffset, chartLine.getSlope()));

						if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
							linePaint.setColor(defaultColor);
						} else {
							linePaint.setColor(chartLine.subLine.getColor());
						}

						if (chartLine.isFilled()) {
							linePaint.setStrokeWidth(5);
							linePaint.setColor(goldColor);
							DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8,6,8,6},1);
							drawDashedLine(chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex(), chartLine.subLine.getStepCount(), chartLine.subLine.getLevel(), canvas, dashPathEffect);
						} else {

							canvas.drawLine(chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex(), chartLine.subLine.getStepCount(), chartLine.subLine.getLevel(), linePaint);
						}
					}
				} else {
					// The sub-line is anchored at the point index and the getSlope value. The
					// four-argument lineCoordinate is then given the main line and this anchor,
					// and returns the x at the top and at the bottom.
					chartLine.subLine.setStartIndex ((int) barXForIndex(chartLine.getPointIndex() - indexOffset));
					chartLine.subLine.setEndIndex ((int) yForValue(chartLine.getPointIndex() - indexOffset, chartLine.getSlope()));

					float leftEdge1 = lineCoordinate(chartLine, top, chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex());
					float rightEdge1 = lineCoordinate(chartLine, bottom, chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex());
					// After the slanted branch this holds only when top equals bottom. The
					// sub-line's y values are then left as they are: the anchor y, and the level
					// from an earlier pass.
					if(chartLine.getEndIndex() == chartLine.getLevel()){
						chartLine.subLine.setStartIndex((int) leftEdge1);
						chartLine.subLine.setStepCount((int) rightEdge1);
						if(chartLine.subLine != null){
							if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
								linePaint.setColor(defaultColor);
							} else {
								linePaint.setColor(chartLine.subLine.getColor());
							}

							if (chartLine.isFilled()) {
								linePaint.setStrokeWidth(5);
								linePaint.setColor(goldColor);
								DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8,6,8,6},1);
								drawDashedLine(chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex(), chartLine.subLine.getStepCount(), chartLine.subLine.getLevel(), canvas, dashPathEffect);
							} else {
								canvas.drawLine(chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex(), chartLine.subLine.getStepCount(), chartLine.subLine.getLevel(), linePaint);
							}
						}
					} else {
						chartLine.subLine.setStartIndex((int) leftEdge1);
						chartLine.subLine.setEndIndex((int) top);
						chartLine.subLine.setStepCount((int) rightEdge1);
						chartLine.subLine.setLevel((int) bottom);

						if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
							linePaint.setColor(defaultColor);
						} else {
							linePaint.setColor(chartLine.subLine.getColor());
						}

						if (chartLine.isFilled()) {
							linePaint.setStrokeWidth(5);
							linePaint.setColor(goldColor);
							DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8,6,8,6},1);
							drawDashedLine(chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex(), chartLine.subLine.getStepCount(), chartLine.subLine.getLevel(), canvas, dashPathEffect);
						} else{ 
							canvas.drawLine(chartLine.subLine.getStartIndex(),
									chartLine.subLine.getEndIndex(), chartLine.subLine.getStepCount(), 
									chartLine.subLine.getLevel(), linePaint);
						}
					}
				}
				break;
			case Gold_Segment:

				//Draw Parallel Line
				chartLine.setStartIndex(0);
				// Both y values come from the start price, so the main line is a full-width
				// horizontal line.
				chartLine.setEndIndex((int) yForValue(0, chartLine.getStartPrice()));
				chartLine.setStepCount(getWidth());
				chartLine.setLevel((int) yForValue(0, chartLine.getStartPrice()));

				linePaint.setColor(chartLine.getColor());
				canvas.drawLine(chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), linePaint);

				if (chartLine.subLine == null) {
					chartLine.subLine = new ChartLine();
				}

				chartLine.subLine.setStartIndex(0);
				// The sub-line is a full-width horizontal line at the value returned by getSlope.
				chartLine.subLine.setEndIndex((int) yForValue(0, chartLine.getSlope()));
				chartLine.subLine.setStepCount(getWidth());
				chartLine.subLine.setLevel((int) yForValue(0, chartLine.getSlope()));

				linePaint.setColor(chartLine.subLine.getColor());
				canvas.drawLine(chartLine.subLine.getStartIndex(), chartLine.subLine.getEndIndex(), chartLine.subLine.getStepCount(), chartLine.subLine.getLevel(), linePaint);

				if (chartLine.isEnabled()) {

					// Three levels are placed at 38.2, 50 and 61.8 percent of the gap from the
					// main line to the sub-line. For main y 100 and sub y 300, the gap is 200 and
					// the levels land at 176, 200 and 223. subLines[0..2] are read without a null
					// check, so they must already exist.
					int height = chartLine.subLine.getEndIndex() - chartLine.getEndIndex();

					setCoordinates(chartLine.subLines[0], 0, (int) (chartLine.getEndIndex() + height * 0.382f), getWidth(), (int) (chartLine.getEndIndex() + height * 0.382f));
					setCoordinates(chartLine.subLines[1], 0, (int) (chartLine.getEndIndex() + height * 0.500f), getWidth(), (int) (chartLine.getEndIndex() + height * 0.500f));
					setCoordinates(chartLine.subLines[2], 0, (int) (chartLine.getEndIndex() + height * 0.618f), getWidth(), (int) (chartLine.getEndIndex() + height * 0.618f));

					linePaint.setColor(chartLine.subLines[0].getColor());
					canvas.drawLine(chartLine.subLines[0].getStartIndex(), chartLine.subLines[0].getEndIndex(), chartLine.subLines[0].getStepCount(), chartLine.subLines[0].getLevel(), linePaint);
					linePaint.setColor(chartLine.subLines[1].getColor());
					canvas.drawLine(chartLine.subLines[1].getStartIndex(), chartLine.subLines[1].getEndIndex(), chartLine.subLines[1].getStepCount(), chartLine.subLines[1].getLevel(), linePaint);
					linePaint.setColor(chartLine.subLines[2].getColor());
					canvas.drawLine(chartLine.subLines[2].getStartIndex(), chartLine.subLines[2].getEndIndex(), chartLine.subLines[2].getStepCount(), chartLine.subLines[2].getLevel(), linePaint);
				}
				break;
			case GannAngle_Line:
				chartLine.setStartIndex ((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setEndIndex ((int) yForValue(chartLine.getStartBar() - indexOffset, chartLine.getStartPrice()));
				chartLine.setStepCount((int) barXForIndex(chartLine.getEndBar() - indexOffset));
				chartLine.setLevel((int) yForValue(chartLine.getEndBar() - indexOffset, chartLine.getEndPrice()));
				// The main line is re-ended where it meets the top edge. halfBase is then read
				// from the line's stored x values after that update.
				float leftEdge = lineCoordinate(chartLine, top, true);
				setCoordinates(chartLine, chartLine.getStartIndex(), chartLine.getEndIndex(), (int) leftEdge, (int) top);

				float halfBase = chartLine.getStepCount() - chartLine.getStartIndex();
				float factor = chartLine.getEndIndex() - lineCoordinate(chartLine, getWidth(), false);
				float rightEdge = lineCoordinate(chartLine, getWidth(), false);

				// Only slot 0 is checked, so initSubLines is expected to fill all six slots used
				// below.
				if (chartLine.subLines[0] == null) {
					initSubLines(chartLine);
				}

				setCoordinates(chartLine.subLines[0], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) (chartLine.getStartIndex() + halfBase / 4f), 0);
				setCoordinates(chartLine.subLines[1], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) (chartLine.getStartIndex() + halfBase / 3f), 0);
				setCoordinates(chartLine.subLines[2], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) (chartLine.getStartIndex() + halfBase / 2f), 0);
				setCoordinates(chartLine.subLines[3], chartLine.getStartIndex(), chartLine.getEndIndex(), getWidth(), (int) (rightEdge + factor - factor / 4f));
				setCoordinates(chartLine.subLines[4], chartLine.getStartIndex(), chartLine.getEndIndex(), getWidth(), (int) (rightEdge + factor - factor / 3f));
				setCoordinates(chartLine.subLines[5], chartLine.getStartIndex(), chartLine.getEndIndex(), getWidth(), (int) (rightEdge + factor - factor / 2f));

				linePaint.setColor(chartLine.getColor());
				canvas.drawLine(chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[0].getColor());
				canvas.drawLine(chartLine.subLines[0].getStartIndex(), chartLine.subLines[0].getEndIndex(), chartLine.subLines[0].getStepCount(), chartLine.subLines[0].getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[1].getColor());
				canvas.drawLine(chartLine.subLines[1].getStartIndex(), chartLine.subLines[1].getEndIndex(), chartLine.subLines[1].getStepCount(), chartLine.subLines[1].getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[2].getColor());
				canvas.drawLine(chartLine.subLines[2].getStartIndex(), chartLine.subLines[2].getEndIndex(), chartLine.subLines[2].getStepCount(), chartLine.subLines[2].getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[3].getColor());
				canvas.drawLine(chartLine.subLines[3].getStartIndex(), chartLine.subLines[3].getEndIndex(), chartLine.subLines[3].getStepCount(), chartLine.subLines[3].getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[4].getColor());
				canvas.drawLine(chartLine.subLines[4].getStartIndex(), chartLine.subLines[4].getEndIndex(), chartLine.subLines[4].getStepCount(), chartLine.subLines[4].getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[5].getColor());
				canvas.drawLine(chartLine.subLines[5].getStartIndex(), chartLine.subLines[5].getEndIndex(), chartLine.subLines[5].getStepCount(), chartLine.subLines[5].getLevel(), linePaint);
				break;

			case Gold_Fan:

				chartLine.setStartIndex ((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setEndIndex ((int) yForValue(chartLine.getStartBar() - indexOffset, chartLine.getStartPrice()));
				chartLine.setStepCount((int) barXForIndex(chartLine.getEndBar() - indexOffset));
				chartLine.setLevel((int) yForValue(chartLine.getEndBar() - indexOffset, chartLine.getEndPrice()));

				// The rays end at 38.2, 50 and 61.8 percent of the rise back from the end y. For a
				// start y of 400 and an end y of 100, the height is 300 and the rays end at 214,
				// 250 and 285.
				float height = chartLine.getEndIndex() - chartLine.getLevel();

				if (chartLine.subLines[0] == null) {
					initSubLines(chartLine);
				}

				setCoordinates(chartLine.subLines[0], chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), (int) (chartLine.getLevel() + 0.382 * height));
				setCoordinates(chartLine.subLines[1], chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), (int) (chartLine.getLevel() + 0.5 * height));
				setCoordinates(chartLine.subLines[2], chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), (int) (chartLine.getLevel() + height * 0.618));

				// Rising lines are extended to the top edge, others to the bottom edge
				if (chartLine.endIndex > chartLine.level) {
					bottom = top;
				}

				// Each ray is then extended along its own direction to the chosen edge. The
				// reassigned bottom lasts only for this line, because it is reset at the top of
				// the loop.
				leftEdge = lineCoordinate(chartLine.subLines[0], bottom, true);
				setCoordinates(chartLine.subLines[0], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) leftEdge, (int) bottom);
				leftEdge = lineCoordinate(chartLine.subLines[1], bottom, true);
				setCoordinates(chartLine.subLines[1], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) leftEdge, (int) bottom);
				leftEdge = lineCoordinate(chartLine.subLines[2], bottom, true);
				setCoordinates(chartLine.subLines[2], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) leftEdge, (int) bottom);

				// The main segment is drawn between the two anchors regardless of isEnabled. Only
				// the three rays depend on it.
				drawBaseLine(chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), canvas);

				if (chartLine.isEnabled()) {
					linePaint.setColor(chartLine.subLines[0].getColor());
					canvas.drawLine(chartLine.subLines[0].getStartIndex(), chartLine.subLines[0].getEndIndex(), chartLine.subLines[0].getStepCount(), chartLine.subLines[0].getLevel(), linePaint);
					linePaint.setColor(chartLine.subLines[1].getColor());
					canvas.drawLine(chartLine.subLines[1].getStartIndex(), chartLine.subLines[1].getEndIndex(), chartLine.subLines[1].getStepCount(), chartLine.subLines[1].getLevel(), linePaint);
					linePaint.setColor(chartLine.subLines[2].getColor());
					canvas.drawLine(chartLine.subLines[2].getStartIndex(), chartLine.subLines[2].getEndIndex(), chartLine.subLines[2].getStepCount(), chartLine.subLines[2].getLevel(), linePaint);
				}
				break;

			case Speed_Line:

				chartLine.setStartIndex ((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setEndIndex ((int) yForValue(chartLine.getStartBar() - indexOffset, chartLine.getStartPrice()));
				chartLine.setStepCount((int) barXForIndex(chartLine.getEndBar() - indexOffset));
				chartLine.setLevel((int) yForValue(chartLine.getEndBar() - indexOffset, chartLine.getEndPrice()));

				// Integer division truncates. A rise of 300 px gives 100, so the two rays end at y
				// 200 and 300; a rise of 299 gives 99.
				int interval = (chartLine.getEndIndex() - chartLine.getLevel()) / 3;

				if (chartLine.subLines[0] == null) {
					initSubLines(chartLine);
				}

				setCoordinates(chartLine.subLines[0], chartLine.getStartIndex(), chartLine.getEndIndex(),  chartLine.getStepCount(), (int) (chartLine.getLevel() + interval));
				setCoordinates(chartLine.subLines[1], chartLine.getStartIndex(), chartLine.getEndIndex(),  chartLine.getStepCount(), (int) (chartLine.getLevel() + interval * 2));

				// Rising lines are extended to the top edge, others to the bottom edge
				if (chartLine.endIndex > chartLine.level) {
					bottom = top;
				}

				// Unlike Gold_Fan, the main line is also extended to the edge here, and all three
				// lines are drawn without any isEnabled check.
				leftEdge = lineCoordinate(chartLine, bottom, true);
				setCoordinates(chartLine, chartLine.getStartIndex(), chartLine.getEndIndex(), (int) leftEdge, (int) bottom);
				leftEdge = lineCoordinate(chartLine.subLines[0], bottom, true);
				setCoordinates(chartLine.subLines[0], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) leftEdge, (int) bottom);
				leftEdge = lineCoordinate(chartLine.subLines[1], bottom, true);
				setCoordinates(chartLine.subLines[1], chartLine.getStartIndex(), chartLine.getEndIndex(), (int) leftEdge, (int) bottom);

				linePaint.setColor(chartLine.getColor());
				canvas.drawLine(chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[0].getColor());
				canvas.drawLine(chartLine.subLines[0].getStartIndex(), chartLine.subLines[0].getEndIndex(), chartLine.subLines[0].getStepCount(), chartLine.subLines[0].getLevel(), linePaint);
				linePaint.setColor(chartLine.subLines[1].getColor());
				canvas.drawLine(chartLine.subLines[1].getStartIndex(), chartLine.subLines[1].getEndIndex(), chartLine.subLines[1].getStepCount(), chartLine.subLines[1].getLevel(), linePaint);
				break;

			case Gold_Arc:

				chartLine.setStartIndex ((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setEndIndex ((int) yForValue(chartLine.getStartBar() - indexOffset, chartLine.getStartPrice()));
				chartLine.setStepCount((int) barXForIndex(chartLine.getEndBar() - indexOffset));
				chartLine.setLevel((int) yForValue(chartLine.getEndBar() - indexOffset, chartLine.getEndPrice()));

				drawBaseLine(chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), canvas);

				int startAngle;
				// Screen y grows downward, so an end point above the start gives a start angle of
				// 0. With a 180° sweep, that arc covers the lower half, the side facing the start;
				// otherwise the upper half is drawn.
				if (chartLine.getEndIndex() > chartLine.getLevel()) {
					startAngle = 0;
				} else {
					startAngle = 180;
				}

				// The radius is the pixel distance between the anchors. From (100,400) to (400,0)
				// it is 500, giving concentric arcs of radius 191, 250 and 309 around the end
				// point.
				float radius = (float) Math.sqrt(Math.pow(chartLine.getStepCount() - chartLine.getStartIndex(), 2) + Math.pow(chartLine.getLevel() - chartLine.getEndIndex(), 2));

				RectF bounds1 = new RectF();
				RectF bounds2 = new RectF();
				RectF bounds3 = new RectF();

				bounds1.set((float) (chartLine.getStepCount() - radius * 0.382), (float) (chartLine.getLevel() - radius * 0.382), (float) (chartLine.getStepCount() + radius * 0.382), (float) (chartLine.getLevel() + radius * 0.382));
				setArc(chartLine.handles[0], bounds1, startAngle, 180, false);
				bounds2.set((float) (chartLine.getStepCount() - radius * 0.5), (float) (chartLine.getLevel() - radius * 0.5), (float) (chartLine.getStepCount() + radius * 0.5), (float) (chartLine.getLevel() + radius * 0.5));
				setArc(chartLine.handles[1], bounds2, startAngle, 180, false);
				bounds3.set((float) (chartLine.getStepCount() - radius * 0.618), (float) (chartLine.getLevel() - radius * 0.618), (float) (chartLine.getStepCount() + radius * 0.618), (float) (chartLine.getLevel() + radius * 0.618));
				setArc(chartLine.handles[2], bounds3, startAngle, 180, false);

				drawBaseLine(chartLine.getStartIndex(), chartLine.getEndIndex(), chartLine.getStepCount(), chartLine.getLevel(), canvas);

				if (chartLine.isEnabled()) {
					linePaint.setColor(chartLine.handles[0].getColor());
					// The start angle, the getBottom value and isVisible fill drawArc's start,
					// sweep and useCenter slots.
					canvas.drawArc(chartLine.handles[0].getBounds(), chartLine.handles[0].getStartAngle(), chartLine.handles[0].getBottom(), chartLine.handles[0].isVisible(), linePaint);
					linePaint.setColor(chartLine.handles[1].getColor());
					canvas.drawArc(chartLine.handles[1].getBounds(), chartLine.handles[1].getStartAngle(), chartLine.handles[1].getBottom(), chartLine.handles[1].isVisible(), linePaint);
					linePaint.setColor(chartLine.handles[2].getColor());
					canvas.drawArc(chartLine.handles[2].getBounds(), chartLine.handles[2].getStartAngle(), chartLine.handles[2].getBottom(), chartLine.handles[2].isVisible(), linePaint);
				}
				break;

			case Fibonacci_Turn:
				// The main line stays vertical at the start bar, spanning the band, and is stored
				// but not drawn.
				chartLine.setStartIndex((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setStepCount((int) barXForIndex(chartLine.getStartBar() - indexOffset));
				chartLine.setEndIndex((int) top);
				chartLine.setLevel((int) bottom);

				// This refreshes TaChartFragment.lastTouchIndex, which bounds the loop below.
				host.updateLastIndex();
				int i = 1;
				// A vertical line is drawn at each bar start + fibonacci(i) - 1 up to
				// lastTouchIndex. Slot i-1 is replaced by a new ChartLine on every pass, so
				// subLines must hold as many slots as the loop reaches.
				while(chartLine.getStartBar() - indexOffset + fibonacci(i) - 1 <= TaChartFragment.lastTouchIndex){
					chartLine.subLines[i-1] = new ChartLine();
					int index = chartLine.getStartBar() - indexOffset + fibonacci(i) - 1;
					setCoordinates(chartLine.subLines[i - 1], (int) barXForIndex(index), chartLine.getEndIndex(), (int) barXForIndex(index), chartLine.getLevel());
					linePaint.setColor(chartLine.subLines[i - 1].getColor());
					canvas.drawLine(chartLine.subLines[i - 1].getStartIndex(), chartLine.subLines[i - 1].getEndIndex(), chartLine.subLines[i - 1].getStepCount(), chartLine.subLines[i - 1].getLevel(), linePaint);
					i++;
				}

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Creates a Trend_Line from two screen points. Each point is snapped to a bar and a price, and
	 * the line is stretched to meet the top and bottom edges of the band. The drawn line takes
	 * defaultColor.
	 */
	public void addTrendLine(float startX, float endX, float startY, float endY) {
		// Extra height of the value bar shown in period 6
		float androidtoolbar = 0;
		if(TrendLineView.defaultPeriod == 6)
			androidtoolbar = host.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
		float top,bottom,s,e;
		top = 0 + androidtoolbar;
		bottom = host.mainChart.getHeight() - 16 + androidtoolbar;
		ChartLine line = new ChartLine();
		host.updateLastIndex();
		// A zero height triggers a relayout request on the main chart, but the conversion below
		// still runs on this call.
		if (getHeight() == 0) {
			host.mainChart.requestRelayout(true);
		}

		// Each x is snapped to the nearest bar index, and each y is turned into a value by
		// pixelsToValueDelta.
		int xIndex1 = nearestIndexAtX(startX);
		float yFiboVal1 = pixelsToValueDelta(startY);
		int xIndex2 = nearestIndexAtX(endX);
		float yFiboVal2 = pixelsToValueDelta(endY);

		line.setStartBar(xIndex1);
		// The z index is set to the start bar index.
		line.setZIndex(xIndex1);
		line.setStartPrice(yFiboVal1);

		line.setEndBar(xIndex2);
		line.setEndPrice(yFiboVal2);

		line.setLineType(LineType.Trend_Line);

		// These conversions use xForIndex and do not subtract indexOffset, unlike barXForIndex in
		// drawTrendLines.
		line.setStartIndex ((int) xForIndex(line.getStartBar()));
		line.setEndIndex ((int) yForValue(line.getStartBar(), line.getStartPrice()));
		line.setStepCount((int) xForIndex(line.getEndBar()));
		line.setLevel((int) yForValue(line.getEndBar(), line.getEndPrice()));

		s = lineCoordinate(line, top, true);
		e = lineCoordinate(line, bottom, true);

		line.setStartIndex((int) s);
		line.setEndIndex((int) top);
		line.setStepCount((int) e);
		line.setLevel((int) bottom);
		line.setColor(defaultColor);

		// An 11th line is dropped, but refresh still runs.
		if (lines.size() < 10) {
			lines.add(line);
		}

		refresh();
	}




}
