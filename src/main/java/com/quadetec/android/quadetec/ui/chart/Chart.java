/*
 * Shows an intraday price chart and volume chart for the default portfolio symbol. It also wires
 * up touch handling, a news-marker overlay and, when Quadetec.dialogShown is set, a scrolling list
 * of realtime ticks. onCreate sizes and binds the views from the display size and rotation, then
 * loads six saved multi-chart slots from a database. onResume picks the current symbol, subscribes
 * it (plus any checked slot symbols) to realtime updates and installs listeners; onPause removes
 * them again. Realtime and news callbacks are posted back with runOnUiThread before touching
 * views. Several fields are static, so their values outlive a single activity instance.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ResumeAwareActivity;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.news.NewsCache;
import com.quadetec.android.quadetec.data.news.NewsRow;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.CommodityInfo;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.InfoMsg;
import com.quadetec.android.quadetec.ui.util.InfoPreferences;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnScrollListener so the tick list can show placeholder rows while it moves and redraw
 * real values once scrolling stops.
 */
public class Chart extends ResumeAwareActivity implements OnScrollListener{
	ChartInfoMineLayout infoMineLayout;
	private int screenWidth;
	private int screenHeight;
	public ArrayList<String> stockCodes = new ArrayList<String>();
	LinearLayout rootLayout;
	ChartView chartView;
	VolumeChartView volumeView;
	ChartListAdapter adapter;
	/**
	 * Six fixed slots; loadConditions overwrites name, label and checked by the slot index stored
	 * in the database, so that index must stay within 0 to 5.
	 */
	public static ConditionItem[] conditions = { new ConditionItem("走勢分析1",
		false), new ConditionItem("走勢分析2", false),
		new ConditionItem("走勢分析3", false),
		new ConditionItem("走勢分析4", false),
		new ConditionItem("走勢分析5", false),
		new ConditionItem("走勢分析6", false) };
	/**
	 * Set by onScrollStateChanged. While true, getView draws placeholder rows, and new ticks raise
	 * a toast instead of moving the list to the end.
	 */
	boolean scrolling;
	ListView listView;
	/**
	 * Recomputed by loadConditions: true when any of the six slots is checked. Switches
	 * updateRealtimeSubscription and the realtime listener to multi-symbol handling.
	 */
	public static boolean multiChartMode = false;
	/**
	 * Toggled by options item 4; while true, onResume also loads daily quotes for the current
	 * stock.
	 */
	public static boolean cdpEnabled = false;
	InfoMsg infoMsg;
	CommodityInfo formPref;
	PortfolioEntry currentStock;
	String currentCode;
	PortfolioEntry[] stocks;
	RealtimeQuoteCache realtimeManager = null;
	List<RtSample> ticks = null;
	/**
	 * Captured once in the ChartListAdapter constructor from the last price. Every row's colour
	 * and its change column are measured against it.
	 */
	float basePrice;
	float change;
	RtSample selectedTick;
	/**
	 * Rotation read in onCreate; ROTATION_0 selects the portrait setup with the info panel and
	 * volume chart shown.
	 */
	public static int orientation = 0;
	/**
	 * Static and created lazily. onStop closes it and sets it to null, and onStart or
	 * loadConditions create it again.
	 */
	private static ChartConditionDb conditionStore;
	private boolean commodityChanged = false;
	boolean showDecimal = false;

	/**
	 * Caches the six TextViews of one list row; stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class RowHolder {
		TextView timeView;
		TextView priceView;
		TextView highView;
		TextView lowView;
		TextView changeView;
		TextView volumeView;
	}

	/**
	 * News refreshes may be reported off the UI thread, so the callback only posts refreshTask to
	 * the UI thread.
	 */
	private class RealtimeUpdateListener implements NewsCache.RefreshListener {

		@Override
		public void onRefresh() {
			runOnUiThread(refreshTask);
		}

	}

	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshInfoMine();
		};
	};

	private void validateConditions() {
		if (conditions.length == 0)
			return;
	}

	/**
	 * The store is opened before super.onCreate, and the screen size is adjusted before any view
	 * is sized, because every chart height below is derived from these values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initConditionStore();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		orientation = display.getOrientation();
		// With the tick list shown, the chart width is reduced by a fixed 322 pixels.
		if (Quadetec.dialogShown)
			screenWidth -= 322;
		if (orientation != Surface.ROTATION_0) {
			screenWidth -= Quadetec.getNoneValue();
		}
		super.onCreate(savedInstanceState);
		validateConditions();
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(ColorPalette.blackColor);
		if (orientation == Surface.ROTATION_0) {// 直的看盤
			setContentView(R.layout.layout_chart);
			chartView = (ChartView) findViewById(R.id.realtime_ChartView);
			infoMsg = (InfoMsg) findViewById(R.id.realtime_info);
			infoMsg.setupInfo(this);
			// 依product的版本做大小的變更
			if (!Quadetec.dialogShown) {
				// Heights scale in whole steps of 480 pixels because of integer division. For
				// example, 800/480 = 1 gives 205 pixels and 960/480 = 2 gives 410, while a height
				// below 480 yields 0.
				chartView.showChart(screenWidth, ((screenHeight / 480) * 205));
			} else
				chartView.showChart(screenWidth, ((screenHeight / 480) * 280));
			volumeView = (VolumeChartView) findViewById(R.id.realtime_VolumeView);
			volumeView.bindChart(chartView, screenWidth,
					((screenHeight / 480) * 85), infoMsg);
			touchView tv = (touchView) findViewById(R.id.realtime_touchView);
			tv.bindCharts(chartView, volumeView, false);
			CommodityUpDownView upDownView = (CommodityUpDownView) findViewById(R.id.upDownView);
			// Choosing another commodity sets commodityChanged and calls onResume directly. This
			// reruns subscription, the info panel and the list for the new default symbol, and
			// shows the selection toast.
			upDownView
					.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {

						@Override
						public void onCommodityChanged() {
							commodityChanged = true;
							Chart.this.onResume();
						}
					});

		} else {
			setContentView(R.layout.layout_chart);
			LinearLayout.LayoutParams newlayout_params = new LinearLayout.LayoutParams(
					screenWidth, 220);
			newlayout_params.leftMargin = 1;
			newlayout_params.topMargin = 1;
			newlayout_params.bottomMargin = 0;

			infoMsg = (InfoMsg) findViewById(R.id.realtime_info);
			infoMsg.setVisibility(View.GONE);
			chartView = (ChartView) findViewById(R.id.realtime_ChartView);
			chartView.showChart(screenWidth, 220);
			volumeView = (VolumeChartView) findViewById(R.id.realtime_VolumeView);
			volumeView.bindChart(chartView, screenWidth, 0, infoMsg);
			volumeView.setVisibility(View.GONE);
			touchView tv = (touchView) findViewById(R.id.realtime_touchView);
			tv.bindCharts(chartView, volumeView, true);

			CommodityUpDownView upDownView = (CommodityUpDownView) findViewById(R.id.upDownView);
			upDownView
					.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {

						@Override
						public void onCommodityChanged() {
							commodityChanged = true;
							Chart.this.onResume();
						}
					});
		}

		// Set up info/mine overlay and load conditions
		infoMineLayout = (ChartInfoMineLayout) findViewById(R.id.realtime_InfoMine);
		infoMineLayout.attachChart(chartView);
		// The list view is looked up only in dialog mode; onResume and the realtime listener touch
		// listView only under the same flag.
		if (Quadetec.dialogShown)
			listView = (ListView) findViewById(R.id.realtimelist_ListView01);

		loadConditions();

		formPref = new CommodityInfo();

		// For trend products in the state where TabFragment.dayNightFlag is true, the containers
		// turn black. The chart area gets height 0 with weight 1 so it fills the remaining space.
		if (Quadetec.isTrendProduct()) {

			LinearLayout ll_chartLayout = (LinearLayout) findViewById(R.id.ll_chartLayout);
			LinearLayout ll_all_charts = (LinearLayout) findViewById(R.id.ll_all_charts);
			LinearLayout ll_realtime_chart = (LinearLayout) findViewById(R.id.realtime_chart);
			RelativeLayout rl_all_charts = (RelativeLayout) findViewById(R.id.rl_all_charts);
			if (TabFragment.dayNightFlag) {
				ll_chartLayout.setBackgroundColor(Color.BLACK);
				ll_all_charts.setBackgroundColor(Color.BLACK);
				ll_realtime_chart.setBackgroundColor(Color.BLACK);
				infoMineLayout.setBackgroundColor(Color.BLACK);
				LinearLayout.LayoutParams ll_all_charts_params = null;
				ll_all_charts_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				ll_all_charts_params.setMargins(0, 0, 0, 0);
				rl_all_charts.setLayoutParams(ll_all_charts_params);
			}
		}
	}

	/**
	 * Reopens the condition store, since onStop closed it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initConditionStore();
	}

	private static void initConditionStore() {
		if (conditionStore == null) {
			conditionStore = new ChartConditionDb(Quadetec.appContext(),
					"mutiChartCondition");
		}
	}

	/**
	 * In multi-chart mode the first pass counts checked slots whose symbol is cached, and the
	 * array gets one extra entry. The second pass fills entries in slot order under the same test,
	 * and the last entry is always the default symbol. Example: slots 0 and 3 checked and cached,
	 * slot 5 checked but not cached gives validItems 2 and the array [slot0, slot3, default].
	 * Otherwise only the default symbol is subscribed.
	 */
	public void updateRealtimeSubscription() {
		if (multiChartMode) {
			int validItems = 0;
			for (int i = 0; i < conditions.length; ++i)
				if (PortfolioManager.cacheBySymbol
						.containsKey(conditions[i].name)
						&& conditions[i].checked)
					++validItems;
			stocks = new PortfolioEntry[validItems + 1];
			int stockCount = 0;
			for (int i = 0; i < conditions.length; ++i) {
				if (conditions[i].checked) {
					if (PortfolioManager.cacheBySymbol
							.containsKey(conditions[i].name)) {
						stocks[stockCount] = PortfolioManager.cacheBySymbol
								.get(conditions[i].name);
						++stockCount;
					}
				}
			}
			stocks[validItems] = PortfolioManager.cacheBySymbol
					.get(PortfolioManager.getDefaultSymbol());
			RealtimeQuoteCache.subscribeItems(stocks, 0);
		} else {
			RealtimeQuoteCache
					.subscribeItem(PortfolioManager.cacheBySymbol
							.get(PortfolioManager.getDefaultSymbol()));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Old news markers are cleared and the news listener detached before a possibly different
		// symbol is loaded.
		clearInfoMine();
		PortfolioManager.releaseDefaultItem();
		currentCode = PortfolioManager.getDefaultSymbol();
		// An uncached default symbol is first made the main index. If it is still missing
		// afterwards, the info panel is blanked and the method returns before any subscription or
		// listener is installed.
		if (!PortfolioManager.cacheBySymbol.containsKey(currentCode))
			PortfolioManager.setMainIndex(currentCode);
		currentStock = PortfolioManager.cacheBySymbol.get(currentCode);
		PortfolioManager.releaseDefaultItem();
		ChartView.hidePriceTag = false;
		if (!PortfolioManager.cacheBySymbol.containsKey(currentCode)) {
			if (infoMsg != null)
				infoMsg.showStock((String) null);
			return;
		}
		if (cdpEnabled) {
			QuoteCache.load(QuoteCache.Period.DAILY,
					new PortfolioEntry[] { currentStock });
		}

		// The toast appears only after a change made through the up/down view, and the flag is
		// reset so a normal resume shows nothing.
		if (commodityChanged) {
			ToastHelper.showToast(this, getResources().getString(R.string.select)
					+ ":" + currentStock.getKey() + " "
					+ currentStock.getDisplayName());
			commodityChanged = false;
		}

		updateRealtimeSubscription();
		// The same listener receives both realtime item updates and quote-cache ticks; onPause
		// clears both.
		RealtimeQuoteCache.setUpdateListener(realtimeListener);
		QuoteCache.setTickListener(realtimeListener);

		if (orientation == Surface.ROTATION_0 && infoMsg != null) {
			infoMsg.showStock(currentCode);
		}
		// Tick-list setup: index-type symbols show decimals. A fresh adapter reads the current
		// stock's realtime samples, and setSelection(getCount()) moves the list to its newest row.
		if (Quadetec.dialogShown
				&& PortfolioManager.cacheBySymbol
						.containsKey(currentCode)) {
			CommodityRepository data = CommodityRepository.cache
					.getCommodity(currentCode);
			if (data != null
					&& (data.getMarket() == SystemUtils.SecurityType.Index || data
							.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
				showDecimal = true;// 顯示小數點
			}
			realtimeManager = currentStock.realtime;
			listView.setOnScrollListener(this);
			adapter = new ChartListAdapter(this);
			listView.setAdapter(adapter);
			listView.setSelection(listView.getCount());
			adapter.notifyDataSetChanged();
		}
		applyFormPref();
		// The news refresh runs on a new thread using copies of the stock and code taken now.
		// Afterwards it sets currentStock and currentCode to null, but only if currentStock is
		// still that same stock.
		if (ProductConfig.getInstance().getFlagL()) {
			NewsCache.setRefreshListener(new RealtimeUpdateListener());
			final PortfolioEntry refreshStock = currentStock;
			final String refreshCode = currentCode;
			new Thread(new Runnable() {
				public void run() {
					if (refreshStock != null) {
						NewsCache.refreshCommodity(refreshStock, refreshCode);
						if (currentStock == refreshStock) {
							currentStock = null;
							currentCode = null;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Mirrors onResume: drops both listeners, every realtime subscription and the news listener,
	 * resets realtime quotes, then saves the info panel's settings.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		RealtimeQuoteCache.setUpdateListener((RealtimeQuoteCache.ItemUpdateListener) null);
		RealtimeQuoteCache.clearAllSubscriptions();
		QuoteCache.setTickListener((RealtimeQuoteCache.ItemUpdateListener) null);
		QuoteCache.resetRealtime();

		NewsCache.setRefreshListener((NewsCache.RefreshListener) null);
		ChartView.hidePriceTag = false;
		saveFormPref();
	}

	// 繪製重大訊息到lineChart上
	private void refreshInfoMine() {
		boolean shouldRedraw = false;
		String commodity = PortfolioManager.getDefaultSymbol();
		List<NewsRow> newsList = NewsCache.getCommodityNewsList(commodity,
				PortfolioManager.cacheBySymbol.get(commodity)
						.getPortfolioIndex());

		Iterator<NewsRow> iterator = newsList.iterator();
		while (iterator.hasNext()) {
			NewsRow row = iterator.next();

			int unitTime = row.getTime();
			int serialNo = row.getSerialNo();
			shouldRedraw |= infoMineLayout.addPoint(serialNo, unitTime);
		}

		if (shouldRedraw)// 重繪
			bindInfoMine();
	}

	/**
	 * Called from the data side, so all view work is posted with runOnUiThread. In multi-chart
	 * mode an update to the default symbol matches every checked slot, so with three checked slots
	 * three identical redraws are posted. In single mode only the default symbol redraws.
	 */
	private RealtimeQuoteCache.ItemUpdateListener realtimeListener = new RealtimeQuoteCache.ItemUpdateListener() {
		public void onItemUpdated(PortfolioEntry stock) {
			String key = stock.getKey();
			String currentKey = PortfolioManager.getDefaultSymbol();
			if (multiChartMode) {
				for (int i = 0; i < conditions.length; ++i) {
					if (conditions[i].checked
							&& (stock.getKey().compareTo(conditions[i].name) == 0 || (currentKey
									.compareTo(key) == 0))) {
						runOnUiThread(new Runnable() {
							public void run() {
								volumeView.refresh();
								chartView.refresh();
								if (orientation == Surface.ROTATION_0 && infoMsg != null)
									infoMsg.showStock(PortfolioManager
											.getDefaultSymbol());
							}
						});
					}

				}
			} else if (currentKey.compareTo(key) == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						volumeView.refresh();
						chartView.refresh();
						if (orientation == Surface.ROTATION_0) {
							infoMsg.showStock(PortfolioManager
									.getDefaultSymbol());
						}
						// More than 24 rows between the first visible row and the end means the
						// user is viewing older ticks. For example, count 100 with first visible
						// 70 gives 30, so only a toast with the newest tick's time appears.
						// Otherwise the list jumps to the last row unless a scroll is in progress.
						if (Quadetec.dialogShown) {
							adapter.notifyDataSetChanged();
							int lv = listView.getFirstVisiblePosition();
							int count = listView.getCount();
							if (count - lv > 24) {
								RtSample tick = realtimeManager.getSamples()
										.get(listView.getCount() - 1);
								ToastHelper
										.showToast(
												listView.getContext(),
												getString(R.string.add_new)
														+ ": "
														+ formatTime(tick
																.getMinute()));
							} else {
								if (!scrolling) {
									listView.setSelection(listView.getCount() - 1);
								} else {
									RtSample tick = realtimeManager.getSamples()
											.get(listView.getCount() - 1);
									ToastHelper
											.showToast(
													listView.getContext(),
													getString(R.string.add_new)
															+ ": "
															+ formatTime(tick
																	.getMinute()));
								}
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Looks up the overlay view again by id after new points were added.
	 */
	private void bindInfoMine() {
		infoMineLayout = (ChartInfoMineLayout) findViewById(R.id.realtime_InfoMine);
	}

	/**
	 * Detaching the news listener first means points are only added again after onResume registers
	 * a new one.
	 */
	private void clearInfoMine() {
		NewsCache.setRefreshListener((NewsCache.RefreshListener) null);
		if (infoMineLayout != null) {
			infoMineLayout.clearPoints();
			infoMineLayout.removeAllViews();
		}
	}

	/**
	 * Stores the info panel's type, channel and display type together with the default symbol;
	 * nothing is saved if there is no info panel.
	 */
	private void saveFormPref() {
		if (infoMsg != null) {
			formPref.setAll(infoMsg.getTypeNumber(), infoMsg
					.getChannelNumber(), infoMsg.getShowTypeID(),
					PortfolioManager.getDefaultSymbol());

			InfoPreferences.save(formPref);
		}

	}

	/**
	 * Reloads saved preferences and applies them only when a non-empty commodity was stored,
	 * reusing the single formPref object.
	 */
	private void applyFormPref() {
		InfoPreferences.load(this);
		if (formPref != null && infoMsg != null
				&& InfoPreferences.getCommodity().compareTo("") != 0) {
			formPref.setAll(InfoPreferences.getTypeNumber(), InfoPreferences
					.getChannelNumber(), InfoPreferences.getShowTypeId(),
					InfoPreferences.getCommodity());
			infoMsg.setFormPref(formPref);
		}
	}

	/**
	 * Closing the static store here is why onStart and loadConditions reopen it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (conditionStore != null) {
			conditionStore.close();
			conditionStore = null;
		}
	}

	/**
	 * Item ids match those added in onCreateOptionsMenu. Item 1 is enabled only for stocks. Item 4
	 * is disabled in multi-chart mode and otherwise titled by cdpEnabled. Item 5 is visible only
	 * in portrait.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (chartView.mainData.getSymbolType() == SystemUtils.SecurityType.Stock) {
			menu.findItem(1).setEnabled(true);
		} else
			menu.findItem(1).setEnabled(false);

		if (multiChartMode == true) {
			menu.findItem(4).setEnabled(false);
		} else {
			menu.findItem(4).setEnabled(true);
			if (cdpEnabled == true)
				menu.findItem(4).setTitle(
						getString(R.string.Chart_Menu_CDP_close));
			else
				menu.findItem(4).setTitle(
						getString(R.string.Chart_Menu_CDP_open));
		}
		menu.findItem(5).setVisible(orientation == Surface.ROTATION_0 ? true : false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Ids 0 to 5 are fixed and each item's order equals its id, so item 3 is listed before item 4
	 * even though it is added later. Item 0 exists only outside dialog mode.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (!Quadetec.dialogShown) {
			menu.add(0, 0, 0, getString(R.string.Chart_Menu_list));
		}
		menu.add(0, 1, 1, getString(R.string.Chart_Menu_count));
		menu.add(0, 2, 2, getString(R.string.Chart_Menu_MutiChart));
		if (cdpEnabled == true)
			menu.add(0, 4, 4, getString(R.string.Chart_Menu_CDP_close));
		else
			menu.add(0, 4, 4, getString(R.string.Chart_Menu_CDP_open));
		menu.add(0, 3, 3, getString(R.string.Chart_Menu_changeCommodity));
		// 切換訊息畫面
		menu.add(0, 5, 5, getString(R.string.changePageForInfoMsg));
		menu.findItem(5).setIcon(android.R.drawable.ic_menu_directions);
		return true;
	}

	/**
	 * Only items 0, 4 and 5 act here; other ids return true with no effect. Item 4 flips
	 * cdpEnabled, loads daily quotes for the default symbol whichever way it flipped, and redraws.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = null;
		ProductConfig config = null;
		switch (item.getItemId()) {
		case 0:
			if (!Quadetec.dialogShown) {
				config = ProductConfig.getInstance();
				if (config.isRealtimeListEnabled()) {
					intent = new Intent();
					intent.setClass(this, RealtimeList.class);
					startActivity(intent);
				}
			}
			break;

		case 4:
			cdpEnabled = !cdpEnabled;
			QuoteCache.load(QuoteCache.Period.DAILY,
					new PortfolioEntry[] { PortfolioManager.cacheBySymbol
							.get(PortfolioManager.getDefaultSymbol()) });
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
	 * Rows are read by column position as symbol, label, checked flag and slot index. A result
	 * without exactly four columns causes the whole table to be deleted and treated as empty.
	 * Checked rows whose commodity is known but not yet cached are placed into their portfolio
	 * slot.
	 */
	public void loadConditions() {
		initConditionStore();

		Cursor c = conditionStore.queryConditions("MutiChartCondition");

		if (!(c.getColumnCount() == 4)) {
			c.close();
			conditionStore.deleteWhere("MutiChartCondition", null);
			c = null;
		}
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int conditionId = c.getInt(3);

				String symbol = c.getString(0);
				Chart.conditions[conditionId].name = symbol;
				Chart.conditions[conditionId].label = c.getString(1);

				if (c.getInt(2) == 0) {
					Chart.conditions[conditionId].checked = false;
				} else {
					Chart.conditions[conditionId].checked = true;
					if (CommodityRepository.cache.hasCommodity(symbol)) {
						if (!PortfolioManager.cacheBySymbol
								.containsKey(symbol))
							PortfolioManager.setSlotSymbol(conditionId, symbol);
					}
				}

				c.moveToNext();
			}
		}
		// Recomputed over all six slots; slots with no stored row keep their previous static
		// values.
		multiChartMode = false;
		for (int i = 0; i < conditions.length; i++) {
			if (conditions[i].checked)
				multiChartMode = true;

		}
		if (c != null)
			c.close();
	}

	/**
	 * Splits minutes into hour and two-digit minute without padding the hour. For example, 540
	 * gives "9:00" and 605 gives 10 and 5, so "10:05".
	 */
	private String formatTime(int mod) {
		// mod has units of minutes, with 540 representing 9:00 AM
		Integer hour = mod / 60;
		Integer minute = mod % 60;
		Integer minuteTens = minute / 10;
		Integer minuteOnes = minute % 10;
		return hour.toString() + ":" + minuteTens.toString()
				+ minuteOnes.toString();
	}

	/**
	 * Zero or equal-to-base prices get the neutral colour; prices above the base are red
	 * (0xffff0000) and prices below are green (0xff00ff00).
	 */
	private int priceColor(float price, float basePrice) {
		if (price == 0)
			return ColorPalette.neutralColorAlt;
		else if (price > basePrice)
			return 0xffff0000;
		else if (price < basePrice)
			return 0xff00ff00;
		else
			return ColorPalette.neutralColorAlt;
	}

	/**
	 * One row per realtime sample of realtimeManager, which onResume must set before constructing
	 * the adapter.
	 */
	public class ChartListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ChartListAdapter(Context context) {
			basePrice = realtimeManager.getLastPrice();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return realtimeManager.getSamples().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holds realtimeManager's monitor while samples and high/low prices are read,
			// excluding other code that synchronizes on the same object.
			synchronized (realtimeManager) {
				RowHolder row = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.realtimelistitem,
							null);
					row = new RowHolder();
					row.timeView = (TextView) convertView
							.findViewById(R.id.realtimelist_TextView01);
					row.priceView = (TextView) convertView
							.findViewById(R.id.realtimelist_TextView02);
					row.highView = (TextView) convertView
							.findViewById(R.id.realtimelist_TextView03);
					row.lowView = (TextView) convertView
							.findViewById(R.id.realtimelist_TextView04);
					row.changeView = (TextView) convertView
							.findViewById(R.id.realtimelist_TextView05);
					row.volumeView = (TextView) convertView
							.findViewById(R.id.realtimelist_TextView06);
					convertView.setTag(row);
				} else {
					row = (RowHolder) convertView.getTag();
				}
				selectedTick = realtimeManager.getSamples().get(position);
				// Column mapping as coded: priceView shows ratioA, highView shows ratioB and
				// lowView shows the trade price. The change column is price minus basePrice.
				if (!scrolling) {
					change = selectedTick.getPrice() - basePrice;

					row.timeView.setText(formatTime(selectedTick.getMinute()));// time
					row.priceView
							.setText(PriceFormatter.format(selectedTick
									.getRatioA(), showDecimal));
					row.priceView.setTextColor(priceColor(selectedTick
							.getRatioA(), basePrice));
					row.highView
							.setText(PriceFormatter
									.format(selectedTick.getRatioB(), showDecimal));
					row.highView.setTextColor(priceColor(selectedTick
							.getRatioB(), basePrice));
					row.lowView.setText(PriceFormatter.format(selectedTick
							.getPrice(), showDecimal));// 價格
					// 漲跌顏色
					if (realtimeManager.getHighPrice() == selectedTick
							.getPrice()) {
						row.lowView.setTextColor(0xffffFFFF);
						row.lowView.setBackgroundColor(0xffFF0000);
					} else if (realtimeManager.getLowPrice() == selectedTick
							.getPrice()) {
						row.lowView.setTextColor(0xffffFFFF);
						row.lowView.setBackgroundColor(0xff00FF00);
					} else {
						row.lowView.setTextColor(priceColor(selectedTick
								.getPrice(), basePrice));
						row.lowView.setBackgroundColor(Color.argb(0, 255, 255,
								255));
					}

					row.changeView
							.setText(PriceFormatter.format(change));// 漲跌點
					row.changeView.setTextColor(priceColor(change, 0.f));
					// The volume column formats the sample's delta, passing 5 as the second
					// argument.
					row.volumeView.setText(PriceFormatter
							.format((float) selectedTick.getDelta(),
									5));// 成交量
				} else {

					// While scrolling only the time is filled in; the other cells are blanked and
					// highView shows the loading text, to be replaced once scrolling stops.
					row.timeView.setText(formatTime(selectedTick.getMinute()));// time

					row.priceView.setText("");
					row.highView.setText(getString(R.string.loading));
					row.highView.setTextColor(ColorPalette.neutralColorAlt);
					row.lowView.setText("");
					row.lowView.setBackgroundColor(Color.TRANSPARENT);

					row.changeView.setText("");
					row.volumeView.setText("");
				}

				return convertView;
			}
		}

	}

	/**
	 * Fling and touch scrolling set scrolling; on idle, every visible child is redrawn with the
	 * same values and colours as getView. Child i is assumed to hold sample firstVisiblePosition +
	 * i.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			scrolling = true;
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling = true;
			break;

		case OnScrollListener.SCROLL_STATE_IDLE:
			scrolling = false;
			int lv = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				View row = view.getChildAt(i);
				RowHolder rowx = new RowHolder();
				rowx = (RowHolder) row.getTag();
				selectedTick = realtimeManager.getSamples().get(lv + i);
				change = selectedTick.getPrice() - basePrice;

				rowx.timeView.setText(formatTime(selectedTick.getMinute()));// time
				rowx.priceView.setText(PriceFormatter.format(selectedTick
						.getRatioA(), showDecimal));
				rowx.priceView.setTextColor(priceColor(selectedTick.getRatioA(),
						basePrice));
				rowx.highView.setText(PriceFormatter.format(selectedTick
						.getRatioB(), showDecimal));
				rowx.highView.setTextColor(priceColor(
						selectedTick.getRatioB(), basePrice));
				rowx.lowView.setText(PriceFormatter.format(
						selectedTick.getPrice(), showDecimal));// 價格
				// 漲跌顏色
				if (realtimeManager.getHighPrice() == selectedTick.getPrice()) {
					rowx.lowView.setTextColor(0xffffFFFF);
					rowx.lowView.setBackgroundColor(0xffFF0000);
				} else if (realtimeManager.getLowPrice() == selectedTick
						.getPrice()) {
					rowx.lowView.setTextColor(0xffffFFFF);
					rowx.lowView.setBackgroundColor(0xff00FF00);
				} else {
					rowx.lowView.setTextColor(priceColor(selectedTick.getPrice(),
							basePrice));
					rowx.lowView.setBackgroundColor(Color.argb(0, 255, 255,
							255));
				}
				rowx.changeView.setText(PriceFormatter.format(change));// 漲跌點
				rowx.changeView.setTextColor(priceColor(change, 0.f));
				rowx.volumeView.setText(PriceFormatter.format((float) selectedTick
						.getDelta(), 5));// 成交量
			}
			break;
		}
	}


	/**
	 * Left empty; only scroll-state changes matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
