/*
 * Shows a grid of nine menu entries built from two parallel arrays of icon ids and names, and
 * opens tianTuanContentActivity for the tapped entry. onCreateView only inflates the layout;
 * onActivityCreated then keeps the activity and builds the grid. That order is needed because
 * findViewById2 looks views up through getView(), which only returns a view after onCreateView.
 * Taps put the chosen MenuItem2 into the extras under "mTianTuanMenuItem", the key the content
 * activity reads back.
 */
package com.quadetec.android.quadetec.ui.tiantuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class TiantuanFragment extends ScreenFragment {
    
    private GridView gridView;
    private MenuGridAdapter adapter;
    private Activity activity;
    private List<MenuItem2> menuItems;
    
    /**
     * Index i here pairs with menuNames[i]; initMenuItems reads nine entries from both arrays.
     */
    private int[] iconIds =
    {
    		AppResources.DrawableRes.tiantuan_icon1,
    		AppResources.DrawableRes.tiantuan_icon2,
    		AppResources.DrawableRes.tiantuan_icon3,
    		AppResources.DrawableRes.tiantuan_icon4,
    		AppResources.DrawableRes.tiantuan_icon5,
    		AppResources.DrawableRes.tiantuan_icon6,
    		AppResources.DrawableRes.tiantuan_icon7,
    		AppResources.DrawableRes.tiantuan_icon8,
    		AppResources.DrawableRes.tiantuan_icon9,
    };
    
 private String[] menuNames = {"李老師", "陳顧問", "黃夫人","李老師", "陳顧問", "黃夫人","李老師", "陳顧問", "黃夫人"};
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has nowhere to be shown, so it creates no view.
        if (container == null) {
            return null;
        }  
        
        return inflateAndWrap(inflater, container, AppResources.LayoutRes.tiantuan_fragment);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        setupGrid();
    }
    
    private void setupGrid() {
        gridView = (GridView) findViewById2(AppResources.IdRes.tiantuan_grid_view);
        initMenuItems();
        
        adapter = new MenuGridAdapter(activity, gridView, menuItems);
        gridView.setAdapter(adapter);
        // Color 0 is fully transparent, so pressed or selected cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("tiantuan","position"+position);
				
				  Intent intent = new Intent();
				  Bundle bundle = new Bundle();
				  // The grid position indexes menuItems directly, since the adapter holds the same
				  // nine items in the same order.
				  bundle.putSerializable("mTianTuanMenuItem", menuItems.get(position));
				  intent.setClass(activity, tianTuanContentActivity.class);
				  intent.putExtras(bundle);
				  startActivity(intent);
				  
			}
        	
        });

    }

	private void initMenuItems() {
		menuItems = new ArrayList<MenuItem2>();
		// Builds a fresh list on each call, in array order, so grid position i shows iconIds[i]
		// and menuNames[i].
		for(int i=0;i<9;i++) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.setIconRes(iconIds[i]);
			menuItem.setTitle(menuNames[i]);
			menuItems.add(menuItem);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    public View findViewById2(int id) {
        // Valid only after onCreateView has returned a view.
        return getView().findViewById(id);
    }
}
