/*
 * Hosts PortfolioFragment and keeps static state that the watchlist, alert and sort code read. A
 * loading dialog appears at most once per process, is shown only when the current portfolio has
 * symbols, and is dismissed on the first resume. A repeating tick every 900 ms toggles blinkOn and
 * refreshes the quote list or re-sorts alert items. On pause it closes open dialogs and saves the
 * portfolio position and the all-portfolio flag to preferences, and it stores picked notification
 * ringtone URIs by request code.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.q98.AppResources;

public class PortfolioActivity extends ParentActivity {
	/**
	 * Filled in onCreate from the default display, in pixels, and read statically by other
	 * classes.
	 */
	public static int screenWidth = 0;
	public static float density;

	/**
	 * Handler() binds to the looper of the thread that first loads this class.
	 */
	public static Handler handler = new Handler();

	public static boolean blinkOn = false;
	
	public static boolean progressShowing = false;
	
	public static boolean sortDialogShowing = false;
	
	/**
	 * Cleared at the end of the first onCreate, so the notify extra can switch to Alert mode only
	 * on the first creation.
	 */
	public static boolean initialLaunch = true;
	
	WatchlistView2 sortDialog;
	ResponsiveProgressDialog loadingDialog;
	
	/**
	 * While disconnected in the pattern trader family the tick neither refreshes nor reschedules,
	 * so blinking stops until onResume runs it again.
	 */
	static Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {	
			if(!Client.isConnected() && Quadetec.isPatternTraderFamily()){
				
			}
			else{
				blinkOn = !blinkOn;
				// When the fragment needs a refresh the tick skips the update but still
				// reschedules itself.
				if (PortfolioFragment.needsRefresh == false) {
					if(PortfolioFragment.currentMode == PortfolioFragment.ViewMode.Quote){		
						WatchlistView2.listAdapter.notifyDataSetChanged();
					}
					else if(PortfolioFragment.currentMode == PortfolioFragment.ViewMode.Alert){		
						WiselyNotifySetting.sortAlertItems();
					}
				}	
					handler.postDelayed(blinkRunnable, 900);
				
			}	
		}
	};

	private PortfolioFragment fragment;

	private Context context;

	WiselyNotifySetting notifySetting = new WiselyNotifySetting(); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		loadingDialog = new ResponsiveProgressDialog(context);
		loadingDialog.setTitle(getResources().getString(AppResources.StringRes.q98_menu3_1));
		loadingDialog.setMessage(getResources().getString(AppResources.StringRes.main_bargaining_chip_loading));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		
		// connectionShown makes this check happen once per process, even when the portfolio is
		// empty and no dialog is shown.
		if(!Quadetec.connectionShown){
			if (loadingDialog != null && !loadingDialog.isShowing() && PortfolioManager.getCurrentPortfolio().symbols.size() != 0) {
				loadingDialog.show();
			}
			Quadetec.connectionShown = true;
		}
		sortDialog = new WatchlistView2(context,0);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;
		Intent intent = this.getIntent();
		if(intent.getExtras() != null){
			// Bundle.getInt returns 0 for a missing key, so only an explicit 999 selects Alert
			// mode.
			if(intent.getExtras().getInt("notify") == 999 && initialLaunch){
				PortfolioFragment.currentMode = PortfolioFragment.ViewMode.Alert;
			}
		}
		initialLaunch = false;
		// Only a fresh start adds a new fragment; after a restore the existing fragment is looked
		// up so it is not added twice.
		if (savedInstanceState == null) {
			fragment = new PortfolioFragment();
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
			fragment.setHasOptionsMenu(true);

		} else {
			fragment = (PortfolioFragment) getFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(progressShowing && PortfolioFragment.portfolioDialog != null){
			PortfolioFragment.portfolioDialog.dismiss();
		}
		if(sortDialogShowing){
			WatchlistView2.sortDialog.dismiss();
		}
		
		SharedPreferences sp = getSharedPreferences(
				"PortfolioFragment", MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();		
		// In Edit mode the stored value is one higher; for example, portfolioPosition 2 stores 3
		// in Edit mode and 2 otherwise.
		if(PortfolioFragment.currentMode == PortfolioFragment.ViewMode.Edit){
			editor.putInt("sortposition",PortfolioFragment.portfolioPosition + 1);
		}else{
			editor.putInt("sortposition",PortfolioFragment.portfolioPosition);
		}
		editor.putBoolean("isAll",PortfolioFragment.isAllPortfolio);
		editor.commit();
		
		if(PortfolioFragment.currentMode == PortfolioFragment.ViewMode.Setting){
			notifySetting.saveAndHide(context);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Relies on onCreate having set fragment and on its pager existing by this point.
        fragment.pager.setCurrentItem(PortfolioFragment.currentPage);
		
		// Removing pending callbacks before running the tick keeps a single 900 ms chain alive,
		// and running it directly restarts a chain that had stopped.
		handler.removeCallbacks(blinkRunnable);
		blinkRunnable.run();

		if (PortfolioFragment.isAddingCommodity) {
			PortfolioFragment.isAddingCommodity = false;
		}
		
		// Alert items are reloaded from the database only when the portfolio has symbols but the
		// code-keyed alert cache is empty.
		if(PortfolioManager.getCurrentPortfolio().symbols.size() != 0 && WiselyNotifySetting.itemsByCode.size() == 0){
			WiselyNotifySetting.reloadAll();
			WiselyNotifySetting.loadFromDatabase(context);
		}
		
		// Nulling the dialog after its first dismissal makes later resumes skip this step.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		if (fragment.watchlistView != null) {
			fragment.watchlistView.onResume();
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog = null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Id 990 opens the portfolio dialog and 991 the sort dialog through the fragment; null is
		// returned, so the activity manages no Dialog itself.
		switch (id) {
		case 990:
			if (fragment != null) {
				fragment.showPortfolioDialog();
			}
			break;
		case 991:
			if (fragment != null) {
				fragment.watchlistView.showSortDialog();
			}
			break;
		}
		return null;
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that arrive while saveMode is 4 with data present are stored.
		if(WiselyNotifySetting.saveMode == 4 && data != null){
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            int index = manager.getRingtonePosition(uri);
         
			SharedPreferences sp = context.getSharedPreferences(
					"AlertTrade", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
            manager.getRingtone(index);
            // A null pick is replaced by a parsed empty Uri, so toString is never called on null.
            if(uri == null){
            	uri = Uri.parse("");
            }
            // Request codes 100, 101 and 102 map to Ring1, Ring2 and Ring3; any other code writes
            // nothing, but the commit still runs.
            switch(requestCode){
            case 100:
            	editor.putString("Ring1", uri.toString());
            	break;
            case 101:
            	editor.putString("Ring2", uri.toString());
            	break;
            case 102:
            	editor.putString("Ring3", uri.toString());
            	break;
            }
            editor.commit();
		}
	}
	
	PortfolioFragment getFragment(){
		return fragment;
	}
}
