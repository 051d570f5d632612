/*
 * Shows a realtime price chart screen for the portfolio's default item, with a volume chart, a
 * touch overlay, a swipeable info pager with page dots, and an optional tick list.
 * onActivityCreated, and rebuildChart on every resume, look up the views, size the chart from the
 * fragment's view and bind the charts, overlay and info views together. loadChartData picks which
 * portfolio entries to subscribe in RealtimeQuoteCache from the multi-chart slots, the tab's
 * highlight flag and the market type. The listeners installed by registerListeners redraw the
 * charts, pager and list on the UI thread when updates arrive. Static fields (conditionItems, the
 * condition database, refreshTimer, volumeChart, the screen sizes) and PortfolioManager hold
 * shared state; onPause drops listeners and subscriptions, and onStop closes the database.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.news.NewsCache;
import com.quadetec.android.quadetec.data.news.NewsRow;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.ta.TaDataLoader;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.CommodityInfo;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.InfoMsg;
import com.quadetec.android.quadetec.ui.util.InfoPreferences;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 即時交易面板(即時走勢圖)
 */
public class RealtimeChartFragment extends ScreenFragment implements
		AbsListView.OnScrollListener {
	/**
	 * Activity captured in onActivityCreated and rebuildChart; timer and listener callbacks use it
	 * to post work to the UI thread.
	 */
	private Activity hostActivity;
	private ChartView chartView;
	/**
	 * Static and public, so other classes reach the volume chart through it; it is reassigned each
	 * time the layout is bound.
	 */
	public static VolumeChartView volumeChart;
	private ViewPager infoPager;
	/**
	 * Width of the fragment's view, less 322 pixels when Quadetec.dialogShown is set.
	 */
	private int chartWidth;
	/**
	 * screenWidth and screenHeight come from the display metrics in onCreateView; chartHeight is
	 * the fragment view's height, refreshed on each bind.
	 */
	public static int chartHeight, screenWidth, screenHeight;
	/**
	 * Shared by all instances: initConditionDb creates it lazily, and onStop closes it and sets it
	 * back to null so the next use reopens it.
	 */
	private static ChartConditionDb conditionDb;
	/**
	 * Passed as the period to every subscribe and loadAt call; onPause also uses it as the
	 * listener slot, while registerListeners uses slot 1, so the two calls address the same slot
	 * only while this stays 1.
	 */
	private int periodType = 1;

	/**
	 * Entries last subscribed by loadChartData; its length depends on the branch taken there.
	 */
	PortfolioEntry[] chartQuotes;
	ChartInfoMineLayout infoMineLayout;
	TabFragment tabFragment;
	InfoMsg infoMsg;
	RealtimeListAdapter listAdapter;
	LinearLayout backgroundLayout;
	CommodityInfo infoForm;
	String currentSymbol;
	/**
	 * Cache entry for currentSymbol, resolved in registerListeners, refreshInfo and pauseRealtime;
	 * it is null when the cache still lacks the symbol.
	 */
	PortfolioEntry currentQuote;
	touchView touchOverlay;
	RtSample currentTick;
	/**
	 * Shared by the list adapter and the scroll handler: referencePrice is the last price when the
	 * adapter was built, and changeValue is the row price minus that reference.
	 */
	float changeValue, referencePrice;
	/**
	 * Set by the commodity-change callbacks and consumed once by refreshInfo, which pushes the new
	 * name and key to the tab header and clears it.
	 */
	private boolean forceRefresh = false;
	/**
	 * Six static multi-chart slots. loadConditions overwrites their name, label and checked state
	 * from the database by slot index, and any checked slot turns multi-chart mode on.
	 */
	public static ConditionItem[] conditionItems = { new ConditionItem("走勢分析1",
			false), new ConditionItem("走勢分析2", false),
			new ConditionItem("走勢分析3", false), new ConditionItem(
					"走勢分析4", false), new ConditionItem("走勢分析5",
					false), new ConditionItem("走勢分析6", false) };
	
	// 指数ListView显示
	boolean isIndex;
	/**
	 * True while the tick list is touched or flung; getView then draws placeholder rows, and the
	 * idle state redraws the visible rows.
	 */
	boolean isScrolling;
	/**
	 * At most one polling timer exists across instances; startRefreshTimer only creates it when
	 * this is null.
	 */
	static Timer refreshTimer = null;
	/**
	 * Symbol the polling timer checks; each startRefreshTimer call updates it, even when the timer
	 * is already running.
	 */
	static String timerSymbol = "";
	/**
	 * Commodity of the default item at the time the fragment is built. Methods below declare
	 * locals of the same name, so this field is not reassigned when the default item changes; the
	 * onDrawn listener in registerListeners reads this field.
	 */
	CommodityRepository securityInfo = CommodityRepository.cache
			.getCommodity(PortfolioManager.getDefaultItem());
	/** 指数图下面显示信息的ListView */
	ListView realtimeList;
	RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	public ArrayList<String> symbolList = new ArrayList<String>();
	
	/**
	 * Created once in setupPager over infoMsg's view list and reused on later calls.
	 */
	ChartPagerAdapter pagerAdapter;
	/**
	 * Six page indicators, one per info pager page; the selected page gets the "down" drawable and
	 * the others the "up" drawable.
	 */
	ImageView pageDots[] = new ImageView[6];

	private void validateSlots() {
		if (conditionItems.length == 0) {
			return;
		}
	}

	/**
	 * Records the display size in the static fields before checking the container, so the sizes
	 * are set even when no view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PortfolioManager.getDefaultItem();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int UI_screenWidth = dm.widthPixels;
		int UI_screenHeight = dm.heightPixels;
		screenWidth = UI_screenWidth;
		screenHeight = UI_screenHeight;
		// A null container means there is no parent to inflate into, so no view is created.
		if (container == null)
			return null;
		return inflateAndWrap(inflater, container,
				AppResources.LayoutRes.layout_chart);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		new Handler();
		infoPager = (ViewPager) getView().findViewById(
				AppResources.IdRes.info_pager);
		// The dots are looked up on the activity, not in this fragment's view.
		pageDots[0] = (ImageView) getActivity().findViewById(
				AppResources.IdRes.immediate_page_dot1);
		pageDots[1] = (ImageView) getActivity().findViewById(
				AppResources.IdRes.immediate_page_dot2);
		pageDots[2] = (ImageView) getActivity().findViewById(
				AppResources.IdRes.immediate_page_dot3);
		pageDots[3] = (ImageView) getActivity().findViewById(
				AppResources.IdRes.immediate_page_dot4);
		pageDots[4] = (ImageView) getActivity().findViewById(
				AppResources.IdRes.immediate_page_dot5);
		pageDots[5] = (ImageView) getActivity().findViewById(
				AppResources.IdRes.immediate_page_dot6);
		LinearLayout.LayoutParams infoPagerParams = (LinearLayout.LayoutParams) infoPager
				.getLayoutParams();
		// Only on screens whose smallest width is 800dp or more does the pager get a layout weight
		// of 100; otherwise its params are reapplied unchanged.
		if (hostActivity.getResources().getConfiguration().smallestScreenWidthDp >= 800) {
			infoPagerParams.weight = 100;
		}
		infoPager.setLayoutParams(infoPagerParams);
		initConditionDb();
		tabFragment = (TabFragment) getFragmentManager().findFragmentById(AppResources.IdRes.fragment_tab);

		chartWidth = this.getView().getWidth();
		chartHeight = this.getView().getHeight();
		int cw = chartWidth;
		int ch = chartHeight;
		// Orientation is reset to 0 here, so the checks below pick the single-panel layout with
		// the info pager and volume chart.
		Chart.orientation = 0;
		// Example: a 1280-pixel view with the dialog flag set gives a 958-pixel chart width.
		if (Quadetec.dialogShown) {
			chartWidth = chartWidth - 322;
		}
		if (Chart.orientation != 0) {
			chartWidth = chartWidth - Quadetec.getNoneValue();
		}
		validateSlots();

		backgroundLayout = new LinearLayout(getActivity());
		backgroundLayout.setBackgroundColor(ColorPalette.blackColor);

		if (Chart.orientation == 0) {

			chartView = (ChartView) getView().findViewById(
					AppResources.IdRes.realtime_ChartView);
			infoMineLayout = (ChartInfoMineLayout) getView().findViewById(
					AppResources.IdRes.realtime_InfoMine);

			infoMsg = (InfoMsg) getView().findViewById(
					AppResources.IdRes.realtime_info);
			infoMsg.setupInfo(getActivity());
			// For warrants the height is scaled with integer division, so chartHeight 960 gives
			// 960 / 480 * 205 = 410, and any height under 480 gives 0.
			if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem())
					.getMarket() == SecurityType.Warrant) {
				chartView.showChartForCode(chartWidth, chartHeight / 480 * 205,
						PortfolioManager.getCurrentItem(), infoMineLayout);
			} else {
				chartView.showChartWithLayout(chartWidth, chartHeight,
						infoMineLayout);
			}

			volumeChart = (VolumeChartView) getView().findViewById(
					AppResources.IdRes.realtime_VolumeView);
			// The volume chart is tied to the price chart and to infoMsg, so it gets the same
			// width and height.
			volumeChart.bindChart(chartView, chartWidth, chartHeight, infoMsg);

			touchView touchViewRef = (touchView) getView().findViewById(
					AppResources.IdRes.realtime_touchView);
			infoMineLayout.attachChart(chartView);
			// The overlay drives whichever views exist: the info view's price and index charts,
			// only its price chart, or the info mine layout. The last argument is false for the
			// single-panel layout.
			if (infoMsg.priceChart!=null){
				if (infoMsg.indexChart!=null){
					touchViewRef.bindCharts(chartView, volumeChart, infoMsg.priceChart, infoMsg.indexChart, false);
				}
				else
				{
					touchViewRef.bindCharts(chartView, volumeChart, infoMsg.priceChart, false);
				}
			}
			else
			touchViewRef.bindCharts(chartView, volumeChart, infoMineLayout, false);

			CommodityUpDownView upDown = (CommodityUpDownView) getView()
					.findViewById(AppResources.IdRes.upDownView);
			// Changing the commodity marks a forced refresh and calls onResume directly, which
			// rebinds the views and subscribes to the new item.
			upDown.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {
				@Override
				public void onCommodityChanged() {
					forceRefresh = true;
					onResume();
				}
			});
			// Dot visibility depends on the market type, so it is set after the views are bound.
			updatePageDots();
		} else {

			// Two-panel layout: the info view and the volume chart are hidden, and the chart is
			// drawn 220 pixels high.
			LinearLayout.LayoutParams twopanelParams = new LinearLayout.LayoutParams(
					chartWidth, 220);
			twopanelParams.leftMargin = 1;
			twopanelParams.topMargin = 1;
			twopanelParams.bottomMargin = 0;
			infoMsg = (InfoMsg) getView().findViewById(
					AppResources.IdRes.realtime_info);
			infoMsg.setVisibility(View.GONE);
			chartView = (ChartView) getView().findViewById(
					AppResources.IdRes.realtime_ChartView);
			chartView.showChart(chartWidth, 220);

			volumeChart = (VolumeChartView) getView().findViewById(
					AppResources.IdRes.realtime_VolumeView);
			volumeChart.bindChart(chartView, chartWidth, 0, infoMsg);
			volumeChart.setVisibility(View.GONE);

			touchView touchViewRef = (touchView) getView().findViewById(
					AppResources.IdRes.realtime_touchView);
			infoMineLayout = (ChartInfoMineLayout) getView().findViewById(
					AppResources.IdRes.realtime_InfoMine);
			infoMineLayout.attachChart(chartView);
			touchViewRef.bindCharts(chartView, volumeChart, infoMineLayout, true);

			CommodityUpDownView upDown = (CommodityUpDownView) getView()
					.findViewById(AppResources.IdRes.upDownView);
			upDown.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {
				@Override
				public void onCommodityChanged() {
					forceRefresh = true;
					onResume();

				}
			});
		}
		// The tick list view is only looked up under the dialog flag; refreshInfo and
		// quoteListener touch it only under the same flag.
		if (Quadetec.dialogShown) {
			realtimeList = (ListView) getView().findViewById(
					AppResources.IdRes.realtimelist_ListView01);
		}

		// Slots are loaded before the pager is set up, so multi-chart mode is known before the
		// first data load.
		loadConditions();

		infoForm = new CommodityInfo();

		setupPager();
		
		// Trend products get a gray background on the bottom panel; rebuildChart does not repeat
		// this step.
		if (Quadetec.isTrendProduct()){
			LinearLayout realtime_info = (LinearLayout)(getActivity().findViewById(AppResources.IdRes.linearLayout_bottom));
			realtime_info.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
		}
		
	}

	/**
	 * Reopens the database after onStop has closed it, because onStop leaves the field null.
	 */
	private static void initConditionDb() {
		if (conditionDb == null) {
			conditionDb = new ChartConditionDb(Quadetec.appContext(),
					"mutiChartCondition");
		}
	}

	public void setForceRefresh(boolean isForce) {
		forceRefresh = isForce;
	}

	/**
	 * Builds chartQuotes and subscribes them in RealtimeQuoteCache with periodType, choosing by
	 * multi-chart mode, then the tab highlight flag, then whether the default item is a future.
	 * Symbols missing from the cache are handed to PortfolioManager first and then read again.
	 */
	public void loadChartData() {
		String symbol = PortfolioManager.getDefaultItem();
		CommodityRepository securityInfo = CommodityRepository.cache
				.getCommodity(symbol);
		getActivity().getSharedPreferences("info_item", Context.MODE_PRIVATE).getInt("item", 0);
		// Multi-chart mode counts the checked slots whose names are cached, then adds one extra
		// element for the default item.
		if (Chart.multiChartMode) {
			int total = 0;
			for (int i = 0; i < conditionItems.length; i++) {
				if (PortfolioManager.cacheBySymbol
						.containsKey(conditionItems[i].name)) {
					if (conditionItems[i].checked) {
						total++;
					}
				}
			}
			// Example: slots 0 and 2 checked and cached, slot 4 checked but not cached, gives an
			// array of 3 holding slot 0, slot 2 and the default item.
			chartQuotes = new PortfolioEntry[total + 1];
			int copied = 0;
			for (int i = 0; i < conditionItems.length; i++) {
				if (conditionItems[i].checked) {
					if (PortfolioManager.cacheBySymbol
							.containsKey(conditionItems[i].name)) {
						chartQuotes[copied] = PortfolioManager.cacheBySymbol
								.get(conditionItems[i].name);
						copied++;
					}
				}
			}
			// The default item always goes in the last element, whatever the number of slots; the
			// value is null if the cache has no entry for it.
			chartQuotes[chartQuotes.length - 1] = PortfolioManager.cacheBySymbol
					.get(PortfolioManager.getDefaultItem());
			RealtimeQuoteCache.subscribeItems(chartQuotes, periodType);
		} else {
			// Highlighted tab with a future: three entries, namely the default item, the current
			// item (slot 0) and the index symbol (slot 1).
			if (TabFragment.buttonsHighlighted) {
				if (securityInfo.getMarket() == SecurityType.Future) {
					chartQuotes = new PortfolioEntry[3];
					if (PortfolioManager.cacheBySymbol
							.containsKey(PortfolioManager.getDefaultItem())) {
						chartQuotes[0] = PortfolioManager.cacheBySymbol
								.get(PortfolioManager.getDefaultItem());
					} else {
						PortfolioManager.setMainIndex(PortfolioManager.getDefaultItem());
						chartQuotes[0] = PortfolioManager.cacheBySymbol
								.get(PortfolioManager.getDefaultItem());
					}
					if (PortfolioManager.cacheBySymbol
							.containsKey(PortfolioManager.getCurrentItem())) {
						chartQuotes[1] = PortfolioManager.cacheBySymbol
								.get(PortfolioManager.getCurrentItem());
					} else {
						PortfolioManager
								.setSlotSymbol(0, PortfolioManager.getCurrentItem());
						chartQuotes[1] = PortfolioManager.cacheBySymbol
								.get(PortfolioManager.getCurrentItem());
						Log.d("null", "compnohas");
					}
					if (PortfolioManager.cacheBySymbol.containsKey(SystemUtils.getIndexSymbol())) {
						chartQuotes[2] = PortfolioManager.cacheBySymbol
								.get(SystemUtils.getIndexSymbol());
					} else {
						PortfolioManager.setSlotSymbol(1, SystemUtils.getIndexSymbol());
						chartQuotes[2] = PortfolioManager.cacheBySymbol
								.get(SystemUtils.getIndexSymbol());
						Log.d("null", "compnohas");
					}
					RealtimeQuoteCache.subscribeItems(chartQuotes, periodType);
					chartView.refresh();
					// The index time chart is only refreshed when an index symbol is configured.
					if (!SystemUtils.getIndexSymbol().equals("")) {
						infoMsg.timeChart.refresh();
					}

				} else {
					// Highlighted tab with another market: a current item adds a second entry;
					// with no current item only the default item is subscribed.
					if (!PortfolioManager.getCurrentItem().equals("")) {
						chartQuotes = new PortfolioEntry[2];
						if (PortfolioManager.cacheBySymbol
								.containsKey(PortfolioManager.getDefaultItem())) {
							chartQuotes[0] = PortfolioManager.cacheBySymbol
									.get(PortfolioManager.getDefaultItem());
						} else {
							PortfolioManager.setMainIndex(PortfolioManager.getDefaultItem());
							chartQuotes[0] = PortfolioManager.cacheBySymbol
									.get(PortfolioManager.getDefaultItem());
						}
						if (PortfolioManager.cacheBySymbol
								.containsKey(PortfolioManager.getCurrentItem())) {
							chartQuotes[1] = PortfolioManager.cacheBySymbol
									.get(PortfolioManager.getCurrentItem());
						} else {
							PortfolioManager
									.setSlotSymbol(0, PortfolioManager.getCurrentItem());
							chartQuotes[1] = PortfolioManager.cacheBySymbol
									.get(PortfolioManager.getCurrentItem());
							Log.d("null", "compnohas");
						}
						RealtimeQuoteCache.subscribeItems(chartQuotes, periodType);
						chartView.refresh();
					} else {
						RealtimeQuoteCache.subscribeItem(PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem()), periodType);
						chartView.refresh();
					}
				}
			} else {
				// Tab not highlighted and the default item is a future: the default item plus the
				// index symbol, which here uses slot 0.
				if (securityInfo.getMarket() == SecurityType.Future) {
					chartQuotes = new PortfolioEntry[2];
					if (PortfolioManager.cacheBySymbol
							.containsKey(PortfolioManager.getDefaultItem())) {
						chartQuotes[0] = PortfolioManager.cacheBySymbol
								.get(PortfolioManager.getDefaultItem());
					} else {
						PortfolioManager.setMainIndex(PortfolioManager.getDefaultItem());
						chartQuotes[0] = PortfolioManager.cacheBySymbol
								.get(PortfolioManager.getDefaultItem());
					}
					if (PortfolioManager.cacheBySymbol.containsKey(SystemUtils.getIndexSymbol())) {
						chartQuotes[1] = PortfolioManager.cacheBySymbol
								.get(SystemUtils.getIndexSymbol());
					} else {
						PortfolioManager.setSlotSymbol(0, SystemUtils.getIndexSymbol());
						chartQuotes[1] = PortfolioManager.cacheBySymbol
								.get(SystemUtils.getIndexSymbol());
						Log.d("null", "compnohas");
					}
					RealtimeQuoteCache.subscribeItems(chartQuotes, periodType);
					chartView.refresh();
					if (!SystemUtils.getIndexSymbol().equals("")) {
						infoMsg.timeChart.refresh();
					}

				} else {
					// Any other market subscribes the default item alone.
					RealtimeQuoteCache.subscribeItem(PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem()), periodType);
					chartView.refresh();
				}

			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (TabFragment.mainTab == 0 && TabFragment.subTab == 0) {
			PortfolioManager.getDefaultItem();
		}
	}

	/**
	 * Runs on the normal lifecycle and also directly from the commodity-change callbacks.
	 * registerListeners sets currentQuote before the tick query starts with it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerListeners();
		startRefreshTimer();
		RealtimeQuoteCache.startTickQuery(currentQuote);
	}

	/**
	 * Installs the update, list, status and tick listeners, resolves the current quote, and on the
	 * first main tab rebuilds and reloads the chart. With realtime suspended it clears the
	 * listeners and returns; a missing activity or view, or skipRealtime, returns before anything
	 * is installed.
	 */
	public void registerListeners() {
		if (TabFragment.suspendRealtime) {
			RealtimeQuoteCache.setUpdateListenerAt(null, 1);
			TaDataLoader.setStatusListener(null);
			return;
		}
		if (this.getActivity() == null)
			return;
		if (this.getView() == null)
			return;
		if (TabFragment.skipRealtime)
			return;

		// The update and tick listeners take slot 1; onPause clears the slot given by periodType.
		RealtimeQuoteCache.setUpdateListenerAt(quoteListener, 1);
		RealtimeQuoteCache.setListListener(listListener);
		TaDataLoader.setStatusListener(kdListener);
		QuoteCache.setTickListenerAt(quoteListener, 1);

		currentSymbol = PortfolioManager.getDefaultItem();
		if (!PortfolioManager.cacheBySymbol.containsKey(currentSymbol)) {
			PortfolioManager.setMainIndex(currentSymbol);
		}
		currentQuote = PortfolioManager.cacheBySymbol.get(currentSymbol);

		// When the default item is not in any portfolio, and this is not the warrant product, the
		// add-to-portfolio layouts on the tab are made visible.
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PortfolioManager.containsItemAnywhere(PortfolioManager.getDefaultItem()) == true) {

				} else {
					if (Quadetec.isWarrantProduct() == false) {
						tabFragment.addPortfolioLayout.setVisibility(View.VISIBLE);
						tabFragment.techAddPortfolioLayout.setVisibility(View.VISIBLE);
					}
				}
				return;
			}
		});

		// The rest of this method only runs on main tab 0, sub-tab 0.
		if (TabFragment.mainTab != 0 || TabFragment.subTab != 0) {
			return;
		}
		// Old news points are removed before the chart is rebuilt; loadNewsMarkers adds them back.
		clearInfoMineViews();
		// Clearing pendingReload lets the bid/ask page start its query again the next time it is
		// selected.
		FragmentTabActivity.pendingReload = false;

		// rebuildChart binds the views, updateTabVisibility reads the new market, and refreshInfo
		// subscribes and loads data; the two refresh calls then redraw with that data.
		rebuildChart();
		updateTabVisibility();
		refreshInfo();

		volumeChart.refresh();
		chartView.refresh();

		if (Quadetec.isNewsForTaiwan()) {
			NewsCache.setRefreshListener(new NewsQueryCallback());
			if (currentQuote != null) {
				NewsCache.fetchCommodityNews(currentQuote, currentSymbol);
				// After each chart draw, non-warrant items post newsQueryTask, which reloads the
				// news markers one second later.
				chartView.setOnDrawListener(new ChartView.OnDrawListener() {
					@Override
					public void onDrawn(View chartRef) {
						Log.d("test", "NewsQuery");
						if (securityInfo.getMarket() != SecurityType.Warrant && Quadetec.isNewsForTaiwan()) {
							getActivity().runOnUiThread(newsQueryTask);
						}
					}
				});
			}
		}

		// One second later, the trial text is set from the current quote's flag, unless the
		// default item has changed in the meantime.
		Handler myHandler = new Handler();
		Runnable timerRunable = new Runnable() {
			@Override
			public void run() {

				// Check for sync issues
				if (currentQuote == null || PortfolioManager.getDefaultItem().equals(
						currentQuote.getKey()) == false) {
					return;
				}

				// If the symbol has any news entry, the trial text is hidden and the flag is not
				// checked.
				if (NewsCache.getCommodityNewsList(
						currentSymbol,
						PortfolioManager.cacheBySymbol.get(currentSymbol).realtime
								.getMaxValue()).size() != 0) {
					clearInfoMine();
					return;
				}

				if (currentQuote.realtime.isBit3Flag()
						|| currentQuote.realtime.isBit3Flag()
						|| currentQuote.realtime
								.isBit3Flag()) {

					if (currentQuote.realtime.isBit3Flag()
							|| currentQuote.realtime.isBit3Flag()
							|| currentQuote.realtime
									.isBit3Flag()) {

						updateInfoMine(currentQuote);
					} else {
						clearInfoMine();
					}

				} else {

					clearInfoMine();
				}
			}
		};
		myHandler.postDelayed(timerRunable, 1000);
	}

	/**
	 * Records the symbol to poll and, if no timer is running, checks it every 1000 ms starting
	 * now. Polling stops when the commodity is missing or its rank becomes nonzero; rank 28 also
	 * reruns setupPager.
	 */
	private void startRefreshTimer() {

		timerSymbol = PortfolioManager.getDefaultItem();

		if (refreshTimer == null) {

			Date now = new Date();
			refreshTimer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, so pager work is posted through
					// hostActivity.
					CommodityRepository commodityObject = CommodityRepository.cache.getCommodity(timerSymbol);
					if (commodityObject == null) {

						stopRefreshTimer();
					} else {
						int value = commodityObject.getRank();

						if (value != 0) {

							stopRefreshTimer();
							if (value == 28)
								hostActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setupPager();
									}
								});
						}

					}
				}
			};
			refreshTimer.schedule(timerTask, now, 1000);

		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is set back to null and the next start
	 * creates a new one.
	 */
	public void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Updates the ToggleButtons from the new SecurityInfo
	 */
	private void updateTabVisibility() {
		// Shows or hides the tab's chip and extra buttons by market and code. Example: a stock
		// with code "TW" shows both unless isPatternTraderTw, a non-"TW" stock shows only the
		// button, a "TW" non-future non-index shows both, a "TW" index shows only the chip, and
		// other cases hide both. The pattern-trader and non-Taiwan checks below then hide the chip
		// again.
		String symbol = PortfolioManager.getDefaultItem();
		CommodityRepository securityInfo = CommodityRepository.cache
				.getCommodity(symbol);
		if (securityInfo != null) {
			if (securityInfo.getMarket() != SecurityType.Stock) {
				if (securityInfo.getMarket() != SecurityType.Future && securityInfo.getCode().equals("TW")) {
					if (securityInfo.getMarket() != SecurityType.Index
							&& securityInfo.getMarket() != SecurityType.MarketIndex) {
						tabFragment.bargainingChipButton.setVisibility(View.VISIBLE);
						tabFragment.button.setVisibility(View.VISIBLE);
					} else {
						tabFragment.bargainingChipButton.setVisibility(View.VISIBLE);
						tabFragment.button.setVisibility(View.GONE);
					}
				} else {
					tabFragment.bargainingChipButton.setVisibility(View.GONE);
					tabFragment.button.setVisibility(View.GONE);
				}
			} else if (!securityInfo.getCode().equals("TW")) {
				tabFragment.bargainingChipButton.setVisibility(View.GONE);
				tabFragment.button.setVisibility(View.VISIBLE);
			} else if (Quadetec.isPatternTraderTw() == true) {
				tabFragment.bargainingChipButton.setVisibility(View.GONE);
				tabFragment.button.setVisibility(View.VISIBLE);
			} else {
				tabFragment.bargainingChipButton.setVisibility(View.VISIBLE);
				tabFragment.button.setVisibility(View.VISIBLE);
			}
		}
		if (Quadetec.isPatternTraderTw() == true) {
			tabFragment.bargainingChipButton.setVisibility(View.GONE);
		}
		// Forex hides the AVL button and clears its flag; other markets restore the flag saved
		// under "AVL_flag" in the "tabfragment" preferences.
		if (securityInfo.getMarket() == SecurityType.Forex) {
			tabFragment.avlButton.setVisibility(View.GONE);
			TabFragment.avlFlag = false;
		} else {
			tabFragment.avlButton.setVisibility(View.VISIBLE);
			// Falls back to the application context when the fragment is detached.
			Context ctx = getActivity() != null ? getActivity() : Quadetec.appContext();
			SharedPreferences sp = ctx.getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
			TabFragment.avlFlag = sp.getBoolean("AVL_flag", false);
		}

		if (!Quadetec.isTaiwanMarket()) {
			tabFragment.bargainingChipButton.setVisibility(View.GONE);
		}
		// The tab is locked for "TW" stocks, futures and warrants, and unlocked for all other
		// items.
		if (securityInfo.getMarket() == SecurityType.Stock && securityInfo.getCode().equals("TW") || securityInfo.getMarket() == SecurityType.Future || securityInfo.getMarket() == SecurityType.Warrant) {
			TabFragment.isLocked = true;
		} else {
			TabFragment.isLocked = false;
		}
	}

	/**
	 * Repeats the binding done in onActivityCreated on each resume, and returns at once without a
	 * view. It reuses the existing infoMineLayout and page dots rather than looking them up again,
	 * keeps the overlay in touchOverlay and resets it.
	 */
	private void rebuildChart() {
		if (this.getView() == null) {
			return;
		}
		PortfolioManager.getDefaultItem();

		hostActivity = getActivity();

		infoPager = (ViewPager) getView().findViewById(
				AppResources.IdRes.info_pager);

		initConditionDb();
		tabFragment = (TabFragment) getFragmentManager().findFragmentById(AppResources.IdRes.fragment_tab);

		chartWidth = this.getView().getWidth();
		chartHeight = this.getView().getHeight();
		int cw = chartWidth;
		int ch = chartHeight;
		// As in onActivityCreated, orientation is reset to 0 before the width checks.
		Chart.orientation = 0;
		if (Quadetec.dialogShown) {
			chartWidth = chartWidth - 322;
		}
		if (Chart.orientation != 0) {
			chartWidth = chartWidth - Quadetec.getNoneValue();
		}

		validateSlots();

		backgroundLayout = new LinearLayout(getActivity());
		backgroundLayout.setBackgroundColor(ColorPalette.blackColor);

		if (Chart.orientation == 0) {

			chartView = (ChartView) getView().findViewById(
					AppResources.IdRes.realtime_ChartView);
			infoMsg = (InfoMsg) getView().findViewById(
					AppResources.IdRes.realtime_info);
			infoMsg.setupInfo(getActivity());
			CommodityRepository securityInfo = CommodityRepository.cache
					.getCommodity(PortfolioManager.getDefaultItem());
			// Same integer scaling as onActivityCreated: a height of 720 gives 720 / 480 * 205 =
			// 205.
			if (securityInfo.getMarket() == SecurityType.Warrant) {
				chartView.showChartForCode(chartWidth, chartHeight / 480 * 205,
						PortfolioManager.getCurrentItem(), infoMineLayout);
			} else {
				chartView.showChartWithLayout(chartWidth, chartHeight,
						infoMineLayout);
			}

			volumeChart = (VolumeChartView) getView().findViewById(
					AppResources.IdRes.realtime_VolumeView);
			volumeChart.bindChart(chartView, chartWidth, chartHeight, infoMsg);

			touchOverlay = (touchView) getView().findViewById(
					AppResources.IdRes.realtime_touchView);
			if (infoMsg.priceChart!=null){
				if (infoMsg.indexChart!=null){
					touchOverlay.bindCharts(chartView, volumeChart, infoMsg.priceChart, infoMsg.indexChart, false);
				}
				else
				{
					touchOverlay.bindCharts(chartView, volumeChart, infoMsg.priceChart, false);
				}
			}
			else
				touchOverlay.bindCharts(chartView, volumeChart, infoMineLayout, false);
			// Resets the overlay after it is bound to the rebuilt views.
			touchOverlay.reset();

			CommodityUpDownView upDown = (CommodityUpDownView) getView()
					.findViewById(AppResources.IdRes.upDownView);

			// A commodity change again forces a header refresh and reruns onResume.
			upDown.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {
				@Override
				public void onCommodityChanged() {
					forceRefresh = true;
					onResume();
				}
			});
			updatePageDots();
		} else {

			LinearLayout.LayoutParams twopanelParams = new LinearLayout.LayoutParams(
					chartWidth, 220);
			twopanelParams.leftMargin = 1;
			twopanelParams.topMargin = 1;
			twopanelParams.bottomMargin = 0;
			infoMsg = (InfoMsg) getView().findViewById(
					AppResources.IdRes.realtime_info);
			infoMsg.setVisibility(View.GONE);
			chartView = (ChartView) getView().findViewById(
					AppResources.IdRes.realtime_ChartView);
			chartView.showChart(chartWidth, 220);

			volumeChart = (VolumeChartView) getView().findViewById(
					AppResources.IdRes.realtime_VolumeView);
			volumeChart.bindChart(chartView, chartWidth, 0, infoMsg);
			volumeChart.setVisibility(View.GONE);

			touchView touchViewRef = (touchView) getView().findViewById(
					AppResources.IdRes.realtime_touchView);

			touchViewRef.bindCharts(chartView, volumeChart, infoMineLayout, true);

			CommodityUpDownView upDown = (CommodityUpDownView) getView()
					.findViewById(AppResources.IdRes.upDownView);
			upDown.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {
				@Override
				public void onCommodityChanged() {
					forceRefresh = true;
					onResume();
				}
			});
		}
		if (Quadetec.dialogShown) {
			realtimeList = (ListView) getView().findViewById(
					AppResources.IdRes.realtimelist_ListView01);
		}

		loadConditions();

		infoForm = new CommodityInfo();

		setupPager();
	}

	@Override
	public void refreshContent() {
		// Redraws from the current data without rebinding the views.
		refreshInfo();
		volumeChart.refresh();
		chartView.refresh();
	}

	/**
	 * Refreshes the pager, resolves the current quote and, unless loading is in progress,
	 * subscribes data through loadChartData. It also sets up the tick list under the dialog flag
	 * and restores the saved info form. If the symbol is still not cached, it shows an empty
	 * header and info and stops.
	 */
	private void refreshInfo() {
		if (infoMsg == null) {
			infoMsg = (InfoMsg) getView().findViewById(
					AppResources.IdRes.realtime_info);
		}
		if (getActivity() == null)
			return;
		refreshPager();
		currentSymbol = PortfolioManager.getDefaultItem();
		if (!PortfolioManager.cacheBySymbol.containsKey(currentSymbol)) {
			PortfolioManager.setMainIndex(currentSymbol);
		}
		currentQuote = PortfolioManager.cacheBySymbol.get(currentSymbol);

		chartView.hidePriceTag = false;
		// Reached when setMainIndex did not put the symbol into the cache.
		if (!PortfolioManager.cacheBySymbol.containsKey(currentSymbol)) {
			onContentChanged("");
			if (infoMsg != null) {
				infoMsg.showStock((String) null);
			}
			return;
		}

		// With the mcdp flag set, daily data for the current quote is reloaded before the chart
		// redraws.
		if (TabFragment.mcdpFlag == true) {
			QuoteCache.loadAt(QuoteCache.Period.DAILY, periodType,
					new PortfolioEntry[] { currentQuote });
			chartView.refresh();
		}
		
		if (forceRefresh) {
			tabFragment.showStockInfo(currentQuote.getDisplayName(), currentQuote.getKey());
			forceRefresh = false;
		}
		// A pending load skips loadChartData once; the flag is cleared afterwards, so the next
		// refresh loads again.
		if (TabFragment.isLoading == false) {
			loadChartData();
		}
		TabFragment.isLoading = false;
		onContentChanged(currentQuote.getKey() + " "
				+ currentQuote.getDisplayName());
		if (Chart.orientation == 0) {
			CommodityRepository securityInfo = CommodityRepository.cache
					.getCommodity(PortfolioManager.getDefaultItem());
			if (infoMsg != null) {
				securityInfo.getMarket();
			}
		}
		// Activate Real Time List
		if (Quadetec.dialogShown) {
			if (PortfolioManager.cacheBySymbol.containsKey(currentSymbol)) {

				CommodityRepository securityInfo = CommodityRepository.cache
						.getCommodity(currentSymbol);
				// Index markets are formatted differently in the list rows.
				isIndex = false;
				if (securityInfo != null) {
					if (securityInfo.getMarket() == SecurityType.Index
							|| securityInfo.getMarket() == SecurityType.MarketIndex) {
						isIndex = true;
					}
				}
				// realtimeService must be set before the adapter is built, because its constructor
				// reads the last price from it.
				realtimeService = currentQuote.realtime;
				realtimeList.setOnScrollListener(this);

				// A new adapter is built on each refresh, so the reference price is taken again;
				// the list then jumps to its last row.
				listAdapter = new RealtimeListAdapter(getActivity());
				realtimeList.setAdapter(listAdapter);
				realtimeList.setSelection(realtimeList.getCount());
				listAdapter.notifyDataSetChanged();
			}
		}
		CommodityRepository securityInfo2 = CommodityRepository.cache
				.getCommodity(PortfolioManager.getDefaultItem());
		// Warrants skip restoring the saved info form.
		if (infoMsg != null
				&& securityInfo2.getMarket() != SecurityType.Warrant) {
			loadInfoForm();
		}
		// newsQueryTask reads the market of the current default item.
		getActivity().runOnUiThread(newsQueryTask);
	}

	@Override
	public void onPause() {
		// Stops bid/ask queries and polling first, then drops listeners, subscriptions and the
		// tick query, and finally saves the info form.
		super.onPause();
		pauseRealtime();
		stopRefreshTimer();
		RealtimeQuoteCache.setUpdateListenerAt(null, periodType);
		TaDataLoader.setStatusListener(null);
		RealtimeQuoteCache.clearAllSubscriptions();
		QuoteCache.setTickListenerAt(null, periodType);
		QuoteCache.resetRealtime();
		RealtimeQuoteCache.clearSelectedSubscription();
		RealtimeQuoteCache.stopTickQuery(currentQuote);
		chartView.hidePriceTag = false;
		saveInfoForm();
	}

	@Override
	protected void onContentChanged(String message) {
		// Prefixes the chart tab title to the message, for example the key and display name of the
		// current quote.
		super.onContentChanged(getString(AppResources.StringRes.tab_chart) + " "
				+ message);
	}

	/**
	 * Makes sure the default item is cached, then plots its news items on the info mine layout.
	 * Any news first hides the trial text; items are added from the last in the list to the first.
	 */
	void loadNewsMarkers() {
		String symbol = PortfolioManager.getDefaultItem();
		if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
			PortfolioManager.setMainIndex(symbol);
		}
		List<NewsRow> newsList = NewsCache.getCommodityNewsList(symbol,
				PortfolioManager.cacheBySymbol.get(symbol).realtime
						.getMaxValue());
		if (newsList.size() > 0) {
			clearInfoMine();
		}
		for (int i = newsList.size() - 1; i >= 0; i--) {
			NewsRow item = newsList.get(i);
			int newsTime = item.getTime();
			infoMineLayout.addPoint(item.getSerialNo(), newsTime);
		}
		refreshInfoMine();
	}

	/**
	 * Reattaches the current layout to the chart, then reads the layout again from the view.
	 */
	private void refreshInfoMine() {
		View view = getView();
		if (view != null) {
			infoMineLayout.attachChart(chartView);
			infoMineLayout = (ChartInfoMineLayout) view
					.findViewById(AppResources.IdRes.realtime_InfoMine);
		}
	}

	void updateInfoMine(PortfolioEntry pEntry) {
		if (infoMineLayout != null) {
			// Shows the trial status for the entry when the layout exists; a null layout is
			// ignored.
			infoMineLayout.showTrialStatus(pEntry);
		}
	}

	void clearInfoMine() {
		if (infoMineLayout != null) {
			infoMineLayout.hideTrialText();
		}
	}

	/**
	 * Removes both the news points and the child views.
	 */
	private void clearInfoMineViews() {
		if (infoMineLayout != null) {
			infoMineLayout.clearPoints();
			infoMineLayout.removeAllViews();
		}
	}

	/**
	 * Saves the info view's type, channel and show type together with the default symbol.
	 */
	private void saveInfoForm() {
		if (infoMsg != null) {
			infoForm.setAll(infoMsg.getTypeNumber(),
					infoMsg.getChannelNumber(), infoMsg.getShowTypeID(),
					PortfolioManager.getDefaultItem());
			InfoPreferences.save(infoForm);
		}
	}

	/**
	 * Loads the stored form; it is applied only when the stored commodity is non-empty and both
	 * the form and the info view exist.
	 */
	private void loadInfoForm() {
		InfoPreferences.load(getActivity());
		if (infoForm != null && infoMsg != null
				&& InfoPreferences.getCommodity().compareTo("") != 0) {
			infoForm.setAll(InfoPreferences.getTypeNumber(),
					InfoPreferences.getChannelNumber(),
					InfoPreferences.getShowTypeId(),
					InfoPreferences.getCommodity());
			infoMsg.setFormPref(infoForm);
		}
	}

	@Override
	public void onStop() {
		// Closing and clearing the shared database makes the next initConditionDb open a fresh
		// one.
		super.onStop();
		if (conditionDb != null) {
			conditionDb.close();
			conditionDb = null;
		}
	}

	// ~ Options Menu
	// --------------------------------------------------------------------------------

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Item 1 is enabled only for stock charts. Item 4 is disabled in multi-chart mode, and
		// otherwise its title follows cdpEnabled. Item 5 is visible only in orientation 0.
		super.onPrepareOptionsMenu(menu);
		SecurityType securityType = chartView.mainData.getSymbolType();
		if (securityType == SecurityType.Stock) {
			menu.findItem(1).setEnabled(true);
		} else {
			menu.findItem(1).setEnabled(false);
		}
		if (Chart.multiChartMode) {
			menu.findItem(4).setEnabled(false);
		} else {
			menu.findItem(4).setEnabled(true);
			if (Chart.cdpEnabled) {
				menu.findItem(4).setTitle(
						getString(AppResources.StringRes.Chart_Menu_CDP_close));
			} else {
				menu.findItem(4).setTitle(
						getString(AppResources.StringRes.Chart_Menu_CDP_open));
			}
		}
		menu.findItem(5).setVisible(
				Chart.orientation == 0);
	}

	/* Creates the menu items */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater i) {
		// Item ids 0 to 5 are used as both id and order; item 0 only exists without the dialog
		// flag.
		super.onCreateOptionsMenu(menu, i);
		if (!Quadetec.dialogShown) {
			menu.add(0, 0, 0,
					getString(AppResources.StringRes.Chart_Menu_list));
		}
		menu.add(0, 1, 1,
				getString(AppResources.StringRes.Chart_Menu_count));
		menu.add(0, 2, 2,
				getString(AppResources.StringRes.Chart_Menu_MutiChart));
		if (Chart.cdpEnabled) {
			menu.add(0, 4, 4,
					getString(AppResources.StringRes.Chart_Menu_CDP_close));
		} else {
			menu.add(0, 4, 4,
					getString(AppResources.StringRes.Chart_Menu_CDP_open));
		}
		menu.add(
				0,
				3, 3,
				getString(AppResources.StringRes.Chart_Menu_changeCommodity));
		menu.add(0, 5, 5,
				getString(AppResources.StringRes.changePageForInfoMsg));
		menu.findItem(5).setIcon(
				android.R.drawable.ic_menu_directions);
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles ids 0, 4 and 5 here; other ids do nothing in this method, which always returns
		// true.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

			case 0:
				// Opens the RealtimeList activity only without the dialog flag and when the
				// product config enables it.
				if (!Quadetec.dialogShown && ProductConfig.getInstance().isRealtimeListEnabled()) {
					Intent startHorizontalAct = new Intent();
					startHorizontalAct.setClass(getActivity(),
							RealtimeList.class);
					startActivity(startHorizontalAct);
				}

				break;
			case 4:
				// Toggles the CDP overlay, then reloads daily data for the default item so the
				// chart redraws with or without it.
				Chart.cdpEnabled = !Chart.cdpEnabled;
				QuoteCache.loadAt(
						QuoteCache.Period.DAILY,
						periodType,
						new PortfolioEntry[] { PortfolioManager.cacheBySymbol
								.get(PortfolioManager.getDefaultItem()) });
				chartView.refresh();
				break;
			case 5:
				infoMsg.showSelectionDialog();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Reads the slots from the "MutiChartCondition" table: column 0 is the name, 1 the label, 2 a
	 * checked flag and 3 the slot index, which must be within the six slots. A cursor without
	 * exactly 4 columns empties the table and is dropped, so the slots keep their previous values.
	 */
	public void loadConditions() {
		initConditionDb();
		Cursor c = conditionDb.queryConditions("MutiChartCondition");
		if (c.getColumnCount() != 4) {
			conditionDb.deleteWhere("MutiChartCondition", null);
			c.close();
			c = null;
		}

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int charterId = c.getInt(3);
				// Uncached slot symbols are registered with PortfolioManager under their slot
				// index.
				if (!PortfolioManager.cacheBySymbol.containsKey(c.getString(0))) {
					PortfolioManager.setSlotSymbol(charterId, c.getString(0));
				}
				conditionItems[charterId].name = c.getString(0);
				conditionItems[charterId].label = c.getString(1);
				if (c.getInt(2) == 0) {
					conditionItems[charterId].checked = false;
				} else {
					conditionItems[charterId].checked = true;
				}
				c.moveToNext();
			}
		}

		// Multi-chart mode is recomputed from all six slots, including slots the cursor did not
		// touch.
		Chart.multiChartMode = false;
		for (int i = 0; i < conditionItems.length; i++) {
			if (conditionItems[i].checked == true) {
				Chart.multiChartMode = true;
			}
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Turns a minute count into H:MM with the minutes padded and the hours not padded. Example:
	 * 545 gives 545 / 60 = 9 hours and 545 % 60 = 5 minutes, split into 0 and 5, giving "9:05".
	 */
	private String formatTime(int minute) {
		Integer hour = minute / 60;
		Integer min = minute % 60;
		Integer tens = min / 10;
		Integer ones = min % 10;
		return hour.toString() + ":" + tens.toString() + ones.toString();
	}

	// red above the reference, green below it
	private int priceColor(float price, float reference) {
		// A zero price counts as no price and uses the neutral color, like a price equal to the
		// reference.
		if (price == 0)
			return ColorPalette.neutralColorAlt;

		if (price > reference) {
			return Color.RED;
		} else if (price < reference) {
			return Color.GREEN;
		} else {
			return ColorPalette.neutralColorAlt;
		}
	}

	/**
	 * Lists the samples of realtimeService, one row each; realtimeService must be set before the
	 * adapter is built or asked for rows.
	 */
	public class RealtimeListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * The reference price is fixed for the adapter's life; refreshInfo builds a new adapter to
		 * take it again.
		 */
		public RealtimeListAdapter(Context c) {
			referencePrice = realtimeService.getLastPrice();
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return realtimeService.getSamples().size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified by their position only.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Locks realtimeService while the sample is read and the row is bound.
			synchronized (realtimeService) {
				ViewHolder holder;
				// Reuses recycled rows through the ViewHolder kept in the view's tag.
				if (convertView == null) {
					convertView = inflater.inflate(
							AppResources.LayoutRes.realtimelistitem, null);
					holder = new ViewHolder();
					holder.timeView = (TextView) convertView
							.findViewById(AppResources.IdRes.realtimelist_TextView01);
					holder.priceView = (TextView) convertView
							.findViewById(AppResources.IdRes.realtimelist_TextView02);
					holder.highView = (TextView) convertView
							.findViewById(AppResources.IdRes.realtimelist_TextView03);
					holder.lastView = (TextView) convertView
							.findViewById(AppResources.IdRes.realtimelist_TextView04);
					holder.changeView = (TextView) convertView
							.findViewById(AppResources.IdRes.realtimelist_TextView05);
					holder.volumeView = (TextView) convertView
							.findViewById(AppResources.IdRes.realtimelist_TextView06);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				currentTick = realtimeService.getSamples().get(position);

				// While scrolling only the time and a loading label are drawn; the idle handler
				// fills in the rest.
				if (!isScrolling) {
					// Example: price 101.5 with reference 100 gives change 1.5, shown in red.
					changeValue = currentTick.getPrice() - referencePrice;
					holder.timeView
							.setText(formatTime(currentTick.getMinute()));
					holder.priceView.setText(PriceFormatter.formatPrice(
							currentTick.getRatioA(), isIndex));
					holder.priceView.setTextColor(priceColor(
							currentTick.getRatioA(), referencePrice));
					holder.highView.setText(PriceFormatter.formatPrice(
							currentTick.getRatioB(), isIndex));
					holder.highView.setTextColor(priceColor(
							currentTick.getRatioB(), referencePrice));
					holder.lastView.setText(PriceFormatter.formatPrice(
							currentTick.getPrice(), isIndex));

					// ~ Highest / Lowest
					if (realtimeService.getHighPrice() == currentTick
							.getPrice()) {
						holder.lastView
								.setTextColor(Color.WHITE);
						holder.lastView
								.setBackgroundColor(Color.RED);
					} else if (realtimeService.getLowPrice() == currentTick
							.getPrice()) {
						holder.lastView
								.setTextColor(Color.WHITE);
						holder.lastView
								.setBackgroundColor(Color.GREEN);
					} else {
						// Other rows get the up/down color and a transparent background, which
						// clears any highlight left on a recycled view.
						holder.lastView.setTextColor(priceColor(currentTick.getPrice(), referencePrice));
						holder.lastView.setBackgroundColor(Color.argb(0, 255, 255, 255));
					}
					holder.changeView.setText(PriceFormatter
							.formatChange(changeValue));
					holder.changeView.setTextColor(priceColor(changeValue, 0f));
					holder.volumeView.setText(PriceFormatter.formatDecimal((float) currentTick.getDelta(), 5));
				} else {
					holder.timeView
							.setText(formatTime(currentTick.getMinute()));
					holder.priceView.setText("");
					holder.highView
							.setText(getString(AppResources.StringRes.loading));
					holder.highView
							.setTextColor(ColorPalette.neutralColorAlt);
					holder.lastView.setText("");
					holder.lastView.setBackgroundColor(Color.TRANSPARENT);
					holder.changeView.setText("");
					holder.volumeView.setText("");
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds the six text views of a tick row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView timeView;
		TextView priceView;
		TextView highView;
		TextView lastView;
		TextView changeView;
		TextView volumeView;
	}

	List<RtSample> tickList = null;
	/**
	 * Realtime data of the current quote, set in refreshInfo under the dialog flag and read by the
	 * list adapter and the scroll handler.
	 */
	RealtimeQuoteCache realtimeService = null;
	/**
	 * On a status callback, refreshes the pager on the UI thread only when the saved page is 3 and
	 * the default item supports realtime queries.
	 */
	private TaDataLoader.StatusListener kdListener = new TaDataLoader.StatusListener() {
		@Override
		public void onStatus(int status) {
			Log.d("test", "KDUI_Update");
			int infoType = hostActivity.getSharedPreferences("info_item",Context.MODE_PRIVATE).getInt("item", 0);
			if (!isRealtimeSupported()) {
				return;
			}
			if (infoType == 3) {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshPager();
					}
				});
			}
		}
	};
	/**
	 * Each update replaces the chart's draw listener, which sets the trial text for the updated
	 * entry after the next draw. The update then triggers redraws on the UI thread by mode. In
	 * multi-chart mode there is one post per checked slot when the update matches that slot or is
	 * the default item.
	 */
	private RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener() {
		@Override
		public void onItemUpdated(final PortfolioEntry entry) {
			if (RealtimeChartFragment.this.getActivity() == null)
				return;

			final String updateKey = entry.getKey();
			final String currentKey = PortfolioManager.getDefaultItem();
			chartView.setOnDrawListener(new ChartView.OnDrawListener() {
				@Override
				public void onDrawn(View chartRef) {
					// The draw listener ignores entries that are no longer the default item.
					if (!PortfolioManager.getDefaultItem().equals(
							entry.getKey()))
						return;

					if (NewsCache.getCommodityNewsList(
							currentSymbol,
							PortfolioManager.cacheBySymbol.get(currentSymbol).realtime
									.getMaxValue()).size() != 0) {
						clearInfoMine();
						return;
					}

					if (entry.realtime.isBit3Flag()
							|| entry.realtime.isBit3Flag()
							|| entry.realtime
									.isBit3Flag()) {

						if (entry.realtime
								.isBit3Flag()
								|| entry.realtime
										.isBit3Flag()
								|| entry.realtime
										.isBit3Flag()) {

							updateInfoMine(entry);
						} else {
							clearInfoMine();
						}

					} else {

						clearInfoMine();
					}
				}
			});
			Log.d("W52_STOCK", "update listener come");
			if (Chart.multiChartMode == true) {
				for (int i = 0; i < conditionItems.length; i++) {
					if (conditionItems[i].checked) {
						if (entry.getKey().compareTo(conditionItems[i].name) == 0
								|| currentKey.compareTo(updateKey) == 0) {

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CommodityRepository securityInfo = CommodityRepository.cache
											.getCommodity(PortfolioManager.getDefaultItem());
									volumeChart.refresh();
									chartView.refresh();
									if (Chart.orientation == 0 && infoMsg != null) {
										if (securityInfo.getMarket() == SecurityType.Warrant) {
											infoMsg.showStock(PortfolioManager.getCurrentItem());
										} else {
											infoMsg.showStock(currentSymbol);
										}

									}
								}
							});
						}
					}
				}
			} else {
				// In single mode, an update for the current item redraws the price and volume
				// charts.
				if (PortfolioManager.getCurrentItem().equals("") == false
						&& PortfolioManager.getCurrentItem().compareTo(
								updateKey) == 0) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							volumeChart.refresh();
							chartView.refresh();
						}
					});
				}
				// An index-symbol update redraws the time chart and pager only when a future is
				// shown and the index is not itself the default item. The market is read from the
				// current default item.
				if (SystemUtils.getIndexSymbol().compareTo(updateKey) == 0
						&& currentKey.compareTo(SystemUtils.getIndexSymbol()) != 0 && CommodityRepository.cache.getCommodity(currentKey).getMarket() == SecurityType.Future) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							infoMsg.timeChart.refresh();
							refreshPager();
						}
					});
				}
				// Updates for the default item redraw the charts and pager in orientation 0 and,
				// under the dialog flag, refresh the tick list.
				if (currentKey.compareTo(updateKey) == 0) {
					if (RealtimeChartFragment.this.getActivity() == null)
						return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (RealtimeChartFragment.this.getActivity() == null)
								return;
							CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

							if (Chart.orientation == 0) {
								volumeChart.refresh();
								chartView.refresh();
								refreshPager();
							}

							if (Quadetec.dialogShown) {
								listAdapter.notifyDataSetChanged();
								int displayIndex = realtimeList.getFirstVisiblePosition();
								// Example: 100 rows with the first visible at 70 leaves 30 rows,
								// more than 24, so a toast reports the new sample time. With the
								// first visible at 80 and no scrolling, the list jumps to row 99.
								if (realtimeList.getCount() - displayIndex > 24) {
									RtSample s = realtimeService.getSamples().get(realtimeList.getCount() - 1);
									ToastHelper.showToast(realtimeList.getContext(), getString(AppResources.StringRes.add_new) + ": " + formatTime(s.getMinute()));
								} else if (!isScrolling) {
									realtimeList.setSelection(realtimeList.getCount() - 1);
								} else {
									RtSample s = realtimeService.getSamples().get(realtimeList.getCount() - 1);
									ToastHelper.showToast(realtimeList.getContext(), getString(AppResources.StringRes.add_new) + ": " + formatTime(s.getMinute()));
								}
							}
							return;
						}
					});

				}
			}
		}
	};

	/**
	 * For the default item in the changed list, installs a draw listener that hides the trial text
	 * for non-futures and otherwise shows or hides it from the entry's flag.
	 */
	private RealtimeQuoteCache.ListListener listListener = new RealtimeQuoteCache.ListListener() {
		@Override
		public void onItemsChanged(List<PortfolioEntry> subscribedList) {
			if (RealtimeChartFragment.this.getActivity() == null)
				return;
			for (int i = 0; i < subscribedList.size(); i++) {
				if (subscribedList.get(i).getKey()
						.equals(PortfolioManager.getDefaultItem())) {
					final PortfolioEntry entry = subscribedList.get(i);
					final String updateKey = entry.getKey();
					final String currentKey = PortfolioManager.getDefaultItem();

					chartView
							.setOnDrawListener(new ChartView.OnDrawListener() {
								@Override
								public void onDrawn(View chartRef) {
									if (!PortfolioManager.getDefaultItem()
											.equals(entry.getKey()))
										return;

									if (CommodityRepository.cache
											.getCommodity(entry.getKey())
											.getMarket() != SecurityType.Future) {
										clearInfoMine();
										return;
									}

									if (entry.realtime.isBit3Flag()
											|| entry.realtime.isBit3Flag()
											|| entry.realtime
													.isBit3Flag()) {

										updateInfoMine(entry);

									} else {

										clearInfoMine();
									}
								}
							});
				}
			}
			return;
		}
	};

	/**
	 * Pages over the views supplied by infoMsg. A view held by another parent is moved into the
	 * pager, and destroyItem keeps views attached, so every view object stays alive across page
	 * changes.
	 */
	public class ChartPagerAdapter extends PagerAdapter {
		List<View> views;

		public ChartPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewGroup parentCard = (ViewGroup) views.get(position).getParent();

			if (parentCard == null) {
				((ViewPager) container).addView(views.get(position));
			} else if (parentCard != container) {
				parentCard.removeView(views.get(position));
				((ViewPager) container).addView(views.get(position));
			}
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so identity is the match.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; refreshPager and setupPager restore the page from
			// preferences.
			return null;
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Saves the selected page to "info_item". Selecting the bid/ask page starts its query once
		 * until pendingReload is cleared. Leaving any other page stops realtime queries once until
		 * refreshQuote clears showTrendLines. Both happen only for items that support realtime,
		 * and the selected dot is then highlighted.
		 */
		@Override
		public void onPageSelected(int index) {
			getActivity().getSharedPreferences("info_item", Context.MODE_PRIVATE).edit()
					.putInt("item", index).commit();
			String symbol = PortfolioManager.getDefaultItem();
			CommodityRepository securityInfo = CommodityRepository.cache
					.getCommodity(symbol);
			// page that needs the bid/ask query
			int futureDetail = Quadetec.isLpcbSource() && securityInfo.getMarket() != SecurityType.Future ? 1 : 3;
			if (isRealtimeSupported()) {
				if (index == futureDetail) {
					if (!FragmentTabActivity.pendingReload) {
						refreshQuote(PortfolioManager.getDefaultItem());
						FragmentTabActivity.pendingReload = true;
					}
				} else {
					if (!FragmentTabActivity.showTrendLines) {
						pauseRealtime();
						Log.d("test", "Stopquery");
						FragmentTabActivity.showTrendLines = true;
					}
				}
			}
			for (int i = 0; i < pageDots.length; i++) {
				if (i == index) {
					pageDots[i]
							.setImageDrawable(getResources()
									.getDrawable(
											AppResources.DrawableRes.menupagebt_down));
				} else {
					pageDots[i]
							.setImageDrawable(getResources()
									.getDrawable(
											AppResources.DrawableRes.menupagebt_up));
				}
			}
		}

	}

	private class NewsQueryCallback implements NewsCache.RefreshListener {
		@Override
		public void onRefresh() {
			// Callbacks after the fragment is detached are ignored.
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(newsQueryTask);
		}
	}

	/**
	 * Skips warrants and, when Taiwan news is enabled, reloads the news markers one second later
	 * so the chart has drawn first.
	 */
	private final Runnable newsQueryTask = new Runnable() {
		@Override
		public void run() {

			if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SecurityType.Warrant) {
				return;
			}

			if (Quadetec.isNewsForTaiwan() == true) {
				Handler myHandler = new Handler();
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadNewsMarkers();
					}
				}, 1000);
			}
		}
	};

	public void subscribeSymbol(String symbol) {
		// Symbols missing from the cache are ignored.
		PortfolioEntry key = PortfolioManager.cacheBySymbol.get(symbol);
		if (key != null) {
			RealtimeQuoteCache.subscribeItem(key);
		}
	}

	/**
	 * Sets the cached entry as the focused item; for markets other than index and future it also
	 * requests a lookup by code and exchange.
	 */
	public void unsubscribeSymbol(String sym) {
		PortfolioEntry key = PortfolioManager.cacheBySymbol.get(sym);
		if (key != null) {
			RealtimeQuoteCache.setFocusedItem(key);
		}

		CommodityRepository securityInfo = CommodityRepository.cache
				.getCommodity(sym);

		if (securityInfo.getMarket() == SecurityType.Index
				|| securityInfo.getMarket() == SecurityType.Future) {
			return;
		}
		CommodityRepository.requestLookup(securityInfo.getCode(),
				securityInfo.getExchange());
	}

	/**
	 * Only stocks and futures support realtime queries, and any item with code "US" is excluded
	 * first.
	 */
	private boolean isRealtimeSupported() {
		CommodityRepository securityInfo = CommodityRepository.cache
				.getCommodity(PortfolioManager.getDefaultItem());
		String code = securityInfo.getCode();
		SecurityType market = securityInfo.getMarket();

		if (code.equals("US")) {
			return false;
		} else if (market == SecurityType.Stock
				|| market == SecurityType.Future) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clearing showTrendLines lets the next page change away stop the query again. Symbols not in
	 * the cache start nothing.
	 */
	private void refreshQuote(String symbol) {
		FragmentTabActivity.showTrendLines = false;
		PortfolioEntry pEntry = PortfolioManager.cacheBySymbol.get(symbol);
		if (pEntry != null) {
			RealtimeQuoteCache.startBidAskQuery(pEntry);
			infoMsg.dataSource.requestData(PortfolioManager.getDefaultItem());
		}
	}

	/**
	 * Resolves the current quote if needed. The LPCB source stops only that quote's bid/ask query,
	 * other sources stop all of them, and pendingReload is cleared so the query can start again.
	 */
	private void pauseRealtime() {
		if (currentQuote == null) {
			currentSymbol = PortfolioManager.getDefaultItem();
			if (!PortfolioManager.cacheBySymbol.containsKey(currentSymbol)) {
				PortfolioManager.setMainIndex(currentSymbol);
			}
			currentQuote = PortfolioManager.cacheBySymbol.get(currentSymbol);
		}
		if (Quadetec.isLpcbSource()) {
			RealtimeQuoteCache.stopBidAskQuery(currentQuote);
		} else {
			RealtimeQuoteCache.stopAllBidAskQuery();
		}
		FragmentTabActivity.pendingReload = false;
	}

	/**
	 * Rebuilds the info views, notifies the adapter and moves to the saved page. A saved index at
	 * or past the view count falls back to 0; for example, saved page 5 with 4 views shows page 0.
	 */
	public void refreshPager() {
		if (infoMsg == null) {
			infoMsg = (InfoMsg) getView().findViewById(
					AppResources.IdRes.realtime_info);
		}
		if (getActivity() == null)
			return;
		infoMsg.setupInfo(getActivity());
		pagerAdapter.notifyDataSetChanged();
		int itemIndex = getActivity().getSharedPreferences("info_item", Context.MODE_PRIVATE).getInt("item", 0);
		if (itemIndex >= infoMsg.getViews().size()) {
			itemIndex = 0;
		}
		infoPager.setCurrentItem(itemIndex);
		for (int i = 0; i < pageDots.length; i++) {
			if (i == itemIndex) {
				pageDots[i].setImageDrawable(getResources().getDrawable(
						AppResources.DrawableRes.menupagebt_down));
			} else {
				pageDots[i].setImageDrawable(getResources().getDrawable(
						AppResources.DrawableRes.menupagebt_up));
			}
		}
		// Sets the selected dot again after the loop, which has already marked it.
		pageDots[itemIndex].setImageDrawable(getResources().getDrawable(
				AppResources.DrawableRes.menupagebt_down));
	}

	/**
	 * Binds the adapter and a new page listener, then restores the saved page with the same
	 * clamping as refreshPager. getActivity is checked only after infoMsg may have been looked up
	 * through getView.
	 */
	public void setupPager() {
		if (infoMsg == null) {
			infoMsg = (InfoMsg) getView().findViewById(
					AppResources.IdRes.realtime_info);
		}
		if (getActivity() == null)
			return;
		infoMsg.setupInfo(getActivity());
		SharedPreferences proficiency = getActivity().getSharedPreferences(
				"info_item", Context.MODE_PRIVATE);

		if (pagerAdapter == null) {
			pagerAdapter = new ChartPagerAdapter(infoMsg.getViews());
		}
		infoPager.setAdapter(pagerAdapter);
		infoPager.setOnPageChangeListener(new PageChangeListener());
		int itemIndex = proficiency.getInt("item", 0);
		if (itemIndex >= infoMsg.getViews().size()) {
			itemIndex = 0;
		}
		infoPager.setCurrentItem(itemIndex);
		for (int i = 0; i < pageDots.length; i++) {
			if (i == itemIndex) {
				pageDots[i].setImageDrawable(getResources().getDrawable(
						AppResources.DrawableRes.menupagebt_down));
			} else {
				pageDots[i].setImageDrawable(getResources().getDrawable(
						AppResources.DrawableRes.menupagebt_up));
			}
		}
		pageDots[itemIndex].setImageDrawable(getResources().getDrawable(
				AppResources.DrawableRes.menupagebt_down));
	}

	/**
	 * Shows as many dots as the market has pages, counting from the six dots. Outside Taiwan it
	 * shows one dot per info view, which must be at most six.
	 */
	public void updatePageDots() {
		if (!Quadetec.isTaiwanMarket()) {
			int size = infoMsg.getViews().size();
			for (int i = 0; i < pageDots.length; i++) {
				pageDots[i].setVisibility(View.GONE);
			}
			for (int i = 0; i < size; i++) {
				pageDots[i].setVisibility(View.VISIBLE);
			}
		} else {
			String symbol = PortfolioManager.getDefaultItem();
			CommodityRepository securityInfo = CommodityRepository.cache.getCommodity(symbol);
			int defaultPages = pageDots.length;
			// With LPCB: market index or forex 2, US/GX stock 3, future with index 5, future
			// without 4, index 1, others 4. Without LPCB: 3, 4, 5, 4, 2 and 5.
			int indexPages = Quadetec.isLpcbSource() ? defaultPages - 4 : defaultPages - 3;
			int stockPages = Quadetec.isLpcbSource() ? defaultPages - 3 : defaultPages - 2;
			int futurePages = defaultPages - 1;
			int futureNoIndexPages = defaultPages - 2;
			int foreignIndexPages = Quadetec.isLpcbSource() ? defaultPages - 5 : defaultPages - 4;
			int indexStartPage = Quadetec.isLpcbSource() ? defaultPages - 2 : defaultPages - 1;
			for (int i = 0; i < pageDots.length; i++) {
				pageDots[i].setVisibility(View.GONE);
			}
			if (securityInfo.getMarket() == SecurityType.MarketIndex || securityInfo.getMarket() == SecurityType.Forex) {
				for (int i = 0; i < indexPages; i++) {
					pageDots[i].setVisibility(View.VISIBLE);
				}
			} else if (securityInfo.getMarket() == SecurityType.Stock && (securityInfo.getCode().equals("US") || securityInfo.getCode().equals("GX"))) {
				for (int i = 0; i < stockPages; i++) {
					pageDots[i].setVisibility(View.VISIBLE);
				}
			} else if (securityInfo.getMarket() == SecurityType.Future && !SystemUtils.getIndexSymbol().equals("")) {
				for (int i = 0; i < futurePages; i++) {
					pageDots[i].setVisibility(View.VISIBLE);
				}
			} else if (securityInfo.getMarket() == SecurityType.Future) {
				for (int i = 0; i < futureNoIndexPages; i++) {
					pageDots[i].setVisibility(View.VISIBLE);
				}
			} else if (securityInfo.getMarket() == SecurityType.Index) {
				for (int i = 0; i < foreignIndexPages; i++) {
					pageDots[i].setVisibility(View.VISIBLE);
				}
			} else {
				for (int i = 0; i < indexStartPage; i++) {
					pageDots[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * On idle, rebinds every visible row with full prices, since getView drew placeholders while
	 * scrolling. Touch and fling both mark scrolling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: { //turn to idle
				isScrolling = false;
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = view.getChildAt(i);
					ViewHolder holder = new ViewHolder();
					holder = (ViewHolder) v.getTag();

					// Child i shows the sample at first + i, where first is the first visible
					// position.
					currentTick = realtimeService.getSamples().get(first + i);
					changeValue = currentTick.getPrice() - referencePrice;
					holder.timeView.setText(formatTime(currentTick.getMinute()));
					holder.priceView.setText(PriceFormatter.formatPrice(currentTick.getRatioA(), isIndex));
					holder.priceView.setTextColor(priceColor(currentTick.getRatioA(), referencePrice));
					holder.highView.setText(PriceFormatter.formatPrice(currentTick.getRatioB(), isIndex));
					holder.highView.setTextColor(priceColor(currentTick.getRatioB(), referencePrice));
					holder.lastView.setText(PriceFormatter.formatPrice(currentTick.getPrice(), isIndex));

					// ~ Highest / Lowest
					if (realtimeService.getHighPrice() == currentTick
							.getPrice()) {
						holder.lastView
								.setTextColor(Color.WHITE);
						holder.lastView
								.setBackgroundColor(Color.RED);
					} else if (realtimeService.getLowPrice() == currentTick
							.getPrice()) {
						holder.lastView
								.setTextColor(Color.WHITE);
						holder.lastView
								.setBackgroundColor(Color.GREEN);
					} else {
						holder.lastView.setTextColor(priceColor(currentTick.getPrice(), referencePrice));
						holder.lastView.setBackgroundColor(Color.argb(0, 255, 255, 255));
					}
					holder.changeView.setText(PriceFormatter.formatChange(changeValue));
					holder.changeView.setTextColor(priceColor(changeValue, 0f));
					holder.volumeView.setText(PriceFormatter.formatDecimal((float) currentTick.getDelta(), 5));
				}
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				isScrolling = true;
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
				isScrolling = true;
				break;
			}
			default:
				break;
		}
	}
}
