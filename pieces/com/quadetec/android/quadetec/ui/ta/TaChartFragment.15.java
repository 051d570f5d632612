/*
 * A chart screen for one security. Its static fields hold the drawing mode, line type and zoom
 * flags, and these are shared by every instance and read together with the static flags on
 * trendlinechart and TabFragment. A touch listener sends touch events to trendChart only while a
 * drawing or auto-support mode is on. A toolbar listener acts on the clicked view id: it switches
 * the period, steps to another commodity, and toggles comparison, drawing, eraser, zoom, forecast
 * and action-plan controls. Each period change saves the new period to PreferenceStore and then
 * reloads the chart. After every toolbar click, the saved period is read back to decide whether
 * buttonF is enabled again.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.finance.statement.StatementItem;
import com.quadetec.android.quadetec.data.loader.Period;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 技術線型圖 Fragment
 * 顯示 K 線圖、MA、趨勢線等技術指標
 */
public class TaChartFragment extends ScreenFragment {

    private static List<PriceBar> cachedItems;
    /**
     * The current trend-line type. It is static, so every instance sees the same value. The
     * full-screen period branches read it to decide whether an unfinished line is cancelled.
     */
    public static trendlinechart.TrendLineType lineType = trendlinechart.TrendLineType.Trend_Line;
    public static trendlinechart.ActionStyle actionType = trendlinechart.ActionStyle.Action_Default_Line;
    /**
     * Starts as System_Support. The touch listener checks for this mode before it clears drawing
     * flags, and the action-finish button sets it back to this value.
     */
    public static trendlinechart.ChannelType actionMode = trendlinechart.ChannelType.System_Support;
    /**
     * Set to true only for the length of the applyTextSize call in the two zoom branches, and set
     * back to false straight after it.
     */
    public static boolean suppressRedraw = false;
    public static boolean firstShow = true;
    /**
     * Starts true and is cleared by either zoom button once that click gets past the 80 ms
     * debounce.
     */
    public static boolean autoZoom = true;
    static long lastTouchTime = 0L;

    public MainButton mainButton;
    public ImageView actionIcon;
    public TextView titleText;
    TextView dateText;
    TextView amountText;
    TextView changeText;
    TextView footerText;
    TextView statusText;
    public ImageView portfolioIcon;
    /**
     * RedrawTask posts redrawRunnable only while this flag is true, so clearing it makes any
     * scheduled redraw do nothing.
     */
    public boolean pendingRedraw;
    FrameLayout chartContainer;
    Q98ImageButton buttonA;
    Q98ImageButton buttonB;
    Q98ImageMainButton mainActionButton;
    TextView legendText;
    public TextView infoText;
    ImageButton deleteButton;
    ImageButton clearButton;
    Activity activity;
    TabFragment tabFragment;
    public trendlinechart trendChart;
    LinearLayout toolbarLayout;
    LinearLayout rightPanel;
    TextView titleText2;
    MainButton leftButton;
    public MainButton mainButtonD;
    public Q98ImageMainButton mainImageButton;
    Q98ImageButton buttonF;
    Q98ImageButton buttonG;
    Q98ImageButton buttonH;
    private PortfolioEntry currentStock;
    private MainButton extraButton;
    String[] labels;
    List<Map<String, String>> groupNameMaps;
    public MainContentChart mainChart;
    public SubChart subChart2;
    public SubChart lowerSubChart;
    public ChartScrollView chartScroll;
    public CrossInfoView crossInfo;
    public LinearLayout chartLayout2;
    public LinearLayout actionPlainLlBtns;
    private final String analyzeTitle;
    final String screenName;
    private ArrayList<StatementItem> statementItems;
    /**
     * Set by the show-trend-line toggle: true when the toggle is turned on, false when it is
     * turned off.
     */
    public boolean chartReady;
    public ArrayList<Float> dateXPositions;
    RelativeLayout chartLayout;
    CommodityRepository market;
    /**
     * Set to true after a full-screen period switch, together with barCountChanged set to false,
     * before mainChart is refreshed.
     */
    boolean needsRedraw;
    public boolean barCountChanged;
    /**
     * Final, so the same instance is posted every time. The listener never creates a new one.
     */
    private final Runnable resetCrossRunnable;
    private final Runnable redrawRunnable;
    private View.OnClickListener clickListener;

    /**
     * Consumes the long click: returning true tells Android it was handled, so no other long-click
     * handling runs. It also turns off haptic feedback for that view.
     */
    public class NoHapticLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            view.setHapticFeedbackEnabled(false);
            view.getId();
            return true;
        }
    }

    /**
     * Each constant holds a primary and a secondary text size. Outside the trend product the
     * primary size is never below 6 and the secondary size never below 4. Enum constants are
     * single shared instances, so changing one through setSizes changes it for every user.
     */
    public enum TextSize {
        LARGEST(40.0F, 30.0F),
        LARGE(24.0F, 18.0F),
        MEDIUM(14.0F, 10.0F),
        SMALL(8.0F, 6.0F),
        SMALLEST(4.0F, 2.0F),
        Size1(6.0F, 4.0F);

        private float primarySize;
        private float secondarySize;

        TextSize(float primary, float secondary) {
            // Example: SMALLEST(4, 2) is stored as 6 and 4 unless isTrendProduct is true.
            // LARGE(24, 18) is stored unchanged in either product.
            primarySize = Quadetec.isTrendProduct() || primary > 6.0F ? primary : 6.0F;
            secondarySize = Quadetec.isTrendProduct() || secondary > 4.0F ? secondary : 4.0F;
        }

        /**
         * Does nothing unless both arguments are positive. When both are, the same floors apply as
         * in the constructor. Example: setSizes(3, 1) outside the trend product stores 6 and 4,
         * while setSizes(0, 5) leaves both sizes unchanged.
         */
        public void setSizes(float primary, float secondary) {
            if (!(primary <= 0.0F) && !(secondary <= 0.0F)) {
                primarySize = !Quadetec.isTrendProduct() && !(primary > 6.0F) ? 6.0F : primary;
                secondarySize = !Quadetec.isTrendProduct() && !(secondary > 4.0F) ? 4.0F : secondary;
                return;
            }
        }
    }

    /**
     * Runs on the Timer thread and does its UI work only through postToUi. If pendingTask has
     * since been replaced by a newer task, this older task does nothing.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (TaChartFragment.this.pendingTask == this) {
                TaChartFragment.this.postToUi(TaChartFragment.this.clearRunnable);
            }
        }
    }

    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            // Reads the flag on the Timer thread when the task fires, not when it was scheduled,
            // so clearing pendingRedraw in the meantime cancels the post.
            if (TaChartFragment.this.pendingRedraw) {
                TaChartFragment.this.postToUi(TaChartFragment.this.redrawRunnable);
            }
        }
    }

    /**
     * 圖表觸控事件監聽器
     */
    public class ChartTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A finished drawing in System_Support mode while portfolio selection is locked: this
            // touch ends the drawing mode and resets completed. It returns false so the touch goes
            // on to normal view handling.
            if (TabFragment.portfolioSelectionLocked
                    && trendlinechart.altDrawMode
                    && trendlinechart.completed
                    && TaChartFragment.actionMode == trendlinechart.ChannelType.System_Support) {
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                return false;
            }
            // While either drawing or auto-support mode is on, every event goes to trendChart and
            // is consumed, so the chart beneath does not scroll.
            if (trendlinechart.altDrawMode || trendlinechart.autoSupport) {
                TaChartFragment.this.trendChart.handleTouch(event);
                return true;
            }
            return false;
        }
    }

    /**
     * 退出點擊監聽器
     */
    public class ExitClickListener implements View.OnClickListener {
        /**
         * Pushes the lines to the plan or alert settings, then finishes the activity. finish runs
         * in both branches.
         */
        @Override
        public void onClick(View view) {
            // With the crosshair shown, each plan line on mainChart goes through applyActionPlan
            // with fixed arguments. Otherwise only TrendPower_Line lines go to applyLineToAlert,
            // with their locked flag inverted.
            if (TrendLineView.showCrosshair) {
                for (TrendLineView.PlanLine planLine : TaChartFragment.this.mainChart.trendLines) {
                    TaChartFragment.this.mainChart.applyActionPlan(planLine, true, 0.0d, 1);
                }
            } else {
                Iterator<trendlinechart.TrendLine> it = TaChartFragment.this.trendChart.lines.iterator();
                while (it.hasNext()) {
                    trendlinechart.TrendLine line = it.next();
                    if (line.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                        TaChartFragment.this.trendChart.applyLineToAlert(line, !line.isLocked());
                    }
                }
            }
            activity.finish();
        }
    }

    /**
     * 工具列點擊事件處理器
     */
    public class ToolbarClickListener implements View.OnClickListener {
        /**
         * Each branch matches a portrait id or its landscape counterpart. The shared tail after
         * the if-chain runs for every click, including ids that match no branch.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == AppResources.IdRes.ta_daychart
                    || view.getId() == AppResources.IdRes.trend_daychart_land) {
                // The period is set before refreshChartButtons, so the buttons show the new
                // selection.
                TabFragment.period = Period.DAILY;
                refreshChartButtons();
                // The save key depends on mode. Futures use the future period. Outside full screen
                // the general period is used. In full screen the period is saved per item, keyed
                // by the default item. The tail of this method reads back from the same three
                // places.
                if (TabFragment.futureMode) {
                    PreferenceStore.getInstance(activity).setFuturePeriod(Period.DAILY.name());
                } else if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(activity).setPeriod(Period.DAILY.name());
                } else {
                    PreferenceStore.getInstance(activity).setItemPeriod(PortfolioManager.getDefaultItem(), Period.DAILY.name());
                }
                reloadChart();
                // Full screen also resets the trend drawing: gains and anchors are cleared,
                // resetAll runs, and barCount becomes 100. Size1 is then sized from the scroll
                // width: a 1080 px width gives 10.8 and 8.8.
                if (TabFragment.chartFullScreen) {
                    TaChartFragment.this.trendChart.gainList.clear();
                    TaChartFragment.this.trendChart.anchorList.clear();
                    TaChartFragment.this.trendChart.resetAll();
                    TabFragment.barCount = 100;
                    TaChartFragment.this.setTextSize(
                            TaChartFragment.TextSize.Size1,
                            ((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f,
                            (((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f) - 2.0f
                    );
                    TaChartFragment.this.applyTextSize(TaChartFragment.TextSize.Size1, true);
                    // Only in NONE mode with a Trend_Line or Parallel_Line type is an unfinished
                    // line cancelled and the action buttons disabled.
                    if (TaChartFragment.actionMode == trendlinechart.ChannelType.NONE) {
                        if (TaChartFragment.lineType.equals(trendlinechart.TrendLineType.Trend_Line)
                                || TaChartFragment.lineType.equals(trendlinechart.TrendLineType.Parallel_Line)) {
                            trendlinechart.completed = false;
                            TaChartFragment.this.setActionButtonsEnabled(false);
                        }
                    }
                    // The flags are set before the scroll is reset to the origin and the chart is
                    // refreshed. The trend overlay is invalidated after mainChart so it draws over
                    // the refreshed bars.
                    TaChartFragment.this.barCountChanged = false;
                    TaChartFragment.this.needsRedraw = true;
                    TaChartFragment.this.mainChart.setScrollOffset(0.0f, 0.0f);
                    TaChartFragment.this.mainChart.refreshChart();
                    TaChartFragment.this.trendChart.invalidate();
                    TaChartFragment.this.resetActionButtons();
                }
            } else if (view.getId() == AppResources.IdRes.ta_weekchart
                    || view.getId() == AppResources.IdRes.trend_weekchart_land) {
                // Clears periodLocked first. It then follows the same save, reload and full-screen
                // reset steps as the daily branch.
                trendlinechart.periodLocked = false;
                TabFragment.period = Period.WEEKLY;
                refreshChartButtons();
                if (TabFragment.futureMode) {
                    PreferenceStore.getInstance(activity).setFuturePeriod(Period.WEEKLY.name());
                } else if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(activity).setPeriod(Period.WEEKLY.name());
                } else {
                    PreferenceStore.getInstance(activity).setItemPeriod(PortfolioManager.getDefaultItem(), Period.WEEKLY.name());
                }
                reloadChart();
                if (TabFragment.chartFullScreen) {
                    TaChartFragment.this.trendChart.gainList.clear();
                    TaChartFragment.this.trendChart.anchorList.clear();
                    TaChartFragment.this.trendChart.resetAll();
                    TabFragment.barCount = 100;
                    TaChartFragment.this.setTextSize(TaChartFragment.TextSize.Size1, ((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f, (((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f) - 2.0f);
                    TaChartFragment.this.applyTextSize(TaChartFragment.TextSize.Size1, true);
                    if (TaChartFragment.actionMode == trendlinechart.ChannelType.NONE) {
                        if (TaChartFragment.lineType.equals(trendlinechart.TrendLineType.Trend_Line) || TaChartFragment.lineType.equals(trendlinechart.TrendLineType.Parallel_Line)) {
                            trendlinechart.completed = false;
                            TaChartFragment.this.setActionButtonsEnabled(false);
                        }
                    }
                    TaChartFragment.this.barCountChanged = false;
                    TaChartFragment.this.needsRedraw = true;
                    TaChartFragment.this.mainChart.setScrollOffset(0.0f, 0.0f);
                    TaChartFragment.this.mainChart.refreshChart();
                    TaChartFragment.this.trendChart.invalidate();
                    TaChartFragment.this.resetActionButtons();
                }
            } else if (view.getId() == AppResources.IdRes.ta_monthchart
                    || view.getId() == AppResources.IdRes.trend_monthchart_land) {
                // Same sequence as the weekly branch, with MONTHLY as the new period.
                trendlinechart.periodLocked = false;
                TabFragment.period = Period.MONTHLY;
                refreshChartButtons();
                if (TabFragment.futureMode) {
                    PreferenceStore.getInstance(activity).setFuturePeriod(Period.MONTHLY.name());
                } else if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(activity).setPeriod(Period.MONTHLY.name());
                } else {
                    PreferenceStore.getInstance(activity).setItemPeriod(PortfolioManager.getDefaultItem(), Period.MONTHLY.name());
                }
                reloadChart();
                if (TabFragment.chartFullScreen) {
                    TaChartFragment.this.trendChart.gainList.clear();
                    TaChartFragment.this.trendChart.anchorList.clear();
                    TaChartFragment.this.trendChart.resetAll();
                    TabFragment.barCount = 100;
                    TaChartFragment.this.setTextSize(TaChartFragment.TextSize.Size1, ((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f, (((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f) - 2.0f);
                    TaChartFragment.this.applyTextSize(TaChartFragment.TextSize.Size1, true);
                    if (TaChartFragment.actionMode == trendlinechart.ChannelType.NONE) {
                        if (TaChartFragment.lineType.equals(trendlinechart.TrendLineType.Trend_Line) || TaChartFragment.lineType.equals(trendlinechart.TrendLineType.Parallel_Line)) {
                            trendlinechart.completed = false;
                            TaChartFragment.this.setActionButtonsEnabled(false);
                        }
                    }
                    TaChartFragment.this.barCountChanged = false;
                    TaChartFragment.this.needsRedraw = true;
                    TaChartFragment.this.mainChart.setScrollOffset(0.0f, 0.0f);
                    TaChartFragment.this.mainChart.refreshChart();
                    TaChartFragment.this.trendChart.invalidate();
                    TaChartFragment.this.resetActionButtons();
                }
            } else if (view.getId() == AppResources.IdRes.ta_cutchart
                    || view.getId() == AppResources.IdRes.trend_cutchart_land) {
                // A null period defaults to MINUTE_5 so the ordinal below can be read.
                if (TabFragment.period == null) {
                    TabFragment.period = Period.MINUTE_5;
                }
                // selectedItem is the row preselected in the dialog. It is the period's ordinal
                // distance from MINUTE_1 for futures, whose list starts at one minute, or from
                // MINUTE_5 otherwise. Any period ordered before MINUTE_5 leaves row 0 selected.
                int ordinal = TabFragment.period.ordinal();
                int selectedItem = 0;
                if (ordinal >= Period.MINUTE_5.ordinal()) {
                    if (TaChartFragment.this.market.getMarket() == SystemUtils.SecurityType.Future) {
                        selectedItem = ordinal - Period.MINUTE_1.ordinal();
                    } else {
                        selectedItem = ordinal - Period.MINUTE_5.ordinal();
                    }
                }
                int timelineRes;
                if (TaChartFragment.this.market.getMarket() == SystemUtils.SecurityType.Future) {
                    timelineRes = AppResources.ArrayRes.future_time_line;
                } else {
                    timelineRes = AppResources.ArrayRes.time_line;
                }
                // The dialog is non-blocking. The shared tail of onClick runs at once, using the
                // period saved before any row is picked.
                new AlertDialogHelper(TaChartFragment.this.activity).showSingleChoice(TaChartFragment.this.getResources().getStringArray(timelineRes), selectedItem, TaChartFragment.this.getResources().getString(AppResources.StringRes.cutline), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int itemIndex) {
                        trendlinechart.periodLocked = false;
                        // Rows map to minutes: the stock list maps 0 to 3 onto 5, 15, 30 and 60.
                        // The futures list maps 0 to 4 onto 1, 5, 15, 30 and 60. A row outside
                        // these sets no period, but the buttons are still refreshed and the chart
                        // reloaded.
                        if (timelineRes == AppResources.ArrayRes.time_line) {
                            switch (itemIndex) {
                                case 0:
                                    TaChartFragment.this.setChartPeriod(5);
                                    break;
                                case 1:
                                    TaChartFragment.this.setChartPeriod(15);
                                    break;
                                case 2:
                                    TaChartFragment.this.setChartPeriod(30);
                                    break;
                                case 3:
                                    TaChartFragment.this.setChartPeriod(60);
                                    break;
                            }
                        } else if (timelineRes == AppResources.ArrayRes.future_time_line) {
                            switch (itemIndex) {
                                case 0:
                                    TaChartFragment.this.setChartPeriod(1);
                                    break;
                                case 1:
                                    TaChartFragment.this.setChartPeriod(5);
                                    break;
                                case 2:
                                    TaChartFragment.this.setChartPeriod(15);
                                    break;
                                case 3:
                                    TaChartFragment.this.setChartPeriod(30);
                                    break;
                                case 4:
                                    TaChartFragment.this.setChartPeriod(60);
                                    break;
                            }
                        }
                        refreshChartButtons();
                        // Outside the Q98F product, picking a minute period disables buttonF. The
                        // shared tail enables it again only when the saved period is not intraday.
                        if (!Quadetec.isQ98FProduct()) {
                            TaChartFragment.this.buttonF.setEnabled(false);
                        }
                        reloadChart();
                        dialogInterface.dismiss();
                    }
                });
            } else if (view.getId() == AppResources.IdRes.communuty_up_button_tachart || view.getId() == AppResources.IdRes.communuty_up_button_tachart_action || view.getId() == AppResources.IdRes.trend_communuty_up_button_land) {
                // Up button: turns auto scale on, steps the commodity with false, hands mainChart
                // the shared static chart data, reloads, then refreshes the tab data.
                TrendLineView.enableAutoScale();
                CommodityUpDownView.switchCommodity(false);
                TaChartFragment.this.mainChart.setChartData(MainContentChart.chartData);
                reloadChart();
                refreshTabData();
            } else if (view.getId() == AppResources.IdRes.communuty_down_button_tachart || view.getId() == AppResources.IdRes.communuty_down_button_tachart_action || view.getId() == AppResources.IdRes.trend_communuty_down_button_land) {
                TrendLineView.enableAutoScale();
                // Down button: the same steps as the up button, except the commodity is stepped
                // with true.
                CommodityUpDownView.switchCommodity(true);
                TaChartFragment.this.mainChart.setChartData(MainContentChart.chartData);
                reloadChart();
                refreshTabData();
            } else if (view.getId() == AppResources.IdRes.ta_ib_multchart) {
                if (!Quadetec.isQ98FProduct()) {
                    // Uses the flag's value before it is flipped below. Outside Q98F, these two
                    // buttons therefore end up enabled exactly when comparison ends up off.
                    leftButton.setEnabled(TabFragment.buttonsHighlighted);
                    mainButtonD.setEnabled(TabFragment.buttonsHighlighted);
                }
                // Turning comparison off hides the legend and info text. It then shows
                // mainImageButton again for the trend or US-market product, or chartExtraButton
                // otherwise, before relaying out the charts.
                if (TabFragment.buttonsHighlighted) {
                    TabFragment.buttonsHighlighted = false;
                    buttonF.setSelected(false);
                    legendText.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                    if (Quadetec.isTrendProduct()) {
                        if (tabFragment.mainImageButton != null) {
                            tabFragment.mainImageButton.setVisibility(View.VISIBLE);
                        }
                    } else if (Quadetec.isUsMarket()) {
                        if (tabFragment.mainImageButton != null) {
                            tabFragment.mainImageButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tabFragment.chartExtraButton != null) {
                            tabFragment.chartExtraButton.setVisibility(View.VISIBLE);
                        }
                    }
                    relayoutCharts();
                } else {
                    TabFragment.buttonsHighlighted = true;
                    // Turning comparison on hides the extra buttons and relays out the charts only
                    // when valueMode is 1. The legend is shown in every case.
                    if (MainValueView.valueMode == 1) {
                        if (tabFragment.chartExtraButton != null) {
                            tabFragment.chartExtraButton.setVisibility(View.GONE);
                        }
                        if (tabFragment.mainImageButton != null) {
                            tabFragment.mainImageButton.setVisibility(View.GONE);
                        }
                        relayoutCharts();
                    }
                    buttonF.setSelected(true);
                    legendText.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                    String indexCode = Chart.conditions[0].symbol;
                    // The legend symbol comes from the first Chart condition. An empty symbol
                    // skips the lookup and leaves the legend text as it was.
                    if (!indexCode.equals("")) {
                        PortfolioEntry entry;
                        // A symbol missing from the cache is first registered through setMainIndex
                        // and then looked up. If the lookup still gives null, the legend text is
                        // not changed.
                        if (!PortfolioManager.cacheBySymbol.containsKey(indexCode)) {
                            PortfolioManager.setMainIndex(indexCode);
                        }
                        entry = PortfolioManager.cacheBySymbol.get(indexCode);
                        if (entry != null) {
                            legendText.setText(entry.getDisplayName());
                            infoText.setSelected(true);
                        }
                        legendText.setSelected(true);
                        infoText.setSelected(true);
                    }
                }
                // The new flag is saved to the "tabfragment" preferences with commit, which writes
                // synchronously. The chart is then reloaded whichever way the flag turned.
                activity.getSharedPreferences("tabfragment", 0).edit().putBoolean("tred_compard_flag", TabFragment.buttonsHighlighted).commit();
                reloadChart();
            } else if (view.getId() == AppResources.IdRes.ta_ib_paint || view.getId() == AppResources.IdRes.trend_ib_paint_land) { //繪圖
                // In full screen there are three cases. Auto-support on switches to drawing.
                // Otherwise markers are cleared and drawing is toggled, and the paint tool dialog
                // opens only when drawing turns on.
                if (TabFragment.chartFullScreen) {
                    if (trendlinechart.autoSupport) {
                        updateChartWidths();
                        updateFirstIndex();
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = true;
                    } else {
                        mainChart.markers.clear();
                        if (trendlinechart.altDrawMode) {
                            trendlinechart.altDrawMode = false;
                            TaChartFragment.this.mainChart.invalidate();
                            trendChart.refresh();
                        } else {
                            trendlinechart.altDrawMode = true;
                            showPaintToolDialog();
                            updateChartWidths();
                            updateFirstIndex();
                        }
                    }
                } else if (trendlinechart.autoSupport) {
                    if (!Quadetec.isQ98FProduct()) {
                        showTrendPowerDialog();
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                        updateChartWidths();
                    }
                    updateFirstIndex();
                    trendlinechart.autoSupport = false;
                    trendlinechart.altDrawMode = true;
                } else if (trendlinechart.altDrawMode) {
                    trendlinechart.altDrawMode = false;
                    trendlinechart.completed = false;
                    boolean hasNonPowerLine = false;
                    Iterator<trendlinechart.TrendLine> it = TaChartFragment.this.trendChart.lines.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        trendlinechart.TrendLine line = it.next();
                        Log.e("dev_user", "line" + line.getLineType());
                        if (!line.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                            hasNonPowerLine = true;
                            break;
                        }
                    }
                    if (hasNonPowerLine) {
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                    } else {
                        TaChartFragment.this.mainChart.tryRefreshPaint(false);
                    }
                    updateChartWidths();
                    TaChartFragment.this.trendChart.refresh();
                } else {
                    if (!Quadetec.isQ98FProduct()) {
                        showTrendPowerDialog();
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                        updateChartWidths();
                    }
                    updateFirstIndex();
                    trendlinechart.altDrawMode = true;
                }
                // The button states follow the flags after the change. buttonB and clearButton
                // show auto-support, buttonA and deleteButton show drawing. The crosshair info is
                // hidden every time.
                TaChartFragment.this.buttonB.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.clearButton.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.buttonA.setSelected(trendlinechart.altDrawMode);
                TaChartFragment.this.deleteButton.setSelected(trendlinechart.altDrawMode);
                updateButtonAlpha(trendlinechart.altDrawMode);
                hideCrossInfo();
            } else if (view.getId() == AppResources.IdRes.ta_ib_easer
                    || view.getId() == AppResources.IdRes.trend_ib_easer_land) {
                // In full screen the eraser only toggles auto-support. Turning it off dims buttonB
                // to alpha 150. Turning it on calls toggleEraser outside Q98F.
                if (TabFragment.chartFullScreen) {
                    if (trendlinechart.autoSupport) {
                        trendlinechart.autoSupport = false;
                        buttonB.setAlpha(150);
                    } else {
                        trendlinechart.autoSupport = true;
                        if (!Quadetec.isQ98FProduct()) {
                            toggleEraser();
                        }
                    }
                } else if (trendlinechart.altDrawMode) {
                    trendlinechart.autoSupport = true;
                    trendlinechart.altDrawMode = false;
                    trendlinechart.completed = false;
                    boolean hasNonPowerLine = false;
                    Iterator<trendlinechart.TrendLine> it = TaChartFragment.this.trendChart.lines.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        trendlinechart.TrendLine line = it.next();
                        Log.e("dev_user", "line" + line.getLineType());
                        if (!line.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                            hasNonPowerLine = true;
                            break;
                        }
                    }
                    if (hasNonPowerLine) {
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                    } else {
                        TaChartFragment.this.mainChart.tryRefreshPaint(false);
                    }
                    updateChartWidths();
                    TaChartFragment.this.trendChart.refresh();
                    if (!Quadetec.isQ98FProduct()) {
                        toggleEraser();
                    }
                } else if (trendlinechart.autoSupport) {
                    trendlinechart.autoSupport = false;
                } else {
                    trendlinechart.autoSupport = true;
                    if (!Quadetec.isQ98FProduct()) {
                        toggleEraser();
                    }
                }
                // Same state mirroring as the paint branch, but updateButtonAlpha is not called
                // here.
                TaChartFragment.this.buttonB.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.clearButton.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.buttonA.setSelected(trendlinechart.altDrawMode);
                TaChartFragment.this.deleteButton.setSelected(trendlinechart.altDrawMode);
                hideCrossInfo();
            } else if (view.getId() == AppResources.IdRes.ib_deduse || view.getId() == AppResources.IdRes.trend_ib_deduse_land) {
                TrendLineView.autoScale = false;
                // In full-screen SetHighLowPoint mode with no lines drawn yet, a zoom click sets
                // editing2.
                if (TabFragment.chartFullScreen && actionMode == trendlinechart.ChannelType.SetHighLowPoint && TaChartFragment.this.trendChart.lines.size() == 0) {
                    trendlinechart.editing2 = true;
                }
                // Debounce: lastClickTime is stamped on every click, but the zoom runs only if
                // more than 80 ms have passed since lastClickTime2. That value is stamped only
                // after a zoom runs. Example: clicks at 0 ms and 50 ms run once; a third click at
                // 100 ms runs again.
                TabFragment.lastClickTime = System.currentTimeMillis();
                if (TabFragment.lastClickTime - TabFragment.lastClickTime2 > 80L) {
                    autoZoom = false;
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.inRange = false;
                    }
                    Log.e("dev_user", "ib_deduse");
                    suppressRedraw = true;
                    // The bar count comes from fitBarCount with true for this button, against the
                    // current scroll view width. It is applied without the flag passed as true on
                    // the period path.
                    applyTextSize(tabFragment.fitBarCount(true, MainContentChart.getScrollViewWidth()), false);
                    suppressRedraw = false;
                    TabFragment.lastClickTime2 = System.currentTimeMillis();
                }
            } else if (view.getId() == AppResources.IdRes.ib_reduce || view.getId() == AppResources.IdRes.trend_ib_reduce_land) {
                TrendLineView.autoScale = false;
                if (TabFragment.chartFullScreen && actionMode == trendlinechart.ChannelType.SetHighLowPoint && TaChartFragment.this.trendChart.lines.size() == 0) {
                    trendlinechart.editing2 = true;
                }
                TabFragment.lastClickTime = System.currentTimeMillis();
                if (TabFragment.lastClickTime - TabFragment.lastClickTime2 > 80L) {
                    autoZoom = false;
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.inRange = false;
                    }
                    Log.e("dev_user", "ib_reduce");
                    suppressRedraw = true;
                    // Same as the other zoom button, but fitBarCount gets false.
                    applyTextSize(tabFragment.fitBarCount(false, MainContentChart.getScrollViewWidth()), false);
                    suppressRedraw = false;
                    TabFragment.lastClickTime2 = System.currentTimeMillis();
                }
            } else if (view.getId() == AppResources.IdRes.ta_field
                    || view.getId() == AppResources.IdRes.trend_field_land
                    || view.getId() == AppResources.IdRes.trend_field_pattern_land) {
                tabFragment.stopTrendlineIfActive();
                // The chart count steps down by one, and a count of 0 wraps to 1. Example: 2
                // becomes 1, 1 becomes 0, then 0 becomes 1. The icons show the maximum layout
                // after a decrement and the middle layout after a wrap.
                int chartCount = getChartCount();
                if (chartCount == 0) {
                    mainActionButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                    if (Quadetec.isTrendProduct()) {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_two));
                    } else {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                    }
                    chartCount = 1;
                } else {
                    chartCount--;
                    mainActionButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_max));
                    if (Quadetec.isTrendProduct()) {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_one));
                    } else {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                    }
                }
                setChartCount(chartCount);
                relayoutCharts();
                // A null period defaults to DAILY so applyPeriod always gets a value after the
                // relayout. forceRedraw makes the following refresh redraw the trend overlay.
                if (TabFragment.period == null) {
                    TabFragment.period = Period.DAILY;
                }
                tabFragment.applyPeriod(TabFragment.period);
                trendlinechart.forceRedraw = true;
                TaChartFragment.this.trendChart.refresh();
            } else if (view.getId() == AppResources.IdRes.trend_forecast_landscape) {
                // The forecast toggles change state first, then refreshButtons updates the tab's
                // buttons to match.
                toggleForecastInfo();
                tabFragment.refreshButtons();
            } else if (view.getId() == AppResources.IdRes.trend_adam_landscape) {
                toggleForecastMode();
                tabFragment.refreshButtons();
            } else if (view.getId() == AppResources.IdRes.ib_greyHeart || view.getId() == AppResources.IdRes.ib_redHeart) {
                // Both heart ids only add the current stock's exchange when checkFavorite reports
                // it absent. This branch never removes it. currentStock must be set before the
                // click.
                if (!checkFavorite(currentStock.getExchange())) {
                    addFavorite(currentStock.getExchange());
                }
            } else if (view.getId() == AppResources.IdRes.ta_ma_btn) {
                TrendLineView.IndicatorType t;
                // Selecting the MA button picks MOVING_AVERAGE and, while drawing, clears inRange.
                // Deselecting picks DEFAULT. The chart reloads, recalculates and refreshes only
                // when setIndicator returns true.
                if (extraButton.isSelected()) {
                    extraButton.setSelected(false);
                    t = TrendLineView.IndicatorType.DEFAULT;
                } else {
                    extraButton.setSelected(true);
                    t = TrendLineView.IndicatorType.MOVING_AVERAGE;
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.inRange = false;
                    }
                }
                if (TaChartFragment.this.mainChart.setIndicator(t)) {
                    TaChartFragment.this.mainChart.setReloadNeeded(true);
                    TaChartFragment.this.mainChart.recalculate();
                    TaChartFragment.this.mainChart.refreshChart();
                }
            } else if (view.getId() == AppResources.IdRes.trend_showtrendline_land) {
                // Turning the trend line off deselects both icons and drops any unfinished power
                // line. Turning it on sets the action mode from index 1, turns auto scale on and
                // ends drawing mode.
                if (actionIcon.isSelected()) {
                    actionIcon.setSelected(false);
                    tabFragment.trendlineImage.setSelected(false);
                    chartReady = false;
                    TaChartFragment.this.trendChart.clearUnfinishedPower();
                    TaChartFragment.this.trendChart.refresh();
                    mainChart.invalidate();
                } else {
                    actionIcon.setSelected(true);
                    tabFragment.trendlineImage.setSelected(true);
                    actionMode = trendlinechart.ChannelType.fromIndex(1);
                    chartReady = true;
                    TrendLineView.autoScale = true;
                    deleteButton.setSelected(false);
                    buttonA.setSelected(false);
                    trendlinechart.altDrawMode = false;
                    mainChart.invalidate();
                }
            } else if (view.getId() == AppResources.IdRes.trend_ib_setting_land) {
                // The BtnMoreDown preference, true by default, chooses the down or up index of the
                // default item's notify setting. An item missing from itemsByCode gives null here,
                // and the method call then throws NullPointerException. Index -1 opens the channel
                // dialog; any other index opens the clear dialog.
                int lineIndex = activity.getSharedPreferences("q98_action_plan", 0).getBoolean("BtnMoreDown", true)
                        ? WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).getMoreDownIndex()
                        : WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).getMoreUpIndex();
                actionType = trendlinechart.ActionStyle.Action_Default_Line;
                if (lineIndex == -1) {
                    showChannelDialog();
                } else {
                    showClearDialog();
                }
            } else if (view.getId() == AppResources.IdRes.trend_action_finish_btn) {
                // Anchors are cleared and the mode is reset to System_Support before the default
                // lines are rebuilt. Widths are then redistributed after mainButton is hidden, so
                // the toolbar fills the freed space.
                TaChartFragment.this.trendChart.anchorList.clear();
                actionMode = trendlinechart.ChannelType.System_Support;
                TaChartFragment.this.trendChart.updateDefaultLines();
                mainButton.setVisibility(View.GONE);
                setActionButtonsEnabled(true);
                distributeToolbarWidths();
                chartLayout2.setVisibility(View.VISIBLE);
                titleText.setText(activity.getString(AppResources.StringRes.Q98K_LBCS_channel_trendline_finish));
                TaChartFragment.this.trendChart.showSystemSetupTips();
                TaChartFragment.this.trendChart.refresh();
            }
            // 儲存的週期不是分鐘線時，重新啟用多圖按鈕
            Period storedPeriod;
            // Period.valueOf throws if the saved string is null or names no constant, so every
            // save path above must store Period names.
            if (TabFragment.futureMode) {
                storedPeriod = Period.valueOf(PreferenceStore.getInstance(activity).getFuturePeriod());
            } else if (!TabFragment.chartFullScreen) {
                storedPeriod = Period.valueOf(PreferenceStore.getInstance(activity).getPeriod());
            } else {
                storedPeriod = Period.valueOf(PreferenceStore.getInstance(activity).getItemPeriod(PortfolioManager.getDefaultItem()));
            }
            // Only a non-intraday saved period outside Q98F enables buttonF again. An intraday
            // period leaves it as the minute dialog set it.
            if (!storedPeriod.isIntraday() && !Quadetec.isQ98FProduct()) {
                TaChartFragment.this.buttonF.setEnabled(true);
            }
        }
    }
}
