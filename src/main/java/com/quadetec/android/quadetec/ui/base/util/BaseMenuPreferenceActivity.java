/*
 * Preference-screen counterpart of the fragment base activity, with the same lifecycle link to the
 * client. onResume marks the app foreground, calls Client.cancelLogout and, when auto-connect is
 * on and the client is offline, sets a login listener before requesting a connection; onPause
 * schedules the logout check and clears both. Content views are wrapped in the shared parent
 * layout, but here the marquee state is set from isMarqueeEnabled rather than refreshed. The
 * options menu behaves as in the fragment version, except that the deal item falls back to a fixed
 * symbol string.
 */
package com.quadetec.android.quadetec.ui.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.SessionRestarter;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioActivity;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioFragment;
import com.quadetec.android.quadetec.ui.watchlist.Watchlist_ActionPlan;
import com.quadetec.android.q98.R;

public class BaseMenuPreferenceActivity extends PreferenceActivity {

	/**
	 * Lives from onCreate to onDestroy; it is an inner class, so it keeps this activity reachable
	 * while registered.
	 */
	private ScreenStateReceiver screenReceiver = null;
	private MarqueeMessageView marquee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ParentActivity.foreground = true;

		IntentFilter screenStateFilter = new IntentFilter();
		screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

		screenReceiver = new ScreenStateReceiver();

		registerReceiver(screenReceiver, screenStateFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Quadetec.isActivityStateSyncEnabled()) {
			ParentActivity.syncActivityState(this);
		}
		ParentActivity.foreground = true;
		// This undoes the check that the previous activity's onPause scheduled, since that onPause
		// runs before this onResume.
		Client.cancelLogout();
		if (SettingConnection.isAutoConnect(this) && !Client.isConnected()) {
			// The listener goes in before setConnectWanted(true); a successful login restarts the
			// session for this activity and refreshes the marquee.
			Quadetec.setLoginListener(new Quadetec.LoginListener() {
				@Override
				public void onRunloginSuccess() {
					new SessionRestarter().start(BaseMenuPreferenceActivity.this);

					if (BaseMenuPreferenceActivity.this.marquee != null) {
						BaseMenuPreferenceActivity.this.marquee.refresh();
					}
				}
			});
			Client.setConnectWanted(true);
		}

		if (marquee != null) {
			marquee.refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Quadetec.isActivityStateSyncEnabled()) {
			ParentActivity.syncActivityState(this);
		}
		Client.scheduleLogoutCheck();
		ParentActivity.foreground = false;
		// Drops the static login listener so a login finishing after this pause does not restart
		// the session through this screen.
		Quadetec.setLoginListener(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void setContentView(int layoutResID) {
		android.view.LayoutInflater layoutInflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

		// The parent is inflated with the content root only for layout params (attachToRoot
		// false), and the caller's layout is inflated into its parentContentFrame before the
		// wrapper is installed.
		View parentView = layoutInflater.inflate(R.layout.parent_layout, rootView, false);

		layoutInflater.inflate(layoutResID, (ViewGroup) parentView.findViewById(R.id.parentContentFrame));

		super.setContentView(parentView);

		marquee = (MarqueeMessageView) parentView.findViewById(R.id.marqueeView);
		if (marquee != null) {
			// Here the marquee state comes from isMarqueeEnabled, while onResume and the login
			// listener still call refresh.
			marquee.setState(this.isMarqueeEnabled(), true);
		}
	}

	@Override
	public void setContentView(View view) {
		this.setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Runs exactly once; the view must leave any old parent because ViewGroup.addView throws
		// when a child already has one.
		do {
			ViewParent p = view.getParent();
			if (p instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) p;
				vg.removeView(view);
			}
		} while (false);

		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

		LayoutInflater layoutInflater = getLayoutInflater();

		View parentView = layoutInflater.inflate(R.layout.parent_layout, rootView, false);

		ViewGroup currView = (ViewGroup) parentView.findViewById(R.id.parentContentFrame);
		if (params != null)
			currView.addView(view, params);
		else
			currView.addView(view);

		super.setContentView(parentView);

		marquee = (MarqueeMessageView) parentView.findViewById(R.id.marqueeView);
		if (marquee != null) {
			marquee.setState(this.isMarqueeEnabled(), true);
		}
	}

	// -------------------------------Options Menu------------------------------------//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items 0 and 1 are added only outside single-mode editions and when navigation is not
		// hidden; the watchlist title depends on the edition, but its id stays 1.
		if (!Quadetec.isSingleModeEdition() && !Quadetec.isNavigationMenuHidden()) {
			menu.add(0, 0, 1, getString(R.string.main_menu));
			if (Quadetec.isAlternateWatchlistEdition())
				menu.add(0, 1, 2, getString(R.string.q98_menu3_1f));
			else if (Quadetec.isPatternTradingEdition())
				menu.add(0, 1, 2, getString(R.string.PartternTrading_Watchlist));
			else
				menu.add(0, 1, 2, getString(R.string.q98_menu3_1));
			menu.findItem(0).setIcon(R.drawable.onlinehelper_mainmenu);
			menu.findItem(1).setIcon(R.drawable.onlinehelper_portfolio);
		}

		if (Quadetec.isEntrustDealEnabled()) {
			// Order 0 puts this entry before the main menu and watchlist entries, whose orders are
			// 1 and 2.
			menu.add(0, 4, 0, R.string.entrust_deal);
			menu.findItem(4).setIcon(R.drawable.deal);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent i = new Intent();
		switch (item.getItemId()) {
		case 0:
			i.setClass(this, Quadetec.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case 1:
			if (Quadetec.isActionPlanEdition()) {
				Bundle bPortfolio2 = new Bundle();
				i.setClass(this, Watchlist_ActionPlan.class).putExtras(bPortfolio2);
				// CLEAR_TOP with SINGLE_TOP reuses an existing target instance and finishes the
				// activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				// The static page index and quote state are reset first; mode is 0 for
				// single-mode, quote-mode-portfolio or alternate-watchlist editions, else 1.
				PortfolioFragment.currentPage = 0;
				PortfolioFragment.resetToQuote();
				Bundle bPortfolio = new Bundle();
				if (Quadetec.isSingleModeEdition() || Quadetec.usesQuoteModePortfolio() || Quadetec.isAlternateWatchlistEdition())
					bPortfolio.putInt("mode", 0);
				else
					bPortfolio.putInt("mode", 1);
				i.setClass(this, PortfolioActivity.class).putExtras(bPortfolio);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			break;
		case 4:
			// A non-empty current item is kept; only a null or empty one is replaced.
			if (PortfolioManager.getCurrentItem() != null && !PortfolioManager.getCurrentItem().equals(""))
				break;
			// Unlike BaseMenuFragmentActivity, which uses PortfolioManager.getDefaultSymbol, this
			// path writes a fixed symbol string.
			PortfolioManager.setCurrentItemSimple("^tse01:TW");
			break;
		}
		return true;
	}

	/**
	 * Override to return true to hide the marquee: the value is passed as its suppressed flag, as in
	 * RegisterBaseActivity. It is read each time setContentView builds the wrapper.
	 */
	protected boolean isMarqueeEnabled() {
		// Returns false by default, so setState receives false for every subclass that does not
		// override it.
		return false;
	}

	class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a valid stored account the broadcast is ignored; with one, screen off
			// schedules the logout check and screen on only logs.
			if (CredentialStore.hasValidStoredAccount()) {
				/*
				 * ACTION_SCREEN_ON是螢幕打開的事件廣播檔名 ACTION_SCREEN_OFF是螢幕關閉的事件廣播檔名
				 */
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					// 螢幕關閉
					Log.d("Q98", "ACTION_SCREEN_OFF");

					Client.scheduleLogoutCheck();
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					// 螢幕打開
					Log.d("Q98", "ACTION_SCREEN_ON");
				}
			}
		}
	}
}
