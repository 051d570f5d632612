/*
 * Title header for the stock menu screen, which also places a MenuFragment into the activity's
 * root menu container. onCreateView decides by product group which of two text views is visible,
 * and setTitleText writes only to the visible ones, so the title lands wherever the product shows
 * it. onActivityCreated fills the title from stockmenuActivity.selectedItem when that item is set.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.AppResources;

public class stockmenuFrameFragment extends Fragment {
    /**
     * These fields are package-private, and stockmenuActivity restyles primaryText directly.
     */
    TextView primaryText;
    TextView secondaryText;
    TitleBar header;
	public stockmenuFrameFragment() {}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentview =  inflater.inflate(AppResources.LayoutRes.q98_stockmenu_frame, container, false);
		primaryText = parentview.findViewById(AppResources.IdRes.textView1);
        secondaryText = parentview.findViewById(AppResources.IdRes.textView2);
        header = parentview.findViewById(AppResources.IdRes.header);
		// Q98 S and A products lose the header background unless the product is the pattern-trader
		// FS product.
		if(!Quadetec.isPatternTraderFsProduct()){
			if(Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct()){
                header.setBackgroundResource(0);
			}
		}
		if(Quadetec.isPatternTraderFamily() || Quadetec.isTrendProduct() || Quadetec.isTimingProduct()){
			// TREND不要改變字體
			if(!Quadetec.isTrendProduct()){
				primaryText.setTypeface(Typeface.DEFAULT);
			}
			primaryText.setShadowLayer(0, 0, 0, android.R.color.transparent);
		}else if (Quadetec.isQuadetecProduct()){
		   // Quadetec products switch to the secondary text view, so their titles go there.
		   primaryText.setVisibility(View.GONE);
		   secondaryText.setVisibility(View.VISIBLE);
		}
        return parentview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (stockmenuActivity.selectedItem != null) {
            setTitleText(MenuBuilder.getTitle(getActivity(), stockmenuActivity.selectedItem));
        }
    }
    
    public void showMenuFragment() {
        // Null while the fragment is not attached, in which case nothing is replaced.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replace removes any fragment already in the container, so repeated calls leave a
            // single MenuFragment; the commit runs later, not immediately.
            fragmentTransaction.replace(AppResources.IdRes.q98_fragment_rootmenu, new MenuFragment());
            fragmentTransaction.commit();  
        }
    }

    public void setTitleText(String txt) {
        // Needs onCreateView to have run first, because both text views are assigned there. If
        // both views are visible, both receive the text; if neither is, the title is dropped.
        if(primaryText.getVisibility() == View.VISIBLE){
            primaryText.setText(txt);
        }
        if(secondaryText.getVisibility() == View.VISIBLE){
            secondaryText.setText(txt);
        }
    }
}
