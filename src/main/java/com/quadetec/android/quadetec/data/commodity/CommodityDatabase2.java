/*
 * Gives shared access to a commodities table in a database file that is copied from the app's
 * assets before the SQLiteOpenHelper opens it. Reads go through queryWithRetry, which recovers
 * from an SQLiteException by closing the helper, deleting the database file and trying once more.
 * Writes are either single updates and deletes or a batch: beginBatch opens a transaction and an
 * insert helper, insertRow can then be called many times, and endBatch commits. insertRow needs
 * beginBatch to have run first.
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
import java.util.List;

// Singleton access to the commodities table of the bundled commodity database
public class CommodityDatabase2 {

  static {
    // Creates the instance when the class loads if an application context is already available;
    // otherwise getInstance creates it on first call.
    ensureInstance(Quadetec.appContext());
  }

  private static void ensureInstance(final Context appCtx) {
    // A null context leaves the instance unset, so getInstance can return null until a non-null
    // context is passed.
    if (appCtx != null && instance == null) {
      instance = new CommodityDatabase2(appCtx);
    }
  }

  private static CommodityDatabase2 instance;

  public static CommodityDatabase2 getInstance(final Context appContext) {
    ensureInstance(appContext);
    return instance;
  }
  
  private static class DatabaseHelper extends SQLiteOpenHelper {
    
    private static final int VERSION = 2;

    private DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE commodities (_id TEXT PRIMARY KEY,type INTEGER,name TEXT,sector INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
      // An upgrade discards every stored row and recreates an empty table.
      db.execSQL("DROP TABLE IF EXISTS commodities");
      onCreate(db);
    }
  }
  
  private final DatabaseHelper dbHelper;

  private static final String TABLE_COMMODITY = "commodities";

  private static final String _ID = "_id";

  private static final String COLUMN_SECTOR = "sector";
  
  private static String getDatabaseName() {
    return Quadetec.isLoginModeTwo() ? "commodityhk_yuanta.db" : "commodityhk.db";
  }
  
  private static final String DATABASE_NAME = "commodityhk.db";
  
  private CommodityDatabase2(Context appCtx) {
    // The asset copy runs before the helper is built so that the helper opens the copied file.
    SystemUtils.copyDatabaseFromAssets(appCtx, DATABASE_NAME);
    dbHelper = new DatabaseHelper(appCtx);
  }

  private Cursor queryWithRetry(
      String table,
      String[] columns,
      String selection,
      String orderBy) {
    // There are at most two attempts. After a reset, getReadableDatabase creates a new file
    // through onCreate, so the second attempt reads an empty table. If both attempts throw, null
    // is returned, and callers must handle a null cursor.
    for (int i = 0; i < 2; i++) {
      try {
        return dbHelper.getReadableDatabase().query(table, columns, selection, null, null, null, orderBy);
      } catch (SQLiteException e) {
        resetDatabase();
      }
    }
    return null;
  }

  public Cursor queryAll(String[] columns, String selection, String orderBy) {
    return queryWithRetry(TABLE_COMMODITY, columns, selection, orderBy);
  }

  public Cursor queryBySector(int sector, String[] columns,
      String orderBy) {
    String selection = "sector=" + sector;
    return queryWithRetry(TABLE_COMMODITY, columns, selection, orderBy);
  }

  public Cursor findById(String id) {
    Cursor cs =
        queryWithRetry(
            TABLE_COMMODITY,
            null,
            String.format("%s=%s", _ID, DatabaseUtils.sqlEscapeString(String.valueOf(id))),
            null);
    if (cs == null)
      return null;
    // On success the cursor sits on the last matching row and stays open; the caller must close
    // it.
    if (cs.moveToLast())
      return cs;
    cs.close();
    return null;
  }

  public int getSectorById(String id) {
    Cursor cs =
        queryWithRetry(
            TABLE_COMMODITY,
            new String[] { COLUMN_SECTOR },
            String.format("%s=%s", _ID, DatabaseUtils.sqlEscapeString(String.valueOf(id))),
            null);
    // Returns 0 when the query fails or when no row matches the id.
    int result = 0;
    if (cs == null)
      return result;
    if (cs.moveToLast())
      result = cs.getInt(0);
    cs.close();
    return result;
  }

  private DatabaseUtils.InsertHelper insertHelper;

  public void beginBatch() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_COMMODITY);
  }

  public void insertRow(String symbol, int typeId, String name, int sector) {
    // In replace mode, execute overwrites an existing row with the same _id instead of failing.
    // Bind indices 1 to 4 follow the table's column order: _id, type, name, sector.
    insertHelper.prepareForReplace();
    insertHelper.bind(1, symbol);
    insertHelper.bind(2, typeId);
    insertHelper.bind(3, name);
    insertHelper.bind(4, sector);
    insertHelper.execute();
  }

  public void insertRowWithSector(String symbol, int typeId, String name) {
    // Keeps the sector already stored for this symbol when the row is replaced; a new symbol gets
    // sector 0.
    insertRow(symbol, typeId, name, getSectorById(symbol));
  }

  public void endBatch() {
    insertHelper.close();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Marks the batch transaction successful before ending it, so the inserted rows are committed.
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  public void deleteById(String id) {
      dbHelper.getWritableDatabase().delete(TABLE_COMMODITY, "_id=?", new String[] { String.valueOf(id) });
  }

  public void resetDatabase() {
    // Closes the helper first so that no open connection holds the file while it is deleted.
    dbHelper.close();
    Context appCtx = Quadetec.appContext();
    List<String> list = Arrays.asList(appCtx.databaseList());
    if (list.contains(DATABASE_NAME))
      appCtx.deleteDatabase(DATABASE_NAME);
  }
  
  public void updateById(String table, ContentValues values, String id) {
    dbHelper.getWritableDatabase().update(table, values, "_id=?", new String[] { id });
  }

}
