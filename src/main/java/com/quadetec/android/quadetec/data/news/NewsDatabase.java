/*
 * Wraps the SQLite file newsData.db behind query and write methods that take the table name as a
 * parameter. The read methods open the database through the private helper and return cursors
 * sorted newest first, which the caller has to close; most of them also sort by time within a
 * date. insert wraps one row in its own transaction through beginInsert and endInsert, while
 * update, delete and execUpdate run directly. The helper creates four tables whose column order
 * NewsRow reads by index.
 */
package com.quadetec.android.quadetec.data.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDatabase
{

    /**
     * Shared by every method. getReadableDatabase and getWritableDatabase create or upgrade the
     * tables on first use.
     */
    private NewsDbHelper dbHelper;

    public NewsDatabase(Context ctx)
    {
        dbHelper = new NewsDbHelper(ctx, "newsData.db");

    }

    public Cursor queryAll(String TABLE_NAME)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorted by date only, so rows with the same date come back in no defined order.
        Cursor result = db.query(TABLE_NAME, null, null, null, null, null, "date DESC");
        return result;
    }

    public Cursor queryByCommodity(String TABLE_NAME, String comdityCode)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The code is wrapped in % on both sides, so any commodityID containing it matches: code
        // 23 matches both 1234 and 230.
        Cursor result = db.query(TABLE_NAME, null, "commodityID LIKE ?", new String[] { "%" + comdityCode + "%" },
                null, null, "date DESC,time DESC");
        return result;
    }

    public Cursor queryByCommodityAndDate(String TABLE_NAME, String comdityCode, int date)
    {
        // date is an int, so concatenating it puts a plain number into the SQL.
        String where = "commodityID LIKE ? AND date=" + date;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = db.query(TABLE_NAME, null, where, new String[] { "%" + comdityCode + "%" }, null, null,
                "date DESC,time DESC");
        return result;
    }

    public Cursor queryWhere(String TABLE_NAME, String WHERE)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // WHERE is used verbatim; null returns every row.
        Cursor result = db.query(TABLE_NAME, null, WHERE, null, null, null, "date DESC,time DESC");
        return result;
    }

    public Cursor queryBySector(String TABLE_NAME, String comdityCode, int sectorSize)
    {
        String WHERE = null;
        String[] args = null;
        // A sectorSize of 1 filters by numeric sector and needs comdityCode to parse as an
        // integer, or Integer.valueOf throws NumberFormatException. A sectorSize of 0 matches
        // commodityID as a substring. Any other value leaves WHERE null and returns the whole
        // table.
        if (sectorSize == 1)
            WHERE = "sectorID=" + Integer.valueOf(comdityCode);
        else if (sectorSize == 0)
        {
            WHERE = "commodityID LIKE ?";
            args = new String[] { "%" + comdityCode + "%" };
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = db.query(TABLE_NAME, null, WHERE, args, null, null, "date DESC,time DESC");
        return result;
    }

    public Cursor queryItem(String TABLE_NAME, String objectCode, String title, int date, int time,
            int sectorSize)
    {
        String WHERE = null;
        String[] args = null;
        // Single quotes in title are doubled so the literal stays closed: O'Neil becomes
        // 'O''Neil'. The sectorSize choices match queryBySector, so any other value returns every
        // row.
        if (sectorSize == 1)
            WHERE = " ( sectorID=" + Integer.valueOf(objectCode) + " and title = '"
                    + title.replace("'", "''") + "' and date = " + date + " and time = " + time + " )";
        else if (sectorSize == 0)
        {
            WHERE = " ( commodityID LIKE ? and title = '" + title.replace("'", "''")
                    + "' and date = " + date + " and time = " + time + " )";
            args = new String[] { "%" + objectCode + "%" };
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = db.query(TABLE_NAME, null, WHERE, args, null, null, "date DESC,time DESC");
        return result;
    }

    /**
     * Prefixes LIKE wildcards and the bracket, ampersand and parenthesis characters with '/', and
     * doubles single quotes. '/' itself is doubled first, so the slashes added later are not
     * doubled again; for example 50%_a becomes 50/%/_a.
     */
    public static String escapeSql(String str)
    {
        return str.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]")
                .replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(")
                .replace(")", "/)");
    }

    /**
     * Created by beginInsert and closed by endInsert; calling endInsert before any beginInsert
     * throws NullPointerException.
     */
    private DatabaseUtils.InsertHelper insertHelper;

    public void beginInsert(String TABLE_NAME)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Opens a transaction that stays open until endInsert runs on the same connection.
        db.beginTransaction();
        insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_NAME);
    }

    public void insert(String TABLE_NAME, ContentValues values)
    {
        beginInsert(TABLE_NAME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try
        {

            // A constraint failure, such as a repeated serialNO primary key, throws SQLException.
            // It is dropped here, so the row is skipped and the transaction still commits.
            db.insertOrThrow(TABLE_NAME, null, values);

        }
        catch (SQLException e)
        {

        }

        endInsert();
    }

    public void endInsert()
    {
        this.insertHelper.close();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Always marks the transaction successful, so everything written since beginInsert is
        // kept.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void update(String TABLE_NAME, ContentValues values, String where, String[] args)
    {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_NAME, values, where, args);
    }

    public void delete(String TABLE_NAME, String WHERE)
    {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A WHERE of null deletes every row of the table.
        db.delete(TABLE_NAME, WHERE, null);
    }

    public void execUpdate(String TABLE_NAME, String assignment, String WHERE)
    {
        // All three parts go into the statement as given, so assignment and WHERE must already be
        // valid SQL with their literals quoted.
        String sql = " update " + TABLE_NAME + " set " + assignment + " where " + WHERE;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql);
    }

    private static class NewsDbHelper extends SQLiteOpenHelper
    {

        private NewsDbHelper(Context context, String fileName)
        {
            // This is version 2. Raising it runs onUpgrade, which drops news, commodityNews, newsSN
            // and newsstore along with their rows.
            super(context, fileName, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // serialNO is the primary key of each news table. news has eight columns,
            // commodityNews adds commodityID at index 8, and newsstore adds isCommon after that.
            db.execSQL(String
                    .format("CREATE TABLE %s (serialNO  INTEGER PRIMARY KEY,date INTEGER,time INTEGER,sectorID INTEGER,sn INTEGER,title TEXT,content TEXT,hadRead INTEGER);",
                            "news"));
            db.execSQL(String
                    .format("CREATE TABLE %s (serialNO  INTEGER PRIMARY KEY,date INTEGER,time INTEGER,sectorID INTEGER,sn INTEGER,title TEXT,content TEXT,hadRead INTEGER,commodityID TEXT);",
                            "commodityNews"));
            // One row per sector, keyed by sectorID.
            db.execSQL(String.format(
                    "CREATE TABLE %s (sectorID  INTEGER PRIMARY KEY,date INTEGER,latestSN INTEGER);", "newsSN"));

            db.execSQL(String
                    .format("CREATE TABLE %s (serialNO  INTEGER PRIMARY KEY,date INTEGER,time INTEGER,sectorID INTEGER,sn INTEGER,title TEXT,content TEXT,hadRead INTEGER,commodityID TEXT,isCommon Boolean );",
                            "newsstore"));

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS news");
            db.execSQL("DROP TABLE IF EXISTS commodityNews");
            db.execSQL("DROP TABLE IF EXISTS newsSN");
            db.execSQL("DROP TABLE IF EXISTS newsstore");
            // Dropping the tables and then reusing onCreate keeps the upgraded schema identical to
            // a fresh install.
            onCreate(db);
        }
    }

}
