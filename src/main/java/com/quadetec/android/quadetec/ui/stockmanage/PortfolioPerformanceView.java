/*
 * Shows realized trading performance for long or short positions. The constructor inflates one of
 * two layouts, binds and sizes the header columns, and wires the tab buttons. A tab click loads
 * realized rows through PositionManager in loadSummaryRows. That method computes each row's cash
 * and percent gain, accumulates tab totals in string and double fields, and fills longStats or
 * shortStats, which setBottomStasticalData then writes into the summary views. For the trend
 * layout, setBottomStasticalData also calls computeRemainder, which reloads positions, adds
 * realized gains to the cash transactions summed by loadRealizedCash and subtracts open position
 * cost. bindViews must run before adjustLayout, and static load flags let each tab's rows load
 * only once.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.guide.help_diary;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.HorizontalListView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.q98.AppResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The visible content is the inflated rootView returned by getView; the fields hold that layout's
 * views plus the per-tab rows, running totals and statistics maps.
 */
public class PortfolioPerformanceView extends View {
	/**
	 * Static, so it is shared by every instance: 1 means the long tab and 2 the short tab, mapped
	 * from the tab codes 0 and 1 wherever a tab is chosen.
	 */
	private static int tabIndex;
	public static FinancialStatements.BrokerSelection period = FinancialStatements.BrokerSelection.ONE;
	List<Position> summaryItems;
	List<HashMap<String, Object>> longRows;
	List<HashMap<String, Object>> shortRows;
	List<Transaction> cashDetails;
	PerformanceAdapter longAdapter;
	PerformanceAdapter shortAdapter;
	ListViewHeadScroll headScroll;
	Intent intent = new Intent();
	private int pendingTab = 4;
	final int tabLong = 1;
	final int tabShort = 2;
	int defaultRows = 12;
	int currentTab = 0;
	private TextView functionText;
	private TextView symbolText;
	private FontFitTextView qtyText;
	private FontFitTextView priceAvgText;
	private FontFitTextView proceedsText;
	private FontFitTextView gainCashText;
	private FontFitTextView buyPriceAvgText;
	private FontFitTextView buyProceedsText;
	private FontFitTextView summaryLabel;
	private FontFitTextView gainCashValue;
	private FontFitTextView gainPercentValue;
	private FontFitTextView winRatioValue;
	private FontFitTextView spareLabel;
	private FontFitTextView spareValueText;
	private FontFitTextView hintText;
	private FontFitTextView totalValueText;
	private FontFitTextView infoText9;
	private FontFitTextView infoText10;
	private FontFitTextView spareText;
	private FontFitTextView removeText;
	/**
	 * The position being processed, reassigned on each loop pass by both loadSummaryRows and
	 * computeRemainder, so its value after a call is the last position of that call.
	 */
	private PositionData currentRow;
	private ImageView arrowImage;
	private int layoutHeight;

	/**
	 * Static and filled by the constructor from a dimension resource; getList_column_hight returns
	 * 0 until a view of this class has been built.
	 */
	private static int listItemHeight;
	public Q98ImageMainButton helpButton;
	MainButton longButton;
	MainButton shortButton;

	HorizontalListView listView;

	/**
	 * Read by bindViews and adjustLayout, so it must be set before the view is constructed for the
	 * remove column to appear.
	 */
	public static boolean removeEnabled = false;

	/**
	 * Static per-tab flags set by TabClickListener after the first load; nothing shown here resets
	 * them, so they carry over to later instances of this view.
	 */
	public static boolean longLoaded = false;
	public static boolean shortLoaded = false;

	Context context;
	View rootView;

	LinearLayout priceProceedsLayout;
	LinearLayout buyPriceBuyProceedsLayout;
	LinearLayout topButtonBar;

	LinearLayout topLayout;

	List<String> symbolList = new ArrayList<String>();

	private FontFitTextView winRatioUnitText;
	/**
	 * Sum of the "Cash" transactions for each tab, truncated to whole units by loadRealizedCash
	 * and stored by computeRemainder.
	 */
	long realizedLongCash = 0;
	long realizedShortCash = 0;

	double spareValue1 = 0;
	double spareValue2 = 0;
	double spareValue3 = 0;
	double spareValue4 = 0;
	double spareValue5 = 0;
	double spareValue6 = 0;
	double spareValue7 = 0;
	double spareValue8 = 0;
	double spareValue9 = 0;
	double spareValue10 = 0;
	/**
	 * Running sum of each row's formatted cost (average cost times volume) in loadSummaryRows; it
	 * is the divisor of the total gain percent and is reset to 0 at the end of each call.
	 */
	double totalCost = 0;

	/**
	 * Running tab gain kept as a formatted number string; the empty string stands for zero and is
	 * restored after each successful summary so a reload starts from nothing.
	 */
	String longGainTotal = "";
	String shortGainTotal = "";

	/**
	 * Keys written by loadSummaryRows and read by setBottomStasticalData: "total_gain_percent",
	 * "total_gainCash_", "count_" and "winRation_" are required, since a missing one would fail in
	 * toString.
	 */
	Map<String, Object> longStats = new HashMap<String, Object>();
	Map<String, Object> shortStats = new HashMap<String, Object>();

	/**
	 * Context must be a StockManage_performance_managementV2 activity, because adjustLayout casts
	 * it to that type.
	 */
	public PortfolioPerformanceView(Context context) {
		super(context);
		tabIndex = 1;
		this.context = context;
		// The starting tab comes from the activity's static mode, whose code is 0 for long and 1
		// for short as the tab switches below use it.
		currentTab = StockManage_performance_managementV2.mode.toCode();

		// The trend product has its own layout with extra top views, summary values and a help
		// button, which the other layout does not bind.
		if (Quadetec.isTrendProduct()) {
			rootView = inflate(context,
					AppResources.LayoutRes.stockmanage_performance_viewv2_for_trend,
					null);
			topLayout=(LinearLayout) rootView.findViewById(AppResources.IdRes.ll2);

			if (Quadetec.isTrendProduct()) {
				spareValueText = (FontFitTextView) rootView
						.findViewById(AppResources.IdRes.view_textView5);
				totalValueText = (FontFitTextView) rootView
						.findViewById(AppResources.IdRes.view_textView6);
			}
			helpButton = (Q98ImageMainButton) rootView
					.findViewById(AppResources.IdRes.bt_1);

			// Starts the help_diary screen with an empty bundle of extras.
			helpButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Bundle();
					Bundle bundle = new Bundle();
					Intent searchIntent = new Intent();
					searchIntent.setClass(PortfolioPerformanceView.this.context,
							help_diary.class);
					searchIntent.putExtras(bundle);
					PortfolioPerformanceView.this.context.startActivity(searchIntent);
				}
			});
		} else {
			rootView = inflate(context,
					AppResources.LayoutRes.stockmanage_performance_viewv2, null);
		}
		// Must precede adjustLayout, which sets sizes on the header views that bindViews looks up.
		bindViews();
		longButton = (MainButton) rootView
				.findViewById(AppResources.IdRes.bt_more);
		shortButton = (MainButton) rootView
				.findViewById(AppResources.IdRes.bt_zero);

		// The market chooses the tab labels and which button gets the green background: the long
		// button for the US market, the short button for Taiwan or China, with the trend product
		// using its own green drawable.
		if (Quadetec.isUsMarket()) {
			longButton
					.setText(getResources().getString(AppResources.StringRes.Q98K_Long));
			shortButton.setText(getResources().getString(
					AppResources.StringRes.Q98K_Short));
			if (Quadetec.isTrendProduct() == false) {
				longButton
						.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			} else {
				longButton
						.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
			}
		} else if (Quadetec.isTaiwanMarket()||Quadetec.isChinaMarket()) {
			longButton
					.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_long));
			shortButton
					.setText(getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Short));
			if (Quadetec.isTrendProduct() == false) {
				shortButton
						.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			} else {
				shortButton
						.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
			}
		}
		// Any code other than 0 or 1 leaves tabIndex at the 1 set above.
		if (currentTab == 0) {
			tabIndex = 1;
		} else if (currentTab == 1) {
			tabIndex = 2;
		}

		listView = (HorizontalListView) rootView
				.findViewById(AppResources.IdRes.mlistview);

		// getDimension returns pixels as a float, so the cast drops the fraction.
		listItemHeight = (int) (getResources()
				.getDimension(AppResources.DimenRes.q98k_listview_item_height));

		// Every column built in adjustLayout takes the full height of its parent row.
		layoutHeight = ViewGroup.LayoutParams.FILL_PARENT;

		adjustLayout();

		topButtonBar = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll1);
		// One listener class serves both buttons and tells them apart by view id.
		longButton.setOnClickListener(new TabClickListener());
		shortButton.setOnClickListener(new TabClickListener());

	}

	/**
	 * Builds the list rows for one tab (0 long, 1 short) from the positions' realized data and, as
	 * a side effect, fills that tab's statistics map and pushes it to the summary views.
	 * total_count starts at the number of positions and loses one for each row with no realized
	 * volume. So with 4 positions, one of them unsold, and 2 rows showing a positive percent, the
	 * win ratio is 2 / 3 x 100 = 66.67 after rounding.
	 */
	List<HashMap<String, Object>> loadSummaryRows(Context context, int tab) {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		int total_count;
		int win_count = 0;
		double best_gain = 0;
		// The manager is closed as soon as the positions are read, so the loop below works only on
		// the returned list.
		PositionManager pm = new PositionManager(context, "stockmanage_sum", tab);
		switch (tab) {
		case 0:
			tabIndex = 1;
			break;
		case 1:
			tabIndex = 2;
			break;
		}
		summaryItems = pm.loadPositions();
		pm.close();
		total_count = summaryItems.size();

		if (summaryItems.size() > 0) {

			String symbol;
			int shares = 0;
			double average_cost;

			double proceedsPerRow;

			int realizedVolume;
			double realizedSellPrice;

			double gainCash = 0;
			String gainCashString;

			double gainPercent = 0;

			String formattedCost;
			String mStringPriceTotal = "";

			for (int i = 0; i < summaryItems.size(); i++) {
				// The cast assumes every Position returned here is a PositionData.
				currentRow = (PositionData) summaryItems.get(i);

				symbol = currentRow.getSymbol();

				average_cost = currentRow.getRealizedCost();
				realizedVolume = currentRow.getRealizedVolume();
				/*
				 * Taiwan market volume is counted in lots of 1000 shares
				 */
				if (Quadetec.isTaiwanMarket()) {
					// The lot count is kept in shares so the row can store the original number,
					// while the arithmetic below uses single shares: 3 lots become 3000.
					shares = realizedVolume;
					realizedVolume = realizedVolume * 1000;
				}
				// Positions with nothing sold have no realized result, so they are dropped from
				// the rows and from the count.
				if (realizedVolume == 0) {
					total_count--;
					continue;
				}
				realizedSellPrice = currentRow.getRealizedSellPrice();
				/*
				 * Sales proceed
				 */
				proceedsPerRow = realizedSellPrice * realizedVolume;
				/*
				 * Cost proceed
				 */
				mStringPriceTotal = NumberFormats.formatPrice(average_cost * realizedVolume,
						false);
				// Raw cost total for the row; the formatted version of the same product is what
				// goes into totalCost.
				double proceed = average_cost * realizedVolume;
				formattedCost = mStringPriceTotal;
				// The "----" marker from formatPrice is passed through unchanged. Otherwise the
				// number is reformatted to plain digits so BigDecimal can parse it. With the
				// "###0;###0" pattern, 12345.67 becomes "12346" and a negative value loses its
				// sign.
				if (!formattedCost.equals("----")) {
					double number = java.lang.Double.valueOf(formattedCost)
							.doubleValue();
					DecimalFormat numberFormat;
					if (Quadetec.isTaiwanMarket()) {
						numberFormat = new java.text.DecimalFormat("###0;###0");
					} else if (Math.abs(number) < 10000) {
						numberFormat = new java.text.DecimalFormat("");
					} else {
						numberFormat = new java.text.DecimalFormat("###0;###0");
					}
					// the empty pattern groups thousands ("2,000"), which BigDecimal below can't read
					numberFormat.setGroupingUsed(false);
					formattedCost = numberFormat.format(java.lang.Double.valueOf(
							formattedCost).doubleValue());
				}
				// Summing through BigDecimal strings avoids adding binary rounding error to the
				// running cost total.
				if (!formattedCost.equals("----")) {
					java.math.BigDecimal b3_temp = new java.math.BigDecimal(
							formattedCost);
					java.math.BigDecimal b4_temp = new java.math.BigDecimal(
							String.valueOf(totalCost));
					totalCost = java.lang.Double.valueOf(
							b3_temp.add(b4_temp).toString());
				} else {
					// A row whose cost formats as "----" is skipped entirely but still counts in
					// total_count.
					continue;
				}
				// Example: sell 12.5, cost 10, volume 200 gives 500 on the long tab and -500 on
				// the short tab.
				switch (tab) {
				case 0:
					/*
					 * Long: gain = (sell - cost) x volume
					 */
					gainCash = (realizedSellPrice - average_cost)
							* realizedVolume;
					break;
				case 1:
					/*
					 * Short: the sign is reversed
					 */
					gainCash = -((realizedSellPrice - average_cost)
							* realizedVolume);
					break;
				default:
					break;
				}
				// Only the formatted string is used after this, both in the row and in the tab
				// total.
				gainCashString = NumberFormats.formatPrice(gainCash, false);
				switch (tab) {
				case 0:
					/*
					 * Long: gain = (sell - cost) x volume
					 */
					gainPercent = ((realizedSellPrice - average_cost) / average_cost) * 100;
					break;
				case 1:
					/*
					 * Short: the sign is reversed
					 */
					gainPercent = -(((realizedSellPrice - average_cost) / average_cost) * 100);
					break;
				default:
					break;
				}
				// The percent counts toward wins only when it is a real finite number; with a zero
				// cost the division gives NaN or an infinity, and the raw value is stored in the
				// row unrounded.
				if (average_cost != 0 && !Double.isNaN(gainPercent)
						&& !Double.isInfinite(gainPercent)) {
					gainPercent = NumberFormats.roundTo2Decimals(gainPercent);
					if (gainPercent > 0) {
						// this row is a winner!
						win_count++;
					}
				}
				/*
				 * Add the gain of each position into the total of the tab
				 */
				switch (tab) {
				// Each tab adds the row's formatted gain to its string total and reformats it with
				// formatPrice, so the total is always kept in the same text form the summary later
				// reads.
				case 0:
					java.math.BigDecimal longTotal = new java.math.BigDecimal(
							longGainTotal.length() == 0 ? "0" : longGainTotal);
					java.math.BigDecimal longGain = new java.math.BigDecimal(
							gainCashString);
					longGainTotal = longTotal.add(longGain).toString();
					longGainTotal = NumberFormats.formatPrice(
							java.lang.Double.valueOf(longGainTotal).doubleValue(),
							false);
					break;
				case 1:
					java.math.BigDecimal shortTotal = new java.math.BigDecimal(
							shortGainTotal.length() == 0 ? "0" : shortGainTotal);
					java.math.BigDecimal shortGain = new java.math.BigDecimal(
							gainCashString);
					shortGainTotal = shortTotal.add(shortGain).toString();
					shortGainTotal = NumberFormats
							.formatPrice(
									java.lang.Double.valueOf(shortGainTotal)
											.doubleValue(), false);
					break;
				default:
					break;
				}

				/*
				 * For Taiwan market, the row keeps the volume in lots
				 */
				if (Quadetec.isTaiwanMarket()) {
					// Restores the lot count for Taiwan rows so the list shows lots while the
					// money figures above were computed on shares.
					realizedVolume = shares;
				}
				/*
				 * Store the row
				 */

				HashMap<String, Object> record = new HashMap<String, Object>();
				// Keys read back by PerformanceAdapter from each row: numbers are stored as boxed
				// values, while "gain_cash" is the formatted string.
				record.put("symbol", symbol);

				record.put("realizedVolume", realizedVolume);
				record.put("realizedSellPrice", realizedSellPrice);
				record.put("realizedCost", average_cost);

				record.put("total", proceed);
				record.put("proceeds", proceedsPerRow);
				record.put("gain_cash", gainCashString);
				record.put("gain_percent", gainPercent);
				rows.add(record);

			}
		}
		/*
		 * Bottom statistical part
		 */
		double ratio = 0;
		// With no counted rows the ratio stays 0 instead of dividing by zero.
		if (total_count != 0) {
			ratio = ((double) win_count / (double) total_count) * 100;
		}

		String gainPercentText = "";
		Double winRatio_ = NumberFormats.roundTo2Decimals(ratio);

		// When no row was counted, the tab's map gets "----" placeholders and a zero cash total,
		// which setBottomStasticalData shows as zeros.
		if (total_count == 0) {
			switch (tab) {
			case 0:
				longStats.put("total_gain_percent", "----");
				longStats.put("total_gainCash_", "0");
				longStats.put("count_", "----");
				longStats.put("winRation_", "----");
				setBottomStasticalData(longStats);
				break;
			case 1:
				shortStats.put("total_gain_percent", "----");
				shortStats.put("total_gainCash_", "0");
				shortStats.put("count_", "----");
				shortStats.put("winRation_", "----");
				setBottomStasticalData(shortStats);
				break;
			default:
				break;
			}
		} else {

			// On this path the map is cleared first, so keys from a previous load, such as
			// "remainder_cash", do not survive.
			switch (tab) {
			case 0:
				if (!longStats.isEmpty()) {
					longStats.clear();
				}
				String longGainCash = longGainTotal;
				if (!longGainCash.equals("----")) {
					double gain = java.lang.Double.valueOf(0).doubleValue();
					// Total percent is the summed gain over the summed cost: 500 gain on 2000 cost
					// gives 25; a zero cost gives an infinity or NaN, which is shown as an empty
					// percent.
					gain = java.lang.Double.valueOf(longGainCash) / totalCost * 100;
					if (!java.lang.Double.isInfinite(gain)
							&& !java.lang.Double.isNaN(gain)) {
						gainPercentText = NumberFormats.formatPriceString(
								String.valueOf(gain), false);
					} else {
						gainPercentText = "";
					}
				}
				longStats.put("total_gain_percent", gainPercentText);
				longStats.put("total_gainCash_", longGainCash);
				longStats.put("count_", total_count);
				longStats.put("bestGainPercent_MAX_", best_gain);
				longStats.put("winRation_", winRatio_);
				setBottomStasticalData(longStats);
				// Clearing the string total lets the next load of this tab start again from zero.
				longGainTotal = "";
				break;
			case 1:
				if (!shortStats.isEmpty()) {
					shortStats.clear();
				}
				String shortGainCash = shortGainTotal;
				if (!shortGainCash.equals("----")) {
					double gain = java.lang.Double.valueOf(0).doubleValue();
					gain = java.lang.Double.valueOf(shortGainCash) / totalCost * 100;
					if (!java.lang.Double.isInfinite(gain)
							&& !java.lang.Double.isNaN(gain)) {
						gainPercentText = NumberFormats.formatPriceString(
								String.valueOf(gain), false);
					} else {
						gainPercentText = "";
					}
				}
				shortStats.put("total_gain_percent", gainPercentText);
				shortStats.put("total_gainCash_", shortGainCash);
				shortStats.put("count_", total_count);
				shortStats.put("bestGainPercent_MAX_", best_gain);
				shortStats.put("winRation_", winRatio_);
				setBottomStasticalData(shortStats);
				shortGainTotal = "";
				break;
			default:
				break;
			}
		}
		/*
		 * Reset the cost total to zero
		 */
		totalCost = 0;

		// Rows are returned for the adapter even when empty; totalCost has already been reset for
		// the next call.
		return rows;
	}

	/**
	 * Sums the price field of every "Cash" transaction for the tab. The cast after each addition
	 * drops the fraction at every step, so prices 100.7 and 200.6 give 100, then 300.
	 */
	long loadRealizedCash(Context context, int tab) {
		double sum = 0;
		long total_realized = 0;
		TradeRepository tr = new TradeRepository(context, "stockmanage_details", tab);
		cashDetails = tr.queryTradesWhere(" type = ? "
				, new String[] { "Cash" });
		tr.close();
		// An empty query result leaves the total at 0.
		if (cashDetails.size() > 0) {
			for (int i = 0; i < cashDetails.size(); i++) {
				sum = ((TransactionData) (cashDetails.get(i))).getPrice();
				total_realized = (long) (total_realized + sum);
			}
		}
		return total_realized;
	}

	/**
	 * Takes a View visibility constant such as View.GONE and applies it to the bar holding the tab
	 * buttons.
	 */
	public void setTopButton(int visibility) {
		this.topButtonBar.setVisibility(visibility);
	}

	/**
	 * Marks the long button selected for 0 and the short button for 1; any other value leaves both
	 * states unchanged.
	 */
	public void setButton(int p) {
		switch (p) {
		case 0:
			longButton.setSelected(true);
			shortButton.setSelected(false);
			break;
		case 1:
			longButton.setSelected(false);
			shortButton.setSelected(true);
			break;
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Sizes the header columns in multiples of the text-size dimension. For example, with a 20 px
	 * text size the function column is 140 px in the US market or 120 px elsewhere (180 px for
	 * trend), and the symbol column is 80 px.
	 */
	private void adjustLayout() {

		((StockManage_performance_managementV2) context)
				.getWindowManager().getDefaultDisplay().getWidth();

		int column = (int) context.getResources().getDimension(
				AppResources.DimenRes.q98_text_size);

		if (!Quadetec.isTrendProduct()) {

			functionText.setLayoutParams(new LinearLayout.LayoutParams(
					Quadetec.isUsMarket() ? column * 7 : column * 6,
					layoutHeight));
		} else {
			functionText.setLayoutParams(new LinearLayout.LayoutParams(
					column * 9, layoutHeight));
		}
		symbolText.setLayoutParams(new LinearLayout.LayoutParams(column * 4,
				layoutHeight));

		// Landscape widens the price and proceeds columns to 5.5 units (110 px at 20 px), while
		// portrait uses 4.5 units (90 px); the gain column is 5.5 units in both.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			priceProceedsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 5.5), layoutHeight));
			buyPriceBuyProceedsLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (column * 5.5), layoutHeight));
			qtyText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 4.5), layoutHeight));
			priceAvgText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 5.5), layoutHeight));
			proceedsText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 5.5), layoutHeight));
			gainCashText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 5.5), layoutHeight));
			buyPriceAvgText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 5.5), layoutHeight));
			buyProceedsText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 5.5), layoutHeight));
			// Without the remove feature the column is removed from layout rather than sized.
			if (removeEnabled) {
				removeText.setLayoutParams(new LinearLayout.LayoutParams(
						column * 3, layoutHeight));
			} else {
				removeText.setVisibility(View.GONE);
			}

			// In landscape the trend layout hides its top block and arrow so the table gets the
			// height.
			if (Quadetec.isTrendProduct()) {
				topLayout.setVisibility(View.GONE);
				arrowImage.setVisibility(View.GONE);

			}

		} else {

			// In portrait the trend arrow is pinned to the top-right corner at one third of a list
			// item's height and stretched to fill that box.
			if (Quadetec.isTrendProduct()) {
				topLayout.setVisibility(View.VISIBLE);
				arrowImage.setVisibility(View.VISIBLE);

				int Height = (int) getResources()
						.getDimension(
								AppResources.DimenRes.q98_listview_item_height) / 3;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, Height);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				arrowImage.setLayoutParams(lp);
				arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);

			}
			priceProceedsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 4.5), layoutHeight));
			buyPriceBuyProceedsLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (column * 4.5), layoutHeight));
			qtyText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 4.5), layoutHeight));
			priceAvgText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 4.5), layoutHeight));
			proceedsText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 4.5), layoutHeight));
			gainCashText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 5.5), layoutHeight));
			buyPriceAvgText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 4.5), layoutHeight));
			buyProceedsText.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (column * 4.5), layoutHeight));
			if (removeEnabled) {
				removeText.setLayoutParams(new LinearLayout.LayoutParams(
						column * 3, layoutHeight));
			} else {
				removeText.setVisibility(View.GONE);
			}

		}

		// Centering is applied after the sizes so every header cell lines up with the column
		// widths chosen above.
		gainCashText.setGravity(Gravity.CENTER);
		priceProceedsLayout.setGravity(Gravity.CENTER);
		buyPriceBuyProceedsLayout.setGravity(Gravity.CENTER);
		qtyText.setGravity(Gravity.CENTER);
		priceAvgText.setGravity(Gravity.CENTER);
		proceedsText.setGravity(Gravity.CENTER);
		buyPriceAvgText.setGravity(Gravity.CENTER);
		buyProceedsText.setGravity(Gravity.CENTER);
		functionText.setGravity(Gravity.CENTER);
		symbolText.setGravity(Gravity.CENTER);
	}

	/**
	 * Returns the cash remainder for one tab. Cash transactions plus realized gains, minus the
	 * cost of shares still held, gives the remainder: cash 10000, realized gain 500 and open cost
	 * 4000 give 6500. On the short tab with Flags.useAverageCost set, the summed
	 * Flags.calcRealizedGain values are subtracted instead of the open cost. It reloads the
	 * positions, so it replaces summaryItems and currentRow.
	 */
	private double computeRemainder(Context context, int tab) {
		/*
		 * 1.Remaining stocks: PnL = [current price - cost] x number of stock 2.
		 * Realized: PnL = [sell - cost] x number of stock
		 */
		String symbol;
		double realizedSellPrice;
		double realizedCost;
		int realizedVolume;
		double cost;
		int volume;
		double gainCash = 0;
		double realizedGainCash = 0;

		List<Position> items = new ArrayList<Position>();
		PositionManager pm = new PositionManager(context, "stockmanage_sum", tab);
		switch (tab) {
		case 0:
			tabIndex = 1;
			break;
		case 1:
			tabIndex = 2;
			break;
		}
		summaryItems = pm.loadPositions();
		pm.close();

		double position_cost = 0;
		String formattedCost;
		double remainder_cash = 0;

		double tmptotal_realized_long = 0;
		double tmptotal_realized_short = 0;
		double totalRealizedGain = 0;

		if (summaryItems.size() > 0) {
			for (int i = 0; i < summaryItems.size(); i++) {
				currentRow = (PositionData) summaryItems.get(i);

				symbol = currentRow.getSymbol();
				cost = currentRow.getUnrealizedCost();
				volume = currentRow.getUnrealizedVolume();

				// Both the open and the realized volumes are converted from lots to shares for
				// Taiwan, so the cost and gain products are in money per share.
				if (Quadetec.isTaiwanMarket()) {
					volume = volume * 1000;
				}

				realizedCost = currentRow.getRealizedCost();
				realizedVolume = currentRow.getRealizedVolume();

				if (Quadetec.isTaiwanMarket()) {
					realizedVolume = realizedVolume * 1000;
				}

				realizedSellPrice = currentRow.getRealizedSellPrice();

				Log.e("devlog", "unrealizedCost" + cost + "unrealizedVolume" + volume);

				// Same plain-digit reformatting as in loadSummaryRows, here applied to the open
				// cost, cost times held volume.
				formattedCost = NumberFormats.formatPrice(cost * volume, false);
				if (!formattedCost.equals("----")) {
					double number = java.lang.Double.valueOf(formattedCost)
							.doubleValue();
					DecimalFormat numberFormat;
					if (Quadetec.isTaiwanMarket()) {
						numberFormat = new java.text.DecimalFormat("###0;###0");
					} else if (Math.abs(number) < 10000) {
						numberFormat = new java.text.DecimalFormat("");
					} else {
						numberFormat = new java.text.DecimalFormat("###0;###0");
					}
					numberFormat.setGroupingUsed(false);
					formattedCost = numberFormat.format(java.lang.Double
							.valueOf(formattedCost).doubleValue());
				}
				// A position whose open cost formats as "----" adds nothing to any total below.
				if (!formattedCost.equals("----")) {
					java.math.BigDecimal b3_temp = new java.math.BigDecimal(
							formattedCost);
					java.math.BigDecimal b4_temp = new java.math.BigDecimal(
							String.valueOf(position_cost));
					position_cost = java.lang.Double.valueOf(
							b3_temp.add(b4_temp).toString());
				} else {
					continue;
				}
				// The close price is used first and the last price only when the close is 0; a
				// symbol missing from the cache keeps a market price of 0.
				double marketPrice = 0;
				Map<String, PortfolioEntry> cache = PortfolioManager.cacheBySymbol;

				if (cache.containsKey(symbol)) {
					PortfolioEntry pe = cache.get(symbol);
					RealtimeQuoteCache rtc = pe.realtime;
					marketPrice = rtc.getClosePrice();
					if (marketPrice == 0) {
						marketPrice = rtc.getLastPrice();
					}
				}

				// Short results take the opposite sign of long ones, as in loadSummaryRows.
				switch (tab) {
				case 0:
					gainCash = ((marketPrice - cost) * volume);
					realizedGainCash = ((realizedSellPrice - realizedCost) * realizedVolume);
					break;
				case 1:
					gainCash = -((marketPrice - cost) * volume);
					realizedGainCash = -((realizedSellPrice - realizedCost) * realizedVolume);
					break;
				default:
					break;
				}

				Log.e("devlog", "realizedSellPrice" + realizedSellPrice + "realizedCost"
						+ realizedCost + "realizedVolume" + realizedVolume);

				String gainCashString = NumberFormats
						.formatPrice(gainCash, false);
				String realizedCashString = NumberFormats.formatPrice(
						realizedGainCash, false);
				switch (tab) {
				case 0:
					// If either formatted value is "----", the realized gain counts as 0 so the
					// BigDecimal sum never has to parse the marker.
					if (gainCashString.equals("----")
							|| realizedCashString.equals("----")) {

						realizedCashString = "0";
					}
					java.math.BigDecimal tmp_total_realized = new java.math.BigDecimal(
							String.valueOf(tmptotal_realized_long));

					java.math.BigDecimal realized = new java.math.BigDecimal(
							realizedCashString);

					tmptotal_realized_long = java.lang.Double
							.valueOf(tmp_total_realized.add(realized)
									.toString());

					break;
				case 1:
					if (gainCashString.equals("----")
							|| realizedCashString.equals("----")) {
						realizedCashString = "0";
					}
					java.math.BigDecimal tmp_realized = new java.math.BigDecimal(
							String.valueOf(tmptotal_realized_short));

					java.math.BigDecimal total_real = new java.math.BigDecimal(
							realizedCashString);

					tmptotal_realized_short = java.lang.Double
							.valueOf(tmp_realized.add(total_real).toString());

					break;
				default:
					break;
				}

				// With average-cost mode, each symbol's realized gain from Flags.calcRealizedGain
				// is summed separately and used for the short remainder below.
				if (Flags.useAverageCost) {
					/*
					 * Realized gain recorded for this symbol
					 */
					double getCash = Flags.calcRealizedGain(this.context, tab,
							symbol, false, 0);
					String realizedGain = NumberFormats.formatPrice(
							java.lang.Double.valueOf(getCash).doubleValue(),
							false);
					java.math.BigDecimal realizedGain_ = new java.math.BigDecimal(
							realizedGain);

					/*
					 * Sum up the total
					 */
					java.math.BigDecimal b4_ = new java.math.BigDecimal(
							String.valueOf(totalRealizedGain));
					totalRealizedGain = java.lang.Double.valueOf(realizedGain_
							.add(b4_).toString());

				}

			}
		}
		// With no positions the gain sums are still 0, so the remainder reduces to the cash total
		// minus a zero cost, or minus a zero realized gain on the short tab.
		if (summaryItems.size() == 0) {
			switch (tab) {
			case 0:

				realizedLongCash = loadRealizedCash(context, tab);

				remainder_cash = realizedLongCash - position_cost;
				break;
			case 1:

				realizedShortCash = loadRealizedCash(context, tab);
				if (Flags.useAverageCost) {
					remainder_cash = realizedShortCash - totalRealizedGain;
				} else {
					remainder_cash = realizedShortCash - position_cost;
				}

				break;
			}
		} else if (summaryItems.size() > 0) {
			switch (tab) {
			case 0:

				realizedLongCash = loadRealizedCash(context, tab);
				Log.e("devlog", "tmptotal_realized_long" + tmptotal_realized_long);
				// Cash transactions and realized long gains are added before the open cost is
				// taken away.
				double totalcash_long_temp = java.lang.Double.valueOf(((double) realizedLongCash)
						+ tmptotal_realized_long).doubleValue();

				remainder_cash = totalcash_long_temp - position_cost;
				Log.e("devlog", "totalcash_long_temp" + totalcash_long_temp
						+ "position_cost" + position_cost);

				// Only the long tab records its remainder in its statistics map.
				longStats.put("remainder_cash",
						remainder_cash);
				break;
			case 1:

				realizedShortCash = loadRealizedCash(context, tab);
				double totalcash_short_temp = java.lang.Double.valueOf(realizedShortCash
						+ tmptotal_realized_short).doubleValue();
				if (Flags.useAverageCost) {
					remainder_cash = totalcash_short_temp - totalRealizedGain;
				} else {
					remainder_cash = totalcash_short_temp - position_cost;
				}
				break;
			}
		}
		// Both tabs end up returning the remainder computed above; a tab other than 0 or 1 returns
		// 0.
		double remainder_cash_2 = 0;
		switch (tab) {
		case 0:
			remainder_cash_2 = remainder_cash;
			remainder_cash = 0;
			break;
		case 1:
			remainder_cash_2 = 0;
			break;
		}

		if (tab == 0) {
			return remainder_cash_2;
		} else {
			return remainder_cash;
		}
	}

	/**
	 * Writes one tab's statistics map into the summary views: the cash gain with its colour, the
	 * total percent, and the win ratio with a singular or plural count label. For the trend
	 * product it first shows the cash remainder from computeRemainder, using currentTab rather
	 * than the map to choose the tab.
	 */
	public void setBottomStasticalData(Map<String, Object> map) {
		String percentageTotal = map.get("total_gain_percent").toString();
		if (Quadetec.isTrendProduct()) {
			String spareText = String.valueOf(computeRemainder(context,
					currentTab));
			// String.valueOf of a double never yields "----", so the remainder is always
			// reformatted here.
			if (!spareText.equals("----")) {
				double number = Double.valueOf(spareText).doubleValue();
				DecimalFormat numberFormat;
				// An explicit negative subpattern without a minus sign means negatives print
				// unsigned: -12345.6 with "#,##0;#,##0" becomes "12,346".
				if (Quadetec.isTaiwanMarket())
					numberFormat = new java.text.DecimalFormat("#,##0;#,##0");
				else if (Math.abs(number) < 10000)
					numberFormat = new java.text.DecimalFormat("");
				else
					numberFormat = new java.text.DecimalFormat("#,##0;#,##0");
				spareText = numberFormat.format(Double.valueOf(spareText));
			}
			totalValueText.setTextColor(getResources().getColor(
					AppResources.ColorRes.earlylearner_price_yellow));
			// A remainder formatted as "0.00" is shown as a bare 0.
			if (spareText.equals("0.00")) {
				totalValueText.setText(" 0");
			} else {
				totalValueText.setText(" " + spareText);
			}
		}

		// "total_gainCash_" holds the formatted tab total; "----" skips the number formatting and
		// shows 0.
		String totalCash = map.get("total_gainCash_").toString();
		if (!totalCash.equals("----")) {
			Double value = java.lang.Double.valueOf(totalCash);
			if (!totalCash.equals("----")) {
				double number = java.lang.Double.valueOf(value.doubleValue())
						.doubleValue();
				DecimalFormat d;
				if (Quadetec.isTaiwanMarket())
					d = new java.text.DecimalFormat("#,##0;#,##0");
				else if (Math.abs(number) < 10000)
					d = new java.text.DecimalFormat("");
				else
					d = new java.text.DecimalFormat("#,##0;#,##0");
				String s = d.format(
						java.lang.Double.valueOf(value.doubleValue())).toString();
				totalCash = s;
			}

			// A zero total gets a neutral colour: black, or yellow for the trend product.
			if (totalCash.equals("0") || totalCash.equals("0.00")) {
				if (!Quadetec.isTrendProduct()) {

					gainCashValue.setTextColor(0xFF000000);
				} else {

					gainCashValue.setTextColor(getResources().getColor(
							AppResources.ColorRes.earlylearner_price_yellow));
					gainPercentValue.setTextColor(getResources().getColor(
							AppResources.ColorRes.earlylearner_price_yellow));
				}
			} else if (Quadetec.isTrendProduct()) {

				gainCashValue.setTextColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_price_yellow));
				if (null != gainPercentValue) {
					gainPercentValue.setTextColor(getResources().getColor(
							AppResources.ColorRes.earlylearner_price_yellow));
				}
			} else if (value > 0) {

				// Outside the trend product, a positive total uses the palette's up colour and
				// anything else its down colour.
				gainCashValue.setTextColor(ColorPalette.upTextColor);
				if (null != gainPercentValue) {
					gainPercentValue
							.setTextColor(ColorPalette.upTextColor);
				}

			} else {

				gainCashValue.setTextColor(ColorPalette.downTextColor);
				if (null != gainPercentValue) {
					gainPercentValue.setTextColor(ColorPalette.downTextColor);
				}

			}

			// A "----" percent from an empty tab is shown as 0.00%.
			if (percentageTotal.equals("----")) {
				if (null != gainPercentValue) {
					gainPercentValue.setText(" (0.00%)");

				}

			} else if (null != gainPercentValue) {
				gainPercentValue.setText(" (" + percentageTotal + "%)");
			}
			if (totalCash.equals("0") || totalCash.equals("0.00")) {
				gainCashValue.setText("0");
			} else {
				gainCashValue.setText(totalCash);
			}
		} else {

			// This branch shows a zero gain in the neutral colour; only the trend product also
			// resets the percent text.
			if (!Quadetec.isTrendProduct()) {

				gainCashValue.setTextColor(0xFF000000);
			} else {

				gainCashValue.setTextColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_price_yellow));
				if (null != gainPercentValue) {
					gainPercentValue.setTextColor(getResources().getColor(
							AppResources.ColorRes.earlylearner_price_yellow));
					gainPercentValue.setText(" (0.00%)");

				}

			}

			gainCashValue.setText("0");
		}

		/*
		 * "count_" is the total count, "winRation_" the win ratio
		 */
		String count = map.get("count_").toString();
		map.get("winRation_").toString();
		String timesText = getResources()
				.getString(AppResources.StringRes.stockmanage_portfolio_management_time);

		// "count_" is an Integer when rows were counted and the "----" string otherwise, so the
		// cast below is reached only in the counted case.
		if (!count.equals("----")) {
			int tradeCount = (Integer) map.get("count_");

			// More than one trade picks the plural label, so 1 shows the singular and 3 the
			// plural.
			if (tradeCount > 1) {
				timesText = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_times);
			} else {
				timesText = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_time);
			}
			String percentage = String
					.valueOf((Double) map.get("winRation_"));
			percentage = NumberFormats.formatPriceString(percentage, true);

			// Taiwan, China and the simplified-Chinese US variant show the count as "count + label
			// + )" with no opening space, while other markets wrap it as " (count label)".
			if (!Quadetec.isTaiwanMarket() && !Quadetec.isChinaMarket() && !Quadetec.isUsSimplifiedCnVariant()) {

				if (!Quadetec.isTrendProduct()) {

					winRatioValue.setTextColor(0xFF000000);
				} else {

					winRatioValue.setTextColor(getResources().getColor(
							AppResources.ColorRes.earlylearner_price_yellow));
					winRatioUnitText.setTextColor(0xFFFFFFFF);
				}

				if (winRatioValue.equals("----")) {
					winRatioUnitText.setText(" (" + tradeCount + " " + timesText
							+ ')');
					winRatioValue.setText(percentage);

				} else {
					winRatioUnitText.setText(" (" + tradeCount + " " + timesText
							+ ')');
					winRatioValue.setText(percentage + '%');

				}
			} else {

				if (!Quadetec.isTrendProduct()) {

					winRatioValue.setTextColor(0xFF000000);
				} else {

					winRatioValue.setTextColor(getResources().getColor(
							AppResources.ColorRes.earlylearner_price_yellow));
					winRatioUnitText.setTextColor(0xFFFFFFFF);
				}

				if (winRatioValue.equals("----")) {
					winRatioValue.setText("0");
					winRatioUnitText.setText(tradeCount + timesText + ')');

				} else {
					winRatioValue.setText(percentage + '%');
					winRatioUnitText.setText(tradeCount + timesText + ')');
				}
			}
		} else {

			if (!Quadetec.isTrendProduct()) {
				winRatioValue.setTextColor(0xFF000000);
			} else {

				winRatioValue.setTextColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_price_yellow));
				winRatioUnitText.setTextColor(0xFFFFFFFF);
			}
			// With no counted trades the ratio shows 0, and the unit text is written only when
			// that view was found in the layout.
			if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket() || Quadetec.isUsSimplifiedCnVariant()) {
				winRatioValue.setText("0");
				if (this.winRatioUnitText != null)
					winRatioUnitText.setText(timesText + ')');
			} else {
				winRatioValue.setText("0");
				if (this.winRatioUnitText != null)
					winRatioUnitText.setText(" ( 0 " + timesText + ')');
			}
		}

	}

	/**
	 * Looks up every header and summary view in rootView and sets its starting visibility; the
	 * header scroller is linked to the same list view the constructor binds later.
	 */
	private void bindViews() {
		headScroll = (ListViewHeadScroll) rootView
				.findViewById(AppResources.IdRes.linearHead);
		headScroll.setListView((ListView) rootView
				.findViewById(AppResources.IdRes.mlistview));

		functionText = (TextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_function);
		functionText.setVisibility(View.VISIBLE);

		symbolText = (TextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_symbol);
		symbolText.setVisibility(View.VISIBLE);

		qtyText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_qty);
		qtyText.setVisibility(View.VISIBLE);

		// Taiwan and China replace the quantity heading with their own string.
		if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
			final String qty_ratio = getResources().getString(
					AppResources.StringRes.stockmanage_portfolio_management_stock);
			qtyText.setText(qty_ratio);
		}

		priceAvgText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price_avg);
		priceAvgText.setVisibility(View.VISIBLE);

		proceedsText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_proceeds);
		proceedsText.setVisibility(View.VISIBLE);

		gainCashText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_gain_cash);
		gainCashText.setVisibility(View.VISIBLE);

		summaryLabel = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView1);
		gainCashValue = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView2);
		gainPercentValue = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView2_1);
		spareLabel = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView3);
		spareText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView99);
		infoText9 = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView9);
		winRatioValue = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView8);
		winRatioUnitText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView8_1);

		arrowImage = (ImageView) rootView
				.findViewById(AppResources.IdRes.arrow);

		// Outside the trend product the spare summary fields take no space in portrait (GONE) but
		// keep their space in landscape (INVISIBLE).
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getResources().getDimension(
					AppResources.DimenRes.q98_text_size);

			if (!Quadetec.isTrendProduct()) {
				spareLabel.setVisibility(View.GONE);
				spareText.setVisibility(View.GONE);
			}
		} else {

			if (!Quadetec.isTrendProduct()) {

				spareLabel.setVisibility(View.INVISIBLE);
				spareText.setVisibility(View.INVISIBLE);
			}

		}
		hintText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView4);

		// The hint stays invisible but still takes its space outside the trend product.
		if (!Quadetec.isTrendProduct()) {
			hintText.setVisibility(View.INVISIBLE);
		}

		infoText10 = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.view_textView10);

		priceProceedsLayout = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price_proceeds);
		priceProceedsLayout.setVisibility(View.VISIBLE);

		buyPriceBuyProceedsLayout = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_buyprice_buyproceeds);
		buyPriceBuyProceedsLayout.setVisibility(View.VISIBLE);

		buyPriceAvgText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_buyprice_avg);
		buyPriceAvgText.setVisibility(View.VISIBLE);

		buyProceedsText = (FontFitTextView) rootView
				.findViewById(AppResources.IdRes.stockmanage_portfolio_management_buyproceeds);
		buyProceedsText.setVisibility(View.VISIBLE);

		// The remove column is looked up in both cases so adjustLayout can size or hide it.
		if (removeEnabled) {
			removeText = (FontFitTextView) rootView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_remove);
			removeText.setVisibility(View.VISIBLE);
		} else {
			removeText = (FontFitTextView) rootView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_remove);
			removeText.setVisibility(View.GONE);
		}

		if (!Quadetec.isUsMarket()) {
			int current = getResources().getConfiguration().orientation;
		}
	}

	/**
	 * Static so other classes can read the row height without an instance.
	 */
	public static int getList_column_hight() {
		return listItemHeight;
	}

	public ListViewHeadScroll getheadScroll() {
		return headScroll;
	}

	public FontFitTextView getprice_avg() {
		return priceAvgText;
	}

	public FontFitTextView getbuyprice_avg() {
		return buyPriceAvgText;
	}

	public PerformanceAdapter getListAdapter_Long() {
		return longAdapter;
	}

	public PerformanceAdapter getListAdapter_Short() {
		return shortAdapter;
	}

	/**
	 * Handles both tab buttons. Each click sets the header labels, the activity's mode, currentTab
	 * and tabIndex, and loads the tab's rows only if that tab has not been loaded yet. It then
	 * builds a new adapter over the rows and re-applies the tab's statistics. Because
	 * loadSummaryRows runs only on a first load, later clicks show the stored rows and map
	 * unchanged.
	 */
	private class TabClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {

			String buttontext = "";
			int id = view.getId();

			if (id == AppResources.IdRes.bt_more) {

				buttontext = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_price_avg);
				String cost_temp = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_cost_avg);
				priceAvgText.setText(buttontext);
				buyPriceAvgText.setText(cost_temp);

				// currentTab must be set before loadSummaryRows, since setBottomStasticalData
				// passes currentTab to computeRemainder.
				StockManage_performance_managementV2.mode = Transaction.PositionType.Long;
				currentTab = StockManage_performance_managementV2.mode.toCode();
				tabIndex = 1;
				if (!longLoaded) {
					longRows = loadSummaryRows(context, currentTab);
				}
				longAdapter = new PerformanceAdapter(
						context,
						longRows,
						listView,
						headScroll);
				listView.setAdapter(longAdapter);
				// Applied again after a first load, because loadSummaryRows has already shown the
				// same map once while computing.
				setBottomStasticalData(longStats);
				longLoaded = true;
			} else if (id == AppResources.IdRes.bt_zero) {
				buttontext = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_coverprice_avg);
				String cost_temp = getResources()
						.getString(
								AppResources.StringRes.stockmanage_portfolio_management_shortprice_avg);
				// The short tab's longer labels are forced onto one line; the long branch does not
				// change this setting.
				priceAvgText.setSingleLine(true);
				buyPriceAvgText.setSingleLine(true);
				priceAvgText.setText(buttontext);
				buyPriceAvgText.setText(cost_temp);

				StockManage_performance_managementV2.mode = Transaction.PositionType.Short;
				currentTab = StockManage_performance_managementV2.mode.toCode();
				tabIndex = 2;
				if (!shortLoaded) {
					shortRows = loadSummaryRows(context, currentTab);
				}
				shortAdapter = new PerformanceAdapter(
						context,
						shortRows,
						listView,
						headScroll);
				listView.setAdapter(shortAdapter);
				setBottomStasticalData(shortStats);
				shortLoaded = true;
			}
			// Updates the selected states to match the tab just chosen; a click on any other id
			// leaves the current tab unchanged.
			setButton(currentTab);
		}
	}
}
