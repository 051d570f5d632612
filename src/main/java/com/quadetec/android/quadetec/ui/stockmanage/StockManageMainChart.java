/*
 * Draws an asset-value line over a dashed grid, laid out against the benchmark symbol's daily
 * bars, and moves a crosshair on touch. Each draw lays out the grid first, which sets topOffset
 * and chartHeight. It then trims the benchmark bars and the parent's asset points to the parent's
 * selected period, rounds the value range to a tick step, plots the segments and passes six axis
 * labels to the parent. Each plotted point is cached in pointLabels as an "x:y" string, which
 * onTouchEvent parses to place the crosshair and report values. The parent and the cross-line view
 * must be set before the view is drawn or touched.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.CrossLineView;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class StockManageMainChart extends View {
    protected Paint gridPaint;
    protected Paint linePaint;

    protected Paint textPaint;
    /**
     * Supplies the selected period, the asset points and the label views; drawChart, trimToPeriod,
     * getAssestItem and onTouchEvent all dereference it.
     */
    protected StockManageAssestChart parentActivity;
    /**
     * Receives the top offset on every grid draw and the crosshair position on touch; it must be
     * set before the first draw.
     */
    protected CrossLineView crossLineView;

    /**
     * The benchmark's full daily bar list, replaced on every drawChart.
     */
    protected List<PriceBar> dailyItems = new ArrayList();
    /**
     * A copy of the benchmark bars trimmed to the selected period; its size sets the horizontal
     * spacing for both drawing and touch.
     */
    protected List<PriceBar> stockItem = new ArrayList();
    
    /**
     * One "x:y" entry per asset point, filled while plotting; it stays null until a chart has been
     * drawn, and entries the plot loop never reached stay null.
     */
    protected String[] pointLabels;

    /**
     * Y coordinate of the top gridline
     */
    protected float topOffset = 0.f;

    /**
     * Height of the chart area, in pixels
     */
    protected int chartHeight = 0;

    /**
     * Every constructor finishes with initPaints, so the paints exist before onDraw runs.
     */
    public StockManageMainChart(Context context) {
        super(context);
        initPaints();
    }

    public StockManageMainChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StockManageMainChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        // initialize the paints
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLUE);
        linePaint.setStyle(Paint.Style.STROKE);
        // strokeWidth
        linePaint.setStrokeWidth(2);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize( getResources().getDimension(AppResources.DimenRes.tachart_text_size) );

        // Only the trend product restyles the text typeface and picks colours by the dark-theme
        // flag; otherwise the black defaults above remain.
        if (Quadetec.isTrendProduct()) {
            Context themedContext = this.getContext();
            if (themedContext != null) {
                TypedValue typedValue = new TypedValue();
                int[] textStyleAttr = new int[] { android.R.attr.textStyle };
                int indexOfAttrTextStyle = 0;
                // Reads the textStyle attribute, defaulting to -1 when absent, and recycles the
                // array at once, as TypedArray requires.
                TypedArray styledAttrs = themedContext.obtainStyledAttributes(typedValue.data, textStyleAttr);
                int fontStyle= styledAttrs.getInt(indexOfAttrTextStyle, -1);
                styledAttrs.recycle();
                // A throwaway TextView styled with the base theme supplies the typeface; the style
                // read above is then applied to it.
                TextView text = new TextView(themedContext);
                text.setTextAppearance(themedContext, AppResources.StyleRes.AppBaseTheme);
                textPaint.setTypeface(Typeface.create(text.getTypeface(), fontStyle));
            }

            if (TabFragment.darkTheme) {
                gridPaint.setColor(getResources().getColor(AppResources.ColorRes.trendChartGridColor));
                textPaint.setColor(Color.WHITE);
            } else {
                gridPaint.setColor(Color.BLACK);
                textPaint.setColor(Color.BLACK);
            }
        }
    }

    protected void drawGrid(Canvas canvas) {
        // drawChart depends on these values, so drawGrid must run first in each draw pass.
        topOffset = getResources().getDimension (AppResources.DimenRes.tachart_text_size);

        // Chart area height is the view height minus the top text band and the bottom label band;
        // e.g. height 500, small text 20 and top offset 30 give 450, so the five rows are 90 px
        // apart.
        int bottomLength = (int) (getHeight() - 
				getResources().getDimension(AppResources.DimenRes.q98_text_size_small)
                - topOffset);
        // Save the chartHeight
        chartHeight = bottomLength;

        for (int rowIndex = 0; rowIndex < 5; rowIndex ++) {
            float height = ((float)bottomLength) / ((float)5);
            float x1 = 0;
            // Each row is shifted up by the topline height dimension, so the first dashed line
            // sits above topOffset.
            float y1 = height * rowIndex + topOffset - getResources().getDimension(AppResources.DimenRes.assest_topline_height);
            float x2 = (float) getWidth();
            float y2 = height * rowIndex + topOffset - getResources().getDimension(AppResources.DimenRes.assest_topline_height);
            ChartView.drawDashedLine(x1, y1 , x2, y2, 2, canvas, gridPaint);
        }
        // A solid line marks the bottom of the plotting area and another the last pixel row of the
        // view.
        canvas.drawLine(0, topOffset + bottomLength, getWidth(), topOffset + bottomLength, gridPaint);
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, gridPaint);

        crossLineView.settop(topOffset);
    }

    protected void drawChart(Canvas canvas) {
        // Assumes the cache already holds an entry for the benchmark symbol; its daily bars define
        // the time axis.
        PortfolioManager.setMainIndex(StockManageAssestChart.benchmarkSymbol);
        dailyItems =
                PortfolioManager.cacheBySymbol.get(StockManageAssestChart.benchmarkSymbol).dataStore.getBars(Period.DAILY);

        // With no benchmark bars nothing is plotted, and the parent's value labels are left
        // unchanged.
        if (dailyItems.size() == 0){
            return ;
        }

        // Both lists are copied out of the sublist views that the trim methods return.
        stockItem = new ArrayList(trimToPeriod(dailyItems));
        List<StockManageAssestChart.AssetPoint> assestPointList = new ArrayList(getAssestItem());

        pointLabels = new String[assestPointList.size()];
        // With n bars and width W, everyWidth is W/(n-1) and widthDelta is (W - everyWidth)/(n-1);
        // e.g. W 1000 and n 11 give 100 and 90, so the last bar sits at x 900 and the gap to the
        // edge is filled by a flat line after the loop.
        float everyWidth = (getWidth() / ((float) (stockItem.size() - 1) * 1.0F));
        float widthDelta = ( (getWidth() - everyWidth) / ((float)(this.stockItem.size() - 1) * 1.0F) );

        // Starting at the infinities lets the first point set both bounds; an empty asset list
        // leaves them infinite, which skips the rounding and blanks the labels.
        double maxData = Double.NEGATIVE_INFINITY;
        double minData = Double.POSITIVE_INFINITY;

        for (int dateIndex = 0; dateIndex < assestPointList.size(); dateIndex ++) {
            if (maxData < assestPointList.get(dateIndex).getValue()) {
                maxData = assestPointList.get(dateIndex).getValue();
            }
            if (minData > assestPointList.get(dateIndex).getValue()) {
                minData = assestPointList.get(dateIndex).getValue();
            }
        }

        if (!Double.isInfinite(maxData) && !Double.isInfinite(minData)) {
            // Rounds the bounds outward to multiples of the step; e.g. max 12345 and min 2000 give
            // step 500, so max becomes 12500 and min stays 2000.
            int requestPace = computeTickStep(maxData, minData);
            if (maxData > 0.0D) {
                // A positive max that is not already a multiple is raised to the next multiple.
                if ((int)maxData / requestPace * requestPace != (int)maxData) {
                    maxData = ((int)(maxData / (double) requestPace) + 1) * requestPace;
                } else {
                    maxData = (int) maxData;
                }
            } else {
                // For a non-positive max, the int cast truncates toward zero, which already rounds
                // up.
                maxData = ((int) (maxData / (double) requestPace) * requestPace);
            }

            // A positive min truncates down to a multiple; a negative min that is not a multiple
            // is pushed one step further down.
            if (minData > 0.0D) {
                minData = ((int) (minData / (double) requestPace) * requestPace);
            } else {
                if ((int) (minData / (double) requestPace) * requestPace != (int) minData) {
                    minData = ((int) (minData / (double) requestPace) - 1) * requestPace;
                } else {
                    minData = ((int) (minData / (double) requestPace) * requestPace);
                }
            }
            // Keeps the range non-zero, since the y formula divides by maxData - minData.
            if (maxData == minData) {
                maxData += 50.0D;
            }

        }

        // Holds the y of the latest segment end; after the loop it gives the height of the
        // trailing flat line.
        double heightRatio = 0.0D;
        int startIndex = 0;
        int endIndex = 0;

        // endIndex walks the benchmark bars while startIndex walks the asset points; the bounds
        // keep startIndex + 1 and endIndex + 1 valid for both lists and for pointLabels.
        for (; startIndex < assestPointList.size() - 1  // startIndex for assestPointList
                                && endIndex < stockItem.size() - 1  // endIndex for stockItem
                                && endIndex < assestPointList.size() - 1; endIndex ++) {

            // Maps a value to y linearly: maxData lands at topOffset and minData at topOffset +
            // chartHeight.
            double startPointYDLineLength =
                    (  ((double) chartHeight * (maxData - assestPointList.get(startIndex).getValue())) /
                            (maxData - minData)  );
            double startPointY = startPointYDLineLength + ((double) topOffset);

            heightRatio = chartHeight;

            heightRatio = ((heightRatio * (maxData - assestPointList.get(startIndex + 1).getValue())) / (maxData - minData));
            heightRatio += topOffset;
            // Dates are compared as packed ints, so they must match exactly; a bar with no
            // matching asset point leaves a gap but still records a label.
            if (this.stockItem.get(endIndex).getDate() == assestPointList.get(startIndex).getDate()) {
                canvas.drawLine(widthDelta * endIndex, (float)startPointY, widthDelta * (endIndex + 1), (float)heightRatio, linePaint);
                // the asset point only advances when its date matches the bar's date
                startIndex ++;
            } else if (Double.isNaN(assestPointList.get(startIndex).getValue())) {
                canvas.drawLine(widthDelta * endIndex, (float)startPointY, widthDelta * (endIndex + 1), (float)heightRatio, linePaint);
            }

            // These are stored for the crosshair; the entry at endIndex + 1 is overwritten on the
            // next pass.
            pointLabels[endIndex] = (widthDelta * endIndex + ":" + startPointY);
            pointLabels[(endIndex + 1)] = ((endIndex + 1) * widthDelta + ":" + heightRatio);

            if (endIndex != 0) {
                // Month sits in bits 5 to 8 of the date; the test holds when the month advanced by
                // exactly one from the previous bar, including December to January, since (1 - 1)
                // % 12 equals 12 % 12.
                if (((this.stockItem.get(endIndex).getDate() >> 5 & 0xF) - 1) % 12 == (this.stockItem.get(endIndex - 1).getDate() >> 5 & 0xF) % 12) {
                    // For period ordinal 3 only months 1, 4, 7 and 10 get a mark, and for ordinal
                    // 4 only months 1 and 7; every other period marks each month change.
                    if ((this.parentActivity.getPeriod().ordinal() != 3 || ((this.stockItem.get(endIndex).getDate() >> 5 & 0xF) - 1) % 3 == 0) &&(this.parentActivity.getPeriod().ordinal() != 4 || ((this.stockItem.get(endIndex).getDate() >> 5 & 0xF) - 1) % 6 == 0)) {
                        ChartView.drawDashedLine(widthDelta * endIndex, topOffset, widthDelta * endIndex, topOffset + chartHeight, 2.0F, canvas, gridPaint);
                        // The month number is centred on the vertical line, with its baseline a
                        // third of the text size above the bottom.
                        canvas.drawText(String.valueOf(this.stockItem.get(endIndex).getDate() >> 5 & 0xF), widthDelta * endIndex - textPaint.measureText(String.valueOf(this.stockItem.get(endIndex).getDate() >> 5 & 0xF)) / 2.0F, getHeight() - getResources().getDimension(AppResources.DimenRes.tachart_text_size) / 3.0F, textPaint);
                    }
                }
            }
        }

        // Extends the last value flat from the final bar's x to the right edge.
        canvas.drawLine(widthDelta * (this.stockItem.size() - 1), (float)heightRatio, getWidth(), (float)heightRatio, linePaint);
        // For period ordinal 2 the window starts at the last bar's calendar year, so a "1" is
        // drawn at the left edge as its first month.
        if (this.parentActivity.getPeriod().ordinal() == 2) {
            canvas.drawText("1", textPaint.measureText("1") / 2.0F, getHeight() - getResources().getDimension(AppResources.DimenRes.tachart_text_size) / 3.0F, textPaint);
        }
        if ((maxData != Double.NEGATIVE_INFINITY) && (minData != Double.POSITIVE_INFINITY)) {
            StockManageAssestChart parent = this.parentActivity;
            // Each label is "0" for zero, a grouped integer below 1e9, and otherwise formatted in
            // units with 6 as the second argument.
            String upStrS = maxData == 0.0D ? "0" : (maxData < 1.0E9D) ? NumberFormats.formatGroupedInteger(maxData) : PriceFormatter.formatInUnits(maxData, 6);
            // The six labels run from maxData down to minData in fifths of the range, matching the
            // five grid rows.
            double step = (maxData - minData) / 5.0D;

            double level = maxData - step;
            String upStr = level == 0.0D ? "0" : (level < 1.0E9D) ?  NumberFormats.formatGroupedInteger(Double.valueOf(level)) : PriceFormatter.formatInUnits(level, 6);

            level = maxData - 2.0D * step;
            String upstrandupStr = level == 0.0D ? "0" : (level < 1.0E9D) ? NumberFormats.formatGroupedInteger(Double.valueOf(level)) : PriceFormatter.formatInUnits(level, 6);

            level = maxData - 3.0D * step;
            String upstrandupStraStr = level == 0.0D ? "0" : (level < 1.0E9D) ? NumberFormats.formatGroupedInteger(Double.valueOf(level)) : PriceFormatter.formatInUnits(level, 6);

            level = maxData - step * 4.0D;
            String upstrandupStraupStrStr = level == 0.0D ? "0" : (level < 1.0E9D) ? NumberFormats.formatGroupedInteger(Double.valueOf(level)) : PriceFormatter.formatInUnits(level, 6);

            String downStrStr = minData == 0.0D ? "0" : (minData < 1.0E9D) ? NumberFormats.formatGroupedInteger(Double.valueOf(minData)) : PriceFormatter.formatInUnits(minData, 6);
            parent.showMainValues(upStrS, upStr, upstrandupStr, upstrandupStraStr, upstrandupStraupStrStr, downStrStr);
            return ;
        }
        // Reached only when no asset point set the bounds, so the labels are cleared.
        this.parentActivity.showMainValues("", "", "", "", "", "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The dark background applies only to the trend product when the dark theme flag is set.
        if (Quadetec.isTrendProduct() && TabFragment.darkTheme) {
            canvas.drawColor(-16777216);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        // The grid is drawn before the chart because drawChart reads topOffset and chartHeight set
        // by drawGrid.
        drawGrid(canvas);
        drawChart(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The label views are positioned from this view's layout; the sub-value labels are
        // positioned too unless this is the trend product.
        if (parentActivity != null){
            parentActivity.layoutMainValueTexts();
            if (!Quadetec.isTrendProduct()) {
                parentActivity.layoutSubValueTexts();
            }
            // The labels' new margins take effect in one more layout pass, after this one; until then they all sit at
            // the top.
            if (changed) {
                post(() -> getParent().requestLayout());
            }
        }
    }
    public void setParentActivity(StockManageAssestChart activity) {
        parentActivity = activity;
    }

    public void setCrossLineView(CrossLineView cross){
        crossLineView = cross;
    }

    /**
     * Scans backward from the last bar for the first bar older than the period window and returns
     * the tail from there; index 0 is never tested, so if no bar qualifies the whole list comes
     * back.
     */
    protected List<PriceBar> trimToPeriod(List<PriceBar> stockItem) {
        // Date fields are unpacked from the int: day in bits 0 to 4, month in bits 5 to 8, and
        // year in bits 9 to 15 counted from 1960.
        int lastYear = ((stockItem.get(stockItem.size() - 1).getDate() & 0xFFFF) >> 9) + 1960;
        int lastMonth = stockItem.get(stockItem.size() - 1).getDate() >> 5 & 0xF;

        int lastDate = stockItem.get(stockItem.size() - 1).getDate() & 0x1F;  // 0x1F = 31(decimal)

        for (int j = stockItem.size() - 1; j > 0; j--) {
            int nowYear = ((stockItem.get(j).getDate() & 0xFFFF) >> 9) + 1960;
            int nowMonth = stockItem.get(j).getDate() >> 5 & 0xF;
            int nowDate = stockItem.get(j).getDate() & 0x1F;

            switch (parentActivity.getPeriod().ordinal()) {
                case 0:
                    // Ordinal 0 looks three months back, wrapping into the previous year when the
                    // last month is 3 or below; e.g. last bar 2 Feb looks for a bar in the
                    // previous year with month at most 11.
                    if (lastMonth > 3) {
                        if (lastYear == nowYear && lastMonth - 3 >= nowMonth && lastDate >= nowDate) {
                            return stockItem.subList(j, stockItem.size());
                        }
                        if (lastYear == nowYear && lastMonth - 3 > nowMonth) {
                            return stockItem.subList(j, stockItem.size());
                        }
                    } else {
                        if (lastYear - 1 == nowYear && lastMonth + 12 - 3 >= nowMonth && lastDate >= nowDate) {
                            return stockItem.subList(j, stockItem.size());
                        }
                        if (lastYear - 1 == nowYear && lastMonth + 12 - 3 > nowMonth) {
                            return stockItem.subList(j, stockItem.size());
                        }
                    }
                    break;
                case 1:
                    // Ordinal 1 applies the same rule with a six-month lookback.
                    if (lastMonth > 6) {
                        if (lastYear == nowYear && lastMonth - 6 >= nowMonth && lastDate >= nowDate) {
                            return stockItem.subList(j, stockItem.size());
                        }
                        if (lastYear == nowYear && lastMonth - 6 > nowMonth) {
                            return stockItem.subList(j, stockItem.size());
                        }
                        if (lastYear - 1 == nowYear && lastMonth + 12 - lastMonth >= nowMonth) {
                            return stockItem.subList(j, stockItem.size());
                        }
                    } else {
                        if (lastYear - 1 == nowYear && lastMonth + 12 - 6 >= nowMonth && lastDate >= nowDate) {
                            return stockItem.subList(j, stockItem.size());
                        }
                        if (lastYear - 1 == nowYear && lastMonth + 12 - 6 > nowMonth) {
                            return stockItem.subList(j, stockItem.size());
                        }
                    }
                    break;
                case 2:
                    // The month and day tests always hold for valid dates, so this cuts at the
                    // first bar of the previous year and keeps only the bars after it, from the
                    // last bar's calendar year.
                    if (lastYear - 1 == nowYear && nowMonth <= 12 && nowDate <= 31) {
                        return stockItem.subList(j + 1, stockItem.size());
                    }
                    break;
                case 3:
                    // Ordinal 3 cuts at the first bar that falls on or before the same month and
                    // day one year earlier.
                    if (lastYear - 1 == nowYear && (lastMonth > nowMonth || (lastMonth == nowMonth && lastDate >= nowDate))) {
                        return stockItem.subList(j, stockItem.size());
                    }
                    break;
                case 4:
                    // For ordinal 4 the trend product looks back eighteen months using the
                    // six-month pattern one year further back, while other builds look back three
                    // full years.
                    if (Quadetec.isTrendProduct()) {
                        if (lastMonth > 6) {
                            if (lastYear - 1 == nowYear && lastMonth - 6 >= nowMonth && lastDate >= nowDate) {
                                return stockItem.subList(j, stockItem.size());
                            }
                            if (lastYear - 1 == nowYear && lastMonth - 6 > nowMonth) {
                                return stockItem.subList(j, stockItem.size());
                            }
                            if (lastYear - 2 == nowYear && lastMonth + 12 - lastMonth >= nowMonth) {
                                return stockItem.subList(j, stockItem.size());
                            }
                        } else {
                            if (lastYear - 2 == nowYear && lastMonth + 12 - 6 >= nowMonth && lastDate >= nowDate) {
                                return stockItem.subList(j, stockItem.size());
                            }
                            if (lastYear - 2 == nowYear && lastMonth + 12 - 6 > nowMonth) {
                                return stockItem.subList(j, stockItem.size());
                            }
                        }
                    } else {
                        if (lastYear - 3 == nowYear && (lastMonth > nowMonth || (lastMonth == nowMonth && lastDate >= nowDate))) {
                            return stockItem.subList(j, stockItem.size());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Without a match the untrimmed list is returned, so every period then shows all bars.
        return stockItem;
    }

    /**
     * Returns the parent's asset points, trimmed to the selected period.
     */
    protected List<StockManageAssestChart.AssetPoint> getAssestItem() {
        List<StockManageAssestChart.AssetPoint> assestPointList = new ArrayList<StockManageAssestChart.AssetPoint>();
        // Without a parent the result is empty, so nothing is plotted and touches find no points.
        if (parentActivity != null) {
            assestPointList = parentActivity.getAssetPoints();
        }
        if (assestPointList.size() == 0) {
            return assestPointList;
        }

        int lastY = ((assestPointList.get(assestPointList.size() - 1).getDate() & 0xFFFF) >> 9) + 1960;
        int lastM = assestPointList.get(assestPointList.size() - 1).getDate() >> 5 & 0xF;
        int lastD = assestPointList.get(assestPointList.size() - 1).getDate() & 0x1F;

        // Applies the same period rules as trimToPeriod, so asset points and benchmark bars cover
        // matching windows as long as their last dates agree.
        for (int i = assestPointList.size() - 1; i > 0; i --) {
            int nowY = ((assestPointList.get(i).getDate() & 0xFFFF) >> 9) + 1960;
            int nowM = assestPointList.get(i).getDate() >> 5 & 0xF;
            int nowD = assestPointList.get(i).getDate() & 0x1F;

            switch (parentActivity.getPeriod().ordinal()) {
                case 0:
                    if (lastM > 3) {
                        if (lastY == nowY && lastM - 3 >= nowM && lastD >= nowD) {
                            return assestPointList.subList(i, assestPointList.size());
                        } else if (lastY == nowY && lastM - 3 > nowM) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                    } else {
                        if (lastY - 1 == nowY && lastM + 12 - 3 >= nowM && lastD >= nowD) {
                            return assestPointList.subList(i, assestPointList.size());
                        } else if (lastY - 1 == nowY && lastM + 12 - 3 > nowM) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                    }

                    break;
                case 1:
                    if (lastM > 6) {
                        if (lastY == nowY && lastM - 6 >= nowM && lastD >= nowD) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                        if (lastY == nowY && lastM - 6 > nowM) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                        if (lastY - 1 == nowY && lastM + 12 - lastM >= nowM) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                    } else {
                        if (lastY - 1 == nowY && lastM + 12 - 6 >= nowM && lastD >= nowD) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                        if (lastY - 1 == nowY && lastM + 12 - 6 > nowM) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                    }

                    break;
                case 2:
                    if (lastY - 1 == nowY && nowM <= 12 && nowD <= 31) {
                        return assestPointList.subList(i + 1, assestPointList.size());
                    }
                    break;
                case 3:
                    if (lastY - 1 == nowY && (lastM > nowM || (lastM == nowM && lastD >= nowD))) {
                        return assestPointList.subList(i, assestPointList.size());
                    }

                    break;
                case 4:
                    if (Quadetec.isTrendProduct()) {
                        if (lastM > 6) {
                            if (lastY - 1 == nowY && lastM - 6 >= nowM && lastD >= nowD) {
                                return assestPointList.subList(i, assestPointList.size());
                            }
                            if (lastY - 1 == nowY && lastM - 6 > nowM) {
                                return assestPointList.subList(i, assestPointList.size());
                            }
                            if (lastY - 2 == nowY && lastM + 12 - lastM >= nowM) {
                                return assestPointList.subList(i, assestPointList.size());
                            }
                        } else {
                            if (lastY - 2 == nowY && lastM + 12 - 6 >= nowM && lastD >= nowD) {
                                return assestPointList.subList(i, assestPointList.size());
                            }
                            if (lastY - 2 == nowY && lastM + 12 - 6 > nowM) {
                                return assestPointList.subList(i, assestPointList.size());
                            }
                        }
                    } else {
                        if (lastY - 3 == nowY && (lastM > nowM || (lastM == nowM && lastD >= nowD))) {
                            return assestPointList.subList(i, assestPointList.size());
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        return assestPointList;
    }

    /**
     * Picks a round step from the range: e.g. range 10345 stops the loop at 10^4 and gives 10000 /
     * 20 = 500.
     */
    protected int computeTickStep(double maximum, double minimum) {
        double differ = maximum - minimum;
        int amount = (int) Math.abs(differ);
        int i;
        // find the power of ten at which the range drops below 10
        for (i = 1; (double) amount / Math.pow(10.0D, i) >= 10.0D; i++) {
        }
        int step;
        // A zero or negative range uses the next power of ten; e.g. range 0 gives 100 / 20 = 5,
        // which the floor lifts to 50.
        if (differ > 0.0D) {
            step = (int) Math.pow(10.0D, i) / 20;
        } else {
            step = (int) Math.pow(10.0D, i + 1) / 20;
        }
        // Steps below 50 are raised to 50, so small ranges still round to multiples of 50.
        return step < 50 ? 50 : step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int aAction = event.getAction();
        // Only ACTION_DOWN (0) and ACTION_MOVE (2) move the crosshair; all other actions are
        // consumed with no change, so the crosshair stays where it was.
        if ((aAction != 0) && (aAction != 2)) {
            return true;
        }

        // Shown before the search; it is hidden again only on a null label or before the first
        // draw.
        crossLineView.setVisibility(View.VISIBLE);
        // Half of this per-bar width is the tolerance when matching the touch x to a plotted
        // point.
        float each = getWidth() / (stockItem.size() * 1.0F);
        if (null != pointLabels) {
            // getAssestItem recomputes the trimmed list on every call, so each access re-reads the
            // parent's points.
            for (int i = 0; i < stockItem.size()
                    && i < pointLabels.length
                    && i < getAssestItem().size()
                    ; i++) {
                // A null entry means the plot loop never reached this point, so the crosshair is
                // hidden and the search stops.
                if (pointLabels[i] == null) {
                    crossLineView.setVisibility(View.GONE);
                    return true;
                }
                // Splits each cached "x:y" string back into the pixel position written by
                // drawChart.
                float x = Float.parseFloat(pointLabels[i].split(":")[0]);
                float y = Float.parseFloat(pointLabels[i].split(":")[1]);

                float middle = each / 2.0f;
                // The first point past index 0 whose x plus half a bar passes the touch is chosen;
                // the crosshair snaps to it and the search ends.
                if ((x + middle > event.getX()) && (i != 0)) {
                    crossLineView.setCrossPosition(x, y);
                    parentActivity.showCrossValue(
                            PriceFormatter.formatDate(stockItem.get(i).getDate()),
                            getAssestItem().get(i).getValue()
                    );

                    // The second value repeats the asset value for the trend product's alternate
                    // chart; otherwise it shows cost minus the rounded value.
                    if (Quadetec.isTrendProduct() && StockManageSubChart.useAlternateChart) {
                        parentActivity.showSecondCrossValue(
                                PriceFormatter.formatDate(stockItem.get(i).getDate()),
                                getAssestItem().get(i).getValue()
                        );
                    } else {
                        parentActivity.showSecondCrossValue(
                                PriceFormatter.formatDate(stockItem.get(i).getDate()),
                                getAssestItem().get(i).getCost()
                                        - getAssestItem().get(i).getRoundedValue()
                        );
                    }
                    return true;
                } else if (event.getX() < middle) {
                    crossLineView.setCrossPosition(x + 1, y);
                    parentActivity.showCrossValue(
                            PriceFormatter.formatDate(stockItem.get(i).getDate()),
                            getAssestItem().get(i).getValue()
                    );

                    if (Quadetec.isTrendProduct() && StockManageSubChart.useAlternateChart) {
                        parentActivity.showSecondCrossValue(
                                PriceFormatter.formatDate(stockItem.get(i).getDate()),
                                getAssestItem().get(i).getValue()
                        );
                    } else {
                        parentActivity.showSecondCrossValue(
                                PriceFormatter.formatDate(stockItem.get(i).getDate()),
                                getAssestItem().get(i).getCost()
                                        - getAssestItem().get(i).getRoundedValue()
                        );
                    }

                    return true;
                } else {
                    // Points the touch has already passed still move the crosshair as the scan
                    // goes on, unless their y is NaN, so the last one reached wins if no point is
                    // chosen above.
                    if (!Float.isNaN(y)) {
                        crossLineView.setCrossPosition(x, y);
                        parentActivity.showCrossValue(
                                PriceFormatter.formatDate(stockItem.get(i).getDate()),
                                getAssestItem().get(i).getValue()
                        );
                        if (Quadetec.isTrendProduct() && StockManageSubChart.useAlternateChart) {
                            parentActivity.showSecondCrossValue(
                                    PriceFormatter.formatDate(stockItem.get(i).getDate()),
                                    getAssestItem().get(i).getValue()
                            );
                        } else {
                            parentActivity.showSecondCrossValue(
                                    PriceFormatter.formatDate(stockItem.get(i).getDate()),
                                    getAssestItem().get(i).getCost()
                                            - getAssestItem().get(i).getRoundedValue()
                            );
                        }
                    }
                }
            }
        } else {
            // Before any chart has been drawn there are no positions, so the crosshair stays
            // hidden.
            crossLineView.setVisibility(View.GONE);
        }
        return true;
    }
}
