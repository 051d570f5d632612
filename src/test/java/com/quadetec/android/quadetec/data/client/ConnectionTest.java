package com.quadetec.android.quadetec.data.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The session after the login: keep-alive, reconnect after the server drops it, logout by the alarm. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	private StandInServer server;

	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		SettingConnection.applyApnSettings(RuntimeEnvironment.getApplication());
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login", () -> Client.isLoggedIn());
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	@Test
	public void answeredKeepAliveKeepsTheSession() throws Exception {
		// the service's 30 s timer: a keep-alive, then (answered) the next one, not a new login
		new Client.KeepAliveTask().run();
		Thread.sleep(1500);
		new Client.KeepAliveTask().run();
		Thread.sleep(1500);
		assertTrue(Client.isLoggedIn());
		assertEquals(1, server.loginCount());
	}

	@Test
	public void droppedSessionIsLoggedInAgain() throws Exception {
		server.dropSessions();
		waitFor("a new login", () -> server.loginCount() == 2 && Client.isLoggedIn());
	}

	@Test
	public void anAutomaticLoginThatFindsTheServerMovedIsTriedAgain() throws Exception {
		// the session ends with no reconnect wanted, then the server moves to other ports
		Client.setConnectWanted(false);
		server.stop();
		waitFor("the end of the session", () -> !Client.isLoggedIn());
		server = StandInServer.startForApp();
		// the kept token names the old quote port: that attempt is refused, its retry authenticates anew
		Client.login(true);
		waitFor("a login on the moved server", () -> Client.isLoggedIn());
	}

	@Test
	public void logoutAlarmEndsTheSessionOutsideTheWindow() throws Exception {
		Context context = Quadetec.getAppContext();
		// realtime connection turned off in the settings: no trading window at any hour
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("realtime_connect", false).commit();
		Client.scheduleLogoutCheck();
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		assertFalse(Client.isLoggedIn());
		assertFalse(Client.isConnected());
	}

	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
