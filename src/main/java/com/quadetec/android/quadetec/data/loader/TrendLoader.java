/*
 * Sends end-of-day trend requests through PacketSender and decodes the responses into static lists
 * of trend bars, high-point dates and low-point dates. requestTrend or requestTrendNow first
 * clears cached trends when the entry key or period changes, then queues a TrendRequestSender that
 * serializes the arguments. The static initializer registers TrendResponseHandler for message type
 * EOD, code 11, so responses are handled only once this class has been initialized; the handler
 * refills the shared lists and notifies the listener.
 */
package com.quadetec.android.quadetec.data.loader;

import android.util.Log;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.trend.Trend;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrendLoader {
	static {
		CallbackRegistry
				.register(SystemUtils.MessageType.EOD,
						11, new TrendResponseHandler());
	}

	/**
	 * Shared with the handler, which clears and refills these on every response; readers get the
	 * live lists.
	 */
	public static List<Integer> highPoints = new ArrayList<Integer>();
	public static List<Integer> lowPoints = new ArrayList<Integer>();

	public static List<Trend> trends = new ArrayList<Trend>();
	/**
	 * Stored as short from 16-bit fields, so raw values of 32768 and above read back negative
	 * through the int getters.
	 */
	private static short startPoint;
	private static short endPoint;

	public static int getStartPoint() {
		return startPoint;
	}

	public static int getEndPoint() {
		return endPoint;
	}

	private static String currentCode;
	private static QuoteCache.Period currentRange;

	static TrendListener listener;

	/**
	 * Set a listener to be notified when trend data is loaded. Pass null to
	 * deregister.
	 */
	public static void setListener(TrendListener listener) {
		TrendLoader.listener = listener;
	}

	/**
	 * Request the trend line for the given entry and period. The data will be
	 * delivered to the listener, but it may not be immediately available.
	 */
	public static void requestTrend(PortfolioEntry entry, QuoteCache.Period range,
			int chartType, int upPercent, int downPercent) {
		// Clearing happens before the send, so trends is empty while the new response is pending.
		resetIfChanged(entry, range);
		PacketSender.sendPacketDefault(new TrendRequestSender(), new Object[] {
				entry, range, chartType, upPercent, downPercent });
	}

	/**
	 * Request the trend line for the given entry and period. The data will be
	 * delivered to the listener.
	 */
	public static void requestTrendNow(PortfolioEntry entry, QuoteCache.Period range,
			int chartType, int upPercent, int downPercent) {
		resetIfChanged(entry, range);
		PacketSender.sendPacketDefault(new TrendRequestSender(), new Object[] {
				entry, range, chartType, upPercent, downPercent });
	}

	private static void resetIfChanged(PortfolioEntry entry, QuoteCache.Period range) {
		// Compares the key by equality and the period by identity; changing only the period still
		// clears trends.
		if (!entry.getKey().equals(currentCode) || range != currentRange) {
			trends = Collections.emptyList();
			currentCode = entry.getKey();
			currentRange = range;
		}
	}

	private static class TrendResponseHandler implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			// Every response resets all three results, so a peakType 2 response leaves trends
			// empty and a peakType 1 response leaves both point lists empty.
			highPoints.clear();
			lowPoints.clear();
			trends = Collections.emptyList();
			List<Trend> trendTemp = new ArrayList<Trend>();

			SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes,
					header.offset * 8);

			// 跳過股票的代號和商品交易所的代號
			reader.readUtf8String();
			// The period code byte is read only to advance the reader; its value is discarded.
			QuoteCache.Period.fromCode((char) reader.readBits(8));
			int peakType = reader.readBits(8);
			// 趨勢線的狀況
			if (peakType == 1 || peakType == 3) {
				// peakType 1 or 3 carries trend bars: a skipped 32-bit field, 16-bit start and end
				// dates, a 16-bit count, then per bar a 16-bit date and four floats for open,
				// high, low and close.
				reader.readBits(32);
				short trendStartDate = (short) reader.readBits(16);
				int trendEndDate = reader.readBits(16);
				int trendPointCount = reader.readBits(16);
				for (int i = 0; i < trendPointCount; i++) {
					short trendDate = (short) reader.readBits(16);
					float trendOpen = reader.readFloat();
					float trendHigh = reader.readFloat();
					float trendLow = reader.readFloat();
					float trendClose = reader.readFloat();
					Trend trend = new Trend(trendDate, trendOpen, trendHigh,
							trendLow, trendClose);
					trendTemp.add(trend);
				}
				startPoint = trendStartDate;
				endPoint = (short) trendEndDate;
				trends = trendTemp;
			}
			// 高低點的狀況
			if (peakType == 2 || peakType == 3) {
				// 高點的神秘次數
				int highPointCount = reader.readBits(16);
					// peakType 2 or 3 carries two blocks, each a 16-bit count followed by that
					// many 16-bit dates; the high-point block is read before the low-point block.
					Log.e("peter4", "highPointCount" + highPointCount);
					for (int i = 0; i < highPointCount; i++) {
						short highPointDate = (short) reader.readBits(16);
						Log.e("peter4",
								"highPointDate"
										+ PriceFormatter.formatDate(highPointDate));
						highPoints.add(Integer.valueOf(highPointDate));
					}
					// 低點的神秘次數
					int lowPointCount = reader.readBits(16);
					Log.e("peter4", "lowPointCount" + lowPointCount);
					for (int i = 0; i < lowPointCount; i++) {
						short lowPointDate = (short) reader.readBits(16);
						Log.e("peter4",
								"lowPointDate" + PriceFormatter.formatDate(lowPointDate));

						lowPoints.add(Integer.valueOf(lowPointDate));
					}
			}

			// The listener fires only when header.limit is 0; a response with another limit
			// updates the lists without notifying.
			if (header.limit == 0 && listener != null) {
				listener.onLoaded();
			}

		}
	}

	private static class TrendRequestSender implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(SystemUtils.PacketData packet) {
			// Payload writing starts at bit 40, leaving the first five bytes untouched for the
			// header written below.
			SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packet.bytes, 40);
			PortfolioEntry entry = (PortfolioEntry) packet.args[0];
			QuoteCache.Period range = (QuoteCache.Period) packet.args[1];
			int chartType = (Integer) packet.args[2];
			int upPercent = (Integer) packet.args[3];
			int downPercent = (Integer) packet.args[4];
			writer.writeString(entry.getSymbol() + ":" + entry.getExchange());// exchange
			writer.writeBits(8, range.getCode());
			writer.writeBits(32, 0);
			writer.writeBits(8, chartType);
			// Percent thresholds are written only for chart types 1 and 3: the up value in 8 bits,
			// the down value in 16 bits.
			if (chartType == 1 || chartType == 3) {
				writer.writeBits(8, upPercent);
				writer.writeBits(16, downPercent);
			}
			// The length rounds the bit position up to whole bytes and includes the 40 offset
			// bits; position 43 gives (43 + 7) / 8 = 6.
			PacketSender.writeHeader(writer.data,
					((writer.position) + 7) / 8,
					SystemUtils.MessageType.EOD, 11);
		}
	}

	public interface TrendListener {
		/** Called when this data is available. */
		void onLoaded();
	}
}
