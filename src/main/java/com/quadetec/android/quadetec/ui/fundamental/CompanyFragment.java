/*
 * Shows a company's fundamental data as swipeable pages with dot indicators underneath.
 * onActivityCreated looks up the pager and indicator views in the activity and creates profileView
 * and fundamentalBroker. Each onResume resolves the default portfolio symbol and works out its
 * region and security type. While tab 2, sub-tab 0 is active, it registers updateListener with
 * FinancialStatements, requests the update types for the current market (US, China or other) and
 * reloads every section. updateListener then reloads one section per update that arrives, on the
 * UI thread. onPause clears the listener, and reloadData repeats the request-and-load path without
 * the tab check.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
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
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends ScreenFragment {

	// data model
	PortfolioEntry 		company;
	/**
	 * Detail of the current company, copied from company.detail; checkEmptyData reads it, and
	 * onResume sets it to null when the default symbol has no cache entry.
	 */
	FinancialStatements companyDetail;

	// view components
	ViewPager 			viewPager;
	/**
	 * One dot per page, filled from company_page1 to company_page5 as indices 0 to 4; any page
	 * count passed to updatePageIndicators must not exceed this length of 5.
	 */
	ImageView[] 		pageIndicators = new ImageView[5];
	public Activity 	activity;

	private CommodityRepository stockData;

	/**
	 * Static, so every instance shares it; it is cleared before each section load, and the adapter
	 * holds this same list object, so getCount always reports its current size.
	 */
	public static List<View> 	pageViews = new ArrayList<View>();
	FundamentalView 	profileView;
	FundamentalBroker 	fundamentalBroker;

    /**
     * Starts at 1 and drops to 0 when the default symbol is not cached; in this class it is
     * otherwise only compared and logged.
     */
    int optionNumber = 1;
    public static boolean 	autoRefresh = true;

	/**
	 * Static; onActivityCreated resets it to Stock, onResume sets it to Null when there is no
	 * cache entry and to the repository's market when the change check passes.
	 */
	public static SystemUtils.SecurityType currentMarketType = SystemUtils.SecurityType.Stock;

	TextView dayLabel;

	/**
	 * 1 for China or Hong Kong market codes, 2 for the code "US", 0 for anything else; recomputed
	 * on every resume that reaches the repository lookup.
	 */
	private int		marketRegion = 0;
	/**
	 * Cleared at the start of each onResume and set only when the market code is a Hong Kong one.
	 */
	private boolean hasSpecialListing = false;

	/**
	 * Last count given to updatePageIndicators.
	 */
	private int pageCount;
	/**
	 * One flag per page; onPageSelected leaves at most one flag true, and checkEmptyData acts only
	 * when index 4 (the fifth page) is set.
	 */
	private boolean[] pageSelected = new boolean[5];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container there is nothing to attach the layout to, so no view is
		// created.
		if(container == null){

			return null;
		}

		return inflateAndWrap(inflater, container, R.layout.layout_company_fragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept in a field because applyLayoutBackground and the empty-data toast use it outside
		// this method.
		activity = getActivity();
		
		stockData =  CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

		// These lookups go through the activity, not the fragment's root view, so they need the
		// inflated layout to already be attached.
		dayLabel = (TextView)getActivity().findViewById(R.id.dayText);
		viewPager = (ViewPager)getActivity().findViewById(R.id.companyPage);

		fundamentalBroker = new FundamentalBroker(activity);

		profileView = new FundamentalView(getActivity());
		// Resetting to Stock makes the first onResume always pass the market-type change check.
		currentMarketType= SystemUtils.SecurityType.Stock;

		pageIndicators[0] = (ImageView)getActivity().findViewById(R.id.company_page1);
		pageIndicators[1] = (ImageView)getActivity().findViewById(R.id.company_page2);
		pageIndicators[2] = (ImageView)getActivity().findViewById(R.id.company_page3);
		pageIndicators[3] = (ImageView)getActivity().findViewById(R.id.company_page4);
		pageIndicators[4] = (ImageView)getActivity().findViewById(R.id.company_page5);

		// Trend products recolor the page strip and backgrounds; onResume applies the same colors
		// again on each resume.
		if (Quadetec.isTrendProduct()){
			applyLayoutBackground();
		}

		Log.d("ss", "before setcontent");

		Log.d("ss", "out aftercontent");
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.d("come", "onresume");

		hasSpecialListing = false;
		
	    PortfolioManager.releaseDefaultItem();
	    
	    
		// Key of the default portfolio item; the cache checks and repository lookup below all use
		// it.
		String defaultKey = PortfolioManager.getDefaultItem();
		
		// If the key is not cached, setMainIndex is tried with it. The same check is then
		// repeated, and a still-missing key clears companyDetail, sets optionNumber to 0 and the
		// market type to Null, and returns before any listener is registered or request is sent.
		if(!PortfolioManager.cacheBySymbol.containsKey(defaultKey))
		{
			PortfolioManager.setMainIndex(defaultKey);
		}
		
		if (!PortfolioManager.cacheBySymbol.containsKey(defaultKey)) {
			companyDetail = null;
			optionNumber = 0;
			currentMarketType = SystemUtils.SecurityType.Null;
			return;
		}

		CommodityRepository commodityRepository = CommodityRepository.cache.getCommodity(defaultKey);
		// Returning here leaves company and companyDetail holding whatever the previous resume
		// stored.
		if(commodityRepository == null)
		{
			return;
		}
        
		String marketCode = commodityRepository.getCode();
		
		if(SystemUtils.isHongKongMarket(marketCode))
			hasSpecialListing = true;
		
		// For example, a Hong Kong code gives region 1 and sets hasSpecialListing, "US" gives 2,
		// and any other code gives 0.
		if (SystemUtils.isChinaMarket(marketCode) || SystemUtils.isHongKongMarket(marketCode))
			marketRegion = 1;
		else 
			if (marketCode.equals("US"))
			marketRegion = 2;
		else
			marketRegion = 0;

		SystemUtils.SecurityType prevMarketType = currentMarketType;
		// The block runs when the type changed, or when the previous type was Stock or Future. For
		// example, Index followed by Index skips it and the type stays Index.
		if (prevMarketType != commodityRepository.getMarket() ||
				prevMarketType == SystemUtils.SecurityType.Stock ||
				prevMarketType == SystemUtils.SecurityType.Future) {
			currentMarketType = commodityRepository.getMarket();

			if (currentMarketType == SystemUtils.SecurityType.Stock) {
				if (prevMarketType == SystemUtils.SecurityType.Stock) {
					if (optionNumber > 0)
						optionNumber = optionNumber;
				}
			} else {
				// For Index, MarketIndex and Warrant, both branches of the optionNumber test make
				// fundamentalBroker visible.
				if (currentMarketType == SystemUtils.SecurityType.Index ||
						currentMarketType == SystemUtils.SecurityType.MarketIndex ||
						currentMarketType == SystemUtils.SecurityType.Warrant) {
					if (optionNumber != 2) {
							fundamentalBroker.setVisibility(View.VISIBLE);
					}
					else
						fundamentalBroker.setVisibility(View.VISIBLE);
				}
			}
		}

		// The default item is read again here; the cache entry was confirmed present above, and
		// its detail becomes companyDetail.
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		companyDetail = company.detail;

		// subscribe company.detail for update
		if (TabFragment.mainTab == 2 &&
				TabFragment.subTab == 0) {

			// Registered before any requests go out; onPause removes it by passing null.
			FinancialStatements.setBrokerListener(updateListener);

			// US requests three profile types and loads one section. Passing a count of 1 hides
			// every dot, because a single page needs none.
			if (Quadetec.isUsMarket()) {
				FinancialStatements.requestUpdates(company,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_EPS,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE);

				pageViews.clear();
				updatePageIndicators(1);

				profileView.loadSection(FundamentalView.Section.Company_Profile.ordinal(), 0);
			}
			else
				if(Quadetec.isChinaMarket()) {
				// China requests six CN-specific update types and loads five profile sections,
				// while four indicator dots are shown.
				FinancialStatements.requestUpdates(company,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_CN,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE_CN,
						FinancialStatements.BrokerUpdateType.MAIN_PRODUCTS,
						FinancialStatements.BrokerUpdateType.BOARD_HOLDING_CN,
						FinancialStatements.BrokerUpdateType.INVESTMENT_CN,
						FinancialStatements.BrokerUpdateType.DIVIDEND_CN);

					pageViews.clear();
					updatePageIndicators(4);

					profileView.loadSection(FundamentalView.Section.Company_Profile.ordinal(), 0);
					profileView.loadSection(FundamentalView.Section.Company_Product.ordinal(), 0);
					profileView.loadSection(FundamentalView.Section.Board_Holding_Pledge.ordinal(), 0);
					profileView.loadSection(FundamentalView.Section.Investment.ordinal(), 0);
					profileView.loadSection(FundamentalView.Section.Dividend.ordinal(), 0);
				}
			else {
				// Other markets request twelve update types, show five dots, and fill sections
				// from both profileView and fundamentalBroker, including two sub-parts of the
				// holding-transfer section.
				FinancialStatements.requestUpdates(company,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_EPS,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE,

						FinancialStatements.BrokerUpdateType.BOARD_HOLDING,
						FinancialStatements.BrokerUpdateType.BOARD_PLEDGE,
						FinancialStatements.BrokerUpdateType.SHARE_HOLDERS,

						FinancialStatements.BrokerUpdateType.MAIN_PRODUCTS,

						FinancialStatements.BrokerUpdateType.HOLDER_INFO,
						FinancialStatements.BrokerUpdateType.HOLDER_TRANSFER_New,
						FinancialStatements.BrokerUpdateType.INSTITUTE_BROKER,
						FinancialStatements.BrokerUpdateType.INSTITUTE_FOREIGN,
						FinancialStatements.BrokerUpdateType.INSTITUTE_FUND);

				Log.d("ss", "company on resume");
				pageViews.clear();
				updatePageIndicators(5);

				profileView.loadSection(FundamentalView.Section.Company_Profile.ordinal(), 0);
				fundamentalBroker.showContent(FundamentalBroker.BrokerTab.Corp_and_Board_Ration.ordinal(), 0);
				fundamentalBroker.showContent(FundamentalBroker.BrokerTab.Board_Holding.ordinal(), 0);
				fundamentalBroker.showContent(FundamentalBroker.BrokerTab.Board_Pledge.ordinal(), 0);
				profileView.loadSection(FundamentalView.Section.Holders.ordinal(), 0);

				profileView.loadSection(FundamentalView.Section.Company_Product.ordinal(), 0);
				profileView.loadSection(FundamentalView.Section.Board_Member_Holding_Transfer.ordinal(), 0);
				profileView.loadSection(FundamentalView.Section.Board_Member_Holding_Transfer.ordinal(), 1);
			}
			
			// The adapter is created only once, on the first resume. Later resumes keep it, and it
			// still reads the static pageViews list that was just cleared and reloaded.
			if (viewPager.getAdapter() == null)
				viewPager.setAdapter(new CompanyPagerAdapter(pageViews));

			// A new change listener replaces the previous one on each resume.
			viewPager.setOnPageChangeListener(new CompanyPageChangeListener());

			// This does nothing unless the fifth page is currently selected; companyDetail was set
			// above, so it is non-null here.
			checkEmptyData();
		}

		if(SystemUtils.isHongKongMarket(marketCode)){
		}
		
		if (Quadetec.isTrendProduct()){
			applyLayoutBackground();
		}
	}

	/**
	 * Uses the activity cached in onActivityCreated. It makes the page strip visible with a
	 * transparent background, clears the row's color, and paints the fragment and relative layouts
	 * black.
	 */
	private void applyLayoutBackground() {
		LinearLayout linear_page = (LinearLayout) activity.findViewById(R.id.linear_page);
		linear_page.setVisibility(View.VISIBLE);
		linear_page.setBackgroundColor(Color.TRANSPARENT);
		
		TableRow TableRow02 = (TableRow) activity.findViewById(R.id.TableRow02);
		TableRow02.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout ll = (LinearLayout) activity.findViewById(R.id.ll_fundamental_company_fragment);
		ll.setBackgroundColor(Color.BLACK);
		
		RelativeLayout rel_layout = (RelativeLayout) activity.findViewById(R.id.rel_layout_fundamental);
		rel_layout.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ss", "company on pause");
		// Stops updates from reaching this fragment while it is paused; the cast gives the null
		// argument the BrokerListener type.
		FinancialStatements.setBrokerListener((FinancialStatements.BrokerListener)null);
	}


	@Override
	public void onStop() {
		super.onStop();

	}

	// on the fifth page, shows a notice when the newer holder transfer list is empty
	private void checkEmptyData() {
		// Runs only after the fifth page has been selected, and companyDetail must be non-null
		// here. It checks whichever holder transfer list has the newer timestamp, and a tie goes
		// to the new list. For example, timestamps 200 and 100 check the old list, while 100 and
		// 100 check the new one.
		if(pageSelected[4]) {
			if (companyDetail.getHolderTransfer().getTimestamp() > companyDetail.getHolderTransferNew().getTimestamp()) {
				final List<?> dataList = companyDetail.getHolderTransfer().getItems();
				// Only an empty list triggers the toast; a non-empty list shows nothing.
				if (dataList.size() == 0) {
					ToastHelper.showToast(activity, getResources().getString(R.string.fa_1_9_1));
				}
			} else {
				final List<?> dataList = companyDetail.getHolderTransferNew().getItems();
				if (dataList.size() == 0) {
					ToastHelper.showToast(activity, getResources().getString(R.string.fa_1_9_1));
				}
			}
		}
	}

	/**
	 * All five dots are hidden first, then the first pageCount are shown, except a count of 1,
	 * which leaves all of them hidden. For example, 4 shows indices 0 to 3 and hides 4.
	 */
	private void updatePageIndicators(int pageCount) {
		this.pageCount = pageCount;

		for(int i = 0; i < pageIndicators.length; i++){
			pageIndicators[i].setVisibility(View.GONE);
		}

		if(this.pageCount != 1){
			for(int i = 0; i < this.pageCount; i++){
				pageIndicators[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Serves the views from the list it is given without copying it, so the page count follows
	 * that list's size.
	 */
	public class CompanyPagerAdapter extends PagerAdapter {
		List<View> pages;

		public CompanyPagerAdapter(List<View> pages) {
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
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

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

	public class CompanyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int pageIndex) {
			for (int i = 0; i < pageIndicators.length; i++) {
				if (i == pageIndex) {
					pageIndicators[i].setImageDrawable(getResources().getDrawable(R.drawable.menupagebt_down));
					pageSelected[i] = true;

					// The flag for index 4 is set just before this call, so checkEmptyData sees
					// the fifth page as selected.
					if(i == 4) {
						checkEmptyData();
					}
				} else {
					pageIndicators[i].setImageDrawable(getResources().getDrawable(R.drawable.menupagebt_up));
					pageSelected[i] = false;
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
	 * Receives each broker update, ignores entries other than the current company, and reloads the
	 * matching section.
	 */
	FinancialStatements.BrokerListener updateListener =  new FinancialStatements.BrokerListener() {

		@Override
		public void onUpdate(PortfolioEntry entry,
								FinancialStatements.BrokerUpdateType updateType) {
			Log.d("come", "update company"+(entry==company)+"");
			Log.d("come", "OptionNumber =" + optionNumber);

			// Captured as a final int so the Runnable below can compare it against the ordinals of
			// the update types.
			final int fa_company = updateType.ordinal();
			if (entry == company) {
				Log.d("come", "update pi = " + 0);
				// A detached fragment has no activity, so the update is dropped.
				Activity activity = getActivity();
				if (activity == null)
					return;
				Log.d("come", "before runOnUiThread");
				// Posted to the UI thread so that section reloads touch views on the main thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("come", "fa_company =" + fa_company);

						// The branch is chosen by the market at run time, not by which types were
						// requested; the China branch needs only profileView.
						if (Quadetec.isChinaMarket()) {
							if (profileView == null)
								return;
							if (fa_company == FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_CN.ordinal() ||
									fa_company == FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE_CN.ordinal()){
								profileView.loadSection(FundamentalView.Section.Company_Profile.ordinal(), 0);
							}
							if (fa_company == FinancialStatements.BrokerUpdateType.MAIN_PRODUCTS.ordinal()){
								profileView.loadSection(FundamentalView.Section.Company_Product.ordinal(), 0);
							}
							if (fa_company == FinancialStatements.BrokerUpdateType.BOARD_HOLDING_CN.ordinal()){
								profileView.loadSection(FundamentalView.Section.Board_Holding_Pledge.ordinal(), 0);
							}
							if (fa_company == FinancialStatements.BrokerUpdateType.INVESTMENT_CN.ordinal()){
								profileView.loadSection(FundamentalView.Section.Investment.ordinal(), 0);
							}
							if (fa_company == FinancialStatements.BrokerUpdateType.DIVIDEND_CN.ordinal()){
								profileView.loadSection(FundamentalView.Section.Dividend.ordinal(), 0);
							}
						}
						else {
							if (profileView == null || fundamentalBroker == null)
								return;


							if (fa_company == FinancialStatements.BrokerUpdateType.COMPANY_PROFILE.ordinal() ||
									fa_company == FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_EPS.ordinal() ||
									fa_company == FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE.ordinal()) {
								// Profile, EPS and title updates all reload profile section 0.
								profileView.loadSection(0, 0);
							}

							if(fa_company == FinancialStatements.BrokerUpdateType.INSTITUTE_FOREIGN.ordinal() ||
									fa_company == FinancialStatements.BrokerUpdateType.INSTITUTE_FUND.ordinal() ||
									fa_company == FinancialStatements.BrokerUpdateType.INSTITUTE_BROKER.ordinal()) {
								// Any of the three institute updates reloads broker tab 0; board
								// holding and pledge go to tabs 1 and 2.
								fundamentalBroker.showContent(0, 0);
							}

							if (fa_company == FinancialStatements.BrokerUpdateType.BOARD_HOLDING.ordinal()) {
								fundamentalBroker.showContent(1, 0);
							}

							if (fa_company == FinancialStatements.BrokerUpdateType.BOARD_PLEDGE.ordinal()) {
								fundamentalBroker.showContent(2, 0);
							}

							if (fa_company == FinancialStatements.BrokerUpdateType.SHARE_HOLDERS.ordinal()) {
								profileView.loadSection(1, 0);
							}

							if (fa_company == FinancialStatements.BrokerUpdateType.MAIN_PRODUCTS.ordinal()) {
								profileView.loadSection(3, 0);
							}


							// Holder info reloads section 2, part 0; both holder-transfer types
							// reload part 1 of the same section.
							if(fa_company == FinancialStatements.BrokerUpdateType.HOLDER_INFO.ordinal())
								profileView.loadSection(2, 0);

							if(fa_company == FinancialStatements.BrokerUpdateType.HOLDER_TRANSFER.ordinal() ||
									fa_company == FinancialStatements.BrokerUpdateType.HOLDER_TRANSFER_New.ordinal()) {
								profileView.loadSection(2, 1);
							}
						}
					}
				});
			}
			Log.d("come", "after runOnUiThread");
		}
	};


	/**
	 * Repeats onResume's request-and-load path without the tab check, the market-type logic or any
	 * change to the page indicators. It returns early if the default item has no cached company.
	 */
	public void reloadData() {
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		
		if(company == null)
			return;
		companyDetail = company.detail;
		
		FinancialStatements.setBrokerListener(updateListener);
		
		if (Quadetec.isUsMarket()) {
			FinancialStatements.requestUpdates(company,
					FinancialStatements.BrokerUpdateType.COMPANY_PROFILE,
					FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_EPS,
					FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE);

			// Requests are already sent before this check, so a missing profileView still leaves
			// those updates pending for the listener.
			if (profileView == null)
				return;
				pageViews.clear();
				profileView.loadSection(FundamentalView.Section.Company_Profile.ordinal(), 0);
				
				if (viewPager.getAdapter() == null)
					viewPager.setAdapter(new CompanyPagerAdapter(pageViews));

				viewPager.setOnPageChangeListener(new CompanyPageChangeListener());
		}
		else
			if(Quadetec.isChinaMarket()) {
				FinancialStatements.requestUpdates(company,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_CN,
						FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE_CN,
						FinancialStatements.BrokerUpdateType.MAIN_PRODUCTS,
						FinancialStatements.BrokerUpdateType.BOARD_HOLDING_CN,
						FinancialStatements.BrokerUpdateType.INVESTMENT_CN,
						FinancialStatements.BrokerUpdateType.DIVIDEND_CN);

				if (profileView == null)
					return;
				
				pageViews.clear();

				profileView.loadSection(FundamentalView.Section.Company_Profile.ordinal(), 0);
				profileView.loadSection(FundamentalView.Section.Company_Product.ordinal(), 0);
				profileView.loadSection(FundamentalView.Section.Board_Holding_Pledge.ordinal(), 0);
				profileView.loadSection(FundamentalView.Section.Investment.ordinal(), 0);
				profileView.loadSection(FundamentalView.Section.Dividend.ordinal(), 0);
				
				if (viewPager.getAdapter() == null)
					viewPager.setAdapter(new CompanyPagerAdapter(pageViews));

				viewPager.setOnPageChangeListener(new CompanyPageChangeListener());
			}
		else {
			FinancialStatements.requestUpdates(company,
				FinancialStatements.BrokerUpdateType.COMPANY_PROFILE,
				FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_EPS,
				FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE,

				FinancialStatements.BrokerUpdateType.BOARD_HOLDING,
				FinancialStatements.BrokerUpdateType.BOARD_PLEDGE,
				FinancialStatements.BrokerUpdateType.SHARE_HOLDERS,

				FinancialStatements.BrokerUpdateType.MAIN_PRODUCTS,

				FinancialStatements.BrokerUpdateType.HOLDER_INFO,
				FinancialStatements.BrokerUpdateType.HOLDER_TRANSFER_New,
				FinancialStatements.BrokerUpdateType.INSTITUTE_BROKER,
				FinancialStatements.BrokerUpdateType.INSTITUTE_FOREIGN,
				FinancialStatements.BrokerUpdateType.INSTITUTE_FUND);
			
			// Only this branch needs fundamentalBroker, so only it checks that field, and only it
			// calls checkEmptyData at the end.
			if (profileView == null || fundamentalBroker == null)
				return;

			pageViews.clear();
			
			profileView.loadSection(FundamentalView.Section.Company_Profile.ordinal(), 0);
			fundamentalBroker.showContent(FundamentalBroker.BrokerTab.Corp_and_Board_Ration.ordinal(), 0);
			fundamentalBroker.showContent(FundamentalBroker.BrokerTab.Board_Holding.ordinal(), 0);
			fundamentalBroker.showContent(FundamentalBroker.BrokerTab.Board_Pledge.ordinal(), 0);
			profileView.loadSection(FundamentalView.Section.Holders.ordinal(), 0);

			profileView.loadSection(FundamentalView.Section.Company_Product.ordinal(), 0);
			profileView.loadSection(FundamentalView.Section.Board_Member_Holding_Transfer.ordinal(), 0);
			profileView.loadSection(FundamentalView.Section.Board_Member_Holding_Transfer.ordinal(), 1);
			
			if (viewPager.getAdapter() == null)
				viewPager.setAdapter(new CompanyPagerAdapter(pageViews));

			viewPager.setOnPageChangeListener(new CompanyPageChangeListener());

			checkEmptyData();
		}
	}
}
