/*
 * Fetches per-broker report rows from the server and notifies one static SyncListener when new
 * rows arrive. There are two singletons: StatementSync uses TA code 31 and RatioSync uses TA code
 * 25, and each registers its response handler when it is constructed. A caller uses update to
 * record the broker and query settings, which clears held rows when those change. update then
 * subscribes to realtime quotes of a report entry, so each quote sends a new request, and sends a
 * request at once. Responses for another broker id are dropped. Other responses are parsed into a
 * pooled item array, and then the count and listener are updated.
 */
package com.quadetec.android.quadetec.data.broker;

import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.Arrays;
import java.util.List;

public class ReportSync {
	public interface SyncListener {
		void onSynced();
	}

	private static SyncListener listener;
	private final static StatementSync statementSync = new StatementSync();
	private final static RatioSync ratioSync = new RatioSync();

	static abstract class SyncBase {
		BrokerCache.Broker subject;
		FinancialStatements.Item[] items = new FinancialStatements.Item[0];
		/**
		 * The count is kept in a byte and read with & 0xFF, giving 0..255, which matches the 8-bit
		 * count in responses.
		 */
		byte count;
		private List<FinancialStatements.Item> cachedItems;
		private final RealtimeQuoteCache.QuoteListener refreshListener = new RealtimeQuoteCache.QuoteListener() {
			@Override
			public void onQuote(PortfolioEntry item) {
				request();
			}
		};

		List<FinancialStatements.Item> getItemList() {
			// Caches a list view over the pooled array, cut to count; with 30 items and a count of
			// 12, it shows the first 12. setCount clears the cache so the next call rebuilds it.
			if (cachedItems == null) {
				cachedItems = Arrays.asList(items);
				if ((count & 0xFF) < items.length)
					cachedItems = cachedItems.subList(0, count & 0xFF);
			}
			return cachedItems;
		}

		abstract FinancialStatements.Item createItem();

		abstract void request();

		/**
		 * The array only grows. When it grows, every slot gets a fresh item and the old items are
		 * dropped. The count is returned unchanged.
		 */
		int ensureCapacity(int count) {
			if (items.length < count) {
				FinancialStatements.Item[] newArray = new FinancialStatements.Item[count];
				for (int i = 0; i < count; i++)
					newArray[i] = createItem();
				items = newArray;
			}
			return count;
		}

		void setCount(int count) {
			this.count = (byte) count;
			cachedItems = null;
		}

		void refresh(PortfolioEntry report) {
			if (report != null)
				 RealtimeQuoteCache.subscribeItemsWith(new PortfolioEntry[] { report }, refreshListener);
		}

		static PortfolioEntry currentReport() {
			// Can return null when no entry is cached for the default item; refresh and
			// currentPeriodLength both handle that.
			return  PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		}

	}

	public static class StatementSync extends SyncBase {
		/**
		 * Static, so this value is shared by every StatementSync and is cleared by reset.
		 */
		private static short latestVersion;
		private FinancialStatements.TradeSide period;
		private FinancialStatements.BrokerSelection periodType;

		public static int getLatestVersion() {
			return latestVersion;
		}

		public static class StatementItem extends FinancialStatements.Item {
			private CommodityRepository data;

			public CommodityRepository getData() {
				return data;
			}

			@Override
			void readFrom(SystemUtils.PriceBitReader reader) {
				// Security data comes before the base item fields on the wire, so this order must
				// match what the server sends.
				data = parseData(reader);
				super.readFrom(reader);
			}
		}

		private StatementSync() {
			CallbackRegistry.register(SystemUtils.MessageType.TA, 31, new StatementResponse());
		}

		@Override
		FinancialStatements.Item createItem() {
			return new StatementItem();
		}

		public List<StatementItem> getStatements() {
			return (List<StatementItem>) (List<?>)getItemList();
		}

		void reset() {
			latestVersion = 0;
			setCount(0);
		}

		private static CommodityRepository parseData(SystemUtils.BitReader data) {
			return RealtimeQuoteCache.readSecurity(data);
		}

		private static void beginBatch() {
			RealtimeQuoteCache.openStore();
		}
		
		private static void endBatch() {
			RealtimeQuoteCache.closeStore();
		}

		private class StatementResponse implements CallbackRegistry.Callback {
			@Override
			public void onResult(SystemUtils.PacketHeader packet) {
				SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(packet.bytes, packet.offset * Byte.SIZE);

				int latestVersion = reader.readBits(16);
				int symbolNumber = reader.readBits(16);
				// ignore responses for another symbol
				if (symbolNumber != subject.getId())
					return;

				// The version is only stored after the broker id matches, so a reply for another
				// broker leaves it unchanged.
				StatementSync.latestVersion = (short) latestVersion;
				int itemCount = ensureCapacity(reader.readBits(8));

				// Every item is parsed between openStore and closeStore, so the realtime store is
				// opened once per response rather than once per item.
				beginBatch();
				for (int i = 0; i < itemCount; i++) {
					items[i].readFrom(reader);
				}
				endBatch();
				setCount(itemCount);
				if (listener != null)
					listener.onSynced();
			}
		}

		static int currentPeriodLength() {
			PortfolioEntry report = currentReport();
			// Uses the current report's realtime sequence as the length, or 0 when there is no
			// report.
			return report != null ? report.realtime.getSequence() : 0;
		}

		private final PacketSender.PacketWriter requestSender = new PacketSender.PacketWriter() {
			@Override
			public void fillPacket(SystemUtils.PacketData packet) {
				int length = currentPeriodLength();
				// Writes nothing unless the length is ahead of the last version received. With
				// version 40 and sequence 42 a request is built; at sequence 40 nothing is
				// written. After reset the version is 0, so any positive sequence sends.
				if (length <= latestVersion)
					return;
				SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packet.bytes, 5 * Byte.SIZE);
				writer.writeBits(16, subject.getId());
				writer.writeBits(16, length);

				// Both selections are sent by enum ordinal, so reordering either enum changes what
				// the server receives.
				int reportTypeCode = periodType.ordinal() + 1;
				writer.writeBits(8, reportTypeCode);

				int periodCode = 1;
				writer.writeBits(8, periodCode);

				writer.writeBits(8, period.ordinal());

				// The body is 16+16+8+8+8 = 56 bits, so with the 40 header bits the packet is 12
				// bytes.
				PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, 31);
			}
		};

		void update(BrokerCache.Broker item, FinancialStatements.TradeSide period, FinancialStatements.BrokerSelection periodType) {
			// The held rows are cleared only when the broker or either setting changes; otherwise
			// the existing rows stay while a new request is sent.
			if (!item.hasSameId(subject) || period != this.period || periodType != this.periodType) {
				this.subject = item;
				this.period = period;
				this.periodType = periodType;
				reset();
			}
			refresh(currentReport());
			request();
		}

		@Override
		void request() {
			PacketSender.sendPacketDefault(requestSender, null);
		}
	}

	public static class RatioSync extends SyncBase {
		public static class RatioItem extends FinancialStatements.Item {
			private short sequence;

			public int getSequence() {
				return sequence;
			}

			@Override
			void readFrom(SystemUtils.PriceBitReader reader) {
				// The 16-bit sequence comes before the base item fields, and requestSender
				// compares the last item's sequence with the report's sequence.
				this.sequence = (short) reader.readBits(16);
				super.readFrom(reader);
			}
		}

		private PortfolioEntry reportKey;

		private RatioSync() {
			CallbackRegistry.register(SystemUtils.MessageType.TA, 25, new RatioResponse());
		}

		@Override
		FinancialStatements.Item createItem() {
			return new RatioItem();
		}

		public List<RatioItem> getRatioItems() {
			return  (List<RatioItem>) (List<?>)getItemList();
		}

		private class RatioResponse implements CallbackRegistry.Callback {
			@Override
			public void onResult(SystemUtils.PacketHeader packet) {
				SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(packet.bytes, packet.offset * Byte.SIZE);
				// The first 16 bits are skipped; only the broker id and the rows are used.
				reader.skipBits(16);
				int symbolId = reader.readBits(16);
				// ignore responses for another symbol
				if (symbolId != subject.getId())
					return;
				int itemCount = ensureCapacity(reader.readBits(8));
				for (int i = 0; i < itemCount; i++)
					items[i].readFrom(reader);
				setCount(itemCount);
				if (listener != null)
					listener.onSynced();
			}
		}

		private final PacketSender.PacketWriter requestSender = new PacketSender.PacketWriter() {
			@Override
			public void fillPacket(SystemUtils.PacketData packet) {
				int portfolioIndex = reportKey.getPortfolioIndex();
				// Writes nothing when the entry has no portfolio index.
				if (portfolioIndex == 0)
					return;
				// Writes nothing when the newest held row's sequence has caught up with the
				// report's realtime sequence.
				if (count != 0 && ((RatioItem)items[(count & 0xFF) - 1]).sequence >= reportKey.realtime.getSequence())
					return;
				
				SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packet.bytes, 5 * Byte.SIZE);
				// The body is 32+16+8 = 56 bits, or 12 bytes with the header; the trailing 8-bit
				// value is always 30.
				writer.writeBits(32, portfolioIndex);
				writer.writeBits(16, subject.getId());
				writer.writeBits(8, 30);
				PacketSender.writeHeader(writer.data, (writer.position + 7) / 8, SystemUtils.MessageType.TA, 25);
			}
		};

		void update(BrokerCache.Broker item, PortfolioEntry reportKey) {
			if (!item.hasSameId(subject) || !reportKey.equals(this.reportKey)) {
				subject = item;
				this.reportKey = reportKey;
				// Only the count is cleared; pooled items stay and are overwritten by the next
				// response.
				setCount(0);
			}
			refresh(this.reportKey);
			request();
		}

		@Override
		void request() {
			PacketSender.sendPacketDefault(requestSender, null);
		}
	}

	public static StatementSync getStatementSync() {
		return statementSync;
	}

	public static RatioSync getRatioSync() {
		return ratioSync;
	}

	public static void syncStatement(BrokerCache.Broker item, FinancialStatements.TradeSide period, FinancialStatements.BrokerSelection periodType) {
		statementSync.update(item, period, periodType);
	}

	public static void syncRatio(BrokerCache.Broker item, PortfolioEntry reportKey) {
		// Unregistered entries are ignored, so the ratio sync keeps its previous broker, entry and
		// rows.
		if (!reportKey.isRegistered())
			return;
		ratioSync.update(item, reportKey);
	}

	public static void setListener(SyncListener listener) {
		ReportSync.listener = listener;
	}
}
