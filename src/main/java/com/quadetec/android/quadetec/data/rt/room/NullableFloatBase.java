/*
 * Gives snapshot classes one rule for absent metrics: null becomes Float.NaN.
 */
package com.quadetec.android.quadetec.data.rt.room;

abstract class NullableFloatBase implements IndicatorSnapshot {
  static float toFloatOrNaN(final Float snapshot) {
    return (snapshot != null)
        ? snapshot
        : Float.NaN;
  }
}
