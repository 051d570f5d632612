package com.quadetec.android.quadetec.ui.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alert service: started and stopped with the client service from Quadetec. */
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
}
