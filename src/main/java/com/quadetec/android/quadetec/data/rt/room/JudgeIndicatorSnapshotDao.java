package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for judge_indicator_snapshot. Every row has a string id, an int date and three flag words.
 * Every write and every read handles the columns in the same order: id, date, daily, weekly,
 * monthly.
 */
public final class JudgeIndicatorSnapshotDao implements JudgeIndicatorSnapshotDao2 {
  private final androidx.room.j db;

  private final androidx.room.c insertionAdapter;

  private final b_2 deleteAdapter;

  private final androidx.room.o clearStatement;

  public JudgeIndicatorSnapshotDao(androidx.room.j database) {
    this.db = database;
    this.insertionAdapter = new androidx.room.c<JudgeIndicatorSnapshot>(database) {
      @Override
      public String a() {
        // INSERT OR REPLACE makes a row that clashes on a unique key with a stored row overwrite
        // it instead of failing, so writing the same snapshot again is not an error.
        return "INSERT OR REPLACE INTO `judge_indicator_snapshot`(`id`,`date`,`daily`,`weekly`,`monthly`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(androidx.g.a.f stmt, JudgeIndicatorSnapshot value) {
        // A null id takes the one-argument call instead of being passed to the two-argument form.
        // Positions are 1-based and follow the column list in the SQL above.
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
        // date, daily, weekly and monthly are primitive ints, so unlike id they need no null
        // branch.
        stmt.a(2, value.getDate());
        stmt.a(3, value.getDaily());
        stmt.a(4, value.getWeekly());
        stmt.a(5, value.getMonthly());
      }
    };
    this.deleteAdapter = new b_2<JudgeIndicatorSnapshot>(database) {
      @Override
      public String a() {
        return "DELETE FROM `judge_indicator_snapshot` WHERE `id` = ?";
      }

      @Override
      public void a(androidx.g.a.f stmt, JudgeIndicatorSnapshot value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
      }
    };
    this.clearStatement = new androidx.room.o(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM judge_indicator_snapshot";
        return _query;
      }
    };
  }

  /**
   * db.i() is reached only when the adapter call returns normally. db.g() sits in finally, so it
   * runs on every path, including a throw partway through the list.
   */
  @Override
  public void insertAll(List<JudgeIndicatorSnapshot> judgeOtherEntities) {
    this.db.f();
    try {
      insertionAdapter.a(judgeOtherEntities);
      db.i();
    } finally {
      db.g();
    }
  }

  @Override
  public void insert(JudgeIndicatorSnapshot judgeOtherEntity) {
    this.db.f();
    try {
      deleteAdapter.a(judgeOtherEntity);
      db.i();
    } finally {
      db.g();
    }
  }

  /**
   * _stmt is fetched before the try. It is passed to clearStatement.a(_stmt) in finally, after
   * db.g(), so that call runs even when the delete throws.
   */
  @Override
  public void deleteAll() {
    final androidx.g.a.f _stmt = clearStatement.c();
    this.db.f();
    try {
      _stmt.a();
      db.i();
    } finally {
      db.g();
      clearStatement.a(_stmt);
    }
  }

  @Override
  public LiveData<List<JudgeIndicatorSnapshot>> getByIdsLive(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_indicator_snapshot WHERE id IN (");
    // ids must not be null, because ids.length is read without a guard. _argCount equals
    // ids.length, so each element gets one 1-based position. For {"A", null, "C"}, positions 1 and
    // 3 get strings and position 2 takes the one-argument call.
    final int _inputSize = ids.length;
    androidx.room.b.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.m _statement = androidx.room.m.a(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex++;
    }
    // Each call() opens and closes its own cursor but never touches _statement, so the same bound
    // statement serves every run. _statement.a() is left to finalize.
    return db.j().a(new String[]{"judge_indicator_snapshot"}, new Callable<List<JudgeIndicatorSnapshot>>() {
      @Override
      protected void finalize() {
        _statement.a();
      }

      @Override
      public List<JudgeIndicatorSnapshot> call() throws Exception {
        final Cursor _cursor = androidx.room.b.b.a(db, _statement, false);
        try {
          final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.b.a_2.a(_cursor, "date");
          final int _cursorIndexOfDaily = androidx.room.b.a_2.a(_cursor, "daily");
          final int _cursorIndexOfWeekly = androidx.room.b.a_2.a(_cursor, "weekly");
          final int _cursorIndexOfMonthly = androidx.room.b.a_2.a(_cursor, "monthly");
          final List<JudgeIndicatorSnapshot> _result = new ArrayList<JudgeIndicatorSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgeIndicatorSnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            // The int columns are read with no isNull check, unlike the Float columns of
            // judge_momentum_snapshot.
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final int _tmpDaily;
            _tmpDaily = _cursor.getInt(_cursorIndexOfDaily);
            final int _tmpWeekly;
            _tmpWeekly = _cursor.getInt(_cursorIndexOfWeekly);
            final int _tmpMonthly;
            _tmpMonthly = _cursor.getInt(_cursorIndexOfMonthly);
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
   * _statement.a() follows the cursor close in finally, even if reading a row throws.
   */
  @Override
  public List<JudgeIndicatorSnapshot> getByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_indicator_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    androidx.room.b.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.m _statement = androidx.room.m.a(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = androidx.room.b.b.a(db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.b.a_2.a(_cursor, "date");
      final int _cursorIndexOfDaily = androidx.room.b.a_2.a(_cursor, "daily");
      final int _cursorIndexOfWeekly = androidx.room.b.a_2.a(_cursor, "weekly");
      final int _cursorIndexOfMonthly = androidx.room.b.a_2.a(_cursor, "monthly");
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
        _item_1 = new JudgeIndicatorSnapshot(_tmpId,_tmpDate,_tmpDaily,_tmpWeekly,_tmpMonthly);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }

  /**
   * Only the first row of the cursor is read. The result is null when nothing matches, so callers
   * must handle null.
   */
  @Override
  public JudgeIndicatorSnapshot getById(String id) {
    final String _sql = "SELECT * FROM judge_indicator_snapshot WHERE id = ?";
    final androidx.room.m _statement = androidx.room.m.a(_sql, 1);
    if (id == null) {
      _statement.a(1);
    } else {
      _statement.a(1, id);
    }
    final Cursor _cursor = androidx.room.b.b.a(db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.b.a_2.a(_cursor, "date");
      final int _cursorIndexOfDaily = androidx.room.b.a_2.a(_cursor, "daily");
      final int _cursorIndexOfWeekly = androidx.room.b.a_2.a(_cursor, "weekly");
      final int _cursorIndexOfMonthly = androidx.room.b.a_2.a(_cursor, "monthly");
      final JudgeIndicatorSnapshot _result;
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
      _statement.a();
    }
  }
}
