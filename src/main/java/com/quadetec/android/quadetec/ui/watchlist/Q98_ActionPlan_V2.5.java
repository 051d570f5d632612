package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;

import java.util.ArrayList;

public class Q98_ActionPlan_V2 extends ParentActivity {
    public static boolean autoRefresh = true;
    /**
     * These statics are written by the layout listeners in setupLayoutSizes, in px: panelDHeight
     * is block1Layout's height, panelBeHeight block22Layout's, filterMode block23Layout's,
     * pageIndex costItemText's height, and pageSize firstValueView's width. Being static, they
     * hold whatever the last laid-out instance measured and remain after it is gone.
     */
    public static int panelDHeight = 0;
    public static int panelBeHeight = 0;
    public static int filterMode = 0;
    public static int pageIndex = 0;
    public static int pageSize = 0;
    RelativeLayout block1Layout, centerLinearLayout, centerRelativeLayout;
    SharedPreferences preferences;
    String cachedKey;
    private MainButton confirmButton;
    private ListViewHeadScroll headScrollFirst, headScrollList2, detailHeaderScroll;
    private LinearLayout columnLayout1, columnLayout2, columnLayout3, columnLayout4, hiddenLayout1, halfWidthLayout, columnLayout5, columnLayout6,
            columnLayout7, columnLayout8, columnLayout9, columnLayout10;
    PortfolioEntry portfolioEntry;
    RealtimeQuoteCache realtimeQuote;
    private LinearLayout panelBbLayout, block22Layout, block23Layout;
    private LinearLayout painStopLayout, painGainLayout, bottomLeftRow, bottomRightRow, hiddenLayout2;
    private LinearLayout profitLayout, lossLayout, channelLayout;
    private LinearLayout crossAlertLayout, divergenceAlertLayout, biasAlertLayout;
    private ArrayList<String> commodityKeyList; // Intent extra "CommodityKeyArrayId"
    FontFitTextView priceText;
    FontFitTextView changeText;
    FontFitTextView changePercentText;
    FontFitTextView costItemText;
    FontFitTextView buyButton2;
    FontFitTextView lossText;
    TextView dateText;
    TextView labelTextB;
    TextView labelTextC;
    TextView codeText;
    TextView labelTextE;
    TextView labelTextF;
    TextView footerLabel;
    TextView bullishLabel;
    FontFitTextView firstValueView;
    FontFitTextView painStopText;
    FontFitTextView extraFitText;
    private boolean isLongMode = true; // Intent extra "shortOrlong": true = 多頭 (long), false = 空頭 (short)
    private String commodityId = ""; // Intent extra "CommodityKeyId"
    Double highPrice = 0.0, fallbackValue = 0.0;
    public int selectedIndex = 0;
    int panelBbHeight = 0;

    private void refreshPriceDisplay() {
        // The entry and quote are filled lazily from the cache. If the symbol is not cached yet,
        // the method returns without touching any view.
        if (portfolioEntry == null) {
            portfolioEntry = PortfolioManager.cacheBySymbol.get(commodityId);
        }
        if (portfolioEntry == null) return;
        if (realtimeQuote == null) {
            realtimeQuote = portfolioEntry.quote;
        }
        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(commodityId);
        if (highPrice <= 0.0) {          
            confirmButton.setVisibility(View.GONE);
            costItemText.setVisibility(View.INVISIBLE);
            // The confirm button is hidden first and shown again only while autoRefresh is set.
            // INVISIBLE keeps the cost text's space in the layout, unlike GONE.
            if (autoRefresh) {
                confirmButton.setVisibility(View.VISIBLE);
            }
        	
            // If the reference value cannot be parsed, the exception is swallowed and value stays
            // 0.
            float value = 0.0f;
            try {
                if (isLongMode) {
                    value = Float.parseFloat(notifySetting.getLongReferenceValue());
                } else {
                    value = Float.parseFloat(notifySetting.getShortReferenceValue());
                }
            } catch (Exception e) {
            }
            
            if (isLongMode) {
                // A stored -1 means the percentage is unset. The defaults shown are +15.0%
                // take-profit and -8.0% stop-loss for long, with the signs swapped for short.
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

            // With no cost price, cost is passed as 0.0 and the plan targets come from the
            // reference value.
            updatePlanTargets(notifySetting, 0.0, value, commodityId, realtimeQuote);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            costItemText.setVisibility(View.VISIBLE);
            int persistedPrice = getCostSource(commodityId);
            // Only whether getCostSource returns zero matters here. Zero selects fallbackValue and
            // any other result selects highPrice; the int itself is never used as a price.
            double costPrice = persistedPrice == 0 ? fallbackValue : highPrice.doubleValue();
            // A cost of exactly 0 shows "----". Otherwise it is shown with two decimals, e.g. 12.3
            // becomes "12.30".
            costItemText.setText(costPrice == 0.0 ? "----" : String.format("%.2f", costPrice));
            // In this branch the reference value is passed as 0, so the targets come from the cost
            // price.
            updatePlanTargets(notifySetting, costPrice, 0.0f, commodityId, realtimeQuote);
        }
    }

    private void refreshQuoteOnUiThread() {
        // Views may only be changed on the UI thread. Posting the whole refresh there lets this
        // method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cache is re-read on every refresh and both fields are replaced, so a later
                // refreshPriceDisplay works on the same entry and quote.
                portfolioEntry = PortfolioManager.cacheBySymbol.get(commodityId);
                if (portfolioEntry == null) {
                    return;
                }
                realtimeQuote = portfolioEntry.quote;
                float priceChange = realtimeQuote.getLastPrice() - realtimeQuote.getReferencePrice();
                // The percentage is parsed back from the formatted strings, so it is computed from
                // the rounded change and reference. Those parses need all three strings to differ
                // from "----".
                if (!PriceFormatter.formatChange(priceChange, commodityId).equals("----") &&
                    !PriceFormatter.formatPrice(commodityId, realtimeQuote.getReferencePrice()).equals("----") &&
                    !PriceFormatter.formatPrice(commodityId, realtimeQuote.getLastPrice()).equals("----")) {
                    priceText.setText(PriceFormatter.formatPrice(commodityId, realtimeQuote.getLastPrice()));
                    changeText.setText(PriceFormatter.formatChange(priceChange, commodityId));
                    changePercentText.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(priceChange, commodityId)),
                            Float.parseFloat(PriceFormatter.formatPrice(commodityId, realtimeQuote.getReferencePrice())), true, true));
                } else {
                    priceText.setText("----");
                    changeText.setText("----");
                    changePercentText.setText("----");
                }
                priceText.setTextColor(Color.WHITE);
                applyPriceColor(realtimeQuote, changeText, 0);
                applyPriceColor(realtimeQuote, changePercentText, 0);
            }
        });
    }

    private void applyPriceColor(RealtimeQuoteCache quote, TextView textView, int explicitColor) {
        // explicitColor 0 means the text color follows the price move
        float current = quote.getLastPrice();
        // A last price of exactly 0 is treated as no trade yet. It gets blue text on a transparent
        // background, and the limit prices are not consulted.
        if (current == 0.0f) {
            textView.setTextColor(0xFF0000FF); // Color.BLUE
            textView.setBackgroundColor(ColorPalette.transparentColor);
            return;
        }

        float ref  = quote.getReferencePrice();
        float lock = quote.getLimitUpPrice();
        float down = quote.getLimitDownPrice();

        // Limits are matched by exact float equality. At limit-up or limit-down the text is white
        // on the up or down color, and explicitColor is ignored.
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
    
    private void setupLayoutSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int fullWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Integer division, e.g. 1080 px gives 270 per quarter and 540 per half. At 1081 px four
        // quarters cover 1080 and 1 px is left over.
        int quarterWidth = fullWidth / 4;
        
        footerLabel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // selectedIndex holds footerLabel's last laid-out width in px. The loop below
                // compares against it.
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
                // All eight labels take the size that made footerLabel fit, so they stay equal to
                // one another.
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
        
        // These listeners run on every layout pass and only copy the new size into the static
        // field.
        firstValueView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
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
        // GONE takes no space, so the four quarter-width columns in this row add up to fullWidth.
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
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(halfWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        centerLinearLayout.setLayoutParams(lp);
        
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        centerRelativeLayout.setLayoutParams(rp);
        
        profitLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        lossLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        channelLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        crossAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        divergenceAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        biasAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // If extras exist but lack "shortOrlong", the mode becomes false (short). If there are
            // no extras at all, it becomes true (long).
            isLongMode = extras.getBoolean("shortOrlong", false);
            commodityId = extras.getString("CommodityKeyId", "");
            commodityKeyList = extras.getStringArrayList("CommodityKeyArrayId");
            SharedPreferences prefs = getSharedPreferences("q98_action_plan", Activity.MODE_PRIVATE);
            // "BtnMoreDown" keeps the last mode opened. It is written only when it differs, and
            // the read default of true means a first open in long mode writes nothing. apply()
            // stores the value asynchronously.
            if (prefs.getBoolean("BtnMoreDown", true) != isLongMode) {
                prefs.edit().putBoolean("BtnMoreDown", isLongMode).apply();
            }
        } else {
            isLongMode = true;
        }
    }
}
