/*
 * Stores chart drawings in a per-user SQLite file, in one table of 28 columns whose rows are
 * selected by commodity id. Callers pass the table name to each query, insert and delete, which
 * run on connections from a private SQLiteOpenHelper. That helper creates the table, wipes and
 * rebuilds it on a version change, and retries opening for writing while the file is locked. Reads
 * use the readable connection, while inserts and deletes go through the retrying writable one.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

public class PaintAnalysisDb {
	
	private final PaintAnalysisOpenHelper openHelper;
	
	public PaintAnalysisDb(Context context, String user) {		
		// The user string becomes the file name, so each user gets a separate database; user "u1"
		// gets the file "u1.db".
		openHelper = new PaintAnalysisOpenHelper(context, databaseName(user));						
	}
	
	public String databaseName(String user) {
		return user + ".db";
	}
	
	public Cursor queryByCommodity(String table, String commodityId) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// The table name is joined into the SQL, while the commodity id is bound as a parameter;
		// the returned cursor holds every column of the matching rows and is left open for the
		// caller.
		return db.rawQuery("select * from " + table + " where _commodityID=?", new String[] { commodityId });
	}
	
	public void insertRow(String table, ContentValues values) {
		openHelper.getWritableDatabase().insert(table, null, values);
	}		
	
	public void deleteByCommodity(String table, String commodityId) {
		openHelper.getWritableDatabase().execSQL("delete from " + table + " where _commodityID=?",
				new String[] { commodityId });		
	}
	
	public void clearTable(String table){
		// A null where clause deletes every row of the table.
		openHelper.getWritableDatabase().delete(table, null, null);
	}
	
	public void close() {
		openHelper.close();
	}
	
	private class PaintAnalysisOpenHelper extends SQLiteOpenHelper {
		
		private PaintAnalysisOpenHelper(Context context, String user) {
			// Version 20: opening a file created with a lower version runs onUpgrade.
			super(context, user, null, 20);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(String.format("CREATE TABLE %s (" +
					"_commodityID TEXT," +            // 0號	
					"_paintStyle INTEGER," + 		 // 1號	
					"_startIndex INTEGER," + 		 // 2號
					"_endIndex INTEGER," + 	         // 3號
					"_thirdIndex TEXT," + 	     // 4號	
					"_startPrice FLOAT," +          // 5號	
					"_endPrice FLOAT," +            // 6號
					"_thirdPrice FLOAT," + 	    // 7號
					"_color INTEGER," + 	        // 8號			
					"_checkPainCount INTEGER," +    // 9號
					"_subLineColor INTEGER," +     // 10號
					"_subArrayColor1 INTEGER," + // 11號
					"_subArrayColor2 INTEGER," + // 12號	
					"_subArrayColor3 INTEGER," + // 13號
					"_subArrayColor4 INTEGER," + // 14號
					"_subArrayColor5 INTEGER," + // 15號		
					"_subArrayColor6 INTEGER," + // 16號
					"_lineDate INTEGER," + 		// 17號			                
					"_lineTenPercientRange FLOAT," +// 18號	 	
					"_lineUpRange FLOAT," +// 19號
					"_lineDownRange FLOAT," +// 20號
					"_lineDefaultY FLOAT," +// 21號
					"_actionStyle INTEGER," + // 22號
					"_listSize INTEGER," + // 23號
					"_listSize0 INTEGER," + // 24號
					"_isDashLine INTEGER DEFAULT 0," + // 25號
					"_isShowLine INTEGER DEFAULT 0," + // 26號
					"_isHighLine INTEGER DEFAULT 0" + ");", // 27號
						"PaintAnlysisTable"));
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading discards every saved row rather than migrating it, then recreates the
			// empty table.
			db.execSQL("DROP TABLE IF EXISTS " + "PaintAnlysisTable");
			onCreate(db);
		}

		// Retries every 500 ms while the database is locked.
		@Override
		public SQLiteDatabase getWritableDatabase() {
			// Keeps retrying while the database stays locked, blocking the calling thread until the
			// lock clears. An interrupt keeps the interrupt status and rethrows the lock exception.
			while(true) {
				try {
					return super.getWritableDatabase();
				} catch (SQLiteDatabaseLockedException e) {
					System.err.println(e);
			        try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						System.err.println(e1);
						Thread.currentThread().interrupt();
						throw e;
					}
				}
			}
		}
	}
	
}
