/*
 * Hosts a SimpleTaFragment in the layout's content area and titles the screen with the default
 * portfolio commodity. Before adding the fragment it clears the shared fragments-enabled flag and
 * sets the main tab index to 1, both static state read elsewhere.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.R;

public class SimpleTaActivity extends ParentActivity {
	
	SimpleTaFragment fragment;
    TextView titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simpletachartactivity);
		titleView = (TextView)findViewById(R.id.tv_title);
		FragmentTabActivity.fragmentsEnabled = false;
		TabFragment.mainTab = 1;
		// Create the SimpleTaFragment.
    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
    	fragment = new SimpleTaFragment();
    	transaction.replace(R.id.content, fragment);
    	transaction.commit();
    	final String commodityId = PortfolioManager.getDefaultItem();
		// With no default item the title keeps whatever the layout set.
		if (commodityId != null)
			titleView.setText(addToActionList(commodityId));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	public String addToActionList(String input) {
		final CommodityRepository commodity = 
			CommodityRepository.cache.getCommodity(input);
		
		String info = "";
		
		// An unknown id yields an empty title; commodities with code US show only the exchange,
		// while others show the name, a space and the exchange.
		if (commodity != null){
			String tempStr = "";
        	if (commodity.getCode().equals("US"))
				tempStr = commodity.getExchange();
			else
				tempStr = commodity.getName() + " " + commodity.getExchange();
        	info = tempStr;
        }
		return info;
	}

}
