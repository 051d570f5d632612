/*
 * Logs the client in against a StandInServer before each test and drives three alert paths end to
 * end. The action-plan service schedules its daily alarm, the alarm's receiver is fired by hand,
 * and the test waits until every condition has stored today's hits and the per-symbol summary is
 * written. The candlestick alarm is checked for its daily interval and evening trigger. The
 * tracker is filled up to its cap, then priced through TrackUploader. waitFor idles the main
 * looper on each poll, because replies and posted results are handled there.
 */
package com.quadetec.android.quadetec.data.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickAlertReciver;
import com.quadetec.android.quadetec.data.equationscreener.PatternScreener;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.equationscreener.TrackUploader;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * Alert schedules against the stand-in server: the action-plan alarm set by its service and the
 * 28 conditions it runs with their hits stored and summed up per held symbol, the candlestick
 * alarm's time, and tracked hits with their prices since their date.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanAlertManagerTest {

	private StandInServer server;

	private Application app;

	@Before
	public void login() throws Exception {
		// The server must be up before the connection settings are applied and the login is sent.
		// waitFor then idles the main looper until the login reply has been handled.
		server = StandInServer.startForApp();
		app = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(app);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		// The field is null when startForApp failed in login(), so teardown checks it before
		// stopping the server.
		if (server != null)
			server.stop();
	}

	@Test
	public void dailyAlarmRunsTheConditionsAndStoresTheirHits() throws Exception {
		// Searching "QX" puts QXTR:US into the commodity cache, which must hold it before it is
		// added to the first portfolio.
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor("search result", () -> CommodityRepository.cache.hasCommodity("QXTR:US"));
		PortfolioManager.portfolios.get(0).addItem("QXTR:US");
		// Cleared so that the summary wait below can only pass on flags written by this run.
		Q98_ActionPlanActivity.actionFlags = null;

		Robolectric.buildService(ActionPlanAlertManager.class, new Intent()).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// 86400000 ms is 24 hours, so the action-plan alarm repeats daily.
		assertEquals(86400000L, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TrendAlertReciver.class.getName(), fired.getComponent().getClassName());

		new TrendAlertReciver().onReceive(app, fired);
		final int today = AlertScreener.getTodayDate();
		// The last condition reaching today's date is taken as the end of the run. The summary is
		// checked after it.
		waitFor("last condition", () -> AlertScreener.getDivergenceAlert(AlertScreener.conditions.length - 1) == today);
		// the stand-in's screens answer every symbol with daily bars, so each group flags the held one
		waitFor("summary", () -> Q98_ActionPlanActivity.actionFlags != null
				&& "1:1:1:1:1:1:".equals(Q98_ActionPlanActivity.actionFlags.get("QXTR:US")));
		assertEquals(9, AlertScreener.getDivergenceCount(0)); // the stand-in's nine symbols with daily bars
	}

	@Test
	public void candlestickAlarmIsSetForTheEveningOnceADay() {
		PatternScreener.scheduleAlarm(app);
		// the login's own relogin alarm may fall before it, so the screener's alarm is picked by its receiver
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// If the screener scheduled more than one matching alarm, the last match is kept.
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (scheduled.operation != null && new ComponentName(app, CandlestickAlertReciver.class).equals(shadowOf(scheduled.operation).getSavedIntent().getComponent()))
				alarm = scheduled;
		assertNotNull(alarm);
		assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
		long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// The trigger must be the next occurrence, no more than one day from now.
		assertTrue(wait > 0 && wait <= 24 * 3600 * 1000L);
		// 21:15 in the market's time
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// 21 * 60 + 15 = 1275 minutes past midnight.
		assertEquals(21 * 60 + 15, AlertScreener.getMinuteOfDay(at));
	}

	/** Tracked screener hits: at most ten a key, their prices since the date fetched and stored. */
	@Test
	public void trackedHitsGetTheirPricesSinceTheirDate() throws Exception {
		TrackManager tracks = new TrackManager(app);
		for (int day = 1; day <= 10; day++)
			assertTrue(tracks.addTrack("QXTR:US", 100f, String.format("200001%02d", day), 7, 0, 0, 0));
		// Once ten tracks are stored for the key, a further add fails whether its date is new or
		// repeated.
		assertFalse(tracks.addTrack("QXTR:US", 100f, "20000111", 7, 0, 0, 0));
		assertFalse(tracks.addTrack("QXTR:US", 100f, "20000101", 7, 0, 0, 0));

		TrackUploader uploader = new TrackUploader();
		final List<HashMap<String, String>> fetched = new ArrayList<>();
		uploader.setListener(new TrackUploader.TrackListener() {
			public void onError(int statusCode) {
			}

			public void onResults(List<HashMap<String, String>> results) {
				// Prices are stored as soon as they arrive. fetched is guarded because this
				// callback may run off the test thread.
				tracks.updateTrackPrices(7, 0, 0, results);
				synchronized (fetched) {
					fetched.addAll(results);
				}
			}
		});
		uploader.startUpload(app, tracks.listTracks(7, 0, 0), 7, 0, 0);
		// Ten results, one per track, mark the upload as done.
		waitFor("track prices", () -> {
			synchronized (fetched) {
				return fetched.size() == 10;
			}
		});
		// the last daily close of the stand-in's QXTR against the stored cost of 100
		HashMap<String, String> first = tracks.listTrackDetails(7, 0, 0).get(0);
		// winprofit is (210.03 - 100) / 100 = 1.1003, a fraction of the cost rather than a
		// percentage.
		assertEquals("210.03", first.get("current"));
		assertEquals(1.1003f, Float.parseFloat(first.get("winprofit")), 1e-4f);
		// Closes the tracker's database so it does not stay open into the next test.
		tracks.closeDatabase();
	}

	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// Checks every 50 ms for up to 30 s. The main looper is idled first, so posted callbacks
		// run before the condition is read. The label names what timed out.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
