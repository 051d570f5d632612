package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class Q98_ActionPlan extends ParentActivity {
    /**
     * Static, so every instance of this activity shares one read/write lock pair around the notify
     * store.
     */
    private static final Lock readLock = rwLock.readLock();
    private static final Lock writeLock = rwLock.writeLock();


    private List<String> watchCodes = new ArrayList<String>();
    private java.util.List<String> changedSymbols = new ArrayList<String>();
    ActionPlanAdapter listAdapter;
    /**
     * Static, so the value is shared across instances and outlives a single activity.
     */
    static String selectedSymbol;
    private boolean changed;
    Dialog dialog;
    boolean cancelled;
    WatchListNotifyStore notifyDb2;
    Activity activity;
    private int refreshMode;
    Handler delayHandler;
    int columnCount;
    LinearLayout block3;
    /**
     * Fallbacks used when at_profit/at_profit_in (defaultPeriod) or at_loss/at_loss_in
     * (defaultAlertValue) are blank. They are mutable statics, so any change affects every later
     * load.
     */
    public static String defaultPeriod = "15";
    public static String defaultAlertValue = "8";
    private SharedPreferences actionPlanPrefs;
    private int backgroundColor;
    PositionManager condition;
    FontFitTextView changeLabel, divergeLabel, biasLabel;
    MainButton actionButton;
    boolean highlightEnabled;

	/**
	 * Writes the in-memory settings of every queued symbol back to its long or short table row.
	 * isMoreDown() picks the side: true writes the Long getters to WatchListNotifyCondition_long,
	 * false writes the Short getters to WatchListNotifyCondition_short.
	 */
	public void saveNotifyConditions() {
        for(int u = 0;u < changedSymbols.size();u++){
            NotifySetting newItem = WiselyNotifySetting.itemsByCode.get(changedSymbols.get(u));
            // A symbol with no entry in itemsByCode ends the whole pass. Later symbols are not
            // written, and changedSymbols is left exactly as it was, with no clear and no add.
            if(newItem ==null ){
                Log.d("test","newItem==null");
                return;
            }
            readLock.lock();
            try {
                isMoreDown();
                if (notifyDb2 == null) {
                    this.notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
                }
            } finally {
                readLock.unlock();
            }
            ContentValues values = new ContentValues();
            // The _pain_* columns are written only for the trend product. Otherwise those columns
            // keep whatever the row already holds.
            if(isMoreDown()){
                values.put("_gainValue", newItem.getGainLong());
                values.put("_stopValue", newItem.getStopLong());
                values.put("_target_in", newItem.getTargetInLong());
                values.put("_target_out", newItem.getTargetOutLong());
                values.put("_at_profit", newItem.getAtProfitLong());
                values.put("_at_loss", newItem.getAtLossLong());
                values.put("_at_profit_in", newItem.getAtProfitInLong());
                values.put("_at_loss_in", newItem.getAtLossInLong());
                values.put("_manual", newItem.getManualLong());
                if (Quadetec.isTrendProduct()) {
                    values.put("_pain_gain", newItem.getPainGainLong());
                    values.put("_pain_stop", newItem.getPainStopLong());
                    values.put("_pain_yesterday_gain", newItem.getPainYesterdayGainLong());
                    values.put("_pain_yesterday_stop", newItem.getPainYesterdayStopLong());
                    values.put("_pain_bearish", newItem.getPainBearishLong());
                    values.put("_pain_bullish", newItem.getPainBullishLong());
                    values.put("_pain_action_position", newItem.getPainActionLong());
                }
            }else{
                values.put("_gainValue", newItem.getGainShort());
                values.put("_stopValue", newItem.getStopShort());
                values.put("_target_in", newItem.getTargetInShort());
                values.put("_target_out", newItem.getTargetOutShort());
                values.put("_at_profit", newItem.getAtProfitShort());
                values.put("_at_loss", newItem.getAtLossShort());
                values.put("_at_profit_in", newItem.getAtProfitInShort());
                values.put("_at_loss_in", newItem.getAtLossInShort());
                values.put("_manual", newItem.getManualShort());
                if (Quadetec.isTrendProduct()) {
                    values.put("_pain_gain", newItem.getPainGainShort());
                    values.put("_pain_stop", newItem.getPainStopShort());
                    values.put("_pain_yesterday_gain", newItem.getPainYesterdayGainShort());
                    values.put("_pain_yesterday_stop", newItem.getPainYesterdayStopShort());
                    values.put("_pain_bearish", newItem.getPainBearishShort());
                    values.put("_pain_bullish", newItem.getPainBullishShort());
                    values.put("_pain_action_position", newItem.getPainActionShort());
                }
            }
            Log.d("test", "newItem.getProfitPercentage() :" + newItem.getAtProfitLong());
            // The row update holds the write lock, so it cannot interleave with reads done under
            // the shared read lock. If notifyDb2 is still null here, nothing is written, but
            // changed is still reset.
            writeLock.lock();
            try {
                if (notifyDb2 != null) {
                    if (isMoreDown()) {
                        notifyDb2.updateByCommodity("WatchListNotifyCondition_long", values, newItem.getCommodityId());
                    } else {
                        notifyDb2.updateByCommodity("WatchListNotifyCondition_short", values, newItem.getCommodityId());
                    }
                }
                // changed is reset on every pass, so once the loop has run through at least one
                // symbol, the block below always takes the clear branch. selectedSymbol is queued
                // only when changedSymbols was already empty and changed was set beforehand.
                changed = false;
            } finally {
                writeLock.unlock();
            }
        }
        if(changed){
            changedSymbols.add(selectedSymbol);
        }else{
            changedSymbols.clear();
        }
    }

	/**
	 * refreshMode is checked when the task runs, 500 ms after posting, not when it is posted. The
	 * adapter is notified on the UI thread. delayHandler must be set before this is called.
	 */
	private void scheduleRefresh() {
        Runnable refreshTask = new Runnable() {
			@Override
			public void run() {
				if (refreshMode == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		};
        delayHandler.postDelayed(refreshTask, 500);
    }

    private void setMoreDown(boolean temp) {
        if (actionPlanPrefs == null) {
            actionPlanPrefs = getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        // commit writes to disk before returning, so the new side is stored before any later
        // isMoreDown call.
        actionPlanPrefs.edit().putBoolean("BtnMoreDown", temp).commit();
    }

    /**
     * The side flag is persisted under "BtnMoreDown" and defaults to true, the long side, when
     * never saved.
     */
    private boolean isMoreDown() {
        if (actionPlanPrefs == null) {
            actionPlanPrefs = getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        return actionPlanPrefs.getBoolean("BtnMoreDown", true);
    }

    private void applyTextColor(RealtimeQuoteCache quote, float referencePrice, TextView label) {
        // A zero reference or last price paints blue on a transparent background. The other branch
        // changes only the text colour and leaves any earlier background in place.
        if (referencePrice == 0 || quote.getLastPrice() == 0) {
            label.setTextColor(Color.BLUE);
            label.setBackgroundColor(ColorPalette.transparentColor);
        } else {
            label.setTextColor(ColorPalette.pickChangeColorByValue(quote.getLastPrice(), quote.getReferencePrice(), quote.getLimitPrice(), referencePrice));
        }
    }

    public void showRemoveDialog(final int position) {
        StyledAlertDialogBuilder builder;
        if (Quadetec.isTrendProduct()) {
            builder = new StyledAlertDialogBuilder(activity, AppResources.StyleRes.BaseDialogTheme);
        } else {
            builder = new StyledAlertDialogBuilder(activity, AppResources.StyleRes.BaseDialogTheme);
        }
        builder.a(getResources().getString(AppResources.StringRes.Q98K_ActionPlan));

        builder.b(getResources().getString(AppResources.StringRes.Alertremoveportfolioitem));
        builder.b(activity.getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Quadetec.isLpcbSource()) {
                    List<String> longCode = notifyDb2.getLongCommodityIds();
                    List<String> shortCode = notifyDb2.getShortCommodityIds();
                    // The quote subscription is cancelled unless the code appears in both the long
                    // and the short id lists.
                    if (!longCode.contains(watchCodes.get(position)) || !shortCode.contains(watchCodes.get(position))) {
                        PortfolioManager.cancelQuote(watchCodes.get(position));
                    }
                }
                // position is resolved when OK is tapped, so watchCodes must not shift between
                // opening the dialog and confirming it.
                removeItem(position);
                scheduleRefresh();
            }
        });

        builder.a(activity.getResources().getString(AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog = builder.b();
        dialog.show();
    }

    public void removeItem(int index) {
        final String removed = watchCodes.get(index);
        setCostType(1, removed);
        // inform the user
        final PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(removed);
        // removed must be present in cacheBySymbol, because entry is dereferenced without a check.
        ToastHelper.showToast(activity, getResources().getString(AppResources.StringRes.remove) + " " + entry.getDisplayName() + " "
                + getResources().getString(AppResources.StringRes.at) + " " + getResources().getString(AppResources.StringRes.Q98K_ActionPlan));
        // The reset row blanks the prices, restores at_profit to defaultPeriod ("15") and at_loss
        // to defaultAlertValue ("8"), and sets both strategies to -1.
        ContentValues value = new ContentValues();
        value.put("_gainValue", "");
        value.put("_stopValue", "");
        value.put("_target_in", "");
        value.put("_target_out", "");
        value.put("_at_profit", defaultPeriod);
        value.put("_at_loss", defaultAlertValue);
        value.put("_strategy_in", "-1");
        value.put("_strategy_out", "-1");
        // Reloads every watched symbol from the long and short tables before the side row below is
        // deleted.
        loadNotifyConditions(activity, isMoreDown(), notifyDb2, watchCodes, condition, false, isMoreDown(), activity);
        Cursor cursor = notifyDb2.queryByCommodity("WatchListNotifyCondition", removed);

        int action = 0;
        if (cursor.moveToFirst()) {
            action = cursor.getInt(cursor.getColumnIndex("_action"));
        }
        cursor.close();
        // Action 3 is stored as 2 on the long side and 1 on the short side; every other action
        // becomes 0. The same number goes to AlertScreener. If the row is missing, action stays 0.
        if (action == 3) {
            value.put("_action", isMoreDown()?"2":"1");
            AlertScreener.setAlertAction(removed, Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN : AlertScreener.SearchType.PATTERN, isMoreDown()?2:1);
        } else {
            value.put("_action", "0");
            AlertScreener.setAlertAction(removed, Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN : AlertScreener.SearchType.PATTERN, 0);
        }
        if (notifyDb2 != null) {
            notifyDb2.updateByCommodity("WatchListNotifyCondition", value, removed);
        }
        // Only the row for the current side is deleted; the opposite side's row for the symbol
        // stays.
        if (isMoreDown()) {
            notifyDb2.deleteByCommodity("WatchListNotifyCondition_long", removed);
        } else {
            notifyDb2.deleteByCommodity("WatchListNotifyCondition_short", removed);
        }
        // Reloads conditions for side 1 (long) or 2 (short), then refilters and restarts
        // notification. The two branches differ only in that number.
        if (isMoreDown()) {
            notifyDb2.loadConditions(1);
            filterWatchedSymbols();
            startNotifyThread();
        } else {
            notifyDb2.loadConditions(2);
            filterWatchedSymbols();
            startNotifyThread();
        }
    }

    /**
     * Passes precondition false, so only the rules that depend on the setting can colour the
     * label.
     */
    private void applyHighlight(FontFitTextView label, NotifySetting setting, PortfolioEntry entry) {
        applyHighlight(label, setting, entry, false, 0);
    }

    /**
     * The checks run in a fixed order: precondition action, then target, then manual, then
     * gain/stop. Each later match overwrites the colour set by an earlier one. When nothing
     * matches, the label keeps its previous background.
     */
    private void applyHighlight(FontFitTextView label, NotifySetting setting, PortfolioEntry entry, boolean precondition, int action) {
        // While cancelled is set, or when highlightEnabled is off, the label has no background at
        // all.
        if (cancelled) {
            label.setBackgroundDrawable(null);
            return;
        }
        // red and green are swapped for the US market. Every rule below uses the names, so the
        // swap flips all of them together.
        int red = Color.rgb(236, 122, 161);
        int green = Color.rgb(169, 208, 107);
        if (Quadetec.isUsMarket()) {
            red = Color.rgb(169, 208, 107);
            green = Color.rgb(236, 122, 161);
        }
        if (highlightEnabled) {
            // Only action values 1, 2 and 3 set a colour; any other value leaves the background
            // untouched.
            if (precondition) {
                if (action == 1) {
                    label.setBackgroundColor(red);
                } else if (action == 2) {
                    label.setBackgroundColor(green);
                } else if (action == 3) {
                    label.setBackgroundColor(backgroundColor);
                }

            }

            // With no setting, only the precondition colour can apply.
            if (setting == null) {
                return;
            }
            if (isMoreDown()) { // 逢低買進
                // The target matches only when the parsed target equals the last price exactly as
                // a float. Every non-empty setting string must parse as a number, or Float.valueOf
                // throws.
                if (setting.getTargetInLong() != null && !setting.getTargetInLong().equals("") && Float.valueOf(setting.getTargetInLong()) == entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0 && Float.valueOf(setting.getTargetInLong()) > 0) {
                    label.setBackgroundColor(red);
                }
            } else {// 逢高賣出
                if (setting.getTargetInShort() != null && !setting.getTargetInShort().equals("") && Float.valueOf(setting.getTargetInShort()) == entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0 && Float.valueOf(setting.getTargetInShort()) > 0) {
                    label.setBackgroundColor(green);
                }
            }

            // The manual price resets the label to backgroundColor. On the long side this happens
            // at or above the last price; on the short side, at or below it.
            if (isMoreDown()) { //人工測試 逢低買進
                if (setting.getManualLong() != null && !setting.getManualLong().equals("") && Float.valueOf(setting.getManualLong()) > 0 && Float.valueOf(setting.getManualLong()) >= entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0) {
                    label.setBackgroundColor(backgroundColor);
                }
            } else { //人工測試 逢高賣出
                if (setting.getManualShort() != null && !setting.getManualShort().equals("") && Float.valueOf(setting.getManualShort()) > 0 && Float.valueOf(setting.getManualShort()) <= entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0) {
                    label.setBackgroundColor(backgroundColor);
                }
            }

            // Long side rules: gain at or below the last price gives red; otherwise a stop at or
            // above the last price gives green. Example: gain 50, stop 40. A last price of 52
            // gives red, 38 gives green, and 45 leaves the colour unchanged.
            if (isMoreDown()) { //多方停損 獲利
                if (setting.getGainLong() != null && !setting.getGainLong().equals("") && Float.valueOf(setting.getGainLong()) > 0 && Float.valueOf(setting.getGainLong()) <= entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0) {
                    label.setBackgroundColor(red);
                } else if (setting.getStopLong() != null && !setting.getStopLong().equals("") && Float.valueOf(setting.getStopLong()) > 0 && Float.valueOf(setting.getStopLong()) >= entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0) {
                    label.setBackgroundColor(green);
                }
            } else { //空方停損 獲利
                // The short side mirrors the long side. Gain at or above the last price gives red;
                // otherwise a stop at or below the last price gives green.
                if (setting.getGainShort() != null && !setting.getGainShort().equals("") && Float.valueOf(setting.getGainShort()) > 0 && Float.valueOf(setting.getGainShort()) >= entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0) {
                    label.setBackgroundColor(red);
                } else if (setting.getStopShort() != null && !setting.getStopShort().equals("") && Float.valueOf(setting.getStopShort()) > 0 && Float.valueOf(setting.getStopShort()) <= entry.realtime.getLastPrice() && entry.realtime.getLastPrice() > 0) {
                    label.setBackgroundColor(green);
                }
            }
        } else {
            label.setBackgroundDrawable(null);
        }
    }

    /**
     * For each id that has a setting, copies its long row and then its short row into the
     * in-memory setting. Ids with no setting are skipped entirely, including the cost update.
     */
    public static void loadNotifyConditions(Context context, boolean isMoreDown, WatchListNotifyStore db, List<String> commodityIdList, PositionManager conditions, boolean saveToDatabase, boolean isMoreDown_1, Activity activity) {
        // A store created here is local to this call; the caller's reference stays null.
        if (db == null) {
            db = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
        }
        for (String id : commodityIdList) {
            NotifySetting temp;
            temp = WiselyNotifySetting.itemsByCode.get(id);
            if (temp != null) {
                // Only the query runs under the read lock. The cursor is read after the lock is
                // released.
                readLock.lock();
                Cursor cursor = null;
                try {
                    cursor = db.queryByCommodity("WatchListNotifyCondition_long", id);
                } finally {
                    readLock.unlock();
                }
                // With no long row, the setting keeps its previous long values.
                if (cursor.moveToFirst()) {
                    String gainValue = "", stopValue = "", target_in = "", target_out = "", at_loss = "", at_profit = "", at_loss_in = "", at_profit_in = "", manualTest = "";
                    //提早獲利停損相關
                    String painEarlyGainValue = null, painEarlyStopValue = null, painYesterdayGainValue = null, painYesterdayStopValue = null, painBullishValue = null, painBearishValue = null;
                    int painActionPosition = -1;
                    gainValue = cursor.getString(cursor.getColumnIndex("_gainValue"));
                    stopValue = cursor.getString(cursor.getColumnIndex("_stopValue"));

                    if (Quadetec.isTrendProduct()) {
                        painEarlyGainValue = cursor.getString(cursor.getColumnIndex("_pain_gain"));
                        painEarlyStopValue = cursor.getString(cursor.getColumnIndex("_pain_stop"));
                        painYesterdayGainValue = cursor.getString(cursor.getColumnIndex("_pain_yesterday_gain"));
                        painYesterdayStopValue = cursor.getString(cursor.getColumnIndex("_pain_yesterday_stop"));
                        painBullishValue = cursor.getString(cursor.getColumnIndex("_pain_bullish"));
                        painBearishValue = cursor.getString(cursor.getColumnIndex("_pain_bearish"));
                        painActionPosition = cursor.getInt(cursor.getColumnIndex("_pain_action_position"));
                    }
                    target_in = cursor.getString(cursor.getColumnIndex("_target_in"));
                    target_out = cursor.getString(cursor.getColumnIndex("_target_out"));
                    at_loss = cursor.getString(cursor.getColumnIndex("_at_loss"));
                    at_profit = cursor.getString(cursor.getColumnIndex("_at_profit"));
                    at_loss_in = cursor.getString(cursor.getColumnIndex("_at_loss_in"));
                    at_profit_in = cursor.getString(cursor.getColumnIndex("_at_profit_in"));
                    cursor.getInt(cursor.getColumnIndex("_action"));
                    manualTest = cursor.getString(cursor.getColumnIndex("_manual"));
                    cursor.close();
                    WiselyNotifySetting.itemsByCode.get(id).setGainLong(gainValue);
                    WiselyNotifySetting.itemsByCode.get(id).setStopLong(stopValue);
                    WiselyNotifySetting.itemsByCode.get(id).setTargetInLong(target_in);
                    WiselyNotifySetting.itemsByCode.get(id).setTargetOutLong(target_out);
                    // Blank alert fields fall back to defaultAlertValue ("8"), and blank period
                    // fields fall back to defaultPeriod ("15"). The at_* columns are compared with
                    // equals, so they must hold text rather than SQL NULL.
                    WiselyNotifySetting.itemsByCode.get(id).setAtLossLong(at_loss.equals("") ? defaultAlertValue : at_loss);
                    WiselyNotifySetting.itemsByCode.get(id).setAtProfitLong(at_profit.equals("") ? defaultPeriod : at_profit);
                    WiselyNotifySetting.itemsByCode.get(id).setAtLossInLong(at_loss_in.equals("") ? defaultAlertValue : at_loss_in);
                    WiselyNotifySetting.itemsByCode.get(id).setAtProfitInLong(at_profit_in.equals("") ? defaultPeriod : at_profit_in);
                    WiselyNotifySetting.itemsByCode.get(id).setManualLong(manualTest);

                    if (Quadetec.isTrendProduct()) {
                        Log.e("alex", "painGainValue" +painEarlyGainValue + "painStopValue" +painEarlyStopValue +"painBearish" +painBearishValue+"painBullish" +painBullishValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainGainLong(painEarlyGainValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainStopLong(painEarlyStopValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainYesterdayGainLong(painYesterdayGainValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainYesterdayStopLong(painYesterdayStopValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainBearishLong(painBearishValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainBullishLong(painBullishValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainActionLong(painActionPosition);
                    }
                    // Only at_loss and at_profit defaults are written back to the table. Blank
                    // at_loss_in and at_profit_in get the default in memory only.
                    if (at_loss.equals("") || at_profit.equals("")) {
                        ContentValues values = new ContentValues();
                        if (at_profit.equals("")) {
                            values.put("_at_profit", defaultPeriod);
                        }
                        if (at_loss.equals("")) {
                            values.put("_at_loss", defaultAlertValue);
                        }
                        writeLock.lock();
                        try {
                            if (db != null) {
                                db.updateByCommodity("WatchListNotifyCondition_long", values, id);
                            }
                        } finally {
                            writeLock.unlock();
                        }
                    }
                } else {
                    cursor.close();
                }

                // Same read as the long table, applied to the Short setters.
                readLock.lock();
                try {
                    cursor = db.queryByCommodity("WatchListNotifyCondition_short", id);
                } finally {
                    readLock.unlock();
                }

                // With no short row, the setting keeps its previous short values.
                if (cursor.moveToFirst()) {
                    String gainValue = "", stopValue = "", target_in = "", target_out = "", at_loss = "", at_profit = "", at_loss_in = "", at_profit_in = "", manualTest = "";
                    //提早獲利停損相關
                    String painEarlyGainValue = null, painEarlyStopValue = null, painYesterdayGainValue = null, painYesterdayStopValue = null, painBearishValue = null, painBullishValue = null;
                    int painActionPosition = -1;
                    gainValue = cursor.getString(cursor.getColumnIndex("_gainValue"));
                    stopValue = cursor.getString(cursor.getColumnIndex("_stopValue"));

                    if (Quadetec.isTrendProduct()) {
                        painEarlyGainValue = cursor.getString(cursor.getColumnIndex("_pain_gain"));
                        painEarlyStopValue = cursor.getString(cursor.getColumnIndex("_pain_stop"));
                        painYesterdayGainValue = cursor.getString(cursor.getColumnIndex("_pain_yesterday_gain"));
                        painYesterdayStopValue = cursor.getString(cursor.getColumnIndex("_pain_yesterday_stop"));
                        painBullishValue = cursor.getString(cursor.getColumnIndex("_pain_bullish"));
                        painBearishValue = cursor.getString(cursor.getColumnIndex("_pain_bearish"));
                        painActionPosition = cursor.getInt(cursor.getColumnIndex("_pain_action_position"));
                    }

                    target_in = cursor.getString(cursor.getColumnIndex("_target_in"));
                    target_out = cursor.getString(cursor.getColumnIndex("_target_out"));
                    at_loss = cursor.getString(cursor.getColumnIndex("_at_loss"));
                    at_profit = cursor.getString(cursor.getColumnIndex("_at_profit"));
                    at_loss_in = cursor.getString(cursor.getColumnIndex("_at_loss_in"));
                    at_profit_in = cursor.getString(cursor.getColumnIndex("_at_profit_in"));
                    cursor.getInt(cursor.getColumnIndex("_action"));
                    manualTest = cursor.getString(cursor.getColumnIndex("_manual"));
                    cursor.close();
                    WiselyNotifySetting.itemsByCode.get(id).setGainShort(gainValue);
                    WiselyNotifySetting.itemsByCode.get(id).setStopShort(stopValue);
                    WiselyNotifySetting.itemsByCode.get(id).setTargetInShort(target_in);
                    WiselyNotifySetting.itemsByCode.get(id).setTargetOutShort(target_out);
                    WiselyNotifySetting.itemsByCode.get(id).setAtLossShort(at_loss.equals("") ? defaultAlertValue : at_loss);
                    WiselyNotifySetting.itemsByCode.get(id).setAtProfitShort(at_profit.equals("") ? defaultPeriod : at_profit);
                    WiselyNotifySetting.itemsByCode.get(id).setAtLossInShort(at_loss_in.equals("") ? defaultAlertValue : at_loss_in);
                    WiselyNotifySetting.itemsByCode.get(id).setAtProfitInShort(at_profit_in.equals("") ? defaultPeriod : at_profit_in);
                    WiselyNotifySetting.itemsByCode.get(id).setManualShort(manualTest);

                    if (Quadetec.isTrendProduct()) {
                        WiselyNotifySetting.itemsByCode.get(id).setPainGainShort(painEarlyGainValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainStopShort(painEarlyStopValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainYesterdayGainShort(painYesterdayGainValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainYesterdayStopShort(painYesterdayStopValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainBearishShort(painBearishValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainBullishShort(painBullishValue);
                        WiselyNotifySetting.itemsByCode.get(id).setPainActionShort(painActionPosition);
                    }
                    if (at_loss.equals("") || at_profit.equals("")) {
                        ContentValues values = new ContentValues();
                        if (at_profit.equals("")) {
                            values.put("_at_profit", defaultPeriod);
                        }
                        if (at_loss.equals("")) {
                            values.put("_at_loss", defaultAlertValue);
                        }
                        writeLock.lock();
                        try {
                            if (db != null) {
                                db.updateByCommodity("WatchListNotifyCondition_short", values, id);
                            }
                        } finally {
                            writeLock.unlock();
                        }
                    }
                } else {
                    cursor.close();
                }

                // The cost is applied only when conditions is supplied, and only to ids that have
                // a setting.
                if (conditions != null) {
                    int diff = conditions.getCost(id);
                    setCostType(diff, id);
                }
            }
        }

    }
}
