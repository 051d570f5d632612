/*
 * Keeps per-symbol notification settings for the current portfolio in static lists and a map keyed
 * by commodity id, and saves them to a condition table and to shared preferences. reloadAll or
 * reloadFiltered rebuild watchItems and itemsByCode from the portfolio and insert blank rows for
 * symbols that lack one. loadFromDatabase then copies the stored long and short columns onto those
 * items, reads the alert flag string and calls rebuildAlertList, which fills alertItems in
 * portfolio order. saveConditions writes edited values for the keys in dirtyKeys,
 * saveAlertSettings writes alertFlags, and the static saveMode picks which of the two runs on
 * pause or in saveAndHide. Condition-table queries take a shared read lock, and the updates and
 * inserts in saveConditions and the reload methods take its write side.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.alert.AlertStore;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.quadetec.ui.util.OrientationHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Activity whose instance methods save settings on pause or in saveAndHide, store ringtone picker
 * results and toggle a sound flag from the menu. Nearly all of its data is held in static fields,
 * so it outlives any one instance of the screen.
 */
public class WiselyNotifySetting extends ParentActivity {

	/**
	 * Set by saveAndHide; saveAlertSettings opens its shared preferences through this field.
	 */
	Context context;

	/**
	 * May be null, so each use checks it first. It loses focus before saving in saveAndHide, is
	 * made non-focusable on pause, and is given focus when the selection listener reports position
	 * 1.
	 */
	public EditText searchField;
	
	boolean ready=true;
	
	boolean dirty;
	/**
	 * Compared with the static saveMode: modeFocus saves the edited condition values, modeSave
	 * saves the alert flag string, and modeRingtone lets onActivityResult store a picked ringtone.
	 */
	final int modeFocus = 1;
	final int modeSave = 2;
	final int modeRefresh = 3;
	final int modeRingtone = 4;
	
	/**
	 * Used only to pass the stored time range in saveAndHide; the running notification service is
	 * started separately by startNotify.
	 */
	WiselyNotifyService notifyService = new WiselyNotifyService();
	WiselyNotifyDb conditionDb = new WiselyNotifyDb(Quadetec.appContext(), "db_UpdateWiselyNotifySettingValueTable");
	PaintAnalysisDb db = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");

	static ArrayList<Object> pendingItems = new ArrayList<Object>();
	static List<String> pendingKeys = new ArrayList<String>();
	
	/**
	 * Set by loadFromDatabase to the number of alerts that AlertStore returns.
	 */
	static int watchlistSize;

	/**
	 * One NotifySetting per symbol of the current portfolio, rebuilt by reloadAll and
	 * reloadFiltered. The synchronized wrapper makes single calls atomic, while loops and
	 * multi-step changes hold the list's own monitor.
	 */
	public static List<com.quadetec.android.quadetec.ui.watchlist.NotifySetting> watchItems =
			Collections.synchronizedList(new ArrayList<com.quadetec.android.quadetec.ui.watchlist.NotifySetting>());

	/**
	 * Settings of the selected portfolio's symbols in that portfolio's order, rebuilt by
	 * rebuildAlertList and reordered by sortAlertItems.
	 */
	public static List<com.quadetec.android.quadetec.ui.watchlist.NotifySetting> alertItems =
			Collections.synchronizedList(new ArrayList<com.quadetec.android.quadetec.ui.watchlist.NotifySetting>());
	
	
	/**
	 * Maps a commodity id to the same NotifySetting object held in watchItems, so a change made
	 * through the map is seen through both lists.
	 */
	public static Map<String, com.quadetec.android.quadetec.ui.watchlist.NotifySetting> itemsByCode = 
			Collections.synchronizedMap(new HashMap<String, com.quadetec.android.quadetec.ui.watchlist.NotifySetting>());
	/**
	 * Thirty switches saved as a 30-character string of 0 and 1. Entries stay null until
	 * loadFromDatabase fills them, and saveAlertSettings unboxes each one, so a null entry there
	 * throws NullPointerException.
	 */
	public static Boolean[] alertFlags = new Boolean[30];

	/**
	 * A single static lock used by every instance: condition-table queries take the read side, and
	 * updates and inserts in saveConditions and the reload methods take the write side. Both sides
	 * are reentrant, so loadFromDatabase can take the read lock again while it already holds it.
	 */
	private static final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock readLock = rwl.readLock();
    private static final Lock writeLock = rwl.writeLock();
	
	/**
	 * Set only by startNotify and stopNotify in this class.
	 */
	static boolean serviceRunning;
	/**
	 * Commodity ids whose long gain, stop and unusual values still need writing; saveConditions
	 * works through this list.
	 */
	public static List<String> dirtyKeys = new ArrayList<String>();

    public static boolean refreshing = false;
	
	/**
	 * Static, so one value applies to every instance. It is set to modeFocus when the class loads
	 * and is compared with the mode constants in saveAndHide, onPause and onActivityResult.
	 */
	static int saveMode;
	
	/**
	 * Opened lazily by openDatabase and kept for the life of the process. Each user calls
	 * openDatabase first and still checks for null, because the app context may not exist yet.
	 */
	public static WatchListNotifyStore conditionTable;
	/**
	 * The long and short cursors are used only inside loadFromDatabase, which reassigns them on
	 * each call.
	 */
	private static Cursor shortCursor;
	private static Cursor longCursor;
	private static Cursor lastCursor;
	
	/**
	 * Holds each new NotifySetting while getActionType and the reload methods build it; it is set
	 * back to null after each item.
	 */
	static com.quadetec.android.quadetec.ui.watchlist.NotifySetting currentItem;
	
	static int counter;
	static {
        saveMode = 1;
		currentItem=null;
		counter=0;
		serviceRunning=false;
		openDatabase(Quadetec.appContext());
	}
	
	String lastCode = null;
	
	/**
	 * Creates conditionTable only on the first call with a non-null context. Later calls, and
	 * calls with null, do nothing, so it is cheap to call before each access.
	 */
	static void openDatabase(Context context)	{
		if((context!=null)&&(conditionTable==null))	{
			conditionTable = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
		}
	}
	
	List<Object> tempItems = new ArrayList<Object>();
	boolean loaded = false;
	
	/**
	 * Only forwards to the parent; no layout or listeners are set here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
	}

	/**
	 * Stores the given context and runs the save that matches saveMode. It then hides the soft
	 * keyboard if the activity has a focused view, and passes a stored time range to
	 * notifyService. A non-null context must be an Activity, because it is cast to call
	 * getCurrentFocus.
	 */
	public void saveAndHide(Context context)	{
		this.context = context;
		if(saveMode == modeSave)	{
			saveAlertSettings();	
		} else 
		if(saveMode == modeFocus)	{
			if(searchField!=null)
				searchField.clearFocus();
			saveConditions();
		}
		// getCurrentFocus is checked first because hideSoftInputFromWindow needs the window token
		// of a focused view.
		if(context!=null)	{
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(imm!=null)	{
            	if(((Activity)context).getCurrentFocus()!=null)
            		imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } 
		}
			
		// Falls back to the application context when no context was given, so the time range can
		// still be read.
		SharedPreferences preferenceManagerData = 
	    		(context!=null ? context : Quadetec.appContext()).getSharedPreferences("AlertTrade", MODE_PRIVATE);
		
		// 6 is the default returned when no value is stored, and the service is called only when
		// the stored value differs from it. For example, a stored 3 calls setTimeRange(3), while a
		// stored 6 or no value at all leaves the service untouched.
		int timeRange = preferenceManagerData.getInt("Time_Range",6);
		if(timeRange!=6)
			notifyService.setTimeRange(timeRange);
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(saveMode == modeRingtone)	{
			if (data != null) {
	            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	            RingtoneManager manager = new RingtoneManager(this);
	            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
	            int pos = manager.getRingtonePosition(uri);
	            SharedPreferences.Editor editor; 
	    		editor = getSharedPreferences("AlertTrade", MODE_PRIVATE).edit(); 
	    		manager.getRingtone(pos);
	    		// The picker returns a null URI when silent is chosen; it is stored as the empty
	    		// string so the key still gets a value.
	    		if(uri==null)	{
	    			uri = Uri.parse("");
	    		}
	            switch(requestCode) {
					case 100:
	    				editor.putString("Ring1", uri.toString());
	    				break;
	    			case 101:
	    				editor.putString("Ring2", uri.toString());
	    				break;
	    			case 102:
	    				editor.putString("Ring3", uri.toString());
	    				break;
	            }
	            // commit writes synchronously, so the value is on disk before the method returns.
	            editor.commit();		
	            
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshWatchList();
		loaded = false;
		refreshing = false;
	}
    
	/**
	 * Builds a 30-character string from alertFlags and commits it under AlertSetting in the
	 * AlertNotifySetting preferences. For example, if only alertFlags[0] is true, the string is 29
	 * zeros followed by a single 1.
	 */
	public void saveAlertSettings()	{
		SharedPreferences.Editor editor; 
		editor = context.getSharedPreferences("AlertNotifySetting", MODE_PRIVATE).edit(); 
		// Flags are stored highest index first
		String temp="";
		for(int i=30-1;i>=0;i--)	{
			if(alertFlags[i]==true)
				temp+="1";
			else 
				temp+="0";
		}
		editor.putString("AlertSetting", temp);
		editor.commit();
	}

	/**
	 * For each key in dirtyKeys, writes the item's long gain, stop and unusual values into its
	 * WatchListNotifyCondition row, updating under the write lock. Holding the alertItems monitor
	 * blocks that synchronized list's own methods on other threads while the loop runs.
	 */
	public void saveConditions() {
		String key;
		synchronized (alertItems) {
		// A key whose setting is missing is skipped. dirtyKeys is cleared once the loop ends.
		for (int i=0; i<dirtyKeys.size(); i++) {
			key = dirtyKeys.get(i);
			com.quadetec.android.quadetec.ui.watchlist.NotifySetting item = itemsByCode.get(key);
			if(item == null)
				continue;

            Cursor lastCursor = null;
			readLock.lock();
			try	{
				// openDatabase is called again inside the lock because conditionTable can still be
				// null if the app context was missing at class load.
				openDatabase(Quadetec.appContext());
				if(conditionTable != null) {
                    lastCursor = conditionTable.queryByCommodity("WatchListNotifyCondition", item.getCommodityId());
                }
			} finally	{
				readLock.unlock();
			}
			if(lastCursor!=null)
				lastCursor.moveToFirst();
			// Only these three long-side columns are written here; the row's other columns keep
			// their stored values.
			ContentValues values = new ContentValues();
			   values.put("_gainValue", item.getLongGain());
			   values.put("_stopValue", item.getLongStop());
		       values.put("_unusualValue", item.getLongUnusual());
		       
		    // The write lock waits until no thread holds the read lock, so this update cannot
		    // overlap a query that takes the read lock.
		    writeLock.lock();
		    try	{
		    	 if(conditionTable!=null) {
					 conditionTable.updateByCommodity("WatchListNotifyCondition", values, item.getCommodityId());
				 }
		    } finally {
				writeLock.unlock();
			}
	       if(lastCursor!=null)
	    	   lastCursor.close();
		  }
	      dirtyKeys.clear();
	      return;
		}
	}

    /**
     * Saves the same way as saveAndHide when the screen leaves the foreground. It makes the search
     * field non-focusable instead of clearing its focus, and it neither hides the keyboard nor
     * passes on the time range.
     */
    @Override
	protected void onPause() {
		super.onPause();
		if(saveMode == modeSave)	{
		saveAlertSettings();
		} else 
		if(saveMode == modeFocus)	{
			if(searchField!=null)
				searchField.setFocusable(false);
			saveConditions();
		}
	}
	
    /**
     * Only reapplies the screen orientation through OrientationHelper; it does not reload any
     * list.
     */
    public void refreshWatchList(){
		new OrientationHelper.OrientationLocker(this).applyOrientation();
    }
    
	/**
	 * Uses startForegroundService, which on newer Android versions requires the started service to
	 * call startForeground shortly after it starts.
	 */
	public static void startNotify(){
		    serviceRunning = true;
	        Intent intent = new Intent(Quadetec.appContext(), com.quadetec.android.quadetec.ui.watchlist.WiselyNotifyService.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ContextCompat.startForegroundService(Quadetec.appContext(), intent);
    }
	
	/**
	 * Clears the flag even when no app context exists, in which case no stop request is sent.
	 */
	public static void stopNotify(){
		serviceRunning = false;
		if(Quadetec.appContext()!=null) {
			Intent intent = new Intent(Quadetec.appContext(), com.quadetec.android.quadetec.ui.watchlist.WiselyNotifyService.class);
			Quadetec.appContext().stopService(intent);
		}
	}
	
	/**
	 * Skips symbols that have no entry in itemsByCode. For example, symbols [A, B, C] with
	 * settings only for A and C give [A, C]. It reads getSelectedPortfolio, while the reload
	 * methods read getCurrentPortfolio.
	 */
	public static void rebuildAlertList()	{
		alertItems.clear();
		for(int i=0;i<PortfolioManager.getSelectedPortfolio().symbols.size();i++)	{
        	if(itemsByCode.get(PortfolioManager.getSelectedPortfolio().symbols.get(i))!=null)
				alertItems.add(itemsByCode.get(PortfolioManager.getSelectedPortfolio().symbols.get(i)));
        }
	}
	
	/**
	 * Empties the map and watchItems but leaves alertItems and the stored rows untouched, so
	 * alertItems reflects the change only after rebuildAlertList runs.
	 */
	public static void clearAll()	{
		itemsByCode.clear();
		watchItems.clear();
	}
	
	/**
	 * Under the watchItems monitor, removes one symbol's setting from the map and the first
	 * matching entry of watchItems. It then rebuilds alertItems unless the portfolio screen is in
	 * edit mode. The stored condition row is kept, and commodityId must not be null because equals
	 * is called on it.
	 */
	public static void addToActionList(String commodityId)	{
		synchronized(watchItems)	{
			itemsByCode.remove(commodityId);
			for(int a=0;a<watchItems.size();a++)	 {
				if(commodityId.equals(watchItems.get(a).getCommodityId())) {
					watchItems.remove(a);
					break;
				}
			}
            if (PortfolioFragment.currentMode != PortfolioFragment.ViewMode.Edit) {
                rebuildAlertList();
            }
		}
	}
	
	/**
	 * Creates a setting for a symbol that has none yet. It returns early if the symbol already has
	 * one or is missing from PortfolioManager.cacheBySymbol. Otherwise it adds a reset
	 * NotifySetting to watchItems and itemsByCode, and inserts a row with empty gain, stop and
	 * unusual values.
	 */
	public static void getActionType(String commodityId)	{
		if(itemsByCode.get(commodityId)==null)	{
			com.quadetec.android.quadetec.data.cache.PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(commodityId);
			 if(entry==null)
				 return;
				currentItem = new com.quadetec.android.quadetec.ui.watchlist.NotifySetting();
				currentItem.setCommodityId(commodityId);
				currentItem.reset();
				currentItem.setPortfolioIndex(entry.getPortfolioIndex());
				// When the entry's symbol is the string US, the exchange text is shown instead of
				// the display name.
				if(entry.getSymbol().toString().compareTo("US") == 0)
					currentItem.setDisplayName(entry.getExchange().toString());
				else currentItem.setDisplayName(entry.getDisplayName().toString());
				watchItems.add(currentItem);
				itemsByCode.put(commodityId, currentItem);
				currentItem = null;
				ContentValues values = new ContentValues();
				values.put("_commodityID", commodityId);
			    values.put("_gainValue", "");
			    values.put("_stopValue", "");
			    values.put("_unusualValue", "");
			    openDatabase(Quadetec.appContext());
		        if(conditionTable!=null)
                    conditionTable.insertRow("WatchListNotifyCondition", values);
		}
	}
	
	/**
	 * Rebuilds watchItems and itemsByCode from the current portfolio's symbols. Then, if the item
	 * count is below the product maximum, it makes sure each item has a stored row. Each symbol
	 * must have a cacheBySymbol entry, because the entry is dereferenced without a null check.
	 */
	public static void reloadAll()	{
		synchronized(watchItems)	{
			watchItems.clear();
			itemsByCode.clear();
			PortfolioManager portfolioManager = PortfolioManager.getCurrentPortfolio();
			List<String> list;
			synchronized(portfolioManager.symbols)	{
				// The symbols are copied under the list's own monitor, so other threads can change
				// the portfolio list while the items are built.
				list = new ArrayList<String>(portfolioManager.symbols);
			}
			for(int i = 0; i<list.size(); i++)	{
				if(i<list.size())	{
					String commodityId=list.get(i);
					com.quadetec.android.quadetec.data.cache.PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(commodityId);
					currentItem = new com.quadetec.android.quadetec.ui.watchlist.NotifySetting();
					currentItem.setCommodityId(commodityId);
					currentItem.reset();
					currentItem.setPortfolioIndex(entry.getPortfolioIndex());
					if(entry.getSymbol().toString().compareTo("US") == 0)
						currentItem.setDisplayName(entry.getExchange().toString());
					else currentItem.setDisplayName(entry.getDisplayName().toString());
				if(currentItem!=null)	{
					watchItems.add(currentItem);	
					itemsByCode.put(commodityId, currentItem);
					}
				}
				currentItem=null;
			}
			// At or above the maximum item count the row check is skipped, so no rows are inserted
			// here.
			if(watchItems.size()<ProductConfig.getInstance().getMaxPortfolioItems())	{
			for(com.quadetec.android.quadetec.ui.watchlist.NotifySetting item:watchItems)	{
				Cursor lastCursor = null;
				readLock.lock();
				try	{
					openDatabase(Quadetec.appContext());
					if(conditionTable != null) {
						lastCursor = conditionTable.queryByCommodity("WatchListNotifyCondition", item.getCommodityId());
                    }
				} finally	{
					readLock.unlock();
				}
				// A null cursor ends the whole method, leaving the remaining items unchecked.
				if(lastCursor==null)
					return;
				// An empty result means no row exists yet, so one with empty values is inserted
				// under the write lock. An SQLException is printed and the loop moves on.
				if(lastCursor.getCount()==0)	{
				try	{
				ContentValues values = new ContentValues();
					values.put("_commodityID", item.getCommodityId());
		            values.put("_gainValue", "");
		            values.put("_stopValue", "");
		            values.put("_unusualValue", "");
		         writeLock.lock();
			  try	{
		            openDatabase(Quadetec.appContext());
			        if(conditionTable!=null)
                        conditionTable.insertRow("WatchListNotifyCondition", values);
			  }finally {
					writeLock.unlock();
}
				}catch (SQLException e) {e.printStackTrace();}
	      }
		 // Each cursor is closed after its item, whether or not a row was inserted.
		 lastCursor.close();
	   }
	  } 
	}
	}
	
	/**
	 * Works like reloadAll, except that the symbols are copied without holding the portfolio
	 * list's monitor. The row check also runs whatever the item count when the app's
	 * isPatternTraderFamily check is true.
	 */
	public static void reloadFiltered()	{
		synchronized(watchItems)	{
			watchItems.clear();
			itemsByCode.clear();
			PortfolioManager portfolioManager = PortfolioManager.getCurrentPortfolio();
			List<String> list = new ArrayList<String>(portfolioManager.symbols);
			for(int i = 0; i<list.size(); i++)	{
				if(i<list.size())	{
					String commodityId=list.get(i);
					com.quadetec.android.quadetec.data.cache.PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(commodityId);
					currentItem = new com.quadetec.android.quadetec.ui.watchlist.NotifySetting();
					currentItem.setCommodityId(commodityId);
					currentItem.reset();
					currentItem.setPortfolioIndex(entry.getPortfolioIndex());
					if(entry.getSymbol().toString().compareTo("US") == 0)
						currentItem.setDisplayName(entry.getExchange().toString());
					else currentItem.setDisplayName(entry.getDisplayName().toString());
				if(currentItem!=null)	{
					watchItems.add(currentItem);	
					itemsByCode.put(commodityId, currentItem);
					}
				}
				currentItem=null;
			}
			if(watchItems.size()<ProductConfig.getInstance().getMaxPortfolioItems() || Quadetec.isPatternTraderFamily())	{
			for(com.quadetec.android.quadetec.ui.watchlist.NotifySetting item:watchItems)	{
				Cursor lastCursor = null;
				readLock.lock();
				try	{
					openDatabase(Quadetec.appContext());
					if(conditionTable != null) {
						lastCursor = conditionTable.queryByCommodity("WatchListNotifyCondition", item.getCommodityId());
                    }
				} finally	{
					readLock.unlock();
				}
				if(lastCursor==null)
					return;
				if(lastCursor.getCount()==0)	{
				try	{
				ContentValues values = new ContentValues();
					values.put("_commodityID", item.getCommodityId());
		            values.put("_gainValue", "");
		            values.put("_stopValue", "");
		            values.put("_unusualValue", "");
		         writeLock.lock();
			  try	{
		            openDatabase(Quadetec.appContext());
			        if(conditionTable!=null)
                        conditionTable.insertRow("WatchListNotifyCondition", values);
			  }finally {
					writeLock.unlock();
		}
				}catch (SQLException e) {e.printStackTrace();}
	      }
		 lastCursor.close();
	   }
	  }
	 }	
	}
	
    public static void sortAlertItems()	{
    	sortSafely(true);
	}
	
	/**
	 * The comparator reads live prices, so its answers can change during a sort, and the sort may
	 * then throw IllegalArgumentException. The sort is retried once; after a second failure the
	 * list keeps whatever order it has.
	 */
	private static void sortSafely(boolean tryAgain)	{
		try {
			sortWithComparator();
		}
		catch (IllegalArgumentException ex)	{
			if (tryAgain)
				sortSafely(false);
			// No further attempts
		}
	}
	
	private static void sortWithComparator()	{

		Collections.sort(alertItems, new Comparator() {
			public int compare(Object o1, Object o2)	{
				com.quadetec.android.quadetec.ui.watchlist.NotifySetting w1, w2;
				w1 = (com.quadetec.android.quadetec.ui.watchlist.NotifySetting) o1;
				w2 = (com.quadetec.android.quadetec.ui.watchlist.NotifySetting) o2;
				return compareAlerts(w1, w2);
			}

			// An alert counts as triggered when it has any conditions, or a non-empty long gain at
			// or below the latest close, or a non-empty long stop above the close, or a non-empty
			// unusual value at or below the deal count. Gain and stop count only while the close
			// is not zero. For example, gain "10.5" with a close of 11 triggers, while stop "9"
			// with a close of 0 does not.
			public int compareAlerts(com.quadetec.android.quadetec.ui.watchlist.NotifySetting alert1, com.quadetec.android.quadetec.ui.watchlist.NotifySetting alert2)	{
				boolean status1, status2;
				
				if ((alert1 != null) && (alert2 != null))	{
					int rank1, rank2;
					rank1 = alert1.getRank();
					rank2 = alert2.getRank();

					com.quadetec.android.quadetec.data.cache.PortfolioEntry item1 = PortfolioManager.cacheBySymbol.get(alert1.getCommodityId());
					com.quadetec.android.quadetec.data.cache.PortfolioEntry item2 = PortfolioManager.cacheBySymbol.get(alert2.getCommodityId());
					
					// Each item's cacheBySymbol entry and realtime data are read without null
					// checks. Values are parsed with Float.valueOf, so a non-numeric stored value
					// throws NumberFormatException out of the sort.
					status1 = ((!alert1.getLongGain().equals("") && Float.valueOf(alert1.getLongGain())<= item1.realtime.getClosePrice() && item1.realtime.getClosePrice()!=0)
							|| alert1.getConditions().size() > 0 || (!alert1.getLongStop().equals("") && Float.valueOf(alert1.getLongStop())> item1.realtime.getClosePrice()&& item1.realtime.getClosePrice()!=0)
							|| (!alert1.getLongUnusual().equals("") && Float.valueOf(alert1.getLongUnusual())<= item1.realtime.getDealCount()));

					// status2 applies the same four tests to the second alert in a different
					// order.
					status2 = ((alert2.getConditions().size() > 0 || (!alert2.getLongGain().equals("") && Float.valueOf(alert2.getLongGain())<= item2.realtime.getClosePrice() && item2.realtime.getClosePrice()!=0)
							|| (!alert2.getLongStop().equals("") && Float.valueOf(alert2.getLongStop())> item2.realtime.getClosePrice() && item2.realtime.getClosePrice()!=0)
							|| !alert2.getLongUnusual().equals("") && Float.valueOf(alert2.getLongUnusual())<= item2.realtime.getDealCount()));

		// Triggered items come first
					  if (status1 && !status2)	{
						return -1;
				 }


                    if (!status1 && status2) {
                        return 1;
                    }

                    // When neither alert is triggered they compare equal and keep their relative
                    // order, because Collections.sort is stable.
                    if (!status1 || !status2)	{
						return 0;
					}
		
			// If both are triggered, order by rank descending

					if (rank1<rank2) {
						return 1;
					} else if	(rank1>rank2) {
						return -1;
		        }
			}	else {	
						// Null entries sort after non-null ones.
						if ((alert1 == null) && (alert2 != null))	{
							return 1;
						}
						if ((alert1 != null) && (alert2 == null)) {
							return -1;
					    }
				       }
				
				return 0;
			}
		});
	}
	
	/**
	 * Copies stored long and short settings onto the items already in itemsByCode, so reloadAll or
	 * reloadFiltered must have built them first; rows for unknown codes are ignored. In
	 * trading-system mode without the trend product, only target in, target out and manual are
	 * applied. Otherwise gain, stop, manual out and the profit and loss percents are applied too,
	 * plus the pain and trend columns for the trend product. It then loads alertFlags and rebuilds
	 * alertItems.
	 */
	public static void loadFromDatabase(Context context)	{
		watchlistSize = AlertStore.getAlerts().size();
		readLock.lock();
		try	{
			if(Quadetec.isTradingSystemMode()&&!Quadetec.isTrendProduct()) {
				try		{
					readLock.lock();
					openDatabase(Quadetec.appContext());
					if(conditionTable != null) {
                        longCursor = conditionTable.queryTable("WatchListNotifyCondition_long");
                    }
				}	catch(NullPointerException e)	{
					conditionTable.closeDatabase();
				
				} finally 	{
					readLock.unlock();
				}
				try		{
                    readLock.lock();
					openDatabase(Quadetec.appContext());
					if(conditionTable != null) {
                        shortCursor = conditionTable.queryTable("WatchListNotifyCondition_short");
                    }
				}	catch(NullPointerException e)	{
					conditionTable.closeDatabase();
				
				} finally 	{
					readLock.unlock();
				}
			} else{
				try		{
					readLock.lock();
					openDatabase(Quadetec.appContext());
					if(conditionTable != null) {
                        longCursor = conditionTable.queryTable("WatchListNotifyCondition_long");
                    }
				}	catch(NullPointerException e)	{
					conditionTable.closeDatabase();
				
				} finally 	{
					readLock.unlock();
				}
				try		{
                    readLock.lock();
					openDatabase(Quadetec.appContext());
					if(conditionTable != null) {
                        shortCursor = conditionTable.queryTable("WatchListNotifyCondition_short");
                    }
				}	catch(NullPointerException e)	{
					conditionTable.closeDatabase();
				
				} finally 	{
					readLock.unlock();
				}
			}
			// Items are updated under the watchItems monitor, which the reload methods also hold,
			// so a reload cannot replace the items partway through.
			synchronized (watchItems) {
				if(Quadetec.isTradingSystemMode()&&!Quadetec.isTrendProduct()) {
				// Each cursor is walked from its first row until isAfterLast and then closed; an
				// empty cursor skips the loop.
				if (longCursor != null) {
						longCursor.moveToFirst();
					   longCursor.moveToFirst();

						while (longCursor.isAfterLast() == false) {
					String code = longCursor.getString(longCursor
					       	.getColumnIndex("_commodityID"));
					String longGain = longCursor.getString(longCursor
									.getColumnIndex("_gainValue"));
					String longStop = longCursor.getString(longCursor
									.getColumnIndex("_stopValue"));
					String longTargetIn = longCursor.getString(longCursor
							.getColumnIndex("_target_in"));
					String longTargetOut = longCursor.getString(longCursor
							.getColumnIndex("_target_out"));
					String longManual = longCursor.getString(longCursor
							.getColumnIndex("_manual"));
					NotifySetting item = itemsByCode.get(code); 
							if(item!=null)	{
								item.setLongTargetIn(longTargetIn);
								item.setLongTargetOut(longTargetOut);
								item.setLongManual(longManual);
							}
						longCursor.moveToNext();
					}
				longCursor.close();
			}
				if (shortCursor != null) {
					shortCursor.moveToFirst();
				   shortCursor.moveToFirst();

					while (shortCursor.isAfterLast() == false) {
				String code = shortCursor.getString(shortCursor
				       	.getColumnIndex("_commodityID"));
				String shortGain = shortCursor.getString(shortCursor
								.getColumnIndex("_gainValue"));
				String shortStop = shortCursor.getString(shortCursor
								.getColumnIndex("_stopValue"));
				String shortTargetIn = shortCursor.getString(shortCursor
						.getColumnIndex("_target_in"));
				String shortTargetOut = shortCursor.getString(shortCursor
						.getColumnIndex("_target_out"));
				String shortManual = shortCursor.getString(shortCursor
						.getColumnIndex("_manual"));
				NotifySetting item = itemsByCode.get(code);
					if(item!=null)	{
								item.setShortTargetIn(shortTargetIn);
								item.setShortTargetOut(shortTargetOut);
								item.setShortManual(shortManual);
							}
						shortCursor.moveToNext();
					}
				shortCursor.close();
				}	
				} else {
				
			if (longCursor != null) {
				longCursor.moveToFirst();
			   longCursor.moveToFirst();

				while (longCursor.isAfterLast() == false) {
			String code = longCursor.getString(longCursor
			       	.getColumnIndex("_commodityID"));
			String longGain = longCursor.getString(longCursor
							.getColumnIndex("_gainValue"));
			String longStop = longCursor.getString(longCursor
							.getColumnIndex("_stopValue"));
			String longTargetIn = longCursor.getString(longCursor
					.getColumnIndex("_target_in"));
			String longTargetOut = longCursor.getString(longCursor
					.getColumnIndex("_target_out"));
			String longManual = longCursor.getString(longCursor
					.getColumnIndex("_manual"));
			String longManualOut = longCursor.getString(longCursor
					.getColumnIndex("_manual_out"));
			int longPeakOverBullish = 0;
			int	longDipUnderBearish = 0;
			int	longUpTrend = 0;
			int	longDownTrend  = 0;
			String longPainGain = null;
			String longPainStop = null;
			String longPainYesterdayGain = null;
			String longPainYesterdayStop = null;
			String longPainBullish = null;
			String longPainBearish = null;
			int longPainActionPosition = -1;
			// The pain and trend columns are read only for the trend product; otherwise they keep
			// their defaults of null, 0 and -1.
			if(Quadetec.isTrendProduct())	{
				longPainGain = longCursor.getString(longCursor
						.getColumnIndex("_pain_gain"));
				longPainStop = longCursor.getString(longCursor
						.getColumnIndex("_pain_stop"));
				longPainYesterdayGain = longCursor.getString(longCursor
						.getColumnIndex("_pain_yesterday_gain"));
				longPainYesterdayStop = longCursor.getString(longCursor
						.getColumnIndex("_pain_yesterday_stop"));
				longPainBullish = longCursor.getString(longCursor
						.getColumnIndex("_pain_bullish"));
				longPainBearish = longCursor.getString(longCursor
						.getColumnIndex("_pain_bearish"));
				longPeakOverBullish = longCursor.getInt(longCursor
						.getColumnIndex("_peak_over_bullish_1"));
				longDipUnderBearish = longCursor.getInt(longCursor
						.getColumnIndex("_dip_under_bearish_1"));
				longUpTrend = longCursor.getInt(longCursor
						.getColumnIndex("_up_trend"));
				longDownTrend  = longCursor.getInt(longCursor
						.getColumnIndex("_down_trend"));
				longPainActionPosition = longCursor.getInt(longCursor
						.getColumnIndex("_pain_action_position"));
				}
				NotifySetting item = itemsByCode.get(code); 
						if(item!=null)	{
							item.setLongGain(longGain);
							item.setLongStop(longStop);
							item.setLongTargetIn(longTargetIn);
							item.setLongTargetOut(longTargetOut);
							item.setLongManual(longManual);
							item.setLongManualOut(longManualOut);
							// the plan's take-profit and stop-loss percents, which the trade entry's targets use
							item.setLongAtProfit(longCursor.getString(longCursor.getColumnIndex("_at_profit")));
							item.setLongAtLoss(longCursor.getString(longCursor.getColumnIndex("_at_loss")));
                            if(Quadetec.isTrendProduct())	{
								item.setLongPainGain(longPainGain);
								item.setLongPainStop(longPainStop);
								item.setLongPainYesterdayGain(longPainYesterdayGain);
								item.setLongPainYesterdayStop(longPainYesterdayStop);
								item.setLongPainBearish(longPainBearish);
								item.setLongPainBullish(longPainBullish);
								// Integer columns become booleans by testing for greater than
								// zero: 1 gives true, while 0 or a negative value gives false.
								item.setLongPeakOverBullish(longPeakOverBullish>0);
								item.setLongDipUnderBearish(longDipUnderBearish>0);
								item.setLongUpTrend(longUpTrend>0);
								item.setLongDownTrend(longDownTrend>0);
								item.setLongPainActionPosition(longPainActionPosition);
							}
						}
					longCursor.moveToNext();
				}
			longCursor.close();
		}
			if (shortCursor != null) {
				shortCursor.moveToFirst();
			   shortCursor.moveToFirst();

				while (shortCursor.isAfterLast() == false) {
			String code = shortCursor.getString(shortCursor
			       	.getColumnIndex("_commodityID"));
			String shortGain = shortCursor.getString(shortCursor
							.getColumnIndex("_gainValue"));
			String shortStop = shortCursor.getString(shortCursor
							.getColumnIndex("_stopValue"));
			String shortTargetIn = shortCursor.getString(shortCursor
					.getColumnIndex("_target_in"));
			String shortTargetOut = shortCursor.getString(shortCursor
					.getColumnIndex("_target_out"));
			String shortManual = shortCursor.getString(shortCursor
					.getColumnIndex("_manual"));
			String shortManualOut = shortCursor.getString(shortCursor
					.getColumnIndex("_manual_out"));
			String shortPainGain = null;
			String shortPainStop = null;
			String shortPainYesterdayGain = null;
			String shortPainYesterdayStop = null;
			String shortPainBullish = null;
			String shortPainBearish = null;
			int shortPainActionPosition = -1;
			int shortPeakOverBullish = 0;
			int	shortDipUnderBearish = 0;
			int	shortUpTrend = 0;
			int	shortDownTrend  = 0;
			if(Quadetec.isTrendProduct())	{
				shortPainGain = shortCursor.getString(shortCursor
						.getColumnIndex("_pain_gain"));
				shortPainStop = shortCursor.getString(shortCursor
						.getColumnIndex("_pain_stop"));
				shortPainYesterdayGain = shortCursor.getString(shortCursor
						.getColumnIndex("_pain_yesterday_gain"));
				shortPainYesterdayStop = shortCursor.getString(shortCursor
						.getColumnIndex("_pain_yesterday_stop"));
				shortPainBullish = shortCursor.getString(shortCursor
						.getColumnIndex("_pain_bullish"));
				shortPainBearish = shortCursor.getString(shortCursor
						.getColumnIndex("_pain_bearish"));
				shortPeakOverBullish = shortCursor.getInt(shortCursor
						.getColumnIndex("_peak_over_bullish_1"));
				shortDipUnderBearish = shortCursor.getInt(shortCursor
						.getColumnIndex("_dip_under_bearish_1"));
				shortUpTrend = shortCursor.getInt(shortCursor
						.getColumnIndex("_up_trend"));
				shortDownTrend = shortCursor.getInt(shortCursor
						.getColumnIndex("_down_trend"));
				shortPainActionPosition = shortCursor.getInt(shortCursor
						.getColumnIndex("_pain_action_position"));
					}
						NotifySetting item = itemsByCode.get(code);
							if(item!=null)	{
								item.setShortGain(shortGain);
								item.setShortStop(shortStop);
								item.setShortTargetIn(shortTargetIn);
								item.setShortTargetOut(shortTargetOut);
								item.setShortManual(shortManual);
								item.setShortManualOut(shortManualOut);
								item.setShortAtProfit(shortCursor.getString(shortCursor.getColumnIndex("_at_profit")));
								item.setShortAtLoss(shortCursor.getString(shortCursor.getColumnIndex("_at_loss")));
                                if(Quadetec.isTrendProduct())	{
									item.setShortPainGain(shortPainGain);
									item.setShortPainStop(shortPainStop);
									item.setShortPainYesterdayGain(shortPainYesterdayGain);
									item.setShortPainYesterdayStop(shortPainYesterdayStop);
									item.setShortPainBearish(shortPainBearish);
									item.setShortPainBullish(shortPainBullish);
									item.setShortPeakOverBullish(shortPeakOverBullish>0);
									item.setShortDipUnderBearish(shortDipUnderBearish>0);
									item.setShortUpTrend(shortUpTrend>0);
									item.setShortDownTrend(shortDownTrend>0);
									item.setShortPainActionPosition(shortPainActionPosition);
								}
							}
						shortCursor.moveToNext();
					}
				shortCursor.close();
			}	
	    }
    }
		} 	finally {
			// Releases the outer read lock taken at the start of the method.
			readLock.unlock();
		}
		// Flags are stored highest index first
		String temp = Quadetec.appContext().getSharedPreferences("AlertNotifySetting", MODE_PRIVATE).getString("AlertSetting", "000000000000000000000000000000");
        // A missing preference yields thirty zeros. Character i fills index length-1-i, so a
        // 30-character string starting with 1 sets alertFlags[29] to true. A string shorter than
        // 30 leaves the higher indexes as they were, and one longer than 30 indexes past the
        // array.
        for(int i=0;i<temp.length();i++)	{
			if(temp.charAt(i)=='1')	{
				alertFlags[temp.length()-i-1]=true;
			}	else alertFlags[temp.length()-i-1]=false;
		}
        rebuildAlertList();
        Quadetec.connectionShown = true;
	}
	
	
    /**
     * Static toggle flipped by menu item 0; while it is false, onPrepareOptionsMenu shows the
     * sound-on title and icon.
     */
    static boolean soundOff;
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item with id 0; onPrepareOptionsMenu replaces its title and icon each time
		// the menu is shown.
		menu.add(0, 0, 0, AppResources.StringRes.Alert_Sound_Off);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if(!soundOff)	{
			menu.findItem(0).setTitle(AppResources.StringRes.Alert_Sound_On);
			menu.findItem(0).setIcon(android.R.drawable.ic_lock_silent_mode_off);
		} else {
			menu.findItem(0).setTitle(AppResources.StringRes.Alert_Sound_Off);
			menu.findItem(0).setIcon(android.R.drawable.ic_lock_silent_mode);
		}
		return super.onPrepareOptionsMenu(menu);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Id 0 is the sound item; every selection is still passed to the parent.
    	if(item.getItemId()==0)	{
    		soundOff = !soundOff;
    	} 
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Position 1 lets the children take focus and moves focus to searchField. Any other position,
     * or no selection, gives the adapter view focus ahead of its children; requestFocus is called
     * only when the view is not already focused.
     */
    private AdapterView.OnItemSelectedListener selectionListener = 
    		new AdapterView.OnItemSelectedListener()	{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==1)	{
						parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						if(searchField!=null)
							searchField.requestFocus();
					} else {
						if(!parent.isFocused())	{
						parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
						parent.requestFocus();
					}
				}				 
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					 parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				}
    	};
    
    
}
