package com.quadetec.android.quadetec.data.news;

import android.database.Cursor;

/*
 * A row of the sector news table ("news"); NewsRow is the per-commodity sibling.
 */
public class SectorNewsRow
{

    private int serialNo;
    private int date;
    private int time;
    private int sectorId;
    private int sn;
    private String title;
    private String content;
    private int hadRead;

    /**
     * Reads columns by position, in the news table's column order.
     */
    public SectorNewsRow(Cursor cursor)
    {
        serialNo = cursor.getInt(0);
        date = cursor.getInt(1);
        time = cursor.getInt(2);
        sectorId = cursor.getInt(3);
        sn = cursor.getInt(4);
        title = cursor.getString(5);
        content = cursor.getString(6);
        hadRead = cursor.getInt(7);
    }

    public int getSerialNo() { return serialNo; }
    public int getDate() { return date; }
    public int getTime() { return time; }
    public int getSectorId() { return sectorId; }
    public int getSn() { return sn; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public int getHadRead() { return hadRead; }

    /** Empties the cached sector news. */
    public static void clearCache()
    {
        if (NewsCache.newsItems != null)
            NewsCache.newsItems.clear();
    }
}
