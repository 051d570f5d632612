package com.quadetec.android.quadetec.ui.watchlist;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fundamental.FinanceFragment;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The basic-data tab of the quote screen, opened from a watchlist row of the main screen's watchlist. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreenBasicTabTest {
	private StandInSession session;

	@Before
	public void start() throws Exception {
		session = new StandInSession();
		PortfolioFragment.currentMode = PortfolioFragment.ViewMode.Quote;
	}

	@After
	public void stop() {
		session.stop();
	}

	@Test
	public void reportColumnsShowTheQuartersPickedByHand() throws Exception {
		FragmentTabActivity screen = openBasicTab("QXTR:US", R.id.report);
		// the first page, key ratios, of the quarters 2026/Q3 and 2026/Q2: the second one picked for the second column, then the first
		View page = ((ViewGroup) screen.findViewById(R.id.financePage)).getChildAt(0);
		waitFor(() -> ((TextView) page.findViewById(R.id.fa_Button02)).length() > 0);
		// the cash-flow page looked at first (the newest quarter in both columns), then set aside two swipes away
		androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.financePage);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		pickQuarter(page, R.id.fa_Button02, 1);
		assertEquals("[+20.00%, +10.00%]", values(page).toString());
		pickQuarter(page, R.id.fa_Button01, 1);
		assertEquals("[+10.00%, +10.00%]", values(page).toString());
		// the quarter labels stand over the value columns (right of the names)
		int[] at = new int[2];
		page.findViewById(R.id.fa_Button01).getLocationOnScreen(at);
		assertTrue(at[0] >= page.getWidth() / 2 - 1);
		// the cash-flow page, swiped back to, shows the quarters picked in both columns
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		View cash = FinanceFragment.views.get(2);
		assertEquals("2026/Q2", ((TextView) cash.findViewById(R.id.fa_Button01)).getText().toString());
		assertEquals("[1.00, 1.00]", values(cash).toString());
	}

	/** At 320 x 470 the income page's first row (section title, a gap, then the period spinner, which reads on it) leaves the rows under it on screen. */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void firstReportRowLeavesTheFiguresOnScreen() throws Exception {
		FragmentTabActivity screen = openBasicTab("HLMB:US", R.id.report);
		((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.financePage)).setCurrentItem(1, false);
		ListView list = FinanceFragment.views.get(1).findViewById(R.id.FA_ListView);
		waitFor(() -> list.getChildCount() > 1);
		// the second row stands whole on the screen
		assertTrue(list.getChildCount() + " rows shown", list.getChildCount() > 1);
		int[] at = new int[2];
		list.getChildAt(1).getLocationOnScreen(at);
		assertTrue(at[1] + " px", at[1] + list.getChildAt(1).getHeight() <= screen.getWindow().getDecorView().getHeight());
		// the period word reads on the first row's section strip
		View strip = list.getChildAt(0).findViewById(R.id.titleArea);
		int word = ((TextView) strip.findViewById(R.id.financeType)).getCurrentTextColor();
		assertTrue(contrast(word, ((android.graphics.drawable.ColorDrawable) strip.getBackground()).getColor()) >= 4.5);
		// and stands apart from the section title
		assertTrue(strip.findViewById(R.id.financeType).getLeft() > strip.findViewById(R.id.title).getRight());
	}

	@Test
	public void reportPageTitlesNameTheirStatements() throws Exception {
		openBasicTab("QXTR:US", R.id.report);
		List<String> titles = new ArrayList<>();
		for (View page : FinanceFragment.views)
			titles.add(((TextView) page.findViewById(R.id.titleText)).getText().toString());
		assertEquals("[Key ratios, Income statement, Cash flow, Balance sheet]", titles.toString());
	}

	@Test
	public void profileNamesEachLineOnceAndTheTotalValueInBillions() throws Exception {
		FragmentTabActivity screen = openBasicTab("QXTR:US", R.id.company);
		waitFor(() -> find(screen.findViewById(R.id.fragment_content), "5200") != null);
		View list = find(screen.findViewById(R.id.fragment_content), "5200");
		while (!(list instanceof ListView))
			list = (View) list.getParent();
		List<String> lines = texts(list);
		lines.removeIf("----"::equals);
		assertEquals(lines.toString(), new HashSet<>(lines).size(), lines.size());
		// 182 million shares at the last price, about 36.8 billion
		String total = lines.get(lines.indexOf(screen.getString(R.string.total_value)) + 1);
		assertTrue(total, total.matches("3\\d\\.\\d\\d \\(billions\\)"));
	}

	@Test
	public void epsAndDividendTitlesStandOverTheirValues() throws Exception {
		FragmentTabActivity screen = openBasicTab("HLMB:US", R.id.eps);
		waitFor(() -> titleOver(screen, "0.71") != null);
		assertEquals("EPS", titleOver(screen, "0.71"));
		screen.findViewById(R.id.dividends).performClick();
		waitFor(() -> titleOver(screen, "0.80") != null);
		assertEquals("Dividend", titleOver(screen, "0.88"));
		assertEquals("Year ago", titleOver(screen, "0.80"));
	}

	/** Launcher, main screen, both symbols in the first group, the group's row of the symbol, then the basic tab's page. */
	private static FragmentTabActivity openBasicTab(String symbol, int pageButton) throws Exception {
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US", "HLMB:US");
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Watch_list);
		PortfolioActivity watchlist = Robolectric.buildActivity(PortfolioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		watchlist.findViewById(R.id.portflio_name).performClick();
		pick(1);
		ListView rows = watchlist.findViewById(R.id.watchlist_1c1r_ListView);
		int row = WatchlistSorter.symbols.indexOf(symbol);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		FragmentTabActivity screen = Robolectric.buildActivity(FragmentTabActivity.class, shadowOf(watchlist).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.basic).performClick();
		screen.findViewById(pageButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The quarter button's dialog, and a tap on its row. */
	private static void pickQuarter(View page, int button, int row) throws Exception {
		page.findViewById(button).performClick();
		ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		waitFor(() -> options.getChildCount() > row);
		View option = options.getChildAt(row);
		long now = SystemClock.uptimeMillis();
		option.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The two value columns of the page's first row. */
	private static List<String> values(View page) {
		ListView list = page.findViewById(R.id.FA_ListView);
		List<String> cells = texts(list.getChildAt(0));
		return cells.subList(cells.size() - 2, cells.size());
	}

	/** The header title whose column holds the shown cell with this text, or null while none shows it. */
	private static String titleOver(FragmentTabActivity screen, String value) {
		View cell = find(screen.findViewById(R.id.fragment_content), value);
		if (cell == null)
			return null;
		View page = cell;
		while (page.findViewById(R.id.headLinearLayout1) == null)
			page = (View) page.getParent();
		int[] at = new int[2];
		cell.getLocationOnScreen(at);
		for (int id : new int[] { R.id.fa_textview01, R.id.fa_textview02, R.id.fa_textview03, R.id.fa_textview04 }) {
			TextView title = (TextView) page.findViewById(R.id.headLinearLayout1).findViewById(id);
			int[] t = new int[2];
			title.getLocationOnScreen(t);
			if (title.isShown() && t[0] <= at[0] && at[0] < t[0] + title.getWidth())
				return title.getText().toString();
		}
		return "";
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (find(((ViewGroup) view).getChildAt(i), text) != null)
				return find(((ViewGroup) view).getChildAt(i), text);
		return null;
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && view.isShown())
			out.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
