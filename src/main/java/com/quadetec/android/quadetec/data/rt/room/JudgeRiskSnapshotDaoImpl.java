/*
 * Persists JudgeRiskSnapshot rows in the judge_risk_snapshot table through one RoomDatabase
 * handle. The constructor builds three reusable statements once: an insert-or-replace that binds
 * all eight columns, a delete keyed on id, and a whole-table delete. insert, delete and deleteAll
 * each run one of these inside a transaction. Reads build an IN or = query, bind the ids, and map
 * each cursor row back into a JudgeRiskSnapshot by column name, turning SQL NULL into a null
 * Float. observeByIds wraps that read in LiveData that re-runs on table changes, while findByIds
 * and findById run it once on the calling thread.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JudgeRiskSnapshotDaoImpl implements MetricDao {
  // Shared by every adapter, query and transaction below; all reads and writes go through this one
  // handle.
  private final androidx.room.RoomDatabase __db;

  // Declared with the raw class; the anonymous subclass assigned in the constructor is typed to
  // JudgeRiskSnapshot and supplies the INSERT OR REPLACE text and the per-row binding.
  private final androidx.room.EntityInsertionAdapter __insertionAdapterOfJudgeRiskSnapshot;

  private final androidx.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfJudgeRiskSnapshot;

  // Supplies the whole-table DELETE; deleteAll borrows it with acquire() and must hand it back
  // with release().
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfClearAll;

  public JudgeRiskSnapshotDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgeRiskSnapshot = new androidx.room.EntityInsertionAdapter<JudgeRiskSnapshot>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that hits a uniqueness conflict replaces the stored row
        // instead of failing the insert. The column order here fixes the placeholder numbers used
        // in bind: id is 1, date is 2, and eps_ through _8yl_ are 3 to 8. Reordering one side
        // needs the same change on the other.
        return "INSERT OR REPLACE INTO `judge_risk_snapshot`(`id`,`date`,`eps_`,`epsF_`,`_52wh_`,`_52wl_`,`_8yh_`,`_8yl_`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeRiskSnapshot value) {
        // Placeholders are 1-based. A null id is bound as SQL NULL rather than passed to
        // bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The int date widens to the long that bindLong takes, so any int value is stored exactly.
        stmt.bindLong(2, value.getDate());
        // The boxed fields are read directly, not through the float getters, so a null here
        // becomes SQL NULL. A non-null Float is unboxed and widened to double for bindDouble; for
        // example, 1.5f is bound as 1.5.
        if (value.eps == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.eps);
        }
        if (value.epsF == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.epsF);
        }
        if (value.high52Week == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.high52Week);
        }
        if (value.low52Week == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.low52Week);
        }
        if (value.high8Year == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.high8Year);
        }
        if (value.low8Year == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.low8Year);
        }
      }
    };
    // Only the id is bound, so the delete matches on id alone; the other seven fields of the
    // passed snapshot play no part.
    this.__deletionAdapterOfJudgeRiskSnapshot = new androidx.room.EntityDeletionOrUpdateAdapter<JudgeRiskSnapshot>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `judge_risk_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeRiskSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Reused across calls; the statement text has no placeholders, so nothing is bound before each
    // run.
    this.__preparedStmtOfClearAll = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM judge_risk_snapshot";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<JudgeRiskSnapshot> snapshots) {
    // The whole list runs inside one beginTransaction()/setTransactionSuccessful()/endTransaction()
    // bracket. setTransactionSuccessful() is reached only if every row was written without
    // throwing. endTransaction() sits in finally, so it runs on both paths and the exception
    // still propagates.
    __db.beginTransaction();
    try {
      // The adapter writes each element of the list with the same statement; an empty list commits
      // a transaction that changed nothing.
      __insertionAdapterOfJudgeRiskSnapshot.insert(snapshots);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final JudgeRiskSnapshot snapshot) {
    __db.beginTransaction();
    try {
      // handle binds the snapshot's id and runs the delete; if no row has that id, nothing is
      // removed and no error is raised.
      __deletionAdapterOfJudgeRiskSnapshot.handle(snapshot);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before beginTransaction() and handed back with release(_stmt) in
    // finally, after endTransaction(). That way it is returned whether or not the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<JudgeRiskSnapshot>> observeByIds(final String[] ids) {
    // Builds one placeholder per id: for ids {"A","B"} the text becomes SELECT * FROM
    // judge_risk_snapshot WHERE id IN (?,?). ids.length is read first, so a null array throws
    // NullPointerException before any query is built.
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_risk_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, and binding starts at index 1 because SQLite
    // parameters are 1-based. A duplicate id just takes another slot and still matches its row
    // once.
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The Callable is not run here. The returned LiveData runs it when observed and again whenever
    // the invalidation tracker reports a change to judge_risk_snapshot. Writes through insert,
    // delete or deleteAll therefore produce a fresh list for active observers.
    return __db.getInvalidationTracker().createLiveData(new String[] {"judge_risk_snapshot"}, new Callable<List<JudgeRiskSnapshot>>() {
      @Override
      public List<JudgeRiskSnapshot> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per run, before the row loop; a missing
          // column throws instead of reading the wrong position.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
          final int _cursorIndexOfEpsF = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsF_");
          final int _cursorIndexOfHigh52Week = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_52wh_");
          final int _cursorIndexOfLow52Week = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_52wl_");
          final int _cursorIndexOfHigh8Year = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_8yh_");
          final int _cursorIndexOfLow8Year = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_8yl_");
          // Presized to the row count; with no matching ids the loop never runs and an empty list,
          // not null, is returned.
          final List<JudgeRiskSnapshot> _result = new ArrayList<JudgeRiskSnapshot>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final JudgeRiskSnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpEps;
            // isNull is checked first so a stored NULL becomes a null Float in the snapshot rather
            // than a number from getFloat.
            if (_cursor.isNull(_cursorIndexOfEps)) {
              _tmpEps = null;
            } else {
              _tmpEps = _cursor.getFloat(_cursorIndexOfEps);
            }
            final Float _tmpEpsF;
            if (_cursor.isNull(_cursorIndexOfEpsF)) {
              _tmpEpsF = null;
            } else {
              _tmpEpsF = _cursor.getFloat(_cursorIndexOfEpsF);
            }
            final Float _tmpHigh52Week;
            if (_cursor.isNull(_cursorIndexOfHigh52Week)) {
              _tmpHigh52Week = null;
            } else {
              _tmpHigh52Week = _cursor.getFloat(_cursorIndexOfHigh52Week);
            }
            final Float _tmpLow52Week;
            if (_cursor.isNull(_cursorIndexOfLow52Week)) {
              _tmpLow52Week = null;
            } else {
              _tmpLow52Week = _cursor.getFloat(_cursorIndexOfLow52Week);
            }
            final Float _tmpHigh8Year;
            if (_cursor.isNull(_cursorIndexOfHigh8Year)) {
              _tmpHigh8Year = null;
            } else {
              _tmpHigh8Year = _cursor.getFloat(_cursorIndexOfHigh8Year);
            }
            final Float _tmpLow8Year;
            if (_cursor.isNull(_cursorIndexOfLow8Year)) {
              _tmpLow8Year = null;
            } else {
              _tmpLow8Year = _cursor.getFloat(_cursorIndexOfLow8Year);
            }
            _item = new JudgeRiskSnapshot(_tmpId,_tmpDate,_tmpEps,_tmpEpsF,_tmpHigh52Week,_tmpLow52Week,_tmpHigh8Year,_tmpLow8Year);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. _statement stays acquired because each later re-run of
          // this Callable queries with the same already-bound statement.
          _cursor.close();
        }
      }

      // Returns the pooled query once the Callable itself is finalized, since it cannot be
      // released after any single run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Uses the same query and row mapping as observeByIds, but runs once, synchronously, on the
  // caller's thread. There is no ORDER BY, so the returned order is not tied to the order of ids,
  // and ids with no row are simply absent.
  @Override
  public List<JudgeRiskSnapshot> findByIds(final String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_risk_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
      final int _cursorIndexOfEpsF = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsF_");
      final int _cursorIndexOfHigh52Week = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_52wh_");
      final int _cursorIndexOfLow52Week = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_52wl_");
      final int _cursorIndexOfHigh8Year = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_8yh_");
      final int _cursorIndexOfLow8Year = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_8yl_");
      final List<JudgeRiskSnapshot> _result = new ArrayList<JudgeRiskSnapshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JudgeRiskSnapshot _item_1;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpEps;
        if (_cursor.isNull(_cursorIndexOfEps)) {
          _tmpEps = null;
        } else {
          _tmpEps = _cursor.getFloat(_cursorIndexOfEps);
        }
        final Float _tmpEpsF;
        if (_cursor.isNull(_cursorIndexOfEpsF)) {
          _tmpEpsF = null;
        } else {
          _tmpEpsF = _cursor.getFloat(_cursorIndexOfEpsF);
        }
        final Float _tmpHigh52Week;
        if (_cursor.isNull(_cursorIndexOfHigh52Week)) {
          _tmpHigh52Week = null;
        } else {
          _tmpHigh52Week = _cursor.getFloat(_cursorIndexOfHigh52Week);
        }
        final Float _tmpLow52Week;
        if (_cursor.isNull(_cursorIndexOfLow52Week)) {
          _tmpLow52Week = null;
        } else {
          _tmpLow52Week = _cursor.getFloat(_cursorIndexOfLow52Week);
        }
        final Float _tmpHigh8Year;
        if (_cursor.isNull(_cursorIndexOfHigh8Year)) {
          _tmpHigh8Year = null;
        } else {
          _tmpHigh8Year = _cursor.getFloat(_cursorIndexOfHigh8Year);
        }
        final Float _tmpLow8Year;
        if (_cursor.isNull(_cursorIndexOfLow8Year)) {
          _tmpLow8Year = null;
        } else {
          _tmpLow8Year = _cursor.getFloat(_cursorIndexOfLow8Year);
        }
        _item_1 = new JudgeRiskSnapshot(_tmpId,_tmpDate,_tmpEps,_tmpEpsF,_tmpHigh52Week,_tmpLow52Week,_tmpHigh8Year,_tmpLow8Year);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first matching row, or null when none matches. A null id is bound as SQL NULL, and
  // id = NULL is never true in SQL, so findById(null) always returns null.
  @Override
  public JudgeRiskSnapshot findById(final String id) {
    final String _sql = "SELECT * FROM judge_risk_snapshot WHERE id = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
      final int _cursorIndexOfEpsF = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsF_");
      final int _cursorIndexOfHigh52Week = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_52wh_");
      final int _cursorIndexOfLow52Week = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_52wl_");
      final int _cursorIndexOfHigh8Year = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_8yh_");
      final int _cursorIndexOfLow8Year = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_8yl_");
      final JudgeRiskSnapshot _result;
      // moveToFirst reads only the first row; any further rows with the same id are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpEps;
        if (_cursor.isNull(_cursorIndexOfEps)) {
          _tmpEps = null;
        } else {
          _tmpEps = _cursor.getFloat(_cursorIndexOfEps);
        }
        final Float _tmpEpsF;
        if (_cursor.isNull(_cursorIndexOfEpsF)) {
          _tmpEpsF = null;
        } else {
          _tmpEpsF = _cursor.getFloat(_cursorIndexOfEpsF);
        }
        final Float _tmpHigh52Week;
        if (_cursor.isNull(_cursorIndexOfHigh52Week)) {
          _tmpHigh52Week = null;
        } else {
          _tmpHigh52Week = _cursor.getFloat(_cursorIndexOfHigh52Week);
        }
        final Float _tmpLow52Week;
        if (_cursor.isNull(_cursorIndexOfLow52Week)) {
          _tmpLow52Week = null;
        } else {
          _tmpLow52Week = _cursor.getFloat(_cursorIndexOfLow52Week);
        }
        final Float _tmpHigh8Year;
        if (_cursor.isNull(_cursorIndexOfHigh8Year)) {
          _tmpHigh8Year = null;
        } else {
          _tmpHigh8Year = _cursor.getFloat(_cursorIndexOfHigh8Year);
        }
        final Float _tmpLow8Year;
        if (_cursor.isNull(_cursorIndexOfLow8Year)) {
          _tmpLow8Year = null;
        } else {
          _tmpLow8Year = _cursor.getFloat(_cursorIndexOfLow8Year);
        }
        _result = new JudgeRiskSnapshot(_tmpId,_tmpDate,_tmpEps,_tmpEpsF,_tmpHigh52Week,_tmpLow52Week,_tmpHigh8Year,_tmpLow8Year);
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
