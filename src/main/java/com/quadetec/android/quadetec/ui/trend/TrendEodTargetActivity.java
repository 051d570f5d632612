/*
 * Shows trend screener counts for six items, split into a long view and a short view, and opens
 * the matching trend list when a row is tapped. onCreate fills allItems from the cached spotlight
 * list and filters it through updateList. It then calls requestResults, which sends six TPN
 * commands with the stored advanced condition. resultCallback writes the returned counts back
 * through AlertScreener, reloads the list and closes the progress dialog. A background watcher
 * closes the dialog itself after about 30 seconds without a reply. Callbacks registered through
 * static setters are installed around a query or in onResume, and onPause clears them.
 */
package com.quadetec.android.quadetec.ui.trend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.data.equationscreener.ScreenerService;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.candlestick.AdvancedConditionActivity;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrendEodTargetActivity extends ParentActivity {

	Activity activity;
	Context context;
	MainButton moreButton, zeroButton;
	TextView titleText;
	ListView listView;
	boolean busy = false;
	/**
	 * allItems holds every TREN spotlight row from AlertScreener. visibleItems is the subset for
	 * the current direction, and both the adapter and the item click handler index it by list
	 * position.
	 */
	List<HashMap<String, Integer>> allItems;
	List<HashMap<String, Integer>> visibleItems;
	/**
	 * Sized to visibleItems on every updateList, after the previous array has been recycled, and
	 * recycled again in onDestroy.
	 */
	Bitmap[] bitmaps;
	List<Object> objects;
	TrendAdapter adapter;

	/**
	 * updateList matches each item's id block (id / 6) against ordinal(), so Long is 0 and Short is 1.
	 * Reordering these constants changes which rows each button shows.
	 */
	private enum Direction {
		Long, Short
	}

	private Direction direction = Direction.Long;
	private QuoteCache.Period period = QuoteCache.Period.DAILY;
	MainButton advButton;
	SecondFloorButton secondFloorButton;
	ResponsiveProgressDialog progressDialog;
	LinearLayout container;

	String searchCondition;
	/**
	 * The same literal is used by ConditionClickListener as the preference key it sends, and by
	 * onActivityResult as the name of the extra it reads.
	 */
	private final String conditionKey = "eodsearchadv";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		activity = this;
		setContentView(LayoutRes.candlestick_quick_activity);

		moreButton = (MainButton) findViewById(IdRes.bt_more);
		zeroButton = (MainButton) findViewById(IdRes.bt_zero);
		titleText = (TextView) findViewById(IdRes.TextView01);
		listView = (ListView) findViewById(IdRes.listView1);
		advButton = (MainButton) findViewById(IdRes.bt_adsetting);
		container = (LinearLayout) findViewById(IdRes.ll1);

		secondFloorButton = (SecondFloorButton) findViewById(IdRes.setting_button);
		secondFloorButton.setVisibility(View.GONE);

		moreButton.setOnClickListener(new ModeClickListener());
		zeroButton.setOnClickListener(new ModeClickListener());

		updateModeButtons();
		moreButton.setText(getResources().getString(StringRes.k_more));
		zeroButton.setText(getResources().getString(StringRes.k_zero));

		advButton.setVisibility(View.VISIBLE);
		advButton.setOnClickListener(new ConditionClickListener());
		titleText.setText(getResources().getString(
				StringRes.EOD_New_Target));

		// prepare the progress view
		progressDialog = new ResponsiveProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getResources().getString(
				StringRes.EOD_New_Target));
		progressDialog.setCanceledOnTouchOutside(false);

		// prepare data holders
		allItems = new ArrayList<HashMap<String, Integer>>();
		visibleItems = new ArrayList<HashMap<String, Integer>>();

		// Cached counts are shown right away, before any query has returned.
		allItems
				.addAll(AlertScreener
						.getSpolightList(AlertScreener.SearchType.TREN));

		// prepare the adapter
		adapter = new TrendAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// id % 6 maps long ids 0-5 and short ids 6-11 onto the same item index, so id 8
				// becomes 2. The current condition is stored under the key buildAdvKey gives for
				// that index in TYPED mode with the LONG period, the same values the bundle below
				// carries as ordinals.
				PreferenceStore
						.getInstance(context)
						.setString(
								Trend_List_activity.buildAdvKey(
										visibleItems.get(position).get("id") % 6,
										Trend_Activity.ActivityMode.TYPED,
										Trend_Activity.Period.LONG, 0),
								searchCondition);

				Bundle bundle = new Bundle();
				bundle.putInt("mode", 0);
				bundle.putInt("id", visibleItems.get(position).get("id") % 6);
				bundle.putInt("type", Trend_Activity.Period.LONG.ordinal());
				bundle.putInt("fun",
						Trend_Activity.ActivityMode.TYPED.ordinal());

				Trend_List_activity.needRequery = true;
				PreferenceStore.getInstance(TrendEodTargetActivity.this.context)
						.setListMode(0);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(context, Trend_List_activity.class);
				startActivity(intent);
			}
		});
		updateList();

		container.setVisibility(View.GONE);

		// The condition is loaded before requestResults because getCondition dereferences
		// searchCondition. The button is marked selected only when the stored text builds to a
		// non-empty criteria string.
		searchCondition = PreferenceStore.getInstance(this).getString(
				conditionKey);
		if (!EquationScreenerCriteria.buildAdvancedCriteria(searchCondition, 0)
				.equals(""))
			advButton.setSelected(true);

		// With true, a query is sent only if the latest trade date is newer than the date of the
		// cached spotlight query.
		requestResults(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A criteria change triggers a query only when the text differs from the current
		// condition, and the query then skips the cache-date check.
		EquationScreenerCriteria.setChangeListener(new EquationScreenerCriteria.CriteriaChangeListener() {
			@Override
			public void onChanged(String criteria) {
				if (!searchCondition.equals(criteria)) {
					searchCondition = criteria;
					requestResults(false);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// These global hooks are set through static setters, so clearing them here stops a paused
		// activity from receiving screener results or criteria changes.
		eq_paser.setResultCallback((eq_paser.ResultCallback) null);
		ScreenerService.setEvaluator(null);
		EquationScreenerCriteria.setChangeListener((EquationScreenerCriteria.CriteriaChangeListener) null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		recycleBitmaps();
		if (objects != null) {
			objects.clear();
			objects = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9999 is the request code ConditionClickListener uses. Only RESULT_OK from
		// AdvancedConditionActivity is handled: the criteria is saved, the button state follows
		// hasTrendCriteria, and a fresh query runs.
		if (requestCode == 9999) {
			if (AdvancedConditionActivity.RESULT_OK == resultCode) {
				String criteria = data.getStringExtra(conditionKey);
				PreferenceStore.getInstance(context).setString(conditionKey,
						criteria);

				this.searchCondition = criteria;
				this.advButton.setSelected(EquationScreenerCriteria
						.hasTrendCriteria(searchCondition));

				requestResults(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty condition returns "" without calling buildAdvancedCriteria. A null condition would
	 * throw NullPointerException at length().
	 */
	public String getCondition() {
		if (this.searchCondition.length() > 0) {
			return EquationScreenerCriteria.buildAdvancedCriteria(
					this.searchCondition, 0);
		} else {
			return "";
		}
	}

	private ScreenerService.ResultListener resultCallback = new ScreenerService.ResultListener() {

		// Rows are applied only when count is 200. A row named "TPN27" yields index 27 and id 2,
		// which is upserted as type 0 with the row's count and the latest trade date. Names
		// without the prefix are skipped, and a non-numeric suffix makes Integer.valueOf throw
		// NumberFormatException. The dialog is cancelled on every reply, and this also ends the
		// watcher's loop.
		@Override
		public void onResult(int tradeDate,
				List<ScreenerService.ResultRow> result, int count, String message) {
			ScreenerService.setEvaluator(null);
			if (count == 200) {
				if (result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						ScreenerService.ResultRow row = result.get(i);
						String command = row.getName();

						if (command.startsWith("TPN")) {
							int index = Integer.valueOf(command.substring(
									"TPN".length()).trim());
							int id = index - 25;
							AlertScreener.upsertSpolight(
									AlertScreener.SearchType.TREN, id, 0,
									row.getCount(),
									AlertScreener
											.getLatestTradeDate());
						}
					}
				}
				allItems.clear();
				allItems.addAll(AlertScreener
						.getSpolightList(AlertScreener.SearchType.TREN));
				updateList();
			}

			progressDialog.cancel();
		}
	};

	/**
	 * When not logged in, only a toast is shown and nothing is sent. Otherwise resultCallback is
	 * registered before any query so a reply can reach it.
	 */
	private void requestResults(boolean readPreviousCache) {
		if (!Client.isLoggedIn()) {
			ToastHelper.showToast(context, context.getResources().getString(
					StringRes.login_failure_error));
			return;
		}

		final List<String> commands = new ArrayList<String>();
		final int date = AlertScreener.getLatestTradeDate();
		int limitDate;

		ScreenerService.setEvaluator(resultCallback);

		if (readPreviousCache) {
			limitDate = AlertScreener
					.getSpolightQueryDate(AlertScreener.SearchType.TREN);
			// If the cached query date equals the latest trade date, no query is sent and no
			// dialog appears.
			if (date > limitDate) {
				progressDialog.setMessage(getResources().getString(
						StringRes.eq_searchingforwaiting));
				progressDialog.show();

				// Commands TPN25 through TPN30 correspond to ids 0-5 after resultCallback
				// subtracts 25.
				for (int i = 25; i <= 30; i++)
					commands.add("TPN" + i);

				ScreenerService.sendQuery(date, commands, getCondition());
				startTimeoutWatch();
			}
			return;
		}

		progressDialog.setMessage(getResources().getString(
				StringRes.eq_searchingforwaiting));
		progressDialog.show();

		for (int i = 25; i <= 30; i++)
			commands.add("TPN" + i);

		ScreenerService.sendQuery(date, commands, getCondition());
		startTimeoutWatch();

	}

	/**
	 * Polls once a second for at most 30 seconds, stopping early on logout, on interruption, or
	 * when the dialog closes. If the dialog is still showing afterwards, the UI thread clears the
	 * evaluator, closes the dialog and shows a server error. A logout while waiting therefore
	 * reports a server error as well.
	 */
	private void startTimeoutWatch() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int counter = 30;
				while (Client.isLoggedIn() && counter > 0
						&& progressDialog.isShowing()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					counter--;
				}

				// check if we got a response
				if (progressDialog.isShowing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ScreenerService.setEvaluator(null);
							progressDialog.cancel();
							ToastHelper.showToast(context, context
									.getResources().getString(
											StringRes.server_respond_error));
						}
					});
				}
			}
		}).start();
	}

	private void refresh() {
		updateModeButtons();
		updateList();
	}

	/**
	 * Null slots and bitmaps that are already recycled are skipped, and every slot ends up null.
	 */
	private void recycleBitmaps() {
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null) {
					if (!bitmaps[i].isRecycled())
						bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
		}
		System.gc();
	}

	/**
	 * Exactly one of the two buttons is selected, matching direction.
	 */
	private void updateModeButtons() {
		moreButton.setSelected(direction.equals(Direction.Long));
		zeroButton.setSelected(direction.equals(Direction.Short));
	}

	/**
	 * Rebuilds visibleItems from allItems for the current direction. runOnUiThread runs the notify
	 * immediately when already on the UI thread and posts it otherwise.
	 */
	private void updateList() {
		visibleItems.clear();
		for (int i = 0; i < allItems.size(); i++) {
			// Every item needs a "type" entry. A missing one makes intValue() throw
			// NullPointerException. Long and short counts are both stored with type 0, long at
			// ids 0-5 and short at ids 6-11, as Trend_Activity stores them.
			if (allItems.get(i).get("type").intValue() == 0 && allItems.get(i).get("id") / 6 == direction.ordinal()) {
				visibleItems.add(allItems.get(i));
			}
		}

		recycleBitmaps();
		bitmaps = new Bitmap[visibleItems.size()];

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Both buttons share this listener. A click on any other view is ignored, and clicking the
	 * current direction does not refresh.
	 */
	private class ModeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Direction selected = null;
			if (v.getId() == moreButton.getId()) {
				selected = Direction.Long;
			} else if (v.getId() == zeroButton.getId()) {
				selected = Direction.Short;
			}
			if (selected != null) {
				if (!selected.equals(direction)) {
					direction = selected;
					refresh();
				}
			}
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so callers read rows from visibleItems
	 * directly.
	 */
	private class TrendAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public TrendAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			ViewHolder holder;
			String titleText;

			if (convertView == null) {
				holder = new ViewHolder();
				row = inflater.inflate(LayoutRes.spotlight_item, null);
				holder.valueText = (TextView) row.findViewById(IdRes.textView1);
				holder.nameText = (TextView) row.findViewById(IdRes.tv_name);
				holder.iconView = (ImageView) row
						.findViewById(IdRes.imageButton1);
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ViewHolder) row.getTag();
			}

			// "tol" holds the count, and a negative value is shown as "0". id % 6 picks the title
			// and icon, so a long row and a short row with the same index look the same apart from
			// their counts.
			final int id = visibleItems.get(position).get("id");
			final int count = visibleItems.get(position).get("tol");

			titleText = TrendDatabase.getTitleText(context, id % 6, 0);
			holder.nameText.setText(titleText);
			holder.valueText.setText((count < 0) ? "0" : String
					.valueOf(count));

			holder.iconView.setImageDrawable(TrendDatabase.getIconDrawable(
					context, id % 6, 0));

			return row;
		}

		private class ViewHolder {
			TextView valueText, nameText;
			ImageView iconView;
		}
	}

	/**
	 * Opens the condition editor with the stored condition. Request code 9999 is handled in
	 * onActivityResult.
	 */
	public class ConditionClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("key", "eodsearchadv");
			bundle.putString("code", PreferenceStore
					.getInstance(activity).getString("eodsearchadv"));
			intent.putExtras(bundle);
			intent.setClass(activity, AdvancedConditionActivity.class);
			activity.startActivityForResult(intent, 9999);
		}
	}
}
