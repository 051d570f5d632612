/*
 * Hosts a single EodTargetFragment in a ViewPager, with the title bar and bottom bar hidden and
 * the app name shown in the deal text. onCreate builds the one-item fragment list, wraps it in
 * FragmentAdapter and shows page 0. Activity results whose request codes carry no fragment index
 * are passed on to whichever EodTargetFragment is currently attached.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.base.util.BaseMenuFragmentActivity;
import com.quadetec.android.quadetec.ui.util.PostIndexView;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class Eod_Target_Activity extends BaseMenuFragmentActivity  {
	Activity activity;
	ViewPager viewPager;
    PostIndexView indexView;
    TitleBar titleBar;
    TextView dealText;
    ImageView dealImage;
    LinearLayout bottomBar;
    
    /**
     * Fallback target in onActivityResult when the fragment manager holds no added
     * EodTargetFragment.
     */
    EodTargetFragment mainFragment;
    
    List<Fragment> fragments;
	FragmentAdapter pagerAdapter;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.patternstocks_homepage);
        
        activity = this;
        
        viewPager = (ViewPager) findViewById(AppResources.IdRes.viewpager);
        indexView = (PostIndexView) findViewById(AppResources.IdRes.postindexview);        
        titleBar = (TitleBar) findViewById(AppResources.IdRes.title);
        
        bottomBar= (LinearLayout)findViewById(AppResources.IdRes.bottom);
        dealImage = (ImageView)findViewById(AppResources.IdRes.deal);
        dealText = (TextView)findViewById(AppResources.IdRes.TextView01);
        
        dealText.setText(Quadetec.getAppName((Context) this));
        
        
        fragments = new ArrayList<Fragment>();
        mainFragment = new EodTargetFragment();
        fragments.add(mainFragment);
        
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        
        titleBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Results requested by the fragment itself are already delivered by super; any other
    	// result is forwarded to the attached page, which may have been restored after recreation.
    	if ((requestCode & 0xffff0000) == 0) {
    		// The mask above passes only codes below 0x10000, so 42 is forwarded and 0x10005 is
    		// not. The search starts from mainFragment and takes each added EodTargetFragment in
    		// the manager's list, so the last one found wins.
    		Fragment target = mainFragment;
    		for (Fragment f : getSupportFragmentManager().getFragments()) {
    			if (f instanceof EodTargetFragment && f.isAdded()) {
    				target = f;
    			}
    		}
    		// Results are dropped when the chosen fragment is not attached.
    		if (target.isAdded()) {
    			target.onActivityResult(requestCode, resultCode, data);
    		}
    	}
    }
	
    /** 自定義Fragment Adapter */
	private class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * The same list object built in onCreate; getItem and getCount read it directly.
		 */
		List<Fragment> fragmentList;
		
		public FragmentAdapter(FragmentManager fm, List<Fragment> fragList) {
			super(fm);
			
			// When fm.getFragments() returns a non-null list, that list is cleared before the adapter takes
			// fragList.
			if(fm.getFragments() != null) {
				fm.getFragments().clear();
			}
			fragmentList = fragList;
		}
		
		// getItem
		@Override
		public Fragment getItem(int position) {
			// Positions past the end of the list give null rather than throwing.
			if (position < fragmentList.size()) {
				return fragmentList.get(position);
			}
			return null;
		}
		
		// getCount
		@Override
		public int getCount() {
			if (fragmentList != null) {
				return fragmentList.size();
			}
			return 0;
		}
		
		// getItemPosition
		@Override
		public int getItemPosition(Object object) {
			// ViewPager then treats every page as removed when notifyDataSetChanged is called and
			// instantiates it again.
			return -2;	// POSITION_NONE
		}
	}
}
