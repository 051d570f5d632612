/*
 * Shows a list of end-of-day candlestick pattern targets with their hit counts, split into long
 * and short, and runs a per-pattern equation search when a row is tapped. On resume it registers
 * resultListener with ScreenerService and may send a query for the 24 TPN totals. The listener
 * stores those totals through AlertScreener and rebuilds patternList, which reloadList filters by
 * trade type into filteredList for SpotlightAdapter. A tapped row goes through runSearch to
 * eq_paser, whose callback saves the rows in resultStore and opens the result screen.
 * Progress-dialog timers on worker threads end a wait when no reply comes.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.ScreenerService;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * fragment for EodTarget
 */
public class EodTargetFragment extends Fragment {

	/**
	 * The ordinal matches the "type" value in the pattern maps: 0 for long and 1 for short, as
	 * written by resultListener and compared in reloadList.
	 */
	enum TradeType {
		Long, Short
	}

	/**
	 * Holds 0 while tradeType is Long and 1 while it is Short; TradeTypeClickListener flips the
	 * two together.
	 */
	int toggleState;
	MainButton moreButton, zeroButton; // 暫不用
	MainButton changeButton;
	FontFitTextView updateTimeText;
	TextView headerText;
	ListView listView;
	SpotlightAdapter adapter;
	/**
	 * Each map has "id", "type" and "tol" keys. getEodCount reads it by position, so it relies on
	 * long and short entries alternating.
	 */
	List<HashMap<String, Integer>> patternList;
	/**
	 * Entries of the current trade type with "tol" above zero, sorted by ascending "tol". List
	 * positions index into this list.
	 */
	List<HashMap<String, Integer>> filteredList;
	/**
	 * Bitmap cache parallel to filteredList. reloadList recycles it and recreates it at the new
	 * size.
	 */
	Bitmap[] bitmaps;
	ResponsiveProgressDialog progressDialog;
	/**
	 * Used both as the preference key, read and written at slot 4, and as the intent extra name
	 * for the returned formula.
	 */
	private final String searchKey = "eodsearchadv";
	String searchCondition;
	Activity activity;
	LinearLayout container;
	TradeType tradeType = TradeType.Long;
	Period period = Period.DAILY;
	/**
	 * Rebuilt on each onResume. A message with what == 1 refreshes the update-time text from
	 * preferences.
	 */
	Handler updateHandler;
	TitleBar titleBar;
	boolean firstLoad;
	SecondFloorButton settingButton;

	/**
	 * Stamp that eq_paser echoes back; the callback ignores replies whose time differs. It is set
	 * to -1 on timeout. For example, at hour 10, minute 5, second 30 it is 10 + 300 + 30 = 340.
	 */
	int requestTime;
	Thread searchThread;
	static PreferenceStore prefs;
	/**
	 * Opened by initDatabase in onResume and released in onPause, so it is used only between those
	 * calls.
	 */
	KlineStore resultStore;
	List<Object> pendingItems; // 暫不用
	MainButton adSettingButton; // 暫不用

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; findView works only after this view is returned.
		return inflater.inflate(
				AppResources.LayoutRes.candlestick_quick_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		prefs = PreferenceStore.get(activity);
		toggleState = 0;

		moreButton = (MainButton) findView(AppResources.IdRes.bt_more);
		zeroButton = (MainButton) findView(AppResources.IdRes.bt_zero);
		// These two buttons and the two hidden below are never shown by this fragment.
		moreButton.setVisibility(View.GONE);
		zeroButton.setVisibility(View.GONE);

		changeButton = (MainButton) findView(AppResources.IdRes.bt_change);
		updateTimeText = (FontFitTextView) findView(AppResources.IdRes.time_textView);
		headerText = (TextView) findView(AppResources.IdRes.TextView01);
		listView = (ListView) findView(AppResources.IdRes.listView1);
		adSettingButton = (MainButton) findView(AppResources.IdRes.bt_adsetting);
		container = (LinearLayout) findView(AppResources.IdRes.ll1);
		titleBar = (TitleBar) findView(AppResources.IdRes.title);

		changeButton.setOnClickListener(new TradeTypeClickListener());
		updateToggleButton();
		adSettingButton.setVisibility(View.GONE); // 暫不用
		settingButton = (SecondFloorButton) findView(AppResources.IdRes.setting_button);
		settingButton.setVisibility(View.GONE);
		headerText.setText(getResources().getString(
				AppResources.StringRes.EOD_New_Target));

		progressDialog = new ResponsiveProgressDialog(activity);
		progressDialog.setIcon(0);
		progressDialog
				.setProgressStyle(ResponsiveProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getResources().getString(
				AppResources.StringRes.EOD_New_Target));
		progressDialog.setCanceledOnTouchOutside(false);

		resultStore = new KlineStore(activity);
		patternList = new ArrayList<HashMap<String, Integer>>();
		filteredList = new ArrayList<HashMap<String, Integer>>();

		// Starts from the stored totals so the list has content before any query reply arrives.
		patternList.addAll(AlertScreener.getSpolightList(AlertScreener.SearchType.PATTERN));
		adapter = new SpotlightAdapter(activity);
		reloadList();

		listView.setVisibility(View.GONE);
		listView.requestLayout();
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				progressDialog.setMessage(activity.getResources().getString(
						AppResources.StringRes.data_init));
				// arg2 is a position in filteredList. Short patterns are addressed with the id
				// plus 100, so stored id 3 becomes 103.
				int id = filteredList.get(arg2).get("id");
				// 反轉id
				if (!tradeType.equals(TradeType.Long)) {
					id = id + 100;
				}
				runSearch(id);
			}
		});
		this.container.setVisibility(View.VISIBLE);
		// Read from slot 4. resultListener passes it to hasTrendCriteria.
		searchCondition = PreferenceStore.get(activity).readStr(searchKey, 4);

		// firstLoad用來判斷是否第一次載入EOD
		firstLoad = true;
		ToastHelper.showToastRes(activity,
				AppResources.StringRes.EOD_New_Target_tip);

		// Opens the explanation page. The URL path uses the fixed twcharttrade segment in that
		// build and the client app id otherwise.
		titleBar.setQuestionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title_bdkey",
						getString(AppResources.StringRes.EOD_New_Target));
				if (Quadetec.isTwChartTrade()) {
					bundle.putString("url",
							"http://www.chartapp.example/app/twcharttrade/edu/2.html");
				} else {
					bundle.putString(
							"url",
							"http://www.chartapp.example/app/" + Client.getAppId()
									+ "/edu/2.html");
				}
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(bundle);
				intent.setClass(activity, ExplanationActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	public View findView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Created here on the main thread, so resultListener can post update-time refreshes from
		// its own thread.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String updateTime = PreferenceStore.get(activity)
							.getString("Eod_Target_UpdateTime");
					// 僅顯示後16位字元
					if (updateTime.length() > 16)
						updateTime = updateTime.substring(
								updateTime.length() - 16, updateTime.length());
					updateTimeText.setText(getResources().getString(
							AppResources.StringRes.eod_updatetime)
							+ " "
							+ updateTime);
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Both must be ready before requestSearch, since the reply goes to resultListener and the
		// list reads stored totals.
		resultStore.initDatabase(activity);
		ScreenerService.setEvaluator(resultListener);

		// Only the first resume sends the date-checked request. When no update time is stored yet,
		// an unconditional query follows as well, on the first resume too.
		if (firstLoad) {
			firstLoad = false;
			requestSearch(true);
		}
		if (PreferenceStore.get(activity).getString("Eod_Target_UpdateTime")
				.isEmpty())
			requestSearch(false);

		// For example, a 20-character value keeps characters 4 to 19.
		String updateTime = PreferenceStore.get(activity).getString(
				"Eod_Target_UpdateTime");
		// 僅顯示後16位字元
		if (updateTime.length() > 16)
			updateTime = updateTime.substring(updateTime.length() - 16,
					updateTime.length());
		updateTimeText.setText(getResources().getString(
				AppResources.StringRes.eod_updatetime)
				+ " "
				+ updateTime);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering both callbacks stops replies arriving after pause from reaching this
		// fragment. The store is reopened in onResume.
		eq_paser.setResultCallback(null);
		ScreenerService.setEvaluator(null);
		QuoteCache.resetRealtime();
		resultStore.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the row bitmaps held in the cache.
		recycleBitmaps();
		if (pendingItems != null) {
			pendingItems.clear();
			pendingItems = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9999 returns an edited formula, which is applied only while the client is connected.
		if (requestCode == 9999) {
			if (resultCode == Activity.RESULT_OK
					&& Client.isConnected()) {
				String formula = data.getStringExtra(searchKey);
				PreferenceStore.get(activity).putStringAt(searchKey, formula,
						4);
				// The new formula is saved to slot 4 and becomes the search condition.
				searchCondition = formula;
				requestSearch(false);
			}
		} else if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
			requestSearch(false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 發送request後才能執行serch，等待結果回應
	 * 
	 * @param request
	 */
	private void requestSearch(boolean request) { 
		// When the user is not logged in, nothing is sent and only a toast is shown.
		if (Client.isLoggedIn()) {
			List<String> ids = new ArrayList<String>();
			int date = AlertScreener.getLatestTradeDate();
			// With request true, the query is sent only when the latest trade date is past the
			// stored pattern search total. The cached results are reloaded either way, before the
			// query leaves: its reply reloads patternList on the UI thread. With request
			// false, the query is always sent.
			if (request) {
				patternList.clear();
				patternList.addAll(AlertScreener
						.getSpolightList(AlertScreener.SearchType.PATTERN));
				reloadList();
				if (date > AlertScreener
						.getSpolightQueryDate(AlertScreener.SearchType.PATTERN)) {
					// TPN1 to TPN12 are long patterns and TPN13 to TPN24 are short, as
					// resultListener maps them back.
					for (int j = 1; j <= 24; j++) {
						ids.add("TPN" + j);
					}
					// The dialog is shown before the query goes out, so a fast reply's cancel
					// finds it open.
					startWaitTimer();
					ScreenerService.sendQuery(date, ids, "");
				}
			} else {
				for (int j = 1; j <= 24; j++) {
					ids.add("TPN" + j);
				}
				startWaitTimer();
				ScreenerService.sendQuery(date, ids, "");
			}
		} else {
			ToastHelper.showToast(
					activity,
					activity.getResources().getString(
							AppResources.StringRes.login_failure_error));
		}
	}

	/**
	 * Receives the TPN totals. Rows are processed only when total equals 200, but the progress
	 * dialog is cancelled on every call.
	 */
	private ScreenerService.ResultListener resultListener = new ScreenerService.ResultListener() {
		@Override
		public void onResult(int key, List<ScreenerService.ResultRow> rows,
				int total, String exec_time) {
			if (total == 200) {
				int date = AlertScreener.getLatestTradeDate();
				// The comment of the first row is taken as a 12-character stamp. Characters 0-3,
				// 4-5, 6-7, 8-9 and 10-11 become A, B, C, D and E, joined as A/B/C D:E for Taiwan,
				// China or Japan, and as B/C/A D:E otherwise.
				if (rows.size() > 0) {
					if (!rows.get(0)
							.getComment()
							.equals(PreferenceStore
									.get(activity)
									.getString("Eod_Target_UpdateTime_Original"))
							&& rows.get(0).getComment().length() > 11) {
						String[] temp = new String[5];
						temp[0] = rows.get(0).getComment().substring(0, 4);
						temp[1] = rows.get(0).getComment().substring(4, 6);
						temp[2] = rows.get(0).getComment().substring(6, 8);
						temp[3] = rows.get(0).getComment().substring(8, 10);
						temp[4] = rows.get(0).getComment().substring(10, 12);
						String updateTime;
						if (Quadetec.isTaiwan() || Quadetec.isChina() || Quadetec.isJapan()) {
							updateTime = temp[0] + "/" + temp[1] + "/"
									+ temp[2] + " " + temp[3] + ":" + temp[4];
						} else {
							updateTime = temp[1] + "/" + temp[2] + "/"
									+ temp[0] + " " + temp[3] + ":" + temp[4];
						}

						// The formatted text is shown; the raw comment is kept so the same stamp
						// is not reformatted on the next reply.
						PreferenceStore
								.get(activity)
								.putString(
										"Eod_Target_UpdateTime",
										updateTime);
						PreferenceStore
								.get(activity)
								.putString("Eod_Target_UpdateTime_Original",
										rows.get(0).getComment());

						Message msg = new Message();
						msg.what = 1;
						// updateHandler exists only once onResume has run.
						updateHandler.sendMessage(msg);
					}
					// Snapshot of the totals before this reply overwrites them, used for the
					// comparison below.
					List<HashMap<String, Integer>> storedList = AlertScreener
							.getSpolightList(AlertScreener.SearchType.PATTERN);
					boolean isTrend = EquationScreenerCriteria
							.hasTrendCriteria(searchCondition);
					boolean allZero = true;
					for (int j = 0; j < rows.size(); j++) {
						if (rows.get(j).getCount() != 0) {
							allZero = false;
							break;
						}
					}

					// 比對前12筆與多頭的筆數，後12筆與空頭的筆數是否完全相同
					int tpCheckSum = 0;
					// storedList is read as interleaved pairs: even positions hold long totals
					// and odd positions hold short totals. k starts at -2 so the first k += 2
					// reads position 0. This assumes rows holds TPN1 to TPN24 in order, as
					// requestSearch asks for them.
					int k = -2;
					for (int j = 0; j < 12; j++) {
						if (rows.get(j).getCount() != storedList.get(k += 2)
								.get("tol"))
							break;
						tpCheckSum++;
					}
					// T is set when all 12 long counts equal the stored ones, P when all 12 short
					// counts do.
					boolean T = false;
					boolean P = false;
					if (tpCheckSum == 12) {
						T = true;
					}
					tpCheckSum = 0;
					k = -1;
					for (int j = 12; j < 24; j++) {
						if (rows.get(j).getCount() != storedList.get(k += 2)
								.get("tol"))
							break;
						tpCheckSum++;
					}
					if (tpCheckSum == 12) {
						P = true;
					}
					// When nothing changed, or every count is zero without a trend criterion, -1
					// is stored as the query date in place of the latest trade date.
					if (T && P) {
						date = -1;
					}
					
					if (!isTrend && allZero) {
						date = -1;
					}

					for (int j = 0; j < rows.size(); j++) {
						ScreenerService.ResultRow row = rows.get(j);
						String id = row.getName();
						// For example, TPN7 becomes slot 6 of type 0, and TPN15 becomes slot 2 of
						// type 1.
						if (id.startsWith("TPN")) {
							int index = Integer.valueOf(id.substring(
									"TPN".length()).trim());

							// 1:丟到空頭 0:丟到多頭
							AlertScreener
									.upsertSpolight(
											AlertScreener.SearchType.PATTERN,
											index < 13 ? index - 1 : index - 13,
											index < 13 ? 0 : 1, row.getCount(), date); // row.getCount()筆數
						}
					}
				}
				// patternList and the adapter are touched only on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						patternList.clear();
						patternList.addAll(AlertScreener.getSpolightList(AlertScreener.SearchType.PATTERN));
						reloadList();
					}
				});
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.cancel();
				}
			});

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};
	
	/**
	 * 等待serch待秒後自動做結果回應
	 */
	private void startWaitTimer() {
		progressDialog.setMessage(getResources().getString(
				AppResources.StringRes.eq_searchingforwaiting));
		progressDialog.show();
		(new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 30;
				while (Client.isLoggedIn() && i > 0) {
					try {
						if (progressDialog.isShowing()) {
							Thread.sleep(1000);
							i--;
						} else
							break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

				if (progressDialog.isShowing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
							ToastHelper
									.showToast(
											activity,
											activity.getResources()
													.getString(
															AppResources.StringRes.server_respond_error));
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
						}
					});
				}
			}
		})).start();
	}

	/**
	 * Category ids come as an "&"-joined string, so "12&34" becomes {12, 34}. The equation is the
	 * stored entry for the id and period. When there are no categories, nothing is sent and no
	 * dialog is shown.
	 */
	private void runSearch(int id) {
		if (Client.isLoggedIn()) {
			Time time = new Time();
			time.setToNow();
			requestTime = time.hour + time.minute * 60 + time.second;

			String stock = eq_paser.getCategoryIds();
			String eq = resultStore.getTableEntry(id,
					period.ordinal());

			if (stock.length() != 0) {
				String[] sids = stock.split("&");
				Integer[] Isids = new Integer[sids.length];

				for (int s = 0; s < sids.length; s++) {
					Isids[s] = Integer.valueOf(sids[s]);
				}
				// The callback and timeout are set up before the request, so a reply cannot arrive
				// unheard.
				eq_paser.setResultCallback(callback);
				startRequestTimeout();
				eq_paser.requestEquations(Isids, eq, id, requestTime, 0, 1);
			}
		} else {
			ToastHelper.showToast(
					activity,
					activity.getResources().getString(
							AppResources.StringRes.login_failure_error));
		}
	}

	/**
	 * 搜索逾時
	 */
	private void startRequestTimeout() {
		progressDialog.show();
		searchThread = new Thread(timeoutTask);
		searchThread.start();
	}

	/**
	 * Waits up to 60 one-second steps for eq_paser.running to clear; an exception while sleeping
	 * ends the wait. If the search is still running afterwards, requestTime becomes -1 so a late
	 * callback is ignored, running is cleared, and an error toast is shown.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			boolean exit = false;
			int delayTime = 60;
			int i;

			for (i = 0; i < delayTime; i++) {
				try {
					if (!eq_paser.running) {
						break;
					} else {
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exit = true;
				}

				if (exit)
					break;
			}
			if (eq_paser.running) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						requestTime = -1;
						eq_paser.running = false;
						ToastHelper
								.showToast(
										activity,
										activity.getResources()
												.getString(
														AppResources.StringRes.server_respond_error));
						progressDialog.cancel();
					}
				});
			} else
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.cancel();
					}
				});
		}
	};


	/**
	 * Handles one equation search reply. The session value is stored as the count and status as
	 * the total, under today's date in yyyy-mm-dd form, before the result screen opens. A status
	 * of 65534 only shows a query error. The callback unregisters itself after any reply, matched
	 * or not.
	 */
	private eq_paser.ResultCallback callback = new eq_paser.ResultCallback() {
		@Override
		public void onResult(final int id, int time, int session, int status,
				final List<eq_paser.resultitem> list, String error) {
			if (requestTime == time) {
				if (status != 65534) {
					Time t = new Time();
					t.setToNow();
					String dt = t.format("%Y-%m-%d");

					final int count = session;
					final int totle = status;

					resultStore.saveKlineDatas(id, period.ordinal(), 1, list);
					resultStore.saveKlineSearch(id, period.ordinal(), 1, dt,
							totle, count);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
							openResult(id, totle, (ArrayList<eq_paser.resultitem>) list);
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
							ToastHelper
									.showToast(
											activity,
											activity.getResources()
													.getString(
															AppResources.StringRes.eq_queryerror));
						}
					});
				}
			}

			eq_paser.setResultCallback(null);
		}
	};

	/**
	 * Reads patternList as long/short pairs. Id 3 reads position 6, and id 103 becomes 3 and reads
	 * position 7.
	 */
	public int getEodCount(int id) {
		int count = 0;
		if (id < 12) {
			count = patternList.get(id * 2).get("tol");
		} else {
			int tid = id % 100;
			count = patternList.get(tid * 2 + 1).get("tol");
		}
		return count;
	}

	/**
	 * Passes the label, the stored search date, the total, the rows and the pattern count to the
	 * result screen.
	 */
	private void openResult(int id, int total, ArrayList<eq_paser.resultitem> list) {
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(KlineStore.getLabelStringId(id)));
		bundle.putString("date", PriceFormatter
				.formatDate(resultStore.queryKlineCount(id, period.ordinal(),
						1)));
		bundle.putInt("totle", total);
		bundle.putInt("id", id);
		bundle.putParcelableArrayList("result", list);
		bundle.putInt("function", 0);
		bundle.putInt("period", 0);
		bundle.putInt("session", 1);
		bundle.putInt("eod_count", getEodCount(id));

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, Candlestick_Result_Activity.class);
		activity.startActivityForResult(intent, 8888);
	}

	/**
	 * Each click flips between long and short; refresh runs only when the type actually changed.
	 */
	private class TradeTypeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TradeType tmpTradeType = null;
			switch (toggleState) {
			case 0:
				toggleState = 1;
				tmpTradeType = TradeType.Short;
				break;

			case 1:
				toggleState = 0;
				tmpTradeType = TradeType.Long;
				break;
			}
			if (tmpTradeType != null) {
				if (!tmpTradeType.equals(tradeType)) {
					tradeType = tmpTradeType;
					refresh();
				}
			}
		}
	}

	private void refresh() {
		updateToggleButton();
		reloadList();
	}

	/**
	 * Recycled bitmaps are also set to null, so getView reloads them instead of drawing a recycled
	 * bitmap.
	 */
	private void recycleBitmaps() {
		if (bitmaps != null) {
			for (int j = 0; j < bitmaps.length; j++) {
				if (bitmaps[j] != null) {
					if (!bitmaps[j].isRecycled()) {
						bitmaps[j].recycle();
					}
					bitmaps[j] = null;
				}
			}
		}

		System.gc();
	}

	private void updateToggleButton() {
		if (tradeType == TradeType.Long) {
			changeButton
					.setBackgroundResource(AppResources.DrawableRes.button_g);
			changeButton.setText(getResources().getString(
					AppResources.StringRes.k_more));
		} else {
			changeButton
					.setBackgroundResource(AppResources.DrawableRes.button_h);
			changeButton.setText(getResources().getString(
					AppResources.StringRes.k_zero));
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from the listener threads. The bitmap array is
	 * resized to match the new filteredList before the adapter redraws.
	 */
	private void reloadList() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				filteredList.clear();
				for (int j = 0; j < patternList.size(); j++) {
					if (patternList.get(j).get("type") == tradeType.ordinal()
							&& patternList.get(j).get("tol") > 0) {
						filteredList.add(patternList.get(j));
					}
				}
				sortByTol(filteredList);
				recycleBitmaps();
				bitmaps = new Bitmap[filteredList.size()];
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 對數據進行排序
	 * 
	 * @param list
	 */
	private void sortByTol(List<HashMap<String, Integer>> list) {
		// Sorts in ascending order, comparing by subtracting the "tol" values.
		Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return compareTolerance(
						(HashMap<String, Integer>) arg0,
						(HashMap<String, Integer>) arg1);
			}

			public int compareTolerance(HashMap<String, Integer> a,
					HashMap<String, Integer> b) {
				return a.get("tol") - b.get("tol");
			}
		});
	}

	/**
	 * Rows come straight from filteredList. getItem and getItemId carry no data, and clicks look
	 * up filteredList directly.
	 */
	private class SpotlightAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public SpotlightAdapter(Context cxt) {
			inflater = LayoutInflater.from(cxt);
		}

		@Override
		public int getCount() {
			return filteredList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;

			if (convertView == null) {
				h = new ViewHolder();

				convertView = inflater
						.inflate(AppResources.LayoutRes.spotlight_item, null);
				h.valueText = (TextView) convertView
						.findViewById(AppResources.IdRes.textView1);
				h.nameText = (TextView) convertView
						.findViewById(AppResources.IdRes.tv_name);
				h.imageView = (ImageView) convertView
						.findViewById(AppResources.IdRes.imageButton1);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) (convertView.getTag());
			}

			int val = filteredList.get(position).get("id");
			int tol = filteredList.get(position).get("tol");
			// Applies the same plus-100 offset for short as the click handler, so the label and
			// icon match the id that is searched.
			int id = tradeType.equals(TradeType.Long) ? val : val + 100;
			h.nameText.setText(EodTargetFragment.this.getString(KlineStore.getLabelStringId(id)));
			h.valueText.setText(tol < 0 ? "0" : String.valueOf(tol));

			if (bitmaps.length < position) {
				bitmaps = new Bitmap[filteredList.size()];
			}

			// Bitmaps load lazily per position and stay cached until reloadList recycles them.
			if (bitmaps[position] == null) {
				bitmaps[position] = BitmapLoader.loadBitmap(activity,
						KlineStore.getLabelId(id));
			}

			// An out-of-memory error while setting the image is reported to the user and leaves
			// that row without its picture.
			try {
				h.imageView.setImageBitmap(bitmaps[position]);
			} catch (OutOfMemoryError e) {
				Quadetec
						.showStringRes(AppResources.StringRes.memory_error);
				e.printStackTrace();
				System.gc();
			}

			return convertView;
		}

		private class ViewHolder {
			TextView nameText;
			TextView valueText;
			ImageView imageView;
		}
	}

}
