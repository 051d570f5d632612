/*
 * Wraps one private SharedPreferences file, named PreferenceStore. getInstance creates the
 * singleton on its first call, and get, of and initialize all route to it. Every setter writes
 * with commit, so the value is on disk when the setter returns, on the calling thread. Some getter
 * pairs share a key: getPeriod and getStockPeriod, and the branch dates and the saved dates.
 * Writing through one of a pair therefore changes the other. Defaults differ by getter: getString
 * gives "", getSetting gives "0", and the sync-list getters give null.
 */
package com.quadetec.android.quadetec.data.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.Quadetec;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's settings: one SharedPreferences file behind a singleton, with a getter and a setter
 * for each value that the screens and the connection keep.
 */
public class PreferenceStore {

	private static final String PREFS_NAME = "PreferenceStore";
	private static final String DAILY = "DAILY";
	/**
	 * Only the Context passed on the first call is used; later calls ignore theirs.
	 */
	private static PreferenceStore instance;

	private final SharedPreferences prefs;

	private PreferenceStore(Context context) {
		Context app = context.getApplicationContext();
		// Uses the application context, so the singleton does not keep an Activity alive; it falls
		// back to the given context when that is null.
		prefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	public static PreferenceStore get(Activity activity) {
		return getInstance(activity);
	}

	public static PreferenceStore of(Context context) {
		return getInstance(context);
	}

	/** Clears every stored value (used when all local data is wiped). */
	public static synchronized void reset() {
		if (instance != null) {
			// The instance is kept and only its file is emptied, so later reads return each
			// getter's default.
			instance.prefs.edit().clear().commit();
		}
	}

	/**
	 * Only ensures that the singleton exists; on an existing instance it changes nothing.
	 */
	public void initialize(Context context) {
		getInstance(context);
	}

	// generic values
	public String getString(String key) { return prefs.getString(key, ""); }
	// the int is a file mode (callers pass Context.MODE_MULTI_PROCESS): one file here, so the same key
	public String getString(String key, int mode) { return getString(key); }
	/**
	 * commit writes synchronously, so this blocks the caller until the file is saved.
	 */
	public void putString(String key, String value) { prefs.edit().putString(key, value).commit(); }
	/**
	 * The mode is ignored; the value goes to the same key as putString.
	 */
	public void putString(String key, String value, int mode) { putString(key, value); }
	public void setString(String key, String value) { putString(key, value); }
	/**
	 * The slot is passed on as the mode, which is ignored, so readStr and putStringAt read and
	 * write the plain key.
	 */
	public String readStr(String key, int slot) { return getString(key, slot); }
	public void putStringAt(String key, String value, int slot) { putString(key, value, slot); }
	public int getInt(String key) { return prefs.getInt(key, 0); }
	public void putInt(String key, int value) { prefs.edit().putInt(key, value).commit(); }
	/**
	 * Static form of putInt; before any getInstance call there is no instance, and the value is
	 * not stored.
	 */
	public static void putValue(String key, int value) { if (instance != null) instance.putInt(key, value); }
	/**
	 * Defaults to "0", unlike getString's "", so a caller can parse an unset setting as a number.
	 */
	public String getSetting(String key) { return prefs.getString(key, "0"); }

	/**
	 * Copies into a LinkedHashSet so callers may change the result; the set returned by
	 * getStringSet must not be modified.
	 */
	private Set<String> getSet(String key) { return new LinkedHashSet<String>(prefs.getStringSet(key, new HashSet<String>())); }
	/**
	 * Stores a copy, so later changes to the caller's set do not alter the saved value.
	 */
	private void putSet(String key, Set<String> value) { prefs.edit().putStringSet(key, new HashSet<String>(value)).commit(); }
	private boolean getFlag(String key, boolean def) { return prefs.getBoolean(key, def); }
	private void putFlag(String key, boolean value) { prefs.edit().putBoolean(key, value).commit(); }
	private String getText(String key, String def) { return prefs.getString(key, def); }
	private float getFloat(String key, float def) { return prefs.getFloat(key, def); }
	private void putFloat(String key, float value) { prefs.edit().putFloat(key, value).commit(); }
	private int getNumber(String key, int def) { return prefs.getInt(key, def); }
	private void putLong(String key, long value) { prefs.edit().putLong(key, value).commit(); }
	/**
	 * Shares the "period" key with getStockPeriod and setStockPeriod below, so both name one
	 * value.
	 */
	public String getPeriod() { return getText("period", "DAILY"); }
	public void setPeriod(String value) { putString("period", value); }
	public String getFuturePeriod() { return getText("future_period", "DAILY"); }
	public void setFuturePeriod(String value) { putString("future_period", value); }
	public String getChartPeriod() { return getText("chart_period", "DAILY"); }
	public void setChartPeriod(String value) { putString("chart_period", value); }
	/**
	 * Same "period" key as getPeriod; setting either period changes both.
	 */
	public String getStockPeriod() { return getText("period", "DAILY"); }
	public void setStockPeriod(String value) { putString("period", value); }
	public String getTrackDateType() { return getText("track_date_type", "DAILY"); }
	public void setTrackDateType(String value) { putString("track_date_type", value); }
	public String getLastPeriod() { return getText("last_period", "DAILY"); }
	public void setLastPeriod(String value) { putString("last_period", value); }
	public String getAccount() { return getText("account", ""); }
	public void setAccount(String value) { putString("account", value); }
	/**
	 * When no type is stored, the default is asked from CredentialStore on each call and is not
	 * saved.
	 */
	public String getAccountType() { return getText("account_type", CredentialStore.getDefaultAccountType()); }
	public void setAccountType(String value) { putString("account_type", value); }
	public String getAccountName() { return getText("account_name", ""); }
	public void setAccountName(String value) { putString("account_name", value); }
	public String getCode3() { return getText("code_3", ""); }
	public void setCode3(String value) { putString("code_3", value); }
	public String getConnectionType() { return getText("connection_type", ""); }
	public void setConnectionType(String value) { putString("connection_type", value); }
	public int getLoginType() { return getNumber("login_type", 0); }
	public void setLoginType(int value) { putInt("login_type", value); }
	public int getConnectionMode() { return getNumber("connection_mode", 0); }
	public void setConnectionMode(int value) { putInt("connection_mode", value); }
	public int getServiceExpiredState() { return getNumber("service_expired", 0); }
	public void setServiceExpiredState(int value) { putInt("service_expired", value); }
	/**
	 * Defaults to 1, unlike the other int settings here, which default to 0.
	 */
	public int getAdvOn() { return getNumber("adv_on", 1); }
	public void setAdvOn(int value) { putInt("adv_on", value); }
	public String getAdUrl() { return getText("ad_url", ""); }
	public void setAdUrl(String value) { putString("ad_url", value); }
	public String getPopUrl() { return getText("pop_url", ""); }
	public void setPopUrl(String value) { putString("pop_url", value); }
	public String getLastPopTimestamp() { return getText("last_pop_timestamp", ""); }
	public void setLastPopTimestamp(String value) { putString("last_pop_timestamp", value); }
	public String getLastTimestamp() { return getText("last_timestamp", ""); }
	public void setLastTimestamp(String value) { putString("last_timestamp", value); }
	public String getLastTipsUrl() { return getText("last_tips_url", ""); }
	public void setLastTipsUrl(String value) { putString("last_tips_url", value); }
	public String getLastCheckDate() { return getText("last_check_date", ""); }
	public void setLastCheckDate(String value) { putString("last_check_date", value); }
	public int getState() { return getNumber("state", 0); }
	public void setState(int value) { putInt("state", value); }
	public int getHomePage() { return getNumber("home_page", 0); }
	public void setHomePage(int value) { putInt("home_page", value); }
	public int getListMode() { return getNumber("list_mode", 0); }
	public void setListMode(int value) { putInt("list_mode", value); }
	public int getCandlestickPeriod() { return getNumber("candlestick_period", 0); }
	public void setCandlestickPeriod(int value) { putInt("candlestick_period", value); }
	public int getCandlestickSession() { return getNumber("candlestick_session", 0); }
	public void setCandlestickSession(int value) { putInt("candlestick_session", value); }
	public int getGroupIndex() { return getNumber("group_index", 0); }
	public void setGroupIndex(int value) { putInt("group_index", value); }
	public int getSectorIndex() { return getNumber("sector_index", 0); }
	public void setSectorIndex(int value) { putInt("sector_index", value); }
	public int getSubSectorIndex() { return getNumber("sub_sector_index", 0); }
	public void setSubSectorIndex(int value) { putInt("sub_sector_index", value); }
	public int getCommodityIndex() { return getNumber("commodity_index", 0); }
	public void setCommodityIndex(int value) { putInt("commodity_index", value); }
	public int getBranchDayRange() { return getNumber("branch_day_range", 0); }
	public void setBranchDayRange(int value) { putInt("branch_day_range", value); }
	public int getBranchStartDate() { return getNumber("branch_start_date", 0); }
	public void setBranchStartDate(int value) { putInt("branch_start_date", value); }
	public int getBranchEndDate() { return getNumber("branch_end_date", 0); }
	public void setBranchEndDate(int value) { putInt("branch_end_date", value); }
	public int getBranchSortOrder() { return getNumber("branch_sort_order", 0); }
	public void setBranchSortOrder(int value) { putInt("branch_sort_order", value); }
	public int getBranchDateMode() { return getNumber("branch_date_mode", 0); }
	public void setBranchDateMode(int value) { putInt("branch_date_mode", value); }
	/**
	 * The saved dates use the same keys as getBranchStartDate and getBranchEndDate, so they are
	 * one pair of values.
	 */
	public int getSavedStartDate() { return getNumber("branch_start_date", 0); }
	public void setSavedStartDate(int value) { putInt("branch_start_date", value); }
	public int getSavedEndDate() { return getNumber("branch_end_date", 0); }
	public void setSavedEndDate(int value) { putInt("branch_end_date", value); }
	/**
	 * The sync lists default to null rather than "", and join and remove below handle that case.
	 */
	public String getSymbols() { return getText("symbols", null); }
	public void setSymbols(String value) { putString("symbols", value); }
	public String getMarketIds() { return getText("market_ids", null); }
	public void setMarketIds(String value) { putString("market_ids", value); }
	public String getTimeRanges() { return getText("time_ranges", null); }
	public void setTimeRanges(String value) { putString("time_ranges", value); }
	public String getSectorIds() { return getText("sector_ids", null); }
	public void setSectorIds(String value) { putString("sector_ids", value); }
	public String getRelatedMarkets() { return getText("related_markets", null); }
	public void setRelatedMarkets(String value) { putString("related_markets", value); }
	public String getDateTime() { return getText("date_time", null); }
	public void setDateTime(String value) { putString("date_time", value); }
	public boolean isRegisterRequired() { return getFlag("register_required", false); }
	public void setRegisterRequired(boolean value) { putFlag("register_required", value); }
	public boolean isLoginRequired() { return getFlag("login_required", false); }
	public void setLoginRequired(boolean value) { putFlag("login_required", value); }
	public boolean isPendingLogin() { return getFlag("pending_login", false); }
	public void setPendingLogin(boolean value) { putFlag("pending_login", value); }
	public boolean isDiyPatternTipHidden() { return getFlag("diy_pattern_tip_hidden", false); }
	public void setDiyPatternTipHidden(boolean value) { putFlag("diy_pattern_tip_hidden", value); }
	public boolean isSyncEnabled() { return getFlag("sync_enabled", false); }
	public void setSyncEnabled(boolean value) { putFlag("sync_enabled", value); }
	public boolean isUseDateRange() { return getFlag("use_date_range", false); }
	public void setUseDateRange(boolean value) { putFlag("use_date_range", value); }
	public Set<String> getBranchIndicators() { return getSet("branch_indicators"); }
	public void setBranchIndicators(Set<String> value) { putSet("branch_indicators", value); }
	public Set<String> getBranchRankingSet() { return getSet("branch_ranking"); }
	public void setBranchRankingSet(Set<String> value) { putSet("branch_ranking", value); }
	public Set<String> getBranchSymbols() { return getSet("branch_symbols"); }
	public void setBranchSymbols(Set<String> value) { putSet("branch_symbols", value); }
	public Set<String> getStringSet() { return getSet("string_set"); }
	public void setStringSet(Set<String> value) { putSet("string_set", value); }

	// period aliases
	public String getPeriodName() { return getPeriod(); }
	public String getPeriodName(String item) { return getItemPeriod(item); }
	public String getDefaultPeriod() { return getPeriod(); }
	public String getStockPeriodName() { return getStockPeriod(); }
	public String getSecondaryPeriodName() { return getFuturePeriod(); }
	public void savePeriod(String period) { setPeriod(period); }
	public void saveFuturePeriod(String period) { setFuturePeriod(period); }
	public void saveChartPeriod(String period) { setChartPeriod(period); }
	/**
	 * Per-item key "period_" + item, falling back to the global period; for item X an unset
	 * "period_X" returns getPeriod().
	 */
	public String getItemPeriod(String item) { return getText("period_" + item, getPeriod()); }
	public void setItemPeriod(String item, String period) { putString("period_" + item, period); }
	public String getPeriodForItem(String item) { return getItemPeriod(item); }
	public void setPeriodFor(String item, String period) { setItemPeriod(item, period); }
	/**
	 * The key holds the side and the commodity, for example "action_period_L_" + id for the long
	 * side; when unset it defaults to "DAILY".
	 */
	public String getActionPeriod(String commodityId, boolean isLong) { return getText("action_period_" + (isLong ? "L_" : "S_") + commodityId, DAILY); }
	public void saveActionPeriod(String commodityId, boolean isLong, String period) { putString("action_period_" + (isLong ? "L_" : "S_") + commodityId, period); }

	// login state
	public boolean isLoggedIn() { return !getFlag("logged_out", false); }
	/**
	 * The state is stored inverted as "logged_out", so a file without that key counts as logged
	 * in.
	 */
	public void setLoggedOut(boolean value) { putFlag("logged_out", value); }
	/**
	 * True when a login is required or the user has logged out.
	 */
	public boolean isLoginSuppressed() { return isLoginRequired() || !isLoggedIn(); }
	/**
	 * One long per name, under "last_check_" + key; no getter in this class reads it.
	 */
	public void setLastCheckTime(String key, long time) { putLong("last_check_" + key, time); }

	// display scales
	public float getExplanationScale(Context context) { return getFloat("explanation_scale", context.getResources().getDisplayMetrics().density); }
	public void setExplanationScale(float scale) { putFloat("explanation_scale", scale); }
	/**
	 * When no scale is stored, this and the explanation scale default to the current display
	 * density.
	 */
	public float getWebViewScale(Context context) { return getFloat("webview_scale", context.getResources().getDisplayMetrics().density); }
	public void setWebViewScale(float scale) { putFloat("webview_scale", scale); }

	// branch groups
	public Set<String> getBranchGroup(int index) { return getSet("branch_group_" + index); }
	/**
	 * One set per index, for example "branch_selection_2" for index 2.
	 */
	public Set<String> getBranchSelections(int index) { return getSet("branch_selection_" + index); }
	public void setBranchSelections(Set<String> value, int index) { putSet("branch_selection_" + index, value); }
	/**
	 * Keyed "string_set_" + year, separate from the no-argument getStringSet's "string_set".
	 */
	public Set<String> getStringSet(int year) { return getSet("string_set_" + year); }
	public Set<String> getBranchKeys() { return getBranchIndicators(); }
	/** The branch indicator names ("index:name"); with none stored, the defaults are stored first, as the settings page does. */
	public Set<String> getItems() {
		Set<String> names = getBranchIndicators();
		if (names.isEmpty()) {
			// The defaults come from a string-array resource and each is stored as "index:name";
			// for example, the second entry, B, becomes "1:B".
			String[] defaults = Quadetec.getAppContext().getResources().getStringArray(AppResources.ArrayRes.branch_indicators);
			// A HashSet keeps no order, so callers get the array order back only through the index
			// prefix.
			names = new HashSet<String>();
			for (int i = 0; i < defaults.length; i++)
				names.add(i + ":" + defaults[i]);
			// Saved so that later calls return the stored set instead of rebuilding it.
			setBranchIndicators(names);
		}
		return names;
	}

	// default watchlist item
	public void saveDefaultItem(String symbol) { putString("default_item", symbol); }
	/**
	 * Returns the stored date_time, which is null when unset.
	 */
	public String getDefaultTime() { return getDateTime(); }
	// the watchlist symbols, each written as "\b" + exchange + ":" + symbol + "\t"
	public String getStoredSymbols() { return getText("stored_symbols", ""); }

	// watchlist sync lists: values joined by the separator that their readers split on
	public void addSymbols(String value) { setSymbols(join(getSymbols(), value, "&")); }
	public void removeSymbols(String value) { setSymbols(remove(getSymbols(), value, "&")); }
	/**
	 * Market ids are joined with ":", while the symbol and time-range lists use "&".
	 */
	public void addMarketIds(String value) { setMarketIds(join(getMarketIds(), value, ":")); }
	public void removeMarketIds(String value) { setMarketIds(remove(getMarketIds(), value, ":")); }
	public void addTimeRanges(String value) { setTimeRanges(join(getTimeRanges(), value, "&")); }

	/**
	 * A null or empty list yields the value alone; otherwise the value is appended, for example
	 * join("A&B", "C", "&") gives "A&B&C". Duplicates are not checked, so adding a value twice
	 * stores it twice.
	 */
	private static String join(String list, String value, String sep) {
		return list == null || list.length() == 0 ? value : list + sep + value;
	}

	/**
	 * Drops every element equal to the value and rejoins the rest; for example remove("A&B&A",
	 * "A", "&") gives "B". A null list stays null, and removing the only element gives "".
	 */
	private static String remove(String list, String value, String sep) {
		if (list == null)
			return null;
		StringBuilder sb = new StringBuilder();
		// Pattern.quote makes split treat the separator literally; split also drops trailing empty
		// strings.
		for (String s : list.split(java.util.regex.Pattern.quote(sep))) {
			if (s.equals(value))
				continue;
			// A separator goes only between kept elements, so the result has no leading or
			// trailing separator.
			if (sb.length() > 0)
				sb.append(sep);
			sb.append(s);
		}
		return sb.toString();
	}
}
