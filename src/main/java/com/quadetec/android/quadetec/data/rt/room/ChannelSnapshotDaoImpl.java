/*
 * Maps ChannelSnapshot objects to rows of the judge_channel_snapshot table using Room's support
 * classes. The constructor prepares an upsert, a delete by id and a delete of every row, and the
 * write methods run these inside transactions. Reads build a SELECT with one placeholder per id
 * and copy each row's id, date and three integer masks into a new ChannelSnapshot. observeByIds
 * returns LiveData that is re-queried when the table changes; findByIds and findById read once on
 * the calling thread.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"all", "unchecked", "cast"})
public final class ChannelSnapshotDaoImpl implements ChannelSnapshotDao {
  private final RoomDatabase database;

  // Upsert template; the five bind indexes below must follow the column order in its SQL.
  private final EntityInsertionAdapter __insertionAdapterOfChannelSnapshot;

  // Matches by id alone; the masks and date of the snapshot passed in play no part.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChannelSnapshot;

  // Reused statement for clearing the table, borrowed and returned around each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChannelSnapshotDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfChannelSnapshot = new EntityInsertionAdapter<ChannelSnapshot>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a snapshot whose key already exists overwrites the stored row instead
        // of causing a constraint error.
        return "INSERT OR REPLACE INTO `judge_channel_snapshot`(`id`,`date`,`daily`,`weekly`,`monthly`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getDate());
        // The masks are primitive ints, so unlike the Float metrics in the cash table they never
        // need a NULL bind; each widens to long.
        stmt.bindLong(3, value.getDaily());
        stmt.bindLong(4, value.getWeekly());
        stmt.bindLong(5, value.getMonthly());
      }
    };
    this.__deletionAdapterOfChannelSnapshot = new EntityDeletionOrUpdateAdapter<ChannelSnapshot>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `judge_channel_snapshot` WHERE `id` = ?";
      }
      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM judge_channel_snapshot";
        return _query;
      }
    };
  }

  // Writes the whole list in one transaction, so a failure part-way rolls back every element
  // already inserted.
  @Override
  public void insert(List<ChannelSnapshot> items) {
    this.database.beginTransaction();
    try {
      __insertionAdapterOfChannelSnapshot.insert(items);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // handle's row count is ignored, so removing an id that is not stored is not reported.
  @Override
  public void delete(ChannelSnapshot snapshot) {
    this.database.beginTransaction();
    try {
      __deletionAdapterOfChannelSnapshot.handle(snapshot);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // The statement is acquired before the transaction and released after it ends, even when the
  // delete throws.
  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns LiveData re-queried on each change to judge_channel_snapshot while it is observed. The
  // ids are bound once, here, so the arguments cannot change later.
  @Override
  public LiveData<List<ChannelSnapshot>> observeByIds(String[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_channel_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    // One ? per id; for example, two ids produce IN (?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null entry becomes SQL NULL, which never matches in an IN test.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The single bound query is shared by every re-run of call below.
    return database.getInvalidationTracker().createLiveData(new String[] {"judge_channel_snapshot"}, new Callable<List<ChannelSnapshot>>() {
      @Override
      public List<ChannelSnapshot> call() {
        // Each run closes its own cursor but keeps the statement, which finalize releases once the
        // callable is collected.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Looked up by name, so a missing or renamed column throws here instead of reading the
          // wrong data.
          final int _cursorIndexOfDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
          final int _cursorIndexOfWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
          final int _cursorIndexOfMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
          final List<ChannelSnapshot> _result = new ArrayList<ChannelSnapshot>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChannelSnapshot _item;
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
            // A NULL mask column is read with getInt without a null check, because the snapshot
            // has no place to keep an absent mask.
            _item = new ChannelSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // A one-shot version of observeByIds; it returns an empty list when no id matches, and the row
  // order does not follow the order of ids.
  @Override
  public List<ChannelSnapshot> findByIds(String[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_channel_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count equals ids.length, matching the placeholders appended just above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
      final int _cursorIndexOfWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
      final int _cursorIndexOfMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
      final List<ChannelSnapshot> _result = new ArrayList<ChannelSnapshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelSnapshot _item;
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
        _item = new ChannelSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released immediately because, unlike in observeByIds, no later run reuses the statement.
      _statement.release();
    }
  }

  // Returns null when no row has this id, or when id is null, since id = NULL never holds in SQL.
  @Override
  public ChannelSnapshot findById(String id) {
    final String _sql = "SELECT * FROM judge_channel_snapshot WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
      final int _cursorIndexOfWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
      final int _cursorIndexOfMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
      final ChannelSnapshot _result;
      // Only the first matching row is turned into a snapshot; any further rows are ignored.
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
        _result = new ChannelSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
