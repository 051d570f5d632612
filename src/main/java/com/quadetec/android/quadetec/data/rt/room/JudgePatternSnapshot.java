/*
 * Immutable row of an id, an integer date and three integer bit masks labelled daily, weekly and
 * monthly. Each getFlagsN method tests bit N in all three masks through flagsFor and returns the
 * answers as a three-element array.
 */
package com.quadetec.android.quadetec.data.rt.room;

public class JudgePatternSnapshot implements IndicatorSnapshot {
  private final String id;
  private final int date;
  /**
   * Stored and loaded by the DAO as plain integers. The flag getters test only bits 1 through 512;
   * higher bits are kept, but no getter here tests them.
   */
  private final int daily;
  private final int weekly;
  private final int monthly;

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public int getDate() {
    return this.date;
  }

  /**
   * These getters are package-private, so only code in this package, such as the DAO's bind, can
   * read the raw masks.
   */
  int getDaily() {
    return this.daily;
  }

  int getWeekly() {
    return this.weekly;
  }

  int getMonthly() {
    return this.monthly;
  }

  public JudgePatternSnapshot(String id, int date, int daily, int weekly, int monthly) {
    this.id = id;
    this.date = date;
    this.daily = daily;
    this.weekly = weekly;
    this.monthly = monthly;
  }

  // Whether the given bit is set in the daily, weekly and monthly masks, in that order.
  private boolean[] flagsFor(int bit) {
    return new boolean[]{(this.daily & bit) != 0,(this.weekly & bit) != 0,(this.monthly & bit) != 0};
  }

  /**
   * Example: with daily 5 (binary 101), weekly 4 and monthly 0, getFlags4 gives {true, true,
   * false} and getFlags512 gives {false, false, false}. Each call builds a new array, so changing
   * the array does not affect the snapshot.
   */
  public boolean[] getFlags512() {
    return flagsFor(512);
  }

  public boolean[] getFlags256() {
    return flagsFor(256);
  }

  public boolean[] getFlags128() {
    return flagsFor(128);
  }

  public boolean[] getFlags64() {
    return flagsFor(64);
  }

  public boolean[] getFlags32() {
    return flagsFor(32);
  }

  public boolean[] getFlags16() {
    return flagsFor(16);
  }

  public boolean[] getFlags8() {
    return flagsFor(8);
  }

  public boolean[] getFlags4() {
    return flagsFor(4);
  }

  public boolean[] getFlags2() {
    return flagsFor(2);
  }

  public boolean[] getFlags1() {
    return flagsFor(1);
  }
}
