package com.quadetec.android.quadetec.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.q98.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account and connection page of the trend build, and its stored server choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingConnectionTest {

	private static void storeServerChoice(String apn) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Preference_apn", 0).edit().putString("apn", apn)
				.putString("server_url", "127.0.0.1:4567").commit();
		SettingConnection.applyApnSettings(context);
	}

	@Test
	public void storedCustomServerIsUsedAfterARestart() {
		storeServerChoice("0");
		assertTrue(SettingConnection.isApnLocked());
		storeServerChoice("1");
		assertFalse(SettingConnection.isApnLocked());
		storeServerChoice("2");
		assertTrue(SettingConnection.isApnLocked());
	}

	@Test
	public void trendModesShowTheDataPageOrTheAccountPage() {
		SettingConnection data = Robolectric.buildActivity(SettingConnection.class,
				new Intent().putExtra("trendmode", 1)).setup().get();
		assertEquals(View.GONE, data.findViewById(R.id.account).getVisibility());
		assertEquals(View.VISIBLE, data.findViewById(R.id.linearlayout_data).getVisibility());
		SettingConnection account = Robolectric.buildActivity(SettingConnection.class,
				new Intent().putExtra("trendmode", 2)).setup().get();
		assertEquals(View.VISIBLE, account.findViewById(R.id.account).getVisibility());
		assertEquals(account.getString(R.string.connection_login),
				((TextView) account.findViewById(R.id.connection_title)).getText().toString());
	}
}
