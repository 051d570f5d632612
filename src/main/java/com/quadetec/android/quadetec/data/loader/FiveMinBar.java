package com.quadetec.android.quadetec.data.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the info records of the last k-line reply for the cross-info panel, which shows their
 * eight values under its own labels.
 */
public class FiveMinBar {

	private static List<InfoRecord> records = Collections.emptyList();

	public static class InfoRecord extends InfoMerger.InfoRecord {

		public InfoRecord(String symbol, int key, String date, float... values) {
			super(symbol, key, date, values);
		}

		public float getOpen() {
			return values[0];
		}

		public float getVolume() {
			return values[1];
		}

		public float getLow() {
			return values[2];
		}

		public float getClose() {
			return values[3];
		}

		public float getWarrantClose() {
			return values[4];
		}

		public float getUpClose() {
			return values[5];
		}

		public float getTargetVolume() {
			return values[6];
		}
	}

	/** The records of the last reply; empty before any. */
	public static List<InfoRecord> getRecords() {
		return records;
	}

	static void keep(List<InfoRecord> lastReply) {
		records = new ArrayList<InfoRecord>(lastReply);
	}
}
