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
 * Stores JudgeOtherSnapshot rows in judge_other_snapshot. Column names carry a trailing underscore
 * (rps_ for the rps field), and every SQL string and cursor lookup in this class uses those names.
 */
public final class JudgeOtherSnapshotDaoImpl implements SnapshotDao {
  private final j __db;

  private final c __insertionAdapterOfJudgeOtherSnapshot;

  private final b_2 __deletionAdapterOfJudgeOtherSnapshot;

  private final o __preparedStmtOfDeleteAll;

  public JudgeOtherSnapshotDaoImpl(j __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgeOtherSnapshot = new c<JudgeOtherSnapshot>(__db) {
      @Override
      public String a() {
        // The column order here fixes bind positions 1 to 9 in the binder below. Reordering one
        // without the other writes values into the wrong columns. A row whose id already exists is
        // replaced, not rejected.
        return "INSERT OR REPLACE INTO `judge_other_snapshot`(`id`,`date`,`rps_`,`bps_`,`cps_`,`share_`,`evCap_`,`revenue_`,`ebitda_`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, JudgeOtherSnapshot value) {
        // The id may be null here. A null takes the one-argument call, so position 1 is still
        // filled.
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
        // The date is a primitive int, so it is bound without a null check.
        stmt.a(2, value.getDate());
        // Each Float takes the one-argument call when null, which keeps a missing value distinct
        // from 0.
        if (value.rps == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.rps);
        }
        if (value.bps == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.bps);
        }
        if (value.cps == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.cps);
        }
        if (value.share == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.share);
        }
        if (value.evCap == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.evCap);
        }
        if (value.revenue == null) {
          stmt.a(8);
        } else {
          stmt.a(8, value.revenue);
        }
        if (value.ebitda == null) {
          stmt.a(9);
        } else {
          stmt.a(9, value.ebitda);
        }
      }
    };
    this.__deletionAdapterOfJudgeOtherSnapshot = new b_2<JudgeOtherSnapshot>(__db) {
      @Override
      public String a() {
        // Only the id is matched, so the other fields of the passed object play no part in which
        // row goes.
        return "DELETE FROM `judge_other_snapshot` WHERE `id` = ?";
      }

      @Override
      public void a(f stmt, JudgeOtherSnapshot value) {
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
        return "DELETE FROM judge_other_snapshot";
      }
    };
  }

  @Override
  public void insertAll(List<JudgeOtherSnapshot> items) {
    __db.f();
    try {
      __insertionAdapterOfJudgeOtherSnapshot.a(items);
      __db.i();
    } finally {
      __db.g();
    }
  }

  // Removes the given snapshot by its id.
  @Override
  public void insert(JudgeOtherSnapshot item) {
    __db.f();
    try {
      __deletionAdapterOfJudgeOtherSnapshot.a(item);
      __db.i();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteAll() {
    // The statement taken here is handed back in the finally block, after the other finally step,
    // on both the normal and the throwing path.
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
  public LiveData<List<JudgeOtherSnapshot>> observeByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_other_snapshot WHERE id IN (");
    // A null ids array throws NullPointerException here, before any SQL runs. The argument count
    // equals the array length: {"A","B"} gives 2 arguments, "A" at position 1 and "B" at 2.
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
    // The statement is bound once, before this call, so every later run of call() queries the same
    // ids passed to this method.
    return __db.j().a(new String[]{"judge_other_snapshot"}, new Callable<List<JudgeOtherSnapshot>>() {
      @Override
      protected void finalize() {
        _statement.a();
      }

      @Override
      public List<JudgeOtherSnapshot> call() throws Exception {
        // There is no ORDER BY, so rows need not follow the order of ids. An id with no row is
        // simply absent, and a repeated id yields its row once.
        final Cursor _cursor = b.a(__db, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfDate = a_2.a(_cursor, "date");
          final int _cursorIndexOfRps = a_2.a(_cursor, "rps_");
          final int _cursorIndexOfBps = a_2.a(_cursor, "bps_");
          final int _cursorIndexOfCps = a_2.a(_cursor, "cps_");
          final int _cursorIndexOfShare = a_2.a(_cursor, "share_");
          final int _cursorIndexOfEvCap = a_2.a(_cursor, "evCap_");
          final int _cursorIndexOfRevenue = a_2.a(_cursor, "revenue_");
          final int _cursorIndexOfEbitda = a_2.a(_cursor, "ebitda_");
          // Sized from the row count, so adding the rows never grows the list.
          final List<JudgeOtherSnapshot> _result = new ArrayList<JudgeOtherSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JudgeOtherSnapshot _item;
            final String _tmpId;
            // The id and date are read without a null check, unlike the Float columns below.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpRps;
            // A NULL column becomes a null Float rather than 0, matching how nulls are bound on
            // insert.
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
          // Closed on every path, including when mapping a row throws.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public List<JudgeOtherSnapshot> getByIds(String[] ids) {
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_other_snapshot WHERE id IN (");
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
    // The same query as observeByIds, but run at once, and its statement is used only within this
    // call.
    final Cursor _cursor = b.a(__db, _statement, false);
    try {
      final int _cursorIndexOfId = a_2.a(_cursor, "id");
      final int _cursorIndexOfDate = a_2.a(_cursor, "date");
      final int _cursorIndexOfRps = a_2.a(_cursor, "rps_");
      final int _cursorIndexOfBps = a_2.a(_cursor, "bps_");
      final int _cursorIndexOfCps = a_2.a(_cursor, "cps_");
      final int _cursorIndexOfShare = a_2.a(_cursor, "share_");
      final int _cursorIndexOfEvCap = a_2.a(_cursor, "evCap_");
      final int _cursorIndexOfRevenue = a_2.a(_cursor, "revenue_");
      final int _cursorIndexOfEbitda = a_2.a(_cursor, "ebitda_");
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
      _statement.a();
    }
  }

  @Override
  public JudgeOtherSnapshot getById(String id) {
    final String _sql = "SELECT * FROM judge_other_snapshot WHERE id = ?";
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
      final int _cursorIndexOfRps = a_2.a(_cursor, "rps_");
      final int _cursorIndexOfBps = a_2.a(_cursor, "bps_");
      final int _cursorIndexOfCps = a_2.a(_cursor, "cps_");
      final int _cursorIndexOfShare = a_2.a(_cursor, "share_");
      final int _cursorIndexOfEvCap = a_2.a(_cursor, "evCap_");
      final int _cursorIndexOfRevenue = a_2.a(_cursor, "revenue_");
      final int _cursorIndexOfEbitda = a_2.a(_cursor, "ebitda_");
      final JudgeOtherSnapshot _result;
      // Only the first row is read. With no match the method returns null rather than throwing.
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
      _statement.a();
    }
  }
}
