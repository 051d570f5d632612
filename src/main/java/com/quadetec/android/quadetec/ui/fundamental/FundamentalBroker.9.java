package com.quadetec.android.quadetec.ui.fundamental;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.SummaryTable.FundamentalSummary;
import com.quadetec.android.quadetec.data.util.MarketConstants.SecurityType;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Layout that fills the broker summary views inside rootView from brokerData, and builds
 * date-merged rows from its series.
 */
public class FundamentalBroker extends LinearLayout {
	View rootView;
	int firstDate, lastDate;
	com.quadetec.android.quadetec.data.commodity.CommodityRepository stockInfo;
	com.quadetec.android.quadetec.data.broker.FinancialStatements brokerData;
	com.quadetec.android.quadetec.data.cache.PortfolioEntry brokerInfo;
	public static String selectedCode;
	BrokerTab currentTab;
	private List<BrokerSummary> summaryRows;
	private List<BrokerRecord> futureRows;

	/**
	 * One merged row from buildBnRows; count holds the packed date, and a field stays null when
	 * that series has no entry on the date.
	 */
	private static class BrokerRecord {
		int count;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount first;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount second;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount third;
	}

	/**
	 * One merged row from buildDqRows; detail is only filled for stocks.
	 */
	private static class BrokerSummary {
		int date;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord first;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord second;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord third;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord detail;
	}

	private void bindSummary() {
		TextView lastText0 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_2);
		TextView lastText1 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_3);
		TextView lastText2 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_4);
		TextView lastText3 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_2);
		TextView lastText4 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_3);
		TextView lastText5 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_4);
		TextView lastText6 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_2);
		TextView lastText7 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_3);
		TextView lastText8 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_4);
		TextView lastText9 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview05_2);
		TextView day1Date = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_1_date);
		TextView day2Date = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_1_date);
		TextView day3Date = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_1_date);
		TextView detailsDate = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview09_1_date);
		// A default record has date 0, which the checks below treat as "no record for this
		// series".
		FundamentalRecord current1 = new FundamentalRecord();
		FundamentalRecord current2 = new FundamentalRecord();
		FundamentalRecord current3 = new FundamentalRecord();
		// The last item is the newest, so the lists are oldest first. The second series feeds the
		// row-03 labels and the first series feeds row 02.
		if (brokerData.getSecondInvestorSeries().getItems().size() > 0) {
			current1 = brokerData.getSecondInvestorSeries().getItems()
					.get(brokerData.getSecondInvestorSeries().getItems().size() - 1);
		}
		if (brokerData.getFirstInvestorSeries().getItems().size() > 0) {
			current2 = brokerData.getFirstInvestorSeries().getItems()
					.get(brokerData.getFirstInvestorSeries().getItems().size() - 1);
		}
		if (brokerData.getThirdInvestorSeries().getItems().size() > 0) {
			current3 = brokerData.getThirdInvestorSeries().getItems()
					.get(brokerData.getThirdInvestorSeries().getItems().size() - 1);
		}
		Calendar maxDate = Calendar.getInstance();
		// MIN_VALUE marks that no series had a dated record. It is checked before the date labels
		// are written.
		int date = Integer.MIN_VALUE;

		// Dates are packed as (year - 1960) << 9 | month << 5 | day.
		if (current2.getDate() != 0) {
			// No comparison is needed here because date still holds MIN_VALUE.
			date = current2.getDate();
			// Example: packed 30831 gives year 60 + 1960 = 2020, month (963 & 0x0f) = 3, day 15.
			// Calendar months are zero-based, hence the -1.
			maxDate.set((current2.getDate() >> 9) + 1960,
					((current2.getDate() >> 5) & 0x0f) - 1, current2.getDate() & 0x1f);
		} else {
			day1Date.setText("");

		}
		if (current1.getDate() != 0) {
			if (date < current1.getDate()) {
				date = current1.getDate();
				maxDate.set((current1.getDate() >> 9) + 1960,
						((current1.getDate() >> 5) & 0x0f) - 1, current1.getDate() & 0x1f);
			}
		} else {
			day2Date.setText("");
		}
		if (current3.getDate() != 0) {
			if (date < current3.getDate()) {
				date = current3.getDate();
				maxDate.set((current3.getDate() >> 9) + 1960,
						((current3.getDate() >> 5) & 0x0f) - 1, current3.getDate() & 0x1f);
			}
		} else {
			day3Date.setText("");
		}
		// A series is shown only if its latest record falls on the newest date across the three.
		// Otherwise its row reads "0" in the neutral color.
		if (date == current2.getDate()) {
			lastText0.setText(PriceFormatter
					.formatVolume(stockInfo, current2.getBuyVolume()));
			lastText1.setText(PriceFormatter
					.formatVolume(stockInfo, current2.getSellVolume()));
			lastText2.setText(PriceFormatter.formatSignedVolume(stockInfo, current2.getNetVolume(),
							true));
			// Trend products skip all coloring and keep the layout's text colors.
			if (!Quadetec.isTrendProduct()) {
				lastText0
						.setTextColor((current2.getBuyVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.upTextColor);
				lastText1
						.setTextColor((current2.getSellVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.downTextColor);
				ColorPalette.setTextColorByChange(
						current2.getNetVolume(), lastText2);
			}
		} else {
			lastText0.setText("0");
			lastText1.setText("0");
			lastText2.setText("0");
			if (!Quadetec.isTrendProduct()) {
				lastText0.setTextColor(ColorPalette.neutralColorAlt);
				lastText1.setTextColor(ColorPalette.neutralColorAlt);
				lastText2.setTextColor(ColorPalette.neutralColorAlt);
			}
		}
		if (date == current1.getDate()) {
			lastText3.setText(PriceFormatter
					.formatVolume(stockInfo, current1.getBuyVolume()));
			lastText4.setText(PriceFormatter
					.formatVolume(stockInfo, current1.getSellVolume()));
			lastText5.setText(PriceFormatter.formatSignedVolume(stockInfo, current1.getNetVolume(),
							true));
			if (!Quadetec.isTrendProduct()) {
				lastText3
						.setTextColor((current1.getBuyVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.upTextColor);
				lastText4
						.setTextColor((current1.getSellVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.downTextColor);
				ColorPalette.setTextColorByChange(
						current1.getNetVolume(), lastText5);
			}
		} else {
			lastText3.setText("0");
			lastText4.setText("0");
			lastText5.setText("0");
			if (!Quadetec.isTrendProduct()) {
				lastText3.setTextColor(ColorPalette.neutralColorAlt);
				lastText4.setTextColor(ColorPalette.neutralColorAlt);
				lastText5.setTextColor(ColorPalette.neutralColorAlt);
			}
		}
		if (date == current3.getDate()) {
			lastText6.setText(PriceFormatter
					.formatVolume(stockInfo, current3.getBuyVolume()));
			lastText7.setText(PriceFormatter
					.formatVolume(stockInfo, current3.getSellVolume()));
			lastText8.setText(PriceFormatter.formatSignedVolume(stockInfo, current3.getNetVolume(),
							true));
			if (!Quadetec.isTrendProduct()) {
				lastText6
						.setTextColor((current3.getBuyVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.upTextColor);
				lastText7
						.setTextColor((current3.getSellVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.downTextColor);
				ColorPalette.setTextColorByChange(
						current3.getNetVolume(), lastText8);
			}
		} else {
			lastText6.setText("0");
			lastText7.setText("0");
			lastText8.setText("0");
			if (!Quadetec.isTrendProduct()) {
				lastText6.setTextColor(ColorPalette.neutralColorAlt);
				lastText7.setTextColor(ColorPalette.neutralColorAlt);
				lastText8.setTextColor(ColorPalette.neutralColorAlt);
			}
		}
		// All three date labels show the same newest date, which overwrites the blanks set above.
		// They stay blank only when no series had a record.
		if (date != Integer.MIN_VALUE) {
			day1Date.setText(PriceFormatter.formatDate(date,
					PriceFormatter.DateFormat.M_D)
					+ "(" + weekdayName(maxDate.get(Calendar.DAY_OF_WEEK)) + ")");
			day2Date.setText(PriceFormatter.formatDate(date,
					PriceFormatter.DateFormat.M_D)
					+ "(" + weekdayName(maxDate.get(Calendar.DAY_OF_WEEK)) + ")");
			day3Date.setText(PriceFormatter.formatDate(date,
					PriceFormatter.DateFormat.M_D)
					+ "(" + weekdayName(maxDate.get(Calendar.DAY_OF_WEEK)) + ")");
		}
		List<com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar> dailyInfo = loadDailyItems(brokerInfo);
		float net = 0;
		float price = 0;
		// With no daily bars, net and price both stay 0 when they reach the ratio below.
		if (dailyInfo.size() == 0) {
		} else {
			Log.d("ss", "dailyItem~~");
			// Only records on the newest date add their buy plus sell volume to net.
			if (current2.getDate() == date) {
				net += (current2.getBuyVolume() + current2.getSellVolume());
			}
			if (current1.getDate() == date) {
				net += (current1.getBuyVolume() + current1.getSellVolume());
			}
			if (current3.getDate() == date) {
				net += (current3.getBuyVolume() + current3.getSellVolume());
			}
			// Searches newest first for the bar on the same date. If none matches, price stays 0.
			for (int i = dailyInfo.size() - 1; i > 0; i--) {
				if (date == dailyInfo.get(i).getDate()) {
					price = dailyInfo.get(i).getPrice();
					break;
				}
			}
		}
		String tmp1 = PriceFormatter.formatRatio(net / 2,
				price, true, false);
		if (Quadetec.isTrendProduct()) {
			TextView lastText9Alt = (TextView) rootView
					.findViewById(R.id.fa_2_4_textview05_2);
			lastText9Alt.setText(tmp1);
		} else {
			lastText9.setText(tmp1);
			
			// When the formatter yields the "----" placeholder, the label is drawn black instead
			// of neutral.
			if (lastText9.getText().toString().equals("----"))
				lastText9.setTextColor(Color.BLACK);
			else
			lastText9.setTextColor(ColorPalette.neutralColorAlt);
		}
		TextView lastText10 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview07_2);
		TextView lastText11 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview07_3);
		TextView lastText12 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview07_4);
		TextView lastText13 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview08_2);
		TextView lastText14 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview08_3);
		TextView lastText15 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview08_4);
		TextView lastText16 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview09_2);
		TextView lastText17 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview11_4);

		// An empty summary series leaves a default summary, whose date 0 blanks detailsDate below.
		FundamentalSummary currentfund = new FundamentalSummary();
		if (brokerData.getSummarySeries().getItems().size() > 0) {
			currentfund = brokerData.getSummarySeries().getItems()
					.get(brokerData.getSummarySeries().getItems().size() - 1);
		}

		lastText10.setText(PriceFormatter.formatVolume(
				stockInfo, currentfund.getFirstBalance()));
		lastText11.setText(PriceFormatter.formatSignedVolume(stockInfo,
				currentfund.getFirstChange(), true));
		// Rates are fractions scaled to percent, e.g. 0.125 is passed as 12.5.
		lastText12.setText(PriceFormatter
				.formatPercent(currentfund.getFirstRate() * 100, true, false));
		lastText13.setText(PriceFormatter.formatVolume(
				stockInfo, currentfund.getSecondBalance()));
		lastText14.setText(PriceFormatter.formatSignedVolume(stockInfo,
				currentfund.getSecondChange(), true));
		lastText15.setText(PriceFormatter
				.formatPercent(currentfund.getSecondRate() * 100, true, false));
		lastText16.setText(PriceFormatter.formatVolume(
				stockInfo, currentfund.getThirdBalance()));
		// Ratio of the second balance to the first balance, as a percent.
		lastText17.setText(PriceFormatter.formatPercent(
				currentfund.getSecondBalance() / currentfund.getFirstBalance() * 100,
				true, false));

		// maxDate is reused for the summary weekday. This is only done after the three day labels
		// have been written from it.
		if (currentfund.getDate() != 0) {
			maxDate.set((currentfund.getDate() >> 9) + 1960,
					((currentfund.getDate() >> 5) & 0x0f) - 1, currentfund.getDate() & 0x1f);
			detailsDate.setText(PriceFormatter.formatDate(
					currentfund.getDate(), PriceFormatter.DateFormat.M_D)
					+ "("
					+ weekdayName(maxDate.get(Calendar.DAY_OF_WEEK))
					+ ")");
		} else {
			detailsDate.setText("");
		}

		// Balance, change and rate labels each take the color of their own row's change.
		if (!Quadetec.isTrendProduct()) {
			ColorPalette.setTextColorByChange(
					currentfund.getFirstChange(), lastText10);
			ColorPalette.setTextColorByChange(
					currentfund.getFirstChange(), lastText11);
			ColorPalette.setTextColorByChange(
					currentfund.getFirstChange(), lastText12);
			ColorPalette.setTextColorByChange(
					currentfund.getSecondChange(), lastText13);
			ColorPalette.setTextColorByChange(
					currentfund.getSecondChange(), lastText14);
			ColorPalette.setTextColorByChange(
					currentfund.getSecondChange(), lastText15);

			lastText16.setTextColor(Color.BLUE);
			if (lastText17.getText().toString().equals("----"))
				lastText17.setTextColor(Color.BLACK);
			else
			lastText17.setTextColor(Color.BLUE);

			// Placeholder rates are forced to black and other rates keep the change color.
			if (lastText12.getText().toString().equals("----"))
				lastText12.setTextColor(Color.BLACK);
			if (lastText15.getText().toString().equals("----"))
				lastText15.setTextColor(Color.BLACK);
		}

	}

	private class DailyEntry {
		String yearMonth;
		String date;
		String rateText;
		String changeText;

		/**
		 * Dates are preformatted twice, as year-month and as month-day. Rate and change are scaled
		 * by 100 like the summary rates.
		 */
		public DailyEntry(
				com.quadetec.android.quadetec.data.broker.FinancialStatements.DayStat item) {
			yearMonth = PriceFormatter.formatDate(item.getDate(),
					PriceFormatter.DateFormat.YYYY_MM);
			date = PriceFormatter.formatDate(item.getDate(), PriceFormatter.DateFormat.M_D);
			rateText = PriceFormatter.formatPercent(item.getRate() * 100, true, false);
			changeText = PriceFormatter.formatPercent(item.getChange() * 100, true, false);
		}
	}

	private class RowHolder {
		RadioButton radioButton;
		TextView titleView;
		TextView valueView;
		int position;
	}

	// Merges the three series, newest first, into one row per date.
	private void buildBnRows() {
		// Each list is read from its end, newest first, so each one must be sorted oldest first by
		// packed date.
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount> buyList = brokerData.getFirstAmountSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount> buyListNoFeature = brokerData.getSecondAmountSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount> buyListWithOutFeature = brokerData.getThirdAmountSeries().getItems();

		int pointer1 = buyList.size() - 1;
		int pointer2 = buyListNoFeature.size() - 1;
		int pointer3 = buyListWithOutFeature.size() - 1;
		futureRows = new ArrayList<BrokerRecord>();
		// With non-negative dates, every pass consumes at least one head, the one holding the
		// maximum date, so the loop ends once all three pointers pass 0.
		while (pointer1 >= 0 || pointer2 >= 0 || pointer3 >= 0) {
			com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount item1 = (pointer1 >= 0) ? buyList
					.get(pointer1) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount item2 = (pointer2 >= 0) ? buyListNoFeature
					.get(pointer2) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount item3 = (pointer3 >= 0) ? buyListWithOutFeature
					.get(pointer3) : null;
			// Example: first series dates [1,3], second [3], third [2] give rows 3 (first,
			// second), 2 (third) and 1 (first).
			int count = 0;
			count = (item1 != null) ? item1.getDate() : 0;
			count = (item2 != null) ? Math.max(count, item2.getDate()) : count;
			count = (item3 != null) ? Math.max(count, item3.getDate()) : count;
			BrokerRecord row = new BrokerRecord();
			row.count = count;
			// A series advances only when its head matches the row date. A repeated date within
			// one list therefore yields a second row with the same date.
			if (item1 != null && item1.getDate() == count) {
				row.first = item1;
				--pointer1;
			}
			if (item2 != null && item2.getDate() == count) {
				row.second = item2;
				--pointer2;
			}
			if (item3 != null && item3.getDate() == count) {
				row.third = item3;
				--pointer3;
			}
			futureRows.add(row);
		}
		// Rows are newest first, so the last row is the oldest. An empty result leaves firstDate
		// and lastDate unchanged. buildDqRows writes the same fields, so the method that runs
		// later wins.
		if (futureRows.size() != 0) {
			firstDate = futureRows.get(futureRows.size() - 1).count;
			lastDate = futureRows.get(0).count;
		}
	}

	// Merges the investor series and, for stocks, the day records, newest first, into one row per date.
	private void buildDqRows() {
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord> buyList = brokerData.getFirstInvestorSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord> buyListNoFeature = brokerData.getSecondInvestorSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord> buyListWithOutFeature = brokerData.getThirdInvestorSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord> detailList = brokerData.getDayRecordSeries().getItems();
		int pointer1 = buyList.size() - 1;
		int pointer2 = buyListNoFeature.size() - 1;
		int pointer3 = buyListWithOutFeature.size() - 1;
		// Day records join the merge only for stocks. A pointer of -1 keeps detail null on every
		// row otherwise.
		int pointer4 = (ThreeMainFragment.marketType == SecurityType.Stock) ? (detailList
				.size() - 1) : -1;
		summaryRows = new ArrayList<BrokerSummary>();
		while ((pointer1 >= 0 || pointer2 >= 0 || pointer3 >= 0 || pointer4 >= 0)) {
			com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord item1 = (pointer1 >= 0) ? buyList
					.get(pointer1) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord item2 = (pointer2 >= 0) ? buyListNoFeature
					.get(pointer2) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord item3 = (pointer3 >= 0) ? buyListWithOutFeature
					.get(pointer3) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord item4 = (pointer4 >= 0) ? detailList
					.get(pointer4) : null;
			// The row date is the largest head date among the series still holding items.
			int date = 0;
			date = (item1 != null) ? item1.getDate() : date;
			date = (item2 != null) ? Math.max(date, item2.getDate()) : date;
			date = (item3 != null) ? Math.max(date, item3.getDate()) : date;
			date = (item4 != null) ? Math.max(date, item4.getDate()) : date;
			BrokerSummary row = new BrokerSummary();
			row.date = date;
			// Each series whose head matches the row date fills its slot and advances. The others
			// wait for a later, older row.
			if (item1 != null && item1.getDate() == date) {
				row.first = item1;
				--pointer1;
			}
			if (item2 != null && item2.getDate() == date) {
				row.second = item2;
				--pointer2;
			}
			if (item3 != null && item3.getDate() == date) {
				row.third = item3;
				--pointer3;
			}
			if (item4 != null && item4.getDate() == date) {
				row.detail = item4;
				--pointer4;
			}
			summaryRows.add(row);
		}
		// firstDate gets the oldest merged date and lastDate the newest.
		if (summaryRows.size() != 0) {
			firstDate = summaryRows.get(summaryRows.size() - 1).date;
			lastDate = summaryRows.get(0).date;
		}
	}
}
