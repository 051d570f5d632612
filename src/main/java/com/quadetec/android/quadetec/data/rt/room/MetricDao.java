/*
 * Declares the same insert, delete and id-lookup operations as the profitability store, here for
 * JudgeRiskSnapshot rows.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface MetricDao {
    void insert(List<JudgeRiskSnapshot> metricSnapshots);

    void delete(JudgeRiskSnapshot metric);

    void deleteAll();

    LiveData<List<JudgeRiskSnapshot>> observeByIds(String[] ids);

    List<JudgeRiskSnapshot> findByIds(String[] ids);

    JudgeRiskSnapshot findById(String id);

}
