/*
 * Lists the stocks that match one trend pattern, either a typed pattern or a user-drawn DIY one,
 * for a daily, weekly or monthly period. From that list the user can open a stock's chart or add
 * the stock to a watchlist. onCreate reads the launch extras and the stored advanced-filter code.
 * onResume installs the eq_paser result callback and decides whether to send a fresh query or
 * reuse stored results; onPause removes that callback. startQuery combines the trend condition
 * with the advanced filter, tags the request with clockSeconds and starts a 60-second watchdog
 * thread. Accepted replies are saved in TrendDatabase under trendIndex and reloaded into
 * stockItems by rebuildStockList. CodeAdapter shows the advanced-filter criteria, and tapping them
 * opens the advanced screener for request 9999.
 */
package com.quadetec.android.quadetec.ui.trend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.trend.TrendCriteria;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.trend.TrendDatabase.TrendResult;
import com.quadetec.android.quadetec.data.trend.TrendDatabase.TrendSettings;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.candlestick.AdvancedConditionActivity;
import com.quadetec.android.quadetec.ui.candlestick.AdvancedCriteriaActivity;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity.ActivityMode;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity.Period;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Trend_List_activity extends ParentActivity {
	/**
	 * Used both as the "key" extra sent to the advanced screener and as the name of the result
	 * extra that onActivityResult reads the new filter code from.
	 */
	private final String searchKey = "eodsearchadv";
	/**
	 * One flag per period, set when the advanced filter changes or when no stored count exists.
	 * For DIY trends, startQuery turns a set flag for the current period into a fresh query and
	 * clears it. They are static, so they outlive this activity instance.
	 */
	public static boolean dailyDirty;
	public static boolean weeklyDirty;
	public static boolean monthlyDirty;
	/**
	 * Consumed and reset by onResume, and set by PeriodClickListener. When true, the next load
	 * skips stored results and queries the server.
	 */
	public static boolean needRequery;
	/**
	 * Compared with the stored result count. A difference on the typed daily view sets
	 * Trend_Activity.waitingResult. A value of 0 makes onResume skip querying for typed daily
	 * non-TRADE trends.
	 */
	public static int lastQueryCount;
	/**
	 * Page the advanced screener last returned. It is sent back the next time the screener opens,
	 * so it reopens on the same page.
	 */
	private static int searchPage;
	LinearLayout headerLayout;
	ImageView trendImage;
	LinearLayout clickLayout;
	MainButton dailyButton, weeklyButton, monthlyButton, yearlyButton, adSettingButton;
	TextView nameView;
	TextView queryCountView;
	ImageButton settingButton;
	ListView trendListView, codeListView;
	Context context;
	CodeAdapter codeAdapter;
	SecondFloorButton requeryButton;
	/**
	 * 0 is a view-only mode: the setting, period and requery buttons are hidden and only the
	 * stored filter code is loaded.
	 */
	int mode;
	int period; // 0:日 1:週 2:月 3:年
	Period trendType;
	ActivityMode trendFun;
	int trendId;
	/**
	 * Serial number from TrendDatabase.findTrendSn for this mode, id, type and period. All stored
	 * results, query dates and counts are keyed by it, so it must be recomputed whenever period
	 * changes.
	 */
	int trendIndex;
	List<TrendCriteria.CriteriaItem> trendItems;
	List<StockItem> stockItems;
	/**
	 * Id of the request currently awaited. Sent ids lie in 0..9998, so -1 matches no reply, and
	 * cancelling or timing out resets it to drop late answers.
	 */
	int clockSeconds = -1;
	List<HashMap<String, Integer>> eodResults;
	List<HashMap<String, Integer>> pendingResults;
	String conditionString;
	Activity activity;
	StockAdapter stockAdapter;
	/**
	 * Latest trade date taken at query time. It is saved with the results and later compared
	 * against to decide whether stored results are stale.
	 */
	int eodUpdateDay = 0;
	DIYTrendView diyView;
	/**
	 * Sized to the product's maximum portfolio size, and grown by loadPortfolioCodes when the
	 * current portfolio holds more. Rows past the last symbol are null.
	 */
	String[][] watchlistPairs; // 0-market 1-code
	Object lock = new Object();
	String[] watchlistNames;
	ResponsiveProgressDialog progressDialog;
	/**
	 * Asks the end of onResume to run startQuery(true), which reuses stored results when they are
	 * current, unless a forced requery takes precedence.
	 */
	boolean pendingLoad = false;
	/**
	 * Advanced-filter code stored under buildAdvKey. A copy is kept under buildAdvTmpKey, and a
	 * mismatch between the two means the filter changed since the last query.
	 */
	String searchCode = "";
	/**
	 * Compared in the stock click handler with the latest trade date to decide whether the chart
	 * may update its last bar.
	 */
	int marketTime;// 已計算的ＩＤ查詢完成後儲存在資料庫裡的時間

	float scale = 1f;
	RelativeLayout diyContainer;
	String clientVersion;

	/**
	 * Binds the views, installs the click handlers and reads the launch extras. It ends with
	 * pendingLoad set, so the following onResume loads results.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.trend_list_activity);

		// Must be allocated before loadPortfolioCodes, which writes into it.
		watchlistPairs = new String[ProductConfig.getInstance().getMaxPortfolioItems()][2];
		loadWatchlistNames();
		loadPortfolioCodes();

		this.context = this;
		this.activity = this;
		nameView = (TextView) findViewById(AppResources.IdRes.tv_name);
		queryCountView = (TextView) findViewById(AppResources.IdRes.query_count);
		settingButton = (ImageButton) findViewById(AppResources.IdRes.ib_setting);
		trendListView = (ListView) findViewById(AppResources.IdRes.listView1);
		diyContainer = (RelativeLayout) findViewById(AppResources.IdRes.dit_container);
		codeListView = (ListView) findViewById(AppResources.IdRes.mlistview);
		trendImage = (ImageView) findViewById(AppResources.IdRes.imageView1);
		clickLayout = (LinearLayout) findViewById(AppResources.IdRes.click1);
		requeryButton = (SecondFloorButton) findViewById(AppResources.IdRes.bt_requery);
		headerLayout = (LinearLayout) findViewById(AppResources.IdRes.LinearLayout3);
		diyView = (DIYTrendView) findViewById(AppResources.IdRes.DIYTrendView);
		dailyButton = (MainButton) findViewById(AppResources.IdRes.button1);
		weeklyButton = (MainButton) findViewById(AppResources.IdRes.button2);
		monthlyButton = (MainButton) findViewById(AppResources.IdRes.button3);
		yearlyButton = (MainButton) findViewById(AppResources.IdRes.button4);
		// Only periods 0 to 2 are offered, so the yearly button stays hidden and is never selected
		// by a click.
		yearlyButton.setVisibility(View.GONE);
		adSettingButton = (MainButton) findViewById(AppResources.IdRes.bt_adsetting);
		eodResults = new ArrayList<HashMap<String, Integer>>();
		pendingResults = new ArrayList<HashMap<String, Integer>>();

		eodResults.addAll(AlertScreener
				.getSpolightList(AlertScreener.SearchType.TREN));
		// Each new screen starts with no pending filter change for any period.
		monthlyDirty = false;
		weeklyDirty = false;
		dailyDirty = false;
		stockItems = new ArrayList<StockItem>();

		stockAdapter = new StockAdapter(this);
		codeListView.setAdapter(stockAdapter);
		codeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Clicks on positions past the stock list, such as footer rows, are
						// ignored.
						if (position < stockItems.size()) {
							// Remembers the period for the chart screen: 0 maps to DAILY, 1 to
							// WEEKLY, and anything else to MONTHLY.
							PreferenceStore
									.getInstance(context)
									.setLastPeriod(
											Trend_List_activity.this.period == 0 ? QuoteCache.Period.DAILY
													.name()
													: Trend_List_activity.this.period == 1 ? QuoteCache.Period.WEEKLY
															.name()
															: QuoteCache.Period.MONTHLY
																	.name());
							String id_str = stockItems.get(position).getStock()
									.getFullCode();
							Bundle bundle = new Bundle();
							bundle.putString("StockName", stockItems
									.get(position).getStock().getName());
							bundle.putString("Id", id_str);
							PortfolioManager.setDefaultItem(id_str);
							// Passes every listed stock's full code to PortfolioManager along with
							// the clicked one as default.
							PortfolioManager.setNonWarrantItems(getStockIds());
							//若為DIY且上次第一根K棒未能包含進來時，不更新最後一根K棒
							if (trendFun.equals(ActivityMode.DIY)) {
								bundle.putString("curfun", "DIY");
								// For DIY trends, the trend line count comes from the period count
								// of settings slot 0.
								bundle.putInt(
										"TrendLineCount",
										TrendDatabase.loadSettings(trendId, 0)
												.getPeriodCount());

								// notUpdate is set only strictly inside trading minutes, and then
								// only when the stored results are dated at or after the latest
								// trade date or when today is a Monday (Date.getDay() returns 1).
								// For example, a query made during the session and reopened the
								// same session gets notUpdate; opening the chart after the close
								// never does.
								Calendar calendar = Calendar.getInstance();
								Date nowDate=new Date();
								int Now_Time = AlertScreener.getMinuteOfDay(calendar);
								if (Now_Time > AlertScreener.getOpenMinute()
										&& Now_Time < AlertScreener
												.getCloseMinute()) {
									if (marketTime >= AlertScreener
											.getLatestTradeDate()|| nowDate.getDay()==1) {
										bundle.putString("notUpdate", "true");
										Log.e("Rowan-不含第一根", "Now_Time:"
												+ Now_Time + ",market_time:"
												+ marketTime
												+ ",EodData.getUpdateToday():"
												+ AlertScreener
														.getLatestTradeDate());

									} else {
										Log.e("Rowan-包含第一根", "Now_Time:"
												+ Now_Time + ",market_time:"
												+ marketTime
												+ ",EodData.getUpdateToday():"
												+ AlertScreener
														.getLatestTradeDate());
									}
								} else {
									Log.e("Rowan-包含第一根", "Now_Time:" + Now_Time
											+ ",market_time:" + marketTime
											+ ",EodData.getUpdateToday():"
											+ AlertScreener.getLatestTradeDate());
								}
							} else {
								// Typed LONG trends open with shortPeriod lines and every other
								// type with longPeriod. "curfun" is "DIY" in both cases.
								if (trendType.equals(Period.LONG)) {
									bundle.putString("curfun", "DIY");
									bundle.putInt("TrendLineCount",
											TrendCriteria.shortPeriod);
								} else {
									bundle.putString("curfun", "DIY");
									bundle.putInt("TrendLineCount",
											TrendCriteria.longPeriod);
								}

								// Same trading-hours rule as the DIY branch above.
								Calendar calendar = Calendar.getInstance();
								Date nowDate=new Date();
								int Now_Time = AlertScreener.getMinuteOfDay(calendar);
								if (Now_Time > AlertScreener.getOpenMinute()
										&& Now_Time < AlertScreener
												.getCloseMinute()) {
									if (marketTime >= AlertScreener
											.getLatestTradeDate() || nowDate.getDay()==1) {
										bundle.putString("notUpdate", "true");
										Log.e("Rowan-不含第一根", "Now_Time:"
												+ Now_Time + ",market_time:"
												+ marketTime
												+ ",EodData.getUpdateToday():"
												+ AlertScreener
														.getLatestTradeDate());
									} else {
										Log.e("Rowan-包含第一根", "Now_Time:"
												+ Now_Time + ",market_time:"
												+ marketTime
												+ ",EodData.getUpdateToday():"
												+ AlertScreener
														.getLatestTradeDate());
									}
								} else {
									Log.e("Rowan-包含第一根", "Now_Time:" + Now_Time
											+ ",market_time:" + marketTime
											+ ",EodData.getUpdateToday():"
											+ AlertScreener.getLatestTradeDate());
								}
							}

							// Set before starting the chart screen so that the screen starts with
							// its cache enabled.
							TabFragment.enableCache = true;

							bundle.putString(
									FragmentTabActivity.trendLineModeKey, "1:5");

							context.startActivity(new Intent(context,
									FragmentTabActivity.class).putExtras(bundle));
						}
					}
				});
		trendItems = new ArrayList<TrendCriteria.CriteriaItem>();
		// type and fun are stored as enum ordinals, so the sender must use the same Period and
		// ActivityMode order. mode defaults to 0 inside this block when the extra is absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			trendId = bundle.getInt("id");
			trendType = Period.values()[bundle.getInt("type")];
			trendFun = ActivityMode.values()[bundle.getInt("fun")];
			mode = bundle.getInt("mode");
		}

		// Every launch starts on the daily period.
		period = 0;
		setPeriodSelected(period);
		if (mode == 0) {
			settingButton.setVisibility(View.GONE);
			dailyButton.setVisibility(View.GONE);
			weeklyButton.setVisibility(View.GONE);
			monthlyButton.setVisibility(View.GONE);
			requeryButton.setVisibility(View.GONE);
			searchCode = PreferenceStore.getInstance(context).getString(
					buildAdvKey(trendId, trendFun, trendType, period),
					Context.MODE_MULTI_PROCESS);
		} else {
			if (trendFun == ActivityMode.DIY) {
				settingButton.setVisibility(View.VISIBLE);
				settingButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteDialog();
					}
				});
			} else {
				settingButton.setVisibility(View.GONE);
			}
			requeryButton.setVisibility(View.GONE);
			searchCode = PreferenceStore.getInstance(context).getString(
					buildAdvKey(trendId, trendFun, trendType, period),
					Context.MODE_MULTI_PROCESS);
			// The tmp copy holds the code used by the last query. If it differs from the current
			// code, the filter was edited elsewhere and a requery is needed.
			String searchCodetmp = PreferenceStore.getInstance(context)
					.getString(
							buildAdvTmpKey(trendId, trendFun, trendType, period),
							Context.MODE_MULTI_PROCESS);
			if (!searchCode.equals(searchCodetmp)) {
				needRequery = true;
			}
		}

		trendImage.setVisibility(View.VISIBLE);
		trendImage.setImageDrawable(TrendDatabase.getIconDrawable(this,
				trendId, trendType.ordinal()));

		headerLayout.setVisibility(View.VISIBLE);
		dailyButton.setOnClickListener(new PeriodClickListener());
		weeklyButton.setOnClickListener(new PeriodClickListener());
		monthlyButton.setOnClickListener(new PeriodClickListener());

		// Computed after period is fixed, because the serial depends on the period.
		trendIndex = TrendDatabase.findTrendSn(trendFun.ordinal(), trendId,
				trendType.ordinal(), period);

		codeAdapter = new CodeAdapter(this);
		trendListView.setAdapter(codeAdapter);
		// A 16-pixel blank view is added after the last criteria row as a footer.
		View listHeader = new View(this);
		listHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 16));
		trendListView.addFooterView(listHeader);
		// Opens the advanced screener with the current filter code and page. Its answer arrives in
		// onActivityResult under request code 9999.
		adSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundleA = new Bundle();
				Intent intent = new Intent();

				bundleA.putString("key", searchKey);
				bundleA.putString("code", searchCode);
				bundleA.putInt("page", searchPage);
				intent.putExtras(bundleA);

				// 如果依產品配置來決定要進入哪個進階方程式篩選主畫面
				intent.setClass(
						activity,
						Quadetec.hasChannelPager() ? AdvancedCriteriaActivity.class
								: AdvancedConditionActivity.class);

				activity.startActivityForResult(intent, 9999);
			}
		});
		progressDialog = new ResponsiveProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog title depends on whether this is a typed or a DIY trend.
		if (trendFun.equals(ActivityMode.TYPED)) {
			progressDialog.setTitle(getResources().getString(
					AppResources.StringRes.q98_menu3_7));
		} else {
			progressDialog.setTitle(getResources().getString(
					AppResources.StringRes.Kline_myprofile));
		}

		progressDialog.setMessage(getResources().getString(
				AppResources.StringRes.eq_searchingforwaiting));
		// Cancelling during a running parse resets clockSeconds to -1, so a late reply no longer
		// matches and is discarded.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (eq_paser.running) {
					clockSeconds = -1;
					eq_paser.running = false;
				}
				dialog.dismiss();
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		requeryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startQuery(false);
			}
		});
		// onResume runs after onCreate, and it sees this flag and loads results.
		pendingLoad = true;
		reloadTrendItems();

	}

	/**
	 * Decides on each resume whether the current period must be re-queried. Triggers are a missing
	 * count, a DIY dirty flag, an app version change, or a filter edit carried in needRequery.
	 * Otherwise it loads results, reusing stored ones when current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		marketTime = TrendDatabase.getAdvanceDatatime(trendFun.ordinal(), trendIndex);
		refreshHeader();
		nameView.setText(TrendDatabase.loadTitle(this, trendFun.ordinal(), trendId,
				trendType.ordinal()));

		// The count key is trendId, "_", period, then the string forms of trendFun and trendType.
		// The same key is written by the result callback and read in startQuery.
		String countstr = PreferenceStore.getInstance(context).getString(
				trendId + "_" + period + trendFun + trendType);
		if (countstr != null && !countstr.equals("")) {
			int qc = Integer.valueOf(countstr);
			if (qc != lastQueryCount && trendFun.equals(ActivityMode.TYPED)
					&& period == 0) {
				Trend_Activity.waitingResult = true;
			}
			queryCountView.setText(countstr);
			if (Quadetec.isTrendProduct()) {
				queryCountView
						.setTextAppearance(this, AppResources.StyleRes.AppBaseTheme);
			}

		} else {
			// No stored count means this period was never queried.
			needRequery = true;
		}

		// Installed on every resume and cleared in onPause, so replies are handled only while this
		// screen is in front.
		eq_paser.setResultCallback(new eq_paser.ResultCallback() {
			@Override
			public void onResult(final int type, final int id,
					final int exchange, final int total,
					final List<eq_paser.resultitem> data,
					final String errorcode) {
				// Only the reply to the latest request is handled. Replies to earlier, cancelled
				// or timed-out requests carry another id.
				if (clockSeconds == id) {
					// A total of 65534 takes the error path: nothing is saved and an error toast
					// is shown.
					if (total != 65534) {
						// Results and the query date are stored on the callback's thread before
						// the UI work is posted, so rebuildStockList reads the new data.
						TrendDatabase.saveResults(trendFun.ordinal(), trendIndex, data);
						TrendDatabase.saveAdvance(trendFun.ordinal(), trendIndex,
								eodUpdateDay, exchange);
						marketTime = TrendDatabase.getAdvanceDatatime(
								trendFun.ordinal(), trendIndex);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rebuildStockList();
								if (total == 0 && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								String text = eq_paser.buildTotalMessage(
										context, total, false);
								ToastHelper.showToast(context, text);
								stockAdapter.notifyDataSetChanged();
								// Cancelling the dialog also ends the watchdog loop, which polls
								// isShowing.
								progressDialog.cancel();
								// Stores the count under the same key that onResume and startQuery
								// read.
								PreferenceStore.getInstance(context).putString(
										trendId + "_" + period + trendFun
												+ trendType, "" + total);
								queryCountView.setText("" + total);
								if (total != lastQueryCount
										&& trendFun.equals(ActivityMode.TYPED)
										&& period == 0) {
									Trend_Activity.waitingResult = true;
								}
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.cancel();
								ToastHelper
										.showToast(context, context
												.getResources()
												.getString(
														AppResources.StringRes.eq_queryerror));
							}
						});
					}
				}
			}
		});

		// 當按回上一頁時，若是有進行過異動，強制更新圖
		TrendSettings settings = TrendDatabase.loadSettings(trendId, trendType.ordinal());
		// For a DIY trend with a saved drawing, a pending filter change for the shown period
		// forces a requery.
		if (trendFun.equals(ActivityMode.DIY) && !settings.isEmpty()) {
			switch (period) {
			case 0:
				if (dailyDirty) {
					needRequery = true;
				}
				break;
			case 1:
				if (weeklyDirty) {
					needRequery = true;
				}
				break;
			case 2:
				if (monthlyDirty) {
					needRequery = true;
				}
				break;
			}
		}
		
		// Set on every resume, so some load always runs below unless the zero-count branch clears
		// it.
		pendingLoad = true;
		reloadTrendItems();
		rebuildStockList();
		// Typed daily trends other than TRADE with a last count of 0 show an empty list and "0"
		// without contacting the server.
		if (lastQueryCount == 0 && trendFun.equals(ActivityMode.TYPED)
				&& period == 0 && !trendType.equals(Period.TRADE)) {
			pendingLoad = false;
			needRequery = false;
			clearResults();
			queryCountView.setText("0");
		}

		// The app version is stored per id, mode, type and period. A first visit or a version
		// different from the running app forces a requery, and the running version is then
		// recorded.
		clientVersion=PreferenceStore.getInstance(context).getString("version"+trendId+trendFun+trendType
				+ period);
		
		if(clientVersion==""){
			clientVersion = Quadetec.getAppVersion();
			PreferenceStore.getInstance(context).putString(
					"version"+trendId+trendFun+trendType
					+ period, clientVersion);
			needRequery=true;
			Log.e("Rowan", "版本號第一次建立,version:"+clientVersion+",Quadetec.getClientVersionStr():"+Quadetec.getAppVersion());
		}else if (!clientVersion.equals(Quadetec.getAppVersion())){
			needRequery=true;
			clientVersion = Quadetec.getAppVersion();
			PreferenceStore.getInstance(context).putString(
					"version"+trendId+trendFun+trendType
					+ period, clientVersion);
			Log.e("Rowan", "版本號比較後不相等,version:"+clientVersion+",Quadetec.getClientVersionStr():"+Quadetec.getAppVersion());
		}else{
			Log.e("Rowan", "版本號比較相等,version:"+clientVersion+",Quadetec.getClientVersionStr():"+Quadetec.getAppVersion());
		}
		
		// The current code is written back under the main key before the forced query, so
		// startQuery, which rereads that key, uses it.
		if (needRequery) {
			needRequery = false;
			pendingLoad = false;
			PreferenceStore.getInstance(context).putString(
					buildAdvKey(trendId, trendFun, trendType, period),
					searchCode, Context.MODE_MULTI_PROCESS);

			startQuery(false);
		} else if (pendingLoad) {
			pendingLoad = false;
			startQuery(true);
		}

	}

	/**
	 * Removing the callback keeps replies from touching this screen while it is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		eq_paser.setResultCallback((eq_paser.ResultCallback) null);
	}

	/**
	 * Switches between daily, weekly and monthly. For each switch it chooses between reusing
	 * stored results and sending a new query.
	 */
	private class PeriodClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A view that is none of the three buttons maps to daily.
			int tmpPeriod = 0;
			if (v.getId() == dailyButton.getId()) {
				tmpPeriod = 0;
			} else if (v.getId() == weeklyButton.getId()) {
				tmpPeriod = 1;
			} else if (v.getId() == monthlyButton.getId()) {
				tmpPeriod = 2;
			}
			// Tapping the already selected period does nothing.
			if (tmpPeriod != period) {
				period = tmpPeriod;
				// Remembers the chosen period under a key made of the id and the mode and type
				// strings.
				PreferenceStore.getInstance(context).putInt(
						trendId + "" + trendFun + trendType, period);

				searchCode = PreferenceStore.getInstance(context).getString(
						buildAdvKey(trendId, trendFun, trendType, period),
						Context.MODE_MULTI_PROCESS);
				String searchCodetmp = PreferenceStore.getInstance(context)
						.getString(
								buildAdvTmpKey(trendId, trendFun, trendType,
										period), Context.MODE_MULTI_PROCESS);
				setPeriodSelected(period);
				// Results are stored per serial, so the new period needs its own trendIndex before
				// anything is loaded.
				trendIndex = TrendDatabase.findTrendSn(trendFun.ordinal(), trendId,
						trendType.ordinal(), period);
				reloadTrendItems();

				// Same version check as onResume, done here for the newly selected period's own
				// key.
				clientVersion = PreferenceStore.getInstance(context).getString("version"+trendId+trendFun+trendType
						+ period);
				if (clientVersion.length() == 0) {
					clientVersion = Quadetec.getAppVersion();
					PreferenceStore.getInstance(context).putString(
							"version"+trendId+trendFun+trendType
							+ period, clientVersion);
					needRequery = true;
				} else if (!clientVersion.equals(Quadetec.getAppVersion())) {
					needRequery = true;
					clientVersion = Quadetec.getAppVersion();
					PreferenceStore.getInstance(context).putString(
							"version"+trendId+trendFun+trendType
							+ period, clientVersion);
				}

				// An unchanged filter and version lets startQuery(true) reuse stored results.
				// Otherwise both keys are synced to the current code, so the next comparison
				// matches, and a fresh query runs.
				if (searchCode.equals(searchCodetmp) && !needRequery) {
					startQuery(true);
				} else {
					PreferenceStore.getInstance(context).putString(
							buildAdvKey(trendId, trendFun, trendType, period),
							searchCode, Context.MODE_MULTI_PROCESS);
					PreferenceStore.getInstance(context).putString(
							buildAdvTmpKey(trendId, trendFun, trendType,
									period), searchCode,
							Context.MODE_MULTI_PROCESS);
					startQuery(false);
				}
			}
		}

	}

	/**
	 * Handles the advanced screener's answer. A new filter code is saved under both keys, and all
	 * three periods are marked dirty so that each requeries when next shown. The current period is
	 * queried right away.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 9999) {
			if (resultCode == RESULT_OK) {
				searchPage = data.getIntExtra("page", 0);
				String tmpsearchCode = data.getStringExtra(searchKey);
				if (tmpsearchCode != null) {
					PreferenceStore.getInstance(context).putString(
							buildAdvKey(trendId, trendFun, trendType, period),
							tmpsearchCode, Context.MODE_MULTI_PROCESS);
					PreferenceStore.getInstance(context).putString(
							buildAdvTmpKey(trendId, trendFun, trendType,
									period), tmpsearchCode,
							Context.MODE_MULTI_PROCESS);
					searchCode = tmpsearchCode;
					monthlyDirty = true;
					weeklyDirty = true;
					dailyDirty = true;
					startQuery(false);
				}
			}

		}
		// Runs for every result, including a cancelled screener, so the criteria list always
		// reflects the stored code.
		reloadTrendItems();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the preference key for a trend's filter code. For example, id 2 with period 1 gives
	 * "2_", the mode and type strings joined by "_", then "_1_trend_adv_key".
	 */
	public static String buildAdvKey(int ind, Trend_Activity.ActivityMode diyfun,
			Trend_Activity.Period type, int period) {
		return ind + "_" + diyfun + "_" + type + "_" + period + "_"
				+ "trend_adv_key";
	}

	/**
	 * Same layout as buildAdvKey with a "trend_adv_keytmp" suffix. It holds the code the last
	 * query used, for change detection.
	 */
	public static String buildAdvTmpKey(int ind, Trend_Activity.ActivityMode diyfun,
			Trend_Activity.Period type, int period) {
		return ind + "_" + diyfun + "_" + type + "_" + period + "_"
				+ "trend_adv_keytmp";
	}

	/**
	 * Back from the daily period, or from any period of a TRADE trend, finishes with the daily
	 * count. Typed trends also return a query_index of trendId for LONG, trendId + 6 for SHORT and
	 * trendId + 12 for TRADE; for example, SHORT id 2 returns 8. Other cases use default back
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (period == 0 || trendType == Period.TRADE) {
				String countstr = PreferenceStore.getInstance(context)
						.getString(trendId + "_0" + trendFun + trendType);

				// A missing count is reported as 0.
				if (countstr.length() == 0) {
					countstr = "0";
				}
				if (trendFun == ActivityMode.TYPED) {
					if (trendType == Period.LONG) {
						Intent data = new Intent();
						data.putExtra("query_index", trendId);
						data.putExtra("query_count", Integer.valueOf(countstr));
						setResult(Activity.RESULT_OK, data);
					} else if (trendType == Period.SHORT) {
						Intent data = new Intent();
						data.putExtra("query_index", trendId + 6);
						data.putExtra("query_count", Integer.valueOf(countstr));
						setResult(Activity.RESULT_OK, data);
					} else if (trendType == Period.TRADE) {
						Intent data = new Intent();
						data.putExtra("query_index", trendId + 12);
						data.putExtra("query_count", Integer.valueOf(countstr));
						setResult(Activity.RESULT_OK, data);
					}
				}

				finish();

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the trend picture. A DIY trend with a saved drawing shows its icon view and the
	 * setting button; an empty one shows a placeholder, chosen by whether trendId is even or odd.
	 * Typed trends show their stored icon.
	 */
	private void refreshHeader() {

		if (trendFun.equals(ActivityMode.DIY)) {
			TrendSettings settings = TrendDatabase.loadSettings(trendId,
					trendType.ordinal());
			diyContainer.setVisibility(settings.isEmpty() ? View.GONE
					: View.VISIBLE);

			if (settings.isEmpty()) {
				diyContainer.setVisibility(View.GONE);
				trendImage.setVisibility(View.VISIBLE);
			} else {
				diyContainer.setVisibility(View.VISIBLE);
				trendImage.setVisibility(View.GONE);
			}
			if (settings.isEmpty()) {
				settingButton.setVisibility(View.INVISIBLE);
				trendImage
						.setImageResource(trendId % 2 == 0 ? AppResources.DrawableRes.trend_empty_1
								: AppResources.DrawableRes.trend_empty_2);
			} else {
				settingButton.setVisibility(View.VISIBLE);
				// The drawing position is applied after a 100 ms delay.
				diyView.setPositionDelayed(settings.getPosition(), 100);
				diyView.setIsIcon(true);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// The count text is placed below the DIY container only when a drawing is shown.
				layoutParams.addRule(RelativeLayout.BELOW,
						AppResources.IdRes.dit_container);
				queryCountView.setLayoutParams(layoutParams);

			}
			TitleBar titleBar = (TitleBar) findViewById(AppResources.IdRes.title);
			titleBar.removeHomeView();
			if (settings.isEmpty()) {
				// Either the placeholder or the drawing opens the DIY editor for this id. The
				// editor's changes take effect on the next onResume.
				trendImage.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putInt("id", trendId);
						context.startActivity(new Intent(context,
								DIY_Trend_Acivity.class).putExtras(bundle));
					}
				});
			} else {
				diyView.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putInt("id", trendId);
						context.startActivity(new Intent(context,
								DIY_Trend_Acivity.class).putExtras(bundle));
					}
				});
			}
		} else {
			diyContainer.setVisibility(View.GONE);
			trendImage.setVisibility(View.VISIBLE);
			trendImage.setImageDrawable(TrendDatabase.getIconDrawable(context,
					trendId, trendType.ordinal()));
		}
	}

	/**
	 * The yearly button's state is set too, but period never reaches 3 through the shown click
	 * handler.
	 */
	private void setPeriodSelected(int tmpPeriod) {
		dailyButton.setSelected(tmpPeriod == 0);
		weeklyButton.setSelected(tmpPeriod == 1);
		monthlyButton.setSelected(tmpPeriod == 2);
		yearlyButton.setSelected(tmpPeriod == 3);
	}

	/**
	 * parseCriteria returns the list to keep. CodeAdapter reads the field on each call, so it sees
	 * the replacement. The advanced button shows as selected when at least one criterion exists.
	 */
	private void reloadTrendItems() {
		trendItems.clear();
		trendItems = TrendCriteria.parseCriteria(context, trendItems, trendId,
				trendType.ordinal(), period, searchCode);
		codeAdapter.notifyDataSetChanged();
		adSettingButton.setSelected(trendItems.size() > 0);
	}

	/**
	 * query = true allows reuse of stored results that are not older than the latest trade date;
	 * false always asks the server. For DIY trends the argument is overridden per period by the
	 * dirty flags below.
	 */
	private void startQuery(boolean query) {

		// Without a login, nothing is sent or changed apart from a toast.
		if (!Client.isLoggedIn()) {
			ToastHelper.cancelToast(this);
			ToastHelper.showToast(this,
					getResources()
							.getString(AppResources.StringRes.login_failure_error));
			return;
		}
		TrendSettings settings = TrendDatabase.loadSettings(trendId, trendType.ordinal());
		// A DIY trend with no saved drawing has nothing to search for, so the list is emptied.
		if (trendFun.equals(ActivityMode.DIY)) {
			if (settings.isEmpty()) {
				clearResults();
				return;
			} else {
				// a pending criteria change forces a fresh query
				switch (period) {
				case 0:
					if (dailyDirty) {
						query = false;
						dailyDirty = false;

					} else {
						query = true;
					}
					break;
				case 1:
					if (weeklyDirty) {
						query = false;
						weeklyDirty = false;

					} else {
						query = true;
					}
					break;
				case 2:
					if (monthlyDirty) {
						query = false;
						monthlyDirty = false;
					} else {
						query = true;
					}
					break;
				}
			}
		}

		// Taken before the freshness check, so comparison and storage use the same date.
		eodUpdateDay = AlertScreener.getLatestTradeDate();
		TrendSettings querySettings;
		boolean needQuery;

		// with query set, only ask the server when the stored results are older than the latest trade date
		if (query) {
			if (trendFun.equals(ActivityMode.DIY)) {
				querySettings = TrendDatabase.loadSettings(trendId, trendType.ordinal());
				needQuery = querySettings.isEmpty() ? false : TrendDatabase
						.getAdvanceQueryDate(trendFun.ordinal(), trendIndex) < eodUpdateDay;
			} else {
				needQuery = TrendDatabase.getAdvanceQueryDate(trendFun.ordinal(),
						trendIndex) < eodUpdateDay;
				querySettings = null;
			}
		} else {
			querySettings = null;
			needQuery = true;
		}

		if (needQuery) {
			boolean reverse;
			String condition;
			if (trendFun.equals(ActivityMode.DIY)) {
				if (querySettings == null) {
					querySettings = TrendDatabase.loadSettings(trendId, trendType.ordinal());
				}
				condition = TrendCriteria
						.buildDiyCondition(querySettings, period);
				// Reverse is true when one angle is negative and the other is zero or negative.
				// For example, pre -10 and sup 0 give true, while pre 0 and sup 0 or pre 5 and sup
				// -3 give false.
				Boolean testReverse = false;
				if ((querySettings.getPreLineAngle() < 0)
						&& (querySettings.getSupLineAngle() < 0)) {
					testReverse = true;
				}
				if ((querySettings.getPreLineAngle() == 0)
						&& (querySettings.getSupLineAngle() < 0)) {
					testReverse = true;
				}
				if ((querySettings.getPreLineAngle() < 0)
						&& (querySettings.getSupLineAngle() == 0)) {
					testReverse = true;
				}
				reverse = testReverse;

				Log.e("Rowan", "Id:" + trendId + ",code:" + condition);
			} else {
				condition = TrendCriteria
						.buildTrendCriteria(trendId, trendType.ordinal(), period);
				// TRADE trends reverse on odd ids. Other types reverse for ids above 3; for
				// example, LONG id 4 gives true and id 3 gives false.
				reverse = ((trendType == Period.TRADE) ? (trendId % 2 == 1)
						: (trendId > 3));
			}
			if (condition.length() > 0) {
				// Rereads the stored code so that the query uses the latest saved filter, even if
				// the field is stale.
				searchCode = PreferenceStore.getInstance(activity).getString(
						buildAdvKey(trendId, trendFun, trendType, period),
						Context.MODE_MULTI_PROCESS);
				conditionString = EquationScreenerCriteria
						.buildAdvancedCriteria(searchCode, period);
				// The advanced filter is added with " and " only when it produces a non-empty
				// expression.
				if (!conditionString.equals("")) {
					condition += " and "
							+ EquationScreenerCriteria.buildAdvancedCriteria(
									searchCode, period);
				}
				Time time = new Time();
				time.setToNow();
				// This value is the request id sent with requestEquationsDualFlagged, and the
				// result callback compares against it. Starting a new query replaces it, so
				// replies to earlier requests are dropped. The id travels in 16 bits and 9999 goes to
				// the final callback, so the second of the day is taken modulo 9999.
				clockSeconds = (time.hour * 3600 + time.minute * 60 + time.second) % 9999;
				// Category ids come as "&"-separated integers. Each part must parse, or
				// Integer.valueOf throws.
				String categoryText = eq_paser.getCategoryIds();
				String[] categoryParts = categoryText.split("&");
				Integer[] categoryIds = new Integer[categoryParts.length];
				for (int i = 0; i < categoryParts.length; i++) {
					categoryIds[i] = Integer.valueOf(categoryParts[i]);
				}

				// The server receives 0 for TRADE and 1 otherwise. The DIY flag is 1 only for DIY
				// trends.
				int tradeFlag = (trendType == Period.TRADE) ? 0 : 1;
				int diyFlag = (trendFun == ActivityMode.DIY) ? 1 : 0;
				eq_paser.requestEquationsDualFlagged(categoryIds,
						condition, trendId,
						clockSeconds, diyFlag, tradeFlag, false, reverse);
				// The dialog is shown before the watchdog starts, because the watchdog stops as
				// soon as it finds the dialog hidden.
				progressDialog.show();
				loadThread = new Thread(timeoutRunnable);
				loadThread.start();
			} else {
				// An empty condition stores empty results with a count of 0, dated today, without
				// asking the server.
				TrendDatabase.saveResults(trendFun.ordinal(), trendIndex,
						(List<eq_paser.resultitem>) null);
				TrendDatabase.saveAdvance(trendFun.ordinal(), trendIndex, eodUpdateDay, 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rebuildStockList();
						stockAdapter.notifyDataSetChanged();

					}

				});
			}

		} else {
			// Stored results are current, so they are shown from storage.
			marketTime = TrendDatabase.getAdvanceDatatime(trendFun.ordinal(), trendIndex);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rebuildStockList();
					String countstr = PreferenceStore.getInstance(context)
							.getString(
									trendId + "_" + period + trendFun
											+ trendType);
					if (countstr != null && !countstr.equals("")) {
						int qc = Integer.valueOf(countstr);
						if (qc != lastQueryCount
								&& trendFun.equals(ActivityMode.TYPED)
								&& period == 0) {
							Trend_Activity.waitingResult = true;
						}
						queryCountView.setText(countstr);
						int total = (Integer.valueOf(countstr));
						if (total == 0 && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} else {
						// With no stored count, the DIY period is marked dirty so that the
						// recursive call below becomes a real query instead of another reuse.
						if (trendFun.equals(ActivityMode.DIY)) {
							if (period == 0) {
								dailyDirty = true;
							} else if (period == 1) {
								weeklyDirty = true;
							} else if (period == 2) {
								monthlyDirty = true;
							}
						}
						startQuery(false);
					}
					stockAdapter.notifyDataSetChanged();

				}

			});
		}

	}

	/**
	 * Runs on its own thread, checking once per second for up to 60 seconds whether the dialog is
	 * still showing. If the reply has not closed it by then, it drops the pending request id,
	 * stops the parser and reports a server error on the UI thread. An interrupt ends the wait
	 * early but still runs the final check.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			int seconds = 0;
			while (seconds < 60 && progressDialog.isShowing()) {
				try {
					Log.e("Rowan", "counter:" + seconds);
					Thread.sleep(1000);
					seconds = seconds + 1;
				} catch (Exception exception) {
					exception.printStackTrace();
					break;
				}
			}
			if (progressDialog.isShowing()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.e("Rowan", "server_respond_error");
						clockSeconds = -1;
						eq_paser.running = false;
						ToastHelper.showToast(context, context.getResources()
								.getString(
										AppResources.StringRes.server_respond_error));
						progressDialog.cancel();
					}
				});
			}
		}
	};
	/**
	 * Holds the watchdog thread of the latest query; a new thread replaces it on each query.
	 */
	Thread loadThread;

	/**
	 * Rebuilds stockItems from the stored results for trendIndex. Results whose commodity id is
	 * not in CommodityRepository.cache are skipped, so the list can be shorter than the stored
	 * count.
	 */
	private void rebuildStockList() {
		List<TrendResult> trendResults = TrendDatabase.loadResults(
				trendFun.ordinal(), trendIndex);
		stockItems.clear();
		for (int i = 0; i < trendResults.size(); i++) {
			StockItem stockItem = new StockItem();

			String index = trendResults.get(i).getCommodityId();
			CommodityRepository repository = CommodityRepository.cache
					.getCommodity(index);

			if (repository != null) {
				stockItem.setStock(repository);
				stockItem.setName(getDisplayCode(repository));
				stockItem.setScore(trendResults.get(i).getCost());
				stockItems.add(stockItem);
			}

		}
	}

	/**
	 * Posted to the UI thread because it touches views and the adapter's list.
	 */
	private void clearResults() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stockItems.clear();
				refreshHeader();
				queryCountView.setText("");
				stockAdapter.notifyDataSetChanged();
				Log.e("Rowan", "Clear Run!");
			}
		});
	}

	/**
	 * Commodities whose code is "US" are shown by their exchange field; all others are shown by
	 * name.
	 */
	private String getDisplayCode(CommodityRepository repository) {
		if (repository.getCode().equals("US")) {
			return repository.getExchange();
		} else {

			return repository.getName();
		}

	}

	/**
	 * One row of the result list: the commodity, its display text and the result's cost value.
	 */
	public class StockItem {
		private String name;
		private CommodityRepository stock;
		private float score;
		private boolean marked = false;
		private boolean flagged = false;

		public void setScore(float score) {
			this.score = score;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public CommodityRepository getStock() {
			return stock;
		}

		public void setStock(CommodityRepository stock) {
			this.stock = stock;
		}

	}

	/**
	 * Result rows backed by stockItems. getItem and getItemId are not meaningful, so handlers
	 * index stockItems by position.
	 */
	public class StockAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		StockAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		public class ItemHolder {
			TextView nameView;
			ImageView addButton;
			int position;
		}

		@Override
		public int getCount() {

			return stockItems.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = mInflater.inflate(
						AppResources.LayoutRes.trend_list_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(AppResources.IdRes.textView1);
				holder.addButton = (ImageView) convertView
						.findViewById(AppResources.IdRes.imageView9);
				holder.position = position;
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.addButton.setMaxHeight((convertView.getHeight() / 3) * 2);
			// Reads stockItems by position, so the list must not change between getCount and this
			// call.
			bindView(holder, stockItems.get(position), position);
			return convertView;
		}

		/**
		 * Every bind starts from the gray add icon and reloads the current portfolio. A stock
		 * whose exchange matches a portfolio entry's first field turns yellow and loses its add
		 * action.
		 */
		private void bindView(final ItemHolder holder, final StockItem stock,
				final int position) {
			holder.nameView.setText(stock.getName());

			holder.addButton
					.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
			loadPortfolioCodes();
			for (int i = 0; i < watchlistPairs.length; i++) {
				if (stock.getStock().getExchange()
						.equals(watchlistPairs[i][0])) {
					holder.addButton
							.setImageResource(AppResources.DrawableRes.earlylearner_plus_yellow);
				}
			}
			holder.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A full portfolio is rejected before the watchlist dialog opens. The limit is
					// checked again after the choice.
					if (PortfolioManager.getCurrentItemCount() >= ProductConfig
							.getInstance().getMaxPortfolioItems()) {
						ToastHelper
								.showToast(context, Trend_List_activity.this.getResources()
										.getString(
												AppResources.StringRes.portfolioitem_full));
					} else {
						new AlertDialogHelper(context).showSingleChoiceDialog(
								watchlistNames,
								0,
								context.getString(AppResources.StringRes.track_add_wl_title),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											int which) {
										// Symbols take the form "exchange:code", the same form
										// loadPortfolioCodes splits on ":".
										String symbol = stockItems
												.get(position).getStock()
												.getExchange()
												+ ":"
												+ stockItems.get(position)
														.getStock().getCode();
										if (PortfolioManager
												.getCurrentItemCount() < ProductConfig
												.getInstance().getMaxPortfolioItems()) {

											// which indexes PortfolioManager.portfolios in the
											// same order as watchlistNames.
											PortfolioManager.portfolios.get(
													which).addItem(symbol);
											WiselyNotifySetting
													.getActionType(symbol);

											// The entry is looked up by symbol right after addItem
											// and used without a null check.
											PortfolioEntry info = PortfolioManager.cacheBySymbol
													.get(symbol);
											info.setActive(true);
											Calendar c = Calendar.getInstance();
											// Packs today's date; Calendar.MONTH is zero-based.
											info.setVersion((long) SystemUtils
													.packDate(
															c.get(Calendar.YEAR),
															c.get(Calendar.MONTH) + 1,
															c.get(Calendar.DAY_OF_MONTH)));
											if (trendFun
													.equals(ActivityMode.DIY)) {
												// The status uses the same line-count rule as the
												// chart launch in onCreate.
												info.setStatus(TrendDatabase
														.loadSettings(trendId,
																0)
														.getPeriodCount());
											} else {
												if (trendType.equals(Period.LONG)) {
													info.setStatus(TrendCriteria.shortPeriod);
												} else {
													info.setStatus(TrendCriteria.longPeriod);
												}
											}
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													ToastHelper
															.cancelToast(context);
													// The toast shows the exchange field on US builds
													// and the name elsewhere. The separator ": " is
													// added only on the non-simplified US build.
													if (Quadetec
															.isUsMarket()
															&& !Quadetec
																	.isUsSimplifiedCnVariant())
														ToastHelper
																.showToast(
																		context,
																		context.getResources()
																				.getString(
																						AppResources.StringRes.track_addportfolio)
																				+ ": "
																				+ stockItems
																						.get(position)
																						.getStock()
																						.getExchange());
													else if (Quadetec
															.isUsSimplifiedCnVariant())
														ToastHelper
																.showToast(
																		context,
																		context.getResources()
																				.getString(
																						AppResources.StringRes.track_addportfolio)
																				+ (stockItems
																						.get(position)
																						.getStock()
																						.getExchange()));
													else
														ToastHelper
																.showToast(
																		context,
																		context.getResources()
																				.getString(
																						AppResources.StringRes.track_addportfolio)
																				+ (stockItems
																						.get(position)
																						.getStock()
																						.getName()));

													// After an add, the row is marked as added and
													// cannot be added again until it is rebound.
													holder.addButton
															.setImageResource(AppResources.DrawableRes.earlylearner_plus_yellow);
													holder.addButton
															.setOnClickListener(null);

												}
											});
										} else {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													ToastHelper
															.showToast(
																	context,
																	context.getResources()
																			.getString(
																					AppResources.StringRes.portfolioitem_full));
												}
											});
										}

										dialog.dismiss();
									}
								});
					}
				}
			});

			// Must follow the listener setup above, so that stocks already in the portfolio end
			// with no add action.
			for (int i = 0; i < watchlistPairs.length; i++) {
				if (stock.getStock().getExchange()
						.equals(watchlistPairs[i][0])) {
					holder.addButton
							.setImageResource(AppResources.DrawableRes.earlylearner_plus_yellow);
					holder.addButton.setOnClickListener(null);
				}
			}

		}
	}

	/**
	 * Criteria rows for the advanced filter, laid out so that at least three rows plus a final add
	 * row always show. For example, 1 criterion gives 4 rows (label, two blanks, add) and 5
	 * criteria give 6.
	 */
	public class CodeAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		int columnCount = 3;

		public CodeAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		private class CodeHolder {
			TextView indexView;
			MarqueeTextView codeView;
		}

		@Override
		public int getCount() {
			return (trendItems.size() < columnCount ? columnCount : trendItems
					.size()) + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			CodeHolder holder = new CodeHolder();
			convertView = inflater.inflate(AppResources.LayoutRes.trend_list_code_item,
					null);
			holder.indexView = (TextView) convertView
					.findViewById(AppResources.IdRes.tv_index);
			holder.codeView = (MarqueeTextView) convertView
					.findViewById(AppResources.IdRes.tv_code);
			holder.codeView.setSelected(true);
			// The last row is the add row; it has no index number and its text sits at the bottom
			// center.
			boolean addItem = position == getCount() - 1;
			if (addItem) {
				holder.codeView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
				holder.indexView.setVisibility(View.GONE);
			} else {
				holder.indexView.setText(String.valueOf(position + 1));
			}
			if (position < trendItems.size()) {
				holder.codeView.setText(trendItems.get(position).getLabel());
			} else {
				if (addItem) {

					holder.codeView
							.setText(AppResources.StringRes.screener_add);

				} else {
					holder.codeView.setText("");

				}
			}
			holder.codeView.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 设置跑马灯效果的内容滚动
			holder.codeView.setSelected(true);
			// Each row is a third of the list's current height, so three rows fill it.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (trendListView.getHeight() / 3));
			// Both the text and the whole row open the advanced screener, like the advanced
			// button.
			holder.codeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundleA = new Bundle();
					Intent intent = new Intent();
					bundleA.putString("key", searchKey);
					bundleA.putString("code", searchCode);
					bundleA.putInt("page", searchPage);
					intent.putExtras(bundleA);
					// 如果依產品配置來決定要進入哪個進階方程式篩選主畫面
					intent.setClass(
							activity,
							Quadetec.hasChannelPager() ? AdvancedCriteriaActivity.class
									: AdvancedConditionActivity.class);

					activity.startActivityForResult(intent, 9999);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundleA = new Bundle();
					Intent intent = new Intent();
					bundleA.putString("key", searchKey);
					bundleA.putString("code", searchCode);
					bundleA.putInt("page", searchPage);
					intent.putExtras(bundleA);
					// 如果依產品配置來決定要進入哪個進階方程式篩選主畫面
					intent.setClass(
							activity,
							Quadetec.hasChannelPager() ? AdvancedCriteriaActivity.class
									: AdvancedConditionActivity.class);

					activity.startActivityForResult(intent, 9999);
				}
			});
			convertView.setLayoutParams(lp);
			return convertView;
		}

	}

	/**
	 * Copies the current portfolio's symbols while holding their lock, then splits each symbol at
	 * ":" into watchlistPairs. The array grows when there are more symbols, and leftover rows are
	 * nulled so that stale entries do not match. Each symbol must contain a ":" or fields[1]
	 * fails.
	 */
	public void loadPortfolioCodes() {
		PortfolioManager portfolio = PortfolioManager.getCurrentPortfolio();
		List<String> keys;
		synchronized (portfolio.symbols) {
			keys = new ArrayList<String>(portfolio.symbols);
		}

		int length = keys.size();
		if (watchlistPairs.length < length) {
			watchlistPairs = new String[length][2];
		}
		for (int i = 0; i < length; i++) {
			String k = keys.get(i);
			String[] fields = k.split(":");
			watchlistPairs[i][0] = fields[0];
			watchlistPairs[i][1] = fields[1];

		}
		for (int i = length; i < watchlistPairs.length; i++) {
			watchlistPairs[i][0] = null;
			watchlistPairs[i][1] = null;
		}
	}

	/**
	 * Names follow PortfolioManager.portfolios order, so a dialog choice index maps straight back
	 * to a portfolio.
	 */
	public void loadWatchlistNames() {
		watchlistNames = new String[PortfolioManager.portfolios.size()];

		for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
			watchlistNames[i] = PortfolioManager.portfolios.get(i)
					.getPortfolioName();
		}
	}

	/**
	 * After the user confirms, TrendDatabase.ensureModule(trendId, 0) runs and the shown results
	 * are cleared; cancelling closes the dialog only.
	 */
	public void showDeleteDialog() {
		new StyledAlertDialogBuilder(this)
				.withTitle(
						Quadetec
								.appContext()
								.getResources()
								.getString(AppResources.StringRes.Kline_myprofile))
				.withMessage(
						Quadetec
								.appContext()
								.getResources()
								.getString(
										AppResources.StringRes.delete_check))
				.withPositiveButton(AppResources.StringRes.eq_alertok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TrendDatabase.ensureModule(trendId, 0);
								clearResults();
								dialog.cancel();
							}
						})
				.withNegativeButton(AppResources.StringRes.eq_alertcancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();

	}

	/**
	 * Returns the full codes of the listed stocks in list order.
	 */
	public List<String> getStockIds() {

		List<String> watchIds = new ArrayList<String>();

		for (int i = 0; i < stockItems.size(); i++) {
			watchIds.add(stockItems.get(i).stock.getFullCode());

		}
		return watchIds;
	}
}
