/*
 * A stripped-down daily chart fragment. On activity creation it hides the toolbar, removes the
 * trend chart's touch listener and the commodity-change listener, and sets atEnd. Its settings
 * live in their own preferences file. Leaving zoom only clears the pending redraw flag and the
 * zoom mode, ignoring the prefs argument.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;

public class SimpleTaFragment extends TaChartFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		hostActivity = getActivity();
		TabFragment.period = Period.DAILY;
		super.onActivityCreated(savedInstanceState);
		// Hide the toolbar.
		toolbarLayout.setVisibility(View.GONE);
		trendChart.setOnTouchListener(null);
		upDownView.setOnCommodityChangedListener(null);
		FragmentTabActivity.fragmentsEnabled = false;
		atEnd = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void refreshChart() {
		barSpacing = 1;
		super.refreshChart();
	}
	
	@Override
	public void refreshCharts() {
		// Refreshing requests fresh stock data, then redraws the sub charts.
		requestStockData();
		
		refreshSubCharts();
	}

	@Override
	public SharedPreferences getPrefs() {
		return hostActivity.getSharedPreferences("simpleTaChart", Context.MODE_PRIVATE);
	}

	@Override
	public void exitZoom(boolean prefs) {
		pendingRedraw = false;
		mainChart.setZoomMode(false);
	}


}
