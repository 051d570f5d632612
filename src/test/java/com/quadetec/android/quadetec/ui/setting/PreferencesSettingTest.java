/*
 * Opens preference pages through MenuBuilder.handleClick and drives them as a user would. Rows are
 * tapped by key and passwords are typed into dialogs; results are read from custom toasts, the
 * portfolio database and shared preferences. openFromMenu checks the menu's intent before building
 * the page from it. Saves and loads finish asynchronously and report only through toasts, so
 * waitForToast polls for the expected text while it runs the main looper.
 */
package com.quadetec.android.quadetec.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The lock/connection preferences and the SD backup page, opened from their menu items. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesSettingTest {

	/**
	 * Fails here if the menu item routes to another class. The page is built from the menu's own
	 * intent, and the main looper is idled so that work posted during setup has run.
	 */
	private static <T extends Activity> T openFromMenu(MenuBuilder.MenuItem2 item, Class<T> type) {
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MenuBuilder.handleClick(host, item);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T page = Robolectric.buildActivity(type, next).setup().get();
		ShadowLooper.idleMainLooper();
		return page;
	}

	/** Taps the row of the preference with this key. */
	private static Preference tap(PreferenceActivity page, String key) {
		// Only the first row with a matching key is clicked, using the adapter's own item id. The
		// looper is idled so the click's dialog or change is in place when this returns.
		ListView list = page.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				ShadowLooper.idleMainLooper();
				return (Preference) item;
			}
		}
		throw new AssertionError("no row " + key);
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search for the first EditText in the view tree, returning null if there is none.
	 * The password dialog's field is found this way rather than by an id.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Types the password into the open dialog and presses OK. */
	private static void enterPassword(String password) {
		AlertDialog dialog = latestDialog();
		findEditText(dialog.getWindow().getDecorView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The app's toasts carry their text in a custom view. */
	private static String latestToastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast was shown or the toast has no custom view, so callers can compare
		// with null instead of failing on it.
		TextView message = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Polls every 50 ms for up to 20 seconds, running main-looper tasks each round, until the
	 * latest toast shows the resolved string. The failure message carries the last toast seen.
	 */
	private static void waitForToast(Context context, int text) throws Exception {
		String expected = context.getString(text);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (expected.equals(latestToastText()))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for the toast " + expected + ", last: " + latestToastText());
	}

	/**
	 * Empties the portfolios table and, for a non-null name, inserts one group at index 1. A null
	 * name leaves the table empty.
	 */
	private static void setPortfolios(Context context, String name) {
		PortfolioDatabase db = new PortfolioDatabase(context, "portfolio");
		db.delete("portfolios", null);
		if (name != null) {
			ContentValues row = new ContentValues();
			row.put("portfolioIndex", 1);
			row.put("portfolioName", name);
			db.insert("portfolios", row);
		}
		db.close();
	}

	private static String firstPortfolioName(Context context) {
		PortfolioDatabase db = new PortfolioDatabase(context, "portfolio");
		Cursor cursor = db.queryTable("portfolios");
		// Column 1 of the first row, which the tests match against the stored group name. Null on
		// an empty table.
		String name = cursor.moveToFirst() ? cursor.getString(1) : null;
		cursor.close();
		db.close();
		return name;
	}

	/**
	 * Saves one group under a password, empties the table, then loads twice. A wrong password
	 * gives the decrypt error and restores nothing; the right one brings the group back.
	 */
	@Test
	public void sdBackupComesBackOnlyWithItsPassword() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CloudPortfolioSetting page = openFromMenu(MenuBuilder.MenuItem2.SD_Save_Protfolio, CloudPortfolioSetting.class);
		setPortfolios(page, "Swing");
		tap(page, "sendSdPortfolio");
		enterPassword("secret1");
		waitForToast(page, R.string.portfolio_update);
		// the message after a save tells of no load
		assertFalse(latestToastText().toLowerCase().contains("load"));

		setPortfolios(page, null);
		tap(page, "loadSdPortfolio");
		enterPassword("wrong99");
		waitForToast(page, R.string.portfolio_decrypt_wrong);
		assertEquals(null, firstPortfolioName(page));

		// Clears the recorded toasts, so the toast awaited next can only come from this load.
		ShadowToast.reset();
		tap(page, "loadSdPortfolio");
		enterPassword("secret1");
		waitForToast(page, R.string.portfolio_update);
		assertEquals("Swing", firstPortfolioName(page));
	}

	@Test
	public void emptySdPasswordStartsNothing() throws Exception {
		// The Cloud_Protfolio item opens the same CloudPortfolioSetting page. An empty password
		// gets the enter-password toast straight from the OK press.
		CloudPortfolioSetting page = openFromMenu(MenuBuilder.MenuItem2.Cloud_Protfolio, CloudPortfolioSetting.class);
		tap(page, "sendSdPortfolio");
		enterPassword("");
		ShadowLooper.idleMainLooper();
		assertEquals(page.getString(R.string.enter_passward_plz), latestToastText());
	}

	/**
	 * Tapping the realtime checkbox without a paid plan leaves both the box and its stored
	 * preference off and shows the login tip. isRealtimeConnectEnabled then reports false.
	 */
	@Test
	public void realtimeConnectionNeedsAPaidPlan() {
		Q98_PreferencesSetting page = openFromMenu(MenuBuilder.MenuItem2.Lock_setting, Q98_PreferencesSetting.class);
		CheckBoxPreference realtime = (CheckBoxPreference) tap(page, "realtime_connect");
		assertFalse(realtime.isChecked());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("realtime_connect", false));
		assertEquals(page.getString(R.string.billing_tip_login),
				((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
		assertFalse(Q98_PreferencesSetting.isRealtimeConnectEnabled(page));
	}
}
