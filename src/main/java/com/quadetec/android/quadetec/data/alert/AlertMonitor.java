/*
 * Tracks the alert ids the app watches and turns server packets about them into AlertItem lists
 * for one listener. updateAlerts stores an id list and sends a query whose payload is that list.
 * The Securities reply is decoded by DataParser into one item per set bit of each alert's symbol
 * bitmap. RT pushes are decoded by PushParser into items for watched ids only. Both parsers refill
 * their own pending list under WiselyNotifyService.settingsLock and pass it on only when the
 * header's limit is 0 and the list is not empty.
 */
package com.quadetec.android.quadetec.data.alert;

import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifyService;

import java.util.ArrayList;
import java.util.List;

public class AlertMonitor {

	public enum AlertType {
		NONE, ALERT, DISAlERT;

		/**
		 * Maps the 8-bit wire code to a type; any code other than 0, 1 or 2 yields null, so an
		 * AlertItem can carry a null type.
		 */
		public static AlertType fromCode(int code) {
			switch (code) {
			case 0:
				return AlertType.NONE;
			case 1:
				return AlertType.ALERT;
			case 2:
				return AlertType.DISAlERT;
			default:
				return null;
			}
		}
	}

	public static class AlertItem {

		private int alertId;
		private int index;
		/**
		 * Holds the decoded time field, which is 9 or 12 bits wide depending on its one-bit format
		 * flag.
		 */
		private int value;
		private float minPrice;
		private float maxPrice;
		private AlertType type;

		AlertItem(int alertId, int index, int value, float minPrice,
				float maxPrice, AlertType type) {
			this.alertId = alertId;
			this.index = index;
			this.value = value;
			this.minPrice = minPrice;
			this.maxPrice = maxPrice;
			this.type = type;
		}

		public int getAlertId() {
			return alertId;
		}

		public int getIndex() {
			return index;
		}

		public int getValue() {
			return value;
		}
	}

	public static class AlertIdList {

		public int[] ids;

		/**
		 * Each element must be a non-null Integer, or the cast or the unboxing throws.
		 */
		public AlertIdList(Object[] array) {
			ids = new int[array.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ((Integer) array[i]).intValue();
			}
		}

		/**
		 * Serializes as a 16-bit count followed by 32 bits per id, so two ids take 16 + 64 = 80
		 * bits.
		 */
		void writeTo(SystemUtils.BitWriter writer) {
			writer.writeBits(16, ids.length);
			for (int i : ids) {
				writer.writeBits(32, i);
			}
		}

		/**
		 * Linear scan that stops at the first match; an empty array gives false.
		 */
		public boolean contains(int searchId) {
			boolean exists = false;
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == searchId) {
					exists = true;
					break;
				}
			}
			return exists;
		}
	}

	public interface AlertListener {
		void onAlerts(List<AlertItem> items);
	}

	static final AlertMonitor INSTANCE = new AlertMonitor();

	static {
		// Registers both parsers under id 21, pushes for RT and query replies for Securities;
		// INSTANCE is built just above, so its parser fields already exist when this runs.
		CallbackRegistry
				.register(SystemUtils.MessageType.RT, 21, INSTANCE.pushParser);
		CallbackRegistry.register(SystemUtils.MessageType.Securities, 21,
				INSTANCE.dataParser);
	}

	public void setListener(AlertListener listener) {
		this.listener = listener;
	}

	public static AlertMonitor getInstance() {
		return INSTANCE;
	}

	private final DataParser dataParser = new DataParser();
	private final PushParser pushParser = new PushParser();
	private static AlertListener listener = null;
	private AlertIdList alertIds = null;

	private AlertMonitor() {
	}

	/**
	 * The stored list is replaced unless SystemUtils.safeEquals reports it equal to the current
	 * one; a query is sent in either case, and DataQuerier reads whatever list is stored when it
	 * fills the packet.
	 */
	public void updateAlerts(AlertIdList newAlerts) {

		if (!SystemUtils.safeEquals(alertIds, newAlerts)) {
			alertIds = newAlerts;
		}

		PacketSender.sendPacketDefault(new DataQuerier(), null);
	}

	private class DataQuerier implements PacketSender.PacketWriter {

		@Override
		public void fillPacket(SystemUtils.PacketData dst) {
			System.out.println("DataQuerier");
			// The payload starts at bit 40, leaving the first five bytes for the header that
			// writeHeader fills in once the body size is known.
			final SystemUtils.BitWriter writer = new SystemUtils.BitWriter(
					dst.bytes, 40);

			alertIds.writeTo(writer);

			// Rounds the bit position up to whole bytes, so a position of 120 gives 15 and 121
			// gives 16.
			final int packetSize = (writer.position + 7) / 8;
			PacketSender.writeHeader(writer.data, packetSize,
					SystemUtils.MessageType.Securities, 21);
		}
	}

	private class PushParser implements CallbackRegistry.Callback {

		/**
		 * Reused for every push and cleared at the start of each, so a listener that keeps the
		 * items after onAlerts returns must copy them.
		 */
		List<AlertItem> pending = new ArrayList<AlertItem>();;

		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			final SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(
					header.bytes, header.offset * 8);

			synchronized (WiselyNotifyService.settingsLock) {
				pending.clear();
				System.out.println("DataPushParser");

				// A push describes one alert: its id, a time whose width is set by the one-bit
				// flag (9 bits for 0, 12 for 1), and a min and max price.
				final int alertId = reader.readBits(32);
				final int timeFormat = reader.readBits(1);
				final int time = (timeFormat == 0) ? reader.readBits(9)
						: (timeFormat == 1) ? reader.readBits(12) : 0;
				final float minPrice = reader.readDecimal();
				final float maxPrice = reader.readDecimal();

				// Each symbol is an 8-bit index and an 8-bit type code; both are read even for an
				// unwatched alert, so the reader stays aligned on the next symbol.
				final int symbolCount = reader.readBits(8);
				for (int i = 0; i < symbolCount; i++) {
					final int index = reader.readBits(8);
					final AlertType alertType = AlertType.fromCode(reader
							.readBits(8));

					if (alertIds != null && alertIds.contains(alertId)) {
						AlertItem item = new AlertItem(alertId, index, time,
								minPrice, maxPrice, alertType);
						pending.add(item);
					}
				}

				// The listener hears of this push only when the header limit is 0 and at least one
				// watched item was decoded.
				if (header.limit == 0 && listener != null && pending.size() != 0) {
					listener.onAlerts(pending);
				}
			}
		}
	}

	private class DataParser implements CallbackRegistry.Callback {

		List<AlertItem> pending = new ArrayList<AlertItem>();;

		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			final SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(
					header.bytes, header.offset * 8);

			synchronized (WiselyNotifyService.settingsLock) {
				pending.clear();

				System.out.println("DataParser");

				// A reply lists many alerts, each with the same id, time and price fields as a
				// push, followed by a symbol bitmap instead of indexed symbols.
				final int alertsCount = reader.readBits(16);
				for (int i = 0; i < alertsCount; i++) {
					final int alertId = reader.readBits(32);
					final int timeFormat = reader.readBits(1);
					final int time = (timeFormat == 0) ? reader.readBits(9)
							: (timeFormat == 1) ? reader.readBits(12) : 0;
					final float minPrice = reader.readDecimal();
					final float maxPrice = reader.readDecimal();

					final int refSymbolCount = reader.readBits(8);
					// refSymbolCount counts bitmap bytes, giving 8 bits per count; a count of 1
					// with bits 0,1,0,0,1,0,0,0 yields indexes 2 and 5.
					final int[] bitMap = new int[refSymbolCount * 8];
					for (int j = 0; j < bitMap.length; j++) {
						bitMap[j] = reader.readBits(1);
					}
					int[] indexes = bitsToIndexes(bitMap);

					for (int k = 0; k < indexes.length; k++) {
						// Reply items carry no type code, so every one gets NONE.
						final AlertType alertType = AlertType.fromCode(0);
						AlertItem item = new AlertItem(alertId, indexes[k],
								time, minPrice, maxPrice, alertType);

						pending.add(item);
					}
				}
			}

			// Uses the same delivery rule as the push path: limit 0 and a non-empty list.
			if (header.limit == 0 && listener != null && pending.size() != 0) {
				listener.onAlerts(pending);
			}
		}
	}

	// returns the 1-based positions of the bits that are set
	private int[] bitsToIndexes(int[] bits) {

		// Counts the ones first so the result can be sized exactly, then fills it in a second
		// pass; only the value 1 counts as set, and an all-zero or empty input gives an empty
		// array.
		int i, len = 0, limit = bits.length;
		for (int index = 0; index < limit; index++) {
			if (bits[index] == 1) {
				len++;
			}
		}
		final int[] indexes = new int[len];
		int filled = 0;
		for (int index = 0; index < limit; index++) {
			i = bits[index];
			if (i == 1) {
				indexes[filled++] = index + 1;
			}
		}
		return indexes;
	}
}
