/*
 * Stores profitability snapshots in a Room database, mapping each JudgeProfitabilitySnapshot to
 * one row of judge_profitability_snapshot. Writes go through statements prepared at construction:
 * an insert-or-replace adapter, a delete-by-id adapter and a shared delete-all statement, each run
 * inside a transaction. Reads build an id IN (...) or id = ? query, bind the ids, and rebuild a
 * snapshot from each cursor row, turning SQL NULL in the six metric columns back into null Floats.
 * observeByIds wraps the same read in LiveData that reruns when the table is invalidated.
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

public final class JudgeProfitabilityDaoImpl implements JudgeProfitabilityDao {
  /**
   * Every method here uses this connection for its transactions, and the adapters and statements
   * below are bound to it.
   */
  private final RoomDatabase database;

  /**
   * Writes a batch through INSERT OR REPLACE, so a row that conflicts with an existing key
   * replaces it instead of making the insert fail.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Matches a row only by its id column; the other fields of the snapshot passed in play no part
   * in the delete.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Reused statement for emptying the table; each acquire must be paired with a release so the
   * statement goes back for the next call.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public JudgeProfitabilityDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<JudgeProfitabilitySnapshot>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 8 in bind below: id is 1, date is 2, the
        // metrics are 3 to 8. Adding or moving a column means changing both together.
        return "INSERT OR REPLACE INTO `judge_profitability_snapshot`(`id`,`date`,`profitMargin_`,`profitMarginGrowth_`,`operatingMargin_`,`operatingMarginGrowth_`,`returnOnAssets_`,`returnOnEquity_`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final JudgeProfitabilitySnapshot value) {
        // A null id binds SQL NULL instead of throwing, so the row is still sent to the database.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // date is a primitive int, so it is always bound and is widened to long for the binding
        // call.
        stmt.bindLong(2, value.getDate());
        // Each metric is a nullable Float: null binds SQL NULL, any other value is widened to
        // double. This keeps a missing metric apart from a stored zero when it is read back.
        if (value.profitMargin == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.profitMargin);
        }
        if (value.profitMarginGrowth == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.profitMarginGrowth);
        }
        if (value.operatingMargin == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.operatingMargin);
        }
        if (value.operatingMarginGrowth == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.operatingMarginGrowth);
        }
        if (value.returnOnAssets == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.returnOnAssets);
        }
        if (value.returnOnEquity == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.returnOnEquity);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<JudgeProfitabilitySnapshot>(database) {
      @Override
      public String createQuery() {
        // Deleting a snapshot whose id has no row changes nothing and raises no error.
        return "DELETE FROM `judge_profitability_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final JudgeProfitabilitySnapshot value) {
        // A null id binds NULL, and since id = NULL is never true in SQL, such a delete removes no
        // row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With no WHERE clause this removes every row of the table.
        final String _query = "DELETE FROM judge_profitability_snapshot";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<JudgeProfitabilitySnapshot> profitabilities) {
    // The transaction makes the batch land as a unit: if a row fails, endTransaction runs without
    // setTransactionSuccessful and rolls back the rows already written.
    this.database.beginTransaction();
    try {
      insertAdapter.insert(profitabilities);
      // Must stay the last step in the try block; only a run that reaches it is committed by
      // endTransaction.
      this.database.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, so the transaction is always closed.
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final JudgeProfitabilitySnapshot profitability) {
    this.database.beginTransaction();
    try {
      // handle binds the id of the given snapshot and runs the delete; the affected-row count it
      // returns is not used.
      deleteAdapter.handle(profitability);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is released in the finally block below, after the transaction has ended.
    final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // Runs the DELETE; the count of removed rows it returns is discarded.
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.release(stmt);
    }
  }

  @Override
  public LiveData<List<JudgeProfitabilitySnapshot>> observeByIds(final String[] ids) {
    // The query text depends on how many ids are passed, so it is built on each call rather than
    // kept as a fixed string.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_profitability_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    // Adds one placeholder per id, comma separated: three ids give IN (?,?,?). An empty array
    // gives IN () with no arguments, and a null array throws NullPointerException one line earlier
    // at ids.length.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _SQL = _stringBuilder.toString();
    // The argument count equals the number of ids, because nothing else in the query takes a
    // parameter.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_SQL, _argCount);
    // SQL bind indexes start at 1, so ids[0] binds to 1, ids[1] to 2, and so on.
    int _argIndex = 1;
    for (String _item : ids) {
      // A null element binds NULL, which IN (...) never matches, so it adds no row to the result.
      if (_item == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The invalidation tracker reruns call() while the LiveData is active whenever
    // judge_profitability_snapshot changes. Inserts and deletes made through this DAO therefore
    // reach observers without another call.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"judge_profitability_snapshot"}, new Callable<List<JudgeProfitabilitySnapshot>>() {
      @Override
      public List<JudgeProfitabilitySnapshot> call() {
        // The same bound statement is used for every rerun, which is why it is released only in
        // finalize and not after each query.
        final Cursor _cursor = DBUtil.query(database, statement, false);
        try {
          // Column positions are looked up by name once per run and reused for every row; a
          // missing column throws instead of reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfProfitMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "profitMargin_");
          final int _cursorIndexOfProfitMarginGrowth = CursorUtil.getColumnIndexOrThrow(_cursor, "profitMarginGrowth_");
          final int _cursorIndexOfOperatingMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "operatingMargin_");
          final int _cursorIndexOfOperatingMarginGrowth = CursorUtil.getColumnIndexOrThrow(_cursor, "operatingMarginGrowth_");
          final int _cursorIndexOfReturnOnAssets = CursorUtil.getColumnIndexOrThrow(_cursor, "returnOnAssets_");
          final int _cursorIndexOfReturnOnEquity = CursorUtil.getColumnIndexOrThrow(_cursor, "returnOnEquity_");
          // Sized to the row count so the list does not grow while it is filled.
          final List<JudgeProfitabilitySnapshot> _result = new ArrayList<JudgeProfitabilitySnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgeProfitabilitySnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpProfitMargin;
            // isNull is checked first, so a stored NULL becomes a null Float instead of whatever
            // getFloat returns for a NULL column.
            if (_cursor.isNull(_cursorIndexOfProfitMargin)) {
              _tmpProfitMargin = null;
            } else {
              _tmpProfitMargin = _cursor.getFloat(_cursorIndexOfProfitMargin);
            }
            final Float _tmpProfitMarginGrowth;
            if (_cursor.isNull(_cursorIndexOfProfitMarginGrowth)) {
              _tmpProfitMarginGrowth = null;
            } else {
              _tmpProfitMarginGrowth = _cursor.getFloat(_cursorIndexOfProfitMarginGrowth);
            }
            final Float _tmpOperatingMargin;
            if (_cursor.isNull(_cursorIndexOfOperatingMargin)) {
              _tmpOperatingMargin = null;
            } else {
              _tmpOperatingMargin = _cursor.getFloat(_cursorIndexOfOperatingMargin);
            }
            final Float _tmpOperatingMarginGrowth;
            if (_cursor.isNull(_cursorIndexOfOperatingMarginGrowth)) {
              _tmpOperatingMarginGrowth = null;
            } else {
              _tmpOperatingMarginGrowth = _cursor.getFloat(_cursorIndexOfOperatingMarginGrowth);
            }
            final Float _tmpReturnOnAssets;
            if (_cursor.isNull(_cursorIndexOfReturnOnAssets)) {
              _tmpReturnOnAssets = null;
            } else {
              _tmpReturnOnAssets = _cursor.getFloat(_cursorIndexOfReturnOnAssets);
            }
            final Float _tmpReturnOnEquity;
            if (_cursor.isNull(_cursorIndexOfReturnOnEquity)) {
              _tmpReturnOnEquity = null;
            } else {
              _tmpReturnOnEquity = _cursor.getFloat(_cursorIndexOfReturnOnEquity);
            }
            // Arguments follow the order id, date, then the six metrics; swapping two would
            // silently put values into the wrong fields.
            _item = new JudgeProfitabilitySnapshot(_tmpId,_tmpDate,_tmpProfitMargin,_tmpProfitMarginGrowth,_tmpOperatingMargin,_tmpOperatingMarginGrowth,_tmpReturnOnAssets,_tmpReturnOnEquity);
            _result.add(_item);
          }
          // An empty list, never null, when no id matches.
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays open for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the statement to its pool once this query object is collected, since no single
        // run can know it is the last one.
        statement.release();
      }
    });
  }

  @Override
  public List<JudgeProfitabilitySnapshot> findByIds(final String[] ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_profitability_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _SQL = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_SQL, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs on the caller's thread and returns once, unlike observeByIds, which defers the same
    // query to LiveData.
    final Cursor _cursor = DBUtil.query(this.database, statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfProfitMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "profitMargin_");
      final int _cursorIndexOfProfitMarginGrowth = CursorUtil.getColumnIndexOrThrow(_cursor, "profitMarginGrowth_");
      final int _cursorIndexOfOperatingMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "operatingMargin_");
      final int _cursorIndexOfOperatingMarginGrowth = CursorUtil.getColumnIndexOrThrow(_cursor, "operatingMarginGrowth_");
      final int _cursorIndexOfReturnOnAssets = CursorUtil.getColumnIndexOrThrow(_cursor, "returnOnAssets_");
      final int _cursorIndexOfReturnOnEquity = CursorUtil.getColumnIndexOrThrow(_cursor, "returnOnEquity_");
      // The same row mapping as in observeByIds; a column change must be made in all three
      // readers.
      final List<JudgeProfitabilitySnapshot> _result = new ArrayList<JudgeProfitabilitySnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JudgeProfitabilitySnapshot _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpProfitMargin;
        if (_cursor.isNull(_cursorIndexOfProfitMargin)) {
          _tmpProfitMargin = null;
        } else {
          _tmpProfitMargin = _cursor.getFloat(_cursorIndexOfProfitMargin);
        }
        final Float _tmpProfitMarginGrowth;
        if (_cursor.isNull(_cursorIndexOfProfitMarginGrowth)) {
          _tmpProfitMarginGrowth = null;
        } else {
          _tmpProfitMarginGrowth = _cursor.getFloat(_cursorIndexOfProfitMarginGrowth);
        }
        final Float _tmpOperatingMargin;
        if (_cursor.isNull(_cursorIndexOfOperatingMargin)) {
          _tmpOperatingMargin = null;
        } else {
          _tmpOperatingMargin = _cursor.getFloat(_cursorIndexOfOperatingMargin);
        }
        final Float _tmpOperatingMarginGrowth;
        if (_cursor.isNull(_cursorIndexOfOperatingMarginGrowth)) {
          _tmpOperatingMarginGrowth = null;
        } else {
          _tmpOperatingMarginGrowth = _cursor.getFloat(_cursorIndexOfOperatingMarginGrowth);
        }
        final Float _tmpReturnOnAssets;
        if (_cursor.isNull(_cursorIndexOfReturnOnAssets)) {
          _tmpReturnOnAssets = null;
        } else {
          _tmpReturnOnAssets = _cursor.getFloat(_cursorIndexOfReturnOnAssets);
        }
        final Float _tmpReturnOnEquity;
        if (_cursor.isNull(_cursorIndexOfReturnOnEquity)) {
          _tmpReturnOnEquity = null;
        } else {
          _tmpReturnOnEquity = _cursor.getFloat(_cursorIndexOfReturnOnEquity);
        }
        _item = new JudgeProfitabilitySnapshot(_tmpId,_tmpDate,_tmpProfitMargin,_tmpProfitMarginGrowth,_tmpOperatingMargin,_tmpOperatingMarginGrowth,_tmpReturnOnAssets,_tmpReturnOnEquity);
        _result.add(_item);
      }
      // Rows come back in the order SQLite returns them, not in the order of the ids; an id
      // repeated in the array still yields its row only once.
      return _result;
    } finally {
      // Here the statement is released right after use, because no rerun will need it.
      _cursor.close();
      statement.release();
    }
  }

  @Override
  public JudgeProfitabilitySnapshot findById(final String id) {
    final String _sql = "SELECT * FROM judge_profitability_snapshot WHERE id = ?";
    // A single placeholder, so the query text stays fixed and only the id is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; id = NULL never matches, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfProfitMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "profitMargin_");
      final int _cursorIndexOfProfitMarginGrowth = CursorUtil.getColumnIndexOrThrow(_cursor, "profitMarginGrowth_");
      final int _cursorIndexOfOperatingMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "operatingMargin_");
      final int _cursorIndexOfOperatingMarginGrowth = CursorUtil.getColumnIndexOrThrow(_cursor, "operatingMarginGrowth_");
      final int _cursorIndexOfReturnOnAssets = CursorUtil.getColumnIndexOrThrow(_cursor, "returnOnAssets_");
      final int _cursorIndexOfReturnOnEquity = CursorUtil.getColumnIndexOrThrow(_cursor, "returnOnEquity_");
      final JudgeProfitabilitySnapshot _result;
      // Only the first row is read: no row gives null, and any further rows with the same id are
      // ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpProfitMargin;
        if (_cursor.isNull(_cursorIndexOfProfitMargin)) {
          _tmpProfitMargin = null;
        } else {
          _tmpProfitMargin = _cursor.getFloat(_cursorIndexOfProfitMargin);
        }
        final Float _tmpProfitMarginGrowth;
        if (_cursor.isNull(_cursorIndexOfProfitMarginGrowth)) {
          _tmpProfitMarginGrowth = null;
        } else {
          _tmpProfitMarginGrowth = _cursor.getFloat(_cursorIndexOfProfitMarginGrowth);
        }
        final Float _tmpOperatingMargin;
        if (_cursor.isNull(_cursorIndexOfOperatingMargin)) {
          _tmpOperatingMargin = null;
        } else {
          _tmpOperatingMargin = _cursor.getFloat(_cursorIndexOfOperatingMargin);
        }
        final Float _tmpOperatingMarginGrowth;
        if (_cursor.isNull(_cursorIndexOfOperatingMarginGrowth)) {
          _tmpOperatingMarginGrowth = null;
        } else {
          _tmpOperatingMarginGrowth = _cursor.getFloat(_cursorIndexOfOperatingMarginGrowth);
        }
        final Float _tmpReturnOnAssets;
        if (_cursor.isNull(_cursorIndexOfReturnOnAssets)) {
          _tmpReturnOnAssets = null;
        } else {
          _tmpReturnOnAssets = _cursor.getFloat(_cursorIndexOfReturnOnAssets);
        }
        final Float _tmpReturnOnEquity;
        if (_cursor.isNull(_cursorIndexOfReturnOnEquity)) {
          _tmpReturnOnEquity = null;
        } else {
          _tmpReturnOnEquity = _cursor.getFloat(_cursorIndexOfReturnOnEquity);
        }
        _result = new JudgeProfitabilitySnapshot(_tmpId,_tmpDate,_tmpProfitMargin,_tmpProfitMarginGrowth,_tmpOperatingMargin,_tmpOperatingMarginGrowth,_tmpReturnOnAssets,_tmpReturnOnEquity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
