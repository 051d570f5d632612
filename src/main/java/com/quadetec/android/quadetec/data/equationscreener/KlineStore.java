/*
 * Wraps a KlineDatabase to look up search rows by ksn, date and session, and to load and save
 * lists of eq_paser.resultitem; it also maps pattern indices to string and drawable resources and
 * to rows of the EquationScreenerCriteria pattern tables. The constructor creates the database,
 * and each query method then builds a filter string, asks query2 for a cursor, reads columns by
 * position and closes the cursor before returning. The cursor sits in a static field, so all
 * instances share it and each query replaces the one before. Two index ranges recur: 0 to 11 and
 * 100 to 111.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.Context;
import android.database.Cursor;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.util.ArrayList;
import java.util.List;

public class KlineStore {
	KlineDatabase database;
	/**
	 * Static, so one cursor slot is shared by every KlineStore; it only holds the latest query's
	 * cursor, which is closed before that method returns.
	 */
	static Cursor cursor;
	List<Object> items = new ArrayList<Object>();
	public int period = 20+1;

	public KlineStore(Context c) {
		initDatabase(c);
	}

	/**
	 * Creates the database only when none exists, so calling this again keeps the first instance;
	 * the constructor calls it, so database is set before any query runs.
	 */
	public void initDatabase(Context context) {
		if (database == null) {
			database = new KlineDatabase(context);
		}
	}

    /**
     * Returns twelve strings in either case: more_1 to more_12 when istw is true, otherwise zero_1
     * to zero_12. Array position i matches getLabelStringId(i) in the first case and
     * getLabelStringId(100 + i) in the second.
     */
    public static  String[] getLabels(Context c,boolean istw) {

        if (istw) {
            return new String[]{
                    c.getResources().getString(StringRes.more_1),
                    c.getResources().getString(StringRes.more_2),
                    c.getResources().getString(StringRes.more_3),
                    c.getResources().getString(StringRes.more_4),
                    c.getResources().getString(StringRes.more_5),
                    c.getResources().getString(StringRes.more_6),
                    c.getResources().getString(StringRes.more_7),
                    c.getResources().getString(StringRes.more_8),
                    c.getResources().getString(StringRes.more_9),
                    c.getResources().getString(StringRes.more_10),
                    c.getResources().getString(StringRes.more_11),
                    c.getResources().getString(StringRes.more_12)
            };
        }
        else {
            return new String[]{
                    c.getResources().getString(StringRes.zero_1),
                    c.getResources().getString(StringRes.zero_2),
                    c.getResources().getString(StringRes.zero_3),
                    c.getResources().getString(StringRes.zero_4),
                    c.getResources().getString(StringRes.zero_5),
                    c.getResources().getString(StringRes.zero_6),
                    c.getResources().getString(StringRes.zero_7),
                    c.getResources().getString(StringRes.zero_8),
                    c.getResources().getString(StringRes.zero_9),
                    c.getResources().getString(StringRes.zero_10),
                    c.getResources().getString(StringRes.zero_11),
                    c.getResources().getString(StringRes.zero_12)
            };
        }
    }

    /**
     * Maps 0 to 11 onto more_1 to more_12 and 100 to 111 onto zero_1 to zero_12. For example, 3
     * gives more_4 and 105 gives zero_6, while any other index, such as 12 or 99, falls through
     * and returns -1, so callers should check for it.
     */
    public static int getLabelId(int index){
        int resid =-1;
        switch (index){
            case 0:
                resid = DrawableRes.more_1;
                break;
            case 1:
                resid = DrawableRes.more_2;
                break;
            case 2:
                resid = DrawableRes.more_3;
                break;
            case 3:
                resid = DrawableRes.more_4;
                break;
            case 4:
                resid = DrawableRes.more_5;
                break;
            case 5:
                resid = DrawableRes.more_6;
                break;
            case 6:
                resid = DrawableRes.more_7;
                break;
            case 7:
                resid = DrawableRes.more_8;
                break;
            case 8:
                resid = DrawableRes.more_9;
                break;
            case 9:
                resid = DrawableRes.more_10;
                break;
            case 10:
                resid = DrawableRes.more_11;
                break;
            case 11:
                resid = DrawableRes.more_12;
                break;

            case 100:
                resid = DrawableRes.zero_1;
                break;
            case 101:
                resid = DrawableRes.zero_2;
                break;
            case 102:
                resid = DrawableRes.zero_3;
                break;
            case 103:
                resid = DrawableRes.zero_4;
                break;
            case 104:
                resid = DrawableRes.zero_5;
                break;
            case 105:
                resid = DrawableRes.zero_6;
                break;
            case 106:
                resid = DrawableRes.zero_7;
                break;
            case 107:
                resid = DrawableRes.zero_8;
                break;
            case 108:
                resid = DrawableRes.zero_9;
                break;
            case 109:
                resid = DrawableRes.zero_10;
                break;
            case 110:
                resid = DrawableRes.zero_11;
                break;
            case 111:
                resid = DrawableRes.zero_12;
                break;

        }
        return resid;
    }
    /**
     * Same index mapping as getLabelId, but to string resources; the two switches must be kept in
     * step so that an index names the same label as text and as a drawable.
     */
    public static int getLabelStringId(int index){
		int resid =-1;
		switch (index){
			case 0:
				resid = StringRes.more_1;
				break;
			case 1:
				resid = StringRes.more_2;
				break;
			case 2:
				resid = StringRes.more_3;
				break;
			case 3:
				resid = StringRes.more_4;
				break;
			case 4:
				resid = StringRes.more_5;
				break;
			case 5:
				resid = StringRes.more_6;
				break;
			case 6:
				resid = StringRes.more_7;
				break;
			case 7:
				resid = StringRes.more_8;
				break;
			case 8:
				resid = StringRes.more_9;
				break;
			case 9:
				resid = StringRes.more_10;
				break;
			case 10:
				resid = StringRes.more_11;
				break;
			case 11:
				resid = StringRes.more_12;
				break;

			case 100:
				resid = StringRes.zero_1;
				break;
			case 101:
				resid = StringRes.zero_2;
				break;
			case 102:
				resid = StringRes.zero_3;
				break;
			case 103:
				resid = StringRes.zero_4;
				break;
			case 104:
				resid = StringRes.zero_5;
				break;
			case 105:
				resid = StringRes.zero_6;
				break;
			case 106:
				resid = StringRes.zero_7;
				break;
			case 107:
				resid = StringRes.zero_8;
				break;
			case 108:
				resid = StringRes.zero_9;
				break;
			case 109:
				resid = StringRes.zero_10;
				break;
			case 110:
				resid = StringRes.zero_11;
				break;
			case 111:
				resid = StringRes.zero_12;
				break;

		}
		return resid;
	}

	public String getTableEntry(int candlePatternIndex, int itemIndex) {
		// indices from 100 on follow the first twelve rows of the table
    	if(candlePatternIndex>=100){
    		// Shifts the upper range onto the rows after the first twelve: 100 becomes row 12 and
    		// 111 becomes row 23. Indices below 100 are used unchanged.
    		candlePatternIndex = candlePatternIndex-100+12;
    	}
        // The market check picks the table: US or China markets read CANDLE_PATTERNS_WIDE, and all
        // others read CANDLE_PATTERNS_NARROW, with the same row and column indices.
        if(Quadetec.isUsMarket() || Quadetec.isChinaMarket()){
        	return EquationScreenerCriteria.CANDLE_PATTERNS_WIDE[candlePatternIndex][itemIndex];
        }else{
        	return EquationScreenerCriteria.CANDLE_PATTERNS_NARROW[candlePatternIndex][itemIndex];
        }
        

    }
	/**
	 * Returns the int in column 5 of the first KLINESearch row matching all three keys, or -1 when
	 * no row matches.
	 */
	public int queryKlineIndex(int ksn,int search_date,int search_session){
		String filter ="ksn =  "+ksn+" and " +
        "search_date = "+search_date+
        " and search_session = "+ search_session;
		cursor = database.query2("KLINESearch",filter);
		int index  =-1;
		if(cursor.moveToFirst()){
			// Columns are read by position, so this depends on the column order of the KLINESearch
			// table; if several rows match, only the first one counts.
			index = cursor.getInt(5);
		}
        // Closed on both paths, found or not, so the cursor is released before the method returns.
        cursor.close();
		return index;
	}	
	
	/**
	 * Same lookup as queryKlineIndex, but it reads column 6 and defaults to 0 instead of -1 when
	 * no row matches.
	 */
	public int queryKlineCount(int ksn,int search_date,int search_session){
		String filter ="ksn =  "+ksn+" and " +
        "search_date = "+search_date+
        " and search_session = "+ search_session;
		cursor = database.query2("KLINESearch",filter);
		int index  =0;
		if(cursor.moveToFirst()){
			index = cursor.getInt(6);
			
		}
        cursor.close();
        return index;
	}
	
	/**
	 * Loads every KLINEDATAS row whose kdatasn, Ktype and Ksession equal the arguments and builds
	 * one resultitem per row from column 2 as a string, column 5 as a float and column 7 as an
	 * int, in cursor order.
	 */
	public List<eq_paser.resultitem> getKlineDatas(int dataname,int type,int session){
	    
		String filter ="kdatasn = "+dataname+
                       " and Ktype = "+type+
                       " and Ksession = "+session;
		
		List<eq_paser.resultitem> retvalue = new ArrayList<eq_paser.resultitem>();
		retvalue.clear();
		
		cursor =  database.query2("KLINEDATAS",filter);
		cursor.moveToFirst();
		
		
		// On an empty result the cursor reports after-last at once, so the loop body is skipped
		// and an empty list is returned.
		while (!cursor.isAfterLast()) {
			
            	 
            	  retvalue.add(new eq_paser.resultitem(cursor.getString(2),cursor.getFloat(5),cursor.getInt(7)));
                  cursor.moveToNext();
             }
             cursor.close();
		 
	    
	     return retvalue;
	}

    public void release() {

    }

    /**
     * Returns the string in column 4 of the first row whose columns 1, 2 and 3 equal ksn,
     * search_date and search_session, or the empty string when none does.
     */
    public String findKlineText(int ksn,int search_date,int search_session){
		String filter="ksn =  "+ksn+" and " +
			 
                     "search_date = "+search_date+
                     " and search_session = "+ search_session;
		cursor = database.query2("KLINESearch",filter);
		String value = "";
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
            
          
             // Re-checks the key columns against the arguments even though the filter already
             // selects on them; the first row that passes ends the loop through the break.
             if(cursor.getInt(1)==ksn &&
            		 cursor.getInt(2)==search_date && 
            		 cursor.getInt(3)== search_session){
            	 value = cursor.getString(4);
            	 break;
             }
             cursor.moveToNext();
        }
        cursor.close();
        
        return value;
        
    }
	/**
	 * Passes the key triple and the list straight to the database's replaceKlineData; this class
	 * adds no checks of its own.
	 */
	public void saveKlineDatas(int ksn,int date,int session,List<eq_paser.resultitem> datas){
		database.replaceKlineData(ksn,date,session,datas);
	}
	/**
	 * Forwards the search text, siteNum and index to the database's saveSearch under the same ksn,
	 * date and session keys that the query methods above filter on.
	 */
	public void saveKlineSearch(int ksn,int date,int session,String value,int siteNum,int index){
	    database.saveSearch(ksn,date,session,value,siteNum,index);
	}

}
