/*
 * Holds one immutable row of profitability metrics keyed by id and date. The six metrics are kept
 * as nullable Float, so an absent value survives a round trip through storage, while the public
 * getters turn null into NaN through toFloatOrNaN and callers work with primitive floats.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class JudgeProfitabilitySnapshot extends NullableFloatBase {
  private final String id;

  private final int date;

  /**
   * Package-private, so the storage code in this package reads the raw nulls; code outside sees
   * only the NaN-mapped getters.
   */
  final Float profitMargin;

  final Float profitMarginGrowth;

  final Float operatingMargin;

  final Float operatingMarginGrowth;

  final Float returnOnAssets;

  final Float returnOnEquity;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public int getDate() {
    return date;
  }

  public JudgeProfitabilitySnapshot(
          final String id,
          final int date,
          final Float profitMargin,
          final Float profitMarginGrowth,
          final Float operatingMargin,
          final Float operatingMarginGrowth,
          final Float returnOnAssets,
          final Float returnOnEquity) {
    this.id = id;
    this.date = date;
    this.profitMargin = profitMargin;
    this.profitMarginGrowth = profitMarginGrowth;
    this.operatingMargin = operatingMargin;
    this.operatingMarginGrowth = operatingMarginGrowth;
    this.returnOnAssets = returnOnAssets;
    this.returnOnEquity = returnOnEquity;
  }

  /**
   * Gives NaN, not 0, for an absent metric, so callers must test with Float.isNaN, because NaN
   * never equals itself.
   */
  public float getProfitMargin() {
    return toFloatOrNaN(profitMargin);
  }

  public float getProfitMarginGrowth() {
    return toFloatOrNaN(profitMarginGrowth);
  }

  public float getOperatingMargin() {
    return toFloatOrNaN(operatingMargin);
  }

  public float getOperatingMarginGrowth() {
    return toFloatOrNaN(operatingMarginGrowth);
  }

  public float getReturnOnAssets() {
    return toFloatOrNaN(returnOnAssets);
  }

  public float getReturnOnEquity() {
    return toFloatOrNaN(returnOnEquity);
  }

}
