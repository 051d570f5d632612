/*
 * Shows a three-page swipeable analysis view, a chart and a period button that opens a
 * day-selection screen. onActivityCreated finds the views through the host activity, creates a
 * FundamentalBroker and calls loadPages. loadPages clears the static pages list, calls showContent
 * for positions 0 to 2, then wraps that same list in an AnalysisPagerAdapter. onResume calls
 * refreshPages only for one tab combination; it repeats the fill and notifies the existing
 * adapter. The chart, the button and the page list are static, so the static updateChart works
 * only after onActivityCreated has assigned analysisChart.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerDailySummary.BrokerDailyItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class MainAnalysisFragment extends com.quadetec.android.quadetec.ScreenFragment {
	private int pageCount;
	public Activity activity;
	public static int loadCount;
	TextView dayText;
	public static int pageGroup, pageSlot , selectedSlot;
	int optionNumber = 1;
	
	/**
	 * Static defaults, so every instance and other classes read and change the same period and
	 * market selection.
	 */
	public static BrokerSelection periodType  = BrokerSelection.ONE;
	public static SecurityType marketType  = SecurityType.Stock;

	private int selectedIndex = 0;
	private boolean loaded = false;

	/**
	 * Static so that the static updateChart and getAnalysisChart can reach it; it holds the view
	 * found by the most recently created instance.
	 */
	private static MainAnalysisChart analysisChart;
	private static MainButton periodButton;
	
	public static boolean enabled = true;
	
	ViewPager pager;
	/**
	 * One indicator per pager page; pageSelected records which one is currently shown as pressed.
	 */
	ImageView[] pageIndicators = new ImageView[3];
	private boolean[] pageSelected = new boolean[3];
	
	/**
	 * Shared by reference with the adapter, so clearing and refilling this list changes what the
	 * pager displays without building a new adapter.
	 */
	public static List<View> pages = new ArrayList<View>();

	FundamentalBroker broker;

	com.quadetec.android.quadetec.data.cache.PortfolioEntry company;

	private CommodityRepository dataManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container, no view is inflated and this fragment shows nothing.
		if(container == null)
			return null;

		return inflateAndWrap(inflater, container, R.layout.layout_main_analysis_fragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("TraceLog", "MainAnalysisFragment onActivityCreated");

		super.onActivityCreated(savedInstanceState);
		activity = getActivity();

		dataManager = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

		// These lookups go through the activity, so the fragment's layout must already be attached
		// to it when this runs.
		dayText = (TextView) getActivity().findViewById(R.id.dayText);
		pager = (ViewPager) getActivity().findViewById(R.id.mainAnalyisiPage);
		broker = new FundamentalBroker(activity);
		analysisChart = (MainAnalysisChart) getActivity().findViewById(R.id.analysisChart);
		periodButton = (MainButton) getActivity().findViewById(R.id.analysisPeriod);
		periodButton.setOnClickListener(periodClickListener);
		pageIndicators[0] = (ImageView) getActivity().findViewById(R.id.analysis_page1);
		pageIndicators[1] = (ImageView) getActivity().findViewById(R.id.analysis_page2);
		pageIndicators[2] = (ImageView) getActivity().findViewById(R.id.analysis_page3);
		Log.d("ss", "before setcontent");
		loadPages();
		Log.d("ss", "out aftercontent");
	}

	public void loadPages() {
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		optionNumber = 1;
		MainAnalysisFragment.pages.clear();
		// All three indicators are made visible before any page content is requested.
		updatePageIndicator(3);
		// The switch only forwards i, so each call asks the broker for page i of the Main_Analysis
		// tab.
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				broker.showContent(FundamentalBroker.BrokerTab.Main_Analysis.ordinal(), 0);
				break;
			case 1:
				broker.showContent(FundamentalBroker.BrokerTab.Main_Analysis.ordinal(), 1);
				break;
			case 2:
				broker.showContent(FundamentalBroker.BrokerTab.Main_Analysis.ordinal(), 2);
				break;
			}
		}
		// The adapter is created once; later calls reuse it together with the list it already
		// holds.
		if (pager.getAdapter() == null) {
			pager.setAdapter(new AnalysisPagerAdapter(MainAnalysisFragment.pages));
		}
		pager.setOnPageChangeListener(new PageChangeListener());
		pager.setCurrentItem(0);
	}

	public class AnalysisPagerAdapter extends PagerAdapter {

		List<View> pages;

		public AnalysisPagerAdapter(List<View> pages) {
			super();
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is itself the key returned by instantiateItem, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return (pages.get(position));

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every
			// page; refreshPages depends on this after it refills the list.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept; pages are rebuilt from the broker instead.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}
	};

	public class PageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks only the chosen indicator as pressed; for position 1, indicator 1 gets
		 * menupagebt_down and indicators 0 and 2 get menupagebt_up.
		 */
		public void onPageSelected(int position) {
			for (int i = 0; i < pageIndicators.length; i++) {
				if (i == position) {

					pageIndicators[i].setImageDrawable(getResources().getDrawable(
							R.drawable.menupagebt_down));
					pageSelected[i] = true;
				}
				else {
					pageIndicators[i].setImageDrawable(getResources().getDrawable(
							R.drawable.menupagebt_up));
					pageSelected[i] = false;
				}

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("come", "onresume");
		// The pages are rebuilt only when the main tab is 3 and the sub tab is 8; in any other tab
		// state the existing pages stay.
		if (TabFragment.mainTab == 3) {
			if (TabFragment.subTab == 8) {
				refreshPages();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FinancialStatements.setListener((FinancialStatements.BrokerListener) null);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Hides every indicator, then shows the first number of them; a count of 1 leaves all hidden.
	 * number must not exceed 3, the array length.
	 */
	private void updatePageIndicator(int number) {
		pageCount = number;
		for (int i = 0; i < pageIndicators.length; i++) {
			pageIndicators[i].setVisibility(View.GONE);
		}
		if (pageCount != 1){
			for (int i = 0; i < pageCount; i++) {
				pageIndicators[i].setVisibility(View.VISIBLE);
			}
		}
	}

	com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerListener companyListener = new com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerListener() {
		@Override
		public void onUpdate(final PortfolioEntry c, BrokerUpdateType type) {
			Log.d("come", "update company" + (c == company));
			Log.d("come", "OptionNumber =" + optionNumber);
			// Compares by reference, so an update counts only for the exact cached entry loaded
			// into company.
			if (c == company) {
				Log.d("come", "update pi = 0");
				final Activity activity = MainAnalysisFragment.this.getActivity();
				// A detached fragment has no activity, so the update is ignored.
				if (activity == null)
					return;
				Log.d("come", "before runOnUiThread");

				activity.runOnUiThread(new Runnable() {
					public void run() {
					}
				});
				
			}
			Log.d("come", "after runOnUiThread");
		}
	};

	static public void updateChart() {
			List<BrokerDailyItem> list = new ArrayList<BrokerDailyItem>();

			Log.e("TraceLog", "BrokerBranchTradeData.getMainAnalysisTrades().items().size() = "+BrokerData.getBrokerBranchList().getCurrentBranch().size());
			// Only items whose integer count is non-zero are charted
			for(int i = 0; i < BrokerData.getBrokerBranchList().getCurrentBranch().size(); i++) {
				// The cast truncates, so if getCount returns a fraction such as 0.5 it becomes 0
				// and the item is left out.
				if((int) BrokerData.getBrokerBranchList().getCurrentBranch().get(i).getCount() != 0)
					list.add(BrokerData.getBrokerBranchList().getCurrentBranch().get(i));
			}
			analysisChart.setList(list);
			// invalidate makes the chart redraw with the new list.
			analysisChart.invalidate();
	}

	private OnClickListener periodClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The extras tell BranchDaySelection where it was opened from and that it should show
			// a calendar.
			bundle.putString("from", "MainAnalysis");
			bundle.putBoolean("needCalendar", true);
			BranchDaySelection.hideButtons = false;
			// The result goes to the host activity with request code 0, not to this fragment.
			activity.startActivityForResult(new Intent(
					activity, BranchDaySelection.class).putExtras(bundle),
					0);
		}
	};

	public static MainAnalysisChart getAnalysisChart() {
		return analysisChart;
	}

	public static MainButton getPeriodButton() {
		return periodButton;
	}

	/**
	 * Unlike loadPages, it stops when there is no cached default item or no broker, leaves the
	 * indicators and optionNumber unchanged and keeps the current page.
	 */
	public void refreshPages() {
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if (company == null)
			return;
		if (broker == null)
			return;
		MainAnalysisFragment.pages.clear();
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				broker.showContent(FundamentalBroker.BrokerTab.Main_Analysis.ordinal(), 0);
				break;
			case 1:
				broker.showContent(FundamentalBroker.BrokerTab.Main_Analysis.ordinal(), 1);
				break;
			case 2:
				broker.showContent(FundamentalBroker.BrokerTab.Main_Analysis.ordinal(), 2);
				break;
			}
		}
		if (pager.getAdapter() == null) {
			pager.setAdapter(new AnalysisPagerAdapter(MainAnalysisFragment.pages));
		} else {
			// Together with POSITION_NONE this re-creates every page from the refilled list.
			pager.getAdapter().notifyDataSetChanged();
		}
		pager.setOnPageChangeListener(new PageChangeListener());
	}

}
