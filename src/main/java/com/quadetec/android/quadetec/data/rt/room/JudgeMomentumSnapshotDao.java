/*
 * Data access contract for JudgeMomentumSnapshot rows: batch insert, single and full delete,
 * lookups by id list or single id, and an observable id-list query.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface JudgeMomentumSnapshotDao {

    void insert(List<JudgeMomentumSnapshot> momentumIndicatorEntities);

    // 依 id 刪除此筆快照
    void delete(JudgeMomentumSnapshot momentumIndicatorEntity);

    void deleteAll();

    List<JudgeMomentumSnapshot> findByIds(final String[] ids);

    LiveData<List<JudgeMomentumSnapshot>> observeByIds(final String[] ids);

    JudgeMomentumSnapshot findById(final String id);

}
