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
import com.quadetec.android.quadetec.data.util.MessageListener;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import java.util.HashMap;

public class Q98_ActionPlan_Trade extends ParentActivity {

    /**
     * Static, so this one map is shared by every instance of the screen and lasts for the life of
     * the process, not of one activity. It is a plain HashMap with no synchronization, so reads
     * and writes should stay on one thread.
     */
    public static HashMap<String, HashMap<String, HashMap<String, Object>>> autoTradeSettings =
            new HashMap<String, HashMap<String, HashMap<String, Object>>>();
    int costType;
    FontFitTextView lastPriceView;
    int priority;
    PortfolioEntry stock;
    RealtimeQuoteCache quote;
    protected float lastPrice;
    ImageView cornerIcon;
    private FontFitTextView block2Item41;
    private FontFitTextView block2Item42;
    private FontFitTextView block2Item43;
    private FontFitTextView block2Item44;
    private FontFitTextView actionLabel;
    Activity activity;
    Q98_ActionPlanActivity.ActionPlanFlags actionPlanData;
    AlertConditionDb notifyDb4;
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
    private FontFitTextView block3Manual1;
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
    private LinearLayout block3_5_2Alt;
    private LinearLayout block2_5_2Alt;
    private LinearLayout block2_4_2Alt;
    private LinearLayout block3_4_2Alt;
    private LinearLayout linearBlock3_4_1;
    private LinearLayout linearBlock3_4_2;
    private LinearLayout linearBlock3_4_3;
    private LinearLayout linearBlock3_4_4;
    private LinearLayout linearBlock3_4_5;
    private LinearLayout linearBlock3_4_0;
    private LinearLayout block3_7_2Alt;
    private LinearLayout block2_3_2Alt;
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
     * Starts in long mode with auto trade on. Until these flags change, the message listener takes
     * the auto-trade refresh path.
     */
    private boolean isLong = true;
    private boolean isAutoTrade = true;
    private boolean bullishPriceValid = true;
    private boolean bearishPriceValid = true;
    /**
     * Starts empty, not null, so the contains() check in the item listener is safe before a stock
     * is set. While it is empty, only an item whose key is also empty would match.
     */
    private String stockCode = "";
    float profit = 0f;
    float loss = 0f;
    String gainText = "";
    String gainText2 = "";
    String bullishText = "";
    String bearishText = "";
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
    boolean dialogOpen = false;
    boolean inVolumeMode = false;
    float buyAmount = 0f;
    float orderAmount = 0f;
    public int orderCount = 0;

    // Refreshes the trade values and the details on the UI thread when a message arrives.
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(String msg) {
            // runOnUiThread posts the work to the UI thread, or runs it at once if already there.
            // This lets the views below be updated whatever thread delivers the message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only one of the two value refreshes runs for each message, chosen by the
                    // current mode.
                    if (isAutoTrade) {
                        refreshAutoTradeValues();
                    } else {
                        refreshManualTradeValues();
                    }
                    // The mode-specific values are recomputed before the detail text, the
                    // portfolio data, the notify thresholds and the prices are refreshed.
                    updateDetailsText();
                    loadPortfolioData();
                    // The thresholds are looked up by the cost type of the current stock code each
                    // time, so they follow a change of stock.
                    applyNotifyThresholds(getCostType(stockCode), stockCode);
                    refreshPrices();
                }
            });
        }
    };

    // Refreshes the prices when the updated item belongs to the current stock.
    private RealtimeQuoteCache.ItemUpdateListener itemListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(PortfolioEntry item) {
            // This is a substring match, not equality. A key that is part of the code also
            // triggers a refresh, so key "23" matches code "2330". A null key would throw here.
            if (stockCode.contains(item.getKey())) {
                refreshPrices2();
            }
        }
    };

    /**
     * The literal is in ARGB order: alpha ff (opaque), red ff, green ff, blue 00, which gives
     * opaque yellow.
     */
    int highlightColor = 0xffffff00;
    /**
     * Color.rgb always sets alpha to 255, so this color and the next are fully opaque.
     */
    int colorBuy = Color.rgb(236, 122, 161);
    int colorSell = Color.rgb(169, 208, 107);
}
