/*
 * Wraps one SQLite file holding the track table and forwards inserts, queries, deletes, updates
 * and clears to the helper's readable or writable database. Queries are always ordered by the
 * Commodity column. close releases the helper and sets it to null, so any later call on the same
 * object throws NullPointerException. insertRow calls the empty onTableEvent and onOpen hooks
 * around each insert, so a subclass can react to writes. Upgrading from version 1 adds the session
 * column.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrackDatabase {
	
	public static final String TRACK_TABLE = "track";
    public static final int DB_VERSION = 2; 
    public static final String DB_NAME = "track.db";
    
	TrackDbHelper dbHelper = null;
	
	public TrackDatabase(Context context)
	{
		dbHelper = new TrackDbHelper(context,DB_NAME);
	}
	
	public void insertRow(String table, ContentValues value ) 
	{
		// This hook runs before the insert and onOpen runs after it, even when the insert fails.
		onTableEvent(table);
		try {
			dbHelper.getWritableDatabase().insertOrThrow(table, null, value);
		} catch (SQLException e) {
			// A failed insert is only printed; the caller gets no signal.
			e.printStackTrace();
		}
		onOpen();
	}
	
	public Cursor queryTrack(String table, String where) 
	{
		return queryTrack(table, where, null);
	}

	public Cursor queryTrack(String table, String where, String[] whereArgs) 
	{
		String[] columns = null;
		String selection = where;
		String[] selectionArgs = whereArgs;
		String groupBy = null;
		String having = null;
		String orderBy = ID_COMMODITY;

		return dbHelper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

	}
	public void deleteWhere(String table, String where){
		// The where text is spliced into the SQL as is. The overload below instead binds whereArgs
		// to ? placeholders.
		dbHelper.getWritableDatabase().execSQL("DELETE FROM "+ table +" WHERE " + where);
	}
	public void deleteWhere(String table, String where, String[] whereArgs){
		dbHelper.getWritableDatabase().execSQL("DELETE FROM "+ table +" WHERE " + where, whereArgs);
	}
	public void updateRow(String table, ContentValues values, String where, String[] whereArgs){
		dbHelper.getWritableDatabase().update(table, values, where, whereArgs);
	}
	public void updateRow(String table, String set, String where){
		// set and where must already be valid SQL fragments, since both are concatenated directly.
		String sql = "UPDATE " + table + " SET " + set + " WHERE " + where;
		dbHelper.getWritableDatabase().execSQL(sql);
	}
	public void clearTable(String table)
	{            
		dbHelper.getWritableDatabase().delete(table, null, null);
	}
    
    public void close()
	{
    	if(dbHelper != null)
		{
    		dbHelper.close();
    		dbHelper = null;
		}
	}
    
	/**
	 * Empty hooks that a subclass can override; insertRow calls both.
	 */
	public void onOpen() {}
	public void onTableEvent(String table) {}
	
	private static final String ID = "ID";
	private static final String ID_SN = "sn";
	private static final String ID_TYPE = "type";
	private static final String ID_DATETYPE = "datetype";
	private static final String ID_TIME = "time";
	private static final String ID_COMMODITY = "Commodity";
	private static final String ID_COST = "Cost";
	private static final String ID_LAST = "Last";
	private static final String ID_HIGH = "high";
	private static final String ID_LOW = "low";
	private static final String ID_SESSION = "session";
	private class TrackDbHelper extends SQLiteOpenHelper {

		public TrackDbHelper(Context context, String dbname) 
		{
			super(context,dbname,null,DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// TrackManager reads rows by index, so this order is relied on: 0 ID, 1 sn, 2 type, 3
			// datetype, 4 time, 5 Commodity, 6 Cost, 7 Last, 8 high, 9 low, 10 session.
			db.execSQL("CREATE TABLE " + TRACK_TABLE + "(" + 
					ID + " INTEGER PRIMARY KEY autoincrement," +
					ID_SN + " INTEGER," +
					ID_TYPE + " INTEGER," +
					ID_DATETYPE + " INTEGER," +
					ID_TIME + " TEXT," +
					ID_COMMODITY + " TEXT," +
					ID_COST + " FLOAT," +
					ID_LAST + " FLOAT," +
					ID_HIGH + " INTEGER," +
					ID_LOW + " INTEGER," +
					ID_SESSION + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (newVersion > oldVersion) {

				switch (oldVersion) {
					// A version 1 file lacks only the session column. No other old version is
					// changed here.
					case 1:
						db.execSQL("ALTER TABLE " + TRACK_TABLE 
								+ " ADD session INTEGER");
						break;
				}

			} else {
				db.execSQL("DROP TABLE IF EXISTS " + TRACK_TABLE);
				onCreate(db);
			}

		}

	}
}
