/*
 * Watches realtime quote updates for the symbols in WiselyNotifySetting.watchItems and turns
 * range, profit and loss, volume, action-plan and screener conditions into sounds, notifications
 * and, in trend builds, AutoTradeManager calls. onCreate registers quoteListener with
 * RealtimeQuoteCache and onDestroy removes it. Each update is matched to its NotifySetting by key
 * and checked for being a fresh quote of today. It is then sent either to the range, profit/loss
 * and volume checks or, in trading-system mode, to checkActionPlan and checkCandlestickAlerts.
 * Many once-per-crossing rules keep a notified or traded flag on the symbol's RealtimeQuoteCache,
 * set when the rule fires and cleared when the condition lapses. Alert text is gathered in
 * lastAlertName and lastAlertText and posted from short-lived threads by notifyRunnable or
 * AlertNotifier, which also keeps a dated alert history in the ActionPlanAlert preferences.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.NotificationHelper;
import com.quadetec.android.quadetec.data.alert.AlertMonitor;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreener;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.AutoTradeManager;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The service calls startForeground in onCreate with id 1001. The alert group summary uses the
 * separate id 1002, so posting a summary does not replace the foreground notification.
 */
public class WiselyNotifyService extends Service {
    /**
     * Set to the service itself in onCreate. Every preference, ringtone and notification builder
     * below goes through it, so none of them can run before onCreate has finished.
     */
    Context context;
    /**
     * Held by watchlistListener around a whole batch of alerts, with watchItems locked inside it
     * for each alert. Code that needs both locks should take them in that same order.
     */
    public static Object settingsLock = new Object();
    /**
     * Static, so it can be handed to AlertMonitor without a service instance. For each AlertItem
     * it updates at most one setting: the first one whose portfolio id equals the item's alert id.
     */
    public static final AlertMonitor.AlertListener watchlistListener = new AlertMonitor.AlertListener() {
        @Override
        public void onAlerts(List<AlertMonitor.AlertItem> list) {
            // An empty watchlist returns before any lock is taken, and refreshListener is not
            // called in that case.
            if (WiselyNotifySetting.watchItems.size() == 0) {
                return;
            }
            // Taken for the whole list, so two deliveries of alerts are merged one after the other
            // rather than interleaved.
            synchronized (settingsLock) {
                for (AlertMonitor.AlertItem alertItem : list) {
                    // watchItems is locked once per alert, inside settingsLock; quoteListener
                    // takes the same watchItems lock while it reads and updates settings.
                    synchronized (WiselyNotifySetting.watchItems) {
                        for (NotifySetting setting : WiselyNotifySetting.watchItems) {
                            Integer portfolioId = setting.getPortfolioId();
                            // A portfolio id of 0 means it has not been resolved yet. It is looked
                            // up from the portfolio cache by key and stored on the setting, so once
                            // found the lookup is not repeated.
                            if (setting.getPortfolioId().intValue() == 0) {
                                // A key with no cache entry skips this setting for this alert. Its
                                // id stays 0 and is looked up again on the next alert.
                                PortfolioEntry cachedEntry = PortfolioManager.cacheBySymbol.get(setting.getKey());
                                if (cachedEntry == null) {
                                    continue;
                                }
                                portfolioId = cachedEntry.getPortfolioIndex();
                                setting.setPortfolioId(portfolioId);
                            }
                            // compareTo is used here as an equality test on the boxed id. A
                            // setting whose id differs is skipped, so only a setting tied to the
                            // alert's portfolio goes on.
                            if (portfolioId.compareTo(Integer.valueOf(alertItem.getAlertId())) != 0) {
                                continue;
                            }
                            // Map the alert index to its slot in the enabled-alert flags
                            int alertIndex = alertItem.getIndex();
                            int flagIndex = 0;
                            // Indexes 0 to 2, and any value outside 3 to 30, fall to default and
                            // use flag slot 0. Slot 1 takes 3 to 6, and most other slots pair two
                            // indexes. For example, 11 gives slot 2 and 24 gives slot 10.
                            switch (alertIndex) {
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    flagIndex = 1;
                                    break;
                                case 7:
                                case 11:
                                    flagIndex = 2;
                                    break;
                                case 8:
                                case 12:
                                    flagIndex = 3;
                                    break;
                                case 9:
                                case 13:
                                    flagIndex = 4;
                                    break;
                                case 10:
                                case 14:
                                    flagIndex = 5;
                                    break;
                                case 15:
                                case 17:
                                    flagIndex = 6;
                                    break;
                                case 16:
                                case 18:
                                    flagIndex = 7;
                                    break;
                                case 19:
                                case 20:
                                    flagIndex = 8;
                                    break;
                                case 21:
                                case 22:
                                    flagIndex = 9;
                                    break;
                                case 23:
                                case 24:
                                    flagIndex = 10;
                                    break;
                                case 25:
                                case 26:
                                    flagIndex = 11;
                                    break;
                                case 27:
                                case 28:
                                    flagIndex = 12;
                                    break;
                                case 29:
                                case 30:
                                    flagIndex = 13;
                                    break;
                                default:
                                    break;
                            }
                            // When the slot's flag is off, nothing is recorded, but the break
                            // below still ends the search. A later setting with the same portfolio
                            // id is therefore not tried.
                            if (WiselyNotifySetting.alertFlags[flagIndex]) {
                                // The value is written at the position of this index in the
                                // setting's index list, which keeps the two lists aligned. A new
                                // index is appended first, so indexOf then finds its slot. The
                                // item's value is also stored as the last alert time.
                                if (setting.getAlertIndexes().contains(Integer.valueOf(alertItem.getIndex()))) {
                                    setting.setAlertValue(setting.getAlertIndexes().indexOf(Integer.valueOf(alertItem.getIndex())), alertItem.getValue());
                                    setting.setLastAlertTime(alertItem.getValue());
                                } else {
                                    setting.addAlertIndex(alertItem.getIndex());
                                    setting.setAlertValue(setting.getAlertIndexes().indexOf(Integer.valueOf(alertItem.getIndex())), alertItem.getValue());
                                    setting.setLastAlertTime(alertItem.getValue());
                                }
                            }
                            // Stops at the first setting that matched the portfolio id, whether or
                            // not its flag was on.
                            break;
                        }
                    }
                }
            }
            // Called on the thread that delivered the alerts, after both locks have been released.
            if (WiselyNotifyService.refreshListener != null) {
                WiselyNotifyService.refreshListener.onRefresh();
            }
        }
    };
    /**
     * Created lazily in checkNotifyCondition and used only to record the last check time per
     * symbol.
     */
    PreferenceStore alertStore;
    /**
     * Created lazily by buildConditionText to supply candlestick signal names.
     */
    private CandlestickData candlestickData;
    /**
     * Set from the quote cache's max value at the start of each checkActionPlan pass.
     * AlertNotifier threads read it when they run, to date the stored alert history.
     */
    private int currentDate;
    AlertMonitor dataManager;
    /**
     * Posts one notification built from whatever lastAlertName and lastAlertText hold when the
     * thread runs, not what they held when it was started.
     */
    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            AudioManager audioManager = (AudioManager) WiselyNotifyService.this.getSystemService(Context.AUDIO_SERVICE);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(WiselyNotifyService.this);
            Intent intent = new Intent(WiselyNotifyService.this, PortfolioActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("notify", 999);
            // Request code 0 and an equal intent each time mean every notification from this
            // runnable opens PortfolioActivity through the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(WiselyNotifyService.this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The title is the time text kept in lastAlertName, for example "9:05 ". The body is
            // the comma-joined list of names and outcomes for that minute.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(WiselyNotifyService.this.context, "quadetec.alert").setContentTitle(WiselyNotifyService.lastAlertName).setContentText(WiselyNotifyService.this.lastAlertText).setSmallIcon(Quadetec.getAlertIconRes()).setContentIntent(pendingIntent).setGroup("com.quadetec.ALERT");
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.build();
            }
            // The assignment leaves auto-cancel as the only flag, so tapping the notification
            // dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = WiselyNotifyService.lastAlertName + " " + WiselyNotifyService.this.lastAlertText;
            // Vibration is added only when the ringer is on vibrate. No sound is set here because
            // the callers play their own ringtone before starting this runnable.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            // Each alert gets a fresh id from NotificationHelper, so alerts stack instead of
            // replacing one another.
            notificationManager.notify(NotificationHelper.nextNotificationId(), notification);
            // From Android N on, a group summary under the fixed id 1002 is posted or replaced so
            // the stacked alerts fold into one group. GROUP_ALERT_CHILDREN leaves sound and
            // vibration to the child notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationManager.notify(1002, new NotificationCompat.Builder(WiselyNotifyService.this.context, "quadetec.alert").setContentTitle(WiselyNotifyService.lastAlertName).setContentText(WiselyNotifyService.this.lastAlertText).setSmallIcon(Quadetec.getAlertIconRes()).setGroup("com.quadetec.ALERT").setGroupSummary(true).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN).build());
            }
        }
    };
    /**
     * Created on first use in checkNotifyCondition and then reused; setBars replaces its bars on
     * every call.
     */
    EquationScreener equationScreener;
    /**
     * Last signal count per symbol key, shared by the long and short condition checks. A change in
     * this count is what re-arms a condition alert.
     */
    HashMap<String, Integer> lastResultMap;
    /**
     * Created closed in onCreate and opened in onDestroy.
     */
    private ConditionVariable stopSignal;
    /**
     * onTransact only delegates to Binder, so a bound client gets nothing beyond what the base
     * Binder handles.
     */
    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    /**
     * Holds the latest query result from checkNotifyCondition, which closes it before going on.
     */
    Cursor cursor;
    /**
     * Opened lazily on the condition database named in checkNotifyCondition and kept for the life
     * of the service.
     */
    WatchListNotifyStore notifyDb;
    /**
     * Started on its own thread after each quote update, so the quote delivery thread does not
     * wait for the refresh callback.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (WiselyNotifyService.refreshListener != null) {
                WiselyNotifyService.refreshListener.onRefresh();
            }
        }
    };
    /**
     * Registered with RealtimeQuoteCache in onCreate and cleared in onDestroy. It is called with
     * the PortfolioEntry whose realtime data changed.
     */
    private final RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(PortfolioEntry portfolioEntry) {
            // Q98F builds skip every quote-driven check, including the refresh at the end.
            if (Quadetec.isQ98FProduct()) {
                return;
            }
            // Read on every update, so a change to Time_Range takes effect with the next quote.
            // The default, 6, matches none of checkAlertType's cases, which turns the range alerts
            // off.
            int timeRange = WiselyNotifyService.this.context.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE).getInt("Time_Range", 6);
            String key = portfolioEntry.getKey();
            RealtimeQuoteCache realtimeQuoteCache = portfolioEntry.realtime;
            // The device clock is shifted to the market zone: UTC-5 for US builds through
            // getDisplayOffset, and UTC+8 otherwise through offsetHours. For example, a device at
            // UTC+8 running a US build moves back 13 hours.
            Calendar marketTime = Calendar.getInstance();
            if (Quadetec.isUsMarket()) {
                marketTime.add(Calendar.HOUR_OF_DAY, WiselyNotifyService.this.getDisplayOffset());
            } else {
                marketTime.add(Calendar.HOUR_OF_DAY, WiselyNotifyService.this.offsetHours(8));
            }
            // Calendar months count from 0, hence the plus one.
            int month = marketTime.get(Calendar.MONTH) + 1;
            int day = marketTime.get(Calendar.DAY_OF_MONTH);
            String monthText = "" + month;
            String dayText = "" + day;
            if (month < 10) {
                monthText = "0" + month;
            }
            if (day < 10) {
                dayText = "0" + day;
            }
            // This string has to match PriceFormatter.formatDate for the same day, or no alert
            // passes the freshness test. Month 3 and day 7 become "03" and "07", with the year
            // last for the plain US builds and first otherwise, as the trade entry's dates are.
            String today = Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant() ? monthText + "/" + dayText + "/" + marketTime.get(Calendar.YEAR) : marketTime.get(Calendar.YEAR) + "/" + monthText + "/" + dayText;
            // Minutes since midnight in market time. At 10:30 this gives 630, and a tick count of
            // 629 still passes the test below because 629 + 1 >= 630.
            int nowMinutes = (marketTime.get(Calendar.HOUR_OF_DAY) * 60) + marketTime.get(Calendar.MINUTE);
            // The lock keeps watchlistListener from changing settings while this pass reads and
            // updates them.
            synchronized (WiselyNotifySetting.watchItems) {
                // There is no break after a match, so every setting carrying this key is checked
                // on each update.
                for (NotifySetting next : WiselyNotifySetting.watchItems) {
                    if (next.getKey().compareTo(key) == 0) {
                        // Alerts only fire for a quote of today that is at most a minute old
                        if (!Quadetec.isTradingSystemMode()) {
                            // The range check runs before the freshness test, so it can sound and
                            // post on a stale quote or one from another day. Its result of 1, -1
                            // or 0 is stored as the setting's signal.
                            next.setSignal(WiselyNotifyService.this.checkAlertType(realtimeQuoteCache, timeRange, next));
                            if (PriceFormatter.formatDate(realtimeQuoteCache.getMaxValue()).compareTo(today) == 0 && realtimeQuoteCache.getTickCount() + 1 >= nowMinutes) {
                                WiselyNotifyService.this.checkPriceAlerts(portfolioEntry.realtime.getClosePrice(), next, realtimeQuoteCache);
                            }
                            // An empty threshold means no volume alert. lastVolume is updated
                            // before the freshness test, so a deal count first seen on a stale
                            // quote is not alerted when that same count arrives again. A threshold
                            // that does not parse throws NumberFormatException out of this
                            // listener.
                            if (!next.getVolumeThreshold().equals("") && Float.valueOf(next.getVolumeThreshold()).floatValue() <= portfolioEntry.realtime.getDealCount() && next.getLastVolume() != portfolioEntry.realtime.getDealCount()) {
                                next.setLastVolume(portfolioEntry.realtime.getDealCount());
                                if (PriceFormatter.formatDate(realtimeQuoteCache.getMaxValue()).compareTo(today) == 0 && realtimeQuoteCache.getTickCount() + 1 >= nowMinutes) {
                                    WiselyNotifyService.this.notifyVolumeAlert(next);
                                }
                            }
                        } else if (PriceFormatter.formatDate(realtimeQuoteCache.getMaxValue()).compareTo(today) == 0 && realtimeQuoteCache.getTickCount() + 1 >= nowMinutes && Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan()) {
                            WiselyNotifyService.this.checkActionPlan(portfolioEntry.realtime.getClosePrice(), next, realtimeQuoteCache);
                            WiselyNotifyService.this.checkCandlestickAlerts(portfolioEntry.realtime.getClosePrice(), next, realtimeQuoteCache);
                        }
                    }
                }
            }
            // Started after the lock is released, on every update, whether or not any setting
            // matched the key.
            new Thread((ThreadGroup) null, WiselyNotifyService.this.refreshRunnable).start();
        }
    };
    /**
     * Static, so it is shared across service instances. When it is set, it is called after alert
     * merges and after quote updates.
     */
    private static RefreshListener refreshListener;
    /**
     * Receives the symbol key when the screener's signal count for that symbol changes.
     */
    private static AlertCallback alertCallback;
    /**
     * Time text of the alert being built, as returned by currentTimeText.
     */
    static CharSequence alertTime;
    /**
     * Static time text for the minute of the latest alert. It serves as the notification title and
     * is compared with alertTime to decide whether to append to lastAlertText or replace it.
     */
    static String lastAlertName = "";
    /**
     * Comma-joined names and outcomes of the alerts posted in the minute held by lastAlertName.
     * notifyAlert replaces it with a single line.
     */
    String lastAlertText = "";
    /**
     * Joined signal names from buildConditionText, read by checkActionPlan right after
     * checkNotifyCondition returns.
     */
    String alertDescription = "";

    @Override
    public void onCreate() {
        // The foreground start comes first, so the service is promoted before any other work is
        // done.
        startForeground(1001, NotificationHelper.buildLoginNotification(this));
        this.dataManager = AlertMonitor.getInstance();
        this.context = this;
        this.stopSignal = new ConditionVariable(false);
        // Only a non-default range is pushed to RealtimeQuoteCache; with 6 the quote mode is left
        // as it is.
        int timeRange = this.context.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE).getInt("Time_Range", 6);
        if (timeRange != 6) {
            setTimeRange(timeRange);
        }
        PortfolioManager.onUpdate();
        // Registered last, after context is set, because the listener reads context on its first
        // call.
        RealtimeQuoteCache.setFilteredListener(this.quoteListener);
    }

    @Override
    public void onDestroy() {
        // Opens stopSignal, then unhooks the quote listener so no further updates reach this
        // instance.
        this.stopSignal.open();
        RealtimeQuoteCache.setFilteredListener((RealtimeQuoteCache.ItemUpdateListener) null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Passes the range unchanged to RealtimeQuoteCache.setQuoteMode. onCreate calls it only when
     * the saved value is not 6.
     */
    public void setTimeRange(int timeRange) {
        RealtimeQuoteCache.setQuoteMode(timeRange);
    }

    /**
     * rangeIndex picks one of six high/low range pairs, 0 to 5. Any other value returns 0 and plays no
     * sound.
     */
    public int checkAlertType(RealtimeQuoteCache realtimeQuoteCache, int rangeIndex, NotifySetting notifySetting) {
        // Each index sends its own pair of values, together with the close price, to
        // checkBuySellAlerts. The chosen pair acts as the high and low bounds of the range test.
        if (rangeIndex == 0) {
            return checkBuySellAlerts(realtimeQuoteCache.getPairOneFirst(), realtimeQuoteCache.getPairOneSecond(), realtimeQuoteCache.getClosePrice(), notifySetting);
        }
        if (rangeIndex == 1) {
            return checkBuySellAlerts(realtimeQuoteCache.getPairTwoFirst(), realtimeQuoteCache.getPairTwoSecond(), realtimeQuoteCache.getClosePrice(), notifySetting);
        }
        if (rangeIndex == 2) {
            return checkBuySellAlerts(realtimeQuoteCache.getPairThreeFirst(), realtimeQuoteCache.getPairThreeSecond(), realtimeQuoteCache.getClosePrice(), notifySetting);
        }
        if (rangeIndex == 3) {
            return checkBuySellAlerts(realtimeQuoteCache.getPairFourFirst(), realtimeQuoteCache.getPairFourSecond(), realtimeQuoteCache.getClosePrice(), notifySetting);
        }
        if (rangeIndex == 4) {
            return checkBuySellAlerts(realtimeQuoteCache.getPairFiveFirst(), realtimeQuoteCache.getPairFiveSecond(), realtimeQuoteCache.getClosePrice(), notifySetting);
        }
        if (rangeIndex != 5) {
            return 0;
        }
        return checkBuySellAlerts(realtimeQuoteCache.getPairSixFirst(), realtimeQuoteCache.getPairSixSecond(), realtimeQuoteCache.getClosePrice(), notifySetting);
    }

    /**
     * Returns the alert history kept by AlertNotifier. While that history is empty, for example
     * right after saveAlertDate has cleared it, the no-notification string is returned instead.
     */
    public static String getAlertText(Context ctx) {
        String alertText = ctx.getSharedPreferences("ActionPlanAlert", Context.MODE_PRIVATE).getString("AlertText", "");
        if (alertText.length() == 0) {
            return ctx.getString(AppResources.StringRes.no_notification);
        }
        return alertText;
    }

    /**
     * Clears the history and records the new date only when the date is later than the stored one,
     * with 0 used when none is stored. An equal or earlier date leaves both unchanged.
     * AlertNotifier appends to the history only while the quote date equals this stored date.
     */
    public static void saveAlertDate(Context ctx, int date) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("ActionPlanAlert", Context.MODE_PRIVATE);
        if (date > sharedPreferences.getInt("AlertDate", 0)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("AlertText", "");
            edit.putInt("AlertDate", date);
            edit.apply();
        }
    }

    /**
     * Formats the hour without padding and the minute with padding, followed by a space, so 9:05
     * gives "9:05 ". It also records 9 * 60 + 5 = 545 as the setting's last alert time.
     */
    private CharSequence currentTimeText(NotifySetting notifySetting) {
        String minuteText;
        if (Calendar.getInstance().get(Calendar.MINUTE) < 10) {
            minuteText = "0" + Calendar.getInstance().get(Calendar.MINUTE);
        } else {
            minuteText = "" + Calendar.getInstance().get(Calendar.MINUTE);
        }
        notifySetting.setLastAlertTime((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60) + Calendar.getInstance().get(Calendar.MINUTE));
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + minuteText + " ";
    }

    /**
     * Profit fires when the price reaches or passes the profit level. Loss fires when a nonzero
     * price falls strictly below the loss level. An empty level string turns either check off. The
     * cache's profit and loss flags make each alert fire once per crossing and are cleared once
     * the price is back on the other side. Ring1 is the profit tone and Ring2 the loss tone. A
     * level that does not parse throws NumberFormatException to the caller.
     */
    private void checkPriceAlerts(float price, NotifySetting notifySetting, RealtimeQuoteCache realtimeQuoteCache) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE);
        RingtoneManager ringtoneManager = new RingtoneManager(this.context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        ringtoneManager.stopPreviousRingtone();
        String profitText = this.context.getResources().getString(AppResources.StringRes.WatchList_Profit);
        String lossText = this.context.getResources().getString(AppResources.StringRes.WatchList_Lost);
        if (notifySetting.getProfitPrice().compareTo("") != 0 && price >= Float.valueOf(notifySetting.getProfitPrice()).floatValue()) {
            // The time text is taken even when this alert has already fired, so the setting's last
            // alert time is updated on every qualifying quote.
            alertTime = currentTimeText(notifySetting);
            Ringtone ringtone = ringtoneManager.getRingtone(ringtoneManager.getRingtonePosition(Uri.parse(sharedPreferences.getString("Ring1", ""))));
            if (!realtimeQuoteCache.isProfitNotified()) {
                if (ringtone != null) {
                    try {
                        ringtone.play();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                realtimeQuoteCache.setProfitNotified(true);
                // Within the same minute as the last alert, this outcome is appended once to the
                // comma list; two symbols at 9:05 give "A <profit label>,B <profit label>". A new
                // minute starts the list over.
                synchronized (this.lastAlertText) {
                    if (alertTime.equals(lastAlertName)) {
                        if (this.lastAlertText.equals("")) {
                            this.lastAlertText = notifySetting.getName().toString() + " " + profitText;
                        } else if (!this.lastAlertText.contains(notifySetting.getName().toString() + " " + profitText)) {
                            this.lastAlertText += "," + notifySetting.getName().toString() + " " + profitText;
                        }
                    } else {
                        lastAlertName = "" + alertTime;
                        this.lastAlertText = notifySetting.getName().toString() + " " + profitText;
                    }
                    // The runnable reads the shared fields only when its thread runs, so a later
                    // alert in the same minute can change the text before it is posted.
                    new Thread((ThreadGroup) null, this.notifyRunnable).start();
                }
            }
        } else {
            // Re-arms the profit alert once the price drops back below the level or the level is
            // cleared.
            realtimeQuoteCache.setProfitNotified(false);
        }
        // A price of 0 is treated as no quote, so it never counts as below the loss level.
        if (notifySetting.getLossPrice().compareTo("") != 0 && price != 0.0f && price < Float.valueOf(notifySetting.getLossPrice()).floatValue()) {
            alertTime = currentTimeText(notifySetting);
            Ringtone ringtone2 = ringtoneManager.getRingtone(ringtoneManager.getRingtonePosition(Uri.parse(sharedPreferences.getString("Ring2", ""))));
            if (!realtimeQuoteCache.isLossNotified()) {
                if (ringtone2 != null) {
                    try {
                        ringtone2.play();
                    } catch (NullPointerException e2) {
                        e2.printStackTrace();
                    }
                }
                realtimeQuoteCache.setLossNotified(true);
                synchronized (this.lastAlertText) {
                    if (alertTime.equals(lastAlertName)) {
                        if (this.lastAlertText.equals("")) {
                            this.lastAlertText = notifySetting.getName().toString() + " " + lossText;
                        } else if (!this.lastAlertText.contains(notifySetting.getName().toString() + " " + lossText)) {
                            this.lastAlertText += "," + notifySetting.getName().toString() + " " + lossText;
                        }
                    } else {
                        lastAlertName = "" + alertTime;
                        this.lastAlertText = notifySetting.getName().toString() + " " + lossText;
                    }
                    new Thread((ThreadGroup) null, this.notifyRunnable).start();
                }
            }
        } else {
            realtimeQuoteCache.setLossNotified(false);
        }
    }

    /**
     * Returns 1 and plays Ring1 when the price is above high, returns -1 and plays Ring2 when it
     * is below low, and returns 0 otherwise. If either bound is at or below zero there is no
     * range, and 0 is returned without a sound. With high 105 and low 95, a price of 106 gives 1,
     * 100 gives 0 and 94 gives -1. No notified flag is kept, so every call outside the range plays
     * the tone and starts a notification again.
     */
    private int checkBuySellAlerts(float high, float low, float price, NotifySetting notifySetting) {
        if (high <= 0.0f || low <= 0.0f) {
            return 0;
        }
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE);
        RingtoneManager ringtoneManager = new RingtoneManager(this.context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        ringtoneManager.stopPreviousRingtone();
        if (price > high) {
            alertTime = currentTimeText(notifySetting);
            Ringtone ringtone = ringtoneManager.getRingtone(ringtoneManager.getRingtonePosition(Uri.parse(sharedPreferences.getString("Ring1", ""))));
            if (ringtone != null) {
                try {
                    ringtone.play();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Text is merged by minute in the same way as in checkPriceAlerts, using a fixed
            // suffix that marks the upper break.
            synchronized (this.lastAlertText) {
                if (alertTime.equals(lastAlertName)) {
                    if (this.lastAlertText.equals("")) {
                        this.lastAlertText = notifySetting.getName().toString() + "買進";
                    } else if (!this.lastAlertText.contains(notifySetting.getName().toString() + "買進")) {
                        this.lastAlertText += "," + notifySetting.getName().toString() + "買進";
                    }
                } else {
                    lastAlertName = "" + alertTime;
                    this.lastAlertText = notifySetting.getName().toString() + "買進";
                }
                new Thread((ThreadGroup) null, this.notifyRunnable).start();
                return 1;
            }
        } else if (!(price < low)) {
            return 0;
        } else {
            alertTime = currentTimeText(notifySetting);
            Ringtone ringtone2 = ringtoneManager.getRingtone(ringtoneManager.getRingtonePosition(Uri.parse(sharedPreferences.getString("Ring2", ""))));
            if (ringtone2 != null) {
                try {
                    ringtone2.play();
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                }
            }
            // The same merge, using the suffix for the lower break.
            synchronized (this.lastAlertText) {
                if (alertTime.equals(lastAlertName)) {
                    if (this.lastAlertText.equals("")) {
                        this.lastAlertText = notifySetting.getName().toString() + "賣出";
                    } else if (!this.lastAlertText.contains(notifySetting.getName().toString() + "賣出")) {
                        this.lastAlertText += "," + notifySetting.getName().toString() + "賣出";
                    }
                } else {
                    lastAlertName = "" + alertTime;
                    this.lastAlertText = notifySetting.getName().toString() + "賣出";
                }
                new Thread((ThreadGroup) null, this.notifyRunnable).start();
                return -1;
            }
        }
    }

    /**
     * Called once for each new deal count at or above the threshold. It plays the Ring3 tone and
     * merges a fixed volume suffix into the minute's text, like the other checks.
     */
    private void notifyVolumeAlert(NotifySetting notifySetting) {
        alertTime = currentTimeText(notifySetting);
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE);
        RingtoneManager ringtoneManager = new RingtoneManager(this.context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        ringtoneManager.stopPreviousRingtone();
        Ringtone ringtone = ringtoneManager.getRingtone(ringtoneManager.getRingtonePosition(Uri.parse(sharedPreferences.getString("Ring3", ""))));
        if (ringtone != null) {
            try {
                ringtone.play();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        synchronized (this.lastAlertText) {
            if (alertTime.equals(lastAlertName)) {
                if (this.lastAlertText.equals("")) {
                    this.lastAlertText = notifySetting.getName().toString() + "量異常";
                } else if (!this.lastAlertText.contains(notifySetting.getName().toString() + "量異常")) {
                    this.lastAlertText += "," + notifySetting.getName().toString() + "量異常";
                }
            } else {
                lastAlertName = "" + alertTime;
                this.lastAlertText = notifySetting.getName().toString() + "量異常";
            }
            new Thread((ThreadGroup) null, this.notifyRunnable).start();
        }
    }

    /**
     * Calls reset on every watch setting.
     */
    public static void refreshAll() {
        for (NotifySetting setting : WiselyNotifySetting.watchItems) {
            setting.reset();
        }
    }

    /**
     * Evaluates every action-plan level of one setting against the latest close and posts an alert
     * when a rule first holds. Each rule's flag on the quote cache is set when it fires and
     * cleared when its condition lapses. For the level-and-limit rules, though, the flag is
     * cleared only while their level fields are filled in. The values "", "0" and "----" count as
     * unset. A level that does not parse ends the pass in the catch below, so the rules after it
     * are skipped for this update.
     */
    private void checkActionPlan(float price, NotifySetting notifySetting, RealtimeQuoteCache realtimeQuoteCache) {
        // Locking the setting keeps two passes over the same setting from interleaving their flag
        // updates.
        synchronized (notifySetting) {
            try {
                Log.d("ActionPlan", notifySetting.getKey() + " " + notifySetting.getName() + " " + notifySetting.getLongTakeProfit() + " " + notifySetting.getShortTakeProfit() + " " + notifySetting.getLongStopLoss() + " " + notifySetting.getShortStopLoss());
                PortfolioEntry portfolioEntry = PortfolioManager.cacheBySymbol.get(notifySetting.getKey());
                if (portfolioEntry != null) {
                    // Bars are read at the period saved for this symbol. The limit rules compare
                    // with the bar before the last one, at index size - 2, and require more than
                    // two bars.
                    List<PriceBar> bars = portfolioEntry.dataStore.getBars(Period.valueOf(PreferenceStore.getInstance(this.context).getPeriodName(notifySetting.getKey())));
                    RingtoneManager ringtoneManager = new RingtoneManager(this.context);
                    ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                    ringtoneManager.stopPreviousRingtone();
                    // Stored here so AlertNotifier can date its history entry with it.
                    this.currentDate = realtimeQuoteCache.getMaxValue();
                    // Long take profit fires when the price is at or above a positive level.
                    if (notifySetting.getLongTakeProfit() != null && notifySetting.getLongTakeProfit().compareTo("") != 0 && Float.valueOf(notifySetting.getLongTakeProfit()).floatValue() > 0.0f && price > 0.0f && price >= Float.valueOf(notifySetting.getLongTakeProfit()).floatValue()) {
                        if (!realtimeQuoteCache.isLongTakeProfitNotified()) {
                            realtimeQuoteCache.setLongTakeProfitNotified(true);
                            showAlert(notifySetting, AppResources.StringRes.Q98K_stopAtProfit, PositionSide.Long);
                        }
                    } else {
                        realtimeQuoteCache.setLongTakeProfitNotified(false);
                    }
                    // Long sell needs a close above zero, a sell price above the close and a limit
                    // below the previous close. With sell 50, limit 52, close 49 and previous
                    // close 53, it fires.
                    if (notifySetting.getLongSellPrice() != null && !notifySetting.getLongSellPrice().equals("") && !notifySetting.getLongSellPrice().equals("0") && notifySetting.getLongSellLimit() != null && !notifySetting.getLongSellLimit().equals("") && bars.size() > 2 && !notifySetting.getLongSellPrice().equals("----")) {
                        if (realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getLongSellPrice()).floatValue() > realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getLongSellLimit()).floatValue() < bars.get(bars.size() - 2).getClose()) {
                            if (!realtimeQuoteCache.isLongSellNotified()) {
                                realtimeQuoteCache.setLongSellNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.WatchList_pain_sell, PositionSide.Long);
                            }
                        } else {
                            realtimeQuoteCache.setLongSellNotified(false);
                        }
                    }
                    // Long buy mirrors long sell: the buy price is below the close and the limit
                    // is above the previous close, for example buy 50, limit 48, close 51 and
                    // previous close 47. There is no close-above-zero test here.
                    if (notifySetting.getLongBuyPrice() != null && !notifySetting.getLongBuyPrice().equals("") && !notifySetting.getLongBuyPrice().equals("0") && notifySetting.getLongBuyLimit() != null && !notifySetting.getLongBuyLimit().equals("") && bars.size() > 2 && !notifySetting.getLongBuyPrice().equals("----")) {
                        if (Float.valueOf(notifySetting.getLongBuyPrice()).floatValue() < realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getLongBuyLimit()).floatValue() > bars.get(bars.size() - 2).getClose()) {
                            if (!realtimeQuoteCache.isLongBuyNotified()) {
                                realtimeQuoteCache.setLongBuyNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.WatchList_pain_buy, PositionSide.Long);
                            }
                        } else {
                            realtimeQuoteCache.setLongBuyNotified(false);
                        }
                    }
                    // Short sell applies the long sell tests to the short fields, under the short
                    // sell flag.
                    if (notifySetting.getShortSellPrice() != null && !notifySetting.getShortSellPrice().equals("") && !notifySetting.getShortSellPrice().equals("0") && notifySetting.getShortSellLimit() != null && !notifySetting.getShortSellLimit().equals("") && bars.size() > 2 && !notifySetting.getShortSellPrice().equals("----")) {
                        if (realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getShortSellPrice()).floatValue() > realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getShortSellLimit()).floatValue() < bars.get(bars.size() - 2).getClose()) {
                            if (!realtimeQuoteCache.isShortSellNotified()) {
                                realtimeQuoteCache.setShortSellNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.watchList_paint_short, PositionSide.Short);
                            }
                        } else {
                            realtimeQuoteCache.setShortSellNotified(false);
                        }
                    }
                    // Short cover applies the long buy tests to the short cover fields.
                    if (notifySetting.getShortCoverPrice() != null && !notifySetting.getShortCoverPrice().equals("") && !notifySetting.getShortCoverPrice().equals("0") && notifySetting.getShortCoverLimit() != null && !notifySetting.getShortCoverLimit().equals("") && bars.size() > 2 && !notifySetting.getShortCoverPrice().equals("----")) {
                        if (Float.valueOf(notifySetting.getShortCoverPrice()).floatValue() < realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getShortCoverLimit()).floatValue() > bars.get(bars.size() - 2).getClose()) {
                            if (!realtimeQuoteCache.isShortCoverNotified()) {
                                realtimeQuoteCache.setShortCoverNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.watchList_paint_cover, PositionSide.Short);
                            }
                        } else {
                            realtimeQuoteCache.setShortCoverNotified(false);
                        }
                    }
                    // Bearish rules fire while the close is below the level, and bullish rules
                    // while it is above. These rules need no limit but still require more than two
                    // bars.
                    if (notifySetting.getLongBearishPrice() != null && !notifySetting.getLongBearishPrice().equals("") && !notifySetting.getLongBearishPrice().equals("0") && bars.size() > 2 && !notifySetting.getLongBearishPrice().equals("----")) {
                        if (realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getLongBearishPrice()).floatValue() > realtimeQuoteCache.getClosePrice()) {
                            if (!realtimeQuoteCache.isLongBearishNotified()) {
                                realtimeQuoteCache.setLongBearishNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.WatchList_pain_bearish, PositionSide.Long);
                            }
                        } else {
                            realtimeQuoteCache.setLongBearishNotified(false);
                        }
                    }
                    if (notifySetting.getLongBullishPrice() != null && !notifySetting.getLongBullishPrice().equals("") && !notifySetting.getLongBullishPrice().equals("0") && bars.size() > 2 && !notifySetting.getLongBullishPrice().equals("----")) {
                        if (Float.valueOf(notifySetting.getLongBullishPrice()).floatValue() < realtimeQuoteCache.getClosePrice()) {
                            if (!realtimeQuoteCache.isLongBullishNotified()) {
                                realtimeQuoteCache.setLongBullishNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.WatchList_pain_bullish, PositionSide.Long);
                            }
                        } else {
                            realtimeQuoteCache.setLongBullishNotified(false);
                        }
                    }
                    if (notifySetting.getShortBearishPrice() != null && !notifySetting.getShortBearishPrice().equals("") && !notifySetting.getShortBearishPrice().equals("0") && bars.size() > 2 && !notifySetting.getShortBearishPrice().equals("----")) {
                        if (realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getShortBearishPrice()).floatValue() > realtimeQuoteCache.getClosePrice()) {
                            if (!realtimeQuoteCache.isShortBearishNotified()) {
                                realtimeQuoteCache.setShortBearishNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.WatchList_pain_bearish, PositionSide.Short);
                            }
                        } else {
                            realtimeQuoteCache.setShortBearishNotified(false);
                        }
                    }
                    if (notifySetting.getShortBullishPrice() != null && !notifySetting.getShortBullishPrice().equals("") && !notifySetting.getShortBullishPrice().equals("0") && bars.size() > 2 && !notifySetting.getShortBullishPrice().equals("----")) {
                        if (Float.valueOf(notifySetting.getShortBullishPrice()).floatValue() < realtimeQuoteCache.getClosePrice()) {
                            if (!realtimeQuoteCache.isShortBullishNotified()) {
                                realtimeQuoteCache.setShortBullishNotified(true);
                                showAlert(notifySetting, AppResources.StringRes.WatchList_pain_bullish, PositionSide.Short);
                            }
                        } else {
                            realtimeQuoteCache.setShortBullishNotified(false);
                        }
                    }
                    // Reverse V and V bottom levels are checked only in builds with the channel
                    // header, each side with its own flag. The level's resourceId supplies the
                    // alert text.
                    if (Quadetec.hasChannelHeader()) {
                        ReverseVLevel reverseVPattern = getReverseVPattern(notifySetting, realtimeQuoteCache.getClosePrice(), PositionSide.Long);
                        if (reverseVPattern != ReverseVLevel.NONE) {
                            if (!realtimeQuoteCache.isLongReverseVNotified()) {
                                realtimeQuoteCache.setLongReverseVNotified(true);
                                showAlert(notifySetting, reverseVPattern.resourceId, PositionSide.Long);
                            }
                        } else {
                            realtimeQuoteCache.setLongReverseVNotified(false);
                        }
                        VBottomLevel vBottomPattern = getVBottomPattern(notifySetting, realtimeQuoteCache.getClosePrice(), PositionSide.Long);
                        if (vBottomPattern != VBottomLevel.NONE) {
                            if (!realtimeQuoteCache.isLongVBottomNotified()) {
                                realtimeQuoteCache.setLongVBottomNotified(true);
                                showAlert(notifySetting, vBottomPattern.resourceId, PositionSide.Long);
                            }
                        } else {
                            realtimeQuoteCache.setLongVBottomNotified(false);
                        }
                        ReverseVLevel reverseVPattern2 = getReverseVPattern(notifySetting, realtimeQuoteCache.getClosePrice(), PositionSide.Short);
                        if (reverseVPattern2 != ReverseVLevel.NONE) {
                            if (!realtimeQuoteCache.isShortReverseVNotified()) {
                                realtimeQuoteCache.setShortReverseVNotified(true);
                                showAlert(notifySetting, reverseVPattern2.resourceId, PositionSide.Short);
                            }
                        } else {
                            realtimeQuoteCache.setShortReverseVNotified(false);
                        }
                        VBottomLevel vBottomPattern2 = getVBottomPattern(notifySetting, realtimeQuoteCache.getClosePrice(), PositionSide.Short);
                        if (vBottomPattern2 != VBottomLevel.NONE) {
                            if (!realtimeQuoteCache.isShortVBottomNotified()) {
                                realtimeQuoteCache.setShortVBottomNotified(true);
                                showAlert(notifySetting, vBottomPattern2.resourceId, PositionSide.Short);
                            }
                        } else {
                            realtimeQuoteCache.setShortVBottomNotified(false);
                        }
                    }
                    // Short take profit fires at or below a positive level, the reverse of the
                    // long test.
                    if (notifySetting.getShortTakeProfit() != null && notifySetting.getShortTakeProfit().compareTo("") != 0 && Float.valueOf(notifySetting.getShortTakeProfit()).floatValue() > 0.0f && price > 0.0f && price <= Float.valueOf(notifySetting.getShortTakeProfit()).floatValue()) {
                        if (!realtimeQuoteCache.isShortTakeProfitNotified()) {
                            realtimeQuoteCache.setShortTakeProfitNotified(true);
                            showAlert(notifySetting, AppResources.StringRes.Q98K_stopAtProfit, PositionSide.Short);
                        }
                    } else {
                        realtimeQuoteCache.setShortTakeProfitNotified(false);
                    }
                    // Long stop loss fires strictly below its level, and short stop loss strictly
                    // above its level.
                    if (notifySetting.getLongStopLoss() != null && notifySetting.getLongStopLoss() != null && notifySetting.getLongStopLoss().compareTo("") != 0 && Float.valueOf(notifySetting.getLongStopLoss()).floatValue() > 0.0f && price > 0.0f && price < Float.valueOf(notifySetting.getLongStopLoss()).floatValue()) {
                        if (!realtimeQuoteCache.isLongStopLossNotified()) {
                            realtimeQuoteCache.setLongStopLossNotified(true);
                            showAlert(notifySetting, AppResources.StringRes.Q98K_stopAtLoss, PositionSide.Long);
                        }
                    } else {
                        realtimeQuoteCache.setLongStopLossNotified(false);
                    }
                    if (notifySetting.getShortStopLoss() != null && notifySetting.getShortStopLoss().compareTo("") != 0 && Float.valueOf(notifySetting.getShortStopLoss()).floatValue() > 0.0f && price > 0.0f && price > Float.valueOf(notifySetting.getShortStopLoss()).floatValue()) {
                        if (!realtimeQuoteCache.isShortStopLossNotified()) {
                            realtimeQuoteCache.setShortStopLossNotified(true);
                            showAlert(notifySetting, AppResources.StringRes.Q98K_stopAtLoss, PositionSide.Short);
                        }
                    } else {
                        realtimeQuoteCache.setShortStopLossNotified(false);
                    }
                    // Manual alerts are skipped in trend builds, where checkCandlestickAlerts
                    // sends the manual levels to AutoTradeManager instead. Long fires at or below
                    // the manual price, and short at or above it.
                    if (!Quadetec.isTrendProduct() && notifySetting.getLongManualPrice() != null && notifySetting.getLongManualPrice().compareTo("") != 0 && Float.valueOf(notifySetting.getLongManualPrice()).floatValue() > 0.0f && price > 0.0f && price <= Float.valueOf(notifySetting.getLongManualPrice()).floatValue()) {
                        if (!realtimeQuoteCache.isLongManualNotified()) {
                            realtimeQuoteCache.setLongManualNotified(true);
                            showAlert(notifySetting, AppResources.StringRes.WatchList_manual, PositionSide.Long);
                        }
                    } else {
                        realtimeQuoteCache.setLongManualNotified(false);
                    }
                    if (!Quadetec.isTrendProduct() && notifySetting.getShortManualPrice() != null && notifySetting.getShortManualPrice().compareTo("") != 0 && Float.valueOf(notifySetting.getShortManualPrice()).floatValue() > 0.0f && price > 0.0f && price >= Float.valueOf(notifySetting.getShortManualPrice()).floatValue()) {
                        if (!realtimeQuoteCache.isShortManualNotified()) {
                            realtimeQuoteCache.setShortManualNotified(true);
                            showAlert(notifySetting, AppResources.StringRes.WatchList_manual_short, PositionSide.Short);
                        }
                    } else {
                        realtimeQuoteCache.setShortManualNotified(false);
                    }
                    // checkNotifyCondition fills alertDescription, which is read right after it
                    // returns. When the signal count grows, it clears the long flag itself, so a
                    // new signal alerts again even though the flag was set.
                    if (checkNotifyCondition(notifySetting.getKey(), true, true)) {
                        if (!realtimeQuoteCache.isLongConditionNotified()) {
                            realtimeQuoteCache.setLongConditionNotified(true);
                            notifyAlert(notifySetting, this.alertDescription, PositionSide.Long);
                        }
                    } else {
                        realtimeQuoteCache.setLongConditionNotified(false);
                    }
                    // The short check sees the count that the long check has just stored. A count
                    // change is therefore handled by the first of the two calls, and the short
                    // call takes the equal-count branch.
                    if (checkNotifyCondition(notifySetting.getKey(), false, true)) {
                        if (!realtimeQuoteCache.isShortConditionNotified()) {
                            realtimeQuoteCache.setShortConditionNotified(true);
                            notifyAlert(notifySetting, this.alertDescription, PositionSide.Short);
                        }
                    } else {
                        realtimeQuoteCache.setShortConditionNotified(false);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a null or non-numeric string into NaN, so the pattern matchers can skip unset levels
     * instead of throwing. Both "" and "----" give NaN.
     */
    private float parseFloatOrNaN(String text) {
        if (text == null) {
            return Float.NaN;
        }
        try {
            return Float.valueOf(text).floatValue();
        } catch (NumberFormatException unused) {
            return Float.NaN;
        }
    }

    /**
     * Trend builds only. Instead of notifying, it sends action-plan levels to
     * AutoTradeManager.tryAutoTrade. The first argument differs per rule: 3 for sell and short
     * sell, 4 for buy and cover, 5 for bullish, 6 for bearish, 2 for take profit, 1 for stop loss,
     * 0 for manual and 7 for trigger. Rules guarded by a traded flag set it only when tryAutoTrade
     * returns true, so a refused attempt is retried on the next quote. The flag clears when the
     * condition lapses.
     */
    private void checkCandlestickAlerts(float price, NotifySetting notifySetting, RealtimeQuoteCache realtimeQuoteCache) {
        if (Quadetec.isTrendProduct()) {
            synchronized (notifySetting) {
                try {
                    PortfolioEntry portfolioEntry = PortfolioManager.cacheBySymbol.get(notifySetting.getKey());
                    if (portfolioEntry != null) {
                        // Uses daily bars, whereas checkActionPlan reads bars at the symbol's
                        // saved period.
                        List<PriceBar> dailyBars = portfolioEntry.dataStore.getDailyBars();
                        if (notifySetting.getLongSellPrice() != null && !notifySetting.getLongSellPrice().equals("") && !notifySetting.getLongSellPrice().equals("0") && notifySetting.getLongSellLimit() != null && !notifySetting.getLongSellLimit().equals("") && dailyBars.size() > 2 && !notifySetting.getLongSellPrice().equals("----")) {
                            if (realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getLongSellPrice()).floatValue() > realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getLongSellLimit()).floatValue() < dailyBars.get(dailyBars.size() - 2).getClose()) {
                                if (!realtimeQuoteCache.isLongSellTraded() && new AutoTradeManager().tryAutoTrade(3, notifySetting.getKey(), price, true, false, notifySetting)) {
                                    realtimeQuoteCache.setLongSellTraded(true);
                                }
                            } else {
                                realtimeQuoteCache.setLongSellTraded(false);
                            }
                        }
                        // Long buy and short sell have no traded flag, so every qualifying quote
                        // calls tryAutoTrade again.
                        if (notifySetting.getLongBuyPrice() != null && !notifySetting.getLongBuyPrice().equals("") && !notifySetting.getLongBuyPrice().equals("0") && notifySetting.getLongBuyLimit() != null && !notifySetting.getLongBuyLimit().equals("") && dailyBars.size() > 2 && !notifySetting.getLongBuyPrice().equals("----") && Float.valueOf(notifySetting.getLongBuyPrice()).floatValue() < realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getLongBuyLimit()).floatValue() > dailyBars.get(dailyBars.size() - 2).getClose()) {
                            new AutoTradeManager().tryAutoTrade(4, notifySetting.getKey(), price, true, true, notifySetting);
                        }
                        if (notifySetting.getShortSellPrice() != null && !notifySetting.getShortSellPrice().equals("") && !notifySetting.getShortSellPrice().equals("0") && notifySetting.getShortSellLimit() != null && !notifySetting.getShortSellLimit().equals("") && dailyBars.size() > 2 && !notifySetting.getShortSellPrice().equals("----") && realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getShortSellPrice()).floatValue() > realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getShortSellLimit()).floatValue() < dailyBars.get(dailyBars.size() - 2).getClose()) {
                            new AutoTradeManager().tryAutoTrade(3, notifySetting.getKey(), price, false, true, notifySetting);
                        }
                        if (notifySetting.getShortCoverPrice() != null && !notifySetting.getShortCoverPrice().equals("") && !notifySetting.getShortCoverPrice().equals("0") && notifySetting.getShortCoverLimit() != null && !notifySetting.getShortCoverLimit().equals("") && dailyBars.size() > 2 && !notifySetting.getShortCoverPrice().equals("----")) {
                            if (Float.valueOf(notifySetting.getShortCoverPrice()).floatValue() < realtimeQuoteCache.getClosePrice() && Float.valueOf(notifySetting.getShortCoverLimit()).floatValue() > dailyBars.get(dailyBars.size() - 2).getClose()) {
                                if (!realtimeQuoteCache.isShortCoverTraded() && new AutoTradeManager().tryAutoTrade(4, notifySetting.getKey(), price, false, false, notifySetting)) {
                                    realtimeQuoteCache.setShortCoverTraded(true);
                                }
                            } else {
                                realtimeQuoteCache.setShortCoverTraded(false);
                            }
                        }
                        if (notifySetting.getLongBearishPrice() != null && !notifySetting.getLongBearishPrice().equals("") && !notifySetting.getLongBearishPrice().equals("0") && dailyBars.size() > 2 && !notifySetting.getLongBearishPrice().equals("----")) {
                            if (realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getLongBearishPrice()).floatValue() > realtimeQuoteCache.getClosePrice()) {
                                // The flagged call passes false as the fifth argument. The call
                                // after it passes true and runs on every quote while the close
                                // stays below the level; the bullish and short-side blocks below
                                // follow the same pattern.
                                if (!realtimeQuoteCache.isLongBearishTraded() && new AutoTradeManager().tryAutoTrade(6, notifySetting.getKey(), price, true, false, notifySetting)) {
                                    realtimeQuoteCache.setLongBearishTraded(true);
                                }
                                new AutoTradeManager().tryAutoTrade(6, notifySetting.getKey(), price, true, true, notifySetting);
                            } else {
                                realtimeQuoteCache.setLongBearishTraded(false);
                            }
                        }
                        if (notifySetting.getLongBullishPrice() != null && !notifySetting.getLongBullishPrice().equals("") && !notifySetting.getLongBullishPrice().equals("0") && dailyBars.size() > 2 && !notifySetting.getLongBullishPrice().equals("----")) {
                            if (Float.valueOf(notifySetting.getLongBullishPrice()).floatValue() < realtimeQuoteCache.getClosePrice()) {
                                if (!realtimeQuoteCache.isLongBullishTraded() && new AutoTradeManager().tryAutoTrade(5, notifySetting.getKey(), price, true, false, notifySetting)) {
                                    realtimeQuoteCache.setLongBullishTraded(true);
                                }
                                new AutoTradeManager().tryAutoTrade(5, notifySetting.getKey(), price, true, true, notifySetting);
                            } else {
                                realtimeQuoteCache.setLongBullishTraded(false);
                            }
                        }
                        if (notifySetting.getShortBearishPrice() != null && !notifySetting.getShortBearishPrice().equals("") && !notifySetting.getShortBearishPrice().equals("0") && dailyBars.size() > 2 && !notifySetting.getShortBearishPrice().equals("----")) {
                            if (realtimeQuoteCache.getClosePrice() > 0.0f && Float.valueOf(notifySetting.getShortBearishPrice()).floatValue() > realtimeQuoteCache.getClosePrice()) {
                                if (!realtimeQuoteCache.isShortBearishTraded() && new AutoTradeManager().tryAutoTrade(6, notifySetting.getKey(), price, false, false, notifySetting)) {
                                    realtimeQuoteCache.setShortBearishTraded(true);
                                }
                                new AutoTradeManager().tryAutoTrade(6, notifySetting.getKey(), price, false, true, notifySetting);
                            } else {
                                realtimeQuoteCache.setShortBearishTraded(false);
                            }
                        }
                        if (notifySetting.getShortBullishPrice() != null && !notifySetting.getShortBullishPrice().equals("") && !notifySetting.getShortBullishPrice().equals("0") && dailyBars.size() > 2 && !notifySetting.getShortBullishPrice().equals("----")) {
                            if (Float.valueOf(notifySetting.getShortBullishPrice()).floatValue() < realtimeQuoteCache.getClosePrice()) {
                                if (!realtimeQuoteCache.isShortBullishTraded() && new AutoTradeManager().tryAutoTrade(5, notifySetting.getKey(), price, false, false, notifySetting)) {
                                    realtimeQuoteCache.setShortBullishTraded(true);
                                }
                                new AutoTradeManager().tryAutoTrade(5, notifySetting.getKey(), price, false, true, notifySetting);
                            } else {
                                realtimeQuoteCache.setShortBullishTraded(false);
                            }
                        }
                        // Take profit and stop loss trades compare the close with the level. Long
                        // take profit fires at or above it and short take profit at or below it.
                        // Long stop loss fires at or below it and short stop loss at or above it.
                        if (notifySetting.getLongTakeProfit() != null && notifySetting.getLongTakeProfit().compareTo("") != 0 && Float.valueOf(notifySetting.getLongTakeProfit()).floatValue() > 0.0f && price > 0.0f) {
                            if (Float.valueOf(notifySetting.getLongTakeProfit()).floatValue() <= realtimeQuoteCache.getClosePrice()) {
                                if (!realtimeQuoteCache.isLongTakeProfitTraded() && new AutoTradeManager().tryAutoTrade(2, notifySetting.getKey(), price, true, false, notifySetting)) {
                                    realtimeQuoteCache.setLongTakeProfitTraded(true);
                                }
                            } else {
                                realtimeQuoteCache.setLongTakeProfitTraded(false);
                            }
                        }
                        if (notifySetting.getShortTakeProfit() != null && notifySetting.getShortTakeProfit().compareTo("") != 0 && Float.valueOf(notifySetting.getShortTakeProfit()).floatValue() > 0.0f && price > 0.0f) {
                            if (Float.valueOf(notifySetting.getShortTakeProfit()).floatValue() >= realtimeQuoteCache.getClosePrice()) {
                                if (!realtimeQuoteCache.isShortTakeProfitTraded() && new AutoTradeManager().tryAutoTrade(2, notifySetting.getKey(), price, false, false, notifySetting)) {
                                    realtimeQuoteCache.setShortTakeProfitTraded(true);
                                }
                            } else {
                                realtimeQuoteCache.setShortTakeProfitTraded(false);
                            }
                        }
                        if (notifySetting.getLongStopLoss() != null && notifySetting.getLongStopLoss() != null && notifySetting.getLongStopLoss().compareTo("") != 0 && Float.valueOf(notifySetting.getLongStopLoss()).floatValue() > 0.0f && price > 0.0f) {
                            if (Float.valueOf(notifySetting.getLongStopLoss()).floatValue() >= realtimeQuoteCache.getClosePrice()) {
                                if (!realtimeQuoteCache.isLongStopLossTraded() && new AutoTradeManager().tryAutoTrade(1, notifySetting.getKey(), price, true, false, notifySetting)) {
                                    realtimeQuoteCache.setLongStopLossTraded(true);
                                }
                            } else {
                                realtimeQuoteCache.setLongStopLossTraded(false);
                            }
                        }
                        if (notifySetting.getShortStopLoss() != null && notifySetting.getShortStopLoss().compareTo("") != 0 && Float.valueOf(notifySetting.getShortStopLoss()).floatValue() > 0.0f && price > 0.0f) {
                            if (Float.valueOf(notifySetting.getShortStopLoss()).floatValue() <= realtimeQuoteCache.getClosePrice()) {
                                if (!realtimeQuoteCache.isShortStopLossTraded() && new AutoTradeManager().tryAutoTrade(1, notifySetting.getKey(), price, false, false, notifySetting)) {
                                    realtimeQuoteCache.setShortStopLossTraded(true);
                                }
                            } else {
                                realtimeQuoteCache.setShortStopLossTraded(false);
                            }
                        }
                        // Manual and trigger levels carry no flag and are sent on every qualifying
                        // quote. Long manual fires when the close is at or below the level and
                        // short manual at or above it. Long trigger fires at or above the level
                        // and short trigger at or below it.
                        if (notifySetting.getLongManualPrice() != null && notifySetting.getLongManualPrice().compareTo("") != 0 && Float.valueOf(notifySetting.getLongManualPrice()).floatValue() > 0.0f && price > 0.0f && Float.valueOf(notifySetting.getLongManualPrice()).floatValue() >= realtimeQuoteCache.getClosePrice()) {
                            new AutoTradeManager().tryAutoTrade(0, notifySetting.getKey(), price, true, true, notifySetting);
                        }
                        if (notifySetting.getShortManualPrice() != null && notifySetting.getShortManualPrice().compareTo("") != 0 && Float.valueOf(notifySetting.getShortManualPrice()).floatValue() > 0.0f && price > 0.0f && Float.valueOf(notifySetting.getShortManualPrice()).floatValue() <= realtimeQuoteCache.getClosePrice()) {
                            new AutoTradeManager().tryAutoTrade(0, notifySetting.getKey(), price, false, true, notifySetting);
                        }
                        if (notifySetting.getLongTriggerPrice() != null && notifySetting.getLongTriggerPrice().compareTo("") != 0 && Float.valueOf(notifySetting.getLongTriggerPrice()).floatValue() > 0.0f && price > 0.0f && Float.valueOf(notifySetting.getLongTriggerPrice()).floatValue() <= realtimeQuoteCache.getClosePrice()) {
                            new AutoTradeManager().tryAutoTrade(7, notifySetting.getKey(), price, true, false, notifySetting);
                        }
                        if (notifySetting.getShortTriggerPrice() != null && notifySetting.getShortTriggerPrice().compareTo("") != 0 && Float.valueOf(notifySetting.getShortTriggerPrice()).floatValue() > 0.0f && price > 0.0f && Float.valueOf(notifySetting.getShortTriggerPrice()).floatValue() >= realtimeQuoteCache.getClosePrice()) {
                            new AutoTradeManager().tryAutoTrade(7, notifySetting.getKey(), price, false, false, notifySetting);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns whether the screener finds signals on the last daily bar, for a symbol that has a
     * saved condition row for this side. The side's table is used only to check that such a row
     * exists; the signals themselves do not depend on the side. Along the way it updates the
     * shared signal count, may rebuild alertDescription and call alertCallback, and records the
     * check time.
     */
    private boolean checkNotifyCondition(String symbolKey, boolean isLong, boolean flag) {
        boolean hasSignal;
        String tableName;
        // Only the pattern trader family uses condition alerts; all other builds return false
        // before touching any state.
        if (!Quadetec.isPatternTraderFamily()) {
            return false;
        }
        if (isLong) {
            tableName = "WatchListNotifyCondition_long";
        } else {
            tableName = "WatchListNotifyCondition_short";
        }
        if (this.notifyDb == null) {
            this.notifyDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
        }
        this.cursor = this.notifyDb.queryByCommodity(tableName, symbolKey);
        try {
            // No row for this symbol means no condition has been set for this side.
            if (!this.cursor.moveToFirst()) {
                Log.d("ActionPlan", "cursoritemnull");
                this.cursor.close();
                return false;
            }
        } finally {
            this.cursor.close();
        }
        PortfolioEntry portfolioEntry = PortfolioManager.cacheBySymbol.get(symbolKey);
        if (portfolioEntry == null) {
            Log.d("ActionPlan", "portfolioitemnull");
            return false;
        }
        RealtimeQuoteCache realtimeQuoteCache = portfolioEntry.realtime;
        if (this.equationScreener == null) {
            this.equationScreener = new EquationScreener(Quadetec.appContext());
        }
        List<PriceBar> dailyBars = portfolioEntry.dataStore.getDailyBars();
        int size = dailyBars.size();
        // The screener is loaded with the daily bars and asked for signals at the last index, size
        // - 1.
        this.equationScreener.setBars(dailyBars, true);
        ArrayList<EquationScreener.Signal> findSignals = this.equationScreener.findSignals(size - 1);
        // No signals resets the count to 0. More signals than stored clears this side's flag,
        // rebuilds the text and calls the callback. Fewer signals rebuilds the text and calls the
        // callback without clearing. An equal count rebuilds the text and calls
        // setConditionNotified(false). For example, a stored count of 1 with 2 signals found
        // re-arms the alert with the new text.
        if (findSignals.isEmpty()) {
            setAlertCount(symbolKey, 0);
            hasSignal = false;
        } else {
            hasSignal = true;
            if (getAlertCount(symbolKey) < findSignals.size()) {
                setAlertCount(symbolKey, findSignals.size());
                if (isLong) {
                    realtimeQuoteCache.setLongConditionNotified(false);
                } else {
                    realtimeQuoteCache.setShortConditionNotified(false);
                }
                buildConditionText(findSignals);
                dispatchAlert(symbolKey);
            } else if (getAlertCount(symbolKey) > findSignals.size()) {
                setAlertCount(symbolKey, findSignals.size());
                buildConditionText(findSignals);
                dispatchAlert(symbolKey);
            } else {
                setAlertCount(symbolKey, findSignals.size());
                buildConditionText(findSignals);
                realtimeQuoteCache.setConditionNotified(false);
            }
        }
        // Without action-plan authority the result is false, even though the count, text and
        // callback above have already been updated or called.
        if (!Client.getAuthManager().getServiceInfo().getAuthority().isActionPlan()) {
            hasSignal = false;
        }
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        if (this.alertStore == null) {
            this.alertStore = PreferenceStore.getInstance(Quadetec.appContext());
        }
        // Recorded whatever the result, provided the condition row and portfolio entry exist.
        this.alertStore.setLastCheckTime(symbolKey, timeInMillis);
        return hasSignal;
    }

    /**
     * Rebuilds alertDescription from scratch, in signal order. Each signal's index has to fall
     * within the label table its row selects.
     */
    private void buildConditionText(ArrayList<EquationScreener.Signal> signals) {
        this.alertDescription = "";
        if (this.candlestickData == null) {
            this.candlestickData = new CandlestickData(Quadetec.appContext());
        }
        ArrayList<String> names = new ArrayList<>();
        // Label tables chosen by signal kind (0: K-line, else candlestick) and side
        String[][] labels = {KlineStore.getLabels(Quadetec.appContext(), true), KlineStore.getLabels(Quadetec.appContext(), false), this.candlestickData.getNames(true), this.candlestickData.getNames(false), this.candlestickData.getNames(false)};
        for (int i = 0; i < signals.size(); i++) {
            int kind = signals.get(i).kind;
            int side = signals.get(i).side;
            int index = signals.get(i).index;
            int row;
            // For example, kind 2 with side 1 uses row 3, and kind 0 with side 0 uses row 0.
            if (kind == 0) {
                if (side == 1) {
                    row = 1;
                } else {
                    row = 0;
                }
            } else {
                if (side == 1) {
                    row = 3;
                } else {
                    row = 2;
                }
            }
            names.add(labels[row][index]);
        }
        // A single name is added as it is. Each later name is preceded by the ideographic comma,
        // so three names give "a、b、c".
        for (int i = 0; i < names.size(); i++) {
            if (names.size() == 1) {
                this.alertDescription += names.get(i);
            } else if (i == 0) {
                this.alertDescription += names.get(i);
            } else {
                this.alertDescription += "、" + names.get(i);
            }
        }
    }

    /**
     * Creates the map on first use; a new count for a key replaces the old one.
     */
    private void setAlertCount(String key, int count) {
        if (this.lastResultMap == null) {
            this.lastResultMap = new HashMap<>();
        }
        this.lastResultMap.put(key, Integer.valueOf(count));
    }

    /**
     * For a key that was never stored, get returns null and the resulting exception is caught to
     * give 0. A first non-empty signal list therefore always counts as an increase.
     */
    private int getAlertCount(String key) {
        if (this.lastResultMap == null) {
            this.lastResultMap = new HashMap<>();
        }
        try {
            return this.lastResultMap.get(key).intValue();
        } catch (Exception unused) {
            return 0;
        }
    }

    // Raw offset of the default time zone in whole hours
    private int getTimezoneOffset() {
        // ZONE_OFFSET is in milliseconds, and integer division drops any fraction. UTC+8 gives
        // 28,800,000 / 3,600,000 = 8, and UTC+5:30 gives 5. Daylight saving is not part of
        // ZONE_OFFSET.
        return ((Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60) / 60) / 1000;
    }

    // Hours to add to local time to get UTC-5
    private int getDisplayOffset() {
        // Every branch works out to -5 minus the offset: UTC+8 gives -13, UTC+0 gives -5, UTC-8
        // gives 3 and UTC-5 gives 0.
        int timezoneOffset = getTimezoneOffset();
        return timezoneOffset != -5 ? timezoneOffset > 0 ? (-timezoneOffset) - 5 : timezoneOffset > -5 ? -5 - timezoneOffset : (-timezoneOffset) - 5 : 0;
    }

    /**
     * This returns the hours to add to local time to reach UTC plus utcOffset. A device at UTC+0 called
     * with 8 adds 8 hours.
     */
    private int offsetHours(int utcOffset) {
        // Inherits the truncation in getTimezoneOffset, so a UTC+5:30 device asked for 8 adds 3
        // hours.
        return utcOffset - getTimezoneOffset();
    }

    /**
     * Holds a single static callback. Each call replaces the previous one, and null removes it.
     */
    public static void setAlertCallback(AlertCallback callback) {
        alertCallback = callback;
    }

    /**
     * The parameter carries the symbol key from checkNotifyCondition. Nothing happens when no
     * callback is set.
     */
    private static void dispatchAlert(String text) {
        if (alertCallback != null) {
            alertCallback.onAlert(text);
        }
    }

    /**
     * Told the symbol key whenever checkNotifyCondition sees that symbol's signal count grow or
     * shrink.
     */
    public interface AlertCallback {
        void onAlert(String text);
    }

    /**
     * Called after watchlistListener merges alerts, on the delivering thread, and after each quote
     * update, on a new thread.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Posts one action-plan notification and adds it to the dated alert history. notifyAlert
     * creates each instance and starts it on a thread of its own.
     */
    private class AlertNotifier implements Runnable {
        /**
         * Side of the alert; it selects the extras of the trend-build intent and feeds into its
         * request code.
         */
        private final PositionSide side;
        /**
         * Symbol key passed to the activity in trend builds.
         */
        private final String symbolKey;
        /**
         * True when this alert falls in the same minute as the one before it; passed to
         * setOnlyAlertOnce.
         */
        private final boolean alreadyNotified;
        private final String alertLine;

        /**
         * The first argument receives the whole alert line built in notifyAlert (name, side and
         * text).
         */
        AlertNotifier(String line, String key, PositionSide positionSide, boolean notified) {
            this.alertLine = line;
            this.symbolKey = key;
            this.side = positionSide;
            this.alreadyNotified = notified;
        }

        @Override
        public void run() {
            // Non-trend builds open Q98_ActionPlan with the shared request code 0. Trend builds
            // open Q98_ActionPlan_V2 with the symbol and side as extras. Because PendingIntents
            // that differ only in extras count as the same, the request code is hashed from side
            // and key so each pair keeps its own extras.
            PendingIntent pendingIntent;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(WiselyNotifyService.this);
            if (!Quadetec.isTrendProduct()) {
                Intent intent = new Intent(WiselyNotifyService.this, Q98_ActionPlan.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("notify", 999);
                pendingIntent = PendingIntent.getActivity(WiselyNotifyService.this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                Intent trendIntent = new Intent(WiselyNotifyService.this, Q98_ActionPlan_V2.class);
                trendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // shortOrlong is true for the long side.
                bundle.putBoolean("shortOrlong", this.side == PositionSide.Long);
                bundle.putString("CommodityKeyId", this.symbolKey);
                bundle.putStringArrayList("CommodityKeyArrayId", new ArrayList<>(Collections.singleton(this.symbolKey)));
                trendIntent.putExtras(bundle);
                pendingIntent = PendingIntent.getActivity(WiselyNotifyService.this.context, Arrays.hashCode(new Object[]{this.side, this.symbolKey}), trendIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            int alertIconRes = Quadetec.getAlertIconRes();
            Bitmap largeIcon = BitmapFactory.decodeResource(WiselyNotifyService.this.context.getResources(), AppResources.DrawableRes.alert_icon_large);
            // The title is the time text of the alert minute, and the ticker joins that time text
            // with the full alert line.
            String ticker = WiselyNotifyService.lastAlertName + " " + this.alertLine;
            // DEFAULT_SOUND and DEFAULT_VIBRATE make the notification produce its own sound, since
            // this path plays no ringtone.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(WiselyNotifyService.this.context, "quadetec.alert").setSmallIcon(alertIconRes).setLargeIcon(largeIcon).setContentTitle(WiselyNotifyService.lastAlertName).setContentText(this.alertLine).setTicker(ticker).setSubText("").setWhen(System.currentTimeMillis()).setOnlyAlertOnce(this.alreadyNotified).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE).setGroup("com.quadetec.ALERT");
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(this.alertLine));
            builder.setContentIntent(pendingIntent);
            // A new id for each alert keeps earlier alerts on screen.
            notificationManager.notify(NotificationHelper.nextNotificationId(), builder.build());
            // History entries are a time line followed by alert lines.
            String alertText = WiselyNotifyService.lastAlertName + "\n" + this.alertLine;
            SharedPreferences sharedPreferences = WiselyNotifyService.this.context.getSharedPreferences("ActionPlanAlert", Context.MODE_PRIVATE);
            String history = sharedPreferences.getString("AlertText", "");
            int storedDate = sharedPreferences.getInt("AlertDate", 0);
            // A quote date older than the stored one writes nothing. A newer date, or an empty
            // history, starts the history over with this alert. On the same date the time header
            // is appended only if that text is not already present, and then the line follows. Two
            // alerts at 9:05 give "9:05 \nA...\nB...", and a third at 9:06 first adds a blank line
            // and "9:06 ".
            if (WiselyNotifyService.this.currentDate >= storedDate) {
                if (WiselyNotifyService.this.currentDate == storedDate && history.length() > 0) {
                    if (!history.contains(WiselyNotifyService.lastAlertName)) {
                        history = history + "\n\n" + WiselyNotifyService.lastAlertName;
                    }
                    alertText = history + "\n" + this.alertLine;
                }
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("AlertText", alertText);
                edit.putInt("AlertDate", WiselyNotifyService.this.currentDate);
                edit.apply();
            }
            // The group summary at id 1002 shows the text built above: the accumulated history
            // when it was appended to, otherwise this alert alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationManager.notify(1002, new NotificationCompat.Builder(WiselyNotifyService.this.context, "quadetec.alert").setContentTitle(WiselyNotifyService.lastAlertName).setContentText(alertText).setTicker(ticker).setSmallIcon(alertIconRes).setLargeIcon(largeIcon).setStyle(new NotificationCompat.BigTextStyle().bigText(alertText)).setGroup("com.quadetec.ALERT").setGroupSummary(true).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN).build());
            }
        }
    }

    /**
     * Resolves the string resource and passes the text on; the enums' resourceId values arrive
     * through here.
     */
    private void showAlert(NotifySetting notifySetting, int textRes, PositionSide positionSide) {
        notifyAlert(notifySetting, getResources().getString(textRes), positionSide);
    }

    /**
     * Unlike the merging in the price checks, this replaces lastAlertText with a single line of
     * the form "name (side) text" and starts a new AlertNotifier on every call.
     */
    private void notifyAlert(NotifySetting notifySetting, String text, PositionSide positionSide) {
        String sideText;
        if (positionSide == PositionSide.Long) {
            sideText = getResources().getString(AppResources.StringRes.WatchList_portfolio_long);
        } else {
            sideText = getResources().getString(AppResources.StringRes.WatchList_portfolio_short);
        }
        String alertLine = notifySetting.getName() + " (" + sideText + ") " + text;
        alertTime = currentTimeText(notifySetting);
        // Compared before lastAlertName is overwritten, so it tells whether the previous alert
        // fell in the same minute.
        boolean sameMinute = alertTime.equals(lastAlertName);
        lastAlertName = alertTime.toString();
        this.lastAlertText = alertLine;
        new Thread((ThreadGroup) null, new AlertNotifier(this.lastAlertText, notifySetting.getKey(), positionSide, sameMinute)).start();
    }

    /**
     * The long side reads the long sell, buy, bullish and bearish levels. The short side reads the
     * short sell level, the short cover level in the buy position, and the short bullish and
     * bearish levels.
     */
    ReverseVLevel getReverseVPattern(NotifySetting notifySetting, float price, PositionSide positionSide) {
        if (positionSide == PositionSide.Long) {
            return matchReverseV(notifySetting.isLongReverseVEnabled(), notifySetting.isLongReverseVLevelsEnabled(), notifySetting.getLongSellPrice(), notifySetting.getLongBuyPrice(), notifySetting.getLongBullishPrice(), notifySetting.getLongBearishPrice(), price);
        }
        return matchReverseV(notifySetting.isShortReverseVEnabled(), notifySetting.isShortReverseVLevelsEnabled(), notifySetting.getShortSellPrice(), notifySetting.getShortCoverPrice(), notifySetting.getShortBullishPrice(), notifySetting.getShortBearishPrice(), price);
    }

    /**
     * The order of the tests decides the level. A means above bullish and applies even with levels
     * off. With levels on, E means below bearish, D below buy, C below sell, and B is returned
     * otherwise. When enabled with levels off and the price not above bullish, the result is NONE.
     * With bullish 110, bearish 90, buy 95, sell 100 and price 97, the result is C. Unset or
     * unparseable levels become NaN and are skipped.
     */
    private ReverseVLevel matchReverseV(boolean enabled, boolean levelsEnabled, String sellPrice, String buyPrice, String bullishPrice, String bearishPrice, float price) {
        if (enabled) {
            float bullishLevel = parseFloatOrNaN(bullishPrice);
            if (!Float.isNaN(bullishLevel) && price > bullishLevel) {
                return ReverseVLevel.A;
            }
            if (levelsEnabled) {
                float bearishLevel = parseFloatOrNaN(bearishPrice);
                if (!Float.isNaN(bearishLevel) && price < bearishLevel) {
                    return ReverseVLevel.E;
                }
                float buyLevel = parseFloatOrNaN(buyPrice);
                if (!Float.isNaN(buyLevel) && price < buyLevel) {
                    return ReverseVLevel.D;
                }
                float sellLevel = parseFloatOrNaN(sellPrice);
                if (!Float.isNaN(sellLevel) && price < sellLevel) {
                    return ReverseVLevel.C;
                }
                return ReverseVLevel.B;
            }
        }
        return ReverseVLevel.NONE;
    }

    /**
     * Picks the same fields for each side as getReverseVPattern.
     */
    VBottomLevel getVBottomPattern(NotifySetting notifySetting, float price, PositionSide positionSide) {
        if (positionSide == PositionSide.Long) {
            return matchVBottom(notifySetting.isLongVBottomEnabled(), notifySetting.isLongVBottomLevelsEnabled(), notifySetting.getLongSellPrice(), notifySetting.getLongBuyPrice(), notifySetting.getLongBullishPrice(), notifySetting.getLongBearishPrice(), price);
        }
        return matchVBottom(notifySetting.isShortVBottomEnabled(), notifySetting.isShortVBottomLevelsEnabled(), notifySetting.getShortSellPrice(), notifySetting.getShortCoverPrice(), notifySetting.getShortBullishPrice(), notifySetting.getShortBearishPrice(), price);
    }

    /**
     * Mirror of matchReverseV. A means below bearish; with levels on, E means above bullish, D
     * above sell, C above buy, and B otherwise. With the same levels as before, price 97 is not
     * below 90, not above 110 and not above 100, but it is above 95, so the result is C.
     */
    VBottomLevel matchVBottom(boolean enabled, boolean levelsEnabled, String sellPrice, String buyPrice, String bullishPrice, String bearishPrice, float price) {
        if (enabled) {
            float bearishLevel = parseFloatOrNaN(bearishPrice);
            if (!Float.isNaN(bearishLevel) && price < bearishLevel) {
                return VBottomLevel.A;
            }
            if (levelsEnabled) {
                float bullishLevel = parseFloatOrNaN(bullishPrice);
                if (!Float.isNaN(bullishLevel) && price > bullishLevel) {
                    return VBottomLevel.E;
                }
                float sellLevel = parseFloatOrNaN(sellPrice);
                if (!Float.isNaN(sellLevel) && price > sellLevel) {
                    return VBottomLevel.D;
                }
                float buyLevel = parseFloatOrNaN(buyPrice);
                if (!Float.isNaN(buyLevel) && price > buyLevel) {
                    return VBottomLevel.C;
                }
                return VBottomLevel.B;
            }
        }
        return VBottomLevel.NONE;
    }

    /**
     * Reverse V outcomes, each carrying the string its alert shows. NONE holds resource 0 and
     * never reaches showAlert, because the callers test for it first.
     */
    enum ReverseVLevel {
        A(AppResources.StringRes.reverse_v_a),
        B(AppResources.StringRes.reverse_v_b),
        C(AppResources.StringRes.reverse_v_c),
        D(AppResources.StringRes.reverse_v_d),
        E(AppResources.StringRes.reverse_v_e),
        NONE(0);

        final int resourceId;

        ReverseVLevel(int resId) {
            this.resourceId = resId;
        }
    }

    /**
     * Selects the long or short setting fields, notified flags and side label.
     */
    enum PositionSide {
        Long,
        Short
    }

    /**
     * V bottom outcomes, mirroring ReverseVLevel. NONE's 0 is never shown, because the callers
     * test for NONE first.
     */
    enum VBottomLevel {
        A(AppResources.StringRes.v_bottom_a),
        B(AppResources.StringRes.v_bottom_b),
        C(AppResources.StringRes.v_bottom_c),
        D(AppResources.StringRes.v_bottom_d),
        E(AppResources.StringRes.v_bottom_e),
        NONE(0);

        final int resourceId;

        VBottomLevel(int resId) {
            this.resourceId = resId;
        }
    }
}
