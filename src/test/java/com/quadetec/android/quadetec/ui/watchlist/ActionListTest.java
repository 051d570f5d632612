package com.quadetec.android.quadetec.ui.watchlist;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The action list (Watchlist_ActionPlan, the main screen's watchlist icon): a group's realtime page, sort, detail, remove. */
@RunWith(RobolectricTestRunner.class)
public class ActionListTest {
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
	public void theActionListShowsAGroupSortsByPriceAndRemovesARow() throws Exception {
		Quadetec main = startMain();
		String[] group = {"HLMB:US", "TRDW:US", "PLVO:US"};
		addToGroup(1, group);
		main.findViewById(R.id.ImageView3).performClick();
		Watchlist_ActionPlan screen = Robolectric.buildActivity(Watchlist_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.portflio_name).performClick();
		pick(2);
		ListView names = screen.findViewById(R.id.listview_stockName);
		assertEquals(3, names.getAdapter().getCount());
		waitFor(() -> java.util.Arrays.stream(group).allMatch(s -> PortfolioManager.cacheBySymbol.get(s) != null
				&& PortfolioManager.cacheBySymbol.get(s).realtime.getClosePrice() > 0));

		// the price header sorts the larger prices first
		screen.findViewById(R.id.Q98T_Watchlist_item1_deal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		float previous = Float.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			float price = PortfolioManager.cacheBySymbol.get(screen.contentAdapter.getSymbols(false).get(i)).realtime.getClosePrice();
			assertTrue(price <= previous);
			previous = price;
		}
		String first = screen.contentAdapter.getSymbols(false).get(0);
		names.performItemClick(null, 0, 0);
		Intent quote = shadowOf(screen).getNextStartedActivity();
		assertEquals(FragmentTabActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals(first, quote.getStringExtra("Id"));

		// remove mode: a tap removes a symbol without a plan from the group
		screen.findViewById(R.id.bt_remove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		names.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!PortfolioManager.portfolios.get(1).symbols.contains(first));
		assertEquals(2, names.getAdapter().getCount());
	}
}
