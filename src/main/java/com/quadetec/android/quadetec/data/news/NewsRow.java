/*
 * Holds one news row read from a database cursor, with static helpers that empty or prune the
 * commodity news list kept in NewsCache.
 */
package com.quadetec.android.quadetec.data.news;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/*
 * 封裝newsItem類
 * 
 */
public class NewsRow
{

    private String commodityId;
    private int serialNo;
    private int date;
    private int time;
    private int sectorId;
    private int sn;
    private String title;
    private String content;
    private int hadRead;

    public NewsRow(Cursor cursor)
    {
        // Reads by column position in the commodityNews and newsstore order, so the cursor must be
        // on a row with commodityID at index 8. A cursor over the eight-column news table does not
        // fit.
        commodityId = cursor.getString(8);
        serialNo = cursor.getInt(0);
        date = cursor.getInt(1);
        time = cursor.getInt(2);
        sectorId = cursor.getInt(3);
        sn = cursor.getInt(4);
        title = cursor.getString(5);
        content = cursor.getString(6);
        hadRead = cursor.getInt(7);

    }

    public String getCommodityId()
    {
        return commodityId;
    }

    public int getTime()
    {
        return time;
    }

    public int getSerialNo()
    {
        return serialNo;
    }

    /**
     * 清空快取中的 commodity news
     */
    public static void clearCache()
    {
        if (NewsCache.commodityItems.size() > 0)
            NewsCache.commodityItems.clear();
    }

    // 清除指定 commodity news
    /**
     * 從快取中刪除指定 commodityId 的 news
     * 
     * @param keyString
     */
    public static void removeByCommodity(String keyString)
    {
        // Matching positions are collected first, because removing entries during the for-each
        // would break the iteration.
        List<Integer> indexList = new ArrayList<Integer>();
        Integer index = 0;
        try
        {
            for (NewsRow row : NewsCache.commodityItems)
            {
                // compareTo equal to 0 means an exact, case-sensitive match.
                if (row.getCommodityId().compareTo(keyString) == 0)
                    indexList.add(index);
                index++;
            }
            // Removes from the highest position down, so earlier removals don't shift later ones:
            // matches at 1 and 3 remove 3 first, then 1. intValue() selects removal by position
            // rather than by object.
            for (int k = indexList.size() - 1; k >= 0; k--)
            {
                NewsCache.commodityItems.remove(indexList.get(k).intValue());
            }
        } catch (ConcurrentModificationException e)
        {
            // If the list changes during the scan, the exception is printed and the method
            // returns, possibly with nothing removed.
            e.printStackTrace();
        }
    }
}
