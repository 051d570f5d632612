/*
 * Immutable record of momentum figures for one id and date, where each measure is kept as a boxed
 * Float that may be null. Keeping the null lets the DAO store SQL NULL, while each public getter
 * passes its field through toFloatOrNaN from NullableFloatBase.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class JudgeMomentumSnapshot extends NullableFloatBase {
    final String id;

    @Override
    public String getId() {
        return id;
    }

    final int date;
    @Override
    public int getDate() {
        return date;
    }

    /**
     * Package-private, so the DAO binds the boxed value directly and can tell null from a number.
     */
    final Float vol5;
    public float getVol5() {
        return toFloatOrNaN(vol5);
    }

    final Float vol60;
    public float getVol60() {
        return toFloatOrNaN(vol60);
    }

    final Float shortFloat;
    public float getShortFloat() { return toFloatOrNaN(shortFloat); }

    final Float floatShare;
    public float getFloatShare() { return toFloatOrNaN(floatShare); }

    final Float inst;

    public float getInst() {
        return toFloatOrNaN(inst);
    }

    final Float insider;

    public float getInsider() {
        return toFloatOrNaN(insider);
    }

    public JudgeMomentumSnapshot(String id, int date, Float vol5, Float vol60, Float shortFloat, Float floatShare, Float inst, Float insider) {
        this.id = id;
        this.date = date;
        this.vol5 = vol5;
        this.vol60 = vol60;
        this.shortFloat = shortFloat;
        this.floatShare = floatShare;
        this.inst = inst;
        this.insider = insider;
    }
}
