/*
 * Room persistence for the judge_momentum_snapshot table, translating between its id, date and six
 * nullable numeric columns and JudgeMomentumSnapshot. The constructor compiles three helpers on
 * the supplied RoomDatabase, and insert, delete and deleteAll each run one of them inside a
 * transaction that commits only on normal return. The three reads share one pattern: bind ids into
 * a SELECT, resolve column positions by name, then rebuild each row, turning SQL NULL into a null
 * Float. findByIds and findById query immediately and release their statement, while observeByIds
 * hands its bound statement to the invalidation tracker for repeated runs.
 */
package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All reads and writes pass through the one db given to the constructor, and the helper fields are
 * built once there and shared by every later call.
 */
public final class JudgeMomentumSnapshotDaoImpl implements JudgeMomentumSnapshotDao {
  private final androidx.room.RoomDatabase db;

  /**
   * Executes one bound insert per JudgeMomentumSnapshot; insert(List) runs it for each list
   * element in turn.
   */
  private final androidx.room.EntityInsertionAdapter insertionAdapter;

  /**
   * Removes by id alone, so only getId of the passed snapshot matters.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Compiled argument-free DELETE, acquired and released around each deleteAll.
   */
  private final androidx.room.SharedSQLiteStatement clearStatement;

  public JudgeMomentumSnapshotDaoImpl(androidx.room.RoomDatabase database) {
    this.db = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<JudgeMomentumSnapshot>(database) {
      @Override
      public String createQuery() {
        // The stored column names carry a trailing underscore (vol5_ and so on) that the Java
        // fields lack; these strings and the getColumnIndexOrThrow names in the reads must stay in
        // step. OR REPLACE lets SQLite delete a row that clashes on a uniqueness constraint and
        // insert the new one, so re-saving an existing key overwrites it.
        return "INSERT OR REPLACE INTO `judge_momentum_snapshot`(`id`,`date`,`vol5_`,`vol60_`,`shortFloat_`,`floatShare_`,`inst_`,`insider_`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column list in createQuery: id at 1, date at 2,
      // then the six floats at 3 to 8.
      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeMomentumSnapshot value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The int date is widened to long; getInt on read gives back the same value.
        stmt.bindLong(2, value.getDate());
        // Each boxed field is read directly, not through its getter, so a null is bound as SQL
        // NULL rather than as whatever number the getter would produce.
        if (value.vol5 == null) {
          stmt.bindNull(3);
        } else {
          // The float is widened to double for bindDouble; that widening is exact, so the later
          // getFloat narrowing restores the same finite float.
          stmt.bindDouble(3, value.vol5);
        }
        if (value.vol60 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.vol60);
        }
        if (value.shortFloat == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.shortFloat);
        }
        if (value.floatShare == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.floatShare);
        }
        if (value.inst == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.inst);
        }
        if (value.insider == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.insider);
        }
      }
    };
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<JudgeMomentumSnapshot>(database) {
      @Override
      public String createQuery() {
        // Deletes every row whose id equals the bound value, ignoring date and all figures.
        return "DELETE FROM `judge_momentum_snapshot` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, JudgeMomentumSnapshot value) {
        // A null id binds NULL, and since id = NULL is never true in SQL, such a delete matches no
        // row.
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
        // Without a WHERE clause each execution removes every row in the table.
        final String _query = "DELETE FROM judge_momentum_snapshot";
        return _query;
      }
    };
  }

  /**
   * db.setTransactionSuccessful() runs only if the adapter returns normally. db.endTransaction() runs in finally on every path,
   * including a throw midway through the list.
   */
  @Override
  public void insert(List<JudgeMomentumSnapshot> momentumIndicatorEntities) {
    this.db.beginTransaction();
    try {
      insertionAdapter.insert(momentumIndicatorEntities);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(JudgeMomentumSnapshot momentumIndicatorEntity) {
    this.db.beginTransaction();
    try {
      deleteAdapter.handle(momentumIndicatorEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * _stmt is obtained before the try. clearStatement.release(_stmt) runs in finally after db.endTransaction(), even
   * when the delete throws.
   */
  @Override
  public void deleteAll() {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = clearStatement.acquire();
    this.db.beginTransaction();
    try {
      // The returned count of removed rows is not used.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public List<JudgeMomentumSnapshot> findByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_momentum_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    // One placeholder per id: for example two ids yield WHERE id IN (?,?) and an _argCount of 2,
    // filled at indices 1 and 2 below.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids bind in array order from index 1; a null entry binds NULL and so can never match a row
    // through IN.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Synchronous on the calling thread. The statement serves one query, so finally closes the
    // cursor and then calls _statement.release() on every path.
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false);
    try {
      // Each position is resolved by name once before the loop, so the per-row reads below do no
      // name lookups; a missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfVol5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vol5_");
      final int _cursorIndexOfVol60 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vol60_");
      final int _cursorIndexOfShortFloat = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "shortFloat_");
      final int _cursorIndexOfFloatShare = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "floatShare_");
      final int _cursorIndexOfInst = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inst_");
      final int _cursorIndexOfInsider = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "insider_");
      // getCount just presizes the list; an empty result returns an empty list, never null.
      final List<JudgeMomentumSnapshot> _result = new ArrayList<JudgeMomentumSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JudgeMomentumSnapshot _item_1;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpVol5;
        // isNull is checked before getFloat so that a stored NULL becomes a null Float in the
        // snapshot instead of a number; each of the six figures below follows the same rule.
        if (_cursor.isNull(_cursorIndexOfVol5)) {
          _tmpVol5 = null;
        } else {
          _tmpVol5 = _cursor.getFloat(_cursorIndexOfVol5);
        }
        final Float _tmpVol60;
        if (_cursor.isNull(_cursorIndexOfVol60)) {
          _tmpVol60 = null;
        } else {
          _tmpVol60 = _cursor.getFloat(_cursorIndexOfVol60);
        }
        final Float _tmpShortFloat;
        if (_cursor.isNull(_cursorIndexOfShortFloat)) {
          _tmpShortFloat = null;
        } else {
          _tmpShortFloat = _cursor.getFloat(_cursorIndexOfShortFloat);
        }
        final Float _tmpFloatShare;
        if (_cursor.isNull(_cursorIndexOfFloatShare)) {
          _tmpFloatShare = null;
        } else {
          _tmpFloatShare = _cursor.getFloat(_cursorIndexOfFloatShare);
        }
        final Float _tmpInst;
        if (_cursor.isNull(_cursorIndexOfInst)) {
          _tmpInst = null;
        } else {
          _tmpInst = _cursor.getFloat(_cursorIndexOfInst);
        }
        final Float _tmpInsider;
        if (_cursor.isNull(_cursorIndexOfInsider)) {
          _tmpInsider = null;
        } else {
          _tmpInsider = _cursor.getFloat(_cursorIndexOfInsider);
        }
        // Argument order must match the JudgeMomentumSnapshot constructor: id, date, vol5, vol60,
        // shortFloat, floatShare, inst, insider.
        _item_1 = new JudgeMomentumSnapshot(_tmpId,_tmpDate,_tmpVol5,_tmpVol60,_tmpShortFloat,_tmpFloatShare,_tmpInst,_tmpInsider);
        _result.add(_item_1);
      }
      // The SELECT has no ORDER BY, so the list follows cursor order, not the order of the ids
      // array.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
    public LiveData<List<JudgeMomentumSnapshot>> observeByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM judge_momentum_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    // Placeholder count equals ids.length; three ids produce IN (?,?,?) with three bound
    // arguments.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding happens now, at call time, so later edits to the ids array do not affect the
    // observed query.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // call() closes only its cursor. _statement stays bound for every later run, and
    // _statement.release() is deferred to finalize.
    return db.getInvalidationTracker().createLiveData(new String[]{"judge_momentum_snapshot"}, new Callable<List<JudgeMomentumSnapshot>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<JudgeMomentumSnapshot> call() throws Exception {
        // Each run opens a fresh cursor on the same already-bound statement.
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Column names must match the underscored names written by the insert query.
          final int _cursorIndexOfVol5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vol5_");
          final int _cursorIndexOfVol60 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vol60_");
          final int _cursorIndexOfShortFloat = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "shortFloat_");
          final int _cursorIndexOfFloatShare = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "floatShare_");
          final int _cursorIndexOfInst = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inst_");
          final int _cursorIndexOfInsider = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "insider_");
          // An empty result still produces an empty list for the observers.
          final List<JudgeMomentumSnapshot> _result = new ArrayList<JudgeMomentumSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgeMomentumSnapshot _item_1;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpVol5;
            // Null columns become null Floats here, exactly as in findByIds, so both read paths
            // give equal snapshots for the same row.
            if (_cursor.isNull(_cursorIndexOfVol5)) {
              _tmpVol5 = null;
            } else {
              _tmpVol5 = _cursor.getFloat(_cursorIndexOfVol5);
            }
            final Float _tmpVol60;
            if (_cursor.isNull(_cursorIndexOfVol60)) {
              _tmpVol60 = null;
            } else {
              _tmpVol60 = _cursor.getFloat(_cursorIndexOfVol60);
            }
            final Float _tmpShortFloat;
            if (_cursor.isNull(_cursorIndexOfShortFloat)) {
              _tmpShortFloat = null;
            } else {
              _tmpShortFloat = _cursor.getFloat(_cursorIndexOfShortFloat);
            }
            final Float _tmpFloatShare;
            if (_cursor.isNull(_cursorIndexOfFloatShare)) {
              _tmpFloatShare = null;
            } else {
              _tmpFloatShare = _cursor.getFloat(_cursorIndexOfFloatShare);
            }
            final Float _tmpInst;
            if (_cursor.isNull(_cursorIndexOfInst)) {
              _tmpInst = null;
            } else {
              _tmpInst = _cursor.getFloat(_cursorIndexOfInst);
            }
            final Float _tmpInsider;
            if (_cursor.isNull(_cursorIndexOfInsider)) {
              _tmpInsider = null;
            } else {
              _tmpInsider = _cursor.getFloat(_cursorIndexOfInsider);
            }
            // Same constructor argument order as the other two read paths; a mismatch would
            // silently swap figures between fields.
            _item_1 = new JudgeMomentumSnapshot(_tmpId,_tmpDate,_tmpVol5,_tmpVol60,_tmpShortFloat,_tmpFloatShare,_tmpInst,_tmpInsider);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public JudgeMomentumSnapshot findById(String id) {
    final String _sql = "SELECT * FROM judge_momentum_snapshot WHERE id = ?";
    // One argument, bound at index 1.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, which id = ? never matches, so the method then returns null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfVol5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vol5_");
      final int _cursorIndexOfVol60 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vol60_");
      final int _cursorIndexOfShortFloat = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "shortFloat_");
      final int _cursorIndexOfFloatShare = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "floatShare_");
      final int _cursorIndexOfInst = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "inst_");
      final int _cursorIndexOfInsider = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "insider_");
      final JudgeMomentumSnapshot _result;
      // moveToFirst reads only the first matching row; any further rows with the same id are
      // ignored, and no match gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final Float _tmpVol5;
        if (_cursor.isNull(_cursorIndexOfVol5)) {
          _tmpVol5 = null;
        } else {
          _tmpVol5 = _cursor.getFloat(_cursorIndexOfVol5);
        }
        final Float _tmpVol60;
        if (_cursor.isNull(_cursorIndexOfVol60)) {
          _tmpVol60 = null;
        } else {
          _tmpVol60 = _cursor.getFloat(_cursorIndexOfVol60);
        }
        final Float _tmpShortFloat;
        if (_cursor.isNull(_cursorIndexOfShortFloat)) {
          _tmpShortFloat = null;
        } else {
          _tmpShortFloat = _cursor.getFloat(_cursorIndexOfShortFloat);
        }
        final Float _tmpFloatShare;
        if (_cursor.isNull(_cursorIndexOfFloatShare)) {
          _tmpFloatShare = null;
        } else {
          _tmpFloatShare = _cursor.getFloat(_cursorIndexOfFloatShare);
        }
        final Float _tmpInst;
        if (_cursor.isNull(_cursorIndexOfInst)) {
          _tmpInst = null;
        } else {
          _tmpInst = _cursor.getFloat(_cursorIndexOfInst);
        }
        final Float _tmpInsider;
        if (_cursor.isNull(_cursorIndexOfInsider)) {
          _tmpInsider = null;
        } else {
          _tmpInsider = _cursor.getFloat(_cursorIndexOfInsider);
        }
        // The six nullable figures are carried over with null preserved, as in the list reads.
        _result = new JudgeMomentumSnapshot(_tmpId,_tmpDate,_tmpVol5,_tmpVol60,_tmpShortFloat,_tmpFloatShare,_tmpInst,_tmpInsider);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement was used for this single query only, so it is released right after the
      // cursor closes.
      _statement.release();
    }
  }
}
