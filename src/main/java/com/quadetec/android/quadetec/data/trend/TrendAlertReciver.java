/*
 * Runs ActionPlanAlertManager.scheduleAlerts each time the daily alarm fires, after calling
 * Quadetec.shutdownClient.
 */
package com.quadetec.android.quadetec.data.trend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;

public class TrendAlertReciver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Quadetec.shutdownClient();
		// The chain runs on its own thread, so onReceive returns at once.
		new Thread(new Runnable() {
			public void run() {
				ActionPlanAlertManager.scheduleAlerts();
			}
		}).start();
	}

}
