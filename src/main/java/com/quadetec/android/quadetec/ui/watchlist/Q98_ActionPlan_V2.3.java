package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.d;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.StockManageCash;
import com.quadetec.android.quadetec.data.portfolio.StockManagePortfolio;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.AutoTradeManager;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;

// Action-plan screen for one watchlist entry.
public class Q98_ActionPlan_V2 extends ParentActivity {

    public static boolean autoRefresh = true;

    public static HashMap<String, String> actionPlanNames = new HashMap<>();

    // Thread safety
    private static final Lock dataReadLock = Q98_ActionPlan_V2.dataLock.readLock();
    private static final Lock dataWriteLock = Q98_ActionPlan_V2.dataLock.writeLock();

    // Default notification parameters
    public static String defaultProfitValue = "15";
    public static String defaultLongPeriod = "8";

    // Views
    FontFitTextView lastPriceText;
    FontFitTextView amountView, extraFitText;
    FontFitTextView firstValueView, painStopText;
    FontFitTextView buyButton2, oValueText;
    FontFitTextView mainActionButton;
    FontFitTextView goalText;

    // Data
    WatchListNotifyStore conditionStore;
    PortfolioEntry commodityEntry;
    RealtimeQuoteCache realtimeQuote;

    // State
    private boolean isLongMode = true;
    private String commodityId = "";
    Double highPrice = 0d;
    Double fallbackValue = 0d;
    boolean isRefreshing = false;
    boolean bollingerEnabled = false;
    Activity activity;
    d channelDialog;
    String cachedKey;
    TextView labelTextB, labelTextC, labelTextF;
    TextView subjectText, dateText, codeText;
    TextView footerLabel, bullishLabel;
    private LinearLayout painStopLayout, painGainLayout;
    private LinearLayout bottomLeftRow, bottomRightRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.q98_k_action_plan_next_v2);
        activity = this;

        readIntentExtras();
        initViews();
        setupLayoutSizes();
        // This shares the map object from Q98_ActionPlanActivity rather than copying it, so
        // changes made through either name are seen by both.
        actionPlanNames = Q98_ActionPlanActivity.actionFlags;

        // Conditions are loaded before the header and plan are refreshed, because those read the
        // setting stored in settingsByCode.
        loadNotifyConditions();
        updateFlags();
        refreshHeader();
        refreshPlan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RealtimeQuoteCache.setUpdateListener(quoteListener);
        AutoTradeManager.setListener(refreshListener);
        eq_paser.setListener(searchListener);

        // This flag is set at the end of onActivityResult, which Android runs before onResume. A
        // return from a result therefore skips the indicator and colour work already done there,
        // and the flag is cleared for the next resume.
        if (!bollingerEnabled) {
            updateIndicatorViews();
            refreshTextColors();
        }
        refreshPriceDisplay();
        bollingerEnabled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listeners are static, so they are cleared on pause; otherwise a paused or destroyed
        // screen would keep getting quote, trade and screener callbacks.
        RealtimeQuoteCache.setUpdateListener((RealtimeQuoteCache.ItemUpdateListener) null);
        AutoTradeManager.setListener((AutoTradeManager.MessageListener) null);
        eq_paser.setListener((eq_paser.ScreenerListener) null);
        QuoteCache.setListener((QuoteCache.LoadListener) null);
        channelDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result code 0 and result code 1 trigger a reload; any other code leaves the screen
        // as it was. A result without an Intent is ignored.
        if (resultCode == 1 || resultCode == 0) {
            if (data == null) return;
            if (Quadetec.isTrendProduct()) {
                updateIndicatorViews();
            }
            isRefreshing = true;
            // This reloads the cost and remaining values for the current long/short side before
            // the prices are recalculated and redrawn.
            loadStockManageData();
            calcPrices(addToActionList(commodityId), commodityId);
            updateDivergenceIcons();
            refreshPriceDisplay();
            updateFlags();
            updateButtonStyles();
            refreshTextColors();
            NotifySetting nt = WiselyNotifySetting.settingsByCode.get(commodityId);
            try {
                // A missing setting, a missing buy price or non-numeric text all blank the button.
                // A buy price of zero also shows blank rather than "0".
                float fBuyPrice = Float.parseFloat(isLongMode ? nt.getLongBuyPrice() : nt.getShortBuyPrice());

                if (fBuyPrice != 0) {
                    mainActionButton.setText(PriceFormatter.format(commodityId, fBuyPrice));
                } else {
                    mainActionButton.setText("");
                }
            } catch (NumberFormatException e) {
                mainActionButton.setText("");
            } catch (NullPointerException e) {
                mainActionButton.setText("");
            }
            // Tells the onResume that follows to skip its own indicator and colour refresh.
            bollingerEnabled = true;
        }
    }

    // ==================== Data Loading ====================

    private void loadNotifyConditions() {
        if (conditionStore == null) {
            conditionStore = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
        }
        String code = commodityId;
        // The first visit for a commodity creates a default setting, but only if the commodity is
        // in the portfolio cache. Otherwise the method returns before loading conditions or stock
        // data.
        if (WiselyNotifySetting.settingsByCode.get(code) == null) {
            commodityEntry = PortfolioManager.cacheBySymbol.get(code);
            if (commodityEntry == null) return;
            NotifySetting newNs = new NotifySetting();
            newNs.setCode(code);
            newNs.initDefaults();
            newNs.setCommodityType(commodityEntry.getCommodityType());
            // US commodities are labelled by symbol; all others are labelled by name.
            if (commodityEntry.getMarket().toString().compareTo("US") == 0) {
                newNs.setDisplayName(commodityEntry.getSymbol().toString());
            } else {
                newNs.setDisplayName(commodityEntry.getName().toString());
            }
            // The new setting goes into both the list and the by-code map, so the two stay in
            // step.
            WiselyNotifySetting.settingList.add(newNs);
            WiselyNotifySetting.settingsByCode.put(code, newNs);
        }

        NotifySetting nt = WiselyNotifySetting.settingsByCode.get(code);
        if (nt == null) {
            loadStockManageData();
            return;
        }

        // Load long conditions
        dataReadLock.lock();
        Cursor cursor;
        try {
            cursor = conditionStore.queryCondition("WatchListNotifyCondition_long", code);
        } finally { dataReadLock.unlock(); }

        // Only the first row for the code is used; with no row the in-memory setting keeps its
        // current long values.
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

            // The trend-only columns are read only in the trend product. Elsewhere the locals keep
            // null, 0 and -1 (no action position), and they are never copied into the setting.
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
            // The cursor can be closed here because every value the rest of the block needs has
            // already been read out.
            cursor.close();

            nt.setLongGainValue(stgGainValue);
            nt.setLongStopValue(stgStopValue);
            nt.setLongTargetIn(target_in);
            nt.setLongTargetOut(target_out);
            // An empty loss or profit period falls back to the class defaults. Loss fields use
            // defaultLongPeriod and profit fields use defaultProfitValue, for both long and short.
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
                // The trend flags count any positive stored value as set, but the clicked flags
                // below need exactly 1. A stored 2 would therefore be true here and false there.
                nt.setLongPeakOverBullish(peakOverBullish1Clicked > 0);
                nt.setLongDipUnderBearish(dipUnderBearish1Clicked > 0);
                nt.setLongUpTrend(isPeakOverBullishClicked > 0);
                nt.setLongDownTrend(isDipUnderBearishClicked > 0);
                nt.setLongPainActionPosition(painActionPosition);
                nt.setLongStopValueClicked(stop_value_hasbeencilck == 1);
                nt.setLongGainValueClicked(gain_value_hasbeencilck == 1);
                nt.setLongBearishValueClicked(bearish_value_hasbeencilck == 1);
                nt.setLongBullishValueClicked(bullish_value_hasbeencilck == 1);
            }


            // Only _at_loss and _at_profit are written back with their defaults. The "_in"
            // variants are defaulted in memory only, so they stay empty in the table.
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
                        conditionStore.updateCondition("WatchListNotifyCondition_long", values, commodityId);
                    }
                } finally { dataWriteLock.unlock(); }
            }
        } else {
            cursor.close();
        }

        // Load short conditions
        dataReadLock.lock();
        try {
            cursor = conditionStore.queryCondition("WatchListNotifyCondition_short", code);
        } finally { dataReadLock.unlock(); }

        // The short table is handled the same way as the long one and uses the same defaults.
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
                        conditionStore.updateCondition("WatchListNotifyCondition_short", values, commodityId);
                    }
                } finally { dataWriteLock.unlock(); }
            }
        } else {
            cursor.close();
        }

        // Stock data loads last, after the setting is known to exist.
        loadStockManageData();
    }

    /**
     * The portfolio stores are opened for one side only: 0 for long and 1 for short. This must run
     * again whenever isLongMode changes, or the cost and remaining values stay on the old side.
     */
    private void loadStockManageData() {
        StockManagePortfolio stockmanage_sum = new StockManagePortfolio(activity, "stockmanage_sum", isLongMode ? 0 : 1);
        StockManageCash stockmanage_details = new StockManageCash(activity, "stockmanage_details", isLongMode ? 0 : 1);
        highPrice = stockmanage_sum.getCost(commodityId);
        fallbackValue = stockmanage_details.getRemainingPrice(commodityId);
        stockmanage_sum.close();
        stockmanage_details.close();
    }

    private void refreshHeader() {
        NotifySetting nt = WiselyNotifySetting.settingsByCode.get(commodityId);
        CommodityRepository cr = CommodityRepository.instance.lookup(commodityId);

        // The header goal text shows the exchange on the US market and the commodity name
        // everywhere else.
        if (Quadetec.isUsMarket()) {
            goalText.setText(cr.getExchange());
        } else {
            goalText.setText(cr.getName());
        }

        // The colours swap with the side: in long mode buyButton2 uses the up colour and
        // oValueText the down colour, and short mode reverses them.
        if (isLongMode) {
            buyButton2.setTextColor(ColorPalette.upTextColor);
            oValueText.setTextColor(ColorPalette.downTextColor);
        } else {
            buyButton2.setTextColor(ColorPalette.downTextColor);
            oValueText.setTextColor(ColorPalette.upTextColor);
        }

        refreshQuoteOnUiThread();

        refreshPriceDisplay();
        saveChartParams(commodityId, conditionStore);
        getActionType(commodityId);
        updateDivergenceIcons();
        // This catches every exception, so a missing setting or bad buy text leaves the button
        // blank.
        try {
            float fBuyPrice = Float.parseFloat(isLongMode? nt.getLongBuyPrice(): nt.getShortBuyPrice());
            if (fBuyPrice != 0) {
                mainActionButton.setText(PriceFormatter.format(commodityId, fBuyPrice));
            } else {
                mainActionButton.setText("");
            }
        } catch (Exception e) {
            mainActionButton.setText("");
        }
        updateFlags();
        // Update button styles
        updateButtonStyles();

        refreshTextColors();
    }


    private void refreshTextColors() {
        // Posted to the UI thread because it sets view colours and may be called from listener
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Levels crossed by the current price are shown in yellow, others in white
                NotifySetting ns = WiselyNotifySetting.settingsByCode.get(commodityId);
                // The entry and quote are filled lazily from the portfolio cache. Without a cached
                // entry, colours are left as they are.
                if (commodityEntry == null)
                    commodityEntry = PortfolioManager.cacheBySymbol.get(commodityId);
                if (commodityEntry == null) {
                    return;
                }

                if (realtimeQuote == null)
                    realtimeQuote = commodityEntry.quote;

                // All highlight backgrounds are reset first, so a level that no longer qualifies
                // loses any earlier highlight.
                painStopLayout.setBackgroundColor(Color.TRANSPARENT);
                painGainLayout.setBackgroundColor(Color.TRANSPARENT);
                bottomLeftRow.setBackgroundColor(Color.TRANSPARENT);
                bottomRightRow.setBackgroundColor(Color.TRANSPARENT);
                // A copy of the daily bars is taken, so the indexing below works on a fixed list.
                List<QuoteCache.PriceBar> loadedPriceBars_D = new ArrayList<>(commodityEntry.priceHistory.getBars(QuoteCache.Period.DAILY));
                if (isLongMode){
                    // Long mode: the gain level turns yellow only if it sits above the live price
                    // now, while yesterday's gain level sat below the previous close (the
                    // second-to-last daily bar). For example, gain 10.5 with price 10.2, and
                    // yesterday's gain 9.8 with previous close 10.0, gives yellow. Empty, "0" and
                    // "----" mean no level, and three or more daily bars are needed so the
                    // previous bar exists.
                    if (ns.getLongPainGain() == null || ns.getLongPainGain().equals("") || ns.getLongPainGain().equals("0") || ns.getLongPainYesterdayGain() == null || ns.getLongPainYesterdayGain().equals("") || loadedPriceBars_D.size() <= 2||ns.getLongPainGain().equals("----")||ns.getLongPainYesterdayGain().equals("----")) {
                        firstValueView.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getCurrentPrice() > 0 && Float.valueOf(ns.getLongPainGain()) > realtimeQuote.getCurrentPrice() && Float.valueOf(ns.getLongPainYesterdayGain()) < loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        firstValueView.setTextColor(Color.YELLOW);
                    }else {
                        firstValueView.setTextColor(Color.WHITE);
                    }
                    if (ns.getLongPainStop() == null || ns.getLongPainStop().equals("") || ns.getLongPainStop().equals("0") || ns.getLongPainYesterdayStop() == null || ns.getLongPainYesterdayStop().equals("") || loadedPriceBars_D.size() <= 2||ns.getLongPainStop().equals("----")||ns.getLongPainYesterdayStop().equals("----")) {
                        painStopLayout.setBackgroundColor(Color.TRANSPARENT);
                        painStopText.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getLongPainStop()) < realtimeQuote.getCurrentPrice()  && Float.valueOf(ns.getLongPainYesterdayStop()) > loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        painStopText.setTextColor(Color.YELLOW);
                    } else {
                        painStopLayout.setBackgroundColor(Color.TRANSPARENT);
                        painStopText.setTextColor(Color.WHITE);
                    }
                } else {
                    // Short mode swaps the fields: firstValueView shows the stop test and
                    // painStopText shows the gain test, the reverse of long mode.
                    if (ns.getShortPainStop() == null || ns.getShortPainStop().equals("") || ns.getShortPainStop().equals("0") || ns.getShortPainYesterdayStop() == null || ns.getShortPainYesterdayStop().equals("") || loadedPriceBars_D.size() <= 2||ns.getShortPainStop().equals("----")||ns.getShortPainYesterdayStop().equals("----")) {
                        firstValueView.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getShortPainStop()) < realtimeQuote.getCurrentPrice()  && Float.valueOf(ns.getShortPainYesterdayStop()) > loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        firstValueView.setTextColor(Color.YELLOW);
                    } else {
                        firstValueView.setTextColor(Color.WHITE);
                    }
                    if (ns.getShortPainGain() == null || ns.getShortPainGain().equals("") || ns.getShortPainGain().equals("0") || ns.getShortPainYesterdayGain() == null || ns.getShortPainYesterdayGain().equals("") || loadedPriceBars_D.size() <= 2||ns.getShortPainGain().equals("----")||ns.getShortPainYesterdayGain().equals("----")) {
                        painStopText.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getCurrentPrice() > 0 && Float.valueOf(ns.getShortPainGain()) > realtimeQuote.getCurrentPrice() && Float.valueOf(ns.getShortPainYesterdayGain()) < loadedPriceBars_D.get(loadedPriceBars_D.size() - 2).getClose()) {
                        painStopText.setTextColor(Color.YELLOW);
                    } else {
                        painStopText.setTextColor(Color.WHITE);
                    }
                }

                if (isLongMode){
                    // The bullish and bearish levels compare only against the live price; they
                    // have no yesterday or previous-close condition and need no daily bars.
                    if (ns.getLongPainBullish() == null || ns.getLongPainBullish().equals("") || ns.getLongPainBullish().equals("0")|| ns.getLongPainBullish().equals("----")) {
                        amountView.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getCurrentPrice() > 0 && Float.valueOf(ns.getLongPainBullish()) > realtimeQuote.getCurrentPrice()) {
                        amountView.setTextColor(Color.YELLOW);
                    } else {
                        amountView.setTextColor(Color.WHITE);
                    }
                    if (ns.getLongPainBearish() == null || ns.getLongPainBearish().equals("") || ns.getLongPainBearish().equals("0")|| ns.getLongPainBearish().equals("----")) {
                        extraFitText.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getLongPainBearish()) < realtimeQuote.getCurrentPrice()) {
                        extraFitText.setTextColor(Color.YELLOW);
                    } else {
                        extraFitText.setTextColor(Color.WHITE);
                    }
                } else {
                    if (ns.getShortPainBullish() == null || ns.getShortPainBullish().equals("") || ns.getShortPainBullish().equals("0")|| ns.getShortPainBullish().equals("----")) {
                        amountView.setTextColor(Color.WHITE);
                    } else if (realtimeQuote.getCurrentPrice() > 0 && Float.valueOf(ns.getShortPainBullish()) > realtimeQuote.getCurrentPrice()) {
                        amountView.setTextColor(Color.YELLOW);
                    } else {
                        amountView.setTextColor(Color.WHITE);
                    }
                    if (ns.getShortPainBearish() == null || ns.getShortPainBearish().equals("") || ns.getShortPainBearish().equals("0")|| ns.getShortPainBearish().equals("----")) {
                        extraFitText.setTextColor(Color.WHITE);
                    } else if (Float.valueOf(ns.getShortPainBearish()) < realtimeQuote.getCurrentPrice()) {
                        extraFitText.setTextColor(Color.YELLOW);
                    } else {
                        extraFitText.setTextColor(Color.WHITE);
                    }
                }
            }
        });
    }



}
