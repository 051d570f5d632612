/*
 * Keeps trade rows in a local SQLite file with two identically shaped tables, one for long trades
 * and one for short trades. The mode given at construction picks the table for every read, write
 * and the holding-price calculation. Each method sets tableName from mode and puts a connection
 * from the helper into the shared database field, and most set it back to null afterwards.
 * insertTrade and insertTradeAt do not open the database themselves, so they must be called
 * between beginTransaction and commitTransaction. Rows read back become TransactionData objects,
 * and getRemainingPrice replays one symbol's rows in date order to find the price of what is still
 * held.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeStore {

    private final TradeDbHelper dbHelper;
    /**
     * Holds the connection for the current operation. Methods set it on entry and most clear it on
     * exit, so it is valid only inside a single call or between a begin and its commit.
     */
    private SQLiteDatabase database;
    private String dbName;
    /**
     * 0 selects the long table and 1 the short table; only these two values select a table.
     */
    private int mode;
    /**
     * Reassigned from mode at the start of each method rather than fixed once in the constructor.
     */
    private String tableName;
    /** Last timestamp given out by insertTrade, so keys stay unique within one millisecond. */
    private static long lastInsertTimestamp;

    public TradeStore(Context context, String name, int mode) {
        // The schema version is fixed at 1, and name is the database file the helper opens.
        dbHelper = new TradeDbHelper(context, 1, name);
        dbName = name;
        this.mode = mode;
    }

    private static class TradeDbHelper extends SQLiteOpenHelper {
        public TradeDbHelper(Context context, int version, String name) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are created in every database file, whatever mode the store uses.
            // timestamp is the primary key, so a second row with the same timestamp fails to
            // insert.
            db.execSQL(String
                    .format("CREATE TABLE %s (" +
                                    "timestamp INTEGER PRIMARY KEY," +
                                    "type TEXT," +
                                    "symbol TEXT DEFAULT 0," +
                                    "date INTEGER DEFAULT 0," +
                                    "volume INTEGER DEFAULT 0," +
                                    "price NUMERIC DEFAULT 0," +
                                    "text TEXT," +
                                    "pattern TEXT);",
                            "stockmanageDetails_long"));

            db.execSQL(String
                    .format("CREATE TABLE %s (" +
                                    "timestamp INTEGER PRIMARY KEY," +
                                    "type TEXT," +
                                    "symbol TEXT DEFAULT 0," +
                                    "date INTEGER DEFAULT 0," +
                                    "volume INTEGER DEFAULT 0," +
                                    "price NUMERIC DEFAULT 0," +
                                    "text TEXT," +
                                    "pattern TEXT);",
                            "stockmanageDetails_short"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // An upgrade drops both tables with all their rows and recreates them empty.
            db.execSQL("DROP TABLE IF EXISTS stockmanageDetails_long");
            db.execSQL("DROP TABLE IF EXISTS stockmanageDetails_short");
            onCreate(db);
        }

    }

    /**
     * Returns the price of the best lot still held for symbol after replaying its trades. That is
     * the highest remaining buy price in long mode and the lowest remaining short price in short
     * mode, or 0 when nothing is left. Consumed volume is changed only on the TransactionData
     * objects built here, never in the table.
     */
    public double getRemainingPrice(String symbol) {
        List<Transaction> tradeList = new ArrayList<Transaction>();
        database = dbHelper.getReadableDatabase();

        int SELLListcount = 0;// 0 = 多單, 1 = 空單

        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                SELLListcount = 0;
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                SELLListcount = 1;
                break;

        }

        // Ordering by date and then timestamp replays trades in the order they happened, which the
        // lot matching below depends on.
        Cursor problemCursor = database.query(tableName, null, "symbol=?",
                new String[]{symbol}, null, null, "date asc,timestamp asc");
        // If no rows match, tradeList stays empty, the replay is skipped and the method returns 0.
        if (problemCursor != null && problemCursor.getCount() > 0) {

            if (problemCursor.moveToFirst()) {
                for (int index = 0; index < problemCursor.getCount(); index++) {
                    TransactionData transaction = new TransactionData();
                    if (problemCursor.getString(problemCursor
                            .getColumnIndex("type")) != null) {
                        transaction.setType(Transaction.TransactionType
                                .valueOf(problemCursor.getString(problemCursor
                                        .getColumnIndex("type"))));
                    }
                    transaction.setTimestamp(problemCursor
                            .getLong(problemCursor.getColumnIndex("timestamp")));
                    transaction.setDate(problemCursor.getInt(problemCursor
                            .getColumnIndex("date")));
                    transaction.setSymbol(problemCursor
                            .getString(problemCursor.getColumnIndex(("symbol"))));
                    transaction
                            .setPrice(problemCursor.getDouble(problemCursor
                                    .getColumnIndex("price")));
                    transaction
                            .setVolume(problemCursor.getInt(problemCursor
                                    .getColumnIndex("volume")));
                    transaction
                            .setTextDetails(problemCursor.getString(problemCursor
                                    .getColumnIndex("text")));
                    transaction
                            .setPattern(problemCursor.getString(problemCursor
                                    .getColumnIndex("pattern")));
                    // index always equals the list size here, so this appends.
                    tradeList.add(index, transaction);
                    problemCursor.moveToNext();
                }
                Log.d("test", " getlist(String selection,String[] selectionArgs) -- query successfully");
            }
        } else {
            Log.d("test",
                    " getlist(String selection,String[] selectionArgs) -- database is empty!");
        }
        if (problemCursor != null) {
            problemCursor.close();
        }
        // Only the field is cleared; the connection stays open in the helper.
        database = null;

        List<Transaction> SELLList = new ArrayList<Transaction>();

        int size = tradeList.size();

        // 庫存計算
        if (size > 0) {
            // In long mode, Buy rows open lots and each Sell consumes lots starting from the
            // highest price. Other row types fall to the default case and are skipped.
            if (SELLListcount == 0) {

                TransactionData td = null;

                for (int i = 0; i < size; i++) {

                    Transaction bean = tradeList.get(i);

                    int wishCount = bean.getVolume();

                    switch (bean.getType()) {
                        case Buy:
                            // 直接加入 SELLList
                            SELLList.add(bean);
                            break;
                        case Sell:
                            // 多賣中的時候 要以最高價來扣
                            if (SELLList.size() > 1) {

                                // Sorting again before every Sell puts the most expensive lot at
                                // index 0, since lots from later Buys are appended unsorted.
                                Collections.sort(SELLList, new Comparator() {

                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        return compareByPriceDesc(
                                                (Transaction) lhs,
                                                (Transaction) rhs);
                                    }

                                    public int compareByPriceDesc(
                                            Transaction lhs, Transaction rhs) {
                                        // Swapped in order to get descending
                                        // order
                                        return Double.valueOf(rhs.getPrice())
                                                .compareTo(lhs.getPrice());
                                    }
                                });
                            }

                            // A Sell that arrives with no open lots changes nothing.
                            int wishSize = 0;
                            int remaining;
                            if (SELLList.size() > 0 && SELLList.size() > 0) {
                                // The cast holds because every element was built as
                                // TransactionData in the read loop above.
                                td = (TransactionData) SELLList.get(0);
                                wishSize = td.getVolume();
                                // For example, one lot of 5 and a Sell of 2 leave that lot at 3,
                                // while a Sell of 5 removes it.
                                if (wishSize >= wishCount) {// 與下單的張數作驗證,如果現在的張數大於或是等於下的張數就進入.
                                    remaining = wishSize - wishCount;// 剩餘張數
                                    if (remaining == 0) { // 全部賣光時移除
                                        SELLList.remove(0);
                                    } else {
                                        td.setVolume(remaining);
                                        SELLList.remove(0);
                                        SELLList.add(0, td); // 排到第一個位置
                                    }

                                } else {
                                    // 這裡張數小於下的張數的話就進入if
                                    remaining = wishCount - wishSize; // 並且把剩下的張數賣出去
                                    // The first lot is used up, and the remaining volume is taken from
                                    // the next lots in price order. If all lots together hold less
                                    // than that, the list ends empty and the excess is dropped, so no
                                    // volume goes negative.
                                    SELLList.remove(0);
                                    if (SELLList.size() > 0) {

                                        int countdata2 = 0;
                                        for (; SELLList.size() != 0; ) {

                                            td = (TransactionData) SELLList.get(0); //提取第一個
                                            // countdata2 is the running total of the lots visited,
                                            // so the last lot keeps countdata2 - remaining. Example: remaining = 5
                                            // with lots of 2 and 4. The 2 is removed (2 < 5), then
                                            // 6 >= 5 leaves the second lot with 1.
                                            countdata2 += td.getVolume();

                                            if (countdata2 >= remaining) {

                                                int leftover = countdata2 - remaining;

                                                if (leftover == 0) {
                                                    SELLList.remove(0);
                                                    break;
                                                }

                                                td.setVolume(leftover);
                                                SELLList.remove(0);
                                                SELLList.add(0, td);
                                                break;

                                            } else {
                                                SELLList.remove(0); //刪除第一個
                                            }

                                        }
                                    }

                                }

                            }
                            break;
                        default:
                            break;
                    }
                }

            } else if (SELLListcount == 1) {

                // Short mode mirrors the long branch: Short rows open lots and each Cover consumes
                // lots starting from the lowest price.
                TransactionData td = null;

                for (int i = 0; i < size; i++) {

                    Transaction bean = tradeList.get(i);

                    int wishCount = bean.getVolume();
                    switch (bean.getType()) {

                        case Short:
                            SELLList.add(bean);
                            break;
                        case Cover:

                            if (SELLList.size() > 1) {

                                // Ascending price order puts the cheapest short lot first, so a
                                // Cover takes it first.
                                Collections.sort(SELLList, new Comparator() {

                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        return compareByPriceAsc(
                                                (Transaction) lhs,
                                                (Transaction) rhs);
                                    }

                                    public int compareByPriceAsc(
                                            Transaction lhs, Transaction rhs) {
                                        return Double.valueOf(lhs.getPrice())
                                                .compareTo(rhs.getPrice());
                                    }
                                });
                            }

                            int wishSize = 0;
                            int remaining;
                            if (SELLList.size() > 0 && SELLList.size() > 0) {
                                td = (TransactionData) SELLList.get(0);

                                wishSize = td.getVolume();
                                if (wishSize >= wishCount) {// 與下單的張數作驗證,如果現在的張數大於或是等於下的張數就進入.
                                    remaining = wishSize - wishCount;// 剩餘張數
                                    if (remaining == 0) { // 全部賣光時移除
                                        SELLList.remove(0);
                                    } else {
                                        td.setVolume(remaining);
                                        SELLList.remove(0);
                                        SELLList.add(0, td);
                                    }

                                } else {
                                    // 這裡張數小於下的張數的話就進入if
                                    remaining = wishCount - wishSize; // 並且把剩下的張數賣出去
                                    SELLList.remove(0);
                                    // As in the long branch, the uncovered rest is taken from the
                                    // following lots in price order, and any excess beyond all
                                    // lots is dropped.
                                    if (SELLList.size() > 0) {

                                        int countdata2 = 0;
                                        for (; SELLList.size() != 0; ) {

                                            td = (TransactionData) SELLList.get(0); //提取第一個
                                            // For example, remaining 4 with lots of 1 and 3
                                            // removes the 1 (total 1 < 4). The total then reaches
                                            // 4, which equals remaining, so the 3 is removed as
                                            // well and the loop stops.
                                            countdata2 += td.getVolume();

                                            if (countdata2 >= remaining) {

                                                int leftover = countdata2 - remaining;
                                                if (leftover == 0) {
                                                    SELLList.remove(0);
                                                    break;
                                                }

                                                td.setVolume(leftover);
                                                SELLList.remove(0);
                                                SELLList.add(0, td);
                                                break;

                                            } else {
                                                SELLList.remove(0); //刪除第一個
                                            }

                                        }
                                    }

                                }

                            }
                            break;
                        default:
                            break;
                    }

                }

            }
        }


        // This final sort is needed because a partly used lot goes back to index 0, and Buy or
        // Short rows after the last Sell or Cover stay unsorted.
        if (SELLListcount == 0) {

            if (SELLList.size() > 1) { //多單:反向排列取第一個為最貴

                Collections.sort(SELLList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByPriceDesc((Transaction) lhs, (Transaction) rhs);
                    }

                    public int compareByPriceDesc(Transaction lhs, Transaction rhs) {
                        // Swapped in order to get descending order
                        return Double.valueOf(rhs.getPrice()).compareTo(lhs.getPrice());
                    }

                });
            }
        } else if (SELLListcount == 1) {

            if (SELLList.size() > 1) { //空單:正向排列取第一個為最低價

                Collections.sort(SELLList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByPriceAsc((Transaction) lhs, (Transaction) rhs);
                    }

                    public int compareByPriceAsc(Transaction lhs, Transaction rhs) {
                        return Double.valueOf(lhs.getPrice()).compareTo(rhs.getPrice());
                    }

                });
            }
        }

        //取得排序後庫存第一筆的價格
        double getPrice = 0;
        if (SELLList.size() > 0) {

            // In long mode, Buy 3 at 10, Buy 2 at 12 and then Sell 4 sort to [12x2, 10x3]. The
            // sell uses the whole 12 lot and 2 of the 10 lot, leaving 10x1, so 10 is returned.
            getPrice = ((TransactionData) SELLList.get(0)).getPrice();


        }
        return getPrice;

    }

    /**
     * Sets text and pattern on every row of the mode's table that matches type, symbol and date,
     * which may be several rows or none.
     */
    public void updateTradeNote(String oldType, String oldSymbol, int oldDate, String outtext, String outpattern) {
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();

        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                break;
        }

        ContentValues newValues = new ContentValues();
        newValues.put("text", outtext);
        newValues.put("pattern", outpattern);
        // oldDate is bound as text, and SQLite applies numeric affinity to it when comparing
        // against the INTEGER date column.
        database.update(tableName, newValues, "type=? and symbol =? and date = ?", new String[]{oldType, oldSymbol, String.valueOf(oldDate)});

        try {

            // Marking success before endTransaction is what commits the update. Lock and state
            // errors from this step are printed and not rethrown.
            database.setTransactionSuccessful();
            database.endTransaction();
            database = null;
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void updateVolume(Long timestamp, int newCount) {
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();

        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                break;
        }

        ContentValues newValues = new ContentValues();
        newValues.put("volume", newCount);

        // timestamp is the primary key, so at most one row changes.
        database.update(tableName, newValues, "timestamp=? ", new String[]{String.valueOf(timestamp)});

        try {

            database.setTransactionSuccessful();
            database.endTransaction();
            database = null;
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public List<Transaction> getAllTrades() {
        return queryTradesOrdered("timestamp asc");
    }

    public List<Transaction> queryTradesOrdered(String orderBy) {
        List<Transaction> transactions = new ArrayList<Transaction>();
        database = dbHelper.getReadableDatabase();

        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                break;

        }

        // orderBy is passed unchanged as the ORDER BY clause, so it must be valid for this table.
        // A null orderBy leaves the row order to SQLite.
        Cursor problemCursor = database.query(tableName,
                null,
                null,
                null, null, null, orderBy);
        if (problemCursor != null && problemCursor.getCount() > 0) {

            if (problemCursor.moveToFirst()) {
                for (int index = 0; index < problemCursor.getCount(); index++) {
                    TransactionData transaction = new TransactionData();
                    // A null type leaves the transaction's type unset, while a stored name that is
                    // not a TransactionType constant makes valueOf throw IllegalArgumentException.
                    if (problemCursor.getString(problemCursor
                            .getColumnIndex("type")) != null) {
                        transaction.setType(Transaction.TransactionType
                                .valueOf(problemCursor.getString(problemCursor
                                        .getColumnIndex("type"))));
                    }
                    transaction.setTimestamp(problemCursor
                            .getLong(problemCursor.getColumnIndex("timestamp")));
                    transaction.setDate(problemCursor.getInt(problemCursor
                            .getColumnIndex("date")));
                    transaction.setSymbol(problemCursor
                            .getString(problemCursor.getColumnIndex(("symbol"))));
                    transaction
                            .setPrice(problemCursor.getDouble(problemCursor
                                    .getColumnIndex("price")));
                    transaction
                            .setVolume(problemCursor.getInt(problemCursor
                                    .getColumnIndex("volume")));
                    transaction
                            .setTextDetails(problemCursor.getString(problemCursor
                                    .getColumnIndex("text")));
                    transaction
                            .setPattern(problemCursor.getString(problemCursor
                                    .getColumnIndex("pattern")));
                    transactions.add(index, transaction);
                    problemCursor.moveToNext();
                }
            }

        }
        if (problemCursor != null) {
            problemCursor.close();
        }
        // Only the cursor is closed; the helper keeps its connection for reuse.
        database = null;
        Log.d("test", "getlist()  -- query successfully");
        return transactions;
    }

    public List<Transaction> queryTradesWhere(String selection, String[] selectionArgs) {
        // Ascending timestamp is the default order here.
        return queryTradesWhereOrdered(selection, selectionArgs, "timestamp asc");
    }

    public List<Transaction> queryTradesWhereOrdered(String selection, String[] selectionArgs, String orderBy) {
        List<Transaction> tradeList = new ArrayList<Transaction>();
        database = dbHelper.getReadableDatabase();

        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                break;

        }


        Cursor problemCursor = null;

        // selectionArgs must hold at least one element. When the first is "Cash", the caller's
        // orderBy is ignored and rows come by date and then timestamp, both ascending.
        if (selectionArgs[0].equals("Cash")) {
            problemCursor = database.query(tableName, null, selection, selectionArgs, null, null, "date ,timestamp asc");
        } else {
            problemCursor = database.query(tableName, null, selection, selectionArgs, null, null, orderBy);
        }


        if (problemCursor != null && problemCursor.getCount() > 0) {

            if (problemCursor.moveToFirst()) {
                for (int index = 0; index < problemCursor.getCount(); index++) {
                    TransactionData transaction = new TransactionData();
                    if (problemCursor.getString(problemCursor
                            .getColumnIndex("type")) != null) {
                        transaction.setType(Transaction.TransactionType
                                .valueOf(problemCursor.getString(problemCursor
                                        .getColumnIndex("type"))));
                    }
                    transaction.setTimestamp(problemCursor
                            .getLong(problemCursor.getColumnIndex("timestamp")));
                    transaction.setDate(problemCursor.getInt(problemCursor
                            .getColumnIndex("date")));
                    transaction.setSymbol(problemCursor
                            .getString(problemCursor.getColumnIndex(("symbol"))));
                    transaction
                            .setPrice(problemCursor.getDouble(problemCursor
                                    .getColumnIndex("price")));
                    transaction
                            .setVolume(problemCursor.getInt(problemCursor
                                    .getColumnIndex("volume")));
                    transaction
                            .setTextDetails(problemCursor.getString(problemCursor
                                    .getColumnIndex("text")));
                    transaction
                            .setPattern(problemCursor.getString(problemCursor
                                    .getColumnIndex("pattern")));
                    tradeList.add(index, transaction);
                    problemCursor.moveToNext();
                }
                Log.d("test", " getlist(String selection,String[] selectionArgs) -- query successfully");
            }
        } else {
            Log.d("test",
                    " getlist(String selection,String[] selectionArgs) -- database is empty!");
        }
        if (problemCursor != null) {
            problemCursor.close();
        }
        database = null;
        return tradeList;
    }

    /**
     * Uses the database field as left by beginTransaction() and does not open the database itself.
     * The timestamp comes from the clock, moved past the last one given out, and also serves as
     * the row key.
     */
    public void insertTrade(String SymbolID, Transaction.TransactionType type, int date, double price, int volume) {
        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                break;
        }

        // If the clock reads 1000 and the last key was also 1000, this row gets 1001. Because the
        // field is static, this holds across every TradeStore in the process.
        long timestamp = Math.max(System.currentTimeMillis(), lastInsertTimestamp + 1);
        lastInsertTimestamp = timestamp;
        ContentValues Values = new ContentValues();
        Values.put("timestamp", timestamp);
        Values.put("type", type.toString());
        Values.put("symbol", SymbolID);
        Values.put("date", date);
        Values.put("volume", volume);
        Values.put("price", price);

        // Uses the handle opened by beginTransaction, and the row becomes permanent only when
        // commitTransaction ends the transaction successfully.
        database.insert(tableName, null, Values);
        Log.d("test", tableName + " benginTrade_tradeProviderV2 success!! ");
    }

    /**
     * Works like insertTrade except that the caller's timeStamp is the row key and
     * lastInsertTimestamp is left unchanged. A key already present makes SQLiteDatabase.insert
     * return -1 instead of writing.
     */
    public void insertTradeAt(String SymbolID, Transaction.TransactionType type, int date, double price, int volume, long timeStamp) {
        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                break;
        }

        ContentValues Values = new ContentValues();
        Values.put("timestamp", timeStamp);
        Values.put("type", type.toString());
        Values.put("symbol", SymbolID);
        Values.put("date", date);
        Values.put("volume", volume);
        Values.put("price", price);

        database.insert(tableName, null, Values);
        Log.d("test", tableName + " benginTrade_tradeProviderV2 success!! ");
    }

    /**
     * Deletes the one row keyed by timestamp in the mode's table and then closes the connection.
     * The next call that asks the helper for a database reopens it.
     */
    public void removeTrade2(long timestamp) {
        database = dbHelper.getWritableDatabase();

        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                break;

        }

        database.delete(tableName, "timestamp = ?", new String[]{String.valueOf(timestamp)});
        database.close();
        database = null;
        Log.d("test", dbName + " removeTrade(long timestamp) success!!");

    }

    /**
     * Works on whatever table name the caller passes, regardless of mode, and uses a local handle
     * so the database field is untouched. A null whereClause deletes every row of that table.
     */
    public void deleteWhere(String table, String whereClause) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, whereClause, null);
    }

    /**
     * Deletes a symbol's closing trades: rows whose stored type is Sell in long mode and Cover in
     * short mode. The symbol's Buy or Short rows stay in place.
     */
    public void removeTradesForSymbol(String Symbol, Transaction.TransactionType type) {
        database = dbHelper.getWritableDatabase();

        switch (mode) {
            case 0:
                tableName = "stockmanageDetails_long";
                database.delete(tableName, "symbol=?  and type = ?", new String[]{String.valueOf(Symbol), "Sell"});
                break;
            case 1:
                tableName = "stockmanageDetails_short";
                database.delete(tableName, "symbol=? and type = ? ", new String[]{String.valueOf(Symbol), "Cover"});
                break;

        }

        database = null;
        Log.d("test", dbName + " removeTrade(String symbolID)  success!!");
    }

    /**
     * Must come before insertTrade or insertTradeAt and be matched by commitTransaction, which
     * uses the handle stored here.
     */
    public void beginTransaction() {
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();
    }

    public void commitTransaction() {

        try {
            // Requires the handle set by beginTransaction. Lock and state errors while committing
            // are printed and not rethrown.
            database.setTransactionSuccessful();
            database.endTransaction();
            database = null;
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whatever database the helper has open; a later call reopens it through the helper.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

}
