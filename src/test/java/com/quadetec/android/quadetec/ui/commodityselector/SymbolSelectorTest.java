package com.quadetec.android.quadetec.ui.commodityselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The symbol selector (a keyword search against the stand-in, the pick that opens the quote screen) and the watchlist management view. */
@RunWith(RobolectricTestRunner.class)
public class SymbolSelectorTest {
	/**
	 * Started in login and stopped in stop, so each test gets a server of its own.
	 */
	private StandInServer server;
	private Context context;

	/**
	 * Runs before each test and waits up to 20 seconds for the session, so no test body runs
	 * logged out.
	 */
	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor(() -> Client.isLoggedIn());
	}

	/**
	 * Runs even after a failed test, so Client's statics do not carry a session into the next one.
	 */
	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	@Test
	public void keywordSearchPicksTheSymbolForTheQuoteScreen() throws Exception {
		// as the menu's search item opens it
		Intent intent = new Intent(context, Commodityselector_q98.class).putExtra("mode", 5);
		Commodityselector_q98 selector = Robolectric.buildActivity(Commodityselector_q98.class, intent).setup().get();
		// The search button is tapped before the text is set, opening keyword entry the way a user
		// would.
		selector.findViewById(R.id.bt_search).performClick();
		((EditText) selector.findViewById(R.id.autocompletetv)).setText("ZN");
		GridView found = (GridView) selector.findViewById(R.id.gv_commodity);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		android.view.View cell = found.getAdapter().getView(0, null, found);
		// a hit cell is one line of the grid: it fits the window with room for more hits
		cell.measure(android.view.View.MeasureSpec.makeMeasureSpec(found.getWidth(), android.view.View.MeasureSpec.EXACTLY), 0);
		// Four cell heights must stay under the window height. In a 1000 px window, a 240 px cell
		// (960) passes and a 300 px cell (1200) fails.
		assertTrue(cell.getMeasuredHeight() * 4 < selector.getWindow().getDecorView().getHeight());
		TextView first = (TextView) cell.findViewById(R.id.iv_bt);
		first.performClick();
		// with the keyboard up the pick waits for it to close
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		// getNextStartedActivity takes the intent the pick started, without running that screen.
		Intent quote = shadowOf(selector).getNextStartedActivity();
		assertEquals(FragmentTabActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals("1:0", quote.getStringExtra("Location"));
		// The pick also makes the chosen symbol the portfolio's default item, which the quote
		// screen opens on.
		assertEquals("ZNVA:US", PortfolioManager.getDefaultItem());
	}

	@Test
	public void managedWatchlistRemovesASymbolAfterConfirmation() throws Exception {
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor(() -> CommodityRepository.cache.hasCommodity("QXTR:US"));
		// Group 0 is the one the manage view lists, because portfolioPosition is set to 0 just
		// below.
		PortfolioManager group = PortfolioManager.portfolios.get(0);
		group.addItem("QXTR:US");
		PortfolioFragment.portfolioPosition = 0;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Its view becomes the host's content, so the list sits in a real window.
		PortfolioManageView manage = new PortfolioManageView(host, null);
		host.setContentView(manage.getView());
		ListView rows = (ListView) manage.getView().findViewById(R.id.lv_portfolioitem);
		assertEquals(group.symbols.size(), rows.getAdapter().getCount());
		// The row is found by the symbol's place in the group, since other symbols may already be
		// in it.
		int at = group.symbols.indexOf("QXTR:US");
		android.view.View row = rows.getAdapter().getView(at, null, rows);
		assertEquals("QXTR", ((TextView) row.findViewById(R.id.textView1)).getText().toString());

		row.findViewById(R.id.imageView1).performClick();
		// The delete icon does not remove at once; it raises a confirmation dialog, taken as the
		// latest one shown.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(group.symbols.contains("QXTR:US"));
		// After the removal, the row count still matches the group's symbol count, so the adapter
		// follows the change.
		assertEquals(group.symbols.size(), rows.getAdapter().getCount());
	}

	/**
	 * Polls every 50 ms for up to 20 seconds, idling the main looper before each check.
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
