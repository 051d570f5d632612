package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;
import java.util.HashMap;

public class Q98_ActionPlan_V2 extends ParentActivity {

    public static boolean autoRefresh = true;

    static String activeCode;

    static HashMap<String, HashMap<String, Object>> cachedValues = new HashMap();
    public static HashMap<String, String> actionPlanNames = new HashMap();

    public static int[] columnWidths;
    SharedPreferences preferences;
    WatchListNotifyStore conditionStore;

    /**
     * Evaluated once when the class loads and not refreshed afterwards.
     */
    public static int defaultPeriod = AlertScreener.getTodayDate();
    private static int channelIndex = 0;
    AlertDialog channelDialog;
    Q98_ActionPlanActivity.ActionPlanFlags actionPlanState;
    private LinearLayout block2Holder;
    CostAdapter listAdapter;
    Activity activity;
    TextView footerLabel;
    TextView labelTextB;
    TextView labelTextC;
    TextView bullishLabel;
    TextView codeText;
    FontFitTextView stockLastText;
    FontFitTextView changeText;
    FontFitTextView costItemText;
    private MainButton confirmButton;
    FontFitTextView amountView;
    FontFitTextView painStopText;
    FontFitTextView extraFitText;
    FontFitTextView epsText;
    FontFitTextView lossText;
    FontFitTextView firstValueView;
    EditText nameInput;
    private boolean isLongMode = true;
    private String commodityId = "";

    public boolean showDefaults = true;
    Double highPrice = 0.0;
    Double fallbackValue = 0.0;

    boolean bollingerEnabled = false;
    String cachedKey;

    private boolean pendingRefresh = false;

    /**
     * The dialog is built once and reused, so its initial checked item is the channelIndex at
     * first creation. channelIndex is static and outlives this activity.
     */
    public void showChannelDialog() {
        if (this.channelDialog == null) {
            String[] choices = getResources().getStringArray(AppResources.ArrayRes.channel_system_set);
            String title = getResources().getString(AppResources.StringRes.Q98_action_channel_setting_title);
            this.channelDialog = new AlertDialogHelper(this.activity).createSingleChoiceDialogNoCancel(choices, channelIndex, title, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Q98_ActionPlan_V2.channelIndex = which;
                    trendlinechart.altDrawMode = true;
                    TrendLineView.enableAutoScale();
                    // This first resets the main indicator to the first enum value. Choice 3
                    // overwrites it with BOLLINGER below.
                    Q98_ActionPlan_V2.this.saveMainIndicator(TrendLineView.IndicatorType.values()[0]);
                    TaChartFragment.atEnd = true;
                    Q98_ActionPlan_V2.this.reloadChartState();
                    Q98_ActionPlan_V2.this.updateIndicatorViews();
                    Q98_ActionPlan_V2.this.refreshTextColors();
                    // Choices 0 and 1 map to ChannelType.fromIndex(1) and fromIndex(0)
                    // respectively. Choice 2 clears the channel and sets a line type instead.
                    if (Q98_ActionPlan_V2.channelIndex == 0) {
                        trendlinechart.confirmed = false;
                        trendlinechart.completed = true;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = false;
                        trendlinechart.forceRedraw = false;
                        TaChartFragment.actionMode = trendlinechart.ChannelType.fromIndex(1);
                    }
                    if (Q98_ActionPlan_V2.channelIndex == 1) {
                        trendlinechart.confirmed = false;
                        trendlinechart.completed = true;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = false;
                        trendlinechart.forceRedraw = false;
                        TaChartFragment.actionMode = trendlinechart.ChannelType.fromIndex(0);
                    }
                    else if (Q98_ActionPlan_V2.channelIndex == 2) {
                        trendlinechart.completed = false;
                        trendlinechart.confirmed = false;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = false;
                        TaChartFragment.actionMode = trendlinechart.ChannelType.NONE;
                        TaChartFragment.lineType = trendlinechart.TrendLineType.fromIndex(1);
                    }
                    else if (Q98_ActionPlan_V2.channelIndex == 3) {
                        trendlinechart.completed = false;
                        trendlinechart.confirmed = false;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = true;
                        Q98_ActionPlan_V2.this.saveMainIndicator(TrendLineView.IndicatorType.BOLLINGER);
                    }
                    // BtnMoreDown, which defaults to true, decides whether the choice is saved as
                    // the primary or the alternate channel index. The code needs an entry in
                    // notifySettings.
                    SharedPreferences prefs = Quadetec.getAppContext().getSharedPreferences("q98_action_plan", 0);
                    if (prefs.getBoolean("BtnMoreDown", true)) {
                        WiselyNotifySetting.notifySettings.get(Q98_ActionPlan_V2.activeCode).setChannelIndex(Q98_ActionPlan_V2.channelIndex);
                    } else if (!prefs.getBoolean("BtnMoreDown", true)) {
                        WiselyNotifySetting.notifySettings.get(Q98_ActionPlan_V2.activeCode).setChannelIndexAlt(Q98_ActionPlan_V2.channelIndex);
                    }
                    // Scroll offsets are zeroed before the chart opens so it starts from the first
                    // bar.
                    Q98_ActionPlan_V2.resetIndicators();
                    pendingRefresh = true;
                    openChart(Q98_ActionPlan_V2.activeCode);
                    Q98_ActionPlan_V2.this.channelDialog.dismiss();
                }
            });
        }
        this.channelDialog.show();
    }

    /**
     * Opens the chart on the daily period for the given code. The code must be present in
     * PortfolioManager.cacheBySymbol, otherwise getStockName throws.
     */
    private void openChart(String code) {
        TabFragment.period = QuoteCache.Period.DAILY;
        Bundle args = new Bundle();
        args.putString("StockName", PortfolioManager.cacheBySymbol.get(code).getStockName());
        args.putString("Id", code);
        PortfolioManager.setDefaultItem(code);
        args.putString("Location", "1:0");
        args.putString("action_isLandscape", "1:0");
        args.putString("valueViewNoClick", "1:0");
        TaChartFragment.isVisible = true;
        trendlinechart.autoSupport = false;
        this.activity.startActivity(new Intent(this.activity, FragmentTabActivity.class).putExtras(args));
    }

    /**
     * Static, so it also resets the shared chart state for other screens.
     */
    public static void resetIndicators() {
        TrendLineView.startIndex = 0;
        trendlinechart.indexOffset = 0;
    }

    private void saveMainIndicator(TrendLineView.IndicatorType type) {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the chart opened afterwards
        // reads the new value.
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("tachart", 0).edit();
        editor.putString("MainChartIndicator_action", type.name());
        editor.commit();
    }

    /**
     * The key is per period, so each period remembers its own loaded indicator.
     */
    private void saveMainIndicatorLoad(TrendLineView.IndicatorType type) {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("tachart", 0).edit();
        editor.putString(buildPeriodKey("MainChartIndicator_action_Load", ""), type.name());
        editor.commit();
    }

    /**
     * Every minute-based period shares one key ending in "MINUTE". Other periods append their own
     * string form. valueOf throws if the stored period name is not an enum constant.
     */
    private String buildPeriodKey(String prefix, String suffix) {
        QuoteCache.Period period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(this.activity).getPeriodName());
        if (!period.isMinuteBased()) {
            return prefix + suffix + period.toString();
        } else {
            return prefix + suffix + "MINUTE";
        }
    }

    /**
     * Edits one of eight stored thresholds: profit or loss, long or short, and "at" or default.
     * The "at" fields are used when highPrice > 0 and the default fields otherwise. The same test
     * picks the initial text, the hint, the fallback on a trailing point and the save target, so
     * all four branches must stay in step.
     */
    private void showEditDialog(final boolean isProfitEdit, final NotifySetting notifySetting) {
        StyledAlertDialogBuilder alertBuilder = new StyledAlertDialogBuilder(this);
        View dialogContent = LayoutInflater.from(alertBuilder.getContext()).inflate(AppResources.LayoutRes.edit_text_action_dialog, null);
        final TextView titleTextView = (TextView) dialogContent.findViewById(AppResources.IdRes.text_view_1);
        final TextView formulaTextView = (TextView) dialogContent.findViewById(AppResources.IdRes.textview_formula);

        titleTextView.setTextSize(0, getResources().getDimension(AppResources.DimenRes.q98_text_size));
        formulaTextView.setTextSize(0, getResources().getDimension(AppResources.DimenRes.q98_text_size));
        this.nameInput = (EditText) dialogContent.findViewById(AppResources.IdRes.edit_text_1);
        // 8194 is TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_DECIMAL: digits and a decimal point,
        // with no sign.
        this.nameInput.setInputType(8194);
        this.nameInput.setFocusable(true);

        final String commodity = this.commodityId;
        // The commodity must already have an entry in notifySettings, otherwise the getters below
        // throw.
        final NotifySetting setting = WiselyNotifySetting.notifySettings.get(commodity);
        int maxInputLength = 6;
        this.nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});

        String initialValue;
        if (isProfitEdit) {
            if (this.isLongMode) {
                if (this.highPrice.doubleValue() > 0.0) {
                    // A stored "100.0" is shown as "100", the same form the watcher uses for the
                    // cap.
                    initialValue = setting.getProfitLongAt().equals("100.0") ? "100" : setting.getProfitLongAt();
                } else {
                    initialValue = setting.getProfitLongDefault().equals("100.0") ? "100" : setting.getProfitLongDefault();
                }
            } else if (this.highPrice.doubleValue() > 0.0) {
                initialValue = setting.getProfitShortAt().equals("100.0") ? "100" : setting.getProfitShortAt();
            } else {
                initialValue = setting.getProfitShortDefault().equals("100.0") ? "100" : setting.getProfitShortDefault();
            }
        } else if (this.isLongMode) {
            if (this.highPrice.doubleValue() > 0.0) {
                initialValue = setting.getLossLongAt().equals("100.0") ? "100" : setting.getLossLongAt();
            } else {
                initialValue = setting.getLossLongDefault().equals("100.0") ? "100" : setting.getLossLongDefault();
            }
        } else if (this.highPrice.doubleValue() > 0.0) {
            initialValue = setting.getLossShortAt().equals("100.0") ? "100" : setting.getLossShortAt();
        } else {
            initialValue = setting.getLossShortDefault().equals("100.0") ? "100" : setting.getLossShortDefault();
        }

        this.nameInput.setText(initialValue);
        this.nameInput.setSelection(initialValue.length() < maxInputLength ? initialValue.length() : maxInputLength);

        titleTextView.setText(this.isLongMode ? getResources().getString(AppResources.StringRes.Q98K_tip) : getResources().getString(AppResources.StringRes.Q98K_tip_short));

        String dialogHint;
        if (isProfitEdit) {
            if (this.isLongMode) {
                if (this.highPrice.doubleValue() > 0.0) {
                    dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_profit);
                    // 8 is View.GONE and 0 is View.VISIBLE. The title shows only for loss edits
                    // when highPrice > 0.
                    titleTextView.setVisibility(8);
                } else {
                    dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_profit_1);
                    titleTextView.setVisibility(8);
                }
            } else if (this.highPrice.doubleValue() > 0.0) {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_profit);
                titleTextView.setVisibility(8);
            } else {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_profit_1);
                titleTextView.setVisibility(8);
            }
        } else if (this.isLongMode) {
            if (this.highPrice.doubleValue() > 0.0) {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_loss);
                titleTextView.setVisibility(0);
            } else {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_loss_1);
                titleTextView.setVisibility(8);
            }
        } else if (this.highPrice.doubleValue() > 0.0) {
            dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_loss);
            titleTextView.setVisibility(0);
        } else {
            dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_loss_1);
            titleTextView.setVisibility(8);
        }

        formulaTextView.setText(dialogHint);

        this.nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as "0" for the checks below.
                String input = s.toString().equals("") ? "0" : s.toString();
                if (input.contains(".")) {
                    // "100." collapses to "100" straight away.
                    if (input.equals("100.")) {
                        input = "100";
                        Q98_ActionPlan_V2.this.nameInput.setText("100");
                        Q98_ActionPlan_V2.this.nameInput.setSelection("100".length());
                    } else {
                        // Keeps at most one digit after the point: for "12.345" the point is at 2,
                        // so the cut is at 4 and the text becomes "12.3". The setText here runs
                        // this watcher again, and the second pass stops because the text is
                        // already short enough.
                        int decimalIndex = input.indexOf(".") + 2;
                        if (decimalIndex < input.length()) {
                            input = input.substring(0, decimalIndex);
                            Q98_ActionPlan_V2.this.nameInput.setText(input);
                            Q98_ActionPlan_V2.this.nameInput.setSelection(input.length());
                        }
                    }
                }

                try {
                    // Integer.parseInt throws on any text with a point, so decimal entries leave
                    // through the catch without reaching these caps.
                    if (Integer.parseInt(input) > 100) {
                        // Whole numbers of 1000 or more become "100", and 101 to 999 keep their
                        // first two digits, so "250" becomes "25".
                        if (Integer.parseInt(input) >= 1000) {
                            Q98_ActionPlan_V2.this.nameInput.setText("100");
                            Q98_ActionPlan_V2.this.nameInput.setSelection("100".length());
                        } else {
                            String trimmed = input.substring(0, 2);
                            Q98_ActionPlan_V2.this.nameInput.setText(trimmed);
                            Q98_ActionPlan_V2.this.nameInput.setSelection(trimmed.length());
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        alertBuilder.withTitle(isProfitEdit ? getResources().getString(AppResources.StringRes.Q98K_stopAtProfit) : getResources().getString(AppResources.StringRes.Q98K_stopAtLoss)).withView(dialogContent).withNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).withPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String code = Q98_ActionPlan_V2.this.commodityId;
                String newValue = Q98_ActionPlan_V2.this.nameInput.getText().toString();
                // ".5" gets a leading zero and becomes "0.5".
                if (newValue.length() > 0 && newValue.charAt(0) == '.') {
                    newValue = "0" + newValue;
                    Q98_ActionPlan_V2.this.nameInput.setText(newValue);
                }

                // A trailing point throws away the edit and puts back the stored value with two
                // decimals, for example a stored "8" becomes "8.00". This reads the notifySetting
                // argument, not the map entry used for saving.
                if (newValue.length() > 0 && newValue.charAt(newValue.length() - 1) == '.') {
                    if (isProfitEdit) {
                        if (Q98_ActionPlan_V2.this.isLongMode) {
                            if (Q98_ActionPlan_V2.this.highPrice.doubleValue() > 0.0) {
                                newValue = String.format("%.2f", Double.parseDouble(notifySetting.getProfitLongAt()));
                            } else {
                                newValue = String.format("%.2f", Double.parseDouble(notifySetting.getProfitLongDefault()));
                            }
                        } else if (Q98_ActionPlan_V2.this.highPrice.doubleValue() > 0.0) {
                            newValue = String.format("%.2f", Double.parseDouble(notifySetting.getProfitShortAt()));
                        } else {
                            newValue = String.format("%.2f", Double.parseDouble(notifySetting.getProfitShortDefault()));
                        }
                    } else if (Q98_ActionPlan_V2.this.isLongMode) {
                        if (Q98_ActionPlan_V2.this.highPrice.doubleValue() > 0.0) {
                            newValue = String.format("%.2f", Double.parseDouble(notifySetting.getLossLongAt()));
                        } else {
                            newValue = String.format("%.2f", Double.parseDouble(notifySetting.getLossLongDefault()));
                        }
                    } else if (Q98_ActionPlan_V2.this.highPrice.doubleValue() > 0.0) {
                        newValue = String.format("%.2f", Double.parseDouble(notifySetting.getLossShortAt()));
                    } else {
                        newValue = String.format("%.2f", Double.parseDouble(notifySetting.getLossShortDefault()));
                    }
                    Q98_ActionPlan_V2.this.nameInput.setText(newValue);
                }

                if (!Q98_ActionPlan_V2.this.nameInput.getText().toString().equals("")) {
                    // Values under 0.001 get four decimals. Other values take Float's string form,
                    // so "5" becomes "5.0" and ".5" becomes "0.5" after the leading-zero step.
                    if (Float.valueOf(Q98_ActionPlan_V2.this.nameInput.getText().toString()).floatValue() < 0.001) {
                        Q98_ActionPlan_V2.this.nameInput.setText(String.format("%1.4f", Float.valueOf(Q98_ActionPlan_V2.this.nameInput.getText().toString())));
                    } else {
                        Q98_ActionPlan_V2.this.nameInput.setText("" + Float.valueOf(Q98_ActionPlan_V2.this.nameInput.getText().toString()));
                    }
                }

                if (Q98_ActionPlan_V2.this.nameInput.getText().length() > 0 && Float.valueOf(Q98_ActionPlan_V2.this.nameInput.getText().toString()).floatValue() == 0.0f) {
                    Q98_ActionPlan_V2.this.nameInput.setText("");
                }

                int costType = Q98_ActionPlan_V2.this.getCostType(code);
                Double high = costType == 0 ? Q98_ActionPlan_V2.this.fallbackValue : Q98_ActionPlan_V2.this.highPrice;
                double ignored = high.doubleValue();

                WatchListNotifyStore store = Q98_ActionPlan_V2.this.conditionStore;
                boolean longMode = Q98_ActionPlan_V2.this.isLongMode;
                int direction = 2;
                // Loads the long (1) or short (2) conditions so the map read below has an entry
                // for this commodity. A missing entry would throw at the .manual access.
                store.loadConditions(longMode ? 1 : 2);

                float manualLossValue = Q98_ActionPlan_V2.this.conditionStore.getConditionMap().get(code).manual;
                float currentLossValue = Q98_ActionPlan_V2.this.conditionStore.getConditionMap().get(code).targetOut;

                String targetText = Q98_ActionPlan_V2.this.nameInput.getText().toString().equals("") ? "0" : Q98_ActionPlan_V2.this.nameInput.getText().toString();
                float editedValue = Float.parseFloat(Q98_ActionPlan_V2.this.nameInput.getText().toString().equals("") ? "0" : Q98_ActionPlan_V2.this.nameInput.getText().toString());

                ContentValues updates = new ContentValues();
                NotifySetting setting = WiselyNotifySetting.notifySettings.get(code);

                if (isProfitEdit) {
                    if (Q98_ActionPlan_V2.this.isLongMode) {
                        if (Q98_ActionPlan_V2.this.highPrice > 0.0) {
                            setting.setProfitLongAt(targetText);
                            updates.put("_at_profit", targetText);
                        } else {
                            setting.setProfitLongDefault(targetText);
                            updates.put("_at_profit_in", targetText);
                        }
                    } else if (Q98_ActionPlan_V2.this.highPrice > 0.0) {
                        setting.setProfitShortAt(targetText);
                        updates.put("_at_profit", targetText);
                    } else {
                        setting.setProfitShortDefault(targetText);
                        updates.put("_at_profit_in", targetText);
                    }
                } else if (Q98_ActionPlan_V2.this.isLongMode) {
                    if (Q98_ActionPlan_V2.this.highPrice > 0.0) {
                        setting.setLossLongAt(targetText);
                        updates.put("_at_loss", targetText);
                    } else {
                        setting.setLossLongDefault(targetText);
                        updates.put("_at_loss_in", targetText);
                    }
                } else if (Q98_ActionPlan_V2.this.highPrice > 0.0) {
                    setting.setLossShortAt(targetText);
                    updates.put("_at_loss", targetText);
                } else {
                    setting.setLossShortDefault(targetText);
                    updates.put("_at_loss_in", targetText);
                }

                // Order matters: the row is written first, conditions are reloaded from the table,
                // and prices are recomputed from them before the price, flag and button views
                // refresh.
                Q98_ActionPlan_V2.this.saveValues(updates);
                Q98_ActionPlan_V2.this.conditionStore.loadConditions(Q98_ActionPlan_V2.this.isLongMode ? 1 : direction);
                Q98_ActionPlan_V2.this.calcPrices(Q98_ActionPlan_V2.this.getCostType(Q98_ActionPlan_V2.this.commodityId), Q98_ActionPlan_V2.this.commodityId);
                Q98_ActionPlan_V2.this.updatePriceDisplayHook();
                Q98_ActionPlan_V2.this.updateFlags();
                Q98_ActionPlan_V2.this.updateButtonStyles();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertBuilder.build();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                // Posting defers the keyboard request until the dialog's views are attached. Flag
                // 1 is SHOW_IMPLICIT.
                dialogContent.post(() -> focusNameInput());
            }

            private void focusNameInput() {
                InputMethodManager imm = (InputMethodManager) Q98_ActionPlan_V2.this.getSystemService("input_method");
                imm.showSoftInput(Q98_ActionPlan_V2.this.nameInput, 1);
            }
        });
        dialog.show();
        // Margins are applied after show() because the dialog window exists only from then on.
        StyledAlertDialogBuilder.applyFlaggedMargins(this, dialogContent, true, true);
    }

    /**
     * The long or short table is picked from isLongMode, and the row from commodityId, not from
     * any code passed in.
     */
    private void saveValues(ContentValues values) {
        if (this.isLongMode) {
            this.conditionStore.updateByCommodity("WatchListNotifyCondition_long", values, this.commodityId);
        } else {
            this.conditionStore.updateByCommodity("WatchListNotifyCondition_short", values, this.commodityId);
        }
    }

    /**
     * The key is "CostType", then 0 for long or 1 for short, then the commodity, for example
     * "CostType02330" for long "2330". It defaults to 1 when unset. Preferences are fetched lazily
     * on first use.
     */
    protected int getCostType(String commodity) {
        if (this.preferences == null) {
            this.preferences = getSharedPreferences("q98_action_plan", 0);
        }
        return this.preferences.getInt("CostType" + (this.isLongMode ? "0" : "1") + commodity, 1);
    }

    protected void setCostType(int costType, String commodity) {
        if (this.preferences == null) {
            this.preferences = getSharedPreferences("q98_action_plan", 0);
        }
        // commit() is synchronous, so a getCostType right after this sees the new value.
        this.preferences.edit().putInt("CostType" + (this.isLongMode ? "0" : "1") + commodity, costType).commit();
    }
}
