/*
 * Room data access for judge_growth_snapshot rows. It maps each JudgeGrowthSnapshot to ten
 * columns: id, date and eight float columns whose names end in an underscore. One RoomDatabase
 * backs three pieces prepared in the constructor: an insert adapter, a delete-by-id adapter and a
 * shared delete-all statement. insert, delete and deleteAll each run one of these inside its own
 * transaction. The read methods bind ids into a SELECT, then rebuild snapshots column by column,
 * turning SQL NULL into a null Float. observeByIds wraps that read in a LiveData that refreshes on
 * table changes, while findByIds and findById read once and return.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fulfils JudgeGrowthSnapshotDao for one database instance. Every method goes through __db, and
 * the adapters are tied to it at construction.
 */
public final class JudgeGrowthSnapshotDaoImpl implements JudgeGrowthSnapshotDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * Created once and reused by every insert call, binding each entity of the list in turn.
   */
  private final androidx.room.EntityInsertionAdapter<JudgeGrowthSnapshot> __insertionAdapterOfJudgeGrowthSnapshot;

  private final androidx.room.EntityDeletionOrUpdateAdapter<JudgeGrowthSnapshot> __deletionAdapterOfJudgeGrowthSnapshot;

  /**
   * Wraps the single DELETE without WHERE. deleteAll borrows it with acquire() and must give it
   * back with release().
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public JudgeGrowthSnapshotDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgeGrowthSnapshot = new androidx.room.EntityInsertionAdapter<JudgeGrowthSnapshot>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE replaces a conflicting row instead of failing the batch. The ten column names
        // here set the bind indexes 1 to 10, so forwardEps, tenth in the list, is bound at index
        // 10.
        return "INSERT OR REPLACE INTO `judge_growth_snapshot`(`id`,`date`,`eps_`,`epsGrowth_`,`epsWcgr_`,`rps_`,`revenueGrowth_`,`revenueWcgr_`,`previousEps_`,`forwardEps_`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeGrowthSnapshot value) {
        // A null id is bound as NULL instead of reaching bindString. Indexes start at 1 and must
        // line up with the column list above.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // date is a primitive int widened to long, so it has no null case.
        stmt.bindLong(2, value.getDate());
        if (value.eps == null) {
          stmt.bindNull(3);
        } else {
          // The null check comes first because unboxing a null Float for bindDouble would throw.
          // The value is widened from float to double, and each remaining column through index 10
          // follows the same pattern.
          stmt.bindDouble(3, value.eps);
        }
        if (value.epsGrowth == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.epsGrowth);
        }
        if (value.epsWcgr == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.epsWcgr);
        }
        if (value.rps == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.rps);
        }
        if (value.revenueGrowth == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.revenueGrowth);
        }
        if (value.revenueWcgr == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.revenueWcgr);
        }
        if (value.previousEps == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.previousEps);
        }
        if (value.forwardEps == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.forwardEps);
        }
      }
    };
    this.__deletionAdapterOfJudgeGrowthSnapshot = new androidx.room.EntityDeletionOrUpdateAdapter<JudgeGrowthSnapshot>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so two snapshots with the same id delete the same row whatever their
        // other values.
        return "DELETE FROM `judge_growth_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeGrowthSnapshot value) {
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
        // Removes every row of judge_growth_snapshot in one statement.
        final String _query = "DELETE FROM judge_growth_snapshot";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<JudgeGrowthSnapshot> favors) {
    // endTransaction() in finally runs on every exit. setTransactionSuccessful() is reached only if
    // the whole batch was bound and run without throwing.
    __db.beginTransaction();
    try {
      // An empty list runs no statement, and the transaction still commits.
      __insertionAdapterOfJudgeGrowthSnapshot.insert(favors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(JudgeGrowthSnapshot favor) {
    __db.beginTransaction();
    try {
      // Deletes the row whose id equals favor's id. When no such row exists the call removes
      // nothing and does not fail.
      __deletionAdapterOfJudgeGrowthSnapshot.handle(favor);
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
  public LiveData<List<JudgeGrowthSnapshot>> observeByIds(String[] codes) {
    // Appends one placeholder per code, so two codes give IN (?,?). An empty array gives an empty
    // list, and a null array throws when its length is read.
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_growth_snapshot WHERE id IN (");
    final int _inputSize = codes.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Positions run from 1 in array order. A null element binds NULL, which never matches IN, so
    // it contributes no row.
    for (String _item : codes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens once here, outside call(), so every later run queries the same ids. Writes
    // to judge_growth_snapshot make the tracker run call() again and push the new list to
    // observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"judge_growth_snapshot"}, new Callable<List<JudgeGrowthSnapshot>>() {
      @Override
      public List<JudgeGrowthSnapshot> call() throws Exception {
        // A new cursor is opened on each run and closed in finally, while _statement is kept for
        // the next run.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
          // Looking columns up by name keeps the mapping correct for any column order from SELECT
          // *. A missing column throws rather than reading a wrong value.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
          final int _cursorIndexOfEpsGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsGrowth_");
          final int _cursorIndexOfEpsWcgr = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsWcgr_");
          final int _cursorIndexOfRps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rps_");
          final int _cursorIndexOfRevenueGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "revenueGrowth_");
          final int _cursorIndexOfRevenueWcgr = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "revenueWcgr_");
          final int _cursorIndexOfPreviousEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previousEps_");
          final int _cursorIndexOfForwardEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "forwardEps_");
          // Pre-sized to the row count. Order follows the query result rather than codes, and a
          // repeated code does not repeat its row.
          final List<JudgeGrowthSnapshot> _result = new ArrayList<JudgeGrowthSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            // getInt reads back the int date that bindLong wrote as a long.
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpEps;
            // A NULL column becomes a null Float, so reading restores exactly what bind stored for
            // a null field.
            if (_cursor.isNull(_cursorIndexOfEps)) {
              _tmpEps = null;
            } else {
              _tmpEps = _cursor.getFloat(_cursorIndexOfEps);
            }
            final Float _tmpEpsGrowth;
            if (_cursor.isNull(_cursorIndexOfEpsGrowth)) {
              _tmpEpsGrowth = null;
            } else {
              _tmpEpsGrowth = _cursor.getFloat(_cursorIndexOfEpsGrowth);
            }
            final Float _tmpEpsWcgr;
            if (_cursor.isNull(_cursorIndexOfEpsWcgr)) {
              _tmpEpsWcgr = null;
            } else {
              _tmpEpsWcgr = _cursor.getFloat(_cursorIndexOfEpsWcgr);
            }
            final Float _tmpRps;
            if (_cursor.isNull(_cursorIndexOfRps)) {
              _tmpRps = null;
            } else {
              _tmpRps = _cursor.getFloat(_cursorIndexOfRps);
            }
            final Float _tmpRevenueGrowth;
            if (_cursor.isNull(_cursorIndexOfRevenueGrowth)) {
              _tmpRevenueGrowth = null;
            } else {
              _tmpRevenueGrowth = _cursor.getFloat(_cursorIndexOfRevenueGrowth);
            }
            final Float _tmpRevenueWcgr;
            if (_cursor.isNull(_cursorIndexOfRevenueWcgr)) {
              _tmpRevenueWcgr = null;
            } else {
              _tmpRevenueWcgr = _cursor.getFloat(_cursorIndexOfRevenueWcgr);
            }
            final Float _tmpPreviousEps;
            if (_cursor.isNull(_cursorIndexOfPreviousEps)) {
              _tmpPreviousEps = null;
            } else {
              _tmpPreviousEps = _cursor.getFloat(_cursorIndexOfPreviousEps);
            }
            final Float _tmpForwardEps;
            if (_cursor.isNull(_cursorIndexOfForwardEps)) {
              _tmpForwardEps = null;
            } else {
              _tmpForwardEps = _cursor.getFloat(_cursorIndexOfForwardEps);
            }
            // Values are passed positionally, so this order must match the constructor's parameter
            // order.
            _result.add(new JudgeGrowthSnapshot(_tmpId,_tmpDate,_tmpEps,_tmpEpsGrowth,_tmpEpsWcgr,_tmpRps,_tmpRevenueGrowth,_tmpRevenueWcgr,_tmpPreviousEps,_tmpForwardEps));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // finalize releases the statement once the callable is garbage-collected, since call() can
        // run many times and needs it bound on each run.
        _statement.release();
      }
    });
  }

  @Override
  public List<JudgeGrowthSnapshot> findByIds(String[] codes) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_growth_snapshot WHERE id IN (");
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
    // The whole cursor is read before returning, so the list does not change after later writes.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
      final int _cursorIndexOfEpsGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsGrowth_");
      final int _cursorIndexOfEpsWcgr = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsWcgr_");
      final int _cursorIndexOfRps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rps_");
      final int _cursorIndexOfRevenueGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "revenueGrowth_");
      final int _cursorIndexOfRevenueWcgr = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "revenueWcgr_");
      final int _cursorIndexOfPreviousEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previousEps_");
      final int _cursorIndexOfForwardEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "forwardEps_");
      final List<JudgeGrowthSnapshot> _result = new ArrayList<JudgeGrowthSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Float _tmpEpsGrowth;
        if (_cursor.isNull(_cursorIndexOfEpsGrowth)) {
          _tmpEpsGrowth = null;
        } else {
          _tmpEpsGrowth = _cursor.getFloat(_cursorIndexOfEpsGrowth);
        }
        final Float _tmpEpsWcgr;
        if (_cursor.isNull(_cursorIndexOfEpsWcgr)) {
          _tmpEpsWcgr = null;
        } else {
          _tmpEpsWcgr = _cursor.getFloat(_cursorIndexOfEpsWcgr);
        }
        final Float _tmpRps;
        if (_cursor.isNull(_cursorIndexOfRps)) {
          _tmpRps = null;
        } else {
          _tmpRps = _cursor.getFloat(_cursorIndexOfRps);
        }
        final Float _tmpRevenueGrowth;
        if (_cursor.isNull(_cursorIndexOfRevenueGrowth)) {
          _tmpRevenueGrowth = null;
        } else {
          _tmpRevenueGrowth = _cursor.getFloat(_cursorIndexOfRevenueGrowth);
        }
        final Float _tmpRevenueWcgr;
        if (_cursor.isNull(_cursorIndexOfRevenueWcgr)) {
          _tmpRevenueWcgr = null;
        } else {
          _tmpRevenueWcgr = _cursor.getFloat(_cursorIndexOfRevenueWcgr);
        }
        final Float _tmpPreviousEps;
        if (_cursor.isNull(_cursorIndexOfPreviousEps)) {
          _tmpPreviousEps = null;
        } else {
          _tmpPreviousEps = _cursor.getFloat(_cursorIndexOfPreviousEps);
        }
        final Float _tmpForwardEps;
        if (_cursor.isNull(_cursorIndexOfForwardEps)) {
          _tmpForwardEps = null;
        } else {
          _tmpForwardEps = _cursor.getFloat(_cursorIndexOfForwardEps);
        }
        _result.add(new JudgeGrowthSnapshot(_tmpId,_tmpDate,_tmpEps,_tmpEpsGrowth,_tmpEpsWcgr,_tmpRps,_tmpRevenueGrowth,_tmpRevenueWcgr,_tmpPreviousEps,_tmpForwardEps));
      }
      return _result;
    } finally {
      // Cursor and pooled statement are both returned here on success and on exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public JudgeGrowthSnapshot findById(String code) {
    final String _sql = "SELECT * FROM judge_growth_snapshot WHERE id = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes id = ? never true in SQL, so a null code yields a null result.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eps_");
      final int _cursorIndexOfEpsGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsGrowth_");
      final int _cursorIndexOfEpsWcgr = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "epsWcgr_");
      final int _cursorIndexOfRps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rps_");
      final int _cursorIndexOfRevenueGrowth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "revenueGrowth_");
      final int _cursorIndexOfRevenueWcgr = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "revenueWcgr_");
      final int _cursorIndexOfPreviousEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previousEps_");
      final int _cursorIndexOfForwardEps = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "forwardEps_");
      final JudgeGrowthSnapshot _result;
      // Only the first row is read. Any further rows are skipped, and an empty cursor makes the
      // result null.
      if(_cursor.moveToFirst()) {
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
        final Float _tmpEpsGrowth;
        if (_cursor.isNull(_cursorIndexOfEpsGrowth)) {
          _tmpEpsGrowth = null;
        } else {
          _tmpEpsGrowth = _cursor.getFloat(_cursorIndexOfEpsGrowth);
        }
        final Float _tmpEpsWcgr;
        if (_cursor.isNull(_cursorIndexOfEpsWcgr)) {
          _tmpEpsWcgr = null;
        } else {
          _tmpEpsWcgr = _cursor.getFloat(_cursorIndexOfEpsWcgr);
        }
        final Float _tmpRps;
        if (_cursor.isNull(_cursorIndexOfRps)) {
          _tmpRps = null;
        } else {
          _tmpRps = _cursor.getFloat(_cursorIndexOfRps);
        }
        final Float _tmpRevenueGrowth;
        if (_cursor.isNull(_cursorIndexOfRevenueGrowth)) {
          _tmpRevenueGrowth = null;
        } else {
          _tmpRevenueGrowth = _cursor.getFloat(_cursorIndexOfRevenueGrowth);
        }
        final Float _tmpRevenueWcgr;
        if (_cursor.isNull(_cursorIndexOfRevenueWcgr)) {
          _tmpRevenueWcgr = null;
        } else {
          _tmpRevenueWcgr = _cursor.getFloat(_cursorIndexOfRevenueWcgr);
        }
        final Float _tmpPreviousEps;
        if (_cursor.isNull(_cursorIndexOfPreviousEps)) {
          _tmpPreviousEps = null;
        } else {
          _tmpPreviousEps = _cursor.getFloat(_cursorIndexOfPreviousEps);
        }
        final Float _tmpForwardEps;
        if (_cursor.isNull(_cursorIndexOfForwardEps)) {
          _tmpForwardEps = null;
        } else {
          _tmpForwardEps = _cursor.getFloat(_cursorIndexOfForwardEps);
        }
        _result = new JudgeGrowthSnapshot(_tmpId,_tmpDate,_tmpEps,_tmpEpsGrowth,_tmpEpsWcgr,_tmpRps,_tmpRevenueGrowth,_tmpRevenueWcgr,_tmpPreviousEps,_tmpForwardEps);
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
