/*
 * Drives the candlestick screens as a user would, building each Robolectric activity from the
 * intent the previous screen started. openFirstPattern opens the pattern grid in a given static
 * mode and taps its first cell. The search test logs in to a StandInServer, waits for the US stock
 * sectors and follows a search into the result grid. The DIY test comes in through the launcher
 * with the diy_pattern right, builds a pattern through the editor, bar and range screens, stores
 * it and reopens it. Static state such as CandlestickActivity.mode and the editor's pattern lists
 * is set or read directly.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.QuadetecActivity;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.ta.SimpleTaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The candlestick pattern screens: the pattern grids, the search of a pattern and the unpaid account's refusals. */
@RunWith(RobolectricTestRunner.class)
public class CandlestickScreensTest {

	/** As MenuBuilder opens it (static mode first), then a tap on the first pattern of the grid. */
	private static CandlestickToolsActivity openFirstPattern(int mode, Class<?> expected) {
		// The grid reads this static mode when it is created, so it must be set before
		// buildActivity.
		CandlestickActivity.mode = mode;
		CandlestickActivity grid = Robolectric.buildActivity(CandlestickActivity.class).setup().get();
		// Runs what the grid posted during setup before its cells are read.
		ShadowLooper.idleMainLooper();
		GridView cells = (GridView) grid.findViewById(R.id.gridView1);
		// The cell view is built straight from the adapter and clicked. Its listener starts the
		// next screen, which Robolectric records instead of launching.
		cells.getAdapter().getView(0, null, cells).performClick();
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Only the tools screen is built and returned. For any other expected screen, the class
		// check above is the whole check.
		if (expected != CandlestickToolsActivity.class)
			return null;
		CandlestickToolsActivity tools = Robolectric.buildActivity(CandlestickToolsActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return tools;
	}

	@Test
	public void emptyCustomSlotOpensTheFullEditor() {
		// In mode 1 with no custom pattern stored, the first slot is empty, so the tap goes to the
		// full editor; the helper asserts this.
		openFirstPattern(1, CandlestickAllEditerActivty.class);
	}

	@Test
	public void searchOfAPredefinedPatternListsTheHitsAndTheUnpaidAccountGetsTheSimpleChart() throws Exception {
		StandInServer server = StandInServer.startForApp();
		Application app = RuntimeEnvironment.getApplication();
		try {
			SettingConnection.applyApnSettings(app);
			Client.getAuthManager().resetServiceInfo();
			Client.login(false);
			waitFor(() -> Client.isLoggedIn());
			// the search lists the market's stock sectors, which come in after the login (MarketInfo → Sector.subscribeAll)
			waitFor(() -> {
				// Read under the map's own lock. The search needs at least one US sector whose
				// state is 0.
				synchronized (Sector.sectors) {
					return Sector.sectors.values().stream().anyMatch(s -> s.getState() == 0 && s.getType() != null && "US".equals(s.getType().getCountryCode()));
				}
			});
			// Mode 0 is the predefined-pattern grid, so the tap opens the tools screen.
			CandlestickToolsActivity tools = openFirstPattern(0, CandlestickToolsActivity.class);

			// the unpaid account may not track the pattern: the billing tip, no track list
			tools.findViewById(R.id.button5).performClick();
			// No screen starts for the unpaid account; instead, the latest dialog must carry the
			// billing tip.
			assertNull(shadowOf(app).getNextStartedActivity());
			AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(tools.getString(R.string.billing_tip_message), ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
			tip.dismiss();

			// the search (daily, first session) against the stand-in's formula screen
			tools.findViewById(R.id.button4).performClick();
			// The wait checks both the dialog's type and isShowing, so the positive button is
			// pressed only on the shown search dialog.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent found = shadowOf(tools).getNextStartedActivity();
			assertEquals(Candlestick_Result_Activity.class.getName(), found.getComponent().getClassName());
			// totle must report at least one hit from the StandInServer's screen.
			assertTrue(found.getIntExtra("totle", 0) > 0);
			assertEquals(0, found.getIntExtra("function", -1));

			Candlestick_Result_Activity results = Robolectric.buildActivity(Candlestick_Result_Activity.class, found).setup().get();
			ShadowLooper.idleMainLooper();
			GridView hits = (GridView) results.findViewById(R.id.gv_result);
			hits.getAdapter().getView(0, null, hits).findViewById(R.id.iv_bt).performClick();
			// no chart right: the simple chart instead of the quote screen
			assertEquals(SimpleTaActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Runs even when an assertion fails, so the next test neither inherits the login nor
			// finds this server running.
			Client.onLoginFailure();
			server.stop();
		}
	}

	/** The app's toasts carry their text in a custom view. */
	private static String latestToastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast was shown or it has no custom view, so a missing message fails as a
		// plain mismatch instead of a crash.
		TextView message = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	@Test
	public void diyPatternKeepsItsNameBarAndTrendLine() throws Exception {
		StandInServer server = StandInServer.startForApp();
		// Granted before the launcher runs, so the account logs in with the right the
		// custom-pattern path needs.
		server.grant("diy_pattern");
		try {
			Client.getAuthManager().resetServiceInfo();
			// The launcher starts the main screen, which logs in by itself; the menu item is
			// clicked only after the login.
			QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
			Quadetec main = Robolectric.buildActivity(Quadetec.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
			waitFor(() -> Client.isLoggedIn());
			MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Custon_candlstick);
			// The menu item starts the pattern grid. Tapping its first cell opens the full editor
			// for slot 1.
			CandlestickActivity grid = Robolectric.buildActivity(CandlestickActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			ShadowLooper.idleMainLooper();
			GridView cells = (GridView) grid.findViewById(R.id.gridView1);
			cells.getAdapter().getView(0, null, cells).performClick();
			ActivityController<CandlestickAllEditerActivty> controller = Robolectric.buildActivity(CandlestickAllEditerActivty.class, shadowOf(grid).getNextStartedActivity()).setup();
			CandlestickAllEditerActivty editor = controller.get();
			// Runs 300 ms of the editor's delayed posts. The default name is asserted only after
			// them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertEquals(editor.getString(R.string.Kline_Initname) + "1", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());

			// Store with nothing set: the code's message
			editor.findViewById(R.id.store).performClick();
			assertEquals(editor.getString(R.string.diy_pattern_tip_role2), latestToastText());

			// the down trend line over 8 days, then one bar (the bar editor's two steps)
			editor.findViewById(R.id.button1).performClick();
			editor.findViewById(R.id.iv_down).performClick();
			((SeekBar) editor.findViewById(R.id.sb_down)).setProgress(3);
			// Progress 3 is the trend-line value read back later from the reopened editor.
			editor.findViewById(R.id.bt_done).performClick();
			ViewGroup bars = (ViewGroup) editor.findViewById(R.id.linearLayout);
			// The last bar in the row opens the bar editor.
			bars.getChildAt(bars.getChildCount() - 1).findViewById(R.id.candlestick_view_4).performClick();
			// Paused as leaving for the bar editor would do; resume() below brings it back the
			// same way.
			controller.pause();
			CandlestickEditerActivty bar = Robolectric.buildActivity(CandlestickEditerActivty.class, shadowOf(editor).getNextStartedActivity()).setup().get();
			// the bar's range setting: a lone decimal point is refused on back with the range tip
			ShadowLooper.idleMainLooper();
			bar.findViewById(R.id.imageView1).performClick();
			CandlestickRangeSetting range = Robolectric.buildActivity(CandlestickRangeSetting.class, shadowOf(bar).getNextStartedActivity()).setup().get();
			((EditText) range.findViewById(R.id.et_day)).setText(".");
			// A lone '.' holds no number, so back is refused and the maximum-range tip is shown.
			range.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(range.getString(R.string.kline_tip_maxrange), latestToastText());
			bar.findViewById(R.id.button1).performClick();
			bar.findViewById(R.id.button1).performClick();
			// Resumes the editor and gives its delayed work 300 ms before the name is typed and
			// stored.
			controller.resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			((EditText) editor.findViewById(R.id.et_name)).setText("MyRise");
			editor.findViewById(R.id.store).performClick();
			// Storing succeeds now that a trend line and a bar are set. The editor then starts the
			// tools screen for the stored pattern.
			assertEquals(editor.getString(R.string.kline_store_success), latestToastText());

			// the pattern's page shows the name; its edit opens the editor with what was stored
			Intent toolsIntent = shadowOf(editor).getNextStartedActivity();
			CandlestickToolsActivity tools = Robolectric.buildActivity(CandlestickToolsActivity.class, toolsIntent).setup().get();
			assertEquals("MyRise", ((TextView) tools.findViewById(R.id.textView1)).getText().toString());
			tools.findViewById(R.id.bt_edite).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent edit = shadowOf(tools).getNextStartedActivity();
			assertEquals(CandlestickAllEditerActivty.class.getName(), edit.getComponent().getClassName());
			CandlestickAllEditerActivty again = Robolectric.buildActivity(CandlestickAllEditerActivty.class, edit).setup().get();
			assertEquals("MyRise", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
			// The reopened editor is back on slot 1, with trend-line progress 3 and only the first
			// bar list filled, as stored.
			assertEquals(1, again.selectedSlot);
			assertEquals(3, ((SeekBar) again.findViewById(R.id.sb_down)).getProgress());
			assertTrue(!CandlestickAllEditerActivty.patternItem0.isEmpty() && CandlestickAllEditerActivty.patternItem1.isEmpty());
		} finally {
			Client.onLoginFailure();
			server.stop();
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 50 ms for 20 s, idling the main looper first so replies posted there are
		// handled before each check.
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
