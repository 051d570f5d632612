/*
 * Shows the trade history of one commodity and keeps that commodity's position summary and alert
 * prices in step when a trade is deleted. The constructor reads the commodity key from the
 * launching Activity's intent and inflates one of two layouts. It binds the header views, fills
 * rowItems from TradeRepository and attaches a DetailAdapter for the current long or short mode.
 * That mode is the static StockManage_performance_managementV2.mode; the long and short buttons
 * rewrite it, reload rowItems and swap in a new adapter. A delete goes through a confirm dialog, a
 * pending-trade check and a share-count simulation. It then removes the trade, rebuilds the
 * summary and rows in loadSumRecords, and recomputes the take-profit and stop-loss values.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import com.quadetec.android.quadetec.ui.watchlist.AlertTypes;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Detail View for StockManage
 */

public class StockManageDetailView extends View {
	public static BrokerSelection defaultUnitMode = BrokerSelection.ONE;

	/**
	 * Position constants with values 1 and 2; they are separate from the 0/1 codes that the mode
	 * field and the switch statements use.
	 */
	final int longMode = 1;
	final int shortMode = 2;

	LinearLayout topLayout;
	MainButton longButton;
	MainButton shortButton;
	private LinearLayout actionLayout;

	private FontFitTextView dateView;
	private FontFitTextView symbolView;
	private FontFitTextView transactionView;
	private FontFitTextView qtyView;
	private FontFitTextView price1View;
	private FontFitTextView amount1View;
	private FontFitTextView price2View;
	private FontFitTextView amount2View;
	private LinearLayout price1Layout;
	private LinearLayout price2Layout;
	private FontFitTextView removeView;
	private FontFitTextView sellAmountView;
	private ListViewHeadScroll headScroll;
	DetailAdapter buyAdapter;
	DetailAdapter shortAdapter;
	View rootView;
	private CommodityRepository stockInfo;
	private TransactionData currentRecord;
	Context context;
	HashMap<String, Object> rowData;
	/**
	 * Row maps read by DetailAdapter and the delete handlers by key: "timestamp" identifies the
	 * stored trade, and "qty", "price", "amount", "date", "symbol" and "transaction" feed the row
	 * cells. The load methods clear and refill this same list object, so adapters holding the
	 * reference see the new rows.
	 */
	List<HashMap<String, Object>> rowItems; // data
	List<Position> sumRecords;

	/**
	 * Raw result of the last trade query, newest first; each element is cast to TransactionData
	 * when a row map is built.
	 */
	List<Transaction> records; // db items

	Intent launchIntent = new Intent();

	private int spanCount = 4;

	int textSize = 12;
	/**
	 * Refreshed from the static StockManage_performance_managementV2.mode in the constructor and
	 * in bindViews, and set directly by ButtonClickListener. It picks which adapter is refreshed
	 * and which header titles are shown.
	 */
	int mode = 0; // buy:0 short:1
	private double totalCost = 0;
	private double totalValue = 0;
	private double totalGain = 0;
	private double gainRate = 0;
	ListView listView;
	/**
	 * Toggled by the trend-product remove button; while true, rows show trash icons and an item
	 * click starts the delete flow in bindItemClick.
	 */
	boolean selectMode = false;
	/**
	 * Written by each row's item-scroll listener: state 0 sets it true and state 2 sets it false.
	 */
	private boolean headScrollFree = true;
	WatchListNotifyStore notifyDb;
	String commodityKey;
	private int itemHeight;
	private int selectedIndex;
	ImageView removeButton;

	/**
	 * Precondition: context must be an Activity whose intent carries extras with "CommodityKeyId".
	 * A plain Context fails the cast, and an intent without extras leaves bundle null before
	 * getString is called.
	 */
	public StockManageDetailView(Context context) {
		super(context);

		this.context = context;
		Bundle bundle = ((Activity) this.context).getIntent()
				.getExtras();
		commodityKey = bundle.getString("CommodityKeyId");
		// The mode is read here, ahead of the adapter choice below; bindViews reads the same
		// static value again when it sets the price titles.
		mode = StockManage_performance_managementV2.mode.toCode();
		// The trend product uses its own layout, and there the second amount header is relabelled
		// as the sell amount.
		if (Quadetec.isTrendProduct()) {
			rootView = PortfolioView.inflate(context,
					AppResources.LayoutRes.stockmanage_details_view_fortrend,
					null);

			sellAmountView = (FontFitTextView) rootView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_amount2);
			// bindViews later binds amount2View to the same id, so both fields refer to this one
			// header view.
			sellAmountView
					.setText(getResources()
							.getString(
									AppResources.StringRes.stockmanage_portfolio_management_amount_sell));

		} else {
			rootView = PortfolioView.inflate(context,
					AppResources.LayoutRes.stockmanage_details_view, null);
		}

		// Order matters here. bindViews sets listView and the header fields. loadDetailRecords
		// must then run before any DetailAdapter exists, because the adapter copies the rowItems
		// reference when it is built, and a null list would make getCount throw.
		bindViews();
		loadDetailRecords();
		itemHeight = (int) getResources().getDimension(
				AppResources.DimenRes.q98k_listview_item_height);
		// set Adapter
		if (mode == 0) {
			if (buyAdapter == null) {
				buyAdapter = new DetailAdapter(this.context);
				listView.setAdapter(buyAdapter);
			} else {
				buyAdapter.notifyDataSetChanged();
			}
		} else if (mode == 1) {
			if (shortAdapter == null) {
				shortAdapter = new DetailAdapter(this.context);
				listView.setAdapter(shortAdapter);
			} else {
				shortAdapter.notifyDataSetChanged();
			}
		}

		listView.setClickable(true);
		// The header scroller is tied to the same list view; each row later copies the header's
		// horizontal offset in getView. bindItemClick reaches the list through
		// headScroll.getListView(), so this setup must come first.
		headScroll = (ListViewHeadScroll) rootView
				.findViewById(AppResources.IdRes.linearHead);
		headScroll.setListView((ListView) rootView
				.findViewById(AppResources.IdRes.mlistview));

		bindItemClick();
		// -1 marks that no row is selected.
		selectedIndex = -1;
		loadOrientation();

		longButton = (MainButton) rootView
				.findViewById(AppResources.IdRes.bt_more);
		shortButton = (MainButton) rootView
				.findViewById(AppResources.IdRes.bt_zero);

		topLayout = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.ll1);
		// Labels and backgrounds depend on market and product. In Taiwan or China the short button
		// is green in the standard product; in the US the long button is. The trend product uses
		// its own pair of drawables, swapped between the two markets, and any other market keeps
		// the layout defaults.
		if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
			longButton
					.setText(getResources()
							.getString(
									AppResources.StringRes.stockmanage_portfolio_management_long));
			shortButton
					.setText(getResources()
							.getString(
									AppResources.StringRes.stockmanage_portfolio_management_Short));
			if (!Quadetec.isTrendProduct()) {
				shortButton
						.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			} else {
				longButton
						.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_butoon);
				shortButton
						.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
			}
		} else {
			if (Quadetec.isUsMarket()) {
				longButton.setText(getResources().getString(
						AppResources.StringRes.Q98K_Long));
				shortButton.setText(getResources().getString(
						AppResources.StringRes.Q98K_Short));
				if (!Quadetec.isTrendProduct()) {
					longButton
							.setBackgroundResource(AppResources.DrawableRes.main_button_green);
				} else {
					shortButton
							.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_butoon);
					longButton
							.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
				}
			}
		}

		// Marks whichever button matches the current mode as selected, so the toggle matches the
		// rows just loaded.
		setButton(mode);

		// Both buttons get separate instances of the same listener, which tells them apart by view
		// id.
		longButton.setOnClickListener(new ButtonClickListener());
		shortButton.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * Looks up the header views in rootView and applies the market and product titles. It also
	 * assigns listView and re-reads mode, so anything that touches listView or the price titles
	 * has to run after it.
	 */
	private void bindViews() {
		dateView = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_date);
		symbolView = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_symbol);

		if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
			String sTitleStockName = context
					.getResources()
					.getString(
							AppResources.StringRes.stockmanage_portfolio_management_symbol1);
			symbolView.setText(sTitleStockName);
		}
		if (Quadetec.isTrendProduct()) {
			symbolView.setVisibility(View.GONE);
			// In the trend product the header's first column names the commodity itself: the
			// exchange in the US, the name elsewhere. The cache must hold an entry for
			// commodityKey, because stockInfo is used here without a null check.
			stockInfo = CommodityRepository.cache.getCommodity(commodityKey);
			dateView.setText(Quadetec.isUsMarket() ? stockInfo.getExchange()
					: stockInfo.getName());
			// The column width is the sum of two dimensions; getView gives each row's col1Layout
			// the same sum, so header and rows stay aligned.
			int newWidth = getResources()
					.getDimensionPixelOffset(
							AppResources.DimenRes.actionPlan_width1)
					+ getResources()
							.getDimensionPixelOffset(
									AppResources.DimenRes.special_icon_width);
			dateView.setLayoutParams(new LinearLayout.LayoutParams(newWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			actionLayout = (LinearLayout) rootView
					.findViewById(AppResources.IdRes.ll2); // trend product
			actionLayout.setVisibility(View.VISIBLE);
			removeButton = (ImageView) rootView
					.findViewById(AppResources.IdRes.bt_remove);
			// Each tap flips both the button's selected state and selectMode. Both branches then
			// redraw the current adapter so that getView shows or hides the trash icons to match.
			// A missing adapter is created and attached.
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!selectMode) {
						v.setSelected(true);
						selectMode = true;
						if (mode == 0) {
							if (buyAdapter == null) {
								buyAdapter = new DetailAdapter(context);
								listView.setAdapter(buyAdapter);
							} else {
								buyAdapter.notifyDataSetChanged();
							}
						} else if (mode == 1) {
							if (shortAdapter == null) {
								shortAdapter = new DetailAdapter(context);
								listView.setAdapter(shortAdapter);
							} else {
								shortAdapter.notifyDataSetChanged();
							}
						}
					} else {
						v.setSelected(false);
						selectMode = false;
						if (mode == 0) {
							if (buyAdapter == null) {
								buyAdapter = new DetailAdapter(context);
								listView.setAdapter(buyAdapter);
							} else {
								buyAdapter.notifyDataSetChanged();
							}
						} else if (mode == 1) {
							if (shortAdapter == null) {
								shortAdapter = new DetailAdapter(context);
								listView.setAdapter(shortAdapter);
							} else {
								shortAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
		}

		transactionView = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_transaction);
		qtyView = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_qty);

		if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
			String sTitleQty = context
					.getResources()
					.getString(
							AppResources.StringRes.stockmanage_portfolio_management_stock);
			qtyView.setText(sTitleQty);
		}

		price1Layout = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price1_amount1);
		price2Layout = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price2_amount2);
		price1View = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price1);
		price2View = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price2);
		amount1View = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_amount1);
		amount2View = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_amount2);

		removeView = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_remove);
		if (AlertTypes.removeHidden) {

			removeView.setVisibility(View.GONE);
		} else {
			removeView.setVisibility(View.VISIBLE);
		}
		// This unconditional call runs after the AlertTypes.removeHidden check, so the header
		// remove column always ends up hidden.
		removeView.setVisibility(View.GONE);

		listView = (ListView) rootView
				.findViewById(AppResources.IdRes.mlistview);

		// Mode 0 shows the price1/price2 titles and mode 1 the price11/price22 titles.
		// ButtonClickListener sets the same pairs when the user switches mode.
		mode = StockManage_performance_managementV2.mode.toCode();
		switch (mode) {
		case 0:
			String sTitlePrice0 = getResources()
					.getString(
							AppResources.StringRes.stockmanage_portfolio_management_price1);
			String sTitlePrice1 = getResources()
					.getString(
							AppResources.StringRes.stockmanage_portfolio_management_price2);
			price1View.setText(sTitlePrice0);
			price2View.setText(sTitlePrice1);
			break;
		case 1:
			String sTitlePrice00 = getResources()
					.getString(
							AppResources.StringRes.stockmanage_portfolio_management_price11);
			String sTitlePrice11 = getResources()
					.getString(
							AppResources.StringRes.stockmanage_portfolio_management_price22);
			price1View.setText(sTitlePrice00);
			price2View.setText(sTitlePrice11);
			break;
		default:
			break;
		}

	}

	/**
	 * Shows or hides the long/short button bar; visibility takes a View constant such as
	 * View.GONE.
	 */
	public void setTopButton(int visibility) {
		topLayout.setVisibility(visibility);
	}

	/**
	 * Type 0 selects the long button and 1 the short button; any other value leaves both states
	 * unchanged.
	 */
	public void setButton(int type) {
		switch (type) {
		case 0: {
			this.longButton.setSelected(true);
			this.shortButton.setSelected(false);
		}
			break;
		case 1: {
			this.longButton.setSelected(false);
			this.shortButton.setSelected(true);
		}
			break;

		}

	}

	/**
	 * Returns the inflated layout that the host places on screen; the rows, header and buttons all
	 * live inside it.
	 */
	public View getView() {
		return this.rootView;
	}

	private void loadOrientation() {
		int orientation = getResources().getConfiguration().orientation;
	}

	/**
	 * record item for transations.
	 **/

	private void loadDetailRecords() {
		// The existing list is cleared rather than replaced, so adapters that already hold a
		// reference to it keep reading current rows.
		if (rowItems == null) {
			rowItems = new ArrayList<HashMap<String, Object>>();
		} else {
			rowItems.clear();
		}
		// The local mode shadows the field. The repository is opened for that mode, and both cases
		// run the same query for commodityKey, newest date first with timestamp breaking ties.
		int mode = StockManage_performance_managementV2.mode.toCode();
		TradeRepository dbservice = new TradeRepository(context,"stockmanage_details",mode);
		switch (mode) {
		case 0:
			records = dbservice.queryTradesWhereOrdered("symbol = ? ",
					new String[] { commodityKey },
					"date DESC, timestamp DESC");
			break;
		case 1:
			records = dbservice.queryTradesWhereOrdered("symbol = ? ",
					new String[] { commodityKey },
					"date DESC, timestamp DESC");
			break;
		default:
			break;
		}
		// The repository is closed straight after the query; the rows are built from the in-memory
		// records list.
		dbservice.close();

		// records is only assigned when mode is 0 or 1; for any other mode it keeps the list from
		// the previous call.
		if (records.size() > 0) {
			int volume_zero = 0;
			for (int i = 0; i < records.size(); i++) {

				rowData = new HashMap<String, Object>();

				currentRecord = (TransactionData) records.get(i);

				int vdate = currentRecord.getDate();

				String sDate = PriceFormatter.formatDate(vdate);

				String sSymbol = currentRecord.getSymbol();
				String sTransaction = currentRecord.getType().toString();
				int iVolume = currentRecord.getVolume();
				// Amount and shown quantity are worked out separately. In Taiwan the amount uses
				// volume times 1000, and volume_zero is then reset to the raw volume for display:
				// volume 2 at price 50 gives amount 100000 and qty 2. Elsewhere the amount is
				// simply volume times price: volume 10 at price 50 gives amount 500 and qty 10.
				if (Quadetec.isTaiwanMarket()) {
					volume_zero = iVolume * 1000;
				} else {
					volume_zero = iVolume;
					iVolume = 0;
				}
				double dPrice = currentRecord.getPrice();
				double dAmount = (double) volume_zero * dPrice;

				long timestamp = currentRecord.getTimestamp();
				if (Quadetec.isTaiwanMarket()) {
					volume_zero = iVolume;
				}

				// Only this method stores "date_temp"; the row maps built by loadSumRecords omit
				// it. The timestamp is what the delete handlers pass to removeTrade.
				rowData.put("timestamp", timestamp);
				rowData.put("date_temp", vdate);
				rowData.put("date", sDate);
				rowData.put("symbol", sSymbol);
				rowData.put("transaction", sTransaction);
				rowData.put("qty", volume_zero);
				rowData.put("price", dPrice);
				rowData.put("amount", dAmount);

				rowItems.add(rowData);

			}
		}
	}

	/**
	 * Rebuilds rowItems the same way as loadDetailRecords, then replays every trade of
	 * commodityKey oldest first to recompute the stored summary. The summary holds shares held,
	 * average cost of held lots, shares closed, the running average cost of closed shares and the
	 * average closing price. When no trades remain, the symbol's summary is removed instead. The
	 * delete handlers call it right after removing a trade.
	 */
	private void loadSumRecords() {
		if (rowItems == null) {
			rowItems = new ArrayList<HashMap<String, Object>>();
		} else {
			rowItems.clear();
		}
		int mode = StockManage_performance_managementV2.mode.toCode();
		// The summary and trade services are both held until the end of the method and closed
		// together there. sumRecords is refreshed from loadPositions in both modes.
		PositionManager sumservice = new PositionManager(context,"stockmanage_sum",mode);
		TradeRepository dbservice = getTradeService();
		switch (mode) {
		case 0:
			records = dbservice.queryTradesWhereOrdered("symbol = ? ",
					new String[] { commodityKey },
					"date DESC, timestamp DESC");
			sumRecords = sumservice.loadPositions();

			break;
		case 1:
			records = dbservice.queryTradesWhereOrdered("symbol = ? ",
					new String[] { commodityKey },
					"date DESC, timestamp DESC");
			sumRecords = sumservice.loadPositions();
			break;

		default:
			break;

		}

		if (records.size() > 0) {
			int volume_zero = 0;
			for (int i = 0; i < records.size(); i++) {

				rowData = new HashMap<String, Object>();

				currentRecord = (TransactionData) records.get(i);

				int vdate = currentRecord.getDate();
				String sDate = PriceFormatter.formatDate(vdate);
				String sSymbol = currentRecord.getSymbol();
				String sTransaction = currentRecord.getType().toString();
				int iVolume = currentRecord.getVolume();
				if (Quadetec.isTaiwanMarket()) {
					volume_zero = iVolume * 1000;
				} else {
					volume_zero = iVolume;
					iVolume = 0;
				}
				double dPrice = currentRecord.getPrice();
				double dAmount = (double) volume_zero * dPrice;

				long colTimeStamp = currentRecord.getTimestamp();
				if (Quadetec.isTaiwanMarket()) {
					volume_zero = iVolume;
				}
				rowData.put("timestamp", colTimeStamp);
				rowData.put("date", sDate);
				rowData.put("symbol", sSymbol);
				rowData.put("transaction", sTransaction);
				rowData.put("qty", volume_zero);
				rowData.put("price", dPrice);
				rowData.put("amount", dAmount);
				rowItems.add(rowData);

			}

			/*
			 * update the summary of this symbol in STOCKMANAGE_SUM
			 */

			if (mode == 0) {
				List<Transaction> transactions = dbservice
						.queryTradesWhereOrdered(
								"symbol=?",
								new String[] { commodityKey },
								"date asc,timestamp asc");

				List<Transaction> largest_rule_buy_list = new ArrayList<Transaction>();
				List<Transaction> largest_rule_sell_list = new ArrayList<Transaction>();
				int availableTotalShares = 0;
				int soldShares = 0;
				double availableAvgCost = 0;
				double avgSellPrice = 0, realizedProfit = 0;

				boolean isAvgCost = true;
				int tranCount = transactions.size();
				if (tranCount > 0) {
					int volume = 0;
					double price = 0;
					int date = 0;
					Long timestamp = (long) 0;
					com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType sTransactionType = null;
					for (int i = 0; i < tranCount; i++) {
						Transaction transaction = transactions.get(i);
						volume = transaction.getVolume();
						price = transaction.getPrice();
						date = transaction.getDate();
						sTransactionType = transaction.getType();
						timestamp = transaction.getTimestamp();
						switch (sTransactionType) {
						case Buy:

							largest_rule_buy_list.add(transaction);
							if (isAvgCost) {
								availableAvgCost = price;
								availableTotalShares = volume;
								isAvgCost = false;
							} else {
								int remaining = 0;
								remaining = availableTotalShares + volume;
								availableAvgCost = ((double) availableTotalShares * availableAvgCost + (double) volume * price)
										/ (remaining);

								availableTotalShares = remaining;
							}

							break;
						case Sell:

							// The held share count is clamped at zero when a sell exceeds it, so
							// selling more than is held leaves 0 rather than a negative count.
							if (availableTotalShares >= volume) {
								availableTotalShares -= volume;
							} else {
								availableTotalShares = 0;
							}

							// The open lots are sorted by descending price, so each sell takes the
							// highest-priced lots first. The sort is skipped when only one lot
							// exists.
							if (largest_rule_buy_list.size() > 1) {
								Collections.sort(largest_rule_buy_list,
										new Comparator() {
											int compareByPrice(Transaction s,
													Transaction i) {
												return Double.valueOf(
														i.getPrice())
														.compareTo(
																Double.valueOf(s
																		.getPrice()));
											}

											@Override
											public int compare(Object o1,
													Object o2) {
												return compareByPrice(
														(Transaction) o1,
														(Transaction) o2);

											}
										});
							}
							int remainingshare = 0;
							remainingshare = soldShares + volume;

							// With no open lots, the sell only adds to the sold totals below;
							// realizedProfit and availableAvgCost keep their values and the
							// division by remainingshare is never reached.
							if (largest_rule_buy_list.size() > 0) {
								if (largest_rule_buy_list.size() > 0) {
									TransactionData buyObj_first = (TransactionData) largest_rule_buy_list
											.get(0);
									int first_shares = buyObj_first
											.getVolume();
									double first_price = buyObj_first
											.getPrice();
									// The first lot covers the whole sell. It shrinks by volume,
									// or is dropped at zero, and realizedProfit becomes the
									// share-weighted average cost of all shares closed so far. For
									// example, selling 50 from a 100-at-20 lot with nothing sold
									// before gives (50*20 + 0)/50 = 20.
									if (first_shares >= volume) {
										// remove item directly

										int new_first_shares = first_shares
												- volume;
										if (new_first_shares == 0) {
											largest_rule_buy_list.remove(0);
										} else {
											buyObj_first
													.setVolume(new_first_shares);
											largest_rule_buy_list.remove(0);
											largest_rule_buy_list.add(0,
													buyObj_first);

										}

										// realizedProfit weights its previous value by soldShares,
										// which still excludes the current sell, and divides by
										// remainingshare, which includes it.
										double total_price = 0.0;
										total_price = (((double) volume * first_price) + (realizedProfit * (double) soldShares))
												/ (double) remainingshare;
										realizedProfit = total_price;
										int remainingOrignalShares = 0;
										double remainingOrignalCost = 0.0;
										if (largest_rule_buy_list.size() > 0) {
											for (int c = 0; c < largest_rule_buy_list
													.size(); c++) {
												Transaction buyObj_other = largest_rule_buy_list
														.get(c);
												int other_shares = buyObj_other
														.getVolume();
												double other_price = buyObj_other
														.getPrice();
												remainingOrignalCost += (double) other_shares
														* other_price;
												remainingOrignalShares += other_shares;

											}

										}
										// availableAvgCost is recomputed from the lots left open;
										// when none remain it keeps its previous value.
										if (remainingOrignalShares != 0) {
											availableAvgCost = remainingOrignalCost
													/ (double) remainingOrignalShares;
										}

									} else {

										// The sell is larger than the first lot, so that lot is
										// used up whole and the shortfall is taken from the
										// following lots in sorted order.
										int new_other_shares = volume
												- first_shares;
										// remove first item
										largest_rule_buy_list.remove(0);
										double total_price = 0.0;
										if (largest_rule_buy_list.size() > 0) {
											int total_shares = 0;
											while (largest_rule_buy_list
													.size() > 0) {
												TransactionData buyObj_other = (TransactionData) largest_rule_buy_list
														.get(0);
												int other_shares = buyObj_other
														.getVolume();
												double other_price = buyObj_other
														.getPrice();

												// total_shares is the total drawn from later lots so
												// far. For example, with lots 100@20 and 100@10 and
												// a sell of 150: the first lot supplies 100 and the
												// shortfall is 50. The 100@10 lot then gives
												// total_shares 100, which is at least 50, so 50
												// shares remain in it and temp_shares = 50 adds 500.
												total_shares += other_shares;
												if (total_shares >= new_other_shares) {
													int new_total_shares = 0;
													new_total_shares = total_shares
															- new_other_shares;
													if (new_total_shares == 0) {
														largest_rule_buy_list
																.remove(0);
													} else {

														// setVolume changes the in-memory lot object to its
														// remaining share count; the remove and re-insert
														// keeps it at the head of the list.
														buyObj_other
																.setVolume(new_total_shares);
														largest_rule_buy_list
																.remove(0);
														largest_rule_buy_list
																.add(0,
																		buyObj_other);

													}

													int temp_shares = other_shares
															- new_total_shares;
													total_price += (double) temp_shares
															* other_price;

													// If the lots run out before the shortfall is met,
													// the loop ends without reaching this break, and the
													// missing shares add no cost even though
													// remainingshare counts them.
													break;
												} else {
													total_price += (double) other_shares
															* other_price;
													largest_rule_buy_list
															.remove(0);
												}

											}

										}
										// realizedProfit
										total_price = (total_price
												+ (double) first_shares
												* first_price + realizedProfit
												* (double) soldShares)
												/ (double) remainingshare;
										// Continuing the example: (500 + 100*20 + 0)/150 ≈ 16.67
										// becomes realizedProfit, and the remaining 50@10 lot sets
										// availableAvgCost to 10.
										realizedProfit = total_price;

										int remainingOrignalShares = 0;
										double remainingOrignalCost = 0.0;
										if (largest_rule_buy_list.size() > 0) {
											for (int c = 0; c < largest_rule_buy_list
													.size(); c++) {
												Transaction buyObj_other = largest_rule_buy_list
														.get(c);
												int other_shares = buyObj_other
														.getVolume();
												double other_price = buyObj_other
														.getPrice();
												remainingOrignalCost += (double) other_shares
														* other_price;
												remainingOrignalShares += other_shares;

											}

										}

										if (remainingOrignalShares != 0) {
											availableAvgCost = remainingOrignalCost
													/ (double) remainingOrignalShares;
										}

									}
								}

							}

							// Proceeds and closed share count accumulate for every sell, whether
							// or not any lots were open.
							avgSellPrice += (double) volume * price;
							soldShares += volume;
							break;
						case Short:
							break;
						case Cover:
							break;
						}

					}

					// Average closing price is total proceeds over shares closed, and 0 when
					// nothing was closed; in the example, 150 sold at 25 gives 3750/150 = 25.
					if (soldShares == 0)
						avgSellPrice = 0;
					else
						avgSellPrice = avgSellPrice / (double) soldShares;
					// Writes shares still held, average cost of open lots, shares closed, average
					// cost of closed shares and average closing price for commodityKey.
					sumservice.updateSummary(commodityKey, availableTotalShares,
							availableAvgCost, soldShares, realizedProfit,
							avgSellPrice);

				}
			} else if (mode == 1) {
				List<Transaction> transactions = dbservice
						.queryTradesWhereOrdered(
								"symbol=?",
								new String[] { commodityKey },
								"date asc,timestamp asc");

				List<Transaction> largest_rule_buy_list = new ArrayList<Transaction>();
				List<Transaction> largest_rule_sell_list = new ArrayList<Transaction>();
				int availableTotalShares = 0;
				int soldShares = 0;
				double availableAvgCost = 0;
				double avgSellPrice = 0, realizedProfit = 0;

				boolean isAvgCost = true;
				int tranCount = transactions.size();
				if (tranCount > 0) {
					int volume = 0;
					double price = 0;
					int date = 0;
					Long colTimeStamp = (long) 0;
					com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType sTransactionType = null;
					for (int i = 0; i < tranCount; i++) {
						Transaction transaction = transactions.get(i);
						volume = transaction.getVolume();
						price = transaction.getPrice();
						date = transaction.getDate();
						colTimeStamp = transaction.getTimestamp();
						sTransactionType = transaction.getType();
						switch (sTransactionType) {
						case Buy:
							break;
						case Sell:
							break;
						case Short:

							largest_rule_buy_list.add(transaction);
							if (isAvgCost) {
								availableAvgCost = price;
								availableTotalShares = volume;
								isAvgCost = false;
							} else {
								int remaining = 0;
								remaining = availableTotalShares + volume;
								availableAvgCost = ((double) availableTotalShares * availableAvgCost + (double) volume * price)
										/ (remaining);

								availableTotalShares = remaining;
							}

							break;
						case Cover:
							if (availableTotalShares >= volume) {
								availableTotalShares -= volume;
							} else {
								availableTotalShares = 0;
							}

							// Unlike the long replay, lots are sorted by ascending price, so each
							// cover closes the lowest-priced short lots first.
							if (largest_rule_buy_list.size() > 1) {
								Collections.sort(largest_rule_buy_list,
										new Comparator() {
											int compareByPrice(Transaction s,
													Transaction i) {
												return Double.valueOf(
														s.getPrice())
														.compareTo(
																Double.valueOf(i
																		.getPrice()));

											}

											@Override
											public int compare(Object o1,
													Object o2) {
												return compareByPrice(
														(Transaction) o1,
														(Transaction) o2);

											}
										});
							}
							int remainingshare = 0;
							remainingshare = soldShares + volume;

							if (largest_rule_buy_list.size() > 0) {
								if (largest_rule_buy_list.size() > 0) {
									TransactionData buyObj_first = (TransactionData) largest_rule_buy_list
											.get(0);
									int first_shares = buyObj_first
											.getVolume();
									double first_price = buyObj_first
											.getPrice();
									if (first_shares >= volume) {
										// remove item directly

										int new_first_shares = first_shares
												- volume;
										if (new_first_shares == 0) {
											largest_rule_buy_list.remove(0);
										} else {
											buyObj_first
													.setVolume(new_first_shares);
											largest_rule_buy_list.remove(0);
											largest_rule_buy_list.add(0,
													buyObj_first);

										}

										double total_price = 0.0;
										total_price = (((double) volume * first_price) + (realizedProfit * (double) soldShares))
												/ (double) remainingshare;
										realizedProfit = total_price;
										int remainingOrignalShares = 0;
										double remainingOrignalCost = 0.0;
										if (largest_rule_buy_list.size() > 0) {
											for (int c = 0; c < largest_rule_buy_list
													.size(); c++) {
												Transaction buyObj_other = largest_rule_buy_list
														.get(c);
												int other_shares = buyObj_other
														.getVolume();
												double other_price = buyObj_other
														.getPrice();
												remainingOrignalCost += (double) other_shares
														* other_price;
												remainingOrignalShares += other_shares;

											}

										}
										if (remainingOrignalShares != 0) {
											availableAvgCost = remainingOrignalCost
													/ (double) remainingOrignalShares;
										}

									} else {

										int new_other_shares = volume
												- first_shares;
										// remove first item
										largest_rule_buy_list.remove(0);
										double total_price = 0.0;
										if (largest_rule_buy_list.size() > 0) {
											int total_shares = 0;
											while (largest_rule_buy_list
													.size() > 0) {
												TransactionData buyObj_other = (TransactionData) largest_rule_buy_list
														.get(0);
												int other_shares = buyObj_other
														.getVolume();
												double other_price = buyObj_other
														.getPrice();

												total_shares += other_shares;
												if (total_shares >= new_other_shares) {
													int new_total_shares = 0;
													new_total_shares = total_shares
															- new_other_shares;
													if (new_total_shares == 0) {
														largest_rule_buy_list
																.remove(0);
													} else {

														buyObj_other
																.setVolume(new_total_shares);
														largest_rule_buy_list
																.remove(0);
														largest_rule_buy_list
																.add(0,
																		buyObj_other);

													}

													int temp_shares = other_shares
															- new_total_shares;
													total_price += (double) temp_shares
															* other_price;

													break;
												} else {
													total_price += (double) other_shares
															* other_price;
													largest_rule_buy_list
															.remove(0);
												}

											}

										}
										// realizedProfit
										total_price = (total_price
												+ (double) first_shares
												* first_price + realizedProfit
												* (double) soldShares)
												/ (double) remainingshare;
										realizedProfit = total_price;

										int remainingOrignalShares = 0;
										double remainingOrignalCost = 0.0;
										if (largest_rule_buy_list.size() > 0) {
											for (int c = 0; c < largest_rule_buy_list
													.size(); c++) {
												Transaction buyObj_other = largest_rule_buy_list
														.get(c);
												int other_shares = buyObj_other
														.getVolume();
												double other_price = buyObj_other
														.getPrice();
												remainingOrignalCost += (double) other_shares
														* other_price;
												remainingOrignalShares += other_shares;

											}

										}

										if (remainingOrignalShares != 0) {
											availableAvgCost = remainingOrignalCost
													/ (double) remainingOrignalShares;
										}

									}
								}

							}

							// In short mode avgSellPrice and soldShares collect cover proceeds and
							// covered shares.
							avgSellPrice += (double) volume * price;
							soldShares += volume;
							break;

						}

					}

					if (soldShares == 0)
						avgSellPrice = 0;
					else
						avgSellPrice = avgSellPrice / (double) soldShares;
					sumservice.updateSummary(commodityKey, availableTotalShares,
							availableAvgCost, soldShares, realizedProfit,
							avgSellPrice);

				}
			}

		} else {
			/*
			 * no records left, remove that commodityKey in STOCKMANAGE_SUM
			 */
			sumservice.removeSymbol(commodityKey);

		}

		sumservice.close();
		dbservice.close();
	}

	/**
	 * Opens a new trade repository for the current static mode on each call; the caller must close
	 * it.
	 */
	private TradeRepository getTradeService() {
		int mode = StockManage_performance_managementV2.mode.toCode();
		TradeRepository dbservice = new TradeRepository(context,"stockmanage_details",mode);

		return dbservice;

	}

	/**
	 * Opens a new summary service for the current static mode on each call; the caller must close
	 * it.
	 */
	private PositionManager getSumTradeService() {
		int mode = StockManage_performance_managementV2.mode.toCode();
		PositionManager dbservice = new PositionManager(context,"stockmanage_sum",mode);
		return dbservice;

	}

	/**
	 * Checks whether removing the record keeps the running share count of
	 * the remaining records non-negative.
	 * 
	 * @return true if the record can be removed
	 */
	boolean canRemoveRecord(int mode, int volume, String symbolType,
			long colTimestamp) {
		// The mode argument picks the repository, and the trades are read oldest first so that the
		// running total follows their real order.
		TradeRepository dbservice = new TradeRepository(context,"stockmanage_details",mode);
		List<Transaction> transactions = dbservice.queryTradesWhereOrdered(
				"symbol = ? ",
				new String[] { commodityKey }, "date asc,timestamp asc");
		dbservice.close();

		int tranCount = transactions.size();
		// The deletion is simulated by dropping the first trade whose timestamp matches. When only
		// one trade exists nothing is dropped, so that single trade is checked as it is.
		if (tranCount > 1) {
			// make a simulation of transaction is remove this incident or not.
			for (int i = 0; i < tranCount; i++) {
				long colTimeStamp = transactions.get(i).getTimestamp();
				if (colTimestamp == colTimeStamp) {
					transactions.remove(i);
					break;
				}
			}
		}

		tranCount = transactions.size();
		// Buy and Short add to the running total and Sell and Cover subtract from it; the check
		// fails as soon as the total goes negative. For example, with Buy 100 then Sell 60,
		// removing the buy leaves -60 and returns false. Removing the sell leaves 100 and returns
		// true.
		if (tranCount > 0) {
			int total_shares = 0;
			for (int i = 0; i < tranCount; i++) {
				String sTransactionType = transactions.get(i).getType()
						.toString();
				int volume_temp = transactions.get(i).getVolume();
				if (sTransactionType.equals("Buy")) {
					total_shares += volume_temp;
					if (total_shares < 0) {
						return false;
					}
				} else if (sTransactionType.equals("Sell")) {
					total_shares -= volume_temp;
					if (total_shares < 0) {
						return false;
					}
				} else if (sTransactionType.equals("Short")) {
					total_shares += volume_temp;
					if (total_shares < 0) {
						return false;
					}

				} else if (sTransactionType.equals("Cover")) {
					total_shares -= volume_temp;
					if (total_shares < 0) {
						return false;
					}
				}

			}
			if (total_shares < 0)
				return false;
		} else {
			// An empty trade list always reports that the record cannot be removed.
			return false;
		}

		return true;
	}

	/**
	 * For remove
	 * 
	 * @param actionType
	 *            (if actionType = 0, apply the remaining price of the trade
	 *            records, otherwise apply the average cost to the notify
	 *            condition)
	 * @param commodityKey
	 * @param _isLong
	 *            (if _isLong is true, means this is a long position action;
	 *            otherwise, is a short position action)
	 */
	private void applyNotifyRule(int actionType, String commodityKey,
			boolean _isLong) {
		// The commodity must already have an entry in WiselyNotifySetting.itemsByCode; its
		// percentage strings are read without a null check.
		final NotifySetting item = WiselyNotifySetting.itemsByCode
				.get(commodityKey);
		int mode = _isLong ? 0 : 1;
		PositionManager sumservice = new PositionManager(context,"stockmanage_sum",mode);
		// A cost of zero or less means no open position for this side, and the method then returns
		// without touching the alert values.
		double commodityClosePrice = sumservice.getCost(commodityKey);

		if (commodityClosePrice > 0) {

		} else {
			sumservice.close();
			return;
		}

		TradeRepository dbservice = new TradeRepository(context,"stockmanage_details",mode);
		// Action type 0 bases the alert prices on the repository's remaining price, and any other
		// value uses the summary cost. getCostType defaults to 1, so the cost path applies unless
		// a preference says otherwise.
		if (actionType == 0) {
			commodityClosePrice = dbservice.getRemainingPrice(commodityKey);
		} else {
			commodityClosePrice = sumservice.getCost(commodityKey);
		}

		dbservice.close();
		sumservice.close();
		// A blank stop-loss percent leaves -1 and a blank take-profit percent leaves 0. A
		// non-numeric string makes Float.parseFloat throw NumberFormatException.
		float sl_percent_val = -1, tp_percent_val = 0, sl_price_val = 0, tp_price_val = 0;
		if (_isLong) {
			if (!item.getLongStopLossPercent().equals("")) {
				sl_percent_val = Float.parseFloat(item.getLongStopLossPercent());
			}
			if (!item.getLongTakeProfitPercent().equals("")) {
				tp_percent_val = Float.parseFloat(item.getLongTakeProfitPercent());
			}
		} else {
			if (!item.getShortStopLossPercent().equals("")) {
				sl_percent_val = Float.parseFloat(item.getShortStopLossPercent());
			}
			if (!item.getShortTakeProfitPercent().equals("")) {
				tp_percent_val = Float.parseFloat(item.getShortTakeProfitPercent());
			}
		}

		// Long alerts sit above and below the base price, and short alerts are mirrored. For
		// example, base 100 with take-profit 10 and stop-loss 5 gives 110 and 95 for long, or 90
		// and 105 for short. A blank stop-loss on a long gives 100*(1+1/100) = 101.
		if (_isLong) {
			tp_price_val = (float) commodityClosePrice * (1 + tp_percent_val
					/ (float) 100);
			sl_price_val = (float) commodityClosePrice * (1 - sl_percent_val
					/ (float) 100);
		} else {
			tp_price_val = (float) commodityClosePrice * (1 - tp_percent_val
					/ (float) 100);
			sl_price_val = (float) commodityClosePrice * (1 + sl_percent_val
					/ (float) 100);

		}

		saveNotifyValues(tp_price_val, sl_price_val, commodityKey, _isLong);
	}

	private void saveNotifyValues(float tp_price_val, float sl_price_val,
			String commodityKey, boolean _isLong) {
		// The notify store is opened on first use and kept in notifyDb for later calls.
		if (notifyDb == null) {
			notifyDb = new WatchListNotifyStore(
					context, "db_NotifyAndAlertCondition");
		}
		ContentValues values = new ContentValues();
		values.put("_gainValue", tp_price_val);
		values.put("_stopValue", sl_price_val);
		if (notifyDb != null) {
			// The long and short conditions live in separate tables. After the row for
			// commodityKey is updated, the in-memory setting gets the same values formatted to two
			// decimals, so both stay in step.
			String tableName = _isLong ? "WatchListNotifyCondition_long"
					: "WatchListNotifyCondition_short";
			notifyDb.updateByCommodity(tableName, values, commodityKey);
			if (_isLong) {
				WiselyNotifySetting.itemsByCode.get(commodityKey)
						.setLongGainValue(String.format("%.2f", tp_price_val));
				WiselyNotifySetting.itemsByCode.get(commodityKey)
						.setLongStopValue(String.format("%.2f", sl_price_val));
			} else {
				WiselyNotifySetting.itemsByCode.get(commodityKey)
						.setShortGainValue(String.format("%.2f", tp_price_val));
				WiselyNotifySetting.itemsByCode.get(commodityKey)
						.setShortStopValue(String.format("%.2f", sl_price_val));
			}
		}
	}

	/**
	 * The preference key is "CostType", then "0" for long or "1" for short, then the commodity
	 * key; for a long on key ABC it is "CostType0ABC". A missing key yields 1.
	 */
	protected int getCostType(String commodityKey, boolean _isLong) {
		SharedPreferences pref = context.getSharedPreferences(
				"q98_action_plan",
				android.content.Context.MODE_PRIVATE);

		int costType = pref.getInt("CostType" + (_isLong ? "0" : "1")
				+ commodityKey, 1);
		return costType;
	}

	/**
	 * 
	 * detail adapter
	 * 
	 */

	public class DetailAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * The reference to rowItems is taken once, at construction. notifyDataSetChanged therefore
		 * reflects the load methods, which refill that same list.
		 */
		List<HashMap<String, Object>> items = rowItems;

		private DetailAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DetailViewHolder holder;
			// Views are looked up only when a row is first inflated and then cached in a
			// DetailViewHolder tag; recycled rows skip the lookups.
			if (convertView == null) {
				holder = new DetailViewHolder();
				convertView = this.inflater
						.inflate(
								AppResources.LayoutRes.stockmanage_details_center_view_item,
								null);
				holder.dateView = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_date);
				holder.symbolView = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_symbol);
				holder.transactionView = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_transaction);
				holder.transactionView.setVisibility(View.GONE);
				holder.qtyView = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_qty);
				holder.price1View = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_price1);
				holder.amount1View = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_amount1);
				holder.removeButton = (ImageButton) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_Remove);
				if (AlertTypes.removeHidden) {

					holder.removeButton.setVisibility(View.GONE);
				} else {
					holder.removeButton.setVisibility(View.VISIBLE);
				}

				// Trend-only parts are set up once per inflated row: a first column widened like
				// the header, a trash icon, and a horizontal scroller tied to the list and the
				// header scroller.
				if (Quadetec.isTrendProduct()) {
					holder.col1Layout = (FrameLayout) convertView
							.findViewById(AppResources.IdRes.col1);
					int newWidth = getResources()
							.getDimensionPixelOffset(
									AppResources.DimenRes.actionPlan_width1)
							+ getResources()
									.getDimensionPixelOffset(
											AppResources.DimenRes.special_icon_width);
					holder.col1Layout.setLayoutParams(new LinearLayout.LayoutParams(
							newWidth, LinearLayout.LayoutParams.MATCH_PARENT));
					holder.trashIcon = (ImageView) convertView
							.findViewById(AppResources.IdRes.trash_icon);
					// listview's view
					holder.itemScroll = (ListViewItemScroll) convertView
							.findViewById(AppResources.IdRes.linear_item_scroll);
					holder.itemScroll.setListView(listView);
					holder.itemScroll.setListViewHeadScroll(headScroll);
					holder.itemScroll
							.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

								@Override
								public void onScrolled(int l, int t, int oldl,
										int oldt) {

								}

								@Override
								public void onScrollStateChanged(
										ListViewItemScroll view, int scrollState) {
									// Only states 0 and 2 change headScrollFree; any other state
									// leaves it as it was.
									if (scrollState == 0) {
										headScrollFree = true;
									} else if (scrollState == 2) {
										headScrollFree = false;
									}
								}

								@Override
								public void onScrollEnd() {

								}

							});

				}

				holder.price2View = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_price2);
				holder.amount2View = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_amount2);
				holder.price1Layout = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price1_amount1);
				holder.price2Layout = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price2_amount2);
				convertView.setTag(holder);
			} else {
				holder = (DetailViewHolder) convertView.getTag();
			}
			// Trash-icon visibility follows selectMode on every bind, so toggling the mode and
			// calling notifyDataSetChanged is enough to update all rows.
			if (Quadetec.isTrendProduct()) {
				holder.symbolView.setVisibility(View.GONE);
				if (selectMode) {
					holder.trashIcon.setVisibility(View.VISIBLE);
				} else {
					holder.trashIcon.setVisibility(View.GONE);
				}
			}
			String sDate = items.get(position).get("date").toString();
			String sSymbol = items.get(position).get("symbol").toString();
			// The shared stockInfo field is overwritten for each row. The symbol label is the name
			// in Taiwan or China and the full code with stripTrailingColonPart applied in the US.
			// It is null in any other market and an empty string when the cache has no entry.
			stockInfo = CommodityRepository.cache.getCommodity(sSymbol);

			String sSymbol1 = stockInfo != null ? Quadetec
					.isTaiwanMarket() || Quadetec.isChinaMarket() ? stockInfo
					.getName() : (Quadetec.isUsMarket() ? SystemUtils
					.stripTrailingColonPart(stockInfo.getFullCode()) : null)
					: "";
			String sTransaction = items.get(position).get("transaction")
					.toString();
			String sTransaction_temp = null;
			// Each pair of arrays is loaded from the same resource, so a match returns the same
			// text; a stored type that matches none of them leaves the label null. transactionView
			// was set to GONE when the row was inflated.
			String[] deal_type_buy_tw = getResources()
					.getStringArray(
							AppResources.ArrayRes.deal_type_long_tw);
			String[] deal_type_buy_temp_tw = getResources()
					.getStringArray(
							AppResources.ArrayRes.deal_type_long_tw);
			String[] deal_type_sell = getResources()
					.getStringArray(
							AppResources.ArrayRes.deal_type_short_tw);
			String[] deal_type_sell_temp = getResources()
					.getStringArray(
							AppResources.ArrayRes.deal_type_short_tw);
			if (Quadetec.isTaiwanMarket()
					|| Quadetec.isChinaMarket()) {
				if (sTransaction.equals(deal_type_buy_tw[0]))
					sTransaction_temp = deal_type_buy_temp_tw[0];
				else if (sTransaction.equals(deal_type_buy_tw[1]))
					sTransaction_temp = deal_type_buy_temp_tw[1];
				else if (sTransaction.equals(deal_type_sell[0]))
					sTransaction_temp = deal_type_sell_temp[0];
				else if (sTransaction.equals(deal_type_sell[1]))
					sTransaction_temp = deal_type_sell_temp[1];

			} else {
				if (Quadetec.isUsMarket()) {
					sTransaction_temp = sTransaction;
				}

			}
			// Quantity and price are parsed back from the row map's string forms; the quantity
			// must be an integer string or Integer.valueOf throws.
			String sQty = items.get(position).get("qty").toString();
			int iQty = Integer.valueOf(sQty).intValue();
			String sPrice = items.get(position).get("price").toString();
			double dPrice = Double.valueOf(sPrice).doubleValue();
			String sPrice1 = PriceFormatter.formatPrice(commodityKey, dPrice);

			String sAmount = items.get(position).get("amount").toString();
			double dAmount = Double.valueOf(sAmount).doubleValue();
			// NumberFormats.formatPrice returns "----" for some inputs, and that text is shown as
			// it is. Any other result is parsed back as a plain number and regrouped: whole units
			// in Taiwan, otherwise two decimals below an absolute 10000 (1234.5 gives "1,234.50")
			// and whole units from there up (25000 gives "25,000"). The negative subpattern has no
			// minus sign, so negative amounts print unsigned.
			String sAmount1 = NumberFormats.formatPrice(dAmount, false);
			DecimalFormat formatter1 = new DecimalFormat("#,##0;#,##0");

			if (!sAmount1.equals("----")) {
				dAmount = Double.valueOf(sAmount1).doubleValue();

				if (Quadetec.isTaiwanMarket()) {
					formatter1 = new DecimalFormat("#,##0;#,##0");
				} else {
					if (Math.abs(dAmount) < 10000) {
						formatter1 = new DecimalFormat("#,##0.00;#,##0.00");
					} else {
						formatter1 = new DecimalFormat("#,##0;#,##0");
					}
				}

				sAmount1 = formatter1.format(Double.valueOf(sAmount1));
			}

			holder.dateView.setText(sDate);
			holder.symbolView.setText(sSymbol1);

			holder.transactionView.setText(sTransaction_temp);

			// The enum's text picks the column. Buy and Short fill the first price/amount pair
			// with a "+" quantity, and Sell and Cover fill the second with a "-" quantity. Any
			// unrecognised type keeps 0 and is drawn like a buy.
			int iTransaction = 0;

			if (sTransaction.equals("Buy")) {
				iTransaction = 0;
			} else if (sTransaction.equals("Sell")) {
				iTransaction = 1;
			} else if (sTransaction.equals("Short")) {
				iTransaction = 2;
			} else if (sTransaction.equals("Cover")) {
				iTransaction = 3;
			}

			switch (iTransaction) {
			case 0:
				// buy
				sQty = "+" + sQty;
				holder.qtyView.setText(sQty);
				holder.price1View.setText(sPrice1);
				holder.amount1View.setText(sAmount1);
				holder.price2View.setText("");
				holder.amount2View.setText("");
				break;
			case 1:
				// sell
				sQty = "-" + sQty;
				holder.qtyView.setText(sQty);
				holder.price1View.setText("");
				holder.amount1View.setText("");
				holder.price2View.setText(sPrice1);
				holder.amount2View.setText(sAmount1);
				break;

			case 2:
				// Short

				sQty = "+" + sQty;
				holder.qtyView.setText(sQty);
				holder.price1View.setText(sPrice1);
				holder.amount1View.setText(sAmount1);
				holder.price2View.setText("");
				holder.amount2View.setText("");
				break;
			case 3:
				// cover

				sQty = "-" + sQty;
				holder.qtyView.setText(sQty);
				holder.price1View.setText("");
				holder.amount1View.setText("");
				holder.price2View.setText(sPrice1);
				holder.amount2View.setText(sAmount1);
				break;
			default:
				break;
			}
			if (Quadetec.isTrendProduct()) {
				holder.dateView.setTextColor(Color.WHITE);
				holder.symbolView.setTextColor(Color.WHITE);
				holder.transactionView.setTextColor(Color.WHITE);
				holder.qtyView.setTextColor(Color.WHITE);
				holder.price1View.setTextColor(Color.WHITE);
				holder.amount1View.setTextColor(Color.WHITE);
				holder.price2View.setTextColor(Color.WHITE);
				holder.amount2View.setTextColor(Color.WHITE);
				holder.removeButton
						.setImageDrawable(getResources()
								.getDrawable(
										AppResources.DrawableRes.earlylearner_trashcan));

				holder.removeButton.setBackgroundColor(Color.TRANSPARENT);
			} else {
				holder.dateView
						.setTextColor(Color.BLACK);
				holder.symbolView
						.setTextColor(Color.BLACK);
				holder.transactionView
						.setTextColor(Color.BLACK);
				holder.qtyView.setTextColor(Color.BLUE);
				holder.price1View.setTextColor(Color.BLUE);
				holder.amount1View.setTextColor(Color.BLUE);
				holder.price2View.setTextColor(Color.BLUE);
				holder.amount2View.setTextColor(Color.BLUE);
			}

			// A new listener is attached on every bind, so it always captures the position this
			// view currently shows.
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NumberFormats
							.showConfirmDialog(
									context,
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management2),
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message9),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface confirmDialog,
												int which) {
											// The delete flow re-reads the static mode and takes
											// the trade's timestamp, symbol, quantity and type
											// from the row at the captured position.
											final int mode = StockManage_performance_managementV2.mode
													.toCode();
											TradeRepository dbservice = null;
											PositionManager sumservice = null;
											long colTimeStamp = Long
													.valueOf(
															items.get(position)
																	.get("timestamp")
																	.toString())
													.longValue();
											String symbolType = items.get(
													position).get("symbol")
													.toString();
											int volume = Integer.valueOf(
													items.get(position)
															.get("qty")
															.toString())
													.intValue();
											String sTransaction = items.get(
													position)
													.get("transaction")
													.toString();

											int alertMessageId = 0;
											Resources resources = getResources();
											TransactionData currentTran;
											final int year;
											final int month;
											final int day;
											int date;
											String fullName = "";
											String dateString;
											String symbol;

											CommodityRepository stockInfo;
											switch (mode) {

											case 0: {
												// A non-null result from findFailingTrade stops the
												// delete and shows a dialog naming that trade's date
												// and commodity. Its neutral button opens
												// StockManage_add_or_reduce_itemV2 with add=0 and
												// the trade's day.
												currentTran = (TransactionData) PortfolioView
														.findFailingTrade(
																context,
																mode,
																colTimeStamp);
												if (currentTran != null) {
													fullName = "";
													date = currentTran
															.getDate();
													// The packed date keeps the year offset from 1960
													// above bit 9, the month in the 4 bits above bit 5,
													// and the day in the low 5 bits; these feed the
													// intent extras.
													year = 1960 + (date >> 9);
													month = 0xf & (date >> 5);
													day = 0x1f & date;
													dateString = PriceFormatter
															.formatDate(date);
													symbol = currentTran
															.getSymbol();
													stockInfo = CommodityRepository.cache.getCommodity(symbol);

													if (stockInfo != null) {
														if (Quadetec
																.isTaiwanMarket()
																|| Quadetec
																		.isChinaMarket())
															fullName = stockInfo
																	.getName();
														else if (Quadetec
																.isUsMarket())
															fullName = SystemUtils
																	.stripTrailingColonPart(stockInfo
																			.getFullCode());
													}

													StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
															context);
													builder.setMessage(String
															.format(context
																	.getText(
																			AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
																	.toString(),
																	dateString,
																	fullName));
													builder.setNeutralButton(
																	context.getResources()
																			.getString(
																					AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface arg0,
																				int arg1) {
																			Intent intent = new Intent();
																			Bundle bundle = new Bundle();
																			bundle.putInt(
																					"add",
																					0);
																			bundle.putInt(
																					"year",
																					year);
																			bundle.putInt(
																					"month",
																					month);
																			bundle.putInt(
																					"day",
																					day);

																			intent.putExtras(bundle);
																			intent.setClass(context,
																					StockManage_add_or_reduce_itemV2.class);
																			context.startActivity(intent);
																		}

																	});
													builder.show();
													return;
												}
												// The deletion is refused with an alert when the
												// remaining trades would take the running share
												// count below zero at any point.
												if (!canRemoveRecord(
														mode,
														volume,
														sTransaction,
														colTimeStamp)) {
													alertMessageId = AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message16;
													NumberFormats
															.showAlertDialog(
																	context,
																	resources
																			.getString(AppResources.StringRes.stockmanage_portfolio_management2),
																	resources
																			.getString(alertMessageId));
													return;
												}
												if (PortfolioView
														.confirmSymbolRemoval(
																context,
																symbolType,
																mode)) {
													// The stored trade is removed first. loadSumRecords
													// then rebuilds the summary and refills the shared
													// row list from the repository, and the alert prices
													// are recomputed from the new cost. If no cost
													// remains, the notify condition is reset, and
													// finally the long adapter redraws.
													dbservice = getTradeService();
													dbservice
															.removeTrade(colTimeStamp);
													dbservice.close();

													items.remove(position);
													/*
													 * just to update
													 * the items of
													 * STOCKMANAGE_SUM
													 */
													loadSumRecords();
													applyNotifyRule(
															getCostType(
																	symbolType,
																	true),
															symbolType, true);
													sumservice = getSumTradeService();
													if (sumservice
															.getCost(symbolType) <= 0) {
														Q98_ActionPlan
																.resetNotifyCondition(
																		symbolType,
																		null,
																		true);
													}
													sumservice.close();
													buyAdapter
															.notifyDataSetChanged();
												}
											}
												break;
											// Same flow for short mode: the short-side alert
											// message, the short notify tables, and shortAdapter
											// is refreshed at the end.
											case 1: {

												currentTran = (TransactionData) PortfolioView
														.findFailingTrade(
																context,
																mode,
																colTimeStamp);
												if (currentTran != null) {
													fullName = "";
													date = currentTran
															.getDate();
													year = 1960 + (date >> 9);
													month = 0xf & (date >> 5);
													day = 0x1f & date;
													dateString = PriceFormatter
															.formatDate(date);
													symbol = currentTran
															.getSymbol();
													stockInfo = CommodityRepository.cache.getCommodity(symbol);

													if (stockInfo != null) {
														if (Quadetec
																.isTaiwanMarket()
																|| Quadetec
																		.isChinaMarket())
															fullName = stockInfo
																	.getName();
														else if (Quadetec
																.isUsMarket())
															fullName = SystemUtils
																	.stripTrailingColonPart(stockInfo
																			.getFullCode());
													}

													StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
															context);
													builder.setMessage(String
															.format(context
																	.getText(
																			AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
																	.toString(),
																	dateString,
																	fullName));
													builder.setNeutralButton(
																	context.getResources()
																			.getString(
																					AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface arg0,
																				int arg1) {
																			Intent intent = new Intent();
																			Bundle bundle = new Bundle();
																			bundle.putInt(
																					"add",
																					0);
																			bundle.putInt(
																					"year",
																					year);
																			bundle.putInt(
																					"month",
																					month);
																			bundle.putInt(
																					"day",
																					day);

																			intent.putExtras(bundle);
																			intent.setClass(context,
																					StockManage_add_or_reduce_itemV2.class);
																			context.startActivity(intent);
																		}

																	});
													builder.show();
													return;
												}
												if (!canRemoveRecord(
														mode,
														volume,
														sTransaction,
														colTimeStamp)) {
													alertMessageId = AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message161;
													NumberFormats
															.showAlertDialog(
																	context,
																	resources
																			.getString(AppResources.StringRes.stockmanage_portfolio_management2),
																	resources
																			.getString(alertMessageId));
													return;
												}
												if (PortfolioView
														.confirmSymbolRemoval(
																context,
																symbolType,
																mode)) {
													dbservice = getTradeService();
													dbservice
															.removeTrade(colTimeStamp);
													dbservice.close();

													items.remove(position);
													/*
													 * just to update
													 * the items of
													 * STOCKMANAGE_SUM
													 */
													loadSumRecords();
													applyNotifyRule(
															getCostType(
																	symbolType,
																	false),
															symbolType, false);
													sumservice = getSumTradeService();
													if (sumservice
															.getCost(symbolType) <= 0.0) {
														Q98_ActionPlan
																.resetNotifyCondition(
																		symbolType,
																		null,
																		false);
													}
													sumservice.close();
													shortAdapter
															.notifyDataSetChanged();
												}
											}
												break;
											}

										}
									});
				}

			});
			// Each bound row is scrolled to the header's horizontal offset, so recycled rows line
			// up with the header columns. Only trend rows have an item scroller.
			int x1 = headScroll.getScrollX();
			if (holder.itemScroll != null) {
				int x2 = holder.itemScroll.getScrollX();
				if (x1 != x2) {
					holder.itemScroll.scrollTo(x1, 0);
				}
			}
			return convertView;
		}

		/**
		 * Caches one row's views; trashIcon, itemScroll and col1Layout are set only in the trend
		 * product and stay null otherwise.
		 */
		class DetailViewHolder {
			FontFitTextView dateView;
			FontFitTextView symbolView;
			FontFitTextView transactionView;
			FontFitTextView qtyView;
			FontFitTextView price1View;
			FontFitTextView amount1View;
			FontFitTextView price2View;
			FontFitTextView amount2View;
			ImageButton removeButton;
			ImageView trashIcon;
			ListViewItemScroll itemScroll;
			LinearLayout price1Layout;
			LinearLayout price2Layout;
			FrameLayout col1Layout;
		}

	}

	/**
	 * set for item click
	 * */
	private void bindItemClick() {
		// A tap on a row does nothing unless selectMode is on. In select mode it runs the same
		// confirm, check and delete sequence as the per-row remove button, reading the rowItems
		// field at the tapped position.
		headScroll.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				if (selectMode) {

					NumberFormats
							.showConfirmDialog(
									context,
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management2),
									getResources()
											.getString(
													AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message9),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface confirmDialog,
												int which) {
											final int mode = StockManage_performance_managementV2.mode
													.toCode();
											TradeRepository dbservice = null;
											PositionManager sumservice = null;
											// The timestamp, symbol, quantity and type come from
											// rowItems at the tapped position before anything is
											// removed.
											long colTimeStamp = Long
													.valueOf(
															rowItems.get(
																	position)
																	.get("timestamp")
																	.toString())
													.longValue();
											String symbolType = rowItems.get(
													position).get("symbol")
													.toString();
											int volume = Integer.valueOf(
													rowItems.get(position)
															.get("qty")
															.toString())
													.intValue();
											String sTransaction = rowItems.get(
													position)
													.get("transaction")
													.toString();

											int alertMessageId = 0;
											Resources resources = getResources();
											TransactionData currentTran;
											final int year;
											final int month;
											final int day;
											int date;
											String fullName = "";
											String dateString;
											String symbol;

											CommodityRepository stockInfo;
											switch (mode) {

											case 0: {
												currentTran = (TransactionData) PortfolioView
														.findFailingTrade(
																context,
																mode,
																colTimeStamp);
												if (currentTran != null) {
													fullName = "";
													date = currentTran
															.getDate();
													year = 1960 + (date >> 9);
													month = 0xf & (date >> 5);
													day = 0x1f & date;
													dateString = PriceFormatter
															.formatDate(date);
													symbol = currentTran
															.getSymbol();
													stockInfo = CommodityRepository.cache.getCommodity(symbol);

													if (stockInfo != null) {
														if (Quadetec
																.isTaiwanMarket()
																|| Quadetec
																		.isChinaMarket())
															fullName = stockInfo
																	.getName();
														else if (Quadetec
																.isUsMarket())
															fullName = SystemUtils
																	.stripTrailingColonPart(stockInfo
																			.getFullCode());
													}

													StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
															context);
													builder.setMessage(String
															.format(context
																	.getText(
																			AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
																	.toString(),
																	dateString,
																	fullName));
													builder.setNeutralButton(
																	context.getResources()
																			.getString(
																					AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface arg0,
																				int arg1) {
																			Intent intent = new Intent();
																			Bundle bundle = new Bundle();
																			bundle.putInt(
																					"add",
																					0);
																			bundle.putInt(
																					"year",
																					year);
																			bundle.putInt(
																					"month",
																					month);
																			bundle.putInt(
																					"day",
																					day);

																			intent.putExtras(bundle);
																			intent.setClass(context,
																					StockManage_add_or_reduce_itemV2.class);
																			context.startActivity(intent);
																		}

																	});
													builder.show();
													return;
												}
												if (!canRemoveRecord(
														mode,
														volume,
														sTransaction,
														colTimeStamp)) {
													alertMessageId = AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message16;
													NumberFormats
															.showAlertDialog(
																	context,
																	resources
																			.getString(AppResources.StringRes.stockmanage_portfolio_management2),
																	resources
																			.getString(alertMessageId));
													return;
												}
												if (PortfolioView
														.confirmSymbolRemoval(
																context,
																symbolType,
																mode)) {
													dbservice = getTradeService();
													dbservice
															.removeTrade(colTimeStamp);
													dbservice.close();

													// Removing the row and then calling loadSumRecords
													// leaves rowItems matching the repository after the
													// trade is gone; the alert prices and the long
													// adapter are refreshed from it.
													rowItems.remove(position);
													/*
													 * just to update
													 * the items of
													 * STOCKMANAGE_SUM
													 */
													loadSumRecords();
													applyNotifyRule(
															getCostType(
																	symbolType,
																	true),
															symbolType, true);
													sumservice = getSumTradeService();
													if (sumservice
															.getCost(symbolType) <= 0) {
														Q98_ActionPlan
																.resetNotifyCondition(
																		symbolType,
																		null,
																		true);
													}
													sumservice.close();
													buyAdapter
															.notifyDataSetChanged();
												}
											}
												break;
											case 1: {

												currentTran = (TransactionData) PortfolioView
														.findFailingTrade(
																context,
																mode,
																colTimeStamp);
												if (currentTran != null) {
													fullName = "";
													date = currentTran
															.getDate();
													year = 1960 + (date >> 9);
													month = 0xf & (date >> 5);
													day = 0x1f & date;
													dateString = PriceFormatter
															.formatDate(date);
													symbol = currentTran
															.getSymbol();
													stockInfo = CommodityRepository.cache.getCommodity(symbol);

													if (stockInfo != null) {
														if (Quadetec
																.isTaiwanMarket()
																|| Quadetec
																		.isChinaMarket())
															fullName = stockInfo
																	.getName();
														else if (Quadetec
																.isUsMarket())
															fullName = SystemUtils
																	.stripTrailingColonPart(stockInfo
																			.getFullCode());
													}

													StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
															context);
													builder.setMessage(String
															.format(context
																	.getText(
																			AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
																	.toString(),
																	dateString,
																	fullName));
													builder.setNeutralButton(
																	context.getResources()
																			.getString(
																					AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface arg0,
																				int arg1) {
																			Intent intent = new Intent();
																			Bundle bundle = new Bundle();
																			bundle.putInt(
																					"add",
																					0);
																			bundle.putInt(
																					"year",
																					year);
																			bundle.putInt(
																					"month",
																					month);
																			bundle.putInt(
																					"day",
																					day);

																			intent.putExtras(bundle);
																			intent.setClass(context,
																					StockManage_add_or_reduce_itemV2.class);
																			context.startActivity(intent);
																		}

																	});
													builder.show();
													return;
												}
												if (!canRemoveRecord(
														mode,
														volume,
														sTransaction,
														colTimeStamp)) {
													alertMessageId = AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message161;
													NumberFormats
															.showAlertDialog(
																	context,
																	resources
																			.getString(AppResources.StringRes.stockmanage_portfolio_management2),
																	resources
																			.getString(alertMessageId));
													return;
												}
												if (PortfolioView
														.confirmSymbolRemoval(
																context,
																symbolType,
																mode)) {
													dbservice = getTradeService();
													dbservice
															.removeTrade(colTimeStamp);
													dbservice.close();

													// Short-mode counterpart: alerts are recomputed for
													// the short side and shortAdapter is redrawn.
													rowItems.remove(position);
													/*
													 * just to update
													 * the items of
													 * STOCKMANAGE_SUM
													 */
													loadSumRecords();
													applyNotifyRule(
															getCostType(
																	symbolType,
																	false),
															symbolType, false);
													sumservice = getSumTradeService();
													if (sumservice
															.getCost(symbolType) <= 0.0) {
														Q98_ActionPlan
																.resetNotifyCondition(
																		symbolType,
																		null,
																		false);
													}
													sumservice.close();
													shortAdapter
															.notifyDataSetChanged();
												}
											}
												break;
											}

										}
									});
				}

			}

		});
	}

	/**
	 * for button click
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// bt_more switches to long and bt_zero to short. Each branch sets the matching price
			// titles and makes the active button unclickable so it cannot be pressed again.
			if (v.getId() == AppResources.IdRes.bt_more) {
				String sTitlePrice0 = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_price1);
				String sTitlePrice1 = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_price2);
				price1View.setText(sTitlePrice0);
				price2View.setText(sTitlePrice1);

				longButton.setClickable(false);
				shortButton.setClickable(true);

				// The static mode must change before loadDetailRecords, because that method picks
				// the repository from it. A new adapter is then built and attached, so the list
				// shows the other side's trades.
				StockManage_performance_managementV2.mode = com.quadetec.android.quadetec.data.portfolio.Transaction.PositionType.Long;
				mode = 0;
				loadDetailRecords();
				buyAdapter = new DetailAdapter(context);
				listView.setAdapter(buyAdapter);
			} else if (v.getId() == AppResources.IdRes.bt_zero) {
				String sTitlePrice0 = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_price11);
				String sTitlePrice1 = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_price22);
				price1View.setText(sTitlePrice0);
				price2View.setText(sTitlePrice1);

				longButton.setClickable(true);
				shortButton.setClickable(false);

				StockManage_performance_managementV2.mode = com.quadetec.android.quadetec.data.portfolio.Transaction.PositionType.Short;
				mode = 1;
				loadDetailRecords();
				shortAdapter = new DetailAdapter(context);
				listView.setAdapter(shortAdapter);
			}
			// Updates the selected state of the two buttons to match the mode just set.
			setButton(mode);

		}

	}

}
