/*
 * Hosts the stock menu screen for the item held in the static selectedItem, which must be set
 * before launch or the activity closes at once. The navigation bar fragment supplies the title and
 * swaps a MenuFragment into the root menu container. In trading-system mode with PATTERN_TRADING,
 * that container is hidden instead, and a two-page ViewPager shows an explanation page and a
 * pattern panel, with a PostIndexView tracking the current page. Pressing back on the Order item
 * asks for logout confirmation through a managed dialog instead of closing.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationView;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.PostIndexView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class stockmenuActivity extends ParentActivity {
	/**
	 * Set to 1 in onResume and reset to 0 when back leaves a non-Order screen; because it is
	 * public static, it is shared across instances.
	 */
	public static int resumedFlag = 0;
    /**
     * Id of the logout confirmation dialog built in onCreateDialog.
     */
    final private int dialogId = 100;
    ViewPager viewPager;
    PostIndexView postIndexView;
    MenuPanel patternPanel;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole screen depends on selectedItem, so without it the activity closes before
		// inflating anything.
		if (stockmenuActivity.selectedItem == null) {
			finish();
			return;
		}
        ColorDrawable colorDrawable;
		inflateParentLayout(AppResources.LayoutRes.q98_stockmenu_activity_layout ,AppResources.LayoutRes.parent_main_layout);

		// Looked up only after inflation, and the code below uses it without a null check.
		stockmenuFrameFragment navigationBarFragment = (stockmenuFrameFragment) getFragmentManager()
				.findFragmentById(AppResources.IdRes.q98_navigationbar_fragment);
		// Quadetec products return early, so the pattern pager below never applies to them. The
		// service page keeps the root menu container and only sets the title; any other item
		// replaces the container with a MenuFragment.
		if(Quadetec.isQuadetecProduct()){
            FrameLayout menuFragment;
			if(stockmenuActivity.selectedItem.equals(MenuItem2.Quadetec_Service_Page)){
				menuFragment = findViewById(AppResources.IdRes.q98_fragment_rootmenu);
				navigationBarFragment.setTitleText(MenuBuilder.getTitle(this, stockmenuActivity.selectedItem));		
			}else{
                navigationBarFragment.showMenuFragment();
			}
			colorDrawable = new ColorDrawable();
			colorDrawable.setColor(getResources().getColor(AppResources.ColorRes.q98KTW_bg));        

			getWindow().setBackgroundDrawable(colorDrawable);
			return;
		}
		// Other products get the same background colour, set here in a single call.
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(AppResources.ColorRes.q98KTW_bg)));
		// Only trading-system mode on the PATTERN_TRADING item gets the paged layout; every other
		// case falls back to a plain MenuFragment.
		if (Quadetec.isTradingSystemMode() && stockmenuActivity.selectedItem == MenuItem2.PATTERN_TRADING) {
			findViewById(AppResources.IdRes.tableRow1).setVisibility(View.VISIBLE);
			// The root menu container is hidden and no MenuFragment is placed in this branch, so
			// the pager takes its place.
			findViewById(AppResources.IdRes.q98_fragment_rootmenu).setVisibility(View.GONE);
			postIndexView = findViewById(AppResources.IdRes.postindexview);
			viewPager = findViewById(AppResources.IdRes.viewpager);
            List<View> views = new ArrayList<View>();
			viewPager.setVisibility(View.VISIBLE);
            ExplanationView explanationView = new ExplanationView(this);
			explanationView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			explanationView.setBackgroundColor(Color.TRANSPARENT);
			explanationView.setmsg(explanationView.readAsset("PatternPowerIntroduction.txt",this));	
            views.add(explanationView);
			patternPanel = new MenuPanel(this, MenuBuilder.MenuItem2.PATTERN_TRADING,2,true);
			views.add(patternPanel.getview());
			// Two indicator dots, matching the two pages added to views above.
			postIndexView.setMaxItemCount(2);
			postIndexView.setSpacing(15);
			viewPager.setAdapter(new stockmenuActivity.ViewListPagerAdapter(views));
			// Opens on page 1, the pattern panel. The indicator is set to the same index by hand
			// because the page-change listener is attached afterwards and would not report this
			// selection.
			viewPager.setCurrentItem(1);
			postIndexView.setCurIndex(1);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the dot indicator in step with swipes.
					postIndexView.setCurIndex(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			// For this layout the title is restyled to plain, shadowless type on the title bar
			// background and shows the app name.
			navigationBarFragment.primaryText.setTypeface(Typeface.DEFAULT);
			navigationBarFragment.primaryText.setShadowLayer(0, 0, 0, android.R.color.transparent);
	    	navigationBarFragment.primaryText.setBackgroundResource(AppResources.DrawableRes.title_bar);
			navigationBarFragment.setTitleText(getResources().getString(AppResources.StringRes.app_name_q98k));
		} else {
            navigationBarFragment.showMenuFragment();
		}
	}
	
	
	protected void onResume() {
		super.onResume();
		resumedFlag = 1;
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Back on any item other than Order resets resumedFlag and lets the default handling close the
	 * screen. Back on Order opens the logout dialog and returns false. Any other key also returns
	 * false without reaching super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(stockmenuActivity.selectedItem != MenuItem2.Order){
				resumedFlag = 0;
				return super.onKeyDown(keyCode, event);
			}
			showDialog(dialogId);
		}
		return false;
	}

	/**
	 * Read by this activity and by both menu fragments; when it is null, onCreate finishes at once
	 * and the fragments build nothing.
	 */
	public static MenuItem2 selectedItem;
	
	/**
	 * Serves a fixed list of ready-made views, one per page. Each page is added to the container
	 * on demand, removed when the pager discards it, and the view itself serves as the page key.
	 */
	public class ViewListPagerAdapter extends PagerAdapter {
  
        //界面列表
        private List<View> views;
        
        public ViewListPagerAdapter(List<View> views){
            this.views = views;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));  
        }
  
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
           // Each page is given full-size layout parameters so it fills the pager.
           container.addView(views.get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
           return views.get(position);  
        }
        @Override
        public int getCount() {
            return views.size();
        }
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the same view object that instantiateItem returned.
            return view == object;  
        }
  
    }
    
	/**
	 * Only dialogId is built here; any other id goes to the default handling.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id != dialogId) {
			return super.onCreateDialog(id, args);
		}
		return new StyledAlertDialogBuilder(this).setMessage("請確認是否要登出?")
				.setPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears MenuBuilder.refreshPending and then closes the screen;
						// the cancel button only dismisses the dialog.
						MenuBuilder.refreshPending = false;
						finish();
					}
				}).setNegativeButton(AppResources.StringRes.cancal_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
	}
	

}
