package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreener;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.notify.NotifyConfig;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Q98_ActionPlan extends ParentActivity {

	private List<String> watchCodes = new ArrayList<String>();

	private List<String> allSymbols = new ArrayList<String>();

	private androidx.appcompat.app.d actionDialog;
	private String[] groupOne, groupTwo, groupThree;

	private int actionType;

	// notify database & preferencestore
	WatchListNotifyStore notifyDatabase;
	PreferenceStore alertStore;
	Activity activity;

	// thread
	Thread notifyThread;
	boolean dirty;// true when use thread to run

	WatchListNotifyStore notifyDb2;

	CandlestickData candlestickData;
	NotifyConfig notifyConfig;
	EquationScreener equationHelper;
	WatchlistAdapter listAdapter;

	private void loadWatchlistData() {
		allSymbols = PortfolioManager.getCurrentPortfolio().symbols;
		List<PortfolioEntry> watchlistEntries = new ArrayList<PortfolioEntry>();
		// Only symbols with an alert are queued for a daily bar load.
		for (String symbol : allSymbols) {
			PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
			if (AlertScreener.hasAlert(symbol)) {
				watchlistEntries.add(entry);
			}
		}
		// The listener is registered before the loads start, so the updates they trigger reach it.
		// Symbols outside the current portfolio are ignored here, and saveAlertCondition narrows
		// them further to watchCodes.
		QuoteCache.setListener(new QuoteCache.DataUpdateListener() {
			@Override
			public void onDataUpdate(PortfolioEntry entry) {
				if (allSymbols.contains(entry.getKey())){
					AlertScreener.markAlertDate(entry.getKey());
					saveAlertCondition(entry.getKey(), notifyDb2, watchCodes);
					scheduleRefresh();
				}
			}
		});
		for (PortfolioEntry entry : watchlistEntries) {
			QuoteCache.loadOne(QuoteCache.Period.DAILY, entry);
		}
	}

	/**
	 * The dirty flag lets only one save thread run at a time. Calls made while it runs are
	 * ignored, not queued.
	 */
	private void startNotifyThread() {

		if (!dirty) {
			dirty = true;

			notifyThread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						dirty = true;
						if (notifyDatabase == null)
							notifyDatabase = new WatchListNotifyStore(
									activity, "db_NotifyAndAlertCondition");
						// Locks the same list that saveAlertCondition locks. The quote listener's
						// saves therefore cannot interleave with this loop, and the nested lock is
						// reentrant.
						synchronized (watchCodes) {
							List<String> symbols=watchCodes;
							for (int index = 0; index < symbols.size(); index++) {
								String symbol = symbols.get(index);
								saveAlertCondition(symbol, notifyDatabase,
										watchCodes);
							}

						}

					} finally {

						notifyDatabase.closeDatabase();
						notifyDatabase = null;
						dirty = false;

						scheduleRefresh();
						dismissProgress();
					}

				}
			});

			notifyThread.start();

		}
	}

	/**
	 * Rebuilds the alert values for one symbol from its latest bar. It does nothing for symbols
	 * missing from watchCodes or from the portfolio cache. The check and the write happen under
	 * the watchCodes lock.
	 */
	private void saveAlertCondition(String symbol, WatchListNotifyStore notifyDb,
			List<String> watchCodes) {

		synchronized (watchCodes) {
			
			if (!watchCodes.contains(symbol))
				return;
			if (notifyDb == null)
				notifyDb = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");

			HashMap<String, Object> alertValues = new HashMap<String, Object>();
			List<QuoteCache.PriceBar> bars = null;
			int i = 0;
			PortfolioEntry entry=PortfolioManager.cacheBySymbol.get(symbol);
			if (entry==null)return;

			// select the long or short table
			String table = isMoreDown() ? "WatchListNotifyCondition_long"
					: "WatchListNotifyCondition_short";
			boolean haveEquation = false;

			bars = entry.dataStore.getBars();
			i = bars.size() - 1;
			ArrayList<EquationScreener.Signal> patternSignals = null;
			if (!Quadetec.isTrendProduct()) {
				equationHelper.setBars(bars, true);
				patternSignals = equationHelper.findSignals(i);
				haveEquation = !patternSignals.isEmpty();
			}
			// Without alert permission the buy alert is stored as false, and the target price is
			// not overwritten, even when signals were found.
			if (!Client.getAuthManager().getAccount().getPermissions().isAlertEnabled()) {
				haveEquation = false;
			}
			// Only when signals exist on the last bar does the current last price become the entry
			// target for this symbol.
			if (haveEquation && !Quadetec.isTrendProduct()) {
				ContentValues cvs = new ContentValues();
				cvs.put("_target_in", Float.valueOf(entry.realtime.getLastPrice()));
				notifyDb.updateRows(table, cvs, "_commodityID=?", new String[] { symbol });
			}

			// The buy index comes from buyStrategyIndex and the sell index from columnCount, the
			// same fields showActionDialog reads for each side.
			alertValues.put("BUY_TPDIY_index", Integer.valueOf(buyStrategyIndex));
			alertValues.put("SELL_TPDIY_index", Integer.valueOf(columnCount));
			alertValues.put("isSellStrategyAlert", Boolean.valueOf(false));
			alertValues.put("isBuyStrategyAlert", Boolean.valueOf(haveEquation));
			alertValues.put("chart_funType", Integer.valueOf(0));
			alertValues.put("chart_type", Integer.valueOf(0));
			alertValues.put("chart_funType1", Integer.valueOf(0));
			alertValues.put("chart_type1", Integer.valueOf(0));
			alertValues.put("chart_id", Integer.valueOf(0));
			alertValues.put("chart_id1", Integer.valueOf(0));

            if (Quadetec.isPatternTraderFamily()) {
                alertValues.put("patternItems", patternSignals);
            }

			alertValues.put("chart_id1", Integer.valueOf(0));

			// alertMap is static and keyed by symbol, so each save replaces the symbol's earlier
			// values for every instance.
			alertMap.put(symbol, alertValues);

			long now = Calendar.getInstance().getTimeInMillis();

			if (alertStore == null)
				alertStore = PreferenceStore.getInstance(activity);
			alertStore.saveTime(symbol, now);

		}
	}
	/**
	 * These statics are shared by every instance of this screen.
	 */
	public static int[] actionTypes;

	public static boolean strategyFlagA = false;
	public static boolean strategyFlagB = false;
	public static boolean strategyFlagC = false;
	public static boolean strategyFlagD = false;
	static HashMap<String, HashMap<String, Object>> alertMap = new HashMap<String, HashMap<String, Object>>();

	static String selectedSymbol;
	public static boolean chartFlag = false;
	MainButton actionButton;
	int downColor;
	int buyStrategyIndex;
	int columnCount;
	LinearLayout footerLayout;

	int currentChannel;
	FontFitTextView labelFour;
	FontFitTextView label5;
	FontFitTextView changeLabel;
	FontFitTextView crossLabel;
	FontFitTextView divergeLabel;
	FontFitTextView biasLabel;
	FontFitTextView buyPriceView;
	int selectedActionIndex;
	int lastIndex;
	final int[] childIds;
	final String[] childFromKeys;

	// checkbox的選項
	List<Map<String, String>> rows;
	List<List<Map<String, String>>> actionGroups = new ArrayList<List<Map<String, String>>>();

	// set not save&clear dialog
	private void showClearDialog(final int channel) {
		// Cancel keeps the channel and reopens the chart in a mode set by the channel. OK wipes
		// the saved channel prices and drawings for the current side and returns to the channel
		// list.
		String message = String.format(getText(
				R.string.Q98_action_needClear_message).toString(),
				getFullChannelName(channel));
        new StyledAlertDialogBuilder(activity,
                R.style.BaseDialogTheme)
                            .withTitle((CharSequence) null)
                            .withMessageText(message)
                .withNegativeButton(R.string.cancal_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						trendlinechart.altDrawMode = true;
						TrendLineView.enableAutoScale();
						TaChartFragment.atEnd = true;
						trendlinechart.confirmed = false;
						saveIndicator(TrendLineView.IndicatorType.values()[0]);
						// Channels 2, 3 and 4 keep the chart in drawing mode with the crosshair
						// shown and use indicator types 4, 3 and 2. That second save replaces the
						// type 0 saved just above. Every other channel finishes drawing and
						// switches the action mode to channel type 1.
						if (channel != 2 && channel != 3 && channel != 4) {
							trendlinechart.completed = true;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = false;
							trendlinechart.forceRedraw = false;
							TaChartFragment.actionMode = trendlinechart.ChannelType
									.fromIndex(1);
						} else if (channel == 2) {
							trendlinechart.completed = false;
							trendlinechart.confirmed = false;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = true;

							saveIndicator(TrendLineView.IndicatorType.values()[4]);

						} else if (channel == 3) {
							trendlinechart.completed = false;
							trendlinechart.confirmed = false;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = true;
							saveIndicator(TrendLineView.IndicatorType.values()[3]);
						} else if (channel == 4) {
							trendlinechart.completed = false;
							trendlinechart.confirmed = false;
							trendlinechart.changed = false;
							TrendLineView.showCrosshair = true;
							saveIndicator(TrendLineView.IndicatorType.values()[2]);
						}

				   openChart(selectedSymbol);

					}

				}).withButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

                        {

							PaintAnalysisDb paintdb = new PaintAnalysisDb(
									Quadetec.appContext(),
									 "trend_PaintAnlysisTable");
							IndicatorDatabase localIndicatorDatabase = new IndicatorDatabase(
									Quadetec.appContext(),
									"db_IndicatorFakeLineDataTable");
							activity.getSharedPreferences("q98_action_plan", 0);
							String type = "";
							// 1.清空偏好設定
							if (isMoreDown()) {
								type = "long";
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelStart(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelEnd(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelUpper(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelLower(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelBuyPrice(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelSellPrice(null);

								// An index of -1 means no channel; getChannelName shows the
								// setting label for it.
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setLongChannelIndex(-1);

							} else {
								type = "short";
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelStart(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelEnd(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelUpper(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelLower(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelBuyPrice(null);
								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelSellPrice(null);


								WiselyNotifySetting.itemsByCode.get(selectedSymbol).setShortChannelIndex(-1);
							}

							// The cleared prices are saved before the drawings are deleted.
							saveNotifyConditions();

							// 2.清空indicate_databse
							paintdb.deleteByCommodity("PaintAnlysisTable",
									selectedSymbol + type);
							localIndicatorDatabase
									.deleteByCommodity(
											"IndicatorFakeLineDataTable",
											selectedSymbol + type);

                        }
						showChannelDialog();
						listAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}

				}).show();

	}

	/**
	 * -1 and any index outside 0 to 6 both show the setting label.
	 */
	private String getChannelName(int index) {
		switch (index) {
		case -1:
			return getString(R.string.Q98K_LBCS_item_setting);
		case 0:
			return getString(R.string.Q98K_LBCS_item_channel_one);
		case 1:
			return getString(R.string.Q98K_LBCS_item_channel_two);
		case 2:
			return getString(R.string.Q98K_LBCS_item_channel_three);
		case 3:
			return getString(R.string.Q98K_LBCS_item_channel_four);
		case 4:
			return getString(R.string.Q98K_LBCS_item_channel_five);
		case 5:
			return getString(R.string.Q98K_LBCS_item_channel_six);
		case 6:
			return getString(R.string.Q98K_LBCS_item_channel_seven);
		default:
			return getString(R.string.Q98K_LBCS_item_setting);

		}
	}

	private String getFullChannelName(int index) {
		switch (index) {
		case -1:
			return getString(R.string.Q98K_LBCS_item_setting);
		case 0:
			return getString(R.string.Q98K_LBCS_item_channel_fullone);
		case 1:
			return getString(R.string.Q98K_LBCS_item_channel_fulltwo);
		case 2:
			return getString(R.string.Q98K_LBCS_item_channel_fullthree);
		case 3:
			return getString(R.string.Q98K_LBCS_item_channel_fullfour);
		case 4:
			return getString(R.string.Q98K_LBCS_item_channel_fullfive);
		case 5:
			return getString(R.string.Q98K_LBCS_item_channel_fullsix);
		case 6:
			return getString(R.string.Q98K_LBCS_item_channel_fullseven);
		default:
			return getString(R.string.Q98K_LBCS_item_setting);

		}

	}

	public void showActionDialog(final String[] topLabels,
			final String[][] subLabels, final String commodityId,
			final int dialogType) {

		// dialogType 0 edits the buy side (the _in columns); any other value edits the sell side
		// (the _out columns). A current index of -1 means no strategy is chosen.
		actionType = dialogType;
		final int currentIndex;
		final String strategyKey;
		final String targetKey;
		if (dialogType == 0) {
			currentIndex = buyStrategyIndex;
			selectedActionIndex = buyStrategyIndex;
			strategyKey = "_strategy_in";
			targetKey = "_target_in";
		} else {
			currentIndex = columnCount;
			selectedActionIndex = columnCount;
			strategyKey = "_strategy_out";
			targetKey = "_target_out";
		}

		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View dialogView = inflater.inflate(
				R.layout.select_action_dialog, null);
		final ExpandableListView expandList = (ExpandableListView) dialogView
				.findViewById(R.id.expandableListView1);

		final RadioButton noneRadio = (RadioButton) dialogView
				.findViewById(R.id.radioButton);
		final ImageView clearIcon = (ImageView) dialogView
				.findViewById(R.id.textView1);
		final LinearLayout deleteLayout = (LinearLayout) dialogView
				.findViewById(R.id.delete_item);

		// -----------------------------------
		rows = new ArrayList<Map<String, String>>();

		if (currentIndex == -1) {
			noneRadio.setChecked(true);
			deleteLayout.setVisibility(View.GONE);
		} else {
			noneRadio.setChecked(false);
			deleteLayout.setVisibility(View.VISIBLE);
		}
		deleteLayout.setVisibility(View.GONE);

		// 定義父層及子層選項名稱
		rows.clear();
		actionGroups.clear();
		// Each top label i takes its children from subLabels[i], so subLabels needs at least as
		// many rows as topLabels.
		for (int i = 0; i < topLabels.length; i++) {
			rows.add(Collections.singletonMap("NAME", topLabels[i]));
			List<Map<String, String>> childRows = new ArrayList<Map<String, String>>();

			if (i < topLabels.length) {
				for (String str : subLabels[i]) {
					childRows.add(Collections.singletonMap("NAME", str));
				}
				actionGroups.add(childRows);
			}
		}

		final ActionChoiceListAdapter actionListAdapter = new ActionChoiceListAdapter(
				activity, rows, R.layout.expandable_list_item,
				childFromKeys, childIds, actionGroups,
				R.layout.expandable_list_item_action_choice, childFromKeys,
				childIds);
		expandList.setAdapter(actionListAdapter);

		// -----------------------------------
		expandList.setGroupIndicator(null);
		expandList.setBackgroundColor(0xFFFFFFFF);
		expandList.setCacheColorHint(0x00000000);
		// Single-choice mode makes each setItemChecked call replace the previous mark.
		expandList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Group 4 works as the "no strategy" row. It writes -1 to this side's strategy
				// column and "0" to its target, clears both the in and out targets in memory, and
				// then closes the dialog.
				if (groupPosition == 4) {
					expandList.clearChoices();
					noneRadio.setChecked(true);
					ContentValues cvs = new ContentValues();
					cvs.put(strategyKey, -1);
					cvs.put(targetKey, "0");
					// select the long or short table
					String table = isMoreDown() ? "WatchListNotifyCondition_long"
							: "WatchListNotifyCondition_short";

					notifyDb2.updateRows(table, cvs,
							"_commodityID=?", new String[] { commodityId });
					if (isMoreDown()) {
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetIn("0");
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetOut("0");
					} else {
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetIn("0");
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetOut("0");
					}
					scheduleRefresh();

					startNotifyThread();
					actionDialog.dismiss();
				}

				return false;
			}
		});


		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent,
					View view, int groupPosition, int childPosition,
					long id) {

				noneRadio.setChecked(false);
				
				parent.setItemChecked(parent.getFlatListPosition(ExpandableListView
						.getPackedPositionForChild(groupPosition, childPosition)), true);

                // Turns the child position inside a group into the single strategy index stored in
                // the table by adding the sizes of the groups before it. With 12 entries in
                // groupOne and 12 in groupTwo, group 2 child 3 is stored as 27. Group 3 and any
                // later group take the default branch.
                switch (groupPosition) {
                	case 0:
                		break;
                	case 1:
                		childPosition += groupOne.length;
                		break;
                	case 2:
                		childPosition += groupOne.length + groupTwo.length;
                		break;
                	default:
                		childPosition += groupOne.length + groupTwo.length
                				+ groupThree.length;
                		break;
                }

				// 記錄標模選項
				String table = isMoreDown() ? "WatchListNotifyCondition_long"
						: "WatchListNotifyCondition_short";
				ContentValues cvs = new ContentValues();

				// Choosing a new strategy resets its target to "0" in the table.
				cvs.put(strategyKey, childPosition);
				cvs.put(targetKey, "0");
				notifyDb2.updateRows(table, cvs, "_commodityID=?",
						new String[] { commodityId });
				// Only the side being edited has its in-memory target cleared. The clear actions
				// reset both sides.
				if (dialogType == 0) {
					if (isMoreDown()) {
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetIn("0");
					} else {
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetIn("0");
					}

				} else {
					if (isMoreDown()) {
						WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetOut("0");
					} else {
						WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetOut("0");
					}

				}
				scheduleRefresh();
                startNotifyThread();
				actionDialog.dismiss();
				// Returning false leaves the click to the list's default handling after the dialog
				// is dismissed.
				return false;
			}

		});

		expandList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					public void onGroupExpand(int expandedGroup) {
						// Group 4 has no children to mark.
						if (expandedGroup == 4) {
							return;
						}
						if (currentIndex == -1)
							return;

						int groupPosition;
						int childPosition;
						// Saved index to list position, with 12 children per group for groups 0 to
						// 2 and everything from 36 upward in group 3. For example, 30 gives group
						// 2, child 6, and 40 gives group 3, child 4.
						if (currentIndex < 12) {
							groupPosition = 0;
							childPosition = currentIndex;
						} else if (currentIndex < 24) {
							groupPosition = 1;
							childPosition = currentIndex - 12;
						} else if (currentIndex < 36) {
							groupPosition = 2;
							childPosition = currentIndex - 24;
						} else {
							// 0,1,2 has 12 entry for each , explain 3 here
							groupPosition = 3;
							childPosition = currentIndex - 36;
						}
                        // A flat list position exists only for children of an expanded group, so
                        // the saved choice is checked only when its own group is the one that
                        // opened.
                        if (groupPosition != expandedGroup) {
                        	return;
                        }
						int flatPosition = expandList
								.getFlatListPosition(ExpandableListView
										.getPackedPositionForChild(groupPosition,
												childPosition));

						expandList.setItemChecked(flatPosition, true);

					}

				});

		// The clear icon does the same as the group 4 row: strategy -1 and target "0" for this
		// side, with both in-memory targets cleared.
		clearIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				expandList.clearChoices();
				noneRadio.setChecked(true);
				ContentValues cvs = new ContentValues();

				cvs.put(strategyKey, -1);
				cvs.put(targetKey, "0");
				// select the long or short table
				String table = isMoreDown() ? "WatchListNotifyCondition_long"
						: "WatchListNotifyCondition_short";

				notifyDb2.updateRows(table, cvs, "_commodityID=?",
						new String[] { commodityId });
				if (isMoreDown()) {
					WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetIn("0");
					WiselyNotifySetting.itemsByCode.get(commodityId).setLongTargetOut("0");
				} else {
					WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetIn("0");
					WiselyNotifySetting.itemsByCode.get(commodityId).setShortTargetOut("0");
				}
				scheduleRefresh();
                startNotifyThread();
				actionDialog.dismiss();

			}
		});

		actionDialog = new StyledAlertDialogBuilder(activity,
                R.style.BaseDialogTheme)
				.withTitle((CharSequence) getResources().getString(
						R.string.Q98K_select_strategy))
				.withButton(R.string.cancal_btn, null)
				.withView(dialogView)
				.create();
		actionDialog.show();
	}

	public static void resetChartState() {
		TrendLineView.startIndex = 0;
		trendlinechart.indexOffset = 0;
	}

	public static void setStrategyFlags(boolean flagA, boolean flagB, boolean flagC,
			boolean flagD) {
		strategyFlagA = flagA;
		strategyFlagB = flagB;
		strategyFlagC = flagC;
		strategyFlagD = flagD;
	}
	public static void enableAllStrategyFlags() {
		strategyFlagA = true;
		strategyFlagB = true;
		strategyFlagC = true;
		strategyFlagD = true;
	}

}
