/*
 * Moves JudgePatternSnapshot objects in and out of the judge_pattern_snapshot table through Room.
 * The constructor builds three write helpers once, each write runs in its own transaction, and id
 * lookups map cursor rows back into snapshots. The daily, weekly and monthly masks are plain
 * integer columns, so rows map without any null handling. observeByIds returns LiveData that
 * reruns its query when the table changes.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.lifecycle.LiveData;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class JudgePatternSnapshotDaoImpl implements JudgePatternSnapshotDao {
  private final RoomDatabase __db;

  /**
   * Reused by insert for every item; binds the five columns in the order the INSERT lists them.
   */
  private final EntityInsertionAdapter __insertionAdapterOfJudgePatternSnapshot;

  private final androidx.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfJudgePatternSnapshot;

  /**
   * Pooled clear-all statement; deleteAll releases it after each acquire, even on failure.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public JudgePatternSnapshotDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgePatternSnapshot = new EntityInsertionAdapter<JudgePatternSnapshot>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a uniqueness constraint is replaced, not rejected; the column
        // order sets placeholder indexes 1 to 5.
        return "INSERT OR REPLACE INTO `judge_pattern_snapshot`(`id`,`date`,`daily`,`weekly`,`monthly`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JudgePatternSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // Each int is widened to long for binding, so the masks keep all their bits. The getters
        // used here are package-private, so this class must stay in the entity's package.
        stmt.bindLong(2, value.getDate());
        stmt.bindLong(3, value.getDaily());
        stmt.bindLong(4, value.getWeekly());
        stmt.bindLong(5, value.getMonthly());
      }
    };
    this.__deletionAdapterOfJudgePatternSnapshot = new androidx.room.EntityDeletionOrUpdateAdapter<JudgePatternSnapshot>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound; a null id matches nothing, so that delete changes no row.
        return "DELETE FROM `judge_pattern_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JudgePatternSnapshot value) {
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
        return "DELETE FROM judge_pattern_snapshot";
      }
    };
  }

  @Override
  public void insert(List<JudgePatternSnapshot> items) {
    // The whole list goes in one transaction, so a failure on any item rolls back the rows written
    // before it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfJudgePatternSnapshot.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(JudgePatternSnapshot item) {
    // Deleting an id that has no row changes nothing and the transaction still commits.
    __db.beginTransaction();
    try {
      __deletionAdapterOfJudgePatternSnapshot.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally after it, so the pooled statement
    // comes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns LiveData whose call reruns the bound query whenever Room reports a change to
   * judge_pattern_snapshot while it is observed.
   */
  @Override
  public LiveData<List<JudgePatternSnapshot>> observeByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_pattern_snapshot WHERE id IN (");
    // A null array throws here; two ids give WHERE id IN (?,?) and bind to indexes 1 and 2.
    final int _inputSize = ids.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"judge_pattern_snapshot"}, new Callable<List<JudgePatternSnapshot>>() {
      @Override
      protected void finalize() {
        // Released only when the Callable is collected, because each rerun of call reuses this
        // bound statement.
        _statement.release();
      }

      @Override
      public List<JudgePatternSnapshot> call() throws Exception {
        // A fresh cursor is opened on each run and closed in finally; the statement itself stays
        // open for later runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
          final int _cursorIndexOfWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
          final int _cursorIndexOfMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
          final List<JudgePatternSnapshot> _result = new ArrayList<JudgePatternSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgePatternSnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final int _tmpDaily;
            // The masks are read as plain ints with no NULL check, matching the primitive fields
            // of the entity.
            _tmpDaily = _cursor.getInt(_cursorIndexOfDaily);
            final int _tmpWeekly;
            _tmpWeekly = _cursor.getInt(_cursorIndexOfWeekly);
            final int _tmpMonthly;
            _tmpMonthly = _cursor.getInt(_cursorIndexOfMonthly);
            _item = new JudgePatternSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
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
   * One-shot form of observeByIds that runs on the calling thread. There is no ORDER BY, so rows
   * need not follow the order of ids, and an empty match gives an empty list.
   */
  @Override
  public List<JudgePatternSnapshot> findByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_pattern_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
      final int _cursorIndexOfWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
      final int _cursorIndexOfMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
      final List<JudgePatternSnapshot> _result = new ArrayList<JudgePatternSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JudgePatternSnapshot _item_1;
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
        _item_1 = new JudgePatternSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because nothing reuses the statement after this call.
      _statement.release();
    }
  }

  /**
   * Matches an exact id; a null id returns null, since `id = ?` never matches NULL.
   */
  @Override
  public JudgePatternSnapshot findById(String id) {
    final String _sql = "SELECT * FROM judge_pattern_snapshot WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "daily");
      final int _cursorIndexOfWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly");
      final int _cursorIndexOfMonthly = CursorUtil.getColumnIndexOrThrow(_cursor, "monthly");
      final JudgePatternSnapshot _result;
      // Only the first matching row is mapped; if no row matches, the result is null.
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
        _result = new JudgePatternSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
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
