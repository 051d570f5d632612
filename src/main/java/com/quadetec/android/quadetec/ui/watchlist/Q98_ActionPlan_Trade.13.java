package com.quadetec.android.quadetec.ui.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.stockmanage.Flags;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Q98_ActionPlan_Trade extends ParentActivity {

    int costType;

    private boolean isLong = true;
    private boolean isAutoTrade = true;

    private String stockCode = "";

    float profit = 0, loss = 0;
    private FontFitTextView itemInventory;
    String gainText = "", gainText2 = "";
    String bullishText = "", bearishText = "";

    /* 目前持有的port的交易量(for long and short) */
    int heldVolume = 0; /* unsell volume */
    FontFitTextView fitLabel;
    TextView block3Title;

    /**
     * This holds the last total computed by calculateActionPlanProfit.
     */
    private double maxAmount = 0;

    /**
     *
     取得取到的intent
     */
    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist but this key is missing, isLong becomes false. Only a missing
            // Bundle keeps it true.
            isLong = extras.getBoolean("shortOrlong", false);
            stockCode = extras.getString("CommodityKeyId", "");

            isAutoTrade = extras.getBoolean("actionPlan_trade_mode", true);
            profit = extras.getFloat("actionPlan_profit", 0);
            loss = extras.getFloat("actionPlan_loss", 0);

            gainText = extras.getString("actionPlan_painGainValue", "");
            gainText2 = extras.getString("actionPlan_painStopValue", "");
            bullishText = extras.getString("actionPlan_painBullish", "");
            bearishText = extras.getString("actionPlan_painBearish", "");

            // costType is 0 when the key is absent.
            costType = extras.getInt("costType");
        } else {
            isLong = true;
        }

    }

    /**
     * This sums the price field of every Cash entry dated on or before endDate. sql picks the
     * table set the same way as in calculateActionPlanProfit.
     */
    long sumCashByDate(int endDate, int sql) {
        TradeRepository tradeRepository = new TradeRepository(getBaseContext(), "stockmanage_details", sql);
        List<Transaction> list = tradeRepository.queryTradesWhere("type = ? and date <= ?",
                new String[]{"Cash", String.valueOf(endDate)});
        tradeRepository.close();

        long result = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TransactionData item = list.get(i);
                double price = item.getPrice();
                // Each cash entry is cut toward zero before summing, so 10.7 and 5.6 add up to 15.
                result += Double.valueOf(price).longValue();
            }
        }
        return result;
    }

    long sumCashTotal(Context c, int sql) {
        TradeRepository tradeRepository = new TradeRepository(c, "stockmanage_details", sql);
        List<Transaction> list = tradeRepository.queryTradesWhere(" type = ?  ", new String[]{"Cash"});
        tradeRepository.close();

        long result = 0;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TransactionData item = list.get(i);
                double price = item.getPrice();
                // The compound assignment casts the running sum to long at each step, so 10.7 then
                // 5.6 gives 10, then 15.
                result += price;
            }
        }
        return result;
    }

    /**
     * Function: Calculate ActionPlan profit
     */
    public String calculateActionPlanProfit(Context c, int endDate, String TABLE_NAME, int sql) {

        String allrealizedProfit = "";
        double realizedProfit = 0; //加總最終實現損益
        double unrealizedProfit = 0;    //加總最終未實現損益
        long cashCount = 0;
        if (sql == 0) {    //多單

            String sumTradeQuantity = "";
            TradeRepository tradeRepository = new TradeRepository(getBaseContext(), TABLE_NAME, sql);
            String selection = "" + "symbol" + "=? and " +
                    "" + "date" + "<=?";
            String[] selectionArgs = new String[]{stockCode, String.valueOf(endDate)};

            // This query covers only stockCode and only sets the displayed held quantity. The
            // profit replay below uses a separate query over all symbols.
            List<Transaction> listtradeData = tradeRepository.queryTradesWhereOrdered(selection, selectionArgs, "date asc,timestamp asc");
            int listdata = listtradeData.size();
            int unsellQuantity = 0; //未賣出數量

            for (int j = 0; j < listdata; j++) {
                String type = listtradeData.get(j).getType().toString();
                int quantityInt = listtradeData.get(j).getVolume();

                if (type.equals("Buy")) {
                    unsellQuantity += quantityInt;
                } else if (type.equals("Sell")) {
                    unsellQuantity = unsellQuantity - quantityInt;
                }
            }
            sumTradeQuantity = unsellQuantity + "";
            // itemInventory must already be bound to a view before this method is called.
            itemInventory.setText(sumTradeQuantity);
            heldVolume = unsellQuantity;
            cashCount = sumCashByDate(endDate, sql);

            String selection2 = "" + "date" + "<=? and " +
                    "" + "type" + " != ?";//多單有買賣盈虧
            String[] selectionArgs2 = new String[]{String.valueOf(endDate), "Cash"};
            // Ascending date then timestamp order is required. The lot matching below replays
            // trades in sequence, and a sell must come after the buys it consumes.
            List<Transaction> TradeData_list = tradeRepository.queryTradesWhereOrdered(selection2, selectionArgs2, "date asc,timestamp asc");
            tradeRepository.close();

            int TradeData_list_size = TradeData_list.size();

            // Every symbol in stockmanage_sum is replayed separately against the same trade list,
            // and the results are summed across symbols.
            PositionManager positionManager = new PositionManager(c, "stockmanage_sum", sql);
            List<Position> listData = positionManager.loadPositions();
            int listData_size = listData.size();

            if (TradeData_list_size > 0 && listData_size > 0) {

                for (int y = 0; y < listData_size; y++) {
                    String commodity = listData.get(y).getSymbol();

                    List<TransactionData> remainingOpenBuy = new ArrayList<TransactionData>();
                    int busquantity = 0;
                    double busPrice = 0;
                    double remainingPrice = 0;
                    boolean isnull = true;
                    int currentBusQ = 0;
                    double allBusPrice = 0;//賣出部分的平均成本價
                    double allsellPrice = 0;//賣出每一筆的股數*價格加總

                    if (remainingOpenBuy.size() > 0) {
                        remainingOpenBuy.clear();
                    }

                    for (int k = 0; k < TradeData_list_size; k++) {

                        Transaction transactionData = TradeData_list.get(k);
                        if (commodity.equals(transactionData.getSymbol())) {
                            int quantityInt = transactionData.getVolume();
                            double busPrice_temp = transactionData.getPrice();
                            int busDate = transactionData.getDate();
                            TransactionType type = transactionData.getType();
                            long timestamp = transactionData.getTimestamp();

                            int tempInt;
                            double tempPrice;
                            switch (type) {
                                case Buy:

                                    // The list holds the same Transaction objects the query
                                    // returned. So setVolume further down changes those objects'
                                    // volume, not a copy. Each transaction's volume is read once,
                                    // before any such change.
                                    remainingOpenBuy.add(transactionData);
                                    if (isnull) {
                                        remainingPrice = busPrice_temp;
                                        busquantity = quantityInt;
                                        isnull = false;
                                    } else {
                                        // This is a weighted average of the open cost. Example:
                                        // 100@10 then 50@16 gives (1000 + 800) / 150 = 12.
                                        remainingPrice = (busquantity * remainingPrice + quantityInt * busPrice_temp) / (busquantity + quantityInt);
                                        busquantity = busquantity + quantityInt;
                                    }
                                    break;

                                case Sell:

                                    // Open quantity never goes below zero, even when a sale is
                                    // larger than what was bought.
                                    if (busquantity >= quantityInt) {
                                        busquantity = busquantity - quantityInt;
                                    } else {
                                        busquantity = 0;
                                    }

                                    // sort remaining lots by price, highest first
                                    if (remainingOpenBuy.size() > 1) {
                                        Collections.sort(remainingOpenBuy, new Comparator() {

                                            @Override
                                            public int compare(Object arg0, Object arg1) {
                                                return comparePrice((Transaction) arg0,
                                                        (Transaction) arg1);
                                            }

                                            public int comparePrice(
                                                    Transaction sChildLot0,
                                                    Transaction sChildLot1) {
                                                return Double.valueOf(sChildLot1.getPrice()).compareTo(Double.valueOf(sChildLot0.getPrice()));
                                            }

                                        });
                                    }

                                    // currentBusQ counts all quantity sold so far for this symbol,
                                    // including any part beyond the open lots.
                                    currentBusQ = quantityInt + currentBusQ;

                                    if (remainingOpenBuy.size() > 0) {
                                        if (remainingOpenBuy.size() > 0) {

                                            TransactionData transactionDataItem = remainingOpenBuy.get(0);

                                            tempInt = transactionDataItem.getVolume();
                                            tempPrice = transactionDataItem.getPrice();
                                            int isBOrS = 0; //判斷 被賣出數量,遺留成本 可否塞入 新賣入的股數數量(e.g totalVolume)

                                            if (tempInt >= quantityInt) {
                                                isBOrS = tempInt - quantityInt;
                                                if (isBOrS == 0) {
                                                    remainingOpenBuy.remove(0);
                                                } else {
                                                    transactionDataItem.setVolume(isBOrS);
                                                    remainingOpenBuy.remove(0);
                                                    remainingOpenBuy.add(0, transactionDataItem);
                                                }
                                                // Running average cost of all quantity sold so far
                                                // is (cost of this sale + old average * earlier sold
                                                // quantity) / total sold. Example: 30 sold at
                                                // average 16, then 20 taken from a lot at 12 gives
                                                // (240 + 480) / 50 = 14.4.
                                                allBusPrice = (quantityInt * tempPrice + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;
                                                if (remainingOpenBuy.size() > 0) {
                                                    int ttemp2 = 0;
                                                    double tempPrice2 = 0;
                                                    for (int ii = 0; ii < remainingOpenBuy.size(); ii++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(ii);
                                                        int tempInt2 = sChildLot0.getVolume();
                                                        double tempPrice3 = sChildLot0.getPrice();

                                                        tempPrice2 = tempInt2 * tempPrice3 + tempPrice2;
                                                        ttemp2 += tempInt2;
                                                    }
                                                    // The guard keeps the previous remainingPrice
                                                    // instead of dividing by zero when the remaining
                                                    // lots hold no volume.
                                                    if (ttemp2 != 0) {
                                                        remainingPrice = tempPrice2 / ttemp2;
                                                    }
                                                }
                                            } else {
                                                isBOrS = quantityInt - tempInt;
                                                remainingOpenBuy.remove(0);
                                                double tempPrice2 = 0;

                                                if (remainingOpenBuy.size() > 0) {
                                                    int ttemp2 = 0;
                                                    while (remainingOpenBuy.size() > 0) {
                                                        TransactionData sChildLot0 = remainingOpenBuy.get(0);
                                                        int tempInt2 = sChildLot0.getVolume();
                                                        double tempPrice3 = sChildLot0.getPrice();

                                                        ttemp2 += tempInt2;
                                                        if (ttemp2 >= isBOrS) {
                                                            int iii = ttemp2 - isBOrS;

                                                            if (iii == 0) {
                                                                remainingOpenBuy.remove(0);
                                                            } else {
                                                                sChildLot0.setVolume(iii);
                                                                remainingOpenBuy.remove(0);
                                                                remainingOpenBuy.add(0, sChildLot0);

                                                            }
                                                            tempPrice2 = (tempInt2 - iii) * tempPrice3 + tempPrice2;
                                                            break;
                                                        }
                                                        tempPrice2 = tempInt2 * tempPrice3 + tempPrice2;
                                                        remainingOpenBuy.remove(0);
                                                    }
                                                }
                                                // tempInt * tempPrice is the whole first lot, and
                                                // tempPrice2 is the cost of what was taken from the
                                                // later lots.
                                                allBusPrice = (tempInt * tempPrice + tempPrice2 + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;
                                                if (remainingOpenBuy.size() > 0) {
                                                    int ttemp3 = 0;
                                                    double tempPrice4 = 0;
                                                    for (int i2 = 0; i2 < remainingOpenBuy.size(); i2++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(i2);
                                                        int tempInt3 = sChildLot0.getVolume();
                                                        double tempPrice5 = sChildLot0.getPrice();
                                                        tempPrice4 = tempInt3 * tempPrice5 + tempPrice4;
                                                        ttemp3 += tempInt3;
                                                    }
                                                    if (ttemp3 != 0) {
                                                        remainingPrice = tempPrice4 / ttemp3;
                                                    }


                                                }

                                            }
                                        }
                                    }
                                    // allsellPrice accumulates sale proceeds at the transaction
                                    // price and is divided by currentBusQ above.
                                    allsellPrice = quantityInt * busPrice_temp + allsellPrice;

                                    break;
                                default:
                                    break;
                            }
                        }
                        // This runs after every transaction of any symbol. Its last value is the
                        // average sale price of this symbol, or 0 when nothing was sold, so
                        // realizedProfit then adds 0.
                        if (currentBusQ == 0) {
                            busPrice = 0;
                        } else {
                            busPrice = allsellPrice / currentBusQ;
                        }

                    }

                    // Realized result is (average sale price - average cost of sold quantity) *
                    // quantity sold. Example: 60 sold at average 15 with cost 14 adds 60.
                    realizedProfit = realizedProfit
                            + (busPrice - allBusPrice)
                            * currentBusQ;
                    // This adds remaining average cost times open quantity, which is the cost
                    // value of what is still held. If every lot was sold, remainingPrice keeps its
                    // last value but busquantity is 0.
                    unrealizedProfit = unrealizedProfit
                            + remainingPrice * busquantity;
                }
            }

        } else if (sql == 1) {    //空單
            String sumTradeQuantity = "";
            TradeRepository tradeRepository = new TradeRepository(getBaseContext(), TABLE_NAME, sql);
            String selection = "" + "symbol" + "=? and " +
                    "" + "date" + "<=?";
            String[] selectionArgs = new String[]{stockCode, String.valueOf(endDate)};
            List<Transaction> listtradeData = tradeRepository.queryTradesWhereOrdered(selection, selectionArgs, "date asc,timestamp asc");
            int listdata = listtradeData.size();
            int unsellQuantity = 0; //未賣出數量

            for (int i = 0; i < listdata; i++) {
                String type = listtradeData.get(i).getType().toString();
                int quantityInt = listtradeData.get(i).getVolume();

                if (type.equals("Short")) {
                    unsellQuantity += quantityInt;
                } else if (type.equals("Cover")) {
                    unsellQuantity = unsellQuantity - quantityInt;
                }
            }
            sumTradeQuantity = unsellQuantity + "";
            itemInventory.setText(sumTradeQuantity);
            heldVolume = unsellQuantity;
            cashCount = sumCashByDate(endDate, sql);

            String selection2 = "" + "date" + "<=? and " +
                    "" + "type" + " !=?";//先減掉現金存款 空單有存入保證金
            String[] selectionArgs2 = new String[]{String.valueOf(endDate), "Cash"};
            List<Transaction> TradeData_list = tradeRepository.queryTradesWhereOrdered(selection2, selectionArgs2, "date asc,timestamp asc");
            tradeRepository.close();

            int TradeData_list_size = TradeData_list.size();

            PositionManager positionManager = new PositionManager(c, "stockmanage_sum", sql);
            List<Position> listData = positionManager.loadPositions();
            int listData_size = listData.size();

            if (TradeData_list_size > 0 && listData_size > 0) {

                for (int y = 0; y < listData_size; y++) {
                    String commodity = listData.get(y).getSymbol();

                    List<TransactionData> remainingOpenBuy = new ArrayList<TransactionData>();
                    int busquantity = 0;
                    double busPrice = 0;
                    double remainingPrice = 0;
                    boolean isnull = true;
                    int currentBusQ = 0;
                    double allBusPrice = 0;//回補部分的平均成本價
                    double allsellPrice = 0;//回補每一筆的股數*價格加總

                    if (remainingOpenBuy.size() > 0) {
                        remainingOpenBuy.clear();
                    }

                    for (int k = 0; k < TradeData_list_size; k++) {

                        Transaction transactionData = TradeData_list.get(k);
                        if (commodity.equals(transactionData.getSymbol())) {
                            int quantityInt = transactionData.getVolume();
                            double busPrice_temp = transactionData.getPrice();
                            int busDate = transactionData.getDate();
                            Long timestamp = transactionData.getTimestamp();
                            TransactionType type = transactionData.getType();

                            int tempInt;
                            double tempPrice;
                            int tempInt2;
                            double tempPrice2;
                            int tempInt3;
                            double tempPrice3;
                            int tempInt4;
                            double tempPrice4;
                            switch (type) {

                                case Short://空單 賣出 可放保證金

                                    remainingOpenBuy.add(transactionData);
                                    if (isnull) {
                                        busquantity = quantityInt;
                                        remainingPrice = busPrice_temp;
                                        isnull = false;
                                    } else {
                                        remainingPrice = (busquantity * remainingPrice + quantityInt * busPrice_temp) / (busquantity + quantityInt);
                                        busquantity = busquantity + quantityInt;
                                    }
                                    break;

                                case Cover://空單 買進 可減保證金

                                    if (busquantity >= quantityInt) {
                                        busquantity = busquantity - quantityInt;
                                    } else {
                                        busquantity = 0;
                                    }

                                    // sort remaining lots by price, lowest first
                                    if (remainingOpenBuy.size() > 1) {
                                        Collections.sort(remainingOpenBuy, new Comparator() {
                                            @Override
                                            public int compare(Object arg0, Object arg1) {
                                                return comparePrice((Transaction) arg0,
                                                        (Transaction) arg1);
                                            }


                                            public int comparePrice(
                                                    Transaction sChildLot0,
                                                    Transaction sChildLot1) {
                                                return Double.valueOf(sChildLot0.getPrice()).compareTo(Double.valueOf(sChildLot1.getPrice()));
                                            }
                                        });
                                    }

                                    currentBusQ = quantityInt + currentBusQ;

                                    if (remainingOpenBuy.size() > 0) {
                                        if (remainingOpenBuy.size() > 0) {

                                            TransactionData transactionDataItem = remainingOpenBuy.get(0);

                                            tempInt = transactionDataItem.getVolume();
                                            tempPrice = transactionDataItem.getPrice();
                                            tempInt2 = 0; //判斷 被賣出數量,遺留成本 可否塞入 新賣入的股數數量(e.g totalVolume)

                                            if (tempInt >= quantityInt) {

                                                tempInt2 = tempInt - quantityInt;
                                                if (tempInt2 == 0) {
                                                    remainingOpenBuy.remove(0);
                                                } else {
                                                    transactionDataItem.setVolume(tempInt2);
                                                    remainingOpenBuy.remove(0);
                                                    remainingOpenBuy.add(0, transactionDataItem);

                                                }
                                                allBusPrice = (quantityInt * tempPrice + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;
                                                if (remainingOpenBuy.size() > 0) {
                                                    tempInt3 = 0;
                                                    tempPrice3 = 0;
                                                    for (int i = 0; i < remainingOpenBuy.size(); i++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(i);
                                                        tempInt4 = sChildLot0.getVolume();
                                                        tempPrice4 = sChildLot0.getPrice();

                                                        tempPrice3 = tempInt4 * tempPrice4 + tempPrice3;
                                                        tempInt3 += tempInt4;
                                                    }
                                                    if (tempInt3 != 0) {
                                                        remainingPrice = tempPrice3 / tempInt3;
                                                    }


                                                }
                                            } else {
                                                tempInt2 = quantityInt - tempInt;
                                                remainingOpenBuy.remove(0);
                                                tempPrice2 = 0;

                                                if (remainingOpenBuy.size() > 0) {

                                                    tempInt3 = 0;
                                                    while (remainingOpenBuy.size() > 0) {

                                                        TransactionData sChildLot0 = remainingOpenBuy.get(0);
                                                        tempInt4 = sChildLot0.getVolume();
                                                        tempPrice4 = sChildLot0.getPrice();

                                                        tempInt3 += tempInt4;
                                                        if (tempInt3 >= tempInt2) {
                                                            int iii = tempInt3 - tempInt2;

                                                            if (iii == 0) {
                                                                remainingOpenBuy.remove(0);
                                                            } else {
                                                                sChildLot0.setVolume(iii);
                                                                remainingOpenBuy.remove(0);
                                                                remainingOpenBuy.add(0, sChildLot0);

                                                            }
                                                            tempPrice2 = (tempInt4 - iii) * tempPrice4 + tempPrice2;
                                                            break;

                                                        }
                                                        tempPrice2 = tempInt4 * tempPrice4 + tempPrice2;
                                                        remainingOpenBuy.remove(0);
                                                    }

                                                }
                                                allBusPrice = (tempInt * tempPrice + tempPrice2 + allBusPrice * (currentBusQ - quantityInt)) / currentBusQ;

                                                if (remainingOpenBuy.size() > 0) {
                                                    tempInt3 = 0;
                                                    tempPrice3 = 0;
                                                    for (int i = 0; i < remainingOpenBuy.size(); i++) {
                                                        Transaction sChildLot0 = (Transaction) remainingOpenBuy.get(i);
                                                        tempInt4 = sChildLot0.getVolume();
                                                        tempPrice4 = sChildLot0.getPrice();
                                                        tempPrice3 = tempInt4 * tempPrice4 + tempPrice3;
                                                        tempInt3 += tempInt4;
                                                    }
                                                    if (tempInt3 != 0) {
                                                        remainingPrice = tempPrice3 / tempInt3;
                                                    }


                                                }
                                            }
                                        }
                                    }
                                    allsellPrice = quantityInt * busPrice_temp + allsellPrice;
                                    break;
                            }
                        }
                        if (currentBusQ == 0) {
                            busPrice = 0;
                        } else {
                            busPrice = allsellPrice / currentBusQ;
                        }
                    }
                    // For shorts the sign is reversed. Shorting 10 at 20 and covering at 18 gives
                    // -10 * (18 - 20) = 20.
                    realizedProfit = realizedProfit
                            + -currentBusQ
                            * (busPrice - allBusPrice);
                    unrealizedProfit = unrealizedProfit
                            + remainingPrice * busquantity;


                }
            }
        }
        String cashCount_s = NumberFormats.formatPrice(Double.valueOf(cashCount).doubleValue(), false);
        String realizedProfit_s = "";
        String unrealizedProfit_s = "";
        // On the Taiwan market both profit figures are multiplied by 1000 before formatting. The
        // cash sum is not.
        if (Quadetec.isTaiwanMarket()) {
            realizedProfit_s = NumberFormats.formatPrice(Double.valueOf(realizedProfit * 1000).doubleValue(), false);
            unrealizedProfit_s = NumberFormats.formatPrice(Double.valueOf(unrealizedProfit * 1000).doubleValue(), false);
        } else {
            realizedProfit_s = NumberFormats.formatPrice(Double.valueOf(realizedProfit).doubleValue(), false);
            unrealizedProfit_s = NumberFormats.formatPrice(Double.valueOf(unrealizedProfit).doubleValue(), false);
        }

        // Values are rounded by formatPrice first and then added as decimals, so the total does
        // not gain binary floating-point error.
        BigDecimal cashCountBigDecimal = new BigDecimal(cashCount_s);
        BigDecimal realizedProfitBigDecimal = new BigDecimal(realizedProfit_s);
        BigDecimal unrealizedProfitBigDecimal = new BigDecimal(unrealizedProfit_s);
        BigDecimal big1 = null;
        // sql must be 0 (long) or 1 (short). Any other value leaves big1 null and makes
        // doubleValue below throw.
        if (sql == 0) {
            //多單總實現損益
            big1 = cashCountBigDecimal.add(realizedProfitBigDecimal).subtract(unrealizedProfitBigDecimal);
        } else if (sql == 1) {
            //空單總實現損益
            if (Flags.useAverageCost) {
                PositionManager positionManager = new PositionManager(c, "stockmanage_sum", sql);
                List<Position> listData = positionManager.loadPositions();
                int listData_size = listData.size();
                double sumrealizedProfit = 0;
                if (listData_size > 0) {
                    for (int i = 0; i < listData_size; i++) {

                        double isRealizedProfitDouble = Flags.calcRealizedGain(c, sql, listData.get(i).getSymbol(), true, endDate);
                        String isRealizedProfitDouble_temp = NumberFormats.formatPrice(Double.valueOf(isRealizedProfitDouble).doubleValue(), false);
                        BigDecimal tempBi = new BigDecimal(isRealizedProfitDouble_temp);
                        // String.valueOf gives the short decimal form of the double. new
                        // BigDecimal(double) would carry its full binary expansion into the sum.
                        BigDecimal tempBi2 = new BigDecimal(String.valueOf(sumrealizedProfit));
                        sumrealizedProfit = Double.valueOf(tempBi.add(tempBi2).toString());

                    }
                }
                allrealizedProfit = NumberFormats.formatPrice(Double.valueOf(sumrealizedProfit).doubleValue(), false);
                cashCountBigDecimal = new BigDecimal(cashCount_s);
                realizedProfitBigDecimal = new BigDecimal(realizedProfit_s);
                BigDecimal sumRealizedBigDecimal = new BigDecimal(allrealizedProfit);
                // With average cost, the short total subtracts the per-symbol realized gains from
                // Flags.calcRealizedGain instead of the open cost value.
                big1 = cashCountBigDecimal.add(realizedProfitBigDecimal).subtract(sumRealizedBigDecimal);
            } else {

                // Without average cost, the short total adds the open cost value.
                big1 = cashCountBigDecimal.add(realizedProfitBigDecimal).add(unrealizedProfitBigDecimal);
            }
        }
        // maxAmount keeps the unformatted total for later use on this screen.
        maxAmount = big1.doubleValue();
        allrealizedProfit = NumberFormats.formatPrice(Double.valueOf(maxAmount).doubleValue(), false);

        // Formatting drops the sign. Both the positive and the negative pattern have no prefix, so
        // -12345.6 shows as "12,346" and -12.5 shows as "12.50" outside the Taiwan market. A
        // "----" result is returned as is. Double.valueOf needs formatPrice to return plain
        // numeric text here.
        if (!(allrealizedProfit.equals("----"))) {
            DecimalFormat decimalFormat = null;
            double count = Double.valueOf(allrealizedProfit);
            if (Quadetec.isTaiwanMarket()) {
                // Taiwan values are always whole numbers. Elsewhere two decimals are shown only
                // below 10000 in magnitude.
                decimalFormat = new DecimalFormat("#,##0;#,##0");
            } else if (Math.abs(count) < 10000) {
                decimalFormat = new DecimalFormat("#,##0.00;#,##0.00");
            } else {
                decimalFormat = new DecimalFormat("#,##0;#,##0");
            }
            allrealizedProfit = decimalFormat.format(Double.valueOf(allrealizedProfit));
        }

        return allrealizedProfit;
    }
}
