/*
 * Tests the positions journal's external-storage backup. The first test stores one long trade,
 * exports it with PortfolioSyncTask2, removes it, then imports with PortfolioSyncTask: first with
 * a wrong password, leaving the journal empty, then with the export's password, bringing the trade
 * back. The second test exports with storage unmounted and expects the error toast but never the
 * saved one. The tasks finish asynchronously, so each step is synchronised by waitFor, polling
 * either a toast's text or the journal's contents.
 */
package com.quadetec.android.quadetec.data.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The positions diary's SD-card backup: the export writes the encrypted journal to the market's
 * file, the import with the same password brings the trades back, and a wrong password leaves
 * the journal as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioSyncTaskTest {

	/**
	 * The application context both opens the repositories and resolves the expected toast strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call opens and closes its own repository, so every read sees whatever the tasks have
	 * written since.
	 */
	private List<Transaction> longTrades() {
		TradeRepository longs = new TradeRepository(context, "stockmanage_details", 0);
		List<Transaction> trades = longs.getAllTrades();
		longs.close();
		return trades;
	}

	@Test
	public void exportedJournalComesBackOnImport() throws Exception {
		// Storage must read as mounted here; the second test shows the export failing when it is
		// not.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TradeRepository longs = new TradeRepository(context, "stockmanage_details", 0);
		// Timestamp 11 is the key that removeTrade uses below to empty the journal again.
		longs.addTradeAt(33001, "QXTR:US", TransactionType.Buy, 2, 200.5, 11L);
		longs.close();

		new PortfolioSyncTask2("pw1234").execute();
		// Export completion is seen only through the latest toast carrying the portfolio_update
		// text.
		waitFor("export", () -> text(AppResources.StringRes.portfolio_update).equals(latestToastText()));

		TradeRepository cleared = new TradeRepository(context, "stockmanage_details", 0);
		cleared.removeTrade(11L);
		cleared.close();
		assertTrue(longTrades().isEmpty());

		// The import task takes an Activity. Resetting the toasts drops the export's toast, so the
		// next wait can match only the import's reply.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowToast.reset();
		new PortfolioSyncTask(activity, "wrong").execute();
		waitFor("refused import", () -> text(AppResources.StringRes.portfolio_decrypt_wrong).equals(latestToastText()));
		// The wrong-password toast is already shown here, so an empty journal means the refused
		// import changed nothing.
		assertTrue(longTrades().isEmpty());

		new PortfolioSyncTask(activity, "pw1234").execute();
		// A successful import is detected from the journal itself, polled until the trade
		// reappears.
		waitFor("import", () -> !longTrades().isEmpty());
		Transaction trade = longTrades().get(0);
		assertEquals("QXTR:US", trade.getSymbol());
		assertEquals(TransactionType.Buy, trade.getType());
		assertEquals(2, trade.getVolume());
		assertEquals(200.5, trade.getPrice(), 0.0);
	}

	@Test
	public void exportWithoutCardIsNotReportedAsSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		new PortfolioSyncTask2("pw1234").execute();
		// the worker's "no card" toast comes from a thread of its own and may land after the result's
		waitFor("export error", () -> shownToastTexts().contains(text(AppResources.StringRes.portfolio_erro)));
		assertTrue(!shownToastTexts().contains(text(AppResources.StringRes.portfolio_update)));
	}

	private String text(int id) {
		return context.getString(id);
	}

	/** The app's toasts carry their text in a custom view. */
	private static String latestToastText() {
		// Returns null when no toast or no message view exists; null never equals an expected
		// text, so waitFor keeps polling.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null)
			return null;
		TextView message = toast.getView().findViewById(AppResources.IdRes.message);
		return message == null ? null : message.getText().toString();
	}

	private static List<String> shownToastTexts() {
		List<String> texts = new java.util.ArrayList<>();
		// Collects the message text of every toast shown so far, in order, skipping toasts without
		// the message view.
		for (Toast toast : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().toArray(new Toast[0]))
			if (toast != null && toast.getView() != null && toast.getView().findViewById(AppResources.IdRes.message) != null)
				texts.add(((TextView) toast.getView().findViewById(AppResources.IdRes.message)).getText().toString());
		return texts;
	}

	/**
	 * Polls every 50 ms for up to 20 seconds, idling the main looper first so posted results run;
	 * on timeout it fails naming the step.
	 */
	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
