/*
 * Keeps download-control records (item id, range, data time, last data time) in the SQLite file
 * book.db. latestDataTime gives the newest data_time for the sync request, saveItems upserts a
 * batch, and findItem picks one record for a location and portfolio entry. Each public method
 * opens and closes the database itself, so no connection is held between calls.
 */
package com.quadetec.android.quadetec.data.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.download.BookDownloader.TipsLocation;
import com.quadetec.android.quadetec.data.download.BookListProtos.BookItemParser.BookItemRecord;
import com.quadetec.android.quadetec.data.download.BookListProtos.BookItemParser.BookItemRecord.BookItemBuilder;

import java.util.HashMap;
import java.util.List;

public class BookDatabase {
  private DatabaseHelper helper;

  public BookDatabase(Context c) {
    helper = new DatabaseHelper(c, "book.db", null, 1);
  }

  /**
   * Runs an aggregate query, which yields one row, and returns its max(data_time).
   */
  public Long latestDataTime() {
    SQLiteDatabase db = helper.getReadableDatabase();
    Long ret = null;
    Cursor cursor = queryLatestDataTime(db);
    if (cursor != null) {
      cursor.moveToNext();
      ret = cursor.getLong(0);
      cursor.close();
    }
    db.close();
    return ret;
  }

  /**
   * All records go in one transaction; if any insert throws, the transaction is never marked
   * successful, so endTransaction rolls back the whole batch and the error is only printed.
   */
  public void saveItems(List<BookItemRecord> list) {
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      db.beginTransaction();
      for (int i = 0; i < list.size(); i++) {
        BookItemRecord r = list.get(i);
        insertDownloadControl(db, r.getItemId(), r.getDataTime(), r.getRange());
      }
      db.setTransactionSuccessful();
    } catch (Exception e){
      e.printStackTrace();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * Builds three range keys: market id with "m", lowercased symbol with "i", and "a"; market 3 and
   * symbol "AAPL" give "m3" and "iaapl". The query keeps rows of the location's ordinal at the
   * newest data_time among those three ranges.
   */
  public BookItemRecord findItem(TipsLocation location, PortfolioEntry e) {
    String itemIdText = String.valueOf(location.ordinal());
    String marketStr = String.format("m%d", e.getMarketId());
    String symbolStr = "i" + e.getSymbol().toLowerCase();
    // The item id appears twice because the outer filter and the subquery each have a placeholder
    // for it.
    String[] args = new String[] { itemIdText, itemIdText, marketStr, symbolStr, "A".toLowerCase() };

    SQLiteDatabase db = helper.getReadableDatabase();
    HashMap<String, BookItemRecord> map = null;
    Cursor cursor = queryItems(db,
        "item_id=? and data_time=(select max(data_time) from download_control where item_id=? and lower(range) in (?,?,?))",
        args);

    if (cursor != null) {
      map = new HashMap<String, BookItemRecord>();
      while (cursor.moveToNext()) {
        BookItemBuilder builder = BookItemRecord.newBuilder();
        builder.setItemId(cursor.getInt(0));
        builder.setRange(cursor.getString(3).toLowerCase());
        builder.setDataTime(cursor.getLong(1));

        BookItemRecord r = builder.build();
        // Keyed by lowercased range so the lookups below match the lowercased keys.
        map.put(cursor.getString(3).toLowerCase(), r);
      }
      cursor.close();
    }
    db.close();

    BookItemRecord ret = null;
    // Precedence is market, then symbol, then "a"; a matching key whose data_time is 0 yields null
    // instead of falling through to the next key.
    if (map != null) {
      if (map.containsKey(marketStr)) {
        ret = map.get(marketStr).getDataTime() != 0 ? map.get(marketStr) : null;
      }
      else if (map.containsKey(symbolStr)) {
        ret = map.get(symbolStr).getDataTime() != 0 ? map.get(symbolStr) : null;
      }
      else if (map.containsKey("A".toLowerCase())) {
        ret = map.get("A".toLowerCase()).getDataTime() != 0 ? map.get("A".toLowerCase()) : null;
      }
    }
    return ret;
  }

  /**
   * Schema version 1 with an empty onUpgrade; the factory argument is ignored and null passed on.
   */
  private class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(c, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // ON CONFLICT REPLACE makes any insert for an existing item_id and range overwrite that row.
      db.execSQL("create table if not exists download_control(" +
          "item_id INT NOT NULL," +
          "data_time DATETIME NOT NULL, " +
          "range NVARCHAR(16) NOT NULL," +
          "last_data_time DATETIME DEFAULT 0, " +
          "UNIQUE (item_id,range) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
  }

  private Cursor queryLatestDataTime(SQLiteDatabase db) {
    return db.rawQuery("select max(data_time) from download_control", null);
  }

  private void insertDownloadControl(SQLiteDatabase db, int item_id, long data_time, String range) {
    // The subquery reads the old row's last_data_time before the replace, so an update keeps that
    // value instead of losing it.
    db.execSQL("insert or replace into download_control(item_id,data_time,range,last_data_time)" +
        " values(?,?,?," +
        "(select last_data_time from download_control where item_id=? and range=?)" +
        ")", new Object[] { item_id, data_time, range, item_id, range });
  }

  private Cursor queryItems(SQLiteDatabase db, String s, String[] args) {
    return db.query("download_control",
        new String[] { "item_id", "data_time", "last_data_time", "range" },
        s, args, null, null, null);
  }
}
