/*
 * Keeps screening results in a local SQLite database copied from the app's assets, with tables
 * KLINE, KLINEDATAS (one row per matched commodity) and KLINESearch (one row per search run). All
 * instances share one static open helper. The db field is filled by beginTransaction or
 * replaceKlineData, so insertRow and endTransaction work only after one of those has run.
 * replaceKlineData swaps a stored result set, and saveSearch updates or inserts the matching
 * search record.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.List;

public class KlineDatabase {
	private static KlineOpenHelper openHelper = null;
	private static Context helperContext;
	SQLiteDatabase db;	
	
	/**
	 * Schema version 8; opening a file with an older version runs onUpgrade.
	 */
	private static class KlineOpenHelper extends SQLiteOpenHelper {

		public KlineOpenHelper(Context context, String databasename) {
			super(context, databasename, null, 8);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE KLINE(ID INTEGER PRIMARY KEY autoincrement,ksn INTEGER ,ktitle TEXT,ksector TEXT);");
			db.execSQL("CREATE TABLE KLINEDATAS(ID INTEGER PRIMARY KEY autoincrement,kdatasn INTEGER,kcommodity TEXT,Ktype INTEGER,Ksession INTEGER,Kcost FLOAT,advtype INTEGER Default 0,data_session INTEGER );");
			db.execSQL("CREATE TABLE KLINESearch(ID INTEGER PRIMARY KEY autoincrement,ksn INTEGER,search_date INTEGER,search_session INTEGER,search_time TEXT,search_toltalcount INTEGER,search_data_date INTEGER Default 0,search_advtype INTEGER Default 0);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (newVersion > oldVersion) {
				// Versions 3 and 4 are rebuilt empty, losing their rows. Cases 5, 6 and 7 fall
				// through, so a version 5 database gets the steps for 5, 6 and 7 in turn. Other
				// old versions, such as 2, are left unchanged.
				switch (oldVersion) {
				case 3:
				case 4:
					db.execSQL("DROP TABLE IF EXISTS KLINE");
					db.execSQL("DROP TABLE IF EXISTS KLINEDATAS");
					db.execSQL("DROP TABLE IF EXISTS KLINESearch");
					db.execSQL("CREATE TABLE KLINE(ID INTEGER PRIMARY KEY autoincrement,ksn INTEGER ,ktitle TEXT,ksector TEXT);");
					db.execSQL("CREATE TABLE KLINEDATAS(ID INTEGER PRIMARY KEY autoincrement,kdatasn INTEGER,kcommodity TEXT,Ktype INTEGER,Ksession INTEGER,Kcost FLOAT,advtype INTEGER Default 0,data_session INTEGER );");
					db.execSQL("CREATE TABLE KLINESearch(ID INTEGER PRIMARY KEY autoincrement,ksn INTEGER,search_date INTEGER,search_session INTEGER,search_time TEXT,search_toltalcount INTEGER,search_data_date INTEGER Default 0,search_advtype INTEGER Default 0);");
					break;
				case 5:
					db.execSQL("ALTER TABLE KLINESearch ADD search_data_date INTEGER Default 0");
					// KLINE is rebuilt by copying only its four listed columns into kline2 and
					// renaming it, which drops any other columns the old table had.
					db.execSQL("CREATE TABLE kline2(ID INTEGER PRIMARY KEY autoincrement,ksn INTEGER ,ktitle TEXT,ksector TEXT);");
					db.execSQL("INSERT INTO kline2 SELECT ID , ksn , ktitle , ksector FROM KLINE");
					db.execSQL("DROP TABLE KLINE");
					db.execSQL("ALTER TABLE kline2 RENAME TO KLINE");
					db.execSQL("ALTER TABLE KLINEDATAS ADD Kcost FLOAT ");
				case 6:
					db.execSQL("ALTER TABLE KLINESearch ADD search_advtype INTEGER Default 0");
					db.execSQL("ALTER TABLE KLINEDATAS ADD advtype INTEGER Default 0");
				case 7:
					db.execSQL("ALTER TABLE KLINEDATAS ADD data_session INTEGER ");
				default:
					break;
				}
			} else {
				db.execSQL("DROP TABLE IF EXISTS KLINE");
				db.execSQL("DROP TABLE IF EXISTS KLINEDATAS");
				db.execSQL("DROP TABLE IF EXISTS KLINESearch");
				this.onCreate(db);
			}
		}

	}

	public KlineDatabase(Context context) {

		// The bundled database is copied before the shared helper is created. The helper, which
		// other instances may be using, is made once per application context.
		SystemUtils.copyDatabaseFromAssets(context, "kline.db");
		// The context is compared by identity, so a different application context object replaces
		// the helper for every later instance.
		if (KlineDatabase.openHelper == null || helperContext != context.getApplicationContext()) {
			helperContext = context.getApplicationContext();
			KlineDatabase.openHelper = new KlineOpenHelper(helperContext, "kline.db");
		}
	}



	/**
	 * The selection is raw SQL text with no bound arguments. Rows come back ordered by ID, and the
	 * caller must close the cursor.
	 */
	public Cursor query2(String table, String stringselections) {
		Cursor cursor; 
			
			KlineOpenHelper helper=KlineDatabase.openHelper;
			SQLiteDatabase db=helper.getReadableDatabase();
			cursor=db.query(table, null, stringselections, null, null, null,
				  "ID"); 
			
		
		return cursor;
	}
	public void beginTransaction() {

		db = KlineDatabase.openHelper.getWritableDatabase();
		db.beginTransaction();
	}
	/**
	 * A failed insert is only printed; the caller goes on, and endTransaction still commits the
	 * rows that succeeded.
	 */
	public void insertRow(String table, ContentValues values) {
		try {
			db.insertOrThrow(table, null, values); //執行
				
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public void endTransaction() {

		// Marks the transaction successful unconditionally, so everything inserted since
		// beginTransaction is committed.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * Replaces the rows for one search: kSN goes to kdatasn, searchDate to Ktype and searchSession
	 * to Ksession. The delete runs before, and outside, the insert transaction.
	 */
	public void replaceKlineData(int kSN ,int searchDate,int searchSession,List<eq_paser.resultitem> items){
		db = KlineDatabase.openHelper.getWritableDatabase();
		int datasn =kSN ;
		String selection = "kdatasn = " + datasn + " and Ktype = "
				+ searchDate + " and Ksession = " + searchSession;
		db.delete("KLINEDATAS", selection, null);

		beginTransaction();
		for (int i = 0; i < items.size(); i++) {
			eq_paser.resultitem item = items.get(i);
			ContentValues values = new ContentValues();
			values.put("kdatasn", datasn);
			values.put("kcommodity", item.getCode());
			values.put("Kcost", item.getValue());
			values.put("Ktype", searchDate);
			values.put("Ksession", searchSession);
			values.put("advtype", 0);
			// Each item's flag is stored in data_session, and advtype is written as 0.
			values.put("data_session", item.getFlag());
			insertRow("KLINEDATAS", values);
		}
		endTransaction();
	}
	
	public void saveSearch(int ksearchsn ,int searchDate, int searchSession, String searchTime, int itemsSize,int searchID)
	{
		boolean isIn = false;
		String stringselections = "ksn =  " + ksearchsn + " and search_date = " + searchDate
				+ " and search_session = " + searchSession;
		Cursor cursor=this.query2("KLINESearch",stringselections);		
			// On an empty cursor isAfterLast is already true, so the loop is skipped and a new row
			// is inserted below.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
			// Columns 1 to 3 are ksn, search_date and search_session, following the table's column
			// order after ID.
			if (cursor.getInt(1) == ksearchsn && cursor.getInt(2) == searchDate
					&& cursor.getInt(3) == searchSession) {
				isIn = true;
				break;
			}
			cursor.moveToNext();
		}	
			
		cursor.close();

		if (isIn) {
			
				KlineOpenHelper helper = KlineDatabase.openHelper;
				SQLiteDatabase sqlc = helper.getWritableDatabase();
				// Only searchTime is bound as an argument. The numbers are concatenated into four
				// separate updates, which run outside any transaction.
				sqlc.execSQL(" update KLINESearch set search_time = ? WHERE " + stringselections,
						new Object[] { searchTime });
				sqlc.execSQL(" update KLINESearch set search_toltalcount = " + itemsSize
						+ " WHERE " + stringselections);
				sqlc.execSQL(" update KLINESearch set search_data_date = " + searchID
						+ " WHERE " + stringselections);
				sqlc.execSQL(" update KLINESearch set search_advtype = " + 0 + " WHERE "
						+ stringselections);

		} else {
			ContentValues values = new ContentValues();
			values.put("ksn", ksearchsn);
			values.put("search_date", searchDate);
			values.put("search_session", searchSession);
			values.put("search_time", searchTime);
			values.put("search_toltalcount", itemsSize);
			values.put("search_data_date", searchID);
			values.put("search_advtype", 0);
			beginTransaction();
			insertRow("KLINESearch", values);
			endTransaction();
		}	
		}
}
