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
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watchlist quote screen (PortfolioActivity) opened from the main screen, with live quotes of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistQuoteScreenTest {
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
	public void aGroupShowsLiveQuotesAndATapOpensTheQuoteScreen() throws Exception {
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US", "ZNVA:US");
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Watch_list);
		Intent open = shadowOf(main).getNextStartedActivity();
		PortfolioActivity screen = Robolectric.buildActivity(PortfolioActivity.class, open).setup().get();
		// the group choice: the first group
		screen.findViewById(R.id.portflio_name).performClick();
		pick(1);
		ListView list = screen.findViewById(R.id.watchlist_1c1r_ListView);
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("QXTR:US", "ZNVA:US")), new java.util.HashSet<>(WatchlistSorter.symbols));
		int row = WatchlistSorter.symbols.indexOf("QXTR:US");
		waitFor(() -> PortfolioManager.cacheBySymbol.get("QXTR:US") != null
				&& PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getClosePrice() > 0);
		float price = PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getClosePrice();
		View shown = list.getAdapter().getView(row, null, list);
		assertEquals("QXTR", ((TextView) shown.findViewById(R.id.WL2_TextView01)).getText().toString());
		assertEquals(price, Float.parseFloat(((TextView) shown.findViewById(R.id.WL2_TextView02)).getText().toString().replace(",", "")), 0.01f);

		list.performItemClick(shown, row, row);
		Intent quote = shadowOf(screen).getNextStartedActivity();
		assertEquals(FragmentTabActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals("QXTR:US", quote.getStringExtra("Id"));
	}
}
