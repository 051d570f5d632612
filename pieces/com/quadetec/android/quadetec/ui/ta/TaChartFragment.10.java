/*
 * Hosts a stock chart screen: a main chart, up to three sub charts and a trend-line drawing layer,
 * plus a dialog that picks a channel or action-plan mode. refreshChart picks how many sub charts
 * to show, first from getChartCount and then from TabFragment's static flags, and lays the charts
 * out to match. showChannelDialog builds its single-choice dialog once and reuses it. Each pick
 * first calls saveNotifySettings, which clears the stored long or short alert conditions and
 * drawings for the default stock. It then sets the static trendlinechart and MainContentChart
 * flags and the buttons for the chosen mode. Static fields here are shared by every instance and
 * read by other chart classes.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

    /**
     * Static drawing state, so every instance of this fragment and the chart classes that read it
     * see the same values.
     */
    public static trendlinechart.TrendLineType lineType = trendlinechart.TrendLineType.Trend_Line;
    public static trendlinechart.ChannelType actionMode = trendlinechart.ChannelType.System_Support;
    public static boolean suppressRedraw = false;
    public static boolean drawEnabled = true;
    /**
     * refreshChart sets this to 1 in compact mode; nothing in this class sets it to any other
     * value.
     */
    public static int barSpacing = 2;
    /**
     * Last item picked in the channel dialog. It is the checked item when the dialog is first
     * built, and it is stored as the long or short action position of the default stock.
     */
    private static int channelIndex = 0;
    /**
     * Set to true on every channel pick.
     */
    public static boolean atEnd = true;

    public TextView titleText;
    public CrossInfoView crossInfo;
    public ValueFrame valueFrame;
    public ChartFrame chartFrame;

    private TextView emptyText;

    private RelativeLayout bottomBar;
    Q98ImageButton buttonA;
    Q98ImageButton buttonB;
    ImageButton backButton;
    ImageButton deleteButton;
    ImageButton clearButton;
    public ImageView portfolioIcon;
    TextView dateText;
    TextView footerText;

    public SubChart subChart1;
    public SubChart subChart2;
    public SubChart lowerSubChart;
    public ChartScrollView chartScroll;
    public MainContentChart mainChart;
    SubValueView subValueView2;
    public trendlinechart trendChart;
    /**
     * Cleared after a channel pick, once the bar count has been set to 100.
     */
    public boolean barCountChanged;
    private PortfolioEntry currentStock;
    private EditText editText;

    TabFragment tabFragment;
    /**
     * Read on the timer thread by RedrawTask to decide whether to post redrawRunnable.
     */
    public boolean pendingRedraw;

    LinearLayout compactToolbar;
    LinearLayout rightPanel;

    final String title;
    /**
     * Set after a channel pick so the chart is redrawn with the new mode.
     */
    boolean needsRedraw;
    Activity hostActivity;

    public LinearLayout chartLayout2;
    public MainButton mainButton;
    MainButton buttonOne;
    MainButton buttonTwo;
    MainButton buttonThree;
    /**
     * Built on the first showChannelDialog call and kept, so later calls show the same dialog,
     * with the labels and title loaded that first time.
     */
    androidx.appcompat.app.d alertDialog;
    private View.OnClickListener clickListener;
    private MainButton extraButton;
    TextView addPortfolioTextLand;
    String[] labels;

    /**
     * Width and height pairs for chart text. Outside the trend product both the constructor and
     * setSize raise the width to at least 6 and the height to at least 4. For example SMALLEST(4,
     * 2) becomes (6, 4), and so does Size1(6, 4), because 6 > 6 is false and the minimum is used.
     */
    public enum TextSize {
        LARGEST(40.0f, 30.0f),
        LARGE(24.0f, 18.0f),
        MEDIUM(14.0f, 10.0f),
        SMALL(8.0f, 6.0f),
        SMALLEST(4.0f, 2.0f),
        Size1(6.0f, 4.0f);

        /**
         * These are not final and enum constants are singletons, so a setSize call changes the
         * size for every user of that constant.
         */
        private float width;
        private float height;

        TextSize(float w, float h) {
            // The same clamp as in setSize, applied to the starting values.
            this.width = Quadetec.isTrendProduct() || w > 6.0f ? w : 6.0f;
            this.height = Quadetec.isTrendProduct() || h > 4.0f ? h : 4.0f;
        }

        /**
         * Ignores a zero or negative width or height and keeps the old pair. For example
         * setSize(5, 3) outside the trend product stores (6, 4), while setSize(0, 3) changes
         * nothing.
         */
        public void setSize(float w, float h) {
            if (w <= 0.0f || h <= 0.0f) {
                return;
            }
            this.width = !Quadetec.isTrendProduct() && !(w > 6.0f) ? 6.0f : w;
            this.height = !Quadetec.isTrendProduct() && !(h > 4.0f) ? 4.0f : h;
        }
    }

    /**
     * Runs on a timer thread, so the work is posted with runOnUi. The check makes a task that has
     * been replaced as pendingTask do nothing.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (pendingTask == this) {
                runOnUi(clearRunnable);
            }
        }
    }

    /**
     * Timer task that posts redrawRunnable to the UI thread only while pendingRedraw is set when
     * it fires.
     */
    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            if (pendingRedraw) {
                runOnUi(redrawRunnable);
            }
        }
    }

    /**
     * Returning true consumes the gesture and passes it to trendChart.handleTouch. Returning false
     * leaves the event to the views underneath.
     */
    public class ChartTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When selection is locked and a finished drawing exists in System_Support mode, the
            // first touch only clears altDrawMode and completed and is not consumed. Later touches
            // then reach the check below.
            if (TabFragment.portfolioSelectionLocked && trendlinechart.altDrawMode && trendlinechart.completed && actionMode == trendlinechart.ChannelType.System_Support) {
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                return false;
            }
            // Touches reach the trend chart only while alternate drawing mode or auto support is
            // on.
            if (!trendlinechart.altDrawMode && !trendlinechart.autoSupport) {
                return false;
            }
            trendChart.handleTouch(event);
            return true;
        }
    }

    /**
     * Lays out the main chart and its sub charts for the current mode. It also updates the tab's
     * main image button icon to match the mode on the trend product or the US market.
     */
    public void refreshChart() {
        // This runs before the view check, so the spacing changes even when the view is not there
        // yet.
        if (Quadetec.isCompactMode()) {
            barSpacing = 1;
        }
        // With no view the chart views are not available, so no layout is done.
        if (getView() == null) {
            return;
        }
        registerListeners();

        // Number of sub charts shown below the main chart
        int mode = getChartCount();
        if (TabFragment.hideChartButtonFlag) mode = 1;
        if (TabFragment.isSelecting) mode = 2;
        if (TabFragment.isPressed) mode = 1;
        if (TabFragment.isShowing) mode = 0;
        if (TabFragment.blockFlagA) mode = 1;
        if (TabFragment.chartFullScreen) mode = 0;

        // blockFlagB shows the edit field and bottom bar, hides the sub chart views and forces
        // mode 1, so the case 1 layout runs next.
        if (TabFragment.blockFlagB) {
            editText.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            subChart1.setChartVisibility(View.GONE);
            lowerSubChart.setChartVisibility(View.GONE);
            subValueView2.setVisibility(View.INVISIBLE);
            mode = 1;
        } else {
            editText.setVisibility(View.GONE);
            // emptyText is only hidden here; the blockFlagB branch leaves it as it is.
            emptyText.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        // A mode outside 0 to 3 matches no case, so the layout stays as it is, but the
        // invalidation steps below still run.
        switch (mode) {
            case 0:
                // The main chart is shown alone. Its default period is 3 in full screen or on the
                // trend product and 6 otherwise.
                if (TabFragment.chartFullScreen || Quadetec.isTrendProduct()) {
                    TrendLineView.defaultPeriod = 3;
                } else {
                    TrendLineView.defaultPeriod = 6;
                }
                mainChart.setDirty(true);
                lowerSubChart.hide();
                subChart1.hide();
                subChart2.hide();
                mainChart.layoutAlone();
                if (Quadetec.isTrendProduct()) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_one));
                } else if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_max));
                }
                break;

            case 1:
                // One sub chart: subChart1 is the lowest chart, so it gets the bottom layout.
                TrendLineView.defaultPeriod = 3;
                mainChart.setDirty(true);
                subChart1.show();
                subChart1.relayoutBottom();
                subChart2.hide();
                lowerSubChart.hide();
                subChart1.setValueMarginBottom(subChart2);
                mainChart.layoutWithSubCharts();
                if (Quadetec.isTrendProduct()) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_two));
                } else if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                }
                break;

            case 2:
                // Two sub charts: subChart1 goes back to its normal bottom and subChart2, now the
                // lowest, gets the bottom layout.
                TrendLineView.defaultPeriod = 3;
                mainChart.setDirty(true);
                subChart1.show();
                subChart1.restoreBottom();
                subChart2.show();
                subChart2.relayoutBottom();
                lowerSubChart.hide();
                subChart1.setValueMarginBottom(subChart2);
                mainChart.layoutWithSubCharts();
                Log.e("peter", "stearea");
                if (Quadetec.isTrendProduct()) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_three));
                } else if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                }
                break;

            case 3:
                // Three sub charts: both upper sub charts use their normal bottom and
                // lowerSubChart sits below them. Only the US market icon is updated in this case.
                Log.e("peter", "steareaindex3");
                TrendLineView.defaultPeriod = 3;
                mainChart.setDirty(true);
                subChart1.show();
                subChart1.restoreBottom();
                subChart2.show();
                subChart2.restoreBottom();
                lowerSubChart.show();
                subChart1.setValueMarginBottom(subChart2);
                mainChart.layoutWithSubCharts();
                if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                }
                break;
        }

        // Skipped in full screen. Otherwise it invalidates the frames, prepares the main chart,
        // hides the crosshair info and then asks for a new layout pass.
        if (!TabFragment.chartFullScreen) {
            chartFrame.invalidate();
            valueFrame.invalidate();
            mainChart.prepareRedraw();
            hideCrossInfo();
            mainChart.applyLayout();
            mainChart.requestLayout();
            trendChart.requestLayout();
        }

        // This runs after the switch, so with highlighted buttons and value mode 1 the main chart
        // is always shown alone, whatever mode was chosen.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            subChart1.hide();
            subChart2.hide();
            lowerSubChart.hide();
            mainChart.layoutAlone();
            mainChart.setDirty(true);
        }
    }

    /**
     * Returns the exchange of the current stock. When none is set, it uses the cached entry for
     * PortfolioManager's default item, which must then be in cacheBySymbol.
     */
    public String getCurrentName() {
        if (currentStock == null) {
            String stockNo = PortfolioManager.getDefaultItem();
            return PortfolioManager.cacheBySymbol.get(stockNo).getExchange();
        }
        return currentStock.getExchange();
    }


    /**
     * Asks for confirmation before a new channel is chosen, since a pick clears saved conditions
     * and drawings. Cancel does nothing beyond closing the dialog.
     */
    private void showClearDialog() {
        String message = getText(AppResources.StringRes.Q98_action_needClear_message).toString();
        StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(hostActivity, AppResources.StyleRes.BaseDialogTheme);
        dialogBuilder.setTitle((CharSequence) null)
                .setMessage(message)
                .setNegativeButton(AppResources.StringRes.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The channel dialog opens first, then this confirmation dialog is
                        // dismissed.
                        showChannelDialog();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Turns the three mode buttons on or off together.
     */
    public void setButtonsEnabled(boolean enabled) {
        buttonOne.setEnabled(enabled);
        buttonTwo.setEnabled(enabled);
        buttonThree.setEnabled(enabled);
    }

    /**
     * Shows the channel setting list. A pick wipes the stored plan for the current side, resets
     * the trend drawing, sets up the chosen mode and redraws the chart.
     */
    public void showChannelDialog() {
        if (alertDialog == null) {
            String[] channelNames = getResources().getStringArray(AppResources.ArrayRes.channel_system_set);
            String singleChoiceDialogTitle = getResources().getString(AppResources.StringRes.Q98_action_channel_setting_title);
            alertDialog = new AlertDialogHelper(hostActivity)
                    .createSingleChoiceDialog(channelNames, channelIndex, singleChoiceDialogTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            channelIndex = which;
                            trendlinechart.altDrawMode = true;
                            atEnd = true;
                            saveNotifySettings();
                            trendChart.resetAll();
                            trendChart.gainList.clear();
                            trendChart.anchorList.clear();
                            // A moving average indicator is kept and any other indicator goes back
                            // to the default.
                            if (!mainChart.getIndicator().equals(TrendLineView.IndicatorType.MOVING_AVERAGE)) {
                                mainChart.setIndicator(TrendLineView.IndicatorType.DEFAULT);
                            }
                            mainChart.setDirty(true);
                            extraButton.setVisibility(View.VISIBLE);
                            setButtonsEnabled(true);
                            mainChart.setOffset(0.0f, 0.0f);
                            // Index 0 uses channel type 1 with the action buttons on and
                            // chartLayout2 visible. Index 1 uses type 0 with those buttons off and
                            // buttonB shown instead.
                            if (channelIndex == 0) {
                                trendlinechart.confirmed = false;
                                trendlinechart.completed = true;
                                trendlinechart.changed = false;
                                MainContentChart.bollingerChannelMode = false;
                                trendlinechart.forceRedraw = false;
                                actionMode = trendlinechart.ChannelType.fromIndex(1);
                                buttonB.setVisibility(View.GONE);
                                chartLayout2.setVisibility(View.VISIBLE);
                                setActionButtonsEnabled(true);
                                mainButton.setVisibility(View.GONE);
                            } else if (channelIndex == 1) {
                                trendlinechart.confirmed = false;
                                trendlinechart.completed = true;
                                trendlinechart.changed = false;
                                MainContentChart.bollingerChannelMode = false;
                                trendlinechart.forceRedraw = false;
                                actionMode = trendlinechart.ChannelType.fromIndex(0);
                                setActionButtonsEnabled(false);
                                buttonB.setVisibility(View.VISIBLE);
                                chartLayout2.setVisibility(View.INVISIBLE);
                                mainButton.setVisibility(View.GONE);
                            } else if (channelIndex == 2) {
                                // Index 2 is two-line drawing mode: completed stays false until
                                // the lines are drawn, and the title asks for two lines.
                                trendlinechart.completed = false;
                                trendlinechart.confirmed = false;
                                trendlinechart.changed = false;
                                MainContentChart.bollingerChannelMode = false;
                                actionMode = trendlinechart.ChannelType.NONE;
                                lineType = trendlinechart.TrendLineType.fromIndex(1);
                                titleText.setText(getString(AppResources.StringRes.Q98_action_two_line_message));
                                chartLayout2.setVisibility(View.INVISIBLE);
                                buttonB.setVisibility(View.VISIBLE);
                                mainButton.setVisibility(View.GONE);
                                setActionButtonsEnabled(false);
                            } else if (channelIndex == 3) {
                                trendlinechart.completed = false;
                                trendlinechart.confirmed = false;
                                trendlinechart.changed = false;
                                // Index 3 switches to Bollinger channel mode and clears the old
                                // channel lines. The indicator is rebuilt only when setIndicator
                                // reports a change.
                                MainContentChart.bollingerChannelMode = true;
                                extraButton.setVisibility(View.GONE);
                                mainChart.channelLines.clear();
                                if (mainChart.setIndicator(TrendLineView.IndicatorType.BOLLINGER)) {
                                    mainChart.setDirty(true);
                                    mainChart.rebuildIndicator();
                                }
                                buttonB.setVisibility(View.GONE);
                                // 0 is the value of View.VISIBLE.
                                chartLayout2.setVisibility(0);
                                mainButton.setVisibility(View.GONE);
                            }
                            // BtnMoreDown, true by default, selects the long side; otherwise the
                            // short side is used. This is the same test saveNotifySettings uses,
                            // so the index is stored on the side that was just cleared.
                            SharedPreferences appResource = Quadetec.appContext().getSharedPreferences("q98_action_plan", 0);
                            if (appResource.getBoolean("BtnMoreDown", true)) {
                                WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).setLongActionPosition(channelIndex);
                            } else if (!appResource.getBoolean("BtnMoreDown", true)) {
                                WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).setShortActionPosition(channelIndex);
                            }
                            showActionPlan();
                            // Shows 100 bars and sizes text from one hundredth of the scroll
                            // view's width. For example a width of 1080 gives 10.8 for the first
                            // size and 8.8 for the second.
                            TabFragment.barCount = 100;
                            applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100.0f, (chartScroll.getWidth() / 100.0f) - 2.0f);
                            setActionPlanEnabled(TextSize.Size1, true);
                            barCountChanged = false;
                            needsRedraw = true;
                            mainChart.reloadDrawing();
                            trendChart.invalidate();
                            resetActionButtons();
                            showMainButtons();
                            // The cached dialog is dismissed and not destroyed, so the next
                            // showChannelDialog shows it again.
                            alertDialog.dismiss();
                        }
                    });
        }
        // Every call shows the cached dialog through the immersive helper, whether or not it was
        // just built.
        StyledAlertDialogBuilder.showImmersive(hostActivity, alertDialog);
    }

    /**
     * Clears the current stock's long or short alert conditions and removes its saved drawings.
     */
    private static void saveNotifySettings() {
        // All three stores are opened here and closed at the end of the method.
        PaintAnalysisDb paintDb = new PaintAnalysisDb(Quadetec.appContext(), "trend_PaintAnlysisTable");
        IndicatorDatabase indicatorDb = new IndicatorDatabase(Quadetec.appContext(), "db_IndicatorFakeLineDataTable");
        WatchListNotifyStore notifyDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
        SharedPreferences appResource = Quadetec.appContext().getSharedPreferences("q98_action_plan", 0);
        ContentValues contentValues = new ContentValues();
        String stockNo = PortfolioManager.getDefaultItem();
        NotifySetting setting = WiselyNotifySetting.itemsByCode.get(stockNo);
        // If the default stock has no setting, the whole map is reloaded and the setting is looked
        // up again.
        if (setting == null) {
            WiselyNotifySetting.reloadAll();
        }
        NotifySetting wiselySetting = WiselyNotifySetting.itemsByCode.get(stockNo);
        String suffix;
        // BtnMoreDown, true by default, picks the long side and the suffix used for the drawing
        // rows below.
        if (appResource.getBoolean("BtnMoreDown", true)) {
            suffix = "long";
            wiselySetting.setLongGain(null);
            wiselySetting.setLongYesterdayGain(null);
            wiselySetting.setLongStop(null);
            wiselySetting.setLongYesterdayStop(null);
            wiselySetting.setLongBearish(null);
            wiselySetting.setLongBullish(null);
            wiselySetting.setLongPeakOverBullish(false);
            wiselySetting.setLongDipUnderBearish(false);
            wiselySetting.setLongUpTrend(false);
            wiselySetting.setLongDownTrend(false);
            wiselySetting.setLongActionPosition(-1);
            wiselySetting.setLongGainClicked(false);
            wiselySetting.setLongStopClicked(false);
            wiselySetting.setLongBullishClicked(false);
            wiselySetting.setLongBearishClicked(false);
            // This is read back from the same map entry, so the values written are the cleared
            // ones: null values, false flags, position -1 and click flags of 0.
            NotifySetting saveSettings = WiselyNotifySetting.itemsByCode.get(stockNo);
            contentValues.put("_pain_gain", saveSettings.getLongGain());
            contentValues.put("_pain_stop", saveSettings.getLongStop());
            contentValues.put("_pain_yesterday_gain", saveSettings.getLongYesterdayGain());
            contentValues.put("_pain_yesterday_stop", saveSettings.getLongYesterdayStop());
            contentValues.put("_pain_bearish", saveSettings.getLongBearish());
            contentValues.put("_pain_bullish", saveSettings.getLongBullish());
            // Trend flags are stored as Boolean values and click flags as the integers 1 or 0.
            contentValues.put("_peak_over_bullish_1", Boolean.valueOf(saveSettings.isLongPeakOverBullish()));
            contentValues.put("_dip_under_bearish_1", Boolean.valueOf(saveSettings.isLongDipUnderBearish()));
            contentValues.put("_up_trend", Boolean.valueOf(saveSettings.isLongUpTrend()));
            contentValues.put("_down_trend", Boolean.valueOf(saveSettings.isLongDownTrend()));
            contentValues.put("_pain_action_position", Integer.valueOf(saveSettings.getLongActionPosition()));
            contentValues.put("_stop_value_hasbeencilck", Integer.valueOf(saveSettings.isLongStopClicked() ? 1 : 0));
            contentValues.put("_gain_value_hasbeencilck", Integer.valueOf(saveSettings.isLongGainClicked() ? 1 : 0));
            contentValues.put("_bearish_value_hasbeencilck", Integer.valueOf(saveSettings.isLongBearishClicked() ? 1 : 0));
            contentValues.put("_bullish_value_hasbeencilck", Integer.valueOf(saveSettings.isLongBullishClicked() ? 1 : 0));
        } else {
            suffix = "short";
            wiselySetting.setShortGain(null);
            wiselySetting.setShortYesterdayGain(null);
            wiselySetting.setShortStop(null);
            wiselySetting.setShortYesterdayStop(null);
            wiselySetting.setShortBearish(null);
            wiselySetting.setShortBullish(null);
            wiselySetting.setShortPeakOverBullish(false);
            wiselySetting.setShortDipUnderBearish(false);
            wiselySetting.setShortUpTrend(false);
            wiselySetting.setShortDownTrend(false);
            wiselySetting.setShortActionPosition(-1);
            wiselySetting.setShortGainClicked(false);
            wiselySetting.setShortStopClicked(false);
            wiselySetting.setShortBullishClicked(false);
            wiselySetting.setShortBearishClicked(false);
            NotifySetting saveSettings = WiselyNotifySetting.itemsByCode.get(stockNo);
            contentValues.put("_pain_gain", saveSettings.getShortGain());
            contentValues.put("_pain_stop", saveSettings.getShortStop());
            contentValues.put("_pain_yesterday_gain", saveSettings.getShortYesterdayGain());
            contentValues.put("_pain_yesterday_stop", saveSettings.getShortYesterdayStop());
            contentValues.put("_pain_bearish", saveSettings.getShortBearish());
            contentValues.put("_pain_bullish", saveSettings.getShortBullish());
            contentValues.put("_peak_over_bullish_1", Boolean.valueOf(saveSettings.isShortPeakOverBullish()));
            contentValues.put("_dip_under_bearish_1", Boolean.valueOf(saveSettings.isShortDipUnderBearish()));
            contentValues.put("_up_trend", Boolean.valueOf(saveSettings.isShortUpTrend()));
            contentValues.put("_down_trend", Boolean.valueOf(saveSettings.isShortDownTrend()));
            contentValues.put("_pain_action_position", Integer.valueOf(saveSettings.getShortActionPosition()));
            contentValues.put("_stop_value_hasbeencilck", Integer.valueOf(saveSettings.isShortStopClicked() ? 1 : 0));
            contentValues.put("_gain_value_hasbeencilck", Integer.valueOf(saveSettings.isShortGainClicked() ? 1 : 0));
            contentValues.put("_bearish_value_hasbeencilck", Integer.valueOf(saveSettings.isShortBearishClicked() ? 1 : 0));
            contentValues.put("_bullish_value_hasbeencilck", Integer.valueOf(saveSettings.isShortBullishClicked() ? 1 : 0));
        }
        // The same preference test as above, so the update goes to the long or short condition
        // table that matches the side that was cleared.
        if (appResource.getBoolean("BtnMoreDown", true)) {
            notifyDb.updateByCommodity("WatchListNotifyCondition_long", contentValues, stockNo);
        } else {
            notifyDb.updateByCommodity("WatchListNotifyCondition_short", contentValues, stockNo);
        }

        // Drawing rows are keyed by the stock code with the side appended; for example stock ABC
        // on the long side uses the key ABClong.
        paintDb.deleteByCommodity("PaintAnlysisTable", stockNo + suffix);
        indicatorDb.deleteByCommodity("IndicatorFakeLineDataTable", stockNo + suffix);
        // All three stores are closed after both deletes.
        notifyDb.closeDatabase();
        paintDb.close();
        indicatorDb.close();
    }

}
