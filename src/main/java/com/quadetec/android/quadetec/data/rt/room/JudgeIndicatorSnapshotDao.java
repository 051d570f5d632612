/*
 * Room persistence for the judge_indicator_snapshot table, mapping its id, date, daily, weekly and
 * monthly columns to and from JudgeIndicatorSnapshot. The constructor builds three reusable
 * helpers on the given RoomDatabase: an insert-or-replace adapter, a delete-by-id adapter and a
 * shared clear-table statement. Each write runs one helper inside a transaction that commits only
 * when the helper returns normally. The reads bind ids into a SELECT, resolve column positions by
 * name and rebuild each row with the same five-value constructor. observeByIds defers its query to
 * Room's invalidation tracker, while findByIds and findById run once on the calling thread.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method works through the single db handed to the constructor, and the three statement
 * helpers are created once there and reused by every later call.
 */
public final class JudgeIndicatorSnapshotDao implements JudgeSnapshotDao2 {
  private final androidx.room.RoomDatabase db;

  /**
   * Binds one JudgeIndicatorSnapshot per execution; insert(List) drives it once for each element
   * of the list.
   */
  private final androidx.room.EntityInsertionAdapter insertionAdapter;

  /**
   * Used only by delete, and it selects the target row by id alone, so the date and flag values of
   * the passed object play no part.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Holds one compiled argument-free DELETE that deleteAll acquires and releases around each run.
   */
  private final androidx.room.SharedSQLiteStatement clearStatement;

  public JudgeIndicatorSnapshotDao(androidx.room.RoomDatabase database) {
    this.db = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<JudgeIndicatorSnapshot>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite remove any existing row that conflicts on a uniqueness
        // constraint before inserting, so writing a snapshot with an existing key overwrites that
        // row instead of failing.
        return "INSERT OR REPLACE INTO `judge_indicator_snapshot`(`id`,`date`,`daily`,`weekly`,`monthly`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeIndicatorSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The int getters are widened to long for bindLong, and reading them back with getInt
        // returns the same int.
        stmt.bindLong(2, value.getDate());
        // The three flag words are stored as whole integers; their individual bits are only split
        // apart later by JudgeIndicatorSnapshot's test helper.
        stmt.bindLong(3, value.getDaily());
        stmt.bindLong(4, value.getWeekly());
        stmt.bindLong(5, value.getMonthly());
      }
    };
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<JudgeIndicatorSnapshot>(database) {
      @Override
      public String createQuery() {
        // Only the id column picks the rows to remove, so every row carrying that id is deleted
        // whatever its date or flags.
        return "DELETE FROM `judge_indicator_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeIndicatorSnapshot value) {
        // A null id is bound as SQL NULL, and because id = NULL is never true in SQL, deleting a
        // snapshot whose id is null removes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.clearStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so each execution empties the whole table.
        final String _query = "DELETE FROM judge_indicator_snapshot";
        return _query;
      }
    };
  }

  /**
   * db.setTransactionSuccessful() is reached only when the adapter call returns normally. db.endTransaction() sits in finally, so it
   * runs on every path, including a throw partway through the list.
   */
  @Override
  public void insert(List<JudgeIndicatorSnapshot> judgeOtherEntities) {
    this.db.beginTransaction();
    try {
      insertionAdapter.insert(judgeOtherEntities);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(JudgeIndicatorSnapshot judgeOtherEntity) {
    this.db.beginTransaction();
    try {
      deleteAdapter.handle(judgeOtherEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * _stmt is fetched before the try. It is passed to clearStatement.release(_stmt) in finally, after
   * db.endTransaction(), so that call runs even when the delete throws.
   */
  @Override
  public void deleteAll() {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearStatement.acquire();
    this.db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were removed; this method discards that count.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<JudgeIndicatorSnapshot>> observeByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_indicator_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    // One placeholder is appended per id; for example three ids give WHERE id IN (?,?,?) with
    // _argCount 3, bound at indices 1 to 3 by the loop below.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The ids are bound here, when observeByIds is called, so changing the array afterwards does
    // not change what the LiveData queries. A null entry binds NULL, which no row matches under
    // IN.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Each call() opens and closes its own cursor but never touches _statement, so the same bound
    // statement serves every run. _statement.release() is left to finalize.
    return db.getInvalidationTracker().createLiveData(new String[]{"judge_indicator_snapshot"}, new Callable<List<JudgeIndicatorSnapshot>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<JudgeIndicatorSnapshot> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false);
        try {
          // Column positions are looked up by name once per run, before the row loop, and
          // getColumnIndexOrThrow throws if the SELECT * result lacks one of them.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDaily = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
          final int _cursorIndexOfWeekly = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
          final int _cursorIndexOfMonthly = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
          // getCount only sizes the list in advance; a query that matches nothing yields an empty
          // list rather than null.
          final List<JudgeIndicatorSnapshot> _result = new ArrayList<JudgeIndicatorSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgeIndicatorSnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final int _tmpDaily;
            _tmpDaily = _cursor.getInt(_cursorIndexOfDaily);
            final int _tmpWeekly;
            _tmpWeekly = _cursor.getInt(_cursorIndexOfWeekly);
            final int _tmpMonthly;
            _tmpMonthly = _cursor.getInt(_cursorIndexOfMonthly);
            // Argument order must match the JudgeIndicatorSnapshot constructor: id, date, daily,
            // weekly, monthly.
            _item = new JudgeIndicatorSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Runs the query at once on the calling thread. The statement is used only once, so
   * _statement.release() follows the cursor close in finally, even if reading a row throws.
   */
  @Override
  public List<JudgeIndicatorSnapshot> findByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_indicator_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    // A single id produces IN (?) and an _argCount of 1.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding runs from index 1 in array order, so duplicate ids are bound twice but still return
    // each matching row once.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDaily = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
      final int _cursorIndexOfWeekly = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
      final int _cursorIndexOfMonthly = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
      // No match gives an empty list, not null.
      final List<JudgeIndicatorSnapshot> _result = new ArrayList<JudgeIndicatorSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JudgeIndicatorSnapshot _item_1;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final int _tmpDaily;
        _tmpDaily = _cursor.getInt(_cursorIndexOfDaily);
        final int _tmpWeekly;
        _tmpWeekly = _cursor.getInt(_cursorIndexOfWeekly);
        final int _tmpMonthly;
        _tmpMonthly = _cursor.getInt(_cursorIndexOfMonthly);
        // Rows keep the order the cursor returns them in, which is not tied to the order of the
        // ids array since the SELECT has no ORDER BY.
        _item_1 = new JudgeIndicatorSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public JudgeIndicatorSnapshot findById(String id) {
    final String _sql = "SELECT * FROM judge_indicator_snapshot WHERE id = ?";
    // Exactly one argument, bound at index 1.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    // Binding NULL here makes id = ? match no row, so findById(null) ends up returning null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDaily = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
      final int _cursorIndexOfWeekly = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
      final int _cursorIndexOfMonthly = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
      final JudgeIndicatorSnapshot _result;
      // Only the first row is read: if several rows share the id the rest are ignored, and when
      // nothing matches the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final int _tmpDaily;
        _tmpDaily = _cursor.getInt(_cursorIndexOfDaily);
        final int _tmpWeekly;
        _tmpWeekly = _cursor.getInt(_cursorIndexOfWeekly);
        final int _tmpMonthly;
        _tmpMonthly = _cursor.getInt(_cursorIndexOfMonthly);
        _result = new JudgeIndicatorSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike observeByIds, the statement serves this one query, so it is released right after
      // the cursor closes.
      _statement.release();
    }
  }
}
