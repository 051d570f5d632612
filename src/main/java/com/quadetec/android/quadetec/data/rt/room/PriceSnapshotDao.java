/*
 * Declares CashSnapshot persistence: observe or find rows by an id array, find one by id, insert a
 * list, and delete one row or all rows.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PriceSnapshotDao {

    LiveData<List<CashSnapshot>> observeByIds(String[] ids);

    CashSnapshot findById(String id);

    void deleteAll();

    void delete(CashSnapshot snapshotEntity);

    void insert(List<CashSnapshot> snapshotEntities);

    List<CashSnapshot> findByIds(String[] ids);
}
