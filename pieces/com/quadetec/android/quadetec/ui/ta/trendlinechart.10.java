/*
 * Keeps a list of trend lines and their anchor markers over a price chart, and edits that list in
 * response to touches. selectLineAt picks the line nearest a touch point. handlePointTouch lets a
 * dragged anchor reshape its line: the line's pixel ends are recomputed on each move, and on
 * release they are turned back into bar indices and prices and fresh anchors are built.
 * buildLinesFromPoints pairs markers of the same kind into lines that span the chart's height. It
 * then calls addActionLines, which appends two filled action-plan lines derived from an existing
 * line. The methods share the lines and anchorList lists, selectedLine2, the static flags, and the
 * host fragment with its chartView.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView.HighLowMarker;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * handlePointTouch, buildLinesFromPoints and addActionLines all read host.chartView or host data,
 * so host must be set before any of them runs; the static fields below are shared by every
 * instance.
 */
public class trendlinechart extends View {

	// -----------------------------------------------------------------
	// Inner Classes and Interfaces
	// -----------------------------------------------------------------

	public class RectMark {
		/**
		 * Holds a rectangle, start and end values and a selection flag; color starts at
		 * trendlinechart.defaultColor and has no setter, so it keeps that value for the object's
		 * life.
		 */
		RectF rect;
		float startValue;
		float endValue;
		boolean selected;
		int color = trendlinechart.defaultColor;

		public void setRect(RectF rect) {
			this.rect = rect;
		}

		public void setStartValue(float startValue) {
			this.startValue = startValue;
		}

		public void setEndValue(float endValue) {
			this.endValue = endValue;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public RectF getRect() {
			return rect;
		}

		public float getStartValue() {
			return startValue;
		}

		public float getEndValue() {
			return endValue;
		}

		public boolean isSelected() {
			return selected;
		}

		public int getColor() {
			return color;
		}
	}

	public enum ActionType {
		Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;
		/**
		 * Maps 0 to 4 to the constants in declaration order; any other index, negative ones
		 * included, falls back to Action_Default_Line.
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
			default:
				return Action_Default_Line;
			}
		}
	}

	public enum HighLowMode {
		SetHighLowPoint, System_Support, NONE;
		/**
		 * Index 0 gives SetHighLowPoint and every other index gives System_Support, so NONE is
		 * never produced here.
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

	public enum LineType {
		Last_Record, Trend_Line, Parallel_Line, Gold_Segment, GannAngle_Line, Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;
		/**
		 * Indexes 0 to 10 follow declaration order; any other index gives Trend_Line rather than
		 * the first constant, e.g. fromIndex(11) returns Trend_Line and fromIndex(-1) does too.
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

	// -----------------------------------------------------------------
	// Fields and Properties
	// -----------------------------------------------------------------

	static float lastTouchPrice; // value at the last touched y position

	/**
	 * Both stores are created once, when the class is first loaded, from the application context,
	 * and are shared by every chart instance.
	 */
	static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(),
			"db_PaintAnlysisTable");
	static WatchListNotifyStore notifyConditionStore = new WatchListNotifyStore(
			Quadetec.appContext(), "db_NotifyAndAlertCondition");
	public final static int orchidColor = Color.parseColor("#BA55D3");
	/**
	 * upColor and downColor read the BtnMoreDown flag from the q98_action_plan preferences at
	 * class initialization; with the default true, up is #FF0000 and down #228B22, and with false
	 * they swap; a later preference change does not reach them unless they are reassigned.
	 */
	public static int upColor = Color.parseColor(Quadetec.appContext()
			.getSharedPreferences("q98_action_plan", 0)
			.getBoolean("BtnMoreDown", true) ? "#FF0000" : "#228B22");
	public static int downColor = Color.parseColor(Quadetec.appContext()
			.getSharedPreferences("q98_action_plan", 0)
			.getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");
	public final static int blueColor = Color.parseColor("#0072E3");
	public final static int goldColor = Color.parseColor("#FFD700");

	/**
	 * Subtracted from bar indices before barXForIndex in handlePointTouch and addActionLines.
	 */
	public static int indexOffset = 0;
	public static boolean autoUpdate = false;
	public static boolean altDrawMode = false;
	/**
	 * addActionLines only ever clears this, when a projected price falls outside the chart's max
	 * or min value; nothing here sets it back to true.
	 */
	public static boolean inRange = true;
	public static boolean autoSupport = false;
	ChartLine selectedLine;
	TaChartFragment host;
	int startIndex = 0;
	int minPrice = 9999999;
	/**
	 * Emptied each time buildLinesFromPoints forms a line.
	 */
	public List<HighLowMarker> gainList = new ArrayList<HighLowMarker>();
	/**
	 * Markers drawn on line ends; rebuilt as a new list when a drag ends, so earlier references to
	 * the old list go stale.
	 */
	public List<HighLowMarker> anchorList = new ArrayList<HighLowMarker>();
	/**
	 * Holds user lines and the filled action-plan lines appended by addActionLines;
	 * buildLinesFromPoints stops adding user lines at 10 entries, but addActionLines appends
	 * without that limit.
	 */
	public List<ChartLine> lines = new ArrayList<ChartLine>();
	/**
	 * Set true by buildLinesFromPoints once a marker pair produces a line.
	 */
	public boolean dirty = false;
	/**
	 * 是否編輯
	 */
	private boolean editing = false;
	/**
	 * 被選取的線
	 */
	private ChartLine selectedLine2 = null;
	/**
	 * Reset to null when a drag ends with ACTION_UP.
	 */
	public HighLowMarker activePoint = null;

	// -----------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------

	/**
	 * Selects the ChartLine at the specified location.
	 * 
	 * @param event
	 */
	public void selectLineAt(MotionEvent event) {
		// Each line's first pixel point is (startIndex, endIndex) and its second is (stepCount,
		// level); the loop stops at the first direct hit in list order.
		for (ChartLine mLine : this.lines) {
			// 起始點
			int x1 = mLine.getStartIndex();
			int y1 = mLine.getEndIndex();
			// 結束點
			int x2 = mLine.getStepCount();
			int y2 = mLine.getLevel();
			// 觸控位置
			int px = (int) event.getX();
			int py = (int) event.getY();
			// 計算lineResult,用以判斷點與直線的關係(點是否在線的哪一側，亦或恰巧在線上)
			int lineResult = (py - y1) * (x2 - x1) - (y2 - y1) * (px - x1);
			// 計算直線長度
			int distance = (int) Math.sqrt(Math.abs(Math.pow((x1 - x2), 2)
					+ Math.pow(((y1 - y2)), 2)));
			// 防止除以0的例外
			if (distance == 0) {
				// A zero-length line is skipped so the division below cannot fail.
				continue;
			}
			// 計算點到直線的距離長度
			distance = Math.abs((int) (lineResult / distance));
			// 計算線與觸控位置的角度
			Point a = new Point();
			a.set(px - x1, py - y1);
			Point b = new Point();
			b.set(px - x2, py - y2);
			// The angle at the touch point between the two ends is obtuse only when the touch lies
			// inside the circle whose diameter is the segment; this keeps hits off the line's
			// extensions beyond its ends.
			double angleResult = angleBetween(a, b);
			// Example: ends (0,0) and (100,0), touch (50,10): lineResult 1000, length 100,
			// distance 10; the vectors (50,10) and (-50,10) meet at about 157 degrees, so the line
			// is selected (the comparisons treat the angle as degrees).
			if (((angleResult > 90) && (angleResult < 180)) && (distance < 20)) {
				selectedLine2 = mLine;
				editing = true;
				lastTouchPrice = this.pixelsToValueDelta((float) py);// 起始Y位置
				refresh();
				break;

			} else {
				/* check for parallel lines */
				switch (mLine.lineType) {
				// A parallel line that was missed is tested again through its subLine, using the
				// same math.
				case Parallel_Line:

					ChartLine mLine2 = mLine.subLine;// the line pointed to

					// 起始點
					x1 = mLine2.getStartIndex();
					y1 = mLine2.getEndIndex();
					// 結束點
					x2 = mLine2.getStepCount();
					y2 = mLine2.getLevel();
					// 觸控位置
					px = (int) event.getX();
					py = (int) event.getY();
					// 計算lineResult,用以判斷點與直線的關係,點是否在線的哪一側，亦或恰巧在線上
					lineResult = (py - y1) * (x2 - x1) - (y2 - y1) * (px - x1);
					// 計算直線長度
					distance = (int) Math.sqrt(Math.abs(Math.pow((x1 - x2), 2)
							+ Math.pow(((y1 - y2)), 2)));
					// 防止除以0的例外
					if (distance == 0) {
						// A zero-length subLine moves straight on to the next line in the list.
						continue;
					}
					// 計算點到直線的距離長度
					distance = Math.abs((int) (lineResult / distance));
					// 計算線與觸控位置的角度
					a = new Point();
					a.set(px - x1, py - y1);
					b = new Point();
					b.set(px - x2, py - y2);
					angleResult = angleBetween(a, b);
					if (((angleResult > 90) && (angleResult < 180))
							&& (distance < 20)) {
						// A subLine hit does not leave the loop; control falls into default and
						// continues, so a later line that also matches replaces this selection.
						selectedLine2 = mLine2;
						editing = true;
						lastTouchPrice = this.pixelsToValueDelta((float) py);// 起始Y位置
						refresh();

					} else {
						// This break only leaves the switch, so the loop still goes on to the next
						// line.
						break;
					}

					/* No break to default is intentional. */

				default:
					continue;
				}
			}
		}
	}

	public void handlePointTouch(MotionEvent event, HighLowMarker activePoint) {
		host.chartView.getHeight();
		// The marker's shape value is used as an index into lines, so it must be a valid position
		// in that list.
		ChartLine tmpLine = lines.get(activePoint.getShape());
		float startY = activePoint.getYPos();
		List<PriceBar> mBarList = new ArrayList<PriceBar>();
		mBarList = new ArrayList<PriceBar>(host.getMainData());
		// In every branch below, selectedLine2 ends up as the same object as tmpLine, so the price
		// updates add scale to the line's own prices.
		this.selectedLine2 = tmpLine;

		switch (tmpLine.lineType) {
		case Trend_Line:
			tmpLine = lines.get(activePoint.getShape());
			break;
		case Parallel_Line:
			// For a parallel line, a marker whose visible flag is false drives the subLine, and a
			// visible one drives the main line.
			if (!activePoint.isVisible()) {
				tmpLine = lines.get(activePoint.getShape()).subLine;
				this.selectedLine2 = lines.get(activePoint.getShape()).subLine;
			} else {
				tmpLine = lines.get(activePoint.getShape());
			}
			break;
		default:
			break;
		}
		// Touches go through only when the line's locked flag matches the marker's visible flag,
		// so a marker cannot drag a line of the other kind; refresh also runs only inside this
		// check.
		if (tmpLine.isLocked() == activePoint.isVisible()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				// keep the point above the bottom area of the chart
				int newY = (int) event.getY();
				// Clamps the drag to between 0 and the chart height minus 16, e.g. a height of 400
				// caps newY at 384.
				if (newY < 0)
					newY = 0;
				else if (newY > host.chartView.getHeight() - 16 + 0.0F)
					newY = (int) (host.chartView.getHeight() - 16 + 0.0F);
				// startY was read before setYPos below, so scale is only the price change since
				// the previous move event, and the line prices grow step by step.
				float scale = this.pixelsToValueDelta((float) newY)
						- this.pixelsToValueDelta(startY);
				activePoint.setScale(this.pixelsToValueDelta((float) newY));

				activePoint.setYPos((float) newY);
				// Whichever end the marker sits on has its pixel point and price moved; a marker
				// on neither bar only changes itself.
				if (activePoint.getIndex() == tmpLine.getEndBar()) {
					tmpLine.setStepCount((int) this.barXForIndex(tmpLine
							.getEndBar()));
					tmpLine.setLevel(newY);
					tmpLine.setEndPrice(this.selectedLine2.getEndPrice()
							+ scale);
				}
				if (activePoint.getIndex() == tmpLine.getStartBar()) {
					tmpLine.setStartIndex((int) this.barXForIndex(tmpLine
							.getStartBar()));
					tmpLine.setEndIndex(newY);
					tmpLine.setStartPrice(this.selectedLine2.getStartPrice()
							+ scale);
				}
				float x1;float y1;float x2;float y2;
				// Rebuilds both pixel ends over the column-to-row bar range, taking the lower bar
				// first, and uses lineCoordinate with false for y at a given x.
				if (tmpLine.getStartBar() < tmpLine.getEndBar()) {
				    x1 = this.barXForIndex(tmpLine
							.getColumnIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getRowIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex()
									- indexOffset), false);
				    y2 = this.lineCoordinate(tmpLine, this
								.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				} else {
				    x1 = this.barXForIndex(tmpLine
							.getRowIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getColumnIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				    y2 =this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex() - indexOffset), false);
				}
				// An end below the bottom limit or above 0 is pulled to that limit, and its x is
				// solved back from the line with lineCoordinate(..., true).
				if (y1 > host.chartView.getHeight() - 16 + 0.0F) {
				      y1 = host.chartView.getHeight() - 16 + 0.0F;
				      x1 = this.lineCoordinate(tmpLine, y1, true);
				    }
				if (y2 < 0) {
				      y2 = 0 ;	
				      x2 = this.lineCoordinate(tmpLine, 0.0F, true);
				    }
				tmpLine.setStartIndex((int) x1);
				tmpLine.setEndIndex((int) y1);
				tmpLine.setStepCount((int) x2);
				tmpLine.setLevel((int) y2);
				tmpLine.setClosePrice(host.chartView
						.getItemValue(tmpLine.getStartBar()));
				// Other anchors of the same kind slide vertically to stay on the moved line at
				// their own x.
				for (HighLowMarker m : anchorList) {
					if (!m.equals(activePoint))
						if (m.isVisible() == activePoint.isVisible()) {
							m.setYPos((float) (this.lineCoordinate(tmpLine,
									m.getXPos(), false)));
						}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				tmpLine.setAction(ActionType.Action_Default_Line);
				tmpLine.setColor(goldColor);
				// rowIndex becomes the total bar count and columnIndex the position of the first
				// visible bar in the main data; indexOf gives -1 when that bar is absent.
				tmpLine.setRowIndex(mBarList.size());
				tmpLine.setColumnIndex(mBarList.indexOf(host.chartView.getMlist()
						.get(0)));
				float x1;float y1;float x2;float y2;
				if (tmpLine.getStartBar() < tmpLine.getEndBar()) {
				    x1 = this.barXForIndex(tmpLine
							.getColumnIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getRowIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex()
									- indexOffset), false);
				    y2 = this.lineCoordinate(tmpLine, this
								.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				} else {
				    x1 = this.barXForIndex(tmpLine
							.getRowIndex() - indexOffset);
				    x2 = this.barXForIndex(tmpLine.getColumnIndex() - indexOffset);
				    y1 = this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getRowIndex() - indexOffset), false);
				    y2 =this.lineCoordinate(tmpLine, this
							.barXForIndex(tmpLine.getColumnIndex() - indexOffset), false);
				}
				// clip the line to the visible chart area
				if (y1 > y2) {
					// Whichever end has the larger y is clipped to the bottom limit and the other
					// to 0, so the stored line fits the visible area.
					if (y1 > host.chartView.getHeight() - 16 + 0.0F) {
						y1 = host.chartView.getHeight() - 16 + 0.0F;
						x1 = this.lineCoordinate(tmpLine, y1, true);
					}
					if (y2 < 0) {
						x2 = this.lineCoordinate(tmpLine, 0.0F, true);
						y2 = 0;
					}
				} else {
					if (y2 > host.chartView.getHeight() - 16 + 0.0F) {
						y2 = host.chartView.getHeight() - 16 + 0.0F;
						x2 = this.lineCoordinate(tmpLine, y2, true);
					}
					if (y1 < 0) {
						x1 = this.lineCoordinate(tmpLine, 0.0F, true);
						y1 = 0;
					}
				}
				// The clipped pixel ends are turned back into absolute bar indices by adding
				// TrendLineView.visibleStartIndex, and the prices are read at the clipped y
				// values.
				tmpLine.setStartBar(this.indexForX(x1) + TrendLineView.visibleStartIndex);
				tmpLine.setStartPrice(this.pixelsToValueDelta(y1));
				tmpLine.setClosePrice(host.chartView.getItemValue(tmpLine.getStartBar()));
				tmpLine.setEndBar(this.indexForX(x2) + TrendLineView.visibleStartIndex);
				tmpLine.setEndPrice(this.pixelsToValueDelta(y2));
				// Every anchor whose visible flag equals this line's locked flag is dropped, not
				// only this line's two, before the two new end anchors are added.
				List<HighLowMarker> tmpList = new ArrayList<HighLowMarker>(anchorList);
				for (HighLowMarker m : anchorList) {
					if (m.isVisible() == tmpLine.isLocked())
						tmpList.remove(m);
				}
				if (this.selectedLine2.isLocked()
						|| !this.selectedLine2.getLineType()
								.equals(LineType.Parallel_Line)) {
					lines.indexOf(tmpLine);
				}

				// The new anchors sit at the clipped ends, carry the line's locked flag and bars,
				// and take their prices from their y values.
				HighLowMarker anchorMarkera = host.chartView.new HighLowMarker();
				anchorMarkera.updateWithScale(x1,
						y1, TaChartFragment.getSizeWidth(), -1,
						0, tmpLine.isLocked() , tmpLine
								.getStartBar(),
						this.pixelsToValueDelta(y1));
				HighLowMarker anchorMarkerb = host.chartView.new HighLowMarker();
				anchorMarkerb.updateWithScale(x2, y2,
						TaChartFragment.getSizeWidth(), -1, 0,
						tmpLine.isLocked(), tmpLine.getEndBar(),
						this.pixelsToValueDelta(y2));

				tmpList.add(anchorMarkera);
				tmpList.add(anchorMarkerb);
				anchorList = new ArrayList<HighLowMarker>(tmpList);
				this.selectedLine2 = null;
				this.activePoint = null;
				break;
			}
			default:
				break;
			}
			refresh();
		}
	}

	private void buildLinesFromPoints(List<HighLowMarker> mCircle_link_List) {
		float yOffset = 0;
		// For period 6 both vertical limits shift down by the tachart_value_height dimension.
		if (TrendLineView.defaultPeriod == 6) {
			yOffset = host.getResources().getDimension(
					AppResources.DimenRes.tachart_value_height);
		}

		float topY = yOffset + 0;
		float bottomY = host.chartView
				.getHeight()
				- 16 + yOffset;// do not overlap price and bar chart
		new ChartLine();
		new ChartLine();
		new ChartLine();
		host.chartView.getHeight();

		host.updateLastIndex();
		List<HighLowMarker> mCircle_Show_Low_List = new ArrayList<HighLowMarker>();
		List<HighLowMarker> mCircle_Show_High_List = new ArrayList<HighLowMarker>();

		Log.e("jordan", "mCircle_link_List.size()" + mCircle_link_List.size());
		// Fewer than two markers cannot form a pair, so nothing is built.
		if (mCircle_link_List.size() < 2)
			return;
		HighLowMarker marker1 = null;
		boolean Breakhigh = false, BreakLow = false;
		// marker1 holds an unpaired marker, and the next marker of the same kind closes a line; a
		// marker of the other kind is ignored. E.g. kinds A1, B1, A2, B2 give one line A1-A2, and
		// B2 is left waiting.
		for (HighLowMarker tmpMarker : mCircle_link_List) {
			if (marker1 != null) {
				if (marker1.isVisible() == tmpMarker.isVisible()) {// match
																	// only if
																	// both
																	// markers
																	// are of
																	// the same
																	// kind
					int x1 = marker1.getIndex();
					int x2 = tmpMarker.getIndex();
					float price1 = this.pixelsToValueDelta(marker1
							.getYPos());
					float price2 = this.pixelsToValueDelta(tmpMarker
							.getYPos());

					// connect the two
					ChartLine tmpLine = new ChartLine();

					// The locked flag is set from tmpMarker and later from marker1; both match
					// because only same-kind markers reach here.
					tmpLine.setLocked(tmpMarker.isVisible());

					tmpLine.setStartBar(x1);
					tmpLine.setStartPrice(price1);

					tmpLine.setEndBar(x2);
					tmpLine.setEndPrice(price2);

					tmpLine.setLineType(LineType.TrendPower_Line);
					tmpLine.setColor(goldColor);

					tmpLine.setStartIndex((int) this.xForIndex(tmpLine
							.getStartBar()));
					tmpLine.setEndIndex((int) this.yForValue(tmpLine
							.getStartBar(), tmpLine.getStartPrice()));

					tmpLine.setStepCount((int) this.xForIndex(tmpLine
							.getEndBar()));
					tmpLine.setLevel((int) this.yForValue(tmpLine
							.getEndBar(), tmpLine.getEndPrice()));

					// extend the line to the top and bottom of the chart
					float x1_ = this.lineCoordinate(tmpLine, topY, true);
					float x2_ = this.lineCoordinate(tmpLine, bottomY, true);

					tmpLine.setStartIndex((int) x1_);
					tmpLine.setEndIndex((int) topY);
					tmpLine.setStepCount((int) x2_);
					tmpLine.setLevel((int) bottomY);

					tmpLine.setLocked(marker1.isVisible());

					/*
					 * check if duplicates exist.
					 */
					boolean add = true;
					// Duplicates are judged by the four extended pixel coordinates, so two pairs
					// on the same straight line count as one.
					for (ChartLine line : this.lines) {
						if (line.getStartIndex() == tmpLine
								.getStartIndex()
								&& line.getStepCount() == tmpLine
										.getStepCount()
								&& line.getEndIndex() == tmpLine
										.getEndIndex()
								&& line.getLevel() == tmpLine
										.getLevel()) {
							add = false;
						}
					}
					if ((this.lines.size() < 10) && add)
						this.lines.add(tmpLine);

					// Iterates over a copy because addActionLines appends to this.lines, which
					// would break an iterator over the live list.
					List<ChartLine> tmpLineList = new ArrayList<ChartLine>(
							this.lines);
					if (tmpLineList.size() >= 2) {
						for (ChartLine line : tmpLineList) {
							if (line.getAction().equals(
									ActionType.Action_Default_Line)) {
								// Action lines are added only for unfilled default lines that have
								// no filled line with the same bars and locked flag yet.
								if (!line.isFilled() && !hasActionLines(line)) {
									addActionLines(line, line.isLocked(),
											false, false, null);
								}
							}
						}
					}
					this.dirty = true;

					marker1.setSelected(false);
					tmpMarker.setSelected(false);

					this.selectedLine2 = null;
					this.gainList.clear();
					mCircle_Show_Low_List.clear();
					mCircle_Show_High_List.clear();

					// Visible markers go to the low list and the others to the high list.
					for (HighLowMarker mLine : host.chartView.markers) {
						if (mLine.isVisible())
							mCircle_Show_Low_List.add(mLine);
						else
							mCircle_Show_High_List.add(mLine);
					}

					// BreakLow and Breakhigh are declared outside the marker loop and are never
					// reset, so once a locked and an unlocked line have been seen they stay true
					// for the rest of the call.
					for (ChartLine line : lines) {
						if (line.isLocked())
							BreakLow = true;
						if (!line.isLocked())
							Breakhigh = true;
						// In full screen the finish step runs when both kinds of line exist or
						// either marker list holds exactly one marker; the break below makes it
						// run at most once per pair.
						if (((Breakhigh && BreakLow) || (mCircle_Show_Low_List
								.size() == 1) || (mCircle_Show_High_List
								.size() == 1))
								&& TabFragment.chartFullScreen) {
							showSystemSetupTips();
							host.titleText
									.setText(AppResources.StringRes.Q98K_LBCS_channel_highlow_finish);
							host.titleText
									.setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											this.getResources()
													.getDimension(
															AppResources.DimenRes.tachart_Q98_action_textsize_us_small));
							host.chartLayout2.setVisibility(View.INVISIBLE);

							List<PriceBar> mList = new ArrayList<PriceBar>();
							mList = new ArrayList<PriceBar>(
									host.chartView.getMlist());

							Message _msg = new Message();
							_msg.obj = mList.size();

							_msg.what = 1;

							// Any pending message 1 is dropped and a new one carrying the visible
							// bar count is sent after 500 ms, so repeated finishes post only the
							// latest.
							host.handler
									.removeMessages(1);
							host.handler.sendMessageDelayed(_msg,
									500L);
							host.setActionButtonsEnabled(true);
							break;
						}
					}
					host.chartView.invalidate();

					this.refresh();

					if (!TabFragment.chartFullScreen && altDrawMode
							&& Breakhigh && BreakLow)
						this.clearSelection();

					// Clearing marker1 makes the next marker start a new pair instead of chaining
					// onto tmpMarker.
					marker1 = null;
				}// if
			} else {
				marker1 = tmpMarker;
			}
		}// for
	}

	/**
	 * Matches a filled line with the same start bar, end bar and locked flag, which addActionLines
	 * gives both of its lines.
	 */
	private boolean hasActionLines(ChartLine line) {
		for (ChartLine other : this.lines) {
			if (other.isFilled() && other.getStartBar() == line.getStartBar()
					&& other.getEndBar() == line.getEndBar()
					&& other.isLocked() == line.isLocked())
				return true;
		}
		return false;
	}

	/**
	 * Adds lines to display as the action plan for a given line.
	 * 
	 * @param line
	 */
	@SuppressWarnings("unused")
	private void addActionLines(ChartLine line, boolean Is_RiseBuyingChasing,
			boolean SetLBCS_GainEnable, boolean mAlertNotify,
			List<PriceBar> mList) {
		// mList is read with get(0) when mAlertNotify is true, so callers passing true must supply
		// a non-empty list; buildLinesFromPoints passes false and null.
		if (this.lines.size() < 2) { // at least two lines must exist in order to
									// compute projections
			return;
		}

		float yOffset = 0;
		if (TrendLineView.defaultPeriod == 6) {
			yOffset = host.getResources().getDimension(
					AppResources.DimenRes.tachart_value_height);
		}
		float y1 = 0 + yOffset;// do not overlap price and bar chart
		float y2 = host.chartView
				.getHeight()
				- 16 + yOffset;
		host.chartView.getHeight();

		List<PriceBar> mBarList = new ArrayList<PriceBar>();
		mBarList = new ArrayList<PriceBar>(host.getMainData());

		ChartLine actionPlan1 = new ChartLine();
		ChartLine actionPlan2 = new ChartLine();
		// The two plan lines are computed and appended only in full screen; otherwise the method
		// adds nothing.
		if (TabFragment.chartFullScreen == true) {
			final int Main_Color, Fan_Color;

			final double LBCS_offset_Min, LBCS_offset_Max;
			final double mid_offset_Min;

			// The flag picks colours and the sign of the percentage offsets: positive 10, 20 and 3
			// percent for the rising case, negative for the falling one.
			if (Is_RiseBuyingChasing == true) {
				Main_Color = upColor;
				LBCS_offset_Min = 0.1;
				Fan_Color = orchidColor;
				mid_offset_Min = 0.03;
				LBCS_offset_Max = 0.2;
			} else {
				Main_Color = downColor;
				LBCS_offset_Min = -0.1;
				Fan_Color = blueColor;
				LBCS_offset_Max = -0.2;
				mid_offset_Min = -0.03;
			}
			List<PriceBar> mainLists;
			if (mList == null) {
				mainLists = host.chartView.getMlist();
			} else
				mainLists = mList;
			int x11 = 0;
			int y11 = 0;
			int x12 = 0;
			int y12 = 0;
			// x11 and x12 take the y of the last locked unfilled default line at the first visible
			// bar and at the last bar; y11 and y12 do the same for the last unlocked one, with the
			// ends swapped when the line runs backwards.
			List<ChartLine> lineslists = new ArrayList<ChartLine>(this.lines);
			if (lineslists.size() > 0)
				for (ChartLine line1 : lineslists) {
					if (line1.getAction().equals(ActionType.Action_Default_Line)
							&& line1.isLocked() && !line1.isFilled()) {// Lock無填色者
						if (line1.getStartBar() < line1.getEndBar()) {
							x11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
							x12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
						} else {
							x11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
							x12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
						}
					} else if (line1.getAction().equals(
							ActionType.Action_Default_Line)
							&& !line1.isLocked() && !line1.isFilled()) {// Unlock無填色者
						if (line1.getStartBar() < line1.getEndBar()) {
							y11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
							y12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
						} else {
							y11 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.size()
											- indexOffset), false);
							y12 = (int) this.lineCoordinate(line1, this
									.barXForIndex(mBarList.indexOf(mainLists
											.get(0))
											- indexOffset), false);
						}
					}
				}
			// The offset is 20 percent of the smaller vertical gap between those two lines at
			// either end, e.g. gaps of 100 and 60 pixels give 12.
			int LBCS_offset = Math.abs(x11 - y11) < Math.abs(x12 - y12) ? (int) (Math
					.abs(x11 - y11) * 0.2)
					: (int) (Math.abs(x12 - y12) * 0.2);
			float LBCS_offset_upper;
			float LBCS_offset_lower;
			// A locked line has the offset added to both end y values and an unlocked line has it
			// subtracted, so the first plan line runs parallel to the source line.
			if (line.isLocked()) {
				LBCS_offset_upper = this.yForValue(line.getStartBar(),
						line.getStartPrice());
				LBCS_offset_upper = LBCS_offset_upper + LBCS_offset;
				LBCS_offset_lower = this.yForValue(line.getEndBar(), line
						.getEndPrice());
				LBCS_offset_lower = LBCS_offset_lower + LBCS_offset;
			} else {
				LBCS_offset_upper = this.yForValue(line.getStartBar(),
						line.getStartPrice());
				LBCS_offset_upper = LBCS_offset_upper - LBCS_offset;
				LBCS_offset_lower = this.yForValue(line.getEndBar(), line
						.getEndPrice());
				LBCS_offset_lower = LBCS_offset_lower - LBCS_offset;
			}

			this.projectLine(line);
			actionPlan1.setStartIndex((int) this.xForIndex(line.getStartBar()));
			actionPlan1.setStepCount((int) this.xForIndex(line.getEndBar()));
			actionPlan1.setStartBar(line.getStartBar());
			actionPlan1.setClosePrice(host.chartView.getItemValue(line
					.getStartBar()));
			actionPlan1.setStartPrice(pixelsToValueDelta(LBCS_offset_upper));
			actionPlan1.setEndBar(line.getEndBar());
			actionPlan1.setEndPrice(pixelsToValueDelta(LBCS_offset_lower));

			// Pixel ends are rebuilt from the offset prices and then extended to the chart's top
			// and bottom, as with user lines.
			actionPlan1.setEndIndex((int) this.yForValue(actionPlan1
					.getStartBar(), actionPlan1.getStartPrice()));
			actionPlan1.setLevel((int) this.yForValue(actionPlan1.getEndBar(),
					actionPlan1.getEndPrice()));
			actionPlan1.setLocked(Is_RiseBuyingChasing);
			actionPlan1.setFilled(true);
			actionPlan1.setLineType(LineType.TrendPower_Line);
			if (mAlertNotify) {
				actionPlan1.setRowIndex(mBarList.size());
				actionPlan1.setColumnIndex(mBarList.indexOf(mList.get(0)));
			}

			if (Is_RiseBuyingChasing) {
				actionPlan1.setAction(ActionType.Action_High);
			} else {
				actionPlan1.setAction(ActionType.Action_Low);
			}

			float x1_ = this.lineCoordinate(actionPlan1, y1, true);
			float x2_ = this.lineCoordinate(actionPlan1, y2, true);
			actionPlan1.setStartIndex((int) x1_);
			actionPlan1.setEndIndex((int) y1);
			actionPlan1.setStepCount((int) x2_);
			actionPlan1.setLevel((int) y2);
			actionPlan1.setColor(Main_Color);

			// The second plan line uses 35 percent of the smaller gap, moving the other way from
			// the first; e.g. a 60-pixel gap gives 21.
			int midY1 = Math.abs(x11 - y11) < Math.abs(x12 - y12) ? (int) (Math
					.abs(x11 - y11) * 0.35)
					: (int) (Math.abs(x12 - y12) * 0.35);
			float midPoint_upper_y = this.yForValue(line.getStartBar(),
					line.getStartPrice());
			float mid_offset_upper;
			if (line.isLocked()) {
				mid_offset_upper = midPoint_upper_y - midY1;
			} else {
				mid_offset_upper = midY1 + midPoint_upper_y;
			}
			float midPoint_lower_y = this.yForValue(line.getEndBar(), line
					.getEndPrice());
			float mid_offset_lower;
			if (line.isLocked()) {
				mid_offset_lower = midPoint_lower_y - midY1;
			} else {
				mid_offset_lower = midPoint_lower_y + midY1;
			}
			float projectedPrice = this.projectLine(line);
			double basePrice = projectedPrice;

			// Shifts the start y by the pixel distance between the projected price and that price
			// moved by the maximum percentage, e.g. a projection of 50 gives 60 in the rising
			// case; the result is stored as the mid price.
			float LBCS_select_down = this.yForValue(line.getStartBar(),
					(float) (basePrice + LBCS_offset_Max * basePrice))
					+ midPoint_upper_y
					- this.yForValue(line.getStartBar(), projectedPrice);
			actionPlan2.setClosePrice(this.pixelsToValueDelta(midPoint_upper_y
					+ this.yForValue(line.getStartBar(),
							(float) (basePrice + mid_offset_Min * basePrice))
					- this.yForValue(line.getStartBar(), projectedPrice)));
			actionPlan2.setMidPrice(this.pixelsToValueDelta(LBCS_select_down));
			actionPlan2.setEndIndex((int) mid_offset_upper);
			actionPlan2.setLevel((int) mid_offset_lower);
			actionPlan2.setStartIndex((int) this.xForIndex(line.getStartBar()));
			actionPlan2.setStepCount((int) this.xForIndex(line.getEndBar()));
			actionPlan2.setStartBar(line.getStartBar());
			actionPlan2.setClosePrice(host.chartView.getItemValue(line.getStartBar()));
			actionPlan2.setStartPrice(this.pixelsToValueDelta(mid_offset_upper));
			actionPlan2.setEndBar(line.getEndBar());
			actionPlan2.setEndPrice(this.pixelsToValueDelta(mid_offset_lower));
			actionPlan2.setLocked(Is_RiseBuyingChasing);

			actionPlan2.setFilled(true);

			actionPlan2.setLineType(LineType.TrendPower_Line);

			if (mAlertNotify) {
				actionPlan2.setRowIndex(mBarList.size());
				actionPlan2.setColumnIndex(mBarList.indexOf(mList.get(0)));
			}

			float res = this.projectLine(actionPlan2);
			float y3PriceOld_Sup = this.pixelsToValueDelta(mid_offset_upper);
			float y4PriceOld_Sup = this.pixelsToValueDelta(mid_offset_lower);

			// take the most extreme price of the projection and both ends
			if (LBCS_offset_Min > 0.0) {
				// If both end prices are equal, res stays at the projection.
				if ((y3PriceOld_Sup > y4PriceOld_Sup) && (y3PriceOld_Sup > res)) {
					res = y3PriceOld_Sup;
				} else if ((y4PriceOld_Sup > y3PriceOld_Sup)
						&& (y4PriceOld_Sup > res)) {
					res = y4PriceOld_Sup;
				}
			} else if ((y3PriceOld_Sup < y4PriceOld_Sup) && (y3PriceOld_Sup < res)) {
				res = y3PriceOld_Sup;
			} else if ((y4PriceOld_Sup < y3PriceOld_Sup)
					&& (y4PriceOld_Sup < res)) {
				res = y4PriceOld_Sup;
			}

			// A rising extreme above the chart's max value, or a falling one below its min value,
			// marks the plan as out of range.
			if ((LBCS_offset_Min > 0.0 && host.chartView.maxValue < res)
					|| (LBCS_offset_Min < 0.0 && host.chartView.minValue > res)) {
				inRange = false;
			}

			if (Is_RiseBuyingChasing) {
				actionPlan2.setAction(ActionType.Action_More_High);
			} else {
				actionPlan2.setAction(ActionType.Action_More_Low);
			}
			float y1_ = this.lineCoordinate(actionPlan2, y1, true);
			float y2_ = this.lineCoordinate(actionPlan2, y2, true);

			actionPlan2.setStartIndex((int) y1_);
			actionPlan2.setEndIndex((int) y1);
			actionPlan2.setStepCount((int) y2_);
			actionPlan2.setLevel((int) y2);
			actionPlan2.setColor(Fan_Color);

			// Both plan lines are stored inactive and appended in order, first plan line before
			// second.
			actionPlan1.setActive(false);
			actionPlan2.setActive(false);
		}
		if (TabFragment.chartFullScreen) {
			lines.add(actionPlan1);
			lines.add(actionPlan2);
		}
	}

}
