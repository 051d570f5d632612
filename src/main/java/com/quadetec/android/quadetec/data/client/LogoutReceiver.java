package com.quadetec.android.quadetec.data.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/** Logout alarm (Client.scheduleAlarm): closes the session once the trading window is over. */
public class LogoutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar now = Calendar.getInstance();
		if (!Client.isWithinHours(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))) {
			Client.cancelLogout();
			Client.resetSession(false);
		}
	}
}
