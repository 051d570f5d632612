/*
 * Shows a grid of candlestick patterns in a one-page ViewPager and routes taps to editor or tool
 * screens. The patterns are either the built-in set from KlineStore (mode 0) or the user's own set
 * from CandlestickData (any other mode). onCreate measures the screen to size the grid images,
 * then builds one CandlestickGrid for the chosen source and hands its view to the pager. Exactly
 * one of defaultData and customData is non-null after onCreate, and onResume and onPause use that
 * to open and release the matching store. In custom mode a title-bar help button opens
 * ExplanationActivity, and page changes drive the PostIndexView indicator.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData.CandlestickItem;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.PostIndexView;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CandlestickActivity extends ParentActivity {
	/**
	 * This is static, so it must be set before the activity starts. onResume and onPause follow
	 * the data source that onCreate built.
	 */
	public static int mode; // 0: Q98定義的線型, 1:自定線型
	boolean updated = false;
	boolean refreshing = false;
	boolean resumed = false;
	/**
	 * Set true while onCreate builds the page and cleared before it returns in either mode;
	 * onResume refreshes and reloads the grid only when it is false.
	 */
	boolean loading = false;
	boolean pendingSave = false;
	boolean pendingDelete = false;

	Context context;
	KlineStore defaultData;
	CandlestickData customData;
	
	PostIndexView postIndexView;
	/**
	 * Edge length in pixels for each grid image, computed by logDisplayMetrics and passed to the
	 * CandlestickGrid constructor.
	 */
	private float imageSize;
	
	ViewPager viewPager;
	PageAdapter pagerAdapter;
	List<View> pages;
	
	CandlestickGrid defaultPage;
	CandlestickGrid customPage;

	TextView titleText,moneyText;
	ResponsiveProgressDialog loadingDialog;
	ResponsiveProgressDialog databaseDialog;
	
	LinearLayout layout;
	TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(AppResources.LayoutRes.candlestick_activity);

		postIndexView = (PostIndexView) findViewById(AppResources.IdRes.postitem);
		viewPager = (ViewPager) findViewById(AppResources.IdRes.viewpager);

		titleText = (TextView) findViewById(AppResources.IdRes.TextView01);
		moneyText = (TextView) findViewById(AppResources.IdRes.tv_Money);
		layout = (LinearLayout) findViewById(AppResources.IdRes.ll1);
		titleBar = (TitleBar) findViewById(AppResources.IdRes.title);

		layout.setVisibility(View.GONE);

		loadingDialog = new ResponsiveProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setTitle(this.getResources().getString(AppResources.StringRes.q98_menu3_7));
		loadingDialog.setMessage(this.getResources().getString(AppResources.StringRes.eq_searchingforwaiting));
		loadingDialog.setButton(this.getResources().getString(AppResources.StringRes.eq_alertcancel),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {dialog.cancel();}});
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(true);
		
		databaseDialog = new ResponsiveProgressDialog(this);
		databaseDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		databaseDialog.setMessage(this.getResources().getString(AppResources.StringRes.Kline_tip_databaseCreate));

		pages = new ArrayList<View>();

		loading = true;
		// Must run before the grid is constructed, since it sets imageSize.
		logDisplayMetrics();
		if (mode == 0) {
			postIndexView.setMaxItemCount(0);
			defaultData = new KlineStore(context);
			// Built-in grid: the flag is true and only the KlineStore is passed; the custom branch
			// below passes false with only the CandlestickData.
			defaultPage = new CandlestickGrid(this, true, defaultData, null, imageSize);
			defaultPage.setTopButton(0);
			pages.add(defaultPage.getView());

			defaultPage.setonItemClickListener(new ItemClickListener());
			loading = false;
		} else {
			postIndexView.setMaxItemCount(0);
			customData = new CandlestickData(context);
			customPage = new CandlestickGrid(this, false, null, customData, imageSize);
			customPage.setTopButton(0);
			pages.add(customPage.getView());

			customPage.setonItemClickListener(new ItemClickListener());
			// Page changes feed PostIndexView only in this mode; the built-in branch attaches no
			// page listener.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			titleBar.setQuestionClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The help screen receives a title and a page address; the address depends on
					// Quadetec.isTwChartTrade() and is otherwise built from Client.getAppId().
					Bundle b = new Bundle();
					b.putString("title_bdkey", getResources().getString(AppResources.StringRes.Kline_myprofile));
					if(Quadetec.isTwChartTrade()){
						b.putString("url","http://www.stockapp.example/app/twcharttrade/edu/3.html");
					}else{
						b.putString("url","http://www.stockapp.example/app/"+Client.getAppId()+"/edu/3.html");
					}
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtras(b);
					intent.setClass(context, ExplanationActivity.class);
					context.startActivity(intent);    
				}
			});

			loading = false;

			// Preferences are initialised only in custom mode.
			PreferenceStore.getInstance(this).initialize(this);
		}

		pagerAdapter = new PageAdapter(pages);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);
    
    updateTitle(mode);
	}
	
	/**
	 * Logs several display and dimension values and derives imageSize. Only size.y, the title
	 * height, the button row height, the status bar height and textHeight feed the result; the
	 * other values are only logged.
	 */
	private void logDisplayMetrics(){
		Point displaySize = new Point(); 
    getWindowManager().getDefaultDisplay().getRealSize(displaySize);
    Log.e("Candlestick", "displaySize = " + displaySize.y);  
		Point size = new Point(); 
    getWindowManager().getDefaultDisplay().getSize(size);
    Log.e("Candlestick", "size.y = " + size.y); 
    Log.e("Candlestick", "size.x = " + size.x); 
    float density = getResources().getDisplayMetrics().density;
    float dpi = 160f * density;
    Log.e("Candlestick", "densityDpi = " + dpi); 
    float q98_top_title_height = getResources().getDimension(AppResources.DimenRes.q98_top_title_height);
    Log.e("Candlestick", "q98_top_title_height = " + q98_top_title_height); 
    float buttonHeight = getResources().getDimension(AppResources.DimenRes.q98_row_height) + getResources().getDimension(AppResources.DimenRes.q98_buttom_item_margin_bottom) +getResources().getDimension(AppResources.DimenRes.q98_buttom_item_margin_top);
    Log.e("Candlestick", "buttonHeight = " + buttonHeight);
    float postIndexViewHeight = 10;
    Log.e("Candlestick", "postIndexViewHeight = " + postIndexViewHeight); 
    float imageHeight = getResources().getDimension(AppResources.DimenRes.q98_Kline_icon_widthAndHeight);
    Log.e("Candlestick", "imageHeight = " + imageHeight);
    float textHeight = getResources().getDimension(AppResources.DimenRes.q98_Kline_icon_text_height_us);
    Log.e("Candlestick", "textHeight = " + textHeight);  
    
    DisplayMetrics dm = this.getResources().getDisplayMetrics();
    int width = dm.widthPixels;
		float height = dm.heightPixels;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		  height -= getResources().getDimensionPixelSize(resourceId);
		}
		
		// Height minus the status bar and, when the theme resolves an action bar size, minus that
		// too; it is only logged.
		float myAndroidStatusBarHeight = height;
    final TypedValue tv = new TypedValue();
     if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
     {
      	myAndroidStatusBarHeight =height- getResources().getDimensionPixelSize(tv.resourceId);
     }  
     Log.e("Candlestick", "screen_h = " + myAndroidStatusBarHeight);  
    
    int result = 0;resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");if (resourceId > 0) {result = getResources().getDimensionPixelSize(resourceId);}
  	Log.e("Candlestick", "status bar Height = " + result);
  	
  	// The available height is divided by four, then the label height and a fixed 10 px for the
  	// index view are taken off and the result is floored. Example: size.y 1920, title 150, buttons
  	// 200, status bar 75, text 40 → (1920−150−200−75)/4 = 373.75, minus 50 = 323.75, floored to
  	// 323.
  	imageSize = (float) Math.floor(( (size.y - q98_top_title_height) - buttonHeight - result)/4 - textHeight - postIndexViewHeight);
  	
  	Log.e("Candlestick", "adjustedImageHeightAndWidth = " + imageSize);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Opens whichever store onCreate created; onPause releases the same one.
		if (defaultData != null) {
			defaultData.initDatabase(this);
		} else {
			customData.initialize(this);
		}

		if (!loading) {
			if (defaultPage != null) {
				defaultPage.refresh();
				defaultPage.reload();
			} else {

				customPage.refresh();
				customPage.reload();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (defaultData != null) {
			defaultData.release();
		} else {
			customData.release();
		}
		
		// Only the built-in grid has its bitmaps recycled on pause.
		if(defaultPage!= null){
			defaultPage.recycleBitmaps();
		}
	}

	/**
	 * Adapter over a fixed list of page views. instantiateItem adds the list's view to the
	 * ViewPager and returns that same view, which is why isViewFromObject compares by identity. No
	 * pager state is saved or restored.
	 */
	public class PageAdapter extends PagerAdapter {
		List<View> views;

		public PageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader state_loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrolled(int state, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int state) {
			// Keeps the page indicator in step with the selected page.
			postIndexView.setCurIndex(state);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Decides where a tapped grid cell goes. A custom pattern whose items are all empty and whose
	 * type is -1 opens CandlestickAllEditerActivty with only its Id. Every other tap, built-in
	 * ones included, opens CandlestickToolsActivity with "isdefault" and "Id".
	 */
	private class ItemClickListener implements com.quadetec.android.quadetec.ui.candlestick.CandlestickGrid.ItemClickListener {
		@Override
		public void onItemClick(int index, boolean isDefault) {
			
			if (!isDefault) {
				// 如果是使用者自訂
				CandlestickItem[] items = customData.getItems(index);

				// 所有K棒皆為空時才為 true
				boolean flag = false;
				// flag ends true only if every item is empty: the first non-empty item sets it
				// false and breaks. An empty array leaves it false, so that pattern goes to the
				// tools screen. Example: [empty, non-empty] → true after index 0, false at index
				// 1.
				for (int i = 0; i < items.length; i++) {
					if (items[i].isEmpty() == false) {
						flag = false;
						break;
					}
					flag = true;
				}
				
				int typeId = customData.getType(index);
				if (flag == true && typeId == -1) {
					Bundle bundle = new Bundle();
					bundle.putInt("Id", index);
	
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(CandlestickActivity.this, CandlestickAllEditerActivty.class);
	
					startActivity(intent);
					return;
				}
			}

			Bundle bundle = new Bundle();
			bundle.putBoolean("isdefault", isDefault);
			bundle.putInt("Id", index);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(context, CandlestickToolsActivity.class);

			context.startActivity(intent);
		}
	}

	/**
	 * Sets the heading from the mode: 0 shows the built-in title, any other value the
	 * custom-profile title.
	 */
	public void updateTitle(int mode) {
		if (mode == 0) {
			titleText.setText(this.getResources().getString(AppResources.StringRes.q98_menu3_7));
		} else {
			titleText.setText(this.getResources().getString(AppResources.StringRes.Kline_myprofile));
			
		}
	}
}
