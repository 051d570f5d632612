/*
 * Keeps one stock's fundamental data as dated rows, one list per BrokerUpdateType, and exchanges
 * them with the quote server as TA/40 packets. send writes the newest held date into each request.
 * The handler registered at class initialization decodes each reply, finds the entry by portfolio
 * index, merges and stores the rows, refills a price distribution or ranking when the type is one,
 * then tells the one static listener. Reads go through rows, which loads a type from its database
 * on first use. The accessors copy held rows into typed Row subclasses, so each call returns a
 * fresh table that shares the held arrays.
 */
package com.quadetec.android.quadetec.data.broker;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.detail.records.DividendTable;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
	/**
	 * The request code of the TA message. send writes it into every request header, and the static
	 * initializer registers the reply handler under it, so both directions depend on this one
	 * number.
	 */
	static final int REQUEST_ID = 40;

	public interface BrokerListener {
		/**
		 * Called from UpdateResponse.onResult after the rows are merged and stored. For the
		 * distribution and ranking types it is called after the summary or report has been
		 * refilled as well, so the listener can read the new data at once; type says which list
		 * changed.
		 */
		void onUpdate(PortfolioEntry entry, BrokerUpdateType type);
	}

	/** Buy or sell side of a broker ranking; the ordinal goes on the wire. */
	public enum TradeSide {
		/**
		 * Declaration order is the wire code. send writes side.ordinal(), and UpdateResponse maps
		 * the echoed byte back through values(), so inserting or reordering constants changes what
		 * each byte means; BUY is 0, SELL 1.
		 */
		BUY, SELL, TOTALBUYSELL, DIFFBUYSELL
	}

	/** Period of a broker query; ordinal 0 is one day and ZERO means today or a date range. */
	public enum BrokerSelection {
		/**
		 * The day count, not the ordinal, goes on the wire. UpdateResponse finds a ranking's
		 * period by comparing the echoed byte with getDays, and the five counts are distinct, so
		 * at most one constant matches a reply.
		 */
		ONE(1), FIVE(5), TEN(10), TWENTY(20), ZERO(0);

		private final int days;

		BrokerSelection(int days) {
			this.days = days;
		}

		public int getDays() {
			return days;
		}

		/**
		 * Returns the same number as getDays and days: the code sent for a period is its day
		 * count, e.g. TWENTY sends 20 and ZERO sends 0.
		 */
		public int getCode() {
			return days;
		}

		public int days() {
			return days;
		}
	}

	/** Where the rows of one update type are kept: table names and primary or secondary file. */
	public static class TableSpec {
		/**
		 * load, store, deleteCustom's store and PreloadTable.delete all read names[0] only, so a
		 * spec with several names is persisted under its first one.
		 */
		private final String[] names;
		/**
		 * Picks the database file through database(): true selects the primary QuoteDatabase and
		 * false the secondary one, each created once per FinancialStatements.
		 */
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

	/**
	 * Each constant's ordinal is its type code on the wire and also its offset from 'A' in
	 * deleteCustom, where 'A' is COMPANY_PROFILE, so inserting or reordering constants changes
	 * those codes. The spec says where rows persist, and a null spec marks a type that is held
	 * only in memory.
	 */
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
		/**
		 * The three types with a null spec are never loaded or stored. merge replaces their list
		 * whole, and UpdateResponse also copies the same rows into a TradeSummary (the first two)
		 * or a BrokerTradeReport (the third).
		 */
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

		/**
		 * Consumes exactly four decimals in field order, starting at the reader's current bit
		 * position and leaving it after the fourth, so the caller must position the reader first.
		 */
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

	/** Only declared by the chart screen's list of statements. */
	public static class Statement {
	}

	/** Only the array type of an abstract field series of the sub-charts. */
	public static class Field {
	}

	/** One dated row of a table: numbers and texts in the order the server sends them. */
	public static class Row {
		/**
		 * A 16-bit packed date laid out as in DividendRecord, e.g. (2024 - 1960) << 9 | 3 << 5 |
		 * 15 = 32768 + 96 + 15 = 32879. The year sits in the high bits, so a larger int is always
		 * a later day, and that is what the < in merge, the reverse sort in dividendsFor and the
		 * max in getEndDate rely on.
		 */
		int date;
		/**
		 * These start as empty arrays rather than null, so value and text can index a Row that was
		 * never read and get NaN or "" instead of an exception.
		 */
		float[] values = new float[0];
		String[] texts = new String[0];

		/**
		 * Reads one row in wire order: a 16-bit date, an 8-bit value count (at most 255), that
		 * many decimals, an 8-bit text count and that many UTF-8 strings. The reader ends after
		 * the last text, where the next row starts.
		 */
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

		/**
		 * An index at or past the end gives NaN instead of throwing, so a getter for a column the
		 * server did not send (e.g. value(117) on a row of 20 values) returns NaN. The index must
		 * not be negative.
		 */
		float value(int index) {
			return index < values.length ? values[index] : Float.NaN;
		}

		/** This row's date, values and texts in a row of another class. */
		<T extends Row> T copyAs(Class<T> rowClass) {
			try {
				// Needs a no-argument constructor reachable by reflection. The nested row classes
				// rely on their implicit public one, and a missing or inaccessible constructor
				// surfaces as an IllegalStateException.
				T row = rowClass.getDeclaredConstructor().newInstance();
				row.date = date;
				// The arrays are shared, not copied, so every typed view of a held row aliases its
				// values and texts. The setters below assign a new array or date to the copy only,
				// which leaves the held row unchanged.
				row.values = values;
				row.texts = texts;
				return row;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		String text(int index) {
			// Null entries and indexes past the end both give "", so text getters never return
			// null.
			return index < texts.length && texts[index] != null ? texts[index] : "";
		}
	}

	/** The rows of one update type, oldest first. */
	public static class Table<T extends Row> {
		/**
		 * fill adds the typed rows here. Every getter below returns this same live list rather
		 * than a copy.
		 */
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

		public List<T> items() {
			return rows;
		}

		public List<T> getMembers() {
			return rows;
		}

		public int count() {
			return rows.size();
		}

		public int getDate() {
			// The date of the last row, or 0 when the table is empty. It is the newest date only
			// because tables are kept oldest first.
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

		/**
		 * getBuy, getBuyVolume and getBuyQty all read value 0, and their sell counterparts all
		 * read value 1. getSecondBuy and getLongOpenInterest both read value 4, and getSecondSell
		 * and getShortOpenInterest both read value 5.
		 */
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
			// Net of values 0 and 1, e.g. 1200 bought and 800 sold gives 400. A row with fewer
			// than two values gives NaN.
			return getBuyQty() - getSellQty();
		}
	}

	/** One day of an investor's holding: the holding ratio is the fifth value. */
	public static class DayHoldingRecord extends DayTradeRecord {
		public float getHoldingRatio() {
			// This is the same slot as getLongOpenInterest and getSecondBuy inherited from Amount.
			// Which meaning holds depends on whether trades() copied futures rows or stock rows
			// into this class.
			return value(4);
		}
	}

	/**
	 * One week or month of the three investors. Values: foreign, fund and dealer net volumes, the
	 * foreign holding ratio, the foreign buy and sell volumes.
	 */
	public static class PeriodTradeRecord extends DataRecord {
		public float getBuyVolume() {
			// Weekly and monthly rows put the foreign buy and sell volumes after the three net
			// figures and the ratio, hence indexes 4 and 5 instead of 0 and 1.
			return value(4);
		}

		public float getSellVolume() {
			return value(5);
		}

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
		/** One day of margin trading, in FundamentalSummary's value order. */
		public static class DayRecord extends PeriodMarginRecord {
		}
	}

	/** One week or month of margin trading, in FundamentalSummary's value order. */
	public static class PeriodMarginRecord extends DataRecord {
		public float getAbsoluteVolume() {
			// getAbsoluteVolume and getBalance both read value 2. getShortBalance and
			// getShareOffset read values 8 and 9, and the two ratios read 14 and 15, the same
			// slots as FundamentalSummary's second balance, second change and two rates.
			return value(2);
		}

		public float getBalance() {
			return value(2);
		}

		public float getAmountOffset() {
			return value(3);
		}

		public float getShortBalance() {
			return value(8);
		}

		public float getShareOffset() {
			return value(9);
		}

		public float getUsageRatio() {
			return value(14);
		}

		public float getOffsetRatio() {
			return value(15);
		}
	}

	/** One day of the foreign investors' trading: buy and sell volume first. */
	public static class DailyRecord extends DataRecord {
		public float getBuy() {
			return value(0);
		}

		public float getSell() {
			return value(1);
		}

		public float getNet() {
			// Goes through the overridable getBuy and getSell, so on a PeriodRecord it subtracts
			// values 4 and 5 instead of 0 and 1, e.g. 300 - 120 = 180.
			return getBuy() - getSell();
		}
	}

	/** One week or month of the three investors, in PeriodTradeRecord's value order. */
	public static class PeriodRecord extends DailyRecord {
		@Override
		public float getBuy() {
			return value(4);
		}

		@Override
		public float getSell() {
			return value(5);
		}
	}

	/** The past trading days a price distribution covers: today or one to five days back. */
	public enum DayRange {
		/**
		 * The ordinal is both the summary key suffix and the day byte requestTrades sends. TODAY
		 * is 0 and DAY_5 is 5, so getSummary(DAY_3) reads key "D3", which a one-day reply echoing
		 * 3 fills.
		 */
		TODAY, DAY_1, DAY_2, DAY_3, DAY_4, DAY_5
	}

	/** The number of days an accumulated price distribution covers. */
	public enum AccumulateRange {
		DAY_5(5), DAY_10(10), DAY_15(15);

		/**
		 * The day count, not the ordinal, is sent and used as the key, e.g. DAY_15 sends 15 and
		 * its distribution is kept under "A15".
		 */
		final int days;

		AccumulateRange(int days) {
			this.days = days;
		}
	}

	/** The volume traded at one price. Values: price, volume. */
	public static class TradeRecord extends DataRecord {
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

		/** The first day the distribution covers (the oldest row date). */
		public int getStartDate() {
			// Returns the smallest nonzero date. Zero dates are skipped so an undated row cannot
			// pull the start to 0, e.g. dates 0, 32879, 32870 give 32870. An empty table or one
			// with only zero dates gives 0.
			int start = 0;
			for (TradeRecord row : rows)
				if (row.date != 0 && (start == 0 || row.date < start))
					start = row.date;
			return start;
		}

		/** The last day the distribution covers (the newest row date). */
		public int getEndDate() {
			// The largest date, or 0 for an empty table.
			int end = 0;
			for (TradeRecord row : rows)
				end = Math.max(end, row.date);
			return end;
		}

		public float getTotalVolume() {
			// Sums value 1 over every row; a single NaN volume makes the whole total NaN.
			float sum = 0;
			for (TradeRecord row : rows)
				sum += row.getVolume();
			return sum;
		}

		public float getTotalAmount() {
			// Adds price times volume row by row, e.g. 10.5 × 200 + 11 × 100 = 2100 + 1100 = 3200.
			// A row missing either value contributes NaN and turns the total to NaN.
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
			// Net volume of values 0 and 1, e.g. 5000 bought and 6200 sold gives -1200.
			// getNetAmount does the same with values 2 and 3.
			return getBuyVolume() - getSellVolume();
		}

		public float getNetAmount() {
			return getBuyAmount() - getSellAmount();
		}
	}

	/** One day of a holding. Values: holding ratio, holding, amount, second value; text: code. */
	public static class DayRecord extends Row {
		/**
		 * Ratio, value, amount and second value are values 0 to 3 in that order, and getCode reads
		 * text 0. A row with fewer values gives NaN for the getters past its end.
		 */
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

	/**
	 * One day of margin trading. Values: financing buy, financing sell, financing balance, its
	 * change, the buy and sell changes and ratios, short balance and change, third balance,
	 * value and its change, net change and the two usage rates, then price, index value, net
	 * asset value, dividend, book value and net value (the valuation lines the equation
	 * indicators read).
	 */
	public static class FundamentalSummary extends Row {
		public float getBuyAmount() {
			// Each getter reads one fixed slot. getAmount and getFirstBalance both read value 2,
			// and getAmountChange and getFirstChange both read value 3. The valuation lines start
			// at value 16, so a row needs 22 values for getNetValue to be a number.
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

		public float getPrice() {
			// The price is value 16, the first of the six valuation slots that follow the sixteen
			// margin figures.
			return value(16);
		}

		public float getIndexValue() {
			return value(17);
		}

		public float getNetAssetValue() {
			return value(18);
		}

		public float getDividend() {
			return value(19);
		}

		public float getBookValue() {
			return value(20);
		}

		public float getNetValue() {
			return value(21);
		}
	}

	/** One broker or branch line of a ranking. Texts: branch code, name, amount. */
	public static class BrokerTradeEntry extends Row {
		/**
		 * Declared explicitly because the two-argument constructor would otherwise remove the
		 * implicit no-argument one that reflection-based copyAs needs.
		 */
		public BrokerTradeEntry() {
		}

		/** A ranking line made on the device: a branch and the text of its amount. */
		public BrokerTradeEntry(String branchCode, String value) {
			// Such a line keeps date 0 and an empty values array, so any value read gives NaN.
			// Text 1, the name, is "".
			texts = new String[] { branchCode, "", value };
		}

		public String getBranchCode() {
			return text(0);
		}

		public String getName() {
			return text(1);
		}

		public String getValue() {
			return text(2);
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
				// The broker id arrives as a decimal and is truncated to an int before the lookup.
				// When the fifth value is missing, (int) of NaN gives 0, so broker 0 is looked up.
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
			// The ten texts are read by position: company name is text 0 and the date text is text
			// 9. A row with fewer texts gives "" for the rest.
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
			// The nine field dates are values 25 to 33, truncated to int. (int) of NaN is 0, so a
			// short row reads 0 here rather than NaN.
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
			// The numeric facts are values 0 to 18 in the order of the class comment, e.g. getPe
			// reads value 17 and getEps value 18.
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
			// The six dates are values 19 to 24, sent as decimals and truncated to int, so a
			// fractional value loses its fraction and a missing one reads 0.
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
			// The packed date is value 2 truncated to an int. It is separate from the row's own
			// date, which records when the row was dated.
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
			// Replaces the array with a new two-element one, keeping value 0 and dropping anything
			// past index 1. The held row's own array is not touched.
			values = new float[] { getValue(), amount };
		}
	}

	/** One US dividend total. */
	public static class DividendSum extends SplitEntry {
		public void setAmount(float amount) {
			// Both slots get the amount, so getValue and getAmount agree afterwards, e.g.
			// setAmount(1.5f) gives values {1.5, 1.5}.
			values = new float[] { amount, amount };
		}

		public void setDate(int date) {
			// Sets the date of this copy only; the held row and storage keep their own date.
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

	/**
	 * A table of before-and-after holdings. boardChanges and getHolderTransfer fill it from
	 * HOLDER_TRANSFER, and getHolderTransferNew fills it from HOLDER_TRANSFER_New.
	 */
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

	/**
	 * Reuses BoardHoldingsDetail's row layout. boardHolders fills it from BOARD_HOLDING_CN.
	 */
	public static class BoardHolderData extends Table<BoardHolderData.BoardHolder> {
		public static class BoardHolder extends BoardHoldingsDetail.Entry {
		}
	}

	/**
	 * Reuses BoardHoldings' row layout. boardMembers fills it from BOARD_HOLDING, the same rows
	 * that getBoardHoldings returns.
	 */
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

			/**
			 * Truncates value 1 to an int, so a change such as 12.7 reads 12 and a missing one
			 * reads 0.
			 */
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
				// Masks to 16 bits, so a short above 32767, which is stored negative, becomes its
				// unsigned packed date, e.g. (short) 0x8073 gives 32883 instead of -32653.
				this.date = date & 0xFFFF;
			}

			public void setValue(float value) {
				// Replaces every value with a single one. After this, the getters past index 0 on
				// this copy give NaN.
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
				// Same unsigned masking as BoardHoldings.Entry.setDate: a negative short such as
				// -32653 becomes 32883.
				this.date = date & 0xFFFF;
			}

			public void setValue(float value) {
				values = new float[] { value };
			}
		}
	}

	/**
	 * dividendSplits fills it from DIVIDEND_CN: cash, stock and total dividend as values 0 to 2.
	 */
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

	/**
	 * getPerformanceHistory fills it from ANNUAL_EPS, reading those rows through this
	 * holdings-style layout.
	 */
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
				// Unsigned 16-bit masking as in the other entries, so the packed date keeps its
				// ordering.
				this.date = date & 0xFFFF;
			}

			public void setValue(float value) {
				values = new float[] { value };
			}
		}
	}

	/**
	 * revenues and getRevenueTable both fill it from HISTORIC_REVENUE, each call building a
	 * separate table.
	 */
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

	/**
	 * Keyed "side:period" by ordinals, e.g. SELL over FIVE is "1:1". An entry is created on first
	 * read and refilled in place by UpdateResponse, so a report handed out earlier sees later
	 * replies until clear removes it from this map.
	 */
	private final Map<String, BrokerTradeReport> reports = new java.util.HashMap<>();

	/** The ranking last received for this side and period (empty until then). */
	public synchronized BrokerTradeReport getTradeReport(TradeSide side, BrokerSelection period) {
		// The key uses the period's ordinal, while UpdateResponse matches periods by day count.
		// The two meet because UpdateResponse calls this method with the matched constant.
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
		// Each call builds a fresh Table. Only each row's arrays are shared with what is held, so
		// changes to the list do not reach storage.
		return fill(new Table<T>(), type, rowClass);
	}

	private <T extends Row, R extends Table<T>> R fill(R table, BrokerUpdateType type, Class<T> rowClass) {
		// rows(type) may read the database the first time a type is asked for, so any accessor
		// built on fill can touch storage.
		for (Row row : rows(type))
			table.rows.add(row.copyAs(rowClass));
		return table;
	}

	public Table<FundamentalRecord> getFirstInvestorSeries() {
		// The three stock investor series read TRADE_FOREIGN, TRADE_FUND and TRADE_BROKER, first
		// to third, as FundamentalRecord rows.
		return table(BrokerUpdateType.TRADE_FOREIGN, FundamentalRecord.class);
	}

	public Table<FundamentalRecord> getSecondInvestorSeries() {
		return table(BrokerUpdateType.TRADE_FUND, FundamentalRecord.class);
	}

	public Table<FundamentalRecord> getThirdInvestorSeries() {
		return table(BrokerUpdateType.TRADE_BROKER, FundamentalRecord.class);
	}

	public Table<Amount> getFirstAmountSeries() {
		// The futures series read the FUTURES_TRADE_* types in the same foreign, fund, broker
		// order, as Amount rows.
		return table(BrokerUpdateType.FUTURES_TRADE_FOREIGN, Amount.class);
	}

	public Table<Amount> getSecondAmountSeries() {
		return table(BrokerUpdateType.FUTURES_TRADE_FUND, Amount.class);
	}

	public Table<Amount> getThirdAmountSeries() {
		return table(BrokerUpdateType.FUTURES_TRADE_BROKER, Amount.class);
	}

	public Table<DayRecord> getFirstRatioHistory() {
		// The three ratio histories read INSTITUTE_FOREIGN, INSTITUTE_FUND and INSTITUTE_BROKER as
		// DayRecord rows.
		return table(BrokerUpdateType.INSTITUTE_FOREIGN, DayRecord.class);
	}

	public Table<DayRecord> getSecondRatioHistory() {
		return table(BrokerUpdateType.INSTITUTE_FUND, DayRecord.class);
	}

	public Table<DayRecord> getThirdRatioHistory() {
		return table(BrokerUpdateType.INSTITUTE_BROKER, DayRecord.class);
	}

	/** The foreign investors' holding by day, which the three-investor rows show beside the trades. */
	public Table<DayRecord> getDayRecordSeries() {
		// Returns the same rows as getFirstRatioHistory, in a separate table.
		return table(BrokerUpdateType.INSTITUTE_FOREIGN, DayRecord.class);
	}

	public Table<InfoEntry> holders() {
		return table(BrokerUpdateType.SHARE_HOLDERS, InfoEntry.class);
	}

	public Table<InfoEntry> products() {
		return table(BrokerUpdateType.MAIN_PRODUCTS, InfoEntry.class);
	}

	public BoardChangeData boardChanges() {
		// boardChanges and getHolderTransfer return identical content from HOLDER_TRANSFER.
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
		// getDirectors and getManagement both read HOLDER_INFO, so the two tables hold the same
		// rows.
		return table(BrokerUpdateType.HOLDER_INFO, Officer.class);
	}

	public Table<Officer> getManagement() {
		return table(BrokerUpdateType.HOLDER_INFO, Officer.class);
	}

	public Table<DividendRecord> getDividendHistory() {
		// getDividendHistory and getDividendSplits read the same DIVIDEND_SPLIT rows through
		// different layouts: value 2 is a packed date in one and unread in the other.
		return table(BrokerUpdateType.DIVIDEND_SPLIT, DividendRecord.class);
	}

	public Table<SplitEntry> getDividendSplits() {
		return table(BrokerUpdateType.DIVIDEND_SPLIT, SplitEntry.class);
	}

	public PerformanceHistory getPerformanceHistory() {
		return fill(new PerformanceHistory(), BrokerUpdateType.ANNUAL_EPS, PerformanceHistory.Entry.class);
	}

	public Profile getCompanyProfile() {
		// Only the newest COMPANY_PROFILE row is returned; with nothing held it is an empty
		// Profile whose getters give NaN, 0 or "".
		return newest(BrokerUpdateType.COMPANY_PROFILE, 0);
	}

	public Profile getCorporateInfo() {
		return newest(BrokerUpdateType.COMPANY_PROFILE_TITLE, 0);
	}

	public Profile getSummary() {
		// getSummary, getYieldRecord, getRatios, getFinance and getUpdatedFinance all return the
		// newest COMPANY_PROFILE_EPS row, each as its own copy.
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
		/**
		 * Filled by getEarnings only. A copy made by copyAs starts with an empty list, because
		 * copyAs copies just the date and arrays.
		 */
		final List<DatedValue> quarterly = new ArrayList<>();

		public float getEps() {
			return value(0);
		}

		public List<DatedValue> getQuarterlyValues() {
			return quarterly;
		}
	}

	public Earnings getEarnings() {
		// newest never returns null, so copyAs always has a row to copy. With no annual rows held,
		// getEps gives NaN and the date is 0.
		Earnings earnings = newest(BrokerUpdateType.ANNUAL_EPS, 0).copyAs(Earnings.class);
		// The quarterly rows are added oldest first, in held order.
		earnings.quarterly.addAll(table(BrokerUpdateType.QUARTERLY_EPS, DatedValue.class).rows);
		return earnings;
	}

	public Profile getOverview() {
		// getOverview and getUpdatedOverview both return the newest COMPANY_PROFILE_CN row.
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
		// The newest capital increment row is read through Profile's indexes, so its fields carry
		// Profile's names.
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
		// back 0 is the newest QUARTERLY_EPS row and getPriorPeriod's back 1 is the one before it.
		return newest(BrokerUpdateType.QUARTERLY_EPS, 0);
	}

	public Profile getPriorPeriod() {
		return newest(BrokerUpdateType.QUARTERLY_EPS, 1);
	}

	/** The row that many rows before the newest of the type, or an empty one. */
	private Profile newest(BrokerUpdateType type, int back) {
		List<Row> rows = rows(type);
		// With 3 rows and back 1 the index is 1, the second newest row. With fewer than back + 1
		// rows the index is negative and an empty Profile comes back.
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
		// Futures rows if any are held, else stock rows; see trades.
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
		// The whole futures table is used when it holds any row, else the whole stock table; the
		// two are never mixed. Checking rows(futures) may itself load the futures table from
		// storage.
		for (Row row : rows(rows(futures).isEmpty() ? stock : futures))
			table.rows.add(row.copyAs(DayHoldingRecord.class));
		return table;
	}

	public Table<PeriodTradeRecord> getWeeklyTrades() {
		// Weekly and monthly three-investor rows come from ThreeMain_Week and ThreeMain_Month.
		return table(BrokerUpdateType.ThreeMain_Week, PeriodTradeRecord.class);
	}

	public Table<PeriodTradeRecord> getMonthlyTrades() {
		return table(BrokerUpdateType.ThreeMain_Month, PeriodTradeRecord.class);
	}

	public MarginDaily getMarginDaily() {
		// MarginDaily.DayRecord extends PeriodMarginRecord, so daily rows are read with the same
		// indexes as the weekly and monthly ones.
		return fill(new MarginDaily(), BrokerUpdateType.MARGIN_TRADEING, MarginDaily.DayRecord.class);
	}

	public Table<PeriodMarginRecord> getMarginWeekly() {
		return table(BrokerUpdateType.MARGIN_TRADE_WEEK, PeriodMarginRecord.class);
	}

	public Table<PeriodMarginRecord> getMarginMonthly() {
		return table(BrokerUpdateType.MARGIN_TRADE_MONTH, PeriodMarginRecord.class);
	}

	public Table<DailyRecord> dailyData() {
		// The same TRADE_FOREIGN rows as getFirstInvestorSeries, viewed as DailyRecord so getNet
		// subtracts values 0 and 1.
		return table(BrokerUpdateType.TRADE_FOREIGN, DailyRecord.class);
	}

	public Table<PeriodRecord> weeklyData() {
		// PeriodRecord overrides getBuy and getSell, so the weekly and monthly views read values 4
		// and 5.
		return table(BrokerUpdateType.ThreeMain_Week, PeriodRecord.class);
	}

	public Table<PeriodRecord> monthlyData() {
		return table(BrokerUpdateType.ThreeMain_Month, PeriodRecord.class);
	}

	/**
	 * Keys are "D" plus a day-range ordinal or "A" plus accumulated days, e.g. "D0" for today and
	 * "A5" for five days.
	 */
	private final Map<String, TradeSummary> summaries = new java.util.HashMap<>();
	/**
	 * One list per chart period, replaced whole by updateSeries and removed only by clear.
	 */
	private final Map<QuoteCache.Period, List<Row>> interests = new EnumMap<>(QuoteCache.Period.class);

	/** The ex-dividend and ex-right days held, newest first; the bars of every period share them. */
	public DividendTable dividendsFor(QuoteCache.Period period) {
		// Reads the two held (or stored) date tables and ignores their values and texts, so only
		// the row dates matter here.
		List<Integer> dates = new ArrayList<>();
		for (Row row : rows(BrokerUpdateType.EX_DIVIDEND_DATES_NEW))
			dates.add(row.date);
		for (Row row : rows(BrokerUpdateType.EX_RIGHT_DATES_NEW))
			dates.add(row.date);
		// Sorted descending as ints, which is newest first because the year is in the high bits. A
		// date present in both tables appears twice.
		Collections.sort(dates, Collections.<Integer>reverseOrder());
		DividendTable table = new DividendTable();
		for (int date : dates)
			table.getRecords().add(new com.quadetec.android.quadetec.data.broker.DividendRecord(date));
		return table;
	}

	/** Keeps the open interest that futures bars of the period carry, one row per bar date. */
	public void updateSeries(QuoteCache.Period period, short[] dates, float[] values) {
		// dates and values are paired by index, so values must be at least as long as dates. Each
		// short is masked to its unsigned 16-bit date.
		List<Row> rows = new ArrayList<>(dates.length);
		for (int i = 0; i < dates.length; i++) {
			Row row = new Row();
			row.date = dates[i] & 0xFFFF;
			row.values = new float[] { values[i] };
			rows.add(row);
		}
		interests.put(period, rows);
	}

	/** The volume at each price for a chart period: today for daily bars, else 5 or 15 days. */
	public Table<TradeRecord> getSeries(QuoteCache.Period period) {
		// None of these sends a request. They only read what a requestTrades reply has filed, so
		// the tables stay empty until one arrives.
		if (period == QuoteCache.Period.DAILY)
			return getSummary(DayRange.TODAY);
		return getSummary(period == QuoteCache.Period.WEEKLY ? AccumulateRange.DAY_5 : AccumulateRange.DAY_15);
	}

	/** The price distribution of one past day (empty until it arrives). */
	public TradeSummary getSummary(DayRange range) {
		// Key "D" plus the ordinal. It matches the reply's "D" plus its echoed day byte because
		// requestTrades sends the ordinal for a day range.
		return summary("D" + range.ordinal());
	}

	/** The price distribution accumulated over some days (empty until it arrives). */
	public TradeSummary getSummary(AccumulateRange range) {
		return summary("A" + range.days);
	}

	private synchronized TradeSummary summary(String key) {
		// Creates and remembers an empty summary on first use, so the caller holds the same object
		// that a later reply refills in place.
		TradeSummary summary = summaries.get(key);
		if (summary == null) {
			summary = new TradeSummary();
			summaries.put(key, summary);
		}
		return summary;
	}

	/** Asks for a price distribution: of one past day (range) or accumulated (accumulate). */
	public static void requestTrades(PortfolioEntry entry, DayRange range, AccumulateRange accumulate, BrokerUpdateType type) {
		// Sends accumulate.days when given, else range.ordinal(), else 0, with side BUY. E.g.
		// (null, DAY_2, null, ONE_DAY_TRADES) sends 2, and the reply is filed under "D2".
		// UpdateResponse chooses "D" or "A" from the type, not from which range was passed, so a
		// day range pairs with ONE_DAY_TRADES and an accumulation with ACCUMULATED_TRADES.
		send(entry, type, TradeSide.BUY, accumulate != null ? accumulate.days : range != null ? range.ordinal() : 0);
	}

	/** Replies that arrive from now on are kept but no longer announced. */
	public static void stopRequests() {
		// Clears the one static listener shared by every stock. A later setBrokerListener turns
		// announcements back on.
		listener = null;
	}

	/**
	 *         /** One period of a financial statement (balance sheet, income, cash flow or key
	 * ratios): the date is the period's end. The numbered lines
	 * (getRow/getLine/getLineItem/getColumn/getValue/ getRatio n) are value n; the named lines
	 * follow from value 40 in this order: amount, changeRate, eps, getAccountsReceivable,
	 * getCapitalStock, getCashFlowAdequacyRatio, getCashFlowRatio, getCashReinvestmentRatio,
	 * getChangeRate, getCostOfGoodsSold, getCostOfRevenue, getCostOfSales, getCurrentAssets,
	 * getCurrentLiabilities, getDebtRatio, getDepreciation, getEighthAmount, getEps, getEquity,
	 * getEquityRatio, getFifthAmount, getFirstAmount, getFixedAssetRatio, getFixedAssets,
	 * getFourthAmount, getGrossMargin, getGrossProfit, getHoldingRatio, getIncomeTax,
	 * getInterestExpense, getInventory, getLongTermLiabilities, getNetIncome, getNetMargin,
	 * getNetValue, getNetValuePerShare, getNetWorth, getNinthAmount, getOperatingCashFlow,
	 * getOperatingCost, getOperatingExpenseRatio, getOperatingIncome, getOperatingMargin,
	 * getOtherEquity, getPayables, getPayoutRatio, getPreTaxIncome, getPretaxIncome,
	 * getPretaxMargin, getProfitRate, getRatio, getReceivables, getReportedEps, getReturnRate,
	 * getRevenue, getSecondAmount, getSeventhAmount, getShareCapital, getShares, getSharesIssued,
	 * getSixthAmount, getTangibleNetWorthRatio, getTaxExpense, getTenthAmount, getThirdAmount,
	 * getTotalAssets, getUnitValue, getUnscaledValue, getValuePerShare, getYieldRate, margin,
	 * netValue, percent, price, roa, roe, totalValue, value.
	 */
	public static class StatementRow extends Row {
		public float getColumn0() {
			return value(0);
		}

		public float getColumn1() {
			return value(1);
		}

		public float getColumn10() {
			return value(10);
		}

		public float getColumn11() {
			return value(11);
		}

		public float getColumn12() {
			return value(12);
		}

		public float getColumn13() {
			return value(13);
		}

		public float getColumn14() {
			return value(14);
		}

		public float getColumn15() {
			return value(15);
		}

		public float getColumn16() {
			return value(16);
		}

		public float getColumn17() {
			return value(17);
		}

		public float getColumn18() {
			return value(18);
		}

		public float getColumn2() {
			return value(2);
		}

		public float getColumn3() {
			return value(3);
		}

		public float getColumn4() {
			return value(4);
		}

		public float getColumn5() {
			return value(5);
		}

		public float getColumn6() {
			return value(6);
		}

		public float getColumn7() {
			return value(7);
		}

		public float getColumn8() {
			return value(8);
		}

		public float getColumn9() {
			return value(9);
		}

		public float getLine0() {
			return value(0);
		}

		public float getLine1() {
			return value(1);
		}

		public float getLine10() {
			return value(10);
		}

		public float getLine11() {
			return value(11);
		}

		public float getLine12() {
			return value(12);
		}

		public float getLine13() {
			return value(13);
		}

		public float getLine14() {
			return value(14);
		}

		public float getLine15() {
			return value(15);
		}

		public float getLine16() {
			return value(16);
		}

		public float getLine17() {
			return value(17);
		}

		public float getLine18() {
			return value(18);
		}

		public float getLine19() {
			return value(19);
		}

		public float getLine2() {
			return value(2);
		}

		public float getLine20() {
			return value(20);
		}

		public float getLine21() {
			return value(21);
		}

		public float getLine22() {
			return value(22);
		}

		public float getLine23() {
			return value(23);
		}

		public float getLine24() {
			return value(24);
		}

		public float getLine3() {
			return value(3);
		}

		public float getLine4() {
			return value(4);
		}

		public float getLine5() {
			return value(5);
		}

		public float getLine6() {
			return value(6);
		}

		public float getLine7() {
			return value(7);
		}

		public float getLine8() {
			return value(8);
		}

		public float getLine9() {
			return value(9);
		}

		public float getLineItem0() {
			return value(0);
		}

		public float getLineItem1() {
			return value(1);
		}

		public float getLineItem10() {
			return value(10);
		}

		public float getLineItem11() {
			return value(11);
		}

		public float getLineItem12() {
			return value(12);
		}

		public float getLineItem13() {
			return value(13);
		}

		public float getLineItem14() {
			return value(14);
		}

		public float getLineItem15() {
			return value(15);
		}

		public float getLineItem2() {
			return value(2);
		}

		public float getLineItem3() {
			return value(3);
		}

		public float getLineItem4() {
			return value(4);
		}

		public float getLineItem5() {
			return value(5);
		}

		public float getLineItem6() {
			return value(6);
		}

		public float getLineItem7() {
			return value(7);
		}

		public float getLineItem8() {
			return value(8);
		}

		public float getLineItem9() {
			return value(9);
		}

		public float getRatio1() {
			return value(1);
		}

		public float getRatio2() {
			return value(2);
		}

		public float getRatio3() {
			return value(3);
		}

		public float getRatio4() {
			return value(4);
		}

		public float getRatio5() {
			return value(5);
		}

		public float getRatio6() {
			return value(6);
		}

		public float getRatio7() {
			return value(7);
		}

		public float getRatio8() {
			return value(8);
		}

		public float getRow0() {
			return value(0);
		}

		public float getRow1() {
			return value(1);
		}

		public float getRow10() {
			return value(10);
		}

		public float getRow11() {
			return value(11);
		}

		public float getRow12() {
			return value(12);
		}

		public float getRow13() {
			return value(13);
		}

		public float getRow14() {
			return value(14);
		}

		public float getRow15() {
			return value(15);
		}

		public float getRow16() {
			return value(16);
		}

		public float getRow17() {
			return value(17);
		}

		public float getRow18() {
			return value(18);
		}

		public float getRow19() {
			return value(19);
		}

		public float getRow2() {
			return value(2);
		}

		public float getRow20() {
			return value(20);
		}

		public float getRow21() {
			return value(21);
		}

		public float getRow22() {
			return value(22);
		}

		public float getRow23() {
			return value(23);
		}

		public float getRow24() {
			return value(24);
		}

		public float getRow25() {
			return value(25);
		}

		public float getRow26() {
			return value(26);
		}

		public float getRow27() {
			return value(27);
		}

		public float getRow28() {
			return value(28);
		}

		public float getRow29() {
			return value(29);
		}

		public float getRow3() {
			return value(3);
		}

		public float getRow4() {
			return value(4);
		}

		public float getRow5() {
			return value(5);
		}

		public float getRow6() {
			return value(6);
		}

		public float getRow7() {
			return value(7);
		}

		public float getRow8() {
			return value(8);
		}

		public float getRow9() {
			return value(9);
		}

		public float getValue0() {
			return value(0);
		}

		public float getValue1() {
			return value(1);
		}

		public float getValue10() {
			return value(10);
		}

		public float getValue11() {
			return value(11);
		}

		public float getValue12() {
			return value(12);
		}

		public float getValue13() {
			return value(13);
		}

		public float getValue14() {
			return value(14);
		}

		public float getValue15() {
			return value(15);
		}

		public float getValue16() {
			return value(16);
		}

		public float getValue17() {
			return value(17);
		}

		public float getValue18() {
			return value(18);
		}

		public float getValue19() {
			return value(19);
		}

		public float getValue2() {
			return value(2);
		}

		public float getValue20() {
			return value(20);
		}

		public float getValue21() {
			return value(21);
		}

		public float getValue22() {
			return value(22);
		}

		public float getValue23() {
			return value(23);
		}

		public float getValue24() {
			return value(24);
		}

		public float getValue3() {
			return value(3);
		}

		public float getValue4() {
			return value(4);
		}

		public float getValue5() {
			return value(5);
		}

		public float getValue6() {
			return value(6);
		}

		public float getValue7() {
			return value(7);
		}

		public float getValue8() {
			return value(8);
		}

		public float getValue9() {
			return value(9);
		}

		public float amount() {
			// The named lines start at value 40, so a row needs at least 41 values for amount to
			// be a number; a row of 30 values gives NaN here.
			return value(40);
		}

		public float changeRate() {
			return value(41);
		}

		public float eps() {
			return value(42);
		}

		public int flags() {
			// flags, getPeriod and getPeriodCode all return the row's packed date, not a value.
			return date;
		}

		public float getAccountsReceivable() {
			return value(43);
		}

		public float getCapitalStock() {
			return value(44);
		}

		public float getCashFlowAdequacyRatio() {
			return value(45);
		}

		public float getCashFlowRatio() {
			return value(46);
		}

		public float getCashReinvestmentRatio() {
			return value(47);
		}

		public float getChangeRate() {
			return value(48);
		}

		public float getCostOfGoodsSold() {
			return value(49);
		}

		public float getCostOfRevenue() {
			return value(50);
		}

		public float getCostOfSales() {
			return value(51);
		}

		public float getCurrentAssets() {
			return value(52);
		}

		public float getCurrentLiabilities() {
			return value(53);
		}

		public float getDebtRatio() {
			return value(54);
		}

		public float getDepreciation() {
			return value(55);
		}

		public float getEighthAmount() {
			return value(56);
		}

		public float getEps() {
			return value(57);
		}

		public float getEquity() {
			return value(58);
		}

		public float getEquityRatio() {
			return value(59);
		}

		public float getFifthAmount() {
			return value(60);
		}

		public float getFirstAmount() {
			return value(61);
		}

		public float getFixedAssetRatio() {
			return value(62);
		}

		public float getFixedAssets() {
			return value(63);
		}

		public float getFourthAmount() {
			return value(64);
		}

		public float getGrossMargin() {
			return value(65);
		}

		public float getGrossProfit() {
			return value(66);
		}

		public float getHoldingRatio() {
			return value(67);
		}

		public float getIncomeTax() {
			return value(68);
		}

		public float getInterestExpense() {
			return value(69);
		}

		public float getInventory() {
			return value(70);
		}

		public float getLongTermLiabilities() {
			return value(71);
		}

		public float getNetIncome() {
			return value(72);
		}

		public float getNetMargin() {
			return value(73);
		}

		public float getNetValue() {
			return value(74);
		}

		public float getNetValuePerShare() {
			return value(75);
		}

		public float getNetWorth() {
			return value(76);
		}

		public float getNinthAmount() {
			return value(77);
		}

		public float getOperatingCashFlow() {
			return value(78);
		}

		public float getOperatingCost() {
			return value(79);
		}

		public float getOperatingExpenseRatio() {
			return value(80);
		}

		public float getOperatingIncome() {
			return value(81);
		}

		public float getOperatingMargin() {
			return value(82);
		}

		public float getOtherEquity() {
			return value(83);
		}

		public float getPayables() {
			return value(84);
		}

		public float getPayoutRatio() {
			return value(85);
		}

		public int getPeriod() {
			return date;
		}

		public int getPeriodCode() {
			return date;
		}

		public float getPreTaxIncome() {
			return value(86);
		}

		public float getPretaxIncome() {
			return value(87);
		}

		public float getPretaxMargin() {
			return value(88);
		}

		public float getProfitRate() {
			return value(89);
		}

		public float getRatio() {
			return value(90);
		}

		public float getReceivables() {
			return value(91);
		}

		public float getReportedEps() {
			return value(92);
		}

		public float getReturnRate() {
			return value(93);
		}

		public float getRevenue() {
			return value(94);
		}

		public float getSecondAmount() {
			return value(95);
		}

		public float getSeventhAmount() {
			return value(96);
		}

		public float getShareCapital() {
			return value(97);
		}

		public float getShares() {
			return value(98);
		}

		public float getSharesIssued() {
			return value(99);
		}

		public float getSixthAmount() {
			return value(100);
		}

		public float getTangibleNetWorthRatio() {
			return value(101);
		}

		public float getTaxExpense() {
			return value(102);
		}

		public float getTenthAmount() {
			return value(103);
		}

		public float getThirdAmount() {
			return value(104);
		}

		public float getTotalAssets() {
			return value(105);
		}

		public float getUnitValue() {
			return value(106);
		}

		public float getUnscaledValue() {
			return value(107);
		}

		public float getValuePerShare() {
			return value(108);
		}

		public float getYieldRate() {
			return value(109);
		}

		public float margin() {
			return value(110);
		}

		public float netValue() {
			return value(111);
		}

		public float percent() {
			return value(112);
		}

		public float price() {
			return value(113);
		}

		public float roa() {
			return value(114);
		}

		public float roe() {
			return value(115);
		}

		public float totalValue() {
			return value(116);
		}

		public float value() {
			// The last named slot. A row needs 118 values for every named getter to return a
			// number.
			return value(117);
		}
	}

	/**
	 * This table and the statement tables below add no fields. Each is a Table whose row class is
	 * a StatementRow, differing only in class, so any of them reads the same indexes.
	 */
	public static class AdjustedKeyRatios extends Table<AdjustedKeyRatios.AdjustedKeyRatioItem> {
		public static class AdjustedKeyRatioItem extends StatementRow {
		}
	}

	public static class BalanceItems extends Table<BalanceItems.BalanceRecord> {
		public static class BalanceRecord extends StatementRow {
		}
	}

	public static class BalanceSheet extends Table<BalanceSheet.BalanceEntry> {
		/**
		 * BalanceEntry reaches StatementRow through BalanceSheet2.BalanceRecord and
		 * BalanceSheetData.BalanceSheetRecord, adding nothing on the way.
		 */
		public static class BalanceEntry extends BalanceSheet2.BalanceRecord {
		}
	}

	public static class BalanceSheet2 extends Table<BalanceSheet2.BalanceRecord> {
		public static class BalanceRecord extends BalanceSheetData.BalanceSheetRecord {
		}
	}

	public static class BalanceSheetData extends Table<BalanceSheetData.BalanceSheetRecord> {
		public static class BalanceSheetRecord extends StatementRow {
		}
	}

	public static class CashFlow extends Table<CashFlow.CashRecord> {
		public static class CashRecord extends StatementRow {
		}
	}

	public static class CashFlowItems extends Table<CashFlowItems.BalanceItem> {
		public static class BalanceItem extends StatementRow {
		}
	}

	public static class CashFlowStatement extends Table<CashFlowStatement.BalanceSheetItem> {
		public static class BalanceSheetItem extends StatementRow {
		}
	}

	public static class CashFlows extends Table<CashFlows.Row> {
		public static class Row extends StatementRow {
		}
	}

	public static class CombinedBalanceSheet extends Table<CombinedBalanceSheet.BalanceSheetItem> {
		public static class BalanceSheetItem extends StatementRow {
		}
	}

	public static class CombinedCashFlows extends Table<CombinedCashFlows.CombineCashFlowItem> {
		public static class CombineCashFlowItem extends StatementRow {
		}
	}

	public static class CombinedKeyRatios extends Table<CombinedKeyRatios.CombineKeyRatioItem> {
		public static class CombineKeyRatioItem extends StatementRow {
		}
	}

	public static class FinancialDetail extends Table<FinancialDetail.Row> {
		public static class Row extends StatementRow {
		}
	}

	public static class FinancialSummary extends Table<FinancialSummary.Row> {
		public static class Row extends StatementRow {
		}
	}

	public static class IncomeItems extends Table<IncomeItems.IncomeItem> {
		public static class IncomeItem extends StatementRow {
		}
	}

	public static class IncomeStatement extends Table<IncomeStatement.IncomeStatementItem> {
		public static class IncomeStatementItem extends StatementRow {
		}
	}

	public static class KeyRatios extends Table<KeyRatios.CashRecord> {
		/**
		 * CashRecord reaches StatementRow through the CombinedKeyRatioItem declared just below it,
		 * adding nothing on the way.
		 */
		public static class CashRecord extends CombinedKeyRatioItem {
		}
		public static class CombinedKeyRatioItem extends StatementRow {
		}
	}

	public static class RatioItems extends Table<RatioItems.CashFlowItem> {
		public static class CashFlowItem extends StatementRow {
		}
	}

	public static class UsBalanceSheet extends Table<UsBalanceSheet.AdjustedBalanceSheetItem> {
		public static class AdjustedBalanceSheetItem extends StatementRow {
		}
	}

	public static class UsIncomeStatement extends Table<UsIncomeStatement.AdjustedIncomeStatementItem> {
		public static class AdjustedIncomeStatementItem extends StatementRow {
		}
	}

	/** The financial statements, each a table of periods of one update type. */
	public BalanceSheet getBalanceSheet() {
		// getBalanceSheet and getBalanceSheet2 copy the same BALANCE_SHEET rows; only the row
		// class differs.
		return fill(new BalanceSheet(), BrokerUpdateType.BALANCE_SHEET, BalanceSheet.BalanceEntry.class);
	}

	public BalanceSheet2 getBalanceSheet2() {
		return fill(new BalanceSheet2(), BrokerUpdateType.BALANCE_SHEET, BalanceSheet2.BalanceRecord.class);
	}

	public RatioItems getRatioItems() {
		return fill(new RatioItems(), BrokerUpdateType.BALANCE_SHEET, RatioItems.CashFlowItem.class);
	}

	public RatioItems ratioItems() {
		return fill(new RatioItems(), BrokerUpdateType.KEY_RATIOS, RatioItems.CashFlowItem.class);
	}

	public BalanceSheet getChinaBalanceSheet() {
		// The same BalanceSheet table and row class as getBalanceSheet, filled from
		// BALANCE_SHEET_CN, which the secondary database keeps.
		return fill(new BalanceSheet(), BrokerUpdateType.BALANCE_SHEET_CN, BalanceSheet.BalanceEntry.class);
	}

	public UsBalanceSheet getUsBalanceSheet() {
		return fill(new UsBalanceSheet(), BrokerUpdateType.BALANCE_SHEET_US, UsBalanceSheet.AdjustedBalanceSheetItem.class);
	}

	public CashFlowStatement getCashFlowStatement() {
		return fill(new CashFlowStatement(), BrokerUpdateType.COMBINE_BALANCE_SHEET, CashFlowStatement.BalanceSheetItem.class);
	}

	public CombinedBalanceSheet getCombinedBalanceSheet() {
		return fill(new CombinedBalanceSheet(), BrokerUpdateType.COMBINE_BALANCE_SHEET, CombinedBalanceSheet.BalanceSheetItem.class);
	}

	public CashFlowItems getCashFlowItems() {
		return fill(new CashFlowItems(), BrokerUpdateType.INCOME_STATEMENT, CashFlowItems.BalanceItem.class);
	}

	public CashFlowItems cashFlowItems() {
		return fill(new CashFlowItems(), BrokerUpdateType.CASH_FLOW_STATEMENT, CashFlowItems.BalanceItem.class);
	}

	public IncomeStatement getIncomeStatement() {
		// getIncomeStatement and getIncomeSummary return identical content from INCOME_STATEMENT.
		return fill(new IncomeStatement(), BrokerUpdateType.INCOME_STATEMENT, IncomeStatement.IncomeStatementItem.class);
	}

	public IncomeStatement getIncomeSummary() {
		return fill(new IncomeStatement(), BrokerUpdateType.INCOME_STATEMENT, IncomeStatement.IncomeStatementItem.class);
	}

	public IncomeStatement getChinaIncomeStatement() {
		return fill(new IncomeStatement(), BrokerUpdateType.ACC_INCOME_STATEMENT_CN, IncomeStatement.IncomeStatementItem.class);
	}

	public UsIncomeStatement getUsIncomeStatement() {
		return fill(new UsIncomeStatement(), BrokerUpdateType.INCOME_STATEMENT_US, UsIncomeStatement.AdjustedIncomeStatementItem.class);
	}

	public IncomeStatement getCombinedIncomeStatement() {
		return fill(new IncomeStatement(), BrokerUpdateType.COMBINE_INCOME_STATEMENT, IncomeStatement.IncomeStatementItem.class);
	}

	public BalanceItems getBalanceItems() {
		return fill(new BalanceItems(), BrokerUpdateType.CASH_FLOW_STATEMENT, BalanceItems.BalanceRecord.class);
	}

	public BalanceItems balanceItems() {
		return fill(new BalanceItems(), BrokerUpdateType.BALANCE_SHEET, BalanceItems.BalanceRecord.class);
	}

	public BalanceSheetData getBalanceSheetData() {
		return fill(new BalanceSheetData(), BrokerUpdateType.CASH_FLOW_STATEMENT, BalanceSheetData.BalanceSheetRecord.class);
	}

	public CashFlows getCashFlows() {
		return fill(new CashFlows(), BrokerUpdateType.CASH_FLOW_STATEMENT, CashFlows.Row.class);
	}

	public FinancialDetail getFinancialDetail() {
		// getFinancialDetail, getIncomeData and getUsCashFlows all read CASH_FLOW_STATEMENT_US.
		return fill(new FinancialDetail(), BrokerUpdateType.CASH_FLOW_STATEMENT_US, FinancialDetail.Row.class);
	}

	public FinancialDetail getIncomeData() {
		return fill(new FinancialDetail(), BrokerUpdateType.CASH_FLOW_STATEMENT_US, FinancialDetail.Row.class);
	}

	public CashFlows getSeparateCashFlows() {
		return fill(new CashFlows(), BrokerUpdateType.CASH_FLOW_STATEMENT, CashFlows.Row.class);
	}

	public CashFlow getCashFlow() {
		return fill(new CashFlow(), BrokerUpdateType.CASH_FLOW_STATEMENT, CashFlow.CashRecord.class);
	}

	public CashFlows getChinaCashFlows() {
		return fill(new CashFlows(), BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN, CashFlows.Row.class);
	}

	public CashFlows getUsCashFlows() {
		return fill(new CashFlows(), BrokerUpdateType.CASH_FLOW_STATEMENT_US, CashFlows.Row.class);
	}

	public CombinedCashFlows getCombinedCashFlows() {
		return fill(new CombinedCashFlows(), BrokerUpdateType.COMBINE_CASH_FLOW_STATEMENT, CombinedCashFlows.CombineCashFlowItem.class);
	}

	public IncomeItems getIncomeItems() {
		return fill(new IncomeItems(), BrokerUpdateType.KEY_RATIOS, IncomeItems.IncomeItem.class);
	}

	public IncomeItems incomeItems() {
		return fill(new IncomeItems(), BrokerUpdateType.INCOME_STATEMENT, IncomeItems.IncomeItem.class);
	}

	public KeyRatios getKeyRatios() {
		// The three key-ratio getters share the KeyRatios table and row class and differ only in
		// the type read: KEY_RATIOS, KEY_RATIOS_CN or KEY_RATIOS_US.
		return fill(new KeyRatios(), BrokerUpdateType.KEY_RATIOS, KeyRatios.CashRecord.class);
	}

	public KeyRatios getChinaKeyRatios() {
		return fill(new KeyRatios(), BrokerUpdateType.KEY_RATIOS_CN, KeyRatios.CashRecord.class);
	}

	public KeyRatios getUsKeyRatios() {
		return fill(new KeyRatios(), BrokerUpdateType.KEY_RATIOS_US, KeyRatios.CashRecord.class);
	}

	public CombinedKeyRatios getCombinedKeyRatios() {
		return fill(new CombinedKeyRatios(), BrokerUpdateType.COMBINE_KEY_RATIOS, CombinedKeyRatios.CombineKeyRatioItem.class);
	}

	public AdjustedKeyRatios getAdjustedKeyRatios() {
		return fill(new AdjustedKeyRatios(), BrokerUpdateType.KEY_RATIOS_US, AdjustedKeyRatios.AdjustedKeyRatioItem.class);
	}

	public FinancialSummary getFinancialSummary() {
		return fill(new FinancialSummary(), BrokerUpdateType.KEY_RATIOS, FinancialSummary.Row.class);
	}

	/**
	 * A table that the preloaded fundamentals files fill (DataPreloader): a file's packet holds a
	 * 16-bit row count and the rows as a TA/40 reply does.
	 */
	public static class PreloadTable {
		private final BrokerUpdateType type;

		PreloadTable(BrokerUpdateType type) {
			this.type = type;
		}

		public void load(SystemUtils.PacketHeader header, PortfolioEntry entry) {
			// header.offset is in bytes and the reader counts bits, hence the multiplication by 8.
			SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * Byte.SIZE);
			int count = reader.readBits(16);
			List<Row> rows = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				Row row = new Row();
				row.readFrom(reader);
				rows.add(row);
			}
			// The rows go to the passed entry, not to the FinancialStatements that made this
			// PreloadTable. They are merged like a server reply, so held rows from the first
			// loaded date on are replaced and the table is stored.
			entry.detail.merge(type, rows);
		}

		public void delete(PortfolioEntry entry) {
			// Removes the held list, then deletes the stored rows of the spec's first table name.
			// A later rows() reads the table again from storage.
			entry.detail.tables.remove(type);
			if (type.tableSpec != null)
				entry.detail.database(type.tableSpec).deleteRows(type.tableSpec.tableNames()[0], null);
		}

		public void clear(PortfolioEntry entry) {
			delete(entry);
		}
	}

	public PreloadTable shmPrimaryTable() {
		// Each factory builds a new PreloadTable for one fixed type. The receiving instance is not
		// read, so any FinancialStatements gives the same result.
		return new PreloadTable(BrokerUpdateType.EX_DIVIDEND_DATES_NEW);
	}

	public PreloadTable shmSecondaryTable() {
		return new PreloadTable(BrokerUpdateType.EX_RIGHT_DATES_NEW);
	}

	public PreloadTable shmTertiaryTable() {
		return new PreloadTable(BrokerUpdateType.MEETING_DATES_NEW);
	}

	public PreloadTable shmQuaternaryTable() {
		return new PreloadTable(BrokerUpdateType.CAPITAL_INCREMENT_NEW);
	}

	public PreloadTable mhoTable() {
		return new PreloadTable(BrokerUpdateType.SHARE_HOLDERS);
	}

	public PreloadTable bhpTable() {
		return new PreloadTable(BrokerUpdateType.BOARD_HOLDING);
	}

	public PreloadTable bhpSecondaryTable() {
		return new PreloadTable(BrokerUpdateType.BOARD_PLEDGE);
	}

	public PreloadTable mprTable() {
		return new PreloadTable(BrokerUpdateType.MAIN_PRODUCTS);
	}

	public PreloadTable cpfTable() {
		return new PreloadTable(BrokerUpdateType.COMPANY_PROFILE);
	}

	public PreloadTable bshTable() {
		return new PreloadTable(BrokerUpdateType.BALANCE_SHEET);
	}

	public PreloadTable istTable() {
		return new PreloadTable(BrokerUpdateType.INCOME_STATEMENT);
	}

	public PreloadTable krtTable() {
		return new PreloadTable(BrokerUpdateType.KEY_RATIOS);
	}

	public PreloadTable cflTable() {
		return new PreloadTable(BrokerUpdateType.CASH_FLOW_STATEMENT);
	}

	public PreloadTable hdvTable() {
		return new PreloadTable(BrokerUpdateType.HISTORIC_DIVIDENDS);
	}

	public PreloadTable heyTable() {
		return new PreloadTable(BrokerUpdateType.ANNUAL_EPS);
	}

	public PreloadTable heqTable() {
		return new PreloadTable(BrokerUpdateType.QUARTERLY_EPS);
	}

	public PreloadTable revTable() {
		return new PreloadTable(BrokerUpdateType.HISTORIC_REVENUE);
	}

	public PreloadTable bmhTable() {
		return new PreloadTable(BrokerUpdateType.HOLDER_INFO);
	}

	public PreloadTable bmtPrimaryTable() {
		return new PreloadTable(BrokerUpdateType.HOLDER_TRANSFER);
	}

	public PreloadTable bmtSecondaryTable() {
		return new PreloadTable(BrokerUpdateType.HOLDER_TRANSFER_New);
	}

	/**
	 * Drops the rows of one date from a custom table: the id letter counts the update types from
	 * 'A' (the first), the date is a packed date in decimal.
	 */
	public synchronized void deleteCustom(char customId, String date) {
		// E.g. 'C' gives index 2, COMPANY_PROFILE_TITLE. A letter before 'A' or past the last
		// constant is ignored.
		int index = customId - 'A';
		if (index < 0 || index >= BrokerUpdateType.values().length)
			return;
		BrokerUpdateType type = BrokerUpdateType.values()[index];
		// Loads from storage when nothing is held. A type with nothing held or stored returns
		// unchanged.
		List<Row> rows = tables.get(type) != null ? tables.get(type) : load(type);
		if (rows == null)
			return;
		// After trimming, the text must be a decimal integer, or parseInt throws
		// NumberFormatException; e.g. " 32879" drops every row dated 32879.
		int packed = Integer.parseInt(date.trim());
		// Removes through the iterator, so the held list itself shrinks. For the three types
		// without a spec this is the whole effect.
		for (java.util.Iterator<Row> it = rows.iterator(); it.hasNext();)
			if (it.next().date == packed)
				it.remove();
		if (type.tableSpec != null)
			store(type);
	}

	/** The series the equation indicators read (see SubchartStore's update types). */
	public Table<FundamentalSummary> getSummaries() {
		// Returns the same MARGIN_TRADEING rows as getMarginTrading, as FundamentalSummary rows.
		return getMarginTrading();
	}

	public Table<DayRecord> getDayRecords() {
		// getDayRecords, getWeekRecords and getMonthRecords read the foreign, fund and broker
		// holding tables, the same rows as the three ratio histories.
		return table(BrokerUpdateType.INSTITUTE_FOREIGN, DayRecord.class);
	}

	public Table<DayRecord> getWeekRecords() {
		return table(BrokerUpdateType.INSTITUTE_FUND, DayRecord.class);
	}

	public Table<DayRecord> getMonthRecords() {
		return table(BrokerUpdateType.INSTITUTE_BROKER, DayRecord.class);
	}

	public Table<FundamentalRecord> getFundamentalRecords() {
		// These three read the same tables as the three investor series, first to third.
		return table(BrokerUpdateType.TRADE_FOREIGN, FundamentalRecord.class);
	}

	public Table<FundamentalRecord> getQuarterRecords() {
		return table(BrokerUpdateType.TRADE_FUND, FundamentalRecord.class);
	}

	public Table<FundamentalRecord> getAnnualRecords() {
		return table(BrokerUpdateType.TRADE_BROKER, FundamentalRecord.class);
	}

	public Table<DayStat> getDayStats() {
		// BOARD_HOLDING rows viewed as value, change and rate, values 0 to 2.
		return table(BrokerUpdateType.BOARD_HOLDING, DayStat.class);
	}

	/** Drops every table, ranking and distribution held for this stock. */
	public synchronized void clear() {
		// Held lists are dropped but stored rows stay, so the next rows() reloads them. Reports
		// and summaries handed out earlier are detached, and later replies fill new objects
		// instead.
		tables.clear();
		reports.clear();
		summaries.clear();
		interests.clear();
	}

	public void reset() {
		clear();
	}

	/** Drops what is held for every stock in the portfolio cache. */
	public static void clearCache() {
		// Holds the shared symbol map's lock while iterating, the same lock UpdateResponse takes
		// to find an entry; each clear then takes that entry's own lock.
		synchronized (PortfolioManager.cacheBySymbol) {
			for (PortfolioEntry entry : PortfolioManager.cacheBySymbol.values())
				entry.detail.clear();
		}
	}

	public static void clearData() {
		clearCache();
	}

	public Table<FundamentalSummary> getMarginTrading() {
		return table(BrokerUpdateType.MARGIN_TRADEING, FundamentalSummary.class);
	}

	/**
	 * Static, so one listener serves every stock; UpdateResponse reads it after each merge.
	 */
	private static BrokerListener listener;
	private final Context context;
	private final PortfolioEntry entry;
	/**
	 * Holds rows per type, oldest first, and a missing key means not yet loaded. load caches only
	 * non-empty lists, so a type whose table is empty is queried again on every rows().
	 */
	private final Map<BrokerUpdateType, List<Row>> tables = new EnumMap<>(BrokerUpdateType.class);
	/**
	 * Both files are opened lazily by database(), at most one of each per instance.
	 */
	private QuoteDatabase primaryDb;
	private QuoteDatabase secondaryDb;

	static {
		// Registers the one reply handler when the class initializes. Any static call such as
		// request triggers this before its first packet is built.
		CallbackRegistry.register(SystemUtils.MessageType.TA, REQUEST_ID, new UpdateResponse());
	}

	public FinancialStatements(Context context, PortfolioEntry entry) {
		this.context = context;
		this.entry = entry;
	}

	public String getName() {
		// The name is the portfolio entry's key, the only identity this object has besides the
		// entry's portfolio index.
		return entry.getKey();
	}

	/** The rows held (or stored) for one type, oldest first; empty until the server has answered. */
	public List<Row> rows(BrokerUpdateType type) {
		// Not synchronized itself, though load is. A held list comes back live, so a later merge
		// may replace it, while the empty case gets an immutable list.
		List<Row> rows = tables.get(type) != null ? tables.get(type) : load(type);
		return rows != null ? rows : Collections.<Row>emptyList();
	}

	/** The file that keeps the rows of the spec's types (QuoteDatabase: <item>_.db or <item>_2.db). */
	synchronized QuoteDatabase database(TableSpec spec) {
		if (spec.isPrimary())
			return primaryDb != null ? primaryDb : (primaryDb = new QuoteDatabase(context, this, true));
		return secondaryDb != null ? secondaryDb : (secondaryDb = new QuoteDatabase(context, this, false));
	}

	/** The type's stored rows, now held; null when the type has no table or nothing is stored. */
	private synchronized List<Row> load(BrokerUpdateType type) {
		if (type.tableSpec == null)
			return null;
		// Only the spec's first table name is read. A null cursor means nothing to read, and the
		// type stays unloaded.
		Cursor cursor = database(type.tableSpec).queryWithContent(type.tableSpec.tableNames()[0]);
		if (cursor == null)
			return null;
		List<Row> rows = new ArrayList<>();
		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Column 0 is read as the date and column 1 as the blob store writes: an int value
				// count, that many floats, an int text count and that many writeUTF strings.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
				Row row = new Row();
				row.date = cursor.getInt(0);
				row.values = new float[in.readInt()];
				for (int i = 0; i < row.values.length; i++)
					row.values[i] = in.readFloat();
				row.texts = new String[in.readInt()];
				for (int i = 0; i < row.texts.length; i++)
					row.texts[i] = in.readUTF();
				rows.add(row);
			}
		} catch (IOException e) {
			// A blob that cannot be decoded makes the whole type count as not stored. Nothing is
			// cached, so the next call reads again.
			return null;
		} finally {
			cursor.close();
		}
		// An empty result is not cached either, so rows() returns the shared empty list.
		if (rows.isEmpty())
			return null;
		tables.put(type, rows);
		return rows;
	}

	/** Writes the type's held rows over its table. */
	private synchronized void store(BrokerUpdateType type) {
		QuoteDatabase db = database(type.tableSpec);
		String table = type.tableSpec.tableNames()[0];
		// Deletes all stored rows first so the table ends as an exact image of the held list.
		// tables.get(type) must not be null here; merge and deleteCustom both put or load a list
		// before calling.
		db.deleteRows(table, null);
		DatabaseUtils.InsertHelper insert = db.beginInsert(table);
		try {
			for (Row row : tables.get(type)) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(content);
				out.writeInt(row.values.length);
				for (float v : row.values)
					out.writeFloat(v);
				out.writeInt(row.texts.length);
				// Null texts are written as "" because writeUTF cannot take null; they read back
				// as "", the same as text() would give.
				for (String text : row.texts)
					out.writeUTF(text != null ? text : "");
				insert.prepareForReplace();
				insert.bind(insert.getColumnIndex("date"), row.date);
				insert.bind(insert.getColumnIndex("content"), content.toByteArray());
				insert.execute();
			}
		} catch (IOException e) {
			// An encoding failure ends the loop. Rows already inserted stay stored, the rest are
			// not, and the held list is unchanged.
			e.printStackTrace();
		} finally {
			// endInsert runs even after a failure, so the helper begun above is always released.
			db.endInsert(insert);
		}
	}

	/**
	 * Adds the rows of a reply to the table: the server sends only rows newer than the newest date
	 * held (a request says which), so held rows from the first new date on are replaced and older
	 * ones stay; a reply with no newer rows keeps them all. Rankings and distributions (types
	 * without a table) replace the table whole. Runs on the connection's thread under the same lock
	 * as clear (a page's onResume on the main thread), so a clear can't fall between put and store.
	 */
	synchronized void merge(BrokerUpdateType type, List<Row> rows) {
		List<Row> held = tables.get(type) != null ? tables.get(type) : load(type);
		// With nothing held, the reply becomes the table as it is. Types without a spec always
		// take the reply whole, even an empty one, which empties their list.
		if (held == null || type.tableSpec == null) {
			tables.put(type, rows);
		} else if (!rows.isEmpty()) {
			List<Row> merged = new ArrayList<>();
			// E.g. held dates 100, 110, 120 and reply 115, 125 give 100, 110, 115, 125; 120 is
			// dropped because it is not older than 115. Only rows.get(0) is compared, so the reply
			// must be oldest first.
			for (Row row : held)
				if (row.date < rows.get(0).date)
					merged.add(row);
			merged.addAll(rows);
			tables.put(type, merged);
		}
		// Runs even when the reply was empty and nothing changed, which rewrites the stored table
		// from the held list.
		if (type.tableSpec != null)
			store(type);
	}

	public static void setBrokerListener(BrokerListener brokerListener) {
		// Replaces the single static listener; setListener and setUpdateListener do the same.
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
		// Every type goes out with side BUY and a one-day period. A ranking of another side or
		// period goes through requestBrokerData.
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
		// Skips silently when the entry has no portfolio index yet, since the reply is matched
		// back to its entry by that index.
		if (entry == null || entry.getPortfolioIndex() == null)
			return;
		PacketSender.sendPacketDefault(new PacketSender.PacketWriter() {
			@Override
			public void fillPacket(SystemUtils.PacketData packet) {
				// Bits start after the 5-byte header, which writeHeader fills last, once the
				// length is known.
				SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packet.bytes, 5 * Byte.SIZE);
				writer.writeBits(32, entry.getPortfolioIndex());
				writer.writeBits(8, type.ordinal());
				writer.writeBits(8, side.ordinal());
				writer.writeBits(8, days);
				// The held date is taken inside fillPacket, at whatever time PacketSender calls
				// it.
				List<Row> held = entry.detail.rows(type);
				// 0 is sent when nothing is held or the type has no spec, so rankings and
				// distributions always ask from the start. E.g. held dates ending in 32879 send
				// 32879.
				writer.writeBits(16, held.isEmpty() || type.tableSpec == null ? 0 : held.get(held.size() - 1).date);
				// (position + 7) / 8 rounds the bit count up to whole bytes: 40 header bits plus
				// 72 payload bits is 112, and (112 + 7) / 8 = 14.
				PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, REQUEST_ID);
			}
		}, null);
	}

	/**
	 * One instance, registered once, decodes every TA/40 reply for every stock.
	 */
	private static class UpdateResponse implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader packet) {
			SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(packet.bytes, packet.offset * Byte.SIZE);
			int portfolioIndex = reader.readBits(32);
			int code = reader.readBits(8);
			// A code past the last constant drops the whole reply before the side, period or rows
			// are read.
			if (code >= BrokerUpdateType.values().length)
				return;
			BrokerUpdateType type = BrokerUpdateType.values()[code];
			int side = reader.readBits(8);
			int days = reader.readBits(8);
			PortfolioEntry entry = null;
			// Linear search of the shared cache under its lock. If two entries share an index, the
			// last one met wins, and an unknown index drops the reply.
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
			// Merging first means a listener reading rows(type) sees the new rows. Distributions
			// and rankings are then also copied into their summary or report.
			entry.detail.merge(type, rows);
			if (type == BrokerUpdateType.ONE_DAY_TRADES || type == BrokerUpdateType.ACCUMULATED_TRADES) {
				// Keyed by the echoed day byte: a one-day reply echoing 2 fills "D2", and an
				// accumulated reply echoing 15 fills "A15", matching getSummary's keys.
				TradeSummary summary = entry.detail.summary((type == BrokerUpdateType.ONE_DAY_TRADES ? "D" : "A") + days);
				summary.rows.clear();
				for (Row row : rows)
					summary.rows.add(row.copyAs(TradeRecord.class));
			}
			// A side byte past the four sides skips only the ranking copy; the merge above and the
			// listener still run.
			if (type == BrokerUpdateType.BROKER_BUY_SELL && side < TradeSide.values().length) {
				// Loops over every period, but only the one whose day count equals the echoed byte
				// is refilled. A byte matching none, e.g. 3, leaves every report unchanged.
				for (BrokerSelection period : BrokerSelection.values()) {
					if (period.getDays() != days)
						continue;
					BrokerTradeReport report = entry.detail.getTradeReport(TradeSide.values()[side], period);
					report.rows.clear();
					for (Row row : rows)
						report.rows.add(row.copyAs(BrokerTradeReport.BrokerTrade.class));
				}
			}
			// Read once per reply. If stopRequests has cleared it, the rows are still merged and
			// stored above.
			if (listener != null)
				listener.onUpdate(entry, type);
		}
	}
}
