/*
 * Finds swing highs and lows among the visible price bars, marks them on the canvas and, in
 * System_Support mode, turns them into resistance and support lines. drawTrendlines reads the bar
 * lists, price range, chart and marker fields held by the view, along with static mode flags from
 * TabFragment, TaChartFragment and trendlinechart. It copies the bars, may replace or shift the
 * newest bar by period, and scans the copy four times. It then adds fallback pivots, removes near
 * duplicates and passes the bars to calculator.markPivots. Marker circles are drawn for
 * SetHighLowPoint mode, and the chosen pivots or line endpoints go to
 * chart.trendChart.computeTrendLines.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.resources.StringRes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fields chart, dataList2, allBars, markers and calculator are dereferenced on every unblocked
 * drawTrendlines call, so they must be set first, or a NullPointerException follows.
 */
public class TrendLineView extends View {

    /**
     * Public static, so one value is shared by every instance of the view.
     */
    public static int barSpacing = 6;
    /**
     * When true, every pass uses the close as the bar's level, whatever the bar's direction; when
     * false, highs use the higher and lows the lower of open and close.
     */
    public static boolean closeBased = false;
    /**
     * When true, a new pivot within five full-series bars of the last accepted pivot in the same
     * list replaces it only if it is at least as extreme; otherwise it is dropped.
     */
    private static boolean enableSupportFilter = true;
    /**
     * Gates the step that removes the later of two pivots at the same whole-pixel height within
     * five bars.
     */
    private static boolean enableDedupe = true;
    /**
     * Gates line fitting in System_Support mode; when false, the raw pivot lists go straight to
     * computeTrendLines.
     */
    private static boolean enableSupportLines = true;
    /**
     * When true, drawing stops early in full-screen mode if loadLines2 returns false, and the
     * high/low tip message may be shown.
     */
    public static boolean autoRange = true;
    /**
     * When true, the newest visible bar is dropped, shifted or replaced before pivots are
     * searched, depending on the chart period.
     */
    public static boolean adjustLastBar = true;

    private int leftPadding;
    /**
     * Visible bars in time order; the last element is treated as the newest bar and must exist,
     * since get(size() - 1) is called on it.
     */
    private List<QuoteCache.PriceBar> dataList2;
    /**
     * Full bar series; the index lists store positions in a copy of this list, not in the visible
     * list.
     */
    private List<QuoteCache.PriceBar> allBars;
    TaChartFragment chart;
    SubChart subChart;
    /**
     * With minValue, defines the price span mapped onto chartHeight pixels; if both are equal, the
     * double division yields infinity or NaN rather than throwing.
     */
    public double maxValue;
    public double minValue;
    /**
     * Fill paint for marker circles; its color is set again for each marker just before that
     * marker is drawn.
     */
    private final Paint fillPaint2 = new Paint();
    /**
     * Outline paint, reset to a 3-pixel black anti-aliased stroke on each call.
     */
    private final Paint strokePaint = new Paint();
    /**
     * Persists across draws; while it is non-empty, the pivot search is skipped and empty lists
     * are used instead.
     */
    public List<HighLowMarker> markers;
    final LineCalculator calculator;

    /**
     * Raw Comparator that casts both arguments to TrendLine, so sorting a list of any other type
     * throws ClassCastException; it orders lines by ascending getExtraValue, which puts the
     * smallest value at index 0.
     */
    public class ValueComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return compareLines((trendlinechart.TrendLine) o, (trendlinechart.TrendLine) o1);
        }

        public int compareLines(trendlinechart.TrendLine first, trendlinechart.TrendLine second) {
            // Float.compareTo orders NaN above every number and -0.0 below 0.0, unlike the <
            // operator.
            return new Float(first.getExtraValue()).compareTo(new Float(second.getExtraValue()));
        }
    }

    /**
     * Immutable pair of a float value and an int index.
     */
    class ValueIndex {
        final float value;
        final int index;

        ValueIndex(float v, int idx) {
            this.value = v;
            this.index = idx;
        }
    }

    /**
     * Finds swing highs and lows in the visible bars, optionally after adjusting the newest bar,
     * adds fallback pivots, removes near duplicates, draws the markers and, in System_Support
     * mode, fits resistance and support lines. Returns at once while TabFragment.blockFlagA or
     * blockFlagB is set or Quadetec.isTrendProduct() is false.
     */
    public void drawTrendlines(Canvas canvas) {
        // Returning here leaves markers, lines and gain lists exactly as they were.
        if (TabFragment.blockFlagA || TabFragment.blockFlagB || !Quadetec.isTrendProduct()) {
            return;
        }

        if (autoRange) {
            // Outside full-screen mode, a false loadLines2 result does not stop drawing.
            if (!chart.trendChart.loadLines2() && TabFragment.chartFullScreen) return;
            if (TabFragment.chartFullScreen && TaChartFragment.actionMode == trendlinechart.ChannelType.SetHighLowPoint) {
                // Shown on every draw while the mode and full-screen conditions both hold.
                chart.showMessage(getResources().getString(StringRes.Q98K_LBCS_channel_highlow_tips));
            }
        }
        // Each X, Y and Idx triple is kept in parallel: position k in one list belongs with
        // position k in the other two, so every add or remove must touch all three at the same
        // position.
        List<Float> resistanceX = new ArrayList<>();
        List<Float> resistanceY = new ArrayList<>();
        List<Float> supportX = new ArrayList<>();
        List<Float> supportY = new ArrayList<>();
        List<Integer> resistanceIdx = new ArrayList<>();
        List<Integer> supportIdx = new ArrayList<>();
        // The Ext lists collect backward-pass pivots separately, so the proximity filter compares
        // only with pivots from the same pass; they are appended to the main lists afterwards.
        List<Float> resistanceExtX = new ArrayList<>();
        List<Float> resistanceExtY = new ArrayList<>();
        List<Float> supportExtX = new ArrayList<>();
        List<Float> supportExtY = new ArrayList<>();
        List<Integer> resistanceExtIdx = new ArrayList<>();
        List<Integer> supportExtIdx = new ArrayList<>();
        // Used in place of the main lists when markers already exist, so that later steps see no
        // pivots.
        List<Float> emptyResistanceX = new ArrayList<>();
        List<Float> emptyResistanceY = new ArrayList<>();
        List<Integer> emptyResistanceIdx = new ArrayList<>();
        List<Float> emptySupportX = new ArrayList<>();
        List<Float> emptySupportY = new ArrayList<>();
        List<Integer> emptySupportIdx = new ArrayList<>();
        // Working copy, so a placeholder can replace the last bar without changing the allBars
        // field.
        List<QuoteCache.PriceBar> allBarsCopy = new ArrayList<>(allBars);
        double range = maxValue - minValue;
        // Example: a view 416 pixels high gives 400, so minValue maps to y 400 and maxValue to y
        // 0.
        float chartHeight = getHeight() - 16;
        // Half of chart.getSizeHeight(), added to each marker's x when circles are drawn.
        float xScale = chart.getSizeHeight() / 2f;

        Color.parseColor("#87CEFA");

        strokePaint.setStrokeWidth(3f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);

        // Working copy of the visible bars; removals and insertions below never touch dataList2.
        List<QuoteCache.PriceBar> barsCopy = new ArrayList<>(dataList2);
        if (adjustLastBar) {
            Calendar localTime = AlertScreener.convertTimeZone(Calendar.getInstance());
            // Calendar.MONTH is zero-based, hence the +1 before packing; the packed value is
            // compared with bar dates.
            int date = SystemUtils.packDate(localTime.get(Calendar.YEAR), localTime.get(Calendar.MONTH) + 1, localTime.get(Calendar.DAY_OF_MONTH));
            Date now = new Date();
            // Daily chart: when the newest visible bar is dated today, it is removed and the
            // window is shifted one bar earlier.
            if (TaChartFragment.period == QuoteCache.Period.DAILY) {
                if (dataList2.get(dataList2.size() - 1).getDate() == date && allBarsCopy.size() > 0 && barsCopy.size() > 0) {
                    // remove(Object) uses equals and removes only the first matching bar.
                    barsCopy.remove(dataList2.get(dataList2.size() - 1));
                    // The earlier bar is prepended only when the remaining count differs from
                    // TabFragment.refreshSeconds.
                    if (barsCopy.size() != TabFragment.refreshSeconds) {
                        int index = 0;
                        if (barsCopy.size() > 0) {
                            // Example: visible bars are full-series 40 to 99 and bar 99 was
                            // removed; the first visible bar is at 40, so bar 39 is prepended,
                            // giving 39 to 98. If the first bar is not found (-2) or is the very
                            // first bar (-1), nothing is added.
                            index = allBarsCopy.indexOf(barsCopy.get(0)) - 1;
                        }
                        if (index >= 0) {
                            barsCopy.add(0, allBarsCopy.get(index));
                        }
                    }
                }
            } else if (TaChartFragment.period == QuoteCache.Period.WEEKLY) {
                // Date.getDay returns 0 for Sunday, so 1 is Monday; on that day the newest weekly
                // bar is dropped and the window is shifted as for daily bars.
                if (now.getDay() == 1) {
                    if (allBarsCopy.size() > 0 && barsCopy.size() > 0) {
                        barsCopy.remove(dataList2.get(dataList2.size() - 1));
                        int index = 0;
                        if (barsCopy.size() > 0) {
                            index = allBarsCopy.indexOf(barsCopy.get(0)) - 1;
                        }
                        if (index >= 0) {
                            barsCopy.add(0, allBarsCopy.get(index));
                        }
                    }
                } else {
                    // Expected in the form symbol:exchange; a string without a colon makes
                    // split(":")[1] throw ArrayIndexOutOfBoundsException.
                    String itemData = PortfolioManager.getDefaultItem();
                    String exchange = itemData.split(":")[1];
                    String symbol = itemData.split(":")[0];
                    // A fresh PortfolioEntry is created on each draw only to read the default
                    // item's daily bars.
                    List<QuoteCache.PriceBar> dailyList = new PortfolioEntry(symbol, 0, 0, exchange).dataStore
                            .getBars(QuoteCache.Period.DAILY);
                    // Needs at least three daily bars, so both size() - 1 and size() - 2 are
                    // valid.
                    if (dailyList.size() > 2) {
                        float prevClose;
                        // If the latest daily bar has the same date as the newest weekly bar, the
                        // close from the day before is used; otherwise the latest daily close is
                        // used.
                        if (dailyList.get(dailyList.size() - 1).getDate() == barsCopy.get(barsCopy.size() - 1).getDate()) {
                            prevClose = dailyList.get(dailyList.size() - 2).getClose();
                        } else {
                            prevClose = dailyList.get(dailyList.size() - 1).getClose();
                        }
                        // Copies date, open, high, low and volume from the newest weekly bar and
                        // swaps in prevClose as the close.
                        QuoteCache.PlaceholderPriceBar placeholder = new QuoteCache.PlaceholderPriceBar(
                                barsCopy.get(barsCopy.size() - 1).getDate(),
                                barsCopy.get(barsCopy.size() - 1).getOpen(),
                                barsCopy.get(barsCopy.size() - 1).getHigh(),
                                barsCopy.get(barsCopy.size() - 1).getLow(),
                                prevClose,
                                barsCopy.get(barsCopy.size() - 1).getVolume());
                        // These error-level logs record the two dates and the two daily closes
                        // behind the choice above.
                        Log.e("Lena", "週線:dataList.date()=" + (int) dailyList.get(dailyList.size() - 1).getDate() + ",newList.date()" + (int) barsCopy.get(barsCopy.size() - 1).getDate());
                        Log.e("Lena", "週線:dataList.get(dataList.size()-1).close()=" + dailyList.get(dailyList.size() - 1).getClose());
                        Log.e("Lena", "週線:dataList.get(dataList.size()-2).close()=" + dailyList.get(dailyList.size() - 2).getClose());
                        // The same placeholder replaces the last bar in both lists, so indexOf
                        // finds it in allBarsCopy during the later passes.
                        barsCopy.remove(barsCopy.get(barsCopy.size() - 1));
                        barsCopy.add(placeholder);
                        allBarsCopy.remove(allBarsCopy.get(allBarsCopy.size() - 1));
                        allBarsCopy.add(placeholder);
                    }
                }
            } else {
                // Covers every period other than DAILY and WEEKLY, using the same default-item
                // daily bars as the weekly case.
                String itemData = PortfolioManager.getDefaultItem();
                String exchange = itemData.split(":")[1];
                String symbol = itemData.split(":")[0];
                List<QuoteCache.PriceBar> dailyList = new PortfolioEntry(symbol, 0, 0, exchange).dataStore
                        .getBars(QuoteCache.Period.DAILY);
                // Date.getYear counts from 1900 and getMonth is zero-based, so this packs the
                // first day of the current month.
                int monthStart = SystemUtils.packDate(now.getYear() + 1900, now.getMonth() + 1, 1);
                // Acts only when the latest daily bar falls in the current month.
                if (dailyList.size() > 2 && dailyList.get(dailyList.size() - 1).getDate() >= monthStart) {
                    // With two or more daily bars in the month, the newest bar's close is
                    // replaced; with only one, the newest bar is dropped and the window is shifted
                    // one bar earlier instead.
                    if (dailyList.get(dailyList.size() - 2).getDate() >= monthStart) {
                        float prevClose;
                        if (dailyList.get(dailyList.size() - 1).getDate() == barsCopy.get(barsCopy.size() - 1).getDate()) {
                            prevClose = dailyList.get(dailyList.size() - 2).getClose();
                        } else {
                            prevClose = dailyList.get(dailyList.size() - 1).getClose();
                        }
                        QuoteCache.PlaceholderPriceBar placeholder = new QuoteCache.PlaceholderPriceBar(
                                barsCopy.get(barsCopy.size() - 1).getDate(),
                                barsCopy.get(barsCopy.size() - 1).getOpen(),
                                barsCopy.get(barsCopy.size() - 1).getHigh(),
                                barsCopy.get(barsCopy.size() - 1).getLow(),
                                prevClose,
                                barsCopy.get(barsCopy.size() - 1).getVolume());
                        Log.e("Lena", "月線:填入dataList.get(dataList.size()-2).close()=" + dailyList.get(dailyList.size() - 2).getClose());
                        barsCopy.remove(barsCopy.get(barsCopy.size() - 1));
                        barsCopy.add(placeholder);
                        allBarsCopy.remove(allBarsCopy.get(allBarsCopy.size() - 1));
                        allBarsCopy.add(placeholder);
                    } else if (allBarsCopy.size() > 0 && barsCopy.size() > 0) {
                        barsCopy.remove(dataList2.get(dataList2.size() - 1));
                        int index = 0;
                        if (barsCopy.size() > 0) {
                            index = allBarsCopy.indexOf(barsCopy.get(0)) - 1;
                        }
                        if (index >= 0) {
                            barsCopy.add(0, allBarsCopy.get(index));
                        }
                    }
                }
            }
        }
        // Forces a fresh pivot search by emptying markers; editing2 is reset so the forced clear
        // happens once per edit.
        if (trendlinechart.editing2 || (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support && !TabFragment.chartFullScreen)) {
            markers.clear();
            chart.trendChart.clearUnfinishedPower();
            trendlinechart.editing2 = false;
        }
        // Pivot search runs only when no markers survive from an earlier draw.
        if (markers.size() == 0) {
            int start;
            // Example: 100 bars with refreshSeconds 60, not full screen, gives start 40, so only
            // the last 60 bars are scanned; otherwise the scan starts at 1 and skips bar 0.
            if (!TabFragment.chartFullScreen && barsCopy.size() > TabFragment.refreshSeconds) {
                start = barsCopy.size() - TabFragment.refreshSeconds;
            } else {
                start = 1;
            }
            // Shared by all four passes; each pass resets it from its own first bar.
            float lastLevel = 0.0F;
            // Forward pass over body tops: swing highs
            for (int i = start; i < barsCopy.size(); i++) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                // For highs this takes the higher of open and close, rounded to three decimals;
                // example: open 10.1234 and close 10.0 give 10.123.
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == start) {
                    lastLevel = level;
                }
                // The newest bar counts as a swing high without any look-ahead once it beats the
                // last accepted level; break then ends this pass.
                if (i == barsCopy.size() - 1 && level > lastLevel) {
                    float position = indexOfItem(bar, barsCopy);
                    float xMax = position * TaChartFragment.getSizeWidth();
                    float yMax;
                    if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                        // Example: minValue 10, maxValue 20, chartHeight 400 and a price of 15
                        // give 400 - 5 * 400 / 10 = 200.
                        yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    } else {
                        yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    }
                    boolean addToList;
                    // Smaller y is higher on screen. Example: last pivot at index 50 with y 120
                    // and this bar at 53 with y 100; 55 >= 53 and 120 >= 100, so the old pivot is
                    // replaced.
                    if (enableSupportFilter && resistanceIdx.size() != 0
                            && resistanceIdx.get(resistanceIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                        if (!(resistanceY.get(resistanceY.size() - 1) >= yMax)) {
                            addToList = false;
                        } else {
                            resistanceIdx.remove(resistanceIdx.size() - 1);
                            resistanceX.remove(resistanceX.size() - 1);
                            resistanceY.remove(resistanceY.size() - 1);
                            addToList = true;
                        }
                    } else {
                        addToList = true;
                    }
                    if (addToList) {
                        resistanceIdx.add(allBarsCopy.indexOf(bar));
                        resistanceX.add(xMax);
                        resistanceY.add(yMax);
                        break;
                    }
                } else if (level > lastLevel || i == start) {
                    // The window checks the next three bars, j = i+1 to i+3; example: for i 10 it
                    // checks 11, 12 and 13, and accepts at 13.
                    int branch = i + 4;
                    // When fewer than four bars follow i, the window runs to the last bar, so a
                    // bar near the end needs only the bars that remain.
                    if (barsCopy.size() - 1 - i < 4) {
                        branch = barsCopy.size();
                    }
                    for (int j = i + 1; j < branch && j < barsCopy.size(); j++) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() > nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        // Any later bar at or above this level disqualifies the candidate at once.
                        if (nextLevel >= level) {
                            break;
                        }
                        // Acceptance happens only at the last window bar, after every bar before
                        // it was strictly lower.
                        if (level > nextLevel && j == branch - 1) {
                            float position = indexOfItem(bar, barsCopy);
                            float xMax = position * TaChartFragment.getSizeWidth();
                            float yMax;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            if (enableSupportFilter && resistanceIdx.size() != 0
                                    && resistanceIdx.get(resistanceIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                                if (!(resistanceY.get(resistanceY.size() - 1) >= yMax)) {
                                    addToList = false;
                                } else {
                                    resistanceIdx.remove(resistanceIdx.size() - 1);
                                    resistanceX.remove(resistanceX.size() - 1);
                                    resistanceY.remove(resistanceY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                resistanceIdx.add(allBarsCopy.indexOf(bar));
                                resistanceX.add(xMax);
                                resistanceY.add(yMax);
                                // This break leaves only the window loop; the scan continues with
                                // the next bar.
                                lastLevel = level;
                                break;
                            }
                            // A candidate rejected by the proximity filter still raises lastLevel,
                            // so later bars must beat it to be considered.
                            lastLevel = level;
                        }
                    }
                }
            }
            // Forward pass over body bottoms: swing lows
            for (int i = start; i < barsCopy.size(); i++) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                // For lows this takes the lower of open and close.
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == start) {
                    lastLevel = level;
                }
                if (i == barsCopy.size() - 1 && level < lastLevel) {
                    fillPaint2.setColor(Color.GREEN);
                    float position = indexOfItem(bar, barsCopy);
                    float xMin = position * TaChartFragment.getSizeWidth();
                    float yMin;
                    if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                        yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    } else {
                        yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    }
                    boolean addToList;
                    if (enableSupportFilter && supportIdx.size() != 0
                            && supportIdx.get(supportIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                        // Larger y is lower on screen, so the newer pivot replaces the old one
                        // only when it sits at least as low.
                        if (!(supportY.get(supportY.size() - 1) <= yMin)) {
                            addToList = false;
                        } else {
                            supportIdx.remove(supportIdx.size() - 1);
                            supportX.remove(supportX.size() - 1);
                            supportY.remove(supportY.size() - 1);
                            addToList = true;
                        }
                    } else {
                        addToList = true;
                    }
                    if (addToList) {
                        supportX.add(xMin);
                        supportY.add(yMin);
                        supportIdx.add(allBarsCopy.indexOf(bar));
                        break;
                    }
                } else if (level < lastLevel || i == start) {
                    int branch = i + 4;
                    if (barsCopy.size() - 1 - i < 4) {
                        branch = barsCopy.size();
                    }
                    for (int j = i + 1; j < branch && j < barsCopy.size(); j++) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() < nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        if (nextLevel <= level) {
                            break;
                        }
                        if (level < nextLevel && j == branch - 1) {
                            fillPaint2.setColor(Color.GREEN);
                            float position = indexOfItem(bar, barsCopy);
                            float xMin = position * TaChartFragment.getSizeWidth();
                            float yMin;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            if (enableSupportFilter && supportIdx.size() != 0
                                    && supportIdx.get(supportIdx.size() - 1) + 5 >= allBarsCopy.indexOf(bar)) {
                                if (!(supportY.get(supportY.size() - 1) <= yMin)) {
                                    addToList = false;
                                } else {
                                    supportIdx.remove(supportIdx.size() - 1);
                                    supportX.remove(supportX.size() - 1);
                                    supportY.remove(supportY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                supportX.add(xMin);
                                supportY.add(yMin);
                                supportIdx.add(allBarsCopy.indexOf(bar));
                                lastLevel = level;
                                break;
                            }
                            lastLevel = level;
                        }
                    }
                }
            }
            // Backward pass over body tops: swing highs
            for (int i = barsCopy.size() - 1; i >= start; i--) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == barsCopy.size() - 1) {
                    lastLevel = level;
                }
                if (level > lastLevel || i == barsCopy.size() - 1) {
                    int branch = i - 4;
                    // Clamping to start - 1 keeps the window inside the scanned range; example: i
                    // = start + 1 checks only bar start and accepts there.
                    if (branch < start - 1) {
                        branch = start - 1;
                    }
                    for (int j = i - 1; j > branch && j > 0; j--) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() > nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        if (nextLevel >= level) {
                            break;
                        }
                        if (level > nextLevel && j == branch + 1) {
                            fillPaint2.setColor(Color.YELLOW);
                            float position = indexOfItem(bar, barsCopy);
                            float xMax = position * TaChartFragment.getSizeWidth();
                            float yMax;
                            if (!(bar.getClose() > bar.getOpen()) && !closeBased) {
                                yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            if (enableSupportFilter && resistanceExtIdx.size() != 0
                                    && resistanceExtIdx.get(resistanceExtIdx.size() - 1) - 5 <= allBarsCopy.indexOf(bar)) {
                                if (!(resistanceExtY.get(resistanceExtY.size() - 1) >= yMax)) {
                                    addToList = false;
                                } else {
                                    resistanceExtIdx.remove(resistanceExtIdx.size() - 1);
                                    resistanceExtX.remove(resistanceExtX.size() - 1);
                                    resistanceExtY.remove(resistanceExtY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                resistanceExtIdx.add(allBarsCopy.indexOf(bar));
                                resistanceExtX.add(xMax);
                                resistanceExtY.add(yMax);
                                lastLevel = level;
                                break;
                            }
                            lastLevel = level;
                        }
                    }
                }
            }
            // Backward pass over body bottoms: swing lows
            for (int i = barsCopy.size() - 1; i >= start; i--) {
                QuoteCache.PriceBar bar = barsCopy.get(i);
                float level;
                if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                    level = Math.round(bar.getOpen() * 1000.0F) / 1000.0F;
                } else {
                    level = Math.round(bar.getClose() * 1000.0F) / 1000.0F;
                }
                if (i == barsCopy.size() - 1) {
                    lastLevel = level;
                }
                if (level < lastLevel || i == barsCopy.size() - 1) {
                    int branch = i - 4;
                    if (branch < start - 1) {
                        branch = start - 1;
                    }
                    for (int j = i - 1; j > branch && j > 0; j--) {
                        QuoteCache.PriceBar nextBar = barsCopy.get(j);
                        float nextLevel;
                        if (!(nextBar.getClose() < nextBar.getOpen()) && !closeBased) {
                            nextLevel = Math.round(nextBar.getOpen() * 1000.0F) / 1000.0F;
                        } else {
                            nextLevel = Math.round(nextBar.getClose() * 1000.0F) / 1000.0F;
                        }
                        if (nextLevel <= level) {
                            break;
                        }
                        if (level < nextLevel && j == branch + 1) {
                            fillPaint2.setColor(Color.GREEN);
                            float position = indexOfItem(bar, barsCopy);
                            float xMin = position * TaChartFragment.getSizeWidth();
                            float yMin;
                            if (!(bar.getClose() < bar.getOpen()) && !closeBased) {
                                yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                            } else {
                                yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                            }
                            boolean addToList;
                            if (enableSupportFilter && supportExtIdx.size() != 0
                                    && supportExtIdx.get(supportExtIdx.size() - 1) - 5 <= allBarsCopy.indexOf(bar)) {
                                if (!(supportExtY.get(supportExtY.size() - 1) <= yMin)) {
                                    addToList = false;
                                } else {
                                    supportExtIdx.remove(supportExtIdx.size() - 1);
                                    supportExtX.remove(supportExtX.size() - 1);
                                    supportExtY.remove(supportExtY.size() - 1);
                                    addToList = true;
                                }
                            } else {
                                addToList = true;
                            }
                            if (addToList) {
                                supportExtX.add(xMin);
                                supportExtY.add(yMin);
                                supportExtIdx.add(allBarsCopy.indexOf(bar));
                                lastLevel = level;
                                break;
                            }
                            lastLevel = level;
                        }
                    }
                }
            }
            // Forward pivots come first and backward ones follow; the same bar can appear twice,
            // once from each pass, and dedupe then removes one copy.
            resistanceX.addAll(resistanceExtX);
            resistanceY.addAll(resistanceExtY);
            resistanceIdx.addAll(resistanceExtIdx);
            supportX.addAll(supportExtX);
            supportY.addAll(supportExtY);
            supportIdx.addAll(supportExtIdx);
            // Labelled so the break below leaves only this block.
            fallbacks:
            if (barsCopy.size() > 10) {
                // This break skips only the fallback pivots, while markers and lines are still
                // drawn, when the midpoint refreshSeconds / 2 + start falls past the last bar; with
                // start 60 and a value of 60 the midpoint is index 90.
                if (TabFragment.refreshSeconds / 2 + start >= barsCopy.size()) break fallbacks;
                // Example: start 40 and refreshSeconds 60 take barsCopy index 70 and convert it to
                // its full-series index.
                int middleIndex = allBarsCopy.indexOf(barsCopy.get(TabFragment.refreshSeconds / 2 + start));
                // Make sure both halves of the visible range hold at least one pivot
                boolean hasLater = false;
                boolean hasEarlier = false;
                // A pivot exactly at middleIndex counts for neither half.
                for (Integer entry : resistanceIdx) {
                    int value = entry;
                    if (value > middleIndex) {
                        hasLater = true;
                        continue;
                    }
                    if (value < middleIndex) {
                        hasEarlier = true;
                    }
                }
                // With no pivot after the midpoint, the newest bar's body top is added without any
                // filter.
                if (!hasLater) {
                    QuoteCache.PriceBar bar = barsCopy.get(barsCopy.size() - 1);
                    // Unlike the passes, position comes from barsCopy.indexOf, the first equal
                    // element in the working copy.
                    float position = barsCopy.indexOf(bar);
                    float xMax = position * TaChartFragment.getSizeWidth();
                    float yMax;
                    // Picks the body top by bar direction only; closeBased is ignored here.
                    if (bar.getClose() > bar.getOpen()) {
                        yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    resistanceX.add(xMax);
                    resistanceY.add(yMax);
                    resistanceIdx.add(allBarsCopy.indexOf(bar));
                }
                if (!hasEarlier) {
                    // With no pivot before the midpoint, the bar at start is added.
                    QuoteCache.PriceBar bar = barsCopy.get(start);
                    float position = barsCopy.indexOf(bar);
                    float xMax = position * TaChartFragment.getSizeWidth();
                    float yMax;
                    if (bar.getClose() > bar.getOpen()) {
                        yMax = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMax = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    resistanceX.add(xMax);
                    resistanceY.add(yMax);
                    resistanceIdx.add(allBarsCopy.indexOf(bar));
                }
                hasLater = false;
                hasEarlier = false;
                for (Integer entry : supportIdx) {
                    int value = entry;
                    if (value > middleIndex) {
                        hasLater = true;
                        continue;
                    }
                    if (value < middleIndex) {
                        hasEarlier = true;
                    }
                }
                if (!hasLater) {
                    QuoteCache.PriceBar bar = barsCopy.get(barsCopy.size() - 1);
                    float position = barsCopy.indexOf(bar);
                    float xMin = position * TaChartFragment.getSizeWidth();
                    float yMin;
                    // Body bottom: the close for a falling bar, otherwise the open.
                    if (bar.getClose() < bar.getOpen()) {
                        yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    supportX.add(xMin);
                    supportY.add(yMin);
                    supportIdx.add(allBarsCopy.indexOf(bar));
                }
                if (!hasEarlier) {
                    QuoteCache.PriceBar bar = barsCopy.get(start);
                    float position = barsCopy.indexOf(bar);
                    float xMin = position * TaChartFragment.getSizeWidth();
                    float yMin;
                    if (bar.getClose() < bar.getOpen()) {
                        yMin = (float) (chartHeight - (bar.getClose() - minValue) * chartHeight / range);
                    } else {
                        yMin = (float) (chartHeight - (bar.getOpen() - minValue) * chartHeight / range);
                    }
                    supportX.add(xMin);
                    supportY.add(yMin);
                    supportIdx.add(allBarsCopy.indexOf(bar));
                }
            }
        } else {
            // Swapping in empty lists makes dedupe a no-op and makes every size() > 1 check below
            // fail.
            resistanceIdx = emptyResistanceIdx;
            supportX = emptySupportX;
            supportY = emptySupportY;
            supportIdx = emptySupportIdx;
            resistanceX = emptyResistanceX;
            resistanceY = emptyResistanceY;
        }
        if (enableDedupe) {
            // Drop the later of two pivots at the same price within five bars
            List<Integer> dataList = new ArrayList<>(resistanceIdx);
            List<Float> copy2 = new ArrayList<>(resistanceY);
            for (int m = 0; m < dataList.size() - 1; m++) {
                for (int n = m + 1; n < dataList.size(); n++) {
                    // Math.round(float) returns int and / 100 is integer division, so heights are
                    // compared in whole pixels; example: y 120.37 and 120.99 both give 120.
                    if ((float) (Math.round(copy2.get(m) * 100.0F) / 100) == Math.round(copy2.get(n) * 100.0F) / 100) {
                        int v1 = dataList.get(m);
                        int v2 = dataList.get(n);
                        // Of two pivots within five full-series bars, the one with the larger
                        // index is removed.
                        if (Math.abs(v1 - v2) <= 5) {
                            if (v1 > v2) {
                                // resistanceIdx.indexOf boxes v1; idx is an int, so remove(idx)
                                // removes by position in all three lists.
                                int idx = resistanceIdx.indexOf(v1);
                                // A value already removed by an earlier pair gives -1 and is
                                // skipped.
                                if (idx >= 0) {
                                    resistanceIdx.remove(idx);
                                    resistanceX.remove(idx);
                                    resistanceY.remove(idx);
                                }
                            } else {
                                int idx = resistanceIdx.indexOf(v2);
                                if (idx >= 0) {
                                    resistanceIdx.remove(idx);
                                    resistanceX.remove(idx);
                                    resistanceY.remove(idx);
                                }
                            }
                        }
                    }
                }
            }
            // Same whole-pixel, five-bar rule applied to the support lists.
            dataList = new ArrayList<>(supportIdx);
            copy2 = new ArrayList<>(supportY);
            for (int m = 0; m < dataList.size() - 1; m++) {
                for (int n = m + 1; n < dataList.size(); n++) {
                    if ((float) (Math.round(copy2.get(m) * 100.0F) / 100) == Math.round(copy2.get(n) * 100.0F) / 100) {
                        int v1 = dataList.get(m);
                        int v2 = dataList.get(n);
                        if (Math.abs(v1 - v2) <= 5) {
                            if (v1 > v2) {
                                int idx = supportIdx.indexOf(v1);
                                if (idx >= 0) {
                                    supportIdx.remove(idx);
                                    supportX.remove(idx);
                                    supportY.remove(idx);
                                }
                            } else {
                                int idx = supportIdx.indexOf(v2);
                                if (idx >= 0) {
                                    supportIdx.remove(idx);
                                    supportX.remove(idx);
                                    supportY.remove(idx);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Receives the adjusted copies, including any placeholder or shifted bar.
        calculator.markPivots(barsCopy, allBarsCopy);
        if (TaChartFragment.actionMode == trendlinechart.ChannelType.SetHighLowPoint && trendlinechart.completed) {
            if (trendlinechart.markersVisible) {
                // v1 turns false when any line is locked and v2 when any line is unlocked; with
                // one of each, every marker is removed below.
                boolean v1 = true;
                boolean v2 = true;
                for (int i = 0; i < chart.trendChart.lines.size(); i++) {
                    if (chart.trendChart.lines.get(i).isLocked()) {
                        v1 = false;
                    } else if (!chart.trendChart.lines.get(i).isLocked()) {
                        v2 = false;
                    }
                }
                // Removals are made on a copy so the index loop over markers stays valid.
                List<HighLowMarker> copy3 = new ArrayList<>(markers);
                for (int i = 0; i < markers.size(); i++) {
                    HighLowMarker s = markers.get(i);
                    if ((!v1 && s.isVisible()) || (!v2 && !s.isVisible())) {
                        copy3.remove(s);
                    }
                }
                // Replaces the field with a new list; any other holder of the old list still sees
                // the unfiltered markers.
                markers = new ArrayList<>(copy3);
                for (HighLowMarker s : markers) {
                    // Selected markers are filled black, others with their own color, and each
                    // gets the black outline on top.
                    if (s.isSelected()) {
                        fillPaint2.setColor(Color.BLACK);
                    } else {
                        fillPaint2.setColor(s.getColor2());
                    }
                    // x is shifted by leftPadding and xScale; y is drawn as stored.
                    canvas.drawCircle(s.getXPos() + leftPadding + xScale, s.getYPos(), s.getRadius(), fillPaint2);
                    canvas.drawCircle(s.getXPos() + leftPadding + xScale, s.getYPos(), s.getRadius(), strokePaint);
                }
            }
        }
        // Intraday charts stop after drawing markers, with no clearing and no line fitting.
        if (this.chart.getPeriod().isIntraday()) {
            return;
        }
        // Clears markers, gain list and, in System_Support mode, the lines; invalidate queues
        // another draw, which starts from empty markers and searches again.
        if (isTrendlineCleared()) {
            markers.clear();
            if (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support) {
                chart.trendChart.lines.clear();
            }
            chart.trendChart.gainList.clear();
            invalidate();
            Log.e("Omar", "clearcircle");
            return;
        }
        if (TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support) {
            // Line fitting needs at least two resistance and two support pivots.
            if (resistanceIdx.size() > 1 && supportIdx.size() > 1 && enableSupportLines) {
                // Built from dataList2, not from the adjusted barsCopy.
                ArrayList<trendlinechart.TrendLine> resistance = buildTrendLines(resistanceX, resistanceY, resistanceIdx, dataList2, true, true);
                ArrayList<trendlinechart.TrendLine> support = buildTrendLines(supportX, supportY, supportIdx, dataList2, false, true);
                // After sorting, get(0) holds the line with the smallest extra value.
                Collections.sort(resistance, new ValueComparator());
                Collections.sort(support, new ValueComparator());
                ArrayList<trendlinechart.TrendLine> validLines = null;
                if (resistance.size() != 0 && support.size() != 0) {
                    // Called only when both lists are non-empty; otherwise validLines stays null.
                    validLines = findParallelPair(resistance, support, false);
                }
                // The lists are reused to hold just the two endpoints of each chosen line: X gets
                // the top or upper price, Y the bottom or lower price, and Idx the start or end
                // bar.
                resistanceX.clear();
                resistanceY.clear();
                resistanceIdx.clear();
                supportX.clear();
                supportY.clear();
                supportIdx.clear();
                if (validLines != null) {
                    // Element 0 fills the resistance lists and element 1 the support lists.
                    trendlinechart.TrendLine line1 = validLines.get(0);
                    trendlinechart.TrendLine line2 = validLines.get(1);
                    resistanceX.add(line1.getTopPrice());
                    resistanceY.add(line1.getBottomPrice());
                    resistanceIdx.add(line1.getStartBar());
                    resistanceX.add(line1.getUpperPrice());
                    resistanceY.add(line1.getLowerPrice());
                    resistanceIdx.add(line1.getEndBar());
                    supportX.add(line2.getTopPrice());
                    supportY.add(line2.getBottomPrice());
                    supportIdx.add(line2.getStartBar());
                    supportX.add(line2.getUpperPrice());
                    supportY.add(line2.getLowerPrice());
                    supportIdx.add(line2.getEndBar());
                } else if (resistance.size() > 0 && support.size() > 0) {
                    trendlinechart.TrendLine line1 = resistance.get(0);
                    trendlinechart.TrendLine line2 = support.get(0);
                    // Without a pair, only the line with the smaller extra value is kept; a tie
                    // goes to resistance.
                    if (line1.getExtraValue() <= line2.getExtraValue()) {
                        resistanceX.add(line1.getTopPrice());
                        resistanceY.add(line1.getBottomPrice());
                        resistanceIdx.add(line1.getStartBar());
                        resistanceX.add(line1.getUpperPrice());
                        resistanceY.add(line1.getLowerPrice());
                        resistanceIdx.add(line1.getEndBar());
                    } else {
                        supportX.add(line2.getTopPrice());
                        supportY.add(line2.getBottomPrice());
                        supportIdx.add(line2.getStartBar());
                        supportX.add(line2.getUpperPrice());
                        supportY.add(line2.getLowerPrice());
                        supportIdx.add(line2.getEndBar());
                    }
                } else if (resistance.size() > 0) {
                    trendlinechart.TrendLine line1 = resistance.get(0);
                    resistanceX.add(line1.getTopPrice());
                    resistanceY.add(line1.getBottomPrice());
                    resistanceIdx.add(line1.getStartBar());
                    resistanceX.add(line1.getUpperPrice());
                    resistanceY.add(line1.getLowerPrice());
                    resistanceIdx.add(line1.getEndBar());
                } else if (support.size() > 0) {
                    trendlinechart.TrendLine line1 = support.get(0);
                    supportX.add(line1.getTopPrice());
                    supportY.add(line1.getBottomPrice());
                    supportIdx.add(line1.getStartBar());
                    supportX.add(line1.getUpperPrice());
                    supportY.add(line1.getLowerPrice());
                    supportIdx.add(line1.getEndBar());
                }
            }
            // 0 selects resistance and 3 support; when fitting was skipped, the raw pivot lists
            // are passed here instead of line endpoints.
            if (resistanceIdx.size() > 1) {
                chart.trendChart.computeTrendLines(0, resistanceX, resistanceY, resistanceIdx, barsCopy);
            }
            if (supportIdx.size() > 1) {
                chart.trendChart.computeTrendLines(3, supportX, supportY, supportIdx, barsCopy);
            }
        }
    }
}
