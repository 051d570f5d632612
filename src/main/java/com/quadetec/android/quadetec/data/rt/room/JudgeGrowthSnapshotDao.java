/*
 * Contract for storing and reading JudgeGrowthSnapshot rows: batch insert, single and full delete,
 * and live or one-shot lookup by ids.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface JudgeGrowthSnapshotDao {

  void insert(List<JudgeGrowthSnapshot> data);

  void delete(JudgeGrowthSnapshot obj);

  void deleteAll();

  LiveData<List<JudgeGrowthSnapshot>> observeByIds(String[] codes);

  List<JudgeGrowthSnapshot> findByIds(String[] codes);

  JudgeGrowthSnapshot findById(String code);

}
