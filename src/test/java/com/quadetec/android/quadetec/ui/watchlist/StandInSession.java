package com.quadetec.android.quadetec.ui.watchlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.QuadetecActivity;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** For the watchlist tests: the stand-in server, the start up to the logged-in main screen, a group's symbols, dialogs. */
public class StandInSession {
	final StandInServer server;

	StandInSession() throws Exception {
		server = StandInServer.startForApp();
		// the client keeps its session in statics: a token of another server would skip the auth request
		Client.getAuthManager().resetServiceInfo();
		// the alert settings keep their store in a static, opened on an earlier test's application
		WiselyNotifySetting.conditionTable = null;
	}

	void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The launcher, then the main screen, logged in. */
	static Quadetec startMain() throws InterruptedException {
		QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
		Quadetec main = Robolectric.buildActivity(Quadetec.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		waitFor(Client::isLoggedIn);
		assertTrue(Client.isLoggedIn());
		// the main screen loads the alert settings of the watchlists 2 s after its start (Quadetec.java:2190)
		Thread.sleep(2500);
		return main;
	}

	/** Adds the symbols to a group as the add screen does, after looking each one up on the server. */
	static void addToGroup(int group, String... symbols) throws InterruptedException {
		for (String symbol : symbols) {
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { symbol.substring(0, 4), 1 });
			waitFor(() -> CommodityRepository.cache.hasCommodity(symbol));
			PortfolioManager.portfolios.get(group).addItem(symbol);
			WiselyNotifySetting.getActionType(symbol);
		}
	}

	/** Gives the symbol a long plan with the take-profit and stop-loss levels, as the plan screen stores them, loaded as the main screen loads them. */
	static WatchListNotifyStore longPlan(String symbol, String gain, String stop) {
		WatchListNotifyStore store = new WatchListNotifyStore(org.robolectric.RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition");
		store.setCondition(symbol, 1);
		android.content.ContentValues levels = new android.content.ContentValues();
		levels.put("_gainValue", gain);
		levels.put("_stopValue", stop);
		store.updateByCommodity("WatchListNotifyCondition_long", levels, symbol);
		WiselyNotifySetting.reloadAll();
		WiselyNotifySetting.loadFromDatabase(null);
		return store;
	}

	/** The dialog shown last, after choosing its row (none when row < 0). */
	static AlertDialog pick(int row) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (row >= 0) dialog.getListView().performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** The contrast ratio of two colours (WCAG): 4.5 reads as text. */
	public static double contrast(int a, int b) {
		double[] l = new double[2];
		for (int i = 0; i < 2; i++) {
			int c = i == 0 ? a : b;
			l[i] = 0.05;
			for (int shift = 16, w = 0; shift >= 0; shift -= 8, w++) {
				double v = ((c >> shift) & 0xff) / 255.0;
				l[i] += new double[] { 0.2126, 0.7152, 0.0722 }[w] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
			}
		}
		return Math.max(l[0], l[1]) / Math.min(l[0], l[1]);
	}
}
