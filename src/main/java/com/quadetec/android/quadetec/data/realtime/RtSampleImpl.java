package com.quadetec.android.quadetec.data.realtime;

/**
 * Mutable sample holding the values filled in by a record
 */
class RtSampleImpl implements RtSample
{
    /**
     * Index of this sample
     */
    int index;

    /**
     * Minute
     */
    int minute;
    /**
     * Packed data for time and type information.
     */
    int raw;

    float price;
    float ratioA;
    float ratioB;

    /**
     * Running deal total. The next sample's delta is computed from it.
     */
    long total;
    long delta;

    /**
     * Set only by RtFloatRecord and not exposed through RtSample.
     */
    long auxTotal;
    long auxDelta;

    @Override
    public float getRatioB()
    {
        return ratioB;
    }

    @Override
    public int getMinute() {
        return minute;
    }

    @Override
    public int getRaw() {
        return raw;
    }

    @Override
    public long getDelta()
    {
        return delta;
    }

    @Override
    public float getRatioA()
    {
        return ratioA;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    public int getSequence() {
        return index;
    }
}
