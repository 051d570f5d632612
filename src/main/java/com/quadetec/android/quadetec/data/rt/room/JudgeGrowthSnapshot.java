/*
 * Immutable value holder for one id and int date plus eight nullable Float measures, all set only
 * by the constructor. Getters return primitive floats through the inherited toFloatOrNaN. The
 * package-private fields let JudgeGrowthSnapshotDaoImpl see null directly and write SQL NULL for
 * it.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class JudgeGrowthSnapshot extends NullableFloatBase {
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

  /* 稅後盈餘 */
  final Float eps;

  /**
   * Always returns a float, even when eps was never stored. Read the field itself to tell a
   * missing value from a present one.
   */
  public float getEps() {
    return toFloatOrNaN(eps);
  }

  /* 每股盈餘複合成長率 */
  final Float epsGrowth;

  public float getEpsGrowth() {
    return toFloatOrNaN(epsGrowth);
  }

  /* 每股盈餘成長穩定度 */
  final Float epsWcgr;

  public float getEpsWcgr() {
    return toFloatOrNaN(epsWcgr);
  }

  // 相對營收動能
  final Float rps;

  public float getRps() {
    return toFloatOrNaN(rps);
  }

  /* 營收複合成長率 */
  final Float revenueGrowth;

  public float getRevenueGrowth() {
    return toFloatOrNaN(revenueGrowth);
  }

  /* 營收成長穩定度 */
  final Float revenueWcgr;

  public float getRevenueWcgr() {
    return toFloatOrNaN(revenueWcgr);
  }

  // 上年度eps
  final Float previousEps;

  public float getPreviousEps() {
    return toFloatOrNaN(previousEps);
  }

  // 預估未來eps
  final Float forwardEps;

  public float getForwardEps() {
    return toFloatOrNaN(forwardEps);
  }

  // ------------------ constructor --------------------

  public JudgeGrowthSnapshot(String id, int date, Float eps, Float epsGrowth, Float epsWcgr,
                             Float rps, Float revenueGrowth, Float revenueWcgr,
                             Float previousEps, Float forwardEps) {
    // The argument order must match what the DAO passes positionally when it rebuilds rows, with
    // eps third and forwardEps tenth.
    this.id = id;
    this.date = date;
    this.eps = eps;
    this.epsGrowth = epsGrowth;
    this.epsWcgr = epsWcgr;
    this.rps = rps;
    this.revenueGrowth = revenueGrowth;
    this.revenueWcgr = revenueWcgr;
    this.previousEps = previousEps;
    this.forwardEps = forwardEps;
  }

}
