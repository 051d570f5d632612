/*
 * Screen for editing the watchlist: it lists the symbols of one portfolio group, or of all groups,
 * in a DragListView. Users can reorder, delete and set an action plan per symbol. The selected
 * group lives in WatchlistView2's static index, where 99 means all, and
 * currentGroupIndex()/setCurrentGroup() map it to picker positions. Each action plan is a row in
 * the WatchListNotifyCondition table. Actions 1, 2 and 3 also keep rows in the _long table, the
 * _short table or both. onResume registers the quote and portfolio listeners and reloads groups,
 * items and adapter, and onPause unregisters both listeners.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.cache.PortfolioManager.PortfolioItem;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.commodityselector.DragListView;
import com.quadetec.android.quadetec.ui.q98.menu.stockmenuActivity;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Most data is read from static state in PortfolioManager and WatchlistView2, so every edit here
 * changes portfolios shared with other screens.
 */
public class Q98_k_WatchlistSettingActivity extends ParentActivity
{

	/**
	 * Self-reference used as the Context for dialogs, stores and the UI-thread posts in
	 * refreshAdapter().
	 */
	Activity activity;
	private WatchlistAdapter adapter;
	/**
	 * Symbols shown by the adapter, in display order; refreshItems() rebuilds it in place, so the
	 * adapter keeps the same list object.
	 */
	private List<String> items;
	/**
	 * Picker labels: slot 0 is the "all" entry and slot n is portfolio n-1; null until
	 * refreshGroups() first runs.
	 */
	String[] groupNames;
	private FakeSpinnerButton groupButton;
	/**
	 * Most recently created confirm dialog from confirmRemoveItem() or showActionDialog().
	 */
	Dialog dialog;

	DragListView mList;
	String[] actionNames;
	/**
	 * Updated only by the adapter's scroll callbacks.
	 */
	int firstVisiblePosition = 0;
	private ImageView deleteWatchlist;
	/**
	 * Action index most recently chosen in the action dialogs, compared against the old action to
	 * decide whether condition rows must be rewritten.
	 */
	private int selected = 0;
	/**
	 * Set from the "from_watchList" intent extra; it chooses between sensor and portrait
	 * orientation.
	 */
	boolean fromWatchList = false;
	/**
	 * Condition store; getView() replaces it with a new instance for every row it binds, so dialog
	 * handlers use whichever instance the field holds when they run.
	 */
	WatchListNotifyStore conditionOpenTable5;
	
	/**
	 * Builds the views and the adapter. refreshItems() runs before refreshGroups() has run, so the
	 * first item load uses whatever index WatchlistView2 already holds; onResume then reloads
	 * everything.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Bundle Extra = getIntent().getExtras();
		if (Extra != null)
			fromWatchList = Extra.getBoolean("from_watchList", false);
		else
			fromWatchList = false;
		
		// Opened from the watchlist, the screen is locked to portrait; otherwise it follows the
		// sensor.
		if (!fromWatchList)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.layout_q98k_watchlist_setting);
		activity = this;
		
		conditionOpenTable5 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
		
		groupButton = (FakeSpinnerButton) findViewById(R.id.select_portfolio_type);
		mList = (DragListView) findViewById(R.id.lv_portfolioitem);
		groupButton.setOnClickListener(new GroupPickerClickListener());
		items = new ArrayList<String>();
		// Items must be filled before setAdapter so the first getCount() sees them.
		refreshItems();
		mList.setMoveItemBackgroundColor("#7FFF7F");

		adapter = new WatchlistAdapter(activity);
		mList.setAdapter(adapter);
		
		mList.setDragListener(new PortfolioDragHandler());
		actionNames = getResources().getStringArray(R.array.action_select_item);
	    
	    deleteWatchlist = (ImageView) findViewById(R.id.iv_deleteWatchlist);
	    deleteWatchlist.setOnClickListener(new DeleteAllClickListener());
	    // Sets the static flag on WatchlistView when this screen is created.
	    WatchlistView.firstLoad = true;
	}

	// load portfolios
	private void refreshGroups() 
	{
		// create the names array for displaying in the group picker
		groupNames = new String[PortfolioManager.portfolios.size() + 1];
		// The array is one longer than the portfolio list because of this "all" label.
		groupNames[0] = getResources().getString(R.string.all_item);
		
		synchronized (PortfolioManager.portfolios) {
			int groupPos = 1;
			// Null portfolios are skipped and groupPos does not advance, so their slots stay null
			// at the end of the array.
			for (PortfolioManager portfolio : PortfolioManager.portfolios) 
			{
				if (null != portfolio) 
				{
					groupNames[groupPos++] = portfolio.getPortfolioName();
				}
			}
		}
		// Both branches re-apply the index already stored in WatchlistView2 to PortfolioManager,
		// so its selected portfolio matches the index this screen uses.
		if(WatchlistView2.getCurrentPorfolioIndex() == 99)
		{
			WatchlistView2.setCurrentPorfolioIndex(99);
			PortfolioManager.selectPortfolio(99);
		}
		else
		{
			WatchlistView2.setCurrentPorfolioIndex(WatchlistView2.getCurrentPorfolioIndex());
			PortfolioManager.selectPortfolio(WatchlistView2.getCurrentPorfolioIndex());
		}
			

		//finish getting the names, look to see if we already have a selected group
		if (WatchlistView2.getCurrentPorfolioIndex() == 99) 
			groupButton.setText(groupNames[0]);
		else
			groupButton.setText(groupNames[WatchlistView2.getCurrentPorfolioIndex() + 1]);
	}

	// load the items for either all or the current group
	private void refreshItems() 
	{
		items.clear();
		// Group index 0 is "all"; any other value n refers to PortfolioManager.portfolios at n-1.
		if (currentGroupIndex() == 0) // ALL
		{
			PortfolioManager current = PortfolioManager
					.buildCurrentPortfolio(true);
			List<String> itemlist = current.symbols;
			items.addAll(itemlist);
		} 
		else 
		{
			// Both fields now point at the portfolios' own symbol lists, not at copies.
			groupStockCodes = PortfolioManager.portfolios.get(currentGroupIndex() - 1).symbols;
			allStockCodes = PortfolioManager.getCurrentPortfolio().symbols;
			// Walking the current portfolio's list and keeping only group members shows the group
			// in the current portfolio's order. Example: current [A,B,C,D] and group {D,B} give
			// items [B,D].
			for (String itemString : allStockCodes) 
			{
				if (groupStockCodes.contains(itemString)) 
					items.add(itemString);
			}
		}
	}

	/**
	 * Listeners are registered at slot 1 and in CommodityRepository's change callback; both are
	 * cleared in onPause.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		/* listen for realtime data updates */
		RealtimeQuoteCache.setUpdateListenerAt(rtListener, 1);
		/* listen for portfolio updates */
		CommodityRepository.setChangeListener(portfolioListener);

		/* load the portfolio groups */
		refreshGroups();
		/* load the current portfolio items */
		refreshItems();
		refreshAdapter();
	}

	/**
	 * Passing null removes this screen's listeners so the caches stop calling into a paused
	 * activity.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		RealtimeQuoteCache.setUpdateListenerAt(null, 1);
		CommodityRepository.setChangeListener(null);
	}

	/** Portfolio Event Handling **/

	private class PortfolioDragHandler implements DragListView.DragListener 
	{
		/**
		 * Returns whether the row at position may be dragged. Under the listed product conditions,
		 * only rows whose PortfolioItem sort key is zero or more are allowed, read from the built
		 * current portfolio for "all" and from the group's items otherwise. With none of those
		 * conditions, any row may be dragged.
		 */
		@Override
		public boolean onDragDrop(int position)
		{
			if(Quadetec.isPatternTraderFamily() || Quadetec.isTrendProduct() || stockmenuActivity.resumedFlag == 1 || Quadetec.isQuadetecProduct())
			{
				// The row position indexes this portfolio's items list directly.
				PortfolioManager current = PortfolioManager.buildCurrentPortfolio(true);
				if(currentGroupIndex() == 0)
				{
					if(current.items.get(position).getSortKey() >= 0)
					{
						Log.d("testpc", "ALL:"+current.items.get(position).getSymbol()+":"+current.items.get(position).getSortKey());
						return true;
					}
					else
					{
						Log.d("testpc", "ALL:"+current.items.get(position).getSymbol()+":"+current.items.get(position).getSortKey());
						return false;
					}
				}
				else
				{
					if(PortfolioManager.portfolios.get(currentGroupIndex() - 1).items.get(position).getSortKey() >= 0)
					{
						Log.d("testpc", "Group:"+PortfolioManager.portfolios.get(currentGroupIndex() - 1).items.get(position).getSymbol()+":"+PortfolioManager.portfolios.get(currentGroupIndex() - 1).items.get(position).getSortKey());
						return true;
					}
					else
					{
						Log.d("testpc", "Group:"+PortfolioManager.portfolios.get(currentGroupIndex() - 1).items.get(position).getSymbol()+":"+PortfolioManager.portfolios.get(currentGroupIndex() - 1).items.get(position).getSortKey());
						return false;
					}
						
				}
			}
			else
			{
				// Without the product conditions there are no sort keys to check, and moveItem()
				// just reorders symbols.
				return true;
			}
		}

		@Override
		public void onDragging(int position, int delta) 
		{
			// position is the row being dragged and delta is the row it lands on; both go straight
			// to moveItem().
			moveItem(position, delta, currentGroupIndex());
		}

		/**
		 * Returns the left and right x coordinates, in window space, of the row's move icon
		 * (imageView2).
		 */
		@Override
		public int[] getItemDragBounds(View item) 
		{
			 final int itemLoc[] = new int[2];
			 (item.findViewById(R.id.imageView2)).getLocationInWindow(itemLoc);
			 return new int[] {itemLoc[0], itemLoc[0] + (item.findViewById(R.id.imageView2)).getWidth()};
		}
	}

	/**
	 * Binds items to rows and wires each row's delete icon and action picker; it also records
	 * scroll position when used as a scroll listener.
	 */
	public class WatchlistAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener 
	{
		private LayoutInflater mInflater;

		/**
		 * Shared field, not a local: each getView() call overwrites it with the holder of the row
		 * being bound.
		 */
		ViewHolder holder;

		public WatchlistAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		class ViewHolder {
			FontFitTextView nameText;
			ImageView deleteIcon;
			ImageView replaceIcon;
			ImageView moveIcon;
			FakeSpinnerButton actionSpinner;
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int Id) {
			return 0;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int Id) {
			return items.get(Id);
		}

		/**
		 * Inflates a row once and reuses it through the ViewHolder tag. Each call reads the item's
		 * action from the condition table, so binding a row costs a database query.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows get their child views looked up once and cached in the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.layout_q98k_watchlist_setting_item, null);
				/** FOR THE DELETE BUTTON **/
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.nameText = (FontFitTextView) convertView
						.findViewById(R.id.textView1);
				holder.moveIcon = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder.replaceIcon = (ImageView) convertView
				.findViewById(R.id.imageView_replace);
				holder.actionSpinner = (FakeSpinnerButton) convertView
						.findViewById(R.id.select_action);
				// Hidden by default; the market check below decides which of the move and replace
				// icons shows.
				holder.replaceIcon.setVisibility(View.GONE);
				
				// The string tags identify each child view to code that only has the View.
				holder.deleteIcon.setTag("iv_delete");
				holder.moveIcon.setTag("iv_move");
				holder.actionSpinner.setTag("iv_select");
				holder.replaceIcon.setTag("iv_move_replace");

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Locks items while the symbol at position is read and its listeners are built.
			synchronized (items) {
				final String item = items.get(position);
				CommodityRepository comm = CommodityRepository.cache.getCommodity(item);
				// Index and market-index symbols show the replace icon instead of the move icon.
				if (comm !=null && (comm.getMarket() == SecurityType.Index
						|| comm.getMarket() == SecurityType.MarketIndex))
				{
					holder.moveIcon.setVisibility(View.GONE);
					holder.replaceIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.moveIcon.setVisibility(View.VISIBLE);
					holder.replaceIcon.setVisibility(View.GONE);
				}
				
				// Rows whose symbol has no PortfolioEntry keep the text the recycled view already
				// had. For ":US" symbols, indexes show the display name and others the exchange.
				// Other symbols show the display name if it is under 20 characters, else the
				// exchange.
				PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(item);
				if (entry != null) {
					holder.nameText.setSelected(true);
					if (item.endsWith(":US")) 
					{
						if (comm != null && (comm.getMarket() == SecurityType.Index
								|| comm.getMarket() == SecurityType.MarketIndex))
							holder.nameText.setText(entry.getDisplayName());
						else
							holder.nameText.setText(entry.getExchange());
					} 
					else if (entry.getDisplayName().length() < 20)
						holder.nameText.setText(entry.getDisplayName());
					else
						holder.nameText.setText(entry.getExchange());

				}
				// read the action plan currently stored for this item
				conditionOpenTable5 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
				// The first matching row's _action column gives the current action plan.
				Cursor cursor = conditionOpenTable5.queryByCommodity("WatchListNotifyCondition", item);
				// -1 marks a symbol with no row in WatchListNotifyCondition.
				int action = -1;
				
				if(cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndex("_action");
					action = cursor.getInt(columnIndex);
				}
				
				cursor.close();
				conditionOpenTable5.closeDatabase();
				
				// Captured per row so the listeners below compare against the action as it was
				// when the row was bound.
				final int currentAction = action;
				/** FOR THE DELETE BUTTON **/
				holder.deleteIcon.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// The symbol is read from items at click time, not at bind time.
						confirmRemoveItem(currentGroupIndex(),items.get(position),currentAction);
					}
				});

				holder.actionSpinner.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if (actionNames != null) 
						{
							AlertDialogHelper builder = new AlertDialogHelper(activity);
							// The dialog preselects currentAction; a value of -1 preselects
							// nothing.
							builder.showSingleChoiceDialog(
									actionNames,
									currentAction,
									getResources().getString(R.string.Q98K_SelectAction), 
									new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog,final int which) 
										{
											// Choosing action 0 skips the limit checks. Choices
											// other than 1 and 2 are blocked once
											// countConditions() reaches 19. For 1 or 2, the limit
											// from Quadetec.getLargeSpacing() applies only when
											// the item does not already hold action 1, 2 or 3.
											if(which != 0)
											{
												if(which != 1 && which != 2)
												{
													// The dialog is closed and nothing is written.
													if(conditionOpenTable5.countConditions() >= 19)
													{
														showOverLimitAlert();
														dialog.cancel();
														return;
													}
												}
												else if(conditionOpenTable5.countConditions() >= Quadetec.getLargeSpacing())
												{
													// Switching between existing actions 1, 2 and 3 is
													// allowed even at the limit.
													if(currentAction != 2 && currentAction != 1 && currentAction != 3)
													{
														showOverLimitAlert();
														dialog.cancel();
														return;
													}
												}
											}
											
											// Items at action 0 are written directly without a
											// confirm step.
											if(currentAction == 0) // Add as first set
											{
												ContentValues conditionContents = new ContentValues();
												selected = which;
												conditionContents.put("_action", which);
												// Choosing 0 again puts only _action=0 and skips the
												// long/short tables.
												if(selected != currentAction )
												{
													conditionOpenTable5.deleteByCommodity("WatchListNotifyCondition_long", items.get(position));
													conditionOpenTable5.deleteByCommodity("WatchListNotifyCondition_short", items.get(position));
													conditionContents.put("_gainValue", "");
													conditionContents.put("_stopValue", "");
													conditionContents.put("_target_in", "");
													conditionContents.put("_target_out", "");
													conditionContents.put("_at_profit", Q98_ActionPlan.defaultPeriod);
													conditionContents.put("_at_loss", Q98_ActionPlan.defaultAlertValue);
													conditionContents.put("_strategy_in", "-1");
													conditionContents.put("_strategy_out", "-1");
													conditionContents.put("_commodityID", items.get(position));
													// Action 1 writes the long table, 2 the short table
													// and 3 both, always after the deletes above so each
													// table holds a fresh row with default values.
													if(selected == 1)
														conditionOpenTable5.insertAndClose("WatchListNotifyCondition_long", conditionContents);
													else if(selected == 2)
														conditionOpenTable5.insertAndClose("WatchListNotifyCondition_short", conditionContents);
													else if(selected == 3)
													{
														conditionOpenTable5.insertAndClose("WatchListNotifyCondition_long", conditionContents);
														conditionOpenTable5.insertAndClose("WatchListNotifyCondition_short", conditionContents);
													}
												}
												
												// The alert type is searched as TREN for trend
												// products and PATTERN otherwise.
												AlertScreener.setAlertType(items.get(position), 
														Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN : AlertScreener.SearchType.PATTERN,which);
												conditionOpenTable5.updateRows("WatchListNotifyCondition", conditionContents, "_commodityID=?", 
														new String[]{items.get(position)});
												refreshAdapter();
											}
											else if(currentAction != which) // Change item to ... from ...
											{
												// Any other change, including from -1, is confirmed
												// in showActionDialog(), which rewrites the tables;
												// picking the same action only closes the dialog.
												showActionDialog(which,items.get(position),currentAction);
											}
											dialog.cancel();
										}
									});
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Keeps firstVisiblePosition in step while scrolling.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstVisiblePosition = view.getFirstVisiblePosition();
		}

		/**
		 * Only the idle state updates firstVisiblePosition; other scroll states fall through the
		 * switch.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				firstVisiblePosition = view.getFirstVisiblePosition();
				@SuppressWarnings("unused")
				int lastVisiblePosition = view.getLastVisiblePosition();
				@SuppressWarnings("unused")
				int currentItemCount = view.getChildCount();
				Client.isLoggedIn();
				break;
			}
		}
	}
	
	/**
	 * Asks for confirmation, then passes the selected index to PortfolioManager.switchPortfolio
	 * and removes action plans. With "all" (99) every action plan is cleared. Otherwise only the
	 * plans of symbols that no longer appear in any portfolio are removed.
	 */
	public class DeleteAllClickListener implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			if(v.getId() == R.id.iv_deleteWatchlist)
			{
						StyledAlertDialogBuilder allDeletebuilder = new StyledAlertDialogBuilder(activity);
						allDeletebuilder.setTitle(getResources().getString(R.string.q98_menu3_1));
						allDeletebuilder.setMessage(getResources().getString(R.string.Alertremoveallportfolioitem));
						allDeletebuilder.setPositiveButton(activity.getResources().getString(R.string.ok_btn),
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								// This is the raw portfolio index (99 for all), not the picker's
								// group index.
								int index = WatchlistView2.getCurrentPorfolioIndex();
								ArrayList<PortfolioItem> indexItems = null;
								// The group's items are copied before switchPortfolio runs, so the
								// loop below sees the group's membership as it was before that
								// call.
								if(index != 99)
								{
									indexItems = new ArrayList<PortfolioItem>();
									Iterator<PortfolioItem> i = PortfolioManager.portfolios.get(index).items.iterator();
									while (i.hasNext())
									{
										PortfolioItem custom = i.next();
										indexItems.add(custom);
									}
								}
								
								// Runs between the snapshot above and the containsItemAnywhere
								// checks below.
								PortfolioManager.switchPortfolio(index);
								
								
								// 99 is the "all" index, so the whole WatchListNotifyCondition
								// table is cleared.
								if(index == 99)
								{
									// deleting everything also removes every action plan
									WiselyNotifySetting.clearAll();
									WiselyNotifySetting.conditionTable.clearTable("WatchListNotifyCondition");
								}
								else
								{
									// remove the action plans of items no longer in any group
									if(indexItems != null)
									{
										Iterator<PortfolioItem> i = indexItems.iterator();
										while (i.hasNext())
										{
											PortfolioItem custom = i.next();
											String stockid = custom.getSymbol();
											// A symbol still held by another portfolio keeps its
											// action plan.
											if(!PortfolioManager.containsItemAnywhere(stockid))
											{
												WiselyNotifySetting.addToActionList(stockid);
												WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", stockid);
											}
										}
									}
								}
								// Groups, items and the adapter are reloaded so the screen
								// reflects the changed portfolios.
								refreshGroups();
								refreshItems();
								refreshAdapter();

							}
						});
						allDeletebuilder.setNegativeButton(activity.getResources().getString(R.string.alert_dialog_cancel),
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.cancel();
							}
						});
						allDeletebuilder.show();
			}
		}
	}

	/**
	 * Deletion goes through only when the symbol has no position cost and no long/short condition
	 * row. The first two cases only show an informational dialog, and the item stays.
	 */
	public void confirmRemoveItem(final int groupIndex, final String symbol, final int actionNumber)
	{
		// Position data is checked before notify conditions, so a symbol with both gets the
		// Q98K_DeleteAction_Alert_2 message.
		if(hasStockManageData(symbol)) {
			getActionType(symbol);
		} else if(hasNotifyCondition(symbol)) {
			addToActionList(symbol);
		} else {
			// Only symbols without position data or conditions reach the confirm dialog, and
			// removal happens on OK.
			StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity, R.style.BaseDialogTheme);
			builder.setTitle(getResources().getString(R.string.q98_menu3_1));
			builder.setMessage(getResources().getString(R.string.Alertremoveportfolioitem));
			builder.setPositiveButton(activity.getResources().getString(R.string.ok_btn),
	        new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeItem(groupIndex,symbol,actionNumber);
					refreshAdapter();
				}
			});
	        builder.setNegativeButton(activity.getResources().getString(R.string.alert_dialog_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Shows the non-cancelable Q98K_DeleteAction_Alert_1 notice. Its OK handler is empty, so
	 * nothing is changed.
	 */
	private void addToActionList(final String symbol) {
		new StyledAlertDialogBuilder(this, R.style.BaseDialogTheme)
			.setTitle(getResources().getString(R.string.q98_menu3_1))
			.setMessage(getResources().getString(R.string.Q98K_DeleteAction_Alert_1))
			.setCancelable(false)
			.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}

	/**
	 * Shows the non-cancelable Q98K_DeleteAction_Alert_2 notice. Its OK handler is empty, so
	 * nothing is changed.
	 */
	private void getActionType(final String symbol) {
		new StyledAlertDialogBuilder(this, R.style.BaseDialogTheme)
			.setTitle(getResources().getString(R.string.q98_menu3_1))
			.setMessage(getResources().getString(R.string.Q98K_DeleteAction_Alert_2))
			.setCancelable(false)
			.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}

	/**
	 * Returns true when either of the two "stockmanage_sum" PositionManagers (modes 0 and 1)
	 * reports a non-zero cost for the symbol.
	 */
	private boolean hasStockManageData(String symbol) {
		PositionManager manager1 = new PositionManager(activity, "stockmanage_sum", 0);
		double cost1 = manager1.getCost(symbol);
		PositionManager manager2 = new PositionManager(activity, "stockmanage_sum", 1);
		double cost2 = manager2.getCost(symbol);
		return cost1 != 0 || cost2 != 0;
	}

	/**
	 * Returns true when the long or short condition table has a row for the symbol whose _action
	 * differs from -1.
	 */
	private boolean hasNotifyCondition(String symbol) {
		// getView() normally sets the store first; this covers a call made before any row was
		// bound.
		if(conditionOpenTable5 == null)
			conditionOpenTable5 = new WatchListNotifyStore(this, "db_NotifyAndAlertCondition");
		int longAction = -1;
		Cursor longCursor= conditionOpenTable5.queryByCommodity("WatchListNotifyCondition_long", symbol);
		if(longCursor.moveToFirst())
			longAction = longCursor.getInt(longCursor.getColumnIndex("_action"));
		longCursor.close();
		int shortAction = -1;
		Cursor shortCursor = conditionOpenTable5.queryByCommodity("WatchListNotifyCondition_short", symbol);
		if(shortCursor.moveToFirst())
			shortAction = shortCursor.getInt(shortCursor.getColumnIndex("_action"));
		shortCursor.close();
		conditionOpenTable5.closeDatabase();
		// A missing row leaves its value at -1, so a symbol with no rows in either table returns
		// false.
		return longAction != -1 || shortAction != -1;
	}

	/**
	 * Removes the symbol from the selected portfolio, shows a toast naming it and the portfolio,
	 * and clears its action plan. The groupIndex and actionNumber parameters are not read here.
	 */
	public void removeItem(final int groupIndex, final String symbol,final int actionNumber) {
		PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
		// The display name is read into entry before removal so the toast can still use it.
		PortfolioManager.getSelectedPortfolio().removeItem(symbol, false);
		ToastHelper.showToast(activity, getResources().getString(R.string.remove) + " "
				+ (entry != null ? entry.getDisplayName() : symbol) + " " + getResources().getString(R.string.at)
				+ " "
				+ PortfolioManager.getSelectedPortfolio().getPortfolioName());

		// With the feature enabled, the plan is kept while any portfolio still holds the symbol;
		// otherwise it is always cleared.
		if (Quadetec.isFeatureEnabled()) {
			if (!PortfolioManager.containsItemAnywhere(symbol)) {
				WiselyNotifySetting.addToActionList(symbol);
				WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);
			}
		} else {
			WiselyNotifySetting.addToActionList(symbol);
			WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);
		}
		items.clear();
		refreshItems();
		refreshAdapter();
	}

	/**
	 * Posts notifyDataSetChanged to the UI thread, so it can be called from any thread.
	 */
	public void refreshAdapter() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	// a listener to refresh the screen when data cache is updated
	private RealtimeQuoteCache.ItemUpdateListener rtListener = new RealtimeQuoteCache.ItemUpdateListener() {
		// Any realtime quote update redraws the whole list, not just the updated row.
		@Override
		public void onItemUpdated(PortfolioEntry item) {
			runOnUiThread(new Runnable() {
				public void run() {
					refreshAdapter();
				}
			});
		}
	};

	/* Observer cache objects for changes in in/out portfolios */
	private final CommodityRepository.ChangeCallback portfolioListener = new CommodityRepository.ChangeCallback() {
		// Any in/out portfolio change redraws the list through refreshAdapter().
		@Override
		public void onChange() {
			runOnUiThread(new Runnable() {
				public void run() {
					refreshAdapter();
				}
			});
		}
	};

	/**
	 * Reassigned by refreshItems() for group views; these initial empty lists are replaced on
	 * first use.
	 */
	private List<String> allStockCodes = new ArrayList<String>();
	private List<String> groupStockCodes = new ArrayList<String>();

	/**
	 * Opens a single-choice dialog of groupNames preselected at the current group, and switches
	 * the shown group on pick.
	 */
	private class GroupPickerClickListener implements View.OnClickListener {

		public void onClick(final View v) {
			// groupNames stays null until refreshGroups() has run in onResume, so taps before that
			// do nothing.
			if (null != groupNames) {
				AlertDialogHelper dialogHelper = new AlertDialogHelper(activity);
				dialogHelper
						.showSingleChoiceDialog(
								groupNames,
								currentGroupIndex(),
								getResources().getString(
										R.string.Group_),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										groupButton
												.setText(groupNames[which]);
										// The picker position is converted to a portfolio index
										// here before the items are reloaded.
										setCurrentGroup(which);
										refreshItems();
										refreshAdapter();
										dialog.cancel();
									}
								});
			}
		}
	}

	/**
	 * Moves the item at position to row delta. Under the listed product conditions, items are
	 * reordered by renumbering sort keys, and symbol lists are rebuilt from them. Otherwise the
	 * selected portfolio's symbol list is spliced directly.
	 */
	private void moveItem(int position, int delta, int groupIndex)
	{
		PortfolioManager currentP = null;
		boolean firstLoad = false;
		// firstLoad here is a local that picks the sort-key path.
		if(Quadetec.isPatternTraderFamily() || Quadetec.isTrendProduct() || stockmenuActivity.resumedFlag == 1 || Quadetec.isQuadetecProduct())
			firstLoad = true;
		
		// Example: symbols [A,B,C,D] with position 3 and delta 1 become [A,D,B,C], and items is
		// copied from that list.
		if(!firstLoad)
		{
			currentP = PortfolioManager.getSelectedPortfolio();
			String currentGroup = currentP.symbols.get(position);
			currentP.symbols.remove(position);
			currentP.symbols.add(delta,currentGroup);
			items.clear();
			items.addAll(currentP.symbols);
		}
		else
		{
			// The built "all" portfolio supplies the items whose sort keys are renumbered in the
			// group-0 branch.
			currentP = PortfolioManager.buildCurrentPortfolio(true);
			int allKey = 0, groupKey = 0;
			int unSelectCount = 0;
			if(groupIndex == 0)
			{
				allKey = (currentP.items.get(position)).getSortKey();
				groupKey = (currentP.items.get(delta)).getSortKey();
				// Dragging from or onto an item with a negative key, or between equal keys,
				// changes nothing.
				if(allKey < 0 || groupKey < 0)
				{
					return;
				}
				else
				{
					if(allKey == groupKey)
						return;
				}
				
				// count the unselected items before the moved one
				for(int count = position - 1; count >= 0; count--)
				{
					if((currentP.items.get(count)).getSortKey() < 0)
						unSelectCount += 1;
				}
				
				// renumber the sort keys of the items between the old and new position
				if(position > delta)
				{
					// Keys are 1-based ranks, less the unselected items before the moved one.
					// Moving up, the moved item takes delta+1 and each item passed takes count+2,
					// one rank lower. Example: keys 1..4 for A..D, position 3, delta 1: D gets 2,
					// C gets 4 and B gets 3, giving A,D,B,C.
					for(int count = position; count >= delta; count--)
					{
						if((currentP.items.get(count)).getSortKey() >= 0)
						{
							if(count == position)
								(currentP.items.get(count)).setSortKey(delta + 1 - unSelectCount);
							else
								(currentP.items.get(count)).setSortKey(count + 2 - unSelectCount);
						}
					}
				}
				else
				{
					// Moving down, the moved item takes delta+1 and each item passed takes count,
					// one rank higher. Example: keys 1..4 for A..D, position 0, delta 2: A gets 3,
					// B gets 1 and C gets 2, giving B,C,A,D.
					for(int count = position; count <= delta; count++)
					{
						if((currentP.items.get(count)).getSortKey() >= 0)
						{
							if(count == position)
								(currentP.items.get(count)).setSortKey(delta + 1 - unSelectCount);
							else
								(currentP.items.get(count)).setSortKey(count - unSelectCount);
						}
					}
				}
				
				// Every portfolio's symbols list is emptied before being refilled from the current
				// portfolio's items.
				Iterator<PortfolioManager> allPortfolio = PortfolioManager.portfolios.iterator();
				while (allPortfolio.hasNext())
				{
					PortfolioManager portfolio = allPortfolio.next();
					portfolio.symbols.clear();
				}
				
				// rebuild every group's symbol list from the reordered items
				Iterator<PortfolioItem> allCurrent = PortfolioManager.getCurrentPortfolio().items.iterator();
				while (allCurrent.hasNext())
				{
					// Each item's symbol goes to the portfolio at index getCount() - 1, in the
					// order of getCurrentPortfolio().items.
					PortfolioItem custom = allCurrent.next();
					(PortfolioManager.portfolios.get(custom.getCount() - 1).symbols).add(custom.getSymbol());
				}
				// Leaves the "all" selection active after the rebuild.
				PortfolioManager.selectPortfolio(99);
			}
			else
			{
				// Same checks and renumbering as above, but on the chosen group's own items.
				allKey = (PortfolioManager.portfolios.get(groupIndex - 1).items.get(position)).getSortKey();
				groupKey = (PortfolioManager.portfolios.get(groupIndex - 1).items.get(delta)).getSortKey();
				
				// As in the "all" case, negative or equal keys end the move without changes.
				if(allKey < 0 || groupKey < 0)
				{
					return;
				}
				else
				{
					if(allKey == groupKey)
						return;
				}
				
				// count the unselected items before the moved one
				for(int count = position - 1; count >= 0; count--)
				{
					if((PortfolioManager.portfolios.get(groupIndex - 1).items.get(count)).getSortKey() < 0)
						unSelectCount += 1;
				}
				
				if(position > delta)
				{
					for(int count = position; count >= delta; count--)
					{
						if((PortfolioManager.portfolios.get(groupIndex - 1).items.get(count)).getSortKey() >= 0)
						{
							if(count == position)
								(PortfolioManager.portfolios.get(groupIndex - 1).items.get(count)).setSortKey(delta + 1 - unSelectCount);
							else
								(PortfolioManager.portfolios.get(groupIndex - 1).items.get(count)).setSortKey(count + 2 - unSelectCount);
						}
					}
				}
				else
				{
					for(int count = position; count <= delta; count++)
					{
						if((PortfolioManager.portfolios.get(groupIndex - 1).items.get(count)).getSortKey() >= 0)
						{
							if(count == position)
								(PortfolioManager.portfolios.get(groupIndex - 1).items.get(count)).setSortKey(delta + 1 - unSelectCount);
							else
								(PortfolioManager.portfolios.get(groupIndex - 1).items.get(count)).setSortKey(count - unSelectCount);
						}
					}
				}
				
				// The symbols list is cleared here and refilled below in sorted order.
				PortfolioManager.portfolios.get(groupIndex - 1).symbols.clear();
				
				// Sorts by ascending sort key, so items with negative keys come first and the
				// renumbered items follow in their new ranks.
				Collections.sort(PortfolioManager.portfolios.get(groupIndex - 1).items, new Comparator() 
				{
					public int compare(Object obj1,Object obj2) 
					{
						PortfolioItem s1 = (PortfolioItem) obj1;
						PortfolioItem s2 = (PortfolioItem) obj2;
						if(s1.getSortKey()>s2.getSortKey())
							return 1;
						else if(s1.getSortKey()<s2.getSortKey())
							return -1;
						else 
							return 0;
					}
				});
				
				// The group's symbols are rebuilt to match the sorted items.
				Iterator<PortfolioItem> allCurrent = PortfolioManager.portfolios.get(groupIndex - 1).items.iterator();
				while (allCurrent.hasNext())
				{
					PortfolioItem custom = allCurrent.next();
					(PortfolioManager.portfolios.get(groupIndex - 1).symbols).add(custom.getSymbol());
				}
			}
			// Both branches reload items and rebuild the alert list after the sort keys change.
			refreshItems();
			WiselyNotifySetting.rebuildAlertList();
		}
		refreshAdapter();
	}
	
	/**
	 * Confirms a change from oldAction to newAction, then rewrites the long/short rows. Action 1
	 * keeps a long row, 2 a short row and 3 both. WatchListNotifyCondition always gets the new
	 * _action.
	 */
	public void showActionDialog(final int newAction, final String symbol, final int oldAction)
	{
		StyledAlertDialogBuilder changeActionBuilder = new StyledAlertDialogBuilder(this.activity);
		changeActionBuilder.setTitle(getResources().getString(R.string.q98_menu3_1));
		changeActionBuilder.setMessage(this.activity.getResources().getString(R.string.Q98K_AlertChangeAction));
		changeActionBuilder.setPositiveButton(this.activity.getResources().getString(R.string.ok_btn),
        new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				ContentValues conditionContents = new ContentValues();
				selected = newAction;
				conditionContents.put("_action", newAction);
				// Choosing the old action again updates only _action and leaves the long/short
				// tables as they were.
				if(selected != oldAction)
				{
					conditionContents.put("_gainValue", "");
					conditionContents.put("_stopValue", "");
					conditionContents.put("_target_in", "");
					conditionContents.put("_target_out", "");
					conditionContents.put("_at_profit", Q98_ActionPlan.defaultPeriod);
					conditionContents.put("_at_loss",Q98_ActionPlan.defaultAlertValue);
					conditionContents.put("_strategy_in", "-1");
					conditionContents.put("_strategy_out", "-1");
					conditionContents.put("_commodityID", symbol);
										
					// Leaving 3 (both): 0 drops both rows, 1 drops the short row and any other
					// choice drops the long row.
					if(oldAction == 3)
					{
						if(selected == 0)
						{
							conditionOpenTable5.deleteByCommodity("WatchListNotifyCondition_long", symbol);
							conditionOpenTable5.deleteByCommodity("WatchListNotifyCondition_short", symbol);
						}
						else if(selected == 1)
							conditionOpenTable5.deleteByCommodity("WatchListNotifyCondition_short", symbol);
						else 
							conditionOpenTable5.deleteByCommodity("WatchListNotifyCondition_long", symbol);
					}
					else if(selected == 0)
					{
						// Switching to 0: old action 1 drops the long row; any other old action
						// drops the short row.
						String oldCondition;
				    	if(oldAction == 1)
				    		oldCondition = "WatchListNotifyCondition_long";
				    	else
				    		oldCondition = "WatchListNotifyCondition_short";
				    	conditionOpenTable5.deleteByCommodity(oldCondition, symbol);
					}
					else
					{
						// Any other new action except 3 swaps sides: old 1 drops the long row and
						// inserts a short row; any other old action drops the short row and
						// inserts a long row.
						if(selected != 3)
						{
							String oldCondition;
					    	if(oldAction == 1)
					    	{
					    		oldCondition = "WatchListNotifyCondition_long";
					    		conditionOpenTable5.deleteByCommodity(oldCondition, symbol);
					    		oldCondition = "WatchListNotifyCondition_short";
								conditionOpenTable5.insertAndClose(oldCondition, conditionContents);
					    	}
					    	else
					    	{
					    		oldCondition = "WatchListNotifyCondition_short";
					    		conditionOpenTable5.deleteByCommodity(oldCondition, symbol);
					    		oldCondition = "WatchListNotifyCondition_long";
								conditionOpenTable5.insertAndClose(oldCondition, conditionContents);
					    	}
						}
						else
						{
							// Switching to 3 adds the side that is missing: old 1 gains a short
							// row; any other old action gains a long row.
							if(oldAction == 1)
							{
								String oldCondition = "WatchListNotifyCondition_short";
								conditionOpenTable5.insertAndClose(oldCondition, conditionContents);
							}
							else
							{
								String oldCondition = "WatchListNotifyCondition_long";
								conditionOpenTable5.insertAndClose(oldCondition, conditionContents);
							}
						}
					}
				}
				
				// Runs after any table rewrite, whether or not the action changed.
				AlertScreener.setAlertType(symbol, 
						Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN : AlertScreener.SearchType.PATTERN,newAction);
				conditionOpenTable5.updateRows("WatchListNotifyCondition", conditionContents, "_commodityID=?", new String[]{symbol});
				refreshAdapter();
			}
		});
		changeActionBuilder.setNegativeButton(this.activity.getResources().getString(R.string.alert_dialog_cancel),
        new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog = changeActionBuilder.create();
		dialog.show();
	}
	
	/**
	 * Tells the user the condition limit was reached; the caller cancels the action dialog.
	 */
	private void showOverLimitAlert()
	{
		StyledAlertDialogBuilder alertbox = new StyledAlertDialogBuilder(this);
		String title = getResources().getString(R.string.Q98K_Over_Limit);
		alertbox.setMessage(title);
		alertbox.setNegativeButton(getResources().getString(R.string.alert_dialog_ok),
		        new DialogInterface.OnClickListener() 
		        {
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			});
		Dialog alert = alertbox.create();
		alert.show();
	}
	
	/**
	 * Converts the stored portfolio index to a picker position, for example 99 becomes 0 and
	 * portfolio 0 becomes 1.
	 */
	private int currentGroupIndex() 
	{
		return WatchlistView2.getCurrentPorfolioIndex() == 99 ? 0 : WatchlistView2.getCurrentPorfolioIndex() + 1;
	}

	/**
	 * Inverse of currentGroupIndex(): picker 0 selects "all" (99) and picker n selects portfolio
	 * n-1 in both WatchlistView2 and PortfolioManager.
	 */
	private void setCurrentGroup(int which) 
	{
		if (which == 0) 
		{
			/* ALL */
			WatchlistView2.setCurrentPorfolioIndex(99);
			PortfolioManager.selectPortfolio(99);
		} 
		else 
		{
			WatchlistView2.setCurrentPorfolioIndex(which - 1);
			PortfolioManager.selectPortfolio(which - 1);
		}
	}
}
