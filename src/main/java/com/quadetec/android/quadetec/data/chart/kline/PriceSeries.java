package com.quadetec.android.quadetec.data.chart.kline;

/**
 * The price series of the TA chart. TaChartFragment keeps one static reference and reads no member
 * of it, so the class holds nothing yet.
 */
public class PriceSeries {
}
