/*
 * Draws a crosshair over a price chart and its volume chart at the touched x-position that
 * ChartView keeps in lastIndex. Each onDraw first rebuilds a left and a right set of rectangles.
 * Their size depends on screen width, screen height, the highlight state and whether the default
 * item is a warrant. drawCrosshair then draws a vertical line at the touch and, when the helper
 * holds a segment for that bar's time, a horizontal line at the segment's y-position. Outside the
 * highlighted case, when quote data exists and the touch falls between bars, findNearestIndex
 * snaps the lines to the closest bar key.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;

/**
 * Line positions are read straight from the ChartView and VolumeChartView rectangles and from
 * ChartView's touch index, so this view draws in the same pixel space as those charts.
 */
public class CrosshairView extends View {
    ChartView chartView;
    VolumeChartView volumeChartView;
    /**
     * Seven fully opaque colors (alpha 255). The array is public and static, so every instance and
     * any caller share the same entries and see each other's changes.
     */
    public static int[] seriesColors = {Color.argb(255, 60, 150, 240), Color.argb(255, 255, 255, 0), Color.argb(255, 90, 240, 240),
            Color.argb(255, 200, 150, 80), Color.argb(255, 140, 180, 99), Color.argb(255, 120, 130, 200),
            Color.argb(255, 170, 210, 210)};

    /**
     * Static default shared by every instance; Alignment offers only Left and Right.
     */
    static Alignment defaultAlignment = Alignment.Right;

    /**
     * Horizontal start of the left-hand boxes: layoutRects puts leftBounds 10 or 16 pixels to the
     * right of it, depending on the screen bucket.
     */
    public int leftOffset;

    /**
     * The paint is created anti-aliased, and its text size enlarges several of the non-highlighted
     * boxes in layoutRects.
     */
    public CrosshairView(Context context, ChartView chartView, VolumeChartView volumeChartView, int leftOffset, int bottomPadding) {
        super(context);
        this.chartView = chartView;
        this.volumeChartView = volumeChartView;
        this.leftOffset = leftOffset;
        this.bottomPadding = bottomPadding;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Static, so one value is shared by all crosshair views; it starts false.
     */
    public static boolean enabled = false;

    /**
     * Subtracted from getBottom() for the box tops in several layouts, so a larger value makes
     * those boxes taller. For example, the highlighted 1280 layout spans 310 - 45 + 30 = 295
     * pixels when this is 30.
     */
    private int bottomPadding;

    Paint paint;
    /**
     * Lookup of segments keyed by bar time; drawCrosshair reads lineEndY from it for the
     * horizontal line. While this or its segmentsByIndex is null, a touch that lands on a bar
     * draws nothing at all.
     */
    SpreadChartView helper;

    /**
     * Keeps the canvas from the latest onDraw call after that call returns.
     */
    Canvas canvas;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // Rectangles are rebuilt on every frame because they depend on getBottom(), the chart
        // rectangle and static screen and state flags, all read fresh each time.
        layoutRects();
        drawCrosshair(canvas);
    }

    /**
     * Each side has an outer bounds box, an inner rectangle hanging from its top and a bottom
     * rectangle inside it. All six are replaced together on each layoutRects call.
     */
    private RectF leftBounds;
    private RectF rightBounds;
    private RectF rightInnerRect;
    private RectF leftInnerRect;
    private RectF leftBottomRect, rightBottomRect;

    /**
     * Picks one fixed set of pixel offsets per case and derives both inner rectangles and both
     * bottom rectangles from the bounds just built. The right side mirrors the left, measured in
     * from the chart rectangle's right edge.
     */
    private void layoutRects() {
        // The highlighted layouts use fixed heights with no text-size term. The other arm tests
        // the market type before any screen bucket.
        if (TabFragment.buttonsHighlighted) {
            // screenHeight != 0 keeps an unset height out of the screen buckets, so it falls to
            // the final else. Thresholds are tested 960, then 1280, then 1920, so a 900-high
            // screen takes this first branch.
            if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 960 && RealtimeChartFragment.screenHeight != 0) {
                // Example: with getBottom() 1000 and leftOffset 50, leftBounds is (60, 770, 210,
                // 980), leftInnerRect is (61, 771, 210, 850) and leftBottomRect is (61, 815, 209,
                // 979).
                leftBounds = new RectF(leftOffset + 10, (getBottom() - 210 - 20), leftOffset + 160, getBottom() - 20);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 160, getBottom() - 210 - 20, chartView.getBoundChartRect().right - 10, getBottom() - 20);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 130);
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 130);
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 165, leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 165, rightBounds.right - 1, rightBounds.bottom - 1);
            } else if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1280 && RealtimeChartFragment.screenHeight != 0) {
                // Box is 200 wide and 265 + bottomPadding tall, ending 45 above the view bottom.
                leftBounds = new RectF(leftOffset + 10, (getBottom() - 310 - bottomPadding), (leftOffset + 10) + 200, getBottom() - 45);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 10 - 200, getBottom() - 310 - bottomPadding, chartView.getBoundChartRect().right - 10, getBottom() - 45);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 190);
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 190);
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 210, leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 210, rightBounds.right - 1, rightBounds.bottom - 1);
            } else if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1920 && RealtimeChartFragment.screenHeight != 0) {
                // Left box spans leftOffset+16 to leftOffset+341 and the right box spans right-341
                // to right-16, so both are 325 wide.
                leftBounds = new RectF(leftOffset + 16, (getBottom() - 503 - bottomPadding), (leftOffset + 16) + 325, getBottom() - 73);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 341, getBottom() - 503 - bottomPadding, chartView.getBoundChartRect().right - 16, getBottom() - 73);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 308);
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 308);
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 341, leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 341, rightBounds.right - 1, rightBounds.bottom - 1);
            } else {
                // Reached for any width other than 360 dp, heights above 1920, or an unset height;
                // same geometry as the 960 bucket.
                leftBounds = new RectF(leftOffset + 10, (getBottom() - 210 - 20), leftOffset + 160, getBottom() - 20);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 160, getBottom() - 210 - 20, chartView.getBoundChartRect().right - 10, getBottom() - 20);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 130);
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 130);
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 165, leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 165, rightBounds.right - 1, rightBounds.bottom - 1);
            }
        } else {
            // For a warrant default item, both arms below build the same 90-wide box, 110 tall and
            // sitting bottomPadding above the view bottom, whatever the screen size.
            if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SystemUtils.SecurityType.Warrant){
                if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1280 && RealtimeChartFragment.screenHeight != 0) {
                    leftBounds = new RectF(leftOffset + 10, (getBottom() - 110 - bottomPadding), (leftOffset + 10 + 90), getBottom() - bottomPadding);
                    rightBounds = new RectF(chartView.getBoundChartRect().right - 100, getBottom() - 110 - bottomPadding, chartView.getBoundChartRect().right - 10, getBottom() - bottomPadding);
                    // Inner rectangle runs from top+1 to bottom-55, which is 54 pixels; the bottom
                    // rectangle starts 85 above the box bottom.
                    leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 55);
                    rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 55);
                    leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 85, leftBounds.right - 1, leftBounds.bottom - 1);
                    rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 85, rightBounds.right - 1, rightBounds.bottom - 1);
                }else{
                    leftBounds = new RectF(leftOffset + 10, (getBottom() - 110 - bottomPadding), (leftOffset + 10 + 90), getBottom() - bottomPadding);
                    rightBounds = new RectF(chartView.getBoundChartRect().right - 100, getBottom() - 110 - bottomPadding, chartView.getBoundChartRect().right - 10, getBottom() - bottomPadding);
                    leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 55);
                    rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 55);
                    leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 85, leftBounds.right - 1, leftBounds.bottom - 1);
                    rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 85, rightBounds.right - 1, rightBounds.bottom - 1);
                }
            }else if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 960 && RealtimeChartFragment.screenHeight != 0) {
                // The text size is subtracted from the top and from the inner and bottom-rectangle
                // edges, so the box grows upward by one text height while its bottom stays 25
                // above getBottom().
                leftBounds = new RectF(leftOffset + 10, (getBottom() - 210 - 25 - paint.getTextSize()), leftOffset + 160, getBottom() - 25);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 160, getBottom() - 210 - 25 - paint.getTextSize(), chartView.getBoundChartRect().right - 10, getBottom() - 25);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 130 - paint.getTextSize());
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 130 - paint.getTextSize());
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 165 - paint.getTextSize(), leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 165 - paint.getTextSize(), rightBounds.right - 1, rightBounds.bottom - 1);
            } else if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1280 && RealtimeChartFragment.screenHeight != 0) {
                // Compared with the highlighted 1280 layout the top sits 50 higher, giving 315 +
                // bottomPadding of height.
                leftBounds = new RectF(leftOffset + 10, (getBottom() - 360 - bottomPadding), (leftOffset + 10) + 200, getBottom() - 45);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 10 - 200, getBottom() - 360 - bottomPadding, chartView.getBoundChartRect().right - 10, getBottom() - 45);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 210);
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 210);
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 250, leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 250, rightBounds.right - 1, rightBounds.bottom - 1);
            } else if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1920 && RealtimeChartFragment.screenHeight != 0) {
                // Height is 512 + bottomPadding; the inner rectangle ends 341 above the box bottom
                // and the bottom rectangle starts 406 above it.
                leftBounds = new RectF(leftOffset + 16, (getBottom() - 585 - bottomPadding), (leftOffset + 16) + 325, getBottom() - 73);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 341, getBottom() - 585 - bottomPadding, chartView.getBoundChartRect().right - 16, getBottom() - 73);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 341);
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 341);
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 406, leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 406, rightBounds.right - 1, rightBounds.bottom - 1);
            } else {
                // Same as the 960 bucket except the box bottom sits 20 rather than 25 above
                // getBottom().
                leftBounds = new RectF(leftOffset + 10, (getBottom() - 210 - 20 - paint.getTextSize()), leftOffset + 160, getBottom() - 20);
                rightBounds = new RectF(chartView.getBoundChartRect().right - 160, getBottom() - 210 - 20 - paint.getTextSize(), chartView.getBoundChartRect().right - 10, getBottom() - 20);
                leftInnerRect = new RectF(leftBounds.left + 1, leftBounds.top + 1, leftBounds.right, leftBounds.bottom - 130 - paint.getTextSize());
                rightInnerRect = new RectF(rightBounds.left + 1, rightBounds.top + 1, rightBounds.right, rightBounds.bottom - 130 - paint.getTextSize());
                leftBottomRect = new RectF(leftBounds.left + 1, leftBounds.bottom - 165 - paint.getTextSize(), leftBounds.right - 1, leftBounds.bottom - 1);
                rightBottomRect = new RectF(rightBounds.left + 1, rightBounds.bottom - 165 - paint.getTextSize(), rightBounds.right - 1, rightBounds.bottom - 1);
            }
        }
    }

    /**
     * Draws at most two lines, both with ChartView's borderPaint. One is vertical from y 3 down to
     * the sum of both charts' rectangle bottoms. The other is horizontal across the chart at a
     * segment's lineEndY, drawn only when the helper has a segment for the bar's time.
     */
    private void drawCrosshair(Canvas canvas) {

        // lastIndex 0 counts as no touch, so nothing is drawn.
        if (chartView.lastIndex == 0){
            return;
        }
        // Lines appear only while hidePriceTag is set; otherwise the trailing else returns without
        // drawing.
        if(chartView.hidePriceTag){
            // With buttons highlighted and a non-empty current item, a touch between bars draws
            // the vertical line at the raw touch position, with no snapping.
            if(TabFragment.buttonsHighlighted && !(PortfolioManager.getCurrentItem()).equals("")){
                if (chartView.mainData.SortedMap.containsKey(chartView.lastIndex)) {
                    BarPoint barPoint = chartView.mainData.SortedMap.get(chartView.lastIndex);
                    VolumeBar volumeBar = volumeChartView.primaryBars.get(chartView.lastIndex);

                    Log.d("test", "scvi:" + chartView.lastIndex);

                    // Returning here skips the vertical line too, even though a bar exists at the
                    // touch.
                    if(helper == null || helper.segmentsByIndex == null || !chartView.mainData.SortedMap.containsKey(chartView.lastIndex)){
                        return;
                    }else if(helper.segmentsByIndex.containsKey(barPoint.time)){
                        BarPoint scviBarPoint = helper.segmentsByIndex.get(barPoint.time);

                        Log.d("test", "scviDealPrice:" + scviBarPoint.dealPrice);

                        canvas.drawLine(chartView.getBoundChartRect().left + 2, scviBarPoint.lineEndY + 3, chartView.getBoundChartRect().right + 2, scviBarPoint.lineEndY + 3, chartView.borderPaint);
                    }
                    // lastIndex is used directly as a pixel x coordinate, offset by 3 like the
                    // horizontal line's y.
                    canvas.drawLine( (chartView.lastIndex + 3), 3, (chartView.lastIndex + 3), chartView.getBoundChartRect().bottom + volumeChartView.getBoundChartRect().bottom, chartView.borderPaint);
                }else{
                    canvas.drawLine( (chartView.lastIndex + 3), 3, (chartView.lastIndex + 3), chartView.getBoundChartRect().bottom + volumeChartView.getBoundChartRect().bottom, chartView.borderPaint);
                }
            }else{
                // Same steps as the highlighted case when the touch lands exactly on a bar key.
                if (chartView.mainData.SortedMap.containsKey(chartView.lastIndex)) {
                    BarPoint barPoint = chartView.mainData.SortedMap.get(chartView.lastIndex);
                    VolumeBar volumeBar = volumeChartView.primaryBars.get(chartView.lastIndex);

                    Log.d("test", "scvi:" + chartView.lastIndex);

                    if(helper == null || helper.segmentsByIndex == null || !chartView.mainData.SortedMap.containsKey(chartView.lastIndex)){
                        return;
                    }else if(helper.segmentsByIndex.containsKey(barPoint.time)){
                        BarPoint scviBarPoint = helper.segmentsByIndex.get(barPoint.time);

                        Log.d("test", "scviDealPrice:" + scviBarPoint.dealPrice);

                        canvas.drawLine(chartView.getBoundChartRect().left + 2, scviBarPoint.lineEndY + 3, chartView.getBoundChartRect().right + 2, scviBarPoint.lineEndY + 3, chartView.borderPaint);
                    }
                    canvas.drawLine( (chartView.lastIndex + 3), 3, (chartView.lastIndex + 3), chartView.getBoundChartRect().bottom + volumeChartView.getBoundChartRect().bottom, chartView.borderPaint);
                }else if (chartView.mainData.quote == null){
                    // no quote data: draw the vertical line at the touched position
                    canvas.drawLine( (chartView.lastIndex + 3), 3, (chartView.lastIndex + 3), chartView.getBoundChartRect().bottom + volumeChartView.getBoundChartRect().bottom, chartView.borderPaint);
                }else{
                    // Each of the calls to findNearestIndex in this branch rescans from lastIndex.
                    BarPoint barPoint = chartView.mainData.SortedMap.get(findNearestIndex());
                    VolumeBar volumeBar = volumeChartView.primaryBars.get(findNearestIndex());

                    if(helper == null || helper.segmentsByIndex == null || !chartView.mainData.SortedMap.containsKey(findNearestIndex())){
                        return;
                    }else if(barPoint != null) {
                        if (helper.segmentsByIndex.containsKey(barPoint.time)) {
                            BarPoint scviBarPoint = helper.segmentsByIndex.get(barPoint.time);

                            Log.d("test", "scviDealPrice:" + scviBarPoint.dealPrice);

                            canvas.drawLine(chartView.getBoundChartRect().left + 2, scviBarPoint.lineEndY + 3, chartView.getBoundChartRect().right + 2, scviBarPoint.lineEndY + 3, chartView.borderPaint);
                        }
                        canvas.drawLine( (findNearestIndex() + 3), 3, (findNearestIndex() + 3), chartView.getBoundChartRect().bottom + volumeChartView.getBoundChartRect().bottom, chartView.borderPaint);
                    }else{
                        canvas.drawLine( (chartView.lastIndex + 3), 3, (chartView.lastIndex + 3), chartView.getBoundChartRect().bottom + volumeChartView.getBoundChartRect().bottom, chartView.borderPaint);
                    }
                }
            }
        }else{
            return;
        }
    }

    // Returns the closest index with bar data on either side of the touched index,
    // or the touched index itself when none is found on either side.
    public int findNearestIndex(){
        // Scans outward from the touch in both directions for the first x that has a bar key.
        int scvi = chartView.lastIndex;
        int upperIndex = scvi,lowerindex = scvi;
        boolean upperFound,lowerFound;
        upperFound=lowerFound=false;


        // The upward scan includes scvi itself and stops at the chart rectangle's right edge. If
        // lastIndex is already past that edge the loop does not run, and the upper side counts as
        // not found.
        while(upperIndex <= chartView.getfChartRectright()){
            if(chartView.mainData.SortedMap.containsKey(upperIndex)){
                upperFound=true;
                break;
            }
            upperIndex++;
        }


        // The downward scan also starts at scvi and stops at the bound given by
        // getGridTextWidth(), inclusive.
        while(lowerindex >= chartView.getGridTextWidth()){
            if(chartView.mainData.SortedMap.containsKey(lowerindex)){
                lowerFound=true;
                break;
            }
            lowerindex--;
        }

        // 0 marks a side where no bar was found, and the distance comparison below then picks
        // the other side.
        if(upperFound==false){
            upperIndex = 0;
        }
        if(lowerFound==false){
            lowerindex = 0;
        }

        // With no bar found on either side, the touch index is returned unchanged.
        int index = scvi;
        if(upperIndex != 0 || lowerindex != 0){
            // Ties go to the upper side. Example: touch 100 with bars at 96 and 103 gives
            // distances 4 and 3, so 103 wins. A bar at exactly 100 is found by both scans at
            // distance 0 and returned through the upper branch.
            if(lowerFound && (!upperFound || Math.abs(scvi-lowerindex)<Math.abs(scvi-upperIndex))){
                index = lowerindex;
            }else{
                index = upperIndex;
            }
        }
        return index;
    }
    /**
     * Left-or-right choice whose default is held in defaultAlignment.
     */
    enum Alignment {
        Left,
        Right
    }

}
