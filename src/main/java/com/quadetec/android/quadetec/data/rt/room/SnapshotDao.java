/*
 * Data access contract shaped like the momentum one, typed to JudgeOtherSnapshot: batch insert,
 * delete, clear, id lookups and an observable id-list query.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SnapshotDao {

    void insert(List<JudgeOtherSnapshot> judgeOtherEntities);

    void delete(JudgeOtherSnapshot judgeOtherEntity);

    void deleteAll();

    List<JudgeOtherSnapshot> findByIds(final String[] ids);

    LiveData<List<JudgeOtherSnapshot>> observeByIds(final String[] ids);

    JudgeOtherSnapshot findById(final String id);

}
