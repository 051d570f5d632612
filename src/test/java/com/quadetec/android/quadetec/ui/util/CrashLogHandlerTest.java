/*
 * Points CrashLogHandler at Quadetec.log in the app's external files directory, with the storage
 * state set through Robolectric's shadow. It checks that two writes append entries with their
 * stack traces in order, each adding one dashed separator line, and that nothing is written while
 * storage is unmounted. Each test deletes the file first, so no earlier entries count.
 */
package com.quadetec.android.quadetec.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The crash log on external storage. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogHandlerTest {

	private static File logFile() {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Quadetec.log");
	}

	@Test
	public void eachCrashIsAppendedWithItsStackTrace() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleted before writing, so the separator count below sees only this test's two entries.
		logFile().delete();
		CrashLogHandler handler = new CrashLogHandler();
		handler.writeLogFile(new IllegalStateException("first failure"));
		handler.writeLogFile(new IllegalArgumentException("second failure"));
		String log = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("java.lang.IllegalStateException: first failure"));
		assertTrue(log.indexOf("second failure") > log.indexOf("first failure"));
		// With a limit of -1, split keeps trailing empty pieces, so pieces minus one equals the
		// number of separators even when the log ends with one; two separators give three pieces.
		assertEquals(2, log.split("----------------------------------------------", -1).length - 1);
	}

	@Test
	public void nothingIsWrittenWithoutMountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		logFile().delete();
		new CrashLogHandler().writeLogFile(new RuntimeException("lost"));
		// With storage unmounted the write must not even create the file.
		assertFalse(logFile().exists());
	}
}
