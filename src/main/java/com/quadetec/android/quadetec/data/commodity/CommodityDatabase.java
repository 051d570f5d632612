/*
 * Opens a commodity database per name, copied from assets as the name plus ".db" before first use,
 * with a commodity table keyed by id and a dates table. Bulk loads run beginInsert, writeRows and
 * endInsert on one table inside a single transaction. insertDate keeps one date per type by
 * replacing the row. getDates retries once after deleting a database file when the first read
 * fails.
 */
package com.quadetec.android.quadetec.data.commodity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.Arrays;

public class CommodityDatabase {

  private final DatabaseHelper helper;
  private DatabaseUtils.InsertHelper inserter;

  public CommodityDatabase(Context context, String filename) {
    // Example: "tw" becomes "tw.db", and that name is used both for the asset copy and for the
    // helper.
    filename = dbFileName(filename);
    SystemUtils.copyDatabaseFromAssets(context, filename);
    helper = new DatabaseHelper(context, filename);
  }

  public String dbFileName(String filename) {
    return (new StringBuilder()).append(filename).append(".db").toString();
  }

  public Cursor query(String table, String columns[], String where, String orderBy) {
    // Both tries run the same query with nothing reset between them, so a lasting failure prints
    // two stack traces and returns null.
    for (int attempt = 0; attempt < 2; ++attempt) {
      try {
        return helper.getReadableDatabase().query(table, columns, where, null, null, null, orderBy);
      } catch (SQLiteException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public void beginInsert(String table) {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    inserter = new DatabaseUtils.InsertHelper(db, table);
  }

  public void writeRows(RowWriter writer) {
    // Passes the inserter opened by beginInsert together with the scope "TW"; called before
    // beginInsert, it hands the writer null.
    writer.write(inserter, "TW");
  }

  public void endInsert() {
    inserter.close();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  public void updateRow(String table, ContentValues values, String id) {
    SQLiteDatabase db = helper.getWritableDatabase();
    // Rows are matched on the id column, with the id passed as a bound argument.
    db.update(table, values, "id=?", new String[] { id });
  }

  public void deleteRows(String table, String where) {
    SQLiteDatabase db = helper.getWritableDatabase();
    // The where text is passed to SQLite unchanged and no arguments are bound; a null where
    // deletes every row of the table.
    db.delete(table, where, null);
  }

  private Cursor queryDatesTable(String table) {
    return helper.getReadableDatabase().query("dates", null, null, null, null, null, null);
  }

  public Cursor getDates() {
    // On failure the helper is closed and commodity.db is deleted if the app lists it. The second
    // query is not guarded, so a second failure throws to the caller.
    try {
      return queryDatesTable("dates");
    } catch (SQLiteException e) {
      helper.close();
      Context context = Quadetec.appContext();
      if (Arrays.asList(context.databaseList()).contains("commodity.db")) {
        context.deleteDatabase("commodity.db");
      }
    }
    return queryDatesTable("dates");
  }

  public void insertDate(int dateType, int value) {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "dates");
    // Replace mode overwrites a row that already holds this _id, so each date type keeps one
    // value. Indexes 1 and 2 are the _id and date columns.
    inserter.prepareForReplace();
    inserter.bind(1, dateType);
    inserter.bind(2, value);
    inserter.execute();
    inserter.close();
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  private static class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Parsed to 2. Opening a file with an older version drops and recreates both tables.
     */
    private static final String dbVersion = "2";

    private DatabaseHelper(Context context, String filename) {
      super(context, filename, null, Integer.parseInt(dbVersion));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(String.format("CREATE TABLE %s (no  INTEGER,id  TEXT PRIMARY KEY,typeId  INTEGER,name  TEXT,marketId  INTEGER,sectors TEXT);", "commodity"));
      db.execSQL("CREATE TABLE dates (_id INTEGER PRIMARY KEY,date INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("DROP TABLE IF EXISTS commodity");
      db.execSQL("DROP TABLE IF EXISTS dates");
      onCreate(db);
    }
  }

  public interface RowWriter {

    void write(DatabaseUtils.InsertHelper inserter, String scope);
  }
}
