/*
 * Keeps sub-chart groups and their formats in an SQLite file that is first copied from app assets
 * and then opened through one static helper. Writes run as beginTransaction, then any number of
 * insertRow calls, then commitTransaction, all sharing the database field. Reads return cursors
 * over the group table ordered by group id, or over the format table ordered by row id. The helper
 * creates both tables and migrates older files. Version 3 renumbers op ids, may rebuild group 0
 * and adds the content column. Version 4 only adds that column. Any other older version drops and
 * recreates both tables.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.data.util.SystemUtils;

public class SubChartStore {
	
	
	public SubChartStore(Context context){
		
		// The copy runs before the helper is built, so the helper opens the file taken from assets
		// instead of creating an empty one.
		SystemUtils.copyDatabaseFromAssets(context, DB_NAME);
		dbHelper = new SubChartDbHelper(context, DB_NAME);
		
	}
	
	/**
	 * Static, so each new SubChartStore replaces the helper used by every instance and by the
	 * static clearTable; clearTable throws NullPointerException if no instance has been
	 * constructed yet.
	 */
	private static SubChartDbHelper dbHelper;
	/**
	 * Set only by beginTransaction; insertRow and commitTransaction throw NullPointerException if
	 * they run before it.
	 */
	SQLiteDatabase database;
	
	
	public void beginTransaction() {
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();
    }

    public void insertRow(String tableName, ContentValues values) {
    	try {
    		// insertOrThrow raises SQLException on a constraint failure; the empty catch drops it,
    		// so that row is skipped and the open transaction carries on with the next insert.
    		database.insertOrThrow(tableName, null, values);
    	} catch (SQLException e) {
    	}
    }

    public void commitTransaction() {
        // Without this mark, endTransaction would roll back every insert made since
        // beginTransaction.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public static void clearTable(String tableName) 
	{            
		dbHelper.getWritableDatabase().delete(tableName, null, null);    
	}
    
    public Cursor queryGroups()
	{
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = FIELD_GROUP_ID;
		return dbHelper.getReadableDatabase().query(TABLE_GROUP, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public Cursor queryFormatsById(String formatId)
	{
		String[] columns = null;
		// The format id is bound as a ? argument, so it is not spliced into the SQL text.
		String selection = FIELD_FORMAT_ID + " = ?";
		String[] selectionArgs = new String[]{ formatId };
		String groupBy = null;
		String having = null;
		String orderBy = FIELD_ID;
		return dbHelper.getReadableDatabase().query(TABLE_FORMAT, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public Cursor queryAllFormats() 
	{
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = FIELD_ID;
		return dbHelper.getReadableDatabase().query(TABLE_FORMAT, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

    
	private static class SubChartDbHelper extends SQLiteOpenHelper 
	{
			
			public SubChartDbHelper(Context context, String dbName)
		{
			super(context, dbName, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			 // Each format row holds the same fields as a Condition (op id, n, m, v, unit, func
			 // id, content) plus an autoincrement id and the format id it belongs to. Column order
			 // matters: the version 3 migration reads id at index 0 and opid at index 2.
			 db.execSQL("CREATE TABLE " + TABLE_FORMAT + " ("
		                + FIELD_ID + " Integer PRIMARY KEY autoincrement,"
		                + FIELD_FORMAT_ID + " Char,"
		                + FIELD_OP_ID + " Integer,"
		                + FIELD_N + " Integer," 
		                + FIELD_M + " Integer,"
		                + FIELD_V + " Integer,"
		                + FIELD_UNIT + " Integer," 
		                + FIELD_FUNC_ID + " Integer,"
	                	+ FIELD_CONTENT + " TEXT" + ");"
		                );
			 
             // A group names up to three format ids, with a check flag and a chart type for each
             // slot.
             db.execSQL("CREATE TABLE " + TABLE_GROUP + " ("
                     + FIELD_GROUP_ID + " Integer PRIMARY KEY ,"
                     + FIELD_NAME + " TEXT,"
                     + FIELD_FORMAT_ID1 + " TEXT,"
                     + FIELD_FORMAT_ID2 + " TEXT,"
                     + FIELD_FORMAT_ID3 + " TEXT,"
                     + FIELD_CHECK_FORMAT1 + " Boolean ,"
                     + FIELD_CHECK_FORMAT2 + " Boolean ,"
                     + FIELD_CHECK_FORMAT3 + " Boolean ,"
                     + FIELD_FORMAT1_CHART_TYPE + " Integer ,"
                     + FIELD_FORMAT2_CHART_TYPE + " Integer ,"
                     + FIELD_FORMAT3_CHART_TYPE + " Integer "
                     + ");"
                     );
             
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{                  
			if (newVersion > oldVersion) {
				// The whole migration runs in one transaction. It commits only when the chosen
				// branch sets transactionSuccessful; otherwise endTransaction rolls it back.
				db.beginTransaction();
				boolean transactionSuccessful = false;
				switch (oldVersion) {
				// Reached for every old version except 3 and 4, for example 1 or 2. It drops both
				// tables, so stored groups and formats are lost and the tables come back empty.
				default:

					db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORMAT);
					onCreate(db);
					transactionSuccessful = true;
					
					break;
					
				// A version 4 file differs from the current schema only by the missing content
				// column.
				case 4:
					db.execSQL("ALTER TABLE " + TABLE_FORMAT + " ADD " + FIELD_CONTENT + " TEXT ");
					transactionSuccessful = true;
					
					break;
					
				case 3:
					// Walks every format row and shifts op ids of 71 and above down by 5. For
					// example, 75 becomes 70, while 70 and 71-5=66 stay in range and are left
					// alone.
					Cursor sortCursor = db.rawQuery("select *from " + TABLE_FORMAT, null);
					sortCursor.moveToFirst();// 定位第一行
					
					while (!sortCursor.isAfterLast()) {
						int opid = sortCursor.getInt(2);
						if(opid >=71){
							opid -=5;
							db.execSQL(" update " + TABLE_FORMAT + " set " + FIELD_OP_ID + " = ? WHERE " + FIELD_ID + " = ?", new String[]{ opid + "",sortCursor.getInt(0) + ""});
						}	
						sortCursor.moveToNext();

					}
					
					
					sortCursor.close();
					// The loop below sets the flag only when "0to1" has exactly one row and that
					// row's op id is 0. With a count other than 1, the loop walks to the end
					// without matching.
					Cursor disabledTimeFrameCursor = db.rawQuery(" select *from " + TABLE_FORMAT + " where " + FIELD_FORMAT_ID + " = '" + ZERO_TO_ONE_FORMAT_ID + "'", null);
					disabledTimeFrameCursor.moveToFirst();
					// both the 0to1 and the 0to2 format must match before the zero group is rebuilt
					int foundTimeFrameDisableConditions = 0;
					while (!disabledTimeFrameCursor.isAfterLast()) {
						int countDisabledTimeFrame = disabledTimeFrameCursor.getCount();
						
						if( countDisabledTimeFrame == 1)
						{
							if(disabledTimeFrameCursor.getInt(2) == 0)
							{
								foundTimeFrameDisableConditions = 1;
								break;
							}
							break;
						}
						else
							disabledTimeFrameCursor.moveToNext();
					}
					
					disabledTimeFrameCursor.close();
					// Same single-row, op-id-zero test for "0to2". It increments the flag, so the
					// total reaches 2 only when both formats pass.
					disabledTimeFrameCursor = db.rawQuery("select *from " + TABLE_FORMAT + " where " + FIELD_FORMAT_ID + " = '" + ZERO_TO_TWO_FORMAT_ID + "'", null);
					disabledTimeFrameCursor.moveToFirst();
					while (!disabledTimeFrameCursor.isAfterLast()) {
						int countDisabledTimeFrame = disabledTimeFrameCursor.getCount();
						
						if( countDisabledTimeFrame == 1)
						{
							
							if(disabledTimeFrameCursor.getInt(2) == 0)
							{
								foundTimeFrameDisableConditions++;
								break;
							}
							break;
						}
						else
							disabledTimeFrameCursor.moveToNext();
					}
					
					disabledTimeFrameCursor.close();
					if(foundTimeFrameDisableConditions >= 2)
					{
						// Group 0 and all three of its formats are removed before being rebuilt,
						// so the rebuild does not hit existing rows.
						db.execSQL(" DELETE  FROM " + TABLE_GROUP + " WHERE " + FIELD_GROUP_ID + " = " + ZERO_GROUP_ID);
						db.execSQL(" DELETE  FROM " + TABLE_FORMAT + " WHERE " + FIELD_FORMAT_ID + " = \"" + ZERO_TO_ONE_FORMAT_ID +"\"");
						db.execSQL(" DELETE  FROM " + TABLE_FORMAT + " WHERE " + FIELD_FORMAT_ID + " = \"" + ZERO_TO_TWO_FORMAT_ID +"\"");
						db.execSQL(" DELETE  FROM " + TABLE_FORMAT + " WHERE " + FIELD_FORMAT_ID + " = \"" + ZERO_TO_THREE_FORMAT_ID +"\"");
						
						// The same db handle is passed on, so work done through it stays inside
						// the open upgrade transaction.
						SubchartStore.insertGroup(db, ZERO_GROUP_ID, SubchartStore.groupNames, new int[]{0, 1, 0}, new int[]{1, 1, 0}, SubchartStore.zeroGroupFormat1, SubchartStore.zeroGroupFormat2, null);
					}

					// Version 3 also needs the content column, so it is added after the op-id and
					// group-0 changes.
					db.execSQL("ALTER TABLE " + TABLE_FORMAT + " ADD " + FIELD_CONTENT + " TEXT ");
					transactionSuccessful = true;
					break;
				}

				if (transactionSuccessful) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();
			}
		}
		
	}

	
	/**
	 * Must match the asset file name that the constructor copies.
	 */
	private static final String DB_NAME = "SubChartDataProvider.db";
	private static final int DB_VERSION = 5;
    private static final String TABLE_GROUP = "subchartgroup";
    private static final String FIELD_GROUP_ID = "groupid";
    private static final String FIELD_NAME = "subchartgroupname"; 
    private static final String FIELD_FORMAT_ID1 = "format1"; 
    private static final String FIELD_FORMAT_ID2 = "format2"; 
    private static final String FIELD_FORMAT_ID3 = "format3"; 
	private static final String FIELD_CHECK_FORMAT1 = "checkformat1"; 
    private static final String FIELD_CHECK_FORMAT2 = "checkformat2"; 
    private static final String FIELD_CHECK_FORMAT3 = "checkformat3"; 
    private static final String FIELD_FORMAT1_CHART_TYPE = "format1charttype"; 
    private static final String FIELD_FORMAT2_CHART_TYPE = "format2charttype"; 
    private static final String FIELD_FORMAT3_CHART_TYPE = "format3charttype"; 
    
    private static final String TABLE_FORMAT = "subchartformat";
    private static final String FIELD_ID = "id";
    private static final String FIELD_OP_ID = "opid"; 
    private static final String FIELD_FORMAT_ID = "formatid"; 
    private static final String FIELD_N = "n";
    private static final String FIELD_M = "m";
    private static final String FIELD_V = "v";
    private static final String FIELD_UNIT = "unit";
    private static final String FIELD_FUNC_ID = "funcid"; 
    private static final String FIELD_CONTENT = "content"; 
    
    /**
     * Id of the group rebuilt during the version 3 migration, together with its three format ids
     * below.
     */
    private static final int ZERO_GROUP_ID = 0;
    private static final String ZERO_TO_ONE_FORMAT_ID = "0to1";
    private static final String ZERO_TO_TWO_FORMAT_ID = "0to2";
    private static final String ZERO_TO_THREE_FORMAT_ID = "0to3"; 
    
}
