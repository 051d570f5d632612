package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Action plan screen for one commodity. isLongMode picks whether the long or the short half of its
 * NotifySetting and condition tables is read and written.
 */
public class Q98_ActionPlan_V2 extends ParentActivity {

    // ========== Static fields ==========
    public static boolean autoRefresh = true;
    /**
     * Static, so it is shared by every instance. saveSettings clears the settings stored under
     * this code and writes back the values found under commodityId.
     */
    static String activeCode;
    /**
     * Static, so it is fixed at class load. queryEquationAt treats a divergence alert equal to
     * this value as current and skips it, and one greater than it as needing a new request.
     */
    public static int defaultPeriod = AlertScreener.getTodayDate();
    /**
     * Written to _at_profit when a condition is removed.
     */
    public static String defaultProfitValue = "15";
    /**
     * Written to _at_loss when a condition is removed.
     */
    public static String defaultLongPeriod = "8";

    // ========== UI views ==========
    FontFitTextView amountText;
    TextView labelTextB;
    RelativeLayout block2Layout;

    // ========== Activity reference ==========
    Activity activity;

    WatchListNotifyStore conditionStore;
    CostAdapter listAdapter;
    AlertDialog alertDialog;
    String cachedKey;
    Dialog confirmDialog;
    FontFitTextView changeText;
    FontFitTextView entryLimitText;
    FontFitTextView exitLimitText;
    FontFitTextView lossText;
    TextView codeText;
    TextView bullishLabel;
    TextView subjectText;
    TextView labelTextF;
    FontFitTextView stockLastText;

    // ========== 狀態 ==========
    private boolean isLongMode = true;
    private String commodityId = "";
    public boolean refreshPending = true;
    /**
     * Cost price used by applyCostPrices for every cost type except 0.
     */
    Double highPrice = 0.0;
    /**
     * Cost price used by applyCostPrices for cost type 0.
     */
    Double fallbackValue = 0.0;

    // 最近一次算出的進場與出場價位
    float pendingEntryLimit = 0.0F;
    float pendingExitLimit = 0.0F;

    // ==================== 清除 activeCode 的設定，並以 commodityId 的設定寫回 ====================
    private void saveSettings() {
        PaintAnalysisDb patternDb = new PaintAnalysisDb(Quadetec.getAppContext(), "trend_PaintAnlysisTable");
        IndicatorDatabase indicatorDb = new IndicatorDatabase(Quadetec.getAppContext(), "db_IndicatorFakeLineDataTable");
        activity.getSharedPreferences("q98_action_plan", 0);
        ContentValues values = new ContentValues();
        NotifySetting setting = WiselyNotifySetting.itemsByCode.get(activeCode);
        final String suffix;
        if (this.isLongMode) {
            suffix = "long";
            setting.setLongGain(null);
            setting.setLongStop(null);
            setting.setLongYesterdayGain(null);
            setting.setLongYesterdayStop(null);
            setting.setLongBearish(null);
            setting.setLongBullish(null);
            setting.setLongGainClicked(false);
            setting.setLongStopClicked(false);
            setting.setLongBearishClicked(false);
            setting.setLongBullishClicked(false);
            setting.setLongActionPosition(-1);
            setting.setLongPeakOverBullish(false);
            setting.setLongDipUnderBearish(false);
            setting.setLongUpTrend(false);
            setting.setLongDownTrend(false);
            NotifySetting source = WiselyNotifySetting.itemsByCode.get(this.commodityId);
            values.put("_pain_gain", source.getLongGain());
            values.put("_pain_stop", source.getLongStop());
            values.put("_pain_yesterday_gain", source.getLongYesterdayGain());
            values.put("_pain_yesterday_stop", source.getLongYesterdayStop());
            values.put("_pain_bearish", source.getLongBearish());
            values.put("_pain_bullish", source.getLongBullish());
            // The trend flags go in as booleans, while the clicked flags below are stored as 1 or
            // 0 integers.
            values.put("_peak_over_bullish_1", source.isLongPeakOverBullish());
            values.put("_dip_under_bearish_1", source.isLongDipUnderBearish());
            values.put("_up_trend", source.isLongUpTrend());
            values.put("_down_trend", source.isLongDownTrend());
            values.put("_pain_action_position", source.getLongActionPosition());
            values.put("_stop_value_hasbeencilck", source.isLongStopClicked() ? 1 : 0);
            values.put("_gain_value_hasbeencilck", source.isLongGainClicked() ? 1 : 0);
            values.put("_bearish_value_hasbeencilck", source.isLongBearishClicked() ? 1 : 0);
            values.put("_bullish_value_hasbeencilck", source.isLongBullishClicked() ? 1 : 0);
        } else {
            suffix = "short";
            setting.setShortGain(null);
            setting.setShortYesterdayStop(null);
            setting.setShortStop(null);
            setting.setShortYesterdayGain(null);
            setting.setShortBullish(null);
            setting.setShortBearish(null);
            setting.setShortGainClicked(false);
            setting.setShortStopClicked(false);
            setting.setShortBearishClicked(false);
            setting.setShortBullishClicked(false);
            setting.setShortActionPosition(-1);
            setting.setShortPeakOverBullish(false);
            setting.setShortDipUnderBearish(false);
            setting.setShortUpTrend(false);
            setting.setShortDownTrend(false);
            NotifySetting source = WiselyNotifySetting.itemsByCode.get(this.commodityId);
            values.put("_pain_gain", source.getShortGain());
            values.put("_pain_stop", source.getShortStop());
            values.put("_pain_yesterday_gain", source.getShortYesterdayGain());
            values.put("_pain_yesterday_stop", source.getShortYesterdayStop());
            values.put("_pain_bearish", source.getShortBearish());
            values.put("_pain_bullish", source.getShortBullish());
            values.put("_peak_over_bullish_1", source.isShortPeakOverBullish());
            values.put("_dip_under_bearish_1", source.isShortDipUnderBearish());
            values.put("_up_trend", source.isShortUpTrend());
            values.put("_down_trend", source.isShortDownTrend());
            values.put("_pain_action_position", source.getShortActionPosition());
            values.put("_stop_value_hasbeencilck", source.isShortStopClicked() ? 1 : 0);
            values.put("_gain_value_hasbeencilck", source.isShortGainClicked() ? 1 : 0);
            values.put("_bearish_value_hasbeencilck", source.isShortBearishClicked() ? 1 : 0);
            values.put("_bullish_value_hasbeencilck", source.isShortBullishClicked() ? 1 : 0);
        }
        // The values are saved before the drawn rows are deleted, so a failing delete still leaves
        // the saved values in place.
        saveValues(values);
        // The rows are keyed by code plus side, so code X uses "Xlong" or "Xshort". The other
        // side's drawings are kept.
        patternDb.deleteByCommodity("PaintAnlysisTable", activeCode + suffix);
        indicatorDb.deleteByCommodity("IndicatorFakeLineDataTable", activeCode + suffix);
        // Both databases are closed only after both deletes have run.
        patternDb.close();
        indicatorDb.close();
    }

    /**
     * Asks for confirmation. On OK, the settings are copied first, then the condition is reset.
     * The caller gets result code 1 with an empty bundle, and the screen finishes.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder builder;
        if (Quadetec.isTrendProduct()) {
            builder = new StyledAlertDialogBuilder(this.activity, AppResources.StyleRes.BaseDialogTheme);
        } else {
            builder = new StyledAlertDialogBuilder(this.activity,
                    AppResources.StyleRes.BaseDialogTheme);
        }
        builder.setTitle(getResources().getString(AppResources.StringRes.Q98K_ActionPlan));
        builder.setMessage(getResources().getString(AppResources.StringRes.Alertremoveportfolioitem));
        builder.setPositiveButton(this.activity.getResources().getString(AppResources.StringRes.ok_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSettings();
                        removeStockCondition();
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(1, intent);
                        finish();
                    }
                });
        builder.setNegativeButton(this.activity.getResources().getString(AppResources.StringRes.alert_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Kept in a field so the dialog stays reachable after show().
        this.confirmDialog = builder.create();
        this.confirmDialog.show();
    }

    /**
     * Blanks the gain/stop/target values of commodityId's main condition row, restores the default
     * profit and loss values, and sets both strategies to -1. It then deletes only the current
     * side's row.
     */
    public void removeStockCondition() {
        String code = this.commodityId;
        this.setCostType(1, code);
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(code);
        ToastHelper.showToast(this.activity,
                getResources().getString(AppResources.StringRes.remove) + " " + entry.getDisplayName()
                        + " " + getResources().getString(AppResources.StringRes.at) +
                        " " + getResources().getString(AppResources.StringRes.Q98K_ActionPlan));
        ContentValues value = new ContentValues();
        value.put("_gainValue", "");
        value.put("_stopValue", "");
        value.put("_target_in", "");
        value.put("_target_out", "");
        value.put("_at_profit", defaultProfitValue);
        value.put("_at_loss", defaultLongPeriod);
        value.put("_strategy_in", "-1");  // 重置進場策略
        value.put("_strategy_out", "-1"); // 重置出場策略
        Cursor condition = this.conditionStore.queryByCommodity("WatchListNotifyCondition", code);
        // If no condition row exists, the action counts as 0.
        int action = 0;
        if (condition.moveToFirst()) {
            action = condition.getInt(condition.getColumnIndex("_action"));
        }
        // The cursor is closed before the row is updated.
        condition.close();
        // A stored action of 3 keeps the other side: removing long leaves 2 and removing short
        // leaves 1. Any other action becomes 0. The screener search type is given the same number.
        if (action == 3) {
            value.put("_action", this.isLongMode ? "2" : "1");
            AlertScreener.setSearchType(code,
                    Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN
                            : AlertScreener.SearchType.PATTERN,
                    this.isLongMode ? 2 : 1);
        } else {
            value.put("_action", "0");
            AlertScreener.setSearchType(code,
                    Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN
                            : AlertScreener.SearchType.PATTERN, 0);
        }
        if (this.conditionStore != null) {
            this.conditionStore.updateByCommodity("WatchListNotifyCondition", value, code);
        }
        if (this.isLongMode) {
            this.conditionStore.deleteByCommodity("WatchListNotifyCondition_long", code);
        } else {
            this.conditionStore.deleteByCommodity("WatchListNotifyCondition_short", code);
        }
    }

    // ==================== 主要業務方法 ====================
    private void showCostTypeDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutId = AppResources.LayoutRes.q98_action_plan_cost_lisview;
        View view = inflater.inflate(layoutId, null);
        ListView list = (ListView) view.findViewById(AppResources.IdRes.listview);
        this.listAdapter = new CostAdapter();
        this.cachedKey = this.commodityId;
        list.setAdapter(this.listAdapter);
        list.setCacheColorHint(Color.parseColor("#FFFFFF"));
        list.setFocusable(true);
        list.setOnItemClickListener(this.itemClickListener);
        AlertDialogHelper helper = new AlertDialogHelper(this.activity);
        this.alertDialog = helper.createViewDialog(
                getResources().getString(AppResources.StringRes.Q98K_Cost_type),
                view);
    }

    // 依成本類型取成本價，再以停利／停損百分比算出價位
    private void applyCostPrices(int costType, String code) {
        // The cost type is stored before the price is chosen from it.
        setCostType(costType, code);
        NotifySetting setting = WiselyNotifySetting.itemsByCode.get(code);
        Double price = costType == 0 ? this.fallbackValue : this.highPrice;
        float stopPercent = 0.0f;
        String stopStr = "";
        if (this.isLongMode) {
            stopStr = setting.getLongStopPercent();
            if (!stopStr.equals("")) {
                stopPercent = Float.parseFloat(stopStr);
            }
        } else {
            stopStr = setting.getShortStopPercent();
            if (!stopStr.equals("")) {
                stopPercent = Float.parseFloat(stopStr);
            }
        }
        float gainPercent = 0.0f;
        String gainStr = "";
        if (this.isLongMode) {
            gainStr = setting.getLongGainPercent();
            if (!gainStr.equals("")) {
                gainPercent = Float.parseFloat(gainStr);
            }
        } else {
            gainStr = setting.getShortGainPercent();
            if (!gainStr.equals("")) {
                gainPercent = Float.parseFloat(gainStr);
            }
        }
        float stopPrice;
        if (this.isLongMode) {
            stopPrice = price.floatValue() * (1.0f - stopPercent / 100.0f);
        } else {
            stopPrice = price.floatValue() * (1.0f + (stopPercent / 100.0f));
        }
        float gainPrice;
        if (this.isLongMode) {
            gainPrice = price.floatValue() * (1.0f + (gainPercent / 100.0f));
        } else {
            gainPrice = price.floatValue() * (1.0f - (gainPercent / 100.0f));
        }
        // The lines are saved before the display, flags and button styles are refreshed, so those
        // read the new prices.
        saveLinePrices(gainPrice, stopPrice, code);
        this.refreshPriceDisplay();
        this.updateFlags();
        this.updateButtonStyles();
    }

    /**
     * The first argument goes to _gainValue and the second to _stopValue. updateLinePrices passes
     * its entry and exit limits in that order. The database gets the raw float, while the
     * in-memory setting gets a two-decimal string. Nothing is written, either to the database or
     * to memory, when conditionStore is null.
     */
    private void saveLinePrices(float gainPrice, float stopPrice, String code) {
        ContentValues value = new ContentValues();
        value.put("_gainValue", gainPrice);
        value.put("_stopValue", stopPrice);
        if (this.conditionStore != null) {
            String condTable;
            if (this.isLongMode) {
                condTable = "WatchListNotifyCondition_long";
            } else {
                condTable = "WatchListNotifyCondition_short";
            }
            this.conditionStore.updateByCommodity(condTable, value, code);
            if (this.isLongMode) {
                WiselyNotifySetting.itemsByCode.get(code)
                        .setLongGainPrice(String.format("%.2f", gainPrice));
                WiselyNotifySetting.itemsByCode.get(code)
                        .setLongStopPrice(String.format("%.2f", stopPrice));
            } else {
                WiselyNotifySetting.itemsByCode.get(code)
                        .setShortGainPrice(String.format("%.2f", gainPrice));
                WiselyNotifySetting.itemsByCode.get(code)
                        .setShortStopPrice(String.format("%.2f", stopPrice));
            }
        }
    }

    // -1 表示尚未設定，-2 表示需依即時報價重新計算出場價
    private void updateLinePrices(NotifySetting setting, double lastPrice, float rate, String code
            , RealtimeQuoteCache quote) {
        if (lastPrice > 0.0) {
            float gainPercent;
            if (this.isLongMode) {
                if (setting.getLongGainPercent() != null && !setting.getLongGainPercent().equals("")) {
                    gainPercent = Float.parseFloat(setting.getLongGainPercent());
                } else {
                    gainPercent = -1.0f;
                }
            } else if (setting.getShortGainPercent() != null && !setting.getShortGainPercent().equals("")) {
                gainPercent = Float.parseFloat(setting.getShortGainPercent());
            } else {
                gainPercent = -1.0f;
            }
            float stopPercent;
            if (this.isLongMode) {
                if (setting.getLongStopPercent() != null && !setting.getLongStopPercent().equals("")) {
                    stopPercent = Float.parseFloat(setting.getLongStopPercent());
                } else {
                    stopPercent = -1.0f;
                }
            } else if (setting.getShortStopPercent() != null && !setting.getShortStopPercent().equals("")) {
                stopPercent = Float.parseFloat(setting.getShortStopPercent());
            } else {
                stopPercent = -1.0f;
            }
            float exitLimit;
            if (this.isLongMode) {
                if (setting.getLongExitLimit() != null && !setting.getLongExitLimit().equals("")) {
                    exitLimit = Float.parseFloat(setting.getLongExitLimit());
                } else {
                    exitLimit = -1.0f;
                }
            } else if (setting.getShortExitLimit() != null && !setting.getShortExitLimit().equals("")) {
                exitLimit = Float.parseFloat(setting.getShortExitLimit());
            } else {
                exitLimit = -1.0f;
            }
            float entryLimit;
            if (this.isLongMode) {
                if (setting.getLongEntryLimit() != null && !setting.getLongEntryLimit().equals("")) {
                    entryLimit = Float.parseFloat(setting.getLongEntryLimit());
                } else {
                    entryLimit = -1.0f;
                }
            } else if (setting.getShortEntryLimit() != null && !setting.getShortEntryLimit().equals("")) {
                entryLimit = Float.parseFloat(setting.getShortEntryLimit());
            } else {
                entryLimit = -1.0f;
            }
            boolean limitsEqual;
            // Taken from the parsed values before any override below. The short side only lowers
            // the entry to the exit when the two were equal here.
            limitsEqual = exitLimit == entryLimit;

            this.pendingEntryLimit = 0.0f;
            this.pendingExitLimit = 0.0f;

            // Long: the exit sits below the price and the entry must not stay under the exit.
            if (this.isLongMode) {
                if (entryLimit != -1.0f && exitLimit != -1.0f) {
                    // Written as a negation so that a NaN gain also clears the entry.
                    if (!(gainPercent >= 0.0f)) {
                        entryLimit = 0.0f;
                    }
                    if (stopPercent >= 0.0f) {
                        if (exitLimit == -2.0f) {
                            exitLimit = calcAdjustedPrice(lastPrice, quote.handlerIndex(), stopPercent,
                                    gainPercent, exitLimit, this.isLongMode);
                            // Raises the entry to the recomputed exit when the exit has reached or
                            // passed it.
                            if (stopPercent >= 0.0f && gainPercent >= 0.0f && exitLimit >= entryLimit) {
                                entryLimit = exitLimit;
                            }
                            saveLinePrices(entryLimit, exitLimit, code);
                        } else if (exitLimit == 0.0f) {
                            // Example: last 50 with stop 4 gives an exit of 48.
                            exitLimit = (float) lastPrice * (1.0f - stopPercent / 100.0f);
                            boolean pressed;
                            if (stopPercent >= 0.0f && gainPercent >= 0.0f && exitLimit >= entryLimit) {
                                entryLimit = exitLimit;
                                pressed = true;
                            } else {
                                pressed = false;
                            }
                            // Saved only when the exit is positive or the entry was just raised to
                            // it.
                            if (exitLimit > 0.0f || pressed) {
                                saveLinePrices(entryLimit, exitLimit, code);
                            }
                        } else if (stopPercent >= 0.0f && gainPercent >= 0.0f && exitLimit >= entryLimit) {
                            saveLinePrices(exitLimit, exitLimit, code);
                            entryLimit = exitLimit;
                        }
                    } else {
                        // A negative stop percent shows and keeps an exit of 0.
                        exitLimit = 0.0f;
                    }
                } else {
                    // This runs when either limit is unset. Only the unset ones are computed, and
                    // a set one is shown as 0. Example: last 50 with gain 10 gives an entry of 55.
                    if (entryLimit == -1.0f) {
                        entryLimit = (float) lastPrice * (gainPercent / 100.0f + 1.0f);
                    } else {
                        entryLimit = 0.0f;
                    }
                    if (exitLimit == -1.0f) {
                        exitLimit = (float) lastPrice * (1.0f - stopPercent / 100.0f);
                    } else {
                        exitLimit = 0.0f;
                    }
                    saveLinePrices(entryLimit, exitLimit, code);
                }
                // The text is rounded to two decimals, but the pending fields keep the unrounded
                // floats.
                entryLimitText.setText(String.format("%.2f", entryLimit));
                exitLimitText.setText(String.format("%.2f", exitLimit));
                this.pendingEntryLimit = entryLimit;
                this.pendingExitLimit = exitLimit;
            } else {
                // Short mirrors long: the exit sits above the price, and the entry is lowered to
                // the exit only when the exit is at or under it and the limits were equal.
                if (entryLimit != -1.0f && exitLimit != -1.0f) {
                    if (!(gainPercent >= 0.0f)) {
                        entryLimit = 0.0f;
                    }
                    if (stopPercent >= 0.0f) {
                        if (exitLimit == -2.0f) {
                            exitLimit = calcAdjustedPrice(lastPrice, quote.handlerIndex(), stopPercent,
                                    gainPercent, exitLimit, this.isLongMode);
                            if (stopPercent >= 0.0f && gainPercent >= 0.0f
                                    && exitLimit <= entryLimit && limitsEqual) {
                                entryLimit = exitLimit;
                            }
                            saveLinePrices(entryLimit, exitLimit, code);
                        } else if (exitLimit == 0.0f) {
                            // Example: last 50 with stop 4 gives an exit of 52.
                            exitLimit = (float) lastPrice * (stopPercent / 100.0f + 1.0f);
                            boolean pressed;
                            if (stopPercent >= 0.0f && gainPercent >= 0.0f
                                    && exitLimit <= entryLimit && limitsEqual) {
                                entryLimit = exitLimit;
                                pressed = true;
                            } else {
                                pressed = false;
                            }
                            if (exitLimit > 0.0f || pressed) {
                                saveLinePrices(entryLimit, exitLimit, code);
                            }
                        } else if (stopPercent >= 0.0f && gainPercent >= 0.0f
                                && exitLimit <= entryLimit && limitsEqual) {
                            saveLinePrices(exitLimit, exitLimit, code);
                            entryLimit = exitLimit;
                        }
                    } else {
                        exitLimit = 0.0f;
                    }
                } else {
                    // Example: last 50 with gain 10 and stop 4 gives an entry of 45 and an exit of
                    // 52.
                    if (entryLimit == -1.0f) {
                        entryLimit = (float) lastPrice * (1.0f - gainPercent / 100.0f);
                    } else {
                        entryLimit = 0.0f;
                    }
                    if (exitLimit == -1.0f) {
                        exitLimit = (float) lastPrice * (stopPercent / 100.0f + 1.0f);
                    } else {
                        exitLimit = 0.0f;
                    }
                    saveLinePrices(entryLimit, exitLimit, code);
                }
                entryLimitText.setText(String.format("%.2f", entryLimit));
                exitLimitText.setText(String.format("%.2f", exitLimit));
                this.pendingEntryLimit = entryLimit;
                this.pendingExitLimit = exitLimit;
            }
        }
    }

    /**
     * The daily quote is loaded only when the commodity has an alert. The listener is registered
     * either way.
     */
    private void setupWatchers() {
        List<PortfolioEntry> entries = new ArrayList<PortfolioEntry>();
        String code = this.commodityId;
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(code);
        if (AlertScreener.hasAlert(code)) {
            entries.add(entry);
        }
        QuoteCache.setListener(new QuoteCache.DataUpdateListener() {
            @Override
            public void onDataUpdate(PortfolioEntry updated) {
                // This matches by substring, so any key containing commodityId triggers it. The
                // alert is cleared before the chart parameters and the action type are refreshed.
                if (updated.getKey().contains(commodityId)) {
                    AlertScreener.clearAlert(commodityId);
                    saveChartParams(commodityId, conditionStore);
                    getActionType(commodityId);
                    updateDivergenceIcons();
                    updateButtonStyles();
                }
            }
        });
        for (PortfolioEntry item : entries) {
            QuoteCache.load(QuoteCache.Period.DAILY, item);
        }
    }

    /**
     * Walks the screener conditions from index onward, recursing once per condition already
     * current, so the depth can reach the number of conditions. An index past the end does
     * nothing.
     */
    public void queryEquationAt(final int index, boolean queryNext) {
        if (index >= AlertScreener.conditions.length) {
            return;
        }
        String expr = AlertScreener.conditions[index];
        if (AlertScreener.getDivergenceAlert(index) >= defaultPeriod && queryNext) {
            if (AlertScreener.getDivergenceAlert(index) == defaultPeriod) {
                if (index < AlertScreener.conditions.length - 1) {
                    this.queryEquationAt(index + 1, true);
                } else if (AlertScreener.findMismatchIndex() == 999) {
                    // refreshPending and the icons change on the UI thread because views may only
                    // be touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPending = false;
                            updateDivergenceIcons();
                        }
                    });
                } else {
                    // queryNext false forces this index to be deleted and requested even if its
                    // date is current, so it does not go back through the skip chain.
                    this.queryEquationAt(AlertScreener.findMismatchIndex(), false);
                }
            } else {
                // An alert dated later than defaultPeriod is requested again without deleting the
                // stored divergence.
                Time time = new Time();
                time.setToNow();
                int minutes = time.hour + time.minute * 60 + time.second;
                // Category ids are joined with "&", and each part must parse as an integer or
                // NumberFormatException is thrown.
                String[] categories = eq_paser.getCategoryIds().split("&");
                Integer[] ids = new Integer[categories.length];
                for (int i = 0; i < categories.length; ++i) {
                    ids[i] = Integer.valueOf(categories[i]);
                }
                eq_paser.requestEquationsAlt(ids, expr, index, minutes, 1, 1, false);
            }
        } else {
            // Alerts older than defaultPeriod, or any alert when queryNext is false, are deleted
            // before a fresh request.
            AlertScreener.deleteDivergence(index);
            Time time = new Time();
            time.setToNow();
            int minutes = time.hour + time.minute * 60 + time.second;
            String[] categories = eq_paser.getCategoryIds().split("&");
            Integer[] ids = new Integer[categories.length];
            for (int i = 0; i < categories.length; ++i) {
                ids[i] = Integer.valueOf(categories[i]);
            }
            eq_paser.requestEquationsAlt(ids, expr, index, minutes, 1, 1, false);
        }
    }

}
