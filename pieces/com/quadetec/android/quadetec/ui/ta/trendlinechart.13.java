/*
 * A custom Android View that keeps a list of drawn chart lines and stores them in two
 * SQLite-backed PaintAnalysisDb tables, with rows keyed by a commodity string built from the
 * default portfolio item plus a period, a long/short direction, or a watch-list suffix. Each save
 * deletes the rows under its key and then inserts the current lines again. The loaders read cursor
 * columns by position back into ChartLine objects, add them to lines and call refresh.
 * TrendPower_Line entries are kept apart: the general save and load skip them, while the
 * watch-list and plan paths store them with extra power-range and action columns and write each
 * subLine as its own row. Several static fields are shared by every instance.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.AppRes.StringRes;

import java.util.ArrayList;
import java.util.List;

public class trendlinechart extends View {
	/**
	 * Both tables are static and opened once, at class load, with the application context; the
	 * general drawings use one table name and the trend, plan and watch-list rows use the other.
	 */
	static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(
			Quadetec.appContext(), "db_PaintAnlysisTable");
	static PaintAnalysisDb trendPaintAnalysisTable = new PaintAnalysisDb(
			Quadetec.appContext(), "trend_PaintAnlysisTable");
	/**
	 * Read once, when the class loads, from the "BtnMoreDown" preference (default true): true
	 * gives green and false gives red. The code here does not read the preference again.
	 */
	public static int downColor = Color.parseColor(Quadetec
			.appContext()
			.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE)
			.getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");

	/**
	 * lastPoint, highValue and lastStartValue are static, so every instance shares them;
	 * loadWatchList sets all three back to 0 before it reads any rows.
	 */
	private static float lastPoint;
	private static float highValue;

	public static final int blueColor = Color.parseColor("#0072E3");
	public static final int goldColor = Color.parseColor("#FFD700");

	private static float lastStartValue = 0f;

	public enum HighLowMode {
		SetHighLowPoint, System_Support, NONE;

		/**
		 * Only index 0 maps to SetHighLowPoint; every other index, including 1 and out-of-range
		 * values, gives System_Support, so NONE is never returned here.
		 */
		public static HighLowMode fromIndex(int posIdx) {
			switch (posIdx) {
			case 0:
				return SetHighLowPoint;
			case 1:
				return System_Support;
			default:
				return System_Support;
			}
		}
	}

	public static int indexOffset = 0;
	public static boolean autoUpdate = false;

	public enum ActionType {
		Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;
		/**
		 * Indexes 0 to 4 follow the declaration order, so the ordinal() stored under _actionStyle
		 * loads back as the same constant; any other index falls back to Action_Default_Line.
		 */
		public static ActionType fromIndex(int posIdx) {
			switch (posIdx) {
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
				break;
			}
			return Action_Default_Line;
		}
	}

	public enum LineType {
		Last_Record, Trend_Line, Parallel_Line, Gold_Segment, GannAngle_Line, Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;
		/**
		 * The mapping matches ordinal(), so a _paintStyle value written from ordinal() loads back
		 * unchanged; an out-of-range value loads as Trend_Line.
		 */
		public static LineType fromIndex(int posIdx) {
			switch (posIdx) {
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
				break;
			}
			return Trend_Line;
		}
	}

	/**
	 * Must be set before clearSelection, showMoveLineTips, saveLinesForPlan or hasSavedLines run,
	 * because they dereference host without a null check.
	 */
	TaChartFragment host;

	public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density = 1.0f;
	public static boolean altDrawMode = false;
	int startIndex = 0;
	int maxPoints = 800;
	int minPrice = 9999999;
	int maxPrice = 9999999;
	public List<ChartLine> lines = new ArrayList<ChartLine>();

	/**
	 * Both 0 and 1 return 1, so fibonacci(2) = 2 and fibonacci(5) = 8. Each call makes two
	 * recursive calls, so the cost grows exponentially, and input must be non-negative to reach
	 * the base case.
	 */
	private int fibonacci(int input) {
		if (input == 0 || input == 1)
			return 1;
		return fibonacci(input - 1) + fibonacci(input - 2);
	}

	/**
	 * altDrawMode is static, so clearing it affects every instance. The two buttons are
	 * null-checked, but host and host.tabFragment are assumed non-null.
	 */
	void clearSelection() {
		altDrawMode = false;
		if (host.tabFragment.chartPrevButton != null) {
			host.tabFragment.chartPrevButton.setSelected(false);
		}
		if (host.buttonA != null) {
			host.buttonA.setSelected(false);
		}
		host.updateButtonAlpha(false);
	}

	/**
	 * The dash array {1, 3, 1, 3} means 1 px drawn and 3 px skipped, with a phase of density. The
	 * effect is removed after drawing so later strokes with the shared linePaint are solid. quadTo
	 * with the start point as its control point draws a straight segment.
	 */
	private void drawDashedLine(float xStart, float yStart, float xEnd,
			float yEnd, Canvas canvas) {
		Path path = new Path();
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 1, 3,
				1, 3 }, 1 * density);
		linePaint.setPathEffect(dashPathEffect);
		path.moveTo(xStart, yStart);
		path.quadTo(xStart, yStart, xEnd, yEnd);
		canvas.drawPath(path, linePaint);
		linePaint.setPathEffect(null);
	}

	/**
	 * Draws with dashPaint at stroke width 4 and the caller's effect. As in drawDashedLine, the
	 * quad curve's control point equals its start, so the result is a straight segment.
	 */
	private void drawStyledLine(float xStart, float yStart, float xEnd,
			float yEnd, Canvas canvas, PathEffect effect) {
		Path path = new Path();
		dashPaint.setStrokeWidth(4);
		dashPaint.setPathEffect(effect);
		path.moveTo(xStart, yStart);
		path.quadTo(xStart, yStart, xEnd, yEnd);
		canvas.drawPath(path, dashPaint);
		linePaint.setPathEffect(null);

	}

	/**
	 * Turns the main button's text white and shows the move-line hint string in the title.
	 */
	private void showMoveLineTips() {
		host.mainButton.setTextColor(Color.WHITE);
		host.titleText.setText(host.hostActivity
				.getString(StringRes.Q98_action_setMoveLineTips));
	}

	/**
	 * The loop at 192 walks a snapshot copied before the lock swap, so changes made to lines
	 * during that loop do not change which lines are visited.
	 */
	public void updateDefaultLines() {
		List<ChartLine> lineList = new ArrayList<ChartLine>(lines);
		ChartLine firstLine = null;
		ChartLine secondLine = null;
		// If more than one default line has the same lock state, the last one in the list wins
		// that slot.
		for (ChartLine line : lines) {
			if (line.getAction().equals(ActionType.Action_Default_Line)
					&& line.isLocked()) {
				firstLine = line;
			} else if (line.getAction().equals(ActionType.Action_Default_Line)
					&& !line.isLocked()) {
				secondLine = line;
			}
		}
		// swap the locked flag between the two default lines
		if (projectLine(firstLine) < projectLine(secondLine)) {
			lines.get(lines.indexOf(firstLine)).setLocked(false);
			lines.get(lines.indexOf(secondLine)).setLocked(true);
		}

		for (ChartLine line : lineList) {
			// These are static screen flags, not properties of the line, so outside full screen,
			// or while news is shown, every iteration is skipped and no action lines are added.
			if (!TabFragment.chartFullScreen || TabFragment.showNews) {
				continue;
			}
			addActionLines(line, line.isLocked(), false, false, null);
			// Row and column indexes are reset only after addActionLines has used the line.
			line.setRowIndex(0);
			line.setColumnIndex(0);

			// A parallel line also gets action lines for its companion subLine, using the
			// subLine's own lock state.
			if (line.getLineType().equals(LineType.Parallel_Line)
					&& line.subLine != null) {
				addActionLines(line.subLine, line.subLine.isLocked(), false,
						false, null);
			}

		}
	}

	/**
	 * The list is cleared only for non-trend products; otherwise the loaded rows are appended to
	 * existing lines. TabFragment.period is used without the null check that saveLines makes.
	 */
	public void loadLines() {
		if (!Quadetec.isTrendProduct()) {
			lines.clear();
		}
		Cursor c = paintAnalysisDb.queryByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + TabFragment.period.toString());

		if (c != null) {
			// On an empty cursor moveToFirst leaves the cursor after the last row, so the loop
			// does not run.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChartLine line = new ChartLine();

				// Column 1 holds the paint style. TrendPower_Line rows are skipped because they
				// are loaded through loadWatchList instead.
				LineType lineType = LineType.fromIndex(c.getInt(1));
				if (lineType.equals(LineType.TrendPower_Line)) {
					c.moveToNext();
					continue;
				}

				// Column layout: 2 to 4 are bar indexes, 5 to 7 are prices, 8 is color, 9 is the
				// selected flag, 10 is the subLine color, 11 to 16 are the six sub-array colors
				// and 17 is the z-index.
				int begIndex = c.getInt(2);
				int endIndex = c.getInt(3);
				int thrdIndex = c.getInt(4);
				float begPrice = c.getFloat(5);
				float endPrice = c.getFloat(6);
				float thrdPrice = c.getFloat(7);
				int color = c.getInt(8);
				int check = c.getInt(9);
				int lineDate = c.getInt(17);

				line.initialize(lineType, begIndex, endIndex, thrdIndex,
						begPrice, endPrice, thrdPrice);
				line.setColor(color);
				line.setZIndex(lineDate);

				// Every loaded line gets a fresh subLine colored from column 10, whatever its
				// type.
				line.subLine = new ChartLine();
				int sublineColor = c.getInt(10);
				line.subLine.setColor(sublineColor);
				// subLines is only non-null if initialize created it; entries 0 to 5 take columns
				// 11 to 16 in order.
				if (line.subLines != null) {
					initSubLines(line);
					sublineColor = c.getInt(11);
					line.subLines[0].setColor(sublineColor);
					sublineColor = c.getInt(12);
					line.subLines[1].setColor(sublineColor);
					sublineColor = c.getInt(13);
					line.subLines[2].setColor(sublineColor);
					sublineColor = c.getInt(14);
					line.subLines[3].setColor(sublineColor);
					sublineColor = c.getInt(15);
					line.subLines[4].setColor(sublineColor);
					sublineColor = c.getInt(16);
					line.subLines[5].setColor(sublineColor);
				}

				// Only a stored 1 selects the line; any other value leaves it deselected.
				if (check == 1)
					line.setSelected(true);
				else
					line.setSelected(false);

				lines.add(line);
				c.moveToNext();
			}
			c.close();
		}
		// refresh runs even when the query returned no cursor.
		refresh();
	}

	/**
	 * Same column mapping as loadLines, but the key also carries getTrackDate(), the list is not
	 * cleared first and TrendPower_Line rows are not skipped.
	 */
	public void loadLinesByDate() {
		Cursor c = paintAnalysisDb.queryByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + TabFragment.period.toString()
						+ getTrackDate());

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChartLine line = new ChartLine();

				LineType lineType = LineType.fromIndex(c.getInt(1));
				int begIndex = c.getInt(2);
				int endIndex = c.getInt(3);
				int thrdIndex = c.getInt(4);
				float begPrice = c.getFloat(5);
				float endPrice = c.getFloat(6);
				float thrdPrice = c.getFloat(7);
				int color = c.getInt(8);
				int check = c.getInt(9);
				int lineDate = c.getInt(17);

				line.initialize(lineType, begIndex, endIndex, thrdIndex,
						begPrice, endPrice, thrdPrice);
				line.setColor(color);
				line.setZIndex(lineDate);

				line.subLine = new ChartLine();
				int sublineColor = c.getInt(10);
				line.subLine.setColor(sublineColor);
				if (line.subLines != null) {
					initSubLines(line);
					sublineColor = c.getInt(11);
					line.subLines[0].setColor(sublineColor);
					sublineColor = c.getInt(12);
					line.subLines[1].setColor(sublineColor);
					sublineColor = c.getInt(13);
					line.subLines[2].setColor(sublineColor);
					sublineColor = c.getInt(14);
					line.subLines[3].setColor(sublineColor);
					sublineColor = c.getInt(15);
					line.subLines[4].setColor(sublineColor);
					sublineColor = c.getInt(16);
					line.subLines[5].setColor(sublineColor);
				}

				if (check == 1)
					line.setSelected(true);
				else
					line.setSelected(false);

				lines.add(line);
				c.moveToNext();
			}
			c.close();
		}
		refresh();
	}

	/**
	 * Delete-then-insert replaces every row under the key. A null period returns before the
	 * delete, so stored rows are kept. TrendPower_Line entries are left to saveWatchList.
	 */
	public void saveLines() {
		if (TabFragment.period == null)
			return;
		paintAnalysisDb.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + TabFragment.period.toString());

		for (ChartLine line : lines) {
			if (line.getLineType() == LineType.TrendPower_Line) {
				continue;
			}

			ContentValues row = new ContentValues();
			row.put("_commodityID",
					PortfolioManager.getDefaultItem() + TabFragment.period.toString());
			row.put("_paintStyle", line.getLineType().ordinal());

			row.put("_startIndex", line.getStartBar());
			row.put("_endIndex", line.getEndBar());
			row.put("_thirdIndex", line.getPointIndex());

			row.put("_startPrice", line.getStartPrice());
			row.put("_endPrice", line.getEndPrice());
			// The slope goes into _thirdPrice, which the loaders pass back to initialize as
			// thrdPrice.
			row.put("_thirdPrice", line.getSlope());

			row.put("_color", line.getColor());
			row.put("_lineDate", line.getZIndex());

			boolean checkValue = line.isSelected();
			if (checkValue) {
				row.put("_checkPainCount", 1);
			} else {
				row.put("_checkPainCount", 0);
			}
			// The subLine color is written only when a subLine exists; the loaders always create
			// one.
			if (line.subLine != null) {
				row.put("_subLineColor", line.subLine.getColor());
			}

			if (line.subLines != null) {

				// The six entries go to columns _subArrayColor1 to _subArrayColor6; a null entry
				// leaves its column unset.
				for (int i = 0; i < 6; i++) {
					if (line.subLines[i] != null) {
						row.put("_subArrayColor" + (i + 1),
								line.subLines[i].getColor());
					}
				}
			}

			paintAnalysisDb.insertRow("PaintAnlysisTable", row);
		}

	}

	/**
	 * Picks the "long" key when BtnMoreDown is true (the default) and "short" otherwise, then only
	 * deletes that key's rows from the trend table; nothing is inserted here.
	 */
	public void saveLinesForPlan() {
		String period1;
		if (host.hostActivity.getSharedPreferences("q98_action_plan",
				Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true)) {
			period1 = "long";
		} else {
			period1 = "short";
		}

		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + period1);

	}

	/**
	 * The watch-list key is the default item, then "watchList", then the enum name of
	 * TaChartFragment.period.
	 */
	public void clearWatchList() {
		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + "watchList"
						+ TaChartFragment.period.name());
	}

	/**
	 * Replaces the watch-list rows with only the TrendPower_Line entries, the reverse of the
	 * filter in saveLines.
	 */
	public void saveWatchList() {
		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + "watchList"
						+ TaChartFragment.period.name());
		for (ChartLine line : lines) {
			if (!line.getLineType().equals(LineType.TrendPower_Line)) {
				continue;
			}
			ContentValues row = new ContentValues();
			row.put("_commodityID",
					PortfolioManager.getDefaultItem() + "watchList"
							+ TaChartFragment.period.name());
			row.put("_paintStyle", line.getLineType().ordinal());

			row.put("_startIndex", line.getStartBar());
			row.put("_endIndex", line.getEndBar());
			row.put("_thirdIndex", line.getPointIndex());

			row.put("_startPrice", line.getStartPrice());
			row.put("_endPrice", line.getEndPrice());
			row.put("_thirdPrice", line.getSlope());

			// The parent row's color is always stored as white, whatever the line's own color.
			row.put("_color", Color.WHITE);

			row.put("_lineDate", line.getZIndex());
			// Low, mid, close and high prices go to the four range columns, and loadWatchList
			// reads them back from columns 18 to 21 in the same order.
			row.put("_lineTenPercientRange", line.getLowPrice());
			row.put("_lineUpRange", line.getMidPrice());
			row.put("_lineDownRange", line.getClosePrice());
			row.put("_lineDefaultY", line.getHighPrice());
			row.put("_actionStyle", line.getAction().ordinal());
			row.put("_listSize", line.getRowIndex());
			row.put("_listSize0", line.getColumnIndex());
			row.put("_isDashLine", line.isFilled() ? 1 : 0);
			row.put("_isShowLine", line.isActive() ? 1 : 0);
			boolean checkValue = line.isSelected();
			if (checkValue) {
				row.put("_checkPainCount", 1);
			} else {
				row.put("_checkPainCount", 0);
			}

			// The subLine is stored as a separate TrendPower_Line row, inserted before its parent
			// and without _checkPainCount. On load it comes back as an independent line, not as
			// the parent's subLine.
			if (line.subLine != null) {
				ContentValues row2 = new ContentValues();
				row2.put("_commodityID",
						PortfolioManager.getDefaultItem() + "watchList"
								+ TaChartFragment.period.name());
				row2.put("_paintStyle",
						LineType.TrendPower_Line.ordinal());

				row2.put("_startIndex",
						line.subLine.getStartBar());
				row2.put("_endIndex", line.subLine.getEndBar());
				row2.put("_thirdIndex",
						line.subLine.getPointIndex());

				row2.put("_startPrice",
						line.subLine.getStartPrice());
				row2.put("_endPrice", line.subLine.getEndPrice());
				row2.put("_thirdPrice", line.subLine.getSlope());

				row2.put("_color", line.subLine.getColor());

				row2.put("_lineDate", line.subLine.getZIndex());
				row2.put("_lineTenPercientRange",
						line.subLine.getLowPrice());
				row2.put("_lineUpRange",
						line.subLine.getMidPrice());
				row2.put("_lineDownRange",
						line.subLine.getClosePrice());
				row2.put("_lineDefaultY",
						line.subLine.getHighPrice());
				row2.put("_actionStyle", line.subLine.getAction()
						.ordinal());
				row2.put("_listSize", line.subLine.getRowIndex());
				row2.put("_listSize0",
						line.subLine.getColumnIndex());
				row2.put("_isDashLine",
						line.subLine.isFilled() ? 1 : 0);
				row2.put("_isShowLine",
						line.subLine.isActive() ? 1 : 0);
				trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row2);
			}
			trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row);
		}
	}

	/**
	 * The three static values are reset only when the query returns a cursor.
	 */
	public void loadWatchList() {
		Cursor c = trendPaintAnalysisTable.queryByCommodity(
				"PaintAnlysisTable", PortfolioManager.getDefaultItem()
						+ "watchList" + TaChartFragment.period.name());

		if (c != null) {
			lastPoint = 0;
			highValue = 0;
			lastStartValue = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChartLine line = new ChartLine();

				LineType lineType = LineType.fromIndex(c.getInt(1));
				int begIndex = c.getInt(2);
				int endIndex = c.getInt(3);
				int thrdIndex = c.getInt(4);
				float begPrice = c.getFloat(5);
				float endPrice = c.getFloat(6);
				float thrdPrice = c.getFloat(7);
				int color = c.getInt(8);
				int check = c.getInt(9);
				int lineDate = c.getInt(17);
				// Columns 18 to 21 are the power prices, 22 is the action ordinal, 23 and 24 are
				// the row and column indexes, 25 is the dash flag and 26 is the show flag.
				float powerStartPrice = c.getFloat(18);
				float powerHighPrice = c.getFloat(19);
				float powerEndPrice = c.getFloat(20);
				float powerDefaultPrice = c.getFloat(21);
				ActionType actionStyle = ActionType.fromIndex(c.getInt(22));
				int line_DrawIndex = c.getInt(23);
				int line_DrawPrice = c.getInt(24);
				int line_DashLine = c.getInt(25);
				int line_IsShow = c.getInt(26);

				// parallel lines are loaded as trend power lines
				if (lineType.equals(LineType.Parallel_Line)) {
					lineType = LineType.TrendPower_Line;
					// Converted lines also lose their stored row and column indexes, which are
					// reset to 0.
					line_DrawIndex = 0;
					line_DrawPrice = 0;
				}
				line.initialize(lineType, begIndex, endIndex, thrdIndex,
						begPrice, endPrice, thrdPrice);
				line.setColor(color);
				line.setZIndex(lineDate);
				line.setAction(actionStyle);
				line.setLowPrice(powerStartPrice);
				line.setMidPrice(powerHighPrice);
				line.setClosePrice(powerEndPrice);
				line.setHighPrice(powerDefaultPrice);
				line.setRowIndex(line_DrawIndex);
				line.setColumnIndex(line_DrawPrice);
				line.setFilled(line_DashLine != 0);
				// Every watch-list line is marked, and its subLine is a new object colored from
				// column 10.
				line.setMarked(true);
				line.subLine = new ChartLine();
				int sublineColor = c.getInt(10);
				line.subLine.setColor(sublineColor);
				// A line whose action matches TaChartFragment.actionType is always shown;
				// otherwise only a stored show flag of 1 shows it.
				line.setActive((TaChartFragment.actionType
						.equals(actionStyle)) ? true : line_IsShow == 1);
				if (check == 1)
					line.setSelected(true);
				else
					line.setSelected(false);

				lines.add(line);
				c.moveToNext();
			}
			c.close();
		}
		refresh();
	}

	/**
	 * Static, so it reads the preference through the application context instead of host and needs
	 * no view instance. It writes under the same long/short key as saveLinesForPlan and also
	 * stores the lock flag in _isHighLine.
	 */
	public static void saveLineList(List<ChartLine> lineList) {
		String period1;
		if (Quadetec
				.appContext()
				.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE)
				.getBoolean("BtnMoreDown", true)) {
			period1 = "long";
		} else {
			period1 = "short";
		}

		trendPaintAnalysisTable.deleteByCommodity("PaintAnlysisTable",
				PortfolioManager.getDefaultItem() + period1);
		for (ChartLine line : lineList) {
			// A line is skipped only when both bars are 0; for example, start 0 and end 5 is still
			// saved.
			if (line.getStartBar() == 0 && line.getEndBar() == 0) {
				continue;
			}
			ContentValues row = new ContentValues();
			row.put("_commodityID",
					PortfolioManager.getDefaultItem() + period1);
			row.put("_paintStyle", line.getLineType().ordinal());

			row.put("_startIndex", line.getStartBar());
			row.put("_endIndex", line.getEndBar());
			row.put("_thirdIndex", line.getPointIndex());

			row.put("_startPrice", line.getStartPrice());
			row.put("_endPrice", line.getEndPrice());
			row.put("_thirdPrice", line.getSlope());

			row.put("_color", line.getColor());

			row.put("_lineDate", line.getZIndex());
			row.put("_lineTenPercientRange", line.getLowPrice());
			row.put("_lineUpRange", line.getMidPrice());
			row.put("_lineDownRange", line.getClosePrice());
			row.put("_lineDefaultY", line.getHighPrice());
			row.put("_actionStyle", line.getAction().ordinal());
			row.put("_listSize", line.getRowIndex());
			row.put("_listSize0", line.getColumnIndex());
			row.put("_isDashLine", line.isFilled() ? 1 : 0);
			row.put("_isShowLine", line.isActive() ? 1 : 0);
			row.put("_isHighLine", line.isLocked() ? 1 : 0);

			boolean checkValue = line.isSelected();
			if (checkValue) {
				row.put("_checkPainCount", 1);
			} else {
				row.put("_checkPainCount", 0);
			}

			if (line.subLine != null) {
				ContentValues row2 = new ContentValues();
				row2.put("_commodityID",
						PortfolioManager.getDefaultItem() + period1);
				row2.put("_paintStyle",
						LineType.TrendPower_Line.ordinal());

				row2.put("_startIndex",
						line.subLine.getStartBar());
				row2.put("_endIndex", line.subLine.getEndBar());
				row2.put("_thirdIndex",
						line.subLine.getPointIndex());

				row2.put("_startPrice",
						line.subLine.getStartPrice());
				row2.put("_endPrice", line.subLine.getEndPrice());
				row2.put("_thirdPrice", line.subLine.getSlope());

				row2.put("_color", line.subLine.getColor());

				row2.put("_lineDate", line.subLine.getZIndex());
				row2.put("_lineTenPercientRange",
						line.subLine.getLowPrice());
				row2.put("_lineUpRange",
						line.subLine.getMidPrice());
				row2.put("_lineDownRange",
						line.subLine.getClosePrice());
				row2.put("_lineDefaultY",
						line.subLine.getHighPrice());
				row2.put("_actionStyle", line.subLine.getAction()
						.ordinal());
				row2.put("_listSize", line.subLine.getRowIndex());
				row2.put("_listSize0",
						line.subLine.getColumnIndex());
				row2.put("_isDashLine",
						line.subLine.isFilled() ? 1 : 0);
				row2.put("_isShowLine",
						line.subLine.isActive() ? 1 : 0);
				row2.put("_isHighLine", line.subLine.isLocked() ? 1 : 0);
				trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row2);
			}
			trendPaintAnalysisTable.insertRow("PaintAnlysisTable", row);
		}
	}

	/**
	 * Counts the rows under the same long/short key that saveLineList writes; it returns true for
	 * a count above 0 and false when there is no cursor or no rows.
	 */
	public boolean hasSavedLines() {
		String period1;
		if (host.hostActivity.getSharedPreferences("q98_action_plan",
				Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true)) {
			period1 = "long";
		} else {
			period1 = "short";
		}
		Cursor c = trendPaintAnalysisTable.queryByCommodity(
				"PaintAnlysisTable", PortfolioManager.getDefaultItem()
						+ period1);
		if (c != null) {
			int count = c.getCount();
			c.close();
			Log.e("jordan", "count" + count);
			if (count > 0) {
				return true;
			}
		}
		return false;
	}
}
