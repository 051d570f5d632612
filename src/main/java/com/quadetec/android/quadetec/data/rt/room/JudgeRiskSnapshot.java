/*
 * Holds one row of per-id figures: a String id, an int date and six nullable Float values, all
 * fixed in the constructor. The Float fields are package-private so JudgeRiskSnapshotDaoImpl can
 * read them directly, null included, and bind SQL NULL. The public getters instead pass each field
 * to toFloatOrNaN from NullableFloatBase and return a primitive float.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class JudgeRiskSnapshot extends NullableFloatBase {

    private final String id;

    private final int date;

    final Float eps;

    final Float epsF;

    final Float high52Week;

    final Float low52Week;

    final Float high8Year;

    final Float low8Year;

    /**
     * getId and getDate override members of NullableFloatBase and return the constructor values
     * unchanged.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getDate() {
        return date;
    }

    public float getEps() {
        return toFloatOrNaN(eps);
    }

    public float getEpsF() {
        return toFloatOrNaN(epsF);
    }

    public float getHigh52Week() {
        return toFloatOrNaN(high52Week);
    }

    public float getLow52Week() {
        return toFloatOrNaN(low52Week);
    }

    public float getHigh8Year() {
        return toFloatOrNaN(high8Year);
    }

    public float getLow8Year() {
        return toFloatOrNaN(low8Year);
    }

    public JudgeRiskSnapshot(String id,
                             int date,
                             Float eps,
                             Float epsF,
                             Float high52Week,
                             Float low52Week,
                             Float high8Year,
                             Float low8Year) {
        this.id = id;
        this.date = date;
        this.eps = eps;
        this.epsF = epsF;
        this.high52Week = high52Week;
        this.low52Week = low52Week;
        this.high8Year = high8Year;
        this.low8Year = low8Year;
    }

}
