/*
 * Draws a list of chart drawing objects onto a Canvas as a custom View: trend and parallel lines,
 * golden-ratio horizontal levels, fans, arcs, Gann and speed lines, Fibonacci vertical lines,
 * rectangles and trend-power lines. drawTrendLines walks the lines list. For each ChartLine it
 * shifts the stored bar indices by the host chart's index offset and maps bars and prices to
 * pixels through barXForIndex and yForValue. It then writes the pixel endpoints back into the line
 * and draws them. Much of the behaviour is switched by shared static flags (forceRedraw, inRange,
 * TabFragment.chartFullScreen, isTrendProduct()), so these must hold their intended values before
 * a draw. In full-screen mode the pass also builds HighLowMarker objects at the ends of trend and
 * parallel lines and paints the anchorList circles last.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView.HighLowMarker;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Line objects and markers are per instance, but colours and mode flags are static and shared by
 * every instance. The colour initialisers read preferences and the day/night flag once, at class
 * load, so upColor, downColor and defaultColor don't follow later changes unless code reassigns
 * them.
 */
public class trendlinechart extends View {

	/**
	 * Both stores are static, so they are created once when the class loads, from the application
	 * context, and are shared by all views.
	 */
	static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(
			Quadetec.appContext(), "db_PaintAnlysisTable");
	static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(
			Quadetec.appContext(), "db_NotifyAndAlertCondition");

	public final static int orchidColor = Color.parseColor("#BA55D3");
	/**
	 * The BtnMoreDown preference (default true) picks which of the two colour strings becomes
	 * upColor. downColor reads the same flag with the strings swapped, so the two colours always
	 * differ.
	 */
	public static int upColor = Color.parseColor(Quadetec.appContext()
			.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE)
			.getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
	public static int downColor = Color.parseColor(Quadetec.appContext()
			.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE)
			.getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");
	public final static int blueColor = Color.parseColor("#0072E3");
	public final static int goldColor = Color.parseColor("#FFD700");
	/**
	 * White when dayNightFlag is set, black otherwise. It is fixed at class load and used as the
	 * colour of every ArcLevel and of lines in the trend product outside full screen.
	 */
	private static int defaultColor = TabFragment.dayNightFlag ? Color.WHITE
			: Color.BLACK;
	/**
	 * Static bar shift subtracted from every bar index before it reaches barXForIndex or
	 * yForValue. This is separate from the per-line index_offset obtained from the host chart.
	 */
	public static int indexOffset = 0;

	public static boolean autoUpdate = false;
	public static boolean showLabels = false;
	public static boolean editing2 = false;
	public static boolean showFan = false;
	/**
	 * When inRange is false or forceRedraw is true, trend, parallel, Gann and speed lines
	 * recompute their pixel coordinates. Otherwise these lines are drawn from the coordinates
	 * stored on an earlier pass.
	 */
	public static boolean inRange = true;

	/**
	 * Holds the values the Gold_Arc case hands to Canvas.drawArc. bounds is the oval, startAngle
	 * the start angle, bottom the sweep angle and visible the useCenter flag.
	 */
	public class ArcLevel {
		float bottom;
		float startAngle;
		RectF bounds;
		/**
		 * There is no setter, so every arc level keeps the defaultColor it had at construction.
		 */
		int color = defaultColor;
		boolean visible;

		public void setBounds(RectF r) {
			bounds = r;
		}

		public void setStartAngle(float angle) {
			startAngle = angle;
		}

		/**
		 * Passed to Canvas.drawArc as the sweep angle in degrees, so the stored value is an angle,
		 * not a y coordinate.
		 */
		public void setBottom(float angle) {
			bottom = angle;
		}

		/**
		 * Passed to drawArc as useCenter: true closes the arc through the oval's centre as a
		 * wedge, false draws only the curve.
		 */
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public RectF getBounds() {
			return bounds;
		}

		public float getStartAngle() {
			return startAngle;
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

	public enum HighLowMode {
		SetHighLowPoint, System_Support, NONE;
		/**
		 * Only index 0 maps to SetHighLowPoint. Index 1 and every other value, negative ones
		 * included, give System_Support, so NONE is never produced here.
		 */
		public static HighLowMode fromIndex(int index) {
			switch (index) {
			case 0:
				return SetHighLowPoint;
			case 1:
				return System_Support;
			}
			return System_Support;
		}
	}

	public enum ActionType {
		Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;
		/**
		 * Indices 0 to 4 map in declaration order. Any other value falls back to
		 * Action_Default_Line, the same result as index 4.
		 */
		public static ActionType fromIndex(int index) {
			switch (index) {
			case 0:
				return Action_High;
			case 1:
				return Action_Low;
			case 2:
				return Action_More_High;
			case 3:
				return Action_More_Low;
			case 4:
				return Action_Default_Line;
			}
			return Action_Default_Line;
		}
	}

	public static boolean completed = false;
	public static boolean autoSupport = false;
	public static boolean confirmed = false;
	public static boolean changed = false;

	public static boolean forceRedraw = false;

	public enum LineType {
		Last_Record, Trend_Line, Parallel_Line, Gold_Segment, GannAngle_Line, Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;
		/**
		 * Indices 0 to 10 map in declaration order. An out-of-range index yields Trend_Line, not
		 * Last_Record, which holds index 0.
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
			}
			return Trend_Line;
		}
	}

	ChartLine selectedLine;

	/**
	 * Shared by every line type, with its colour and stroke width changed per line. Each case
	 * therefore sets a colour before drawing, or it inherits whatever the previous line left
	 * behind. Stroke width is reset to 2 at the start of each line.
	 */
	public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Gets a stroke width of 5 and a colour just before each drawStyledLine call that passes a
	 * DashPathEffect.
	 */
	Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Used for the second circle painted for each marker, after the first circle drawn with paint
	 * in the marker's own colour.
	 */
	private final Paint fillPaint = new Paint();
	private final Paint paint = new Paint();

	/**
	 * Supplies the main data, mainChart and resources. drawTrendLines dereferences it for every
	 * line, so it must be set before any line is drawn.
	 */
	TaChartFragment host;

	int startIndex = 0;
	int maxPoints = 800;

	int minPrice = 9999999;

	/**
	 * Replaced wholesale only when a full-screen pass builds new markers. On passes that build
	 * none, the previous markers stay and are painted again.
	 */
	public List<HighLowMarker> anchorList = new ArrayList<HighLowMarker>();
	public List<ChartLine> lines = new ArrayList<ChartLine>();

	public boolean dirty = false;

	private ChartLine selectedLine2 = null;
	/**
	 * While either this or selectedLine2 is non-null, no new markers are built, which keeps the
	 * current anchorList unchanged during a drag or selection.
	 */
	public HighLowMarker activePoint = null;

	/**
	 * Loops over lines once per draw and switches on lineType. Each case turns bar and price data
	 * into pixel endpoints stored in the line as startIndex/endIndex (start x, y) and
	 * stepCount/level (end x, y), the same order Canvas.drawLine takes. Markers gathered for trend
	 * and parallel lines are painted after the loop.
	 */
	private void drawTrendLines(Canvas canvas) {
		float y_total = 0;
		float offsetY = 0;
		// In chart mode 6 both the top bound and the bottom bound shift down by the
		// tachart_value_height dimension.
		if (TrendLineView.chartMode == 6) {
			offsetY = host.getResources().getDimension(
					AppResources.DimenRes.tachart_value_height);
		}
		List<HighLowMarker> marker_list = new ArrayList<HighLowMarker>();

		// Snapshot of the host's main data. Its size is used as the last bar index. indexOf of
		// mainChart's first list item gives the first visible bar, and it is -1 if that item is
		// absent.
		List mlist_temp = new ArrayList<>(host.getMainData());
		HighLowMarker m1 = null;
		HighLowMarker m2 = null;

		int index_offset = 0;
		for (ChartLine line : lines) {

			// tryRefreshPaint(true) runs before every line except the last one, and never for the
			// trend product. indexOf finds the line's first occurrence in the list.
			if (lines.indexOf(line) == (lines.size() - 1)
					|| Quadetec.isTrendProduct()) {
			} else {
				host.mainChart.tryRefreshPaint(true);
			}
			// Reset for every line because the parallel and trend-power cases overwrite y_total
			// and y_bottom. The bottom bound is the chart height less a 16-pixel margin: a
			// 600-pixel chart with no offset gives 584.
			y_total = 0 + offsetY;
			float y_bottom = host.mainChart.getHeight() - 16 + offsetY;

			linePaint.setStrokeWidth(2);

			switch (line.lineType) {
			case Trend_Line:
				// Shifts both bars by the host's offset for this line, then converts start and end
				// to pixels. After that it re-solves the x positions at the top and bottom bounds
				// so the line spans the full chart height.
				if (forceRedraw || !inRange) {

					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);

					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));

					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));

					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					// lineCoordinate with flag true receives a y value here. Its results are
					// stored as the x partners of y_total and y_bottom.
					float sx = lineCoordinate(line, y_total, true);
					float sy = lineCoordinate(line, y_bottom, true);
					// Equal start and end y means a horizontal line, which has no single x at a
					// given y. Such a line is laid from x 0 to 9999 at its y instead, covering the
					// whole width.
					if (line.getEndIndex() == line.getLevel()) {
						line.setStartIndex(0);
						line.setEndIndex(line.getEndIndex());
						line.setStepCount(9999);
						line.setLevel(line.getEndIndex());

					} else {
						line.setStartIndex((int) (sx));
						line.setEndIndex((int) (y_total));
						line.setStepCount((int) (sy));
						line.setLevel((int) (y_bottom));
					}

				}

				// In the trend product outside full screen every trend line uses defaultColor.
				// Otherwise the line's own colour is used. The full-screen override below replaces
				// either choice.
				if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
					Log.e("jdoe", "mPaint.setColor(painColor);");
					linePaint.setColor(defaultColor);
				} else {
					linePaint.setColor(line.getLineColor());
				}
				// Runs only for lines whose row or column index is nonzero. It sets rowIndex to
				// the data size (one past the last bar) and columnIndex to the first visible bar,
				// so the segment covers the visible data through the newest bar.
				if (Quadetec.isTrendProduct()
						&& !(line.getColumnIndex() == 0 && line.getRowIndex() == 0)) {
					line.setRowIndex(mlist_temp.size());
					line.setColumnIndex(mlist_temp.indexOf(host.mainChart
							.getMlist().get(0)));
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) (barXForIndex(line.getEndBar()
							- indexOffset)));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));
					float sx;
					float ex;
					float sy;
					float ey;
					// Puts the segment in bar order. When the start bar comes first, the segment
					// runs from the first visible bar to the last; otherwise the two ends swap.
					// Each y is read from the line at that x with flag false.
					if (line.getStartBar() < line.getEndBar()) {
						sx = barXForIndex(line.getColumnIndex() - indexOffset);
						ex = barXForIndex(line.getRowIndex() - indexOffset);
						sy = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
						ey = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
					} else {
						sx = barXForIndex(line.getRowIndex() - indexOffset);
						ex = barXForIndex(line.getColumnIndex() - indexOffset);
						sy = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
						ey = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
					}

					// Clip the segment to the chart's vertical range
					if (sy > ey) {

						// The end with the larger y lies lower on screen. If it is below the
						// bottom bound it is pinned there and its x re-solved: a sy of 700 on a
						// 600-pixel chart becomes 584. The other end is pinned to y 0 if above the
						// top.
						if (sy > (host.mainChart.getHeight() - 16 + offsetY)) {
							sy = host.mainChart.getHeight() - 16 + offsetY;
							sx = lineCoordinate(line, sy, true);
						}
						if (ey < 0) {
							ex = lineCoordinate(line, 0, true);
							ey = 0;
						}
					} else {
						if (ey > (host.mainChart.getHeight() - 16 + offsetY)) {
							ey = host.mainChart.getHeight() - 16 + offsetY;
							ex = lineCoordinate(line, ey, true);
						}
						if (sy < 0) {
							sx = lineCoordinate(line, 0, true);
							sy = 0;
						}
					}

					// Markers are made only in full screen, with no active point or selected line,
					// and outside System_Support mode.
					if (activePoint == null && selectedLine2 == null
							&& TabFragment.chartFullScreen
							&& !TaChartFragment.actionMode
									.equals(HighLowMode.System_Support)) {
						Log.e("jdoe", "resetcirlce");
						m1 = host.mainChart.new HighLowMarker();
						// Each marker sits two sizeWidths inside its end of the segment. With a
						// sizeWidth of 20, sx of 100 and ex of 900, the markers land at x 140 and
						// 860 with y read from the line. Each carries the line's index, lock state
						// and bar, plus a value from pixelsToValueDelta of the clipped end y.
						float x = TaChartFragment.getSizeWidth() * 2 + sx;
						m1.updateWithScale(x,
								lineCoordinate(line, x, false),
								TaChartFragment.getSizeWidth(), -1,
								lines.indexOf(line), line.isLock(), line.getStartBar(),
								pixelsToValueDelta(sy));

						x = -TaChartFragment.getSizeWidth() * 2 + ex;
						float y = lineCoordinate(line, x, false);
						m2 = host.mainChart.new HighLowMarker();
						m2.updateWithScale(x, y, TaChartFragment.getSizeWidth(),
								-1, lines.indexOf(line), line.isLock(),
								line.getEndBar(), pixelsToValueDelta(ey));

						marker_list.add(m1);
						marker_list.add(m2);
					}
					// The clipped endpoints are written back so the draw below, and later passes
					// that skip recomputing, use them.
					line.setStartIndex((int) sx);
					line.setEndIndex((int) sy);
					line.setStepCount((int) ex);
					line.setLevel((int) ey);
				}

				// Applied after the colour choice, so in full screen every trend line is drawn
				// gold at width 5.
				if (TabFragment.chartFullScreen) {
					linePaint.setStrokeWidth(5);
					linePaint.setColor(goldColor);
				}

				// Filled lines are drawn dashed through drawStyledLine, with 8-pixel dashes and
				// 6-pixel gaps at phase 1. A new DashPathEffect is allocated on each draw.
				if (line.isFilled()) {

					dashPaint.setStrokeWidth(5);
					dashPaint.setColor(goldColor);
					DashPathEffect dashNew = new DashPathEffect(new float[] {
							8, 6, 8, 6 }, 1);

					drawStyledLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), canvas, dashNew);
				} else {
					canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), linePaint);
				}
				break;
			// Same recompute as the trend line, except a horizontal parallel line gets no
			// full-width special case.
			case Parallel_Line:
				if (forceRedraw || !inRange) {
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);

					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					float sx = lineCoordinate(line, y_total, true);
					float sy = lineCoordinate(line, y_bottom, true);
					line.setStartIndex((int) (sx));
					line.setEndIndex((int) (y_total));
					line.setStepCount((int) (sy));
					line.setLevel((int) (y_bottom));

				}
				// Same visible-range rebuild as the trend line. Here the clipped y values go into
				// y_total and y_bottom, which the sub-line code below reads again.
				if (Quadetec.isTrendProduct()
						&& !(line.getColumnIndex() == 0 && line.getRowIndex() == 0)) {
					line.setRowIndex(mlist_temp.size());
					line.setColumnIndex(mlist_temp.indexOf(host.mainChart
							.getMlist().get(0)));
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) (barXForIndex(line.getEndBar()
							- indexOffset)));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));
					float sx;
					float ex;

					if (line.getStartBar() < line.getEndBar()) {
						sx = barXForIndex(line.getColumnIndex() - indexOffset);
						ex = barXForIndex(line.getRowIndex() - indexOffset);
						y_total = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
						y_bottom = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
					} else {
						sx = barXForIndex(line.getRowIndex() - indexOffset);
						ex = barXForIndex(line.getColumnIndex() - indexOffset);
						y_total = lineCoordinate(line,
								barXForIndex(line.getRowIndex() - indexOffset),
								false);
						y_bottom = lineCoordinate(line,
								barXForIndex(line.getColumnIndex() - indexOffset),
								false);
					}

					if (y_total > y_bottom) {
						if (y_total > (host.mainChart.getHeight() - 16 + offsetY)) {
							y_total = host.mainChart.getHeight() - 16 + offsetY;
							sx = lineCoordinate(line, y_total, true);
						}
						if (y_bottom < 0) {
							ex = lineCoordinate(line, 0, true);
							y_bottom = 0;
						}
					} else {
						if (y_bottom > (host.mainChart.getHeight() - 16 + offsetY)) {
							y_bottom = host.mainChart.getHeight() - 16 + offsetY;
							ex = lineCoordinate(line, y_bottom, true);
						}
						if (y_total < 0) {
							sx = lineCoordinate(line, 0, true);
							y_total = 0;
						}
					}

					// Same marker rule and inset as the trend line, using the clipped y_total and
					// y_bottom as the marker values.
					if (activePoint == null && selectedLine2 == null
							&& TabFragment.chartFullScreen
							&& !TaChartFragment.actionMode
									.equals(HighLowMode.System_Support)) {

						float x = TaChartFragment.getSizeWidth() * 2 + sx;
						float y = lineCoordinate(line, x, false);
						m1 = host.mainChart.new HighLowMarker();
						m1.updateWithScale(x, y,
								TaChartFragment.getSizeWidth(), -1,
								lines.indexOf(line), line.isLock(), line.getStartBar(),
								pixelsToValueDelta(y_total));

						x = ex - TaChartFragment.getSizeWidth() * 2;
						y = lineCoordinate(line, x, false);
						m2 = host.mainChart.new HighLowMarker();
						m2.updateWithScale(x, y, TaChartFragment.getSizeWidth(),
								-1, lines.indexOf(line), line.isLock(),
								line.getEndBar(), pixelsToValueDelta(y_bottom));

						marker_list.add(m1);
						marker_list.add(m2);
					}

					line.setStartIndex((int) sx);
					line.setEndIndex((int) y_total);
					line.setStepCount((int) ex);
					line.setLevel((int) y_bottom);
				}
				// In full screen the colour and width set just below override this choice.
				if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
					linePaint.setColor(defaultColor);
				} else {
					linePaint.setColor(line.getLineColor());
				}
				if (TabFragment.chartFullScreen) {
					linePaint.setColor(goldColor);
					linePaint.setStrokeWidth(5);
				}
				if (line.isFilled()) {

					dashPaint.setStrokeWidth(5);
					dashPaint.setColor(goldColor);
					DashPathEffect dashNew = new DashPathEffect(new float[] {
							8, 6, 8, 6 }, 1);

					drawStyledLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), canvas, dashNew);
				} else {
					canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), linePaint);
				}
				// The companion line is drawn only if it already exists. When the main line's
				// vertical pixel span is under 6 (nearly flat), the sub-line is drawn from its
				// stored coordinates with no recompute.
				if (line.subLine != null) {
					if (Math.abs(line.getEndIndex() - line.getLevel()) < 6) {
						if (line.subLine == null) {
							line.subLine = new ChartLine();
						}
						if (line.subLine != null) {
							if (Quadetec.isTrendProduct()
									&& !TabFragment.chartFullScreen) {
								linePaint.setColor(defaultColor);
							} else {
								linePaint.setColor(line.subLine.getLineColor());
							}
							if (TabFragment.chartFullScreen) {
								linePaint.setColor(goldColor);
								linePaint.setStrokeWidth(5);
							}
							if (line.isFilled()) {
								linePaint.setStrokeWidth(5);
								linePaint.setColor(goldColor);
								canvas.drawLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), linePaint);
							} else {
								canvas.drawLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), linePaint);
							}
						}
					} else {

						// Uses whatever index_offset was last assigned, whether by this line's
						// recompute or trend-product block. If neither ran this iteration, the
						// value left from an earlier line is used.
						if (forceRedraw || !inRange) {
							line.setPointIndex(line.getPointIndex() - index_offset);
						}

						float sx;
						float ex;
						// A sub-line with both indices zero is anchored at the main line's
						// pointIndex bar, with its price taken from getSlope(). The four-argument
						// lineCoordinate takes the main line plus that anchor point and gives the
						// x values at y_total and y_bottom.
						if (line.subLine.getColumnIndex() == 0
								&& line.subLine.getRowIndex() == 0) {

							line.subLine.setStartIndex((int) barXForIndex(line.getPointIndex()
									- indexOffset));
							line.subLine.setEndIndex((int) yForValue(
									line.getPointIndex() - indexOffset, line.getSlope()));

							sx = lineCoordinate(line, y_total,
									line.subLine.getStartIndex(),
									line.subLine.getEndIndex());
							ex = lineCoordinate(line, y_bottom,
									line.subLine.getStartIndex(),
									line.subLine.getEndIndex());
						} else {
							// Otherwise the sub-line is rebuilt over the visible bars exactly like
							// the main line, with its own offset, ordering, clipping and markers.
							line.subLine.setRowIndex(mlist_temp.size());
							line.subLine.setColumnIndex(mlist_temp
									.indexOf(host.mainChart.getMlist().get(0)));
							index_offset = host.mainChart.getIndexOffset(
									line.subLine.getStartBar(), line.subLine.getZIndex());
							line.subLine.setStartBar(line.subLine.getStartBar()
									- index_offset);
							line.subLine.setEndBar(line.subLine.getEndBar()
									- index_offset);
							line.subLine.setStartIndex((int) barXForIndex(line.subLine.getStartBar()
									- indexOffset));
							line.subLine.setEndIndex((int) yForValue(
									line.subLine.getStartBar() - indexOffset,
									line.subLine.getStartPrice()));
							line.subLine.setStepCount((int) (barXForIndex(line.subLine.getEndBar()
									- indexOffset)));
							line.subLine.setLevel((int) yForValue(
									line.subLine.getEndBar() - indexOffset,
									line.subLine.getEndPrice()));
							if (line.subLine.getStartBar() < line.subLine.getEndBar()) {

								sx = barXForIndex(line.subLine.getColumnIndex()
										- indexOffset);
								ex = barXForIndex(line.subLine.getRowIndex()
										- indexOffset);
								y_total = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getColumnIndex()
												- indexOffset), false);
								y_bottom = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getRowIndex()
												- indexOffset), false);
							} else {

								sx = barXForIndex(line.subLine.getRowIndex()
										- indexOffset);
								ex = barXForIndex(line.subLine.getColumnIndex()
										- indexOffset);
								y_total = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getRowIndex()
												- indexOffset), false);
								y_bottom = lineCoordinate(line.subLine,
										barXForIndex(line.subLine.getColumnIndex()
												- indexOffset), false);
							}

							if (y_total > y_bottom) {
								if (y_total > (host.mainChart.getHeight() - 16 + offsetY)) {
									y_total = host.mainChart.getHeight() - 16
											+ offsetY;
									sx = lineCoordinate(line.subLine, y_total, true);
								}
								if (y_bottom < 0) {
									ex = lineCoordinate(line.subLine, 0, true);
									y_bottom = 0;
								}
							} else {
								if (y_bottom > (host.mainChart.getHeight() - 16 + offsetY)) {
									y_bottom = host.mainChart.getHeight() - 16
											+ offsetY;
									ex = lineCoordinate(line.subLine, y_bottom, true);
								}
								if (y_total < 0) {
									sx = lineCoordinate(line.subLine, 0, true);
									y_total = 0;
								}
							}

							if (activePoint == null && selectedLine2 == null
									&& TabFragment.chartFullScreen
									&& !TaChartFragment.actionMode
											.equals(HighLowMode.System_Support)) {
								Log.e("jdoe", "RestCircle");

								float x = TaChartFragment.getSizeWidth() * 2
										+ sx;
								float y = lineCoordinate(line.subLine, x, false);
								m1 = host.mainChart.new HighLowMarker();
								m1.updateWithScale(x, y,
										TaChartFragment.getSizeWidth(), -1,
										lines.indexOf(line),
										line.subLine.isLock(),
										line.subLine.getStartBar(),
										pixelsToValueDelta(y_total));

								x = ex - TaChartFragment.getSizeWidth() * 2;
								y = lineCoordinate(line.subLine, x, false);
								m2 = host.mainChart.new HighLowMarker();
								m2.updateWithScale(x, y,
										TaChartFragment.getSizeWidth(), -1,
										lines.indexOf(line),
										line.subLine.isLock(),
										line.subLine.getEndBar(),
										pixelsToValueDelta(y_bottom));

								marker_list.add(m1);
								marker_list.add(m2);
							}

							line.subLine.setStartIndex((int) sx);
							line.subLine.setEndIndex((int) y_total);
							line.subLine.setStepCount((int) ex);
							line.subLine.setLevel((int) y_bottom);

						}

						// A vertical main line keeps its parallel vertical as well
						if (line.getStartIndex() == line.getStepCount()
								&& line.getEndIndex() != line.getLevel()) {
							// Both ends take the x of the pointIndex bar, so the companion stays
							// vertical from y_total to y_bottom.
							line.subLine.setStartIndex((int) barXForIndex(line.getPointIndex()
									- indexOffset));
							line.subLine.setEndIndex((int) y_total);
							line.subLine.setStepCount((int) barXForIndex(line.getPointIndex()
									- indexOffset));
							line.subLine.setLevel((int) y_bottom);
						} else {
							line.subLine.setStartIndex((int) sx);
							line.subLine.setEndIndex((int) y_total);
							line.subLine.setStepCount((int) ex);
							line.subLine.setLevel((int) y_bottom);
						}

						// Uses the same colour rules as the main line, and the same dashed style
						// when the main line is filled.
						if (line.subLine != null) {

							if (Quadetec.isTrendProduct()
									&& !TabFragment.chartFullScreen) {
								linePaint.setColor(defaultColor);
							} else {
								linePaint.setColor(line.subLine.getLineColor());
							}
							if (TabFragment.chartFullScreen) {
								linePaint.setStrokeWidth(5);
								linePaint.setColor(goldColor);
							}

							if (line.isFilled()) {
								dashPaint.setStrokeWidth(5);
								dashPaint.setColor(goldColor);
								DashPathEffect dashNew = new DashPathEffect(
										new float[] { 8, 6, 8, 6 }, 1);

								drawStyledLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), canvas, dashNew);

							} else {
								canvas.drawLine(line.subLine.getStartIndex(),
										line.subLine.getEndIndex(),
										line.subLine.getStepCount(),
										line.subLine.getLevel(), linePaint);
							}

						}
					}
				}
				break;
			case Gold_Segment:
				// Recomputed on every pass, with no offset handling. The main line is horizontal
				// across the full width at the start price, with bar 0 passed to yForValue.
				line.setStartIndex((int) 0);
				line.setEndIndex((int) yForValue(0, line.getStartPrice()));
				line.setStepCount((int) getWidth());
				line.setLevel((int) yForValue(0, line.getStartPrice()));

				linePaint.setColor(line.getLineColor());
				canvas.drawLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(),
						line.getLevel(), linePaint);

				if (line.subLine == null) {
					line.subLine = new ChartLine();
				}

				// The companion horizontal line sits at the getSlope() price. It is created on the
				// first draw if it is missing.
				line.subLine.setStartIndex((int) 0);
				line.subLine.setEndIndex((int) yForValue(0, line.getSlope()));
				line.subLine.setStepCount((int) getWidth());
				line.subLine.setLevel((int) yForValue(0, line.getSlope()));

				if (line.subLine != null) {
					linePaint.setColor(line.subLine.getLineColor());
					canvas.drawLine(line.subLine.getStartIndex(),
							line.subLine.getEndIndex(), line.subLine.getStepCount(),
							line.subLine.getLevel(), linePaint);

					if (line.isEnabled()) {
						// The levels sit at 0.382, 0.5 and 0.618 of the pixel gap between the two
						// lines. With y 100 and 300 the gap is 200, and the levels land at 176,
						// 200 and 223 after int truncation.
						int diff = line.subLine.getEndIndex() - line.getEndIndex();
						setLineBounds(line.subLines[0], 0, (int) (line.getEndIndex() + (0.382f * diff)), getWidth(),
								(int) (line.getEndIndex() + (0.382f * diff)));
						setLineBounds(line.subLines[1], 0, (int) (line.getEndIndex() + (0.5f * diff)), getWidth(),
								(int) (line.getEndIndex() + (0.5f * diff)));
						setLineBounds(line.subLines[2], 0, (int) (line.getEndIndex() + (diff * 0.618f)), getWidth(),
								(int) (line.getEndIndex() + (diff * 0.618f)));
						linePaint.setColor(line.subLines[0].getLineColor());
						canvas.drawLine(line.subLines[0].getStartIndex(), line.subLines[0].getEndIndex(), line.subLines[0].getStepCount(),
								line.subLines[0].getLevel(), linePaint);
						linePaint.setColor(line.subLines[1].getLineColor());
						canvas.drawLine(line.subLines[1].getStartIndex(), line.subLines[1].getEndIndex(), line.subLines[1].getStepCount(),
								line.subLines[1].getLevel(), linePaint);
						linePaint.setColor(line.subLines[2].getLineColor());
						canvas.drawLine(line.subLines[2].getStartIndex(), line.subLines[2].getEndIndex(), line.subLines[2].getStepCount(),
								line.subLines[2].getLevel(), linePaint);
					}
				}
				break;
			case GannAngle_Line:
				// Recomputes only when forceRedraw or !inRange. The main line's stop point becomes
				// (timeAtY(line, y_total), y_total).
				if (forceRedraw || !inRange) {

					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					float y = timeAtY(line, y_total);
					setLineBounds(line, line.getStartIndex(), line.getEndIndex(), (int) y,
							(int) y_total);
					// x is the horizontal pixel span. The first three rays run from the start
					// point to the top edge (y 0) at start + x/4, x/3 and x/2. With start 100 and
					// span 400 these are 200, 233 and 300.
					float x = line.getStepCount() - line.getStartIndex();

					y = line.getEndIndex() - lineCoordinate(line, getWidth(), false);
					float z = lineCoordinate(line, getWidth(), false);

					if (line.subLines[0] == null) {
						initSubLines(line);
					}

					setLineBounds(line.subLines[0], line.getStartIndex(),
							line.getEndIndex(), (int) (line.getStartIndex() + (x / 4)), 0);

					setLineBounds(line.subLines[1], line.getStartIndex(),
							line.getEndIndex(), (int) (line.getStartIndex() + (x / 3)), 0);

					setLineBounds(line.subLines[2], line.getStartIndex(),
							line.getEndIndex(), (int) (line.getStartIndex() + (x / 2)), 0);

					// z + y cancels back to getEndIndex(). The last three rays reach the right
					// edge at that y minus y/4, y/3 and y/2 of the drop measured at the right
					// edge.
					float zz = z + y;

					setLineBounds(line.subLines[3], line.getStartIndex(),
							line.getEndIndex(), getWidth(), (int) (zz - (y / 4)));

					setLineBounds(line.subLines[4], line.getStartIndex(),
							line.getEndIndex(), getWidth(), (int) (zz - (y / 3)));

					setLineBounds(line.subLines[5], line.getStartIndex(),
							line.getEndIndex(), getWidth(), (int) (zz - (y / 2)));
				}

				// Drawing always reads subLines. When no recompute ran, it uses coordinates stored
				// on an earlier pass.
				linePaint.setColor(line.getLineColor());
				canvas.drawLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(),
						line.getLevel(), linePaint);
				linePaint.setColor(line.subLines[0].getLineColor());
				canvas.drawLine(line.subLines[0].getStartIndex(),
						line.subLines[0].getEndIndex(), line.subLines[0].getStepCount(),
						line.subLines[0].getLevel(), linePaint);
				linePaint.setColor(line.subLines[1].getLineColor());
				canvas.drawLine(line.subLines[1].getStartIndex(),
						line.subLines[1].getEndIndex(), line.subLines[1].getStepCount(),
						line.subLines[1].getLevel(), linePaint);
				linePaint.setColor(line.subLines[2].getLineColor());
				canvas.drawLine(line.subLines[2].getStartIndex(),
						line.subLines[2].getEndIndex(), line.subLines[2].getStepCount(),
						line.subLines[2].getLevel(), linePaint);
				linePaint.setColor(line.subLines[3].getLineColor());
				canvas.drawLine(line.subLines[3].getStartIndex(),
						line.subLines[3].getEndIndex(), line.subLines[3].getStepCount(),
						line.subLines[3].getLevel(), linePaint);
				linePaint.setColor(line.subLines[4].getLineColor());
				canvas.drawLine(line.subLines[4].getStartIndex(),
						line.subLines[4].getEndIndex(), line.subLines[4].getStepCount(),
						line.subLines[4].getLevel(), linePaint);
				linePaint.setColor(line.subLines[5].getLineColor());
				canvas.drawLine(line.subLines[5].getStartIndex(),
						line.subLines[5].getEndIndex(), line.subLines[5].getStepCount(),
						line.subLines[5].getLevel(), linePaint);
				break;
			// Recomputed on every pass whatever the static flags are, so the fan always follows
			// the current offset.
			case Gold_Fan: {
				index_offset = host.mainChart.getIndexOffset(
						line.getStartBar(), line.getZIndex());
				line.setStartBar(line.getStartBar() - index_offset);
				line.setEndBar(line.getEndBar() - index_offset);
				line.setStartIndex((int) barXForIndex(line.getStartBar()
						- indexOffset));
				line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
						line.getStartPrice()));
				line.setStepCount((int) barXForIndex(line.getEndBar() - indexOffset));
				line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
						line.getEndPrice()));

				// y is the pixel rise from start to end. With start y 500 and end y 200 it is 300,
				// so the rays aim at y 314, 350 and 385.
				float y = line.getEndIndex() - line.getLevel();

				if (line.subLines[0] == null) {
					initSubLines(line);
				}

				setLineBounds(line.subLines[0], line.getStartIndex(),
						line.getEndIndex(), line.getStepCount(),
						(int) (line.getLevel() + 0.382 * y));
				setLineBounds(line.subLines[1], line.getStartIndex(),
						line.getEndIndex(), line.getStepCount(),
						(int) (line.getLevel() + 0.5 * y));
				setLineBounds(line.subLines[2], line.getStartIndex(),
						line.getEndIndex(), line.getStepCount(),
						(int) (line.getLevel() + 0.618 * y));

				// When the start is not below the end on screen, the rays are extended to the
				// bottom bound; otherwise to the top bound. x is re-solved for each ray at that y.
				if (line.endIndex <= line.level) {
					y_total = y_bottom;
				}
				float sy = lineCoordinate(line.subLines[0], y_total, true);
				setLineBounds(line.subLines[0], line.getStartIndex(),
						line.getEndIndex(), (int) sy, (int) y_total);
				sy = lineCoordinate(line.subLines[1], y_total, true);
				setLineBounds(line.subLines[1], line.getStartIndex(),
						line.getEndIndex(), (int) sy, (int) y_total);
				sy = lineCoordinate(line.subLines[2], y_total, true);
				setLineBounds(line.subLines[2], line.getStartIndex(),
						line.getEndIndex(), (int) sy, (int) y_total);

				linePaint.setColor(line.getLineColor());
				// The base line is always dashed. The three rays are drawn only when the line is
				// enabled.
				drawDashedLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(),
						line.getLevel(), canvas);

				if (line.isEnabled()) {

					linePaint.setColor(line.subLines[0].getLineColor());
					canvas.drawLine(line.subLines[0].getStartIndex(),
							line.subLines[0].getEndIndex(),
							line.subLines[0].getStepCount(), line.subLines[0].getLevel(),
							linePaint);
					linePaint.setColor(line.subLines[1].getLineColor());
					canvas.drawLine(line.subLines[1].getStartIndex(),
							line.subLines[1].getEndIndex(),
							line.subLines[1].getStepCount(), line.subLines[1].getLevel(),
							linePaint);
					linePaint.setColor(line.subLines[2].getLineColor());
					canvas.drawLine(line.subLines[2].getStartIndex(),
							line.subLines[2].getEndIndex(),
							line.subLines[2].getStepCount(), line.subLines[2].getLevel(),
							linePaint);
				}
				break;
			}

			case Speed_Line:

				if (forceRedraw || !inRange) {
					index_offset = host.mainChart.getIndexOffset(line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);
					line.setStartIndex((int) barXForIndex(line.getStartBar() - indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset, line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar() - indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset, line.getEndPrice()));

					// Assuming int coordinates, as the Gold_Segment case requires, this is integer
					// division. With endIndex 400 and level 100, w is 100, so the two extra rays
					// end at y 200 and 300; a span of 301 also gives 100.
					float w = (line.getEndIndex() - line.getLevel()) / 3;

					if (line.subLines[0] == null) {
						initSubLines(line);
					}

					setLineBounds(line.subLines[0], line.getStartIndex(), line.getEndIndex(), line.getStepCount(), (int) (line.getLevel() + w));
					setLineBounds(line.subLines[1], line.getStartIndex(), line.getEndIndex(), line.getStepCount(), (int) (line.getLevel() + (w * 2)));

					// When the start is lower on screen than the end, all three lines are extended
					// to the top bound instead of the bottom.
					if (line.endIndex > line.level) {
						y_bottom = y_total;
					}

					float sy = lineCoordinate(line, y_bottom, true);
					setLineBounds(line, line.getStartIndex(), line.getEndIndex(), (int) sy, (int) y_bottom);
					sy = lineCoordinate(line.subLines[0], y_bottom, true);
					setLineBounds(line.subLines[0], line.getStartIndex(), line.getEndIndex(), (int) sy, (int) y_bottom);
					sy = lineCoordinate(line.subLines[1], y_bottom, true);
					setLineBounds(line.subLines[1], line.getStartIndex(), line.getEndIndex(), (int) sy, (int) y_bottom);
				}

				linePaint.setColor(line.getLineColor());
				canvas.drawLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(), line.getLevel(), linePaint);
				if (line.isEnabled()) {
					linePaint.setColor(line.subLines[0].getLineColor());
					canvas.drawLine(line.subLines[0].getStartIndex(), line.subLines[0].getEndIndex(), line.subLines[0].getStepCount(),
							line.subLines[0].getLevel(), linePaint);
					linePaint.setColor(line.subLines[1].getLineColor());
					canvas.drawLine(line.subLines[1].getStartIndex(), line.subLines[1].getEndIndex(), line.subLines[1].getStepCount(),
							line.subLines[1].getLevel(), linePaint);
				}
				break;
			// Recomputed every pass. The three ArcLevel handles are created afresh each time, so
			// their colours are always defaultColor.
			case Gold_Arc: {
				index_offset = host.mainChart.getIndexOffset(
						line.getStartBar(), line.getZIndex());
				line.setStartBar(line.getStartBar() - index_offset);
				line.setEndBar(line.getEndBar() - index_offset);
				line.setStartIndex((int) barXForIndex(line.getStartBar()
						- indexOffset));
				line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
						line.getStartPrice()));
				line.setStepCount((int) barXForIndex(line.getEndBar() - indexOffset));
				line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
						line.getEndPrice()));

				line.handles[0] = new ArcLevel();
				line.handles[1] = new ArcLevel();
				line.handles[2] = new ArcLevel();

				// Start angle 0 (drawArc measures from 3 o'clock, clockwise) when the start point
				// is lower on screen than the end, 180 otherwise.
				float start_angle = line.getEndIndex() > line.getLevel() ? 0 : 180;
				// x is the pixel distance between the two points. Start (100, 200) and end (400,
				// 600) give sqrt(300² + 400²) = 500.
				float x = (float) Math.sqrt(Math.pow((line.getStepCount()
						- line.getStartIndex()), 2.0)
						+ Math.pow((line.getLevel() - line.getEndIndex()), 2.0));

				// Each oval is a square around the end point. With a distance of 500 the radii are
				// 191, 250 and 309, so rect1 spans 400 ± 191 horizontally and 600 ± 191
				// vertically.
				RectF rect1 = new RectF();
				RectF rect2 = new RectF();
				RectF rect3 = new RectF();

				// Arcs are centred on the end point, with radii at the golden ratios
				rect1.set((float) (line.getStepCount() - (x * 0.382)), (float) (line.getLevel() - (x * 0.382)),
						(float) (line.getStepCount() + (x * 0.382)), (float) (line.getLevel() + (x * 0.382)));
				setDrawParams(line.handles[0], rect1, start_angle, 180, false);

				rect2.set((float) (line.getStepCount() - (x * 0.5)), (float) (line.getLevel() - (x * 0.5)),
						(float) (line.getStepCount() + (x * 0.5)), (float) (line.getLevel() + (x * 0.5)));
				setDrawParams(line.handles[1], rect2, start_angle, 180, false);

				rect3.set((float) (line.getStepCount() - (x * 0.618)), (float) (line.getLevel() - (x * 0.618)),
						(float) (line.getStepCount() + (x * 0.618)), (float) (line.getLevel() + (x * 0.618)));
				setDrawParams(line.handles[2], rect3, start_angle, 180, false);

				linePaint.setColor(line.getLineColor());
				// The base line is always dashed. The arcs are drawn only when the line is
				// enabled.
				drawDashedLine(line.getStartIndex(), line.getEndIndex(), line.getStepCount(), line.getLevel(), canvas);

				if (line.isEnabled()) {
					linePaint.setColor(line.handles[0].getColor());
					canvas.drawArc(line.handles[0].getBounds(), line.handles[0].getStartAngle(),
							line.handles[0].getBottom(), line.handles[0].isVisible(), linePaint);
					linePaint.setColor(line.handles[1].getColor());
					canvas.drawArc(line.handles[1].getBounds(), line.handles[1].getStartAngle(),
							line.handles[1].getBottom(), line.handles[1].isVisible(), linePaint);
					linePaint.setColor(line.handles[2].getColor());
					canvas.drawArc(line.handles[2].getBounds(), line.handles[2].getStartAngle(),
							line.handles[2].getBottom(), line.handles[2].isVisible(), linePaint);
				}
				break;
			}
			// The base is a vertical line at the start bar, running from the top bound to the
			// bottom bound.
			case Fibonacci_Turn:
				index_offset = host.mainChart.getIndexOffset(
						line.getStartBar(), line.getZIndex());
				line.setStartBar(line.getStartBar() - index_offset);
				line.setEndBar(line.getEndBar() - index_offset);
				line.setStartIndex((int) barXForIndex(line.getStartBar()
						- indexOffset));
				line.setStepCount((int) barXForIndex(line.getStartBar()
						- indexOffset));
				line.setEndIndex((int) y_total);
				line.setLevel((int) y_bottom);

				if (line.isEnabled()) {

					// One vertical line at each Fibonacci bar count from the start bar
					for (int i = 1; (line.getStartBar() - indexOffset + fibonacci(i) - 1) <= TaChartFragment.firstVisibleIndex; i++) {
						// Each pass puts a fresh ChartLine in subLines[i-1], so each line's colour
						// is the ChartLine default. The loop ends at the first Fibonacci offset
						// whose bar passes TaChartFragment.firstVisibleIndex.
						line.subLines[i - 1] = new ChartLine();
						int barIndex = line.getStartBar() - indexOffset
								+ fibonacci(i) - 1;
						setLineBounds(line.subLines[i - 1],
								(int) barXForIndex(barIndex),
								line.getEndIndex(),
								(int) barXForIndex(barIndex),
								line.getLevel());
						linePaint.setColor(line.subLines[i - 1].getLineColor());
						canvas.drawLine(line.subLines[i - 1].getStartIndex(),
								line.subLines[i - 1].getEndIndex(),
								line.subLines[i - 1].getStepCount(),
								line.subLines[i - 1].getLevel(), linePaint);
					}

				} else {
					// When the line is disabled only the base vertical line is drawn.
					linePaint.setColor(line.getLineColor());
					canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
							line.getStepCount(), line.getLevel(), linePaint);
				}
				break;
			case Square:
				linePaint.setColor(line.getLineColor());
				// The branches order the corners so drawRect always gets left < right and top <
				// bottom. Start (300, 50) and end (100, 250) become drawRect(100, 50, 300, 250).
				if (line.getStartIndex() > line.getStepCount()) {
					if (line.getEndIndex() > line.getLevel()) {
						canvas.drawRect(line.getStepCount(), line.getLevel(),
								line.getStartIndex(), line.getEndIndex(), linePaint);
					} else {
						canvas.drawRect(line.getStepCount(), line.getEndIndex(),
								line.getStartIndex(), line.getLevel(), linePaint);

					}
				} else {
					if (line.getEndIndex() > line.getLevel()) {
						canvas.drawRect(line.getStartIndex(), line.getLevel(),
								line.getStepCount(), line.getEndIndex(), linePaint);
					} else {
						canvas.drawRect(line.getStartIndex(), line.getEndIndex(),
								line.getStepCount(), line.getLevel(), linePaint);
					}
				}
				break;
			case TrendPower_Line:
				// Inactive trend-power lines are neither recomputed nor drawn.
				if (line.isActive()) {
					index_offset = host.mainChart.getIndexOffset(
							line.getStartBar(), line.getZIndex());
					line.setStartBar(line.getStartBar() - index_offset);
					line.setEndBar(line.getEndBar() - index_offset);

					line.setStartIndex((int) barXForIndex(line.getStartBar()
							- indexOffset));
					line.setEndIndex((int) yForValue(line.getStartBar() - indexOffset,
							line.getStartPrice()));
					line.setStepCount((int) barXForIndex(line.getEndBar()
							- indexOffset));
					line.setLevel((int) yForValue(line.getEndBar() - indexOffset,
							line.getEndPrice()));

					float sx;
					float ex;
					// Lines with both indices zero span from the top bound to the bottom bound,
					// with x solved at each.
					if (line.getColumnIndex() == 0 && line.getRowIndex() == 0) {
						sx = lineCoordinate(line, y_total, true);
						ex = lineCoordinate(line, y_bottom, true);
					} else {
						// The stored row and column bars move by the same host offset as the start
						// and end bars.
						line.setRowIndex(line.getRowIndex() - index_offset);
						line.setColumnIndex(line.getColumnIndex() - index_offset);
						// This break leaves the switch, so a horizontal dashed line in full screen
						// is skipped this pass. Its start and end pixels stay as computed just
						// above.
						if (line.getEndIndex() == line.getLevel() && line.isFilled()
								&& TabFragment.chartFullScreen) {
							break;
						}

						if (line.getColumnIndex() < line.getRowIndex()) {
							sx = barXForIndex(line.getColumnIndex()
									- indexOffset);
							int r = 0;

							// An undashed line ends at its own later bar while that bar is past
							// mainChart's start index. Otherwise it reaches the end of the data at
							// mlist_temp.size().
							if (!line.isFilled()
									&& line.getRowIndex() > host.mainChart
											.getStartIndex()) {

								r = line.getRowIndex();
							} else {
								r = mlist_temp.size();
							}
							ex = barXForIndex(r - indexOffset);

							y_total = lineCoordinate(
									line,
									barXForIndex(line.getColumnIndex()
											- indexOffset), false);
							y_bottom = lineCoordinate(line,
									barXForIndex(r - indexOffset), false);
						} else {
							sx = barXForIndex(line.getRowIndex() - indexOffset);

							int r = 0;
							if (!line.isFilled()
									&& line.getColumnIndex() > host.mainChart
											.getStartIndex()) {

								r = line.getColumnIndex();
							} else {
								r = mlist_temp.size();
							}

							ex = barXForIndex(r - indexOffset);

							y_total = lineCoordinate(line,
									barXForIndex(line.getRowIndex()
											- indexOffset), false);
							y_bottom = lineCoordinate(line,
									barXForIndex(r - indexOffset), false);
						}
					}

					// An overly long dashed line is redrawn across the visible data only
					if (line.isFilled() && Math.abs(sx - ex) > 2500) {
						// Spans wider than 2500 pixels are replaced by the visible data range,
						// from the first visible bar to the end of the data, with y read from the
						// line.
						sx = barXForIndex(mlist_temp.indexOf(host.mainChart
								.getMlist().get(0)) - indexOffset);
						ex = barXForIndex(mlist_temp.size() - indexOffset);
						y_total = lineCoordinate(line, sx, false);
						y_bottom = lineCoordinate(line, ex, false);
					}
					line.setStartIndex((int) sx);
					line.setEndIndex((int) y_total);
					line.setStepCount((int) ex);
					line.setLevel((int) y_bottom);

					linePaint.setStrokeWidth(5);

					// Any other colour is used as is. The two excluded values are replaced by
					// white or black according to dayNightFlag.
					if (line.getLineColor() != -1 && line.getLineColor() != -16777216) {
						linePaint.setColor(line.getLineColor());
					} else {
						if (TabFragment.dayNightFlag) {
							linePaint.setColor(Color.WHITE);
						} else {
							linePaint.setColor(Color.BLACK);
						}
					}

					// dashPaint takes the raw line colour, even when linePaint got the day/night
					// substitute.
					dashPaint.setColor(line.getLineColor());

					if (line.isFilled()) {
						dashPaint.setStrokeWidth(5);
						DashPathEffect dashNew = new DashPathEffect(
								new float[] { 8, 6, 8, 6 }, 1);
						drawStyledLine(line.getStartIndex(), line.getEndIndex(),
								line.getStepCount(), line.getLevel(), canvas, dashNew);

					} else {
						canvas.drawLine(line.getStartIndex(), line.getEndIndex(),
								line.getStepCount(), line.getLevel(), linePaint);
					}
				}
				break;

			}

		}

		// Markers exist only in full screen. anchorList changes only when this pass built at least
		// one marker.
		if (TabFragment.chartFullScreen) {
			if (marker_list.size() > 0) {
				anchorList = new ArrayList<HighLowMarker>(marker_list);
			}
			for (HighLowMarker highLowMarker : anchorList) {
				paint.setColor(highLowMarker.getColor2());
				float x = barXForIndex(highLowMarker.getIndex() - indexOffset);
				float mYpos = yForValue(
						highLowMarker.getIndex() - indexOffset,
						highLowMarker.getScale());

				if (mYpos <= 0) {
					mYpos = TaChartFragment.getSizeWidth();
				} else if (mYpos >= (host.mainChart.getHeight() - 16 + offsetY)) {
					mYpos = (float) (host.mainChart.getHeight() - 16 + offsetY)
							- TaChartFragment.getSizeWidth();
				}

				if (x <= 0) {
					x = TaChartFragment.getSizeWidth();
				} else if ((x + highLowMarker.getRadius()) >= getWidth()) {
					x = (float) getWidth() - TaChartFragment.getSizeWidth();
				}
				// Each marker is painted twice at its stored position and radius: first in its own
				// colour, then with fillPaint on top.
				canvas.drawCircle(highLowMarker.getXPos(),
						highLowMarker.getYPos(), highLowMarker.getRadius(),
						paint);
				canvas.drawCircle(highLowMarker.getXPos(),
						highLowMarker.getYPos(), highLowMarker.getRadius(),
						fillPaint);
			}
		}
	}

}
