/*
 * Finds pivot highs and lows in a list of price bars, maps them to pixel positions on this Android
 * View, and in support mode fits a high and a low trend line through them. drawTrendLines2 reads
 * the price range (minValue/maxValue), the view height, the bar lists dataList2 and allBars, and
 * many static mode flags on TabFragment, TaChartFragment and trendlinechart. It then finds pivots
 * with a fixed look-ahead window, adds edge points, and may filter and draw the markers list as
 * circles. Finally it hands the chosen endpoints to chart.trendChart and returns the ValueIndex
 * from anchorBetween. The fields chart, dataList2, allBars, minValue and maxValue must be set
 * before drawing, since every position is derived from them.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.Period;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Price chart view: works out and draws the trend lines and high/low markers over the price bars.
public class TrendLineView extends View {
    public static int barSpacing = 6;
    public static final int colorGray = Color.rgb(77, 77, 77);
    public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
    /**
     * Bar offset of the visible window: marker circles subtract startIndex times the per-bar width
     * from their stored x, so they move with the scrolled chart.
     */
    public static int startIndex = 0;
    // When set, pivots always use the close price instead of the body top/bottom.
    public static boolean closeBased = false;
    /**
     * Turns on both gap filters: the one applied while scanning for pivots (within minGap bars)
     * and the re-sort and re-filter pass run before trend lines are fitted (within usedGap bars).
     */
    private static boolean enableSupportFilter = true;
    /**
     * When on, marker circles at the same rounded height with nearly equal getShape values are
     * merged before drawing.
     */
    private static boolean enableDedupe = true;
    /**
     * When off, support mode skips buildTrendLines, and the raw pivot lists are left for the later
     * size checks.
     */
    private static boolean enableSupportLines = true;
    /**
     * Together with TabFragment.chartFullScreen, this makes drawTrendLines2 show the title and
     * require chart.trendChart.loadLines2() to succeed before it does anything else.
     */
    public static boolean autoRange = true;
    double[] redPrices;
    double[] bluePrices;
    double[] greenPrices;
    double[] yellowPrices;
    double[] purplePrices;
    public int currentIndex;
    /**
     * Horizontal offset in pixels added to every marker x before drawing.
     */
    private int leftPadding;
    /**
     * Set to true when markers are reset after a move, just before invalidate() asks for a redraw.
     */
    private boolean isLoaded;
    /**
     * Bar list whose positions give x: a bar's dataList2 index times
     * TaChartFragment.getSizeWidth() is its stored x.
     */
    private List<PriceBar> dataList2;
    /**
     * Bar list whose positions are the pivot indices, so gap tests and the middle-of-range test
     * compare positions in allBars, not in the scanned sublist.
     */
    private List<PriceBar> allBars;
    TaChartFragment chart;
    MainValueView valueView;
    SubChart subChart;
    SubChart topSubChart;
    /**
     * Top of the price range mapped to y = 0; together with minValue it gives the divisor maxValue
     * - minValue, so the two must differ for finite y values.
     */
    public double maxValue;
    /**
     * Price mapped to the bottom of the drawable height (getHeight() - 16).
     */
    public double minValue;
    public double lastValue;
    double[] priceValues;
    /**
     * Fill paint for marker circles; its color is set per marker just before each drawCircle call.
     */
    private final Paint fillPaint2 = new Paint();
    /**
     * Outline paint for marker circles, reconfigured as a 3-pixel anti-aliased stroke on each call
     * to drawTrendLines2.
     */
    private final Paint strokePaint = new Paint();
    private List<PriceBar> dataList;
    double[][] priceTable;
    double[][] indicatorTable;
    /**
     * Marker circles for the high/low points; drawTrendLines2 replaces this list with its filtered
     * copy and clears it when editing restarts or a marker has moved.
     */
    public List<HighLowMarker> markers;
    /**
     * Look-ahead window size for confirming a pivot; drawTrendLines2 sets it to 4 on each call and
     * narrows it to 2 when the first pass finds too few pivots.
     */
    private int lineCount;
    public List<DrawnLine> trendLines;
    final LineCalculator calculator;

    /**
     * Raw Comparator ordering trendlinechart.TrendLine objects by getExtraValue, smallest first;
     * any other element type makes the cast throw ClassCastException.
     */
    public class ValueComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByValue((trendlinechart.TrendLine) obj1, (trendlinechart.TrendLine) obj2);
        }

        /**
         * Boxes both values as Float and uses Float.compareTo, so NaN sorts after every number and
         * -0.0 before 0.0.
         */
        public int compareByValue(trendlinechart.TrendLine foo, trendlinechart.TrendLine bar) {
            return new Float(foo.getExtraValue()).compareTo(new Float(bar.getExtraValue()));
        }
    }

    /**
     * Immutable value and bar index pair; drawTrendLines2 returns one, from anchorBetween, or
     * null.
     */
    class ValueIndex {
        final float value;
        final int index;

        ValueIndex(float value2, int index2) {
            this.value = value2;
            this.index = index2;
        }
    }

    public enum IndicatorType {
        DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX;
    }

    public enum ChartStyle {
        CANDLESTICK, ReKLine, OHLC
    }

    /**
     * Finds the pivot highs and lows of the given bars, draws the high/low markers and, in
     * support mode, fits the resistance and support lines through them.
     */
    private ValueIndex drawTrendLines2(Canvas canvas, List<PriceBar> barList, boolean pairMode,
                                       boolean allowDraw) {
        // Each early return yields null and draws nothing: either blocking flag set, a product
        // without trend support, or no bars.
        if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
            return null;
        }
        if (!Quadetec.isTrendProduct()) {
            return null;
        }
        if (barList.size() == 0) {
            return null;
        }
        // Line loading is needed in two cases: auto range in full screen, or future mode while the
        // chart period equals the period stored for the default portfolio item.
        if ((autoRange && TabFragment.chartFullScreen)
                || (TabFragment.futureMode && TaChartFragment.period.equals(Period.valueOf(PreferenceStore
                .getInstance(Quadetec.appContext()).getPeriodName(PortfolioManager.getDefaultItem()))))) {
            this.chart.titleText.setVisibility(View.VISIBLE);
            // If the saved lines cannot be loaded, the whole pass is abandoned with null, leaving
            // the title shown.
            if (!this.chart.trendChart.loadLines2()) {
                return null;
            }
            // In full-screen high/low picking, the second layout is hidden, the title shrinks to a
            // tip text and the action buttons are disabled while points are chosen.
            if (TabFragment.chartFullScreen && TaChartFragment.actionMode == trendlinechart.ChannelType.SetHighLowPoint) {
                this.chart.chartLayout2.setVisibility(View.INVISIBLE);
                this.chart.titleText.setTextSize(0, getResources().getDimension(R.dimen.tachart_Q98_action_textsize_us_small));
                this.chart.titleText.setText(R.string.Q98K_LBCS_channel_highlow_tips);
                this.chart.setActionButtonsEnabled(false);
            }
        }
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        // Price span used as the divisor of every y mapping; with maxValue equal to minValue the
        // double division gives an infinite or NaN y instead of throwing.
        double lowLevelHigh = maxValue - minValue;
        // Drawable height used by y = chartHeight - (price - minValue) * chartHeight / range; with
        // a height of 216, minValue 10 and maxValue 20, a price of 15 maps to 200 - 5 * 200 / 10 =
        // 100, and 20 maps to 0 at the top.
        float chartHeight = getHeight() - 16;
        // Half a candle width, added later so each circle sits over the candle centre rather than
        // its left edge.
        float halfCandleWidth = this.chart.getCandleWidth() / 2.0f;
        Color.parseColor("#87CEFA");
        strokePaint.setStrokeWidth(3.0f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(-16777216);
        // Scanning works on this copy; the edge-point step and the marker calculator also read it,
        // while barList itself goes to the line builders.
        List<PriceBar> priceBarList = new ArrayList<>(barList);
        // A pending edit reset runs once: markers are dropped, then either only unfinished lines
        // or, in full screen without news, every line is cleared, and the flag is lowered.
        if (trendlinechart.editing2) {
            markers.clear();
            if (!TabFragment.chartFullScreen || TabFragment.showNews) {
                this.chart.trendChart.clearUnfinishedPower();
            } else {
                this.chart.trendChart.lines.clear();
            }
            trendlinechart.editing2 = false;
        }
        // First pass needs a pivot to beat the next 3 bars (bars i+1 to i+3); the retry pass
        // lowers this to 1 bar.
        this.lineCount = 4;
        // Merged pivot results of the latest pass; each pass replaces them rather than adding to
        // them.
        List<Float> highXs = new ArrayList<>();
        List<Float> highYs = new ArrayList<>();
        List<Integer> highIndices = new ArrayList<>();
        List<Float> lowXs = new ArrayList<>();
        List<Float> lowYs = new ArrayList<>();
        List<Integer> lowIndices = new ArrayList<>();
        // Price a new candidate must beat (highs) or undercut (lows); each scan resets it from its
        // starting bar, and it changes only when a pivot is confirmed.
        float referencePrice = 0.0f;
        // Minimum spacing, in allBars positions, between two kept pivots of one kind during
        // scanning: 5 on the first pass, 2 on the retry.
        int minGap = 5;
        // Spacing passed to the later re-filter; both loop exits store minGap after it has been
        // lowered to 2, so it leaves the loop as 2.
        int usedGap;

        // Runs at most two passes: one with window 4 and gap 5, then, only if either merged list
        // has fewer than 2 pivots, one with window 2 and gap 2.
        while (true) {
            // Tested at the top, so after a successful first pass the loop exits here, with minGap
            // already lowered to 2.
            if (highIndices.size() >= 2 && lowIndices.size() >= 2) {
                usedGap = minGap;
                break;
            }
            // Forward-scan results; the R lists below hold the backward-scan results of this pass.
            List<Float> highX = new ArrayList<>();
            List<Float> highY = new ArrayList<>();
            List<Float> lowX = new ArrayList<>();
            List<Float> lowY = new ArrayList<>();
            List<Integer> highIdx = new ArrayList<>();
            List<Integer> lowIdx = new ArrayList<>();
            List<Float> highXR = new ArrayList<>();
            List<Float> highYR = new ArrayList<>();
            List<Float> lowXR = new ArrayList<>();
            List<Float> lowYR = new ArrayList<>();
            List<Integer> highIdxR = new ArrayList<>();
            List<Integer> lowIdxR = new ArrayList<>();

            // Pivot highs, scanning forward
            for (int i = 0; i < priceBarList.size(); i++) {
                PriceBar bar = priceBarList.get(i);
                float price;
                // A high is measured at the body top: close for a rising bar, open otherwise, or
                // always close when closeBased is set; rounding to 3 decimals makes 12.3456 and
                // 12.3462 both 12.346, so they tie.
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                // The first bar seeds the reference, so a later candidate must exceed it; after
                // each confirmation the pass only accepts higher prices, giving pivots that rise
                // left to right.
                if (i == 0) {
                    referencePrice = price;
                }
                // The last bar has no bars after it to test, so it counts as a pivot as soon as it
                // beats the reference, subject only to the gap filter.
                if (i == priceBarList.size() - 1 && price > referencePrice) {
                    // Pixel x is the bar's position in dataList2 times the per-bar width; y uses
                    // the same body-top price as the pivot test, unrounded.
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    // Two highs closer than minGap positions keep only the higher one: with a kept
                    // high at position 40 and y 80, a new one at 43 with y 60 replaces it (higher
                    // price, smaller y), while one with y 90 is dropped.
                    if (enableSupportFilter && highIdx.size() != 0
                            && highIdx.get(highIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                        if (!(highY.get(highY.size() - 1) >= yPos)) {
                            add = false;
                        } else {
                            highIdx.remove(highIdx.size() - 1);
                            highX.remove(highX.size() - 1);
                            highY.remove(highY.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        highIdx.add(allBars.indexOf(bar));
                        highX.add(xPos);
                        highY.add(yPos);
                        break;
                    }
                } else if (price > referencePrice || i == 0) {
                    // Window end, exclusive: with 20 bars and window 4, bar 5 checks bars 6 to 8;
                    // near the end, bar 17 has fewer than 4 bars after it, so the end becomes 20
                    // and bars 18 and 19 are checked.
                    int reachable = this.lineCount + i;
                    if (priceBarList.size() - 1 - i < this.lineCount) {
                        reachable = priceBarList.size();
                    }
                    // A single bar list gives an empty range here, so one bar never yields a
                    // pivot.
                    for (int j = i + 1; j < reachable && j < priceBarList.size(); j++) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() > neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        // An equal or higher neighbour disqualifies the candidate, so ties at the
                        // rounded price never form a high.
                        if (neighborPrice >= price) {
                            break;
                        }
                        // Confirmation happens only on the last bar of the window, once every
                        // earlier neighbour has been strictly lower.
                        if (price > neighborPrice && j == reachable - 1) {
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && highIdx.size() != 0
                                    && highIdx.get(highIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                                if (!(highY.get(highY.size() - 1) >= yPos)) {
                                    add = false;
                                } else {
                                    highIdx.remove(highIdx.size() - 1);
                                    highX.remove(highX.size() - 1);
                                    highY.remove(highY.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                highIdx.add(allBars.indexOf(bar));
                                highX.add(xPos);
                                highY.add(yPos);
                                referencePrice = price;
                                break;
                            }
                            // Even a candidate dropped by the gap filter raises the reference, so
                            // later candidates must beat it too.
                            referencePrice = price;
                        }
                    }
                }
            }
            allBars.indexOf(priceBarList.get(priceBarList.size() / 2));
            // Pivot lows, scanning forward
            for (int i = 0; i < priceBarList.size(); i++) {
                PriceBar bar = priceBarList.get(i);
                float price;
                // A low is measured at the body bottom: close for a falling bar, open otherwise,
                // or always close when closeBased is set.
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                if (i == 0) {
                    referencePrice = price;
                }
                // Mirror of the last-bar case for highs: the final bar becomes a low if it is
                // below the reference, so this pass yields lows falling from left to right.
                if (i == priceBarList.size() - 1 && price < referencePrice) {
                    fillPaint2.setColor(Color.GREEN);
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    // Within minGap positions, a new low replaces the kept one only if its y is
                    // equal or larger, meaning a price at or below it; otherwise it is dropped.
                    if (enableSupportFilter && lowIdx.size() != 0
                            && lowIdx.get(lowIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                        if (!(lowY.get(lowY.size() - 1) <= yPos)) {
                            add = false;
                        } else {
                            lowIdx.remove(lowIdx.size() - 1);
                            lowX.remove(lowX.size() - 1);
                            lowY.remove(lowY.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        lowX.add(xPos);
                        lowY.add(yPos);
                        lowIdx.add(allBars.indexOf(bar));
                        break;
                    }
                } else if (price < referencePrice || i == 0) {
                    int reachable = this.lineCount + i;
                    if (priceBarList.size() - 1 - i < this.lineCount) {
                        reachable = priceBarList.size();
                    }
                    for (int j = i + 1; j < reachable && j < priceBarList.size(); j++) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() < neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        if (neighborPrice <= price) {
                            break;
                        }
                        if (price < neighborPrice && j == reachable - 1) {
                            fillPaint2.setColor(Color.GREEN);
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && lowIdx.size() != 0
                                    && lowIdx.get(lowIdx.size() - 1) + minGap >= allBars.indexOf(bar)) {
                                if (!(lowY.get(lowY.size() - 1) <= yPos)) {
                                    add = false;
                                } else {
                                    lowIdx.remove(lowIdx.size() - 1);
                                    lowX.remove(lowX.size() - 1);
                                    lowY.remove(lowY.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                lowX.add(xPos);
                                lowY.add(yPos);
                                lowIdx.add(allBars.indexOf(bar));
                                referencePrice = price;
                                break;
                            }
                            referencePrice = price;
                        }
                    }
                }
            }
            // Pivot highs, scanning backward
            for (int i = priceBarList.size() - 1; i >= 0; i--) {
                PriceBar bar = priceBarList.get(i);
                float price;
                // Same body-top price as the forward scan, but this pass starts at the last bar
                // and walks back, so it finds highs that rise from right to left.
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                // The last bar seeds the reference for the backward pass.
                if (i == priceBarList.size() - 1) {
                    referencePrice = price;
                }
                // The first bar has no earlier bars to test, so it qualifies as a high once it
                // beats the reference.
                if (i == 0 && price > referencePrice) {
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    // Scanning backward, the kept pivot has the larger position: with the last
                    // kept at 50 and minGap 5, position 47 counts as too close because 50 - 5 <=
                    // 47.
                    if (enableSupportFilter && highIdxR.size() != 0
                            && highIdxR.get(highIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                        if (!(highYR.get(highYR.size() - 1) >= yPos)) {
                            add = false;
                        } else {
                            highIdxR.remove(highIdxR.size() - 1);
                            highXR.remove(highXR.size() - 1);
                            highYR.remove(highYR.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        highIdxR.add(allBars.indexOf(bar));
                        highXR.add(xPos);
                        highYR.add(yPos);
                        break;
                    }
                } else if (price > referencePrice || i == priceBarList.size() - 1) {
                    // Window start, inclusive: with window 4, bar 10 checks bars 9, 8 and 7, and
                    // bars below 3 are clipped to start at 0.
                    int reachable = i - this.lineCount + 1;
                    if (i - this.lineCount + 1 < 0) {
                        reachable = 0;
                    }
                    for (int j = i - 1; j >= reachable && j >= 0; j--) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() > neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        if (neighborPrice >= price) {
                            break;
                        }
                        // Confirmation happens on the earliest bar of the window, once all nearer
                        // bars were strictly lower.
                        if (price > neighborPrice && j == reachable) {
                            fillPaint2.setColor(Color.YELLOW);
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && highIdxR.size() != 0
                                    && highIdxR.get(highIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                                if (!(highYR.get(highYR.size() - 1) >= yPos)) {
                                    add = false;
                                } else {
                                    highIdxR.remove(highIdxR.size() - 1);
                                    highXR.remove(highXR.size() - 1);
                                    highYR.remove(highYR.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                highIdxR.add(allBars.indexOf(bar));
                                highXR.add(xPos);
                                highYR.add(yPos);
                                referencePrice = price;
                                break;
                            }
                            referencePrice = price;
                        }
                    }
                }
            }
            // Pivot lows, scanning backward
            for (int i = priceBarList.size() - 1; i >= 0; i--) {
                PriceBar bar = priceBarList.get(i);
                float price;
                // Backward low scan: same body-bottom price, finding lows that fall from right to
                // left.
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    price = Math.round(bar.getOpen() * 1000.0f) / 1000.0f;
                } else {
                    price = Math.round(bar.getClose() * 1000.0f) / 1000.0f;
                }
                if (i == priceBarList.size() - 1) {
                    referencePrice = price;
                }
                // The first bar qualifies as a low once it undercuts the reference.
                if (i == 0 && price < referencePrice) {
                    float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                    float yPos;
                    if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                        yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                    } else {
                        yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                    }
                    boolean add;
                    // Same backward gap rule as the highs, keeping the lower of two close lows.
                    if (enableSupportFilter && lowIdxR.size() != 0
                            && lowIdxR.get(lowIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                        if (!(lowYR.get(lowYR.size() - 1) <= yPos)) {
                            add = false;
                        } else {
                            lowIdxR.remove(lowIdxR.size() - 1);
                            lowXR.remove(lowXR.size() - 1);
                            lowYR.remove(lowYR.size() - 1);
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        lowXR.add(xPos);
                        lowYR.add(yPos);
                        lowIdxR.add(allBars.indexOf(bar));
                        break;
                    }
                } else if (price < referencePrice || i == priceBarList.size() - 1) {
                    // Same clipped window as the backward high scan, here requiring every earlier
                    // neighbour in it to be strictly higher.
                    int reachable = i - this.lineCount + 1;
                    if (i - this.lineCount + 1 < 0) {
                        reachable = 0;
                    }
                    for (int j = i - 1; j >= reachable; j--) {
                        PriceBar neighbor = priceBarList.get(j);
                        float neighborPrice;
                        if (!(neighbor.getClose() < neighbor.getOpen()) && !closeBased) {
                            neighborPrice = Math.round(neighbor.getOpen() * 1000.0f) / 1000.0f;
                        } else {
                            neighborPrice = Math.round(neighbor.getClose() * 1000.0f) / 1000.0f;
                        }
                        if (neighborPrice <= price) {
                            break;
                        }
                        if (price < neighborPrice && j == reachable) {
                            fillPaint2.setColor(Color.GREEN);
                            float xPos = (float) dataList2.indexOf(bar) * TaChartFragment.getSizeWidth();
                            float yPos;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yPos = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                            } else {
                                yPos = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / lowLevelHigh);
                            }
                            boolean add;
                            if (enableSupportFilter && lowIdxR.size() != 0
                                    && lowIdxR.get(lowIdxR.size() - 1) - minGap <= allBars.indexOf(bar)) {
                                if (!(lowYR.get(lowYR.size() - 1) <= yPos)) {
                                    add = false;
                                } else {
                                    lowIdxR.remove(lowIdxR.size() - 1);
                                    lowXR.remove(lowXR.size() - 1);
                                    lowYR.remove(lowYR.size() - 1);
                                    add = true;
                                }
                            } else {
                                add = true;
                            }
                            if (add) {
                                lowXR.add(xPos);
                                lowYR.add(yPos);
                                lowIdxR.add(allBars.indexOf(bar));
                                referencePrice = price;
                                break;
                            }
                            referencePrice = price;
                        }
                    }
                }
            }
            // Merging starts from the forward results in ascending order, and the backward results
            // follow in descending order, so the merged lists are not sorted by position.
            highXs = new ArrayList<>(highX);
            highYs = new ArrayList<>(highY);
            highIndices = new ArrayList<>(highIdx);
            lowXs = new ArrayList<>(lowX);
            lowYs = new ArrayList<>(lowY);
            lowIndices = new ArrayList<>(lowIdx);
            usedGap = minGap;
            // A backward pivot is appended only if its allBars position is not already present, so
            // a bar found by both scans appears once.
            for (int i = 0; i < highIdxR.size(); i++) {
                int index = highIdxR.get(i);
                if (!highIndices.contains(index)) {
                    highIndices.add(index);
                    highXs.add(highXR.get(i));
                    highYs.add(highYR.get(i));
                }
            }
            for (int i = 0; i < lowIdxR.size(); i++) {
                int index = lowIdxR.get(i);
                if (!lowIndices.contains(index)) {
                    lowIndices.add(index);
                    lowXs.add(lowXR.get(i));
                    lowYs.add(lowYR.get(i));
                }
            }
            // Retry once with a narrower window when too few pivots were found
            int scanWindow = this.lineCount;
            // The retry uses the smaller gap; if the window was already 2 this was the second pass
            // and the loop ends whatever was found.
            minGap = 2;
            if (scanWindow <= 2) {
                break;
            }
            this.lineCount = 2;
        }
        // With more than 10 bars, each side of the middle bar needs at least one high and one low;
        // a missing side gets the first or last bar as an extra point.
        if (priceBarList.size() > 10) {
            // The middle is bar size / 2 of the scanned list (bar 10 of 21), turned into an
            // allBars position; a pivot exactly at the middle counts for neither side.
            int middleIndex = allBars.indexOf(priceBarList.get(priceBarList.size() / 2));
            boolean hasHighAfter = false;
            boolean hasHighBefore = false;
            for (int index : highIndices) {
                if (index > middleIndex) {
                    hasHighAfter = true;
                } else if (index < middleIndex) {
                    hasHighBefore = true;
                }
            }
            // No high after the middle, so the last bar is added, using close when it rose and
            // open otherwise; this choice ignores closeBased.
            if (!hasHighAfter) {
                PriceBar lastBar = priceBarList.get(priceBarList.size() - 1);
                float xPos = (float) dataList2.indexOf(lastBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (lastBar.getClose() > lastBar.getOpen()) {
                    yPos = (float) (chartHeight - (lastBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (lastBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                highXs.add(xPos);
                highYs.add(yPos);
                highIndices.add(allBars.indexOf(lastBar));
            }
            // No high before the middle, so the first bar is added on the same body-top rule.
            if (!hasHighBefore) {
                PriceBar firstBar = priceBarList.get(0);
                float xPos = (float) dataList2.indexOf(firstBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (firstBar.getClose() > firstBar.getOpen()) {
                    yPos = (float) (chartHeight - (firstBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (firstBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                highXs.add(xPos);
                highYs.add(yPos);
                highIndices.add(allBars.indexOf(firstBar));
            }
            // Same coverage test for lows, where the added bars use the body bottom: close when
            // the bar fell, open otherwise.
            boolean hasLowAfter = false;
            boolean hasLowBefore = false;
            for (int index : lowIndices) {
                if (index > middleIndex) {
                    hasLowAfter = true;
                } else if (index < middleIndex) {
                    hasLowBefore = true;
                }
            }
            if (!hasLowAfter) {
                PriceBar lastBar = priceBarList.get(priceBarList.size() - 1);
                float xPos = (float) dataList2.indexOf(lastBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (lastBar.getClose() < lastBar.getOpen()) {
                    yPos = (float) (chartHeight - (lastBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (lastBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                lowXs.add(xPos);
                lowYs.add(yPos);
                lowIndices.add(allBars.indexOf(lastBar));
            }
            if (!hasLowBefore) {
                PriceBar firstBar = priceBarList.get(0);
                float xPos = (float) dataList2.indexOf(firstBar) * TaChartFragment.getSizeWidth();
                float yPos;
                if (firstBar.getClose() < firstBar.getOpen()) {
                    yPos = (float) (chartHeight - (firstBar.getClose() - minValue) * chartHeight / lowLevelHigh);
                } else {
                    yPos = (float) (chartHeight - (firstBar.getOpen() - minValue) * chartHeight / lowLevelHigh);
                }
                lowXs.add(xPos);
                lowYs.add(yPos);
                lowIndices.add(allBars.indexOf(firstBar));
            }
        }
        // Markers are never drawn in full-screen support mode without news; otherwise the caller's
        // allowDraw decides.
        boolean drawMarkers;
        if (TabFragment.chartFullScreen && !TabFragment.showNews
                && TaChartFragment.actionMode.equals(trendlinechart.ChannelType.System_Support)) {
            drawMarkers = false;
        } else {
            drawMarkers = allowDraw;
        }
        // The scanned bars are passed to calculator.markLocalExtremes only when markers may be
        // drawn.
        if (drawMarkers) {
            calculator.markLocalExtremes(priceBarList);
        }
        // The marker circles are drawn only in high/low picking mode, and only with the alternate
        // draw mode and completed flags both set.
        if (TaChartFragment.actionMode == trendlinechart.ChannelType.SetHighLowPoint && trendlinechart.altDrawMode
                && trendlinechart.completed && drawMarkers) {
            // Both flags stay true when there are no lines, so no marker is filtered out then.
            boolean allLocked = true;
            boolean noneLocked = true;
            for (int i = 0; i < this.chart.trendChart.lines.size(); i++) {
                if (this.chart.trendChart.lines.get(i).isLocked()) {
                    noneLocked = false;
                } else if (!this.chart.trendChart.lines.get(i).isLocked()) {
                    allLocked = false;
                }
            }
            // If every line is locked, visible markers are hidden and only invisible ones remain;
            // if none are locked, only visible ones remain; with a mix, every marker is removed.
            List<HighLowMarker> shownMarkers = new ArrayList<>(markers);
            for (int i = 0; i < markers.size(); i++) {
                HighLowMarker marker = markers.get(i);
                if ((!noneLocked && marker.isVisible()) || (!allLocked && !marker.isVisible())) {
                    shownMarkers.remove(marker);
                }
            }
            // Pairs are taken from a snapshot, so a marker already removed may be compared again;
            // removing it a second time has no effect.
            if (enableDedupe) {
                // Drop markers at the same price that lie close together
                List<HighLowMarker> candidates = new ArrayList<>(shownMarkers);
                for (int i = 0; i < candidates.size() - 1; i++) {
                    for (int j = i + 1; j < candidates.size(); j++) {
                        // Heights are compared at 2 decimals: 120.004 and 120.001 both become
                        // 120.0 and count as equal.
                        double firstY = Math.round(candidates.get(i).getYPos() * 100.0);
                        double secondY = Math.round(candidates.get(j).getYPos() * 100.0);
                        if ((float) (firstY / 100.0) == (float) (secondY / 100.0)) {
                            int firstShape = candidates.get(i).getShape();
                            int secondShape = candidates.get(j).getShape();
                            // Equal heights with getShape values within 5 of each other are
                            // merged: shapes 12 and 9 drop the 12; on equal values the later
                            // marker goes.
                            if (Math.abs(firstShape - secondShape) <= 5) {
                                if (firstShape > secondShape) {
                                    shownMarkers.remove(candidates.get(i));
                                } else {
                                    shownMarkers.remove(candidates.get(j));
                                }
                            }
                        }
                    }
                }
            }
            // The filtered list replaces the field, so removed markers stay removed for later
            // draws.
            markers = new ArrayList<>(shownMarkers);
            // Selected markers are filled white in the flagged day/night theme and dark gray
            // otherwise; others use their own getColor2.
            for (HighLowMarker dotPoint : markers) {
                if (dotPoint.isSelected()) {
                    if (TabFragment.dayNightFlag) {
                        fillPaint2.setColor(Color.WHITE);
                    } else {
                        fillPaint2.setColor(Color.parseColor("#4d4d4d"));
                    }
                } else {
                    fillPaint2.setColor(dotPoint.getColor2());
                }
                // The stored x is shifted by the padding, half a candle and the scroll offset;
                // each circle is filled first and then outlined with the stroke paint on top.
                canvas.drawCircle(dotPoint.getXPos() + leftPadding + halfCandleWidth - startIndex * TaChartFragment.getSizeWidth(),
                        dotPoint.getYPos(), dotPoint.getRadius(), fillPaint2);
                canvas.drawCircle(dotPoint.getXPos() + leftPadding + halfCandleWidth - startIndex * TaChartFragment.getSizeWidth(),
                        dotPoint.getYPos(), dotPoint.getRadius(), strokePaint);
            }
            // The trend chart redraws after the markers have been painted.
            this.chart.trendChart.refresh();
        }
        // Intraday periods stop here: markers may already be drawn, but no trend lines are fitted.
        if (this.chart.getPeriod().isIntraday()) {
            return null;
        }
        // When isMarkerMoved reports a move, markers are cleared, support lines or unfinished
        // lines are cleared too, and the gain list is emptied; then a redraw is requested and null
        // returned.
        if (drawMarkers && isMarkerMoved()) {
            markers.clear();
            if (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support) {
                if (!TabFragment.chartFullScreen || TabFragment.showNews) {
                    this.chart.trendChart.clearUnfinishedPower();
                } else {
                    this.chart.trendChart.lines.clear();
                }
            }
            this.chart.trendChart.gainList.clear();
            this.isLoaded = true;
            // invalidate only schedules a later draw of this View; the cleared state is what that
            // draw starts from.
            invalidate();
            return null;
        }
        // Trend lines are fitted only in system support mode; in any other mode the method ends
        // with null.
        if (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support) {
            trendlinechart.TrendLine lowLine;
            trendlinechart.TrendLine highLine;
            // At least two highs and two lows are needed to fit a line; otherwise both lines stay
            // null.
            if (highIndices.size() > 1 && lowIndices.size() > 1) {
                if (enableSupportFilter) {
                    // Each pivot becomes a triple of position, x and y, so sorting keeps the three
                    // lists aligned.
                    List<Object[]> highPoints = new ArrayList<>();
                    List<Object[]> lowPoints = new ArrayList<>();
                    for (int i = 0; i < highIndices.size(); i++) {
                        highPoints.add(new Object[]{highIndices.get(i), highXs.get(i), highYs.get(i)});
                    }
                    for (int i = 0; i < lowIndices.size(); i++) {
                        lowPoints.add(new Object[]{lowIndices.get(i), lowXs.get(i), lowYs.get(i)});
                    }
                    // The comparators compareFirstInt and compareFirstIndex order the triples; the
                    // loops below then compare each point only with the last one kept.
                    Collections.sort(highPoints, (first, second) -> compareFirstInt(first, second));
                    Collections.sort(lowPoints, (first, second) -> compareFirstIndex(first, second));
                    highIndices = new ArrayList<>();
                    highXs = new ArrayList<>();
                    highYs = new ArrayList<>();
                    lowIndices = new ArrayList<>();
                    lowXs = new ArrayList<>();
                    lowYs = new ArrayList<>();
                    for (Object[] point : highPoints) {
                        boolean add;
                        // This rule is strict, unlike the scan's >=: with usedGap 2, positions 10
                        // and 11 are too close while 10 and 12 are not.
                        if (highIndices.size() > 0
                                && highIndices.get(highIndices.size() - 1) + usedGap > (Integer) point[0]) {
                            // Of two close highs, the one with the equal or smaller y (the higher
                            // price) is kept.
                            if (!(highYs.get(highYs.size() - 1) >= (Float) point[2])) {
                                add = false;
                            } else {
                                highIndices.remove(highIndices.size() - 1);
                                highXs.remove(highXs.size() - 1);
                                highYs.remove(highYs.size() - 1);
                                add = true;
                            }
                        } else {
                            add = true;
                        }
                        if (add) {
                            highIndices.add((Integer) point[0]);
                            highXs.add((Float) point[1]);
                            highYs.add((Float) point[2]);
                        }
                    }
                    for (Object[] point : lowPoints) {
                        boolean add;
                        if (lowIndices.size() > 0
                                && lowIndices.get(lowIndices.size() - 1) + usedGap > (Integer) point[0]) {
                            // Of two close lows, the one with the equal or larger y (the lower
                            // price) is kept.
                            if (!(lowYs.get(lowYs.size() - 1) <= (Float) point[2])) {
                                add = false;
                            } else {
                                lowIndices.remove(lowIndices.size() - 1);
                                lowXs.remove(lowXs.size() - 1);
                                lowYs.remove(lowYs.size() - 1);
                                add = true;
                            }
                        } else {
                            add = true;
                        }
                        if (add) {
                            lowIndices.add((Integer) point[0]);
                            lowXs.add((Float) point[1]);
                            lowYs.add((Float) point[2]);
                        }
                    }
                }
                if (enableSupportLines) {
                    ArrayList highTrendLines;
                    ArrayList lowTrendLines;
                    List bestPair;
                    // Without pair mode, lines are built from each pivot set and findBestTrendPair
                    // picks a pair only when both sets produced lines.
                    if (!pairMode) {
                        highTrendLines = buildTrendLines(highXs, highYs, highIndices, barList, true, false);
                        lowTrendLines = buildTrendLines(lowXs, lowYs, lowIndices, barList, false, false);
                        if (highTrendLines.size() != 0 && lowTrendLines.size() != 0) {
                            bestPair = findBestTrendPair(highTrendLines, lowTrendLines, barList, true);
                        } else {
                            bestPair = null;
                        }
                    } else {
                        // In pair mode, the lines are built with the last flag true, sorted by
                        // getExtraValue ascending, and findParallelPair chooses among them.
                        highTrendLines = buildTrendLines(highXs, highYs, highIndices, barList, true, true);
                        lowTrendLines = buildTrendLines(lowXs, lowYs, lowIndices, barList, false, true);
                        Collections.sort(highTrendLines, new ValueComparator());
                        Collections.sort(lowTrendLines, new ValueComparator());
                        if (highTrendLines.size() != 0 && lowTrendLines.size() != 0) {
                            bestPair = findParallelPair(highTrendLines, lowTrendLines, true);
                        } else {
                            bestPair = null;
                        }
                    }
                    // The pivot lists are emptied and refilled below with just the endpoints of
                    // the chosen lines.
                    highXs.clear();
                    highYs.clear();
                    highIndices.clear();
                    lowXs.clear();
                    lowYs.clear();
                    lowIndices.clear();
                    // Each line adds two endpoints: the x list gets getTopPrice and getUpperPrice,
                    // the y list gets getBottomPrice and getLowerPrice, and the positions are
                    // getStartBar and getEndBar.
                    if (bestPair != null) {
                        highLine = (trendlinechart.TrendLine) bestPair.get(0);
                        lowLine = (trendlinechart.TrendLine) bestPair.get(1);
                        highXs.add(highLine.getTopPrice());
                        highYs.add(highLine.getBottomPrice());
                        highIndices.add(highLine.getStartBar());
                        highXs.add(highLine.getUpperPrice());
                        highYs.add(highLine.getLowerPrice());
                        highIndices.add(highLine.getEndBar());
                        lowXs.add(lowLine.getTopPrice());
                        lowYs.add(lowLine.getBottomPrice());
                        lowIndices.add(lowLine.getStartBar());
                        lowXs.add(lowLine.getUpperPrice());
                        lowYs.add(lowLine.getLowerPrice());
                        lowIndices.add(lowLine.getEndBar());
                    } else if (!pairMode) {
                        highLine = null;
                        lowLine = null;
                    } else if (highTrendLines.size() > 0 && lowTrendLines.size() > 0) {
                        highLine = (trendlinechart.TrendLine) highTrendLines.get(0);
                        lowLine = (trendlinechart.TrendLine) lowTrendLines.get(0);
                        if (highLine.getExtraValue() <= lowLine.getExtraValue()) {
                            highXs.add(highLine.getTopPrice());
                            highYs.add(highLine.getBottomPrice());
                            highIndices.add(highLine.getStartBar());
                            highXs.add(highLine.getUpperPrice());
                            highYs.add(highLine.getLowerPrice());
                            highIndices.add(highLine.getEndBar());
                            lowLine = null;
                        } else {
                            lowXs.add(lowLine.getTopPrice());
                            lowYs.add(lowLine.getBottomPrice());
                            lowIndices.add(lowLine.getStartBar());
                            lowXs.add(lowLine.getUpperPrice());
                            lowYs.add(lowLine.getLowerPrice());
                            lowIndices.add(lowLine.getEndBar());
                            highLine = null;
                        }
                    } else if (highTrendLines.size() <= 0) {
                        if (lowTrendLines.size() > 0) {
                            lowLine = (trendlinechart.TrendLine) lowTrendLines.get(0);
                            lowXs.add(lowLine.getTopPrice());
                            lowYs.add(lowLine.getBottomPrice());
                            lowIndices.add(lowLine.getStartBar());
                            lowXs.add(lowLine.getUpperPrice());
                            lowYs.add(lowLine.getLowerPrice());
                            lowIndices.add(lowLine.getEndBar());
                            highLine = null;
                        } else {
                            highLine = null;
                            lowLine = null;
                        }
                    } else {
                        // Only high lines exist, so the first-ranked high line is kept alone.
                        highLine = (trendlinechart.TrendLine) highTrendLines.get(0);
                        highXs.add(highLine.getTopPrice());
                        highYs.add(highLine.getBottomPrice());
                        highIndices.add(highLine.getStartBar());
                        highXs.add(highLine.getUpperPrice());
                        highYs.add(highLine.getLowerPrice());
                        highIndices.add(highLine.getEndBar());
                        lowLine = null;
                    }
                } else {
                    // With line fitting turned off, both lines are null while the pivot lists keep
                    // every filtered pivot.
                    highLine = null;
                    lowLine = null;
                }
            } else {
                lowLine = null;
                highLine = null;
            }
            // Both endpoint sets reach the trend chart only when the caller allows drawing; 0 is
            // passed with the high set and 3 with the low set.
            if (highIndices.size() > 1 && lowIndices.size() > 1 && allowDraw) {
                this.chart.trendChart.calculateTrendLines(0, highXs, highYs, highIndices, barList, dataList2);
                this.chart.trendChart.calculateTrendLines(3, lowXs, lowYs, lowIndices, barList, dataList2);
            }
            // Without pair mode, a result needs both sets; highLine or lowLine can still be null
            // when passed, for example with line fitting turned off.
            if (highXs.size() > 1 && lowIndices.size() > 1 && !pairMode) {
                return anchorBetween(highLine, lowLine, pairMode);
            }
            // In pair mode, one line is enough, so a single fitted side still produces a result.
            if ((highXs.size() > 1 || lowIndices.size() > 1) && pairMode) {
                return anchorBetween(highLine, lowLine, pairMode);
            }
        }
        // Any path that reaches here found no line set and returns null.
        return null;
    }
}
