/*
 * Wraps a TradeStore opened on the named database file and forwards each call to it. mode decides
 * which of the store's two tables every call works on. The two add methods bracket a single insert
 * with the store's beginTransaction and commitTransaction, because the store's insert methods only
 * use the handle that beginTransaction opened. close releases the helper's connection.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.content.Context;

import java.util.List;

public class TradeRepository {
    private TradeStore store;
    private String name;

    public TradeRepository(Context context, String name, int mode) {
        this.setDbName(name);
        store = new TradeStore(context, name, mode);
    }

    public List<Transaction> getAllTrades() {
        return store.getAllTrades();
    }

    public void updateTradeNote(String oldType, String oldSymbol,
                                int oldDate, String outtext, String outpattern) {
        store.updateTradeNote(oldType, oldSymbol, oldDate, outtext, outpattern);
    }

    public void deleteWhere(String table, String whereClause) {
        store.deleteWhere(table, whereClause);
    }

    public void updateVolume(Long timestamp, int newCount) {
        store.updateVolume(timestamp, newCount);
    }

    public double getRemainingPrice(String Symbol) {
        return store.getRemainingPrice(Symbol);
    }

    public List<Transaction> queryTradesOrdered(String orderBy) {
        return store.queryTradesOrdered(orderBy);
    }

    public List<Transaction> queryTradesWhere(String selection, String[] selectionArgs) {
        return store.queryTradesWhere(selection, selectionArgs);
    }

    public List<Transaction> queryTradesWhereOrdered(String selection, String[] selectionArgs, String orderBy) {
        return store.queryTradesWhereOrdered(selection, selectionArgs, orderBy);
    }

    public void addTrade(int userID, String symbol, Transaction.TransactionType type, int date, double price) {
        // The insert must sit between these two calls, and commitTransaction marks the transaction
        // successful and ends it.
        store.beginTransaction();
        store.insertTrade(symbol, type, userID, price, date);
        store.commitTransaction();
    }

    public void addTradeAt(int userID, String symbol, Transaction.TransactionType type, int date, double price, long timeStamp) {
        store.beginTransaction();
        // The supplied timeStamp becomes the row key, so a value already in the table makes the
        // insert fail.
        store.insertTradeAt(symbol, type, userID, price, date, timeStamp);
        store.commitTransaction();
    }

    public void removeTrade(long timestamp) {
        // removeTrade2 also closes the database after deleting. Later calls reopen it through the
        // helper.
        store.removeTrade2(timestamp);
    }

    public void removeTradesForSymbol(String Symbol, Transaction.TransactionType type) {
        store.removeTradesForSymbol(Symbol, type);
    }

    public void setDbName(String dbName) {
        this.name = dbName;
    }

    public void close() {
        store.close();
    }
}
