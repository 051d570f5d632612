/*
 * Shows US dividend and split data as two pager pages with indicator dots. onResume finds the
 * default portfolio symbol and, if the fragment is visible, loads both Dividend_US pages,
 * registers a broker listener and requests DIVIDEND_SPLIT updates. When that update arrives, the
 * listener reloads both pages on the UI thread and shows a toast if no splits came back. onPause
 * clears the listener, onStop detaches the page listener, and refreshData repeats the load for the
 * current symbol.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerListener;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class DividendUsFragment extends ScreenFragment{
	private CommodityRepository companyInfo;
	FinancialStatements dividendManager;
	/**
	 * Static and shared by every instance; reset to Stock in onActivityCreated and set to Null
	 * when onResume finds no cached entry.
	 */
	public static SecurityType marketType = SecurityType.Stock;
	int optionNumber = 1;
	PortfolioEntry company;
	FundamentalView dividendView;
	PageViewAdapter pagerAdapter;
	/**
	 * Created once in onActivityCreated, so onResume can remove this same instance before adding
	 * it again.
	 */
	PageChangeListener pageListener;
	ViewPager usPager;
	public static List<View> pageViews = new ArrayList<View>();
	
	/**
	 * Does not compare the entry with company, so an update for any entry is handled; only
	 * DIVIDEND_SPLIT triggers any work.
	 */
	BrokerListener updateListener = new BrokerListener() {
		
		@Override
		public void onUpdate(final PortfolioEntry entry, final BrokerUpdateType updateType) {
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(dividendView == null) {
						return;
					}
					// Both Dividend_US pages, index 0 and 1, are rebuilt after the shared list is
					// cleared; a split list of size 0 then brings up the no-data toast.
					if(updateType.ordinal() == BrokerUpdateType.DIVIDEND_SPLIT.ordinal()) {
						pageViews.clear();
						dividendView.loadSection(FundamentalView.Section.Dividend_US.ordinal(), 0);
						dividendView.loadSection(FundamentalView.Section.Dividend_US.ordinal(), 1);
						if (company.detail.getDividendSplits().getItems().size() == 0) {
							ToastHelper.showToast(
									activity,
									activity.getString(R.string.server_respond_no_data));
						}
						
					}
					
				}
			});
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		return inflateAndWrap(inflater, container, R.layout.layout_dividends_fragment_us);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		companyInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		dividendView = new FundamentalView(getActivity());


		marketType = SecurityType.Stock;
		
		// These views come from the fragment's own inflated layout through getView(), so
		// onCreateView must have returned a view.
		usPager = (ViewPager) getView().findViewById(R.id.dividends_Page);
		pageDots[0] = (ImageView) getView().findViewById(R.id.dividends_page1);
		pageDots[1] = (ImageView) getView().findViewById(R.id.dividends_page2);
		// Trend builds paint the pager and the dot row black.
		if(Quadetec.isTrendProduct()) {
			getView().findViewById(R.id.dividends_Page).setBackgroundColor(Color.BLACK);
			getView().findViewById(R.id.linear_page).setBackgroundColor(Color.BLACK);
		}
		pageListener = new PageChangeListener();
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("come","onresume");
		PortfolioManager.releaseDefaultItem();
		String symbol = PortfolioManager.getDefaultItem();
		// A missing symbol gets one setMainIndex attempt; a second miss clears the state and
		// returns before anything loads.
		if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
			PortfolioManager.setMainIndex(symbol);
		}
		if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
			dividendManager = null;
			optionNumber = 0;
			marketType = SecurityType.Null;
			return ;
		}

		CommodityRepository symInfo = CommodityRepository.cache.getCommodity(symbol);
		if (symInfo == null) {
			return ;
		}
		// A fragment that is not visible skips loading and listener registration, so no updates
		// are requested while it is hidden.
		if(!isVisible()) {
			return ;
		}
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		// The pages are loaded at once here and again when the DIVIDEND_SPLIT update arrives
		// through the listener.
		pageViews.clear();
					dividendView.loadSection(FundamentalView.Section.Dividend_US.ordinal(), 0);
					dividendView.loadSection(FundamentalView.Section.Dividend_US.ordinal(), 1);
					FinancialStatements.setBrokerListener(updateListener);
					FinancialStatements.loadBrokerUpdates(company,BrokerUpdateType.DIVIDEND_SPLIT);
						// The adapter is made once and keeps its reference to the static pageViews
						// list across resumes.
						if (usPager.getAdapter() == null) {
							pagerAdapter = new PageViewAdapter(pageViews);
							usPager.setAdapter(pagerAdapter);
						}
					
						// Removing before adding keeps the single pageListener from being
						// registered twice over repeated resumes; the pager then goes back to the
						// first page.
						usPager.removeOnPageChangeListener(pageListener);
						usPager.addOnPageChangeListener(pageListener);
						usPager.setCurrentItem(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops broker updates from being handled while paused; onResume sets the listener again.
		FinancialStatements.setBrokerListener(null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the add in onResume.
		usPager.removeOnPageChangeListener(pageListener);
	}
	
	/**
	 * Two dots for the two Dividend_US pages.
	 */
	ImageView[] pageDots = new ImageView[2];
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Example: selecting position 0 marks dot 0 as down and dot 1 as up.
			for(int i = 0; i < pageDots.length;i++){
				if(i == position){
				pageDots[i].setImageDrawable(getResources().getDrawable(R.drawable.menupagebt_down));
				}else 
					pageDots[i].setImageDrawable(getResources().getDrawable(R.drawable.menupagebt_up));
			}			
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

	}

	/**
	 * Uses each page's view as its own key, and getCount follows the current size of the shared
	 * list.
	 */
	public class PageViewAdapter extends PagerAdapter {

		List<View> pageViews;

		public PageViewAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		/**
		 * Removes the view that is now at pos in the list, not the object passed in.
		 */
		@Override
		public void destroyItem(View view, int pos, Object object) {
			((ViewPager) view).removeView(pageViews.get(pos));
		}

		/**
		 * No pager state is saved, so restoreState has nothing to apply.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}


		@Override
		public void startUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

	}
	/**
	 * Unlike onResume, it skips the visibility check and leaves the pager's adapter, listener and
	 * current page as they are; nothing happens before onActivityCreated or when the symbol has no
	 * cached entry.
	 */
	public void refreshData() {
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if (company == null) return;
		if (this.dividendView != null) {
			FinancialStatements.setBrokerListener(updateListener);
			FinancialStatements.loadBrokerUpdates(this.company,
					BrokerUpdateType.DIVIDEND_SPLIT);
			pageViews.clear();
			dividendView.loadSection(FundamentalView.Section.Dividend_US.ordinal(), 0);
			dividendView.loadSection(FundamentalView.Section.Dividend_US.ordinal(), 1);
		}
	}

}
