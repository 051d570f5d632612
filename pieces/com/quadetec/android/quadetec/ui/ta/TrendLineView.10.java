/*
 * Fits trend channels to a price chart and draws the high/low pivot markers and trend-segment
 * endpoints on top of it. setListSection cuts the field dataList2 into segments at each pending
 * bar, keeps or clears the chart's existing lines depending on full-screen state and action mode,
 * and passes candidate segments to computeChannel. In System_Support mode it uses
 * selectTrendSeries to choose between the whole list and the segments. drawMarkers maps prices to
 * y with the shared minValue/maxValue range and bar positions to x with the fragment's bar width,
 * filters markers by the lock state of the chart's lines, and feeds the upper and lower endpoint
 * lists to the trend chart. Much of the state it reads is static and lives in TabFragment,
 * TaChartFragment and TrendLoader, so results depend on their current flags and data.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.TrendLoader;
import com.quadetec.android.quadetec.data.trend.TrendSegment;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrendLineView extends View
{

    /**
     * Fill paint for marker circles; its color is set again for every marker in drawMarkers.
     */
    private final Paint fillPaint2 = new Paint();
    /**
     * Outline paint; drawMarkers sets it to a 3-pixel anti-aliased black stroke before drawing.
     */
    private final Paint strokePaint = new Paint();
    public int currentIndex;
    /**
     * Together with minValue, sets the price range mapped onto the view height in drawMarkers.
     */
    public double maxValue;
    /**
     * A price equal to minValue maps to y = height - 16, the bottom of the scaled area.
     */
    public double minValue;
    public static int barSpacing = 6;
    /**
     * Static, so shared by every instance; when true, drawMarkers first loads the trend chart's
     * lines and in full screen stops if that load reports false.
     */
    public static boolean autoRange = true;
    protected static final int colorOrange = Color.rgb(197, 128, 32);
    public static final int colorGray = Color.rgb(77, 77, 77);
    public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
    public List<LineEntry> trendLines;
    /**
     * Pivot markers kept between draws; drawMarkers merges new pivots into it, filters it by line
     * lock state, and clears it when editing restarts or a marker move is detected.
     */
    public List<HighLowMarker> markers;
    MainValueView valueView;
    SubChart subChart;
    SubChart topSubChart;
    TaChartFragment chart;
    /**
     * Horizontal offset added to every marker's x before it is drawn.
     */
    private int leftPadding;
    /**
     * Reset at the start of setListSection; the segment loops there stop trying further segments
     * once it reads true.
     */
    private boolean isLoaded;
    double altBandUpper[];
    double bandLower[];
    double auxValues[];
    double indicatorValues[][];
    /**
     * Bar at the end point of the latest trend segment, chosen in drawMarkers by date or falling
     * back to the last bar.
     */
    private QuoteCache.PriceBar lastItem;
    /**
     * setListSection only logs, and fits nothing, unless both maxItem and endItem2 are non-null.
     */
    private QuoteCache.PriceBar maxItem;
    private QuoteCache.PriceBar endItem2;
    /**
     * Bars whose positions set marker x (position times bar width); drawMarkers declares a local
     * Float list with this name, so there the field is written this.dataList2.
     */
    private List<QuoteCache.PriceBar> dataList2;
    /**
     * Complete bar list; drawMarkers copies it and records marker and endpoint indexes against
     * that copy, not against dataList2.
     */
    private List<QuoteCache.PriceBar> allBars;
    /**
     * Up to four bars that split dataList2 into segments; their positions must be present and
     * ascending, since subList throws for a -1 or reversed range.
     */
    private List<QuoteCache.PriceBar> pendingBars;

    /**
     * Orders trend lines by ascending getExtraValue; as a raw Comparator, anything other than
     * trendlinechart.TrendLine makes the cast throw ClassCastException.
     */
    public class ValueComparator implements Comparator
    {

        @Override
        public int compare(Object obj, Object obj1)
        {
            return compareByValue((trendlinechart.TrendLine)obj, (trendlinechart.TrendLine)obj1);
        }

        public int compareByValue(trendlinechart.TrendLine trendline, trendlinechart.TrendLine trendline1)
        {
            // Float.compareTo gives a total order: NaN sorts after every other value and -0.0
            // before 0.0.
            return (new Float(trendline.getExtraValue())).compareTo(new Float(trendline1.getExtraValue()));
        }
    }

    /**
     * Pair returned by computeChannel; selectTrendSeries averages value over index and treats an
     * index of 0 or less as no result.
     */
    class ValueIndex
    {

        final float value;
        final int index;

    ValueIndex(float value1, int index1)
    {
        value = value1;
        index = index1;
    }
}

 public static enum IndicatorType
{
	 DEFAULT,
     MOVING_AVERAGE, 
    SAR, 
    BOLLINGER, 
    EMA, 
    EMA_PASS, 
    TODAY_INDEX; 
} 
public static enum ChartStyle
{
    CANDLESTICK,
    ReKLine,
    OHLC;

}

/**
 * Splits the bars into candidate segments and fits a channel to the first one that works.
 * dataList3 runs from the second bar to the first pending bar, and each later list runs from one
 * pending bar to the next, so neighbouring segments share their boundary bar. Example: 100 bars
 * with pending bars at positions 30 and 70 give dataList3 = 1..30, dataList4 = 30..70 and
 * dataList5 = 70..99; dataList6 and dataList7 stay empty.
 */
private void setListSection(Canvas canvas){

    // Positions are looked up in dataList2 but sliced from this copy, which holds the same bars;
    // each slice is copied again into its own ArrayList.
    List dataList1 = new ArrayList();
    dataList1.addAll(dataList2);
    List dataList3 = new ArrayList();
    List dataList4 = new ArrayList();
    List dataList5 = new ArrayList();
    List dataList6 = new ArrayList();
    List dataList7 = new ArrayList();

    // Cleared so that the isLoaded checks below only stop the search if something sets it during
    // this pass.
    isLoaded = false;
    if(maxItem != null && endItem2 != null) {
        if(pendingBars.size() > 0) {
            // A first pending bar at position 0 or 1 leaves dataList3 empty.
            if (dataList2.indexOf(pendingBars.get(0)) > 1) {
                dataList3 = new ArrayList(dataList1.subList(1, dataList2.indexOf(pendingBars.get(0)) + 1));
            }
        } else if(pendingBars.size() == 0){
            // With no pending bars, dataList3 is every bar but the first, the same length as the
            // full list given to selectTrendSeries, which sends it down its full-list-only branch.
            dataList3 = new ArrayList(dataList1.subList(1, dataList2.size()));
        }
        if (pendingBars.size() > 1) {
            dataList4 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(0)), dataList2.indexOf(pendingBars.get(1)) + 1));
        } else if(pendingBars.size() == 1){
            dataList4 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(0)), dataList2.size()));
        }
        if (pendingBars.size() > 2) {
            dataList5 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(1)), dataList2.indexOf(pendingBars.get(2)) + 1));
        } else if(pendingBars.size() == 2){
            dataList5 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(1)), dataList2.size()));
        }
        if (pendingBars.size() > 3) {
            dataList6 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(2)), dataList2.indexOf(pendingBars.get(3)) + 1));
        } else if(pendingBars.size() == 3){
            dataList6 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(2)), dataList2.size()));
        }
        if (pendingBars.size() > 3) {
            dataList7 = new ArrayList(dataList1.subList(dataList2.indexOf(pendingBars.get(3)), dataList2.size()));
        }
        // Outside SetHighLowPoint mode, existing lines are reset before a new fit. In full screen
        // without news, the fit is abandoned if any line is active with a non-default action or is
        // a trend or parallel line; otherwise every line is cleared. In other views
        // clearUnfinishedPower is called instead.
        if(!TaChartFragment.actionMode.equals(trendlinechart.ChannelType.SetHighLowPoint))
            if(TabFragment.chartFullScreen && !TabFragment.showNews) {
                if (TabFragment.chartFullScreen) {

                    for (trendlinechart.TrendLine line : chart.trendChart.lines) {
                        if((line.isActive() && !line.getAction().equals(trendlinechart.ActionStyle.Action_Default_Line)) ||
                            line.getLineType().equals(trendlinechart.TrendLineType.Trend_Line) || line.getLineType().equals(trendlinechart.TrendLineType.Parallel_Line) ) {
                            Log.e("peter", "datareturn false");
                            return;
                        }
                    }

                }
                chart.trendChart.lines.clear();
            }else {
                chart.trendChart.clearUnfinishedPower();
            }
        // Full-screen System_Support: candidates are scored with down false first, and down true
        // is tried only when that returns nothing; only the first returned list is fitted, then
        // drawing is turned off on the trend chart.
        if(TabFragment.chartFullScreen && !TabFragment.showNews && TaChartFragment.actionMode.equals(trendlinechart.ChannelType.System_Support)) {
            List dataList8 = new ArrayList(dataList1.subList(1, dataList1.size()));
            // dataList3 must stay last, because selectTrendSeries compares the last entry's size
            // with the full list.
            List<List<QuoteCache.PriceBar>> srList = Arrays.asList(dataList5, dataList4, dataList3);
            List<List<QuoteCache.PriceBar>> selectList = selectTrendSeries( canvas, dataList8, srList, false);
            if (selectList.size() > 0) {
                computeChannel(canvas, selectList.get(0), false, true);
            } else {
                selectList = selectTrendSeries( canvas, dataList8, srList, true);
                if (selectList.size() > 0) {
                    computeChannel(canvas, selectList.get(0), true, true);
                }
            }
            chart.trendChart.setDrawEnabled(false);
        }else if(TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support){
            List dataList8 = new ArrayList(dataList1.subList(1, dataList1.size()));
            List<List<QuoteCache.PriceBar>> srList = Arrays.asList(dataList5, dataList4, dataList3);
            List<List<QuoteCache.PriceBar>> selectList = selectTrendSeries( canvas, dataList8, srList, false);
            for (List<QuoteCache.PriceBar> each : selectList) {
                if(each.size() >= 20) {
                    computeChannel(canvas, each, false, true);
                    if(isLoaded)
                        break;
                }
            }
        }
        else{
            // Default mode: dataList7 and dataList6 are tried only when there are more than 90
            // bars, then dataList5, dataList4 and dataList3 if they hold more than 4 bars,
            // returning as soon as isLoaded is set.
            if (dataList2.size() > 90) {
                if (dataList7.size() > 0) {
                    computeChannel(canvas, dataList7, false, true);
                    if (isLoaded)
                        return;
                }
                if (dataList6.size() > 0) {
                    computeChannel(canvas, dataList6, false, true);
                    if (isLoaded)
                        return;
                }
            }
            if (dataList5.size() > 4) {
                computeChannel(canvas, dataList5, false, true);
                if (isLoaded)
                    return;
            }
            if (dataList4.size() > 4) {
                computeChannel(canvas, dataList4, false, true);
                if (isLoaded)
                    return;
            }
            if (dataList3.size() > 4) {
                computeChannel(canvas, dataList3, false, true);
            }
        }
    }
    else{
        // Reached when maxItem or endItem2 is null; no segment is fitted.
        Log.e("peter","maxItemNull");
    }
}

    /**
     * Decides whether a channel is fitted to the whole list or to the segments in srList. Each
     * candidate of at least 20 bars is scored by computeChannel with its last argument false. The
     * full list's average is compared with the pooled segment average after penalties, and the
     * lower one wins, with ties going to the full list. Returns a one-element list holding data,
     * the segments that scored, or an empty list.
     */
    private  List<List<QuoteCache.PriceBar>> selectTrendSeries( Canvas canvas, List<QuoteCache.PriceBar> data,List<List<QuoteCache.PriceBar>> srList, boolean down)
    {
        final List<List<QuoteCache.PriceBar>> result;
        // Full list
        final float averageFull;
        final List<QuoteCache.PriceBar> filterFull;int filterCount, countFull;float sumFull, averagePartial;
        // Lists under 20 bars are never scored and count as having no result, marked by
        // Float.MAX_VALUE.
        if(data.size() >= 20) {
            ValueIndex valueIndex = computeChannel(canvas,data, down, false);
            if (valueIndex!= null && (valueIndex.index>0))
            {
                // Example: value 100 over index 50 gives averageFull 2.
                averageFull = valueIndex.value/valueIndex.index;
                countFull = valueIndex.index;
                filterFull = data;

            }
            else
            {
                averageFull = Float.MAX_VALUE;
                countFull = 0;
                filterFull = null;
            }
        }
        else
        {
            averageFull = Float.MAX_VALUE;
            countFull = 0;
            filterFull = null;
        }
        // In this branch the segments are not scored at all, and the returned list is immutable,
        // so callers must not add to or clear it.
        if (srList.size()>0 && srList.get(srList.size() - 1).size() == data.size())
        {
            // The last sublist is as long as the full list, so only the full list is used
            if (countFull > 0)
            {
                result = Collections.singletonList(filterFull);
            }
            else
            {
                result = Collections.emptyList();
            }
        }
        else
        {
            // Mutable result; scoring segments are added in srList order.
            result = new ArrayList<>();
            // Sum the errors of the sublists that give a channel
            filterCount = 0;
            sumFull = 0;
            for (final List<QuoteCache.PriceBar> filter: srList)
            {
                // Segments under 20 bars are skipped and add nothing to the totals.
                if (filter.size() >= 20)
                {
                    ValueIndex valueIndex = computeChannel(canvas,filter, down, false);
                    if (valueIndex != null && valueIndex.index>0) {
                        sumFull += valueIndex.value;
                        filterCount += valueIndex.index;
                        result.add(filter);
                    }
                }
            }
            // Apply a 25% penalty to the sublists' average,
            // and a larger one for the part they cover less than the full list
            if (filterCount > 0) {
                // Example: segments totalling 60 over a count of 40 average 1.5, which the 1.25
                // factor raises to 1.875.
                averagePartial = 1.25f*(sumFull/filterCount);
                if ((countFull > 0) && (filterCount < countFull))
                {
                    // Bars the full list scores but the segments do not are charged at three times
                    // the penalised average. Continuing the example with countFull 50: (1.875*40 +
                    // 1.875*3*10)/50 = 2.625, so a full-list average of 2 wins.
                    averagePartial = (averagePartial*filterCount + averagePartial*3*(countFull- filterCount))/countFull;
                }
            }
            else
            {
                averagePartial = Float.MAX_VALUE;
            }
            // Neither side scored, so an empty list is returned.
            if (averageFull == Float.MAX_VALUE && averagePartial == Float.MAX_VALUE)
            {
                result.clear();
            }
            else
            {
                // When the full list did not score, averageFull is Float.MAX_VALUE and this test
                // fails, so a null filterFull is never added.
                if (averageFull<= averagePartial)
                {
                    result.clear();
                    result.add(filterFull);
                }
            }
        }
        return result;
    }
    /**
     * Gives the item's position in dataList2. If it is missing there, its position in data is used
     * only when it is data's last element; otherwise the result is -1. Example: an item absent
     * from dataList2 that ends a 10-element data list returns 9, but at position 4 it returns -1.
     */
    private int indexOfItem(QuoteCache.PriceBar item, List<QuoteCache.PriceBar> data)
    {
        int index = dataList2.indexOf(item);
        if(index==-1)
        {
            index = data.indexOf(item);
            if (index != data.size() - 1) {
                index = -1;
            }
        }
        return index;
    }

    /**
     * Runs only when neither TabFragment block flag is set and the static trend-product check
     * passes. In SetHighLowPoint mode it paints pivot markers. In System_Support mode it builds
     * the start and end points of the latest TrendLoader segment and passes them to the trend
     * chart.
     */
    public void drawMarkers(Canvas canvas)
    {
        if (!TabFragment.blockFlagA && !TabFragment.blockFlagB) {

        if(Quadetec.isTrendProduct()) {
            if (autoRange) {
                if (!chart.trendChart.loadLines2() && TabFragment.chartFullScreen)
                    return;
                if(TabFragment.chartFullScreen && TaChartFragment.actionMode == trendlinechart.ChannelType.SetHighLowPoint)
                    chart.showTip(this.getResources().getString(AppResources.StringRes.Q98K_LBCS_channel_highlow_tips));
            }
            // The local lists hold x, y and bar indexes for the upper (1, 2, 3) and lower (4, 5,
            // 6) endpoint sets.
            List<QuoteCache.PriceBar> dataList0 = new ArrayList<>();
            List<Float> dataList1 = new ArrayList<>();
            List<Float> dataList2 = new ArrayList<>();
            List<Integer> dataList3 = new ArrayList<>();
            List<Float> dataList4 = new ArrayList<>();
            List<Float> dataList5 = new ArrayList<>();
            List<Integer> dataList6 = new ArrayList<>();
            dataList0.addAll(allBars);
            // Price-to-y mapping used below: y = scaling - (price - minValue) * scaling /
            // priceRange. Example: minValue 10, maxValue 20 and view height 216 give scaling 200,
            // and a price of 15 maps to y 100.
            double priceRange = maxValue - minValue;
            float scaling = getHeight() - 16;
            // Half of chart.getSizeHeight(), added with leftPadding to each marker's x when it is
            // drawn.
            float bottomHeight = (float) chart.getSizeHeight() / 2;
            int lowMarkerColor = Color.parseColor("#87CEFA");
            strokePaint.setStrokeWidth(3);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.BLACK);
            boolean noLock = true;
            boolean AllLocked = true;
            // Copy of the field bar list, passed to computeTrendLines with both endpoint sets.
            List dataList8 = new ArrayList();
            dataList8.addAll(this.dataList2);
            // Editing, or System_Support outside full screen, restarts from no markers; editing2
            // is cleared so this reset runs once per edit.
            if (chart.trendChart.editing2 || (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support && !TabFragment.chartFullScreen)) {
                markers.clear();
                chart.trendChart.clearUnfinishedPower();
                chart.trendChart.editing2 = false;
            }
            if (TaChartFragment.actionMode == trendlinechart.ChannelType.SetHighLowPoint && trendlinechart.altDrawMode) {

                // Markers are rebuilt and drawn only once the trend chart reports completed.
                if (chart.trendChart.completed) {

                    // Collect the high and low markers that are not shown yet
                    List<HighLowMarker> newMarkers = new ArrayList<>();
                    newMarkers.addAll(markers);
                    HighLowMarker marker = null;
                    for (QuoteCache.PriceBar eachBar : this.dataList2) {

                        // Pivot dates are matched by casting the bar date to int.
                        if (TrendLoader.highPoints.contains((int) eachBar.getDate())) {


                            int HBarIndex = this.dataList2.indexOf(eachBar);

                            float highPointY = 0;
                            // High markers sit at the top of the candle body, the larger of open
                            // and close.
                            if (eachBar.getOpen() > eachBar.getClose()) {


                                highPointY = (float) (scaling - ((eachBar.getOpen() - minValue) * scaling / priceRange));

                            } else {

                                highPointY = (float) (scaling - ((eachBar.getClose() - minValue) * scaling / priceRange));

                            }

                            // x is the bar's position in this.dataList2 times the bar width; the
                            // marker also records its position in the full copy.
                            float xHPoint = TaChartFragment.getSizeWidth() * HBarIndex;
                            marker = new HighLowMarker();
                            marker.update(xHPoint, highPointY, TaChartFragment.getSizeWidth(), Color.YELLOW, HBarIndex, true, dataList0.indexOf(eachBar));
                            boolean addHigh = true;
                            // A pivot at exactly the same x and y as a marker present before this
                            // pass is not added again.
                            for (HighLowMarker checkDuplicate : markers) {
                                if (checkDuplicate.getXPos() == marker.getXPos() && checkDuplicate.getYPos() == marker.getYPos())
                                    addHigh = false;
                            }
                            if (addHigh)
                                newMarkers.add(marker);

                        }
                        if (TrendLoader.lowPoints.contains((int) eachBar.getDate())) {


                            int LBarIndex = this.dataList2.indexOf(eachBar);

                            float lowPointY = 0;
                            // Low markers sit at the bottom of the body, the smaller of open and
                            // close.
                            if (eachBar.getOpen() < eachBar.getClose()) {


                                lowPointY = (float) (scaling - ((eachBar.getOpen() - minValue) * scaling / priceRange));
                            } else {


                                lowPointY = (float) (scaling - ((eachBar.getClose() - minValue) * scaling / priceRange));

                            }
                            float xLPoint = TaChartFragment.getSizeWidth() * LBarIndex;
                            marker = new HighLowMarker();
                            marker.update(xLPoint, lowPointY, TaChartFragment.getSizeWidth(), lowMarkerColor, LBarIndex, false, dataList0.indexOf(eachBar));
                            boolean addLow = true;
                            for (HighLowMarker checkDuplicate : markers) {
                                if (checkDuplicate.getXPos() == marker.getXPos() && checkDuplicate.getYPos() == marker.getYPos())
                                    addLow = false;
                            }
                            if (addLow)
                                newMarkers.add(marker);

                        }


                    }
                    markers = newMarkers;
                    // filter out markers by the lock state of the lines
                    for (int j = 0; j < chart.trendChart.lines.size(); j++) {
                        if (chart.trendChart.lines.get(j).isLocked())
                            noLock = false;
                        else if (!chart.trendChart.lines.get(j).isLocked())
                            AllLocked = false;
                    }
                    List<HighLowMarker> newMarkers2 = new ArrayList<>();
                    newMarkers2.addAll(markers);
                    // Visible markers are removed when any line is locked, and hidden ones when
                    // any line is unlocked. So all locked keeps only hidden markers, none locked
                    // keeps only visible ones, a mix removes every marker, and no lines keeps them
                    // all.
                    for (int k = 0; k < markers.size(); k++) {
                        HighLowMarker checkLine = markers.get(k);
                        if ((noLock == false && checkLine.isVisible()) ||
                                (AllLocked == false && !checkLine.isVisible())) {
                            newMarkers2.remove(checkLine);
                        }
                    }
                    markers = newMarkers2;


                    for (HighLowMarker marker2 : markers) {

                        // A selected marker is filled white when dayNightFlag is set and black
                        // otherwise; other markers use their own color.
                        if (marker2.isSelected()) {
                            if (TabFragment.dayNightFlag == true) {
                                fillPaint2.setColor(Color.WHITE);
                            } else {
                                fillPaint2.setColor(Color.BLACK);
                            }
                        } else {
                            fillPaint2.setColor(marker2.getColor2());
                        }
                        // Each marker is filled and then outlined by the black strokePaint at the
                        // same centre and radius.
                        canvas.drawCircle(marker2.getXPos() + leftPadding + bottomHeight, marker2.getYPos(), marker2.getRadius(), fillPaint2);
                        canvas.drawCircle(marker2.getXPos() + leftPadding + bottomHeight, marker2.getYPos(), marker2.getRadius(), strokePaint);
                    }
                }

            }
            // Periods that hide trend lines get their markers but no trend-line rebuild.
            if (chart.getPeriod().hidesTrendLines()) {
                return;
            }

            // A moved marker discards markers, gains and, in System_Support, lines; invalidate
            // only schedules a redraw, so the rest of this pass still runs.
            if (isMarkerMoved()) {
                markers.clear();
                if (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support) {
                    chart.trendChart.lines.clear();
                }
                chart.trendChart.gainList.clear();
                invalidate();
            }
            if (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support) {
                dataList1.clear();
                dataList2.clear();
                dataList3.clear();
                dataList4.clear();
                dataList5.clear();
                dataList6.clear();
                List<TrendSegment> trendList = TrendLoader.trends;
                if (trendList.size() > 0) {
                    // Finds the first bar dated at the latest segment's start. Its position in the
                    // copy goes into the index lists, and its position in this.dataList2 sets x.
                    for (QuoteCache.PriceBar eachBar : dataList0) {

                        if (eachBar.getDate() == trendList.get(trendList.size() - 1).getStartDate()) {

                            dataList3.add(dataList0.indexOf(eachBar));
                            dataList6.add(dataList0.indexOf(eachBar));

                            float xPoint = this.dataList2.indexOf(eachBar) * TaChartFragment.getSizeWidth();

                            float highPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getUpperStart() - minValue) * scaling / priceRange));


                            dataList1.add(xPoint);
                            dataList2.add(highPointY);

                            float lowPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getLowerStart() - minValue) * scaling / priceRange));


                            dataList4.add(xPoint);
                            dataList5.add(lowPointY);
                            break;
                        }
                    }


                    // startIndex is compared with bar dates below, so it holds a date.
                    int cutDay = TrendLoader.getEndPoint();
                    int startIndex = TrendLoader.getStartPoint();


                    // Searches back from the newest bar for the one dated startIndex; if none
                    // matches, the last bar is used.
                    int finalBar = dataList0.size() - 1;
                    for (int i = finalBar; i >= 0; i--) {

                        if (dataList0.get(i).getDate() == startIndex) {
                            finalBar = i;
                            break;
                        }
                    }
                    lastItem = dataList0.get(finalBar);

                    // With a single segment whose start bar was not found, a start point is
                    // interpolated instead, provided cutDay is positive.
                    if (dataList3.size() == 0 && trendList.size() == 1) {
                        float highTPoint;
                        float lowTPoint;
                        if (cutDay > 0 && trendList.size() == 1) {
                            // Extend the single segment back to the first visible bar
                            TrendSegment hiLoPoint = trendList.get(0);
                            // Takes cutDay/(finalBar + cutDay) of the segment's rise. Example:
                            // upperStart 10, upperEnd 110, finalBar 80 and cutDay 20 give 100 /
                            // 100 * 20 + 10 = 30.
                            highTPoint = (hiLoPoint.getUpperEnd() - hiLoPoint.getUpperStart()) / (finalBar + cutDay) * cutDay + hiLoPoint.getUpperStart();
                            lowTPoint = (hiLoPoint.getLowerEnd() - hiLoPoint.getLowerStart()) / (finalBar + cutDay) * cutDay + hiLoPoint.getLowerStart();


                            dataList3.add(0);
                            dataList6.add(0);
                            // Negated position of the first field bar in the copy, so x lands on
                            // the copy's first bar in coordinates where this.dataList2 position 0
                            // is x 0; the index 0 recorded above is that same bar.
                            int firstBar = -dataList0.indexOf(this.dataList2.get(0));

                            float xTFirst = firstBar * TaChartFragment.getSizeWidth();

                            float startHighPointY = (float) (scaling - ((highTPoint - minValue) * scaling / priceRange));


                            dataList1.add(xTFirst);
                            dataList2.add(startHighPointY);

                            float startLowPointY = (float) (scaling - ((lowTPoint - minValue) * scaling / priceRange));


                            dataList4.add(xTFirst);
                            dataList5.add(startLowPointY);
                        }
                    }


                    // The end point uses lastItem's position in this.dataList2; highPointY is
                    // reused below for the lower end.
                    float xPoint = this.dataList2.indexOf(lastItem) * TaChartFragment.getSizeWidth();
                    float highPointY = 0;


                    highPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getUpperEnd() - minValue) * scaling / priceRange));

                    dataList1.add(xPoint);
                    dataList2.add(highPointY);

                    highPointY = (float) (scaling - ((trendList.get(trendList.size() - 1).getLowerEnd() - minValue) * scaling / priceRange));


                    dataList4.add(xPoint);
                    dataList5.add(highPointY);
                    dataList3.add(finalBar);
                    dataList6.add(finalBar);
                }
                // A line needs at least two points, so a missing start point leaves that side
                // without a line; the upper set is passed with 0 and the lower set with 3.
                if (dataList3.size() > 1) {
                    chart.trendChart.computeTrendLines(0, dataList1, dataList2, dataList3, dataList8);
                }
                if (dataList6.size() > 1) {
                    chart.trendChart.computeTrendLines(3, dataList4, dataList5, dataList6, dataList8);
                }
            }
        }
    }

}

}
