package com.quadetec.android.quadetec.data.loader;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * K-line history: the bars of one security stored per period table and read back by date; a bar
 * written again for the same date replaces the stored one; the week's and month's bar built from
 * the daily bars of the running period.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDbTest {

    private static float[] row(Cursor cursor) {
        return new float[] {cursor.getShort(0), cursor.getFloat(1), cursor.getFloat(2),
                cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5)};
    }

    @Test
    public void barsAreStoredPerDateAndReplaced() {
        HistoryDb db = new HistoryDb(RuntimeEnvironment.getApplication(), "2330:TW");
        db.beginWrite("daily");
        db.writeRows(new QuoteCache.PlaceholderPriceBar(30831, 11f, 12f, 10f, 11.5f, 900f));
        db.writeRows(new QuoteCache.PlaceholderPriceBar(30830, 10f, 11f, 9f, 10.5f, 800f));
        db.endWrite();
        // a later update of the same day replaces its row
        db.beginWrite("daily");
        db.writeRows(new QuoteCache.PlaceholderPriceBar(30831, 11f, 13f, 10f, 12.5f, 1200f));
        db.endWrite();

        Cursor cursor = db.queryBars("daily");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        float[] first = row(cursor);
        cursor.moveToNext();
        float[] second = row(cursor);
        cursor.close();
        db.close();

        assertEquals(30830f, first[0], 0f);
        assertEquals(10.5f, first[4], 0f);
        assertEquals(30831f, second[0], 0f);
        assertEquals(13f, second[2], 0f);
        assertEquals(12.5f, second[4], 0f);
        assertEquals(1200f, second[5], 0f);
    }

    private static void write(HistoryDb db, String table, int day, float open, float volume) {
        db.beginWrite(table);
        db.writeRows(new QuoteCache.PlaceholderPriceBar(SystemUtils.packDate(2026, 12, day), open, open + 1, open - 1, open, volume));
        db.endWrite();
    }

    /** Dates from 2024 on fill all 16 bits of the key (stored as a signed short). */
    @Test
    public void weekAndMonthBarsMergeTheRunningPeriodsDays() {
        PortfolioEntry entry = new PortfolioEntry("WKMO", 0, 0, "US");
        HistoryDb db = new HistoryDb(RuntimeEnvironment.getApplication(), entry.getKey());
        // Thursday 10 to Wednesday 16 December 2026; the stored week ends with the one from Sunday 6
        for (int day : new int[] {10, 11, 14, 15, 16})
            write(db, "daily", day, day, 100 * day);
        write(db, "weekly", 6, 5, 1000);
        db.beginWrite("monthly");
        db.writeRows(new QuoteCache.PlaceholderPriceBar(SystemUtils.packDate(2026, 11, 1), 4, 5, 3, 4, 5000));
        db.endWrite();

        QuoteCache.PriceBar week = last(entry.dataStore.getBars(QuoteCache.Period.WEEKLY));
        assertEquals((short) SystemUtils.packDate(2026, 12, 14), week.getDate());
        assertEquals(14f, week.getOpen(), 0f);
        assertEquals(4500f, week.getVolume(), 0f);

        QuoteCache.PriceBar month = last(entry.dataStore.getBars(QuoteCache.Period.MONTHLY));
        assertEquals((short) SystemUtils.packDate(2026, 12, 10), month.getDate());
        assertEquals(10f, month.getOpen(), 0f);
        assertEquals(6600f, month.getVolume(), 0f);
    }

    private static QuoteCache.PriceBar last(java.util.List<QuoteCache.PriceBar> bars) {
        return bars.get(bars.size() - 1);
    }
}
