/*
 * Builds and refreshes a technical-analysis chart screen made of a main price chart, three
 * sub-charts and a date axis inside a scrollable frame, with trend-line drawing on top.
 * refreshContent is the central path: it registers listeners, loads the current item, picks the
 * period from TabFragment state or stored preferences, sets the trend-line draw flags, resets and
 * re-lays out every chart, reinstalls the data listeners and ends with refreshCharts. Much of the
 * state is static and shared with TabFragment, trendlinechart, TrendLineView and MainValueView,
 * such as period, allItems, textSize and the altDrawMode and completed flags. drawTimeTicks and
 * drawDateTicks draw dashed vertical separators on a caller's canvas, the first over the loaded
 * bars and the second over the empty slots past the last bar.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.news.NewsManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {
    private static List<QuoteCache.PriceBar> cachedItems;

    /**
     * Its width is the horizontal step per bar in both tick-drawing methods, so changing it moves
     * every separator.
     */
    public static TextSize textSize;
    /**
     * drawDateTicks starts from the last entry here, and the 60-minute pre-scan in drawTimeTicks
     * searches it. Its size plus the forecast count sets the date label span.
     */
    private static List<QuoteCache.PriceBar> allItems = new ArrayList<>();
    /**
     * Chosen in refreshContent. It selects the tick algorithm and, with its level, the chart
     * width.
     */
    public static QuoteCache.Period period;
    public static int extraBars = 0;
    public static int barSpacing = 2;
    /**
     * With altDrawMode and completed both set, System_Support makes refreshContent apply the zoom
     * level and makes the first touch leave draw mode.
     */
    public static trendlinechart.ChannelType channelType = trendlinechart.ChannelType.System_Support;

    public TextView titleText;
    public ImageView portfolioIcon;
    public TextView infoText;
    private TextView lastPeriod;
    private TextView headerLeft;

    RelativeLayout chartLayout;

    public ChartFrame chartFrame;
    public MainContentChart mainChart;
    public SubChart subChart1;
    public SubChart subChart2;
    public SubChart lowerSubChart;
    public DateView dateView;
    private Object dataSource;
    public CrossInfoView crossInfo;
    public boolean chartReady;
    public trendlinechart trendChart;

    private ArrayList<FinancialStatements.StatementItem> dataItems;
    private ArrayList<FinancialStatements.StatementItem> branchList;

    public MainButton zoomInButton;
    public ChartScrollView chartScroll;
    /**
     * Filled only for DAILY in drawTimeTicks. It is cleared by refreshContent and at the start of
     * each non-intraday pass.
     */
    public ArrayList<Float> dateXPositions;
    public boolean isReady;
    public LinearLayout actionPlainLlBtns;
    public LinearLayout chartButtonLayout;
    public ImageView actionIcon;
    Activity hostActivity;
    CommodityRepository marketInfo;

    public MainButton mainButton;
    TextView footerText;
    MainButton mainButtonB3;

    ImageButton backButton2;
    LinearLayout toolbarLayout;
    private String[] analyzeItemNames;
    static long lastClickTime = 0L;
    private BrokerData.BrokerCallback dataRequest;

    MainButton actionButton;
    private ExpandableChoiceList chooseDialog;
    private View backgroundViewBottom;
    TextView addPortfolioTextLand;

    final String title;
    private final String analyzeTitle;
    private NewsManager.NewsListener dataFetcher;
    final private FinancialStatements.BrokerListener connector;
    final private RealtimeQuoteCache.ItemUpdateListener listenerB;

    TabFragment tabFragment;
    String[] labels;
    List<Map<String, String>> groupNameMaps;
    private PortfolioEntry currentStock;

    /**
     * Calendar.MONTH is zero-based, hence the +1; refreshContent packs the same way to compare an
     * item's version with today.
     */
    public int getTodayDate() {
        Calendar cal = Calendar.getInstance();
        return SystemUtils.packDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Does nothing unless TabFragment.mainTab is 1; refreshContent calls it as its last refresh
     * step.
     */
    public void refreshCharts() {
        if (TabFragment.mainTab != 1) return;
        requestStockData();
        refreshSubCharts();
        checkSubChartAccess();
        onResumeRefresh();
    }

    /**
     * Gives the main chart, sub-charts and date view one shared width so they scroll together.
     * Daily example with frame width 1080, divisor 6 and a period level of 2: 1080 / 6 * 3 = 540,
     * which the clamp below raises to 1080. The integer division happens before the multiply.
     */
    public void updateChartWidths() {
        if (chartFrame == null) {
            return;
        }

        if (period == null) {
            return;
        }

        int width;

        // The trend product divides by 16 instead of 6, giving a narrower chart per period level.
        int decideLength = 6;
        if (Quadetec.isTrendProduct()){
            decideLength = 16;
        }

        // Intraday width scales with the number of bars per 24 hours at this period, relative to
        // the 5-minute level.
        if (period.isIntraday()) {
            width = chartFrame.getWidth() / decideLength
                    * ((QuoteCache.Period.MINUTE_5.getLevel() + 1) * 24
                    * (60) / QuoteCache.periodMinutes(period));
        } else {
            width = chartFrame.getWidth() / decideLength
                    * (period.getLevel() + 1);
        }

        // The charts are never narrower than the visible frame.
        if (width < chartFrame.getWidth()) {
            width = chartFrame.getWidth();
        }

        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mainChart
                .getLayoutParams();
        layoutparams.width = width;
        mainChart.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) subChart1.getLayoutParams();
        layoutparams.width = width;
        subChart1.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) subChart2.getLayoutParams();
        layoutparams.width = width;
        subChart2.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) lowerSubChart.getLayoutParams();
        layoutparams.width = width;
        lowerSubChart.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
        layoutparams.width = width;
        dateView.setLayoutParams(layoutparams);

        // The labels span one bar slot width times the number of loaded bars plus forecast slots.
        dateView.drawLabels((int) (TaChartFragment.getSizeWidth() * (allItems
                .size() + getForecastCount())));
    }

    @Override
    public void refreshContent() {
        // Either guard failing skips the whole refresh, including listener registration.
        if (TabFragment.mainTab != 1) return;
        if (hostActivity == null) return;

        registerListeners();
        loadCurrentItem();
        // Autoscale and editing are switched on again on every refresh.
        TrendLineView.autoScale = true;
        trendlinechart.editing2 = true;

        if (TabFragment.buttonsHighlighted) {
            backgroundViewBottom.setBackgroundResource(0);
        } else {
            if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
                backgroundViewBottom.setBackgroundResource(AppResources.DrawableRes.white_target);
            } else {
                backgroundViewBottom.setBackgroundResource(AppResources.DrawableRes.blacktaget);
            }
        }

        if (trendChart != null && !TabFragment.chartFullScreen) {
            trendChart.resetAll();
        }

        if (tabFragment == null) {
            tabFragment = (TabFragment) getFragmentManager().findFragmentById(
                    AppResources.IdRes.fragment_tab);
        }
        // The save icon shows white when a trend line is saved for the default item and pink
        // otherwise.
        if (tabFragment != null) {
            if (tabFragment.hasSavedTrendline(PortfolioManager.getDefaultItem())) {
                tabFragment.imageAp.setSelected(true);
                tabFragment.imageAp.setImageResource(AppResources.DrawableRes.save_white);
            } else if (tabFragment.imageAp != null) {
                tabFragment.imageAp.setSelected(false);
                tabFragment.imageAp.setImageResource(AppResources.DrawableRes.save_pink);
            }
        }

        if (currentStock != null) {
            // The US trend product shows the exchange when full screen or fragments are enabled;
            // every other case shows the display name.
            if (Quadetec.isTrendProduct() && Quadetec.isUsMarket() && (TabFragment.chartFullScreen || FragmentTabActivity.fragmentsEnabled)) {
                setHeaderText(currentStock.getExchange(), currentStock);
            } else {
                setHeaderText(currentStock.getDisplayName(), currentStock);
            }
        }

        // Without market info the method returns here, before the period is chosen and before any
        // chart is reloaded.
        if (marketInfo == null) {
            return;
        }

        // This check sees the period left by the previous refresh, because the period is
        // reassigned just below. Non-future markets showing 1-minute data are moved to 5-minute in
        // TabFragment and in its period selector.
        if (marketInfo.getMarket() != SystemUtils.SecurityType.Future
                && period == QuoteCache.Period.MINUTE_1) {
            TabFragment.period = QuoteCache.Period.MINUTE_5;
            tabFragment.applyPeriod(QuoteCache.Period.MINUTE_5);
        }

        // Priority order: the tab's period, then the saved per-item period in full screen, then
        // the future period in future mode, then the default. Period.valueOf throws
        // IllegalArgumentException if a stored name matches no constant.
        if (TabFragment.period != null) {
            period = TabFragment.period;
        } else if (TabFragment.chartFullScreen) {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getItemPeriod(PortfolioManager.getDefaultItem()));
        } else if (TabFragment.futureMode) {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
        } else {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getDefaultPeriod());
        }

        loadChart();

        if (currentStock != null
                && !TabFragment.chartFullScreen && TabFragment.showLegend) {
            int todayDate;
            Calendar calTime = Calendar.getInstance();
            todayDate = SystemUtils.packDate(
                    calTime.get(Calendar.YEAR),
                    calTime.get(Calendar.MONTH) + 1,
                    calTime.get(Calendar.DAY_OF_MONTH));
            Log.e("devlog4", "pi.getShowTrendLine()" + currentStock.isActive());
            // When the item's trend line is active and its version equals today's packed date, the
            // trend product locks portfolio selection, hides news and enters the completed alt
            // draw mode. A non-trend product leaves the flags as they were, and any other item
            // clears them.
            if (currentStock.isActive() && currentStock.getVersion() == todayDate) {
                if (Quadetec.isTrendProduct()) {
                    TabFragment.refreshSeconds = currentStock.getStatus();
                    TabFragment.portfolioSelectionLocked = true;
                    TabFragment.showNews = false;
                    trendlinechart.altDrawMode = true;
                    trendlinechart.completed = true;
                }

            } else {
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                TabFragment.portfolioSelectionLocked = false;
                TabFragment.showNews = true;

            }
        }

        // This runs after the block above, so when periodType is set it decides the final flag
        // values: a match with the current period locks and enters draw mode, anything else
        // unlocks.
        if (TabFragment.periodType != null) {
            if (TabFragment.periodType == period){
                TabFragment.portfolioSelectionLocked = true;
                TabFragment.showNews = false;
                trendlinechart.altDrawMode = true;
                trendlinechart.completed = true;
            } else {
                TabFragment.portfolioSelectionLocked = false;
                TabFragment.showNews = true;
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
            }
        }

        // Shows an add icon when the default item is in no portfolio (not for the warrant product)
        // and a delete icon otherwise. The trend product uses its own icons with 10 px padding.
        if (!PortfolioManager.containsItemAnywhere(PortfolioManager.getDefaultItem())
                && !Quadetec.isWarrantProduct()) {
            if (!Quadetec.isTrendProduct()) {
                portfolioIcon.setImageResource(AppResources.DrawableRes.add_portfolio);
            } else {
                portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
                portfolioIcon.setPadding(10, 10, 10, 10);
            }
        } else {
            if (!Quadetec.isTrendProduct()) {
                portfolioIcon.setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete);
            } else {
                portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_trashcan_unpress);
                portfolioIcon.setPadding(10, 10, 10, 10);
            }
        }

        // Chart data, selection, cross info and forecast state are reset before relayoutCharts
        // recomputes widths and reloads the sub-chart data.
        mainChart.clearData();
        mainChart.invalidateChart(true);
        subChart1.updateValueVisibility(true);
        subChart2.updateValueVisibility(true);
        lowerSubChart.updateValueVisibility(true);
        dateXPositions.clear();
        mainChart.resetSelection();
        hideCrossInfo();
        hideForecastInfo();
        disableForecastMode();
        alignCompareData();
        relayoutCharts();
        // listenerB receives both the tick and the realtime updates at slot 2. The other data
        // listeners are installed again on each refresh.
        QuoteCache.setTickListenerAt(listenerB, 2);
        RealtimeQuoteCache.setUpdateListenerAt(listenerB, 2);
        FinancialStatements.setListener(connector);
        BrokerData.setListener(dataRequest);
        NewsManager.setListener(dataFetcher);

        // Zoom is applied only when a System_Support channel is in the completed alt draw state.
        if (trendlinechart.altDrawMode && channelType.equals(trendlinechart.ChannelType.System_Support) && trendlinechart.completed) {
            applyZoomLevel(true);
        }

        // The saved watch list is loaded only outside full screen and when the buttons are not
        // highlighted.
        if (tabFragment != null && tabFragment.hasSavedTrendline(PortfolioManager.getDefaultItem())) {
            if (!TabFragment.chartFullScreen && !TabFragment.buttonsHighlighted) {
                trendChart.loadWatchList();
            }
        }
        refreshCharts();

        // With the value view mode active, the main chart's value view is shown 500 ms later,
        // posted through a handler on the calling thread's looper.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainChart.showValueView();
                }
            }, 500L);
        }

    }

    /**
     * Widths are set first so the value-view refresh, the layout requests and the sub-chart data
     * loads all see the new size. The main chart ends in zoom mode.
     */
    public void relayoutCharts() {
        updateChartWidths();
        subChart1.refreshValueView();
        subChart2.refreshValueView();
        lowerSubChart.refreshValueView();
        mainChart.requestLayout();
        dateView.requestLayout();
        subChart1.loadData();
        subChart2.loadData();
        lowerSubChart.loadData();
        mainChart.setZoomMode(true);
    }

    /**
     * Draws a dashed vertical line at each period boundary within barList. x starts at headerX and
     * advances by textSize.width per bar, and a null or empty list draws nothing.
     */
    public void drawTimeTicks(Canvas canvas, int headerX, float chartHeight, Paint linePaint, List<QuoteCache.PriceBar> barList) {
        if (barList == null) {
            return;
        }

        int listSize = barList.size();
        if (listSize == 0) {
            return;
        }

        float xPos = headerX;
        float spacing = textSize.width;
        int leftPadding = chartScroll.getPaddingLeft();
        // With a left padding of 0 or 1, the first bar is not drawn over. It only seeds the
        // previous-marker state, and x starts one slot to the right.
        boolean hasPadding = leftPadding <= 1;
        List<QuoteCache.PriceBar> workingList = barList;

        if (hasPadding) {
            workingList = barList.subList(1, listSize);
            xPos += spacing;
        }

        // Branch on period to handle intraday and daily, weekly or monthly data.
        if (!period.isIntraday()) {
            // Daily / weekly / monthly periods use the date bits in the price bar.
            int shiftBits = 5;
            // The marker is the packed date shifted right by 5, or by 9 for monthly. A line is
            // drawn where the marker differs from the last drawn one and its low four bits are a
            // multiple of step.
            if (period == QuoteCache.Period.MONTHLY) {
                shiftBits = 9;
            }

            if (workingList.size() == 0) {
                return;
            }

            int lastMarker = -1;
            if (hasPadding) {
                lastMarker = workingList.get(0).getDate() >> shiftBits;
            }

            dateXPositions.clear();
            int step = 1;
            // Weekly uses step 3. Example: markers 7, 8 and 9 draw no line at 8 (8 % 3 = 2) and a
            // line at 9 (9 % 3 = 0).
            if (period == QuoteCache.Period.WEEKLY) {
                step = 3;
            }

            // The scan starts at TrendLineView.startIndex within the working list, with that index
            // drawn at the starting x.
            int index = TrendLineView.startIndex;
            while (true) {
                if (index >= workingList.size()) {
                    break;
                }

                int currentMarker = workingList.get(index).getDate() >> shiftBits;
                if (lastMarker != currentMarker && (currentMarker & 0xf) % step == 0) {
                    // Draw line(s) depending on whether value view is shown.
                    if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
                        float bottomY = chartHeight + 1;
                        float midY = bottomY / 2f;
                        ChartView.drawDashedLine(xPos, 0, xPos, midY, 3, canvas, linePaint);
                        ChartView.drawDashedLine(xPos, midY + getResources().getDimension(AppResources.DimenRes.tachart_value_height), xPos, bottomY, 3, canvas, linePaint);
                    } else {
                        ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                    }

                    if (period == QuoteCache.Period.DAILY) {
                        dateXPositions.add(Float.valueOf(xPos));
                    }

                    // lastMarker moves only when a line is drawn, so a marker rejected by the step
                    // test is still compared against the older marker.
                    lastMarker = currentMarker;
                }

                xPos += spacing;
                index++;
            }
        } else {
            // Intraday periods mark changes of the packed date, the hour or the month.
            int minuteStep = 1;
            // The 15-minute period uses a minute step of 3; the other minute periods use 1.
            if (period == QuoteCache.Period.MINUTE_15) {
                minuteStep = 3;
            }

            short lastRowId = -1;
            int lastMinute = -1;
            int lastMinuteHour = -1;
            boolean flip = false;

            // Pre-scan for the 60-minute case to determine the flip flag.
            if (hasPadding && workingList.size() > 0) {
                QuoteCache.PriceBar firstBar = workingList.get(0);
                lastRowId = firstBar.getDate();
                lastMinute = firstBar.getTime() / 0x3c;
                lastMinuteHour = firstBar.getDate() >> 5 & 0xf;

                List<Integer> seenMinutes = new ArrayList<>();
                boolean needsFlipScan = period == QuoteCache.Period.MINUTE_60;

                if (needsFlipScan) {
                    int allIndex = allItems.indexOf(firstBar);
                    // The loop stops before index 0, so that entry is never counted. If indexOf
                    // returns -1 the loop does not run and flip stays false.
                    while (allIndex > 0 && lastMinuteHour == (allItems.get(allIndex).getDate() >> 5 & 0xf)) {
                        int minuteForHour = allItems.get(allIndex).getDate() & 0x1f;
                        boolean found = false;
                        for (Integer minuteValue : seenMinutes) {
                            if (minuteForHour == minuteValue) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            seenMinutes.add(minuteForHour);
                        }
                        allIndex--;
                    }

                    // An even, non-zero count of distinct values starts with the flag set.
                    flip = seenMinutes.size() != 0 && seenMinutes.size() % 2 == 0;
                }
            }

            // Main loop over minute bars.
            for (QuoteCache.PriceBar bar : workingList) {
                short curRowId = bar.getDate();
                int curMinute = bar.getTime() / 0x3c;
                int curHour = curRowId >> 5 & 0xf;
                boolean drawLine = false;

                switch (period) {
                    case MINUTE_5:
                    case MINUTE_15:
                    case MINUTE_1: {
                        // A line is skipped only within the same date value when the minute gap is
                        // not the step and the crossing does not land on a new multiple of the
                        // step. Example at step 3: 6 to 7 is skipped, 7 to 9 draws, and 6 to 9
                        // draws.
                        if (lastRowId == curRowId && curMinute - lastMinute != minuteStep
                                && (lastMinute % minuteStep == 0 || curMinute % minuteStep != 0)) {
                            break;
                        }
                        drawLine = true;
                        lastMinute = curMinute;
                        lastRowId = curRowId;
                        break;
                    }

                    // The 30-minute period forces flip on and falls through, so every change of
                    // the date value draws a line.
                    case MINUTE_30: {
                        flip = true;
                        // fall through intentional
                    }
                    case MINUTE_60: {
                        // For 60-minute data, flip toggles on each change of the date value, so
                        // lines land on every second change while the field is unchanged. A change
                        // in the field sets flip, draws a line and then clears flip.
                        if (lastRowId == curRowId) {
                            break;
                        }
                        if (flip || lastMinuteHour != -1 && lastMinuteHour != curHour) {
                            if (lastMinuteHour != curHour) {
                                flip = true;
                            }

                            drawLine = true;
                        }
                        if (period == QuoteCache.Period.MINUTE_60 && flip) {
                            flip = false;
                        } else {
                            flip = true;
                        }
                        lastMinuteHour = curHour;
                        lastRowId = curRowId;
                        break;
                    }
                }

                if (drawLine) {
                    if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
                        float bottomY = chartHeight + 1;
                        float midY = bottomY / 2f;
                        ChartView.drawDashedLine(xPos, 0, xPos, midY, 3, canvas, linePaint);
                        ChartView.drawDashedLine(xPos, midY + getResources().getDimension(AppResources.DimenRes.tachart_value_height), xPos, bottomY, 3, canvas, linePaint);
                    } else {
                        ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                    }
                }

                xPos += spacing;
            }
        }

    }

    /**
     * Extends the separators into visible slots past the last loaded bar by stepping a Calendar
     * forward from that bar's date. It returns at once when the visible end is within the loaded
     * data.
     */
    public void drawDateTicks(Canvas canvas, int headerX, float chartHeight, Paint linePaint) {
        // Draws month/quarter/year tick marks for the visible area past the last bar.
        if (!period.isIntraday() && !allItems.isEmpty()) {
            int visibleStart = mainChart.getStartIndex();
            int visibleEnd = mainChart.getEndIndex();
            if (visibleEnd <= allItems.size()) {
                return;
            }

            // Seed state from the current last bar.
            int curIndex = allItems.size() - 1;
            Calendar cal = ForecastInfoView.decodeDate(allItems.get(curIndex).getDate());

            float xPos = headerX;
            float spacing = textSize.width;

            // x is offset by the number of slots between the visible start and the last bar.
            if (curIndex > visibleStart) {
                xPos += (curIndex - visibleStart) * spacing;
            }

            if (period == QuoteCache.Period.DAILY) {
                int lastMarker = -1;
                // Daily slots skip Saturdays and Sundays. A line is drawn where the month changes,
                // and the first slot only seeds lastMarker.
                while (curIndex < visibleEnd) {
                    int currentMarker = cal.get(Calendar.MONTH);
                    if (curIndex >= visibleStart) {
                        if (currentMarker != lastMarker && lastMarker != -1) {
                            ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                        }
                        // x advances only for slots inside the visible window; earlier slots still
                        // move the calendar forward.
                        xPos += spacing;
                    }

                    int dayOfWeek;
                    do {
                        cal.add(Calendar.DATE, 1);
                        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    } while (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
                    curIndex++;
                    lastMarker = currentMarker;
                }
            } else if (period == QuoteCache.Period.WEEKLY) {
                int lastMarker = -1;
                while (curIndex < visibleEnd) {
                    int currentMarker = cal.get(Calendar.MONTH);
                    if (curIndex >= visibleStart) {
                        // Weekly lines mark a change into a month whose zero-based index % 3 is 2,
                        // so March, June, September or December.
                        if (currentMarker != lastMarker && lastMarker != -1 && currentMarker % 3 == 2) {
                            ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                        }
                        xPos += spacing;
                    }

                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                    curIndex++;
                    lastMarker = currentMarker;
                }
            } else if (period == QuoteCache.Period.MONTHLY) {
                int lastMarker = -1;
                while (curIndex < visibleEnd) {
                    // Monthly slots draw a line where the calendar year changes.
                    int currentMarker = cal.get(Calendar.YEAR);
                    if (curIndex >= visibleStart) {
                        if (currentMarker != lastMarker && lastMarker != -1) {
                            ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                        }
                        xPos += spacing;
                    }
                    cal.add(Calendar.MONTH, 1);
                    curIndex++;
                    lastMarker = currentMarker;
                }
            }
        }

    }

    /**
     * Holds the width and height per bar slot. Outside the trend product both values are raised to
     * at least 6 by 4, so SMALLEST (4, 2) becomes (6, 4). Each constant is a shared mutable
     * instance, so setSize affects every user of it.
     */
    public enum TextSize {
        LARGEST(40.0F, 30.0F),
        LARGE(24.0F, 18.0F),
        MEDIUM(14.0F, 10.0F),
        SMALL(8.0F, 6.0F),
        SMALLEST(4.0F, 2.0F),
        Size1(6.0F, 4.0F);

        private float width;
        private float height;

        // Outside the trend product, sizes are kept at least 6 x 4.
        TextSize(float paramFloat1, float paramFloat2) {
            this.width = Quadetec.isTrendProduct() || paramFloat1 > 6.0F ? paramFloat1 : 6.0F;
            this.height = Quadetec.isTrendProduct() || paramFloat2 > 4.0F ? paramFloat2 : 4.0F;
        }

        /**
         * Non-positive values are ignored. Accepted values get the same minimum clamp as the
         * constructor.
         */
        public void setSize(float paramFloat1, float paramFloat2) {
            if ((paramFloat1 <= 0.0F) || (paramFloat2 <= 0.0F)) {
                return;
            }
            this.width = !Quadetec.isTrendProduct() && !(paramFloat1 > 6.0F) ? 6.0F : paramFloat1;
            this.height = !Quadetec.isTrendProduct() && !(paramFloat2 > 4.0F) ? 4.0F : paramFloat2;
        }
    }

    /**
     * In the locked, completed System_Support draw state, the first touch clears both draw flags
     * and is left unconsumed. Otherwise touches in alt draw or auto-support mode go to the trend
     * chart and are consumed.
     */
    public class ChartTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (TabFragment.portfolioSelectionLocked && trendlinechart.altDrawMode) {
                if (trendlinechart.completed) {
                    if (channelType == trendlinechart.ChannelType.System_Support) {
                        trendlinechart.altDrawMode = false;
                        trendlinechart.completed = false;
                        return false;
                    }
                }
            }

            if (trendlinechart.altDrawMode || trendlinechart.autoSupport) {
                trendChart.handleTouch(event);
                return true;
            }

            return false;
        }
    }

    /**
     * Before finishing the host activity, crosshair mode updates every main-chart trend line.
     * Otherwise each TrendPower_Line is applied to an alert with the inverse of its locked state.
     */
    public class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (TrendLineView.showCrosshair) {
                for (TrendLineView.TrendLine line : mainChart.trendLines) {
                    mainChart.updateTrendLine(line, true, 0.0, 1);
                }
            } else {
                for (trendlinechart.TrendLine l : trendChart.lines) {
                    if (l.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                        trendChart.applyLineToAlert(l, !l.isLocked());
                    }
                }
            }

            hostActivity.finish();
        }
    }

    /**
     * Consumes the long click with haptic feedback turned off on the view.
     */
    public class NoHapticLongClickListener
            implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            view.setHapticFeedbackEnabled(false);
            view.getId();
            return true;
        }
    }

    /**
     * Runs on the timer's thread and posts redrawRunnable to the UI only while a redraw is
     * pending.
     */
    private class RedrawTask
            extends TimerTask {

        @Override
        public void run() {
            if (pendingRedraw) {
                runOnUi(redrawRunnable);
            }
        }
    }

    /**
     * Posts clearRunnable only if this task is still the pending one, so a task that has been
     * replaced does nothing.
     */
    private class RefreshTask
            extends TimerTask {

        @Override
        public void run() {
            if (pendingTask == this) {
                runOnUi(clearRunnable);
            }
        }
    }
}
