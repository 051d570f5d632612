package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The market index's intraday chart on the info pager beside the price chart; the crosshair
 * (touchView) redraws it along with the price chart.
 */
public class IndexChartView extends ChartView {

	public IndexChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IndexChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexChartView(Context context) {
		super(context);
	}
}
