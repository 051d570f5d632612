package com.quadetec.android.quadetec.ui.watchlist;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The watchlist quote screen (PortfolioActivity) opened from the main screen, with live quotes of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistQuoteScreenTest {
	private StandInSession session;

	@Before
	public void start() throws Exception {
		session = new StandInSession();
		// the screen keeps its mode in a static, as a new process starts in Quote
		PortfolioFragment.currentMode = PortfolioFragment.ViewMode.Quote;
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
		org.robolectric.android.controller.ActivityController<PortfolioActivity> watchlist = Robolectric.buildActivity(PortfolioActivity.class, open).setup();
		PortfolioActivity screen = watchlist.get();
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
		// and its change from the previous close in cents
		String change = ((TextView) shown.findViewById(R.id.WL2_TextView03)).getText().toString();
		assertTrue(change, change.matches("[-+]?\\d+\\.\\d\\d"));
		// the volume column in whole shares
		String volume = ((TextView) shown.findViewById(R.id.WL2_TextView04)).getText().toString();
		assertTrue(volume, volume.matches("[0-9,]+"));
		assertEquals(price - PortfolioManager.cacheBySymbol.get("QXTR:US").realtime.getLastPrice(), Float.parseFloat(change), 0.006f);

		// the laid-out row holds its cells side by side: the price right of the name, on the same line
		View laid = list.getChildAt(row - list.getFirstVisiblePosition());
		assertTrue(laid.findViewById(R.id.WL2_TextView02).getLeft() >= laid.findViewById(R.id.delay_linearlayout).getRight());
		assertEquals(laid.getHeight(), laid.findViewById(R.id.WL2_TextView02).getHeight());

		list.performItemClick(shown, row, row);
		Intent quote = shadowOf(screen).getNextStartedActivity();
		assertEquals(FragmentTabActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals("QXTR:US", quote.getStringExtra("Id"));
		// the quote screen leaves its page (fragment_content) the rest of the screen below its tab rows
		org.robolectric.android.controller.ActivityController<FragmentTabActivity> opened = Robolectric.buildActivity(FragmentTabActivity.class, quote).setup();
		FragmentTabActivity page = opened.get();
		shadowOf(Looper.getMainLooper()).idle();
		View content = page.findViewById(R.id.fragment_content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		assertTrue(at[1] + " " + content.getHeight(), content.getHeight() > 0 && at[1] + content.getHeight() <= page.getWindow().getDecorView().getHeight());

		// recreated (a dark-mode change, a process restore) after the Technical tab (immediate) was opened once, on the Realtime tab (technology) and on the Technical: it comes back on that tab
		page.findViewById(R.id.immediate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int tab : new int[] { R.id.technology, R.id.immediate }) {
			page.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			page = opened.recreate().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(page.getResources().getResourceEntryName(tab), page.findViewById(tab).isSelected() && !page.isFinishing());
		}
		// the watchlist recreated (a rotation, a process restore): it comes back on the same group
		screen = watchlist.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PortfolioManager.portfolios.get(0).getPortfolioName(), ((TextView) screen.findViewById(R.id.portflio_name)).getText().toString());
		// the sort key Vol/Avg (the dialog's row 2): its column is the volume over the average volume ("0.00" while none is known)
		screen.findViewById(R.id.watchlist_1c1r_TitleTextView09).performClick();
		listIn(pick(-1).getWindow().getDecorView()).performItemClick(null, 2, 2);
		list = screen.findViewById(R.id.watchlist_1c1r_ListView);
		RealtimeQuoteCache rt = quote("QXTR:US");
		shown = list.getAdapter().getView(WatchlistSorter.symbols.indexOf("QXTR:US"), null, list);
		assertEquals(rt.getAverageVolume() == 0 ? "0.00" : String.format("%.2f", rt.getDealCount() / rt.getAverageVolume()), ((TextView) shown.findViewById(R.id.WL2_TextView09)).getText().toString());
	}

	@Test
	public void theSortDialogOrdersTheRowsByTheChosenKeyAgainOnTheTimerOrNotAtAll() throws Exception {
		PortfolioActivity screen = openGroup(1, "QXTR:US", "ZNVA:US", "KRNE:US");
		// live quotes of the stand-in: +1 %, +5 %, -3 % from each one's previous close
		push("QXTR:US", 1.01f);
		push("ZNVA:US", 1.05f);
		push("KRNE:US", 0.97f);
		// the sort button, then the change in % (row 0 is the sorting switch, row n the key n - 1)
		TextView sortButton = screen.findViewById(R.id.watchlist_1c1r_TitleTextView09);
		sortButton.performClick();
		listIn(pick(-1).getWindow().getDecorView()).performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(byChange(), WatchlistSorter.symbols);
		assertEquals(screen.getResources().getStringArray(R.array.abridge_sort_names)[4], sortButton.getText().toString());
		ListView list = screen.findViewById(R.id.watchlist_1c1r_ListView);
		assertEquals(WatchlistSorter.symbols.get(0).substring(0, 4), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.WL2_TextView01)).getText().toString());

		// KRNE rises to the top: the timer sorts the rows again
		push("KRNE:US", 1.10f);
		waitFor(() -> WatchlistSorter.symbols.equals(byChange()));
		assertEquals(byChange(), WatchlistSorter.symbols);

		// sorting switched off: the group's own order
		sortButton.performClick();
		androidx.appcompat.app.AlertDialog dialog = pick(-1);
		ListView rows = listIn(dialog.getWindow().getDecorView());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBoxSort).performClick();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PortfolioManager.portfolios.get(1).symbols, WatchlistSorter.symbols);
	}

	@Test
	public void theModeButtonsShowAlertEditAndSettingPanelsOnTheSameGroup() throws Exception {
		PortfolioActivity screen = openGroup(2, "MRDN:US", "KRNE:US");
		LinearLayout panels = screen.findViewById(R.id.Portfolio_LinearLayout);
		TextView group = screen.findViewById(R.id.portflio_name);
		String name = PortfolioManager.portfolios.get(2).getPortfolioName();
		// Alert, Edit (the group's symbols in the editor), Setting: each its panel in place of the quote list
		int[][] modes = { { R.id.Portfolio_Button_Alert, 2 }, { R.id.quote_button, 1 }, { R.id.setting_button, 3 } };
		for (int[] mode : modes) {
			screen.findViewById(mode[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < panels.getChildCount(); i++)
				assertEquals("panel " + i, i == mode[1], panels.getChildAt(i).getVisibility() == View.VISIBLE);
			assertEquals(name, group.getText().toString());
		}
		assertEquals(2, listIn(panels.getChildAt(1)).getAdapter().getCount());
		// the editor lays out a row for each symbol on the screen
		screen.findViewById(R.id.quote_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, listIn(panels.getChildAt(1)).getChildCount());
		// back to Quote: the list of the same group
		screen.findViewById(R.id.Portfolio_Button_Quote).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, panels.getChildAt(0).getVisibility());
		assertEquals(name, group.getText().toString());
		assertEquals(new HashSet<>(Arrays.asList("MRDN:US", "KRNE:US")), new HashSet<>(WatchlistSorter.symbols));
		// from Alert straight back to Quote: the list alone
		screen.findViewById(R.id.Portfolio_Button_Alert).performClick();
		screen.findViewById(R.id.Portfolio_Button_Quote).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < panels.getChildCount(); i++)
			assertEquals("panel " + i, i == 0, panels.getChildAt(i).getVisibility() == View.VISIBLE);
	}

	/** At 320 wide the symbol row's and the realtime tools' placeholder shapes each carry a readable word, and a tap still does its job. */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theQuoteScreensPlaceholderButtonsShowTheirWordsAndStillWork() throws Exception {
		PortfolioActivity watchlist = openGroup(0, "QXTR:US", "ZNVA:US");
		ListView rows = watchlist.findViewById(R.id.watchlist_1c1r_ListView);
		int row = WatchlistSorter.symbols.indexOf("ZNVA:US");
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		FragmentTabActivity screen = Robolectric.buildActivity(FragmentTabActivity.class, shadowOf(watchlist).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		int[] controls = { R.id.trend_add_portfolio_layout, R.id.trend_savetrendline, R.id.trend_showtrendline, R.id.trend_day_night_switch, R.id.trend_tred_compard };
		List<String> wordless = new ArrayList<>();
		for (int id : controls)
			if (readablePixels(screen, screen.findViewById(id)) < 12)
				wordless.add(screen.getResources().getResourceEntryName(id));
		assertEquals("[]", wordless.toString());

		// each tap still does its job, and the word then says or reads on the art of the new state
		TextView word = screen.findViewById(R.id.trend_add_portfolio_text);
		assertEquals("Remove", word.getText().toString());
		screen.findViewById(R.id.trend_add_portfolio_layout).performClick();
		pick(-1).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!PortfolioManager.containsItemAnywhere("ZNVA:US") && word.isShown() && "Add".equals(word.getText().toString()));
		// Save, Lines and Theme on the realtime tab, before the technical tab made its chart: what each set holds there
		View save = screen.findViewById(R.id.trend_savetrendline), lines = screen.findViewById(R.id.trend_showtrendline);
		boolean saved = save.isSelected(), shown = lines.isSelected(), night = TabFragment.dayNightFlag;
		for (int id : new int[] { R.id.trend_savetrendline, R.id.trend_showtrendline, R.id.trend_day_night_switch })
			screen.findViewById(id).performClick();
		// the trend-line tools act on the technical tab's chart, compare on the realtime tab's
		screen.findViewById(R.id.immediate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the saved lines: the button and the setting the chart reads
		boolean stored = ((TabFragment) screen.getFragmentManager().findFragmentById(R.id.fragment_tab)).hasSavedTrendline("ZNVA:US");
		assertTrue(save.isSelected() != saved && stored == save.isSelected() && lines.isSelected() != shown && screen.findViewById(R.id.trend_showtrendline_land).isSelected() == lines.isSelected() && TabFragment.dayNightFlag != night);
		night = TabFragment.dayNightFlag;
		screen.findViewById(R.id.trend_day_night_switch).performClick();
		assertTrue(TabFragment.dayNightFlag != night && readablePixels(screen, screen.findViewById(R.id.trend_day_night_switch)) >= 12);
		for (int id : new int[] { R.id.trend_savetrendline, R.id.trend_showtrendline, R.id.technology, R.id.trend_tred_compard }) {
			View control = screen.findViewById(id);
			boolean on = control.isSelected();
			control.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (id != R.id.technology)
				assertTrue(screen.getResources().getResourceEntryName(id), control.isSelected() != on && readablePixels(screen, control) >= 12);
		}
	}

	/** The pixels of the control on the screen that read on its ground (its most common colour there) at 4.5:1. */
	private static int readablePixels(android.app.Activity screen, View control) {
		// a tool row scrolls it into view as a user would
		control.requestRectangleOnScreen(new android.graphics.Rect(0, 0, control.getWidth(), control.getHeight()), true);
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// inside its edges: a square smaller than the control would read on the row around it
		int[] at = new int[2];
		control.getLocationInWindow(at);
		int width = control.getWidth() - 8, height = control.getHeight() - 8;
		int[] pixels = new int[width * height];
		shot.getPixels(pixels, 0, width, at[0] + 4, at[1] + 4, width, height);
		Map<Integer, Integer> counts = new HashMap<>();
		for (int pixel : pixels)
			counts.merge(pixel, 1, Integer::sum);
		int ground = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
		int readable = 0;
		for (int pixel : pixels)
			if (contrast(pixel, ground) >= 4.5)
				readable++;
		return readable;
	}

	/** The main screen, the symbols in the group, then the watchlist screen from the main menu on that group. */
	private static PortfolioActivity openGroup(int group, String... symbols) throws InterruptedException {
		Quadetec main = startMain();
		addToGroup(group, symbols);
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Watch_list);
		PortfolioActivity screen = Robolectric.buildActivity(PortfolioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.portflio_name).performClick();
		pick(group + 1);
		return screen;
	}

	/** The stand-in's live quote of the symbol at its previous close times change, once the app has it. */
	private void push(String symbol, float change) throws InterruptedException {
		waitFor(() -> quote(symbol) != null && quote(symbol).getLastPrice() > 0);
		float price = Math.round(quote(symbol).getLastPrice() * change * 100) / 100f;
		session.server.pushQuote(symbol.substring(0, 4), price);
		waitFor(() -> Math.abs(quote(symbol).getClosePrice() - price) < 0.005f);
	}

	private static RealtimeQuoteCache quote(String symbol) {
		return PortfolioManager.cacheBySymbol.get(symbol) == null ? null : PortfolioManager.cacheBySymbol.get(symbol).realtime;
	}

	/** The shown symbols by their change from the previous close, the largest rise first. */
	private static List<String> byChange() {
		List<String> order = new ArrayList<>(WatchlistSorter.symbols);
		order.sort(Comparator.comparingDouble(s -> -quote(s).getClosePrice() / quote(s).getLastPrice()));
		return order;
	}

	private static ListView listIn(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (listIn(((ViewGroup) view).getChildAt(i)) != null)
				return listIn(((ViewGroup) view).getChildAt(i));
		return null;
	}
}
