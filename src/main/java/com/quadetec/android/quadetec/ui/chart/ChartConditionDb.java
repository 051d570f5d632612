/*
 * Wraps a SQLite database whose name is the given base plus ".db". It holds one table,
 * MutiChartCondition, with commodity id, name, checked flag and position columns. Callers read its
 * rows sorted by commodity id, delete rows with a raw where clause, and close the helper when
 * done. The schema is at version 2, and any upgrade drops the table and recreates it empty, so
 * stored rows do not survive a version change.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChartConditionDb {
	
	private final ConditionDbHelper helper;
	

	
	public ChartConditionDb(Context context,String fileName){
		
		String dbName = buildDbName(fileName);
		helper = new ConditionDbHelper(context,dbName);
	}
	public String buildDbName(final String base) {
		return base + ".db";
	}
	
	public Cursor queryConditions(String tableName){
		// Only MutiChartCondition can be queried; any other table name returns null, so callers
		// must handle a null cursor.
		if(tableName.compareTo("MutiChartCondition")==0){
			return helper.getReadableDatabase().query(tableName, null, null, null, null, null, 
					"_commodityID");
		}
		return null;
	}
	
	public void deleteWhere(final String tableName,String where){
		SQLiteDatabase rwMode = helper.getWritableDatabase();
		// The where text is passed as is with no bound arguments; a null where deletes every row
		// in the table.
		rwMode.delete(tableName,where, null );
	}
	
	public void close(){
		helper.close();
	}
	
	private class ConditionDbHelper extends SQLiteOpenHelper {
		
		private static final int DATABASE_VERSION = 2;
		private ConditionDbHelper(Context con, String dbName) {
			super(con, dbName, null, DATABASE_VERSION);
		}
		

		@Override
		public void onCreate(SQLiteDatabase db) {
			String SqlCmd = String.format("CREATE TABLE %s (" +
					"_commodityID TEXT," +	
					"_commodityName TEXT," +
					"_isChecked INTEGER," +
					"_position INTEGER " +
					");",
					"MutiChartCondition"
					);
			db.execSQL(SqlCmd);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldValue, int newValue) {
			db.execSQL("DROP TABLE IF EXISTS MutiChartCondition");
			onCreate(db);
		}
	}

}
