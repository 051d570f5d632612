/*
 * Stores rows mapping a text id to a broker id and a name, in a SQLite database prepared by
 * SystemUtils.copyDatabaseFromAssets and opened by a helper. The helper creates a dates table and
 * one table per given name, each keyed by a text _id with brokerid and name columns. Reads retry
 * once after reset(), which closes the helper and deletes the database file so the next open
 * recreates empty tables. beginBatch, insertRow and endBatch share the insertHelper field and must
 * run in that order, while getDate and putDate keep one integer per code.
 */
package com.quadetec.android.quadetec.data.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetec.android.quadetec.Quadetec;

import java.util.Arrays;

public class TableStore {

	private DatabaseUtils.InsertHelper insertHelper;
	private final String name;
	private final TableStoreHelper helper;

	public TableStore(Context context, String name, String... names) {
		this.name = name;
		SystemUtils.copyDatabaseFromAssets(context, name);
		this.helper = new TableStoreHelper(context, name, names);
	}


	/**
	 * Two attempts: after the first SQLiteException the database is deleted and the query retried,
	 * and a second failure is rethrown.
	 */
	private Cursor queryWithRetry(String tableName, String[] columns, String selection) {
		for(int i=0; i<2; i++) {
			try {
				return helper.getReadableDatabase().query(tableName, columns, selection, null, null, null, null);
			} catch(SQLiteException e) {
				this.reset();
				if (i == 1) throw e;
			}
		}
		return null;
	}

	public Cursor queryTable(String name) {
		return queryWithRetry(name, null, null);
	}

	public int getDate(String codeID) {
		// codeID is quoted into the selection as text. When no row matches, the method returns 33.
		Cursor cursor = queryWithRetry("dates", new String[] { "date" }, String.format("%s='%s'", "_id", codeID));
		int date = (cursor.moveToLast() ? cursor.getInt(0) : 33);
		cursor.close();
		return date;
	}

	public void putDate(String codeID, int date) {
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		DatabaseUtils.InsertHelper h = new DatabaseUtils.InsertHelper(database, "dates");
		h.prepareForReplace();
		h.bind(1, codeID);
		h.bind(2, date);
		h.execute();
		h.close();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void beginBatch(String tableName) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.beginTransaction();
		// Stored in a field so that insertRow and endBatch work on this transaction; a second
		// beginBatch before endBatch replaces it.
		this.insertHelper = new DatabaseUtils.InsertHelper(db, tableName);
	}

	/**
	 * Bind positions follow the column order _id, brokerid, name. Replace semantics overwrite any
	 * row with the same id.
	 */
	public void insertRow(String id, int brokerId, String name) {
		insertHelper.prepareForReplace();
		insertHelper.bind(1, id);
		insertHelper.bind(2, brokerId);
		insertHelper.bind(3, name);
		insertHelper.execute();
	}

	public void endBatch() {
		insertHelper.close();
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// The helper hands back the same open database that beginBatch used, so this commits the
		// whole batch.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void deleteRow(String tableName, String leaveData) {
		// The id is bound as a parameter, matching the text _id column.
		helper.getWritableDatabase().delete(tableName, "_id=?", new String[] { leaveData });
	}

	public void reset() {
		helper.close();
		Context context = Quadetec.getAppContext();
		// Deletes only a file that is listed, so calling this without an existing database just
		// closes the helper.
		if (Arrays.asList(context.databaseList()).contains(name)) {
			context.deleteDatabase(name);
		}
	}

	private static class TableStoreHelper extends SQLiteOpenHelper {

		private final String[] tableNames;

		private TableStoreHelper(Context context, String name, String... names) {
			super(context, name, null, 2);
			tableNames = names;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE dates (_id TEXT PRIMARY KEY,date INTEGER);");
			for (String tableName : tableNames) {
				db.execSQL(String.format("CREATE TABLE %s (_id TEXT PRIMARY KEY,brokerid INTEGER,name TEXT);", tableName));
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {
			db.execSQL("DROP TABLE IF EXISTS dates");
			for (String tableName : tableNames) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
			onCreate(db);
		}
	}

}
