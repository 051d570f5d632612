package com.quadetec.android.quadetec.data.detail.records;

import com.quadetec.android.quadetec.data.broker.DividendRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The dividend records of one security for one bar period, newest first. QuoteCache reads the
 * date key of the newest one to know from where the k-line bars must be requested again.
 */
public class DividendTable {
	private final List<DividendRecord> records = new ArrayList<DividendRecord>();

	public List<DividendRecord> getRecords() {
		return records;
	}
}
