/*
 * Sets a text view to a deal or closed label for the portfolio's default item by comparing the
 * current time, shifted to the market's time zone, with that item's trading session bounds. The
 * bounds come from SymbolLookup when it recognizes the symbol plus exchange, otherwise from the
 * market's registered sessions. Today's date is packed into one integer so it can be compared with
 * the quote's trade date.
 */
package com.quadetec.android.quadetec.ui.util;
import android.text.format.Time;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.market.session.MarketRegistry;
import com.quadetec.android.quadetec.data.commodity.SymbolLookup;
import com.quadetec.android.quadetec.data.commodity.TradingSession;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.q98.R;
import java.util.Calendar;
import java.util.List;

public class InfoMsg extends LinearLayout {

    /**
     * Overwritten with the default entry's realtime quote on every call that gets past the
     * item-order check.
     */
    RealtimeQuoteCache quote;

    public void setDealOrCloseTextView(TextView selectedTextView) {
        Calendar c = Calendar.getInstance();
        Time now = new Time("GMT+8");
        now.setToNow();

        String firstSymbol = PortfolioManager.getDefaultItem();
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(firstSymbol);
        //stop here if the item order is 0
        if (entry.getItemOrder() == 0) {
            return;
        }
        quote = entry.realtime;
        int date = quote.getTradeDate();
        // Sessions are looked up by the entry's item order. Only the first two are read, and at
        // least one must exist when the symbol lookup misses.
        List<TradingSession> tss = MarketRegistry.get(entry.getItemOrder()).getTradingSessions();
        boolean include = SymbolLookup.findSymbol(entry.getSymbol() + entry.getExchange(), entry.getItemOrder());
        //第一區間開始 end
        int trade1_Start = 0;
        int trade1_End = 0;
        int trade2_End = 0;

        if (include) {
            trade1_Start = SymbolLookup.getFirstStart();
            trade1_End = SymbolLookup.getFirstEnd();
            SymbolLookup.getSecondStart();
            trade2_End = SymbolLookup.getSecondEnd();

        } else {
            trade1_Start = tss.get(0).getStart();
            if (tss.size() == 1) {
                trade1_End = tss.get(0).getEnd();
                // A zero second end makes the third branch below impossible, so a single-session
                // market goes straight from deal to closed at the first end.
                trade2_End = 0;
            } else {
                trade1_End = tss.get(0).getEnd();
                tss.get(1).getStart();
                trade2_End = tss.get(1).getEnd();
            }
        }


        //--------------------------------------------對時區--------------------------------------//
        //普通時間用的時區

        int timeZone = 0;
        // Target offsets are in milliseconds. Other markets keep 0, which is UTC.
        if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
            timeZone = 8 * 60 * 60 * 1000;
        } else if (Quadetec.isUsMarket()) {
            timeZone = -5 * 60 * 60 * 1000;
        }
        // Shifts the calendar by whole hours so its fields read market-local time. For example, a
        // device at UTC+0 watching Taiwan gets (28800000 - 0) / 3600000 = 8 hours added.
        if (c.getTimeZone().getRawOffset() != timeZone) {
            if (c.getTimeZone().getRawOffset() > timeZone) {
                c.add(Calendar.HOUR_OF_DAY, -((c.getTimeZone().getRawOffset() - timeZone) / 3600000));
                c.get(Calendar.HOUR_OF_DAY);

            } else {
                c.add(Calendar.HOUR_OF_DAY, (timeZone - c.getTimeZone().getRawOffset()) / 3600000);
                c.get(Calendar.HOUR_OF_DAY);

            }
        }
        //--------------------------------------------對時區--------------------------------------//

        int currentHour = c.get(Calendar.HOUR_OF_DAY);//HOUR現在時間
        int currentMinute = c.get(Calendar.MINUTE);//MINUTE現在時間
        int currentMonth = c.get(Calendar.MONTH) + 1;//MONTH現在時間
        int currentDay = c.get(Calendar.DAY_OF_MONTH);//DAY現在時間
        int currentYear = c.get(Calendar.YEAR) - 1960;//YEAR現在時間

        // Packs the day into bits 0-4, the month into bits 5-8 and years since 1960 from bit 9.
        // For example, 15 March 2024 gives 15 + 96 + 64*512 = 32879. The equality test below only
        // holds if getTradeDate uses the same packing.
        int currentYMD = currentDay + (currentMonth << 5) + (currentYear << 9);
        // Minutes since midnight, the unit the session bounds are compared in.
        int currentHM = currentHour * 60 + currentMinute;

        //由高至低的去分別,一直往下做下去
        if (currentHM < trade1_Start && date == currentYMD) {
            selectedTextView.setText(R.string.InfoMsg_deal);
            Log.i("time", "第一區間" + "\t" + "成交");
        } else if (currentHM >= trade1_Start && currentHM < trade1_End) {
            selectedTextView.setText(R.string.InfoMsg_deal);
            Log.i("time", "第二區間" + "\t" + "成交");
        } else if (currentHM >= trade1_End && currentHM < trade2_End) {
            selectedTextView.setText(R.string.InfoMsg_deal);
            Log.i("time", "第三區間" + "\t" + "成交");
        } else if (currentHM >= trade2_End || currentHM >= trade1_End) {
            selectedTextView.setText(R.string.InfoMsg_end);
            Log.i("time", "收盤");
        }
    }
}
