/*
 * Opens the SQLite files that hold one item's report tables, split into a primary "_.db" file and
 * a secondary "_2.db" file. Each file gets the tables of every
 * FinancialStatements.BrokerUpdateType whose spec primary flag matches that kind of file. Schema
 * creation and each upgrade step walk the update types, so adding a type changes both. Reads go
 * through queryRows, which retries and resets the spec on SQLite errors. Writes are a transaction
 * opened by beginInsert and committed by endInsert, so the two must be called in pairs. The static
 * lock is shared by every instance, so queries and deletes on different files also wait for each
 * other.
 */
package com.quadetec.android.quadetec.data.broker;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.io.File;

public class QuoteDatabase {	
	private final QuoteDatabaseHelper helper;
	private final FinancialStatements spec;
	public static Object lock=new Object();
	/**
	 * For item "abc", the primary file is "abc_.db" and the secondary one is "abc_2.db"; onCreate
	 * and onUpgrade tell the two kinds apart by these suffixes.
	 */
	static String tableName(String item, boolean isPrimary) {
		if (isPrimary)
			return item + "_.db";
		else
			return item + "_2.db";
	}

	public QuoteDatabase(Context context, FinancialStatements spec, boolean isPrimary) {
		String tableName = tableName(spec.getName(), isPrimary);
		// The Q98S flavor keeps the file under the Quadetec data path instead of the app database
		// directory.
		boolean file98 = Quadetec.isQ98SFlavor();
		if (file98)
			helper = new QuoteDatabaseHelper(context, tableName, databasePath(spec.getName(), isPrimary));
		else
			helper = new QuoteDatabaseHelper(context, tableName, false);	
		this.spec = spec;
	}

	public QuoteDatabase(Context context, FinancialStatements spec, String item, boolean isPrimary) {

		if (isPrimary) {
			File dir = context.getDatabasePath(tableName(item, true));
			// The asset is looked up under the name with ':' replaced by '+', but it is copied to
			// the database path that keeps the ':'; for "a:b", asset "a+b_.db" becomes file
			// "a:b_.db".
			SystemUtils.copyAssetIfMissing(context, tableName(item.replace(':','+'), true), dir);
			helper = new QuoteDatabaseHelper(context, tableName(item, true), isPrimary);
		} else {
			boolean file98 = Quadetec.isQ98SFlavor();
			if(file98){
			context.getFileStreamPath(tableName(item, true));
			item.replace(':', '+');
			// Opens the secondary file at its full path under the Quadetec data directory.
			helper = new QuoteDatabaseHelper(context, tableName(item, false), databasePath(item, false), isPrimary);
			}
			else{
			context.getDatabasePath(tableName(item, true));
			item.replace(':', '+');
			// Opens the secondary file by name inside the app's database directory.
			helper = new QuoteDatabaseHelper(context, tableName(item, false), isPrimary);
			}
		}
		this.spec = spec;
	}

	private static class QuoteDatabaseHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 15;

		/**
		 * Passing a plain name makes SQLiteOpenHelper place the file in the app's database
		 * directory.
		 */
		private QuoteDatabaseHelper(Context context, String tableName, boolean isPrimary) {
			super(context, tableName, null, DATABASE_VERSION);
			File target = context.getDatabasePath(tableName);
			if (!isPrimary && !target.exists())
				tableName = tableName.replace(':', '+');
		}

		private QuoteDatabaseHelper(Context context, String tableName, String path, boolean isPrimary) {
			// Passing an absolute path as the name makes SQLiteOpenHelper open the file at that
			// path.
			super(context, path, null, DATABASE_VERSION);
			File target = new File(path);
			if (!isPrimary && !target.exists())
				tableName = tableName.replace(':', '+');
		}

		private QuoteDatabaseHelper(Context context, String tableName, String path) {
			super(context, path, null, DATABASE_VERSION);
			File target = new File(path);
			if (!target.exists())
				tableName = tableName.replace(':', '+');
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Any path without the "_2.db" suffix is treated as a primary file.
			boolean isPrimary = !db.getPath().contains("_2.db");
			for (FinancialStatements.BrokerUpdateType type : FinancialStatements.BrokerUpdateType.values()) {
				FinancialStatements.TableSpec tableSpec = type.tableSpec;
				if (tableSpec == null)
					continue;
				String shape;
				// Id tables get their own _id key, so several rows can share a date; the other
				// shape keys rows by date, allowing one row per date.
				if (tableSpec instanceof FinancialStatements.IdTableSpec)
					shape = "CREATE TABLE %s (_id INTEGER PRIMARY KEY,date INTEGER,content BLOB);";
				else
					shape = "CREATE TABLE %s (date INTEGER PRIMARY KEY,content BLOB);";
				String singleWritableMode = shape;
				for (String verb : tableSpec.tableNames()) {
					// A table is created only when its spec's primary flag matches the kind of
					// file, so the two files of an item hold disjoint tables.
					if (isPrimary && tableSpec.isPrimary())
						db.execSQL(String.format(singleWritableMode, verb));
					else if (!isPrimary && !tableSpec.isPrimary())
						db.execSQL(String.format(singleWritableMode, verb));
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (FinancialStatements.BrokerUpdateType type : FinancialStatements.BrokerUpdateType.values()) {
				FinancialStatements.TableSpec tableSpec = type.tableSpec;
				String shape;
				// tableSpec can be null here; instanceof is then false, so the date-keyed shape is
				// chosen.
				if (tableSpec instanceof FinancialStatements.IdTableSpec)
					shape = "CREATE TABLE %s (_id INTEGER PRIMARY KEY,date INTEGER,content BLOB);";
				else
					shape = "CREATE TABLE %s (date INTEGER PRIMARY KEY,content BLOB);";
				String singleWritableMode = shape;
				// The cases have no breaks, so for each type every step from the stored version up
				// to 14 runs in order. For example, old version 12 on a "_2.db" file runs cases
				// 12, 13 and 14, creating the margin, three_main, _cn and _us tables for the
				// matching types.
				switch (oldVersion) {
				case 9:
					if (db.getPath().contains("_.db") && type.equals(FinancialStatements.BrokerUpdateType.HOLDER_TRANSFER_New)) {
						db.execSQL(String.format(singleWritableMode, "holder_transfer_new"));
					}
				case 10:
					// Version 10 step: removes secondary-only tables from the primary file.
					if (db.getPath().contains("_.db") && tableSpec != null) {
						for (String verb : tableSpec.tableNames()) {
							if (!tableSpec.isPrimary())
								db.execSQL("DROP TABLE IF EXISTS " + verb);
						}
					}
				case 11:
					// Version 11 step: the interest tables move into the primary file and are
					// dropped from the secondary file.
					if (db.getPath().contains("_.db")) {
						if (type.equals(FinancialStatements.BrokerUpdateType.FUTURE_INTEREST)) {
							db.execSQL(String.format(singleWritableMode, "interest_D"));
							db.execSQL(String.format(singleWritableMode, "interest_W"));
							db.execSQL(String.format(singleWritableMode, "interest_M"));
						}
					} else if (db.getPath().contains("_2.db")) {
						if (type.equals(FinancialStatements.BrokerUpdateType.FUTURE_INTEREST)) {
							db.execSQL("DROP TABLE IF EXISTS " + "interest_D");
							db.execSQL("DROP TABLE IF EXISTS " + "interest_W");
							db.execSQL("DROP TABLE IF EXISTS " + "interest_M");
						}
					}
				case 12:
					if (db.getPath().contains("_2.db")) {
						if (type.equals(FinancialStatements.BrokerUpdateType.MARGIN_TRADE_WEEK))
							db.execSQL(String.format(singleWritableMode, "margin_trade_week"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.MARGIN_TRADE_MONTH))
							db.execSQL(String.format(singleWritableMode, "margin_trade_month"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.ThreeMain_Week))
							db.execSQL(String.format(singleWritableMode, "three_main_week"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.ThreeMain_Month))
							db.execSQL(String.format(singleWritableMode, "three_main_month"));
					}
				case 13:
					if (db.getPath().contains("_2.db")) {
						if (type.equals(FinancialStatements.BrokerUpdateType.INVESTMENT_CN))
							db.execSQL(String.format(singleWritableMode, "investment_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.DIVIDEND_CN))
							db.execSQL(String.format(singleWritableMode, "dividend_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.BOARD_HOLDING_CN))
							db.execSQL(String.format(singleWritableMode, "board_holding_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_CN))
							db.execSQL(String.format(singleWritableMode, "profile_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.COMPANY_PROFILE_TITLE_CN))
							db.execSQL(String.format(singleWritableMode, "profile3_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.BALANCE_SHEET_CN))
							db.execSQL(String.format(singleWritableMode, "balance_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.ACC_INCOME_STATEMENT_CN))
							db.execSQL(String.format(singleWritableMode, "accIncome_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.ACC_CASH_FLOW_STATEMENT_CN))
							db.execSQL(String.format(singleWritableMode, "acc_cash_flow_cn"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.KEY_RATIOS_CN))
							db.execSQL(String.format(singleWritableMode, "key_ratio_cn"));
					}
				case 14:
					if (db.getPath().contains("_2.db")) {
						if (type.equals(FinancialStatements.BrokerUpdateType.BALANCE_SHEET_US))
							db.execSQL(String.format(singleWritableMode, "balance_us"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.INCOME_STATEMENT_US))
							db.execSQL(String.format(singleWritableMode, "income_us"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.CASH_FLOW_STATEMENT_US))
							db.execSQL(String.format(singleWritableMode, "cash_flow_us"));
						else if (type.equals(FinancialStatements.BrokerUpdateType.KEY_RATIOS_US))
							db.execSQL(String.format(singleWritableMode, "key_ratio_us"));
					}
					break;
				// For any other stored version, drop every type's tables and rebuild once through
				// onCreate.
				default:
					// Drops the tables of every type, not just the current one, then rebuilds. The
					// return ends the outer loop, so the rebuild happens only once.
					for (FinancialStatements.BrokerUpdateType t : FinancialStatements.BrokerUpdateType.values()) {
						if (t.tableSpec == null)
							continue;
						for (String verb : t.tableSpec.tableNames()) {
							db.execSQL("DROP TABLE IF EXISTS " + verb);
						}
					}
					onCreate(db);
					return;
				}
			}
		}
	}

	private Cursor queryRows(String table, String[] columns) {
		synchronized (lock) {
			// Makes two attempts. After an SQLiteException the spec is reset and the query is
			// tried again; if both attempts fail, null is returned, so callers must handle null.
			// Rows come back sorted by date.
			int retries = 2;
			while (retries-- > 0) {
				try {
					synchronized (lock) {
						return getReadableDatabase().query(table, columns, null, null, null, null, "date");
					}
				} catch (SQLiteException ex) {
					spec.reset();
				}
			}
			return null;
		}
	}

	public synchronized Cursor queryDates(String table) {
		// Returns only the date column, which is enough to see which dates are already stored.
		return queryRows(table, new String[] { "date" });
	}

	public synchronized Cursor queryWithContent(String table) {
		return queryRows(table, new String[] { "date", "content" });
	}

	public synchronized DatabaseUtils.InsertHelper beginInsert(String table) {
		// Polls every 10 ms until the database is not locked, then opens a transaction. An
		// interrupt is printed and the wait carries on.
		SQLiteDatabase db = helper.getWritableDatabase();
		// wait until the database is no longer locked
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread())
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		db.beginTransaction();
		// The caller must pass this helper to endInsert, which closes it and ends the transaction.
		return new DatabaseUtils.InsertHelper(db, table);
	}

	public synchronized void endInsert(DatabaseUtils.InsertHelper inserter) {
		inserter.close();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The transaction is always marked successful, so every row inserted since beginInsert is
		// committed.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public synchronized void close() {
		helper.close();
	}

	public synchronized void deleteRows(String table, String datePredicate) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// datePredicate is used as the raw WHERE clause with no bound arguments; a null
			// predicate deletes every row.
			db.delete(table, datePredicate, null);
		}
	}

	/**
	 * Uses the same file name as tableName, placed under the Quadetec data path.
	 */
	public static String databasePath(String tableName, boolean isPrimary) {
		return SystemUtils.getQuadetecDataPath(tableName(tableName, isPrimary));
	}

	private synchronized SQLiteDatabase getReadableDatabase() {
		synchronized (lock) {
			// Uses the same 10 ms polling as beginInsert before handing the database to a query.
			SQLiteDatabase db = helper.getReadableDatabase();
			// wait until the database is no longer locked
			while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			return db;
		}
	}

}
