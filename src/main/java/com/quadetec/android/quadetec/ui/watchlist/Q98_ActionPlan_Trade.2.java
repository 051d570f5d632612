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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;
import java.util.HashMap;
import java.util.Locale;

/**
 * Trade action plan screen. A single listener dispatches every tappable block by view id to
 * volume, sell, summary, order and manual-price dialogs. Long or short comes from isLong.
 */
public class Q98_ActionPlan_Trade extends ParentActivity {

    Activity activity;
    TextView nameView;
    FontFitTextView bearishNameLabel;
    FontFitTextView fitLabel;
    TextView lossLabel;
    TextView block3Title;
    FontFitTextView block2_3_1;
    /**
     * Static, so it is shared by every instance and lives as long as the process.
     */
    public static HashMap<String, HashMap<String, HashMap<String, Object>>> autoTradeSettings = new HashMap<String, HashMap<String, HashMap<String, Object>>>();

    private boolean isLong = true;
    private boolean isAutoTrade = true;
    /**
     * Set by the manual entry price dialog. It is true only when that price parsed to a positive
     * value.
     */
    private boolean bullishPriceValid = true;
    /**
     * Set by the manual exit price dialog. It is true only when that price parsed to a positive
     * value.
     */
    private boolean bearishPriceValid = true;
    private String stockCode = "";
    float profit = 0;
    float loss = 0;
    String gainText = "";
    String gainText2 = "";
    String bullishText = "";
    String bearishText = "";
    int painBullishVolume = 0;
    int painBearishVolume = 0;
    int lastPainBullishOut = 0;
    int fourthTargetIndex = 0;
    /**
     * Share count used for the entry order.
     */
    int prePriceVolume = 0;
    /**
     * Share count used for the exit order.
     */
    int lastPrePriceOut = 0;
    protected float lastPrice;
    float orderAmount = 0;
    public int orderCount = 0;

    // 0xFFFFFF00 (yellow)
    int highlightColor = -256;

    /**
     * This is LinearLayout.LayoutParams.MATCH_PARENT (-1), passed on to confirmOrder.
     */
    int cellWidth = LinearLayout.LayoutParams.MATCH_PARENT;


    private FontFitTextView block3_3_0;
    private LinearLayout block2_3V1;
    private FontFitTextView block2Item41;

    private double maxAmount = 0;


    /**
     * The branches are tested in order against view.getId(), and only the first match runs.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == AppResources.IdRes.block_quoted) {

                if (view.getId() == AppResources.IdRes.block_quoted){

                    view.setBackgroundColor(ColorPalette.paleYellowColor);
                    // The background flashes pale yellow and returns to transparent 100 ms later
                    // as tap feedback. The Handler posts to the looper of the thread running
                    // onClick.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackgroundColor(ColorPalette.transparentColor);
                        }
                    }, 100);
                    // Set DefaultItem to the current StockItem
                    PortfolioManager.setDefaultItem(stockCode);

                    final SharedPreferences preferences = activity.getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("tred_compard_flag", false);
                    // commit() writes synchronously, so the flag is stored before the next screen
                    // is started.
                    editor.commit();

                    Bundle extras = new Bundle();
                    Intent intent = new Intent();
                    extras.putString("Location", "1:0");
                    // The cache flag is set before the tab screen is launched.
                    TabFragment.enableCache = true;
                    if (Quadetec.isTrendProduct()) {
                        TrendLineView.enableAutoScale();
                        extras.putBoolean(FragmentTabActivity.newHighLowDrawKey, true);
                    }

                    intent.setClass(activity, FragmentTabActivity.class);
                    intent.putExtras(extras);
                    // Request code 0 is used for the tab screen.
                    startActivityForResult(intent, 0);

                }

            }else if (view.getId() == AppResources.IdRes.block_2_4_1) {

                // Auto-trade and manual modes open different volume dialogs with the same title
                // and key.
                if (Q98_ActionPlan_Trade.this.isAutoTrade) {

                    // In auto-trade mode, entry volume can only be edited while the manual entry
                    // price is valid.
                    if (bullishPriceValid) {

                        showVolumeDialog2((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, "volume_prePrice");

                    }
                } else {

                    Q98_ActionPlan_Trade.this.showVolumeDialog((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, "volume_prePrice");
                }
            } else if (view.getId() == AppResources.IdRes.block_2_4_2) {

                // The stop and gain rows swap with direction. Long checks gainText2 and edits the
                // stop volume; short checks gainText and edits the gain volume.
                boolean isValid = Q98_ActionPlan_Trade.this.isLong ? !Q98_ActionPlan_Trade.this.gainText2.equals("") : !Q98_ActionPlan_Trade.this.gainText.equals("");

                if (!isValid){
                    return;
                }

                if (Q98_ActionPlan_Trade.this.isAutoTrade) {

                    if (isValid) {

                        showVolumeDialog2((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, ((Q98_ActionPlan_Trade.this.isLong ? "volume_painStopValue" : "volume_painGainValue")));

                    }

                } else {

                    Q98_ActionPlan_Trade.this.showVolumeDialog((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, ((Q98_ActionPlan_Trade.this.isLong ? "volume_painStopValue" : "volume_painGainValue")));
                }
            } else if (view.getId() == AppResources.IdRes.block_2_4_3) {

                // Long uses the bullish text and volume here, short the bearish. block_2_4_4 is
                // the reverse.
                boolean isValid = Q98_ActionPlan_Trade.this.isLong ? !Q98_ActionPlan_Trade.this.bullishText.equals("") : !Q98_ActionPlan_Trade.this.bearishText.equals("");

                if (!isValid) {
                    return;
                }

                if (Q98_ActionPlan_Trade.this.isAutoTrade) {

                    if (isValid) {

                        showVolumeDialog2((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, (Q98_ActionPlan_Trade.this.isLong ? "volume_painBullish" : "volume_painBearish"));

                    }

                } else {

                    Q98_ActionPlan_Trade.this.showVolumeDialog((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, ((Q98_ActionPlan_Trade.this.isLong ? "volume_painBullish" : "volume_painBearish")));
                }
            } else if (view.getId() == AppResources.IdRes.block_2_4_4) {

                boolean isValid = Q98_ActionPlan_Trade.this.isLong ? !Q98_ActionPlan_Trade.this.bearishText.equals("") : !Q98_ActionPlan_Trade.this.bullishText.equals("");

                if (!isValid) {
                    return;
                }

                if (Q98_ActionPlan_Trade.this.isAutoTrade) {

                    if (isValid) {

                        showVolumeDialog2((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, (Q98_ActionPlan_Trade.this.isLong ? "volume_painBearish" : "volume_painBullish"));

                    }

                } else {

                    Q98_ActionPlan_Trade.this.showVolumeDialog((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, (Q98_ActionPlan_Trade.this.isLong ? "volume_painBearish" : "volume_painBullish"));
                }
            } else if (view.getId() == AppResources.IdRes.block_3_4_0) {

                // Exit volume at the manual exit price is only editable while that price is valid.
                if (!bearishPriceValid) {
                    return;
                }
                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));

                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, "volume_prePrice_out");

            } else if (view.getId() == AppResources.IdRes.block_3_4_1) {

                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));
                // In auto-trade mode the loss row always opens its dialog. Only manual mode
                // requires a positive loss.
                if (Q98_ActionPlan_Trade.this.loss <= 0 && !Q98_ActionPlan_Trade.this.isAutoTrade){
                    return;
                }
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, "volume_Loss");

            } else if (view.getId() == AppResources.IdRes.block_3_4_2) {

                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));
                // In auto-trade mode the profit row always opens its dialog. Only manual mode
                // requires a positive profit.
                if (Q98_ActionPlan_Trade.this.profit <= 0 && !Q98_ActionPlan_Trade.this.isAutoTrade){
                    return;
                }
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, "volume_Profit");

            } else if (view.getId() == AppResources.IdRes.block_3_4_3) {

                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));

                // This exit row is the mirror of block_2_4_2. Long checks gainText and edits the
                // gain exit; short checks gainText2 and edits the stop exit.
                boolean isValid = Q98_ActionPlan_Trade.this.isLong ? !Q98_ActionPlan_Trade.this.gainText.equals("") : !Q98_ActionPlan_Trade.this.gainText2.equals("");

                if (!isValid) {
                    return;
                }
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, (Q98_ActionPlan_Trade.this.isLong ? "volume_painGainValue" : "volume_painStopValue"));

            } else if (view.getId() == AppResources.IdRes.block_3_4_4) {

                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));

                boolean isValid = Q98_ActionPlan_Trade.this.isLong ? !Q98_ActionPlan_Trade.this.bearishText.equals("") : !Q98_ActionPlan_Trade.this.bullishText.equals("");

                if (!isValid) {
                    return;
                }
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, (Q98_ActionPlan_Trade.this.isLong ? "volume_painBearish_out" : "volume_painBullish_out"));

            } else if (view.getId() == AppResources.IdRes.block_3_4_5) {

                // The mirror of block_3_4_4. Long checks bullishText and uses the bullish exit
                // key; short uses bearish.
                boolean isValid = !Q98_ActionPlan_Trade.this.isLong ? !Q98_ActionPlan_Trade.this.bearishText.equals("") : !Q98_ActionPlan_Trade.this.bullishText.equals("");

                if (!isValid) {
                    return;
                }
                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, (!Q98_ActionPlan_Trade.this.isLong ? "volume_painBearish_out" : "volume_painBullish_out"));

            } else if (view.getId() == AppResources.IdRes.block_3_maunal_1) {

                saveSettings();

            } else if (view.getId() == AppResources.IdRes.block_2_5_1) {

                Q98_ActionPlan_Trade.this.showVolumeSummary("volume_prePrice");

            } else if (view.getId() == AppResources.IdRes.block_2_5_2) {

                Q98_ActionPlan_Trade.this.showVolumeSummary((Q98_ActionPlan_Trade.this.isLong ? "volume_painStopValue" : "volume_painGainValue"));

            } else if (view.getId() == AppResources.IdRes.block_2_5_3) {

                // Unlike block_2_5_2, these summary keys stay the same whatever the direction.
                Q98_ActionPlan_Trade.this.showVolumeSummary("volume_painBullish");

            } else if (view.getId() == AppResources.IdRes.block_2_5_4) {

                Q98_ActionPlan_Trade.this.showVolumeSummary("volume_painBearish");

            } else if (view.getId() == AppResources.IdRes.block_3_m_1) {

                Q98_ActionPlan_Trade.this.getActionType("volume_Loss");

            } else if (view.getId() == AppResources.IdRes.block_3_m_2) {

                Q98_ActionPlan_Trade.this.getActionType("volume_Profit");

            } else if (view.getId() == AppResources.IdRes.block_3_m_3) {

                Q98_ActionPlan_Trade.this.getActionType((Q98_ActionPlan_Trade.this.isLong ? "volume_painGainValue" : "volume_painStopValue"));

            } else if (view.getId() == AppResources.IdRes.block_3_m_4) {

                // Long maps to the bearish exit key, short to the bullish, matching block_3_4_4.
                Q98_ActionPlan_Trade.this.getActionType((!Q98_ActionPlan_Trade.this.isLong ? "volume_painBullish_out" : "volume_painBearish_out"));

            } else if (view.getId() == AppResources.IdRes.block_3_m_5) {

                // Long maps to the bullish exit key, short to the bearish, matching block_3_4_5.
                Q98_ActionPlan_Trade.this.getActionType((Q98_ActionPlan_Trade.this.isLong ? "volume_painBullish_out" : "volume_painBearish_out"));

            } else if (view.getId() == AppResources.IdRes.block_2_5_1_) {

                Q98_ActionPlan_Trade.this.showMainPanel();

            } else if (view.getId() == AppResources.IdRes.linear_block_3_Auto_0) {

                Q98_ActionPlan_Trade.this.getActionType("volume_prePrice_out");

            } else if (view.getId() == AppResources.IdRes.block_3_5_1_) {

                Q98_ActionPlan_Trade.this.showEditPanel();

            } else if (view.getId() == AppResources.IdRes.btn_block_2_order) {

                // An entry order uses prePriceVolume and passes true. An exit order below uses
                // lastPrePriceOut and passes false.
                Q98_ActionPlan_Trade.this.confirmOrder(stockCode, lastPrice, prePriceVolume, maxAmount, isLong, true, cellWidth);

            } else if (view.getId() == AppResources.IdRes.btn_block_3_order) {

                Q98_ActionPlan_Trade.this.confirmOrder(stockCode, lastPrice, lastPrePriceOut, maxAmount, isLong, false, cellWidth);

            } else if (view.getId() == AppResources.IdRes.block_2_3_1) {

                // manual entry price dialog

                final StyledAlertDialogBuilder alertDialog = new StyledAlertDialogBuilder(Q98_ActionPlan_Trade.this);
                // The manual entry price dialog reuses the password-style dialog layout with a
                // numeric field.
                LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());
                final View dialogView = inflater.inflate(AppResources.LayoutRes.edit_text_pwd_dialog, null);
                TextView explan = (TextView) dialogView.findViewById(AppResources.IdRes.text_view_1);
                final EditText editText = (EditText) dialogView.findViewById(AppResources.IdRes.edit_text_1);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // The input allows digits and a decimal point, at most 7 characters, which keeps
                // the integer path in range.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                if (Quadetec.isTrendProduct()) {
                    editText.setTextAppearance(Q98_ActionPlan_Trade.this.activity, AppResources.StyleRes.AppBaseTheme);
                }

                alertDialog.setTitle(Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98K_manual_price) : getResources().getString(AppResources.StringRes.Q98K_manual_price_))
                        .setView(dialogView);

                alertDialog.setNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.setPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String pieces_of = getResources().getString(AppResources.StringRes.pieces_of);
                        String stockCode = Q98_ActionPlan_Trade.this.stockCode;

                        // The typed price is normalised before it is stored. A leading dot gets a
                        // zero prefix, a trailing dot is expanded to two decimals, and the result
                        // is re-rendered through Float or Integer. So ".5" becomes "0.5", "12."
                        // becomes "12.00" and then "12.0", "007" becomes "7", and a lone "." ends
                        // up as "0.0" and is then cleared.
                        String number = editText.getText().toString();
                        if (number.length() > 0 && number.charAt(0) == '.') {
                            number = "0" + number;
                            editText.setText(number);
                        }

                        if (number.length() > 0 && number.charAt(number.length() - 1) == '.') {
                            editText.setText(String.format(Locale.US, "%.2f", Float.valueOf(number)));
                        }

                        if (!editText.getText().toString().equals("")) {

                            if (editText.getText().toString().contains(".")) {

                                editText.setText("" + Float.valueOf(editText.getText().toString()));

                            } else {
                                // This branch only sees digit-only text capped at 7 characters, so
                                // the value is at most 9999999 and always fits in an int.
                                editText.setText("" + Integer.valueOf(editText.getText().toString()));
                            }
                        }

                        // A zero price is treated as no price and the field is emptied. Parsing
                        // the empty text below then throws, so zero input goes through the catch
                        // branch, not the "<= 0" branch.
                        if (editText.getText().length() > 0 && Float.valueOf(editText.getText().toString()) == 0) {
                            editText.setText("");
                        }
                        // autoPrice holds the text as read before normalisation. It is not the
                        // value that gets saved.
                        String autoPrice = number;
                        if (autoPrice.equals("")) {
                        }
                        if (stockCode != null) {
                            if (WiselyNotifySetting.itemsByCode.containsKey(stockCode)) {
                                if (Q98_ActionPlan_Trade.this.isLong) {
                                    WiselyNotifySetting.itemsByCode.get(stockCode).setManualBuy(editText.getText().toString());
                                } else {
                                    WiselyNotifySetting.itemsByCode.get(stockCode).setManualShort(editText.getText().toString());
                                }
                            }
                        }

                        ContentValues key_ = new ContentValues();
                        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(stockCode);
                        if (Q98_ActionPlan_Trade.this.isLong) {
                            notifySetting.setManualBuy(editText.getText().toString());
                            // The same "_manual" key is written for long and short. Only the
                            // setter called on the NotifySetting tells the two directions apart.
                            key_.put("_manual", notifySetting.getManualBuy());
                        } else {
                            notifySetting.setManualShort(editText.getText().toString());
                            key_.put("_manual", notifySetting.getManualShort());
                        }

                        String qureyValue = editText.getText().toString();
                        try {
                            // Float.parseFloat throws on empty text. That makes the catch the path
                            // for a cleared or zero price: the label is blanked, an empty manual
                            // price is stored, and entry is marked invalid.
                            Q98_ActionPlan_Trade.this.block2_3_1.setText(PriceFormatter.formatPriceText(Q98_ActionPlan_Trade.this.stockCode, Float.parseFloat(qureyValue)));
                            if (Float.parseFloat(qureyValue) > 0) {
                                bullishPriceValid = true;
                            } else {
                                bullishPriceValid = false;
                                // An invalid entry price resets the entry volume cell to the unit
                                // label in gray. The exit dialog below leaves that cell as it is.
                                block2Item41.setText(pieces_of);
                                block2Item41.setTextColor(getResources().getColor(AppResources.ColorRes.gray));
                            }
                        } catch (Exception e) {
                            Q98_ActionPlan_Trade.this.block2_3_1.setText("");

                            if (Q98_ActionPlan_Trade.this.isLong) {
                                key_.put("_manual", "");
                            } else {
                                key_.put("_manual", "");
                            }
                            bullishPriceValid = false;
                            block2Item41.setText(pieces_of);
                            block2Item41.setTextColor(getResources().getColor(AppResources.ColorRes.gray));
                        }
                        // Persist first, then recompute. The validity flags set above are already
                        // final when the signal flags and button states are refreshed.
                        Q98_ActionPlan_Trade.this.saveNotifyCondition(key_);
                        Q98_ActionPlan_Trade.this.refreshPrices();
                        Q98_ActionPlan_Trade.this.updateSignalFlags();
                        Q98_ActionPlan_Trade.this.updateButtonStates();
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // The result code is 1, the value of Activity.RESULT_FIRST_USER. It is set
                        // after every confirmed edit, including one that cleared the price.
                        setResult(1, intent);
                    }
                });
                final AlertDialog dialog = alertDialog.create();
                final DialogInterface.OnShowListener listener = new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        // The keyboard request is posted to the view's queue so it runs once the
                        // dialog window is showing, not during onShow itself.
                        dialogView.post(() -> {
                            showKeyboard(editText);
                        });
                    }

                    private void showKeyboard(EditText editText) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                };
                dialog.setOnShowListener(listener);
                dialog.show();

            } else if (view.getId() == AppResources.IdRes.block_3_3_0) {

                // manual exit price dialog
                final StyledAlertDialogBuilder alertDialog = new StyledAlertDialogBuilder(Q98_ActionPlan_Trade.this);
                // The manual exit price dialog uses the same layout and input limits as the entry
                // dialog.
                LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());
                final View dialogView = inflater.inflate(AppResources.LayoutRes.edit_text_pwd_dialog, null);
                TextView explan = (TextView) dialogView.findViewById(AppResources.IdRes.text_view_1);
                final EditText editText = (EditText) dialogView.findViewById(AppResources.IdRes.edit_text_1);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                if (Quadetec.isTrendProduct()) {
                    editText.setTextAppearance(Q98_ActionPlan_Trade.this.activity, AppResources.StyleRes.AppBaseTheme);
                }

                alertDialog.setTitle(Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98K_manual_price) : getResources().getString(AppResources.StringRes.Q98K_manual_price_))
                        .setView(dialogView);

                alertDialog.setNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.setPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String pieces_of = getResources().getString(AppResources.StringRes.pieces_of);
                        String stockCode = Q98_ActionPlan_Trade.this.stockCode;

                        // This applies the same normalisation as the entry dialog: a leading or
                        // trailing dot is completed, and zero becomes empty.
                        String number = editText.getText().toString();
                        if (number.length() > 0 && number.charAt(0) == '.') {
                            number = "0" + number;
                            editText.setText(number);
                        }

                        if (number.length() > 0 && number.charAt(number.length() - 1) == '.') {
                            editText.setText(String.format(Locale.US, "%.2f", Float.valueOf(number)));
                        }

                        if (!editText.getText().toString().equals("")) {

                            if (editText.getText().toString().contains(".")) {

                                editText.setText("" + Float.valueOf(editText.getText().toString()));

                            } else {
                                editText.setText("" + Integer.valueOf(editText.getText().toString()));
                            }
                        }

                        if (editText.getText().length() > 0 && Float.valueOf(editText.getText().toString()) == 0) {
                            editText.setText("");
                        }

                        String autoPrice = editText.getText().toString();

                        if (autoPrice.length() > 0){

                            PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(stockCode);
                            // An exit price must be strictly above the cached realtime price. At
                            // or below it, an alert is shown and nothing is saved. The dialog
                            // still closes, so the typed value is dropped. The check is skipped
                            // when the symbol has no cache entry.
                            if ((entry != null) && (Float.valueOf(autoPrice) <= entry.realtime.getPrice())){
                                NumberFormats.showAlertDialog(Q98_ActionPlan_Trade.this,
                                        getString(AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
                                        getString(AppResources.StringRes.auto_trade_price_hint));
                                return;
                            }
                        }

                        if (stockCode != null) {
                            if (WiselyNotifySetting.itemsByCode.containsKey(stockCode)) {
                                if (Q98_ActionPlan_Trade.this.isLong) {
                                    WiselyNotifySetting.itemsByCode.get(stockCode).setManualBuyOut(editText.getText().toString());
                                } else {
                                    WiselyNotifySetting.itemsByCode.get(stockCode).setManualShortOut(editText.getText().toString());
                                }
                            }
                        }


                        ContentValues key_ = new ContentValues();

                        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(stockCode);
                        if (Q98_ActionPlan_Trade.this.isLong) {
                            notifySetting.setManualBuyOut(editText.getText().toString());
                            // The same "_manual_out" key is written for long and short, as on the
                            // entry side.
                            key_.put("_manual_out", notifySetting.getManualBuyOut());
                        } else {
                            notifySetting.setManualShortOut(editText.getText().toString());
                            key_.put("_manual_out", notifySetting.getManualShortOut());
                        }

                        String qureyValue = editText.getText().toString();
                        try {
                            Q98_ActionPlan_Trade.this.block3_3_0.setText(PriceFormatter.formatPriceText(Q98_ActionPlan_Trade.this.stockCode, Float.parseFloat(qureyValue)));
                            if (Float.parseFloat(qureyValue) > 0) {
                                bearishPriceValid = true;
                            } else {
                                bearishPriceValid = false;
                            }
                        } catch (Exception e) {
                            // A cleared or unparseable exit price stores an empty value and marks
                            // the exit price invalid.
                            Q98_ActionPlan_Trade.this.block3_3_0.setText("");

                            if (Q98_ActionPlan_Trade.this.isLong) {
                                key_.put("_manual_out", "");
                            } else {
                                key_.put("_manual_out", "");
                            }
                            bearishPriceValid = false;
                        }

                        Q98_ActionPlan_Trade.this.saveNotifyCondition(key_);
                        Q98_ActionPlan_Trade.this.refreshPrices();
                        Q98_ActionPlan_Trade.this.updateSignalFlags();
                        Q98_ActionPlan_Trade.this.updateButtonStates();
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(1, intent);

                    }
                });

                final AlertDialog dialog = alertDialog.create();
                final DialogInterface.OnShowListener listener = new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        dialogView.post(() -> {
                            showKeyboard(editText);
                        });
                    }

                    private void showKeyboard(EditText editText) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                };
                dialog.setOnShowListener(listener);
                dialog.show();
            }

        }
    };


}
