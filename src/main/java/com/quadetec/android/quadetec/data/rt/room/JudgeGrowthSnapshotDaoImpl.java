package com.quadetec.android.quadetec.data.rt.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores JudgeGrowthSnapshot rows in table judge_growth_snapshot. The column names end in an
 * underscore and the field names do not, so renaming one means changing the INSERT string and
 * every cursor lookup together.
 */
public final class JudgeGrowthSnapshotDaoImpl implements JudgeGrowthSnapshotDao {
  private final androidx.room.j __db;

  private final androidx.room.c<JudgeGrowthSnapshot> __insertionAdapterOfJudgeGrowthSnapshot;

  private final b_2<JudgeGrowthSnapshot> __deletionAdapterOfJudgeGrowthSnapshot;

  private final androidx.room.o __preparedStmtOfDeleteAll;

  public JudgeGrowthSnapshotDaoImpl(androidx.room.j __db) {
    this.__db = __db;
    this.__insertionAdapterOfJudgeGrowthSnapshot = new androidx.room.c<JudgeGrowthSnapshot>(__db) {
      @Override
      public String a() {
        // The column order here fixes the bind indexes below: id is 1, date is 2, then eps_
        // through forwardEps_ are 3 to 10. OR REPLACE overwrites a row that clashes on a unique
        // key instead of failing the insert.
        return "INSERT OR REPLACE INTO `judge_growth_snapshot`(`id`,`date`,`eps_`,`epsGrowth_`,`epsWcgr_`,`rps_`,`revenueGrowth_`,`revenueWcgr_`,`previousEps_`,`forwardEps_`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(androidx.g.a.f stmt, JudgeGrowthSnapshot value) {
        // A null id or metric is bound as SQL NULL. The fields are read directly, which works only
        // while they stay package-private.
        if (value.getId() == null) {
          stmt.a( 1);
        } else {
          stmt.a( 1, value.getId());
        }
        // date is a primitive int, so it is always bound as a number and is never NULL.
        stmt.a(2, value.getDate());
        if (value.eps == null) {
          stmt.a( 3);
        } else {
          stmt.a(3, value.eps);
        }
        if (value.epsGrowth == null) {
          stmt.a( 4);
        } else {
          stmt.a(4, value.epsGrowth);
        }
        if (value.epsWcgr == null) {
          stmt.a( 5);
        } else {
          stmt.a(5, value.epsWcgr);
        }
        if (value.rps == null) {
          stmt.a( 6);
        } else {
          stmt.a(6, value.rps);
        }
        if (value.revenueGrowth == null) {
          stmt.a( 7);
        } else {
          stmt.a(7, value.revenueGrowth);
        }
        if (value.revenueWcgr == null) {
          stmt.a( 8);
        } else {
          stmt.a(8, value.revenueWcgr);
        }
        if (value.previousEps == null) {
          stmt.a( 9);
        } else {
          stmt.a(9, value.previousEps);
        }
        if (value.forwardEps == null) {
          stmt.a( 10);
        } else {
          stmt.a(10, value.forwardEps);
        }
      }
    };
    this.__deletionAdapterOfJudgeGrowthSnapshot = new b_2<JudgeGrowthSnapshot>(__db) {
      @Override
      public String a() {
        // Only id is matched, so the other fields of the passed snapshot make no difference.
        return "DELETE FROM `judge_growth_snapshot` WHERE `id` = ?";
      }

      @Override
      public void a(androidx.g.a.f stmt, JudgeGrowthSnapshot value) {
        if (value.getId() == null) {
          stmt.a( 1);
        } else {
          stmt.a( 1, value.getId());
        }
      }
    };
    // This statement has no parameters, so one instance serves every deleteAll call.
    this.__preparedStmtOfDeleteAll = new androidx.room.o(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM judge_growth_snapshot";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<JudgeGrowthSnapshot> favors) {
    // g() in finally runs on every exit. i() is reached only if the whole batch was bound and run
    // without throwing.
    __db.f();
    try {
      __insertionAdapterOfJudgeGrowthSnapshot.a(favors);
      __db.i();
    } finally {
      __db.g();
    }
  }

  @Override
  public void insert(JudgeGrowthSnapshot favor) {
    __db.f();
    try {
      __deletionAdapterOfJudgeGrowthSnapshot.a(favor);
      __db.i();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before f() and handed back by a(_stmt) in finally, after g(), so it
    // is returned even when the delete throws.
    final androidx.g.a.f _stmt = __preparedStmtOfDeleteAll.c();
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
  public LiveData<List<JudgeGrowthSnapshot>> observeByIds(String[] codes) {
    // codes must not be null, because codes.length would throw NullPointerException. Each element
    // gets its own argument: codes {"A","B","C"} gives three arguments, bound at indexes 1 to 3.
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_growth_snapshot WHERE id IN (");
    final int _inputSize = codes.length;
    androidx.room.b.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.m _statement = androidx.room.m.a(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : codes) {
      // A null element is bound as NULL, and id IN (NULL) is never true in SQL, so it matches
      // nothing. A repeated code still returns its row only once.
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex++;
    }
    // call() may run many times on the same bound statement. So it closes only the cursor, and the
    // statement is released in finalize.
    return __db.j().a(new String[]{"judge_growth_snapshot"}, new Callable<List<JudgeGrowthSnapshot>>() {
      @Override
      public List<JudgeGrowthSnapshot> call() throws Exception {
        final Cursor _cursor = androidx.room.b.b.a(__db, _statement, false);
        try {
          final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.b.a_2.a(_cursor, "date");
          final int _cursorIndexOfEps = androidx.room.b.a_2.a(_cursor, "eps_");
          final int _cursorIndexOfEpsGrowth = androidx.room.b.a_2.a(_cursor, "epsGrowth_");
          final int _cursorIndexOfEpsWcgr = androidx.room.b.a_2.a(_cursor, "epsWcgr_");
          final int _cursorIndexOfRps = androidx.room.b.a_2.a(_cursor, "rps_");
          final int _cursorIndexOfRevenueGrowth = androidx.room.b.a_2.a(_cursor, "revenueGrowth_");
          final int _cursorIndexOfRevenueWcgr = androidx.room.b.a_2.a(_cursor, "revenueWcgr_");
          final int _cursorIndexOfPreviousEps = androidx.room.b.a_2.a(_cursor, "previousEps_");
          final int _cursorIndexOfForwardEps = androidx.room.b.a_2.a(_cursor, "forwardEps_");
          // getCount() only sizes the list in advance. No matching rows gives an empty list, never
          // null.
          final List<JudgeGrowthSnapshot> _result = new ArrayList<JudgeGrowthSnapshot>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final Float _tmpEps;
            // isNull is checked first so that a stored NULL comes back as null rather than as a
            // number from getFloat.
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
            // The argument order must follow the constructor: eps, epsGrowth, epsWcgr, rps,
            // revenueGrowth, revenueWcgr, previousEps, forwardEps. Every argument is a Float, so a
            // swap would still compile.
            _result.add(new JudgeGrowthSnapshot(_tmpId,_tmpDate,_tmpEps,_tmpEpsGrowth,_tmpEpsWcgr,_tmpRps,_tmpRevenueGrowth,_tmpRevenueWcgr,_tmpPreviousEps,_tmpForwardEps));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.a();
      }
    });
  }

  @Override
  public List<JudgeGrowthSnapshot> findByIds(String[] codes) {
    StringBuilder _stringBuilder = androidx.room.b.c.a();
    _stringBuilder.append("SELECT * FROM judge_growth_snapshot WHERE id IN (");
    final int _inputSize = codes.length;
    androidx.room.b.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.m _statement = androidx.room.m.a(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : codes) {
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex++;
    }
    // This binds the same way as observeByIds but runs once, so the statement is released right
    // after the cursor closes.
    final Cursor _cursor = androidx.room.b.b.a(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.b.a_2.a(_cursor, "date");
      final int _cursorIndexOfEps = androidx.room.b.a_2.a(_cursor, "eps_");
      final int _cursorIndexOfEpsGrowth = androidx.room.b.a_2.a(_cursor, "epsGrowth_");
      final int _cursorIndexOfEpsWcgr = androidx.room.b.a_2.a(_cursor, "epsWcgr_");
      final int _cursorIndexOfRps = androidx.room.b.a_2.a(_cursor, "rps_");
      final int _cursorIndexOfRevenueGrowth = androidx.room.b.a_2.a(_cursor, "revenueGrowth_");
      final int _cursorIndexOfRevenueWcgr = androidx.room.b.a_2.a(_cursor, "revenueWcgr_");
      final int _cursorIndexOfPreviousEps = androidx.room.b.a_2.a(_cursor, "previousEps_");
      final int _cursorIndexOfForwardEps = androidx.room.b.a_2.a(_cursor, "forwardEps_");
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
      _cursor.close();
      _statement.a();
    }
  }

  @Override
  public JudgeGrowthSnapshot findById(String code) {
    // id = NULL is never true in SQL, so a null code finds no row and the method returns null.
    final String _sql = "SELECT * FROM judge_growth_snapshot WHERE id = ?";
    final androidx.room.m _statement = androidx.room.m.a(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.a( _argIndex);
    } else {
      _statement.a( _argIndex, code);
    }
    final Cursor _cursor = androidx.room.b.b.a(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.b.a_2.a(_cursor, "date");
      final int _cursorIndexOfEps = androidx.room.b.a_2.a(_cursor, "eps_");
      final int _cursorIndexOfEpsGrowth = androidx.room.b.a_2.a(_cursor, "epsGrowth_");
      final int _cursorIndexOfEpsWcgr = androidx.room.b.a_2.a(_cursor, "epsWcgr_");
      final int _cursorIndexOfRps = androidx.room.b.a_2.a(_cursor, "rps_");
      final int _cursorIndexOfRevenueGrowth = androidx.room.b.a_2.a(_cursor, "revenueGrowth_");
      final int _cursorIndexOfRevenueWcgr = androidx.room.b.a_2.a(_cursor, "revenueWcgr_");
      final int _cursorIndexOfPreviousEps = androidx.room.b.a_2.a(_cursor, "previousEps_");
      final int _cursorIndexOfForwardEps = androidx.room.b.a_2.a(_cursor, "forwardEps_");
      final JudgeGrowthSnapshot _result;
      // Only the first matching row is read. Any further rows are ignored, and no row gives null.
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
      _statement.a();
    }
  }
}
