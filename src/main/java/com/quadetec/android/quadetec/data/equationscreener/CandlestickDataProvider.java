/*
 * Stores candlestick screener data in a local SQLite database across five tables, all keyed by a
 * Csn column: per-Csn candlestick settings, saved screening results, candlestick shape items,
 * search records and per-type settings. The nested helper creates the schema at version 10 or
 * migrates an older file step by step. The provider exposes query methods that return open cursors
 * and update methods that each open the writable database themselves. Batch inserts must run in
 * order: beginTransaction, then insertRow calls, then commitTransaction, because those three share
 * the database field.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.List;

public class CandlestickDataProvider {

	/**
	 * Static, so every provider instance shares one helper; each constructor call replaces it, and
	 * close() closes whichever helper was built last.
	 */
	private static CandlestickDbHelper dbHelper = null;
	/**
	 * Set only by beginTransaction; insertRow and commitTransaction use it, so calling either
	 * before beginTransaction dereferences null.
	 */
	SQLiteDatabase database = null;
	
	private static class CandlestickDbHelper extends SQLiteOpenHelper {

		public CandlestickDbHelper(Context context, String dbName) {
			// Schema version 10: a file stored at a lower version is passed to onUpgrade with that
			// old version, and a new file goes to onCreate.
			super(context, dbName, null, 10);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new database gets the final version-10 schema at once, so none of the onUpgrade
			// steps run for it; any column added here must also be added by a new migration case.
			db.execSQL("CREATE TABLE Candlestick" + 
					"(ID INTEGER PRIMARY KEY autoincrement," +
					"Csn INTEGER," +
					"CNAME TEXT," +
					"D_updown FLOAT," +
					"W_updown FLOAT," +
					"M_updown FLOAT, " +
					"CSECTOR TEXT," +
					"setting_trendline INTEGER ," +
					"Up_trend INTEGER ," +
					"Down_trend INTEGER ," +
					"Flat_trend INTEGER ," +
					"Msg Text ," +
					"Flat_trend_day INTEGER DEFAULT 3 ," +
					"Flat_trend_week INTEGER DEFAULT 5 ," +
					"Flat_trend_month INTEGER DEFAULT 10 " +
					");");
			
			db.execSQL("CREATE TABLE CandlestickResult" + 
					"(ID INTEGER PRIMARY KEY autoincrement," +
					"Csn INTEGER," +
					"Ccommodity TEXT ," +
					"Ctype INTEGER," +
					"Csessiontype INTEGER," +
					"Ccost Float," +
					"advtype INTEGER Default 0," +
					"data_session INTEGER " +
					");");
			
			
			
			db.execSQL("CREATE TABLE CandlestickItem" + 
					"(ID INTEGER PRIMARY KEY autoincrement," +
					"Csn INTEGER," +
					"type INTEGER," +
					"High FLOAT," +
					"LOW FLOAT," +
					"OPEN FLOAT," +
					"CLOSE FLOAT, " +
					"empty INTEGER " +
					");");
			
			db.execSQL("CREATE TABLE Candlesticksearch" + 
					"(ID INTEGER PRIMARY KEY autoincrement," +
					"Csn INTEGER," +
					"search_date INTEGER ," +
					"search_sessiontype INTEGER," +
					"search_TIME TEXT," +
					"search_TOLTTALCOUNT  INTEGER," +
					"search_data_date  INTEGER Default 0," +
					"search_advtype INTEGER Default 0" +
					");");
			
			db.execSQL("CREATE TABLE CandlestickSetting" + 
					"(ID INTEGER PRIMARY KEY autoincrement," +
					"Csn INTEGER," +
					"type INTEGER," +
					"setting_updown INTEGER ," +
					"setting_redBlack INTEGER ," +
					"setting_top INTEGER ," +
					"setting_body INTEGER ," +
					"setting_bottom INTEGER " +
					");");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade enters the switch at the stored version and runs every later case; when
			// newVersion is not greater, all five tables are dropped and rebuilt empty by
			// onCreate, losing their rows.
			if(newVersion > oldVersion) {
				// Each case falls through so that every later migration step is applied too.
				switch (oldVersion) {
					case 1:
						db.execSQL("ALTER TABLE Candlestick ADD setting_trendline INTEGER");
						// Marks trendline as unset (-1) for Csn 0 to 11 and their 100-offset
						// counterparts 100 to 111, the same value resetTrendline writes later.
						for (int i = 0; i < 12; i++) {
							db.execSQL("update Candlestick set setting_trendline = -1  where Csn = " + i);
							db.execSQL("update Candlestick set setting_trendline = -1  where Csn = " + (i + 100));
						}
					case 2:
						db.execSQL("ALTER TABLE Candlestick ADD Up_trend INTEGER");
						db.execSQL("ALTER TABLE Candlestick ADD Down_trend INTEGER");
						db.execSQL("ALTER TABLE Candlestick ADD Flat_trend INTEGER");
						db.execSQL("ALTER TABLE Candlestick ADD Msg TEXT");
						db.execSQL("ALTER TABLE CandlestickResult ADD Csessiontype INTEGER");
						// Existing result rows get session type 0 so that queries filtering on
						// Csessiontype still match them.
						db.execSQL("update CandlestickResult set Csessiontype = 0 ");
					case 3:
						// Same definition as in onCreate, so a database upgraded from version 3
						// ends with the same settings table as a new one.
						db.execSQL("CREATE TABLE CandlestickSetting" + 
								"(ID INTEGER PRIMARY KEY autoincrement," +
								"Csn INTEGER," +
								"type INTEGER," +
								"setting_updown INTEGER ," +
								"setting_redBlack INTEGER ," +
								"setting_top INTEGER ," +
								"setting_body INTEGER ," +
								"setting_bottom INTEGER " +
								");");
					case 4:
						db.execSQL("ALTER TABLE Candlestick ADD Flat_trend_day INTEGER  DEFAULT 3");
						db.execSQL("ALTER TABLE Candlestick ADD Flat_trend_week INTEGER DEFAULT 5");
						db.execSQL("ALTER TABLE Candlestick ADD Flat_trend_month INTEGER  DEFAULT 10");
					case 5:
						// The search table is dropped and recreated rather than altered, so its
						// saved search rows are lost; the new definition already contains
						// search_advtype.
						db.execSQL("DROP TABLE IF EXISTS Candlesticksearch");
						db.execSQL("CREATE TABLE Candlesticksearch" + 
								"(ID INTEGER PRIMARY KEY autoincrement," +
								"Csn INTEGER," +
								"search_date INTEGER ," +
								"search_sessiontype INTEGER," +
								"search_TIME TEXT," +
								"search_TOLTTALCOUNT  INTEGER," +
								"search_data_date  INTEGER Default 0," +
								"search_advtype INTEGER Default 0" +
								");");
						
						// Rebuilds Candlestick through a copy: create Candlestick_new with the
						// onCreate column list, copy the rows with their IDs, drop the old table,
						// then rename. Afterwards the declared columns match a new database.
						db.execSQL("CREATE TABLE Candlestick_new"
								   + "(ID INTEGER PRIMARY KEY autoincrement,"
								   +"Csn INTEGER,"
								   +"CNAME TEXT,"
								   +"D_updown FLOAT,"
								   +"W_updown FLOAT,"
								   +"M_updown FLOAT, "
								   +"CSECTOR TEXT,"
								   +"setting_trendline INTEGER ,"
								   +"Up_trend INTEGER ,"
								   +"Down_trend INTEGER ,"
								   +"Flat_trend INTEGER ,"
								   +"Msg Text ,"
								   +"Flat_trend_day INTEGER DEFAULT 3 ,"
								   +"Flat_trend_week INTEGER DEFAULT 5 ,"
								   +"Flat_trend_month INTEGER DEFAULT 10 "
								   +");");
						db.execSQL("INSERT INTO Candlestick_new " 
								+"SELECT ID , Csn , CNAME , D_updown , W_updown , M_updown , CSECTOR "
								+", setting_trendline , Up_trend  , Down_trend  ,Flat_trend , Msg  "
								+",Flat_trend_day , Flat_trend_week , Flat_trend_month FROM Candlestick");
						db.execSQL("DROP TABLE Candlestick");
						db.execSQL("ALTER TABLE Candlestick_new RENAME TO Candlestick");
						
						// Ccost is added after the rebuild, since the rebuild only touched
						// Candlestick.
						db.execSQL("ALTER TABLE CandlestickResult ADD Ccost FLOAT ");
					case 6:
						// Only a database entering at version 6 needs search_advtype added; one
						// coming through case 5 already has it from the recreated table, and
						// adding the column twice would throw.
						if (oldVersion == 6) {
							db.execSQL("ALTER TABLE Candlesticksearch ADD search_advtype INTEGER Default 0");
						}
						db.execSQL("ALTER TABLE CandlestickResult ADD advtype INTEGER Default 0");
					case 7:
						db.execSQL("ALTER TABLE CandlestickResult ADD data_session INTEGER ");
					case 8:
						// Only when Quadetec.isTaiwanMarket() returns true, rows with Csn 0 to 23
						// and 100 to 123 get a daily up/down of 5.0 and a weekly one of 7.0;
						// M_updown is left alone.
						if (Quadetec.isTaiwanMarket()) {
						for (int i = 0; i < 24; i++) {
							db.execSQL("update Candlestick set D_updown = 5.0  where Csn = " + i);
							db.execSQL("update Candlestick set D_updown = 5.0  where Csn = " + (i + 100));
							db.execSQL("update Candlestick set W_updown = 7.0  where Csn = " + i);
							db.execSQL("update Candlestick set W_updown = 7.0  where Csn = " + (i + 100));
						}
						}
					case 9:
						// All five defaults are zero; the array index order here differs from the
						// column order used by updateSettings, which only matters if a value
						// becomes non-zero.
						int[] defaultSettings = {0, 0, 0, 0, 0};
						// Adds setting and item rows for types 5 and 6 for Csn 0 to 11 and 100 to
						// 111: 12 × 2 × 2 = 48 setting rows and 48 item rows. insertOrThrow makes
						// any failing insert abort the upgrade.
						for (int i = 0; i < 12; i++) {
							for (int j= 5 ; j  < 7 ;j++) {
								ContentValues values = new ContentValues();
								values.put("Csn", i);
								values.put("type", j);
								values.put("setting_redBlack", defaultSettings[0]);
								values.put("setting_top", defaultSettings[1]);
								values.put("setting_body", defaultSettings[2]);
								values.put("setting_bottom", defaultSettings[3]);
								values.put("setting_updown", defaultSettings[4]);
								db.insertOrThrow("CandlestickSetting", null, values);
								
								ContentValues values_ = new ContentValues();
								values_.put("Csn", i +100);
								values_.put("type", j);
								values_.put("setting_redBlack", defaultSettings[0]);
								values_.put("setting_top", defaultSettings[1]);
								values_.put("setting_body", defaultSettings[2]);
								values_.put("setting_bottom", defaultSettings[3]);
								values_.put("setting_updown", defaultSettings[4]);
								db.insertOrThrow("CandlestickSetting", null, values_);
								
								ContentValues values2 = new ContentValues();
								values2.put("Csn", i);
								values2.put("type", j);
								// The item's price columns take SHAPE_1's offsets, and the row is
								// flagged empty.
								values2.put("High", CandlestickData.CandlestickShape.SHAPE_1.getOffsetX1());
								values2.put("LOW", CandlestickData.CandlestickShape.SHAPE_1.getOffsetX2());
								values2.put("OPEN", CandlestickData.CandlestickShape.SHAPE_1.getOffsetY2());
								values2.put("CLOSE", CandlestickData.CandlestickShape.SHAPE_1.getOffsetY1());
								values2.put("empty", true);
								db.insertOrThrow("CandlestickItem", null, values2);
								
								ContentValues values2_ = new ContentValues();
								values2_.put("Csn", i + 100);
								values2_.put("type", j);
								values2_.put("High", CandlestickData.CandlestickShape.SHAPE_1.getOffsetX1());
								values2_.put("LOW", CandlestickData.CandlestickShape.SHAPE_1.getOffsetX2());
								values2_.put("OPEN", CandlestickData.CandlestickShape.SHAPE_1.getOffsetY2());
								values2_.put("CLOSE", CandlestickData.CandlestickShape.SHAPE_1.getOffsetY1());
								values2_.put("empty", true);
								db.insertOrThrow("CandlestickItem", null, values2_);
							}
						}
					default:
						break;
				}
			} else {
				db.execSQL("DROP TABLE IF EXISTS Candlestick");
				db.execSQL("DROP TABLE IF EXISTS CandlestickItem");
				db.execSQL("DROP TABLE IF EXISTS CandlestickResult");
				db.execSQL("DROP TABLE IF EXISTS Candlesticksearch");
				db.execSQL("DROP TABLE IF EXISTS CandlestickSetting");
				onCreate(db);
			}
		}
	}
	
	
	public CandlestickDataProvider(Context context) {
		// Copying from assets is requested before the helper is built, with the same file name the
		// helper then opens.
		SystemUtils.copyDatabaseFromAssets(context, "CandlestickDataProvider.db");
		dbHelper = new CandlestickDbHelper(context, "CandlestickDataProvider.db");
	}

	public void close() {
		dbHelper.close();
	}

	public void beginTransaction() {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
	}

	/* Insert rows or other input values */
	public void insertRow(String tableName, ContentValues values) {
		try{
			database.insertOrThrow(tableName, null , values);
		}catch(SQLException ex){
            ex.printStackTrace();
        }
			
		
	}

	public void commitTransaction() {
		// Marks the transaction successful before ending it, so the inserts made since
		// beginTransaction are committed together.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void deleteRows(String tableName, String whereClause) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// whereClause is used as raw SQL with no bound arguments; null deletes every row, as
		// clearTable does.
		db.delete(tableName, whereClause, null);
	}

	public void clearTable(String tableName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(tableName, null, null);
	}

	/**
	 * Rows come back in ascending ID order, which is insertion order; the caller owns the cursor
	 * and must close it.
	 */
	public Cursor queryResults(int csn) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("CandlestickResult", null, "Csn = " + csn, null, null, null, "ID");
	}
	
	public Cursor queryCandlesticks(int csn) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("Candlestick", null, "Csn = " + csn, null, null, null, "ID");
	}
	
	public Cursor queryTable(String table , String whereClause) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Any table may be queried, but the result is always ordered by ID, so the table must have
		// an ID column.
		return db.query(table, null, whereClause, null, null, null, "ID");
	}
	
	public Cursor queryItems(int csn) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("CandlestickItem", null, "Csn = " + csn, null, null, null, "ID");
	}
	
	/**
	 * Removes only the item rows for one Csn and one type, e.g. csn 3 and type 5 gives "Csn =  3
	 * and type = 5".
	 */
	public void deleteItems(int csn, int type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("CandlestickItem", "Csn =  " + csn + " and type = " + type, null);
	}
	
	public void clearItems() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("CandlestickItem", null, null);
	}
	
	public void updateName(int Csn, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = " update Candlestick set CNAME = ? WHERE Csn = ?";
		// Name and Csn are bound as string parameters, so quotes inside the name are stored as
		// written.
		db.execSQL(sql, new String[] { name, (Csn + "") });
	}

	public void updateUpDown(int Csn, float[] updownstr) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = " update Candlestick set D_updown = ? ,W_updown = ? ,M_updown = ? " + " WHERE Csn = ?";
		// Index 0 goes to D_updown, 1 to W_updown and 2 to M_updown; the array needs at least
		// three entries.
		db.execSQL(sql, new String[] { (updownstr[0] + ""), (updownstr[1] + ""), (updownstr[2] + ""), (Csn + "") });
	}
	
	public void updateDefaultUpDown(float[] updownstr) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// No WHERE clause, so every Candlestick row gets the same three values.
		String sql = " update Candlestick set D_updown= ? ,W_updown= ? ,M_updown= ? ";
		db.execSQL(sql, new String[] { (updownstr[0] + ""), (updownstr[1] + ""), (updownstr[2] + "")});
	}
	

	
	public void updateSettings(int Csn, int type,int[] settings){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// settings[0] to [4] map to top, body, redBlack, bottom and updown, the same numbering
		// updateSetting uses for sub; only the row matching both Csn and type is changed.
		String sql = " update CandlestickSetting set setting_top = ? ,setting_body = ? ,setting_redBlack = ? ,setting_bottom = ? ,setting_updown = ? "
			+ " WHERE ( Csn = ? and type = ? )";
		db.execSQL(sql, new String[] { (settings[0] + ""), (settings[1] + ""), (settings[2] + ""), 
				(settings[3] + ""), (settings[4] + ""), (Csn + ""), (type + "") });
		
	}
	public void updateDefaultSettings(int[] settings){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Applies one set of five values to every row of CandlestickSetting, whatever its Csn or
		// type.
		String sql = " update CandlestickSetting set setting_top = ? ,setting_body = ? ,setting_redBlack = ? ,setting_bottom = ? ,setting_updown = ? ";
		db.execSQL(sql, new String[] { (settings[0] + ""), (settings[1] + ""), (settings[2] + ""), 
				(settings[3] + ""), (settings[4] + "") });
		
	}
	public void updateSetting(int csn , int type,int sub, int value){
		ContentValues updateValues = new ContentValues();
		// sub picks one column: 0 top, 1 body, 2 redBlack, 3 bottom, 4 updown. Any other sub
		// leaves the values empty, and SQLiteDatabase.update rejects empty values with an
		// IllegalArgumentException.
		switch (sub) {
		case 0:
			updateValues.put("setting_top", value);
			break;
		case 1:
			updateValues.put("setting_body",value);
			break;
		case 2:
			updateValues.put("setting_redBlack",value);
			break;
		case 3:
			updateValues.put("setting_bottom",value);
			break;
		case 4:
			updateValues.put("setting_updown",value);
			break;
		default:
			break;
		}
		String whereClause = "Csn = "+csn+ " and type = " + type;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update("CandlestickSetting", updateValues, whereClause, null);
			
	}
	public void saveResults(int csn , int type,int sessiontype, List<eq_paser.resultitem> datalist) {
		// Results are replaced for one (Csn, type, session type) key; e.g. csn 3, type 1, session
		// 0 deletes and rewrites only the rows matching "Csn =  3 and Ctype = 1 and Csessiontype =
		// 0".
		final String whereClause = "Csn =  " + csn + " and Ctype = " + type +" and Csessiontype = " + sessiontype ;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete runs before the transaction starts, so it stays in effect even if the later
		// inserts fail.
		db.delete("CandlestickResult", whereClause, null);
		beginTransaction();
		for(int i =0; i<datalist.size();i++){
			eq_paser.resultitem dataItem = datalist.get(i);
			ContentValues values = new ContentValues();
			values.put("Csn",  csn );
			values.put("Ccommodity", dataItem.getCode());
			values.put("Ccost", dataItem.getValue());
			values.put("Ctype", type );
			values.put("Csessiontype", sessiontype );
			// Saved results always get advtype 0; the item's flag becomes data_session and its
			// value becomes Ccost.
			values.put("advtype", 0);
			values.put("data_session", dataItem.getFlag());
			insertRow("CandlestickResult", values);
		}
		commitTransaction();
	}
	
	public void saveSearch(int csn ,int search_date ,int sessiontype,String searchtime , int total , int datadate) {
		// Searches are keyed by Csn, search date and session type; this method updates a matching
		// row if one exists and inserts one otherwise.
		final String whereClause = "Csn =  " + csn + " and search_date = " + search_date +" and search_sessiontype = " + sessiontype ;
		Cursor result = queryTable("Candlesticksearch", whereClause);
		boolean hasResult = false;
		if(result.getCount() > 0){
			hasResult = true;
		}
		// The cursor is closed once its count is read, before any write on the same database.
		result.close();
		if(hasResult == true){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only the search time is bound as a parameter; the three integer values are
			// concatenated directly into separate UPDATE statements.
			String sql = " update Candlesticksearch set search_TIME = ? WHERE " + whereClause;
			db.execSQL(sql, new Object[] { searchtime });
			db = dbHelper.getWritableDatabase();
			sql = " update Candlesticksearch set search_TOLTTALCOUNT = " + total + " WHERE " + whereClause;
			db.execSQL(sql);
			db = dbHelper.getWritableDatabase();
			sql = " update Candlesticksearch set search_data_date = " + datadate + " WHERE " + whereClause;
			db.execSQL(sql);
			
			db = dbHelper.getWritableDatabase();
			// Resetting search_advtype to 0 makes an updated row match what the insert branch
			// writes.
			sql = " update Candlesticksearch set search_advtype = 0 WHERE " + whereClause;
			db.execSQL(sql);
			
		}else{
			// A single insert is still wrapped in beginTransaction and commitTransaction, because
			// insertRow writes through the database field those set.
			beginTransaction();
			ContentValues values = new ContentValues();
			values.put("Csn",  csn );
			values.put("search_date", search_date);
			values.put("search_sessiontype", sessiontype);
			values.put("search_TIME", searchtime);
			values.put("search_TOLTTALCOUNT", total);
			values.put("search_data_date", datadate);
			values.put("search_advtype", 0);
			insertRow("Candlesticksearch", values);
			commitTransaction();
		}
	}
	
	public void updateTrendline(int Csn, int type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = " update Candlestick set setting_trendline = ? WHERE Csn = ?";
		// The trendline value is bound as text; SQLite's INTEGER affinity stores numeric text such
		// as "2" as an integer.
		db.execSQL(sql, new String[] { type + "", (Csn + "") });
	}
	
	public void resetTrendline() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = " update Candlestick set setting_trendline = ?";
		// Puts every Candlestick row back to -1, the unset value the version-1 migration wrote.
		db.execSQL(sql, new String[] { "-1" });
	}
	
	
	
	public void updateTrend(int Csn,int s ,int value) {
		// s selects the column: 0 Up_trend, 1 Down_trend, 2 Flat_trend; any other value writes
		// nothing.
		if(s == 0){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Up_trend = ? WHERE Csn = ?";
			db.execSQL(sql, new String[] { value + "", (Csn + "") });
		}else if(s == 1){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Down_trend = ? WHERE Csn = ?";
			db.execSQL(sql, new String[] { value + "", (Csn + "") });
		}else if(s == 2){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Flat_trend = ? WHERE Csn = ?";
			db.execSQL(sql, new String[] { value + "", (Csn + "") });
		}
	}
	
	public void updateTrendAll(int s ,int value) {
		// Same s numbering as updateTrend, but with no WHERE clause, so every Candlestick row is
		// updated.
		if(s == 0){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Up_trend = ? ";
			db.execSQL(sql, new String[] { value + "" });
		}else if(s == 1){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Down_trend = ? ";
			db.execSQL(sql, new String[] { value + "" });
		}else if(s == 2){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Flat_trend = ? ";
			db.execSQL(sql, new String[] { value + "" });
		}
	}
	
	public void updateMsg( int Csn , String msg){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Csn is concatenated into the SQL while msg is bound, so the message text needs no
		// escaping.
		String sql = " update Candlestick set Msg = ? WHERE Csn = " + Csn;
		db.execSQL(sql, new Object[] { msg });
	}
	
	public void updateFlatTrendPeriod(int Csn , int Period , int day){
		// Period selects the flat-trend length column: 0 day (default 3), 1 week (default 5), 2
		// month (default 10); any other Period writes nothing.
		if(Period == 0){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Flat_trend_day = ? WHERE Csn = ?";
			db.execSQL(sql, new String[] { day + "", (Csn + "") });
		}else if(Period == 1){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Flat_trend_week = ? WHERE Csn = ?";
			db.execSQL(sql, new String[] { day + "", (Csn + "") });
		}else if(Period == 2){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = " update Candlestick set Flat_trend_month = ? WHERE Csn = ?";
			db.execSQL(sql, new String[] { day + "", (Csn + "") });
		}
	}
}
