/*
 * Holds one price bar as a packed time/period word, a price, and open and close totals, and fills
 * an RtSampleImpl from it. fillRecord derives the sample's total and delta from this bar, the
 * previous sample and the cache counters, with a separate rule set for the LPCB source.
 */
package com.quadetec.android.quadetec.data.realtime;

import com.quadetec.android.quadetec.Quadetec;

/**
 * Holds the data part of a single price bar
 */
class RtRecord
{
    void fillZeroed(RtSampleImpl sample, final RtSampleImpl prev, final int index, final int type, final RealtimeQuoteCache cache)
    {
        fillRecord(sample, prev, index, type, cache);

        sample.ratioA = 0;
        sample.ratioB = 0;
    }

    /**
     * For the LPCB source, a non-US market with a book state uses openTotal; an openTotal of 0
     * carries prev.total forward with delta 0. Otherwise closeTotal is used; for example,
     * prev.total 500 and closeTotal 620 give delta 120, and with no prev the delta is 620.
     */
    void fillRecord(RtSampleImpl sample, final RtSampleImpl prev, final int index, final int type, final RealtimeQuoteCache cache)
    {
        sample.index = index;
        sample.minute = computeMinute();
        sample.raw = getPacked();
        sample.price = price;
        long delta;
        long interpoDelta;

        if (Quadetec.isLpcbSource())
        {

            if(!Quadetec.isUsMarket())
            {
                if(cache.getBookState()!=null)
                {
                    if(openTotal == 0)
                    {
                        sample.total = prev != null ? prev.total : 0;
                        sample.delta = 0;
                    }
                    else
                    {
                        sample.total = openTotal;
                        sample.delta = prev != null ? openTotal - prev.total : openTotal;
                    }
                }
                else
                {
                    sample.total = closeTotal;
                    sample.delta = prev != null ? closeTotal - prev.total : closeTotal;
                }
            }
            else
            {
                sample.total = closeTotal;
                sample.delta = prev != null ? closeTotal - prev.total : closeTotal;
            }
            return;
        }

        // At period 0, index 1 takes delta = openTotal. The index right after cache.counter
        // subtracts cache.dealCount: index 5, counter 4, dealCount 1000 and openTotal 1200 give
        // delta 200.
        boolean isBucketTop = getPeriod() == 0;
        boolean isFirstHalf = index == 1;

        if (isBucketTop)
        {
            sample.total = openTotal;
            if (isFirstHalf)
            {
                delta = openTotal;
            }
            else
            {
                if (index == cache.counter + 1)
                {
                    delta = openTotal - cache.dealCount;
                }
                else
                {
                    delta = prev != null ? openTotal - prev.total : 0;
                }
            }
            sample.delta = delta;
        }
        else
        {
            // At other periods openTotal is stored as the delta, and the total comes from prev, or
            // from cache.dealCount when there is no prev and index ≥ counter.
            sample.delta = openTotal;

            if (isFirstHalf)
            {
                interpoDelta = openTotal;
            }
            else
            {
                if (prev != null)
                {
                    interpoDelta = prev.total;
                }
                else
                {
                    interpoDelta = index >= cache.counter ? cache.dealCount : 0;
                }
            }

            sample.total = interpoDelta;
        }
    }

    void update(final int rawTime, final float lower, final long total, final int type)
    {
        setMinute(rawTime);
        setPeriod(type);

        this.price = lower;
        this.openTotal = total;
    }
    void updateTotals(final int rawTime, final float lower, final long openTotal, final long closeTotal)
    {
        // Stores the raw time whole instead of splitting it into minute and period;
        // computeMinute's LPCB branch divides this whole value.
        setPacked(rawTime);
        this.price = lower;
        this.openTotal = openTotal;
        this.closeTotal = closeTotal;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Without LPCB, takes the low 11 bits of packed, so 0x3123 gives 291. With LPCB, uses integer
     * division by 100 and then 60, so 93000 gives 15.
     */
    private int computeMinute()
    {
        final int hour;

        if (!Quadetec.isLpcbSource())
        {
            return packed & 0x7ff;
        }

        hour = (int)Math.floor(getPacked() / 100/ 60);
        return hour;
    }


    public int getPacked()
    {
        return packed;
    }
    private void setPacked(int packed)
    {
        this.packed = packed;
    }

    // The low 12 bits of packed hold the minute, the next 4 bits the period
    private void setMinute(int minute)
    {
        packed = (short)((minute & 0xfff) | (packed & 0xf000));
    }

    private int getPeriod()
    {
        return packed >> 12;
    }
    private void setPeriod(int period)
    {
        // Keeps the low 12 bits: packed 0x0123 with period 2 becomes 0x2123.
        packed = (short)((period << 12) | (packed & 0xfff));
    }

    private int packed;

    private float price;

    private long openTotal;

    private long closeTotal;
}
