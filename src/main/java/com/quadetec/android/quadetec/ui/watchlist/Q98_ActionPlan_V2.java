/*
 * Runs the action-plan screen for one watched commodity, on the long or short side chosen by the
 * shortOrlong extra. onCreate reads the extras, binds and sizes the views, loads that side's
 * condition row into the shared NotifySetting map and the position cost into highPrice and
 * fallbackValue, then paints the header, quote and plan prices. One click listener sends each
 * tappable view to an edit dialog, the cost list, an alert list, the chart, a trade screen or the
 * neighbouring symbol. Edits go through saveValues to the side's table. Many settings are statics
 * shared with the chart classes, so they are set before the chart starts.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.AutoTradeManager;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import androidx.appcompat.app.AlertDialog;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_addPortfolioV2;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;
import android.database.Cursor;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import android.view.Gravity;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import com.quadetec.android.q98.R;
import android.text.Editable;
import android.text.TextWatcher;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import android.text.format.Time;
import android.widget.ListView;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

/**
 * All per-symbol state lives in instance fields and is reloaded in place when the user steps to
 * another symbol. For that reason switchStock must reset every cached entry, quote and displayed
 * value before it reloads.
 */
public class Q98_ActionPlan_V2 extends ParentActivity {

    /**
     * Set to this in onCreate and used as the Context for stores, dialogs, inflaters and intents.
     */
    Activity activity;
    SharedPreferences preferences;
    /**
     * Static, so the choice is shared across instances. When true, initViews relabels the two
     * trade buttons as auto and manual trade, and refreshPriceDisplay keeps the sell button
     * visible even when there is no position cost.
     */
    public static boolean autoRefresh = true;
    /**
     * Static copy of commodityId made at the start of every click. The channel dialog,
     * enableTrendLine and saveSettings read it instead of commodityId, so it must be set before
     * those run.
     */
    static String activeCode;
    /**
     * Created lazily by loadNotifyConditions. saveValues and removeStockCondition use it without a
     * null check, so they rely on that load having run first.
     */
    WatchListNotifyStore conditionStore;
    CostAdapter listAdapter;
    /**
     * Live quote of the current symbol, filled on demand from the portfolio entry. switchStock
     * nulls it so the next refresh takes the new symbol's quote.
     */
    RealtimeQuoteCache realtimeQuote;
    private LinearLayout channelItemLayout;
    /**
     * Static cache from symbol to the chart parameters written by saveChartParams: chart_funType,
     * chart_type and chart_id, their 1-suffixed twins, and the two strategy-alert booleans.
     * updateChannelChart reads it and skips a symbol that has no entry.
     */
    static HashMap<String, HashMap<String, Object>> cachedValues = new HashMap<>();
    /**
     * Symbol captured when the cost-type dialog opens, so a row tap applies to the symbol that was
     * on screen at that moment.
     */
    String cachedKey;

    FontFitTextView stockLastText;
    TextView subjectText;
    RelativeLayout block2Layout;
    RelativeLayout block1Layout;
    RelativeLayout centerLinearLayout;
    RelativeLayout centerRelativeLayout;

    /**
     * initViews gives several of these fields the same view as other fields. Text or colour
     * written through one name therefore shows through its alias too.
     */
    FontFitTextView priceText, changeText,changePercentText,buyButton2, closeText, ratioText, amountText,countText,costItemText,mainActionButton;
    TextView dateText, codeText,labelTextB, labelTextC, labelTextE,footerLabel,bullishLabel,labelTextF;
    private LinearLayout columnLayout1, columnLayout2, columnLayout3, columnLayout4, hiddenLayout1,halfWidthLayout,columnLayout5,columnLayout6,columnLayout7,columnLayout8,columnLayout9,columnLayout10;
    private LinearLayout hiddenLayout2, profitLayout, lossLayout, channelLayout,crossAlertLayout,divergenceAlertLayout,biasAlertLayout;
    private MainButton buyButton, confirmButton;
    private ImageView tradeIcon, downIcon, clearCostIcon, crossAlertIcon ,checkIcon, biasAlertIcon;
    private ListViewHeadScroll headScrollFirst, headScrollList2, detailHeaderScroll;
    private LinearLayout quotedBlock;
    private LinearLayout block1Holder, block2Holder, block3Holder;
    private LinearLayout block3AltLayout,block31Layout,block13Layout,block22Layout,block23Layout,row19Layout,panelBbLayout;
    private LinearLayout bottomLeftRow, bottomRightRow, painStopLayout, painGainLayout;
    FontFitTextView lossText, ratioText2, painStopText, priceText2, extraFitText,epsText;
    /**
     * true for the long side. It selects the long or short condition table, the NotifySetting
     * getters, the cost-type key suffix and the sign used in every percent calculation.
     */
    private boolean isLongMode = true;
    EditText nameInput;
    /**
     * Despite the type name, holds the ids returned by AlertScreener.getDivergenceIdsForSymbol.
     * showPlanDialog sets it just before creating PlanAdapter, which takes its row count and row
     * labels from it.
     */
    public static int[] columnWidths;

    /**
     * Holds the mainActive, buyActive, sellActive and strategyAlert flags. updateFlags and
     * saveChartParams compute them and updateButtonStates draws them. Created in initViews and
     * replaced with a fresh instance on each symbol switch.
     */
    Q98_ActionPlanActivity.ActionPlanFlags actionPlanState;

    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private static final Lock readLock = rwLock.readLock();
    private static final Lock writeLock = rwLock.writeLock();
    /**
     * Static map from code to a string of colon-separated 0/1 flags. onCreate replaces it with the
     * map from Q98_ActionPlanActivity, and updateDivergenceIcons reads fields 0 to 5 from it.
     */
    public static HashMap<String, String> actionPlanNames = new HashMap<>();
    /**
     * Static period that screener results must match. It starts as AlertScreener's today value and
     * is overwritten by each result's pageEnd. queryEquationAt compares each condition's stored
     * value against it to decide whether to query again.
     */
    public static int defaultPeriod = AlertScreener.getTodayDate();

    /**
     * Grows with each symbol visited: initViews adds the starting symbol and switchStock adds each
     * new one.
     */
    private List<String> completedSymbols = new ArrayList<>();

    /**
     * Portfolio entry of the current symbol, looked up lazily by refreshTextColors, updateFlags
     * and loadNotifyConditions. A null here means the symbol is not in the portfolio cache, and
     * those methods return early.
     */
    PortfolioEntry commodityEntry;
    public boolean enabled = true;
    /**
     * highPrice is the position cost from the summary store and fallbackValue the remaining price
     * from the detail store, both for the current side. highPrice above 0 is the open-position
     * test used throughout: it picks the _at_ columns over the _in columns and allows updateFlags
     * to set the buy and sell flags.
     */
    Double highPrice = Double.valueOf(0), fallbackValue = Double.valueOf(0);
    boolean isRefreshing = false;
    /**
     * Set once onActivityResult has already refreshed everything. The onResume that follows then
     * skips updateIndicatorViews and refreshTextColors once, and clears the flag again.
     */
    boolean bollingerEnabled = false;
    /**
     * Static layout measurements written by the layout-change listeners in setupLayoutSizes.
     * filterMode, pageIndex and pageSize also receive pixel sizes from those listeners.
     */
    public static int panelDHeight = 0, panelBeHeight = 0, filterMode = 0, pageIndex = 0, pageSize = 0;
    int positiveColor = 0xFFFFFF00;
    /**
     * Static, so the channel dialog opens with the last choice checked, even after the activity is
     * recreated in the same process.
     */
    private static int channelIndex = 0;
    /**
     * Fallbacks for empty profit and loss columns: "15" for profit and "8" for loss.
     * loadNotifyConditions applies them in memory and writes them back, and removeStockCondition
     * writes them when it resets a plan.
     */
    public static String defaultProfitValue = "15";
    public static String defaultLongPeriod = "8";
    /**
     * Background colours for the channel cell. updateButtonStates reassigns both.
     * updateChannelChart uses selectedColor for chart ids 0 and 1 and downColor for ids 4 and 5.
     */
    int selectedColor = Color.parseColor("#EEFF41"), downColor = Color.parseColor("#EEFF41");
    /**
     * alertDialog is the cost-type dialog, dismissed after a choice. channelDialog is built once
     * and reused; onPause nulls it so the next showChannelDialog builds a fresh one.
     */
    androidx.appcompat.app.AlertDialog alertDialog, channelDialog;
    Dialog confirmDialog;
    boolean isEditing = false;
    /**
     * The four indicator texts last set by updateIndicatorViews, in the order buy, sell, stop,
     * target, each kept as "" when blank or zero. The trade buttons forward them as the
     * painGainValue, painStopValue, painBullish and painBearish extras, and switchStock clears
     * them.
     */
    String dateFilter = "", lastSecondValue = "", industryFilter = "", lastFourthValue = "";
    /**
     * Overwritten with the footer label's width by its layout listener, and used as the width
     * limit when fitting the shared label text size.
     */
    public int selectedIndex = 0;
    /**
     * panelBbHeight receives the height of panelBbLayout from its layout listener.
     */
    int panelBbHeight = 0, endIndex = 0;

    /**
     * Symbol list from the CommodityKeyArrayId extra. stock_next and stock_last walk this list; a
     * null list or a one-item list disables switching.
     */
    private ArrayList<String> commodityKeyList;
    /**
     * Current symbol. It stays empty until readIntentExtras reads CommodityKeyId, and only
     * selectAdjacentSymbol changes it afterwards.
     */
    private String commodityId = "";

    FontFitTextView firstValueView;

    /**
     * Fires on quote updates from the shared quote cache. The item is matched by substring, so any
     * updated key contained in commodityId repaints the quote, flags, buttons and colours.
     */
    private RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(PortfolioEntry c) {
            if(commodityId.contains(c.getKey())) {
                refreshQuoteOnUiThread();
                updateFlags();
                updateButtonStates();
                refreshTextColors();
            }
        }
    };

    /**
     * Switches to the UI thread before touching views. Reloading the position cost first lets
     * refreshPriceDisplay work from the updated cost.
     */
    private AutoTradeManager.MessageListener messageListener = new AutoTradeManager.MessageListener() {
        @Override
        public void onMessage(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadStockManageData();
                    refreshPriceDisplay();
                }
            });
        }
    };

    /**
     * Receives one screener page per condition index and rebuilds that condition's stored matches.
     * It then chains to the next index, so a single queryEquationAt call walks every condition in
     * turn.
     */
    private eq_paser.ResultCallback screenerListener = new eq_paser.ResultCallback() {
        @Override
        public void onResult(int conditionIndex, int pageStart, int pageEnd, int totalResult, List<eq_paser.resultitem> resultItems, String  sum) {
            // Set before the rows below are written, so those rows carry the same period.
            // queryEquationAt then treats this condition as current and skips it.
            defaultPeriod = pageEnd;
            Log.e("Dev", "更新提示  "+conditionIndex+":totalcount:" + totalResult);
            // Old matches for this condition are dropped first, so codes that no longer match are
            // not kept.
            AlertScreener.deleteDivergence(conditionIndex);

            for(int i = 0; i< resultItems.size(); i++){
                AlertScreener.insertDivergence(conditionIndex , resultItems.get(i).getCode(), pageEnd, totalResult);
            }
            if(totalResult == 0){
                // With zero matches a row with an empty code is still written, so the condition
                // keeps a stored entry carrying this pageEnd.
                AlertScreener.insertDivergence(conditionIndex , "", pageEnd, totalResult);
            }

            // screen the next condition, wrapping around after the last one
            if(conditionIndex < AlertScreener.conditions.length-1){
                queryEquationAt(conditionIndex + 1, true);
            }else if(conditionIndex==AlertScreener.conditions.length - 1){
                // Restarting at 0 leaves the end of the pass to queryEquationAt's up-to-date
                // check, which consults findMismatchIndex at the last index.
                queryEquationAt(0, true);
            }
        }
    };

    /**
     * Static switch for the trade buttons. true opens Q98_ActionPlan_Trade with the computed plan
     * prices and indicator texts. false opens StockManage_addPortfolioV2 with only the code, side,
     * direction and cost type.
     */
    public static boolean tradeMode = true;

    /**
     * Static map from code to a string of colon-separated 0/1 flags, read by the three alert-icon
     * clicks. Fields 0-1 feed the divergence list, 2-3 the cross list and 4-5 the bias list. Those
     * clicks expect an entry for the current code.
     */
    public static HashMap<String, String> alertFlags = new HashMap<>();
    FontFitTextView headerView;
    RelativeLayout contentLayout;


    CostAdapter costAdapter;


    EditText editField;
    private LinearLayout rootLayout;
    PortfolioEntry portfolioEntry;
    RealtimeQuoteCache quote;
    FontFitTextView nameView;

    FontFitTextView profitView;
    FontFitTextView lossView;
    TextView codeView;
    TextView priceView;
    TextView changeView;
    TextView volumeView;








    /**
     * One handler for every clickable view, dispatching on view id. activeCode is copied first
     * because the chart branches and the channel dialog read the static activeCode, not
     * commodityId.
     */
    private View.OnClickListener clickListener = v -> {
        activeCode = this.commodityId;
        // The gain cell maps to the high action on the long side and to the low action on the
        // short side, with flag A or B set to match. The stop cell below does the opposite.
        if (v.getId() == AppResources.IdRes.painAlertGain) {
            Log.e("peter", "painAlertPrice2");
            trendlinechart.altDrawMode = true;
            if (isLongMode) {
                setPlanFlags(true, false, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_High;
            }
            else {
                setPlanFlags(false, true, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_Low;
            }
            // Reads this side's stored alert type. applyIndicator turns types 2, 3 and 4 into a
            // chart indicator and treats any other value as a plain line. The lookup expects
            // itemsByCode to hold the code; loadNotifyConditions adds it when the symbol is in the
            // portfolio cache.
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }
        else if (v.getId() == AppResources.IdRes.painAlertStop) {
            Log.e("peter", "painAlertPrice1");
            trendlinechart.altDrawMode = true;
            if (isLongMode) {
                setPlanFlags(false, true, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_Low;
            }
            else {
                setPlanFlags(true, false, false, false);
                TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_High;
            }
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }
        else if (v.getId() == AppResources.IdRes.over_up) {
            trendlinechart.altDrawMode = true;
            activeCode = this.commodityId;
            setPlanFlags(false, false, true, false);
            TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_More_High;
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }
        else if (v.getId() == AppResources.IdRes.over_down) {
            trendlinechart.altDrawMode = true;
            activeCode = this.commodityId;
            setPlanFlags(false, false, false, true);
            TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_More_Low;
            int indicatorForAlert = isLongMode ? WiselyNotifySetting.itemsByCode.get(activeCode).getLongAlertType() : WiselyNotifySetting.itemsByCode.get(activeCode).getShortAlertType();
            applyIndicator(indicatorForAlert);
        }

        else if (v.getId() == AppResources.IdRes.btn_trade_in) {
            // In trade mode both trade buttons send the plan values: the entry and exit prices
            // from the last updateLinePrices run, plus the four indicator texts. Only
            // actionPlan_trade_mode differs between them, true for this button and false for the
            // sell button.
            if (tradeMode) {
                String commodityKey = this.commodityId;

                Bundle bundle = new Bundle();
                bundle.putBoolean("actionPlan_trade_mode", true);
                bundle.putString("CommodityKeyId", commodityKey);
                bundle.putBoolean("shortOrlong", isLongMode);
                bundle.putInt("buyOrsell", 0);
                bundle.putInt("costType", getCostType(commodityKey));
                // Both values are 0 until updateLinePrices has run with a positive price for this
                // symbol.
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
                // In trade mode buyOrsell stays 0 for the sell button too; actionPlan_trade_mode
                // is what tells Q98_ActionPlan_Trade the direction.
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
            TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_Default_Line;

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
            // The Handler is created on the UI thread, so the colour reset 100 ms later also runs
            // there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setBackgroundColor(ColorPalette.transparentColor);
                }
            }, 100L);

            // Makes this symbol both the default and the current item before the chart starts, so
            // the chart opens on it.
            PortfolioManager.setDefaultItem(this.commodityId);
            // commit() writes synchronously, so the flag is stored before
            // the chart activity starts below.
            SharedPreferences.Editor editor = activity.getSharedPreferences("tabfragment", Context.MODE_PRIVATE).edit();
            editor.putBoolean("tred_compard_flag", false);
            editor.commit();

            Bundle bundle = new Bundle();
            Intent intent = new Intent();
                // Location 1:0 is passed unchanged to FragmentTabActivity. enableCache is a static
                // flag on TabFragment.
                bundle.putString("Location", "1:0");
                TabFragment.enableCache = true;
            Log.e("peter","block_quoted"+TabFragment.hideDrawTools);

                // Trend-product builds also turn on chart auto scaling and pass the new-high/low
                // drawing and eraser keys.
                if (Quadetec.isTrendProduct()) {
                    TrendLineView.enableAutoScale();
                    bundle.putBoolean(FragmentTabActivity.newHighLowDrawKey, true);
                    bundle.putBoolean(FragmentTabActivity.noPaintEraserCutKey, true);
                }

             PortfolioManager.setCurrentItemSimple(this.commodityId);

            String commodityKey = this.commodityId;
            // For indicator types 3, 5 and 6, the chart's per-period load key is set to BOLLINGER,
            // EMA_PASS or EMA and the trend-line state flags are cleared; other types leave the
            // stored key unchanged. For example, a long alert type of 5 stores EMA_PASS under the
            // key built by buildPeriodKey.
            if (commodityKey != null && WiselyNotifySetting.itemsByCode.containsKey(commodityKey) && Quadetec.isTrendProduct()) {

                int indicatorId;

                if (isLongMode) {
                    indicatorId = WiselyNotifySetting.itemsByCode.get(commodityKey).getLongAlertType();
                }
                else {
                    indicatorId = WiselyNotifySetting.itemsByCode.get(commodityKey).getShortAlertType();
                }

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

            // Started for a result, so returning from the chart runs onActivityResult.
            intent.setClass(this.activity, FragmentTabActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

        else if (v.getId() == AppResources.IdRes.remove_btn) {
            // Resets this side's plan at once, without the confirmation step that showDeleteDialog
            // adds.
            removeStockCondition();
        }
        else if (v.getId() == AppResources.IdRes.clear_cost_btn) {
            showClearCostDialog();
        }
        else if (v.getId() == AppResources.IdRes.item1_Manual) {
            // Dialog for typing a manual entry price for this side. The input accepts digits and a
            // decimal point, up to seven characters.
            LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
            View dialogView = layoutInflater.inflate(AppResources.LayoutRes.edit_text_pwd_dialog, null);
            TextView labelView = (TextView) dialogView.findViewById(AppResources.IdRes.text_view_1);
            final EditText inputField = (EditText) dialogView.findViewById(AppResources.IdRes.edit_text_1);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

            if (Quadetec.isTrendProduct()) {
                inputField.setTextAppearance(this.activity, AppResources.StyleRes.AppBaseTheme);
            }

            StyledAlertDialogBuilder ppd = new StyledAlertDialogBuilder(this);
            // The short side uses the Q98K_manual_price_ title string and the long side uses
            // Q98K_manual_price.
            String title = (!isLongMode)
                    ? getResources().getString(AppResources.StringRes.Q98K_manual_price_)
                    : getResources().getString(AppResources.StringRes.Q98K_manual_price);

            ppd.setTitle((CharSequence) title).setView(dialogView).setNegativeButton(getResources().getString(AppResources.StringRes.cancal_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            }).setPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
                // Normalises the text in the field itself, then stores it. ".5" becomes "0.5".
                // "3." becomes "3.00" and then "3.0" through Float.valueOf. "007" becomes "7"
                // through Integer.valueOf. Any value equal to 0 becomes empty.
                public void onClick(DialogInterface dialogInterface, int which) {
                    String commodityKey = commodityId;
                    String enteredText = inputField.getText().toString();
                    ContentValues values = new ContentValues();
                    NotifySetting notifySetting = null;

                    if (enteredText.length() > 0 && enteredText.charAt(0) == '.') {
                        enteredText = "0" + enteredText;
                        inputField.setText(enteredText);
                    }

                    if (enteredText.length() > 0 && enteredText.charAt(enteredText.length() - 1) == '.') {
                        inputField.setText(String.format("%.2f", Float.parseFloat(enteredText)));
                    }

                    // The round trip through Float or Integer drops redundant zeros, so "12.50"
                    // becomes "12.5".
                    if (!inputField.getText().toString().equals("")) {
                        if (inputField.getText().toString().contains(".")) {
                            inputField.setText("" + Float.valueOf(inputField.getText().toString()));
                        }
                        else {
                            inputField.setText("" + Integer.valueOf(inputField.getText().toString()));
                        }
                    }

                    // A zero price is stored as empty, which leaves the button blank below.
                    if (inputField.getText().length() > 0 && Float.valueOf(inputField.getText().toString()) == 0) {
                        inputField.setText("");
                    }

                    if (enteredText.equals(""));

                    // This block and the one after it both write the manual price into the
                    // setting. The second block has no containsKey check and needs the code to be
                    // present in itemsByCode.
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
                        // Both sides use the same _manual column name; saveValues picks the long
                        // or short table.
                        values.put("_manual", notifySetting.getLongManualPrice());
                    }

                    else {
                        notifySetting.setShortManualPrice(String.valueOf(inputField.getText()));
                        values.put("_manual", notifySetting.getShortManualPrice());
                    }

                    String inputText = inputField.getText().toString();
                    // Parsing fails on an empty field, for example after a zero was cleared above.
                    // In that case both the button and the stored _manual value are blanked.
                    try {
                        mainActionButton.setText(PriceFormatter.formatPrice(commodityId, Float.parseFloat(inputText)));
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

                    // Persist first, then repaint the prices, recompute the flags and redraw the
                    // buttons. updateButtonStates only draws what updateFlags has just set, so
                    // that order matters.
                    saveValues(values);
                    refreshPriceDisplay();
                    updateFlags();
                    updateButtonStates();

                }
            });

            final AlertDialog passwordDialog = ppd.create();

            // Asks for the soft keyboard for the input once the dialog is on screen.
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
            // Profit and Loss open the same percent editor; the boolean chooses which of the two
            // values it edits.
            NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(this.commodityId);
            showEditDialog(true, notifySetting);
        }
        else if (v.getId() == AppResources.IdRes.Loss) {
            NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(this.commodityId);
            showEditDialog(false, notifySetting);
        }

        else if (v.getId() == AppResources.IdRes.CrossAlert) {
            // The cross alerts sit in flag fields 2 and 3. The side's own field is listed first, 2
            // for long and 3 for short, and nothing opens when neither flag is 1. For example,
            // flags "0:0:1:1:0:0" on the short side give the list [3, 2].
            List<Integer> options = new ArrayList<>();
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
            // Same pattern for divergence fields 0 and 1: field 0 is listed first on the long side
            // and field 1 first on the short side.
            List<Integer> options = new ArrayList<>();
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
            // The bias fields are 4 and 5: field 5 is listed first on the long side and field 4
            // first on the short side.
            List<Integer> options = new ArrayList<>();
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
            // Next and previous wrap around the symbol list, as handled in selectAdjacentSymbol.
            switchStock(true);
        }

        else if (v.getId() == AppResources.IdRes.stock_last) {
            switchStock(false);
        }
    };

    /**
     * Set true when the channel dialog opens the chart.
     */
    private boolean pendingRefresh = false;

    /**
     * Handles row taps in the cost-type list. It stores the chosen source under cachedKey,
     * recomputes the gain and stop prices from that source, then closes the dialog.
     * applyCostPrices stores the type a second time itself.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            String commodityKey = cachedKey;

            setCostType(position, commodityKey);
            applyCostPrices(position, commodityKey);
            alertDialog.dismiss();
        }
    };

    /**
     * Entry and exit prices from the latest updateLinePrices run with a positive price. The trade
     * buttons forward them, and switchStock resets them to 0.
     */
    float pendingEntryLimit = 0f;
    float pendingExitLimit = 0f;

// Action-plan screen for one watchlist entry.





    // Thread safety
    private static final ReentrantReadWriteLock dataLock = new ReentrantReadWriteLock();
    /**
     * Only loadNotifyConditions takes these locks, around its queries and its default write-back.
     * The other condition-store calls in this class run without them.
     */
    private static final Lock dataReadLock = Q98_ActionPlan_V2.dataLock.readLock();
    private static final Lock dataWriteLock = Q98_ActionPlan_V2.dataLock.writeLock();

    // Default notification parameters



    // Views
    FontFitTextView lastPriceText;
    /**
     * amountView is the over_down cell. updateIndicatorViews puts the target text there, and
     * refreshTextColors colours it by the bullish value.
     */
    FontFitTextView amountView;

    /**
     * oValueText is the Loss view, also reachable as lossText and exitLimitText. refreshHeader
     * gives it the opposite colour to the Profit view.
     */
    FontFitTextView oValueText;

    /**
     * Shows the commodity's exchange in the US market and its name everywhere else.
     */
    FontFitTextView goalText;

    // Data




    // State















    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. readIntentExtras sets isLongMode and commodityId, which initViews
        // uses for labels. The views must exist before setupLayoutSizes. loadNotifyConditions must
        // fill itemsByCode and highPrice before updateFlags and the refreshes read them.
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.q98_k_action_plan_next_v2);
        activity = this;

        readIntentExtras();
        initViews();
        setupLayoutSizes();
        // Assigns the shared map itself, not a copy, so flag changes made through
        // Q98_ActionPlanActivity.actionFlags are visible to updateDivergenceIcons.
        actionPlanNames = Q98_ActionPlanActivity.actionFlags;

        loadNotifyConditions();
        updateFlags();
        refreshHeader();
        refreshPriceDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached only while this screen is resumed; onPause sets each of them back
        // to null.
        RealtimeQuoteCache.setUpdateListener(quoteListener);
        AutoTradeManager.setListener(messageListener);
        eq_paser.setResultCallback(screenerListener);

        if (!bollingerEnabled) {
            updateIndicatorViews();
            refreshTextColors();
        }
        // Price lines are repainted on every resume, including after returning from a trade or
        // chart screen.
        refreshPriceDisplay();
        bollingerEnabled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        RealtimeQuoteCache.setUpdateListener((RealtimeQuoteCache.ItemUpdateListener) null);
        AutoTradeManager.setListener((AutoTradeManager.MessageListener) null);
        eq_paser.setResultCallback((eq_paser.ResultCallback) null);
        QuoteCache.setListener((QuoteCache.DataUpdateListener) null);
        // Dropping the dialog makes showChannelDialog build a new one after the next resume.
        channelDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_CANCELED and result code 1 trigger a reload; any other code leaves the screen
        // as it was. A result without an Intent is ignored.
        if (resultCode == 1 || resultCode == Activity.RESULT_CANCELED) {
            if (data == null) return;
            if (Quadetec.isTrendProduct()) {
                updateIndicatorViews();
            }
            // Full reload after returning from another screen. The position cost is loaded first,
            // because calcPrices and the price display read highPrice and fallbackValue; then the
            // icons, prices, flags, buttons and colours follow.
            isRefreshing = true;
            loadStockManageData();
            // addToActionList returns the stored cost type, so calcPrices uses fallbackValue when
            // the type is 0 and highPrice otherwise.
            calcPrices(addToActionList(commodityId), commodityId);
            updateDivergenceIcons();
            refreshPriceDisplay();
            updateFlags();
            updateButtonStates();
            refreshTextColors();
            NotifySetting nt = WiselyNotifySetting.itemsByCode.get(commodityId);
            try {
                // The button shows the side's buy price formatted for the symbol. It stays blank
                // when that price is 0, cannot be parsed, or the setting is absent.
                float fBuyPrice = Float.parseFloat(isLongMode ? nt.getLongBuyPrice() : nt.getShortBuyPrice());

                if (fBuyPrice != 0) {
                    mainActionButton.setText(PriceFormatter.formatPrice(commodityId, fBuyPrice));
                } else {
                    mainActionButton.setText("");
                }
            } catch (NumberFormatException e) {
                mainActionButton.setText("");
            } catch (NullPointerException e) {
                mainActionButton.setText("");
            }
            // Tells the onResume that follows not to repeat the indicator and colour refresh
            // already done here.
            bollingerEnabled = true;
        }
    }

    // ==================== Data Loading ====================

    private void loadNotifyConditions() {
        // Fills itemsByCode for the current symbol from the side's condition rows, creating a
        // default NotifySetting when the code has none. It returns without loading anything when
        // the symbol is not in the portfolio cache.
        if (conditionStore == null) {
            conditionStore = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
        }
        String code = commodityId;
        if (WiselyNotifySetting.itemsByCode.get(code) == null) {
            commodityEntry = PortfolioManager.cacheBySymbol.get(code);
            if (commodityEntry == null) return;
            // A new setting gets its defaults, the commodity's market when the repository knows it
            // (null otherwise), and a display name. It is added to both watchItems and itemsByCode
            // so later lookups by code succeed.
            NotifySetting newNs = new NotifySetting();
            newNs.setCode(code);
            newNs.initDefaults();
            newNs.setCommodityType(CommodityRepository.cache.hasCommodity(code) ? CommodityRepository.cache.getCommodity(code).getMarket() : null);
            // When the symbol text is US, the exchange is used as the display name instead of the
            // entry's display name.
            if (commodityEntry.getSymbol().toString().compareTo("US") == 0) {
                newNs.setDisplayName(commodityEntry.getExchange().toString());
            } else {
                newNs.setDisplayName(commodityEntry.getDisplayName().toString());
            }
            WiselyNotifySetting.watchItems.add(newNs);
            WiselyNotifySetting.itemsByCode.put(code, newNs);
        }

        NotifySetting nt = WiselyNotifySetting.itemsByCode.get(code);
        if (nt == null) {
            loadStockManageData();
            return;
        }

        // Load long conditions
        dataReadLock.lock();
        // The read lock covers only the query; the cursor is read and closed after the lock is
        // released.
        Cursor cursor;
        try {
            cursor = conditionStore.queryByCommodity("WatchListNotifyCondition_long", code);
        } finally { dataReadLock.unlock(); }

        // Only the first row for the code is read. With no row, the setting keeps its current long
        // values and the cursor is simply closed.
        if (cursor.moveToFirst()) {
            String stgGainValue = cursor.getString(cursor.getColumnIndex("_gainValue"));
            String stgStopValue = cursor.getString(cursor.getColumnIndex("_stopValue"));
            String target_in = cursor.getString(cursor.getColumnIndex("_target_in"));
            String target_out = cursor.getString(cursor.getColumnIndex("_target_out"));
            String at_loss = cursor.getString(cursor.getColumnIndex("_at_loss"));
            String at_profit = cursor.getString(cursor.getColumnIndex("_at_profit"));
            String at_loss_in = cursor.getString(cursor.getColumnIndex("_at_loss_in"));
            String at_profit_in = cursor.getString(cursor.getColumnIndex("_at_profit_in"));
            cursor.getInt(cursor.getColumnIndex("_action"));
            String manual_in = cursor.getString(cursor.getColumnIndex("_manual"));
            String manual_out = cursor.getString(cursor.getColumnIndex("_manual_out"));

            String painGainValue = null;
            String painStopValue = null;
            String painYesterdayGain = null;
            String painYesterdayStop = null;
            String painTwoDaysBullishValue = null;
            String painTwoDaysBearishValue = null;
            int peakOverBullish1Clicked = 0;
            int dipUnderBearish1Clicked = 0;
            int isPeakOverBullishClicked = 0;
            int isDipUnderBearishClicked = 0;
            int painActionPosition = -1;
            int stop_value_hasbeencilck = 0;
            int gain_value_hasbeencilck = 0;
            int bullish_value_hasbeencilck = 0;
            int bearish_value_hasbeencilck = 0;

            // The pain, trend and click-state columns are read only in trend-product builds.
            // Elsewhere the matching setters below are skipped too, so the setting keeps its
            // earlier values for them.
            if (Quadetec.isTrendProduct()) {
                painGainValue = cursor.getString(cursor.getColumnIndex("_pain_gain"));
                painStopValue = cursor.getString(cursor.getColumnIndex("_pain_stop"));
                painYesterdayGain = cursor.getString(cursor.getColumnIndex("_pain_yesterday_gain"));
                painYesterdayStop = cursor.getString(cursor.getColumnIndex("_pain_yesterday_stop"));
                painTwoDaysBullishValue = cursor.getString(cursor.getColumnIndex("_pain_bullish"));
                painTwoDaysBearishValue = cursor.getString(cursor.getColumnIndex("_pain_bearish"));
                peakOverBullish1Clicked = cursor.getInt(cursor.getColumnIndex("_peak_over_bullish_1"));
                dipUnderBearish1Clicked = cursor.getInt(cursor.getColumnIndex("_dip_under_bearish_1"));
                isPeakOverBullishClicked = cursor.getInt(cursor.getColumnIndex("_up_trend"));
                isDipUnderBearishClicked = cursor.getInt(cursor.getColumnIndex("_down_trend"));
                painActionPosition = cursor.getInt(cursor.getColumnIndex("_pain_action_position"));
                stop_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_stop_value_hasbeencilck"));
                gain_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_gain_value_hasbeencilck"));
                bullish_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_bullish_value_hasbeencilck"));
                bearish_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_bearish_value_hasbeencilck"));
            }
            cursor.close();

            nt.setLongGainValue(stgGainValue);
            nt.setLongStopValue(stgStopValue);
            nt.setLongTargetIn(target_in);
            nt.setLongTargetOut(target_out);
            // Empty loss and profit columns fall back to defaultLongPeriod and defaultProfitValue,
            // so an empty _at_loss is held as "8". equals is called on each column value, so a
            // null column would throw here.
            nt.setLongAtLoss(at_loss.equals("") ? defaultLongPeriod : at_loss);
            nt.setLongAtProfit(at_profit.equals("") ? defaultProfitValue : at_profit);
            nt.setLongAtLossIn(at_loss_in.equals("") ? defaultLongPeriod : at_loss_in);
            nt.setLongAtProfitIn(at_profit_in.equals("") ? defaultProfitValue : at_profit_in);
            nt.setLongManual(manual_in);
            nt.setLongManualOut(manual_out);
            if (Quadetec.isTrendProduct()){
                Log.e("trace","painGainValue"+painGainValue+"painStopValue"+painStopValue+"painBearish"+painTwoDaysBearishValue+"painBullish"+painTwoDaysBullishValue);
                nt.setLongPainGain(painGainValue);
                nt.setLongPainStop(painStopValue);
                nt.setLongPainYesterdayGain(painYesterdayGain);
                nt.setLongPainYesterdayStop(painYesterdayStop);
                nt.setLongPainBearish(painTwoDaysBearishValue);
                nt.setLongPainBullish(painTwoDaysBullishValue);
                nt.setLongPeakOverBullish(peakOverBullish1Clicked > 0);
                nt.setLongDipUnderBearish(dipUnderBearish1Clicked > 0);
                nt.setLongUpTrend(isPeakOverBullishClicked > 0);
                nt.setLongDownTrend(isDipUnderBearishClicked > 0);
                nt.setLongPainActionPosition(painActionPosition);
                // The stored click states count only when exactly 1, whereas the peak, dip and
                // trend columns count for any value above 0.
                nt.setLongStopValueClicked(stop_value_hasbeencilck == 1);
                nt.setLongGainValueClicked(gain_value_hasbeencilck == 1);
                nt.setLongBearishValueClicked(bearish_value_hasbeencilck == 1);
                nt.setLongBullishValueClicked(bullish_value_hasbeencilck == 1);
            }


            // Defaults are written back only for an empty _at_profit or _at_loss. Empty
            // _at_profit_in and _at_loss_in values get defaults in memory but stay empty in the
            // table.
            if (at_loss.equals("") || at_profit.equals("")) {
                ContentValues values = new ContentValues();
                if (at_profit.equals("")) {
                    values.put("_at_profit", defaultProfitValue);
                }
                if (at_loss.equals("")) {
                    values.put("_at_loss", defaultLongPeriod);
                }
                dataWriteLock.lock();
                try {
                    if (conditionStore != null) {
                        conditionStore.updateByCommodity("WatchListNotifyCondition_long", values, commodityId);
                    }
                } finally { dataWriteLock.unlock(); }
            }
        } else {
            cursor.close();
        }

        // Load short conditions
        dataReadLock.lock();
        // The short side repeats the long load against the short table, with the same defaults and
        // the same write-back.
        try {
            cursor = conditionStore.queryByCommodity("WatchListNotifyCondition_short", code);
        } finally { dataReadLock.unlock(); }

        if (cursor.moveToFirst()) {
            String stgGainValue = cursor.getString(cursor.getColumnIndex("_gainValue"));
            String stgStopValue = cursor.getString(cursor.getColumnIndex("_stopValue"));
            String target_in = cursor.getString(cursor.getColumnIndex("_target_in"));
            String target_out = cursor.getString(cursor.getColumnIndex("_target_out"));
            String at_loss = cursor.getString(cursor.getColumnIndex("_at_loss"));
            String at_profit = cursor.getString(cursor.getColumnIndex("_at_profit"));
            String at_loss_in = cursor.getString(cursor.getColumnIndex("_at_loss_in"));
            String at_profit_in = cursor.getString(cursor.getColumnIndex("_at_profit_in"));
            cursor.getInt(cursor.getColumnIndex("_action"));
            String manual_in = cursor.getString(cursor.getColumnIndex("_manual"));
            String manual_out = cursor.getString(cursor.getColumnIndex("_manual_out"));

            String painGainValue = null;
            String painStopValue = null;
            String painYesterdayGain = null;
            String painYesterdayStop = null;
            String painTwoDaysBullishValue = null;
            String painTwoDaysBearishValue = null;
            int peakOverBullish1Clicked = 0;
            int dipUnderBearish1Clicked = 0;
            int isPeakOverBullishClicked = 0;
            int isDipUnderBearishClicked = 0;
            int painActionPosition = -1;
            int stop_value_hasbeencilck = 0;
            int gain_value_hasbeencilck = 0;
            int bullish_value_hasbeencilck = 0;
            int bearish_value_hasbeencilck = 0;
            if (Quadetec.isTrendProduct()) {
                painGainValue = cursor.getString(cursor.getColumnIndex("_pain_gain"));
                painStopValue = cursor.getString(cursor.getColumnIndex("_pain_stop"));
                painYesterdayGain = cursor.getString(cursor.getColumnIndex("_pain_yesterday_gain"));
                painYesterdayStop = cursor.getString(cursor.getColumnIndex("_pain_yesterday_stop"));
                painTwoDaysBullishValue = cursor.getString(cursor.getColumnIndex("_pain_bullish"));
                painTwoDaysBearishValue = cursor.getString(cursor.getColumnIndex("_pain_bearish"));
                peakOverBullish1Clicked = cursor.getInt(cursor.getColumnIndex("_peak_over_bullish_1"));
                dipUnderBearish1Clicked = cursor.getInt(cursor.getColumnIndex("_dip_under_bearish_1"));
                isPeakOverBullishClicked = cursor.getInt(cursor.getColumnIndex("_up_trend"));
                isDipUnderBearishClicked = cursor.getInt(cursor.getColumnIndex("_down_trend"));
                painActionPosition = cursor.getInt(cursor.getColumnIndex("_pain_action_position"));
                stop_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_stop_value_hasbeencilck"));
                gain_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_gain_value_hasbeencilck"));
                bullish_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_bullish_value_hasbeencilck"));
                bearish_value_hasbeencilck = cursor.getInt(cursor.getColumnIndex("_bearish_value_hasbeencilck"));
            }
            cursor.close();

            nt.setShortGainValue(stgGainValue);
            nt.setShortStopValue(stgStopValue);
            nt.setShortTargetIn(target_in);
            nt.setShortTargetOut(target_out);
            nt.setShortAtLoss(at_loss.equals("") ? defaultLongPeriod : at_loss);
            nt.setShortAtProfit(at_profit.equals("") ? defaultProfitValue : at_profit);
            nt.setShortAtLossIn(at_loss_in.equals("") ? defaultLongPeriod : at_loss_in);
            nt.setShortAtProfitIn(at_profit_in.equals("") ? defaultProfitValue : at_profit_in);
            nt.setShortManual(manual_in);
            nt.setShortManualOut(manual_out);

            if (Quadetec.isTrendProduct()) {
                nt.setShortPainGain(painGainValue);
                nt.setShortPainStop(painStopValue);
                nt.setShortPainYesterdayGain(painYesterdayGain);
                nt.setShortPainYesterdayStop(painYesterdayStop);
                nt.setShortPainBearish(painTwoDaysBearishValue);
                nt.setShortPainBullish(painTwoDaysBullishValue);
                nt.setShortPeakOverBullish(peakOverBullish1Clicked > 0);
                nt.setShortDipUnderBearish(dipUnderBearish1Clicked > 0);
                nt.setShortUpTrend(isPeakOverBullishClicked > 0);
                nt.setShortDownTrend(isDipUnderBearishClicked > 0);
                nt.setShortPainActionPosition(painActionPosition);
                nt.setShortStopValueClicked(stop_value_hasbeencilck == 1);
                nt.setShortGainValueClicked(gain_value_hasbeencilck == 1);
                nt.setShortBearishValueClicked(bearish_value_hasbeencilck == 1);
                nt.setShortBullishValueClicked(bullish_value_hasbeencilck == 1);
            }

            if (at_loss.equals("") || at_profit.equals("")) {
                ContentValues values = new ContentValues();
                if (at_profit.equals("")) {
                    values.put("_at_profit", defaultProfitValue);
                }
                if (at_loss.equals("")) {
                    values.put("_at_loss", defaultLongPeriod);
                }
                dataWriteLock.lock();
                try {
                    if (conditionStore != null) {
                        conditionStore.updateByCommodity("WatchListNotifyCondition_short", values, commodityId);
                    }
                } finally { dataWriteLock.unlock(); }
            }
        } else {
            cursor.close();
        }

        // Runs last so that highPrice and fallbackValue match the side just loaded.
        loadStockManageData();
    }

    /**
     * Reads the current side's position cost from the summary store into highPrice, and its
     * remaining price from the detail store into fallbackValue. Side 0 selects the long books and
     * 1 the short ones. Both stores are closed straight after the read.
     */
    private void loadStockManageData() {
        PositionManager stockmanage_sum = new PositionManager(activity, "stockmanage_sum", isLongMode ? 0 : 1);
        TradeRepository stockmanage_details = new TradeRepository(activity, "stockmanage_details", isLongMode ? 0 : 1);
        highPrice = stockmanage_sum.getCost(commodityId);
        fallbackValue = stockmanage_details.getRemainingPrice(commodityId);
        stockmanage_sum.close();
        stockmanage_details.close();
    }

    /**
     * Repaints the top of the screen: name, side colours, quote, plan prices, chart parameters,
     * alert icons and the manual price button, then the flags, buttons and colours. It expects the
     * commodity repository to know the symbol.
     */
    private void refreshHeader() {
        NotifySetting nt = WiselyNotifySetting.itemsByCode.get(commodityId);
        CommodityRepository cr = CommodityRepository.cache.getCommodity(commodityId);

        if (Quadetec.isUsMarket()) {
            goalText.setText(cr.getExchange());
        } else {
            goalText.setText(cr.getName());
        }

        // On the long side Profit is coloured as a rise and Loss as a fall; the short side
        // reverses this.
        if (isLongMode) {
            buyButton2.setTextColor(ColorPalette.upTextColor);
            oValueText.setTextColor(ColorPalette.downTextColor);
        } else {
            buyButton2.setTextColor(ColorPalette.downTextColor);
            oValueText.setTextColor(ColorPalette.upTextColor);
        }

        refreshQuoteOnUiThread();

        refreshPriceDisplay();
        // Rebuilds this symbol's chart parameters, which may set the strategy alert flag before
        // updateFlags runs below.
        saveChartParams(commodityId, conditionStore);
        WiselyNotifySetting.getActionType(commodityId);
        updateDivergenceIcons();
        try {
            // Blank when the buy price is 0, empty or unparsable, or when the setting is absent.
            float fBuyPrice = Float.parseFloat(isLongMode? nt.getLongBuyPrice(): nt.getShortBuyPrice());
            if (fBuyPrice != 0) {
                mainActionButton.setText(PriceFormatter.formatPrice(commodityId, fBuyPrice));
            } else {
                mainActionButton.setText("");
            }
        } catch (Exception e) {
            mainActionButton.setText("");
        }
        updateFlags();
        // Update button styles
        updateButtonStates();

        refreshTextColors();
    }


    /**
     * Needs at least three daily bars, because yesterday's value is compared with the close of the
     * second-to-last bar. Values that are null, empty, 0 or the ---- placeholder leave the text
     * white. For example, a long gain of 10.5 above a close of 10.2, with yesterday's gain of 10.0
     * below the previous close of 10.1, turns the first cell yellow.
     */
    private void refreshTextColors() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Levels crossed by the current price are shown in yellow, others in white
                NotifySetting ns = WiselyNotifySetting.itemsByCode.get(commodityId);
                // Runs on the UI thread, and returns before changing any colour when the symbol is
                // not in the portfolio cache.
                if (commodityEntry == null)
                    commodityEntry = PortfolioManager.cacheBySymbol.get(commodityId);
                if (commodityEntry == null) {
                    return;
                }

                if (realtimeQuote == null)
                    realtimeQuote = commodityEntry.realtime;

                painStopLayout.setBackgroundColor(Color.TRANSPARENT);
                painGainLayout.setBackgroundColor(Color.TRANSPARENT);
                bottomLeftRow.setBackgroundColor(Color.TRANSPARENT);
                bottomRightRow.setBackgroundColor(Color.TRANSPARENT);
                // Copies the daily bars so that the size check and the index below work on the
                // same list.
                List<QuoteCache.PriceBar> loadedPriceBars_D = new ArrayList<>(commodityEntry.dataStore.getBars(QuoteCache.Period.DAILY));
                if (isLongMode){
                    if (ns.getLongPainGain() == null || ns.getLongPainGain().equals("") || ns.getLongPainGain().equals("0") || ns.getLongPainYesterdayGain() == null || ns.getLongPainYesterdayGain().equals("") || loadedPriceBars_D.size() <= 2||ns.getLongPainGain().equals("----")||ns.getLongPainYesterdayGain().equals("----")) {
                        firstValueView.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getClosePrice() > 0 && Float.valueOf(ns.getLongPainGain()) > realtimeQuote.getClosePrice() && Float.valueOf(ns.getLongPainYesterdayGain()) < loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        firstValueView.setTextColor(Color.YELLOW);
                    }else {
                        firstValueView.setTextColor(Color.WHITE);
                    }
                    if (ns.getLongPainStop() == null || ns.getLongPainStop().equals("") || ns.getLongPainStop().equals("0") || ns.getLongPainYesterdayStop() == null || ns.getLongPainYesterdayStop().equals("") || loadedPriceBars_D.size() <= 2||ns.getLongPainStop().equals("----")||ns.getLongPainYesterdayStop().equals("----")) {
                        painStopLayout.setBackgroundColor(Color.TRANSPARENT);
                        painStopText.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getLongPainStop()) < realtimeQuote.getClosePrice()  && Float.valueOf(ns.getLongPainYesterdayStop()) > loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        painStopText.setTextColor(Color.YELLOW);
                    } else {
                        painStopLayout.setBackgroundColor(Color.TRANSPARENT);
                        painStopText.setTextColor(Color.WHITE);
                    }
                } else {
                    // On the short side the two cells swap roles: the first cell follows the stop
                    // rule and the stop cell follows the gain rule, just as their texts swap in
                    // updateIndicatorViews.
                    if (ns.getShortPainStop() == null || ns.getShortPainStop().equals("") || ns.getShortPainStop().equals("0") || ns.getShortPainYesterdayStop() == null || ns.getShortPainYesterdayStop().equals("") || loadedPriceBars_D.size() <= 2||ns.getShortPainStop().equals("----")||ns.getShortPainYesterdayStop().equals("----")) {
                        firstValueView.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getShortPainStop()) < realtimeQuote.getClosePrice()  && Float.valueOf(ns.getShortPainYesterdayStop()) > loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        firstValueView.setTextColor(Color.YELLOW);
                    } else {
                        firstValueView.setTextColor(Color.WHITE);
                    }
                    if (ns.getShortPainGain() == null || ns.getShortPainGain().equals("") || ns.getShortPainGain().equals("0") || ns.getShortPainYesterdayGain() == null || ns.getShortPainYesterdayGain().equals("") || loadedPriceBars_D.size() <= 2||ns.getShortPainGain().equals("----")||ns.getShortPainYesterdayGain().equals("----")) {
                        painStopText.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getClosePrice() > 0 && Float.valueOf(ns.getShortPainGain()) > realtimeQuote.getClosePrice() && Float.valueOf(ns.getShortPainYesterdayGain()) < loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        painStopText.setTextColor(Color.YELLOW);
                    } else {
                        painStopText.setTextColor(Color.WHITE);
                    }
                }

                // The bullish and bearish checks compare against today's close only: bullish turns
                // yellow when above a positive close, bearish when below the close.
                if (isLongMode){
                    if (ns.getLongPainBullish() == null || ns.getLongPainBullish().equals("") || ns.getLongPainBullish().equals("0")|| ns.getLongPainBullish().equals("----")) {
                        amountView.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getClosePrice() > 0 && Float.valueOf(ns.getLongPainBullish()) > realtimeQuote.getClosePrice()) {
                        amountView.setTextColor(Color.YELLOW);
                    } else {
                        amountView.setTextColor(Color.WHITE);
                    }
                    if (ns.getLongPainBearish() == null || ns.getLongPainBearish().equals("") || ns.getLongPainBearish().equals("0")|| ns.getLongPainBearish().equals("----")) {
                        extraFitText.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getLongPainBearish()) < realtimeQuote.getClosePrice()) {
                        extraFitText.setTextColor(Color.YELLOW);
                    } else {
                        extraFitText.setTextColor(Color.WHITE);
                    }
                } else {
                    if (ns.getShortPainBullish() == null || ns.getShortPainBullish().equals("") || ns.getShortPainBullish().equals("0")|| ns.getShortPainBullish().equals("----")) {
                        amountView.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getClosePrice() > 0 && Float.valueOf(ns.getShortPainBullish()) > realtimeQuote.getClosePrice()) {
                        amountView.setTextColor(Color.YELLOW);
                    } else {
                        amountView.setTextColor(Color.WHITE);
                    }
                    if (ns.getShortPainBearish() == null || ns.getShortPainBearish().equals("") || ns.getShortPainBearish().equals("0")|| ns.getShortPainBearish().equals("----")) {
                        extraFitText.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getShortPainBearish()) < realtimeQuote.getClosePrice()) {
                        extraFitText.setTextColor(Color.YELLOW);
                    } else {
                        extraFitText.setTextColor(Color.WHITE);
                    }
                }
            }
        });
    }

























































    /**
     * Draws the three plan buttons from actionPlanState. A set flag gives the pressed yellow
     * background with black text; otherwise the button gets the unpressed background and its own
     * text colour. mainActive drives the manual price button, buyActive the Profit view and
     * sellActive the Loss view.
     */
    private void updateButtonStates()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (Quadetec.isCustomColorMode())
                {
                    selectedColor = Color.rgb(169, 208, 107);
                    downColor = Color.rgb(236, 122, 161);
                }
                selectedColor = Color.parseColor("#EEFF41");
                downColor = Color.parseColor("#EEFF41");

                if (actionPlanState.mainActive)
                    ViewUtils.setBackground(mainActionButton,
                            getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow));
                else
                    ViewUtils.setBackground(mainActionButton,
                            getResources().getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress));

                if (actionPlanState.buyActive)
                {
                    ViewUtils.setBackground(buyButton2,
                            getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow));
                    buyButton2.setTextColor(Color.BLACK);
                }
                else
                {
                    ViewUtils.setBackground(buyButton2,
                            getResources().getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress));
                    buyButton2.setTextColor(ColorPalette.buyButtonTextColor);
                }

                if (actionPlanState.sellActive)
                {
                    ViewUtils.setBackground(lossText,
                            getResources().getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow));
                    lossText.setTextColor(Color.BLACK);
                }
                else
                {
                    ViewUtils.setBackground(lossText,
                            getResources().getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress));
                    lossText.setTextColor(ColorPalette.sellButtonTextColor);
                }
            }
        });
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed()
    {
        Bundle bundle = new Bundle();

        Intent intent = new Intent();
        intent.putExtras(bundle);
        finish();
    }

    /**
     * Sets mainActive from the target price and, only when a position cost exists, buyActive or
     * sellActive from the bounds, all against the quote's close price. For example, a long target
     * of 50 with a close of 48 sets mainActive, while a short target of 50 needs a close of at
     * least 50. Returns early until actionPlanState exists or when the symbol has no portfolio
     * entry.
     */
    private void updateFlags()
    {
        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(commodityId);

        if (commodityEntry == null)
            commodityEntry = PortfolioManager.cacheBySymbol.get(commodityId);

        if (actionPlanState == null)
            return;

        if (commodityEntry == null)
			return;

        if (realtimeQuote == null)
            realtimeQuote = commodityEntry.realtime;

		// Every comparison below uses getClosePrice as the current price.
		float price = realtimeQuote.getClosePrice();

		if(isLongMode){
			actionPlanState.mainActive = false;
			if(notifySetting.getLongTargetPrice() != null && !notifySetting.getLongTargetPrice().equals("")
					&& price > 0 && Float.valueOf(notifySetting.getLongTargetPrice()) >= price
					&& Float.valueOf(notifySetting.getLongTargetPrice()) > 0)
			{
				actionPlanState.mainActive = true;
			}
		}else{
			actionPlanState.mainActive = false;
			if(notifySetting.getShortTargetPrice() != null && !notifySetting.getShortTargetPrice().equals("")
					&& price > 0 && Float.valueOf(notifySetting.getShortTargetPrice()) <= price
					&& Float.valueOf(notifySetting.getShortTargetPrice()) > 0)
			{
				actionPlanState.mainActive = true;
			}
		}

        // Without a position cost both flags are cleared. With one, the long side sets buyActive
        // when the lower bound is at or below the close, and otherwise sellActive when the upper
        // bound is at or above it. The short side checks the upper bound first for buyActive, then
        // the lower bound for sellActive. A zero bound or a zero close never sets a flag.
        if (isLongMode) {
            if (highPrice > 0)
            {
                actionPlanState.buyActive  = false;
                actionPlanState.sellActive = false;

                if (notifySetting.getLongLowerBound() != null && !notifySetting.getLongLowerBound().equals("")
                        && Float.valueOf(notifySetting.getLongLowerBound()) != 0
                        && Float.valueOf(notifySetting.getLongLowerBound()) <= realtimeQuote.getClosePrice()
                        && realtimeQuote.getClosePrice() != 0)
                    actionPlanState.buyActive = true;
                else if (notifySetting.getLongUpperBound() != null && !notifySetting.getLongUpperBound().equals("")
                        && Float.valueOf(notifySetting.getLongUpperBound()) != 0
                        && Float.valueOf(notifySetting.getLongUpperBound()) >= realtimeQuote.getClosePrice()
                        && realtimeQuote.getClosePrice() != 0)
                    actionPlanState.sellActive = true;
            }
            else
            {
                actionPlanState.buyActive  = false;
                actionPlanState.sellActive = false;
            }
        } else {
            if (highPrice > 0)
            {
                actionPlanState.buyActive  = false;
                actionPlanState.sellActive = false;

                if (notifySetting.getShortUpperBound() != null && !notifySetting.getShortUpperBound().equals("")
                        && Float.valueOf(notifySetting.getShortUpperBound()) != 0
                        && Float.valueOf(notifySetting.getShortUpperBound()) >= realtimeQuote.getClosePrice()
                        && realtimeQuote.getClosePrice() != 0)
                    actionPlanState.buyActive = true;
                else if (notifySetting.getShortLowerBound() != null && !notifySetting.getShortLowerBound().equals("")
                        && Float.valueOf(notifySetting.getShortLowerBound()) != 0
                        && Float.valueOf(notifySetting.getShortLowerBound()) <= realtimeQuote.getClosePrice()
                        && realtimeQuote.getClosePrice() != 0)
                    actionPlanState.sellActive = true;
            }
            else
            {
                actionPlanState.buyActive  = false;
                actionPlanState.sellActive = false;
            }
        }
	}

    /**
     * Draws the channel cell from cachedValues on the UI thread. When both chart ids are set,
     * chart_id is drawn with last argument 2; only chart_id gives 0; only chart_id1 gives 1. The
     * background follows the drawn id: selectedColor for 0 or 1, downColor for 4 or 5. The cell is
     * hidden when both ids are negative.
     */
    private void updateChannelChart(final String symbol)
    {
            runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    try {
                    channelItemLayout.setGravity(Gravity.CENTER);
                    channelLayout.setBackgroundColor(Color.TRANSPARENT);
                    channelItemLayout.removeAllViews();

                    if(Quadetec.isTrendProduct())
                    {
                        // Nothing is drawn for a symbol whose parameters saveChartParams has not
                        // cached, but the cell has already been cleared by then.
                        if(cachedValues.get(symbol) == null)
                            return;

                        int funType = (Integer)cachedValues.get(symbol).get("chart_funType");
                        int type = (Integer)cachedValues.get(symbol).get("chart_type");
                        int chartId = (Integer)cachedValues.get(symbol).get("chart_id");

                        int funType1 = (Integer)cachedValues.get(symbol).get("chart_funType1");
                        int type1 = (Integer)cachedValues.get(symbol).get("chart_type1");
                        int chartId1 = (Integer)cachedValues.get(symbol).get("chart_id1");

                        if(chartId >= 0 && chartId1 >= 0)
                        {
                            channelItemLayout.addView(CandlestickData.createStyledView(activity, funType, type, chartId, 20, 2));
                            if(chartId == 0 || chartId == 1)
                                channelLayout.setBackgroundColor(selectedColor);
                            if(chartId == 4 || chartId ==5)
                                channelLayout.setBackgroundColor(downColor);
                        }
                        else if(chartId >= 0)
                        {
                            channelItemLayout.addView(CandlestickData.createStyledView(activity, funType, type, chartId,20, 0));
                            if(chartId == 0 || chartId == 1)
                                channelLayout.setBackgroundColor(selectedColor);
                            if(chartId == 4 || chartId ==5)
                                channelLayout.setBackgroundColor(downColor);
                        }
                        else if(chartId1 >= 0)
                        {
                            channelItemLayout.addView(CandlestickData.createStyledView(activity, funType, type, chartId1, 20, 1));
                            if(chartId1 == 0 || chartId1 == 1)
                                channelLayout.setBackgroundColor(selectedColor);
                            if(chartId1 == 4 || chartId1 ==5)
                                channelLayout.setBackgroundColor(downColor);
                        }

                        if (chartId < 0 && chartId1 < 0)
                            channelItemLayout.setVisibility(View.INVISIBLE);
                        else
                            channelItemLayout.setVisibility(View.VISIBLE);

                    }
                    }catch (IllegalStateException e) {
                        // An IllegalStateException during the rebuild is logged, and the cell
                        // stays as far as it got.
                        Log.d("test","!!!!!!!!!!!!!");
                    }

                }
            });
    }

    /**
     * Works out which chart pattern alerts hold for the symbol and caches the result in
     * cachedValues. isEditing blocks re-entry, and the finally block clears it even on the early
     * return.
     */
    private void saveChartParams(String symbol, WatchListNotifyStore camor) {
        if (isEditing)
            return;
        try {
            isEditing = true;

            if (camor == null)
                camor = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");

            HashMap<String, Object> chartParams = new HashMap<String, Object>();
            PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);

            if (entry == null)
                return;

            String tableName = isLongMode
                    ? "WatchListNotifyCondition_long"
                    : "WatchListNotifyCondition_short";
            entry.dataStore.getDailyBars().size();

            boolean isAlert = false;
            // Patterns 2 and 3 are shown but do not raise the strategy alert flag
            boolean flagStrategyAlert = true;
            int funType = 2;
            int funType1;
            int chartId;
            int chartId1;

            // Alert check: patterns 6..11 first, then 12..17
            if (Quadetec.isTrendProduct()){
                chartId = -1;
                // Chart ids count from zero within each block. A hit at index 8 gives chartId 2
                // and turns flagStrategyAlert off; if index 14 also holds, chartId1 becomes 2 as
                // well. Without a hit in 6 to 11, the first hit in 12 to 17 sets chartId1 and
                // chartId stays -1.
                for(int i = 6; i < 12; i++) {
                    if(AlertScreener.hasDivergence(symbol, i)){
                        isAlert = true;
                        chartId = i - 6;
                        if (chartId == 2 || chartId == 3)
                            flagStrategyAlert = false;
                        break;
                    }
                }
                chartId1 = -1;
                if (!isAlert) {
                    for(int i = 12; i < 18; i++){
                        if(AlertScreener.hasDivergence(symbol, i)){
                            isAlert = true;
                            chartId1 = i - 12;
                            if (chartId1 == 2 || chartId1 == 3)
                                flagStrategyAlert = false;
                            break;
                        }
                    }
                } else if (AlertScreener.hasDivergence(symbol, chartId + 12)) {
                    chartId1 = chartId;
                }
                funType1 = 2;
            } else {
                // Other builds store 0 for every function type and chart id.
                funType = 0;
                funType1 = 0;
                chartId = 0;
                chartId1 = 0;
            }

            // A service authority without the action plan turns the alert off, whatever the
            // screener results say.
            if (!Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan())
                isAlert = false;

            // On an alert, non-trend builds record the current close as the entry target for the
            // symbol in the side's table picked above.
            if (isAlert && !Quadetec.isTrendProduct()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_target_in", Float.valueOf(entry.realtime.getClosePrice()));
                camor.updateRows(tableName, contentValues, "_commodityID=?", new String[]{symbol});
            }

            // This only ever sets the flag; a later run without an alert leaves an earlier true in
            // place.
            if (isAlert && flagStrategyAlert) {
                actionPlanState.strategyAlert = isAlert;
            }

            chartParams.put("isSellStrategyAlert", false);
            chartParams.put("isBuyStrategyAlert", isAlert);
            chartParams.put("chart_funType", funType);
            chartParams.put("chart_type", 0);
            chartParams.put("chart_funType1", funType1);
            chartParams.put("chart_type1", 0);
            chartParams.put("chart_id", chartId);
            chartParams.put("chart_id1", chartId1);

            if (Quadetec.isPatternTraderFamily()) {
                chartParams.put("patternItems", null);
            }

            chartParams.put("chart_id1", chartId1);
            // Replaces any earlier entry for the symbol, so updateChannelChart always sees the
            // latest run.
            cachedValues.put(symbol, chartParams);
        } finally {
            isEditing = false;
        }
    }

    /**
     * Shows the three alert icons from the symbol's entry in actionPlanNames, which has six
     * colon-separated fields. The long side prefers field 0 over 1, 2 over 3, and 5 over 4; the
     * short side prefers the other field of each pair. For example, "0:1:1:0:0:0" on the long side
     * shows divergence_short, gold_cross and no bias icon.
     */
    private void updateDivergenceIcons()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String[] values = null;
                if(actionPlanNames == null)
                    return;

                // Holds the map's monitor while reading; this only excludes code that also
                // synchronises on the same map.
                synchronized (actionPlanNames)
                {
                    if(actionPlanNames != null){
                        if(actionPlanNames.containsKey(commodityId))
                        {
                            // Expects the stored string to have at least six fields.
                            values = actionPlanNames.get(commodityId).split(":");

                            if(isLongMode)
                            {
                                if(values[0].equals("1"))
                                {
                                    checkIcon.setVisibility(View.VISIBLE);
                                    checkIcon.setImageResource(AppResources.DrawableRes.divergenct_long);
                                }
                                else if(values[1].equals("1"))
                                {
                                    checkIcon.setVisibility(View.VISIBLE);
                                    checkIcon.setImageResource(AppResources.DrawableRes.divergence_short);
                                }
                                else
                                    checkIcon.setVisibility(View.INVISIBLE);

                                if(values[2].equals("1")){
                                    crossAlertIcon.setVisibility(View.VISIBLE);
                                    crossAlertIcon.setImageResource(AppResources.DrawableRes.gold_cross);
                                }
                                else if(values[3].equals("1")){
                                    crossAlertIcon.setVisibility(View.VISIBLE);
                                    crossAlertIcon.setImageResource(AppResources.DrawableRes.death_cross);
                                }
                                else
                                    crossAlertIcon.setVisibility(View.INVISIBLE);

                                if(values[5].equals("1"))
                                {
                                    biasAlertIcon.setVisibility(View.VISIBLE);
                                    biasAlertIcon.setImageResource(AppResources.DrawableRes.bias_long);
                                }
                                else if(values[4].equals("1"))
                                {
                                    biasAlertIcon.setVisibility(View.VISIBLE);
                                    biasAlertIcon.setImageResource(AppResources.DrawableRes.bias_short);
                                }
                                else
                                    biasAlertIcon.setVisibility(View.INVISIBLE);

                            }
                            else
                            {
                                if(values[1].equals("1"))
                                {
                                    checkIcon.setVisibility(View.VISIBLE);
                                    checkIcon.setImageResource(AppResources.DrawableRes.divergence_short);
                                }
                                else if(values[0].equals("1"))
                                {
                                    checkIcon.setVisibility(View.VISIBLE);
                                    checkIcon.setImageResource(AppResources.DrawableRes.divergenct_long);
                                }
                                else
                                    checkIcon.setVisibility(View.INVISIBLE);

                                if(values[3].equals("1"))
                                {
                                    crossAlertIcon.setVisibility(View.VISIBLE);
                                    crossAlertIcon.setImageResource(AppResources.DrawableRes.death_cross);
                                }
                                else if(values[2].equals("1"))
                                {
                                    crossAlertIcon.setVisibility(View.VISIBLE);
                                    crossAlertIcon.setImageResource(AppResources.DrawableRes.gold_cross);
                                }
                                else
                                    crossAlertIcon.setVisibility(View.INVISIBLE);

                                if(values[4].equals("1"))
                                {
                                    biasAlertIcon.setVisibility(View.VISIBLE);
                                    biasAlertIcon.setImageResource(AppResources.DrawableRes.bias_short);
                                }
                                else if(values[5].equals("1"))
                                {
                                    biasAlertIcon.setVisibility(View.VISIBLE);
                                    biasAlertIcon.setImageResource(AppResources.DrawableRes.bias_long);
                                }
                                else
                                    biasAlertIcon.setVisibility(View.INVISIBLE);
                            }

                        }
                        else
                        {
                            checkIcon.setVisibility(View.INVISIBLE);
                            crossAlertIcon.setVisibility(View.INVISIBLE);
                            biasAlertIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                    else
                    {
                        checkIcon.setVisibility(View.INVISIBLE);
                        crossAlertIcon.setVisibility(View.INVISIBLE);
                        biasAlertIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    // Long mode shows buy/sell in the first/second view, short mode swaps them
    private void updateIndicatorViews()
    {
        // Trend-product builds only. Reads the side's buy, sell, stop and target texts, replaces
        // negative values with the placeholder, colours the four column titles from the setting's
        // divergence and bias flags, and fills the four cells. A null or "0" value leaves its cell
        // blank and stores "" in the matching field.
        String code = commodityId;
        if(code == null)
            return;
        if(!WiselyNotifySetting.itemsByCode.containsKey(code))
            return;

        if(Quadetec.isTrendProduct())
        {
            String value0 = isLongMode ? WiselyNotifySetting.itemsByCode.get(code).getLongBuyText() : WiselyNotifySetting.itemsByCode.get(code).getShortBuyText();
            String value1 = isLongMode ? WiselyNotifySetting.itemsByCode.get(code).getLongSellText() : WiselyNotifySetting.itemsByCode.get(code).getShortSellText();
            String value2 = isLongMode ? WiselyNotifySetting.itemsByCode.get(code).getLongStopText() : WiselyNotifySetting.itemsByCode.get(code).getShortStopText();
            String value3 = isLongMode ? WiselyNotifySetting.itemsByCode.get(code).getLongTargetText() : WiselyNotifySetting.itemsByCode.get(code).getShortTargetText();

            value0 = formatValue(value0);
            value1 = formatValue(value1);
            value2 = formatValue(value2);
            value3 = formatValue(value3);

            if(isLongMode)
            {
                // The side's alerts are cleared on the setting before its divergence and bias
                // flags are read for the title colours.
                WiselyNotifySetting.itemsByCode.get(code).clearLongAlerts();

                if(WiselyNotifySetting.itemsByCode.get(code).isLongDivergenceA())
                    closeText.setTextColor(trendlinechart.upColor);
                else
                    closeText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isLongDivergenceB())
                    ratioText.setTextColor(trendlinechart.downColor);
                else
                    ratioText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isLongBiasA())
                    amountText.setTextColor(trendlinechart.goldColor);
                else
                    amountText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isLongBiasB())
                    countText.setTextColor(trendlinechart.orchidColor);
                else
                    countText.setTextColor(Color.WHITE);

                // dateFilter always receives the buy text and lastSecondValue the sell text,
                // whichever cell shows them, so the trade extras do not depend on the side.
                if(value0 == null)
                {
                    firstValueView.setText("");
                    dateFilter = "";
                }
                else if(value0.equals("0"))
                {
                    firstValueView.setText("");
                    dateFilter = "";
                }
                else
                {
                    firstValueView.setText(value0);
                    dateFilter = value0;
                }

                if(value1 == null)
                {
                    painStopText.setText("");
                    lastSecondValue = "";
                }
                else if(value1.equals("0"))
                {
                    painStopText.setText("");
                    lastSecondValue = "";
                }
                else
                {
                    painStopText.setText(value1);
                    lastSecondValue = value1;
                }
            }
            else
            {
                WiselyNotifySetting.itemsByCode.get(code).clearShortAlerts();

                if(WiselyNotifySetting.itemsByCode.get(code).isShortDivergenceA())
                    closeText.setTextColor(trendlinechart.downColor);
                else
                    closeText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isShortDivergenceB())
                    ratioText.setTextColor(trendlinechart.upColor);
                else
                    ratioText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isShortBiasA())
                    amountText.setTextColor(trendlinechart.goldColor);
                else
                    amountText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isShortBiasB())
                    countText.setTextColor(trendlinechart.orchidColor);
                else
                    countText.setTextColor(Color.WHITE);

                if(value1 == null)
                {
                    firstValueView.setText("");
                    lastSecondValue = "";
                }
                else if(value1.equals("0"))
                {
                    firstValueView.setText("");
                    lastSecondValue = "";
                }
                else
                {
                    firstValueView.setText(value1);
                    lastSecondValue = value1;
                }

                if(value0 == null)
                {
                    painStopText.setText("");
                    dateFilter = "";
                }
                else if(value0.equals("0"))
                {
                    painStopText.setText("");
                    dateFilter = "";
                }
                else
                {
                    painStopText.setText(value0);
                    dateFilter = value0;
                }
            }

            // On both sides the stop text goes to the over_up cell (extraFitText) and the target
            // text to the over_down cell (amountView).
            if(value2 == null)
            {
                extraFitText.setText("");
                industryFilter = "";
            }
            else if(value2.equals("0"))
            {
                extraFitText.setText("");
                industryFilter = "";
            }
            else
            {
                extraFitText.setText(value2);
                industryFilter = value2;
            }

            if(value3 == null)
            {
                amountView.setText("");
                lastFourthValue = "";
            }
            else if(value3.equals("0"))
            {
                amountView.setText("");
                lastFourthValue = "";
            }
            else
            {
                amountView.setText(value3);
                lastFourthValue = value3;
            }
        }
    }

    // Negative values are shown as a placeholder
    private String formatValue(String value)
    {
        // A null value passes through unchanged. A negative value such as "-1.50" becomes "----",
        // which refreshTextColors then treats as unset.
        if(value != null && value.startsWith("-"))
            return "----";

        return value;
    }











































    /**
     * Fills the Profit, Loss and cost cells, then recomputes the plan prices from either the
     * reference value (no position cost) or the chosen cost. Returns early when the symbol is not
     * in the portfolio cache.
     */
    private void refreshPriceDisplay() {
        if (portfolioEntry == null) {
            portfolioEntry = PortfolioManager.cacheBySymbol.get(commodityId);
        }
        if (portfolioEntry == null) return;
        if (realtimeQuote == null) {
            realtimeQuote = portfolioEntry.realtime;
        }
        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(commodityId);
        // With no position cost, the cost cell is hidden and the sell button is shown only when
        // autoRefresh is on.
        if (highPrice <= 0.0) {          
            confirmButton.setVisibility(View.GONE);
            costItemText.setVisibility(View.INVISIBLE);
            if (autoRefresh) {
                confirmButton.setVisibility(View.VISIBLE);
            }
        	
            float value = 0.0f;
            // An unparsable or absent reference value leaves 0, and updateLinePrices does nothing
            // when the price is not positive.
            try {
                if (isLongMode) {
                    value = Float.parseFloat(notifySetting.getLongReferenceValue());
                } else {
                    value = Float.parseFloat(notifySetting.getShortReferenceValue());
                }
            } catch (Exception e) {
            }
            
            if (isLongMode) {
                // A percent of -1 shows the default: +15.0% and -8.0% on the long side, -15.0% and
                // +8.0% on the short side. A value between 0 and 0.001 prints to four decimals, so
                // 0.0005 gives +0.0005%. Other values print in Float form, so 12 gives +12.0%.
                // updateLinePrices writes its prices into these same two views, so its text is
                // what shows whenever it gets a positive price.
                if (Float.parseFloat(notifySetting.getLongTakeProfitPercent()) == -1.0f) {
                    buyButton2.setText("+15.0%");
                } else if (Float.parseFloat(notifySetting.getLongTakeProfitPercent()) < 0.001 && Float.parseFloat(notifySetting.getLongTakeProfitPercent()) !=0.0f ) {
                    buyButton2.setText("+" +String.format("%1.4f", Float.parseFloat(notifySetting.getLongTakeProfitPercent())) + "%");
                } else {
                    buyButton2.setText("+" +String.valueOf(Float.parseFloat(notifySetting.getLongTakeProfitPercent())) + "%");
                }
                if (Float.parseFloat(notifySetting.getLongStopLossPercent()) == -1.0f) {
                    lossText.setText("-8.0%");
                } else if (Float.parseFloat(notifySetting.getLongStopLossPercent()) < 0.001 && Float.parseFloat(notifySetting.getLongStopLossPercent()) !=0.0f )  {
                    lossText.setText("-" + String.format("%1.4f", Float.parseFloat(notifySetting.getLongStopLossPercent())) + "%");
                } else {
                    lossText.setText("-" + String.valueOf(Float.parseFloat(notifySetting.getLongStopLossPercent())) + "%");
                }
            } else {
                if (Float.parseFloat(notifySetting.getShortTakeProfitPercent()) == -1.0f) {
                    buyButton2.setText("-15.0%");
                } else if (Float.parseFloat(notifySetting.getShortTakeProfitPercent()) < 0.001 && Float.parseFloat(notifySetting.getShortTakeProfitPercent()) != 0.0f) {
                    buyButton2.setText("-" + String.format("%1.4f", Float.parseFloat(notifySetting.getShortTakeProfitPercent())) + "%");
                } else  {
                    buyButton2.setText("-" + String.valueOf(Float.parseFloat(notifySetting.getShortTakeProfitPercent())) + "%");
                }
                if (Float.parseFloat(notifySetting.getShortStopLossPercent()) == -1.0f) {
                    lossText.setText("+8.0%");
                } else if (Float.parseFloat(notifySetting.getShortStopLossPercent()) < 0.001 && Float.parseFloat(notifySetting.getShortStopLossPercent()) != 0.0f) {
                    lossText.setText("+" + String.format("%1.4f", Float.parseFloat(notifySetting.getShortStopLossPercent())) + "%");
                } else {
                    lossText.setText("+" + String.valueOf(Float.parseFloat(notifySetting.getShortStopLossPercent())) + "%");
                }
            }

            // With no cost price, the reference value is passed as the price and the plan
            // targets come from it.
            updateLinePrices(notifySetting, value, 0.0f, commodityId, realtimeQuote);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            costItemText.setVisibility(View.VISIBLE);
            // The stored cost type picks the price: 0 uses fallbackValue and any other type uses
            // highPrice. A price of 0 shows ---- and skips the plan recompute inside
            // updateLinePrices.
            int persistedPrice = addToActionList(commodityId);
            double costPrice = persistedPrice == 0 ? fallbackValue : highPrice.doubleValue();
            costItemText.setText(costPrice == 0.0 ? "----" : String.format("%.2f", costPrice));
            updateLinePrices(notifySetting, costPrice, 0.0f, commodityId, realtimeQuote);
        }
    }

    /**
     * Computes the change as close price minus last price, then shows price, change and percent.
     * If any of the three formats to ----, all three cells show ----. The percent uses the
     * formatted strings parsed back: close 10.5 and last 10.0 give a change of 0.5 and
     * formatChangePercent(0.5, 10.0, ...).
     */
    private void refreshQuoteOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                portfolioEntry = PortfolioManager.cacheBySymbol.get(commodityId);
                if (portfolioEntry == null) {
                    return;
                }
                realtimeQuote = portfolioEntry.realtime;
                float priceChange = realtimeQuote.getClosePrice() - realtimeQuote.getLastPrice();
                if (!PriceFormatter.formatPrice(commodityId, priceChange).equals("----") &&
                    !PriceFormatter.formatPrice(commodityId, realtimeQuote.getLastPrice()).equals("----") &&
                    !PriceFormatter.formatPrice(commodityId, realtimeQuote.getClosePrice()).equals("----")) {
                    priceText.setText(PriceFormatter.formatPrice(commodityId, realtimeQuote.getClosePrice()));
                    changeText.setText(PriceFormatter.formatPrice(commodityId, priceChange));
                    changePercentText.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatPrice(commodityId, priceChange)),
                            Float.parseFloat(PriceFormatter.formatPrice(commodityId, realtimeQuote.getLastPrice())), true, true));
                } else {
                    priceText.setText("----");
                    changeText.setText("----");
                    changePercentText.setText("----");
                }
                priceText.setTextColor(Color.WHITE);
                // The change and percent cells take the colour of the price move; the price itself
                // stays white.
                applyPriceColor(realtimeQuote, changeText, 0);
                applyPriceColor(realtimeQuote, changePercentText, 0);
            }
        });
    }

    /**
     * Colours a price cell. A zero close is blue. A close equal to getAuxPriceA gives white text
     * on the rise background, and one equal to getAskPrice gives white text on the fall
     * background. Otherwise the text takes ColorPalette.getPriceColor, or the explicit colour, on
     * a transparent background.
     */
    private void applyPriceColor(RealtimeQuoteCache quote, TextView textView, int explicitColor) {
        // explicitColor 0 means the text color follows the price move
        float current = quote.getClosePrice();
        if (current == 0.0f) {
            textView.setTextColor(0xFF0000FF); // Color.BLUE
            textView.setBackgroundColor(ColorPalette.transparentColor);
            return;
        }

        float ref  = quote.getLastPrice();
        float lock = quote.getAuxPriceA();
        float down = quote.getAskPrice();

        if (current == lock) {
            textView.setTextColor(0xFFFFFFFF);
            textView.setBackgroundColor(ColorPalette.upTextColor);
        } else if (current == down) {
            textView.setTextColor(0xFFFFFFFF);
            textView.setBackgroundColor(ColorPalette.downTextColor);
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(explicitColor == 0 ? ColorPalette.getPriceColor(ref, lock, down, current) : explicitColor);
        }
    }
    
    /**
     * Sizes the columns from the display width. The three header scrolls get the full width, most
     * cells a quarter and two containers a half; a 1080 px screen gives 270 px and 540 px. Layout
     * listeners also record measured sizes into fields and shrink the shared label text size.
     */
    private void setupLayoutSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int fullWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int quarterWidth = fullWidth / 4;
        
        footerLabel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Lowers the size in 3 px steps until the footer text measures narrower than the
                // footer. For example, 42 px text measuring 230 px in a 200 px label tries 39,
                // then 36, and so on. All eight column titles then use that size, so they stay
                // uniform.
                selectedIndex = right - left;
                Paint paint = new Paint();
                paint.set(footerLabel.getPaint());
                float candidateSize = footerLabel.getTextSize();
                paint.setTextSize(candidateSize);
                // shrink the text size until the label fits its width
                while (paint.measureText((String) footerLabel.getText()) >= selectedIndex) {
                    candidateSize -= 3.0f;
                    paint.setTextSize(candidateSize);
                }
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
                labelTextB.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
                labelTextC.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
                codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
                labelTextE.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
                labelTextF.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
                footerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
                bullishLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
            }
        });
        
        firstValueView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                // Each of these listeners records its size only when it has changed.
                if (pageSize != width) {
                    pageSize = width;
                }
            }
        });
        
        costItemText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (pageIndex != height) {
                    pageIndex = height;
                }
            }
        });
        
        block22Layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (panelBeHeight != height) {
                    panelBeHeight = height;
                }
            }
        });
        
        block23Layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (filterMode != height) {
                    filterMode = height;
                }
            }
        });
        
        panelBbLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (panelBbHeight != height) {
                    panelBbHeight = height;
                }
            }
        });
        
        block1Layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (panelDHeight != height) {
                    panelDHeight = height;
                }
            }
        });
        
        headScrollFirst.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        
        columnLayout1.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout2.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout3.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout4.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        
        headScrollList2.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // hiddenLayout1, like hiddenLayout2 below, is removed from the layout rather than sized.
        hiddenLayout1.setVisibility(View.GONE);
        
        int halfWidth = fullWidth / 2;
        halfWidthLayout.setLayoutParams(new LinearLayout.LayoutParams(halfWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        
        columnLayout5.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout6.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        
        detailHeaderScroll.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout7.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout8.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout9.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        columnLayout10.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        
        painStopLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        painGainLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomLeftRow.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomRightRow.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        hiddenLayout2.setVisibility(View.GONE);
        
        // The cost container is centred at half width, and its inner RelativeLayout sits at
        // quarter width in the middle of its parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(halfWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        centerLinearLayout.setLayoutParams(lp);
        
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        centerRelativeLayout.setLayoutParams(rp);
        
        profitLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        lossLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        channelLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        crossAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        divergenceAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        biasAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the side, symbol and symbol list. A missing shortOrlong key means short (false), while
     * no extras at all means long. The side is mirrored into the BtnMoreDown preference, written
     * only when it changes; showChannelDialog reads it to choose the long or alternate channel
     * slot.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            isLongMode = extras.getBoolean("shortOrlong", false);
            commodityId = extras.getString("CommodityKeyId", "");
            commodityKeyList = extras.getStringArrayList("CommodityKeyArrayId");
            SharedPreferences prefs = getSharedPreferences("q98_action_plan", Activity.MODE_PRIVATE);
            if (prefs.getBoolean("BtnMoreDown", true) != isLongMode) {
                // apply updates the in-memory preferences at once and the disk later, so the later
                // read in showChannelDialog sees the new value.
                prefs.edit().putBoolean("BtnMoreDown", isLongMode).apply();
            }
        } else {
            isLongMode = true;
        }
    }










	RelativeLayout linearCost_;

	SharedPreferences prefs;
	WatchlistSorter mAdapter;
	AlertDialog dialog;








	private ImageView bbAlertIcon;
	private ListViewHeadScroll customHeaderView;
	private ListViewHeadScroll headScrollView;
	private ListViewHeadScroll headScrollView2;

	private LinearLayout block1_1;
	private LinearLayout block2_1;
	private LinearLayout block1_3;
	private LinearLayout block1_4;
	private LinearLayout block1_1_2;
	private LinearLayout block2_2_2;
	private LinearLayout block2_3_2;
	private LinearLayout block2_4_2;
	private LinearLayout block2_Center;
	private LinearLayout block2_3;
	private LinearLayout block3_2;
	private LinearLayout block3_3;
	private LinearLayout firstBlock;
	private LinearLayout secondBlock;
	private LinearLayout block2Single;


	RealtimeQuoteCache quoteCache;





	private LinearLayout block2;
	private LinearLayout block4_1;
	private LinearLayout block3;



	private LinearLayout block11;
	private LinearLayout block12;
	private LinearLayout overUpLayout;
	private LinearLayout overDownLayout;
	private LinearLayout linearTarget;
	private LinearLayout linearProfit;
	private LinearLayout linearLoss;

	private LinearLayout enableAlert;
	private LinearLayout closeAlert;
	private LinearLayout openAlert;





	FontFitTextView actionProfitIcon;

	FontFitTextView lossAlertText;

	FontFitTextView priceTextLabel;











	TextView labelTextH;
	TextView labelTextJ;
	FontFitTextView painAlertGainText;
	FontFitTextView painAlertStopText;
	FontFitTextView overUpText;












	
	/**
	 * Applies a chosen channel position. -1 asks through the channel dialog. Position 3 sets
	 * BOLLINGER with the crosshair on. Every other position marks the line complete, turns the
	 * crosshair off and selects high/low mode 1. All positions except -1 then open the chart for
	 * activeCode.
	 */
	private void enableTrendLine(int position) {
		if (position == -1) {
			showChannelDialog();
		} else {
			trendlinechart.altDrawMode = true;
			TrendLineView.enableAutoScale();
			TaChartFragment.atEnd = true;
			trendlinechart.confirmed = false;
			int channelIndex = 0;
			TrendLineView.IndicatorType[] types = TrendLineView.IndicatorType
					.values();
			// Index 0 is saved first; position 3 then overwrites it with BOLLINGER.
			saveMainIndicator(types[channelIndex]);
			if (position == 3) {

				if (position == 3) {
					trendlinechart.completed = false;
					trendlinechart.confirmed = false;
					trendlinechart.changed = false;
					TrendLineView.showCrosshair = true;
					saveMainIndicator(TrendLineView.IndicatorType.BOLLINGER);
				} else if (position == 5) {
					trendlinechart.completed = false;
					trendlinechart.confirmed = false;
					trendlinechart.changed = false;
					TrendLineView.showCrosshair = true;
					saveMainIndicator(TrendLineView.IndicatorType.EMA_PASS);
				} else if (position == 6) {
					trendlinechart.completed = false;
					trendlinechart.confirmed = false;
					trendlinechart.changed = false;
					TrendLineView.showCrosshair = true;
					saveMainIndicator(TrendLineView.IndicatorType.EMA);
				}
			} else {
				trendlinechart.completed = true;
				trendlinechart.changed = false;
				TrendLineView.showCrosshair = false;
				trendlinechart.forceRedraw = false;
				TaChartFragment.actionMode = trendlinechart.HighLowMode
						.fromIndex(1);
			}

			openChart(activeCode);
		}
	}

	/**
	 * Switches to the neighbouring symbol and rebuilds the whole screen for it on the UI thread.
	 * The cached entry, portfolio entry and quote are nulled so the refreshes fetch the new
	 * symbol's. The indicator texts and pending prices are cleared so nothing from the previous
	 * symbol reaches a trade screen.
	 */
	private void switchStock(boolean next) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// selectAdjacentSymbol changes commodityId itself. It returns false when there is
				// nowhere to go, and then nothing is reset.
				boolean navigated = selectAdjacentSymbol(commodityKeyList,
						commodityId, next);
				if (navigated) {
					actionPlanState = new Q98_ActionPlanActivity.ActionPlanFlags();
					commodityEntry = null;
					portfolioEntry = null;
					realtimeQuote = null;
					// Records the symbol just switched to.
					completedSymbols.add(commodityId);
					dateFilter = "";
					lastSecondValue = "";
					industryFilter = "";
					lastFourthValue = "";
					pendingEntryLimit = 0;
					pendingExitLimit = 0;
					// Conditions must be loaded before the views, flags and header read
					// itemsByCode and highPrice. onResume is then called directly to re-register
					// the listeners and repaint.
					loadNotifyConditions();
					updateIndicatorViews();
					updateFlags();
					refreshHeader();
					onResume();
				}
			}
		});
	}




	/**
	 * Binds every view and wires the click listener. Several fields share one view: buyButton2,
	 * entryLimitText and lossAlertText are the Profit view; lossText, oValueText and exitLimitText
	 * are the Loss view; mainActionButton and actionProfitIcon are the manual price button. Text
	 * written through one name replaces text written through another.
	 */
	private void initViews() {
		goalText = ((FontFitTextView) findViewById(R.id.stock_name));
		priceText = ((FontFitTextView) findViewById(R.id.stock_price));
		changeText = ((FontFitTextView) findViewById(R.id.stock_price_diff));
		changePercentText = ((FontFitTextView) findViewById(R.id.stock_price_diff_per));
		priceText = ((FontFitTextView) findViewById(R.id.stock_price));
		mainActionButton = actionProfitIcon = ((FontFitTextView) findViewById(R.id.item1_Manual));
		buyButton2 = entryLimitText = lossAlertText = ((FontFitTextView) findViewById(R.id.Profit));
		lossText = oValueText = exitLimitText = ((FontFitTextView) findViewById(R.id.Loss));
		costItemText = ((FontFitTextView) findViewById(R.id.item_Cost));
		closeText = priceTextLabel = ((FontFitTextView) findViewById(R.id.title_1_1));

		ratioText = ((FontFitTextView) findViewById(R.id.title_1_2));
		amountText = ((FontFitTextView) findViewById(R.id.title_1_3));
		countText = ((FontFitTextView) findViewById(R.id.title_1_4));
		dateText = ((TextView) findViewById(R.id.title_2_1));
		labelTextB = ((TextView) findViewById(R.id.title_2_2));
		labelTextC = ((TextView) findViewById(R.id.title_2_3));
		codeText = ((TextView) findViewById(R.id.title_2_4));
		labelTextE = ((TextView) findViewById(R.id.title_3_1));
		labelTextF = ((TextView) findViewById(R.id.title_3_2));
		footerLabel = labelTextH = ((TextView) findViewById(R.id.title_3_3));
		bullishLabel = labelTextJ = ((TextView) findViewById(R.id.title_3_4));
		subjectText = ((TextView) findViewById(R.id.subject));
		buyButton = ((MainButton) findViewById(R.id.btn_trade_in));
		confirmButton = ((MainButton) findViewById(R.id.btn_trade_out));
		tradeIcon = ((ImageView) findViewById(R.id.item_trade));
		downIcon = ((ImageView) findViewById(R.id.remove_btn));
		clearCostIcon = ((ImageView) findViewById(R.id.clear_cost_btn));
		crossAlertIcon = ((ImageView) findViewById(R.id.CrossAlert));
		checkIcon = ((ImageView) findViewById(R.id.DivergenceAlert));
		biasAlertIcon = bbAlertIcon = ((ImageView) findViewById(R.id.BiasAlert));
		amountView = ((FontFitTextView) findViewById(R.id.over_down));
		extraFitText = overUpText = ((FontFitTextView) findViewById(R.id.over_up));
		firstValueView = painAlertGainText = ((FontFitTextView) findViewById(R.id.painAlertGain));
		painStopText = painAlertStopText = ((FontFitTextView) findViewById(R.id.painAlertStop));
		headScrollFirst = customHeaderView = ((ListViewHeadScroll) findViewById(R.id.listViewHeadScroll));
		headScrollList2 = headScrollView = ((ListViewHeadScroll) findViewById(R.id.listViewHeadScroll1));
		detailHeaderScroll = headScrollView2 = ((ListViewHeadScroll) findViewById(R.id.listViewHeadScroll2));

		columnLayout1 = block1_1 = ((LinearLayout) findViewById(R.id.LinearLayout1_1));
		columnLayout2 = block2_1 = ((LinearLayout) findViewById(R.id.LinearLayout1_2));
		columnLayout3 = block1_3 = ((LinearLayout) findViewById(R.id.LinearLayout1_3));
		columnLayout4 = block1_4 = ((LinearLayout) findViewById(R.id.LinearLayout1_4));
		hiddenLayout1 = block1_1_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_1));
		halfWidthLayout = block2_2_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_2));
		columnLayout5 = block2_3_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_3));
		columnLayout6 = block2_4_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_4));
		columnLayout7 = block2_Center = ((LinearLayout) findViewById(R.id.LinearLayout3_1));
		columnLayout8 = block2_3 = ((LinearLayout) findViewById(R.id.LinearLayout3_2));
		columnLayout9 = block3_2 = ((LinearLayout) findViewById(R.id.LinearLayout3_3));
		columnLayout10 = block3_3 = ((LinearLayout) findViewById(R.id.LinearLayout3_4));

		painStopLayout = block11 = ((LinearLayout) findViewById(R.id.linearPainAlertStop));
		painGainLayout = block12 = ((LinearLayout) findViewById(R.id.linearPainAlertGain));
		bottomLeftRow = overUpLayout = ((LinearLayout) findViewById(R.id.linear_overup));
		bottomRightRow = overDownLayout = ((LinearLayout) findViewById(R.id.linear_overdown));
		hiddenLayout2 = linearTarget = ((LinearLayout) findViewById(R.id.linearTarget));
		centerLinearLayout = ((RelativeLayout) findViewById(R.id.linearCost));
		profitLayout = linearProfit = ((LinearLayout) findViewById(R.id.linearProfit));
		lossLayout = linearLoss = ((LinearLayout) findViewById(R.id.linearLoss));
		centerRelativeLayout = linearCost_ = ((RelativeLayout) findViewById(R.id.linearCost_));
		firstBlock = ((LinearLayout) findViewById(R.id.block_1));
		secondBlock = ((LinearLayout) findViewById(R.id.block_2));
		block2Single = ((LinearLayout) findViewById(R.id.block_3));
		block3 = ((LinearLayout) findViewById(R.id.block_3));
		block2 = ((LinearLayout) findViewById(R.id.block_two));
		quotedBlock = ((LinearLayout) findViewById(R.id.block_quoted));
		block4_1 = ((LinearLayout) findViewById(R.id.block_trade));
		channelLayout = ((LinearLayout) findViewById(R.id.linearChannel));
		crossAlertLayout = enableAlert = ((LinearLayout) findViewById(R.id.linearCrossAlert));
		divergenceAlertLayout = closeAlert = ((LinearLayout) findViewById(R.id.linearDivergenceAlert));
		biasAlertLayout = openAlert = ((LinearLayout) findViewById(R.id.linearBiasAlert));
		channelItemLayout = ((LinearLayout) findViewById(R.id.item_Channel));
		block1Layout = ((RelativeLayout) findViewById(R.id.block_1_1));
		block2Layout = ((RelativeLayout) findViewById(R.id.block_2_1));
		block22Layout = ((LinearLayout) findViewById(R.id.block_2_2));
		block23Layout = ((LinearLayout) findViewById(R.id.block_2_3));
		panelBbLayout = block13Layout = ((LinearLayout) findViewById(R.id.block_1_3));
		block31Layout = ((LinearLayout) findViewById(R.id.block_3_1));
		epsText = ((FontFitTextView) findViewById(R.id.stock_next));
		stockLastText = ((FontFitTextView) findViewById(R.id.stock_last));

		// These fifteen views share clickListener, which tells them apart by view id.
		buyButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		tradeIcon.setOnClickListener(clickListener);
		quotedBlock.setOnClickListener(clickListener);
		downIcon.setOnClickListener(clickListener);
		clearCostIcon.setOnClickListener(clickListener);
		actionProfitIcon.setOnClickListener(clickListener);
		costItemText.setOnClickListener(clickListener);
		lossAlertText.setOnClickListener(clickListener);
		lossText.setOnClickListener(clickListener);
		crossAlertIcon.setOnClickListener(clickListener);
		checkIcon.setOnClickListener(clickListener);
		bbAlertIcon.setOnClickListener(clickListener);
		epsText.setOnClickListener(clickListener);
		stockLastText.setOnClickListener(clickListener);

		if (isLongMode) {
			buyButton
					.setText(getResources().getString(R.string.Q98K_Buy));
			confirmButton
					.setText(getResources().getString(R.string.Q98K_Sell));
			priceTextLabel
					.setText(getResources()
							.getString(R.string.PainActionTitle_low));
			ratioText.setText(getResources().getString(
					R.string.PainActionTitle_high));
			subjectText
					.setText(getResources()
							.getString((R.string.Q98K_ActionPlanNext)));

		} else {
			buyButton
					.setText(getResources().getString(
							R.string.Q98K_item_Short_buy));
			confirmButton
					.setText(getResources().getString(
							R.string.Q98K_item_Short_sell));
			priceTextLabel.setText(getResources().getString(
					R.string.Q98K_LBL_S));
			ratioText.setText(getResources().getString(
					R.string.Q98K_LBP_S));
			subjectText
					.setText(getResources().getString(
							R.string.Q98K_ActionPlanNext1));
		}

		// autoRefresh overrides the side-specific labels of the two trade buttons.
		if (autoRefresh) {
			buyButton
					.setText(getResources().getString(R.string.Q98K_Auto_trade));
			confirmButton
					.setText(getResources().getString(
							R.string.Q98K_manual_trade));
		}
		

        // Created last; updateFlags returns early until this object exists.
        actionPlanState = new Q98_ActionPlanActivity.ActionPlanFlags();
		completedSymbols.add(commodityId);
	}

	/**
	 * Asks for confirmation, then resets the side's take-profit to 15 and stop-loss to 8. It
	 * writes the _at_ columns when a position cost exists and the _in columns otherwise, and
	 * clears the manual, trade and aux values. saveValues persists the changes before
	 * refreshHeader repaints.
	 */
	protected void showClearCostDialog() {

		AlertDialog.Builder builder = null;
		if (Quadetec.isTrendProduct()) {
			builder = new StyledAlertDialogBuilder(
					activity, 
					R.style.BaseDialogTheme);
		} else {
			builder = new StyledAlertDialogBuilder(
					activity, 
					R.style.BaseDialogTheme);
		}

		builder.setTitle(getResources()
				.getString(
						R.string.Q98K_costTrade));
		builder.setMessage(getResources().getString(
				R.string.Q98T_check_clear));
		builder.setPositiveButton(
				activity.getResources().getString(
						R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						NotifySetting setting = WiselyNotifySetting.itemsByCode
								.get(commodityId);
						ContentValues values = new ContentValues();

						// Reset the profit and loss alerts to their defaults and clear the manual entry
						if (isLongMode) {
							if (highPrice > 0) {
								setting.setLongProfit("15");
								values.put("_at_profit", "15");
							} else {
								setting.setLongProfitIn("15");
								values.put("_at_profit_in", "15");
							}

						} else {

							if (highPrice > 0) {
								setting.setShortProfit("15");
								values.put("_at_profit", "15");
							} else {
								setting.setShortProfitIn("15");
								values.put("_at_profit_in", "15");

							}

						}

						if (isLongMode) {
							setting.setLongManual("");
							values.put("_manual", setting.getLongManual());
							setting.setLongTrade("");
							setting.setLongAux("");

						} else {
							setting.setShortManual("");
							values.put("_manual", setting.getShortManual());
							setting.setShortTrade("");
							setting.setShortAux("");
						}

						if (isLongMode) {
							if (highPrice > 0) {
								setting.setLongLoss("8");
								values.put("_at_loss", "8");
							} else {
								setting.setLongLossIn("8");
								values.put("_at_loss_in", "8");
							}
						} else {

							if (highPrice > 0) {
								setting.setShortLoss("8");
								values.put("_at_loss", "8");
							} else {
								setting.setShortLossIn("8");
								values.put("_at_loss_in", "8");
							}

						}

						saveValues(values);
						refreshHeader();

					}
				});

		builder.setNegativeButton(
				activity.getResources().getString(
						R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}
				});

		confirmDialog = builder.create();
		confirmDialog.show();
	}

	// Moves to the next or previous code in the list, wrapping around at either end
	private boolean selectAdjacentSymbol(List<String> symbolList,
			String currentCode, boolean nextDirection) {
		// Returns false and leaves commodityId unchanged for a null list, a one-item list, or a
		// code that is not in the list. For example, in [A, B, C], next from C gives A and
		// previous from A gives C.
		if (symbolList == null)
			return false;
		int length = symbolList.size();
		if (length <= 1)
			return false;

		int index = symbolList.indexOf(currentCode);
		if (index < 0)
			return false;

		int newIndex;
		if (nextDirection) {
			newIndex = (index + 1 >= length) ? 0 : (index + 1);
		} else {
			newIndex = (index <= 0) ? (length - 1) : (index - 1);
		}
		commodityId = symbolList.get(newIndex);
		return true;
	}

	/**
	 * Sets the four static strategy flags on Q98_ActionPlan together. Callers in this class pass
	 * at most one true, or all false for a plain line.
	 */
	public static void setPlanFlags(boolean strategyAEnabled,
			boolean strategyBEnabled, boolean strategyCEnabled,
			boolean strategyDEnabled) {
		Q98_ActionPlan.strategyFlagA = strategyAEnabled;
		Q98_ActionPlan.strategyFlagB = strategyBEnabled;
		Q98_ActionPlan.strategyFlagC = strategyCEnabled;
		Q98_ActionPlan.strategyFlagD = strategyDEnabled;
	}







































    public boolean showDefaults = true;








    /**
     * Lets the user pick a channel type, then opens the chart with it. The dialog is created once
     * and reused until onPause clears it; its checked item is the static channelIndex.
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
                    Q98_ActionPlan_V2.this.saveMainIndicator(TrendLineView.IndicatorType.values()[0]);
                    TaChartFragment.atEnd = true;
                    Q98_ActionPlan_V2.resetIndicators();
                    Q98_ActionPlan_V2.this.updateIndicatorViews();
                    Q98_ActionPlan_V2.this.refreshTextColors();
                    // Indices 0 and 1 differ only in the high/low mode, 1 versus 0. Index 2 uses
                    // no high/low mode with line type 1. Index 3 loads BOLLINGER with the
                    // crosshair on.
                    if (Q98_ActionPlan_V2.channelIndex == 0) {
                        trendlinechart.confirmed = false;
                        trendlinechart.completed = true;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = false;
                        trendlinechart.forceRedraw = false;
                        TaChartFragment.actionMode = trendlinechart.HighLowMode.fromIndex(1);
                    }
                    if (Q98_ActionPlan_V2.channelIndex == 1) {
                        trendlinechart.confirmed = false;
                        trendlinechart.completed = true;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = false;
                        trendlinechart.forceRedraw = false;
                        TaChartFragment.actionMode = trendlinechart.HighLowMode.fromIndex(0);
                    }
                    else if (Q98_ActionPlan_V2.channelIndex == 2) {
                        trendlinechart.completed = false;
                        trendlinechart.confirmed = false;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = false;
                        TaChartFragment.actionMode = trendlinechart.HighLowMode.NONE;
                        TaChartFragment.lineType = trendlinechart.LineType.fromIndex(1);
                    }
                    else if (Q98_ActionPlan_V2.channelIndex == 3) {
                        trendlinechart.completed = false;
                        trendlinechart.confirmed = false;
                        trendlinechart.changed = false;
                        TrendLineView.showCrosshair = true;
                        Q98_ActionPlan_V2.this.saveMainIndicator(TrendLineView.IndicatorType.BOLLINGER);
                    }
                    SharedPreferences prefs = Quadetec.getAppContext().getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
                    // BtnMoreDown, written by readIntentExtras, is true on the long side, so the
                    // index goes to the long slot there and to the alternate slot otherwise.
                    if (prefs.getBoolean("BtnMoreDown", true)) {
                        WiselyNotifySetting.itemsByCode.get(Q98_ActionPlan_V2.activeCode).setChannelIndex(Q98_ActionPlan_V2.channelIndex);
                    } else if (!prefs.getBoolean("BtnMoreDown", true)) {
                        WiselyNotifySetting.itemsByCode.get(Q98_ActionPlan_V2.activeCode).setChannelIndexAlt(Q98_ActionPlan_V2.channelIndex);
                    }
                    // Indices are reset again after the views were refreshed, just before the
                    // chart starts.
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
     * Sets the chart's static period, visibility and autoSupport flags before starting
     * FragmentTabActivity, because the chart reads them when it starts. The code must be in the
     * portfolio cache for the name lookup.
     */
    private void openChart(String code) {
        TabFragment.period = QuoteCache.Period.DAILY;
        Bundle args = new Bundle();
        args.putString("StockName", PortfolioManager.cacheBySymbol.get(code).getDisplayName());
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
     * Zeroes the chart's start index and offset, so the next chart opens from its default
     * position.
     */
    public static void resetIndicators() {
        TrendLineView.startIndex = 0;
        trendlinechart.indexOffset = 0;
    }

    private void saveMainIndicator(TrendLineView.IndicatorType type) {
        // commit() writes synchronously, so the chart opened afterwards
        // reads the new value.
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("tachart", Context.MODE_PRIVATE).edit();
        editor.putString("MainChartIndicator_action", type.name());
        editor.commit();
    }

    /**
     * Same as saveMainIndicator, but written under the per-period load key.
     */
    private void saveMainIndicatorLoad(TrendLineView.IndicatorType type) {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("tachart", Context.MODE_PRIVATE).edit();
        editor.putString(buildPeriodKey("MainChartIndicator_action_Load", ""), type.name());
        editor.commit();
    }

    /**
     * Builds a key ending in the stored period. For a non-intraday period it is prefix + suffix +
     * period.toString(); for any intraday period it is prefix + suffix + MINUTE, so all intraday
     * periods share one key. An unknown stored period name makes valueOf throw.
     */
    private String buildPeriodKey(String prefix, String suffix) {
        QuoteCache.Period period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(this.activity).getPeriodName());
        if (!period.isIntraday()) {
            return prefix + suffix + period.toString();
        } else {
            return prefix + suffix + "MINUTE";
        }
    }

    /**
     * Edits the side's take-profit or stop-loss percent. Whether a position cost exists decides
     * which stored value is edited: the _at_ value with a cost, the default (_in) value without.
     * The field starts with the stored value, with "100.0" shown as "100".
     */
    private void showEditDialog(final boolean isProfitEdit, final NotifySetting notifySetting) {
        StyledAlertDialogBuilder alertBuilder = new StyledAlertDialogBuilder(this);
        View dialogContent = LayoutInflater.from(alertBuilder.getContext()).inflate(AppResources.LayoutRes.edit_text_action_dialog, null);
        final TextView titleTextView = (TextView) dialogContent.findViewById(AppResources.IdRes.text_view_1);
        final TextView formulaTextView = (TextView) dialogContent.findViewById(AppResources.IdRes.textview_formula);

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size));
        formulaTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size));
        this.nameInput = (EditText) dialogContent.findViewById(AppResources.IdRes.edit_text_1);
        // Digits and a decimal point,
        // with no sign.
        this.nameInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.nameInput.setFocusable(true);

        final String commodity = this.commodityId;
        final NotifySetting setting = WiselyNotifySetting.itemsByCode.get(commodity);
        // Input is limited to six characters, and the cursor starts at the end of the initial
        // text, capped at six.
        int maxInputLength = 6;
        this.nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});

        String initialValue;
        if (isProfitEdit) {
            if (this.isLongMode) {
                if (this.highPrice.doubleValue() > 0.0) {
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
        // The top tip is visible only for loss edits with a position cost; every other case hides
        // it.
        if (isProfitEdit) {
            if (this.isLongMode) {
                if (this.highPrice.doubleValue() > 0.0) {
                    dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_profit);
                    // The title shows only for loss edits
                    // when highPrice > 0.
                    titleTextView.setVisibility(View.GONE);
                } else {
                    dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_profit_1);
                    titleTextView.setVisibility(View.GONE);
                }
            } else if (this.highPrice.doubleValue() > 0.0) {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_profit);
                titleTextView.setVisibility(View.GONE);
            } else {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_profit_1);
                titleTextView.setVisibility(View.GONE);
            }
        } else if (this.isLongMode) {
            if (this.highPrice.doubleValue() > 0.0) {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_loss);
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_long_loss_1);
                titleTextView.setVisibility(View.GONE);
            }
        } else if (this.highPrice.doubleValue() > 0.0) {
            dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_loss);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            dialogHint = getResources().getString(AppResources.StringRes.Q98K_tip_short_loss_1);
            titleTextView.setVisibility(View.GONE);
        }

        formulaTextView.setText(dialogHint);

        this.nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps the text to one decimal place and at most 100. "12.34" becomes "12.3", "100."
            // becomes "100", "150" keeps its first two digits as "15", and "1500" becomes "100".
            // Text with a decimal point fails Integer.parseInt and skips the cap. Each setText
            // re-enters this listener, which then finds nothing left to change.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString().equals("") ? "0" : s.toString();
                if (input.contains(".")) {
                    if (input.equals("100.")) {
                        input = "100";
                        Q98_ActionPlan_V2.this.nameInput.setText("100");
                        Q98_ActionPlan_V2.this.nameInput.setSelection("100".length());
                    } else {
                        int decimalIndex = input.indexOf(".") + 2;
                        if (decimalIndex < input.length()) {
                            input = input.substring(0, decimalIndex);
                            Q98_ActionPlan_V2.this.nameInput.setText(input);
                            Q98_ActionPlan_V2.this.nameInput.setSelection(input.length());
                        }
                    }
                }

                try {
                    if (Integer.parseInt(input) > 100) {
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
            // Normalises and stores the edited percent. A leading "." gets a 0 in front. A
            // trailing "." is replaced by the stored value in two decimals, so "12." with a stored
            // 15 becomes "15.00". Values under 0.001 print to four decimals and others in Float
            // form, so "15.00" becomes "15.0". Zero becomes empty and is stored as "0".
            public void onClick(DialogInterface dialog, int which) {
                String code = Q98_ActionPlan_V2.this.commodityId;
                String newValue = Q98_ActionPlan_V2.this.nameInput.getText().toString();
                if (newValue.length() > 0 && newValue.charAt(0) == '.') {
                    newValue = "0" + newValue;
                    Q98_ActionPlan_V2.this.nameInput.setText(newValue);
                }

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
                // Reloads this side's conditions in the store, using 1 for long and 2 for short.
                store.loadConditions(longMode ? 1 : 2);

                float manualLossValue = Q98_ActionPlan_V2.this.conditionStore.getConditionMap().get(code).manual;
                float currentLossValue = Q98_ActionPlan_V2.this.conditionStore.getConditionMap().get(code).targetOut;

                String targetText = Q98_ActionPlan_V2.this.nameInput.getText().toString().equals("") ? "0" : Q98_ActionPlan_V2.this.nameInput.getText().toString();
                float editedValue = Float.parseFloat(Q98_ActionPlan_V2.this.nameInput.getText().toString().equals("") ? "0" : Q98_ActionPlan_V2.this.nameInput.getText().toString());

                ContentValues updates = new ContentValues();
                NotifySetting setting = WiselyNotifySetting.itemsByCode.get(code);

                // Uses the same four-way choice as the initial value: _at_profit or _at_loss with
                // a position cost, _at_profit_in or _at_loss_in without.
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

                // Persist, reload the store, recompute the line prices with the stored cost type,
                // then repaint, recompute the flags and redraw the buttons.
                Q98_ActionPlan_V2.this.saveValues(updates);
                Q98_ActionPlan_V2.this.conditionStore.loadConditions(Q98_ActionPlan_V2.this.isLongMode ? 1 : direction);
                Q98_ActionPlan_V2.this.calcPrices(Q98_ActionPlan_V2.this.getCostType(Q98_ActionPlan_V2.this.commodityId), Q98_ActionPlan_V2.this.commodityId);
                Q98_ActionPlan_V2.this.refreshPriceDisplay();
                Q98_ActionPlan_V2.this.updateFlags();
                Q98_ActionPlan_V2.this.updateButtonStates();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertBuilder.build();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                // Posting defers the keyboard request until the dialog content has been laid out.
                dialogContent.post(() -> focusNameInput());
            }

            private void focusNameInput() {
                InputMethodManager imm = (InputMethodManager) Q98_ActionPlan_V2.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(Q98_ActionPlan_V2.this.nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
        StyledAlertDialogBuilder.applyFlaggedMargins(this, dialogContent, true, true);
    }

    /**
     * Updates the current symbol's row in the long or short condition table; the caller supplies
     * the columns.
     */
    private void saveValues(ContentValues values) {
        if (this.isLongMode) {
            this.conditionStore.updateByCommodity("WatchListNotifyCondition_long", values, this.commodityId);
        } else {
            this.conditionStore.updateByCommodity("WatchListNotifyCondition_short", values, this.commodityId);
        }
    }

    /**
     * Returns the stored cost source for a symbol on this side, or 1 when it was never set. For
     * example, symbol ABC on the long side uses the key CostType0ABC.
     */
    protected int getCostType(String commodity) {
        if (this.preferences == null) {
            this.preferences = getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
        }
        return this.preferences.getInt("CostType" + (this.isLongMode ? "0" : "1") + commodity, 1);
    }

    /**
     * commit writes synchronously, so the next getCostType or addToActionList read sees the new
     * type.
     */
    protected void setCostType(int costType, String commodity) {
        if (this.preferences == null) {
            this.preferences = getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
        }
        this.preferences.edit().putInt("CostType" + (this.isLongMode ? "0" : "1") + commodity, costType).commit();
    }


    // ========== Static fields ==========






    // ========== UI views ==========




    // ========== Activity reference ==========








    FontFitTextView entryLimitText;
    FontFitTextView exitLimitText;







    // ========== 狀態 ==========


    public boolean refreshPending = true;



    // 最近一次算出的進場與出場價位



    // ==================== 清除 activeCode 的設定，並以 commodityId 的設定寫回 ====================
    private void saveSettings() {
        // Clears the trend values of activeCode's setting in memory. It then writes commodityId's
        // values to commodityId's side row through saveValues, and deletes the pattern and
        // fake-line rows keyed by activeCode plus long or short. When activeCode equals
        // commodityId, as every click makes it, source is the object just cleared, so the row
        // receives the cleared values.
        PaintAnalysisDb patternDb = new PaintAnalysisDb(Quadetec.getAppContext(), "trend_PaintAnlysisTable");
        IndicatorDatabase indicatorDb = new IndicatorDatabase(Quadetec.getAppContext(), "db_IndicatorFakeLineDataTable");
        activity.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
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
        saveValues(values);
        // These rows are keyed by code and side together, so ABC on the long side is ABClong.
        patternDb.deleteByCommodity("PaintAnlysisTable", activeCode + suffix);
        indicatorDb.deleteByCommodity("IndicatorFakeLineDataTable", activeCode + suffix);
        patternDb.close();
        indicatorDb.close();
    }

    /**
     * After confirmation, saves the settings, resets the plan, returns result code 1 and finishes.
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
        this.confirmDialog = builder.create();
        this.confirmDialog.show();
    }

    /**
     * The cost source of a symbol on the current side: 1 (the default) is the position cost;
     * the key is "CostType", then 0 for long or 1 for short, then the code.
     */
    protected int addToActionList(String code) {
        return getSharedPreferences("q98_action_plan", MODE_PRIVATE).getInt("CostType" + (isLongMode ? "0" : "1") + code, 1);
    }

    /**
     * Shows a strategy on the chart: indicator 0 for a plain strategy; strategies 2, 3 and 4
     * use indicators 4, 3 and 2 and turn the crosshair on.
     */
    private void applyIndicator(int strategyType) {
        // Index 0 is committed first. For strategies 2 to 4 the strategy's indicator then
        // overwrites it; for any other strategy it stays.
        saveMainIndicator(TrendLineView.IndicatorType.values()[0]);
        if (strategyType == 2 || strategyType == 3 || strategyType == 4) {
            trendlinechart.completed = false;
            trendlinechart.confirmed = false;
            trendlinechart.changed = false;
            TrendLineView.showCrosshair = true;
            saveMainIndicator(TrendLineView.IndicatorType.values()[6 - strategyType]);
        } else {
            trendlinechart.completed = true;
            trendlinechart.changed = false;
            TrendLineView.showCrosshair = false;
        }
    }

    /**
     * Resets this symbol's plan on the current side. The cost type goes back to 1, a toast is
     * shown, the shared condition row is cleared with default percents and strategies, and the
     * side's own row is deleted. The symbol must be in the portfolio cache for the toast.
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
        int action = 0;
        if (condition.moveToFirst()) {
            // Only the first row's _action is read. With no row it stays 0, which switches the
            // plan off.
            action = condition.getInt(condition.getColumnIndex("_action"));
        }
        condition.close();
        // An _action of 3 keeps the other side active: removing the long plan leaves 2 and
        // removing the short plan leaves 1. Any other value becomes 0. AlertScreener gets the same
        // number for the trend or pattern search type.
        if (action == 3) {
            value.put("_action", this.isLongMode ? "2" : "1");
            AlertScreener.setAlertType(code,
                    Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN
                            : AlertScreener.SearchType.PATTERN,
                    this.isLongMode ? 2 : 1);
        } else {
            value.put("_action", "0");
            AlertScreener.setAlertType(code,
                    Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN
                            : AlertScreener.SearchType.PATTERN, 0);
        }
        if (this.conditionStore != null) {
            this.conditionStore.updateByCommodity("WatchListNotifyCondition", value, code);
        }
        if (this.isLongMode) {
            // Once the side row is deleted, the next loadNotifyConditions finds nothing for this
            // side.
            this.conditionStore.deleteByCommodity("WatchListNotifyCondition_long", code);
        } else {
            this.conditionStore.deleteByCommodity("WatchListNotifyCondition_short", code);
        }
    }

    // ==================== 主要業務方法 ====================
    private void showCostTypeDialog() {
        // Builds the three-row cost list for this symbol. createViewDialog returns the dialog,
        // which is kept so a choice can dismiss it.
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
        // Long example with cost 100, stop 8 and gain 15: stop price 92 and gain price 115. The
        // short side gives a stop of 108 and a gain of 85. Empty percents count as 0, so both
        // prices then equal the cost. Type 0 uses fallbackValue; other types use highPrice.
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
        saveLinePrices(gainPrice, stopPrice, code);
        this.refreshPriceDisplay();
        this.updateFlags();
        this.updateButtonStates();
    }

    /**
     * Writes the gain and stop prices to the side's table as floats, and to the setting as
     * two-decimal strings, so 92.0 becomes "92.00". Nothing is written when the store is absent.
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
        // Runs only for a positive price; unset percents and limits read as -1. If either limit is
        // unset, each unset limit is computed from the price and a set one becomes 0. Long entry
        // is price × (1 + gain/100) and exit is price × (1 − stop/100), so 100, 15 and 8 give 115
        // and 92; the short side gives 85 and 108. The results are shown, saved and kept in the
        // pending fields.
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
            // Compared before any adjustment, and used only by the short-side rules.
            limitsEqual = exitLimit == entryLimit;

            this.pendingEntryLimit = 0.0f;
            this.pendingExitLimit = 0.0f;

            if (this.isLongMode) {
                if (entryLimit != -1.0f && exitLimit != -1.0f) {
                    // With both limits set, a negative gain percent zeroes the entry and a
                    // negative stop percent zeroes the exit.
                    if (!(gainPercent >= 0.0f)) {
                        entryLimit = 0.0f;
                    }
                    if (stopPercent >= 0.0f) {
                        // An exit of -2 is recomputed by calcAdjustedPrice from the day's high and
                        // saved. An exit of 0 is recomputed from the stop percent and saved if it
                        // is positive or has been raised into the entry. Any other exit at or
                        // above the entry, with both percents non-negative, is saved as both
                        // prices. The long side raises the entry to the exit whenever the exit
                        // reaches it.
                        if (exitLimit == -2.0f) {
                            exitLimit = calcAdjustedPrice(lastPrice, this.isLongMode ? quote.getHighPrice() : quote.getLowPrice(), stopPercent,
                                    gainPercent, exitLimit, this.isLongMode);
                            if (stopPercent >= 0.0f && gainPercent >= 0.0f && exitLimit >= entryLimit) {
                                entryLimit = exitLimit;
                            }
                            saveLinePrices(entryLimit, exitLimit, code);
                        } else if (exitLimit == 0.0f) {
                            exitLimit = (float) lastPrice * (1.0f - stopPercent / 100.0f);
                            boolean pressed;
                            if (stopPercent >= 0.0f && gainPercent >= 0.0f && exitLimit >= entryLimit) {
                                entryLimit = exitLimit;
                                pressed = true;
                            } else {
                                pressed = false;
                            }
                            if (exitLimit > 0.0f || pressed) {
                                saveLinePrices(entryLimit, exitLimit, code);
                            }
                        } else if (stopPercent >= 0.0f && gainPercent >= 0.0f && exitLimit >= entryLimit) {
                            saveLinePrices(exitLimit, exitLimit, code);
                            entryLimit = exitLimit;
                        }
                    } else {
                        exitLimit = 0.0f;
                    }
                } else {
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
                entryLimitText.setText(String.format("%.2f", entryLimit));
                exitLimitText.setText(String.format("%.2f", exitLimit));
                this.pendingEntryLimit = entryLimit;
                this.pendingExitLimit = exitLimit;
            } else {
                if (entryLimit != -1.0f && exitLimit != -1.0f) {
                    if (!(gainPercent >= 0.0f)) {
                        entryLimit = 0.0f;
                    }
                    if (stopPercent >= 0.0f) {
                        if (exitLimit == -2.0f) {
                            exitLimit = calcAdjustedPrice(lastPrice, this.isLongMode ? quote.getHighPrice() : quote.getLowPrice(), stopPercent,
                                    gainPercent, exitLimit, this.isLongMode);
                            // The short side lowers the entry to the exit only when the exit is at
                            // or below it and the two stored limits were equal.
                            if (stopPercent >= 0.0f && gainPercent >= 0.0f
                                    && exitLimit <= entryLimit && limitsEqual) {
                                entryLimit = exitLimit;
                            }
                            saveLinePrices(entryLimit, exitLimit, code);
                        } else if (exitLimit == 0.0f) {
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
     * Registers a QuoteCache listener for the current symbol, and loads its daily data when it has
     * an alert. On an update whose key is contained in commodityId, the alert is cleared, the
     * chart parameters are rebuilt, and the icons and buttons are redrawn. onPause removes the
     * listener.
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
            public void onDataUpdated(PortfolioEntry updated) {
                if (updated.getKey().contains(commodityId)) {
                    AlertScreener.clearAlert(commodityId);
                    saveChartParams(commodityId, conditionStore);
                    WiselyNotifySetting.getActionType(commodityId);
                    updateDivergenceIcons();
                    updateButtonStates();
                }
            }
        });
        for (PortfolioEntry item : entries) {
            QuoteCache.load(QuoteCache.Period.DAILY, item);
        }
    }

    /**
     * Walks the screener conditions starting at index. With queryNext set and a stored value at or
     * above defaultPeriod, an equal value skips to the next index. At the last index it ends the
     * pass when findMismatchIndex returns 999, or requeries the returned index with queryNext off.
     * A greater value sends the request without clearing. Otherwise the stored matches are cleared
     * and the request sent.
     */
    public void queryEquationAt(final int index, boolean queryNext) {
        if (index >= AlertScreener.conditions.length) {
            return;
        }
        String expr = AlertScreener.conditions[index];
        if (AlertScreener.getDivergenceAlert(index) >= defaultPeriod && queryNext) {
            if (AlertScreener.getDivergenceAlert(index) == defaultPeriod) {
                if (index < AlertScreener.conditions.length - 1) {
                    // Skipping recurses once per up-to-date condition, on the current thread.
                    this.queryEquationAt(index + 1, true);
                } else if (AlertScreener.findMismatchIndex() == 999) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPending = false;
                            updateDivergenceIcons();
                        }
                    });
                } else {
                    this.queryEquationAt(AlertScreener.findMismatchIndex(), false);
                }
            } else {
                Time time = new Time();
                time.setToNow();
                // Time value passed with the request: hour + minute × 60 + second, so 10:05:30
                // gives 340.
                int minutes = time.hour + time.minute * 60 + time.second;
                // Category ids arrive as an &-separated string; a non-numeric part makes
                // Integer.valueOf throw.
                String[] categories = eq_paser.getCategoryIds().split("&");
                Integer[] ids = new Integer[categories.length];
                for (int i = 0; i < categories.length; ++i) {
                    ids[i] = Integer.valueOf(categories[i]);
                }
                // Results come back through screenerListener, which then moves on to the next
                // condition.
                eq_paser.requestEquationsAlt(ids, expr, index, minutes, 1, 1, false);
            }
        } else {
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







    // signal ids shown by PlanAdapter


    Double dblTodayPrice = 0.0;







    Double lastPrice = 0.0 ;



    private MainButton mainButton;

    TextView textView;


    /**
     * Long example with reference 100, stop-profit 15 and stop-loss 8: stopProfit 85 and stopLoss
     * 108, saved as the gain and stop prices. The short side gives 115 and 92. An empty
     * stop-profit counts as -1, which gives 101 on the long side.
     */
    private void calcPrices(int priceFlag, String commodityCode) {
        NotifySetting notifysettingA = WiselyNotifySetting.itemsByCode.get(commodityCode);
        // priceFlag 0 uses fallbackValue; any other value uses highPrice.
        double refPrice = priceFlag == 0 ? fallbackValue : highPrice;
        // empty settings fall back to -1 and 0 percent
        float stopProfitPercent = -1.0F;
        if (isLongMode) {
            if (!notifysettingA.getLongStopProfitPercent().equals(""))
                stopProfitPercent = Float.parseFloat(notifysettingA.getLongStopProfitPercent());
        } else {
            if (!notifysettingA.getShortStopProfitPercent().equals(""))
                stopProfitPercent = Float.parseFloat(notifysettingA.getShortStopProfitPercent());
        }
        float stopLossPercent = 0.0F;
        if (isLongMode) {
            if (!notifysettingA.getLongStopLossPercent().equals(""))
                stopLossPercent = Float.parseFloat(notifysettingA.getLongStopLossPercent());
        } else {
            if (!notifysettingA.getShortStopLossPercent().equals(""))
                stopLossPercent = Float.parseFloat(notifysettingA.getShortStopLossPercent());
        }
        Log.d("errr", stopProfitPercent + "  " + stopLossPercent);
        float stopProfit;
        if (isLongMode) {
            stopProfit = (float) refPrice * (1.0F - stopProfitPercent / 100.0F);
        } else {
            stopProfit = (float) refPrice * (stopProfitPercent / 100.0F + 1.0F);
        }
        float stopLoss;
        if (isLongMode) {
            stopLoss = (float) refPrice * (stopLossPercent / 100.0F + 1.0F);
        } else {
            stopLoss = (float) refPrice * (1.0F - stopLossPercent / 100.0F);
        }
        saveLinePrices(stopProfit, stopLoss, commodityCode);
    }

    /**
     * 計算出價位: refPrice 乘上 stopLossRate 的比例, 在門檻內時改用 stopProfitRate 或 maxStopProfit 計算
     */
    public static float calcAdjustedPrice(double refPrice, float stopProfitRate, float stopLossRate,
                                          float minStopProfit, float maxStopProfit, boolean isLongMode) {
        // Long: with refPrice 100, stopProfitRate 120, stopLossRate 8 and minStopProfit 15, 120
        // reaches the threshold of 115, so 0.92 × 120 = 110.4 is returned when above
        // maxStopProfit. With stopProfitRate 110 the threshold fails and 92 is returned. Short:
        // refPrice 100, stopProfitRate 80, stopLossRate 8, minStopProfit 15 and maxStopProfit 0
        // give 1.08 × 80 = 86.4. With stopProfitRate 90 the threshold of 85 fails and 108 is
        // returned.
        if (isLongMode) {
            // 長線模式
            float basePrice = (float) refPrice;
            float rateFactor = 1.0F - stopLossRate / 100.0F;
            float stopLossPrice = basePrice * rateFactor;
            float underThreshold = rateFactor * stopProfitRate;
            if (stopProfitRate >= (minStopProfit / 100.0F + 1.0F) * basePrice) {
                if (underThreshold > maxStopProfit) {
                    return underThreshold;
                }
                if (maxStopProfit != 0.0F && underThreshold <= maxStopProfit) {
                    return maxStopProfit;
                }
                return stopLossPrice;
            }
            return stopLossPrice;
        }
        // 非長線模式
        float basePrice = (float) refPrice;
        float sumOne = stopLossRate / 100.0F + 1.0F;
        float stopLossPrice = basePrice * sumOne;
        float stopProftCalc = sumOne * stopProfitRate;
        if (stopProfitRate <= (1.0F - minStopProfit / 100.0F) * basePrice) {
            if (stopProftCalc < maxStopProfit) {
                return stopProftCalc;
            }
            if (maxStopProfit == 0.0F) {
                return stopProftCalc;
            }
            if (maxStopProfit != 0.0F && stopProftCalc >= maxStopProfit) {
                return maxStopProfit;
            }
            return stopLossPrice;
        }
        return stopLossPrice;
    }

    /**
     * Lists the symbol's alert ids for the chosen flag fields in a dialog titled name(code). The
     * ids go into the static columnWidths that PlanAdapter reads, so the array is set before the
     * adapter is attached.
     */
    public void showPlanDialog(String commodityCode, List<Integer> divergenceList) {

        View view = LayoutInflater.from(Quadetec.appContext()).inflate(AppResources.LayoutRes.q98_action_plan_cost_lisview, null);

        ListView listView = (ListView) view.findViewById(AppResources.IdRes.listview);

        columnWidths = AlertScreener.getDivergenceIdsForSymbol(commodityCode, divergenceList);
        listView.setAdapter(new PlanAdapter());


        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.createViewDialogOk(CommodityRepository.cache.getCommodity(commodityCode).getName() +
                "(" + commodityCode + ")", view, true);
    }


    /**
     * Inflates a fresh row on every call without reusing convertView. Ids 0 to 15 map to label
     * strings; anything else shows error.
     */
    public class PlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the static id array set by showPlanDialog.
            return columnWidths.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            View view = LayoutInflater.from(Q98_ActionPlan_V2.this.activity).inflate(AppResources.LayoutRes.alert_dialog_item,
                    null);

            viewHolder.mainLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.main_layout);
            viewHolder.sortText = (TextView) view.findViewById(AppResources.IdRes.textViewSort);
            viewHolder.radioButton = (RadioButton) view.findViewById(AppResources.IdRes.radioButtonSort);
            viewHolder.radioButton.setVisibility(View.GONE);
            viewHolder.sortText.setTextColor(Color.BLACK);

            viewHolder.sortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_dialog_list_text_size));

            // 0-4 正背離, 5-9 負背離, 10-13 均線交叉, 14-15 乖離
            switch (columnWidths[position]) {
                case 0:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_vol) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 1:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_kd) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 2:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_rsi) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 3:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_macd) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 4:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_obv) + "-" + getResources().getText(AppResources.StringRes.divergence_positive));
                    break;
                case 5:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_vol) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 6:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_kd) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 7:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_rsi) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 8:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_macd) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 9:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.divergence_title_obv) + "-" + getResources().getText(AppResources.StringRes.divergence_negative));
                    break;
                case 10:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.gold_cross_5_20));
                    break;
                case 11:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.death_cross_5_20));
                    break;
                case 12:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.gold_cross_20_60));
                    break;
                case 13:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.death_cross_20_60));
                    break;
                case 14:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.bias_pos));
                    break;
                case 15:
                    viewHolder.sortText.setText(getResources().getText(AppResources.StringRes.bias_neg));
                    break;
                default:
                    viewHolder.sortText.setText("error");
                    break;
            }


            view.setTag(viewHolder);
            return view;
        }


        public class ViewHolder {
            RelativeLayout mainLayout;
            TextView sortText;
            public RadioButton radioButton;
        }
    }

    /**
     * Three fixed rows: two selectable cost sources with radio buttons, and a third suggestion row
     * without one. A row's radio is checked when its position equals the stored cost type, so by
     * default the second row is checked.
     */
    public class CostAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Only the first two entries of the side's array are used.
            String[] items = isLongMode ? getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item) :
                    getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item1);
            CostViewHolder viewHolder = new CostViewHolder();
            View view = LayoutInflater.from(Q98_ActionPlan_V2.this.activity).inflate(AppResources.LayoutRes.q98_action_paln_cost_lisview_item,
                    null);

            //找控制項
            viewHolder.mainLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.main_layout);
            viewHolder.sortText = (TextView) view.findViewById(AppResources.IdRes.textViewSort);
            viewHolder.radioButton = (RadioButton) view.findViewById(AppResources.IdRes.radioButtonSort);

            viewHolder.sortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size));
            if (position < 2) {
                viewHolder.radioButton.setVisibility(View.VISIBLE);
                viewHolder.sortText.setText(items[position]);
                viewHolder.sortText.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height));
                viewHolder.mainLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height1));
                viewHolder.mainLayout.setLayoutParams(params2);
                viewHolder.mainLayout.setClickable(true);
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.sortText.setText(isLongMode ? getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion) :
                        getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion1));
                viewHolder.sortText.setTextColor(Color.BLACK);

            }
            // Reads the stored type for every row; after a choice, notifyDataSetChanged redraws
            // the checks.
            int addToList = addToActionList(commodityId);

            if (position == addToList) {
                viewHolder.radioButton.setChecked(true);

            } else {
                viewHolder.radioButton.setChecked(false);
            }
            view.setTag(viewHolder);
            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A radio tap does the same as a row tap through itemClickListener, except
                    // that the cost type is stored under commodityId rather than cachedKey.
                    applyCostPrices(position, commodityId);
                    notifyDataSetChanged();
                    alertDialog.dismiss();
                }
            });

            return view;

        }


        public class CostViewHolder {
            RelativeLayout mainLayout;
            TextView sortText;
            public RadioButton radioButton;
        }
    }

}
