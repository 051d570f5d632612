/*
 * Lets the user rename five branch groups and view a buy and sell ranking of broker branches for
 * the default portfolio stock, all in one list view. viewMode picks the adapter: SettingAdapter in
 * mode 0 shows editable group names, stored as "index:name" preference strings, with each group's
 * branches; RankingAdapter in modes 1 and 2 shows buyRanking beside sellRanking. Mode 2 calls
 * loadRanking, which registers brokerListener and asks BrokerData for data; onDataChanged then
 * rebuilds the lists on the UI thread, saves settings and the per-symbol ranking set, and
 * refreshes the list and date button. Static fields keep the date mode, range and cache key across
 * instances, so a repeat request with unchanged inputs is skipped. emptyFlags blocks leaving while
 * any group name is blank.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerBranchTrade;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerCallback;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerTradeEntry;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ParentListView;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BranchSettingActivity extends ParentActivity {

	/**
	 * Date mode used by loadRanking and the date button; getDays() of 0 selects the explicit
	 * start/end range, 1 means today, any other value is a count of accumulated days.
	 */
	public static BrokerSelection dateMode = BrokerSelection.ONE;
	/**
	 * Date mode of the last issued request, compared against dateMode to decide whether to fetch
	 * again.
	 */
	public static BrokerSelection cachedDateMode = BrokerSelection.ONE;
	/**
	 * When true, loadRanking uses refreshBranchTradeWindow with startDate and endDate; otherwise
	 * refreshBranchTradeCount with no dates.
	 */
	public static boolean useDateRange;
	/**
	 * Int dates handed to PriceFormatter.formatDate; updateDateText reloads both from
	 * PreferenceStore.
	 */
	public static int startDate;
	public static int endDate;
	/**
	 * Range of the last windowed request, compared only when useDateRange is true.
	 */
	public static int cachedStartDate;
	public static int cachedEndDate;
	/**
	 * 0 shows settings, 1 shows the ranking without loading, 2 shows the ranking and loads it;
	 * static so onResume can reapply it.
	 */
	public static int viewMode;

	/**
	 * Commodity of the default portfolio item; its market type gates loading and it is passed to
	 * formatAmount for ranking values.
	 */
	private static CommodityRepository marketData;
	/**
	 * Only passed into BrokerData requests; sortOrder below is only saved. Neither is assigned
	 * anywhere in this class.
	 */
	private static int brokerIndex = 0;
	private static int sortOrder = 0;
	/**
	 * Symbol of the last request; starts empty so the first request never matches it.
	 */
	private static String cachedKey = "";
	/**
	 * Passed to BrokerData as the period; cachedRange holds the value sent with the last request.
	 */
	private static int period = 1;
	private static int lastIndex = 0;
	private static int cachedRange;

	private Activity activity;
	private ParentListView listView;
	private SettingAdapter settingAdapter; // 券商分點設定view
	private RankingAdapter rankingAdapter; // 券商分點排行view
	private MainButton dateButton;
	private PortfolioEntry currentStock;
	private ResponsiveProgressDialog loadingDialog;
	/**
	 * Raw preference set whose entries look like "0:name"; the set has no order, so the index
	 * prefix carries the position.
	 */
	private Set<String> indicatorSet;
	private Set<String> branchSet;
	/**
	 * Scratch array of the group being rendered, refilled by each SettingAdapter.getView call.
	 */
	private Object[] branchArray;
	private int[] locationInWindow = new int[2];

	/**
	 * Cached group names in slot order; null forces getIndicatorNames to rebuild from preferences.
	 */
	private String[] indicatorNames = null;
	/**
	 * One flag per settings row, true while that row's name is blank; static and shared by every
	 * listener that checks it.
	 */
	private static boolean[] emptyFlags;

	/**
	 * True from a request until its callback; RankingAdapter reports zero rows meanwhile so
	 * half-built lists are not shown.
	 */
	private boolean loading = false;
	private ArrayList<BrokerTradeEntry> buyRanking = new ArrayList<BrokerTradeEntry>();
	private ArrayList<BrokerTradeEntry> sellRanking = new ArrayList<BrokerTradeEntry>();
	/**
	 * Monitor held while the callback rebuilds and saves the ranking lists; that block is the only
	 * place that takes it.
	 */
	private Object lock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(AppResources.LayoutRes.branch_setting_activity);

		listView = (ParentListView) activity
				.findViewById(AppResources.IdRes.listView);
		settingAdapter = new SettingAdapter(activity);
		rankingAdapter = new RankingAdapter(activity);
		dateButton = (MainButton) activity.findViewById(AppResources.IdRes.dateButton);
		// Five flags match SettingAdapter's five rows; all start false, so back works until a name
		// is cleared.
		emptyFlags = new boolean[5];
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the commodity and stock follow the current default portfolio
		// item.
		marketData = CommodityRepository.cache.getCommodity(PortfolioManager
				.getDefaultItem());
		currentStock = PortfolioManager.cacheBySymbol
				.get(PortfolioManager.getDefaultItem());
		// Dropping the cache makes the next getIndicatorNames call re-read names saved by row
		// edits.
		indicatorNames = null;
		if (settingAdapter == null)
			return;
		settingAdapter.notifyDataSetChanged();
		TaChartFragment.setOptionB(true);
		TaChartFragment.setOptionC(true);
		// Reapplies the saved mode; in mode 2 this also starts loadRanking.
		applyViewMode(viewMode);
		// Runs after applyViewMode, so its date text replaces whatever applyViewMode put on the
		// button.
		updateDateText();
	}

	@Override
	protected void onPause() {
		// Cleared when leaving for good, before the screen below resumes and sets its own listener.
		if (isFinishing())
			BrokerData.setListener(null);
		super.onPause();
	}

	/**
	 * Back navigation goes through only when no row is flagged empty; otherwise a toast is shown
	 * and the screen stays.
	 */
	@Override
	public void onBackPressed() {
		// 若有欄位是空白，印出提示
		boolean flag = true; // 全部填好
		for (int i = 0; i < 5; i++) {
			if (emptyFlags[i])
				flag = false;
		}
		if (flag)
			super.onBackPressed();
		else
			ToastHelper.showToast(
					activity,
					getResources().getString(AppResources.StringRes.branch_alert));
	}

	/**
	 * Returns cached names when present. Otherwise an empty preference set is seeded from the
	 * string array, and a filled one is put back in order by prefix, e.g. {"1:B","0:A"} gives
	 * ["A","B"].
	 */
	public String[] getIndicatorNames() {
		if (indicatorNames != null)
			return indicatorNames;

		indicatorSet = PreferenceStore.getInstance(activity).getBranchIndicators();
		final int SIZE = indicatorSet.size();

		// 沒存過值時Set為空，將預設值存入；否則依序號讀出
		if (SIZE == 0) {
			String[] indicators = Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.branch_indicators);
			indicatorNames = new String[indicators.length];
			for (int i = 0; i < indicators.length; i++) {
				// The index prefix lets the unordered set be read back in array order.
				indicatorSet.add((i + ":" + indicators[i]));
				indicatorNames[i] = indicators[i];
			}

			PreferenceStore.getInstance(Quadetec.appContext()).setBranchIndicators(indicatorSet);

		} else {
			// For each slot i, scans every entry for the "i:" prefix and keeps the text after it,
			// e.g. i=2 and "2:Foreign" gives "Foreign"; a slot with no match stays null.
			Object[] indicators = indicatorSet.toArray();
			indicatorNames = new String[indicatorSet.size()];
			for (int i = 0; i < indicators.length; i++) {
				for (int j = 0; j < indicatorNames.length; j++) {
					if (indicators[j].toString().startsWith(i + ":")) {
						indicatorNames[i] = indicators[j].toString().split(i + ":")[1];
						break;
					} else {
						// Debug log written for each entry that does not match the current slot.
						Log.d("ss", "i = " + i + "  j = " + j);
					}
				}
			}
		}
		return indicatorNames;
	}

	/**
	 * Swaps the list adapter and item listener for the mode and records it in viewMode; only mode
	 * 2 updates the date button and triggers a load.
	 */
	private void applyViewMode(int mode) {
		if (mode == 0) {
			listView.setAdapter(settingAdapter);
			listView.setOnItemClickListener(itemClickListener);
			viewMode = 0;
		} else if (mode == 1) {
			listView.setAdapter(rankingAdapter);
			listView.setOnItemClickListener(null);
			viewMode = 1;
		} else if (mode == 2) {
			listView.setAdapter(rankingAdapter);
			listView.setOnItemClickListener(null);
			viewMode = 2;
			// Button text follows getDays(): 0 gives one date in YYYY_MM_DD2 or "start-end" in
			// YYYY_MM_DD, 1 gives the today string, and e.g. 5 gives "5" followed by the
			// accumulated-days suffix.
			if (dateMode.getDays() == 0) {
				if (startDate == endDate) {
					dateButton.setText(PriceFormatter.formatDate(startDate, DateFormat.YYYY_MM_DD2));
				} else
					dateButton.setText(PriceFormatter.formatDate(startDate, DateFormat.YYYY_MM_DD)
							+ "-"
							+ PriceFormatter.formatDate(endDate, DateFormat.YYYY_MM_DD));
			} else if(dateMode.getDays() == 1){
				dateButton.setText(getResources().getString(AppResources.StringRes.branch_today));
			} else {
				dateButton.setText(dateMode.getDays()
						+ getResources().getString(AppResources.StringRes.branch_acc_day));
			}
			loadRanking();
		}
	}

	/**
	 * Reloads startDate and endDate from preferences and writes date text on the button.
	 */
	public void updateDateText() {
		startDate = PreferenceStore.getInstance(activity).getSavedStartDate();
		endDate = PreferenceStore.getInstance(activity).getSavedEndDate();
		// The date-based text set after this branch replaces it, so the button ends up showing the
		// saved date or range.
		if (dateMode.getDays() == 1) {
			dateButton.setText(getResources().getString(AppResources.StringRes.branch_today));
		} else
			dateButton.setText(dateMode.getDays()
					+ getResources().getString(AppResources.StringRes.branch_acc_day));
		if (startDate == endDate) {
			dateButton.setText(PriceFormatter.formatDate(startDate, DateFormat.YYYY_MM_DD2));
		} else
			dateButton.setText(PriceFormatter.formatDate(startDate, DateFormat.YYYY_MM_DD)
					+ "-"
					+ PriceFormatter.formatDate(endDate, DateFormat.YYYY_MM_DD));
	}

	/**
	 * Requests fresh ranking data only when the market is a stock, the client is connected, and
	 * the symbol, mode, period or dates changed, or both lists are empty; otherwise the current
	 * lists stay.
	 */
	private void loadRanking() {
		// Non-stock items get empty lists and no request, so the ranking view shows no rows.
		if (marketData.getMarket() != SystemUtils.SecurityType.Stock) {
			buyRanking.clear();
			sellRanking.clear();
			return;
		}

		 // When offline, a warning is shown and the existing lists are kept.
		 if (!Client.isConnected()) {
			 ToastHelper.showToast(
			 activity,
			 getResources().getString(AppResources.StringRes.branch_warning2));
			return;
		}

		// Set before the request so the callback reaches this instance; onPause clears it when the
		// activity finishes.
		BrokerData.setListener(brokerListener);
		if (!useDateRange) {
			// Example: same symbol, mode and period with a non-empty list skips the request and
			// shows no dialog; any change clears both lists and fetches again.
			if ((buyRanking.size() == 0 && sellRanking.size() == 0)
					|| !cachedKey.equals(currentStock.getSymbol())
					|| cachedDateMode != dateMode
					|| cachedRange != period) {
				// Cache keys are updated before the request, so a second call with the same inputs
				// is skipped while this one is still pending.
				loading = true;
				cachedKey = currentStock.getSymbol();
				cachedDateMode = dateMode;
				cachedRange = period;
				buyRanking.clear();
				sellRanking.clear();
				BrokerData.refreshBranchTradeCount(currentStock, dateMode,
						brokerIndex, period);
				showLoadingDialog();
			}
		} else {
			// Same test as above, plus the start and end dates of the window.
			if ((buyRanking.size() == 0 && sellRanking.size() == 0)
					|| !cachedKey.equals(currentStock.getSymbol())
					|| cachedDateMode != dateMode
					|| cachedStartDate != startDate
					|| cachedEndDate != endDate
					|| cachedRange != period) {
				loading = true;
				cachedKey = currentStock.getSymbol();
				cachedDateMode = dateMode;
				cachedStartDate = startDate;
				cachedEndDate = endDate;
				cachedRange = period;
				buyRanking.clear();
				sellRanking.clear();
				BrokerData.refreshBranchTradeWindow(currentStock, dateMode,
						brokerIndex, period, startDate, endDate);
				// Saves BrokerBranchTrade's dates right after the request is issued; the callback
				// saves them again once data arrives.
				PreferenceStore.getInstance(activity).setBranchStartDate(
						BrokerBranchTrade.getStartDate());
				PreferenceStore.getInstance(activity).setBranchEndDate(
						BrokerBranchTrade.getEndDate());
				showLoadingDialog();
			}
		}
	}

	/**
	 * Dismisses any dialog still showing so only one is up; the new one can be cancelled by back
	 * but not by touching outside, and closes itself after the timeout.
	 */
	private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
		loadingDialog = new ResponsiveProgressDialog(activity);
        loadingDialog.setTitle(AppResources.StringRes.loading);
        loadingDialog.setMessage(activity.getResources().getString(AppResources.StringRes.waitting));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// 60 * 1000 = 60000 ms, one minute.
		dismissAfterTimeout(60 * 1000, loadingDialog);
	}

	/**
	 * Posts a delayed check on a Handler for the calling thread's looper. The dialog is captured
	 * per call, so a timer for a replaced dialog finds it not showing and does nothing.
	 */
	public void dismissAfterTimeout(long time, final ResponsiveProgressDialog dialog) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Toasts the timeout only if the dialog was not closed earlier and the activity is
				// still alive.
				if (!activity.isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
					ToastHelper
							.showToast(
									activity,
									getResources().getString(AppResources.StringRes.branch_timeout));
				}
			}
		}, time);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Toast.makeText(BranchSettingActivity.this, "item_choose_listener",
					Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Five fixed rows; row p edits group name p+1 and lists branch group p+1, so slot 0 of the
	 * names is never shown.
	 */
	private class SettingAdapter extends BaseAdapter {

		/**
		 * Row the user last touched or whose radio button was clicked; only that row's text edits
		 * are saved, and -1 means none yet.
		 */
		int selectedPosition = -1;
		private LayoutInflater inflater;

		public SettingAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 5;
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

			SettingHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(
						AppResources.LayoutRes.branch_setting_listitem, null);
				holder = new SettingHolder();
				holder.container = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.ll_branchSettingListItem);
				holder.radioButton = (RadioButton) convertView
						.findViewById(AppResources.IdRes.radioButton);
				holder.radioContainer = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.ll_radioButton);
				holder.editText = (EditText) convertView
						.findViewById(AppResources.IdRes.fa_textview01);
				holder.label = (TextView) convertView
						.findViewById(AppResources.IdRes.fa_textview02);
				
				holder.editText.getLocationInWindow(locationInWindow);
				// Each row's text and label get a minimum height of one fifth of the screen below
				// the title, e.g. (1920 - 144) / 5 = 355 px.
				int TopTitleHeight = (int)Math.ceil(
						getResources().getDimension(AppResources.DimenRes.q98_top_title_height));
				int LVHeight = getResources().getDisplayMetrics().heightPixels - TopTitleHeight;
				holder.editText.setMinHeight(LVHeight / 5);
				convertView.setTag(holder);
				holder.label.setMinHeight(LVHeight / 5);
			} else {
				holder = (SettingHolder) convertView.getTag();
			}

			final EditText editText = holder.editText;
			// The old watcher is removed before setText so that refilling a recycled view does not
			// run the previous row's watcher, which would change flags and save preferences.
			if (holder.watcher != null)
				editText.removeTextChangedListener(holder.watcher);
			editText.setText(getIndicatorNames()[position + 1]);
			// Group entries may be "i:code" or a bare code; the loop below handles both.
			branchSet = PreferenceStore.getInstance(activity).getBranchGroup(position + 1);
			branchArray = branchSet.toArray();

			String title = "";
			// For slot i, uses the entry prefixed "i:" with its prefix removed, or else the raw
			// entry at index i, and adds a broker or broker-plus-branch name joined by "、".
			for (int i = 0; i < branchArray.length; i++) {
				String name = "";
				for (int j = 0; j < branchArray.length; j++) {
					if (branchArray[j].toString().startsWith(i + ":"))
						name = branchArray[j].toString().replace(i + ":", "");
				}

				if(name.equals(""))
					name = branchArray[i].toString();
				// Codes missing from BrokerBranchCache are skipped; if the last one is skipped,
				// the title keeps a trailing "、" that is trimmed below.
				if(BrokerBranchCache.getBranch(name) == null)
					continue;
				 
				// The branch rank is used as the key into BrokerCache; the broker name alone is
				// shown when the code equals that rank or the branch name equals the broker name.
				int brokerId = BrokerBranchCache.getBranch(name).getRank();
				if(name.equals(String.valueOf(brokerId)) || BrokerBranchCache.getBranch(name).getBranchName().equals(BrokerCache.getBroker(brokerId).getName()))
					title += BrokerCache.getBroker(brokerId).getName();
				else
					title += BrokerCache.getBroker(brokerId).getName() + BrokerBranchCache.getBranch(name).getBranchName();
					
					
				if (i != branchArray.length - 1) {
					title += "、";
				}
			}
			// Removes the delimiter left by a skipped final entry.
			if (title.endsWith("、"))
				title = title.substring(0, title.length() - 1);

			// Records the row before editing; returning false lets the EditText still take focus
			// and place the cursor.
			holder.editText.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					selectedPosition = position;
					Log.e("BranchSetting", "selectedPosition = " + position);
					return false;
				}
			});

			// Every change updates this row's empty flag, with a toast when it becomes blank;
			// saving happens only for the selected row and only when all five rows are filled.
			holder.watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().equals("") || s.toString().length() == 0) {
						ToastHelper
								.showToastWithDuration(
										activity,
										getResources().getString(
												AppResources.StringRes.branch_alert), 0);
						emptyFlags[position] = true; // 還沒填好
					} else
						emptyFlags[position] = false;

					// Only the row the user last touched writes its text to preferences.
					if (position == selectedPosition) {
						boolean allFilled = true;
						for (int i = 0; i < 5; i++) {
							if (emptyFlags[i] == true) {
								Log.e("BranchSetting", "False position = " + position);
								allFilled = false;
							}
						}

						if (allFilled) {
							// Rebuilds the name set in a TreeSet, copying each "i:" entry
							// unchanged except slot p+1, which becomes "p+1:" plus the new text,
							// e.g. editing row 0 writes "1:newname".
							Object[] indicators = PreferenceStore.getInstance(activity)
									.getBranchIndicators().toArray();
							int position_forSaved = selectedPosition + 1; // 1.2.3.4.5
							Set<String> setAfterChange = new TreeSet<String>();
							for (int i = 0; i < indicators.length; i++) {
								for (int j = 0; j < indicators.length; j++) {
									if (!indicators[j].toString().startsWith(
											i + ":"))
										continue;
									if (i != position_forSaved)
										setAfterChange.add(indicators[j]
												.toString());
									else
										setAfterChange
												.add(position_forSaved
														+ ":"
														+ editText
																.getText()
																.toString());
									break;
								}
							}
							// indicatorNames is not cleared here, so getIndicatorNames keeps
							// returning its earlier array until onResume resets it.
							PreferenceStore.getInstance(activity).setBranchIndicators(setAfterChange);
							Log.e("BranchSetting", "Saved position = " + position);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
			};
			holder.editText.addTextChangedListener(holder.watcher);

			// Width given to fitText: three quarters of the screen, or six ninths for the trend
			// product, e.g. 1080 px gives 810 or 720.
			int textSize_temp = getResources().getDisplayMetrics().widthPixels / 4 * 3;
			
			if(Quadetec.isTrendProduct()){
				textSize_temp = getResources().getDisplayMetrics().widthPixels / 9 * 6;
			}
			
			
			holder.label.setText(PriceFormatter.fitText(title, textSize_temp, getResources()
					.getDimension(AppResources.DimenRes.q98_text_size)));
			// Opens the branch picker for group p+1 with request code 0, but only when no row name
			// is blank.
			holder.label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean allFilled = true;
					for (int i = 0; i < 5; i++) {
						if (emptyFlags[i] == true)
							allFilled = false;
					}

					if (allFilled) {
						// Static flag on the picker class, set before it starts.
						MultiBranchChoose.selectMode = false;
						startActivityForResult(new Intent(activity,
								MultiBranchChoose.class).putExtra("choose",
								position + 1), 0);
					} else
						ToastHelper
								.showToastWithDuration(
										activity,
										getResources().getString(
												AppResources.StringRes.branch_alert), 0);

				}
			});

			// The checked row follows FundamentalBroker.currentYear, so redrawing moves the check
			// after a click.
			holder.radioButton
					.setChecked(position == FundamentalBroker.currentYear);
			holder.radioButton.setTag(Integer.valueOf(position));
			holder.radioButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.e("BranchSetting", "clicked");
					// Stores the clicked row in FundamentalBroker.currentYear, redraws, and closes
					// the screen when all names are filled.
					selectedPosition = (Integer) view.getTag();
					FundamentalBroker.currentYear = position;
					SettingAdapter.this.notifyDataSetChanged();
					boolean allFilled = true;
					for (int i = 0; i < 5; i++) {
						if (emptyFlags[i] == true) {
							allFilled = false;
						}
					}
					if (allFilled) {
						Log.e("BranchSetting", "not empty");
						activity.finish();
					}
				}
			});

			// Even rows use the darker container color and edit background, odd rows the lighter
			// ones.
			if (position % 2 == 0) {
				holder.container.setBackgroundColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_default_button));
				ViewUtils.setBackground(holder.editText, getResources()
						.getDrawable(
								AppResources.DrawableRes.edittextbgdarkgray));
			} else {
				holder.container.setBackgroundColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_default_button_light));
				ViewUtils.setBackground(holder.editText, getResources()
						.getDrawable(
								AppResources.DrawableRes.edittextbglightgray));
			}

			return convertView;
		}

		/**
		 * Keeps the row's views and current watcher so a recycled row can drop that watcher before
		 * rebinding.
		 */
		class SettingHolder {
			LinearLayout container;
			LinearLayout radioContainer;
			EditText editText;
			TextView label;
			RadioButton radioButton;
			TextWatcher watcher;
		}
	}

	/**
	 * Two-column ranking with buyRanking on the left and sellRanking on the right; the row count
	 * is the longer list's size, or zero while loading.
	 */
	private class RankingAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public RankingAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (loading)
				return 0;
			else {
				if (buyRanking.size() > sellRanking.size())
					return buyRanking.size();
				else
					return sellRanking.size();
			}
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
		public View getView(final int position, View view, ViewGroup parent) {

			RankingHolder holder;

			if (view == null) {
				view = inflater.inflate(
						AppResources.LayoutRes.branch_ranking_listitem, null);
				holder = new RankingHolder();
				holder.leftName = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview01);
				holder.leftValue = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview02);
				holder.rightValue = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview03);
				holder.rightName = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview04);
				view.setTag(holder);
			} else {
				holder = (RankingHolder) view.getTag();
			}
			holder.position = position;

			// Rows past the end of the buy list get blank left cells.
			if (buyRanking.size() > position) {
				final BrokerTradeEntry buyEntry = buyRanking.get(position);
				// The branch code is the BrokerBranchCache key; an unknown code leaves the cells
				// blank.
				String buyBrokerName = buyEntry.getBranchCode();

				if (BrokerBranchCache.getBranch(buyBrokerName) != null) {
					int branchIndex = BrokerBranchCache.getBranch(buyBrokerName).getRank();
					if (buyBrokerName.equals(String.valueOf(branchIndex)) || BrokerCache.getBroker(branchIndex).getName().equals(BrokerBranchCache.getBranch(buyBrokerName).getBranchName()))
						holder.leftName.setText(BrokerCache.getBroker(branchIndex).getName());
					else
						holder.leftName.setText(BrokerCache.getBroker(branchIndex).getName() + BrokerBranchCache.getBranch(buyBrokerName).getBranchName());

					holder.leftValue.setText(String.valueOf(buyEntry.getValue()));

					// A tap stores the branch code in FundamentalBroker.currentDate and its rank
					// in currentMonth, sets the chart to sub-chart only, and opens
					// FragmentTabActivity with Location "1:2", NEW_TASK and CLEAR_TOP.
					holder.leftName.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TaChartFragment.setSubChartOnly(true);
							FundamentalBroker.currentDate = buyEntry.getBranchCode();
							FundamentalBroker.currentMonth = BrokerBranchCache.getBranch(FundamentalBroker.currentDate).getRank();
							Bundle b = new Bundle();
							b.putString("Location", "1:2");

							final Intent intentf = new Intent();
							intentf.setClass(activity, FragmentTabActivity.class);
							intentf.putExtras(b);
							intentf.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intentf);
						}
					});

				} else {
					// The listener is removed too, because a recycled view may still carry the
					// previous row's click action.
					holder.leftName.setText("");
					holder.leftValue.setText("");
					holder.leftName.setOnClickListener(null);
				}

			} else {
				holder.leftName.setText("");
				holder.leftValue.setText("");
				holder.leftName.setOnClickListener(null);
			}

			// Same layout as the buy side, drawn from sellRanking into the right-hand cells.
			if (sellRanking.size() > position) {
				final BrokerTradeEntry sellEntry = sellRanking.get(position);
				String sellBrokerName = sellEntry.getBranchCode();

				if (BrokerBranchCache.getBranch(sellBrokerName) != null) {
					int branchIndex = BrokerBranchCache.getBranch(sellBrokerName).getRank();
					if (sellBrokerName.equals(String.valueOf(branchIndex)) || BrokerCache.getBroker(branchIndex).getName().equals(BrokerBranchCache.getBranch(sellBrokerName).getBranchName()))
						holder.rightName.setText(BrokerCache.getBroker(branchIndex).getName());
					else
						holder.rightName.setText(BrokerCache.getBroker(branchIndex).getName() + BrokerBranchCache.getBranch(sellBrokerName).getBranchName());
					holder.rightValue.setText(String.valueOf(sellEntry.getValue()));

					holder.rightName.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TaChartFragment.setSubChartOnly(true);
							FundamentalBroker.currentDate = sellEntry.getBranchCode();
							FundamentalBroker.currentMonth = BrokerBranchCache.getBranch(FundamentalBroker.currentDate).getRank();
							Bundle b = new Bundle();
							b.putString("Location", "1:2");

							final Intent intentf = new Intent();
							intentf.setClass(activity, FragmentTabActivity.class);
							intentf.putExtras(b);
							intentf.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intentf);
						}
					});
				} else {
					holder.rightValue.setText("");
					holder.rightName.setText("");
					holder.rightName.setOnClickListener(null);
				}
			} else {
				holder.rightValue.setText("");
				holder.rightName.setText("");
				holder.rightName.setOnClickListener(null);
			}

			return view;
		}

		class RankingHolder {
			FontFitTextView leftName;
			FontFitTextView leftValue;
			FontFitTextView rightName;
			FontFitTextView rightValue;
			int position;
		}
	}

	/**
	 * BrokerData callback; all work is posted to the UI thread because it touches views and the
	 * lists the adapter reads.
	 */
	private BrokerCallback brokerListener = new BrokerCallback() {
		@Override
		public void onDataChanged() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						// Works on a copy of the current branch trade entries.
						List<BrokerBranchTradeEntry> tmpBrokerTradeEntry = new ArrayList<BrokerBranchTradeEntry>();
						tmpBrokerTradeEntry = new ArrayList<BrokerBranchTradeEntry>(
								BrokerData.getBranchTrade().getEntries());
						
						// The sign of the first entry's buy minus sell decides the pass: positive
						// clears both lists before buys are added; negative dismisses the dialog
						// and adds sells without clearing. An empty list or a zero net changes
						// neither list.
						if(tmpBrokerTradeEntry.size() > 0 && tmpBrokerTradeEntry.get(0).getBuyVolume() - tmpBrokerTradeEntry.get(0).getSellVolume() > 0){
							buyRanking.clear();
							sellRanking.clear();
						}else if(tmpBrokerTradeEntry.size() > 0 && tmpBrokerTradeEntry.get(0).getBuyVolume() - tmpBrokerTradeEntry.get(0).getSellVolume() < 0){
							if(loadingDialog != null)
								loadingDialog.dismiss();
						}
						
						// Net lots per entry = (int)(buy / 1000) - (int)(sell / 1000), truncated
						// per side, e.g. 12500 and 3400 give 12 - 3 = 9; entries netting 0 are
						// dropped.
						for (int i = 0; i < tmpBrokerTradeEntry.size(); i++) {
							int getAmount = (int) (tmpBrokerTradeEntry.get(i).getBuyVolume() / 1000)
									- (int) (tmpBrokerTradeEntry.get(i).getSellVolume() /  1000);
							
							// An entry joins a list only when its sign matches the first entry's,
							// so each callback adds to just one list.
							if(getAmount > 0&& tmpBrokerTradeEntry.get(0).getBuyVolume() - tmpBrokerTradeEntry.get(0).getSellVolume() > 0)
								buyRanking.add(new BrokerTradeEntry(
										tmpBrokerTradeEntry.get(i).getBranchCode(),
										PriceFormatter.formatAmount(marketData, getAmount,
												true)));
							else if(getAmount < 0 && tmpBrokerTradeEntry.get(0).getBuyVolume() - tmpBrokerTradeEntry.get(0).getSellVolume() < 0)
								sellRanking.add(new BrokerTradeEntry(
										tmpBrokerTradeEntry.get(i).getBranchCode(),
										PriceFormatter.formatAmount(marketData, getAmount,
												true)));
						}
						// Lets RankingAdapter report rows again.
						loading = false;
						
						// 儲存設定
						PreferenceStore.getInstance(activity).setUseDateRange(useDateRange);
						// The mode is saved by its enum ordinal.
						PreferenceStore.getInstance(activity).setBranchDateMode(dateMode.ordinal());
						PreferenceStore.getInstance(activity).setBranchStartDate(
								BrokerBranchTrade.getStartDate());
						PreferenceStore.getInstance(activity).setBranchEndDate(
								BrokerBranchTrade.getEndDate());
						PreferenceStore.getInstance(activity).setBranchSortOrder(sortOrder);
						
						// Each ranking-set entry is "SYMBOL:code:code...", buy codes first, then
						// sell codes, e.g. "2330:A:B". Entries for other symbols are copied as
						// they are, and any entry for this symbol is replaced.
						Iterator<String> iterator = PreferenceStore.getInstance(activity).getBranchRankingSet().iterator();
						Set<String> setAfterChange = new HashSet<String>();
						boolean senario = false;
						
						while (iterator.hasNext()) {
							String each = iterator.next();
							if(!each.equals(currentStock.getSymbol()) && !each.startsWith(currentStock.getSymbol() + ":")){
								setAfterChange.add(each);
								continue;
							}
							
							senario = true;
							String other = currentStock.getSymbol() + "";
							
							for (int i = 0; i < buyRanking.size(); i++) {
								other += ":" + buyRanking.get(i).getBranchCode();
							}
							
							for (int i = 0; i < sellRanking.size(); i++) {
								other += ":" + sellRanking.get(i).getBranchCode();
							}
							setAfterChange.add(other);
							
						}
						
						// No entry existed for this symbol, so one is added.
						if(!senario){
							String addOne = currentStock.getSymbol() + "";
							
							for (int i = 0; i < buyRanking.size(); i++) {
								addOne += ":" + buyRanking.get(i).getBranchCode();
							}
							
							for (int i = 0; i < sellRanking.size(); i++) {
								addOne += ":" + sellRanking.get(i).getBranchCode();
							}
							setAfterChange.add(addOne);
						}
						
						// Several old entries for the symbol become one string, and the set keeps
						// a single copy.
						PreferenceStore.getInstance(activity).setBranchRankingSet(setAfterChange);

						// Redraws the ranking now that loading is false.
						rankingAdapter.notifyDataSetChanged();
						
						// Range mode shows the chosen startDate and endDate; other modes show the
						// span BrokerBranchTrade reports, as one YYYY_MM_DD2 date when start
						// equals end.
						if(dateMode.getDays() == 0){
							if(startDate == endDate){
								dateButton.setText(PriceFormatter.formatDate(startDate, DateFormat.YYYY_MM_DD2));
							}else
								dateButton.setText(PriceFormatter.formatDate(startDate, DateFormat.YYYY_MM_DD)
										+ "-"
										+ PriceFormatter.formatDate(endDate, DateFormat.YYYY_MM_DD));
						}else{
							if(BrokerBranchTrade.getStartDate() != BrokerBranchTrade.getEndDate()){
								dateButton.setText(PriceFormatter.formatDate(BrokerBranchTrade.getStartDate(), DateFormat.YYYY_MM_DD)
										+ "-"
										+ PriceFormatter.formatDate(BrokerBranchTrade.getEndDate(), DateFormat.YYYY_MM_DD));
							}else
								dateButton.setText(PriceFormatter.formatDate(BrokerBranchTrade.getStartDate(), DateFormat.YYYY_MM_DD2));
						}
					}
				}
			});
		}

	};

}
