/*
 * Gives the app one shared handle on commodity2.db, whose commodities table holds id, type, name
 * and sector per row. The file is copied from assets before the helper opens it, and reads retry
 * once after the file is deleted on SQLite failure. Writes run beginInsert, then any number of
 * bindRow or insertRow calls, then endInsert, all in one transaction. insertRow keeps a row's
 * existing sector.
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

public class CommodityStore {

  private static CommodityStore instance;
  private final CommodityStoreHelper helper;
  private DatabaseUtils.InsertHelper inserter;

  private static class CommodityStoreHelper extends SQLiteOpenHelper {

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE commodities (_id TEXT PRIMARY KEY,type INTEGER,name TEXT,sector INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("DROP TABLE IF EXISTS commodities");
      // Any version change recreates the table empty, so rows copied from assets are lost.
      onCreate(db);
    }

    private CommodityStoreHelper(Context context) {
      super(context, "commodity2.db", null, 2);
    }
  }

  static {
    initInstance(Quadetec.appContext());
  }

  private static void initInstance(Context context) {
    if (context != null && instance == null) {
      instance = new CommodityStore(context);
    }
  }

  /**
   * With no instance yet, a null context returns null.
   */
  public static CommodityStore getInstance(Context context) {
    initInstance(context);
    return instance;
  }

  private CommodityStore(Context context) {
    SystemUtils.copyDatabaseFromAssets(context, "commodity2.db");
    helper = new CommodityStoreHelper(context);
  }

  private static String getDatabaseName() {
    return "commodity2.db";
  }

  private Cursor query(String table, String fields[], String selection, String orderBy) {
    // Two tries: a failure deletes the file through resetDatabase, so the second try reads a
    // freshly created empty table. Returns null when both tries fail.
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

  public Cursor queryBySector(int sector, String fields[], String orderBy) {
    // Matches an exact sector number; sector 7 gives the clause sector=7.
    return query("commodities", fields, (new StringBuilder()).append("sector=").append(sector).toString(), orderBy);
  }

  public Cursor findById(String id) {
    Cursor cursor = query("commodities", null, String.format("%s=%s", new Object[] { "_id", DatabaseUtils.sqlEscapeString(String.valueOf(id)) }), null);
    if (cursor == null) {
      return null;
    }
    if (cursor.moveToLast()) {
      return cursor;
    } else {
      cursor.close();
      return null;
    }
  }

  /**
   * Returns 0 when the query fails or no row has the id; otherwise it returns the sector of the
   * last matching row.
   */
  public int getSector(String id) {
    String fields[] = { "sector" };
    String where = String.format("%s=%s", new Object[] { "_id", DatabaseUtils.sqlEscapeString(String.valueOf(id)) });
    Cursor cursor = query("commodities", fields, where, null);
    int sector = 0;
    if (cursor == null) {
      return sector;
    }
    if (cursor.moveToLast()) {
      sector = cursor.getInt(0);
    }
    cursor.close();
    return sector;
  }

  public void beginInsert() {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    inserter = new DatabaseUtils.InsertHelper(db, "commodities");
  }

  public void bindRow(String id, int type, String name, int sector) {
    // Needs beginInsert first. Replace mode swaps out the whole row with the same _id, and bind
    // indexes 1 to 4 follow the column order _id, type, name, sector.
    inserter.prepareForReplace();
    inserter.bind(1, id);
    inserter.bind(2, type);
    inserter.bind(3, name);
    inserter.bind(4, sector);
    inserter.execute();
  }

  public void insertRow(String id, int type, String name) {
    // The sector is read before the replace, so an update keeps the stored sector and a new id
    // gets 0.
    bindRow(id, type, name, getSector(id));
  }

  public void endInsert() {
    inserter.close();
    SQLiteDatabase db = helper.getWritableDatabase();
    // Rows bound since beginInsert are committed together here.
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  public void deleteById(String id) {
    SQLiteDatabase db = helper.getWritableDatabase();
    String where = (new StringBuilder()).append("_id=").append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).toString();
    db.delete("commodities", where, null);
  }

  public void resetDatabase() {
    // The helper is closed before the file is deleted; the next access reopens it and onCreate
    // builds an empty table.
    helper.close();
    Context context = Quadetec.appContext();
    String name = getDatabaseName();
    if (Arrays.asList(context.databaseList()).contains(name)) {
      context.deleteDatabase(name);
    }
  }

  public void updateRow(String table, ContentValues values, String id) {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.update(table, values, "_id=?", new String[] { id });
  }
}
