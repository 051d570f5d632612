package com.quadetec.android.quadetec.ui.candlestick;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The EOD action check (MenuBuilder's Pattern_EOD_Action_Check item); a class of its own, so that no other test's login attempt shares its JVM. */
@RunWith(RobolectricTestRunner.class)
public class EodActionTest {

	/**
	 * The screen reads the clock (AlertScreener.getMinuteOfDay against the US open and close minutes) to pick its
	 * in-session loader (patterns of the cached bars) or its off-session one (the stored action list, then a screen);
	 * both list the action plan's stocks, and the session button always runs the off-session one.
	 */
	@Test
	public void eodActionCheckListsTheActionPlanStocksByDirection() throws Exception {
		StandInServer server = StandInServer.startForApp();
		Application app = RuntimeEnvironment.getApplication();
		try {
			SettingConnection.applyApnSettings(app);
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			waitFor(() -> Client.isLoggedIn());
			// a watchlist stock with a long-side pattern plan, as the action plan screen stores it
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QXTR", 1 });
			waitFor(() -> CommodityRepository.cache.hasCommodity("QXTR:US"));
			PortfolioManager.portfolios.get(0).addItem("QXTR:US");
			AlertScreener.setAlertType("QXTR:US", AlertScreener.SearchType.PATTERN, 1);

			Eod_Action_Activity check = Robolectric.buildActivity(Eod_Action_Activity.class).setup().get();
			ListView rows = (ListView) check.findViewById(R.id.listView1);
			waitFor(() -> rows.getAdapter().getCount() == 1);
			assertEquals("QXTR", nameOf(rows));
			check.findViewById(R.id.bt_zero).performClick();
			assertEquals(0, rows.getAdapter().getCount());
			check.findViewById(R.id.bt_more).performClick();
			assertEquals(1, rows.getAdapter().getCount());

			// the previous session's check: the stored list, loaded off the UI thread
			check.findViewById(R.id.setting_button).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(check.getString(R.string.Kline_presious_session), ((TextView) check.findViewById(R.id.setting_button)).getText().toString());
			assertEquals(1, rows.getAdapter().getCount());
			assertEquals("QXTR", nameOf(rows));
		} finally {
			Client.onLoginFailure();
			server.stop();
		}
	}

	private static String nameOf(ListView rows) {
		return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView1)).getText().toString();
	}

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
