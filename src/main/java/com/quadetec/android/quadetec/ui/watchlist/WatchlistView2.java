/*
 * Shows a watchlist of quotes as a View that inflates a list layout and binds a ListView to a
 * shared WatchListAdapter, listing either portfolio symbols (mode 0) or sector symbols (mode 1)
 * ordered by a WatchlistSorter. Sort state (sortMethod, noSort) is static and saved in the
 * "PortfolioFragment" preferences. A Handler reruns refreshTask to re-sort at an interval set by
 * "Sort_Time" in the "AlertTrade" preferences. Realtime updates arrive through realtimeListener,
 * queue symbols in the static pendingSymbols list, and refreshUiTask drains that list on the UI
 * thread to repaint the panels and the list. getView must run before the sort, paging or touch
 * methods, because sortTextView, rootView and the list are only assigned there; onResume attaches
 * the realtime listener and onPause detaches it.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.chart.VolumeChartView;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.CommodityInfo;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.InfoMsg;
import com.quadetec.android.quadetec.ui.util.InfoPreferences;
import com.quadetec.android.quadetec.ui.util.SortAdapter;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.WatchListViewForTouch;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGestureListener because getView builds the list's GestureDetector with this view,
 * so onDown and onScroll are called back here.
 */
public class WatchlistView2 extends View implements GestureDetector.OnGestureListener {
	/**
	 * Static, so the flag is shared by every instance; true turns sorting off and stops
	 * refreshTask from being started; it is saved as "No_Sort".
	 */
	public static boolean noSort;
	WatchlistViews views;
	LayoutInflater inflater;
	View rootView;
	
	long lastScrollTime = 0;
	private boolean stateIdle = true; // no active touch gesture
	private boolean stateSwiping = false; // a possible swipe gesture
	/**
	 * The two constants above are plain booleans, so touchState is simply true while idle and
	 * false while a swipe is being tracked.
	 */
	boolean touchState = stateIdle;
	/** page flip setting **/
	public static int pageMode = Quadetec.isBuySellEdition() && !Quadetec.isCompactSortEdition() ? 1 : 3;
	int screenHeight;
	Display display;
	FontFitTextView sortTextView;
	float downX, upX;
	private float swipeThreshold;
	private WatchlistSorter model;
	
	/**
	 * Static portfolio index; it stays 99 until loadWatchlistIndex reads a saved "WatchlistIndex".
	 */
	private static int currentPortfolio = 99;
	
	/**
	 * Index into the abridged sort names and the argument passed to model.sort, so it must stay
	 * within that array's bounds.
	 */
	public static int sortMethod;
	public static androidx.appcompat.app.AlertDialog sortDialog;
	private boolean landscape = false;
	private boolean infoPanelVisible = false;
	private String commodityInInfoPanel;
	private int mode = 0;
	private int currentPage = 1;
	private int currentSectorID = 22;
	private int portfolioBeforeManage = 0;
	private boolean showToast = false;
	private boolean scrollingBusy = false;
	/**
	 * Static, and each constructor replaces it, so all instances share whichever adapter was built
	 * last.
	 */
	static WatchListAdapter listAdapter;
	
	int fixedWidth;
	
	static int sortNamesRes;
	
	Activity activity = null;
	
	CommodityInfo infoSession = null;
	
	PortfolioFragment scrollState = new PortfolioFragment();
	
	/**
	 * Written from the realtime callback and cleared on the UI thread, so every access
	 * synchronizes on the list itself.
	 */
	static List<String> pendingSymbols = new ArrayList<String>();
	
	PortfolioEntry currentQuote;
	
	WatchlistItemListener itemClickHandler;
	
	/**
	 * The adapter is built before setMode, and any mode other than 0 or 1 falls back to 0, so the
	 * sorter is always created here.
	 */
	public WatchlistView2(Context context, int mode) {
		super(context);
		this.activity = (Activity) context;
		itemClickHandler = new WatchlistItemListener(activity, this);
		views = new WatchlistViews();
		listAdapter = new WatchListAdapter(activity, this, 1);
		if (mode != 0 && mode != 1)
			this.setMode(0);
		else
			this.setMode(mode);
	}
	
	/**
	 * Any other mode leaves model null; applySortMethod checks for this, but the other model
	 * accessors do not.
	 */
	private void createModel(int mode) {
		if (mode == 0 || mode == 1) {
			model = new WatchlistSorter(mode);
		}
	}
	
	public void applySortMethod() {
		if (model != null) model.sort(sortMethod);
	}
	
	public int getItemCount() {
		return model.size();
	}
	
	public boolean containsSymbol(String symbol) {
		return model.contains(symbol);
	}
	
	public String getSymbolAt(int index) {
		return model.getSymbol(index);
	}
	
	
	SharedPreferences prefs = null;
	SharedPreferences sectorPrefs = null;
	/**
	 * Needs loadPreferences to have run first so that prefs is set; in mode 0 prefs is the
	 * "watchlist_remember_currentPorfolio" file.
	 */
	public void savePortfolioIndex() {
		prefs.edit().putInt("watchlist_remember_currentPorfolio", getCurrentPorfolioIndex()).commit();
	}
	
	public void loadSectorIndex() {
		// The file and the key share one name; when nothing is saved, the current id (22 at first)
		// is kept.
		sectorPrefs = activity.getSharedPreferences("watchlist_remember_CurrentSector", Context.MODE_PRIVATE);
		currentSectorID = sectorPrefs.getInt("watchlist_remember_CurrentSector", currentSectorID);
		Sector.isLoaded(currentSectorID);
	}
	
	/**
	 * Each case reassigns prefs, so only the last file opened is kept and the info-panel flag is
	 * read from it. Mode 0 keeps the remember-portfolio file; mode 1 keeps the layout-choose file.
	 */
	public void loadPreferences() {
		switch (getMode()) {
			case 0 :
				prefs = activity.getSharedPreferences("InfoPanel_preference_QuoteByPortfolios", Context.MODE_PRIVATE);
				prefs = activity.getSharedPreferences("watchlayout_choose_preference_QuoteByPortfolios", Context.MODE_PRIVATE);
				prefs = activity.getSharedPreferences("watchlist_remember_currentPorfolio", Context.MODE_PRIVATE);
				infoPanelVisible = prefs.getBoolean("InfoPanel_preference_QuoteByPortfolios", false);
				break;
			case 1 :
				prefs = activity.getSharedPreferences("InfoPanel_preference_QuoteBySectors", Context.MODE_PRIVATE);
				prefs = activity.getSharedPreferences("watchlayout_choose_preference_QuoteBySectors", Context.MODE_PRIVATE);
				infoPanelVisible = prefs.getBoolean("InfoPanel_preference_QuoteBySectors", false);
				break;
		}
	}

	static void loadWatchlistIndex(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("Watchlists", Context.MODE_PRIVATE);
		// When the key is missing, the value already in memory is kept.
		currentPortfolio = prefs.getInt("WatchlistIndex", currentPortfolio);
	}
	
	private static void saveWatchlistIndex(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("Watchlists", Context.MODE_PRIVATE);
		// apply() writes in the background and does not wait for disk, unlike commit() used
		// elsewhere here.
		prefs.edit().putInt("WatchlistIndex", currentPortfolio).apply();
	}

	public int getOrientation() {
		return display.getOrientation();
	}
	
	/**
	 * Runs from getView: it loads preferences, then decides orientation by size; on a 480x320
	 * screen the height 320 is below the width 480, so landscape is set and the info panel is
	 * hidden.
	 */
	@SuppressWarnings("deprecation")
	private void initDisplay() {
		
		loadPreferences();
		
		display =
			((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenHeight = display.getHeight();
		if (screenHeight < display.getWidth()) {
			infoPanelVisible = false;
			landscape = true;
			
		} else {
			landscape = false;
		}
		// The page mode is only pushed to the adapter in portrait; getView applies it again after
		// inflating.
		if (!landscape) {
			setDataChangAndPage(pageMode);
		}
	}
	
	/**
	 * Clears the item listener's static flags so a long press or navigation from before the pause
	 * does not block the next touch.
	 */
	public void onResume() {
		WatchlistItemListener.longPressed = false;
		WatchlistItemListener.navigating = false;
		SharedPreferences myPreferences =
			activity.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE);
		// Cancelling first keeps repeated onResume calls, including those from refresh, from
		// stacking extra timers.
		handler.removeCallbacks(refreshTask);
		// Sort_Time 6 or noSort means no periodic re-sort; the sort label turns gray and the list
		// is sorted once.
		if (myPreferences.getInt("Sort_Time", 0) != 6 && !noSort) {
			refreshTask.run();
		} else {
			handler.removeCallbacks(refreshTask);
			if (sortTextView != null) {
				sortTextView.setBackgroundResource(AppResources.DrawableRes.gray_spinner);
				sortTextView.setTextColor(Color.parseColor("#003377"));
			}
			refreshListView();
		}
		this.onPrepare();
		// The selected portfolio is reselected from the static index before the sort and redraw.
		PortfolioManager.selectPortfolio(getCurrentPorfolioIndex());
        applySortMethod();
		listAdapter.notifyDataSetChanged();
		// Realtime updates start only after the list is ready; onPause sets the listener back to
		// null.
		RealtimeQuoteCache.setUpdateListener(realtimeListener);
	}
	
	public void onPrepare() {
		
	}
	
	/**
	 * Mode 0 saves the portfolio index and records how many symbols the selected portfolio has;
	 * mode 1 saves the current sector id, but only if loadSectorIndex has opened sectorPrefs.
	 */
	public void onPause() {
		switch (getMode()) {
			case 0 :
				savePortfolioIndex();
				portfolioBeforeManage =
					PortfolioManager.getSelectedPortfolio().symbols.size();
				break;
			case 1 :
				if (sectorPrefs != null){
					sectorPrefs
					.edit()
					.putInt(
						"watchlist_remember_CurrentSector",
						Sector.getCurrent().getId()).commit();
				}
				
				break;
		}
		// Info-panel settings are saved before infoSession is dropped, because updateInfoPanel
		// reads it.
		updateInfoPanel();
		infoSession = null;
		RealtimeQuoteCache.setUpdateListener(null);
		
		// Subscriptions are cleared only when dialogShown is set and the default item is cached;
		// otherwise the method returns early.
		if (Quadetec.dialogShown) {
			if (!PortfolioManager.cacheBySymbol
				.containsKey(PortfolioManager.getDefaultItem())) {
				return;
			}
			RealtimeQuoteCache.setUpdateListener(null);
			RealtimeQuoteCache.clearAllSubscriptions();
		}		
	}
	
	/**
	 * Calls onResume, which also restarts or cancels the refresh timer, then updates the side
	 * quote panel.
	 */
	public void refresh() {
		onResume();
		updateQuoteInfo();
		listAdapter.notifyDataSetChanged();
	}
	
	private View getMyView() {
		return rootView;
	}	

	/**
	 * Builds one of two dialog styles. List-sort and US editions get a custom list where row 0
	 * toggles noSort and later rows pick a method, with OK applying it; the others get a
	 * single-choice dialog over sortNamesRes.
	 */
	public void showSortDialog() {
		PortfolioActivity.sortDialogShowing = true;
		if (Quadetec.isListSortEdition() || Quadetec.isUsEdition()) {
			String[] sortDialogStrings =
				this.getResources().getStringArray(sortNamesRes);
			List<String> sortDialogList = new ArrayList<String>();
			for (String sortMethodToEdit : sortDialogStrings) {
				sortDialogList.add(sortMethodToEdit);
			}
			sortAdapter = new SortAdapter(activity, sortDialogList, this);
			
			ListView sortList = new ListView(activity);
			sortAdapter.firstRun = true;
			sortList.setFadingEdgeLength(0);
			sortList.setAdapter(sortAdapter);
			sortList.setCacheColorHint(Color.parseColor("#00000000"));
			sortList.setFocusable(true);
			
			LinearLayout myLayout = new LinearLayout(activity);
			myLayout.addView(sortList);
			
			sortList.setOnItemClickListener(sortItemClickListener);
			this.sortDialog = new AlertDialogHelper(activity)
				.createViewDialogWithOk(
					activity.getResources().getString(AppResources.StringRes.sort_way),
					myLayout,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							applySortSelection();
						}
					});
		} else {
			this.sortDialog = new AlertDialogHelper(activity)
				.createSingleChoiceDialog(
					getResources()
						.getStringArray(sortNamesRes), sortMethod,
					activity.getResources().getString(AppResources.StringRes.sort_way),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							PortfolioActivity.sortDialogShowing = false;
							// Both edition paths use the same rule: choice 8 toggles noSort and
							// any other choice becomes sortMethod.
							if ((Quadetec.isBuySellEdition() && !Quadetec.isCompactSortEdition())) {
								if (which != 8) {
									sortMethod = which;
								} else {
									noSort = !noSort;
								}
							} else {
								if (which != 8)
									sortMethod = which;
								else
									noSort = !noSort;
							}
							
							SharedPreferences preferences =
								activity
									.getSharedPreferences(
										"PortfolioFragment",
										Context.MODE_PRIVATE);
							SharedPreferences.Editor editor =
								preferences.edit();
							String[] sortNames =
								activity
									.getResources()
									.getStringArray(
										AppResources.ArrayRes.abridge_sort_names);
							// Both halves reduce to which == 8 for every edition, so this branch
							// handles the no-sort toggle.
							if (
								(Quadetec.isBuySellEdition() && !Quadetec.isCompactSortEdition() && which == 8)
									|| ((!Quadetec.isBuySellEdition() || Quadetec.isCompactSortEdition()) && which == 8)) {
								if (noSort) {
									sortTextView
										.setBackgroundResource(AppResources.DrawableRes.gray_spinner);
									sortTextView
										.setTextColor(Color
											.parseColor("#003377"));
								} else {
									sortTextView
										.setBackgroundResource(AppResources.DrawableRes.dark_blue_spinner);
									sortTextView
										.setTextColor(Color.WHITE);
								}
								// Drops the managed dialog with id 991, the id sortClickListener
								// shows, so the next showDialog(991) has to create it again.
								activity.removeDialog(991);
								editor
									.putBoolean(
										"No_Sort",
										noSort);
								editor.commit();
							} else {
								sortTextView.setBackgroundResource(AppResources.DrawableRes.dark_blue_spinner);
								sortTextView.setTextColor(Color.WHITE);
								// Picks the label size. Outside the buy-sell, total-volume and
								// America-volume editions, sortMethod 8 with a three-character
								// abridged name gets the smaller size; in the buy-sell edition
								// without compact sort, sortMethod 7 fails both tests and also
								// gets the smaller size.
								if (
									(!Quadetec.isBuySellEdition()
										&& !Quadetec.isTotalVolumeEdition()
										&& !Quadetec.isAmericaVolumeEdition() || Quadetec.isCompactSortEdition()) || sortMethod != 7) {
									if (
										(Quadetec.isBuySellEdition() && !Quadetec.isCompactSortEdition())
											|| sortMethod != 8 || sortNames[sortMethod].length() != 3) {
										sortTextView.setTextSize(
											TypedValue.COMPLEX_UNIT_PX, getResources()
												.getDimension(AppResources.DimenRes.q98_text_size));
									} else {
										sortTextView.setTextSize(
											TypedValue.COMPLEX_UNIT_PX, getResources()
												.getDimension(AppResources.DimenRes.q98_marketmover_text_size2));
									}
								} else {
									sortTextView.setTextSize(
										TypedValue.COMPLEX_UNIT_PX, getResources()
											.getDimension(AppResources.DimenRes.q98_marketmover_text_size2));
								}
								// The abridged name is looked up by sortMethod, so sortMethod must
								// be a valid index there.
								sortTextView.setText(sortNames[sortMethod]);
								editor.putInt(
									"sort_method",
									sortMethod);
								editor.commit();
							}
							
							// After refresh, the Sort_Time and noSort test below either runs
							// refreshTask or cancels it and sorts once.
							refresh();
							
							SharedPreferences myPreferences =
								activity.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE);
							if (myPreferences.getInt("Sort_Time", 0) != 6
								&& !noSort) {
								refreshTask.run();
							} else {
								handler
									.removeCallbacks(refreshTask);
								refreshListView();
							}
							dialog.dismiss();
							ToastHelper
								.showToast(
									activity,
									activity
										.getResources()
										.getString(
											AppResources.StringRes.your_selection) + " "
										+
										activity
											.getResources()
											.getStringArray(
												sortNamesRes)[which]);
						}
					});
		}
	}
	
	/**
	 * Applies the choice from the custom list: noSort comes from the adapter's static first-row
	 * state, and both the method and the flag are saved before the list is refreshed.
	 */
	public void applySortSelection() {
		
		noSort = SortAdapter.sortFirstChecked;
		sortTextView.setBackgroundResource(AppResources.DrawableRes.dark_blue_spinner);
		sortTextView.setTextColor(Color.WHITE);
		// Sort method 7 uses the smaller text size in the buy-sell, compact, total-volume and
		// America-volume editions.
		if (
			((Quadetec.isBuySellEdition() || Quadetec.isCompactSortEdition()
				|| Quadetec.isTotalVolumeEdition() || Quadetec.isAmericaVolumeEdition()) && sortMethod == 7)) {
			sortTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(AppResources.DimenRes.q98_marketmover_text_size2));
		} else {
			sortTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(AppResources.DimenRes.q98_text_size));
		}
		String[] sort_names =
			activity.getResources().getStringArray(AppResources.ArrayRes.abridge_sort_names);
		sortTextView.setText(sort_names[sortMethod]);
		
		SharedPreferences preferences =
			activity.getSharedPreferences(
				"PortfolioFragment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("sort_method", sortMethod);
		editor.putBoolean("No_Sort", noSort);
		editor.commit();
		
		SharedPreferences myPreferences =
			activity.getSharedPreferences("AlertTrade", Context.MODE_PRIVATE);
		int time = myPreferences.getInt("Sort_Time", 0);
		
		// refresh comes first; the timer decision below then uses the Sort_Time value read above.
		refresh();
		if (time != 6 && !noSort) {
			refreshTask.run();
		} else {
			handler.removeCallbacks(refreshTask);
			Log.e("WatchlistView", "norefresh");
			refreshListView();
		}
	}
	// END SORT DIALOG
	
	
	SortAdapter sortAdapter;
	/**
	 * Row 0 toggles noSort and leaves the dialog open; row n sets sortMethod to n-1, so row 1
	 * selects method 0, and then closes the dialog and applies the choice.
	 */
	AdapterView.OnItemClickListener sortItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(
				AdapterView<?> adapter, View cellView, int position, long arg)
		{
			Log.e("WatchlistView", "position" + position);
			if (position == 0) {
				noSort = !noSort;
			} else {
				sortMethod = position - 1;
				sortDialog.dismiss();
				applySortSelection();
			}
			// Redraws the rows so the check state follows the new noSort or sortMethod.
			sortAdapter.notifyDataSetChanged();
		}
		
	};
	
	/**
	 * The order matters: initDisplay loads preferences and orientation, releaseViews drops the old
	 * views, and only then is the layout inflated and rebound.
	 */
	public View getView() {
		initDisplay();
		releaseViews();
		inflater = LayoutInflater.from(activity);
		rootView = inflater.inflate(AppResources.LayoutRes.layout_watchlist, null);
		views.titleName = (TextView) rootView
				.findViewById(AppResources.IdRes.watchlist_1c1r_TitleTextView01);
		views.titleCol2 = (TextView) rootView
				.findViewById(AppResources.IdRes.watchlist_1c1r_TitleTextView02);
		views.titleCol3 = (TextView) rootView
				.findViewById(AppResources.IdRes.watchlist_1c1r_TitleTextView03);
		views.titleCol4 = (TextView) rootView
				.findViewById(AppResources.IdRes.watchlist_1c1r_TitleTextView04);
		views.titleField = (LinearLayout) rootView.findViewById(AppResources.IdRes.watchlist_titlie_field);
		sortTextView =  (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.watchlist_1c1r_TitleTextView09);
		sortTextView.setNeedResize(false);
		views.titleRow = (TableRow) rootView
				.findViewById(AppResources.IdRes.watchlist_1c1r_TitleRow);
		views.listView = (WatchListViewForTouch) rootView
				.findViewById(AppResources.IdRes.watchlist_1c1r_ListView);
		// The gesture detector calls back into this view; releaseViews clears it when the views
		// are rebuilt.
		views.listView.gestureDetector = new GestureDetector(this);
		views.listView.setOnItemClickListener(itemClickHandler);
		views.listView.setOnScrollListener(listAdapter);
		views.listView.setAdapter(listAdapter);
		String[] sortNames = getResources().getStringArray(AppResources.ArrayRes.abridge_sort_names);
		// The smaller label size is used for compact sort with method 8 and a three-character
		// name, or for method 7 in the buy-sell and volume editions without compact sort.
		if (
			((Quadetec.isCompactSortEdition() && sortMethod == 8 && sortNames[sortMethod].length() == 3)
				|| (Quadetec.isBuySellEdition() | Quadetec.isTotalVolumeEdition()
					|| Quadetec.isAmericaVolumeEdition()) && !Quadetec.isCompactSortEdition() && sortMethod == 7)) {
			sortTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(AppResources.DimenRes.q98_marketmover_text_size2));
		} else {
			sortTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(AppResources.DimenRes.q98_text_size));
		}
		sortTextView.setText(sortNames[sortMethod]);
		sortTextView.setOnClickListener(sortClickListener);
		
		initViewTags();
		setDataChangAndPage(pageMode);
		// Each tap advances pageMode. Outside the US edition it cycles 1→2→3→1 (for example 3+1=4,
		// and 4 % 3 == 1 gives page 1); the US edition alternates between 3 and 2.
		views.titleField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageMode += 1;
				if (Quadetec.isUsEdition()) {
					if (pageMode % 2 == 0) {
						pageMode = 2;
					} else {
						pageMode = 3;
					}
				} else {
					if (pageMode % 3 == 0) {
						pageMode = 3;
					} else {
						if (pageMode % 3 == 2) {
							pageMode = 2;
						} else {
							pageMode = 1;
						}
					}
				}
				setDataChangAndPage(pageMode);
			}
		});
		
		// infoMsg is reset on every inflate, so the visibility steps below are skipped while it
		// stays null.
		views.infoMsg = null;
		if (Quadetec.dialogShown) {
			// Fixed width used while Quadetec.dialogShown is set.
			fixedWidth = 320;
		}
		if (infoPanelVisible) {
			if (views.infoMsg != null) {
				views.infoMsg.setVisibility(View.VISIBLE);
				views.infoMsg.setupInfo(activity);
			}
		} else {
			if (!landscape) {
				if (views.infoMsg != null)
					views.infoMsg.setVisibility(View.GONE);
			}
		}
		
		return rootView;
	}
	
	/**
	 * The array chosen depends on noSort (sort_names when sorting is off, no_sort_names when it is
	 * on); the activity then shows dialog 991.
	 */
	private OnClickListener sortClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (noSort) {
				sortNamesRes = AppResources.ArrayRes.sort_names;
			} else {
				sortNamesRes = AppResources.ArrayRes.no_sort_names;
			}
			activity.showDialog(991);
		}
	};
	
	/**
	 * Sorts first so the adapter redraws rows in the new order.
	 */
	private void refreshListView() {
		applySortMethod();
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The tags give the title row, sort label and list fixed names.
	 */
	private void initViewTags() {
		views.titleField.setTag("price_title_row");
		sortTextView.setTag("price_sort");
		views.listView.setTag("price_listview");
	}
	
	/**
	 * Drops every view reference before a new inflate; the list's gesture detector is cleared
	 * first so the old list stops calling back into this view.
	 */
	public void releaseViews() {
		rootView = null;
		inflater = null;
		views.titleName = null;
		views.titleCol2 = null;
		views.titleCol3 = null;
		views.titleCol4 = null;
		views.titleCol5 = null;
		views.titleCol6 = null;
		views.titleCol7 = null;
		views.titleCol8 = null;
		if (views.listView != null)
			views.listView.gestureDetector = null;
		views.listView = null;
		System.gc();
	}
	
	/**
	 * Acts only while dialogShown is set; if the default item is not cached, the side panel is
	 * cleared with null and nothing is subscribed.
	 */
	public void updateQuoteInfo() {
		if (Quadetec.dialogShown) {
			if (!PortfolioManager.cacheBySymbol
				.containsKey(PortfolioManager.getDefaultItem())) {
				if (views.sideInfoMsg != null) {
					showSideSymbol(null); // 清空個股資訊
				}
				return;
			}			
			
			currentQuote =
				PortfolioManager.cacheBySymbol.get(PortfolioManager
					.getDefaultItem());
			RealtimeQuoteCache.subscribeItem(currentQuote);
			
			// The toast is one-shot: showToast is cleared once it has been shown.
			if (showToast) {
				ToastHelper
					.showToast(
						activity,
						activity
							.getResources()
							.getString(AppResources.StringRes.select)
							+ ":"
							+ currentQuote.getKey()
							+ " "
							+ currentQuote.getDisplayName());
				showToast = false;
			}
			
			if (views.sideInfoMsg != null) {
				showSideSymbol(PortfolioManager.getDefaultItem());
			}
		}
	}
	
	/**
	 * Clears the saved info-panel preferences when the panel is absent or hidden; otherwise it
	 * copies the panel's type, channel, show type and symbol into infoSession and saves them,
	 * doing nothing when infoSession is null.
	 */
	public void updateInfoPanel() {
		if (views.infoMsg == null || !infoPanelVisible) {
			InfoPreferences.clear();
		} else if (infoSession != null) { // setting transferred.
			infoSession.setAll(views.infoMsg.getTypeNumber(),
				views.infoMsg.getChannelNumber(), views.infoMsg.getShowTypeID(),
				this.commodityInInfoPanel);
			InfoPreferences.save(infoSession);
		}
		
		
	}
	
	public void showInfoPanelSymbol(String symbol) {
		if (views.infoMsg != null)
			views.infoMsg.showStock(symbol);
	}
	
	/**
	 * Needs sideInfoMsg to be non-null; every caller here checks this first.
	 */
	public void showSideSymbol(String symbol) {
		views.sideInfoMsg.showStock(symbol);
	}
	
	/**
	 * Refreshes both charts and the side panel, skipping any that were never assigned.
	 */
	public void showSymbol(String symbol) {
		if (views.chartView != null)
			views.chartView.refresh();
		if (views.volumeChartView != null)
			views.volumeChartView.refresh();
		if (views.sideInfoMsg != null)
			views.sideInfoMsg.showStock(symbol);
	}
	
	/**
	 * Page 1 titles are buy, sell and dealt; page 2 titles are high, low and change; any other
	 * value is treated as page 3, with dealt, change and a volume title that depends on the
	 * edition. titleCol5 shows the "n/3" page marker.
	 */
	public void setPageTitle(int pageMode) {
		if (pageMode == 1) {
			if (views.titleName != null)
				views.titleName.setText(AppResources.StringRes.WatchList_title_CommodityName);
			if (views.titleCol2 != null)
				views.titleCol2.setText(AppResources.StringRes.buyPrice);
			if (views.titleCol3 != null)
				views.titleCol3.setText(AppResources.StringRes.sellPrice);
			if (views.titleCol4 != null)
				views.titleCol4.setText(AppResources.StringRes.dealt);
			// The inner if/else is the body of this null check; page 1 shows "1/3" only in
			// portrait while dialogShown is clear, and a volume title otherwise.
			if (views.titleCol5 != null)
				
				if (!Quadetec.dialogShown && !landscape){
					views.titleCol5.setText("1/3");
				}
				else{
					views.titleCol5.setText(AppResources.StringRes.WatchList_title_Volume);
				}
			if (views.titleCol6 != null)
				views.titleCol6
					.setText(AppResources.StringRes.WatchList_title_TotalVolume);
			if (views.titleCol7 != null)
				views.titleCol7.setText(AppResources.StringRes.WatchList_title_Time);
			if (views.titleCol8 != null)
				views.titleCol8.setText("");
		} else if (pageMode == 2) {
			if (views.titleName != null)
				views.titleName.setText(AppResources.StringRes.WatchList_title_CommodityName);
			if (views.titleCol2 != null)
				views.titleCol2.setText(AppResources.StringRes.WatchList_title_high);
			if (views.titleCol3 != null)
				views.titleCol3.setText(AppResources.StringRes.WatchList_title_low);
			if (views.titleCol4 != null)
				views.titleCol4.setText(AppResources.StringRes.WatchList_title_Change);
			if (views.titleCol5 != null)
				views.titleCol5.setText("2/3");
		} else {
			if (views.titleName != null)
				views.titleName.setText(AppResources.StringRes.WatchList_title_CommodityName);
			if (views.titleCol2 != null)
				views.titleCol2.setText(AppResources.StringRes.dealt);
			if (views.titleCol3 != null)
				views.titleCol3.setText(AppResources.StringRes.WatchList_title_Change);
			if (views.titleCol4 != null) {
				if (Quadetec.isUsEdition() || Quadetec.isAmericaVolumeEdition()) {
					views.titleCol4
						.setText(AppResources.StringRes.WatchList_title_TotalVolume_America);
				} else if (Quadetec.isTotalVolumeEdition()) {
					views.titleCol4
						.setText(AppResources.StringRes.total_volume);
				} else {
					views.titleCol4
						.setText(AppResources.StringRes.WatchList_title_Volume);
				}
			}
			if (views.titleCol5 != null)
				views.titleCol5.setText("3/3");
		}
	}
	
	/**
	 * The US edition has no page 1: asking for 1 sets both currentPage and the adapter mode to 3
	 * and shows the page 3 titles.
	 */
	public void setDataChangAndPage(int pageMode) {
		currentPage = pageMode;
		if (Quadetec.isUsEdition() && pageMode == 1) {
			pageMode = currentPage = 3;
		}
		listAdapter.setMode(pageMode);
		listAdapter.notifyDataSetChanged();
		setPageTitle(pageMode);
	}
	
	/**
	 * Set the gesture value to void the jumping while the finger moving
	 */
	public void setOnToutchForParent(MotionEvent event) {
		// Tracks a swipe only in portrait while dialogShown is clear: the first MOVE records downX
		// and the UP records upX.
		if (Quadetec.dialogShown || landscape)
			return;
		
		if (touchState == stateIdle) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				touchState = stateSwiping;
				downX = event.getX();
			}
		} else if (touchState == stateSwiping) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				touchState = stateIdle;
				upX = event.getX();
				// The threshold is 60% of the root view's width, for example 288 px on a 480 px
				// wide view; rootView must already be inflated.
				swipeThreshold = getMyView().getWidth() * 0.6f;
				
				if (downX - upX > swipeThreshold) {
					
				} else if (upX - downX > swipeThreshold) {
					
				}
				touchState = stateIdle;
			}
		}
	}
	
	/**
	 * Re-sorts the list and then reposts itself, so once started it repeats until
	 * handler.removeCallbacks cancels it.
	 */
	Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			int millisencond = 0;
			SharedPreferences myPreferences =
				(activity).getSharedPreferences("AlertTrade", Context.MODE_PRIVATE);
			int time = myPreferences.getInt("Sort_Time", 0);
			refreshListView();
			// Sort_Time 0 to 5 maps to 5, 10, 15, 30, 60 and 120 seconds; any other value leaves
			// the delay at 0, and the callers here only start the task when Sort_Time is not 6.
			switch (time) {
				case 0 :
					millisencond = 5000;
					break;
				case 1 :
					millisencond = 10000;
					break;
				case 2 :
					millisencond = 15000;
					break;
				case 3 :
					millisencond = 30000;
					break;
				case 4 :
					millisencond = 60000;
					break;
				case 5 :
					millisencond = 120000;
					break;
			}
			
			handler.postDelayed(refreshTask, millisencond);
			
		}
	};
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds this view, and
	 * refreshTask runs there.
	 */
	Handler handler = new Handler();
	
	/**
	 * Holds the inflated views; fields that getView does not bind stay null, which is why the
	 * methods that use them check for null first.
	 */
	class WatchlistViews {
		TextView titleName;
		TextView titleCol2;
		TextView titleCol3;
		TextView titleCol4;
		TextView titleCol5;
		TextView titleCol6;
		TextView titleCol7;
		TextView titleCol8;
		LinearLayout titleField;
		TableRow titleRow;
		WatchListViewForTouch listView; // ListView
		InfoMsg infoMsg; // Info panel
		InfoMsg sideInfoMsg = null;
		ChartView chartView;
		VolumeChartView volumeChartView;
	}
	
	/**
	 * Runs at the start of every gesture and clears the item listener's flags, so a block set by
	 * an earlier swipe does not stop the next tap.
	 */
	public boolean onDown(MotionEvent e) {
		WatchlistItemListener.ignoreEvents = false;
		WatchlistItemListener.longPressed = false;
		return false;
	}
	
	public void onLongPress(MotionEvent e) {
	}
	
	/**
	 * Block onItemClick while swiping.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2
		, float distanceX, float distanceY)
	{
		// Scrolls whose first touch is within 100 ms of the last recorded swipe start are ignored.
		if (e1.getEventTime() <= lastScrollTime + 100) { // even blocked, do
			// nothing.
			return false;
		}
		if (Quadetec.dialogShown || landscape) {
			return false;
		}
		
		swipeThreshold = getMyView().getWidth() * 0.6f;
		// Any scroll that passes the checks above blocks item clicks until the next onDown.
		WatchlistItemListener.ignoreEvents = true;
		
		float x1 = e1.getX();
		float x2 = e2.getX();
		
		// A horizontal drag longer than 60% of the width in either direction counts as a swipe; on
		// a 320 px view that is 192 px, so dragging from x=250 to x=40 (210 px) counts.
		if (x1 - x2 > swipeThreshold) {
			lastScrollTime = e1.getEventTime(); // begin blocking actions.
			scrollCount++;
			
		} else {
			if (x2 - x1 > swipeThreshold) {
				lastScrollTime = e1.getEventTime(); // begin blocking actions.
				scrollCount++;
			}
		}
		// Returns false so the list still gets the scroll.
		return false;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
		return false;
	}
	
	public void onShowPress(MotionEvent e) {
	}
	
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	int scrollCount = 0;
	
	public void setFlag_480x320_landscape(boolean landscape) {
		this.landscape = landscape;
	}
	
	public boolean isLandscape() {
		return this.landscape;
	}
	
	public boolean getShowInfoPanel() {
		return infoPanelVisible;
	}
	
	public void setShowInfoPanel(boolean showInfoPanel) {
		this.infoPanelVisible = showInfoPanel;
	}
	
	public void setCommodityInInfoPanel(String symbol) {
		this.commodityInInfoPanel = symbol;
	}
	
	public String getCommodityInInfoPanel() {
		return this.commodityInInfoPanel;
	}
	
	private void setMode(int mode) {
		this.mode = mode;
		switch (getMode()) {
			case 0 :
				createModel(0);
				break;
			case 1 :
				createModel(1);
				loadSectorIndex();
				break;
		}
	}
	
	public int getMode() {
		return this.mode;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public int getCurrentPage() {
		return this.currentPage;
	}
	
	public void setCurrentSectorID(int currentSectorID) {
		this.currentSectorID = currentSectorID;
	}
	
	public int getCurrentSectorID() {
		return this.currentSectorID;
	}
	
	/**
	 * Writes to preferences only when the index changes, using the application context, so no
	 * activity is needed.
	 */
	public static void setCurrentPorfolioIndex(int currentPorfolio) {
		if (currentPortfolio != currentPorfolio) {
			currentPortfolio = currentPorfolio;
			saveWatchlistIndex(Quadetec.appContext());
		}
	}
	
	public static int getCurrentPorfolioIndex() {
		return currentPortfolio;
	}
	
	public void setBeforeManagePortfolio(int beforeManagePortfolio) {
		this.portfolioBeforeManage = beforeManagePortfolio;
	}
	
	public int getBeforeManagePortfolio() {
		return this.portfolioBeforeManage;
	}
	
	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}
	
	public void setOnScollingBusy(boolean scrolling) {
		this.scrollingBusy = scrolling;
	}
	
	public ListView getListView() {
		return views.listView;
	}
	
	/**
	 * Called by the realtime cache, possibly off the UI thread: mode 0 keeps only symbols in the
	 * selected portfolio and mode 1 keeps only symbols the sorter holds.
	 */
	private final RealtimeQuoteCache.ItemUpdateListener realtimeListener =
		new RealtimeQuoteCache.ItemUpdateListener() {
			
			@Override
			public void onItemUpdated(PortfolioEntry quote) {
				String exchange = quote.getKey();
				switch (getMode()) {
					case 0 :
						if (!PortfolioManager.getSelectedPortfolio().symbols
							.contains(exchange)) {
							return;
						}
						break;
					case 1 :
						if (!containsSymbol(exchange)) return;
						break;
				}
				// The symbol from getFourthIndex is queued as well, so refreshUiTask can repaint a
				// warrant shown in the info panel.
				String warrant = PortfolioManager.getFourthIndex();
				synchronized (pendingSymbols) {
					if (!pendingSymbols.contains(exchange))
						pendingSymbols.add(exchange);
					if (warrant != "" && !pendingSymbols.contains(warrant))
						pendingSymbols.add(warrant);
				}
				// While scrollingBusy is set, nothing is posted; queued symbols wait until a later
				// update posts the task.
				if (!scrollingBusy) {
					activity.runOnUiThread(refreshUiTask);
				}
				
			}
		};
	
	/**
	 * Drains pendingSymbols while holding its lock; an empty queue returns at once.
	 */
	private final Runnable refreshUiTask = new Runnable() {
		public void run() {
			synchronized (pendingSymbols) {
				if (pendingSymbols.size() == 0)
					return;
				else if (getShowInfoPanel() && views.infoMsg != null) {
					// For each queued symbol, the info panel is repainted when it matches the
					// panel's symbol, or when the panel shows a warrant and the symbol is the
					// fourth index.
					for (String exchange : pendingSymbols) {
						if (commodityInInfoPanel != null
							&& commodityInInfoPanel.compareTo("") != 0
							&& CommodityRepository.cache.hasCommodity(commodityInInfoPanel)) {
							if (CommodityRepository.cache.getCommodity(commodityInInfoPanel).getMarket() == SecurityType.Warrant
								&& exchange
									.compareTo(PortfolioManager
										.getFourthIndex()) == 0) {
								views.infoMsg
									.showStock(commodityInInfoPanel);
							}
							if (exchange.compareTo(commodityInInfoPanel) == 0) {
								views.infoMsg
									.showStock(commodityInInfoPanel);
								
							}
						} else {
							// When the panel symbol is null, empty or unknown, the task returns at
							// once, leaving the queue in place and the list not redrawn.
							return;// 避免commodityInInfoPanel null的問題
						}
					}
				}
				if (Quadetec.dialogShown
					&& pendingSymbols.contains(PortfolioManager
						.getDefaultItem())) {
					showSymbol(PortfolioManager.getDefaultItem());
				}
				// The queue is cleared only after the info and side panels have been handled.
				pendingSymbols.clear();
				// The list is redrawn only while PortfolioFragment.needsRefresh is false.
				if (!PortfolioFragment.needsRefresh) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
