/*
 * Data access contract for JudgePatternSnapshot rows, implemented over Room by
 * JudgePatternSnapshotDaoImpl: batch insert, delete by id, clear, and id lookups either once or as
 * LiveData.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface JudgePatternSnapshotDao {
  void insert(List<JudgePatternSnapshot> items);

  // Removes the given snapshot by its id.
  void delete(JudgePatternSnapshot item);

  void deleteAll();

  LiveData<List<JudgePatternSnapshot>> observeByIds(String[] ids);

  List<JudgePatternSnapshot> findByIds(String[] ids);

  JudgePatternSnapshot findById(String id);
}
