package com.quadetec.android.quadetec.ui.chart;

/** What the volume chart below the intraday chart shows: plain volume, or out/in volume. */
public enum VolumeChartType {
	Volume, InOutRange
}
