/*
 * Lists portfolio stocks whose candlestick-pattern signals fit the chosen long or short direction,
 * and gives each row a horizontal strip of pattern icons. onCreate builds the views and calls
 * initData, which first waits for daily quotes of alerted symbols and then creates two loader
 * threads through startLoaderThreads; the liveMode flag decides which of them does any work.
 * Either path builds chartItems, fills signalItems sorted by portfolio 99's symbol order, and then
 * on the UI thread filters them into visibleItems and refreshes the adapter. ChartAdapter builds
 * each row's strip in an AsyncTask and caches it in sessionViews, which it shares under lock with
 * the PatternScreener listener; the listener nulls an entry so that row is rebuilt.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.PatternScreener;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Eod_Action_Activity extends ParentActivity {

	MainButton longButton;
	MainButton shortButton;
	ListView listView;
	TextView hintText;
	FontFitTextView timeText;
	MainButton changeButton;
	MainButton adButton;
	/**
	 * Long shows signal types 1 and 3; Short shows types 2 and 3 (see buildVisibleItems).
	 */
	TradeMode mode = TradeMode.Long;
	/**
	 * Number of pattern indices per direction in buildChartItems; each index adds four chartItems
	 * entries, so 12 gives 48 keys.
	 */
	int itemCount = 12;
	QuoteCache.Period period = QuoteCache.Period.DAILY;
	KlineStore screenerLoader;
	/**
	 * Key-to-icon-data table such as "typed_long_3" or "custom_short_0", searched by
	 * addToActionList.
	 */
	List<NamedValue> chartItems;
	ChartAdapter adapter;
	/**
	 * Every loaded row; visibleItems holds the subset for the current mode, and a visibleItems
	 * index equals the adapter position and the sessionViews index.
	 */
	List<SignalItem> signalItems;
	List<SignalItem> visibleItems;
	/**
	 * Scratch reference set to a new map for each row the in-session thread adds to patternRows.
	 */
	HashMap<String, String> currentRow;
	/**
	 * Symbols of portfolio 99; signalItems are sorted by their position in this list.
	 */
	List<String> sortOrder;
	/**
	 * Cached icon strip per visible row, reallocated by buildVisibleItems; a null entry means the
	 * strip is not built yet or was invalidated by an update.
	 */
	LinearLayout[] sessionViews;
	Context context;
	WatchListNotifyStore watchlistStore;
	CandlestickData candlestickData;
	SecondFloorButton sessionButton;
	/**
	 * 0 while the button shows the in-session label, so the next toggle switches to
	 * previous-session mode; 1 for the reverse.
	 */
	int sessionState = 0;
	/**
	 * Static rows filled by the in-session thread and read by loadSignalItems(true); each map has
	 * "id", "type" and "value" keys.
	 */
	public static List<HashMap<String, String>> patternRows;
	/**
	 * Guards sessionViews entries between the screener listener and getView.
	 */
	Object lock = new Object();
	Thread offSessionThread;
	Thread inSessionThread;

	/**
	 * Symbols of the current portfolio; readyStocks and waitingStocks get the entries whose symbol
	 * has an alert, and waitingStocks shrinks as their quotes arrive.
	 */
	private List<String> pendingCodes = new ArrayList<String>();
	private List<PortfolioEntry> readyStocks = new ArrayList<PortfolioEntry>();
	private List<PortfolioEntry> waitingStocks = new ArrayList<PortfolioEntry>();
	ResponsiveProgressDialog loadingDialog;
	/**
	 * True lets the in-session thread compute patterns; false lets the off-session thread load
	 * stored results instead.
	 */
	boolean liveMode = true;
	/**
	 * True once a screener update has started; onFinished clears it, which disarms the 60-second
	 * timeout in the off-session thread.
	 */
	private boolean hasResults;

	/**
	 * Wires up the views and listeners, shows the loading dialog and starts initData; the dialog
	 * stays up until a loader thread's UI runnable cancels it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(AppResources.LayoutRes.candlestick_quick_activity);
		changeButton = (MainButton) findViewById(AppResources.IdRes.bt_change);
		timeText = (FontFitTextView) findViewById(AppResources.IdRes.time_textView);
		changeButton.setVisibility(View.GONE);
		timeText.setVisibility(View.GONE);

		TitleBar titleBar = (TitleBar) findViewById(AppResources.IdRes.title);
		titleBar.setIsHomeIconVisable(false);
		titleBar.setQuestionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The help page URL depends on the product, with the app id placed in the path
				// otherwise.
				data.putString("title_bdkey",
						getString(AppResources.StringRes.EOD_Action_Check));
				if (Quadetec.isPatternTraderFsProduct()) {
					data.putString("url",
							"http://www.vendor.example/app/twcharttrade/edu/5.html");
				} else {
					data.putString("url", "http://www.vendor.example/app/"
							+ Client.getAppId() + "/edu/5.html");
				}
				Intent intent = new Intent();
				intent.putExtras(data);
				intent.setClass(context, ExplanationActivity.class);
				context.startActivity(intent);
			}
		});

		longButton = (MainButton) findViewById(AppResources.IdRes.bt_more);
		shortButton = (MainButton) findViewById(AppResources.IdRes.bt_zero);
		hintText = (TextView) findViewById(AppResources.IdRes.TextView01);
		listView = (ListView) findViewById(AppResources.IdRes.listView1);
		adButton = (MainButton) findViewById(AppResources.IdRes.bt_adsetting);
		sessionButton = (SecondFloorButton) findViewById(AppResources.IdRes.setting_button);
		sessionButton.setText(AppResources.StringRes.Kline_In_session);
		sessionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSession();
			}
		});

		// Both buttons share one listener type, which tells them apart by view id.
		longButton.setOnClickListener(new ModeClickListener());
		shortButton.setOnClickListener(new ModeClickListener());
		updateModeButtons();

		longButton.setText(getResources().getString(
				AppResources.StringRes.Q98K_Long));
		shortButton.setText(getResources().getString(
				AppResources.StringRes.Q98K_Short));

		watchlistStore = new WatchListNotifyStore(context,
				"db_NotifyAndAlertCondition");
		adButton.setVisibility(View.GONE);

		showLoadingDialog();

		candlestickData = new CandlestickData(this);
		screenerLoader = new KlineStore(this);
		signalItems = new ArrayList<SignalItem>();
		visibleItems = new ArrayList<SignalItem>();
		hintText.setText(getResources().getString(
				AppResources.StringRes.EOD_Action_Check));
		adapter = new ChartAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View clickView,
					int clickIndex, long arg3) {
				// The check keeps the click position inside visibleItems.
				if (clickIndex < visibleItems.size()) {

					// Makes this stock the default item, clears the "tred_compard_flag" preference
					// and opens the tab screen at location "1:2".
					PortfolioManager.setDefaultItem(visibleItems.get(
							clickIndex).getId());
					SharedPreferences prefs = context.getSharedPreferences(
							"tabfragment", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("tred_compard_flag", false);
					edit.commit();
					Bundle data = new Bundle();
					data.putString("Location", "1:2");
					Intent tredChartActivity = new Intent();
					tredChartActivity.setClass(context,
							FragmentTabActivity.class);
					tredChartActivity.putExtras(data);
					startActivity(tredChartActivity);
				}
			}
		});
		Calendar.getInstance();
		// The listener is registered before initData so updates started from it are delivered
		// here.
		PatternScreener.setListener(updateListener);
		initData();

	}

	/**
	 * Re-registers the listener and reopens the two stores that onPause released.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PatternScreener.setListener(updateListener);
		candlestickData.initialize(this);
		screenerLoader.initDatabase(this);
	}

	/**
	 * Detaching the listener keeps screener updates from reaching this screen while it is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PatternScreener.setListener(null);
		candlestickData.release();
		screenerLoader.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the last awaited quote arrives, onDataUpdated clears this listener itself, so it is
		// cleared here only while quotes are still outstanding.
		if (!waitingStocks.isEmpty()) {
			QuoteCache.setListener(null);
		}
		clearChartViews();
		if (chartItems != null) {
			chartItems.clear();
			chartItems = null;
		}
	}

	/**
	 * Returns true when an update is already running or was just started, and false when not
	 * logged in or no stocks are due. With fromCache false, each signalItem whose id matches a due
	 * stock is flagged loading, so its row shows a progress bar until onPatternUpdated or the
	 * timeout clears it. For example, due codes A and B with only A in signalItems flag only A.
	 */
	private boolean loadScreenerResults(boolean fromCache) {
		if (Client.isLoggedIn() == false) {
			return false;
		}
		if (PatternScreener.isRunning()) {
			return true;
		}

		int lastTradeAt = AlertScreener.getTodayDate();
		List<PatternScreener.StockItem> stocks = AlertScreener.getStockItems(lastTradeAt,
				AlertScreener.SearchType.PATTERN);

		// mark the stocks about to be updated as loading
		if (!fromCache) {
			// Only the first signalItem matching each code is flagged.
			for (int i = 0; i < stocks.size(); i += 1) {
				for (int r = 0; r < signalItems.size(); r += 1) {
					if (signalItems.get(r).getId().equals(stocks.get(i).getCode())) {
						(signalItems.get(r)).setLoading(true);
						break;
					}
				}
			}
		}

		if (stocks.size() > 0) {
			// start update
			PatternScreener.setListener(updateListener);
			// Today's date is passed as the last trade date for the update.
			PatternScreener.startUpdate(this, period, stocks, lastTradeAt);
			stocks.clear();
			return true;
		} else {
			stocks.clear();
			return false;
		}
	}

	/**
	 * Receives per-stock pattern results from PatternScreener and writes them into the matching
	 * rows.
	 */
	private PatternScreener.UpdateListener updateListener = new PatternScreener.UpdateListener() {

		@Override
		public void onPatternUpdated(String code, String value) {
			// Index of the updated stock in visibleItems, or -1 when it is not shown in the
			// current mode.
			int offset = -1;

			// update signalItems
			for (int r = 0; r < signalItems.size(); r++) {
				if (signalItems.get(r).getId().equals(code)) {
					(signalItems.get(r)).setValues(getActionType(value));
					(signalItems.get(r)).setLoading((false));
					break;
				}
			}

			// update visibleItems
			for (int r = 0; r < visibleItems.size(); r += 1) {
				if (visibleItems.get(r).getId().equals(code)) {
					(visibleItems.get(r)).setValues(getActionType(value));
					(visibleItems.get(r)).setLoading((false));
					offset = r;
					break;
				}
			}

			// Nulling the cached strip makes the next getView start a ChartLoadTask for the new
			// values.
			if (offset != -1) {
				synchronized (lock) {
					sessionViews[offset] = null;
				}

				// Only in off-session mode does each update redraw the list at once, posted
				// through runOnUiThread.
				if (!liveMode) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}

		}

		@Override
		public void onBusy() {
		}

		@Override
		public void onFinished() {
			// Clearing hasResults makes the pending 60-second timeout do nothing.
			hasResults = false;
			PatternScreener.reset();
		}
	};

	/**
	 * Called on a mode change; buildVisibleItems allocates a new sessionViews array, so every
	 * strip is rebuilt.
	 */
	private void refreshAll() {
		updateModeButtons();
		clearChartViews();
		buildVisibleItems();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empties each cached strip container but leaves the entries in the array; it does nothing
	 * before the first buildVisibleItems.
	 */
	private void clearChartViews() {
		if (sessionViews != null) {
			for (int i = 0; i < sessionViews.length; i += 1) {
				if (sessionViews[i] != null) {
					sessionViews[i].removeAllViews();
				}
			}
		}
		System.gc();
	}

	private void updateModeButtons() {
		longButton.setSelected(mode.equals(TradeMode.Long));
		shortButton.setSelected(mode.equals(TradeMode.Short));
	}

	private class ModeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View tag) {
			TradeMode next = null;
			if (tag.getId() == longButton.getId()) {
				next = TradeMode.Long;
			} else if (tag.getId() == shortButton.getId()) {
				next = TradeMode.Short;
			}
			// Clicking the button of the current mode changes nothing.
			if (next != null && !next.equals(mode)) {
				mode = next;
				refreshAll();
			}
		}
	}

	/**
	 * Supplies one row per visibleItems entry; getItem and getItemId return fixed values, so rows
	 * are known only by position.
	 */
	private class ChartAdapter extends BaseAdapter {

		LayoutInflater inflater;
		android.widget.LinearLayout.LayoutParams wrapParams;
		android.widget.LinearLayout.LayoutParams fillParams;
		Context context;

		public ChartAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
			// wrapParams lays out each icon cell with side margins from a dimension resource;
			// fillParams lays out a whole strip inside a row.
			wrapParams = new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapParams.rightMargin = (int) (Eod_Action_Activity.this.context
					.getResources()
					.getDimension(
							AppResources.DimenRes.q98_candlestick_chart_magin));
			wrapParams.leftMargin = (int) (Eod_Action_Activity.this.context
					.getResources()
					.getDimension(
							AppResources.DimenRes.q98_candlestick_chart_magin));
			fillParams = new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int r) {
			return 0;
		}

		public class RowHolder {
			TextView title;
			HorizontalScrollView scroll;
			ProgressBar progress;
		}

		/**
		 * Reuses convertView through RowHolder, shows a progress bar in place of the strip while
		 * the row is loading, and then either starts building the strip or attaches the cached
		 * one.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RowHolder holder;
			final View view;

			if (convertView == null) {
				holder = new RowHolder();
				view = inflater
						.inflate(
								Quadetec.isChinaMarket() ? AppResources.LayoutRes.alert_item_cn
										: AppResources.LayoutRes.alert_item,
								null);
				holder.title = (TextView) view
						.findViewById(AppResources.IdRes.textView1);
				holder.scroll = (HorizontalScrollView) view
						.findViewById(AppResources.IdRes.listView1);
				holder.progress = (ProgressBar) view
						.findViewById(AppResources.IdRes.progressBar1);
				view.setTag(holder);
				holder.scroll.setTag(position);
			} else {
				view = convertView;
				holder = (RowHolder) view.getTag();
			}

			holder.title.setText(visibleItems.get(position).getName());
			if (visibleItems.get(position).isLoading()) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.scroll.setVisibility(View.INVISIBLE);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.scroll.setVisibility(View.VISIBLE);
			}

			synchronized (lock) {
				// Before the first buildVisibleItems there is no cache, so the row is shown
				// without a strip.
				if (sessionViews == null) {
					return view;
				} else if (sessionViews[position] == null) {
					holder.scroll.removeAllViews();
					// The task stores the finished strip in sessionViews and notifies the adapter,
					// so the next getView takes the cached branch.
					new ChartLoadTask(position)
							.execute(visibleItems.get(position).getValues());
				} else {
					if (sessionViews[position] != null) {
						// A view can have only one parent, so a cached strip still inside a
						// recycled row's scroll view is detached before adding it here.
						if (sessionViews[position].getParent() != null) {
							((HorizontalScrollView) sessionViews[position]
									.getParent())
									.removeView(sessionViews[position]);
						}
						holder.scroll.removeAllViews();
						holder.scroll.addView(sessionViews[position], fillParams);
					}
				}
			}
			return view;
		}

		/**
		 * Views of a single icon cell inside a strip.
		 */
		public class ItemViews {
			View root;
			RelativeLayout typedPanel;
			ImageView thumb;
			TextView label;
			RelativeLayout customPanel;
			TableRow row;
			CandlestickIconHolder thumbHolder;
		}

		/**
		 * The cell most recently built; buildItemViews replaces it on each call.
		 */
		ItemViews itemViews;

		/**
		 * Runs from ChartLoadTask.doInBackground. The key prefix picks the panel: typed keys show
		 * the ThumbItem bitmap, custom keys draw through CandlestickIconHolder from CustomItem
		 * data. A key with any other prefix leaves both panels as inflated and the label unset.
		 * The key must match a chartItems entry.
		 */
		public ItemViews buildItemViews(String key) {
			itemViews = new ItemViews();
			itemViews.root = LayoutInflater.from(context).inflate(
					AppResources.LayoutRes.candlestick_icon3, null);
			itemViews.typedPanel = (RelativeLayout) itemViews.root
					.findViewById(AppResources.IdRes.typed);
			itemViews.thumb = (ImageView) itemViews.root
					.findViewById(AppResources.IdRes.imageButton1);
			itemViews.label = (TextView) itemViews.root
					.findViewById(AppResources.IdRes.textView1);
			itemViews.customPanel = (RelativeLayout) itemViews.root
					.findViewById(AppResources.IdRes.custom);
			itemViews.row = (TableRow) itemViews.root
					.findViewById(AppResources.IdRes.tableRow003);
			itemViews.thumbHolder = new CandlestickIconHolder(context);
			itemViews.row.addView(itemViews.thumbHolder.getView());

			if (key.startsWith("typed_long_") || key.startsWith("typed_short_")) {
				itemViews.typedPanel.setVisibility(View.VISIBLE);
				itemViews.customPanel.setVisibility(View.GONE);
				ThumbItem icon = (ThumbItem) addToActionList(key);
				itemViews.thumb.setDrawingCacheEnabled(false);
				// If setting the bitmap runs out of memory, a message is shown and the cell keeps
				// its label without an image.
				try {
					itemViews.thumb.setImageBitmap(icon.getImage());
				} catch (OutOfMemoryError e) {
					Quadetec.showStringRes(AppResources.StringRes.memory_error);
					e.printStackTrace();
					System.gc();
				}
				itemViews.label.setText(icon.getLabel());
			} else if (key.startsWith("custom_long_")
					|| key.startsWith("custom_short_")) {
				itemViews.typedPanel.setVisibility(View.GONE);
				itemViews.customPanel.setVisibility(View.VISIBLE);
				CustomItem custom = (CustomItem) addToActionList(key);
				itemViews.thumbHolder.update(custom.getItems(), custom.getRatio(),
						custom.getValue(), custom.getIndexes(), custom.getState() == 0 ? true : false);
				itemViews.label.setText(custom.getLabel());
			}

			return itemViews;
		}

		/**
		 * Builds one row's strip. The constructor runs in getView on the UI thread, the cells are
		 * built in doInBackground, and onPostExecute adds them to the container and caches it.
		 */
		public class ChartLoadTask extends
				AsyncTask<List<String>, Void, List<ItemViews>> {

			List<ItemViews> results = new ArrayList<ItemViews>();
			LinearLayout container;
			int index;

			public ChartLoadTask(int position) {
				index = position;
				container = new LinearLayout(Eod_Action_Activity.this.context);
				container.setOrientation(LinearLayout.HORIZONTAL);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				container.setVisibility(View.INVISIBLE);
			}

			@Override
			protected List<ItemViews> doInBackground(List<String>... params) {
				// results is a field, so it is emptied before reuse.
				results.clear();
				List<String> types = params[0];
				// An empty key list still yields an empty strip, which is cached so the row is not
				// reloaded.
				if (types.size() == 0) {
					return results;
				}

				for (String type : types) {
					// Empty keys are skipped; "A&&B" splits into "A", "" and "B" and gives two
					// cells.
					if (type.length() < 1) {
						continue;
					}
					ItemViews item = buildItemViews(type);
					results.add(item);
				}
				return results;
			}

			@Override
			protected void onPostExecute(List<ItemViews> result) {
				showResults(result);
			}

			protected void showResults(List<ItemViews> result) {
				super.onPostExecute(result);
				container.removeAllViews();
				if (result.size() > 0) {
					for (ItemViews view : result) {
						container.addView(view.root, wrapParams);
						view.label.setSelected(true);
					}
				}

				// sessionViews may have been reallocated by buildVisibleItems while the task ran;
				// the bounds check keeps the store inside the current array.
				if (sessionViews != null && index < sessionViews.length) {
					container.setTag(index);
					// A click on the strip does the same as a list item click, using the row index
					// stored as the tag.
					container.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickView) {
							int clickIndex = (Integer) clickView.getTag();
							if (clickIndex < visibleItems.size()) {
								PortfolioManager
										.setDefaultItem(visibleItems.get(
												clickIndex).getId());
								SharedPreferences prefs = Eod_Action_Activity.this.context
										.getSharedPreferences("tabfragment",
												MODE_PRIVATE);
								SharedPreferences.Editor edit = prefs.edit();
								edit.putBoolean("tred_compard_flag", false);
								edit.commit();
								Bundle data = new Bundle();
								data.putString("Location", "1:2");
								Intent tredChartActivity = new Intent();
								tredChartActivity.setClass(Eod_Action_Activity.this.context,
										FragmentTabActivity.class);
								tredChartActivity.putExtras(data);
								startActivity(tredChartActivity);
							}
						}
					});

					sessionViews[index] = container;
					// The refresh makes getView find and attach this cached strip.
					adapter.notifyDataSetChanged();
				}
				container.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Rebuilt on every loader run. Each index r adds four entries: typed_long_r and typed_short_r
	 * with KlineStore labels and bitmaps, and custom_long_r and custom_short_r from
	 * candlestickData. Short data uses index r + 100, so r = 3 yields keys typed_long_3,
	 * typed_short_3, custom_long_3 and custom_short_3, with 103 for the short lookups.
	 */
	private void buildChartItems() {
		chartItems = new ArrayList<Eod_Action_Activity.NamedValue>();
		String[] patternLong = KlineStore.getLabels(context, true);
		String[] patternShort = KlineStore.getLabels(context, false);

		for (int r = 0; r < itemCount; r += 1) {
			ThumbItem icon = new ThumbItem();
			icon.setLabel(patternLong[r]);
			icon.setTypeCode(r);
			icon.setOrder(0);
			icon.setImage(BitmapLoader.loadBitmap(context, KlineStore.getLabelId(r)));
			chartItems.add(new NamedValue("typed_long_" + r, icon));

			icon = new ThumbItem();
			icon.setLabel(patternShort[r]);
			icon.setTypeCode(r + 100);
			icon.setOrder(1);
			icon.setImage(BitmapLoader.loadBitmap(context,
					KlineStore.getLabelId(r + 100)));
			chartItems.add(new NamedValue("typed_short_" + r, icon));

			CustomItem custom = new CustomItem();
			custom.setLabel(candlestickData.getName(r));
			custom.setKind(r);
			custom.setItems(candlestickData.getItems(r));
			// Only the first element of getPrices is used as the ratio.
			custom.setRatio(candlestickData.getPrices(r)[0]);
			custom.setValue(candlestickData.getType(r));
			// Settings 0 to 4 are collected into five index arrays for drawing.
			custom.setIndexes(new int[][] { candlestickData.getSettings(r, 0),
					candlestickData.getSettings(r, 1),
					candlestickData.getSettings(r, 2),
					candlestickData.getSettings(r, 3),
					candlestickData.getSettings(r, 4) });
			// State 0 marks long and 1 marks short, and buildItemViews reads it.
			custom.setState(0);
			chartItems.add(new NamedValue("custom_long_" + r, custom));

			custom = new CustomItem();
			custom.setLabel(candlestickData.getName(r + 100));
			custom.setKind(r + 100);
			custom.setItems(candlestickData.getItems(r + 100));
			custom.setRatio(candlestickData.getPrices(r + 100)[0]);
			custom.setValue(candlestickData.getType(r + 100));
			custom.setIndexes(new int[][] { candlestickData.getSettings(r + 100, 0),
					candlestickData.getSettings(r + 100, 1),
					candlestickData.getSettings(r + 100, 2),
					candlestickData.getSettings(r + 100, 3),
					candlestickData.getSettings(r + 100, 4) });
			custom.setState(1);
			chartItems.add(new NamedValue("custom_short_" + r, custom));
		}
	}

	/**
	 * With fromCache true it reads the static patternRows filled by the in-session thread;
	 * otherwise it reads the stored action list. It replaces signalItems with new objects, so all
	 * loading flags start false. "type" goes through Integer.valueOf, which throws
	 * NumberFormatException on non-numeric text.
	 */
	private void loadSignalItems(boolean fromCache) {
		List<HashMap<String, String>> rows = null;

		if (!fromCache) {
			rows = AlertScreener.getActionList(AlertScreener.SearchType.PATTERN);
		} else {
			rows = patternRows;
		}
		signalItems.clear();
		for (int r = 0; r < rows.size(); r += 1) {
			SignalItem item = new SignalItem();
			item.setId(rows.get(r).get("id"));
			item.setName(lookupStockName(rows.get(r).get("id")));
			item.setType(Integer.valueOf(rows.get(r).get("type")));
			item.setValues(getActionType(rows.get(r).get("value")));
			signalItems.add(item);
		}

		// Sorts by position in sortOrder; an id missing from it gets -1 and sorts first. With
		// sortOrder [B, A], B comes before A, and an unlisted C comes before both.
		if (sortOrder != null && sortOrder.size() > 0) {
			Collections.sort(signalItems, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByOrder((SignalItem) o1, (SignalItem) o2);
				}

				public int compareByOrder(SignalItem i1, SignalItem i2) {
					if (i1 == null || i2 == null) {
						return 0;
					} else {
						return sortOrder.indexOf(i1.getId())
								- sortOrder.indexOf(i2.getId());
					}
				}
			});
		}
	}

	/**
	 * Type 3 appears in both modes: types 1, 2 and 3 give items 1 and 3 for Long, and 2 and 3 for
	 * Short. A fresh sessionViews array sized to the result drops all cached strips.
	 */
	private void buildVisibleItems() {
		visibleItems.clear();
		for (int r = 0; r < signalItems.size(); r += 1) {
			if (mode.equals(TradeMode.Long)) {
				if (signalItems.get(r).getType() == 1
						|| signalItems.get(r).getType() == 3) {
					visibleItems.add(signalItems.get(r));
				}
			} else {
				if (signalItems.get(r).getType() == 2
						|| signalItems.get(r).getType() == 3) {
					visibleItems.add(signalItems.get(r));
				}
			}
		}
		sessionViews = new LinearLayout[visibleItems.size()];
	}

	/**
	 * Returns a new list of the "&"-separated keys, empty for null or "".
	 * "typed_long_2&custom_short_5" gives two keys, and String.split drops trailing empties, so
	 * "a&" gives one.
	 */
	private List<String> getActionType(String value) {
		List<String> items = new ArrayList<String>();
		if (value == null) {
			return items;
		} else if (value.length() == 0) {
			return items;
		}

		String[] tokens = value.split("&");

		if (tokens.length > 0) {
			for (int r = 0; r < tokens.length; r += 1) {
				items.add(tokens[r]);
			}
		}
		return items;
	}

	/**
	 * Codes ending in ":US" show the exchange field instead of the name; an unknown code gives "".
	 */
	private String lookupStockName(String code) {
		CommodityRepository repository = CommodityRepository.cache.getCommodity(code);
		if (repository != null) {
			if (code.endsWith(":US")) {
				return repository.getExchange();
			} else {
				return repository.getName();
			}
		} else {
			return "";
		}
	}

	/**
	 * One stock row: code, display name, signal type (1 is shown only in Long mode, 2 only in
	 * Short, 3 in both), icon keys and a loading flag.
	 */
	public class SignalItem {
		String id;
		String name;
		int type;
		List<String> values;
		boolean loading;

		public boolean isLoading() {
			return loading;
		}

		public void setLoading(boolean loading) {
			this.loading = loading;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<String> getValues() {
			return values;
		}

		public void setValues(List<String> values) {
			this.values = values;
		}

	}

	/**
	 * A fixed pattern icon whose bitmap is loaded once in buildChartItems.
	 */
	public class ThumbItem {
		String label;
		int typeCode;
		int order;
		Bitmap image;

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setTypeCode(int typeCode) {
			this.typeCode = typeCode;
		}

		public void setOrder(int order) {
			this.order = order;
		}
	}

	/**
	 * Pairs a chartItems key with a ThumbItem for "typed_" keys or a CustomItem for "custom_"
	 * keys.
	 */
	public class NamedValue {
		String key;
		Object value;

		NamedValue(String key, Object value) {
			setKey(key);
			setValue(value);
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

	}

	/**
	 * Data for a drawn pattern: candle items, ratio, value, five index arrays, and state 0 for
	 * long or 1 for short.
	 */
	public class CustomItem {
		String label;
		int value;
		int kind;
		int state;
		CandlestickData.CandlestickItem[] items;
		float ratio;
		int[][] indexes;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}

		public CandlestickData.CandlestickItem[] getItems() {
			return items;
		}

		public void setItems(CandlestickData.CandlestickItem[] items) {
			this.items = items;
		}

		public float getRatio() {
			return ratio;
		}

		public void setRatio(float ratio) {
			this.ratio = ratio;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		public int[][] getIndexes() {
			return indexes;
		}

		public void setIndexes(int[][] indexes) {
			this.indexes = indexes;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}

	private enum TradeMode {
		Long, Short
	}

	/**
	 * Linear search of chartItems returning the first value whose key matches, or null; chartItems
	 * must already be built.
	 */
	public Object addToActionList(String key) {
		for (int i = 0; i < chartItems.size(); i += 1) {
			if (chartItems.get(i).getKey().equals(key)) {
				return chartItems.get(i).getValue();
			}
		}
		return null;
	}

	/**
	 * Only creates the two threads, and the caller starts one of them. Each checks liveMode when
	 * it runs, so one whose mode does not match does no loading.
	 */
	public void startLoaderThreads() {
		inSessionThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (liveMode) {
					// Replaces the static patternRows, gives the screener the stock items with the
					// previous trade date, then computes each item's pattern string, pairing item
					// r with matchedStocks entry r.
					patternRows = new ArrayList<HashMap<String, String>>();
					AlertScreener.SearchType type = AlertScreener.SearchType.PATTERN;
					List<PatternScreener.StockItem> items = AlertScreener.loadStockItems(
							0, type);
					PatternScreener.setStocks(Quadetec.getAppContext(), QuoteCache.Period.DAILY,
							items, AlertScreener.getPreviousTradeDate());
					for (int r = 0; r < items.size(); r++) {
						currentRow = new HashMap<String, String>();
						currentRow.put("id", items.get(r).getCode());
						currentRow.put("type", "" + items.get(r).getPeriod());
						currentRow.put(
								"value",
								PatternScreener
										.computePatterns(
												QuoteCache.Period.DAILY,
												PatternScreener.matchedStocks
														.get(r),
												items.get(r),
												AlertScreener
														.getPreviousTradeDate()));
						patternRows.add(currentRow);
					}
					// Portfolio 99's symbols become the sort order used by loadSignalItems.
					PortfolioManager.selectPortfolio(99);
					sortOrder = PortfolioManager.getSelectedPortfolio().symbols;
					buildChartItems();
					loadSignalItems(true);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							buildVisibleItems();
							adapter.notifyDataSetChanged();
							// Cancels whichever dialog the loadingDialog field holds when this
							// runnable runs.
							loadingDialog.cancel();
						}
					});
				}
				// This is set even when liveMode was false and nothing was loaded.
				hasResults = true;
			}
		});

		offSessionThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Shows the stored action list first, then tries to start a screener update for
				// the due stocks.
				if (!liveMode) {
					PortfolioManager.selectPortfolio(99);
					sortOrder = PortfolioManager.getSelectedPortfolio().symbols;
					buildChartItems();
					loadSignalItems(false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							buildVisibleItems();
							adapter.notifyDataSetChanged();
							loadingDialog.cancel();
						}
					});

					hasResults = loadScreenerResults(false);
					if (hasResults) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								buildVisibleItems();
								adapter.notifyDataSetChanged();
								// The Handler is created inside a UI-thread runnable, so the
								// timeout runs on the main looper. If hasResults is still true
								// after 60000 ms, meaning onFinished has not come, it resets the
								// screener, clears every loading flag and redraws.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										if (hasResults) {
											PatternScreener.reset();
											for (int i = 0; i < signalItems
													.size(); i++) {
												(signalItems.get(i))
														.setLoading((false));
											}
											for (int i = 0; i < visibleItems
													.size(); i++) {
												(visibleItems.get(i))
														.setLoading((false));
											}
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													adapter.notifyDataSetChanged();

												}
											});
										}

									}
								}, 60000l);

							}
						});

					}

				}
			}

		});
	}

	/**
	 * State 0 switches to previous-session mode: applySession(0) sets liveMode false and the
	 * off-session thread starts. State 1 sets liveMode true, then starts the in-session thread
	 * only within trading minutes, and otherwise sets liveMode false and starts the off-session
	 * thread.
	 */
	public void toggleSession() {
		switch (sessionState) {
		case 0:
			showLoadingDialog();
			// applySession must run before startLoaderThreads, because it interrupts and nulls one
			// of the thread fields and would otherwise clear the thread just created. Either field
			// may still be unset here.
			applySession(sessionState);
			startLoaderThreads();
			sessionButton
					.setText(AppResources.StringRes.Kline_presious_session);
			sessionState = 1;
			offSessionThread.start();
			break;
		case 1:
			showLoadingDialog();
			applySession(sessionState);
			startLoaderThreads();
			sessionButton.setText(AppResources.StringRes.Kline_In_session);
			sessionState = 0;
			Calendar current = Calendar.getInstance();
			Calendar open = Calendar.getInstance();
			// Both bounds are exclusive, so exactly at the open or close minute the off-session
			// path is taken.
			if (AlertScreener.getMinuteOfDay(current) > AlertScreener
					.getOpenMinute()
					&& AlertScreener.getMinuteOfDay(open) < AlertScreener
							.getCloseMinute()) {
				Log.e("EodAction", "inSession run");
				inSessionThread.start();
			} else {
				Log.e("EodAction", "notOnSession run");
				liveMode = false;
				offSessionThread.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * State 0 turns live mode off and interrupts and drops the in-session thread; state 1 does the
	 * reverse for the off-session thread. interrupt() only signals the thread.
	 */
	protected void applySession(int state) {
		switch (state) {
		case 0:
			liveMode = false;
			if (inSessionThread != null) {
				inSessionThread.interrupt();
			}
			inSessionThread = null;
			break;
		case 1:
			liveMode = true;
			if (offSessionThread != null) {
				offSessionThread.interrupt();
			}
			offSessionThread = null;
			break;

		default:
			break;
		}
	}

	/**
	 * Creates a new dialog on each call and replaces the field, so loader threads cancel the
	 * latest one; touching outside does not dismiss it.
	 */
	public void showLoadingDialog() {
		loadingDialog = new ResponsiveProgressDialog(this);
		loadingDialog.setIcon(0);
		loadingDialog.setTitle(getResources().getString(
				AppResources.StringRes.EOD_Action_Check));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(getResources().getString(
				AppResources.StringRes.data_init));
		loadingDialog.show();
	}

	/**
	 * Symbols of the current portfolio that have an alert must have their daily quotes refreshed
	 * first. With none, the loaders start at once according to the time of day; otherwise one
	 * quote is requested per entry and the QuoteCache listener starts the loaders when the last
	 * one arrives.
	 */
	private void initData() {
		pendingCodes = PortfolioManager.getCurrentPortfolio().symbols;
		for (String key : pendingCodes) {
			PortfolioEntry item = PortfolioManager.cacheBySymbol.get(key);
			if (AlertScreener.hasAlert(key)) {
				readyStocks.add(item);
				waitingStocks.add(item);
			}

		}

		QuoteCache.setListener(new QuoteCache.DataUpdateListener() {

			@Override
			public void onDataUpdated(PortfolioEntry entry) {
				// The alert date is marked for any updated pending symbol, including one no longer
				// waited on.
				if (pendingCodes.contains(entry.getKey())) {
					AlertScreener.markAlertDate(entry.getKey());
					if (waitingStocks.contains(entry)) {
						waitingStocks.remove(entry);
						if (waitingStocks.size() < 1) {
							QuoteCache.setListener(null);
							startLoaderThreads();
							Calendar cal = Calendar.getInstance();
							if (AlertScreener.getMinuteOfDay(cal) > AlertScreener
									.getOpenMinute()
									&& AlertScreener.getMinuteOfDay(cal) < AlertScreener
											.getCloseMinute()) {
								// run() executes the loader on the thread that delivered this
								// callback, not on a new thread.
								inSessionThread.run();
							} else {
								liveMode = false;
								offSessionThread.run();
							}
						}
					}

				}

			}
		});

		if (readyStocks.size() == 0 || readyStocks == null) {
			startLoaderThreads();

			Calendar cal = Calendar.getInstance();
			if (AlertScreener.getMinuteOfDay(cal) > AlertScreener
					.getOpenMinute()
					&& AlertScreener.getMinuteOfDay(cal) < AlertScreener
							.getCloseMinute()) {
				inSessionThread.start();
			} else {
				liveMode = false;
				offSessionThread.start();
			}
		} else {
			// Each request is answered through the QuoteCache listener registered above.
			for (PortfolioEntry entry : readyStocks) {
				QuoteCache.loadOne(QuoteCache.Period.DAILY, entry);
			}
		}

	}

}
