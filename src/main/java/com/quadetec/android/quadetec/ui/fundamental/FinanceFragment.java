/*
 * Shows financial statements for a default company and a compared company in a four-page
 * ViewPager, and for a chosen indicator fills a nine-slot series of ChartPoint values that a
 * FinanceChart and a two-column list display. refreshData, onResume and reloadCompany choose which
 * company to query, register companyListener with FinancialStatements and send one market-specific
 * batch of update requests. The listener posts to the UI thread and refreshes the page that
 * matches each update type. renderChart reads the statements held by the page for selectedPage,
 * derives per-period values into the static yearValues, then copies or regroups them into
 * quarterValues according to periodType. Pages map in reverse: selectedPage 0 uses
 * pageFragments[3], 1 uses [1], 2 uses [2] and 3 uses [0]; much of this state is static, so it is
 * shared by every instance and outlives a recreated fragment.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheet.BalanceEntry;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheet2.BalanceRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CashFlow.CashRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CombinedBalanceSheet.BalanceSheetItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CombinedKeyRatios.CombineKeyRatioItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.IncomeStatement.IncomeStatementItem;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * onActivityCreated must run before refreshData, reloadCompany, renderChart or the click
 * listeners, because they all use the views and page objects it looks up and builds.
 */
public class FinanceFragment extends ScreenFragment{
	public static boolean chartEnabled = true;

	FontFitTextView typeLabel ;
	private MainButton financeButton ; 
	/**
	 * chartLayout and listLayout are used as alternatives: wherever this class hides one of them,
	 * it shows the other.
	 */
	public LinearLayout chartLayout;
	public RelativeLayout listLayout;

	private MainButton quarterButton;
	private MainButton annualButton;

	private Activity activity;
	private CommodityRepository stockInfo;
	/**
	 * Reset to Stock in onActivityCreated and set from the default commodity's market in onResume;
	 * it becomes SecurityType.Null when the default symbol cannot be found in the portfolio cache.
	 */
	public static SecurityType marketType = SecurityType.Stock;
	/**
	 * Set to 1 by refreshData on tab 0, to 3 when the list layout is chosen, and to 0 when
	 * onResume cannot resolve the default symbol; the listener only logs it.
	 */
	int optionNumber = 1;

	ViewPager pager;
	/**
	 * The four page objects, each holding the statement that renderChart reads; index order is the
	 * reverse of the dot order for the outer pages, as the refresh sequences below show.
	 */
	FundamentalView2[] pageFragments = new FundamentalView2[4];
	/**
	 * Holds the same four references as pageFragments, not copies, and is handed to every page so
	 * each page can reach all four.
	 */
	FundamentalView2[] sharedFragments = new FundamentalView2[4];
	/**
	 * FinancePagerAdapter keeps this same list object, so clearing it here also changes what the
	 * adapter reports from getCount until the list is filled again.
	 */
	public static List<View> views = new ArrayList<View>();
	int[] pageFlags = new int[4];

	int[] pageOrders = new int[4];
	// list view data
	private ListView listView;
	private LinearLayout titleLayout;
	private LinearLayout buttonLayout;

	/**
	 * Static so that updateChartVisibility, renderChart and the period listener can reach the
	 * chart found in onActivityCreated.
	 */
	public static FinanceChart chartView;
	// 0 means other markets, 1 means China or Hong Kong, 2 means US
	private int marketOption = 0 ;
	// 0 means annual data, 1 means quarterly data
	private static int periodType;
	/**
	 * The quarterly flag last passed to renderChart; updateChartVisibility passes it back in to
	 * redraw with the same source lists.
	 */
	private static boolean quarterlyMode;
	/**
	 * Reset to false on every onResume and set to true only when the default commodity is in the
	 * Hong Kong market.
	 */
	private boolean isSpecialMarket = false;

	/**
	 * Static, so only the adapter from the most recent onActivityCreated is notified by
	 * showIndicator and updateChartVisibility.
	 */
	private static FinanceListAdapter listAdapter;
	
	/**
	 * Nine slots; renderChart fills at most indices 0 to 7 and the list shows exactly those eight,
	 * so index 8 stays in its cleared state after each render. An empty slot has periodKey 0 and
	 * value Float.MIN_VALUE.
	 */
	public static ChartPoint[] yearValues = new ChartPoint[9];
	/**
	 * Rebuilt from yearValues after each render and after each period button press, either as a
	 * straight copy or regrouped by fillQuarterValues.
	 */
	public static ChartPoint[] quarterValues = new ChartPoint[9];
	/**
	 * Each slot gets its own ChartPoint once, and the arrays are never reassigned, so every later
	 * method can write fields in place without null checks.
	 */
	static
	{
		for (int i = 0; i < yearValues.length; ++i)
			yearValues[i] = new ChartPoint();
		for (int i = 0; i < quarterValues.length; ++i)
			quarterValues[i] = new ChartPoint();
	}
	/**
	 * Null until renderChart runs for the first time; updateChartVisibility treats null as no
	 * chart to show, and the list adapter reads its name to choose a number format.
	 */
	private static FinanceFragment.IndicatorType indicatorType;

	/**
	 * OperatingIncome, NetIncome, NetValue and RevPerShare use draw type 0, keep the period
	 * buttons visible and honour periodType; GrossMargin, ReturnOnEquity and ReturnOnAssets use
	 * draw type 1, hide the buttons and always copy yearValues straight across.
	 */
	public static enum IndicatorType
	{
		OperatingIncome, NetIncome, GrossMargin, NetValue, RevPerShare, ReturnOnEquity, ReturnOnAssets;
	}
	/**
	 * periodKey is the packed date int that PriceFormatter.formatDate takes and from which
	 * renderChart pulls bits 5 to 8 as a sequence number; 0 marks an empty slot.
	 */
	public static class ChartPoint
	{
		int periodKey = 0;
		/**
		 * Float.MIN_VALUE is the smallest positive float, not the most negative one; here it is
		 * only used as an empty marker and compared with ==.
		 */
		float value = Float.MIN_VALUE;
	}

	/**
	 * Updated by PageChangeListener.onPageSelected and reset to 0 in onActivityCreated; it picks
	 * which page's statement renderChart charts and which page onResume refreshes first.
	 */
	static int selectedPage;
	/**
	 * Four dot images; setPageCount shows the first pageCount of them and onPageSelected marks the
	 * one for the current page.
	 */
	ImageView[] pageDots = new ImageView[4];
	private int pageCount;

	// statements of the compared company that were last requested
	volatile FinancialStatements lastCompanyData;
	// true between onResume and onPause; guarded by this fragment
	private boolean resumed;

	/**
	 * The layout is inflated only when there is a parent container; otherwise no view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null )
			return null;
		return inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_finance_fragment);
	}

	/**
	 * Read and written from both the UI thread and the worker thread started in onResume, hence
	 * volatile; the listener matches updates to this entry by reference with ==.
	 */
	static volatile PortfolioEntry currentCompany;
	/**
	 * Tracks PortfolioManager's current item; refreshData and reloadCompany compare it by
	 * reference with a fresh lookup to detect that the user switched to another company.
	 */
	static volatile PortfolioEntry compareCompany;

	/**
	 * Looks up every view through the activity rather than a fragment root, so the inflated layout
	 * must already be attached and its ids must be unique in the activity. It then builds the four
	 * pages, restores the period toggle, installs the list adapter and ends with refreshData.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = getActivity();
		stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		pager = (ViewPager)activity.findViewById(AppResources.IdRes.financePage);
		chartLayout = (LinearLayout) activity.findViewById(AppResources.IdRes.financeChart);
		listLayout  = (RelativeLayout) activity.findViewById(AppResources.IdRes.financeList);
		financeButton = (MainButton) activity.findViewById(AppResources.IdRes.financeBtn);

		quarterButton = (MainButton)activity.findViewById(AppResources.IdRes.fin_quarter);
		annualButton = (MainButton)activity.findViewById(AppResources.IdRes.fin_annual);

		// list view data;
		listView = (ListView)activity.findViewById(AppResources.IdRes.Finance_ListView);


		chartView = (FinanceChart)activity.findViewById(AppResources.IdRes.fundamental_view_finance);
		typeLabel = (FontFitTextView) activity.findViewById(AppResources.IdRes.financeType);
		buttonLayout = (LinearLayout)activity.findViewById(AppResources.IdRes.buttonLinear);

		// Each page is given the activity and this fragment; all four are created before any of
		// them receives the shared array below.
		pageFragments[0] = new FundamentalView2(getActivity(), this);
		pageFragments[1] = new FundamentalView2(getActivity(), this);
		pageFragments[2] = new FundamentalView2(getActivity(), this);
		pageFragments[3] = new FundamentalView2(getActivity(), this);
		//copy to sharedfragments
		for(int i=0;i<4;i++)
		{
			sharedFragments[i] = pageFragments[i];
		}
		for(int i=0;i<4;i++)
		{
			// Done in a second loop so that every slot of sharedFragments is already filled when
			// each page receives it.
			pageFragments[i].setFinance(sharedFragments);
		}
		// Starting from Stock means onResume's market check always refreshes marketType from the
		// commodity the first time round.
		marketType = SecurityType.Stock;

		pageDots[0] = (ImageView)getActivity().findViewById(AppResources.IdRes.finance_page1);
		pageDots[1] = (ImageView)getActivity().findViewById(AppResources.IdRes.finance_page2);
		pageDots[2] = (ImageView)getActivity().findViewById(AppResources.IdRes.finance_page3);
		pageDots[3] = (ImageView)getActivity().findViewById(AppResources.IdRes.finance_page4);

		// Matches the pager, which refreshData moves back to item 0 on the list path.
		selectedPage = 0;


		quarterButton.setOnClickListener(periodClickListener);
		annualButton.setOnClickListener(periodClickListener);
		// periodType is static, so the selected button survives fragment recreation; without this
		// the toggle would not match the series the chart keeps drawing.
		if (periodType == 0)
		{
			quarterButton.setSelected(false);
			annualButton.setSelected(true);
		}
		else
		{
			quarterButton.setSelected(true);
			annualButton.setSelected(false);
		}
		//list view adapter
		listAdapter = new FinanceListAdapter(activity);
		// The list view may be absent from the layout; the adapter is still created so later
		// notifyDataSetChanged calls have an object to work on.
		if (listView != null)
			listView.setAdapter(listAdapter);
		
		// Pressing the finance button leaves the chart and returns to the list.
		financeButton.setOnClickListener(chartBackListener);
		// Must come after the pager, layouts, dots and page objects are set, since refreshData
		// uses all of them.
		refreshData();
		
		// The trend product uses black backgrounds, white text and equal-weight period buttons in
		// place of the layout's own styling.
		if (Quadetec.isTrendProduct()){
			titleLayout = (LinearLayout)activity.findViewById(AppResources.IdRes.titleLayout);
			titleLayout.setBackgroundColor(Color.BLACK);
			chartLayout.setBackgroundColor(Color.BLACK);
			buttonLayout.setBackgroundColor(Color.BLACK);
			listLayout.setBackgroundColor(Color.BLACK);
			styleLabel(typeLabel, false);
			
			ViewUtils.setBackground(financeButton, getResources().getDrawable(AppResources.DrawableRes.earlylearner_commodity_whitebutton));
			financeButton.setTextColor(Color.BLACK);
			// Converts 2 dp to pixels for the current screen; at a density of 3.0 the top padding
			// is 6 px.
			int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());
			financeButton.setPadding(0, paddingDp, 0, 0);
			
            annualButton.setTextColor(Color.WHITE);
            quarterButton.setTextColor(Color.WHITE);
            // Width WRAP_CONTENT with weight 1 on both buttons makes them split the leftover row
            // width equally.
            LinearLayout.LayoutParams  paramBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            quarterButton.setLayoutParams(paramBtn);
            annualButton.setLayoutParams(paramBtn);
            ViewUtils.setBackground(quarterButton, getResources().getDrawable(AppResources.DrawableRes.earlylearner_baseline_butoon));
            ViewUtils.setBackground(annualButton, getResources().getDrawable(AppResources.DrawableRes.earlylearner_baseline_butoon));
        }
	}
	/**
	 * Registers the listener on every call but does nothing else unless TabFragment.currentIndex
	 * is 0. If the current item differs from the stored compareCompany, it adopts that item and
	 * requests its statements; otherwise it requests the default company's. On the list path it
	 * then rebuilds the pager pages.
	 */
	public void refreshData(){
		// Refreshed on each call so identity checks in the listener use the entry now cached for
		// the default symbol.
		currentCompany = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		// Registered before any request is sent, so no update from these requests arrives before
		// the listener is in place.
		FinancialStatements.setListener(companyListener);
		if (TabFragment.currentIndex == 0){
		optionNumber = 1;
		// On the first call this seeds compareCompany with the current item, so the identity test
		// below sees no change and the default company is requested instead.
		if (compareCompany == null)
        	compareCompany = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
		
        // Reference comparison: a new cached entry for the same symbol also counts as a change.
        if (compareCompany !=  PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem())){
        	compareCompany =  PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
            // When the default and compared entries are the same object, nothing at all is
            // requested in this call.
            if (compareCompany != null && currentCompany != compareCompany){
            	// Each market asks for one set of types: four _US types, four _CN types, or eight
            	// combined and plain types elsewhere; companyListener maps every one of them to a
            	// page.
            	if (Quadetec.isUsMarket()){
                	FinancialStatements.request(compareCompany, BrokerUpdateType.BALANCE_SHEET_US,
                    		BrokerUpdateType.INCOME_STATEMENT_US,BrokerUpdateType.CASH_FLOW_STATEMENT_US,
                    		BrokerUpdateType.KEY_RATIOS_US);
                }
            	else if (Quadetec.isChinaMarket()){
            		FinancialStatements.request(compareCompany, BrokerUpdateType.BALANCE_SHEET_CN,
                    		BrokerUpdateType.ACC_INCOME_STATEMENT_CN,BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN,
                    		BrokerUpdateType.KEY_RATIOS_CN);
            	}
                else{
                	FinancialStatements.request(compareCompany, BrokerUpdateType.COMBINE_BALANCE_SHEET,
                    		BrokerUpdateType.BALANCE_SHEET,BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT,
                    		BrokerUpdateType.ACC_INCOME_STATEMENT,BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT,
                    		BrokerUpdateType.ACC_CASH_FLOW_STATEMENT,BrokerUpdateType.COMBINE_KEY_RATIOS, BrokerUpdateType.KEY_RATIOS);
                    
                }
            }
        }else{
        	// Re-read so the request goes to the entry now cached for the default symbol.
        	currentCompany =  PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        	if (Quadetec.isUsMarket()){
            	FinancialStatements.request(currentCompany, BrokerUpdateType.BALANCE_SHEET_US,
                		BrokerUpdateType.INCOME_STATEMENT_US,BrokerUpdateType.CASH_FLOW_STATEMENT_US,
                		BrokerUpdateType.KEY_RATIOS_US);
            }
        	else if (Quadetec.isChinaMarket()){
        		FinancialStatements.request(currentCompany, BrokerUpdateType.BALANCE_SHEET_CN,
                		BrokerUpdateType.ACC_INCOME_STATEMENT_CN,BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN,
                		BrokerUpdateType.KEY_RATIOS_CN);
        	}
            else {
              	  FinancialStatements.request(currentCompany, BrokerUpdateType.COMBINE_BALANCE_SHEET,
                  		BrokerUpdateType.BALANCE_SHEET,BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT,
                  		BrokerUpdateType.ACC_INCOME_STATEMENT,BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT,
                  		BrokerUpdateType.ACC_CASH_FLOW_STATEMENT,BrokerUpdateType.COMBINE_KEY_RATIOS, BrokerUpdateType.KEY_RATIOS);
            }
        }
        // currentIndexType 4 selects the list layout: the chart is hidden, all four pages are
        // refreshed and the pager is set up on the shared views list.
        if (TabFragment.currentIndexType == 4){
        	 // Emptied before the pages refresh, so the shared list is rebuilt from scratch on
        	 // this path.
        	 views.clear();
        	 optionNumber = 3;
        	 chartLayout.setVisibility(View.GONE);
             listLayout.setVisibility(View.VISIBLE);
             // In the US market pages 1 to 3 get setAccPosition(1); page 0 is left as it is.
             if (Quadetec.isUsMarket()){ 
             	pageFragments[1].setAccPosition(1);
             	pageFragments[2].setAccPosition(1);
             	pageFragments[3].setAccPosition(1);
             }
             // Four pages, so all four dots become visible.
             setPageCount(4);
         	 // Refreshes in the order pageFragments[3], [1], [2], [0], which is the page order
         	 // that renderChart and onResume map selectedPage 0 to 3 onto.
         	 for (int i=0; i< pageCount; i++){
         		 switch(i){
         		 case 0: pageFragments[3].refresh(3);
         		 break;
         		 case 1 : pageFragments[1].refresh(1);
         		 break;
         		 case 2 : pageFragments[2].refresh(2);
         		 break;
         		 case 3 : pageFragments[0].refresh(0);
         		 break;
         		 default:
         		 break;
         		 }
         	 }
             // The adapter is created once and keeps the shared views list, so later calls only
             // change the list's contents.
             if (pager.getAdapter() == null) {
             	pager.setAdapter(new FinancePagerAdapter(views));
             }
             // A ViewPager keeps one such listener, so each call replaces the previous one rather
             // than stacking another.
             pager.setOnPageChangeListener(new PageChangeListener());
             // Returns to the first page, which matches selectedPage being reset to 0 in
             // onActivityCreated.
             pager.setCurrentItem(0);
        }
		}
	}
	/**
	 * Marks the fragment resumed, resolves the default symbol and its market, and on main tab 2,
	 * sub tab 4 refreshes the visible page, starts a worker thread for the statement requests,
	 * refreshes the other three pages and updates the chart.
	 */
	@Override
	public void onResume() {
		super.onResume();
		synchronized (this) {
			// Set under the same lock that onPause and registerListenerIfResumed use, so the
			// worker thread cannot register the listener after onPause has cleared it.
			resumed = true;
		}
		Log.d("come", "onresume");
		isSpecialMarket = false;
		PortfolioManager.releaseDefaultItem();
		String defaultSymbol = PortfolioManager.getDefaultItem();
		
		// If the default symbol is not cached, it is made the main index and the cache is checked
		// again; when it is still missing, optionNumber becomes 0, marketType becomes Null and
		// nothing else is refreshed.
		if (PortfolioManager.cacheBySymbol.containsKey(defaultSymbol) == false)
			PortfolioManager.setMainIndex(defaultSymbol);
		
		if (PortfolioManager.cacheBySymbol.containsKey(defaultSymbol) == false)
		{
			optionNumber = 0;
			marketType = SecurityType.Null;
			return;
		}
		// With no commodity data the method stops before marketOption or marketType change,
		// leaving their earlier values.
		CommodityRepository info = CommodityRepository.cache.getCommodity(defaultSymbol);
		if (info ==null)
			return;
		
		String marketCode = info.getCode();
		// A Hong Kong code sets both isSpecialMarket and, on the next test, marketOption 1; a
		// China code sets only marketOption 1; exactly "US" gives 2; any other code gives 0.
		if (SystemUtils.isHongKongMarket(marketCode))
				isSpecialMarket = true;
		if (SystemUtils.isChinaMarket(marketCode) || SystemUtils.isHongKongMarket(marketCode))
			marketOption = 1;
		else
		{
			if (marketCode.equals("US"))
				marketOption = 2;
			else
				marketOption = 0;
		}
		
		// Whichever branch runs, marketType ends up equal to info.getMarket(): when the two
		// already match, the assignment changes nothing.
		SecurityType market = marketType;
		if (market != info.getMarket() || market == SecurityType.Stock || market == SecurityType.Future)
		{
			marketType = info.getMarket();
			if (marketType == SecurityType.Stock && market == SecurityType.Stock && optionNumber > 0)
			{
				int currentOption = optionNumber;
			}
		}
		// Pages are refreshed and statements requested only when the finance screen (main tab 2,
		// sub tab 4) is showing.
		if(TabFragment.mainTab == 2  && TabFragment.subTab == 4){
			// The visible page is refreshed before the request thread starts, so it shows its
			// cached statement first.
			if (selectedPage == 0){
				pageFragments[3].refresh(3);
				}else if (selectedPage == 1){
					pageFragments[1].refresh(1);
				}else if (selectedPage == 2){
					pageFragments[2].refresh(2);
				}else if (selectedPage == 3){
					pageFragments[0].refresh(0);
				}
		
			// Requests go out on a new background thread, so onResume returns without waiting for
			// them; the thread reads the company fields, which are volatile for this reason.
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	compareCompany = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
	            	// lastCompanyData remembers whose statements were last requested: a compared
	            	// entry is queried once, and when the same detail is seen on a later resume
	            	// the default company is requested instead.
	            	if (compareCompany != null && lastCompanyData != compareCompany.detail){
	            		// If the current item has left the cache, the memory is cleared and no
	            		// request is sent from this branch.
	            		if (!PortfolioManager.cacheBySymbol.containsKey(PortfolioManager.getCurrentItem())){
	            			lastCompanyData = null;
	            		}else{
		            		lastCompanyData = compareCompany.detail;
		            		Log.d("ss","compare query");
		            		// The listener is registered only if the fragment is still resumed
		            		// when the thread gets here; otherwise updates from this request have
		            		// no listener to reach.
		            		registerListenerIfResumed();
		            		if (Quadetec.isUsMarket()){
			                	FinancialStatements.request(compareCompany, BrokerUpdateType.BALANCE_SHEET_US,
			                    		BrokerUpdateType.INCOME_STATEMENT_US,BrokerUpdateType.CASH_FLOW_STATEMENT_US,
			                    		BrokerUpdateType.KEY_RATIOS_US);
			                }
			            	else if (Quadetec.isChinaMarket()){
			            		FinancialStatements.request(compareCompany, BrokerUpdateType.BALANCE_SHEET_CN,
			                    		BrokerUpdateType.ACC_INCOME_STATEMENT_CN,BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN,
			                    		BrokerUpdateType.KEY_RATIOS_CN);
			            	}
			                else{
			                	FinancialStatements.request(compareCompany, BrokerUpdateType.COMBINE_BALANCE_SHEET,
			                    		BrokerUpdateType.BALANCE_SHEET,BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT,
			                    		BrokerUpdateType.ACC_INCOME_STATEMENT,BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT,
			                    		BrokerUpdateType.ACC_CASH_FLOW_STATEMENT,BrokerUpdateType.COMBINE_KEY_RATIOS, BrokerUpdateType.KEY_RATIOS);
			                    
			                }
	            		}
	            	}else{
	            		// Falls back to the default company, reading it fresh from the cache.
	            		currentCompany = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		            	registerListenerIfResumed();
		            	if (Quadetec.isUsMarket()){
		                	FinancialStatements.request(currentCompany, BrokerUpdateType.BALANCE_SHEET_US,
		                			BrokerUpdateType.INCOME_STATEMENT_US,BrokerUpdateType.CASH_FLOW_STATEMENT_US,
		                			BrokerUpdateType.KEY_RATIOS_US);
		                }
		            	else if (Quadetec.isChinaMarket()){
		            		FinancialStatements.request(currentCompany, BrokerUpdateType.BALANCE_SHEET_CN,
		                    		BrokerUpdateType.ACC_INCOME_STATEMENT_CN,BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN,
		                    		BrokerUpdateType.KEY_RATIOS_CN);
		            	}
		                else {
		              	  FinancialStatements.request(currentCompany, BrokerUpdateType.COMBINE_BALANCE_SHEET,
		                  		BrokerUpdateType.BALANCE_SHEET,BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT,
		                  		BrokerUpdateType.ACC_INCOME_STATEMENT,BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT,
		                  		BrokerUpdateType.ACC_CASH_FLOW_STATEMENT,BrokerUpdateType.COMBINE_KEY_RATIOS, BrokerUpdateType.KEY_RATIOS);
		                }
	            	}
	            }
	        }).start();
			// Refreshes the three pages that were not refreshed above, so across both blocks each
			// of the four page objects is refreshed exactly once for selectedPage 0 to 3.
			if (selectedPage == 0){
				pageFragments[1].refresh(1);
				pageFragments[2].refresh(2);
				pageFragments[0].refresh(0);
				}else if (selectedPage == 1){
					pageFragments[0].refresh(0);
					pageFragments[2].refresh(2);
					pageFragments[3].refresh(3);
				}else if (selectedPage == 2){
					pageFragments[0].refresh(0);
					pageFragments[1].refresh(1);
					pageFragments[3].refresh(3);
				}else if (selectedPage == 3){
					pageFragments[3].refresh(3);
					pageFragments[1].refresh(1);
					pageFragments[2].refresh(2);
				}
			// Runs after every page refresh so a visible chart is rebuilt from the refreshed
			// statements.
			updateChartVisibility();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		synchronized (this) {
			resumed = false;
			// Passing null unregisters the listener; the cast chooses the BrokerListener overload.
			// This happens under the same lock as the resumed flag.
			FinancialStatements.setListener((FinancialStatements.BrokerListener)null);
		}
	}
	/**
	 * Synchronized on this fragment, like the resumed updates in onResume and onPause, so the test
	 * and the registration happen as one step.
	 */
	private synchronized void registerListenerIfResumed() {
		if (resumed)
			FinancialStatements.setListener(companyListener);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Only page selection is acted on; scroll and state callbacks are left empty.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the dot at the selected position as down and every other dot as up, and stores the
		 * position in selectedPage for renderChart and onResume.
		 */
		@Override
		public void onPageSelected(int position) {
			// Covers all four dots even when setPageCount has hidden some of them.
			for(int i=0 ; i<pageDots.length; i++){
				if (i == position){
					pageDots[i].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_down));
					selectedPage = i;
				}
				else{
				pageDots[i].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_up));
				}
			}
		}
	}
	/**
	 * Uses the View-container overloads of PagerAdapter and keys each page by its view, so the
	 * page object returned from instantiateItem is the view itself.
	 */
	public class FinancePagerAdapter extends PagerAdapter{
		List<View> views;
		public FinancePagerAdapter(List<View> views){
			this.views = views;
		}
		/**
		 * Removes the view now at that position in the shared list; if the list was changed since
		 * the page was added, a different view may be removed.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}
		@Override
		public void finishUpdate(View container) {

		}
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, which works because instantiateItem returns the view object itself
			// as the key.
			return view == object;
		}
		@Override
		public Parcelable saveState() {
			// Returns null, so the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			// A kept page was detached while quarters were picked elsewhere: its list is bound anew.
			for (FundamentalView2 panel : pageFragments)
				if (panel.getAdapter() != null)
					((BaseAdapter) panel.getAdapter()).notifyDataSetChanged();
			// Returns the view as the key object that isViewFromObject compares.
			return views.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	/**
	 * Handles statement updates for two entries, matched by reference: currentCompany always,
	 * compareCompany only while TabFragment.buttonsHighlighted is set; any other entry is ignored.
	 * Balance sheet types refresh pageFragments[0], income types [1], cash flow types [2] and key
	 * ratio types [3].
	 */
	FinancialStatements.BrokerListener companyListener = new FinancialStatements.BrokerListener(){

	    @Override
	    public void onUpdate(PortfolioEntry info, BrokerUpdateType ut) {
	    	
	    	Log.d("come", "update company" + (info == currentCompany));
	    	Log.d("come", "OptionNumber ="+optionNumber);
	        // The ordinal is captured as a final local so the Runnable below can read it;
	        // comparing ordinals of one enum gives the same result as comparing the constants.
	        final int typeOrdinal = ut.ordinal();
	        if(info == currentCompany){
	        	Log.d("come", "update pi = 0");
	  	        final Activity activity = getActivity();
	  	        // A fragment no longer attached has no activity, so the update is dropped.
	  	        if (activity == null)
	  	          return;
	  	        
	  	        // Page refreshes are posted to the UI thread, so they run there whatever thread
	  	        // delivers the update.
	  	        activity.runOnUiThread(new Runnable() {
	  	            @Override
	  	            public void run() {
	  	            	Log.d("come", "fa_finance ="+typeOrdinal);
	  	            	// The four groups list disjoint constants, so although the tests are
	  	            	// separate ifs, one update refreshes at most one page; BALANCE_SHEET_US,
	  	            	// for example, refreshes only pageFragments[0].
	  	            	if (typeOrdinal ==  BrokerUpdateType.BALANCE_SHEET.ordinal() || typeOrdinal ==  BrokerUpdateType.COMBINE_BALANCE_SHEET.ordinal()
	  	  	                    || typeOrdinal == BrokerUpdateType.BALANCE_SHEET_CN.ordinal() 
	  	  	                    || typeOrdinal == BrokerUpdateType.BALANCE_SHEET_US.ordinal()){
	  	  	                pageFragments[0].refresh(0);
	  	              }
	  	  	          if (typeOrdinal ==  BrokerUpdateType.INCOME_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.ACC_INCOME_STATEMENT.ordinal()
	  	  	                    || typeOrdinal == BrokerUpdateType.COMBINE_INCOME_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT.ordinal()
	  	  	                    || typeOrdinal == BrokerUpdateType.ACC_INCOME_STATEMENT_CN.ordinal()|| typeOrdinal == BrokerUpdateType.INCOME_STATEMENT_US.ordinal()){
	  	  	                pageFragments[1].refresh(1);
	  	  	          }	
	  	  	          if (typeOrdinal ==  BrokerUpdateType.CASH_FLOW_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.COMBINE_CASH_FLOW_STATEMENT.ordinal()
	  	  	                    || typeOrdinal == BrokerUpdateType.ACC_CASH_FLOW_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT.ordinal()
	  	  	                    || typeOrdinal == BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN.ordinal()|| typeOrdinal == BrokerUpdateType.CASH_FLOW_STATEMENT_US.ordinal()){
	  	  	                pageFragments[2].refresh(2);
	  	  	            }
	  	  	          if (typeOrdinal ==  BrokerUpdateType.KEY_RATIOS.ordinal() || typeOrdinal ==  BrokerUpdateType.COMBINE_KEY_RATIOS.ordinal()
	  	  	                    || typeOrdinal == BrokerUpdateType.KEY_RATIOS_CN.ordinal()|| typeOrdinal == BrokerUpdateType.KEY_RATIOS_US.ordinal()){
	  	  	                pageFragments[3].refresh(3);
	  	  	          }
	  	  	       // Only updates for the default company rebuild the chart; the compared branch
	  	  	       // below refreshes pages without calling this.
	  	  	       updateChartVisibility();
	  	  	           
	  	            }
	  	        });
	        		}
	        else	if (TabFragment.buttonsHighlighted && info == compareCompany)
	        	{
	        		final Activity activity = getActivity();
	        		if (activity == null)
	        			return;
	        		
	        		activity.runOnUiThread(new Runnable() {
 	            @Override
 	            public void run() {
 	            	Log.d("come", "compare fa_finance ="+typeOrdinal);
 	            	if (typeOrdinal ==  BrokerUpdateType.BALANCE_SHEET.ordinal() || typeOrdinal ==  BrokerUpdateType.COMBINE_BALANCE_SHEET.ordinal()
 	  	                    || typeOrdinal == BrokerUpdateType.BALANCE_SHEET_CN.ordinal() 
 	  	                    || typeOrdinal == BrokerUpdateType.BALANCE_SHEET_US.ordinal()){
 	  	                pageFragments[0].refresh(0);
 	  					
 	              }
 	          if (typeOrdinal ==  BrokerUpdateType.INCOME_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.ACC_INCOME_STATEMENT.ordinal()
 	                    || typeOrdinal == BrokerUpdateType.COMBINE_INCOME_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT.ordinal()
 	                    || typeOrdinal == BrokerUpdateType.ACC_INCOME_STATEMENT_CN.ordinal()|| typeOrdinal == BrokerUpdateType.INCOME_STATEMENT_US.ordinal()){
 	                pageFragments[1].refresh(1);
 	          }	
 	          if (typeOrdinal ==  BrokerUpdateType.CASH_FLOW_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.COMBINE_CASH_FLOW_STATEMENT.ordinal()
 	                    || typeOrdinal == BrokerUpdateType.ACC_CASH_FLOW_STATEMENT.ordinal() || typeOrdinal == BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT.ordinal()
 	                    || typeOrdinal == BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN.ordinal()|| typeOrdinal == BrokerUpdateType.CASH_FLOW_STATEMENT_US.ordinal()){
 	                pageFragments[2].refresh(2);
 	            }
 	          if (typeOrdinal ==  BrokerUpdateType.KEY_RATIOS.ordinal() || typeOrdinal ==  BrokerUpdateType.COMBINE_KEY_RATIOS.ordinal()
 	                    || typeOrdinal == BrokerUpdateType.KEY_RATIOS_CN.ordinal()|| typeOrdinal == BrokerUpdateType.KEY_RATIOS_US.ordinal()){
 	                pageFragments[3].refresh(3);
 	          }
 	            }
 	        });
	        	}
				}
	}; 
	

	

	/**
	 * Does nothing while the chart is hidden. Otherwise it switches back to the list when the
	 * default commodity's code is not "TW" or no indicator has been chosen, and else re-renders
	 * the stored indicator and quarterly mode and updates the list rows.
	 */
	private void updateChartVisibility()
	{
		if (chartLayout.getVisibility() != View.VISIBLE)
			return;
		
		// the chart is only shown for taiwanese securities
		CommodityRepository defaultInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		if (defaultInfo == null || !"TW".equals(defaultInfo.getCode()) || indicatorType == null) {
			chartLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			return;
		}
		
		// Re-rendering reads the selected page's current statement, so updates that arrive while
		// the chart is shown are reflected.
		renderChart(indicatorType, quarterlyMode);
		chartView.invalidate();
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Resets all nine slots, index 8 included, to the empty marker.
	 */
	private static void clearYearValues()
	{
		for (int i = 0; i < yearValues.length; ++i)
		{
			yearValues[i].periodKey = 0;
			yearValues[i].value = Float.MIN_VALUE;
		}
	}
	
	/**
	 * Same reset as clearYearValues, applied to quarterValues.
	 */
	private static void clearQuarterValues()
	{
		for (int i = 0; i < quarterValues.length; ++i)
		{
			quarterValues[i].periodKey = 0;
			quarterValues[i].value = Float.MIN_VALUE;
		}
	}
	
	/**
	 * Rebuilds quarterValues from yearValues so that entries whose YY_Q text ends in the same
	 * digit sit next to each other. Each non-empty year slot, in slot order, goes to the first
	 * empty quarter slot, unless an earlier quarter slot already holds the same last digit; then
	 * it is inserted just after that slot and the slots behind shift back one, dropping whatever
	 * was in slot 8.
	 */
	private static void fillQuarterValues()
	{
		clearQuarterValues();
		
		for (int i = 0; i < yearValues.length; ++i)
		{
			// Empty year slots are skipped, so they never take a quarter slot.
			int currYearDate = yearValues[i].periodKey;
			float currYearVal = yearValues[i].value;
			if (currYearDate == 0)
				continue;
			
			// The last character of the YY_Q text is read as a digit and is the key used to group
			// entries.
			String temp = PriceFormatter.formatDate(currYearDate, DateFormat.YY_Q);
			int seq_roc = Integer.valueOf(temp.substring(temp.length() - 1));

			for (int j = 0; j <= i; ++j)
			{
				// Only slots 0 to i are searched, since at most i earlier entries have been placed
				// so far.
				temp = PriceFormatter.formatDate(quarterValues[j].periodKey, DateFormat.YY_Q);
				
				if (quarterValues[j].periodKey != 0 && Integer.valueOf(temp.substring(temp.length() - 1)).intValue() == seq_roc)
				{
					temp = PriceFormatter.formatDate(quarterValues[j].periodKey, DateFormat.Q);
					String t2 = PriceFormatter.formatDate(quarterValues[j + 1].periodKey, DateFormat.Q);
					// Inserts only when slot j and slot j+1 give different Q text; otherwise the
					// scan moves on. For last digits 4, 3, 2, 1, 4 in that order, the first four
					// fill slots 0 to 3, and the second 4 matches slot 0 and is inserted at slot
					// 1, giving 4, 4, 3, 2, 1.
					if (!temp.equals(t2))
					{
						// shift the following entries back to make room
						for (int k = quarterValues.length - 1; k > (j + 1); --k)
						{
							quarterValues[k].periodKey = quarterValues[k - 1].periodKey;
							quarterValues[k].value = quarterValues[k - 1].value;
						}
						quarterValues[j + 1].periodKey = currYearDate;
						quarterValues[j + 1].value = currYearVal;
						break;
					}
				}
				else if (quarterValues[j].periodKey == 0)
				{
					// Reached only when no earlier slot with the same last digit took the entry,
					// so it lands in the first empty slot.
					quarterValues[j].periodKey = currYearDate;
					quarterValues[j].value = currYearVal;
					break;
				}
			}
		}
	}
	
	/**
	 * Copies all nine slots index for index, empty ones included, so quarterValues matches
	 * yearValues exactly.
	 */
	private static void copyYearToQuarter()
	{
		clearQuarterValues();
		for (int i = 0; i < yearValues.length; ++i)
		{
			quarterValues[i].periodKey = yearValues[i].periodKey;
			quarterValues[i].value = yearValues[i].value;
		}
	}

	/**
	 * Fills yearValues for one indicator from the statement of the page mapped to selectedPage,
	 * then rebuilds quarterValues and redraws the chart. quarterly chooses the source lists:
	 * balance sheet, combined key ratios and combined balance sheet when true, otherwise income
	 * statement, cash flow and the second balance sheet. Slot 0 takes the last entry of the
	 * driving list, slot 1 the one before it, up to eight slots.
	 */
	private void renderChart(FinanceFragment.IndicatorType type, boolean quarterly)
	{
		// clear current data
		clearYearValues();
		
		// Stored in statics so updateChartVisibility and the list adapter use the same indicator
		// and mode later.
		indicatorType = type;
		quarterlyMode = quarterly;
		// The chart is told the period type before any values change.
		chartView.setType(periodType);
		
		// get cached data
		FinancialStatements detail = null;
		// Same page mapping as onResume: selectedPage 0 reads pageFragments[3] and 3 reads
		// pageFragments[0].
		switch (selectedPage)
		{
		case 0:
			detail = pageFragments[3].statement;
			break;
		case 1:
			detail = pageFragments[1].statement;
			break;
		case 2:
			detail = pageFragments[2].statement;
			break;
		case 3:
			detail = pageFragments[0].statement;
			break;
		// For any other selectedPage the method returns with yearValues just cleared and without
		// redrawing the chart.
		default:
			return;
		}
	
		// render values
		int limit = 8;
		// limit starts at 8 and drops to the list size when fewer entries exist; with 5 entries
		// only slots 0 to 4 are written and slots 5 to 8 stay empty.
		switch (type)
		{
		// Shows the period buttons and draws type 0; values are operating income in millions,
		// reduced to a single period's amount when an earlier entry of the same year exists.
		case OperatingIncome:
			buttonLayout.setVisibility(View.VISIBLE);
			chartView.setDrawType(0);
			if (quarterly)
			{
				int size = detail.getBalanceSheet().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; i < limit; ++i)
				{
					BalanceEntry record = detail.getBalanceSheet().getItems().get(size - i - 1);
					// Bits 5 to 8 of the packed date go through FundamentalView2.toQuarter; a
					// result of 1 marks a first period, whose value is used as it is.
					int currSeq = (record.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					// Year and quarter are parsed from formatted text: the ROC_Y text as a number
					// and the character at index 1 of the Q text.
					int currYear = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.Q).substring(1, 2));
					boolean needQuery = true; // false once an earlier year is reached
					BalanceEntry earlierRecord = null;
					
					// find the previous quarter of the same year
					for (int j = size - i - 1; j >= 0; --j)
					{
						// The scan starts at the record itself, which passes neither test, and
						// moves to older entries until it meets either an entry of an earlier
						// year, which clears needQuery, or an entry of the same year with a
						// smaller quarter, which becomes earlierRecord.
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
						{
							earlierRecord = detail.getBalanceSheet().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (currSeq == 1 || !needQuery)
					{
						// Used as it is when it is a first period, or when the scan met an earlier
						// year before any same-year entry; for a Q3 record whose next older entry
						// is last year's Q4, needQuery is false and the raw value is used.
						yearValues[i].periodKey = record.getDate();
						yearValues[i].value = PriceFormatter.round(record.getOperatingIncome() / 1000000);
					}
					else if (earlierRecord != null)
					{
						// If the earlier amount is NaN, the subtraction is skipped and the
						// record's own amount is used instead.
						if (Float.isNaN(earlierRecord.getOperatingIncome()))
						{
							yearValues[i].periodKey = record.getDate();
							yearValues[i].value = PriceFormatter.round(record.getOperatingIncome() / 1000000);
						}
						else
						{
							yearValues[i].periodKey = record.getDate();
							// Each amount is scaled to millions and rounded before subtracting:
							// 5,000,000,000 and 3,200,000,000 become 5000 and 3200, so the slot
							// gets 1800.
							yearValues[i].value = PriceFormatter.round(PriceFormatter.round(record.getOperatingIncome() / 1000000) - PriceFormatter.round(earlierRecord.getOperatingIncome() / 1000000)); 
						}
					}
					else
					{
						// If the scan reached the start of the list without finding either entry,
						// the slot is emptied with periodKey 0; its value is 0 here, but the list
						// shows "----" on the zero key.
						yearValues[i].periodKey = 0;
						yearValues[i].value = 0;
					}
				}
			}
			else // yearly mode
			{
				// Yearly mode runs the same steps on the income statement list.
				int size = detail.getIncomeStatement().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; i < limit; ++i)
				{
					IncomeStatementItem record = detail.getIncomeStatement().getItems().get(size - i - 1);
					int currSeq = (record.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.Q).substring(1, 2));
					boolean needQuery = true; // false once an earlier year is reached
					IncomeStatementItem earlierRecord = null;
					
					// find the previous quarter of the same year
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
						{
							earlierRecord = detail.getIncomeStatement().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (currSeq == 1 || !needQuery)
					{
						yearValues[i].periodKey = record.getDate();
						yearValues[i].value = PriceFormatter.round(record.getOperatingIncome() / 1000000);
					}
					else if (earlierRecord != null)
					{
						if (Float.isNaN(earlierRecord.getOperatingIncome()))
						{
							yearValues[i].periodKey = record.getDate();
							yearValues[i].value = PriceFormatter.round(record.getOperatingIncome() / 1000000);
						}
						else
						{
							yearValues[i].periodKey = record.getDate();
							yearValues[i].value = PriceFormatter.round(PriceFormatter.round(record.getOperatingIncome() / 1000000) - PriceFormatter.round(earlierRecord.getOperatingIncome() / 1000000)); 
						}
					}
					else
					{
						yearValues[i].periodKey = 0;
						yearValues[i].value = 0;
					}
				}
			}
			
			// select data source
			if (periodType == 0)
				copyYearToQuarter();
			else
				fillQuarterValues();
			break;
		// Same derivation as OperatingIncome, using net income in place of operating income.
		case NetIncome:
			buttonLayout.setVisibility(View.VISIBLE);
			chartView.setDrawType(0);
			if (quarterly)
			{
				int size = detail.getBalanceSheet().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; i < limit; ++i)
				{
					BalanceEntry record = detail.getBalanceSheet().getItems().get(size - i - 1);
					int currSeq = (record.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.Q).substring(1, 2));
					boolean needQuery = true; // false once an earlier year is reached
					BalanceEntry earlierRecord = null;
					
					// find the previous quarter of the same year
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
						{
							earlierRecord = detail.getBalanceSheet().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (currSeq == 1 || !needQuery)
					{
						yearValues[i].periodKey = record.getDate();
						// Net income in millions, rounded; the subtraction cases below follow the
						// same rules as for operating income.
						yearValues[i].value = PriceFormatter.round(record.getNetIncome() / 1000000);
					}
					else if (earlierRecord != null)
					{
						if (Float.isNaN(earlierRecord.getNetIncome()))
						{
							yearValues[i].periodKey = record.getDate();
							yearValues[i].value = PriceFormatter.round(record.getNetIncome() / 1000000);
						}
						else
						{
							yearValues[i].periodKey = record.getDate();
							yearValues[i].value = PriceFormatter.round(PriceFormatter.round(record.getNetIncome() / 1000000) - PriceFormatter.round(earlierRecord.getNetIncome() / 1000000)); 
						}
					}
					else
					{
						yearValues[i].periodKey = 0;
						yearValues[i].value = 0;
					}
				}
			}
			else // yearly mode
			{
				int size = detail.getIncomeStatement().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; i < limit; ++i)
				{
					IncomeStatementItem record = detail.getIncomeStatement().getItems().get(size - i - 1);
					int currSeq = (record.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(record.getDate(), DateFormat.Q).substring(1, 2));
					boolean needQuery = true; // false once an earlier year is reached
					IncomeStatementItem earlierRecord = null;
					
					// find the previous quarter of the same year
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
						{
							earlierRecord = detail.getIncomeStatement().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (currSeq == 1 || !needQuery)
					{
						yearValues[i].periodKey = record.getDate();
						yearValues[i].value = PriceFormatter.round(record.getNetIncome() / 1000000);
					}
					else if (earlierRecord != null)
					{
						if (Float.isNaN(earlierRecord.getNetIncome()))
						{
							yearValues[i].periodKey = record.getDate();
							yearValues[i].value = PriceFormatter.round(record.getNetIncome() / 1000000);
						}
						else
						{
							yearValues[i].periodKey = record.getDate();
							yearValues[i].value = PriceFormatter.round(PriceFormatter.round(record.getNetIncome() / 1000000) - PriceFormatter.round(earlierRecord.getNetIncome() / 1000000)); 
						}
					}
					else
					{
						yearValues[i].periodKey = 0;
						yearValues[i].value = 0;
					}
				}
			}

			// select data source
			if (periodType == 0)
				copyYearToQuarter();
			else
				fillQuarterValues();
			break;
		// Hides the period buttons and draws type 1; the value is gross profit over revenue as
		// produced by PriceFormatter.formatRatio, read back as a float.
		case GrossMargin:
			buttonLayout.setVisibility(View.GONE);
			chartView.setDrawType(1);
			if (quarterly)
			{
				int size = detail.getCombinedKeyRatios().getItems().size();
				limit = (size < 8) ? size : limit;
				// The loop also stops once i reaches the size of the balance sheet, since that
				// list supplies the amounts.
				for (int i = 0; (i < limit) && (detail.getCombinedKeyRatios().getItems().size() > i) && (detail.getBalanceSheet().getItems().size() > i); ++i)
				{
					CombineKeyRatioItem item = detail.getCombinedKeyRatios().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// entry of the same period
					BalanceEntry curr = null;
					int base_roc = 0;
					int base_seq = 0;
					// Finds the balance sheet entry with the same year and quarter as the key
					// ratio entry, searching downward from index size minus i minus 1 of that
					// list; if none matches, curr stays null.
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getBalanceSheet().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					// Only decides needQuery: it is cleared when an earlier year appears in the
					// key ratio list before a smaller quarter of the same year.
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
							break;
					}
					
					// previous quarter of the same year
					BalanceEntry base = null;
					// Finds the base to subtract. A same-year entry with a smaller quarter is
					// taken directly; on reaching an earlier year, the entry one step newer is
					// taken.
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < base_roc)
						{
							// When curr is the oldest entry of its year, the entry just newer than
							// the earlier-year one is curr itself, so base == curr and no
							// subtraction happens; with [(Y-1, Q4), (Y, Q1)] and curr at (Y, Q1),
							// base is curr.
							base = detail.getBalanceSheet().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(base_roc)) &&
							(Integer.parseInt(quarterText) < base_seq))
						{
							base = detail.getBalanceSheet().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (curr == null)
					{
						// Marks the slot empty and leaves the loop, so every later slot keeps its
						// cleared state.
						yearValues[i].periodKey = 0;
						yearValues[i].value = Float.MIN_VALUE;
						break;
					}
					if (currSeq == 1 || !needQuery)
					{
						// Both amounts are scaled to millions and rounded before the ratio is
						// formed.
						float numerator = PriceFormatter.round(curr.getGrossProfit() / 1000000);
						float denominator = PriceFormatter.round(curr.getRevenue() / 1000000);
						yearValues[i].periodKey = item.getDate();
						// When formatRatio returns "----" the value keeps the empty marker while
						// periodKey is set, so the list shows the period with "----". Otherwise
						// the final character is dropped and the rest is parsed as a float.
						if (!PriceFormatter.formatRatio(numerator, denominator, true, true).equals("----"))
							yearValues[i].value = 
									Float.parseFloat(PriceFormatter.formatRatio(numerator, denominator, true, true).substring(0, PriceFormatter.formatRatio(numerator, denominator, true, true).length() - 1));
					}
					else
					{
						if (base == null)
						{
							yearValues[i].periodKey = 0;
							yearValues[i].value = Float.MIN_VALUE;
							break;
						}
						float numerator = 0;
						float denominator = 0;
						// Same-object check: when the base is the entry itself, its own amounts
						// are used as they are.
						if (curr == base)
						{
							numerator = PriceFormatter.round(curr.getGrossProfit() / 1000000);
							denominator = PriceFormatter.round(curr.getRevenue() / 1000000);
						}
						else
						{
							// Period amounts are differences in millions: gross profit 600 and 250
							// with revenue 2000 and 1000 give a ratio of 350 over 1000.
							numerator = PriceFormatter.round(curr.getGrossProfit() / 1000000) - PriceFormatter.round(base.getGrossProfit() / 1000000);
							denominator = PriceFormatter.round(curr.getRevenue() / 1000000) - PriceFormatter.round(base.getRevenue() / 1000000);
						}
						
						yearValues[i].periodKey = curr.getDate();
						if (!PriceFormatter.formatRatio(numerator, denominator, true, true).equals("----"))
							yearValues[i].value =
								Float.parseFloat(PriceFormatter.formatRatio(numerator, denominator, true, true).
										substring(0, PriceFormatter.formatRatio(numerator, denominator, true, true).length() - 1));
					}
				}
			}
			else // yearly mode
			{
				// Yearly mode keys each slot on the cash flow list's dates and takes gross profit
				// and revenue from the income statement.
				int size = detail.getCashFlow().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; (i < limit) && (detail.getCashFlow().getItems().size() > i) && (detail.getIncomeStatement().getItems().size() > i); ++i)
				{
					CashRecord item = detail.getCashFlow().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// income statement of the same period
					IncomeStatementItem curr = null;
					int base_roc = 0;
					int base_seq = 0;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getIncomeStatement().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
							break;
					}
					
					// previous income statement of the same year
					IncomeStatementItem base = null;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < base_roc)
						{
							base = detail.getIncomeStatement().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(base_roc)) &&
							(Integer.parseInt(quarterText) < base_seq))
						{
							base = detail.getIncomeStatement().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (curr == null)
					{
						yearValues[i].periodKey = 0;
						yearValues[i].value = Float.MIN_VALUE;
						break;
					}
					if (currSeq == 1 || !needQuery)
					{
						float numerator = PriceFormatter.round(curr.getGrossProfit() / 1000000);
						float denominator = PriceFormatter.round(curr.getRevenue() / 1000000);
						yearValues[i].periodKey = item.getDate();
						if (!PriceFormatter.formatRatio(numerator, denominator, true, true).equals("----"))
							yearValues[i].value = 
									Float.parseFloat(PriceFormatter.formatRatio(numerator, denominator, true, true).substring(0, PriceFormatter.formatRatio(numerator, denominator, true, true).length() - 1));
					}
					else
					{
						if (base == null)
						{
							yearValues[i].periodKey = 0;
							yearValues[i].value = Float.MIN_VALUE;
							break;
						}
						float numerator = 0;
						float denominator = 0;
						if (curr == base)
						{
							numerator = PriceFormatter.round(curr.getGrossProfit() / 1000000);
							denominator = PriceFormatter.round(curr.getRevenue() / 1000000);
						}
						else
						{
							numerator = PriceFormatter.round(curr.getGrossProfit() / 1000000) - PriceFormatter.round(base.getGrossProfit() / 1000000);
							denominator = PriceFormatter.round(curr.getRevenue() / 1000000) - PriceFormatter.round(base.getRevenue() / 1000000);
						}
						
						yearValues[i].periodKey = curr.getDate();
						if (!PriceFormatter.formatRatio(numerator, denominator, true, true).equals("----"))
							yearValues[i].value =
								Float.parseFloat(PriceFormatter.formatRatio(numerator, denominator, true, true).
										substring(0, PriceFormatter.formatRatio(numerator, denominator, true, true).length() - 1));
					}
				}
			}
			// Ratio indicators always copy straight across, whatever periodType is.
			copyYearToQuarter();
			
			break;
		// Shows the period buttons; each slot takes getNetValue directly, with no same-year
		// subtraction.
		case NetValue:
			buttonLayout.setVisibility(View.VISIBLE);
			chartView.setDrawType(0);
			if (quarterly)
			{
				int size = detail.getCombinedKeyRatios().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; i < limit; ++i)
				{
					CombineKeyRatioItem item = detail.getCombinedKeyRatios().getItems().get(size - i - 1);
					yearValues[i].periodKey = item.getDate();
					// Quarterly values come from combined key ratios, yearly ones below from the
					// cash flow list.
					yearValues[i].value = item.getNetValue();
				}
			}
			else // yearly mode
			{
				int size = detail.getCashFlow().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; i < limit; ++i)
				{
					CashRecord item = detail.getCashFlow().getItems().get(size - i - 1);
					yearValues[i].periodKey = item.getDate();
					yearValues[i].value = item.getNetValue();
				}
			}
			if (periodType == 0)
				copyYearToQuarter();
			else
				fillQuarterValues();
			break;
		// Revenue per share: revenue divided by share capital over 10, truncated toward zero to
		// two decimals. A first period with revenue 5,000,000,000 and share capital 10,000,000,000
		// gives 5,000,000,000 / 1,000,000,000 = 5.00.
		case RevPerShare:
			buttonLayout.setVisibility(View.VISIBLE);
			chartView.setDrawType(0);
			if (quarterly)
			{
				int size = detail.getCombinedKeyRatios().getItems().size();
				limit = (size < 8) ? size : limit;
				// The loop stops once i reaches the size of any of the three lists it reads.
				for (int i = 0; (i < limit) && (detail.getCombinedKeyRatios().getItems().size() > i) && (detail.getCombinedBalanceSheet().getItems().size() > i) &&
					(detail.getBalanceSheet().getItems().size() > i); ++i)
				{
					CombineKeyRatioItem item = detail.getCombinedKeyRatios().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// entry of the same period
					BalanceEntry curr = null;
					int base_roc = 0;
					int base_seq = 0;
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getBalanceSheet().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// balance sheet of the same period for the share capital
					BalanceSheetItem base = null;
					// Share capital comes from the combined balance sheet entry with the same year
					// and quarter as the key ratio entry.
					for (int j = detail.getCombinedBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							base = detail.getCombinedBalanceSheet().getItems().get(j);
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
							break;
					}
					
					// previous quarter of the same year
					BalanceEntry base2 = null;
					// Base for revenue subtraction, found with the same
					// same-year-or-one-step-newer rule as in GrossMargin.
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < base_roc)
						{
							base2 = detail.getBalanceSheet().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(base_roc)) &&
							(Integer.parseInt(quarterText) < base_seq))
						{
							base2 = detail.getBalanceSheet().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (currSeq == 1 || !needQuery)
					{
						if (curr != null && base != null)
						{
							float perShare = PriceFormatter.round(curr.getRevenue()) / PriceFormatter.round(base.getShareCapital() / 10f);
							// The sign is tested on the unrounded quotient: floor is used when it
							// is not negative and ceil when it is, so 5.678 becomes 5.67 and
							// -5.678 becomes -5.67.
							if (curr.getRevenue() / (base.getShareCapital() / 10f) >= 0)
							{
								// A NaN or infinite result, for example from a share capital that
								// rounds to zero, leaves the period shown with the empty value.
								if (!Float.isNaN((float) (Math.floor(perShare * 100f) / 100.0))
										&& !Float.isInfinite((float) (Math.floor(perShare * 100f) / 100.0)))
								{
									yearValues[i].periodKey = item.getDate();
									yearValues[i].value = (float) (Math.floor(perShare * 100f) / 100.0);
								}
								else
								{
									yearValues[i].periodKey = item.getDate();
									yearValues[i].value = Float.MIN_VALUE;
								}
							}
							else if (!Float.isNaN((float) Math.ceil(perShare * 100f) / 100f)
									&& !Float.isInfinite((float) Math.ceil(perShare * 100f) / 100f))
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = (float) (Math.ceil(perShare * 100f) / 100.0);
							}
							else
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
							}
						}
						else
						{
							yearValues[i].periodKey = 0;
							yearValues[i].value = Float.MIN_VALUE;
						}
					}
					else if (curr != null && base2 != null && base != null)
					{
						// The revenue difference is taken as an absolute value, so r1 is negative
						// only when the rounded share capital is.
						float r1 = (curr == base2 ? Math.abs(PriceFormatter.round(curr.getRevenue()))
								: Math.abs(PriceFormatter.round(curr.getRevenue()) - PriceFormatter.round(base2.getRevenue())))
								/ PriceFormatter.round(base.getShareCapital() / 10f);
						if (r1 >= 0)
						{
							double scaled = r1 * 100f;
							if (!Float.isNaN((float) Math.floor(scaled) / 100f) && !Float.isInfinite((float) Math.floor(scaled) / 100f))
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = (float) (Math.floor(scaled) / 100.0);
							}
							else
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
							}
						}
						else
						{
							double scaled = r1 * 100f;
							if (!Float.isNaN((float) Math.ceil(scaled) / 100f) && !Float.isInfinite((float) Math.ceil(scaled) / 100f))
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = (float) (Math.ceil(scaled) / 100.0);
							}
							else
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
							}
						}
					}
					else
					{
						yearValues[i].periodKey = 0;
						yearValues[i].value = Float.MIN_VALUE;
					}
				}
			}
			else // yearly mode
			{
				// Yearly mode keys on cash flow dates, takes revenue from the income statement and
				// share capital from the second balance sheet.
				int size = detail.getCashFlow().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; (i < limit) && (detail.getCashFlow().getItems().size() > i) && (detail.getBalanceSheet2().getItems().size() > i) &&
					(detail.getIncomeStatement().getItems().size() > i); ++i)
				{
					CashRecord item = detail.getCashFlow().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// income statement of the same period
					IncomeStatementItem curr = null;
					int base_roc = 0;
					int base_seq = 0;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getIncomeStatement().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// balance sheet of the same period for the share capital
					BalanceRecord base = null;
					for (int j = detail.getBalanceSheet2().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							base = detail.getBalanceSheet2().getItems().get(j);
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					// Compares with the matched income entry's year and quarter, which equal
					// currYear and quarter whenever curr was found; with no match both are 0 and
					// the scan clears nothing.
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < base_roc)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(base_roc)) && (Integer.parseInt(quarterText) < base_seq))
							break;
					}
					
					// previous income statement of the same year
					IncomeStatementItem base2 = null;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < base_roc)
						{
							base2 = detail.getIncomeStatement().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(base_roc)) &&
							(Integer.parseInt(quarterText) < base_seq))
						{
							base2 = detail.getIncomeStatement().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (currSeq == 1 || !needQuery)
					{
						if (curr != null && base != null)
						{
							// Same per-share rule and rounding as the quarterly branch.
							float perShare = PriceFormatter.round(curr.getRevenue()) / PriceFormatter.round(base.getShareCapital() / 10f);
							if (curr.getRevenue() / (base.getShareCapital() / 10f) >= 0)
							{
								if (!Float.isNaN((float) (Math.floor(perShare * 100f) / 100.0))
										&& !Float.isInfinite((float) (Math.floor(perShare * 100f) / 100.0)))
								{
									yearValues[i].periodKey = item.getDate();
									yearValues[i].value = (float) (Math.floor(perShare * 100f) / 100.0);
								}
								else
								{
									yearValues[i].periodKey = item.getDate();
									yearValues[i].value = Float.MIN_VALUE;
								}
							}
							else if (!Float.isNaN((float) Math.ceil(perShare * 100f) / 100f)
									&& !Float.isInfinite((float) Math.ceil(perShare * 100f) / 100f))
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = (float) (Math.ceil(perShare * 100f) / 100.0);
							}
							else
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
							}
						}
						else
						{
							yearValues[i].periodKey = 0;
							yearValues[i].value = Float.MIN_VALUE;
						}
					}
					else if (base != null && curr != null && base2 != null)
					{
						// Same absolute-difference formula as the quarterly branch, with the
						// income statement as the revenue source.
						float r1 = (curr == base2 ? Math.abs(PriceFormatter.round(curr.getRevenue()))
								: Math.abs(PriceFormatter.round(curr.getRevenue()) - PriceFormatter.round(base2.getRevenue())))
								/ PriceFormatter.round(base.getShareCapital() / 10f);
						if (r1 >= 0)
						{
							double scaled = r1 * 100f;
							if (!Float.isNaN((float) Math.floor(scaled) / 100f) && !Float.isInfinite((float) Math.floor(scaled) / 100f))
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = (float) (Math.floor(scaled) / 100.0);
							}
							else
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
							}
						}
						else
						{
							double scaled = r1 * 100f;
							if (!Float.isNaN((float) Math.ceil(scaled) / 100f) && !Float.isInfinite((float) Math.ceil(scaled) / 100f))
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = (float) (Math.ceil(scaled) / 100.0);
							}
							else
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
							}
						}
					}
					else
					{
						yearValues[i].periodKey = 0;
						yearValues[i].value = Float.MIN_VALUE;
					}
				}
			}
			
			// select data source
			if (periodType == 0)
				copyYearToQuarter();
			else
				fillQuarterValues();
			break;
		// Return on equity: the period's net income over the average of equity at this period and
		// at the same quarter one year earlier. Amounts are rounded but not scaled to millions,
		// since both sides use the same unit.
		case ReturnOnEquity:
			buttonLayout.setVisibility(View.GONE);
			chartView.setDrawType(1);
			if (quarterly)
			{
				// The loop stops once i reaches the size of any of the three lists it reads.
				int size = detail.getCombinedKeyRatios().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; (i < limit) && (detail.getCombinedKeyRatios().getItems().size() > i) && (detail.getCombinedBalanceSheet().getItems().size() > i) &&
					(detail.getBalanceSheet().getItems().size() > i); ++i)
				{
					CombineKeyRatioItem item = detail.getCombinedKeyRatios().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// entry of the same period
					BalanceEntry curr = null;
					int curr_roc = 0;
					int curr_seq = 0;
					// curr_roc and curr_seq record the matched entry's year and quarter for the
					// later previous-quarter search.
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getBalanceSheet().getItems().get(j);
							curr_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							curr_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// balance sheet of the same period
					BalanceSheetItem base = null;
					int base_roc = 0;
					int base_seq = 0;
					// base_roc and base_seq keep the matched balance sheet's year and quarter so
					// the same quarter one year earlier can be found.
					for (int j = detail.getCombinedBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							base = detail.getCombinedBalanceSheet().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
							break;
					}
					
					// balance sheet of the same quarter one year earlier
					BalanceSheetItem base2 = null;
					for (int j = detail.getCombinedBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						// The loop has no break, so among several matches the last one seen, the
						// lowest index, is kept.
						if (yearText.equals(String.valueOf(base_roc - 1)) && quarterText.equals(String.valueOf(base_seq)))
						{
							base2 = detail.getCombinedBalanceSheet().getItems().get(j);
						}
					}
					
					// previous quarter of the same year
					BalanceEntry base3 = null;
					// Base for net income subtraction, using the same same-year-or-one-step-newer
					// rule as the other indicators.
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < curr_roc)
						{
							base3 = detail.getBalanceSheet().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(curr_roc)) &&
							(Integer.parseInt(quarterText) < curr_seq))
						{
							base3 = detail.getBalanceSheet().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (curr != null && base != null && base2 != null)
					{
						// Net income 120 with equity 1000 and 1400 gives an average of 1200, so
						// formatRatio receives 120 over 1200.
						if (currSeq == 1 || !needQuery)
						{
							// net income of the period
							float r1 = PriceFormatter.round(curr.getNetIncome());

							// average equity of the two years
							float r2 = (PriceFormatter.round(base.getEquity()) + PriceFormatter.round(base2.getEquity())) / 2;
							yearValues[i].periodKey = item.getDate();
							if (!PriceFormatter.formatRatio(r1, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(r1, r2, true, true).
										substring(0, PriceFormatter.formatRatio(r1, r2, true, true).length() - 1));
						}
						else
						{
							// Keeps the period key but marks the value empty and leaves the loop,
							// so later slots stay cleared.
							if (base3 == null)
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
								break;
							}
							float r1 = 0;
							// net income of the period
							if (curr == base3)
							{
								r1 = PriceFormatter.round(curr.getNetIncome());
							}
							else
							{
								// Single-period net income is this entry's rounded amount minus
								// that of the previous same-year entry.
								r1 = PriceFormatter.round(curr.getNetIncome()) - PriceFormatter.round(base3.getNetIncome());
							}

							// average equity of the two years
							float r2 = (PriceFormatter.round(base.getEquity()) + PriceFormatter.round(base2.getEquity())) / 2;
							yearValues[i].periodKey = item.getDate();
							if (!PriceFormatter.formatRatio(r1, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(r1, r2, true, true).
										substring(0, PriceFormatter.formatRatio(r1, r2, true, true).length() - 1));
						}
					}
					else
					{
						// Without the current entry and both equity figures, the period is still
						// shown but with the empty value.
						yearValues[i].periodKey = item.getDate();
						yearValues[i].value = Float.MIN_VALUE;
					}
				}
			}
			else // yearly mode
			{
				// Yearly mode keys on cash flow dates and takes net income from the income
				// statement and equity from the second balance sheet.
				int size = detail.getCashFlow().getItems().size();
				limit = (size < 8) ? size : limit;
				// The loop stops once i reaches the size of any of the three lists it reads.
				for (int i = 0; (i < limit) && (detail.getCashFlow().getItems().size() > i) && (detail.getBalanceSheet2().getItems().size() > i) &&
					(detail.getIncomeStatement().getItems().size() > i); ++i)
				{
					CashRecord item = detail.getCashFlow().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// income statement of the same period
					IncomeStatementItem curr = null;
					int curr_roc = 0;
					int curr_seq = 0;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getIncomeStatement().getItems().get(j);
							curr_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							curr_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// balance sheet of the same period
					BalanceRecord base = null;
					int base_roc = 0;
					int base_seq = 0;
					for (int j = detail.getBalanceSheet2().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							base = detail.getBalanceSheet2().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
							break;
					}
					
					// balance sheet of the same quarter one year earlier
					BalanceRecord base2 = null;
					// Same-quarter-previous-year search on the second balance sheet; without a
					// break the lowest matching index wins.
					for (int j = detail.getBalanceSheet2().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (yearText.equals(String.valueOf(base_roc - 1)) && quarterText.equals(String.valueOf(base_seq)))
						{
							base2 = detail.getBalanceSheet2().getItems().get(j);
						}
					}
					
					// previous income statement of the same year
					IncomeStatementItem base3 = null;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < curr_roc)
						{
							base3 = detail.getIncomeStatement().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(curr_roc)) &&
							(Integer.parseInt(quarterText) < curr_seq))
						{
							base3 = detail.getIncomeStatement().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (curr != null && base != null && base2 != null)
					{
						if (currSeq == 1 || !needQuery)
						{
							// net income of the period
							float r1 = PriceFormatter.round(curr.getNetIncome());

							// average equity of the two years
							float r2 = (PriceFormatter.round(base.getEquity()) + PriceFormatter.round(base2.getEquity())) / 2;
							yearValues[i].periodKey = item.getDate();
							if (!PriceFormatter.formatRatio(r1, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(r1, r2, true, true).
										substring(0, PriceFormatter.formatRatio(r1, r2, true, true).length() - 1));
						}
						else
						{
							if (base3 == null)
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
								break;
							}
							float r1 = 0;
							// net income of the period
							if (curr == base3)
							{
								r1 = PriceFormatter.round(curr.getNetIncome());
							}
							else
							{
								r1 = PriceFormatter.round(curr.getNetIncome()) - PriceFormatter.round(base3.getNetIncome());
							}

							// average equity of the two years
							float r2 = (PriceFormatter.round(base.getEquity()) + PriceFormatter.round(base2.getEquity())) / 2;
							yearValues[i].periodKey = item.getDate();
							if (!PriceFormatter.formatRatio(r1, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(r1, r2, true, true).
										substring(0, PriceFormatter.formatRatio(r1, r2, true, true).length() - 1));
						}
					}
					else
					{
						yearValues[i].periodKey = item.getDate();
						yearValues[i].value = Float.MIN_VALUE;
					}
				}
			}
			
			// select data source
			copyYearToQuarter();
			break;
		// Return on assets: net income plus interest expense times one minus the tax rate, over
		// average total assets, all in millions. Net 800, interest 100, tax 200 and pretax 1000
		// give 800 + 100 × 0.8 = 880; assets 10000 and 12000 average 11000, so formatRatio gets
		// 880 over 11000.
		case ReturnOnAssets:
			buttonLayout.setVisibility(View.GONE);
			chartView.setDrawType(1);
			if (quarterly)
			{
				int size = detail.getCombinedKeyRatios().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; (i < limit) && (detail.getCombinedKeyRatios().getItems().size() > i) && (detail.getCombinedBalanceSheet().getItems().size() > i) &&
					(detail.getBalanceSheet().getItems().size() > i); ++i)
				{
					CombineKeyRatioItem item = detail.getCombinedKeyRatios().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// entry of the same period
					BalanceEntry curr = null;
					int curr_roc = 0;
					int curr_seq = 0;
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getBalanceSheet().getItems().get(j);
							curr_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							curr_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// balance sheet of the same period
					BalanceSheetItem base = null;
					int base_roc = 0;
					int base_seq = 0;
					for (int j = detail.getCombinedBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							base = detail.getCombinedBalanceSheet().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedKeyRatios().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
							break;
					}
					
					// balance sheet of the same quarter one year earlier
					BalanceSheetItem base2 = null;
					for (int j = detail.getCombinedBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCombinedBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (yearText.equals(String.valueOf(base_roc - 1)) && quarterText.equals(String.valueOf(base_seq)))
						{
							base2 = detail.getCombinedBalanceSheet().getItems().get(j);
						}
					}
					
					// previous quarter of the same year
					BalanceEntry base3 = null;
					for (int j = detail.getBalanceSheet().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < curr_roc)
						{
							base3 = detail.getBalanceSheet().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(curr_roc)) &&
							(Integer.parseInt(quarterText) < curr_seq))
						{
							base3 = detail.getBalanceSheet().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (curr != null && base != null && base2 != null)
					{
						// A first period, or one whose next older entry is from an earlier year,
						// uses the entry's own figures without subtraction.
						if (currSeq == 1 || !needQuery)
						{
							// net income plus after-tax interest expense
							float r1 = PriceFormatter.round(curr.getNetIncome() / 1000000) + PriceFormatter.round(curr.getInterestExpense() / 1000000) *
								(1f - PriceFormatter.round(curr.getIncomeTax() / 1000000) / PriceFormatter.round(curr.getPretaxIncome() / 1000000));

							// average total assets of the two years
							float r2 = (PriceFormatter.round(base.getTotalAssets() / 1000000) + PriceFormatter.round(base2.getTotalAssets() / 1000000)) / 2;
							yearValues[i].periodKey = item.getDate();
							// Unlike GrossMargin and ReturnOnEquity, a "----" result is written
							// explicitly as the empty value.
							if (!PriceFormatter.formatRatio(r1, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(r1, r2, true, true).
										substring(0, PriceFormatter.formatRatio(r1, r2, true, true).length() - 1));
							else
								yearValues[i].value = Float.MIN_VALUE;
						}
						else
						{
							// Keeps the period key, marks the value empty and leaves the loop.
							if (base3 == null)
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
								break;
							}
							float r1 = 0;
							float interest = 0;
							float taxRate = 0;
							// When the base is the entry itself, its own figures are used;
							// otherwise each figure is the difference from the previous same-year
							// entry.
							if (curr == base3)
							{
								r1 = PriceFormatter.round(curr.getNetIncome() / 1000000);
								interest = PriceFormatter.round(curr.getInterestExpense() / 1000000);
								taxRate = PriceFormatter.round(curr.getIncomeTax() / 1000000) /
										PriceFormatter.round(curr.getPretaxIncome() / 1000000);
							}
							else
							{
								r1 = PriceFormatter.round(curr.getNetIncome() / 1000000) - PriceFormatter.round(base3.getNetIncome() / 1000000);
								interest = PriceFormatter.round(curr.getInterestExpense() / 1000000) - PriceFormatter.round(base3.getInterestExpense() / 1000000);
								// The tax rate is the ratio of the income tax difference to the
								// pretax income difference, so it is a rate for the single period.
								taxRate = (PriceFormatter.round(curr.getIncomeTax() / 1000000) - PriceFormatter.round(base3.getIncomeTax() / 1000000)) /
										(PriceFormatter.round(curr.getPretaxIncome() / 1000000) - PriceFormatter.round(base3.getPretaxIncome() / 1000000));
							}
							// average total assets of the two years
							float r2 = (PriceFormatter.round(base.getTotalAssets() / 1000000) + PriceFormatter.round(base2.getTotalAssets() / 1000000)) / 2;
							// Interest is adjusted by one minus that tax rate and added to the
							// period's net income.
							float returnValue = interest * (1 - taxRate) + r1;
							
							yearValues[i].periodKey = item.getDate();
							if (!PriceFormatter.formatRatio(returnValue, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(returnValue, r2, true, true).substring(0, PriceFormatter.formatRatio(returnValue, r2, true, true).length() - 1));
							else
								yearValues[i].value = Float.MIN_VALUE;
						}
					}
					else
					{
						yearValues[i].periodKey = item.getDate();
						yearValues[i].value = Float.MIN_VALUE;
					}
				}
			}
			else // yearly mode
			{
				// Yearly mode repeats the steps on cash flow dates, the income statement and the
				// second balance sheet.
				int size = detail.getCashFlow().getItems().size();
				limit = (size < 8) ? size : limit;
				for (int i = 0; (i < limit) && (detail.getCashFlow().getItems().size() > i) && (detail.getBalanceSheet2().getItems().size() > i) &&
					(detail.getIncomeStatement().getItems().size() > i); ++i)
				{
					CashRecord item = detail.getCashFlow().getItems().get(size - i - 1);
					int currYear = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.ROC_Y));
					int quarter = Integer.parseInt(PriceFormatter.formatDate(item.getDate(), DateFormat.Q).substring(1, 2));
					int currSeq = (item.getDate() >> 5) & 0xF;
					currSeq = FundamentalView2.toQuarter(currSeq);
					
					// income statement of the same period
					IncomeStatementItem curr = null;
					int curr_roc = 0;
					int curr_seq = 0;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							curr = detail.getIncomeStatement().getItems().get(j);
							curr_roc = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.ROC_Y));
							curr_seq = Integer.parseInt(PriceFormatter.formatDate(curr.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// balance sheet of the same period
					BalanceRecord base = null;
					int base_roc = 0;
					int base_seq = 0;
					for (int j = detail.getBalanceSheet2().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (Integer.parseInt(yearText) == currYear && Integer.parseInt(quarterText) == quarter)
						{
							base = detail.getBalanceSheet2().getItems().get(j);
							base_roc = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.ROC_Y));
							base_seq = Integer.parseInt(PriceFormatter.formatDate(base.getDate(), DateFormat.Q).substring(1, 2));
							break;
						}
					}
					
					// check whether an earlier year is reached first
					boolean needQuery = true;
					for (int j = size - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getCashFlow().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < currYear)
						{
							needQuery = false;
							break;
						}
						else if (yearText.equals(String.valueOf(currYear)) && (Integer.parseInt(quarterText) < quarter))
							break;
					}
					
					// balance sheet of the same quarter one year earlier
					BalanceRecord base2 = null;
					for (int j = detail.getBalanceSheet2().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getBalanceSheet2().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						if (yearText.equals(String.valueOf(base_roc - 1)) && quarterText.equals(String.valueOf(base_seq)))
						{
							base2 = detail.getBalanceSheet2().getItems().get(j);
						}
					}
					
					// previous income statement of the same year
					IncomeStatementItem base3 = null;
					for (int j = detail.getIncomeStatement().getItems().size() - i - 1; j >= 0; --j)
					{
						String yearText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.ROC_Y);
						String quarterText = PriceFormatter.formatDate(detail.getIncomeStatement().getItems().get(j).getDate(), DateFormat.Q).substring(1, 2);
						int time = Integer.parseInt(yearText);
						if (time < curr_roc)
						{
							base3 = detail.getIncomeStatement().getItems().get(j + 1);
							break;
						}
						else if (yearText.equals(String.valueOf(curr_roc)) &&
							(Integer.parseInt(quarterText) < curr_seq))
						{
							base3 = detail.getIncomeStatement().getItems().get(j);
							break;
						}
					}
					
					// assign data value
					if (curr != null && base != null && base2 != null)
					{
						if (currSeq == 1 || !needQuery)
						{
							// net income plus after-tax interest expense
							float r1 = PriceFormatter.round(curr.getNetIncome() / 1000000) + PriceFormatter.round(curr.getInterestExpense() / 1000000) *
								(1f - PriceFormatter.round(curr.getIncomeTax() / 1000000) / PriceFormatter.round(curr.getPretaxIncome() / 1000000));

							// average total assets of the two years
							float r2 = (PriceFormatter.round(base.getTotalAssets() / 1000000) + PriceFormatter.round(base2.getTotalAssets() / 1000000)) / 2;
							yearValues[i].periodKey = item.getDate();
							if (!PriceFormatter.formatRatio(r1, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(r1, r2, true, true).
										substring(0, PriceFormatter.formatRatio(r1, r2, true, true).length() - 1));
							else
								yearValues[i].value = Float.MIN_VALUE;
						}
						else
						{
							if (base3 == null)
							{
								yearValues[i].periodKey = item.getDate();
								yearValues[i].value = Float.MIN_VALUE;
								break;
							}
							float r1 = 0;
							float interest = 0;
							float taxRate = 0;
							if (curr == base3)
							{
								r1 = PriceFormatter.round(curr.getNetIncome() / 1000000);
								interest = PriceFormatter.round(curr.getInterestExpense() / 1000000);
								taxRate = PriceFormatter.round(curr.getIncomeTax() / 1000000) /
										PriceFormatter.round(curr.getPretaxIncome() / 1000000);
							}
							else
							{
								r1 = PriceFormatter.round(curr.getNetIncome() / 1000000) - PriceFormatter.round(base3.getNetIncome() / 1000000);
								interest = PriceFormatter.round(curr.getInterestExpense() / 1000000) - PriceFormatter.round(base3.getInterestExpense() / 1000000);
								taxRate = (PriceFormatter.round(curr.getIncomeTax() / 1000000) - PriceFormatter.round(base3.getIncomeTax() / 1000000)) /
										(PriceFormatter.round(curr.getPretaxIncome() / 1000000) - PriceFormatter.round(base3.getPretaxIncome() / 1000000));
							}
							// average total assets of the two years
							float r2 = (PriceFormatter.round(base.getTotalAssets() / 1000000) + PriceFormatter.round(base2.getTotalAssets() / 1000000)) / 2;
							// Same combination as the quarterly branch: interest after the period
							// tax rate plus net income.
							float returnValue = interest * (1 - taxRate) + r1;
							
							yearValues[i].periodKey = item.getDate();
							if (!PriceFormatter.formatRatio(returnValue, r2, true, true).equals("----"))
								yearValues[i].value =
									Float.parseFloat(PriceFormatter.formatRatio(returnValue, r2, true, true).substring(0, PriceFormatter.formatRatio(returnValue, r2, true, true).length() - 1));
							else
								yearValues[i].value = Float.MIN_VALUE;
						}
					}
					else
					{
						yearValues[i].periodKey = item.getDate();
						yearValues[i].value = Float.MIN_VALUE;
					}
				}
			}
			
			// select data source
			copyYearToQuarter();
			break;
		default:
			break;
		}
		// Reached after every indicator case; the early return for an unknown page skips this
		// redraw.
		chartView.invalidate();
	}
	
	/**
	 * Renders the indicator and then updates the list rows; it does not change whether chartLayout
	 * or listLayout is visible.
	 */
	public void showIndicator(FinanceFragment.IndicatorType type, boolean quarterly) {
		renderChart(type, quarterly);
		// The list reads yearValues directly, so it must be notified after each render.
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the static indicator, null until renderChart has run.
	 */
	public static IndicatorType getIndicatorType() {
		return indicatorType;
	}
	
	/**
	 * Switches between the quarterly and annual series without re-rendering: quarterValues is
	 * rebuilt from the yearValues already in place.
	 */
	View.OnClickListener periodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's id picks the mode, so both buttons can share this one listener.
			if (v.getId() == AppResources.IdRes.fin_quarter) {
				quarterButton.setSelected(true);
				annualButton.setSelected(false);
				chartView.setType(1);
				periodType = 1;
				// Quarterly groups entries by the last digit of their YY_Q text through
				// fillQuarterValues.
				fillQuarterValues();
				chartView.invalidate();
			} else if (v.getId() == AppResources.IdRes.fin_annual) {
				quarterButton.setSelected(false);
				annualButton.setSelected(true);
				chartView.setType(0);
				periodType = 0;
				// Annual copies yearValues across unchanged.
				copyYearToQuarter();
				chartView.invalidate();
			}
		}
	};
	
	/**
	 * Hides the chart and shows the list; the chart data is left as it is.
	 */
	View.OnClickListener chartBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chartLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Hides every dot, then shows the first count dots only when count is not 1, so a single page
	 * shows no dots.
	 */
	private void setPageCount(int count){
		pageCount = count;
		for(int i=0; i<pageDots.length; i++){
			pageDots[i].setVisibility(View.GONE);

		}
		if (pageCount != 1 ){
			for(int i=0; i<pageCount; i++){
				pageDots[i].setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Like refreshData but without the tab test: it follows a change of the compared company,
	 * skipping market indexes, requests the default company whenever currentCompany is already
	 * set, then refreshes all four pages and re-attaches the pager.
	 */
	public void reloadCompany(){
		// Seeding from the current item means the first call takes the default-company path below
		// without a compared request.
		if (compareCompany == null)
    		compareCompany = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
    	
        if (compareCompany !=  PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem())){
        	compareCompany =  PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
        	CommodityRepository info = CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem());
            // Entries whose market is MarketIndex are never queried as the compared company.
            if (info != null &&  compareCompany != null && info.getMarket() != SecurityType.MarketIndex){
                // Skipped when the compared entry is the default company, which is requested below
                // anyway.
                if (currentCompany != compareCompany){
                	FinancialStatements.setListener(companyListener);
                	if (Quadetec.isUsMarket()){
                    	FinancialStatements.request(compareCompany, BrokerUpdateType.BALANCE_SHEET_US,
                        		BrokerUpdateType.INCOME_STATEMENT_US,BrokerUpdateType.CASH_FLOW_STATEMENT_US,
                        		BrokerUpdateType.KEY_RATIOS_US);
                    }
                	else if (Quadetec.isChinaMarket()){
                		FinancialStatements.request(compareCompany, BrokerUpdateType.BALANCE_SHEET_CN,
                        		BrokerUpdateType.ACC_INCOME_STATEMENT_CN,BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN,
                        		BrokerUpdateType.KEY_RATIOS_CN);
                	}
                    else{
                    	FinancialStatements.request(compareCompany, BrokerUpdateType.COMBINE_BALANCE_SHEET,
                        		BrokerUpdateType.BALANCE_SHEET,BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT,
                        		BrokerUpdateType.ACC_INCOME_STATEMENT,BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT,
                        		BrokerUpdateType.ACC_CASH_FLOW_STATEMENT,BrokerUpdateType.COMBINE_KEY_RATIOS, BrokerUpdateType.KEY_RATIOS);
                        
                    }
                }
            }
        }
    	
		// Only runs once currentCompany has been set, for example by refreshData; the field is
		// then replaced by a fresh cache lookup.
		if (currentCompany != null){
			currentCompany = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
			FinancialStatements.setListener(companyListener);
			if (Quadetec.isUsMarket()){
				FinancialStatements.request(currentCompany, BrokerUpdateType.BALANCE_SHEET_US,
                		BrokerUpdateType.INCOME_STATEMENT_US,BrokerUpdateType.CASH_FLOW_STATEMENT_US,
                		BrokerUpdateType.KEY_RATIOS_US);
			}else if (Quadetec.isChinaMarket()){
				FinancialStatements.request(currentCompany, BrokerUpdateType.BALANCE_SHEET_CN,
                		BrokerUpdateType.ACC_INCOME_STATEMENT_CN,BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN,
                		BrokerUpdateType.KEY_RATIOS_CN);
			}else{
				 FinancialStatements.request(currentCompany, BrokerUpdateType.COMBINE_BALANCE_SHEET,
                 		BrokerUpdateType.BALANCE_SHEET,BrokerUpdateType.ACC_COMBINE_INCOME_STATEMENT,
                 		BrokerUpdateType.ACC_INCOME_STATEMENT,BrokerUpdateType.ACC_COMBINE_CASH_FLOW_STATEMENT,
                 		BrokerUpdateType.ACC_CASH_FLOW_STATEMENT,BrokerUpdateType.COMBINE_KEY_RATIOS, BrokerUpdateType.KEY_RATIOS);
			}
		}
		// All four page objects exist once onActivityCreated has run, so this block is skipped
		// only before that.
		if (pageFragments[0] != null && pageFragments[1] != null && pageFragments[2] != null && pageFragments[3] != null){
			// Cleared before the pages refresh so the shared list is rebuilt from scratch.
			views.clear();
			// In the US market pages 1 to 3 get setAccPosition(1), as in refreshData.
			if (Quadetec.isUsMarket()){ 
            	pageFragments[1].setAccPosition(1);
            	pageFragments[2].setAccPosition(1);
            	pageFragments[3].setAccPosition(1);
            }
				 // Same refresh order as refreshData: pageFragments[3], [1], [2], then [0].
				 pageFragments[3].refresh(3);
				 pageFragments[1].refresh(1);
				 pageFragments[2].refresh(2);
				 pageFragments[0].refresh(0);
             // The adapter is created only once and keeps the shared views list.
             if (pager.getAdapter() == null) {
             	pager.setAdapter(new FinancePagerAdapter(views));
             }
             pager.setOnPageChangeListener(new PageChangeListener());
             // Redraws the chart from the refreshed statements if the chart is showing.
             updateChartVisibility();
		}
	}
	
	/**
	 * Four rows, each showing two slots of yearValues: row n shows slot n on the left and slot n +
	 * 4 on the right, so row 1 shows slots 1 and 5. quarterValues is not read here.
	 */
	private class FinanceListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public FinanceListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}			

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call; when a recycled view is passed in, it is
			// replaced by the one stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null)
			{
				// Inflated without a parent, so the row's root layout parameters from the file are
				// not applied.
				convertView = inflater.inflate(AppResources.LayoutRes.fa_listitem_finance, null);
				holder.label1 = (FontFitTextView)convertView.findViewById(AppResources.IdRes.fa_textview01);
				holder.value1= (FontFitTextView)convertView.findViewById(AppResources.IdRes.fa_textview02);
				holder.label2 = (FontFitTextView)convertView.findViewById(AppResources.IdRes.fa_textview03);
				holder.value2 = (FontFitTextView)convertView.findViewById(AppResources.IdRes.fa_textview04);
				
				// The holder is kept in the tag so recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The label is formatted from periodKey even when the slot is empty, giving whatever
			// formatDate returns for 0.
			holder.label1.setText(PriceFormatter.formatDate(yearValues[position].periodKey, DateFormat.YY_Q));
			// A slot shows "----" when its key is 0, its value is the Float.MIN_VALUE marker, or
			// its value is NaN.
			if (yearValues[position].periodKey == 0 || yearValues[position].value == Float.MIN_VALUE || Float.isNaN(yearValues[position].value))
				holder.value1.setText("----");
			else if (indicatorType.name().equals("OperatingIncome") || indicatorType.name().equals("NetIncome"))
				holder.value1.setText(PriceFormatter.formatAmount(yearValues[position].value));
			else if (indicatorType.name().equals("GrossMargin") || indicatorType.name().equals("ReturnOnEquity") ||
					indicatorType.name().equals("ReturnOnAssets"))
			{
				// Percentages lose precision as magnitude grows, and negatives lose one more
				// decimal, in the default locale: 1234.4 shows "1234%", 150.26 shows "150.3%",
				// -150.26 shows "-150%", 12.3 shows "12.30%", -12.34 shows "-12.3%" and 5.1 shows
				// "5.10%".
				if (Math.abs(yearValues[position].value) >= 1000)
					holder.value1.setText(String.format("%.0f", yearValues[position].value) + "%");
				else if (Math.abs(yearValues[position].value) >= 100)
				{
					if (yearValues[position].value < 0)
						holder.value1.setText(String.format("%.0f", yearValues[position].value) + "%");
					else
						holder.value1.setText(String.format("%.1f", yearValues[position].value) + "%");
				}
				else if (Math.abs(yearValues[position].value) >= 10)
				{
					if (yearValues[position].value < 0)
						holder.value1.setText(String.format("%.1f", yearValues[position].value) + "%");
					else
						holder.value1.setText(String.format("%.2f", yearValues[position].value) + "%");
				}
				else if (Math.abs(yearValues[position].value) >= 0)
					holder.value1.setText(String.format("%.2f", yearValues[position].value) + "%");
				else
					holder.value1.setText(String.format("%.0f", yearValues[position].value) + "%");
				
			}
			else if (indicatorType.name().equals("NetValue") || indicatorType.name().equals("RevPerShare"))
				holder.value1.setText(String.format("%.2f", yearValues[position].value));
			
			// The label gets a fixed brown; the value is colored by ColorPalette from its sign or
			// size, and "----" texts are turned black further down.
			holder.label1.setTextColor(Color.rgb(140, 77, 33));
			ColorPalette.setTextColorByChange(yearValues[position].value, holder.value1);
			// getCount() is 4, so the right column reads the slot four further on.
			holder.label2.setText(PriceFormatter.formatDate(yearValues[position+getCount()].periodKey, DateFormat.YY_Q));
			if (yearValues[position+getCount()].periodKey == 0 || yearValues[position+getCount()].value == Float.MIN_VALUE || Float.isNaN(yearValues[position+getCount()].value))
				holder.value2.setText("----");
			else if (indicatorType.name().equals("OperatingIncome") || indicatorType.name().equals("NetIncome"))
				holder.value2.setText(PriceFormatter.formatAmount(yearValues[position+getCount()].value));
			else if (indicatorType.name().equals("GrossMargin") || indicatorType.name().equals("ReturnOnEquity") ||
					indicatorType.name().equals("ReturnOnAssets"))
			{
				if (Math.abs(yearValues[position + getCount()].value) >= 1000)
					holder.value2.setText(String.format("%.0f", yearValues[position+getCount()].value) + "%");
				else if (Math.abs(yearValues[position + getCount()].value) >= 100)
				{
					if (yearValues[position + getCount()].value < 0)
						holder.value2.setText(String.format("%.0f", yearValues[position+getCount()].value) + "%");
					else
						holder.value2.setText(String.format("%.1f", yearValues[position+getCount()].value) + "%");
				}
				else if (Math.abs(yearValues[position + getCount()].value) >= 10)
				{
					if (yearValues[position + getCount()].value < 0)
						holder.value2.setText(String.format("%.1f", yearValues[position+getCount()].value) + "%");
					else
						holder.value2.setText(String.format("%.2f", yearValues[position+getCount()].value) + "%");
				}
				else if (Math.abs(yearValues[position + getCount()].value) >= 0)
					holder.value2.setText(String.format("%.2f", yearValues[position+getCount()].value) + "%");
				else
					holder.value2.setText(String.format("%.0f", yearValues[position+getCount()].value) + "%");
			}
			else if (indicatorType.name().equals("NetValue") || indicatorType.name().equals("RevPerShare"))
				holder.value2.setText(String.format("%.2f", yearValues[position+getCount()].value));
			
			holder.label2.setTextColor(Color.rgb(140, 77, 33));
			ColorPalette.setTextColorByChange(yearValues[position+getCount()].value, holder.value2);
			// Runs after the colors above, so any "----" text ends up black.
			if(holder.label1.getText().equals("----"))
				holder.label1.setTextColor(Color.BLACK);
			if(holder.value1.getText().equals("----"))
				holder.value1.setTextColor(Color.BLACK);
			if(holder.label2.getText().equals("----"))
				holder.label2.setTextColor(Color.BLACK);
			if(holder.value2.getText().equals("----"))
				holder.value2.setTextColor(Color.BLACK);
			
			// On the trend product, labels are finally restyled white on black, overriding the
			// brown and black set above.
			if (Quadetec.isTrendProduct()){
				styleLabel(holder.label1, false);
				styleLabel(holder.label2, false);
            }
			return convertView;
		}

		@Override
		public int getCount() {
			// Fixed at four rows, so exactly slots 0 to 7 are shown and slot 8 never is.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			// Rows have no item object or id; getView works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

        /**
         * Holds the four text views of one row: label and value for the left slot, then for the
         * right slot.
         */
        class ViewHolder
        {
        	FontFitTextView label1;
        	FontFitTextView value1;
        	FontFitTextView label2;
        	FontFitTextView value2;
        }			
	}
	/**
	 * Selected labels get a gray background and unselected ones black, with white text in both
	 * cases; the same view is returned. Every call in this class passes false.
	 */
	private TextView styleLabel(TextView textView, boolean selected){
        if (selected){
            textView.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
            textView.setTextColor(Color.WHITE);
        }else{
            textView.setBackgroundColor(Color.BLACK);
            textView.setTextColor(Color.WHITE);
        }
        return textView;
    }
	
}
