/*
 * Runs simulated trades for a long or a short book. tryAutoTrade and tryAutoTradeWithFlag turn a
 * trigger code, plus per-symbol volume and sell-type settings from the q98_auto_trade preferences,
 * into a quantity; submitTrade takes the quantity from its caller. Both call buildProfitText
 * first, which replays the stored trades and sets the shared holdingQty and cashBalance fields
 * that the buy and sell checks read. They then hand off to recordTrade, which appends the trade,
 * rebuilds the symbol's summary through price-ordered lot matching, zeroes the used trigger volume
 * and clears the posted message. A successful automatic trade ends in showNotification, which
 * merges alerts from the same minute and posts them from a background thread.
 */
package com.quadetec.android.quadetec.data.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.NotificationHelper;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.ui.stockmanage.Flags;
import com.quadetec.android.quadetec.ui.stockmanage.StockManageFlags;
import com.quadetec.android.quadetec.ui.util.AlertDialogActivity;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The trade calls overwrite most instance fields (summaryDb, summaryRows, dealTypes, tradeDay,
 * holdingQty, cashBalance) and read them back later in the same call. Calls on one instance that
 * interleave across threads would therefore mix their state.
 */
public class AutoTradeManager {
  /**
   * Status flags for callers to read after a false return. canSell drops to false when a sell
   * finds no holding, and hasCash when a buy lacks cash. Nothing in this class sets them back to
   * true or changes canBuy.
   */
  public boolean canBuy = true;
  public boolean canSell = true;
  public boolean hasCash = true;
  /**
   * Summary table for the current side (0 long, 1 short). Each tryAutoTradeWithFlag or submitTrade
   * call replaces it, and recordTrade creates it lazily when it is still null.
   */
  PositionManager summaryDb;
  /**
   * Rows loaded together with summaryDb. recordTrade scans them before the new trade is added, so
   * they show the table as of that load, not after the write.
   */
  List<Position> summaryRows;
  Ringtone ringtone;
  /**
   * Net open quantity of the last symbol given to buildProfitText: opening minus closing volumes
   * dated up to tradeDay. The sell checks in tryAutoTradeWithFlag and submitTrade read it. The
   * local variable of the same name in recordTrade shadows it and leaves it unchanged.
   */
  int holdingQty = 0;
  /**
   * Unformatted total stored by buildProfitText. A buy is refused when it is zero or below. On the
   * long side a buy is also refused when its nominal value exceeds it.
   */
  double cashBalance = 0.0D;
  CharSequence notifyTimeText;
  /**
   * Extras for AlertDialogActivity. showNotification overwrites them for every alert and
   * notifyTask adds the title, so they always describe the latest trade.
   */
  Bundle notifyExtras = new Bundle();
  /**
   * Time text of the current merge window, such as "9:05 ". It also serves as the notification
   * title.
   */
  String lastNotifyKey = "";
  /**
   * Alert bodies gathered within the current minute, joined by commas.
   */
  String notifyMessage = "";
  /**
   * Transaction type names for the current side. Index 0 is used when isBuy is true and index 1
   * otherwise. Each entry goes through TransactionType.valueOf, so it must match a constant name
   * exactly or valueOf throws IllegalArgumentException.
   */
  private String[] dealTypes;
  private String[] dealTypesTw;
  /**
   * Today's date as packed by SystemUtils.packDate. It dates every new trade and bounds the
   * history that buildProfitText replays.
   */
  private int tradeDay;
  /**
   * Builds and posts the trade notification from the shared fields as they stand when it runs.
   * run() is synchronized on this Runnable, which is the same monitor showNotification holds while
   * updating those fields. So a post never reads half-updated text or extras.
   */
  private final Runnable notifyTask = new Runnable() {
    @Override
    public synchronized void run() {
      AutoTradeManager.this.notifyExtras.putString("title", AutoTradeManager.this.context.getResources().getString(R.string.Q98K_Auto_trade));
      AudioManager audioManager = (AudioManager) AutoTradeManager.this.context.getSystemService(Context.AUDIO_SERVICE);

      // The context is the application context, and starting an activity from outside an activity
      // requires FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP and REORDER_TO_FRONT bring an existing
      // AlertDialogActivity forward instead of stacking a new one.
      androidx.core.app.NotificationManagerCompat notificationCompat = androidx.core.app.NotificationManagerCompat.from(AutoTradeManager.this.context);
      Intent intent = new Intent();
      intent.setClass(AutoTradeManager.this.context, AlertDialogActivity.class);
      intent.putExtras(AutoTradeManager.this.notifyExtras);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      intent.putExtra("notify", 999);
      PendingIntent pendingIntent = PendingIntent.getActivity(AutoTradeManager.this.context, 0, intent, 0);

      int icon = Quadetec.getAlertIconRes();
      Bitmap largeIcon = BitmapFactory.decodeResource(AutoTradeManager.this.context.getResources(), R.drawable.alert_icon_large);
      // The ticker joins the minute key and the merged message, so it repeats the title and body
      // in one line.
      String alertKey = AutoTradeManager.this.lastNotifyKey + " " + AutoTradeManager.this.notifyMessage;
      // Each alert is posted on channel quadetec.trade in the com.quadetec.TRADE group. The id
      // comes from NotificationHelper.nextNotificationId, so earlier alerts remain in the shade
      // instead of being replaced.
      androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(AutoTradeManager.this.context, "quadetec.trade")
          .setSmallIcon(icon)
          .setLargeIcon(largeIcon)
          .setContentTitle((CharSequence) AutoTradeManager.this.lastNotifyKey)
          .setContentText(AutoTradeManager.this.notifyMessage)
          .setTicker(alertKey)
          .setSubText("")
          .setWhen(System.currentTimeMillis())
          .setDefaults(androidx.core.app.NotificationCompat.DEFAULT_SOUND | androidx.core.app.NotificationCompat.DEFAULT_VIBRATE)
          .setGroup("com.quadetec.TRADE");
      // BigTextStyle lets a merged, comma-separated message expand past the single collapsed line.
      builder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(AutoTradeManager.this.notifyMessage));
      builder.setContentIntent(pendingIntent);
      notificationCompat.notify(NotificationHelper.nextNotificationId(), builder.build());

      // From API 24 a group is bundled under a summary notification. The fixed id 1003 makes every
      // post replace the previous summary instead of adding another one.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        androidx.core.app.NotificationCompat.Builder newbuilder = new androidx.core.app.NotificationCompat.Builder(AutoTradeManager.this.context, "quadetec.trade")
            .setContentTitle((CharSequence) AutoTradeManager.this.lastNotifyKey)
            .setContentText(AutoTradeManager.this.notifyMessage)
            .setTicker(alertKey)
            .setSmallIcon(icon)
            .setLargeIcon(largeIcon)
            .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(AutoTradeManager.this.notifyMessage))
            .setGroup("com.quadetec.TRADE")
            .setGroupSummary(true)
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX);

        // Group summary notification
        notificationCompat.notify(1003, newbuilder.build());
      }
    }
  };
  /**
   * Must stay above prefs, because field initializers run in declaration order and prefs reads
   * context while the object is being constructed.
   */
  Context context = Quadetec.getAppContext();
  /**
   * Holds per-symbol trigger volumes, sell types and trigger dates. Keys are built as prefix +
   * side digit (0 long, 1 short) + symbol: for example volume_Loss1ABC is the short-side loss
   * volume of ABC. Keys that start with m_ are the manual counterparts.
   */
  SharedPreferences prefs = context.getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);

  /**
   * One static receiver shared by every instance. Each successful recordTrade posts an empty
   * string to it through clearMessage.
   */
  public static MessageListener sListener;

  /**
   * Automatic entry point. It is identical to tryAutoTradeWithFlag with fromAuto true, so the keys
   * without m_ are read and a notification follows a successful trade.
   */
  public boolean tryAutoTrade(int action, String commodityCode, float price, boolean isLong, boolean isBuy, NotifySetting setting) {
    return this.tryAutoTradeWithFlag(action, commodityCode, price, isLong, isBuy, true, setting);
  }

  /**
   * Returns true only when recordTrade stores a trade. action selects the key family: 0 prePrice,
   * 1 Loss, 2 Profit, 3 painGainValue, 4 painStopValue, 5 painBullish, 6 painBearish, 7
   * prePrice_out; any other code leaves volume at 0. updateTradeDay and buildProfitText must run
   * before the checks below, which read the holdingQty and cashBalance that buildProfitText sets.
   */
  public boolean tryAutoTradeWithFlag(int action, String code, float price, boolean isLong, boolean isBuy, boolean fromAuto, NotifySetting setting) {
    updateTradeDay();
    // isLong maps to 0 and short to 1. This is the same digit that selects the tables and ends the
    // preference key prefixes.
    switch (isLong ? 0 : 1) {
      case 0:
        this.dealTypes = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_long);
        this.dealTypesTw = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_long_tw);
        break;
      case 1:
        this.dealTypes = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_short);
        this.dealTypesTw = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_short_tw);
        break;
      default:
        break;
    }

    // Reloads the summary so that recordTrade's position scan and summary write work on current
    // rows of this side.
    this.summaryDb = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", isLong ? 0 : 1);
    this.summaryRows = this.summaryDb.loadPositions();
    // Called for its side effects on holdingQty and cashBalance as much as for the text. A null or
    // empty result stops the trade before any volume is read.
    String profitText = this.buildProfitText(Quadetec.getAppContext(), this.tradeDay, "stockmanage_details", isLong ? 0 : 1, code);
    if (profitText == null || profitText.equals("")) {
      return false;
    }

    // Snapshot of the balance just computed. It is passed on so recordTrade compares against the
    // same value this method checked.
    double cash = this.cashBalance;
    int volume = 0;
    // A missing key reads as 0, and recordTrade zeroes the key after using it. A trigger with no
    // stored volume, or one already used, therefore yields a buy quantity of 0, which recordTrade
    // rejects.
    if (action == 7) {
      if (fromAuto) {
        volume = this.prefs.getInt("volume_prePrice_out" + (isLong ? "0" : "1") + code, 0);
      } else {
        volume = this.prefs.getInt("m_volume_prePrice_out" + (isLong ? "0" : "1") + code, 0);
      }
    } else if (action == 0) {
      if (fromAuto) {
        volume = this.prefs.getInt("volume_prePrice" + (isLong ? "0" : "1") + code, 0);
        if (isBuy) {
          this.prefs.getInt("volume_prePrice_tradeDay" + (isLong ? "0" : "1") + code, 0);
          int currentDay = this.tradeDay;
        }
      } else {
        volume = this.prefs.getInt("m_volume_prePrice" + (isLong ? "0" : "1") + code, 0);
      }
    } else if (action == 1) {
      if (fromAuto) {
        volume = this.prefs.getInt("volume_Loss" + (isLong ? "0" : "1") + code, 0);
      } else {
        volume = this.prefs.getInt("m_volume_Loss" + (isLong ? "0" : "1") + code, 0);
      }
    } else if (action == 2) {
      if (fromAuto) {
        volume = this.prefs.getInt("volume_Profit" + (isLong ? "0" : "1") + code, 0);
      } else {
        volume = this.prefs.getInt("m_volume_Profit" + (isLong ? "0" : "1") + code, 0);
      }
    } else if (action == 3) {
      if (fromAuto) {
        volume = this.prefs.getInt("volume_painGainValue" + (isLong ? "0" : "1") + code, 0);
        if (isBuy) {
          this.prefs.getInt("volume_painGainValue_tradeDay" + (isLong ? "0" : "1") + code, 0);
          int currentDay = this.tradeDay;
        }
      } else {
        volume = this.prefs.getInt("m_volume_painGainValue" + (isLong ? "0" : "1") + code, 0);
      }
    } else if (action == 4) {
      if (fromAuto) {
        volume = this.prefs.getInt("volume_painStopValue" + (isLong ? "0" : "1") + code, 0);
        if (isBuy) {
          this.prefs.getInt("volume_painStopValue_tradeDay" + (isLong ? "0" : "1") + code, 0);
          int currentDay = this.tradeDay;
        }
      } else {
        volume = this.prefs.getInt("m_volume_painStopValue" + (isLong ? "0" : "1") + code, 0);
      }
    } else if (action == 5) {
      // Codes 5 and 6 keep separate volumes for buying and for selling (the _out keys). The other
      // codes use one key for both directions.
      if (fromAuto) {
        if (isBuy) {
          volume = this.prefs.getInt("volume_painBullish" + (isLong ? "0" : "1") + code, 0);
        } else {
          volume = this.prefs.getInt("volume_painBullish_out" + (isLong ? "0" : "1") + code, 0);
        }

        if (isBuy) {
          this.prefs.getInt("volume_painBullish_tradeDay" + (isLong ? "0" : "1") + code, 0);
          int currentDay = this.tradeDay;
        }
      } else if (isBuy) {
        volume = this.prefs.getInt("m_volume_painBullish" + (isLong ? "0" : "1") + code, 0);
      } else {
        volume = this.prefs.getInt("m_volume_painBullish_out" + (isLong ? "0" : "1") + code, 0);
      }
    } else if (action == 6) {
      if (fromAuto) {
        if (isBuy) {
          volume = this.prefs.getInt("volume_painBearish" + (isLong ? "0" : "1") + code, 0);
        } else {
          volume = this.prefs.getInt("volume_painBearish_out" + (isLong ? "0" : "1") + code, 0);
        }

        if (isBuy) {
          this.prefs.getInt("volume_painBearish_tradeDay" + (isLong ? "0" : "1") + code, 0);
          int currentDay = this.tradeDay;
        }
      } else if (isBuy) {
        volume = this.prefs.getInt("m_volume_painBearish" + (isLong ? "0" : "1") + code, 0);
      } else {
        volume = this.prefs.getInt("m_volume_painBearish_out" + (isLong ? "0" : "1") + code, 0);
      }
    }

    // A buy is refused outright when the balance is zero or negative. The check against the
    // trade's full value is done later, in recordTrade.
    if (isBuy && cash <= 0.0D) {
      this.hasCash = false;
      return false;
    } else {
      // The sell type comes from the matching selltype key. The branches below treat 0 as a fixed
      // volume, 1 as a percentage of the holding and 2 as the whole holding; any other value
      // passes volume through unchanged.
      int sellType = this.getSellType(code, action, fromAuto, isLong, isBuy);
      int quantity;
      if (!isBuy) {
        // With nothing held, no sell type can produce a sale, so the holding is checked before the
        // type is looked at.
        if (this.holdingQty <= 0) {
          this.canSell = false;
          return false;
        }

        // For example, holding 40 with a stored volume of 50 sells 40, while holding 60 sells 50.
        if (sellType == 0) {
          // Fixed volume, capped by the holding
          if (this.holdingQty >= volume) {
            quantity = volume;
          } else {
            if (this.holdingQty <= 0) {
              this.canSell = false;
              return false;
            }

            quantity = this.holdingQty;
          }
        } else if (sellType == 1) {
          // Volume is a percentage of the holding
          if (volume < 0) {
            // A negative percentage is treated as its absolute value, and a percentage of 0
            // cancels the sale.
            volume = -volume;
          }

          if (volume == 0) {
            return false;
          }

          // The share is first taken with integer division. If that truncates to 0 but the product
          // leaves a remainder, the whole holding is taken: holding 7 at 10 percent gives 70/100 =
          // 0 with remainder 70, so all 7 are sold. Otherwise the float product is rounded:
          // holding 15 at 50 percent gives integer 7, then Math.round(7.5) = 8.
          quantity = this.holdingQty * volume / 100;
          if (quantity == 0) {
            if (volume * this.holdingQty % 100 > 0) {
              quantity = this.holdingQty;
            }
          } else {
            quantity = Math.round((float) volume * (float) this.holdingQty / 100.0F);
          }

          if (quantity <= 0) {
            return false;
          }

          // Percentages above 100 are capped at the holding: 150 percent of 20 gives 30, which is
          // cut to 20.
          if (this.holdingQty < quantity) {
            if (this.holdingQty <= 0) {
              this.canSell = false;
              return false;
            }

            quantity = this.holdingQty;
          }
        } else if (sellType != 2) {
          quantity = volume;
        } else {
          // Close the whole holding
          quantity = this.holdingQty;
          if (this.holdingQty <= 0) {
            return false;
          }
        }
      } else {
        // Buys take the stored volume directly; the check of the volume against cash is left to
        // recordTrade.
        quantity = volume;
      }

      // recordTrade looks up the sell type again on its own, because it needs it to decide which
      // preference keys to reset.
      boolean success = this.recordTrade(code, price, quantity, cash, isLong, isBuy, action, fromAuto);
      // Calls with fromAuto false record the trade without any sound or notification.
      if (success && fromAuto) {
        this.showNotification(code, action, price, quantity, isLong, isBuy, setting);
      }

      return success;
    }
  }

  /**
   * Manual trade with a volume given by the caller. Preparation is the same as in
   * tryAutoTradeWithFlag, then recordTrade runs with reason -1 and isAuto false. With that reason
   * getSellType returns 0 and no reset branch matches, so no trigger volume or date changes.
   * buySell true selects dealTypes index 0.
   */
  public boolean submitTrade(String stockCode, float tradePrice, int volume, boolean longOrShort, boolean buySell) {
    this.updateTradeDay();
    switch (longOrShort ? 0 : 1) {
      case 0:
        this.dealTypes = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_long);
        this.dealTypesTw = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_long_tw);
        break;
      case 1:
        this.dealTypes = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_short);
        this.dealTypesTw = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_short_tw);
        break;
      default:
        break;
    }

    this.summaryDb = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", longOrShort ? 0 : 1);
    this.summaryRows = this.summaryDb.loadPositions();
    String profitText = this.buildProfitText(Quadetec.getAppContext(), this.tradeDay, "stockmanage_details", longOrShort ? 0 : 1, stockCode);
    // Sells are not capped at the holding here. A volume above the holding is stored as given, and
    // the replay in recordTrade clamps the rebuilt holding at 0.
    if (profitText != null && !profitText.equals("")) {
      double cash = this.cashBalance;
      if (buySell && cash <= 0.0D) {
        this.hasCash = false;
        return false;
      } else if (!buySell && this.holdingQty <= 0) {
        this.canSell = false;
        return false;
      } else {
        return this.recordTrade(stockCode, tradePrice, volume, cash, longOrShort, buySell, -1, false);
      }
    } else {
      return false;
    }
  }

  /**
   * Stores one trade and rebuilds the symbol's summary from its whole history. Returns false
   * without writing when volume is not positive or the cash check fails, and true otherwise. cash
   * is compared only with this trade's nominal value. reason is the trigger code (-1 for manual)
   * and, together with isAuto, picks the preference keys reset afterwards. The long and short
   * branches differ in lot order, in which direction is cash-checked and in which trigger dates
   * are stamped.
   */
  public boolean recordTrade(String stockCode, double tradePrice, int volume, double cash, boolean isLong,
                             boolean isBuy, int reason, boolean isAuto) {
    int marketType = isLong ? 0 : 1;
    int dealIndex = isBuy ? 0 : 1;
    // Read before the trade is written, because several resets below clear a sell-side key only
    // when this value is 0.
    int sellType = getSellType(stockCode, reason, isAuto, isLong, isBuy);

    // Lazy setup for callers that reach this method without tryAutoTradeWithFlag or submitTrade.
    // When summaryDb is already set, summaryDb, summaryRows and dealTypes are used as they are, so
    // they must belong to the same side as isLong.
    if (this.summaryDb == null) {
      this.summaryDb = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", isLong ? 0 : 1);
      this.summaryRows = this.summaryDb.loadPositions();

      switch (marketType) {
        case 0:
          this.dealTypes = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_long);
          this.dealTypesTw = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_long_tw);
          break;
        case 1:
          this.dealTypes = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_short);
          this.dealTypesTw = Quadetec.getAppContext().getResources().getStringArray(R.array.deal_type_short_tw);
          break;
        default:
          break;
      }

      this.updateTradeDay();
    }

    // Opened before the volume check and closed on each return path below.
    TradeRepository tradeRepository = new TradeRepository(Quadetec.getAppContext(), "stockmanage_details", isLong ? 0 : 1);
    int summaryCount = this.summaryRows.size();
    // A zero or negative volume is rejected before anything is written.
    if (volume <= 0) {
      tradeRepository.close();
      return false;
    }

    double avgRealizedPrice = 0.0D;
    if (marketType == 0) {
      Double nominalValue;
      if (Quadetec.isTaiwanMarket()) {
        // In the Taiwan market each volume unit counts 1000 times the price, so 2 at 35.5 is
        // 71,000 against cash; elsewhere the same trade is 71.
        nominalValue = (double) volume * tradePrice * 1000.0D;
      } else {
        nominalValue = (double) volume * tradePrice;
      }

      // On the long side only buys must fit within cash; sells skip this check.
      if (nominalValue > cash && isBuy) {
        this.hasCash = false;
        tradeRepository.close();
        return false;
      }

      // hasPosition chooses between writeSummary and updateSummary below. It reflects summaryRows
      // as loaded, before this trade.
      boolean hasPosition = false;
      if (summaryCount > 0) {
        for (int i = 0; i < summaryCount; ++i) {
          Position position = this.summaryRows.get(i);
          if (position.getSymbol().equals(stockCode)) {
            position.getUnrealizedVolume();
            hasPosition = true;
          }
        }
      }

      // The new row is dated tradeDay, and its type comes from dealTypes by direction.
      tradeRepository.addTrade(this.tradeDay, stockCode, TransactionType.valueOf(this.dealTypes[dealIndex]), volume, tradePrice);
      List<Transaction> allTradeData = tradeRepository.queryTradesWhere("symbol=?", new String[]{stockCode});
      // Keep at most 30 records per symbol
      if (allTradeData.size() >= 30) {
        // Only one row is removed per trade: with 29 rows stored, the insert makes 30 and one is
        // dropped, leaving 29. The dropped row is the first one returned by the unordered query.
        tradeRepository.removeTrade(allTradeData.get(0).getTimestamp());
      }

      // The replay needs chronological order, so the trimmed history is read again sorted by date,
      // then timestamp. Trades removed by the trim no longer count in the rebuilt summary.
      allTradeData = tradeRepository.queryTradesWhereOrdered("symbol=?", new String[]{stockCode}, "date asc,timestamp asc");
      // inventoryQueue holds the opening lots that are not yet matched. Lots are the Transaction
      // objects from the query, and matching shrinks them through setVolume.
      List<Transaction> inventoryQueue = new ArrayList<>();
      List<Transaction> unrealizedQueue = new ArrayList<>();
      int transactionSize = allTradeData.size();
      double avgUnrealizedPrice;
      double avgRealizedCost;
      int totalRealizedQty;
      int holdingQty;
      if (transactionSize > 0) {
        double sellAmount = 0.0D;
        avgUnrealizedPrice = 0.0D;
        avgRealizedCost = 0.0D;
        totalRealizedQty = 0;
        boolean isFirstTransaction = true;
        holdingQty = 0;
        for (int transactionIndex = 0; transactionIndex < transactionSize; ++transactionIndex) {
          Transaction transaction = allTradeData.get(transactionIndex);
          int qty = transaction.getVolume();
          double price = transaction.getPrice();
          transaction.getDate();
          TransactionType type = transaction.getType();
          transaction.getTimestamp();
          switch (type) {
            // Opening trade: the lot joins the queue and the running average cost is updated.
            // Buying 10 at 50 and then 10 at 60 gives (10×50 + 10×60) / 20 = 55.
            case Buy: {
              inventoryQueue.add(transaction);
              if (isFirstTransaction) {
                holdingQty = qty;
                avgUnrealizedPrice = price;
                isFirstTransaction = false;
                break;
              }
              int newHoldingQty = holdingQty + qty;
              avgUnrealizedPrice = ((double) holdingQty * avgUnrealizedPrice + (double) qty * price) / (double) newHoldingQty;
              holdingQty = newHoldingQty;
              break;
            }
            case Sell: {
              // Closing more than is held sets the count to 0 instead of letting it go negative.
              if (holdingQty >= qty) {
                holdingQty -= qty;
              } else {
                holdingQty = 0;
              }

              // Highest priced lots are matched first
              if (inventoryQueue.size() > 1) {
                // The comparator compares the second price with the first, so the queue is sorted
                // in descending price order. It is sorted again on each sell, so purchase order
                // among lots is not kept.
                Collections.sort(inventoryQueue, new Comparator<Transaction>() {
                  @Override
                  public int compare(Transaction object, Transaction object2) {
                    return this.compareByPrice(object, object2);
                  }

                  public int compareByPrice(Transaction transaction, Transaction transaction2) {
                    return Double.valueOf(transaction2.getPrice()).compareTo(transaction.getPrice());
                  }
                });
              }

              // Every sell adds to the realized count, even when no lot is left to match it.
              int newRealizedQty = totalRealizedQty + qty;
              // With an empty queue, for example a sell before any buy, no cost is matched; only
              // sellAmount and the realized count change.
              if (inventoryQueue.size() > 0 && inventoryQueue.size() > 0) {
                TransactionData inventoryData = (TransactionData) inventoryQueue.get(0);
                int inventoryQty = inventoryData.getVolume();
                double inventoryPrice = inventoryData.getPrice();
                // The first lot covers the whole sale. It is removed when used up, or shrunk to
                // the leftover quantity and put back at the head.
                if (inventoryQty >= qty) {
                  int leftQty = inventoryQty - qty;
                  if (leftQty == 0) {
                    inventoryQueue.remove(0);
                  } else {
                    inventoryData.setVolume(leftQty);
                    inventoryQueue.remove(0);
                    inventoryQueue.add(0, inventoryData);
                  }

                  // Realized cost is a running weighted average. With 15 already matched at 40,
                  // another 5 matched from a lot at 60 gives (5×60 + 40×15) / 20 = 45.
                  avgRealizedCost = ((double) qty * inventoryPrice + avgRealizedCost * (double) totalRealizedQty) / (double) newRealizedQty;
                  double weightedSum;
                  int remainingQuantity;
                  // The unrealized average is rebuilt from the lots that remain. When none remain,
                  // it keeps its last value.
                  if (inventoryQueue.size() > 0) {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                    for (int k = 0; k < inventoryQueue.size(); ++k) {
                      Transaction item = inventoryQueue.get(k);
                      int itemQty = item.getVolume();
                      double itemPrice = item.getPrice();
                      weightedSum += (double) itemQty * itemPrice;
                      remainingQuantity += itemQty;
                    }
                  } else {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                  }

                  if (remainingQuantity != 0) {
                    avgUnrealizedPrice = weightedSum / (double) remainingQuantity;
                  }
                } else {
                  // The sale spans several lots. Later lots are used in queue order until the rest
                  // is covered, and the last one is split. Trace with lots 60×10 and 50×10 and a
                  // sale of 15: the first lot gives 600, and the remaining 5 take 5 from the 50
                  // lot (250), leaving 50×5. Realized cost is (600 + 250) / 15 ≈ 56.67 and the
                  // unrealized average is 50.
                  int remainingSellQty = qty - inventoryQty;
                  inventoryQueue.remove(0);
                  double remainingSellCost;
                  if (inventoryQueue.size() > 0) {
                    remainingSellCost = 0.0D;
                    int accumulatedInventoryQty = 0;
                    while (inventoryQueue.size() > 0) {
                      TransactionData currentInventoryData = (TransactionData) inventoryQueue.get(0);
                      int currentQty = currentInventoryData.getVolume();
                      double currentPrice = currentInventoryData.getPrice();
                      accumulatedInventoryQty += currentQty;
                      // excessQty is what stays in the lot that completes the sale. It is counted
                      // from the lots after the first one, which is why remainingSellQty excludes
                      // the first lot's volume.
                      if (accumulatedInventoryQty >= remainingSellQty) {
                        int excessQty = accumulatedInventoryQty - remainingSellQty;
                        if (excessQty == 0) {
                          inventoryQueue.remove(0);
                        } else {
                          currentInventoryData.setVolume(excessQty);
                          inventoryQueue.remove(0);
                          inventoryQueue.add(0, currentInventoryData);
                        }

                        remainingSellCost = (double) (currentQty - excessQty) * currentPrice + remainingSellCost;
                        break;
                      }

                      remainingSellCost += (double) currentQty * currentPrice;
                      inventoryQueue.remove(0);
                    }
                  } else {
                    remainingSellCost = 0.0D;
                  }

                  avgRealizedCost = ((double) inventoryQty * inventoryPrice + remainingSellCost + avgRealizedCost * (double) totalRealizedQty) / (double) newRealizedQty;
                  double weightedSum;
                  int remainingQuantity;
                  if (inventoryQueue.size() > 0) {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                    for (int k = 0; k < inventoryQueue.size(); ++k) {
                      Transaction item = inventoryQueue.get(k);
                      int itemQty = item.getVolume();
                      double itemPrice = item.getPrice();
                      weightedSum += (double) itemQty * itemPrice;
                      remainingQuantity += itemQty;
                    }
                  } else {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                  }

                  if (remainingQuantity != 0) {
                    avgUnrealizedPrice = weightedSum / (double) remainingQuantity;
                  }
                }
              }

              // sellAmount totals the proceeds at the sell prices. Below, it is divided by the
              // realized count, so 15 sold at 70 gives an average realized price of 70.
              sellAmount += (double) qty * price;
              totalRealizedQty = newRealizedQty;
              break;
            }
            default:
              break;
          }
        }

        if (totalRealizedQty != 0) {
          avgRealizedPrice = sellAmount / (double) totalRealizedQty;
        }
      } else {
        // An empty history writes zeros for every summary value of the symbol.
        avgUnrealizedPrice = 0.0D;
        avgRealizedCost = 0.0D;
        totalRealizedQty = 0;
        holdingQty = 0;
      }

      // The summary is written here according to hasPosition, and then again through saveSummary,
      // which decides by containsSymbol.
      if (!hasPosition) {
        this.summaryDb.writeSummary(stockCode, holdingQty, avgUnrealizedPrice, totalRealizedQty, avgRealizedCost, avgRealizedPrice);
      } else {
        this.summaryDb.updateSummary(stockCode, holdingQty, avgUnrealizedPrice, totalRealizedQty, avgRealizedCost, avgRealizedPrice);
      }

      this.saveSummary(this.summaryDb, stockCode, holdingQty, avgUnrealizedPrice, totalRealizedQty, avgRealizedCost, avgRealizedPrice);
      NumberFormats.formatGroupedInteger(nominalValue);
      // Drops the cached commodity entry for this symbol after a long trade; the short branch does
      // not do this.
      CommodityRepository.cache.invalidate(stockCode);
      // Once the rebuilt holding is 0 or less, the symbol's notification condition is reset for
      // this side.
      if (holdingQty <= 0) {
        Q98_ActionPlan.resetNotifyCondition(stockCode, (com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore) null, isLong);
      }

      SharedPreferences.Editor editor;
      // Each used trigger has its volume key set to 0, so the same trigger later finds no volume;
      // a buy then stops at the volume check above. For codes 5, 6 and 7 the sell-side key is
      // cleared only when sellType is 0, so percentage and whole-holding sells keep their setting
      // for the next trigger.
      if (reason == 0) {
        editor = this.prefs.edit();
        StringBuilder keyBuilder;
        if (isAuto) {
          keyBuilder = new StringBuilder();
          keyBuilder.append("volume_prePrice");
          keyBuilder.append(isLong ? "0" : "1");
        } else {
          keyBuilder = new StringBuilder();
          keyBuilder.append("m_volume_prePrice");
          keyBuilder.append(isLong ? "0" : "1");
        }

        // commit writes synchronously, so the cleared volume is stored before this method returns.
        editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
      } else if (reason == 4) {
        editor = this.prefs.edit();
        StringBuilder keyBuilder;
        if (isAuto) {
          keyBuilder = new StringBuilder();
          keyBuilder.append("volume_painStopValue");
          keyBuilder.append(isLong ? "0" : "1");
        } else {
          keyBuilder = new StringBuilder();
          keyBuilder.append("m_volume_painStopValue");
          keyBuilder.append(isLong ? "0" : "1");
        }

        editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
      } else if (reason == 5) {
        if (isBuy) {
          editor = this.prefs.edit();
          StringBuilder keyBuilder;
          if (isAuto) {
            keyBuilder = new StringBuilder();
            keyBuilder.append("volume_painBullish");
            keyBuilder.append(isLong ? "0" : "1");
          } else {
            keyBuilder = new StringBuilder();
            keyBuilder.append("m_volume_painBullish");
            keyBuilder.append(isLong ? "0" : "1");
          }

          editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
        } else if (sellType == 0) {
          editor = this.prefs.edit();
          StringBuilder keyBuilder;
          if (isAuto) {
            keyBuilder = new StringBuilder();
            keyBuilder.append("volume_painBullish_out");
            keyBuilder.append(isLong ? "0" : "1");
          } else {
            keyBuilder = new StringBuilder();
            keyBuilder.append("m_volume_painBullish_out");
            keyBuilder.append(isLong ? "0" : "1");
          }

          editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 7 && sellType == 0) {
        editor = this.prefs.edit();
        StringBuilder keyBuilder;
        if (isAuto) {
          keyBuilder = new StringBuilder();
          keyBuilder.append("volume_prePrice_out");
          keyBuilder.append(isLong ? "0" : "1");
        } else {
          keyBuilder = new StringBuilder();
          keyBuilder.append("m_volume_prePrice_out");
          keyBuilder.append(isLong ? "0" : "1");
        }

        editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
      }

      if (reason == 1) {
        editor = this.prefs.edit();
        if (isAuto) {
          editor.putInt(new StringBuilder().append("volume_Loss").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        } else {
          editor.putInt(new StringBuilder().append("m_volume_Loss").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 2) {
        editor = this.prefs.edit();
        if (isAuto) {
          editor.putInt(new StringBuilder().append("volume_Profit").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        } else {
          editor.putInt(new StringBuilder().append("m_volume_Profit").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 3) {
        editor = this.prefs.edit();
        if (isAuto) {
          editor.putInt(new StringBuilder().append("volume_painGainValue").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        } else {
          editor.putInt(new StringBuilder().append("m_volume_painGainValue").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 6) {
        if (isBuy) {
          editor = this.prefs.edit();
          if (isAuto) {
            editor.putInt(new StringBuilder().append("volume_painBearish").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          } else {
            editor.putInt(new StringBuilder().append("m_volume_painBearish").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          }
        } else if (sellType == 0) {
          editor = this.prefs.edit();
          if (isAuto) {
            editor.putInt(new StringBuilder().append("volume_painBearish_out").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          } else {
            editor.putInt(new StringBuilder().append("m_volume_painBearish_out").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          }
        }
      }

      // Only automatic trades are stamped. Today's packed date is saved under the _tradeDay key
      // for codes 0, 4 and 5 on the long side, whereas the short branch stamps 0, 3 and 6.
      if (isAuto && (reason == 0 || reason == 4 || reason == 5)) {
        Calendar calendar = Calendar.getInstance();
        int today = SystemUtils.packDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (reason == 0) {
          this.prefs.edit().putInt(new StringBuilder().append("volume_prePrice_tradeDay").append(isLong ? "0" : "1").append(stockCode).toString(), today).commit();
        }

        if (reason == 4) {
          this.prefs.edit().putInt(new StringBuilder().append("volume_painStopValue_tradeDay").append(isLong ? "0" : "1").append(stockCode).toString(), today).commit();
        }

        if (reason == 5) {
          this.prefs.edit().putInt(new StringBuilder().append("volume_painBullish_tradeDay").append(isLong ? "0" : "1").append(stockCode).toString(), today).commit();
        }
      }

      tradeRepository.close();
      // Blanks any status text shown through the static listener once the trade is stored.
      clearMessage();
      return true;
    } else {
      // Short side: same flow, with Short as the opening type and Cover as the closing type. Lots
      // are matched lowest price first, and the summary is written only through saveSummary.
      Double nominalValue;
      if (Quadetec.isTaiwanMarket()) {
        nominalValue = (double) volume * tradePrice * 1000.0D;
      } else {
        nominalValue = (double) volume * tradePrice;
      }

      if (summaryCount > 0) {
        for (int i = 0; i < summaryCount; ++i) {
          Position position = this.summaryRows.get(i);
          if (position.getSymbol().equals(stockCode)) {
            position.getUnrealizedVolume();
          }
        }
      }

      // Here the cash limit applies only when isBuy is false. It uses the same nominal value rule
      // as the long side, including the Taiwan factor of 1000.
      if (nominalValue > cash && !isBuy) {
        this.hasCash = false;
        tradeRepository.close();
        return false;
      }

      tradeRepository.addTrade(this.tradeDay, stockCode, TransactionType.valueOf(this.dealTypes[dealIndex]), volume, tradePrice);
      List<Transaction> allTradeData = tradeRepository.queryTradesWhere("symbol=?", new String[]{stockCode});
      // Keep at most 30 records per symbol
      if (allTradeData.size() >= 30) {
        tradeRepository.removeTrade(allTradeData.get(0).getTimestamp());
      }

      allTradeData = tradeRepository.queryTradesWhereOrdered("symbol=?", new String[]{stockCode}, "date asc,timestamp asc");
      List<Transaction> inventoryQueue = new ArrayList<>();
      List<Transaction> unrealizedQueue = new ArrayList<>();
      int transactionSize = allTradeData.size();
      double avgRealizedCost;
      int holdingQty;
      int totalRealizedQty;
      double avgUnrealizedPrice;
      if (transactionSize > 0) {
        double sellAmount = 0.0D;
        avgUnrealizedPrice = 0.0D;
        avgRealizedCost = 0.0D;
        totalRealizedQty = 0;
        boolean isFirstTransaction = true;
        holdingQty = 0;
        for (int transactionIndex = 0; transactionIndex < transactionSize; ++transactionIndex) {
          Transaction transaction = allTradeData.get(transactionIndex);
          int qty = transaction.getVolume();
          double price = transaction.getPrice();
          transaction.getDate();
          transaction.getTimestamp();
          TransactionType type = transaction.getType();
          switch (type) {
            // Opening short lots use the same weighted average as long buys: 10 at 80 and then 10
            // at 70 give 75.
            case Short: {
              inventoryQueue.add(transaction);
              if (isFirstTransaction) {
                holdingQty = qty;
                avgUnrealizedPrice = price;
                isFirstTransaction = false;
                break;
              }
              int newHoldingQty = holdingQty + qty;
              avgUnrealizedPrice = ((double) holdingQty * avgUnrealizedPrice + (double) qty * price) / (double) newHoldingQty;
              holdingQty = newHoldingQty;
              break;
            }
            case Cover: {
              if (holdingQty >= qty) {
                holdingQty -= qty;
              } else {
                holdingQty = 0;
              }

              // Lowest priced lots are matched first
              if (inventoryQueue.size() > 1) {
                // The comparator compares the first price with the second, so the queue is in
                // ascending price order, the reverse of the long replay.
                Collections.sort(inventoryQueue, new Comparator<Transaction>() {
                  @Override
                  public int compare(Transaction object, Transaction object2) {
                    return this.compareByPrice(object, object2);
                  }

                  public int compareByPrice(Transaction transaction, Transaction transaction2) {
                    return Double.valueOf(transaction.getPrice()).compareTo(transaction2.getPrice());
                  }
                });
              }

              // Cover trace with lots 70×10 and 80×10 and a cover of 15: the 70 lot gives 700, and
              // the remaining 5 take 5 from the 80 lot (400), leaving 80×5. Realized cost is 1100
              // / 15 ≈ 73.33 and the unrealized average becomes 80.
              int newRealizedQty = totalRealizedQty + qty;
              if (inventoryQueue.size() > 0 && inventoryQueue.size() > 0) {
                TransactionData inventoryData = (TransactionData) inventoryQueue.get(0);
                int inventoryQty = inventoryData.getVolume();
                double inventoryPrice = inventoryData.getPrice();
                if (inventoryQty >= qty) {
                  int leftQty = inventoryQty - qty;
                  if (leftQty == 0) {
                    inventoryQueue.remove(0);
                  } else {
                    inventoryData.setVolume(leftQty);
                    inventoryQueue.remove(0);
                    inventoryQueue.add(0, inventoryData);
                  }

                  avgRealizedCost = ((double) qty * inventoryPrice + avgRealizedCost * (double) totalRealizedQty) / (double) newRealizedQty;
                  double weightedSum;
                  int remainingQuantity;
                  if (inventoryQueue.size() > 0) {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                    for (int k = 0; k < inventoryQueue.size(); ++k) {
                      Transaction item = inventoryQueue.get(k);
                      int itemQty = item.getVolume();
                      double itemPrice = item.getPrice();
                      weightedSum += (double) itemQty * itemPrice;
                      remainingQuantity += itemQty;
                    }
                  } else {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                  }

                  if (remainingQuantity != 0) {
                    avgUnrealizedPrice = weightedSum / (double) remainingQuantity;
                  }
                } else {
                  int remainingSellQty = qty - inventoryQty;
                  inventoryQueue.remove(0);
                  double remainingSellCost;
                  if (inventoryQueue.size() > 0) {
                    remainingSellCost = 0.0D;
                    int accumulatedInventoryQty = 0;
                    while (inventoryQueue.size() > 0) {
                      TransactionData currentInventoryData = (TransactionData) inventoryQueue.get(0);
                      int currentQty = currentInventoryData.getVolume();
                      double currentPrice = currentInventoryData.getPrice();
                      accumulatedInventoryQty += currentQty;
                      if (accumulatedInventoryQty >= remainingSellQty) {
                        int excessQty = accumulatedInventoryQty - remainingSellQty;
                        if (excessQty == 0) {
                          inventoryQueue.remove(0);
                        } else {
                          currentInventoryData.setVolume(excessQty);
                          inventoryQueue.remove(0);
                          inventoryQueue.add(0, currentInventoryData);
                        }

                        remainingSellCost = (double) (currentQty - excessQty) * currentPrice + remainingSellCost;
                        break;
                      }

                      remainingSellCost += (double) currentQty * currentPrice;
                      inventoryQueue.remove(0);
                    }
                  } else {
                    remainingSellCost = 0.0D;
                  }

                  avgRealizedCost = ((double) inventoryQty * inventoryPrice + remainingSellCost + avgRealizedCost * (double) totalRealizedQty) / (double) newRealizedQty;
                  double weightedSum;
                  int remainingQuantity;
                  if (inventoryQueue.size() > 0) {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                    for (int k = 0; k < inventoryQueue.size(); ++k) {
                      Transaction item = inventoryQueue.get(k);
                      int itemQty = item.getVolume();
                      double itemPrice = item.getPrice();
                      weightedSum += (double) itemQty * itemPrice;
                      remainingQuantity += itemQty;
                    }
                  } else {
                    weightedSum = 0.0D;
                    remainingQuantity = 0;
                  }

                  if (remainingQuantity != 0) {
                    avgUnrealizedPrice = weightedSum / (double) remainingQuantity;
                  }
                }
              }

              sellAmount += (double) qty * price;
              totalRealizedQty = newRealizedQty;
              break;
            }
            default:
              break;
          }
        }

        // With no covers in the history, the average realized price stays 0 instead of dividing by
        // zero.
        if (totalRealizedQty == 0) {
          avgRealizedPrice = 0.0D;
        } else {
          avgRealizedPrice = sellAmount / (double) totalRealizedQty;
        }
      } else {
        avgUnrealizedPrice = 0.0D;
        avgRealizedPrice = 0.0D;
        avgRealizedCost = 0.0D;
        totalRealizedQty = 0;
        holdingQty = 0;
      }

      // Unlike the long branch, the short branch has no separate writeSummary or updateSummary
      // call; saveSummary chooses by containsSymbol.
      this.saveSummary(this.summaryDb, stockCode, holdingQty, avgUnrealizedPrice, totalRealizedQty, avgRealizedCost, avgRealizedPrice);
      if (holdingQty <= 0) {
        Q98_ActionPlan.resetNotifyCondition(stockCode, (com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore) null, isLong);
      }

      SharedPreferences.Editor editor;
      if (reason == 0) {
        editor = this.prefs.edit();
        StringBuilder keyBuilder;
        if (isAuto) {
          keyBuilder = new StringBuilder();
          keyBuilder.append("volume_prePrice");
          keyBuilder.append(isLong ? "0" : "1");
        } else {
          keyBuilder = new StringBuilder();
          keyBuilder.append("m_volume_prePrice");
          keyBuilder.append(isLong ? "0" : "1");
        }

        editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
      } else if (reason == 3) {
        editor = this.prefs.edit();
        StringBuilder keyBuilder;
        if (isAuto) {
          keyBuilder = new StringBuilder();
          keyBuilder.append("volume_painGainValue");
          keyBuilder.append(isLong ? "0" : "1");
        } else {
          keyBuilder = new StringBuilder();
          keyBuilder.append("m_volume_painGainValue");
          keyBuilder.append(isLong ? "0" : "1");
        }

        editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
      } else if (reason == 6) {
        if (isBuy) {
          editor = this.prefs.edit();
          StringBuilder keyBuilder;
          if (isAuto) {
            keyBuilder = new StringBuilder();
            keyBuilder.append("volume_painBearish");
            keyBuilder.append(isLong ? "0" : "1");
          } else {
            keyBuilder = new StringBuilder();
            keyBuilder.append("m_volume_painBearish");
            keyBuilder.append(isLong ? "0" : "1");
          }

          editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
        } else if (sellType == 0) {
          editor = this.prefs.edit();
          StringBuilder keyBuilder;
          if (isAuto) {
            keyBuilder = new StringBuilder();
            keyBuilder.append("volume_painBearish_out");
            keyBuilder.append(isLong ? "0" : "1");
          } else {
            keyBuilder = new StringBuilder();
            keyBuilder.append("m_volume_painBearish_out");
            keyBuilder.append(isLong ? "0" : "1");
          }

          editor.putInt(keyBuilder.append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 1) {
        editor = this.prefs.edit();
        if (isAuto) {
          editor.putInt(new StringBuilder().append("volume_Loss").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        } else {
          editor.putInt(new StringBuilder().append("m_volume_Loss").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 2) {
        editor = this.prefs.edit();
        if (isAuto) {
          editor.putInt(new StringBuilder().append("volume_Profit").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        } else {
          editor.putInt(new StringBuilder().append("m_volume_Profit").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 4) {
        editor = this.prefs.edit();
        if (isAuto) {
          editor.putInt(new StringBuilder().append("volume_painStopValue").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        } else {
          editor.putInt(new StringBuilder().append("m_volume_painStopValue").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        }
      }

      if (reason == 5) {
        if (isBuy) {
          editor = this.prefs.edit();
          if (isAuto) {
            editor.putInt(new StringBuilder().append("volume_painBullish").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          } else {
            editor.putInt(new StringBuilder().append("m_volume_painBullish").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          }
        } else if (sellType == 0) {
          editor = this.prefs.edit();
          if (isAuto) {
            editor.putInt(new StringBuilder().append("volume_painBullish_out").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          } else {
            editor.putInt(new StringBuilder().append("m_volume_painBullish_out").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
          }
        }
      }

      if (reason == 7 && sellType == 0) {
        editor = this.prefs.edit();
        if (isAuto) {
          editor.putInt(new StringBuilder().append("volume_prePrice_out").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        } else {
          editor.putInt(new StringBuilder().append("m_volume_prePrice_out").append(isLong ? "0" : "1").append(stockCode).toString(), 0).commit();
        }
      }

      // Automatic short trades stamp today's date for codes 0, 3 and 6, which is a different set
      // from the long branch.
      if (isAuto && (reason == 0 || reason == 3 || reason == 6)) {
        Calendar calendar = Calendar.getInstance();
        int today = SystemUtils.packDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (reason == 0) {
          this.prefs.edit().putInt(new StringBuilder().append("volume_prePrice_tradeDay").append(isLong ? "0" : "1").append(stockCode).toString(), today).commit();
        }

        if (reason == 3) {
          this.prefs.edit().putInt(new StringBuilder().append("volume_painGainValue_tradeDay").append(isLong ? "0" : "1").append(stockCode).toString(), today).commit();
        }

        if (reason == 6) {
          this.prefs.edit().putInt(new StringBuilder().append("volume_painBearish_tradeDay").append(isLong ? "0" : "1").append(stockCode).toString(), today).commit();
        }
      }

      tradeRepository.close();
      clearMessage();
      return true;
    }
  }

  /**
   * Reads the sell-mode setting for a trigger and side. It returns 0 when the key is missing or
   * when reason has no key, as with 0 and the manual -1. Automatic codes 5 and 6 split buy and
   * sell keys, while their manual keys do not. It opens the same preference file as prefs again,
   * by name.
   */
  public int getSellType(String stockCode, int reason, boolean isAuto, boolean isLong, boolean isBuy) {
    int sellType = 0;
    SharedPreferences pref = this.context.getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
    if (isAuto) {
      if (reason == 1) {
        sellType = pref.getInt("selltype_Loss" + (isLong ? "0" : "1") + stockCode, 0);
      } else if (reason == 2) {
        sellType = pref.getInt("selltype_Profit" + (isLong ? "0" : "1") + stockCode, 0);
      } else if (reason == 3) {
        sellType = pref.getInt("selltype_painGainValue" + (isLong ? "0" : "1") + stockCode, 0);
      } else if (reason == 4) {
        sellType = pref.getInt("selltype_painStopValue" + (isLong ? "0" : "1") + stockCode, 0);
      } else if (reason == 5) {
        if (isBuy) {
          sellType = pref.getInt("selltype_painBullish" + (isLong ? "0" : "1") + stockCode, 0);
        } else {
          sellType = pref.getInt("selltype_painBullish_out" + (isLong ? "0" : "1") + stockCode, 0);
        }
      } else if (reason == 6) {
        if (isBuy) {
          sellType = pref.getInt("selltype_painBearish" + (isLong ? "0" : "1") + stockCode, 0);
        } else {
          sellType = pref.getInt("selltype_painBearish_out" + (isLong ? "0" : "1") + stockCode, 0);
        }
      } else if (reason == 7) {
        sellType = pref.getInt("selltype_prePrice_out" + (isLong ? "0" : "1") + stockCode, 0);
      }
    } else if (reason == 1) {
      sellType = pref.getInt("m_selltype_Loss" + (isLong ? "0" : "1") + stockCode, 0);
    } else if (reason == 2) {
      sellType = pref.getInt("m_selltype_Profit" + (isLong ? "0" : "1") + stockCode, 0);
    } else if (reason == 3) {
      sellType = pref.getInt("m_selltype_painGainValue" + (isLong ? "0" : "1") + stockCode, 0);
    } else if (reason == 4) {
      sellType = pref.getInt("m_selltype_painStopValue" + (isLong ? "0" : "1") + stockCode, 0);
    } else if (reason == 5) {
      sellType = pref.getInt("m_selltype_painBullish" + (isLong ? "0" : "1") + stockCode, 0);
    } else if (reason == 6) {
      sellType = pref.getInt("m_selltype_painBearish" + (isLong ? "0" : "1") + stockCode, 0);
    } else if (reason == 7) {
      sellType = pref.getInt("m_selltype_prePrice_out" + (isLong ? "0" : "1") + stockCode, 0);
    }

    return sellType;
  }

  /**
   * Adds the price field of every Cash-type row dated up to date in the side's table. Each amount
   * is truncated toward zero before summing, so 12.9 and -3.7 contribute 12 and -3.
   */
  private long sumCashFlow(int date, int marketType) {
    TradeRepository tradeRepository = new TradeRepository(Quadetec.getAppContext(), "stockmanage_details", marketType);
    List<Transaction> transactions = tradeRepository.queryTradesWhere("type = ? and date <= ?", new String[]{"Cash", String.valueOf(date)});
    tradeRepository.close();
    int size = transactions.size();
    long cashFlow = 0L;
    if (size > 0) {
      for (int i = 0; i < transactions.size(); ++i) {
        cashFlow += Double.valueOf(((TransactionData) transactions.get(i)).getPrice()).longValue();
      }
    }

    return cashFlow;
  }

  /**
   * Calendar months start at 0, so 1 is added before the date is packed.
   */
  private void updateTradeDay() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    this.tradeDay = SystemUtils.packDate(year, month, day);
  }

  /**
   * Returns the formatted account total for one side. As side effects, it stores symbol's net open
   * quantity in holdingQty and the unformatted total in cashBalance. Profit and open value come
   * from replaying, for each position in the side's summary table, all of that symbol's non-Cash
   * rows dated up to date, using the same lot matching as recordTrade.
   */
  public String buildProfitText(Context context, int date, String tableName, int marketType, String symbol) {
    double profit;
    double value;
    long cashFlow;
    if (marketType == 0) {
      TradeRepository tradeRepository = new TradeRepository(Quadetec.getAppContext(), tableName, marketType);
      // The net holding counts each Buy as plus and each Sell as minus, without clamping, so it is
      // negative when sells exceed buys in the stored history.
      List<Transaction> symbolTransactions = tradeRepository.queryTradesWhereOrdered("symbol=? and date<=?", new String[]{symbol, String.valueOf(date)}, "date asc,timestamp asc");
      int size = symbolTransactions.size();
      int quantity = 0;
      for (int i = 0; i < size; ++i) {
        String typeName = symbolTransactions.get(i).getType().toString();
        int qty = symbolTransactions.get(i).getVolume();
        if (typeName.equals("Buy")) {
          quantity += qty;
        } else if (typeName.equals("Sell")) {
          quantity -= qty;
        }
      }

      this.holdingQty = quantity;
      cashFlow = this.sumCashFlow(date, marketType);
      // Non-Cash trades of every symbol in time order; the position loop below filters them by
      // symbol.
      List<Transaction> inventoryTransactions = tradeRepository.queryTradesWhereOrdered("date<=? and type != ?", new String[]{String.valueOf(date), "Cash"}, "date asc,timestamp asc");
      tradeRepository.close();
      int transactionCount = inventoryTransactions.size();
      // The summary table's positions decide which symbols are replayed. A symbol with trades but
      // no summary row adds nothing to profit or value.
      List<Position> positions = new PositionManager(context, "stockmanage_sum", marketType).loadPositions();
      int positionCount = positions.size();
      // Without trades or positions, profit and value are 0 and the total is the cash flow alone.
      if (transactionCount > 0 && positionCount > 0) {
        profit = 0.0D;
        value = 0.0D;
        for (int j = 0; j < positionCount; ++j) {
          String positionSymbol = ((PositionData) positions.get(j)).getSymbol();
          List<Transaction> inventoryQueue = new ArrayList<>();
          if (inventoryQueue.size() > 0) {
            inventoryQueue.clear();
          }

          // Replay state is reset for each position. netQuantity and avgBuyPrice follow the open
          // lots, sellQuantity and avgMatchedCost the matched cost, and totalSellPrice the
          // proceeds.
          int sellQuantity = 0;
          int netQuantity = 0;
          boolean isFirstTransaction = true;
          double avgSellPrice = 0.0D;
          double avgMatchedCost = 0.0D;
          double avgBuyPrice = 0.0D;
          double totalSellPrice = 0.0D;
          for (int k = 0; k < transactionCount; ++k) {
            Transaction transaction = inventoryTransactions.get(k);
            if (positionSymbol.equals(transaction.getSymbol())) {
              int qty = transaction.getVolume();
              double price = transaction.getPrice();
              transaction.getDate();
              TransactionType type = transaction.getType();
              transaction.getTimestamp();
              switch (type) {
                case Buy: {
                  inventoryQueue.add(transaction);
                  if (isFirstTransaction) {
                    netQuantity = qty;
                    avgBuyPrice = price;
                    isFirstTransaction = false;
                    break;
                  }
                  int newNetQuantity = netQuantity + qty;
                  avgBuyPrice = ((double) netQuantity * avgBuyPrice + (double) qty * price) / (double) newNetQuantity;
                  netQuantity = newNetQuantity;
                  break;
                }
                case Sell: {
                  // The open count is clamped at 0, as in recordTrade, when a sell exceeds it.
                  netQuantity = netQuantity >= qty ? netQuantity - qty : 0;
                  // Highest priced lots are matched first
                  if (inventoryQueue.size() > 1) {
                    Collections.sort(inventoryQueue, new Comparator<Transaction>() {
                      @Override
                      public int compare(Transaction object, Transaction object2) {
                        return this.compareByPrice(object, object2);
                      }

                      public int compareByPrice(Transaction transaction, Transaction transaction2) {
                        return Double.valueOf(transaction2.getPrice()).compareTo(transaction.getPrice());
                      }
                    });
                  }

                  int newSellQuantity = sellQuantity + qty;
                  // Matching follows recordTrade: the head lot is used first, and any rest of the
                  // sale is taken from the following lots, with the last one split.
                  if (inventoryQueue.size() > 0 && inventoryQueue.size() > 0) {
                    TransactionData inventoryData = (TransactionData) inventoryQueue.get(0);
                    int inventoryQty = inventoryData.getVolume();
                    double inventoryPrice = inventoryData.getPrice();
                    if (inventoryQty >= qty) {
                      int remainingQty = inventoryQty - qty;
                      if (remainingQty == 0) {
                        inventoryQueue.remove(0);
                      } else {
                        inventoryData.setVolume(remainingQty);
                        inventoryQueue.remove(0);
                        inventoryQueue.add(0, inventoryData);
                      }

                      avgMatchedCost = ((double) qty * inventoryPrice + avgMatchedCost * (double) sellQuantity) / (double) newSellQuantity;
                      int inventoryQuantity;
                      double weightedInventoryCost;
                      if (inventoryQueue.size() > 0) {
                        inventoryQuantity = 0;
                        weightedInventoryCost = 0.0D;
                        for (int n = 0; n < inventoryQueue.size(); ++n) {
                          Transaction remainingInventoryData = inventoryQueue.get(n);
                          int remainingInventoryQtyPerTransaction = remainingInventoryData.getVolume();
                          double remainingInventoryPrice = remainingInventoryData.getPrice();
                          weightedInventoryCost += (double) remainingInventoryQtyPerTransaction * remainingInventoryPrice;
                          inventoryQuantity += remainingInventoryQtyPerTransaction;
                        }
                      } else {
                        inventoryQuantity = 0;
                        weightedInventoryCost = 0.0D;
                      }

                      if (inventoryQuantity != 0) {
                        avgBuyPrice = weightedInventoryCost / (double) inventoryQuantity;
                      }
                    } else {
                      int remainingSellQty = qty - inventoryQty;
                      inventoryQueue.remove(0);
                      double remainingSellCost;
                      if (inventoryQueue.size() > 0) {
                        int accumulatedInventoryQty = 0;
                        remainingSellCost = 0.0D;
                        while (inventoryQueue.size() > 0) {
                          TransactionData nextLot = (TransactionData) inventoryQueue.get(0);
                          int nextLotQty = nextLot.getVolume();
                          double nextLotPrice = nextLot.getPrice();
                          accumulatedInventoryQty += nextLotQty;
                          if (accumulatedInventoryQty >= remainingSellQty) {
                            int excessQty = accumulatedInventoryQty - remainingSellQty;
                            if (excessQty == 0) {
                              inventoryQueue.remove(0);
                            } else {
                              nextLot.setVolume(excessQty);
                              inventoryQueue.remove(0);
                              inventoryQueue.add(0, nextLot);
                            }

                            remainingSellCost = (double) (nextLotQty - excessQty) * nextLotPrice + remainingSellCost;
                            break;
                          }

                          remainingSellCost += (double) nextLotQty * nextLotPrice;
                          inventoryQueue.remove(0);
                        }
                      } else {
                        remainingSellCost = 0.0D;
                      }

                      avgMatchedCost = ((double) inventoryQty * inventoryPrice + remainingSellCost + avgMatchedCost * (double) sellQuantity) / (double) newSellQuantity;
                      int remainingInventoryQty;
                      double weightedInventoryCost;
                      if (inventoryQueue.size() > 0) {
                        remainingInventoryQty = 0;
                        weightedInventoryCost = 0.0D;
                        for (int n = 0; n < inventoryQueue.size(); ++n) {
                          Transaction remainingInventoryData = inventoryQueue.get(n);
                          int remainingInventoryQtyPerTransaction = remainingInventoryData.getVolume();
                          double remainingInventoryPrice = remainingInventoryData.getPrice();
                          weightedInventoryCost += (double) remainingInventoryQtyPerTransaction * remainingInventoryPrice;
                          remainingInventoryQty += remainingInventoryQtyPerTransaction;
                        }
                      } else {
                        remainingInventoryQty = 0;
                        weightedInventoryCost = 0.0D;
                      }

                      if (remainingInventoryQty != 0) {
                        avgBuyPrice = weightedInventoryCost / (double) remainingInventoryQty;
                      }
                    }
                  }

                  totalSellPrice += (double) qty * price;
                  sellQuantity = newSellQuantity;
                  break;
                }
                default:
                  break;
              }
            }

            // Refreshed on every step of the inner loop, so once the loop ends it is the average
            // price of this symbol's sells.
            if (sellQuantity == 0) {
              avgSellPrice = 0.0D;
            } else {
              avgSellPrice = totalSellPrice / (double) sellQuantity;
            }
          }

          // Realized profit for the symbol. 15 sold at an average of 70 against a matched cost of
          // 850/15 gives (70 − 56.67) × 15 = 200. The open value adds the open quantity at its
          // unrealized average, 5 × 50 = 250.
          profit += (avgSellPrice - avgMatchedCost) * (double) sellQuantity;
          value += avgBuyPrice * (double) netQuantity;
        }
      } else {
        profit = 0.0D;
        value = 0.0D;
      }
    } else if (marketType == 1) {
      TradeRepository tradeRepository = new TradeRepository(Quadetec.getAppContext(), tableName, marketType);
      List<Transaction> symbolTransactions = tradeRepository.queryTradesWhereOrdered("symbol=? and date<=?", new String[]{symbol, String.valueOf(date)}, "date asc,timestamp asc");
      int size = symbolTransactions.size();
      int quantity = 0;
      for (int i = 0; i < size; ++i) {
        String typeName = symbolTransactions.get(i).getType().toString();
        int qty = symbolTransactions.get(i).getVolume();
        // On the short side Short opens and Cover closes, so the net holding counts Short as plus
        // and Cover as minus.
        if (typeName.equals("Short")) {
          quantity += qty;
        } else if (typeName.equals("Cover")) {
          quantity -= qty;
        }
      }

      this.holdingQty = quantity;
      cashFlow = this.sumCashFlow(date, marketType);
      List<Transaction> inventoryTransactions = tradeRepository.queryTradesWhereOrdered("date<=? and type !=?", new String[]{String.valueOf(date), "Cash"}, "date asc,timestamp asc");
      tradeRepository.close();
      int transactionCount = inventoryTransactions.size();
      List<Position> positions = new PositionManager(context, "stockmanage_sum", marketType).loadPositions();
      if (transactionCount > 0 && positions.size() > 0) {
        profit = 0.0D;
        value = 0.0D;
        for (int j = 0; j < positions.size(); ++j) {
          String positionSymbol = ((PositionData) positions.get(j)).getSymbol();
          List<Transaction> inventoryQueue = new ArrayList<>();
          if (inventoryQueue.size() > 0) {
            inventoryQueue.clear();
          }

          int sellQuantity = 0;
          int netQuantity = 0;
          double avgSellPrice = 0.0D;
          boolean isFirstTransaction = true;
          double avgMatchedCost = 0.0D;
          double avgBuyPrice = 0.0D;
          double totalSellPrice = 0.0D;
          for (int k = 0; k < transactionCount; ++k) {
            Transaction transaction = inventoryTransactions.get(k);
            if (positionSymbol.equals(transaction.getSymbol())) {
              int qty = transaction.getVolume();
              double price = transaction.getPrice();
              transaction.getDate();
              transaction.getTimestamp();
              TransactionType type = transaction.getType();
              switch (type) {
                case Short: {
                  inventoryQueue.add(transaction);
                  if (isFirstTransaction) {
                    netQuantity = qty;
                    avgBuyPrice = price;
                    isFirstTransaction = false;
                    break;
                  }
                  int newNetQuantity = netQuantity + qty;
                  avgBuyPrice = ((double) netQuantity * avgBuyPrice + (double) qty * price) / (double) newNetQuantity;
                  netQuantity = newNetQuantity;
                  break;
                }
                case Cover: {
                  netQuantity = netQuantity >= qty ? netQuantity - qty : 0;
                  // Lowest priced lots are matched first
                  if (inventoryQueue.size() > 1) {
                    Collections.sort(inventoryQueue, new Comparator<Transaction>() {
                      @Override
                      public int compare(Transaction object, Transaction object2) {
                        return this.compareByPrice(object, object2);
                      }

                      public int compareByPrice(Transaction transaction, Transaction transaction2) {
                        return Double.valueOf(transaction.getPrice()).compareTo(transaction2.getPrice());
                      }
                    });
                  }

                  int newSellQuantity = sellQuantity + qty;
                  if (inventoryQueue.size() > 0 && inventoryQueue.size() > 0) {
                    TransactionData inventoryData = (TransactionData) inventoryQueue.get(0);
                    int inventoryQty = inventoryData.getVolume();
                    double inventoryPrice = inventoryData.getPrice();
                    if (inventoryQty >= qty) {
                      int remainingQty = inventoryQty - qty;
                      if (remainingQty == 0) {
                        inventoryQueue.remove(0);
                      } else {
                        inventoryData.setVolume(remainingQty);
                        inventoryQueue.remove(0);
                        inventoryQueue.add(0, inventoryData);
                      }

                      avgMatchedCost = ((double) qty * inventoryPrice + avgMatchedCost * (double) sellQuantity) / (double) newSellQuantity;
                      int inventoryQuantity;
                      double weightedInventoryCost;
                      if (inventoryQueue.size() > 0) {
                        inventoryQuantity = 0;
                        weightedInventoryCost = 0.0D;
                        for (int n = 0; n < inventoryQueue.size(); ++n) {
                          Transaction remainingInventoryData = inventoryQueue.get(n);
                          int remainingInventoryQtyPerTransaction = remainingInventoryData.getVolume();
                          double remainingInventoryPrice = remainingInventoryData.getPrice();
                          weightedInventoryCost += (double) remainingInventoryQtyPerTransaction * remainingInventoryPrice;
                          inventoryQuantity += remainingInventoryQtyPerTransaction;
                        }
                      } else {
                        inventoryQuantity = 0;
                        weightedInventoryCost = 0.0D;
                      }

                      if (inventoryQuantity != 0) {
                        avgBuyPrice = weightedInventoryCost / (double) inventoryQuantity;
                      }
                    } else {
                      int remainingSellQty = qty - inventoryQty;
                      inventoryQueue.remove(0);
                      double remainingSellCost;
                      if (inventoryQueue.size() > 0) {
                        int accumulatedInventoryQty = 0;
                        remainingSellCost = 0.0D;
                        while (inventoryQueue.size() > 0) {
                          TransactionData nextLot = (TransactionData) inventoryQueue.get(0);
                          int nextLotQty = nextLot.getVolume();
                          double nextLotPrice = nextLot.getPrice();
                          accumulatedInventoryQty += nextLotQty;
                          if (accumulatedInventoryQty >= remainingSellQty) {
                            int excessQty = accumulatedInventoryQty - remainingSellQty;
                            if (excessQty == 0) {
                              inventoryQueue.remove(0);
                            } else {
                              nextLot.setVolume(excessQty);
                              inventoryQueue.remove(0);
                              inventoryQueue.add(0, nextLot);
                            }

                            // The splitting lot adds only the part used by the cover, as in
                            // recordTrade.
                            remainingSellCost += (double) (nextLotQty - excessQty) * nextLotPrice;
                            break;
                          }

                          remainingSellCost += (double) nextLotQty * nextLotPrice;
                          inventoryQueue.remove(0);
                        }
                      } else {
                        remainingSellCost = 0.0D;
                      }

                      avgMatchedCost = ((double) inventoryQty * inventoryPrice + remainingSellCost + avgMatchedCost * (double) sellQuantity) / (double) newSellQuantity;
                      int currentInventoryQty;
                      double currentInventoryCost;
                      if (inventoryQueue.size() > 0) {
                        currentInventoryQty = 0;
                        currentInventoryCost = 0.0D;
                        for (int n = 0; n < inventoryQueue.size(); ++n) {
                          Transaction currentInventoryData = inventoryQueue.get(n);
                          int currentInventoryQtyPerTransaction = currentInventoryData.getVolume();
                          double currentInventoryPrice = currentInventoryData.getPrice();
                          currentInventoryCost += (double) currentInventoryQtyPerTransaction * currentInventoryPrice;
                          currentInventoryQty += currentInventoryQtyPerTransaction;
                        }
                      } else {
                        currentInventoryQty = 0;
                        currentInventoryCost = 0.0D;
                      }

                      if (currentInventoryQty != 0) {
                        avgBuyPrice = currentInventoryCost / (double) currentInventoryQty;
                      }
                    }
                  }

                  totalSellPrice += (double) qty * price;
                  sellQuantity = newSellQuantity;
                  break;
                }
                default:
                  break;
              }

              // Unlike the long replay, the average is refreshed only on rows of this symbol, but
              // after the loop the result is the same.
              if (sellQuantity == 0) {
                avgSellPrice = 0.0D;
              } else {
                avgSellPrice = totalSellPrice / (double) sellQuantity;
              }
            }
          }

          // Short profit is negated, so covering below the matched short price counts as a gain.
          // Shorts of 70×10 and 80×10 covered 15 at 60 give −(15 × (60 − 73.33)) = 200.
          profit += -((double) sellQuantity * (avgSellPrice - avgMatchedCost));
          value += avgBuyPrice * (double) netQuantity;
        }
      } else {
        profit = 0.0D;
        value = 0.0D;
      }
    } else {
      cashFlow = 0L;
      profit = 0.0D;
      value = 0.0D;
    }

    // All three parts go through formatPrice and are parsed back into BigDecimal, so the sum is
    // taken on the formatted values. In the Taiwan market profit and value are scaled by 1000, as
    // the nominal value is in recordTrade; cash flow is not scaled.
    String cashFlowText = NumberFormats.formatPrice(Double.valueOf(cashFlow).doubleValue(), false);
    String profitAmountText;
    if (Quadetec.isTaiwanMarket()) {
      profitAmountText = NumberFormats.formatPrice(Double.valueOf(profit * 1000.0D).doubleValue(), false);
    } else {
      profitAmountText = NumberFormats.formatPrice(Double.valueOf(profit).doubleValue(), false);
    }

    String valueText = Quadetec.isTaiwanMarket()
        ? NumberFormats.formatPrice(Double.valueOf(value * 1000.0D).doubleValue(), false)
        : NumberFormats.formatPrice(Double.valueOf(value).doubleValue(), false);
    BigDecimal cashDecimal = new BigDecimal(cashFlowText);
    BigDecimal profitDecimal = new BigDecimal(profitAmountText);
    BigDecimal valueDecimal = new BigDecimal(valueText);
    BigDecimal totalDecimal = null;
    // Long total is cash + profit − open value: cash 10,000, profit 200 and value 250 give 9,950.
    if (marketType == 0) {
      totalDecimal = cashDecimal.add(profitDecimal).subtract(valueDecimal);
    } else if (marketType == 1) {
      // When deductOpenShortAmount is set, the sum of Flags.calcRealizedGain over the side's
      // positions replaces the open value and is subtracted. Otherwise the open short value is
      // added.
      if (StockManageFlags.deductOpenShortAmount) {
        List<Position> positions = new PositionManager(context, "stockmanage_sum", marketType).loadPositions();
        int size = positions.size();
        double marketValue;
        if (size > 0) {
          marketValue = 0.0D;
          for (int i = 0; i < size; ++i) {
            String itemText = NumberFormats.formatPrice(Double.valueOf(Flags.calcRealizedGain(context,
                marketType, ((PositionData) positions.get(i)).getSymbol(),
                Boolean.valueOf(true), date)).doubleValue(), false);
            BigDecimal itemDecimal = new BigDecimal(itemText);
            String marketValueText = String.valueOf(marketValue);
            // Each term is added as a BigDecimal through its string form, and the running sum is
            // then turned back into a double.
            marketValue = Double.valueOf(itemDecimal.add(new BigDecimal(marketValueText)).toString());
          }
        } else {
          marketValue = 0.0D;
        }

        String marketValueText = NumberFormats.formatPrice(Double.valueOf(marketValue).doubleValue(), false);
        BigDecimal cashDecimal2 = new BigDecimal(cashFlowText);
        BigDecimal profitDecimal2 = new BigDecimal(profitAmountText);
        BigDecimal marketValueDecimal = new BigDecimal(marketValueText);
        totalDecimal = cashDecimal2.add(profitDecimal2).subtract(marketValueDecimal);
      } else {
        totalDecimal = cashDecimal.add(profitDecimal).add(valueDecimal);
      }
    }

    // The assignment inside the call stores the raw total in cashBalance. That is the value the
    // trade methods compare with zero and with nominal value.
    String profitText = NumberFormats.formatPrice(Double.valueOf(this.cashBalance = totalDecimal.doubleValue()).doubleValue(), false);
    // Any text other than "----" is formatted again. The Taiwan market shows whole numbers;
    // elsewhere amounts below 10,000 in size get two decimals. The negative subpattern has no
    // minus sign, so −1,234.5 prints as 1,234.50.
    if (!profitText.equals("----")) {
      DecimalFormat decimalFormat = new DecimalFormat("#,##0;#,##0");
      double amount = Double.valueOf(profitText).doubleValue();
      if (!Quadetec.isTaiwanMarket()) {
        if (Math.abs(amount) < 10000.0D) {
          decimalFormat = new DecimalFormat("#,##0.00;#,##0.00");
        } else {
          decimalFormat = new DecimalFormat("#,##0;#,##0");
        }
      }

      profitText = decimalFormat.format(Double.valueOf(profitText));
    }

    return profitText;
  }

  /**
   * Replaces the single static listener; passing null stops message posts.
   */
  public static void setListener(MessageListener listener) {
    sListener = listener;
  }

  public static void clearMessage() {
    postMessage("");
  }

  /**
   * The message is delivered on the caller's thread, and nothing happens while no listener is set.
   */
  public static void postMessage(String message) {
    if (sListener != null) {
      sListener.onMessage(message);
    }
  }

  /**
   * Runs only after a successful automatic trade. It plays the default notification sound, builds
   * the alert line for the trigger, merges it into the current minute's message and starts
   * notifyTask on a new thread. A null nfsetting is looked up in WiselyNotifySetting.itemsByCode.
   * Its name, commodity id and notify minute are used below, so the symbol must be present there.
   */
  private void showNotification(String stockCode, int reason, float price, int volume, boolean isLong, boolean isBuy, NotifySetting nfsetting) {
    String alertBody = "";
    String alertTitle = this.context.getResources().getString(R.string.Q98K_Auto_trade);

    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    this.ringtone = RingtoneManager.getRingtone(this.context, alarmSound);
    if (nfsetting == null) {
      nfsetting = WiselyNotifySetting.itemsByCode.get(stockCode);
    }

    // RingtoneManager.getRingtone can return null when no sound resolves, so the result is checked
    // before play.
    if (this.ringtone != null) {
      try {
        this.ringtone.play();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
    // Action text depends on side and direction: buy or sell on the long side, short or cover on
    // the short side. The target label also changes with the side.
    String actionText;
    String target;
    if (isLong) {
      if (isBuy) {
        actionText = this.context.getResources().getString(R.string.Q98K_Buy);
      } else {
        actionText = this.context.getResources().getString(R.string.Q98K_Sell);
      }

      target = this.context.getResources().getString(R.string.Q98K_T_Target_P);
    } else {
      if (isBuy) {
        actionText = this.context.getResources().getString(R.string.Q98K_short);
      } else {
        actionText = this.context.getResources().getString(R.string.Q98K_cover);
      }

      target = this.context.getResources().getString(R.string.Q98K_T_Target_P_s);
    }

    // Codes 0 and 7 use the side's target label, and the others their own trigger label. An
    // unknown reason leaves the body empty.
    if (reason == 0) {
      alertBody = "(" + alertTitle + " " + target + ") " + actionText + " " + nfsetting.getName();
    } else if (reason == 1) {
      alertBody = "(" + alertTitle + " " + this.context.getResources().getString(R.string.Q98K_SL) + ") " + actionText + " " + nfsetting.getName();
    } else if (reason == 2) {
      alertBody = "(" + alertTitle + " " + this.context.getResources().getString(R.string.Q98K_SP) + ") " + actionText + " " + nfsetting.getName();
    } else if (reason == 3) {
      alertBody = "(" + alertTitle + " " + this.context.getResources().getString(R.string.PainActionTitle_high) + ") " + actionText + " " + nfsetting.getName();
    } else if (reason == 4) {
      alertBody = "(" + alertTitle + " " + this.context.getResources().getString(R.string.PainActionTitle_low) + ") " + actionText + " " + nfsetting.getName();
    } else if (reason == 5) {
      alertBody = "(" + alertTitle + " " + this.context.getResources().getString(R.string.PainActionTitle_more_high) + ") " + actionText + " " + nfsetting.getName();
    } else if (reason == 6) {
      alertBody = "(" + alertTitle + " " + this.context.getResources().getString(R.string.PainActionTitle_more_low) + ") " + actionText + " " + nfsetting.getName();
    } else if (reason == 7) {
      alertBody = "(" + alertTitle + " " + target + ") " + actionText + " " + nfsetting.getName();
    }

    // The hour and minute text is the merge key. buildTimeStamp also records the minute on the
    // setting.
    this.notifyTimeText = this.buildTimeStamp(nfsetting);
    // Holding notifyTask's monitor keeps these updates from interleaving with a post in progress.
    // The thread started at the end of the block waits for it and then reads the fields as they
    // stand, which may already include later alerts.
    synchronized (this.notifyTask) {
      // Messages arriving in the same minute are merged into one notification
      if (this.notifyTimeText.equals(this.lastNotifyKey)) {
        if (this.notifyMessage.equals("")) {
          this.notifyMessage = alertBody;
        } else if (!this.notifyMessage.contains(alertBody)) {
          this.notifyMessage = this.notifyMessage + "," + alertBody;
        }
      } else {
        // A new minute replaces the key and starts a fresh message, so earlier bodies are no
        // longer shown in later posts.
        this.lastNotifyKey = "" + this.notifyTimeText;
        this.notifyMessage = alertBody;
      }

      // The extras describe only the latest trade, even when the text merges several alerts.
      this.notifyExtras.putString("commoID", nfsetting.getCommodityId());
      this.notifyExtras.putBoolean("shortOrlong", isLong);
      this.notifyExtras.putFloat("price", price);
      this.notifyExtras.putInt("volume", volume);
      this.notifyExtras.putBoolean("buyOrSell", isBuy);
      (new Thread((ThreadGroup) null, this.notifyTask)).start();
    }
  }

  /**
   * The hour is not padded, the minute is padded to two digits, and a space is appended: 9:05
   * gives "9:05 ". The minute of day, 9×60 + 5 = 545, is stored through setNotifyMinute.
   */
  private CharSequence buildTimeStamp(NotifySetting setting) {
    String minuteText;
    if (Calendar.getInstance().get(Calendar.MINUTE) < 10) {
      minuteText = "0" + Calendar.getInstance().get(Calendar.MINUTE);
    } else {
      minuteText = "" + Calendar.getInstance().get(Calendar.MINUTE);
    }

    setting.setNotifyMinute(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE));
    return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + minuteText + " ";
  }

  /**
   * Writes a new summary row, or updates the existing one, depending on whether containsSymbol
   * finds the symbol when called.
   */
  private void saveSummary(PositionManager positionManager, String symbol, int unrealizedQty, double averagePrice, int realizedQty, double realizedCost, double realizedPrice) {
    if (positionManager.containsSymbol(symbol)) {
      positionManager.updateSummary(symbol, unrealizedQty, averagePrice, realizedQty, realizedCost, realizedPrice);
    } else {
      positionManager.writeSummary(symbol, unrealizedQty, averagePrice, realizedQty, realizedCost, realizedPrice);
    }
  }

  /**
   * Receiver of status text. The only text this class posts is the empty string from clearMessage.
   */
  public interface MessageListener {
    void onMessage(String message);
  }
}
