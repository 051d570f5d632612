/*
 * Keeps binary content per code in a SQLite database prepared by
 * SystemUtils.copyDatabaseFromAssets and opened by a helper. The helper creates a dates table plus
 * one table per name passed in, each mapping an integer _id to a BLOB. Reads and batched writes
 * recover from SQLiteException through reset(), which closes the helper and deletes the database
 * file so the next access recreates empty tables. beginBatch, insertRow and endBatch share the
 * insertHelper field and must run in that order on one thread.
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

public class BlobStore {

	private DatabaseUtils.InsertHelper insertHelper;
	private final String name;
	private final BlobStoreHelper helper;

	public BlobStore(Context context, String name, String... names) {
		this.name = name;
		SystemUtils.copyDatabaseFromAssets(context, name);
		this.helper = new BlobStoreHelper(context, name, names);
	}


	/**
	 * Two attempts: after the first SQLiteException the database is deleted and the query runs
	 * against freshly created tables, and a second failure is rethrown.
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
		// The code is quoted into the selection as text, e.g. _id='ABC'. When no row matches, the
		// method returns 33.
		Cursor cursor = queryWithRetry("dates", new String[] { "date" }, String.format("%s='%s'", "_id", codeID));
		int date = (cursor.moveToLast() ? cursor.getInt(0) : 33);
		cursor.close();
		return date;
	}

	public void putDate(String codeID, int date) {
		// Replaces any existing row for the code inside a transaction. Bind positions 1 and 2
		// follow the dates columns _id and date.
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

	// bit stream visitors
	public void writeAll(String codeID, SystemUtils.PriceBitReader diffReader, int d, SystemUtils.BitFieldDecoder decoder, SystemUtils.BitStreamVisitor visitor) {
		// All d records are decoded before the transaction opens: for each one, decoder reads the
		// date and the visitor reads its bytes. A retry after reset therefore reinserts the same
		// buffers without rereading the stream. codeID is used as the target table name. The write
		// is tried at most twice, and a second failure is swallowed after another reset.
		int[] dates = new int[d];
		byte[][] buffers = new byte[d][];
		for (int count = 0; count < d; count++) {
			dates[count] = decoder.decode(diffReader);
			buffers[count] = diffReader.readWith(visitor);
		}
		for(int i=0; i<2; i++) {
			try {
			this.beginBatch(codeID);
			for (int count = 0; count < d; count++) {
				insertRow(dates[count], buffers[count]);
			}
			this.endBatch();
			break;
			} catch (SQLiteException e) {
				this.reset();
			}
		}
	}

	/**
	 * Relies on the insertHelper created by beginBatch. Replace semantics mean a repeated date
	 * overwrites its earlier blob.
	 */
	public void insertRow(int date, byte[] buffer) {
		insertHelper.prepareForReplace();
		insertHelper.bind(1, date);
		insertHelper.bind(2, buffer);
		insertHelper.execute();
	}

	public void beginBatch(String tableName) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.beginTransaction();
		this.insertHelper = new DatabaseUtils.InsertHelper(db, tableName);
	}

	/**
	 * SQLiteOpenHelper returns the same open database that beginBatch started the transaction on,
	 * so this commit covers every row of the batch.
	 */
	public void endBatch() {
		insertHelper.close();
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void deleteRow(String tableName, int leaveData) {
		// Deletes the row whose integer _id equals the value, which is concatenated into the where
		// clause.
		helper.getWritableDatabase().delete(tableName, "_id=" + leaveData, null);
	}

	/**
	 * Uses the application context and deletes only if the file is listed, so calling it when no
	 * database exists does nothing beyond closing the helper.
	 */
	public void reset() {
		helper.close();
		Context context = Quadetec.getAppContext();
		if (Arrays.asList(context.databaseList()).contains(name)) {
			context.deleteDatabase(name);
		}
	}

	private static class BlobStoreHelper extends SQLiteOpenHelper {

		private final String[] tableNames;

		private BlobStoreHelper(Context context, String name, String... names) {
			super(context, name, null, 2);
			tableNames = names;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// dates keys on the text code, while each content table keys on the integer date.
			db.execSQL("CREATE TABLE dates (_id TEXT PRIMARY KEY,date INTEGER);");
			for (String tableName : tableNames) {
				db.execSQL(String.format("CREATE TABLE %s (_id INTEGER PRIMARY KEY,content BLOB);", tableName));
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
