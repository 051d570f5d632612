/*
 * Keeps one summary row per symbol in either the long or short table of a SQLite database, chosen
 * by side (0 long, 1 short). Most methods open the database through the helper, pick the table,
 * run one query and close the handle again, holding it in the shared database field meanwhile.
 * insertSummary differs: it needs beginWrite to have opened the handle and endWrite to commit and
 * close it. Any side other than 0 or 1 leaves tableName as set by an earlier call, null at first.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quadetec.android.quadetec.data.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class PositionStore {
	/**
	 * Created with schema version 1; SQLiteOpenHelper opens the file lazily on the first
	 * get*Database call.
	 */
	private final PositionDbHelper helper;
	private String dbName;
	private int side;
	/**
	 * Shared between methods and reset to null after each close; only the beginWrite,
	 * insertSummary, endWrite sequence relies on it staying open across calls.
	 */
	private SQLiteDatabase database;
	private String tableName;

	public PositionStore(Context context, String dbName, int side) {
		this.helper = new PositionDbHelper(context, 1, dbName);
		this.dbName = dbName;
		this.side = side;
	}

	/**
	 * TABLE_NAME = stockmanageSUM_long or stockmanageSUM_short 交易紀錄的Summary
	 */

	public boolean containsSymbol(String symbolID) {
		// Runs the lookup inside a transaction on the readable handle; both exits commit and close
		// the database and cursor the same way, so the result is just whether any row matched.
		boolean isContainSymbolID = false;
		database = helper.getReadableDatabase();
		database.beginTransaction();

		switch (side) {
		case 0:
			tableName = "stockmanageSUM_long";
			break;
		case 1:
			tableName = "stockmanageSUM_short";
			break;
		}

		// The symbol is bound as a parameter; the table name comes from the switch above.
		Cursor c = database.rawQuery("select * from " + tableName
				+ " where symbol=?", new String[] { String.valueOf(symbolID) });

		if (c != null && c.getCount() > 0) {
			isContainSymbolID = true;
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			database = null;
			c.close();
			return isContainSymbolID;
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
		database = null;
		c.close();
		return isContainSymbolID;
	}

	public void updateSummary(String symbol, int unrealizedVolume,
			double unrealizedCost, int realizedVolume, double realizedCost,
			double realizedSellPrice) {
		database = helper.getWritableDatabase();
		database.beginTransaction();

		/* 交易方向: 0 = 多方(long), 1 = 空方(short) */
		switch (side) {
		case 0:
			tableName = "stockmanageSUM_long";
			break;
		case 1:
			tableName = "stockmanageSUM_short";
			break;
		}

		ContentValues cv = new ContentValues();
		cv.put("unrealizedVolume", unrealizedVolume);
		cv.put("unrealizedCost", unrealizedCost);
		cv.put("realizedVolume", realizedVolume);
		cv.put("realizedCost", realizedCost);
		cv.put("realizedSellPrice", realizedSellPrice);
		// Changes every row whose symbol matches; with no match nothing is written and no row is
		// created.
		database.update(tableName, cv, "symbol=?", new String[] { symbol });
		// Lock or state errors while committing are printed and swallowed, so callers get no
		// signal that the update failed.
		try {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			database = null;
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public List<Position> loadPositions() {
		List<Position> positions = new ArrayList<Position>();
		database = helper.getReadableDatabase();
		switch (side) {
		case 0:
			tableName = "stockmanageSUM_long";
			break;
		case 1:
			tableName = "stockmanageSUM_short";
			break;
		}

		List<String> temp = new ArrayList<String>();
		Cursor transactions = database.query(tableName, null, null, null, null,
				null, null);

		if (transactions != null && transactions.getCount() > 0) {
			if (transactions.moveToFirst()) {
				// Keeps only the first row per symbol: rows A, B, A yield two positions and the
				// third row is skipped. id is the next append index, equal to positions.size().
				for (int i = 0, id = 0; i < transactions.getCount(); i++) {
					PositionData position = new PositionData();
					if (temp.contains(transactions.getString(transactions
							.getColumnIndex("symbol")))) {

						// On a duplicate the cursor advances only while a row remains; the loop
						// still ends because i reaches the count.
						if (i + 1 < transactions.getCount()) {
							transactions.moveToNext();
						}
					} else {
						position.setSymbol(transactions.getString(transactions
								.getColumnIndex("symbol")));
						temp.add(transactions.getString(transactions
								.getColumnIndex("symbol")));
						position.setUnrealizedVolume(transactions
								.getInt(transactions
										.getColumnIndex("unrealizedVolume")));
						position.setUnrealizedCost(transactions
								.getDouble(transactions
										.getColumnIndex("unrealizedCost")));
						position.setRealizedVolume(transactions
								.getInt(transactions
										.getColumnIndex("realizedVolume")));
						position.setRealizedCost(transactions
								.getDouble(transactions
										.getColumnIndex("realizedCost")));
						position.setRealizedSellPrice(transactions
								.getDouble(transactions
										.getColumnIndex("realizedSellPrice")));

						positions.add(id++, position);
						transactions.moveToNext();
					}

				}
			}
		}

		/* 關閉Cursor */
		if (transactions != null)
			transactions.close();

		/* 關閉資料庫 */
		database.close();
		database = null;
		Log.d("test", "getlist()  -- query successfully");
		return positions;
	}

	/**
	 * 刪除指定table中符合where條件的資料
	 * 
	 * @param tableName
	 * @param where
	 */
	public void deleteWhere(String tableName, String where) {
		// Passes the where clause raw with no arguments; a null clause deletes every row. The
		// handle is left open here.
		SQLiteDatabase db = helper.getWritableDatabase();

		// 刪除此table中符合where的欄位們
		db.delete(tableName, where, null);
	}

	public void insertSummary(String symbol, int unrealizedVolume,
			double unrealizedCost, int realizedVolume, double realizedCost,
			double realizedSellPrice) {
		switch (side) {
		case 0:
			tableName = "stockmanageSUM_long";
			break;
		case 1:
			tableName = "stockmanageSUM_short";
			break;
		}

		ContentValues cv = new ContentValues();
		cv.put("symbol", symbol);
		cv.put("unrealizedVolume", unrealizedVolume);
		cv.put("unrealizedCost", unrealizedCost);
		cv.put("realizedVolume", realizedVolume);
		cv.put("realizedCost", realizedCost);
		cv.put("realizedSellPrice", realizedSellPrice);
		// Requires beginWrite first: the database field must hold an open handle inside a
		// transaction, and the row becomes visible only after endWrite commits.
		database.insert(tableName, null, cv);

	}

	/**
	 * Deletes every row for the symbol in the side's table; any other side deletes nothing but
	 * still closes the database.
	 */
	public void removeSymbol(String symbolID) {
		database = helper.getWritableDatabase();

		/* 1.依照交易方向(買或賣) 選擇刪除哪個Table */
		switch (side) {
		case 0:
			tableName = "stockmanageSUM_long";
			/* 刪除指定的trADE */
			database.delete(tableName, "symbol=?",
					new String[] { String.valueOf(symbolID) });
			break;
		case 1:
			tableName = "stockmanageSUM_short";
			/* 刪除指定的trADE */
			database.delete(tableName, "symbol=?",
					new String[] { String.valueOf(symbolID) });
			break;
		}
		database.close();
		database = null;

		Log.d("test", dbName + " removeTrade(String symbolID)  success!!");
	}

	/**
	 * Returns 0 when no row matches, when the first matching row has zero unrealized volume, when
	 * its cost is 0, or when the formatted price fails to parse; otherwise the cost goes through
	 * PriceFormatter.formatPrice for the symbol and is parsed back. A row with volume 0 and cost
	 * 12.5 gives 0.
	 */
	public double getCost(String symbolID) {
		double ActionListCost = 0;
		int tdCount = 0;
		database = helper.getReadableDatabase();
		switch (side) {
		case 0:
			tableName = "stockmanageSUM_long";
			break;
		case 1:
			tableName = "stockmanageSUM_short";
			break;
		}

		Cursor c = null;
		c = database.query(tableName, null, " symbol=?",
				new String[] { symbolID }, null, null, null);
		if (c != null) {
			// Only the first matching row is read; tdCount stays 0 on an empty cursor, which keeps
			// the cost read below from running without a current row.
			if (c.moveToFirst()) {
				tdCount = c.getInt(c.getColumnIndex("unrealizedVolume"));
			}
			// 有未平倉部位時才計算成本
			if (tdCount != 0) {
				String ActionListCostString = c.getString(c
						.getColumnIndex("unrealizedCost"));
				if ((Double.valueOf(ActionListCostString)) != 0) {
					try {
						ActionListCost = Double.parseDouble(PriceFormatter.formatPrice(
								symbolID,
								Double.valueOf(ActionListCostString)));
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		/* 關資料庫及游標 */
		if (c != null) {
			c.close();
		}
		if (database != null) {
			database.close();
		}
		database = null;
		Log.d("test", "query  getActionListCost(String symbolID)  successfully!");
		return ActionListCost;
	}

	public void beginWrite() {
		database = helper.getWritableDatabase();
		database.beginTransaction();
	}

	/**
	 * Must follow beginWrite, since it commits and closes the handle that call stored in the
	 * database field.
	 */
	public void endWrite() {
		try {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			database = null;
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (helper != null)
			helper.close();
	}

	private static class PositionDbHelper extends SQLiteOpenHelper {
		public PositionDbHelper(Context context, int version, String dbName) {
			super(context, dbName, null, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables share one schema and are created in a single transaction; if either
			// statement fails, the exception is printed and endTransaction rolls back because
			// success was never set.
			db.beginTransaction();
			try {
				db.execSQL(String
						.format("CREATE TABLE %s (symbol TEXT DEFAULT 0,unrealizedVolume INTEGER DEFAULT 0,unrealizedCost NUMERIC DEFAULT 0,realizedVolume INTEGER DEFAULT 0,realizedCost NUMERIC DEFAULT 0,realizedSellPrice NUMERIC DEFAULT 0);",
								"stockmanageSUM_long"));

				db.execSQL(String
						.format("CREATE TABLE %s (symbol TEXT DEFAULT 0,unrealizedVolume INTEGER DEFAULT 0,unrealizedCost NUMERIC DEFAULT 0,realizedVolume INTEGER DEFAULT 0,realizedCost NUMERIC DEFAULT 0,realizedSellPrice NUMERIC DEFAULT 0);",
								"stockmanageSUM_short"));

				db.setTransactionSuccessful();
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Drops both tables and recreates them, discarding every stored position on any
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS stockmanageSUM_long");
			db.execSQL("DROP TABLE IF EXISTS stockmanageSUM_short");

			onCreate(db);
		}
	}

}
