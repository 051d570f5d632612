/*
 * Shows and edits the trading plan for one stock position, long or short, in either an auto-trade
 * layout or a manual layout chosen by the launching intent. onCreate reads the extras, inflates
 * the layout, binds and sizes the views, and refreshView then fills in prices, planned volumes,
 * signal highlights and the available cash computed by calculateActionPlanProfit. Each planned
 * volume lives in an int field and is saved to the "q98_auto_trade" preferences under a prefix,
 * then "0" or "1" for the side, then the stock code. It is also mirrored into the static
 * autoTradeSettings map, which the refresh methods read back. Dialogs opened from
 * buttonClickListener edit volumes and trigger prices, confirmOrder hands orders to
 * AutoTradeManager, and the quote and trade-message listeners redraw the screen only between
 * onResume and onPause.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.AutoTradeManager.MessageListener;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import java.util.HashMap;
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
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.app.AlertDialog;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;
import java.util.Locale;
import com.quadetec.android.quadetec.data.util.AutoTradeManager;
import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import java.util.ArrayList;
import java.util.List;
import android.util.Log;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import android.text.Editable;
import android.text.TextWatcher;
import com.quadetec.android.q98.AppResources.ColorRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;
import com.quadetec.android.q98.AppResources.StyleRes;
import android.content.res.Resources;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_add_or_reduce_itemV2;
import java.util.Calendar;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.ui.stockmanage.Flags;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Q98_ActionPlan_Trade extends ParentActivity {

    /**
     * Keyed by stock code, then by "long" or "short", then by a volume key such as
     * "volume_prePrice", with Integer values. Every writer puts a fresh side map that holds only
     * the current side. So after a load for the long side, any short entry for the same code is
     * gone until it is loaded again. refreshAutoTrade and refreshManualTrade read their values
     * back from here right after loading them.
     */
    public static HashMap<String, HashMap<String, HashMap<String, Object>>> autoTradeSettings =
            new HashMap<String, HashMap<String, HashMap<String, Object>>>();
    /**
     * Read from the "costType" extra and passed as the mode argument of computeActionPrice in
     * showVolumeDialog. There 0 and 1 select the two sizing formulas, and any other value yields
     * "----".
     */
    int costType;
    FontFitTextView lastPriceView;
    int priority;
    /**
     * Cached portfolio entry for stockCode. The refresh methods fill it lazily from
     * PortfolioManager.cacheBySymbol and return early while it is still null.
     */
    PortfolioEntry stock;
    /**
     * Live quote of the entry, taken lazily from stock.realtime. Most price checks call
     * getClosePrice on it, so it must be set before the volume dialogs and getActionType run.
     */
    RealtimeQuoteCache quote;
    /**
     * Close price copied by refreshPrices2 in manual mode, or 0 when the quote formats as "----".
     * The order buttons pass it to confirmOrder as the order price.
     */
    protected float lastPrice;
    ImageView cornerIcon;
    private FontFitTextView block2Item41;
    private FontFitTextView block2Item42;
    private FontFitTextView block2Item43;
    private FontFitTextView block2Item44;
    private FontFitTextView actionLabel;
    Activity activity;
    Q98_ActionPlanActivity.ActionPlanFlags actionPlanData;
    /**
     * Opened lazily by saveNotifyCondition and saveNotifyValues and then kept for the activity's
     * lifetime.
     */
    WatchListNotifyStore notifyDb4;
    /**
     * The three mode radios and two inputs of the sell-volume dialog. showSellDialog rebinds them
     * to a new dialog each time, and modeClickListener and the dialog's OK handler act on
     * whichever set was bound last.
     */
    RadioButton firstModeRadio;
    RadioButton percentRadio;
    RadioButton allRadio;
    EditText firstModeInput;
    EditText percentEdit;
    TextView titleText;
    FontFitTextView itemInventory;
    private ListViewHeadScroll detailListScroll;
    private LinearLayout firstPanelLeft;
    private LinearLayout firstPanelMiddleLeft;
    private LinearLayout firstPanelMiddleRight;
    private LinearLayout firstPanelRight;
    private LinearLayout block1_1;
    private LinearLayout block2_3;
    private LinearLayout block1_2;
    private LinearLayout blockQuoted;
    private LinearLayout block3_2;
    private LinearLayout block2_2;
    private LinearLayout block3_1;
    private LinearLayout block2_1;
    private LinearLayout autoTradeLayout;
    private LinearLayout block3Auto;
    private LinearLayout block3_3;
    private LinearLayout block3_4;
    private LinearLayout linearLayout2_1;
    private LinearLayout linearLayout2_2;
    private LinearLayout linearLayout2_3;
    private LinearLayout linearLayout2_4;
    private LinearLayout linearLayout2_1Alt;
    private LinearLayout linearLayout2_2Alt;
    private LinearLayout linearLayout3_1Alt;
    private LinearLayout linearLayout3_2Alt;
    private LinearLayout block2;
    private Button block3Manual1;
    private FontFitTextView block3M1;
    private FontFitTextView block3M2;
    private FontFitTextView block3M3;
    private FontFitTextView block3M4;
    private FontFitTextView block3M5;
    private FontFitTextView block3AutoMain;
    private FontFitTextView lossLimitText;
    private FontFitTextView mainProfitText;
    private FontFitTextView detailGainText;
    private FontFitTextView targetLabelHigh;
    private FontFitTextView targetLabelLow;
    private FontFitTextView block3_3_0;
    private Button actionButtonOne;
    private Button actionButtonTwo;
    private Button actionButtonThree;
    private Button actionButtonFour;
    private Button actionButtonFive;
    private FontFitTextView block3_4_1;
    private FontFitTextView block3_4_2;
    private FontFitTextView block3_4_3;
    private FontFitTextView block3_4_4;
    private FontFitTextView block3_4_5;
    private FontFitTextView block3_4_0;
    private ListViewHeadScroll headerListScroll;
    private ListViewHeadScroll bodyListScroll;
    FontFitTextView block2_3_1;
    private FontFitTextView block3_5_2Alt;
    private FontFitTextView block2_5_2Alt;
    private FontFitTextView block2_4_2Alt;
    private FontFitTextView block3_4_2Alt;
    private LinearLayout linearBlock3_4_1;
    private LinearLayout linearBlock3_4_2;
    private LinearLayout linearBlock3_4_3;
    private LinearLayout linearBlock3_4_4;
    private LinearLayout linearBlock3_4_5;
    private LinearLayout linearBlock3_4_0;
    private FontFitTextView block3_7_2Alt;
    private FontFitTextView block2_3_2Alt;
    private LinearLayout linearBlock3_3_0;
    private LinearLayout linearBlock3_3_1;
    private LinearLayout linearBlock3_3_2;
    private LinearLayout linearBlock3_3_3;
    private LinearLayout linearBlock3_3_4;
    private LinearLayout linearBlock3_3_5;
    private LinearLayout actionLayout;
    private LinearLayout block2Alt;
    private LinearLayout block3Alt;
    private LinearLayout block2_2Alt;
    private LinearLayout block2_1Alt;
    private LinearLayout block3_2Alt;
    private LinearLayout block3_1Alt;
    private LinearLayout compactColumnOne;
    private LinearLayout compactColumnTwo;
    private LinearLayout compactColumnThree;
    private LinearLayout compactColumnFour;
    private LinearLayout compactColumnFive;
    private LinearLayout compactColumnSix;
    private LinearLayout block2_3V1;
    private LinearLayout block2_3V2;
    private LinearLayout block2_3V3;
    private LinearLayout block2_3V4;
    private LinearLayout block2_3V1In;
    private LinearLayout block2_3V1Alt;
    private LinearLayout block2_3V2Alt;
    private LinearLayout block2_3V3Alt;
    private LinearLayout block2Order;
    private LinearLayout block3_3V1Alt;
    private LinearLayout block3_3V2Alt;
    private LinearLayout block3_3V3Alt;
    private LinearLayout block3Order;
    private FontFitTextView priceCellThree;
    private FontFitTextView block3_8_0Alt;
    private FontFitTextView block2_4_1Alt;
    private FontFitTextView block3_4_0Alt;
    private FontFitTextView block2_4_0Alt;
    private FontFitTextView block3_7_0Alt;
    FontFitTextView block2_3_2;
    private View block2_7_3Alt;
    private View block3_7_3Alt;
    private Button btnBlock2Order;
    private Button btnBlock3Order;
    private FontFitTextView block2_3_0Alt;
    private FontFitTextView block2_7_1Alt;
    private FontFitTextView block2_3_1Alt;
    private FontFitTextView block3_4_1Alt;
    private FontFitTextView block3_3_2Alt;
    private FontFitTextView block3_3_1Alt;
    private FontFitTextView block2_5_1Alt;
    private FontFitTextView block3_5_1Alt;
    /**
     * Cost of the held position from the summary table. refreshPrices treats a positive value as
     * holding a position and chooses its cost base from that.
     */
    private double totalAmount;
    private double subtotalAmount;
    private View block2_5_3Alt;
    private View block3_5_3Alt;
    private View block2_6_3Alt;
    private View block3_6_3Alt;
    private FontFitTextView block3_5_2;
    private FontFitTextView block3_6_1Alt;
    private FontFitTextView block3_8_2;
    private FontFitTextView block2_6_1Alt;
    private FontFitTextView block2_6_2Alt;
    private FontFitTextView block2_8_2Alt;
    private FontFitTextView block3_6_2Alt;
    private FontFitTextView block2_5_0Alt;
    FontFitTextView bearishPriceLabel;
    FontFitTextView bearishNameLabel;
    FontFitTextView title2_1;
    FontFitTextView footerLabelOne;
    FontFitTextView footerLabelTwo;
    FontFitTextView lowMoreLabel;
    FontFitTextView changeView;
    FontFitTextView changePercentView;
    TextView block3TitleAlt;
    TextView block2TitleAlt;
    TextView sizedTextOne;
    TextView lossLabel;
    TextView highLabel;
    TextView lowMoreLabel2;
    TextView highMoreLabel2;
    TextView amountText;
    TextView bidPriceView;
    TextView askPriceView;
    RelativeLayout block3_2Simulation;
    HorizontalScrollView headerScroll;
    /**
     * Direction of the position: true for long, false for short. It picks the "0" or "1"
     * preference key suffix, the long or short database tables, and the mirrored price comparisons
     * throughout. loadIntentExtras overwrites it and defaults to false when extras exist but carry
     * no flag.
     */
    private boolean isLong = true;
    /**
     * Chooses between the auto-trade and manual layouts in onCreate. Many views are bound for only
     * one of the two layouts, so code that touches such a view checks this flag first.
     */
    private boolean isAutoTrade = true;
    /**
     * Cleared when the stored or typed entry trigger price (or, for the second flag, the exit
     * trigger price) is missing, zero or unparsable. While false, the auto-mode entry volume cell,
     * or the exit volume cell, ignores taps.
     */
    private boolean bullishPriceValid = true;
    private boolean bearishPriceValid = true;
    /**
     * Key into the notify-settings cache, PortfolioManager.cacheBySymbol and every preference key
     * on this screen. It is "" when the intent carries no code.
     */
    private String stockCode = "";
    /**
     * Profit and loss prices passed in by the caller. refreshView shows them only when positive,
     * and in manual mode a non-positive value blocks the matching sell-volume dialog.
     */
    float profit = 0f;
    float loss = 0f;
    /**
     * Trigger prices passed in as text; an empty string means no price is set. The click handler
     * and refreshView use that to ignore or hide the matching cells, and getSelectedPrice parses
     * them as cost bases. gainText pairs with "volume_painGainValue" and gainText2 with
     * "volume_painStopValue".
     */
    String gainText = "";
    String gainText2 = "";
    String bullishText = "";
    String bearishText = "";
    /**
     * Planned volumes, one per trigger, each saved under the "volume_" key listed in saveSettings.
     * In auto mode a positive value is a share count and a negative value is a percentage of the
     * holding, so 30% is stored as -30. -999 means all and 0 means not set, and refreshAutoTrade
     * decodes them the same way for display. lastPainBullishOut holds "volume_painBullish_out" and
     * fourthTargetIndex holds "volume_painBearish_out".
     */
    int profitVolume = 0;
    int lossVolume = 0;
    int painGainValue = 0;
    int painStopValue = 0;
    int painBullishVolume = 0;
    int painBearishVolume = 0;
    int lastPainBullishOut = 0;
    int fourthTargetIndex = 0;
    int prePriceVolume = 0;
    int lastPrePriceOut = 0;
    // The stored auto-trade volumes as refreshAutoTrade last loaded them; null before the first load.
    HashMap<String, Object> shownVolumes = null;
    /**
     * Sell-dialog modes per trigger: 0 for a share count, 1 for a percentage, 2 for all.
     * addToActionList loads them, showSellDialog records the mode chosen, and saveSettings writes
     * them under the "selltype_" keys.
     */
    int painBullishStored = 0;
    int painBearishStored = 0;
    int painBearishOut = 0;
    int painBearishOutStored = 0;
    int painGainStored = 0;
    int lossStored = 0;
    int profitStored = 0;
    int prePriceStored = 0;
    int prePriceOutStored = 0;
    int painStopStored = 0;
    int painBearishVolume2 = 0;
    /**
     * Set to true whenever one of the dialogs opens, and after the first fit of the exit rows in
     * applyLayoutSizes. The layout-change listeners return early while it is true, so row sizes
     * then stop following later layout passes.
     */
    boolean dialogOpen = false;
    /**
     * True while a volume panel replaces the main panels. In manual mode onBackPressed then
     * returns to the main panels instead of closing the screen.
     */
    boolean inVolumeMode = false;
    /**
     * Last order amounts shown in the buy and sell panels: volume times close price, times 1000
     * where quotes are per 1000-share lot.
     */
    float buyAmount = 0f;
    float orderAmount = 0f;
    /**
     * Width of the label measured by the font-shrinking layout listeners in applyLayoutSizes.
     */
    public int orderCount = 0;

    // Refreshes the trade values and the details on the UI thread when a message arrives.
    private MessageListener messageListener = new MessageListener() {
        // Posts all the work to the UI thread because every step touches views. getCostType is
        // passed as the volume argument of applyNotifyThresholds, so a cost type of 0 selects the
        // detail cost.
        @Override
        public void onMessage(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In auto mode the stored volumes are merged with unsaved edits. In manual
                    // mode they are simply reloaded, since manual edits are saved at once.
                    if (isAutoTrade) {
                        refreshAutoTrade();
                    } else {
                        refreshManualTrade();
                    }
                    updateDetailsText();
                    // Costs are reloaded before applyNotifyThresholds uses totalAmount and
                    // detailAmount as its base.
                    loadPortfolioData();
                    applyNotifyThresholds(getCostType(stockCode), stockCode);
                    refreshPrices();
                }
            });
        }
    };

    // Refreshes the prices when the updated item belongs to the current stock.
    private RealtimeQuoteCache.ItemUpdateListener itemListener = new RealtimeQuoteCache.ItemUpdateListener() {
        // Called for every updated quote. contains() is a substring test, so any key that appears
        // inside stockCode triggers a refresh, not only an exact match.
        @Override
        public void onItemUpdated(PortfolioEntry item) {
            if (stockCode.contains(item.getKey())) {
                refreshPrices2();
            }
        }
    };

    int highlightColor = 0xffffff00;
    /**
     * Buy and sell colours. On the US market updateButtonStates assigns them swapped values on
     * every call.
     */
    int colorBuy = Color.rgb(236, 122, 161);
    int colorSell = Color.rgb(169, 208, 107);



    TextView nameView;

    FontFitTextView fitLabel;

    TextView block3Title;
























    // 0xFFFFFF00 (yellow)


    int cellWidth = LinearLayout.LayoutParams.MATCH_PARENT;






    /**
     * Cash available to trade, set by calculateActionPlanProfit each time the details text is
     * refreshed. The volume dialogs reject a buy whose amount exceeds it and show the
     * insufficient-cash alert.
     */
    private double maxAmount = 0;


    /**
     * Single handler for all tappable cells, dispatched on view id. Volume cells open
     * showVolumeDialog in manual mode and showVolumeDialog2 in auto mode, exit cells open
     * showSellDialog, the order buttons call confirmOrder, and the price cells open an input
     * dialog. Several branches return early when that cell's trigger price is empty, so tapping a
     * cell without a price does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == AppResources.IdRes.block_quoted) {

                if (view.getId() == AppResources.IdRes.block_quoted){

                    // Flashes the quote block pale yellow for 100 ms as tap feedback, then makes
                    // this stock the default and opens the chart screen.
                    view.setBackgroundColor(ColorPalette.paleYellowColor);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackgroundColor(ColorPalette.transparentColor);
                        }
                    }, 100);
                    // Set DefaultItem to the current StockItem
                    PortfolioManager.setDefaultItem(stockCode);

                    // commit() writes synchronously, so the flag is already stored when the tab
                    // activity starts.
                    final SharedPreferences preferences = activity.getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("tred_compard_flag", false);
                    editor.commit();

                    // "Location" "1:0" and enableCache are handed to the tab screen. The
                    // auto-scale option and the new-high/low extra are added only for the trend
                    // product.
                    Bundle extras = new Bundle();
                    Intent intent = new Intent();
                    extras.putString("Location", "1:0");
                    TabFragment.enableCache = true;
                    if (Quadetec.isTrendProduct()) {
                        TrendLineView.enableAutoScale();
                        extras.putBoolean(FragmentTabActivity.newHighLowDrawKey, true);
                    }

                    intent.setClass(activity, FragmentTabActivity.class);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 0);

                }

            }else if (view.getId() == AppResources.IdRes.block_2_4_1) {

                // Entry volume cell. In auto mode the dialog opens only when an entry trigger
                // price is set; manual mode always opens it. The key "volume_prePrice" makes both
                // dialogs store into prePriceVolume.
                if (Q98_ActionPlan_Trade.this.isAutoTrade) {

                    if (bullishPriceValid) {

                        showVolumeDialog2((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, "volume_prePrice");

                    }
                } else {

                    Q98_ActionPlan_Trade.this.showVolumeDialog((Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_buy_share) : getResources().getString(AppResources.StringRes.Q98T_short_share)), (TextView) view, "volume_prePrice");
                }
            } else if (view.getId() == AppResources.IdRes.block_2_4_2) {

                // Second entry cell. Long positions need the stop-value text and short ones the
                // gain-value text, and the dialog edits "volume_painStopValue" or
                // "volume_painGainValue" to match.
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

                // Third entry cell. It maps to the bullish trigger for longs and the bearish one
                // for shorts; the fourth cell below uses the opposite pair.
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

                // Fourth entry cell, the mirror of the third: it needs the bearish text for longs
                // and the bullish text for shorts.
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

                // Exit volume for the entry-price trigger. It opens only while a valid exit
                // trigger price is set.
                if (!bearishPriceValid) {
                    return;
                }
                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));

                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, "volume_prePrice_out");

            } else if (view.getId() == AppResources.IdRes.block_3_4_1) {

                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));
                // In manual mode the loss and profit exit cells need a positive loss or profit
                // price; auto mode opens the dialog regardless.
                if (Q98_ActionPlan_Trade.this.loss <= 0 && !Q98_ActionPlan_Trade.this.isAutoTrade){
                    return;
                }
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, "volume_Loss");

            } else if (view.getId() == AppResources.IdRes.block_3_4_2) {

                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));
                if (Q98_ActionPlan_Trade.this.profit <= 0 && !Q98_ActionPlan_Trade.this.isAutoTrade){
                    return;
                }
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, "volume_Profit");

            } else if (view.getId() == AppResources.IdRes.block_3_4_3) {

                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));

                // Third exit cell: gain value for longs and stop value for shorts, the mirror of
                // the second entry cell.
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

                // The fifth exit cell mirrors the fourth: long positions use the bullish text and
                // key here and the bearish ones there.
                boolean isValid = !Q98_ActionPlan_Trade.this.isLong ? !Q98_ActionPlan_Trade.this.bearishText.equals("") : !Q98_ActionPlan_Trade.this.bullishText.equals("");

                if (!isValid) {
                    return;
                }
                String title1 = (Q98_ActionPlan_Trade.this.isLong ? getResources().getString(AppResources.StringRes.Q98T_sell_share) : getResources().getString(AppResources.StringRes.Q98T_cover_share));
                Q98_ActionPlan_Trade.this.showSellDialog(title1, (TextView) view, (!Q98_ActionPlan_Trade.this.isLong ? "volume_painBearish_out" : "volume_painBullish_out"));

            } else if (view.getId() == AppResources.IdRes.block_3_maunal_1) {

                // Saves all volumes and modes and closes the screen.
                saveSettings();

            } else if (view.getId() == AppResources.IdRes.block_2_5_1) {

                // The summary buttons open the buy panel for one entry volume. The third and
                // fourth buttons always use the bullish and bearish keys, whatever the side.
                Q98_ActionPlan_Trade.this.showVolumeSummary("volume_prePrice");

            } else if (view.getId() == AppResources.IdRes.block_2_5_2) {

                Q98_ActionPlan_Trade.this.showVolumeSummary((Q98_ActionPlan_Trade.this.isLong ? "volume_painStopValue" : "volume_painGainValue"));

            } else if (view.getId() == AppResources.IdRes.block_2_5_3) {

                Q98_ActionPlan_Trade.this.showVolumeSummary("volume_painBullish");

            } else if (view.getId() == AppResources.IdRes.block_2_5_4) {

                Q98_ActionPlan_Trade.this.showVolumeSummary("volume_painBearish");

            } else if (view.getId() == AppResources.IdRes.block_3_m_1) {

                // The small sell buttons open the sell panel. getActionType first checks the
                // volume against the holding.
                Q98_ActionPlan_Trade.this.getActionType("volume_Loss");

            } else if (view.getId() == AppResources.IdRes.block_3_m_2) {

                Q98_ActionPlan_Trade.this.getActionType("volume_Profit");

            } else if (view.getId() == AppResources.IdRes.block_3_m_3) {

                Q98_ActionPlan_Trade.this.getActionType((Q98_ActionPlan_Trade.this.isLong ? "volume_painGainValue" : "volume_painStopValue"));

            } else if (view.getId() == AppResources.IdRes.block_3_m_4) {

                Q98_ActionPlan_Trade.this.getActionType((!Q98_ActionPlan_Trade.this.isLong ? "volume_painBullish_out" : "volume_painBearish_out"));

            } else if (view.getId() == AppResources.IdRes.block_3_m_5) {

                Q98_ActionPlan_Trade.this.getActionType((Q98_ActionPlan_Trade.this.isLong ? "volume_painBullish_out" : "volume_painBearish_out"));

            } else if (view.getId() == AppResources.IdRes.block_2_5_1_) {

                // Returns from the buy panel here, and from the sell panel a few branches below.
                Q98_ActionPlan_Trade.this.showMainPanel();

            } else if (view.getId() == AppResources.IdRes.linear_block_3_Auto_0) {

                Q98_ActionPlan_Trade.this.getActionType("volume_prePrice_out");

            } else if (view.getId() == AppResources.IdRes.block_3_5_1_) {

                Q98_ActionPlan_Trade.this.showEditPanel();

            } else if (view.getId() == AppResources.IdRes.btn_block_2_order) {

                // A buy order uses the entry volume and a sell order the exit volume. cellWidth is
                // the cell code set by the last getActionType call, or -1 if there was none.
                Q98_ActionPlan_Trade.this.confirmOrder(stockCode, lastPrice, prePriceVolume, maxAmount, isLong, true, cellWidth);

            } else if (view.getId() == AppResources.IdRes.btn_block_3_order) {

                Q98_ActionPlan_Trade.this.confirmOrder(stockCode, lastPrice, lastPrePriceOut, maxAmount, isLong, false, cellWidth);

            } else if (view.getId() == AppResources.IdRes.block_2_3_1) {

                // manual entry price dialog

                final StyledAlertDialogBuilder alertDialog = new StyledAlertDialogBuilder(Q98_ActionPlan_Trade.this);
                // Reuses a password-dialog layout. The input accepts decimals of up to 7
                // characters.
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

                        // Normalises the typed text before saving: ".5" becomes "0.5", "12."
                        // becomes "12.00" and then "12.0", "007" becomes "7", and any value equal
                        // to zero becomes "". pieces_of is the placeholder shown for an unset
                        // volume.
                        String pieces_of = getResources().getString(AppResources.StringRes.pieces_of);
                        String stockCode = Q98_ActionPlan_Trade.this.stockCode;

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
                        String autoPrice = number;
                        if (autoPrice.equals("")) {
                        }
                        // Updates the cached setting in memory when one exists for this code. The
                        // same text is then stored under "_manual" for the current side.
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
                            key_.put("_manual", notifySetting.getManualBuy());
                        } else {
                            notifySetting.setManualShort(editText.getText().toString());
                            key_.put("_manual", notifySetting.getManualShort());
                        }

                        String qureyValue = editText.getText().toString();
                        // An empty price makes parseFloat throw and a zero price gives 0. Both
                        // leave the entry trigger invalid, reset the entry volume cell to the grey
                        // placeholder, and the empty case also saves "_manual" as "" and blanks
                        // the price.
                        try {
                            Q98_ActionPlan_Trade.this.block2_3_1.setText(PriceFormatter.formatPrice(Q98_ActionPlan_Trade.this.stockCode, Float.parseFloat(qureyValue)));
                            if (Float.parseFloat(qureyValue) > 0) {
                                bullishPriceValid = true;
                            } else {
                                bullishPriceValid = false;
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
                        // Persists the value, recomputes prices and signals, and reports result
                        // code 1 so the caller knows the plan changed.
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
                // The keyboard is requested in a post from onShow so the input is attached and
                // focusable when showSoftInput runs.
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

            } else if (view.getId() == AppResources.IdRes.block_3_3_0) {

                // manual exit price dialog
                final StyledAlertDialogBuilder alertDialog = new StyledAlertDialogBuilder(Q98_ActionPlan_Trade.this);
                // Same dialog as the entry price, but the value is stored as the exit price under
                // "_manual_out" and drives bearishPriceValid.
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

                        // An exit price at or below the current close is rejected with a hint and
                        // nothing is saved. With a close of 50, typing 48 stops here, while 52
                        // goes on to be stored.
                        if (autoPrice.length() > 0){

                            PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(stockCode);
                            if ((entry != null) && (Float.valueOf(autoPrice) <= entry.realtime.getClosePrice())){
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
                            key_.put("_manual_out", notifySetting.getManualBuyOut());
                        } else {
                            notifySetting.setManualShortOut(editText.getText().toString());
                            key_.put("_manual_out", notifySetting.getManualShortOut());
                        }

                        // A zero or unparsable exit price marks the exit trigger invalid. Unlike
                        // the entry dialog, the exit volume cell is left as it was.
                        String qureyValue = editText.getText().toString();
                        try {
                            Q98_ActionPlan_Trade.this.block3_3_0.setText(PriceFormatter.formatPrice(Q98_ActionPlan_Trade.this.stockCode, Float.parseFloat(qureyValue)));
                            if (Float.parseFloat(qureyValue) > 0) {
                                bearishPriceValid = true;
                            } else {
                                bearishPriceValid = false;
                            }
                        } catch (Exception e) {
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



































    int painBullishOutStored = 0;














    /**
     * 0 means the first mode, 1 the percent mode and 2 the all mode. showSellDialog starts it at
     * the saved mode and modeClickListener changes it.
     */
    int checkedMode = 0;

    /**
     * Makes the three radios act as one group: checking one unchecks the others, lets only its
     * input take focus, and records the mode in checkedMode for the OK handler to store as the
     * sell type. The "all" mode leaves neither input focusable.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioButton rd = (RadioButton) v;

            if (rd.getId() == firstModeRadio.getId()) {
                allRadio.setChecked(false);
                percentRadio.setChecked(false);

                percentEdit.setFocusable(false);
                percentEdit.setFocusableInTouchMode(false);
                percentEdit.clearFocus();

                firstModeInput.setFocusable(true);
                firstModeInput.setFocusableInTouchMode(true);
                firstModeInput.requestFocus();
                checkedMode = 0;
            } else if (rd.getId() == percentRadio.getId()) {
                allRadio.setChecked(false);
                firstModeRadio.setChecked(false);

                firstModeInput.setFocusable(false);
                firstModeInput.setFocusableInTouchMode(false);
                firstModeInput.clearFocus();

                percentEdit.setFocusable(true);
                percentEdit.setFocusableInTouchMode(true);
                percentEdit.requestFocus();
                checkedMode = 1;
            } else if (rd.getId() == allRadio.getId()) {
                percentRadio.setChecked(false);

                percentEdit.setFocusable(false);
                percentEdit.setFocusableInTouchMode(false);
                percentEdit.clearFocus();

                firstModeRadio.setChecked(false);

                firstModeInput.setFocusable(false);
                firstModeInput.setFocusableInTouchMode(false);
                firstModeInput.clearFocus();
                checkedMode = 2;
            }
        }
    };

    /**
     * Order matters here. The extras decide isAutoTrade and so the layout, and reloadAll fills the
     * settings cache when this code has no entry yet. dateKey must exist before refreshView builds
     * the details text, and the views must be bound before setViewStatu and applyLayoutSizes touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadIntentExtras();
        if (stockCode != null) {
            if (WiselyNotifySetting.itemsByCode.get(stockCode) == null) {
                WiselyNotifySetting.reloadAll();
            }
        }
        if (isAutoTrade) {
            setContentView(R.layout.q98_k_action_plan_trade);
        } else {
            setContentView(R.layout.q98_k_action_plan_trade_manual);
        }

        updateDateKey();
        initViews();
        setViewStatu();
        applyLayoutSizes();
        refreshView();
    }

    /**
     * Returning from another screen, such as the add-cash screen opened by the alert, can change
     * cash and holdings. The details text, heldVolume and maxAmount are therefore recomputed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateDetailsText();
    }

    /**
     * Listeners are registered only while the screen is in front and cleared in onPause, so quote
     * updates and trade messages do not redraw a paused activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RealtimeQuoteCache.setUpdateListener(itemListener);
        AutoTradeManager.setListener(messageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RealtimeQuoteCache.setUpdateListener((RealtimeQuoteCache.ItemUpdateListener) null);
        AutoTradeManager.setListener((AutoTradeManager.MessageListener) null);
    }

    /**
     * Loads the ten sell-type modes for the current side, from the "selltype_" keys in auto mode
     * or the "m_selltype_" keys in manual mode, each defaulting to 0 (share count). The key suffix
     * is the argument, which refreshView passes as the stock code to match the keys that
     * saveSettings writes.
     */
    public void addToActionList(String date) {
        SharedPreferences settings = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
        if (isAutoTrade) {
            painBullishStored = settings.getInt("selltype_painBullish" + (isLong ? "0" : "1") + date, 0);
            painBearishStored = settings.getInt("selltype_painBearish" + (isLong ? "0" : "1") + date, 0);
            painGainStored = settings.getInt("selltype_painGainValue" + (isLong ? "0" : "1") + date, 0);
            lossStored = settings.getInt("selltype_Loss" + (isLong ? "0" : "1") + date, 0);
            profitStored = settings.getInt("selltype_Profit" + (isLong ? "0" : "1") + date, 0);
            prePriceStored = settings.getInt("selltype_prePrice" + (isLong ? "0" : "1") + date, 0);
            painStopStored = settings.getInt("selltype_painStopValue" + (isLong ? "0" : "1") + date, 0);
            prePriceOutStored = settings.getInt("selltype_prePrice_out" + (isLong ? "0" : "1") + date, 0);
            painBullishOutStored = settings.getInt("selltype_painBullish_out" + (isLong ? "0" : "1") + date, 0);
            painBearishOutStored = settings.getInt("selltype_painBearish_out" + (isLong ? "0" : "1") + date, 0);
        } else {
            painBullishStored = settings.getInt("m_selltype_painBullish" + (isLong ? "0" : "1") + date, 0);
            painBearishStored = settings.getInt("m_selltype_painBearish" + (isLong ? "0" : "1") + date, 0);
            painGainStored = settings.getInt("m_selltype_painGainValue" + (isLong ? "0" : "1") + date, 0);
            lossStored = settings.getInt("m_selltype_Loss" + (isLong ? "0" : "1") + date, 0);
            profitStored = settings.getInt("m_selltype_Profit" + (isLong ? "0" : "1") + date, 0);
            prePriceStored = settings.getInt("m_selltype_prePrice" + (isLong ? "0" : "1") + date, 0);
            painStopStored = settings.getInt("m_selltype_painStopValue" + (isLong ? "0" : "1") + date, 0);
            prePriceOutStored = settings.getInt("m_selltype_prePrice_out" + (isLong ? "0" : "1") + date, 0);
            painBullishOutStored = settings.getInt("m_selltype_painBullish_out" + (isLong ? "0" : "1") + date, 0);
            painBearishOutStored = settings.getInt("m_selltype_painBearish_out" + (isLong ? "0" : "1") + date, 0);
        }
    }

    /**
     * Despite taking a volume key, this returns the stored sell-type mode for that key (0, 1 or 2)
     * as loaded by addToActionList, not the volume. The second argument is not read, and an
     * unknown key gives 0.
     */
    public int getVolumeByKey(String key, String date) {
        if (key.equals("volume_prePrice")) {
            return prePriceStored;
        } else if (key.equals("volume_Profit")) {
            return profitStored;
        } else if (key.equals("volume_Loss")) {
            return lossStored;
        } else if (key.equals("volume_painGainValue")) {
            return painGainStored;
        } else if (key.equals("volume_painStopValue")) {
            return painStopStored;
        } else if (key.equals("volume_painBullish")) {
            return painBullishStored;
        } else if (key.equals("volume_painBearish")) {
            return painBearishStored;
        } else if (key.equals("volume_prePrice_out")) {
            return prePriceOutStored;
        } else if (key.equals("volume_painBullish_out")) {
            return painBullishOutStored;
        } else if (key.equals("volume_painBearish_out")) {
            return painBearishOutStored;
        } else {
            return 0;
        }
    }

    /**
     * Writes every volume and sell type for the current side, each with its own synchronous
     * commit. It then resets the traded markers of triggers whose settings changed, rebuilds this
     * code's entry in autoTradeSettings and closes the screen.
     */
    public void saveSettings() {
        SharedPreferences settings = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
        // keys carry "0" for a long and "1" for a short position, followed by the stock code
        settings.edit().putInt("volume_Profit" + (isLong ? "0" : "1") + stockCode, profitVolume).commit();
        settings.edit().putInt("volume_Loss" + (isLong ? "0" : "1") + stockCode, lossVolume).commit();
        settings.edit().putInt("volume_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainValue).commit();
        settings.edit().putInt("volume_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopValue).commit();
        settings.edit().putInt("volume_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishVolume).commit();
        settings.edit().putInt("volume_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishVolume).commit();
        settings.edit().putInt("volume_painBullish_out" + (isLong ? "0" : "1") + stockCode, lastPainBullishOut).commit();
        settings.edit().putInt("volume_painBearish_out" + (isLong ? "0" : "1") + stockCode, fourthTargetIndex).commit();
        settings.edit().putInt("volume_prePrice" + (isLong ? "0" : "1") + stockCode, prePriceVolume).commit();
        settings.edit().putInt("volume_prePrice_out" + (isLong ? "0" : "1") + stockCode, lastPrePriceOut).commit();
        settings.edit().putInt("selltype_Profit" + (isLong ? "0" : "1") + stockCode, profitStored).commit();
        settings.edit().putInt("selltype_Loss" + (isLong ? "0" : "1") + stockCode, lossStored).commit();
        settings.edit().putInt("selltype_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainStored).commit();
        settings.edit().putInt("selltype_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopStored).commit();
        settings.edit().putInt("selltype_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishStored).commit();
        settings.edit().putInt("selltype_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishStored).commit();
        settings.edit().putInt("selltype_painBullish_out" + (isLong ? "0" : "1") + stockCode, painBullishOutStored).commit();
        settings.edit().putInt("selltype_painBearish_out" + (isLong ? "0" : "1") + stockCode, painBearishOutStored).commit();
        settings.edit().putInt("selltype_prePrice" + (isLong ? "0" : "1") + stockCode, prePriceStored).commit();
        settings.edit().putInt("selltype_prePrice_out" + (isLong ? "0" : "1") + stockCode, prePriceOutStored).commit();
        // For each changed trigger, either the "_tradeDay" preference is reset to 0 or a traded
        // flag on the live quote is cleared, depending on trigger and side. A changed gain volume,
        // for example, clears the quote flag for longs but resets the preference for shorts.
        if (prePriceChanged) {
            settings.edit().putInt("volume_prePrice_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
        }
        if (painGainChanged) {
            if (isLong) {
                quote.setLongTakeProfitTraded(false);
            } else {
                settings.edit().putInt("volume_painGainValue_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
            }
        }
        if (painStopChanged) {
            if (isLong) {
                settings.edit().putInt("volume_painStopValue_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
            } else {
                quote.setShortStopLossTraded(false);
            }
        }
        if (painBullishChanged) {
            settings.edit().putInt("volume_painBullish_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
        }
        if (painBullishOutChanged) {
            if (isLong) {
                quote.setLongBullishTraded(false);
            } else {
                quote.setShortBullishTraded(false);
            }
        }
        if (painBearishChanged) {
            settings.edit().putInt("volume_painBearish_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
        }
        if (painBearishOutChanged) {
            if (isLong) {
                quote.setLongBearishTraded(false);
            } else {
                quote.setShortBearishTraded(false);
            }
        }
        if (lossChanged) {
            if (isLong) {
                quote.setLongSellTraded(false);
            } else {
                quote.setShortCoverTraded(false);
            }
        }
        // alertChanged is raised by edits to the profit exit, and it clears the condition-notified
        // flag for the current side.
        if (alertChanged) {
            if (isLong) {
                quote.setLongConditionNotified(false);
            } else {
                quote.setShortConditionNotified(false);
            }
        }
        // Mirrors the saved volumes in memory so the next refresh reads the same values the
        // preferences now hold.
        HashMap<String, HashMap<String, Object>> setting = new HashMap<String, HashMap<String, Object>>();
        HashMap<String, Object> volumes = new HashMap<String, Object>();
        volumes.put("volume_Profit", profitVolume);
        volumes.put("volume_Loss", lossVolume);
        volumes.put("volume_painGainValue", painGainValue);
        volumes.put("volume_painStopValue", painStopValue);
        volumes.put("volume_painBullish", painBullishVolume);
        volumes.put("volume_painBearish", painBearishVolume);
        volumes.put("volume_painBullish_out", lastPainBullishOut);
        volumes.put("volume_painBearish_out", fourthTargetIndex);
        volumes.put("volume_prePrice", prePriceVolume);
        volumes.put("volume_prePrice_out", lastPrePriceOut);
        if (isLong) {
            setting.put("long", volumes);
        } else {
            setting.put("short", volumes);
        }
        autoTradeSettings.put(stockCode, setting);
        finish();
    }

    /**
     * Manual-mode counterpart of saveSettings under the "m_" keys. It writes all ten volumes but
     * only six sell types (none for the exit triggers or the entry), resets no trade markers and
     * does not close the screen. That is why the dialogs call it after each edit.
     */
    public void saveManualSettings() {
        SharedPreferences settings = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
        settings.edit().putInt("m_volume_Profit" + (isLong ? "0" : "1") + stockCode, profitVolume).commit();
        settings.edit().putInt("m_volume_Loss" + (isLong ? "0" : "1") + stockCode, lossVolume).commit();
        settings.edit().putInt("m_volume_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainValue).commit();
        settings.edit().putInt("m_volume_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopValue).commit();
        settings.edit().putInt("m_volume_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishVolume).commit();
        settings.edit().putInt("m_volume_painBullish_out" + (isLong ? "0" : "1") + stockCode, lastPainBullishOut).commit();
        settings.edit().putInt("m_volume_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishVolume).commit();
        settings.edit().putInt("m_volume_painBearish_out" + (isLong ? "0" : "1") + stockCode, fourthTargetIndex).commit();
        settings.edit().putInt("m_volume_prePrice" + (isLong ? "0" : "1") + stockCode, prePriceVolume).commit();
        settings.edit().putInt("m_volume_prePrice_out" + (isLong ? "0" : "1") + stockCode, lastPrePriceOut).commit();
        settings.edit().putInt("m_selltype_Profit" + (isLong ? "0" : "1") + stockCode, profitStored).commit();
        settings.edit().putInt("m_selltype_Loss" + (isLong ? "0" : "1") + stockCode, lossStored).commit();
        settings.edit().putInt("m_selltype_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainStored).commit();
        settings.edit().putInt("m_selltype_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopStored).commit();
        settings.edit().putInt("m_selltype_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishStored).commit();
        settings.edit().putInt("m_selltype_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishStored).commit();
        HashMap<String, HashMap<String, Object>> setting = new HashMap<String, HashMap<String, Object>>();
        HashMap<String, Object> volumes = new HashMap<String, Object>();
        volumes.put("volume_Profit", profitVolume);
        volumes.put("volume_Loss", lossVolume);
        volumes.put("volume_painGainValue", painGainValue);
        volumes.put("volume_painStopValue", painStopValue);
        volumes.put("volume_painBullish", painBullishVolume);
        volumes.put("volume_painBearish", painBearishVolume);
        volumes.put("volume_painBullish_out", lastPainBullishOut);
        volumes.put("volume_painBearish_out", fourthTargetIndex);
        volumes.put("volume_prePrice", prePriceVolume);
        volumes.put("volume_prePrice_out", lastPrePriceOut);
        if (isLong) {
            setting.put("long", volumes);
        } else {
            setting.put("short", volumes);
        }
        autoTradeSettings.put(stockCode, setting);
    }

    /**
     * Set by the volume dialogs when a trigger's setting changes. saveSettings uses them to reset
     * trade markers, and onBackPressed asks for confirmation when any of them is set.
     */
    protected boolean prePriceChanged = false;
    protected boolean prePriceOutChanged = false;
    protected boolean painGainChanged = false;
    protected boolean painStopChanged = false;
    protected boolean painBullishChanged = false;
    protected boolean painBearishChanged = false;
    protected boolean painBullishOutChanged = false;
    protected boolean painBearishOutChanged = false;
    protected boolean alertChanged = false;
    protected boolean lossChanged = false;

    /**
     * Last seen heights and sizes of blocks. The layout listeners use them to skip passes that
     * report the same size again.
     */
    int blockHeightOne = 0;
    int blockHeightTwo = 0;
    int blockHeightThree = 0;
    int retryCount = 0;
    int lastWidth = 0;
    int lastHeight = 0;









    private FontFitTextView midPanelText;
    private FontFitTextView lowerPanelText;



















    



    


    /**
     * Key into both WiselyNotifySetting.itemsByCode and PortfolioManager.cacheBySymbol.
     */


    
    

    
    private void updateActionPlan() {

        // Runs on the UI thread and highlights the cells whose trigger is currently met. It
        // compares the stored entry, exit, stop and target prices with the close, and for entry
        // and exit it also compares the stored close with the previous day's close. A price that
        // is null, "", "0" or "----" counts as unset, and entry and exit also need more than two
        // daily bars.
        runOnUiThread(new Runnable() {

            @Override
            public void run() 
            {
                
                NotifySetting setting = WiselyNotifySetting.itemsByCode.get(stockCode);
                
                if (stock == null) stock = PortfolioManager.cacheBySymbol.get(stockCode);
                if (stock == null) return;                
                if (quote == null) quote = stock.realtime;           
                
                // Clears previous highlights first, so a condition that no longer holds leaves no
                // colour behind.
                block2_3V2.setBackgroundColor(Color.TRANSPARENT);
                priceCellThree.setBackgroundColor(Color.TRANSPARENT);
                block2_3V3.setBackgroundColor(Color.TRANSPARENT);
                midPanelText.setBackgroundColor(Color.TRANSPARENT);
                lowerPanelText.setBackgroundColor(Color.TRANSPARENT);
                
                
                
                // Daily bars; the second-to-last one holds the previous close
                List<QuoteCache.PriceBar> bars = new ArrayList<QuoteCache.PriceBar>(stock.dataStore.getBars(QuoteCache.Period.DAILY));
                
                // For a long position the third exit cell reflects the exit condition and the
                // second entry cell the entry condition. Shorts use the same cells with mirrored
                // comparisons.
                if (isLong)
    			{
                	if (setting.getLongExitPrice() != null && !setting.getLongExitPrice().equals("") &&
                        	        !setting.getLongExitPrice().equals("0") &&
                        	        setting.getLongExitClose() != null && 
                        	        !setting.getLongExitClose().equals("") &&
                        	        bars.size() > 2 &&
                        	        !setting.getLongExitPrice().equals("----") &&
                        	        !setting.getLongExitClose().equals("----")
                        	        )
                	{
                		
                		// A long exit fires when the exit price is above a positive close and the
                		// stored exit close is below the previous close. With exit 50, close 48,
                		// exit close 49 and previous close 50, both 50 > 48 and 49 < 50 hold, so
                		// the third exit cell turns yellow and, in manual mode, its sell label
                		// shows.
                		if (quote.getClosePrice() > 0 && (Float.valueOf(setting.getLongExitPrice()) > quote.getClosePrice()) && (Float.valueOf(setting.getLongExitClose()) < bars.get(bars.size() - 2).getClose())) 
                		{
                			
                			block3M3.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
                			block3M3.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_short)));
                			
                			ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) block3_4_3.setVisibility(View.VISIBLE);
                		}
                		else
                		{
                			// Condition not met: plain background, hidden label, and in manual
                			// mode the cell itself is hidden.
                			ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                			block3M3.setVisibility(View.INVISIBLE);
                			if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
                		}
                		
                	} 
                	else
                	{
                		ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                		block3M3.setVisibility(View.INVISIBLE);
                		if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
                	}
					
					if (setting.getLongEntryPrice() != null && !setting.getLongEntryPrice().equals("") &&
						        !setting.getLongEntryPrice().equals("0") &&
						        setting.getLongEntryClose() != null && 
						        !setting.getLongEntryClose().equals("") &&
						        bars.size() > 2 &&
						        !setting.getLongEntryPrice().equals("----") &&
                                !setting.getLongEntryClose().equals("----")
						        )
					{
						
						// A long entry is the mirror case: entry price below the close and stored
						// entry close above the previous close.
						if ((Float.valueOf(setting.getLongEntryPrice()) < quote.getClosePrice()) && (Float.valueOf(setting.getLongEntryClose()) > bars.get(bars.size() - 2).getClose())) 
						{
                			actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
                			actionButtonTwo.setText((isLong ? getResources().getString(R.string.Q98K_Buy) : getResources().getString(R.string.Q98K_short)));
                			
                			ViewUtils.setBackground(block2Item42, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) block2Item42.setVisibility(View.VISIBLE);
        				} 
        				else
        				{
        					ViewUtils.setBackground(block2Item42, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));        
                			actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
                			if (!isAutoTrade) block2Item42.setVisibility(View.INVISIBLE);
        				}
						
					} 
					else
					{
						
						ViewUtils.setBackground(block2Item42, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));        
            			actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
            			if (!isAutoTrade) block2Item42.setVisibility(View.INVISIBLE);
					}
					
    			}        			
    			else // 如果是空頭帳戶
    			{
    				if (setting.getShortExitPrice() != null && !setting.getShortExitPrice().equals("") &&
                                !setting.getShortExitPrice().equals("0") &&
                                setting.getShortExitClose() != null && 
                                !setting.getShortExitClose().equals("") &&
                                bars.size() > 2 &&
                                !setting.getShortExitPrice().equals("----") &&
                                !setting.getShortExitClose().equals("----")
                                )
                    {

                        // A short exit fires when the exit price is below the close and the stored
                        // exit close is above the previous close.
                        if (Float.valueOf(setting.getShortExitPrice()) < quote.getClosePrice() && Float.valueOf(setting.getShortExitClose()) > bars.get(bars.size() - 2).getClose()) 
                        {
                        	block3M3.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
                			block3M3.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));

                			ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) block3_4_3.setVisibility(View.VISIBLE);
                        }                       
                        else
                        {
                            ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress)); 
                            block3M3.setVisibility(View.INVISIBLE);
                			if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
                        }
                        
                    }
    				else 
    				{
    					ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress)); 
                        block3M3.setVisibility(View.INVISIBLE);
        				if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
					}
    				
    				if (setting.getShortEntryPrice() != null && !setting.getShortEntryPrice().equals("") 
    						&& !setting.getShortEntryPrice().equals("0") 
    						&& setting.getShortEntryClose() != null 
    						&& !setting.getShortEntryClose().equals("")
    						&& bars.size() > 2 
    						&& !setting.getShortEntryPrice().equals("----") 
    						&& !setting.getShortEntryClose().equals("----")
                            )
                      {

						// A short entry fires when the entry price is above a positive close and
						// the stored entry close is below the previous close.
						if (quote.getClosePrice() > 0
								&& Float.valueOf(setting.getShortEntryPrice()) > quote.getClosePrice()
								&& Float.valueOf(setting.getShortEntryClose()) < bars.get(
										bars.size() - 2).getClose()) {

							ViewUtils
									.setBackground(
											block2Item42,
											getResources()
													.getDrawable(
															R.drawable.earlylearner_smallbutton_press_yellow));
							actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE
									: View.VISIBLE);
							if (!isAutoTrade)
								block2Item42.setVisibility(View.VISIBLE);
						} else {
							ViewUtils
									.setBackground(
											block2Item42,
											getResources()
													.getDrawable(
															R.drawable.actionplan_smallbutton_unpress));
							actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE
									: View.INVISIBLE);
							if (!isAutoTrade)
								block2Item42.setVisibility(View.INVISIBLE);
						}
					}
    				else
    				{
    					ViewUtils
						.setBackground(
								block2Item42,
								getResources()
										.getDrawable(
												R.drawable.actionplan_smallbutton_unpress));
    					actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE
								: View.INVISIBLE);
						if (!isAutoTrade)
							block2Item42.setVisibility(View.INVISIBLE);
    				}
    			}
    			
    			
    			// Stop and target checks need no price history. For longs the stop drives the
    			// fourth cells and the target the third entry and fifth exit cells.
    			if (isLong)
    			{
    				if (setting.getLongStopPrice() != null && !setting.getLongStopPrice().equals("") &&
					        !setting.getLongStopPrice().equals("0") &&
					        !setting.getLongStopPrice().equals("----")
					        )
					{
						// A long stop fires when the stop price is above a positive close. It
						// highlights both the fourth entry cell and the fourth exit cell.
						if (quote.getClosePrice() > 0 && Float.valueOf(setting.getLongStopPrice()) > quote.getClosePrice()) 
						{
							block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							block3M4.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));
							
							actionButtonFour.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							actionButtonFour.setText((isLong ? getResources().getString(R.string.Q98K_Buy) : getResources().getString(R.string.Q98K_short)));
							
        					ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) 
                			{
                				block3_4_4.setVisibility(View.VISIBLE);
                				block2Item44.setVisibility(View.VISIBLE);
                			}
            				
            				} 
        				else
        				{
                            ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                            ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					block3M4.setVisibility(View.INVISIBLE);
        					actionButtonFour.setVisibility(View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
        						block3_4_4.setVisibility(View.INVISIBLE);
                    			block2Item44.setVisibility(View.INVISIBLE);
                    		}
        				}
					} 
					else
					{
						ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                        ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        				
						block3M4.setVisibility(View.INVISIBLE);
						actionButtonFour.setVisibility(View.INVISIBLE);
                		
						if (!isAutoTrade) 
                		{
							block3_4_4.setVisibility(View.INVISIBLE);
                			block2Item44.setVisibility(View.INVISIBLE);
                		}
					}
    				
					if (setting.getLongTargetPrice() != null && !setting.getLongTargetPrice().equals("") &&
					        !setting.getLongTargetPrice().equals("0") &&
                            !setting.getLongTargetPrice().equals("----")
					        )
					{
						
						// A long target fires when the target is below the close. It highlights
						// the third entry cell and the fifth exit cell.
						if (Float.valueOf(setting.getLongTargetPrice()) < quote.getClosePrice()) 
						{
							actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							actionButtonThree.setText((isLong ? getResources().getString(R.string.Q98K_Buy) : getResources().getString(R.string.Q98K_short)));
							
							block3M5.setVisibility(!isAutoTrade ? View.VISIBLE : View.INVISIBLE);							
							block3M5.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));
							
        					ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) 
                			{
	                			block2Item43.setVisibility(View.VISIBLE);
	                			block3_4_5.setVisibility(View.VISIBLE);
                			}
            				
            			} 
        				else
        				{
                			ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
	        					block2Item43.setVisibility(View.INVISIBLE);	        					
                    			block3_4_5.setVisibility(View.INVISIBLE);
                    		}
        				}
					}
					else
			    	{
						// With no long target, the middle panel background is cleared along with
						// the two cells.
						block2_3V3.setBackgroundColor(Color.TRANSPARENT);
						ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));                        
            			ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
            			actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
            			block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
            			if (!isAutoTrade) 
                		{
        					block2Item43.setVisibility(View.INVISIBLE);	
                			block3_4_5.setVisibility(View.INVISIBLE);
                		}
			    	}
				}
    			else // 如果帳戶是負的
    			{
    				if (setting.getShortTargetPrice() != null && !setting.getShortTargetPrice().equals("") &&
					        !setting.getShortTargetPrice().equals("0") &&
                            !setting.getShortTargetPrice().equals("----")
					        )
					{
						
						// A short target fires when the target is above a positive close.
						if (quote.getClosePrice() > 0 && Float.valueOf(setting.getShortTargetPrice()) > quote.getClosePrice()) 
						{
							actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
							
							block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
							
        					ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) 
                			{
	                			block2Item43.setVisibility(View.VISIBLE);
	                			block3_4_5.setVisibility(View.VISIBLE);
                			}
            				
            				} 
        				else
        				{
        					ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                            ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);

        					block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
	        					block2Item43.setVisibility(View.INVISIBLE);
	        					block3_4_5.setVisibility(View.INVISIBLE);
                    		}
        				}
					} 
					else
					{
						// With no short target, manual mode hides only the third entry cell; the
						// fifth exit cell keeps its visibility.
						ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));                        
                		
						actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);

						block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
						if (!isAutoTrade) 
                		{
							block2Item43.setVisibility(View.INVISIBLE);
                		}
					}
    				
					if (setting.getShortStopPrice() != null && !setting.getShortStopPrice().equals("") &&
					        !setting.getShortStopPrice().equals("0") && 
                            !setting.getShortStopPrice().equals("----")
					        )
					{
						
						
						// A short stop fires when the stop is below the close. The fourth entry
						// button stays hidden for shorts in both branches.
						if (Float.valueOf(setting.getShortStopPrice()) < quote.getClosePrice()) 
						{
							block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							block3M4.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));
							
							actionButtonFour.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
							
							actionButtonFour.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
							
                			ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade)
                			{
	                			block3_4_4.setVisibility(View.VISIBLE);
	                			block2Item44.setVisibility(View.VISIBLE);
                			}
            				
        				} 
        				else
        				{
        					ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                            ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					actionButtonFour.setVisibility(View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
	        					block3_4_4.setVisibility(View.INVISIBLE);
	        					block2Item44.setVisibility(View.INVISIBLE);
                    		}
        				}
					} 
					else
					{
						ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                        ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));

						block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
						actionButtonFour.setVisibility(View.INVISIBLE);
                		
						if (!isAutoTrade) 
                		{
							block3_4_4.setVisibility(View.INVISIBLE);
							block2Item44.setVisibility(View.INVISIBLE);
                		}
					}
    			}
            }
        });
    }






















	/**
	 * Open volume of this stock from the details table, set by calculateActionPlanProfit. It gates
	 * the upper and lower exit signals and limits what the sell panel accepts.
	 */
	int heldVolume = 0;







	Q98_ActionPlanActivity.ActionPlanFlags actionPlanFlags;





	/**
	 * Applies the flags computed by updateSignalFlags to the cells on the UI thread. The entry
	 * flag highlights the first entry cell and the stop flag the entry-exit cell, both only in
	 * auto mode. The upper and lower flags highlight the loss and profit exit cells and show their
	 * sell labels in manual mode.
	 */
	private void updateButtonStates() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Reassigned on every call, so on the US market the two colours stay swapped
				// rather than toggling back.
				if (Quadetec.isUsMarket()) {

					colorBuy = Color.rgb(169, 208, 107);
					colorSell = Color.rgb(236, 122, 161);
				}

				if (actionPlanFlags.entrySignal) {


					if (isAutoTrade) {

						actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
								: View.VISIBLE);
						ViewUtils.setBackground(
								block2Item41,
								(getResources()
										.getDrawable(
												AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
						actionButtonOne.setText(isLong ? getResources()
								.getString(AppResources.StringRes.Q98K_Buy)
								: getResources()
										.getString(
												AppResources.StringRes.Q98K_short));
					}
				} else {

					actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					if (isAutoTrade) {
						ViewUtils
								.setBackground(
										block2Item41,
										(getResources()
												.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					}
				}
				if (actionPlanFlags.stopSignal) {

					if (isAutoTrade) {

						actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
								: View.VISIBLE);
						ViewUtils
								.setBackground(
										block3_4_0,
										(getResources()
												.getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
						actionButtonOne.setText(isLong ? getResources()
								.getString(AppResources.StringRes.Q98K_Buy)
								: getResources()
										.getString(
												AppResources.StringRes.Q98K_short));
					}
				} else {

					actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					if (isAutoTrade) {
						ViewUtils
								.setBackground(
										block3_4_0,
										(getResources()
												.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					}
				}
				if (actionPlanFlags.upperSignal) {

					block3M1.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					block3M1.setText(isLong ? getResources()
							.getString(AppResources.StringRes.Q98K_Sell)
							: getResources()
									.getString(
											AppResources.StringRes.Q98K_cover));
					ViewUtils
							.setBackground(
									block3_4_1,
									(getResources()
											.getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
					if (!isAutoTrade) {
						block3_4_1.setVisibility(View.VISIBLE);
					}
				} else {

					block3M1.setVisibility(View.INVISIBLE);
					ViewUtils
							.setBackground(
									block3_4_1,
									(getResources()
											.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					if (!isAutoTrade) {
						block3_4_1.setVisibility(View.INVISIBLE);
					}
				}
				if (actionPlanFlags.lowerSignal) {

					block3M2.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					block3M2.setText(isLong ? getResources()
							.getString(AppResources.StringRes.Q98K_Sell)
							: getResources()
									.getString(
											AppResources.StringRes.Q98K_cover));
					ViewUtils
							.setBackground(
									block3_4_2,
									(getResources()
											.getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
					if (!isAutoTrade) {
						block3_4_2.setVisibility(View.VISIBLE);
					}
				} else {

					block3M2.setVisibility(View.INVISIBLE);
					ViewUtils
							.setBackground(
									block3_4_2,
									(getResources()
											.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					if (!isAutoTrade) {
						block3_4_2.setVisibility(View.INVISIBLE);
					}

				}
				if (!isAutoTrade) {

					actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);

				}

			}
		});
	}

	/**
	 * Recomputes the four signals from the limit prices in this code's setting and the current
	 * close, resetting each flag to false before its test. A missing setting or limit makes a
	 * getter throw NullPointerException, which is caught; the flags not yet reached keep their
	 * previous values.
	 */
	private void updateSignalFlags() {
		try {
			NotifySetting data = WiselyNotifySetting.itemsByCode
					.get(stockCode);

			if (stock == null) {

				stock = PortfolioManager.cacheBySymbol.get(stockCode);
			}

			if (stock == null) {
				return;
			}
			if (quote == null) {

				quote = stock.realtime;
			}
			if (quote == null) {
				return;
			}
			float d = quote.getClosePrice();
			// A long entry fires when the entry limit is at or above a positive close: with limit
			// 100, a close of 98 sets it and a close of 101 clears it. A short entry fires when
			// the limit is at or below the close.
			if (isLong) {
				actionPlanFlags.entrySignal = false;
				if (data.getLongEntryLimit() != null
						&& !data.getLongEntryLimit().equals("")
						&& Float.valueOf(data.getLongEntryLimit()) >= quote.getClosePrice()
						&& d > 0
						&& Float.valueOf(data.getLongEntryLimit()) > 0) {
					actionPlanFlags.entrySignal = true;

				}
			} else {
				actionPlanFlags.entrySignal = false;
				if (data.getShortEntryLimit() != null
						&& !data.getShortEntryLimit().equals("")
						&& Float.valueOf(data.getShortEntryLimit()) <= quote.getClosePrice()
						&& d > 0
						&& Float.valueOf(data.getShortEntryLimit()) > 0) {
					actionPlanFlags.entrySignal  = true;

				}
			}
			// A long stop fires when the stop limit is at or below the close; a short stop fires
			// when it is at or above.
			if (isLong) {
				actionPlanFlags.stopSignal = false;
				if (data.getLongStopLimit() != null
						&& !data.getLongStopLimit().equals("")
						&& Float.valueOf(data.getLongStopLimit()) <= quote.getClosePrice()
						&& d > 0 && Float.valueOf(data.getLongStopLimit()) > 0) {
					actionPlanFlags.stopSignal  = true;

				}
			} else {
				actionPlanFlags.stopSignal = false;
				if (data.getShortStopLimit() != null
						&& !data.getShortStopLimit().equals("")
						&& Float.valueOf(data.getShortStopLimit()) >= quote.getClosePrice()
						&& d > 0 && Float.valueOf(data.getShortStopLimit()) > 0) {
					actionPlanFlags.stopSignal  = true;

				}
			}
			// Exit signals need an open position. The lower limit is tested first and the upper
			// only when it fails, so at most one is set. For longs, lower fires at limit ≤ close
			// and upper at limit ≥ close; shorts reverse both tests.
			if (isLong) {
				if (heldVolume > 0) {
	
					actionPlanFlags.upperSignal  = false;
					actionPlanFlags.lowerSignal  = false;
					if (data.getLongLowerLimit() != null
							&& !data.getLongLowerLimit().equals("")
							&& Float.valueOf(data
									.getLongLowerLimit()) != 0
							&& Float.valueOf(data.getLongLowerLimit()) <= quote
									.getClosePrice() && quote.getClosePrice() != 0) {
						actionPlanFlags.lowerSignal  = true;
					
					} else if (data.getLongUpperLimit() != null
							&& !data.getLongUpperLimit().equals("")
							&& Float.valueOf(data.getLongUpperLimit()) != 0
							&& Float.valueOf(data.getLongUpperLimit()) >= quote
									.getClosePrice() && quote.getClosePrice() != 0) {
						actionPlanFlags.upperSignal  = true;
					
					}
				} else {
					actionPlanFlags.upperSignal  = false;
					actionPlanFlags.lowerSignal  = false;
				}
			} else {
				if (heldVolume> 0) {
		
					actionPlanFlags.upperSignal  = false;
					actionPlanFlags.lowerSignal  = false;
					if (data.getShortLowerLimit() != null
							&& !data.getShortLowerLimit().equals("")
							&& Float.valueOf(data
									.getShortLowerLimit()) != 0
							&& Float.valueOf(data.getShortLowerLimit()) >= quote
									.getClosePrice() && quote.getClosePrice() != 0) {
						actionPlanFlags.lowerSignal = true;
					
					} else if (data.getShortUpperLimit() != null
							&& !data.getShortUpperLimit().equals("")
							&& (Float.valueOf(data
									.getShortUpperLimit()) != 0 && Float
									.valueOf(data.getShortUpperLimit()) <= quote
									.getClosePrice()) && quote.getClosePrice() != 0) {
						actionPlanFlags.upperSignal = true;
					
					}
				} else {
					actionPlanFlags.upperSignal = false;
					actionPlanFlags.lowerSignal = false;
				}

			}
		} catch (NullPointerException npe) {}
	}

	/**
	 * Loads the auto-trade volumes of one side from preferences, each defaulting to 0. It replaces
	 * the whole autoTradeSettings entry for the code with a map holding only that side, and it is
	 * static so it needs no instance of this screen.
	 */
	public static void loadVolumeSettings(String code, boolean isLong) {

		SharedPreferences q98_auto_trade = Quadetec.appContext()
				.getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
		int profit = q98_auto_trade.getInt("volume_Profit"
				+ (isLong ? "0" : "1") + code, 0);
		int loss = q98_auto_trade.getInt("volume_Loss" + (isLong ? "0" : "1")
				+ code, 0);
		int painGain = q98_auto_trade.getInt("volume_painGainValue"+ (isLong ? "0" : "1")+ code, 0);
		int painStop = q98_auto_trade.getInt("volume_painStopValue"+ (isLong ? "0" : "1")+ code, 0);
		int painBullish = q98_auto_trade.getInt("volume_painBullish"+ (isLong ? "0" : "1")+ code, 0);
		int painBearish = q98_auto_trade.getInt("volume_painBearish"+ (isLong ? "0" : "1")+ code, 0);
		int painBullishOut = q98_auto_trade.getInt("volume_painBullish_out"+ (isLong ? "0" : "1")+ code, 0);
		int painBearishOut = q98_auto_trade.getInt("volume_painBearish_out"+ (isLong ? "0" : "1")+ code, 0);
		int prePrice = q98_auto_trade.getInt("volume_prePrice"+ (isLong ? "0" : "1")+ code, 0);
		int prePriceOut = q98_auto_trade.getInt("volume_prePrice_out"+ (isLong ? "0" : "1")+ code, 0);
		HashMap<String, HashMap<String, Object>> volume = new HashMap<String, HashMap<String, Object>>();

		HashMap<String, Object> type = new HashMap<String, Object>();

		type.put("volume_Profit", profit);
		type.put("volume_Loss", loss);
		type.put("volume_painGainValue", painGain);
		type.put("volume_painStopValue", painStop);
		type.put("volume_painBullish", painBullish);
		type.put("volume_painBearish", painBearish);
		type.put("volume_painBullish_out", painBullishOut);
		type.put("volume_painBearish_out", painBearishOut);
		type.put("volume_prePrice", prePrice);
		type.put("volume_prePrice_out", prePriceOut);

		if (isLong) {
			volume.put("long", type);
		} else {

			volume.put("short", type);
		}
		autoTradeSettings.put(code, volume);
	}

	/**
	 * Same as loadVolumeSettings, but reads the manual "m_volume_" keys.
	 */
	public static void loadMVolumeSettings(String code, boolean isLong) {

		SharedPreferences q98_auto_trade = Quadetec.appContext()
				.getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
		int profit = q98_auto_trade.getInt("m_volume_Profit"+ (isLong ? "0" : "1")+ code, 0);
		int loss = q98_auto_trade.getInt("m_volume_Loss"+ (isLong ? "0" : "1")+ code, 0);
		int painGain = q98_auto_trade.getInt("m_volume_painGainValue"+ (isLong ? "0" : "1")+ code, 0);
		int painStop = q98_auto_trade.getInt("m_volume_painStopValue"+ (isLong ? "0" : "1")+ code,0);
		int painBullish = q98_auto_trade.getInt("m_volume_painBullish"+ (isLong ? "0" : "1")+ code, 0);
		int painBearish = q98_auto_trade.getInt("m_volume_painBearish"+ (isLong ? "0" : "1")+ code, 0);
		int painBullishOut = q98_auto_trade.getInt("m_volume_painBullish_out"+ (isLong ? "0" : "1")+ code, 0);
		int painBearishOut = q98_auto_trade.getInt("m_volume_painBearish_out"+ (isLong ? "0" : "1")+ code, 0);
		int prePrice = q98_auto_trade.getInt("m_volume_prePrice"+ (isLong ? "0" : "1")+ code, 0);
		int prePriceOut = q98_auto_trade.getInt("m_volume_prePrice_out"+ (isLong ? "0" : "1")+ code, 0);
		HashMap<String, HashMap<String, Object>> volume = new HashMap<String, HashMap<String, Object>>();

		HashMap<String, Object> type = new HashMap<String, Object>();

		type.put("volume_Profit", profit);
		type.put("volume_Loss", loss);
		type.put("volume_painGainValue", painGain);
		type.put("volume_painStopValue", painStop);
		type.put("volume_painBullish", painBullish);
		type.put("volume_painBearish", painBearish);
		type.put("volume_painBullish_out", painBullishOut);
		type.put("volume_painBearish_out", painBearishOut);
		type.put("volume_prePrice", prePrice);
		type.put("volume_prePrice_out", prePriceOut);

		if (isLong) {
			volume.put("long", type);
		} else {

			volume.put("short", type);
		}
		autoTradeSettings.put(code, volume);
	}

	/**
	 * Updates this stock's row in the long or short condition table of the notify database.
	 */
	private void saveNotifyCondition(ContentValues vals) {

		if (notifyDb4 == null) {
			notifyDb4 = new WatchListNotifyStore(activity,
					"db_NotifyAndAlertCondition");
		}
		if (isLong) {
			notifyDb4.updateByCommodity(
					"WatchListNotifyCondition_long", vals, stockCode);
		} else {
			notifyDb4.updateByCommodity(
					"WatchListNotifyCondition_short", vals,
					stockCode);
		}
	}

	/**
	 * Asks for confirmation, then on OK hands the order to a new AutoTradeManager. When cellWidth
	 * is still -1 (the MATCH_PARENT default, meaning no sell cell set a code), the given volume is
	 * submitted directly. Otherwise the cell code goes to tryAutoTradeWithFlag and the volume
	 * argument is not used.
	 */
	protected void confirmOrder(final String stockCode, final float price,
			final int volume, double totalCash, final boolean isLong,
			final boolean isBuy, final int cellType) {
		String title = getResources()
				.getString(
						AppResources.StringRes.Order);
		String msg;
		if (isLong) {
			if (isBuy) {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_buy);
			} else {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_sell);
			}
		} else {
			if (isBuy) {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_short);
			} else {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_cover);
			}

		}
		final Context context = this;

		 StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
				context);

		builder.withMessage(msg);
		builder.withTitle(title);

		builder.withNegativeButton(
				getResources().getString(
						AppResources.StringRes.cancal_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).withPositiveButton(
				getResources().getString(
						AppResources.StringRes.ok_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AutoTradeManager atm = new AutoTradeManager();

						if (cellWidth == -1) {
							atm.submitTrade(stockCode, price, volume, isLong,
									isBuy);
						} else {
							atm.tryAutoTradeWithFlag(cellType,
									Q98_ActionPlan_Trade.this.stockCode, price,
									isLong, isBuy, false,null);
						}
						// hasCash and canSell are read from the manager right after the call. They
						// choose between the cash alert, the cannot-sell alert, or closing the
						// panel and returning result 1.
						if (!atm.hasCash) {
							showAlertDialog();
						} else {
							if (!atm.canSell) {
								NumberFormats.showAlertDialog(
										activity,
										getResources()
												.getString(
														AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
										getResources()
												.getString(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message2));
							} else {
								
								// A successful sell returns from the sell panel and a successful
								// buy from the buy panel.
								if (!isBuy) {
									showEditPanel();
								}else{
									Q98_ActionPlan_Trade.this
									.hideSecondaryPanel(cellWidth);
								}
								Bundle bundle = new Bundle();
								Intent mIntent = new Intent();
								mIntent.putExtras(bundle);
								setResult(1, mIntent);

							}
						}

					}
				});

		builder.show();

	}

	/**
	 * Leaves the sell panel: shows the main blocks and hides the sell panel.
	 */
	protected void showEditPanel() {
		inVolumeMode = false;
		block2.setVisibility(View.VISIBLE);
		block3Alt.setVisibility(View.GONE);
		actionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the sell panel for one exit trigger after three checks: a positive volume, a positive
	 * close, and a holding at least as large as the volume. The trigger's code, 1 to 7, goes into
	 * cellWidth for confirmOrder. The bullish and bearish exits share codes 5 and 6 with their
	 * entry keys.
	 */
	protected void getActionType(String cellKey) {
		int targetVolume = 0;

		if (cellKey.equals("volume_prePrice_out")) {
			targetVolume = lastPrePriceOut;
			cellWidth = 7;
		} else if (cellKey.equals("volume_Profit")) {
			cellWidth = 2;
			targetVolume = profitVolume;
		} else if (cellKey.equals("volume_Loss")) {
			cellWidth = 1;
			targetVolume = lossVolume;
		} else if (cellKey.equals("volume_painGainValue")) {
			cellWidth = 3;
			targetVolume = painGainValue;
		} else if (cellKey.equals("volume_painStopValue")) {
			cellWidth = 4;
			targetVolume = painStopValue;
		} else if (cellKey.equals("volume_painBullish")) {
			cellWidth = 5;
			targetVolume = painBullishVolume;
		} else if (cellKey.equals("volume_painBearish")) {
			cellWidth = 6;
			targetVolume = painBearishVolume;
		} else if (cellKey.equals("volume_painBullish_out")) {
			cellWidth = 5;
			targetVolume = lastPainBullishOut;
		} else if (cellKey.equals("volume_painBearish_out")) {
			cellWidth = 6;
			targetVolume = fourthTargetIndex;
		}

		// Percentages and "all" are stored as negative numbers, so an exit set to 30% (-30) is
		// refused here with the set-a-volume alert.
		if (targetVolume <= 0) {

			NumberFormats
					.showAlertDialog(
							activity,
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message4));
			return;
		}
		// A zero close means no amount can be computed, so the panel is not opened.
		if (!(quote.getClosePrice() > 0)) {

			NumberFormats
					.showAlertDialog(
							activity,
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message7_));
			return;
		}
		// Not enough shares: the exit volume is cleared before the alert, so its cell then shows
		// empty.
		if (heldVolume < targetVolume) {
			lastPrePriceOut = 0;
			block3_4_0.setText("");

			NumberFormats
					.showAlertDialog(
							activity,
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message2));

			return;
		}

		inVolumeMode = true;
		actionLayout.setVisibility(View.GONE);
		block3Alt.setVisibility(View.VISIBLE);
		block2.setVisibility(View.GONE);
		// Shows the volume and its amount in the sell panel, which replaces the main blocks.
		block3_6_2Alt.setText(targetVolume + "");

		// Taiwan quotes are per lot of 1000 shares
		if (Quadetec.isTaiwanMarket()) {
			// 3 lots at a close of 50 give 3 × 50 × 1000 = 150000 on the Taiwan market and 150
			// elsewhere.
			orderAmount = targetVolume * quote.getClosePrice() * 1000;
		} else {
			orderAmount = targetVolume * quote.getClosePrice();
		}

		block3_7_2Alt.setText(NumberFormats
				.formatGroupedInteger(orderAmount));

	}

	/**
	 * Leaves the buy panel; the argument is not read.
	 */
	protected void hideSecondaryPanel(int cellType) {
		inVolumeMode = false;
		block2Alt.setVisibility(View.GONE);
		block2.setVisibility(View.VISIBLE);
		actionLayout.setVisibility(View.VISIBLE);
	}











    private FontFitTextView gainValueText;





    private double detailAmount;

























    /**
     * Column of the last volume shown in the buy panel: 0 entry, 3 gain, 4 stop, 5 bullish, 6
     * bearish, or -1 before any.
     */
    int columnIndex = -1;


    /**
     * Leave the volume panel and show the main panels again.
     */
    protected void showMainPanel() {
        // Hides both the buy panel and the sell panel, so it serves as the way back from either.
        inVolumeMode = false;
        block2Alt.setVisibility(View.GONE);
        block3Alt.setVisibility(View.GONE);
        block2.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switch to the volume panel and show the volume and total amount for the given key.
     *
     * @param contentView Key of the volume to show.
     */
    protected void showVolumeSummary(String contentView) {
        // Any other key leaves the volume at 0 and stops at the first alert.
        int volume = 0;
        if (contentView.equals("volume_prePrice")) {
            volume = prePriceVolume;
            columnIndex = 0;
        } else if (contentView.equals("volume_painStopValue")) {
            volume = painStopValue;
            columnIndex = 4;
        } else if (contentView.equals("volume_painGainValue")) {
            volume = painGainValue;
            columnIndex = 3;
        } else if (contentView.equals("volume_painBullish")) {
            volume = painBullishVolume;
            columnIndex = 5;
        } else if (contentView.equals("volume_painBearish")) {
            volume = painBearishVolume;
            columnIndex = 6;
        }

        // --- Validation: a volume must be set ---
        if (volume <= 0) {
            NumberFormats.showAlertDialog(activity,
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message4));
            return;
        }

        // --- Validation: a price must be available ---
        if (!(quote.getClosePrice() > 0)) {
            NumberFormats.showAlertDialog(activity,
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
                    getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message7_));
            return;
        }

        // --- All checks passed: switch UI from the main panels to the volume panel ---
        inVolumeMode = true;

        block2.setVisibility(View.GONE);
        block2Alt.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.GONE);

        // Display the volume
        block2_6_2Alt.setText("" + volume);

        // Calculate and show the total amount
        if (Quadetec.usesThousandShareLots()) {
            // 2 lots at 45.5 give 91000 where trading is in thousand-share lots, and 91 otherwise.
            buyAmount = volume * quote.getClosePrice() * 1000;
        } else {
            buyAmount = volume * quote.getClosePrice();
        }
        amountText.setText(NumberFormats.formatGroupedInteger(buyAmount));
    }

    /**
     * Apply the configured percentage thresholds to compute absolute notify prices
     * and persist them for the given stock.
     */
    private void applyNotifyThresholds(int volume, String code) {
        // Turns the stored percentages into absolute prices and saves them. The first argument is
        // the cost type from getCostType: 0 takes the detail cost, anything else the total cost.
        // For a long cost of 100 with stop 10 and gain 20 percent this saves a stop of 90 and a
        // gain of 120; a short saves 110 and 80. An empty stop percent is read as -1 and an empty
        // gain percent as 0.
        NotifySetting stockItem = WiselyNotifySetting.itemsByCode.get(code);

        // Cost base: detail cost when volume is 0, else total cost
        double val = volume == 0 ? detailAmount : totalAmount;

        // Stop-loss percentage
        float preValue;
        if (isLong) {
            preValue = !stockItem.getLongStopPercent().equals("") ? Float.parseFloat(stockItem.getLongStopPercent()) : -1;
        } else {
            preValue = !stockItem.getShortStopPercent().equals("") ? Float.parseFloat(stockItem.getShortStopPercent()) : -1;
        }

        // Gain percentage
        float fireValue;
        if (isLong) {
            fireValue = !stockItem.getLongGainPercent().equals("") ? Float.parseFloat(stockItem.getLongGainPercent()) : 0;
        } else {
            fireValue = !stockItem.getShortGainPercent().equals("") ? Float.parseFloat(stockItem.getShortGainPercent()) : 0;
        }

        Log.d("errr", preValue + "  " + fireValue);

        // Stop-loss price: lower bound for long positions, upper bound for short positions
        float preFirePrice = isLong
                ? (float) val * (1.0F - preValue / 100.0F)
                : (float) val * (preValue / 100.0F + 1.0F);
        // Gain price: upper target for long positions, lower target for short positions
        float fireValueBuff = isLong
                ? (float) val * (fireValue / 100.0F + 1.0F)
                : (float) val * (1.0F - fireValue / 100.0F);

        // The gain price is passed first, then the stop price.
        saveNotifyValues(fireValueBuff, preFirePrice, code);
    }

    /**
     * Persist gain and stop-loss price values to SQLite and update in-memory settings.
     */
    private void saveNotifyValues(float gainValue, float stopValue, String code) {
        // Saves both prices to the long or short condition table and mirrors them as two-decimal
        // text into the in-memory setting for the code.
        ContentValues newValues = new ContentValues();
        newValues.put("_gainValue", gainValue);
        newValues.put("_stopValue", stopValue);

        if (notifyDb4 == null) {
            notifyDb4 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
        }

        if (notifyDb4 != null) {
            String tableName = isLong
                    ? "WatchListNotifyCondition_long"
                    : "WatchListNotifyCondition_short";
            notifyDb4.updateByCommodity(tableName, newValues, code);

            if (isLong) {
                WiselyNotifySetting.itemsByCode.get(code)
                        .setLongGainValue(String.format("%.2f", gainValue));
                WiselyNotifySetting.itemsByCode.get(code)
                        .setLongStopValue(String.format("%.2f", stopValue));
            } else {
                WiselyNotifySetting.itemsByCode.get(code)
                        .setShortGainValue(String.format("%.2f", gainValue));
                WiselyNotifySetting.itemsByCode.get(code)
                        .setShortStopValue(String.format("%.2f", stopValue));
            }
        }
    }

    /**
     * Refresh displayed gain / stop-loss prices.
     */
    private void refreshPrices() {
        // Chooses the cost base for the gain and stop prices. With a position it is the detail or
        // total cost by cost type; without one it is the price behind the largest entry volume in
        // auto mode, and nothing in manual mode. No base clears both prices and hides the loss and
        // profit exit cells. Otherwise updateThresholds computes them and treats a missing
        // position as new.
        if (stock == null)
            stock = PortfolioManager.cacheBySymbol.get(stockCode);
        if (stock == null)
            return;
        if (quote == null)
            quote = stock.realtime;

        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(stockCode);

        // Without a held position, fall back to the selected price in auto trade mode
        double preVal = totalAmount > 0
                    ? getCostType(stockCode) == 0 ? detailAmount : totalAmount
            : isAutoTrade ? getSelectedPrice() : 0;

        // A zero or negative base covers both a missing position in manual mode and an auto plan
        // with no positive entry volume.
        if (preVal <= 0) {
            gainValueText.setText("");
            lossLimitText.setText("");
            block3_4_1.setVisibility(View.INVISIBLE);
            block3_4_2.setVisibility(View.INVISIBLE);
        } else {
            updateThresholds(notifySetting, preVal, stockCode, quote, totalAmount <= 0);
            if (isAutoTrade) {
                block3_4_1.setVisibility(View.VISIBLE);
                block3_4_2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compute, save and display the gain and stop-loss prices.
     */
    private void updateThresholds(NotifySetting notifySetting,
                                  double costBase, String code,
                                  RealtimeQuoteCache quote, boolean isNew) {

        // Derives, saves and shows the gain and stop prices from the cost base. Unset percentages
        // and prices read as -1, and a stop price of -2 asks for a trailing stop from
        // calculateBoundedPrice. A saved price is kept unless the position is new, and the stop is
        // recomputed from its percentage when it is 0 or the position is new. If either saved
        // price is missing, both are recomputed: the missing one from its percentage, the other
        // set to 0.
        if (costBase > 0) {

            // Configured percentages (-1 when not set)
            float gainPct = (isLong
                    ? (notifySetting.getLongGainPercent() != null && !notifySetting.getLongGainPercent().equals("")
                    ? Float.parseFloat(notifySetting.getLongGainPercent()) : -1)
                    : (notifySetting.getShortGainPercent() != null && !notifySetting.getShortGainPercent().equals("")
                    ? Float.parseFloat(notifySetting.getShortGainPercent()) : -1));

            float stopPct = (isLong
                    ? (notifySetting.getLongStopPercent() != null && !notifySetting.getLongStopPercent().equals("")
                    ? Float.parseFloat(notifySetting.getLongStopPercent()) : -1)
                    : (notifySetting.getShortStopPercent() != null && !notifySetting.getShortStopPercent().equals("")
                    ? Float.parseFloat(notifySetting.getShortStopPercent()) : -1));

            // Saved prices (-1 when not set, -2 to recompute the bounded stop price)
            float stopValue = (isLong
                    ? (notifySetting.getLongStopValue() != null && !notifySetting.getLongStopValue().equals("")
                    ? Float.parseFloat(notifySetting.getLongStopValue()) : -1)
                    : (notifySetting.getShortStopValue() != null && !notifySetting.getShortStopValue().equals("")
                    ? Float.parseFloat(notifySetting.getShortStopValue()) : -1));

            float savedGain = (isLong
                    ? (notifySetting.getLongGainValue() != null && !notifySetting.getLongGainValue().equals("")
                    ? Float.parseFloat(notifySetting.getLongGainValue()) : -1)
                    : (notifySetting.getShortGainValue() != null && !notifySetting.getShortGainValue().equals("")
                    ? Float.parseFloat(notifySetting.getShortGainValue()) : -1));

            // Records whether the saved stop and gain were equal before any change. On the short
            // side the gain is pulled to the stop only in that case.
            boolean samePrice = (stopValue == savedGain);

            if (isLong) {
                // ── Long position ──
                float gainValue;
                // Example with nothing saved, cost 100, gain 10% and stop 5%: the else branch
                // gives a gain of 110 and a stop of 95, saves them and shows "110.00" and "95.00".
                if (savedGain != -1 && stopValue != -1) {
                    if (gainPct >= 0) {
                        if (savedGain > 0 && !isNew) {
                            gainValue = savedGain;
                        } else {
                            gainValue = (float) costBase * (gainPct / 100f + 1);
                        }
                    } else {
                        gainValue = 0;
                    }
                    if (stopPct >= 0) {
                        if (stopValue == -2) {
                            // The trailing stop uses the cost base and the quote's last price, and
                            // the result is saved together with the gain.
                            stopValue = calculateBoundedPrice(costBase, quote.getLastPrice(),
                                    stopPct, gainPct, stopValue, isLong);
                            // On a long position a stop that reaches the gain raises the gain to
                            // it, so the gain never shows below the stop when both percentages are
                            // set.
                            if (stopPct >= 0 && gainPct >= 0 && stopValue >= gainValue) {
                                gainValue = stopValue;
                            }
                            saveNotifyValues(gainValue, stopValue, code);
                        } else if (stopValue != 0 && !isNew) {
                            // A saved stop on an existing position is kept; only a gain below it
                            // is raised, and both are then saved as the same price.
                            if (stopPct >= 0 && gainPct >= 0 && stopValue >= gainValue) {
                                saveNotifyValues(stopValue, stopValue, code);
                                gainValue = stopValue;
                            }
                        } else {
                            float newStop = (float) costBase * (1 - stopPct / 100f);
                            boolean gainRaised;
                            if (stopPct >= 0 && gainPct >= 0 && newStop >= gainValue) {
                                gainValue = newStop;
                                gainRaised = true;
                            } else {
                                gainRaised = false;
                            }
                            // Saves only when the new stop differs from the stored one or the gain
                            // was raised to a new value, so an unchanged row is not rewritten on
                            // every refresh.
                            if ((newStop > 0 && newStop != stopValue) || (gainRaised && gainValue != savedGain)) {
                                saveNotifyValues(gainValue, newStop, code);
                            }
                            stopValue = newStop;
                        }
                    } else {
                        // A negative, that is unset, stop percentage shows a stop of 0.
                        stopValue = 0;
                    }
                } else {
                    if (savedGain == -1) {
                        gainValue = (float) costBase * (gainPct / 100f + 1);
                    } else {
                        gainValue = 0;
                    }
                    if (stopValue == -1) {
                        stopValue = (float) costBase * (1 - stopPct / 100f);
                    } else {
                        stopValue = 0;
                    }
                    saveNotifyValues(gainValue, stopValue, code);
                }

                gainValueText.setText(String.format("%.2f", gainValue));
                lossLimitText.setText(String.format("%.2f", stopValue));

            } else {
                // ── Short position ──
                float gainValue;
                // The short side mirrors the long one: gain is cost × (1 − gain%) and stop is cost
                // × (1 + stop%). With cost 100, gain 10% and stop 5% that is 90 and 105.
                if (savedGain != -1 && stopValue != -1) {
                    if (gainPct >= 0) {
                        if (savedGain > 0 && !isNew) {
                            gainValue = savedGain;
                        } else {
                            gainValue = (float) costBase * (1 - gainPct / 100f);
                        }
                    } else {
                        gainValue = 0;
                    }
                    if (stopPct >= 0) {
                        if (stopValue == -2) {
                            stopValue = calculateBoundedPrice(costBase, quote.getLastPrice(),
                                    stopPct, gainPct, stopValue, isLong);
                            // On the short side the gain is lowered to a stop at or below it only
                            // when the two saved prices were equal.
                            if (stopPct >= 0 && gainPct >= 0 && stopValue <= gainValue && samePrice) {
                                gainValue = stopValue;
                            }
                            saveNotifyValues(gainValue, stopValue, code);
                        } else if (stopValue != 0 && !isNew) {
                            if (stopPct >= 0 && gainPct >= 0 && stopValue <= gainValue && samePrice) {
                                saveNotifyValues(stopValue, stopValue, code);
                                gainValue = stopValue;
                            }
                        } else {
                            float newStop = (float) costBase * (stopPct / 100f + 1);
                            boolean gainLowered;
                            if (stopPct >= 0 && gainPct >= 0 && newStop <= gainValue && samePrice) {
                                gainValue = newStop;
                                gainLowered = true;
                            } else {
                                gainLowered = false;
                            }
                            if ((newStop > 0 && newStop != stopValue) || (gainLowered && gainValue != savedGain)) {
                                saveNotifyValues(gainValue, newStop, code);
                            }
                            stopValue = newStop;
                        }
                    } else {
                        stopValue = 0;
                    }
                } else {
                    if (savedGain == -1) {
                        gainValue = (float) costBase * (1 - gainPct / 100f);
                    } else {
                        gainValue = 0;
                    }
                    if (stopValue == -1) {
                        stopValue = (float) costBase * (stopPct / 100f + 1);
                    } else {
                        stopValue = 0;
                    }
                    saveNotifyValues(gainValue, stopValue, code);
                }

                gainValueText.setText(String.format("%.2f", gainValue));
                lossLimitText.setText(String.format("%.2f", stopValue));
            }
        }
    }

    /**
     * Cost type for this side and code from the "q98_action_plan" preferences. It defaults to 1,
     * which selects the total cost.
     */
    protected int getCostType(String code) {
        SharedPreferences sp = getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
        return sp.getInt("CostType" + (isLong ? "0" : "1") + code, 1);
    }

    /**
     * Load the total and detail costs of the held position.
     */
    private void loadPortfolioData() {
        // Reads the total cost from the summary table and the remaining cost from the details
        // table for the current side, and closes both repositories before returning.
        PositionManager summaryRepo = new PositionManager(activity, "stockmanage_sum", isLong ? 0 : 1);
        TradeRepository detailRepo = new TradeRepository(activity, "stockmanage_details", isLong ? 0 : 1);
        totalAmount = summaryRepo.getCost(stockCode);
        detailAmount = detailRepo.getRemainingPrice(stockCode);
        summaryRepo.close();
        detailRepo.close();
    }

    /**
     * Display an input dialog to manually enter a volume.
     *
     * @param message     The dialog box title.
     * @param securityNum The view showing the entered volume.
     * @param contentView Key of the volume being edited.
     */
    protected void showVolumeDialog(String message,
                                    final TextView securityNum, final String contentView) {
        // Manual-mode volume dialog. It shows a suggested volume from computeActionPrice at the
        // current close. On OK it normalises the input and rejects an entry volume whose amount
        // exceeds maxAmount. It then writes the value or the grey placeholder into the cell,
        // stores it in the field named by the key and saves the manual settings at once.
        final StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
        final View view = LayoutInflater.from(builder.getContext()).inflate(AppResources.LayoutRes.edit_text_volume_dialog, null);
        TextView textView = view
                .findViewById(AppResources.IdRes.text_view_1);
        final EditText editText = view
                .findViewById(AppResources.IdRes.edit_text_1);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.setFocusable(true);

        // The suggestion is "" or "----" when computeActionPrice cannot size an order at this
        // price.
        float bcValue = quote.getClosePrice();
        String actionPrice = computeActionPrice(activity, costType, isLong ? 0 : 1, stockCode, bcValue);

        if (isLong) {
            if (Quadetec.isNewStyle() && !Quadetec.isLegacyMode()) {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_new)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        } else {
            if (Quadetec.isNewStyle() && !Quadetec.isLegacyMode()) {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short_new)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                textView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short)
                        + " " + actionPrice + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        }

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

        if (Quadetec.needsTextAppearance()) {
            editText.setTextAppearance(activity, AppResources.StyleRes.AppBaseTheme);
        }

        // Marks a dialog as open so the layout listeners stop resizing while the keyboard changes
        // the window.
        dialogOpen = true;
        // Build the dialog.
        builder.withMessage(message).withCustomView(view)
                .withNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                .withPositiveButton(getResources().getString(AppResources.StringRes.ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                String numberString = editText.getText()
                                        .toString();

                                // Same normalisation as the price dialogs. The input type allows
                                // digits only, so in practice this mostly strips leading zeros and
                                // clears a zero.
                                if (numberString.length() > 0
                                        && numberString.charAt(0) == '.') {
                                    numberString = "0" + numberString;
                                    editText.setText(numberString);
                                }

                                if (numberString.length() > 0
                                        && numberString
                                        .charAt(numberString.length() - 1) == '.') {
                                    editText.setText(String.format("%.2f",
                                            numberString));
                                }

                                if (!editText.getText().toString().equals("")) {
                                    if (editText.getText().toString()
                                            .contains(".")) {
                                        editText.setText(Float.valueOf(editText
                                                .getText().toString())
                                                + "");
                                    } else {
                                        editText.setText(Integer.valueOf(editText
                                                .getText().toString())
                                                + "");
                                    }
                                }

                                if (editText.getText().length() > 0
                                        && Float.valueOf(editText.getText()
                                        .toString()) == 0) {
                                    editText.setText("");
                                }

                                // Stock and quote are resolved again; without a portfolio entry,
                                // OK does nothing further.
                                String volumeText = editText.getText().toString();
                                if (stock == null)
                                    stock = PortfolioManager.cacheBySymbol.get(stockCode);
                                if (stock == null)
                                    return;
                                if (quote == null)
                                    quote = stock.realtime;
                                final float bcValue = quote.getClosePrice();

                                if (isNumeric(volumeText)) {
                                    final int volume = Integer.parseInt(volumeText);
                                    if (contentView.equals("volume_prePrice") ||
                                            contentView.equals("volume_painStopValue") ||
                                            contentView.equals("volume_painBullish")) {
                                        // The entry, stop and bullish keys count as buy volumes
                                        // here. 5 lots at 40 give 5 × 40 × 1000 = 200000, over a
                                        // maxAmount of 150000, so the cash alert shows and the
                                        // volume is cleared to 0.
                                        double val = Quadetec.usesThousandShareLots() ? volume * bcValue * 1000 : volume * bcValue;

                                        if (val > maxAmount) {
                                            showAlertDialog();
                                            volumeText = "";
                                        }
                                    }
                                }

                                try {
                                    // An empty or zero volume shows the grey placeholder; any
                                    // other value shows in black.
                                    securityNum
                                            .setText(""
                                                    + (volumeText.equals("0") || volumeText
                                                    .equals("") ? getResources().getString(AppResources.StringRes.pieces_of)
                                                    : volumeText));
                                    securityNum
                                            .setTextColor(volumeText.equals("0")
                                                    || volumeText.equals("") ? getResources()
                                                    .getColor(AppResources.ColorRes.gray)
                                                    : Color.BLACK);
                                } catch (Exception e) {
                                    securityNum
                                            .setText(getResources().getString(AppResources.StringRes.pieces_of));
                                    securityNum
                                            .setTextColor(getResources().getColor(
                                                            AppResources.ColorRes.gray));
                                }

                                // A separate test, so the exit volume is handled even though the
                                // chain below does not list it.
                                if (contentView.equals("volume_prePrice_out")) {
                                    lastPrePriceOut = (volumeText == null || volumeText
                                            .equals("")) ? 0 : Integer
                                            .parseInt(volumeText);
                                }

                                if (contentView.equals("volume_prePrice")) {
                                    prePriceVolume = (volumeText == null || volumeText
                                            .equals("")) ? 0 : Integer
                                            .parseInt(volumeText);
                                } else if (contentView.equals("volume_Profit")) {
                                    profitVolume = (volumeText == null || volumeText
                                            .equals("")) ? 0 : Integer
                                            .parseInt(volumeText);
                                } else if (contentView.equals("volume_Loss")) {
                                    lossVolume = (volumeText == null || volumeText.equals("")) ? 0
                                            : Integer.parseInt(volumeText);
                                } else if (contentView.equals("volume_painGainValue")) {
                                    painGainValue = (volumeText == null || volumeText
                                            .equals("")) ? 0 : Integer
                                            .parseInt(volumeText);
                                } else if (contentView.equals("volume_painStopValue")) {
                                    painStopValue = (volumeText == null || volumeText
                                            .equals("")) ? 0 : Integer
                                            .parseInt(volumeText);
                                } else if (contentView.equals("volume_painBullish")) {
                                    painBullishVolume = (volumeText == null || volumeText
                                            .equals("")) ? 0 : Integer
                                            .parseInt(volumeText);
                                } else if (contentView.equals("volume_painBearish")) {
                                    painBearishVolume = (volumeText == null || volumeText
                                            .equals("")) ? 0 : Integer
                                            .parseInt(volumeText);
                                }

                                // Saved immediately, since manual mode has no separate save step.
                                saveManualSettings();
                            }
                        });

        // Display the dialog.
        AlertDialog d = builder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                view.post(() -> showKeyboard(editText));
            }

            private void showKeyboard(EditText editText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        d.show();
    }













	


	

	


	// 是否是多單賣出

	































	/**
	 * 記錄股票持有的總數量
	 */

	



	









	
	// Shows the dialog that sets the volume (shares, percent or all) for the setting named by key,
	// writes the result to tv and stores it in the matching field.
	private void showSellDialog(String msg, final TextView tv, final String key)
	{
		// Builds the dialog from a fresh layout on each call and rebinds the shared radio and
		// input fields to it, so modeClickListener always works on the visible dialog.
		final StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this);
		
		LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
		final View v = inflater.inflate(LayoutRes.edit_volume_sell_dialog, null);

		// The title text names the sell-all or cover-all choice for the side.
		titleText = (TextView) v.findViewById(IdRes.text_3);

		firstModeInput = (EditText) v.findViewById(IdRes.edit_text_1);

		percentEdit = (EditText) v.findViewById(IdRes.edit_text_2);

		firstModeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		percentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		firstModeRadio = (RadioButton) v.findViewById(IdRes.radio01);
		percentRadio = (RadioButton) v.findViewById(IdRes.radio02);
		allRadio = (RadioButton) v.findViewById(IdRes.radio03);

		titleText.setText(isLong ? getResources().getString(StringRes.Q98K_sell_all) : getResources().getString(StringRes.Q98K_cover_all));

		firstModeInput.setFocusable(true);
		// The stored mode for this key picks the radio that is checked on open. A mode above 2
		// leaves the radios as the layout sets them.
		final int currentSetting = getVolumeByKey(key, stockCode);
		checkedMode = currentSetting;

		if ( currentSetting == 0)
		{
			firstModeRadio.setChecked(true);
			percentRadio.setChecked(false);
			allRadio.setChecked(false);
			
			percentEdit.setFocusable(false);
			percentEdit.setFocusableInTouchMode(false);
			percentEdit.clearFocus();
		} else if (currentSetting == 1)
		{
			allRadio.setChecked(false);
			percentRadio.setChecked(true);
			firstModeRadio.setChecked(false);
			
			firstModeInput.setFocusable(false);
			firstModeInput.setFocusableInTouchMode(false);
			firstModeInput.clearFocus();
			
			percentEdit.setFocusable(true);
			percentEdit.setFocusableInTouchMode(true);
			percentEdit.requestFocus();
		} else if (currentSetting == 2)
		{
			firstModeRadio.setChecked(false);
			percentRadio.setChecked(false);
			allRadio.setChecked(true);
			
			percentEdit.setFocusable(false);
			percentEdit.setFocusableInTouchMode(false);
			percentEdit.clearFocus();
			
			firstModeInput.setFocusable(false);
			firstModeInput.setFocusableInTouchMode(false);
			firstModeInput.clearFocus();
		}

		
		// The shared listener keeps the radios exclusive and updates checkedMode.
		firstModeRadio.setOnClickListener(modeClickListener);
		percentRadio.setOnClickListener(modeClickListener);
		allRadio.setOnClickListener(modeClickListener);
		
		firstModeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		percentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// One filter array is shared by both inputs and limits each to 7 characters.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(7);
		firstModeInput.setFilters(FilterArray);
		percentEdit.setFilters(FilterArray);

		if (Quadetec.isTrendProduct())
		{
			firstModeInput.setTextAppearance(activity, StyleRes.AppBaseTheme);
			percentEdit.setTextAppearance(activity, StyleRes.AppBaseTheme);
		}

		// Clamps the percentage to 0–100 as it is typed, so "150" is replaced by "100". The
		// replacement fires the watcher again, which then finds "100" in range and only moves the
		// cursor. Non-digit text is cleared, because isNumeric accepts digits only.
		percentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String ds = percentEdit.getText().toString();
				if (ds.length() > 0)
				{
					if (isNumeric(ds))
					{
						float d = Float.parseFloat(ds);

						if (d > 100)
						{
							ds = "100";
							percentEdit.setText("100");
						}

						if (d < 0)
						{
							ds = "0";
							percentEdit.setText("0");
						}

						// Keeps the cursor at the end after the text was replaced.
						percentEdit.setSelection(ds.length());

					} else
					{
						percentEdit.setText("");
						percentEdit.setSelection(0);
					}

				}

			}
		});

		dialogOpen =true;
		dialog.withMessage(msg).withCustomView(v).withNegativeButton(getResources().getString(StringRes.cancal_btn), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
			}

		}).withPositiveButton(getResources().getString(StringRes.ok_btn), new DialogInterface.OnClickListener()
		{

			// Collects the value of the checked mode. "All" yields the localised word for all,
			// which is not numeric, so the auto-mode branches store -999 and manual mode
			// substitutes the held volume.
			public void onClick(DialogInterface dialog, int which)
			{
				String symbol = stockCode;
				String number;
				
				EditText editText = null;
				
				if (firstModeRadio.isChecked() == true)
				{
					editText = firstModeInput;
				} else if (percentRadio.isChecked() == true)
				{
					editText = percentEdit;
				}

				// With "all" checked the inputs are ignored; otherwise the input of the checked
				// mode is read.
				if (allRadio.isChecked() == true)
				{
					number = getResources().getString(StringRes.portfolio_all);
				} else
				{
					String ds = editText.getText().toString();
					if (ds.length() > 0)
					{
						if (ds.charAt(0) == '.')
						{
							ds = "0" + ds;
							editText.setText(ds);
						}

						if (ds.charAt(ds.length() - 1) == '.')
						{
							editText.setText(String.format("%.2f", ds));
						}

					}

					// Same normalisation as the other dialogs; a value equal to zero ends up as
					// "".
					if (editText.getText().toString().equals("") == false)
					{
						if (editText.getText().toString().contains(".") == true)
						{
							editText.setText("" + Float.valueOf(editText.getText()
									.toString()));
						} else
						{
							editText.setText("" + Integer.valueOf(editText.getText()
									.toString()));
						}
					}

					if (editText.getText().length() > 0 && Float.valueOf(editText.getText().toString()) == 0)
					{
						editText.setText("");
					}

					//顯示在tv上面的資料先暫存
					number = editText.getText().toString();

				}
				//引進quote物件查看是否有取得資料
				if (stock == null){
					
					stock = PortfolioManager.cacheBySymbol.get(stockCode);
				}
					
				//如果得不到資料就離開
				if (stock == null)
					return;
					
				if (quote == null)
				{
					quote = stock.realtime;
				}
				RealtimeQuoteCache.reload(null);

				//做判斷，如果是數字才進一步運作
				if (isNumeric(number))
				{
					// Manual mode stores share counts, so a percentage is converted against the
					// holding. With 250 held, 10% gives 25. With 7 held, 10% gives 70 / 100 = 0 in
					// integer arithmetic, and because 70 % 100 is positive it rounds up to 1
					// share.
					if(isAutoTrade == false){
						//手動設定時，需做判斷，是否在股數上面試成交單位取整數
						int tmp_num = Integer.parseInt(number);
						int tmp_getDigit = Integer.parseInt(number);
						float tmp_float = Float.parseFloat(number);
						
						if (percentRadio.isChecked())
						{
							//如果是用百分比設定
							int volume = tmp_num * heldVolume / 100;
							if (volume == 0)
							{
								//手動做個判斷，看看是不是整數
								int tmp_int = tmp_getDigit * heldVolume % 100;
								if (tmp_int > 0)
								{
									volume = (int) Math.ceil(tmp_float * heldVolume / 100);
								}
							} else {
								volume = Math.round(tmp_float * heldVolume / 100);
							}
							number = String.valueOf(volume);
						} 
					}

				} 
				else
				{

					// Non-numeric input: "all" becomes the held volume in manual mode and stays as
					// text in auto mode, where the branches below store -999. Anything else
					// becomes "".
					if (allRadio.isChecked())
					{
						if(isAutoTrade == false){
							number = String.valueOf(heldVolume);
						}
					}
					else {
						number = "";
					}

					
				}

				try
				{

					// In auto mode a percentage shows with a "%" sign, and an empty one as "0%".
					// Otherwise an empty or zero value shows the grey placeholder.
					String display = number;
					if (percentRadio.isChecked() && isAutoTrade == true)
					{
						if (number.equals(""))
						{
							number = "0";
							display = "0" + "%";
						} else
						{
							display = number + "%";
						}
					}

					tv.setText("" + (display.equals("0") || display.equals("") ?
							getResources().getString(StringRes.pieces_of) : display));
					tv.setTextColor(display.equals("0") || display.equals("") ? getResources().getColor(ColorRes.gray) : Color.BLACK);
				} catch (Exception e)
				{
					tv.setText(getResources().getString(StringRes.pieces_of));
					tv.setTextColor(getResources().getColor(ColorRes.gray));
				}

				// Each branch below stores the value in the field for its key using the auto-mode
				// encoding (all is -999, 30% is -30, a count stays positive). It raises that
				// trigger's change flag and records the checked mode. A zero count still counts as
				// a change when the mode differs from the saved one.
				if (key.equals("volume_prePrice_out"))
				{
					prePriceOutChanged = false;
					
					// Manual mode has already turned the input into a share count, so it is stored
					// as is. A non-numeric value leaves the field unchanged and shows the
					// placeholder.
					if(isAutoTrade == false){
						try {
							lastPrePriceOut = Integer.parseInt(number);
						} catch (Exception e)
						{
							tv.setText("" + getResources().getString(StringRes.pieces_of));
							tv.setTextColor(getResources().getColor(ColorRes.gray));
						}

					} else {
						
						//選擇全部
						if (allRadio.isChecked()){
							if (isAutoTrade == true)
							{
								//> 以 -999 表示全部(all)
								lastPrePriceOut = -999;
								
								// "All" is stored as -999 and always counts as a change.
								prePriceOutChanged = true;
							} else {
								//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
								if (isNumeric(number)){
									lastPrePriceOut = Integer.parseInt(number);
									if (lastPrePriceOut > 0 )
									prePriceOutChanged = true;
								}else{
									lastPrePriceOut = 0;
								}
								
							}
						} else if (percentRadio.isChecked()){
							if (isAutoTrade == true)
							{
								if (isNumeric(number))
								{
									if(number != null && !number.equals("")){
										// A percentage is stored negated, so 25% becomes -25.
										lastPrePriceOut = -Integer.parseInt(number);
									} else {
										lastPrePriceOut = 0;
									}
								}
		
							} else {
								//手動設定時，用的是原始數值，不過要判斷是不是空白
								if(number != null && !number.equals("")){
									lastPrePriceOut = Integer.parseInt(number);
								} else {
									lastPrePriceOut = 0;
								}
							}
							
						} else if (firstModeRadio.isChecked()){
							//此段是所有輸入股數能夠作動的地方
							if(number != null && !number.equals("")){
								lastPrePriceOut = Integer.parseInt(number);
							} else {
								lastPrePriceOut = 0;
							}
							
							// A positive count is a change; a zero count is a change only if the
							// mode differs.
							if (lastPrePriceOut > 0)
								prePriceOutChanged = true;
							else {
								// A zero volume still counts as a change when the checked mode
								// differs from the mode saved for this side ("0" long, "1" short)
								// and symbol. Each key must be spelled exactly as it was saved.
								int tmpPrePriceOut = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_prePrice_out"
										+ (isLong ? "0" : "1") + symbol, 0);
								
								if(checkedMode != tmpPrePriceOut){
									prePriceOutChanged = true;
								}
							}
							
						}
						// For this trigger the mode is recorded only in auto mode.
						prePriceOutStored = checkedMode;
					}
					//結束 key.equals("volume_prePrice_out")
				} else if (key.equals("volume_prePrice"))
				{
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							prePriceVolume = -999;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								prePriceVolume = Integer.parseInt(number);
							}else{
								prePriceVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									prePriceVolume = -Integer.parseInt(number);
								} else {
									prePriceVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								prePriceVolume = Integer.parseInt(number);
							} else {
								prePriceVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							prePriceVolume = Integer.parseInt(number);
						} else {
							prePriceVolume = 0;
						}
					}
					
					// Unlike the exit trigger above, the entry mode is recorded in both modes.
					prePriceStored = checkedMode;
					
				} else if (key.equals("volume_Profit"))
				{
					// The profit exit reports through alertChanged, which saveSettings uses to
					// clear the condition-notified flag.
					alertChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							profitVolume = -999;
							
							alertChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								profitVolume = Integer.parseInt(number);
							}else{
								profitVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									profitVolume = -Integer.parseInt(number);
									
									if (profitVolume != 0 )
										alertChanged = true;
								} else {
									profitVolume = 0;
									
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								profitVolume = Integer.parseInt(number);
							} else {
								profitVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							profitVolume = Integer.parseInt(number);
						} else {
							profitVolume = 0;
						}
						
						// Zero with an unchanged mode leaves the flag false, so leaving the screen
						// will not ask to save.
						if (profitVolume != 0)
							alertChanged = true;
						else {
							int tmpProfitVolume = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_Profit"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpProfitVolume){
								alertChanged = true;
							}
						}
					}
					
					profitStored = checkedMode;

				} else if (key.equals("volume_Loss"))
				{
					// Loss exit: stored in lossVolume and flagged by lossChanged.
					lossChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							lossVolume = -999;
							lossChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								lossVolume = Integer.parseInt(number);
							}else{
								lossVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									lossVolume = -Integer.parseInt(number);
									if (lossVolume != 0 )
										lossChanged = true;
								} else {
									lossVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								lossVolume = Integer.parseInt(number);
							} else {
								lossVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
												
						if(number != null && !number.equals("")){
							lossVolume = Integer.parseInt(number);
						} else {
							lossVolume = 0;
						}
						
						if (lossVolume != 0)
							lossChanged = true;
						else {
							int tmpLossVolume = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_Loss"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpLossVolume){
								lossChanged = true;
							}
						}
					}
					lossStored = checkedMode;

				} else if (key.equals("volume_painGainValue"))
				{
					// Gain exit: stored in painGainValue and flagged by painGainChanged.
					painGainChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painGainValue = -999;
							painGainChanged = true;
							
						} else {
														
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painGainValue = Integer.parseInt(number);
							}else{
								painGainValue = 0;
							}
							
						}
						
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painGainValue = -Integer.parseInt(number);
									
									if (painGainValue != 0)
										painGainChanged = true;
									
								} else {
									painGainValue = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painGainValue = Integer.parseInt(number);
							} else {
								painGainValue = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							painGainValue = Integer.parseInt(number);
						} else {
							painGainValue = 0;
						}
						
						if (painGainValue != 0)
							painGainChanged = true;
						else {
							int tmpPainGainValue = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_painGainValue"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainGainValue){
								painGainChanged = true;
							}
							
						}
					}
					
					painGainStored = checkedMode;
				
				} else if (key.equals("volume_painStopValue"))
				{
					
					// Stop exit: stored in painStopValue and flagged by painStopChanged.
					painStopChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painStopValue = -999;
							painStopChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painStopValue = Integer.parseInt(number);
							}else{
								painStopValue = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painStopValue = -Integer.parseInt(number);
									if (painStopValue != 0)
										painStopChanged = true;
								} else {
									painStopValue = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painStopValue = Integer.parseInt(number);
							} else {
								painStopValue = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						if(number != null && !number.equals("")){
							painStopValue = Integer.parseInt(number);
						} else {
							painStopValue = 0;
						}
						
						if (painStopValue != 0)
							painStopChanged = true;
						else {
							int tmpPainStopValue = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_painStopValue"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainStopValue){
								painStopChanged = true;
							}
						}
					}
					
					painStopStored = checkedMode;
					
				} else if (key.equals("volume_painBullish"))
				{
					
					// Bullish trigger: stored in painBullishVolume and flagged by
					// painBullishChanged.
					painBullishChanged = false ;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painBullishVolume = -999;
							painBullishChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painBullishVolume = Integer.parseInt(number);
							}else{
								painBullishVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painBullishVolume = -Integer.parseInt(number);
									if (painBullishVolume != 0)
										painBullishChanged = true;
									
								} else {
									painBullishVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painBullishVolume = Integer.parseInt(number);
							} else {
								painBullishVolume = 0;
							}
						}
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							painBullishVolume = Integer.parseInt(number);
						} else {
							painBullishVolume = 0;
						}
						
						if (painBullishVolume != 0)
							painBullishChanged = true;
						else {
							int tmpPainBullishValue = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_painBullish"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBullishValue){
								painBullishChanged = true;
							}
						}
					}
					
					painBullishStored = checkedMode;

				} else if (key.equals("volume_painBearish"))
				{
					// Bearish trigger: stored in painBearishVolume and flagged by
					// painBearishChanged.
					painBearishChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painBearishVolume = -999;
							painBearishChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painBearishVolume = Integer.parseInt(number);
							}else{
								painBearishVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painBearishVolume = -Integer.parseInt(number);
									if (painBearishVolume != 0)
										painBearishChanged = true;
									
								} else {
									painBearishVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painBearishVolume = Integer.parseInt(number);
							} else {
								painBearishVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							painBearishVolume = Integer.parseInt(number);
						} else {
							painBearishVolume = 0;
						}
						
						if (painBearishVolume != 0)
							painBearishChanged = true;
						else {
							int tmpPainBearishValue = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_painBearish"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBearishValue){
								painBearishChanged = true;
							}
						}
					}
					
					painBearishStored = checkedMode;
					
				} else if (key.equals("volume_painBullish_out"))
				{
					// Bullish exit: stored in lastPainBullishOut and flagged by
					// painBullishOutChanged.
					painBullishOutChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							lastPainBullishOut = -999;
							painBullishOutChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								lastPainBullishOut = Integer.parseInt(number);
							}else{
								lastPainBullishOut = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									lastPainBullishOut = -Integer.parseInt(number);
									if (lastPainBullishOut != 0)
										painBullishOutChanged = true;
									
								} else {
									lastPainBullishOut = 0;

								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								lastPainBullishOut = Integer.parseInt(number);
							} else {
								lastPainBullishOut = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							lastPainBullishOut = Integer.parseInt(number);
						} else {
							lastPainBullishOut = 0;
						}
						
						if (lastPainBullishOut != 0)
							painBullishOutChanged = true;
						else {
							int tmpPainBullishOutValue = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_painBullish_out"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBullishOutValue){
								painBullishOutChanged = true;
							}

						}
					}
					
					painBullishOutStored = checkedMode;
					
				} else if (key.equals("volume_painBearish_out"))
				{
					// Bearish exit: stored in fourthTargetIndex and flagged by
					// painBearishOutChanged.
					painBearishOutChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							fourthTargetIndex = -999;
							painBearishOutChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								fourthTargetIndex = Integer.parseInt(number);
							}else{
								fourthTargetIndex = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									fourthTargetIndex = -Integer.parseInt(number);

									if (fourthTargetIndex != 0) 
										painBearishOutChanged = true;
									
								} else {
									fourthTargetIndex = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								fourthTargetIndex = Integer.parseInt(number);
							} else {
								fourthTargetIndex = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							fourthTargetIndex = Integer.parseInt(number);
						} else {
							fourthTargetIndex = 0;
						}
						
						if (fourthTargetIndex != 0) 
							painBearishOutChanged = true;
						else {
							int tmpPainBearishOutValue = getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE).getInt("selltype_painBearish_out"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBearishOutValue){
								painBearishOutChanged = true;
							}

						}
					}
					
					painBearishOutStored = checkedMode;
				}
				//如果不是自動交易，儲存目前設定
				if (isAutoTrade == false){
					// Manual edits are saved at once. Auto-mode edits wait for saveSettings, which
					// the save button or the exit confirmation calls.
					saveManualSettings();
				}
				
			}
		});

		final androidx.appcompat.app.AlertDialog dialog2 = dialog.create();

		dialog2.setOnShowListener(new DialogInterface.OnShowListener()
		{

			public void onShow(DialogInterface arg0)
			{
				v.post(() ->
				{
					focusInput();
				});
			}

			private void focusInput()
			{
				InputMethodManager imm = (InputMethodManager) Q98_ActionPlan_Trade.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(firstModeInput, InputMethodManager.SHOW_IMPLICIT);
			}

		});

		dialog2.show();
	
		// Margins are applied after show() so they act on the dialog's laid-out view.
		StyledAlertDialogBuilder.applyDialogMargins(this, v);
		
	}



    /**
     * Passed as the mode argument of computeActionPrice by showVolumeDialog2. It starts at 0,
     * which selects the first sizing formula.
     */
    int portfolioIndex;




    /**
     * Shows the available-cash figure returned by calculateActionPlanProfit.
     */
    private FontFitTextView detailsText;































    HorizontalScrollView scrollView;









    
    // 狀態變數




    
    








    






    int painBullishOutVolume = 0;
    /**
     * Bullish and bearish exit volumes as last typed in showVolumeDialog2. The refresh and save
     * methods use lastPainBullishOut and fourthTargetIndex instead.
     */
    int painBearishOutVolume = 0;



    











    /**
     * Auto-mode volume dialog. Like showVolumeDialog it suggests a volume and normalises the
     * input, but an over-budget entry volume closes the dialog with the cash alert and keeps the
     * old value. It marks the trigger changed instead of saving. It ends with refreshPrices,
     * because the largest entry volume chooses the cost base when no position is held.
     */
    private void showVolumeDialog2(final String actionLabel, final TextView targetView, final String volumeKey) {
        dialogOpen = true;
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(AppResources.LayoutRes.edit_text_volume_dialog, null);
        TextView suggestionText = (TextView) dialogView.findViewById(AppResources.IdRes.text_view_1);
        final EditText inputField = (EditText) dialogView.findViewById(AppResources.IdRes.edit_text_1);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputField.setFocusable(true);

        // The suggestion is sized at the current close for the current side.
        float currentPrice = quote.getClosePrice();
        String suggestion = computeActionPrice(activity, portfolioIndex, !isLong ? 1 : 0, stockCode, currentPrice);

        if (isLong) {
            if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_new) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        } else {
            if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short_new) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip_new));
            } else {
                suggestionText.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_short) + " " + suggestion + " " + getResources().getString(AppResources.StringRes.piece_of) + "\n(" + getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Volume_item_suggestion_tip) + ")");
            }
        }

        int maxLength = 7;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        inputField.setFilters(filters);
        if (Quadetec.isTrendProduct()) {
            inputField.setTextAppearance(activity, AppResources.StyleRes.AppBaseTheme);
        }

        // The title is the buy or short label passed in by the click handler.
        builder.setTitle((CharSequence) actionLabel)
                .setView(dialogView)
                .setNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = stockCode;
                        String inputFieldValue = inputField.getText().toString();
                        int inputFieldLength = inputFieldValue.length();
                        if (inputFieldLength > 0 && inputFieldValue.charAt(0) == '.') {
                            inputFieldValue = "0" + inputFieldValue;
                            inputField.setText(inputFieldValue);
                        }
                        if (inputFieldValue.length() > 0 && inputFieldValue.charAt(inputFieldValue.length() - 1) == '.') {
                            inputField.setText(String.format("%.2f", inputFieldValue));
                        }
                        if (!inputField.getText().toString().equals("")) {
                            if (inputField.getText().toString().contains(".")) {
                                inputField.setText("" + Float.valueOf(inputField.getText().toString()));
                            } else {
                                inputField.setText("" + Integer.valueOf(inputField.getText().toString()));
                            }
                        }
                        if (inputField.getText().length() > 0 && Float.valueOf(inputField.getText().toString()) == 0) {
                            inputField.setText("");
                        }
                        String inputText = inputField.getText().toString();

                        if (stock == null) {
                            stock = PortfolioManager.cacheBySymbol.get(stockCode);
                        }
                        if (stock == null) {
                            return;
                        }
                        if (quote == null) {
                            quote = stock.realtime;
                        }

                        float quotePrice = quote.getClosePrice();


                        // Non-numeric text shows the placeholder; an empty input is stored as 0
                        // further down.
                        if (isNumeric(inputText)) {
                            int inputValue = Integer.parseInt(inputText);
                            if (volumeKey.equals("volume_prePrice") || volumeKey.equals("volume_painStopValue") || volumeKey.equals("volume_painBullish")) {
                                double stockAmountTW = 0;
                                if (Quadetec.isTaiwanMarket()) {
                                    stockAmountTW = inputValue * quotePrice * 1000;
                                } else {
                                    stockAmountTW = inputValue * quotePrice;
                                }
                                // 5 lots at 40 on the Taiwan market come to 200000. With a
                                // maxAmount of 150000 the alert shows and nothing is stored.
                                if (stockAmountTW > maxAmount) {
                                	showAlertDialog();
                                    return;
                                }
                            }
                        } else {
                            targetView.setText(getResources().getString(AppResources.StringRes.pieces_of));
                            targetView.setTextColor(getResources().getColor(AppResources.ColorRes.gray));
                        }
                        try {
                            String imm = "";
                            if (inputField.getText().toString().equals("0") || inputField.getText().toString().equals("")) {
                                imm = getResources().getString(AppResources.StringRes.pieces_of);
                            } else {
                                imm = inputField.getText().toString();
                            }
                            targetView.setText(new StringBuilder().append(imm).toString());
                            targetView.setTextColor((inputField.getText().toString().equals("0") || inputField.getText().toString().equals("")) ? getResources().getColor(AppResources.ColorRes.gray) : Color.BLACK);
                        } catch (Exception e) {
                            targetView.setText(getResources().getString(AppResources.StringRes.pieces_of));
                            targetView.setTextColor(getResources().getColor(AppResources.ColorRes.gray));
                        }

                        // A change flag is raised on every OK, even when the same value was
                        // entered, so onBackPressed will ask before leaving.
                        if (volumeKey.equals("volume_prePrice")) {
                            prePriceChanged = true;
                            prePriceVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_Profit")) {
                            profitVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_Loss")) {
                            lossVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painGainValue")) {
                            painGainChanged = true;
                            painGainValue = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painStopValue")) {
                            painStopChanged = true;
                            painStopValue = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBullish")) {
                            painBullishChanged = true;
                            painBullishVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBearish")) {
                            painBearishChanged = true;
                            painBearishVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBullish_out")) {
                            painBullishOutChanged = true;
                            painBullishOutVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        } else if (volumeKey.equals("volume_painBearish_out")) {
                            painBearishOutChanged = true;
                            painBearishOutVolume = (inputText == null || inputText.equals("")) ? 0 : Integer.parseInt(inputText);
                        }
                        // Recomputes the gain and stop prices, which may now use a different cost
                        // base.
                        refreshPrices();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(inputField);
                    }
                });
            }

            private void showKeyboard(EditText editText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

	/**
	 * Tells the user cash is insufficient. The neutral button opens the add-or-reduce screen
	 * preset to today's date and the current side ("add" 0 for long, 1 for short), except in one
	 * game variant, where it only closes the alert.
	 */
	private void showAlertDialog() {
        dialogOpen = true;
        StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(this, AppResources.StyleRes.BaseDialogTheme);
        alertDialogBuilder.setMessage(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message15));
        if (Quadetec.isPatternTraderTwGame()) {
            alertDialogBuilder.setNeutralButton(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {
            alertDialogBuilder.setNeutralButton(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Calendar c = Calendar.getInstance();
                    int nowYears = c.get(Calendar.YEAR);
                    int nowMonth = c.get(Calendar.MONTH) + 1;
                    int nowDay = c.get(Calendar.DAY_OF_MONTH);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("add", isLong ? 0 : 1);
                    bundle.putInt("year", nowYears);
                    bundle.putInt("month", nowMonth);
                    bundle.putInt("day", nowDay);
                    intent.putExtras(bundle);
                    intent.setClass(Q98_ActionPlan_Trade.this, StockManage_add_or_reduce_itemV2.class);
                    Q98_ActionPlan_Trade.this.startActivityForResult(intent, 0);
                }
            });
        }
        alertDialogBuilder.show();
    }
	

    int dateKey;

    /**
     * Packs today's date for the details query. It is computed once in onCreate, so a screen left
     * open past midnight keeps the earlier date.
     */
    private void updateDateKey() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateKey = SystemUtils.packDate(year, month, day);
    }
    /**
     * Besides the returned text, calculateActionPlanProfit updates the holding cell, heldVolume
     * and maxAmount. It must therefore run before the signal and volume checks that rely on them.
     */
    private void updateDetailsText() {
        Context context = getBaseContext();
        String date = calculateActionPlanProfit(context, dateKey, "stockmanage_details", !isLong ? 1 : 0);
        detailsText.setText(date);
    }




    /**
     * Redraws the whole screen, and the order matters. updateDetailsText sets heldVolume before
     * updateSignalFlags reads it, and refreshAutoTrade and refreshManualTrade each return at once
     * in the other mode. addToActionList loads the sell modes, and loadPortfolioData must run
     * before refreshPrices, which reads the costs it sets.
     */
    private void refreshView() {
        NotifySetting notifyItem = WiselyNotifySetting.itemsByCode.get(stockCode);
        CommodityRepository commodityManager = CommodityRepository.cache.getCommodity(stockCode);

        // The US market shows the exchange where other markets show the name.
        if (Quadetec.isUsMarket()) {
            fitLabel.setText(commodityManager.getExchange());
        } else {
            fitLabel.setText(commodityManager.getName());
        }

        if (!isAutoTrade) {
            if (Quadetec.isUsMarket()) {
            	block2_4_2Alt.setText(commodityManager.getExchange());
            	block3_3_2Alt.setText(commodityManager.getExchange());
            } else {
            	block2_4_2Alt.setText(commodityManager.getName());
            	block3_3_2Alt.setText(commodityManager.getName());
            }

            FontFitTextView tempTextView = actionLabel;
            Resources resources = getResources();
            int stringResourceId = isLong ? AppResources.StringRes.Q98K_Sell : AppResources.StringRes.Q98K_cover;
            String actionText = resources.getString(stringResourceId);
            tempTextView.setText(actionText);
        }

        refreshPrices2();
        updateDetailsText();

        // Long and short swap the bullish and bearish texts between the middle and lower cells,
        // along with the row titles.
        if (isLong) {
            nameView.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory));
            block3Title.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory));
            footerLabelOne.setText(getResources().getString(AppResources.StringRes.PainActionTitle_low));
            footerLabelTwo.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            lowMoreLabel.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            highLabel.setText(getResources().getString(AppResources.StringRes.PainActionTitle_high));
            lowMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            highMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            bearishNameLabel.setText(bullishText);
            bearishPriceLabel.setText(bearishText);
            midPanelText.setText(bearishText);
            lowerPanelText.setText(bullishText);
            if (!isAutoTrade) {
                block2TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory));
                block2Item44.setText(getResources().getString(AppResources.StringRes.Q98K_Buy));
                block3TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory));
                block3_4_2Alt.setText(getResources().getString(AppResources.StringRes.Q98K_Sell));
            }
        } else {
            nameView.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory_s));
            block3Title.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory_s));
            footerLabelOne.setText(getResources().getString(AppResources.StringRes.Q98K_LBL_S));
            footerLabelTwo.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            lowMoreLabel.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            highLabel.setText(getResources().getString(AppResources.StringRes.Q98K_LBP_S));
            lowMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_high));
            highMoreLabel2.setText(getResources().getString(AppResources.StringRes.PainActionTitle_more_low));
            bearishNameLabel.setText(bearishText);
            bearishPriceLabel.setText(bullishText);
            midPanelText.setText(bullishText);
            lowerPanelText.setText(bearishText);

            if (!isAutoTrade) {
                block2TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_in_inventory_s));
                block2Item44.setText(getResources().getString(AppResources.StringRes.Q98K_short));
                block3TitleAlt.setText(getResources().getString(AppResources.StringRes.Q98K_out_inventory_s));
                block3_4_2Alt.setText(getResources().getString(AppResources.StringRes.Q98K_cover));
            }
        }

        // In auto mode the stored bullish and bearish prices fill the two price cells. A zero,
        // null or unparsable price blanks the cell and marks that trigger invalid, which blocks
        // its volume dialog.
        if (isAutoTrade) {
            try {
                float bullishValue = Float.parseFloat(isLong ? notifyItem.getLongBullishPrice() : notifyItem.getShortBullishPrice());
                if (bullishValue != 0) {
                    String bullishPrice = PriceFormatter.formatPrice(stockCode, bullishValue);
                    block2_3_1.setText(bullishPrice);
                } else {
                    bullishPriceValid = false;
                    block2_3_1.setText("");
                }
            } catch (Exception e) {
                bullishPriceValid = false;
                block2_3_1.setText("");
            }
            try {
                float bearishValue = Float.parseFloat(isLong ? notifyItem.getLongBearishPrice() : notifyItem.getShortBearishPrice());
                if (bearishValue != 0) {
                    String bearishPrice = PriceFormatter.formatPrice(stockCode, bearishValue);
                    block3_3_0.setText(bearishPrice);
                } else {
                    bearishPriceValid = false;
                    block3_3_0.setText("");
                }
            } catch (Exception e) {
                bearishPriceValid = false;
                block3_3_0.setText("");
            }
        }

        if (isLong) {
            if (profit > 0) {            	
            	gainValueText.setText(String.format("%.2f", profit));
            } else {
                gainValueText.setText("");
            }
            if (loss > 0) {
                lossLimitText.setText(String.format("%.2f", loss));
            } else {
                lossLimitText.setText("");
            }            
        } else {
            if (profit > 0) {
            	gainValueText.setText(String.format("%.2f", profit));
            } else {
                gainValueText.setText("");
            }
            if (loss > 0) {
                lossLimitText.setText(String.format("%.2f", loss));
            } else {
                lossLimitText.setText("");
            }

        }
        
        // Longs show the stop-value text in the second entry price cell and the gain text in the
        // third exit price cell; shorts swap them.
        block2_3_2.setText(isLong ? gainText2 : gainText);
        priceCellThree.setText(isLong ? gainText : gainText2);

        // Auto-mode price cells are editable and shown in black, while manual mode shows the live
        // close in white.
        block2_3_1.setTextColor(isAutoTrade ? Color.BLACK : Color.WHITE);
        block2_3_2.setTextColor(Color.WHITE);
        bearishNameLabel.setTextColor(Color.WHITE);
        bearishPriceLabel.setTextColor(Color.WHITE);
        lossLimitText.setTextColor(ColorPalette.lossColor);
        gainValueText.setTextColor(ColorPalette.profitColor);
        priceCellThree.setTextColor(Color.WHITE);
        midPanelText.setTextColor(Color.WHITE);
        lowerPanelText.setTextColor(Color.WHITE);
        
        // Only the refresh for the current mode does any work; the other returns at once.
        refreshAutoTrade();
        refreshManualTrade();
        addToActionList(stockCode);
        updateSignalFlags();
        updateButtonStates();
        updateActionPlan();

        // Hides exit and entry cells whose trigger price is empty, and the loss and profit exit
        // cells when those prices are not positive.
        if (!isLong ? bearishText.equals("") : bullishText.equals("")) {
            block3_4_5.setVisibility(View.INVISIBLE);
        }

        if (isLong ? bearishText.equals("") : bullishText.equals("")) {
            block3_4_4.setVisibility(View.INVISIBLE);
        }

        if (isLong ? gainText.equals("") : gainText2.equals("")) {
            block3_4_3.setVisibility(View.INVISIBLE);
        }

        if (profit <= 0) {
            block3_4_2.setVisibility(View.INVISIBLE);
        }

        if (loss <= 0) {
            block3_4_1.setVisibility(View.INVISIBLE);
        }

        if (isLong ? bearishText.equals("") : bullishText.equals("")) {
        	block2Item44.setVisibility(View.INVISIBLE);
        }
        
        if (isLong ? bullishText.equals("") : bearishText.equals("")) {
            block2Item43.setVisibility(View.INVISIBLE);
        }
        
        if (isLong ? gainText2.equals("") : gainText.equals("")) {
            block2Item42.setVisibility(View.INVISIBLE);
        }
        

        // Costs are reloaded last, so refreshPrices works from the current holding.
        loadPortfolioData();
        refreshPrices();
    }


	// globe var. 

	
	private LinearLayout 			AutoTradeLayout;

	
	// 進場點位




	
	// 出場點位






	




	

	TextView subject;



	
	



	










	
	
	private void refreshAutoTrade(){
		
		// auto trade
		if(!isAutoTrade) return;
		// Placeholder text shown for a volume of 0.
		String noSet = this.getResources().getString(AppResources.StringRes.pieces_of);

		// A trade message reloads the stored volumes: a volume the user changed since the last
		// load and has not saved yet is kept over the stored one.
		HashMap<String, Object> shown = shownVolumes;
		// loaded is the live side map inside autoTradeSettings, so putting a field value into it
		// changes what the reads below return. Example: the last load showed an entry volume of 5,
		// the user typed 8 without saving, and preferences still hold 5. The snapshot 5 differs
		// from the field 8, so 8 is kept.
		loadVolumeSettings(stockCode, isLong);
		HashMap<String, Object> loaded = Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(isLong?"long":"short");
		shownVolumes = new HashMap<String, Object>(loaded);
		if (shown != null) {
			// The two arrays must list the same keys in the same order.
			String[] keys = {"volume_Profit", "volume_Loss", "volume_painGainValue", "volume_painStopValue", "volume_painBullish", "volume_painBearish", "volume_painBullish_out", "volume_painBearish_out", "volume_prePrice", "volume_prePrice_out"};
			int[] edits = {profitVolume, lossVolume, this.painGainValue, this.painStopValue, painBullishVolume, painBearishVolume, lastPainBullishOut, fourthTargetIndex, prePriceVolume, lastPrePriceOut};
			for (int i = 0; i < keys.length; i++)
				if (!shown.get(keys[i]).equals(edits[i])) loaded.put(keys[i], edits[i]);
		}
		
		int profitValue 	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Profit" );
		int lossValue   	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Loss" );
		int painGainValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painGainValue" );
		int painStopValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painStopValue" );
		int painBullish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish" );
		int painBearish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish" );
		
		int painBullishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish_out" );
		int painBearishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish_out" );
		
		int prePriceIn		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice" );
		int prePriceOut		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice_out" );
		   
		// Decodes the auto-mode encoding for display: 0 shows the placeholder, -999 the word for
		// all, -30 shows "30%", and a positive value the share count. The entry cells below show
		// the raw number.
		block3_4_0.setText(			"" + (isLong? (prePriceOut!=0?(prePriceOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(prePriceOut<0?( -prePriceOut+"%"):prePriceOut)):noSet):(  prePriceOut!=0?(prePriceOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(prePriceOut<0?( -prePriceOut+"%"):prePriceOut)):noSet) )   );
		block2Item41.setText( 		"" + (prePriceIn    == 0 ? noSet: prePriceIn));
		block2Item42.setText( 		"" + (isLong? (painStopValue != 0 ? painStopValue:noSet) : (painGainValue != 0? painGainValue: noSet)  ));
		// Entry cells 3 and 4 and exit cells 4 and 5 swap the bullish and bearish values by
		// direction.
		block2Item43.setText( 		"" + (isLong? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		block2Item44.setText( 		"" + (isLong==false? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		
		block3_4_1.setText(			"" + (lossValue     == 0 ? noSet: lossValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(lossValue<0?( -lossValue+"%"):lossValue) )   );
		block3_4_2.setText(			"" + (profitValue   == 0 ? noSet: profitValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(profitValue<0?( -profitValue+"%"):profitValue)));

		block3_4_3.setText(			"" + (isLong?( painGainValue != 0? (painGainValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painGainValue<0?(-painGainValue+"%"):painGainValue)):noSet ): ( painStopValue != 0? (painStopValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painStopValue<0?(-painStopValue+"%"):painStopValue)):noSet )) );
		block3_4_4.setText( 		"" + (isLong? (painBearishOut != 0 ? (painBearishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearishOut<0?(-painBearishOut+"%"):painBearishOut)):noSet)   : (painBullishOut != 0 ? (painBullishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullishOut<0?(-painBullishOut+"%"):painBullishOut)):noSet))   );
		block3_4_5.setText( 		"" + (isLong==false? (painBearishOut != 0 ? (painBearishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearishOut<0?(-painBearishOut+"%"):painBearishOut)):noSet)   : (painBullishOut != 0 ? (painBullishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullishOut<0?(-painBullishOut+"%"):painBullishOut)):noSet))   );
		
	
		// Grey for an unset volume, black for a set one.
		block3_4_0.setTextColor(	prePriceOut == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block2Item41.setTextColor( 	prePriceIn == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK  );
		block2Item42.setTextColor( 	isLong?(painStopValue == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK): (painGainValue == 0? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  );
		block2Item43.setTextColor( 	isLong? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block2Item44.setTextColor( 	isLong==false? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		
		block3_4_1.setTextColor( 	lossValue == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_2.setTextColor( 	profitValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_3.setTextColor( 	isLong? (painGainValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painStopValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block3_4_4.setTextColor( 	isLong? (painBearishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block3_4_5.setTextColor( 	isLong==false? (painBearishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
	
		// Writes the displayed values back to the fields, so they also form the baseline that the
		// next message compares against.
		this.profitVolume = profitValue;
		this.lossVolume   = lossValue;
		this.painGainValue = painGainValue;
		this.painStopValue = painStopValue;
		this.painBullishVolume= painBullish;
		this.painBearishVolume= painBearish;
		this.lastPainBullishOut= painBullishOut;
		this.fourthTargetIndex= painBearishOut;
		this.prePriceVolume = prePriceIn;
		this.lastPrePriceOut = prePriceOut;
	}
	
	
	/**
	 * Manual-mode counterpart of refreshAutoTrade. It reloads the "m_volume_" values without
	 * keeping unsaved edits, which is enough because every manual edit is saved at once.
	 */
	private void refreshManualTrade(){
		
		// manual trade
		if(isAutoTrade) return;
		String noSet = this.getResources().getString(AppResources.StringRes.pieces_of);

		loadMVolumeSettings(stockCode, isLong);
		
		int profitValue 	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Profit" );
		int lossValue   	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Loss" );
		int painGainValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painGainValue" );
		int painStopValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painStopValue" );
		int painBullish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish" );
		int painBearish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish" );
		
		int painBullishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish_out" );
		int painBearishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish_out" );
		
		int prePriceIn		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice" );
		int prePriceOut		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice_out" );
		   
		block2Item41.setText( 		"" + (prePriceIn    == 0 ? noSet: prePriceIn));
		block2Item42.setText( 		"" + (isLong? (painStopValue != 0 ? painStopValue:noSet) : (painGainValue != 0? painGainValue: noSet)  ));
		block2Item43.setText( 		"" + (isLong? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		block2Item44.setText( 		"" + (isLong==false? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		
		
		
		// The manual exit volume is always a share count, so it is shown raw.
		block3_4_0.setText(			"" + (prePriceOut    == 0 ? noSet: prePriceOut ));
		block3_4_1.setText(			"" + (lossValue     == 0 ? noSet: lossValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(lossValue<0?( -lossValue+"%"):lossValue) )   );
		block3_4_2.setText(			"" + (profitValue   == 0 ? noSet: profitValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(profitValue<0?( -profitValue+"%"):profitValue)));
		
		block3_4_3.setText(			"" + (isLong?( painGainValue != 0? (painGainValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painGainValue<0?(-painGainValue+"%"):painGainValue)):noSet ): ( painStopValue != 0? (painStopValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painStopValue<0?(-painStopValue+"%"):painStopValue)):noSet )) );
		// Cells 3_4_4 and 3_4_5 show the bearish and bullish exit values, swapped by direction.
		block3_4_4.setText( 		"" + (isLong? (painBearishOut != 0 ? (painBearishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearishOut<0?(-painBearishOut+"%"):painBearishOut)):noSet)   : (painBullishOut != 0 ? (painBullishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullishOut<0?(-painBullishOut+"%"):painBullishOut)):noSet))   );
		block3_4_5.setText( 		"" + (isLong==false? (painBearishOut != 0 ? (painBearishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearishOut<0?(-painBearishOut+"%"):painBearishOut)):noSet)   : (painBullishOut != 0 ? (painBullishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullishOut<0?(-painBullishOut+"%"):painBullishOut)):noSet))   );
		
	
		block2Item41.setTextColor( 	prePriceIn == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK  );
		block2Item42.setTextColor( 	isLong?(painStopValue == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK): (painGainValue == 0? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  );
		block2Item43.setTextColor( 	isLong? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block2Item44.setTextColor( 	isLong==false? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
	
		block3_4_0.setTextColor(	prePriceOut == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_1.setTextColor( 	lossValue 	== 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_2.setTextColor( 	profitValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_3.setTextColor( 	isLong? (painGainValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painStopValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block3_4_4.setTextColor( 	isLong? (painBearishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block3_4_5.setTextColor( 	isLong==false? (painBearishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		
		// current
		this.profitVolume 	= profitValue;
		this.lossVolume   	= lossValue;
		this.painGainValue 	= painGainValue;
		this.painStopValue 	= painStopValue;
		this.painBullishVolume= painBullish;
		this.painBearishVolume= painBearish;
		this.lastPainBullishOut= painBullishOut;
		this.fourthTargetIndex= painBearishOut;
		this.prePriceVolume = prePriceIn;
		this.lastPrePriceOut = prePriceOut;
	}
	
	
	/**
	 * Sets the four entry button labels to buy or short, shows the controls for the current mode
	 * and puts the mode's name in the heading.
	 */
	private void setViewStatu(){

    	// button labels follow the long/short direction
    	actionButtonOne.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short) );
        actionButtonTwo.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short) );
        actionButtonThree.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short) );
        actionButtonFour.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short)   );

        // Auto mode hides the first three buttons with INVISIBLE, which keeps their space, while
        // the fourth button stays visible. It shows autoTradeLayout and removes block3Auto with
        // GONE, which frees its space. Manual mode reverses this.
        if(isAutoTrade){
        	// Auto mode shows its save row instead of the per-trigger sell buttons.
        	actionButtonOne.setVisibility(View.INVISIBLE);
        	actionButtonTwo.setVisibility(View.INVISIBLE);
        	actionButtonThree.setVisibility(View.INVISIBLE);
        	autoTradeLayout.setVisibility(View.VISIBLE);
        	block3Auto.setVisibility(View.GONE);

        	subject.setText(getResources().getString(AppResources.StringRes.Q98K_auto_trade));
        }else{
        	actionButtonOne.setVisibility(View.VISIBLE);
        	actionButtonTwo.setVisibility(View.VISIBLE);
        	actionButtonThree.setVisibility(View.VISIBLE);
        	autoTradeLayout.setVisibility(View.GONE);
        	block3Auto.setVisibility(View.VISIBLE);

        	subject.setText(getResources().getString(AppResources.StringRes.Q98K_man_trade));
        }
    }
	

    

   




    

   










    
    /**
     * Runs on the UI thread. It shows the close, the change (close minus getLastPrice) and the
     * change in percent, or "----" for all three when any of them cannot be formatted. In manual
     * mode it also copies the close into the order price cells and recomputes both order amounts,
     * so 2 lots at 50 on the Taiwan market give 100000.
     */
    private void refreshPrices2() {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (stock == null) {
                    stock = PortfolioManager.cacheBySymbol.get(stockCode);
                }
                if (stock == null){
                    return;
                }
                if (quote == null) {
                    quote = stock.realtime;
                }
                float change = quote.getClosePrice() - quote.getLastPrice();
                if (!PriceFormatter.formatPrice(stockCode, change).equals("----")
                        && !PriceFormatter.formatPrice(stockCode, quote.getLastPrice()).equals("----")
                        && !PriceFormatter.formatPrice(stockCode, quote.getClosePrice()).equals("----")) {
                    lastPriceView.setText(PriceFormatter.formatPrice(stockCode, quote.getClosePrice()));
                    if(!isAutoTrade){
                        block2_3_1.setText(PriceFormatter.formatPrice(stockCode, quote.getClosePrice()));
                        block3_3_0.setText(PriceFormatter.formatPrice(stockCode, quote.getClosePrice()));
                        bidPriceView.setText(PriceFormatter.formatPrice(stockCode, quote.getClosePrice()));
                        askPriceView.setText(PriceFormatter.formatPrice(stockCode, quote.getClosePrice()));
                        lastPrice = quote.getClosePrice();
                        if (Quadetec.isTaiwanMarket()) {
                            buyAmount = prePriceVolume * quote.getClosePrice() * 1000.0F;    
                        } else {
                            buyAmount = prePriceVolume * quote.getClosePrice();
                        }
                        if (Quadetec.isTaiwanMarket()) {
                            orderAmount = lastPrePriceOut * quote.getClosePrice() * 1000.0F;
                        } else {
                            orderAmount = lastPrePriceOut * quote.getClosePrice();
                        }
                        amountText.setText(NumberFormats.formatGroupedInteger(Float.valueOf(buyAmount)));
                        block3_7_2Alt.setText(NumberFormats.formatGroupedInteger(Float.valueOf(orderAmount)));
                    }
                    changeView.setText(PriceFormatter.formatPrice(stockCode, change));
                    // The percentage is computed from the formatted values, so it matches the
                    // rounding shown on screen.
                    changePercentView.setText(PriceFormatter.formatChange(Float.parseFloat(PriceFormatter.formatPrice(stockCode, change)), Float.parseFloat(PriceFormatter.formatPrice(stockCode, quote.getLastPrice())), true, true));
                } else {
                    lastPriceView.setText("----");
                    changeView.setText("----");
                    changePercentView.setText("----");
                    if(!isAutoTrade){
                        block2_3_1.setText("----");
                        block3_3_0.setText("----");
                        bidPriceView.setText("----");
                        amountText.setText("----");
                        askPriceView.setText("----");
                        block3_7_2Alt.setText("----");
                        lastPrice = 0.0f;
                    }
                }
                lastPriceView.setTextColor(Color.WHITE);
                
                block2_3_1.setTextColor(isAutoTrade ? Color.BLACK : Color.WHITE);
                block3_3_0.setTextColor(isAutoTrade ? Color.BLACK : Color.WHITE);
               
                applyPriceColor(quote, changeView , 0);
                applyPriceColor(quote, changePercentView , 0);
               
            }
        });
    }
    
    /**
     * Colours a price view. A close equal to getAuxPriceA gets white text on the up background,
     * and one equal to getAskPrice white text on the down background. Otherwise the background is
     * cleared, and when defaultColor is 0 (Color.TRANSPARENT) the text colour is picked from the
     * values. A zero close shows blue text.
     */
    private void applyPriceColor(RealtimeQuoteCache q, final TextView v, int defaultColor) {
        float lastValue = q.getClosePrice();
        if(lastValue!=0){
            float preValue = q.getLastPrice();
            float upLimit = q.getAuxPriceA();
            float downLimit = q.getAskPrice();
            if(lastValue == upLimit){
                v.setTextColor(Color.WHITE);
                v.setBackgroundColor(ColorPalette.upTextColor);
            } else if(lastValue == downLimit){
                v.setTextColor(Color.WHITE);
                v.setBackgroundColor(ColorPalette.downTextColor);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setTextColor(defaultColor==Color.TRANSPARENT ? ColorPalette.pickChangeColorByValue(preValue, upLimit, downLimit, lastValue) : defaultColor);
            }
        }else{
          v.setTextColor(Color.BLUE);    
          v.setBackgroundColor(ColorPalette.transparentColor);
        }
       
    }
    






































    private FontFitTextView lossLimitView;
    private FontFitTextView gainValueView;















    private FontFitTextView block3M0;





    private ListViewHeadScroll listViewHeadScroll1;


    private LinearLayout linearLayout3_0;
    private LinearLayout linearLayout3_1;
    private LinearLayout linearLayout3_2;
    private LinearLayout linearLayout3_3;
    private LinearLayout linearLayout3_4;
    private LinearLayout linearLayout3_5;


















    private LinearLayout block3;





































    private FontFitTextView block3_7_1Alt;
    private View block2_4_3Alt;
    private View block3_4_3Alt;
    private View block2_3_3Alt;
    private View block3_3_3Alt;


    private FontFitTextView block2_7_2Alt;




    private FontFitTextView block3_8_2Alt;









    TextView block2Title;












    /**
     * Binds the views of the inflated layout and attaches the shared click listener. The
     * order-panel views exist only in the manual layout and are bound only then, while the price
     * cells open their dialogs only in auto mode. actionPlanFlags is created here, so
     * updateSignalFlags and updateButtonStates need initViews to have run.
     */
    private void initViews() {
        subject = (TextView) findViewById(R.id.subject);
        fitLabel = (FontFitTextView) findViewById(R.id.stock_name);
        lastPriceView = (FontFitTextView) findViewById(R.id.stock_price);
        changeView = (FontFitTextView) findViewById(R.id.stock_price_diff);
        changePercentView = (FontFitTextView) findViewById(R.id.stock_price_diff_per);
        lastPriceView = (FontFitTextView) findViewById(R.id.stock_price);
        blockQuoted = (LinearLayout) findViewById(R.id.block_quoted);
        block1_1 = (LinearLayout) findViewById(R.id.block_1_1);
        block1_2 = (LinearLayout) findViewById(R.id.block_1_2);
        block2_3_1 = (FontFitTextView) findViewById(R.id.block_2_3_1);
        block2_3_2 = (FontFitTextView) findViewById(R.id.block_2_3_2);
        bearishNameLabel = (FontFitTextView) findViewById(R.id.block_2_3_3);
        bearishPriceLabel = (FontFitTextView) findViewById(R.id.block_2_3_4);
        block3_4_1 = (FontFitTextView) findViewById(R.id.block_3_4_1);
        block3_4_2 = (FontFitTextView) findViewById(R.id.block_3_4_2);
        block3_4_3 = (FontFitTextView) findViewById(R.id.block_3_4_3);
        block3_4_4 = (FontFitTextView) findViewById(R.id.block_3_4_4);
        block3_4_5 = (FontFitTextView) findViewById(R.id.block_3_4_5);

        firstPanelLeft = (LinearLayout) findViewById(R.id.LinearLayout1_1);
        firstPanelMiddleLeft = (LinearLayout) findViewById(R.id.LinearLayout1_2);
        firstPanelMiddleRight = (LinearLayout) findViewById(R.id.linearInventory);
        firstPanelRight = (LinearLayout) findViewById(R.id.linearOverage);
        listViewHeadScroll1 = (ListViewHeadScroll) findViewById(R.id.listViewHeadScroll1);
        headerListScroll = (ListViewHeadScroll) findViewById(R.id.listViewHeadScroll2);
        bodyListScroll = (ListViewHeadScroll) findViewById(R.id.listViewHeadScroll3);


        linearLayout2_1 = (LinearLayout) findViewById(R.id.LinearLayout2_1);
        linearLayout2_2 = (LinearLayout) findViewById(R.id.LinearLayout2_2);
        linearLayout2_3 = (LinearLayout) findViewById(R.id.LinearLayout2_3);
        linearLayout2_4 = (LinearLayout) findViewById(R.id.LinearLayout2_4);


        block3_1 = (LinearLayout) findViewById(R.id.block_3_1);
        block2_1 = (LinearLayout) findViewById(R.id.block_2_1);
        block2_3 = (LinearLayout) findViewById(R.id.block_2_3);

        block2_2 = (LinearLayout) findViewById(R.id.block_2_2);
        block3_2 = (LinearLayout) findViewById(R.id.block_3_2);
        block3_3 = (LinearLayout) findViewById(R.id.block_3_3);
        block3_4 = (LinearLayout) findViewById(R.id.block_3_4);
        autoTradeLayout = (LinearLayout) findViewById(R.id.block_3_maunal);
        block3Auto = (LinearLayout) findViewById(R.id.block_3_Auto);
        block2_3V1 = (LinearLayout) findViewById(R.id.block_2_3_V1);
        block2_3V2 = (LinearLayout) findViewById(R.id.block_2_3_V2);
        block2_3V3 = (LinearLayout) findViewById(R.id.block_2_3_V3);
        block2_3V4 = (LinearLayout) findViewById(R.id.block_2_3_V4);
        block2_3V1In = (LinearLayout) findViewById(R.id.block_2_3_V1IN);
        block3_4_0 = (FontFitTextView) findViewById(R.id.block_3_4_0);
        headerScroll = (HorizontalScrollView) findViewById(R.id.block_3_ScrollView);


        // the order views exist only in the non-auto-trade layout
        if (!isAutoTrade) {
            block2_3V1Alt = (LinearLayout) findViewById(R.id.block_2_3_V1_);
            block2_3V2Alt = (LinearLayout) findViewById(R.id.block_2_3_V2_);
            block2_3V3Alt = (LinearLayout) findViewById(R.id.block_2_3_V3_);
            block2_4_2Alt = (FontFitTextView) findViewById(R.id.block_2_4_2_);
            block2_4_3Alt = (FontFitTextView) findViewById(R.id.block_2_4_3_);
            block2_3_2Alt = (FontFitTextView) findViewById(R.id.block_2_3_2_);
            block2_3_3Alt = (FontFitTextView) findViewById(R.id.block_2_3_3_);
            bidPriceView = (FontFitTextView) findViewById(R.id.block_2_5_2_);
            block2_6_2Alt = (FontFitTextView) findViewById(R.id.block_2_6_2_);
            amountText = (FontFitTextView) findViewById(R.id.block_2_7_2_);
            block2_8_2Alt = (FontFitTextView) findViewById(R.id.block_2_8_2_);
            block2_5_3Alt = (Button) findViewById(R.id.block_2_5_3_);
            block2Order = (LinearLayout) findViewById(R.id.block_2_order);


            block2_3_1Alt = (FontFitTextView) findViewById(R.id.block_2_3_1_);
            block2_4_1Alt = (FontFitTextView) findViewById(R.id.block_2_4_1_);
            block2_5_1Alt = (FontFitTextView) findViewById(R.id.block_2_5_1_);
            block2_6_1Alt = (FontFitTextView) findViewById(R.id.block_2_6_1_);
            block2_7_1Alt = (FontFitTextView) findViewById(R.id.block_2_7_1_);


            block3_3_1Alt = (FontFitTextView) findViewById(R.id.block_3_3_1_);
            block3_4_1Alt = (FontFitTextView) findViewById(R.id.block_3_4_1_);
            block3_5_1Alt = (FontFitTextView) findViewById(R.id.block_3_5_1_);
            block3_6_1Alt = (FontFitTextView) findViewById(R.id.block_3_6_1_);
            block3_7_1Alt = (FontFitTextView) findViewById(R.id.block_3_7_1_);
            actionLabel = (FontFitTextView) findViewById(R.id.block_3_m_0);
            linearLayout2_1Alt = (LinearLayout) findViewById(R.id.LinearLayout2_1_);
            linearLayout2_2Alt = (LinearLayout) findViewById(R.id.LinearLayout2_2_);
            linearLayout3_1Alt = (LinearLayout) findViewById(R.id.LinearLayout3_1_);
            linearLayout3_2Alt = (LinearLayout) findViewById(R.id.LinearLayout3_2_);

            block3_3V1Alt = (LinearLayout) findViewById(R.id.block_3_3_V1_);
            block3_3V2Alt = (LinearLayout) findViewById(R.id.block_3_3_V2_);
            block3_3V3Alt = (LinearLayout) findViewById(R.id.block_3_3_V3_);
            block3Order = (LinearLayout) findViewById(R.id.block_3_order);
            block3_4_2Alt = (FontFitTextView) findViewById(R.id.block_3_4_2_);
            block3_4_3Alt = (FontFitTextView) findViewById(R.id.block_3_4_3_);
            block3_3_2Alt = (FontFitTextView) findViewById(R.id.block_3_3_2_);
            block3_3_3Alt = (FontFitTextView) findViewById(R.id.block_3_3_3_);
            askPriceView = (FontFitTextView) findViewById(R.id.block_3_5_2_);
            block3_6_2Alt = (FontFitTextView) findViewById(R.id.block_3_6_2_);
            block3_7_2Alt = (FontFitTextView) findViewById(R.id.block_3_7_2_);
            block3_8_2Alt = (FontFitTextView) findViewById(R.id.block_3_8_2_);
            block3_5_3Alt = (Button) findViewById(R.id.block_3_5_3_);
            block3Order = (LinearLayout) findViewById(R.id.block_3_order);
        }
        block3_2Simulation = (RelativeLayout) findViewById(R.id.block_3_2_simulation);
        headerScroll = (HorizontalScrollView) findViewById(R.id.block_3_ScrollView);
        cornerIcon = (ImageView) findViewById(R.id.image_scroll);
        block2 = (LinearLayout) findViewById(R.id.block_2);
        actionLayout = (LinearLayout) findViewById(R.id.block_3);
        linearLayout3_0 = (LinearLayout) findViewById(R.id.LinearLayout3_0);
        linearLayout3_1 = (LinearLayout) findViewById(R.id.LinearLayout3_1);
        linearLayout3_2 = (LinearLayout) findViewById(R.id.LinearLayout3_2);
        linearLayout3_3 = (LinearLayout) findViewById(R.id.LinearLayout3_3);

        linearLayout3_4 = (LinearLayout) findViewById(R.id.LinearLayout3_4);
        linearLayout3_5 = (LinearLayout) findViewById(R.id.LinearLayout3_5);
        linearBlock3_4_1 = (LinearLayout) findViewById(R.id.linear_block_3_4_1);
        linearBlock3_4_2 = (LinearLayout) findViewById(R.id.linear_block_3_4_2);
        linearBlock3_4_3 = (LinearLayout) findViewById(R.id.linear_block_3_4_3);
        linearBlock3_4_4 = (LinearLayout) findViewById(R.id.linear_block_3_4_4);
        linearBlock3_4_5 = (LinearLayout) findViewById(R.id.linear_block_3_4_5);
        linearBlock3_4_0 = (LinearLayout) findViewById(R.id.linear_block_3_4_0);
        // The panel columns and order buttons belong to the manual layout, while the price-row
        // columns belong to the auto layout.
        if (!isAutoTrade) {
            block2_1Alt = (LinearLayout) findViewById(R.id.block_2_1_);
            block2_2Alt = (LinearLayout) findViewById(R.id.block_2_2_);
            block2Alt = (LinearLayout) findViewById(R.id.block_2_);
            block3Alt = (LinearLayout) findViewById(R.id.block_3_);
            block3_1Alt = (LinearLayout) findViewById(R.id.block_3_1_);
            block3_2Alt = (LinearLayout) findViewById(R.id.block_3_2_);


            compactColumnOne   = (LinearLayout) findViewById(R.id.linear_block_3_Auto_0);
            compactColumnTwo = (LinearLayout) findViewById(R.id.linear_block_3_Auto_1);
            compactColumnThree = (LinearLayout) findViewById(R.id.linear_block_3_Auto_2);
            compactColumnFour  = (LinearLayout) findViewById(R.id.linear_block_3_Auto_3);
            compactColumnFive    = (LinearLayout) findViewById(R.id.linear_block_3_Auto_4);
            compactColumnSix     = (LinearLayout) findViewById(R.id.linear_block_3_Auto_5);

            block3TitleAlt=(TextView)findViewById(R.id.block3_title_);
            block2TitleAlt=(TextView)findViewById(R.id.block2_title_);
            btnBlock2Order = (Button) findViewById(R.id.btn_block_2_order);
            btnBlock3Order = (Button) findViewById(R.id.btn_block_3_order);
        } else {
            linearBlock3_3_0 = (LinearLayout) findViewById(R.id.linear_block_3_3_0);
            linearBlock3_3_1 = (LinearLayout) findViewById(R.id.linear_block_3_3_1);
            linearBlock3_3_2 = (LinearLayout) findViewById(R.id.linear_block_3_3_2);
            linearBlock3_3_3 = (LinearLayout) findViewById(R.id.linear_block_3_3_3);
            linearBlock3_3_4 = (LinearLayout) findViewById(R.id.linear_block_3_3_4);
            linearBlock3_3_5 = (LinearLayout) findViewById(R.id.linear_block_3_3_5);
        }

        block2Item41 = (FontFitTextView) findViewById(R.id.block_2_4_1);
        block2Item42 = (FontFitTextView) findViewById(R.id.block_2_4_2);
        block2Item43 = (FontFitTextView) findViewById(R.id.block_2_4_3);
        block2Item44 = (FontFitTextView) findViewById(R.id.block_2_4_4);

        actionButtonOne = (Button) findViewById(R.id.block_2_5_1);

        actionButtonTwo = (Button) findViewById(R.id.block_2_5_2);

        actionButtonThree = (Button) findViewById(R.id.block_2_5_3);
        actionButtonFour = (Button) findViewById(R.id.block_2_5_4);
        block3Manual1 = (Button) findViewById(R.id.block_3_maunal_1);
        block3M1 = (FontFitTextView) findViewById(R.id.block_3_m_1);
        block3M2 = (FontFitTextView) findViewById(R.id.block_3_m_2);
        block3M3 = (FontFitTextView) findViewById(R.id.block_3_m_3);
        block3M4 = (FontFitTextView) findViewById(R.id.block_3_m_4);
        block3M5 = (FontFitTextView) findViewById(R.id.block_3_m_5);
        itemInventory = (FontFitTextView) findViewById(R.id.item_inventory);
        detailsText = (FontFitTextView) findViewById(R.id.overage);
        block3_3_0 = (FontFitTextView) findViewById(R.id.block_3_3_0);
        lossLimitText = (FontFitTextView) findViewById(R.id.block_3_3_1);

        gainValueText = (FontFitTextView) findViewById(R.id.block_3_3_2);
        priceCellThree = (FontFitTextView) findViewById(R.id.block_3_3_3);
        midPanelText = (FontFitTextView) findViewById(R.id.block_3_3_4);
        lowerPanelText = (FontFitTextView) findViewById(R.id.block_3_3_5);
        nameView = (TextView)findViewById(R.id.block2_title);
        block3Title=(TextView) findViewById(R.id.block3_title);

        title2_1 = (FontFitTextView) findViewById(R.id.title_2_1);
        footerLabelOne = (FontFitTextView) findViewById(R.id.title_2_2);
        footerLabelTwo = (FontFitTextView) findViewById(R.id.title_2_3);
        lowMoreLabel = (FontFitTextView) findViewById(R.id.title_2_4);

        sizedTextOne = (TextView) findViewById(R.id.title_3_1);
        lossLabel = (TextView) findViewById(R.id.title_3_2);
        highLabel = (TextView) findViewById(R.id.title_3_3);
        lowMoreLabel2 = (TextView) findViewById(R.id.title_3_4);
        highMoreLabel2 = (TextView) findViewById(R.id.title_3_5);


        blockQuoted.setOnClickListener(buttonClickListener);
        block2Item41.setOnClickListener(buttonClickListener);
        block3_4_0.setOnClickListener(buttonClickListener);
        block2Item42.setOnClickListener(buttonClickListener);
        block2Item43.setOnClickListener(buttonClickListener);
        block2Item44.setOnClickListener(buttonClickListener);
        actionButtonFour.setOnClickListener(buttonClickListener);
        block3_4_1.setOnClickListener(buttonClickListener);
        block3_4_2.setOnClickListener(buttonClickListener);
        block3_4_3.setOnClickListener(buttonClickListener);
        block3_4_4.setOnClickListener(buttonClickListener);
        block3_4_5.setOnClickListener(buttonClickListener);
        block3Manual1.setOnClickListener(buttonClickListener);

        actionButtonOne.setOnClickListener(buttonClickListener);
        actionButtonTwo.setOnClickListener(buttonClickListener);
        actionButtonThree.setOnClickListener(buttonClickListener);
        block3M1.setOnClickListener(buttonClickListener);
        block3M2.setOnClickListener(buttonClickListener);
        block3M3.setOnClickListener(buttonClickListener);
        block3M4.setOnClickListener(buttonClickListener);
        // Manual mode also wires the panel buttons; auto mode makes the two price cells editable.
        if (!isAutoTrade) {
            block3_4_0.setOnClickListener(buttonClickListener);

            block2_5_1Alt.setOnClickListener(buttonClickListener);
            compactColumnOne.setOnClickListener(buttonClickListener);
            block3_5_1Alt.setOnClickListener(buttonClickListener);
            btnBlock2Order.setOnClickListener(buttonClickListener);
            btnBlock3Order.setOnClickListener(buttonClickListener);

            block3M5.setOnClickListener(buttonClickListener);


        }else{
            block2_3_1.setOnClickListener(buttonClickListener);
            block3_3_0.setOnClickListener(buttonClickListener);

        }


        // Starts with all signals false until updateSignalFlags runs.
        actionPlanFlags = new Q98_ActionPlanActivity.ActionPlanFlags();
    }


    public static HashMap<String, HashMap<String, HashMap<String, Object>>> tradeDataMap = new HashMap<>();





















































    /**
     * Sizes blocks from the screen size. On a 1080 × 1920 screen blockWidth is 540 and the quarter
     * columns 270, the manual buy block is 691 pixels high and the order panels 1344. Layout
     * listeners then fit the exit rows to measured heights, and a label font shrinks until it
     * fits.
     */
    private void applyLayoutSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        final int blockWidth = displayWidth / 2;
        final int blockWidthMain = displayWidth / 3;
        final int blockWidthAlt = displayWidth / 4;

        if(!isAutoTrade){
            block2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (displayHeight * 0.36)));

            block2Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (displayHeight * 0.7)));
            actionLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            block3Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (displayHeight * 0.7)));
            block2Order.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));
            block3Order.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));

            // Row height in the order panels is 18% of the panel height left after its two header
            // rows. For a 1920-pixel screen and a panelDHeight of 100 that is (1344 − 200) × 0.18
            // = 205.
            LinearLayout.LayoutParams lpPanel2_3 = new LinearLayout.LayoutParams(
                    Q98_ActionPlan_V2.pageSize, (int) ((displayHeight * 0.7 -
            Q98_ActionPlan_V2.panelDHeight*2) * 0.18));
            lpPanel2_3.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams lpPanel2_7 = new LinearLayout.LayoutParams(
                    Q98_ActionPlan_V2.pageSize*2, (int) ((displayHeight * 0.7 -
            Q98_ActionPlan_V2.panelDHeight*2) * 0.18));
            lpPanel2_7.gravity = Gravity.CENTER;
            block2_3_1Alt.setLayoutParams(lpPanel2_3);
            block2_4_1Alt.setLayoutParams(lpPanel2_3);
            block2_5_1Alt.setLayoutParams(lpPanel2_3);
            block2_6_1Alt.setLayoutParams(lpPanel2_3);
            block2_7_1Alt.setLayoutParams(lpPanel2_7);

            block2_3_2Alt.setLayoutParams(lpPanel2_3);
            block2_4_2Alt.setLayoutParams(lpPanel2_3);
            block3_3_1Alt.setLayoutParams(lpPanel2_3);
            block3_3_2Alt.setLayoutParams(lpPanel2_3);
            block3_4_1Alt.setLayoutParams(lpPanel2_7);
            block3_4_2Alt.setLayoutParams(lpPanel2_3);

            block2_8_2Alt.setLayoutParams(lpPanel2_3);
            block3_5_1Alt.setLayoutParams(lpPanel2_3);

            block3_6_1Alt.setLayoutParams(lpPanel2_3);
            block3_7_1Alt.setLayoutParams(lpPanel2_3);
            block3_8_2Alt.setLayoutParams(lpPanel2_7);

            block2_6_2Alt.setLayoutParams(lpPanel2_3);
            block3_6_2Alt.setLayoutParams(lpPanel2_3);
            block3_7_2Alt.setLayoutParams(lpPanel2_3);
            bidPriceView.setLayoutParams(lpPanel2_3);
            amountText.setLayoutParams(lpPanel2_7);
            askPriceView.setLayoutParams(lpPanel2_3);

            }
        // Header rows use the shared panel heights, so they line up with the other action-plan
        // screens.
        block2_1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelDHeight));
        block3_1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelDHeight));

        LinearLayout.LayoutParams blockLayoutWrap = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelBeHeight);
        blockLayoutWrap.gravity = Gravity.CENTER;
        block2_2.setLayoutParams(blockLayoutWrap);
        block3_2.setLayoutParams(blockLayoutWrap);

        RelativeLayout.LayoutParams simulationLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Q98_ActionPlan_V2.panelBeHeight);
        simulationLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        block3_2Simulation.setLayoutParams(simulationLayout);


        // The scroll hint icon is one third of a list row high and pinned to the bottom-right
        // corner.
        int height = (int) getResources().getDimension(AppResources.DimenRes.q98_listview_item_height) / 3;
        RelativeLayout.LayoutParams logoLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  height);
        logoLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cornerIcon.setLayoutParams(logoLayout);

        //initial parameter layout
        LinearLayout.LayoutParams lpText1 = new LinearLayout.LayoutParams(
                Q98_ActionPlan_V2.pageSize, Q98_ActionPlan_V2.pageIndex);
        lpText1.gravity = Gravity.CENTER;

        if(isAutoTrade){
             block2_3_1.setLayoutParams(lpText1);
            block2_3_2.setLayoutParams(lpText1);
            bearishNameLabel.setLayoutParams(lpText1);
            bearishPriceLabel.setLayoutParams(lpText1);

            block3_3_0.setLayoutParams(lpText1);
            lossLimitText.setLayoutParams(lpText1);
            gainValueText.setLayoutParams(lpText1);
            priceCellThree.setLayoutParams(lpText1);
            midPanelText.setLayoutParams(lpText1);
            lowerPanelText.setLayoutParams(lpText1);

            linearBlock3_3_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearBlock3_3_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        }

        block2Item41.setLayoutParams(lpText1);
        block2Item42.setLayoutParams(lpText1);
        block2Item43.setLayoutParams(lpText1);
        block2Item44.setLayoutParams(lpText1);
        block3_4_5.setLayoutParams(lpText1);

        if(isAutoTrade){
            block3_3_0.setLayoutParams(lpText1);
            lossLimitText.setLayoutParams(lpText1);
            gainValueText.setLayoutParams(lpText1);
            priceCellThree.setLayoutParams(lpText1);
            midPanelText.setLayoutParams(lpText1);
            lowerPanelText.setLayoutParams(lpText1);

            block3_4_0.setLayoutParams(lpText1);
            block3_4_1.setLayoutParams(lpText1);
            block3_4_2.setLayoutParams(lpText1);
            block3_4_3.setLayoutParams(lpText1);
            block3_4_4.setLayoutParams(lpText1);
        }else{

            block3_4_0.setLayoutParams(lpText1);
            block3_4_1.setLayoutParams(lpText1);
            block3_4_2.setLayoutParams(lpText1);
            block3_4_3.setLayoutParams(lpText1);
            block3_4_4.setLayoutParams(lpText1);
        }
        actionButtonOne.setLayoutParams(lpText1);
        actionButtonTwo.setLayoutParams(lpText1);
        actionButtonThree.setLayoutParams(lpText1);
        actionButtonFour.setLayoutParams(lpText1);

        block3M1.setLayoutParams(lpText1);
        block3M2.setLayoutParams(lpText1);
        block3M3.setLayoutParams(lpText1);
        block3M4.setLayoutParams(lpText1);
        block3M5.setLayoutParams(lpText1);

        if(!isAutoTrade){
            actionLabel.setLayoutParams(lpText1);
           }

                // Records block heights, skipping unchanged sizes and any pass made while a dialog
                // is open.
                block1_2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if(dialogOpen)
                            return;
                        if(blockHeightOne == bottom - top)
                            return;
                        blockHeightOne = bottom - top;

                    }
                });

                blockQuoted.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if(dialogOpen)
                            return;
                        if(blockHeightTwo == bottom - top)
                            return;
                        blockHeightTwo = bottom - top;
                    }
                });

                // The exit rows follow the height of this block: 1.5 times it in auto mode, so 80
                // becomes 120, and equal to it in manual mode.
                block1_1.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (dialogOpen)
                            return;
                        if (blockHeightThree == bottom - top)
                            return;
                        blockHeightThree = bottom - top;

                        if(isAutoTrade){
                            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, blockHeightThree)
                                    .gravity = Gravity.CENTER;
                            block3_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree+ blockHeightThree/2));
                            block3_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree + blockHeightThree / 2));
                        }else{
                            block3_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree));
                            block3_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    blockHeightThree));
                        }

                        autoTradeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                Q98_ActionPlan_V2.panelDHeight));
                        block3Auto.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
                    }
                });



        // Width and height are recorded before the dialogOpen test, so a pass during a dialog
        // still counts as seen. After the first fit, dialogOpen is set, which also stops the other
        // listeners from resizing.
        block3_4_1.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (lastWidth == right - left && lastHeight == bottom - top)
                    return;
                lastWidth = right - left;
                lastHeight = bottom - top;

                if(dialogOpen)
                    return;

                block3_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        lastHeight));
                block3_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        lastHeight));
                dialogOpen = true;
            }
        });

        headerListScroll
                .setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));

        // Four half-width columns inside a horizontal scroller of screen width.
        firstPanelLeft.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        firstPanelMiddleLeft.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        firstPanelMiddleRight.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        firstPanelRight.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));

        bodyListScroll
                .setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));

        // The four price columns take a quarter of the width each, so they fill the screen without
        // scrolling.
        block2_3V1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        block2_3V2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        block2_3V3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        block2_3V4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        linearLayout2_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        linearLayout2_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        linearLayout2_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
        linearLayout2_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        if(!isAutoTrade){
            block2_3V1Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
            block2_3V2Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
            block3_3V1Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
            block3_3V2Alt.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, LayoutParams.MATCH_PARENT));
        }

        LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT);
        center.gravity = Gravity.CENTER;
        block2_3V1In.setLayoutParams(center);

        if(isAutoTrade){
            linearLayout3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearBlock3_4_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearLayout3_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        }else{

            linearLayout3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt,LayoutParams.MATCH_PARENT));
            linearLayout3_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearLayout3_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            block3_3_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            lossLimitText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            gainValueText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            priceCellThree.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            midPanelText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearBlock3_4_0.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_1.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_2.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_3.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_4.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            compactColumnOne.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnTwo.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnThree.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnFour.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnFive.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            linearLayout3_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

            lowerPanelText.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            linearBlock3_4_5.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));
            compactColumnSix.setLayoutParams(new LinearLayout.LayoutParams(blockWidthAlt, LayoutParams.MATCH_PARENT));

        }
        if(!isAutoTrade){
            block2_1Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));
            linearLayout3_1Alt.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));
            linearLayout2_1Alt.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LayoutParams.MATCH_PARENT));
            block3_1Alt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Q98_ActionPlan_V2.panelDHeight));
            block3_2Alt.setLayoutParams(blockLayoutWrap);
        }
        /** Auto resize LossLabel */
        if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {

            // Shrinks the font 3 pixels at a time until the label's text fits its width. At 42
            // pixels, a label measuring 300 in a 280-pixel cell is tried at 39, then 36, and so
            // on. The same size is then applied to the sibling labels so the row stays uniform.
            lossLabel.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    orderCount = right-left;
                    Paint paint = new Paint();
                    paint.set(lossLabel.getPaint());
                    float fontSize = lossLabel.getTextSize();
                    paint.setTextSize(fontSize);

                    while(paint.measureText((String) lossLabel.getText()) >= orderCount) {
                        fontSize -= 3f;
                        paint.setTextSize(fontSize);
                    }

                    sizedTextOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    lossLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    if(!isLong)
                        highLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                }
            });
        }else {

            /** Auto resize HighLabel */
            highLabel.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {

                    orderCount = right-left;
                    Paint paint = new Paint();
                    paint.set(highLabel.getPaint());
                    float fontSize = highLabel.getTextSize();
                    paint.setTextSize(fontSize);

                    while(paint.measureText((String) highLabel.getText()) >= orderCount) {
                        fontSize -= 3f;
                        paint.setTextSize(fontSize);
                    }

                    sizedTextOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    lossLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    highLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    lowMoreLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    highMoreLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    if(!isLong) {

                        footerLabelOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        footerLabelTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    }

                }
            });

        }
    }















    /* 目前持有的port的交易量(for long and short) */
 /* unsell volume */





    /**
     *
     取得取到的intent
     */
    private void loadIntentExtras() {
        // Reads the launch options. With extras present, a missing direction means short; with no
        // extras at all, the screen is long, auto-trade, with no stock code. costType defaults to
        // 0 when absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isLong = extras.getBoolean("shortOrlong", false);
            stockCode = extras.getString("CommodityKeyId", "");

            isAutoTrade = extras.getBoolean("actionPlan_trade_mode", true);
            profit = extras.getFloat("actionPlan_profit", 0);
            loss = extras.getFloat("actionPlan_loss", 0);

            gainText = extras.getString("actionPlan_painGainValue", "");
            gainText2 = extras.getString("actionPlan_painStopValue", "");
            bullishText = extras.getString("actionPlan_painBullish", "");
            bearishText = extras.getString("actionPlan_painBearish", "");

            costType = extras.getInt("costType");
        } else {
            isLong = true;
        }

    }

    /**
     * Sums the "Cash" rows dated on or before endDate. Each price is truncated to a whole number
     * before it is added, so 100.7 and 50.6 sum to 150.
     */
    long sumCashByDate(int endDate, int sql) {
        TradeRepository tradeRepository = new TradeRepository(getBaseContext(), "stockmanage_details", sql);
        List<Transaction> list = tradeRepository.queryTradesWhere("type = ? and date <= ?",
                new String[]{"Cash", String.valueOf(endDate)});
        tradeRepository.close();

        long result = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TransactionData item = (TransactionData) list.get(i);
                double price = item.getPrice();
                result += Double.valueOf(price).longValue();
            }
        }
        return result;
    }

    /**
     * Sums all "Cash" rows of the table. The compound += on a long truncates after each addition,
     * so 100.7 then 50.6 give 100 and then 150.
     */
    long sumCashTotal(Context c, int sql) {
        TradeRepository tradeRepository = new TradeRepository(c, "stockmanage_details", sql);
        List<Transaction> list = tradeRepository.queryTradesWhere(" type = ?  ", new String[]{"Cash"});
        tradeRepository.close();

        long result = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TransactionData item = (TransactionData) list.get(i);
                double price = item.getPrice();
                result += price;
            }
        }
        return result;
    }

    /**
     * Function: Calculate ActionPlan profit
     */
    public String calculateActionPlanProfit(Context c, int endDate, String TABLE_NAME, int sql) {

        // Computes the cash available for new orders, stores it in maxAmount and returns it
        // formatted. It also counts the open volume of this stock into the holding cell and
        // heldVolume. For every position it replays the non-cash trades in date and time order,
        // matching each sale against open lots to get a realised profit and the cost of what is
        // still open. These are then combined with the cash deposits.
        String allrealizedProfit = "";
        double realizedProfit = 0; //加總最終實現損益
        double unrealizedProfit = 0;    //加總最終未實現損益
        long cashCount = 0;
        if (sql == 0) {    //多單

            String sumTradeQuantity = "";
            TradeRepository tradeRepository = new TradeRepository(getBaseContext(), TABLE_NAME, sql);
            String selection = "" + "symbol" + "=? and " +
                    "" + "date" + "<=?";
            String[] selectionArgs = new String[]{stockCode, String.valueOf(endDate)};

            List<Transaction> listtradeData = tradeRepository.queryTradesWhereOrdered(selection, selectionArgs, "date asc,timestamp asc");
            int listdata = listtradeData.size();
            int unsellQuantity = 0; //未賣出數量

            // Net open volume of this stock only: buys add and sells subtract, so buy 10, buy 5,
            // sell 8 leaves 7.
            for (int j = 0; j < listdata; j++) {
                String type = listtradeData.get(j).getType().toString();
                int quantityInt = listtradeData.get(j).getVolume();

                if (type.equals("Buy")) {
                    unsellQuantity += quantityInt;
                } else if (type.equals("Sell")) {
                    unsellQuantity = unsellQuantity - quantityInt;
                }
            }
            sumTradeQuantity = unsellQuantity + "";
            itemInventory.setText(sumTradeQuantity);
            heldVolume = unsellQuantity;
            // Cash deposits for this side dated up to endDate.
            cashCount = sumCashByDate(endDate, sql);

            String selection2 = "" + "date" + "<=? and " +
                    "" + "type" + " != ?";//多單有買賣盈虧
            String[] selectionArgs2 = new String[]{String.valueOf(endDate), "Cash"};
            List<Transaction> TradeData_list = tradeRepository.queryTradesWhereOrdered(selection2, selectionArgs2, "date asc,timestamp asc");
            tradeRepository.close();

            int TradeData_list_size = TradeData_list.size();

            PositionManager positionManager = new PositionManager(c, "stockmanage_sum", sql);
            List<Position> listData = positionManager.loadPositions();
            positionManager.close();
            int listData_size = listData.size();

            // With no trades or no positions, both profit sums stay 0 and the result is the cash
            // alone.
            if (TradeData_list_size > 0 && listData_size > 0) {

                for (int y = 0; y < listData_size; y++) {
                    String commodity = listData.get(y).getSymbol();

                    List<TransactionData> remainingOpenBuy = new ArrayList<TransactionData>();
                    int busquantity = 0;
                    double busPrice = 0;
                    double remainingPrice = 0;
                    boolean isnull = true;
                    int currentBusQ = 0;
                    double allBusPrice = 0;//賣出部分的平均成本價
                    double allsellPrice = 0;//賣出每一筆的股數*價格加總

                    if (remainingOpenBuy.size() > 0) {
                        remainingOpenBuy.clear();
                    }

                    for (int k = 0; k < TradeData_list_size; k++) {

                        Transaction transactionData = TradeData_list.get(k);
                        if (commodity.equals(transactionData.getSymbol())) {
                            int quantityInt = transactionData.getVolume();
                            double busPrice_temp = transactionData.getPrice();
                            int busDate = transactionData.getDate();
                            TransactionType type = transactionData.getType();
                            long timestamp = transactionData.getTimestamp();

                            int tempInt;
                            double tempPrice;
                            switch (type) {
                                case Buy:

                                    // A buy opens a lot and updates the weighted average cost, so
                                    // 10 at 20 then 10 at 30 average 25 over 20 shares.
                                    remainingOpenBuy.add((TransactionData) transactionData);
                                    if (isnull) {
                                        remainingPrice = busPrice_temp;
                                        busquantity = quantityInt;
                                        isnull = false;
                                    } else {
                                        remainingPrice = (busquantity * remainingPrice + quantityInt * busPrice_temp) / (busquantity + quantityInt);
                                        busquantity = busquantity + quantityInt;
                                    }
                                    break;

                                case Sell:

                                    // The open quantity never drops below zero, even if a sale
                                    // exceeds it.
                                    if (busquantity >= quantityInt) {
                                        busquantity = busquantity - quantityInt;
                                    } else {
                                        busquantity = 0;
                                    }

                                    // sort remaining lots by price, highest first
                                    if (remainingOpenBuy.size() > 1) {
                                        // Sales are matched against the highest-priced open lot
                                        // first. Continuing the example, selling 5 at 40 takes 5
                                        // from the 30 lot, so the matched cost is 30. The
                                        // remaining cost is (5 × 30 + 10 × 20) / 15 ≈ 23.33, and
                                        // the realised profit is (40 − 30) × 5 = 50.
                                        Collections.sort(remainingOpenBuy, new Comparator() {

                                            @Override
                                            public int compare(Object arg0, Object arg1) {
                                                return comparePrice((Transaction) arg0,
                                                        (Transaction) arg1);
                                            }

                                            public int comparePrice(
                                                    Transaction sChildLot0,
                                                    Transaction sChildLot1) {
                                                return Double.valueOf(sChildLot1.getPrice()).compareTo(Double.valueOf(sChildLot0.getPrice()));
                                            }

                                        });
                                    }

                                    // Running total of sold volume across all sales of this
                                    // symbol.
                                    currentBusQ = quantityInt + currentBusQ;

                                    if (remainingOpenBuy.size() > 0) {
                                        if (remainingOpenBuy.size() > 0) {

                                            TransactionData transactionDataItem = remainingOpenBuy.get(0);

                                            tempInt = transactionDataItem.getVolume();
                                            tempPrice = transactionDataItem.getPrice();
                                            int isBOrS = 0; //判斷 被賣出數量,遺留成本 可否塞入 新賣入的股數數量(e.g totalVolume)

                                            if (tempInt >= quantityInt) {
                                                isBOrS = tempInt - quantityInt;
                                                if (isBOrS == 0) {
                                                    remainingOpenBuy.remove(0);
                                                } else {
                                                    transactionDataItem.setVolume(isBOrS);
                                                    remainingOpenBuy.remove(0);
                                                    remainingOpenBuy.add(0, transactionDataItem);
                                                }
                                                // Running average of matched cost weighted by
                                                // quantity. With 5 sold earlier at a matched 30 and
                                                // now 5 matched at 20, it becomes (5 × 20 + 30 × 5)
                                                // / 10 = 25.
                                                allBusPrice = (quantityInt * tempPrice + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;
                                                if (remainingOpenBuy.size() > 0) {
                                                    int ttemp2 = 0;
                                                    double tempPrice2 = 0;
                                                    for (int j = 0; j < remainingOpenBuy.size(); j++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(j);
                                                        int tempInt2 = sChildLot0.getVolume();
                                                        double tempPrice3 = sChildLot0.getPrice();

                                                        tempPrice2 = tempInt2 * tempPrice3 + tempPrice2;
                                                        ttemp2 += tempInt2;
                                                    }
                                                    if (ttemp2 != 0) {
                                                        remainingPrice = tempPrice2 / ttemp2;
                                                    }
                                                }
                                            } else {
                                                // The sale is larger than the first lot, so that
                                                // whole lot is used and later lots are consumed
                                                // until the rest is covered. Lots of 5 at 30 and 10
                                                // at 20 with a sale of 8 use all 5 at 30 and 3 at
                                                // 20, leaving 7 at 20. The matched cost is (150 +
                                                // 60) / 8 = 26.25 when nothing was sold before.
                                                isBOrS = quantityInt - tempInt;
                                                remainingOpenBuy.remove(0);
                                                double tempPrice2 = 0;

                                                if (remainingOpenBuy.size() > 0) {
                                                    int ttemp2 = 0;
                                                    while (remainingOpenBuy.size() > 0) {
                                                        TransactionData sChildLot0 = remainingOpenBuy.get(0);
                                                        int tempInt2 = sChildLot0.getVolume();
                                                        double tempPrice3 = sChildLot0.getPrice();

                                                        ttemp2 += tempInt2;
                                                        if (ttemp2 >= isBOrS) {
                                                            int iii = ttemp2 - isBOrS;

                                                            if (iii == 0) {
                                                                remainingOpenBuy.remove(0);
                                                            } else {
                                                                sChildLot0.setVolume(iii);
                                                                remainingOpenBuy.remove(0);
                                                                remainingOpenBuy.add(0, sChildLot0);

                                                            }
                                                            tempPrice2 = (tempInt2 - iii) * tempPrice3 + tempPrice2;
                                                            break;
                                                        }
                                                        tempPrice2 = tempInt2 * tempPrice3 + tempPrice2;
                                                        remainingOpenBuy.remove(0);
                                                    }
                                                }
                                                allBusPrice = (tempInt * tempPrice + tempPrice2 + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;
                                                if (remainingOpenBuy.size() > 0) {
                                                    int ttemp3 = 0;
                                                    double tempPrice4 = 0;
                                                    for (int j = 0; j < remainingOpenBuy.size(); j++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(j);
                                                        int tempInt3 = sChildLot0.getVolume();
                                                        double tempPrice5 = sChildLot0.getPrice();
                                                        tempPrice4 = tempInt3 * tempPrice5 + tempPrice4;
                                                        ttemp3 += tempInt3;
                                                    }
                                                    if (ttemp3 != 0) {
                                                        remainingPrice = tempPrice4 / ttemp3;
                                                    }


                                                }

                                            }
                                        }
                                    }
                                    // Sale proceeds accumulate here; the average sale price below
                                    // is derived from them.
                                    allsellPrice = quantityInt * busPrice_temp + allsellPrice;

                                    break;
                                default:
                                    break;
                            }
                        }
                        // Recomputed after every trade, so after the loop it holds the average
                        // price of all sales.
                        if (currentBusQ == 0) {
                            busPrice = 0;
                        } else {
                            busPrice = allsellPrice / currentBusQ;
                        }

                    }

                    // Realised profit is sold volume times (average sale minus average matched
                    // cost). The open part adds remaining cost times open volume.
                    realizedProfit = realizedProfit
                            + (busPrice - allBusPrice)
                            * currentBusQ;
                    unrealizedProfit = unrealizedProfit
                            + remainingPrice * busquantity;
                }
            }

        } else if (sql == 1) {    //空單
            String sumTradeQuantity = "";
            TradeRepository tradeRepository = new TradeRepository(getBaseContext(), TABLE_NAME, sql);
            String selection = "" + "symbol" + "=? and " +
                    "" + "date" + "<=?";
            String[] selectionArgs = new String[]{stockCode, String.valueOf(endDate)};
            List<Transaction> listtradeData = tradeRepository.queryTradesWhereOrdered(selection, selectionArgs, "date asc,timestamp asc");
            int listdata = listtradeData.size();
            int unsellQuantity = 0; //未賣出數量

            for (int i = 0; i < listdata; i++) {
                String type = listtradeData.get(i).getType().toString();
                int quantityInt = listtradeData.get(i).getVolume();

                // Net short volume: shorts add and covers subtract.
                if (type.equals("Short")) {
                    unsellQuantity += quantityInt;
                } else if (type.equals("Cover")) {
                    unsellQuantity = unsellQuantity - quantityInt;
                }
            }
            sumTradeQuantity = unsellQuantity + "";
            itemInventory.setText(sumTradeQuantity);
            heldVolume = unsellQuantity;
            cashCount = sumCashByDate(endDate, sql);

            String selection2 = "" + "date" + "<=? and " +
                    "" + "type" + " !=?";//先減掉現金存款 空單有存入保證金
            String[] selectionArgs2 = new String[]{String.valueOf(endDate), "Cash"};
            List<Transaction> TradeData_list = tradeRepository.queryTradesWhereOrdered(selection2, selectionArgs2, "date asc,timestamp asc");
            tradeRepository.close();

            int TradeData_list_size = TradeData_list.size();

            PositionManager positionManager = new PositionManager(c, "stockmanage_sum", sql);
            List<Position> listData = positionManager.loadPositions();
            positionManager.close();
            int listData_size = listData.size();

            if (TradeData_list_size > 0 && listData_size > 0) {

                for (int y = 0; y < listData_size; y++) {
                    String commodity = listData.get(y).getSymbol();

                    List<TransactionData> remainingOpenBuy = new ArrayList<TransactionData>();
                    int busquantity = 0;
                    double busPrice = 0;
                    double remainingPrice = 0;
                    boolean isnull = true;
                    int currentBusQ = 0;
                    double allBusPrice = 0;//回補部分的平均成本價
                    double allsellPrice = 0;//回補每一筆的股數*價格加總

                    if (remainingOpenBuy.size() > 0) {
                        remainingOpenBuy.clear();
                    }

                    for (int k = 0; k < TradeData_list_size; k++) {

                        Transaction transactionData = TradeData_list.get(k);
                        if (commodity.equals(transactionData.getSymbol())) {
                            int quantityInt = transactionData.getVolume();
                            double busPrice_temp = transactionData.getPrice();
                            int busDate = transactionData.getDate();
                            Long timestamp = transactionData.getTimestamp();
                            TransactionType type = transactionData.getType();

                            int tempInt;
                            double tempPrice;
                            int tempInt2;
                            double tempPrice2;
                            int tempInt3;
                            double tempPrice3;
                            int tempInt4;
                            double tempPrice4;
                            switch (type) {

                                case Short://空單 賣出 可放保證金

                                    // A short opens a lot and updates the weighted average short
                                    // price, as a buy does on the long side.
                                    remainingOpenBuy.add((TransactionData) transactionData);
                                    if (isnull) {
                                        busquantity = quantityInt;
                                        remainingPrice = busPrice_temp;
                                        isnull = false;
                                    } else {
                                        remainingPrice = (busquantity * remainingPrice + quantityInt * busPrice_temp) / (busquantity + quantityInt);
                                        busquantity = busquantity + quantityInt;
                                    }
                                    break;

                                case Cover://空單 買進 可減保證金

                                    if (busquantity >= quantityInt) {
                                        busquantity = busquantity - quantityInt;
                                    } else {
                                        busquantity = 0;
                                    }

                                    // sort remaining lots by price, lowest first
                                    if (remainingOpenBuy.size() > 1) {
                                        // Covers are matched against the lowest-priced open short
                                        // lot first, the reverse of the long side.
                                        Collections.sort(remainingOpenBuy, new Comparator() {
                                            @Override
                                            public int compare(Object arg0, Object arg1) {
                                                return comparePrice((Transaction) arg0,
                                                        (Transaction) arg1);
                                            }


                                            public int comparePrice(
                                                    Transaction sChildLot0,
                                                    Transaction sChildLot1) {
                                                return Double.valueOf(sChildLot0.getPrice()).compareTo(Double.valueOf(sChildLot1.getPrice()));
                                            }
                                        });
                                    }

                                    currentBusQ = quantityInt + currentBusQ;

                                    if (remainingOpenBuy.size() > 0) {
                                        if (remainingOpenBuy.size() > 0) {

                                            TransactionData transactionDataItem = remainingOpenBuy.get(0);

                                            tempInt = transactionDataItem.getVolume();
                                            tempPrice = transactionDataItem.getPrice();
                                            tempInt2 = 0; //判斷 被賣出數量,遺留成本 可否塞入 新賣入的股數數量(e.g totalVolume)

                                            if (tempInt >= quantityInt) {

                                                tempInt2 = tempInt - quantityInt;
                                                if (tempInt2 == 0) {
                                                    remainingOpenBuy.remove(0);
                                                } else {
                                                    transactionDataItem.setVolume(tempInt2);
                                                    remainingOpenBuy.remove(0);
                                                    remainingOpenBuy.add(0, transactionDataItem);

                                                }
                                                allBusPrice = (quantityInt * tempPrice + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;
                                                if (remainingOpenBuy.size() > 0) {
                                                    tempInt3 = 0;
                                                    tempPrice3 = 0;
                                                    for (int i = 0; i < remainingOpenBuy.size(); i++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(i);
                                                        tempInt4 = sChildLot0.getVolume();
                                                        tempPrice4 = sChildLot0.getPrice();

                                                        tempPrice3 = tempInt4 * tempPrice4 + tempPrice3;
                                                        tempInt3 += tempInt4;
                                                    }
                                                    if (tempInt3 != 0) {
                                                        remainingPrice = tempPrice3 / tempInt3;
                                                    }


                                                }
                                            } else {
                                                tempInt2 = quantityInt - tempInt;
                                                remainingOpenBuy.remove(0);
                                                tempPrice2 = 0;

                                                if (remainingOpenBuy.size() > 0) {

                                                    tempInt3 = 0;
                                                    while (remainingOpenBuy.size() > 0) {

                                                        TransactionData sChildLot0 = remainingOpenBuy.get(0);
                                                        tempInt4 = sChildLot0.getVolume();
                                                        tempPrice4 = sChildLot0.getPrice();

                                                        tempInt3 += tempInt4;
                                                        if (tempInt3 >= tempInt2) {
                                                            int iii = tempInt3 - tempInt2;

                                                            if (iii == 0) {
                                                                remainingOpenBuy.remove(0);
                                                            } else {
                                                                sChildLot0.setVolume(iii);
                                                                remainingOpenBuy.remove(0);
                                                                remainingOpenBuy.add(0, sChildLot0);

                                                            }
                                                            tempPrice2 = (tempInt4 - iii) * tempPrice4 + tempPrice2;
                                                            break;

                                                        }
                                                        tempPrice2 = tempInt4 * tempPrice4 + tempPrice2;
                                                        remainingOpenBuy.remove(0);
                                                    }

                                                }
                                                allBusPrice = (tempInt * tempPrice + tempPrice2 + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;

                                                if (remainingOpenBuy.size() > 0) {
                                                    tempInt3 = 0;
                                                    tempPrice3 = 0;
                                                    for (int i = 0; i < remainingOpenBuy.size(); i++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(i);
                                                        tempInt4 = sChildLot0.getVolume();
                                                        tempPrice4 = sChildLot0.getPrice();
                                                        tempPrice3 = tempInt4 * tempPrice4 + tempPrice3;
                                                        tempInt3 += tempInt4;
                                                    }
                                                    if (tempInt3 != 0) {
                                                        remainingPrice = tempPrice3 / tempInt3;
                                                    }


                                                }
                                            }
                                        }
                                    }
                                    allsellPrice = quantityInt * busPrice_temp + allsellPrice;
                                    break;
                            }
                        }
                        if (currentBusQ == 0) {
                            busPrice = 0;
                        } else {
                            busPrice = allsellPrice / currentBusQ;
                        }
                    }
                    // The sign is reversed for shorts: covering below the average short price is a
                    // gain.
                    realizedProfit = realizedProfit
                            + -currentBusQ
                            * (busPrice - allBusPrice);
                    unrealizedProfit = unrealizedProfit
                            + remainingPrice * busquantity;


                }
            }
        }
        // Taiwan trades are in 1000-share lots, so the profit figures are scaled by 1000 before
        // they are combined with cash.
        String cashCount_s = NumberFormats.formatPrice(Double.valueOf(cashCount).doubleValue(), false);
        String realizedProfit_s = "";
        String unrealizedProfit_s = "";
        if (Quadetec.isTaiwanMarket()) {
            realizedProfit_s = NumberFormats.formatPrice(Double.valueOf(realizedProfit * 1000).doubleValue(), false);
            unrealizedProfit_s = NumberFormats.formatPrice(Double.valueOf(unrealizedProfit * 1000).doubleValue(), false);
        } else {
            realizedProfit_s = NumberFormats.formatPrice(Double.valueOf(realizedProfit).doubleValue(), false);
            unrealizedProfit_s = NumberFormats.formatPrice(Double.valueOf(unrealizedProfit).doubleValue(), false);
        }

        BigDecimal cashCountBigDecimal = new BigDecimal(cashCount_s);
        BigDecimal realizedProfitBigDecimal = new BigDecimal(realizedProfit_s);
        BigDecimal unrealizedProfitBigDecimal = new BigDecimal(unrealizedProfit_s);
        BigDecimal big1 = null;
        // Long: cash plus realised profit minus the cost of the open lots. Short with average
        // costing: cash plus realised profit minus the realised gains summed per symbol. Short
        // otherwise: cash plus realised profit plus the open cost.
        if (sql == 0) {
            //多單總實現損益
            big1 = cashCountBigDecimal.add(realizedProfitBigDecimal).subtract(unrealizedProfitBigDecimal);
        } else if (sql == 1) {
            //空單總實現損益
            if (Flags.useAverageCost) {
                PositionManager positionManager = new PositionManager(c, "stockmanage_sum", sql);
                List<Position> listData = positionManager.loadPositions();
                positionManager.close();
                int listData_size = listData.size();
                double sumrealizedProfit = 0;
                if (listData_size > 0) {
                    for (int i = 0; i < listData_size; i++) {

                        // Each symbol's gain is formatted and added through BigDecimal, so the sum
                        // follows the displayed rounding.
                        double isRealizedProfitDouble = Flags.calcRealizedGain(c, sql, listData.get(i).getSymbol(), true, endDate);
                        String isRealizedProfitDouble_temp = NumberFormats.formatPrice(Double.valueOf(isRealizedProfitDouble).doubleValue(), false);
                        BigDecimal tempBi = new BigDecimal(isRealizedProfitDouble_temp);
                        BigDecimal tempBi2 = new BigDecimal(String.valueOf(sumrealizedProfit));
                        sumrealizedProfit = Double.valueOf(tempBi.add(tempBi2).toString());

                    }
                }
                allrealizedProfit = NumberFormats.formatPrice(Double.valueOf(sumrealizedProfit).doubleValue(), false);
                cashCountBigDecimal = new BigDecimal(cashCount_s);
                realizedProfitBigDecimal = new BigDecimal(realizedProfit_s);
                BigDecimal sumRealizedBigDecimal = new BigDecimal(allrealizedProfit);
                big1 = cashCountBigDecimal.add(realizedProfitBigDecimal).subtract(sumRealizedBigDecimal);
            } else {

                big1 = cashCountBigDecimal.add(realizedProfitBigDecimal).add(unrealizedProfitBigDecimal);
            }
        }
        // The unformatted result is what the volume dialogs compare amounts against.
        maxAmount = big1.doubleValue();
        allrealizedProfit = NumberFormats.formatPrice(Double.valueOf(maxAmount).doubleValue(), false);

        // Taiwan amounts and amounts of 10000 or more are shown without decimals, smaller ones
        // with two. Both patterns have a negative part without a minus sign, so a negative amount
        // shows as its absolute value.
        if (!(allrealizedProfit.equals("----"))) {
            DecimalFormat decimalFormat = null;
            double count = Double.valueOf(allrealizedProfit);
            if (Quadetec.isTaiwanMarket()) {
                decimalFormat = new DecimalFormat("#,##0;#,##0");
            } else if (Math.abs(count) < 10000) {
                decimalFormat = new DecimalFormat("#,##0.00;#,##0.00");
            } else {
                decimalFormat = new DecimalFormat("#,##0;#,##0");
            }
            allrealizedProfit = decimalFormat.format(Double.valueOf(allrealizedProfit));
        }

        return allrealizedProfit;
    }



























    /**
     * Suggests an order volume at action_value for a side (tab_num 0 long, 1 short). It reads the
     * remaining cost, and the stop price and loss percent from the conditions table. It returns ""
     * when there is no close price or when action_value differs from the close at display
     * precision. Otherwise it adds the realised and unrealised profit of every position to the
     * cash total and sizes the order from that equity; mode 0 or 1 chooses the formula, and other
     * modes give "----".
     */
    public String computeActionPrice(Context context, int mode, int tab_num, String stock_name,
            double action_value) {
        double PrisePL = 0.0D;
        double pl_percent = 0.0D;
        double remainPrice = 0.0D;
        double actionPrice = 0.0D;
        double cash_sum = 0.0D;
        Map<String, String> plAllCode = new HashMap();

        int tempStoAction = 0;
        switch (tab_num) {
        case 0:
            tempStoAction = 1;
            break;
        case 1:
            tempStoAction = 2;
            break;
        }
        Object stoA_db = new TradeRepository(context, "stockmanage_details", tab_num);
        remainPrice = ((TradeRepository) stoA_db).getRemainingPrice(stock_name);
        ((TradeRepository) stoA_db).close();

        WatchListNotifyStore alertDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
        alertDb.loadConditions(tempStoAction);
        SortedMap<String, WatchListNotifyStore.ConditionInfo> map = new TreeMap();
        WatchListNotifyStore.ConditionInfo conditionInfo = alertDb.new ConditionInfo();
        map = alertDb.getConditionMap();
        alertDb.closeDatabase();

        // When the stock has no condition row, the stop price and loss percent stay 0.
        if (map.containsKey(stock_name)) {
            conditionInfo = map.get(stock_name);
            String tempStoStop = String.valueOf(conditionInfo.stopValue);

            pl_percent = conditionInfo.atLoss;

            BigDecimal stopDecimal = new BigDecimal(tempStoStop);
            PrisePL = stopDecimal.doubleValue();
        }
        // In mode 0 the stop price is recomputed from the action price when buying above the
        // remaining cost (long) or shorting below it (short). At 50 with a 10% loss, the long stop
        // becomes 45.
        if (mode == 0) {
            if (tab_num == 0) {
                if (action_value > remainPrice) {
                    PrisePL = (1.0D - pl_percent / 100.0D) * action_value;
                }
            }
            else if ((tab_num == 1) && (action_value < remainPrice)) {
                PrisePL = (1.0D + pl_percent / 100.0D) * action_value;
            }
        }
        float stk_closePrice = 0.0F;

        // Falls back to getLastPrice when the close is 0.
        if (PortfolioManager.cacheBySymbol.containsKey(stock_name)) {
            RealtimeQuoteCache quotes = PortfolioManager.cacheBySymbol.get(stock_name).realtime;
            stk_closePrice = quotes.getClosePrice();
            if (stk_closePrice == 0.0F)
                stk_closePrice = quotes.getLastPrice();
        }
        if (stk_closePrice == 0.0F) {
            return "";
        }
        CommodityRepository commodity = CommodityRepository.cache.getCommodity(stock_name);
        // A suggestion is sized only when action_value equals the current close after formatting.
        if (!formatPrice(commodity, stk_closePrice).equals(formatPrice(commodity, action_value))) {
            return "";
        }
        Object PosA_db = new PositionManager(context, "stockmanage_sum", tab_num);
        List<Position> pos = ((PositionManager) PosA_db).loadPositions();
        ((PositionManager) PosA_db).close();

        int size = pos.size();
        double buy_realized_sum = 0.0D;
        double buy_unrealized_sum = 0.0D;
        double sell_realized_sum = 0.0D;
        double sell_unrealized_sum = 0.0D;

        int int_OpenVolume = 0;

        double int_OpenCost = 0.0D;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PositionData plData = (PositionData) pos.get(i);

                String stockCode = plData.getSymbol();

                double openCost = plData.getUnrealizedCost();

                int openVolume = plData.getUnrealizedVolume();
                // On the Taiwan market volumes are converted from lots to shares, so profits come
                // out in currency.
                if (Quadetec.isTaiwanMarket()) {
                    openVolume *= 1000;
                }
                if (stockCode.equals(stock_name)) {
                    int_OpenVolume = openVolume;
                    int_OpenCost = openCost;
                }
                double closeCost = plData.getRealizedCost();

                int closeVolume = plData.getRealizedVolume();
                if (Quadetec.isTaiwanMarket()) {
                    closeVolume *= 1000;
                }
                double closePrice = plData.getRealizedSellPrice();

                double closingPrice = 0.0D;

                if (PortfolioManager.cacheBySymbol.containsKey(stockCode)) {
                    closingPrice = PortfolioManager.cacheBySymbol.get(stockCode).realtime.getClosePrice();
                }
                double PL_All_Order = 0.0D;
                double PL_Order = 0.0D;

                // Profit is price difference times volume for longs and its negation for shorts,
                // both for the open part and for the closed part.
                switch (tab_num) {
                case 0:
                    PL_All_Order = (closingPrice - openCost) * openVolume;
                    PL_Order = (closePrice - closeCost) * closeVolume;
                    break;
                case 1:
                    PL_All_Order = -((closingPrice - openCost) * openVolume);
                    PL_Order = -((closePrice - closeCost) * closeVolume);
                }

                String s_PL_All_Order = NumberFormats.formatPrice(PL_All_Order, false);

                String s_PL_Order = NumberFormats.formatPrice(PL_Order, false);

                switch (tab_num) {
                case 0:
                    // An amount that formats as "----" counts as 0 rather than stopping the sum.
                    if ((s_PL_All_Order.equals("----")) || (s_PL_Order.equals("----"))) {
                        s_PL_All_Order = "0";
                        s_PL_Order = "0";
                    }
                    String s_CashRealized_Sum = String.valueOf(buy_realized_sum);
                    String s_CashUnrealized_Sum = String.valueOf(buy_unrealized_sum);
                    BigDecimal buyRealized = new BigDecimal(s_CashRealized_Sum);
                    BigDecimal buyOrderPL = new BigDecimal(s_PL_Order);
                    BigDecimal buyUnrealized = new BigDecimal(s_CashUnrealized_Sum);
                    BigDecimal buyOrderAllPL = new BigDecimal(s_PL_All_Order);
                    buy_realized_sum = Double.valueOf(buyRealized.add(buyOrderPL).toString()).doubleValue();
                    buy_unrealized_sum = Double.valueOf(buyUnrealized.add(buyOrderAllPL).toString()).doubleValue();
                    break;
                case 1:
                    if ((s_PL_All_Order.equals("----")) || (s_PL_Order.equals("----"))) {
                        s_PL_All_Order = "0";
                        s_PL_Order = "0";
                    }
                    String s_CashRealized_Sum1 = String.valueOf(sell_realized_sum);
                    String s_CashUnrealized_Sum1 = String.valueOf(sell_unrealized_sum);
                    BigDecimal sellRealized = new BigDecimal(s_CashRealized_Sum1);
                    BigDecimal sellOrderPL = new BigDecimal(s_PL_Order);
                    BigDecimal sellUnrealized = new BigDecimal(s_CashUnrealized_Sum1);
                    BigDecimal sellOrderAllPL = new BigDecimal(s_PL_All_Order);
                    sell_realized_sum = Double.valueOf(sellRealized.add(sellOrderPL).toString()).doubleValue();
                    sell_unrealized_sum = Double.valueOf(sellUnrealized.add(sellOrderAllPL).toString()).doubleValue();
                }
            }
            // Equity is all cash deposits plus the realised and unrealised profit of every
            // position on this side.
            switch (tab_num) {
            case 0:
                cash_sum = sumCashTotal(context, tab_num) + buy_realized_sum + buy_unrealized_sum;

                break;
            case 1:
                cash_sum = sumCashTotal(context, tab_num) + sell_realized_sum + sell_unrealized_sum;
            }
        }
        else
            switch (tab_num) {
            case 0:
                cash_sum = sumCashTotal(context, tab_num);

                break;
            case 1:
                cash_sum = sumCashTotal(context, tab_num);
            }
        String s_cash_sum;
        if (mode == 0) {
            int order_volume = 0;

            int order_volume1_temp = 0;

            int order_volume2_temp = 0;

            int Rtemp1 = 0;
            if (tab_num == 0) {
                // Finds the volume at which the loss to the stop on the new and held shares equals
                // 2% of cash_sum minus the volume times (action price − close). With no holding,
                // cash 100000, action price and close both 50 and stop 45, that is 2000 / (51 − 45
                // − 1) = 400 shares. Fewer than 1000 shares switches to the percentage-based
                // formula, which with a 10% loss also gives 2000 / (50 × 0.12 − 1) = 400.
                order_volume1_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost - PrisePL)) / (action_value * 1.02D - PrisePL - stk_closePrice * 0.02D));

                Rtemp1 = (int) (order_volume1_temp / 1000.0D);
                if (Rtemp1 <= 0) {
                    order_volume2_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost * (pl_percent / 100.0D))) / (action_value * (0.02D + pl_percent / 100.0D) - stk_closePrice * 0.02D));

                    order_volume = order_volume2_temp;
                }
                else {
                    // The new shares move the average cost. If the close is already below the stop
                    // derived from that average, the close is used as the stop and the volume is
                    // recomputed.
                    double temp_adjaverage = (int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp);

                    actionPrice = temp_adjaverage * (1.0D - pl_percent / 100.0D);
                    if (stk_closePrice < actionPrice)
                    {
                        actionPrice = stk_closePrice;
                        order_volume = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost - actionPrice)) / (action_value * 1.02D - actionPrice * 1.02D));
                    }
                    else {
                        order_volume = order_volume1_temp;
                    }
                }
            }
            else if (tab_num == 1) {
                // Short mirror: the stop lies above, and the loss per share is stop minus action
                // price.
                order_volume1_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (PrisePL - int_OpenCost)) / (PrisePL - 1.02D * action_value + stk_closePrice * 0.02D));

                Rtemp1 = (int) (order_volume1_temp / 1000.0D);
                if (Rtemp1 <= 0) {
                    order_volume2_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost * (pl_percent / 100.0D))) / (action_value * (pl_percent / 100.0D - 0.02D) + stk_closePrice * 0.02D));

                    order_volume = order_volume2_temp;
                }
                else {
                    double temp_adjaverage = (int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp);

                    actionPrice = temp_adjaverage * (pl_percent / 100.0D + 1.0D);
                    if (stk_closePrice > actionPrice)
                    {
                        actionPrice = stk_closePrice;
                        order_volume = (int) ((cash_sum * 0.02D - int_OpenVolume * (actionPrice - int_OpenCost)) / (actionPrice * 1.02D - action_value * 1.02D));
                    }
                    else {
                        order_volume = order_volume1_temp;
                    }
                }
            }
            // Taiwan volumes are returned in lots of 1000 shares, so 400 shares become 0 lots.
            if (Quadetec.isTaiwanMarket()) {
                order_volume = (int) (order_volume / 1000.0D);
            }
            if (order_volume < 0) {
                s_cash_sum = "0";
            }
            else {
                s_cash_sum = String.valueOf(order_volume);

                // When the close and the action price lie on opposite sides of the stop price, the
                // suggestion is "----".
                if ((stk_closePrice >= PrisePL) && (action_value < PrisePL)) {
                    s_cash_sum = "----";
                }
                else if ((stk_closePrice < PrisePL) && (action_value >= PrisePL))
                    s_cash_sum = "----";
            }
        }
        else {
            int order_volume;
            // Mode 1 always starts from the percentage formula, then uses the close as the stop if
            // the close has already passed the stop derived from the new average.
            if (mode == 1) {
                int order_volume1_temp = 0;

                int order_volume2_temp = 0;
                double temp_adjaverage;
                if (tab_num == 0) {
                    order_volume = (int) ((cash_sum * 0.02D - int_OpenVolume * (pl_percent / 100.0D * int_OpenCost)) / (action_value * (pl_percent / 100.0D + 0.02D) - stk_closePrice * 0.02D));

                    temp_adjaverage = (int_OpenCost * int_OpenVolume + order_volume * action_value) / (int_OpenVolume + order_volume);

                    order_volume1_temp = order_volume;
                    // A long close below the new average minus the loss percent means the stop
                    // would already be hit, so the close itself is used.
                    if (stk_closePrice < temp_adjaverage * (1.0D - pl_percent / 100.0D)) {
                        order_volume2_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost - stk_closePrice)) / (action_value * 1.02D - stk_closePrice * 1.02D));
                        order_volume1_temp = order_volume2_temp;
                    }
                }
                else if (tab_num == 1) {
                    order_volume = (int) ((cash_sum * 0.02D - int_OpenVolume * (pl_percent / 100.0D * int_OpenCost)) / (action_value * (pl_percent / 100.0D - 0.02D) + stk_closePrice * 0.02D));

                    temp_adjaverage = (int_OpenCost * int_OpenVolume + order_volume * action_value) / (int_OpenVolume + order_volume);

                    order_volume1_temp = order_volume;
                    if (stk_closePrice > temp_adjaverage * (pl_percent / 100.0D + 1.0D)) {
                        order_volume2_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (stk_closePrice - int_OpenCost)) / (stk_closePrice * 1.02D - action_value * 1.02D));
                        order_volume1_temp = order_volume2_temp;
                    }
                }
                // The stop used for the final side check is rebuilt from the average cost after
                // the suggested order.
                if (tab_num == 0) {
                    PrisePL = ((int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp)) * (1.0D - pl_percent / 100.0D);
                }
                else if (tab_num == 1) {
                    PrisePL = ((int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp)) * (pl_percent / 100.0D + 1.0D);
                }
                if (Quadetec.isTaiwanMarket()) {
                    order_volume1_temp = (int) (order_volume1_temp / 1000.0D);
                }
                if (order_volume1_temp < 0) {
                    s_cash_sum = "0";
                }
                else {
                    s_cash_sum = String.valueOf(order_volume1_temp);

                    if ((stk_closePrice >= PrisePL) && (action_value < PrisePL)) {
                        s_cash_sum = "----";
                    }
                    else if ((stk_closePrice < PrisePL) && (action_value >= PrisePL))
                        s_cash_sum = "----";
                }
            }
            else
            {
                // Modes other than 0 and 1 give no suggestion.
                s_cash_sum = "----";
            }
        }
        return s_cash_sum;
    }

    /**
     * Formats a price with fewer decimals as the price grows, per market. Values are floored after
     * adding a small amount, so 123.456 on Taiwan becomes 123.45. Zero, NaN and infinities give
     * "----".
     */
    public String formatPrice(CommodityRepository comm, double price)
    {
        if ((price == 0.0D) || (Double.isNaN(price)) || (Double.isInfinite(price)))
            return "----";
        String s_price;
        double r_price;
        // Taiwan: 2 decimals below 1000, 1 below 10000, none above.
        if (comm.getCode().toString().compareTo("TW") == 0) {
            if (price < 1000.0D) {
                r_price = Math.floor((price + 0.0001F) * 100.0D);
                r_price /= 100.0D;
                s_price = String.format("%.2f", new Object[] { Double.valueOf(r_price) });
            } else {
                if (price < 10000.0D) {
                    r_price = Math.floor((price + 0.0001F) * 10.0D);

                    r_price /= 10.0D;
                    s_price = String.format("%.1f", new Object[] { Double.valueOf(r_price) });
                }
                else
                {
                    s_price = ((int)Math.floor(price)) + "";
                }
            }
        }
        else if (comm.getCode().toString().compareTo("US") == 0) {
            // US: 2 decimals below 10000, 1 below 100000, none above.
            if (price < 10000.0D) {
                r_price = Math.floor((price + 0.0001F) * 100.0D);

                r_price /= 100.0D;
                s_price = String.format("%.2f", new Object[] { Double.valueOf(r_price) });
            } else {
                if (price < 100000.0D) {
                    r_price = Math.floor((price + 0.001F) * 10.0D);

                    r_price /= 10.0D;
                    s_price = String.format("%.1f", new Object[] { Double.valueOf(r_price) });
                }
                else
                {
                    s_price = ((int)Math.floor(price)) + "";
                }
            }
        } else if (comm.getMarket() == SystemUtils.SecurityType.Forex) {
            // Forex: 4 decimals below 10, then 3, 2 and 1 at each tenfold step, none from 10000.
            if (price < 10.0D) {
                r_price = Math.floor((price + 1.E-006F) * 10000.0D);

                r_price /= 10000.0D;
                s_price = String.format("%.4f", new Object[] { Double.valueOf(r_price) });
            } else {
                if (price < 100.0D) {
                    r_price = Math.floor((price + 0.00001F) * 1000.0D);

                    r_price /= 1000.0D;
                    s_price = String.format("%.3f", new Object[] { Double.valueOf(r_price) });
                }
                else if (price < 1000.0D) {
                    r_price = Math.floor((price + 0.0001F) * 100.0D);

                    r_price /= 100.0D;
                    s_price = String.format("%.2f", new Object[] { Double.valueOf(r_price) });
                }
                else if (price < 10000.0D) {
                    r_price = Math.floor((price + 0.001F) * 10.0D);

                    r_price /= 10.0D;
                    s_price = String.format("%.1f", new Object[] { Double.valueOf(r_price) });
                }
                else {
                    s_price = ((int)Math.floor(price)) + "";
                }
            }
        }
        else if (price < 100.0D) {
            // Other markets: 3 decimals below 100, then 2, 1 and none at each tenfold step.
            r_price = Math.floor((price + 0.00001F) * 1000.0D);

            r_price /= 1000.0D;
            s_price = String.format("%.3f", new Object[] { Double.valueOf(r_price) });
        }
        else if (price < 1000.0D) {
            r_price = Math.floor((price + 0.00001F) * 100.0D);

            r_price /= 100.0D;
            s_price = String.format("%.2f", new Object[] { Double.valueOf(r_price) });
        }
        else if (price < 10000.0D) {
            r_price = Math.floor((price + 0.00001F) * 10.0D);

            r_price /= 10.0D;
            s_price = String.format("%.1f", new Object[] { Double.valueOf(r_price) });
        }
        else {
            s_price = ((int)Math.floor(price)) + "";
        }
        return s_price;
    }

    /**
     * True only for a non-empty string of ASCII digits: "12" passes, while "-5", "1.5" and ""
     * fail. Callers rely on this to turn away percentages typed with signs and the word for all.
     */
    public boolean isNumeric(String val)
    {
        if ((val == null) || (val.equals((""))))
            return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(val).matches();
    }

    /**
     * Asks whether to keep unsaved auto-trade changes. OK saves and closes through saveSettings;
     * cancel closes without saving.
     */
    private void showExitConfirm() {
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity);
        builder.withTitle((CharSequence) getResources().getString(AppResources.StringRes.Q98K_auto_trade));
        builder.withMessage(getResources().getString(AppResources.StringRes.settingConnection_settingDiff));
        builder.withPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveSettings();
            }
        });
        builder.withNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.show();
    }

    /**
     * Auto mode always reports result 1, then asks before leaving if any trigger changed. Manual
     * mode steps back from a volume panel to the main panels before it closes the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (isAutoTrade)
        {
            Bundle extras = new Bundle();
            Intent backIntent = new Intent();
            backIntent.putExtras(extras);
            setResult(1, backIntent);

            // Any one of the ten change flags is enough to ask before leaving.
            if ((prePriceOutChanged) || (prePriceChanged) || (painGainChanged) || (painStopChanged) || (painBullishChanged) || (painBearishChanged) || (painBullishOutChanged) || (painBearishOutChanged) || (alertChanged) || (lossChanged))
            {
                showExitConfirm();
            }
            else
            {
                finish();
            }
        }
        else if (inVolumeMode) {
            showMainPanel();
            refreshView();
        } else {
            finish();
        }
    }

    /**
     * Returns the trigger price behind the largest entry volume; refreshPrices uses it as the cost
     * base when no position is held. Ties go to the entry volume first, then stop or gain, then
     * bullish, then bearish. With entry 0, stop 3, bullish 5 and bearish 2, it picks the bullish
     * text. Negative encodings lose to any positive count, and no positive volume or text that
     * does not parse gives 0.
     */
    private float getSelectedPrice()
    {
        int value;

        if (isLong) {
            value = painStopValue;
        }
        else {
            value = painGainValue;
        }
        int bullish_value;
        if (isLong) {
            bullish_value = painBullishVolume;
        } else {
            bullish_value = painBearishVolume;
        }
        int bearish_value;
        if (isLong) {
            bearish_value = painBearishVolume;
        } else {
            bearish_value = painBullishVolume;
        }
        // The maximum of the four volumes decides which price is used, not their sum.
        int maxItem = Collections.max(Arrays.asList(new Integer[] { Integer.valueOf(prePriceVolume), Integer.valueOf(value), Integer.valueOf(bullish_value), Integer.valueOf(bearish_value) })).intValue();
        if (maxItem <= 0) {
            return 0.0F;
        }
        try {
            // If the entry volume is largest but the code has no setting, the later checks still
            // run.
            if ((prePriceVolume == maxItem) && 
                    (stockCode != null)) {
                NotifySetting item = WiselyNotifySetting.itemsByCode.get(stockCode);
                if (item != null) {
                    return Float.parseFloat(isLong ? item.getBullishThreshold() : item.getBearishThreshold());
                }
            }

            if (value == maxItem) {
                return Float.parseFloat(isLong ? gainText2 : gainText);
            }
            if (bullish_value == maxItem) {
                return Float.parseFloat(isLong ? bullishText : bearishText);
            }
            if (bearish_value == maxItem) {
                return Float.parseFloat(isLong ? bearishText : bullishText);
            }
            return 0.0F;
        } catch (NumberFormatException e) {
        }
        return 0.0F;
    }

    /**
     * Computes a stop price for a long or short position. For a long, the default is the reference
     * price minus plPercent_v1. Once the actual price reaches the reference plus plPercent_v2, the
     * stop trails at the actual price minus plPercent_v1, unless that is at or below a non-zero
     * prePrice, which is used instead. With reference 100, 5%, 10% and prePrice 0, a price of 120
     * gives a stop of 114 and a price of 105 gives 95.
     */
    public static float calculateBoundedPrice(double dref_closePrice, float acturePrice, float plPercent_v1, float plPercent_v2, float prePrice, boolean isLong)
    {
        float ref_closePrice = (float)dref_closePrice;
        float var;
        if (isLong) {
            float short_plLimitUpPrice = (1.0F - plPercent_v1 / 100.0F) * ref_closePrice;

            var = (1.0F - plPercent_v1 / 100.0F) * acturePrice;

            if (acturePrice >= (1.0F + plPercent_v2 / 100.0F) * ref_closePrice) {
                if (var <= prePrice) {
                    if ((prePrice != 0.0F) && 
                            (var <= prePrice)) {
                        var = prePrice;
                    }
                    else {
                        var = short_plLimitUpPrice;
                    }
                }
            }
            else
                var = short_plLimitUpPrice;
        }
        else {
            float short_plLimitUpPrice = (1.0F + plPercent_v1 / 100.0F) * ref_closePrice;

            var = (1.0F + plPercent_v1 / 100.0F) * acturePrice;

            // Short mirror with reference 100, 5% and 10%: at 85, which is at or below 90, the
            // trailing value is 89.25, which a prePrice of 88 replaces. At 95 the stop is 105.
            if (acturePrice <= (1.0F - plPercent_v2 / 100.0F) * ref_closePrice) {
                if (var >= prePrice) {
                    // a zero preset price keeps the computed price
                    if (prePrice != 0.0F)
                    {
                        if ((prePrice != 0.0F) && 
                                (var >= prePrice)) {
                            var = prePrice;
                        }
                        else
                            var = short_plLimitUpPrice;
                    }
                }
            }
            else {
                var = short_plLimitUpPrice;
            }
        }
        return var;
    }
}
