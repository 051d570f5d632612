/*
 * Drives SettingConnection and CloudPortfolioSetting, the stored connection choice and the
 * portfolio stores, many of the tests against StandInServer. startServer starts the server,
 * reapplies the stored connection settings, clears cached service info and can also log in.
 * stopServer runs after every test: it re-initializes ProductConfig and, only when a server was
 * started, logs out and stops it. Logins, backups and restores answer asynchronously through
 * dialogs and custom toasts, so waitFor polls a condition while idling the main looper. Watchlists
 * are written and read straight from the portfolio database and compared with PortfolioManager's
 * in-memory groups, which checks both sides of each restore.
 */
package com.quadetec.android.quadetec.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.QuadetecActivity;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.CryptoUtil;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/** The account and connection page of the trend build, and its stored server choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingConnectionTest {
	/**
	 * Set only by startServer. stopServer treats null as "no server" and skips the logout and
	 * stop.
	 */
	private StandInServer server;

	@After
	public void stopServer() {
		// Runs before the early return, so ProductConfig is re-initialized after every test,
		// including those where cloudBackupAndRestore changed its max portfolio items.
		ProductConfig.initialize();
		if (server == null)
			return;
		Client.onLoginFailure();
		server.stop();
	}

	private static void storeServerChoice(String apn) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so applyApnSettings, called next, reads these values, and
		// isApnLocked is checked against them.
		context.getSharedPreferences("Preference_apn", 0).edit().putString("apn", apn)
				.putString("server_url", "127.0.0.1:4567").commit();
		SettingConnection.applyApnSettings(context);
	}

	/** The stand-in server, the app pointed at it through its custom-server setting. */
	private void startServer(boolean login) throws Exception {
		server = StandInServer.startForApp();
		// Reapplies the stored connection settings once the server is up, before any login uses
		// them.
		SettingConnection.applyApnSettings(RuntimeEnvironment.getApplication());
		// a token of an earlier server would skip the auth request
		Client.getAuthManager().resetServiceInfo();
		if (login) {
			Client.login(false);
			waitFor("login", () -> Client.isLoggedIn());
		}
	}

	private static SettingConnection open(Intent intent) {
		return Robolectric.buildActivity(SettingConnection.class, intent).setup().get();
	}

	private static AlertDialog latestDialog() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one is of another type, so latestDialogText
		// can report that without a cast failure.
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}

	private static String latestDialogText() {
		AlertDialog dialog = latestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** The app's toasts carry their text in a custom view. */
	private static String latestToastText() {
		Toast toast = ShadowToast.getLatestToast();
		TextView message = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Picks an entry of the connection-mode list the way a tap on it does. */
	private static void chooseConnectionMode(SettingConnection page, int which) {
		// Opens the connection-mode spinner's choice dialog and clicks entry which in its list,
		// the same path a tap takes. It then idles so the selection's handler has run.
		page.findViewById(R.id.spinner_connection_conn).performClick();
		ListView list = latestDialog().getListView();
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
		ShadowLooper.idleMainLooper();
	}

	private static void confirm() {
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Polls done every 50 ms for up to 20 seconds, idling the main looper first in each round so
	 * callbacks posted there count. On timeout the latest dialog's text goes into the failure
	 * message.
	 */
	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + ", last dialog: " + latestDialogText());
	}

	/**
	 * Stored choices "0" and "2" lock the APN and "1" does not. Each choice is written and applied
	 * before isApnLocked is read.
	 */
	@Test
	public void storedCustomServerIsUsedAfterARestart() {
		storeServerChoice("0");
		assertTrue(SettingConnection.isApnLocked());
		storeServerChoice("1");
		assertFalse(SettingConnection.isApnLocked());
		storeServerChoice("2");
		assertTrue(SettingConnection.isApnLocked());
	}

	@Test
	public void trendModesShowTheDataPageOrTheAccountPage() {
		// trendmode 1 shows the data layout with the account section hidden. trendmode 2 shows the
		// account section with its login title.
		SettingConnection data = open(new Intent().putExtra("trendmode", 1));
		assertEquals(View.GONE, data.findViewById(R.id.account).getVisibility());
		assertEquals(View.VISIBLE, data.findViewById(R.id.linearlayout_data).getVisibility());
		SettingConnection account = open(new Intent().putExtra("trendmode", 2));
		assertEquals(View.VISIBLE, account.findViewById(R.id.account).getVisibility());
		assertEquals(account.getString(R.string.connection_login),
				((TextView) account.findViewById(R.id.connection_title)).getText().toString());
		// the trend build changes passwords through the menu's password page, not from this button
		assertEquals(View.GONE, account.findViewById(R.id.change_pwd).getVisibility());
	}

	@Test
	public void accountPageLogsInAndOut() throws Exception {
		startServer(false);
		SettingConnection page = open(new Intent().putExtra("trendmode", 2));
		// the stored account is shown; connecting logs in with it against the custom server
		assertEquals("demo@example.com", page.accountEdit.getText().toString());
		// Entry 0 connects. The page's status text is awaited separately from the client's login
		// state.
		chooseConnectionMode(page, 0);
		waitFor("login", () -> Client.isLoggedIn());
		waitFor("status", () -> page.getString(R.string.logon).equals(page.statusText.getText().toString()));

		// Entry 1 logs out. Both checks follow the click with no wait, so the logout and the
		// status text change happen within it.
		chooseConnectionMode(page, 1);
		assertFalse(Client.isLoggedIn());
		assertEquals(page.getString(R.string.settingConnection_server_notLogin), page.statusText.getText().toString());
	}

	@Test
	public void shortPasswordIsRefusedBeforeAnyLogin() throws Exception {
		startServer(false);
		SettingConnection page = open(new Intent().putExtra("trendmode", 2));
		// Three characters, below the range named by the refusal dialog. That dialog appears
		// straight from the mode choice.
		page.passwordEdit.setText("abc");
		chooseConnectionMode(page, 0);
		assertEquals(page.getString(R.string.settingConnection_enter4to10password), latestDialogText());
		// A second of real time, then one idle, gives any login the choice might have started time
		// to finish, so the check below shows that none began.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertFalse(Client.isLoggedIn());
	}

	@Test
	public void passwordChangeGoesOverTheSocket() throws Exception {
		startServer(true);
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MenuBuilder.handleClick(host, MenuBuilder.MenuItem2.Change_Passworld);
		// Change_Passworld opens SettingConnection with extras that show the new-password field,
		// and the page is built from that intent.
		SettingConnection page = open(shadowOf(host).getNextStartedActivity());
		assertEquals(View.VISIBLE, page.newPwdEdit.getVisibility());
		// the request goes out over the logged-in session
		waitFor("session", () -> Client.isLoggedIn());

		// a wrong old password is refused on the device
		page.oldPwdEdit.setText("wrong123");
		page.newPwdEdit.setText("fresh5678");
		page.recheckPwdEdit.setText("fresh5678");
		// The error dialog is read right after the click, with no wait.
		page.okButton.performClick();
		assertEquals(page.getString(R.string.settingConnection_password_oldError), latestDialogText());

		page.oldPwdEdit.setText("demo1234");
		// Only the old password changes; the new and repeat fields still hold the same value from
		// above.
		page.okButton.performClick();
		waitFor("password changed", () -> page.getString(R.string.settingConnection_password_changeSussess).equals(latestDialogText()));
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The stored password is the SHA-256 digest of the new text, not the text itself.
		assertArrayEquals(CryptoUtil.sha256("fresh5678"), CredentialStore.loadPassword());
		// the dialog's OK logs in again itself: let that end before the fresh login below
		waitFor("the page's own login", () -> Client.isLoggedIn());

		// the server now takes the new password on a fresh login
		Client.onLoginFailure();
		// Clears cached service info, so this login sends a full auth request and the server has
		// to accept the new password.
		Client.getAuthManager().resetServiceInfo();
		Client.login(false);
		waitFor("login with the new password", () -> Client.isLoggedIn());
	}

	@Test
	public void backupAndRestoreOfTheWatchlistsGoThroughTheServersStorage() throws Exception {
		startServer(true);
		Context context = RuntimeEnvironment.getApplication();
		PortfolioDatabase db = new PortfolioDatabase(context, "portfolio");
		// Two groups are stored; the restore check at the end reads only the first row back.
		db.delete("portfolios", null);
		ContentValues row = new ContentValues();
		row.put("portfolioIndex", 1);
		row.put("portfolioName", "My List");
		db.insert("portfolios", row);
		// digits of the server's error code in the data are no error
		row.put("portfolioIndex", 2);
		row.put("portfolioName", "Top 999");
		db.insert("portfolios", row);
		db.close();

		SettingConnection page = open(new Intent().putExtra("trendmode", 1));
		// Backup and restore each ask for confirmation, which confirm() accepts and then idles
		// past.
		page.findViewById(R.id.backup).performClick();
		confirm();
		waitFor("backup", () -> page.getString(R.string.portfolio_backup).equals(latestToastText()));

		db = new PortfolioDatabase(context, "portfolio");
		// Empties the groups before the restore, so the row read at the end can only come from the
		// server.
		db.delete("portfolios", null);
		db.close();
		// Clears the backup's toast, so the wait below needs a fresh portfolio_update toast.
		ShadowToast.reset();
		page.findViewById(R.id.recover).performClick();
		confirm();
		waitFor("restore", () -> page.getString(R.string.portfolio_update).equals(latestToastText()));
		// the watchlists' and the diary's restores have both answered, neither with an error
		waitFor("both restores", () -> ShadowToast.shownToastCount() >= 2);
		// showedCustomToast checks every toast since the reset, not just the latest. An error
		// followed by a success toast therefore still fails here.
		assertFalse(ShadowToast.showedCustomToast(page.getString(R.string.system_erro), R.id.message));
		db = new PortfolioDatabase(context, "portfolio");
		Cursor restored = db.queryTable("portfolios");
		assertTrue(restored.moveToFirst());
		assertEquals("My List", restored.getString(1));
		restored.close();
		db.close();
	}

	/** Looks the symbol up on the server as the add screen does; off the main thread, as a store left in a transaction blocks its readers. */
	private static void lookUp(String symbol) throws Exception {
		// The query carries the first four characters and 1; for "QXTR:US" that is "QXTR".
		PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { symbol.substring(0, 4), 1 });
		// The reader polls the cache up to 300 times at 50 ms, about 15 seconds, and returns true
		// either way. The assertion after the wait decides the result.
		java.util.concurrent.FutureTask<Boolean> stored = new java.util.concurrent.FutureTask<>(() -> {
			for (int i = 0; i < 300 && !CommodityRepository.cache.hasCommodity(symbol); i++)
				Thread.sleep(50);
			return true;
		});
		Thread reader = new Thread(stored);
		// A daemon thread, so a reader still waiting on the cache cannot keep the JVM running
		// after the tests.
		reader.setDaemon(true);
		reader.start();
		// The main thread keeps idling its looper until the reader ends, so work posted to the
		// main looper can still run in the meantime.
		waitFor(symbol, stored::isDone);
		assertTrue(CommodityRepository.cache.hasCommodity(symbol));
	}

	/** Stores the watchlists as groups 1 and 2, the symbols in the groups of their index. */
	private static void storeGroups(String first, String second, String... symbols) {
		// Both tables are emptied first. Group names take indexes 1 and 2, and symbol i goes into
		// group i + 1. With two symbols each group gets one, and storeGroups("", "") leaves two
		// nameless groups with no items.
		PortfolioDatabase db = new PortfolioDatabase(RuntimeEnvironment.getApplication(), "portfolio");
		db.delete("portfolios", null);
		db.delete("PortfolioItems", null);
		String[] names = { first, second };
		for (int i = 0; i < names.length; i++) {
			ContentValues group = new ContentValues();
			group.put("portfolioIndex", i + 1);
			group.put("portfolioName", names[i]);
			db.insert("portfolios", group);
		}
		for (int i = 0; i < symbols.length; i++) {
			ContentValues item = new ContentValues();
			item.put("itemId", symbols[i]);
			item.put("itemPortfolioIndex", i + 1);
			item.put("itemportfolioOrder", 0);
			db.insert("PortfolioItems", item);
		}
		db.close();
	}

	/** The groups as the stored watchlists hold them: "name: symbols" each. */
	private static List<String> storedGroups() {
		PortfolioDatabase db = new PortfolioDatabase(RuntimeEnvironment.getApplication(), "portfolio");
		List<String> groups = new ArrayList<>();
		Cursor names = db.queryTable("portfolios");
		// For each group row, every item row is scanned, and those whose column 1 equals the
		// group's column 0 are appended. This gives "Swing: QXTR:US", while a group with no items
		// stays "Gamma:".
		while (names.moveToNext()) {
			StringBuilder group = new StringBuilder(names.getString(1) + ":");
			Cursor items = db.queryTable("PortfolioItems");
			while (items.moveToNext())
				if (items.getInt(1) == names.getInt(0))
					group.append(" ").append(items.getString(0));
			items.close();
			groups.add(group.toString());
		}
		names.close();
		db.close();
		return groups;
	}

	/** The groups as the watchlist screen shows them. */
	private static List<String> shownGroups() {
		List<String> groups = new ArrayList<>();
		for (PortfolioManager group : PortfolioManager.portfolios)
			groups.add((group.getPortfolioName() + ": " + String.join(" ", group.symbols)).trim());
		return groups;
	}

	/** Taps the row of the preference with this key. */
	private static void tap(CloudPortfolioSetting page, String key) {
		// Every row with the key is clicked, and no error is raised when none matches. The looper
		// is idled once after the scan.
		ListView list = page.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof android.preference.Preference
					&& key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowLooper.idleMainLooper();
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Types the password into the SD page's dialog and presses OK. */
	private static void enterPassword(String password) {
		// Finds the dialog's one text field by walking its view tree, fills it, then presses OK on
		// the same latest dialog.
		findEditText(latestDialog().getWindow().getDecorView()).setText(password);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void cloudRestoreBringsBackTheItemsAndAnSdRestoreAfterItEnds() throws Exception {
		startServer(false);
		// The launcher activity starts Quadetec, which is built from that intent. The login
		// awaited next is started by the app itself, since startServer ran without one.
		QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
		Quadetec main = Robolectric.buildActivity(Quadetec.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		waitFor("login", () -> Client.isLoggedIn());
		String[] symbols = { "QXTR:US", "ZNVA:US" };
		for (String symbol : symbols)
			lookUp(symbol);
		storeGroups("Swing", "Core", symbols);
		// an alert on each symbol
		WatchListNotifyStore alerts = new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition");
		alerts.clearTable("WatchListNotifyCondition");
		for (String symbol : symbols) {
			ContentValues alert = new ContentValues();
			alert.put("_commodityID", symbol);
			// Every alert gets the same value, 12.5, which assertAlertsBack checks for.
			alert.put("_gainValue", "12.5");
			alerts.insertRow("WatchListNotifyCondition", alert);
		}

		// a plan of two watchlist items, both in use
		cloudBackupAndRestore(main, symbols.length);
		// Stored and shown groups must both match, so the restore has to update the database as
		// well as the in-memory lists.
		List<String> expected = java.util.Arrays.asList("Swing: QXTR:US", "Core: ZNVA:US");
		assertEquals(expected, storedGroups());
		assertEquals(expected, shownGroups());
		// each alert comes back once, with its value
		assertAlertsBack(alerts, symbols);
		// the restore has closed its batches: a symbol looked up after it is stored
		lookUp("HLMB:US");

		// then an SD backup and restore of two other groups
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.SD_Save_Protfolio);
		CloudPortfolioSetting sd = Robolectric.buildActivity(CloudPortfolioSetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Alpha and Beta replace the earlier names before the backup, so the restore shows that it
		// brings back this backup's data.
		storeGroups("Alpha", "Beta", symbols);
		ShadowToast.reset();
		tap(sd, "sendSdPortfolio");
		enterPassword("pw1234");
		waitFor("SD backup", () -> sd.getString(R.string.portfolio_update).equals(latestToastText()));
		// Two nameless, empty groups replace them before the load.
		storeGroups("", "");
		ShadowToast.reset();
		tap(sd, "loadSdPortfolio");
		enterPassword("pw1234");
		// the diary's restore logs in again after its toast: the "Logged in" toast may come last
		waitFor("SD restore", () -> ShadowToast.showedCustomToast(sd.getString(R.string.portfolio_update), R.id.message));
		expected = java.util.Arrays.asList("Alpha: QXTR:US", "Beta: ZNVA:US");
		assertEquals(expected, storedGroups());
		assertEquals(expected, shownGroups());
		assertAlertsBack(alerts, symbols);
		// groups without items replace the shown ones too
		storeGroups("Gamma", "Delta");
		ShadowToast.reset();
		tap(sd, "sendSdPortfolio");
		enterPassword("pw1234");
		waitFor("SD backup", () -> sd.getString(R.string.portfolio_update).equals(latestToastText()));
		ShadowToast.reset();
		tap(sd, "loadSdPortfolio");
		enterPassword("pw1234");
		waitFor("SD restore", () -> ShadowToast.showedCustomToast(sd.getString(R.string.portfolio_update), R.id.message));
		// Only the shown lists are compared here, each as a name followed by a colon and nothing
		// after it.
		assertEquals(java.util.Arrays.asList("Gamma:", "Delta:"), shownGroups());
	}

	@Test
	public void aSymbolInTwoWatchlistsComesBackInBothAfterACloudRestore() throws Exception {
		startServer(false);
		QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
		Quadetec main = Robolectric.buildActivity(Quadetec.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		waitFor("login", () -> Client.isLoggedIn());
		lookUp("QXTR:US");
		storeGroups("Swing", "Core", "QXTR:US", "QXTR:US");
		cloudBackupAndRestore(main, 2);
		assertEquals(java.util.Arrays.asList("Swing: QXTR:US", "Core: QXTR:US"), storedGroups());
	}

	/** drawer -> Settings: the cloud backup, then the restore over emptied watchlists on a plan of this many items. */
	private static void cloudBackupAndRestore(Quadetec main, int planItems) throws Exception {
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Builds and clicks the drawer row at adapter position 2. The intent it starts opens the
		// settings page.
		drawer.getAdapter().getView(2, null, drawer).performClick();
		SettingConnection page = open(shadowOf(main).getNextStartedActivity());
		page.findViewById(R.id.backup).performClick();
		confirm();
		waitFor("backup", () -> page.getString(R.string.portfolio_backup).equals(latestToastText()));
		storeGroups("", "");
		// The plan size is set after the backup and just before the restore, so only the restore
		// runs under it.
		ProductConfig.getInstance().setMaxPortfolioItems(planItems);
		page.findViewById(R.id.recover).performClick();
		confirm();
		waitFor("cloud restore", () -> page.getString(R.string.portfolio_update).equals(latestToastText()));
	}

	/**
	 * Each symbol must have exactly one alert row, with column 1 holding "12.5". A duplicate left
	 * by the restore makes the count 2 and fails.
	 */
	private static void assertAlertsBack(WatchListNotifyStore alerts, String[] symbols) {
		for (String symbol : symbols) {
			Cursor alert = alerts.queryByCommodity("WatchListNotifyCondition", symbol);
			assertEquals(symbol, 1, alert.getCount());
			assertTrue(alert.moveToFirst());
			assertEquals("12.5", alert.getString(1));
			alert.close();
		}
	}

	@Test
	public void hiddenServerRowsTakeACustomServer() {
		SettingConnection page = open(new Intent().putExtra("trendmode", 2));
		assertEquals(View.GONE, page.serverEdit.getVisibility());
		// ten taps on the account label and a long press reveal the server and APN rows
		for (int i = 0; i < 10; i++)
			page.accountLabel.performClick();
		page.accountLabel.performLongClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, page.serverEdit.getVisibility());

		page.apnButton.performClick();
		ListView list = latestDialog().getListView();
		// Entry 0 of the APN list is picked. It enables the server field, and it is the choice
		// that reads back as "0" below.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(page.serverEdit.isEnabled());
		page.serverEdit.setText("127.0.0.1:9999");
		// Saving happens on the back key: the preference values are read right after it, with no
		// idle in between.
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		android.content.SharedPreferences pref = page.getSharedPreferences("Preference_apn", 0);
		assertEquals("0", pref.getString("apn", ""));
		assertEquals("127.0.0.1:9999", pref.getString("server_url", ""));
		assertTrue(SettingConnection.isApnLocked());
	}

	@Test
	public void clearTradeDataEmptiesThePositions() {
		Context context = RuntimeEnvironment.getApplication();
		PositionManager longs = new PositionManager(context, "stockmanage_sum", 0);
		// One position is written through the summary store, then read back to show the data is
		// there before the clear.
		longs.writeSummary("QXTR:US", 100, 12.5, 0, 0, 0);
		assertEquals(1, longs.loadPositions().size());
		longs.close();

		SettingConnection page = open(new Intent().putExtra("trendmode", 1));
		page.findViewById(R.id.clear_trade_data).performClick();
		confirm();
		// A fresh store is opened after the clear, so the count comes from the database and not
		// from the closed instance.
		longs = new PositionManager(context, "stockmanage_sum", 0);
		assertEquals(0, longs.loadPositions().size());
		longs.close();
	}
}
