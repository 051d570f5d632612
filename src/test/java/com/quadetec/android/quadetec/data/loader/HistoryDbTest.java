package com.quadetec.android.quadetec.data.loader;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * K-line history: the bars of one security stored per period table and read back by date; a bar
 * written again for the same date replaces the stored one.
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
}
