/*
 * Lists the symbols of one portfolio group and lets the user add or clear a notify condition for
 * each one on a single side, long or short. The side is fixed for the activity by longMode, read
 * from the launching intent, and every query, insert and delete picks the _long or _short
 * condition table from it. A per-symbol state from 0 to 3 is derived from both tables into
 * actionStates and mirrored into the _action column of WatchListNotifyCondition; getView reads
 * that map to choose a yellow, gray or hidden select icon. onCreate opens the store and builds the
 * adapter; onResume registers the quote and security listeners and rebuilds group labels, symbols
 * and states; onPause unregisters the listeners.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener.SearchType;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.commodityselector.ManagePortfolio_add_q98k;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources.ArrayRes;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Q98_ActionPlanSettingActivity extends ParentActivity{
	
	/**
	 * Opens the add-symbol screen: the commodity selector with mode 1 on the Taiwan market,
	 * otherwise the portfolio add screen. Neither is started for a result, so new symbols appear
	 * when onResume reloads the list.
	 */
	private class AddPortfolioClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(Quadetec.isTaiwanMarket()){
				Bundle extras = new Bundle();
				extras.putInt("mode", 1);
				activity.startActivity(new Intent(Q98_ActionPlanSettingActivity.this,Commodityselector_q98.class).putExtras(extras));				
			}
			else{
			Intent intent = new Intent();
			intent.setClass(activity, ManagePortfolio_add_q98k.class);
			activity.startActivity(intent);	
			}
		}	
	}

	/**
	 * Always returns result code 1; the caller can tell whether something changed only by the
	 * data, which is an intent with empty extras when changed is true and null otherwise.
	 */
	@Override
	public void onBackPressed() {
		Bundle extras = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(extras);
		if(changed){			
			setResult(1, intent);
		}
		else{
			setResult(1, null);
		}
		finish();
	}
	/**
	 * Shows the group picker; groupNames stays null until refreshGroupLabel runs in onResume, so a
	 * tap before that does nothing.
	 */
	private class GroupSpinnerClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (groupNames!=null) {				
				new AlertDialogHelper(activity).showSingleChoiceDialog(groupNames,
						selectedGroup,
						getResources().getString(StringRes.Group_),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectedGroup = which;
								
								groupSpinner.setText(groupNames[selectedGroup]);
								// Symbols must be reloaded before refreshAllActionStates, because
								// that method walks the current symbols list to fill actionStates.
								reloadSymbols();
								refreshAllActionStates();
								notifyAdapterChanged();//recall getview
								dialog.cancel();						
								
							}
						});
			}
		}	
	}
	/**
	 * Row adapter over the activity's symbols list; rows read actionStates, longMode and
	 * selectedGroup when they are bound, so callers update those before notifyAdapterChanged.
	 */
	public class ActionPlanAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {

		public ActionPlanAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return symbols.size();
		}

		@Override
		public Object getItem(int position) {
			return symbols.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		class ActionPlanViewHolder {
			ImageView deleteIcon;
			FontFitTextView nameText;
			ImageView moveIcon;
			ImageView selectIcon;
			FontFitTextView selectedActionText;					
		}
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh holder is built on every call but is replaced by the tagged one when a
			// recycled view is passed in; only new views keep this instance.
			ActionPlanViewHolder holder = new ActionPlanViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(
						LayoutRes.layout_action_plan_setting_item, null);
				
				holder.deleteIcon = (ImageView) convertView
						.findViewById(IdRes.imageView1);
				holder.nameText = (FontFitTextView) convertView
						.findViewById(IdRes.textView1);
				holder.moveIcon = (ImageView) convertView
						.findViewById(IdRes.imageView2);
				holder.selectIcon= (ImageView) convertView
						.findViewById(IdRes.select_action);
				holder.selectedActionText =(FontFitTextView) convertView
						.findViewById(IdRes.selected_action);
				
				//The tag name for the event of judging
				holder.deleteIcon.setTag("iv_delete");
				holder.moveIcon.setTag("iv_move");
				holder.selectIcon.setTag("iv_select");
				
				holder.nameText.setSelected(true);
				convertView.setTag(holder);
			} else {
				holder = (ActionPlanViewHolder) convertView.getTag();
			}			
			
			String symbol = symbols.get(position);
			PortfolioEntry item = PortfolioManager.cacheBySymbol
					.get(symbol);
			// The name is cleared first, so a recycled row never shows the previous symbol's name
			// when the portfolio cache has no entry.
			holder.nameText.setText("");
			if (item != null) {
				// Symbols ending in :US show the display name only for Index or MarketIndex
				// securities; all others, including ones missing from the commodity cache, show
				// the exchange text.
				if(symbol.endsWith(":US")){
					CommodityRepository security = CommodityRepository.cache.getCommodity(symbol);		
			        
		        	if(security !=null	&&	
		        			(security.getMarket() == SecurityType.Index ||
		        					security.getMarket() == SecurityType.MarketIndex)){
		        		holder.nameText.setText(item.getDisplayName());
		        	}
		        	else{
		        		holder.nameText.setText(item.getExchange());
		        	}
				}
				else{
					// Other symbols fall back to the exchange text when the display name is 20
					// characters or longer: a 19-character name is shown, a 20-character one is
					// not.
					if(item.getDisplayName().length()<20){
						holder.nameText.setText(item.getDisplayName());
					}
					else{
						holder.nameText.setText(item.getExchange());
					}
					
				}
			}
						
			// actionType stays 0 when there is no entry. When actionStates is empty, none of the
			// visibility calls below run, so the row keeps whatever icon state the layout or
			// recycled view already had.
			int actionType = 0;
			if(actionStates!=null&&!actionStates.isEmpty()){
				Integer ac = actionStates.get(symbol);
				if(ac!=null){
					actionType = ac;
				}
				// A symbol missing from actionStates gets a hidden select icon that cannot be
				// tapped.
				if(ac==null ){					
					holder.selectedActionText.setVisibility(View.GONE);
					holder.selectIcon.setVisibility(View.INVISIBLE);
					holder.selectIcon.setClickable(false);
				}
				else{
					// The yellow icon marks a condition already set on this activity's side: state
					// 1 in long mode, 2 in short mode, or 3 in either. For example, short mode
					// with state 1 falls to the branch below.
					if(actionType!=0&&((longMode&&actionType==1)||(!longMode&&actionType==2)||actionType==3)){
					holder.selectIcon.setClickable(true);
					holder.selectedActionText.setVisibility(View.GONE);
					holder.selectIcon.setVisibility(View.VISIBLE);
					holder.selectIcon.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			        holder.selectIcon.setImageResource(DrawableRes.earlylearner_plus_yellow);	        
			        }
				    else{
				    	
				    	CommodityRepository security = CommodityRepository.cache.getCommodity(symbol);		
				        
			        	// Index and MarketIndex securities with no condition on this side hide the
			        	// icon and cannot be tapped; other securities get the clickable gray icon.
			        	if(security !=null	&&	
			        			(security.getMarket() == SecurityType.Index ||
			        					security.getMarket() == SecurityType.MarketIndex)){
			        		
			        		holder.selectedActionText.setClickable(false);
			        		holder.selectedActionText.setVisibility(View.INVISIBLE);
			        		holder.selectIcon.setVisibility(View.INVISIBLE);
							holder.selectIcon.setClickable(false);								
			        	}
			        	else{
			        		holder.selectedActionText.setVisibility(View.GONE);
					    	holder.selectIcon.setVisibility(View.VISIBLE);
							holder.selectIcon.setClickable(true);
							holder.selectIcon.setBackgroundColor(android.graphics.Color.TRANSPARENT);
					        holder.selectIcon.setImageResource(DrawableRes.earlylearner_plus_gray);
			        	}
				  }
				}
			}
			
			// Copied into a final local so the delete listener captures the state as it was when
			// this row was bound.
			final int actionState = actionType;
			holder.deleteIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {			
					// The symbol is looked up by position at click time, so it is whatever sits at
					// this index in symbols when tapped.
					showRemoveDialog(selectedGroup,symbols.get(position),actionState);
				}
			});						
			
			
			// Tapping the select icon toggles this side's condition. An existing condition is
			// cleared unless the position holds cost on this side; a missing one is added, subject
			// to the store-wide limit.
			View.OnClickListener selectListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (hasNotifyCondition(symbols.get(position))) {//Determine the existence of notification
						// Clearing is refused while hasHoldings reports a positive cost for this
						// symbol on the current side.
						if (hasHoldings(symbols.get(position), longMode)) {
							ToastHelper.showToast(activity, getResources().getString(StringRes.Q98K_DeleteAction_Alert_3));
							return;
						}						
						// Order matters: saveActionPlan resets and stores the side's settings,
						// addToActionList reads the old _action value and deletes the side row,
						// and only then does getActionType recompute the state from what remains.
						changed=true;
						saveActionPlan(symbols.get(position));
						addToActionList(symbols.get(position));
						getActionType(symbols.get(position));
						notifyAdapterChanged();						
					}
					else {
						// Adding needs actionItems, which onCreate loads after the adapter is set;
						// while it is null, the tap is ignored.
						if(actionItems != null){
							//设置提醒
							int strategyAction = longMode ? 1 : 2;
							// The limit counts every stored condition; at or above
							// Quadetec.getLargeSpacing() nothing is written and only the dialog
							// shows.
							if (notifyDb3.countConditions() >= Quadetec.getLargeSpacing()) {
								showOverLimitDialog();
								return;
							}
							changed=true;
							// Stores the condition with action 1 for long or 2 for short, then
							// recomputes this symbol's state from both tables.
							notifyDb3.setCondition(symbols.get(position), strategyAction);
							getActionType(symbols.get(position));
							notifyAdapterChanged();							
						}
					}
				}			
			};
			
			
			holder.selectIcon.setOnClickListener(selectListener);
			
			
			return convertView;		
		}
						

		/**
		 * @param stockName
		 * @return Whether notice is set
		 */
		protected boolean hasNotifyCondition(String stockName) {
		// Counts rows for stockName in the current side's table and returns true when at least one
		// exists. The lock is the String instance passed in, so only callers sharing that same
		// object are serialized.
		synchronized(stockName){
			Cursor cursor ;			
			if(longMode){
				 cursor = notifyDb3.queryByCommodity("WatchListNotifyCondition_long", stockName);	
			}
			else{
				 cursor = notifyDb3.queryByCommodity("WatchListNotifyCondition_short", stockName);
			}
			boolean hasCondition = cursor.getCount() > 0;
			cursor.close();	
			return hasCondition;
		}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No scroll state triggers any work: fling falls through into the idle case, and every
			// case ends in an empty break.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 飛快
			{
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 闲置
			{
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动
			{
				break;
			}
			}
			
		}
		
		/**
		 * Set once in the constructor and reused for every row inflation.
		 */
		private LayoutInflater inflater;
	}
	
	private MainButton addButton;
	private FakeSpinnerButton groupSpinner;
				
	ListView portfolioList;		
	private ActionPlanAdapter adapter;
	private List<String> symbols;	
	
	/**
	 * Label per group: index 0 is the all-items entry, and index n is portfolio n - 1.
	 */
	String[] groupNames;
	String[] actionItems;
	
	/**
	 * Static, so the chosen group outlives this activity and is restored the next time the screen
	 * opens; 0 means all items and n means portfolios.get(n - 1).
	 */
	public static int selectedGroup;
	int selectionCount = 0;
	private int lastCount = 0;
	
	Activity activity;
	Dialog dialog;
	boolean fromWatchList; 
	
	/**
	 * Opened in onCreate on db_NotifyAndAlertCondition; refreshAllActionStates and getActionType
	 * reopen it if it is null.
	 */
	WatchListNotifyStore notifyDb3; 
	
	/**
	 * True for the long side and false for short; decides which condition table, preference key
	 * digit and strategy action this screen uses.
	 */
	boolean longMode;  //指示那邊是被選擇的
	
	
	/**
	 * Set when a condition is added or cleared; onBackPressed uses it to choose the result data.
	 */
	boolean changed=false;
	public List<String> selectedSymbols=new ArrayList<String>();
	public List<String> symbolList = new ArrayList<String>();
	/**
	 * Maps each symbol to a state from 0 to 3; filled by refreshAllActionStates and getActionType
	 * and read in getView. No entry is removed, so symbols from earlier groups keep theirs.
	 */
	private final HashMap<String, Integer> actionStates = new HashMap<String, Integer>();
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
		// With extras present but no shortOrlong key, the screen opens in short mode; with no
		// extras at all, it opens in long mode.
		if (extras != null) {
			this.fromWatchList = extras.getBoolean("from_watchList",false);		
			this.longMode = extras.getBoolean("shortOrlong", false);
		} else {
			this.fromWatchList = false;	
			longMode=true;
		}
		if (!this.fromWatchList) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(LayoutRes.layout_action_plan_setting);
		
		activity = this;
		// Store handle shared by every condition query, insert and delete in this activity.
		notifyDb3 = new WatchListNotifyStore(activity,"db_NotifyAndAlertCondition");
		groupSpinner = (FakeSpinnerButton) findViewById(IdRes.select_portfolio_type);
		addButton = (MainButton) findViewById(IdRes.add_portfolio);

		portfolioList = (ListView) findViewById(IdRes.lv_portfolioitem);
		
		this.addButton.setOnClickListener(new AddPortfolioClickListener());
		this.groupSpinner.setOnClickListener(new GroupSpinnerClickListener());
		
		this.symbols = new ArrayList<String>();
		// Symbols are loaded before the adapter is built, but actionStates stays empty until
		// onResume fills it.
		this.reloadSymbols();		
		this.adapter = new ActionPlanAdapter(activity);
		portfolioList.setAdapter(adapter);
		actionItems = getResources().getStringArray(ArrayRes.action_select_item);
			
	}
	
	/**
	 * Sizes the label array as 1 plus the portfolio count, puts the all-items string first and
	 * each non-null portfolio name after it, then clamps selectedGroup to the array. For example,
	 * with 2 portfolios the array has 3 slots, and a stored selectedGroup of 3 resets to 0.
	 */
	private void refreshGroupLabel() {
		this.groupNames = new String[1 + PortfolioManager.portfolios.size()];
		this.groupNames[0] = getResources().getString(StringRes.all_item);
		int cnt = 1;
		// Iteration holds the portfolios list's monitor; the array size is read before the lock is
		// taken.
		synchronized (PortfolioManager.portfolios) {
			for (PortfolioManager folio : PortfolioManager.portfolios) {
				if (folio != null) {
					groupNames[cnt] = folio.getPortfolioName();
					cnt++;
				}
			}
			
		}	
		if (selectedGroup >= this.groupNames.length) {
			selectedGroup = 0;
		}
		this.groupSpinner.setText(this.groupNames[selectedGroup]);
	}
	
	/**
	 * Refills the symbols list in place with the all-items portfolio for group 0, or with the
	 * portfolio at selectedGroup - 1. The guard resets only values above the portfolio count: with
	 * 3 portfolios, group 3 maps to index 2 and group 4 becomes 0.
	 */
	private void reloadSymbols() {
		this.symbols.clear();
		if (selectedGroup > PortfolioManager.portfolios.size()) {
			selectedGroup = 0;
		}
		if (selectedGroup == 0) {
			this.symbols.addAll(PortfolioManager.buildCurrentPortfolio(true).symbols);
		}
		else {
			this.symbols.addAll(PortfolioManager.portfolios.get(selectedGroup - 1).symbols);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers the quote listener at slot 1 and the security change callback; onPause clears
		// both, so updates only redraw the list while the screen is in front.
		RealtimeQuoteCache.setUpdateListenerAt(quoteListener, 1);
		CommodityRepository.setChangeListener(securityListener);
		
		// refreshGroupLabel runs first so that selectedGroup is clamped before reloadSymbols uses
		// it, and states are rebuilt after the symbols change.
		this.refreshGroupLabel();	
		this.reloadSymbols();
		refreshAllActionStates();
		this.notifyAdapterChanged();
	}

	private RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener() {
		@Override
		public void onItemUpdated(PortfolioEntry updated) {
			// The quote callback hops to the UI thread before asking for a redraw; any quote
			// update refreshes every visible row.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//recall adapter getview
					notifyAdapterChanged();
				}
			});			
		}		
	};
	
	private final CommodityRepository.ChangeCallback securityListener = new CommodityRepository.ChangeCallback() {		
		@Override
		public void onChange() {
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					notifyAdapterChanged();				
				}
			});			
		}		
	};
	
	/**
	 * For each listed symbol, derives a state from whether long and short rows exist, then writes
	 * it both to the _action column of WatchListNotifyCondition and to actionStates. For example,
	 * 2 long rows and 0 short rows give 1, and rows in both tables give 3.
	 */
	private void refreshAllActionStates() {
		if (notifyDb3 == null) {
			notifyDb3 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
		}
		
		for(int i = 0; i < symbols.size(); i++){
			int stocktype;
			String symbol = symbols.get(i);
			Cursor longRows = notifyDb3.queryByCommodity("WatchListNotifyCondition_long", symbol);
			Cursor shortRows = notifyDb3.queryByCommodity("WatchListNotifyCondition_short", symbol);
			
			// 0 = none, 1 = long only, 2 = short only, 3 = both
			if(longRows.getCount()>0 && shortRows.getCount()>0){
				stocktype = 3;
				notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);
				}
			else if(longRows.getCount()>0){
			    stocktype = 1;
			    notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);
			}
			else if(shortRows.getCount()>0){
			    stocktype = 2;
			    notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);
			}
			else{
				stocktype = 0;
				notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);				
			}
			
			actionStates.put(symbol, stocktype);					
			longRows.close();
			shortRows.close();
		}		
	}		
	
	/**
	 * Single-symbol form of refreshAllActionStates with the same 0 to 3 rule. It returns nothing;
	 * the result lands in actionStates and the _action column, so one row updates after an add or
	 * clear without rescanning the group.
	 */
	private void getActionType(String code) {
		if (notifyDb3 == null) {
			notifyDb3 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
		}
				
		int stocktype;
		String symbol = code;
		Cursor longRows = notifyDb3.queryByCommodity("WatchListNotifyCondition_long", symbol);
		Cursor shortRows = notifyDb3.queryByCommodity("WatchListNotifyCondition_short", symbol);

		if(longRows.getCount()>0 && shortRows.getCount()>0){
			stocktype = 3;
			notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);
			}
		else if(longRows.getCount()>0){
		    stocktype = 1;
		    notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);
		}
		else if(shortRows.getCount()>0){
		    stocktype = 2;
		    notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);
		}
		else{
			stocktype = 0;
			notifyDb3.updateColumn("WatchListNotifyCondition", "_action",	 String.valueOf(stocktype) , symbol);				
		}
		
		actionStates.put(symbol, stocktype);					
		longRows.close();
		shortRows.close();
	}
	@Override
	protected void onPause() {		
		super.onPause();		
		// Clearing slot 1 and the security callback stops background updates from reaching this
		// paused screen.
		RealtimeQuoteCache.setUpdateListenerAt(null, 1);
		CommodityRepository.setChangeListener(null);

	}	
	
	/**
	 * Confirmation dialog for removing a row: OK only triggers a list refresh, and Cancel closes
	 * the dialog. The built dialog is kept in the dialog field.
	 */
	public void showRemoveDialog(int context,final String symbolName,final int actionState) {
		StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(activity);
		dialogBuilder.withTitle((CharSequence) getResources().getString(StringRes.q98_menu3_1));
		dialogBuilder.withMessage(getResources().getString(StringRes.Alertremoveportfolioitem));
		dialogBuilder.withPositiveButton(activity.getResources().getString(StringRes.ok_btn), 
				new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {											
					    notifyAdapterChanged();
					}
				});
		dialogBuilder.withNegativeButton(activity.getResources().getString(StringRes.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();						
					}
				});
		dialog = dialogBuilder.build();
		dialog.show();
	}
	
	/**
	 * Clears this side's plan for symbolName: stores cost type 1, shows a removal toast, resets
	 * the summary row in WatchListNotifyCondition, updates the alert type and deletes the side's
	 * row. The old _action is read before the update, so this must run before getActionType
	 * rewrites it.
	 */
	public void addToActionList(final String symbolName) {		
		saveCostType(1,symbolName);

	         PortfolioEntry item = PortfolioManager.cacheBySymbol
						.get(symbolName);
			String name = null;
			// The toast uses the raw symbol when the cache has no entry, the exchange text on the
			// US variants, and the display name otherwise.
			if (item == null) {
				name = symbolName;
			} else if (Quadetec.isUsMarket() || Quadetec.isUsSimplifiedCnVariant()||Quadetec.isPatternTraderUsCn()) {
				name = item.getExchange();
			} else {
				name = item.getDisplayName();
			}
			
			ToastHelper.showToast(
					activity,
					getResources().getString(StringRes.remove)
							+ " "
							+ name
							+ " "
							+ getResources().getString(StringRes.at)
							+ " "
							+ getResources().getString(
									StringRes.Q98K_ActionPlan));
		
        // Targets and values are blanked, profit and loss go back to the action plan defaults, and
        // both strategies become -1.
        ContentValues values = new ContentValues();
        values.put("_gainValue", "");
    	values.put("_stopValue", "");
     	values.put("_target_in", "");
     	values.put("_target_out", "");
    	values.put("_at_profit", Q98_ActionPlanActivity.defaultProfit);
     	values.put("_at_loss", Q98_ActionPlanActivity.defaultLoss);
     	values.put("_strategy_in", "-1");
     	values.put("_strategy_out", "-1");
     	int action = 0;     	
     	Cursor c = null;

		c = notifyDb3.queryByCommodity("WatchListNotifyCondition", symbolName);
							
		// A missing summary row counts as action 0.
		if(c.moveToFirst()){
			action = c.getInt(c.getColumnIndex("_action"));
		}
		else{
			action = 0;
		}	
		c.close();

     	
        // If both sides were set (3), the other side survives: clearing long leaves 2, and
        // clearing short leaves 1. Any other stored value becomes 0.
        if(action == 3){            	             	
        	values.put("_action", (longMode ? "2" : "1"));
        	// The alert screener gets the same surviving side, using the TREN search for trend
        	// products and PATTERN otherwise.
        	AlertScreener.setAlertType(symbolName, Quadetec.isTrendProduct() ? SearchType.TREN : SearchType.PATTERN,(longMode ? 2 : 1));
       }
       else{
    	   values.put("_action", "0");
    	   AlertScreener.setAlertType(symbolName, Quadetec.isTrendProduct() ? SearchType.TREN : SearchType.PATTERN,0);
       }
        
       if(notifyDb3!=null){
           notifyDb3.updateByCommodity("WatchListNotifyCondition", values, symbolName);
       }

     	// Deleting this side's row is what makes the following getActionType drop the side from
     	// the state.
     	if(longMode){
       		notifyDb3.deleteByCommodity("WatchListNotifyCondition_long", symbolName);
     	}
     	else{
    	   notifyDb3.deleteByCommodity("WatchListNotifyCondition_short", symbolName);
     	}	
     	
	}
	
	/**
	 * The parameter holds a symbol. If the symbol has in-memory notify settings, this side's
	 * values are reset (nulls, false flags, position -1) and written to the side's table; then the
	 * paint-analysis and fake-line rows keyed by symbol plus side are deleted.
	 */
	private void saveActionPlan(String state) {	
		
		
		PaintAnalysisDb paintAnlysisDB = new PaintAnalysisDb(Quadetec.appContext(),"trend_PaintAnlysisTable");
		IndicatorDatabase fakeLineDB = new IndicatorDatabase(Quadetec.appContext(),"db_IndicatorFakeLineDataTable");
		activity.getSharedPreferences("q98_action_plan", Activity.MODE_PRIVATE);
		
		String symbol = state;
		ContentValues values = new ContentValues();		    
		NotifySetting item = WiselyNotifySetting.itemsByCode.get(symbol);
		String type = "";
		
	
		
		if (item != null) {
			if (this.longMode) { // Prepare removing long
				type = "long";
				item.longYesterdayGain(null);
				item.longYesterdayStop(null);
				item.longGain(null);
				item.longStop(null);
				item.longBullish(null);
				item.longBearish(null);
				item.longPeakOverBullish(false);
				item.longDipUnderBearish(false);
				item.longUpTrend(false);
				item.longDownTrend(false);
				item.longActionPosition(-1);
				
				// Re-reading the same map entry picks up the values just reset, so the stored row
				// matches memory.
				item = WiselyNotifySetting.itemsByCode.get(symbol);
			    values.put("_pain_gain", item.longGain());
				values.put("_pain_stop", item.longStop());
				values.put("_pain_yesterday_gain", item.longYesterdayGain());
				values.put("_pain_yesterday_stop", item.longYesterdayStop());
				values.put("_pain_bearish", item.longBearish());
				values.put("_pain_bullish", item.longBullish());
				values.put("_peak_over_bullish_1",Boolean.valueOf(item.longPeakOverBullish()));
				values.put("_dip_under_bearish_1", Boolean.valueOf(item.longDipUnderBearish()));	
				values.put("_up_trend", Boolean.valueOf(item.longUpTrend()));
				values.put("_down_trend", Boolean.valueOf(item.longDownTrend()));
				values.put("_pain_action_position", Integer.valueOf(item.longActionPosition()));
				
			} else {
				type = "short";
				item.shortStop(null);
				item.shortYesterdayStop(null);	
				item.shortGain(null);
				item.shortYesterdayGain(null);
				item.shortBullish(null);
				item.shortBearish(null);
				item.shortPeakOverBullish(false);
				
				item.shortDipUnderBearish(false);				
				item.shortUpTrend(false);
				item.shortDownTrend(false);
				item.shortActionPosition(-1);
				
				item = WiselyNotifySetting.itemsByCode.get(symbol);
				values.put("_pain_gain", item.shortGain());
				values.put("_pain_stop", item.shortStop());
				values.put("_pain_yesterday_gain", item.shortYesterdayGain());
				values.put("_pain_yesterday_stop", item.shortYesterdayStop());
				values.put("_pain_bearish", item.shortBearish());
				values.put("_pain_bullish", item.shortBullish());
				values.put("_peak_over_bullish_1",Boolean.valueOf(item.shortPeakOverBullish()));
				values.put("_dip_under_bearish_1", Boolean.valueOf(item.shortDipUnderBearish()));
				values.put("_up_trend", Boolean.valueOf(item.shortUpTrend()));
				values.put("_down_trend", Boolean.valueOf(item.shortDownTrend()));
				values.put("_pain_action_position", Integer.valueOf(item.shortActionPosition()));									
			}		
			this.saveNotifyValues(values, symbol);
		}		
		// The key is the symbol plus the type: ABC in long mode gives ABClong. When no settings
		// entry exists, type stays empty and the bare symbol is used.
		paintAnlysisDB.deleteByCommodity("PaintAnlysisTable",symbol + type);
		fakeLineDB.deleteByCommodity("IndicatorFakeLineDataTable", symbol + type);
	}

	/**
	 * Writes the values to the long or short condition table, as chosen by longMode.
	 */
	private void saveNotifyValues(ContentValues values, String symbol) {
		
		if (this.longMode) { // Prepare removing long
			notifyDb3.updateByCommodity("WatchListNotifyCondition_long", values, symbol);
		}
		else{
			notifyDb3.updateByCommodity("WatchListNotifyCondition_short", values, symbol);
		}
	}
	
	/**
	 * The key joins CostType, 0 for long or 1 for short, and the symbol: short mode with ABC gives
	 * CostType1ABC. commit writes synchronously before returning.
	 */
	protected void saveCostType(int actionType, String symbol){
		if (this.prefs == null) {
			this.prefs = this.getSharedPreferences("q98_action_plan",Activity.MODE_PRIVATE);
		}
		this.prefs.edit().putInt("CostType" +(this.longMode ? "0" : "1")+ symbol, actionType).commit();
	}
	
	/**
	 * Posts the redraw onto the UI thread, so listeners and background callbacks may call this
	 * from any thread.
	 */
	public void     notifyAdapterChanged(){
		activity.runOnUiThread(new Runnable() { 
			public void run() {
				adapter.notifyDataSetChanged();	
			}
		});
	}
	
	
	// 檢查有無持股
		private boolean hasHoldings(String c, boolean longMode) {
			// True only when the position store reports a cost above zero for this symbol on the
			// chosen side (0 for long, 1 for short); a zero or negative cost means no holdings.
			PositionManager pm;		
			if(longMode){
				pm = new PositionManager(activity, "stockmanage_sum", 0);
			}
			else{
				pm = new PositionManager(activity, "stockmanage_sum", 1);
			}
			double v = pm.getCost(c);
			if (v > 0) {
				return true;
			} else {
				return false;
			}
		}
		
	/**
	 * Shown when the stored condition count reaches the limit; its single button only closes it.
	 */
	private void showOverLimitDialog() {
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
		builder.withMessage(getResources().getString(
				StringRes.Q98K_Over_Limit));
		builder.withNegativeButton(
				getResources().getString(StringRes.alert_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}// onClick
				});
		Dialog adScreener = builder.build();
		adScreener.show();
	}// showOverLimitDialog
	}
