package com.quadetec.android.quadetec.data.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadetec.android.quadetec.data.util.CredentialStore;

/** Daily login alarm (Client.scheduleDailyLogin): logs the saved account in when the trading window opens. */
public class LoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String account = CredentialStore.getAccountId();
		if (account != null && account.length() > 0 && !Client.isLoggedIn()) {
			Client.login(true);
		}
	}
}
