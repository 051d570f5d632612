package com.quadetec.android.quadetec.data.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Token alarm (set five minutes before the access token expires): authenticates again for a new token. */
public class AuthTokenReloginReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Client.getAuthManager().login();
	}
}
