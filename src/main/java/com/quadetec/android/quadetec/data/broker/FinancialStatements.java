package com.quadetec.android.quadetec.data.broker;

import android.content.Context;

import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The fundamental data of one stock (PortfolioEntry.detail): one table of rows per
 * BrokerUpdateType, filled from the quote server on request and announced to the one static
 * BrokerListener.
 *
 * Wire layout (TA/40), after the 5-byte header. Request: 32 portfolio index, 8 type code
 * (BrokerUpdateType ordinal), 8 side (TradeSide ordinal), 8 period (BrokerSelection days),
 * 16 newest date held. Reply: 32 portfolio index, 8 type code, 8 side, 8 period, 16 row count, then per row
 * 16 packed date, 8 value count and that many decimals, 8 text count and that many UTF-8 strings.
 */
public class FinancialStatements {
	static final int REQUEST_ID = 40;

	public interface BrokerListener {
		void onUpdate(PortfolioEntry entry, BrokerUpdateType type);
	}

	/** Buy or sell side of a broker ranking; the ordinal goes on the wire. */
	public enum TradeSide {
		BUY, SELL, TOTALBUYSELL, DIFFBUYSELL
	}

	/** Period of a broker query; ordinal 0 is one day and ZERO means today or a date range. */
	public enum BrokerSelection {
		ONE(1), FIVE(5), TEN(10), TWENTY(20), ZERO(0);

		private final int days;

		BrokerSelection(int days) {
			this.days = days;
		}

		public int getDays() {
			return days;
		}

		public int getCode() {
			return days;
		}

		public int days() {
			return days;
		}
	}

	/** Where the rows of one update type are kept: table names and primary or secondary file. */
	public static class TableSpec {
		private final String[] names;
		private final boolean primary;

		TableSpec(boolean primary, String... names) {
			this.primary = primary;
			this.names = names;
		}

		public String[] tableNames() {
			return names;
		}

		public boolean isPrimary() {
			return primary;
		}
	}

	/** A table keyed by row id, with the date as a plain column. */
	public static class IdTableSpec extends TableSpec {
		IdTableSpec(boolean primary, String... names) {
			super(primary, names);
		}
	}

	public enum BrokerUpdateType {
		COMPANY_PROFILE(new TableSpec(true, "profile")),
		COMPANY_PROFILE_EPS(new TableSpec(true, "profile2")),
		COMPANY_PROFILE_TITLE(new TableSpec(true, "profile3")),
		COMPANY_PROFILE_CN(new TableSpec(false, "profile_cn")),
		COMPANY_PROFILE_TITLE_CN(new TableSpec(false, "profile3_cn")),
		MAIN_PRODUCTS(new IdTableSpec(true, "main_products")),
		SHARE_HOLDERS(new IdTableSpec(true, "share_holders")),
		HOLDER_INFO(new IdTableSpec(true, "holder_info")),
		HOLDER_TRANSFER(new IdTableSpec(true, "holder_transfer")),
		HOLDER_TRANSFER_New(new IdTableSpec(true, "holder_transfer_new")),
		BOARD_HOLDING(new IdTableSpec(true, "board_holding")),
		BOARD_HOLDING_CN(new IdTableSpec(false, "board_holding_cn")),
		BOARD_PLEDGE(new IdTableSpec(true, "board_pledge")),
		INVESTMENT_CN(new IdTableSpec(false, "investment_cn")),
		INSTITUTE_BROKER(new TableSpec(true, "institute_broker")),
		INSTITUTE_FUND(new TableSpec(true, "institute_fund")),
		INSTITUTE_FOREIGN(new TableSpec(true, "institute_foreign")),
		HISTORIC_REVENUE(new TableSpec(true, "revenue")),
		QUARTERLY_EPS(new TableSpec(true, "eps")),
		ANNUAL_EPS(new TableSpec(true, "annual_eps")),
		CAPITAL_INCREMENT_NEW(new IdTableSpec(true, "capital_increment_new")),
		EX_DIVIDEND_DATES_NEW(new IdTableSpec(true, "ex_dividend_new")),
		EX_RIGHT_DATES_NEW(new IdTableSpec(true, "ex_right_new")),
		MEETING_DATES_NEW(new IdTableSpec(true, "meeting_new")),
		TAX_CREDIT_NEW(new IdTableSpec(true, "tax_credit_new")),
		HISTORIC_DIVIDENDS(new TableSpec(true, "dividends")),
		DIVIDEND_CN(new TableSpec(false, "dividend_cn")),
		DIVIDEND_SPLIT(new IdTableSpec(true, "dividend_split")),
		BALANCE_SHEET(new TableSpec(true, "balance")),
		COMBINE_BALANCE_SHEET(new TableSpec(true, "combine_balance")),
		BALANCE_SHEET_US(new TableSpec(true, "balance_us")),
		BALANCE_SHEET_CN(new TableSpec(false, "balance_cn")),
		INCOME_STATEMENT(new TableSpec(true, "income")),
		COMBINE_INCOME_STATEMENT(new TableSpec(true, "combine_income")),
		ACC_INCOME_STATEMENT(new TableSpec(true, "accIncome")),
		ACC_COMBINE_INCOME_STATEMENT(new TableSpec(true, "acc_combine_income")),
		INCOME_STATEMENT_US(new TableSpec(true, "income_us")),
		ACC_INCOME_STATEMENT_CN(new TableSpec(false, "accIncome_cn")),
		CASH_FLOW_STATEMENT(new TableSpec(true, "cash_flow")),
		COMBINE_CASH_FLOW_STATEMENT(new TableSpec(true, "combine_cash_flow")),
		ACC_CASH_FLOW_STATEMENT(new TableSpec(true, "acc_cash_flow")),
		ACC_COMBINE_CASH_FLOW_STATEMENT(new TableSpec(true, "acc_combine_cash_flow")),
		CASH_FLOW_STATEMENT_US(new TableSpec(true, "cash_flow_us")),
		ACC_CASH_FLOW_STATEMENT_CN(new TableSpec(false, "acc_cash_flow_cn")),
		KEY_RATIOS(new TableSpec(true, "key_ratio")),
		COMBINE_KEY_RATIOS(new TableSpec(true, "combine_key_ratio")),
		KEY_RATIOS_US(new TableSpec(true, "key_ratio_us")),
		KEY_RATIOS_CN(new TableSpec(false, "key_ratio_cn")),
		TRADE_BROKER(new TableSpec(false, "trade_broker")),
		TRADE_FUND(new TableSpec(false, "trade_fund")),
		TRADE_FOREIGN(new TableSpec(false, "trade_foreign")),
		ThreeMain_Week(new TableSpec(false, "three_main_week")),
		ThreeMain_Month(new TableSpec(false, "three_main_month")),
		FUTURES_TRADE_BROKER(new TableSpec(false, "futures_broker")),
		FUTURES_TRADE_FUND(new TableSpec(false, "futures_fund")),
		FUTURES_TRADE_FOREIGN(new TableSpec(false, "futures_foreign")),
		FUTURE_INTEREST(new TableSpec(true, "interest_D", "interest_W", "interest_M")),
		MARGIN_TRADEING(new TableSpec(false, "margin_trade")),
		MARGIN_TRADE_WEEK(new TableSpec(false, "margin_trade_week")),
		MARGIN_TRADE_MONTH(new TableSpec(false, "margin_trade_month")),
		ONE_DAY_TRADES(null),
		ACCUMULATED_TRADES(null),
		BROKER_BUY_SELL(null);

		public final TableSpec tableSpec;

		BrokerUpdateType(TableSpec tableSpec) {
			this.tableSpec = tableSpec;
		}
	}

	/**
	 * The base fields of a broker trade line: volumes and amounts bought and sold, each a
	 * decimal on the wire in this order.
	 */
	public static class Item {
		private float buyVolume;
		private float sellVolume;
		private float buyAmount;
		private float sellAmount;

		void readFrom(SystemUtils.PriceBitReader reader) {
			buyVolume = reader.readDecimal();
			sellVolume = reader.readDecimal();
			buyAmount = reader.readDecimal();
			sellAmount = reader.readDecimal();
		}

		public float getBuyVolume() {
			return buyVolume;
		}

		public float getSellVolume() {
			return sellVolume;
		}

		public float getBuyAmount() {
			return buyAmount;
		}

		public float getSellAmount() {
			return sellAmount;
		}
	}

	/** One dated row of a table: numbers and texts in the order the server sends them. */
	public static class Row {
		int date;
		float[] values = new float[0];
		String[] texts = new String[0];

		void readFrom(SystemUtils.PriceBitReader reader) {
			date = reader.readBits(16);
			values = new float[reader.readBits(8)];
			for (int i = 0; i < values.length; i++)
				values[i] = reader.readDecimal();
			texts = new String[reader.readBits(8)];
			for (int i = 0; i < texts.length; i++)
				texts[i] = reader.readUtf8String();
		}

		public int getDate() {
			return date;
		}

		float value(int index) {
			return index < values.length ? values[index] : Float.NaN;
		}

		/** This row's date, values and texts in a row of another class. */
		<T extends Row> T copyAs(Class<T> rowClass) {
			try {
				T row = rowClass.getDeclaredConstructor().newInstance();
				row.date = date;
				row.values = values;
				row.texts = texts;
				return row;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		String text(int index) {
			return index < texts.length && texts[index] != null ? texts[index] : "";
		}
	}

	/** The rows of one update type, oldest first. */
	public static class Table<T extends Row> {
		final List<T> rows = new ArrayList<>();

		public List<T> getItems() {
			return rows;
		}

		public List<T> getEntries() {
			return rows;
		}

		public List<T> getRecords() {
			return rows;
		}

		public List<T> getRows() {
			return rows;
		}

		public List<T> getList() {
			return rows;
		}

		public List<T> getMembers() {
			return rows;
		}

		public int count() {
			return rows.size();
		}

		public int getDate() {
			return rows.isEmpty() ? 0 : rows.get(rows.size() - 1).date;
		}

		public int getTimestamp() {
			return getDate();
		}
	}


	/** Futures trading of one investor on one day. Values: buy qty, sell qty, buy amount, sell amount, long and short open interest. */
	public static class Amount extends DataRecord {
		public float getBuyQty() {
			return value(0);
		}

		public float getSellQty() {
			return value(1);
		}

		public float getBuyAmount() {
			return value(2);
		}

		public float getSellAmount() {
			return value(3);
		}

		public float getLongOpenInterest() {
			return value(4);
		}

		public float getShortOpenInterest() {
			return value(5);
		}

		public float getBuy() {
			return value(0);
		}

		public float getSell() {
			return value(1);
		}

		public float getBuyVolume() {
			return value(0);
		}

		public float getSellVolume() {
			return value(1);
		}

		public float getSecondBuy() {
			return value(4);
		}

		public float getSecondSell() {
			return value(5);
		}
	}

	/** A dated row of the series the technical sub-charts draw. */
	public static class DataRecord extends Row {
	}

	/** One day of an investor's trading (stock or futures): buy, sell, buy amount, sell amount, holding ratio. */
	public static class DayTradeRecord extends Amount {
		public float getNetVolume() {
			return getBuyQty() - getSellQty();
		}
	}

	/** One day of an investor's holding: the holding ratio is the fifth value. */
	public static class DayHoldingRecord extends DayTradeRecord {
		public float getHoldingRatio() {
			return value(4);
		}
	}

	/**
	 * One week or month of the three investors. Values: foreign, fund and dealer net volumes, the
	 * foreign holding ratio.
	 */
	public static class PeriodTradeRecord extends DataRecord {
		public float getForeignNet() {
			return value(0);
		}

		public float getFundNet() {
			return value(1);
		}

		public float getBrokerNet() {
			return value(2);
		}

		public float getHoldingRatio() {
			return value(3);
		}
	}

	/** Margin trading by day. */
	public static class MarginDaily extends Table<MarginDaily.DayRecord> {
		/** One day of margin trading; the financing balance is the third value. */
		public static class DayRecord extends DataRecord {
			public float getAbsoluteVolume() {
				return value(2);
			}
		}
	}

	/** One week or month of margin trading; the financing balance is the third value. */
	public static class PeriodMarginRecord extends DataRecord {
		public float getAbsoluteVolume() {
			return value(2);
		}
	}

	/** One day of the three investors' trading together. */
	public static class DailyRecord extends DataRecord {
	}

	/** One week or month of the three investors' trading together. */
	public static class PeriodRecord extends DailyRecord {
	}

	/** The past trading days a price distribution covers: today or one to five days back. */
	public enum DayRange {
		TODAY, DAY_1, DAY_2, DAY_3, DAY_4, DAY_5
	}

	/** The number of days an accumulated price distribution covers. */
	public enum AccumulateRange {
		DAY_5(5), DAY_10(10), DAY_15(15);

		final int days;

		AccumulateRange(int days) {
			this.days = days;
		}
	}

	/** The volume traded at one price. Values: price, volume. */
	public static class TradeRecord extends Row {
		public float getPrice() {
			return value(0);
		}

		public float getVolume() {
			return value(1);
		}
	}

	/** A price distribution: the volume traded at each price. */
	public static class TradeSummary extends Table<TradeRecord> {
		public List<TradeRecord> getTrades() {
			return rows;
		}

		public float getTotalVolume() {
			float sum = 0;
			for (TradeRecord row : rows)
				sum += row.getVolume();
			return sum;
		}

		public float getTotalAmount() {
			float sum = 0;
			for (TradeRecord row : rows)
				sum += row.getPrice() * row.getVolume();
			return sum;
		}
	}

	/** One day of an investor's trading in a stock. Values: buy volume, sell volume, buy amount, sell amount, holding. */
	public static class FundamentalRecord extends DataRecord {
		public float getBuyVolume() {
			return value(0);
		}

		public float getSellVolume() {
			return value(1);
		}

		public float getBuyAmount() {
			return value(2);
		}

		public float getSellAmount() {
			return value(3);
		}

		public float getValue() {
			return value(4);
		}

		public float getNetVolume() {
			return getBuyVolume() - getSellVolume();
		}

		public float getNetAmount() {
			return getBuyAmount() - getSellAmount();
		}
	}

	/** One day of a holding. Values: holding ratio, holding, amount, second value; text: code. */
	public static class DayRecord extends Row {
		public float getRatio() {
			return value(0);
		}

		public float getValue() {
			return value(1);
		}

		public float getAmount() {
			return value(2);
		}

		public float getSecondValue() {
			return value(3);
		}

		public String getCode() {
			return text(0);
		}
	}

	/** One day's value of a holding and its change. Values: value, change, rate. */
	public static class DayStat extends Row {
		public float getValue() {
			return value(0);
		}

		public float getChange() {
			return value(1);
		}

		public float getRate() {
			return value(2);
		}
	}

	/** One day of margin trading. Values: financing buy, financing sell, financing balance, its change, the buy and sell changes and ratios, short balance and change, third balance, value and its change, net change and the two usage rates. */
	public static class FundamentalSummary extends Row {
		public float getBuyAmount() {
			return value(0);
		}

		public float getSellAmount() {
			return value(1);
		}

		public float getFirstBalance() {
			return value(2);
		}

		public float getFirstChange() {
			return value(3);
		}

		public float getBuyChange() {
			return value(4);
		}

		public float getSellChange() {
			return value(5);
		}

		public float getBuyRatio() {
			return value(6);
		}

		public float getSellRatio() {
			return value(7);
		}

		public float getSecondBalance() {
			return value(8);
		}

		public float getSecondChange() {
			return value(9);
		}

		public float getThirdBalance() {
			return value(10);
		}

		public float getValue() {
			return value(11);
		}

		public float getValueChange() {
			return value(12);
		}

		public float getNetChange() {
			return value(13);
		}

		public float getFirstRate() {
			return value(14);
		}

		public float getSecondRate() {
			return value(15);
		}

		public float getAmount() {
			return value(2);
		}

		public float getAmountChange() {
			return value(3);
		}
	}

	/** One broker or branch line of a ranking. Values: amount; texts: branch code, name. */
	public static class BrokerTradeEntry extends Row {
		public float getValue() {
			return value(0);
		}

		public String getBranchCode() {
			return text(0);
		}

		public String getName() {
			return text(1);
		}
	}

	/** A broker ranking of one side over one period. */
	public static class BrokerTradeReport extends Table<BrokerTradeReport.BrokerTrade> {
		/** One broker's trading in the stock. Values: buy volume, sell volume, buy amount, sell amount, broker id. */
		public static class BrokerTrade extends Row {
			public float getBuyVolume() {
				return value(0);
			}

			public float getSellVolume() {
				return value(1);
			}

			public float getBuyAmount() {
				return value(2);
			}

			public float getSellAmount() {
				return value(3);
			}

			public BrokerCache.Broker getBroker() {
				return BrokerCache.getBroker((int) value(4));
			}
		}

		public List<BrokerTrade> getTrades() {
			return rows;
		}

		public List<BrokerTrade> getRows() {
			return rows;
		}
	}

	/**
	 * One dated record of company facts: numbers and texts in the order the server sends them.
	 * Values: Value, Amount, Price, Ratio, Shares, SharesIssued, Revenue, Employees, CapitalAmount, CashDividend, StockDividend, TotalDividend, FirstRate, SecondRate, ThirdRate, Multiple, PreciseValue, Pe, Eps, ListingDate, FoundedDate, ListedDate, EffectiveDate, ReportDate, FiscalYearEnd, then the dates of the nine fields.
	 * Texts: CompanyName, Address, Description, Industry, Sector, Summary, Auditor, TransferAgent,
	 * Lawyer, DateText.
	 */
	public static class Profile extends Row {
		public String getCompanyName() {
			return text(0);
		}

		public String getAddress() {
			return text(1);
		}

		public String getDescription() {
			return text(2);
		}

		public String getIndustry() {
			return text(3);
		}

		public String getSector() {
			return text(4);
		}

		public String getSummary() {
			return text(5);
		}

		public String getAuditor() {
			return text(6);
		}

		public String getTransferAgent() {
			return text(7);
		}

		public String getLawyer() {
			return text(8);
		}

		public String getDateText() {
			return text(9);
		}

		public int getFirstField() {
			return (int) value(25);
		}

		public int getSecondField() {
			return (int) value(26);
		}

		public int getThirdField() {
			return (int) value(27);
		}

		public int getFourthField() {
			return (int) value(28);
		}

		public int getFifthField() {
			return (int) value(29);
		}

		public int getSixthField() {
			return (int) value(30);
		}

		public int getSeventhField() {
			return (int) value(31);
		}

		public int getEighthField() {
			return (int) value(32);
		}

		public int getNinthField() {
			return (int) value(33);
		}

		public float getValue() {
			return value(0);
		}

		public float getAmount() {
			return value(1);
		}

		public float getPrice() {
			return value(2);
		}

		public float getRatio() {
			return value(3);
		}

		public float getShares() {
			return value(4);
		}

		public float getSharesIssued() {
			return value(5);
		}

		public float getRevenue() {
			return value(6);
		}

		public float getEmployees() {
			return value(7);
		}

		public float getCapitalAmount() {
			return value(8);
		}

		public float getCashDividend() {
			return value(9);
		}

		public float getStockDividend() {
			return value(10);
		}

		public float getTotalDividend() {
			return value(11);
		}

		public float getFirstRate() {
			return value(12);
		}

		public float getSecondRate() {
			return value(13);
		}

		public float getThirdRate() {
			return value(14);
		}

		public float getMultiple() {
			return value(15);
		}

		public float getPreciseValue() {
			return value(16);
		}

		public float getPe() {
			return value(17);
		}

		public float getEps() {
			return value(18);
		}

		public int getListingDate() {
			return (int) value(19);
		}

		public int getFoundedDate() {
			return (int) value(20);
		}

		public int getListedDate() {
			return (int) value(21);
		}

		public int getEffectiveDate() {
			return (int) value(22);
		}

		public int getReportDate() {
			return (int) value(23);
		}

		public int getFiscalYearEnd() {
			return (int) value(24);
		}
	}

	/** One holder or product line. Values: Ratio. Texts: Name. */
	public static class InfoEntry extends Row {
		public String getName() {
			return text(0);
		}

		public float getRatio() {
			return value(0);
		}
	}

	/** One director or manager. Texts: Name, Title. */
	public static class Officer extends Row {
		public String getName() {
			return text(0);
		}

		public String getTitle() {
			return text(1);
		}
	}

	/** One year of dividends. Values: Value, Amount, PackedDate. */
	public static class DividendRecord extends Row {
		public float getValue() {
			return value(0);
		}

		public float getAmount() {
			return value(1);
		}

		public int getPackedDate() {
			return (int) value(2);
		}
	}

	/** One US dividend or split. Values: Value, Amount. */
	public static class SplitEntry extends Row {
		public float getValue() {
			return value(0);
		}

		public float getAmount() {
			return value(1);
		}

		public void setAmount(float amount) {
			values = new float[] { getValue(), amount };
		}
	}

	/** One US dividend total. */
	public static class DividendSum extends SplitEntry {
		public void setAmount(float amount) {
			values = new float[] { amount };
		}

		public void setDate(int date) {
			this.date = date;
		}
	}

	/** One dated value of a chart. Values: Yield. */
	public static class ChartPoint extends Row {
		public float getYield() {
			return value(0);
		}
	}

	/** One dated value. Values: Value. */
	public static class DatedValue extends Row {
		public float getValue() {
			return value(0);
		}
	}

	/** One quarter of earnings per share. Values: Value. */
	public static class EpsRecord extends Row {
		public float getValue() {
			return value(0);
		}
	}

	/** One board member's pledge. Values: Shares, PledgedShares, PledgeRatio, ShareRatio. Texts: Name, Title. */
	public static class HoldingPledge extends Row {
		public String getName() {
			return text(0);
		}

		public String getTitle() {
			return text(1);
		}

		public float getShares() {
			return value(0);
		}

		public float getPledgedShares() {
			return value(1);
		}

		public float getPledgeRatio() {
			return value(2);
		}

		public float getShareRatio() {
			return value(3);
		}
	}

	/** One investment. Values: Value, Amount, Change, Cost, Ratio. Texts: Name, Description. */
	public static class InvestmentItem extends Row {
		public String getName() {
			return text(0);
		}

		public String getDescription() {
			return text(1);
		}

		public float getValue() {
			return value(0);
		}

		public float getAmount() {
			return value(1);
		}

		public float getChange() {
			return value(2);
		}

		public float getCost() {
			return value(3);
		}

		public float getRatio() {
			return value(4);
		}
	}

	public static class BoardChangeData extends Table<BoardChangeData.BoardChange> {
		/** Values: SharesBefore, SharesAfter. Texts: Name, Title. */
		public static class BoardChange extends Row {
			public String getName() {
				return text(0);
			}

			public String getTitle() {
				return text(1);
			}

			public float getSharesBefore() {
				return value(0);
			}

			public float getSharesAfter() {
				return value(1);
			}
		}
	}

	public static class BoardHolderData extends Table<BoardHolderData.BoardHolder> {
		public static class BoardHolder extends BoardHoldingsDetail.Entry {
		}
	}

	public static class BoardMemberData extends Table<BoardMemberData.BoardMember> {
		public static class BoardMember extends BoardHoldings.Entry {
		}
	}

	public static class BoardHoldings extends Table<BoardHoldings.Entry> {
		/** Values: Value, Change, SharesHeld, HoldingRatio, PledgedShares, PledgeRatio. Texts: Name, Title, Note. */
		public static class Entry extends Row {
			public String getName() {
				return text(0);
			}

			public String getTitle() {
				return text(1);
			}

			public String getNote() {
				return text(2);
			}

			public float getValue() {
				return value(0);
			}

			public int getChange() {
				return (int) value(1);
			}

			public float getSharesHeld() {
				return value(2);
			}

			public float getHoldingRatio() {
				return value(3);
			}

			public float getPledgedShares() {
				return value(4);
			}

			public float getPledgeRatio() {
				return value(5);
			}

			public void setDate(short date) {
				this.date = date;
			}

			public void setValue(float value) {
				values = new float[] { value };
			}
		}
	}

	public static class BoardHoldingsDetail extends Table<BoardHoldingsDetail.Entry> {
		/** Values: Value, Change, SharesHeld, HoldingRatio, PledgedShares, PledgeRatio. Texts: Name, Title, Note. */
		public static class Entry extends Row {
			public String getName() {
				return text(0);
			}

			public String getTitle() {
				return text(1);
			}

			public String getNote() {
				return text(2);
			}

			public float getValue() {
				return value(0);
			}

			public int getChange() {
				return (int) value(1);
			}

			public float getSharesHeld() {
				return value(2);
			}

			public float getHoldingRatio() {
				return value(3);
			}

			public float getPledgedShares() {
				return value(4);
			}

			public float getPledgeRatio() {
				return value(5);
			}

			public void setDate(short date) {
				this.date = date;
			}

			public void setValue(float value) {
				values = new float[] { value };
			}
		}
	}

	public static class DividendSplitData extends Table<DividendSplitData.DividendSplitEntry> {
		/** Values: CashDividend, StockDividend, TotalDividend. */
		public static class DividendSplitEntry extends Row {
			public float getCashDividend() {
				return value(0);
			}

			public float getStockDividend() {
				return value(1);
			}

			public float getTotalDividend() {
				return value(2);
			}
		}
	}

	public static class PerformanceHistory extends Table<PerformanceHistory.Entry> {
		/** Values: Value, Change, SharesHeld, HoldingRatio, PledgedShares, PledgeRatio. Texts: Name, Title, Note. */
		public static class Entry extends Row {
			public String getName() {
				return text(0);
			}

			public String getTitle() {
				return text(1);
			}

			public String getNote() {
				return text(2);
			}

			public float getValue() {
				return value(0);
			}

			public int getChange() {
				return (int) value(1);
			}

			public float getSharesHeld() {
				return value(2);
			}

			public float getHoldingRatio() {
				return value(3);
			}

			public float getPledgedShares() {
				return value(4);
			}

			public float getPledgeRatio() {
				return value(5);
			}

			public void setDate(short date) {
				this.date = date;
			}

			public void setValue(float value) {
				values = new float[] { value };
			}
		}
	}

	public static class RevenueData extends Table<RevenueData.RevenueItem> {
		/** Values: Revenue, MonthlyRevenue, CumulativeRevenue, GrossProfit, OperatingIncome, NetIncome. */
		public static class RevenueItem extends Row {
			public float getRevenue() {
				return value(0);
			}

			public float getMonthlyRevenue() {
				return value(1);
			}

			public float getCumulativeRevenue() {
				return value(2);
			}

			public float getGrossProfit() {
				return value(3);
			}

			public float getOperatingIncome() {
				return value(4);
			}

			public float getNetIncome() {
				return value(5);
			}
		}
	}

	private final Map<String, BrokerTradeReport> reports = new java.util.HashMap<>();

	/** The ranking last received for this side and period (empty until then). */
	public BrokerTradeReport getTradeReport(TradeSide side, BrokerSelection period) {
		String key = side.ordinal() + ":" + period.ordinal();
		BrokerTradeReport report = reports.get(key);
		if (report == null) {
			report = new BrokerTradeReport();
			reports.put(key, report);
		}
		return report;
	}

	/** The rows of the type, as rows of the given class. */
	private <T extends Row> Table<T> table(BrokerUpdateType type, Class<T> rowClass) {
		return fill(new Table<T>(), type, rowClass);
	}

	private <T extends Row, R extends Table<T>> R fill(R table, BrokerUpdateType type, Class<T> rowClass) {
		for (Row row : rows(type))
			table.rows.add(row.copyAs(rowClass));
		return table;
	}

	public Table<FundamentalRecord> getFirstInvestorSeries() {
		return table(BrokerUpdateType.TRADE_FOREIGN, FundamentalRecord.class);
	}

	public Table<FundamentalRecord> getSecondInvestorSeries() {
		return table(BrokerUpdateType.TRADE_FUND, FundamentalRecord.class);
	}

	public Table<FundamentalRecord> getThirdInvestorSeries() {
		return table(BrokerUpdateType.TRADE_BROKER, FundamentalRecord.class);
	}

	public Table<Amount> getFirstAmountSeries() {
		return table(BrokerUpdateType.FUTURES_TRADE_FOREIGN, Amount.class);
	}

	public Table<Amount> getSecondAmountSeries() {
		return table(BrokerUpdateType.FUTURES_TRADE_FUND, Amount.class);
	}

	public Table<Amount> getThirdAmountSeries() {
		return table(BrokerUpdateType.FUTURES_TRADE_BROKER, Amount.class);
	}

	public Table<DayRecord> getFirstRatioHistory() {
		return table(BrokerUpdateType.INSTITUTE_FOREIGN, DayRecord.class);
	}

	public Table<DayRecord> getSecondRatioHistory() {
		return table(BrokerUpdateType.INSTITUTE_FUND, DayRecord.class);
	}

	public Table<DayRecord> getThirdRatioHistory() {
		return table(BrokerUpdateType.INSTITUTE_BROKER, DayRecord.class);
	}

	public Table<DayRecord> getDayRecordSeries() {
		return table(BrokerUpdateType.ONE_DAY_TRADES, DayRecord.class);
	}

	public Table<InfoEntry> holders() {
		return table(BrokerUpdateType.SHARE_HOLDERS, InfoEntry.class);
	}

	public Table<InfoEntry> products() {
		return table(BrokerUpdateType.MAIN_PRODUCTS, InfoEntry.class);
	}

	public BoardChangeData boardChanges() {
		return fill(new BoardChangeData(), BrokerUpdateType.HOLDER_TRANSFER, BoardChangeData.BoardChange.class);
	}

	public BoardChangeData getHolderTransfer() {
		return fill(new BoardChangeData(), BrokerUpdateType.HOLDER_TRANSFER, BoardChangeData.BoardChange.class);
	}

	public BoardChangeData getHolderTransferNew() {
		return fill(new BoardChangeData(), BrokerUpdateType.HOLDER_TRANSFER_New, BoardChangeData.BoardChange.class);
	}

	public BoardMemberData boardMembers() {
		return fill(new BoardMemberData(), BrokerUpdateType.BOARD_HOLDING, BoardMemberData.BoardMember.class);
	}

	public BoardHolderData boardHolders() {
		return fill(new BoardHolderData(), BrokerUpdateType.BOARD_HOLDING_CN, BoardHolderData.BoardHolder.class);
	}

	public BoardHoldings getBoardHoldings() {
		return fill(new BoardHoldings(), BrokerUpdateType.BOARD_HOLDING, BoardHoldings.Entry.class);
	}

	public BoardHoldingsDetail getBoardHoldingsDetail() {
		return fill(new BoardHoldingsDetail(), BrokerUpdateType.BOARD_HOLDING_CN, BoardHoldingsDetail.Entry.class);
	}

	public DividendSplitData dividendSplits() {
		return fill(new DividendSplitData(), BrokerUpdateType.DIVIDEND_CN, DividendSplitData.DividendSplitEntry.class);
	}

	public Table<ChartPoint> dividendInfo() {
		return table(BrokerUpdateType.HISTORIC_DIVIDENDS, ChartPoint.class);
	}

	public Table<HoldingPledge> pledges() {
		return table(BrokerUpdateType.BOARD_PLEDGE, HoldingPledge.class);
	}

	public Table<InvestmentItem> investments() {
		return table(BrokerUpdateType.INVESTMENT_CN, InvestmentItem.class);
	}

	public RevenueData revenues() {
		return fill(new RevenueData(), BrokerUpdateType.HISTORIC_REVENUE, RevenueData.RevenueItem.class);
	}

	public RevenueData getRevenueTable() {
		return fill(new RevenueData(), BrokerUpdateType.HISTORIC_REVENUE, RevenueData.RevenueItem.class);
	}

	public Table<EpsRecord> getEpsHistory() {
		return table(BrokerUpdateType.QUARTERLY_EPS, EpsRecord.class);
	}

	public Table<Officer> getDirectors() {
		return table(BrokerUpdateType.HOLDER_INFO, Officer.class);
	}

	public Table<Officer> getManagement() {
		return table(BrokerUpdateType.HOLDER_INFO, Officer.class);
	}

	public Table<DividendRecord> getDividendHistory() {
		return table(BrokerUpdateType.HISTORIC_DIVIDENDS, DividendRecord.class);
	}

	public Table<SplitEntry> getDividendSplits() {
		return table(BrokerUpdateType.DIVIDEND_SPLIT, SplitEntry.class);
	}

	public PerformanceHistory getPerformanceHistory() {
		return fill(new PerformanceHistory(), BrokerUpdateType.ANNUAL_EPS, PerformanceHistory.Entry.class);
	}

	public Profile getCompanyProfile() {
		return newest(BrokerUpdateType.COMPANY_PROFILE, 0);
	}

	public Profile getCorporateInfo() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_TITLE, 0);
	}

	public Profile getSummary() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_EPS, 0);
	}

	public Profile getYieldRecord() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_EPS, 0);
	}

	public Profile getRatios() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_EPS, 0);
	}

	/** The newest annual earnings per share and the quarterly values. */
	public static class Earnings extends Row {
		final List<DatedValue> quarterly = new ArrayList<>();

		public float getEps() {
			return value(0);
		}

		public List<DatedValue> getQuarterlyValues() {
			return quarterly;
		}
	}

	public Earnings getEarnings() {
		Earnings earnings = newest(BrokerUpdateType.ANNUAL_EPS, 0).copyAs(Earnings.class);
		earnings.quarterly.addAll(table(BrokerUpdateType.QUARTERLY_EPS, DatedValue.class).rows);
		return earnings;
	}

	public Profile getOverview() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_CN, 0);
	}

	public Profile getUpdatedOverview() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_CN, 0);
	}

	public Profile getOperation() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_TITLE_CN, 0);
	}

	public Profile getUpdatedOperation() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_TITLE_CN, 0);
	}

	public Profile getFinance() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_EPS, 0);
	}

	public Profile getUpdatedFinance() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_EPS, 0);
	}

	public Profile getCapital() {
		return newest(BrokerUpdateType.CAPITAL_INCREMENT_NEW, 0);
	}

	public Profile getUpdatedCapital() {
		return newest(BrokerUpdateType.CAPITAL_INCREMENT_NEW, 0);
	}

	public Profile getDividendPolicy() {
		return newest(BrokerUpdateType.TAX_CREDIT_NEW, 0);
	}

	public Profile getDividendSummary() {
		return newest(BrokerUpdateType.EX_DIVIDEND_DATES_NEW, 0);
	}

	public Profile getLatestPeriod() {
		return newest(BrokerUpdateType.QUARTERLY_EPS, 0);
	}

	public Profile getPriorPeriod() {
		return newest(BrokerUpdateType.QUARTERLY_EPS, 1);
	}

	/** The row that many rows before the newest of the type, or an empty one. */
	private Profile newest(BrokerUpdateType type, int back) {
		List<Row> rows = rows(type);
		int index = rows.size() - 1 - back;
		return index >= 0 ? rows.get(index).copyAs(Profile.class) : new Profile();
	}

	public Table<DayRecord> getBoardHoldingHistory() {
		return table(BrokerUpdateType.BOARD_HOLDING, DayRecord.class);
	}

	public Table<DayStat> getBoardPledges() {
		return table(BrokerUpdateType.BOARD_PLEDGE, DayStat.class);
	}

	public Table<Amount> getForeignTrades() {
		return trades(BrokerUpdateType.FUTURES_TRADE_FOREIGN, BrokerUpdateType.TRADE_FOREIGN);
	}

	public Table<Amount> getFundTrades() {
		return trades(BrokerUpdateType.FUTURES_TRADE_FUND, BrokerUpdateType.TRADE_FUND);
	}

	public Table<Amount> getBrokerTrades() {
		return trades(BrokerUpdateType.FUTURES_TRADE_BROKER, BrokerUpdateType.TRADE_BROKER);
	}

	/** Futures rows when the stock has them, else the stock rows; each row a DayHoldingRecord. */
	private Table<Amount> trades(BrokerUpdateType futures, BrokerUpdateType stock) {
		Table<Amount> table = new Table<>();
		for (Row row : rows(rows(futures).isEmpty() ? stock : futures))
			table.rows.add(row.copyAs(DayHoldingRecord.class));
		return table;
	}

	public Table<PeriodTradeRecord> getWeeklyTrades() {
		return table(BrokerUpdateType.ThreeMain_Week, PeriodTradeRecord.class);
	}

	public Table<PeriodTradeRecord> getMonthlyTrades() {
		return table(BrokerUpdateType.ThreeMain_Month, PeriodTradeRecord.class);
	}

	public MarginDaily getMarginDaily() {
		return fill(new MarginDaily(), BrokerUpdateType.MARGIN_TRADEING, MarginDaily.DayRecord.class);
	}

	public Table<PeriodMarginRecord> getMarginWeekly() {
		return table(BrokerUpdateType.MARGIN_TRADE_WEEK, PeriodMarginRecord.class);
	}

	public Table<PeriodMarginRecord> getMarginMonthly() {
		return table(BrokerUpdateType.MARGIN_TRADE_MONTH, PeriodMarginRecord.class);
	}

	public Table<DailyRecord> dailyData() {
		return table(BrokerUpdateType.TRADE_FOREIGN, DailyRecord.class);
	}

	public Table<PeriodRecord> weeklyData() {
		return table(BrokerUpdateType.ThreeMain_Week, PeriodRecord.class);
	}

	public Table<PeriodRecord> monthlyData() {
		return table(BrokerUpdateType.ThreeMain_Month, PeriodRecord.class);
	}

	private final Map<String, TradeSummary> summaries = new java.util.HashMap<>();
	private final Map<QuoteCache.Period, List<Row>> interests = new EnumMap<>(QuoteCache.Period.class);

	/** Keeps the open interest that futures bars of the period carry, one row per bar date. */
	public void updateSeries(QuoteCache.Period period, short[] dates, float[] values) {
		List<Row> rows = new ArrayList<>(dates.length);
		for (int i = 0; i < dates.length; i++) {
			Row row = new Row();
			row.date = dates[i];
			row.values = new float[] { values[i] };
			rows.add(row);
		}
		interests.put(period, rows);
	}

	/** The price distribution of one past day (empty until it arrives). */
	public TradeSummary getSummary(DayRange range) {
		return summary("D" + range.ordinal());
	}

	/** The price distribution accumulated over some days (empty until it arrives). */
	public TradeSummary getSummary(AccumulateRange range) {
		return summary("A" + range.days);
	}

	private TradeSummary summary(String key) {
		TradeSummary summary = summaries.get(key);
		if (summary == null) {
			summary = new TradeSummary();
			summaries.put(key, summary);
		}
		return summary;
	}

	/** Asks for a price distribution: of one past day (range) or accumulated (accumulate). */
	public static void requestTrades(PortfolioEntry entry, DayRange range, AccumulateRange accumulate, BrokerUpdateType type) {
		send(entry, type, TradeSide.BUY, accumulate != null ? accumulate.days : range != null ? range.ordinal() : 0);
	}

	/** Replies that arrive from now on are kept but no longer announced. */
	public static void stopRequests() {
		listener = null;
	}

	public Table<FundamentalSummary> getMarginTrading() {
		return table(BrokerUpdateType.MARGIN_TRADEING, FundamentalSummary.class);
	}

	private static BrokerListener listener;
	private final Context context;
	private final PortfolioEntry entry;
	private final Map<BrokerUpdateType, List<Row>> tables = new EnumMap<>(BrokerUpdateType.class);

	static {
		CallbackRegistry.register(SystemUtils.MessageType.TA, REQUEST_ID, new UpdateResponse());
	}

	public FinancialStatements(Context context, PortfolioEntry entry) {
		this.context = context;
		this.entry = entry;
	}

	public String getName() {
		return entry.getKey();
	}

	/** The rows held for one type, oldest first; empty until the server has answered. */
	public List<Row> rows(BrokerUpdateType type) {
		List<Row> rows = tables.get(type);
		return rows != null ? rows : Collections.<Row>emptyList();
	}

	public static void setBrokerListener(BrokerListener brokerListener) {
		listener = brokerListener;
	}

	public static void setListener(BrokerListener brokerListener) {
		setBrokerListener(brokerListener);
	}

	public static void setUpdateListener(BrokerListener brokerListener) {
		setBrokerListener(brokerListener);
	}

	/** Asks the server for each type of the entry; each answer is announced to the listener. */
	public static void request(PortfolioEntry entry, BrokerUpdateType... types) {
		for (BrokerUpdateType type : types)
			send(entry, type, TradeSide.BUY, BrokerSelection.ONE.getDays());
	}

	public static void requestUpdates(PortfolioEntry entry, BrokerUpdateType... types) {
		request(entry, types);
	}

	public static void loadBrokerUpdates(PortfolioEntry entry, BrokerUpdateType... types) {
		request(entry, types);
	}

	public static void requestUpdate(PortfolioEntry entry, BrokerUpdateType type) {
		request(entry, type);
	}

	public static void subscribeUpdate(PortfolioEntry entry, BrokerUpdateType... types) {
		request(entry, types);
	}

	/** A broker ranking of one side over one period. */
	public static void requestBrokerData(PortfolioEntry entry, TradeSide side, BrokerSelection period, BrokerUpdateType type) {
		send(entry, type, side, period.getDays());
	}

	private static void send(final PortfolioEntry entry, final BrokerUpdateType type, final TradeSide side, final int days) {
		if (entry == null || entry.getPortfolioIndex() == null)
			return;
		PacketSender.sendPacketDefault(new PacketSender.PacketWriter() {
			@Override
			public void fillPacket(SystemUtils.PacketData packet) {
				SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packet.bytes, 5 * Byte.SIZE);
				writer.writeBits(32, entry.getPortfolioIndex());
				writer.writeBits(8, type.ordinal());
				writer.writeBits(8, side.ordinal());
				writer.writeBits(8, days);
				List<Row> held = entry.detail.rows(type);
				writer.writeBits(16, held.isEmpty() ? 0 : held.get(held.size() - 1).date);
				PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, REQUEST_ID);
			}
		}, null);
	}

	private static class UpdateResponse implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader packet) {
			SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(packet.bytes, packet.offset * Byte.SIZE);
			int portfolioIndex = reader.readBits(32);
			int code = reader.readBits(8);
			if (code >= BrokerUpdateType.values().length)
				return;
			BrokerUpdateType type = BrokerUpdateType.values()[code];
			int side = reader.readBits(8);
			int days = reader.readBits(8);
			PortfolioEntry entry = null;
			synchronized (PortfolioManager.cacheBySymbol) {
				for (PortfolioEntry e : PortfolioManager.cacheBySymbol.values())
					if (e.getPortfolioIndex() != null && e.getPortfolioIndex() == portfolioIndex)
						entry = e;
			}
			if (entry == null)
				return;
			int count = reader.readBits(16);
			List<Row> rows = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				Row row = new Row();
				row.readFrom(reader);
				rows.add(row);
			}
			entry.detail.tables.put(type, rows);
			if (type == BrokerUpdateType.ONE_DAY_TRADES || type == BrokerUpdateType.ACCUMULATED_TRADES) {
				TradeSummary summary = entry.detail.summary((type == BrokerUpdateType.ONE_DAY_TRADES ? "D" : "A") + days);
				summary.rows.clear();
				for (Row row : rows)
					summary.rows.add(row.copyAs(TradeRecord.class));
			}
			if (type == BrokerUpdateType.BROKER_BUY_SELL && side < TradeSide.values().length) {
				for (BrokerSelection period : BrokerSelection.values()) {
					if (period.getDays() != days)
						continue;
					BrokerTradeReport report = entry.detail.getTradeReport(TradeSide.values()[side], period);
					report.rows.clear();
					for (Row row : rows)
						report.rows.add(row.copyAs(BrokerTradeReport.BrokerTrade.class));
				}
			}
			if (listener != null)
				listener.onUpdate(entry, type);
		}
	}
}
