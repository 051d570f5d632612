/*
 * Tests the daily preload. One test takes the run window from ta_schedule.ini, then checks the
 * service's hours and its repeating alarm. The others call DataPreloader.preload with names shaped
 * "<action>.<kind>.<...>" and check its static entries and lastMarker, or what the item databases
 * hold afterwards. Each test first writes its input into the app's private files with write().
 * Bits builds the bit-packed rows used in the fundamentals file.
 */
package com.quadetec.android.quadetec.data.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The daily preload: its window from ta_schedule.ini, and the files it loads (supplied here, not fetched). */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

	private final Context context = Quadetec.getAppContext();

	/**
	 * MODE_PRIVATE replaces any earlier file of that name, so each test starts from its own bytes.
	 */
	private void write(String name, byte[] bytes) throws Exception {
		try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(bytes);
		}
	}

	@Test
	public void dailyRunIsSetAtTheStartOfTheIniWindow() throws Exception {
		// the schedule as ScheduleCommand stores it; the hours are taken as UTC and moved by 8
		write("ta_schedule.ini", ("[non-port-ta]\nenable=1\ninterval=30\nstart_time=22:15\nend_time=23:45\ngroup-cnt=1\n[end]\n")
				.getBytes(StandardCharsets.UTF_8));
		// commit writes synchronously, so the flag is stored before the schedule is loaded.
		context.getSharedPreferences("Preload", 0).edit().putBoolean("isReceiveData", true).commit();

		ScheduleConfig.getScheduleDate(); // loads the schedule, which starts the DataPreload service
		// Robolectric records the service start instead of running it, so the test takes that
		// intent and drives create and startCommand itself.
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DataPreload.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DataPreload.class, started).create().startCommand(0, 1);

		// Moving 22:15 and 23:45 by 8 hours gives 30:15 and 31:45, that is 06:15 and 07:45, so the
		// hour fields are 6 and 7.
		assertEquals(6, DataPreload.startHour);
		assertEquals(7, DataPreload.endHour);
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm repeats daily, fires DataPreloadTask, and must trigger at the window start,
		// 06:15.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(DataPreloadTask.class.getName(),
				Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, at.get(Calendar.MINUTE));
	}

	/** A seq index record: country (2), entry (7), 2 unused bytes, the active flag. */
	private static void indexRecord(ByteArrayOutputStream out, String country, String entry, boolean active) {
		// The country needs at least 2 characters. Entries longer than 7 make Arrays.fill throw,
		// because its start index then passes the end. Each record is 2 + 7 + 2 + 1 = 12 bytes, so
		// three give the 36 in the file name.
		out.write(country.getBytes(StandardCharsets.US_ASCII), 0, 2);
		byte[] padded = Arrays.copyOf(entry.getBytes(StandardCharsets.US_ASCII), 7);
		Arrays.fill(padded, entry.length(), 7, (byte) ' ');
		out.write(padded, 0, 7);
		out.write(0);
		out.write(0);
		out.write(active ? 1 : 0);
	}

	@Test
	public void seqIndexListsTheActiveEntriesInFileOrder() throws Exception {
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		indexRecord(index, "TW", "2330", true);
		indexRecord(index, "TW", "2881", false);
		indexRecord(index, "TW", "1301", true);
		write("new.seq.0612,36", index.toByteArray());

		DataPreloader.preload("new.seq.0612,36");
		// An active record comes back as country:entry with the entry padded to 7 characters,
		// "TW:2330   "; an inactive one is "not-active". The marker is the name's third part.
		assertEquals(Arrays.asList("TW:2330   ", "not-active", "TW:1301   "), DataPreloader.entries);
		assertEquals("0612", DataPreloader.lastMarker);
	}

	@Test
	public void fundamentalsFileIsLoadedIntoTheItemsDatabaseAndDeleted() throws Exception {
		int date = SystemUtils.packDate(2026, 9, 30);
		// the rows as a TA/40 reply carries them: count, then date, values (decimals), texts
		Bits rows = new Bits().put(16, 1).put(16, date).put(8, 1).put(3, 0).put(1, 0).put(5, 5)
				.put(8, 1).put(8, 4);
		for (char c : "Ames".toCharArray())
			rows.put(8, c);
		byte[] payload = rows.bytes();
		// the file: record count, then per record country, entry, packet length, size (9: share holders), length, rows
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The header is 13 bytes and its last byte holds the payload length, 13, so the file is 26
		// bytes and its name "new.mho.0612,26".
		file.write(new byte[] { 0, 1, 'U', 'S', 4, 'Q', 'X', 'T', 'R', 0, 9, 0, (byte) payload.length });
		file.write(payload);
		write("new.mho.0612," + file.size(), file.toByteArray());

		DataPreloader.preload("new.mho.0612," + file.size());
		// read back from the item's database by a new entry of the symbol
		List<FinancialStatements.Row> stored = new PortfolioEntry("QXTR", 0, 0, "US").detail
				.rows(FinancialStatements.BrokerUpdateType.SHARE_HOLDERS);
		assertEquals(1, stored.size());
		assertEquals(date, stored.get(0).getDate());

		// The delete names the item as country then symbol, "US-QXTR", the reverse of the
		// "QXTR:US" key; a fresh entry then finds no share-holder rows.
		DataPreloader.preload("del.mho.US-QXTR.0614");
		assertTrue(new PortfolioEntry("QXTR", 0, 0, "US").detail.rows(FinancialStatements.BrokerUpdateType.SHARE_HOLDERS).isEmpty());
	}

	/** MSB-first bits, padded to whole bytes. */
	static class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * current collects the bits of the byte being built and filled counts them; on the eighth
		 * bit the byte is written and both reset to 0.
		 */
		private int current, filled;

		/**
		 * Appends the low count bits of value, highest first, ignoring higher bits; put(3, 5)
		 * appends 1, 0, 1.
		 */
		Bits put(int count, long value) {
			for (int i = count - 1; i >= 0; i--) {
				current = (current << 1) | (int) ((value >>> i) & 1);
				if (++filled == 8) {
					out.write(current);
					current = filled = 0;
				}
			}
			return this;
		}

		/**
		 * Zero bits complete a partial last byte, so the length is the bit count rounded up to
		 * whole bytes: 97 bits give 13.
		 */
		byte[] bytes() {
			if (filled > 0)
				put(8 - filled, 0);
			return out.toByteArray();
		}
	}

	@Test
	public void deleteAllDropsTheItemsDatabase() throws Exception {
		// An empty database named "<symbol>_.db" gives the delete something to drop.
		// "del.all.TW-2330.0613" must remove it and record marker 0613.
		context.openOrCreateDatabase("2330:TW_.db", Context.MODE_PRIVATE, null).close();
		assertTrue(Arrays.asList(context.databaseList()).contains("2330:TW_.db"));

		DataPreloader.preload("del.all.TW-2330.0613");
		assertFalse(Arrays.asList(context.databaseList()).contains("2330:TW_.db"));
		assertEquals("0613", DataPreloader.lastMarker);
	}
}
