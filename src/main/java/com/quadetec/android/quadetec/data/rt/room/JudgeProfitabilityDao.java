/*
 * Declares the storage operations on profitability snapshots: batch insert, single and full
 * delete, and lookups by id, either one-shot or observed through LiveData.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface JudgeProfitabilityDao {
    void insert(List<JudgeProfitabilitySnapshot> profitabilitySnapshots);

    void delete(JudgeProfitabilitySnapshot profitability);

    void deleteAll();

    LiveData<List<JudgeProfitabilitySnapshot>> observeByIds(String[] ids);

    List<JudgeProfitabilitySnapshot> findByIds(String[] ids);

    JudgeProfitabilitySnapshot findById(String id);

}
