package com.quadetec.android.quadetec.ui.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alert service: started and stopped with the client service from Quadetec; a met plan price posts its alert. */
@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

	@Test
	public void theClientServiceStartsAndStopsTheAlertService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		Quadetec.startClientService();
		Intent started;
		String alertService = null;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(WiselyNotifyService.class.getName())) {
				alertService = started.getComponent().getClassName();
			}
		}
		assertEquals(WiselyNotifyService.class.getName(), alertService);

		Quadetec.stopClientService();
		Intent stopped;
		String stoppedService = null;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			if (stopped.getComponent().getClassName().equals(WiselyNotifyService.class.getName())) {
				stoppedService = stopped.getComponent().getClassName();
			}
		}
		assertEquals(WiselyNotifyService.class.getName(), stoppedService);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aQuoteReachingThePlansTakeProfitPostsItsNotificationAndRecordsTheAlert() throws Exception {
		StandInSession session = new StandInSession();
		try {
			session.server.grant("action_plan");
			StandInSession.startMain();
			StandInSession.addToGroup(0, "QXTR:US");
			// a long plan whose take-profit price is 200, as the plan screen stores it, loaded as the main screen loads it
			Application app = RuntimeEnvironment.getApplication();
			WatchListNotifyStore store = new WatchListNotifyStore(app, "db_NotifyAndAlertCondition");
			store.setCondition("QXTR:US", 1);
			android.content.ContentValues plan = new android.content.ContentValues();
			plan.put("_gainValue", "200");
			store.updateByCommodity("WatchListNotifyCondition_long", plan, "QXTR:US");
			WiselyNotifySetting.reloadAll();
			WiselyNotifySetting.loadFromDatabase(null);

			org.robolectric.Robolectric.buildService(WiselyNotifyService.class).create();
			android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			int before = shadowOf(notifications).size();
			com.quadetec.android.quadetec.data.cache.PortfolioManager.registerCacheEntry("QXTR:US", true);
			StandInSession.waitFor(() -> com.quadetec.android.quadetec.data.cache.PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getLastPrice() > 0);
			// a quote of this minute at 225 meets it (as does its reference price, the previous close 210.03)
			session.server.pushQuote("QXTR", 225);
			String profit = app.getString(com.quadetec.android.q98.R.string.Q98K_stopAtProfit);
			StandInSession.waitFor(() -> WiselyNotifyService.getAlertText(app).contains(profit));
			assertTrue(WiselyNotifyService.getAlertText(app).contains("QXTR"));
			assertTrue(shadowOf(notifications).size() > before);
		} finally {
			session.stop();
		}
	}
}
