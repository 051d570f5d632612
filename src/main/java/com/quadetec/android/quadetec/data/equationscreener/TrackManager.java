/*
 * Manages tracked commodities, keyed by sn, type and datetype, on top of TrackDatabase. It adds
 * tracks with duplicate and count limits, removes and counts them, lists them, adds a gain ratio,
 * writes updated prices back and tallies counts per datetype. Rows are read by column index in the
 * order the track table is created. listTrackDetails produces the same map keys that
 * updateTrackPrices reads, so its maps can be edited and written back. closeDatabase sets the
 * database to null, so openDatabase must run before any further call.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackManager {
	TrackDatabase trackDb;
	
	public TrackManager(Context context)
	{
		if(trackDb == null)
			trackDb = new TrackDatabase(context);
	}
	
	public void openDatabase(Context context)
	{
		if(trackDb == null)
			trackDb = new TrackDatabase(context);
	}
	
	public void closeDatabase()
	{
		if(trackDb != null)
		{
			trackDb.close();
			trackDb = null;
		}
	}
	
	/**
	 * Static, so one Period is shared by all instances; this class only stores and returns it.
	 */
	static Period sharedHandler;
	public static Period getSharedHandler() {
		return sharedHandler;
	}

	public static void setSharedHandler(Period sharedHandler) {
		TrackManager.sharedHandler = sharedHandler;
	}

	/**
	 * Returns false if the exact row (commodity, sn, type, datetype, time) already exists.
	 * Otherwise it counts that commodity's rows for the same sn, type and datetype and inserts
	 * only when fewer than 10 exist. For example, 9 existing rows gives an insert and true; 10
	 * gives false. Last, high and low start at 0.
	 */
	public boolean addTrack(String id, float cost, String date, int sn, int type, int datetype, int btoc_session){
		Cursor query;
		int qcount;
		// The commodity id and date are bound as arguments; the integer keys are concatenated into
		// the SQL.
		query =  trackDb.queryTrack(trackDb.TRACK_TABLE, "? = Commodity and " + sn + " = sn and " + type + " = type and " + datetype + " = datetype and ? = time", new String[]{ id, date });
		qcount = query.getCount();
		query.close();
		if(qcount == 0){ 
			query =  trackDb.queryTrack(trackDb.TRACK_TABLE, "? = Commodity and " + sn + " = sn and " + type + " = type and " + datetype + " = datetype", new String[]{ id });
			qcount = query.getCount();
			query.close();
			if(qcount<10){ 
				ContentValues value = new ContentValues();
		    	value.put("sn",sn);
		    	value.put("type",type);
		    	value.put("datetype",datetype);
		    	value.put("time",date);
		    	value.put("Commodity",id);
		    	value.put("Cost",cost);
		    	value.put("Last",0);        	
		    	value.put("high",0);
		    	value.put("low",0);
		    	value.put("session", btoc_session);
		    	trackDb.insertRow(trackDb.TRACK_TABLE,value);
		    	return true;
			}
			return false;
		}
    	return false;
	}
	public void removeTrack(String id, int sn, int type, int datetype, String date){
		
		trackDb.deleteWhere(trackDb.TRACK_TABLE, 
				"(? = Commodity and " + sn + " = sn and " + type + 
				" = type and " + datetype + " = datetype and ? = time)", new String[]{ id, date });
    	
	}
	
	/**
	 * Deletes every row for this sn and type, across all commodities and datetypes.
	 */
	public void removeTracks(int sn, int type){
		trackDb.deleteWhere(trackDb.TRACK_TABLE, 
				"(sn = " + sn + " and type = " + type + ")");
	}
	
	public int countTracks(int sn, int type, int datetype){
		int qcount ;
		// Counts rows whose datetype differs from the argument. For example, datetype 1 counts the
		// rows with datetype 0 and 2.
		Cursor query =  trackDb.queryTrack(trackDb.TRACK_TABLE, "sn = " + sn + " and type = " + type + " and datetype != " + datetype);
		qcount = query.getCount();
		query.close();
		
		return qcount;
	}
	
	/**
	 * A null list is returned at once without querying. Otherwise the list is cleared and refilled
	 * in place, so the caller's list is also the result.
	 */
	public List<HashMap<String,String>> loadTrackIds(int sn, int type, int datetype, List<HashMap<String,String>> fill){
    	Cursor query = null;
    	if(fill == null) return fill;
    	
    	
    	
    	query =  trackDb.queryTrack(trackDb.TRACK_TABLE, "sn = " + sn);
    	fill.clear();
    	query.moveToFirst();
    	while(query.isAfterLast() == false) {
    		// The query filters only by sn; type (index 2) and datetype (index 3) are matched
    		// here, row by row.
    		if(query.getInt(2) == type && query.getInt(3) == datetype){
    			HashMap<String, String> map = new HashMap<String, String>();
	    		map.put("Id",query.getString(5));
	    		map.put("time",query.getString(4));
	    		fill.add(map);
    		}
    		query.moveToNext();
            
    	}
    	query.close();
    	
    	
    	return fill;
    }
	/**
	 * Produces the "commodity" and "date" keys that TrackUploader.buildRequestBody reads.
	 */
	public  List<HashMap<String,String>> listTracks(int sn, int type, int datetype) {
    	Cursor query;
    	
    	query =  trackDb.queryTrack(trackDb.TRACK_TABLE, "sn = " + sn);
    	List<HashMap<String,String>> fill = new ArrayList<HashMap<String,String>>();
    	fill.clear();
    	query.moveToFirst();
    	while(query.isAfterLast() == false) {
    		if(query.getInt(2) == type && query.getInt(3) == datetype){
    			HashMap<String, String> map = new HashMap<String, String>();
	    		map.put("commodity",query.getString(5));
	    		map.put("date",query.getString(4));
		    	
	    		fill.add(map);
    		}
    		query.moveToNext();
            
    	}
    	query.close();
    	
    	
    	return fill;
    }
	
	public List<HashMap<String,String>> listTrackDetails(int sn, int type, int datetype){
    	Cursor query;
    	
    	
    	
    	query =  trackDb.queryTrack(trackDb.TRACK_TABLE, "sn = " + sn);
    	List<HashMap<String,String>> fill = new ArrayList<HashMap<String,String>>();
    	fill.clear();
    	query.moveToFirst();
    	while(query.isAfterLast() == false) {
    		if(query.getInt(2) == type && query.getInt(3) == datetype){
    			HashMap<String, String> map = new HashMap<String, String>();
    			String identCode = query.getString(5);
	    		String symbol = SystemUtils.beforeLastColon(identCode);
	    		// ident_code is the text after the symbol plus one separator character. For a
	    		// symbol of n characters it starts at index n+1 of the Commodity string.
	    		map.put("ident_code",identCode.substring(symbol.length() + 1));
	    		map.put("symbol",symbol);
	    		map.put("track_date", query.getString(4));
	    		map.put("start_close",query.getString(6));
	    		map.put("high", query.getString(8));
	    		map.put("low",query.getString(9));
	    		map.put("current",query.getString(7));
	    		float current = Float.valueOf(map.get("current")).floatValue();
	    		float start_close = Float.valueOf(map.get("start_close")).floatValue();
		    	// Gain ratio relative to the starting cost. For example, Cost 10 and Last 12 give
		    	// (12-10)/10 = 0.2. A zero or negative value on either side gives 0, so a fresh
		    	// track with Last 0 shows 0.
		    	float winprofit = (current <= 0.0f || start_close <= 0.0f) ? 0.0f:(current - start_close) / start_close;
		    	map.put("winprofit", String.valueOf(winprofit));
		    	map.put("session", String.valueOf(query.getInt(10)));
	    		fill.add(map);
    		}
    		query.moveToNext();
            
    	}
    	query.close();
    	
    	
    	return fill;
    }
	
	public void updateTrackPrices(int sn, int type, int datetype, List<HashMap<String,String>> trackDetails){
		
		for(int i=0;i< trackDetails.size();i++){
			HashMap<String, String> details = trackDetails.get(i);

			// Rebuilds the stored Commodity as symbol, colon, ident_code, the reverse of the split
			// in listTrackDetails. Together with track_date it selects a single track.
			String identCode = details.get("symbol") + ":" + details.get("ident_code");
			String where = "(Commodity = ? and sn = " + sn + " and type = " + type + " and datetype = " + datetype + " and time = ?)";
			String[] whereArgs = new String[]{ identCode, details.get("track_date") };
			ContentValues prices = new ContentValues();
			// Only Last, high and low are written; Cost and session keep their stored values.
			prices.put("Last", details.get("current"));
			prices.put("high", details.get("high"));
			prices.put("low", details.get("low"));
			trackDb.updateRow(trackDb.TRACK_TABLE, prices, where, whereArgs);

		}
		
	}
	
	/**
	 * Counts the tracks of each sn for the date types 0 to 2.
	 */
	public List<TrackStat> loadTrackStats(int[] ids, int type){
		// One TrackStat per given sn, in the order of ids.
		List<TrackStat> ds = new ArrayList<TrackStat>();
		for (int id:ids){
			// Index i holds the count for datetype i. That costs three queries per sn.
			int[] counts = new int[3];
			TrackStat ts = new TrackStat();
			for (int i=0;i<counts.length;i++){
				Cursor query = trackDb.queryTrack(trackDb.TRACK_TABLE, "( sn = " + id + " AND type = "+ type + " AND datetype = " + i + ")");
		    	counts[i] = query.getCount();
		    	query.close();
			}
			
			ts.setSn(id);
			// True when the sn is below 100.
			ts.setBelowLimit(id < 100);
			ts.setCounts(counts);
			
			ds.add(ts);
		}
		return ds;
	}
	
	/**
	 * Non-static inner class, so code outside needs a TrackManager instance to create one.
	 */
	public class TrackStat{
		int sn;
		int[] counts;
		boolean belowLimit;		
		
		public int getSn() {
			return sn;
		}
		public void setSn(int sn) {
			this.sn = sn;
		}
		public int[] getCounts() {
			return counts;
		}
		public void setCounts(int[] counts) {
			this.counts = counts;
		}
		public boolean isBelowLimit() {
			return belowLimit;
		}
		public void setBelowLimit(boolean belowLimit) {
			this.belowLimit = belowLimit;
		}
	}
}
