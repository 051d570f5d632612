package com.quadetec.android.quadetec.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database backing for historical price data. This class contains methods
 * to access data and methods to write it. This class requires external
 * knowledge to write, for example any thread that calls {@link #beginWrite(String)}
 * must also call {@link #endWrite()} or the database will be open indefinitely
 * and changes will not be written. This is responsible only for managing the
 * underlying database.
 */
public class HistoryDb {
    /**
     * One database file per symbol, named "<symbol>.db".
     */
    static String dbFileName(String symbol) {
        return symbol + ".db";
    }

    /**
     * Resolves the same file name through SystemUtils. The helper itself is given only the file
     * name.
     */
    static String dbPath(String symbol) {
        return SystemUtils.getQuadetecDataPath(dbFileName(symbol));
    }

    /** Interface used to add new rows to a table. */
    public interface RowWriter {
        public void writeTo(DatabaseUtils.InsertHelper inserter);
    }

    /** Underlying database handle and version management. */
    private final HistoryDbHelper helper;

    /** Explicit transaction. */
    private SQLiteDatabase database;

    /** Bulk insert helper. */
    private DatabaseUtils.InsertHelper inserter;

    /**
     * Nested transaction count. All begin/endWrite calls must form matched
     * pairs. Modifications will only be flushed if this hits zero on
     * {@link #endWrite()}.
     */
    private AtomicInteger openCount = new AtomicInteger();

    HistoryDb(Context context, String sb) {
        helper = new HistoryDbHelper(context, dbFileName(sb));
    }

    /**
     * Return a cursor which can be iterated to get rows from the given table.
     * Daily, weekly and monthly rows are ordered by date, five and one minute
     * rows by date and time.
     * @param tableName Name of the table to read.
     * @return A cursor for reading elements from the table.
     */
    public Cursor queryBars(String tableName) {
      // Any other table name leaves orderBy null, so SQLite returns rows in no defined order.
      String orderBy = null;
      if (tableName.equals("daily") || tableName.equals("weekly")
          || tableName.equals("monthly")) {
        orderBy = "date";
      } else if (tableName.equals("five_min") || tableName.equals("one_min")) {
        orderBy = "date,time";
      }
      SQLiteDatabase db = helper.getReadableDatabase();
      return db.query(tableName, null, null, null, null, null, orderBy);
    }

    /**
     * Return dates available in the given table.
     * @param table Name of the table to read.
     * @return A cursor for reading elements from the table.
     */
    Cursor queryDates(String table) {
        String cols[] = {"date"};
        String groupBy = null;
        // Minute tables hold many rows per date, so grouping returns each date once. In the other
        // tables date is the primary key and already unique.
        if (table.equals("five_min") || table.equals("one_min")) {
          groupBy = "date";
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.query(table, cols, null, null, groupBy, null, "date");
    }

    /**
     * Start a new write transaction. This must be closed with endWrite() else
     * the write will never be flushed.
     * @param table Name of the table to write to.
     */ 
    public void beginWrite(String table) {
        // Every call starts a transaction and replaces database and inserter, so a nested
        // beginWrite on another table redirects writeRows to that table.
        openCount.incrementAndGet();
        database = helper.getWritableDatabase();
        database.beginTransaction();
        inserter = new DatabaseUtils.InsertHelper(database, table);
    }

    /** Writes data. */ 
    public void writeRows(RowWriter writer) {
        // Valid only between beginWrite and endWrite, since inserter is null before the first
        // beginWrite.
        writer.writeTo(inserter);
    }

    /** Finish an existing write transaction. Does nothing if no transaction. */
    public void endWrite() {
      try {
        // Only the endWrite that brings the count to zero commits. For example, begin, begin, end
        // leaves the count at 1 and returns early; the next end brings it to 0 and commits.
        if (openCount.decrementAndGet() != 0) {
          // Defer until all transactions complete.
          return;
        }
        inserter.close();
        if (database == null) {
          database = helper.getWritableDatabase();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        // The handle is released but not closed. The helper keeps the database open until close().
        database = null;
      } catch (SQLiteDatabaseLockedException e) {
          e.printStackTrace();
      } catch (IllegalStateException e) {
          e.printStackTrace();
      }
    }

    /**
     * Remove all rows matching the given "where" clause.
     * @param table Name of the table.
     * @param where A where clause (without the "where" keyword).
     */
    public void deleteRows(String table, String where) {
        // A null where removes every row of the table.
        helper.getWritableDatabase().delete(table, where, null);
    }

    /** Close this database. It may be reopened after close. */
    public void close() {
        helper.close();
    }

    /** Updates database versions for schema changes. */ 
    private static class HistoryDbHelper extends SQLiteOpenHelper {
        private HistoryDbHelper(Context context, String sb) {
          // Schema version 3.
          super(context, sb, null, 3);
        }

        /**
         * daily, weekly and monthly are keyed by date alone, and the minute tables by (date,
         * time). A second row with the same key is rejected.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
          /* Create daily quote data. */ 
          db.execSQL(String.format(
              "CREATE TABLE %s (" +
              "date INTEGER PRIMARY KEY," +
              "open NUMERIC," +
              "high NUMERIC," +
              "low NUMERIC," +
              "close NUMERIC," +
              "volume NUMERIC);",
              "daily"));

          /* Create weekly quote data. */ 
          db.execSQL(String.format(
              "CREATE TABLE %s (" +
              "date INTEGER PRIMARY KEY," +
              "open NUMERIC," +
              "high NUMERIC," +
              "low NUMERIC," +
              "close NUMERIC," +
              "volume NUMERIC);",
              "weekly"));

          /* Create monthly quote data. */ 
          db.execSQL(String.format(
              "CREATE TABLE %s (" +
              "date INTEGER PRIMARY KEY," +
              "open NUMERIC," +
              "high NUMERIC," +
              "low NUMERIC," +
              "close NUMERIC," +
              "volume NUMERIC);",
              "monthly"));

          /* Create five_min quote data. */
          db.execSQL("CREATE TABLE five_min (" +
              "date INTEGER," +
              "time INTEGER," +
              "open NUMERIC," +
              "high NUMERIC," +
              "low NUMERIC," +
              "close NUMERIC," +
              "volume NUMERIC," +
              "CONSTRAINT _id PRIMARY KEY (date,time));");

          /* Create one_min quote data. */
          db.execSQL("CREATE TABLE one_min (" +
              "date INTEGER," +
              "time INTEGER," +
              "open NUMERIC," +
              "high NUMERIC," +
              "low NUMERIC," +
              "close NUMERIC," +
              "volume NUMERIC," +
              "CONSTRAINT _id PRIMARY KEY (date,time));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Upgrading from version 2 adds the one_min table and keeps the rows in the existing
            // tables.
            if (oldVersion == 2) {
            	/* Create one_min quote data. */
                db.execSQL("CREATE TABLE one_min (" +
                    "date INTEGER," +
                    "time INTEGER," +
                    "open NUMERIC," +
                    "high NUMERIC," +
                    "low NUMERIC," +
                    "close NUMERIC," +
                    "volume NUMERIC," +
                    "CONSTRAINT _id PRIMARY KEY (date,time));");
            }
        }
    }
}
