/*
 * Draws a chart of dated values as a custom Android View, reading the shared
 * FinanceFragment.yearValues records as either gradient bars (drawType 0) or a connected line
 * (drawType 1). Records are placed right to left, with index 0 nearest the right axis, and the
 * drawers stop at the first record whose periodKey is 0. Each onDraw fits the static chart size to
 * the view, then draws the frame and group separators, computes the value range, writes the range
 * labels and fixes zeroY, and finally draws the series with per-record and per-group date labels.
 * These steps pass results to each other through fields such as separatorPositions, barWidth,
 * barSpacing, zeroY and the min/max values, so the order of calls in onDraw matters.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that keeps no data of its own: on every draw it reads FinanceFragment.yearValues
 * and FinanceFragment.getIndicatorType(), so changes there show only on the next draw.
 */
public class FinanceChart extends View {
    /**
     * Static, so every FinanceChart instance shares one width and height. setChartSize writes them
     * and onDraw calls it first, so each draw works with its own view's size. The starting values
     * only shape the geometry computed in the two-argument constructor.
     */
    private static float chartWidth = 318;
    private static float chartHeight = 187;
    /**
     * Margins are read from dimension resources while the object is built; field initializers run
     * after the super constructor, so getResources() is usable here. rightSpace holds the value
     * labels, bottomSpace the date labels under the baseline, and topSpace is the gap above the
     * upper dashed line and below the lower one.
     */
    private float rightSpace = getResources().getDimension(AppResources.DimenRes.finance_right_space);
    private float bottomSpace = getResources().getDimension(AppResources.DimenRes.finance_bottom_space);
    private float topSpace = getResources().getDimension(AppResources.DimenRes.finance_top_space);
    /**
     * Range for bar mode, filled by computeRange. When the values differ and all share one sign,
     * drawValueLabels then clamps one end to 0. The bar drawers divide by maxValue - minValue.
     */
    private float maxValue = 0;
    private float minValue = 0;
    /**
     * Range for line mode, kept apart from the bar range. When no dated record exists it stays at
     * the infinities computeRange starts from, and drawLineSeries checks for that.
     */
    private float secondMaxValue = 0;
    private float secondMinValue = 0;
    /**
     * Y of the value zero in view coordinates, set by drawValueLabels on each bar-mode draw. Bars
     * grow up from it for positive values and down for negative ones. In the flat-range case it
     * keeps its earlier value, but then no bars are drawn.
     */
    private float zeroY = 0;

    /**
     * barSpacing is a quarter of unitWidth, truncated; barWidth is set in drawGrid from the count
     * of dated records. One slot is barSpacing + barWidth wide, while the painted bar itself is
     * only barSpacing wide.
     */
    private int barSpacing = 0;
    private int barWidth = 0;
    /**
     * Chooses the grouping in bar mode. Type 0 groups bars by year and labels each bar with its
     * quarter text; type 1 groups by quarter number and labels each bar with its year.
     */
    private int type = 0; // 0=year, 1=quarter
    /**
     * Value 0 draws bars scaled against maxValue/minValue; value 1 draws a line scaled against
     * secondMaxValue/secondMinValue. Line mode groups by year whatever type holds.
     */
    private int drawType = 0; // 0=bars, 1=lines

    /**
     * X positions of group boundaries from right to left, rebuilt by drawGrid. The list holds the
     * right plot edge first, then one entry at each change of group, then the left end after the
     * last record. Entries g and g + 1 bound group g, and the label code uses them to centre each
     * group's date text.
     */
    private List<Float> separatorPositions = new ArrayList<Float>();

    /**
     * Outline of the chart, starting one pixel in from the top-left; drawGrid draws it first.
     */
    RectF bounds = new RectF();

    private Paint axisPaint = new Paint();
    private Paint greyPaint = new Paint();
    private Paint dateTextPaint = new Paint();
    private Paint valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One text paint per colour index, so a bar's date label takes the same index as its bar
     * gradient. In line mode the index is the record's position within its year.
     */
    private Paint[] labelPaints = {
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG)
    };
    /**
     * Fill paints for bars, one per colour index. Each bar sets a new shader on its paint, so a
     * paint keeps only the gradient of the last bar drawn with it.
     */
    private Paint[] barPaints = {
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG),
        new Paint(Paint.ANTI_ALIAS_FLAG)
    };
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the last gradient made for each colour index. Every bar builds its own because the
     * gradient runs across that bar's x range.
     */
    LinearGradient[] gradients = new LinearGradient[5];
    Path path = new Path();
    /**
     * A quarter of the plot width to the left of rightSpace. It is used only to derive barSpacing
     * and the right plot edge, unitWidth * 4.
     */
    private float unitWidth;

    static {
        // Runs once when the class loads, so a later change in Quadetec.dialogShown has no effect
        // here. onDraw overwrites the width anyway, so this only shapes what the two-argument
        // constructor computes.
        if (Quadetec.dialogShown) {
            chartWidth = 606;
        }
    }
    
    public FinanceChart(Context context) {
        super(context);
    }

    /**
     * The constructor Android uses when inflating the view from layout XML. It derives the first
     * geometry from the static size and sets up all paints.
     */
    public FinanceChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With chartWidth 318 and, say, rightSpace 38, unitWidth is 70 and barSpacing is 17 after
        // 17.5 is truncated.
        unitWidth = (chartWidth - rightSpace) / 4;
        bounds.set(1, 1, chartWidth, chartHeight);
        barSpacing = (int) (unitWidth / 4);
        initPaints();
    }

    public FinanceChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Writes the shared static size, then recomputes the outline and spacing from it. barWidth is
     * not touched here; drawGrid sets it once it knows how many records there are.
     */
    public void setChartSize(float x, float y) {
        chartWidth = x;
        chartHeight = y;
        bounds.set(1, 1, chartWidth, chartHeight);
        unitWidth = (chartWidth - rightSpace) / 4; // divide the width of the chart into quarters
        barSpacing = (int) (unitWidth / 4);
    }

    /**
     * Sets colour, size and style of every paint. Value labels start white here, but
     * drawValueLabels recolours them by sign before each use; date and per-bar labels keep the
     * colours set here.
     */
    public void initPaints() {
        valueTextPaint.setColor(Color.WHITE);
        valueTextPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.finance_paint_text_size2));
        valueTextPaint.setTextAlign(Paint.Align.LEFT);
        valueTextPaint.setStyle(Paint.Style.FILL);

        dateTextPaint.setColor(Color.rgb(49, 52, 181));
        dateTextPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.finance_paint_text_size2));
        dateTextPaint.setTextAlign(Paint.Align.LEFT);
        dateTextPaint.setStyle(Paint.Style.FILL);

        axisPaint.setARGB(0xff, 0xc8, 0xc8, 0xc8);
        axisPaint.setStrokeWidth(1);
        axisPaint.setStyle(Paint.Style.STROKE);

        greyPaint.setColor(Color.GRAY);
        greyPaint.setAlpha(0xaa);
        greyPaint.setStyle(Paint.Style.FILL);

        linePaint.setARGB(0xff, 0xe7, 0x65, 0x10);
        // The stroke width is 1.33 times the dimension resource named dip.
        linePaint.setStrokeWidth((float) (1.33 * getResources().getDimension(AppResources.DimenRes.dip)));

        labelPaints[0].setColor(ColorPalette.deepPurpleColor);
        labelPaints[0].setStrokeWidth(0.99f);
        labelPaints[0].setTextSize(getResources().getDimension(AppResources.DimenRes.finance_paint_text_size1));
        labelPaints[0].setTextAlign(Paint.Align.LEFT);
        labelPaints[0].setStyle(Paint.Style.FILL);

        labelPaints[1].setColor(ColorPalette.brownColorAlt);
        labelPaints[1].setStrokeWidth(0.99f);
        labelPaints[1].setTextSize(getResources().getDimension(AppResources.DimenRes.finance_paint_text_size1));
        labelPaints[1].setTextAlign(Paint.Align.LEFT);
        labelPaints[1].setStyle(Paint.Style.FILL);

        labelPaints[2].setColor(ColorPalette.slateGrayColor);
        labelPaints[2].setStrokeWidth(0.99f);
        labelPaints[2].setTextSize(getResources().getDimension(AppResources.DimenRes.finance_paint_text_size1));
        labelPaints[2].setTextAlign(Paint.Align.LEFT);
        labelPaints[2].setStyle(Paint.Style.FILL);

        labelPaints[3].setColor(ColorPalette.maroonColor);
        labelPaints[3].setStrokeWidth(0.99f);
        labelPaints[3].setTextSize(getResources().getDimension(AppResources.DimenRes.finance_paint_text_size1));
        labelPaints[3].setTextAlign(Paint.Align.LEFT);
        labelPaints[3].setStyle(Paint.Style.FILL);

        labelPaints[4].setColor(ColorPalette.forestGreenColor);
        labelPaints[4].setStrokeWidth(0.99f);
        labelPaints[4].setTextSize(getResources().getDimension(AppResources.DimenRes.finance_paint_text_size1));
        labelPaints[4].setTextAlign(Paint.Align.LEFT);
        labelPaints[4].setStyle(Paint.Style.FILL);

        // For trend products all date and per-bar label text is white, and drawValueLabels
        // likewise uses white in place of its neutral colour.
        if (Quadetec.isTrendProduct()) {
            dateTextPaint.setColor(Color.WHITE);
            labelPaints[0].setColor(Color.WHITE);
            labelPaints[1].setColor(Color.WHITE);
            labelPaints[2].setColor(Color.WHITE);
            labelPaints[3].setColor(Color.WHITE);
            labelPaints[4].setColor(Color.WHITE);
        }
    }

    /**
     * Draws the frame, the group separators and the reference lines. As a side effect it fills
     * separatorPositions and sets unitWidth, barSpacing and barWidth, which every series drawer
     * needs, so it must run first in onDraw. The type argument picks year or quarter grouping, but
     * line mode groups by year.
     */
    private void drawGrid(Canvas canvas, int type) {
        canvas.drawRect(bounds, axisPaint);
        unitWidth = (chartWidth - rightSpace) / 4;
        barSpacing = (int) (unitWidth / 4);
        separatorPositions.clear();
        // The right edge of the plot is the right boundary of group 0; x walks left from it one
        // slot at a time.
        separatorPositions.add(chartWidth - rightSpace);
        float x = unitWidth * 4;
        int numOfPoints = 0;
        // Counts the leading dated records. The first periodKey of 0 ends the series even if later
        // entries are dated.
        for (int i = 0; i < FinanceFragment.yearValues.length; i++) {
            if (FinanceFragment.yearValues[i].periodKey != 0) {
                numOfPoints++;
            } else {
                break;
            }
        }
        // Each record gets one barSpacing plus one barWidth. With 280 pixels of plot, barSpacing
        // 17 and 8 records, barWidth is (280 - 136) / 8 = 18, giving a slot of 35.
        barWidth = (int) ((chartWidth - rightSpace - (barSpacing * numOfPoints)) / numOfPoints);
        // Year grouping. The separator for a new group sits at the slot boundary to the right of
        // that group's first record, which is the plot edge minus i slots.
        if (type == 0 || drawType == 1) {
        	int previousYear = 0;
            for (int i = 0; i < FinanceFragment.yearValues.length && FinanceFragment.yearValues[i].periodKey != 0; i++) {
                // Each dated record moves x one slot to the left. When its year differs from the
                // previous record's, a dashed separator is first drawn and stored at the current
                // x. For years A, A, B, x is at the edge minus 2 slots when B is reached, so the
                // separator falls between the second and third bars.
                if (i != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year)) != previousYear) {
                    if (previousYear != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year)) != previousYear) {
                        separatorPositions.add(x);
                        ChartView.drawDashedLine(x, 2, x, chartHeight - bottomSpace, 1, canvas, axisPaint);
                        x = x - (barSpacing + barWidth);
                    }
                } else {
                    x = x - (barSpacing + barWidth);
                }
                if (FinanceFragment.yearValues[i].periodKey != 0) {
                	previousYear = Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year));
                }
            }
            // After the loop x is the left end of the last slot. It is stored as the final
            // boundary so the last group's width can be measured.
            ChartView.drawDashedLine(x, 2, x, chartHeight - bottomSpace, 1, canvas, axisPaint);
            separatorPositions.add(x);
        } else if (type == 1) {
        	int prevousQuarter = 0;
            for (int i = 0; i < FinanceFragment.yearValues.length && FinanceFragment.yearValues[i].periodKey != 0; i++) {
                if (i != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q).substring(1)) != prevousQuarter) {
                    if (prevousQuarter != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q).substring(1)) != prevousQuarter) {
                        separatorPositions.add(x);
                        ChartView.drawDashedLine(x, 2, x, chartHeight - bottomSpace, 1, canvas, axisPaint);
                        x = x - (barSpacing + barWidth);
                    }
                } else {
                    x = x - (barSpacing + barWidth);
                }
                if (FinanceFragment.yearValues[i].periodKey != 0) {
                	prevousQuarter = Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q).substring(1));
                }
            }
            ChartView.drawDashedLine(x, 2, x, chartHeight - bottomSpace, 1, canvas, axisPaint);
            separatorPositions.add(x);
        }

        // A solid right axis runs from the top to the baseline, then the baseline runs across the
        // whole width, value margin included.
        canvas.drawLine(unitWidth * 4, 1, unitWidth * 4, chartHeight - bottomSpace, axisPaint);
        canvas.drawLine(1, chartHeight - bottomSpace, chartWidth, chartHeight - bottomSpace, axisPaint);
        // The lower and upper dashed lines are the ends of the scale. drawValueLabels writes the
        // minimum and maximum beside them, and a bar or point at a range limit reaches exactly to
        // them.
        ChartView.drawDashedLine(1, chartHeight - bottomSpace - topSpace, chartWidth - rightSpace, chartHeight - bottomSpace - topSpace, 2, canvas, axisPaint);
        ChartView.drawDashedLine(1, topSpace, chartWidth - rightSpace, topSpace, 2, canvas, axisPaint);
    }

    /**
     * Finds the largest and smallest value among dated records and stores them in the pair for the
     * current drawType only. Both start at the opposite infinity, so with no dated record the
     * maximum stays negative infinity and the minimum positive infinity.
     */
    private void computeRange() {
        if (drawType == 0) {
            maxValue = Float.NEGATIVE_INFINITY;
            minValue = Float.POSITIVE_INFINITY;
            // Scans the whole array and skips undated records one by one, unlike the drawers,
            // which stop at the first periodKey of 0.
            for (int i = 0; i < FinanceFragment.yearValues.length; i++) {
                if (maxValue < FinanceFragment.yearValues[i].value && FinanceFragment.yearValues[i].periodKey != 0) {
                    maxValue = FinanceFragment.yearValues[i].value;
                }
                if (minValue > FinanceFragment.yearValues[i].value && FinanceFragment.yearValues[i].periodKey != 0) {
                    minValue = FinanceFragment.yearValues[i].value;
                }
            }
        } else if (drawType == 1) {
            // Line mode fills its own pair; the bar pair keeps whatever the last bar-mode draw
            // left in it.
            secondMaxValue = Float.NEGATIVE_INFINITY;
            secondMinValue = Float.POSITIVE_INFINITY;
            for (int i = 0; i < FinanceFragment.yearValues.length; i++) {
                if (secondMaxValue < FinanceFragment.yearValues[i].value && FinanceFragment.yearValues[i].periodKey != 0) {
                    secondMaxValue = FinanceFragment.yearValues[i].value;
                }
                if (secondMinValue > FinanceFragment.yearValues[i].value && FinanceFragment.yearValues[i].periodKey != 0) {
                    secondMinValue = FinanceFragment.yearValues[i].value;
                }
            }
        }
    }

    /**
     * Writes the range labels in the right margin. In bar mode it also adjusts the range and sets
     * zeroY for the bar drawers, so it must run after computeRange and before them. Each label's
     * baseline is its reference line plus half the text size, which roughly centres the text on
     * the line. The range falls into one of four cases: flat, nothing negative, nothing positive,
     * or spanning zero. If neither end is finite, no case applies and nothing is drawn.
     */
    private void drawValueLabels(Canvas canvas) {
        if (drawType == 0) {
            // All values are equal: one label goes at the upper line, coloured by sign. The range
            // is left as is, so the bar drawers see maxValue == minValue and draw no bars.
            if (maxValue == minValue) {
                if (maxValue > 0) {
                    valueTextPaint.setColor(ColorPalette.upTextColor);
                } else if (maxValue < 0) {
                    valueTextPaint.setColor(ColorPalette.downTextColor);
                } else {
                    if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                }
                // The indicator name decides the number format. OperatingIncome and NetIncome are
                // cut to an int, the five other names listed get two decimals, and any other
                // indicator gets no label.
                if (FinanceFragment.getIndicatorType().name().equals("OperatingIncome") || FinanceFragment.getIndicatorType().name().equals("NetIncome")) {
                    canvas.drawText(String.valueOf((int) maxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                } else if (FinanceFragment.getIndicatorType().name().equals("GrossMargin") || FinanceFragment.getIndicatorType().name().equals("NetValue") || FinanceFragment.getIndicatorType().name().equals("RevPerShare")
                                || FinanceFragment.getIndicatorType().name().equals("ReturnOnEquity") || FinanceFragment.getIndicatorType().name().equals("ReturnOnAssets")) {
                    canvas.drawText(String.format("%.2f", maxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                }
            } else if (minValue >= 0 && maxValue > 0) {
                // Nothing is negative: zero labels the lower line and the maximum labels the upper
                // one.
                if (FinanceFragment.getIndicatorType().name().equals("OperatingIncome") || FinanceFragment.getIndicatorType().name().equals("NetIncome")) {
                    if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                    canvas.drawText("0", chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    valueTextPaint.setColor(ColorPalette.upTextColor);
                    canvas.drawText(String.valueOf((int) maxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                } else if (FinanceFragment.getIndicatorType().name().equals("GrossMargin") || FinanceFragment.getIndicatorType().name().equals("NetValue") || FinanceFragment.getIndicatorType().name().equals("RevPerShare")
                                || FinanceFragment.getIndicatorType().name().equals("ReturnOnEquity") || FinanceFragment.getIndicatorType().name().equals("ReturnOnAssets")) {
                	if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                    canvas.drawText("0.00", chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    valueTextPaint.setColor(ColorPalette.upTextColor);
                    // In this branch the maximum goes through String.valueOf, so it shows the
                    // float's default text rather than two fixed decimals.
                    canvas.drawText(String.valueOf(maxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                }
                // Clamping minValue to 0 makes the bar scale equal the maximum. With a span of 100
                // between the dashed lines and maxValue 40, a value of 40 gets height 100 * 40 /
                // 40 = 100 and rises from zeroY on the lower line to the upper line; a value of 10
                // gets height 25.
                minValue = 0;
                zeroY = chartHeight - topSpace - bottomSpace;
            } else if (minValue < 0 && maxValue <= 0) {
                // Nothing is positive: zero labels the upper line and the minimum labels the lower
                // one, in the down colour.
                if (FinanceFragment.getIndicatorType().name().equals("OperatingIncome") || FinanceFragment.getIndicatorType().name().equals("NetIncome")) {
                    if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                    canvas.drawText("0", chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    valueTextPaint.setColor(ColorPalette.downTextColor);
                    canvas.drawText(String.valueOf((int) minValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                } else if (FinanceFragment.getIndicatorType().name().equals("GrossMargin") || FinanceFragment.getIndicatorType().name().equals("NetValue") || FinanceFragment.getIndicatorType().name().equals("RevPerShare")
                                || FinanceFragment.getIndicatorType().name().equals("ReturnOnEquity") || FinanceFragment.getIndicatorType().name().equals("ReturnOnAssets")) {
                	if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                    canvas.drawText("0.00", chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    valueTextPaint.setColor(ColorPalette.downTextColor);
                    canvas.drawText(String.valueOf(minValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                }
                // Clamping maxValue to 0 and putting zeroY on the upper line makes the minimum's
                // bar height minus the full span, so that bar hangs from the upper line to the
                // lower one.
                maxValue = 0;
                zeroY = topSpace;
            } else if (minValue < 0 && maxValue > 0) {
                // Values lie on both sides of zero. The minimum label is pushed 4 pixels lower
                // than in the other cases, and a solid zero line is drawn at zeroY.
                if (FinanceFragment.getIndicatorType().name().equals("OperatingIncome") || FinanceFragment.getIndicatorType().name().equals("NetIncome")) {
                    valueTextPaint.setColor(ColorPalette.downTextColor);
                    canvas.drawText(String.valueOf((int) minValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + 4 + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    valueTextPaint.setColor(ColorPalette.upTextColor);
                    canvas.drawText(String.valueOf((int) maxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    // zeroY splits the span in the ratio of the maximum to the whole range. With
                    // span 100, topSpace 20, maxValue 30 and minValue -10, zeroY is 100 * 30 / 40
                    // + 20 = 95. The 30 bar rises 75 to the upper line at 20, and the -10 bar
                    // drops 25 to 120, the lower line.
                    zeroY = (chartHeight - topSpace - bottomSpace - topSpace) * (maxValue) / (maxValue - minValue) + topSpace;
                    canvas.drawLine(1, zeroY, chartWidth - rightSpace, zeroY, axisPaint);
                    if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                    // The zero label, nudged 5 pixels up, is drawn only when its baseline stays
                    // more than 1.2 pixels above the minimum label's baseline. When zero sits near
                    // the bottom, only the minimum label is shown.
                    if (chartHeight - bottomSpace - topSpace + 4 - (zeroY + valueTextPaint.getTextSize() / 2 - 5) > 1.2) {
                        canvas.drawText("0", chartWidth - rightSpace + 1, zeroY + valueTextPaint.getTextSize() / 2 - 5, valueTextPaint);
                    }
                } else if (FinanceFragment.getIndicatorType().name().equals("GrossMargin") || FinanceFragment.getIndicatorType().name().equals("NetValue") || FinanceFragment.getIndicatorType().name().equals("RevPerShare")
                                || FinanceFragment.getIndicatorType().name().equals("ReturnOnEquity") || FinanceFragment.getIndicatorType().name().equals("ReturnOnAssets")) {
                    valueTextPaint.setColor(ColorPalette.downTextColor);
                    canvas.drawText(String.valueOf(minValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + 4 + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    valueTextPaint.setColor(ColorPalette.upTextColor);
                    canvas.drawText(String.valueOf(maxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                    zeroY = (chartHeight - topSpace - bottomSpace - topSpace) * (maxValue) / (maxValue - minValue) + topSpace;
                    canvas.drawLine(1, zeroY, chartWidth - rightSpace, zeroY, axisPaint);
                    if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                    if (chartHeight - bottomSpace - topSpace + 4 - (zeroY + valueTextPaint.getTextSize() / 2 - 5) > 1.2) {
                        canvas.drawText("0.00", chartWidth - rightSpace + 1, zeroY + valueTextPaint.getTextSize() / 2 - 5, valueTextPaint);
                    }
                }
            }
        } else if (drawType == 1) {
            // Line mode uses two decimals throughout and never clamps the range, because
            // drawLineSeries scales points from secondMinValue itself.
            if (secondMaxValue == secondMinValue) {
                if (secondMaxValue > 0) {
                    valueTextPaint.setColor(ColorPalette.upTextColor);
                } else if (secondMaxValue < 0) {
                    valueTextPaint.setColor(ColorPalette.downTextColor);
                } else {
                    if (!Quadetec.isTrendProduct()) {
                        valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                    } else {
                        valueTextPaint.setColor(Color.WHITE);
                    }
                }
                canvas.drawText(String.format("%.2f", secondMaxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
            } else if (secondMinValue >= 0 && secondMaxValue > 0) {
                // Both labels use the up colour here, unlike bar mode, which shows zero in a
                // neutral colour.
                valueTextPaint.setColor(ColorPalette.upTextColor);
                canvas.drawText(String.format("%.2f", secondMinValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                canvas.drawText(String.format("%.2f", secondMaxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                zeroY = chartHeight - topSpace - bottomSpace;
            } else if (secondMinValue < 0 && secondMaxValue <= 0) {
                valueTextPaint.setColor(ColorPalette.downTextColor);
                canvas.drawText(String.format("%.2f", secondMaxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                canvas.drawText(String.format("%.2f", secondMinValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                zeroY = topSpace;
            } else if (secondMinValue < 0 && secondMaxValue > 0) {
                valueTextPaint.setColor(ColorPalette.downTextColor);
                canvas.drawText(String.format("%.2f", secondMinValue), chartWidth - rightSpace + 1, chartHeight - bottomSpace - topSpace + 4 + valueTextPaint.getTextSize() / 2, valueTextPaint);
                valueTextPaint.setColor(ColorPalette.upTextColor);
                canvas.drawText(String.format("%.2f", secondMaxValue), chartWidth - rightSpace + 1, topSpace + valueTextPaint.getTextSize() / 2, valueTextPaint);
                // This zero line matches the line scale. A point with value 0 gets height span *
                // (0 - min) / (max - min), which puts it at topSpace + span * max / (max - min),
                // the same y. With min -2 and max 6 over a span of 80, both come to topSpace + 60.
                zeroY = (chartHeight - topSpace - bottomSpace - topSpace) * (secondMaxValue) / (secondMaxValue - secondMinValue) + topSpace;
                canvas.drawLine(1, zeroY, chartWidth - rightSpace, zeroY, axisPaint);
                if (!Quadetec.isTrendProduct()) {
                    valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                } else {
                    valueTextPaint.setColor(Color.WHITE);
                }
                if (chartHeight - bottomSpace - topSpace + 4 - (zeroY + valueTextPaint.getTextSize() / 2 - 5) > 1.2) {
                    canvas.drawText("0.00", chartWidth - rightSpace + 1, zeroY + valueTextPaint.getTextSize() / 2 - 5, valueTextPaint);
                }
            }
        }
    }

    /**
     * Bar mode with quarter grouping. Each dated record gets a bar measured from zeroY and a year
     * label under it, and each quarter group gets its quarter text centred under the group. It
     * relies on drawGrid for barWidth, barSpacing and separatorPositions, and on drawValueLabels
     * for zeroY and the clamped range.
     */
    private void drawQuarterBars(Canvas canvas) {
        // A flat range would divide by zero in the height formula, so no bars are drawn. For the
        // listed indicators, drawValueLabels has already labelled the single value at the upper
        // line.
        if (maxValue == minValue) {
            return;
        }
        String firstYearString = PriceFormatter.format(FinanceFragment.yearValues[0].periodKey, DateFormat.YYYY);
        // Year of the first, rightmost record; colour indices count back from it. It becomes 0
        // when the formatted year is "----" or empty, so Integer.parseInt is not called on such
        // text.
        int firstyear = !firstYearString.equals("----") && firstYearString.length() > 0 ? Integer.parseInt(firstYearString) : 0;
        float labelTmp2 = 0;
        int previousQuarter = 0;
        int previousQuarterInt = 0;
        int count = 0;
        for (int i = 0; (i < FinanceFragment.yearValues.length && FinanceFragment.yearValues[i].periodKey != 0); i++) {
            // count is the group index of record i. It goes up by one each time the quarter number
            // changes, in the same order in which drawGrid stored the separators.
            if (i != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q).substring(1)) != previousQuarterInt
                            && previousQuarterInt != 0
                            && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q).substring(1)) != previousQuarterInt) {
                count++;
            }
            // Height in pixels of this value above zeroY (positive) or below it (negative), scaled
            // so the range fills the span between the dashed lines.
            float relativeHeight = ((chartHeight - topSpace - bottomSpace - topSpace) * FinanceFragment.yearValues[i].value / (maxValue - minValue));
            // Years back from the first record pick the colour. The first record's own year gives
            // 0, one year earlier gives 1, and five years earlier wraps back to 0.
            int colorIndex = (firstyear - Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.YYYY))) % 5;
            if (relativeHeight >= 0) {
                path = new Path();
                // draw regular bar of quarter
                path.moveTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), (zeroY));
                path.lineTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), (zeroY));
                path.close();
                // Each colour index maps to a fixed ColorPalette band: 0 to 3 use colorBand8 to
                // colorBand11, and 4 uses colorBand7. The gradient runs horizontally from the
                // bar's left end to its right end, so the band shades across the bar rather than
                // along its height. The shader is set on that index's paint just before drawing.
                switch (colorIndex) {
                    case 0:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 1:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 2:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 3:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 4:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand7, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                }
            } else {
                // Negative values: the rectangle runs from zeroY to zeroY - relativeHeight, which
                // lies lower on screen because the height is negative. Shading and colours are the
                // same as for positive bars.
                path = new Path();
                // draw regular bar of quarter
                path.moveTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), zeroY);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), zeroY);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.lineTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.close();
                switch (colorIndex) {
                    case 0:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 1:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 2:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 3:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 4:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand7, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                }
            }
            String labelPosTmp = PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.YYYY);
            // The year text is centred on the bar: the bar's left end plus half barSpacing is its
            // centre, less half the text width. It sits 2.5 times the dip dimension above the
            // baseline, inside the plot.
            canvas.drawText(labelPosTmp, chartWidth - rightSpace - barSpacing * (i + 1) - (barWidth * i) - (barWidth / 2) + (barSpacing / 2 - (labelPaints[colorIndex].measureText(PriceFormatter
                                    .format(FinanceFragment.yearValues[i].periodKey, DateFormat.YYYY)) / 2)), (float) (chartHeight - bottomSpace - 2.5 * getResources().getDimension(AppResources.DimenRes.dip)),
                            labelPaints[colorIndex]);
            // When the first record of a new quarter group is reached, the previous group's
            // quarter text is drawn below the baseline. separatorPositions entries count - 1 and
            // count are that group's right and left bounds, so adding half their difference to
            // labelTmp2 centres the text in the group.
            if (previousQuarter != 0 && FinanceFragment.yearValues[i].periodKey != 0
                            && !PriceFormatter.format(previousQuarter, DateFormat.Q).equals(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q))) {
                canvas.drawText(PriceFormatter.format(previousQuarter, DateFormat.Q), ((separatorPositions.get(count - 1) - separatorPositions.get(count)) / 2) + labelTmp2, chartHeight - 5,
                                dateTextPaint);
            }
            if (FinanceFragment.yearValues[i].periodKey != 0) {
                previousQuarter = FinanceFragment.yearValues[i].periodKey;
                // For record i this works out to the edge minus (i + 1) slots, the slot boundary
                // left of the record, less half the text width. Once the group ends, that boundary
                // is its left separator, so adding half the group's width gives a centred label.
                labelTmp2 = chartWidth - rightSpace - barSpacing * (i + 1) - (barWidth * i) - barWidth
                                - (dateTextPaint.measureText(PriceFormatter.format(previousQuarter, DateFormat.Q)) / 2);
            }
            if (FinanceFragment.yearValues[i].periodKey != 0) {
                previousQuarterInt = Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q).substring(1));
            }
        }
        // The last group has no later record to trigger its label, so it is drawn here between the
        // last two separators. With a single group these are the right edge and the left end.
        if (previousQuarter != 0) {
            canvas.drawText(PriceFormatter.format(previousQuarter, DateFormat.Q),
                            labelTmp2 + ((separatorPositions.get(separatorPositions.size() - 2) - separatorPositions.get(separatorPositions.size() - 1)) / 2), chartHeight - 5,
                            dateTextPaint);
        }
    }

    /**
     * Bar mode with year grouping. Bars are drawn as in drawQuarterBars, but each bar is labelled
     * with its quarter text and coloured by its quarter number, and each year group gets its year
     * below.
     */
    private void drawYearBars(Canvas canvas) {
        if (maxValue == minValue) {
            return;
        }
        float labelTmp2 = 0;
        // Reads the fourth record, so yearValues must hold at least four entries.
        int firstyear = FinanceFragment.yearValues[3].periodKey;
        int previousYear = 0;
        int previousYearInt = 0;
        int count = 0;
        for (int i = 0; (i < FinanceFragment.yearValues.length && FinanceFragment.yearValues[i].periodKey != 0); i++) {
            if (i != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year)) != previousYearInt
                            && previousYearInt != 0
                            && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year)) != previousYearInt) {
                count++;
            }
            float relativeHeight = ((chartHeight - topSpace - bottomSpace - topSpace) * FinanceFragment.yearValues[i].value / (maxValue - minValue));
            // The colour index is the digit after the first character of the quarter text, minus
            // one: a digit of 1 gives index 0 and a digit of 4 gives index 3.
            int colorIndex = (Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q).substring(1, 2)) - 1) % 5;
            if (relativeHeight >= 0) {
                path = new Path();
                path.moveTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), (zeroY));
                path.lineTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), (zeroY));
                path.close();
                switch (colorIndex) {
                    case 0:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 1:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 2:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 3:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 4:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand7, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                }
            } else {
                path = new Path();
                // draw regular bar of quarter
                path.moveTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), zeroY);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), zeroY);
                path.lineTo(chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.lineTo(chartWidth - rightSpace - (barSpacing * (i + 1)) - (barWidth * i) - (barWidth / 2), (zeroY) - relativeHeight);
                path.close();
                switch (colorIndex) {
                    case 0:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand8, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 1:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand9, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 2:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 3:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                    case 4:
                        gradients[colorIndex] = new LinearGradient(chartWidth - rightSpace - barSpacing * (i + 1) - barWidth * i - barWidth / 2, 0, chartWidth - rightSpace
                                        - (barSpacing + barWidth) * i - barWidth / 2, 0, ColorPalette.colorBand7, null, Shader.TileMode.CLAMP);
                        barPaints[colorIndex].setShader(gradients[colorIndex]);
                        canvas.drawPath(path, barPaints[colorIndex]);
                        break;
                }
            }
            // Per-bar quarter text, centred on the bar the same way as the year text in
            // drawQuarterBars.
            String labelPosTmp = PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q);
            canvas.drawText(labelPosTmp, chartWidth - rightSpace - barSpacing * (i + 1) - (barWidth * i) - (barWidth / 2) + (barSpacing / 2 - (labelPaints[colorIndex]
                            .measureText(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q)) / 2)), (float) (chartHeight - bottomSpace - 2.5
                            * getResources().getDimension(AppResources.DimenRes.dip)),
                            labelPaints[colorIndex]);

            // A change in the Year text closes the previous year group. Its label uses the YYYY
            // form of the previous record's key, centred between separators count - 1 and count.
            if (previousYear != 0 && FinanceFragment.yearValues[i].periodKey != 0 && !PriceFormatter.format(previousYear, DateFormat.Year).equals(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year))) {
                canvas.drawText(PriceFormatter.format(previousYear, DateFormat.YYYY), ((separatorPositions.get(count - 1) - separatorPositions.get(count)) / 2) + labelTmp2, chartHeight - 5,
                                dateTextPaint);
            }

            if (FinanceFragment.yearValues[i].periodKey != 0) {
                previousYear = FinanceFragment.yearValues[i].periodKey;
                labelTmp2 = chartWidth - rightSpace - barSpacing * (i + 1) - (barWidth * i) - barWidth
                                - dateTextPaint.measureText(PriceFormatter.format(previousYear, DateFormat.YYYY)) / 2;
            }
            if (FinanceFragment.yearValues[i].periodKey != 0) {
                previousYearInt = Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year));
            }
        }
        // Labels the last year group, which no later record closes.
        if (previousYear != 0) {
            canvas.drawText(PriceFormatter.format(previousYear, DateFormat.YYYY),
                            labelTmp2 + ((separatorPositions.get(separatorPositions.size() - 2) - separatorPositions.get(separatorPositions.size() - 1)) / 2), chartHeight - 5, dateTextPaint);
        }
    }

    /**
     * Line mode joins the centre points of consecutive dated records with straight segments,
     * labels each point with its quarter text and labels each year group with its year. Groups
     * follow years because drawGrid picks year separators whenever drawType is 1.
     */
    private void drawLineSeries(Canvas canvas) {
        // Skips drawing only when computeRange found no dated record. Any other range, a flat one
        // included, goes on to be drawn below.
        if (!(secondMaxValue == Float.NEGATIVE_INFINITY || secondMinValue == Float.POSITIVE_INFINITY)) {
            float labelTmp2 = 0;
            int firstyear = FinanceFragment.yearValues[3].periodKey;
            int previousYear = 0;
            int previousYearInt = 0;
            int count = 0;
            // countColor is the 1-based position of the record inside its year group and picks the
            // label paint.
            int countColor = 0;
            for (int i = 0; (i < FinanceFragment.yearValues.length && FinanceFragment.yearValues[i].periodKey != 0); i++) {
                if (FinanceFragment.yearValues.length < i + 1) {
                    break;
                } else {
                    // A new year restarts countColor at 1 and moves count to the next group; the
                    // first record and records in the same year add one instead. For years A, A,
                    // A, B, B the values run 1, 2, 3, 1, 2.
                    if (i != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year)) != previousYearInt) {
                        if (previousYearInt != 0 && Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year)) != previousYearInt) {
                            countColor = 1;
                            count++;
                        }
                    } else {
                        countColor++;
                    }
                    // Heights are measured from secondMinValue rather than zero. The lowest point
                    // therefore always sits on the lower dashed line, whatever the sign of the
                    // values, and zeroY is not used. A flat series sits on the upper line, beside
                    // its one label.
                    float relativeHeight = secondMaxValue == secondMinValue ? (chartHeight - topSpace - bottomSpace - topSpace) : ((chartHeight - topSpace - bottomSpace - topSpace) * (FinanceFragment.yearValues[i].value - secondMinValue) / (secondMaxValue - secondMinValue));
                    float nextRelativeHeight = 0;
                    // The next record's height, when there is one, sets the far end of the
                    // segment. It is read even for an undated next entry, but then no segment is
                    // drawn.
                    if (FinanceFragment.yearValues.length > i + 1) {
                        nextRelativeHeight = secondMaxValue == secondMinValue ? (chartHeight - topSpace - bottomSpace - topSpace) : ((chartHeight - topSpace - bottomSpace - topSpace) * (FinanceFragment.yearValues[i + 1].value - secondMinValue) / (secondMaxValue - secondMinValue));
                    }
                    // aX and bX bound the slot of record i exactly as in the bar drawers, and cX
                    // and dX do the same for record i + 1. The segment joins their midpoints,
                    // where the bar centres would be.
                    float aX = chartWidth - rightSpace - barSpacing * (i + 1) - (barWidth * i) - barWidth / 2;
                    float bX = chartWidth - rightSpace - ((barSpacing + barWidth) * i) - (barWidth / 2);
                    float cX = chartWidth - rightSpace - barSpacing * (i + 2) - (barWidth * (i + 1)) - barWidth / 2;
                    float dX = chartWidth - rightSpace - ((barSpacing + barWidth) * (i + 1)) - (barWidth / 2);
                    // Point y is measured up from the lower dashed line. With secondMinValue 2,
                    // secondMaxValue 6 and a span of 80, a value of 4 gets height 40 and sits 40
                    // pixels above the lower line.
                    float aY = chartHeight - topSpace - bottomSpace - (relativeHeight);
                    float dY = chartHeight - topSpace - bottomSpace - (nextRelativeHeight);
                    // connect this point with the next one
                    if (FinanceFragment.yearValues.length > i + 1 && FinanceFragment.yearValues[i + 1].periodKey != 0) {
                        canvas.drawLine((aX + bX) / 2.0f, aY, (cX + dX) / 2.0f, dY, linePaint);
                    }
                    String labelPosTmp = PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q);

                    // Label paints cycle with countColor, so the first record of each year uses
                    // paint 0 and a sixth record in one year wraps back to paint 0. The text sits
                    // 4 pixels above the baseline.
                    canvas.drawText(labelPosTmp, chartWidth - rightSpace - barSpacing * (i + 1) - (barWidth * i) - barWidth / 2
                                    + (barSpacing / 2 - (labelPaints[(countColor - 1) % 5].measureText(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Q)) / 2)), chartHeight - bottomSpace - 4,
                                    labelPaints[(countColor - 1) % 5]);
                    if (previousYear != 0 && FinanceFragment.yearValues[i].periodKey != 0 && !PriceFormatter.format(previousYear, DateFormat.Year).equals(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year))) {
                        canvas.drawText(PriceFormatter.format(previousYear, DateFormat.YYYY), ((separatorPositions.get(count - 1) - separatorPositions.get(count)) / 2) + labelTmp2,
                                        chartHeight - 5, dateTextPaint);
                    }
                    if (FinanceFragment.yearValues[i].periodKey != 0) {
                        previousYear = FinanceFragment.yearValues[i].periodKey;
                        labelTmp2 = chartWidth - rightSpace - barSpacing * (i + 1) - (barWidth * i) - barWidth
                                        - dateTextPaint.measureText(PriceFormatter.format(previousYear, DateFormat.YYYY)) / 2;
                    }
                    if (FinanceFragment.yearValues[i].periodKey != 0) {
                        previousYearInt = Integer.parseInt(PriceFormatter.format(FinanceFragment.yearValues[i].periodKey, DateFormat.Year));
                    }
                }
            }
            // Labels the last year group between the final two separators.
            if (previousYear != 0) {
                canvas.drawText(PriceFormatter.format(previousYear, DateFormat.YYYY),
                                labelTmp2 + ((separatorPositions.get(separatorPositions.size() - 2) - separatorPositions.get(separatorPositions.size() - 1)) / 2), chartHeight - 5,
                                dateTextPaint);
            }
        }
    }

    /**
     * Each frame rebuilds the whole chart from the shared data in a fixed order: size, grid and
     * separators, range, value labels with zeroY, then the series. The bars need barWidth and
     * separatorPositions from drawGrid, and the clamped range and zeroY from drawValueLabels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The static size follows this view's current size, less 2 pixels in width and 5 in
        // height, before any geometry is derived.
        setChartSize(this.getWidth() - 2, this.getHeight() - 5);
        drawGrid(canvas, type);
        computeRange();
        drawValueLabels(canvas);
        if (drawType == 0) {
            if (type == 1) {
                drawQuarterBars(canvas);
            } else if (type == 0) {
                drawYearBars(canvas);
            }
        } else if (drawType == 1) {
            drawLineSeries(canvas);
        }
    }

    /**
     * Takes effect on the next onDraw; this setter does not request one. onDraw handles 0 and 1;
     * with any other value no bars are drawn in bar mode.
     */
    public void setType(int t) {
        type = t;
    }

    public int getType() {
        return type;
    }

    /**
     * Like setType, this is read only when the next draw runs. onDraw handles 0 and 1. For any
     * other value, computeRange, drawValueLabels and onDraw's series step all do nothing, so only
     * the grid appears.
     */
    public void setDrawType(int t)
    {
        drawType = t;
    }
}
