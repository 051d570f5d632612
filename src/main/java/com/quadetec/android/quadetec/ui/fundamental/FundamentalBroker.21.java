package com.quadetec.android.quadetec.ui.fundamental;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.MarketInfo;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * LinearLayout whose HeadListAdapter builds the Three_Corps and Loan_Trading rows from the row
 * lists and the static period flags held here.
 */
public class FundamentalBroker extends LinearLayout {

	/**
	 * Static, so every instance sees the same selection.
	 */
	public static String selectedCode;
	public static String selectedBrokerCode;
	/**
	 * Static and shared by every instance. dayCount sets how many newest rows the accumulated row
	 * at position 5 covers when hasDateFilter is false. isCurrentPeriod chooses the per-day
	 * layouts over the accumulated ones in getView.
	 */
	static int dayCount = 10;
	static boolean hasDateFilter = true;
	static boolean isCurrentPeriod = true;
	int firstDate;
	BrokerTab currentTab;
	BrokerAdapter brokerAdapter;
	ListViewHeadScroll headScroll;
	ListViewHeadScroll corpHeadScroll;
	ListViewHeadScroll brokerListHead;
	TextView branchNameText;
	CommodityRepository stockInfo;
	BranchAdapter branchAdapter;
	BranchListAdapter brokerListAdapter;
	FinancialStatements brokerData;
	int rowCount;
	String keyword = "";
	String currentBrokerKey = null;
	ArrayList<BrokerBranchCache.BranchEntry> items = new ArrayList<BrokerBranchCache.BranchEntry>();
	/**
	 * Row height in pixels, overwritten on every inflation in getView: one list-item height for
	 * per-day layouts, twice that for accumulated ones.
	 */
	private int itemHeight;
	private boolean scrolling;
	/**
	 * summaryRows is read newest first and accountRows oldest first. futureRows keeps each
	 * period's end at a lower index than its start.
	 */
	private List<BrokerSummary> summaryRows;
	private List<FinancialStatements.LoanData.FundamentalSummary> accountRows;
	private List<BrokerRecord> futureRows;
	private View.OnClickListener itemClickListener;
	private BrokerData.BrokerCallback chartHelper;
	Context context;

	private class RadioItemHolder {
		TextView titleText;
		TextView valueText;
		RadioButton radioButton;
		int position;
	}

	/**
	 * The record's ratio is a fraction, so 0.0125 is scaled to 1.25 before percent formatting.
	 */
	private class DailyRatioRow {
		String date;
		String ratio;
		String label;

		public DailyRatioRow(FinancialStatements.DayRecord record, String label) {
			date = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.M_D);
			ratio = PriceFormatter.formatPercent(record.getRatio() * 100.0F, true, false);
			this.label = label;
		}

		/**
		 * Takes text that is already formatted; nothing is converted.
		 */
		public DailyRatioRow(String date, String label, String ratio) {
			this.date = date;
			this.label = label;
			this.ratio = ratio;
		}
	}

	private class MonthlyRatioRow {
		String month;
		String date;
		String firstRatio;
		String secondRatio;

		/**
		 * Month and day both come from the same record date. Both ratios are fractions scaled by
		 * 100, as in the daily row.
		 */
		public MonthlyRatioRow(FinancialStatements.RatioRecord record) {
			month = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.YYYY_MM);
			date = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.M_D);
			firstRatio = PriceFormatter.formatPercent(record.getFirstRatio() * 100.0F, true, false);
			secondRatio = PriceFormatter.formatPercent(record.getSecondRatio() * 100.0F, true, false);
		}
	}

	private class MonthlyAmountRow {
		String month;
		String amount;
		String ratio;

		/**
		 * The amount is formatted with the outer stockInfo, so that field must be set before a row
		 * is built.
		 */
		public MonthlyAmountRow(FinancialStatements.DayRecord record) {
			month = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.YYYY_MM);
			amount = PriceFormatter.formatPrice(FundamentalBroker.this.stockInfo, record.getAmount());
			ratio = PriceFormatter.formatPercent(record.getRatio() * 100.0F, true, false);
		}
	}

	/**
	 * One holder type serves all four row layouts. Each layout fills only the cells it looks up
	 * and the rest stay null, so binding code must touch only the cells its own layout set.
	 */
	class HeaderHolder {
		TextView titleView;
		TextView firstView;
		TextView changeView;
		FontFitTextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11,
		cell12, cell13;
		ListViewHeadScroll headScroll;
		GridViewButton gridButton;
		ListViewItemScroll itemScroll;
		int position;
	}

	/**
	 * count is used as a packed date key when rows are bound. first, second and third may each be
	 * null, and a null group shows "----".
	 */
	private static class BrokerRecord {
		int count;
		FinancialStatements.Amount first;
		FinancialStatements.Amount second;
		FinancialStatements.Amount third;
	}

	/**
	 * date is a packed date key. Any of first, second, third and detail may be null, and a null
	 * one shows "----".
	 */
	private static class BrokerSummary {
		int date;
		FinancialStatements.FundamentalRecord first;
		FinancialStatements.FundamentalRecord second;
		FinancialStatements.FundamentalRecord third;
		FinancialStatements.DayRecord detail;
	}

	/**
	 * getView binds only Three_Corps and Loan_Trading. Any other tab gets the accumulated
	 * three-corps layout, and the default case leaves it unbound.
	 */
	public static enum BrokerTab {
		Corp_and_Board_Ration,
		Board_Holding,
		Board_Pledge,
		Today_Store,
		Three_Corps,
		Loan_Trading,
		Broker_Buy_Sell,
		Broker_INOUT,
		BrokerBranch_INOUT,
		Main_Analysis,
		Main_Price
	}

	/**
	 * Builds the rows for the current tab and period. The four holders are adapter fields, not
	 * locals. The binding after the inflation step writes through whichever holder matches the tab
	 * and period, so each path must assign that holder first.
	 */
	private class HeadListAdapter extends BaseAdapter {

		HeaderHolder headerOne;
		HeaderHolder headerTwo;
		HeaderHolder cornHolder;
		HeaderHolder cornAccHolder;
		/**
		 * These sizes are recomputed from the display width on every inflation.
		 */
		private int contentWidth;
		private int labelWidth;
		private int columnWidth;
		/**
		 * tab and enabled record the tab and period of the layout last inflated. A convertView is
		 * reused only while they match currentTab and isCurrentPeriod; otherwise a fresh layout is
		 * inflated.
		 */
		private BrokerTab tab;
		private boolean enabled = true;
		private LayoutInflater inflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// Recycled row: the matching holder is reloaded from the view's tag so the binding
			// below writes into this view and not into the one last inflated. Tabs other than
			// Loan_Trading and Three_Corps reload nothing.
			if (convertView != null && tab == currentTab && enabled == isCurrentPeriod) {
				if (currentTab == BrokerTab.Loan_Trading) {
					if (isCurrentPeriod) {
						headerOne = (HeaderHolder) convertView.getTag();
					} else {
						headerTwo = (HeaderHolder) convertView.getTag();
					}
				} else if (currentTab == BrokerTab.Three_Corps) {
					if (isCurrentPeriod) {
						cornHolder = (HeaderHolder) convertView.getTag();
					} else {
						cornAccHolder = (HeaderHolder) convertView.getTag();
					}
				}
				rowView = convertView;
			} else if (currentTab == BrokerTab.Loan_Trading && isCurrentPeriod) {
				if (Quadetec.isTrendProduct()) {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6_trendpower, null);
				} else {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6, null);
				}
				// context must be an Activity; the cast throws otherwise.
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				headerOne = new HeaderHolder();
				headerOne.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview01);
				headerOne.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview02);
				headerOne.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview03);
				headerOne.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview04);
				headerOne.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview05);
				headerOne.cell6 = (FontFitTextView) rowView.findViewById(R.id.fa_textview06);
				headerOne.cell7 = (FontFitTextView) rowView.findViewById(R.id.fa_textview07);
				headerOne.cell8 = (FontFitTextView) rowView.findViewById(R.id.fa_textview08);
				headerOne.cell9 = (FontFitTextView) rowView.findViewById(R.id.fa_textview09);
				headerOne.cell10 = (FontFitTextView) rowView.findViewById(R.id.fa_textview10);
				headerOne.cell11 = (FontFitTextView) rowView.findViewById(R.id.fa_textview11);
				headerOne.cell12 = (FontFitTextView) rowView.findViewById(R.id.fa_textview12);
				headerOne.cell13 = (FontFitTextView) rowView.findViewById(R.id.fa_textview13);
				// Per-day layout: a fixed label three text sizes wide, then columns each a third
				// of what is left. Example: a 1080 px screen with 40 px text gives a 120 px label
				// and 320 px columns, so thirteen cells reach well past the screen width.
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = (int) (getResources().getDimension(R.dimen.q98_text_size) * 3.0F);
				columnWidth = (contentWidth - labelWidth) / 3;
				itemHeight = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
				headerOne.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				headerOne.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell6.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell7.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell8.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell9.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell10.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell11.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell12.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell13.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				// The trend layout hides the date label. The other layout gets its head scroll
				// view sized to one row height.
				if (Quadetec.isTrendProduct()) {
					headerOne.cell1.setVisibility(View.GONE);
				} else {
					headerOne.headScroll = (ListViewHeadScroll) rowView.findViewById(R.id.listHead);
					headerOne.headScroll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				}
				// For the two index names compared here, cells 4 and 7 are hidden. Any other name
				// shows cells 4 and 7 to 9.
				if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
					headerOne.cell4.setVisibility(View.VISIBLE);
					headerOne.cell7.setVisibility(View.VISIBLE);
					headerOne.cell8.setVisibility(View.VISIBLE);
					headerOne.cell9.setVisibility(View.VISIBLE);
				} else {
					headerOne.cell4.setVisibility(View.GONE);
					headerOne.cell7.setVisibility(View.GONE);
				}
				// Cells 10 to 13 appear only for futures, whose binding puts the second group into
				// 8 to 10 and the totals into 11 to 13.
				if (stockInfo.getMarket() == MarketInfo.SecurityType.Future) {
					headerOne.cell8.setVisibility(View.VISIBLE);
					headerOne.cell9.setVisibility(View.VISIBLE);
					headerOne.cell10.setVisibility(View.VISIBLE);
					headerOne.cell11.setVisibility(View.VISIBLE);
					headerOne.cell12.setVisibility(View.VISIBLE);
					headerOne.cell13.setVisibility(View.VISIBLE);
				} else {
					headerOne.cell10.setVisibility(View.GONE);
					headerOne.cell11.setVisibility(View.GONE);
					headerOne.cell12.setVisibility(View.GONE);
					headerOne.cell13.setVisibility(View.GONE);
				}
				// The holder rides on the view's tag so a recycled row can get it back.
				rowView.setTag(headerOne);
			} else if (currentTab == BrokerTab.Loan_Trading && !isCurrentPeriod) {
				if (Quadetec.isTrendProduct()) {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6_acc_trendpower, null);
				} else {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6_acc, null);
				}
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				headerTwo = new HeaderHolder();
				headerTwo.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview1);
				headerTwo.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview2);
				headerTwo.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview3);
				headerTwo.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview4);
				headerTwo.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview5);
				// Futures rows in this layout bind only cells 1 to 5. cell6 is looked up, and
				// later sized, only for other markets, and it stays null for futures.
				if (stockInfo.getMarket() != MarketInfo.SecurityType.Future) {
					headerTwo.cell6 = (FontFitTextView) rowView.findViewById(R.id.fa_textview6);
				}
				// Accumulated layout: the label takes a third of the width, two columns share the
				// rest, and the row height is doubled. Example: 1080 px gives a 360 px label and
				// 360 px columns.
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
				columnWidth = (contentWidth - labelWidth) / 2;
				itemHeight = (int) (getResources().getDimension(R.dimen.q98_listview_item_height) * 2.0F);
				headerTwo.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				headerTwo.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerTwo.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerTwo.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerTwo.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				if (Quadetec.isTrendProduct()) {
					headerTwo.cell1.setVisibility(View.GONE);
				} else {
					headerTwo.headScroll = (ListViewHeadScroll) rowView.findViewById(R.id.listHead2);
					headerTwo.headScroll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				}
				if (stockInfo.getMarket() != MarketInfo.SecurityType.Future) {
					headerTwo.cell6.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				}
				rowView.setTag(headerTwo);
			} else if (currentTab == BrokerTab.Three_Corps && isCurrentPeriod) {
				rowView = inflater.inflate(R.layout.fa_listitem_2_5, null);
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				cornHolder = new HeaderHolder();
				cornHolder.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview01);
				cornHolder.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview02);
				cornHolder.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview03);
				cornHolder.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview04);
				cornHolder.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview05);
				cornHolder.cell6 = (FontFitTextView) rowView.findViewById(R.id.fa_textview06);
				cornHolder.cell7 = (FontFitTextView) rowView.findViewById(R.id.fa_textview07);
				cornHolder.cell8 = (FontFitTextView) rowView.findViewById(R.id.fa_textview08);
				cornHolder.cell9 = (FontFitTextView) rowView.findViewById(R.id.fa_textview09);
				cornHolder.cell10 = (FontFitTextView) rowView.findViewById(R.id.fa_textview10);
				cornHolder.cell11 = (FontFitTextView) rowView.findViewById(R.id.fa_textview11);
				cornHolder.cell12 = (FontFitTextView) rowView.findViewById(R.id.fa_textview12);
				cornHolder.cell13 = (FontFitTextView) rowView.findViewById(R.id.fa_textview13);
				cornHolder.itemScroll = (ListViewItemScroll) rowView.findViewById(R.id.linear_item_scroll);
				// Both item-scroll listeners set the shared scrolling flag on state 0 and clear it
				// on state 2. Other states leave it unchanged.
				cornHolder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

					@Override
					public void onScrollStateChanged(ListViewItemScroll itemScroll, int scrollState) {
						if (scrollState == 0) {
							scrolling = true;
						} else if (scrollState == 2) {
							scrolling = false;
						}
					}

					@Override
					public void onScrollEnd() {
					}

					@Override
					public void onScrolled(int l, int t, int oldl, int oldt) {
					}
				});
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = (int) (getResources().getDimension(R.dimen.q98_text_size) * 3.0F);
				columnWidth = (contentWidth - labelWidth) / 3;
				itemHeight = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
				cornHolder.itemScroll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				cornHolder.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				cornHolder.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell6.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell7.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell8.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell9.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell10.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell11.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell12.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell13.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				// For the two index names, cells 6 and 7 are hidden. Any other name shows cells 6
				// to 9.
				if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
					cornHolder.cell6.setVisibility(View.VISIBLE);
					cornHolder.cell7.setVisibility(View.VISIBLE);
					cornHolder.cell8.setVisibility(View.VISIBLE);
					cornHolder.cell9.setVisibility(View.VISIBLE);
				} else {
					cornHolder.cell6.setVisibility(View.GONE);
					cornHolder.cell7.setVisibility(View.GONE);
				}
				if (stockInfo.getMarket() == MarketInfo.SecurityType.Future) {
					cornHolder.cell8.setVisibility(View.VISIBLE);
					cornHolder.cell9.setVisibility(View.VISIBLE);
					cornHolder.cell10.setVisibility(View.VISIBLE);
					cornHolder.cell11.setVisibility(View.VISIBLE);
					cornHolder.cell12.setVisibility(View.VISIBLE);
					cornHolder.cell13.setVisibility(View.VISIBLE);
				} else {
					cornHolder.cell10.setVisibility(View.GONE);
					cornHolder.cell11.setVisibility(View.GONE);
					cornHolder.cell12.setVisibility(View.GONE);
					cornHolder.cell13.setVisibility(View.GONE);
				}
				// Trend binding writes amount and ratio together into cell6, so that cell takes
				// 1.5 columns and cell7 is hidden.
				if (Quadetec.isTrendProduct()) {
					cornHolder.cell6.getLayoutParams().width = (int) (1.5 * columnWidth);
					cornHolder.cell7.setVisibility(View.GONE);
				}
				rowView.setTag(cornHolder);
			} else {
				rowView = inflater.inflate(R.layout.fa_listitem_2_5_acc, null);
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				cornAccHolder = new HeaderHolder();
				cornAccHolder.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview1);
				cornAccHolder.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview2);
				cornAccHolder.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview3);
				cornAccHolder.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview4);
				cornAccHolder.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview5);
				cornAccHolder.itemScroll = (ListViewItemScroll) rowView.findViewById(R.id.linear_item_scroll);
				cornAccHolder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

					@Override
					public void onScrollStateChanged(ListViewItemScroll itemScroll, int scrollState) {
						if (scrollState == 0) {
							scrolling = true;
						} else if (scrollState == 2) {
							scrolling = false;
						}
					}

					@Override
					public void onScrollEnd() {
					}

					@Override
					public void onScrolled(int l, int t, int oldl, int oldt) {
					}
				});
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
				columnWidth = (contentWidth - labelWidth) / 2;
				itemHeight = (int) (getResources().getDimension(R.dimen.q98_listview_item_height) * 2.0F);
				cornAccHolder.itemScroll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				cornAccHolder.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				cornAccHolder.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornAccHolder.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornAccHolder.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornAccHolder.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				rowView.setTag(cornAccHolder);
			}

			// Shared accumulator for the accumulated branches, which add to it from zero on each
			// call. The per-day branches never change it, so where they use it as a fallback it is
			// still 0.
			float firstSum = 0.0F;
			switch (currentTab) {
				case Three_Corps: {
					if (isCurrentPeriod) {
						if (stockInfo.getMarket() == MarketInfo.SecurityType.Future) {
							// Column order is first (cells 2 to 4), third (5 to 7), then second (8
							// to 10), each as buy, sell and net. A null group shows a black
							// "----".
							FinancialStatements.Amount second = futureRows.get(position).second;
							FinancialStatements.Amount first = futureRows.get(position).first;
							FinancialStatements.Amount third = futureRows.get(position).third;
							cornHolder.cell1.setText(PriceFormatter.formatDate(futureRows.get(position).count, PriceFormatter.DateFormat.M_D));
							if (futureRows.get(position).first != null) {
								cornHolder.cell2.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyAmount()));
								cornHolder.cell3.setText(PriceFormatter.formatPrice(stockInfo, first.getSellAmount()));
								cornHolder.cell4.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyAmount() - first.getSellAmount()));
								cornHolder.cell2.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell3.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(first.getBuyAmount() - first.getSellAmount(), cornHolder.cell4);
							} else {
								cornHolder.cell2.setText("----");
								cornHolder.cell3.setText("----");
								cornHolder.cell4.setText("----");
								cornHolder.cell2.setTextColor(Color.BLACK);
								cornHolder.cell3.setTextColor(Color.BLACK);
								cornHolder.cell4.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).third != null) {
								cornHolder.cell5.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyAmount()));
								cornHolder.cell6.setText(PriceFormatter.formatPrice(stockInfo, third.getSellAmount()));
								cornHolder.cell7.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyAmount() - third.getSellAmount()));
								cornHolder.cell5.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell6.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(third.getBuyAmount() - third.getSellAmount(), cornHolder.cell7);
							} else {
								cornHolder.cell5.setText("----");
								cornHolder.cell6.setText("----");
								cornHolder.cell7.setText("----");
								cornHolder.cell5.setTextColor(Color.BLACK);
								cornHolder.cell6.setTextColor(Color.BLACK);
								cornHolder.cell7.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).second != null) {
								cornHolder.cell8.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyAmount()));
								cornHolder.cell9.setText(PriceFormatter.formatPrice(stockInfo, second.getSellAmount()));
								cornHolder.cell10.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyAmount() - second.getSellAmount()));
								cornHolder.cell8.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell9.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(second.getBuyAmount() - second.getSellAmount(), cornHolder.cell10);
							} else {
								cornHolder.cell8.setText("----");
								cornHolder.cell9.setText("----");
								cornHolder.cell10.setText("----");
								cornHolder.cell8.setTextColor(Color.BLACK);
								cornHolder.cell9.setTextColor(Color.BLACK);
								cornHolder.cell10.setTextColor(Color.BLACK);
							}
							// Totals in cells 11 to 13 count a missing group as zero. Only when
							// all three are null do they show "----".
							if (first == null && second == null && third == null) {
								cornHolder.cell11.setText("----");
								cornHolder.cell12.setText("----");
								cornHolder.cell13.setText("----");
								cornHolder.cell11.setTextColor(Color.BLACK);
								cornHolder.cell12.setTextColor(Color.BLACK);
								cornHolder.cell13.setTextColor(Color.BLACK);
							} else {
								float firstBuy = first != null ? first.getBuyAmount() : 0.0F;
								float secondBuy = second != null ? second.getBuyAmount() : 0.0F;
								float thirdBuy = third != null ? third.getBuyAmount() : 0.0F;
								float firstSell = first != null ? first.getSellAmount() : 0.0F;
								float secondSell = second != null ? second.getSellAmount() : 0.0F;
								// firstSum is still 0 here, so a missing third group adds nothing
								// to the sell total.
								float thirdSell = third != null ? third.getSellAmount() : firstSum;
								float buyTotal = firstBuy + secondBuy + thirdBuy;
								cornHolder.cell11.setText(PriceFormatter.formatPrice(stockInfo, buyTotal));
								float sellTotal = firstSell + secondSell + thirdSell;
								cornHolder.cell12.setText(PriceFormatter.formatPrice(stockInfo, sellTotal));
								double netTotal = buyTotal - sellTotal;
								cornHolder.cell13.setText(PriceFormatter.formatPrice(stockInfo, netTotal));
								cornHolder.cell11.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell12.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(netTotal, cornHolder.cell13);
							}
						} else {
							FinancialStatements.FundamentalRecord first = summaryRows.get(position).first;
							FinancialStatements.FundamentalRecord second = summaryRows.get(position).second;
							FinancialStatements.FundamentalRecord third = summaryRows.get(position).third;
							cornHolder.cell1.setText(PriceFormatter.formatDate(summaryRows.get(position).date, PriceFormatter.DateFormat.M_D));
							if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
								// A null first value gives no sign for cells 6 and 7, so the scan
								// takes the next row down that has one. Example: if rows 3 and 4
								// lack it and row 5 has a negative value, row 3 is coloured as
								// negative. Reaching the end of the list leaves the neutral
								// colour.
								if (first == null) {
									cornHolder.cell2.setText("----");
									cornHolder.cell2.setTextColor(Color.BLACK);
									// colour the holding columns by the next row that has a value
									FinancialStatements.FundamentalRecord nextFirst = null;
									int offset = 1;
									while (nextFirst == null) {
										int nextIndex = position + offset;
										if (nextIndex >= summaryRows.size()) {
											break;
										}
										nextFirst = summaryRows.get(nextIndex).first;
										offset++;
									}
									if (nextFirst != null) {
										ColorPalette.setTextColorByChange(nextFirst.getValue(), cornHolder.cell6);
										ColorPalette.setTextColorByChange(nextFirst.getValue(), cornHolder.cell7);
									} else {
										cornHolder.cell6.setTextColor(ColorPalette.neutralColorAlt);
										cornHolder.cell7.setTextColor(ColorPalette.neutralColorAlt);
									}
								} else {
									cornHolder.cell2.setText(PriceFormatter.formatAmount(stockInfo, first.getValue(), true));
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell2);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell6);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell7);
								}
								// second goes into cell4 and third into cell3, so the column order
								// is first, third, second, then the total in cell5.
								if (second != null) {
									cornHolder.cell4.setText(PriceFormatter.formatAmount(stockInfo, second.getValue(), true));
									ColorPalette.setTextColorByChange(second.getValue(), cornHolder.cell4);
								} else {
									cornHolder.cell4.setText("----");
									cornHolder.cell4.setTextColor(Color.BLACK);
								}
								if (third != null) {
									cornHolder.cell3.setText(PriceFormatter.formatAmount(stockInfo, third.getValue(), true));
									ColorPalette.setTextColorByChange(third.getValue(), cornHolder.cell3);
								} else {
									cornHolder.cell3.setText("----");
									cornHolder.cell3.setTextColor(Color.BLACK);
								}
								// When all three are null the total shows "----". With at least
								// one present, the missing ones count as zero, and the total's
								// sign recolours cells 5 to 7, overriding the first value's colour
								// on 6 and 7.
								if (first == null && second == null && third == null) {
									cornHolder.cell5.setText("----");
									if (!Quadetec.isTrendProduct()) {
										cornHolder.cell5.setTextColor(Color.BLACK);
										cornHolder.cell6.setTextColor(Color.BLACK);
										cornHolder.cell7.setTextColor(Color.BLACK);
									}
								} else {
									float firstValue = first != null ? first.getValue() : 0.0F;
									float secondValue = second != null ? second.getValue() : 0.0F;
									// Same fallback as the futures branch: firstSum is 0 at this
									// point, so a missing third value adds nothing.
									float thirdValue = third != null ? third.getValue() : firstSum;
									double total = firstValue + secondValue + thirdValue;
									cornHolder.cell5.setText(PriceFormatter.formatAmount(stockInfo, total, true));
									ColorPalette.setTextColorByChange(total, cornHolder.cell5);
									ColorPalette.setTextColorByChange(total, cornHolder.cell6);
									ColorPalette.setTextColorByChange(total, cornHolder.cell7);
								}
							} else {
								// Index names show values truncated toward zero to two decimals in
								// units of 1E08. 123,456,789 becomes "+1.23" and -123,456,789
								// becomes "-1.23". Only positive values get a "+". Zero goes
								// through String.valueOf and prints "0.0".
								if (first != null) {
									if (first.getValue() > 0.0F) {
										cornHolder.cell2.setText("+" + String.valueOf(Math.floor(first.getValue() / 1E06F) / 100.0));
									} else {
										cornHolder.cell2.setText(String.valueOf(Math.ceil(first.getValue() / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell2);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell6);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell7);
								} else {
									cornHolder.cell2.setText("----");
									cornHolder.cell2.setTextColor(Color.BLACK);
								}
								if (second != null) {
									if (second.getValue() > 0.0F) {
										cornHolder.cell4.setText("+" + String.valueOf(Math.floor(second.getValue() / 1E06F) / 100.0));
									} else {
										cornHolder.cell4.setText(String.valueOf(Math.ceil(second.getValue() / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(second.getValue(), cornHolder.cell4);
								} else {
									cornHolder.cell4.setText("----");
									cornHolder.cell4.setTextColor(Color.BLACK);
								}
								if (third != null) {
									if (third.getValue() > 0.0F) {
										cornHolder.cell3.setText("+" + String.valueOf(Math.floor(third.getValue() / 1E06F) / 100.0));
									} else {
										cornHolder.cell3.setText(String.valueOf(Math.ceil(third.getValue() / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(third.getValue(), cornHolder.cell3);
								} else {
									cornHolder.cell3.setText("----");
									cornHolder.cell3.setTextColor(Color.BLACK);
								}
								if (first == null && second == null && third == null) {
									cornHolder.cell5.setText("----");
									if (!Quadetec.isTrendProduct()) {
										cornHolder.cell5.setTextColor(Color.BLACK);
									}
								} else {
									// The total is summed from the raw values and truncated once,
									// unlike the accumulated index rows, which truncate each day
									// before adding.
									float total = (first != null ? first.getValue() : 0.0F) + (second != null ? second.getValue() : 0.0F)
											+ (third != null ? third.getValue() : 0.0F);
									if (total > 0.0F) {
										cornHolder.cell5.setText("+" + String.valueOf(Math.floor(total / 1E06F) / 100.0));
									} else {
										cornHolder.cell5.setText(String.valueOf(Math.ceil(total / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(total, cornHolder.cell5);
								}
							}
							// detail fills cells 6 and 7 with amount and ratio. The trend layout
							// joins both into cell6 as "amount (ratio)".
							FinancialStatements.DayRecord detail = summaryRows.get(position).detail;
							if (detail != null) {
								if (!Quadetec.isTrendProduct()) {
									cornHolder.cell6.setText(PriceFormatter.formatPrice(stockInfo, detail.getAmount()));
									cornHolder.cell7.setText(PriceFormatter.formatPercent(detail.getRatio() * 100.0F, true, false));
								} else {
									String amountText = PriceFormatter.formatPrice(stockInfo, detail.getAmount());
									String ratioText = PriceFormatter.formatPercent(detail.getRatio() * 100.0F, true, false);
									cornHolder.cell6.setText(amountText + " (" + ratioText + ")");
								}
							} else {
								cornHolder.cell6.setText("----");
								cornHolder.cell7.setText("----");
								if (!Quadetec.isTrendProduct()) {
									cornHolder.cell6.setTextColor(Color.BLACK);
									cornHolder.cell7.setTextColor(Color.BLACK);
								}
							}
						}
						// This runs after all colouring, so the trend layout ends with white text
						// in cells 1 to 4 and 6. cell5 keeps its sign colour.
						if (Quadetec.isTrendProduct()) {
							cornHolder.cell1.setTextColor(Color.WHITE);
							cornHolder.cell2.setTextColor(Color.WHITE);
							cornHolder.cell3.setTextColor(Color.WHITE);
							cornHolder.cell4.setTextColor(Color.WHITE);
							cornHolder.cell6.setTextColor(Color.WHITE);
						}
					} else if (stockInfo.getMarket() == MarketInfo.SecurityType.Future) {
						// Position picks the period. Positions 0 to 2 use week bounds, 3 and 4
						// month bounds, and 5 the raw dates of its rows. The starts for 0 to 4 are
						// snapped to the week or month start, and 1, 2 and 4 also snap the end to
						// the week or month end.
						Calendar calendar = Calendar.getInstance();
						int endIndex;
						int startIndex;
						switch (position) {
							case 0: {
								int start = findRowIndex('S', 0);
								int end = findRowIndex('E', 0);
								// Dates are packed ints. Bits 9 and up hold the year minus 1960,
								// bits 5 to 8 the month, and bits 0 to 4 the day. The month is
								// decremented before masking, which works because the year bits
								// only add multiples of 16, and Calendar wants a 0-based month.
								// Example: year field 55, month 3 and day 10 pack to 55·512 + 3·32
								// + 10 = 28266. Unpacking gives year 1960 + 55, Calendar month 2
								// and day 10. Only the date fields are set, so the time of day
								// stays at the current time.
								calendar.set((futureRows.get(start).count >> 9) + 1960,
										(futureRows.get(start).count >> 5) - 1 & 0xf,
										futureRows.get(start).count & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(end).count, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_10) + startText + "~" + endText);
								startIndex = start;
								endIndex = end;
								break;
							}
							case 1: {
								startIndex = findRowIndex('S', 1);
								endIndex = findRowIndex('E', 1);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).count >> 9) + 1960,
										(futureRows.get(endIndex).count >> 5) - 1 & 0xf,
										futureRows.get(endIndex).count & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_11) + startText + "~" + endText);
								break;
							}
							case 2: {
								startIndex = findRowIndex('S', 2);
								endIndex = findRowIndex('E', 2);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).count >> 9) + 1960,
										(futureRows.get(endIndex).count >> 5) - 1 & 0xf,
										futureRows.get(endIndex).count & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_12) + startText + "~" + endText);
								break;
							}
							case 3: {
								startIndex = findRowIndex('S', 3);
								endIndex = findRowIndex('E', 3);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).count, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_13) + startText + "~" + endText);
								break;
							}
							case 4: {
								startIndex = findRowIndex('S', 4);
								endIndex = findRowIndex('E', 4);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).count >> 9) + 1960,
										(futureRows.get(endIndex).count >> 5) - 1 & 0xf,
										futureRows.get(endIndex).count & 0x1f);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_14) + startText + "~" + endText);
								break;
							}
							case 5: {
								startIndex = findRowIndex('S', 5);
								endIndex = findRowIndex('E', 5);
								String startText = PriceFormatter.formatDate(futureRows.get(startIndex).count, PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).count, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_15) + startText + "~" + endText);
								break;
							}
							default:
								endIndex = 0;
								startIndex = 0;
								break;
						}
						float secondSum = 0.0F;
						float thirdSum = 0.0F;
						// The sum walks from endIndex up to startIndex inclusive, so futureRows
						// holds the period's end at the lower index. Positions past 5 set both
						// indices to 0 and so sum row 0 alone.
						for (int index = endIndex; index <= startIndex; index++) {
							if (futureRows.get(index).first != null) {
								firstSum += futureRows.get(index).first.getBuyAmount() - futureRows.get(index).first.getSellAmount();
							}
							if (futureRows.get(index).second != null) {
								secondSum += futureRows.get(index).second.getBuyAmount() - futureRows.get(index).second.getSellAmount();
							}
							if (futureRows.get(index).third != null) {
								thirdSum += futureRows.get(index).third.getBuyAmount() - futureRows.get(index).third.getSellAmount();
							}
						}
						float totalSum = firstSum + secondSum + thirdSum;
						double firstValue = firstSum;
						cornAccHolder.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstValue, true));
						double secondValue = secondSum;
						cornAccHolder.cell3.setText(PriceFormatter.formatAmount(stockInfo, secondValue, true));
						double thirdValue = thirdSum;
						cornAccHolder.cell4.setText(PriceFormatter.formatAmount(stockInfo, thirdValue, true));
						double totalValue = totalSum;
						cornAccHolder.cell5.setText(PriceFormatter.formatAmount(stockInfo, totalValue, true));
						ColorPalette.setTextColorByChange(firstValue, cornAccHolder.cell2);
						ColorPalette.setTextColorByChange(secondValue, cornAccHolder.cell3);
						ColorPalette.setTextColorByChange(thirdValue, cornAccHolder.cell4);
						ColorPalette.setTextColorByChange(totalValue, cornAccHolder.cell5);
					} else {
						// Here findDateIndex returns packed date keys. They go straight into
						// calendar.set, the labels and the date comparisons below.
						Calendar calendar = Calendar.getInstance();
						int endDate;
						int startDate;
						int periodEnd;
						switch (position) {
							case 0: {
								int start = findDateIndex('S', 0);
								int end = findDateIndex('E', 0);
								calendar.set((start >> 9) + 1960, (start >> 5) - 1 & 0xf, start & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(end, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_10) + startText + "~" + endText);
								startDate = start;
								endDate = end;
								break;
							}
							// Cases 1, 2 and 4 take only a start date and derive the end as that
							// date's week or month end.
							case 1: {
								startDate = findDateIndex('S', 1);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								periodEnd = weekEndKey(calendar.getTime(), 0);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_11) + startText + "~" + endText);
								endDate = periodEnd;
								break;
							}
							case 2: {
								startDate = findDateIndex('S', 2);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								periodEnd = weekEndKey(calendar.getTime(), 0);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_12) + startText + "~" + endText);
								endDate = periodEnd;
								break;
							}
							case 3: {
								startDate = findDateIndex('S', 3);
								endDate = findDateIndex('E', 3);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_13) + startText + "~" + endText);
								break;
							}
							case 4: {
								startDate = findDateIndex('S', 4);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								periodEnd = monthEndKey(calendar.getTime(), 0);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_14) + startText + "~" + endText);
								endDate = periodEnd;
								break;
							}
							case 5: {
								// Without the date filter, the range starts at the dayCount-th row
								// of summaryRows (index 9 with the default of 10) and ends at the
								// period-0 end. summaryRows must then hold at least dayCount rows,
								// or get throws.
								if (hasDateFilter) {
									startDate = findDateIndex('S', 5);
									endDate = findDateIndex('E', 5);
									String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
									String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
									cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
									break;
								}
								startDate = summaryRows.get(dayCount - 1).date;
								endDate = findDateIndex('E', 0);
								String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
								break;
							}
							default:
								endDate = 0;
								startDate = 0;
								break;
						}
						float secondSum;
						float thirdSum;
						float totalSum;
						if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
							secondSum = 0.0F;
							thirdSum = 0.0F;
							// summaryRows is read newest first. Rows after endDate are skipped,
							// and the loop stops at the first row before startDate. Packed keys
							// compare in date order because the year sits in the highest bits.
							for (int index = 0; index < summaryRows.size(); index++) {
								if (summaryRows.get(index).date <= endDate) {
									if (summaryRows.get(index).date < startDate) {
										break;
									}
									if (summaryRows.get(index).first != null) {
										firstSum += summaryRows.get(index).first.getValue();
									}
									if (summaryRows.get(index).second != null) {
										secondSum += summaryRows.get(index).second.getValue();
									}
									if (summaryRows.get(index).third != null) {
										thirdSum += summaryRows.get(index).third.getValue();
									}
								}
							}
							totalSum = firstSum + secondSum + thirdSum;
							cornAccHolder.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstSum, true));
							cornAccHolder.cell3.setText(PriceFormatter.formatAmount(stockInfo, secondSum, true));
							cornAccHolder.cell4.setText(PriceFormatter.formatAmount(stockInfo, thirdSum, true));
							cornAccHolder.cell5.setText(PriceFormatter.formatAmount(stockInfo, totalSum, true));
						} else {
							// Index names truncate each day to two decimals of 1E08 before adding.
							// Example: two days of 1,500,000 add up to 0.02, while truncating
							// their sum would give 0.03.
							float firstIndexSum = 0.0F;
							float secondIndexSum = 0.0F;
							float thirdIndexSum = 0.0F;
							for (int index = 0; index < summaryRows.size(); index++) {
								if (summaryRows.get(index).date <= endDate) {
									if (summaryRows.get(index).date < startDate) {
										break;
									}
									if (summaryRows.get(index).first != null) {
										if (summaryRows.get(index).first.getValue() > 0.0F) {
											firstIndexSum += (float) (Math.floor(summaryRows.get(index).first.getValue() / 1E06F) / 100.0);
										} else {
											firstIndexSum += (float) (Math.ceil(summaryRows.get(index).first.getValue() / 1E06F) / 100.0);
										}
									}
									if (summaryRows.get(index).second != null) {
										if (summaryRows.get(index).second.getValue() > 0.0F) {
											secondIndexSum += (float) (Math.floor(summaryRows.get(index).second.getValue() / 1E06F) / 100.0);
										} else {
											secondIndexSum += (float) (Math.ceil(summaryRows.get(index).second.getValue() / 1E06F) / 100.0);
										}
									}
									if (summaryRows.get(index).third != null) {
										if (summaryRows.get(index).third.getValue() > 0.0F) {
											thirdIndexSum += (float) (Math.floor(summaryRows.get(index).third.getValue() / 1E06F) / 100.0);
										} else {
											thirdIndexSum += (float) (Math.ceil(summaryRows.get(index).third.getValue() / 1E06F) / 100.0);
										}
									}
								}
							}
							totalSum = firstIndexSum + secondIndexSum + thirdIndexSum;
							if (firstIndexSum > 0.0F) {
								cornAccHolder.cell2.setText("+" + String.format("%.2f", Float.valueOf(firstIndexSum)));
							} else {
								cornAccHolder.cell2.setText(String.format("%.2f", Float.valueOf(firstIndexSum)));
							}
							if (secondIndexSum > 0.0F) {
								cornAccHolder.cell3.setText("+" + String.format("%.2f", Float.valueOf(secondIndexSum)));
							} else {
								cornAccHolder.cell3.setText(String.format("%.2f", Float.valueOf(secondIndexSum)));
							}
							if (thirdIndexSum > 0.0F) {
								cornAccHolder.cell4.setText("+" + String.format("%.2f", Float.valueOf(thirdIndexSum)));
							} else {
								cornAccHolder.cell4.setText(String.format("%.2f", Float.valueOf(thirdIndexSum)));
							}
							if (totalSum > 0.0F) {
								cornAccHolder.cell5.setText("+" + String.format("%.2f", Float.valueOf(totalSum)));
							} else {
								cornAccHolder.cell5.setText(String.format("%.2f", Float.valueOf(totalSum)));
							}
							// The truncated sums are copied back so the colouring below uses them.
							firstSum = firstIndexSum;
							secondSum = secondIndexSum;
							thirdSum = thirdIndexSum;
						}
						// The trend layout leaves cells 2 to 4 uncoloured and whitens cell1. cell5
						// is coloured by the total either way.
						if (!Quadetec.isTrendProduct()) {
							ColorPalette.setTextColorByChange(firstSum, cornAccHolder.cell2);
							ColorPalette.setTextColorByChange(secondSum, cornAccHolder.cell3);
							ColorPalette.setTextColorByChange(thirdSum, cornAccHolder.cell4);
						} else {
							cornAccHolder.cell1.setTextColor(Color.WHITE);
						}
						ColorPalette.setTextColorByChange(totalSum, cornAccHolder.cell5);
					}
					// keep the row's scroll position in line with the header
					if (Quadetec.isTrendProduct()) {
						// In the trend layout the row's second child is the scrolling view itself.
						// The scroll is posted so it is applied after the row is laid out, and it
						// is skipped when the row is already aligned.
						final View scrollChild = ((ViewGroup) rowView).getChildAt(1);
						final int targetScrollX = corpHeadScroll.getScrollX();
						if (scrollChild.getScrollX() != targetScrollX) {
							scrollChild.post(new Runnable() {
								@Override
								public void run() {
									scrollChild.scrollTo(targetScrollX, 0);
								}
							});
						}
						break;
					}
					// Other layouts nest the scrolling view as the first child of the row's second
					// child, and it is aligned with corpHeadScroll at once.
					View childAt = ((ViewGroup) ((ViewGroup) rowView).getChildAt(1)).getChildAt(0);
					int scrollX = corpHeadScroll.getScrollX();
					if (childAt.getScrollX() != scrollX) {
						childAt.scrollTo(scrollX, 0);
					}
					break;
				}
				case Loan_Trading:
					if (isCurrentPeriod) {
						if (stockInfo.getMarket() == MarketInfo.SecurityType.Future) {
							// Same layout and null handling as the three-corps futures row, but
							// with buy and sell quantities instead of amounts.
							FinancialStatements.Amount second = futureRows.get(position).second;
							FinancialStatements.Amount first = futureRows.get(position).first;
							FinancialStatements.Amount third = futureRows.get(position).third;
							headerOne.cell1.setText(PriceFormatter.formatDate(futureRows.get(position).count, PriceFormatter.DateFormat.M_D));
							if (futureRows.get(position).first != null) {
								headerOne.cell2.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyQty()));
								headerOne.cell3.setText(PriceFormatter.formatPrice(stockInfo, first.getSellQty()));
								headerOne.cell4.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyQty() - first.getSellQty()));
								headerOne.cell2.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell3.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(first.getBuyQty() - first.getSellQty(), headerOne.cell4);
							} else {
								headerOne.cell2.setText("----");
								headerOne.cell3.setText("----");
								headerOne.cell4.setText("----");
								headerOne.cell2.setTextColor(Color.BLACK);
								headerOne.cell3.setTextColor(Color.BLACK);
								headerOne.cell4.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).third != null) {
								headerOne.cell5.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyQty()));
								headerOne.cell6.setText(PriceFormatter.formatPrice(stockInfo, third.getSellQty()));
								headerOne.cell7.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyQty() - third.getSellQty()));
								headerOne.cell5.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell6.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(third.getBuyQty() - third.getSellQty(), headerOne.cell7);
							} else {
								headerOne.cell5.setText("----");
								headerOne.cell6.setText("----");
								headerOne.cell7.setText("----");
								headerOne.cell5.setTextColor(Color.BLACK);
								headerOne.cell6.setTextColor(Color.BLACK);
								headerOne.cell7.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).second != null) {
								headerOne.cell8.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyQty()));
								headerOne.cell9.setText(PriceFormatter.formatPrice(stockInfo, second.getSellQty()));
								headerOne.cell10.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyQty() - second.getSellQty()));
								headerOne.cell8.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell9.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(second.getBuyQty() - second.getSellQty(), headerOne.cell10);
							} else {
								headerOne.cell8.setText("----");
								headerOne.cell9.setText("----");
								headerOne.cell10.setText("----");
								headerOne.cell8.setTextColor(Color.BLACK);
								headerOne.cell9.setTextColor(Color.BLACK);
								headerOne.cell10.setTextColor(Color.BLACK);
							}
							if (first == null && second == null && third == null) {
								headerOne.cell11.setText("----");
								headerOne.cell12.setText("----");
								headerOne.cell13.setText("----");
								headerOne.cell11.setTextColor(Color.BLACK);
								headerOne.cell12.setTextColor(Color.BLACK);
								headerOne.cell13.setTextColor(Color.BLACK);
							} else {
								float firstBuy = first != null ? first.getBuyQty() : 0.0F;
								float secondBuy = second != null ? second.getBuyQty() : 0.0F;
								float thirdBuy = third != null ? third.getBuyQty() : 0.0F;
								float firstSell = first != null ? first.getSellQty() : 0.0F;
								float secondSell = second != null ? second.getSellQty() : 0.0F;
								// firstSum is still 0 here, as in the three-corps branch, so a
								// missing third group adds nothing.
								float thirdSell = third != null ? third.getSellQty() : firstSum;
								float buyTotal = firstBuy + secondBuy + thirdBuy;
								headerOne.cell11.setText(PriceFormatter.formatPrice(stockInfo, buyTotal));
								float sellTotal = firstSell + secondSell + thirdSell;
								headerOne.cell12.setText(PriceFormatter.formatPrice(stockInfo, sellTotal));
								double netTotal = buyTotal - sellTotal;
								headerOne.cell13.setText(PriceFormatter.formatPrice(stockInfo, netTotal));
								headerOne.cell11.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell12.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(netTotal, headerOne.cell13);
							}
						} else {
							// accountRows is oldest first, so rows are read from the end. With
							// getCount() of 20, position 0 reads element 19.
							FinancialStatements.LoanData.FundamentalSummary summary = accountRows.get(getCount() - position - 1);
							headerOne.cell1.setText(PriceFormatter.formatDate(summary.getDate(), PriceFormatter.DateFormat.M_D));
							if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
								headerOne.cell2.setText(PriceFormatter.formatPrice(stockInfo, summary.getBuyAmount()));
								headerOne.cell3.setText(PriceFormatter.formatAmount(stockInfo, summary.getBuyChange(), true));
								ColorPalette.setTextColorByChange(summary.getBuyChange(), headerOne.cell3);
								// Ratio cells 4 and 7 are filled only for LoanFragment's Stock
								// market type. Otherwise they are set to empty text, so a recycled
								// row shows no old ratio.
								if (LoanFragment.marketType == MarketInfo.SecurityType.Stock) {
									headerOne.cell4.setText(PriceFormatter.formatPercent(summary.getBuyRatio() * 100.0F, true, false));
									ColorPalette.setTextColorByChange(summary.getBuyChange(), headerOne.cell4);
								} else {
									headerOne.cell4.setText("");
								}
								headerOne.cell5.setText(PriceFormatter.formatPrice(stockInfo, summary.getSellAmount()));
								headerOne.cell6.setText(PriceFormatter.formatAmount(stockInfo, summary.getSellChange(), true));
								ColorPalette.setTextColorByChange(summary.getSellChange(), headerOne.cell6);
								if (LoanFragment.marketType == MarketInfo.SecurityType.Stock) {
									headerOne.cell7.setText(PriceFormatter.formatPercent(summary.getSellRatio() * 100.0F, true, false));
									ColorPalette.setTextColorByChange(summary.getSellChange(), headerOne.cell7);
								} else {
									headerOne.cell7.setText("");
								}
								headerOne.cell8.setText(PriceFormatter.formatPrice(stockInfo, summary.getNetChange()));
								// cell9 passes the sell amount and the buy amount to formatChange.
								headerOne.cell9.setText(PriceFormatter.formatChange(summary.getSellAmount(), summary.getBuyAmount(), true, false));
								if (!Quadetec.isTrendProduct()) {
									ColorPalette.setTextColorByChange(summary.getBuyChange(), headerOne.cell2);
									ColorPalette.setTextColorByChange(summary.getSellChange(), headerOne.cell5);
									headerOne.cell8.setTextColor(ColorPalette.neutralColorAlt);
									headerOne.cell9.setTextColor(ColorPalette.neutralColorAlt);
								} else {
									headerOne.cell1.setTextColor(Color.WHITE);
								}
							} else {
								// Index names show the balance in units of 10,000, cut to two
								// decimals: 1,234,567 becomes 123.45. The buy change is truncated
								// toward zero the same way. The sell figures are cast to int,
								// which also truncates toward zero.
								float balance = (float) Math.floor(summary.getBuyAmount() / 100.0F) / 100.0F;
								float sellAmount = summary.getSellAmount();
								float sellChange = summary.getSellChange();
								float buyChange;
								if (summary.getBuyChange() > 0.0F) {
									buyChange = (float) Math.floor(summary.getBuyChange() / 100.0F) / 100.0F;
								} else {
									buyChange = (float) Math.ceil(summary.getBuyChange() / 100.0F) / 100.0F;
								}
								headerOne.cell2.setText(String.format("%.2f", Float.valueOf(balance)));
								if (summary.getBuyChange() > 0.0F) {
									headerOne.cell3.setText("+" + String.format("%.2f", Float.valueOf(buyChange)));
								} else {
									headerOne.cell3.setText(String.format("%.2f", Float.valueOf(buyChange)));
								}
								double buyChangeValue = buyChange;
								ColorPalette.setTextColorByChange(buyChangeValue, headerOne.cell3);
								headerOne.cell5.setText(String.valueOf((int) sellAmount));
								if (sellChange > 0.0F) {
									headerOne.cell6.setText("+" + String.valueOf((int) sellChange));
								} else {
									headerOne.cell6.setText(String.valueOf((int) sellChange));
								}
								double sellChangeValue = sellChange;
								ColorPalette.setTextColorByChange(sellChangeValue, headerOne.cell6);
								if (!Quadetec.isTrendProduct()) {
									ColorPalette.setTextColorByChange(buyChangeValue, headerOne.cell2);
									ColorPalette.setTextColorByChange(sellChangeValue, headerOne.cell5);
								} else {
									headerOne.cell1.setTextColor(Color.WHITE);
								}
							}
						}
					} else if (stockInfo.getMarket() == MarketInfo.SecurityType.Future) {
						Calendar calendar = Calendar.getInstance();
						// Same period split and inclusive end-to-start summation as the
						// three-corps futures rows, but over quantities instead of amounts.
						int startIndex;
						int endIndex;
						switch (position) {
							case 0: {
								startIndex = findRowIndex('S', 0);
								endIndex = findRowIndex('E', 0);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).count, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_10) + startText + "~" + endText);
								break;
							}
							case 1: {
								startIndex = findRowIndex('S', 1);
								endIndex = findRowIndex('E', 1);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).count >> 9) + 1960,
										(futureRows.get(endIndex).count >> 5) - 1 & 0xf,
										futureRows.get(endIndex).count & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_11) + startText + "~" + endText);
								break;
							}
							case 2: {
								startIndex = findRowIndex('S', 2);
								endIndex = findRowIndex('E', 2);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).count >> 9) + 1960,
										(futureRows.get(endIndex).count >> 5) - 1 & 0xf,
										futureRows.get(endIndex).count & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_12) + startText + "~" + endText);
								break;
							}
							case 3: {
								startIndex = findRowIndex('S', 3);
								endIndex = findRowIndex('E', 3);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).count, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_13) + startText + "~" + endText);
								break;
							}
							case 4: {
								startIndex = findRowIndex('S', 4);
								endIndex = findRowIndex('E', 4);
								calendar.set((futureRows.get(startIndex).count >> 9) + 1960,
										(futureRows.get(startIndex).count >> 5) - 1 & 0xf,
										futureRows.get(startIndex).count & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).count >> 9) + 1960,
										(futureRows.get(endIndex).count >> 5) - 1 & 0xf,
										futureRows.get(endIndex).count & 0x1f);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_14) + startText + "~" + endText);
								break;
							}
							case 5: {
								startIndex = findRowIndex('S', 5);
								int end = findRowIndex('E', 5);
								String startText = PriceFormatter.formatDate(futureRows.get(startIndex).count, PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(end).count, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_15) + startText + "~" + endText);
								endIndex = end;
								break;
							}
							default:
								startIndex = 0;
								endIndex = 0;
								break;
						}
						float secondSum = 0.0F;
						float thirdSum = 0.0F;
						for (int index = endIndex; index <= startIndex; index++) {
							if (futureRows.get(index).first != null) {
								firstSum += futureRows.get(index).first.getBuyQty() - futureRows.get(index).first.getSellQty();
							}
							if (futureRows.get(index).second != null) {
								secondSum += futureRows.get(index).second.getBuyQty() - futureRows.get(index).second.getSellQty();
							}
							if (futureRows.get(index).third != null) {
								thirdSum += futureRows.get(index).third.getBuyQty() - futureRows.get(index).third.getSellQty();
							}
						}
						float totalSum = firstSum + secondSum + thirdSum;
						double firstValue = firstSum;
						headerTwo.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstValue, true));
						double secondValue = secondSum;
						headerTwo.cell3.setText(PriceFormatter.formatAmount(stockInfo, secondValue, true));
						double thirdValue = thirdSum;
						headerTwo.cell4.setText(PriceFormatter.formatAmount(stockInfo, thirdValue, true));
						double totalValue = totalSum;
						headerTwo.cell5.setText(PriceFormatter.formatAmount(stockInfo, totalValue, true));
						ColorPalette.setTextColorByChange(firstValue, headerTwo.cell2);
						ColorPalette.setTextColorByChange(secondValue, headerTwo.cell3);
						ColorPalette.setTextColorByChange(thirdValue, headerTwo.cell4);
						ColorPalette.setTextColorByChange(totalValue, headerTwo.cell5);
					} else {
						Calendar calendar = Calendar.getInstance();
						int startDate;
						int endDate;
						switch (position) {
							case 0: {
								// findRowDate returns packed date keys. Unlike the three-corps
								// rows, cases 1, 2 and 4 here look up an end date of their own and
								// snap that date to the week or month end.
								startDate = findRowDate('S', 0);
								endDate = findRowDate('E', 0);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_12) + startText + "~" + endText);
								break;
							}
							case 1: {
								startDate = findRowDate('S', 1);
								endDate = findRowDate('E', 1);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((endDate >> 9) + 1960, (endDate >> 5) - 1 & 0xf, endDate & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_13) + startText + "~" + endText);
								break;
							}
							case 2: {
								startDate = findRowDate('S', 2);
								endDate = findRowDate('E', 2);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((endDate >> 9) + 1960, (endDate >> 5) - 1 & 0xf, endDate & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_14) + startText + "~" + endText);
								break;
							}
							case 3: {
								startDate = findRowDate('S', 3);
								endDate = findRowDate('E', 3);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_15) + startText + "~" + endText);
								break;
							}
							case 4: {
								startDate = findRowDate('S', 4);
								endDate = findRowDate('E', 4);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								calendar.set((endDate >> 9) + 1960, (endDate >> 5) - 1 & 0xf, endDate & 0x1f);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_16) + startText + "~" + endText);
								break;
							}
							case 5: {
								int periodEnd;
								if (hasDateFilter) {
									startDate = findRowDate('S', 5);
									periodEnd = findRowDate('E', 5);
									String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
									String endText = PriceFormatter.formatDate(periodEnd, PriceFormatter.DateFormat.M_D);
									headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
								} else {
									// Without the date filter, the range begins at the dayCount-th
									// newest row: with 30 rows and dayCount 10 that is index 20.
									// accountRows must hold at least dayCount rows.
									startDate = accountRows.get(accountRows.size() - 1 - dayCount + 1).getDate();
									periodEnd = findRowDate('E', 0);
									String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
									String endText = PriceFormatter.formatDate(periodEnd, PriceFormatter.DateFormat.M_D);
									headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
								}
								endDate = periodEnd;
								break;
							}
							default:
								startDate = 0;
								endDate = 0;
								break;
						}
						float secondSum;
						float thirdSum;
						if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
							int firstIndex = -1;
							secondSum = 0.0F;
							thirdSum = 0.0F;
							// accountRows is oldest first. Rows before startDate are skipped, the
							// loop stops at the first row past endDate, and firstIndex keeps the
							// first row inside the range.
							for (int index = 0; index < accountRows.size(); index++) {
								if (accountRows.get(index).getDate() >= startDate) {
									if (accountRows.get(index).getDate() > endDate) {
										break;
									}
									if (firstIndex < 0) {
										firstIndex = index;
									}
									firstSum += accountRows.get(index).getBuyChange();
									secondSum += accountRows.get(index).getSellChange();
									thirdSum += accountRows.get(index).getNetChange();
								}
							}
							headerTwo.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstSum, true));
							// The percentage base is the buy balance before the range's first day,
							// that day's amount minus its change: 1,000 with a change of 100 gives
							// 900. With no row in range, the base falls back to 1.0 and the sum is
							// 0.
							if (firstIndex != -1) {
								headerTwo.cell3.setText(PriceFormatter.formatChange(firstSum,
										accountRows.get(firstIndex).getBuyAmount() - accountRows.get(firstIndex).getBuyChange(), true, true));
							} else {
								headerTwo.cell3.setText(PriceFormatter.formatChange(firstSum, 1.0F, true, true));
							}
							headerTwo.cell4.setText(PriceFormatter.formatAmount(stockInfo, secondSum, true));
							if (firstIndex != -1) {
								headerTwo.cell5.setText(PriceFormatter.formatChange(secondSum,
										accountRows.get(firstIndex).getSellAmount() - accountRows.get(firstIndex).getSellChange(), true, true));
							} else {
								headerTwo.cell5.setText(PriceFormatter.formatChange(secondSum, 1.0F, true, true));
							}
							headerTwo.cell6.setText(PriceFormatter.formatAmount(stockInfo, thirdSum, true));
						} else {
							// Index names truncate each day's change toward zero to two decimals
							// of 10,000 units before adding. The percentage bases use the same
							// units: a base of 1,234,567 becomes 123.45.
							int firstIndex = -1;
							float buyChangeSum = 0.0F;
							float sellChangeSum = 0.0F;
							for (int index = 0; index < accountRows.size(); index++) {
								if (accountRows.get(index).getDate() >= startDate) {
									if (accountRows.get(index).getDate() > endDate) {
										break;
									}
									if (firstIndex < 0) {
										firstIndex = index;
									}
									float nextBuyChangeSum;
									if (accountRows.get(index).getBuyChange() > 0.0F) {
										nextBuyChangeSum = (float) (buyChangeSum + Math.floor(accountRows.get(index).getBuyChange() / 100.0F) / 100.0);
									} else {
										nextBuyChangeSum = (float) (buyChangeSum + Math.ceil(accountRows.get(index).getBuyChange() / 100.0F) / 100.0);
									}
									float nextSellChangeSum;
									if (accountRows.get(index).getSellChange() > 0.0F) {
										nextSellChangeSum = (float) (sellChangeSum + Math.floor(accountRows.get(index).getSellChange() / 100.0F) / 100.0);
									} else {
										nextSellChangeSum = (float) (sellChangeSum + Math.ceil(accountRows.get(index).getSellChange() / 100.0F) / 100.0);
									}
									buyChangeSum = nextBuyChangeSum;
									sellChangeSum = nextSellChangeSum;
								}
							}
							if (buyChangeSum > 0.0F) {
								headerTwo.cell2.setText("+" + String.format("%.2f", Float.valueOf(buyChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell3.setText(PriceFormatter.formatChange(buyChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getBuyAmount()
											- accountRows.get(firstIndex).getBuyChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							} else {
								headerTwo.cell2.setText(String.format("%.2f", Float.valueOf(buyChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell3.setText(PriceFormatter.formatChange(buyChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getBuyAmount()
											- accountRows.get(firstIndex).getBuyChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							}
							if (sellChangeSum > 0.0F) {
								headerTwo.cell4.setText("+" + String.format("%.2f", Float.valueOf(sellChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell5.setText(PriceFormatter.formatChange(sellChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getSellAmount()
											- accountRows.get(firstIndex).getSellChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							} else {
								headerTwo.cell4.setText(String.format("%.2f", Float.valueOf(sellChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell5.setText(PriceFormatter.formatChange(sellChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getSellAmount()
											- accountRows.get(firstIndex).getSellChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							}
							firstSum = buyChangeSum;
							secondSum = sellChangeSum;
							// Index rows have no net sum, so thirdSum is 0 and cell6 gets the
							// colour for zero.
							thirdSum = 0.0F;
						}
						double firstValue = firstSum;
						ColorPalette.setTextColorByChange(firstValue, headerTwo.cell2);
						double secondValue = secondSum;
						ColorPalette.setTextColorByChange(secondValue, headerTwo.cell4);
						if (!Quadetec.isTrendProduct()) {
							// The check reads the text already in the cell. "----" gets black;
							// anything else is coloured by the sign of the sum.
							if (headerTwo.cell3.getText().equals("----")) {
								headerTwo.cell3.setTextColor(Color.BLACK);
							} else {
								ColorPalette.setTextColorByChange(firstValue, headerTwo.cell3);
							}
							if (headerTwo.cell5.getText().equals("----")) {
								headerTwo.cell5.setTextColor(Color.BLACK);
							} else {
								ColorPalette.setTextColorByChange(secondValue, headerTwo.cell5);
							}
							ColorPalette.setTextColorByChange(thirdSum, headerTwo.cell6);
						} else {
							headerTwo.cell1.setTextColor(Color.WHITE);
						}
					}
					// keep the row's scroll position in line with the header
					if (!Quadetec.isTrendProduct()) {
						// Only the non-trend layout follows headScroll. Its scrolling view is the
						// first child of the row's second child.
						View childAt = ((ViewGroup) ((ViewGroup) rowView).getChildAt(1)).getChildAt(0);
						int scrollX = headScroll.getScrollX();
						if (childAt.getScrollX() != scrollX) {
							childAt.scrollTo(scrollX, 0);
						}
					}
					break;
				default:
					break;
			}
			return rowView;
		}
	}
}
