package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Storage contract for JudgeIndicatorSnapshot rows, with live and one-shot lookups by String
 * codes.
 */
public interface JudgeSnapshotDao2 {

  void insertAll(List<JudgeIndicatorSnapshot> data);

  void insert(JudgeIndicatorSnapshot obj);

  void deleteAll();

  LiveData<List<JudgeIndicatorSnapshot>> getByIdsLive(String[] codes);

  List<JudgeIndicatorSnapshot> getByIds(String[] codes);

  JudgeIndicatorSnapshot getById(String code);

}
