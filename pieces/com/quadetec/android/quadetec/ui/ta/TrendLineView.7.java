/*
 * Draws a price chart on an Android Canvas from a list of price bars, a list of gray placeholder
 * bars and settings held mostly in static fields, so every instance reads the same style,
 * indicator, start index and flags. onDraw works in a fixed order and stops early when its inputs
 * are missing. It draws the grid, then the base layer, price bands and price axis. Then it either
 * draws a single overlay mode and returns, or draws one indicator layer, the bars, the placeholder
 * bars, the trade marks, the section overlays and a final overlay. Every price maps to a y
 * coordinate as y = bottom - (price - minValue) * bottom / (maxValue - minValue), so larger prices
 * sit higher on screen.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;
import java.util.Comparator;
import java.util.List;

// Drawing pass of the trend line view: paints the price bars, the indicator layers
// and the optional overlays.
public class TrendLineView extends View {

    public static int sharedValue;
    public static int barSpacing = 6;

    /* constants */
    protected static final int colorGreen = Color.rgb(140, 180, 99);
    /**
     * Fill for flat candle bodies and for placeholder wicks when TabFragment.dayNightFlag is
     * false; COLOR_LIGHT_GRAY is used instead when the flag is true.
     */
    public static final int colorGray = Color.rgb(77, 77, 77);
    public static final int COLOR_LIGHT_GRAY = Color.rgb(179, 179, 179);

    /**
     * Selects the shape drawn for each bar in both bar loops of onDraw; ReKLine is handled by the
     * same branch as CANDLESTICK.
     */
    public static ChartStyle chartStyle = ChartStyle.CANDLESTICK;
    /**
     * Selects which single indicator method onDraw calls before the bars are painted; DEFAULT
     * matches no case, so no indicator is drawn.
     */
    public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
    /**
     * First index of dataList2 that is drawn; bars before it are skipped and take no horizontal
     * space. onDraw resets it to 0 in full-screen mode when no trend-line change is pending.
     */
    public static int startIndex = 0;
    public static boolean showCrosshair = false;
    /**
     * When false, onDraw stops right after the grid is drawn.
     */
    public static boolean drawEnabled = true;
    /**
     * One of the alternatives in the condition that enables the section overlays, and it only
     * counts outside full-screen mode.
     */
    public static boolean autoScale = true;
    public static boolean autoRange = true;
    double[] extraValues;
    double[] extraRow;
    double[] auxValues;
    /**
     * Compared against the size of the chart's main data; the section overlays are drawn only
     * while it is no larger than that size.
     */
    public int currentIndex;
    LinearGradient gradient;
    /**
     * Gradient colors for the current candle body, chosen again for each bar from the direction of
     * its price move.
     */
    int[] colorPair;
    /**
     * X coordinate where the first bar starts; the grid and price axis are also drawn from it.
     */
    private int leftPadding;
    Bitmap buyBitmap;
    Bitmap sellBitmap;
    /**
     * Bars drawn in color from startIndex onward; when null, onDraw returns before drawing even
     * the grid.
     */
    private List<PriceBar> dataList2;
    /**
     * When null or empty, onDraw draws nothing and only sets ChartPanel.dateScaleAllowed.
     */
    private List<PriceBar> allBars;
    private PriceBar lastItem;
    ChartPanel chart;
    MainValueView mainValueView;
    View anchorView;
    SubChart subChart;
    /**
     * maxValue and minValue bound the vertical price scale; their difference divides every y
     * mapping, so they must differ for finite coordinates.
     */
    public double maxValue;
    public double minValue;
    public double lastValue;
    /**
     * Used for the wick when the product is not the trend product, for the OHLC ticks and for the
     * trade marks.
     */
    private final Paint fillPaint2 = new Paint();
    /**
     * Wick color for the trend product, set per bar by getMoveColor, and gray for the placeholder
     * wicks.
     */
    private final Paint barPaint = new Paint();
    /**
     * Paint for the highlight layers: the recolored wick and the banded bodies of highlighted
     * bars.
     */
    private final Paint downPaint = new Paint();
    private final Paint strokePaint = new Paint();
    private final String labelText;
    /**
     * Placeholder bars drawn in gray after the real ones; onDraw iterates it directly, so it must
     * be non-null once dataList2 is set.
     */
    private List<PriceBar> emptyList;
    double[][] cache;
    double[][] indicatorValues;
    /**
     * Body paint for candles; it is not created here and must be assigned before a candle is
     * drawn. Its shader is replaced for every bar.
     */
    Paint fillPaint;
    public List<LineItem> trendLines;
    /**
     * Holds the last anchorView width seen by onDraw; a mismatch triggers one extra invalidate
     * pass before anything else is drawn.
     */
    private int cursorIndex;
    private PriceBar maxItem;

    /**
     * Orders trend lines ascending by getExtraValue, comparing them as boxed Float values.
     */
    public class ValueComparator implements Comparator {

        @Override
        public int compare(Object p1, Object p2) {
            return compareByValue((trendlinechart.TrendLine) p1, (trendlinechart.TrendLine) p2);
        }

        public int compareByValue(trendlinechart.TrendLine p1, trendlinechart.TrendLine p2) {
            // Float.compareTo places NaN after every other value and -0.0 before 0.0, unlike the
            // primitive comparison operators.
            return new Float(p1.getExtraValue()).compareTo(new Float(p2.getExtraValue()));
        }
    }

    /**
     * Immutable pairing of a float value with an integer position.
     */
    class ValueIndex {
        final float value;
        final int index;

        ValueIndex(float v, int i) {
            value = v;
            index = i;
        }
    }

    /**
     * Every constant except DEFAULT maps to one drawing method in the indicator switch of onDraw.
     */
    public enum IndicatorType {
        DEFAULT,
        MOVING_AVERAGE,
        SAR,
        BOLLINGER,
        EMA,
        EMA_PASS,
        TODAY_INDEX
    }

    public enum ChartStyle {
        CANDLESTICK,
        ReKLine,
        OHLC
    }

    @Override
    public void onDraw(Canvas canvasTrend) {
        super.onDraw(canvasTrend);
        // Without a chart panel nothing is drawn, not even the grid, and the date-scale flag is
        // left unchanged.
        if (chart == null)
            return;
        if (allBars == null || allBars.size() == 0) {
            // ChartPanel.dateScaleAllowed is set to true here, on the overlay-mode exit and at the
            // end of the method; the other early returns leave it untouched.
            ChartPanel.dateScaleAllowed = true;
            return;
        }
        if (dataList2 == null)
            return;

        // Draw axis
        float chartBottom = getHeight() - 16;
        // A fresh 1-pixel gray paint is built for every frame, and the theme grid color replaces
        // the gray for the trend product when dayNightFlag is set.
        Paint axisPaint = new Paint();
        axisPaint.setStrokeWidth(1.0f);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setAntiAlias(true);
        if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
            axisPaint.setColor(
                    getResources().getColor(AppResources.ColorRes.trendChartGridColor));
        }
        // The grid is drawn before the emptiness and drawEnabled checks, so an empty or disabled
        // chart still shows its grid.
        chart.drawGrid(canvasTrend, leftPadding, chartBottom, axisPaint);
        if (dataList2.isEmpty() && emptyList.isEmpty())
            return;
        if (drawEnabled == false)
            return;

        // Redraw once the anchor view has a new width
        if (cursorIndex != anchorView.getWidth()
                && !TabFragment.forceLandscape
                && FragmentTabActivity.fragmentsEnabled) {
            // On the first pass cursorIndex is 0 while the width is, for example, 720. It stores
            // 720, schedules a redraw and returns, and the next pass matches and goes on. The
            // check is skipped when forceLandscape is set or fragments are disabled.
            cursorIndex = anchorView.getWidth();
            invalidate();
            return;
        }

        // Becomes true as soon as any line whose type is not TrendPower_Line is found; an empty
        // line list leaves it false.
        boolean hasNoMouseLines = false;
        for (trendlinechart.TrendLine line : chart.trendChart.lines) {
            if (!line.getLineType().equals(
                    trendlinechart.TrendLineType.TrendPower_Line)) {
                hasNoMouseLines = true;
                break;
            }
        }
        // Marks the main chart modified when trend-line drawing is off and such a line exists, or
        // when trendlinechart.changed is set. Otherwise, in full-screen mode, the view is scrolled
        // back to the first bar.
        if ((trendlinechart.drawEnabled == false && hasNoMouseLines)
                || trendlinechart.changed) {
            chart.mainChart.setModified(true);
        } else if (TabFragment.chartFullScreen) {
            startIndex = 0;
            trendlinechart.indexOffset = 0;
        }
        // Canvas paints in call order, so the base layer goes first and the bands, axis and bars
        // land on top of it.
        drawBaseLayer(canvasTrend);
        if (trendlinechart.showLabels) {
            drawPriceBands(canvasTrend);
        }
        getWidth();

        chart.drawPriceAxis(canvasTrend, leftPadding, chartBottom, axisPaint, dataList2);

        // List-section items are drawn only in full-screen or news mode, with divergence shown,
        // the chart ready and neither block flag set; the server variant is used when the toggle
        // is enabled.
        if ((TabFragment.chartFullScreen || TabFragment.showNews)
                && DivergenceTachartActivity.showDivergence
                && chart.chartReady && TabFragment.blockFlagA == false
                && TabFragment.blockFlagB == false) {

            if (Quadetec.isToggleEnabled()) {
                setListSectionIteam_server(canvasTrend);
            } else {
                setListSectionIteam(canvasTrend);
            }
        }

        // In highlighted-button mode only one overlay is drawn: valueMode 0, 1 or 2 picks it, and
        // any other value draws none. The method then returns before the indicators, bars and
        // trade marks.
        if (TabFragment.buttonsHighlighted) {
            if (MainValueView.valueMode == 0) {
                drawTrendlines(canvasTrend);
            } else if (MainValueView.valueMode == 1) {
                drawDivergence(canvasTrend);
            } else if (MainValueView.valueMode == 2) {
                drawReKLineIcons(canvasTrend);
            }
            ChartPanel.dateScaleAllowed = true;
            return;
        }

        // Draw the candles themselves
        double priceRange = maxValue - minValue;
        float currentX = leftPadding; // global left margin
        // barWidth is the body width, and the wick sits at its center, candleWidth from the left
        // edge. wickGap is the step from one bar to the next, so the empty space between bodies is
        // wickGap minus barWidth.
        float barWidth = chart.getBarWidth();
        float candleWidth = barWidth / 2.0f;
        float wickGap = ChartPanel.getBarSpacing();
        int barIndex = currentIndex;

        // Indicators are painted before the bars, so the bars cover them where they overlap.
        switch (indicatorType) {
            case MOVING_AVERAGE:
                drawMovingAverages(canvasTrend);
                break;
            case SAR:
                drawIndicatorLines(canvasTrend);
                break;
            case BOLLINGER:
                drawIndicators(canvasTrend);
                break;
            case EMA:
                drawIndicatorLayer(canvasTrend);
                break;
            case EMA_PASS:
                drawIndicators2(canvasTrend);
                break;
            case TODAY_INDEX:
                drawBars2(canvasTrend);
                break;
            default:
                break;
        }

        if (TradeMarks.isEnabled()) {
            // The buy and sell bitmaps are loaded again on every frame while trade marks are
            // enabled.
            buyBitmap = BitmapLoader.loadBitmap(chart.hostActivity, AppResources.DrawableRes.buy);
            sellBitmap = BitmapLoader.loadBitmap(chart.hostActivity, AppResources.DrawableRes.sell);

            // The cast applies to wickGap before doubling, so a spacing of 7.6 gives 14. The size
            // is capped at half the chart height minus 10: with a spacing of 8 and chartBottom 184
            // it stays 16, below the cap of 82.
            int bitmapSize = (int) wickGap * 2;
            float chartHalfHeight = (chartBottom / 2.0f) - 10;
            if (bitmapSize > chartHalfHeight)
                bitmapSize = (int) chartHalfHeight;

            // A size of zero or less, from very tight spacing or a very short view, leaves the
            // bitmaps unscaled and not passed to TradeMarks.
            if (bitmapSize > 0) {
                buyBitmap = Bitmap.createScaledBitmap(buyBitmap,
                        bitmapSize, bitmapSize,
                        true);
                sellBitmap = Bitmap.createScaledBitmap(sellBitmap,
                        bitmapSize, bitmapSize,
                        true);
                TradeMarks.setBitmaps(buyBitmap, sellBitmap);
            }
        }
        // X starts at leftPadding and moves right by wickGap for each bar drawn.
        for (int dataIndex = startIndex; dataIndex < dataList2.size(); dataIndex++) {
            PriceBar currentBar = dataList2.get(dataIndex);
            double bottom = chartBottom;
            // highY is drawn half a pixel higher and lowY half a pixel lower, so the wick covers
            // the pixel rows at both ends of the range.
            float highY = (float) (bottom - (currentBar.getHigh() - minValue) * bottom / priceRange);
            float lowY = (float) (bottom - (currentBar.getLow() - minValue) * bottom / priceRange) + 0.5f;

            float openPrice = currentBar.getOpen();
            float closePrice = currentBar.getClose();

            fillPaint2.setColor(Color.BLUE);
            // The wick is drawn for every style, OHLC included, before the body or ticks; the
            // trend product colors it by direction, other products draw it in blue.
            barPaint.setColor(getMoveColor(openPrice, closePrice));

            if (Quadetec.isTrendProduct()) {
                canvasTrend.drawLine(currentX + candleWidth, highY - 0.5f,
                        currentX + candleWidth, lowY, barPaint);
            } else {
                canvasTrend.drawLine(currentX + candleWidth, highY - 0.5f,
                        currentX + candleWidth, lowY, fillPaint2);
            }

            // A highlighted bar gets its wick drawn again in one of two colors, picked by whether
            // it closed below its open.
            boolean reKLineDown = currentBar.isHighlighted();

            // Marks are drawn only for the stock whose code matches the TradeMarks commodity. They
            // sit one full gap left of the bar when visible, or half a gap plus one pixel left
            // otherwise. The third loop below repeats these calls at the same positions, so the
            // marks end up above all bodies.
            if (TradeMarks.isEnabled() && chart.getStock().getCode().equals(
                    TradeMarks.getCommodityId())) {
                if (TradeMarks.isVisible()) {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap, chartBottom, dataList2.get(
                            dataIndex).getTime(), chart.getPeriod());
                } else {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap / 2.0f - 1, chartBottom,
                            dataList2.get(dataIndex).getTime(), chart
                                    .getPeriod());
                }
            }

            if (reKLineDown) {
                if (openPrice > closePrice) {
                    downPaint.setColor(Color.parseColor("#FF7F00"));
                } else {
                    downPaint.setColor(Color.parseColor("#00FFFF"));
                }
                canvasTrend.drawLine(currentX + candleWidth, highY - 0.5f,
                        currentX + candleWidth, lowY, downPaint);
            }
            float openY = (float) (bottom - (openPrice - minValue) * bottom / priceRange);
            float closeY = (float) (bottom - (closePrice - minValue) * bottom / priceRange);
            switch (chartStyle) {
                case ReKLine:
                case CANDLESTICK: {
                    fillPaint.setStyle(Paint.Style.FILL);
                    // barBottom takes the lower edge on screen, barTop the upper one
                    float barBottom = openY;
                    float barTop = closeY;
                    if (openPrice > closePrice) {
                        colorPair = ColorPalette.gradientColorPairB;
                        barBottom = closeY;
                        barTop = openY;
                    } else if (openPrice < closePrice) {
                        colorPair = ColorPalette.gradientColorPairA;
                    } else {
                        colorPair = ColorPalette.colorBand1;
                        barBottom = closeY;
                        barTop = openY;
                    }

                    float barLeft = currentX;
                    float barRight = currentX + barWidth;
                    float barBottomAdj = barBottom + 0.5f;
                    int gradientY = (int) barBottomAdj;

                    // A flat body would have no height, so it is given 2 pixels by raising its
                    // top.
                    if (barTop == barBottom)
                        barTop -= 2.0f;

                    // Flat bars get a solid gray that depends on the theme. Others get a gradient
                    // whose two points share one y, so the colors change from left to right across
                    // the body.
                    if (openPrice == closePrice) {
                        fillPaint.setShader(null);
                        fillPaint
                                .setColor(TabFragment.dayNightFlag ? COLOR_LIGHT_GRAY : colorGray);
                    } else {
                        gradient = new LinearGradient(barLeft, gradientY,
                                barRight, gradientY, colorPair, null,
                                Shader.TileMode.CLAMP);
                        fillPaint.setShader(gradient);
                    }

                    // The body is widened by half a pixel at the top and at the bottom, matching
                    // the wick.
                    float barTopAdj = barTop - 0.5f;
                    canvasTrend.drawRect(barLeft, barTopAdj, barRight,
                            barBottomAdj, fillPaint);

                    // A highlighted falling body is filled once, then twelve more times with
                    // rectangles anchored at its top, each a thirteenth shorter. Later fills cover
                    // earlier ones, leaving thirteen bands. Example: a height of 26 gives bottoms
                    // at top+24, +22, down to +2, so each band is 2 pixels.
                    if (currentBar.isHighlighted()) {
                        if (openPrice > closePrice) {
                            downPaint.setColor(Color.parseColor("#FFFF00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barBottomAdj, downPaint);
                            downPaint.setColor(Color.parseColor("#FFE700"));
                            float bodyHeight = barBottomAdj - barTopAdj;
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 12 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FFD200"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 11 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FFBD00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 10 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FFA800"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 9 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF9300"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 8 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF7E00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 7 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF6900"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 6 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF5400"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 5 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF3F00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 4 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF2A00"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 3 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF1500"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 2 / 13,
                                    downPaint);
                            downPaint.setColor(Color.parseColor("#FF0000"));
                            canvasTrend.drawRect(barLeft, barTopAdj,
                                    barRight, barTopAdj + bodyHeight * 1 / 13,
                                    downPaint);
                            // Leaves the switch, so the rising-bar banding below is skipped for
                            // falling bars.
                            break;
                        }
                        // Highlighted rising and flat bodies are banded the same way with a
                        // different color sequence, and the band edges are written to the error
                        // log under the tag ChartDebug.
                        downPaint.setColor(Color.parseColor("#0000FF"));
                        Log.e("ChartDebug", "topY" + barTopAdj + "bottomY"
                                + barBottomAdj);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barBottomAdj, downPaint);
                        downPaint.setColor(Color.parseColor("#0015FF"));

                        float bodyHeight = barBottomAdj - barTopAdj;
                        float segment12 = barTopAdj + bodyHeight * 12 / 13;
                        Log.e("ChartDebug", "topY" + barTopAdj + "consultY"
                                + segment12);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment12, downPaint);
                        downPaint.setColor(Color.parseColor("#002AFF"));
                        float segment11 = barTopAdj + bodyHeight * 11 / 13;
                        Log.e("ChartDebug", "consultY" + segment11);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment11, downPaint);
                        downPaint.setColor(Color.parseColor("#003FFF"));
                        float segment10 = barTopAdj + bodyHeight * 10 / 13;
                        Log.e("ChartDebug", "consultY" + segment10);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment10, downPaint);
                        downPaint.setColor(Color.parseColor("#0054FF"));
                        float segment9 = barTopAdj + bodyHeight * 9 / 13;
                        Log.e("ChartDebug", "consultY" + segment9);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment9, downPaint);
                        downPaint.setColor(Color.parseColor("#0069E1"));
                        float segment8 = barTopAdj + bodyHeight * 8 / 13;
                        Log.e("ChartDebug", "consultY" + segment8);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment8, downPaint);
                        downPaint.setColor(Color.parseColor("#007EE1"));
                        float segment7 = barTopAdj + bodyHeight * 7 / 13;
                        Log.e("ChartDebug", "consultY" + segment7);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment7, downPaint);
                        downPaint.setColor(Color.parseColor("#0093E1"));
                        float segment6 = barTopAdj + bodyHeight * 6 / 13;
                        Log.e("ChartDebug", "consultY" + segment6);
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, segment6, downPaint);
                        downPaint.setColor(Color.parseColor("#00A8E1"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 5 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00BDFF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 4 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00D2FF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 3 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00E7FF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 2 / 13,
                                downPaint);
                        downPaint.setColor(Color.parseColor("#00FFFF"));
                        canvasTrend.drawRect(barLeft, barTopAdj,
                                barRight, barTopAdj + bodyHeight * 1 / 13,
                                downPaint);
                    }
                    break;
                }
                // The open tick runs from the left edge to the middle and the close tick from one
                // pixel right of the middle to the right edge; the vertical line is the wick
                // already drawn above.
                case OHLC: {
                    float barMid = currentX + candleWidth;
                    canvasTrend.drawLine(currentX, openY, barMid, openY, fillPaint2);
                    canvasTrend.drawLine(barMid + 1, closeY,
                            currentX + barWidth, closeY, fillPaint2);
                    break;
                }
                default:
                    break;
            }
            // Advances by the bar step, not the body width, so the bars keep even spacing.
            currentX += wickGap;
        }

        // Gray level of the placeholder ticks: 100 when dayNightFlag is set, 176 otherwise.
        int emptyGray = TabFragment.dayNightFlag ? 100 : 176;
        fillPaint2.setColor(Color.rgb(emptyGray, emptyGray, emptyGray));
        barPaint.setColor(TabFragment.dayNightFlag ? COLOR_LIGHT_GRAY
                : colorGray);
        fillPaint.setStyle(Paint.Style.FILL);

        // currentX continues from where the real bars ended, so the placeholders appear to their
        // right.
        for (PriceBar bar : emptyList) {
            switch (chartStyle) {
                case ReKLine:
                case CANDLESTICK: {
                    double bottom = chartBottom;

                    // Draw high-low vertical line
                    float lineX = currentX + candleWidth;
                    // Placeholder wicks use the gray barPaint and get the same half-pixel
                    // extension at each end as real bars.
                    canvasTrend.drawLine(lineX,
                            (float) (bottom - (bar.getHigh() - minValue) * bottom / priceRange) - 0.5f,
                            lineX,
                            (float) (bottom - (bar.getLow() - minValue) * bottom / priceRange) + 0.5f,
                            barPaint);

                    // Draw open-close bar
                    float barTop = (float) (bottom - (bar.getOpen() - minValue) * bottom / priceRange);
                    float barBottom = (float) (bottom - (bar.getClose() - minValue) * bottom / priceRange);

                    // Swaps so that barTop holds the smaller y; a flat placeholder is raised by 1
                    // pixel, not the 2 used for real bars.
                    if (barTop > barBottom) {
                        float swap = barTop;
                        barTop = barBottom;
                        barBottom = swap;
                    } else if (barTop == barBottom) {
                        barTop -= 1.0f;
                    }

                    float barRight = currentX + barWidth;
                    double doubleBarBottom = barBottom;
                    // Adding 0.5 before the int cast rounds the gradient row to the nearest pixel.
                    float gradientY = (int) (doubleBarBottom + 0.5);
                    // Every placeholder body uses ColorPalette.colorBand5, whatever the direction
                    // of its price move.
                    gradient = new LinearGradient(currentX, gradientY,
                            barRight, gradientY,
                            ColorPalette.colorBand5, null,
                            Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvasTrend.drawRect(currentX, barTop - 0.5f,
                            barRight, barBottom + 0.5f,
                            fillPaint);
                    break;
                }
                // Placeholders have no earlier wick pass, so this branch draws the high-low line
                // itself after the ticks.
                case OHLC: {
                    double bottom = chartBottom;
                    float openY = (float) (bottom - (bar.getOpen() - minValue) * bottom / priceRange);
                    float closeY = (float) (bottom - (bar.getClose() - minValue) * bottom / priceRange);
                    float barMid = currentX + candleWidth;
                    canvasTrend.drawLine(currentX, openY, barMid, openY,
                            fillPaint2);
                    canvasTrend.drawLine(barMid + 1, closeY,
                            currentX + barWidth, closeY,
                            fillPaint2);

                    canvasTrend.drawLine(barMid,
                            (float) (bottom - (bar.getHigh() - minValue) * bottom / priceRange) - 0.5f,
                            barMid,
                            (float) (bottom - (bar.getLow() - minValue) * bottom / priceRange) + 0.5f,
                            barPaint);
                    break;
                }
                default:
                    break;
            }
            currentX += wickGap;
        }
        // Third pass: blue paint and x reset to leftPadding, so the trade marks are drawn again in
        // the same places, on top of all bodies and placeholders.
        fillPaint2.setColor(Color.BLUE);
        currentX = leftPadding;
        for (int dataIndex = startIndex; dataIndex < dataList2
                .size(); dataIndex++) {
            if (TradeMarks.isEnabled()
                    && chart.getStock().getCode().equals(
                    TradeMarks.getCommodityId())) {
                if (TradeMarks.isVisible()) {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap, chartBottom, dataList2.get(
                            dataIndex).getTime(), chart.getPeriod());
                } else {
                    TradeMarks.drawMarks(canvasTrend, fillPaint2, currentX
                            - wickGap / 2.0f - 1, chartBottom,
                            dataList2.get(dataIndex).getTime(), chart
                                    .getPeriod());
                }
            }
            currentX += wickGap;
        }

        // Section overlays need divergence shown, a ready chart and currentIndex within the main
        // data. They also need one of four conditions: a completed trend chart in alternate draw
        // mode, full screen in alternate draw mode without the crosshair, autoScale outside full
        // screen, or news mode.
        if ((trendlinechart.completed && trendlinechart.altDrawMode
                || TabFragment.chartFullScreen && trendlinechart.altDrawMode && !showCrosshair
                || autoScale && !TabFragment.chartFullScreen
                || TabFragment.showNews)
                && DivergenceTachartActivity.showDivergence
                && chart.chartReady
                && currentIndex <= chart.getMainData().size()) {
            // Outside news and full-screen mode the sections are drawn directly. Otherwise the
            // list sections are drawn only while the bar count is unchanged. In both cases the
            // server variant is used when the toggle is enabled.
            if (!TabFragment.showNews && !TabFragment.chartFullScreen) {
                if (Quadetec.isToggleEnabled()) {
                    drawSectionServer(canvasTrend);
                } else {
                    drawSection(canvasTrend);
                }
            } else if (chart.barCountChanged == false) {
                if (Quadetec.isToggleEnabled()) {
                    setListSection_server(canvasTrend);
                } else {
                    setListSection(canvasTrend);
                }
            }
        }

        // Channel navigation and footer updates run only for products that have them, after all
        // chart drawing.
        if (Quadetec.hasChannelNav()) {
            updateChannelNav();
        }
        if (Quadetec.hasChannelFooter()) {
            updateChannelFooter();
        }
        // Drawn last so the overlay lies above every earlier layer.
        drawOverlay(canvasTrend);

        ChartPanel.dateScaleAllowed = true;
    }
}
