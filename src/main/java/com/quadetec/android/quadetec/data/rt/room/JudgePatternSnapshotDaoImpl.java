package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.g.a.f;
import androidx.lifecycle.LiveData;
import androidx.room.b.a_2;
import androidx.room.b.b;
import androidx.room.b_2;
import androidx.room.c;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Same layout as the other snapshot DAO, but over judge_pattern_snapshot, with three int mask
 * columns instead of nullable floats.
 */
public final class JudgePatternSnapshotDaoImpl implements JudgePatternSnapshotDao {
  private final j __db;

  private final c __insertionAdapterOfJudgePatternSnapshot;

  private final b_2 __deletionAdapterOfJudgePatternSnapshot;

  private final o __preparedStmtOfDeleteAll;

  public JudgePatternSnapshotDaoImpl(j __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgePatternSnapshot = new c<JudgePatternSnapshot>(__db) {
      @Override
      public String a() {
        // Bind positions 1 to 5 in the binder below follow this column list. A row whose id
        // already exists is replaced.
        return "INSERT OR REPLACE INTO `judge_pattern_snapshot`(`id`,`date`,`daily`,`weekly`,`monthly`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, JudgePatternSnapshot value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
        stmt.a(2, value.getDate());
        // The three masks are primitive ints bound without a null check, so every written row
        // carries all three.
        stmt.a(3, value.getDaily());
        stmt.a(4, value.getWeekly());
        stmt.a(5, value.getMonthly());
      }
    };
    this.__deletionAdapterOfJudgePatternSnapshot = new b_2<JudgePatternSnapshot>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `judge_pattern_snapshot` WHERE `id` = ?";
      }

      @Override
      public void a(f stmt, JudgePatternSnapshot value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new o(__db) {
      @Override
      public String a() {
        return "DELETE FROM judge_pattern_snapshot";
      }
    };
  }

  @Override
  public void insertAll(List<JudgePatternSnapshot> items) {
    __db.f();
    try {
      __insertionAdapterOfJudgePatternSnapshot.a(items);
      __db.i();
    } finally {
      __db.g();
    }
  }

  @Override
  public void insert(JudgePatternSnapshot item) {
    __db.f();
    try {
      __deletionAdapterOfJudgePatternSnapshot.a(item);
      __db.i();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteAll() {
    final f _stmt = __preparedStmtOfDeleteAll.c();
    __db.f();
    try {
      _stmt.a();
      __db.i();
    } finally {
      __db.g();
      __preparedStmtOfDeleteAll.a(_stmt);
    }
  }

  @Override
  public LiveData<List<JudgePatternSnapshot>> loadLiveByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_pattern_snapshot WHERE id IN (");
    // A null ids array throws NullPointerException here. The argument count equals the array
    // length: {"A","B"} gives 2 arguments, "A" at position 1 and "B" at 2.
    final int _inputSize = ids.length;
    androidx.room.b.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final m _statement = m.a(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // Null entries are not skipped, so argument positions stay in step with the array.
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is bound once, so every later run of call() queries the ids given to this
    // method.
    return __db.j().a(new String[]{"judge_pattern_snapshot"}, new Callable<List<JudgePatternSnapshot>>() {
      @Override
      protected void finalize() {
        _statement.a();
      }

      @Override
      public List<JudgePatternSnapshot> call() throws Exception {
        // There is no ORDER BY, so rows need not follow the order of ids. Ids with no row are
        // absent, and a repeated id yields its row once.
        final Cursor _cursor = b.a(__db, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfDate = a_2.a(_cursor, "date");
          final int _cursorIndexOfDaily = a_2.a(_cursor, "daily");
          final int _cursorIndexOfWeekly = a_2.a(_cursor, "weekly");
          final int _cursorIndexOfMonthly = a_2.a(_cursor, "monthly");
          final List<JudgePatternSnapshot> _result = new ArrayList<JudgePatternSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgePatternSnapshot _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final int _tmpDaily;
            // The masks are read with getInt, with no null check, and go to the constructor
            // unchanged so flagsFor tests the stored bits.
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

  @Override
  public List<JudgePatternSnapshot> loadByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_pattern_snapshot WHERE id IN (");
    final int _inputSize = ids.length;
    androidx.room.b.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final m _statement = m.a(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Runs the query at once on the calling thread instead of deferring it.
    final Cursor _cursor = b.a(__db, _statement, false);
    try {
      final int _cursorIndexOfId = a_2.a(_cursor, "id");
      final int _cursorIndexOfDate = a_2.a(_cursor, "date");
      final int _cursorIndexOfDaily = a_2.a(_cursor, "daily");
      final int _cursorIndexOfWeekly = a_2.a(_cursor, "weekly");
      final int _cursorIndexOfMonthly = a_2.a(_cursor, "monthly");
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
      _statement.a();
    }
  }

  @Override
  public JudgePatternSnapshot loadById(String id) {
    final String _sql = "SELECT * FROM judge_pattern_snapshot WHERE id = ?";
    final m _statement = m.a(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    final Cursor _cursor = b.a(__db, _statement, false);
    try {
      final int _cursorIndexOfId = a_2.a(_cursor, "id");
      final int _cursorIndexOfDate = a_2.a(_cursor, "date");
      final int _cursorIndexOfDaily = a_2.a(_cursor, "daily");
      final int _cursorIndexOfWeekly = a_2.a(_cursor, "weekly");
      final int _cursorIndexOfMonthly = a_2.a(_cursor, "monthly");
      final JudgePatternSnapshot _result;
      // Only the first row is read. With no match the result is null.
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
      _statement.a();
    }
  }
}
