/*
 * Shows one broker's statement rows, filtered by a trade side and a day range, and lets the user
 * change the broker, rank, day range or screen type. The selection and the key of the last
 * requested sync are held in static fields, so they survive across instances of this activity.
 * onResume compares the current selection with that key and either starts ReportSync.syncStatement
 * or reuses the rows already held. dataListener marks the key as synced and refreshes the list,
 * while BrokerAdapter reports no rows as long as needsReload is set. Day and broker choices come
 * back through other activities and are only acted on at the next onResume.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quadetec.android.quadetec.ResumeAwareActivity;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.broker.ReportSync;
import com.quadetec.android.quadetec.data.broker.ReportSync.SyncListener;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.TradeSide;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.OrientationHelper;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

public class BrokerInOut extends ResumeAwareActivity {

	/**
	 * The broker id, day range and trade side of the last statement request. Together with
	 * lastDayRange and lastTradeType this forms the key that onResume, the rank dialog and
	 * onSynced compare against the current selection. The initial values never match, so the first
	 * resume always starts a sync.
	 */
	private static int lastLoadedBrokerId = 0;

	/**
	 * These are public and static, so code outside this class can change them. The new values take
	 * effect at the next onResume.
	 */
	public static int brokerId = 1020;
	public static BrokerSelection dayRange = BrokerSelection.ONE;
	private static TradeSide tradeType = TradeSide.BUY;

	private static BrokerSelection lastDayRange = null;
	private static TradeSide lastTradeType = null;
	/**
	 * Index into R.array.fundamental_broker_7. 0 selects BUY and the first rank label; any other
	 * index selects SELL and the second label.
	 */
	private static int rankIndex = 0;
	/**
	 * True once onSynced has arrived for the current key. onResume uses it to decide whether rows
	 * for an unchanged key can be shown at once.
	 */
	private static boolean lastKeySynced = false;

	public Activity activity;
	MainButton headerButton;
	NameBlock nameBlock;
	FontFitTextView rankLabel, headerText3, headerText4, headerText5,
			headerText6;
	FakeSpinnerButton rankSpinner;
	MainButton dateButton;
	FakeSpinnerButton typeButton;
	LinearLayout titleLayout;
	ListViewHeadScroll headScroll;
	BrokerAdapter adapter;
	private int itemHeight;
	private int headerHeight;
	final int optionOne = Menu.FIRST,
			optionTwo = Menu.FIRST + 1;
	private final int optionThree = Menu.FIRST + 2,
			optionFive = Menu.FIRST + 4;
	/**
	 * While true, BrokerAdapter.getCount returns 0, so rows from a previous selection stay hidden
	 * until the matching sync returns.
	 */
	private boolean needsReload = true;
	private int selectedIndex = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fundamental_broker_inout);

		// Dimensions are read in pixels and truncated to int. They give the fixed row and header
		// heights used by layoutColumns and getView.
		itemHeight = (int) getResources().getDimension(
				R.dimen.q98_listview_item_height);
		headerHeight = (int) getResources().getDimension(
				R.dimen.q98_listview_header_height);

		BrokerBranchCache.requestBranches();
		headerButton = (MainButton) findViewById(R.id.Broker_HearderView01);
		titleLayout = (LinearLayout) findViewById(R.id.linearTitle);
		nameBlock = (NameBlock) findViewById(R.id.fa_textview01);
		rankLabel = (FontFitTextView) findViewById(R.id.fa_textview02);
		headerText3 = (FontFitTextView) findViewById(R.id.fa_textview03);
		headerText4 = (FontFitTextView) findViewById(R.id.fa_textview04);
		headerText5 = (FontFitTextView) findViewById(R.id.fa_textview05);
		headerText6 = (FontFitTextView) findViewById(R.id.fa_textview06);
		rankSpinner = (FakeSpinnerButton) findViewById(R.id.Button01);
		dateButton = (MainButton) findViewById(R.id.Button02);
		typeButton = (FakeSpinnerButton) findViewById(R.id.Broker_HeaderButton);
		headerButton.setOnClickListener(stockerClickListener);

		headScroll = (ListViewHeadScroll) findViewById(R.id.listHead);
		// Binds the header scroller to the list, so that getView can read its horizontal offset
		// and keep each row aligned with it.
		headScroll
				.setListView((ListView) findViewById(R.id.FA_ListView));

		adapter = new BrokerAdapter(this);

		rankSpinner.setOnClickListener(rankClickListener);
		dateButton.setOnClickListener(dayClickListener);
		// This screen is entry 1 of fundamental_brokerInOut, which matches the index the type
		// dialog preselects.
		typeButton.setText(getResources().getStringArray(
				R.array.fundamental_brokerInOut)[1]);
		typeButton.setOnClickListener(typeClickListener);

		headScroll.getListView().setAdapter(adapter);
		headScroll
				.getListView()
				.setOnItemClickListener(itemClickListener);

		// The button width is text size × (label length + 2), leaving room for about one character
		// on each side. For example, 20 px text and a 4-character label give 20 × 6 = 120 px.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				(int) (getResources().getDimension(R.dimen.q98_text_size) * (getResources()
						.getStringArray(R.array.fundamental_brokerInOut)[1]
						.length() + 2)), LayoutParams.FILL_PARENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		typeButton.setLayoutParams(relativeParams);

		activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Column widths are recomputed on every resume, so they follow the current display width
		// after a rotation.
		layoutColumns();
		adapter.notifyDataSetChanged();

		// The listener is registered on each resume so that sync results are delivered to this
		// instance.
		ReportSync.setListener(dataListener);
		// If the broker is not in BrokerCache, no sync is started and the list keeps whatever
		// needsReload allows. Only the rank text is refreshed.
		if (BrokerCache.getBroker(BrokerInOut.brokerId) != null) {

			headerButton.setText(BrokerCache.getBroker(BrokerInOut.brokerId)
					.getName());

			// Without a login no request is made and the key is left unchanged, so the sync
			// happens at the first resume after logging in.
			if (!Client.isLoggedIn()) {
				ToastHelper
						.showToast(
								activity,
								getResources()
										.getString(R.string.branch_warning2));
			} else {
				// A matching key means no new request is made; rows are shown at once when its sync
				// has already returned. Any change starts a sync,
				// records the new key and hides rows until onSynced.
				if (lastLoadedBrokerId == brokerId
						&& lastDayRange == dayRange
						&& lastTradeType == tradeType) {
					// Ordinal 0 (a one-day range) shows the date of the latest synced version.
					// Other ranges show fundamental_day[ordinal], so that array's order must
					// follow the BrokerSelection ordinals.
					if (dayRange.ordinal() == 0) {
						dateButton.setText(PriceFormatter
								.formatDate(
										ReportSync.StatementSync
												.getLatestVersion(),
										PriceFormatter.DateFormat.YYYY_MM_DD2));
					} else {
						dateButton.setText(getResources().getStringArray(
								R.array.fundamental_day)[dayRange.ordinal()]);
					}
					// If the key's sync has already returned, rows are shown now; if not, they
					// stay hidden until onSynced.
					needsReload = !lastKeySynced;
					Log.d("ss", "on resume date = "
							+ ReportSync.StatementSync
									.getLatestVersion());
				} else {

					// The key is recorded right after the request. onSynced checks against it and
					// drops any result whose key no longer matches.
					ReportSync.syncStatement(
							BrokerCache.getBroker(BrokerInOut.brokerId),
							tradeType, dayRange);
					needsReload = true;
					lastDayRange = dayRange;
					lastTradeType = tradeType;
					lastLoadedBrokerId = BrokerInOut.brokerId;
					lastKeySynced = false;
					// Before data arrive, a one-day range shows the generic "today" text rather
					// than a date. onSynced replaces it with the real date.
					if (dayRange.ordinal() == 0) {
						dateButton
								.setText(getResources().getString(
										R.string.branch_today));
					} else {
						dateButton.setText(getResources().getStringArray(
								R.array.fundamental_day)[dayRange.ordinal()]);
					}
				}
			}
		}
		rankSpinner.setText(getResources().getStringArray(R.array.fundamental_broker_7)[rankIndex]);

		showStatus();
	}

	/**
	 * Applies the orientation rule through a new OrientationLocker on each call.
	 */
	public void showStatus() {
		new OrientationHelper.OrientationLocker(this).applyOrientation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Views get their help tags only when the chosen item's title matches the help string. The
		// method returns false for every item, after the superclass has handled it.
		if (item.getTitle().equals(
				getResources().getString(R.string.online_helper_on))) {
			setViewTags();
		}
		super.onOptionsItemSelected(item);
		return false;
	}

	/**
	 * The first column is 4 × text size wide and each other column is a third of the remaining
	 * width. For example, a 480 px screen with 20 px text gives 80 px and (480 − 80) / 3 = 133 px,
	 * so the five 133 px columns together exceed the 400 px left over.
	 */
	private void layoutColumns() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int firstWidth = (int) (getResources().getDimension(R.dimen.q98_text_size) * 4);
		int secondWidth = (width - firstWidth) / 3;
		headScroll
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, headerHeight));
		nameBlock.setLayoutParams(new LinearLayout.LayoutParams(firstWidth,
				LayoutParams.FILL_PARENT));
		rankLabel.setLayoutParams(new LinearLayout.LayoutParams(secondWidth,
				LayoutParams.FILL_PARENT));
		headerText3.setLayoutParams(new LinearLayout.LayoutParams(secondWidth,
				LayoutParams.FILL_PARENT));
		headerText4.setLayoutParams(new LinearLayout.LayoutParams(secondWidth,
				LayoutParams.FILL_PARENT));
		headerText5.setLayoutParams(new LinearLayout.LayoutParams(secondWidth,
				LayoutParams.FILL_PARENT));
		headerText6.setLayoutParams(new LinearLayout.LayoutParams(secondWidth,
				LayoutParams.FILL_PARENT));
		// The same rankIndex choice is repeated in the rank dialog handler.
		if (rankIndex== 0) {
			rankLabel.setText(getResources().getString(R.string.fa_2_78_02));
		} else {
			rankLabel.setText(getResources().getString(R.string.fa_2_78_09));
		}

	}

	/**
	 * Tags views with fixed string keys, which are set only from onOptionsItemSelected.
	 */
	private void setViewTags() {
		typeButton.setTag("broker_title");
		headerButton.setTag("broker_change");
		dateButton.setTag("broker_date_button");
		rankSpinner.setTag("broker_sort_button");
		titleLayout.setTag("broker_column");
		headScroll.getListView().setTag("broker_listview");
	}

	/**
	 * Opens stockerActivity in mode 7 for a result. onActivityResult acts only on result code 1,
	 * which carries a day count, so a broker choice reaches this screen through the static
	 * brokerId at the next onResume.
	 */
	private OnClickListener stockerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent stocker = new Intent(activity, stockerActivity.class)
					.putExtra("mode", 7);

			activity.startActivityForResult(stocker, 0);

		}
	};

	private OnClickListener rankClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new AlertDialogHelper(activity)
					.showSingleChoiceDialog(
							getResources().getStringArray(
									R.array.fundamental_broker_7),
							rankIndex,
							getResources().getString(R.string.branch_rank),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Maps the rank choice to a trade side: 0 → BUY, 1 → SELL, and
									// anything else falls back to BUY.
									switch (which) {
									case 0:
										tradeType = TradeSide.BUY;
										break;
									case 1:
										tradeType = TradeSide.SELL;
										break;
									default:
										tradeType = TradeSide.BUY;
										break;
									}

									if (!Client.isLoggedIn()) {
										ToastHelper
												.showToast(
														activity,
														getResources()
																.getString(
																		R.string.branch_warning2));
									} else {

										// Unlike onResume, an unchanged key starts nothing here
										// and leaves needsReload as it was. This also does not
										// check whether the broker is in BrokerCache.
										if (lastLoadedBrokerId != brokerId
												|| lastDayRange != dayRange
												|| lastTradeType != tradeType) {
											ReportSync
													.syncStatement(
															BrokerCache
																	.getBroker(BrokerInOut.brokerId),
															tradeType, dayRange);
											needsReload = true;
											lastDayRange = dayRange;
											lastTradeType = tradeType;
											lastLoadedBrokerId = brokerId;
											lastKeySynced = false;
										}

									}

									// Runs after needsReload may have been set, so a new request
									// empties the list until its data arrive.
									adapter.notifyDataSetChanged();
									rankSpinner
											.setText(getResources()
													.getStringArray(
															R.array.fundamental_broker_7)[which]);
									// rankIndex is stored only after the spinner text is set from
									// which, and the next dialog preselects it.
									rankIndex = which;
									if (rankIndex == 0) {
										rankLabel
												.setText(getResources()
														.getString(
																R.string.fa_2_78_02));
									} else {
										rankLabel
												.setText(getResources()
														.getString(
																R.string.fa_2_78_09));
									}
									dialog.dismiss();

								}
							});

		}
	};

	/**
	 * Opens the day picker without a calendar. Its result is read in onActivityResult, and the
	 * sync for the new range starts at the following onResume.
	 */
	private OnClickListener dayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Bundle bundle = new Bundle();
			bundle.putString("from", "BrokerInOut");
			bundle.putBoolean("needCalendar", false);

			Intent brokerInOutIntent = new Intent(activity,
					BranchDaySelection.class).putExtras(bundle);

			activity.startActivityForResult(brokerInOutIntent, 0);
		}
	};

	private OnClickListener typeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			AlertDialogHelper dialogFactory = new AlertDialogHelper(activity);
			// Index 1 is preselected because this screen is the second type.
			dialogFactory.showSingleChoiceDialog(getResources()
					.getStringArray(R.array.fundamental_brokerInOut), 1,
					getResources().getString(R.string.branch_type),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: {

								// Choice 0 records the mode, opens BrokerBranchInOut and finishes
								// this activity. Choice 1 records the mode and stays. Any other
								// index does nothing and leaves the dialog open.
								SystemUtils.setDisplayMode(which);
								activity.startActivity(new Intent(activity, BrokerBranchInOut.class));
								dialog.dismiss();
								finish();
								break;

							}
							case 1: {
								SystemUtils.setDisplayMode(which);
								dialog.dismiss();
								break;
							}
							default:
								break;
							}
						}
					});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("BrokerInOut", "resultCode=" + resultCode);
		// Only result code 1 is handled. Its "Days" extra is mapped 1/5/10/20 →
		// ONE/FIVE/TEN/TWENTY, and any other count leaves dayRange unchanged. No sync is started
		// here; onResume sees the changed key.
		switch (resultCode) {
		case 1: {

			Bundle bundle = data.getExtras();
			int day = bundle.getInt("Days");
			if (day == 1) {
				BrokerInOut.dayRange = BrokerSelection.ONE;
			} else if (day == 5) {
				BrokerInOut.dayRange = BrokerSelection.FIVE;
			} else if (day == 10) {
				BrokerInOut.dayRange = BrokerSelection.TEN;
			} else if (day == 20) {
				BrokerInOut.dayRange = BrokerSelection.TWENTY;
			}


			break;
		}
		default:
			break;
		}

	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the same statement list that BrokerAdapter draws, so it is valid
			// only while that list is unchanged since the rows were shown.
			ReportSync.StatementSync.StatementItem item = ReportSync
					.getStatementSync().getStatements()
					.get(position);
			// The stock's full code becomes the main and default portfolio item, and is then used
			// to look up its cached PortfolioEntry.
			PortfolioManager.setMainIndex(item.getData().getFullCode());
			PortfolioManager.setDefaultItem(item.getData().getFullCode());
			PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(item
					.getData().getFullCode());

			Bundle bundle = new Bundle();
			bundle.putString("stock_name", entry.getDisplayName());
			bundle.putString("stock_id", entry.getKey());
			// The broker name is published through a static field before BrokerList is started.
			FundamentalBroker.selectedCode = BrokerCache.getBroker(
					BrokerInOut.brokerId).getName();

			// The ratio sync for this broker and stock is requested before BrokerList opens.
			ReportSync.syncRatio(
					BrokerCache.getBroker(BrokerInOut.brokerId), entry);

			Intent intent = new Intent(activity, BrokerList.class)
					.putExtras(bundle);
			activity.startActivityForResult(intent, 0);

		}

	};

	private SyncListener dataListener = new SyncListener() {

		@Override
		public void onSynced() {
			// The callback may run off the UI thread, so view updates are posted to it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A result that arrives after the selection has changed belongs to an outdated
					// key and is ignored, so the list keeps waiting for the current request.
					if (lastLoadedBrokerId != brokerId
							|| lastDayRange != dayRange
							|| lastTradeType != tradeType) {
						return;
					}

					// Marking the key as synced lets a later onResume with the same selection show
					// rows without a new request.
					lastKeySynced = true;
					needsReload = false;
					adapter.notifyDataSetChanged();
					// Once data are in, a one-day range shows the latest version's date instead of
					// the "today" placeholder.
					if (dayRange.ordinal() == 0) {
						dateButton.setText(PriceFormatter
								.formatDate(
										ReportSync.StatementSync
												.getLatestVersion(),
										PriceFormatter.DateFormat.YYYY_MM_DD2));
					} else {
						dateButton.setText(getResources().getStringArray(
								R.array.fundamental_day)[dayRange.ordinal()]);
					}
					Log.d("ss",
							"date = "
									+ ReportSync.StatementSync
											.getLatestVersion());
				}
			});
		}
	};

	/**
	 * Caches the views of one inflated row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		FontFitTextView nameText;
		FontFitTextView amountText;
		FontFitTextView priceText;
		FontFitTextView volumeText;
		FontFitTextView buyRatioText;
		FontFitTextView sellRatioText;
		ListViewHeadScroll headScroll;
	}

	/**
	 * Reads rows straight from ReportSync's statement list rather than holding a copy. getItem and
	 * getItemId both return the position.
	 */
	private class BrokerAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int screenWidth;
		private int firstColumnWidth;
		private int columnWidth;

		public BrokerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// No rows are reported while a sync for the current key is pending.
			return needsReload ? 0 : ReportSync.getStatementSync()
					.getStatements().size();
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
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fa_listitem_broker, null);
				ViewHolder holder = new ViewHolder();
				holder.nameText = (FontFitTextView) convertView
						.findViewById(R.id.fa_textview01);
				holder.amountText = (FontFitTextView) convertView
						.findViewById(R.id.fa_textview02);
				holder.priceText = (FontFitTextView) convertView
						.findViewById(R.id.fa_textview03);
				holder.volumeText = (FontFitTextView) convertView
						.findViewById(R.id.fa_textview04);
				holder.buyRatioText = (FontFitTextView) convertView
						.findViewById(R.id.fa_textview05);
				holder.sellRatioText = (FontFitTextView) convertView
						.findViewById(R.id.fa_textview06);
				holder.headScroll = (ListViewHeadScroll) convertView
						.findViewById(R.id.listHead);
				// Widths are computed only when a new row is inflated, using the same formula as
				// layoutColumns, so row columns line up with the header.
				screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				firstColumnWidth = (int) (getResources().getDimension(
						R.dimen.q98_text_size) * 4);
				columnWidth = (screenWidth - firstColumnWidth) / 3;
				holder.headScroll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, itemHeight));
				holder.nameText
						.setLayoutParams(new LinearLayout.LayoutParams(
								firstColumnWidth, itemHeight));
				holder.amountText
						.setLayoutParams(new LinearLayout.LayoutParams(
								columnWidth, itemHeight));
				holder.priceText
						.setLayoutParams(new LinearLayout.LayoutParams(
								columnWidth, itemHeight));
				holder.volumeText
						.setLayoutParams(new LinearLayout.LayoutParams(
								columnWidth, itemHeight));
				holder.buyRatioText
						.setLayoutParams(new LinearLayout.LayoutParams(
								columnWidth, itemHeight));
				holder.sellRatioText
						.setLayoutParams(new LinearLayout.LayoutParams(
								columnWidth, itemHeight));

				convertView.setTag(holder);
			}

			// keep the row's scrolling columns in step with the header
			ViewGroup itemViewGroup = (ViewGroup) convertView;
			// This relies on the row layout: child 1 of the row holds, as its child 0, the view
			// that scrolls horizontally.
			ViewGroup itemLayout = (ViewGroup) itemViewGroup
					.getChildAt(1);
			View itemScrollView = itemLayout
					.getChildAt(0);
			// A recycled row may still carry the offset it had before, so it is moved to the
			// header's current offset.
			int headViewScrollX = headScroll.getScrollX();
			if (itemScrollView.getScrollX() != headViewScrollX) {
				itemScrollView.scrollTo(headScroll.getScrollX(), 0);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			ReportSync.StatementSync.StatementItem item = ReportSync
					.getStatementSync().getStatements()
					.get(position);
			// The price column is given the buy volume and the volume column the sell volume, each
			// formatted with formatPrice.
			holder.nameText.setText(item.getData().getName());
			holder.priceText.setText(PriceFormatter.formatPrice(item.getData(),
					item.getBuyVolume()));
			holder.volumeText.setText(PriceFormatter.formatPrice(
					item.getData(), item.getSellVolume()));

			// All five numeric columns are coloured up for BUY and down for SELL.
			switch (tradeType) {
			case BUY:
				holder.amountText.setTextColor(ColorPalette.upTextColor);
				holder.priceText.setTextColor(ColorPalette.upTextColor);
				holder.volumeText.setTextColor(ColorPalette.upTextColor);
				holder.buyRatioText.setTextColor(ColorPalette.upTextColor);
				holder.sellRatioText.setTextColor(ColorPalette.upTextColor);
				break;
			case SELL:
				holder.amountText.setTextColor(ColorPalette.downTextColor);
				holder.priceText.setTextColor(ColorPalette.downTextColor);
				holder.volumeText.setTextColor(ColorPalette.downTextColor);
				holder.buyRatioText.setTextColor(ColorPalette.downTextColor);
				holder.sellRatioText.setTextColor(ColorPalette.downTextColor);
				break;

			}

			// Net volume is buy minus sell. For example, 300 bought and 120 sold gives 180.
			holder.amountText.setText(PriceFormatter.formatChange(
					item.getData(),
					item.getBuyVolume() - item.getSellVolume(), true));

			// The average is amount / volume. A zero volume gives NaN (0/0) or infinity (x/0), and
			// "----" is shown instead. For example, amount 5000 and volume 100 give 50.
			if (!Float.isNaN(item.getBuyAmount() / item.getBuyVolume())
					&& !Float.isInfinite(item.getBuyAmount()
							/ item.getBuyVolume())) {
				holder.buyRatioText
						.setText(PriceFormatter.formatPercent(item.getData(),
								item.getBuyAmount() / item.getBuyVolume()));
			} else {
				holder.buyRatioText.setText("----");
			}

			if (!Float.isNaN(item.getSellAmount() / item.getSellVolume())
					&& !Float.isInfinite(item.getSellAmount()
							/ item.getSellVolume())) {
				holder.sellRatioText
						.setText(PriceFormatter.formatPercent(item.getData(),
								item.getSellAmount() / item.getSellVolume()));
			} else {
				holder.sellRatioText.setText("----");
			}
			
			// Any column whose text is "----" is drawn in black, overriding the trade-side colour
			// set above.
			if(holder.amountText.getText().equals("----"))
				holder.amountText.setTextColor(Color.BLACK);
			if(holder.priceText.getText().equals("----"))
				holder.priceText.setTextColor(Color.BLACK);
			if(holder.volumeText.getText().equals("----"))
				holder.volumeText.setTextColor(Color.BLACK);
			if(holder.buyRatioText.getText().equals("----"))
				holder.buyRatioText.setTextColor(Color.BLACK);
			if(holder.sellRatioText.getText().equals("----"))
				holder.sellRatioText.setTextColor(Color.BLACK);

			return convertView;
		}

	}

}
