package com.quadetec.android.quadetec.data.broker;

import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Broker and branch queries of the quote server: what one branch traded, which branches traded one
 * stock, a branch's daily trading in a stock, the main-force price distribution and the brokers'
 * daily net amounts. Each query keeps its latest answer here and tells the one registered
 * BrokerCallback.
 *
 * Wire layout (TA/41), after the 5-byte header. Request: 8 query kind, 32 portfolio index (0 when
 * none), UTF-8 branch code ("" when none), 8 side (TradeSide ordinal), 8 days, 16 start date,
 * 16 end date, 16 sequence. Reply: 8 query kind, 16 row count, a decimal total (the volume the
 * ratios are taken of), 16 first and 16 last date of the days the rows cover, then the rows as in
 * FinancialStatements (16 date, 8 value count and decimals, 8 text count and UTF-8 strings).
 */
public class BrokerData {
	static final int REQUEST_ID = 41;
	static final int BRANCH_SORT = 1, BRANCH_TRADE = 2, BRANCH_DAILY = 3, SUMMARY = 4, DAILY_SUMMARY = 5, OVERVIEW = 6;

	public interface BrokerCallback {
		void onDataChanged();
	}

	/**
	 * One answered row. Values: buy volume, sell volume, buy amount, sell amount, price, share
	 * ratio; texts: branch or stock code, name; the date is the day or sequence of the row.
	 */
	public static class Entry extends FinancialStatements.BrokerTradeEntry {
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

		public float getPrice() {
			return value(4);
		}

		public float getShareRatio() {
			return value(5);
		}

		public float getBuy() {
			return getBuyVolume();
		}

		public float getSell() {
			return getSellVolume();
		}

		public float getBuyValue() {
			return getBuyVolume();
		}

		public float getSellValue() {
			return getSellVolume();
		}

		public float getTotalVolume() {
			return getBuyVolume() + getSellVolume();
		}

		public float getAmount() {
			return getBuyAmount() + getSellAmount();
		}

		public float getBuyPrice() {
			return value(2) / getBuyVolume();
		}

		public float getSellPrice() {
			return value(3) / getSellVolume();
		}

		public int getSequence() {
			return date;
		}
	}

	/** The rows of one answered query and what was asked. */
	public static class Result<T extends FinancialStatements.Row> {
		final List<T> entries = new ArrayList<>();
		String symbol = "";
		String code = "";
		int days;
		int startDate;
		int endDate;
		float ratio;

		public List<T> getEntries() {
			return entries;
		}
	}

	/** Branches that traded one stock over a period, ranked by side. */
	public static class BrokerBranchTrade extends Result<BrokerBranchTrade.BrokerBranchTradeEntry> {
		/** One branch's trading in the stock; the first text is the branch code. */
		public static class BrokerBranchTradeEntry extends Entry {
			public String getSymbol() {
				return text(0);
			}
		}

		public static String getCode() {
			return branchTrade.code;
		}

		public static float getRatio() {
			return branchTrade.ratio;
		}

		public static String getSymbol() {
			return branchTrade.symbol;
		}

		public static int getStartDate() {
			return branchTrade.startDate;
		}

		public static int getEndDate() {
			return branchTrade.endDate;
		}
	}

	public static class BranchTrade extends BrokerBranchTrade {
	}

	/** The stocks one branch traded over a period. */
	public static class BrokerBranchSort extends Result<BrokerBranchSort.BrokerBranchSortEntry> {
		FinancialStatements.TradeSide sortOrder = FinancialStatements.TradeSide.BUY;

		/** One stock the branch traded; the first text is the stock key. */
		public static class BrokerBranchSortEntry extends Entry {
			public CommodityRepository getInfo() {
				CommodityRepository known = CommodityRepository.cache.getCommodity(text(0));
				// a stock the commodity stores don't hold (yet): the key and name the row carries
				int colon = text(0).lastIndexOf(':');
				return known != null || colon < 0 ? known : new CommodityRepository(0, text(0).substring(0, colon),
						SystemUtils.SecurityType.Null, text(0).substring(colon + 1), text(1), 0, 0);
			}

			/** The branch screen reads the stock's buy and sell volume under these names (its columns and rate are volumes). */
			@Override
			public float getBuyAmount() {
				return getBuyVolume();
			}

			@Override
			public float getSellAmount() {
				return getSellVolume();
			}
		}

		public static FinancialStatements.TradeSide getSortOrder() {
			return branchSort.sortOrder;
		}

		public static int getStartDate() {
			return branchSort.startDate;
		}

		public static int getEndDate() {
			return branchSort.endDate;
		}
	}

	/** One branch's daily trading in one stock. */
	public static class BrokerBranchDaily extends Result<BrokerBranchDaily.Entry> {
		BrokerBranchCache.BranchEntry branch;
		PortfolioEntry stock;

		/** One day of the branch's trading in the stock. */
		public static class Entry extends BrokerData.Entry {
		}

		public String getCode() {
			return code;
		}

		public PortfolioEntry getCurrentCode2() {
			return stock;
		}

		public BrokerBranchCache.BranchEntry getBranch() {
			return branch;
		}

		public String getBranchId() {
			return branch == null ? "" : branch.getBranchCode();
		}
	}

	public static class BranchDaily extends BrokerBranchDaily {
	}

	public static class BrokerSymbolList extends BrokerBranchDaily {
	}

	/** The main-force price distribution: the buying and the selling brokers' lines. */
	public static class BrokerSummary extends Result<Entry> {
		final List<Entry> sellEntries = new ArrayList<>();

		public String getSymbol() {
			return symbol;
		}

		public List<FinancialStatements.BrokerTradeEntry> getFirstEntries() {
			return Collections.<FinancialStatements.BrokerTradeEntry>unmodifiableList(entries);
		}

		public List<FinancialStatements.BrokerTradeEntry> getSecondEntries() {
			return Collections.<FinancialStatements.BrokerTradeEntry>unmodifiableList(sellEntries);
		}

		public List<Entry> getBuyEntries() {
			return entries;
		}

		public List<Entry> getSellEntries() {
			return sellEntries;
		}

		public static int getStartDate() {
			return summary.startDate;
		}

		public static int getEndDate() {
			return summary.endDate;
		}
	}

	public static class MainPrice extends BrokerSummary {
	}

	/** The brokers' daily net amounts in one stock. */
	public static class BrokerDailySummary extends Result<BrokerDailySummary.BrokerDailyItem> {
		/** One branch's trading over the period; the first text is the branch code. */
		public static class BrokerDailyItem extends Entry {
			public float getCount() {
				return getTotalVolume();
			}

			public float getNetAmount() {
				return getBuyAmount() - getSellAmount();
			}

			public float getNetValue() {
				return getNetAmount();
			}

			@Override
			public String getName() {
				return getBranchCode();
			}

			/** Whether the server marks the branch as one of the main force (seventh value). */
			public boolean isActive() {
				return value(6) != 0;
			}
		}

		public List<BrokerDailyItem> getList() {
			return entries;
		}

		/** The net buying of the listed branches (the sum of the positive net amounts). */
		public float getAreaB() {
			float sum = 0;
			for (BrokerDailyItem item : entries)
				sum += Math.max(item.getNetAmount(), 0);
			return sum;
		}

		/** The net selling of the listed branches (the sum of the negative net amounts, positive). */
		public float getAreaD() {
			float sum = 0;
			for (BrokerDailyItem item : entries)
				sum += Math.max(-item.getNetAmount(), 0);
			return sum;
		}

		/** All the listed branches sold. */
		public float getAreaE() {
			float sum = 0;
			for (BrokerDailyItem item : entries)
				sum += item.getSellAmount();
			return sum;
		}

		/** All the listed branches bought. */
		public float getAreaF() {
			float sum = 0;
			for (BrokerDailyItem item : entries)
				sum += item.getBuyAmount();
			return sum;
		}

		public String getSymbol() {
			return symbol;
		}

		public List<BrokerDailyItem> getCurrentBranch() {
			return entries;
		}

		public static int getStartDate() {
			return dailySummary.startDate;
		}

		public static int getEndDate() {
			return dailySummary.endDate;
		}
	}

	public static class DailySummary extends BrokerDailySummary {
	}

	public static class BrokerBranchList extends BrokerDailySummary {
	}

	/** One branch's trading summed per stock over a period. */
	public static class BrokerBranchOverview extends Result<BrokerBranchOverview.BrokerBranchOverviewEntry> {

		public static class BrokerBranchOverviewEntry extends Entry {
		}

		public static float getRatio() {
			return overview.ratio;
		}

		public static int getPeriod() {
			return overview.days;
		}

		public static int getDays() {
			return overview.days;
		}
	}

	private static BrokerCallback callback;
	private static final BrokerData instance = new BrokerData();
	private static final BrokerBranchTrade branchTrade = new BrokerBranchTrade();
	private static final BrokerBranchSort branchSort = new BrokerBranchSort();
	private static final BrokerSymbolList branchDaily = new BrokerSymbolList();
	private static final MainPrice summary = new MainPrice();
	private static final BrokerBranchList dailySummary = new BrokerBranchList();
	private static final BrokerBranchOverview overview = new BrokerBranchOverview();
	private static BrokerBranchCache.BranchEntry currentBranch;

	static {
		CallbackRegistry.register(SystemUtils.MessageType.TA, REQUEST_ID, new QueryResponse());
	}

	public static BrokerData getInstance() {
		return instance;
	}

	public List<BrokerBranchTrade.BrokerBranchTradeEntry> getBranchTrades() {
		return branchTrade.entries;
	}

	public static BrokerBranchTrade getBranchTrade() {
		return branchTrade;
	}

	public static BrokerBranchSort getBrokerBranchSort() {
		return branchSort;
	}

	public static BrokerSymbolList getBrokerBranchDaily() {
		return branchDaily;
	}

	public static BrokerSymbolList getBrokerSymbolList() {
		return branchDaily;
	}

	public static MainPrice getBrokerSummary() {
		return summary;
	}

	public static MainPrice getMainPrice() {
		return summary;
	}

	public static BrokerBranchList getBrokerBranchList() {
		return dailySummary;
	}

	public static BrokerBranchList getDailySummary() {
		return dailySummary;
	}

	public static BrokerBranchOverview getBrokerBranchOverview() {
		return overview;
	}

	public static BrokerBranchCache.BranchEntry getCurrentBranch() {
		return currentBranch;
	}

	public static void setListener(BrokerCallback listener) {
		callback = listener;
	}

	public static void register(BrokerCallback listener) {
		setListener(listener);
	}

	private static void ask(Result<?> result, int kind, PortfolioEntry entry, String branchCode, FinancialStatements.TradeSide side,
			int days, int start, int end, int sequence) {
		result.symbol = entry == null ? "" : entry.getKey();
		result.code = branchCode == null ? "" : branchCode;
		result.days = days;
		result.startDate = start;
		result.endDate = end;
		query(kind, entry, branchCode, side, days, start, end, sequence);
	}

	/** The branches that traded the stock; brokerIndex picks the ranking, period the days. */
	public static void refreshBranchTradeCount(PortfolioEntry stock, FinancialStatements.BrokerSelection dateMode, int brokerIndex, int period) {
		ask(branchTrade, BRANCH_TRADE, stock, null, FinancialStatements.TradeSide.values()[brokerIndex % 4], dateMode.getDays(), 0, 0, period);
	}

	public static void refreshBranchTradeWindow(PortfolioEntry stock, FinancialStatements.BrokerSelection dateMode, int brokerIndex, int period, int start, int end) {
		ask(branchTrade, BRANCH_TRADE, stock, null, FinancialStatements.TradeSide.values()[brokerIndex % 4], dateMode.getDays(), start, end, period);
	}

	public static void refreshBranchTrade(PortfolioEntry stock, FinancialStatements.BrokerSelection period, int offset, FinancialStatements.TradeSide side) {
		ask(branchTrade, BRANCH_TRADE, stock, null, side, period.getDays(), 0, 0, offset);
	}

	public static void refreshBranchTradeWindow(PortfolioEntry stock, FinancialStatements.BrokerSelection period, int offset, FinancialStatements.TradeSide side, int start, int end) {
		ask(branchTrade, BRANCH_TRADE, stock, null, side, period.getDays(), start, end, offset);
	}

	/** The stocks one branch bought or sold over the days. */
	public static void updateBrokerBranchSort(BrokerBranchCache.BranchEntry branch, FinancialStatements.TradeSide side, FinancialStatements.BrokerSelection days) {
		branchSort.sortOrder = side;
		ask(branchSort, BRANCH_SORT, null, branch == null ? null : branch.getBranchCode(), side, days.getDays(), 0, 0, 0);
	}

	public static void updateBrokerBranchSortByDate(BrokerBranchCache.BranchEntry branch, FinancialStatements.TradeSide side, FinancialStatements.BrokerSelection days, int start, int end) {
		branchSort.sortOrder = side;
		ask(branchSort, BRANCH_SORT, null, branch == null ? null : branch.getBranchCode(), side, days.getDays(), start, end, 0);
	}

	/** One branch's daily trading in the stock over the days, or between the dates. */
	public static void updateBrokerBranchDaily(BrokerBranchCache.BranchEntry branch, PortfolioEntry stock, int days) {
		currentBranch = branch;
		branchDaily.branch = branch;
		branchDaily.stock = stock;
		ask(branchDaily, BRANCH_DAILY, stock, branch == null ? null : branch.getBranchCode(), null, days, 0, 0, 0);
	}

	public static void updateBrokerBranchDailyRange(BrokerBranchCache.BranchEntry branch, PortfolioEntry stock, int days, int start, int end) {
		currentBranch = branch;
		branchDaily.branch = branch;
		branchDaily.stock = stock;
		ask(branchDaily, BRANCH_DAILY, stock, branch == null ? null : branch.getBranchCode(), null, days, start, end, 0);
	}

	/** The main-force price distribution around the given price. */
	public static void refreshBrokerSummary(PortfolioEntry stock, FinancialStatements.BrokerSelection period, int price) {
		ask(summary, SUMMARY, stock, null, null, period.getDays(), 0, 0, price);
	}

	public static void refreshBrokerSummaryRange(PortfolioEntry stock, FinancialStatements.BrokerSelection period, int price, int start, int end) {
		ask(summary, SUMMARY, stock, null, null, period.getDays(), start, end, price);
	}

	/** The brokers' daily net amounts in the stock. */
	public static void refreshBrokerDailySummary(PortfolioEntry stock, FinancialStatements.BrokerSelection period, int offset) {
		ask(dailySummary, DAILY_SUMMARY, stock, null, null, period.getDays(), 0, 0, offset);
	}

	public static void refreshBrokerDailySummaryRange(PortfolioEntry stock, FinancialStatements.BrokerSelection period, int offset, int start, int end) {
		ask(dailySummary, DAILY_SUMMARY, stock, null, null, period.getDays(), start, end, offset);
	}

	/** The branch's trading in the stock on the day of the sequence, by price. */
	public static void refreshBrokerBranchOverview(BrokerBranchCache.BranchEntry branch, PortfolioEntry stock, int sequence) {
		ask(overview, OVERVIEW, stock, branch == null ? null : branch.getBranchCode(), null, 0, 0, 0, sequence);
	}

	private static void query(final int kind, final PortfolioEntry entry, final String branchCode, final FinancialStatements.TradeSide side,
			final int days, final int start, final int end, final int sequence) {
		PacketSender.sendPacketDefault(new PacketSender.PacketWriter() {
			@Override
			public void fillPacket(SystemUtils.PacketData packet) {
				SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packet.bytes, 5 * Byte.SIZE);
				writer.writeBits(8, kind);
				Integer index = entry == null ? null : entry.getPortfolioIndex();
				writer.writeBits(32, index == null ? 0 : index);
				writer.writeString(branchCode == null ? "" : branchCode);
				writer.writeBits(8, side == null ? 0 : side.ordinal());
				writer.writeBits(8, days);
				writer.writeBits(16, start);
				writer.writeBits(16, end);
				writer.writeBits(16, sequence);
				PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, REQUEST_ID);
			}
		}, null);
	}

	private static class QueryResponse implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader packet) {
			SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(packet.bytes, packet.offset * Byte.SIZE);
			int kind = reader.readBits(8);
			int count = reader.readBits(16);
			float total = reader.readDecimal();
			int first = reader.readBits(16), last = reader.readBits(16);
			List<Entry> rows = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				Entry row = newEntry(kind);
				row.readFrom(reader);
				rows.add(row);
			}
			if (!store(kind, rows, total, first, last))
				return;
			if (callback != null)
				callback.onDataChanged();
		}
	}

	private static Entry newEntry(int kind) {
		switch (kind) {
		case BRANCH_TRADE:
			return new BrokerBranchTrade.BrokerBranchTradeEntry();
		case BRANCH_SORT:
			return new BrokerBranchSort.BrokerBranchSortEntry();
		case BRANCH_DAILY:
			return new BrokerBranchDaily.Entry();
		case DAILY_SUMMARY:
			return new BrokerDailySummary.BrokerDailyItem();
		case OVERVIEW:
			return new BrokerBranchOverview.BrokerBranchOverviewEntry();
		default:
			return new Entry();
		}
	}

	/** Keeps the rows and the days they cover as the latest answer of their query; false for an unknown kind. */
	@SuppressWarnings("unchecked")
	private static boolean store(int kind, List<Entry> rows, float total, int first, int last) {
		Result<Entry> result;
		switch (kind) {
		case BRANCH_TRADE: result = (Result<Entry>) (Result<?>) branchTrade; break;
		case BRANCH_SORT: result = (Result<Entry>) (Result<?>) branchSort; break;
		case BRANCH_DAILY: result = (Result<Entry>) (Result<?>) branchDaily; break;
		case DAILY_SUMMARY: result = (Result<Entry>) (Result<?>) dailySummary; break;
		case OVERVIEW: result = (Result<Entry>) (Result<?>) overview; break;
		case SUMMARY:
			// Lines with more sold than bought are the selling side.
			summary.entries.clear();
			summary.sellEntries.clear();
			summary.ratio = total;
			summary.startDate = first;
			summary.endDate = last;
			for (Entry row : rows)
				(row.getSellVolume() > row.getBuyVolume() ? summary.sellEntries : summary.entries).add(row);
			return true;
		default:
			return false;
		}
		result.entries.clear();
		result.entries.addAll(rows);
		result.ratio = total;
		result.startDate = first;
		result.endDate = last;
		return true;
	}
}
