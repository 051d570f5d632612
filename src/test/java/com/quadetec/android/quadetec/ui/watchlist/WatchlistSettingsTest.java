/*
 * Robolectric tests that open the watchlist settings activity with the from_watchList extra, pick
 * a group through the portfolio-type selector, and then act on that group's rows in
 * lv_portfolioitem. The first test sets a long plan on one row and checks the stored notify
 * condition and percents, then tries removals. Only the row with neither a plan nor a holding is
 * removed, and only after confirmation. The second test drags a row by its handle and checks the
 * stored order of the group.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watchlist settings (Q98_k_WatchlistSettingActivity): a group's symbols, their plan, removal. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistSettingsTest {
	/**
	 * Created anew before each test and stopped after it, so each test starts with its own
	 * session.
	 */
	private StandInSession session;

	@Before
	public void start() throws Exception {
		session = new StandInSession();
	}

	@After
	public void stop() {
		session.stop();
	}

	@Test
	public void theSettingsListSetsAPlanAndRemovesOnlySymbolsWithoutOneOrAHolding() throws Exception {
		startMain();
		addToGroup(2, "KRNE:US", "MRDN:US");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Q98_k_WatchlistSettingActivity.class).putExtra("from_watchList", true);
		Q98_k_WatchlistSettingActivity settings = Robolectric.buildActivity(Q98_k_WatchlistSettingActivity.class, open).setup().get();
		settings.findViewById(R.id.select_portfolio_type).performClick();
		pick(3);
		ListView rows = settings.findViewById(R.id.lv_portfolioitem);
		// Two rows match the two symbols added to group 2, so pick(3) opened that group.
		assertEquals(2, rows.getAdapter().getCount());

		// a long plan for the first symbol
		View first = rows.getAdapter().getView(0, null, rows);
		first.findViewById(R.id.select_action).performClick();
		// The action button's dialog is answered with pick(1); the assertions below show that this
		// choice sets the long plan.
		pick(1);
		WatchListNotifyStore store = new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition");
		// Condition set 1 loads and lists only the first row's symbol, so the plan was stored for
		// that symbol alone.
		assertTrue(store.loadConditions(1));
		assertEquals(java.util.Arrays.asList("KRNE:US"), store.commodityIds);
		// and its default percents are in the setting that the trade entry reads for the plan's levels
		assertEquals("15", WiselyNotifySetting.itemsByCode.get("KRNE:US").getLongGainPercent());
		assertEquals("8", WiselyNotifySetting.itemsByCode.get("KRNE:US").getLongStopPercent());

		// the symbol with a plan stays; the one without is removed after the confirmation
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageView1).performClick();
		// Clicking remove on a row with a plan opens a dialog that only explains the refusal; the
		// symbol is not removed.
		androidx.appcompat.app.AlertDialog refused = pick(-1);
		assertEquals("This stock has an action plan, so it stays in the list: delete its plan first to remove it.", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
		refused.dismiss();
		// held as well, it stays for its holding
		new com.quadetec.android.quadetec.data.portfolio.PositionManager(settings, "stockmanage_sum", 0).writeSummary("KRNE:US", 10, 200, 0, 0, 0);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageView1).performClick();
		refused = pick(-1);
		assertEquals("This stock is still held, so it stays in the list: close the position first to remove it.", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
		refused.dismiss();
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageView1).performClick();
		// Row 1 (MRDN:US) has no plan or holding, so its dialog has a positive button, and
		// clicking it confirms the removal.
		pick(-1).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted main-thread work so the removal reaches PortfolioManager and the adapter
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("KRNE:US"), PortfolioManager.portfolios.get(2).symbols);
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void aRowDraggedByItsHandleMovesToWhereItIsDroppedInItsGroup() throws Exception {
		startMain();
		// an index in another group sorts ahead of every stock in the combined list
		addToGroup(0, "SIDX:US");
		addToGroup(3, "HLMB:US", "TRDW:US", "PLVO:US");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Q98_k_WatchlistSettingActivity.class).putExtra("from_watchList", true);
		Q98_k_WatchlistSettingActivity settings = Robolectric.buildActivity(Q98_k_WatchlistSettingActivity.class, open).setup().get();
		settings.findViewById(R.id.select_portfolio_type).performClick();
		pick(4);
		ListView rows = settings.findViewById(R.id.lv_portfolioitem);
		View handle = rows.getChildAt(0).findViewById(R.id.imageView2);
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		float x = at[0] + handle.getWidth() / 2f;
		// Press at the horizontal middle of the first row's handle and release 10 pixels below the
		// top of the third child. This moves HLMB:US from position 0 to position 2.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, rows.getChildAt(2).getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("TRDW:US", "PLVO:US", "HLMB:US"), PortfolioManager.portfolios.get(3).symbols);
		assertEquals("HLMB:US", rows.getItemAtPosition(2));
	}
}
