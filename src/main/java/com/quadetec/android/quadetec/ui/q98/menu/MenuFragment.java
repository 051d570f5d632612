/*
 * Shows a grid of menu entries built from the item held in stockmenuActivity.selectedItem.
 * onCreateView inflates the layout and hides the title bar unless the product is a pattern-trader
 * family, trend or timing product. onActivityCreated then sets the column count, builds the
 * adapter through MenuBuilder and routes clicks to MenuBuilder.handleClick, showing an error toast
 * when it returns false. Both steps expect selectedItem to be set before the fragment attaches;
 * when it is null, no adapter or listener is installed and the grid stays empty.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

public class MenuFragment extends Fragment {
    /**
     * Set in onActivityCreated and read by the click listener, which returns early while it is
     * null.
     */
    private Activity activity;
    private GridView gridView;
    private MenuGridAdapter adapter;
    private FontFitTextView titleText;
    private TitleBar titleBar;

    public MenuFragment() {
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentview = inflater.inflate(AppResources.LayoutRes.q98_menu_fragment, container, false);
        gridView = parentview.findViewById(AppResources.IdRes.q98_grid_view);
		titleText =parentview.findViewById(AppResources.IdRes.underBar1_title2);
        titleBar = parentview.findViewById(AppResources.IdRes.underBar1);
		// The title bar and title text are kept only for pattern-trader family, trend and timing
		// products.
		if(!Quadetec.isPatternTraderFamily() && !Quadetec.isTrendProduct() && !Quadetec.isTimingProduct()){
            titleBar.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
		}
		
        return parentview;
    }

    @Override 	
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }
        // With no selected item there is nothing to build, so the grid is left without an adapter
        // or click listener.
        if (stockmenuActivity.selectedItem == null) {
            return;
        }
		// Premium users of these product groups get two columns; everyone else keeps the layout's
		// own column count.
		if((Quadetec.isPatternTraderFamily() || Quadetec.isTrendProduct() || Quadetec.isDivergenceTraderProduct() || Quadetec.isTimingProduct()) && Quadetec.isPremiumService()){
			gridView.setNumColumns(2);
		}
        if(Quadetec.isPatternTraderTw()){
		    titleText.setText(AppResources.StringRes.connection_service_phone);
		}

        // The adapter is assigned before the listener is set, so the listener's read of the
        // adapter field finds it when a click arrives.
        adapter = new MenuGridAdapter(activity,gridView,new MenuBuilder(stockmenuActivity.selectedItem));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (activity == null) {
					return;
				}
				
				// The clicked position maps directly to the adapter's item, which is cast to
				// MenuItem2.
				MenuItem2 item = (MenuItem2) adapter.getItem(position);
				// A false return means the item's action could not be started, and this is
				// reported with a toast.
				if (!MenuBuilder.handleClick(activity, item)) {
					ToastHelper.showToast(activity,
							activity.getResources().getString(AppResources.StringRes.startactivity_error));
				}

			}
		});
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
