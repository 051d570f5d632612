/*
 * Keeps per-security price history: each store owns a HistoryDb with daily, weekly, monthly,
 * one-minute and five-minute tables, and in-memory series caches merge those stored rows with the
 * security's live realtime values to give views their bar lists. The static load methods record
 * the query period and date in shared static fields and send a length packet, whose writer encodes
 * one or two history requests per security. QuoteReceiver and KLineReceiver parse the server's
 * replies into the tables, reset the matching cache and notify the data and tick listeners. Caches
 * live in two recently-used pools of eight, one for daily bars and one for every other period, so
 * reading bars reuses a security's slot or recycles the least recent one. Because sQueryPeriod and
 * sQueryDate are static, every load call sets them before its packet is written.
 */
package com.quadetec.android.quadetec.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.download.BookDatabase;
import com.quadetec.android.quadetec.data.download.BookDownloader.TipsLocation;
import com.quadetec.android.quadetec.data.download.BookListProtos.BookItemParser.BookItemRecord;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.client.PacketSender.LengthPacketWriter;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.detail.records.DividendTable;
import com.quadetec.android.quadetec.data.loader.FiveMinBar.InfoRecord;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.preload.DataPreloader;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.SystemUtils.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class QuoteCache {

	/// ===============================================================
	/// Static state
	/// ===============================================================

	private static final int SERIES_CACHE_COUNT = 8;
	/**
	 * Number of tick listener slots; setTickListenerAt throws ArrayIndexOutOfBoundsException for
	 * any index outside 0 to 2.
	 */
	private static final int MAX_TICK_LISTENERS = 3;

	/**
	 * The single data listener; setListener replaces it, and while it is null notifyListener drops
	 * every update.
	 */
	private static DataUpdateListener listener;

	// Recently used series caches, the most recently used one last
	private static final List<SeriesCache> dailyCaches = new LinkedList<SeriesCache>();
	/**
	 * Holds only AggregateCache instances, because obtainPeriodCache and findPeriodCache cast
	 * entries from this pool to AggregateCache for any non-daily period.
	 */
	private static final List<SeriesCache> otherCaches = new LinkedList<SeriesCache>();
	static {
		// Both pools are filled at class load with SERIES_CACHE_COUNT entries each, so obtainCache
		// can always index 0 to 7 without checking the size; new entries have a null security and
		// match no lookup.
		for (int i = 0; i < SERIES_CACHE_COUNT; i++) {
			dailyCaches.add(new DailyCache());
			otherCaches.add(new AggregateCache());
		}
	}

	// Listeners notified when new bars are available
	private static final RealtimeQuoteCache.ItemUpdateListener[] tickListeners = new RealtimeQuoteCache.ItemUpdateListener[MAX_TICK_LISTENERS];

	/**
	 * Calls every non-null slot in slot order; empty slots are skipped, so listeners may be
	 * cleared by setting null.
	 */
	private static void notifyTick(PortfolioEntry security) {
		for (RealtimeQuoteCache.ItemUpdateListener listener : tickListeners) {
			if (listener != null) {
				listener.onItemUpdated(security);
			}
		}
	}

	/// ===============================================================
	/// Static Methods
	/// ===============================================================

	// Returns the number of minutes of an intraday period, or 0 for other periods.
	public static int periodMinutes(Period period) {
		// Daily, weekly and monthly fall to the default and give 0.
		switch (period) {
		case MINUTE_1:		return 1;
		case MINUTE_5:		return 5;
		case MINUTE_15:		return 15;
		case MINUTE_30:		return 30;
		case MINUTE_60:		return 60;
		default:			return 0;
		}
	}

	/**
	 * Called after data is stored or when no reply will come, so views can redraw from whatever
	 * the database now holds.
	 */
	public static void notifyListener(PortfolioEntry security) {
		if (listener != null)
			listener.onDataUpdated(security);
	}

	public static void setListener(DataUpdateListener listener) {
		QuoteCache.listener = listener;
	}

	/**
	 * Scans from the most recent end, so a repeat request for the latest security stops at the
	 * first check. A hit is moved to the end; a miss evicts the entry at index 0 and rebinds it
	 * through setSecurity, which empties it. Example: a match at index 3 is removed and appended,
	 * becoming index 7. The search and the move run under the list's lock, so concurrent callers
	 * never see a pool with a missing or doubled entry.
	 */
	private static SeriesCache obtainCache(List<SeriesCache> caches, PortfolioEntry security) {
		SeriesCache cache = null;
		int i;
		synchronized (caches) {
			for (i = SERIES_CACHE_COUNT-1; i >= 0; --i)
				if ((cache = caches.get(i)).security == security)
					break;
			// i is 7 when the match is already the most recent, so no move is needed; i is -1 only
			// when no entry holds the security.
			if (i >= 0) {
				if (i != SERIES_CACHE_COUNT-1) {
					caches.remove(cache);
					caches.add(cache);
				}
			} else {
				cache = caches.remove(0);
				cache.setSecurity(security);
				caches.add(cache);
			}
		}
		return cache;
	}

	private static SeriesCache obtainPeriodCache(List<SeriesCache> caches, PortfolioEntry security, Period period) {
		SeriesCache cache = obtainCache(caches, security);
		// setPeriod resets the slot only when the period changes, so asking for weekly and then
		// monthly for one security drops the weekly bars and reloads.
		if (period != Period.DAILY) ((AggregateCache) cache).setPeriod(period);
		return cache;
	}

	/**
	 * Looks up without reordering or evicting, so checks from hasData or the packet writer do not
	 * disturb recency. Securities are compared by reference; returns null when no slot holds the
	 * security.
	 */
	private static SeriesCache findCache(List<SeriesCache> caches, PortfolioEntry security) {
		List<SeriesCache> pendingCaches = caches;
		SeriesCache cache = null;
		synchronized (pendingCaches) {
			for (SeriesCache pendingCache : pendingCaches) {
				if (pendingCache.security == security) {
					cache = pendingCache;
					break;
				}
			}
		}
		return cache;
	}

	/**
	 * One aggregate slot per security serves whichever period was last set, so a non-daily lookup
	 * counts only when the slot currently holds that same period.
	 */
	private static SeriesCache findPeriodCache(List<SeriesCache> caches, PortfolioEntry security, Period period) {
		SeriesCache cache = findCache(caches, security);
		if (period == Period.DAILY)
			return cache;
		else
			return cache == null ? null : ((AggregateCache) cache).period == period ? cache : null;
	}

	private static List<SeriesCache> cachesFor(Period period) {
		return period == Period.DAILY ? dailyCaches : otherCaches;
	}

	/**
	 * Instance helpers key every lookup on this store's own security.
	 */
	private SeriesCache cacheFor(Period period) {
		return findPeriodCache(cachesFor(period), security, period);
	}

	/**
	 * Resets in place instead of evicting, so the slot stays bound to the security and reloads
	 * from the database on its next update, because reset sets initialized.
	 */
	private void resetCaches(List<SeriesCache> caches) {
		SeriesCache cache = findCache(caches, security);
		if (cache != null) cache.reset();
	}

	private void resetPeriod(Period period) {
		SeriesCache cache = findPeriodCache(cachesFor(period), security, period);
		if (cache != null) cache.reset();
	}

	/**
	 * Obtains or recycles the slot, runs hasChanges so the dirty flags reflect the current
	 * realtime values, then update, which reloads from the database if the slot was reset or
	 * otherwise appends realtime bars when dirty.
	 */
	private SeriesCache prepareCache(Period period) {
		SeriesCache cache = obtainPeriodCache(cachesFor(period), security, period);
		cache.hasChanges();  // Picks up new realtime data before the update
		cache.update(security);
		return cache;
	}

	/**
	 * Reports false when the security has no slot or its slot holds another period. hasChanges is
	 * not read-only: it may replace the realtime bar and mark the cache dirty.
	 */
	private boolean hasData(Period period) {
		SeriesCache cache = cacheFor(period);
		return cache != null && cache.hasChanges();
	}

	/**
	 * For each history database whose name contains one of the seven exchange suffixes, the key is
	 * the file name with ".db" removed. If PortfolioManager holds a live store under that key, the
	 * file is removed through its forced clearDatabase, which also closes its handle and resets
	 * its caches; otherwise the file is deleted directly.
	 */
	public static void cleanupDatabases() {
		if (Quadetec.isQ98SFlavor()) {
			// Clear the databases of known symbols, delete the others
			File dbFold = new File("/data/quadetec/");
			// The Q98S flavor keeps its databases in this fixed directory, while the other branch
			// asks the app context for its database list.
			for (String list : dbFold.list()) {
				if (list.contains("TW.db") || list.contains("US.db")
						|| list.contains("SS.db")|| list.contains("SZ.db")
						|| list.contains("FX.db")|| list.contains("GX.db")
						|| list.contains("HK.db")) {

					// HistoryDb.dbPath gives the same path that clearDatabase deletes for this
					// flavor, so both routes act on one file.
					File db = new File(HistoryDb.dbPath(list.replace(".db", "")));

					if (db.exists()) {
						if(PortfolioManager.cacheBySymbol.containsKey(list.replace(".db", ""))){
							PortfolioManager.cacheBySymbol.get(list.replace(".db", "")).dataStore.clearDatabase(true);
						}
						else{
							db.delete();
						}
					}
				}

			}
		}else {
			Context con = Quadetec.appContext();
            for (String list : con.databaseList()) {
                if (list.contains("TW.db") || list.contains("US.db")
                        || list.contains("SS.db")|| list.contains("SZ.db")
						|| list.contains("FX.db")|| list.contains("GX.db")
						|| list.contains("HK.db")) {

                    // The name comes from databaseList, so unlike the branch above the file is not
                    // checked for existence before use.
                    File db = con.getDatabasePath(list);

                    if(PortfolioManager.cacheBySymbol.containsKey(list.replace(".db", ""))){
                        PortfolioManager.cacheBySymbol.get(list.replace(".db", "")).dataStore.clearDatabase(true);
                    }
                    else{
                        db.delete();
                    }
                }

            }
		}
	}

	private static PortfolioEntry findQuoteById(int quoteType) {
		return RealtimeQuoteCache.findById(quoteType);
	}

	private static PortfolioEntry findQuoteBySymbol(String symbol) {
		return RealtimeQuoteCache.findBySymbol(symbol);
	}

	/**
	 * Replaces slot 0 only; listeners placed in slots 1 and 2 through setTickListenerAt stay
	 * registered.
	 */
	public static void setTickListener(RealtimeQuoteCache.ItemUpdateListener listener) {
		tickListeners[0] = listener;
	}

	public static void setTickListenerAt(RealtimeQuoteCache.ItemUpdateListener newListener, int index) {
		tickListeners[index] = newListener;
	}

	/// ***************************************************************
	/// Requests to send
	/// ***************************************************************

	public static void loadWithListener(Period period,
			RealtimeQuoteCache.QuoteListener listener, int delay, PortfolioEntry... securities) {
		// Fifteen-, thirty- and sixty-minute requests become five-minute requests here, since only
		// the base periods have tables and wire codes.
		sQueryPeriod = period.toBasePeriod();
		RealtimeQuoteCache.storeSubscription(securities, listener, delay);
		// -1 means no fixed row count, so fillLength asks for rows after the stored data instead.
		sQueryDate = -1;
		for (PortfolioEntry security : securities) {
			// Intraday periods also subscribe each security to realtime updates, which the
			// aggregate cache turns into live bars.
			if (period.isIntraday()) RealtimeQuoteCache.subscribeItem(security);
			// With the menu enabled, daily requests go out only when needsTipsRefresh finds the
			// stored book time differs from the security's timestamp; every other period or menu
			// state always refreshes.
			if ((Quadetec.getMenuState() == Quadetec.MenuState.ENABLE && period.isDaily() ? needsTipsRefresh(TipsLocation.DAILY_K_LINE, security) : true))
				refreshSecurity(security);
		}
	}

	/**
	 * Uses the shared quote listener with no delay, so each later realtime quote for these
	 * securities calls refreshSecurity again.
	 */
	public static void load(Period period, PortfolioEntry... securities) {
		sQueryDate = -1;
		loadWithListener(period, sQuoteListener, 0, securities);
	}

	/**
	 * The date argument is passed on as loadWithListener's delay, while sQueryDate stays -1.
	 */
	public static void loadAt(Period period, int date, PortfolioEntry... securities) {
		sQueryDate = -1;
		loadWithListener(period, sQuoteListener, date, securities);
	}

	public static void resetRealtime() {
		RealtimeQuoteCache.clearSubscriptions();
	}

	/**
	 * Sends one request without subscribing the security or storing a listener.
	 */
	public static void loadOne(Period period, PortfolioEntry security) {
		sQueryPeriod = period.toBasePeriod();
		sQueryDate = -1;
		refreshSecurity(security);
	}

	/**
	 * A non-negative date makes fillLength send a single type-1 request with that value as the row
	 * count. Example: loadOneAt(DAILY, 50, s) asks for 50 daily rows.
	 */
	public static void loadOneAt(Period period,int date, PortfolioEntry security) {
		sQueryPeriod = period.toBasePeriod();
		sQueryDate = date;
		refreshSecurity(security);
	}

	/**
	 * Does nothing for null, unknown or unregistered securities. The security is passed as
	 * args[0], which fillLength casts back to build the request.
	 */
	private static void refreshSecurity(PortfolioEntry security) {
		if (security != null) {

			if(!CommodityRepository.cache.hasCommodity(security.getKey()) || !security.isRegistered()) return;

			PacketSender.sendLengthPacket(sLengthWriter, new Object[] { security });
			if (!Client.isLoggedIn()) {
				// Notify the listener of any available data immediately.  If there is a TA connection the listener will be notified
				// automatically when the server responds to the request.
				if (security.dataStore.hasData(sQueryPeriod)) notifyTick(security);
				notifyListener(security);
			}
		}
	}




	/// ===============================================================
	/// Initialization and Resource Management
	/// ===============================================================

	private static int dailyCapacity = computeDailyCapacity();
	/**
	 * These limits become the Period constants' maxCount, which both trimBars and the type-2
	 * request rely on.
	 */
	private static int weeklyCapacity = computeWeeklyCapacity();
	private static int monthlyCapacity = computeMonthlyCapacity();

	public QuoteCache(Context context, PortfolioEntry security) {
		// A security that already has a store gets an instance with null database and security,
		// and only the first instance for a security builds a HistoryDb.
		if(security.dataStore != null){
			this.database = null;
			this.security = null;
			return;
		}

		// The context is kept for the preference lookup and database path in clearDatabase.
		if (this.context == null) this.context = context;
		this.database = new HistoryDb(this.context, security.getKey());
		this.security = security;
	}

	/**
	 * Deletes the rows of the period with the given code at that date; unknown codes are ignored.
	 * The date string is placed directly into the where clause as "date=" plus the value, so it
	 * must be a numeric date key.
	 */
	public void updateDate(char code, String date) {
		Period basePeriod = Period.fromCode(code);
		if (basePeriod != null)
			database.deleteRows(basePeriod.tableName, "date=" + date);
	}

	/**
	 * A non-forced clear, so preloaded and stored symbols keep their history.
	 */
	public void refreshAll() {
		clearDatabase(false);
	}

	/**
	 * The forced form skips both keep checks below; after the file is gone, both pools' slots for
	 * this security are reset so stale bars are not shown.
	 */
	public void clearDatabase(boolean forceCleaned) {

        if(!forceCleaned) {
            // Preloaded and stored symbols keep their databases
            String exchangeId = security.getExchange();
            String clearedStoreKey;
            // DataPreloader entries are matched as "symbol:exchange".
            if (DataPreloader.entries.contains(security.getSymbol() + ":" + exchangeId))
                return;


            PreferenceStore state = PreferenceStore.of(context);

            // The stored-symbol key puts the exchange first, wrapped in a backspace and a tab,
            // unlike the "symbol:exchange" form checked above.
            clearedStoreKey = "\b" + exchangeId + ":" + security.getSymbol() + "\t";

            if (state.getStoredSymbols().contains(clearedStoreKey))
                return;
        }

		// The handle is closed before the file is removed.
		database.close();
		if(Quadetec.isQ98SFlavor()){

            File db = new File(HistoryDb.dbPath(security.getKey()));

            if (db.exists()) {
                db.delete();
            }
        } else {
            File databasePath = context.getDatabasePath(HistoryDb.dbFileName(security.getKey()));

            if (databasePath.exists()) {
                databasePath.delete();
            }
        }

        // Both pools are reset because a security may hold a daily slot and an aggregate slot at
        // the same time.
        resetCaches(dailyCaches);
        resetCaches(otherCaches);
    }

    /**
     * Prepares the base-period cache (five-minute for 15, 30 and 60), then regroups intraday bars
     * to the requested width through AggregateCache.getBars; other periods use the snapshot list
     * as is. Nulls are dropped into a new list, so callers can keep it while the cache replaces
     * its snapshot, though the bar objects are shared with the cache.
     */
    public List<PriceBar> getBars(Period period) {
        SeriesCache cache = prepareCache(period.toBasePeriod());
        List<PriceBar> source;
        switch (period) {
            case MINUTE_1:
            case MINUTE_5:
            case MINUTE_15:
            case MINUTE_30:
            case MINUTE_60:
                source = ((AggregateCache) cache).getBars(period);
                break;
            default:
                source = cache.snapshot.bars;
                break;
        }
        List<PriceBar> filtered = new ArrayList<PriceBar>(source.size());
        for (PriceBar bar : source) if (bar != null) filtered.add(bar);
        return filtered;
    }

    public List<PriceBar> getDailyBars() {
        return getBars(Period.DAILY);
    }

    /**
     * Each constant carries the one-character wire code sent in requests and read back from
     * replies, the HistoryDb table name, and the row limit. The three derived periods have code
     * '\0', a null table name and a limit of 0.
     */
    public enum Period {
        DAILY('D', "daily", dailyCapacity),
        WEEKLY('W', "weekly", weeklyCapacity),
        MONTHLY('M', "monthly", monthlyCapacity),
        /**
         * The intraday tables are trimmed to 10 rows counted through queryDates.
         */
        MINUTE_1('1', "one_min", 10),
        MINUTE_5('5', "five_min", 10),
        MINUTE_15('\0', null, 0),
        MINUTE_30('\0', null, 0),
        MINUTE_60('\0', null, 0);

        private final char code;
        private final String tableName;
        private final int maxCount;

        public char getCode() {
            return code;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public boolean isIntraday() {
            switch (this) {
                case MINUTE_1:
                case MINUTE_5:
                case MINUTE_15:
                case MINUTE_30:
                case MINUTE_60:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Whether the server serves bars of this period itself (it has a wire code and a table);
         * MINUTE_15, MINUTE_30 and MINUTE_60 are only built from five-minute bars.
         */
        public boolean isReady() {
            return code != '\0';
        }

        public boolean isDaily() {
            switch (this) {
                case DAILY:
                    return true;
                default:
                    return false;
            }
        }

        private Period(char code, String tableName, int maxCount) {
            this.code = code;
            this.tableName = tableName;
            this.maxCount = maxCount;
        }

        /**
         * Maps each period to the one with a table and a code; used for both requests and cache
         * slots.
         */
        private Period toBasePeriod() {
            switch (this) {
                case MINUTE_1:
                    return MINUTE_1;
                case MINUTE_5:
                case MINUTE_15:
                case MINUTE_30:
                case MINUTE_60:
                    return MINUTE_5;
                default:
                    return this;
            }
        }

        /**
         * Returns null for '\0' before searching, so the three derived periods, which all carry
         * that code, are never matched. Unknown codes also give null.
         */
        public static Period fromCode(char code) {
            if (code == '\0') return null;
            for (Period period : values()) {
                if (period.code == code) return period;
            }
            return null;
        }
    }

    public interface DataUpdateListener {
        void onDataUpdated(PortfolioEntry security);
    }

    /**
     * getDate returns the 16-bit date key; getSlot is the intraday slot, 0 for daily-style bars.
     */
    public interface PriceBar {

        public short getDate();

        public void setOpen(float open);
        public short getSlot();

        public void setHigh(float high);
        public float getOpen();

        public void setLow(float low);
        public float getHigh();

        public void setClose(float close);
        public float getLow();

        public float getClose();

        public float getVolume();

        public boolean isPlaceholder();

    }

    /**
     * Mutable bar for daily, weekly and monthly rows, built from cursors or realtime values and
     * written back through writeTo. The receivers reuse one instance for a whole reply and
     * overwrite its fields for each row they parse.
     */
    public static class PlaceholderPriceBar implements HistoryDb.RowWriter, PriceBar {

        short time;
        float open;
        float high;
        float low;
        float close;
        float volume;
        /**
         * Never set to true by any code here.
         */
        boolean placeholder = false;

        /**
         * An all-zero bar; DailyCache uses it as its invalid current bar, whose close of 0 fails
         * appendBar's check.
         */
        PlaceholderPriceBar() {
        }

        public PlaceholderPriceBar(int time, float open, float high, float low, float close, float volume) {
            this.time = (short) time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }

        /**
         * Column order is date, open, high, low, close, volume, matching bind indexes 1 to 6 in
         * writeTo.
         */
        PlaceholderPriceBar(Cursor cursor) {
            this.time = cursor.getShort(0);
            this.open = cursor.getFloat(1);
            this.high = cursor.getFloat(2);
            this.low = cursor.getFloat(3);
            this.close = cursor.getFloat(4);
            volume = cursor.getFloat(5);
        }

        /**
         * Copies the six values only; the placeholder flag and any slot are not copied.
         */
        public PlaceholderPriceBar(PriceBar other) {
            this(other.getDate(), other.getOpen(), other.getHigh(), other.getLow(), other.getClose(), other.getVolume());
        }

        @Override
        public void setOpen(float open) {
            this.open = open;
        }

        @Override
        public void setHigh(float high) {
            this.high = high;
        }

        @Override
        public void setLow(float low) {
            this.low = low;
        }

        @Override
        public void setClose(float close) {
            this.close = close;
        }

        @Override
        public short getDate() {
            return time;
        }

        @Override
        public float getOpen() {
            return open;
        }

        @Override
        public float getHigh() {
            return high;
        }

        @Override
        public float getLow() {
            return low;
        }

        @Override
        public float getClose() {
            return close;
        }

        @Override
        public float getVolume() {
            return volume;
        }

        @Override
        public boolean isPlaceholder() {
            return placeholder;
        }

        @Override
        public void writeTo(DatabaseUtils.InsertHelper helper) {
            // prepareForReplace makes the insert replace a conflicting row instead of failing.
            helper.prepareForReplace();
            helper.bind(1, time);
            helper.bind(2, open);
            helper.bind(3, high);
            helper.bind(4, low);
            helper.bind(5, close);
            helper.bind(6, volume);
            helper.execute();
        }

        /**
         * Daily-style bars have no intraday slot.
         */
        @Override
        public short getSlot() {
            return 0;
        }
    }

    /// ===============================================================
    /// Series caches
    /// ===============================================================

    private static abstract class SeriesCache {

		/**
		 * bars plus lastDate, the date of the last row loaded from the database; bars dated after
		 * lastDate are realtime additions, which trimSnapshot and the daily update rely on.
		 */
		Snapshot snapshot = new Snapshot(new ArrayList<PriceBar>());
		/**
		 * true means the next update must reload from the database; reset sets it and a completed
		 * load clears it.
		 */
		boolean initialized;
		/**
		 * Compared by reference in every lookup.
		 */
		PortfolioEntry security;

		abstract boolean hasChanges();

		abstract void update(PortfolioEntry security);

		static class Snapshot {

			short lastDate;

			List<PriceBar> bars;

			Snapshot(List<PriceBar> data, short lastDate) {
				bars = data;
				this.lastDate = lastDate;
			}

			Snapshot(List<PriceBar> data) {
				bars = data;
			}
		}

		void reset() {
			snapshot = new Snapshot(new ArrayList<PriceBar>());
			initialized = true;
		}

		/**
		 * Rebinding to the same security keeps its bars; only a change empties the cache.
		 */
		void setSecurity(PortfolioEntry security) {
			if (this.security != security) {
				this.security = security;
				reset();
			}
		}
	}

	/**
	 * Daily rows from the database plus at most one realtime bar built from the security's running
	 * open, high, low, close and volume, dated by the realtime getMaxValue value.
	 */
	private static class DailyCache extends SeriesCache {

		private PlaceholderPriceBar currentBar;
		/**
		 * Set by hasChanges when currentBar gets new values, cleared by appendBar and
		 * updateLastBar; aggregate weekly and monthly caches read it to decide whether to rebuild.
		 */
		private boolean dirty;

		@Override
		void update(PortfolioEntry security) {
			if (initialized) {
				// With no database the cache stays initialized and retries the load on the next
				// call.
				if (this.security.dataStore.database == null) return;
				Cursor cursor = this.security.dataStore.database.queryBars("daily");
				// The extra capacity leaves room for the realtime bar appended below.
				Snapshot snapshot = new Snapshot(new ArrayList<PriceBar>(cursor.getCount() + 1));
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
					snapshot.bars.add(new PlaceholderPriceBar(cursor));
				cursor.close();
				snapshot.lastDate = snapshot.bars.isEmpty() ? 0 : snapshot.bars.get(snapshot.bars.size() - 1).getDate();
				// Refreshes currentBar before appending, since update may be called without a
				// prior hasChanges.
				hasChanges();
				appendBar(snapshot, security);
				this.snapshot = snapshot;
				initialized = false;
			} else if (dirty) {
				Snapshot snapshot = new Snapshot(this.snapshot.bars, this.snapshot.lastDate);
				PriceBar rawLast;
                List<PriceBar> bars = snapshot.bars;
				if (bars.isEmpty() || (rawLast = bars.get(bars.size() - 1)).getDate() <= snapshot.lastDate)
					bars = null;  // Force a new copy to be created for the new bar
				else
					updateLastBar(rawLast, snapshot.lastDate);
				if (bars == null) {
					snapshot.bars = new ArrayList<PriceBar>(snapshot.bars);
					appendBar(snapshot, security);
					this.snapshot = snapshot;
				}
			}
		}

		/**
		 * Appends only a valid bar: nonzero close, no NaN price, newer than the stored data, and
		 * the security either not halted or with realtime samples. dirty is cleared either way, so
		 * a rejected bar is not retried until hasChanges sees new values.
		 */
		private void appendBar(Snapshot snapshot, PortfolioEntry security) {
			if (currentBar !=null && currentBar.close != 0f && !Float.isNaN(currentBar.open)
							&& !Float.isNaN(currentBar.high) && !Float.isNaN(currentBar.low)
							&& !Float.isNaN(currentBar.close) && currentBar.time > snapshot.lastDate
							&& (!security.realtime.isHalted() || security.realtime.getSamples().size() != 0)) {
				snapshot.bars.add(currentBar);
			}
			dirty = false;
		}

		/**
		 * Uses the same validity test; only a PlaceholderPriceBar can be edited. currentBar is
		 * non-null here because reset and hasChanges both assign it.
		 */
		private void updateLastBar(PriceBar rawLast, int lastDate) {
			if (currentBar.close != 0f && !Float.isNaN(currentBar.open) && !Float.isNaN(currentBar.high)
							&& !Float.isNaN(currentBar.low) && !Float.isNaN(currentBar.close)
							&& currentBar.time > lastDate && rawLast instanceof PlaceholderPriceBar) {
				PlaceholderPriceBar lastBar = (PlaceholderPriceBar) rawLast;
				lastBar.time = currentBar.time;
				lastBar.open = currentBar.open;
				lastBar.high = currentBar.high;
				lastBar.low = currentBar.low;
				lastBar.close = currentBar.close;
				lastBar.volume = currentBar.volume;
			}
			dirty = false;
		}

		/**
		 * Accepts the realtime values only when high is at least open and close, open and close
		 * are at least low, and low is above 0; NaN fails every comparison. Example: open 10, high
		 * 12, low 9, close 11 passes, while low 0 fails and currentBar becomes the all-zero bar
		 * without setting dirty. dirty stays true until an append or update clears it, so repeated
		 * calls keep reporting a change.
		 */
		@Override
		boolean hasChanges() {
			RealtimeQuoteCache realtime = security.realtime;
			int date = realtime.getMaxValue();
			float open = realtime.getOpenPrice(), high = realtime.getHighPrice(), low = realtime.getLowPrice(), close = realtime.getClosePrice(), volume = realtime.getDealCount(); // the day's running total
			// Validate the realtime values before using them as the current bar
			if (!(high >= open && high >= close && open >= low && close >= low && low > 0f))
				currentBar = new PlaceholderPriceBar();
			else if (currentBar == null || currentBar.time != date || currentBar.open != open || currentBar.high != high
							|| currentBar.low != low || currentBar.close != close || currentBar.volume != volume) {
				currentBar = new PlaceholderPriceBar(date, open, high, low, close, volume);
				dirty = true;
			}
			return dirty;
		}

		@Override
		void reset() {
			dirty = false;
			currentBar = new PlaceholderPriceBar();
			super.reset();
		}
	}

	/**
	 * One slot serves whichever of one-minute, five-minute, weekly or monthly was last set.
	 * Intraday periods combine stored rows with bars rebuilt from realtime samples; weekly and
	 * monthly combine stored rows with one bar merged from the latest daily bars.
	 */
	private static class AggregateCache extends SeriesCache {

		private Period period;
		/**
		 * Last realtime getMaxValue and getTickCount values seen for the one-minute period; a
		 * difference in either sets oneMinChanged.
		 */
		private short oneMinKey;
		private short oneMinDate;
		/**
		 * Same pair for the five-minute period, feeding fiveMinChanged.
		 */
		private short fiveMinKey;
		private short fiveMinDate;
		private boolean oneMinChanged;
		private boolean fiveMinChanged;
		/**
		 * First and last slot of the trading day from loadLimits; realtime and regrouped slots are
		 * clamped into this range.
		 */
		private short lowLimit;
		private short highLimit;

		/**
		 * Only the four periods with tables are accepted; any other period leaves the cache
		 * unchanged, which is why callers pass base periods.
		 */
		void setPeriod(Period period) {
			switch (period) {
			case MINUTE_1:
			case MINUTE_5:
			case WEEKLY:
			case MONTHLY:
				if (this.period != period) {
					this.period = period;
					reset();
				}
			}
		}

		/**
		 * Unpacks the key as years since 1960 in bits 9 and up, month in bits 5 to 8 and day in
		 * bits 0 to 4, steps back DAY_OF_WEEK - 1 days to Sunday, and repacks. The & 0xFFFF undoes
		 * sign extension for years from 2024 on. Example: 30820 (2020-03-04, a Wednesday) steps
		 * back 3 days to 30817.
		 */
		private static int startOfWeekKey(int date) {
			int dateYear = ((date & 0xFFFF) >> 9) + 1960;
			int dateMonth = ((date >> 5) & 15) - 1;
			int day = date & 31;

			Calendar now = new GregorianCalendar(dateYear, dateMonth, day);
			now.add(GregorianCalendar.DAY_OF_MONTH, - (now.get(GregorianCalendar.DAY_OF_WEEK) - 1));

			return (short) ((now.get(GregorianCalendar.YEAR) - 1960) << 9
					| (now.get(GregorianCalendar.MONTH) + 1) << 5 | now.get(GregorianCalendar.DAY_OF_MONTH));
		}

		/**
		 * Keeps the year and month bits and sets day 1. Example: 30820 gives 30817.
		 */
		private static int firstOfMonthKey(int date) {
			return (short) ((date & 0xFFE0) | 1);
		}

		/**
		 * For intraday periods the changed flag is set when either realtime value differs and
		 * stays set until the next build clears it; weekly and monthly defer to the daily store,
		 * whose hasChanges may mark the daily cache dirty.
		 */
		@Override
		boolean hasChanges() {
			switch (period) {
			case MINUTE_1: {
				RealtimeQuoteCache realtime = security.realtime;
				int minuteSeconds = realtime.getMaxValue();
				int date = realtime.getTickCount();
				if (oneMinKey != minuteSeconds || oneMinDate != date) {
					oneMinKey = (short) minuteSeconds;
					oneMinDate = (short) date;
					oneMinChanged = true;
				}
				return oneMinChanged;
			}
			case MINUTE_5: {
				RealtimeQuoteCache realtime = security.realtime;
				int date = realtime.getMaxValue();
				int timeSlot = realtime.getTickCount();
				if (fiveMinKey != date || fiveMinDate != timeSlot) {
					fiveMinKey = (short) date;
					fiveMinDate = (short) timeSlot;
					fiveMinChanged = true;
				}
				return fiveMinChanged;
			}
			case WEEKLY:
			case MONTHLY:
				return security.dataStore.hasData(Period.DAILY);
			default:
				return false;
			}
		}

		@Override
		void update(PortfolioEntry security) {
			// Intraday cursors carry a slot column, so each period reads rows into its own record
			// type before realtime bars are appended.
			if (initialized) {
				if (this.security.dataStore.database == null) return;
				Cursor cursor = this.security.dataStore.database.queryBars(period.tableName);
				Snapshot snapshot = new Snapshot(new ArrayList<PriceBar>(cursor.getCount() + 1));
				switch (period) {
				case MINUTE_1:
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
						snapshot.bars.add(new OneMinRecord(cursor));
					break;
				case MINUTE_5:
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
						snapshot.bars.add(new FiveMinRecord(cursor));
					break;
				case WEEKLY:
				case MONTHLY:
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
						snapshot.bars.add(new PlaceholderPriceBar(cursor));
					break;
				}
				cursor.close();
				snapshot.lastDate = snapshot.bars.isEmpty() ? 0 : snapshot.bars.get(snapshot.bars.size() - 1).getDate();
				appendBars(snapshot);
				this.snapshot = snapshot;
				initialized = false;
			} else if (isDirty()) {
				Snapshot snapshot = new Snapshot(new ArrayList<PriceBar>(
                        this.snapshot.bars), this.snapshot.lastDate);
				trimSnapshot(snapshot);
				appendBars(snapshot);
				this.snapshot = snapshot;
			}
		}

		private void appendBars(Snapshot snapshot) {
			switch (period) {
			case MINUTE_1:
				buildOneMinBars(snapshot);
				break;
			case MINUTE_5:
				buildFiveMinBars(snapshot);
				break;
			case WEEKLY:
				appendDailyBars(snapshot, true);
				break;
			case MONTHLY:
				appendDailyBars(snapshot, false);
				break;
			}
		}

		/**
		 * Starts from a copy of the last daily bar and walks back over earlier days in the same
		 * week or month that are newer than the stored data: open takes the earlier day's open,
		 * volume adds up, and high and low widen. The result is one bar whose close is the latest
		 * day's close.
		 */
		private void appendDailyBars(Snapshot snapshot, boolean isWeekly) {

			// This prepares the daily cache in the other pool and may recycle its least recent
			// slot.
			List<PriceBar> dailyBars = security.dataStore.getBars(Period.DAILY);

			if (dailyBars.isEmpty()) return;
			int index = dailyBars.size() - 1;
			PriceBar lastDailyBar = dailyBars.get(index);
			short date = lastDailyBar.getDate();
			// Nothing is added when the daily data is no newer than the stored weekly or monthly
			// rows.
			if (date <= snapshot.lastDate) return;

			PlaceholderPriceBar localBar = new PlaceholderPriceBar(lastDailyBar);
			int lastDate = isWeekly ? startOfWeekKey(date) : firstOfMonthKey(date);

			// In the US market no bar is added when the week or month start is at or before the
			// last stored date.
			if (Quadetec.isUsMarket() && lastDate <= snapshot.lastDate){

				return;
			}

			// Merge the earlier daily bars of the same week or month into the last one
			while (--index >= 0) {
				PriceBar bar = dailyBars.get(index);
				short currentDate = bar.getDate();
				// Stops at the first day before the period start or at stored data.
				if (currentDate < lastDate || currentDate <= snapshot.lastDate) break;
				// Only the time assignment depends on this condition; the merges below apply to
				// every day reached.
				if (Quadetec.isUsMarket() && currentDate >= lastDate)
				localBar.time = currentDate;
				localBar.open = bar.getOpen();
				localBar.volume += bar.getVolume();
				if (localBar.high < bar.getHigh()) localBar.high = bar.getHigh();
				if (localBar.low > bar.getLow()) localBar.low = bar.getLow();
			}

			snapshot.bars.add(localBar);
		}

		/**
		 * Clears the flag, then groups the samples by bucketStart into five-minute bars: a sample
		 * whose bucket differs from the previous one starts a bar, and later samples in that
		 * bucket add volume and move close, high and low. Each bar takes the realtime getMaxValue
		 * value as its date and the bucket end as its slot. Example: lowLimit 540 and sample
		 * minute 543 gives slot 545.
		 */
		private void buildFiveMinBars(Snapshot snapshot) {

			fiveMinChanged = false;
			RealtimeQuoteCache realtime = security.realtime;
			int currentMinute = realtime.getMaxValue();
			// Realtime bars are added only when the current value is later than the stored data
			// (both as the bars' 16-bit dates: a date past 32767 is negative as a short).
			if ((short) currentMinute <= snapshot.lastDate) return;
			// Limits are read before bucketing, since bucketStart measures from lowLimit.
			loadLimits();

			int internalSlot = -5;
			FiveMinRecord bar = null;
			int date = 0;
			for (RtSample sample : realtime.getSamples()) {
				date = bucketStart(sample.getMinute(), 5);
				float price = sample.getPrice();
				if (internalSlot != date) {
					// A zero price starts the bar with high Float.MIN_VALUE and low
					// Float.MAX_VALUE, so the first nonzero price replaces both through the checks
					// below.
					if(price == 0.0f){
						bar = new FiveMinRecord(currentMinute, date, price, Float.MIN_VALUE, Float.MAX_VALUE, price, sample.getDelta());
					}else{
						bar = new FiveMinRecord(currentMinute, date, price, price, price, price, sample.getDelta());
					}
					snapshot.bars.add(bar);
					internalSlot = date;
				} else if (bar != null) {
					bar.volume += (float)sample.getDelta();
					if(price != 0.0f) bar.close = price;
					if(bar.getOpen() == 0.0f) bar.open = price;
					if(bar.high < price && price != 0.0f) bar.high = price;
					if(bar.low > price && price != 0.0f) bar.low = price;
				}
			}
		}


		/**
		 * Same grouping as the five-minute build, but each slot is the sample minute clamped into
		 * the trading limits, without bucketing.
		 */
		private void buildOneMinBars(Snapshot snapshot) {
			oneMinChanged = false;
			RealtimeQuoteCache realtime = security.realtime;
			int currentDate = realtime.getMaxValue();
			if ((short) currentDate <= snapshot.lastDate) return;
			loadLimits();

			int internalSlot = -1;
			OneMinRecord bar = null;
			for (RtSample sample : realtime.getSamples()) {
				int date = sample.getMinute();
				if (date < lowLimit) date = lowLimit;
				if (date > highLimit) date = highLimit;
				float price = sample.getPrice();
				if (internalSlot != date) {
					if(price == 0.0f){
						bar = new OneMinRecord(currentDate, date, price, Float.MIN_VALUE, Float.MAX_VALUE, price, sample.getDelta());
					}else{
						bar = new OneMinRecord(currentDate, date, price, price, price, price, sample.getDelta());
					}
					snapshot.bars.add(bar);
					internalSlot = date;
				} else if (bar != null) {
					bar.volume += (float)sample.getDelta();
					if(price != 0.0f) bar.close = price;
					if(bar.getOpen() == 0.0f) bar.open = price;
					if(bar.high < price && price != 0.0f) bar.high = price;
					if(bar.low > price && price != 0.0f) bar.low = price;
				}
			}
		}

		/**
		 * Regroups the snapshot into bars of the requested width; a merged bar keeps the first
		 * bar's open and date, takes the last close, sums volume and widens high and low. Returns
		 * null for non-intraday periods.
		 */
		List<PriceBar> getBars(Period period) {

			int internalSlot;
			switch (period) {
			case MINUTE_1:
				internalSlot = 1;
				break;
			case MINUTE_5:
				internalSlot = 5;
				break;
			case MINUTE_15:
				internalSlot = 15;
				break;
			case MINUTE_30:
				internalSlot = 30;
				break;
			case MINUTE_60:
				internalSlot = 60;
				break;
			default:
				return null;
			}

			loadLimits();
			List<PriceBar> bars = new ArrayList<PriceBar>();
			OneMinRecord oneMinBar = null;
			FiveMinRecord fiveMinBar = null;

			int xSlot = -internalSlot;
			// Width 1 merges consecutive bars that share a clamped slot.
			if (internalSlot == 1) {
				for (PriceBar bar : snapshot.bars) {
					int slot = bar.getSlot();
					if (slot < lowLimit) slot = lowLimit;
					if (slot > highLimit) slot = highLimit;
					if (xSlot != slot) {
						oneMinBar = new OneMinRecord(bar, slot);
						bars.add(oneMinBar);
						xSlot = slot;
					} else if (oneMinBar != null) {
						oneMinBar.close = bar.getClose();
						oneMinBar.volume += bar.getVolume();
						if (oneMinBar.high < bar.getHigh()) oneMinBar.high = bar.getHigh();
						if (oneMinBar.low > bar.getLow()) oneMinBar.low = bar.getLow();
					}
				}
			} else {
				for (PriceBar bar : snapshot.bars) {
					// The - 1 keeps a bar labelled at its bucket end inside that bucket. Example:
					// width 15, lowLimit 540: slots 545, 550 and 555 all give 555, while 560 gives
					// 570.
					int slot = bucketStart(bar.getSlot() - 1, internalSlot);
					if (xSlot != slot) {
						fiveMinBar = new FiveMinRecord(bar, slot);
						bars.add(fiveMinBar);
						xSlot = slot;
					} else if (fiveMinBar != null) {
						fiveMinBar.close = bar.getClose();
						fiveMinBar.volume += bar.getVolume();
						if (fiveMinBar.high < bar.getHigh()) fiveMinBar.high = bar.getHigh();
						if (fiveMinBar.low > bar.getLow()) fiveMinBar.low = bar.getLow();
					}
				}
			}
			return bars;
		}

		/**
		 * With no trading sessions the previous limits stay, which are 0 after reset.
		 */
		private void loadLimits() {
			List<MarketInfo.TradingSession> tradingSessions = MarketInfo
					.getMarket(security.getItemOrder())
					.getTradingSessions();
			if (tradingSessions == null)
				return;
			// A symbol found by SymbolLookup uses its getOpenHour and getOpenMinute values as the
			// low and high limits; otherwise the first session's start and the last session's end
			// are used.
			if (MarketInfo.SymbolLookup.findSymbol(security.getSymbol() + ":" + security.getExchange(), security.getItemOrder())) {
				lowLimit = (short) MarketInfo.SymbolLookup.getOpenHour();
				highLimit = (short) MarketInfo.SymbolLookup.getOpenMinute();
			} else {
				lowLimit = (short) tradingSessions.get(0).getStart();
				highLimit = (short) tradingSessions
						.get(tradingSessions.size() - 1).getEnd();
			}
		}

		/**
		 * Rounds the slot down to a multiple of the width counted from lowLimit, then adds one
		 * width, giving the bucket's end; slots before lowLimit fall into the first bucket and
		 * results past highLimit become highLimit. Example: lowLimit 540, width 5: 540 and 544
		 * give 545, 545 gives 550.
		 */
		private int bucketStart(int slot, int slotwidth) {
			slot = (slot < lowLimit ? lowLimit : slot);
			slot = (slot - lowLimit) / slotwidth * slotwidth + lowLimit
					+ slotwidth;
			return slot > highLimit ? highLimit : slot;
		}


		/** Removes the bars newer than the stored data */
		private void trimSnapshot(Snapshot snapshot) {
			// Runs on the copied list before appendBars, so the rebuilt realtime bars replace the
			// old ones.
			switch (period) {
			case MINUTE_1:
			case MINUTE_5:
				// Intraday updates: remove all bars after the last stored date
				removeNewerBars(snapshot);
				break;
			case WEEKLY:
			case MONTHLY:
				// Only the last bar can be newer than the stored data
				removeLastBar(snapshot);
				break;
			}
		}

		/**
		 * Weekly and monthly snapshots hold at most one merged bar after the stored rows.
		 */
		private void removeLastBar(Snapshot snapshot) {
			if (snapshot.bars.isEmpty()) return;
			PriceBar last = snapshot.bars.get(snapshot.bars.size() - 1);
			if (last.getDate() > snapshot.lastDate) snapshot.bars.remove(last);
		}

		/**
		 * Walks back from the end, removing bars until the first one at or before lastDate.
		 * remove(Object) matches by identity here, since the bar classes do not override equals.
		 */
		private void removeNewerBars(Snapshot snapshot) {
            for (int i = snapshot.bars.size() - 1; i >= 0; --i) {
                PriceBar bar = snapshot.bars.get(i);
                if (bar.getDate() <= snapshot.lastDate ) break;
                snapshot.bars.remove(bar);
            }
		}

		/**
		 * Weekly and monthly follow the daily cache's dirty flag, found without reordering; if the
		 * daily slot was recycled, no rebuild happens.
		 */
		private boolean isDirty() {
			switch (period) {
			case MINUTE_1:
				return oneMinChanged;
			case MINUTE_5:
				return fiveMinChanged;
			case WEEKLY:
			case MONTHLY: {
				SeriesCache cache = security.dataStore.cacheFor(Period.DAILY);
				return cache != null && ((DailyCache) cache).dirty;
			}
			default:
				return false;
			}
		}

        @Override
        void reset() {
            // Zeroed keys make the next hasChanges report a change for any nonzero realtime
            // values.
            oneMinKey = oneMinDate = fiveMinKey = fiveMinDate = 0;
            oneMinChanged = fiveMinChanged = false;
            lowLimit = highLimit = 0;
            super.reset();
        }
    }

	////// 1min ///////

	private static class OneMinRecord extends PlaceholderPriceBar {

		/**
		 * The intraday slot is its own column between date and open; the date stays in the
		 * inherited time field.
		 */
		short slot;

		OneMinRecord() {
		}

        /**
         * Column order is date, slot, open, high, low, close, volume, matching bind indexes 1 to 7
         * in writeTo.
         */
        OneMinRecord(Cursor cursor) {
            super(cursor.getShort(0),
                    cursor.getFloat(2),
                    cursor.getFloat(3),
                    cursor.getFloat(4),
                    cursor.getFloat(5),
                    cursor.getFloat(6));
            this.slot = cursor.getShort(1);
        }

		OneMinRecord(int date, int time, float open, float high, float low, float close, float volume) {
			super(date, open, high, low, close, volume);
			this.slot = (short) time;
		}

		@Override
		public short getSlot() {
			return slot;
		}

		/**
		 * Copies the values of any bar and gives it a new slot; used when regrouping.
		 */
		OneMinRecord(PriceBar bar, int xSlot) {
			super(bar);
			slot = (short) xSlot;
		}

		@Override
		public void writeTo(DatabaseUtils.InsertHelper helper) {
			helper.prepareForReplace();
			helper.bind(1, time);
			helper.bind(2, slot);
			helper.bind(3, open);
			helper.bind(4, high);
			helper.bind(5, low);
			helper.bind(6, close);
			helper.bind(7, volume);
			helper.execute();
		}

	}

	////// 5min ///////

	private static class FiveMinRecord extends PlaceholderPriceBar {

		/**
		 * Same layout and column order as OneMinRecord; only the table, five_min, differs.
		 */
		short slot;

		FiveMinRecord() {
		}

		@Override
		public short getSlot() {
			return slot;
		}

		FiveMinRecord(Cursor cursor) {
            super(cursor.getShort(0),
                    cursor.getFloat(2),
                    cursor.getFloat(3),
                    cursor.getFloat(4),
                    cursor.getFloat(5),
                    cursor.getFloat(6));
            slot = cursor.getShort(1);
        }

        FiveMinRecord(int date, int time, float open, float high, float low, float close, float volume) {
            super(date, open, high, low, close, volume);
            this.slot = (short) time;
        }

        FiveMinRecord(PriceBar bar, int xSlot) {
            super(bar);
            slot = (short) xSlot;
        }

        @Override
        public void writeTo(DatabaseUtils.InsertHelper helper) {
            helper.prepareForReplace();
            helper.bind(1, time);
            helper.bind(2, slot);
            helper.bind(3, open);
            helper.bind(4, high);
            helper.bind(5, low);
            helper.bind(6, close);
            helper.bind(7, volume);
            helper.execute();
        }

    }




	/// ===============================================================
	/// Fields and capacities
	/// ===============================================================

	private final HistoryDb database;
    /**
     * Null for instances built for a security that already had a store.
     */
    private final PortfolioEntry security;
    private Context context;


    private static Period sQueryPeriod;		// Period of the current query
    /**
     * -1 asks for rows after the stored data; a value of 0 or more forces a type-1 request with
     * that value as the row count.
     */
    private static int sQueryDate;

    /**
     * Product checks run in order and the first match wins; any other product gets 260.
     */
    public static int computeDailyCapacity() {
        if (Quadetec.isQ98SProduct() || Quadetec.isQuadetecFsProduct()) {
            return 1560;
        } else if (Quadetec.isTipsProduct()) {
            return 120;
        } else if (Quadetec.isTrendProduct()) {
            return 375;
        } else if (Quadetec.isQ98AProduct() || Quadetec.isQuadetecAppProduct() || Quadetec.isWarrantProduct()) {
            return 780;
        } else {
            return 260;
        }
    }

    public static int computeWeeklyCapacity() {
        if (Quadetec.isQ98SProduct() || Quadetec.isQuadetecFsProduct()) {
            return 780;
        } else if (Quadetec.isTrendProduct()) {
            return 312;
        } else if (Quadetec.isQ98AProduct() || Quadetec.isQuadetecAppProduct()) {
            return 520;
        } else if (Quadetec.isWarrantProduct()) {
            return 260;
        } else {
            return 156;
        }
    }

    public static int computeMonthlyCapacity() {
        if (Quadetec.isQ98SProduct() || Quadetec.isQuadetecFsProduct()) {
            return 180;
        } else if (Quadetec.isTrendProduct()) {
            return 300;
        } else if (Quadetec.isQ98AProduct() || Quadetec.isQuadetecAppProduct()) {
            return 180;
        } else {
            return 120;
        }
    }

	/**
	 * Reads the book item for the location and security; if found, its data time is stored into
	 * the shared location and compared with the security's timestamp, otherwise -1 is compared.
	 * After storing daily-style bars, the receivers copy that data time into the security, so a
	 * later load with no new book data sends nothing.
	 */
	private static boolean needsTipsRefresh(TipsLocation location, PortfolioEntry security) {
		long timestamp = -1;
		BookItemRecord item = new BookDatabase(security.dataStore.context).findItem(location, security);
		if (item != null) {
			timestamp = item.getDataTime();
			location.setDataTime(timestamp);
		}
		return timestamp == security.getTimestamp() ? false : true;
	}

	/// ===============================================================
	/// Request writer and quote listener
	/// ===============================================================

    private static final LengthPacketWriter sLengthWriter;
    private static final RealtimeQuoteCache.QuoteListener sQuoteListener;

	static {
		// Message 38 carries K-line data with info records; 32 and 37 carry plain history replies.
		CallbackRegistry.register(MessageType.TA, 38, new KLineReceiver());
		CallbackRegistry.register(MessageType.TA, 32, new QuoteReceiver());
		CallbackRegistry.register(MessageType.TA, 37, new QuoteReceiver());
		sLengthWriter = new LengthPacketWriter() {
			// Computes the date after the stored data. Integer.MAX_VALUE means no database or no
			// newer data, so nothing is sent (length 0) but listeners still hear. Date 0 (nothing
			// stored) or a fixed sQueryDate sends one type-1 request; otherwise a type-0 request
			// for rows from the date, plus a type-2 request for older rows while the table holds
			// fewer rows than maxCount. Returns the bit count rounded up to bytes, for example 85
			// bits gives 11.
			@Override
			public int fillLength(PacketData data) {
				Object[] objects = data.args;
				PortfolioEntry security = (PortfolioEntry) objects[0];
				int date = nextDateKey(security, sQueryPeriod);
				if (date == Integer.MAX_VALUE) {
					syncDailyCache(security, true);
					notifyListener(security);
					return 0;
				}
				BitWriter writer = new BitWriter(data.bytes, 0);
				if (date == 0 || sQueryDate >= 0) {
					writeRequest(security, writer, date, 1);
				} else {
					writeRequest(security, writer, date, 0);
					if (!isTrendOrPattern() && countRows(security, sQueryPeriod) != sQueryPeriod.maxCount)
						writeRequest(security, writer, date, 2);
				}
				syncDailyCache(security, date != 0);
				return (writer.position + 7) / 8;
			}

			// Reserves 5 bytes for a header written once the body length is known. Trend and
			// pattern products first add the symbol, the date (type 0) or 0, and another 0. All
			// requests then carry "symbol:exchange", the period code, the market ordinal and the
			// request type, followed by that type's fields.
			private void writeRequest(PortfolioEntry security, BitWriter writer, int date, int requestType) {
				int startPosition = writer.position / 8;
				writer.skipBits(40);
				if (isTrendOrPattern()) {
					writer.writeString(security.getSymbol()+":"+security.getExchange());

					if(requestType==0){
						writer.writeBits(16, date);
					}else{
						writer.writeBits(16, 0);
					}
					writer.writeBits(16, 0);
				}

				writer.writeString(security.getSymbol()+":"+security.getExchange());
				Log.e("devlog", "sQueryPeriod.mChar"+sQueryPeriod.code);
				writer.writeBits(8, sQueryPeriod.code);

				writer.writeBits(8, CommodityRepository.cache.getCommodity(security.getKey()).getMarket().ordinal());

				writer.writeBits(8, requestType);
				Log.e("devlog", "type"+requestType);
				if (requestType == 0) {
					// From the given date on
					writer.writeBits(16, date);
					Log.e("devlog", "startDate"+date);
					writer.writeBits(16, 65439);
					Log.e("devlog", "endDate65439");
				} else if (requestType == 1) {
					// Row count only
					int max = sQueryDate < 0 ? sQueryPeriod.maxCount : sQueryDate;

					Log.e("devlog", "max"+max);
                    writer.writeBits(16, max);
                } else if (requestType == 2) {
					// Rows before the earliest stored date
					int missingRows = sQueryPeriod.maxCount - countRows(security, sQueryPeriod);
					// Asks for the missing rows ending just before the first nonzero stored date.
					// Example: maxCount 260 with 200 stored rows asks for 60.
					writer.writeBits(16, firstNonZeroDate(security, sQueryPeriod) - 1);
					writer.writeBits(16, missingRows);
				}

				// Includes the 5 reserved header bytes, since startPosition was taken before them;
				// a partial last byte counts as whole.
				int bytesWritten = (writer.position + 7) / 8 - startPosition;
				if (isTrendOrPattern()) {
					PacketSender.writeHeaderAt(writer.data, startPosition, bytesWritten, MessageType.TA, 38);
				} else {
					PacketSender.writeHeaderAt(writer.data, startPosition, bytesWritten, MessageType.TA, 37);
				}
				// Moves to the next whole byte, so a second request starts byte-aligned after this
				// one.
				writer.position = (startPosition + bytesWritten) * 8;
			}

			// Starts from the cache's lastDate, falling back to the table's last date. For
			// futures, a first dividend key that differs from the table's first date makes it
			// request the whole history (date 0). Otherwise one calendar day is added, rolling
			// month and year. Example: 30813 (2020-02-29) gives 30817 (2020-03-01).
			private int nextDateKey(PortfolioEntry security, Period query) {
				if (security.dataStore.database == null) return Integer.MAX_VALUE;

                int date = cachedLastDate(security, query);
				if (date == 0) {
					Cursor cursor = security.dataStore.database.queryDates(query.tableName);
					if (cursor.moveToLast()) date = cursor.getShort(0);
					cursor.close();
				}

				if (SecurityType.Future == CommodityRepository.cache.getCommodity(security.getKey()).getMarket()) {
					int dividendDate = dividendKey(security, query);
					Cursor cursor = security.dataStore.database.queryDates(query.tableName);
					int firstDate = cursor.moveToFirst() ? cursor.getShort(0) : 0;
					cursor.close();
					if (dividendDate != firstDate) date = 0;
				}

				if (date == 0) return 0;

                int year = ((date & 0xFFFF) >> 9) + 1960;
                int month = ((date >> 5) & 15) - 1;
                int day = date & 31;

				GregorianCalendar calendar = new GregorianCalendar(year, month, day);
				calendar.add(GregorianCalendar.DATE, 1);
				year = calendar.get(GregorianCalendar.YEAR) - 1960;
				month = calendar.get(GregorianCalendar.MONTH) + 1;
				date = (short) ((year << 9) | (month << 5) | calendar.get(GregorianCalendar.DATE));

				// Don't request data past the current date for the security
				int endDate = security.realtime.getMaxValue();
				// A next date past the realtime getMaxValue value means the data is already
				// current; a value of 0 puts no bound on it.
				return endDate == 0 || date <= endDate ? date : Integer.MAX_VALUE;
			}

			// Uses the slot only when it currently holds that period; otherwise 0 sends
			// nextDateKey to the database.
			private int cachedLastDate(PortfolioEntry security, Period query) {
				SeriesCache cache = security.dataStore.cacheFor(query);
				return cache != null ? cache.snapshot.lastDate : 0;
			}

			// 0 when the table has no records.
			private int dividendKey(PortfolioEntry security, Period query) {
				DividendTable table = security.detail.dividendsFor(query);
				return table.getRecords().size() == 0 ? 0 : table.getRecords()
                        .get(0).getDateKey();
			}

			private int countRows(PortfolioEntry security, Period query) {
				if (security.dataStore.database == null) return 0;
				Cursor cursor = security.dataStore.database.queryDates(query.tableName);
				int count = cursor.getCount();
				cursor.close();
				return count;
			}

			// Returns the first nonzero date in queryDates order, or the fixed fallback when there
			// is none or no database.
			private int firstNonZeroDate(PortfolioEntry security, Period query) {
				HistoryDb database = security.dataStore.database;
				if (database == null) return 65439;
				int firstDate = 0;
				Cursor cursor = database.queryDates(query.tableName);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
					if (cursor.getShort(0) != 0) {
						firstDate = cursor.getShort(0);
						break;
					}
				cursor.close();
				return firstDate == 0 ? 65439 : firstDate;
			}

			// Runs only with trend sync enabled, for non-intraday queries of the default portfolio
			// item. With before true (stored data exists or nothing is sent) TrendLoader is asked
			// at once for data before the first stored date; otherwise a request for maxCount rows
			// is queued.
			private void syncDailyCache(PortfolioEntry security, boolean before) {
				if (!Quadetec.isTrendSyncEnabled()) return;
				if (!sQueryPeriod.isIntraday() && security.getKey().equals(PortfolioManager.getDefaultItem()))
					if (before)
						TrendLoader.requestTrendNow(security, QuoteCache.sQueryPeriod, 3, 0, firstNonZeroDate(security, QuoteCache.sQueryPeriod));
					else
						TrendLoader.requestTrend(security, QuoteCache.sQueryPeriod, 3, 1, QuoteCache.sQueryPeriod.maxCount);
			}

			private boolean isTrendOrPattern() {
				return (Quadetec.isTrendProduct() || Quadetec.isPatternTraderProduct()) && !sQueryPeriod.isIntraday();
			}
		};
		// Each realtime quote for a subscribed security calls refreshSecurity, which may send
		// another history request.
		sQuoteListener = new RealtimeQuoteCache.QuoteListener() {
			@Override
			public void onQuote(PortfolioEntry security) {
				refreshSecurity(security);
			}
		};
	}

	/// ***************************************************************
	/// Data Request Listeners
	/// ***************************************************************

	/// 32 and 37 -- quote responses
	private static class QuoteReceiver implements CallbackRegistry.Callback {
		/**
		 * Message 37 replies name the security by a symbol string and 32 by data.mode; then come
		 * the period code and a row count. A count of 0 only notifies. Otherwise rows go into the
		 * period's table, the cache is reset so the next getBars reloads, and when data.limit is 0
		 * the table is trimmed to maxCount and both listeners are told.
		 */
		@Override
		public void onResult(PacketHeader data) {
			PriceBitReader reader;
			int yOffset;
			PortfolioEntry security;
			QuoteCache dataStore;
			Period period;

			reader = new PriceBitReader(data.bytes, data.offset * 8);
			if (data.upperBound.intValue() == 37)
				security = findQuoteBySymbol(reader.readUtf8String());
			else
				security = findQuoteById(data.mode);
			if (security == null) return;

			// Unknown codes and '\0' drop the reply.
			period = Period.fromCode((char) reader.readBits(8));

            if (period == null) {
                return;
            }

			dataStore = security.dataStore;
			yOffset = reader.readBits(16);
			if (yOffset == 0) {
				if (dataStore.hasData(period)) notifyTick(security);
				notifyListener(security);
				return;
			}
			switch (period) {
			case MINUTE_1:
				readOneMinBars(reader, yOffset, dataStore.database);
				break;
			case MINUTE_5:
				readFiveMinBars(reader, yOffset, dataStore.database);
				break;
			case DAILY:
			case WEEKLY:
			case MONTHLY:
				readDailyBars(reader, yOffset, period, security);
				// Copies the book data time into the security, which needsTipsRefresh compares on
				// the next load.
				security.setTimestamp(TipsLocation.DAILY_K_LINE.getDataTime());
				break;
			default:
				return;
			}
			dataStore.resetPeriod(period);
			if (data.limit == 0) {
                trimBars(dataStore.database, period);
                notifyTick(security);
                notifyListener(security);
            }
		}

		/**
		 * Each row is a 16-bit date, open as a price delta from 0, high, low and close as deltas
		 * from open, then volume. Futures carry one extra decimal per row, gathered into parallel
		 * arrays for detail.updateSeries. Rows with date 0 are not written, though they stay in
		 * the futures arrays. Writes run between beginWrite and endWrite under the database's
		 * lock.
		 */
		private void readDailyBars(PriceBitReader reader, int startSlot, Period query, PortfolioEntry security) {
			HistoryDb database;
			PlaceholderPriceBar bar;
			int t;
			boolean isFuture;
			short[] seriesDates;
			float[] seriesValues;

			database = security.dataStore.database;
			if (database == null) return;
			bar = new PlaceholderPriceBar();
			SecurityType currentMarket = CommodityRepository.cache.getCommodity(security.getKey()).getMarket();
			isFuture = currentMarket == SecurityType.Future;
			seriesDates = isFuture ? new short[startSlot] : null;
			seriesValues = isFuture ? new float[startSlot] : null;
			synchronized (security.dataStore.database) {
				database.beginWrite(query.tableName);
				for (t = 0; t < startSlot; ++t) {
					bar.time = (short) reader.readBits(16); // date
					bar.open = reader.readPriceDelta(0); // open
					bar.high = reader.readPriceDelta(bar.open); // high
					bar.low = reader.readPriceDelta(bar.open);
					bar.close = reader.readPriceDelta(bar.open);
					bar.volume = reader.readDecimal();
					if (isFuture) {
						seriesDates[t] = bar.time;
						seriesValues[t] = reader.readDecimal();
					}
					if (bar.time != 0) database.writeRows(bar);
				}
				database.endWrite();
			}
			if (isFuture) security.detail.updateSeries(query, seriesDates, seriesValues);
		}

		/**
		 * A 1-bit flag says whether a 16-bit date follows; without it the previous row's date is
		 * kept because the same record is reused for every row, and on a reply's first row that
		 * date is 0. Then come a 12-bit slot and prices as in the daily layout.
		 */
		private void readFiveMinBars(PriceBitReader reader, int count, HistoryDb database) {
			FiveMinRecord bar;
			int n;
			boolean hasDate;

			bar = new FiveMinRecord();
			synchronized (database) {
				database.beginWrite("five_min");
				for (n = 0; n < count; ++n) {
					hasDate = reader.readBits(1) == 1 ? true : false;
					if (hasDate) bar.time = (short) reader.readBits(16);
					bar.slot = (short) reader.readBits(12);
					bar.open = reader.readPriceDelta(0);
					bar.high = reader.readPriceDelta(bar.open);
					bar.low = reader.readPriceDelta(bar.open);
					bar.close = reader.readPriceDelta(bar.open);
					bar.volume = reader.readDecimal();

					database.writeRows(bar);
				}
				database.endWrite();
			}
		}

		/**
		 * Same row layout as readFiveMinBars, written to the one_min table.
		 */
		private void readOneMinBars(PriceBitReader reader, int length, HistoryDb db) {
			int i;
			OneMinRecord bar;
			boolean hasDate;

			bar = new OneMinRecord();
			synchronized (db) {
				db.beginWrite("one_min");
				for (i = 0; i < length; ++i) {
					hasDate = reader.readBits(1) == 1 ? true : false;
					if (hasDate) bar.time = (short) reader.readBits(16);
					bar.slot = (short) reader.readBits(12);
					bar.open = reader.readPriceDelta(0);
					bar.high = reader.readPriceDelta(bar.open);
					bar.low = reader.readPriceDelta(bar.open);
					bar.close = reader.readPriceDelta(bar.open);
					bar.volume = reader.readDecimal();
					db.writeRows(bar);
				}
				db.endWrite();
			}
		}

		/**
		 * Removes extra bars from the given table to stay within the maximum
		 * allowed rows count
		 */
		private void trimBars(HistoryDb database, Period query) {
			String tableName;
			int maxCount;
			Cursor cursor;
			int rows;
			short startDate;

			// If the table has more rows than maxCount, takes the date at position rows - maxCount
			// - 1 in queryDates order and deletes every row at or before it. Example: 265 rows
			// with a limit of 260 takes the fifth row's date and removes 5 rows.
			tableName = query.tableName;
			maxCount = query.maxCount;
			cursor = database.queryDates(tableName);
			rows = cursor.getCount();
			startDate = 0;
			if (rows > maxCount) {
				cursor.moveToPosition(rows - maxCount - 1);
				startDate = cursor.getShort(0);
			}
			cursor.close();
			if (rows > maxCount)
				database.deleteRows(tableName, "date<=" + startDate);
		}
	}

	/// 38 -- K-line data with info records
	private static class KLineReceiver implements CallbackRegistry.Callback {
		/**
		 * Starts with a symbol string, two skipped 16-bit fields and a count of info records, each
		 * a 16-bit date, a skipped byte, a flag byte and one decimal per set flag bit. The rest
		 * matches message 37. When data.limit is 0, the info records pass through FiveMinBar.keep
		 * and, if any remain, are applied to the stored bars by saveBars before the table is
		 * trimmed and the listeners are told.
		 */
		@Override
		public void onResult(PacketHeader data) {
			PriceBitReader reader;
			int length;
			int i;
			int  infoCount;
			List<InfoRecord> infoBars;
			PortfolioEntry security;
			QuoteCache dataStore;
			Period period;
			String text;
			short date1;

			reader = new PriceBitReader(data.bytes, data.offset * 8);
			infoBars = new ArrayList<InfoRecord>();

			text=reader.readUtf8String();// symbol

			// two 16-bit fields are skipped
			reader.readBits(16);
			reader.readBits(16);

			infoCount = reader.readBits(16);

			for(i=0;i<infoCount;i++){
				date1=(short) reader.readBits(16);

				reader.skipBits(8);

				// Each entry holds the masked bit value (1, 2, 4 and so on), not 0 or 1, so the
				// tests below use > 0.
				int infoFlags[] = new int[8];
				int flagBits=reader.readBits(8);

				infoFlags[0] = flagBits & 1;
				infoFlags[1] = flagBits & 2;
				infoFlags[2] = flagBits & 4;
				infoFlags[3] = flagBits & 8;
				infoFlags[4] = flagBits & 16;
				infoFlags[5] = flagBits & 32;
				infoFlags[6] = flagBits & 64;
				infoFlags[7] = flagBits & 128;

				// Each set flag bit is followed by one value, lowest bit first
				float dt = infoFlags[0] > 0 ? reader.readDecimal() : 0f;

				// Java evaluates arguments left to right, so the decimals are read in bit order
				// after dt.
				infoBars.add(new InfoRecord(text,date1, PriceFormatter.formatDate(date1), dt,
						infoFlags[1] > 0 ? reader.readDecimal() : 0f,
						infoFlags[2] > 0 ? reader.readDecimal() : 0f,
						infoFlags[3] > 0 ? reader.readDecimal() : 0f,
						infoFlags[4] > 0 ? reader.readDecimal() : 0f,
						infoFlags[5] > 0 ? reader.readDecimal() : 0f,
						infoFlags[6] > 0 ? reader.readDecimal() : 0f,
						infoFlags[7] > 0 ? reader.readDecimal() : 0f
				));
			}
			security = findQuoteBySymbol(reader.readUtf8String());

			if (security == null) return;

			period = Period.fromCode((char) reader.readBits(8));
			dataStore = security.dataStore;
			length = reader.readBits(16);
			if (length == 0) {
				if (dataStore.hasData(period)) notifyTick(security);
				notifyListener(security);
				return;
			}
			switch (period) {
			case MINUTE_1:
				readOneMinBars(reader, length, dataStore.database);
				break;
			case MINUTE_5:
				readFiveMinBars(reader, length, dataStore.database);
				break;
			case DAILY:
			case WEEKLY:
			case MONTHLY:
				readDailyBars(reader, length, period, security);
				security.setTimestamp(TipsLocation.DAILY_K_LINE.getDataTime());
				break;
			default:
				return;
			}
			dataStore.resetPeriod(period);
			if (data.limit == 0) {
				FiveMinBar.keep(infoBars);
				if (infoBars.size() > 0) {
					saveBars(infoBars, security, period);
					// A second reset makes the next getBars reload the rows saveBars rewrote.
					dataStore.resetPeriod(period);
				}

				trimBars(dataStore.database, period);
				notifyTick(security);
				notifyListener(security);
			}
		}

		/**
		 * Holds the database lock while getBars rebuilds the period's bars from the rows just
		 * written and storeInfoBars rewrites them.
		 */
		private void saveBars( List<InfoRecord> infoBars, PortfolioEntry security, Period period) {
			HistoryDb database = security.dataStore.database;
			if (database == null)
				return;

			synchronized(security.dataStore.database) {
				List<PriceBar> bars = security.dataStore.getBars(period);
				if (bars == null)
					return;
				database.beginWrite(period.tableName);
				storeInfoBars(bars,infoBars,period,database);
				database.endWrite();
			}
		}

		// Rewrites the stored bars with the info records applied
		private void storeInfoBars(List<PriceBar> dailyBars,  List<InfoRecord> infoBars, Period period,HistoryDb database) {

				if (dailyBars.isEmpty()) return;
				// Monday is the first day of the week for weekStart; the calendar is shared and
				// reset by each helper call.
				Calendar cal = new GregorianCalendar();
				cal.setFirstDayOfWeek(Calendar.MONDAY);
				int index = dailyBars.size();


				// Each bar has every info record applied through InfoMerger.merge and is written
				// back as a replacing row, keeping its date and volume.
				for(int k=0;k<index;k++){
					PriceBar lastDailyBar = dailyBars.get(k);
					// A null bar ends the rewrite, leaving the remaining bars unchanged.
					if(lastDailyBar==null){
						return ;
					}
					String lastDailyBarDate = PriceFormatter.formatDate(lastDailyBar.getDate());
					Integer dailyBarKey = (int)lastDailyBar.getDate();
					float volume = lastDailyBar.getVolume();
					float open = lastDailyBar.getOpen();
					float high = lastDailyBar.getHigh();
					float low = lastDailyBar.getLow();
					float close = lastDailyBar.getClose();

					for(int h=0;h<infoBars.size();h++){
						// Daily bars, or any period outside the US market: records whose formatted
						// date is later than the bar's, compared as strings, adjust all four
						// prices.
						if(period.equals(Period.DAILY) || !Quadetec.isUsMarket()){
							if(lastDailyBarDate.compareTo(infoBars.get(h).getDate()) < 0){
									open = InfoMerger.merge(open, infoBars.get(h));
									high = InfoMerger.merge(high, infoBars.get(h));
									low = InfoMerger.merge(low, infoBars.get(h));
									close = InfoMerger.merge(close, infoBars.get(h));
								}
						}else{
							// US weekly and monthly: records keyed at or after the bar are parsed
							// as dates. Records after the period start adjust open; records after
							// the period end adjust all four prices; records within the period
							// adjust only high and low by the rules below.
							if(dailyBarKey.compareTo(infoBars.get(h).getKey()) <= 0){
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
								Date ddate = null;
								Date fdate = null;
								try {
									ddate = formatter.parse(lastDailyBarDate);
									fdate = formatter.parse(infoBars.get(h).getDate());
								} catch (ParseException e) {
									// An unparsable date skips that record.
									e.printStackTrace();
									continue;
								}
								Date start = null;
								if(period.equals(Period.WEEKLY)){
									start = weekStart(ddate, cal);
								}else{
									start = monthStart(ddate, cal);
								}
								if (start.compareTo(fdate) < 0) {
									open = InfoMerger.merge(open, infoBars.get(h));
									float f_high = InfoMerger.merge(high, infoBars.get(h));
									float f_low = InfoMerger.merge(low, infoBars.get(h));
									Date end = null;
									if(period.equals(Period.WEEKLY)){
										end = weekEnd(ddate, cal);
									}else{
										end = monthEnd(ddate, cal);
									}
									if (end.compareTo(fdate) < 0) {
										close = InfoMerger.merge(close, infoBars.get(h));
										low = f_low;
										high = f_high;
									}else{
										// When high is at least close, the merged high is taken
										// only if it is nearer close, and is raised to at least
										// max(open, close); when high is below close, the merged
										// high is taken directly.
										if(!(high < close)){
											if((f_high - close) < (high - close)) {
												float max = Math.max(open, close);
												if (!(f_high > max)) {
													f_high = max;
												}
												high = f_high;
											}
										}else{
											high = f_high;
										}
										// When low is at most close and the merged low is nearer
										// close, low becomes min(open, close) and is lowered to
										// the merged low only if that is smaller; when low is
										// above close, the merged low is taken directly.
										if(!(low > close)){
											if(!((close - f_low) < (close - low))){
												continue;
											}
											low = Math.min(open, close);
											if(!(f_low < low)){
												continue;
											}
										}
										low = f_low;
									}

								}
							}
						}
					}

					database.writeRows(new PlaceholderPriceBar(lastDailyBar.getDate(), open, high, low, close, volume));
				}

		}
		/**
		 * Moves to the month's first day, keeping the time of day from d.
		 */
		static Date monthStart(Date d, Calendar c) {

			c.setTime(d);
			c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
			return c.getTime();

		}
		/**
		 * Uses the month's actual length, for example 29 in a leap February.
		 */
		static Date monthEnd(Date d, Calendar c) {

			c.setTime(d);
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			return c.getTime();

		}

		/**
		 * Sets the day of week to the calendar's first day, Monday here.
		 */
		Date weekStart(Date d, Calendar c) {

			c.setTime(d);
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			return c.getTime();
		}
		Date weekEnd(Date d, Calendar c) {

			c.setTime(d);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			return c.getTime();
		}



		/**
		 * Same row layout and futures handling as QuoteReceiver's daily reader.
		 */
		private void readDailyBars(PriceBitReader reader, int xOffset, Period query, PortfolioEntry security) {
			HistoryDb database;
			PlaceholderPriceBar bar;
			int t;
			boolean isFuture;
			short[] seriesDates;
			float[] seriesValues;

			database = security.dataStore.database;
			if (database == null) return;
			bar = new PlaceholderPriceBar();
			SecurityType currentMarket = CommodityRepository.cache.getCommodity(
					security.getKey()).getMarket();
			isFuture = currentMarket == SecurityType.Future;
			seriesDates = isFuture ? new short[xOffset] : null;
			seriesValues = isFuture ? new float[xOffset] : null;
			synchronized (security.dataStore.database) {
				database.beginWrite(query.tableName);
				for (t = 0; t < xOffset; ++t) {
					bar.time = (short) reader.readBits(16); // date
					bar.open = reader.readPriceDelta(0); // open
					bar.high = reader.readPriceDelta(bar.open); // high
					bar.low = reader.readPriceDelta(bar.open);
					bar.close = reader.readPriceDelta(bar.open);
					bar.volume = reader.readDecimal();
					if (isFuture) {
						seriesDates[t] = bar.time;
						seriesValues[t] = reader.readDecimal();
					}
					if (bar.time != 0) database.writeRows(bar);
				}
				database.endWrite();
			}
			if (isFuture) security.detail.updateSeries(query, seriesDates, seriesValues);
		}

		/**
		 * Same optional date, 12-bit slot and price layout as QuoteReceiver's five-minute reader.
		 */
		private void readFiveMinBars(PriceBitReader reader, int count,
				HistoryDb database) {
			FiveMinRecord bar;
			int n;
			boolean time;

			bar = new FiveMinRecord();
			synchronized (database) {
				database.beginWrite("five_min");
				for (n = 0; n < count; ++n) {
					time = reader.readBits(1) == 1 ? true : false;
					if (time)
						bar.time = (short) reader.readBits(16);
					bar.slot = (short) reader.readBits(12);
					bar.open = reader.readPriceDelta(0);
					bar.high = reader.readPriceDelta(bar.open);
					bar.low = reader.readPriceDelta(bar.open);
					bar.close = reader.readPriceDelta(bar.open);
					bar.volume = reader.readDecimal();

					database.writeRows(bar);
				}
				database.endWrite();
			}
		}

		/**
		 * Same row layout as above, written to the one_min table.
		 */
		private void readOneMinBars(PriceBitReader reader, int length, HistoryDb db) {
			int i;
			OneMinRecord bar;
			boolean flag;

			bar = new OneMinRecord();
			synchronized (db) {
				db.beginWrite("one_min");
				for (i = 0; i < length; ++i) {
					flag = reader.readBits(1) == 1 ? true : false;
					if (flag)
						bar.time = (short) reader.readBits(16);
					bar.slot = (short) reader.readBits(12);
					bar.open = reader.readPriceDelta(0);
					bar.high = reader.readPriceDelta(bar.open);
					bar.low = reader.readPriceDelta(bar.open);
					bar.close = reader.readPriceDelta(bar.open);
					bar.volume = reader.readDecimal();
					db.writeRows(bar);
				}
				db.endWrite();
			}
		}

		/**
		 * Removes extra bars from the given table to stay within the maximum
		 * allowed rows count
		 */
		private void trimBars(HistoryDb database, Period query) {
			// Same trimming rule as QuoteReceiver.trimBars: rows at or before the date at position
			// rows - maxCount - 1 are deleted.
			String tableName;
			int maxCount;
			Cursor cursor;
			int rows;
			short startDate;

			tableName = query.tableName;
			maxCount = query.maxCount;
			cursor = database.queryDates(tableName);
			rows = cursor.getCount();
			startDate = 0;
			if (rows > maxCount) {
				cursor.moveToPosition(rows - maxCount - 1);
				startDate = cursor.getShort(0);
			}
			cursor.close();
			if (rows > maxCount)
				database.deleteRows(tableName, "date<=" + startDate);
		}
	}

}
