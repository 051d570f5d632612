/*
 * Shows quarterly EPS for the portfolio's default symbol as two pages in a ViewPager, with two
 * indicator images marking the current page. onCreateView builds epsView, and onActivityCreated
 * finds the pager and the indicators. onResume resolves the default symbol and records its market
 * kind and security type. When the tab state is main tab 2 and sub-tab 3, it clears the shared
 * pageViews list and asks epsView to load both quarterly EPS sections before attaching or
 * notifying the adapter. loadCompanyData registers updateListener and requests a quarterly EPS
 * update, and the listener repeats the same reload on the UI thread; onPause unregisters it and
 * onStop detaches the page listener.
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

public class EpsFragment extends ScreenFragment {

	public static boolean enabled = true;
	ViewPager viewPager;
	FundamentalView epsView;
	PageChangeListener pageListener;
	/**
	 * Starts at 1; onResume sets it to 0 when the default symbol cannot be found in the portfolio
	 * cache.
	 */
	int optionNumber = 1;
	PortfolioEntry company;
	FinancialStatements companyData;
	private CommodityRepository stockInfo;
	/**
	 * Static and shared by all instances: onActivityCreated resets it to Stock, onResume sets Null
	 * when the symbol is missing, and otherwise it may take the commodity's market type.
	 */
	public static SystemUtils.SecurityType currentMarketType = SystemUtils.SecurityType.Stock;
	/**
	 * Set on each resume that finds a commodity: 1 for China or Hong Kong codes, 2 for the code
	 * "US", 0 for any other.
	 */
	private int marketKind = 0;
	private boolean isSpecialMarket = false;
	/**
	 * Indicator i lights up when the pager selects position i, so the array length matches the two
	 * pages.
	 */
	ImageView[] pageIndicators = new ImageView[2];
	/**
	 * Static, so every instance shares one page list. It is cleared before each reload, and the
	 * adapter keeps this same list object rather than a copy. A destroyed screen takes its pages out.
	 */
	public static List<View> pageViews = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent nothing is inflated and epsView stays unset, a case the update
		// listener's null check covers.
		if(container == null){
			return null;
		}
		epsView = new FundamentalView(this.getActivity());
		return  inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_eps_fragment);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		currentMarketType = SystemUtils.SecurityType.Stock;

		viewPager = (ViewPager) getView().findViewById(
				AppResources.IdRes.epsPage);
		pageIndicators[0] = (ImageView) getView().findViewById(
				AppResources.IdRes.eps_page1);
		pageIndicators[1] = (ImageView) getView().findViewById(
				AppResources.IdRes.eps_page2);

		// The black background pairs with the white paints the row views switch to for the same
		// product.
		if (Quadetec.isTrendProduct())
			getView().findViewById(AppResources.IdRes.fundamental).setBackgroundColor(Color.BLACK);
		
		// One instance is kept so the remove and add calls in onResume and onStop act on the same
		// object.
		pageListener = new PageChangeListener();
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.d("come", "onresume");
        isSpecialMarket = false;
        // The default item is released and read again; if the portfolio cache lacks it,
        // setMainIndex is tried once before the second check.
        PortfolioManager.releaseDefaultItem();
        String sym = PortfolioManager.getDefaultItem();
        if(!PortfolioManager.cacheBySymbol.containsKey(sym)){
            PortfolioManager.setMainIndex(sym);
        }
        // Still missing, so the fragment resets its state and returns before any pager setup, and
        // no adapter is attached on this path.
        if(!PortfolioManager.cacheBySymbol.containsKey(sym)){
            companyData = null;
            optionNumber = 0;
            currentMarketType = SystemUtils.SecurityType.Null;
            return;
        }
        CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(sym);
        if(stockInfo == null){
            return;
        }
        String market = stockInfo.getCode();
        if(SystemUtils.isHongKongMarket(market)){
            isSpecialMarket = true;
        }

        if(SystemUtils.isChinaMarket(market) || SystemUtils.isHongKongMarket(market)){
            marketKind = 1;
        } else if(market.equals("US")){
            marketKind = 2;
        } else {
            marketKind = 0;
        }
        // The type is refreshed when it changed or when the last one was Stock or Future; any
        // other unchanged type is kept.
        SystemUtils.SecurityType lastMarketType = currentMarketType;
        if(lastMarketType != stockInfo.getMarket() || lastMarketType == SystemUtils.SecurityType.Stock || lastMarketType == SystemUtils.SecurityType.Future){
            currentMarketType = stockInfo.getMarket();
            if(currentMarketType == SystemUtils.SecurityType.Stock){
                if(lastMarketType == SystemUtils.SecurityType.Stock){
                    if(optionNumber > 0){
                        int lastOptionNum = optionNumber;
                    }
                }
            }
        }
        company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        companyData = company.detail;
        // Pages are rebuilt only while the tab state selects main tab 2, sub-tab 3; otherwise the
        // existing list is left untouched.
        if (TabFragment.mainTab == 2 && TabFragment.subTab == 3) {
            pageViews.clear();
            // Passes page index 0, then 1, to loadSection for the quarterly EPS section, one call
            // per pager page.
            for (int i = 0; i < 2; i++) {
                switch (i) {
                    case 0:
                        epsView.loadSection(FundamentalView.Section.Quarterly_EPS
                                .ordinal(), 0);
                        break;
                    case 1:
                        epsView.loadSection(FundamentalView.Section.Quarterly_EPS
                                .ordinal(), 1);
                        break;
                }
            }
            // Because getItemPosition returns POSITION_NONE, this notify makes the pager destroy
            // and re-instantiate every page.
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
        }

        SystemUtils.isHongKongMarket(market);

        // The adapter is made once around the shared list itself, so later clears and reloads
        // reach it through notifyDataSetChanged alone.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new EpsPagerAdapter(pageViews));
        }
        // Removing before adding keeps repeated resumes from registering the listener twice.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setCurrentItem(0);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// With the listener cleared, quarterly EPS replies arriving while paused no longer reach
		// this fragment.
		FinancialStatements.setListener(null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		viewPager.removeOnPageChangeListener(pageListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This screen's pages leave the shared list, so it keeps no destroyed activity alive.
		for (int i = 0; viewPager != null && i < viewPager.getChildCount(); i++)
			pageViews.remove(viewPager.getChildAt(i));
	}

	/**
	 * Does nothing when the default symbol has no cached entry; the listener is set before the
	 * request so the reply can reach it.
	 */
	public void loadCompanyData() {
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if (company == null) {
			return;
		}

		FinancialStatements.setListener(updateListener);
		FinancialStatements.requestUpdate(company,
				FinancialStatements.BrokerUpdateType.QUARTERLY_EPS);
	}

	// Rebuilds the quarterly EPS pages when data for the shown company arrives.
	FinancialStatements.BrokerListener updateListener = new FinancialStatements.BrokerListener() {

		@Override
		public void onUpdate(PortfolioEntry company,
				final FinancialStatements.BrokerUpdateType reason) {
			Log.d("come", "update company" + (company == EpsFragment.this.company));
			Log.d("come", "OptionNumber ="+optionNumber);
			final int fa_company = reason.ordinal();
			final int pi;

			// Compared by reference, so only the entry object held in company triggers a reload.
			if (company == EpsFragment.this.company) {
				pi = 0;
				Log.d("come", "update pi = " + pi);
			} else {
				return;
			}

			Activity activity = getActivity();
			if (activity == null) {
				return;
			}

			// Page views are rebuilt only on the UI thread, hence the post.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("come", "fa_company ="+fa_company);
					if(epsView==null)
						return;
					// Only a QUARTERLY_EPS update rebuilds the pages; other reasons are ignored.
					if (fa_company == FinancialStatements.BrokerUpdateType.QUARTERLY_EPS
							.ordinal()) {
						pageViews.clear();
						for (int i = 0; i < 2; i++) {
							switch (i) {
							case 0:
								epsView.loadSection(
										FundamentalView.Section.Quarterly_EPS
												.ordinal(), 0);
								break;
							case 1:
								epsView.loadSection(
										FundamentalView.Section.Quarterly_EPS
												.ordinal(), 1);
								break;

							}
						}
						if (viewPager != null && viewPager.getAdapter() != null) {
							viewPager.getAdapter().notifyDataSetChanged();
						}
					}
				}
			});

		}
	};

	/**
	 * The selected position gets menupagebt_down and every other indicator menupagebt_up; a
	 * position of 2 or more leaves both up.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < pageIndicators.length; ++i) {
				if (i == position) {
					pageIndicators[i].setImageDrawable(getResources()
							.getDrawable(AppResources.DrawableRes.menupagebt_down));
				} else {
					pageIndicators[i].setImageDrawable(getResources()
							.getDrawable(AppResources.DrawableRes.menupagebt_up));
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Holds the list by reference, so getCount follows the list's live size.
	 */
	public class EpsPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		List<View> pages;

		public EpsPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so after recreation the pages come only from
			// the next reload.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}

}
