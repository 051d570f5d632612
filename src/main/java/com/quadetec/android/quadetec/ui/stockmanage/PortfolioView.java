/*
 * Lists the stored trades for one symbol, or, in the pattern-trader game with localMode set, the
 * store's trades with no symbol filter, and lets the user delete a trade while keeping the stored
 * position summary in step. The constructor inflates a layout into rootView, which getView() hands
 * to the caller. It loads trades into the shared rows list through loadDetails and binds a
 * PortfolioAdapter that reads that same list. The static StockManage_portfolio_managementV2.mode
 * picks long (0) or short (1), and with it which stockmanage_details and stockmanage_sum stores
 * are opened; ModeSwitchListener changes that mode and reloads. A delete runs findFailingTrade,
 * canRemoveTrade and confirmSymbolRemoval in that order, then removes the trade and calls
 * updateSummary to rewrite the symbol's holding and realized figures.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PortfolioView extends View {

	/**
	 * Together with Quadetec.isPatternTraderTwGame(), this switches the view to listing every
	 * stored trade with no symbol filter. It also changes name lookup and price formatting in the
	 * adapter.
	 */
	public static boolean localMode = true;
	public static BrokerSelection quantityUnit = BrokerSelection.ONE;
	/**
	 * Static, so one value is shared by every instance and by other classes: 0 for long and 1 for
	 * short. The constructor and bindViews copy it from the screen mode, ModeSwitchListener sets
	 * it, and setButton uses it to choose which toggle is drawn selected.
	 */
	public static int modeIndex = 0;

	/**
	 * Commodity taken from CommodityRepository.cache. In trend products bindViews sets it for the
	 * header, but PortfolioAdapter.getView overwrites it for each row it binds, so after layout it
	 * holds whatever row was bound last.
	 */
	private CommodityRepository stock;

	private FontFitTextView dateView;
	private FontFitTextView symbolView;
	private FontFitTextView transactionView;
	private FontFitTextView qtyView;
	private FontFitTextView price1View;
	private FontFitTextView amount1View;
	private FontFitTextView removeView;
	private LinearLayout price1Layout;
	private LinearLayout price2Layout;
	private LinearLayout specialLayout;
	private FontFitTextView price2View;
	private FontFitTextView amount2View;

	/**
	 * Scratch map for the row being built in loadDetails and updateSummary; each loop pass assigns
	 * a new map, so entries in rows never share a map.
	 */
	HashMap<String, Object> row;
	List<Transaction> trades;
	/**
	 * Backing list for both adapters. PortfolioAdapter copies this reference when it is built, and
	 * loadDetails and updateSummary clear and refill the same list, so replacing it with a new
	 * list once an adapter exists would leave that adapter showing stale rows. Row keys are
	 * timestamp, date, symbol, transaction, qty, price and amount; loadDetails also adds
	 * date_temp.
	 */
	List<HashMap<String, Object>> rows;
	ListView listView;
	List<Position> holdings;
	ImageView removeButton;
	private TransactionData transaction;
	private int screenWidth;
	Intent intent = new Intent();
	private int spacing = 4;
	final int longIndex = 1;
	final int shortIndex = 2;
	int visibleCount = 12;
	private double avgPriceBuyTrading = 0;
	private double avgPriceSellTrading = 0;
	private double avgPriceShortTrading = 0;
	private double avgPriceCoverTrading = 0;
	/**
	 * When true, tapping a row starts the delete flow in bindItemClicks, and trend-product rows
	 * show their trash icon. Only the trend-product remove button flips it.
	 */
	boolean removeMode = false;
	/**
	 * Written by each trend-product row's scroll listener: state 0 sets it, state 2 clears it.
	 */
	private boolean scrollEnabled = true;
	/**
	 * Must be an Activity: the constructor casts it to read the intent extras, and the adapter
	 * casts it to read the display width.
	 */
	Context context;
	/**
	 * Symbol whose trades are shown, read from the CommodityKeyId extra. It is left null in the
	 * pattern-trader game with localMode, where loadDetails applies no symbol filter.
	 */
	String symbol;
	/**
	 * Inflated layout that holds every widget looked up here. It is never attached to this View,
	 * so callers must place the result of getView() on screen.
	 */
	View rootView;
	private FontFitTextView sellAmountView;
	private int itemHeight;
	PortfolioAdapter longAdapter;
	PortfolioAdapter shortAdapter;
	private ListViewHeadScroll headScroll;
	private int selectedPosition;
	MainButton longButton;
	MainButton shortButton;
	LinearLayout topLayout;

	/**
	 * Order matters here: bindViews must run first because it assigns listView. loadDetails must
	 * run before an adapter is built, because the adapter captures rows when it is constructed.
	 * headScroll must be bound before bindItemClicks, which attaches the click listener to
	 * headScroll's list.
	 */
	public PortfolioView(Context context) {
		super(context);
		this.context = context;

		Bundle extras = ((Activity) this.context).getIntent().getExtras();
		// The symbol is needed whenever trades are filtered by symbol. The pattern-trader game
		// with localMode lists trades unfiltered, so the extra is not read in that case.
		if (!Quadetec.isPatternTraderTwGame() || !localMode) {
			symbol = extras.getString("CommodityKeyId");
		}

		// Mode code 0 is long and 1 is short; any other code leaves the static modeIndex as it
		// was.
		switch (StockManage_portfolio_managementV2.mode.toCode()) {
			case 0:
				modeIndex = 0;
				break;
			case 1:
				modeIndex = 1;
				break;
			default:
				break;
		}

		// Trend products use their own layout, and that layout's second amount column is
		// relabelled with the sell-amount string.
		if (Quadetec.isTrendProduct()) {
			rootView = inflate(context, AppResources.LayoutRes.stockmanage_details_view_fortrend, null);
			sellAmountView = (FontFitTextView) rootView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_amount2);
			sellAmountView.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_amount_sell));
		} else {
			rootView = inflate(context, AppResources.LayoutRes.stockmanage_details_view, null);
		}

		bindViews();
		loadDetails();

		itemHeight = (int) getResources().getDimension(AppResources.DimenRes.q98k_listview_item_height);

		// Both adapters are null on a new instance, so this creates the adapter for the current
		// mode and sets it on the list; the notify branches only matter when an adapter already
		// exists.
		if (StockManage_portfolio_managementV2.mode.toCode() == 0) {
			if (longAdapter == null) {
				longAdapter = new PortfolioAdapter(this.context);
				listView.setAdapter(longAdapter);
			} else {
				longAdapter.notifyDataSetChanged();
			}
		} else if (StockManage_portfolio_managementV2.mode.toCode() == 1) {
			if (shortAdapter == null) {
				shortAdapter = new PortfolioAdapter(this.context);
				listView.setAdapter(shortAdapter);
			} else {
				shortAdapter.notifyDataSetChanged();
			}
		}
		listView.setClickable(true);
		// Links the scrolling header to the list so the header columns scroll with it; adapter
		// rows in trend products also copy the header's scrollX when they are bound.
		headScroll = (ListViewHeadScroll) rootView.findViewById(AppResources.IdRes.linearHead);
		headScroll.setListView((ListView) rootView.findViewById(AppResources.IdRes.mlistview));
		bindItemClicks();
		selectedPosition = -1;

		readDisplayInfo();

		longButton = (MainButton) rootView.findViewById(AppResources.IdRes.bt_more);
		shortButton = (MainButton) rootView.findViewById(AppResources.IdRes.bt_zero);
		topLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll1);
		// Labels and colours depend on the market: Taiwan and China put the green background on
		// the short button, the US puts it on the long button, and trend products use their own
		// drawables for both buttons.
		if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
			longButton.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_long));
			shortButton.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Short));
			if (!Quadetec.isTrendProduct()) {
				shortButton.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			} else {
				shortButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
				longButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_butoon);
			}
		} else if (Quadetec.isUsMarket()) {
			if (!Quadetec.isTrendProduct()) {
				longButton.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			} else {
				longButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
				shortButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_butoon);
			}
			longButton.setText(getResources().getString(AppResources.StringRes.Q98K_Long));
			shortButton.setText(getResources().getString(AppResources.StringRes.Q98K_Short));
		}

		// Marks the current mode's toggle as selected. Both buttons get their own
		// ModeSwitchListener instance, which tells them apart by view id.
		setButton(modeIndex);
		longButton.setOnClickListener(new ModeSwitchListener());
		shortButton.setOnClickListener(new ModeSwitchListener());
	}

	/**
	 * Finds the header widgets in rootView and labels them by market, product and mode. It also
	 * assigns listView, which the constructor uses right after this call.
	 */
	private void bindViews() {
		dateView = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_date);
		symbolView = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_symbol);

		if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
			symbolView.setText(context.getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_symbol1));
		}

		// In trend products the symbol column is hidden, and the date header shows the current
		// symbol's exchange (US) or name. The date column is set to actionPlan_width1 plus
		// special_icon_width, the same width PortfolioAdapter gives each row's col1, so the header
		// and the rows line up.
		if (Quadetec.isTrendProduct()) {
			symbolView.setVisibility(View.GONE);
			stock = CommodityRepository.cache.getCommodity(symbol);
			if (Quadetec.isUsMarket()) {
				dateView.setText(stock.getExchange());
			} else {
				dateView.setText(stock.getName());
			}
			int dateLayoutWidth = getResources().getDimensionPixelOffset(AppResources.DimenRes.actionPlan_width1)
					+ getResources().getDimensionPixelOffset(AppResources.DimenRes.special_icon_width);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dateLayoutWidth,
					ViewGroup.LayoutParams.MATCH_PARENT);
			dateView.setLayoutParams(param);
			specialLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll2);
			specialLayout.setVisibility(VISIBLE);
			removeButton = (ImageView) rootView.findViewById(AppResources.IdRes.bt_remove);
			// Toggles removeMode and the button's selected state, then refreshes the current
			// mode's adapter so every visible row shows or hides its trash icon. If that mode's
			// adapter does not exist yet, it is created and set on the list instead.
			removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!removeMode) {
						arg0.setSelected(true);
						removeMode = true;

						if (StockManage_portfolio_managementV2.mode.toCode() == 0) {
							if (longAdapter == null) {
								longAdapter = new PortfolioAdapter(context);
								listView.setAdapter(longAdapter);
							} else {
								longAdapter.notifyDataSetChanged();
							}
						} else if (StockManage_portfolio_managementV2.mode.toCode() == 1) {
							if (shortAdapter == null) {
								shortAdapter = new PortfolioAdapter(context);
								listView.setAdapter(shortAdapter);
							} else {
								shortAdapter.notifyDataSetChanged();
							}
						}
					} else {
						arg0.setSelected(false);
						removeMode = false;

						if (StockManage_portfolio_managementV2.mode.toCode() == 0) {
							if (longAdapter == null) {
								longAdapter = new PortfolioAdapter(context);
								listView.setAdapter(longAdapter);
							} else {
								longAdapter.notifyDataSetChanged();
							}
						} else if (StockManage_portfolio_managementV2.mode.toCode() == 1) {
							if (shortAdapter == null) {
								shortAdapter = new PortfolioAdapter(context);
								listView.setAdapter(shortAdapter);
							} else {
								shortAdapter.notifyDataSetChanged();
							}
						}
					}
				}

			});
		}

		transactionView = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_transaction);
		transactionView.setVisibility(View.GONE);
		qtyView = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_qty);
		if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
			qtyView.setText(context.getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_stock));
		}

		price1Layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price1_amount1);
		price2Layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price2_amount2);
		price1View = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price1);
		price2View = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price2);
		amount1View = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_amount1);
		amount2View = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_amount2);
		removeView = (FontFitTextView) rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_remove);

		if (PortfolioPerformanceView.removeEnabled) {
			removeView.setVisibility(View.GONE);
		} else {
			removeView.setVisibility(View.VISIBLE);
		}
		removeView.setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(AppResources.IdRes.mlistview);

		// Header price labels depend on the mode: the price1 and price2 strings for long, price11
		// and price22 for short. ModeSwitchListener sets the same pairs when the mode changes.
		switch (StockManage_portfolio_managementV2.mode.toCode()) {
			case 0: {
				modeIndex = 0;
				String longMode1 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price1);
				String longMode2 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price2);
				price1View.setText(longMode1);
				price2View.setText(longMode2);
				break;
			}
			case 1: {
				modeIndex = 1;
				String shortMode1 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price11);
				String shortMode2 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price22);
				price1View.setText(shortMode1);
				price2View.setText(shortMode2);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Shows or hides the layout that holds both mode buttons; the argument is a View visibility
	 * constant.
	 */
	public void setTopButton(int visibility) {
		topLayout.setVisibility(visibility);
	}

	/**
	 * Index 0 selects the long button and 1 the short button; any other value leaves both
	 * selection states unchanged.
	 */
	public void setButton(int index) {
		switch (index) {
			case 0:
				longButton.setSelected(true);
				shortButton.setSelected(false);
				break;
			case 1:
				longButton.setSelected(false);
				shortButton.setSelected(true);
				break;
			default:
				break;
		}
	}

	public View getView() {
		return rootView;
	}

	private void readDisplayInfo() {
		((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		context.getResources().getDimension(AppResources.DimenRes.q98_text_size);
		int screenOrientation = getResources().getConfiguration().orientation;
	}

	/**
	 * Refills rows from the stockmanage_details store for the current mode, newest first. Trades
	 * are filtered by symbol unless the pattern-trader game runs with localMode, in which case the
	 * whole store is listed.
	 */
	private void loadDetails() {
		if (rows == null) {
			rows = new ArrayList<HashMap<String, Object>>();
		} else {
			rows.clear();
		}

		int mode = StockManage_portfolio_managementV2.mode.toCode();
		// The repository is opened for the current mode only and is closed as soon as the list has
		// been fetched, before the rows are built.
		TradeRepository service = new TradeRepository(context, "stockmanage_details", mode);
		if (Quadetec.isPatternTraderTwGame() && localMode) {
			this.trades = service.queryTradesOrdered("date DESC, timestamp DESC");
		} else {
			switch (mode) {
				case 0:
					this.trades = service.queryTradesWhereOrdered("symbol = ? ", new String[] { this.symbol },
							"date DESC, timestamp DESC");
					break;
				case 1:
					this.trades = service.queryTradesWhereOrdered("symbol = ? ", new String[] { this.symbol },
							"date DESC, timestamp  DESC");
					break;
				default:
					break;
			}
		}
		service.close();

		// If the query returns nothing, rows is left empty and the adapter shows no lines.
		if (trades.size() > 0) {
			// This drops the last entry of the local-game list, which under the date DESC,
			// timestamp DESC order is the oldest trade.
			if (Quadetec.isPatternTraderTwGame() && localMode) {
				trades.remove(trades.size() - 1);
			}
			int index = 0;
			int lastQty = 0;

			while (index < trades.size()) {
				row = new HashMap<String, Object>();
				transaction = (TransactionData) trades.get(index);
				int dateData = transaction.getDate();
				String dateTxt = PriceFormatter.formatDate(dateData);
				String symbol = transaction.getSymbol();
				String tradeType = transaction.getType().toString();
				int qtyData = transaction.getVolume();
				int qty;
				// Taiwan quantities are stored in lots of 1000 shares
				if (Quadetec.isTaiwanMarket()) {
					qty = qtyData * 1000;
				} else {
					qty = qtyData;
					qtyData = lastQty;
				}
				double price = transaction.getPrice();
				// For Taiwan, the amount uses lots × 1000 × price, but the row keeps the lot
				// count: volume 2 at price 50 gives qty 2 and amount 100000. Elsewhere qty is the
				// volume itself, so volume 10 at 12.5 gives qty 10 and amount 125. In that branch
				// lastQty only feeds qtyData and never reaches the row.
				double amount = qty * price;
				long timestamp = transaction.getTimestamp();
				if (Quadetec.isTaiwanMarket()) {
					qty = qtyData;
				}

				// The timestamp is the key later used to find and delete this trade. date_temp
				// keeps the raw int date next to the formatted text.
				row.put("timestamp", timestamp);
				row.put("date_temp", dateData);
				row.put("date", dateTxt);
				row.put("symbol", symbol);
				row.put("transaction", tradeType);
				row.put("qty", qty);
				row.put("price", price);
				row.put("amount", amount);
				rows.add(row);
				index++;
				lastQty = qtyData;
			}
		}
	}

	/**
	 * Rebuilds rows from this symbol's trades, then replays the same trades oldest first to
	 * rewrite the symbol's entry in stockmanage_sum: holding quantity, holding average, closed
	 * quantity, average cost of closed units and average closing price. If the symbol has no
	 * trades left, its entry is removed instead. It runs right after a trade is deleted, so the
	 * figures reflect the remaining trades.
	 */
	private void updateSummary() {
		if (rows == null) {
			rows = new ArrayList<HashMap<String, Object>>();
		} else {
			rows.clear();
		}

		int mode = StockManage_portfolio_managementV2.mode.toCode();

		// Both the summary store and the trade store opened here are closed at the end of this
		// method.
		PositionManager sumPositionService = new PositionManager(context, "stockmanage_sum", mode);
		TradeRepository service = getTradeService();
		switch (mode) {
			case 0:
				this.trades = service.queryTradesWhereOrdered("symbol = ? ", new String[] { this.symbol },
						"date DESC, timestamp DESC");
				holdings = sumPositionService.loadPositions();
				break;
			case 1:
				this.trades = service.queryTradesWhereOrdered("symbol = ? ", new String[] { this.symbol },
						"date DESC, timestamp DESC");
				holdings = sumPositionService.loadPositions();
				break;
			default:
				break;
		}

		// Unlike loadDetails, this rebuild adds no date_temp key and drops no trade.
		if (trades.size() > 0) {
			int index = 0;
			int lastQty = 0;

			while (index < trades.size()) {
				row = new HashMap<String, Object>();
				transaction = (TransactionData) trades.get(index);
				String dateTxt = PriceFormatter.formatDate(transaction.getDate());
				String symbol = transaction.getSymbol();
				String tradeType = transaction.getType().toString();
				int qtyData = transaction.getVolume();
				int qty;
				if (Quadetec.isTaiwanMarket()) {
					qty = qtyData * 1000;
				} else {
					qty = qtyData;
					qtyData = lastQty;
				}
				double price = transaction.getPrice();
				double amount = qty * price;
				long timestamp = transaction.getTimestamp();
				if (Quadetec.isTaiwanMarket()) {
					qty = qtyData;
				}

				row.put("timestamp", timestamp);
				row.put("date", dateTxt);
				row.put("symbol", symbol);
				row.put("transaction", tradeType);
				row.put("qty", qty);
				row.put("price", price);
				row.put("amount", amount);
				rows.add(row);
				index++;
				lastQty = qtyData;
			}

			if (mode == 0) {
				// Lot matching depends on trade order, so the replay queries the symbol's trades
				// again in ascending date and timestamp order.
				List<Transaction> localTrades = service.queryTradesWhereOrdered("symbol=?", new String[] { this.symbol },
						"date asc,timestamp asc");
				List<Transaction> buyCols = new ArrayList<Transaction>();
				List<Transaction> sellCols = new ArrayList<Transaction>();

				int length = localTrades.size();
				if (length > 0) {
					int sumSellQty = 0;
					boolean firstTime = true;
					int holdQty = 0;
					double sumSellAmount = 0d;
					double holdAvg = 0d;
					double soldCostAvg = 0d;

					for (int i = 0; i < length; i++) {
						Transaction trade = localTrades.get(i);
						int quant = trade.getVolume();
						double price = trade.getPrice();
						trade.getDate();
						Transaction.TransactionType type = trade.getType();
						trade.getTimestamp();

						// sells are matched against the highest priced buys first
						switch (type) {
							// Each buy becomes an open lot in buyCols. holdAvg is the weighted
							// average of the holding: 10 at 20 and then 10 at 30 give holdQty 20
							// and holdAvg (200 + 300) / 20 = 25.
							case Buy: {
								buyCols.add(trade);
								if (firstTime) {
									holdQty = quant;
									holdAvg = price;
									firstTime = false;
									break;
								}
								int newHoldQty = holdQty + quant;
								holdAvg = (holdQty * holdAvg + quant * price) / newHoldQty;
								holdQty = newHoldQty;
								break;
							}
							case Sell: {
								// The holding never goes below zero; a sell larger than the
								// holding leaves 0.
								if (holdQty >= quant) {
									holdQty -= quant;
								} else {
									holdQty = 0;
								}
								if (buyCols.size() > 1) {
									Collections.sort(buyCols, new Comparator<Transaction>() {
										@Override
										public int compare(Transaction first, Transaction second) {
											return Double.valueOf(second.getPrice()).compareTo(Double.valueOf(first.getPrice()));
										}
									});
								}
								// The sell is taken from the top lot after the sort. With lots
								// 10@30 and 10@20, a sell of 5 trims the 30 lot to 5, so
								// soldCostAvg = 5 × 30 / 5 = 30. holdAvg becomes (5 × 30 + 10 ×
								// 20) / 15 ≈ 23.33.
								int newSellQty = sumSellQty + quant;
								if (buyCols.size() > 0 && buyCols.size() > 0) {
									TransactionData buy = (TransactionData) buyCols.get(0);
									int buyQty = buy.getVolume();
									double buyPrice = buy.getPrice();
									if (buyQty >= quant) {
										// Lot volumes are rewritten in place with setVolume. A lot
										// that is exactly used up is dropped; otherwise it goes
										// back at the head with the leftover volume.
										int buyQtyDiff = buyQty - quant;
										if (buyQtyDiff == 0) {
											buyCols.remove(0);
										} else {
											buy.setVolume(buyQtyDiff);
											buyCols.remove(0);
											buyCols.add(0, buy);
										}
										// soldCostAvg is a running average over all units sold so
										// far. It weights the new units at the lot price against
										// the earlier average times sumSellQty, and divides by the
										// new total.
										soldCostAvg = (quant * buyPrice + soldCostAvg * sumSellQty) / newSellQty;
										int remainBuyQty = 0;
										double remainBuyAmount = 0d;
										if (buyCols.size() > 0) {
											for (int j = 0; j < buyCols.size(); j++) {
												Transaction remainBuy = buyCols.get(j);
												int remainQty = remainBuy.getVolume();
												double remainPrice = remainBuy.getPrice();
												remainBuyAmount += remainQty * remainPrice;
												remainBuyQty += remainQty;
											}
										}
										// holdAvg is recomputed from the lots still open. If no
										// lot remains, it keeps its previous value while holdQty
										// may already be 0.
										if (remainBuyQty != 0) {
											holdAvg = remainBuyAmount / remainBuyQty;
										}
									} else {
										// The sell is larger than the top lot, so that whole lot
										// is used and the rest is taken from the next lots in
										// order. With lots 10@30 and 10@20, a sell of 15 uses all
										// of the 30 lot, then 5 of the 20 lot. The 20 lot keeps 5,
										// so soldCostAvg = (300 + 100) / 15 ≈ 26.67.
										int buyQtyDiff = quant - buyQty;
										buyCols.remove(0);
										double yetMatchedBuyAmount;
										if (buyCols.size() > 0) {
											int yetMatchedBuyQty = 0;
											yetMatchedBuyAmount = 0d;
											while (buyCols.size() > 0) {
												TransactionData nextBuy = (TransactionData) buyCols.get(0);
												int nextQty = nextBuy.getVolume();
												double nextPrice = nextBuy.getPrice();
												yetMatchedBuyQty += nextQty;
												if (yetMatchedBuyQty >= buyQtyDiff) {
													int leftQty = yetMatchedBuyQty - buyQtyDiff;
													if (leftQty == 0) {
														buyCols.remove(0);
													} else {
														nextBuy.setVolume(leftQty);
														buyCols.remove(0);
														buyCols.add(0, nextBuy);
													}
													yetMatchedBuyAmount += (nextQty - leftQty) * nextPrice;
													break;
												}
												yetMatchedBuyAmount += nextQty * nextPrice;
												buyCols.remove(0);
											}
										} else {
											yetMatchedBuyAmount = 0d;
										}
										// Sold units for which no lot is left add no cost here but
										// still count in newSellQty, so they lower soldCostAvg.
										soldCostAvg = (buyQty * buyPrice + yetMatchedBuyAmount + soldCostAvg * sumSellQty) / newSellQty;
										int remainBuyQty = 0;
										double remainBuyAmount = 0d;
										if (buyCols.size() > 0) {
											for (int j = 0; j < buyCols.size(); j++) {
												Transaction remainBuy = buyCols.get(j);
												int remainQty = remainBuy.getVolume();
												double remainPrice = remainBuy.getPrice();
												remainBuyAmount += remainQty * remainPrice;
												remainBuyQty += remainQty;
											}
										}
										if (remainBuyQty != 0) {
											holdAvg = remainBuyAmount / remainBuyQty;
										}
									}
								}
								// The closing side is tracked at the sell's own price. sellAvg is
								// this sum divided by the total quantity sold.
								sumSellAmount += quant * price;
								sumSellQty = newSellQty;
								break;
							}
							default:
								break;
						}
					}
					double sellAvg;
					// With nothing sold the average stays 0 rather than dividing by zero.
					if (sumSellQty == 0) {
						sellAvg = 0d;
					} else {
						sellAvg = sumSellAmount / sumSellQty;
					}
					// Arguments go in the order: holding quantity, holding average, sold quantity,
					// average cost of sold units, average sell price.
					sumPositionService.updateSummary(this.symbol, holdQty, holdAvg, sumSellQty, soldCostAvg, sellAvg);
				}
			} else if (mode == 1) {
				// Short-mode replay that mirrors the long one: Short trades open lots in sellCols
				// and Cover trades close them. Lots are sorted by ascending price, so a cover
				// first uses the cheapest open short.
				List<Transaction> localTrades = service.queryTradesWhereOrdered("symbol=?", new String[] { this.symbol },
						"date asc,timestamp asc");
				List<Transaction> sellCols = new ArrayList<Transaction>();
				List<Transaction> buyCols = new ArrayList<Transaction>();

				int length = localTrades.size();
				if (length > 0) {
					boolean firstTime = true;
					int holdQty = 0;
					int sumCoverQty = 0;
					double sumCoverAmount = 0d;
					double holdAvg = 0d;
					double coveredCostAvg = 0d;

					for (int i = 0; i < length; i++) {
						Transaction trade = localTrades.get(i);
						int quant = trade.getVolume();
						double price = trade.getPrice();
						trade.getDate();
						Long.valueOf(trade.getTimestamp());
						Transaction.TransactionType type = trade.getType();

						// covers are matched against the lowest priced shorts first
						switch (type) {
							// Example: shorts of 10 at 50 and then 10 at 40 give holdQty 20 and
							// holdAvg 45.
							case Short: {
								sellCols.add(trade);
								if (firstTime) {
									holdQty = quant;
									holdAvg = price;
									firstTime = false;
									break;
								}
								int newHoldQty = holdQty + quant;
								holdAvg = (holdQty * holdAvg + quant * price) / newHoldQty;
								holdQty = newHoldQty;
								break;
							}
							case Cover: {
								if (holdQty >= quant) {
									holdQty -= quant;
								} else {
									holdQty = 0;
								}
								if (sellCols.size() > 1) {
									Collections.sort(sellCols, new Comparator<Transaction>() {
										@Override
										public int compare(Transaction first, Transaction second) {
											return Double.valueOf(first.getPrice()).compareTo(Double.valueOf(second.getPrice()));
										}
									});
								}
								// Example: with lots 10@40 and 10@50, a cover of 15 uses all of
								// the 40 lot and 5 of the 50 lot. coveredCostAvg becomes (400 +
								// 250) / 15 ≈ 43.33, and holdAvg becomes 50 from the 5 units left.
								int newCoverQty = sumCoverQty + quant;
								if (sellCols.size() > 0 && sellCols.size() > 0) {
									TransactionData sells = (TransactionData) sellCols.get(0);
									int sellQty = sells.getVolume();
									double sellPrice = sells.getPrice();
									if (sellQty >= quant) {
										int sellQtyDiff = sellQty - quant;
										if (sellQtyDiff == 0) {
											sellCols.remove(0);
										} else {
											sells.setVolume(sellQtyDiff);
											sellCols.remove(0);
											sellCols.add(0, sells);
										}
										coveredCostAvg = (quant * sellPrice + coveredCostAvg * sumCoverQty) / newCoverQty;
										int remainSellQty = 0;
										double remainSellAmount = 0d;
										if (sellCols.size() > 0) {
											for (int j = 0; j < sellCols.size(); j++) {
												Transaction remainSell = sellCols.get(j);
												int remainQty = remainSell.getVolume();
												double remainPrice = remainSell.getPrice();
												remainSellAmount += remainQty * remainPrice;
												remainSellQty += remainQty;
											}
										}
										if (remainSellQty != 0) {
											holdAvg = remainSellAmount / remainSellQty;
										}
									} else {
										int sellQtyDiff = quant - sellQty;
										sellCols.remove(0);
										double yetMatchedSellAmount;
										if (sellCols.size() > 0) {
											int yetMatchedSellQty = 0;
											yetMatchedSellAmount = 0d;
											while (sellCols.size() > 0) {
												TransactionData nextSell = (TransactionData) sellCols.get(0);
												int nextQty = nextSell.getVolume();
												double nextPrice = nextSell.getPrice();
												yetMatchedSellQty += nextQty;
												if (yetMatchedSellQty >= sellQtyDiff) {
													int leftQty = yetMatchedSellQty - sellQtyDiff;
													if (leftQty == 0) {
														sellCols.remove(0);
													} else {
														nextSell.setVolume(leftQty);
														sellCols.remove(0);
														sellCols.add(0, nextSell);
													}
													yetMatchedSellAmount = (nextQty - leftQty) * nextPrice + yetMatchedSellAmount;
													break;
												}
												yetMatchedSellAmount += nextQty * nextPrice;
												sellCols.remove(0);
											}
										} else {
											yetMatchedSellAmount = 0d;
										}
										// As in the long replay, covered units that find no open
										// lot add no cost but still raise newCoverQty.
										coveredCostAvg = (sellQty * sellPrice + yetMatchedSellAmount + coveredCostAvg * sumCoverQty) / newCoverQty;
										int remainSellQty = 0;
										double remainSellAmount = 0d;
										if (sellCols.size() > 0) {
											for (int j = 0; j < sellCols.size(); j++) {
												Transaction remainSell = sellCols.get(j);
												int remainQty = remainSell.getVolume();
												double remainPrice = remainSell.getPrice();
												remainSellAmount += remainQty * remainPrice;
												remainSellQty += remainQty;
											}
										}
										if (remainSellQty != 0) {
											holdAvg = remainSellAmount / remainSellQty;
										}
									}
								}
								sumCoverAmount += quant * price;
								sumCoverQty = newCoverQty;
								break;
							}
							default:
								break;
						}
					}
					double coverAvg;
					if (sumCoverQty == 0) {
						coverAvg = 0d;
					} else {
						coverAvg = sumCoverAmount / sumCoverQty;
					}
					// Stored in the same argument order as the long case, with covered quantity,
					// average cost of covered units and average cover price in the closing slots.
					sumPositionService.updateSummary(this.symbol, holdQty, holdAvg, sumCoverQty, coveredCostAvg, coverAvg);
				}
			}
		} else {
			// No trade is left for this symbol, so its summary entry is removed.
			sumPositionService.removeSymbol(this.symbol);
		}

		sumPositionService.close();
		service.close();
	}

	/**
	 * Opens a new repository for the current mode on each call; the caller must close it.
	 */
	private TradeRepository getTradeService() {
		int mode = StockManage_portfolio_managementV2.mode.toCode();
		return new TradeRepository(context, "stockmanage_details", mode);
	}

	/**
	 * Opens a new summary store for the current mode on each call; the caller must close it.
	 */
	private PositionManager getSumTradeService() {
		int mode = StockManage_portfolio_managementV2.mode.toCode();
		return new PositionManager(context, "stockmanage_sum", mode);
	}

	/**
	 * Replays the symbol's trades in date order without the trade at the given timestamp and
	 * checks that a running quantity never drops below zero. Buy and Short add their volume; Sell
	 * and Cover subtract it. Example: with Buy 10, Sell 5 and Sell 5, removing the buy makes the
	 * first sell give -5, so the result is false. Removing one sell leaves 5, so the result is
	 * true.
	 */
	boolean canRemoveTrade(int mode, int quantity, String transactionType, long timestamp) {
		TradeRepository service = new TradeRepository(context, "stockmanage_details", mode);
		boolean result = true;
		List<Transaction> transactions = service.queryTradesWhereOrdered("symbol = ? ", new String[] { this.symbol },
				"date asc,timestamp asc");
		service.close();

		int total = transactions.size();
		// The matching trade is dropped only when the symbol has more than one trade. A lone trade
		// stays in the list and is judged by itself: a lone Buy passes and a lone Sell fails.
		if (total > 1) {
			for (int j = 0; j < total; j++) {
				if (timestamp == ((TransactionData) transactions.get(j)).getTimestamp()) {
					transactions.remove(j);
					break;
				}
			}
		}

		int remaining = transactions.size();
		if (remaining > 0) {
			int balance = 0;
			for (int j = 0; j < remaining; j++) {
				String type = transactions.get(j).getType().toString();
				int volume = transactions.get(j).getVolume();
				if (type.equals("Buy")) {
					balance += volume;
					if (balance < 0) {
						return false;
					}
				} else if (type.equals("Sell")) {
					balance -= volume;
					if (balance < 0) {
						return false;
					}
				} else if (type.equals("Short")) {
					balance += volume;
					if (balance < 0) {
						return false;
					}
				} else if (type.equals("Cover")) {
					balance -= volume;
					if (balance < 0) {
						return false;
					}
				}
			}
			if (balance >= 0) {
				return result;
			}
		}
		// Reached when no trade remains, so an empty list yields false.
		return false;
	}

	/**
	 * For a position of this symbol whose unrealized volume is 0, makes sure the symbol still has
	 * a notify condition in db_NotifyAndAlertCondition and still appears in some PortfolioManager
	 * list. Anything missing is added when both capacity checks pass. It returns false, after
	 * showing an alert, when a cap blocks that; otherwise it returns true, including when no
	 * position matches.
	 */
	public static boolean confirmSymbolRemoval(Context context, String symbol, int mode) {
		PositionManager sumService = new PositionManager(context, "stockmanage_sum", mode);
		List<Position> positions = sumService.loadPositions();
		sumService.close();
		int count = positions.size();
		boolean result = true;
		if (count > 0) {
			result = true;
			for (int j = 0; j < count; j++) {
				PositionData position = (PositionData) positions.get(j);
				// Positions of other symbols, or with open volume, leave the result untouched.
				if (position.getSymbol().equals(symbol) && position.getUnrealizedVolume() == 0) {
					WatchListNotifyStore store = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
					// The condition group is 1 for long and 2 for short, and setCondition below
					// stores mode + 1, which is the same numbering.
					store.loadConditions(mode == 0 ? 1 : 2);

					boolean containsSymbol = store.getConditionMap().containsKey(symbol);
					// Conditions are capped at Quadetec.getLargeSpacing(), and portfolio items at
					// getMaxPortfolioItems().
					boolean canAddCondition = store.countConditions() < Quadetec.getLargeSpacing();
					boolean foundSymbolInManager = false;
					// Scans the portfolios in order and stops at the first one that contains the
					// symbol.
					for (PortfolioManager manager : PortfolioManager.portfolios) {
						foundSymbolInManager = manager.symbols.contains(symbol);
						if (foundSymbolInManager) {
							break;
						}
					}
					int maxItems = ProductConfig.getInstance().getMaxPortfolioItems();
					boolean canAddItem = PortfolioManager.cacheBySymbol.size() < maxItems;

					// When both the condition and the portfolio entry already exist, nothing
					// changes. When one is missing and both caps have room, the missing piece is
					// added, the symbol going into the first portfolio, and the loop continues
					// with the result still true.
					if (!containsSymbol || !foundSymbolInManager) {
						if (canAddItem && canAddCondition) {
							if (!containsSymbol && canAddCondition) {
								store.setCondition(symbol, mode + 1);
							}
							if (!foundSymbolInManager && canAddItem) {
								PortfolioManager.portfolios.get(0).addItem(symbol);
							}
							continue;
						}
						// A full condition list takes priority over a full portfolio in choosing
						// the alert. Once result is false, nothing in the loop sets it back to
						// true.
						if (!canAddCondition) {
							NumberFormats.showAlertDialog(context,
									context.getString(AppResources.StringRes.stockmanage_portfolio_management2),
									context.getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message24));
						} else {
							if (canAddItem) {
								continue;
							}
							NumberFormats.showAlertDialog(context,
									context.getString(AppResources.StringRes.stockmanage_portfolio_management2),
									context.getResources().getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message25));
						}
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Replays all trades without the one at the given timestamp and returns the first trade
	 * that would leave the cash balance negative, or null if none does.
	 */
	public static Transaction findFailingTrade(Context context, int mode, long timestamp) {
		// Works in checkpoints, one per entry in dates. For each checkpoint it takes the trades
		// dated on or before it and the Cash total up to that date, then replays each summary
		// symbol's trades in turn. After every trade it checks cash + realized profit − open
		// holding value, and returns the first trade where that falls below zero.
		PositionManager sumService = new PositionManager(context, "stockmanage_sum", mode);
		TradeRepository service = new TradeRepository(context, "stockmanage_details", mode);

		// Only symbols that have an entry in stockmanage_sum are replayed; trades of any other
		// symbol are never checked.
		List<Position> positions = sumService.loadPositions();
		sumService.close();
		int count = positions.size();
		List<String> symbols = new ArrayList<String>();
		int tradeIndex = 0;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				symbols.add(((PositionData) positions.get(i)).getSymbol());
			}
		}

		List<Integer> dates = new ArrayList<Integer>();
		// Cash entries are left out here because sumCash adds them up separately, per checkpoint.
		List<Transaction> allTrades = service.queryTradesWhereOrdered("type !=?", new String[] { "Cash" },
				"date asc,timestamp asc");
		service.close();
		int length = allTrades.size();

		// skips the trade that is about to be deleted
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (((TransactionData) allTrades.get(i)).getTimestamp() == timestamp) {
					allTrades.remove(i);
					length--;
				}
			}
		}

		// ascending order
		if (length > 0) {
			Collections.sort(allTrades, new Comparator<Transaction>() {
				@Override
				public int compare(Transaction data1, Transaction data2) {
					int symbolCompare = String.CASE_INSENSITIVE_ORDER.compare(data1.getSymbol(), data2.getSymbol());
					int diff = data1.getDate() - data2.getDate();
					int timestampCompare = compareTimestamps(data1.getTimestamp(), data2.getTimestamp());
					if (symbolCompare == 0) {
						// same symbol
						if (diff == 0) {
							// same date
							return timestampCompare;
						}
						return diff;
					}
					return symbolCompare;
				}
			});
		}

		// Only consecutive repeats are skipped. Because the list is grouped by symbol before date,
		// the same date can appear more than once and the checkpoints need not be in date order.
		if (length > 0) {
			int lastDate = 0;
			for (int i = 0; i < length; i++) {
				int date = ((TransactionData) allTrades.get(i)).getDate();
				if (date != lastDate) {
					dates.add(Integer.valueOf(date));
					lastDate = date;
				}
			}
		}

		int countDate = dates.size();
		List<Transaction> perDate = new ArrayList<Transaction>();
		// Original volumes, restored before each checkpoint because the replay rewrites them.
		List<Integer> volumes = new ArrayList<Integer>();
		for (int j = 0; j < length; j++) {
			volumes.add(allTrades.get(j).getVolume());
		}
		if (countDate > 0) {
			int i = 0;
			while (i < countDate) {
				if (perDate.size() > 0) {
					perDate.clear();
				}

				int date = dates.get(i);
				// Every trade's volume is restored from the snapshot before filtering, because the
				// previous checkpoint's lot matching lowered volumes through setVolume.
				for (int j = 0; j < length; j++) {
					TransactionData current = (TransactionData) allTrades.get(j);
					current.setVolume(volumes.get(j));
					if (current.getDate() <= date) {
						perDate.add(current);
					}
				}

				// Cash available as of this checkpoint's date; it is then reduced or raised symbol
				// by symbol in the loops below.
				double sumCash = sumCash(context, date, mode);

				if (mode == 0) {
					int countWithDate = perDate.size();
					if (countWithDate > 0) {
						Collections.sort(perDate, new Comparator<Transaction>() {
							@Override
							public int compare(Transaction data1, Transaction data2) {
								int symbolCompare = String.CASE_INSENSITIVE_ORDER.compare(data1.getSymbol(), data2.getSymbol());
								int diff = data1.getDate() - data2.getDate();
								int timestampCompare = compareTimestamps(data1.getTimestamp(), data2.getTimestamp());
								if (symbolCompare == 0) {
									if (diff == 0) {
										return timestampCompare;
									}
									return diff;
								}
								return symbolCompare;
							}
						});
					}

					// For each summary symbol, perSymbol holds its open buy lots. qty is reused to
					// hold the position after the current trade, and it is copied to holdQty at
					// the end of each step.
					int sizeSymbols = symbols.size();
					if (sizeSymbols > 0) {
						int symbolIndex = 0;
						while (symbolIndex < sizeSymbols) {
							String symbol = symbols.get(symbolIndex);
							if (countWithDate > 0) {
								// per symbol
								List<Transaction> perSymbol = new ArrayList<Transaction>();
								if (perSymbol.size() > 0) {
									perSymbol.clear();
								}
								int sumSellQty = 0;
								int holdQty = 0;
								boolean firstTime = true;
								double realizedProfit = 0d;
								double holdAmount = 0d;
								double holdAvg = 0d;
								double soldCostAvg = 0d;
								double sumSellAmount = 0d;

								// tradeIndex is set back to 0 after each symbol, so every symbol
								// scans the whole perDate list and skips other symbols' trades.
								for (; tradeIndex < countWithDate; tradeIndex++) {
									Transaction current = perDate.get(tradeIndex);
									if (current.getSymbol().equals(symbol)) {
										int qty = current.getVolume();
										double price = current.getPrice();
										current.getDate();
										Transaction.TransactionType type = current.getType();
										current.getTimestamp();
										switch (type) {
											// After a buy, qty is the new holding. On the first
											// buy it stays the trade's own volume, and later buys
											// add it to holdQty and update the weighted average.
											case Buy: {
												perSymbol.add(current);
												if (firstTime) {
													holdAvg = price;
													firstTime = false;
													break;
												}
												int newHoldQty = holdQty + qty;
												holdAvg = (holdQty * holdAvg + qty * price) / newHoldQty;
												qty = newHoldQty;
												break;
											}
											// After a sell, qty becomes the holding left, floored
											// at 0. Lot matching and soldCostAvg follow the same
											// highest-price-first rules as updateSummary.
											case Sell: {
												int remainHoldQty;
												if (holdQty >= qty) {
													remainHoldQty = holdQty - qty;
												} else {
													remainHoldQty = 0;
												}
												if (perSymbol.size() > 1) {
													Collections.sort(perSymbol, new Comparator<Transaction>() {
														@Override
														public int compare(Transaction first, Transaction second) {
															return Double.valueOf(second.getPrice())
																	.compareTo(Double.valueOf(first.getPrice()));
														}
													});
												}
												int newSellQty = sumSellQty + qty;
												if (perSymbol.size() > 0 && perSymbol.size() > 0) {
													TransactionData buy = (TransactionData) perSymbol.get(0);
													int buyQty = buy.getVolume();
													double buyPrice = buy.getPrice();
													if (buyQty >= qty) {
														int buyQtyDiff = buyQty - qty;
														if (buyQtyDiff == 0) {
															perSymbol.remove(0);
														} else {
															buy.setVolume(buyQtyDiff);
															perSymbol.remove(0);
															perSymbol.add(0, buy);
														}
														soldCostAvg = (qty * buyPrice + soldCostAvg * sumSellQty) / newSellQty;
														int remainQty = 0;
														double remainAmount = 0d;
														if (perSymbol.size() > 0) {
															for (int k = 0; k < perSymbol.size(); k++) {
																Transaction remain = perSymbol.get(k);
																int remainVolume = remain.getVolume();
																double remainPrice = remain.getPrice();
																remainAmount += remainVolume * remainPrice;
																remainQty += remainVolume;
															}
														}
														if (remainQty != 0) {
															holdAvg = remainAmount / remainQty;
														}
													} else {
														int buyQtyDiff = qty - buyQty;
														perSymbol.remove(0);
														double yetMatchedAmount;
														if (perSymbol.size() > 0) {
															int yetMatchedQty = 0;
															yetMatchedAmount = 0d;
															while (perSymbol.size() > 0) {
																TransactionData nextBuy = (TransactionData) perSymbol.get(0);
																int nextQty = nextBuy.getVolume();
																double nextPrice = nextBuy.getPrice();
																yetMatchedQty += nextQty;
																if (yetMatchedQty >= buyQtyDiff) {
																	int leftQty = yetMatchedQty - buyQtyDiff;
																	if (leftQty == 0) {
																		perSymbol.remove(0);
																	} else {
																		nextBuy.setVolume(leftQty);
																		perSymbol.remove(0);
																		perSymbol.add(0, nextBuy);
																	}
																	yetMatchedAmount += (nextQty - leftQty) * nextPrice;
																	break;
																}
																yetMatchedAmount += nextQty * nextPrice;
																perSymbol.remove(0);
															}
														} else {
															yetMatchedAmount = 0d;
														}
														soldCostAvg = (buyQty * buyPrice + yetMatchedAmount + soldCostAvg * sumSellQty) / newSellQty;
														int remainQty = 0;
														double remainAmount = 0d;
														if (perSymbol.size() > 0) {
															for (int k = 0; k < perSymbol.size(); k++) {
																Transaction remain = perSymbol.get(k);
																int remainVolume = remain.getVolume();
																double remainPrice = remain.getPrice();
																remainAmount += remainVolume * remainPrice;
																remainQty += remainVolume;
															}
														}
														if (remainQty != 0) {
															holdAvg = remainAmount / remainQty;
														}
													}
												}
												sumSellAmount += qty * price;
												qty = remainHoldQty;
												sumSellQty = newSellQty;
												break;
											}
											default:
												// Any other trade type leaves the holding unchanged.
												qty = holdQty;
												break;
										}

										double sellAvg;
										if (sumSellQty == 0) {
											sellAvg = 0d;
										} else {
											sellAvg = sumSellAmount / sumSellQty;
										}
										// Taiwan holdings are in lots, so both quantities are
										// scaled to shares before money is computed and scaled
										// back after the check.
										if (Quadetec.isTaiwanMarket()) {
											sumSellQty *= 1000;
											qty *= 1000;
										}
										// Example: cash 1000 and a buy of 10 at 50 give holding
										// value 500, and 1000 − 500 = 500 passes. A further buy of
										// 20 at 40 gives a holding of 30 at 43.33, worth 1300.
										// 1000 − 1300 is negative, so that buy is returned.
										realizedProfit = (sellAvg - soldCostAvg) * sumSellQty;
										holdAmount = qty * holdAvg;
										String cashText = String.valueOf(sumCash);
										String profitText = String.valueOf(realizedProfit);
										String holdText = String.valueOf(holdAmount);
										BigDecimal cashValue = new BigDecimal(cashText);
										BigDecimal profitValue = new BigDecimal(profitText);
										BigDecimal holdValue = new BigDecimal(holdText);
										if (cashValue.add(profitValue).subtract(holdValue).doubleValue() < 0.0) {
											return current;
										}
										if (Quadetec.isTaiwanMarket()) {
											sumSellQty /= 1000;
											qty /= 1000;
										}
										holdQty = qty;
									}
								}

								// The cash carried to the next symbol is the current cash plus
								// this symbol's final realized profit minus its final holding
								// value. In the example above, with the first buy alone, the next
								// symbol would be checked against 500.
								String cashText = NumberFormats.formatPrice(Double.valueOf(sumCash).doubleValue(), false);
								String profitText = String.valueOf(realizedProfit);
								String holdText = String.valueOf(holdAmount);
								String zeroText = String.valueOf(0.0);
								String zeroText2 = String.valueOf(0.0);
								BigDecimal zeroValue = new BigDecimal(zeroText);
								BigDecimal profitValue = new BigDecimal(profitText);
								BigDecimal zeroValue2 = new BigDecimal(zeroText2);
								BigDecimal holdValue = new BigDecimal(holdText);
								double profitSum = Double.valueOf(zeroValue.add(profitValue).toString());
								double holdSum = Double.valueOf(zeroValue2.add(holdValue).toString());
								BigDecimal cashValue = new BigDecimal(cashText);
								BigDecimal profitSumValue = new BigDecimal(profitSum);
								BigDecimal holdSumValue = new BigDecimal(holdSum);
								sumCash = cashValue.add(profitSumValue).subtract(holdSumValue).doubleValue();
							}
							symbolIndex++;
							tradeIndex = 0;
						}
					}
				} else if (mode == 1) {
					// Short-mode replay. Short trades open lots and add their value to
					// shortAmount, and Cover trades use the cheapest lots first and take the
					// covered value back out of shortAmount.
					int countWithDate = perDate.size();
					if (countWithDate > 0) {
						Collections.sort(perDate, new Comparator<Transaction>() {
							@Override
							public int compare(Transaction data1, Transaction data2) {
								int symbolCompare = String.CASE_INSENSITIVE_ORDER.compare(data1.getSymbol(), data2.getSymbol());
								int diff = data1.getDate() - data2.getDate();
								int timestampCompare = compareTimestamps(data1.getTimestamp(), data2.getTimestamp());
								if (symbolCompare == 0) {
									if (diff == 0) {
										return timestampCompare;
									}
									return diff;
								}
								return symbolCompare;
							}
						});
					}

					int sizeSymbols = symbols.size();
					if (sizeSymbols > 0) {
						for (int symbolIndex = 0; symbolIndex < sizeSymbols; symbolIndex++) {
							String symbol = symbols.get(symbolIndex);
							if (countWithDate > 0) {
								// per symbol
								List<Transaction> perSymbol = new ArrayList<Transaction>();
								if (perSymbol.size() > 0) {
									perSymbol.clear();
								}
								int sumCoverQty = 0;
								boolean firstTime = true;
								double realizedProfit = 0d;
								int holdQty = 0;
								double holdAmount = 0d;
								double shortAmount = 0d;
								double holdAvg = 0d;
								double coveredCostAvg = 0d;
								double sumCoverAmount = 0d;

								for (int j = 0; j < countWithDate; j++) {
									Transaction current = perDate.get(j);
									if (current.getSymbol().equals(symbol)) {
										int qty = current.getVolume();
										double price = current.getPrice();
										current.getDate();
										Transaction.TransactionType type = current.getType();
										current.getTimestamp();
										switch (type) {
											// Example: short 10 at 50, then 10 at 40, gives
											// shortAmount 900, a holding of 20 and holdAvg 45.
											case Short: {
												perSymbol.add(current);
												double amount = qty * price;
												shortAmount += amount;
												if (firstTime) {
													holdAvg = price;
													firstTime = false;
													break;
												}
												qty += holdQty;
												holdAvg = (holdQty * holdAvg + amount) / qty;
												break;
											}
											case Cover: {
												int remainHoldQty;
												if (holdQty >= qty) {
													remainHoldQty = holdQty - qty;
												} else {
													remainHoldQty = 0;
												}
												if (perSymbol.size() > 1) {
													Collections.sort(perSymbol, new Comparator<Transaction>() {
														@Override
														public int compare(Transaction first, Transaction second) {
															return Double.valueOf(first.getPrice())
																	.compareTo(Double.valueOf(second.getPrice()));
														}
													});
												}
												int newCoverQty = sumCoverQty + qty;
												if (perSymbol.size() > 0 && perSymbol.size() > 0) {
													TransactionData preSymbol = (TransactionData) perSymbol.get(0);
													int preSymbolQty = preSymbol.getVolume();
													double preSymbolPrice = preSymbol.getPrice();
													if (preSymbolQty >= qty) {
														int preSymbolQtyDiff = preSymbolQty - qty;
														if (preSymbolQtyDiff == 0) {
															// shortAmount loses the value of whatever part of a
															// lot is covered, at that lot's own price, so it
															// stays equal to the value of the shorts still open.
															shortAmount -= preSymbolQty * preSymbolPrice;
															perSymbol.remove(0);
														} else {
															preSymbol.setVolume(preSymbolQtyDiff);
															perSymbol.remove(0);
															perSymbol.add(0, preSymbol);
															shortAmount -= qty * preSymbolPrice;
														}
														coveredCostAvg = (qty * preSymbolPrice + coveredCostAvg * sumCoverQty) / newCoverQty;
														int remainQty = 0;
														double remainAmount = 0d;
														if (perSymbol.size() > 0) {
															for (int k = 0; k < perSymbol.size(); k++) {
																Transaction remain = perSymbol.get(k);
																int remainVolume = remain.getVolume();
																double remainPrice = remain.getPrice();
																remainAmount += remainVolume * remainPrice;
																remainQty += remainVolume;
															}
														}
														if (remainQty != 0) {
															holdAvg = remainAmount / remainQty;
														}
													} else {
														int preSymbolQtyDiff = qty - preSymbolQty;
														double preSymbolAmount = preSymbolQty * preSymbolPrice;
														shortAmount -= preSymbolAmount;
														perSymbol.remove(0);
														double yetMatchedAmount;
														if (perSymbol.size() > 0) {
															int yetMatchedQty = 0;
															yetMatchedAmount = 0d;
															while (perSymbol.size() > 0) {
																TransactionData nextShort = (TransactionData) perSymbol.get(0);
																int nextQty = nextShort.getVolume();
																double nextPrice = nextShort.getPrice();
																yetMatchedQty += nextQty;
																if (yetMatchedQty >= preSymbolQtyDiff) {
																	int leftQty = yetMatchedQty - preSymbolQtyDiff;
																	if (leftQty == 0) {
																		shortAmount -= nextQty * nextPrice;
																		perSymbol.remove(0);
																	} else {
																		shortAmount -= (nextQty - leftQty) * nextPrice;
																		nextShort.setVolume(leftQty);
																		perSymbol.remove(0);
																		perSymbol.add(0, nextShort);
																	}
																	yetMatchedAmount = (nextQty - leftQty) * nextPrice + yetMatchedAmount;
																	break;
																}
																double nextAmount = nextQty * nextPrice;
																yetMatchedAmount += nextAmount;
																perSymbol.remove(0);
																shortAmount -= nextAmount;
															}
														} else {
															yetMatchedAmount = 0d;
														}
														double coveredAmount = preSymbolAmount + yetMatchedAmount;
														coveredCostAvg = (coveredAmount + coveredCostAvg * sumCoverQty) / newCoverQty;
														int remainQty = 0;
														double remainAmount = 0d;
														if (perSymbol.size() > 0) {
															for (int k = 0; k < perSymbol.size(); k++) {
																Transaction remain = perSymbol.get(k);
																int remainVolume = remain.getVolume();
																double remainPrice = remain.getPrice();
																remainAmount += remainVolume * remainPrice;
																remainQty += remainVolume;
															}
														}
														if (remainQty != 0) {
															holdAvg = remainAmount / remainQty;
														}
													}
												}
												sumCoverAmount += qty * price;
												sumCoverQty = newCoverQty;
												qty = remainHoldQty;
												break;
											}
											default:
												qty = holdQty;
												break;
										}

										double coverAvg;
										if (sumCoverQty == 0) {
											coverAvg = 0d;
										} else {
											coverAvg = sumCoverAmount / sumCoverQty;
										}
										if (Quadetec.isTaiwanMarket()) {
											sumCoverQty *= 1000;
											qty *= 1000;
										}
										// Signs are flipped for the short side. Covering below
										// cost gives a positive profit: a short of 10 at 50
										// covered at 40 yields −((40 − 50) × 10) = 100. holdAmount
										// is the negative value of the open short.
										realizedProfit = -((coverAvg - coveredCostAvg) * sumCoverQty);
										holdAmount = -(qty * holdAvg);
										if (Quadetec.isTaiwanMarket()) {
											shortAmount *= 1000.0;
										}
										String shortText = String.valueOf(shortAmount);
										if (Quadetec.isTaiwanMarket()) {
											shortAmount /= 1000.0;
										}
										String cashText = String.valueOf(sumCash);
										String profitText = String.valueOf(realizedProfit);
										String holdText = String.valueOf(holdAmount);
										BigDecimal cashValue = new BigDecimal(cashText);
										BigDecimal profitValue = new BigDecimal(profitText);
										BigDecimal holdValue = new BigDecimal(holdText);
										BigDecimal balance;
										// The balance is cash plus profit minus the open short
										// value. With the flag set, that value is shortAmount
										// (open lots at their own prices, scaled by 1000 for
										// Taiwan); without it, it is the negative holdAmount
										// (holding × average).
										if (StockManageFlags.deductOpenShortAmount) {
											BigDecimal cashValue2 = new BigDecimal(cashText);
											BigDecimal profitValue2 = new BigDecimal(profitText);
											BigDecimal shortValue = new BigDecimal(shortText);
											balance = cashValue2.add(profitValue2).subtract(shortValue);
										} else {
											balance = cashValue.add(profitValue).add(holdValue);
										}
										if (balance.doubleValue() < 0.0) {
											return current;
										}
										if (Quadetec.isTaiwanMarket()) {
											sumCoverQty /= 1000;
											qty /= 1000;
										}
										holdQty = qty;
									}
								}

								// The cash carried to the next symbol follows the same flag choice
								// as the per-trade check, using the figures left after this
								// symbol's last trade.
								String cashText = String.valueOf(sumCash);
								String profitText = String.valueOf(realizedProfit);
								String holdText = String.valueOf(holdAmount);
								String zeroText = String.valueOf(0.0);
								String zeroText2 = String.valueOf(0.0);
								BigDecimal zeroValue = new BigDecimal(zeroText);
								BigDecimal profitValue = new BigDecimal(profitText);
								BigDecimal zeroValue2 = new BigDecimal(zeroText2);
								BigDecimal holdValue = new BigDecimal(holdText);
								double profitSum = Double.valueOf(zeroValue.add(profitValue).toString());
								double holdSum = Double.valueOf(zeroValue2.add(holdValue).toString());
								BigDecimal cashValue = new BigDecimal(cashText);
								BigDecimal profitSumValue = new BigDecimal(profitSum);
								BigDecimal holdSumValue = new BigDecimal(holdSum);
								BigDecimal newCash;
								if (StockManageFlags.deductOpenShortAmount) {
									if (Quadetec.isTaiwanMarket()) {
										shortAmount *= 1000.0;
									}
									String shortText = String.valueOf(shortAmount);
									Quadetec.isTaiwanMarket();
									BigDecimal cashValue2 = new BigDecimal(cashText);
									BigDecimal profitSumValue2 = new BigDecimal(profitSum);
									BigDecimal shortValue = new BigDecimal(shortText);
									newCash = cashValue2.add(profitSumValue2).subtract(shortValue);
								} else {
									newCash = cashValue.add(profitSumValue).add(holdSumValue);
								}
								sumCash = newCash.doubleValue();
							}
						}
					}
				}
				i++;
				tradeIndex = 0;
			}
		}
		return null;
	}

	/**
	 * Adds up the price field of every Cash entry dated on or before latestDate, truncating each
	 * value toward zero before adding. Example: entries of 1000.75 and 500.5 give 1500.
	 */
	public static long sumCash(Context context, int latestDate, int mode) {
		TradeRepository service = new TradeRepository(context, "stockmanage_details", mode);
		String[] args = new String[2];
		int i = 0;
		args[0] = "Cash";
		args[1] = String.valueOf(latestDate);
		List<Transaction> perCash = (ArrayList<Transaction>) service.queryTradesWhere("type = ? and date <= ?", args);
		service.close();

		int count = perCash.size();
		long sumCash = 0L;
		if (count > 0) {
			for (; i < perCash.size(); i++) {
				sumCash += Double.valueOf(((TransactionData) perCash.get(i)).getPrice()).longValue();
			}
		}
		return sumCash;
	}

	/**
	 * In remove mode, a tap on a row asks for confirmation and then runs the delete flow for the
	 * row at that position; outside remove mode taps do nothing.
	 */
	private void bindItemClicks() {
		headScroll.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (removeMode) {
					NumberFormats.showConfirmDialog(context,
							getResources().getString(AppResources.StringRes.stockmanage_portfolio_management2),
							getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message9),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int mode = StockManage_portfolio_managementV2.mode.toCode();
									// The fields are read from rows when the confirm button is
									// pressed, so they describe whatever row sits at that position
									// at that moment.
									long timestamp = Long.valueOf(rows.get(position).get("timestamp").toString());
									String symbol = rows.get(position).get("symbol").toString();
									int qty = Integer.valueOf(rows.get(position).get("qty").toString());
									String tradeType = rows.get(position).get("transaction").toString();
									switch (mode) {
										case 0: {
											// findFailingTrade runs before anything is deleted,
											// because it simulates the store without this trade.
											// If it finds a trade that would leave cash negative,
											// nothing is removed and the user is shown that trade.
											TransactionData failingTrade = (TransactionData) findFailingTrade(context, mode, timestamp);
											if (failingTrade != null) {
												String stockName = "";
												int date = failingTrade.getDate();
												// packed date: years since 1960, 4-bit month, 5-bit day
												int year = (date >> 9) + 1960;
												int month = date >> 5 & 0xf;
												int day = date & 0x1f;
												String strDate = PriceFormatter.formatDate(date);
												String symbolCode = failingTrade.getSymbol();
												CommodityRepository stock = CommodityRepository.cache.getCommodity(symbolCode);
												if (stock != null) {
													if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
														stockName = stock.getName();
													} else if (Quadetec.isUsMarket()) {
														stockName = SystemUtils.stripTrailingColonPart(stock.getFullCode());
													}
												}
												// The title names the failing trade's date and
												// stock. The neutral button opens
												// StockManage_add_or_reduce_itemV2 with add set to 0
												// and the failing trade's year, month and day.
												StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
												builder.withTitle(String.format(context.getText(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
														.toString(), strDate, stockName));
												builder.withNeutralButton(
														context.getResources().getString(
																AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface buttonDialog, int buttonWhich) {
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																bundle.putInt("add", 0);
																bundle.putInt("year", year);
																bundle.putInt("month", month);
																bundle.putInt("day", day);
																intent.putExtras(bundle);
																intent.setClass(context, StockManage_add_or_reduce_itemV2.class);
																context.startActivity(intent);
															}
														});
												builder.show();
												return;
											}
											// The trade is removed only when both canRemoveTrade
											// and confirmSymbolRemoval pass. If canRemoveTrade
											// fails, Message16 is shown; if confirmSymbolRemoval
											// fails, it has already shown its own alert.
											if (canRemoveTrade(mode, qty, tradeType, timestamp)) {
												if (confirmSymbolRemoval(context, symbol, mode)) {
													TradeRepository service = getTradeService();
													service.removeTrade(timestamp);
													service.close();
													// updateSummary must run after the store delete, so
													// that the summary and the rebuilt rows reflect only
													// the remaining trades.
													rows.remove(position);
													updateSummary();
													PositionManager sumService = getSumTradeService();
													// When the symbol's stored cost has dropped to zero
													// or below, its notify condition is reset. The last
													// argument is true in long mode and false in short
													// mode.
													if (sumService.getCost(symbol) <= 0.0) {
														Q98_ActionPlan.resetNotifyCondition(symbol, null, true);
													}
													sumService.close();
													longAdapter.notifyDataSetChanged();
												}
												break;
											}
											NumberFormats.showAlertDialog(context,
													getResources().getString(AppResources.StringRes.stockmanage_portfolio_management2),
													getResources().getString(
															AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message16));
											return;
										}
										case 1: {
											// Short-mode counterpart of the branch above, with the
											// same check order. It shows Message161 when
											// canRemoveTrade fails and passes false to
											// resetNotifyCondition.
											TransactionData failingTrade = (TransactionData) findFailingTrade(context, mode, timestamp);
											if (failingTrade != null) {
												String stockName = "";
												int date = failingTrade.getDate();
												int year = (date >> 9) + 1960;
												int month = date >> 5 & 0xf;
												int day = date & 0x1f;
												String strDate = PriceFormatter.formatDate(date);
												String symbolCode = failingTrade.getSymbol();
												CommodityRepository stock = CommodityRepository.cache.getCommodity(symbolCode);
												if (stock != null) {
													if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
														stockName = stock.getName();
													} else if (Quadetec.isUsMarket()) {
														stockName = SystemUtils.stripTrailingColonPart(stock.getFullCode());
													}
												}
												StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
												builder.withTitle(String.format(context.getText(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
														.toString(), strDate, stockName));
												builder.withNeutralButton(
														context.getResources().getString(
																AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface buttonDialog, int buttonWhich) {
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																bundle.putInt("add", 0);
																bundle.putInt("year", year);
																bundle.putInt("month", month);
																bundle.putInt("day", day);
																intent.putExtras(bundle);
																intent.setClass(context, StockManage_add_or_reduce_itemV2.class);
																context.startActivity(intent);
															}
														});
												builder.show();
												return;
											}
											if (canRemoveTrade(mode, qty, tradeType, timestamp)) {
												if (confirmSymbolRemoval(context, symbol, mode)) {
													TradeRepository service = getTradeService();
													service.removeTrade(timestamp);
													service.close();
													rows.remove(position);
													updateSummary();
													PositionManager sumService = getSumTradeService();
													if (sumService.getCost(symbol) <= 0.0) {
														Q98_ActionPlan.resetNotifyCondition(symbol, null, false);
													}
													sumService.close();
													shortAdapter.notifyDataSetChanged();
												}
												break;
											}
											NumberFormats.showAlertDialog(context,
													getResources().getString(AppResources.StringRes.stockmanage_portfolio_management2),
													getResources().getString(
															AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message161));
											return;
										}
										default:
											break;
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Compares without subtracting, since the difference of two longs cannot be returned as an
	 * int.
	 */
	private static int compareTimestamps(long time1, long time2) {
		return time1 < time2 ? -1 : time1 == time2 ? 0 : 1;
	}

	/**
	 * Binds one line per map in rows. The field initializer runs when the adapter is created, so
	 * rows must be filled, or at least non-null, before construction.
	 */
	public class PortfolioAdapter extends BaseAdapter {
		List<HashMap<String, Object>> items = rows;
		private LayoutInflater inflater;

		public PortfolioAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String transactionText = null;
			ViewHolder holder;

			// Rows are recycled through a ViewHolder kept in the view's tag, so the lookups here
			// run once per created view. The per-row values are set below on every bind.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(AppResources.LayoutRes.stockmanage_details_center_view_item, null);
				holder.dateView = (FontFitTextView) convertView.findViewById(AppResources.IdRes.stockmanage_details_date);
				holder.symbolView = (FontFitTextView) convertView.findViewById(AppResources.IdRes.stockmanage_details_symbol);
				holder.transactionView = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_transaction);
				holder.transactionView.setVisibility(View.GONE);
				holder.qtyView = (FontFitTextView) convertView.findViewById(AppResources.IdRes.stockmanage_details_qty);
				holder.price1View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.stockmanage_details_price1);
				holder.amount1View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.stockmanage_details_amount1);
				holder.price2View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.stockmanage_details_price2);
				holder.amount2View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.stockmanage_details_amount2);
				holder.removeButton = (ImageButton) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_Remove);

				// The per-row remove button is shown only when
				// PortfolioPerformanceView.removeEnabled is false, outside the pattern-trader
				// game, and in non-trend products.
				if (!PortfolioPerformanceView.removeEnabled && !Quadetec.isPatternTraderTwGame()) {
					if (Quadetec.isTrendProduct()) {
						holder.removeButton.setVisibility(View.GONE);
					} else {
						holder.removeButton.setVisibility(View.VISIBLE);
					}
				} else {
					holder.removeButton.setVisibility(View.GONE);
				}

				// Trend-product rows match the header's col1 width. Their horizontal scroller is
				// tied to the list and to headScroll, so the columns move together.
				if (Quadetec.isTrendProduct()) {
					holder.col1Layout = (FrameLayout) convertView.findViewById(AppResources.IdRes.col1);
					int dateLayoutWidth = getResources().getDimensionPixelOffset(AppResources.DimenRes.actionPlan_width1)
							+ getResources().getDimensionPixelOffset(AppResources.DimenRes.special_icon_width);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dateLayoutWidth,
							ViewGroup.LayoutParams.MATCH_PARENT);
					holder.col1Layout.setLayoutParams(param);
					holder.trashIcon = (ImageView) convertView.findViewById(AppResources.IdRes.trash_icon);
					holder.itemScroll = (ListViewItemScroll) convertView.findViewById(AppResources.IdRes.linear_item_scroll);
					holder.itemScroll.setListView(listView);
					holder.itemScroll.setListViewHeadScroll(headScroll);
					holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

						@Override
						public void onScrollStateChanged(ListViewItemScroll view, int scrollState) {
							// State 0 sets scrollEnabled and state 2 clears it; any other state
							// leaves it as it was.
							if (scrollState == 0) {
								scrollEnabled = true;
							} else if (scrollState == 2) {
								scrollEnabled = false;
							}
						}

						@Override
						public void onScrollEnd() {
						}

						@Override
						public void onScrolled(int l, int t, int oldl, int oldt) {
						}
					});
				}
				holder.price1Layout = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price1_amount1);
				holder.price2Layout = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price2_amount2);

				screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
				context.getResources().getDimension(AppResources.DimenRes.q98_text_size);
				int screenOrientation = getResources().getConfiguration().orientation;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (Quadetec.isTrendProduct()) {
				holder.symbolView.setVisibility(View.GONE);
				if (removeMode) {
					holder.trashIcon.setVisibility(View.VISIBLE);
				} else {
					holder.trashIcon.setVisibility(View.GONE);
				}
			}

			String date1 = items.get(position).get("date").toString();
			// In the local game, rows with qty 0 skip the commodity lookup and get a blank name.
			if (Quadetec.isPatternTraderTwGame() && localMode && items.get(position).get("qty").toString().equals("0")) {
				stock = null;
			} else {
				String symbolCode = items.get(position).get("symbol").toString();
				stock = CommodityRepository.cache.getCommodity(symbolCode);
			}
			String name1;
			// The name is the stock name for Taiwan and China and the full code with its trailing
			// colon part removed for the US. It is null for other markets, and blank when the
			// commodity is not cached.
			if (stock != null) {
				if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
					name1 = stock.getName();
				} else if (Quadetec.isUsMarket()) {
					name1 = SystemUtils.stripTrailingColonPart(stock.getFullCode());
				} else {
					name1 = null;
				}
			} else {
				name1 = "";
			}
			String transaction1 = items.get(position).get("transaction").toString();
			String[] dealsLongTw = getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw);
			String[] dealsLongTw1 = getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);
			String[] dealsLongTw2 = getResources().getStringArray(AppResources.ArrayRes.deal_type_long_tw);
			String[] dealsShortTw = getResources().getStringArray(AppResources.ArrayRes.deal_type_short_tw);

			// Each pair of arrays loads the same resource, so a match yields the text it was
			// compared with. A type that matches none of the first two entries leaves
			// transactionText null.
			if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
				if (transaction1.equals(dealsLongTw[0])) {
					transactionText = dealsLongTw2[0];
				} else if (transaction1.equals(dealsLongTw[1])) {
					transactionText = dealsLongTw2[1];
				} else if (transaction1.equals(dealsLongTw1[0])) {
					transactionText = dealsShortTw[0];
				} else if (transaction1.equals(dealsLongTw1[1])) {
					transactionText = dealsShortTw[1];
				}
			} else if (Quadetec.isUsMarket()) {
				transactionText = transaction1;
			}

			String qty1 = items.get(position).get("qty").toString();
			Integer.valueOf(qty1).intValue();
			String price1 = items.get(position).get("price").toString();
			// Prices are formatted with this view's symbol rather than the row's; in the local
			// game they are shown as the raw double text.
			if (!Quadetec.isPatternTraderTwGame() || !localMode) {
				price1 = PriceFormatter.formatPrice(symbol, Double.valueOf(price1).doubleValue());
			}

			String amount1 = NumberFormats.formatPrice(
					Double.valueOf(items.get(position).get("amount").toString()).doubleValue(), false);
			// The reformat applies only when formatPrice did not return the placeholder. Taiwan
			// shows no decimals. Elsewhere amounts under 10000 in absolute value keep two
			// decimals, so 1234.5 becomes 1,234.50 and 12345.678 becomes 12,346. The negative
			// subpattern prints no minus sign.
			if (!amount1.equals("----")) {
				double temp = Double.valueOf(amount1);
				DecimalFormat df;
				if (Quadetec.isTaiwanMarket()) {
					df = new DecimalFormat("#,##0;#,##0");
				} else {
					if (Math.abs(temp) < 10000) {
						df = new DecimalFormat("#,##0.00;#,##0.00");
					} else {
						df = new DecimalFormat("#,##0;#,##0");
					}
				}
				amount1 = df.format(Double.valueOf(amount1));
			}
			int flag = 0;

			holder.dateView.setText(date1);
			holder.symbolView.setText(name1);
			holder.transactionView.setText(transactionText);

			// Types other than these four keep flag 0 and are shown like a buy.
			if (transaction1.equals("Buy")) {
				flag = 0;
			} else if (transaction1.equals("Sell")) {
				flag = 1;
			} else if (transaction1.equals("Short")) {
				flag = 2;
			} else if (transaction1.equals("Cover")) {
				flag = 3;
			}

			// Opening trades (Buy, Short) get a "+" and fill the first price and amount columns.
			// Closing trades (Sell, Cover) get a "-" and fill the second pair. The unused pair is
			// blanked because the row view may be recycled.
			switch (flag) {
			default:
				break;
			case 0:
				String qty = "+" + qty1;
				holder.qtyView.setText(qty);
				holder.price1View.setText(price1);
				holder.amount1View.setText(amount1);
				holder.price2View.setText("");
				holder.amount2View.setText("");
				break;
			case 1:
				String qty2 = "-" + qty1;
				holder.qtyView.setText(qty2);
				holder.price1View.setText("");
				holder.amount1View.setText("");
				holder.price2View.setText(price1);
				holder.amount2View.setText(amount1);
				break;
			case 2:
				String qty3 = "+" + qty1;
				holder.qtyView.setText(qty3);
				holder.price1View.setText(price1);
				holder.amount1View.setText(amount1);
				holder.price2View.setText("");
				holder.amount2View.setText("");
				break;
			case 3:
				String qty4 = "-" + qty1;
				holder.qtyView.setText(qty4);
				holder.price1View.setText("");
				holder.amount1View.setText("");
				holder.price2View.setText(price1);
				holder.amount2View.setText(amount1);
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
				holder.removeButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.earlylearner_trashcan));
				holder.removeButton.setBackgroundColor(Color.TRANSPARENT);
			} else {
				holder.dateView.setTextColor(Color.BLACK);
				holder.symbolView.setTextColor(Color.BLACK);
				holder.transactionView.setTextColor(Color.BLACK);
				holder.qtyView.setTextColor(Color.BLUE);
				holder.price1View.setTextColor(Color.BLUE);
				holder.amount1View.setTextColor(Color.BLUE);
				holder.price2View.setTextColor(Color.BLUE);
				holder.amount2View.setTextColor(Color.BLUE);
			}

			// A new listener is set on every bind, so the position it uses is the one this view
			// currently shows. The flow matches bindItemClicks, but it reads and edits the
			// adapter's items list, which is the same list object as rows.
			holder.removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					NumberFormats.showConfirmDialog(context, getResources().getString(
							AppResources.StringRes.stockmanage_portfolio_management2), getResources()
							.getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message9),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int mode = StockManage_portfolio_managementV2.mode.toCode();
									long timestamp = Long.valueOf(items.get(position).get("timestamp").toString());
									String symbol = items.get(position).get("symbol").toString();
									int qty = Integer.valueOf(items.get(position).get("qty").toString());
									String tradeType = items.get(position).get("transaction").toString();
									switch (mode) {
										case 0: {
											TransactionData failingTrade = (TransactionData) findFailingTrade(context, mode, timestamp);
											if (failingTrade != null) {
												String stockName = "";
												int date = failingTrade.getDate();
												int year = (date >> 9) + 1960;
												int month = date >> 5 & 0xf;
												int day = date & 0x1f;
												String strDate = PriceFormatter.formatDate(date);
												String symbolCode = failingTrade.getSymbol();
												CommodityRepository stock = CommodityRepository.cache.getCommodity(symbolCode);
												if (stock != null) {
													if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
														stockName = stock.getName();
													} else if (Quadetec.isUsMarket()) {
														stockName = SystemUtils.stripTrailingColonPart(stock.getFullCode());
													}
												}
												StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
												builder.withTitle(String.format(context.getText(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
														.toString(), strDate, stockName));
												builder.withNeutralButton(
														context.getResources().getString(
																AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface buttonDialog, int buttonWhich) {
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																bundle.putInt("add", 0);
																bundle.putInt("year", year);
																bundle.putInt("month", month);
																bundle.putInt("day", day);
																intent.putExtras(bundle);
																intent.setClass(context, StockManage_add_or_reduce_itemV2.class);
																context.startActivity(intent);
															}
														});
												builder.show();
												return;
											}
											if (canRemoveTrade(mode, qty, tradeType, timestamp)) {
												if (confirmSymbolRemoval(context, symbol, mode)) {
													TradeRepository service = getTradeService();
													service.removeTrade(timestamp);
													service.close();
													items.remove(position);
													updateSummary();
													PositionManager sumService = getSumTradeService();
													if (sumService.getCost(symbol) <= 0.0) {
														Q98_ActionPlan.resetNotifyCondition(symbol, null, true);
													}
													sumService.close();
													longAdapter.notifyDataSetChanged();
												}
												break;
											}
											NumberFormats.showAlertDialog(context,
													getResources().getString(AppResources.StringRes.stockmanage_portfolio_management2),
													getResources().getString(
															AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message16));
											return;
										}
										case 1: {
											TransactionData failingTrade = (TransactionData) findFailingTrade(context, mode, timestamp);
											if (failingTrade != null) {
												String stockName = "";
												int date = failingTrade.getDate();
												int year = (date >> 9) + 1960;
												int month = date >> 5 & 0xf;
												int day = date & 0x1f;
												String strDate = PriceFormatter.formatDate(date);
												String symbolCode = failingTrade.getSymbol();
												CommodityRepository stock = CommodityRepository.cache.getCommodity(symbolCode);
												if (stock != null) {
													if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
														stockName = stock.getName();
													} else if (Quadetec.isUsMarket()) {
														stockName = SystemUtils.stripTrailingColonPart(stock.getFullCode());
													}
												}
												StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
												builder.withTitle(String.format(context.getText(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message201)
														.toString(), strDate, stockName));
												builder.withNeutralButton(
														context.getResources().getString(
																AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface buttonDialog, int buttonWhich) {
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																bundle.putInt("add", 0);
																bundle.putInt("year", year);
																bundle.putInt("month", month);
																bundle.putInt("day", day);
																intent.putExtras(bundle);
																intent.setClass(context, StockManage_add_or_reduce_itemV2.class);
																context.startActivity(intent);
															}
														});
												builder.show();
												return;
											}
											if (canRemoveTrade(mode, qty, tradeType, timestamp)) {
												if (confirmSymbolRemoval(context, symbol, mode)) {
													TradeRepository service = getTradeService();
													service.removeTrade(timestamp);
													service.close();
													items.remove(position);
													updateSummary();
													PositionManager sumService = getSumTradeService();
													if (sumService.getCost(symbol) <= 0.0) {
														Q98_ActionPlan.resetNotifyCondition(symbol, null, false);
													}
													sumService.close();
													shortAdapter.notifyDataSetChanged();
												}
												break;
											}
											NumberFormats.showAlertDialog(context,
													getResources().getString(AppResources.StringRes.stockmanage_portfolio_management2),
													getResources().getString(
															AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message161));
											return;
										}
										default:
											break;
									}
								}
							});
				}
			});

			// A recycled trend-product row copies the header's horizontal offset so its columns
			// line up with the header.
			int offset = headScroll.getScrollX();
			if (Quadetec.isTrendProduct() && offset != holder.itemScroll.getScrollX()) {
				holder.itemScroll.scrollTo(offset, 0);
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds the widget references for one row view. trashIcon, itemScroll and col1Layout are
		 * set only in trend products, and getView only touches them there.
		 */
		class ViewHolder {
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
	 * Switches the screen between long and short. It relabels the header price columns, makes the
	 * chosen button unclickable, sets the shared static mode and modeIndex, reloads rows and sets
	 * a new adapter for that mode.
	 */
	public class ModeSwitchListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view.getId() == AppResources.IdRes.bt_more) {
				String price1 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price1);
				String price2 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price2);
				price1View.setText(price1);
				price2View.setText(price2);
				longButton.setClickable(false);
				shortButton.setClickable(true);

				StockManage_portfolio_managementV2.mode = Transaction.PositionType.Long;
				PortfolioView.modeIndex = 0;
				// loadDetails refills rows in place under the new mode, and the adapter is built
				// afterwards so it captures the refreshed list.
				PortfolioView.this.loadDetails();
				longAdapter = new PortfolioAdapter(context);
				listView.setAdapter(longAdapter);
			} else if (view.getId() == AppResources.IdRes.bt_zero) {
				String price1 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price11);
				String price2 = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_price22);
				price1View.setText(price1);
				price2View.setText(price2);
				longButton.setClickable(true);
				shortButton.setClickable(false);

				StockManage_portfolio_managementV2.mode = Transaction.PositionType.Short;
				PortfolioView.modeIndex = 1;
				PortfolioView.this.loadDetails();
				shortAdapter = new PortfolioAdapter(context);
				listView.setAdapter(shortAdapter);
			}
			// Runs for either button and updates both toggles' selected state from modeIndex.
			PortfolioView.this.setButton(PortfolioView.modeIndex);
		}
	}
}
