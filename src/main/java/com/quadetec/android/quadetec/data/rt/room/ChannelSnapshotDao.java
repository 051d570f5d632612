/*
 * Declares the storage operations for ChannelSnapshot: batch insert, single and full delete, and
 * lookups by id, either once or observed as LiveData.
 */
package com.quadetec.android.quadetec.data.rt.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ChannelSnapshotDao {
    void insert(List<ChannelSnapshot> items);

    // Deletes the row with the snapshot's id.
    void delete(ChannelSnapshot snapshot);

    void deleteAll();

    LiveData<List<ChannelSnapshot>> observeByIds(String[] ids);

    List<ChannelSnapshot> findByIds(String[] ids);

    ChannelSnapshot findById(String id);
}
