/*
 * Shows a stock's dividend data as pages in a ViewPager with two indicator dots. On resume it
 * finds the default portfolio symbol and records its market and region. Only when the main tab and
 * sub tab are both 2 does it register a broker listener, request seven kinds of dividend-related
 * updates and load two sections into the FundamentalView. As each update arrives for the current
 * company, the listener reloads the matching section on the UI thread, and onPause detaches it.
 * refreshData repeats the load for whatever symbol is current.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class DividendFragment extends ScreenFragment{
	private CommodityRepository companyInfo;
	FinancialStatements dividendManager;
	/**
	 * Static, so it is shared by every instance and outlives the fragment; onActivityCreated
	 * resets it to Stock and onResume sets it to Null when the symbol cannot be found.
	 */
	public static com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType marketType = com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Stock;
	/**
	 * Starts at 1 and drops to 0 when onResume finds no cached entry for the default symbol; it is
	 * read only while choosing the market type.
	 */
	int optionNumber = 1;
	/**
	 * Portfolio entry whose updates the listener reacts to; it is compared by reference, so an
	 * update for a different entry object is ignored.
	 */
	PortfolioEntry company;
	public static boolean enabled = true;
	FundamentalView infoView;
	LinearLayout pageLayout;
	ViewPager pager;
	/**
	 * Static list of pages shown by the pager; the adapter keeps a reference to this same list, so
	 * clearing it in onResume or refreshData changes what the pager counts without replacing the
	 * adapter.
	 */
	public static List<View> pageViews = new ArrayList<View>();
	// 2 = US, 1 = China or Hong Kong, 0 = other markets
	private int regionType = 0;
	/**
	 * True only while the current symbol is on the Hong Kong market; reset to false at the start
	 * of every onResume.
	 */
	private boolean indexFlag = false;
	/**
	 * Reloads the FundamentalView section that shows the data named by each broker update, moving
	 * to the UI thread before touching any view.
	 */
	BrokerListener updateListener = new BrokerListener() {
		
		@Override
		public void onUpdate(final PortfolioEntry entry, BrokerUpdateType updateType) {
			Log.d("come", "update company"+ (entry == company));
			Log.d("come", "OptionNumber =" + optionNumber);
			// The ordinal is captured in a final local so the Runnable below can read it;
			// comparing ordinals gives the same result as comparing the enum constants.
			final int type = updateType.ordinal();
			if(entry == company ) {
				Log.d("come", "update pi = 0");
				final Activity activity = getActivity();
				// A detached fragment has no activity, so the update is dropped instead of posted.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("come", "fa_company =" + type);
						// infoView is created in onActivityCreated, so updates that arrive earlier
						// are ignored.
						if(infoView == null) {
							return;
						}
						// Historic dividends and annual EPS feed the split section; for example, a
						// HISTORIC_DIVIDENDS update reloads Dividend_Split only.
						if(type == BrokerUpdateType.HISTORIC_DIVIDENDS.ordinal() || type == BrokerUpdateType.ANNUAL_EPS.ordinal()) {
							infoView.loadSection(FundamentalView.Section.Dividend_Split.ordinal(), 0);
						}
						// The five *_NEW date and tax types feed the info section; any other
						// update type reloads nothing.
						if(type == BrokerUpdateType.CAPITAL_INCREMENT_NEW.ordinal()
								|| type == BrokerUpdateType.EX_DIVIDEND_DATES_NEW.ordinal()
								|| type == BrokerUpdateType.EX_RIGHT_DATES_NEW.ordinal()
								|| type == BrokerUpdateType.MEETING_DATES_NEW.ordinal()
								|| type == BrokerUpdateType.TAX_CREDIT_NEW.ordinal()) {
							infoView.loadSection(FundamentalView.Section.Dividend_Info.ordinal(), 0);
						}
						
						
					}
				});
				
				
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container there is nowhere to attach a view, so none is created.
		if (container == null) {
			return null;
		}
		// In non-trend builds the activity's page-dot row is made visible; trend builds leave it
		// as it is.
		if(!Quadetec.isTrendProduct()) {
			pageLayout = (LinearLayout) getActivity().findViewById(R.id.linear_page);
			pageLayout.setVisibility(View.VISIBLE);
		}
		return inflateAndWrap(inflater, container, R.layout.layout_dividend_fragment);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up once here; onResume does its own lookup into a local and does not update this
		// field.
		companyInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		// The pager and the dots are found in the activity's view hierarchy, not in this
		// fragment's own view.
		pager = (ViewPager) getActivity().findViewById(R.id.dividendPage);
		infoView = new FundamentalView(getActivity());


		marketType = SecurityType.Stock;
		
		// Both entries must be filled before a page is selected, because onPageSelected
		// dereferences each of them.
		pageDots[0] = (ImageView) getActivity().findViewById(R.id.dividend_page1);
		pageDots[1] = (ImageView) getActivity().findViewById(R.id.dividend_page2);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("come","onresume");
		indexFlag = false;
		// The default item is released and read again, so a symbol change since the last resume is
		// picked up.
		PortfolioManager.releaseDefaultItem();
		String symbol = PortfolioManager.getDefaultItem();
		// If the symbol is not cached, setMainIndex is tried once and the cache is checked again;
		// a second miss resets the state and returns.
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
		
		// Without commodity info the market cannot be classified, so the fragment keeps its
		// previous state.
		if (symInfo == null) {
			return ;
		}
		String marketCode = symInfo.getCode();
		if(SystemUtils.isHongKongMarket(marketCode)) {
			indexFlag = true;
		}
		// Example: the code "US" gives regionType 2, a China or Hong Kong code gives 1, and any
		// other code gives 0.
		if(!SystemUtils.isChinaMarket(marketCode) && !SystemUtils.isHongKongMarket(marketCode)){
			if(marketCode.equals("US")) {
				regionType = 2;
			} else {
				regionType = 0;
			}
		} else {
			regionType = 1;
		}
		SecurityType temp = marketType;
		// When this test fails, marketType already equals the symbol's market, so after this block
		// marketType always equals symInfo.getMarket().
		if (marketType != symInfo.getMarket() || marketType == SecurityType.Stock 
				|| marketType == SecurityType.Future) {
			marketType = symInfo.getMarket();
			if (marketType == SecurityType.Stock) {
				if (temp == SecurityType.Stock) {
					if (optionNumber > 0) {
						temp = marketType;
					}
				}
			} else if (marketType == SecurityType.Index || marketType == SecurityType.MarketIndex) {
			} else if (marketType == SecurityType.Warrant) {
				temp = marketType;
			} else if (marketType == SecurityType.Future) {

				temp = marketType;
			}
		}
		// The cached entry's detail becomes the dividendManager for this symbol.
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		dividendManager = company.detail;
		// Loading happens only when the main tab and its sub tab are both 2; otherwise the symbol
		// state is updated but nothing new is shown.
		if(TabFragment.mainTab == 2 && TabFragment.subTab == 2) {
					// The listener is set before the updates are requested, so the responses can
					// reach it.
					FinancialStatements.setBrokerListener(updateListener);
					FinancialStatements.loadBrokerUpdates(company, BrokerUpdateType.CAPITAL_INCREMENT_NEW, BrokerUpdateType.EX_DIVIDEND_DATES_NEW, BrokerUpdateType.EX_RIGHT_DATES_NEW
							, BrokerUpdateType.MEETING_DATES_NEW, BrokerUpdateType.TAX_CREDIT_NEW, BrokerUpdateType.HISTORIC_DIVIDENDS , BrokerUpdateType.ANNUAL_EPS);
					// The shared page list is emptied before both sections load; the adapter is
					// created only on the first pass, and later passes reuse it over the same
					// list.
					pageViews.clear();
						infoView.loadSection(FundamentalView.Section.Dividend_Info.ordinal(), 0);
						infoView.loadSection(FundamentalView.Section.Dividend_Split.ordinal(), 0);
						if (pager.getAdapter() == null) {
							pager.setAdapter(new PageViewAdapter(pageViews));
						}
						// A new PageChangeListener replaces the previous one on every pass.
						pager.setOnPageChangeListener(new PageChangeListener());
		}
		SystemUtils.isHongKongMarket(marketCode);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears the listener set in onResume or refreshData, so broker updates are not handled
		// while the fragment is paused.
		FinancialStatements.setBrokerListener(null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * One indicator dot per page, filled in onActivityCreated.
	 */
	ImageView[] pageDots = new ImageView[2];
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Example: position 1 shows dot 0 as up and dot 1 as down; a position of 2 or more
			// leaves both dots up.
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
	 * Serves the views of the given list as pages, using each view itself as its page key.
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
		
		/**
		 * Adds the list's view at this position to the pager and returns that same view, which
		 * isViewFromObject then matches by identity.
		 */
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
		 * Returning null means no adapter state is saved or restored.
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
	 * Reloads data for the current default symbol without onResume's tab check; it does nothing
	 * before onActivityCreated has created infoView or when the symbol has no cached entry.
	 */
	public void refreshData() {
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if (company == null) return;
		if (infoView != null) {
			FinancialStatements.setBrokerListener(updateListener);
			FinancialStatements.loadBrokerUpdates(company, BrokerUpdateType.CAPITAL_INCREMENT_NEW, BrokerUpdateType.EX_DIVIDEND_DATES_NEW, BrokerUpdateType.EX_RIGHT_DATES_NEW
					, BrokerUpdateType.MEETING_DATES_NEW, BrokerUpdateType.TAX_CREDIT_NEW, BrokerUpdateType.HISTORIC_DIVIDENDS , BrokerUpdateType.ANNUAL_EPS);
			pageViews.clear();
			infoView.loadSection(FundamentalView.Section.Dividend_Info.ordinal(), 0);
			infoView.loadSection(FundamentalView.Section.Dividend_Split.ordinal(), 0);
			if (pager.getAdapter() == null) {
				pager.setAdapter(new PageViewAdapter(pageViews));
			}
			pager.setOnPageChangeListener(new PageChangeListener());
		}
	}
	
	
}
