/*
 * Room data access for judge_dividend_snapshot rows, mapping each JudgeDividendSnapshot to eight
 * columns: id, date and six suffixed float columns. The constructor prepares three reusable pieces
 * around one RoomDatabase: an insert adapter, a delete-by-id adapter and a delete-everything
 * statement. insert, delete and deleteAll each wrap one of these in its own transaction. Reads
 * build a SELECT on id, bind the ids, then walk the cursor and rebuild snapshots field by field,
 * keeping SQL NULL as a null Float. observeByIds defers that walk into a LiveData that re-runs
 * when the table changes, while findByIds and findById run it at once.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class JudgeDividendSnapshotDaoImpl implements JudgeSnapshotDao {
  /**
   * Shared by every adapter and query below, so all transactions and cursors go through this one
   * database.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Built once and reused for every insert call; it binds and runs its statement once per entity
   * in the list.
   */
  private final androidx.room.EntityInsertionAdapter<JudgeDividendSnapshot> __insertionAdapterOfJudgeDividendSnapshot;

  /**
   * Used only by delete, and binds just the id of the snapshot it is given.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<JudgeDividendSnapshot> __deletionAdapterOfJudgeDividendSnapshot;

  /**
   * Holds one reusable DELETE statement that deleteAll acquires and must hand back after use.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public JudgeDividendSnapshotDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgeDividendSnapshot = new androidx.room.EntityInsertionAdapter<JudgeDividendSnapshot>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a conflicting row get replaced instead of the insert failing. The
        // column order in this string fixes the bind indexes 1 to 8 used in bind below.
        return "INSERT OR REPLACE INTO `judge_dividend_snapshot`(`id`,`date`,`dividend_`,`eps_`,`payoutRatio_`,`dividendGrowth_`,`epsGrowth_`,`_5yearAverageYield_`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeDividendSnapshot value) {
        // Indexes are 1-based and must follow the column list in createQuery. A null id is bound
        // as SQL NULL rather than being passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // date is a primitive int widened to long, so it needs no null check.
        stmt.bindLong(2, value.getDate());
        if (value.dividend == null) {
          stmt.bindNull(3);
        } else {
          // The Float is unboxed and widened to double. The null test just above keeps the
          // unboxing from throwing a NullPointerException, and the same pattern repeats for
          // indexes 4 to 8.
          stmt.bindDouble(3, value.dividend);
        }
        if (value.eps == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.eps);
        }
        if (value.payoutRatio == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.payoutRatio);
        }
        if (value.dividendGrowth == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.dividendGrowth);
        }
        if (value.epsGrowth == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.epsGrowth);
        }
        if (value.fiveYearAverageYield == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.fiveYearAverageYield);
        }
      }
    };
    this.__deletionAdapterOfJudgeDividendSnapshot = new androidx.room.EntityDeletionOrUpdateAdapter<JudgeDividendSnapshot>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed snapshot have no effect on which
        // row is removed.
        return "DELETE FROM `judge_dividend_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeDividendSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM judge_dividend_snapshot";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<JudgeDividendSnapshot> favors) {
    // endTransaction() in finally runs on every exit. setTransactionSuccessful() is reached only if
    // the whole batch was bound and run without throwing.
    __db.beginTransaction();
    try {
      // With an empty list nothing is bound or run, and the transaction commits with no change.
      __insertionAdapterOfJudgeDividendSnapshot.insert(favors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(JudgeDividendSnapshot favor) {
    __db.beginTransaction();
    try {
      // handle() runs the DELETE bound to favor's id. If no row has that id, nothing is removed
      // and no error is raised.
      __deletionAdapterOfJudgeDividendSnapshot.handle(favor);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before beginTransaction() and handed back by release(_stmt) in
    // finally, after endTransaction(), so it is returned even when the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<JudgeDividendSnapshot>> observeByIds(String[] codes) {
    // Builds one ? per code; for example, three codes give IN (?,?,?). An empty array leaves the
    // list empty, and a null array throws at codes.length.
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_dividend_snapshot WHERE id IN (");
    final int _inputSize = codes.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind positions start at 1 and follow array order. A null code binds NULL, which IN never
    // matches, so it adds no row.
    int _argIndex = 1;
    for (String _item : codes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is bound here once, and each later run of call() reuses it. The tracker runs
    // call() again after writes to judge_dividend_snapshot, so observers receive a fresh list
    // after insert, delete or deleteAll.
    return __db.getInvalidationTracker().createLiveData(new String[]{"judge_dividend_snapshot"}, new Callable<List<JudgeDividendSnapshot>>() {
      @Override
      public List<JudgeDividendSnapshot> call() throws Exception {
        // Each run opens its own cursor and closes it in finally, but keeps _statement for the
        // next run.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name, so the mapping does not depend on the column
          // order SELECT * returns. A missing column throws instead of reading the wrong data.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDividend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dividend_");
          final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
          final int _cursorIndexOfPayoutRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "payoutRatio_");
          final int _cursorIndexOfDividendGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dividendGrowth_");
          final int _cursorIndexOfEpsGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsGrowth_");
          final int _cursorIndexOfFiveYearAverageYield = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_5yearAverageYield_");
          // Sized from the row count. Rows come in the order the query returns, not the order of
          // codes, and a code listed twice still yields its row once.
          final List<JudgeDividendSnapshot> _result = new ArrayList<JudgeDividendSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            // Read back with getInt, the counterpart of binding the int date through bindLong on
            // write.
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpDividend;
            // isNull is checked first, so a stored NULL is rebuilt as a null Float, matching what
            // bind wrote for a null field.
            if (_cursor.isNull(_cursorIndexOfDividend)) {
              _tmpDividend = null;
            } else {
              _tmpDividend = _cursor.getFloat(_cursorIndexOfDividend);
            }
            final Float _tmpEps;
            if (_cursor.isNull(_cursorIndexOfEps)) {
              _tmpEps = null;
            } else {
              _tmpEps = _cursor.getFloat(_cursorIndexOfEps);
            }
            final Float _tmpPayoutRatio;
            if (_cursor.isNull(_cursorIndexOfPayoutRatio)) {
              _tmpPayoutRatio = null;
            } else {
              _tmpPayoutRatio = _cursor.getFloat(_cursorIndexOfPayoutRatio);
            }
            final Float _tmpDividendGrowth;
            if (_cursor.isNull(_cursorIndexOfDividendGrowth)) {
              _tmpDividendGrowth = null;
            } else {
              _tmpDividendGrowth = _cursor.getFloat(_cursorIndexOfDividendGrowth);
            }
            final Float _tmpEpsGrowth;
            if (_cursor.isNull(_cursorIndexOfEpsGrowth)) {
              _tmpEpsGrowth = null;
            } else {
              _tmpEpsGrowth = _cursor.getFloat(_cursorIndexOfEpsGrowth);
            }
            final Float _tmpFiveYearAverageYield;
            if (_cursor.isNull(_cursorIndexOfFiveYearAverageYield)) {
              _tmpFiveYearAverageYield = null;
            } else {
              _tmpFiveYearAverageYield = _cursor.getFloat(_cursorIndexOfFiveYearAverageYield);
            }
            _result.add(new JudgeDividendSnapshot(_tmpId,_tmpDate,_tmpDividend,_tmpEps,_tmpPayoutRatio,_tmpDividendGrowth,_tmpEpsGrowth,_tmpFiveYearAverageYield));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is garbage-collected, because call() may run many times
        // and needs the bound statement on each run.
        _statement.release();
      }
    });
  }

  @Override
  public List<JudgeDividendSnapshot> findByIds(String[] codes) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_dividend_snapshot WHERE id IN (");
    final int _inputSize = codes.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : codes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The cursor is read in full before returning, so the caller gets a finished list rather than
    // a live view.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDividend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dividend_");
      final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
      final int _cursorIndexOfPayoutRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "payoutRatio_");
      final int _cursorIndexOfDividendGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dividendGrowth_");
      final int _cursorIndexOfEpsGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsGrowth_");
      final int _cursorIndexOfFiveYearAverageYield = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_5yearAverageYield_");
      final List<JudgeDividendSnapshot> _result = new ArrayList<JudgeDividendSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpDividend;
        if (_cursor.isNull(_cursorIndexOfDividend)) {
          _tmpDividend = null;
        } else {
          _tmpDividend = _cursor.getFloat(_cursorIndexOfDividend);
        }
        final Float _tmpEps;
        if (_cursor.isNull(_cursorIndexOfEps)) {
          _tmpEps = null;
        } else {
          _tmpEps = _cursor.getFloat(_cursorIndexOfEps);
        }
        final Float _tmpPayoutRatio;
        if (_cursor.isNull(_cursorIndexOfPayoutRatio)) {
          _tmpPayoutRatio = null;
        } else {
          _tmpPayoutRatio = _cursor.getFloat(_cursorIndexOfPayoutRatio);
        }
        final Float _tmpDividendGrowth;
        if (_cursor.isNull(_cursorIndexOfDividendGrowth)) {
          _tmpDividendGrowth = null;
        } else {
          _tmpDividendGrowth = _cursor.getFloat(_cursorIndexOfDividendGrowth);
        }
        final Float _tmpEpsGrowth;
        if (_cursor.isNull(_cursorIndexOfEpsGrowth)) {
          _tmpEpsGrowth = null;
        } else {
          _tmpEpsGrowth = _cursor.getFloat(_cursorIndexOfEpsGrowth);
        }
        final Float _tmpFiveYearAverageYield;
        if (_cursor.isNull(_cursorIndexOfFiveYearAverageYield)) {
          _tmpFiveYearAverageYield = null;
        } else {
          _tmpFiveYearAverageYield = _cursor.getFloat(_cursorIndexOfFiveYearAverageYield);
        }
        _result.add(new JudgeDividendSnapshot(_tmpId,_tmpDate,_tmpDividend,_tmpEps,_tmpPayoutRatio,_tmpDividendGrowth,_tmpEpsGrowth,_tmpFiveYearAverageYield));
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are given back here, whether mapping succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public JudgeDividendSnapshot findById(String code) {
    final String _sql = "SELECT * FROM judge_dividend_snapshot WHERE id = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, and id = NULL is never true in SQL, so the method then returns null.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDividend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dividend_");
      final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
      final int _cursorIndexOfPayoutRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "payoutRatio_");
      final int _cursorIndexOfDividendGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dividendGrowth_");
      final int _cursorIndexOfEpsGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsGrowth_");
      final int _cursorIndexOfFiveYearAverageYield = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_5yearAverageYield_");
      final JudgeDividendSnapshot _result;
      // moveToFirst reads only the first row, so any further rows are ignored. An empty cursor
      // makes the result null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpDividend;
        if (_cursor.isNull(_cursorIndexOfDividend)) {
          _tmpDividend = null;
        } else {
          _tmpDividend = _cursor.getFloat(_cursorIndexOfDividend);
        }
        final Float _tmpEps;
        if (_cursor.isNull(_cursorIndexOfEps)) {
          _tmpEps = null;
        } else {
          _tmpEps = _cursor.getFloat(_cursorIndexOfEps);
        }
        final Float _tmpPayoutRatio;
        if (_cursor.isNull(_cursorIndexOfPayoutRatio)) {
          _tmpPayoutRatio = null;
        } else {
          _tmpPayoutRatio = _cursor.getFloat(_cursorIndexOfPayoutRatio);
        }
        final Float _tmpDividendGrowth;
        if (_cursor.isNull(_cursorIndexOfDividendGrowth)) {
          _tmpDividendGrowth = null;
        } else {
          _tmpDividendGrowth = _cursor.getFloat(_cursorIndexOfDividendGrowth);
        }
        final Float _tmpEpsGrowth;
        if (_cursor.isNull(_cursorIndexOfEpsGrowth)) {
          _tmpEpsGrowth = null;
        } else {
          _tmpEpsGrowth = _cursor.getFloat(_cursorIndexOfEpsGrowth);
        }
        final Float _tmpFiveYearAverageYield;
        if (_cursor.isNull(_cursorIndexOfFiveYearAverageYield)) {
          _tmpFiveYearAverageYield = null;
        } else {
          _tmpFiveYearAverageYield = _cursor.getFloat(_cursorIndexOfFiveYearAverageYield);
        }
        _result = new JudgeDividendSnapshot(_tmpId,_tmpDate,_tmpDividend,_tmpEps,_tmpPayoutRatio,_tmpDividendGrowth,_tmpEpsGrowth,_tmpFiveYearAverageYield);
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
