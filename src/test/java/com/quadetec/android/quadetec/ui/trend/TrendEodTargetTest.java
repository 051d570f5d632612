/*
 * Before each test it starts a StandInServer, opens the launcher, builds the main screen from the
 * intent the launcher starts, and waits for login. It then opens the trend EOD target list through
 * the menu builder. After each test the session is ended and the server stopped. The tests drive
 * the long and short buttons, the AdvancedConditionActivity criteria editor, and the criteria
 * shown by the Trend_List_activity a target opens. Helpers build rows straight from adapters, read
 * a button's state colour from its GradientDrawable, and test visibility up the parent chain; this
 * waitFor returns quietly on timeout, leaving the next assertion to fail.
 */
package com.quadetec.android.quadetec.ui.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.QuadetecActivity;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.candlestick.AdvancedConditionActivity;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The trend EOD new targets, from the launcher's menu, and their criteria editor. */
@RunWith(RobolectricTestRunner.class)
public class TrendEodTargetTest {
	/**
	 * Created in openTargets and stopped in stop, one server per test.
	 */
	StandInServer server;
	/**
	 * The target list every test works on, built once login has succeeded and the list has loaded.
	 */
	TrendEodTargetActivity targets;

	@Before
	public void openTargets() throws Exception {
		server = StandInServer.startForApp();
		Client.getAuthManager().resetServiceInfo();
		QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
		// The main screen is built from the intent the launcher started; login is awaited before
		// the menu is used.
		Quadetec main = Robolectric.buildActivity(Quadetec.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		waitFor(Client::isLoggedIn);
		// The click starts the target activity from main; that intent is then built into the
		// screen under test.
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Trend_EOD_New_Target);
		targets = Robolectric.buildActivity(TrendEodTargetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Tests begin only once the loading dialog is no longer showing.
		waitFor(() -> !targets.progressDialog.isShowing());
	}

	@After
	public void stop() {
		Client.onLoginFailure();
		server.stop();
	}

	@Test
	public void longAndShortEachListTheirSixTitledTrends() throws Exception {
		ListView rows = (ListView) targets.findViewById(R.id.listView1);
		// The same six titles, in this order, are expected after both the bt_more and the bt_zero
		// click.
		int[] titles = { R.string.trend_long_0, R.string.trend_long_1, R.string.trend_long_2, R.string.trend_long_3, R.string.trend_long_4, R.string.trend_long_5 };
		for (int id : new int[] { R.id.bt_more, R.id.bt_zero }) {
			targets.findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
			// the picked direction shows in its button's colour
			int other = id == R.id.bt_more ? R.id.bt_zero : R.id.bt_more;
			assertTrue(color(targets.findViewById(id)) != color(targets.findViewById(other)));
			assertEquals(6, rows.getAdapter().getCount());
			for (int i = 0; i < 6; i++)
				assertEquals(targets.getString(titles[i]), name(rows, i, R.id.tv_name));
		}
	}

	@Test
	public void criteriaEditorDrawsEveryRowAndKeepsAChangedChoice() throws Exception {
		AdvancedConditionActivity editor = openEditor();
		ListView rows = (ListView) editor.findViewById(R.id.listView1);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			assertTrue(name(rows, i, R.id.textView1).length() > 0);
		// a range row shows its seek bar's labels and no rank buttons, a rank row the reverse
		View range = rows.getAdapter().getView(0, null, rows), rank = rows.getAdapter().getView(31, null, rows);
		assertTrue(shown(range, R.id.min) && !shown(range, R.id.rank_100) && shown(rank, R.id.rank_100) && !shown(rank, R.id.min));
		// on the basics tab the first row's heading shows, in a colour that reads on the black list
		editor.findViewById(R.id.basic).performClick();
		ShadowLooper.idleMainLooper();
		TextView heading = rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView2);
		assertTrue(shown(heading, heading.getId()) && heading.getCurrentTextColor() != android.graphics.Color.BLACK);
		// Back to the index tab, so row 31 is again the 52-week-high rank row.
		editor.findViewById(R.id.index).performClick();
		// the new 52-week high within 10 days instead of 5, ticked
		View high = rows.getAdapter().getView(31, null, rows);
		high.findViewById(R.id.checkBox1).performClick();
		high.findViewById(R.id.rank_200).performClick();
		// the picked rank looks picked
		assertTrue(color(high.findViewById(R.id.rank_200)) != color(high.findViewById(R.id.rank_100)));
		// Pressing back is what sets the editor's result. Robolectric does not pass results
		// between separately built activities, so the result intent is handed to targets with
		// receiveResult; this also takes the editor intent peeked in openEditor off the queue.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(targets).receiveResult(shadowOf(targets).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		// the list that a target opens shows the changed criterion
		((ListView) targets.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Trend_List_activity list = Robolectric.buildActivity(Trend_List_activity.class, shadowOf(targets).getNextStartedActivity()).setup().get();
		ListView criteria = (ListView) list.findViewById(R.id.listView1);
		assertEquals("≤ 10d 52wHi", name(criteria, 0, R.id.tv_code));
		// Reopening the editor checks that the choice was stored, not only returned once.
		rows = (ListView) openEditor().findViewById(R.id.listView1);
		high = rows.getAdapter().getView(31, null, rows);
		assertTrue(high.findViewById(R.id.rank_200).isSelected());
		assertEquals("≤ 10d 52wHi", ((TextView) high.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void criteriaEditorShowsEveryRowAfterTabSwitches() throws Exception {
		AdvancedConditionActivity editor = openEditor();
		ListView rows = (ListView) editor.findViewById(R.id.listView1);
		// Basics, volume, then basics again, each followed by 100 ms of looper time so pending
		// layout and scrolling run.
		for (int tab : new int[] { R.id.basic, R.id.volume, R.id.basic }) {
			editor.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// back on the basics, the list starts with the first heading over the first row; the picked tab looks picked
		View first = rows.getChildAt(0);
		assertTrue(rows.getFirstVisiblePosition() == 0 && first.getHeight() > 0 && shown(first, R.id.textView2));
		assertEquals(editor.getString(R.string.adv_title_a_1), name(rows, 0, R.id.textView2));
		assertTrue(color(editor.findViewById(R.id.basic)) != color(editor.findViewById(R.id.index)));
		// the indicators, scrolled to the rank rows: each row shows, with no heading and no range left from another row
		editor.findViewById(R.id.index).performClick();
		// Selecting position 31 scrolls to the rank rows; the loop then checks every child laid
		// out there.
		rows.setSelection(31);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			assertTrue(row.getHeight() > 0 && !shown(row, R.id.textView2));
			// Each row either hides the rank buttons or, if it shows them, has an empty value
			// field.
			assertTrue(!shown(row, R.id.rank_100) || ((TextView) row.findViewById(R.id.value)).getText().length() == 0);
		}
	}

	private AdvancedConditionActivity openEditor() {
		targets.findViewById(R.id.bt_adsetting).performClick();
		// peek leaves the intent queued, unlike getNextStartedActivity, so the later receiveResult
		// call can still take it.
		Intent next = shadowOf(targets).peekNextStartedActivity();
		AdvancedConditionActivity editor = Robolectric.buildActivity(AdvancedConditionActivity.class, next).setup().get();
		// the index tab shows every row
		editor.findViewById(R.id.index).performClick();
		ShadowLooper.idleMainLooper();
		return editor;
	}

	private static int color(View button) {
		// Expects the background's current state drawable to be a GradientDrawable; getCurrent
		// follows the view's state, so a picked button reads a different colour.
		return ((android.graphics.drawable.GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	/** The view and each parent up to the row are visible. */
	private static boolean shown(View row, int id) {
		// Walks from the found view through each ancestor until a parent is not a View, and any
		// one not VISIBLE makes the result false; if the id is not found, the loop never runs and
		// the result is true.
		for (View view = row.findViewById(id); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null)
			if (view.getVisibility() != View.VISIBLE) return false;
		return true;
	}

	private static String name(ListView rows, int row, int id) {
		// Builds a fresh row from the adapter, so rows not on screen can be read too.
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(id)).getText().toString();
	}

	/**
	 * Checks the condition before each idle, and gives up after 20 s without throwing.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !done.call()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
