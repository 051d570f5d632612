/*
 * Configures the shared chart fragment as a fixed daily chart with no toolbar. When the activity
 * is created it forces the daily period, hides the toolbar, drops the commodity-change listener
 * and turns on trend-line labels. It keeps its chart settings in its own preferences file. For the
 * trend product, restored settings are then overridden with the trend sub-chart indicator,
 * candlestick style and daily period.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.trend.TrendSettings;

public class DivergenceTaFragment extends TaChartFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The host activity and the daily period are set before calling the superclass, so they
		// are already in place during its setup.
		hostActivity = getActivity();
		TabFragment.period = Period.DAILY;
		super.onActivityCreated(savedInstanceState);
		// Hide the toolbar.
		toolbarLayout.setVisibility(View.GONE);
		// Remove the commodity change listener.
		upDownView.setOnCommodityChangedListener(null);
		FragmentTabActivity.fragmentsEnabled = false;
		trendlinechart.showLabels = true;
		}
	
	@Override
    public void setDateScale(TextSize size, boolean enabled) {
		super.setDateScale(size, enabled);
    	
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void refreshChart() {
		// Bar spacing is fixed at 1 before the superclass redraws.
		barSpacing = 1;
		super.refreshChart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	// Restore settings
	@Override
	public void restoreChartSettings() {
		super.restoreChartSettings();
		if (Quadetec.isTrendProduct()) {
			// valueOf throws IllegalArgumentException if the stored chart type is not a constant
			// of IndicatorType.
			subChart1.setBranch2(SubChart.IndicatorType.valueOf(TrendSettings.getchartType()));
			mainChart.setChartStyle(TrendLineView.ChartStyle.CANDLESTICK);
			// Force daily data for the trend product.
			period = Period.valueOf(Period.DAILY.name());			
		} 
	}
	
	@Override
	public SharedPreferences getPrefs() {
		// This file name keeps this screen's chart settings apart from other chart screens.
		return hostActivity.getSharedPreferences("divergenceTaChart", Context.MODE_PRIVATE);
	}
	
}
