/*
 * Shows the main price panel for the default portfolio item inside a FundamentalBroker view that
 * this fragment keeps to itself. onActivityCreated builds that view, loads its Main_Price content
 * and hooks the view's branch button to switch TabFragment to the broker fragment. onResume
 * reloads the price only while that tab is showing, and onPause drops realtime quote
 * subscriptions.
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
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;

public class FundamentalMainPriceFragment extends ScreenFragment {
	public Activity activity;
	PortfolioEntry company;
	FundamentalBroker broker;
	private LinearLayout linearLayout;
	FundamentalFragment specialFragment;
	private TabFragment tabFragment;
	
	public static int tabState = 0;
	public static FinancialStatements.BrokerSelection period = FinancialStatements.BrokerSelection.ONE;
	public static int priceMode = 0;
	public static int pageState = 0;
	public static int defaultSideOrdinal = FinancialStatements.TradeSide.BUY.ordinal();
	public static int savedFlag = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) return null;
		return this.inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_mainprice_fragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = this.getActivity();
		this.linearLayout = (LinearLayout) this.activity.findViewById(AppResources.IdRes.mainPrice_linear);
		broker = new FundamentalBroker(this.activity);
		this.linearLayout.addView(broker);
		// loadPrice must run after the broker is created, since it calls showContent on it; the
		// button lookup that follows reads from the same view.
		loadPrice();
		((MainButton)broker.findViewById(AppResources.IdRes.button_branch)).setOnClickListener(buttonClickListener);
		
		// buttonClickListener needs tabFragment when it shows the broker fragment.
		tabFragment = (TabFragment) getFragmentManager().findFragmentById(AppResources.IdRes.fragment_tab);
	}

	public void loadPrice() {
		this.company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		
		broker.showContent(FundamentalBroker.BrokerTab.Main_Price.ordinal(), 0);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("come","onresume");
		// Because of short-circuit order, the specialFragment4 lookup happens only once main tab 3
		// and sub tab 3 are both selected.
		if((TabFragment.mainTab == 3)&&(TabFragment.subTab == 3)&&getFragmentManager().findFragmentByTag("specialFragment4").isVisible())
			refreshPrice();
	}

	@Override
	public void onPause() {
		super.onPause();
		RealtimeQuoteCache.clearSubscriptions();
	}

	@Override
	public void onStop() {
		super.onStop();
	} 

	/**
	 * Sets sub tab 3 and the pending index, reuses the fragment tagged specialFragment3 or creates
	 * one (passing change as false), refreshes its broker and shows it; mainTab is left as it was.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TabFragment.subTab = 3;
			TabFragment.currentIndex = 1;
			boolean change = true;
			TabFragment.scrollStep = 3;
			TabFragment.setPendingIndex(3);
			specialFragment = (FundamentalFragment) getFragmentManager().findFragmentByTag("specialFragment3");
			if (specialFragment == null){
				specialFragment = new FundamentalFragment();
				change = false;
			}
			specialFragment.refreshBroker();
			tabFragment.showFragment(specialFragment, "barginFragment", change);
		}
	};

	/**
	 * Returns without touching the view when the default item is not cached; the null check on
	 * broker covers calls made before onActivityCreated.
	 */
	public void refreshPrice() {
		this.company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if(company==null) return ;
		if(broker!=null){
			broker.showContent(FundamentalBroker.BrokerTab.Main_Price.ordinal(), 0);
		}
		
	} 
}
