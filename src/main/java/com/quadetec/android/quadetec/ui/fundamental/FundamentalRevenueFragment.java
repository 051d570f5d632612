/*
 * Shows historic revenue for the default portfolio item as pages in a ViewPager with dot
 * indicators. onResume resolves the default item the same way FundamentalMainPlusFragment does,
 * then calls loadRevenue. On main tab 2, sub tab 1, loadRevenue subscribes updateListener to
 * HISTORIC_REVENUE updates, loads the revenue section for one or two pages and attaches the pager
 * adapter over the static pageViews list. When an update arrives for the current company, the
 * listener reloads those pages on the UI thread. refreshRevenue repeats the subscription and
 * loading without checking the tabs, and onPause unregisters the listener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class FundamentalRevenueFragment extends ScreenFragment {
	public Activity activity;
	PortfolioEntry company;
	FinancialStatements dataRequester;
	private CommodityRepository stockInfo;
	private int savedRequestId ;
	private static int lastRequestId ;
	int optionNumber = 1;
	FundamentalView revenueChart;
	TextView dayText;
	private int pageCount;
	ViewPager viewPager;
	/**
	 * One dot per page; updateDots and onPageSelected both walk this fixed pair.
	 */
	ImageView[] pageDots = new ImageView[2];
	/**
	 * Static and cleared in place rather than replaced, so an adapter built over it keeps seeing
	 * its current contents.
	 */
	public static List<View> pageViews = new ArrayList<View>();
	/**
	 * Static, separate from FundamentalMainPlusFragment's field of the same name, and reset to
	 * Stock on each activity creation.
	 */
	public static SystemUtils.SecurityType symbolType = SystemUtils.SecurityType.Stock;
	private int marketType = 0;
	private boolean marketFlag = false;
	public static boolean autoLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) return null;
		return this.inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_revenue_fragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = this.getActivity();
		this.stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		this.dayText=(TextView) this.getActivity().findViewById(AppResources.IdRes.dayText);
		viewPager=(ViewPager) this.getActivity().findViewById(AppResources.IdRes.revePage);
		revenueChart = new FundamentalView(getActivity());
		// Trend products get a black background behind the pager.
		if(Quadetec.isTrendProduct()){
			RelativeLayout rel_page = (RelativeLayout) activity.findViewById(AppResources.IdRes.rel_page);
			rel_page.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		this.symbolType = SystemUtils.SecurityType.Stock;

		pageDots[0] = (ImageView) getActivity().findViewById(AppResources.IdRes.reve_page1);
		pageDots[1] = (ImageView) getActivity().findViewById(AppResources.IdRes.reve_page2);
		Log.d("ss", "before setcontent");
		Log.d("ss", "out aftercontent");

	}

	public void loadRevenue() {
		this.company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		// Precondition: the default item is in the cache, as onResume checks before calling;
		// company is dereferenced directly.
		dataRequester = company.detail;
		
		if(TabFragment.mainTab == 2){
			revenueChart.setVisibility(View.VISIBLE);
			this.optionNumber = 1;
			switch (TabFragment.subTab) {
			case 1:
				pageViews.clear();
				FinancialStatements.setBrokerListener(updateListener);
				FinancialStatements.subscribeUpdate(company, FinancialStatements.BrokerUpdateType.HISTORIC_REVENUE);
				lastRequestId = 6;
				// Example: a Q98F product gets one page and no dots; otherwise it gets two pages
				// and two dots.
				if(Quadetec.isQ98FProduct())
					pageCount = 1;
				else
					pageCount = 2;
				updateDots(pageCount);
				// The page index becomes the second argument of loadSection, so pages 0 and 1 load
				// the same section with different sub indices.
				for(int i=0;i<pageCount;i++){
					switch(i){
					case 0:
						revenueChart.loadSection(FundamentalView.Section.Revenues_In_Millions.ordinal(), 0);
						break;
					case 1:
						revenueChart.loadSection(FundamentalView.Section.Revenues_In_Millions.ordinal(), 1);
						break;
					default:
						break;
					}
				}
				// The adapter is created only once; later loads reuse it over the same pageViews
				// list.
				if(viewPager.getAdapter()==null){
					viewPager.setAdapter(new RevenuePagerAdapter(pageViews));
				}
				// Each call installs a new page-change listener in place of the previous one.
				viewPager.setOnPageChangeListener(new RevenuePageChangeListener());
				// Each load starts back at the first page.
				viewPager.setCurrentItem(0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("come","onresume");
		marketFlag = false;
		PortfolioManager.releaseDefaultItem();
		String id = PortfolioManager.getDefaultItem();
		if ( ! PortfolioManager.cacheBySymbol.containsKey(id))
			PortfolioManager.setMainIndex(id);
		
		// When the id is still not cached after setMainIndex, the request state is cleared, the
		// type is set to Null and no revenue is loaded.
		if ( ! PortfolioManager.cacheBySymbol.containsKey(id)) {
			dataRequester = null;
			optionNumber = 0;
			symbolType = SystemUtils.SecurityType.Null;
			return;
		}

		CommodityRepository cmdi = CommodityRepository.cache.getCommodity(id);
		if(cmdi == null){
			return;
		}else{
			String thisid = cmdi.getCode();
			if(SystemUtils.isHongKongMarket(thisid))
				marketFlag = true;
			// marketFlag marks Hong Kong codes only; marketType is 1 for China or Hong Kong, 2 for
			// the code "US", else 0.
			if(SystemUtils.isChinaMarket(thisid)||SystemUtils.isHongKongMarket(thisid))
				marketType = 1;
			else if(thisid.equals("US"))
				marketType = 2;
			else
				marketType = 0;
		}

		SystemUtils.SecurityType oldSymbolType = symbolType;
		if (symbolType != cmdi.getMarket() || oldSymbolType == SystemUtils.SecurityType.Stock || oldSymbolType == SystemUtils.SecurityType.Future) {
			symbolType = cmdi.getMarket();
			if (symbolType == SystemUtils.SecurityType.Stock) {
				if (oldSymbolType == SystemUtils.SecurityType.Stock && optionNumber > 0) {
					int currentOption = optionNumber;
				}
			}
		}

		// Updating company before loadRevenue keeps updateListener's identity check in step with
		// the current default item.
		if (company != PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem()))
			company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		loadRevenue();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ss","revenue on pause");
		FinancialStatements.setBrokerListener(null);
		savedRequestId = lastRequestId;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	FinancialStatements.BrokerListener updateListener = new FinancialStatements.BrokerListener() {
		public void onUpdate(final PortfolioEntry item, FinancialStatements.BrokerUpdateType pageType) {
			// pageType is not final, so its name is copied into a final local that the Runnable
			// can read.
			final String typeName = pageType.name();
			Log.d("come", "update company"+(item == company));
			Log.d("come", "OptionNumber =" +optionNumber);
			if (item == company) {
				Log.d("come", "update pi = 0");
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.d("come", "fa_company ="+lastRequestId);
						// Only HISTORIC_REVENUE updates reload the pages; other types are ignored.
						if(typeName.equals("HISTORIC_REVENUE")){
							if(Quadetec.isQ98FProduct())
								pageCount = 1;
							else
								pageCount = 2;
							updateDots(pageCount);
							for(int i=0;i<pageCount;i++){
								switch(i){
								case 0:
									revenueChart.loadSection(FundamentalView.Section.Revenues_In_Millions.ordinal(), 0);
									break;
								case 1:
									revenueChart.loadSection(FundamentalView.Section.Revenues_In_Millions.ordinal(), 1);
									break;
								default:
									break;
								}
							}
						}
					}});
			}
		}
	};
	/**
	 * Pages are the views themselves: instantiateItem adds the view and returns it as the key,
	 * which is why isViewFromObject compares identity and destroyItem removes that same view.
	 */
	public class RevenuePagerAdapter extends PagerAdapter{
		List<View> pages = null;
		public RevenuePagerAdapter(List<View> views){
			pages = views;
		}
		@Override
		public int getCount() {
			// pages is the list passed in, not a copy, so the count tracks pageViews.
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved, so restoreState has nothing to
			// restore.
			return null;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
	/**
	 * Hides both dots, then shows the first pageCount of them unless there is only one page;
	 * pageCount must not exceed the two dots. Example: 2 shows both, 1 shows none.
	 */
	private void updateDots(int pageCount){
		for(int i = 0;i<pageDots.length;i++){
			pageDots[i].setVisibility(View.GONE);
		}
    	if(pageCount!=1){
	    	for(int i =0;i<pageCount;i++){
	    		pageDots[i].setVisibility(View.VISIBLE);
	    	}
    	}
    }
	public class RevenuePageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {
			// Example: position 1 gives dot 1 the down image and dot 0 the up image.
			for(int id = 0; id<pageDots.length;id++){
				if(id == position){
					pageDots[id].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_down));
				}else{
					pageDots[id].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_up));
				}
			}
		}
	}
	/**
	 * Unlike loadRevenue, ignores the tab state and leaves lastRequestId and the current page
	 * alone; returns early when the default item is not cached and skips the pager work while
	 * revenueChart is null.
	 */
	public void refreshRevenue(){
		this.company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if(company==null) return ;
		FinancialStatements.setBrokerListener(updateListener);
		FinancialStatements.subscribeUpdate(company, FinancialStatements.BrokerUpdateType.HISTORIC_REVENUE);
		if(revenueChart != null){
			pageViews.clear();
			if(Quadetec.isQ98FProduct())
				pageCount = 1;
			else
				pageCount = 2;
			updateDots(pageCount);
			for(int i=0;i<pageCount;i++){
				switch(i){
				case 0:
					revenueChart.loadSection(FundamentalView.Section.Revenues_In_Millions.ordinal(), 0);
					break;
				case 1:
					revenueChart.loadSection(FundamentalView.Section.Revenues_In_Millions.ordinal(), 1);
					break;
				default:
					break;
				}
			}
			if(viewPager.getAdapter()==null){
				viewPager.setAdapter(new RevenuePagerAdapter(pageViews));
			}
			viewPager.setOnPageChangeListener(new RevenuePageChangeListener());
		}
	}
}
