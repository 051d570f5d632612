/*
 * Base activity that wraps each screen's layout in a shared parent layout with a marquee view,
 * ties the screen lifecycle to the network client, and builds an options menu that depends on the
 * app edition. onCreate registers a screen on/off receiver, which onDestroy unregisters. onResume
 * resumes the client, then resumes the session or logs in, and sets the portfolio item limit from
 * auth values; onPause pauses the client and clears the login listener. Callers set the static
 * transition fields before navigating, and applyPendingTransition consumes them once. In the
 * pattern-trading edition, while the tab screen is resumed, the menu can add the default item to
 * an action list through a notify store and a chain of dialogs.
 */
package com.quadetec.android.quadetec.ui.base.util;

import com.quadetec.android.quadetec.data.client.AccountInfo;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.AuthClient;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SessionRestarter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioActivity;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioFragment;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.Watchlist_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

public class ParentActivity extends AppCompatActivity {
	/**
	 * 0 applies the zoom enter and zoom exit animations, 1 applies zoom enter only, and 2 applies
	 * zoom exit only; other values apply none. It is static, so it is shared by every instance,
	 * and it goes back to 0 after each applyPendingTransition call.
	 */
	private static int transitionMode;
	/**
	 * One-shot flag: when set, the next applyPendingTransition call only clears it and returns,
	 * leaving transitionMode untouched for the call after.
	 */
	private static boolean skipTransition;
	/**
	 * Shared by all instances: true in onCreate and onResume, false in onPause, and overwritten by
	 * syncActivityState.
	 */
	static boolean foreground;
	/**
	 * Looked up in the parent layout each time content is set; it stays null before setContentView
	 * or if the layout has no such view, so every use is null-checked.
	 */
	private MarqueeMessageView marqueeView;
	private ScreenReceiver screenReceiver = null;
	//下單、警示部分
	WatchListNotifyStore notifyDb;
	/**
	 * -1 means the action type has not been read yet; otherwise it holds the `_action` value from
	 * getActionType, which is 0 when the commodity has no row.
	 */
	private int actionPlanMode = -1;
	/**
	 * Labels for the action-type dialogs, chosen by actionPlanMode each time addToActionList runs.
	 */
	private String[] actionPlanTypes;

	public static void setSkipTransition(boolean skip) {
		skipTransition = skip;
	}

	public static void setTransitionMode(int mode) {
		transitionMode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here as well as in onResume, so the flag is already true during creation.
		ParentActivity.foreground = true;
		
		// Screen on/off broadcasts reach only receivers registered at runtime, so registration
		// happens here and onDestroy undoes it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Transitions are applied in both onResume and onPause, so a queued transitionMode is
		// consumed by whichever of the two runs first.
		if (Quadetec.usesZoomTransition())
			applyPendingTransition(this);
		ParentActivity.foreground = true;
		// The client is resumed before the session checks below, whether or not a connection is
		// configured.
		Client.resume();
		// Proceeds when the connection setting is enabled, or when the stored connection type
		// equals the fb string resource.
		if (SettingConnection.isConnectionEnabled(this) || PreferenceStore.getInstance(this).getConnectionType().equals(getResources().getString(AppResources.StringRes.fb))) {
			// An active session that is neither suspended nor expired is resumed. Otherwise a
			// login starts only if the client is not logged in. A logged-in client without an
			// active session gets neither call.
			if (Quadetec.hasActiveSession() && !CredentialStore.isLoginSuspended() && !CredentialStore.isLoginExpired()) {
				Client.resumeSession();
			} else if (!Client.isLoggedIn()) {
				// After a successful login the listener restarts the session and refreshes the
				// marquee; onPause removes it by setting a null listener.
				Quadetec.setLoginListener(new Quadetec.LoginListener() {
					@Override
					public void onRunloginSuccess() {
						new SessionRestarter().start(ParentActivity.this);
						if (marqueeView != null) 
							marqueeView.refresh();
					}
				});
				Client.login(true);//執行登入
			}
		}
		if (marqueeView != null) 
			marqueeView.hideIfNoAds();
		// The portfolio limit depends on account status. Any status other than NONE uses
		// AuthClient.portfolioCount and shows the expiry date, except on the three screens below.
		// NONE uses AuthClient.quota and turns sync off.
		if (Client.isLoggedIn()) {
			if (Client.getAccountInfo().getStatus() != AccountInfo.AccountStatus.NONE) {
				String localClassName = getLocalClassName();
				// getLocalClassName is compared with full class names; the empty branch means
				// these screens skip both the expiry display and the limit update.
				if(localClassName.equals("com.quadetec.android.q98.ui.webview.WebViewActivity") || 
						localClassName.equals("com.quadetec.android.q98.ui.register.ActivityRegister") || 
						localClassName.equals("com.quadetec.android.q98.ui.register.ActivityLogin")){	
				}else{
					Log.i("OrderTest","ParentActivity:showDateOfExpiry()");
					Quadetec.showDateOfExpiry();
					Log.i("OrderTest","MultiLoginAuthXML.portfolio = " + AuthClient.portfolioCount);
					ProductConfig.getInstance().setMaxPortfolioItems(AuthClient.portfolioCount);
				}
			} else {
				Log.i("OrderTest","MultiLoginAuthXML.portfolio_normal = " + AuthClient.quota);
				ProductConfig.getInstance().setMaxPortfolioItems(AuthClient.quota);
				SystemUtils.setSyncEnabled(false);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Quadetec.usesZoomTransition())
			applyPendingTransition(this);
		Client.pause();
		ParentActivity.foreground = false;
		Quadetec.setLoginListener(null);
		SystemUtils.clearPendingItems();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Subclasses override this and marqueeSecondaryFlag to pass state into marqueeView.setState
	 * when content is set; both default to false.
	 */
	protected boolean marqueePrimaryFlag() {
		return false;
	}
	
	protected boolean marqueeSecondaryFlag() {
		return false;
	}
	
	/**
	 * Example: with transitionMode 1, this applies zoom_enter with no_anim and then resets the
	 * mode to 0, so the next call uses both zoom animations unless a caller sets the mode again.
	 */
	static void applyPendingTransition(Activity activity) {
		if (skipTransition) {
			skipTransition = false;
			return;
		}
		switch (transitionMode) {
		case 1:
			activity.overridePendingTransition(
					AppResources.AnimRes.zoom_enter,
					AppResources.AnimRes.no_anim);
			break;
		case 2:
			// Passing 0 as the enter animation means only the exit zoom plays.
			activity.overridePendingTransition(0,
					AppResources.AnimRes.zoom_exit);
			break;
		case 0:
			activity.overridePendingTransition(
					AppResources.AnimRes.zoom_enter,
					AppResources.AnimRes.zoom_exit);
			break;
		}
		transitionMode = 0;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Every layout-id call goes through the default parent layout, so each subclass screen
		// gets the marquee frame.
		inflateParentLayout(layoutResID, AppResources.LayoutRes.parent_layout);
	}
	
	/**
	 * The parent layout is inflated against the content view for its layout params but not
	 * attached (false); the screen layout is then inflated straight into the content frame. The
	 * marquee flag methods are called here, so any subclass state they read must be ready before
	 * setContentView.
	 */
	public void inflateParentLayout(int layoutResID, int parentLayoutId) {
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
		View rootView = inflater.inflate(parentLayoutId, parent, false);
		ViewGroup frame = (ViewGroup) rootView.findViewById(AppResources.IdRes.parentContentFrame);
		inflater.inflate(layoutResID, frame);
		super.setContentView(rootView);
		marqueeView = (MarqueeMessageView) rootView.findViewById(AppResources.IdRes.marqueeView);
		if (marqueeView != null) 
			marqueeView.setState(marqueePrimaryFlag(), marqueeSecondaryFlag());
	}

	@Override
	public void setContentView(View view) {
		// A null params value makes the two-argument overload add the view with default layout
		// params.
		setContentView(view, null);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The view is detached first because addView throws an IllegalStateException when a child
		// already has a parent.
		ViewParent oldParent = view.getParent();
		
		if (oldParent instanceof ViewGroup) 
			((ViewGroup) oldParent).removeView(view);
		ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
		LayoutInflater inflater = getLayoutInflater();
		// Unlike inflateParentLayout, this path always uses parent_layout.
		View rootView = inflater.inflate(AppResources.LayoutRes.parent_layout, parent, false);
		ViewGroup frame = (ViewGroup) rootView.findViewById(AppResources.IdRes.parentContentFrame);	
		if (params != null) {
			frame.addView(view, params);
		} else {
			frame.addView(view);
		}
		
		super.setContentView(rootView);
		marqueeView = (MarqueeMessageView) rootView.findViewById(AppResources.IdRes.marqueeView);
		if (marqueeView != null) 
			marqueeView.setState(marqueePrimaryFlag(), marqueeSecondaryFlag());
	}

	/** Records whether the given screen is the one in front. */
	public static void syncActivityState(Activity activity) {
		foreground = activity.hasWindowFocus();
	}

	public static boolean isForeground() {
		return foreground;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// When the options menu is disabled, this returns true without adding any items.
		if (Quadetec.isOptionsMenuDisabled()) {
			return true;
		} else if(Quadetec.isPatternTradingEdition() && !Quadetec.isActionPlanEdition()){
			// FragmentTabActivity.resumed2 picks the id layout. When it is set, ids 0, 1 and 2 are
			// add-to-action-list, main menu and watchlist; otherwise ids 0 and 1 are main menu and
			// watchlist. onOptionsItemSelected relies on the same mapping.
			if(FragmentTabActivity.resumed2){
				menu.add(0, 0, 0, getString(AppResources.StringRes.option_add_actionlist));
				menu.add(0, 1, 1, getString(AppResources.StringRes.main_menu));
				// The pattern-trading check is already true inside this branch, so the watchlist
				// title is the futures one in the futures edition and PartternTrading_Watchlist
				// otherwise.
				if(Quadetec.isFuturesEdition())
					menu.add(0, 2, 2, getString(AppResources.StringRes.q98_menu3_1f));
				else if(Quadetec.isPatternTradingEdition())
					menu.add(0, 2, 2, getString(AppResources.StringRes.PartternTrading_Watchlist));
				else
					menu.add(0, 2, 2, getString(AppResources.StringRes.q98_menu3_1));
				menu.findItem(0).setIcon(AppResources.DrawableRes.deal);
				menu.findItem(1).setIcon(AppResources.DrawableRes.onlinehelper_mainmenu);
				menu.findItem(2).setIcon(AppResources.DrawableRes.onlinehelper_portfolio);
			} else {
				menu.add(0, 0, 1, getString(AppResources.StringRes.main_menu));
				if(Quadetec.isFuturesEdition())
					menu.add(0, 1, 2, getString(AppResources.StringRes.q98_menu3_1f));
				else if(Quadetec.isPatternTradingEdition())
					menu.add(0, 1, 2, getString(AppResources.StringRes.PartternTrading_Watchlist));
				else
					menu.add(0, 1, 2, getString(AppResources.StringRes.q98_menu3_1));
				menu.findItem(0).setIcon(AppResources.DrawableRes.onlinehelper_mainmenu);
				menu.findItem(1).setIcon(AppResources.DrawableRes.onlinehelper_portfolio);
			}
		} else if(!Quadetec.isBasicEdition() && !Quadetec.isSimpleEdition() && !Quadetec.isActionPlanEdition()) {
			menu.add(0, 0, 1, getString(AppResources.StringRes.main_menu));
			if(Quadetec.isFuturesEdition())
				menu.add(0, 1, 2, getString(AppResources.StringRes.q98_menu3_1f));
			else if(Quadetec.isPatternTradingEdition())
				menu.add(0, 1, 2, getString(AppResources.StringRes.PartternTrading_Watchlist));
			else
				menu.add(0, 1, 2, getString(AppResources.StringRes.q98_menu3_1));
			menu.findItem(0).setIcon(AppResources.DrawableRes.onlinehelper_mainmenu);
			menu.findItem(1).setIcon(AppResources.DrawableRes.onlinehelper_portfolio);
		}
		// The order item takes id 4 with order 0, and its title comes from the resource-id
		// overload of menu.add.
		if (Quadetec.isOrderEnabled()) {//增加下單功能按鈕並帶入選單代號
			menu.add(0, 4, 0, AppResources.StringRes.entrust_deal);
			menu.findItem(4).setIcon(AppResources.DrawableRes.deal);		
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Rebuilt each time the menu is shown, because the default item and its action type can
		// change between showings. Ids 0 to 3 are removed (removing an absent id does nothing),
		// while the order item with id 4 is kept.
		if(Quadetec.isPatternTradingEdition() && !Quadetec.isActionPlanEdition() && FragmentTabActivity.resumed2) {
			menu.removeItem(0);
			menu.removeItem(1);
			menu.removeItem(2);
			menu.removeItem(3);

			// Refreshing the mode here gives addToActionList a current value instead of -1.
			actionPlanMode = getActionType(PortfolioManager.getDefaultItem());

			menu.add(0, 0, 0, getString(AppResources.StringRes.option_add_actionlist));
			menu.add(0, 1, 1, getString(AppResources.StringRes.main_menu));
			if(Quadetec.isFuturesEdition())
				menu.add(0, 2, 2, getString(AppResources.StringRes.q98_menu3_1f));
			else if(Quadetec.isPatternTradingEdition())
				menu.add(0, 2, 2, getString(AppResources.StringRes.PartternTrading_Watchlist));
			else
				menu.add(0, 2, 2, getString(AppResources.StringRes.q98_menu3_1));
			menu.findItem(0).setIcon(AppResources.DrawableRes.deal);
			menu.findItem(1).setIcon(AppResources.DrawableRes.onlinehelper_mainmenu);
			menu.findItem(2).setIcon(AppResources.DrawableRes.onlinehelper_portfolio);

			CommodityRepository commodity = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
			// The add-to-action-list item is dropped when the action type is 3 or when the
			// commodity is an index or market index. A commodity missing from the cache keeps the
			// item unless the type is 3.
			if (actionPlanMode == 3 || (commodity != null && (commodity.getMarket() == SystemUtils.SecurityType.Index || commodity.getMarket() == SystemUtils.SecurityType.MarketIndex))) { // 若為指數
				menu.removeItem(0);
			}
		}
		return true;
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Dispatch follows the ids built in onCreateOptionsMenu. When resumed2 is set, 0 adds to
		// the action list, 1 opens the main menu and 2 opens the portfolio. Otherwise 0 is the
		// main menu, 1 the portfolio and 4 the order item.
		if(Quadetec.isPatternTradingEdition() && !Quadetec.isActionPlanEdition()) {
			if(FragmentTabActivity.resumed2){
				Intent intent = new Intent();

				switch (item.getItemId()) {
				case 0:
					addToActionList(PortfolioManager.getDefaultItem());
					break;
				case 1:
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing main activity by finishing
					// the activities above it.
					intent.setClass(this, Quadetec.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 2:
					// The portfolio fragment's static page and view are reset before launching, so
					// the portfolio opens on its first page in quote view.
					PortfolioFragment.currentPage = 0;
					PortfolioFragment.resetToQuote();
					Bundle bundle = new Bundle();
					// Mode 0 is used for the basic, lite and futures editions, and mode 1 for all
					// others.
					if(Quadetec.isBasicEdition() || Quadetec.isLiteEdition() || Quadetec.isFuturesEdition())
						bundle.putInt("mode", 0);
					else
						bundle.putInt("mode", 1);
					intent.setClass(this, PortfolioActivity.class).putExtras(bundle);
					// CLEAR_TOP together with SINGLE_TOP reuses an existing PortfolioActivity on
					// top and hands it the new intent instead of recreating it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					break;
				}
				return true;
			}
			Intent intent = new Intent();

			switch (item.getItemId()) {
			case 0:
				intent.setClass(this, Quadetec.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case 1:
				PortfolioFragment.currentPage = 0;
				PortfolioFragment.resetToQuote();
				Bundle bundle = new Bundle();
				if(Quadetec.isBasicEdition() || Quadetec.isLiteEdition() || Quadetec.isFuturesEdition())
					bundle.putInt("mode", 0);
				else
					bundle.putInt("mode", 1);
				intent.setClass(this, PortfolioActivity.class).putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			case 4:
				// The order item here only makes sure a default item exists, using the fallback
				// item when it is null or empty; no activity is started.
				if(PortfolioManager.getDefaultItem() == null || PortfolioManager.getDefaultItem().equals(""))
					PortfolioManager.setDefaultItem(PortfolioManager.getFallbackItem());
				break;
			}
			return true;
		}
		Intent intent = new Intent();
		
		switch (item.getItemId()) {
		case 0:
			intent.setClass(this, Quadetec.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 1:
			// The action-plan edition opens Watchlist_ActionPlan with an empty bundle instead of
			// the portfolio screen.
			if(Quadetec.isActionPlanEdition()) {
				Bundle bundle = new Bundle();
				intent.setClass(this, Watchlist_ActionPlan.class).putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else{
				PortfolioFragment.currentPage = 0;
				PortfolioFragment.resetToQuote();
				Bundle bundle = new Bundle();
				if(Quadetec.isBasicEdition() || Quadetec.isLiteEdition() || Quadetec.isFuturesEdition())
					bundle.putInt("mode", 0);
				else
					bundle.putInt("mode", 1);
				intent.setClass(this, PortfolioActivity.class).putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		case 4:
			if(PortfolioManager.getDefaultItem() == null || PortfolioManager.getDefaultItem().equals(""))
				PortfolioManager.setDefaultItem(PortfolioManager.getFallbackItem());
			break;
		}
 		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The marquee is released and then refreshed so it restarts under the new configuration.
		if (marqueeView != null) {
			marqueeView.release();
			marqueeView.refresh();
		}
	}
	
	/**
	 * Checks the action-list limit first. If the commodity is already in some portfolio, it shows
	 * only the action-type dialog. Otherwise it checks the portfolio limit, asks for a portfolio,
	 * adds the default item to it, hides the tab's add image, and then asks for the action type.
	 */
	private void addToActionList(String commId){

		if(notifyDb == null)notifyDb =new WatchListNotifyStore(this,"db_NotifyAndAlertCondition");
		int currentCount = notifyDb.countConditions();
		int ActionPlan_Max_Items = Quadetec.getActionPlanMaxItems();
		int currentPortfolioCount = PortfolioManager.getCurrentItemCount();
		int portfolio_Max = ProductConfig.getInstance().getMaxPortfolioItems();
		// A mode already set by onPrepareOptionsMenu is reused; the database is read only when it
		// is still -1.
		if(actionPlanMode == -1)
			actionPlanMode = getActionType(commId);
		
		// Mode 1 shows the type2 labels, mode 2 shows the type1 labels, and any other mode shows
		// the default list.
		if(actionPlanMode == 1)
			actionPlanTypes = getResources().getStringArray(AppResources.ArrayRes.action_plan_add_type2);
		else if(actionPlanMode == 2)
			actionPlanTypes = getResources().getStringArray(AppResources.ArrayRes.action_plan_add_type1);
		else
			actionPlanTypes = getResources().getStringArray(AppResources.ArrayRes.action_plan_add_type);
		
		if(currentCount >= ActionPlan_Max_Items){
			Quadetec.showAlert(getString(AppResources.StringRes.WatchList_actionlist_over_limit), this);
		}else{
			if(PortfolioManager.containsItemAnywhere(commId)){
				new AlertDialogHelper(this).showListDialog(actionPlanTypes, getString(AppResources.StringRes.option_add_actionlist),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInf,int which) {
								dialogInf.dismiss();
								// Mode 0 stores condition 1 for the first choice and 2 for any
								// other. Mode 1 always stores 2 and mode 2 always stores 1; any
								// other mode stores nothing. For example, with mode 1 a tap on any
								// row gives setCondition(commId, 2).
								if(actionPlanMode == 0){
									if(which == 0)
										notifyDb.setCondition(commId, 1);
									else
										notifyDb.setCondition(commId, 2);
								}else if(actionPlanMode == 1)
									notifyDb.setCondition(commId, 2);
								else if(actionPlanMode == 2)
									notifyDb.setCondition(commId, 1);
							}
						});
			}else{	
				if(currentPortfolioCount >= portfolio_Max){
					Quadetec.showAlert(getString(AppResources.StringRes.WatchList_portfolio_over_limit), this);
				}else{
					//選自選股的dialog
					String[] port = new String[PortfolioManager.portfolios.size()];
					for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
						Log.d("test", "port" + PortfolioManager.portfolios.get(i).getPortfolioName());
						port[i] = PortfolioManager.portfolios.get(i).getPortfolioName();
					}

					// The first portfolio starts selected.
					new AlertDialogHelper(this).showSingleChoiceDialog(port, 0, getString(AppResources.StringRes.option_add_actionlist1),	
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInf,
										final int choice) {
									dialogInf.dismiss();
									// Adds the current default item, which is the same commId when
									// the call comes from menu item 0.
									PortfolioManager.portfolios.get(choice).addItem(PortfolioManager.getDefaultItem());
									
									WiselyNotifySetting.getActionType(PortfolioManager.getDefaultItem());
									// The tab fragment is looked up by id and its add-portfolio
									// image hidden; a fragment missing under that id would fail
									// the cast or the dereference.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											TabFragment fragment = (TabFragment) getFragmentManager().findFragmentById(AppResources.IdRes.fragment_tab);
											fragment.addPortfolioImage.setVisibility(View.GONE);
										}
									});
									// 選要加入哪一分類的dialog
									new AlertDialogHelper(ParentActivity.this).showListDialog(actionPlanTypes, getString(AppResources.StringRes.option_add_actionlist2),									
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInf,int which) {
													dialogInf.dismiss();
													if(which == 0)
														notifyDb.setCondition(commId, 1);
													else
														notifyDb.setCondition(commId, 2);
												}
											});
								}
							});
				}
			}
		}
	}	
	
	/**
	 * Reads `_action` from the first matching row of WatchListNotifyCondition and returns 0 when
	 * there are no rows; the cursor is closed before returning.
	 */
	private int getActionType(String commodityCode){
		
		if(notifyDb == null)notifyDb =new WatchListNotifyStore(this,"db_NotifyAndAlertCondition");
		Cursor cursor = notifyDb.queryByCommodity("WatchListNotifyCondition", commodityCode);
		int actionType = 0;
		if(cursor.moveToFirst()){
			actionType = cursor.getInt(cursor.getColumnIndex("_action"));
		}
		cursor.close();
		return actionType;
	}
	
	// Pauses the client when the screen turns off
	class ScreenReceiver extends BroadcastReceiver {    
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Nothing happens unless auto-connect is enabled; screen-on is only logged.
        	if (CredentialStore.isAutoConnectEnabled()) {
        		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {           
        			Log.d("Q98", "ACTION_SCREEN_OFF");           
        			Client.pause();       
        		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {          
        			Log.d("Q98", "ACTION_SCREEN_ON");
        		}
        	}
        }
	}
}
