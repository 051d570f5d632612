/*
 * A chart View that computes three exponential moving averages of bar close prices and, when
 * shouldDrawIndicators() is true, four percentage envelopes around the first two, then draws them
 * as polylines. computeIndicators fills indicatorValues and widens maxValue and minValue, and
 * drawIndicators2 reads those same fields, so the compute step has to run before drawing. Both
 * steps share barOffset, the static startIndex and the end index from getLinesEnd(). When
 * shouldDrawIndicators() is true, computeIndicators also rebuilds the four trend lines, which
 * drawIndicators2 then draws together with the two band arrays.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.AppResources;
import java.util.List;

public class TrendLineView extends View {
    public static int defaultCount = 6;
    /**
     * Scanned by drawIndicatorLines for zero close prices; computeIndicators uses its own list
     * parameter instead of this field.
     */
    private List<QuoteCache.PriceBar> dataList;
    /**
     * computeIndicators only ever widens this range, raising the maximum or lowering the minimum,
     * and never narrows it.
     */
    public double maxValue;
    public double minValue;
    /**
     * Range that scales the second, lower series in drawIndicatorLines, separate from the upper
     * range.
     */
    private double bandMax;
    private double bandMin;

    private int leftPadding;
    /**
     * Index of the first visible bar; a point for slot x is drawn (x - barOffset) bar widths right
     * of leftPadding.
     */
    public int barOffset;
    private final Paint fillPaint2 = new Paint();
    private final Paint paintSignal = new Paint();

    protected static final int colorPurple = Color.rgb(0xC0, 0x10, 0xC0);
    protected static final int colorBlue = Color.rgb(0x66, 0x80, 0xC8);
    protected static final int colorGreen = Color.rgb(0x8C, 0xB4, 0x63);

    public static final int colorGray = Color.rgb(0x4D, 0x4D, 0x4D);
    public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
    /**
     * Rows 0 to 2 hold the three averages and rows 3 to 6 the envelopes; column j holds bar j +
     * offset.
     */
    double[][] indicatorValues;
    /**
     * Added to offset to give the first bar index that both drawing loops visit.
     */
    public static int startIndex = 0;
    TaChartFragment chart;
    /**
     * Drawn after the trend lines in the shared band color whenever shouldDrawIndicators() is
     * true.
     */
    double[] bandUpper;
    double[] bandLower;
    private static int colorBandUpper = (Color.parseColor("#FFAA33"));
    private static int colorBandLower = (Color.parseColor("#FFAA33"));
    /**
     * computeIndicators rebuilds this list in the order More_High, High, More_Low, Low, and
     * drawIndicators2 colors the lines by those positions.
     */
    public List<TrendLine> trendLines;

    /**
     * One drawable series plus flags; a new instance has null values, the default line type, is
     * visible and is not selected.
     */
    public class TrendLine {
        double[] values;
        boolean selected = false;
        com.quadetec.android.quadetec.ui.ta.ActionType lineType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_Default_Line;
        boolean visible = true;

        public void setValues(double[] values) {
            this.values = values;
        }

        public double[] getValues() {
            return values;
        }

        public void setVisible(boolean flag) {
            visible = flag;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setLineType(com.quadetec.android.quadetec.ui.ta.ActionType type) {
            lineType = type;
        }

        public com.quadetec.android.quadetec.ui.ta.ActionType getLineType() {
            return lineType;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Replaces every field in one call, as computeIndicators does when it rebuilds the lines.
         */
        public void setAll(double[] values, com.quadetec.android.quadetec.ui.ta.ActionType type, boolean selected, boolean visible) {
            this.values = values;
            lineType = type;
            this.selected = selected;
            this.visible = visible;
        }
    }

    /**
     * Rows indexed by indicator type; drawIndicatorLines overwrites entries with the no-value
     * marker for bars that fall inside a lengthened period.
     */
    double[][] cache;

    // Draws one series in the upper area and, if given, a second series in the lower area.
    // Double.MIN_VALUE marks a point without a value.
    private void drawIndicatorLines(Canvas canvas, int lineColor,
                                    int startIndex, double[] upper1,
            double[] upper2, int iIndicatorType) {
        // Upper area spans half of the height less 16 pixels; values map linearly so that maxValue
        // lands at 0 and minValue lands at middle.
        final float middle = (getHeight() - 16) / 2f;
        final double vdiff1 = maxValue - minValue;
        // Lower area baseline sits one value-label height above the upper middle and is scaled by
        // bandMin and bandMax.
        final float middle2 = (getHeight() - 16) / 2f - this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height);
        final double vdiff2 = bandMax - bandMin;

        float width = TaChartFragment.getSizeWidth();

        // offset is one less than the start index, so arrays indexed by i - offset begin one bar
        // before it, and 0 when the start is 0.
        int offset = (startIndex > 0) ? startIndex - 1 : 0;
        int linesEnd = getLinesEnd();

        // bars without a close price move the end of the period further
        int day75 = getEmaPeriod(iIndicatorType);
        float y2 = 0f;
        // Each zero-close bar at or before the current period end pushes the end out by one, so
        // later zero bars can count as well; with a period of 10 and zero closes at bars 3 and 11,
        // bar 3 raises it to 11 and bar 11 then raises it to 12.
        for (int i = 0; i < dataList.size(); i++) {
            if ((dataList.get(i).getClose() == 0 & i <= day75)) {
                day75++;
            }
        }
        fillPaint2.setColor(lineColor);

        // The paint color is set before this check, so even a null first series leaves fillPaint2
        // recolored.
        if (upper1 == null)
            return;

        int x = offset;
        float lastX = 0f;
        // Marks that no point has been drawn yet, so the first valid point only sets the start of
        // the polyline.
        float prevX = -Integer.MAX_VALUE;
        float y = 0f;

        // Indices past the array end are skipped without moving x, and marker values advance x
        // with no point drawn, so the line bridges over gaps.
        for (int i = TrendLineView.startIndex + offset; i < linesEnd; i++) {
            if (i - offset < upper1.length) {
                double prem = upper1[i - offset];

                if (prem != Double.MIN_VALUE) {

                    float _this_x = leftPadding + (x - this.barOffset) * width;
                    float _this_y = (float) (middle - middle * (prem - minValue) / vdiff1);

                    // A point lying exactly on the baseline is moved half a pixel down.
                    if (_this_y == middle) {
                        _this_y = (float) (_this_y + 0.5);
                    }

                    if (prevX != -Integer.MAX_VALUE)
                        canvas.drawLine(prevX, y, _this_x, _this_y, fillPaint2);
                    lastX = _this_x;
                    prevX = _this_x;
                    y = _this_y;
                }
                x += 1;
            }
        }
        // The second series is drawn only when a cache row is passed in.
        if (upper2 == null)
            return;
        x = offset;
        prevX = -Integer.MAX_VALUE;
        // x and prevX restart here, but y2 keeps its value from earlier in this call.
        for (int i = TrendLineView.startIndex + offset; i < linesEnd; i++) {
            if (i - offset < upper2.length) {
                double prem = upper2[i - offset];

                // Blanks only when zero closes actually lengthened the period and the bar falls
                // before the lengthened end; under EMA only this type's cache row is cleared,
                // otherwise rows 0 to 2.
                if (day75 - this.barOffset > i - offset
                        && day75 != getEmaPeriod(iIndicatorType)) {
                    if (indicatorType == IndicatorType.EMA) {
                        cache[iIndicatorType][i - offset] = Double.MIN_VALUE;
                    } else {
                        cache[0][i - offset] = Double.MIN_VALUE;
                        cache[1][i - offset] = Double.MIN_VALUE;
                        cache[2][i - offset] = Double.MIN_VALUE;
                    }
                    prem = Double.MIN_VALUE;
                }

                // Sets prevX to lastX only after a point has been drawn, so the next valid point
                // still joins from the last drawn x.
                if (prem == Double.MIN_VALUE) {
                    x += 1;
                    if (prevX != -Integer.MAX_VALUE) {
                        prevX = lastX;
                    }
                } else {
                    // Same linear mapping as the upper area, but measured against middle2 and the
                    // bandMin to bandMax range.
                    float _this_x = leftPadding + (x - this.barOffset) * width;
                    float _this_y = (float) (middle2 - middle2 * (prem - bandMin)
                            / vdiff2);

                    if (_this_y == middle2) {
                        _this_y = (float) (_this_y + 0.5);
                    }

                    // A segment is drawn only when both ends lie within 1 pixel below middle2, and
                    // it is shifted down by twice the value height plus middle2 into the lower
                    // area.
                    if (prevX != -Integer.MAX_VALUE) {
                        float bottom = 1f + middle2;
                        if (y2 < bottom && _this_y < bottom)
                            canvas.drawLine(prevX,
                                    this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height) * 2f + middle2 + y2,
                                    _this_x,
                                    this.chart.getResources().getDimension(AppResources.DimenRes.tachart_value_height) * 2f + middle2 + _this_y,
                                    fillPaint2);
                    }

                    x += 1;
                    y2 = _this_y;
                    prevX = _this_x;
                    lastX = prevX;
                }
            }
        }
    }

    /**
     * Draws one series across the whole height less 16 pixels, placing each point at the center of
     * its bar slot.
     */
    private void drawLineSeries(Canvas canvas, int c1, int startIndex,
                                double[] upper1) {
        if (upper1 == null) {
            return;
        }
        final float small_width = TaChartFragment.getSizeWidth();
        this.chart.getSizeHeight();

        // Half a bar width, added to each x so that points sit mid-bar.
        final float width = small_width / 2;
        final double vdiff = maxValue - minValue;
        // With a height of 216 the baseline is 200; for min 90, max 110 and value 100, y = 200 -
        // 200 * 0.5 = 100.
        final float middle = getHeight() - 16;
        int offset = (startIndex > 0) ? startIndex - 1 : 0;

        int linesEnd = getLinesEnd();

        this.paintSignal.setColor(c1);
        int x = offset;
        float prevX = -Integer.MAX_VALUE;
        float y = 0f;
        for (int i = TrendLineView.startIndex + offset; i < linesEnd; i++) {
            if (i - offset < upper1.length) {
                double prem = upper1[i - offset];
                if (prem != Double.MIN_VALUE) {

                    // With a bar width of 10, leftPadding 0 and x - barOffset = 3, x = 30 + 5 =
                    // 35.
                    float _this_x = leftPadding + (x - this.barOffset) * small_width
                            + width;

                    float _this_y = (float) (middle - middle * (prem - minValue)
                            / vdiff);

                    if (_this_y == middle) {
                        _this_y = (float) (_this_y + 0.5);
                    }

                    // Only marker values break the chain; the line bridges over them from the
                    // previous real point.
                    if (prevX != -Integer.MAX_VALUE)
                        canvas.drawLine(prevX, y, _this_x, _this_y, paintSignal);
                    prevX = _this_x;
                    y = _this_y;
                }
                x += 1;
            }
        }
    }

    /**
     * Draws the three averages, then the trend lines and bands when shouldDrawIndicators() is
     * true; it reads indicatorValues, so computeIndicators must have filled it first.
     */
    private void drawIndicators2(Canvas canvas) {
        final int[] colors = {colorPurple, colorBlue, colorBlue, colorPurple, colorBlue,
                colorBlue};

        // In this mode each average gets a lower series from its cache row, drawn by
        // drawIndicatorLines with type 0.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            for (int i = 0; i < 3; i++) {
                drawIndicatorLines(canvas, colors[i], this.barOffset,
                        indicatorValues[i], cache[i], 0);
            }
        } else {
            drawLineSeries(canvas, colorPurple, this.barOffset,
                    indicatorValues[0]);
            drawLineSeries(canvas, colorBlue, this.barOffset,
                    indicatorValues[1]);
            drawLineSeries(canvas, colorBlue, this.barOffset,
                    indicatorValues[2]);
        }

        // 画趋势线
        if (shouldDrawIndicators()) {
            if (shouldDrawIndicators()) {
                Log.e("kai", "IndicatordataList" + trendLines.size());
                // Positions 0 to 3 match the order computeIndicators adds the lines, and each is
                // drawn only if visible.
                if (trendLines.size() >= 3) {
                    if (trendLines.get(0).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.orchidColor,
                                this.barOffset, trendLines.get(0).getValues());
                    }
                    if (trendLines.get(1).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.upColor,
                                this.barOffset, trendLines.get(1).getValues());
                    }
                    if (trendLines.get(2).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.blueColor,
                                this.barOffset, trendLines.get(2).getValues());
                    }
                    if (trendLines.get(3).isVisible()) {
                        drawLineSeries(canvas, trendlinechart.downColor,
                                this.barOffset, trendLines.get(3).getValues());
                    }
                }
            }
            // Both bands use the same color, and drawLineSeries returns at once for a null array.
            drawLineSeries(canvas, TrendLineView.colorBandUpper,
                    this.barOffset, this.bandUpper);
            drawLineSeries(canvas, TrendLineView.colorBandLower,
                    this.barOffset, this.bandLower);
        }
    }

    /**
     * EMAs are seeded with the simple mean of the first length closes, and earlier bars get the
     * no-value marker; indices up to getLinesEnd() - 1 must exist in dataList.
     */
    private void computeIndicators(List<QuoteCache.PriceBar> dataList) {
        if (dataList.size() <= 0)
            return;
        final int length1;
        final int length2;

        // In this mode the first two periods are fixed at 5 and 20, while the third always comes
        // from the stored parameters.
        if (shouldDrawIndicators()) {
            length1 = 5;
        } else {
            length1 = this.getIndicatorPeriod(TrendParametersActivity.ParamType.EMA_1);
        }
        if (shouldDrawIndicators()) {
            length2 = 20;
        } else {
            length2 = this.getIndicatorPeriod(TrendParametersActivity.ParamType.EMA_2);
        }

        final int length3 = this.getIndicatorPeriod(TrendParametersActivity.ParamType.EMA_3);

        // Standard EMA weight 2 / (n + 1): 5 gives about 0.333 and 20 gives about 0.095.
        final double m1 = 2f / Float.valueOf(length1 + 1);
        final double m2 = 2f / Float.valueOf(length2 + 1);
        final double m3 = 2f / Float.valueOf(length3 + 1);

        int linesEnd = getLinesEnd();

        // Same offset rule as the drawing methods, so column j lines up with the array index i -
        // offset used when drawing.
        int offset = (this.barOffset > 0) ? this.barOffset - 1 : 0;
        int count = linesEnd - offset;

        // A count of zero still passes and produces empty rows.
        if (count < 0)
            return;

        if (shouldDrawIndicators()) {
            indicatorValues = new double[7][];
            indicatorValues[3] = new double[count];
            indicatorValues[4] = new double[count];
            indicatorValues[5] = new double[count];
            indicatorValues[6] = new double[count];
        }

        // Outside the indicator mode indicatorValues is not reallocated here, so it must already
        // hold at least three rows.
        indicatorValues[0] = new double[count];
        indicatorValues[1] = new double[count];
        indicatorValues[2] = new double[count];

        final double emaM1[] = new double[linesEnd];
        final double emaM2[] = new double[linesEnd];
        final double emaM3[] = new double[linesEnd];

        final double emaBoul1[];
        final double emaBoul2[];
        final double emaBoul3[];
        final double emaBoul4[];

        if (shouldDrawIndicators()) {
            emaBoul1 = new double[linesEnd];
            emaBoul2 = new double[linesEnd];
            emaBoul3 = new double[linesEnd];
            emaBoul4 = new double[linesEnd];
        } else {
            emaBoul1 = null;
            emaBoul2 = null;
            emaBoul3 = null;
            emaBoul4 = null;
        }

        double emaM1WMA = 0;
        double emaM2WMA = 0;
        double emaM3WMA = 0;

        // Every bar from 0 is processed so that the EMA recursion has its history, but only bars
        // from offset onward are stored.
        for (int i = 0; i < linesEnd; i++) {
            final double close = dataList.get(i).getClose();

            // For length 5, bars 0 to 3 only add to the running sum; bar 4 takes the sum of five
            // closes divided by 5.
            if (i < length1 - 1) {
                emaM1WMA += close;
                emaM1[i] = Double.MIN_VALUE;

                if (shouldDrawIndicators()) {
                    emaBoul1[i] = Double.MIN_VALUE;
                    emaBoul3[i] = Double.MIN_VALUE;
                }
            } else {
                if (i == length1 - 1) {
                    emaM1WMA += close;
                    emaM1[i] = emaM1WMA / Float.valueOf(length1);
                } else {
                    // Bar 5 with m1 = 1/3 gives close / 3 + previous EMA * 2/3.
                    emaM1[i] = close * m1 + emaM1[i - 1] * (1 - m1);
                }
                if (shouldDrawIndicators()) {
                    // For an EMA of 100 this gives 110 for the upper envelope and 97 for the lower
                    // one.
                    emaBoul1[i] = emaM1[i] + emaM1[i] * 0.1;
                    emaBoul3[i] = emaM1[i] - emaM1[i] * 0.03;
                }
            }

            if (i < length2 - 1) {
                emaM2WMA += close;
                emaM2[i] = Double.MIN_VALUE;

                if (shouldDrawIndicators()) {
                    emaBoul2[i] = Double.MIN_VALUE;
                    emaBoul4[i] = Double.MIN_VALUE;
                }
            } else {
                if (i == length2 - 1) {
                    emaM2WMA += close;
                    emaM2[i] = emaM2WMA / Float.valueOf(length2);
                } else {
                    emaM2[i] = close * m2 + emaM2[i - 1] * (1 - m2);
                }
                if (shouldDrawIndicators()) {
                    // For a second EMA of 100 this gives 90 for the lower envelope and 103 for the
                    // upper one.
                    emaBoul2[i] = emaM2[i] - emaM2[i] * 0.1;
                    emaBoul4[i] = emaM2[i] + emaM2[i] * 0.03;
                }
            }

            // Third average follows the same seed-then-recurse rule with its own period.
            if (i < length3 - 1) {
                emaM3[i] = Double.MIN_VALUE;
                emaM3WMA += close;
            } else if (i == length3 - 1) {
                emaM3WMA += close;
                emaM3[i] = emaM3WMA / Float.valueOf(length3);
            } else {
                emaM3[i] = close * m3 + emaM3[i - 1] * (1 - m3);
            }

            // Stored values also widen the plot range, and marker values are excluded so empty
            // bars cannot set the minimum.
            if (i >= offset) {
                final int j = i - offset;

                indicatorValues[0][j] = emaM1[i];
                indicatorValues[1][j] = emaM2[i];
                indicatorValues[2][j] = emaM3[i];

                if (shouldDrawIndicators()) {
                    indicatorValues[3][j] = emaBoul1[i];
                    indicatorValues[4][j] = emaBoul3[i];
                    indicatorValues[5][j] = emaBoul2[i];
                    indicatorValues[6][j] = emaBoul4[i];
                }

                // Seven rows take part in the range when the envelopes exist, otherwise three.
                int jLen = shouldDrawIndicators() ? 7 : 3;
                for (int k = 0; k < jLen; k++) {

                    if (maxValue < indicatorValues[k][j]
                            && indicatorValues[k][j] != Double.MIN_VALUE) {
                        maxValue = indicatorValues[k][j];
                    }

                    if (minValue > indicatorValues[k][j]
                            && indicatorValues[k][j] != Double.MIN_VALUE) {
                        minValue = indicatorValues[k][j];
                    }
                }
            }
        }
        // rebuild the four trend lines unless one of them is selected
        if (shouldDrawIndicators()) {
            // If any line is selected the whole rebuild is skipped, so every line keeps its old
            // values.
            boolean isCompute = true;
            for (TrendLine line : trendLines) {
                if (line.isSelected()) {
                    isCompute = false;
                    break;
                }
            }
            // Four fresh lines are built from envelope rows 3 to 6, all unselected.
            if (isCompute) {
                TrendLine lineHigh = new TrendLine();
                TrendLine lineMM = new TrendLine();
                TrendLine lineMB = new TrendLine();
                TrendLine lineBB = new TrendLine();
                // Visibility is carried over by line type; a type missing from the old list leaves
                // its new line at the defaults, visible with null values.
                if (trendLines.size() != 0) {
                    for (TrendLine tl : trendLines) {
                        switch (tl.getLineType()) {
                            case Action_More_High:
                                if (tl.isVisible()) {
                                    lineHigh.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, true);
                                } else {
                                    lineHigh.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, false);
                                }
                                break;
                            case Action_High:
                                if (tl.isVisible()) {
                                    lineMM.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, true);
                                } else {
                                    lineMM.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, false);
                                }
                                break;
                            case Action_More_Low:
                                if (tl.isVisible()) {
                                    lineMB.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, true);
                                } else {
                                    lineMB.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, false);
                                }
                                break;
                            case Action_Low:
                                if (tl.isVisible()) {
                                    lineBB.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, true);
                                } else {
                                    lineBB.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // With no earlier lines, all four start hidden.
                    lineHigh.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, false);
                    lineMM.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, false);
                    lineMB.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, false);
                    lineBB.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, false);
                }
                // Clearing and re-adding keeps the fixed order that drawIndicators2 depends on.
                trendLines.clear();
                trendLines.add(lineHigh);
                trendLines.add(lineMM);
                trendLines.add(lineMB);
                trendLines.add(lineBB);
                loadFakeLines();
            }
        }
    }

    /**
     * Pairs a float value with a bar index.
     */
    class ValueIndex {
        final float val;
        final int index;

        ValueIndex(float val, int index) {
            this.val = val;
            this.index = index;
        }
    }

    /**
     * The static indicatorType field is compared against EMA in drawIndicatorLines to decide which
     * cache rows are blanked.
     */
    public enum IndicatorType {
        DEFAULT,
        MOVING_AVERAGE, SAR, BOLLINGER,
        EMA, EMA_PASS,
        TODAY_INDEX,
    }

    public enum ChartStyle {
        CANDLESTICK, ReKLine, OHLC,
    }

}
