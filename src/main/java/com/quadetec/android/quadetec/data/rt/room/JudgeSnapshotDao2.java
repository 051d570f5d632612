/*
 * Declares the same six operations as JudgeGrowthSnapshotDao — batch insert, single delete, delete
 * all, live and one-shot lookup by ids — for JudgeIndicatorSnapshot rows.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface JudgeSnapshotDao2 {

  void insert(List<JudgeIndicatorSnapshot> data);

  void delete(JudgeIndicatorSnapshot obj);

  void deleteAll();

  LiveData<List<JudgeIndicatorSnapshot>> observeByIds(String[] codes);

  List<JudgeIndicatorSnapshot> findByIds(String[] codes);

  JudgeIndicatorSnapshot findById(String code);

}
