/*
 * Immutable holder for an id, an int date and three int bit masks labelled daily, weekly and
 * monthly. Each flagsBitN method tests one power-of-two bit in all three masks at once and returns
 * the answers in that fixed order. ChannelSnapshotDaoImpl stores and reloads the masks as plain
 * integers.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class ChannelSnapshot implements IndicatorSnapshot {
    @Override
    public String getId() {
        return id;
    }

    private final String id;

    @Override
    public int getDate() {
        return date;
    }

    private final int date;

    /**
     * Package-private so that the DAO in this package can bind the raw mask; outside code reads
     * bits through the flagsBit methods.
     */
    int getDaily() {
        return daily;
    }

    private final int daily;

    int getWeekly() {
        return weekly;
    }

    private final int weekly;

    int getMonthly() {
        return monthly;
    }

    private final int monthly;

    public ChannelSnapshot(String id, int date, int daily, int weekly, int monthly) {
        this.id = id;
        this.date = date;
        this.daily = daily;
        this.weekly = weekly;
        this.monthly = monthly;
    }

    // Tests the given bit in the daily, weekly and monthly masks.
    private boolean[] decodeFlags(int mask) {
        // The result is always three entries, in the order daily, weekly, monthly. For example,
        // daily 5 (binary 101), weekly 2 and monthly 0 with mask 4 give 4&5=4, 4&2=0 and 4&0=0,
        // which is true, false, false.
        return new boolean[] { (mask & daily) != 0, (mask & weekly) != 0, (mask & monthly) != 0 };
    }

    /**
     * Each method passes a single set bit; 1 << 9 is 512, and the others step down to 1.
     */
    public boolean[] flagsBit512() {
        return decodeFlags(1 << 9);
    }

    public boolean[] flagsBit256() {
        return decodeFlags(1 << 8);
    }

    public boolean[] flagsBit128() {
        return decodeFlags(1 << 7);
    }

    public boolean[] flagsBit64() {
        return decodeFlags(1 << 6);
    }

    public boolean[] flagsBit32() {
        return decodeFlags(1 << 5);
    }

    public boolean[] flagsBit16() {
        return decodeFlags(1 << 4);
    }

    public boolean[] flagsBit8() {
        return decodeFlags(1 << 3);
    }

    public boolean[] flagsBit4() {
        return decodeFlags(1 << 2);
    }

    public boolean[] flagsBit2() {
        return decodeFlags(1 << 1);
    }

    public boolean[] flagsBit1() {
        return decodeFlags(1);
    }
}
