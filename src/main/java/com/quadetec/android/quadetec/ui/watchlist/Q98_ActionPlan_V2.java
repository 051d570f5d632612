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

public class Q98_ActionPlan_V2 extends ParentActivity {

    Activity activity;
    SharedPreferences preferences;
    public static boolean autoRefresh = true;
    static String activeCode;
    WatchListNotifyStore conditionStore;
    CostAdapter listAdapter;
    RealtimeQuoteCache realtimeQuote;
    private LinearLayout channelItemLayout;
    /**
     * Static, so entries outlive a single activity instance and are shared between instances.
     */
    static HashMap<String, HashMap<String, Object>> cachedValues = new HashMap<>();
    String cachedKey;

    FontFitTextView stockLastText;
    TextView subjectText;
    RelativeLayout block2Layout;
    RelativeLayout block1Layout;
    RelativeLayout centerLinearLayout;
    RelativeLayout centerRelativeLayout;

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
    private boolean isLongMode = true;
    EditText nameInput;
    public static int[] columnWidths;

    Q98_ActionPlanActivity.ActionPlanFlags actionPlanState;

    /**
     * Static, so every instance shares one lock pair: holders of the read lock may overlap, while
     * the write lock excludes all of them.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private static final Lock readLock = rwLock.readLock();
    private static final Lock writeLock = rwLock.writeLock();
    public static HashMap<String, String> actionPlanNames = new HashMap<>();
    /**
     * Evaluated once when the class loads; screener results overwrite it later.
     */
    public static int defaultPeriod = AlertScreener.getTodayDate();

    private List<String> completedSymbols = new ArrayList<>();

    PortfolioEntry commodityEntry;
    public boolean enabled = true;
    Double highPrice = Double.valueOf(0), fallbackValue = Double.valueOf(0);
    boolean isRefreshing = false;
    boolean bollingerEnabled = false;
    public static int panelDHeight = 0, panelBeHeight = 0, filterMode = 0, pageIndex = 0, pageSize = 0;
    /**
     * ARGB with alpha FF, red FF, green FF and blue 00, which is opaque yellow.
     */
    int positiveColor = 0xFFFFFF00;
    private static int channelIndex = 0;
    public static String defaultProfitValue = "15";
    public static String defaultLongPeriod = "8";
    int selectedColor = Color.parseColor("#EEFF41"), downColor = Color.parseColor("#EEFF41");
    androidx.appcompat.app.d alertDialog, channelDialog;
    Dialog confirmDialog;
    boolean isEditing = false;
    String dateFilter = "", lastSecondValue = "", industryFilter = "", lastFourthValue = "";
    public int selectedIndex = 0;
    int panelBbHeight = 0, endIndex = 0;

    private ArrayList<String> commodityKeyList;
    private String commodityId = "";

    FontFitTextView firstValueView;

    private RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(PortfolioEntry c) {
            // contains is a substring test: an entry whose key occurs anywhere inside commodityId
            // triggers the refresh, and all other entries are ignored.
            if(commodityId.contains(c.getKey())) {
                refreshQuoteOnUiThread();
                updateFlags();
                updateButtonStyles();
                refreshTextColors();
            }
        }
    };

    private AutoTradeManager.MessageListener messageListener = new AutoTradeManager.MessageListener() {
        @Override
        public void onMessage(final String message) {
            // The calling thread is not fixed here, so the reload is posted to the UI thread. The
            // message text is never read; any message triggers a full reload.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadStockManageData();
                    refreshPriceDisplay();
                }
            });
        }
    };

    private eq_paser.ScreenerListener screenerListener = new eq_paser.ScreenerListener() {
        @Override
        public void onResult(int conditionIndex, int pageStart, int pageEnd, int totalResult, List<eq_paser.resultitem> resultItems, String  sum) {
            // The end value of the latest result becomes the period shared by every instance,
            // replacing the date set at class load.
            defaultPeriod = pageEnd;
            Log.e("Dev", "更新提示  "+conditionIndex+":totalcount:" + totalResult);
            // Rows for this condition are deleted first, so each result replaces the previous set
            // instead of adding to it.
            AlertScreener.deleteDivergence(conditionIndex);

            for(int i = 0; i< resultItems.size(); i++){
                AlertScreener.insertDivergence(conditionIndex , resultItems.get(i).getCode(), pageEnd, totalResult);
            }
            // With no hits a row with an empty code is still written, so the condition keeps its
            // pageEnd and a zero count rather than having no row at all.
            if(totalResult == 0){
                AlertScreener.insertDivergence(conditionIndex , "", pageEnd, totalResult);
            }

            // screen the next condition, wrapping around after the last one
            if(conditionIndex < AlertScreener.conditions.length-1){
                scheduleScreen(conditionIndex + 1, true);
            }else if(conditionIndex==AlertScreener.conditions.length - 1){
                scheduleScreen(0, true);
            }
        }
    };
}
