/*
 * Immutable holder for one id, an int date and eight nullable Float metrics. CashSnapshotDaoImpl
 * reads the package-visible Float fields directly so that it can bind SQL NULL. Callers use the
 * getters, which pass each field through the inherited toFloatOrNaN to return a primitive float.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class CashSnapshot extends NullableFloatBase {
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
     * The field stays a nullable Float so that an absent metric can be stored as NULL; only this
     * getter layer hands out a primitive.
     */
    public float getCps() {
        return toFloatOrNaN(cps);
    }

    final Float cps;
    public float getOcf() {
        return toFloatOrNaN(ocf);
    }

    final Float ocf;
    public float getFcf() {
        return toFloatOrNaN(fcf);
    }

    final Float fcf;
    public float getPayoutRatio() {
        return toFloatOrNaN(payoutRatio);
    }

    final Float payoutRatio;
    public float getDebtEquity() {
        return toFloatOrNaN(debtEquity);
    }

    final Float debtEquity;
    public float getDebt() {
        return toFloatOrNaN(debt);
    }

    final Float debt;
    public float getBps() {
        return toFloatOrNaN(bps);
    }

    final Float bps;
    public float getCashRatio() {
        return toFloatOrNaN(cashRatio);
    }

    final Float cashRatio;
    /**
     * Takes every metric exactly as given, so null is a legal argument for any of them; nothing is
     * validated here.
     */
    public CashSnapshot(String id, int date, Float cps, Float ocf, Float fcf, Float payoutRatio, Float debtEquity, Float debt, Float bps, Float cashRatio) {
        this.id = id;
        this.date = date;
        this.cps = cps;
        this.ocf = ocf;
        this.fcf = fcf;
        this.payoutRatio = payoutRatio;
        this.debtEquity = debtEquity;
        this.debt = debt;
        this.bps = bps;
        this.cashRatio = cashRatio;
    }
}
