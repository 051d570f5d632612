package com.quadetec.android.quadetec.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.RealtimeChartFragment;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The quote screen opened from the watchlist for a stand-in symbol: title, tabs, add/remove. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreenTest {
	private static final String SYMBOL = "QXTR:US";
	private StandInServer server;
	private Context context;

	/**
	 * Besides logging in, searches "QX" so QXTR:US is in the commodity cache, then registers it,
	 * so later reads of cacheBySymbol.get(SYMBOL) find an entry.
	 */
	@Before
	public void login() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
		SettingConnection.applyApnSettings(context);
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor(() -> Client.isLoggedIn());
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "QX", 1 });
		waitFor(() -> CommodityRepository.cache.hasCommodity(SYMBOL));
		assertTrue(PortfolioManager.registerCacheEntry(SYMBOL, true));
	}

	/**
	 * Runs even after a failure, so no session outlives its test.
	 */
	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	/** As WatchlistItemListener opens it: the default item set, extras StockName and Id. */
	private FragmentTabActivity open() throws Exception {
		return open(SYMBOL, "Quixtar Robotics Inc");
	}

	private FragmentTabActivity open(String symbol, String name) throws Exception {
		// Must come before buildActivity, because setup runs the activity's creation at once.
		PortfolioManager.setDefaultItem(symbol);
		Intent intent = new Intent(context, FragmentTabActivity.class);
		intent.putExtra("StockName", name);
		intent.putExtra("Id", symbol);
		FragmentTabActivity screen = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup().get();
		// Lets work posted during creation run before a test reads the screen.
		idle();
		return screen;
	}

	/**
	 * Returns the fragment now in fragment_content, which is how the tests tell which tab's page
	 * is shown.
	 */
	private static Fragment shown(FragmentTabActivity screen) {
		return screen.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	@Test
	public void tabsSwitchThePageShownForTheSymbol() throws Exception {
		FragmentTabActivity screen = open();
		// The title is the StockName extra followed by the ticker in parentheses.
		assertEquals("Quixtar Robotics Inc (QXTR)", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
		assertEquals("QXTR", ((TextView) screen.findViewById(R.id.stock_id)).getText().toString());
		// no Location: the realtime tab
		assertEquals(0, TabFragment.mainTab);
		assertTrue(shown(screen) instanceof RealtimeChartFragment);

		// the trend layout trades the places of the realtime and technical tab views
		screen.findViewById(R.id.immediate).performClick();
		idle();
		// mainTab is static on TabFragment. Traced by these assertions: immediate gives 1, basic
		// gives 2 and technology gives 0.
		assertEquals(1, TabFragment.mainTab);
		assertTrue(shown(screen) instanceof TaChartFragment);
		// leaving the realtime tab stops the bid/ask query
		assertTrue(FragmentTabActivity.showTrendLines);

		screen.findViewById(R.id.basic).performClick();
		idle();
		assertEquals(2, TabFragment.mainTab);
		// isShown is true only if the view and all its ancestors are visible.
		assertTrue(screen.findViewById(R.id.layout_basic).isShown());

		screen.findViewById(R.id.technology).performClick();
		idle();
		assertEquals(0, TabFragment.mainTab);
		assertTrue(screen.findViewById(R.id.layout_tred).isShown());
	}

	@Test
	public void titleIconAddsTheSymbolToAWatchlistAndRemovesIt() throws Exception {
		FragmentTabActivity screen = open();
		// The group at index 1 is the one the dialog's second row stands for.
		PortfolioManager second = PortfolioManager.portfolios.get(1);
		// Precondition: the symbol is in no group, so the icon offers the group list rather than
		// removal.
		assertFalse(PortfolioManager.containsItemAnywhere(SYMBOL));

		screen.findViewById(R.id.trend_add_portfolio_layout).performClick();
		AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
		// The picker shows one row per watchlist group.
		assertEquals(PortfolioManager.portfolios.size(), groups.getListView().getAdapter().getCount());
		// Position 1 picks the second group; the click is made without a row view.
		groups.getListView().performItemClick(null, 1, 1);
		idle();
		assertTrue(second.symbols.contains(SYMBOL));

		// With the symbol now in a group, the same icon asks to confirm removal instead of listing
		// groups.
		screen.findViewById(R.id.trend_add_portfolio_layout).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After confirmation the symbol is gone from every group, not only from the second.
		assertFalse(PortfolioManager.containsItemAnywhere(SYMBOL));
	}

	@Test
	public void basicTabShowsTheCompanyProfileOfTheSymbol() throws Exception {
		FragmentTabActivity screen = open();
		// the server's id of the symbol, which the page's requests carry, comes with the screen's subscription
		waitFor(() -> PortfolioManager.cacheBySymbol.get(SYMBOL).getPortfolioIndex() != null);
		screen.findViewById(R.id.basic).performClick();
		idle();
		// COMPANY_PROFILE of the stand-in: the site and the employees
		waitFor(() -> texts(screen.getWindow().getDecorView()).contains("www.quixtar.example"));
		assertTrue(texts(screen.getWindow().getDecorView()).contains("5200"));
	}

	@Test
	public void quotePanelShowsThePriceOfTheQuoteTheScreenAsksFor() throws Exception {
		// a searched symbol not yet cached: the screen itself asks for its quote (TabFragment.loadCurrentStock)
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { "ZN", 1 });
		// Waits until the search has put ZNVA:US in the commodity cache, before the screen opens
		// on it.
		waitFor(() -> CommodityRepository.cache.hasCommodity("ZNVA:US"));
		FragmentTabActivity screen = open("ZNVA:US", "Zenava Software Corp");
		// A positive close price shows the screen's own quote request was answered.
		waitFor(() -> PortfolioManager.cacheBySymbol.get("ZNVA:US").realtime.getClosePrice() > 0);
		float close = PortfolioManager.cacheBySymbol.get("ZNVA:US").realtime.getClosePrice();
		// the first page of the InfoMsg pager under the realtime chart: its price label
		String price = PriceFormatter.formatPrice("ZNVA:US", close);
		// The expected label is built with PriceFormatter, so it has the same decimals and
		// symbol-specific format as the panel.
		waitFor(() -> texts(screen.findViewById(R.id.info_pager)).contains(price));
		// its volume in whole shares
		List<String> shown = texts(screen.findViewById(R.id.info_pager));
		// The value is the text right after the AccumulatedVolume label in the depth-first list; a
		// label at index 6 gives the value at index 7.
		String volume = shown.get(shown.indexOf(screen.getString(R.string.InfoMsg_AccumulatedVolume)) + 1);
		// Only digits and grouping commas, such as "12,400", with no decimals or unit.
		assertTrue(volume, volume.matches("[0-9,]+"));
	}

	@Test
	public void screenOpensForASymbolTheCommodityStoreHasNotFetched() throws Exception {
		// a stand-in symbol the store hasn't fetched yet (no search for it): the screen opens on its tabs
		FragmentTabActivity screen = open("ZNVA:US", "Zenava Software Corp");
		// isShown on the tab button shows the screen opened and laid out its tabs, even with no
		// cached quote.
		assertTrue(screen.findViewById(R.id.technology).isShown());
	}

	/**
	 * Depth-first, with the parent before its children, so a value laid out after its label also
	 * follows it in the list. A null view or a non-text leaf adds nothing.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/**
	 * Ten rounds of idling and a 20 ms sleep (about 200 ms) give the main looper time for work
	 * posted from other threads; unlike waitFor, it checks no condition.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * The same idle, check and sleep cycle as the other helpers, bounded at 60 seconds.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
