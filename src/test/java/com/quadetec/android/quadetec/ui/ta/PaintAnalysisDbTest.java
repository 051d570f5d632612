/*
 * Stores drawing-tool lines in PaintAnalysisDb under two keys of one symbol, reads one key's lines
 * back and deletes them. The calls share one database instance and run in order: three inserts, a
 * query of the daily key, a delete of that key, then queries showing the daily key empty and the
 * weekly key untouched.
 */
package com.quadetec.android.quadetec.ui.ta;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawing tools keep their lines per symbol and period in PaintAnalysisDb, keyed as
 * trendlinechart.saveLines/loadLines do (default item + period name).
 */
@RunWith(RobolectricTestRunner.class)
public class PaintAnalysisDbTest {

	// Ordinals of trendlinechart.LineType, which saveLines stores in _paintStyle.
	private static final int TREND_LINE = 1, PARALLEL_LINE = 2, GOLD_SEGMENT = 3;

	/**
	 * Every row gets the same colour, so rows differ only in key, style, bar indexes and prices.
	 */
	private static ContentValues line(String key, int style, int start, int end, float startPrice, float endPrice) {
		ContentValues row = new ContentValues();
		row.put("_commodityID", key);
		row.put("_paintStyle", style);
		row.put("_startIndex", start);
		row.put("_endIndex", end);
		row.put("_startPrice", startPrice);
		row.put("_endPrice", endPrice);
		row.put("_color", 0xFFFFD700);
		return row;
	}

	@Test
	public void savedLinesComeBackPerSymbolAndPeriod() {
		PaintAnalysisDb db = new PaintAnalysisDb(RuntimeEnvironment.getApplication(), "db_PaintAnlysisTable");
		db.insertRow("PaintAnlysisTable", line("AAPL:USDAILY", TREND_LINE, 10, 40, 150.5f, 171.25f));
		db.insertRow("PaintAnlysisTable", line("AAPL:USDAILY", GOLD_SEGMENT, 5, 30, 140f, 180f));
		db.insertRow("PaintAnlysisTable", line("AAPL:USWEEKLY", PARALLEL_LINE, 2, 8, 120f, 160f));

		Cursor daily = db.queryByCommodity("PaintAnlysisTable", "AAPL:USDAILY");
		assertEquals(2, daily.getCount());
		// Expects the trend line, inserted first, to be the first row returned.
		daily.moveToFirst();
		// Columns are read by position, so these indexes follow the table's column order, not the
		// order of the puts in line().
		assertEquals(TREND_LINE, daily.getInt(1));
		assertEquals(10, daily.getInt(2));
		assertEquals(40, daily.getInt(3));
		// A zero delta works because 171.25 is exactly representable as a float.
		assertEquals(171.25f, daily.getFloat(6), 0f);
		daily.close();

		// saveLines replaces the set of one key: the other period's lines stay.
		db.deleteByCommodity("PaintAnlysisTable", "AAPL:USDAILY");
		Cursor afterDelete = db.queryByCommodity("PaintAnlysisTable", "AAPL:USDAILY");
		assertEquals(0, afterDelete.getCount());
		afterDelete.close();
		Cursor weekly = db.queryByCommodity("PaintAnlysisTable", "AAPL:USWEEKLY");
		assertEquals(1, weekly.getCount());
		weekly.close();
		db.close();
	}
}
