/*
 * Shows margin and loan trading data for the portfolio's default symbol in a FundamentalBroker
 * view. It follows the same lifecycle as the inventory page: onActivityCreated attaches the
 * broker, and onResume resolves the symbol, updates the static marketType and calls refreshData
 * only while tab 3/subtab 1 is active. refreshData registers updateListener and requests futures
 * or margin statements. Replies for the current company redraw the Loan_Trading section on the UI
 * thread. onPause removes the listener, and getBroker exposes the broker view to callers.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class LoanFragment extends ScreenFragment {
	public static boolean enabled = true;
	
	/**
	 * Static, so it is shared across instances; onPause copies it into savedState.
	 */
	private static int lastState;
	
	int optionNumber = 1;
	/**
	 * Shared by all instances and reset to Stock in onActivityCreated. onResume compares against
	 * it and sets it to Null when the symbol is not cached.
	 */
	public static SystemUtils.SecurityType marketType = SecurityType.Stock;
	public static List<View> viewList =	new ArrayList<View>();
	
	/**
	 * Set in onResume: 1 for China or Hong Kong codes, 2 when the code equals "US", and 0
	 * otherwise.
	 */
	private int marketKind = 0;
	private boolean isSpecialMarket = false;
	
	private CommodityRepository stockInfo;
	public FundamentalBroker broker;
	PortfolioEntry company;
	FinancialStatements companyData;
	private LinearLayout container;
	public Activity activity;
	private int savedState;

	ImageView indicators[] = new ImageView[5];
	
	public LoanFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container, no view is created.
		if(container == null) {
			return null;
		}
		
		return inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_loan_fragment);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		activity = getActivity();
		
		stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

		container = (LinearLayout) activity.findViewById(AppResources.IdRes.loan_linear);
		broker = new FundamentalBroker(getActivity());
		// Appends the broker to whatever the container already holds, without clearing it first.
		container.addView(broker);
		marketType = SecurityType.Stock;
		
		Log.d("ss", "before setcontent");

		Log.d("ss", "out aftercontent");
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("come","onresume");
		isSpecialMarket = false;
		PortfolioManager.releaseDefaultItem();
		
		String sym = PortfolioManager.getDefaultItem();
		// setMainIndex is tried once when the default symbol is not cached, and the check is then
		// repeated.
		if(!PortfolioManager.cacheBySymbol.containsKey(sym)){
			PortfolioManager.setMainIndex(sym);
		}
		
		// An uncached symbol leaves companyData null and the market Null, and the method returns
		// before the broker is touched.
		if (!PortfolioManager.cacheBySymbol.containsKey(sym)) {
			companyData = null;

			optionNumber = 0;
			marketType = SystemUtils.SecurityType.Null;
			return;
		}		
		
		CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(sym);
		if(stockInfo == null)
			return;
		String code = stockInfo.getCode();
		if (SystemUtils.isHongKongMarket(code))
			isSpecialMarket = true;		
		
		if (SystemUtils.isChinaMarket(code) || SystemUtils.isHongKongMarket(code)) {
			marketKind = 1;
		} else if (code.equals("US")){
			marketKind = 2;
		} else {
			marketKind = 0;
		}
		
		SystemUtils.SecurityType oldMarketType = marketType;
		// marketType changes when the market differs or when the previous value was Stock or
		// Future. For Index, MarketIndex and Warrant the broker is shown.
		if(oldMarketType != stockInfo.getMarket() || oldMarketType == SecurityType.Stock || oldMarketType == SecurityType.Future) {
			marketType = stockInfo.getMarket();
			if(marketType == SystemUtils.SecurityType.Stock) {
				if(oldMarketType == SecurityType.Stock) {
					if(optionNumber > 0) {
						int temp = optionNumber;
					}
				}
			} else if(marketType == SystemUtils.SecurityType.Index || 
					marketType == SecurityType.MarketIndex || 
					marketType == SecurityType.Warrant) {
				if(optionNumber == 2) {
					broker.setVisibility(View.VISIBLE);
				} else {
					broker.setVisibility(View.VISIBLE);
				}

			}

		}
		// Listener callbacks match against this reference, so it must be the current cache entry
		// before refreshData runs.
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		companyData = company.detail;
		this.stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		
		// Only the visible sub-tab (main 3, sub 1) triggers a fetch.
		if(TabFragment.mainTab == 3 && TabFragment.subTab == 1){
			//刷新資料
			
			refreshData();
		}		
		
		SystemUtils.isHongKongMarket(code);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the listener, so statement replies after pause no longer redraw this view.
		FinancialStatements.setUpdateListener(null);
		
		savedState = lastState;
	}

	@Override
	public void onStop() {
		super.onStop();
	}	
		
	public void refreshData(){
		
		// Returns early when the default symbol has no cache entry. stockInfo is looked up only if
		// it has not been set yet.
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if(company == null)
			return;
		if(stockInfo == null)
			stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		FinancialStatements.setUpdateListener(updateListener);
		// Futures request the three futures broker types; every other market requests only margin
		// trading.
		if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
			FinancialStatements.request(company,
					FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER,
					FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN,
					FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND);
		}else{
			FinancialStatements.request(company, FinancialStatements.BrokerUpdateType.MARGIN_TRADEING);
		}
		if(broker == null)
			return;
		// The content is shown after the requests are sent, and only if onActivityCreated has
		// created the broker.
		broker.showContent(FundamentalBroker.BrokerTab.Loan_Trading.ordinal(),0);
	}
	
	
	/**
	 * Callbacks for other companies are ignored. Matching ones post the redraw to the UI thread,
	 * using the type ordinal captured before posting.
	 */
	FinancialStatements.BrokerListener updateListener = new FinancialStatements.BrokerListener() {		
		@Override
		public void onUpdate(final PortfolioEntry company, final FinancialStatements.BrokerUpdateType pi) {
			Log.d("come","update company"+(company == LoanFragment.this.company));	
			Log.d("come","OptionNumber ="+optionNumber);
			
			final int typeOrdinal = pi.ordinal();
			if(company == LoanFragment.this.company) {
				Log.d("come","update pi = "+"0");
				if(activity == null)
					return;
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {						
						// Redraws only for the four types refreshData can request, and only when a
						// broker exists.
						if((typeOrdinal == FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER.ordinal() 
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN.ordinal() 
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND.ordinal()
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.MARGIN_TRADEING.ordinal())
								 && LoanFragment.this.broker != null) {	
							broker.showSection(FundamentalBroker.BrokerTab.Loan_Trading.ordinal());							
						}
					}				
				});
			}
		}
	};	
	
	public FundamentalBroker getBroker() {
		return broker;
	}
}
