/*
 * Runs a pattern screen when the broadcast arrives, but only for a logged-in user whose service
 * authority allows strategy alerts. The work runs on a new background thread, so onReceive returns
 * right after starting it. The thread packs today's date, asks AlertScreener for the
 * pattern-search stocks for that date, and passes them to PatternScreener.startUpdate for a
 * daily-period update.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.Calendar;
import java.util.List;

public class CandlestickAlertReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CAM", "start CAM");
        if(Client.isLoggedIn()
                && Client.getAuthManager().getServiceInfo().getAuthority().isStrategyAlert()
                ) {
            new Thread(new Runnable() {
                public void run() {
                    Calendar c = Calendar.getInstance();
                    // Calendar.MONTH counts from zero, so one is added before packing; March
                    // therefore packs as month 3.
                    int date = SystemUtils.packDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
                    List<PatternScreener.StockItem> selectedStocks = AlertScreener.getStockItems(date, AlertScreener.SearchType.PATTERN);
                    PatternScreener.startUpdate(Quadetec.appContext(), QuoteCache.Period.DAILY, selectedStocks, date);
                }
            }).start();
        }
    }
}
