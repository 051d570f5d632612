package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache.BranchEntry;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.broker2.BrokerCache.Broker;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.List;

// Builds the broker-related tabs of the fundamental screen: creates each tab's view and
// wires up its adapters and listeners.
public class FundamentalBroker extends LinearLayout {
	/**
	 * Positions 0 to 8 in createTabView set these constants in declaration order, and position 9
	 * sets Broker_INOUT again. Main_Analysis and Main_Price are never set here.
	 */
	public enum BrokerTab {
		Corp_and_Board_Ration,
		Board_Holding,
		Board_Pledge,
		Today_Store,
		Three_Corps,
		Loan_Trading,
		Broker_Buy_Sell,
		Broker_INOUT,
		BrokerBranch_INOUT,
		Main_Analysis,
		Main_Price,
	};

	List<String> brokerNames = new ArrayList<String>();
	/**
	 * Static, so its value is shared by every instance and outlives any one screen.
	 */
	public static String selectedCode;

	RelativeLayout headerLayout;

	/**
	 * Runs on every tab switch. Each call replaces the three adapters with fresh instances, but
	 * the tab views are inflated only once and then reused. Positions outside 0 to 9 return null.
	 */
	private View createTabView(int position) {
		
		branchAdapterRef = new BranchAdapter2(getContext());
		gridAdapter = new HeadListAdapter(getContext(), 0);
		branchAdapter = new BrokerAdapter(getContext());
		Log.d("FundamentalBroker", "arg0 = " + position);
		
		switch (position) {
		case 0:
			currentTab = BrokerTab.Corp_and_Board_Ration;
			branchAdapterRef.type = currentTab;
			if (boardView == null) {
				boardView = (View) inflater.inflate(
						R.layout.fundamental_2_1, null);

			}
			return boardView;
		case 1:
			currentTab = BrokerTab.Board_Holding;
			branchAdapterRef.type = currentTab;

			if (boardView == null) {
				boardView = (View) inflater.inflate(
						R.layout.fundamental_2_1, null);
			}
			// Cases 0 to 2 share one boardView. Positions 1 and 2 return null and only point
			// boardListView at the first or the second list inside it.
			boardListView = (ListView) boardView.findViewById(R.id.FA_ListView1);
			return null;
		case 2:
			currentTab = BrokerTab.Board_Pledge;
			branchAdapterRef.type = currentTab;

			if (boardView == null) {
				boardView = (View) inflater.inflate(
						R.layout.fundamental_2_1, null);
			}
			boardListView = (ListView) boardView.findViewById(R.id.FA_ListView2);
			return null;
		case 3:
			currentTab = BrokerTab.Today_Store;
			branchAdapterRef.type = currentTab;

			// Non-futures use the 2_4 layout. Futures whose name matches one of the two index
			// names use 2_4_3, and all other futures use 2_4_2.
			if (stockInfo.getSecurityType() != SecurityType.Future) {
				if (rootView == null) {
					rootView = (View) inflater.inflate(
							R.layout.fundamental_2_4, null);
				}
				return rootView;
			} else if (stockInfo.getName().equals("加權指數")
					|| stockInfo.getName().equals("櫃檯指數")) {
				if (indexStoreView == null) {
					indexStoreView = (View) inflater.inflate(
							R.layout.fundamental_2_4_3, null);
				}
				return indexStoreView;
			} else {
				if (futuresStoreView == null) {
					futuresStoreView = (View) inflater.inflate(
							R.layout.fundamental_2_4_2, null);
				}
				return futuresStoreView;
			}
		case 4:
			currentTab = BrokerTab.Three_Corps;

			if (threeCorpsView == null) {
				threeCorpsView = (View) inflater.inflate(
						R.layout.fundamental_2_5_1, null);
			}
			return threeCorpsView;
		case 5:
			currentTab = BrokerTab.Loan_Trading;
			branchAdapterRef.type = currentTab;

			if (loanTradingView == null) {
				loanTradingView = (View) inflater.inflate(
						R.layout.fundamental_2_6_1, null);
			}
			return loanTradingView;
		case 6:
			currentTab = BrokerTab.Broker_Buy_Sell;
			branchAdapterRef.type = currentTab;

			if (brokerBuySellView == null) {
				// The product check is made only on first inflation, so the layout chosen then
				// stays for the life of this view.
				if (Quadetec.isTrendProduct())
					brokerBuySellView = (View) inflater.inflate(
							R.layout.fundamental_2_7_1_trendpower, null);
				else
					brokerBuySellView = (View) inflater.inflate(
							R.layout.fundamental_2_7_1, null);
			}
			headScroll = (ListViewHeadScroll) brokerBuySellView.findViewById(R.id.listHead);
			
			brokerListView = (ListView) brokerBuySellView
					.findViewById(R.id.FA_ListView);
			// The list must be attached to headScroll before getListView() is used for the click
			// listener.
			headScroll.setListView(brokerListView);
			headScroll.getListView().setOnItemClickListener(brokerClickListener);
			return brokerBuySellView;
		case 7:
			currentTab = BrokerTab.Broker_INOUT;
			branchAdapterRef.type = currentTab;

			if (brokerInOutView == null) {
				brokerInOutView = (View) inflater.inflate(
						R.layout.fundamental_2_8, null);
			}
			brokerGrid = (GridView) brokerInOutView
					.findViewById(R.id.FA_GridView);
			
			AutoCompleteTextView search = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);
			search.setHint(Quadetec.appContext().getResources().getString(R.string.fa_2_8_00_2));
			
			// Same id as search, so brokerSearch and search are the same widget, and its adapter
			// and threshold are set twice.
			brokerSearch = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);	

			brokerList = new ArrayList<Broker>(BrokerCache.getBrokers());
			// Sorts before names are copied out, so the dropdown order follows sortByValue.
			this.sortByValue(brokerList);

			for (int i = 0; i < brokerList.size(); i++) {
				brokerNames.add(brokerList.get(i).getName());
			}
			// The context field must be an Activity here and in the listener below, or the cast
			// throws ClassCastException.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					(Activity) context,
					android.R.layout.simple_dropdown_item_1line, brokerNames);
			search.setAdapter(adapter);
			// Suggestions appear after a single typed character.
			search.setThreshold(1);
			// Shows the picked name and closes the screen once it matches a known broker.
			search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					parent.getAdapter().getItem(position);
					ToastHelper.showToast(
							(Activity) context,
							(String) parent.getAdapter().getItem(position));
					// Walks the live cache rather than brokerList. The first name match finishes
					// the activity and ends the loop. A name with no match only shows the toast.
					for (Broker broker : BrokerCache.getBrokers()) {
						if (broker.getName().compareTo(
								(String) parent.getAdapter()
										.getItem(position)) == 0) {

							if (broker.getName().compareTo(
									(String) parent.getAdapter()
											.getItem(position)) == 0) {
								((Activity) context).finish();
							}
							break;

						}
					}
				}
			});
			
			brokerSearch.setAdapter(adapter);
			brokerSearch.setThreshold(1);
			return brokerInOutView;
		case 8:
			currentTab = BrokerTab.BrokerBranch_INOUT;
			branchAdapterRef.type = currentTab;

			if (branchView == null) {
				branchView = (View) inflater.inflate(
						R.layout.fundamental_2_9, null);
			}

			// Re-bound on every call so the fields point into the cached branchView.
			headerLayout = (RelativeLayout) branchView
					.findViewById(R.id.Header_Relative);
			branchLayout = (RelativeLayout) branchView
					.findViewById(R.id.Branch_Relative);
			gridSecond = (GridView) branchView
					.findViewById(R.id.Header_GridView);
			branchGrid = (GridView) branchView
					.findViewById(R.id.Branch_GridView);
			branchNameText = (TextView) branchView
					.findViewById(R.id.branch_title);
			companyHeaderText = (TextView) branchView
					.findViewById(R.id.companyType);
			branchBackButton = (Button) branchView
					.findViewById(R.id.branch_back);
			return branchView;
		case 9:
			// Same setup as position 7, reusing the same brokerInOutView and the same brokerNames
			// list.
			currentTab = BrokerTab.Broker_INOUT;
			branchAdapterRef.type = currentTab;
			
			if (brokerInOutView == null) {
				brokerInOutView = inflater.inflate(R.layout.fundamental_2_8, null);
			}
			brokerGrid = (GridView) brokerInOutView
					.findViewById(R.id.FA_GridView);
			
			AutoCompleteTextView searchs = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);
			searchs.setHint(Quadetec.appContext().getResources()
					.getString(R.string.fa_2_8_00_2));
			
			brokerSearch = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);	

			brokerList = new ArrayList<Broker>(BrokerCache.getBrokers());
			this.sortByValue(brokerList);

			for (int i = 0; i < brokerList.size(); i++) {
				brokerNames.add(brokerList.get(i).getName());
			}
			ArrayAdapter<String> adapters = new ArrayAdapter<String>(
					(Activity) context,
					android.R.layout.simple_dropdown_item_1line, brokerNames);
			searchs.setAdapter(adapters);
			searchs.setThreshold(1);
			// Shows the picked name and closes the screen once it matches a known broker.
			searchs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					parent.getAdapter().getItem(position);
					ToastHelper.showToast(
							(Activity) context,
							(String) parent.getAdapter().getItem(position));
					// Same as case 7. The first exact name match finishes the activity.
					for (Broker broker : BrokerCache.getBrokers()) {
						if (broker.getName().compareTo(
								(String) parent.getAdapter()
										.getItem(position)) == 0) {
							if (broker.getName().compareTo(
									(String) parent.getAdapter()
											.getItem(position)) == 0) {
								((Activity) context).finish();
							}
							break;

						}
					}
				}
			});
			brokerSearch.setAdapter(adapters);
			brokerSearch.setThreshold(1);
			return brokerInOutView;
		}
		return null;
	}
	
	/**
	 * Static and shared across instances like selectedCode.
	 */
	public static int sellAmount = 0;
	RelativeLayout branchLayout;
	GridView gridSecond;
	GridView branchGrid;
	Context context;
	ArrayList<BranchEntry> items = new ArrayList<BranchEntry>();
	ArrayList<Broker> brokerList;
	AutoCompleteTextView brokerSearch;
	ListViewHeadScroll headScroll;
	ListView brokerListView;
	ListView boardListView;
	GridView brokerGrid;
	private LayoutInflater inflater;
	HeadListAdapter gridAdapter;
	BrokerAdapter branchAdapter;
	AdapterView.OnItemClickListener brokerClickListener;
	com.quadetec.android.quadetec.data.commodity.CommodityRepository stockInfo;

	/**
	 * One row of the date-and-ratio lists. The date and percent are stored as display text.
	 */
	private class DateRatioItem {
		String date;
		String percentText;
		String label;

		public DateRatioItem(
				FinancialStatements.DayRecord item,
				String label) {
			this.date = PriceFormatter.formatDate(
					item.getDate(),
					PriceFormatter.DateFormat.M_D);
			// The ratio is a fraction scaled to percent, so 0.125 becomes 12.5 before formatting.
			this.percentText = PriceFormatter.formatNumber(
					item.getRatio() * 100, true, false);
			this.label = label;
		}

		/**
		 * Takes already formatted text and applies no conversion.
		 */
		public DateRatioItem(String date, String label, String percenttext) {
			this.date = date;
			this.label = label;
			this.percentText = percenttext;
		}
	}

	private static class BrokerRecord {
		int count;
		FinancialStatements.Amount first;
		FinancialStatements.Amount second;
		FinancialStatements.Amount third;
	}

	TextView titleText;
	TextView branchNameText;
	Button branchBackButton;
	TextView companyHeaderText;

	BrokerTab currentTab;
	View boardView;
	View rootView;
	View futuresStoreView;
	View indexStoreView;
	View threeCorpsView;
	View loanTradingView;
	View brokerBuySellView;
	View brokerInOutView;
	View branchView;

	BranchAdapter2 branchAdapterRef;

	private class RowHolder {
		TextView titleView;
		TextView valueView;
		RadioButton radioButton;
		int position;
	}

}
