/*
 * Common read view of a stored snapshot row: a string id plus an int date.
 */
package com.quadetec.android.quadetec.data.rt.room;

public interface IndicatorSnapshot {
    String getId();
    int getDate();
}
