/*
 * Two-step editor for one candlestick of a pattern being built. The "Kday" extra picks one of the
 * static patternItem0..patternItem6 slots of CandlestickAllEditerActivty, and that slot's values
 * are copied into a fresh CandlestickItem. The same item goes into the arguments of both
 * fragments, a basic editor and a detail settings fragment, which showStep swaps in the content
 * container. The next button moves from step 0 to step 1; on step 1 it finishes and writes the
 * item back into the same static slot. The back button returns to step 0.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData.CandlestickItem;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.q98.AppResources;

public class CandlestickEditerActivty extends ParentActivity {
	SecondFloorButton nextButton;
	SecondFloorButton backButton;
	
	CandlestickEditorFragment basicFragment;
	CandlestickSettingFragment detailFragment;
	
	CandlestickItem item;
	CandlestickData data;
	
	int itemId;
	int dayIndex;
	/**
	 * Current step: 0 shows the basic fragment with the back button hidden, 1 shows the detail
	 * fragment with the back button visible and the next button labelled as done.
	 */
	int step = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.candlestick_one_editer);
		
		nextButton = (SecondFloorButton)findViewById(AppResources.IdRes.button1);
		backButton = (SecondFloorButton)findViewById(AppResources.IdRes.SecondFloorButton01);
		
		// 取得線型編號與K棒索引
  	Bundle b = this.getIntent().getExtras();
  	// Without extras itemId and dayIndex stay 0, so slot patternItem0 is edited.
  	if(b != null) {
  		itemId = b.getInt("Id");
  		dayIndex = b.getInt("Kday");
  	}
  	
  	nextButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if (step == 0) {
					step = 1;
					showStep(step);
					return;
					
				} else {
					// finish() does not stop this handler, so saveItem still runs and stores the
					// item before the activity closes.
					finish();
					saveItem();
				}
			}
		});
  	
  	backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				step = 0;
				showStep(step);
			}
		});
  	
  	data = new CandlestickData(this);
  	
  	// Runs before the bundles are built because they carry item; if dayIndex is outside 0..6 or
  	// its slot is null, item stays null.
  	loadItem();
  	
  	// basic
  	Bundle basicBundle = new Bundle();
  	basicBundle.putParcelable("candlestickItem", item);
  	
  	basicFragment = new CandlestickEditorFragment();
  	basicFragment.setArguments(basicBundle);
  	
  	// detail
  	Bundle detailBundle = new Bundle();
  	detailBundle.putParcelable("candlestickItem", item);
  	
  	detailFragment = new CandlestickSettingFragment();
  	detailFragment.setArguments(detailBundle);
  	
  	step = 0;
  	// Shows the first fragment directly rather than through showStep, so the buttons keep the look
  	// the layout gives them.
  	showFragment(basicFragment);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void showStep(int step) {
		switch (step) {
		case 0:
			showFragment(basicFragment);
			backButton.setVisibility(View.GONE);
			nextButton.setText(getString(AppResources.StringRes.kline_next));
			break;
			
		case 1:
			showFragment(detailFragment);
			backButton.setVisibility(View.VISIBLE);
			nextButton.setText(getString(AppResources.StringRes.kline_done));
			break;
		}
	}
	
	public void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		transaction.replace(AppResources.IdRes.content, fragment);
		transaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
	public void loadItem() {
		CandlestickItem selectItem = null;
		
		switch (dayIndex) {
		case 0: selectItem = CandlestickAllEditerActivty.patternItem0; break;
		case 1: selectItem = CandlestickAllEditerActivty.patternItem1; break;
		case 2: selectItem = CandlestickAllEditerActivty.patternItem2; break;
		case 3: selectItem = CandlestickAllEditerActivty.patternItem3; break;
		case 4: selectItem = CandlestickAllEditerActivty.patternItem4; break;
		case 5: selectItem = CandlestickAllEditerActivty.patternItem5; break;
		case 6: selectItem = CandlestickAllEditerActivty.patternItem6; break;
		}
		
		if (selectItem == null) return;

		// A new item is filled from the slot's values rather than reusing the slot's own object,
		// and it is marked non-empty so isEmpty() reports false for it once saved.
		item = data.createItem();
		
		item.setHigh(selectItem.getHigh());
		item.setClose(selectItem.getClose());
		item.setLow(selectItem.getLow());
		item.setOpen(selectItem.getOpen());
		item.setType(selectItem.getType());
		
		if (item == null) return;
		
		if (item.isEmpty() == true) {
			item.setEmpty(false);
		}
	}
	
	/**
	 * Stores item into the slot chosen by dayIndex; an index outside 0..6 stores nothing.
	 */
	public void saveItem() {
		switch (dayIndex) {
		case 0: CandlestickAllEditerActivty.patternItem0 = item; break;
		case 1: CandlestickAllEditerActivty.patternItem1 = item; break;
		case 2: CandlestickAllEditerActivty.patternItem2 = item; break;
		case 3: CandlestickAllEditerActivty.patternItem3 = item; break;
		case 4: CandlestickAllEditerActivty.patternItem4 = item; break;
		case 5: CandlestickAllEditerActivty.patternItem5 = item; break;
		case 6: CandlestickAllEditerActivty.patternItem6 = item; break;
		}
	}
}
