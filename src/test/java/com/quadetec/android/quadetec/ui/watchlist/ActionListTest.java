package com.quadetec.android.quadetec.ui.watchlist;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The action list (Watchlist_ActionPlan, the main screen's watchlist icon): a group's realtime page, sort, detail, remove, rename, add alert. */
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
		org.robolectric.android.controller.ActivityController<Watchlist_ActionPlan> opened = Robolectric.buildActivity(Watchlist_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup();
		Watchlist_ActionPlan screen = opened.get();
		screen.findViewById(R.id.portflio_name).performClick();
		pick(2);
		ListView names = screen.findViewById(R.id.listview_stockName);
		assertEquals(3, names.getAdapter().getCount());
		waitFor(() -> java.util.Arrays.stream(group).allMatch(s -> PortfolioManager.cacheBySymbol.get(s) != null
				&& PortfolioManager.cacheBySymbol.get(s).realtime.getClosePrice() > 0));

		// the names' rows stand beside the values' rows, one line each
		shadowOf(Looper.getMainLooper()).idle();
		ListView values = screen.findViewById(R.id.mlistview);
		assertTrue(names.getChildCount() == 3 && values.getChildCount() == 3);
		assertEquals(names.getChildAt(2).getTop(), values.getChildAt(2).getTop());
		// the help icon shows and opens its page
		View help = screen.findViewById(R.id.bt_question);
		assertTrue(help.isShown() && help.getHeight() > 0);
		help.performClick();
		assertEquals(com.quadetec.android.quadetec.ui.guide.help_watchlists.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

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

		// left and back twice within 20 s: the names scroll for 20 s from the last return
		for (int seconds : new int[] { 10, 15 }) {
			opened.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
		}
		assertTrue(WatchlistView.marqueeEnabled);
	}

	@Test
	public void theGroupPickerRenamesAGroupAndTheAlertButtonAddsALongPlan() throws Exception {
		Quadetec main = startMain();
		addToGroup(1, "HLMB:US", "TRDW:US");
		main.findViewById(R.id.ImageView3).performClick();
		Watchlist_ActionPlan screen = Robolectric.buildActivity(Watchlist_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.portflio_name).performClick();
		pick(2);

		// the picker's rename button: the second group gets a new name
		screen.findViewById(R.id.portflio_name).performClick();
		ArrayList<View> found = new ArrayList<>();
		pick(-1).getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.rename), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		screen.contentAdapter.renameEdits.get(1).setText("Growth");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Growth", ((TextView) screen.findViewById(R.id.portflio_name)).getText().toString());

		// alert mode: a tap on a name without a plan offers the plan types; the first stores a long plan
		screen.findViewById(R.id.bt_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView names = screen.findViewById(R.id.listview_stockName);
		String symbol = screen.contentAdapter.getSymbols(false).get(0);
		names.performItemClick(null, 0, 0);
		pick(0);
		WatchListNotifyStore store = new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition");
		assertTrue(store.loadConditions(1));
		assertEquals(java.util.Arrays.asList(symbol), store.commodityIds);
		assertTrue(WatchlistView.notifySymbols.contains(symbol));
	}

	@Test
	public void theAddScreenClosedBeforeItsSearchIsAnsweredIsLeftAlone() throws Exception {
		Quadetec main = startMain();
		main.findViewById(R.id.ImageView3).performClick();
		Watchlist_ActionPlan screen = Robolectric.buildActivity(Watchlist_ActionPlan.class, shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.add_btn).performClick();
		org.robolectric.android.controller.ActivityController<com.quadetec.android.quadetec.ui.commodityselector.ManagePortfolio_add_q98k> add =
				Robolectric.buildActivity(com.quadetec.android.quadetec.ui.commodityselector.ManagePortfolio_add_q98k.class, shadowOf(screen).getNextStartedActivity()).setup();
		// the search button, then a keyword: the local search runs, then asks the server
		add.get().findViewById(R.id.search_btn).performClick();
		((android.widget.EditText) add.get().findViewById(R.id.autoCompleteSearch)).setText("ZN");
		// the user leaves at once: the local search ends after the pause and asks the server then
		add.pause();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		add.stop().destroy();
		// the server's answer comes in after the screen has ended
		waitFor(() -> com.quadetec.android.quadetec.data.commodity.CommodityRepository.cache.hasCommodity("ZNVA:US"));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(com.quadetec.android.quadetec.data.commodity.CommodityRepository.cache.hasCommodity("ZNVA:US"));
	}
}
