package com.quadetec.android.quadetec.ui.fundamental;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * LinearLayout showing broker and fundamental data for one commodity, with stockInfo supplying
 * number formatting and brokerData the series.
 */
public class FundamentalBroker extends LinearLayout {
	com.quadetec.android.quadetec.data.commodity.CommodityRepository stockInfo;
	com.quadetec.android.quadetec.data.broker.FinancialStatements brokerData;
	View futuresStoreView;
	int firstDate;
	List<String> brokerNames = new ArrayList<String>();
	ArrayList<com.quadetec.android.quadetec.data.broker2.BrokerCache.Broker> brokerList;
	ArrayList<com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache.BranchEntry> items = new ArrayList<com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache.BranchEntry>();
	BrokerTab currentTab;
	ListViewHeadScroll headScroll;
	/**
	 * Static, so the value is shared by every instance of this view.
	 */
	public static String selectedCode;

	/**
	 * Tabs this view can switch between. currentTab holds the active one.
	 */
	public enum BrokerTab {
		Corp_and_Board_Ration, Board_Holding, Board_Pledge, Today_Store, Three_Corps, Loan_Trading, Broker_Buy_Sell, Broker_INOUT, BrokerBranch_INOUT, Main_Analysis, Main_Price;
	}
	/**
	 * Holds a count and three Amounts.
	 */
	private static class BrokerRecord {
		int count;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount first;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount second;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount third;
	}
	/**
	 * One day's figures preformatted for display. Rate and change arrive as fractions and are
	 * scaled by 100, so 0.0125 becomes 1.25 before formatting.
	 */
	private class DailyEntry {
		String date;
		String yearMonth;
		String rateText;
		String changeText;
		public DailyEntry(
				com.quadetec.android.quadetec.data.broker.FinancialStatements.DayStat record) {
			// The same packed date gives both the year-month grouping key and the month-day label.
			yearMonth = com.quadetec.android.quadetec.data.util.PriceFormatter
					.formatDate(record.getDate(), PriceFormatter.DateFormat.YYYY_MM);
			date = com.quadetec.android.quadetec.data.util.PriceFormatter
					.formatDate(record.getDate(), PriceFormatter.DateFormat.M_D);
			rateText = com.quadetec.android.quadetec.data.util.PriceFormatter
					.formatPercent(record.getRate() * 100.0F, true, false);
			changeText = com.quadetec.android.quadetec.data.util.PriceFormatter
					.formatPercent(record.getChange() * 100.0F, true, false);
		}
	}

	/**
	 * One row of date, label and percent text, built from a DayRecord or from ready-made strings.
	 */
	private class DateRatioItem {
		String date;
		String label;
		String percentText;
		public DateRatioItem(
				com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord record,
				String label) {
			date = com.quadetec.android.quadetec.data.util.PriceFormatter.formatDate(
					record.getDate(), PriceFormatter.DateFormat.M_D);
			// Percent is stored as a fraction and scaled by 100 before formatting.
			percentText = com.quadetec.android.quadetec.data.util.PriceFormatter
					.formatPercent(record.getPercent() * 100.0F, true, false);
			this.label = label;
		}

		/**
		 * Takes text that is already formatted; nothing is converted.
		 */
		public DateRatioItem(String date, String label, String percent) {
			this.date = date;
			this.label = label;
			this.percentText = percent;
		}
	}
	/**
	 * Fills the summary table from the newest record of each series. futuresStoreView, brokerData
	 * and stockInfo must be set first, and the view must contain every id looked up here, or the
	 * calls on the returned views fail.
	 */
	private void fillSummaryViews() {
		TextView fa242BuyCorps = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_2);
		TextView fa242SellCorps = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_3);
		TextView fa242NetCorps = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_4);

		TextView fa242BuyBoard = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_2);
		TextView fa242SellBoard = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_3);
		TextView fa242NetBoard = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_4);

		TextView fa242BuyFix = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_2);
		TextView fa242SellFix = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_3);
		TextView fa242NetFix = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_4);

		TextView fa242BuySum = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_2);
		TextView fa242SellSum = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_3);
		TextView fa242NetSum = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_4);

		TextView fa242CorpsDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_1_date);
		TextView fa242BoardDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_1_date);
		TextView fa242FixDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_1_date);
		TextView fa242SumDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_1_date);

		// The three Amounts are created up front so later getters never see null, even when a
		// series has no records.
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount latestC = new com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount();
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount latestA = new com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount();
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount latestB = new com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount();
		// Only the last record of each series is shown. An empty series keeps the freshly built
		// Amount, and its date guard decides whether the date label is written.
		if (brokerData.getSecondSeries().getRecords().size() > 0) {
			// Series map to rows out of order: second series (latestC) feeds the Board row, first
			// series (latestA) the Corps row and third series (latestB) the Fix row. Records must
			// be Amount instances or the cast throws.
			latestC = (com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount) brokerData.getSecondSeries().getRecords()
					.get(brokerData.getSecondSeries().getRecords().size() - 1);
		}
		if (brokerData.getFirstSeries().getRecords().size() > 0) {
			latestA = (com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount) brokerData.getFirstSeries().getRecords()
					.get(brokerData.getFirstSeries().getRecords().size() - 1);
		}
		if (brokerData.getThirdSeries().getRecords().size() > 0) {
			latestB = (com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount) brokerData.getThirdSeries().getRecords()
					.get(brokerData.getThirdSeries().getRecords().size() - 1);
		}
		
		// One Calendar is reused for every label. Each set() replaces the year, month and day
		// before DAY_OF_WEEK is read, so a row never shows the weekday of an earlier series.
		Calendar cal = Calendar.getInstance();
		// dates are packed as (year - 1960) << 9 | month << 5 | day
		if (latestA.getDate()!=0) {
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and weekdayName receives
			// it in that form.
			cal.set((latestA.getDate() >> 9) + 1960, ((latestA.getDate() >> 5) & 0x0F) - 1, (latestA.getDate() & 0x1F));
			fa242CorpsDate.setText(PriceFormatter.formatDate(latestA.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}

		if (latestC.getDate()!=0) {
			cal.set((latestC.getDate() >> 9) + 1960, ((latestC.getDate() >> 5) & 0x0F) - 1, (latestC.getDate() & 0x1F));
			fa242BoardDate.setText(PriceFormatter.formatDate(latestC.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}
		if (latestB.getDate()!=0) {
			cal.set((latestB.getDate() >> 9) + 1960, ((latestB.getDate() >> 5) & 0x0F) - 1, (latestB.getDate() & 0x1F));
			fa242FixDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
			// The Sum row takes its date and weekday from latestB only, reusing the Calendar state
			// set for the Fix row.
			fa242SumDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}

		fa242BuyCorps.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getBuy()));
		fa242SellCorps
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSell()));
		fa242NetCorps
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestA.getBuy()-latestA.getSell(),
								true));

		fa242BuyBoard
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getBuy()));
		fa242SellBoard
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getSell()));
		fa242NetBoard
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestC.getBuy()-latestC.getSell(),
								true));

		fa242BuyFix
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getBuy()));
		fa242SellFix
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getSell()));
		fa242NetFix
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestB.getBuy()-latestB.getSell(),
								true));

		// Totals add the same field across all three rows. Net is always buy minus sell, so a
		// net-selling row shows a negative value.
		fa242BuySum
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getBuy() + latestC.getBuy() + latestB.getBuy()));
		fa242SellSum
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSell() + latestC.getSell() + latestB.getSell()));
		fa242NetSum
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(
								stockInfo,
								latestA.getBuy() + latestC.getBuy()
										+ latestB.getBuy()-(latestA.getSell() + latestC.getSell()
										+ latestB.getSell()),
								true));


		// Only net cells are coloured by sign; buy and sell cells are forced to neutralColorAlt
		// below. Each value passed here must match the one formatted into the same cell.
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestA.getBuy()-latestA.getSell(),
						fa242NetCorps);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestC.getBuy()-latestC.getSell(),
						fa242NetBoard);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestB.getBuy()-latestB.getSell(),
						fa242NetFix);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(
						latestA.getBuy() + latestC.getBuy() + latestB.getBuy()-(latestA.getSell() + latestC.getSell() + latestB.getSell()),
						fa242NetSum);

		fa242BuyCorps
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellCorps
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242BuyBoard
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellBoard
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242BuyFix
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellFix
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242BuySum
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellSum
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);

		TextView fa242LoanBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_2);
		TextView fa242LoanSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_3);
		TextView fa242LoanNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_4);

		TextView fa242TradingBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_2);
		TextView fa242TradingSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_3);
		TextView fa242TradingNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_4);

		TextView fa242SalesBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_2);
		TextView fa242SalesSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_3);
		TextView fa242SalesNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_4);

		TextView fa242DayTradingBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview11_2);
		TextView fa242DayTradingSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview11_3);
		TextView fa242DayTradingNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview11_4);

		TextView fa242LoanDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_1_date);
		TextView fa242TradingDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_1_date);
		TextView fa242SalesDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_1_date);
		TextView fa242DayTradingDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview011_1_date);

		// The second group reuses the same three latest records, reading getSecondBuy and
		// getSecondSell instead of getBuy and getSell.
		if (latestA.getDate()!=0) {
			cal.set((latestA.getDate() >> 9) + 1960, ((latestA.getDate() >> 5) & 0x0F) - 1, (latestA.getDate() & 0x1F));
			fa242LoanDate.setText(PriceFormatter.formatDate(latestA.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}
		if (latestC.getDate()!=0) {
			cal.set((latestC.getDate() >> 9) + 1960, ((latestC.getDate() >> 5) & 0x0F) - 1, (latestC.getDate() & 0x1F));
			fa242TradingDate.setText(PriceFormatter.formatDate(latestC.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}
		if (latestB.getDate()!=0) {
			cal.set((latestB.getDate() >> 9) + 1960, ((latestB.getDate() >> 5) & 0x0F) - 1, (latestB.getDate() & 0x1F));
			fa242SalesDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
			// Both the Sales and DayTrading date labels show latestB's date.
			fa242DayTradingDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}

		fa242LoanBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondBuy()));
		fa242LoanSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondSell()));
		fa242LoanNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestA.getSecondBuy()-latestA.getSecondSell(),
								true));

		fa242TradingBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getSecondBuy()));
		fa242TradingSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getSecondSell()));
		fa242TradingNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestC.getSecondBuy()-latestC.getSecondSell(),
								true));

		// The DayTrading row shows latestB alone, while the Sales row below totals A, B and C.
		fa242DayTradingBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getSecondBuy()));
		fa242DayTradingSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getSecondSell()));
		fa242DayTradingNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestB.getSecondBuy()-latestB.getSecondSell(),
								true));

		fa242SalesBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondBuy() + latestB.getSecondBuy() + latestC.getSecondBuy()));
		fa242SalesSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondSell() + latestB.getSecondSell() + latestC.getSecondSell()));
		fa242SalesNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(
								stockInfo,
								latestA.getSecondBuy() + latestB.getSecondBuy() + latestC.getSecondBuy()-(latestA.getSecondSell() + latestB.getSecondSell() + latestC.getSecondSell()),
								true));


		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestA.getSecondBuy()-latestA.getSecondSell(),
						fa242LoanNetLabel);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestC.getSecondBuy()-latestC.getSecondSell(),
						fa242TradingNetLabel);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestB.getSecondBuy()-latestB.getSecondSell(),
						fa242DayTradingNetLabel);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(
						latestA.getSecondBuy() + latestB.getSecondBuy() + latestC.getSecondBuy()-(latestA.getSecondSell() + latestB.getSecondSell() + latestC.getSecondSell()),
						fa242SalesNetLabel);

		fa242LoanBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242LoanSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242TradingBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242TradingSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SalesBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SalesSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242DayTradingBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242DayTradingSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
	}

}
