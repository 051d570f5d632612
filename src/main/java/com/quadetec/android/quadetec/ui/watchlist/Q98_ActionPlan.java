/*
 * Shows the current portfolio's symbols that have action-plan rows on one side, long or short, and
 * lets the user edit each symbol's entry and exit strategies, targets, stop-loss and take-profit
 * values. The side is kept in the "q98_action_plan" preferences. A tab tap stores the side, loads
 * that side's condition rows on a worker thread into WiselyNotifySetting.itemsByCode and the
 * watchCodes list, then attaches ActionPlanAdapter. startNotifyThread recomputes per-symbol alert
 * values into the static alertMap, while a 900 ms timer flips highlightEnabled and redraws so that
 * matched cells flash. Editor dialogs change the in-memory settings and queue the symbol in
 * changedSymbols, and saveNotifyConditions writes the queued symbols to the side's table.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreener;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.q98.AppResources;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.q98.R;
import java.util.Calendar;
import java.util.Collections;
import android.text.format.Time;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_addPortfolioV2;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import android.view.Gravity;
import com.quadetec.android.quadetec.data.equationscreener.PatternScreener;
import com.quadetec.android.quadetec.data.util.PriceFormatter;

public class Q98_ActionPlan extends ParentActivity {
   /**
    * Symbol of the row whose trend cell, channel button or manual dialog was last tapped.
    * showClearDialog, showChannelDialog and openChart act on it, and saveNotifyConditions appends
    * it to changedSymbols when a channel choice has left changed set to true. It is static, so the
    * value outlives a recreated activity.
    */
   static String selectedSymbol;
   /**
    * Filled by showCostList from AlertScreener.getDivergenceIds before the list dialog is built.
    * ActionPlanItemAdapter takes its count from this array and turns each entry, 0 to 15, into a
    * label, so the array has to be set before that adapter is attached to a list.
    */
   public static int[] actionTypes;
   // Shared read/write lock guarding data accessed from several threads
   private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
   /**
    * Both views are static, so the static loadNotifyConditions and the instance
    * saveNotifyConditions share one lock. Readers hold the read lock only around the query call,
    * and writers hold the write lock around updateByCommodity; the cursor itself is read after the
    * lock has been released.
    */
   private static final Lock readLock = Q98_ActionPlan.rwLock.readLock();
   private static final Lock writeLock = Q98_ActionPlan.rwLock.writeLock();
   /**
    * Substituted wherever an _at_profit or _at_profit_in value is empty: by loadNotifyConditions
    * in memory and in the table, by bindValues for display, and by removeItem when a row is
    * cleared. The value is kept as a string because every setting field it feeds is a string.
    */
   public static String defaultPeriod = "15";
   /**
    * The fallback for empty _at_loss and _at_loss_in values, used at the same points as
    * defaultPeriod. resetNotifyCondition and resetAlertCondition write the same literal directly
    * rather than reading this field, so a change here does not reach those two paths.
    */
   public static String defaultAlertValue = "8";
   /**
    * Read once at class load, so it keeps the load day until the field is assigned again.
    */
   public static int defaultFunType = AlertScreener.getTodayDate();
   public static HashMap<String, String> equationMap = new HashMap<>();
   /**
    * The four flags are set together by setStrategyFlags from the trend row taps. nameText sets
    * only B, codeText only A, priceText only C and changeText only D, while moreButton clears all
    * four before the chart or the channel dialog opens.
    */
   public static boolean strategyFlagA = false;
   public static boolean strategyFlagB = false;
   public static boolean strategyFlagC = false;
   public static boolean strategyFlagD = false;
   public static HashMap<Object, Map<String, NotifySetting>> cacheByKey = new HashMap<>();
   /**
    * Per-symbol results from saveAlertCondition, keyed by symbol, each holding the
    * BUY_TPDIY_index, SELL_TPDIY_index, isBuyStrategyAlert, isSellStrategyAlert, chart_* and, for
    * the pattern-trader family, patternItems entries. bindItem reads it to draw tags and
    * highlights. OnclickStrategyIn reads patternItems from it, so a symbol needs an entry before
    * its strategy list can open.
    */
   static HashMap<String, HashMap<String, Object>> alertMap = new HashMap<>();
   /**
    * The last choice made in showChannelDialog. It is passed as the preselected item when the
    * dialog next opens, and for choices 0 and 1 it also selects the HighLowMode handed to the
    * chart.
    */
   private static int channelIndex = 0;
   public static boolean chartFlag = false;
   /**
    * OnclickGainPrice2 sets this to 0 before opening its dialog. The dialog's OK handler takes the
    * price-to-rate branch only when the value is 1 and otherwise treats the typed number as a
    * percentage.
    */
   int listPosition;
   /**
    * The entry strategy index of the symbol being edited. In the trend product it is read from the
    * _strategy_in column when the entry cell is tapped. showActionDialog uses it as the
    * preselected index for dialogType 0, and saveAlertCondition stores it as BUY_TPDIY_index for
    * every symbol it processes.
    */
   int buyStrategyIndex;
   /**
    * Holds the _strategy_out value read when a row's exit cell is tapped. showActionDialog uses it
    * as the preselected index for dialogType 1, the trend picker maps -1 in it to the "none" row
    * 6, and saveAlertCondition records it as SELL_TPDIY_index.
    */
   int columnCount;
   CandlestickData candlestickData;
   /**
    * Summary store for the current side, opened by initSumStore on table "stockmanage_sum".
    * getCost supplies the cost price whenever a symbol's stored cost type is not 0. It is closed
    * and reopened on each tab load, so it always follows the side that was active at that load.
    */
   PositionManager condition;
   /**
    * Detail store for the current side on "stockmanage_details". getRemainingPrice is the cost
    * source when a symbol's cost type is 0. initDetailStore closes the previous instance before
    * replacing it, so holding a reference across a tab switch gives a closed store.
    */
   TradeRepository detailStore;
   LinearLayout headerLayout;
   LinearLayout footerLayout;
   int upColor;
   int downColor;
   int pctMode;
   /**
    * Group rows for the expandable strategy dialog, one single-key "NAME" map per group title.
    * showActionDialog rebuilds it each time the dialog opens, and
    * ActionChoiceListAdapter.getGroupView reads the title from it by group position.
    */
   List<Map<String, String>> rows;
   /**
    * The label groups handed to the strategy pickers. The entry and exit cell handlers fill it
    * with two, four or five arrays, depending on whether the candlestick groups are empty and
    * whether a strategy is already chosen, just before they open a dialog.
    */
   String[][] categoryNames;
   String[] columnTitles;
   /**
    * Code of the row whose trend strategy picker is open. firstItemClickListener,
    * secondItemClickListener, itemClickListener and CostItemAdapter all act on this code, so it
    * must be assigned before any of those dialogs is shown.
    */
   String selectedCode;
   MainButton actionButton;
   int currentChannel;
   /**
    * Fetched lazily inside saveAlertCondition. It is used only to record, per symbol, the time in
    * milliseconds at which the alert values were last recomputed.
    */
   PreferenceStore alertStore;
   Dialog dialog;
   /**
    * The worker started by startNotifyThread. The dirty flag, not this reference, decides whether
    * a new worker may start.
    */
   Thread notifyThread;
   /**
    * A store opened only for the notify worker and closed and nulled in the worker's finally
    * block. It is kept separate from notifyDb2 so that closing it at the end of a pass does not
    * close the store the UI keeps using.
    */
   WatchListNotifyStore notifyDatabase;
   /**
    * Copy of the strategy index of the dialog that is open. ActionChoiceListAdapter.getChildView
    * decodes it with twelve children per group to decide which child shows as checked.
    */
   int selectedActionIndex;
   androidx.appcompat.app.AlertDialog channelDialog;
   PictureListAdapter conditionAdapter;
   /**
    * updateNotifyPrices calls notifyDataSetChanged on this adapter and then dismisses dialog2, so
    * both must exist whenever a cost-type choice is applied.
    */
   CostItemAdapter adapter;
   private ListView listView;
   LinearLayout alertLayout3;
   LinearLayout block3;
   LinearLayout headAlertLayout3;
   LinearLayout alertLayout2_1;
   LinearLayout alertLayout2_2;
   LinearLayout block1;
   LinearLayout alertLayout;
   /**
    * Created lazily outside the trend product and reused for every symbol. setBars replaces its
    * bars before each findSignals call, so calls on it must not interleave across symbols;
    * saveAlertCondition holds the watchCodes lock while using it.
    */
   EquationScreener equationHelper;
   androidx.appcompat.app.AlertDialog conditionDialog;
   /**
    * onSaveInstanceState reports dialog2 as isCostTypeDialogShow, dialogThree as
    * isManualDialogShow, dialogFour as isLossDialogShow, dialogFive as isLossUpDialogShow,
    * dialogSix as isProfitDialogShow and dialogSeven as isProfitUpDialogShow, each true only while
    * that dialog is showing.
    */
   androidx.appcompat.app.AlertDialog dialog2;
   public androidx.appcompat.app.AlertDialog dialogThree;
   public androidx.appcompat.app.AlertDialog dialogFour;
   public androidx.appcompat.app.AlertDialog dialogFive;
   public androidx.appcompat.app.AlertDialog dialogSix;
   public androidx.appcompat.app.AlertDialog dialogSeven;
   /**
    * Created on first use by showProgress. It is dismissed at the end of each tab load, at the end
    * of each notify pass and in onDestroy.
    */
   ResponsiveProgressDialog progressDialog;
   DisplayMetrics displayMetrics;
   int screenWidth;
   MainButton buttonB;
   /**
    * Opened lazily by each accessor that needs it. It holds the BtnMoreDown side flag and the
    * per-side, per-code "CostType" keys.
    */
   private SharedPreferences actionPlanPrefs;
   /**
    * The edit field that was last touched. The strategy cells and the row click clear its focus
    * before their own work.
    */
   private EditText focusedEdit;
   /**
    * The header's horizontal scroller that wraps the list. getView scrolls each row to this view's
    * scrollX so that the row columns line up with the header.
    */
   private ListViewHeadScroll headScroll;

   private String[] watchSymbols;


   private String[] tpDiyOptions;
   /**
    * Filled in onCreate only outside the trend product. The expandable dialog flattens a child
    * index by adding the lengths of the groups before it, so the stored strategy numbers depend on
    * the sizes of these four arrays.
    */
   private String[] groupOne;
   private String[] groupTwo;
   private String[] groupThree;
   private String[] groupFour;
   private String[] longTpOptions;
   private int backgroundColor;
   private ExpandableChoiceList dataLoader;
   /**
    * One dialog instance serves both the entry and the exit strategy picker. actionType tells
    * onSaveInstanceState which of the two is showing.
    */
   private androidx.appcompat.app.AlertDialog actionDialog;
   private int actionType;
   ImageView addButton;
   TitleBar titleBar;
   ActionPlanAdapter listAdapter;
   FontFitTextView longBuyLabel;
   FontFitTextView longSellLabel;
   FontFitTextView highLabel;
   FontFitTextView labelFour;
   FontFitTextView labelFive;
   FontFitTextView labelSix;
   FontFitTextView label5;
   FontFitTextView item2_8Label;
   FontFitTextView buyPriceView;
   FontFitTextView channelDownLabel;
   FontFitTextView changeLabel;
   FontFitTextView crossLabel;
   FontFitTextView divergeLabel;
   FontFitTextView biasLabel;
   Activity activity;
   /**
    * The UI-side condition store on "db_NotifyAndAlertCondition", created lazily by the tab loads
    * and by the binding code. loadConditions(1) reads the long table and loadConditions(2) the
    * short one, and commodityIds and getConditionMap reflect the most recent load.
    */
   WatchListNotifyStore notifyDb2;
   String[] conditionNames;
   EditText filterEditText;
   /**
    * OnclickLostPrice sets this to 0 before showing its dialog, and the OK handler converts a
    * typed price into a rate only when the value is 1.
    */
   int lastState;
   /**
    * OnclickGainPrice sets this to 0, and its OK handler takes the price-to-rate branch only when
    * the value is 1.
    */
   int profitMode;
   /**
    * Cleared by OnclickLostPrice2. Its OK handler uses the rate branch only when the value is 1.
    */
   int lastIndex;
   private List<String> watchCodesList = new ArrayList<>();
   private List<String> watchSymbolsList = new ArrayList<>();
   private List<String> allSymbolsList = new ArrayList<>();
   private List<String> changedSymbolsList = new ArrayList<>();
   /**
    * Child rows for the expandable dialog, one list per group, each row a single-key "NAME" map.
    * ActionChoiceListAdapter.getChildView reads the child text from here, so the list must be
    * rebuilt together with rows.
    */
   List<List<Map<String, String>>> actionGroups = new ArrayList<>();


   int[] columnWidths;


   WiselyNotifyDb dataProvider;
   IndicatorDatabase notifySettingTable;

   private boolean columnAscending0;
   private boolean columnAscending1;
   private boolean columnAscending2;
   private boolean columnAscending3;
   private boolean columnAscending4;
   private boolean columnAscending5;
   private boolean columnAscending6;
   private boolean columnAscending7;






















// Action-plan screen listing the watched symbols with their long/short alert conditions.
   private static final int REFRESH_FETCH = 1;




   int sellStrategyIndex;
   int selectedRow;
   int currentTab;

   /**
    * The symbols shown in the list and the monitor object for all access to them.
    * filterWatchedSymbols swaps its contents under the lock, the adapter's getCount, getItem and
    * binding read it under the lock, and the notify worker holds the lock for a whole pass.
    */
   private List<String> watchCodes = new ArrayList<String>();

























   /**
    * "NAME" is the single key of every map in rows and actionGroups, and it is the only "from" key
    * passed to the expandable adapter.
    */
   final String cacheKey = "NAME";

   final String[] childFromKeys = new String[]{"NAME"};

    final int[] childToIds = new int[]{android.R.id.text1};

    /**
     * The trend strategy picker. firstItemClickListener and secondItemClickListener dismiss it
     * after storing the chosen strategy.
     */
    androidx.appcompat.app.AlertDialog strategyDialog;




   /**
    * Set to true by a channel choice in showChannelDialog. saveNotifyConditions sets it back to
    * false after each symbol it writes; if it is still true once the loop ends, selectedSymbol is
    * queued for the next save.
    */
   private boolean changed = false;









    WiselyNotifyDb notifySettingDb = new WiselyNotifyDb(Quadetec.getAppContext(),"db_UpdateWiselyNotifySettingValueTable");


    IndicatorDatabase indicatorDb = new IndicatorDatabase(Quadetec.getAppContext(),"db_IndicatorFakeLineDataTable");


    /**
     * Position of the row whose editor was last opened, kept across a restart by
     * onSaveInstanceState. getView compares it with the row being bound to decide where a pending
     * click should be replayed.
     */
    private int statePosition = -1;

    /**
     * getView reads costTypeDialogShown, manualDialogShown and lossUpDialogShown together with
     * statePosition. When a flag is set for the row being bound, it performs the click that opens
     * the matching dialog and then clears the flag, so each dialog reopens once.
     */
    private boolean costTypeDialogShown = false;
    private boolean buyStrategyDialogShown = false;
    private boolean sellStrategyDialogShown = false;
    private boolean manualDialogShown = false;
    private boolean lossDialogShown = false;
    private boolean lossUpDialogShown = false;
    private boolean profitDialogShown = false;
    private boolean profitUpDialogShown = false;





   /**
    * True until runEquationScreener finds that every condition's divergence data is current and
    * sets it to false. bindItem and getView show or rebuild the divergence icons only while it is
    * false.
    */
   public boolean active=true;

   public Q98_ActionPlan(){
   }




    /*
     * Handler for Thread
     */
    Handler handler = new Handler() {

       @Override
       public void handleMessage(Message msg) {
          // A message with what 0 starts a notify pass; other message codes are ignored.
          if (msg.what == 0) {
            startNotifyThread();

          }
       }
    };

    /**
     * Posted 500 ms after each tab load finishes. When refreshMode is REFRESH_FETCH it starts a
     * notify pass on the UI thread, which in turn runs the pass on its own worker.
     */
    Runnable refreshRunnable = new Runnable() {
       public void run() {
           if (refreshMode == REFRESH_FETCH) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       startNotifyThread();
                   }
               });
           }

       }
    };

  int lastOrientation=-1;
    boolean landscape = false;

    /**
     * Fixed at REFRESH_FETCH in the shown code. Both refreshRunnable and the task posted by
     * scheduleRefresh test it, so any other value stops both the post-load notify pass and the
     * list redraws.
     */
    private int refreshMode = REFRESH_FETCH;
    /**
     * Cleared when onActivityResult begins and set back to true once a cancelled result with data
     * or a result of 1 has been handled.
     */
    boolean autoRefresh = true;
    



    /**
     * The screen: long (bt_more) and short (bt_zero) tabs over the plan list, and add_btn to the
     * settings. It opens on the side last chosen and loads it as a tap on its tab does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(AppResources.LayoutRes.q98_k_action_plan);
        actionButton = (MainButton) findViewById(AppResources.IdRes.bt_more);
        buttonB = (MainButton) findViewById(AppResources.IdRes.bt_zero);
        addButton = (ImageView) findViewById(AppResources.IdRes.add_btn);
        // The header scroller holds the list. getView later reads its scrollX to align each row's
        // scrolling part.
        headScroll = (ListViewHeadScroll) findViewById(AppResources.IdRes.action_plan_list);
        headScroll.setListView((ListView) findViewById(AppResources.IdRes.listview));
        longBuyLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_long_buy);
        longSellLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_long_sell);
        highLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_high);
        labelFour = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_label4);
        labelFive = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_label5);
        labelSix = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_label6);
        label5 = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_lbl);
        item2_8Label = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_lbp);
        crossLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_cross);
        divergeLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_diverge);
        biasLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_bias);
        channelDownLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_channel);
        changeLabel = (FontFitTextView) findViewById(AppResources.IdRes.action_plan_change);
        // The adapter is built before any data exists. A tab's load thread attaches it in its
        // completion block, after watchCodes and the settings have been filled.
        listAdapter = new ActionPlanAdapter(this);
        // The strategy pickers outside the trend product offer the long and short K-line labels,
        // then the built-in and the user candlestick patterns.
        if (!Quadetec.isTrendProduct()) {
            groupOne = KlineStore.getLabels(this, true);
            groupTwo = KlineStore.getLabels(this, false);
            // The pattern names are read once and the helper is released at once; only the name
            // arrays are kept for the strategy dialogs.
            CandlestickData candles = new CandlestickData(this);
            groupThree = candles.getNames(true);
            groupFour = candles.getNames(false);
            candles.release();
        }
        // One listener handles both tabs and the add button and tells them apart by view id.
        actionButton.setOnClickListener(buttonClickListener);
        buttonB.setOnClickListener(buttonClickListener);
        addButton.setOnClickListener(buttonClickListener);
        (isMoreDown() ? actionButton : buttonB).performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing isPaused lets scrollRunnable resume toggling the highlight on its next tick.
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting isPaused makes the next timer tick turn the highlight off.
        isPaused = true;
        // Pending dialog edits are written while the activity is still valid, so leaving the
        // screen does not lose them.
        saveNotifyConditions();
    }

    @Override
    protected void onDestroy() {
        // Removing the timer chain and the pending post-load refresh stops them running against
        // the destroyed activity; dismissing the progress dialog keeps its window from outliving
        // the activity.
        timerHandler.removeCallbacks(scrollRunnable);
        handler.removeCallbacks(refreshRunnable);
        dismissProgress();
        super.onDestroy();
    }

    /** Whether the symbol's plan on the current side has an entry or exit strategy chosen. */
    private boolean hasActionTarget(String code) {
        // A symbol without a settings object has no plan, so it counts as having no target.
        NotifySetting setting = WiselyNotifySetting.itemsByCode.get(code);
        if (setting == null) return false;
        NotifySetting.Side side = isMoreDown() ? setting.longSide : setting.shortSide;
        // -1 marks "no strategy chosen", matching the -1 that the strategy pickers store for their
        // "none" entries.
        return side.strategyIn != -1 || side.strategyOut != -1;
    }

    void showProgress() {
        // The dialog is built once and reused, and the isShowing check keeps a second show from
        // stacking on the first.
        if (progressDialog == null) progressDialog = new ResponsiveProgressDialog(this);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /** The current portfolio's symbols that have a plan row on the side just loaded, in order. */
    private void filterWatchedSymbols() {
        List<String> codes = new ArrayList<String>();
        for (String code : PortfolioManager.getCurrentPortfolio().symbols) {
            // Portfolio order is kept, and codes with no row in the table loaded last are dropped.
            // For example, portfolio [A, B, C] with rows for C and A gives [A, C].
            if (notifyDb2.commodityIds.contains(code)) codes.add(code);
        }
        // The filtered list is built outside the lock and swapped in under it, so getCount,
        // getItem and the notify worker never see a half-filled list.
        synchronized (watchCodes) {
            watchCodes.clear();
            watchCodes.addAll(codes);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // Only the row position and the showing state of each dialog are saved; the text typed into
       // a dialog is not part of the bundle.
       outState.putInt("statePosition", statePosition);
       if(dialog2!=null&&dialog2.isShowing())
       {
          outState.putBoolean("isCostTypeDialogShow", true);
       }
       else
       {
          outState.putBoolean("isCostTypeDialogShow", false);
       }
       // The shared strategy dialog is reported as the buy picker when actionType is 0 and as the
       // sell picker when it is 1, so at most one of the two flags is true.
       if(actionDialog!=null&&actionDialog.isShowing()&&actionType==0)
       {
          outState.putBoolean("isBuyStrategyDialogShow", true);
       }
       else
       {
          outState.putBoolean("isBuyStrategyDialogShow", false);
       }
       if(actionDialog!=null&&actionDialog.isShowing()&&actionType==1)
       {
          outState.putBoolean("isSellStrategyDialogShow", true);
       }
       else
       {
          outState.putBoolean("isSellStrategyDialogShow", false);
       }
       if(dialogThree!=null&&dialogThree.isShowing())
       {
          outState.putBoolean("isManualDialogShow", true);
       }
       else
       {
          outState.putBoolean("isManualDialogShow", false);
       }
       if(dialogFour!=null&&dialogFour.isShowing())
       {
          outState.putBoolean("isLossDialogShow", true);
       }
       else
       {
          outState.putBoolean("isLossDialogShow", false);
       }
       if(dialogFive!=null&&dialogFive.isShowing())
       {
          outState.putBoolean("isLossUpDialogShow", true);
       }
       else
       {
          outState.putBoolean("isLossUpDialogShow", false);
       }
       if(dialogSix!=null&&dialogSix.isShowing())
       {
          outState.putBoolean("isProfitDialogShow", true);
       }
       else
       {
          outState.putBoolean("isProfitDialogShow", false);
       }
       if(dialogSeven!=null&&dialogSeven.isShowing())
       {
          outState.putBoolean("isProfitUpDialogShow", true);
       }
       else
       {
          outState.putBoolean("isProfitUpDialogShow", false);
       }


    }

    // Listeners
    private WiselyNotifyService.AlertCallback notifyListener = new WiselyNotifyService.AlertCallback() {
       @Override
       public void onAlert(String rowId) {
            // saveAlertCondition ignores ids that are not in watchCodes, so callbacks for other
            // symbols cost only a list lookup.
            synchronized (rowId) {
                saveAlertCondition(rowId, notifyDb2,watchCodes);
            }
       }
    };



    private RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener(){

      @Override
      public void onItemUpdated(PortfolioEntry entry) {

       // Quote updates for symbols outside the current side's list are dropped without a redraw.
       if(watchCodes.contains(entry.getKey())) {
         if (Quadetec.isRealtimeQuote()) {
             RealtimeQuoteCache quote = entry.realtime;

             // Alert values are recomputed only when realtime quotes are on and the symbol has an
             // entry or exit strategy on the current side; otherwise the update only triggers a
             // redraw.
             if(hasActionTarget(entry.getKey()))
             {

                 saveAlertCondition(entry.getKey(), notifyDb2,watchCodes);


             }

         }
          // Every watched-symbol update ends in a delayed redraw, whether or not alert values were
          // recomputed.
          scheduleRefresh();
       }
      }

   };

    private eq_paser.ResultCallback eqListener = new eq_paser.ResultCallback() {
      @Override
      public void onResult(int queryType, int page, int totalCount, int hasData, List<eq_paser.resultitem> items, String msg) {

         // The result count replaces defaultFunType, which runEquationScreener later compares
         // against each condition's stored divergence date.
         defaultFunType = totalCount;

          Log.e("Nora", "更新提示  "+queryType+":totalcount");


          AlertScreener.deleteDivergence(queryType);//先清空

          // Every returned code is stored with the same totalCount and hasData, so one query
          // yields one row per matching code.
          for(int i = 0;i< items.size();i++)
         {
             AlertScreener.insertDivergence(queryType, items.get(i).getCode(), totalCount, hasData);//再存新的

         }
          if(hasData==0)
          {
              AlertScreener.insertDivergence(queryType, "", totalCount, hasData);//將查詢結果為空者儲存

          }

          // The listener chains the queries: a result for condition i requests i + 1, and the
          // result for the last condition restarts at 0 with the stored-date check turned on. With
          // three conditions the order is 0, 1, 2, 0, and so on, until runEquationScreener ends
          // the chain.
          if (queryType < AlertScreener.conditions.length-1)//未到上限
          {
              runEquationScreener(queryType+1,true);//換下個查詢
          }
          else if(queryType == AlertScreener.conditions.length-1)
          {
              runEquationScreener(0,true);//從頭查詢
          }

      }
   };

    /**
    Listener for Buttons
     */

    private View.OnClickListener buttonClickListener = new View.OnClickListener(){

      @Override
      public void onClick(View v) {


          // The long tab. The branch after it repeats the same steps for the short side with the
          // opposite table flag and condition set.
          if(v.getId() ==AppResources.IdRes.bt_more)//開多
         {
            // Highlight phase and cancellation are reset first, so the new side starts
            // unhighlighted.
            highlightEnabled= false;
            cancelled = false;
            // The side is committed before anything else runs, because the worker thread and every
            // binding call read it back through isMoreDown.
            setMoreDown(true);
            // Removing pending ticks and running one tick leaves a single 900 ms chain. Without
            // the removal, every tab tap would add another chain and the highlight would flip more
            // often.
            timerHandler.removeCallbacks(scrollRunnable);
            scrollRunnable.run();
             // A click already runs on the UI thread, so runOnUiThread executes this block at
             // once, before the worker below starts.
             runOnUiThread(new Runnable(){
                 @Override
                 public void run() {

                     Q98_ActionPlan.this.showProgress();
                     Q98_ActionPlan.this.longBuyLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_buy));
                     Q98_ActionPlan.this.longSellLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_sell));
                     // On the long tab the third and fifth header labels read as SP and the fourth
                     // and sixth as SL; the short tab swaps them.
                     Q98_ActionPlan.this.highLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));
                     Q98_ActionPlan.this.labelFour.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));

                     Q98_ActionPlan.this.labelFive.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));
                     Q98_ActionPlan.this.labelSix.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));
                     Q98_ActionPlan.this.label5.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL));
                     Q98_ActionPlan.this.item2_8Label.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP));

                     // Only the trend product also relabels the channel columns. Both branches set
                     // the cross, divergence and bias labels from resource ids.
                     if (Quadetec.isTrendProduct())
                     {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);

                         Q98_ActionPlan.this.channelDownLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP));
                         Q98_ActionPlan.this.changeLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL));
                     }
                     else {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);
                     }
                     // The header scroll is reset, so the rows bound after the load align at the
                     // start.
                     headScroll.scrollTo(0, 0);
                     actionButton.setSelected(true);
                     buttonB.setSelected(false);
                 }
             });

            // Store opening, the table load and the settings fill run off the UI thread; the
            // finally block hands control back to the UI thread whether or not a step threw.
            new Thread(new Runnable() {
               public void run(){
                   try {
                       // Table flag 0 opens the long detail table; the short branch passes 1.
                       initDetailStore(0);
                       if (notifyDb2==null) notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
                       // loadConditions(1) loads the long table, and filterWatchedSymbols right
                       // after needs the commodityIds it produces.
                       notifyDb2.loadConditions(1);

                       filterWatchedSymbols();

                       // initSumStore reads isMoreDown itself, which is why setMoreDown had to run
                       // first.
                       initSumStore();
                       // Fills the long and short fields and the cost of every watched symbol that
                       // already has a settings object.
                       loadNotifyConditions(activity, isMoreDown(), notifyDb2, watchCodes, condition, false, isMoreDown(), activity);

                   }finally{
                       // The adapter is attached, the progress dialog closed and the first notify
                       // pass scheduled even after a failed load, so the screen never stays behind
                       // the progress dialog.
                       runOnUiThread(new Runnable(){

                           @Override
                           public void run() {
                               Log.d("20151125","showshow");
                               // An exception while attaching the adapter is swallowed, so the
                               // progress dialog still gets dismissed.
                               try{
                                   headScroll.getListView().setAdapter(listAdapter);
                               }catch (Exception e){

                               }

                               if (progressDialog !=null && progressDialog.isShowing()) {
                                   progressDialog.dismiss();
                               }

                               // The first alert pass starts half a second after the list appears
                               // instead of during the load.
                               handler.postDelayed(refreshRunnable, 500);
                           }
                       });
                   }
               }
            }).start();
         }
         else if(v.getId() ==AppResources.IdRes.bt_zero )//平倉
         {
            // Same steps as the long tab, with the short side stored, table flag 1 and
            // loadConditions(2).
            highlightEnabled= false;
            cancelled = false;
            setMoreDown(false);
                timerHandler.removeCallbacks(scrollRunnable);
             scrollRunnable.run();
             runOnUiThread(new Runnable(){
                 @Override
                 public void run() {
                     Q98_ActionPlan.this.showProgress();
                     Q98_ActionPlan.this.longBuyLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_buy));
                     Q98_ActionPlan.this.longSellLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_sell));
                     // The short tab puts SL in the third and fifth header labels and SP in the
                     // fourth and sixth.
                     Q98_ActionPlan.this.highLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));
                     Q98_ActionPlan.this.labelFour.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));

                     Q98_ActionPlan.this.labelFive.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));
                     Q98_ActionPlan.this.labelSix.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));

                     // The short tab uses the _S variants of the two price-column labels.
                     Q98_ActionPlan.this.label5.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL_S));
                     Q98_ActionPlan.this.item2_8Label.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP_S));
                     if (Quadetec.isTrendProduct())
                     {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);

                         Q98_ActionPlan.this.channelDownLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL_S));
                         Q98_ActionPlan.this.changeLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP_S));
                     }
                     else {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);
                     }

                     headScroll.scrollTo(0, 0);
                     buttonB.setSelected(true);
                     actionButton.setSelected(false);

                 }
             });
            new Thread(new Runnable() {
               public void run(){
                   try {
                       initDetailStore(1);
                       if (notifyDb2==null) notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
                       notifyDb2.loadConditions(2);
                       filterWatchedSymbols();

                       initSumStore();
                       loadNotifyConditions(activity, isMoreDown(), notifyDb2, watchCodes, condition, false, isMoreDown(), activity);
                   }finally{
                       runOnUiThread(new Runnable(){
                           @Override
                           public void run() {
                               Log.d("20151125","showshow");
                               try{
                                   headScroll.getListView().setAdapter(listAdapter);
                               }catch (Exception e){

                               }

                               if (progressDialog !=null && progressDialog.isShowing()) {
                                   progressDialog.dismiss();
                               }

                               handler.postDelayed(refreshRunnable, 500);
                           }
                       });
                   }
               }
            }).start();
         }
         else if(v.getId() ==AppResources.IdRes.add_btn) //執行設定
         {

            // The settings screen receives the current side as "shortOrlong", true for long. Its
            // result comes back to onActivityResult under request code 0.
            Intent intent = new Intent();
           Bundle bundle = new Bundle();
          bundle.putBoolean("shortOrlong",isMoreDown());
            intent.putExtras(bundle);

            intent.setClass(Q98_ActionPlan.this, Q98_ActionPlanSettingActivity.class);
            Q98_ActionPlan.this.startActivityForResult(intent, 0);
         }

      }
    };

    /**
     * Set by onPause and onResume. scrollRunnable and bindItem both skip highlighting while it is
     * true.
     */
    public boolean isPaused = false;





    /**
     * Carries the one-off redraw tasks posted by scheduleRefresh. It was created on the activity's
     * thread, so posted tasks run there.
     */
    Handler delayHandler = new Handler();
    /**
     * The blink phase. applyHighlight paints only while it is true, and scrollRunnable flips it
     * every tick, which makes matched names flash.
     */
    boolean highlightEnabled = false;
    public Handler timerHandler = new Handler();
    // Toggles the highlight every 900 ms while the screen is active
    Runnable scrollRunnable = new Runnable()
    {
        public void run()
        {
            // While the screen is paused the phase is forced off, but the runnable still re-posts
            // itself, so the chain continues until callbacks are removed.
            if (!isPaused) {
                highlightEnabled = !highlightEnabled;
                scheduleRefresh();
            }else{
                highlightEnabled = false;
            }

            timerHandler.postDelayed(scrollRunnable, 900);
        }
    };

    /**
     * When true, applyHighlight removes the name background and returns. The tabs and the row
     * click set it back to false.
     */
    boolean cancelled = false;
    /**
     * Guards startNotifyThread so that only one pass runs at a time. It is set before the worker
     * starts and cleared in the worker's finally block.
     */
    boolean dirty = false;
    /**
     * Caps a field at 7 characters when the text contains a dot and at 6 when it does not. For
     * example "1234567" is cut to "123456".
     */
    private TextWatcher maxLengthWatcher = new TextWatcher() {
        boolean overLimit = false;

        @Override
        public void onTextChanged(CharSequence paramCharSequence, int start,
                int before, int count) {
            // The decision is made here and applied in afterTextChanged, where the Editable may be
            // changed.
            if(paramCharSequence.toString().contains(".") && paramCharSequence.toString().length()>7) overLimit = true;
            else if( !paramCharSequence.toString().contains(".") && paramCharSequence.toString().length()>6) overLimit = true;
            else overLimit = false;

        }

        @Override
        public void beforeTextChanged(CharSequence paramCharSequence,
                int paramInt1, int paramInt2, int paramInt3) {

        }

        @Override
        public void afterTextChanged(Editable ed) {
            if(overLimit && ed.toString().contains(".")) {
                // Replacing the text calls the watcher again; the shorter text is within the
                // limit, so overLimit turns false and the cycle stops.
                ed.replace(0, ed.toString().length(), ed.toString().substring(0,7));
            } else if (overLimit && ! ed.toString().contains(".")) {
                ed.replace(0, ed.toString().length(), ed.toString().substring(0,6));
            }
        }
    };

    /**
     * Handles the trend entry-strategy list. The row position becomes the _strategy_in value, and
     * the target is reset so an old target cannot fire under the new strategy.
     */
    AdapterView.OnItemClickListener firstItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

         int strategy = position;
         // The list has seven rows and row 6 is "none", stored as -1, the same marker
         // hasActionTarget tests.
         if(position==6) strategy = -1;
         String commodityID = selectedCode;
          String tableName = isMoreDown()?"WatchListNotifyCondition_long":"WatchListNotifyCondition_short";
          ContentValues values = new ContentValues();
          values.put("_strategy_in", strategy);
          values.put("_target_in", "0");
          // Only the current side's row for the selected code is updated.
          notifyDb2.updateRows(tableName, values, "_commodityID=?", new String[]{commodityID});

            // The in-memory target is reset to match the table, so the list shows the change
            // without a reload.
            if(isMoreDown())
         WiselyNotifySetting.itemsByCode.get(commodityID).setLongTarget("0");
            else
         WiselyNotifySetting.itemsByCode.get(commodityID).setShortTarget("0");
         // A redraw and a fresh notify pass follow, so alert values reflect the new strategy.
         scheduleRefresh();
          startNotifyThread();
          listAdapter.notifyDataSetChanged();
          strategyDialog.dismiss();
      }

   };

   /**
    * The exit counterpart of firstItemClickListener, writing _strategy_out and _target_out.
    */
   AdapterView.OnItemClickListener secondItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

         int strategy = position;
         if(position==6) strategy = -1;
         String commodityID = selectedCode;
          String tableName = isMoreDown()?"WatchListNotifyCondition_long":"WatchListNotifyCondition_short";
        ContentValues values = new ContentValues();
        values.put("_strategy_out", strategy);
          values.put("_target_out", "0");
          notifyDb2.updateRows(tableName, values, "_commodityID=?", new String[]{commodityID});
          if(isMoreDown())
         WiselyNotifySetting.itemsByCode.get(commodityID).setLongTargetOut("0");
          else
              WiselyNotifySetting.itemsByCode.get(commodityID).setShortTargetOut("0");
          scheduleRefresh();
            startNotifyThread();
         listAdapter.notifyDataSetChanged();
         strategyDialog.dismiss();

      }

   };



    /**
     * The row position is the chosen cost type, 0 for the detail store and other values for the
     * summary store. updateNotifyPrices saves it and recomputes the gain and stop prices.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1,
                              int position, long arg3) {

         String id = selectedCode;
         updateNotifyPrices(position, selectedCode);


      }

   };







    /**
     * Symbols whose in-memory settings were changed by a dialog and still need writing.
     * saveNotifyConditions drains it, and the editor dialogs add each symbol only once.
     */
    private java.util.List<String> changedSymbols = new ArrayList<String>();




















	/**
	 * Writes the current side's columns of every queued symbol from itemsByCode to the side's
	 * table. A settings object missing for any queued symbol ends the call at once and leaves the
	 * queue intact, so the remaining symbols are retried on the next save.
	 */
	public void saveNotifyConditions() {
        for(int i = 0;i < changedSymbols.size();i++){
            NotifySetting newItem = WiselyNotifySetting.itemsByCode.get(changedSymbols.get(i));
            if(newItem ==null ){
                Log.d("test","newItem==null");
                return;
            }
            // The read lock covers only the lazy creation of the store here; the row update below
            // takes the write lock.
            readLock.lock();
            try {
                isMoreDown();
                if (notifyDb2 == null) {
                    this.notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
                }
            } finally {
                readLock.unlock();
            }
            // The columns come from the current side's getters. Rows of the other side are not
            // touched, so a tab switch between edit and save writes to the side that is active at
            // save time.
            ContentValues values = new ContentValues();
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
                // The early-profit and stop columns exist only in the trend product's tables, so
                // they are written only there.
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
            writeLock.lock();
            try {
                if (notifyDb2 != null) {
                    if (isMoreDown()) {
                        notifyDb2.updateByCommodity("WatchListNotifyCondition_long", values, newItem.getCommodityId());
                    } else {
                        notifyDb2.updateByCommodity("WatchListNotifyCondition_short", values, newItem.getCommodityId());
                    }
                }
                // changed is cleared after each written symbol, so a channel change is considered
                // saved once any symbol is written.
                changed = false;
            } finally {
                writeLock.unlock();
            }
        }
        // A true flag after the loop means the queue was empty, so selectedSymbol is queued for
        // the next call. For example, after a channel choice with nothing queued, this call queues
        // the symbol and the next call writes it and clears the queue.
        if(changed){
            changedSymbols.add(selectedSymbol);
        }else{
            changedSymbols.clear();
        }
    }

	/**
	 * Redraws the list half a second later instead of at once, so bursts of quote updates and
	 * timer ticks lead to delayed redraws on the UI thread. It may be called from worker threads,
	 * because the task is posted to delayHandler and the redraw goes through runOnUiThread.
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
        // Every call posts a separate task; earlier tasks are not cancelled.
        delayHandler.postDelayed(refreshTask, 500);
    }

    private void setMoreDown(boolean temp) {
        if (actionPlanPrefs == null) {
            actionPlanPrefs = getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        // commit writes synchronously, so a worker reading the side immediately afterwards sees
        // the new value.
        actionPlanPrefs.edit().putBoolean("BtnMoreDown", temp).commit();
    }

    private boolean isMoreDown() {
        if (actionPlanPrefs == null) {
            actionPlanPrefs = getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        // With no stored value the long side is assumed, so a first launch opens on the long tab.
        return actionPlanPrefs.getBoolean("BtnMoreDown", true);
    }

    private void applyTextColor(RealtimeQuoteCache quote, float referencePrice, TextView label) {
        // A zero reference or close means there is no usable quote, so the text falls back to blue
        // on a transparent background.
        if (referencePrice == 0 || quote.getClosePrice() == 0) {
            label.setTextColor(Color.BLUE);
            label.setBackgroundColor(ColorPalette.transparentColor);
        } else {
            label.setTextColor(ColorPalette.pickChangeColorByValue(quote.getLastPrice(), quote.getLastPrice(), quote.getAuxPriceA(), referencePrice));
        }
    }

    public void showRemoveDialog(final int position) {
        StyledAlertDialogBuilder builder;
        if (Quadetec.isTrendProduct()) {
            builder = new StyledAlertDialogBuilder(activity, AppResources.StyleRes.BaseDialogTheme);
        } else {
            builder = new StyledAlertDialogBuilder(activity, AppResources.StyleRes.BaseDialogTheme);
        }
        builder.setTitle(getResources().getString(AppResources.StringRes.Q98K_ActionPlan));

        builder.setMessage(getResources().getString(AppResources.StringRes.Alertremoveportfolioitem));
        builder.setPositiveButton(activity.getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // For this data source the symbol's quote is cancelled unless the code has rows in
                // both the long and the short table.
                if (Quadetec.isLpcbSource()) {
                    List<String> longCode = notifyDb2.getLongCommodityIds();
                    List<String> shortCode = notifyDb2.getShortCommodityIds();
                    if (!longCode.contains(watchCodes.get(position)) || !shortCode.contains(watchCodes.get(position))) {
                        PortfolioManager.cancelQuote(watchCodes.get(position));
                    }
                }
                // The delayed redraw runs after removeItem has reloaded the list.
                removeItem(position);
                scheduleRefresh();
            }
        });

        builder.setNegativeButton(activity.getResources().getString(AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void removeItem(int index) {
        final String removed = watchCodes.get(index);
        // The stored cost type of the removed symbol goes back to 1, the summary-store default
        // that addToActionList also returns.
        setCostType(1, removed);
        // inform the user
        final PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(removed);
        ToastHelper.showToast(activity, getResources().getString(AppResources.StringRes.remove) + " " + entry.getDisplayName() + " "
                + getResources().getString(AppResources.StringRes.at) + " " + getResources().getString(AppResources.StringRes.Q98K_ActionPlan));
        // Targets and prices are emptied, the percentages reset to the defaults and both
        // strategies set to -1 in the shared base table.
        ContentValues value = new ContentValues();
        value.put("_gainValue", "");
        value.put("_stopValue", "");
        value.put("_target_in", "");
        value.put("_target_out", "");
        value.put("_at_profit", defaultPeriod);
        value.put("_at_loss", defaultAlertValue);
        value.put("_strategy_in", "-1");
        value.put("_strategy_out", "-1");
        loadNotifyConditions(activity, isMoreDown(), notifyDb2, watchCodes, condition, false, isMoreDown(), activity);
        // The base table's _action value decides what survives on the other side.
        Cursor cursor = notifyDb2.queryByCommodity("WatchListNotifyCondition", removed);

        int action = 0;
        if (cursor.moveToFirst()) {
            action = cursor.getInt(cursor.getColumnIndex("_action"));
        }
        cursor.close();
        // An _action of 3 becomes 2 when the symbol is removed from the long side and 1 when
        // removed from the short side; any other value becomes 0. AlertScreener receives the same
        // number as the alert type.
        if (action == 3) {
            value.put("_action", isMoreDown()?"2":"1");
            AlertScreener.setAlertType(removed, Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN : AlertScreener.SearchType.PATTERN, isMoreDown()?2:1);
        } else {
            value.put("_action", "0");
            AlertScreener.setAlertType(removed, Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN : AlertScreener.SearchType.PATTERN, 0);
        }
        if (notifyDb2 != null) {
            notifyDb2.updateByCommodity("WatchListNotifyCondition", value, removed);
        }
        // The side's own row is deleted, so the symbol leaves this side's list after the reload
        // below.
        if (isMoreDown()) {
            notifyDb2.deleteByCommodity("WatchListNotifyCondition_long", removed);
        } else {
            notifyDb2.deleteByCommodity("WatchListNotifyCondition_short", removed);
        }
        // The table is reloaded and the list refiltered before the notify pass, so the pass no
        // longer visits the removed code.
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
     * The short form passes no precondition, so only the price tests run.
     */
    private void applyHighlight(FontFitTextView label, NotifySetting setting, PortfolioEntry entry) {
        applyHighlight(label, setting, entry, false, 0);
    }

    /**
     * Paints the name cell from the preconditions, then from the target, manual, gain and stop
     * tests of the current side. Later matching tests overwrite earlier colours, so the last match
     * wins.
     */
    private void applyHighlight(FontFitTextView label, NotifySetting setting, PortfolioEntry entry, boolean precondition, int action) {
        if (cancelled) {
            label.setBackgroundDrawable(null);
            return;
        }
        // Red and green are swapped for the US market, so "up" and "down" keep that market's
        // colour convention.
        int red = Color.rgb(236, 122, 161);
        int green = Color.rgb(169, 208, 107);
        if (Quadetec.isUsMarket()) {
            red = Color.rgb(169, 208, 107);
            green = Color.rgb(236, 122, 161);
        }
        // Outside the on-phase of the blink the background is removed, which produces the
        // flashing.
        if (highlightEnabled) {
            // Precondition action 1 paints red, 2 green and 3 backgroundColor; other actions leave
            // the background as it is.
            if (precondition) {
                if (action == 1) {
                    label.setBackgroundColor(red);
                } else if (action == 2) {
                    label.setBackgroundColor(green);
                } else if (action == 3) {
                    label.setBackgroundColor(backgroundColor);
                }

            }

            // Callers that pass preconditions pass no setting, so they stop after the precondition
            // colour.
            if (setting == null) {
                return;
            }
            if (isMoreDown()) { // 逢低買進
                // The entry target matches only on exact float equality with the close. A target
                // of 50.5 lights at a close of 50.5 but not at 50.49.
                if (setting.getTargetInLong() != null && !setting.getTargetInLong().equals("") && Float.valueOf(setting.getTargetInLong()) == entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0 && Float.valueOf(setting.getTargetInLong()) > 0) {
                    label.setBackgroundColor(red);
                }
            } else {// 逢高賣出
                if (setting.getTargetInShort() != null && !setting.getTargetInShort().equals("") && Float.valueOf(setting.getTargetInShort()) == entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0 && Float.valueOf(setting.getTargetInShort()) > 0) {
                    label.setBackgroundColor(green);
                }
            }

            if (isMoreDown()) { //人工測試 逢低買進
                // The manual price lights on the long side when it is at or above the close and on
                // the short side when it is at or below it; zero or empty values never light.
                if (setting.getManualLong() != null && !setting.getManualLong().equals("") && Float.valueOf(setting.getManualLong()) > 0 && Float.valueOf(setting.getManualLong()) >= entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0) {
                    label.setBackgroundColor(backgroundColor);
                }
            } else { //人工測試 逢高賣出
                if (setting.getManualShort() != null && !setting.getManualShort().equals("") && Float.valueOf(setting.getManualShort()) > 0 && Float.valueOf(setting.getManualShort()) <= entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0) {
                    label.setBackgroundColor(backgroundColor);
                }
            }

            if (isMoreDown()) { //多方停損 獲利
                // Long gain at or below the close paints red, otherwise a stop at or above the
                // close paints green. For example gain 110 with close 112 gives red, and stop 95
                // with close 94 gives green.
                if (setting.getGainLong() != null && !setting.getGainLong().equals("") && Float.valueOf(setting.getGainLong()) > 0 && Float.valueOf(setting.getGainLong()) <= entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0) {
                    label.setBackgroundColor(red);
                } else if (setting.getStopLong() != null && !setting.getStopLong().equals("") && Float.valueOf(setting.getStopLong()) > 0 && Float.valueOf(setting.getStopLong()) >= entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0) {
                    label.setBackgroundColor(green);
                }
            } else { //空方停損 獲利
                // On the short side the tests are mirrored: gain at or above the close, or stop at
                // or below it.
                if (setting.getGainShort() != null && !setting.getGainShort().equals("") && Float.valueOf(setting.getGainShort()) > 0 && Float.valueOf(setting.getGainShort()) >= entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0) {
                    label.setBackgroundColor(red);
                } else if (setting.getStopShort() != null && !setting.getStopShort().equals("") && Float.valueOf(setting.getStopShort()) > 0 && Float.valueOf(setting.getStopShort()) <= entry.realtime.getClosePrice() && entry.realtime.getClosePrice() > 0) {
                    label.setBackgroundColor(green);
                }
            }
        } else {
            label.setBackgroundDrawable(null);
        }
    }

    /**
     * Copies the long and the short row of every listed id into the id's settings object, fills
     * empty percentage fields with the defaults and adds the cost price from conditions. The side
     * flags and the activity parameters do not change what is loaded. It is static, so non-UI
     * callers can use it with their own store.
     */
    public static void loadNotifyConditions(Context context, boolean isMoreDown, WatchListNotifyStore db, List<String> commodityIdList, PositionManager conditions, boolean saveToDatabase, boolean isMoreDown_1, Activity activity) {
        if (db == null) {
            db = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
        }
        for (String id : commodityIdList) {
            NotifySetting temp;
            temp = WiselyNotifySetting.itemsByCode.get(id);
            // Ids with no settings object are skipped, so their rows are not read.
            if (temp != null) {
                // The lock is released before the cursor is read, so only the query call itself is
                // serialized.
                readLock.lock();
                Cursor cursor = null;
                try {
                    cursor = db.queryByCommodity("WatchListNotifyCondition_long", id);
                } finally {
                    readLock.unlock();
                }
                // Without a row the cursor is simply closed and the fields keep their previous
                // values.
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
                    // Empty percentage columns take the defaults in memory, so the display always
                    // has a number to show.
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
                    // Only _at_profit and _at_loss are written back. The _in columns are defaulted
                    // in memory but left empty in the table. For example an empty _at_profit with
                    // _at_loss "5" writes only _at_profit "15".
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

                // The short row goes through the same steps as the long row, into the Short
                // setters.
                readLock.lock();
                try {
                    cursor = db.queryByCommodity("WatchListNotifyCondition_short", id);
                } finally {
                    readLock.unlock();
                }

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

                // A null summary store leaves the cost price unchanged; the tab loads pass the
                // store just opened.
                if (conditions != null) {
                    double diff = conditions.getCost(id);
                    WiselyNotifySetting.itemsByCode.get(id).setCostPrice(diff);
                }
            }
        }

    }




	private List<String> allSymbols = new ArrayList<String>();






	// notify database & preferencestore




	// thread









	private void loadWatchlistData() {
		// The list is replaced with the portfolio's current symbols on each call, and the listener
		// below checks membership against it.
		allSymbols = PortfolioManager.getCurrentPortfolio().symbols;
		List<PortfolioEntry> watchlistEntries = new ArrayList<PortfolioEntry>();
		for (String symbol : allSymbols) {
			PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
			// Daily data is requested only for symbols that AlertScreener reports as having an
			// alert.
			if (AlertScreener.hasAlert(symbol)) {
				watchlistEntries.add(entry);
			}
		}
		// The listener is registered before any request is sent, so an early response is still
		// received. For every portfolio symbol it marks the alert date, recomputes the alert
		// values and schedules a redraw.
		QuoteCache.setListener(new QuoteCache.DataUpdateListener() {
			@Override
			public void onDataUpdated(PortfolioEntry entry) {
				if (allSymbols.contains(entry.getKey())){
					AlertScreener.markAlertDate(entry.getKey());
					saveAlertCondition(entry.getKey(), notifyDb2, watchCodes);
					scheduleRefresh();
				}
			}
		});
		for (PortfolioEntry entry : watchlistEntries) {
			QuoteCache.loadOne(QuoteCache.Period.DAILY, entry);
		}
	}

	private void startNotifyThread() {

		// The flag is tested and set before the worker starts, so a second call on the UI thread
		// in the same moment returns without starting another pass.
		if (!dirty) {
			dirty = true;

			notifyThread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						dirty = true;
						// The worker opens its own store, so it does not share notifyDb2 with the
						// UI thread.
						if (notifyDatabase == null)
							notifyDatabase = new WatchListNotifyStore(
									activity, "db_NotifyAndAlertCondition");
						// The whole pass holds the watchCodes lock, so adapter reads wait until
						// the pass ends. saveAlertCondition takes the same lock again, which is
						// allowed because Java monitors are reentrant.
						synchronized (watchCodes) {
							List<String> symbols=watchCodes;
							for (int index = 0; index < symbols.size(); index++) {
								String symbol = symbols.get(index);
								saveAlertCondition(symbol, notifyDatabase,
										watchCodes);
							}

						}

					} finally {

						// The worker's store is closed and dirty cleared even when a symbol
						// throws, so later passes can start; the redraw shows the new alert
						// values.
						notifyDatabase.closeDatabase();
						notifyDatabase = null;
						dirty = false;

						scheduleRefresh();
						dismissProgress();
					}

				}
			});

			notifyThread.start();

		}
	}

	/**
	 * Computes one symbol's alert values from its daily bars and the strategy-alert right and
	 * stores them in alertMap. Symbols outside watchCodes and symbols without a cache entry leave
	 * alertMap untouched.
	 */
	private void saveAlertCondition(String symbol, WatchListNotifyStore notifyDb,
			List<String> watchCodes) {

		synchronized (watchCodes) {
			
			if (!watchCodes.contains(symbol))
				return;
			// A null store is replaced for this call only; the caller's reference stays null.
			if (notifyDb == null)
				notifyDb = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");

			HashMap<String, Object> alertValues = new HashMap<String, Object>();
			List<QuoteCache.PriceBar> bars = null;
			int i = 0;
			PortfolioEntry entry=PortfolioManager.cacheBySymbol.get(symbol);
			if (entry==null)return;

			// select the long or short table
			String table = isMoreDown() ? "WatchListNotifyCondition_long"
					: "WatchListNotifyCondition_short";
			boolean haveEquation = false;

			// The pattern test looks only at the newest daily bar, the one at index size - 1.
			bars = entry.dataStore.getDailyBars();
			i = bars.size() - 1;
			ArrayList<EquationScreener.Signal> patternSignals = null;
			// Only the non-trend products search for equation signals; the trend product leaves
			// haveEquation false.
			if (!Quadetec.isTrendProduct()) {
				if (equationHelper == null)
					equationHelper = new EquationScreener(activity);
				equationHelper.setBars(bars, true);
				patternSignals = equationHelper.findSignals(i);
				haveEquation = !patternSignals.isEmpty();
			}
			// Without the strategy-alert right the signals are discarded, so no buy tag is set.
			if (!Client.getAuthManager().getServiceInfo().getAuthority().isStrategyAlert()) {
				haveEquation = false;
			}
			// A found signal stores the current close as the side's entry target.
			if (haveEquation && !Quadetec.isTrendProduct()) {
				ContentValues cvs = new ContentValues();
				cvs.put("_target_in", Float.valueOf(entry.realtime.getClosePrice()));
				notifyDb.updateRows(table, cvs, "_commodityID=?", new String[] { symbol });
			}

			// The sell alert flag and every chart_* value are stored as fixed defaults here, while
			// the buy flag follows the signal search. bindItem reads these keys with casts, so
			// their types must stay Integer and Boolean.
			alertValues.put("BUY_TPDIY_index", Integer.valueOf(buyStrategyIndex));
			alertValues.put("SELL_TPDIY_index", Integer.valueOf(columnCount));
			alertValues.put("isSellStrategyAlert", Boolean.valueOf(false));
			alertValues.put("isBuyStrategyAlert", Boolean.valueOf(haveEquation));
			alertValues.put("chart_funType", Integer.valueOf(0));
			alertValues.put("chart_type", Integer.valueOf(0));
			alertValues.put("chart_funType1", Integer.valueOf(0));
			alertValues.put("chart_type1", Integer.valueOf(0));
			alertValues.put("chart_id", Integer.valueOf(0));
			alertValues.put("chart_id1", Integer.valueOf(0));

            // Only the pattern-trader family keeps the signal list; bindItem and the strategy list
            // read it under the key "patternItems".
            if (Quadetec.isPatternTraderFamily()) {
                alertValues.put("patternItems", patternSignals);
            }

			alertValues.put("chart_id1", Integer.valueOf(0));

			// The map for a symbol is replaced whole, so no value from an earlier pass remains.
			alertMap.put(symbol, alertValues);

			long now = Calendar.getInstance().getTimeInMillis();

			if (alertStore == null)
				alertStore = PreferenceStore.getInstance(activity);
			alertStore.setLastCheckTime(symbol, now);

		}
	}


























	/**
	 * Passed as the view ids for both groups and children of the expandable dialog.
	 */
	int[] childIds;


	// checkbox的選項



	// set not save&clear dialog
	private void showClearDialog(final int channel) {
		// The message names the channel in full, through getFullChannelName.
		String message = String.format(getText(
				R.string.Q98_action_needClear_message).toString(),
				getFullChannelName(channel));
        // The negative button keeps the stored channel and opens the chart already set up for it.
        // The OK button erases the channel and offers a new choice.
        new StyledAlertDialogBuilder(activity,
                R.style.BaseDialogTheme)
                            .withTitle((CharSequence) null)
                            .withMessage(message)
                .withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						trendlinechart.altDrawMode = true;
						TrendLineView.enableAutoScale();
						TaChartFragment.atEnd = true;
						trendlinechart.confirmed = false;
						saveIndicator(TrendLineView.IndicatorType.values()[0]);
						// Channels 2, 3 and 4 turn on the crosshair and select main indicators 4,
						// 3 and 2. Every other channel marks the line as complete and uses
						// HighLowMode 1.
						if (channel != 2 && channel != 3 && channel != 4) {
							trendlinechart.completed = true;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = false;
							trendlinechart.forceRedraw = false;
							TaChartFragment.actionMode = trendlinechart.HighLowMode
									.fromIndex(1);
						} else if (channel == 2) {
							trendlinechart.completed = false;
							trendlinechart.confirmed = false;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = true;

							saveIndicator(TrendLineView.IndicatorType.values()[4]);

						} else if (channel == 3) {
							trendlinechart.completed = false;
							trendlinechart.confirmed = false;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = true;
							saveIndicator(TrendLineView.IndicatorType.values()[3]);
						} else if (channel == 4) {
							trendlinechart.completed = false;
							trendlinechart.confirmed = false;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = true;
							saveIndicator(TrendLineView.IndicatorType.values()[2]);
						}

				   openChart(selectedSymbol);

					}

				}).withButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

                        {

							PaintAnalysisDb paintdb = new PaintAnalysisDb(
									Quadetec.appContext(),
									 "trend_PaintAnlysisTable");
							IndicatorDatabase fakeLineDb = new IndicatorDatabase(
									Quadetec.appContext(),
									"db_IndicatorFakeLineDataTable");
							activity.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
							String type = "";
							// 1.清空偏好設定
							if (isMoreDown()) {
								// The side word is also the suffix of the paint and fake-line keys
								// deleted below, for example "ABC" + "long" gives "ABClong".
								type = "long";
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelStart(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelEnd(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelUpper(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelLower(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelBuyPrice(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelSellPrice(null);

								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelIndex(-1);

							} else {
								type = "short";
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelStart(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelEnd(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelUpper(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelLower(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelBuyPrice(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelSellPrice(null);


								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelIndex(-1);
							}

							// The channel fields have just been cleared in memory, and the save
							// follows the queued-symbol rules of saveNotifyConditions.
							saveNotifyConditions();

							// 2.清空indicate_databse
							paintdb.deleteByCommodity("PaintAnlysisTable",
									selectedSymbol + type);
							// The fake-line rows use the same symbol-plus-side key as the paint
							// rows.
							fakeLineDb
									.deleteByCommodity(
											"IndicatorFakeLineDataTable",
											selectedSymbol + type);

                        }
						// After erasing, the channel list opens at once so that a new channel can
						// be picked.
						showChannelDialog();
						listAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}

				}).show();

	}

	/**
	 * Short names for channels 0 to 6. -1 and any out-of-range index give the "setting" label,
	 * which the trend row button shows when no channel is chosen.
	 */
	private String getChannelName(int index) {
		switch (index) {
		case -1:
			return getString(R.string.Q98K_LBCS_item_setting);
		case 0:
			return getString(R.string.Q98K_LBCS_item_channel_one);
		case 1:
			return getString(R.string.Q98K_LBCS_item_channel_two);
		case 2:
			return getString(R.string.Q98K_LBCS_item_channel_three);
		case 3:
			return getString(R.string.Q98K_LBCS_item_channel_four);
		case 4:
			return getString(R.string.Q98K_LBCS_item_channel_five);
		case 5:
			return getString(R.string.Q98K_LBCS_item_channel_six);
		case 6:
			return getString(R.string.Q98K_LBCS_item_channel_seven);
		default:
			return getString(R.string.Q98K_LBCS_item_setting);

		}
	}

	/**
	 * Full names with the same index rules as getChannelName, used in the clear-channel message.
	 */
	private String getFullChannelName(int index) {
		switch (index) {
		case -1:
			return getString(R.string.Q98K_LBCS_item_setting);
		case 0:
			return getString(R.string.Q98K_LBCS_item_channel_fullone);
		case 1:
			return getString(R.string.Q98K_LBCS_item_channel_fulltwo);
		case 2:
			return getString(R.string.Q98K_LBCS_item_channel_fullthree);
		case 3:
			return getString(R.string.Q98K_LBCS_item_channel_fullfour);
		case 4:
			return getString(R.string.Q98K_LBCS_item_channel_fullfive);
		case 5:
			return getString(R.string.Q98K_LBCS_item_channel_fullsix);
		case 6:
			return getString(R.string.Q98K_LBCS_item_channel_fullseven);
		default:
			return getString(R.string.Q98K_LBCS_item_setting);

		}

	}

	/**
	 * Builds the expandable strategy dialog for a symbol. dialogType 0 edits the entry strategy
	 * (_strategy_in, _target_in) and any other value edits the exit strategy (_strategy_out,
	 * _target_out). Every choice writes the side's row, resets the matching target to "0" in
	 * memory, schedules a redraw, starts a notify pass and closes the dialog.
	 */
	public void showActionDialog(final String[] topLabels,
			final String[][] subLabels, final String commodityId,
			final int dialogType) {

		actionType = dialogType;
		final int currentIndex;
		final String strategyKey;
		final String targetKey;
		if (dialogType == 0) {
			currentIndex = buyStrategyIndex;
			selectedActionIndex = buyStrategyIndex;
			strategyKey = "_strategy_in";
			targetKey = "_target_in";
		} else {
			currentIndex = columnCount;
			selectedActionIndex = columnCount;
			strategyKey = "_strategy_out";
			targetKey = "_target_out";
		}

		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View dialogView = inflater.inflate(
				R.layout.select_action_dialog, null);
		final ExpandableListView expandList = (ExpandableListView) dialogView
				.findViewById(R.id.expandableListView1);

		final RadioButton noneRadio = (RadioButton) dialogView
				.findViewById(R.id.radioButton);
		final ImageView clearIcon = (ImageView) dialogView
				.findViewById(R.id.textView1);
		final LinearLayout deleteLayout = (LinearLayout) dialogView
				.findViewById(R.id.delete_item);

		// -----------------------------------
		rows = new ArrayList<Map<String, String>>();

		// The "none" radio reflects a stored -1 when the dialog opens.
		if (currentIndex == -1) {
			noneRadio.setChecked(true);
			deleteLayout.setVisibility(View.GONE);
		} else {
			noneRadio.setChecked(false);
			deleteLayout.setVisibility(View.VISIBLE);
		}
		deleteLayout.setVisibility(View.GONE);

		// 定義父層及子層選項名稱
		rows.clear();
		actionGroups.clear();
		// One group row per title and one child list per group; subLabels needs at least as many
		// arrays as topLabels has titles.
		for (int i = 0; i < topLabels.length; i++) {
			rows.add(Collections.singletonMap("NAME", topLabels[i]));
			List<Map<String, String>> childRows = new ArrayList<Map<String, String>>();

			if (i < topLabels.length) {
				for (String str : subLabels[i]) {
					childRows.add(Collections.singletonMap("NAME", str));
				}
				actionGroups.add(childRows);
			}
		}

		final ActionChoiceListAdapter actionListAdapter = new ActionChoiceListAdapter(
				activity, rows, R.layout.expandable_list_item,
				childFromKeys, childIds, actionGroups,
				R.layout.expandable_list_item_action_choice, childFromKeys,
				childIds);
		expandList.setAdapter(actionListAdapter);

		// -----------------------------------
		expandList.setGroupIndicator(null);
		expandList.setBackgroundColor(0xFFFFFFFF);
		expandList.setCacheColorHint(0x00000000);
		// Single choice mode lets setItemChecked mark exactly one child.
		expandList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Group 4, the fifth group added when a strategy exists, works as a clear entry:
				// it stores -1 and target "0" for this dialog's columns and resets both in-memory
				// targets of the side.
				if (groupPosition == 4) {
					expandList.clearChoices();
					noneRadio.setChecked(true);
					ContentValues cvs = new ContentValues();
					cvs.put(strategyKey, -1);
					cvs.put(targetKey, "0");
					// select the long or short table
					String table = isMoreDown() ? "WatchListNotifyCondition_long"
							: "WatchListNotifyCondition_short";

					notifyDb2.updateRows(table, cvs,
							"_commodityID=?", new String[] { commodityId });
					if (isMoreDown()) {
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetIn("0");
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetOut("0");
					} else {
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetIn("0");
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetOut("0");
					}
					scheduleRefresh();

					startNotifyThread();
					actionDialog.dismiss();
				}

				// Returning false keeps the list's default expand and collapse behaviour.
				return false;
			}
		});


		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent,
					View view, int groupPosition, int childPosition,
					long id) {

				noneRadio.setChecked(false);
				
				parent.setItemChecked(parent.getFlatListPosition(ExpandableListView
						.getPackedPositionForChild(groupPosition, childPosition)), true);

                // Child positions are flattened into one strategy number by adding the sizes of
                // the earlier groups. With groups of 12, 12 and 5 entries, child 2 of group 3
                // becomes 2 + 12 + 12 + 5 = 31. Group 4 is flattened like group 3.
                switch (groupPosition) {
                	case 0:
                		break;
                	case 1:
                		childPosition += groupOne.length;
                		break;
                	case 2:
                		childPosition += groupOne.length + groupTwo.length;
                		break;
                	default:
                		childPosition += groupOne.length + groupTwo.length
                				+ groupThree.length;
                		break;
                }

				// 記錄標模選項
				String table = isMoreDown() ? "WatchListNotifyCondition_long"
						: "WatchListNotifyCondition_short";
				ContentValues cvs = new ContentValues();

				// The flattened number is stored and the target reset, so a target set under the
				// old strategy does not carry over.
				cvs.put(strategyKey, childPosition);
				cvs.put(targetKey, "0");
				notifyDb2.updateRows(table, cvs, "_commodityID=?",
						new String[] { commodityId });
				if (dialogType == 0) {
					if (isMoreDown()) {
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetIn("0");
					} else {
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetIn("0");
					}

				} else {
					if (isMoreDown()) {
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetOut("0");
					} else {
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetOut("0");
					}

				}
				scheduleRefresh();
                startNotifyThread();
				actionDialog.dismiss();
				return false;
			}

		});

		expandList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					// Re-checks the stored choice when its group is expanded. The expandable list
					// keeps no checked state for collapsed groups.
					public void onGroupExpand(int expandedGroup) {
						if (expandedGroup == 4) {
							return;
						}
						if (currentIndex == -1)
							return;

						int groupPosition;
						int childPosition;
						// The stored number is split with twelve children per group. For example
						// 27 becomes group 2, child 3. This matches the flattening above only when
						// groupOne, groupTwo and groupThree hold 12 labels each.
						if (currentIndex < 12) {
							groupPosition = 0;
							childPosition = currentIndex;
						} else if (currentIndex < 24) {
							groupPosition = 1;
							childPosition = currentIndex - 12;
						} else if (currentIndex < 36) {
							groupPosition = 2;
							childPosition = currentIndex - 24;
						} else {
							// 0,1,2 has 12 entry for each , explain 3 here
							groupPosition = 3;
							childPosition = currentIndex - 36;
						}
                        // A choice that belongs to another group is not checked when this group
                        // expands.
                        if (groupPosition != expandedGroup) {
                        	return;
                        }
						int flatPosition = expandList
								.getFlatListPosition(ExpandableListView
										.getPackedPositionForChild(groupPosition,
												childPosition));

						expandList.setItemChecked(flatPosition, true);

					}

				});

		// The clear icon does the same as group 4: it stores -1 and target "0" and resets both
		// in-memory targets of the side.
		clearIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				expandList.clearChoices();
				noneRadio.setChecked(true);
				ContentValues cvs = new ContentValues();

				cvs.put(strategyKey, -1);
				cvs.put(targetKey, "0");
				// select the long or short table
				String table = isMoreDown() ? "WatchListNotifyCondition_long"
						: "WatchListNotifyCondition_short";

				notifyDb2.updateRows(table, cvs, "_commodityID=?",
						new String[] { commodityId });
				if (isMoreDown()) {
					WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetIn("0");
					WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetOut("0");
				} else {
					WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetIn("0");
					WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetOut("0");
				}
				scheduleRefresh();
                startNotifyThread();
				actionDialog.dismiss();

			}
		});

		// The cancel button has no listener, so it only closes the dialog and stores nothing.
		actionDialog = new StyledAlertDialogBuilder(activity,
                R.style.BaseDialogTheme)
				.withTitle((CharSequence) getResources().getString(
						R.string.Q98K_select_strategy))
				.withButton(R.string.cancal_btn, null)
				.withView(dialogView)
				.create();
		actionDialog.show();
	}

	/**
	 * Resets the chart's start index and index offset; showChannelDialog calls it before opening a
	 * chart.
	 */
	public static void resetChartState() {
		TrendLineView.startIndex = 0;
		trendlinechart.indexOffset = 0;
	}

	/**
	 * Sets all four flags at once, so a caller always leaves exactly the combination it passes.
	 */
	public static void setStrategyFlags(boolean flagA, boolean flagB, boolean flagC,
			boolean flagD) {
		strategyFlagA = flagA;
		strategyFlagB = flagB;
		strategyFlagC = flagC;
		strategyFlagD = flagD;
	}
	public static void enableAllStrategyFlags() {
		strategyFlagA = true;
		strategyFlagB = true;
		strategyFlagC = true;
		strategyFlagD = true;
	}












    /**
     * Per-code divergence flags built by AlertScreener.buildDivergenceMap and split on ':' by
     * bindItem, which reads six fields and shows an icon for each field equal to "1".
     */
    public static HashMap<String, String> alertStatusByCode = new HashMap<String, String>();
















    int currentTrendLine;


    public void showChannelDialog() {
        String[] channelMap = getResources().getStringArray(R.array.channel_system_set);
        // The dialog preselects the channel chosen last time.
        channelDialog = new AlertDialogHelper(activity)
                .createSingleChoiceDialog(channelMap, channelIndex, null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each choice first sets the shared chart statics and the default
                                // main indicator, then applies the choice's own settings below.
                                channelIndex = which;
                                trendlinechart.altDrawMode = true;
                                TrendLineView.enableAutoScale();
                                saveIndicator(TrendLineView.IndicatorType.values()[0]);
                                com.quadetec.android.quadetec.ui.ta.TaChartFragment.atEnd = true;

                                // Choices 0 and 1 mark the line as complete and pass the chosen
                                // index to HighLowMode; choices 2 to 4 turn on the crosshair with
                                // main indicators 4, 3 and 2.
                                if (which == 0 || which == 1) {
                                    trendlinechart.confirmed = false;

                                    trendlinechart.completed = true;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = false;
                                    trendlinechart.forceRedraw = false;
                                    com.quadetec.android.quadetec.ui.ta.TaChartFragment.actionMode = trendlinechart.HighLowMode.fromIndex(channelIndex);
                                } else if (which == 2) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = true;
                                    saveIndicator(TrendLineView.IndicatorType.values()[4]);
                                } else if (which == 3) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = true;
                                    saveIndicator(TrendLineView.IndicatorType.values()[3]);
                                } else if (which == 4) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = true;
                                    saveIndicator(TrendLineView.IndicatorType.values()[2]);
                                } else if (which == 5) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = false;
                                    // Choices 5 and 6 select line types 2 and 1 without the
                                    // crosshair.
                                    com.quadetec.android.quadetec.ui.ta.TaChartFragment.lineType = trendlinechart.LineType.fromIndex(2);
                                } else if (which == 6) {
                                    trendlinechart.completed = false;
                                    trendlinechart.confirmed = false;
                                    trendlinechart.changed = false;
                                    com.quadetec.android.quadetec.ui.ta.TrendLineView.showCrosshair = false;
                                    com.quadetec.android.quadetec.ui.ta.TaChartFragment.lineType = trendlinechart.LineType.fromIndex(1);
                                }
                                resetChartState();
                                // Marks the channel as changed, so the next saveNotifyConditions
                                // queues selectedSymbol.
                                changed = true;
                                openChart(selectedSymbol);
                                channelDialog.dismiss();
                            }
                        });
        channelDialog.show();
    }

    private void openChart(String code) {
        TabFragment.period = QuoteCache.Period.DAILY;
        Bundle bundle = new Bundle();
        // The chart receives the whole current list, copied under the lock, as its set of symbols.
        synchronized (watchCodes) {
            PortfolioManager.setNonWarrantItems(watchCodes);
        }
        // The display name comes from the portfolio cache, so the code needs a cache entry.
        bundle.putString("StockName", PortfolioManager.cacheBySymbol.get(code).getDisplayName());
        bundle.putString("Id", code);
        PortfolioManager.setDefaultItem(code);
        bundle.putString("Location", "1:0");
        bundle.putString("action_isLandscape", "1:0");
        bundle.putString("valueViewNoClick", "1:0");
        TaChartFragment.isVisible = true;
        trendlinechart.autoSupport = false;
        activity.startActivity(new Intent(activity, FragmentTabActivity.class).putExtras(bundle));
    }

    /**
     * Stores the indicator's enum name in the "tachart" preferences under a period-specific key
     * built by parseAddPeriodString.
     */
    private void saveIndicator(TrendLineView.IndicatorType indicatorType) {
        SharedPreferences preferences = activity.getSharedPreferences("tachart", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(parseAddPeriodString("MainChartIndicator", ""), indicatorType.name());
        editor.commit();
    }

    /**
     * Builds a key from the prefix, defaultValue and either the chart period's toString or
     * "MINUTE". All intraday periods share the "MINUTE" suffix and therefore one key.
     */
    private String parseAddPeriodString(String prefix, String defaultValue) {
        QuoteCache.Period period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(activity).getChartPeriod());
        String name = prefix;
        if (! period.isIntraday()) {
            name += (defaultValue + period.toString());
        } else {
            name += (defaultValue + "MINUTE");
        }
        return name;
    }

    private void updateNotifyPrices(int key, String code) {
        // The chosen cost type is saved before the cost is read, so later calls to addToActionList
        // return the new choice.
        setCostType(key, code);
        NotifySetting data = WiselyNotifySetting.itemsByCode.get(code);
        // Key 0 takes the detail store's remaining price and any other key the summary store's
        // cost.
        double commodityPrices = (key == 0 ? detailStore.getRemainingPrice(code) : condition.getCost(code));
        float gValue = (float) 0, sValue = (float) 0;
        // stop-loss percentage
        if (isMoreDown()) {
            if (!data.getLongAtLoss().equals("")) {
                sValue = Float.parseFloat(data.getLongAtLoss());
            }
        } else if (!data.getShortAtLoss().equals("")) {
            sValue = Float.parseFloat(data.getShortAtLoss());
        }
        // take-profit percentage
        if (isMoreDown()) {
            if (!data.getLongAtProfit().equals("")) {
                gValue = Float.parseFloat(data.getLongAtProfit());
            }
        } else if (!data.getShortAtProfit().equals("")) {
            gValue = Float.parseFloat(data.getShortAtProfit());
        }
        // Long: stop = cost × (1 − loss/100) and gain = cost × (1 + profit/100). Short reverses
        // the two. For cost 100, loss 8 and profit 15, long gives stop 92 and gain 115; short
        // gives stop 108 and gain 85.
        sValue = isMoreDown() ? (float) commodityPrices * (1 - sValue / 100) : (float) commodityPrices * (sValue / 100 + 1);
        gValue = isMoreDown() ? (float) commodityPrices * (gValue / 100 + 1) : (float) commodityPrices * (1 - gValue / 100);
        saveNotifyValues(gValue, sValue, code);
        adapter.notifyDataSetChanged();
        dialog2.dismiss();
    }



    /**
     * Returns the stored cost type for the current side and code, 1 when none is stored. Keys look
     * like "CostType0" + code for long and "CostType1" + code for short.
     */
    protected int addToActionList(String code) {
        if (actionPlanPrefs == null) {

            actionPlanPrefs = this.getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        return actionPlanPrefs.getInt("CostType" + (isMoreDown() ? "0" : "1") + code, 1);
    }

    /**
     * Uses the same side-specific key as addToActionList and commits synchronously.
     */
    protected void setCostType(int key, String code) {
        if (actionPlanPrefs == null) {

            actionPlanPrefs = this.getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        actionPlanPrefs.edit().putInt("CostType" + (isMoreDown() ? "0" : "1") + code, key).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refresh is held off while the result is handled and turned back on only in the handled
        // branches.
        autoRefresh = false;
        // A back press also lands here, usually with null data.
        if (resultCode == Activity.RESULT_CANCELED) {

            if (data == null) {
                return;
            }
            // A cancelled result carrying data returns the edited code under "CommodityKeyId".
            Bundle bundle = data.getExtras();

            String commodityID = bundle.getString("CommodityKeyId");

            // These calls only make sure the matching store is open before the cost is read below;
            // their results are not used here.
            if (addToActionList(commodityID) == 0) {
                if (detailStore == null) {
                    initDetailStore(isMoreDown() ? 0 : 1);
                }
                detailStore.getRemainingPrice(commodityID);
            } else {
                if (condition == null) {
                    initSumStore();
                }
                condition.getCost(commodityID);
            }

            // The cost source follows the code's stored cost type, as in bindItem.
            double costPrices = addToActionList(commodityID) == 0 ? detailStore.getRemainingPrice(commodityID) : condition.getCost(commodityID);
            WiselyNotifySetting.itemsByCode.get(commodityID).setCostPrice(costPrices);

            // The gain and stop prices are recomputed from the new cost with the stored
            // percentages.
            refreshNotifyPrices(addToActionList(commodityID), commodityID);
            Log.d("errr", "onActivityResult");
            autoRefresh = true;
        } else if (resultCode == 1) {

            if (data == null) {
                return;
            }
            autoRefresh = true;
        }
    }

    /**
     * Recomputes and saves the gain and stop prices from the cost and the stored percentages
     * without changing the cost type or any dialog.
     */
    private void refreshNotifyPrices(int key, String code) {
        NotifySetting data = WiselyNotifySetting.itemsByCode.get(code);
        // The detail store is reopened for the current side on every call; the summary store must
        // already be open when key is not 0.
        initDetailStore(isMoreDown() ? 0 : 1);
        double commodityPrices = (key == 0 ? detailStore.getRemainingPrice(code) : condition.getCost(code));
        // The stop percentage starts at -1 instead of 0, so an empty loss field gives a long stop
        // of cost × 1.01, for example 101 for a cost of 100.
        float gValue = (float) 0, sValue = (float) -1;
        if (isMoreDown()) {
            if (!data.getLongAtLoss().equals("")) {
                sValue = Float.parseFloat(data.getLongAtLoss());
            }
        } else if (!data.getShortAtLoss().equals("")) {
            sValue = Float.parseFloat(data.getShortAtLoss());
        }
        if (isMoreDown()) {
            if (!data.getLongAtProfit().equals("")) {
                gValue = Float.parseFloat(data.getLongAtProfit());
            }
        } else if (!data.getShortAtProfit().equals("")) {
            gValue = Float.parseFloat(data.getShortAtProfit());
        }
        Log.d("errr", sValue + "  " + gValue);
        // Same formulas as in updateNotifyPrices.
        sValue = isMoreDown() ? (float) commodityPrices * (1 - sValue / 100) : (float) commodityPrices * (sValue / 100 + 1);
        gValue = isMoreDown() ? (float) commodityPrices * (gValue / 100 + 1) : (float) commodityPrices * (1 - gValue / 100);
        saveNotifyValues(gValue, sValue, code);
    }

    private void saveNotifyValues(float gValue, float sValue, String code) {
        ContentValues values = new ContentValues();
        // The table gets the raw floats, while memory gets two-decimal strings. For example
        // 114.999 is stored in memory as "115.00".
        values.put("_gainValue", gValue);
        values.put("_stopValue", sValue);
        // With no store open nothing is written, not even the in-memory values.
        if (notifyDb2 != null) {
            String tableName = isMoreDown() ? "WatchListNotifyCondition_long" : "WatchListNotifyCondition_short";
            notifyDb2.updateByCommodity(tableName, values, code);
            if (isMoreDown()) {
                WiselyNotifySetting.itemsByCode.get(code).setLongGainValue(String.format("%.2f", gValue));
                WiselyNotifySetting.itemsByCode.get(code).setLongStopValue(String.format("%.2f", sValue));
            } else {
                WiselyNotifySetting.itemsByCode.get(code).setShortGainValue(String.format("%.2f", gValue));
                WiselyNotifySetting.itemsByCode.get(code).setShortStopValue(String.format("%.2f", sValue));
            }
        }
    }

    private static void updateStockPrice(double costPrices, String code) {
        WiselyNotifySetting.itemsByCode.get(code).setCostPrice(costPrices);
    }

    /**
     * Resets the exit part of a side's row to no strategy, target "0", empty gain and stop, loss
     * "8" and profit "15", and mirrors this in memory when the code has a settings object. It is
     * static, and a null store is replaced by a new one on the application context.
     */
    public static void resetNotifyCondition(String code, WatchListNotifyStore myNotifyDB, boolean isGreater) {
        WatchListNotifyStore myDb = myNotifyDB;
        if (myNotifyDB == null) {
            myDb = new WatchListNotifyStore(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
        }
        ContentValues values = new ContentValues();
        values.put("_strategy_out", -1);
        values.put("_target_out", "0");
        values.put("_stopValue", "");
        values.put("_gainValue", "");
        values.put("_at_loss", "8");
        values.put("_at_profit", "15");
        String tableName = isGreater ? "WatchListNotifyCondition_long" : "WatchListNotifyCondition_short";
        myDb.updateRows(tableName, values, "_commodityID=?", new String[]{code});
        if (WiselyNotifySetting.itemsByCode.containsKey(code)) {
            if (isGreater) {
                WiselyNotifySetting.itemsByCode.get(code).setLongTargetOut("0");
                WiselyNotifySetting.itemsByCode.get(code).setLongGainValue("");
                WiselyNotifySetting.itemsByCode.get(code).setLongStopValue("");
                WiselyNotifySetting.itemsByCode.get(code).setLongAtLoss("8");
                WiselyNotifySetting.itemsByCode.get(code).setLongAtProfit("15");
            } else {
                WiselyNotifySetting.itemsByCode.get(code).setShortTargetOut("0");
                WiselyNotifySetting.itemsByCode.get(code).setShortGainValue("");
                WiselyNotifySetting.itemsByCode.get(code).setShortStopValue("");
                WiselyNotifySetting.itemsByCode.get(code).setShortAtLoss("8");
                WiselyNotifySetting.itemsByCode.get(code).setShortAtProfit("15");
            }
        }
    }

    /**
     * Runs one screener condition, or skips it when its stored data is current. index must be
     * within AlertScreener.conditions.
     */
    public void runEquationScreener(final int index, boolean checkDivergence) {
        String condition = AlertScreener.conditions[index];
        int divergenceDate = AlertScreener.getDivergenceAlert(index);
        // A stored date at least as new as defaultFunType counts as current only while
        // checkDivergence is true; otherwise the stored rows are deleted and the query is sent.
        if ((divergenceDate >= defaultFunType) && checkDivergence) {
            // An exact date match skips to the next condition without a request.
            if (AlertScreener.getDivergenceAlert(index) == defaultFunType) {
                if (index < AlertScreener.conditions.length - 1) {
                    runEquationScreener(index + 1, true);
                } else if (AlertScreener.findMismatchIndex() == 999) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            active = false;
                            if (!active) {
                                alertStatusByCode = AlertScreener.buildDivergenceMap(watchCodes);
                            }
                            scheduleRefresh();
                        }
                    });
                } else {
                    // Otherwise the first mismatching condition is queried again with the date
                    // check turned off.
                    runEquationScreener(AlertScreener.findMismatchIndex(), false);
                }
            } else {
                // A stored date newer than defaultFunType still sends the request.
                Time nowTime = new Time();
                nowTime.setToNow();
                // The request time is built as hour + minute × 60 + second; for 10:05:30 that is
                // 10 + 300 + 30 = 340.
                int time = nowTime.hour + nowTime.minute * 60 + nowTime.second;
                // The category ids arrive as one '&'-joined string and are parsed into Integers; a
                // non-numeric part throws NumberFormatException.
                String[] stockItems = eq_paser.getCategoryIds().split("&");
                Integer[] nonWarrantList = new Integer[stockItems.length];
                for (int i = 0; i < stockItems.length; i++) {
                    nonWarrantList[i] = Integer.valueOf(stockItems[i]);
                }
                eq_paser.requestEquationsAlt(nonWarrantList, condition, index, time, 1, 1, false);
            }
        } else {
            AlertScreener.deleteDivergence(index);
            Time nowTime = new Time();
            nowTime.setToNow();
            int time = nowTime.hour + nowTime.minute * 60 + nowTime.second;
            String[] stockItems = eq_paser.getCategoryIds().split("&");
            Integer[] nonWarrantList = new Integer[stockItems.length];
            for (int i = 0; i < stockItems.length; i++) {
                nonWarrantList[i] = Integer.valueOf(stockItems[i]);
            }
            eq_paser.requestEquationsAlt(nonWarrantList, condition, index, time, 1, 1, false);
        }
    }

    public void showCostList(String code, int costTipe) {
        LayoutInflater factory = LayoutInflater.from(Quadetec.getAppContext());
        final View v_list = factory.inflate(
                R.layout.q98_action_plan_cost_lisview, null);
        ListView listView = (ListView) v_list.findViewById(R.id.listview);
        // The adapter reads the static actionTypes, so it is filled before the adapter is created.
        actionTypes = AlertScreener.getDivergenceIds(code, costTipe);
        ActionPlanItemAdapter adapter = new ActionPlanItemAdapter();
        listView.setAdapter(adapter);
        // Only list types 0 to 5 open a dialog; other values build the adapter and show nothing.
        switch (costTipe) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                AlertDialogHelper helper = new AlertDialogHelper(this);
                String name = CommodityRepository.cache.getCommodity(code).getName() + "(" + code + ")";
                helper.createViewDialogOk(name,
                        v_list, true);

                break;
        }

    }

    /**
     * Returns a stop price for a position. Long (isUpProfit): the default is cost × (1 −
     * minValue/100), and once minProfitValue reaches cost × (1 + alertValue/100) a trailing stop
     * of minProfitValue × that ratio is used, or _stopValue when that is non-zero and not lower.
     * Example: cost 100, minValue 8, alertValue 15, high 120 gives 110.4; a high of 110 gives 92.
     */
    public static float calculateStopPrice(double baseCost, float minProfitValue, float minValue, float alertValue, float _stopValue, boolean isUpProfit) {
        if (isUpProfit) {
            float cost = (float) baseCost;
            float ratio = 1 - minValue / 100;
            // 預設停損價
            float sValue = cost * ratio;
            // 依獲利價計算的停損價
            float tempValue = ratio * minProfitValue;
            if (minProfitValue >= (alertValue / 100 + 1) * cost) {
                if (tempValue > _stopValue) {
                    return tempValue;
                }
                if (_stopValue != 0.0f && tempValue <= _stopValue) {
                    return _stopValue;
                }
                return sValue;
            }
            return sValue;
        }
        // Short: the ratio is 1 + minValue/100, and the trailing stop applies once minProfitValue
        // falls to cost × (1 − alertValue/100). Example: cost 100, minValue 8, alertValue 15, low
        // 80 gives ratio 1.08 and a stop of 86.4.
        float cost = (float) baseCost;
        float ratio = minValue / 100 + 1;
        // 預設停損價
        float sValue = cost * ratio;
        // 依獲利價計算的停損價
        float tempValue = ratio * minProfitValue;
        if (minProfitValue <= (1 - alertValue / 100) * cost) {
            if (tempValue < _stopValue) {
                return tempValue;
            }
            // A zero stored stop on the short side returns the trailing value directly.
            if (_stopValue == 0.0f) {
                return tempValue;
            }
            if (_stopValue != 0.0f && tempValue >= _stopValue) {
                return _stopValue;
            }
            return sValue;
        }
        return sValue;
    }

    /**
     * The old store is closed under the watchCodes lock, so adapter reads, which hold the same
     * lock, never use a closed store.
     */
    private void initSumStore() {
        synchronized (watchCodes) {
            if (condition != null) {
                condition.close();
            }
            condition = new PositionManager(activity, "stockmanage_sum", isMoreDown() ? 0 : 1);
        }
    }

    /**
     * tableFlag 0 is the long table and 1 the short table, as passed by the tab loads.
     */
    private void initDetailStore(int tableFlag) {
        synchronized (watchCodes) {
            if (detailStore != null) {
                detailStore.close();
            }
            detailStore = new TradeRepository(activity, "stockmanage_details", tableFlag);
        }
    }









    int[] typeCodes;








    






    /**
     * Binds each row from watchCodes, itemsByCode, alertMap and the cost stores, and builds all
     * per-row dialogs. All of its work runs on the UI thread inside getView.
     */
    private class ActionPlanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private LayoutInflater inflater;

        /**
         * A single holder field shared by all bind helpers. getView assigns it before any helper
         * runs, so the helpers always work on the row being bound.
         */
        private ViewHolder holder;

        // Highlights the price cells the current quote has crossed; the highlight mode is
        // 1 for the upper side, 2 for the lower side and 3 for both.
        private void updateHighlights(PortfolioEntry stock, RealtimeQuoteCache quote, NotifySetting setting) {
            LinearLayout layout = holder.fourthCell;
            int lowerLimitMatched = 0;
            layout.setBackgroundColor(Color.TRANSPARENT);
            holder.thirdCell.setBackgroundColor(Color.TRANSPARENT);
            holder.fifthCell.setBackgroundColor(Color.TRANSPARENT);
            holder.sixthCell.setBackgroundColor(Color.TRANSPARENT);
            // The bars are copied first, so the checks below read a stable list. The tests read
            // the second-to-last bar and need at least three bars.
            List bars = new ArrayList<>(stock.dataStore.getBars(QuoteCache.Period.DAILY));
            if (Q98_ActionPlan.this.isMoreDown()) {
                int upperMatched;
                // Empty, "0" and "----" values mean "not set", so the test is skipped.
                if (setting.getLongUpperPrice() != null && !setting.getLongUpperPrice().equals("")
                        && !setting.getLongUpperPrice().equals("0") && setting.getLongUpperBase() != null
                        && !setting.getLongUpperBase().equals("") && bars.size() > 2
                        && !setting.getLongUpperPrice().equals("----") && !setting.getLongUpperBase().equals("----")) {
                    // The upper cell lights when the upper price is above the close now and its
                    // base was below the previous bar's close. For example upper 52, close 50,
                    // base 48 and previous close 49 give a match.
                    if (Float.valueOf(setting.getLongUpperPrice()) > quote.getClosePrice()
                            && Float.valueOf(setting.getLongUpperBase())
                            < ((QuoteCache.PriceBar) bars.get(bars.size() - 2)).getClose()) {
                        holder.thirdCell.setBackgroundColor(ColorPalette.upColor);
                        upperMatched = 1;
                    } else {
                        holder.thirdCell.setBackgroundColor(Color.TRANSPARENT);
                        upperMatched = 0;
                    }
                } else {
                    upperMatched = 0;
                }
                int lowerMatched;
                if (setting.getLongLowerPrice() != null && !setting.getLongLowerPrice().equals("")
                        && !setting.getLongLowerPrice().equals("0") && setting.getLongLowerBase() != null
                        && !setting.getLongLowerBase().equals("") && bars.size() > 2
                        && !setting.getLongLowerPrice().equals("----") && !setting.getLongLowerBase().equals("----")) {
                    if (Float.valueOf(setting.getLongLowerPrice()) < quote.getClosePrice()
                            && Float.valueOf(setting.getLongLowerBase())
                            > ((QuoteCache.PriceBar) bars.get(bars.size() - 2)).getClose()) {
                        holder.fourthCell.setBackgroundColor(ColorPalette.downColor);
                        lowerMatched = 1;
                    } else {
                        holder.fourthCell.setBackgroundColor(Color.TRANSPARENT);
                        lowerMatched = 0;
                    }
                } else {
                    lowerMatched = 0;
                }
                // Both matches give highlight mode 3, only lower gives 2, and only upper gives 1.
                if (lowerMatched != 0 && upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 3);
                } else if (lowerMatched != 0 && upperMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 2);
                } else if (upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 1);
                }
            } else {
                int upperMatched;
                if (setting.getShortUpperPrice() != null && !setting.getShortUpperPrice().equals("")
                        && !setting.getShortUpperPrice().equals("0") && setting.getShortUpperBase() != null
                        && !setting.getShortUpperBase().equals("") && bars.size() > 2
                        && !setting.getShortUpperPrice().equals("----") && !setting.getShortUpperBase().equals("----")) {
                    if (Float.valueOf(setting.getShortUpperPrice()) > quote.getClosePrice()
                            && Float.valueOf(setting.getShortUpperBase())
                            < ((QuoteCache.PriceBar) bars.get(bars.size() - 2)).getClose()) {
                        holder.thirdCell.setBackgroundColor(ColorPalette.upColor);
                        upperMatched = 1;
                    } else {
                        holder.thirdCell.setBackgroundColor(Color.TRANSPARENT);
                        upperMatched = 0;
                    }
                } else {
                    upperMatched = 0;
                }
                int lowerMatched;
                if (setting.getShortLowerPrice() != null && !setting.getShortLowerPrice().equals("")
                        && !setting.getShortLowerPrice().equals("0") && setting.getShortLowerBase() != null
                        && !setting.getShortLowerBase().equals("") && bars.size() > 2
                        && !setting.getShortLowerPrice().equals("----") && !setting.getShortLowerBase().equals("----")) {
                    if (Float.valueOf(setting.getShortLowerPrice()) < quote.getClosePrice()
                            && Float.valueOf(setting.getShortLowerBase())
                            > ((QuoteCache.PriceBar) bars.get(bars.size() - 2)).getClose()) {
                        holder.fourthCell.setBackgroundColor(ColorPalette.downColor);
                        lowerMatched = 1;
                    } else {
                        holder.fourthCell.setBackgroundColor(Color.TRANSPARENT);
                        lowerMatched = 0;
                    }
                } else {
                    lowerMatched = 0;
                }
                if (lowerMatched != 0 && upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 3);
                } else if (lowerMatched != 0 && upperMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 2);
                } else if (upperMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 1);
                }
            }
            // The limit tests need no bars: an upper limit above the close lights the fifth cell,
            // and a lower limit below it lights the sixth.
            if (Q98_ActionPlan.this.isMoreDown()) {
                int upperLimitMatched;
                if (setting.getLongUpperLimit() != null && !setting.getLongUpperLimit().equals("")
                        && !setting.getLongUpperLimit().equals("0") && !setting.getLongUpperLimit().equals("----")) {
                    if (Float.valueOf(setting.getLongUpperLimit()) > quote.getClosePrice()) {
                        holder.fifthCell.setBackgroundColor(ColorPalette.upColor);
                        upperLimitMatched = 1;
                    } else {
                        holder.fifthCell.setBackgroundColor(Color.TRANSPARENT);
                        upperLimitMatched = 0;
                    }
                } else {
                    upperLimitMatched = 0;
                }
                if (setting.getLongLowerLimit() != null && !setting.getLongLowerLimit().equals("")
                        && !setting.getLongLowerLimit().equals("0") && !setting.getLongLowerLimit().equals("----")) {
                    if (Float.valueOf(setting.getLongLowerLimit()) < quote.getClosePrice()) {
                        holder.sixthCell.setBackgroundColor(ColorPalette.downColor);
                        lowerLimitMatched = 1;
                    } else {
                        holder.sixthCell.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                if (upperLimitMatched != 0 && lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 3);
                } else if (upperLimitMatched != 0 && lowerLimitMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 1);
                } else if (lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 2);
                }
            } else {
                int upperLimitMatched;
                if (setting.getShortUpperLimit() != null && !setting.getShortUpperLimit().equals("")
                        && !setting.getShortUpperLimit().equals("0") && !setting.getShortUpperLimit().equals("----")) {
                    if (Float.valueOf(setting.getShortUpperLimit()) > quote.getClosePrice()) {
                        holder.fifthCell.setBackgroundColor(ColorPalette.upColor);
                        upperLimitMatched = 1;
                    } else {
                        holder.fifthCell.setBackgroundColor(Color.TRANSPARENT);
                        upperLimitMatched = 0;
                    }
                } else {
                    upperLimitMatched = 0;
                }
                if (setting.getShortLowerLimit() != null && !setting.getShortLowerLimit().equals("")
                        && !setting.getShortLowerLimit().equals("0") && !setting.getShortLowerLimit().equals("----")) {
                    if (Float.valueOf(setting.getShortLowerLimit()) < quote.getClosePrice()) {
                        holder.sixthCell.setBackgroundColor(ColorPalette.downColor);
                        lowerLimitMatched = 1;
                    } else {
                        holder.sixthCell.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                if (upperLimitMatched != 0 && lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 3);
                } else if (upperLimitMatched != 0 && lowerLimitMatched == 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 1);
                } else if (lowerLimitMatched != 0) {
                    Q98_ActionPlan.this.applyHighlight(holder.nameField, null, null, true, 2);
                }
            }
        }

        // bindValues: a display mode of 0 shows the target percentages (storing the defaults where none are set);
        // a positive mode shows the target prices computed from the entry price.
        private void bindValues(NotifySetting setting, double price, float change, float displayMode,
                String stockCode) {
            float defaultPrice = 0.0F;
            // Percentage mode shows the rise target in the rise colour and the stop in the fall
            // colour.
            if (displayMode == 0.0F) {
                holder.targetText.setTextColor(ColorPalette.riseColor);
                holder.stopText.setTextColor(ColorPalette.fallColor);
                if (Q98_ActionPlan.this.isMoreDown()) {
                    if (!setting.getLongProfitPercent().equals("") && !setting.getLongProfitPercent().equals("----")) {
                        // Values below 0.001, other than zero, are shown with four decimals; other
                        // values use Float.toString. "0.0005" shows as "+0.0005%" and "15" as
                        // "+15.0%".
                        if (Float.parseFloat(setting.getLongProfitPercent()) < 0.001
                                && Float.parseFloat(setting.getLongProfitPercent()) != 0.0F) {
                            holder.targetText.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getLongProfitPercent()))) + "%");
                        } else {
                            holder.targetText.setText("+"
                                    + String.valueOf(Float.parseFloat(setting.getLongProfitPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultPeriod) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultPeriod) != 0.0F) {
                            holder.targetText.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultPeriod))) + "%");
                        } else {
                            holder.targetText.setText("+"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultPeriod)) + "%");
                        }
                        // A missing long profit percentage is filled with the default in memory
                        // and in the _at_profit_in column, so the next bind finds it set.
                        setting.setLongProfitPercent(Q98_ActionPlan.defaultPeriod);
                        String tableName = Q98_ActionPlan.this.isMoreDown() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        ContentValues values = new ContentValues();
                        values.put("_at_profit_in", Q98_ActionPlan.defaultPeriod);
                        if (Q98_ActionPlan.this.notifyDb2 != null) {
                            Q98_ActionPlan.this.notifyDb2.updateByCommodity(tableName, values, stockCode);
                        }
                    }
                    if (!setting.getLongLossPercent().equals("") && !setting.getLongLossPercent().equals("----")) {
                        if (Float.parseFloat(setting.getLongLossPercent()) < 0.001
                                && Float.parseFloat(setting.getLongLossPercent()) != 0.0F) {
                            holder.stopText.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getLongLossPercent()))) + "%");
                        } else {
                            holder.stopText.setText("-"
                                    + String.valueOf(Float.parseFloat(setting.getLongLossPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultAlertValue) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultAlertValue) != 0.0F) {
                            holder.stopText.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultAlertValue))) + "%");
                        } else {
                            holder.stopText.setText("-"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultAlertValue)) + "%");
                        }
                        holder.stopText.setText("-"
                                + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultAlertValue)) + "%");
                        String tableName = Q98_ActionPlan.this.isMoreDown() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        setting.setLongLossPercent(Q98_ActionPlan.defaultAlertValue);
                        ContentValues values = new ContentValues();
                        values.put("_at_loss_in", Q98_ActionPlan.defaultAlertValue);
                        if (Q98_ActionPlan.this.notifyDb2 != null) {
                            Q98_ActionPlan.this.notifyDb2.updateByCommodity(tableName, values, stockCode);
                        }
                    }
                } else {
                    // On the short side the target text shows the short loss percentage with "+"
                    // and the stop text shows the short profit percentage with "-".
                    if (!setting.getShortLossPercent().equals("") && !setting.getShortLossPercent().equals("----")) {
                        if (Float.parseFloat(setting.getShortLossPercent()) < 0.001
                                && Float.parseFloat(setting.getShortLossPercent()) != 0.0F) {
                            holder.targetText.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getShortLossPercent()))) + "%");
                        } else {
                            holder.targetText.setText("+"
                                    + String.valueOf(Float.parseFloat(setting.getShortLossPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultAlertValue) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultAlertValue) != 0.0F) {
                            holder.targetText.setText("+" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultAlertValue))) + "%");
                        } else {
                            holder.targetText.setText("+"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultAlertValue)) + "%");
                        }
                        setting.setShortLossPercent(Q98_ActionPlan.defaultAlertValue);
                        String tableName = Q98_ActionPlan.this.isMoreDown() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        ContentValues values = new ContentValues();
                        values.put("_at_loss_in", Q98_ActionPlan.defaultAlertValue);
                        if (Q98_ActionPlan.this.notifyDb2 != null) {
                            Q98_ActionPlan.this.notifyDb2.updateByCommodity(tableName, values, stockCode);
                        }
                    }
                    if (!setting.getShortProfitPercent().equals("")
                            && !setting.getShortProfitPercent().equals("----")) {
                        if (Float.parseFloat(setting.getShortProfitPercent()) < 0.001
                                && Float.parseFloat(setting.getShortProfitPercent()) != 0.0F) {
                            holder.stopText.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(setting.getShortProfitPercent()))) + "%");
                        } else {
                            holder.stopText.setText("-"
                                    + String.valueOf(Float.parseFloat(setting.getShortProfitPercent())) + "%");
                        }
                    } else {
                        if (Float.parseFloat(Q98_ActionPlan.defaultPeriod) < 0.001
                                && Float.parseFloat(Q98_ActionPlan.defaultPeriod) != 0.0F) {
                            holder.stopText.setText("-" + String.format("%1.4f",
                                    Float.valueOf(Float.parseFloat(Q98_ActionPlan.defaultPeriod))) + "%");
                        } else {
                            holder.stopText.setText("-"
                                    + String.valueOf(Float.parseFloat(Q98_ActionPlan.defaultPeriod)) + "%");
                        }
                        String tableName = Q98_ActionPlan.this.isMoreDown() ? "WatchListNotifyCondition_long"
                                : "WatchListNotifyCondition_short";
                        setting.setShortProfitPercent(Q98_ActionPlan.defaultPeriod);
                        ContentValues values = new ContentValues();
                        values.put("_at_profit_in", Q98_ActionPlan.defaultPeriod);
                        if (Q98_ActionPlan.this.notifyDb2 != null) {
                            Q98_ActionPlan.this.notifyDb2.updateByCommodity(tableName, values, stockCode);
                        }
                    }
                }
            } else if (displayMode > 0.0F) {
                holder.targetText.setTextColor(-16776961);
                holder.stopText.setTextColor(-16776961);
                boolean isLong = Q98_ActionPlan.this.isMoreDown();
                // The entry price is the plan's own when set, else the price handed in (the cost of
                // a held name); -1 is the "not set" marker for both percentages.
                float entryPrice = (float) price;
                float profitPercent;
                if (isLong) {
                    if (!setting.getLongProfitPercent().equals("")) {
                        profitPercent = Float.parseFloat(setting.getLongProfitPercent());
                    } else {
                        profitPercent = -1.0F;
                    }
                } else if (!setting.getShortProfitPercent().equals("")) {
                    profitPercent = Float.parseFloat(setting.getShortProfitPercent());
                } else {
                    profitPercent = -1.0F;
                }
                float lossPercent;
                if (Q98_ActionPlan.this.isMoreDown()) {
                    if (!setting.getLongLossPercent().equals("")) {
                        lossPercent = Float.parseFloat(setting.getLongLossPercent());
                    } else {
                        lossPercent = -1.0F;
                    }
                } else if (!setting.getShortLossPercent().equals("")) {
                    lossPercent = Float.parseFloat(setting.getShortLossPercent());
                } else {
                    lossPercent = -1.0F;
                }
                if (Q98_ActionPlan.this.isMoreDown()) {
                    if (!setting.getLongEntryPrice().equals("")) {
                        entryPrice = Float.parseFloat(setting.getLongEntryPrice());
                    }
                } else if (!setting.getShortEntryPrice().equals("")) {
                    entryPrice = Float.parseFloat(setting.getShortEntryPrice());
                }
                // A zero entry price leaves both texts as they were.
                if (entryPrice != 0.0F) {
                    if (Q98_ActionPlan.this.isMoreDown()) {
                        // Long: upper = entry × (1 + profit/100) and lower = entry × (1 −
                        // loss/100); an unset percentage gives 0. Entry 50, profit 10 and loss 5
                        // give 55.00 and 47.50.
                        float upperPrice = profitPercent >= 0.0F ? entryPrice * (profitPercent / 100.0F + 1.0F) : 0.0F;
                        float lowerPrice = lossPercent >= 0.0F ? entryPrice * (1.0F - lossPercent / 100.0F)
                                : defaultPrice;
                        holder.targetText.setText(String.format("%.2f", Float.valueOf(upperPrice)));
                        holder.stopText.setText(String.format("%.2f", Float.valueOf(lowerPrice)));
                    } else {
                        // Short: the upper price uses the loss percentage and the lower price the
                        // profit percentage. Entry 50, loss 5 and profit 10 give 52.50 and 45.00.
                        float upperPrice = lossPercent >= 0.0F ? entryPrice * (lossPercent / 100.0F + 1.0F) : 0.0F;
                        float lowerPrice = profitPercent >= 0.0F ? entryPrice * (1.0F - profitPercent / 100.0F)
                                : defaultPrice;
                        holder.stopText.setText(String.format("%.2f", Float.valueOf(lowerPrice)));
                        holder.targetText.setText(String.format("%.2f", Float.valueOf(upperPrice)));
                    }
                }
            }
        }

        /**
         * The holding amount seen at the last bind, per code. bindItem2 compares with it to notice
         * a position that was closed or changed.
         */
        public Map<String, Double> lastValues = Collections.synchronizedMap(new HashMap<String, Double>());
        String currentCode = "";

        /**
         * The row height dimension in pixels, refreshed on every getView call.
         */
        int rowIndex;

        private ActionPlanAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Reads under the watchCodes lock, so the count never comes from a half-swapped list.
         */
        @Override
        public int getCount() {
            synchronized (watchCodes) {
                return watchCodes.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (watchCodes) {
                return watchCodes.get(position);
            }
        }

        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedEdit = (EditText) v;
                return false;
            }
        };

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	ToastHelper.showToast(activity, "clickListener");
            }

        };

    

		/**
		 * Builds or reuses a row, binds it under the watchCodes lock, then wires every cell's
		 * click handler for this position. Several pending flags make getView replay a click,
		 * which reopens a dialog after a restart.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				// The trading-system layout is used only outside the trend product; every other
				// case uses the trend layout, which carries the pain-alert views.
				if (Quadetec.isTradingSystemMode() && !Quadetec.isTrendProduct()) {
					convertView = inflater.inflate(AppResources.LayoutRes.q98_k_action_plan_item_new,
							null);
				} else {
					convertView = inflater.inflate(
							AppResources.LayoutRes.q98_t_trend_action_plan_item,
							null);
				}

				holder.rootLayout = (RelativeLayout) convertView
						.findViewById(AppResources.IdRes.relativeLayout_symbol);
				holder.nameField = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item_symbol);
				holder.nameField.setTextColor(Color.BLUE);

				holder.codeField = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item1_Manual);

				holder.detailRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_1);
				holder.infoRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_1_cover);
				holder.targetText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_2);
				holder.stopText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_3);
				holder.profitText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_4);
				holder.lossText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_4_1);
				holder.bidPriceText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_5_out);
				holder.askPriceText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_6_out);

				holder.firstCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearAlertInPattern);
				holder.secondCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearTargetAlert);
				holder.thirdCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatPAlert_out);
				holder.fourthCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatLAlert_out);
				holder.fifthCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearTargetOutAlert);
				holder.sixthCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatPAlert);
				holder.seventhCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatLAlert);

				holder.bidVolumeText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_5);
				holder.askVolumeText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_6);

				holder.amountRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item_down);
				holder.volumeRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item_up);
				holder.leftFrame = (FrameLayout) convertView
						.findViewById(AppResources.IdRes.Container);
				holder.rightFrame = (FrameLayout) convertView
						.findViewById(AppResources.IdRes.moveContainer);
				holder.noteText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_8);
				holder.tailRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_7);
				holder.footRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_7_cover);
				holder.exceptionTag = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linear_exception_tag);
				holder.tail = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linear_tail);
				// The pain-alert and channel views exist only in the trend layout, so they are
				// looked up only there.
				if (Quadetec.isTrendProduct()) {
					holder.nameText = (TextView) convertView
							.findViewById(AppResources.IdRes.painAlertStop);
					holder.codeText = (TextView) convertView
							.findViewById(AppResources.IdRes.painAlertGain);
					holder.buyRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainAlert);
					holder.sellRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainAlertStop);
					holder.upperRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainAlertGain);
					holder.lowerRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainChannelSetting);
					holder.moreButton = (SecondFloorButton) convertView
							.findViewById(AppResources.IdRes.itemPainChannelSetting);
					holder.priceText = (TextView) convertView
							.findViewById(AppResources.IdRes.over_up);
					holder.changeText = (TextView) convertView
							.findViewById(AppResources.IdRes.over_down);
					holder.priceRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linear_overup);
					holder.changeRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linear_overdown);

					// The trend layout hides the target text.
					holder.targetText.setVisibility(View.GONE);
				}
				holder.arrowUp = (ImageView) convertView
						.findViewById(AppResources.IdRes.cross_imageview);
				holder.arrowDown = (ImageView) convertView
						.findViewById(AppResources.IdRes.Divergence_imageview);
				holder.starIcon = (ImageView) convertView
						.findViewById(AppResources.IdRes.sell_cross_imageview);
				holder.flagIcon = (ImageView) convertView
						.findViewById(AppResources.IdRes.sell_Divergence_imageview);
				holder.biasIcon = (ImageView) convertView
						.findViewById(AppResources.IdRes.Bias_imageview);
				holder.iconView = (ImageView) convertView
						.findViewById(AppResources.IdRes.sell_Bias_imageview);
				holder.deleteButton = (ImageButton) convertView
						.findViewById(AppResources.IdRes.Head_Remove);
				holder.editButton = (SecondFloorButton) convertView.findViewById(AppResources.IdRes.item_trade);
				holder.doneButton = (SecondFloorButton) convertView.findViewById(AppResources.IdRes.item_trade2);
				// The delete button is tagged "remove".
				holder.deleteButton.setTag("remove");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row can still carry the previous row's highlight, so the name background
			// is cleared first.
			holder.nameField.setBackgroundDrawable(null);
			// Without the action-plan right the two data rows are shown faded to 0.3 alpha.
			if (!Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan()) {
				holder.infoRow.setAlpha(0.3f);
				holder.footRow.setAlpha(0.3f);
			} else {
				holder.infoRow.setBackgroundColor(Color.TRANSPARENT);
				holder.infoRow.setAlpha(1.0f);
				holder.footRow.setBackgroundColor(Color.TRANSPARENT);
				holder.footRow.setAlpha(1.0f);
			}

			if (isMoreDown()) {
				holder.editButton.setText(getResources().getString(AppResources.StringRes.Q98K_Buy));
				holder.doneButton.setText(getResources().getString(AppResources.StringRes.Q98K_Sell));
				// US-market layouts, other than the US CN pattern trader, use dimension-based text
				// sizes for the trade buttons.
				if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn()) {
					holder.editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton));
					holder.doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton));
				}
			} else {
				holder.editButton.setText(getResources().getString(AppResources.StringRes.Q98K_item_Short_buy));
				holder.doneButton.setText(getResources().getString(AppResources.StringRes.Q98K_item_Short_sell));
				if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn()) {
					holder.editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton_small));
					holder.doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton_small));
				}
			}

			rowIndex = (int) getResources().getDimension(AppResources.DimenRes.actionPlan_list_item_height);

			// Highlights and icons of a recycled row are cleared before binding, so only this
			// row's matches show.
			clearHighlights();

			// The row's own scroll is reset here and realigned with the header at the end of
			// getView.
			convertView.scrollTo(0, 0);
			synchronized (watchCodes) {
				bindItem2(position);
				// Once screening has finished, the divergence map is rebuilt whenever its size
				// differs from the list's, for example after a symbol was removed.
				if (alertStatusByCode != null && !active
						&& alertStatusByCode.size() != watchCodes.size()) {
					alertStatusByCode = AlertScreener.buildDivergenceMap(watchCodes);
				}
				bindItem(position);
			}

			// Trend rows show the side's pain gain and stop and the two over prices; null and "0"
			// show as blank.
			if (Quadetec.isTrendProduct()) {
				final String symbol = watchCodes.get(position);
				if (symbol != null && WiselyNotifySetting.itemsByCode.containsKey(symbol)) {
					if (Quadetec.isTrendProduct()) {
						String painAlertGain, painAlertStop, over_up, over_down;

						if (isMoreDown()) {
							painAlertGain = WiselyNotifySetting.itemsByCode.get(symbol).getLongPainGain();
						} else {
							painAlertGain = WiselyNotifySetting.itemsByCode.get(symbol).getShortPainGain();
						}
						if (isMoreDown()) {
							painAlertStop = WiselyNotifySetting.itemsByCode.get(symbol).getLongPainStop();
						} else {
							painAlertStop = WiselyNotifySetting.itemsByCode.get(symbol).getShortPainStop();
						}

						if (isMoreDown()) {
							over_up = WiselyNotifySetting.itemsByCode.get(symbol).getLongOverUp();
						} else {
							over_up = WiselyNotifySetting.itemsByCode.get(symbol).getShortOverUp();
						}
						if (isMoreDown()) {
							over_down = WiselyNotifySetting.itemsByCode.get(symbol).getLongOverDown();
						} else {
							over_down = WiselyNotifySetting.itemsByCode.get(symbol).getShortOverDown();
						}
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode.get(symbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode.get(symbol).getShortStrategy();
						}

						if (painAlertStop == null) {
							holder.nameText.setText("");
						} else if (painAlertStop.equals("0")) {
							holder.nameText.setText("");
						} else {
							holder.nameText.setText(painAlertStop);
						}
						if (painAlertGain == null) {
							holder.codeText.setText("");
						} else if (painAlertGain.equals("0"))
							holder.codeText.setText("");
						else
							holder.codeText.setText(painAlertGain);
						if (over_up == null) {
							holder.priceText.setText("");
						} else if (over_up.equals("0")) {
							holder.priceText.setText("");
						} else {
							holder.priceText.setText((over_up));
						}
						if (over_down == null) {
							holder.changeText.setText("");
						} else if (over_down.equals("0")) {
							holder.changeText.setText("");
						} else {
							holder.changeText.setText((over_down));
						}

						// In the US market a row without a channel uses the smaller text size,
						// which fits the longer "setting" label.
						if (Quadetec.isUsMarket() && strategyType == -1) {
							holder.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											AppResources.DimenRes.q98_text_size_small));
						} else {
							holder.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											AppResources.DimenRes.q98_text_size));
						}
						holder.moreButton.setText(getChannelName(strategyType));
					}
				}

				// Opens the chart for the low action, or the channel dialog when no channel is
				// chosen. codeText, priceText and changeText below follow the same steps with
				// other flags and action types.
				holder.nameText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("morgan", "painAlertPrice1");
						trendlinechart.altDrawMode = true;

						selectedSymbol = watchCodes
								.get(position);
						// Only flag B is set for this cell.
						setStrategyFlags(false, true, false, false);
						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_Low;
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}

						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							// Channels 2, 3 and 4 turn on the crosshair with main indicators 4, 3
							// and 2; other channels use HighLowMode 1 and mark the line as
							// complete.
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.trendlinechart.HighLowMode
										.fromIndex(1);
							}
							openChart(selectedSymbol);
						}
					}
				});

				holder.codeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("morgan", "painAlertPrice2");
						trendlinechart.altDrawMode = true;
						selectedSymbol = watchCodes
								.get(position);
						// Only flag A is set, for the high action.
						setStrategyFlags(true, false, false, false);
						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_High;
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.trendlinechart.HighLowMode
										.fromIndex(1);
							}
							openChart(selectedSymbol);
						}
					}
				});

				holder.priceText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trendlinechart.altDrawMode = true;
						selectedSymbol = watchCodes
								.get(position);
						// Only flag C is set, for the "more high" action.
						setStrategyFlags(false, false, true, false);
						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_More_High;
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.trendlinechart.HighLowMode
										.fromIndex(1);
							}
							openChart(selectedSymbol);
						}
					}
				});
				holder.changeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trendlinechart.altDrawMode = true;

						selectedSymbol = watchCodes
								.get(position);
						// Only flag D is set, for the "more low" action.
						setStrategyFlags(false, false, false, true);

						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_More_Low;
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.trendlinechart.HighLowMode
										.fromIndex(1);
							}
							openChart(selectedSymbol);
						}
					}
				});
				holder.moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trendlinechart.altDrawMode = true;

						selectedSymbol = watchCodes
								.get(position);
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						// The channel button clears all flags and uses the default-line action.
						setStrategyFlags(false, false, false, false);

						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.trendlinechart.ActionType.Action_Default_Line;

						// Without a channel the list opens; with one, the clear dialog asks
						// whether to keep or erase it.
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							showClearDialog(strategyType);
						}
					}
				});
			}
			holder.biasIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list may have shrunk since this row was bound, so an outdated position
					// is ignored.
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = watchCodes.get(position);
					// The bias icons open list types 5 and 4, swapped between sides to mirror how
					// bindItem swaps the icons. The four handlers below do the same for the cross
					// types 2 and 3 and the divergence types 0 and 1.
					if (isMoreDown()) {
						showCostList(symbol, 5);
					} else {
						showCostList(symbol, 4);
					}
				}
			});
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 4);
					} else {
						showCostList(symbol, 5);
					}
				}
			});
			holder.arrowUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 2);
					} else {
						showCostList(symbol, 3);
					}
				}
			});
			holder.starIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 3);
					} else {
						showCostList(symbol, 2);
					}
				}
			});
			holder.arrowDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 0);
					} else {
						showCostList(symbol, 1);
					}
				}
			});
			holder.flagIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 1);
					} else {
						showCostList(symbol, 0);
					}
				}
			});

			// Opens the trade entry screen for a buy (buyOrsell 0) with the side and the stored
			// cost type. Its result returns to onActivityResult under request code 0.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String symbol = watchCodes.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("CommodityKeyId", symbol);
					bundle.putBoolean("shortOrlong", isMoreDown());
					bundle.putInt("buyOrsell", 0);
					bundle.putInt("costType", addToActionList(symbol));

					Intent intent = new Intent();
					intent.setClass(activity, StockManage_addPortfolioV2.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			// The sell button does the same with buyOrsell 1.
			holder.doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String symbol = watchCodes.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("CommodityKeyId", symbol);
					bundle.putBoolean("shortOrlong", isMoreDown());
					bundle.putInt("buyOrsell", 1);
					bundle.putInt("costType", addToActionList(symbol));

					Intent intent = new Intent();
					intent.setClass(activity, StockManage_addPortfolioV2.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});

			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row opens the chart with this symbol as default and the whole
					// list as the set of symbols.
					PortfolioManager.setDefaultItem(watchCodes.get(position));
					synchronized (watchCodes) {
						PortfolioManager.setNonWarrantItems(watchCodes);
					}

					// The comparison flag of the "tabfragment" preferences is cleared before the
					// chart opens.
					SharedPreferences.Editor editor = activity.getSharedPreferences("tabfragment", Context.MODE_PRIVATE).edit();
					editor.putBoolean("tred_compard_flag", false);
					editor.commit();
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putString("Location", "1:0");
					TabFragment.enableCache = true;
					// In landscape the chart is made visible and opened at the end of the data.
					if (landscape) {
						TaChartFragment.isVisible = true;
						bundle.putString("action_isLandscape", "1:0");
						TaChartFragment.atEnd = true;
					}
					// The trend product asks the chart for the new high-low drawing.
					if (Quadetec.isTrendProduct()) {
						TrendLineView.enableAutoScale();
						bundle.putBoolean(
								FragmentTabActivity.newHighLowDrawKey, true);
					}
					intent.setClass(activity, FragmentTabActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// Opens the manual price dialog for this row and remembers the row so the dialog can
			// be replayed.
			holder.codeField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					statePosition = position;
					View lay = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_pwd_dialog, null);
					TextView PwdText = (TextView) lay
							.findViewById(AppResources.IdRes.text_view_1);
					final EditText PwdEdit = (EditText) lay
							.findViewById(AppResources.IdRes.edit_text_1);
					// Decimal input with at most 7 characters.
					PwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					PwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
					if (Quadetec.isTrendProduct()) {
						PwdEdit.setTextAppearance(activity,
								AppResources.StyleRes.AppBaseTheme);
					}
					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage((CharSequence) (isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_manual_price)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_manual_price_)))
							.withCustomView(lay)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The symbol is queued once, so saveNotifyConditions
											// writes it.
											final String symbol = watchCodes
													.get(position);
											if (!changedSymbols.contains(symbol))
												changedSymbols.add(symbol);

											String value = PwdEdit.getText()
													.toString();
											// The input is normalized: a leading '.' gets a "0"
											// prefix, a trailing '.' is padded to two decimals, a
											// text with a dot is reparsed as a float and one
											// without as an integer, and zero becomes empty. ".5"
											// becomes "0.5", "12." becomes "12.0", "007" becomes
											// "7" and "0" becomes "".
											if (value.length() > 0
													&& value.charAt(0) == '.') {
												value = "0" + value;
												PwdEdit.setText(value);
											}
											if (value.length() > 0
													&& value.charAt(value.length() - 1) == '.') {
												PwdEdit.setText(String.format("%.2f",
														Float.valueOf(value)));
											}

											if (!PwdEdit.getText().toString()
													.equals("")) {
												if (PwdEdit.getText().toString()
														.contains(".")) {
													PwdEdit.setText(""
															+ Float.valueOf(PwdEdit
																	.getText()
																	.toString()));
												} else
													PwdEdit.setText(""
															+ Integer.valueOf(PwdEdit
																	.getText()
																	.toString()));
											}

											if (PwdEdit.getText().length() > 0
													&& Float.valueOf(PwdEdit
															.getText().toString()) == 0) {
												PwdEdit.setText("");
											}

											value.equals("");
											// The normalized text becomes the side's manual price
											// in memory.
											if (symbol != null
													&& WiselyNotifySetting.itemsByCode
															.containsKey(symbol)) {
												if (isMoreDown()) {
													WiselyNotifySetting.itemsByCode
															.get(symbol)
															.setLongManualPrice(PwdEdit.getText()
																	.toString());
												} else {
													WiselyNotifySetting.itemsByCode
															.get(symbol)
															.setShortManualPrice(PwdEdit.getText()
																	.toString());
												}
											}
											// The save writes the queued symbols, the reload
											// refreshes the condition map, and the redraw shows
											// the new price.
											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
										}
									}).show();
				}
			});
			// After a restart the manual dialog reopens for the saved row and the flag is cleared.
			if (manualDialogShown) {
				if (statePosition == position) {
					holder.codeField.performClick();
					manualDialogShown = false;
				}
			}
			// Take-profit exit editor. With profitMode 0 the typed number is a percentage
			// converted to a target price from the cost, or from the exit target when the cost is
			// 0.
			final View.OnClickListener OnclickGainPrice = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					// profitMode is 0 here, so the OK handler runs its percentage branch.
					profitMode = 0;
					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);
					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);
					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);

					// An empty list stops here, after the view was inflated but before a dialog is
					// shown.
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					// The field takes at most six characters, and the caret is placed after the
					// initial text, at position 6 at most.
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					if (isMoreDown()) {
						// "999.0" is shown as "999"; other stored rates appear as they are.
						initialText = ics.getLongProfitRate().equals("999.0") ? "999"
								: ics.getLongProfitRate();
					} else {
						initialText = ics.getShortProfitRate().equals("999.0") ? "999"
								: ics.getShortProfitRate();
					}
					filterEditText.setText(initialText);
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);
					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_profit)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_profit));
					mTextForm.setVisibility(View.GONE);

					// Keeps at most one decimal digit, turns "999." into "999" and cuts integers
					// above 999 to their first three digits. "12.34" becomes "12.3" and "1234"
					// becomes "123". Each setText calls the watcher again, which stops once the
					// text passes.
					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								if (dataText.equals("999.")) {
									dataText = "999";
									filterEditText.setText("999");
									filterEditText.setSelection("999".length());
								} else {
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							// Text with a decimal point does not parse as an integer, so the 999
							// cap applies to whole numbers only.
							try {
								if (Integer.parseInt(dataText) > 999) {
									String dd = dataText.substring(0, 3);
									filterEditText.setText(dd);
									filterEditText.setSelection(dd.length());
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtProfit))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Price branch: the typed price becomes a rate against
											// the cost, else against the exit target, else 15.
											if (profitMode == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													// Values below 0.001 get four decimals; others are
													// reparsed as floats.
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												// The table is reloaded so the exit target and
												// manual price come from the stored row.
												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manualPrice = notifyDb2
														.getConditionMap()
														.get(symbol).targetOut;
												final float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;
												// The cost follows the code's stored cost type, as
												// in bindItem.
												double cost;
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else
													cost = condition
															.getCost(symbol);

												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												float rate = 0;
												if (price != 0) {
													if (isMoreDown()) {
														if (cost != 0) {
															if (price > cost) {
																// Long: the rate is the rise of the price over the
																// cost in percent, or 0 when the price is not above
																// it. Cost 100 and price 120 give 20.
																rate = ((price / ((float) cost)) - 1) * 100;
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price > manualPrice)
																rate = ((price / manualPrice) - 1) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													} else {
														if (cost != 0) {
															if (price < cost) {
																rate = (1 - ((price / ((float) cost)))) * 100;
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price < manualPrice)
																rate = (1 - ((price / manualPrice))) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													}
												}
												// The price is stored with two decimals, the rate as
												// Float text. When a cost or exit target exists, the
												// exit target is written back as well.
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongProfitPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(
																			rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(
																			rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortProfitPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											} else {
												// Percentage branch: the typed value is kept as the
												// rate and a target price is derived.
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manualPrice = notifyDb2
														.getConditionMap()
														.get(symbol).targetOut;
												final float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;
												double cost;
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else
													cost = condition
															.getCost(symbol);

												String dds = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												float price = Float
														.parseFloat(filterEditText
																.getText().toString()
																.equals("") ? "0"
																: filterEditText.getText()
																		.toString());
												float targetPrice = 0;
												// Long: target = base × (1 + p/100); short: base ×
												// (1 − p/100). The base is the cost, else the exit
												// target, else the target is 0. Cost 80 and p 25
												// give 100.00 long and 60.00 short.
												if (price >= 0) {
													if (isMoreDown()) {
														if (cost != 0) {
															targetPrice = (float) cost * (price / 100 + 1);
														} else if (manualPrice > 0) {
															targetPrice = manualPrice * (price / 100 + 1);
														} else
															targetPrice = 0;
													} else {
														if (cost != 0) {
															targetPrice = (float) cost * (1 - price / 100);
														} else if (manualPrice > 0) {
															targetPrice = manualPrice * (1 - price / 100);
														} else
															targetPrice = 0;
													}
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongProfitPrice(String
																		.format("%.2f",
																				targetPrice)
																		+ "");
														// The raw typed text, "0" when empty, is stored as
														// the rate.
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortProfitPrice(String
																		.format("%.2f",
																				targetPrice)
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											}

											// Saving, reloading and redrawing run in both
											// branches, so either input mode lands in the table.
											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};
			// Stop-loss exit editor. With lastState 0 the typed percentage gives a stop price from
			// the cost, or from the exit target when the cost is 0.
			final View.OnClickListener OnclickLostPrice = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					// lastState is 0 here, so the OK handler runs its percentage branch.
					lastState = 0;

					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);
					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);

					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					if (isMoreDown()) {
						initialText = ics.getLongLossRate().equals("100.0") ? "100" : ics
								.getLongLossRate();
					} else {
						initialText = ics.getShortLossRate().equals("100.0") ? "100" : ics
								.getShortLossRate();
					}
					// The raw stored value is shown; only the caret position uses the trimmed text.
					filterEditText.setText(isMoreDown() ? ics.getLongLossRate() : ics.getShortLossRate());
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);
					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_loss)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_loss));
					mTextForm.setText(isMoreDown() ? getResources().getString(
							AppResources.StringRes.Q98K_tip)
							: getResources().getString(
									AppResources.StringRes.Q98K_tip_short));

					// Keeps one decimal digit and turns "100." into "100". Integers from 1000 up
					// become "100", and 101 to 999 keep their first two digits, so "150" becomes
					// "15".
					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								if (dataText.equals("100.")) {
									dataText = "100";
									filterEditText.setText("100");
									filterEditText.setSelection("100".length());
								} else {
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							try {
								if (Integer.parseInt(dataText) > 100) {
									if (Integer.parseInt(dataText) >= 1000) {
										filterEditText.setText("100");
										filterEditText.setSelection("100".length());
									} else {
										String dd = dataText.substring(0, 2);
										filterEditText.setText(dd);
										filterEditText.setSelection(dd.length());
									}
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtLoss))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Price branch: a typed price becomes a loss rate
											// against the cost, else the exit target, else 8.
											if (lastState == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atLoss));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												double cost;
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else {
													cost = condition
															.getCost(symbol);
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);

												float manualPrice = notifyDb2
														.getConditionMap()
														.get(symbol).targetOut;
												final float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;
												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												// Long: the rate is the drop below the base in
												// percent, 0 when the price is not below it; short
												// mirrors this. Cost 100 and price 92 give 8 on the
												// long side.
												float rate = 0;
												if (price != 0) {
													if (!isMoreDown()) {
														if (cost != 0) {
															if (price > cost) {
																rate = 100 * ((price / ((float) cost)) - 1);
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price > manualPrice)
																rate = 100 * ((price / manualPrice) - 1);
															else
																rate = 0;
														} else {
															rate = 8;
														}
													} else {
														if (cost != 0) {
															if (price < cost) {
																rate = 100 * (1 - (price / ((float) cost)));
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price < manualPrice)
																rate = 100 * (1 - (price / manualPrice));
															else
																rate = 0;
														} else {
															rate = 8;
														}
													}
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongLossPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortLossPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											} else {
												// Percentage branch: the typed loss percentage gives
												// a stop price.
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atLoss));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												double cost;
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else {
													cost = condition
															.getCost(symbol);
												}
												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);

												float manualPrice = notifyDb2
														.getConditionMap()
														.get(symbol).targetOut;
												final float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;
												float dd = 0;
												String dds = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												float price = Float
														.parseFloat(filterEditText
																.getText().toString()
																.equals("") ? "0"
																: filterEditText.getText()
																		.toString());

												// Long: stop = base × (1 − p/100); short: base × (1
												// + p/100). Cost 50 and p 10 give 45.00 long and
												// 55.00 short. A zero percentage keeps the price at
												// 0.
												if (price != 0) {
													if (isMoreDown()) {
														if (cost != 0) {
															dd = (float) cost * (1 - price / 100);
														} else if (manualPrice > 0) {
															dd = manualPrice * (1 - price / 100);
														} else
															dd = 0;
													} else {
														if (cost != 0) {
															dd = (float) cost * (price / 100 + 1);
														} else if (manualPrice > 0) {
															dd = manualPrice * (price / 100 + 1);
														} else
															dd = 0;
													}
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongLossPrice(String
																		.format("%.2f",
																				dd)
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortLossPrice(String
																		.format("%.2f",
																				dd)
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											}

											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};

			// Entry take-profit editor. Its rates are measured against the entry target instead of
			// the cost.
			final View.OnClickListener OnclickGainPrice2 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					// listPosition is 0 here, so the OK handler stores the typed percentage.
					listPosition = 0;

					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);
					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);
					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					// The entry profit rate is shown with "999.0" shortened to "999".
					if (isMoreDown()) {
						initialText = ics.getLongInProfitRate().equals("999.0") ? "999"
								: ics.getLongInProfitRate();
					} else {
						initialText = ics.getShortInProfitRate().equals("999.0") ? "999"
								: ics.getShortInProfitRate();
					}
					filterEditText.setText(initialText);
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);
					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_profit_)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_profit_));
					mTextForm.setVisibility(View.GONE);

					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								if (dataText.equals("999.")) {
									dataText = "999";
									filterEditText.setText("999");
									filterEditText.setSelection("999".length());
								} else {
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							try {
								if (Integer.parseInt(dataText) > 999) {
									String dd = dataText.substring(0, 3);
									filterEditText.setText(dd);
									filterEditText.setSelection(dd.length());
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtProfit))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Price branch: the rate is measured against the entry
											// target, else the manual price, else 15.
											if (listPosition == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												final float manual_ = notifyDb2
														.getConditionMap()
														.get(symbol).targetIn;
												final float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;

												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}
												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												float rate = 0;
												if (price != 0) {
													if (isMoreDown()) {
														// Long: the rise of the price over the entry target
														// in percent, 0 when not above it. Target 40 and
														// price 46 give 15.
														if (manual_ > 0) {
															if (price > manual_) {
																rate = ((price / manual_) - 1) * 100;
															} else
																rate = 0;
														} else if (manual > 0) {
															if (price > manual)
																rate = ((price / manual) - 1) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													} else {
														if (manual_ > 0) {
															if (price < manual_)
																rate = (1 - (price / manual_)) * 100;
															else
																rate = 0;
														} else if (manual > 0) {
															if (price < manual)
																rate = (1 - (price / manual)) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													}
												}

												// With a non-zero entry target the target is written
												// back as a two-decimal string next to the rate.
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(rate + "");
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(rate + "");
														}
													}
												}
											} else {
												// Percentage branch: the typed text is stored as the
												// entry profit rate, and no price is computed.
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												final float manual_ = notifyDb2
														.getConditionMap()
														.get(symbol).targetIn;
												final float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;
												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}
												String dds_ = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												if (Float.parseFloat(filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString()) != 0) {
													isMoreDown();
												}
												// The raw text, "0" when empty, becomes the rate.
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(dds_);
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(dds_);
														}
													}
												}
											}

											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};

			// Entry stop-loss editor. Rates are measured against the entry target, and the default
			// rate is 8.
			final View.OnClickListener OnclickLostPrice2 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					// lastIndex is 0 here, so the OK handler stores the typed percentage.
					lastIndex = 0;
					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);

					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);

					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					if (isMoreDown()) {
						initialText = ics.getLongInLossRate().equals("100.0") ? "100" : ics
								.getLongInLossRate();
					} else {
						initialText = ics.getShortInLossRate().equals("100.0") ? "100" : ics
								.getShortInLossRate();
					}
					filterEditText.setText(initialText);
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);

					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_loss_)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_loss_));
					mTextForm.setText(isMoreDown() ? getResources().getString(
							AppResources.StringRes.Q98K_tip)
							: getResources().getString(
									AppResources.StringRes.Q98K_tip_short));
					mTextForm.setVisibility(View.GONE);
					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								if (dataText.equals("100.")) {
									dataText = "100";
									filterEditText.setText("100");
									filterEditText.setSelection("100".length());
								} else {
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							try {
								if (Integer.parseInt(dataText) > 100) {
									if (Integer.parseInt(dataText) >= 1000) {
										filterEditText.setText("100");
										filterEditText.setSelection("100".length());
									} else {
										String dd = dataText.substring(0, 2);
										filterEditText.setText(dd);
										filterEditText.setSelection(dd.length());
									}
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtLoss))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Price branch: a typed price becomes a loss rate
											// against the entry target, else the manual price.
											if (lastIndex == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manual_ = notifyDb2
														.getConditionMap()
														.get(symbol).targetIn;
												float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;

												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}

												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												float rate = 0;
												// Long: the drop below the entry target in percent;
												// short: the rise above it. Target 50 and price 46
												// give 8 on the long side.
												if (price != 0) {
													if (isMoreDown()) {
														if (manual_ > 0) {
															if (price < manual_) {
																rate = (1 - (price / manual_)) * 100;
															} else
																rate = 0;
														} else if (manual > 0) {
															if (price < manual)
																rate = (1 - (price / manual)) * 100;
															else
																rate = 0;
														} else {
															rate = 8;
														}
													} else {
														if (manual_ > 0) {
															if (price > manual_)
																rate = ((price / manual_) - 1) * 100;
															else
																rate = 0;
														} else if (manual > 0) {
															if (price > manual)
																rate = ((price / manual) - 1) * 100;
															else
																rate = 0;
														} else {
															rate = 8;
														}
													}
												}

												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(rate + "");
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(rate + "");
														}
													}
												}
											} else {
												// Percentage branch: the typed text becomes the
												// entry loss rate.
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			notifyDb2
																					.getConditionMap()
																					.get(symbol).atLoss));
												}

												// Only text containing a dot is reformatted here;
												// whole numbers are stored as typed.
												if (!filterEditText.getText()
														.toString().equals("")
														&& filterEditText
																.getText()
																.toString()
																.contains(".")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}
												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manual_ = notifyDb2
														.getConditionMap()
														.get(symbol).targetIn;
												float manual = notifyDb2
														.getConditionMap()
														.get(symbol).manual;

												String dds_ = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												if (Float.parseFloat(filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString()) != 0) {
													isMoreDown();
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(dds_);
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(dds_);
														}
													}
												}
											}

											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};
			// On the long side the ask texts open the loss editors and the bid texts the gain
			// editors; the short side swaps bid and ask.
			if (isMoreDown()) {
				holder.askPriceText.setOnClickListener(OnclickLostPrice);
				holder.bidPriceText.setOnClickListener(OnclickGainPrice);
				holder.askVolumeText.setOnClickListener(OnclickLostPrice2);
				holder.bidVolumeText.setOnClickListener(OnclickGainPrice2);
				// A pending flag replays the matching editor for the saved row once: dataChanged
				// opens the loss editor, lossUpDialogShown the entry loss editor,
				// pendingProfitClick2 the gain editor and fetchPending the entry gain editor.
				if (statePosition == position) {
					if (dataChanged) {
						holder.askPriceText.performClick();
						dataChanged = false;
					}
					if (lossUpDialogShown) {
						holder.askVolumeText.performClick();
						lossUpDialogShown = false;
					}
					if (pendingProfitClick2) {
						holder.bidPriceText.performClick();
						pendingProfitClick2 = false;
					}
					if (fetchPending) {
						holder.bidVolumeText.performClick();
						fetchPending = false;
					}
				}
			} else {
				holder.bidPriceText.setOnClickListener(OnclickLostPrice);
				holder.askPriceText.setOnClickListener(OnclickGainPrice);
				holder.bidVolumeText.setOnClickListener(OnclickLostPrice2);
				holder.askVolumeText.setOnClickListener(OnclickGainPrice2);
				if (statePosition == position) {
					if (dataChanged) {
						holder.bidPriceText.performClick();
						dataChanged = false;
					}
					if (lossUpDialogShown) {
						holder.bidVolumeText.performClick();
						lossUpDialogShown = false;
					}
					if (pendingProfitClick2) {
						holder.askPriceText.performClick();
						pendingProfitClick2 = false;
					}
					if (fetchPending) {
						holder.askVolumeText.performClick();
						fetchPending = false;
					}
				}
			}

			// Opens the entry strategy list. Without the action-plan right only the billing tip is
			// shown.
			final View.OnClickListener OnclickStrategyIn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan()) {
						Quadetec.showBillingTip((Context) activity);
						return;
					}
					String symbol = watchCodes.get(position);
					// Outside the trend product the list shows the detected patterns from
					// alertMap, grouped with the K-line and candlestick labels.
					if (!Quadetec.isTrendProduct()) {
						// Five groups, the last repeating groupFour, are used when both
						// candlestick groups have entries; otherwise only the two K-line groups
						// are used.
						if (groupThree.length > 0 && groupFour.length > 0) {
							columnTitles = activity
									.getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_group_);
							categoryNames = new String[][] { groupOne, groupTwo,
									groupThree, groupFour, groupFour };
						} else {
							columnTitles = activity
									.getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_group1);
							categoryNames = new String[][] { groupOne, groupTwo };
						}

						// The pattern list is read under the alertMap lock, and the symbol must
						// already have an entry from a notify pass.
						synchronized (alertMap) {
							ArrayList patternItems = (ArrayList) alertMap
									.get(symbol).get("patternItems");
							conditionAdapter = new PictureListAdapter(
									activity, categoryNames, 0, isMoreDown(),
									false, patternItems);
							ListView lst = new ListView(activity);
							lst.setAdapter(conditionAdapter);
							lst.setCacheColorHint(Color.parseColor("#FFFFFF"));
							lst.setFocusable(true);

							LinearLayout ll = new LinearLayout(activity);
							ll.setBackgroundColor(Color.WHITE);
							ll.addView(lst);
							CommodityRepository stock = CommodityRepository.cache.getCommodity(symbol);
							conditionDialog = new AlertDialogHelper(activity)
									.createViewDialogOk(
											stock.getName() + "("
													+ stock.getExchange() + ")", ll, true);
						}
					} else {
						// The trend product lists six named strategies plus a "none" row at index
						// 6.
						String[] strategyNames = new String[7];
						TrendDatabase.getTitleText(activity, 0, 0);
						for (int i = 0; i < 7; i++) {
							if (i == 6) {
								strategyNames[6] = getResources()
										.getString(
												AppResources.StringRes.Q98K_SelectAction_none);
							} else {
								strategyNames[i] = TrendDatabase.getTitleText(activity, i, 0);
							}
						}
						// The stored entry strategy is read from the side's condition table, as the exit
						// picker reads its own. A strategy of -1 selects index 6, the "none" entry.
						Cursor qIn = notifyDb2.queryByCommodity(isMoreDown() ? "WatchListNotifyCondition_long"
								: "WatchListNotifyCondition_short", symbol);
						qIn.moveToFirst();
						buyStrategyIndex = qIn.getInt(qIn.getColumnIndex("_strategy_in"));
						qIn.close();
						// A stored -1 preselects the "none" row.
						int selected = buyStrategyIndex == -1 ? 6 : buyStrategyIndex;
						selectedCode = watchCodes.get(position);
						conditionAdapter = new PictureListAdapter(
								activity, strategyNames, selected, isMoreDown());
						ListView lst = new ListView(activity);
						lst.setAdapter(conditionAdapter);
						lst.setCacheColorHint(Color.parseColor("#FFFFFF"));
						lst.setFocusable(true);

						LinearLayout ll = new LinearLayout(activity);
						ll.setBackgroundColor(Color.WHITE);
						ll.addView(lst);
						// A choice in this list is stored by firstItemClickListener.
						lst.setOnItemClickListener(firstItemClickListener);
						strategyDialog = new AlertDialogHelper(
								activity)
								.createViewDialog(
										getResources()
												.getString(
														AppResources.StringRes.Q98K_select_strategy),
										ll);
					}

					// Focus is cleared so a pending edit field does not keep the keyboard open.
					if (focusedEdit != null) {
						v.clearFocus();
						focusedEdit.clearFocus();
					}
					// Queued edits are saved while the picker opens.
					saveNotifyConditions();
				}
			};

			// Only the non-trend products wire the entry cell.
			if (!Quadetec.isTrendProduct()) {
				holder.detailRow.setOnClickListener(OnclickStrategyIn);
			}

			// A pending entry strategy dialog reopens once for the first row bound.
			if (!Quadetec.isTrendProduct() && pendingStrategy) {
				holder.detailRow.performClick();
				pendingStrategy = false;
			}

			// Tapping the cost text records the row and reopens the detail store for the current
			// side.
			holder.stopText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					statePosition = position;
					initDetailStore(isMoreDown() ? 0 : 1);
				}
			});
			// A pending cost-type replay taps the cost text once for the saved row.
			if (costTypeDialogShown && statePosition == position) {
				holder.stopText.performClick();
				costTypeDialogShown = false;
			}

			// Opens the exit strategy picker after reading the stored _strategy_out into
			// columnCount.
			holder.tailRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan()) {
						Quadetec.showBillingTip((Context) activity);
						return;
					}
					String symbol = watchCodes.get(position);
					String tableName = isMoreDown() ? "WatchListNotifyCondition_long"
							: "WatchListNotifyCondition_short";

					Cursor qOut2 = notifyDb2.queryByCommodity(tableName, symbol);
					qOut2.moveToFirst();
					columnCount = qOut2.getInt(qOut2.getColumnIndex("_strategy_out"));
					qOut2.close();

					// The trading-system mode outside the trend product uses the expandable
					// dialog; other modes use the seven-row list.
					if (Quadetec.isTradingSystemMode() && !Quadetec.isTrendProduct()) {
						if (choiceList == null) {
							choiceList = new ExpandableChoiceList(activity);
						}
						if (groupThree.length > 0
								&& groupFour.length > 0) {
							// The fifth, clear-style group is offered only when an exit strategy
							// is already set.
							if (columnCount == -1) {
								columnTitles = activity
										.getResources()
										.getStringArray(
												AppResources.ArrayRes.action_plan_group);
								categoryNames = new String[][] {
										groupOne, groupTwo,
										groupThree, groupFour };
							} else {
								columnTitles = activity
										.getResources()
										.getStringArray(
												AppResources.ArrayRes.action_plan_group_);
								categoryNames = new String[][] {
										groupOne, groupTwo,
										groupThree, groupFour, groupFour };
							}
						} else {
							columnTitles = activity
									.getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_group1);
							categoryNames = new String[][] {
									groupOne, groupTwo };
						}

						// dialogType 1 makes the dialog edit the exit columns.
						showActionDialog(columnTitles,
								categoryNames, symbol, 1);
					} else {
						String[] strategyNames = new String[7];
						TrendDatabase.getTitleText(activity, 0, 0);
						for (int i = 0; i < 7; i++) {
							if (i == 6) {
								strategyNames[6] = getResources()
										.getString(
												AppResources.StringRes.Q98K_SelectAction_none);
							} else {
								strategyNames[i] = TrendDatabase.getTitleText(activity, i, 0);
							}
						}
						// A stored -1 preselects the "none" row.
						int selected = columnCount == -1 ? 6 : columnCount;
						selectedCode = watchCodes.get(position);
						conditionAdapter = new PictureListAdapter(
								activity, strategyNames, selected, isMoreDown());
						ListView lst = new ListView(activity);
						lst.setAdapter(conditionAdapter);
						lst.setCacheColorHint(Color.parseColor("#FFFFFF"));
						lst.setFocusable(true);

						LinearLayout ll = new LinearLayout(activity);
						ll.setBackgroundColor(Color.WHITE);
						ll.addView(lst);
						// A choice is stored by secondItemClickListener.
						lst.setOnItemClickListener(secondItemClickListener);
						strategyDialog = new AlertDialogHelper(
								activity)
								.createViewDialog(
										getResources()
												.getString(
														AppResources.StringRes.Q98K_select_strategy),
										ll);
					}
					if (focusedEdit != null) {
						v.clearFocus();
						focusedEdit.clearFocus();
					}
					saveNotifyConditions();
				}
			});
			// A pending exit picker reopens once in the trading-system mode.
			if (Quadetec.isTradingSystemMode()
					&& !Quadetec.isTrendProduct() && pendingOutStrategy) {
				holder.tailRow.performClick();
				pendingOutStrategy = false;
			}

			// Asks before removing the row's symbol from this side.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveDialog(position);
				}
			});

			// A row tap clears focus, restarts the 900 ms blink chain and lifts the cancellation.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (focusedEdit != null) {
						v.clearFocus();
						focusedEdit.clearFocus();
					}
					timerHandler.removeCallbacks(scrollRunnable);
					scrollRunnable.run();
					cancelled = false;
				}
			});
			// Keep the row's horizontal scroll in line with the header.
			View hscrollListView = ((ViewGroup) ((ViewGroup) convertView).getChildAt(1)).getChildAt(0);
			// The row's scrolling part is taken as the first child of its second child, so the row
			// layouts must keep that structure.
			int headScrollX = headScroll.getScrollX();
			if (hscrollListView.getScrollX() != headScrollX) {
				hscrollListView.scrollTo(headScroll.getScrollX(), 0);
			}

			return convertView;
		}
	


        /**
         * Sizes the row and the buttons by whether a position is held, and resets the exit
         * conditions when a position disappears. The parameter is the list position.
         */
        private void bindItem2(int amount) {
            // the position may lie past the end of the list
            if (amount >= watchCodes.size()) {
                return;
            }

            double _amount = 0;
            String code = watchCodes.get(amount);

            // The held amount comes from the settings object; codes without one count as not held.
            if (WiselyNotifySetting.itemsByCode.containsKey(code)) {
                _amount = WiselyNotifySetting.itemsByCode.get(code).getAmount();
            }

            // No holding: the amount row and the sell button are hidden and the row shrinks to one
            // line.
            if (_amount <= 0) {
                holder.amountRow.setVisibility(View.GONE);
                holder.doneButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = null;
                if (Quadetec.isTrendProduct()) {
                    int baseW = (int) getResources()
                            .getDimension(R.dimen.actionPlan_width4);
                    int baseH = (int) getResources().getDimension(
                            R.dimen.actionPlan_list_one_item_height);
                    layoutParams = new LinearLayout.LayoutParams(baseW, baseH);
                    holder.buyRow.setLayoutParams(layoutParams);
                }
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(R.dimen.actionPlan_list_one_item_height));
                holder.leftFrame.setLayoutParams(layoutParams);
                if (holder.lastPrice != _amount) {
                    Log.d("errr", "setting_twoOrOne_item1: " + amount);
                    Log.d("errr", "setting_twoOrOne_item1: " + holder.lastPrice + ":" + _amount);
                    // The exit conditions are reset only when an earlier bind recorded a different
                    // amount for this code, for example after a position went from 1000 to 0.
                    if (lastValues.containsKey(code)
                            && lastValues.get(code) != _amount) {
                        // reset alert condition to default
                        resetAlertCondition(code);
                    }
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }

            } else {
                // A holding shows both rows and the sell button and hides the delete button, so a
                // held symbol cannot be removed from the row.
                holder.amountRow.setVisibility(View.VISIBLE);
                holder.doneButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(R.dimen.Container_hight));
                holder.leftFrame.setLayoutParams(layoutParams);
                if (Quadetec.isTrendProduct()) {
                    int baseW = (int) getResources()
                            .getDimension(R.dimen.actionPlan_width4);
                    int baseH = (int) getResources().getDimension(
                            R.dimen.Container_hight);
                    layoutParams = new LinearLayout.LayoutParams(baseW, baseH);
                    holder.buyRow.setLayoutParams(layoutParams);
                }

                if (holder.lastPrice != _amount) {
                    Log.d("errr", "setting_twoOrOne_item2: " + amount);
                    Log.d("errr", "setting_twoOrOne_item2: " + holder.lastPrice + ":" + _amount);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            }
            // The amount is recorded on every bind, so the next bind compares against it.
            lastValues.put(code, _amount);

        }

        /**
         * Resets the side's exit columns to no strategy, target, stop and gain "0", loss "8" and
         * profit "15", mirrors them in memory, recomputes the symbol's alert values and redraws.
         */
        private void resetAlertCondition(String code) {
            if (notifyDb2 == null)
                notifyDb2 = new WatchListNotifyStore(activity,
                        "db_NotifyAndAlertCondition");
            ContentValues cv = new ContentValues();
            cv.put("_strategy_out", Integer.valueOf(-1));
            cv.put("_target_out", "0");
            cv.put("_stopValue", "0");
            cv.put("_gainValue", "0");
            cv.put("_at_loss", "8");
            cv.put("_at_profit", "15");
            String tablename = "WatchListNotifyCondition_short";
            if (isMoreDown())
                tablename = "WatchListNotifyCondition_long";
            notifyDb2.updateRows(tablename, cv, "_commodityID=?",
                    new String[] { code });

            if (WiselyNotifySetting.itemsByCode.containsKey(code)) {
                if (isMoreDown()) {
                    WiselyNotifySetting.itemsByCode.get(code).setLongTargetOut("0");
                    WiselyNotifySetting.itemsByCode.get(code).setLongStopValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setLongGainValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setLongAtLoss("8");
                    WiselyNotifySetting.itemsByCode.get(code).setLongAtProfit("15");
                } else {
                    WiselyNotifySetting.itemsByCode.get(code).setShortTargetOut("0");
                    WiselyNotifySetting.itemsByCode.get(code).setShortStopValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setShortGainValue("0");
                    WiselyNotifySetting.itemsByCode.get(code).setShortAtLoss("8");
                    WiselyNotifySetting.itemsByCode.get(code).setShortAtProfit("15");
                }

            }

            // Alert values are recomputed at once, so the tags drop the old exit strategy.
            saveAlertCondition(code, notifyDb2, watchCodes);

            notifyDataSetChanged();
        }

        /**
         * Clears all seven alert cells and hides all six signal icons.
         */
        private void clearHighlights() {
            holder.firstCell.setBackgroundColor(Color.TRANSPARENT);
            holder.secondCell.setBackgroundColor(Color.TRANSPARENT);
            holder.thirdCell.setBackgroundColor(Color.TRANSPARENT);
            holder.fourthCell.setBackgroundColor(Color.TRANSPARENT);
            holder.fifthCell.setBackgroundColor(Color.TRANSPARENT);
            holder.sixthCell.setBackgroundColor(Color.TRANSPARENT);
            holder.seventhCell.setBackgroundColor(Color.TRANSPARENT);

            holder.arrowUp.setVisibility(View.INVISIBLE);
            holder.arrowDown.setVisibility(View.INVISIBLE);
            holder.starIcon.setVisibility(View.INVISIBLE);
            holder.flagIcon.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);

            holder.biasIcon.setVisibility(View.INVISIBLE);
        }


    

        int scrollState;
        String currentCodeStr = "";

        // Fills the holder's row with the quote, alert icons and highlights of the code at the given position.
        public void bindItem(int position) {

            // A position past the end of the list leaves the row as cleared.
            if (position >= watchCodes.size()) {
                return;
            }

            currentCodeStr = watchCodes.get(position);

            // Codes without a portfolio cache entry stay blank.
            PortfolioEntry portfolioCacheEntry = PortfolioManager.cacheBySymbol.get(currentCodeStr);
            if (portfolioCacheEntry == null) {
                return;
            }

            // Divergence icons appear only after screening has finished.
            if (alertStatusByCode != null && !active) {
                if (alertStatusByCode.containsKey(currentCodeStr)) {
                    String[] alertStatusList = alertStatusByCode.get(currentCodeStr).split(":");

                    // On the long side, fields 0 to 5 light the long-divergence flag,
                    // short-divergence arrow, gold-cross star, death-cross arrow, short-bias icon
                    // and long-bias icon. The short side swaps each pair.
                    if (isMoreDown()) {
                        if (alertStatusList[0].equals("1")) {
                            holder.flagIcon.setVisibility(View.VISIBLE);
                            holder.flagIcon.setImageResource(AppResources.DrawableRes.divergenct_long);
                        } else {
                            holder.flagIcon.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[1].equals("1")) {
                            holder.arrowDown.setVisibility(View.VISIBLE);
                            holder.arrowDown.setImageResource(AppResources.DrawableRes.divergence_short);
                        } else {
                            holder.arrowDown.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[2].equals("1")) {
                            holder.starIcon.setVisibility(View.VISIBLE);
                            holder.starIcon.setImageResource(AppResources.DrawableRes.gold_cross);
                        } else {
                            holder.starIcon.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[3].equals("1")) {
                            holder.arrowUp.setVisibility(View.VISIBLE);
                            holder.arrowUp.setImageResource(AppResources.DrawableRes.death_cross);
                        } else {
                            holder.arrowUp.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[4].equals("1")) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.iconView.setImageResource(AppResources.DrawableRes.bias_short);
                        } else {
                            holder.iconView.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[5].equals("1")) {
                            holder.biasIcon.setVisibility(View.VISIBLE);
                            holder.biasIcon.setImageResource(AppResources.DrawableRes.bias_long);
                        } else {
                            holder.biasIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (alertStatusList[0].equals("1")) {
                            holder.arrowDown.setVisibility(View.VISIBLE);
                            holder.arrowDown.setImageResource(AppResources.DrawableRes.divergenct_long);
                        } else {
                            holder.arrowDown.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[1].equals("1")) {
                            holder.flagIcon.setVisibility(View.VISIBLE);
                            holder.flagIcon.setImageResource(AppResources.DrawableRes.divergence_short);
                        } else {
                            holder.flagIcon.setVisibility(View.INVISIBLE);
                        }

                        if (alertStatusList[2].equals("1")) {
                            holder.arrowUp.setVisibility(View.VISIBLE);
                            holder.arrowUp.setImageResource(AppResources.DrawableRes.gold_cross);
                        } else {
                            holder.arrowUp.setVisibility(View.INVISIBLE);
                        }
                        if (alertStatusList[3].equals("1")) {
                            holder.starIcon.setVisibility(View.VISIBLE);
                            holder.starIcon.setImageResource(AppResources.DrawableRes.death_cross);
                        } else {
                            holder.starIcon.setVisibility(View.INVISIBLE);
                        }

                        if (alertStatusList[4].equals("1")) {
                            holder.biasIcon.setVisibility(View.VISIBLE);
                            holder.biasIcon.setImageResource(AppResources.DrawableRes.bias_short);
                        } else {
                            holder.biasIcon.setVisibility(View.INVISIBLE);
                        }

                        if (alertStatusList[5].equals("1")) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.iconView.setImageResource(AppResources.DrawableRes.bias_long);
                        } else {
                            holder.iconView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                // Before screening finishes every icon stays hidden.
                holder.flagIcon.setVisibility(View.INVISIBLE);
                holder.arrowDown.setVisibility(View.INVISIBLE);
                holder.starIcon.setVisibility(View.INVISIBLE);
                holder.arrowUp.setVisibility(View.INVISIBLE);
                holder.biasIcon.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.INVISIBLE);
            }

            // Cost type 0 reads the detail store and any other type the summary store.
            boolean isEmpty = addToActionList(currentCodeStr) == 0;
            double lastPriceDouble = isEmpty ? detailStore.getRemainingPrice(currentCodeStr) : condition.getCost(currentCodeStr);
            CommodityRepository commodity = CommodityRepository.cache.getCommodity(currentCodeStr);
            RealtimeQuoteCache quoteCache = portfolioCacheEntry.realtime;

            // A missing settings object makes the screen reload all settings from the database
            // before looking again.
            NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(currentCodeStr);
            if (notifySetting == null) {
                WiselyNotifySetting.reloadAll();
                WiselyNotifySetting.loadFromDatabase(activity);
                notifySetting = WiselyNotifySetting.itemsByCode.get(currentCodeStr);
            }

            float notification, takeProfit, stopPrice = 0;

            // Empty price strings count as 0 for the upper, lower and stop values.
            if (isMoreDown()) {
                if (!notifySetting.getLongUpperPrice().equals("")) {
                    notification = Float.parseFloat(notifySetting.getLongUpperPrice().equals("") ? "0" : notifySetting.getLongUpperPrice());
                } else {
                    notification = 0;
                }
            } else {
                if (!notifySetting.getShortUpperPrice().equals("")) {
                    notification = Float.parseFloat(notifySetting.getShortUpperPrice().equals("") ? "0" : notifySetting.getShortUpperPrice());
                } else {
                    notification = 0;
                }
            }

            if (isMoreDown()) {
                if (!notifySetting.getLongLowerPrice().equals("")) {
                    takeProfit = Float.parseFloat(notifySetting.getLongLowerPrice());
                } else {
                    takeProfit = 0;
                }
            } else {
                if (!notifySetting.getShortLowerPrice().equals("")) {
                    takeProfit = Float.parseFloat(notifySetting.getShortLowerPrice());
                } else {
                    takeProfit = 0;
                }
            }

            if (isMoreDown()) {
                if (notifySetting.getLongStopPrice().equals("") || notifySetting.getLongStopPrice().equals("0")) {
                    stopPrice = 0;
                } else {
                    stopPrice = Float.parseFloat(notifySetting.getLongStopPrice());
                }
            } else {
                if (notifySetting.getShortStopPrice().equals("") || notifySetting.getShortStopPrice().equals("0")) {
                    stopPrice = 0;
                } else {
                    stopPrice = Float.parseFloat(notifySetting.getShortStopPrice());
                }
            }

            // The name column shows the commodity name when full or local names are enabled, and
            // the exchange field otherwise.
            if (Quadetec.showsFullName() || Quadetec.showsLocalName()) {
                holder.nameField.setText(commodity.getName());
            } else {
                holder.nameField.setText(commodity.getExchange());
            }

            // Channel highlights are drawn only in dual-chart mode.
            if (Quadetec.isDualChartMode()) {
                updateHighlights(portfolioCacheEntry, quoteCache, notifySetting);
            }

            // The manual column shows the stop price, blank for "", "0" and "0.0".
            if (!isMoreDown()) {
                if (notifySetting.getShortStopPrice().equals("") || notifySetting.getShortStopPrice().equals("0") || notifySetting.getShortStopPrice().equals("0.0")) {
                    holder.codeField.setText("");
                } else {
                    holder.codeField.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getShortStopPrice())));
                }
            } else {
                if (!notifySetting.getLongStopPrice().equals("") && !notifySetting.getLongStopPrice().equals("0") && !notifySetting.getLongStopPrice().equals("0.0")) {
                    holder.codeField.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getLongStopPrice())));
                } else {
                    holder.codeField.setText("");
                }
            }

            Quadetec.isDualChartMode();

            // A zero cost shows as "----".
            if (lastPriceDouble == 0) {
                holder.stopText.setText("----");
            } else {
                holder.stopText.setText(String.format("%.2f", lastPriceDouble));
            }

            // The change is close minus last. If any of the three formatted values is "----", both
            // price texts show placeholders.
            float priceChange = quoteCache.getClosePrice() - quoteCache.getLastPrice();

            if (PriceFormatter.formatPrice(currentCodeStr, priceChange).equals("----")
                || PriceFormatter.formatPrice(currentCodeStr, quoteCache.getLastPrice()).equals("----")
                || PriceFormatter.formatPrice(currentCodeStr, quoteCache.getClosePrice()).equals("----")) {

                holder.profitText.setText("----");
                holder.lossText.setText("(----)");
            } else {
                holder.profitText.setText(PriceFormatter.formatPrice(currentCodeStr, quoteCache.getClosePrice()));
                // The ratio is computed from the formatted strings re-parsed, so it uses the same
                // rounded change and previous close the user sees.
                holder.lossText.setText("(" + PriceFormatter.formatChange(Float.parseFloat(PriceFormatter.formatPrice(currentCodeStr, priceChange)),
                        Float.parseFloat(PriceFormatter.formatPrice(currentCodeStr, quoteCache.getLastPrice())), true, true) + ")");
            }

            // Both price texts take the colour of the close against the quote.
            applyTextColor(quoteCache, quoteCache.getClosePrice(), holder.profitText);
            applyTextColor(quoteCache, quoteCache.getClosePrice(), holder.lossText);

            // The stop price is passed as bindValues' display mode, so a row without a stop price
            // shows percentages and a row with one shows prices.
            bindValues(notifySetting, lastPriceDouble, notification, stopPrice, currentCodeStr);
            bindPrices(notifySetting, lastPriceDouble, takeProfit, stopPrice, currentCodeStr, quoteCache);

            // The note text shows the lower price only when it is above 0.
            if (isMoreDown()) {
                if (notifySetting.getLongLowerPrice().equals("") || Float.parseFloat(notifySetting.getLongLowerPrice().equals("") ? "0" : notifySetting.getLongLowerPrice()) <= 0) {
                    holder.noteText.setVisibility(View.GONE);
                } else {
                    holder.noteText.setVisibility(View.VISIBLE);
                    holder.noteText.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getLongLowerPrice())));
                }
            } else {
                if (notifySetting.getShortLowerPrice().equals("") || Float.parseFloat(notifySetting.getShortLowerPrice().equals("") ? "0" : notifySetting.getShortLowerPrice()) <= 0) {
                    holder.noteText.setVisibility(View.GONE);
                } else {
                    holder.noteText.setVisibility(View.VISIBLE);
                    holder.noteText.setText(PriceFormatter.formatPrice(currentCodeStr, Float.parseFloat(notifySetting.getShortLowerPrice())));
                }
            }

            int tagValue = 0, tagType = 0, tagIndex = -1;
            int ratioIndex2 = 0, stateFlag = 0, stateIndex = -1;
            int patternCount = 0;
            boolean isSellTag = false;
            boolean isBuyTag = false;

            // Tags come from the first detected pattern in pattern mode and from the chart_*
            // values otherwise.
            if (!alertMap.isEmpty() && alertMap.get(currentCodeStr) != null) {
                if (Quadetec.usesPatternItems()) {
                    ArrayList<EquationScreener.Signal> selectedPoints = (ArrayList<EquationScreener.Signal>) alertMap.get(currentCodeStr).get("patternItems");

                    patternCount = selectedPoints.size();
                    if (patternCount > 0) {
                        tagValue = selectedPoints.get(0).kind;
                        tagType  = selectedPoints.get(0).side;
                        tagIndex = selectedPoints.get(0).index;
                    }
                } else {
                    tagValue = (Integer) alertMap.get(currentCodeStr).get("chart_funType");
                    tagType = (Integer) alertMap.get(currentCodeStr).get("chart_type");
                    tagIndex = (Integer) alertMap.get(currentCodeStr).get("chart_id");
                    ratioIndex2 = (Integer) alertMap.get(currentCodeStr).get("chart_funType1");
                    stateFlag = (Integer) alertMap.get(currentCodeStr).get("chart_type1");
                    stateIndex = (Integer) alertMap.get(currentCodeStr).get("chart_id1");
                }

                // The values are copied into finals for the runnable. getView runs on the UI
                // thread, so runOnUiThread executes it at once, before the holder fields are
                // updated below.
                final int finalTag3 = patternCount;

                final int finalHitIndex = tagIndex;
                final int finalTagIndex = tagType;
                final int finalTagValue = tagValue;
                final int fStateFlag = stateFlag;
                final int finalRatioIndex2 = ratioIndex2;
                final int finalStateIndex = stateIndex;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag view is rebuilt only when a value differs from the one cached in
                        // the holder, so unchanged rows are not rebuilt on every redraw.
                        if (holder.tag3 != finalTag3 || holder.tag2 != finalTagValue || holder.tag1 != finalTagIndex || holder.tagIndex != finalHitIndex
                            || (holder.secondIndex != finalStateIndex && Quadetec.isDualChartMode())) {

                            holder.exceptionTag.setGravity(Gravity.CENTER);
                            holder.exceptionTag.removeAllViews();

                            try {
                                // In dual-chart mode, style 2 is used when both indexes are set, 0
                                // for the hit index alone and 1 for the state index alone.
                                if (Quadetec.isDualChartMode()) {
                                    if (finalHitIndex >= 0 && finalStateIndex >= 0) {
                                        holder.exceptionTag.addView(CandlestickData.createStyledView(activity, finalTagValue, finalTagIndex, finalHitIndex, 20, 2));
                                    } else if (finalHitIndex >= 0) {
                                        holder.exceptionTag.addView(CandlestickData.createStyledView(activity, finalTagValue, finalTagIndex, finalHitIndex, 20, 0));
                                    } else if (finalStateIndex >= 0) {
                                        holder.exceptionTag.addView(CandlestickData.createStyledView(activity, finalTagValue, finalTagIndex, finalStateIndex, 20, 1));
                                    }
                                    if (finalHitIndex < 0 && finalStateIndex < 0) {
                                        holder.exceptionTag.setVisibility(View.INVISIBLE);
                                    } else {
                                        holder.exceptionTag.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (finalHitIndex >= 0) {
                                        holder.exceptionTag.setVisibility(View.VISIBLE);

                                        // More than one detected pattern is shown as a count
                                        // instead of a picture.
                                        if (finalTag3 > 1) {
                                            TextView textView = new TextView(activity);
                                            textView.setText("" + finalTag3);
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.item_symbol_textSize));
                                            textView.setGravity(Gravity.CENTER);
                                            textView.setTextColor(Color.parseColor("#2d5ea6"));
                                            holder.exceptionTag.addView(textView);
                                        } else {
                                            holder.exceptionTag.addView(CandlestickData.createView(activity, finalTagValue, finalTagIndex, finalHitIndex, 15));
                                        }
                                    } else {
                                        holder.exceptionTag.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (IllegalStateException e) {
                                Log.d("test", "!!!!!!!!!!!!!");
                            }
                            // tag3 is cached inside the runnable; the other tags are cached below.
                            holder.tag3 = finalTag3;
                        }
                        if (holder.secondFunType != finalRatioIndex2 || holder.secondType != fStateFlag || holder.secondIndex != finalStateIndex) {
                            holder.tail.setGravity(Gravity.CENTER);
                            holder.tail.removeAllViews();
                            Quadetec.isDualChartMode();
                        }
                    }
                });

                holder.tag2 = tagValue;
                holder.tag1 = tagType;
                holder.tagIndex = tagIndex;

                holder.secondFunType = ratioIndex2;
                holder.secondType = stateFlag;
                holder.secondIndex = stateIndex;
                // The buy and sell tags decide below whether the price tests or the precondition
                // colours apply.
                isSellTag = (Boolean) alertMap.get(currentCodeStr).get("isSellStrategyAlert");
                isBuyTag = (Boolean) alertMap.get(currentCodeStr).get("isBuyStrategyAlert");
            }

            if (notifyDb2 == null) {
                notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
            }

            // Highlighting needs an active screen, a positive close and the action-plan right.
            if (!isPaused && !(portfolioCacheEntry.realtime.getClosePrice() <= 0)
                && Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan()) {
                // Without tags the name cell is painted by the price tests in applyHighlight.
                if (!isSellTag && !isBuyTag) {
                    applyHighlight(holder.nameField, notifySetting, portfolioCacheEntry);
                } else {
                    // Buy and sell tags together give mode 3, only buy gives 1 and only sell gives
                    // 2.
                    if (isBuyTag && isSellTag) {
                        applyHighlight(holder.nameField, null, null, true, 3);
                    } else if (isBuyTag && !isSellTag) {
                        applyHighlight(holder.nameField, null, null, true, 1);
                    } else if (isSellTag) {
                        applyHighlight(holder.nameField, null, null, true, 2);
                    }

                    if (isBuyTag) {
                        holder.firstCell.setBackgroundColor(upColor);
                        if (Quadetec.isDualChartMode() && holder.signalView != null) {
                            holder.signalView.setVisibility(View.GONE);
                        }
                        // The close at the time of the buy tag is recorded as the side's buy alert
                        // price, "0" when there is no close.
                        if (isMoreDown()) {
                            if (portfolioCacheEntry.realtime.getClosePrice() != 0) {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongBuyAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getClosePrice()));
                            } else {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongBuyAlertPrice("0");
                            }
                        } else if (portfolioCacheEntry.realtime.getClosePrice() != 0) {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortBuyAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getClosePrice()));
                        } else {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortBuyAlertPrice("0");
                        }
                    }

                    // The sell tag needs a positive cost and the sell-signal option, outside
                    // dual-chart mode.
                    if (isSellTag && lastPriceDouble > 0 && Quadetec.showsSellSignal() && !Quadetec.isDualChartMode()) {
                        holder.fifthCell.setBackgroundColor(downColor);
                        holder.noteText.setText(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getClosePrice()));
                        if (isMoreDown()) {
                            if (portfolioCacheEntry.realtime.getClosePrice() != 0) {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongSellAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getClosePrice()));
                            } else {
                                WiselyNotifySetting.itemsByCode.get(currentCodeStr).setLongSellAlertPrice("0");
                            }
                        } else if (portfolioCacheEntry.realtime.getClosePrice() != 0) {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortSellAlertPrice(PriceFormatter.formatPrice(currentCodeStr, portfolioCacheEntry.realtime.getClosePrice()));
                        } else {
                            WiselyNotifySetting.itemsByCode.get(currentCodeStr).setShortSellAlertPrice("0");
                        }
                    }
                }
            } else {
                // When highlighting is off, the name is cleared but the tag cells keep their
                // colours.
                holder.nameField.setBackgroundDrawable(null);
                if (isBuyTag) {
                    holder.firstCell.setBackgroundColor(upColor);
                }
                if (isSellTag && lastPriceDouble > 0 && Quadetec.showsSellSignal() && !Quadetec.isDualChartMode()) {
                    holder.fifthCell.setBackgroundColor(downColor);
                }
            }

            // The stop cell lights when the close has reached the stop: at or below it on the long
            // side, at or above it on the short side.
            if (Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan()) {
                if (isMoreDown()) {
                    if (notifySetting.getLongStopPrice() != null && !notifySetting.getLongStopPrice().equals("")
                        && Float.valueOf(notifySetting.getLongStopPrice()) >= portfolioCacheEntry.realtime.getClosePrice()
                        && portfolioCacheEntry.realtime.getClosePrice() > 0 && Float.valueOf(notifySetting.getLongStopPrice()) > 0) {
                        holder.secondCell.setBackgroundColor(backgroundColor);
                    }
                } else {
                    if (notifySetting.getShortStopPrice() != null && !notifySetting.getShortStopPrice().equals("")
                        && Float.valueOf(notifySetting.getShortStopPrice()) <= portfolioCacheEntry.realtime.getClosePrice()
                        && portfolioCacheEntry.realtime.getClosePrice() > 0 && Float.valueOf(notifySetting.getShortStopPrice()) > 0) {
                        holder.secondCell.setBackgroundColor(backgroundColor);
                    }
                }

                // The alert high and low cells need a positive cost. On the long side the high is
                // tested first and the low only when the high did not match.
                if (isMoreDown()) {
                    if (lastPriceDouble > 0) {
                        if (notifySetting.getLongAlertHigh() != null && !notifySetting.getLongAlertHigh().equals("") && Float.valueOf(notifySetting.getLongAlertHigh()) != 0
                            && Float.valueOf(notifySetting.getLongAlertHigh()) <= portfolioCacheEntry.realtime.getClosePrice() && portfolioCacheEntry.realtime.getClosePrice() != 0) {

                            holder.thirdCell.setBackgroundColor(ColorPalette.upColor);
                        } else if (notifySetting.getLongAlertLow() != null && !notifySetting.getLongAlertLow().equals("") && Float.valueOf(notifySetting.getLongAlertLow()) != 0
                                   && Float.valueOf(notifySetting.getLongAlertLow()) >= portfolioCacheEntry.realtime.getClosePrice() && portfolioCacheEntry.realtime.getClosePrice() != 0) {

                            holder.fourthCell.setBackgroundColor(ColorPalette.downColor);
                        }
                    }

                } else {
                    if (lastPriceDouble > 0) {
                        if (notifySetting.getShortAlertHigh() != null && !notifySetting.getShortAlertHigh().equals("") && Float.valueOf(notifySetting.getShortAlertHigh()) != 0
                            && Float.valueOf(notifySetting.getShortAlertHigh()) >= portfolioCacheEntry.realtime.getClosePrice() && portfolioCacheEntry.realtime.getClosePrice() != 0) {

                            holder.fourthCell.setBackgroundColor(ColorPalette.upColor);
                        } else if (notifySetting.getShortAlertLow() != null && !notifySetting.getShortAlertLow().equals("") && Float.valueOf(notifySetting.getShortAlertLow()) != 0
                                   && Float.valueOf(notifySetting.getShortAlertLow()) <= portfolioCacheEntry.realtime.getClosePrice() && portfolioCacheEntry.realtime.getClosePrice() != 0) {

                            holder.thirdCell.setBackgroundColor(ColorPalette.downColor);
                        }
                    }
                }
            }

            // The cost is cached in the holder each time the row is bound.
            holder.lastPrice = addToActionList(currentCodeStr) == 0 ? detailStore.getRemainingPrice(currentCodeStr) : condition.getCost(currentCodeStr);
        }
    


		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		/**
		 * Flinging and touch scrolling set isPaused, which stops the highlight flashing; idle
		 * clears it.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d("test", "onscrollchange");
			switch (scrollState) {
				case SCROLL_STATE_FLING:
					isPaused = true;
					break;
				case SCROLL_STATE_IDLE:
					isPaused = false;
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isPaused = true;
					break;
			}

		}

		/**
		 * Fills the bid and ask price texts from the side's high, rise-back, stop and cost
		 * strings, and may save new gain and stop prices. It does nothing unless lastPrice is
		 * positive.
		 */
		private void bindPrices(NotifySetting setting, double lastPrice, float percent, float change, String symbol,
				RealtimeQuoteCache cache) {
			if ((lastPrice == 0 && percent == 0) || !(lastPrice > 0)) {
				return;
			}

			holder.bidPriceText.setTextColor(ColorPalette.upTextColor);
			holder.askPriceText.setTextColor(ColorPalette.downTextColor);
			// Each value is -1 when its string is null or empty, and the tests below use that as
			// "not set".
			float highPrice;
			if (isMoreDown()) {
				if (setting.getDownHighPrice() != null && !setting.getDownHighPrice().equals("")) {
					highPrice = Float.parseFloat(setting.getDownHighPrice());
				} else {
					highPrice = -1;
				}
			} else {
				if (setting.getUpHighPrice() != null && !setting.getUpHighPrice().equals("")) {
					highPrice = Float.parseFloat(setting.getUpHighPrice());
				} else {
					highPrice = -1;
				}
			}
			float riseBack;
			if (isMoreDown()) {
				if (setting.getDownRiseBack() != null && !setting.getDownRiseBack().equals("")) {
					riseBack = Float.parseFloat(setting.getDownRiseBack());
				} else {
					riseBack = -1;
				}
			} else {
				if (setting.getUpRiseBack() != null && !setting.getUpRiseBack().equals("")) {
					riseBack = Float.parseFloat(setting.getUpRiseBack());
				} else {
					riseBack = -1;
				}
			}

			float stopPrice;
			if (isMoreDown()) {
				if (setting.getDownStopPrice() != null && !setting.getDownStopPrice().equals("")) {
					stopPrice = Float.parseFloat(setting.getDownStopPrice());
				} else {
					stopPrice = -1;
				}
			} else {
				if (setting.getUpStopPrice() != null && !setting.getUpStopPrice().equals("")) {
					stopPrice = Float.parseFloat(setting.getUpStopPrice());
				} else {
					stopPrice = -1;
				}
			}
			float costPrice;
			if (isMoreDown()) {
				if (setting.getDownCostPrice() != null && !setting.getDownCostPrice().equals("")) {
					costPrice = Float.parseFloat(setting.getDownCostPrice());
				} else {
					costPrice = -1;
				}
			} else {
				if (setting.getUpCostPrice() != null && !setting.getUpCostPrice().equals("")) {
					costPrice = Float.parseFloat(setting.getUpCostPrice());
				} else {
					costPrice = -1;
				}
			}
			// The short side moves its ask price only when the stop equals the cost.
			boolean stopEqualsCost = stopPrice == costPrice;
			if (isMoreDown()) {
				// On the long side the bid starts at the cost price when a high is set, and at 0
				// otherwise.
				float bidPrice = highPrice >= 0 ? costPrice : 0;
				float askPrice = 0;

				// stop profit/lost
				if (riseBack >= 0) {
					// A stop of -2 asks for the trailing stop from calculateStopPrice. The bid is
					// raised to it when it is not lower, and both are saved.
					if (stopPrice == -2) {
						// calculate stop price
						askPrice = calculateStopPrice(lastPrice, isMoreDown() ? cache.getHighPrice() : cache.getLowPrice(), riseBack, highPrice,
								stopPrice, isMoreDown());
						if (riseBack >= 0 && highPrice >= 0 && askPrice >= bidPrice) {
							bidPrice = askPrice;
						}
						saveNotifyValues(bidPrice, askPrice, symbol);
					} else if (stopPrice == 0) {
						// stop price from rise back
						askPrice = (float) lastPrice * (1 - riseBack / 100);
						// With a zero stop the ask is lastPrice × (1 − riseBack/100), for example
						// 100 and 8 give 92. It is saved when positive or when it raised the bid.
						boolean reached = false;
						if (riseBack >= 0 && highPrice >= 0 && askPrice >= bidPrice) {
							bidPrice = askPrice;
							reached = true;
						}
						if (askPrice > 0 || reached) {
							saveNotifyValues(bidPrice, askPrice, symbol);
						}
					} else {
						// set new rise back
						askPrice = stopPrice;
						// A fixed stop is saved only when it raises the bid.
						if (riseBack >= 0 && highPrice >= 0 && stopPrice >= bidPrice) {
							bidPrice = stopPrice;
							saveNotifyValues(bidPrice, askPrice, symbol);
						}
					}
				}

				// Both texts show two decimals, including the 0.00 of unset values.
				holder.bidPriceText.setText(String.format("%.2f", bidPrice));
				holder.askPriceText.setText(String.format("%.2f", askPrice));
			} else {
				// The short side mirrors the long one: the ask starts at the cost and the trailing
				// stop goes into the bid.
				float askPrice = highPrice >= 0 ? costPrice : 0;

				float bidPrice = 0;

				// stop profit/lost
				if (riseBack >= 0) {
					if (stopPrice == -2) {
						// calculate stop price
						bidPrice = calculateStopPrice(lastPrice, isMoreDown() ? cache.getHighPrice() : cache.getLowPrice(), riseBack, highPrice,
								stopPrice, isMoreDown());
						// A stop of -2 uses the short form of calculateStopPrice, and the ask is
						// lowered only when the stop equals the cost.
						if (riseBack >= 0 && highPrice >= 0 && bidPrice <= askPrice && stopEqualsCost) {
							askPrice = bidPrice;
						}
						saveNotifyValues(askPrice, bidPrice, symbol);
					} else if (stopPrice == 0) {
						// stop price from rise back
						bidPrice = (float) lastPrice * (riseBack / 100 + 1);
						boolean reached = false;
						if (riseBack >= 0 && highPrice >= 0 && bidPrice <= askPrice && stopEqualsCost) {
							askPrice = bidPrice;
							reached = true;
						}
						if (bidPrice > 0 || reached) {
							saveNotifyValues(askPrice, bidPrice, symbol);
						}
					} else {
						// set new rise back
						bidPrice = stopPrice;
						if (riseBack >= 0 && highPrice >= 0 && stopPrice <= askPrice && stopEqualsCost) {
							askPrice = stopPrice;
							saveNotifyValues(askPrice, bidPrice, symbol);
						}
					}
				}

				// The same two-decimal display as the long side.
				holder.askPriceText.setText(String.format("%.2f", askPrice));
				holder.bidPriceText.setText(String.format("%.2f", bidPrice));
			}
		}

		/**
		 * Cached views and the last drawn tag values of one row, held on the row's tag.
		 */
		class ViewHolder {
			/**
			 * Starts at -999, so the first bind never matches a real amount.
			 */
			double lastPrice = -999.0;

			LinearLayout firstCell;
			LinearLayout secondCell;
			LinearLayout thirdCell;
			LinearLayout fourthCell;
			LinearLayout fifthCell;
			LinearLayout sixthCell;
			LinearLayout seventhCell;

			LinearLayout upperRow;
			LinearLayout lowerRow;
			LinearLayout infoRow;
			LinearLayout priceRow;
			LinearLayout volumeRow;
			LinearLayout changeRow;
			LinearLayout amountRow;
			LinearLayout sellRow;
			LinearLayout buyRow;
			LinearLayout detailRow;
			LinearLayout tailRow;
			LinearLayout footRow;

			TextView codeText;
			TextView nameText;
			TextView priceText;
			TextView changeText;
			
			FrameLayout leftFrame;
			FrameLayout rightFrame;
			
			FontFitTextView codeField;
			FontFitTextView nameField;

			FontFitTextView lossText;
			FontFitTextView profitText;
			FontFitTextView stopText;
			FontFitTextView targetText;
			FontFitTextView noteText;
			FontFitTextView bidVolumeText;
			FontFitTextView bidPriceText;
			FontFitTextView askPriceText;
			FontFitTextView askVolumeText;
			
			SecondFloorButton editButton;
			SecondFloorButton doneButton;
			SecondFloorButton moreButton;

			ImageButton deleteButton;
			ImageView iconView;
			ImageView arrowUp;
			ImageView arrowDown;
			ImageView arrowFlat;
			ImageView starIcon;
			ImageView flagIcon;

			RelativeLayout rootLayout;

			int buyIndex = -999;
			int sellIndex = -999;
			int hitIndex = -999;
			int stopIndex = -999;
			int ratioIndex = -999;
			int stateIndex = -999;
			int typeIndex = -1;

			ImageView biasIcon;
			ImageView noticeIcon;
			ImageView signalView;
			LinearLayout exceptionTag;
			LinearLayout tail;
			int secondFunType = -999;
			int secondType = -999;
			int secondIndex = -999;
			/**
			 * -999 differs from every real tag value, so the first bind always builds the tag
			 * view.
			 */
			int tag1 = -999;
			int tag2 = -999;
			int tag3 = -999;
			int tagIndex = -999;
		}
	
}

 	/**
 	 * Lists the alert types in actionTypes by name, building a new row view for every position.
 	 */
 	public class ActionPlanItemAdapter extends BaseAdapter {
 	    @Override
 	    public int getCount() {
 	        return actionTypes.length;
 	    }
 	    
 	    @Override
		public Object getItem(int arg0) {
			return null;
		}
 	
 		@Override
		public long getItemId(int arg0) {
			return 0;
		}

 		@Override
     	public View getView(int position, View convertView, ViewGroup parent) {

    		// A new view is inflated for every position; convertView is not reused.
    		ViewHolder holder = new ViewHolder();
     	   	View v=LayoutInflater.from(activity).inflate(AppResources.LayoutRes.alert_dialog_item, null);              
     	   	holder.layout = (RelativeLayout) v.findViewById(AppResources.IdRes.main_layout);		
     		holder.textView = (TextView) v.findViewById(AppResources.IdRes.textViewSort);
     		holder.radioButton = (RadioButton) v.findViewById(AppResources.IdRes.radioButtonSort);
     		holder.radioButton.setVisibility(View.GONE);		
     		holder.textView.setTextColor(Color.BLACK);
     		holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
     				getResources().getDimension(AppResources.DimenRes.q98_dialog_list_text_size));
     		
     		String text = "";

     		// 0-4: positive divergences, 5-9: negative divergences, 10-13: MA crosses, 14-15: bias
     		switch (actionTypes[position]) {
 	    	case 0: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_vol)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
 	    		holder.textView.setText(text); 
 	    		break;
 	    	}

 	    	case 1: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_kd)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 2: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_rsi)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 3: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_macd)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 4:  {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_obv)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}
 	    	
 	    	case 5: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_vol)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 6: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_kd)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 7: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_rsi)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 8: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_macd)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 9: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_obv)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}
 	    	
 	    	case 10: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.gold_cross_5_20)); break;
 	    		
 	    	case 11: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.death_cross_5_20)); break;
 	    	
 	    	case 12: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.gold_cross_20_60)); break;
 	    	
 	    	case 13: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.death_cross_20_60)); break;
			
 	    	case 14: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.bias_pos)); break;
 	    		
 	    	case 15: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.bias_neg)); break;

 	    	// Values outside 0 to 15 show "error".
 	    	default:
 	    		holder.textView.setText("error"); break;
 	    	}
 		    		
 		    v.setTag(holder);
 	        
 	        return v;
 	    }

 		public class ViewHolder {
 			RelativeLayout layout;
 			TextView textView;
 			public RadioButton radioButton;
 		}
 	}

 	/**
 	 * Three rows: two radio choices of cost source and a third suggestion text without a radio.
 	 */
 	public class CostItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
        	return 3; 
        }
        
        @Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
           String[] costItem;

           // The long and the short side use different label arrays.
           if (isMoreDown()) costItem = getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item);
           else costItem = getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item1);
           
             ViewHolder holder = new ViewHolder();
             View v = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.q98_action_paln_cost_lisview_item, null);
             holder.layout =  (RelativeLayout) v.findViewById(AppResources.IdRes.main_layout);
             holder.textView = (TextView) v.findViewById(AppResources.IdRes.textViewSort);
             holder.radioButton = (RadioButton) v.findViewById(AppResources.IdRes.radioButtonSort);

             
             // The first two rows are the choosable sources, using the taller dialog item height.
             if (position < 2) {
               holder.radioButton.setVisibility(View.VISIBLE);
               holder.textView.setText(costItem[position]);
               holder.textView.setTextColor(Color.BLACK);
               ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                       ViewGroup.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height));
               holder.layout.setLayoutParams(lp);
             }
             else {
               // The third row uses the other item height and only shows the side's suggestion
               // text.
               ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                       ViewGroup.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height1));
               holder.layout.setLayoutParams(lp);
               holder.layout.setClickable(true);
               holder.radioButton.setVisibility(View.GONE);
               
               if (isMoreDown()) holder.textView.setText(getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion));
               else holder.textView.setText(getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion1));
               
               holder.textView.setTextColor(Color.BLACK);
             }


             // The radio of the row equal to the stored cost type of selectedCode is checked.
             if(position == addToActionList(selectedCode)){
               holder.radioButton.setChecked(true);
             }
             else{
             	holder.radioButton.setChecked(false);
             }
               
             v.setTag(holder);
             // Choosing a source applies it at once, redraws this list and closes the dialog.
             holder.radioButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                 updateNotifyPrices(position, selectedCode);
                 notifyDataSetChanged();
                 dialog2.dismiss();
              }
             });
            
            return v;
        }
        public class ViewHolder {
            RelativeLayout layout;            
            TextView textView;
            public RadioButton radioButton;         
        }    
    }
    
    
    /**
     * Draws the strategy dialog with a candlestick picture beside each child and a delete icon on
     * group 4.
     */
    private class ActionChoiceListAdapter extends SimpleExpandableListAdapter {
        LayoutInflater inflater;

        public ActionChoiceListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
                String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout, String[] childFrom, int[] childTo) {
          super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
          inflater = LayoutInflater.from(context);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        	// A new child view is inflated every time.
        	final View childView = inflater.inflate(AppResources.LayoutRes.expandable_list_item_action_choice, null);
                  	
        	LinearLayout imageLayout = (LinearLayout)childView.findViewById(AppResources.IdRes.linear_action_pic);
        	CheckedTextView textView = (CheckedTextView) childView.findViewById(android.R.id.text1);
        	 		  
        	textView.setTextColor(Color.parseColor("#000000"));
        	textView.setText(actionGroups.get(groupPosition).get(childPosition).get("NAME"));
        	
        	int kind = 0, side = 0, childIndex = 0;
        	// Groups 0 and 1 are kind 0 and groups 2 and up are kind 1. Groups 0 and 2 are side 0
        	// and the others side 1, so group 4 draws like group 3.
        	if (groupPosition <= 1) kind = 0; else kind = 1;
        	if (groupPosition == 0 || groupPosition == 2) side = 0; else side = 1;
        	childIndex = childPosition;
        	
            View candleView = CandlestickData.createView(activity, kind, side, childIndex, 20);

            imageLayout.addView(candleView);
            
            // The checked child is found by splitting selectedActionIndex into groups of 12, as
            // the expand listener does.
            int group = -1, child = -1;
            
            // the selected index counts 12 children per group
            if (selectedActionIndex == -1) {
            	group = -1;
            	child = -1;
            } else if (selectedActionIndex < 12) {
            	group = 0;
            	child = selectedActionIndex;
            } else if (selectedActionIndex < 24) {
            	group = 1;
            	child = selectedActionIndex - 12;
            } else if (selectedActionIndex < 36) {
            	group = 2;
            	child = selectedActionIndex - 24;
            } else {
            	group = 3;
            	child = selectedActionIndex - 36;
            }
            
        	if (group == groupPosition && child == childPosition) textView.setChecked(true);
        	else textView.setChecked(false);
        	
        	return childView;
        }
        
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newGroupView(isExpanded, parent);
            }

	        // Group 4 shows the delete icon instead of the expander.
	        if (groupPosition == 4) {
	            TextView textView = (TextView)convertView.findViewById(AppResources.IdRes.text1);
	            textView.setTextColor(Color.parseColor("#000000"));
	            textView.setText(rows.get(groupPosition).get("NAME"));
	            
	            ImageView iv = (ImageView)convertView.findViewById(AppResources.IdRes.expand_icon);
	            
	         	iv.setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete); 
	        }
	        else {
	            TextView textView = (TextView)convertView.findViewById(AppResources.IdRes.text1);
	            textView.setTextColor(Color.parseColor("#000000"));
	            textView.setText(rows.get(groupPosition).get("NAME"));
	            
	            ImageView iv = (ImageView)convertView.findViewById(AppResources.IdRes.expand_icon);
	            iv.setImageResource( isExpanded ? AppResources.DrawableRes.expander_ic_maximized : AppResources.DrawableRes.expander_ic_minimized);
	        }

            return convertView;
      }
    }
    
    
   /**
    * A radio list used in two ways: flat labels for the trend strategy pickers, or label groups
    * with detected patterns for the pattern list.
    */
   public class PictureListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] labels;
        private boolean showText = true; 
        private boolean showRadio = true;
        private int selectedPosition;
        
        private ArrayList<EquationScreener.Signal> candlestickItems = null;
        
        private String[][] labelGroups;

        /**
         * Used by the trend pickers; selectedPosition marks the radio to check.
         */
        public PictureListAdapter(Context context, String[] labels, int selectedPosition, boolean showText) {
            this.labels = labels;
            inflater = LayoutInflater.from(context);
            this.selectedPosition = selectedPosition;
            this.showText = showText;
        }
        
        /**
         * Used by the pattern list; showRadio false hides the radios and the signals supply the
         * pictures.
         */
        public PictureListAdapter(Context context, String[][] labels, int selectedPosition, boolean showText, 
        		boolean showRadio, ArrayList<EquationScreener.Signal> l) {
            this.labelGroups = labels;
            inflater = LayoutInflater.from(context);
            this.selectedPosition = selectedPosition;
            this.showText = showText;
            this.showRadio = showRadio;
            this.candlestickItems = l;
        }

        /**
         * In the pattern-trader family the count is the number of signals, so that family must use
         * the grouped constructor.
         */
        public int getCount() {
        	if(Quadetec.isPatternTraderFamily() ){
        		return candlestickItems.size();
        	}else{
        		return labels.length;
        	}
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Views are reused through the tag holder.
            if (convertView == null) {

                convertView = inflater.inflate(AppResources.LayoutRes.picture_lisview_item, null);
                holder = new ViewHolder();

                holder.layout =  (RelativeLayout) convertView.findViewById(AppResources.IdRes.main_layout);
                holder.textView = (TextView) convertView.findViewById(AppResources.IdRes.textViewSort);
                holder.actionPicContainer = (LinearLayout) convertView.findViewById(AppResources.IdRes.linear_action_pic);
                holder.radioButton = (RadioButton) convertView.findViewById(AppResources.IdRes.radioButtonSort);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            if(showRadio){
            	holder.radioButton.setVisibility(View.VISIBLE);
            	if (position == selectedPosition) holder.radioButton.setChecked(true);
            	else holder.radioButton.setChecked(false);
            }else{
            	holder.radioButton.setVisibility(View.INVISIBLE);
            }

                holder.textView.setTextColor(Color.BLACK);
            
          // Old pictures are removed first, because reused rows keep their children.
          holder.actionPicContainer.removeAllViews();
          // Each signal's kind and side pick the group that supplies its label; the child index
          // picks the picture.
          if(Quadetec.isPatternTraderFamily() ){
        	  int kind = candlestickItems.get(position).kind;
          		int side = candlestickItems.get(position).side;
          			int childIndex = candlestickItems.get(position).index;
          				int group, child;
          
          				// This reverses the group mapping in ActionChoiceListAdapter.getChildView.
          				// Kind 0 maps to groups 0 and 1 and kind 1 to groups 2 and 3, with side 1
          				// picking the odd group. labelGroups must have an entry at
          				// [group][childIndex].
          				if (kind == 0) {
          					if (side == 1) {
          						group = 1; child = childIndex;
          					} else {
          						group = 0; child = childIndex;
          					}
          				} else {
          					if (side == 1) {
          						group = 3; child = childIndex;
          					} else {
          						group = 2; child = childIndex;
          					}
          				
          				}
          
          	holder.textView.setText(labelGroups[group][child]);
          	holder.actionPicContainer.addView(CandlestickData.createView(activity, kind, side, childIndex, 15));
          } else{
        	holder.textView.setText(labels[position]);
          	// The last label is the "none" row, so it gets no picture.
          	if (position != labels.length -1)  holder.actionPicContainer.addView(CandlestickData.createView(activity, 2, 0, position, 20));
          }
            
            return convertView;
        }

        public class ViewHolder {
        	RelativeLayout layout;            
            TextView textView;
            LinearLayout actionPicContainer;
            public RadioButton radioButton; 
        }
    }
      






















	MainButton btnMain;

	LinearLayout contentLayout;








	/**
	 * Created on the first exit-strategy tap in trading-system mode.
	 */
	private ExpandableChoiceList choiceList;
	FontFitTextView titleLabel;
	FontFitTextView itemTag;
	FontFitTextView subTitleLabel;
	FontFitTextView columnLabel;



	FontFitTextView lowLabel;
	FontFitTextView priceLabel;


	/**
	 * Loaded by each of the four editor dialogs from the side's out-type array.
	 */
	String[] outTypeNames;









	int[] optionIndexes;



	/**
	 * Each pending flag makes getView replay its click once and then clears it: pendingStrategy
	 * for the entry cell, pendingOutStrategy for the exit cell.
	 */
	private boolean pendingStrategy;
	private boolean pendingOutStrategy;

	/**
	 * Replays the loss editor for the saved row once.
	 */
	private boolean dataChanged;

	/**
	 * pendingProfitClick2 replays the gain editor and fetchPending the entry gain editor for the
	 * saved row.
	 */
	private boolean pendingProfitClick2;
	private boolean fetchPending;







	















    int currentIndex;



    LinearLayout topLayout;
    LinearLayout bottomLayout;



    String planTitle;







    













    int                   side;



    LinearLayout          exOrder;



    String[][]            commodityStrings;



    LinearLayout          tag0;
    LinearLayout          tag01;
    LinearLayout          tag1;
    LinearLayout          tag2;
    LinearLayout          alertTag;

    FontFitTextView       gainLossTitle;
    FontFitTextView       gainLossValue;



    EditText              searchEditView;


    int[]           heightDP;



    


	List<List<Map<String, String>>> stockListTmpVector = new ArrayList<List<Map<String, String>>>();
















	
}
