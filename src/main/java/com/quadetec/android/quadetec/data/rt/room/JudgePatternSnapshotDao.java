package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Implemented by JudgePatternSnapshotDaoImpl over the judge_pattern_snapshot table.
 */
public interface JudgePatternSnapshotDao {
  void insertAll(List<JudgePatternSnapshot> items);

  // Removes the given snapshot by its id.
  void insert(JudgePatternSnapshot item);

  void deleteAll();

  LiveData<List<JudgePatternSnapshot>> loadLiveByIds(String[] ids);

  List<JudgePatternSnapshot> loadByIds(String[] ids);

  JudgePatternSnapshot loadById(String id);
}
