/*
 * Wraps a SQLite file named name + ".db" that holds two tables, portfolios and PortfolioItems,
 * behind a helper that creates them and migrates older schema versions up to 5. Reads go through
 * queryTable and queryDuplicates, which return raw cursors that the caller must close, or null.
 * Single writes (insert, update, delete, deleteDuplicates) open the writable database on each
 * call. Batches share the database field instead: beginTransaction or compileStatement must run
 * before execSql, and endTransaction must follow to commit. queryDuplicates and deleteDuplicates
 * work as a pair so that each item is left in only its lowest-indexed portfolio.
 */
package com.quadetec.android.quadetec.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class PortfolioDatabase {
    /**
     * Shared by beginTransaction, compileStatement, execSql and endTransaction; it stays null
     * until one of the first two runs.
     */
    SQLiteDatabase database;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(Context context, String dbFileName) {
            // Version 5 is the schema that onCreate builds; a file stored at a lower version goes
            // through onUpgrade when it is first opened.
            super(context, dbFileName, null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(String.format(
                    "CREATE TABLE %s (portfolioIndex  INTEGER PRIMARY KEY,portfolioName TEXT);",
                    "portfolios"));

            // The composite key makes an item unique per portfolio, so one itemId may appear in
            // several portfolios but only once in each.
            database.execSQL(String.format(
                    "CREATE TABLE %s (itemId TEXT, itemPortfolioIndex INTEGER, itemportfolioOrder INTEGER, "
                            + "CONSTRAINT IdKey PRIMARY KEY (itemId, itemPortfolioIndex));",
                    "PortfolioItems"));

        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                // Versions 1 and 2 add and number the order column in itemsOfPortfolio, then join
                // the copy step shared with 3 and 4; case 5 only ends the switch.
                switch (oldVersion) {
                case 1:
                case 2:
                    database.execSQL("ALTER TABLE itemsOfPortfolio ADD itemportfolioOrder INTEGER");

                    Cursor cursor_portfolios = database.rawQuery("select *  from portfolios", null);
                    cursor_portfolios.moveToFirst();
                    while (!cursor_portfolios.isAfterLast()) {
                        Cursor cursor_items = database.rawQuery(
                                "select * from itemsOfPortfolio where itemPortfolioIndex = "
                                        + cursor_portfolios.getInt(0), null);

                        cursor_items.moveToFirst();
                        // The order restarts at 0 for each portfolio and follows the cursor's row
                        // order, so three items become 0, 1 and 2.
                        int i = 0;

                        while (!cursor_items.isAfterLast()) {
                            // Rows are matched by itemId and portfolio index, the pair that
                            // identifies an item within a portfolio.
                            database.execSQL(
                                    "UPDATE itemsOfPortfolio SET itemportfolioOrder = ? WHERE itemId = ? AND itemPortfolioIndex = ?",
                                    new String[] { i + "", cursor_items.getString(0),
                                            cursor_portfolios.getInt(0) + "" });
                            i++;
                            cursor_items.moveToNext();
                        }
                        cursor_items.close();
                        cursor_portfolios.moveToNext();
                    }
                    cursor_portfolios.close();
                    // falls through: every version below 5 rebuilds the item table
                case 3:
                case 4:

                    database.execSQL(String
                            .format("CREATE TABLE %s (itemId TEXT, itemPortfolioIndex INTEGER, itemportfolioOrder INTEGER, "
                                    + "CONSTRAINT IdKey PRIMARY KEY (itemId, itemPortfolioIndex));",
                                    "PortfolioItems"));

                    String colums = "itemId" + ", " + "itemPortfolioIndex" + ", "
                            + "itemportfolioOrder";

                    // DISTINCT with GROUP BY on the key pair yields one row per itemId and
                    // portfolio, so the copy cannot break the new primary key; SQLite takes
                    // itemportfolioOrder from one row of each group.
                    database.execSQL("INSERT INTO PortfolioItems (" + colums
                                    + ") SELECT DISTINCT " + colums
                                    + " FROM itemsOfPortfolio GROUP BY itemId, itemPortfolioIndex");
                case 5:
                    break;
                }
            }
        }
    }

    private final DatabaseHelper helper;

    public PortfolioDatabase(Context context, String name) {
        helper = new DatabaseHelper(context, getDbFileName(name));
    }

    public String getDbFileName(String dbName) {
        return dbName + ".db";
    }

    /**
     * Accepts only the two known table names and returns null for any other; portfolios sort by
     * index and items by their order column. A NullPointerException while opening also yields
     * null, so callers must check the result before reading it.
     */
    public Cursor queryTable(String tableName) {
        String sortOrder = null;
        if ("portfolios".equals(tableName)) {
            sortOrder = "portfolioIndex";
        } else if ("PortfolioItems".equals(tableName)) {
            sortOrder = "itemportfolioOrder";
        } else {
            return null;
        }
        if (helper != null) {
            try {
                SQLiteDatabase m_db = helper.getReadableDatabase();
                if (m_db != null) {
                    return m_db.query(tableName, null, null, null, null, null, sortOrder);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void insert(String tableName, ContentValues cV) {
        try {
            // CONFLICT_REPLACE turns an insert with an existing primary key into a replacement of
            // that row; an SQLException is caught and not reported.
            helper.getWritableDatabase().insertWithOnConflict(tableName, null, cV,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
        }
    }

    public void beginTransaction() {
        database = helper.getWritableDatabase();
        database.beginTransaction();
    }

    /**
     * Opens a write transaction as well as compiling the statement, so every call must be followed
     * by endTransaction, which commits it.
     */
    SQLiteStatement compileStatement(String statement) {
        database = helper.getWritableDatabase();
        SQLiteStatement compiledStatement = database.compileStatement(statement);
        database.beginTransaction();
        return compiledStatement;
    }

    /**
     * Runs on the database chosen by the last beginTransaction or compileStatement. SQL errors are
     * caught, so a failing statement neither stops the transaction nor reaches the caller.
     */
    public void execSql(String sql) {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
        }
    }

    /**
     * Always marks the transaction successful before ending it, so everything since the
     * transaction began is committed.
     */
    public void endTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void update(String tableName, ContentValues cv, String conditionStr, String[] strings) {
        helper.getWritableDatabase().update(tableName, cv, conditionStr, strings);
    }

    public void delete(String tableName, String conditionStr) {
        // No selection arguments are passed, so conditionStr must carry its values inline; a null
        // condition deletes every row.
        helper.getWritableDatabase().delete(tableName, conditionStr, null);
    }

    public void close() {
        helper.close();
    }

    /**
     * Finds itemIds stored in more than one portfolio and returns each id with its lowest
     * portfolio index and its count, fewest duplicates first. For example, an item in portfolios 2
     * and 4 yields the row (id, 2, 2).
     */
    public Cursor queryDuplicates() {
        String table = "PortfolioItems";
        String groupBy = "itemId";
        String selection = "select %1$s, min(itemPortfolioIndex) as itemPortfolioIndex, count(itemId)"
                + " as ammount from %2$s group by %1$s having ammount > 1 order by ammount";
        String[] args = new String[0];

        if (helper != null) {
            try {
                SQLiteDatabase m_db = helper.getReadableDatabase();
                if (m_db != null) {
                    return m_db.rawQuery(String.format(selection, groupBy, table), args);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Expects a cursor shaped like the result of queryDuplicates. For each row it deletes that
     * itemId from every portfolio except the index in column 1, all in one transaction. With the
     * example row (id, 2), only the portfolio-2 entry survives. A NullPointerException skips
     * setTransactionSuccessful, so endTransaction rolls the deletes back.
     */
    public void deleteDuplicates(Cursor mcursor) {
        if (helper != null) {
            SQLiteDatabase m_db = helper.getWritableDatabase();
            m_db.beginTransaction();
            try {
                SQLiteStatement stmt = m_db
                        .compileStatement("delete from PortfolioItems where itemId = ? and itemPortfolioIndex<> ?");
                mcursor.moveToFirst();
                while (!mcursor.isAfterLast()) {
                    stmt.bindString(1, mcursor.getString(0));
                    stmt.bindDouble(2, mcursor.getInt(1));
                    stmt.execute();
                    mcursor.moveToNext();
                }
                m_db.setTransactionSuccessful();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                m_db.endTransaction();
            }
        }
    }
}
