/*
 * Immutable row of an id, an integer date and seven nullable Float measures. The boxed fields are
 * package-private so the DAO in this package can bind them directly. The public getters instead
 * return primitive floats, passing each field through toFloatOrNaN inherited from
 * NullableFloatBase.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class JudgeOtherSnapshot extends NullableFloatBase {
  private final String id;
  private final int date;
  /**
   * A null here stands for a SQL NULL column; the DAO writes and reads each of these fields as
   * NULL rather than as a number.
   */
  final Float rps;
  final Float bps;
  final Float cps;
  final Float share;
  final Float evCap;
  final Float revenue;
  final Float ebitda;

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public int getDate() {
    return this.date;
  }

  public float getRps() {
    return toFloatOrNaN(rps);
  }

  public float getBps() {
    return toFloatOrNaN(bps);
  }

  public float getCps() {
    return toFloatOrNaN(cps);
  }

  public float getShare() {
    return toFloatOrNaN(share);
  }

  public float getEvCap() {
    return toFloatOrNaN(evCap);
  }

  public float getRevenue() {
    return toFloatOrNaN(revenue);
  }

  public float getEbitda() {
    return toFloatOrNaN(ebitda);
  }

  public JudgeOtherSnapshot(String id, int date, Float rps, Float bps, Float cps, Float share, Float evCap, Float revenue, Float ebitda) {
    this.id = id;
    this.date = date;
    this.rps = rps;
    this.bps = bps;
    this.cps = cps;
    this.share = share;
    this.evCap = evCap;
    this.revenue = revenue;
    this.ebitda = ebitda;
  }
}
