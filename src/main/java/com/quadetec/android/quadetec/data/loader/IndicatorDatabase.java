/*
 * Wraps a SQLite file named after the given path plus ".db", holding one table of indicator line
 * rows keyed by a text _commodityID column. Callers pass the table name into each query, insert or
 * delete, so it must match the table the nested helper creates. The helper creates that table on
 * first open and drops and recreates it when an older schema version than 5 is found. Opening for
 * writing retries until any lock clears. close() releases the helper's connection, and later calls
 * reopen it lazily.
 */
package com.quadetec.android.quadetec.data.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

public class IndicatorDatabase { 
	
	private final SqliteHelper helper;
	public IndicatorDatabase(Context context, String path) {
		this.helper = new SqliteHelper(context, databaseFileName(path));
	}

	/**
	 * Appends the suffix, so "ind" becomes "ind.db". The helper passes this name to
	 * SQLiteOpenHelper.
	 */
	public String databaseFileName(String path) {
		return new StringBuilder().append(path).append(".db")
				.toString();
	}

	/**
	 * The table name is concatenated into the SQL while the commodity id is bound as a parameter.
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryByCommodity(String tableName, String commodityID) {
		return this.helper.getReadableDatabase().rawQuery("select * from "+tableName+" where _commodityID=?",
				new String[] { commodityID });
	}
	
	public void insert2(String tableName, ContentValues values) {
		this.helper.getWritableDatabase().insert(tableName, null, values);
	}

	public void deleteByCommodity(String tableName, String commodityID) {
		// Removes every row of that commodity in one statement; no row count is reported back.
		this.helper.getWritableDatabase().execSQL("delete from "+ tableName +" where _commodityID=?",
				new String[] { commodityID });
	}
	
	public void close() {
		this.helper.close();
	}
	
	private class SqliteHelper extends SQLiteOpenHelper {
		
		private SqliteHelper(Context context, String path) {
			super(context, path, null, 5);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(String.format("CREATE TABLE %s (_commodityID TEXT," 
										+ "_indicatorStyle TEXT,"
										+ "_movePrice DOUBLE,"
										+ "_valueIndex INTEGER,"
										+ "_isShowLine INTEGER );", 
										"IndicatorFakeLineDataTable"));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table discards all stored rows, so any version change starts with an
			// empty table.
			db.execSQL("DROP TABLE IF EXISTS IndicatorFakeLineDataTable");
			onCreate(db);
		}

		@Override
		public SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase myDatabase = null;
			// Loops without limit. Each SQLiteDatabaseLockedException is printed and followed by a
			// 500 ms sleep, so the call blocks until the lock is released. An interrupt is only
			// printed and the loop continues, while other exceptions propagate to the caller.
			while (true) {
				try {
					myDatabase = super.getWritableDatabase();
					break;
				} catch (SQLiteDatabaseLockedException ex) {
					System.err.println(ex);
					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
						System.err.println(ie);
					}
				}
			}
			return myDatabase;
		}
	}
	
	
}
