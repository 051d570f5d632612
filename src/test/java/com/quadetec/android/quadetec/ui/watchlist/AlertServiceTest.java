/*
 * Checks, under Robolectric, two things about WiselyNotifyService. First, starting the client
 * service from Quadetec also starts it, and stopping the client service stops it. Second, live
 * prices pushed by the session's server post take-profit and stop-loss alerts for a long plan,
 * while a price between the two levels posts none. The second test needs a logged-in main screen,
 * the symbol in group 0 and a stored plan before the service is created. It then waits on the
 * symbol's realtime cache before each check.
 */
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
		// Drops starts queued by earlier setup, so only what startClientService starts is read
		// below.
		shadowOf(app).clearStartedServices();
		Quadetec.startClientService();
		Intent started;
		String alertService = null;
		// Drains every queued start and keeps the matching one, so other services started at the
		// same time do not fail the check.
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
		// The first loop already emptied the start queue, so this proves that stopping started
		// nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void liveQuotesPastThePlansTakeProfitAndStopLossPostTheirAlertsAndOneBetweenNone() throws Exception {
		StandInSession session = new StandInSession();
		try {
			session.server.grant("action_plan");
			StandInSession.startMain();
			StandInSession.addToGroup(0, "QXTR:US");
			// a long plan with take-profit 400 and stop-loss 100:
			// neither the previous close 210.03 nor the stand-in's own ticks of the day meet them, only the pushed live price can
			Application app = RuntimeEnvironment.getApplication();
			// The levels go in as strings because longPlan writes them into text columns of the
			// store.
			StandInSession.longPlan("QXTR:US", "400", "100");

			// The service is created only after longPlan has stored and reloaded the levels.
			org.robolectric.Robolectric.buildService(WiselyNotifyService.class).create();
			android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// This baseline makes the final check count only notifications posted during the
			// pushes.
			int before = shadowOf(notifications).size();
			com.quadetec.android.quadetec.data.cache.PortfolioManager.registerCacheEntry("QXTR:US", true);
			com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache quote = com.quadetec.android.quadetec.data.cache.PortfolioManager.cacheBySymbol.get("QXTR:US").realtime;
			// waitFor never fails on its own: it gives up after 200 rounds of about 150 ms each,
			// so an assertion further on is what reports a timeout.
			StandInSession.waitFor(() -> quote.getLastPrice() > 0);
			// quotes of this minute: 250 is between the levels
			session.server.pushQuote("QXTR", 250);
			StandInSession.waitFor(() -> quote.getClosePrice() == 250f);
			// Real time for the service to react to 250 before the test asserts that no alert text
			// was posted.
			Thread.sleep(500);
			assertEquals(app.getString(com.quadetec.android.q98.R.string.no_notification), WiselyNotifyService.getAlertText(app));
			// 410 is past the take-profit, 90 under the stop-loss
			session.server.pushQuote("QXTR", 410);
			String profit = app.getString(com.quadetec.android.q98.R.string.Q98K_stopAtProfit);
			StandInSession.waitFor(() -> WiselyNotifyService.getAlertText(app).contains(profit));
			session.server.pushQuote("QXTR", 90);
			String loss = app.getString(com.quadetec.android.q98.R.string.Q98K_stopAtLoss);
			StandInSession.waitFor(() -> WiselyNotifyService.getAlertText(app).contains(loss));
			// The profit text must still be there after the loss alert, so the second alert adds
			// to the first rather than replacing it.
			assertTrue(WiselyNotifyService.getAlertText(app).contains(profit));
			assertTrue(WiselyNotifyService.getAlertText(app).contains(loss));
			assertTrue(WiselyNotifyService.getAlertText(app).contains("QXTR"));
			assertTrue(shadowOf(notifications).size() > before);
		} finally {
			// Runs even when an assertion fails, so the server stops and the login state is
			// cleared for the next test.
			session.stop();
		}
	}
}
