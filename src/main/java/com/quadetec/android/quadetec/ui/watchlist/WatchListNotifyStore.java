/*
 * Keeps per-commodity alert conditions in a SQLite database with three tables of one row shape: a
 * combined table that records each commodity's side in _action, and one table each for long and
 * short plans. A SQLiteOpenHelper subclass creates the tables at schema version 16 and brings
 * older files up to date by adding columns step by step. setCondition writes a new plan row to the
 * long or short table, passes its percents to the commodity's NotifySetting, then updates the
 * combined row and the alert type. loadConditions reads one side's table into conditionMap,
 * commodityIds and commodityInfos, which the getters return. Several readers close the shared
 * helper after use, and the next get call on it reopens the database.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class WatchListNotifyStore {
	PortfolioEntry dataSource = null;

	/**
	 * One helper serves every method; getReadableDatabase and getWritableDatabase return the open
	 * database or reopen it after a close.
	 */
	private final DatabaseHelper dbHelper;
	/**
	 * Replaced as a whole by each loadConditions call. Kept sorted by commodity ID, and when two
	 * rows share an ID the row read last wins.
	 */
	public SortedMap<String, ConditionInfo> conditionMap = new TreeMap<String, ConditionInfo>();
	/**
	 * Gets one entry per row read, so an ID found in two rows appears twice here but only once
	 * among the conditionMap keys.
	 */
	public List<String> commodityIds = new ArrayList<String>();
	/**
	 * Parallel to commodityIds: same order, same length.
	 */
	public List<CommodityInfo> commodityInfos = new ArrayList<CommodityInfo>();

	/**
	 * The database is not opened here; SQLiteOpenHelper opens or creates the file on the first get
	 * call.
	 */
	public WatchListNotifyStore(Context context, String packageName) {
		dbHelper = new DatabaseHelper(context, dbFileName(packageName));
	}

	/**
	 * Pairs a commodity ID with the name found in the CommodityRepository cache, or an empty name
	 * when the cache has no entry.
	 */
	public class CommodityInfo {
		public String id = "";
		public String name = "";
	}

	/**
	 * In-memory form of one table row. Numeric text columns are parsed to float, while the pain
	 * columns stay text and keep their "0" defaults unless trend mode was on when the row was
	 * read.
	 */
	public class ConditionInfo {
		public float stopValue = 0.0f;
		public float gainValue = 0.0f;

		public String unusualValue = "";

		public int strategyIn = 0; // strategy
		public int strategyOut = 0; // strategy_out

		public float targetIn = 0; // targetValue

		public float targetOut = 0; // targetValue_out

		public float atProfit = 0; // atProfitValue
		public float atLoss = 0; // atLossValue

		/**
		 * setCondition uses 1 for the long table and 2 for the short one, and stores 3 in the
		 * combined table when a commodity moves from one side to the other.
		 */
		public int action = 0; // long or short

		public float manual = 0; // manual
		public String painGain = "0";
		public String painStop = "0";

		public String painYesterdayGain = "0";
		public String painYesterdayStop = "0";
		public String painBullish = "0";
		public String painBearish = "0";
		public int painActionPosition = 0;
	}

	/**
	 * For example "com.example.app" gives the file name "com.example.app.db".
	 */
	public String dbFileName(String packageName) {
		return packageName + ".db";
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context, String dbFileName) {
			// The 16 passed here must stay one above the last case in onUpgrade (case 15), so that
			// every known older version is migrated.
			super(context, dbFileName, null, 16);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh database gets every column at once. The combined table lacks the four trend
			// columns that the long and short tables have, so a new column must be added both here
			// and in a new onUpgrade step, or fresh and upgraded files end up with different
			// schemas.
			db.execSQL(String
					.format("CREATE TABLE IF NOT EXISTS %s (_commodityID TEXT,"
							+ "_gainValue TEXT,"
							+ "_stopValue TEXT,"
							+ "_unusualValue TEXT,"
							+ "_pain_gain TEXT,"
							+ "_pain_stop TEXT,"
							+ "_pain_yesterday_gain TEXT,"
							+ "_pain_yesterday_stop TEXT,"
							+ "_pain_bullish TEXT,"
							+ "_pain_bearish TEXT,"
							+ "_strategy_in INTEGER DEFAULT -1,"
							+ "_strategy_out INTEGER DEFAULT -1,"
							+ "_target_in TEXT DEFAULT 0,"
							+ "_target_out TEXT DEFAULT 0,"
							+ "_at_profit TEXT DEFAULT 15,"
							+ "_at_loss TEXT DEFAULT 8,"
							+ "_at_profit_in TEXT DEFAULT 15,"
							+ "_at_loss_in TEXT DEFAULT 8,"
							+ "_action INTEGER DEFAULT 0,"
							+ "_manual TEXT DEFAULT 0, _pain_action_position INTEGER DEFAULT -1,_manual_out TEXT DEFAULT 0,_stop_value_hasbeencilck INTEGER DEFAULT 0,_gain_value_hasbeencilck INTEGER DEFAULT 0,_bearish_value_hasbeencilck INTEGER DEFAULT 0,_bullish_value_hasbeencilck INTEGER DEFAULT 0"
							+ ");", "WatchListNotifyCondition"));

			// The long and short tables share one definition, which adds _peak_over_bullish_1,
			// _dip_under_bearish_1, _up_trend and _down_trend to the combined table's columns.
			db.execSQL(String
					.format("CREATE TABLE IF NOT EXISTS %s (_commodityID TEXT,"
							+ "_gainValue TEXT,"
							+ "_stopValue TEXT,"
							+ "_unusualValue TEXT,"
							+ "_pain_gain TEXT,"
							+ "_pain_stop TEXT,"
							+ "_pain_yesterday_gain TEXT,"
							+ "_pain_yesterday_stop TEXT,"
							+ "_pain_bullish TEXT,"
							+ "_pain_bearish TEXT,"
							+ "_strategy_in INTEGER DEFAULT -1,"
							+ "_strategy_out INTEGER DEFAULT -1,"
							+ "_target_in TEXT DEFAULT 0,"
							+ "_target_out TEXT DEFAULT 0,"
							+ "_at_profit TEXT DEFAULT 15,"
							+ "_at_loss TEXT DEFAULT 8,"
							+ "_at_profit_in TEXT DEFAULT 15,"
							+ "_at_loss_in TEXT DEFAULT 8,"
							+ "_action INTEGER DEFAULT 0,"
							+ "_manual TEXT DEFAULT 0,_pain_action_position INTEGER DEFAULT -1,_manual_out TEXT DEFAULT 0,_stop_value_hasbeencilck INTEGER DEFAULT 0,_gain_value_hasbeencilck INTEGER DEFAULT 0,_bearish_value_hasbeencilck INTEGER DEFAULT 0,_bullish_value_hasbeencilck INTEGER DEFAULT 0,_peak_over_bullish_1 INTEGER DEFAULT 0,_dip_under_bearish_1 INTEGER DEFAULT 0,_up_trend INTEGER DEFAULT 0,_down_trend INTEGER DEFAULT 0"
							+ ");", "WatchListNotifyCondition_long"));

			db.execSQL(String
					.format("CREATE TABLE IF NOT EXISTS %s (_commodityID TEXT,"
							+ "_gainValue TEXT,"
							+ "_stopValue TEXT,"
							+ "_unusualValue TEXT,"
							+ "_pain_gain TEXT,"
							+ "_pain_stop TEXT,"
							+ "_pain_yesterday_gain TEXT,"
							+ "_pain_yesterday_stop TEXT,"
							+ "_pain_bullish TEXT,"
							+ "_pain_bearish TEXT,"
							+ "_strategy_in INTEGER DEFAULT -1,"
							+ "_strategy_out INTEGER DEFAULT -1,"
							+ "_target_in TEXT DEFAULT 0,"
							+ "_target_out TEXT DEFAULT 0,"
							+ "_at_profit TEXT DEFAULT 15,"
							+ "_at_loss TEXT DEFAULT 8,"
							+ "_at_profit_in TEXT DEFAULT 15,"
							+ "_at_loss_in TEXT DEFAULT 8,"
							+ "_action INTEGER DEFAULT 0,"
							+ "_manual TEXT DEFAULT 0,_pain_action_position INTEGER DEFAULT -1,_manual_out TEXT DEFAULT 0,_stop_value_hasbeencilck INTEGER DEFAULT 0,_gain_value_hasbeencilck INTEGER DEFAULT 0,_bearish_value_hasbeencilck INTEGER DEFAULT 0,_bullish_value_hasbeencilck INTEGER DEFAULT 0,_peak_over_bullish_1 INTEGER DEFAULT 0,_dip_under_bearish_1 INTEGER DEFAULT 0,_up_trend INTEGER DEFAULT 0,_down_trend INTEGER DEFAULT 0"
							+ ");", "WatchListNotifyCondition_short"));

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				Log.e("devlog", "newVersion" + newVersion + "oldVersion"
						+ oldVersion);
				// each case falls through to apply all later migrations
				switch (oldVersion) {
				// Worked example: a version 12 file enters at case 12, adds _pain_action_position,
				// _manual_out and the click flags, leaves the switch at case 15, and then gets the
				// four trend columns on the long and short tables. A version 15 file gets only
				// those four columns.
				case 1:
				case 2:
				case 3:
				case 4:
					// Files older than version 5 have only the combined table, so these columns
					// are added to it alone.
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _strategy_in INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _strategy_out INTEGER DEFAULT-1");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _target_in TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _target_out TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _at_profit TEXT DEFAULT 15");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _at_loss TEXT DEFAULT 8");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _action INTEGER DEFAULT 0");
				case 5:
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _pain_gain TEXT ");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _pain_stop TEXT ");
				case 6:
				case 7:
				case 8:
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _manual INTEGER DEFAULT 0");

					// These upgrade-time tables are built without the columns that case 9 and the
					// later steps add, because those are reached by fall-through and add them.
					db.execSQL(String
							.format("CREATE TABLE IF NOT EXISTS %s (_commodityID TEXT,"
									+ "_gainValue TEXT,"
									+ "_stopValue TEXT,"
									+ "_unusualValue TEXT,"
									+ "_pain_gain TEXT,"
									+ "_pain_stop TEXT,"
									+ "_strategy_in INTEGER DEFAULT -1,"
									+ "_strategy_out INTEGER DEFAULT -1,"
									+ "_target_in TEXT DEFAULT 0,"
									+ "_target_out TEXT DEFAULT 0,"
									+ "_at_profit TEXT DEFAULT 15,"
									+ "_at_loss TEXT DEFAULT 8,"
									+ "_action INTEGER DEFAULT 0,"
									+ "_manual TEXT DEFAULT 0"
									+ ");",
									"WatchListNotifyCondition_long"));

					db.execSQL(String
							.format("CREATE TABLE IF NOT EXISTS %s (_commodityID TEXT,"
									+ "_gainValue TEXT,"
									+ "_stopValue TEXT,"
									+ "_unusualValue TEXT,"
									+ "_pain_gain TEXT,"
									+ "_pain_stop TEXT,"
									+ "_strategy_in INTEGER DEFAULT -1,"
									+ "_strategy_out INTEGER DEFAULT -1,"
									+ "_target_in TEXT DEFAULT 0,"
									+ "_target_out TEXT DEFAULT 0,"
									+ "_at_profit TEXT DEFAULT 15,"
									+ "_at_loss TEXT DEFAULT 8,"
									+ "_action INTEGER DEFAULT 0,"
									+ "_manual TEXT DEFAULT 0"
									+ ");",
									"WatchListNotifyCondition_short"));
				// A version 9 file must already have the long and short tables, because this step
				// alters them without creating them.
				case 9:
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _at_profit_in TEXT DEFAULT 15");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _at_loss_in TEXT DEFAULT 8");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _at_profit_in TEXT DEFAULT 15");
					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _at_loss_in TEXT DEFAULT 8");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _at_profit_in TEXT DEFAULT 15");
					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _at_loss_in TEXT DEFAULT 8");
				case 10:
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _pain_yesterday_gain TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _pain_yesterday_stop TEXT DEFAULT 0");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _pain_yesterday_gain TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _pain_yesterday_stop TEXT DEFAULT 0");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _pain_yesterday_gain TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _pain_yesterday_stop TEXT DEFAULT 0");

				case 11:
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _pain_bearish TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _pain_bullish TEXT DEFAULT 0");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _pain_bearish TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _pain_bullish TEXT DEFAULT 0");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _pain_bearish TEXT DEFAULT 0");
					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _pain_bullish TEXT DEFAULT 0");

				case 12:
					
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _pain_action_position INTEGER DEFAULT -1");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _pain_action_position INTEGER DEFAULT -1");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _pain_action_position INTEGER DEFAULT -1");
				case 13:
					
					db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _manual_out INTEGER DEFAULT 0");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _manual_out INTEGER DEFAULT 0");

					db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _manual_out INTEGER DEFAULT 0");					
				case 14:
					// All twelve click-flag columns go into one try block, so the first
					// SQLiteException, for example from a column that already exists, skips every
					// later statement in the block and is then ignored.
					try {
						db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _stop_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _gain_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _bearish_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition ADD _bullish_value_hasbeencilck INTEGER DEFAULT 0");

						db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _stop_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _gain_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _bearish_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _bullish_value_hasbeencilck INTEGER DEFAULT 0");

						db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _stop_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _gain_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _bearish_value_hasbeencilck INTEGER DEFAULT 0");
						db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _bullish_value_hasbeencilck INTEGER DEFAULT 0");
					} 
					catch (SQLiteException e) {}
				// Leaving the switch here, rather than returning, is what lets every known old
				// version reach the trend-column step below.
				case 15:
					break;
				// An unknown old version returns without changing anything, including the trend
				// columns.
				default:
					return;
				}
				
				
				// Only the long and short tables get these columns, which matches onCreate.
				db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _peak_over_bullish_1 INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _dip_under_bearish_1 INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _up_trend INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE WatchListNotifyCondition_long ADD _down_trend INTEGER DEFAULT 0");
				
				db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _peak_over_bullish_1 INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _dip_under_bearish_1 INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _up_trend INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE WatchListNotifyCondition_short ADD _down_trend INTEGER DEFAULT 0");
			}
		}

	}

	/**
	 * Any name other than the three tables gives null without touching the database. Rows come
	 * back ordered by _commodityID, and the caller must close the cursor.
	 */
	public Cursor queryTable(String table) {
		if (table.compareTo("WatchListNotifyCondition") != 0
				&& table.compareTo("WatchListNotifyCondition_long") != 0
				&& table.compareTo("WatchListNotifyCondition_short") != 0) {
			return null;
		} else {
			return dbHelper.getReadableDatabase().query(table, null, null,
					null, null, null, "_commodityID");
		}
	}

	/**
	 * The ID is bound as an argument, but the table name is joined into the SQL, so it must be a
	 * real table name. Returns null when SQLite throws, for example for an unknown table. The
	 * caller closes the cursor.
	 */
	public Cursor queryByCommodity(String table, String id) {
		String selection = "_commodityID=?";
		String[] selectionArgs = { id };
		Cursor retCursor = null;

		try {
			retCursor = dbHelper.getReadableDatabase().rawQuery(
					"select * from " + table + " where " + selection,
					selectionArgs);
		} catch (SQLiteException e) {
		}
		return retCursor;
	}

	public void insertRow(String table, ContentValues v) {
		// A failed insert is only logged. The caller cannot tell whether the row was written.
		try {
			// insertOrThrow raises SQLException on failure, where insert would only return -1.
			dbHelper.getWritableDatabase().insertOrThrow(table, null, v);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ? marks in where are filled from whereArgs in order, and a null where updates every row
	 * of the table.
	 */
	public void updateRows(String table, ContentValues v, String where,
			String[] whereArgs) {
		dbHelper.getWritableDatabase().update(table, v, where, whereArgs);
	}

	/**
	 * The value and the ID are bound as arguments, while the table and column names are joined
	 * into the SQL text.
	 */
	public void updateColumn(String table, String column, String value,
			String id) {
		dbHelper.getWritableDatabase().execSQL(
				"update " + table + " set " + column
						+ " =? where _commodityID=?", new String[] { value, id });
	}

	/**
	 * Updates every row of the table whose _commodityID matches.
	 */
	public void updateByCommodity(String table, ContentValues v, String id) {
		dbHelper.getWritableDatabase().update(table, v, "_commodityID=?",
				new String[] { id });
	}

	/**
	 * Removes every row of the commodity, not just the first one.
	 */
	public void deleteByCommodity(String table, String id) {
		dbHelper.getWritableDatabase().execSQL(
				"delete from " + table + " where _commodityID=?",
				new String[] { id });
	}

	/**
	 * Removes all rows but keeps the table and its columns.
	 */
	public void clearTable(String table) {
		dbHelper.getWritableDatabase().execSQL("delete from " + table);
	}

	/**
	 * No arguments are bound, so where must not contain ? marks. A null where deletes every row.
	 */
	public void deleteRows(String table, String where) {
		dbHelper.getWritableDatabase().delete(table, where, null);
	}

	/**
	 * Uses insert, which returns -1 on failure rather than throwing, and then closes the database.
	 * The setting update runs after the close and needs no database.
	 */
	public void insertAndClose(String table, ContentValues v) {
		dbHelper.getWritableDatabase().insert(table, null, v);
		dbHelper.getWritableDatabase().close();
		// A new plan's percents reach its setting too: the trade entry sets the plan's take-profit
		// and stop-loss prices from them.
		NotifySetting setting = v.containsKey("_at_profit") ? WiselyNotifySetting.itemsByCode.get(v.getAsString("_commodityID")) : null;
		// Only the long and short tables map to setting fields, so an insert into the combined
		// table updates no setting.
		if (setting != null && table.equals("WatchListNotifyCondition_long")) {
			setting.setLongAtProfit(v.getAsString("_at_profit"));
			setting.setLongAtLoss(v.getAsString("_at_loss"));
		} else if (setting != null && table.equals("WatchListNotifyCondition_short")) {
			setting.setShortAtProfit(v.getAsString("_at_profit"));
			setting.setShortAtLoss(v.getAsString("_at_loss"));
		}
	}

	/**
	 * Closing the helper closes its open database; the next get call reopens it.
	 */
	public synchronized void closeDatabase() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * Steps a cursor through every row of the long and short tables and adds the two counts, so a
	 * commodity with rows on both sides counts twice. The database is closed before returning.
	 */
	public int countConditions() {
		Cursor c1 = dbHelper.getReadableDatabase().rawQuery(
				"select  * from WatchListNotifyCondition_long", null);
		int longconditionsCount = 0;
		while (c1.moveToNext())
			longconditionsCount++;
		c1.close();

		Cursor c2 = dbHelper.getReadableDatabase().rawQuery(
				"select  * from WatchListNotifyCondition_short", null);
		int shortconditionsCount = 0;
		while (c2.moveToNext())
			shortconditionsCount++;
		c2.close();

		dbHelper.getReadableDatabase().close();
		Log.d("testSC", "" + (longconditionsCount + shortconditionsCount));
		return longconditionsCount + shortconditionsCount;
	}

	/**
	 * Reads the previous side from the combined table (0 when there is no row). Only when the new
	 * action differs does it write a fresh plan row with empty prices, strategy -1 and default
	 * percents. Example: the stored side is 1 and the call passes 2, so a short row is inserted,
	 * and 3 is stored in the combined row and passed to AlertScreener. Calling again with 2 writes
	 * nothing.
	 */
	public void setCondition(String commodityID, int action) {
		if (action <= 0 && action >= 3)
			return;

		ContentValues v = new ContentValues();
		boolean haveRow = false;
		int actionTemp = 0;
		// Only the first matching row decides the previous side.
		Cursor c = queryByCommodity("WatchListNotifyCondition", commodityID);
		if (c.moveToFirst()) {
			actionTemp = c.getInt(c.getColumnIndex("_action"));
			haveRow = true;
		}
		c.close();

		if (action != actionTemp) {
			v.put("_action", action);
			String valueDefault = "";
			String periodDefault = Q98_ActionPlan.defaultPeriod;
			String alertDefault = Q98_ActionPlan.defaultAlertValue;

			String strategyDefault = "-1";
			v.put("_gainValue", valueDefault);
			v.put("_stopValue", valueDefault);
			v.put("_target_in", valueDefault);
			v.put("_target_out", valueDefault);
			// The period default goes into _at_profit and the alert default into _at_loss;
			// insertAndClose passes both on to the setting.
			v.put("_at_profit", periodDefault);
			v.put("_at_loss", alertDefault);
			v.put("_strategy_in", strategyDefault);
			v.put("_strategy_out", strategyDefault);
			v.put("_commodityID", commodityID);

			// Any action other than 1 goes to the short table.
			if (action == 1)
				insertAndClose("WatchListNotifyCondition_long", v);
			else
				insertAndClose("WatchListNotifyCondition_short", v);

			// v is changed to 3 only after the side-table insert, so the long or short row keeps 1
			// or 2 and only the combined table stores 3.
			if ((actionTemp == 2 && action == 1)
					|| (actionTemp == 1 && action == 2)) {
				actionTemp = 3;
				v.put("_action", actionTemp);
				AlertScreener.setAlertType(
						commodityID,
						(Quadetec.isTrendMode()) ? AlertScreener.SearchType.TREN
								: AlertScreener.SearchType.PATTERN, actionTemp);
			} else {

				AlertScreener.setAlertType(
						commodityID,
						(Quadetec.isTrendMode()) ? AlertScreener.SearchType.TREN
								: AlertScreener.SearchType.PATTERN, action);
			}

			// The combined table keeps one row per commodity here: the row is updated in place
			// when it exists and inserted otherwise.
			if (haveRow) {
				updateRows("WatchListNotifyCondition", v, "_commodityID=?",
						new String[] { commodityID });
			} else {
				insertAndClose("WatchListNotifyCondition", v);
			}
		}

		// Runs even when the action did not change and nothing was written.
		if (Quadetec.isPortfolioSyncEnabled())
			PortfolioManager.registerCacheEntry(commodityID, true);
	}

	/**
	 * action must be 1 (long) or 2 (short); any other value leaves the table name empty, and the
	 * query then fails. The rows are built into local collections and swapped into the fields only
	 * at the end, so the fields never hold a half-filled result. An empty table returns false and
	 * leaves empty collections.
	 */
	public boolean loadConditions(int action) {
		SortedMap<String, ConditionInfo> condition_map = new TreeMap<String, ConditionInfo>();
		List<String> commodity_ids = new ArrayList<String>();
		List<CommodityInfo> commodityInfos = new ArrayList<CommodityInfo>();

		String tableName = "";
		if (action == 1)
			tableName = "WatchListNotifyCondition_long";
		else if (action == 2)
			tableName = "WatchListNotifyCondition_short";
		String sql = "select * from " + tableName;
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
		boolean ok = (c != null && c.moveToFirst());

		if (ok) {
			readRow(c, condition_map, commodity_ids, commodityInfos);
			while (c.moveToNext()) {
				readRow(c, condition_map, commodity_ids, commodityInfos);
			}
		}

		if (c != null) {
			c.close();
		}

		conditionMap = condition_map;
		commodityIds = commodity_ids;
		this.commodityInfos = commodityInfos;
		return ok;
	}

	/**
	 * Each row adds one ConditionInfo and one CommodityInfo. A null or empty numeric column reads
	 * as 0, for example "" gives 0.0 and "12.5" gives 12.5, but text that is not a number throws
	 * NumberFormatException.
	 */
	private void readRow(Cursor c, Map<String, ConditionInfo> m,
			List<String> commodity_ids, List<CommodityInfo> commodityInfos) {
		ConditionInfo condition = new ConditionInfo();
		CommodityInfo commodityInfo = new CommodityInfo();
		String id = c.getString(c.getColumnIndex("_commodityID"));
		int strategy = c.getInt(c.getColumnIndex("_strategy_in"));
		int strategy_sell = c.getInt(c.getColumnIndex("_strategy_out"));
		String targetValue = c.getString(c.getColumnIndex("_target_in"));

		String targetValue_out = c.getString(c.getColumnIndex("_target_out"));
		String atProfitValue = c.getString(c.getColumnIndex("_at_profit"));
		String atLossValue = c.getString(c.getColumnIndex("_at_loss"));

		String gainValue = c.getString(c.getColumnIndex("_gainValue"));
		String stopValue = c.getString(c.getColumnIndex("_stopValue"));

		int action = c.getInt(c.getColumnIndex("_action"));

		String manual = c.getString(c.getColumnIndex("_manual"));

		// The pain columns are read only in trend mode; otherwise the ConditionInfo keeps their
		// "0" defaults.
		if (Quadetec.isTrendMode()) {
			String pain_gain = c.getString(c.getColumnIndex("_pain_gain"));
			String pain_stop = c.getString(c.getColumnIndex("_pain_stop"));
			String pain_yesterday_gain = c.getString(c
					.getColumnIndex("_pain_yesterday_gain"));
			String pain_yesterday_stop = c.getString(c
					.getColumnIndex("_pain_yesterday_stop"));
			String pain_bullish = c.getString(c
					.getColumnIndex("_pain_bullish"));
			String pain_bearish = c.getString(c
					.getColumnIndex("_pain_bearish"));
			int pain_action_position = c.getInt(c
					.getColumnIndex("_pain_action_position"));
			condition.painGain = pain_gain;
			condition.painStop = pain_stop;
			condition.painYesterdayGain = pain_yesterday_gain;
			condition.painYesterdayStop = pain_yesterday_stop;
			condition.painBullish = pain_bullish;
			condition.painBearish = pain_bearish;
			condition.painActionPosition = pain_action_position;
		}

		condition.strategyIn = strategy;
		condition.strategyOut = strategy_sell;
		condition.targetIn = Float.parseFloat((targetValue == null || targetValue
				.equals("")) ? "0" : targetValue);
		condition.targetOut = Float.parseFloat((targetValue_out == null || targetValue_out
				.equals("")) ? "0" : targetValue_out);
		condition.atProfit = Float.parseFloat((atProfitValue == null || atProfitValue
				.equals("")) ? "0" : atProfitValue);
		condition.atLoss = Float.parseFloat((atLossValue == null || atLossValue
				.equals("")) ? "0" : atLossValue);

		condition.gainValue = Float.parseFloat((gainValue == null || gainValue
				.equals("")) ? "0" : gainValue);
		condition.stopValue = Float.parseFloat((stopValue == null || stopValue
				.equals("")) ? "0" : stopValue);

		condition.action = action;

		condition.manual = Float.parseFloat((manual == null || manual.equals("")) ? "0"
				: manual);

		// The name comes from whatever the commodity cache holds when the row is read, and stays
		// empty when the commodity is not cached.
		CommodityRepository prod = CommodityRepository.cache.getCommodity(id);

		String productName = "";
		if (prod != null) {
			productName = prod.getName();
		}
		commodityInfo.id = id;
		commodityInfo.name = productName;

		// put replaces an earlier entry for the same ID, while both lists get a new entry.
		m.put(id, condition);
		commodity_ids.add(id);
		commodityInfos.add(commodityInfo);
	}

	/**
	 * Returns the distinct IDs of the long table in row order, followed by short-table IDs not
	 * already present. Each contains check scans the list, so the cost grows with the square of
	 * the row count. The database is closed before returning.
	 */
	public synchronized List<String> getAllCommodityIds() {
		List<String> commodityIds = new ArrayList<String>();
		Cursor long_c = dbHelper.getReadableDatabase().rawQuery(
				"select * from WatchListNotifyCondition_long", null);

		Cursor short_c = dbHelper.getReadableDatabase().rawQuery(
				"select * from WatchListNotifyCondition_short", null);
		boolean ok = (long_c != null && long_c.moveToFirst());
		if (ok) {
			// The list is still empty, so the first ID needs no duplicate check.
			commodityIds.add(long_c.getString(long_c
					.getColumnIndex("_commodityID")));
			while (long_c.moveToNext()) {
				String id = long_c.getString(long_c
						.getColumnIndex("_commodityID"));
				if (!commodityIds.contains(id))
					commodityIds.add(id);
			}
		}
		if (long_c != null)
			long_c.close();

		boolean ok2 = (short_c != null && short_c.moveToFirst());
		if (ok2) {

			String id = short_c.getString(short_c
					.getColumnIndex("_commodityID"));
			if (!commodityIds.contains(id))
				commodityIds.add(id);

			while (short_c.moveToNext()) {
				String id2 = short_c.getString(short_c
						.getColumnIndex("_commodityID"));
				if (!commodityIds.contains(id2))
					commodityIds.add(id2);
			}
		}
		if (short_c != null)
			short_c.close();

		closeDatabase();
		return commodityIds;
	}

	/**
	 * Returns the distinct long-table IDs in row order, then closes the database.
	 */
	public List<String> getLongCommodityIds() {

		List<String> commodityIds = new ArrayList<String>();
		Cursor c = dbHelper.getReadableDatabase().rawQuery(
				"select * from WatchListNotifyCondition_long", null);
		boolean ok = (c != null && c.moveToFirst());
		if (ok) {
			commodityIds.add(c.getString(c
					.getColumnIndex("_commodityID")));
			while (c.moveToNext()) {
				String id = c.getString(c
						.getColumnIndex("_commodityID"));
				if (!commodityIds.contains(id))
					commodityIds.add(id);
			}
		}
		if (c != null)
			c.close();
		dbHelper.getReadableDatabase().close();
		closeDatabase();
		return commodityIds;
	}

	/**
	 * Returns the distinct short-table IDs in row order, then closes the database.
	 */
	public List<String> getShortCommodityIds() {

		List<String> commodityIds = new ArrayList<String>();
		Cursor c = dbHelper.getReadableDatabase().rawQuery(
				"select * from WatchListNotifyCondition_short", null);
		boolean ok = (c != null && c.moveToFirst());
		if (ok) {
			String id = c.getString(c
					.getColumnIndex("_commodityID"));
			if (!commodityIds.contains(id))
				commodityIds.add(id);

			while (c.moveToNext()) {
				String id2 = c.getString(c
						.getColumnIndex("_commodityID"));
				if (!commodityIds.contains(id2))
					commodityIds.add(id2);
			}
		}
		if (c != null)
			c.close();
		dbHelper.getReadableDatabase().close();
		closeDatabase();
		return commodityIds;
	}

	/**
	 * Returns the field itself, not a copy, as filled by the last loadConditions call; it is empty
	 * until the first load.
	 */
	public SortedMap<String, ConditionInfo> getConditionMap() {
		return conditionMap;
	}

	/**
	 * Same order as the last table read, with one entry per row, so it can hold duplicates.
	 */
	public List<String> getCommodityIds() {
		return commodityIds;
	}

}
