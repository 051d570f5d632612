package com.quadetec.android.quadetec.data.group;

/** Type of a watch list group. TaChartFragment holds one and reads no member of it. */
public enum GroupType {
}
