/*
 * Holds the state and touch handling of a technical-analysis chart screen for one portfolio entry.
 * alignCompareData loads the main bars into static lists shared by every instance, lines up a
 * second entry's bars with them by day, week, month or minute, and optionally loads index bars;
 * the getters then expose those lists to the chart views. handleTouch routes gestures to a lazily
 * inflated cross-hair info panel, to hit tests on trend markers and icons, and to delayed work on
 * a shared daemon Timer, whose tasks check instance state before acting. Forecast mode and the
 * forecast panel are toggled separately, and updateButtons mirrors both in the button states.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.chart.ConditionItem;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

    public static TextSize textSize;
    static SubChart.IndicatorType subChartStyle;
    /**
     * Compare bars exactly as loaded, before alignment replaces compareData with the aligned copy.
     */
    private static List<QuoteCache.PriceBar> cachedItems;
    private static List<QuoteCache.PriceBar> indexData;
    public static QuoteCache.Period period;
    /**
     * Main entry's bars, reloaded by alignCompareData; static, so every instance reads the same
     * list.
     */
    private static List<QuoteCache.PriceBar> allItems = new ArrayList<QuoteCache.PriceBar>();
    /**
     * Weekly-only record of the compare bars or placeholders chosen for each main bar; filled only
     * when the period is WEEKLY.
     */
    private static List<QuoteCache.PriceBar> compareWeekData = new ArrayList<QuoteCache.PriceBar>();
    public static boolean suppressRedraw = false;
    /**
     * After alignment with at least two bars on each side, this has exactly one entry per main
     * bar, matching or placeholder, so index i lines up with allItems.get(i).
     */
    private static List<QuoteCache.PriceBar> compareData = new ArrayList<QuoteCache.PriceBar>();
    /**
     * Number of pointers down in the current gesture: set to 1 on ACTION_DOWN, raised and lowered
     * by the pointer events, reset to 0 on ACTION_UP.
     */
    private static int frameCount = 0;
    public static int displayPeriod = 0;
    public static boolean chartEnabled = true;
    /**
     * These three flags are set and read only through the setOption and isOption methods below.
     */
    private static boolean chartReady2 = true;
    private static boolean dataReady = true;
    private static boolean layoutReady = true;
    public static int barSpacing = 2;
    public static int defaultScale = 1;
    static boolean crossVisibleX = false;
    static boolean crossVisibleY = false;
    public static boolean isVisible = false;
    public static boolean autoScale = true;
    public static boolean forceCandlestick = false;
    /**
     * Set when a touch lands on a trend marker, so ACTION_MOVE keeps the cross on crossTrendIndex
     * instead of following the finger.
     */
    static boolean crossOnTrend = false;
    static int crossTrendIndex = 0;
    /**
     * Daemon timer (Timer(true)) shared by all instances; RefreshTask and RedrawTask both run on
     * its thread and check instance state before doing anything.
     */
    private static final Timer delayTimer = new Timer(true);

    public LinearLayout chartLayout2;
    TextView footerText;
    TextView changeText;
    TextView amountText;
    TextView dateText;
    TextView legendText;
    public ImageView portfolioIcon;
    /**
     * True from ACTION_DOWN until the finger lifts or the gesture is cancelled; RedrawTask acts
     * only while it is still true.
     */
    public boolean pendingRedraw;
    FrameLayout chartContainer;
    RelativeLayout topLayout;
    MainButton actionButton;
    LinearLayout addPortfolioLayoutLand;
    TextView addPortfolioTextLand;
    public TextView infoText;
    Activity hostActivity;
    Bitmap backgroundBitmap;
    TabFragment tabFragment;
    public trendlinechart trendChart;
    FrameLayout chartFrameHolder;
    LinearLayout toolbarLayout;
    private ForecastInfoView forecastInfoView;
    private PortfolioEntry currentStock;
    private MainButton forecastButton;
    private MainButton adamButtonLand;
    /**
     * Makes ACTION_MOVE drag the cross-hair panel instead of hiding it; set by a marker hit or
     * blockFlagB, cleared on up and cancel.
     */
    private boolean crossActive;
    private float scaleFactor;
    /**
     * The only RefreshTask allowed to act; replacing or nulling it silences any task already
     * scheduled.
     */
    private TimerTask pendingTask;
    private boolean forecastMode;
    String[] labels;
    public ValueFrame valueFrame;
    public MainContentChart mainChart;
    public SubChart subChart1;
    public SubChart subChart2;
    public SubChart lowerSubChart;
    public ChartScrollView chartScroll;
    public CrossInfoView crossInfo;
    public LinearLayout communityButtonLayout;
    final String title;
    private boolean detailMode;
    public ArrayList<Float> dateXPositions;
    private String currentCode;
    private boolean divergenceFlag;
    private boolean futureMode;
    RelativeLayout buttonBar;
    CommodityRepository commodityRepo;
    int selectedIndex;
    private Handler handler2;
    /**
     * Posted two seconds after a multi-touch gesture ends, and removed again if a second pointer
     * comes down first.
     */
    private final Runnable resetCrossRunnable;

    public enum TextSize {
        LARGEST(40, 30),
        LARGE(24, 18),
        MEDIUM(14, 10),
        SMALL(8, 6),
        SMALLEST(4, 2),
        Size1(6, 4);

        TextSize(float sizeInDpi, float Height) {
            // Unless the trend product is active, width is raised to at least 6 and height to at
            // least 4: SMALLEST(4, 2) stores 6 and 4, while LARGE(24, 18) keeps its values.
            width = Quadetec.isTrendProduct() || sizeInDpi > 6 ? sizeInDpi : 6;
            height = Quadetec.isTrendProduct() || Height > 4 ? Height : 4;
        }

        public void setSize(float sizeInDpi, float Height) {
            // A zero or negative value leaves both sizes unchanged; other values go through the
            // same lower bounds as the constructor.
            if (sizeInDpi <= 0 || Height <= 0)
                return;
            width = Quadetec.isTrendProduct() || sizeInDpi > 6 ? sizeInDpi : 6;
            height = Quadetec.isTrendProduct() || Height > 4 ? Height : 4;
        }

        private float width;
        private float height;
    }

    // Runs the clear action only while it is still the pending task.
    private class RefreshTask extends TimerTask {

        @Override
        public void run() {

            // The timer thread compares identity with pendingTask, so after cancelLongPress, a new
            // touch or a newer scheduleLongPress call, this older task hands nothing to runOnUi.
            if (pendingTask == this)
                runOnUi(clearRunnable);
        }
    }

    private class RedrawTask extends TimerTask {

        @Override
        public void run() {
            // Scheduled on ACTION_DOWN for the long-press timeout; if the finger has lifted or the
            // gesture was cancelled in the meantime, pendingRedraw is false and nothing runs.
            if (pendingRedraw)
                runOnUi(redrawRunnable);
        }
    }

    // Toggles the trend power lines, then closes the host activity.
    public class PowerLineToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // In power-line mode every power line of the main chart is updated with the same
            // arguments; otherwise only lines of type TrendPower_Line in the trend chart flip
            // between shown and hidden.
            if (TrendLineView.powerLineMode) {
                for (TrendLineView.PowerLine line : mainChart.powerLines) {
                    mainChart.updatePowerLine(line, true, 0.0, 1);
                }
            } else {
                for (trendlinechart.TrendLine line : trendChart.lines) {
                    if (line.getType().equals(com.quadetec.android.quadetec.ui.ta.LineType.TrendPower_Line)) {
                        trendChart.setLineShown(line, !line.isShown());
                    }
                }
            }
            hostActivity.finish();
        }
    }

    public List<QuoteCache.PriceBar> loadBars(PortfolioEntry entry) {
        // A null entry or a null period yields an empty immutable list, so callers can check size
        // without a null test.
        if (entry != null && period != null) {
            // In the trend product, blockFlagB or dailyOnlyMode forces daily bars whatever the
            // selected period is.
            if (Quadetec.isTrendProduct() && (TabFragment.blockFlagB || TabFragment.dailyOnlyMode)) {
                return entry.dataStore.getBars(QuoteCache.Period.DAILY);
            }
            switch (period) {
                case DAILY:
                    period = QuoteCache.Period.DAILY;
                    break;
                case WEEKLY:
                    period = QuoteCache.Period.WEEKLY;
                    break;
                case MONTHLY:
                    period = QuoteCache.Period.MONTHLY;
                    break;
                case MINUTE_5:
                    period = QuoteCache.Period.MINUTE_5;
                    break;
                case MINUTE_15:
                    period = QuoteCache.Period.MINUTE_15;
                    break;
                case MINUTE_30:
                    period = QuoteCache.Period.MINUTE_30;
                    break;
                case MINUTE_60:
                    period = QuoteCache.Period.MINUTE_60;
                    break;
                case MINUTE_1:
                    period = QuoteCache.Period.MINUTE_1;
                    break;
                default:
                    break;
            }
            return entry.dataStore.getBars(period);
        }
        return Collections.emptyList();
    }

    // Lines the compared stock's bars up with the main stock's bars; gaps are filled with empty bars.
    private void alignCompareData() {
        // Without a current stock nothing is reloaded and the static lists keep what the last call
        // left in them.
        if (currentStock != null) {
            allItems = loadBars(currentStock);
            if (TabFragment.compareEnabled) {
                Map<String, PortfolioEntry> entries = PortfolioManager.entries;
                ConditionItem[] items = Chart.conditionItems;
                int start = 0;
                // Only the first condition item's code is compared; if the map has no entry for
                // it, loadBars gets null and returns an empty list, so the alignment below is
                // skipped and compareData ends up empty.
                compareData = loadBars(entries.get(items[0].code));
                cachedItems = compareData;
                List<QuoteCache.PriceBar> aligned = new ArrayList<>();
                List<QuoteCache.PriceBar> weekly = new ArrayList<>();
                // Iterates a copy of allItems, so the loop works on a list this method built
                // itself.
                List<QuoteCache.PriceBar> mainBars = new ArrayList<>(allItems);
                // With fewer than two bars on either side, no alignment runs and the empty aligned
                // list replaces compareData.
                if (compareData.size() > 1 && mainBars.size() > 1) {
                    // Both lists are walked forward together: each main bar resumes scanning at
                    // start, the position after the last consumed compare bar, so bars are
                    // expected in ascending date and time order.
                    for (QuoteCache.PriceBar bar : mainBars) {
                        int j = start;
                        // Each pass adds at most one bar for this main bar, either a match or a
                        // placeholder, or skips an older compare bar with j++ and continue.
                        while (j < compareData.size()) {
                            QuoteCache.PriceBar other = compareData.get(j);
                            matched: {
                                if (period == QuoteCache.Period.DAILY) {
                                    // An exact date and time match consumes the compare bar, and
                                    // break matched falls through to store j as the new start.
                                    if (bar.getDate() == other.getDate() && bar.getTime() == other.getTime()) {
                                        aligned.add(other);
                                        j++;
                                        break matched;
                                    }
                                    // The compare bar is already later than this main bar, so a
                                    // placeholder with date 0 and high Float.MAX_VALUE is added,
                                    // and j is kept so that compare bar can still match a later
                                    // main bar.
                                    if (j == 0 && (other.getDate() > bar.getDate()
                                            || other.getDate() == bar.getDate() && bar.getTime() < other.getTime())) {
                                        aligned.add(new QuoteCache.BasicBar(0, 0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                        break;
                                    }
                                    if (j != 0 && (other.getDate() > bar.getDate()
                                            || other.getDate() == bar.getDate() && other.getTime() > bar.getTime())) {
                                        aligned.add(new QuoteCache.BasicBar(0, 0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                        break;
                                    }
                                }
                                // For DAILY this point is reached only when the compare bar is
                                // older than the main bar, and the final else of this branch skips
                                // it.
                                if (period != QuoteCache.Period.MINUTE_15
                                        && period != QuoteCache.Period.MINUTE_30
                                        && period != QuoteCache.Period.MINUTE_5
                                        && period != QuoteCache.Period.MINUTE_60) {
                                    if (period == QuoteCache.Period.WEEKLY) {
                                        // Daily dates in the same Sunday-started week map to the
                                        // same value, so weekly bars that differ by a day or two
                                        // still match.
                                        int barWeek = toWeekStart(bar.getDate());
                                        int otherWeek = toWeekStart(other.getDate());
                                        if (barWeek != otherWeek) {
                                            if (j == 0 && otherWeek > barWeek) {
                                                QuoteCache.BasicBar empty = new QuoteCache.BasicBar(0,
                                                        0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F);
                                                aligned.add(empty);
                                                weekly.add(empty);
                                                break;
                                            }
                                            if (j != 0 && otherWeek > barWeek) {
                                                QuoteCache.BasicBar empty = new QuoteCache.BasicBar(0,
                                                        0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F);
                                                aligned.add(empty);
                                                weekly.add(empty);
                                                break;
                                            }
                                            j++;
                                            continue;
                                        }
                                        // A matched weekly bar takes the main bar's date and the
                                        // compare bar's open, high, low, close and volume, so both
                                        // series share one x position.
                                        aligned.add(new QuoteCache.BasicBar(bar.getDate(), other.getOpen(),
                                                other.getHigh(), other.getLow(), other.getClose(), other.getVolume()));
                                        weekly.add(other);
                                        j++;
                                    } else {
                                        // Any period reaching this point other than MONTHLY just
                                        // skips the compare bar.
                                        if (period != QuoteCache.Period.MONTHLY) {
                                            j++;
                                            continue;
                                        }
                                        // Shifting out the five day bits leaves year and month, so
                                        // any two dates in the same calendar month compare equal.
                                        int barMonth = bar.getDate() >> 5;
                                        int otherMonth = other.getDate() >> 5;
                                        if (barMonth != otherMonth) {
                                            if (j == 0 && otherMonth > barMonth) {
                                                aligned.add(new QuoteCache.BasicBar(0, 0.0F,
                                                        Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                                break;
                                            }
                                            if (j != 0 && otherMonth > barMonth) {
                                                aligned.add(new QuoteCache.BasicBar(0, 0.0F,
                                                        Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                                break;
                                            }
                                            j++;
                                            continue;
                                        }
                                        aligned.add(other);
                                        j++;
                                    }
                                } else {
                                    // Minute periods (5, 15, 30 and 60) need an exact date and
                                    // time match, with the same placeholder and skip rules as the
                                    // daily case.
                                    if (bar.getDate() != other.getDate() || bar.getTime() != other.getTime()) {
                                        if (j == 0 && (other.getDate() > bar.getDate()
                                                || other.getDate() == bar.getDate() && bar.getTime() < other.getTime())) {
                                            aligned.add(new QuoteCache.BasicBar(0, 0.0F,
                                                    Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                            break;
                                        }
                                        if (j != 0 && (other.getDate() > bar.getDate()
                                                || other.getDate() == bar.getDate() && other.getTime() > bar.getTime())) {
                                            aligned.add(new QuoteCache.BasicBar(0, 0.0F,
                                                    Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                            break;
                                        }
                                        j++;
                                        continue;
                                    }
                                    aligned.add(other);
                                    j++;
                                }
                            }
                            // Only a consumed match reaches here, so start moves past it; paths
                            // that added a placeholder leave start where it was.
                            start = j;
                            break;
                        }
                    }
                    // Main bars left without an entry at the end are padded with placeholders, so
                    // the aligned list reaches allItems' length.
                    while (allItems.size() > aligned.size()) {
                        aligned.add(new QuoteCache.BasicBar(0, 0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                    }
                }
                compareData = aligned;
                compareWeekData = weekly;
            }
            // Index bars are loaded only while hasIndexData, which returns futureMode, is true.
            if (hasIndexData()) {
                indexData = loadBars(PortfolioManager.entries.get(SystemUtils.getIndexCode()));
            }
        }
    }

    // Dates are packed as (year - 1960) << 9 | month << 5 | day; returns the Sunday starting the date's week.
    public static int toWeekStart(int date) {
        // The packed month is 1-based and Calendar's is 0-based, hence the minus one; year and day
        // are used as packed.
        Calendar calendar = new GregorianCalendar((date >> 9) + 1960, (date >> 5 & 0xf) - 1, date & 0x1f);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday (4) moves back 3
        // days and a Sunday stays put; Calendar carries the step back across month and year
        // boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        // The Sunday is packed again in the same layout, so the result can be compared directly
        // with other packed dates.
        return (calendar.get(Calendar.YEAR) - 1960) << 9 | (calendar.get(Calendar.MONTH) + 1) << 5
                | calendar.get(Calendar.DAY_OF_MONTH);
    }

    public List<QuoteCache.PriceBar> getMainData() {
        return allItems;
    }

    public List<QuoteCache.PriceBar> getCompareData() {
        return compareData;
    }

    public List<QuoteCache.PriceBar> getIndexData() {
        return indexData;
    }

    public FinancialStatements getStockInfo() {
        return currentStock != null ? currentStock.detail : null;
    }

    public SystemUtils.SecurityType getMarketScheme() {
        // The security type is looked up through the factory by the current entry's key; null when
        // no stock is set.
        return currentStock != null ? CommodityRepository.StockInfoFactory.get(currentStock.getKey()).getSecurityType() : null;
    }

    public void showCrossInfo() {
        // The panel is inflated and bound to this fragment on first use only; later calls reuse
        // it.
        if (crossInfo == null) {
            crossInfo = (CrossInfoView) hostActivity.getLayoutInflater().inflate(AppResources.LayoutRes.ta_info, null);
            crossInfo.bindChart(this);
        }
    }

    public void showCrossAt(float x, int index) {
        if (crossInfo == null) {
            crossInfo = (CrossInfoView) hostActivity.getLayoutInflater().inflate(AppResources.LayoutRes.ta_info, null);
            crossInfo.bindChart(this);
        }
        // Creates the panel on demand like showCrossInfo, then places it at screen x and data row
        // index.
        crossInfo.showAtPositionAndRow(x, index);
    }

    public void hideCrossInfo() {
        if (crossInfo != null)
            crossInfo.hideInfo();
    }

    public boolean isCrossInfoShown() {
        return crossInfo != null && crossInfo.isVisibleNow();
    }

    private void ensureForecastInfo() {
        if (forecastInfoView == null) {
            // Inflated with chartFrameHolder as parent for its layout parameters but not attached
            // to it.
            forecastInfoView = (ForecastInfoView) hostActivity.getLayoutInflater().inflate(AppResources.LayoutRes.ta_forecast_info, chartFrameHolder, false);
            forecastInfoView.bind(this);
        }
    }

    private void showForecastInfo() {
        ensureForecastInfo();
        forecastInfoView.refresh();
    }

    private void hideForecastInfo() {
        if (forecastInfoView != null)
            forecastInfoView.hide();
    }

    public boolean isForecastInfoShown() {
        // Both queries treat a panel that was never created as not shown, with a count of 0.
        return forecastInfoView != null && forecastInfoView.isExpanded();
    }

    int getForecastCount() {
        return forecastInfoView != null ? forecastInfoView.getForecastCount() : 0;
    }

    public void toggleForecastInfo() {
        if (isForecastInfoShown())
            hideForecastInfo();
        else
            showForecastInfo();
    }

    List<trendlinechart.TrendLine> getChartLines() {
        return mainChart.calculator.getLines();
    }

    public void updateButtons() {
        // Intraday periods and full-screen charts hide both buttons; either button may be null and
        // is then skipped.
        if (TabFragment.period.isIntraday() || TabFragment.chartFullScreen) {
            if (forecastButton != null)
                forecastButton.setVisibility(View.GONE);
            if (adamButtonLand != null)
                adamButtonLand.setVisibility(View.GONE);
            return;
        }
        if (forecastButton != null) {
            forecastButton.setVisibility(View.VISIBLE);
            // The forecast button's selection follows the panel's expanded state, while the other
            // button follows isForecastEnabled.
            forecastButton.setSelected(isForecastInfoShown());
        }
        if (adamButtonLand != null) {
            adamButtonLand.setVisibility(View.VISIBLE);
            adamButtonLand.setSelected(isForecastEnabled());
        }
    }

    public boolean isForecastEnabled() {
        // Needs both channel tabs and the local mode flag, so forecastMode alone does not make
        // this true.
        return Quadetec.hasChannelTabs() && forecastMode;
    }

    public void toggleForecastMode() {
        if (forecastMode)
            disableForecastMode();
        else
            enableForecastMode();
    }

    public void enableForecastMode() {
        // Forecast mode needs main bars and a non-intraday period; otherwise the call does nothing
        // and the flag stays false.
        if (null == allItems || allItems.size() == 0
                || period.isIntraday())
            return;

        // Calling again while already enabled neither shows the panel again nor creates a second
        // one.
        if (!forecastMode) {
            forecastMode = true;
            ensureForecastInfo();
            forecastInfoView.show();
        }
    }

    public void disableForecastMode() {
        if (forecastMode) {
            forecastMode = false;
            // The panel is kept after dismiss, so a later enable reuses it.
            if (forecastInfoView != null)
                forecastInfoView.dismiss();
        }
    }

    int getValueFrameHeight() {
        // Returns 1.2 times the value-height dimension when fragments are enabled and blockFlagB
        // is off; 0 otherwise.
        return FragmentTabActivity.fragmentsEnabled
                && !TabFragment.blockFlagB
                ? (int) (1.2 * getResources().getDimension(AppResources.DimenRes.tachart_value_height)) : 0;
    }

    ChartScrollView getChartScroll() {
        return chartScroll;
    }

    /**
     * Static setters, so a change applies to every instance of this screen.
     */
    public static void setOptionB(boolean on) {
        chartReady2 = on;
    }

    public static void setOptionC(boolean on) {
        dataReady = on;
    }

    public static void setOptionD(boolean on) {
        layoutReady = on;
    }

    public static boolean isOptionB() {
        return chartReady2;
    }

    public static boolean isOptionC() {
        return dataReady;
    }

    public static boolean isOptionD() {
        return layoutReady;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture starts with one pointer, and nulling pendingTask silences any
                // RefreshTask still waiting on the timer.
                frameCount = 1;
                pendingTask = null;

                updateFirstIndex();
                pendingRedraw = true;
                // The down position's x is kept in scaleFactor.
                scaleFactor = event.getX();
                TrendLineView.enableFill = false;
                if (trendlinechart.showLabels) {//紅色趨勢點
                    for (TrendLineView.HighLowMarker mcircle : mainChart.markers) {
                        // Marker x is stored relative to the scrolled page, so the page offset
                        // (barOffset times bar width) plus half of getSizeHeight gives the
                        // circle's screen centre.
                        int pagex = (int) (mainChart.barOffset * getSizeWidth());
                        float startX = mcircle.getXPos();
                        float offset = pagex;
                        int circlex = (int) (startX + offset + getSizeHeight() / 2.0F);

                        int XtouchtoCircle = (int) event.getX() - circlex;//點擊位置與圓心距離
                        int YtouchtoCircle = (int) (event.getY() - (mcircle.getYPos() + 16.0F));
                        Log.e("marlow", "event.getX()" + event.getX() + "getstartx" + (mcircle.getXPos() + offset));
                        Log.e("marlow", "event.getY()" + event.getY() + "mcircle.getstarty()" + mcircle.getYPos());
                        Log.e("marlow", "rangeX" + XtouchtoCircle + "rangeY" + YtouchtoCircle + "getradius:" + Math.pow(mcircle.getRadius(), 2));
                        // A hit counts within three radii of the centre, compared as squares to
                        // avoid a square root: radius 5 accepts a touch up to 15 pixels away.
                        if (Math.pow(XtouchtoCircle, 2) + Math.pow(YtouchtoCircle, 2) <= Math.pow(mcircle.getRadius() * 3, 2)) {

                            crossActive = true;
                            showCrossInfo();
                            Log.e("marlow", "(int) (mcircle.getstartx()/itemWidth()):" + (int) (mcircle.getXPos() / getSizeWidth()) + "index:" + mcircle.getShape());
                            // The bar index is the marker's screen x divided by the bar width, and
                            // the same index is saved for ACTION_MOVE.
                            crossInfo.showAtIndex((int) ((mcircle.getXPos() + offset) / getSizeWidth()));
                            crossOnTrend = true;
                            crossTrendIndex = (int) ((mcircle.getXPos() + offset) / getSizeWidth());
                            Log.e("marlow", "showcross");
                        } else {
                            // Each marker tested overwrites both fields, so after the loop they
                            // reflect the last marker in the list.
                            crossOnTrend = false;
                            crossTrendIndex = 0;
                        }
                    }
                }
                //判斷帽子點
                int i;
                // Each row holds a bar index in column 0 and the icon's x and y in columns 1 and
                // 2; rows whose y is 0 are skipped.
                for (i = 0; i < mainChart.iconPositions.length; ++i) {
                    if (mainChart.iconPositions[i][2] != 0) {
                        double distance = Math.sqrt(Math.pow(event.getX() - mainChart.iconPositions[i][1], 2) + Math.pow(event.getY() - mainChart.iconPositions[i][2], 2));
                        // The touch counts as an icon hit within the background bitmap's height,
                        // and the break leaves i on that row for the call below.
                        if (distance < backgroundBitmap.getHeight()) {
                            TrendLineView.enableFill = true;
                            break;
                        }
                    }
                }

                // Touch work runs only while the chart's start index lies inside the loaded bars.
                if (mainChart.getStartIndex() < allItems.size()) {
                    if (TrendLineView.enableFill) {
                        hideCrossInfo();

                        // An icon hit shows the panel at that icon's row and leaves the switch, so
                        // no RedrawTask is scheduled for this touch.
                        showCrossAt(event.getX(), (int) mainChart.iconPositions[i][0]);
                        break;
                    } else if (TabFragment.blockFlagB) {
                        crossActive = true;
                        showCrossInfo();
                    }

                    // The RedrawTask fires after the system long-press timeout; by then ACTION_UP
                    // or ACTION_CANCEL may have cleared pendingRedraw.
                    delayTimer.schedule(new RedrawTask(), ViewConfiguration.getLongPressTimeout());
                }

                break;
            }

            case MotionEvent.ACTION_UP:

                frameCount = 0;
                // A single-finger gesture that was still pending is treated as a tap; after a
                // multi-touch gesture, suppressRedraw sends it to the else branch instead.
                if (pendingRedraw && !suppressRedraw) {
                    if (isOutsideCharts(event.getY()) && crossInfo != null && !TrendLineView.enableFill) {
                        // try the touched index, then its neighbours
                        int touchindex = crossInfo.indexForPosition(event.getX());
                        // The first index for which handleTouchSelection returns true ends the tap
                        // and hides the panel, checked in the order touched, right, left.
                        if (handleTouchSelection(touchindex, event)) {
                            hideCrossInfo();
                            break;
                        }
                        if (handleTouchSelection(touchindex + 1, event)) {
                            hideCrossInfo();
                            break;
                        }
                        if (handleTouchSelection(touchindex - 1, event)) {
                            hideCrossInfo();
                            break;
                        }
                    }
                }
                else if (crossInfo != null && !TrendLineView.enableFill)
                    crossInfo.moveToPosition(event.getX());

                pendingRedraw = false;
                crossActive = false;

                if (suppressRedraw) {
                    // After a multi-touch gesture, resetCrossRunnable is posted two seconds later;
                    // another second pointer before then removes it.
                    handler2.postDelayed(resetCrossRunnable, 2000);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends like a release but always hides the panel afterwards.
                if (crossInfo != null && !TrendLineView.enableFill)
                    crossInfo.moveToPosition(event.getX());

                pendingRedraw = false;
                crossActive = false;
                hideCrossInfo();
                break;

            case MotionEvent.ACTION_MOVE:
                Log.e("marlow", "ScrollViewTouch");
                // While the cross is active it either stays on the trend marker's index or follows
                // the finger; when inactive, moving the finger hides the panel.
                if (crossActive) {
                    if (crossOnTrend && trendlinechart.showLabels) {
                        if (crossInfo != null && !TrendLineView.enableFill) {

                            crossInfo.moveToIndex(crossTrendIndex);

                        }
                    } else {
                        if (crossInfo != null && !TrendLineView.enableFill)
                            crossInfo.moveToPosition(event.getX());
                    }

                } else if (crossInfo != null && !TrendLineView.enableFill) {
                    hideCrossInfo();

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                hideCrossInfo();
                ++frameCount;

                // A second pointer makes this a multi-touch gesture: the pending reset is dropped
                // and suppressRedraw stops ACTION_UP from treating it as a tap.
                if (frameCount > 1) {
                    handler2.removeCallbacks(resetCrossRunnable);
                    suppressRedraw = true;
                    if (crossInfo != null) hideCrossInfo();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                --frameCount;
                break;
            default:
                // Any other action clears the pending flag, so a RedrawTask already scheduled does
                // nothing.
                pendingRedraw = false;
                break;
        }
    }

    public void exitZoom(boolean zoomed) {
        // Leaves zoom mode and clears any pending redraw; trend lines are refreshed only when a
        // trend chart exists.
        pendingRedraw = false;
        mainChart.setZoomMode(false);
        if (trendChart != null) {
            trendChart.refreshLines();
        }
    }

    public void scheduleLongPress() {
        if (!mainChart.isZoomMode()) {
            // Each call schedules a new task on the shared timer, and only the task stored last can
            // run its action after 1000 ms. Nothing is scheduled in zoom mode.
            pendingTask = new RefreshTask();
            delayTimer.schedule(pendingTask, 1000);
        }
    }

    public void cancelLongPress() {
        // The RefreshTask stays scheduled on the timer, but its identity check now fails, so it
        // does nothing.
        pendingTask = null;
    }

    public boolean isOutsideCharts(float y) {
        // With no cross-hair panel shown, every y counts as outside; otherwise only y values in
        // none of the three sub-charts do.
        if (!isCrossInfoShown())
            return true;
        if (subChart1.containsY(y))
            return false;
        if (subChart2.containsY(y))
            return false;
        if (lowerSubChart.containsY(y))
            return false;
        return true;
    }

    public void applyTextSize(TextSize size, float width, float height) {
        // Repeating the stored width and height does nothing; any other pair goes through setSize
        // and its lower bounds.
        if (size.width == width && size.height == height)
            return;
        size.setSize(width, height);
        // In the trend product outside full screen, a size change also discards the main chart's
        // markers and any unfinished power line.
        if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
            mainChart.markers.clear();
            trendChart.clearUnfinishedPower();
        }
    }

    public void refreshTabData() {

        // Pushes the current entry's display name and key to the tab fragment; does nothing if
        // either is missing.
        if (currentStock != null && tabFragment != null)
            tabFragment.showStockInfo(currentStock.getDisplayName(), currentStock.getKey());
    }

    public String getMarketCode() {
        return currentCode;
    }

    public boolean isTaiwanMarket() {
        return currentCode.equals("TW");
    }

    public boolean isDivergenceShown() {
        return divergenceFlag;
    }

    public boolean hasIndexData() {
        return futureMode;
    }

    public boolean hasEventAt(int xPosition) {
        // Events apply only to daily periods with Taiwan news enabled and realtime data present;
        // every other case returns false.
        if (!getPeriod().isDaily() || !Quadetec.isNewsForTaiwan()
                || currentStock == null || currentStock.realtime == null)
            return false;
        List<Integer> eventIndices = currentStock.realtime.getEventIndices();
        // An empty index list means no events; otherwise the x position must appear in the list
        // exactly as given.
        return eventIndices.size() > 0 ? eventIndices.contains(Integer.valueOf(xPosition)) : false;
    }
}
