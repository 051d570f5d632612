package com.quadetec.android.quadetec.data.realtime;

/**
 * Represents a price bar on the time axis
 */
public interface RtSample
{
    /**
     * Deal count since the previous point
     */
    long getDelta();

    /**
     * Zero when filled by a plain RtRecord.
     */
    float getRatioB();

    float getRatioA();

    float getPrice();

    /**
     * A packed value identifying time and type for the point
     */
    int getRaw();

    /**
     * A value indicating time for the point
     */
    int getMinute();

    /**
     * The tick serial of the point: its 1-based position in the record list
     */
    int getSequence();
}
