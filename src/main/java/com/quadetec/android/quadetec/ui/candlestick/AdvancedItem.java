/*
 * Contract for an item that exposes a count, two boolean flags and labels by index.
 */
package com.quadetec.android.quadetec.ui.candlestick;

public interface AdvancedItem {
  public int getCount2();
  public boolean isEnabled();
  public boolean isFlagged();
  public String getLabel(int index);
 }
