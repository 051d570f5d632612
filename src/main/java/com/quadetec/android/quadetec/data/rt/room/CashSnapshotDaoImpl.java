/*
 * Maps CashSnapshot objects to rows of the judge_cash_snapshot table using Room's support classes.
 * The constructor builds three reusable statements: an upsert, a delete by id and a delete of
 * every row. The write methods run these inside a transaction. Reads build a parameterised SELECT,
 * bind the ids, then copy each cursor row into a new CashSnapshot, keeping SQL NULL metric columns
 * as null Floats. observeByIds wraps that read in LiveData that the invalidation tracker re-runs
 * whenever the table changes; findByIds and findById run it once, synchronously, on the calling
 * thread.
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
public final class CashSnapshotDaoImpl implements PriceSnapshotDao {
  private final RoomDatabase database;

  // Upsert template bound once per entity; the column order in its SQL must match the bind indexes
  // 1 to 10 used below.
  private final EntityInsertionAdapter __insertionAdapterOfCashSnapshot;

  // Matches rows by id only, so every other field of the snapshot passed in is ignored.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCashSnapshot;

  // Compiled once and borrowed through acquire and release, so deleteAll does not prepare its SQL
  // again on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // All three statements are tied to the database passed in and are shared by every call on this
  // instance.
  public CashSnapshotDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfCashSnapshot = new EntityInsertionAdapter<CashSnapshot>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns the insert into an upsert. A row that clashes on a primary or unique
        // key is removed and the new one is written, so inserting a snapshot whose key already
        // exists overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `judge_cash_snapshot`(`id`,`date`,`cps_`,`ocf_`,`fcf_`,`payoutRatio_`,`debtEquity_`,`debt_`,`bps_`,`cashRatio_`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CashSnapshot value) {
        // Placeholders are 1-based. The id goes to 1, the date to 2 and the eight metrics to 3
        // through 10, in the column order of the query.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The int date widens to long because bindLong is the integer binder the statement offers.
        stmt.bindLong(2, value.getDate());
        // The raw Float field is read instead of getCps so that null becomes SQL NULL; the getter
        // would already have produced a primitive. A non-null value is unboxed and widened to
        // double for bindDouble. The same pattern repeats for each metric below.
        if (value.cps == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.cps);
        }
        if (value.ocf == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.ocf);
        }
        if (value.fcf == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.fcf);
        }
        if (value.payoutRatio == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.payoutRatio);
        }
        if (value.debtEquity == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.debtEquity);
        }
        if (value.debt == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.debt);
        }
        if (value.bps == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.bps);
        }
        if (value.cashRatio == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.cashRatio);
        }
      }
    };
    // Only the id is bound, so two snapshots with equal ids delete the same row.
    this.__deletionAdapterOfCashSnapshot = new EntityDeletionOrUpdateAdapter<CashSnapshot>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `judge_cash_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CashSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Unconditional delete of every row in the table; it takes no parameters, so one compiled
    // statement serves every call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM judge_cash_snapshot";
        return _query;
      }
    };
  }

  // Runs the whole batch in one transaction. Either every element is written, or, if any bind or
  // insert throws, endTransaction rolls all of them back. An empty list just commits an empty
  // transaction.
  @Override
  public void insert(List<CashSnapshot> l) {
    // The transaction is opened before the adapter runs so that all of its per-element executions
    // share it.
    this.database.beginTransaction();
    try {
      __insertionAdapterOfCashSnapshot.insert(l);
      // Reached only when nothing threw; without this call, endTransaction would roll back the
      // inserts.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Deletes the row with the snapshot's id.
  @Override
  public void delete(CashSnapshot i) {
    // handle binds the id and executes the delete. Its row count is discarded, so deleting an id
    // that is not stored passes silently.
    this.database.beginTransaction();
    try {
      __deletionAdapterOfCashSnapshot.handle(i);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Clears the table in a transaction; LiveData built by observeByIds is re-queried once the
  // change is committed.
  @Override
  public void deleteAll() {
    // Acquired before the transaction begins, and given back only in the finally block after it
    // ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Released whether the delete succeeded or threw, so the shared statement slot is never left
      // held.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns LiveData whose value is recomputed from the database each time judge_cash_snapshot
  // changes while it is observed. The ids are read once, here, so later changes to the array have
  // no effect; a null array throws at ids.length.
  @Override
  public LiveData<List<CashSnapshot>> observeByIds(String[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_cash_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    // Appends one comma-separated ? per id; for example, three ids give IN (?,?,?), with arguments
    // bound at indexes 1 to 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per id, since the SQL has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null entry is bound as SQL NULL, which an IN test never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The query is bound once above and reused by every re-run of call, so its arguments stay
    // fixed for the life of this LiveData.
    return database.getInvalidationTracker().createLiveData(new String[] {"judge_cash_snapshot"}, new Callable<List<CashSnapshot>>() {
      @Override
      public List<CashSnapshot> call() {
        // Runs the select each time the tracker fires. The cursor is closed in finally, but the
        // statement is kept for the next run.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // Column indexes are looked up by name rather than assumed from the SELECT * order; a
          // renamed or missing column makes this throw.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfCps = CursorUtil.getColumnIndexOrThrow(_cursor, "cps_");
          final int _cursorIndexOfOcf = CursorUtil.getColumnIndexOrThrow(_cursor, "ocf_");
          final int _cursorIndexOfFcf = CursorUtil.getColumnIndexOrThrow(_cursor, "fcf_");
          final int _cursorIndexOfPayoutRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "payoutRatio_");
          final int _cursorIndexOfDebtEquity = CursorUtil.getColumnIndexOrThrow(_cursor, "debtEquity_");
          final int _cursorIndexOfDebt = CursorUtil.getColumnIndexOrThrow(_cursor, "debt_");
          final int _cursorIndexOfBps = CursorUtil.getColumnIndexOrThrow(_cursor, "bps_");
          final int _cursorIndexOfCashRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "cashRatio_");
          // Presized to the row count. Rows come back in whatever order SQLite yields, not the
          // order of ids, and a duplicate id does not duplicate rows because IN only tests
          // membership.
          final List<CashSnapshot> _result = new ArrayList<CashSnapshot>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CashSnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpCps;
            // Checked before getFloat because a primitive float cannot carry NULL; a missing
            // metric therefore stays a null Float instead of becoming a number.
            if (_cursor.isNull(_cursorIndexOfCps)) {
              _tmpCps = null;
            } else {
              _tmpCps = _cursor.getFloat(_cursorIndexOfCps);
            }
            final Float _tmpOcf;
            if (_cursor.isNull(_cursorIndexOfOcf)) {
              _tmpOcf = null;
            } else {
              _tmpOcf = _cursor.getFloat(_cursorIndexOfOcf);
            }
            final Float _tmpFcf;
            if (_cursor.isNull(_cursorIndexOfFcf)) {
              _tmpFcf = null;
            } else {
              _tmpFcf = _cursor.getFloat(_cursorIndexOfFcf);
            }
            final Float _tmpPayoutRatio;
            if (_cursor.isNull(_cursorIndexOfPayoutRatio)) {
              _tmpPayoutRatio = null;
            } else {
              _tmpPayoutRatio = _cursor.getFloat(_cursorIndexOfPayoutRatio);
            }
            final Float _tmpDebtEquity;
            if (_cursor.isNull(_cursorIndexOfDebtEquity)) {
              _tmpDebtEquity = null;
            } else {
              _tmpDebtEquity = _cursor.getFloat(_cursorIndexOfDebtEquity);
            }
            final Float _tmpDebt;
            if (_cursor.isNull(_cursorIndexOfDebt)) {
              _tmpDebt = null;
            } else {
              _tmpDebt = _cursor.getFloat(_cursorIndexOfDebt);
            }
            final Float _tmpBps;
            if (_cursor.isNull(_cursorIndexOfBps)) {
              _tmpBps = null;
            } else {
              _tmpBps = _cursor.getFloat(_cursorIndexOfBps);
            }
            final Float _tmpCashRatio;
            if (_cursor.isNull(_cursorIndexOfCashRatio)) {
              _tmpCashRatio = null;
            } else {
              _tmpCashRatio = _cursor.getFloat(_cursorIndexOfCashRatio);
            }
            // The arguments follow the constructor's parameter order. Swapping two Float values
            // here would still compile and would silently misplace the data.
            _item = new CashSnapshot(_tmpId,_tmpDate,_tmpCps,_tmpOcf,_tmpFcf,_tmpPayoutRatio,_tmpDebtEquity,_tmpDebt,_tmpBps,_tmpCashRatio);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement cannot be released after a single run, because call may be invoked again. It
      // is given back only when this callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the same select as observeByIds once, synchronously, and returns an empty list when
  // nothing matches. A very large ids array can exceed SQLite's limit on bound parameters.
  @Override
  public List<CashSnapshot> findByIds(String[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_cash_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The placeholder count and the argument count are both ids.length, so each id has exactly one
    // slot.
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
    // The read happens immediately; there is no tracker and no LiveData, so the result is a
    // one-off copy.
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCps = CursorUtil.getColumnIndexOrThrow(_cursor, "cps_");
      final int _cursorIndexOfOcf = CursorUtil.getColumnIndexOrThrow(_cursor, "ocf_");
      final int _cursorIndexOfFcf = CursorUtil.getColumnIndexOrThrow(_cursor, "fcf_");
      final int _cursorIndexOfPayoutRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "payoutRatio_");
      final int _cursorIndexOfDebtEquity = CursorUtil.getColumnIndexOrThrow(_cursor, "debtEquity_");
      final int _cursorIndexOfDebt = CursorUtil.getColumnIndexOrThrow(_cursor, "debt_");
      final int _cursorIndexOfBps = CursorUtil.getColumnIndexOrThrow(_cursor, "bps_");
      final int _cursorIndexOfCashRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "cashRatio_");
      // As in observeByIds, NULL metric columns come back as null Floats, and the row order is not
      // tied to the order of ids.
      final List<CashSnapshot> _result = new ArrayList<CashSnapshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CashSnapshot _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpCps;
        if (_cursor.isNull(_cursorIndexOfCps)) {
          _tmpCps = null;
        } else {
          _tmpCps = _cursor.getFloat(_cursorIndexOfCps);
        }
        final Float _tmpOcf;
        if (_cursor.isNull(_cursorIndexOfOcf)) {
          _tmpOcf = null;
        } else {
          _tmpOcf = _cursor.getFloat(_cursorIndexOfOcf);
        }
        final Float _tmpFcf;
        if (_cursor.isNull(_cursorIndexOfFcf)) {
          _tmpFcf = null;
        } else {
          _tmpFcf = _cursor.getFloat(_cursorIndexOfFcf);
        }
        final Float _tmpPayoutRatio;
        if (_cursor.isNull(_cursorIndexOfPayoutRatio)) {
          _tmpPayoutRatio = null;
        } else {
          _tmpPayoutRatio = _cursor.getFloat(_cursorIndexOfPayoutRatio);
        }
        final Float _tmpDebtEquity;
        if (_cursor.isNull(_cursorIndexOfDebtEquity)) {
          _tmpDebtEquity = null;
        } else {
          _tmpDebtEquity = _cursor.getFloat(_cursorIndexOfDebtEquity);
        }
        final Float _tmpDebt;
        if (_cursor.isNull(_cursorIndexOfDebt)) {
          _tmpDebt = null;
        } else {
          _tmpDebt = _cursor.getFloat(_cursorIndexOfDebt);
        }
        final Float _tmpBps;
        if (_cursor.isNull(_cursorIndexOfBps)) {
          _tmpBps = null;
        } else {
          _tmpBps = _cursor.getFloat(_cursorIndexOfBps);
        }
        final Float _tmpCashRatio;
        if (_cursor.isNull(_cursorIndexOfCashRatio)) {
          _tmpCashRatio = null;
        } else {
          _tmpCashRatio = _cursor.getFloat(_cursorIndexOfCashRatio);
        }
        _item = new CashSnapshot(_tmpId,_tmpDate,_tmpCps,_tmpOcf,_tmpFcf,_tmpPayoutRatio,_tmpDebtEquity,_tmpDebt,_tmpBps,_tmpCashRatio);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike in the observed variant, the statement is released straight after the single read,
      // since nothing reuses it.
      _statement.release();
    }
  }

  // Looks up one id and returns null when no row matches. That includes a null id, because id =
  // NULL is never true in SQL.
  @Override
  public CashSnapshot findById(String id) {
    final String _sql = "SELECT * FROM judge_cash_snapshot WHERE id = ?";
    // Exactly one argument slot, for the id.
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
      final int _cursorIndexOfCps = CursorUtil.getColumnIndexOrThrow(_cursor, "cps_");
      final int _cursorIndexOfOcf = CursorUtil.getColumnIndexOrThrow(_cursor, "ocf_");
      final int _cursorIndexOfFcf = CursorUtil.getColumnIndexOrThrow(_cursor, "fcf_");
      final int _cursorIndexOfPayoutRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "payoutRatio_");
      final int _cursorIndexOfDebtEquity = CursorUtil.getColumnIndexOrThrow(_cursor, "debtEquity_");
      final int _cursorIndexOfDebt = CursorUtil.getColumnIndexOrThrow(_cursor, "debt_");
      final int _cursorIndexOfBps = CursorUtil.getColumnIndexOrThrow(_cursor, "bps_");
      final int _cursorIndexOfCashRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "cashRatio_");
      final CashSnapshot _result;
      // Only the first row is read; if several rows carried this id, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpCps;
        if (_cursor.isNull(_cursorIndexOfCps)) {
          _tmpCps = null;
        } else {
          _tmpCps = _cursor.getFloat(_cursorIndexOfCps);
        }
        final Float _tmpOcf;
        if (_cursor.isNull(_cursorIndexOfOcf)) {
          _tmpOcf = null;
        } else {
          _tmpOcf = _cursor.getFloat(_cursorIndexOfOcf);
        }
        final Float _tmpFcf;
        if (_cursor.isNull(_cursorIndexOfFcf)) {
          _tmpFcf = null;
        } else {
          _tmpFcf = _cursor.getFloat(_cursorIndexOfFcf);
        }
        final Float _tmpPayoutRatio;
        if (_cursor.isNull(_cursorIndexOfPayoutRatio)) {
          _tmpPayoutRatio = null;
        } else {
          _tmpPayoutRatio = _cursor.getFloat(_cursorIndexOfPayoutRatio);
        }
        final Float _tmpDebtEquity;
        if (_cursor.isNull(_cursorIndexOfDebtEquity)) {
          _tmpDebtEquity = null;
        } else {
          _tmpDebtEquity = _cursor.getFloat(_cursorIndexOfDebtEquity);
        }
        final Float _tmpDebt;
        if (_cursor.isNull(_cursorIndexOfDebt)) {
          _tmpDebt = null;
        } else {
          _tmpDebt = _cursor.getFloat(_cursorIndexOfDebt);
        }
        final Float _tmpBps;
        if (_cursor.isNull(_cursorIndexOfBps)) {
          _tmpBps = null;
        } else {
          _tmpBps = _cursor.getFloat(_cursorIndexOfBps);
        }
        final Float _tmpCashRatio;
        if (_cursor.isNull(_cursorIndexOfCashRatio)) {
          _tmpCashRatio = null;
        } else {
          _tmpCashRatio = _cursor.getFloat(_cursorIndexOfCashRatio);
        }
        _result = new CashSnapshot(_tmpId,_tmpDate,_tmpCps,_tmpOcf,_tmpFcf,_tmpPayoutRatio,_tmpDebtEquity,_tmpDebt,_tmpBps,_tmpCashRatio);
      } else {
        // An empty cursor yields null rather than a snapshot with default values, so callers must
        // check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the statement are both freed even if building the snapshot throws.
      _statement.release();
    }
  }
}
