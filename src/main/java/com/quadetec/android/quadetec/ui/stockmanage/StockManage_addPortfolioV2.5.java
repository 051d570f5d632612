package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity whose findInvalidTrade checks a proposed trade against the stored positions and trades
 * of one side.
 */
public class StockManage_addPortfolioV2 extends ParentActivity {
    List<Transaction> transactionList;
    double totalValue = 0.0;
    double totalCost = 0.0;

    // Replays all stored trades together with the new one, date by date, and returns the first
    // trade after which the available balance would drop below zero; null if none does.
    public Transaction findInvalidTrade(Context context, int date, String name, int side, int volume, double price,
            String symbol) {
        TransactionData newtran = new TransactionData();
        // Side 0 replays Buy and Sell trades, side 1 Short and Cover. Any other side leaves the
        // type unset and runs neither branch below, so null is returned.
        if (side == 0) {
            newtran.setType(Transaction.TransactionType.Buy);
        } else if (side == 1) {
            newtran.setType(Transaction.TransactionType.Short);
        }
        // The new trade gets the current time, so among trades of the same symbol and date it
        // sorts after those with earlier timestamps.
        newtran.setTimestamp(Long.valueOf(System.currentTimeMillis()).longValue());
        newtran.setDate(date);
        newtran.setSymbol(symbol);
        newtran.setPrice(price);
        newtran.setVolume(volume);
        newtran.setTextDetails("");
        newtran.setPattern("");
        // Both stores are chosen by side and closed as soon as their data is loaded.
        PositionManager mPM = new PositionManager(context, "stockmanage_sum", side);
        TradeRepository tradesRepo = new TradeRepository(getBaseContext(), "stockmanage_details", side);
        List<Position> positionList = mPM.loadPositions();
        mPM.close();
        int positionListSize = positionList.size();
        ArrayList<String> symbolList = new ArrayList<>();
        int tranIndex = 0;
        if (positionListSize > 0) {
            for (int i = 0; i < positionListSize; i++) {
                symbolList.add(((PositionData) positionList.get(i)).getSymbol());
            }
        }
        ArrayList<Integer> dateList = new ArrayList<>();
        // Cash rows are left out; cash enters through sumCashUpTo for each date instead. The date
        // and timestamp order is overridden by the symbol-first sort below.
        List<Transaction> dbTranList = tradesRepo.queryTradesWhereOrdered("type !=?", new String[]{"Cash"}, "date asc,timestamp asc");
        tradesRepo.close();
        int dbTranListSize = dbTranList.size();
        // The new trade is added only when stored trades exist. With none, the date list stays
        // empty and null is returned.
        if (dbTranListSize > 0) {
            dbTranList.add(newtran);
            dbTranListSize++;
        }
        if (dbTranListSize > 0) {
            // Order is symbol (case-insensitive), then date, then timestamp, so each symbol's
            // trades replay in time order.
            Collections.sort(dbTranList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTrades((Transaction) lhs, (Transaction) rhs);
                }

                public int compareTrades(Transaction lhs, Transaction rhs) {
                    int completeSymbolCompare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getSymbol(), rhs.getSymbol());
                    int dateCompare = lhs.getDate() - rhs.getDate();
                    int timestampCompare = lhs.getTimestamp() < rhs.getTimestamp() ? -1 : lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1;
                    return completeSymbolCompare == 0 ? dateCompare == 0 ? timestampCompare : dateCompare : completeSymbolCompare;
                }
            });
        }
        if (dbTranListSize > 0) {
            int tempFirstDate = 0;
            for (int i2 = 0; i2 < dbTranListSize; i2++) {
                int currentDate = ((TransactionData) dbTranList.get(i2)).getDate();
                // Dates are collected from the list sorted by symbol first, so they are not in
                // order and a date can repeat. Symbol A on 5 and 7, then B on 5, gives 5, 7, 5.
                // Each entry starts a full replay up to that date.
                if (currentDate != tempFirstDate) {
                    dateList.add(Integer.valueOf(currentDate));
                    tempFirstDate = currentDate;
                }
            }
        }
        int dateListSize = dateList.size();
        List<Transaction> tempTranList = new ArrayList<>();
        if (dateListSize > 0) {
            int i3 = 0;
            while (i3 < dateListSize) {
                if (tempTranList.size() > 0) {
                    tempTranList.clear();
                }
                int finalDate = dateList.get(i3);
                for (int i4 = 0; i4 < dbTranListSize; i4++) {
                    TransactionData trans = (TransactionData) dbTranList.get(i4);
                    // The list is cumulative: it holds every trade on or before this date, so each
                    // date replays all earlier trades from scratch.
                    if (trans.getDate() <= finalDate) {
                        tempTranList.add(trans);
                    }
                }
                // This is the starting balance for the date, before any symbol's profit or held
                // value is applied.
                double sumTransValueByDate = sumCashUpTo(finalDate, side);
                if (side == 0) {
                    int tempTranListSize = tempTranList.size();
                    if (tempTranListSize > 0) {
                        Collections.sort(tempTranList, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareTrades((Transaction) lhs, (Transaction) rhs);
                            }

                            public int compareTrades(Transaction lhs, Transaction rhs) {
                                int completeSymbolCompare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getSymbol(), rhs.getSymbol());
                                int dateCompare = lhs.getDate() - rhs.getDate();
                                int timestampCompare = lhs.getTimestamp() < rhs.getTimestamp() ? -1 : lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1;
                                return completeSymbolCompare == 0 ? dateCompare == 0 ? timestampCompare : dateCompare : completeSymbolCompare;
                            }
                        });
                    }
                    // Only symbols with a stored position are replayed. Trades in any other
                    // symbol, the new one included, never reach the balance check.
                    int symbolListSize = symbolList.size();
                    if (symbolListSize > 0) {
                        int i5 = 0;
                        while (i5 < symbolListSize) {
                            String symbolString = symbolList.get(i5);
                            if (tempTranListSize > 0) {
                                List<Transaction> tempLiqList = new ArrayList<>();
                                if (tempLiqList.size() > 0) {
                                    tempLiqList.clear();
                                }
                                int totalLiqQtt = 0;
                                int totalHoldQtt = 0;
                                boolean firstBuy = true;
                                double liqProfit = 0.0;
                                double holdValue = 0.0;
                                double averageHoldCost = 0.0;
                                double averageLiqCost = 0.0;
                                double tempIncome = 0.0;
                                // Each symbol scans the whole cumulative list from index 0 and
                                // picks out its own trades. Symbols are matched exactly here, case
                                // included, while the sort ignores case.
                                for (; tranIndex < tempTranListSize; tranIndex++) {
                                    Transaction tempTran = tempTranList.get(tranIndex);
                                    if (tempTran.getSymbol().equals(symbolString)) {
                                        int tempQty = tempTran.getVolume();
                                        double tempTranPrice = tempTran.getPrice();
                                        tempTran.getDate();
                                        Transaction.TransactionType tempType = tempTran.getType();
                                        tempTran.getTimestamp();
                                        switch (tempType) {
                                            case Buy: {
                                                tempLiqList.add(tempTran);
                                                // The first buy seeds the quantity and average
                                                // directly; later buys are blended in.
                                                if (firstBuy) {
                                                    totalHoldQtt = tempQty;
                                                    averageHoldCost = tempTranPrice;
                                                    firstBuy = false;
                                                    break;
                                                }
                                                int tempTotalQty = totalHoldQtt + tempQty;
                                                // Weighted average cost of all held units. Example:
                                                // 100 held at 10, then a buy of 50 at 13, gives
                                                // (1000 + 650) / 150 = 11.0.
                                                averageHoldCost = (((double) totalHoldQtt) * averageHoldCost + ((double) tempQty) * tempTranPrice) / ((double) tempTotalQty);
                                                totalHoldQtt = tempTotalQty;
                                                break;
                                            }
                                            case Sell: {
                                                // Selling more than is held clamps the quantity at 0
                                                // instead of letting it go negative.
                                                totalHoldQtt = totalHoldQtt >= tempQty ? totalHoldQtt - tempQty : 0;
                                                // sell against the highest-priced lots first
                                                if (tempLiqList.size() > 1) {
                                                    Collections.sort(tempLiqList, new Comparator() {
                                                        @Override
                                                        public int compare(Object lhs, Object rhs) {
                                                            return compareTrades((Transaction) lhs, (Transaction) rhs);
                                                        }

                                                        public int compareTrades(Transaction lhs, Transaction rhs) {
                                                            return Double.valueOf(rhs.getPrice()).compareTo(Double.valueOf(lhs.getPrice()));
                                                        }
                                                    });
                                                }
                                                int tempTotalLiqQtt = totalLiqQtt + tempQty;
                                                if (tempLiqList.size() > 0) {
                                                    if (tempLiqList.size() > 0) {
                                                        TransactionData tempBuyTran = (TransactionData) tempLiqList.get(0);
                                                        int tempBuyQty = tempBuyTran.getVolume();
                                                        double tempBuyPrice = tempBuyTran.getPrice();
                                                        // If the top lot alone covers the sale, it is used
                                                        // here. Otherwise the else branch consumes further
                                                        // lots in price order.
                                                        if (tempBuyQty >= tempQty) {
                                                            int tempRestQty = tempBuyQty - tempQty;
                                                            if (tempRestQty == 0) {
                                                                tempLiqList.remove(0);
                                                            } else {
                                                                // The lot is shrunk and put back at index 0, so it
                                                                // stays first for the next sale.
                                                                tempBuyTran.setVolume(tempRestQty);
                                                                tempLiqList.remove(0);
                                                                tempLiqList.add(0, tempBuyTran);
                                                            }
                                                            // Running weighted average cost of every unit sold
                                                            // so far. Example: 100 already sold at average cost
                                                            // 10, then 50 matched against a lot at 12, gives
                                                            // (600 + 1000) / 150 ≈ 10.67.
                                                            averageLiqCost = (((double) tempQty) * tempBuyPrice + averageLiqCost * ((double) totalLiqQtt)) / ((double) tempTotalLiqQtt);
                                                            int tempRestHoldQty;
                                                            double tempRestHoldCost;
                                                            if (tempLiqList.size() > 0) {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                                for (int i6 = 0; i6 < tempLiqList.size(); i6++) {
                                                                    Transaction tempHoldTran = tempLiqList.get(i6);
                                                                    int tempHoldQty = tempHoldTran.getVolume();
                                                                    double tempHoldPrice = tempHoldTran.getPrice();
                                                                    tempRestHoldCost += ((double) tempHoldQty) * tempHoldPrice;
                                                                    tempRestHoldQty += tempHoldQty;
                                                                }
                                                            } else {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                            }
                                                            // With no lots left, the previous average is kept,
                                                            // and holdValue then rests on totalHoldQtt alone.
                                                            if (tempRestHoldQty != 0) {
                                                                averageHoldCost = tempRestHoldCost / ((double) tempRestHoldQty);
                                                            }
                                                        } else {
                                                            int tempRestQty = tempQty - tempBuyQty;
                                                            tempLiqList.remove(0);
                                                            double tempBuyCost;
                                                            if (tempLiqList.size() > 0) {
                                                                int tempBuyQty2 = 0;
                                                                tempBuyCost = 0.0;
                                                                while (tempLiqList.size() > 0) {
                                                                    TransactionData tempBuyTran2 = (TransactionData) tempLiqList.get(0);
                                                                    int tempBuyQtt2 = tempBuyTran2.getVolume();
                                                                    double tempBuyPrice2 = tempBuyTran2.getPrice();
                                                                    tempBuyQty2 += tempBuyQtt2;
                                                                    // Lots are consumed whole until the running count
                                                                    // reaches what the sale still needs; only the last
                                                                    // lot is cut down.
                                                                    if (tempBuyQty2 >= tempRestQty) {
                                                                        int tempRestQty2 = tempBuyQty2 - tempRestQty;
                                                                        if (tempRestQty2 == 0) {
                                                                            tempLiqList.remove(0);
                                                                        } else {
                                                                            tempBuyTran2.setVolume(tempRestQty2);
                                                                            tempLiqList.remove(0);
                                                                            tempLiqList.add(0, tempBuyTran2);
                                                                        }
                                                                        tempBuyCost += ((double) (tempBuyQtt2 - tempRestQty2)) * tempBuyPrice2;
                                                                        break;
                                                                    }
                                                                    tempBuyCost += ((double) tempBuyQtt2) * tempBuyPrice2;
                                                                    tempLiqList.remove(0);
                                                                }
                                                            } else {
                                                                tempBuyCost = 0.0;
                                                            }
                                                            // Example: lots of 100 at 12 and 100 at 10, then a
                                                            // sale of 150. The first lot gives 1200 and the
                                                            // second gives 50 × 10 = 500. With nothing sold
                                                            // before, the average is 1700 / 150 ≈ 11.33, and 50
                                                            // units at 10 remain.
                                                            averageLiqCost = (((double) tempBuyQty) * tempBuyPrice + tempBuyCost + averageLiqCost * ((double) totalLiqQtt)) / ((double) tempTotalLiqQtt);
                                                            int tempRestHoldQty;
                                                            double tempRestHoldCost;
                                                            if (tempLiqList.size() > 0) {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                                for (int i6 = 0; i6 < tempLiqList.size(); i6++) {
                                                                    Transaction tempHoldTran = tempLiqList.get(i6);
                                                                    int tempHoldQty = tempHoldTran.getVolume();
                                                                    double tempHoldPrice = tempHoldTran.getPrice();
                                                                    tempRestHoldCost += ((double) tempHoldQty) * tempHoldPrice;
                                                                    tempRestHoldQty += tempHoldQty;
                                                                }
                                                            } else {
                                                                tempRestHoldQty = 0;
                                                                tempRestHoldCost = 0.0;
                                                            }
                                                            if (tempRestHoldQty != 0) {
                                                                averageHoldCost = tempRestHoldCost / ((double) tempRestHoldQty);
                                                            }
                                                        }
                                                    }
                                                }
                                                // Proceeds of every sale of this symbol so far, at
                                                // the sale price. Dividing by totalLiqQtt gives the
                                                // average sell price.
                                                tempIncome += ((double) tempQty) * tempTranPrice;
                                                totalLiqQtt = tempTotalLiqQtt;
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        double averageSellPrice;
                                        if (totalLiqQtt == 0) {
                                            averageSellPrice = 0.0;
                                        } else {
                                            averageSellPrice = tempIncome / ((double) totalLiqQtt);
                                        }
                                        // On the Taiwan market, quantities are multiplied by 1000
                                        // only for the money figures below. averageSellPrice is
                                        // computed just before, so it stays a per-unit price.
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalLiqQtt *= 1000;
                                            totalHoldQtt *= 1000;
                                        }
                                        // Realised profit is (average sell price minus average
                                        // cost of the matched lots) times the units sold.
                                        liqProfit = (averageSellPrice - averageLiqCost) * ((double) totalLiqQtt);
                                        holdValue = ((double) totalHoldQtt) * averageHoldCost;
                                        // Building from String.valueOf uses the short decimal form
                                        // of each double, so the sum avoids binary error. A NaN or
                                        // infinite value here throws NumberFormatException.
                                        BigDecimal bigDecimal = new BigDecimal(String.valueOf(sumTransValueByDate));
                                        BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(liqProfit));
                                        BigDecimal bigDecimal3 = new BigDecimal(String.valueOf(holdValue));
                                        // A trade is returned once cash plus realised profit minus
                                        // the cost of what is still held drops below zero.
                                        // Example: cash 10000, profit 0, 100 held at 120 gives
                                        // 10000 - 12000 = -2000, so this trade is returned.
                                        if (bigDecimal.add(bigDecimal2).subtract(bigDecimal3).doubleValue() < 0.0) {
                                            return tempTran;
                                        }
                                        // Scaling back has to happen before the next trade,
                                        // otherwise the running quantities would be multiplied
                                        // again.
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalLiqQtt /= 1000;
                                            totalHoldQtt /= 1000;
                                        }
                                    }
                                }
                                // The formatted cash is parsed back by BigDecimal. It must be a
                                // plain number without grouping separators, or this throws
                                // NumberFormatException. If formatPrice rounds, the rounded value
                                // is what carries into the next symbol.
                                String cashString = NumberFormats.formatPrice(Double.valueOf(sumTransValueByDate).doubleValue(), false);
                                String profitString = String.valueOf(liqProfit);
                                String holdString = String.valueOf(holdValue);
                                String zeroString = String.valueOf(0.0);
                                String zeroString2 = String.valueOf(0.0);
                                BigDecimal decimal = new BigDecimal(zeroString);
                                BigDecimal decimal1 = new BigDecimal(profitString);
                                BigDecimal decimal2 = new BigDecimal(zeroString2);
                                BigDecimal decimal3 = new BigDecimal(holdString);
                                double profitValue = Double.valueOf(decimal.add(decimal1).toString());
                                double holdCostValue = Double.valueOf(decimal2.add(decimal3).toString());
                                BigDecimal decimal4 = new BigDecimal(cashString);
                                // new BigDecimal(double) keeps the exact binary value, unlike the
                                // String constructors above, so this sum can carry long binary
                                // tails until doubleValue.
                                BigDecimal decimal5 = new BigDecimal(profitValue);
                                BigDecimal decimal6 = new BigDecimal(holdCostValue);
                                // The balance carries from symbol to symbol within one date. Each
                                // symbol's realised profit is added and its held value subtracted
                                // before the next symbol is checked against it.
                                sumTransValueByDate = decimal4.add(decimal5).subtract(decimal6).doubleValue();
                            }
                            i5++;
                            // The inner loop leaves tranIndex at the end of the list. It must go
                            // back to 0 before the next symbol, or that symbol would see no trades
                            // at all.
                            tranIndex = 0;
                        }
                    }
                } else if (side == 1) {
                    int tempTranListSize = tempTranList.size();
                    if (tempTranListSize > 0) {
                        Collections.sort(tempTranList, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareTrades((Transaction) lhs, (Transaction) rhs);
                            }

                            public int compareTrades(Transaction lhs, Transaction rhs) {
                                int completeSymbolCompare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getSymbol(), rhs.getSymbol());
                                int dateCompare = lhs.getDate() - rhs.getDate();
                                int timestampCompare = lhs.getTimestamp() < rhs.getTimestamp() ? -1 : lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1;
                                return completeSymbolCompare == 0 ? dateCompare == 0 ? timestampCompare : dateCompare : completeSymbolCompare;
                            }
                        });
                    }
                    int symbolListSize = symbolList.size();
                    if (symbolListSize > 0) {
                        for (int i5 = 0; i5 < symbolListSize; i5++) {
                            String symbolString = symbolList.get(i5);
                            if (tempTranListSize > 0) {
                                List<Transaction> tempCoverList = new ArrayList<>();
                                if (tempCoverList.size() > 0) {
                                    tempCoverList.clear();
                                }
                                int totalCoverQtt = 0;
                                boolean firstShort = true;
                                double coverProfit = 0.0;
                                int totalShortQtt = 0;
                                double shortHoldValue = 0.0;
                                double openShortAmount = 0.0;
                                double averageShortCost = 0.0;
                                double tempCoverCost = 0.0;
                                double averageCoveredShortPrice = 0.0;
                                // This side keeps its own index, so tranIndex is not used or reset
                                // here.
                                for (int i6 = 0; i6 < tempTranListSize; i6++) {
                                    Transaction tempTran = tempTranList.get(i6);
                                    if (tempTran.getSymbol().equals(symbolString)) {
                                        int tempQty = tempTran.getVolume();
                                        double tempTranPrice = tempTran.getPrice();
                                        tempTran.getDate();
                                        Transaction.TransactionType tempType = tempTran.getType();
                                        tempTran.getTimestamp();
                                        switch (tempType) {
                                            case Short: {
                                                tempCoverList.add(tempTran);
                                                // openShortAmount tracks the short-sale value of
                                                // lots still open, at their original prices.
                                                double tempShortValue = ((double) tempQty) * tempTranPrice;
                                                openShortAmount += tempShortValue;
                                                if (firstShort) {
                                                    totalShortQtt = tempQty;
                                                    averageShortCost = tempTranPrice;
                                                    firstShort = false;
                                                    break;
                                                }
                                                int tempTotalQty = totalShortQtt + tempQty;
                                                // Example: 100 short at 50, then another 100 at 60,
                                                // gives (5000 + 6000) / 200 = 55.
                                                averageShortCost = (((double) totalShortQtt) * averageShortCost + tempShortValue) / ((double) tempTotalQty);
                                                totalShortQtt = tempTotalQty;
                                                break;
                                            }
                                            case Cover: {
                                                // Covering more than is short clamps the open
                                                // quantity at 0.
                                                if (totalShortQtt >= tempQty) {
                                                    totalShortQtt -= tempQty;
                                                } else {
                                                    totalShortQtt = 0;
                                                }
                                                // cover the lowest-priced shorts first
                                                if (tempCoverList.size() > 1) {
                                                    Collections.sort(tempCoverList, new Comparator() {
                                                        @Override
                                                        public int compare(Object lhs, Object rhs) {
                                                            return compareTrades((Transaction) lhs, (Transaction) rhs);
                                                        }

                                                        public int compareTrades(Transaction lhs, Transaction rhs) {
                                                            return Double.valueOf(lhs.getPrice()).compareTo(Double.valueOf(rhs.getPrice()));
                                                        }
                                                    });
                                                }
                                                int tempTotalCoverQtt = totalCoverQtt + tempQty;
                                                if (tempCoverList.size() > 0) {
                                                    if (tempCoverList.size() > 0) {
                                                        TransactionData tempCoverTran = (TransactionData) tempCoverList.get(0);
                                                        int tempCoverQtt = tempCoverTran.getVolume();
                                                        double tempCoverPrice = tempCoverTran.getPrice();
                                                        if (tempCoverQtt >= tempQty) {
                                                            int tempRestQty = tempCoverQtt - tempQty;
                                                            if (tempRestQty == 0) {
                                                                // Whether the lot is emptied or only shrunk, just
                                                                // the matched part leaves openShortAmount, at that
                                                                // lot's short price.
                                                                openShortAmount -= ((double) tempCoverQtt) * tempCoverPrice;
                                                                tempCoverList.remove(0);
                                                            } else {
                                                                tempCoverTran.setVolume(tempRestQty);
                                                                tempCoverList.remove(0);
                                                                tempCoverList.add(0, tempCoverTran);
                                                                openShortAmount -= ((double) tempQty) * tempCoverPrice;
                                                            }
                                                            // Example: a first cover of 40 against a lot shorted
                                                            // at 50 gives an average of 50. A further 60 matched
                                                            // at 55 then gives (40 × 50 + 60 × 55) / 100 = 53.
                                                            averageCoveredShortPrice = (((double) tempQty) * tempCoverPrice + averageCoveredShortPrice * ((double) totalCoverQtt)) / ((double) tempTotalCoverQtt);
                                                            int tempRestShortQty;
                                                            double tempRestShortCost;
                                                            if (tempCoverList.size() > 0) {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                                for (int i7 = 0; i7 < tempCoverList.size(); i7++) {
                                                                    Transaction tempShortTran = tempCoverList.get(i7);
                                                                    int tempShortQty = tempShortTran.getVolume();
                                                                    double tempShortPrice = tempShortTran.getPrice();
                                                                    tempRestShortCost += ((double) tempShortQty) * tempShortPrice;
                                                                    tempRestShortQty += tempShortQty;
                                                                }
                                                            } else {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                            }
                                                            if (tempRestShortQty != 0) {
                                                                averageShortCost = tempRestShortCost / ((double) tempRestShortQty);
                                                            }
                                                        } else {
                                                            int tempRestQty = tempQty - tempCoverQtt;
                                                            double tempFirstCoverValue = ((double) tempCoverQtt) * tempCoverPrice;
                                                            openShortAmount -= tempFirstCoverValue;
                                                            tempCoverList.remove(0);
                                                            double tempRestCoverValue;
                                                            if (tempCoverList.size() > 0) {
                                                                int tempRestCoverQty = 0;
                                                                tempRestCoverValue = 0.0;
                                                                while (tempCoverList.size() > 0) {
                                                                    TransactionData tempCoverTran2 = (TransactionData) tempCoverList.get(0);
                                                                    int tempCoverQtt2 = tempCoverTran2.getVolume();
                                                                    double tempCoverPrice2 = tempCoverTran2.getPrice();
                                                                    tempRestCoverQty += tempCoverQtt2;
                                                                    if (tempRestCoverQty >= tempRestQty) {
                                                                        int tempRestCoverQty2 = tempRestCoverQty - tempRestQty;
                                                                        if (tempRestCoverQty2 == 0) {
                                                                            openShortAmount -= ((double) tempCoverQtt2) * tempCoverPrice2;
                                                                            tempCoverList.remove(0);
                                                                        } else {
                                                                            // Only the matched part of the last lot leaves
                                                                            // openShortAmount; the rest stays open at its short
                                                                            // price.
                                                                            openShortAmount -= ((double) (tempCoverQtt2 - tempRestCoverQty2)) * tempCoverPrice2;
                                                                            tempCoverTran2.setVolume(tempRestCoverQty2);
                                                                            tempCoverList.remove(0);
                                                                            tempCoverList.add(0, tempCoverTran2);
                                                                        }
                                                                        tempRestCoverValue += ((double) (tempCoverQtt2 - tempRestCoverQty2)) * tempCoverPrice2;
                                                                        break;
                                                                    }
                                                                    double tempCoverValue = ((double) tempCoverQtt2) * tempCoverPrice2;
                                                                    tempRestCoverValue += tempCoverValue;
                                                                    tempCoverList.remove(0);
                                                                    openShortAmount -= tempCoverValue;
                                                                }
                                                            } else {
                                                                tempRestCoverValue = 0.0;
                                                            }
                                                            double tempMatchedValue = tempFirstCoverValue + tempRestCoverValue;
                                                            // The matched value spans the first lot and any
                                                            // further lots. Covering 150 against 100 at 40 and
                                                            // 100 at 45 gives (4000 + 50 × 45) / 150 ≈ 41.67.
                                                            averageCoveredShortPrice = (tempMatchedValue + averageCoveredShortPrice * ((double) totalCoverQtt)) / ((double) tempTotalCoverQtt);
                                                            int tempRestShortQty;
                                                            double tempRestShortCost;
                                                            if (tempCoverList.size() > 0) {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                                for (int i7 = 0; i7 < tempCoverList.size(); i7++) {
                                                                    Transaction tempShortTran = tempCoverList.get(i7);
                                                                    int tempShortQty = tempShortTran.getVolume();
                                                                    double tempShortPrice = tempShortTran.getPrice();
                                                                    tempRestShortCost += ((double) tempShortQty) * tempShortPrice;
                                                                    tempRestShortQty += tempShortQty;
                                                                }
                                                            } else {
                                                                tempRestShortQty = 0;
                                                                tempRestShortCost = 0.0;
                                                            }
                                                            if (tempRestShortQty != 0) {
                                                                averageShortCost = tempRestShortCost / ((double) tempRestShortQty);
                                                            }
                                                        }
                                                    }
                                                }
                                                // Cost of every cover so far, at the cover price.
                                                tempCoverCost += ((double) tempQty) * tempTranPrice;
                                                totalCoverQtt = tempTotalCoverQtt;
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        double averageCoverPrice;
                                        if (totalCoverQtt == 0) {
                                            averageCoverPrice = 0.0;
                                        } else {
                                            averageCoverPrice = tempCoverCost / ((double) totalCoverQtt);
                                        }
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalCoverQtt *= 1000;
                                            totalShortQtt *= 1000;
                                        }
                                        // Short profit is the short price minus the cover price.
                                        // Short at 50, then cover 100 at 40, gives -(40 - 50) ×
                                        // 100 = 1000.
                                        coverProfit = -((averageCoverPrice - averageCoveredShortPrice) * ((double) totalCoverQtt));
                                        // This value is negative, so adding it below subtracts the
                                        // value still short.
                                        shortHoldValue = -(((double) totalShortQtt) * averageShortCost);
                                        if (Quadetec.isTaiwanMarket()) {
                                            // The amount is scaled only to build the string for
                                            // the balance, then restored so the running amount
                                            // stays in stored units.
                                            openShortAmount *= 1000.0;
                                        }
                                        String openShortString = String.valueOf(openShortAmount);
                                        if (Quadetec.isTaiwanMarket()) {
                                            openShortAmount /= 1000.0;
                                        }
                                        String cashString = String.valueOf(sumTransValueByDate);
                                        String profitString = String.valueOf(coverProfit);
                                        String holdString = String.valueOf(shortHoldValue);
                                        BigDecimal decimal = new BigDecimal(cashString);
                                        BigDecimal decimal1 = new BigDecimal(profitString);
                                        BigDecimal decimal2 = new BigDecimal(holdString);
                                        BigDecimal balance;
                                        // With the flag set, open shorts are charged at their
                                        // short-sale value from the lot list. Otherwise they are
                                        // charged at average short cost times open quantity.
                                        if (StockManageFlags.deductOpenShortAmount) {
                                            BigDecimal decimal4 = new BigDecimal(cashString);
                                            BigDecimal decimal5 = new BigDecimal(profitString);
                                            BigDecimal decimal6 = new BigDecimal(openShortString);
                                            balance = decimal4.add(decimal5).subtract(decimal6);
                                        } else {
                                            // shortHoldValue is negative, so this addition
                                            // subtracts it.
                                            balance = decimal.add(decimal1).add(decimal2);
                                        }
                                        if (balance.doubleValue() < 0.0) {
                                            return tempTran;
                                        }
                                        if (Quadetec.isTaiwanMarket()) {
                                            totalCoverQtt /= 1000;
                                            totalShortQtt /= 1000;
                                        }
                                    }
                                }
                                // Same carry-over as the long side: cash plus cover profit minus
                                // the open short value becomes the balance for the next symbol.
                                String cashString = String.valueOf(sumTransValueByDate);
                                String profitString = String.valueOf(coverProfit);
                                String holdString = String.valueOf(shortHoldValue);
                                String zeroString = String.valueOf(0.0);
                                String zeroString2 = String.valueOf(0.0);
                                BigDecimal decimal = new BigDecimal(zeroString);
                                BigDecimal decimal1 = new BigDecimal(profitString);
                                BigDecimal decimal2 = new BigDecimal(zeroString2);
                                BigDecimal decimal3 = new BigDecimal(holdString);
                                double profitValue = Double.valueOf(decimal.add(decimal1).toString());
                                double holdCostValue = Double.valueOf(decimal2.add(decimal3).toString());
                                BigDecimal decimal4 = new BigDecimal(cashString);
                                BigDecimal decimal5 = new BigDecimal(profitValue);
                                BigDecimal decimal6 = new BigDecimal(holdCostValue);
                                BigDecimal newBalance;
                                if (StockManageFlags.deductOpenShortAmount) {
                                    // No scaling back is needed here, because openShortAmount is
                                    // reset for every symbol.
                                    if (Quadetec.isTaiwanMarket()) {
                                        openShortAmount *= 1000.0;
                                    }
                                    String openShortString = String.valueOf(openShortAmount);
                                    Quadetec.isTaiwanMarket();
                                    BigDecimal decimal8 = new BigDecimal(cashString);
                                    BigDecimal decimal9 = new BigDecimal(profitValue);
                                    BigDecimal decimal10 = new BigDecimal(openShortString);
                                    newBalance = decimal8.add(decimal9).subtract(decimal10);
                                } else {
                                    newBalance = decimal4.add(decimal5).add(decimal6);
                                }
                                sumTransValueByDate = newBalance.doubleValue();
                            }
                        }
                    }
                }
                i3++;
                // Reset here too, because the next date starts a new pass over a rebuilt list.
                tranIndex = 0;
            }
        }
        return null;
    }
}
