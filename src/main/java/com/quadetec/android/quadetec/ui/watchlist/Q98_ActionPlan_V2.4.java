package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;
import java.util.HashMap;

/**
 * Action plan screen for one commodity. Chart params and action plan names are static and keyed by
 * symbol, so they outlive any single instance of this screen.
 */
public class Q98_ActionPlan_V2 extends ParentActivity
{
    public static boolean autoRefresh = true;

    /**
     * Per-symbol chart params. Each value holds the chart_* Integer keys plus the alert flags
     * written by saveChartParams.
     */
    static HashMap<String, HashMap<String, Object> > cachedValues = new HashMap<>();

    public static HashMap<String, String> actionPlanNames = new HashMap<String, String>();

    Activity activity;

    RelativeLayout block2Layout;
    Q98_ActionPlanActivity.ActionPlanState actionPlanState;

    PortfolioEntry commodityEntry;
    RealtimeQuoteCache realtimeQuote;

    private boolean isLongMode = true;
    private String commodityId = "";

    Double highPrice = 0.0;
    Double fallbackValue = 0.0;

    int selectedColor = Color.parseColor("#EEFF41");
    int downColor = Color.parseColor("#EEFF41");
    boolean isEditing = false;

    String dateFilter = "";
    String lastSecondValue = "";
    String industryFilter = "";
    String lastFourthValue = "";

    FontFitTextView changeText;
    FontFitTextView mainActionButton;
    FontFitTextView buyButton2;
    FontFitTextView lossText;
    FontFitTextView closeText;
    FontFitTextView ratioText;
    FontFitTextView amountText;
    FontFitTextView countText;
    TextView codeText;
    TextView labelTextF;
    TextView footerLabel;
    FontFitTextView firstValueView;
    FontFitTextView painStopText;
    FontFitTextView extraFitText;
    FontFitTextView amountView;
    FontFitTextView epsText;

    private LinearLayout channelLayout;
    private LinearLayout channelItemLayout;

    private ImageView checkIcon;
    private ImageView crossAlertIcon;
    private ImageView biasAlertIcon;

    private void updateButtonStates()
    {
        // View changes are posted to the UI thread, so this may be called from any thread.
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

                // A pressed state uses the yellow pressed drawable. Buy and sell also switch to
                // black text while pressed and return to their palette colors when released.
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

    @Override
    public void onBackPressed()
    {
        Bundle bundle = new Bundle();

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The screen finishes directly instead of deferring to the default back handling.
        finish();
    }

    private void updateFlags()
    {
        NotifySetting notifySetting = WiselyNotifySetting.itemsByCode.get(commodityId);

        // The entry is looked up lazily and kept, so later calls skip the portfolio cache.
        if (commodityEntry == null)
            commodityEntry = PortfolioManager.cacheBySymbol.get(commodityId);

        // Without a state object or portfolio entry no flags are touched, and the previous values
        // stay.
        if (actionPlanState == null)
            return;

        if (commodityEntry == null)
			return;

        // The quote object is taken from the entry once and reused on later calls.
        if (realtimeQuote == null)
            realtimeQuote = commodityEntry.realtime;

		float price = realtimeQuote.getLastPrice();

		if(isLongMode){
			actionPlanState.mainActive = false;
			// In long mode the target fires at or above the last price. For example, target "12.5"
			// with price 12.0 makes main active. Null or empty strings count as unset, and a
			// non-numeric string throws NumberFormatException out of this method.
			if(notifySetting.getLongTargetPrice() != null && !notifySetting.getLongTargetPrice().equals("")
					&& price > 0 && Float.valueOf(notifySetting.getLongTargetPrice()) >= price
					&& Float.valueOf(notifySetting.getLongTargetPrice()) > 0)
			{
				actionPlanState.mainActive = true;
			}
		}else{
			actionPlanState.mainActive = false;
			// In short mode the comparison flips: the target must be at or below the last price.
			if(notifySetting.getShortTargetPrice() != null && !notifySetting.getShortTargetPrice().equals("")
					&& price > 0 && Float.valueOf(notifySetting.getShortTargetPrice()) <= price
					&& Float.valueOf(notifySetting.getShortTargetPrice()) > 0)
			{
				actionPlanState.mainActive = true;
			}
		}

        if (isLongMode) {
            // Buy and sell are evaluated only while highPrice is positive; otherwise both are
            // cleared.
            if (highPrice > 0)
            {
                actionPlanState.buyActive  = false;
                actionPlanState.sellActive = false;

                // Buy is checked before sell with else-if, so at most one flag is set. With lower
                // 10, upper 15 and price 12, only buy becomes active.
                if (notifySetting.getLongLowerBound() != null && !notifySetting.getLongLowerBound().equals("")
                        && Float.valueOf(notifySetting.getLongLowerBound()) != 0
                        && Float.valueOf(notifySetting.getLongLowerBound()) <= realtimeQuote.getLastPrice()
                        && realtimeQuote.getLastPrice() != 0)
                    actionPlanState.buyActive = true;
                else if (notifySetting.getLongUpperBound() != null && !notifySetting.getLongUpperBound().equals("")
                        && Float.valueOf(notifySetting.getLongUpperBound()) != 0
                        && Float.valueOf(notifySetting.getLongUpperBound()) >= realtimeQuote.getLastPrice()
                        && realtimeQuote.getLastPrice() != 0)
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

                // Short mode mirrors long mode: buy needs the upper bound to be at or above the
                // last price, and sell needs the lower bound to be at or below it. Buy still wins.
                if (notifySetting.getShortUpperBound() != null && !notifySetting.getShortUpperBound().equals("")
                        && Float.valueOf(notifySetting.getShortUpperBound()) != 0
                        && Float.valueOf(notifySetting.getShortUpperBound()) >= realtimeQuote.getLastPrice()
                        && realtimeQuote.getLastPrice() != 0)
                    actionPlanState.buyActive = true;
                else if (notifySetting.getShortLowerBound() != null && !notifySetting.getShortLowerBound().equals("")
                        && Float.valueOf(notifySetting.getShortLowerBound()) != 0
                        && Float.valueOf(notifySetting.getShortLowerBound()) <= realtimeQuote.getLastPrice()
                        && realtimeQuote.getLastPrice() != 0)
                    actionPlanState.sellActive = true;
            }
            else
            {
                actionPlanState.buyActive  = false;
                actionPlanState.sellActive = false;
            }
        }
	}

    private void updateChannelChart(final String symbol)
    {
            runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    try {
                    channelItemLayout.setGravity(Gravity.CENTER);
                    channelLayout.setBackgroundColor(Color.TRANSPARENT);
                    // The container is cleared first so repeated refreshes do not stack chart
                    // views.
                    channelItemLayout.removeAllViews();

                    if(Quadetec.isTrendProduct())
                    {
                        if(cachedValues.get(symbol) == null)
                            return;

                        // These casts assume every chart_* key was stored by saveChartParams. A
                        // missing key unboxes null and throws NullPointerException, which the
                        // IllegalStateException handler does not catch.
                        int funType = (Integer)cachedValues.get(symbol).get("chart_funType");
                        int type = (Integer)cachedValues.get(symbol).get("chart_type");
                        int chartId = (Integer)cachedValues.get(symbol).get("chart_id");

                        int funType1 = (Integer)cachedValues.get(symbol).get("chart_funType1");
                        int type1 = (Integer)cachedValues.get(symbol).get("chart_type1");
                        int chartId1 = (Integer)cachedValues.get(symbol).get("chart_id1");

                        // The last argument to createView marks which ids are present: 2 means
                        // both, 0 means only chartId, and 1 means only chartId1. When both are
                        // present, the background follows chartId alone.
                        if(chartId >= 0 && chartId1 >= 0)
                        {
                            channelItemLayout.addView(CandlestickData.createView(activity, funType, type, chartId, 20, 2));
                            // Ids 0 and 1 take selectedColor and ids 4 and 5 take downColor. Ids 2
                            // and 3 keep the transparent background set above.
                            if(chartId == 0 || chartId == 1)
                                channelLayout.setBackgroundColor(selectedColor);
                            if(chartId == 4 || chartId ==5)
                                channelLayout.setBackgroundColor(downColor);
                        }
                        else if(chartId >= 0)
                        {
                            channelItemLayout.addView(CandlestickData.createView(activity, funType, type, chartId,20, 0));
                            if(chartId == 0 || chartId == 1)
                                channelLayout.setBackgroundColor(selectedColor);
                            if(chartId == 4 || chartId ==5)
                                channelLayout.setBackgroundColor(downColor);
                        }
                        else if(chartId1 >= 0)
                        {
                            channelItemLayout.addView(CandlestickData.createView(activity, funType, type, chartId1, 20, 1));
                            if(chartId1 == 0 || chartId1 == 1)
                                channelLayout.setBackgroundColor(selectedColor);
                            if(chartId1 == 4 || chartId1 ==5)
                                channelLayout.setBackgroundColor(downColor);
                        }

                        // INVISIBLE keeps the row's space in the layout, unlike GONE.
                        if (chartId < 0 && chartId1 < 0)
                            channelItemLayout.setVisibility(View.INVISIBLE);
                        else
                            channelItemLayout.setVisibility(View.VISIBLE);

                    }
                    }catch (IllegalStateException e) {
                        Log.d("test","!!!!!!!!!!!!!");
                    }

                }
            });
    }

    private void saveChartParams(String symbol, WatchListNotifyStore camor) {
        // Re-entrancy guard. A nested call returns before the try block, so only the outer call
        // resets isEditing in finally, including after the early return on a missing entry.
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

            // Long and short conditions live in separate tables, and the mode picks which one is
            // updated.
            String tableName = isLongMode
                    ? "WatchListNotifyCondition_long"
                    : "WatchListNotifyCondition_short";
            entry.dataStore.getItems().size();

            boolean isAlert = false;
            // Patterns 2 and 3 are shown but do not raise the strategy alert flag
            boolean flagStrategyAlert = true;
            // funType stays 2 for trend products and funType1 is set to match; the other branch
            // sets both to 0.
            int funType = 2;
            int funType1;
            int chartId;
            int chartId1;

            // Alert check: patterns 6..11 first, then 12..17
            if (Quadetec.isTrendProduct()){
                chartId = -1;
                // Indices 6..11 map to chartId 0..5. For example, a divergence at index 8 gives
                // chartId 2, which clears flagStrategyAlert. The first hit wins; if nothing hits,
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
                    // This range is searched only when 6..11 had no hit. Indices 12..17 map to
                    // chartId1 0..5, so index 15 gives chartId1 3.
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
                funType = 0;
                funType1 = 0;
                chartId = 0;
                chartId1 = 0;
            }

            // An inactive service clears isAlert after detection, so no price is written and
            // strategyAlert is not raised. The chart ids found above are still cached.
            if (!Client.getAuthManager().getAccountInfo().getServiceStatus().isServiceActive())
                isAlert = false;

            if (isAlert && !Quadetec.isTrendProduct()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_target_in", Float.valueOf(entry.realtime.getLastPrice()));
                camor.updateRows(tableName, contentValues, "_commodityID=?", new String[]{symbol});
            }

            // This only ever raises strategyAlert. Nothing in this method lowers it again.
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
            // This replaces any earlier params for the symbol. updateChannelChart casts the six
            // chart_* values to Integer, so each must be stored as an Integer.
            cachedValues.put(symbol, chartParams);
        } finally {
            isEditing = false;
        }
    }

    private void updateDivergenceIcons()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String[] values = null;
                if(actionPlanNames == null)
                    return;

                // The map's lock is held while reading. This only excludes writers that lock the
                // same object.
                synchronized (actionPlanNames)
                {
                    if(actionPlanNames != null){
                        if(actionPlanNames.containsKey(commodityId))
                        {
                            // The value is colon-separated and must have at least six fields, or
                            // indexing throws ArrayIndexOutOfBoundsException. Fields 0/1 select
                            // the divergence icons, 2/3 the cross icons and 5/4 the bias icons,
                            // each shown as "1".
                            values = actionPlanNames.get(commodityId).split(":");

                            // Each mode checks its own side's field first. For example,
                            // "1:1:0:0:0:0" shows divergenct_long in long mode and
                            // divergence_short in short mode.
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
        String code = commodityId;
        if(code == null)
            return;
        // Symbols without a notify setting are skipped, so the views keep their earlier text and
        // colors.
        if(!WiselyNotifySetting.itemsByCode.containsKey(code))
            return;

        // Non-trend products leave the indicator views unchanged.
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

            // The stored fields follow the value, not the view. dateFilter always holds the buy
            // text and lastSecondValue the sell text, while the views swap by mode.
            if(isLongMode)
            {
                WiselyNotifySetting.itemsByCode.get(code).clearLongAlerts();

                if(WiselyNotifySetting.itemsByCode.get(code).isLongDivergenceA())
                    closeText.setTextColor(trendlinechart.riseColor);
                else
                    closeText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isLongDivergenceB())
                    ratioText.setTextColor(trendlinechart.fallColor);
                else
                    ratioText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isLongBiasA())
                    amountText.setTextColor(trendlinechart.highlightColor);
                else
                    amountText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isLongBiasB())
                    countText.setTextColor(trendlinechart.markColor);
                else
                    countText.setTextColor(Color.WHITE);

                // A null or "0" text shows blank and stores "". A negative text arrives here
                // already turned into "----" and is stored that way.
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
                    closeText.setTextColor(trendlinechart.fallColor);
                else
                    closeText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isShortDivergenceB())
                    ratioText.setTextColor(trendlinechart.riseColor);
                else
                    ratioText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isShortBiasA())
                    amountText.setTextColor(trendlinechart.highlightColor);
                else
                    amountText.setTextColor(Color.WHITE);

                if(WiselyNotifySetting.itemsByCode.get(code).isShortBiasB())
                    countText.setTextColor(trendlinechart.markColor);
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
        // Null passes through unchanged. For example, "-3.2" becomes "----" and "4.1" is returned
        // as is.
        if(value != null && value.startsWith("-"))
            return "----";

        return value;
    }
}
