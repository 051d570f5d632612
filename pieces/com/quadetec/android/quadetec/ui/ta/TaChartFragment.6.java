/*
 * Hosts a technical-analysis chart screen: a main price chart, three indicator sub-charts, a date
 * view, crosshair info and a trend-line overlay, with much of the state kept in static fields here
 * and on TabFragment, BaseChart and trendlinechart. loadCurrentStock resolves the default
 * portfolio item and sets the market flags that restoreSubChartTypes reads. restoreChartSettings
 * sets the period from preferences before calling restoreSubChartTypes, then restores the date
 * scale, bar count, chart style and main indicator. refreshLayoutForOrientation rebuilds the view
 * arrangement for landscape, picks a bar count and scale, swaps the portfolio icon and reloads
 * saved trend lines. onPause detaches the quote, realtime, broker and news listeners, cancels the
 * timer task and saves chart state and trend lines.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.news.NewsManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

    /**
     * Set by restoreChartSettings from the "DateScale" preference, and forced to MEDIUM there
     * while the scroll view has not been measured.
     */
    public static TextSize dateScale;
    private static PortfolioEntry lastStock; //上筆
    /**
     * Static and set by restoreChartSettings before it calls restoreSubChartTypes, which compares
     * it with DAILY in future mode.
     */
    public static QuoteCache.Period period; //當前時間單位K線圖單位
    private static List<QuoteCache.PriceBar> list = new ArrayList<>();
    public static boolean suppressRedraw = false; //抑制重畫狀態
    public static boolean branchUpdated = true;
    /**
     * When true, restoreChartSettings reloads TabFragment.barCount from the "barCount" preference,
     * defaulting to 60.
     */
    public static boolean restoreBarCount = true; //是否回復顯示K線筆
    /**
     * Read from the period-keyed "rownum" preference in restoreChartSettings, defaulting to 2.
     */
    public static int barSpacing = 2;
    /**
     * Makes daily charts use CANDLESTICK whatever style was saved; onPause clears it, so it lasts
     * only until the screen is left.
     */
    public static boolean forceCandlestick = false;
    public ImageView portfolioIcon; //投資組合按鈕的圖示
    FrameLayout chartFrameHolder;
    Q98ImageMainButton mainImageButton;
    ImageButton imageButton;
    ImageButton auxImageButton;
    MainButton functionButton;
    Activity hostActivity; //宿主Activity
    TabFragment tabFragment;
    public trendlinechart trendChart; //趨勢線圖
    FrameLayout chartLayout;
    LinearLayout toolbarLayout; //最底下功能列
    LinearLayout compactToolbar;
    TextView titleText;
    MainButton leftButton;
    public MainButton mainButtonD;
    Q98ImageButton buttonF; //用來下單的
    private View backgroundViewTop;
    private View backgroundViewBottom;
    private PortfolioEntry currentStock;
    private MainButton extraButton;
    private MainButton moreButton;
    private TextView infoText;
    /**
     * ClearTask compares itself with this field, so assigning a new task makes any older scheduled
     * ClearTask do nothing; onPause cancels whatever task is held here.
     */
    private TimerTask task;  //定时器任务
    String[] menuItems;
    public ChartFrame chartFrame;
    public DateView dateView;
    public MainContentChart mainChart; //主要K線圖
    public SubChart firstSubChart; //指標副圖1
    public SubChart secondSubChart; //指標副圖2
    public SubChart thirdSubChart; //指標副圖3
    public ChartScrollView chartScroll;
    public CrossInfoView crossInfoView; //十字線資訊
    public LinearLayout actionPlanLayout;
    final String tag;
    private List<List<Map<String, String>>> childData;
    private String currentCode; //當前編號
    /**
     * Set to true by loadCurrentStock when the commodity's market is Index or MarketIndex.
     */
    private boolean divergenceFlag; //是否指數或大盤
    /**
     * Recomputed on every loadCurrentStock call; restoreSubChartTypes uses it to choose the
     * "Future" preference keys.
     */
    private boolean futureMode; //期貨?
    CommodityRepository item;
    Runnable postLayoutRunnable;
    NewsManager newsManager;

    /**
     * Turns off haptic feedback on the pressed view and returns true, so the long click counts as
     * consumed and no later long-click handling runs.
     */
    public class NoHapticLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            v.setHapticFeedbackEnabled(false);
            v.getId();
            return true;
        }

    }

    /**
     * Width and height pairs for the chart scale; outside the trend product both the constructor
     * and setSize raise them to at least 6 and 4, so SMALLEST(4, 2) becomes 6 and 4 while SMALL(8,
     * 6) stays 8 and 6. Enum constants are single shared instances, so setSize changes the size
     * for every user of that constant.
     */
    public enum TextSize {

        LARGEST(40, 30),
        LARGE(24, 18),
        MEDIUM(14, 10),
        SMALL(8, 6),
        SMALLEST(4, 2),
        Size1(6, 4);

        private float width;
        private float height;

        TextSize(float size, float size2) {
            // outside the trend product the sizes never go below 6 / 4
            width = Quadetec.isTrendProduct() || size > 6 ? size : 6;
            height = Quadetec.isTrendProduct() || size2 > 4 ? size2 : 4;
        }

        public void setSize(float d, float d2) {
            // non-positive sizes are ignored
            if (d <= 0 || d2 <= 0) {
                return;
            }
            // Example: setSize(5, 3) gives 6 and 4 outside the trend product and 5 and 3 inside
            // it; setSize(10, 8) gives 10 and 8 in both.
            width = !Quadetec.isTrendProduct() && !(d > 6) ? 6 : d;
            height = !Quadetec.isTrendProduct() && !(d2 > 4) ? 4 : d2;
        }
    }

    /**
     * Runs on the timer thread and hands clearRunnable to the UI thread only while this instance
     * is still the fragment's current task.
     */
    private class ClearTask extends TimerTask {

        @Override
        public void run() {
            if (TaChartFragment.this.task == this) {
                TaChartFragment.this.runOnUi(TaChartFragment.this.clearRunnable);
            }
        }

    }

    /**
     * Runs on the timer thread and posts redrawRunnable to the UI thread only while pendingRedraw
     * is set, so ticks with nothing pending do nothing.
     */
    private class RedrawTask extends TimerTask {

        @Override
        public void run() {
            if (TaChartFragment.this.pendingRedraw) {
                TaChartFragment.this.runOnUi(TaChartFragment.this.redrawRunnable);
            }
        }

    }

    public class ChartTouchListener implements View.OnTouchListener {

        /**
         * The first branch ends a finished System_Support drawing under locked portfolio
         * selection: the next touch clears altDrawMode and completed and is not consumed.
         * Otherwise touches go to trendChart only in alternate-draw or auto-support mode;
         * returning false leaves the event to other listeners.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (TabFragment.portfolioSelectionLocked && trendlinechart.altDrawMode && trendlinechart.completed
                    && TaChartFragment.actionMode == trendlinechart.LineMode.System_Support) {
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                return false;
            }
            if (!trendlinechart.altDrawMode && !trendlinechart.autoSupport) {
                return false;
            }
            trendChart.handleTouch(event);
            return true;
        }

    }

    public class ExitClickListener implements View.OnClickListener {

        /**
         * Before the host activity finishes, lines are pushed on: with the crosshair shown, every
         * main-chart trend line goes through applyActionPlan(line, true, 0.0, 1); otherwise only
         * TrendPower_Line items go to applyLineToAlert, passing the opposite of each line's locked
         * state.
         */
        @Override
        public void onClick(View v) {
            if (BaseChart.showCrosshair) {
                for (BaseChart.TrendLine line : mainChart.trendLines) {
                    mainChart.applyActionPlan(line, true, 0.0, 1);
                }
            } else {
                for (trendlinechart.TrendLineItem line : trendChart.lines) {
                    if (line.getLineType().equals(com.quadetec.android.quadetec.ui.ta.LineType.TrendPower_Line)) {
                        trendChart.applyLineToAlert(line, !line.isLocked());
                    }
                }
            }
            hostActivity.finish();
        }

    }

    /**
     * 设置畫面横放时的内容
     */
    public void refreshLayoutForOrientation() {
        // Screen size is read on each call, so the landscape branch follows the current
        // orientation: it runs only when width exceeds height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenSizeW = displayMetrics.widthPixels;
        int screenSizeH = displayMetrics.heightPixels;

        //判断时段
        QuoteCache.Period currentPeriod;
        // Same period rule as restoreChartSettings: full screen uses the item's own period,
        // loadMode the future period, otherwise the default; here it only decides whether buttonF
        // is enabled.
        if (!TabFragment.chartFullScreen) {
            if (TabFragment.loadMode) {
                currentPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
            } else {
                currentPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getDefaultPeriod());
            }
        } else {
            currentPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity)
                    .getPeriodForItem(PortfolioManager.getDefaultItem()));
        }

        //判断屏幕是否处于横放状态
        if (screenSizeW > screenSizeH) {
            // In landscape the display mode is 3, only the first sub-chart stays visible, the tab
            // bar is hidden and a toolbar is shown.
            FragmentTabActivity.fragmentsEnabled = true;
            hideCrossInfo();
            // dateView.getHeight() is 0 until the date view has been laid out, so this value is
            // only meaningful after the first layout pass.
            trendChart.setmagbottom(dateView.getHeight());
            BaseChart.displayMode = 3;
            mainChart.setFitMode(true);
            firstSubChart.updateValueVisibility(true);
            firstSubChart.show();
            firstSubChart.relayoutBottom();
            secondSubChart.hide();
            thirdSubChart.hide();
            firstSubChart.setValueMarginBottom(secondSubChart);
            // The price range is recomputed after fit mode is switched on and before update and
            // invalidate, so the redraw uses the new range.
            mainChart.updatePriceRange();
            mainChart.update();
            chartFrame.invalidate();

            if (tabFragment != null) {
                tabFragment.getView().setVisibility(View.GONE);
            }
            toolbarLayout.setVisibility(View.VISIBLE);
            // The trend product shows the compact toolbar in place of the full one.
            if (Quadetec.isTrendProduct()) {
                compactToolbar.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            }
            refreshChartButtons();
            if (hostActivity instanceof FragmentTabActivity) {
                ((FragmentTabActivity) hostActivity).clearViewTags();
            }
            // The tag is set after clearViewTags so the clearing does not remove it.
            toolbarLayout.setTag("toolbar");
            chartFrameHolder.requestLayout();
            setChartMargins(true);
            if (trendChart != null) {
                trendChart.refresh(true);
            }
            // buttonF is disabled for periods that require login unless this is the Q98F product;
            // the same rule is applied again in the highlighted-buttons branch below.
            if (currentPeriod.requiresLogin() && !Quadetec.isQ98FProduct()) {
                buttonF.setEnabled(false);
            } else {
                buttonF.setEnabled(true);
            }
            // Either block flag brings the tab bar back with title mode 2 and hides both toolbars;
            // the top background is cleared, and the bottom one too outside the trend product.
            if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
                tabFragment.applyTitleMode(2);
                tabFragment.getView().setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                compactToolbar.setVisibility(View.GONE);
                backgroundViewTop.setBackgroundResource(0);
                if (!Quadetec.isTrendProduct()) {
                    backgroundViewBottom.setBackgroundResource(0);
                }
            }
            // showMark clears both backgrounds in every product.
            if (TabFragment.showMark) {
                backgroundViewTop.setBackgroundResource(0);
                backgroundViewBottom.setBackgroundResource(0);
            }
            if (TabFragment.chartFullScreen) {
                distributeToolbarWidths();
            }
        }
        // Bar count and scale are chosen in every orientation, unlike the block above.
        if (!TabFragment.chartFullScreen) {
            if (Quadetec.isTrendProduct() && !TabFragment.buttonsHighlighted) {
                Log.e("sam", "steTrendLineMode");
                if (TabFragment.portfolioSelectionLocked) {
                    // More than 60 data points shows 100 bars, otherwise 60. Example: a 600-pixel
                    // scroll view gives setScaleSize(Size1, 6, 4) for 100 bars and
                    // setScaleSize(Size1, 10, 8) for 60 bars, the second value being the first
                    // minus 2.
                    if (TabFragment.dataCount > 60 && TabFragment.portfolioSelectionLocked) {
                        TabFragment.barCount = 100;
                        setScaleSize(TextSize.Size1, chartScroll.getWidth() / 100.0F, chartScroll.getWidth() / 100.0F - 2.0F);
                    } else {
                        TabFragment.barCount = 60;
                        setScaleSize(TextSize.Size1, (float) chartScroll.getWidth() / TabFragment.barCount,
                                (float) chartScroll.getWidth() / TabFragment.barCount - 2.0F);
                    }
                    applyScale(TextSize.Size1, true);
                } else {
                    TabFragment.barCount = 60;
                    setScaleSize(TextSize.Size1, (float) chartScroll.getWidth() / TabFragment.barCount,
                            (float) chartScroll.getWidth() / TabFragment.barCount - 2.0F);
                    applyScale(TextSize.Size1, true);
                }
            } else {
                // Outside the trend product, or with highlighted buttons, tabFragment.fitBarCount
                // chooses the TextSize from the scroll view width.
                applyScale(tabFragment.fitBarCount(true, MainContentChart.getScrollViewWidth()), true);
            }
        } else {
            // Full screen fixes 100 bars; postLayoutRunnable is posted through a Handler on the
            // current thread's looper, so it runs after the current message finishes rather than
            // inline.
            TabFragment.barCount = 100;
            setScaleSize(TextSize.Size1, (float) chartScroll.getWidth() / TabFragment.barCount,
                    (float) chartScroll.getWidth() / TabFragment.barCount - 2.0F);
            applyScale(TextSize.Size1, true);
            new Handler().post(postLayoutRunnable);
            updateFirstIndex();
        }
        // With highlighted buttons and value mode 1 the main chart is shown alone; leftButton and
        // mainButtonD are disabled while buttonF is selected, except in the Q98F product.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            mainChart.setFitMode(true);
            firstSubChart.hide();
            secondSubChart.hide();
            thirdSubChart.hide();
            mainChart.resetRange();
            if (buttonF.isSelected() && !Quadetec.isQ98FProduct()) {
                leftButton.setEnabled(false);
                mainButtonD.setEnabled(false);
            } else {
                leftButton.setEnabled(true);
                mainButtonD.setEnabled(true);
            }
            if (currentPeriod.requiresLogin() && !Quadetec.isQ98FProduct()) {
                buttonF.setEnabled(false);
            } else {
                buttonF.setEnabled(true);
            }
        }
        // The icon offers "add" when the default item is in no portfolio (warrant products skip
        // this), otherwise "delete"; the trend product uses its own pair of drawables.
        if (!PortfolioManager.containsItemAnywhere(PortfolioManager.getDefaultItem()) && !Quadetec.isWarrantProduct()) {
            if (portfolioIcon != null) {
                if (!Quadetec.isTrendProduct()) {
                    portfolioIcon.setImageResource(R.drawable.add_portfolio);
                } else {
                    portfolioIcon.setImageResource(R.drawable.earlylearner_plus_gray);
                }
            }
        } else if (portfolioIcon != null) {
            if (!Quadetec.isTrendProduct()) {
                portfolioIcon.setImageResource(R.drawable.q98_portfolioitem_delete);
            } else {
                portfolioIcon.setImageResource(R.drawable.earlylearner_trashcan_unpress);
            }
        }
        // Saved trend lines are reloaded only in normal mode: not full screen and without
        // highlighted buttons.
        if (tabFragment.hasSavedTrendline(PortfolioManager.getDefaultItem())) {
            if (!TabFragment.chartFullScreen && !TabFragment.buttonsHighlighted) {
                trendChart.loadSavedLines();
            }
        }

        // The summary and chart refresh come last so they reflect every view and scale change made
        // above.
        showSelectionSummary();
        refreshChart();
    }

    /**
     * Points currentStock at the default portfolio item, keeping the previous one in lastStock,
     * then looks up its commodity, sets the market flags and, with highlighted buttons, points
     * Chart condition 0 at the current symbol.
     */
    private void loadCurrentStock() {

        PortfolioManager.releaseDefaultItem();

        String defaultItem = PortfolioManager.getDefaultItem();
        // An uncached default symbol is passed to setMainIndex; the lookup below can still return
        // null, and that case is handled by the fallback.
        if (!PortfolioManager.cacheBySymbol.containsKey(defaultItem)) {
            PortfolioManager.setMainIndex(defaultItem);
        }
        lastStock = currentStock;//上筆
        currentStock = PortfolioManager.cacheBySymbol.get(defaultItem);//取當下
        // fall back to the first cached item when the default one is missing
        if (currentStock == null && PortfolioManager.cacheBySymbol.size() > 0) {
            // The first key the cache map's iterator yields becomes the new default, and
            // refreshTabData is called after the switch.
            String symbol = PortfolioManager.cacheBySymbol.keySet().iterator().next();
            PortfolioManager.setDefaultItem(symbol);
            currentStock = PortfolioManager.cacheBySymbol.get(symbol);
            refreshTabData();
        }
        // With an empty cache currentStock stays null and nothing else runs, though lastStock has
        // already been overwritten.
        if (currentStock == null) {
            return;
        }
        // In full screen the notify-setting cache is rebuilt when it has no entry for this stock.
        if (TabFragment.chartFullScreen && WiselyNotifySetting.cache.get(currentStock.getKey()) == null) {
            WiselyNotifySetting.setupCache();
        }
        currentCode = currentStock.getSymbol();
        item = CommodityRepository.cache.requestCommodity(currentStock.getKey());
        // A lookup is requested only for items that are neither an index nor a future.
        if (item.getMarket() != SystemUtils.SecurityType.Index && item.getMarket() != SystemUtils.SecurityType.Future) {
            CommodityRepository.requestLookup(item.getCode(), item.getExchange());
        }
        if (item != null && (item.getMarket() == SystemUtils.SecurityType.Index
                || item.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
            divergenceFlag = true;
        }
        futureMode = item.getMarket() == SystemUtils.SecurityType.Future;
        if (TabFragment.buttonsHighlighted) {
            // An empty current item falls back to the default symbol, which is also stored with
            // setCurrentItem(symbol, false) before it becomes condition 0's symbol.
            String symbol = PortfolioManager.getCurrentItem();
            if (symbol.length() == 0) {
                symbol = PortfolioManager.getDefaultSymbol();
                PortfolioManager.setCurrentItem(symbol, false);
            }
            Chart.conditions[0].symbol = symbol;
            Chart.conditions[0].enabled = true;
            if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
                PortfolioManager.setMainIndex(symbol);
            }
        }
    }

    /**
     * Picks an indicator for each of the three sub-charts from period-keyed preferences, where the
     * first uses "Sub1" (default VOL) and the second and third use "Sub2" and "Sub0" (default
     * RSI). The key group is "Future", "CHUSHK" or "" depending on the mode flags, which are
     * checked in a fixed priority order. The single-sub-chart and sub-chart-only overrides then
     * replace the first sub-chart's choice, and the value views are refreshed last.
     */
    private void restoreSubChartTypes() {

        SharedPreferences settings = getPrefs();
        if (futureMode) {
            if (period == QuoteCache.Period.DAILY) {
                String a = settings.getString(periodKey("Sub1", "Future"), SubChart.IndicatorType.VOL.name());
                String b = settings.getString(periodKey("Sub2", "Future"), SubChart.IndicatorType.RSI.name());
                String c = settings.getString(periodKey("Sub0", "Future"), SubChart.IndicatorType.RSI.name());
                // A stored Future_Price_Diff is swapped when the index symbol is empty: the first
                // sub-chart falls back to AMOUNT_SHARE_SUM and the others to
                // Future_THREE_AMOUNT_SHARE_SUM. IndicatorType.valueOf throws
                // IllegalArgumentException if the stored string names no constant.
                if ((SubChart.IndicatorType.valueOf(a).name()).equals(SubChart.IndicatorType.Future_Price_Diff.name()) && SystemUtils.getIndexSymbol().equals("")) {
                    firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.AMOUNT_SHARE_SUM.name()));
                } else if (TabFragment.blockFlagA) {
                    firstSubChart.setBranch2(SubChart.IndicatorType.GAIN);
                } else {
                    firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(a));
                }
                if ((SubChart.IndicatorType.valueOf(b).name()).equals(SubChart.IndicatorType.Future_Price_Diff.name()) && SystemUtils.getIndexSymbol().equals("")) {
                    secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Future_THREE_AMOUNT_SHARE_SUM.name()));
                } else {
                    secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(b));
                }
                if ((SubChart.IndicatorType.valueOf(c).name()).equals(SubChart.IndicatorType.Future_Price_Diff.name()) && SystemUtils.getIndexSymbol().equals("")) {
                    thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Future_THREE_AMOUNT_SHARE_SUM.name()));
                } else {
                    thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(c));
                }
            } else if (TabFragment.todayIndexMode) {
                // Future charts in today-index mode on a non-daily period take their second and
                // third indicators from the "CHUSHK" keys, not the "Future" ones.
                firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_TODAYINDEX.name()));
                secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
                thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            } else {
                firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub1", "Future"), SubChart.IndicatorType.VOL.name())));
                secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "Future"), SubChart.IndicatorType.RSI.name())));
                thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "Future"), SubChart.IndicatorType.RSI.name())));
            }
        } else if (TabFragment.blockFlagA) {
            firstSubChart.setBranch2(SubChart.IndicatorType.GAIN);
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (!isTaiwanMarket()) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub1", "CHUSHK"), SubChart.IndicatorType.VOL.name())));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (TabFragment.decisionMode) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_DECISION.name()));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_TRACE.name()));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (TabFragment.extremeMode) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_EXTREME.name()));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (TabFragment.todayIndexMode) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_TODAYINDEX.name()));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub1", ""), SubChart.IndicatorType.VOL.name())));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", ""), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", ""), SubChart.IndicatorType.RSI.name())));
        }
        //單一副圖組合
        if (isSingleSubChart()) {
            // Replaces the first sub-chart's indicator chosen above.
            firstSubChart.setBranch2(getSubChartConfig());
        }
        if (isSubChartOnly()) {
            // Checked after the single-sub-chart override, so it wins when both hold; the first
            // sub-chart shows Branch1 for the single broker branch of
            // FundamentalBroker.currentDate.
            firstSubChart.setBranch2(SubChart.IndicatorType.Branch1);

            List<BrokerBranchCache.BranchEntry> singleBroker = new ArrayList<>();
            singleBroker.add(BrokerBranchCache.getBranch(FundamentalBroker.currentDate));
            firstSubChart.setMultiBrokerBranchId(singleBroker);
            firstSubChart.setBrokerId(BrokerBranchCache.getBranch(FundamentalBroker.currentDate).getRank());
            firstSubChart.setBranchReset(true);
            branchUpdated = true;
        }
        firstSubChart.refreshValueView();
        secondSubChart.refreshValueView();
        thirdSubChart.refreshValueView();
    }

    /**
     * Restore the active toggle selections from the last session.
     */
    public void restoreChartSettings() {

        SharedPreferences settings = getPrefs();

        if (TabFragment.chartFullScreen) {
            // The period must be set before restoreSubChartTypes runs, because that method reads
            // it in future mode.
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity)
                    .getPeriodForItem(PortfolioManager.getDefaultItem()));
        } else if (TabFragment.loadMode) {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
        } else {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getDefaultPeriod());
        }

        // TextSize.valueOf throws IllegalArgumentException if the saved name is not a constant.
        dateScale = TextSize.valueOf(settings.getString("DateScale", TextSize.MEDIUM.name()));

        if (restoreBarCount) {
            TabFragment.barCount = settings.getInt("barCount", 60);
        }

        // A scroll view that has not been measured (width 0) forces MEDIUM, overriding the saved
        // scale.
        if (chartScroll.getMeasuredWidth() == 0) {
            dateScale = TextSize.MEDIUM;
        }

        restoreSubChartTypes();

        if (hostActivity instanceof FragmentTabActivity) {
            // Value mode is restored only inside a FragmentTabActivity; elsewhere it is 0, which
            // also keeps the value-mode-1 branch of refreshLayoutForOrientation from running.
            MainValueView.valueMode = settings.getInt("trade_compare_position", 0);
        } else {
            MainValueView.valueMode = 0;
        }

        // On daily charts forceCandlestick or full screen gives CANDLESTICK, otherwise the saved
        // style is used; other periods always use the saved style, even with forceCandlestick set.
        if (period == QuoteCache.Period.DAILY) {
            if (!forceCandlestick) {//預設K棒
                if (!TabFragment.chartFullScreen) {
                    mainChart.setChartStyle(BaseChart.ChartStyle.valueOf(settings.getString(periodKey("ChartType", ""), BaseChart.ChartStyle.CANDLESTICK.name())));
                } else {
                    mainChart.setChartStyle(BaseChart.ChartStyle.CANDLESTICK);
                }
            } else {
                mainChart.setChartStyle(BaseChart.ChartStyle.CANDLESTICK);
            }
        } else {
            mainChart.setChartStyle(BaseChart.ChartStyle.valueOf(settings.getString(periodKey("ChartType", ""), BaseChart.ChartStyle.CANDLESTICK.name())));
        }

        // Today-index mode overrides the main indicator; otherwise full screen, loadMode and the
        // default case each read their own preference key and setter.
        if (TabFragment.todayIndexMode) {
            mainChart.setMainIndicator(BaseChart.MainIndicator.TODAY_INDEX);
        } else {
            if (TabFragment.chartFullScreen) {
                mainChart.setMainIndicatorAction(BaseChart.MainIndicator.valueOf(settings.getString("MainChartIndicator_action", BaseChart.MainIndicator.DEFAULT.name())));
            } else {
                if (TabFragment.loadMode) {
                    mainChart.setMainIndicatorActionLoad(BaseChart.MainIndicator.valueOf(settings.getString(periodKey("MainChartIndicator_action_Load", ""), BaseChart.MainIndicator.DEFAULT.name())));
                } else {
                    mainChart.setMainIndicator(BaseChart.MainIndicator.valueOf(settings.getString(periodKey("MainChartIndicator", ""), BaseChart.MainIndicator.MOVING_AVERAGE.name())));
                }
            }
        }

        barSpacing = settings.getInt(periodKey("rownum", ""), 2);

        // The chart is redrawn here only while fragmentsEnabled is false; the landscape branch of
        // refreshLayoutForOrientation sets it to true and calls refreshChart itself.
        if (!FragmentTabActivity.fragmentsEnabled) {
            refreshChart();
        }
    }

    /**
     * @return the crosshair's bar index, else the last bar's index
     */
    public int getCurrentIndex() {
        if (isCrossInfoShown()) {
            return crossInfoView.getIndex();
        }
        // Example: 250 bars without a crosshair gives 249; no bars gives 0, the same result as a
        // single bar.
        return allItems.isEmpty() ? 0 : allItems.size() - 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listener slot 2 is cleared on both quote caches, and realtime data and subscriptions are
        // dropped, so no updates reach this fragment while it is paused.
        QuoteCache.setUpdateListenerAt(null, 2);
        RealtimeQuoteCache.setUpdateListenerAt((RealtimeQuoteCache.UpdateListener) null, 2);
        QuoteCache.resetRealtime();
        RealtimeQuoteCache.clearAllSubscriptions();
        FinancialStatements.setBrokerListener((FinancialStatements.BrokerListener) null);
        FinancialStatements.release();
        BrokerData.setListener(null);
        if (task != null) {
            // Cancelling stops later runs of the task, but the field still holds it.
            task.cancel();
        }
        RealtimeQuoteCache.clearPendingItem();
        NewsManager.setListener(null);
        if (newsManager != null) {
            newsManager.clearListener();
        }
        // State is saved after the listeners are detached; forceCandlestick is then cleared so it
        // does not carry into the next session.
        saveChartState();
        if (forceCandlestick) {
            forceCandlestick = false;
        }
        // Trade marks are reset unless one of the block flags is set.
        if (TradeMarks.isEnabled() && !TabFragment.blockFlagA && !TabFragment.blockFlagB) {
            TradeMarks.reset();
        }
        // Trend lines are saved only outside full screen and while portfolio selection is
        // unlocked.
        if (!TabFragment.chartFullScreen) {
            if (!TabFragment.portfolioSelectionLocked) {
                trendChart.saveLines();
            }
        }
    }

}
