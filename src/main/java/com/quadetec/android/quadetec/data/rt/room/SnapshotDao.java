package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The same method set as JudgeMomentumSnapshotDao, but every row type is JudgeOtherSnapshot.
 */
public interface SnapshotDao {

    void insertAll(List<JudgeOtherSnapshot> judgeOtherEntities);

    void insert(JudgeOtherSnapshot judgeOtherEntity);

    void deleteAll();

    List<JudgeOtherSnapshot> getByIds(final String[] ids);

    LiveData<List<JudgeOtherSnapshot>> observeByIds(final String[] ids);

    JudgeOtherSnapshot getById(final String id);

}
