package com.quadetec.android.quadetec.data.rt.room;

/**
 * Row of judge_indicator_snapshot. In daily, weekly and monthly only bits 0 to 15 are ever tested.
 * getFlagsBitN tests bit N in all three words at once.
 */
public class JudgeIndicatorSnapshot implements IndicatorSnapshot {

    // 日期
    private final int date;
    // 16bit的日資料
    private final int daily;
    // 16bit的週資料
    private final int weekly;
    // 16bit的月資料
    private final int monthly;

    private final String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getDate() {
        return date;
    }

    /**
     * Package-private: code outside this package sees these words only through the flag getters.
     */
    int getDaily() {
        return daily;
    }

    int getWeekly() {
        return weekly;
    }

    int getMonthly() {
        return monthly;
    }
    
    public JudgeIndicatorSnapshot(String id, int date, int daily, int weekly, int monthly) {
        this.id = id;
        this.date = date;
        this.daily = daily;
        this.weekly = weekly;
        this.monthly = monthly;
    }

    // 訊號 bit 15, d: 1000000000000000 w: 1000000000000000 m: 1000000000000000
    public boolean[] getFlagsBit15() { return test(0b1000 << 12); };

    // 訊號 bit 14, d: 0100000000000000 w: 0100000000000000 m: 0100000000000000
    public boolean[] getFlagsBit14() { return test(0b0100 << 12); };

    // 訊號 bit 13, d: 0010000000000000 w: 0010000000000000 m: 0010000000000000
    public boolean[] getFlagsBit13() { return test(0b0010 << 12); };

    // 訊號 bit 12, d: 0001000000000000 w: 0001000000000000 m: 0001000000000000
    public boolean[] getFlagsBit12() { return test(0b0001 << 12); };

    // 訊號 bit 11, d: 0000100000000000 w: 0000100000000000 m: 0000100000000000
    public boolean[] getFlagsBit11() { return test(0b0000100000000000); };

    // 訊號 bit 10, d: 0000010000000000 w: 0000010000000000 m: 0000010000000000
    public boolean[] getFlagsBit10() { return test(0b0000010000000000); };
    
    // 訊號 bit 9, d: 0000001000000000 w: 0000001000000000 m: 0000001000000000
    public boolean[] getFlagsBit9() { return test(0b0000001000000000); };

    // 訊號 bit 8, d: 0000000100000000 w: 0000000100000000 m: 0000000100000000
    public boolean[] getFlagsBit8() { return test(0b0000000100000000); };

    // 訊號 bit 7, d: 0000000010000000 w: 0000000010000000 m: 0000000010000000
    public boolean[] getFlagsBit7() { return test(0b0000000010000000); };

    // 訊號 bit 6, d: 0000000001000000 w: 0000000001000000 m: 0000000001000000
    public boolean[] getFlagsBit6() { return test(0b0000000001000000); };

    // 訊號 bit 5, d: 0000000000100000 w: 0000000000100000 m: 0000000000100000
    public boolean[] getFlagsBit5() { return test(0b0000000000100000); };

    // 訊號 bit 4, d: 0000000000010000 w: 0000000000010000 m: 0000000000010000
    public boolean[] getFlagsBit4() { return test(0b0000000000010000); };

    // 訊號 bit 3, d: 0000000000001000 w: 0000000000001000 m: 0000000000001000
    public boolean[] getFlagsBit3() { return test(0b0000000000001000); };

    // 訊號 bit 2, d: 0000000000000100 w: 0000000000000100 m: 0000000000000100
    public boolean[] getFlagsBit2() { return test(0b0000000000000100); };

    // 訊號 bit 1, d: 0000000000000010 w: 0000000000000010 m: 0000000000000010
    public boolean[] getFlagsBit1() { return test(0b0000000000000010); };

    // 訊號 bit 0, d: 0000000000000001 w: 0000000000000001 m: 0000000000000001
    public boolean[] getFlagsBit0() { return test(0b0000000000000001); };

    /**
     * Returns {daily, weekly, monthly} in that fixed order. Each entry is true if any bit of value
     * is set in that word. Example: daily = 0b1000000000000001 gives true at index 0 for
     * getFlagsBit15's mask 0b1000 << 12 = 0x8000, and also for getFlagsBit0's mask 1.
     */
    private boolean[] test(final int value) {
        return new boolean[] {
                (daily   & value) != 0,
                (weekly  & value) != 0,
                (monthly & value) != 0,
        };
    }
}
