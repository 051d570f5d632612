package com.quadetec.android.quadetec.data.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;

/** Keep-alive alarm (Client.scheduleKeepAlive): keeps the connection service, and its keep-alive timer, running while logged in. */
public class KeepAliveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Client.isLoggedIn()) {
			Quadetec.startClientService();
		}
	}
}
