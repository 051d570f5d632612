/*
 * Logs into a StandInServer, asks for the QX commodities and waits until QXTR:US is cached. It
 * then builds AlertDialogActivity with the extras the auto-trade notification sends. The test
 * checks the order dialog's name, side, volume and total before confirming it. Setup waits for the
 * symbol in the commodity cache so it is there when the dialog opens. waitFor polls every 50 ms
 * for up to 20 s and fails on timeout, and each test ends by logging out and stopping the server.
 */
package com.quadetec.android.quadetec.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The auto-trade order confirmation that AutoTradeManager's notification opens, for a stand-in symbol. */
@RunWith(RobolectricTestRunner.class)
public class AutoTradeConfirmationTest {

	private StandInServer server;
	private Context context;

	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor(() -> Client.isLoggedIn());
		// The wait below ends only once the answer to this query has put QXTR:US into the cache.
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor(() -> CommodityRepository.cache.hasCommodity("QXTR:US"));
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	/** As AutoTradeManager's notification opens it. */
	@Test
	public void autoTradeOrderIsShownWithItsTotal() throws Exception {
		// buyOrSell false is the case that shows the sell label asserted below.
		Intent intent = new Intent(context, AlertDialogActivity.class)
				.putExtra("case_number", 0).putExtra("commoID", "QXTR:US").putExtra("title", "Auto trade")
				.putExtra("price", 12.5f).putExtra("volume", 40).putExtra("buyOrSell", false).putExtra("shortOrlong", true)
				.putExtra("notify", 999);
		AlertDialogActivity host = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The symbol shows without its ":US" suffix.
		assertEquals("QXTR", ((TextView) dialog.findViewById(R.id.stock_name)).getText().toString());
		assertEquals(host.getString(R.string.Q98K_Sell), ((TextView) dialog.findViewById(R.id.delaType)).getText().toString());
		// 40 units at a price of 12.5 give the total of 500 checked next.
		assertEquals("40", ((TextView) dialog.findViewById(R.id.volume)).getText().toString());
		// US market: volume times price, no lot of 1000
		assertEquals("500", ((TextView) dialog.findViewById(R.id.total_price)).getText().toString());

		// Confirming must finish the host activity, not just close the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(host.isFinishing());
	}

	/**
	 * Idles the main looper before each check so callbacks from the server can land; throws after
	 * 20 s.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
