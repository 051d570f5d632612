/*
 * Shows broker inventory data for the portfolio's current default symbol inside one
 * FundamentalBroker view. onActivityCreated puts the broker into the layout container. onResume
 * looks the symbol up in PortfolioManager and CommodityRepository, updates market state and calls
 * refreshData, but only while tab 3/subtab 0 is active. refreshData registers listeners and then
 * requests statements and daily quotes. The listeners redraw the Today_Store section on the UI
 * thread, and onPause unregisters both.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.AppResources;

public class InventoryFragment extends ScreenFragment {
	public static boolean enabled = true;
	
	private final int mode = 1;
	int optionNumber = 1;
	/**
	 * Static, so every instance shares it. onActivityCreated resets it to Stock, onResume sets it
	 * to Null when the symbol is not cached, and onResume compares the new market against it.
	 */
	public static SystemUtils.SecurityType marketType = SecurityType.Stock;
	
	/**
	 * Set in onResume from the commodity code: 1 for China or Hong Kong codes, 2 when the code
	 * equals "US", and 0 otherwise.
	 */
	private int accountType = 0;
	/**
	 * Reset to false on each onResume and set to true only for Hong Kong codes.
	 */
	private boolean isSpecialMarket = false;

	private CommodityRepository stockInfo;
	FundamentalBroker broker;
	PortfolioEntry company;
	FinancialStatements companyData;
	private LinearLayout container;
	private Activity activity;

	
	public InventoryFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null container means there is no parent to attach to, so no view is created.
		if(container == null) {
			return null;
		}
		
		return inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_inventory_fragment);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		activity = getActivity();
		
		stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

		container = (LinearLayout) getActivity().findViewById(
				AppResources.IdRes.inventory_linear);
		broker = new FundamentalBroker(getActivity());
		// Clearing the container first means it holds exactly one broker, even if
		// onActivityCreated runs again.
		container.removeAllViews();
		container.addView(broker);
		// Resets the shared market type, so the first onResume compares against Stock.
		marketType = SecurityType.Stock;				
	}

	@Override
	public void onResume() {
		super.onResume();
		isSpecialMarket = false;
		
		Log.d("come","onresume");
		PortfolioManager.releaseDefaultItem();
		
		String sym = PortfolioManager.getDefaultItem();
		// If the default symbol is missing from the cache, setMainIndex is asked to supply it, and
		// the next check tests again.
		if(!PortfolioManager.cacheBySymbol.containsKey(sym)){
			PortfolioManager.setMainIndex(sym);
		}
		// If the symbol is still uncached, the method clears the data, marks the market Null and
		// returns before touching the broker or any listener.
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
		
		// For example, a Hong Kong code sets both isSpecialMarket and accountType 1, while a China
		// code sets only accountType 1.
		if (SystemUtils.isChinaMarket(code) || SystemUtils.isHongKongMarket(code)) {
			accountType = 1;
		} else if (code.equals("US")){
			accountType = 2;
		} else {
			accountType = 0;
		}
		
		SystemUtils.SecurityType oldMarketType = marketType;
		// marketType is replaced when the market has changed or when the old value was Stock or
		// Future. For example, Index followed by Index skips this block and keeps Index.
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
		// Both listeners compare incoming entries to this field by reference, so it must hold the
		// current cache entry before refreshData registers them.
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		companyData = company.detail;
		this.stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		
		// Data is fetched only when this page is the visible tab (main 3, sub 0).
		if(TabFragment.mainTab == 3 && TabFragment.subTab == 0){
			refreshData();
			Log.d("ss", "inventory query");
		}
		
		SystemUtils.isHongKongMarket(code);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		FinancialStatements.setUpdateListener(null);
		// Clears tick-listener slot 1, the same slot refreshData fills with taListener.
		QuoteCache.setTickListenerAt(null, 1);
	}

	@Override
	public void onStop() {
		super.onStop();
	}	
		
	
	
	///		Data Section
	
	public void refreshData(){
		stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if(broker == null)
			return;
		
		// The listener is registered before the requests are sent, so responses that arrive early
		// are still delivered.
		FinancialStatements.setUpdateListener(updateListener);
		// Futures request three futures broker types and show content with mode 1. Other markets
		// request four trade types plus daily quotes and use mode 0.
		if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
			FinancialStatements.request(company,
					FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER,
					FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN,
					FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND);

			broker.showContent(FundamentalBroker.BrokerTab.Today_Store.ordinal(),1);
		} else {
			QuoteCache.setTickListenerAt(taListener, 1);
						
			FinancialStatements.request(company,
					FinancialStatements.BrokerUpdateType.TRADE_BROKER,
					FinancialStatements.BrokerUpdateType.TRADE_FUND,
					FinancialStatements.BrokerUpdateType.TRADE_FOREIGN,
					FinancialStatements.BrokerUpdateType.MARGIN_TRADEING);
			// Loads daily quotes into slot 1 for this company only; the resulting tick update
			// reaches taListener.
			QuoteCache.loadAt(QuoteCache.Period.DAILY, 1, new PortfolioEntry[] {company});
			broker.showContent(FundamentalBroker.BrokerTab.Today_Store.ordinal(),0);
		}
	}
	
	

	
	
	/**
	 * Runs off the UI thread. The type ordinal is captured as a final value for the Runnable, and
	 * the redraw is posted through the activity only for the current company.
	 */
	FinancialStatements.BrokerListener updateListener = new FinancialStatements.BrokerListener() {		
		@Override
		public void onUpdate(final PortfolioEntry company, final FinancialStatements.BrokerUpdateType pi) {
			Log.d("come","update company"+(company == InventoryFragment.this.company));	
			Log.d("come","OptionNumber ="+optionNumber);
			
			final int typeOrdinal = pi.ordinal();
			if(company == InventoryFragment.this.company) {
				Log.d("come","update pi = "+"0");
				if(activity == null)
					return;
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {						
						// Redraws only for the seven broker types that refreshData can request,
						// and only when a broker exists.
						if((typeOrdinal == FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER.ordinal() 
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN.ordinal() 
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND.ordinal() 
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.TRADE_BROKER.ordinal() 
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.TRADE_FUND.ordinal() 
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.TRADE_FOREIGN.ordinal()
								|| typeOrdinal == FinancialStatements.BrokerUpdateType.MARGIN_TRADEING.ordinal())
								&& InventoryFragment.this.broker != null) {	
							broker.showSection(FundamentalBroker.BrokerTab.Today_Store.ordinal());							
						}
					}				
				});
			}
		}
	};	
	
	
	
	
	
	
	/**
	 * Redraws the Today_Store section when a quote update for the current company arrives in slot
	 * 1.
	 */
	RealtimeQuoteCache.ItemUpdateListener taListener = new RealtimeQuoteCache.ItemUpdateListener() {
		@Override
		public void onItemUpdated(PortfolioEntry item) {
			if (item == company) {
				Log.d("come","update taData");
				if(activity == null)
					return;
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						broker.showSection(FundamentalBroker.BrokerTab.Today_Store.ordinal());							
					}
				});
			}
		}
	};
}
