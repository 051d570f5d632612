/*
 * Immutable value holder for one id and int date plus six nullable Float measures, all set once by
 * the constructor. Each getter returns a primitive float by passing the stored Float through the
 * inherited toFloatOrNaN. The fields stay package-private, so JudgeDividendSnapshotDaoImpl can
 * read the raw Float, see null directly and write SQL NULL for it.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class JudgeDividendSnapshot extends NullableFloatBase {
  private final String id;

  private final int date;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public int getDate() {
    return date;
  }

  /**
   * 每股現金股利
   */
  final Float dividend;

  /**
   * Callers always get a plain float even when no value was stored. Code that must tell a missing
   * value from a present one, as the DAO's bind does, reads the field instead of this getter.
   */
  public float getDividend() {
    return toFloatOrNaN(dividend);
  }

  /* 每股盈餘 */
  final Float eps;

  public float getEps() {
    return toFloatOrNaN(eps);
  }

  /* 股利發放率 */
  final Float payoutRatio;

  public float getPayoutRatio() {
    return toFloatOrNaN(payoutRatio);
  }

  /* 股利複合成長率 */
  final Float dividendGrowth;

  public float getDividendGrowth() {
    return toFloatOrNaN(dividendGrowth);
  }

  /* 盈餘複合成長率 */
  final Float epsGrowth;

  public float getEpsGrowth() {
    return toFloatOrNaN(epsGrowth);
  }

  /**
   * 5年平均殖利率
   */
  final Float fiveYearAverageYield;

  public float getFiveYearAverageYield() {
    return toFloatOrNaN(fiveYearAverageYield);
  }

  // ------------------ constructor --------------------

  public JudgeDividendSnapshot(String id, int date, Float dividend, Float eps, Float payoutRatio,
                               Float dividendGrowth, Float epsGrowth, Float fiveYearAverageYield) {
    this.id = id;
    this.date = date;
    this.dividend = dividend;
    this.eps = eps;
    this.payoutRatio = payoutRatio;
    this.dividendGrowth = dividendGrowth;
    this.epsGrowth = epsGrowth;
    this.fiveYearAverageYield = fiveYearAverageYield;
  }

}
