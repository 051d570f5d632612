package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_addPortfolioV2;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Action plan screen for one commodity. A single click listener dispatches on view id to alert
 * setup, trading, chart, manual-price, cost and alert-plan dialogs.
 */
public class Q98_ActionPlan_V2 extends ParentActivity {
    /**
     * Static, so the choice between the trade screen and the add-portfolio screen applies to every
     * instance. It starts in trade mode.
     */
    public static boolean tradeMode = true;
    static String activeCode;
    /**
     * Per-commodity alert flags as a colon-separated string of "1"/other values. The Cross,
     * Divergence and Bias handlers read fields 0 to 5, so a stored value needs at least six
     * fields, and every shown commodity needs an entry.
     */
    public static HashMap<String, String> alertFlags = new HashMap<>();
    FontFitTextView headerView;
    RelativeLayout contentLayout;
    Activity activity;
    SharedPreferences preferences;
    CostAdapter costAdapter;
    AlertDialog alertDialog;
    String cachedKey;
    EditText editField;
    private LinearLayout rootLayout;
    PortfolioEntry portfolioEntry;
    RealtimeQuoteCache quote;
    FontFitTextView nameView;
    FontFitTextView mainActionButton;
    FontFitTextView profitView;
    FontFitTextView lossView;
    TextView codeView;
    TextView priceView;
    TextView changeView;
    TextView volumeView;

    /**
     * Long side by default. Every branch reads this to choose long or short alert types, titles
     * and prices.
     */
    private boolean isLongMode = true;
    private String commodityId = "";
    String dateFilter = "";
    String lastSecondValue = "";
    String industryFilter = "";
    String lastFourthValue = "";

    private View.OnClickListener onActionClick = v -> {
        // The static activeCode is updated on every click, before any branch reads it.
        activeCode = this.commodityId;
        if (v.getId() == AppResources.IdRes.painAlertGain) {
            Log.e("peter", "painAlertPrice2");
            trendlinechart.altDrawMode = true;
            if (isLongMode) {
                setPlanFlags(true, false, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_High;
            }
            else {
                setPlanFlags(false, true, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low;
            }
            // The commodity must have an entry in itemsByCode. The alert type is read for the
            // current side only.
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }
        else if (v.getId() == AppResources.IdRes.painAlertStop) {
            Log.e("peter", "painAlertPrice1");
            trendlinechart.altDrawMode = true;
            if (isLongMode) {
                setPlanFlags(false, true, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low;
            }
            else {
                setPlanFlags(true, false, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_High;
            }
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }
        else if (v.getId() == AppResources.IdRes.over_up) {
            trendlinechart.altDrawMode = true;
            activeCode = this.commodityId;
            setPlanFlags(false, false, true, false);
            TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High;
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }
        else if (v.getId() == AppResources.IdRes.over_down) {
            trendlinechart.altDrawMode = true;
            activeCode = this.commodityId;
            setPlanFlags(false, false, false, true);
            TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low;
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }

        else if (v.getId() == AppResources.IdRes.btn_trade_in) {
            if (tradeMode) {
                String commodityKey = this.commodityId;

                Bundle bundle = new Bundle();
                bundle.putBoolean("actionPlan_trade_mode", true);
                bundle.putString("CommodityKeyId", commodityKey);
                bundle.putBoolean("shortOrlong", isLongMode);
                bundle.putInt("buyOrsell", 0);
                bundle.putInt("costType", getCostType(commodityKey));
                // These limits are 0 until something assigns them, so the trade screen can receive
                // 0 for both.
                bundle.putFloat("actionPlan_profit", this.pendingEntryLimit);
                bundle.putFloat("actionPlan_loss", this.pendingExitLimit);
                bundle.putString("actionPlan_painGainValue", dateFilter);
                bundle.putString("actionPlan_painStopValue", lastSecondValue);
                bundle.putString("actionPlan_painBullish", industryFilter);
                bundle.putString("actionPlan_painBearish", lastFourthValue);

                Intent intent = new Intent();
                intent.setClass(this.activity, Q98_ActionPlan_Trade.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
            else {
                String commodityKey = this.commodityId;

                Bundle bundle = new Bundle();
                bundle.putString("CommodityKeyId", commodityKey);
                bundle.putBoolean("shortOrlong", isLongMode);
                bundle.putInt("buyOrsell", 0);
                bundle.putInt("costType", getCostType(commodityKey));

                Intent intent = new Intent();
                intent.setClass(this.activity, StockManage_addPortfolioV2.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }
        else if (v.getId() == AppResources.IdRes.btn_trade_out) {
            if (tradeMode) {
                String commodityKey = this.commodityId;

                Bundle bundle = new Bundle();
                bundle.putBoolean("actionPlan_trade_mode", false);
                bundle.putString("CommodityKeyId", commodityKey);
                bundle.putBoolean("shortOrlong", isLongMode);
                bundle.putInt("buyOrsell", 0);
                bundle.putInt("costType", getCostType(commodityKey));
                bundle.putFloat("actionPlan_profit", this.pendingEntryLimit);
                bundle.putFloat("actionPlan_loss", this.pendingExitLimit);
                bundle.putString("actionPlan_painGainValue", dateFilter);
                bundle.putString("actionPlan_painStopValue", lastSecondValue);
                bundle.putString("actionPlan_painBullish", industryFilter);
                bundle.putString("actionPlan_painBearish", lastFourthValue);

                Intent intent = new Intent();
                intent.setClass(this.activity, Q98_ActionPlan_Trade.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
            else {
                String commodityKey = this.commodityId;

                Bundle bundle = new Bundle();
                bundle.putString("CommodityKeyId", commodityKey);
                bundle.putBoolean("shortOrlong", isLongMode);
                // Outside trade mode, the exit button is told apart only by buyOrsell = 1. The
                // entry button sends 0.
                bundle.putInt("buyOrsell", 1);
                bundle.putInt("costType", getCostType(commodityKey));

                Intent intent = new Intent();
                intent.setClass(this.activity, StockManage_addPortfolioV2.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }

        else if (v.getId() == AppResources.IdRes.item_trade) {
            trendlinechart.altDrawMode = true;
            activeCode = this.commodityId;
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            setPlanFlags(false, false, false, false);
            TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_Default_Line;

            // An alert type of -1 means no indicator is chosen yet, so the user picks a channel
            // first instead of applying one.
            if (indicatorForAlert == -1) {
                showChannelDialog();
            }
            else {
                applyIndicator(indicatorForAlert);
            }
        }

        else if (v.getId() == AppResources.IdRes.block_quoted) {
            // brief highlight as touch feedback
            v.setBackgroundColor(ColorPalette.paleYellowColor);
            // The no-argument Handler posts to the looper of the calling thread, here the UI
            // thread. The highlight clears after 100 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setBackgroundColor(ColorPalette.transparentColor);
                }
            }, 100L);

            PortfolioManager.setDefaultItem(this.commodityId);
            // Mode 0 is private mode. commit() writes synchronously, so the flag is stored before
            // the chart activity starts below.
            SharedPreferences.Editor editor = activity.getSharedPreferences("tabfragment", 0).edit();
            editor.putBoolean("tred_compard_flag", false);
            editor.commit();

            Bundle bundle = new Bundle();
            Intent intent = new Intent();
                bundle.putString("Location", "1:0");
                TabFragment.enableCache = true;
            Log.e("peter","block_quoted"+TabFragment.hideDrawTools);

                if (Quadetec.isTrendProduct()) {
                    TrendLineView.enableAutoScale();
                    bundle.putBoolean(FragmentTabActivity.newHighLowDrawKey, true);
                    bundle.putBoolean(FragmentTabActivity.noPaintEraserCutKey, true);
                }

             // The current item is set before the chart activity starts, so the chart opens on
             // this commodity.
             PreferenceStore.getInstance(activity).setCurrent(PreferenceStore.getInstance(activity).find(this.commodityId));

            String commodityKey = this.commodityId;
            // This branch checks for a null key and a missing entry before reading the alert type.
            // It also only loads an indicator for the trend product.
            if (commodityKey != null && WiselyNotifySetting.itemsByCode.containsKey(commodityKey) && Quadetec.isTrendProduct()) {

                int indicatorId;

                if (isLongMode) {
                    indicatorId = WiselyNotifySetting.itemsByCode.get(commodityKey).getLongAlertType();
                }
                else {
                    indicatorId = WiselyNotifySetting.itemsByCode.get(commodityKey).getShortAlertType();
                }

                // Only ids 3, 5 and 6 map to a chart indicator (Bollinger, EMA_PASS, EMA). The
                // three trendline flags are reset before each load. Any other id leaves the chart
                // state as it was.
                if (indicatorId == 3) {
                    trendlinechart.completed = false;
                    trendlinechart.confirmed = false;
                    trendlinechart.changed = false;
                    saveMainIndicatorLoad(TrendLineView.IndicatorType.BOLLINGER);
                }
                else if (indicatorId == 5) {
                    trendlinechart.completed = false;
                    trendlinechart.confirmed = false;
                    trendlinechart.changed = false;
                    saveMainIndicatorLoad(TrendLineView.IndicatorType.EMA_PASS);
                }
                else if (indicatorId == 6) {
                    trendlinechart.completed = false;
                    trendlinechart.confirmed = false;
                    trendlinechart.changed = false;
                    saveMainIndicatorLoad(TrendLineView.IndicatorType.EMA);
                }
            }

            intent.setClass(this.activity, FragmentTabActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

        else if (v.getId() == AppResources.IdRes.remove_btn) {
            removeStock();
        }
        else if (v.getId() == AppResources.IdRes.clear_cost_btn) {
            showClearCostDialog();
        }
        else if (v.getId() == AppResources.IdRes.item1_Manual) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
            View view1 = layoutInflater.inflate(AppResources.LayoutRes.edit_text_pwd_dialog, null);
            TextView labelView = (TextView) view1.findViewById(AppResources.IdRes.text_view_1);
            final EditText inputField = (EditText) view1.findViewById(AppResources.IdRes.edit_text_1);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // At most 7 characters, with digits and one decimal point allowed by the input type.
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

            if (Quadetec.isTrendProduct()) {
                inputField.setTextAppearance(this.activity, AppResources.StyleRes.AppBaseTheme);
            }

            StyledAlertDialogBuilder ppd = new StyledAlertDialogBuilder(this);
            // The title depends on the side. Short mode uses the title with the trailing
            // underscore.
            String title = (!isLongMode)
                    ? getResources().getString(AppResources.StringRes.Q98K_manual_price_)
                    : getResources().getString(AppResources.StringRes.Q98K_manual_price);

            ppd.setTitle((CharSequence) title).setView(view1).setNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            }).setPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    String commodityKey = commodityId;
                    String str = inputField.getText().toString();
                    ContentValues values = new ContentValues();
                    NotifySetting notifySetting = null;

                    // A leading dot gets a zero in front, so ".5" becomes "0.5" and parses as a
                    // number.
                    if (str.length() > 0 && str.charAt(0) == '.') {
                        str = "0" + str;
                        inputField.setText(str);
                    }

                    // A trailing dot is completed to two decimals, so "12." becomes "12.00".
                    if (str.length() > 0 && str.charAt(str.length() - 1) == '.') {
                        inputField.setText(String.format("%.2f", Float.parseFloat(str)));
                    }

                    // This normalizes the field through a number round trip. "12.00" becomes
                    // "12.0" and "007" becomes "7". The 7-character limit keeps whole numbers
                    // within int range.
                    if (!inputField.getText().toString().equals("")) {
                        if (inputField.getText().toString().contains(".")) {
                            inputField.setText("" + Float.valueOf(inputField.getText().toString()));
                        }
                        else {
                            inputField.setText("" + Integer.valueOf(inputField.getText().toString()));
                        }
                    }

                    // A zero price, such as "0" or "0.0", is stored as empty, the same as no
                    // manual price.
                    if (inputField.getText().length() > 0 && Float.valueOf(inputField.getText().toString()) == 0) {
                        inputField.setText("");
                    }

                    if (str.equals(""));

                    if (commodityKey != null && WiselyNotifySetting.itemsByCode.containsKey(commodityKey)) {
                        if (isLongMode) {
                            notifySetting = WiselyNotifySetting.itemsByCode.get(commodityKey);
                            notifySetting.setLongManualPrice(String.valueOf(inputField.getText()));
                        }

                        else {
                            notifySetting = WiselyNotifySetting.itemsByCode.get(commodityKey);
                            notifySetting.setShortManualPrice(String.valueOf(inputField.getText()));
                        }
                    }

                    notifySetting = WiselyNotifySetting.itemsByCode.get(commodityKey);

                    if (isLongMode) {
                        notifySetting.setLongManualPrice(String.valueOf(inputField.getText()));
                        values.put("_manual", notifySetting.getLongManualPrice());
                    }

                    else {
                        notifySetting.setShortManualPrice(String.valueOf(inputField.getText()));
                        values.put("_manual", notifySetting.getShortManualPrice());
                    }

                    String inputText = inputField.getText().toString();
                    // Empty text fails to parse. The button is then cleared and _manual is saved
                    // as an empty string on either side.
                    try {
                        mainActionButton.setText(PriceFormatter.format(commodityId, Float.parseFloat(inputText)));
                    }
                    catch (Exception ex) {
                        mainActionButton.setText("");

                        if (isLongMode) {
                            values.put("_manual", "");
                        }

                        else {
                            values.put("_manual", "");
                        }
                    }

                    // Values are saved before the price display, flags and button styles are
                    // refreshed, so those refreshes see the new manual price.
                    saveValues(values);
                    refreshPriceDisplay();
                    updateFlags();
                    updateButtonStyles();

                }
            });

            final AlertDialog passwordDialog = ppd.create();

            // The keyboard is requested only once the dialog is showing, because the input field
            // is not on screen before then.
            passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            passwordDialog.show();

        }
        else if (v.getId() == AppResources.IdRes.item_Cost) {
            showCostTypeDialog();
        }
        else if (v.getId() == AppResources.IdRes.Profit) {
            NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(this.commodityId);
            showEditDialog(true, notifySetting);
        }
        else if (v.getId() == AppResources.IdRes.Loss) {
            NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(this.commodityId);
            showEditDialog(false, notifySetting);
        }

        else if (v.getId() == AppResources.IdRes.CrossAlert) {
            List<Integer> options = new ArrayList<>();
            // Cross alerts use flag fields 2 and 3. Long mode lists 2 before 3 and short mode
            // lists 3 before 2, so the dialog order depends on the side. If neither flag is "1",
            // no dialog opens.
            String[] flags = alertFlags.get(this.commodityId).split(":");

            if (isLongMode) {
                if (flags[2].equals("1")) {
                    options.add(2);
                }

                if (flags[3].equals("1")) {
                    options.add(3);
                }

                if (options.isEmpty()) {
                    return;
                }

            }

            else {
                if (flags[3].equals("1")) {
                    options.add(3);
                }

                if (flags[2].equals("1")) {
                    options.add(2);
                }

                if (options.isEmpty()) {
                    return;
                }
            }

            showPlanDialog(this.commodityId, options);
        }

        else if (v.getId() == AppResources.IdRes.DivergenceAlert) {
            List<Integer> options = new ArrayList<>();
            // Divergence alerts use flag fields 0 and 1. Long mode lists 0 first and short mode
            // lists 1 first. If neither is set, nothing happens.
            String[] flags = alertFlags.get(this.commodityId).split(":");


            if (isLongMode) {
                if (flags[0].equals("1")) {
                    options.add(0);
                }

                if (flags[1].equals("1")) {
                    options.add(1);
                }

                if (options.isEmpty()) {
                    return;
                }

            }

            else {
                if (flags[1].equals("1")) {
                    options.add(1);
                }

                if (flags[0].equals("1")) {
                    options.add(0);
                }

                if (options.isEmpty()) {
                    return;
                }
            }

            showPlanDialog(this.commodityId, options);
        }

        else if (v.getId() == AppResources.IdRes.BiasAlert) {
            List<Integer> options = new ArrayList<>();
            // Bias alerts use flag fields 4 and 5. Here long mode lists 5 first and short mode
            // lists 4 first.
            String[] flags = alertFlags.get(this.commodityId).split(":");

            if (isLongMode) {
                if (flags[5].equals("1")) {
                    options.add(5);
                }

                if (flags[4].equals("1")) {
                    options.add(4);
                }

                if (options.isEmpty()) {
                    return;
                }

            }
            else {
                if (flags[4].equals("1")) {
                    options.add(4);
                }

                if (flags[5].equals("1")) {
                    options.add(5);
                }

                if (options.isEmpty()) {
                    return;
                }
            }

            showPlanDialog(this.commodityId, options);
        }

        else if (v.getId() == AppResources.IdRes.stock_next) {
            switchStock(true);
        }

        else if (v.getId() == AppResources.IdRes.stock_last) {
            switchStock(false);
        }
    };

    private boolean pendingRefresh = false;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            // This uses cachedKey, not commodityId, so the key must be set before the cost
            // dialog's list is shown. The clicked position is used directly as the cost type.
            String commodityKey = cachedKey;

            setCostType(position, commodityKey);
            saveCostType(position, commodityKey);
            alertDialog.dismiss();
        }
    };

    /**
     * Limits forwarded to the trade screen as actionPlan_profit and actionPlan_loss.
     */
    float pendingEntryLimit = 0f;
    float pendingExitLimit = 0f;
}
