package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.Commodity;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Q98_ActionPlan_Trade extends ParentActivity {
    private boolean isLong = true;
    private boolean isAutoTrade = true;
    private String stockCode = "";
    String gainText = "";
    String gainText2 = "";
    String bullishText = "";
    String bearishText = "";
    int painGainValue = 0;
    int painStopValue = 0;
    int painBullishVolume = 0;
    int painBearishVolume = 0;
    int prePriceVolume = 0;
    boolean inVolumeMode = false;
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
    Activity activity;
    FontFitTextView fitLabel;

    /**
     * Returns the order volume for stock_name as text. Mode 0 starts from the stored stop price,
     * mode 1 derives the stop from the average cost after the order, and tab 1 mirrors tab 0 with
     * the signs flipped.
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
        // Any tab other than 0 or 1 leaves tempStoAction at 0.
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

        AlertConditionDb alertDb = new AlertConditionDb(context, "db_NotifyAndAlertCondition");
        alertDb.loadConditions(tempStoAction);
        SortedMap<String, AlertConditionDb.ConditionInfo> map = new TreeMap();
        AlertConditionDb.ConditionInfo conditionInfo = alertDb.new ConditionInfo();
        map = alertDb.getConditionMap();

        // Without a stored condition for the stock, PrisePL and pl_percent both stay 0.
        if (map.containsKey(stock_name)) {
            conditionInfo = (AlertConditionDb.ConditionInfo) map.get(stock_name);
            String tempStoStop = String.valueOf(conditionInfo.stopValue);

            pl_percent = conditionInfo.atLoss;

            BigDecimal b1 = new BigDecimal(tempStoStop);
            PrisePL = b1.doubleValue();
        }
        if (mode == 0) {
            if (tab_num == 0) {
                // In mode 0, a stop pl_percent below action_value replaces the stored stop only
                // when action_value exceeds the remaining price. For example, pl_percent 5 and
                // action_value 100 give 95.
                if (action_value > remainPrice) {
                    PrisePL = (1.0D - pl_percent / 100.0D) * action_value;
                }
            }
            else if ((tab_num == 1) && (action_value < remainPrice)) {
                PrisePL = (1.0D + pl_percent / 100.0D) * action_value;
            }
        }
        float stk_closePrice = 0.0F;

        if (PortfolioManager.cacheBySymbol.containsKey(stock_name)) {
            RealtimeQuoteCache quotes = PortfolioManager.cacheBySymbol.get(stock_name).realtime;
            stk_closePrice = quotes.getLastPrice();
            // A zero last price falls back to the previous close. If both are zero, or the symbol
            // is not cached, the method returns "".
            if (stk_closePrice == 0.0F)
                stk_closePrice = quotes.getPrevClose();
        }
        if (stk_closePrice == 0.0F) {
            return "";
        }
        Commodity commodity = Commodity.cache.setName(stock_name);
        // Volumes are only computed when action_value and the current price show the same text at
        // display precision. For TW, 52.345 and 52.349 both show "52.34", so they match. Any
        // mismatch returns "".
        if (!formatPrice(commodity, stk_closePrice).equals(formatPrice(commodity, action_value))) {
            return "";
        }
        Object PosA_db = new PositionManager(context, "stockmanage_sum", tab_num);
        List<Position> pos = ((PositionManager) PosA_db).loadPositions();

        int size = pos.size();
        double buy_realized_sum = 0.0D;
        double buy_unrealized_sum = 0.0D;
        double sell_realized_sum = 0.0D;
        double sell_unrealized_sum = 0.0D;

        int int_OpenVolume = 0;

        double int_OpenCost = 0.0D;
        // With no positions, cash_sum is only the cash total, and the open volume and cost stay 0.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PositionData plData = (PositionData) pos.get(i);

                String stockCode = plData.a();

                double openCost = plData.c();

                int openVolume = plData.b();
                if (Quadetec.isTaiwanMarket()) {
                    // Taiwan volumes are scaled by 1000 here and divided back just before the
                    // result is formatted.
                    openVolume *= 1000;
                }
                // If the stock appears in more than one position, the last matching entry supplies
                // the open volume and cost.
                if (stockCode.equals(stock_name)) {
                    int_OpenVolume = openVolume;
                    int_OpenCost = openCost;
                }
                double closeCost = plData.e();

                int closeVolume = plData.d();
                if (Quadetec.isTaiwanMarket()) {
                    closeVolume *= 1000;
                }
                double closePrice = plData.f();

                double closingPrice = 0.0D;

                // A symbol with no cached quote contributes with a closing price of 0.
                if (PortfolioManager.cacheBySymbol.containsKey(stockCode)) {
                    closingPrice = PortfolioManager.cacheBySymbol.get(stockCode).realtime.getLastPrice();
                }
                double PL_All_Order = 0.0D;
                double PL_Order = 0.0D;

                switch (tab_num) {
                case 0:
                    PL_All_Order = (closingPrice - openCost) * openVolume;
                    PL_Order = (closePrice - closeCost) * closeVolume;
                    break;
                case 1:
                    // Tab 1 negates P/L, so a price rising above cost counts as a loss.
                    PL_All_Order = -((closingPrice - openCost) * openVolume);
                    PL_Order = -((closePrice - closeCost) * closeVolume);
                }

                String s_PL_All_Order = NumberFormats.formatPrice(PL_All_Order, false);

                String s_PL_Order = NumberFormats.formatPrice(PL_Order, false);

                switch (tab_num) {
                case 0:
                    // "----" cannot be parsed by BigDecimal. When either formatted value is
                    // "----", both P/L values for this position count as zero.
                    if ((s_PL_All_Order.equals("----")) || (s_PL_Order.equals("----"))) {
                        s_PL_All_Order = "0";
                        s_PL_Order = "0";
                    }
                    String s_CashRealized_Sum = String.valueOf(buy_realized_sum);
                    String s_CashUnrealized_Sum = String.valueOf(buy_unrealized_sum);
                    // The running sums add the formatted P/L strings, so each position adds at the
                    // precision formatPrice returns.
                    BigDecimal b1 = new BigDecimal(s_CashRealized_Sum);
                    BigDecimal b2 = new BigDecimal(s_PL_Order);
                    BigDecimal b3 = new BigDecimal(s_CashUnrealized_Sum);
                    BigDecimal b4 = new BigDecimal(s_PL_All_Order);
                    buy_realized_sum = Double.valueOf(b1.add(b2).toString()).doubleValue();
                    buy_unrealized_sum = Double.valueOf(b3.add(b4).toString()).doubleValue();
                    break;
                case 1:
                    if ((s_PL_All_Order.equals("----")) || (s_PL_Order.equals("----"))) {
                        s_PL_All_Order = "0";
                        s_PL_Order = "0";
                    }
                    String s_CashRealized_Sum1 = String.valueOf(sell_realized_sum);
                    String s_CashUnrealized_Sum1 = String.valueOf(sell_unrealized_sum);
                    BigDecimal b11 = new BigDecimal(s_CashRealized_Sum1);
                    BigDecimal b21 = new BigDecimal(s_PL_Order);
                    BigDecimal b31 = new BigDecimal(s_CashUnrealized_Sum1);
                    BigDecimal b41 = new BigDecimal(s_PL_All_Order);
                    sell_realized_sum = Double.valueOf(b11.add(b21).toString()).doubleValue();
                    sell_unrealized_sum = Double.valueOf(b31.add(b41).toString()).doubleValue();
                }
            }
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
                // This is the first volume estimate, using the stored stop price. For example,
                // with no open position, cash_sum 100000, action_value 100, PrisePL 95 and close
                // 100: (2000 - 0) / (102 - 95 - 2) = 400. A zero denominator gives an infinite or
                // NaN quotient, which the int cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE
                // or 0.
                order_volume1_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost - PrisePL)) / (action_value * 1.02D - PrisePL - stk_closePrice * 0.02D));

                // An estimate below 1000, including a negative one, falls back to the
                // percent-based formula. Otherwise the estimate is checked against the stop
                // derived from the new average cost.
                Rtemp1 = (int) (order_volume1_temp / 1000.0D);
                if (Rtemp1 <= 0) {
                    order_volume2_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost * (pl_percent / 100.0D))) / (action_value * (0.02D + pl_percent / 100.0D) - stk_closePrice * 0.02D));

                    order_volume = order_volume2_temp;
                }
                else {
                    // This is the average cost after adding the estimated volume. The branch is
                    // entered only with an estimate of at least 1000, so the divisor is positive
                    // when the open volume is not negative.
                    double temp_adjaverage = (int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp);

                    actionPrice = temp_adjaverage * (1.0D - pl_percent / 100.0D);
                    // When the close is already below the stop from the new average, the close
                    // itself is used as the stop and the volume is recomputed.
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
                order_volume1_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (PrisePL - int_OpenCost)) / (PrisePL - 1.02D * action_value + stk_closePrice * 0.02D));

                Rtemp1 = (int) (order_volume1_temp / 1000.0D);
                if (Rtemp1 <= 0) {
                    order_volume2_temp = (int) ((cash_sum * 0.02D - int_OpenVolume * (int_OpenCost * (pl_percent / 100.0D))) / (action_value * (pl_percent / 100.0D - 0.02D) + stk_closePrice * 0.02D));

                    order_volume = order_volume2_temp;
                }
                else {
                    double temp_adjaverage = (int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp);

                    actionPrice = temp_adjaverage * (pl_percent / 100.0D + 1.0D);
                    // This mirrors the tab 0 check. A close above the stop from the new average
                    // replaces the stop and the volume is recomputed.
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
            if (Quadetec.isTaiwanMarket()) {
                order_volume = (int) (order_volume / 1000.0D);
            }
            // A negative volume is shown as "0". The "----" check applies only to non-negative
            // volumes.
            if (order_volume < 0) {
                s_cash_sum = "0";
            }
            else {
                s_cash_sum = String.valueOf(order_volume);

                // When the current price and action_value lie on opposite sides of PrisePL, the
                // volume is replaced by "----".
                if ((stk_closePrice >= PrisePL) && (action_value < PrisePL)) {
                    s_cash_sum = "----";
                }
                else if ((stk_closePrice < PrisePL) && (action_value >= PrisePL))
                    s_cash_sum = "----";
            }
        }
        else {
            int order_volume;
            if (mode == 1) {
                int order_volume1_temp = 0;

                int order_volume2_temp = 0;
                double temp_adjaverage;
                if (tab_num == 0) {
                    order_volume = (int) ((cash_sum * 0.02D - int_OpenVolume * (pl_percent / 100.0D * int_OpenCost)) / (action_value * (pl_percent / 100.0D + 0.02D) - stk_closePrice * 0.02D));

                    temp_adjaverage = (int_OpenCost * int_OpenVolume + order_volume * action_value) / (int_OpenVolume + order_volume);

                    order_volume1_temp = order_volume;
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
                if (tab_num == 0) {
                    // PrisePL is replaced by the stop derived from the average cost after the
                    // order. The "----" check below therefore compares against this derived value,
                    // not the stored one.
                    PrisePL = ((int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp)) * (1.0D - pl_percent / 100.0D);
                }
                else if (tab_num == 1) {
                    PrisePL = ((int_OpenCost * int_OpenVolume + order_volume1_temp * action_value) / (int_OpenVolume + order_volume1_temp)) * (pl_percent / 100.0D + 1.0D);
                }
                // The division comes after PrisePL, because the average-cost formula needs the
                // unscaled volume. int truncation drops the remainder, so 2500 becomes 2.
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
                // Any mode other than 0 or 1 gives "----".
                s_cash_sum = "----";
            }
        }
        return s_cash_sum;
    }

    public String formatPrice(Commodity comm, double price)
    {
        // 0, NaN and infinite prices all show as "----", so two such prices compare equal as text.
        if ((price == 0.0D) || (Double.isNaN(price)) || (Double.isInfinite(price)))
            return "----";
        String s_price;
        double r_price;
        // The TW and US codes are checked before the market type, so those codes use their own
        // precision bands even for forex.
        if (comm.getCode().toString().compareTo("TW") == 0) {
            if (price < 1000.0D) {
                // Prices are truncated, not rounded. The small addend absorbs binary
                // representation error, so 12.34 stored as 12.33999... still gives 1234.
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
            if (price < 10000.0D) {
                r_price = Math.floor((price + 0.0001F) * 100.0D);

                r_price /= 100.0D;
                s_price = String.format("%.2f", new Object[] { Double.valueOf(r_price) });
            } else {
                // US prices from 10000 up to 100000 keep one decimal, with a larger addend than
                // the two-decimal band.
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

    public boolean isNumeric(String val)
    {
        if ((val == null) || (val.equals((""))))
            return false;
        // Only ASCII digits match, so "-1" and "1.5" are rejected. The empty string is already
        // excluded above.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(val).matches();
    }

    private void showExitConfirm() {
        // OK runs saveSettings. Cancel finishes the activity without saving.
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity);
        builder.withTitle((CharSequence) getResources().getString(AppResources.StringRes.Q98K_auto_trade));
        builder.withMessageRes(getResources().getString(AppResources.StringRes.settingConnection_settingDiff));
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

    @Override
    public void onBackPressed()
    {
        if (isAutoTrade)
        {
            Bundle extras = new Bundle();
            Intent backIntent = new Intent();
            backIntent.putExtras(extras);
            // Result code 1 is set before the dialog is shown, so it is in place on whichever path
            // finishes the activity.
            setResult(1, backIntent);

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
            // In volume mode, back returns to the main panel instead of leaving the activity.
            showMainPanel();
            refreshEditPanel();
        } else {
            finish();
        }
    }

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
        // The price whose volume is largest is chosen. isLong swaps which fields feed each slot.
        int maxItem = ((Integer)Collections.max(Arrays.asList(new Integer[] { Integer.valueOf(prePriceVolume), Integer.valueOf(value), Integer.valueOf(bullish_value), Integer.valueOf(bearish_value) }))).intValue();
        if (maxItem <= 0) {
            return 0.0F;
        }
        // Text that is empty or not a number gives 0, as do all-non-positive volumes.
        try {
            // Ties go to the first slot in this order: prePrice, value, bullish, bearish.
            if ((prePriceVolume == maxItem) && 
                    (stockCode != null)) {
                NotifySetting item = (NotifySetting)WiselyNotifySetting.itemsByCode.get(stockCode);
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

    public static float calculateBoundedPrice(double dref_closePrice, float acturePrice, float plPercent_v1, float plPercent_v2, float prePrice, boolean isLong)
    {
        // The reference close is narrowed to float, so all later comparisons use float precision.
        float ref_closePrice = (float)dref_closePrice;
        float var;
        if (isLong) {
            float short_plLimitUpPrice = (1.0F - plPercent_v1 / 100.0F) * ref_closePrice;

            var = (1.0F - plPercent_v1 / 100.0F) * acturePrice;

            // For example, with ref 100, v1 5 and v2 10, actual 115 passes the threshold and var
            // is 109.25. A prePrice of 112 raises var to 112, while a prePrice of 108 leaves
            // 109.25. An actual of 105 gives 95.
            if (acturePrice >= (1.0F + plPercent_v2 / 100.0F) * ref_closePrice) {
                if (var <= prePrice) {
                    // With prePrice 0, this branch is reached only when var is at most 0, and the
                    // result falls back to the limit price.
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

            // For example, with ref 100, v1 5, v2 10 and actual 85, var is 89.25. A prePrice of 88
            // lowers var to 88, while a prePrice of 90 leaves 89.25.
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
