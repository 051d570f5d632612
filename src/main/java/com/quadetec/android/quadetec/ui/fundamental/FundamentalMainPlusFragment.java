/*
 * Hosts a broker view for the default portfolio item and shows its broker-branch in/out content
 * while main tab 3 is selected. onActivityCreated builds a FundamentalBroker, adds it to the
 * layout and publishes it through the static broker field. onResume puts this instance's view back
 * into that field, resolves the default item and classifies its market and security type. It then
 * calls loadBrokerBranch and wires the spinner button to jump to the broker tab. Content requests
 * register updateListener with FinancialStatements, and onPause removes it and keeps lastRequestId
 * in savedRequestId. Tab selection is read from TabFragment's static fields, which the click
 * listener also writes.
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
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.q98.AppResources;

public class FundamentalMainPlusFragment extends ScreenFragment {
	public Activity activity;
	PortfolioEntry company;
	FinancialStatements dataRequester;
	private CommodityRepository stockInfo;
	/**
	 * Shared by all instances; set to 8 before each broker-branch request and copied into
	 * savedRequestId on pause.
	 */
	private static int lastRequestId;
	private int savedRequestId;
	int optionNumber = 1;
	/**
	 * Replaced on every onActivityCreated and onResume, so getBroker returns the view of the most
	 * recently resumed instance.
	 */
	public static FundamentalBroker broker;
	// this instance's own broker view, handed back to the static field on every resume
	private FundamentalBroker ownBroker;
	FundamentalFragment specialFragment;
	private TabFragment tabFragment;
	private LinearLayout mainPlusLayout;
	/**
	 * Static, so the last value written by any instance is seen by all; it is set to Null when the
	 * default item cannot be resolved.
	 */
	public static SystemUtils.SecurityType symbolType = SystemUtils.SecurityType.Stock;
	/**
	 * 0 by default, 1 for China or Hong Kong codes, 2 for the code "US"; recomputed on each
	 * resume.
	 */
	private int marketType = 0;
	private boolean marketFlag = false;

	public static FinancialStatements.TradeSide side = FinancialStatements.TradeSide.BUY;
	public static FinancialStatements.BrokerSelection period = FinancialStatements.BrokerSelection.ONE;
	public static boolean autoRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container there is nowhere to attach the layout, so no view is made.
		if (container == null) return null;
		return this.inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_mainplus_fragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = this.getActivity();
		this.stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		this.mainPlusLayout = (LinearLayout) this.activity.findViewById(AppResources.IdRes.mainPlus_linear);
		// Both fields get the same new view: ownBroker keeps it for this instance, while the
		// static field may later be replaced by another instance.
		broker = ownBroker = new FundamentalBroker(this.activity);
		this.mainPlusLayout.addView(broker);
		// symbolType is static, so this resets it for every instance of the class, not only this
		// one.
		this.symbolType = SystemUtils.SecurityType.Stock;
		Log.d("ss", "before setcontent");
		Log.d("ss", "out aftercontent");
	}

	/**
	 * Refreshes company, then, only on main tab 3, maps sub tab 3, 4 or 7 to broker-branch sub
	 * index 0, 1 or 2; any other sub tab still makes the view visible and sets optionNumber to 2
	 * but requests nothing.
	 */
	public void loadBrokerBranch() {
		this.company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		if(TabFragment.mainTab == 3){
			broker.setVisibility(View.VISIBLE);
			this.optionNumber = 2;
			switch (TabFragment.subTab) {
			case 3:
				lastRequestId = 8;
				// Registering first means updateListener is already in place when showContent
				// runs; onPause clears it again.
				FinancialStatements.setBrokerListener(updateListener);
				broker.showContent(FundamentalBroker.BrokerTab.BrokerBranch_INOUT.ordinal(), 0);
				break;
			case 4:
				lastRequestId = 8;
				FinancialStatements.setBrokerListener(updateListener);
				broker.showContent(FundamentalBroker.BrokerTab.BrokerBranch_INOUT.ordinal(), 1);
				break;
			case 7:
				lastRequestId = 8;
				FinancialStatements.setBrokerListener(updateListener);
				broker.showContent(FundamentalBroker.BrokerTab.BrokerBranch_INOUT.ordinal(), 2);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another instance may have replaced the static broker while this one was paused;
		// restoring it makes getBroker return this fragment's view again.
		broker = ownBroker;
		Log.d("come","onresume");
		marketFlag = false;
		// After the default item is released, setMainIndex gets one chance to make the id cached;
		// if the second check still fails, the request state is cleared, the type is marked Null
		// and nothing is loaded.
		PortfolioManager.releaseDefaultItem();
		String id = PortfolioManager.getDefaultItem();
		if ( ! PortfolioManager.cacheBySymbol.containsKey(id))
			PortfolioManager.setMainIndex(id);

		if ( ! PortfolioManager.cacheBySymbol.containsKey(id)) {
			dataRequester = null;
			optionNumber = 0;
			this.symbolType = SystemUtils.SecurityType.Null;
			return;
		}

		CommodityRepository cmdi = CommodityRepository.cache.getCommodity(id);
		String thisid;
		// Without commodity data for the id, the resume stops here, before the market or tab
		// content is touched.
		if(cmdi == null){
			return;
		}else{
			thisid = cmdi.getCode();
			if(SystemUtils.isHongKongMarket(thisid))
				marketFlag = true;
			// Example: a Hong Kong code sets marketFlag and marketType 1; the code "US" gives 2;
			// anything else gives 0.
			if(SystemUtils.isChinaMarket(thisid)||SystemUtils.isHongKongMarket(thisid))
				marketType = 1;
			else if(thisid.equals("US"))
				marketType = 2;
			else
				marketType = 0;
		}

		SystemUtils.SecurityType oldSymbolType = this.symbolType;
		// The block runs when the type changed or the previous type was Stock or Future; index,
		// market-index and warrant types make the broker visible.
		if (this.symbolType != cmdi.getMarket() || oldSymbolType == SystemUtils.SecurityType.Stock || oldSymbolType == SystemUtils.SecurityType.Future) {
			this.symbolType = cmdi.getMarket();
			if (this.symbolType == SystemUtils.SecurityType.Stock) {
				if (oldSymbolType == SystemUtils.SecurityType.Stock && optionNumber > 0){
					int currentOption = optionNumber;
				}
			} else if ( this.symbolType == SystemUtils.SecurityType.Index || this.symbolType == SystemUtils.SecurityType.MarketIndex || this.symbolType == SystemUtils.SecurityType.Warrant) {
				if (optionNumber == 2) {
					broker.setVisibility(View.VISIBLE);
				}
				else {
					broker.setVisibility(View.VISIBLE);
				}
			}
		}
		// Refreshing company here keeps the identity check in updateListener in step with the
		// current default item.
		if(company!=PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem()))
			company = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		loadBrokerBranch();
		SystemUtils.isHongKongMarket(thisid);

		// instanceof also fails on null, so the listener is attached only when the broker's layout
		// holds a FakeSpinnerButton with this id.
		View old_view = broker.findViewById(AppResources.IdRes.fa_textview01);
		if (old_view instanceof FakeSpinnerButton)
		{
			((FakeSpinnerButton)old_view).setOnClickListener(specialClickListener);
		}
		tabFragment = (TabFragment) getFragmentManager().findFragmentById(AppResources.IdRes.fragment_tab);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching the listener stops updates from reaching a paused fragment.
		FinancialStatements.setBrokerListener(null);
		savedRequestId = lastRequestId;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared view is cleared only when it belongs to this fragment's activity, so a broker
		// created under another activity stays reachable.
		if (broker != null && broker.getContext() == activity) broker = null;
	}

	/**
	 * Acts only when the updated item is the same object as company and an activity is attached,
	 * and posts its work to the UI thread.
	 */
	FinancialStatements.BrokerListener updateListener = new FinancialStatements.BrokerListener() {
		public void onUpdate(PortfolioEntry item, FinancialStatements.BrokerUpdateType type) {
			Log.d("come", "update company"+(item == company));
			Log.d("come", "OptionNumber =" +optionNumber);
			if (item == company) {
				Log.d("come", "update pi = 0");
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
					}});
			}
		}
	};
	/**
	 * Switches TabFragment's shared state to main tab 3, sub tab 3, then shows the fragment tagged
	 * specialFragment3, creating one when the tag finds none and passing change as false in that
	 * case.
	 */
	private View.OnClickListener specialClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TabFragment.subTab = 3;
			TabFragment.currentIndex = 1;
			boolean change = true;
			TabFragment.mainTab = 3;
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
	 * May return null once onDestroy has cleared the field.
	 */
	public static FundamentalBroker getBroker(){
		return broker;
	}

	/**
	 * Same request as loadBrokerBranch but keyed on FundamentalBroker.branchMode: modes 1, 2 and 3
	 * give sub index 0, 1 and 2; it does nothing without a broker or outside main tab 3.
	 */
	public void reloadBrokerBranch(){
		if((broker!=null)&&(TabFragment.mainTab == 3)){
			switch(FundamentalBroker.branchMode)
			{
			case 1:
				lastRequestId = 8;
				FinancialStatements.setBrokerListener(updateListener);
				broker.showContent(FundamentalBroker.BrokerTab.BrokerBranch_INOUT.ordinal(),0);
				break;
			case 2:
				lastRequestId = 8;
				FinancialStatements.setBrokerListener(updateListener);
				broker.showContent(FundamentalBroker.BrokerTab.BrokerBranch_INOUT.ordinal(),1);
				break;
			case 3:
				lastRequestId = 8;
				FinancialStatements.setBrokerListener(updateListener);
				broker.showContent(FundamentalBroker.BrokerTab.BrokerBranch_INOUT.ordinal(),2);
				break;
			}
		}
	}

}
