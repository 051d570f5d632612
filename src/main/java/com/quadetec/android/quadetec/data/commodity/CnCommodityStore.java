/*
 * Gives the app one shared handle on the CN commodity database, whose commodities table holds id,
 * type, name and sector. The file is copied from assets before the helper opens it. Queries retry
 * once after the file is deleted when SQLite fails. Bulk loads run as beginInsert, then writeRows
 * any number of times, then endInsert, all inside one transaction.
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

public class CnCommodityStore {

  private static CnCommodityStore instance;
  private final CnCommodityStoreHelper helper;
  private DatabaseUtils.InsertHelper inserter;

  private static class CnCommodityStoreHelper extends SQLiteOpenHelper {

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE commodities (_id TEXT PRIMARY KEY,type INTEGER,name TEXT,sector INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Any version change drops the table and creates it empty, so rows copied from assets or
      // inserted earlier are lost.
      db.execSQL("DROP TABLE IF EXISTS commodities");
      onCreate(db);
    }

    private CnCommodityStoreHelper(Context context) {
      super(context, "commoditycn.db", null, 3);
    }
  }

  static {
    initInstance(Quadetec.appContext());
  }

  private static void initInstance(Context context) {
    if (context != null && instance == null) {
      instance = new CnCommodityStore(context);
    }
  }

  /**
   * If no app context was available when the class loaded, no instance exists until a non-null
   * context is passed here; a null argument then returns null.
   */
  public static CnCommodityStore getInstance(Context context) {
    initInstance(context);
    return instance;
  }

  private CnCommodityStore(Context context) {
    // The asset copy is made before the helper exists, so the helper does not have the file open
    // while it is being copied.
    SystemUtils.copyDatabaseFromAssets(context, "commoditycn.db");
    helper = new CnCommodityStoreHelper(context);
  }

  private static String getDatabaseName() {
    return Quadetec.isLoginModeTwo() ? "commoditycn_yuanta.db" : "commoditycn.db";
  }

  public Cursor query(String table, String fields[], String selection, String orderBy) {
    // Two tries: after a failure, resetDatabase closes the helper and deletes the file, and the
    // second try reopens it, which creates an empty table through onCreate. Returns null when both
    // tries fail.
    for (int attempt = 0; attempt < 2; ++attempt) {
      try {
        return helper.getReadableDatabase().query(table, fields, selection, null, null, null, orderBy);
      } catch (SQLiteException e) {
        resetDatabase();
      }
    }
    return null;
  }

  public Cursor queryCommodities(String fields[], String selection, String orderBy) {
    return query("commodities", fields, selection, orderBy);
  }

  public Cursor findById(String id) {
    Cursor cursor = query("commodities", null, String.format("%s=%s", new Object[] { "_id", DatabaseUtils.sqlEscapeString(String.valueOf(id)) }), null);
    if (cursor == null) {
      return null;
    }
    // The returned cursor sits on the last matching row and the caller must close it; when nothing
    // matches, the cursor is closed here and null is returned.
    if (cursor.moveToLast()) {
      return cursor;
    } else {
      cursor.close();
      return null;
    }
  }

  public void beginInsert() {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    inserter = new DatabaseUtils.InsertHelper(db, "commodities");
  }

  public void writeRows(CommodityDatabase.RowWriter writer) {
    // Needs beginInsert first, since inserter is null until then; the writer receives the open
    // inserter and the scope "CN".
    writer.write(inserter, "CN");
  }

  public void endInsert() {
    inserter.close();
    SQLiteDatabase db = helper.getWritableDatabase();
    // Commits everything written since beginInsert in one step.
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  public void deleteById(String id) {
    SQLiteDatabase db = helper.getWritableDatabase();
    String where = (new StringBuilder()).append("_id=").append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).toString();
    db.delete("commodities", where, null);
  }

  public void resetDatabase() {
    helper.close();
    Context context = Quadetec.appContext();
    String name = helper.getDatabaseName();
    if (Arrays.asList(context.databaseList()).contains(name)) {
      context.deleteDatabase(name);
    }
  }

  public void updateRow(String table, ContentValues values, String id) {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.update(table, values, "_id=?", new String[] { id });
  }
}
