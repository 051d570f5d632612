/*
 * Renders a technical-analysis sub-chart on a View: value series as connected lines, gradient bars
 * or price dots, plus begin and end markers and a line through them. Every drawing method maps a
 * bar index to x by multiplying by TaChartFragment.getSizeWidth(), and maps a value to y using the
 * shared maxValue and minValue fields, with 0 at the top. Double.MIN_VALUE in a value array is
 * treated as a missing point and skipped. The begin/end methods find the bars whose formatted date
 * equals the dates in TrendSettings, rebuild the shared crossItems list, and draw the line only
 * when both bars are found at non-zero indices. fillPaint is shared, so each method sets the
 * shader and color it needs before drawing.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.format.DateFormatter;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.trend.TrendSettings;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import java.util.ArrayList;
import java.util.List;

public class SubChart extends View {
    /**
     * Constant color for subclasses and this package; no drawing method here reads it.
     */
    protected static final int orangeColor = Color.rgb(255, 128, 16);
    /**
     * Fragment that supplies the marker size, the bar width and the lineView used to create
     * HighLowMarker instances; it must be set before any drawing method runs.
     */
    private TaChartFragment owner;
    /**
     * Upper and lower value bounds for the y scale: maxValue maps to the top and minValue to the
     * bottom.
     */
    private double maxValue;
    private double minValue;

    /**
     * Visible index range; endIndex times the bar width gives the x limit used to decide whether
     * the begin/end line is drawn.
     */
    private int startIndex;
    private int endIndex;
    /**
     * Last bar gradient created by drawGradientBars, kept as the shader on fillPaint until another
     * method clears it.
     */
    LinearGradient barGradient;
    /**
     * Shared paint for lines, bars and dots; each method resets its shader and color before use.
     */
    private final Paint fillPaint = new Paint();

    private final Paint linePaint = new Paint();

    /**
     * Paints used one after the other for each begin/end marker circle, so linePaint draws over
     * innerMarkerPaint.
     */
    private final Paint innerMarkerPaint = new Paint();

    /**
     * Price bars aligned index by index with the value arrays; they must be non-null before the
     * begin/end and dot methods run, since those read quotes.size().
     */
    private List<QuoteCache.PriceBar> quotes = null;

    /**
     * Markers for the current begin and end bars, cleared and rebuilt on each call of the marker
     * methods.
     */
    private List<TrendLineView.HighLowMarker> crossItems = new ArrayList<>();


    /**
     * Draws the begin and end markers on the given value series and the line through them.
     */
    private void drawBeginEndMarkersWithValues(Canvas canvas, float height, double[] markers) {


        // In trend mode, draws nothing unless the default symbol equals the clicked symbol and
        // this chart's getBranch() name equals the configured chart type. markers must hold at
        // least quotes.size() entries, because markers[i] is read for every quote.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        int b = 0;
        int a = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float yy = getHeight() - 1;
        final double valueRange = maxValue - minValue;

        // Marker centers are shifted right by half the owner's size height.
        final float markerRadius = owner.getSizeHeight() / 2;

        crossItems.clear();

        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);
                double marker = markers[i];


                // A bar matches when its formatted date equals the begin date string; if several
                // bars match, the last one sets a and ax, and each match adds a marker.
                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    a = quotes.indexOf(test1);
                    ax = a * TaChartFragment.getSizeWidth();
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY = marker - minValue;
                        // Example: height 100, minValue 10, maxValue 30, marker 25 gives ratioY
                        // 15, 15*100/20 = 75, so ay = 25.
                        ay = (float) (height - ratioY * height / valueRange);

                        // A zero range makes the double division give Infinity or NaN without
                        // throwing; this branch replaces that result with the vertical middle, and
                        // the other branches clamp ay to the range 0 to height-1 plus a half
                        // pixel.
                        if (valueRange == 0) {
                            ay = yy / 2f + .5f;
                        } else if (ay >= yy) {
                            ay = yy + .5f;
                        } else if (ay < 0) {
                            ay = 0;
                        }

                        TrendLineView.HighLowMarker crossItem = owner.lineView.new HighLowMarker();
                        crossItem.update(ax, ay, TaChartFragment.getSizeWidth(), Color.BLUE, a, true, 0);
                        crossItems.add(crossItem);

                    }
                }

                // Same mapping for the end date; a missing marker value leaves by at 0 while still
                // setting b and bx.
                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    b = quotes.indexOf(test1);
                    bx = b * TaChartFragment.getSizeWidth();
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY2 = marker - minValue;
                        by = (float) (height - ratioY2 * height / valueRange);

                        if (valueRange == 0) {
                            by = yy / 2f + .5f;
                        } else if (by >= yy) {
                            by = yy + .5f;
                        } else if (by < 0) {
                            by = 0;
                        }
                        fillPaint.setColor(Color.YELLOW);

                        TrendLineView.HighLowMarker crossItem = owner.lineView.new HighLowMarker();
                        crossItem.update(bx, by, TaChartFragment.getSizeWidth(), Color.BLUE, b, true, 0);
                        crossItems.add(crossItem);

                    }
                }
            }
        }

        // Each marker is drawn twice at the same center and radius, first with innerMarkerPaint
        // and then with linePaint.
        for (TrendLineView.HighLowMarker crossItem : crossItems) {
            canvas.drawCircle(crossItem.getX() + markerRadius, crossItem.getY(), crossItem.getRadius(), innerMarkerPaint);
            canvas.drawCircle(crossItem.getX() + markerRadius, crossItem.getY(), crossItem.getRadius(), linePaint);
        }

        // An index still at 0 means no bar matched, or the match was the first bar; either way no
        // line is drawn.
        if (b == 0 || a == 0) {
            return;
        }

        // The line is drawn when at least one of the two points lies left of the x position of
        // endIndex.
        if (ax < x || bx < x) {

            // The two results are used as the x coordinates of the line at the top edge (y 0) and
            // at the bottom edge (y hi), so it spans the full view height.
            float temX = solveLinear(ax, bx, ay, by, 0, true);
            float temX2 = solveLinear(ax, bx, ay, by, hi, true);

            paint.setColor(Color.BLACK);
            /** 设置空心 */
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            canvas.drawLine(temX, 0, temX2, hi, paint);

        }

    }

    /**
     * Draws the begin and end markers on the bar values and the line through them.
     */
    private void drawBeginEndMarkers(Canvas canvas, float height) {
        // Same guard and flow as the value-series version, but y comes from each bar's own
        // getBarValue() scaled against maxValue only, with no minValue and no clamping.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        int b = 0;
        int a = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final float markerRadius = owner.getSizeHeight() / 2;

        crossItems.clear();

        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);

                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    a = quotes.indexOf(test1);
                    ax = a * TaChartFragment.getSizeWidth();
                    double scaled = test1.getBarValue() * height;
                    // Example: bar value 50, maxValue 200, height 100 gives scaled 5000, 5000/200
                    // = 25, so ay = 75.
                    ay = (float) (height - scaled / maxValue);

                    TrendLineView.HighLowMarker crossItem = owner.lineView.new HighLowMarker();
                    crossItem.update(ax, ay, TaChartFragment.getSizeWidth(), Color.BLUE, a, true, 0);
                    float endX = endIndex * TaChartFragment.getSizeWidth();
                    Log.e("jordan", "beginX" + ax + "end:" + endX + "mstart:" + startIndex * TaChartFragment.getSizeWidth());
                    crossItems.add(crossItem);
                }

                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    b = quotes.indexOf(test1);
                    bx = b * TaChartFragment.getSizeWidth();
                    double scaled = test1.getBarValue() * height;
                    by = (float) (height - scaled / maxValue);

                    TrendLineView.HighLowMarker crossItem = owner.lineView.new HighLowMarker();
                    crossItem.update(bx, by, TaChartFragment.getSizeWidth(), Color.BLUE, b, true, 0);
                    Log.e("jordan", "endX" + bx);
                    crossItems.add(crossItem);
                }
            }
        }

        for (TrendLineView.HighLowMarker crossItem : crossItems) {
            canvas.drawCircle(crossItem.getX() + markerRadius, crossItem.getY(), crossItem.getRadius(), innerMarkerPaint);
            canvas.drawCircle(crossItem.getX() + markerRadius, crossItem.getY(), crossItem.getRadius(), linePaint);
        }

        if (b == 0 || a == 0) {
            return;
        }

        if (ax < x || bx < x) {

            float temX = solveLinear(ax, bx, ay, by, 0, true);
            float temX2 = solveLinear(ax, bx, ay, by, hi, true);

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            canvas.drawLine(temX, 0, temX2, hi, paint);

        }
    }

    /**
     * Draws only the line through the begin and end points of the bar values.
     */
    private void drawBeginEndLine(Canvas canvas, float height) {
        // Computes the same points as drawBeginEndMarkers but draws no marker circles and leaves
        // crossItems untouched.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        int b = 0;
        int a = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        owner.getSizeHeight();

        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);

                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    a = quotes.indexOf(test1);
                    ax = a * TaChartFragment.getSizeWidth();
                    double scaled = test1.getBarValue() * height;
                    // Bar values are scaled from zero to maxValue, so a value equal to maxValue
                    // lands at y 0.
                    ay = (float) (height - scaled / maxValue);
                }

                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    b = quotes.indexOf(test1);
                    bx = b * TaChartFragment.getSizeWidth();
                    double scaled = test1.getBarValue() * height;
                    by = (float) (height - scaled / maxValue);
                }
            }
        }

        // Requires both begin and end bars to have been found at non-zero indices.
        if (a != 0 && b != 0) {
            if (ax < x || bx < x) {

                float temX = solveLinear(ax, bx, ay, by, 0, true);
                float temX2 = solveLinear(ax, bx, ay, by, hi, true);

                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);
                canvas.drawLine(temX, 0, temX2, hi, paint);
            }
        }
    }

    /**
     * Draws only the line through the begin and end points of the given value series.
     */
    private void drawBeginEndLineWithValues(Canvas canvas, float height, double[] markers) {
        // Line-only counterpart of drawBeginEndMarkersWithValues; it clears crossItems without
        // adding markers to it, so markers from an earlier marker call are dropped.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        int b = 0;
        int a = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float yy = getHeight() - 1;
        final double valueRange = maxValue - minValue;

        owner.getSizeHeight();

        crossItems.clear();

        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);
                // markers[i] is read for every quote, so the array must be at least as long as
                // quotes.
                double marker = markers[i];

                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    a = quotes.indexOf(test1);
                    ax = a * TaChartFragment.getSizeWidth();
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY = marker - minValue;
                        // Same min-to-max scaling and clamping as the marker version.
                        ay = (float) (height - ratioY * height / valueRange);

                        if (valueRange == 0) {
                            ay = yy / 2f + .5f;
                        } else if (ay >= yy) {
                            ay = yy + .5f;
                        } else if (ay < 0) {
                            ay = 0;
                        }
                    }
                }

                if (DateFormatter.toDateString(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    b = quotes.indexOf(test1);
                    bx = b * TaChartFragment.getSizeWidth();
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY2 = marker - minValue;
                        by = (float) (height - ratioY2 * height / valueRange);

                        if (valueRange == 0) {
                            by = yy / 2f + .5f;
                        } else if (by >= yy) {
                            by = yy + .5f;
                        } else if (by < 0) {
                            by = 0;
                        }
                        fillPaint.setColor(Color.YELLOW);
                    }
                }
            }
        }

        // No line unless both dates matched at non-zero indices and at least one point lies left
        // of the endIndex x position.
        if (a != 0 && b != 0) {
            if (ax < x || bx < x) {

                float temX = solveLinear(ax, bx, ay, by, 0, true);
                float temX2 = solveLinear(ax, bx, ay, by, hi, true);

                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);
                canvas.drawLine(temX, 0, temX2, hi, paint);
            }
        }
    }

    /**
     * Draws a value series as a connected line, scaled between minValue and maxValue.
     */
    private void drawLineSeries(Canvas canvas, int color, double[] values, float height) {
        // Points sit at the center of each bar slot: half a bar width in, then one bar width per
        // index.
        float x = TaChartFragment.getSizeWidth() / 2f;
        float step = TaChartFragment.getSizeWidth();
        float yy = getHeight() - 1;
        final double valueRange = maxValue - minValue;
        // A flat range would divide by zero, so nothing is drawn.
        if (valueRange == 0) {
            return;
        }
        // Clears any gradient left by drawGradientBars so the line uses the solid color.
        fillPaint.setShader(null);
        fillPaint.setColor(color);
        fillPaint.setStrokeWidth(3f);
        // Double.MIN_VALUE as lastY means no earlier point, so the first valid value only records
        // a position.
        double lastY = Double.MIN_VALUE;
        float lastX = 0;
        for (int i = TrendLineView.FIRST_INDEX; i < values.length; i++) {
            double value = values[i];
            if (value != Double.MIN_VALUE) {
                // Example: height 99, minValue 0, maxValue 10, value 4 gives 4*99/10 = 39.6, so y
                // = 59.4.
                float y = (float) (height - (value - minValue) * height / valueRange);
                if (valueRange == 0 && maxValue != 0 && minValue != 0) {
                    y = yy / 2f + .5f;
                } else if (y >= yy) {
                    y = yy + .5f;
                } else if (y < 0) {
                    y = 0;
                }
                // lastY is not reset on missing values, so the line joins the last drawn point to
                // the next valid one across any gap.
                if (lastY != Double.MIN_VALUE) {
                    canvas.drawLine(lastX, (float) lastY, x, y, fillPaint);
                }
                lastY = y;
                lastX = x;
            }
            // x advances even for missing values, keeping each point aligned with its index.
            x += step;
        }
    }

    private void drawLineSeries(Canvas canvas, int color, double[] values) {
        // Uses one pixel less than the view height as the plot height, so minValue maps to the
        // last pixel row.
        drawLineSeries(canvas, color, values, getHeight() - 1);
    }

    /**
     * Draws a value series as gradient filled bars from the bottom of the chart.
     */
    private void drawGradientBars(Canvas canvas, double[] values) {
        // Bars are scaled against maxValue alone, so a zero maximum skips drawing to avoid
        // dividing by zero.
        if (maxValue == 0) {
            return;
        }
        // Bar width comes from the owner's size height while the spacing between bars comes from
        // the size width.
        float barWidth = owner.getSizeHeight();
        float step = TaChartFragment.getSizeWidth();
        float bottom = getHeight();
        float x = 0;
        for (int i = TrendLineView.FIRST_INDEX; i < values.length; i++) {
            double value = values[i];
            if (value != Double.MIN_VALUE) {
                // Example: bottom 200, value 50, maxValue 100 gives top 100, a bar half the view
                // height.
                float top = (float) (bottom - value * bottom / maxValue);
                if (Quadetec.isTrendProduct()) {
                    // A new horizontal gradient is built for each bar so the colors run across
                    // that bar's own width; the trend flag picks which ColorPalette array is used.
                    barGradient = new LinearGradient(x, bottom, x + barWidth, bottom,
                            ColorPalette.trendBarColors, null, Shader.TileMode.CLAMP);
                } else {
                    barGradient = new LinearGradient(x, bottom, x + barWidth, bottom,
                            ColorPalette.barColors, null, Shader.TileMode.CLAMP);
                }
                fillPaint.setShader(barGradient);
                canvas.drawRect(x, top, x + barWidth, bottom, fillPaint);
            }
            // x steps for missing values too, so each bar stays at its index position.
            x += step;
        }
    }

    /**
     * Draws a dot at each quote's price, colored by the sign of the matching value.
     */
    private void drawDots(Canvas canvas, double[] values, double min, double max) {
        // min and max are the price bounds for the dots, not the maxValue and minValue fields.
        float step = TaChartFragment.getSizeWidth();
        float chartHeight = getHeight();
        final double range = max - min;
        if (range == 0) {
            return;
        }
        float radius = step / 2f;
        // Leaving one radius free at the top and bottom keeps every dot inside the view.
        float plotHeight = chartHeight - 2f * radius;
        fillPaint.setShader(null);
        // Reads prices from a copy of quotes, so changes to the list during the loop do not affect
        // this pass.
        List<QuoteCache.PriceBar> snapshot = new ArrayList<>(quotes);
        synchronized (snapshot) {
            float x = 0;
            for (int i = TrendLineView.FIRST_INDEX; i < values.length; i++) {
                if (values[i] != Double.MIN_VALUE) {
                    // Stops once the value index passes the last quote, since there is no price to
                    // place the dot.
                    if (i >= snapshot.size()) {
                        break;
                    }
                    float price = snapshot.get(i).getPriceValue();
                    double offset = (price - min) * plotHeight / range;
                    // Example: chartHeight 100, step 10 gives radius 5 and plotHeight 90; a price
                    // equal to min gives y 95, one equal to max gives y 5.
                    float y = (float) (plotHeight - offset) + radius;
                    // Zero or positive values use the positive color and negative values the
                    // negative color.
                    fillPaint.setColor(values[i] >= 0 ? ColorPalette.positiveColor : ColorPalette.negativeColor);
                    canvas.drawCircle(x + radius, y, radius, fillPaint);
                }
                x += step;
            }
        }
        snapshot.clear();
    }
}
