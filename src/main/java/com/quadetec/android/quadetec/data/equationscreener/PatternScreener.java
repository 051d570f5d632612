/*
 * Screens stocks for candlestick signal and pattern keys and reports a result string for each
 * stock to one static UpdateListener. startUpdate copies the caller's items and registers a
 * QuoteCache listener. Stocks that have an alert and a cached entry go into matchedStocks and have
 * daily data loaded. The other items are marked done and screened at once from cached bars. Each
 * load result that QuoteCache delivers is screened by screenStock, and once every item is done the
 * listener is detached and onFinished fires. computePatterns runs the same matching on its own
 * engine and bar list and returns the string instead of reporting it. All state is static and
 * shared between runs.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.QuoteCache.DataUpdateListener;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PatternScreener
{
	/**
	 * Entries whose quote loads belong to the current run; containsStock checks it to decide
	 * whether a QuoteCache update should be screened.
	 */
	public static List<PortfolioEntry> matchedStocks = new ArrayList<PortfolioEntry>();
	/**
	 * Guards the body of startUpdate only; screenStock is synchronized on the class object, which
	 * is a separate monitor.
	 */
	private static final Object lock = new Object();
	public static class StockItem {
		String code;
		int period;
		List<String> patterns;
		/**
		 * Set when the item has been screened or skipped; allItemsDone reads it to decide when a
		 * run is finished.
		 */
		boolean done = false;
		/**
		 * Chooses how screenStock reports: saved items are merged into the stored alert value,
		 * others get a search key built from the result.
		 */
		boolean saved = false;
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public int getPeriod() {
			return period;
		}
		public void setPeriod(int period) {
			this.period = period;
		}
		public List<String> getPatterns() {
			return patterns;
		}
		public void setPatterns(List<String> patterns) {
			// Copies the elements instead of keeping the caller's list, so later edits to that
			// list do not change the item.
			if ( this.patterns == null )
				this.patterns = new ArrayList<String>(patterns);
			else {
				this.patterns.clear();
				this.patterns.addAll(patterns);
			}
		}
		public boolean isDone() {
			return done;
		}
		public void setDone(boolean done) {
			this.done = done;
		}
		public boolean isSaved() {
			return saved;
		}
		public void setSaved(boolean saved) {
			this.saved = saved;
		}
	}
	
	/**
	 * onPatternUpdated fires once per screened stock with its key and result string, onFinished
	 * fires when every item is done, and onBusy fires when startUpdate is called during a run.
	 */
	public static interface UpdateListener {
		public void onPatternUpdated(String key, String value);
		public void onFinished();
		public void onBusy();
	}
    
    static EquationScreener snapshotEngine;
    static EquationScreener engine;
    static List<String> queuedKeys = new ArrayList<String>();
    static boolean running = false;
    static boolean afterHours = false;
    static List<PriceBar> candles;
    static List<PriceBar> snapshotCandles;
	static List<StockItem> items;
    
    // for observer
    public static UpdateListener listener;
    
	public static void setListener(UpdateListener listener) {
		PatternScreener.listener = listener;
	}
    
    public static void reset() {
        // Detaching both listeners stops further QuoteCache updates from reaching the old
        // observer.
        setListener(null);
        QuoteCache.setListener(null);
    }
    
    private static void notifyPattern(String key, String value) {
        if ( listener!=null )
            listener.onPatternUpdated(key, value);
    }
    
    private static void notifyFinished() {        
        if ( listener!=null )
            listener.onFinished();        
    }
    
    private static void notifyBusy() {
        if ( listener!=null )
            listener.onBusy();
    }
    
    public static void scheduleAlarm( Context context ) {
        
        Intent intent = new Intent( context, CandlestickAlertReciver.class);
        AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi= PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Cancels any alarm using an equivalent PendingIntent, so repeated calls leave one daily
        // alarm.
        am.cancel(pi);
        Calendar c = Calendar.getInstance();
        
        // The minute-of-day value is split into hour and minute, and the gap to a fixed target is
        // added to the local clock. For Taiwan, a value of 850 gives 14:10, so the local hour
        // gains 4 and the minute gains 20. Calendar is lenient by default, so a minute past 59
        // rolls into the next hour.
        int time = AlertScreener.getMinuteOfDay(c);
        int marketHour = time / 60;
        int marketMinute = time % 60;
        
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        
        if ( Quadetec.isTaiwanMarket()) {		    		
    		c.set(Calendar.HOUR_OF_DAY, hour + (18-marketHour) );
    		c.set(Calendar.MINUTE, minute + (30-marketMinute) );
    		c.set(Calendar.SECOND, 0);    		
    	}
    	else if ( Quadetec.isChinaMarket()) {		    		
    		c.set(Calendar.HOUR_OF_DAY, hour + (16-marketHour) );
    		c.set(Calendar.MINUTE, minute + (15-marketMinute) );
    		c.set(Calendar.SECOND, 0);    		
    	}
    	else if ( Quadetec.isUsMarket()) {		    		
    		c.set(Calendar.HOUR_OF_DAY, hour + (21-marketHour) );
    		c.set(Calendar.MINUTE, minute + (15-marketMinute) );
    		c.set(Calendar.SECOND, 0);    		
    	}
        
        long start = c.getTimeInMillis();
        
        Calendar today = Calendar.getInstance();        
        int value = today.compareTo( c );
        // A positive compareTo means the target time has already passed today, so the first firing
        // moves one day ahead; the calendar itself is not changed.
        if ( value > 0 ) {
            start += ( 24* 3600* 1000 );
        }
        
        am.setRepeating(  AlarmManager.RTC_WAKEUP, start, AlarmManager.INTERVAL_DAY, pi); 
    }

        
    public static List<String> drainQueuedKeys() {
        // Returns a snapshot and empties the queue, so each queued key is handed out once;
        // queueKey skips keys already queued.
        List<String> copy = new ArrayList<String>(queuedKeys);
        queuedKeys.clear();
        return copy;
    }
    
    public static void queueKey(String key) {
        if (!queuedKeys.contains(key))
            queuedKeys.add(key);
    }
    
    public static boolean isRunning() {
        return running;
    }
	        
    /**
     * Returns 48 keys, 24 typed then 24 custom. Indices 0 to 11 are long and 12 to 23 are short,
     * with suffix i%12; for example, typed index 13 gives "typed_short_1".
     */
    public static List<String> buildKeys() {
        
        List<String> keys = new ArrayList<String>();
        
        for ( int i=0; i< 24; i++ ) {
            keys.add(buildPatternKey(i, 0));
        }
        for ( int i=0; i< 24; i++ ) {
            keys.add(buildPatternKey(i, 1));
        }
        return keys;
    }
    
    public static void startUpdate(final Context context, final Period period, 
			List<StockItem> items, final int searchTime ) {
        
    	// The flag is read before taking the lock; a second caller gets onBusy and no screening.
    	if ( running ) {
    		notifyBusy();
    		return;
    	}
    	
    	// An empty list returns without calling onFinished.
    	if ( items.size() == 0 )
    		return;
    	
    	synchronized (lock) {
    		
    		// Recomputed on each run; screenStock reads it to decide whether to drop bars dated
    		// after searchTime.
    		afterHours = AlertScreener.isBeforeDayEnd(AlertScreener.convertTimeZone(Calendar.getInstance() ));
    		
	        running = true;
	        
	        if ( PatternScreener.items == null ) 
	        	PatternScreener.items = new ArrayList<PatternScreener.StockItem>(items);
	        else {
	        	PatternScreener.items.clear();
	        	PatternScreener.items.addAll(items);
	        }
	        
	        // Each run gets a fresh engine, which screenStock feeds with bars.
	        engine = new EquationScreener(context);
	        
	        DataUpdateListener eventListener;  
	        eventListener = new DataUpdateListener() {            
				@Override
				public void onDataUpdated(PortfolioEntry entry) {
					// Updates for stocks not loaded by this run are ignored.
					if ( containsStock(entry)) {
						
	                    // findItem also marks the item done, which must happen before allItemsDone
	                    // is checked below.
	                    StockItem si = findItem(entry.getKey());
	                    
	                    if ( si != null ) {
	                    	AlertScreener.markAlertDate(si.getCode());
	                    	screenStock(period, entry, si, searchTime);
	                    }
	                    
	                    if (allItemsDone()) {
	                        QuoteCache.setListener(null);
	                        
	                        notifyFinished();
	                        Log.d("CAM", "update finish");
	                    }
                    }
				}
	        };
	        QuoteCache.setListener(eventListener);
	        
	        String key;
	        PortfolioEntry entry;
	        
	        matchedStocks.clear();
	        
	        for (int i = 0; i < PatternScreener.items.size(); i++) {
	        	
	            key = PatternScreener.items.get(i).getCode();
	            entry = PortfolioManager.cacheBySymbol.get(key);
	            
	            // Stocks with an alert and a cached entry wait for fresh data through
	            // eventListener. Any other stock is marked done and screened now from its cached
	            // bars, or only marked done when it has no cache entry.
	            if ( AlertScreener.hasAlert(key) && entry != null ) {
	            	matchedStocks.add(entry);
	            }
	            else {
	            	PatternScreener.items.get(i).setDone(true);
	            	
	            	if ( entry != null )
	            		screenStock(period, entry, PatternScreener.items.get(i), searchTime);
	            	
	            	// True once every item's done flag is set; with no matched stocks this is
	            	// reached on the last item.
	            	if (allItemsDone()) {
                        QuoteCache.setListener(null);
                        notifyFinished();
                        Log.d("CAM", "update finish");                        
                    }
	            }
	        }
	        
	        for ( int i=0; i<matchedStocks.size(); i++ ) {
	        	
	            // Each load result reaches eventListener through QuoteCache and is screened with
	            // the caller's period.
	            QuoteCache.loadOneAt(Period.DAILY, 60, matchedStocks.get(i));
	        }
        
	        // Cleared when the loop ends, not when the loads complete, so a new run can start
	        // while earlier loads are still pending.
	        running = false;
	        
    	}
    }
     
    /**
     * Returns the first item whose code equals key and marks it done, or null if none matches; the
     * size check inside the loop guards against the list shrinking mid-scan.
     */
    private static StockItem findItem(String key) {
    	
    	StockItem si = null;
    	
    	for (int i = 0, initSize = items.size(); i < initSize; i++) {
			if ( i < items.size() && items.get(i).getCode().equals(key)) {
				Log.d("CAM", key + " : OK");
				items.get(i).setDone(true);
				si = items.get(i);
				break;
			}
		}		
    	
    	return si;
    }
    
    /**
     * Returns true for an empty list.
     */
    private static boolean allItemsDone() {
    	
    	for (int i = 0; i < items.size(); i++) {
			if ( i < items.size() && !items.get(i).isDone())
				return false;
		}
    	
    	return true;
    }
    
    public static String buildPatternKey( int typeOfSignal, int typeOfKey ) { //0: typed, 1: custom
        
        String tail = "";
        // Any typeOfKey other than 0 or 1 yields an empty string.
        switch (typeOfKey) {
            case 0:
                tail = (typeOfSignal<12 ? "typed_long_" : "typed_short_") + (typeOfSignal%12);
                break;
                
            case 1:
                tail = (typeOfSignal<12 ? "custom_long_" : "custom_short_") + (typeOfSignal%12);
                break;
            default:
                break;
        }        
        return tail;
    }
  
    private static boolean containsStock(PortfolioEntry entry){
        
        // Matches entries by getKey, not by identity.
        for( int i=0; i< matchedStocks.size(); i++ )
            if( matchedStocks.get(i).getKey().equals(entry.getKey()))
                return true;
        return false;
    }

	
	private static synchronized boolean screenStock(Period period, PortfolioEntry entry, StockItem item, int searchTime) {
            
		if (candles == null)
            candles = new ArrayList<QuoteCache.PriceBar>();
        else
            candles.clear();
		
        // Copies the bars of the requested period so trimming does not change the entry's own
        // store.
        candles.addAll(entry.dataStore.getBars(period));     
        
        boolean isRealtime = false;
        // Checked before trimming: realtime only if the last bar's date equals the entry's
        // realtime maximum. Otherwise the result is blanked below and the stock reports no match.
        if ( !candles.isEmpty() && candles.get(candles.size()-1).getDate() == entry.realtime.getMaxValue() )
            isRealtime = true;
        
        if ( afterHours && candles.size() > 0 ) {

            // After a removal, i is stepped back so the element shifted into slot i is checked
            // too.
            for ( int i=0; i<candles.size(); i++ ) {

                if ( candles.get(i).getDate() > searchTime ) {
                    candles.remove( i );
                    i--;
                }
            }
        }
        
        engine.setBars(candles);
        
        // Signals are tested at the last remaining bar; this is -1 when no bars are left.
        int index = candles.size()-1;
        String found = "";
        
        String key;
        
        for ( int p=0; p<item.getPatterns().size(); p++ ) {           
            
        	key = item.getPatterns().get(p);
        	
            boolean match = false;  
            // The suffix after the prefix is parsed as the signal number, and a non-numeric suffix
            // makes Integer.valueOf throw NumberFormatException. Keys matching none of the four
            // prefixes leave match false.
            if (key.contains("typed_long_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("typed_long_".length()));
                match = engine.matchSignal(typeOfSignal, true, index);                
            }
            else if (key.contains("typed_short_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("typed_short_".length()));
                match = engine.matchSignal(typeOfSignal, false, index);                
            }
            else if (key.contains("custom_long_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("custom_long_".length()));
                match = engine.matchPattern(typeOfSignal, true, index);                
            }
            else if (key.contains("custom_short_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("custom_short_".length()));
                match = engine.matchPattern(typeOfSignal, false, index);                
            }            
            
            Log.d("CAM", key + "-> 結果 :" + match);
            
            // Matched keys are joined with "&", for example "typed_long_3&custom_short_0".
            if ( match ) {
            	
            	if ( found.length() == 0 )
            		found += key;
            	else    
            		found += "&" + key;                
            }
        }
        
        if ( isRealtime == false )
            found = "";
        
        // Saved items have the result merged into the stored alert and reported as is; other items
        // report a search key built from the result.
        if ( item.isSaved() ) {
	        AlertScreener.mergeAlertValue(entry.getKey(), found, AlertScreener.SearchType.PATTERN, searchTime, item.getPeriod() );        
	        notifyPattern(entry.getKey(), found);
        }
        else {
        	String result = AlertScreener.buildSearchKey(entry.getKey(), found, AlertScreener.SearchType.PATTERN, searchTime, item.getPeriod() );
        	notifyPattern(entry.getKey(), result);
        }
        
        // Dropping the list makes the next call allocate a new one.
        candles = null;
        return true;
    }
	
	/* no sync */
	public static String computePatterns( Period period, PortfolioEntry entry, StockItem item, int searchTime ) {
		
		// A separate engine and bar list keep this path away from the engine and candles that
		// startUpdate runs use. No bars are trimmed by searchTime here.
		snapshotEngine = new EquationScreener(Quadetec.appContext());
		
		if ( snapshotCandles == null )
			snapshotCandles = new ArrayList<QuoteCache.PriceBar>();
		else 
			snapshotCandles.clear();
		
		snapshotCandles.addAll(entry.dataStore.getBars(period));     
        
        boolean isRealtime = false;
        if ( !snapshotCandles.isEmpty() && snapshotCandles.get(snapshotCandles.size()-1).getDate() == entry.realtime.getMaxValue() )
        	isRealtime = true;

        
        snapshotEngine.setBars(snapshotCandles, true);
        
        int index = snapshotCandles.size()-1;
        String found = "";
        
        String key;
        
        for ( int p=0; p<item.getPatterns().size(); p++ ) {           
            
        	key = item.getPatterns().get(p);
        	
            boolean match = false;  
            if (key.contains("typed_long_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("typed_long_".length()));
                match = snapshotEngine.matchSignal(typeOfSignal, true, index);                
            }
            else if (key.contains("typed_short_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("typed_short_".length()));
                match = snapshotEngine.matchSignal(typeOfSignal, false, index);                
            }
            else if (key.contains("custom_long_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("custom_long_".length()));
                match = snapshotEngine.matchPattern(typeOfSignal, true, index);                
            }
            else if (key.contains("custom_short_")) {
                
                int typeOfSignal = Integer.valueOf( key.substring("custom_short_".length()));
                match = snapshotEngine.matchPattern(typeOfSignal, false, index);                
            }            
            
            Log.d("CAM", key + "-> 結果 :" + match);
            
            if ( match ) {
            	
            	if ( found.length() == 0 )
            		found += key;
            	else    
            		found += "&" + key;                
            }
        }
        
        // As in screenStock, a result is kept only when the last bar matches the entry's realtime
        // maximum.
        if ( isRealtime == false )
            found = "";
        
        snapshotCandles.clear();
        snapshotCandles = null;
        
        // The string is returned to the caller; nothing is stored and no listener is notified.
        return found;
    }
    
    public static void setStocks(final Context context, final Period period, List<StockItem> items, int searchTime ) {        
        
    	// Refills matchedStocks with the cache entries for each item's code, in item order,
    	// replacing any previous contents.
    	matchedStocks.clear();
    	
    	for (int i = 0, initSize = items.size(); i < initSize; i++) {
			String key = items.get(i).getCode();
            PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(key);
            matchedStocks.add(entry);
		}
    }
 
}
