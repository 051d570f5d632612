/*
 * Loads saved chart drawings for the current default commodity from a local database into
 * ChartLine objects. After loading, it drops lines that have no bars, passes values from active
 * action lines to the host fragment, may schedule a delayed handler message, and redraws. It also
 * writes notification rows: price alerts for gain or stop, and watch-list conditions for the long
 * and short sides, each keyed by a commodity id. Static fields hold database handles and settings
 * shared by all instances, and the nested enums turn stored integer columns into constants.
 * loadLines2 needs host to be assigned first, since it reads preferences and fragment state
 * through it.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.HighLowMarker;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import java.util.ArrayList;
import java.util.List;

public class trendlinechart extends View
{

    public static int indexOffset = 0;

    public static int calcMode = 1;

    /**
     * Static database helpers are built once, when the class is first loaded, so the application
     * context must already be available by then. Every instance shares them.
     */
    static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(
            Quadetec.getAppContext(), "db_PaintAnlysisTable");

    /**
     * loadLines2 reads saved lines from this table.
     */
    static PaintAnalysisDb trendPaintAnalysisTable = new PaintAnalysisDb(
            Quadetec.getAppContext(), "trend_PaintAnlysisTable");


    /**
     * The three static fields below are reset to 0 at the start of every load that gets a cursor.
     */
    private static float paddingRight;

    private static float highValue;

    private static float lastStartValue = 0;

    /**
     * Chosen once, when the class loads, from the "BtnMoreDown" preference, which defaults to
     * true. Changing the preference later does not change this value for the rest of the process.
     */
    public static int downColor = Color.parseColor(Quadetec.getAppContext()
            .getSharedPreferences("q98_action_plan", 0)
            .getBoolean("BtnMoreDown", true) ? "#228B22" : "#FF0000");
    public static final int blueColor = Color.parseColor("#0072E3");

    public static final int goldColor = Color.parseColor("#FFD700");

    /**
     * Picked once at class load from the fragment's day/night flag. It is the starting color for
     * every ChartLine and every nested ArcLevel.
     */
    private static int defaultColor = com.quadetec.android.quadetec.ui.fragment.TabFragment.dayNightFlag ? -1
            : -16777216;

    /**
     * Owning fragment; loadLines2 reads preferences, readiness flags, the handler and the main
     * chart through it, so it must be set before that call.
     */
    TaChartFragment host;
    /**
     * Unlike the static tables above, each view creates its own helper for gain/stop alert rows.
     */
    WiselyNotifyDb notifySettingTable = new WiselyNotifyDb(
            Quadetec.getAppContext(),
            "db_UpdateWiselyNotifySettingValueTable");

    int startIndex2 = 0;
    int maxPoints2 = 800;
    int minPrice2 = 9999999;
    int maxPrice2 = 9999999;

    public List<HighLowMarker> gainList = new ArrayList<HighLowMarker>();
    public List<HighLowMarker> anchorList = new ArrayList<HighLowMarker>();

    public static boolean drawEnabled = true;
    public static boolean autoUpdate = false;

    public static boolean editing2;
    public static boolean changed = false;

    public static boolean forceRedraw = false;

    /**
     * loadLines2 replaces this with a new, filtered list, so any other code holding the old list
     * object will not see the result.
     */
    public List<ChartLine> lines = new ArrayList<ChartLine>();

    public boolean dirty = false;

    /**
     * Returns true when nothing was loaded (null cursor or zero rows) and false after lines were
     * loaded and a redraw was requested. For example, with default item "ABC" and BtnMoreDown
     * true, the lookup key is "ABClong"; with BtnMoreDown false it is "ABCshort".
     */
    public boolean loadLines2()
    {
        int count = 0;
        int rowIndex = 0;
        int columnIndex = 0;
        String suffix = host.hostActivity.getSharedPreferences(
                "q98_action_plan", 0).getBoolean("BtnMoreDown", true) ? "long"
                : "short";
        Cursor cursor = trendPaintAnalysisTable.queryByCommodity("PaintAnlysisTable",
                PortfolioManager.getDefaultItem()+suffix);
        // With a null cursor, count stays 0. The list and the host flags are left untouched, and
        // the method returns true.
        if (cursor != null)
        {
            count = cursor.getCount();
            Log.e("morgan","count"+count);
            // The list is cleared only when rows exist. An empty result keeps the earlier lines in
            // memory but marks the host and its main chart as not ready.
            if (count > 0)
            {
                lines.clear();
            }
            else
            {
                Log.e("morgan","init=false");
                host.isReady=false;
                host.mainChart.initialized=false;
            }

            paddingRight = 0;
            highValue = 0;

            lastStartValue = 0;

            // Columns are read by fixed position, so the table's column order must match these
            // indexes. Columns 0 and 11 to 16 are not read.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false)
            {
                ChartLine line = new ChartLine();

                LineType lineType = LineType.fromIndex(cursor.getInt(1));
                int startBar = cursor.getInt(2);
                int endBar = cursor.getInt(3);
                int pointIndex = cursor.getInt(4);
                float startPrice = cursor.getFloat(5);
                float endPrice = cursor.getFloat(6);
                float slope = cursor.getFloat(7);
                int color = cursor.getInt(8);
                int selected = cursor.getInt(9);
                int zIndex = cursor.getInt(17);
                float lowPrice = cursor.getFloat(18);
                float midPrice = cursor.getFloat(19);
                float closePrice = cursor.getFloat(20);
                float highPrice = cursor.getFloat(21);
                // rowIndex and columnIndex are method-level variables that each row overwrites.
                // After the loop they hold the last row's values unless the later pass replaces
                // them.
                rowIndex = cursor.getInt(23);
                columnIndex = cursor.getInt(24);
                int filledFlag = cursor.getInt(25);
                int activeFlag = cursor.getInt(26);
                int lockedFlag = cursor.getInt(27);

                // parallel lines are loaded as trend power lines
                if (lineType.equals(LineType.Parallel_Line))
                {
                    lineType = LineType.TrendPower_Line;
                    // A converted line also gets zero row and column indexes.
                    rowIndex = 0;
                    columnIndex = 0;
                }

                // Column 22 holds the action; values outside 0 to 4 become Action_Default_Line.
                ActionType action = ActionType.fromIndex(cursor.getInt(22));
                line.initialize(lineType, startBar, endBar, pointIndex,
                        startPrice, endPrice, slope);

                line.setColor(color);
                line.setZIndex(zIndex);
                line.setAction(action);
                line.setLowPrice(lowPrice);
                line.setMidPrice(midPrice);
                line.setClosePrice(closePrice);
                line.setHighPrice(highPrice);
                line.setRowIndex(rowIndex);
                line.setColumnIndex(columnIndex);
                // Any nonzero stored flag counts as true. For example, a stored 2 makes the line
                // filled.
                line.setFilled(filledFlag == 0 ? false : true);
                line.setLocked(lockedFlag == 0 ? false : true);

                // Every loaded line gets a new sub line that carries only the second color, from
                // column 10.
                line.subLine = new ChartLine();
                int Color = cursor.getInt(10);
                line.subLine.setColor(Color);

                // A line whose action equals the fragment's current action type is forced active.
                // Other lines use the stored flag, where only exactly 1 means active, so a stored
                // 2 is inactive.
                int active = TaChartFragment.actionType.equals(action) ? 1
                        : activeFlag;

                line.setActive(active == 1);

                // Only a stored 1 marks the line selected.
                if (selected == 1)
                    line.setSelected(true);
                else
                    line.setSelected(false);

                lines.add(line);

                cursor.moveToNext();
            }
            cursor.close();
        }

        if( count > 0 )
        {
            if (TabFragment.showNews==false)
            {
                host.showActionPlan();
                host.setButtonsEnabled(false);
            }

            // The removal runs on a copy, because removing from the list being iterated would
            // throw ConcurrentModificationException. ChartLine does not override equals, so remove
            // drops that exact object.
            List<ChartLine> tmp = new ArrayList<ChartLine>(lines);

            // drop lines that have neither a start nor an end bar
            for (ChartLine i : lines)
            {
                if (i.getStartBar() == 0 && i.getEndBar() == 0)
                {
                    tmp.remove(i);
                }
            }

            lines = new ArrayList<ChartLine>(tmp);

            // Lines are handled in list order. Only active lines whose action is not the default
            // send projected values and a change percentage to the host.
            for (ChartLine line : lines)
            {
                if (line.isActive()
                        && !line.getAction()
                                .equals(ActionType.Action_Default_Line))
                {
                    host.applyActionValues(projectLine(line),
                            getChangePercent(line.getAction()), line.getAction());
                }

                // After the loop, rowIndex and columnIndex come from the last non-default action
                // line. If there is none, they keep the values read from the last cursor row.
                if (!line.getAction().equals(ActionType.Action_Default_Line))
                {
                    columnIndex = line.getColumnIndex();
                    rowIndex = line.getRowIndex();
                }

            }

            // For example, row 30 and column 10 give 20, which is sent as message 1 after 500 ms.
            // This happens only in full-screen mode and only when columnIndex is nonzero.
            int Count = rowIndex - columnIndex;
            if (columnIndex != 0 && TabFragment.chartFullScreen)
            {
                Message message = new Message();
                message.obj = Count;
                message.what = 1;
                // Removing any pending message 1 first means repeated loads leave only one delayed
                // message in the queue.
                host.handler.removeMessages(1);
                host.handler.sendMessageDelayed(message, 500L);
            }
            forceRedraw = true;
            if (TabFragment.chartFullScreen)
                host.updatePeriodButtons();
            refresh();
            // False signals that lines were found and loaded.
            return false;
        }
        else
        {
            return true;
        }

    }

    /**
     * Inserts a new row on every call and never updates an existing one. Mode 1 gives a key of
     * productId plus ",stop"; any other mode, such as 0 or 2, gives ",gain". The raw mode is also
     * stored in _gainOrStop.
     */
    public void saveGainStopNotify(String productId, double closePrice,
            double upPrice, int flag, int mode)
    {
        String suffix = (mode == 1) ? "stop" : "gain";
        String PaintAnlysisTable= "UpdateWiselyNotifySettingValueTable";

        ContentValues initialValues = new ContentValues();

        initialValues.put("_commodityID", productId + "," + suffix);
        initialValues.put("_price", closePrice);
        initialValues.put("_oneOfPriceRange", upPrice);
        initialValues.put("_downOrUp", flag);
        initialValues.put("_gainOrStop", mode);
        notifySettingTable.insertRow(PaintAnlysisTable, initialValues);
    }

    /**
     * Shared by the instance method and the static method below.
     */
    static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(
            Quadetec.getAppContext(), "db_NotifyAndAlertCondition");

    /**
     * Updates only the gain, stop and unusual values of the row whose commodity id matches. A null
     * settings object does nothing.
     */
    public void saveWatchListCondition(NotifySetting settings)
    {
        if (settings == null)
            return;

        ContentValues initialValues = new ContentValues();
        initialValues.put("_gainValue", settings.getGainValue());
        initialValues.put("_stopValue", settings.getStopValue());
        initialValues.put("_unusualValue", settings.getUnusualValue());

        if (notifyAlertDb != null)
        {
            notifyAlertDb.updateByCommodity("WatchListNotifyCondition",
                    initialValues, settings.getCommodityId());
        }
    }

    /**
     * Writes two updates with the same column names: one to the long table from the long getters,
     * and one to the short table from the short getters. The four clicked flags are stored as
     * integers 1 or 0, while the trend and peak/dip flags are passed to ContentValues as booleans.
     */
    public static void saveWatchListConditions(NotifySetting settings)
    {
        if (settings == null)
            return;

        ContentValues initialValues = new ContentValues();

        initialValues.put("_pain_gain", settings.getLongPainGain());
        initialValues.put("_pain_stop", settings.getLongPainStop());
        initialValues.put("_pain_yesterday_gain", settings.getLongPainYesterdayGain());
        initialValues.put("_pain_yesterday_stop", settings.getLongPainYesterdayStop());
        initialValues.put("_pain_bearish", settings.getLongPainBearish());
        initialValues.put("_pain_bullish", settings.getLongPainBullish());
        initialValues.put("_peak_over_bullish_1", settings.isLongPeakOverBullish());
        initialValues.put("_dip_under_bearish_1", settings.isLongDipUnderBearish());
        initialValues.put("_up_trend", settings.isLongUpTrend());
        initialValues.put("_down_trend", settings.isLongDownTrend());
        initialValues.put("_pain_action_position", settings.getLongPainActionPosition());
        initialValues.put("_stop_value_hasbeencilck", settings.isLongStopValueClicked() ? 1 : 0);
        initialValues.put("_gain_value_hasbeencilck", settings.isLongGainValueClicked() ? 1 : 0);
        initialValues.put("_bearish_value_hasbeencilck", settings.isLongBearishValueClicked() ? 1 : 0);
        initialValues.put("_bullish_value_hasbeencilck", settings.isLongBullishValueClicked() ? 1 : 0);

        if (notifyAlertDb != null)
        {
            notifyAlertDb.updateByCommodity("WatchListNotifyCondition_long",
                    initialValues, settings.getCommodityId());
        }

        // A fresh ContentValues is used so that no long-side value can carry over into the
        // short-side row.
        initialValues = new ContentValues();

        initialValues.put("_pain_gain", settings.getShortPainGain());
        initialValues.put("_pain_stop", settings.getShortPainStop());
        initialValues.put("_pain_yesterday_gain", settings.getShortPainYesterdayGain());
        initialValues.put("_pain_yesterday_stop", settings.getShortPainYesterdayStop());
        initialValues.put("_pain_bearish", settings.getShortPainBearish());
        initialValues.put("_pain_bullish", settings.getShortPainBullish());
        initialValues.put("_peak_over_bullish_1", settings.isShortPeakOverBullish());
        initialValues.put("_dip_under_bearish_1", settings.isShortDipUnderBearish());
        initialValues.put("_up_trend", settings.isShortUpTrend());
        initialValues.put("_down_trend", settings.isShortDownTrend());
        initialValues.put("_pain_action_position", settings.getShortPainActionPosition());
        initialValues.put("_stop_value_hasbeencilck", settings.isShortStopValueClicked() ? 1 : 0);
        initialValues.put("_gain_value_hasbeencilck", settings.isShortGainValueClicked() ? 1 : 0);
        initialValues.put("_bearish_value_hasbeencilck", settings.isShortBearishValueClicked() ? 1 : 0);
        initialValues.put("_bullish_value_hasbeencilck", settings.isShortBullishValueClicked() ? 1 : 0);

        if (notifyAlertDb != null)
        {
            notifyAlertDb.updateByCommodity("WatchListNotifyCondition_short",
                    initialValues, settings.getCommodityId());
        }
    }

    /**
     * Working the signs through: value3 - value2 * -1 is value3 + value2, and negating that and
     * dividing by -1 gives value2 + value3. For example, 2 and 3 return 5.
     */
    private float computeOffset(float value2, float value3)
    {
        return (0 - (value3 - value2 * -1)) / -1;
    }

    /**
     * One drawn shape's state as loaded from the database. As an inner class, each instance
     * belongs to a trendlinechart instance and reads its defaultColor.
     */
    public class ChartLine
    {
        LineType lineType;
        int startIndex;
        int endIndex;
        int stepCount;
        int level;
        int startBar = 0;
        int endBar = 0;
        int pointIndex = 0;
        float startPrice = 0;
        float endPrice = 0;
        float slope = 0;
        float highPrice = 0;
        float lowPrice = 0;
        float midPrice = 0;
        float closePrice = 0;
        float extraValue = 0;
        private float basePrice = 0;
        private int baseIndex = 0;
        float upperPrice = 0;
        float lowerPrice = 0;
        float topPrice = 0;
        float bottomPrice = 0;
        float ratioA = 0;
        float ratioB = 0;
        float ratioC = 0;
        float ratioD = 0;
        boolean visible = false;
        boolean highlighted = false;

        boolean enabled = true;

        boolean selected = false;
        boolean locked = false;

        boolean active = true;
        boolean filled = false;

        boolean marked = false;

        int zIndex = 0;
        int color = defaultColor;
        int rowIndex = 0;
        int columnIndex = 0;

        ActionType action = ActionType.Action_Default_Line;

        /**
         * Both arrays start full of nulls. handles uses the package-level ArcLevel type named by
         * its full name, not the nested ArcLevel declared below.
         */
        ChartLine[] subLines = new ChartLine[100];
        ChartLine subLine;
        com.quadetec.android.quadetec.ui.ta.ArcLevel[] handles = new com.quadetec.android.quadetec.ui.ta.ArcLevel[5];


        public void setLineType(LineType lineType)
        {
            this.lineType = lineType;
        }

        public LineType getLineType()
        {
            return this.lineType;
        }

        public void setAction(ActionType action)
        {
            this.action = action;
        }

        public ActionType getAction()
        {
            return this.action;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        public boolean isSelected()
        {
            return this.selected;
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }

        public boolean isEnabled()
        {
            return this.enabled;
        }

        public void setStartIndex(int startIndex)
        {
            this.startIndex = startIndex;
        }

        public void setEndIndex(int endIndex)
        {
            this.endIndex = endIndex;
        }

        public void setStepCount(int stepCount)
        {
            this.stepCount = stepCount;
        }

        public void setLevel(int level)
        {
            this.level = level;
        }

        public void setColor(int color)
        {
            this.color = color;
        }

        public int getColor()
        {
            return this.color;
        }

        public void setStartPrice(float startPrice)
        {
            this.startPrice = startPrice;
        }

        public void setZIndex(int zIndex)
        {
            this.zIndex = zIndex;
        }

        public int getZIndex()
        {
            return this.zIndex;
        }

        public float getStartPrice()
        {
            return this.startPrice;
        }

        public void setEndPrice(float endPrice)
        {
            this.endPrice = endPrice;
        }

        public float getEndPrice()
        {
            return this.endPrice;
        }

        public void setSlope(float slope)
        {
            this.slope = slope;
        }

        public float getSlope()
        {
            return this.slope;
        }

        public int getStartIndex()
        {
            return this.startIndex;
        }

        public int getEndIndex()
        {
            return this.endIndex;
        }

        public int getStepCount()
        {
            return this.stepCount;
        }

        public int getLevel()
        {
            return this.level;
        }

        public void setStartBar(int startBar)
        {
            this.startBar = startBar;
        }

        public int getStartBar()
        {
            return this.startBar;
        }

        public void setEndBar(int endBar)
        {
            this.endBar = endBar;
        }

        public int getEndBar()
        {
            return this.endBar;
        }

        public void setPointIndex(int pointIndex)
        {
            this.pointIndex = pointIndex;
        }

        public int getPointIndex()
        {
            return this.pointIndex;
        }

        public void setLocked(boolean locked)
        {
            this.locked = locked;
        }

        public boolean isLocked()
        {
            return this.locked;
        }

        public void setLowPrice(float lowPrice)
        {
            this.lowPrice = lowPrice;
        }

        public float getLowPrice()
        {
            return this.lowPrice;
        }

        public void setMidPrice(float midPrice)
        {
            this.midPrice = midPrice;
        }

        public float getMidPrice()
        {
            return this.midPrice;
        }

        public void setClosePrice(float closePrice)
        {
            this.closePrice = closePrice;
        }

        public float getClosePrice()
        {
            return this.closePrice;
        }

        public void setHighPrice(float highPrice)
        {
            this.highPrice = highPrice;
        }

        public float getHighPrice()
        {
            return this.highPrice;
        }

        public void setActive(boolean active)
        {
            this.active = active;
        }

        public boolean isActive()
        {
            return this.active;
        }

        public void setFilled(boolean filled)
        {
            this.filled = filled;
        }

        public boolean isFilled()
        {
            return this.filled;
        }

        public void setMarked(boolean marked)
        {
            this.marked = marked;
        }

        public boolean isMarked()
        {
            return this.marked;
        }

        public void setRowIndex(int rowIndex)
        {
            this.rowIndex = rowIndex;
        }

        public int getRowIndex()
        {
            return this.rowIndex;
        }

        public void setColumnIndex(int columnIndex)
        {
            this.columnIndex = columnIndex;
        }

        public int getColumnIndex()
        {
            return this.columnIndex;
        }

        public float getExtraValue()
        {
            return this.extraValue;
        }

        public void setExtraValue(float extraValue)
        {
            this.extraValue = extraValue;
        }

        public float getBasePrice()
        {
            return this.basePrice;
        }

        public void setBasePrice(float basePrice)
        {
            this.basePrice = basePrice;
        }

        int getBaseIndex()
        {
            return this.baseIndex;
        }

        void setBaseIndex(int baseIndex)
        {
            this.baseIndex = baseIndex;
        }

        public float getUpperPrice()
        {
            return this.upperPrice;
        }

        public void setUpperPrice(float upperPrice)
        {
            this.upperPrice = upperPrice;
        }

        public float getLowerPrice()
        {
            return this.lowerPrice;
        }

        public void setLowerPrice(float lowerPrice)
        {
            this.lowerPrice = lowerPrice;
        }

        public float getTopPrice()
        {
            return this.topPrice;
        }

        public void setTopPrice(float topPrice)
        {
            this.topPrice = topPrice;
        }

        public float getBottomPrice()
        {
            return this.bottomPrice;
        }

        public void setBottomPrice(float bottomPrice)
        {
            this.bottomPrice = bottomPrice;
        }

        public float getRatioA()
        {
            return this.ratioA;
        }

        public void setRatioA(float ratioA)
        {
            this.ratioA = ratioA;
        }

        public float getRatioB()
        {
            return this.ratioB;
        }

        public void setRatioB(float ratioB)
        {
            this.ratioB = ratioB;
        }

        public float getRatioC()
        {
            return this.ratioC;
        }

        public void setRatioC(float ratioC)
        {
            this.ratioC = ratioC;
        }

        public float getRatioD()
        {
            return this.ratioD;
        }

        public void setRatioD(float ratioD)
        {
            this.ratioD = ratioD;
        }

        /**
         * Sets only the geometry fields. Color, action, flags and the other prices keep their
         * defaults or earlier values until their setters run.
         */
        public void initialize(LineType lineType, int startBar, int endBar,
                int pointIndex, float startPrice, float endPrice, float slope)
        {
            this.lineType = lineType;
            this.startBar = startBar;
            this.endBar = endBar;
            this.pointIndex = pointIndex;
            this.startPrice = startPrice;
            this.endPrice = endPrice;
            this.slope = slope;
        }

        // linear interpolation of the line's price at the given bar; NaN for a vertical line
        float priceAt(int bar)
        {
            int startBar = getStartBar();
            int endBar = getEndBar();

            int barRange = endBar - startBar;

            if (barRange == 0)
                return Float.NaN;

            // For example, start bar 10 at 100 and end bar 20 at 120 give 5 * 20 / 10 + 100 = 110
            // at bar 15. Bars outside the range are extrapolated along the same line.
            return (bar - startBar) * (getEndPrice() - getStartPrice())
                    / barRange + getStartPrice();
        }

    }

    /**
     * Constants are numbered 0 to 10 in declaration order to match the stored line type column.
     */
    public static enum LineType
    {
        Last_Record, Trend_Line, Parallel_Line, Gold_Segment, GannAngle_Line, Gold_Fan, Speed_Line, Gold_Arc, Fibonacci_Turn, Square, TrendPower_Line;

        public static LineType fromIndex(int index)
        {
            switch (index)
            {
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
                    // Unknown indexes, negative ones included, fall back to a plain trend line.
                    return Trend_Line;
            }
        }
    }

    /**
     * Stored indexes 0 to 4 map in declaration order, and anything else becomes the default line.
     */
    public static enum ActionType
    {
        Action_High, Action_Low, Action_More_High, Action_More_Low, Action_Default_Line;

        public static ActionType fromIndex(int index)
        {
            switch (index)
            {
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

    /**
     * fromIndex returns only the first two constants. NONE is never produced from a stored index.
     */
    public static enum HighLowMode
    {
        SetHighLowPoint, System_Support,
        NONE;

        public static HighLowMode fromIndex(int index)
        {

            switch (index)
            {
                case 0:
                    return SetHighLowPoint;
                case 1:
                    return System_Support;

                default:
                    // Any index other than 0, including 1 and negative values, gives
                    // System_Support.
                    return System_Support;
            }

        }
    }

    /**
     * setStartAngle stores its value in leftEdge and getStartAngle reads it back, so the angle
     * passes through that field. There is no color setter, so color stays defaultColor.
     */
    public class ArcLevel
    {
        RectF bounds;
        float leftEdge;
        float bottom;
        boolean visible;
        int color = defaultColor;

        public void setBounds(RectF bounds)
        {
            this.bounds = bounds;
        }

        public void setStartAngle(float startAngle)
        {
            this.leftEdge = startAngle;
        }

        public void setBottom(float bottom)
        {
            this.bottom = bottom;
        }

        public void setVisible(boolean visible)
        {
            this.visible = visible;
        }

        public RectF getBounds()
        {
            return this.bounds;
        }

        public float getStartAngle()
        {
            return this.leftEdge;
        }

        public float getBottom()
        {
            return this.bottom;
        }

        public boolean isVisible()
        {
            return this.visible;
        }

        public int getColor()
        {
            return this.color;
        }
    }

}
