/*
 * Extends RtRecord with two ratio values and an auxiliary total and delta, sets them alongside the
 * base fields, and copies them into samples in fillZeroed.
 */
package com.quadetec.android.quadetec.data.realtime;

/**
 * Record which also carries two ratio values and auxiliary totals.
 */
class RtFloatRecord extends RtRecord
{
    private float ratioA;

    private float ratioB;

    private long auxTotal;
    private long auxDelta;


    /**
     * Only the ratios change here; the auxiliary totals keep whatever updateScaledTotals last
     * stored.
     */
    void updateScaled(final int rawTime, final float lower, final float ratioA, final float ratioB, final long total, final int type)
    {
        update(rawTime, lower, total, type);

        this.ratioA = ratioA;
        this.ratioB = ratioB;
    }
    void updateScaledTotals(final int rawTime, final float lower, final double ratioA, final double ratioB,
                            final long openTotal, final long closeTotal, final long auxTotal, final long auxDelta)
    {
        updateTotals(rawTime, lower, openTotal, closeTotal);

        this.ratioA = (float)ratioA;
        this.ratioB = (float)ratioB;
        this.auxTotal = auxTotal;
        this.auxDelta = auxDelta;
    }

    /**
     * Overrides the base version, which zeroes the ratios, so this record's own ratios and
     * auxiliary values reach the sample.
     */
    @Override
    void fillZeroed(RtSampleImpl sample, final RtSampleImpl prev, final int index, final int type, final RealtimeQuoteCache cache)
    {
        fillRecord(sample, prev, index, type, cache);

        sample.ratioA = ratioA;
        sample.ratioB = ratioB;

        sample.auxTotal = auxTotal;
        sample.auxDelta = auxDelta;
    }

}
