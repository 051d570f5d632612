/*
 * Stores rows of price, range, direction and date values per commodity in a per-user SQLite file
 * with one table. The table is recreated empty whenever the database version changes. Reads go
 * through queryTable, and rows are added or deleted by commodity id through the helper's writable
 * connection.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WiselyNotifyDb {
	
	private final WiselyNotifyOpenHelper openHelper;
	
	public WiselyNotifyDb(Context context, String user) {		
		openHelper = new WiselyNotifyOpenHelper(context, databaseName(user));						
	}
	
	public String databaseName(String user) {
		return user + ".db";
	}
	
	public Cursor queryTable(String table) {
		// Only the one known table name is queried, with rows ordered by _commodityID; any other
		// name returns null, so callers must check for it.
		if(table.compareTo("UpdateWiselyNotifySettingValueTable")==0){
			SQLiteDatabase db = openHelper.getReadableDatabase();
			return db.query(table, null, null, null, null, null,"_commodityID");
		}
		else
			return null;
	}
	
	public void insertRow(String table, ContentValues values) {
		openHelper.getWritableDatabase().insert(table, null, values);
	}
	
	
	public void deleteByCommodity(String table, String commodityId) {
		openHelper.getWritableDatabase().execSQL("delete from " + table + " where _commodityID=?",
				new String[] { commodityId });		
	}	
	
	private class WiselyNotifyOpenHelper extends SQLiteOpenHelper {
		
		private WiselyNotifyOpenHelper(Context context, String user) {
			// Version 1000001; onUpgrade drops the table, so every saved row is lost whenever the
			// version rises.
			super(context, user, null, 1000001);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(String.format("CREATE TABLE %s ("
					+ "_commodityID TEXT,"
					+ "_price DOUBLE,"
					+ "_oneOfPriceRange DOUBLE,"
					+ "_downOrUp INTEGER,"
					+ "_gainOrStop INTEGER,"
					+ "_date INTEGER);", "UpdateWiselyNotifySettingValueTable"));					
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + "UpdateWiselyNotifySettingValueTable");

			onCreate(db);
		}
	}
}
