package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Lookups by id for CashSnapshot rows. insert takes one entity and insertAll takes a list.
 */
public interface PriceSnapshotDao {

    LiveData<List<CashSnapshot>> loadLiveByIds(String[] ids);

    CashSnapshot loadById(String id);

    void deleteAll();

    void insert(CashSnapshot snapshotEntity);

    void insertAll(List<CashSnapshot> snapshotEntities);

    List<CashSnapshot> loadByIds(String[] ids);
}
