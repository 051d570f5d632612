/*
 * Declares the storage operations for JudgeDividendSnapshot: batch insert, single and full delete,
 * and lookups by id, either once or as observable LiveData.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface JudgeSnapshotDao {
    void insert(List<JudgeDividendSnapshot> items);

    // Deletes the row with the snapshot's id.
    void delete(JudgeDividendSnapshot snapshot);

    void deleteAll();

    LiveData<List<JudgeDividendSnapshot>> observeByIds(String[] ids);

    List<JudgeDividendSnapshot> findByIds(String[] ids);

    JudgeDividendSnapshot findById(String id);
}
