/*
 * Moves JudgeOtherSnapshot objects in and out of the judge_other_snapshot table through Room. The
 * constructor builds three write helpers once: an insert-or-replace adapter, a delete-by-id
 * adapter and a shared clear-all statement, and each write runs in its own transaction. Reads
 * build a SELECT by id, bind the ids, and map each cursor row back into a snapshot, turning NULL
 * measure columns into null Floats so the difference between null and a number survives a round
 * trip. observeByIds wraps the same mapping in LiveData that reruns it when the table changes.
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

public final class JudgeOtherSnapshotDaoImpl implements SnapshotDao {
  /**
   * Database that every adapter and query in this class is bound to; transactions begin and end on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insert for every item; binds the nine columns in
   * the order the INSERT lists them.
   */
  private final EntityInsertionAdapter __insertionAdapterOfJudgeOtherSnapshot;

  /**
   * Deletes by id only, so the other fields of the passed snapshot are not read when deleting.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfJudgeOtherSnapshot;

  /**
   * Pooled statement for clearing the table; deleteAll must hand it back with release after each
   * acquire.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public JudgeOtherSnapshotDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgeOtherSnapshot = new EntityInsertionAdapter<JudgeOtherSnapshot>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts on a uniqueness constraint of the table replace
        // the old row instead of aborting the batch; the column order here fixes the placeholder
        // indexes 1 to 9 used by bind.
        return "INSERT OR REPLACE INTO `judge_other_snapshot`(`id`,`date`,`rps_`,`bps_`,`cps_`,`share_`,`evCap_`,`revenue_`,`ebitda_`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JudgeOtherSnapshot value) {
        // SQL parameter indexes start at 1, so index 1 is id, 2 is date, and 3 to 9 follow the
        // measure fields in declaration order.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The int date is widened to a long for binding; every int fits, so nothing is lost.
        stmt.bindLong(2, value.getDate());
        // A null field is stored as SQL NULL. A value is unboxed and widened to double, so 1.1f is
        // stored as 1.100000023841858 and reads back as 1.1f when getFloat narrows it.
        if (value.rps == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.rps);
        }
        if (value.bps == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.bps);
        }
        if (value.cps == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.cps);
        }
        if (value.share == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.share);
        }
        if (value.evCap == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.evCap);
        }
        if (value.revenue == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.revenue);
        }
        if (value.ebitda == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.ebitda);
        }
      }
    };
    this.__deletionAdapterOfJudgeOtherSnapshot = new androidx.room.EntityDeletionOrUpdateAdapter<JudgeOtherSnapshot>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a row whose id matches is removed whatever its other values
        // are. A null id binds NULL, which `id = ?` never matches, so nothing is deleted.
        return "DELETE FROM `judge_other_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JudgeOtherSnapshot value) {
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
        // Has no WHERE clause and no parameters, so it removes every row and the pooled statement
        // needs no binding.
        return "DELETE FROM judge_other_snapshot";
      }
    };
  }

  @Override
  public void insert(List<JudgeOtherSnapshot> items) {
    // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already written, so the batch lands whole or
    // not at all.
    __db.beginTransaction();
    try {
      __insertionAdapterOfJudgeOtherSnapshot.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the given snapshot by its id.
  @Override
  public void delete(JudgeOtherSnapshot item) {
    // Uses the same transaction pattern as insert; deleting an id that has no row changes nothing
    // and does not throw.
    __db.beginTransaction();
    try {
      __deletionAdapterOfJudgeOtherSnapshot.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement returns to the pool even when the delete throws.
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
   * Builds an IN query sized to ids and returns LiveData whose value call recomputes whenever Room
   * reports a change to judge_other_snapshot while it is observed. The statement is bound once
   * here and reused by every rerun.
   */
  @Override
  public LiveData<List<JudgeOtherSnapshot>> observeByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_other_snapshot WHERE id IN (");
    // A null array throws NullPointerException here; the placeholder count equals the array
    // length, duplicates included.
    final int _inputSize = ids.length;
    // For three ids the SQL becomes SELECT * FROM judge_other_snapshot WHERE id IN (?,?,?).
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in array order starting at index 1. A null entry binds NULL, which matches no row in
    // an IN list. Duplicate ids still return each row once, because the rows come from the table
    // and not from the list.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"judge_other_snapshot"}, new Callable<List<JudgeOtherSnapshot>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<JudgeOtherSnapshot> call() throws Exception {
        // The cursor is opened on each run and closed in finally, while the statement stays bound
        // for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are looked up by name once per query instead of once per row; a missing column
          // throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfRps = CursorUtil.getColumnIndexOrThrow(_cursor, "rps_");
          final int _cursorIndexOfBps = CursorUtil.getColumnIndexOrThrow(_cursor, "bps_");
          final int _cursorIndexOfCps = CursorUtil.getColumnIndexOrThrow(_cursor, "cps_");
          final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share_");
          final int _cursorIndexOfEvCap = CursorUtil.getColumnIndexOrThrow(_cursor, "evCap_");
          final int _cursorIndexOfRevenue = CursorUtil.getColumnIndexOrThrow(_cursor, "revenue_");
          final int _cursorIndexOfEbitda = CursorUtil.getColumnIndexOrThrow(_cursor, "ebitda_");
          // Presized to the row count; an empty match gives an empty list, never null.
          final List<JudgeOtherSnapshot> _result = new ArrayList<JudgeOtherSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgeOtherSnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpRps;
            // getFloat returns a primitive float and cannot report NULL, so isNull is checked
            // first to keep the null that a missing measure is stored as.
            if (_cursor.isNull(_cursorIndexOfRps)) {
              _tmpRps = null;
            } else {
              _tmpRps = _cursor.getFloat(_cursorIndexOfRps);
            }
            final Float _tmpBps;
            if (_cursor.isNull(_cursorIndexOfBps)) {
              _tmpBps = null;
            } else {
              _tmpBps = _cursor.getFloat(_cursorIndexOfBps);
            }
            final Float _tmpCps;
            if (_cursor.isNull(_cursorIndexOfCps)) {
              _tmpCps = null;
            } else {
              _tmpCps = _cursor.getFloat(_cursorIndexOfCps);
            }
            final Float _tmpShare;
            if (_cursor.isNull(_cursorIndexOfShare)) {
              _tmpShare = null;
            } else {
              _tmpShare = _cursor.getFloat(_cursorIndexOfShare);
            }
            final Float _tmpEvCap;
            if (_cursor.isNull(_cursorIndexOfEvCap)) {
              _tmpEvCap = null;
            } else {
              _tmpEvCap = _cursor.getFloat(_cursorIndexOfEvCap);
            }
            final Float _tmpRevenue;
            if (_cursor.isNull(_cursorIndexOfRevenue)) {
              _tmpRevenue = null;
            } else {
              _tmpRevenue = _cursor.getFloat(_cursorIndexOfRevenue);
            }
            final Float _tmpEbitda;
            if (_cursor.isNull(_cursorIndexOfEbitda)) {
              _tmpEbitda = null;
            } else {
              _tmpEbitda = _cursor.getFloat(_cursorIndexOfEbitda);
            }
            _item = new JudgeOtherSnapshot(_tmpId,_tmpDate,_tmpRps,_tmpBps,_tmpCps,_tmpShare,_tmpEvCap,_tmpRevenue,_tmpEbitda);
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
   * Uses the same query and row mapping as observeByIds, but runs once on the calling thread and
   * returns a plain list. There is no ORDER BY, so rows need not follow the order of ids.
   */
  @Override
  public List<JudgeOtherSnapshot> findByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_other_snapshot WHERE id IN (");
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
    // Unlike observeByIds, the statement is used once here, so finally releases it right after
    // closing the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfRps = CursorUtil.getColumnIndexOrThrow(_cursor, "rps_");
      final int _cursorIndexOfBps = CursorUtil.getColumnIndexOrThrow(_cursor, "bps_");
      final int _cursorIndexOfCps = CursorUtil.getColumnIndexOrThrow(_cursor, "cps_");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share_");
      final int _cursorIndexOfEvCap = CursorUtil.getColumnIndexOrThrow(_cursor, "evCap_");
      final int _cursorIndexOfRevenue = CursorUtil.getColumnIndexOrThrow(_cursor, "revenue_");
      final int _cursorIndexOfEbitda = CursorUtil.getColumnIndexOrThrow(_cursor, "ebitda_");
      final List<JudgeOtherSnapshot> _result = new ArrayList<JudgeOtherSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JudgeOtherSnapshot _item_1;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpRps;
        if (_cursor.isNull(_cursorIndexOfRps)) {
          _tmpRps = null;
        } else {
          _tmpRps = _cursor.getFloat(_cursorIndexOfRps);
        }
        final Float _tmpBps;
        if (_cursor.isNull(_cursorIndexOfBps)) {
          _tmpBps = null;
        } else {
          _tmpBps = _cursor.getFloat(_cursorIndexOfBps);
        }
        final Float _tmpCps;
        if (_cursor.isNull(_cursorIndexOfCps)) {
          _tmpCps = null;
        } else {
          _tmpCps = _cursor.getFloat(_cursorIndexOfCps);
        }
        final Float _tmpShare;
        if (_cursor.isNull(_cursorIndexOfShare)) {
          _tmpShare = null;
        } else {
          _tmpShare = _cursor.getFloat(_cursorIndexOfShare);
        }
        final Float _tmpEvCap;
        if (_cursor.isNull(_cursorIndexOfEvCap)) {
          _tmpEvCap = null;
        } else {
          _tmpEvCap = _cursor.getFloat(_cursorIndexOfEvCap);
        }
        final Float _tmpRevenue;
        if (_cursor.isNull(_cursorIndexOfRevenue)) {
          _tmpRevenue = null;
        } else {
          _tmpRevenue = _cursor.getFloat(_cursorIndexOfRevenue);
        }
        final Float _tmpEbitda;
        if (_cursor.isNull(_cursorIndexOfEbitda)) {
          _tmpEbitda = null;
        } else {
          _tmpEbitda = _cursor.getFloat(_cursorIndexOfEbitda);
        }
        _item_1 = new JudgeOtherSnapshot(_tmpId,_tmpDate,_tmpRps,_tmpBps,_tmpCps,_tmpShare,_tmpEvCap,_tmpRevenue,_tmpEbitda);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one snapshot by exact id; a null id binds NULL, which `id = ?` never matches, so the
   * result is null.
   */
  @Override
  public JudgeOtherSnapshot findById(String id) {
    final String _sql = "SELECT * FROM judge_other_snapshot WHERE id = ?";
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
      final int _cursorIndexOfRps = CursorUtil.getColumnIndexOrThrow(_cursor, "rps_");
      final int _cursorIndexOfBps = CursorUtil.getColumnIndexOrThrow(_cursor, "bps_");
      final int _cursorIndexOfCps = CursorUtil.getColumnIndexOrThrow(_cursor, "cps_");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share_");
      final int _cursorIndexOfEvCap = CursorUtil.getColumnIndexOrThrow(_cursor, "evCap_");
      final int _cursorIndexOfRevenue = CursorUtil.getColumnIndexOrThrow(_cursor, "revenue_");
      final int _cursorIndexOfEbitda = CursorUtil.getColumnIndexOrThrow(_cursor, "ebitda_");
      final JudgeOtherSnapshot _result;
      // Only the first row is read; if no row matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpRps;
        if (_cursor.isNull(_cursorIndexOfRps)) {
          _tmpRps = null;
        } else {
          _tmpRps = _cursor.getFloat(_cursorIndexOfRps);
        }
        final Float _tmpBps;
        if (_cursor.isNull(_cursorIndexOfBps)) {
          _tmpBps = null;
        } else {
          _tmpBps = _cursor.getFloat(_cursorIndexOfBps);
        }
        final Float _tmpCps;
        if (_cursor.isNull(_cursorIndexOfCps)) {
          _tmpCps = null;
        } else {
          _tmpCps = _cursor.getFloat(_cursorIndexOfCps);
        }
        final Float _tmpShare;
        if (_cursor.isNull(_cursorIndexOfShare)) {
          _tmpShare = null;
        } else {
          _tmpShare = _cursor.getFloat(_cursorIndexOfShare);
        }
        final Float _tmpEvCap;
        if (_cursor.isNull(_cursorIndexOfEvCap)) {
          _tmpEvCap = null;
        } else {
          _tmpEvCap = _cursor.getFloat(_cursorIndexOfEvCap);
        }
        final Float _tmpRevenue;
        if (_cursor.isNull(_cursorIndexOfRevenue)) {
          _tmpRevenue = null;
        } else {
          _tmpRevenue = _cursor.getFloat(_cursorIndexOfRevenue);
        }
        final Float _tmpEbitda;
        if (_cursor.isNull(_cursorIndexOfEbitda)) {
          _tmpEbitda = null;
        } else {
          _tmpEbitda = _cursor.getFloat(_cursorIndexOfEbitda);
        }
        _result = new JudgeOtherSnapshot(_tmpId,_tmpDate,_tmpRps,_tmpBps,_tmpCps,_tmpShare,_tmpEvCap,_tmpRevenue,_tmpEbitda);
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
