/*
 * Keeps the user's watchlists in memory and in the "portfolio" database, and decides which symbols
 * have cached quote entries and server quote subscriptions. The static initializer runs at class
 * load: it builds the watchlists from stored rows and default names, loads their items, rewrites
 * the portfolios table and registers the two push handlers. Each instance is one watchlist with
 * parallel symbols and items lists, and index 99 is the combined list that selectPortfolio and
 * buildCurrentPortfolio rebuild from the others. Watchlist membership and the static index and
 * slot settings together count as a symbol's references. When a symbol's last reference goes, its
 * quote is cancelled and its cached entry is cleared or dropped.
 */
package com.quadetec.android.quadetec.data.cache;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.news.NewsManager;
import com.quadetec.android.quadetec.data.news.NewsRow;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView2;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One watchlist per instance. The static part holds the shared state: the list of watchlists, the
 * combined list, the symbol caches and sets, the index and slot settings, and the database.
 */
public class PortfolioManager {

	/**
	 * Told with true at the end of each removeFromPortfolios call.
	 */
	private static StatusListener statusListener;

    /**
     * The region fallback, computed once at class load by defaultSymbolForRegion.
     */
    public static String getDefaultSymbol() {
        return defaultSymbol;
    }

	/**
	 * Matches by substring, and "TW" is tested before "US". For example, a region string of "US"
	 * gives "^DJI:US", and any region containing neither gives "000001:SS".
	 */
	private static String defaultSymbolForRegion(String region) {
        if (region.contains("TW")) return "^tse01:TW";
        if (region.contains("US")) return "^DJI:US";
        return "000001:SS";
    }

	/**
	 * The notify-condition store. Whichever method first needs it creates it, it is shared by all
	 * of them, and each use ends with closeDatabase.
	 */
	static WatchListNotifyStore fdb;
    /**
     * Seeds the watchlists when the PortfolioItems table is empty, chosen by product first and
     * then by market. Items go through addItem, so each one is also registered in the cache, may
     * be subscribed, and is inserted into the database. The last branch writes to the second
     * watchlist, so it needs at least two watchlists.
     */
    public static void addDefaultItems() {
		// Tips products start with empty watchlists.
		if(Quadetec.isTipsProduct())
			;
		else if(Quadetec.isLegacyProduct()){
			if(Quadetec.isUsMarket()){
				portfolios.get(0).addItem("^DJI:US");
				portfolios.get(0).addItem("^IXIC:US");
				portfolios.get(0).addItem("^SOXX:US");
				portfolios.get(0).addItem("^GSPC:US");
			}else if(Quadetec.isChinaMarket()){
				portfolios.get(0).addItem("000001:SS");
				portfolios.get(0).addItem("399001:SZ");
			}
			else{
				portfolios.get(0).addItem("^tse01:TW");
			}
		}else if(Quadetec.isUsMarket()){
			portfolios.get(0).addItem("GOOG:US");
			portfolios.get(0).addItem("AMZN:US");
			portfolios.get(0).addItem("AAPL:US");

			portfolios.get(0).addItem("JPM:US");
			portfolios.get(0).addItem("GS:US");

		}else if(Quadetec.isChinaMarket()){
			portfolios.get(0).addItem("600519:SS");
			portfolios.get(0).addItem("600000:SS");
			portfolios.get(0).addItem("600019:SS");
			portfolios.get(0).addItem("000024:SZ");
			portfolios.get(0).addItem("000100:SZ");
		}
		else if(Quadetec.isPatternTraderTw())
			portfolios.get(0).addItem("^tse01:TW");
		else if(Quadetec.isWarrantProduct()){

		}else {
			portfolios.get(0).addItem("^tse01:TW");
			portfolios.get(1).addItem("2330:TW");
			portfolios.get(1).addItem("2881:TW");
			portfolios.get(1).addItem("2912:TW");
			portfolios.get(1).addItem("1301:TW");
		}
	}
    /**
     * No listener means the change goes unreported.
     */
    private static void notifyStatusChanged(boolean success) {
		if (statusListener != null) {
			statusListener.onStatusChanged(success);
		}
	}

	/**
	 * One-based watchlist number, and 99 for the combined list. It is the itemPortfolioIndex key
	 * in the database, and other code reaches a watchlist with portfolios.get(portfolioIndex - 1).
	 */
	private Integer portfolioIndex;
	private String portfolioName;

	/**
	 * Display order of the watchlist. For full products, selectPortfolio rebuilds it from items
	 * sorted by sort key.
	 */
	public final List<String> symbols;
	/**
	 * Holds the same symbols as symbols, each with a sort key and its owning watchlist index.
	 * removeFromPortfolios relies on both lists being in the same order.
	 */
	public final List<PortfolioItem> items;

	/**
	 * Each of these index settings counts as one reference in computeRefCount. An empty string
	 * means the setting is unset. Only mainIndex and fourthIndex have setters here.
	 */
	private static String mainIndex = "";
	private static String secondIndex = "";
	private static String thirdIndex = "";
	private static String fourthIndex = "";
	/**
	 * Set from the first symbol of the first watchlist at load. setDefaultItem also saves it to
	 * preferences.
	 */
	private static String defaultItem = "";
	private static String currentItem = "";
	private static String lastItem = "";
	/**
	 * Static fields initialize in declaration order, so this runs before the static block below
	 * uses defaultSymbol.
	 */
	private static String defaultSymbol = defaultSymbolForRegion(Quadetec.getMarketRegion().toString());

	/**
	 * Entries are created only by registerCacheEntry. Besides the map's own synchronization, clear
	 * and both push handlers lock on it explicitly, so a push and a clear never interleave.
	 */
	public static Map<String, PortfolioEntry> cacheBySymbol = Collections.synchronizedMap(new HashMap<String, PortfolioEntry>());

	/**
	 * Every symbol added to any watchlist, kept in insertion order. A symbol leaves it once no
	 * watchlist holds it. refreshActiveSet takes its first maxItems symbols in that order.
	 */
	public static Set<String> subscribedSymbols = Collections.synchronizedSet(new LinkedHashSet<String>());

	/**
	 * Symbols chosen through the index and slot setters. resubscribeAll subscribes them together
	 * with activeSymbols.
	 */
	private static Set<String> pendingSubscriptions = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Symbols whose quote was actually requested. registerCacheEntry and refreshActiveSet keep it
	 * within ProductConfig's maximum item count.
	 */
	private static Set<String> activeSymbols = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Open only during the static initializer, which closes both cursors.
	 */
	private static Cursor portfoliosCursor = null;
	private static Cursor itemsCursor = null;

	/**
	 * Symbols that a push removed while no change listener was set. flushPendingNotifications
	 * later removes them from the commodity repository.
	 */
	private static List<String> pendingNotifications = new ArrayList<String>();
	/**
	 * The selected watchlist without warrants and without symbols the commodity cache does not
	 * know. selectPortfolio refreshes it on every call.
	 */
	private static List<String> nonWarrantItems = null;

	private static List<String> savedItems = null;


	/**
	 * The combined list, number 99. It is never placed in portfolios, so loops over portfolios
	 * skip it.
	 */
	private static PortfolioManager allPortfolio = null;

	/**
	 * Builds one subscribe or cancel request for a single symbol. args[0] is the subscribe flag
	 * and args[1] the symbol. After the 5-byte header come an 8-bit action (0 subscribe, 1 cancel)
	 * and an 8-bit count of 1. A subscribe then adds two symbol characters, an exchange length
	 * byte and the exchange characters; a cancel adds the 32-bit portfolio index.
	 */
	static class QuoteRequestBuilder implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(SystemUtils.PacketData packetData) {
			byte[] buffer = packetData.bytes;
			// The first five bytes are left for the packet header
			int index = 5;
			Boolean subscribe = (Boolean) packetData.args[0];
			String symbol = (String) packetData.args[1];

			// Without a cached entry nothing is written, not even the header.
			PortfolioEntry entry = cacheBySymbol.get(symbol);

			if ( entry == null ) return;

			// index counts bytes, so index++ * 8 gives the bit offset and then moves on by one
			// byte. The first field lands at bit 40, just after the header.
			SystemUtils.BitUtils.writeBits(buffer, index++ * 8, 8, subscribe ? 0 : 1);
			SystemUtils.BitUtils.writeBits(buffer, index++ * 8, 8, 1);

			// A subscribe needs an entry symbol of at least two characters, because exactly two
			// are written. Each character and each exchange character is written as an 8-bit
			// value.
			if ( subscribe ) {
				for ( int i = 0; i < 2; i++ )
					SystemUtils.BitUtils.writeBits(buffer, index++ * 8, 8, entry.getSymbol().charAt(i));

				String exchange = entry.getExchange();
				SystemUtils.BitUtils.writeBits(buffer, index++ * 8, 8, exchange.length());

				for ( int i = 0; i < exchange.length(); i++ )
					SystemUtils.BitUtils.writeBits(buffer, index++ * 8, 8, exchange.charAt(i));
			} else {
				// writeBits here does not move index, so the four bytes of the 32-bit field are
				// added to index by hand.
				SystemUtils.BitUtils.writeBits(buffer, index * 8, 32, entry.getPortfolioIndex());
				index += 4;
			}

			// index is now the total length in bytes. A subscribe with a two-character exchange
			// gives 5 + 1 + 1 + 2 + 1 + 2 = 12, and a cancel gives 5 + 1 + 1 + 4 = 11.
			PacketSender.writeHeader(buffer, index, SystemUtils.MessageType.Command, 2);
		}
	}

	/**
	 * Puts every symbol's request into one buffer as consecutive packets of up to 255 symbols.
	 * Each packet has its own 5-byte header, and the returned value is the length of the whole
	 * buffer.
	 */
	static class SubscriptionRequestBuilder implements PacketSender.LengthPacketWriter {
		@Override
		public int fillLength(SystemUtils.PacketData packetData) {
			String[] symbols = (String[]) packetData.args[0];
			Boolean subscribe = (Boolean) packetData.args[1];

			SystemUtils.BitWriter writer = new SystemUtils.BitWriter(packetData.bytes, 0);

			// A ceiling division. For example, 600 symbols give 600 / 255 = 2 with a remainder of
			// 90, so 3 packets of 255, 255 and 90 symbols.
			int capacity = 255;
			int count = symbols.length / capacity;
			count += (symbols.length % capacity) > 0 ? 1 : 0;

			int ic = 0;
			while ( ic < count ) {
				// Remembers where this packet's header goes and reserves its 40 bits before
				// writing the body.
				int offset = writer.position / 8;
				writer.skipBits(5 * 8);

				// index is the first symbol of the batch. limit is first its end, capped at the
				// array length, and then becomes a count. For the third batch of 600 symbols:
				// index 510, limit 765 is capped to 600, and 600 - 510 = 90.
				int index = ic * capacity;
				ic++;
				int limit = ic * capacity;
				if ( limit > symbols.length )
					limit = symbols.length;
				limit -= index;

				writer.writeBits(8, subscribe ? 0 : 1);

				// Symbols without a cache entry are dropped, so the count byte can be smaller than
				// the batch size.
				List<String> secs = new ArrayList<String>(limit);

				for ( int i = 0; i < limit; i++ )
					if ( cacheBySymbol.containsKey(symbols[index + i]) )
						secs.add(symbols[index + i]);

				// The count byte covers the symbols that have an entry in the cache.
				writer.writeBits(8, Math.min(secs.size(), 0xff));

				if ( subscribe )
					for ( String s : secs ) {
						PortfolioEntry entry = cacheBySymbol.get(s);

						// Entries whose symbol has fewer than two characters are skipped when
						// subscribing, so charAt never goes out of range.
						if ( ( entry == null ) || ( entry.getSymbol().length() < 2 ) )
							continue;

						for ( int i = 0; i < 2; i++ )
							writer.writeBits(8, entry.getSymbol().charAt(i));

						String exchange = entry.getExchange();
						writer.writeBits(8, exchange.length());

						for ( int i = 0; i < exchange.length(); i++ )
							writer.writeBits(8, exchange.charAt(i));
					} else
					    for ( String s : secs )
                            writer.writeBits(32, cacheBySymbol.get(s).getPortfolioIndex());

				// Rounds the bit position up to a whole byte. The length given to the header,
				// position - offset, covers this packet's header and body.
				int position = (writer.position + 7) / 8;
				PacketSender.writeHeaderAt(writer.data, offset, position - offset, SystemUtils.MessageType.Command, 2);

				// Moves the writer to that byte boundary so the next packet's header starts
				// aligned.
				writer.position = position * 8;
			}

			// With an empty array no packet is built and the length is 0.
			return (writer.position + 7) / 8;
		}
	}

	/**
	 * Opened while the class loads, with the application context.
	 */
	private static final PortfolioDatabase database = new PortfolioDatabase(Quadetec.getAppContext(), "portfolio");

	/**
	 * The user's watchlists. Code throughout reaches watchlist n at position n - 1, so numbering
	 * and list order are expected to match.
	 */
	public static final List<PortfolioManager> portfolios = new ArrayList<PortfolioManager>();
	private static PortfolioManager selectedPortfolio;

	private static NewsManager dataProvider = NewsManager.getInstance();

	/**
	 * The number of slots in both slotSymbols and slotLabels.
	 */
	private static final int indexCount = 6;

	private static String[] slotSymbols = new String[indexCount];

	private static String[] slotLabels;

	/**
	 * Told about each symbol that NotifyPushHandler removes. When it is not set, the symbol goes
	 * to pendingNotifications.
	 */
	public interface ChangeListener {
		void onItemNotified(String symbol);
	}

	private static ChangeListener changeListener;

	static {
		// Both slot arrays start filled with empty strings, so the compareTo calls in
		// computeRefCount never meet null.
		for ( int i = 0; i < indexCount; i++ )
			slotSymbols[i] = "";

		slotLabels = new String[indexCount];
		for ( int i = 0; i < indexCount; i++ )
			slotLabels[i] = "";

        int portfolioCount = 0;
        int defaultPortfolioCount = 0;
        // The cursor may be null, and then the stored count counts as 0.
        portfoliosCursor = database.queryTable("portfolios");

        if (portfoliosCursor != null) {
            portfolioCount = portfoliosCursor.getCount();
        }

        if (Quadetec.isQ98FProduct()) {
            defaultPortfolioCount = Quadetec.getAppContext().getResources().getStringArray(AppResources.ArrayRes.default_portfolio_names_free).length;
        } else {
            defaultPortfolioCount = Quadetec.getAppContext().getResources().getStringArray(AppResources.ArrayRes.default_portfolio_names).length;
        }

        // The number of default watchlists: Quadetec.getSmallSpacing(), capped at the number of
        // default names. For example, 5 with 8 names gives 5, and 5 with 3 names gives 3.
        int SMALL_SPACING = Quadetec.getSmallSpacing();

        if (defaultPortfolioCount <= SMALL_SPACING) {
            SMALL_SPACING = defaultPortfolioCount;
        }

		// Default watchlists are created, numbered 1 up to the cap, when nothing is stored or when
		// the stored count differs from the cap. The stored rows below then rename them or add
		// further watchlists.
		if ( ( portfolioCount == 0 ) || ( SMALL_SPACING != portfolioCount ) ) {
			String[] portfolioNames;
			if (Quadetec.isQ98FProduct()) {
				portfolioNames = Quadetec.getAppContext().getResources().getStringArray(AppResources.ArrayRes.default_portfolio_names_free);
			} else {
				portfolioNames = Quadetec.getAppContext().getResources().getStringArray(AppResources.ArrayRes.default_portfolio_names);
			}
			int index = 1;

			for ( String s : portfolioNames ) {
                if (index > SMALL_SPACING) {
                    break;
                }

				portfolios.add(new PortfolioManager(index++, s));
			}
		}

		// Each stored row renames the watchlist with the same number, or is appended as a new
		// watchlist.
		if ( portfolioCount > 0 ) {
			portfoliosCursor.moveToFirst();
			while ( !portfoliosCursor.isAfterLast() ) {
				int portfolioIndex = portfoliosCursor.getInt(0); // portfolioIndex is the first column
				String portfolioName = portfoliosCursor.getString(1); // portfolioName is the second column
				boolean isAssigned = false;

				// In US builds other than trend products, rows numbered above 5 are dropped.
				if(Quadetec.isTrendProduct()||!Quadetec.isUsMarket()||portfolioIndex<=5){//trend 不作限制
					for ( PortfolioManager p : portfolios ) {
						if ( p.getPortfolioIndex() == portfolioIndex ) {
							isAssigned = true;
							p.setPortfolioName(portfolioName);
							break;
						}
					}
					if ( !isAssigned ) {
						portfolios.add( new PortfolioManager( portfolioIndex, portfolioName ) );
					}
				}
				portfoliosCursor.moveToNext();
			}
		}

		// The combined list gets number 99 and its name from a string resource.
		allPortfolio = new PortfolioManager(99, Quadetec.getAppContext().getResources().getString(AppResources.StringRes.portfolio_all));
		if (portfoliosCursor != null) {
			portfoliosCursor.close();
		}

		// Assumes the steps above produced at least one watchlist.
		selectedPortfolio = portfolios.get(0);
		itemsCursor = database.queryTable("PortfolioItems");
		int itemCount = 0;
		if (itemsCursor != null) {
			itemCount = itemsCursor.getCount();
		}
		// An empty items table means a first run, so the defaults are seeded and written to the
		// database.
		if (itemCount == 0) {
			addDefaultItems();
		} else {
			// When the feature is off, duplicate item rows are deleted before the items are read
			// again.
			if (!Quadetec.isFeatureEnabled()) {
				if (itemsCursor != null) {
					itemsCursor.close();
				}
				itemsCursor = database.queryDuplicates();
				if (itemsCursor != null) {
					database.deleteDuplicates(itemsCursor);
					itemsCursor.close();
				}
				itemsCursor = database.queryTable("PortfolioItems");
			}
			itemsCursor.moveToFirst();

			while (!itemsCursor.isAfterLast()) {
				// Rows with an empty symbol are skipped. insertItem runs with isInitializing true,
				// so loading does not insert the rows again, but each symbol is still registered
				// in the cache.
				String itemSymbol = itemsCursor.getString(0); // PortfolioItem's id is the first column
				int portfolioIndex = itemsCursor.getInt(1); // The second column is the portfolioIndex of the portfolio to which the item belongs
				if (itemSymbol.compareTo("") != 0) {
					// Only the upper bound is checked: a row with a watchlist number above the
					// list size is skipped.
					if (portfolioIndex <= portfolios.size()) { // Guard against invalid portfolioIndex value.
						portfolios.get(portfolioIndex - 1).insertItem(itemSymbol, true);
					}
				}
				itemsCursor.moveToNext();
			}
		}
		if (itemsCursor != null) {
			itemsCursor.close();
		}

		// Always delete all items from the table of portfolios and rebuild the table again
		database.delete("portfolios", null);
		// After the delete, one row per in-memory watchlist is written back, so the table matches
		// the list, including default names. An insert that fails is skipped and the loop goes on.
		for (PortfolioManager p : portfolios) {
			try {
				ContentValues values = new ContentValues();
				values.put("portfolioIndex", p.portfolioIndex);
				values.put("portfolioName", p.portfolioName);
				database.insert("portfolios", values);
			} catch (SQLException e) {
				e.getStackTrace();
			}
		}
		// An empty first watchlist leaves defaultItem as the empty string.
		if ( selectedPortfolio.symbols.size() > 0 )
			defaultItem = selectedPortfolio.symbols.get(0);

		// Command type 0x02, the same type the quote requests use, goes to NotifyPushHandler;
		// bCommand 9 goes to QuotePushHandler.
		CallbackRegistry.register(SystemUtils.MessageType.Command, 0x02, new NotifyPushHandler());
		CallbackRegistry.register(SystemUtils.MessageType.bCommand, 9, new QuotePushHandler());
	} // static

	/**
	 * Both lists start empty, and symbols are added later through addItem or insertItem.
	 */
	public PortfolioManager(Integer portfolioIndex, String portfolioName) {
		setPortfolioIndex(portfolioIndex);
		setPortfolioName(portfolioName);

		symbols = new ArrayList<String>();
		items = new ArrayList<PortfolioItem>();
	}

	/**
	 * Saves display positions, counting from 0, into itemportfolioOrder. In Taiwan non-strategy
	 * builds every watchlist is written, matching rows by itemId only, so a symbol held by two
	 * watchlists keeps the position from the later one. Other builds write the order of the
	 * combined list.
	 */
	public static void saveAllItemOrder() {
        try {
            if ( Quadetec.isTaiwanMarket() && !Quadetec.isStrategyProduct() ) {
                database.beginTransaction();
                for (PortfolioManager p : portfolios) {
                    int order = 0;
                    for (String symbol : p.symbols) {
                        // Double quotes in the symbol are doubled so the SQL string literal stays
                        // closed.
                        String sql = " update PortfolioItems set itemportfolioOrder = " + order +
                                " WHERE itemId = \"" + symbol.replace("\"", "\"\"") + "\"";
                        database.execSql(sql);
                        order++;
                    }
                }
                database.endTransaction();
            } else {
                // getCurrentPortfolio rebuilds the combined list first. The list is then copied
                // under its lock, so the writes below do not iterate a list that another thread
                // may be rebuilding.
                List<String> symbolList = getCurrentPortfolio().symbols;
                List<String> tempList;
                synchronized (allPortfolio.symbols) {
                    tempList = new ArrayList<String>( symbolList );
                }
                Iterator< String > itr = tempList.iterator();
                int order = 0;
                database.beginTransaction();
                while ( itr.hasNext() ) {
                    String sql = " update PortfolioItems set itemportfolioOrder = " + order +
                            " WHERE itemId = \"" + itr.next().replace("\"", "\"\"") + "\"";
                    database.execSql(sql);
                    order++;
                }
                database.endTransaction();
            }
        } catch (SQLException e) {
            e.getStackTrace();
        }
	}

	// Stores the current order of the items of the given portfolio
	private static void saveItemOrder(int portfolioIndex) {
		// Binds each symbol's position in watchlist portfolioIndex (one-based), restricted to that
		// watchlist's rows. The caller must pass a number that is within the portfolios list.
		String sql = "UPDATE PortfolioItems SET itemportfolioOrder = ? WHERE itemId = ? AND itemPortfolioIndex = " + portfolioIndex;
		SQLiteStatement statement = database.compileStatement(sql);
		int order = 0;
		for ( String symbol : portfolios.get(portfolioIndex - 1).symbols ) {
			statement.bindLong(1, order);
			statement.bindString(2, symbol);
			statement.executeUpdateDelete();
			order++;
		}
		database.endTransaction();
		statement.close();
	}

	/**
	 * Changes only the database row. The in-memory name changes only through setPortfolioName.
	 */
	public static void renamePortfolio(int portfolioIndex, String portfolioName) {
		try {
			ContentValues values = new ContentValues();
			values.put("portfolioIndex", portfolioIndex);
			values.put("portfolioName", portfolioName);
			database.update("portfolios", values, "portfolioIndex = " + portfolioIndex, null);
		} catch (SQLException e) {
			e.getStackTrace();
		}
	}

	public static String getDefaultItem() {
		return defaultItem;
	}

	/**
	 * When the new default is the current item, the current item is moved to the old default (or
	 * to the fallback) and slot 0 is set to it. For example, with default A and current B,
	 * setDefaultItem(B) makes A current and puts A in slot 0. A is then kept in the cache because
	 * slot 0 references it, and B becomes the default.
	 */
	public static void setDefaultItem(String symbol) {
		if (!symbol.equals("")) {
			PreferenceStore.getInstance(Quadetec.getAppContext()).saveDefaultItem(symbol);
		}
		if (symbol.equals(getCurrentItem()) ) {
			if (!getDefaultItem().equals(""))	{
				setCurrentItem(getDefaultItem(), false);
				setSlotSymbol(0, getDefaultItem());
			}
			else {
				setCurrentItem(defaultSymbol, false);
				setSlotSymbol(0, defaultSymbol);
			}
		}
		if (!defaultItem.equals(symbol)) {
			if (countPortfoliosContaining(defaultItem) == 0) {
				evictCache(defaultItem);
			}
			defaultItem = symbol;
		}
	}

	/**
	 * With the flag set, choosing the current default as the current item swaps the two: the
	 * previous current item, or the fallback if it is empty, becomes the default. An old current
	 * item that nothing references any more has its cached data cleared.
	 */
	public static void setCurrentItem(String symbol, boolean checkDefaultSymNeedSwitch) {
		if (checkDefaultSymNeedSwitch) {
			if (symbol.equals(getDefaultItem())){//同步更新預設代碼
				if (!getCurrentItem().equals(""))
					setDefaultItem(getCurrentItem());
				else
					setDefaultItem(defaultSymbol);
			}
		}

		if (!currentItem.equals(symbol)) {
			if (countPortfoliosContaining(currentItem) == 0) {
				evictCache(currentItem);
			}
			currentItem = symbol;
		}
	}

	/**
	 * Same as setCurrentItem without the default swap.
	 */
	public static void setCurrentItemSimple(String symbol) {
		if (!currentItem.equals(symbol)) {
			if (countPortfoliosContaining(currentItem) == 0) {
				evictCache(currentItem);
			}
			currentItem = symbol;
		}
	}

	public static String getCurrentItem() {
		return currentItem;
	}

	/** The region's default symbol, for when no default item is set. */
	public static String getFallbackItem() {
		return defaultSymbol;
	}

	/**
	 * Drops every cached entry's data (before a login). The entries stay: the watchlists' symbols
	 * are registered once, and the login's resubscription sends them again.
	 */
	public static void clear() {
		// The keys are copied and the map is locked, so push handlers that take the same lock wait
		// until every entry has been cleared.
		synchronized ( cacheBySymbol ) {
			for ( String symbol : new ArrayList<String>(cacheBySymbol.keySet()) )
				evictCache(symbol);
		}
	}

	/** Writes every watchlist's items and their order to portfolio.db. */
	public static void sync() {
		saveAllItemOrder();
	}

	public static void releaseDefaultItem() {
		if (countPortfoliosContaining(defaultItem) == 0) {
			evictCache(defaultItem);
		}
	}

	/**
	 * The entry stays in the map with its data cleared. News rows for the symbol are removed even
	 * when there is no entry.
	 */
	private static void evictCache(String symbol) {
		PortfolioEntry entry = cacheBySymbol.get(symbol);
		if (entry != null) {
			entry.realtime.clearPortfolioData();
			entry.realtime.clearTransientState();
			entry.dataStore.clearDatabase(false);
			entry.detail.clear();
		}
		NewsRow.removeByCommodity(symbol);
	}

	public void addItem(String symbol) {
		insertItem(symbol, false);
	}

	/**
	 * Nothing is added for null, for a symbol already in this watchlist, or when
	 * registerCacheEntry fails because the commodity is unknown or its region is not allowed.
	 * isInitializing skips the database insert while rows are being loaded.
	 */
	private void insertItem(String symbol, boolean isInitializing) {
		if (symbol == null) {
			return;
		}

		if (symbols.contains(symbol)) {
			return;
		}
		// Also creates the cache entry and, when logged in, may subscribe the symbol's quote.
		if (!registerCacheEntry(symbol, true)) {
			return;
		}

		// May be null. The sort key below then treats the symbol as a non-index.
		CommodityRepository info = CommodityRepository.cache.getCommodity(symbol);

		subscribedSymbols.add(symbol);
		symbols.add(symbol);

		PortfolioItem item = new PortfolioItem();
		item.setSymbol(symbol);
		item.setCount(portfolioIndex);

		// Sort key: the symbol was already added to this watchlist, so it is counted below. An
		// index in full products gets -500 plus the number of indexes in all watchlists; for
		// example, adding a third index gives -497. A non-index gets the total number of symbols
		// in all watchlists; with lists of 5 (including the new one) and 3 symbols that is 8.
		// Indexes therefore sort first, and each later addition sorts after earlier ones.
		int indexesSize = 0;
		// The negative keys apply only outside the Q98S, Q98A, Quadetec, Q98F and warrant
		// products.
		if ((info != null) && ((info.getMarket() == SystemUtils.SecurityType.Index) ||
				(info.getMarket() == SystemUtils.SecurityType.MarketIndex)) &&
				(!Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isQuadetecProduct() && !Quadetec.isQ98FProduct()) && !Quadetec.isWarrantProduct()) {
			// Indexes get negative sort keys so that they come before any non-index item
			indexesSize = -500;
			// Count the indexes already added in all portfolios
			for ( int a = 0; a < portfolios.size(); a++ ) {
				for ( String portfolioItem : portfolios.get(a).symbols ) {
					CommodityRepository portfolioItemInfo = CommodityRepository.cache.getCommodity(portfolioItem);
					if ((portfolioItemInfo != null) && ((portfolioItemInfo.getMarket() == SystemUtils.SecurityType.Index) ||
															(portfolioItemInfo.getMarket() == SystemUtils.SecurityType.MarketIndex))) {
						indexesSize++;
					}
				}
			}
		} else {
			// Not an index item
			for ( int a = 0; a < portfolios.size(); a++ ) {
				indexesSize += portfolios.get(a).symbols.size();
			}
		}

		item.setSortKey(indexesSize);
		items.add(item);

		if ( !isInitializing ) {
			try {
				ContentValues values = new ContentValues();
				values.put("itemId", symbol);
				values.put("itemPortfolioIndex", this.portfolioIndex);
				// Full products store the sort key as the order, and the others store the new
				// one-based position in this watchlist.
				if (!Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isQuadetecProduct()&&!Quadetec.isQ98FProduct() && !Quadetec.isWarrantProduct())	{
					values.put("itemportfolioOrder", indexesSize);
				}
				else {
					values.put("itemportfolioOrder", symbols.size());
				}
				database.insert("PortfolioItems", values);
			} catch (SQLException e) {
				e.getStackTrace();
			}
		}
	}

	public static void setStatusListener(StatusListener statusListener) {
		PortfolioManager.statusListener = statusListener;
	}

	/**
	 * The confirming path: in trading-system mode, holdings or notify conditions stop the removal.
	 */
	public void requestRemoveItem(String symbol) {
		removeItem(symbol, true);
	}

	/**
	 * The unconditional path: in trading-system mode it also deletes the symbol's notify
	 * conditions and alert.
	 */
	public void removeItemFully(String symbol) {
		if (Quadetec.isTradingSystemMode()) {
			removeFromPortfolios(symbol);
			clearNotifyConditions(symbol);
		} else {
			removeFromPortfolios(symbol);
		}
	}

	/**
	 * When a check fails, a dialog is shown and the symbol stays in the watchlist. The dialog's
	 * only button does nothing. Outside trading-system mode the flag has no effect.
	 */
	public void removeItem(String symbol, boolean needConfirmation) {
		if (Quadetec.isTradingSystemMode()) {
			if (needConfirmation == true) {
				if (hasHoldings(symbol) == true) {
					showConditionDeleteAlert(symbol);
				} else if (hasActiveConditions(symbol) == true) {
					showHoldingDeleteAlert(symbol);
				} else {
					removeFromPortfolios(symbol);
				}
			} else {
				removeFromPortfolios(symbol);
			}
		} else {
			removeFromPortfolios(symbol);
		}
	}

	/**
	 * Takes the symbol out of this list and of its owning watchlist, or out of every watchlist
	 * from the combined view. It shifts the sort keys after it, deletes the database rows, saves
	 * the order again, and releases the quote and cache entry when no references are left. It does
	 * nothing if this list does not hold the symbol.
	 */
	private void removeFromPortfolios(String symbol) {
        ItemRefInfo info = null;
		List<Integer> connectionIndexList = Collections.emptyList();

		if (!symbols.contains(symbol)) return;

		// From the combined list, the watchlists holding the symbol are recorded before removal so
		// their order can be saved afterwards.
		if ( portfolioIndex == 99 )
			connectionIndexList = getPortfolioIndexesOf(symbol);

		// getCurrentPortfolio rebuilds the combined list. When its items are rebuilt, they are the
		// watchlists' own PortfolioItem objects, so key changes there reach every watchlist.
		List<PortfolioItem> itemsInCurrentPortfolio = getCurrentPortfolio().items;

		int orderIndex = symbols.indexOf(symbol);

		CommodityRepository info2=CommodityRepository.cache.getCommodity(symbol);

		// In the combined view, the keys of this list's items after the removed one are decreased
		// by 1: only negative keys for an index, only positive keys for other symbols.
		if ( WatchlistView2.getCurrentPorfolioIndex() == 99 ) {
			if (orderIndex >= 0 && orderIndex < items.size() ) {
                int indexesSize = items.size();
                if ((info2 != null) && ((info2.getMarket() == SystemUtils.SecurityType.Index) ||
                                            (info2.getMarket() == SystemUtils.SecurityType.MarketIndex))) {
                    for(int j = orderIndex + 1; j < indexesSize; j++) {
                        // Shift the sort keys of the following indexes
                        if (items.get(j).getSortKey() < 0)
                            items.get(j).setSortKey(items.get(j).getSortKey() - 1);
                    }
                }
                else {
                    for(int j = orderIndex + 1; j < indexesSize; j++) {
                        // Shift the sort keys of the following portfolio items
                        if (items.get(j).getSortKey() > 0)
                            items.get(j).setSortKey(items.get(j).getSortKey() - 1);
                    }
                }
            }
		}
		else {
			// In a single-watchlist view, the same shift runs over the combined items, starting at
			// the symbol's own position there.
			if (orderIndex >= 0 && orderIndex < items.size() ) {
				int count = itemsInCurrentPortfolio.size();
				int position = -1;
				for ( int a = 0; a < itemsInCurrentPortfolio.size(); a++ ) {
					if ( itemsInCurrentPortfolio.get(a).getSymbol().equals(symbol) ) {
						position = a;
						break;
					}
				}

				if (position != -1) {
					if ((info2 != null) && ((info2.getMarket() == SystemUtils.SecurityType.Index) ||
							(info2.getMarket() == SystemUtils.SecurityType.MarketIndex))) {
						for(int j = position; j < count; j++) {
							// Shift the sort keys of the following indexes
							if (itemsInCurrentPortfolio.get(j).getSortKey() < 0)
								itemsInCurrentPortfolio.get(j).setSortKey(itemsInCurrentPortfolio.get(j).getSortKey() - 1);
						}
					}
					else {
						for(int j = position; j < count; j++) {
							// Shift the sort keys of the following portfolio items
							if (itemsInCurrentPortfolio.get(j).getSortKey() > 0)
								itemsInCurrentPortfolio.get(j).setSortKey(itemsInCurrentPortfolio.get(j).getSortKey() - 1);
						}
					}
				}
			}
		}

		// count holds the owning watchlist's number, so index is its zero-based position. For
		// example, an item from watchlist 3 gives index 2 and nextIndex 3. This relies on symbols
		// and items being in the same order.
		int index = items.get(orderIndex).getCount() - 1;
		int nextIndex = index + 1;
		items.remove(orderIndex);
		symbols.remove(symbol);

		int itemsCount;

		// A single-watchlist view scans only the owning watchlist, and the combined view scans
		// every watchlist from 0.
		if ( WatchlistView2.getCurrentPorfolioIndex() != 99) {
			itemsCount = nextIndex;
		} else {
			itemsCount = portfolios.size();
			index = 0;
		}

		// After this loop index equals itemsCount
		for ( ; index < itemsCount; index++ ) {
			for ( PortfolioItem item : portfolios.get(index).items ) {
				if ( item.getSymbol().equals(symbol) ) {
					portfolios.get(index).items.remove(item);
					portfolios.get(index).symbols.remove(symbol);
					break;
				}
			}
		}
		// Once no watchlist holds the symbol, it leaves the subscribed and active sets, so
		// resubscribeAll no longer requests it.
		if ( !containsItemAnywhere(symbol) ) {
			subscribedSymbols.remove(symbol);
			activeSymbols.remove(symbol);
		}

		try {
			// Single quotes are doubled for SQL. In a single view, index is now nextIndex after
			// the loop, the owning watchlist's one-based number; for watchlist 3, rows with
			// itemPortfolioIndex 3 are deleted.
			String where = "itemId='" + symbol.replace("'", "''") + "'";
			if ( WatchlistView2.getCurrentPorfolioIndex() != 99 )
				where += " and itemPortfolioIndex='" + index + "'";
			database.delete("PortfolioItems", where);
		} catch (SQLException e) {
			e.getStackTrace();
		}
		// Taiwan builds of these families save by this list's own number, or by each recorded
		// watchlist from the combined view. Other builds save by nextIndex.
		if (Quadetec.isTaiwanMarket() && !Quadetec.isStrategyProduct() && !Quadetec.isPatternTraderFamily() && !Quadetec.isQuadetecProduct() && !Quadetec.isTrendProduct()) {
			if ( portfolioIndex == 99 ) {
				for ( int a : connectionIndexList ) {
					saveItemOrder(a);
				}
			} else {
				saveItemOrder(portfolioIndex);
			}
		} else {
			if ( index != -1 ) {
				if ( portfolioIndex == 99 ) {
					for ( int a : connectionIndexList ) {
						saveItemOrder(a);
					}
				} else {
					saveItemOrder(nextIndex);
				}
			}
		}
		// The visible count leaves out the sector reference. A symbol kept only by a sector loses
		// its quote subscription but keeps its cache entry.
		info = getItemRefInfo(symbol);
		if ( info.getVisibleRefCount() == 0 ) {
			cancelQuote(symbol);
		}

		if ( info.refCount == 0 && cacheBySymbol.containsKey(symbol) ) {
			releaseItem(symbol);
		}

		// Reported with true whether or not a quote or cache entry was released.
		notifyStatusChanged(true);
	}

	/**
	 * True when either the long or the short condition table has a row for the symbol; the _action
	 * value read is only tested against -1.
	 */
	private boolean hasActiveConditions(String symbol) {
		int buy = -1;
		int sell = -1;
		if (fdb == null) {
			fdb = new WatchListNotifyStore(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
		}

		Cursor condCursor = fdb.queryByCommodity("WatchListNotifyCondition_long", symbol);
		if (condCursor.moveToFirst()) {
			buy = condCursor.getInt(condCursor.getColumnIndex("_action"));
		}
		condCursor.close();

		condCursor = fdb.queryByCommodity("WatchListNotifyCondition_short", symbol);
		if (condCursor.moveToFirst()) {
			sell = condCursor.getInt(condCursor.getColumnIndex("_action"));
		}
		condCursor.close();

		fdb.closeDatabase();

		if ((buy != -1) || (sell != -1)) {
			return true;
		}

		return false;
	}

	/**
	 * Looks at the cost in both books of "stockmanage_sum" (0 and 1). Any non-zero cost counts as
	 * a holding.
	 */
	private boolean hasHoldings(String symbol) {
		double longCost = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", 0).getCost(symbol);
		double shortCost = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", 1).getCost(symbol);

		if ((longCost != 0) || (shortCost != 0)) {
			return true;
		}

		return false;
	}

	/**
	 * Shows nothing when there is no current activity. The dialog cannot be dismissed except
	 * through its button, which does nothing, so the alert only informs.
	 */
	private void showHoldingDeleteAlert(String symbol) {
		Activity activity = Quadetec.getActivity();
		if (activity == null) {
			return;
		}

		new StyledAlertDialogBuilder(activity)
			.setTitle(activity.getResources().getString(AppResources.StringRes.q98_menu3_1))
			.setMessage(activity.getResources().getString(AppResources.StringRes.Q98K_DeleteAction_Alert_1))
			.setCancelable(false)
			.setPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			}).show();
	}

	private void showConditionDeleteAlert(String symbol) {
		Activity activity = Quadetec.getActivity();
		if (activity == null) {
			return;
		}

		new StyledAlertDialogBuilder(activity)
			.setTitle(activity.getResources().getString(AppResources.StringRes.q98_menu3_1))
			.setMessage(activity.getResources().getString(AppResources.StringRes.Q98K_DeleteAction_Alert_2))
			.setCancelable(false)
			.setPositiveButton(AppResources.StringRes.ok_btn,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			}).show();
	}

	/**
	 * Deletes the symbol's rows from all three condition tables, then clears its alert in
	 * AlertScreener.
	 */
	private void clearNotifyConditions(String symbol) {
		if (fdb == null) {
			fdb = new WatchListNotifyStore(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
		}

		fdb.deleteByCommodity("WatchListNotifyCondition", symbol);
		fdb.deleteByCommodity("WatchListNotifyCondition_long", symbol);
		fdb.deleteByCommodity("WatchListNotifyCondition_short", symbol);

		fdb.closeDatabase();

		AlertScreener.clearAlert(symbol);
	}


	/**
	 * Searches only the user watchlists, not the combined list.
	 */
	public static boolean containsItemAnywhere(String symbol) {
		for ( PortfolioManager p : portfolios ) {
			if ( p.symbols.contains(symbol) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * False when the feature is off or the combined list is selected. Otherwise the selected
	 * watchlist itself is skipped.
	 */
	public static boolean isItemInOtherPortfolio(String symbol) {
		if (!Quadetec.isFeatureEnabled() ) {
			return false;
		}

		if (selectedPortfolio == allPortfolio) {
			return false;
		}

		for ( PortfolioManager p : portfolios ) {
			if (p == selectedPortfolio) {
				continue;
			}

			if (p.symbols.contains(symbol) ) {
				return true;
			}
		}

		return false;
	}

	private static List<Integer> getPortfolioIndexesOf(String symbol) {
		List<Integer> result = new ArrayList<Integer>();
		for ( PortfolioManager p : portfolios )
			if ( p.symbols.contains(symbol) )
				result.add(p.getPortfolioIndex());

		return result;
	}

	/**
	 * Watchlist membership counts at most 1, however many watchlists hold the symbol. For example,
	 * a symbol in two watchlists that is also the main index and sits in slot 0 gives 1 + 2 = 3.
	 */
	public static int countPortfoliosContaining(String symbol) {
		boolean inUserPortfolio = false;

		for ( PortfolioManager p : portfolios ){
			if ( p.symbols.contains(symbol) ){
				inUserPortfolio = true;
				break;
			}
		}

		return ( inUserPortfolio ? 1 : 0 ) + computeRefCount(symbol);
	}

	/**
	 * Counts references from the main, second, third and fourth index, at most one for all slots
	 * together and at most one for all slot labels, so the result is 0 to 6. An empty symbol
	 * matches every unset setting.
	 */
	private static int computeRefCount(String symbol) {
		int refCount = 0;

		boolean inMarketList = symbol.compareTo(getMainIndex()) == 0;
		if (inMarketList) {
			refCount++;
		}

		for (int i = 0; i < indexCount; i++) {
			if (symbol.compareTo(getSlotSymbol(i)) == 0) {
				refCount++;
				break;
			}
		}

		for (int i = 0; i < indexCount; i++) {
			if (symbol.compareTo(getSlotLabel(i)) == 0) {
				refCount++;
				break;
			}
		}

		if (symbol.compareTo(getSecondIndex()) == 0) {
			refCount++;
		}

		if (symbol.compareTo(getFourthIndex()) == 0) {
			refCount++;
		}

		if (symbol.compareTo(getThirdIndex()) == 0) {
			refCount++;
		}

		return refCount;
	}

	/**
	 * Symbols without a cache entry get zero counts. Otherwise refCount is the settings count,
	 * plus 1 for watchlist membership (LPCB source: only while the symbol is also active or
	 * pinned), plus 1 when a sector lists it.
	 */
	private static class ItemRefInfo {
		// the number of places where an item is currently referenced
		final int refCount;
		// references from the main index, slots and the other index settings
		final int baseRefCount;
		final boolean inSector;

		public ItemRefInfo(String symbol)
		{
			if (!cacheBySymbol.containsKey(symbol))
			{
				refCount = 0;
				baseRefCount = 0;
				inSector = false;
			}
			else
			{
				baseRefCount = computeRefCount(symbol);
				int rawRefCount = Quadetec.isLpcbSource()
						? baseRefCount + (containsItemAnywhere(symbol) && (activeSymbols.contains(symbol) || isItemPinned(symbol)) ? 1 : 0)
						: baseRefCount + (containsItemAnywhere(symbol) ? 1 : 0);
				inSector = Sector.getCodes().contains(symbol);
				refCount = inSector ? rawRefCount + 1 : rawRefCount;
			}
		}

		/**
		 * The count without the sector reference, which callers use to decide whether to cancel a
		 * quote.
		 */
		public int getVisibleRefCount()
		{
			return inSector ? refCount - 1 : refCount;
		}
	}

	public static int getItemRefCount(String symbol) {
		return new ItemRefInfo(symbol).refCount;
	}

	public static ItemRefInfo getItemRefInfo(String symbol) {
		return new ItemRefInfo(symbol);
	}

	/**
	 * LPCB source: an inactive symbol is registered without showQuote, so registerCacheEntry sends
	 * a quote request when logged in and leaves the active set unchanged. Other sources register
	 * only a symbol that has no entry yet, and ask for a quote if it is subscribed. The result is
	 * false when registration fails.
	 */
	private static boolean ensureQuoteLoaded(String symbol) {
		if (Quadetec.isLpcbSource()) {
			if (!activeSymbols.contains(symbol)) {
				return registerCacheEntry(symbol, false);
			}
			return true;
		}

		if (!cacheBySymbol.containsKey(symbol))
			return registerCacheEntry(symbol, subscribedSymbols.contains(symbol));

		return true;
	}

	/**
	 * Clears the data and then drops the entry. LPCB source keeps the entries of subscribed
	 * symbols in the map.
	 */
	public static void releaseItem(String symbol) {
		evictCache(symbol);

		if (Quadetec.isLpcbSource() && subscribedSymbols.contains(symbol)) {
			return;
		}

		cacheBySymbol.remove(symbol);
	}

	/**
	 * Unlike releaseItem, this removes only the news rows before dropping the entry.
	 */
	public static void releaseItemCacheOnly(String symbol) {
		NewsRow.removeByCommodity(symbol);

		if (Quadetec.isLpcbSource() && subscribedSymbols.contains(symbol)) {
			return;
		}

		cacheBySymbol.remove(symbol);
	}

	/**
	 * Tips products treat every symbol as active. Otherwise active, pending and sector symbols
	 * count.
	 */
	public static boolean isItemActive(String symbol) {
		if (Quadetec.isTipsProduct()) {
			return true;
		}

		return activeSymbols.contains(symbol) || pendingSubscriptions.contains(symbol) || Sector.getCodes().contains(symbol);
	}

	/**
	 * LPCB source needs the symbol to be both subscribed and in the visible sector codes. Other
	 * sources use the active set.
	 */
	public static boolean isItemPinned(String symbol) {
		if (Quadetec.isLpcbSource()) {
			return subscribedSymbols.contains(symbol) && Sector.visibleCodes.contains(symbol);
		}

		return activeSymbols.contains(symbol);
	}

	/**
	 * Rebuilds the active set with at most ProductConfig's maximum item count: from the
	 * notify-condition commodity ids for LPCB source, or from the subscribed symbols in insertion
	 * order. For example, with a maximum of 50 and 60 subscribed symbols, the first 50 become
	 * active.
	 */
	private static void refreshActiveSet() {
		ProductConfig rules = ProductConfig.getInstance();
		int maxItems = rules.getMaxPortfolioItems();
		// Built apart and swapped in under the set's lock: isItemActive on another thread never
		// finds it empty while the list is read.
		Set<String> symbolsNow = new HashSet<String>();

		// The item list then comes from the notify condition database
		if (Quadetec.isLpcbSource()) {
			if (fdb == null) {
				fdb = new WatchListNotifyStore(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
			}
			List<String> symbols = new ArrayList(fdb.getAllCommodityIds());
			fdb.closeDatabase();

			int loadedCount = 0;
			for (String symbol : symbols) {
				if (loadedCount >= maxItems) break;

				symbolsNow.add(symbol);
				loadedCount++;
			}
		} else {
			int loadedCount = 0;
			for (String symbol : subscribedSymbols) {
				if (loadedCount >= maxItems) break;

				symbolsNow.add(symbol);
				loadedCount++;
			}
		}
		synchronized (activeSymbols) {
			activeSymbols.clear();
			activeSymbols.addAll(symbolsNow);
		}
	}

	public static String getMainIndex() {
		return mainIndex;
	}

	/**
	 * Equal values change nothing. An old main index referenced only here has its quote cancelled
	 * (when logged in) and its entry released. One that a sector also holds, with two references
	 * at most, is cancelled and cleared but keeps its entry. The new symbol is stored only when
	 * ensureQuoteLoaded succeeds.
	 */
	public static void setMainIndex(String marketIndex) {
		if (marketIndex.compareTo(mainIndex) == 0) {
			return;
		}

		// The counts are taken while the old symbol is still the main index, so this setting
		// itself is one of them.
		ItemRefInfo refInfo = getItemRefInfo(mainIndex);
		if (refInfo.refCount == 1) {
			if (Client.isLoggedIn()) {
				cancelQuote(mainIndex);
			}

			releaseItem(mainIndex);
		} else if (refInfo.refCount <= 2 && refInfo.inSector) {
			if (Client.isLoggedIn()) {
				cancelQuote(mainIndex);
			}

			evictCache(mainIndex);
		}

		// The old symbol leaves the pending set only when this setting was its one non-watchlist
		// reference. The new symbol is always added.
		updateSubscriptions(mainIndex, marketIndex, refInfo.baseRefCount);

		if ((cacheBySymbol.containsKey(marketIndex)) && isItemPinned(marketIndex)) {
			if (ensureQuoteLoaded(marketIndex)) {
				mainIndex = marketIndex;
			}
		} else {
			if (ensureQuoteLoaded(marketIndex)) {
				mainIndex = marketIndex;
			}
		}
	}

	public static String getSecondIndex() {
		return secondIndex;
	}

	public static String getThirdIndex() {
		return thirdIndex;
	}

	public static String getFourthIndex() {
		return fourthIndex;
	}

	/**
	 * Releases the old value the way setMainIndex does, but stores the new code even when loading
	 * it fails.
	 */
	public static void setFourthIndex(String code)
	{
		if (code.compareTo(fourthIndex) == 0)
		{
			return;
		}

		ItemRefInfo refInfo = getItemRefInfo(fourthIndex);
		if (refInfo.refCount == 1)
		{
			if (Client.isLoggedIn())
			{
				cancelQuote(fourthIndex);
			}

			releaseItem(fourthIndex);
		}
		else if (refInfo.refCount <= 2 && refInfo.inSector)
		{
			if (Client.isLoggedIn())
			{
				cancelQuote(fourthIndex);
			}

			evictCache(fourthIndex);
		}

		updateSubscriptions(fourthIndex, code, refInfo.baseRefCount);

		// A code without a cache entry is stored first and then loaded.
		if (cacheBySymbol.containsKey(code))
		{
			fourthIndex = code;
		}
		else
		{
			fourthIndex = code;
			ensureQuoteLoaded(code);
		}
	}

	/**
	 * An index outside 0 to 5 returns false, and an unchanged symbol returns true with no work.
	 * Otherwise the old symbol is released as in setMainIndex, and the new one is loaded and
	 * stored whether or not loading succeeds.
	 */
	public static boolean setSlotSymbol(int index, String symbol) {
		if ( ( index < 0 || index >= slotSymbols.length ) ) {
			return false;
		} else {
			String oldSymbol = slotSymbols[index];
			if ( symbol.equals(oldSymbol) ) {
				return true;
			}

			ItemRefInfo info = getItemRefInfo(oldSymbol);
			if ( info.refCount == 1 ) {
				if ( Client.isLoggedIn() )
					cancelQuote(oldSymbol);
				releaseItem(oldSymbol);
			} else if (info.refCount <= 2 && info.inSector && !symbol.equals(oldSymbol)) {
				if ( Client.isLoggedIn() )
					cancelQuote(oldSymbol);
				evictCache(oldSymbol);
			}

			// info was taken while the old symbol still sat in the slot, so its own reference is
			// included.
			updateSubscriptions(oldSymbol, symbol, info.baseRefCount);
			ensureQuoteLoaded(symbol);
			slotSymbols[index] = symbol;

			return true;
		}
	}

	public static String getSlotSymbol(int index) {
		if ( ( index < 0 ) || ( index >= slotSymbols.length ) )
			return "";

		return slotSymbols[index];
	}

	public static String getSlotLabel(int index) {
		if ( ( index < 0 ) || ( index >= slotLabels.length ) )
			return "";

		return slotLabels[index];
	}

    /**
     * One watchlist entry with its sort key and owning watchlist number. Equality is by symbol
     * alone, so the contains checks that build the combined list keep only the first occurrence of
     * a symbol.
     */
    public static class PortfolioItem {
		String symbol = "";
		int sortKey;
        /**
         * Holds the owning watchlist's one-based number, as set by insertItem.
         * removeFromPortfolios turns it into a list position.
         */
        int count;

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		public String getSymbol() {
			return symbol;
		}

        public void setSortKey(int sortKey) {
            this.sortKey = sortKey;
        }

        public int getSortKey() { return sortKey; }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

		/**
		 * Any other object falls back to identity.
		 */
		@Override
		public boolean equals(Object o) {
			if ( o instanceof PortfolioItem ) {
				PortfolioItem info = (PortfolioItem)o;
				return getSymbol().equals(info.getSymbol());
			}

			return super.equals(o);
		}
	}

	public void setPortfolioIndex(Integer index) {
		this.portfolioIndex = index;
	}

	public Integer getPortfolioIndex() {
		return portfolioIndex;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public String getPortfolioName() {
		return this.portfolioName;
	}

	/**
	 * Tips products route the request to handleTipsQuote, which sends nothing. Others send a
	 * single subscribe packet.
	 */
	public static void requestQuote(String symbol) {
		if ( Quadetec.isTipsProduct() ) {
			handleTipsQuote(symbol);
		} else {
			sendQuoteRequest(true, symbol);
		}
	}

	public static void cancelQuote(String symbol) {
		if ( !Quadetec.isTipsProduct() )
			sendQuoteRequest(false, symbol);
	}

	private static void sendQuoteRequest(boolean subscribe, String symbol) {
		// In login mode two, TW and HK symbols are flagged true and others false. In other modes
		// the flag is null.
		Boolean strategyVisible = Quadetec.isLoginModeTwo() ? Boolean.valueOf(symbol.endsWith("TW") || symbol.endsWith("HK")) : null;
		PacketSender.sendPacketFlagged(new QuoteRequestBuilder(), new Object[]{subscribe, symbol}, strategyVisible);
	}

	/**
	 * Runs after a login. It rebuilds the active set and then subscribes the union of active and
	 * pending symbols in batches.
	 */
	public static void resubscribeAll() {
		refreshActiveSet();

		Set<String> activeSubscriptions = new HashSet<String>(activeSymbols);
		activeSubscriptions.addAll(pendingSubscriptions);
		// Login mode two splits the TW and HK symbols into a batch of their own, as
		// sendQuoteRequest flags them.
		if (Quadetec.isLoginModeTwo()) {
			Set<String> twHkSymbols = new HashSet<String>();

			for (String symbol : activeSubscriptions) {
				if (symbol.endsWith("TW") || symbol.endsWith("HK")) {
					twHkSymbols.add(symbol);
				}
			}

			activeSubscriptions.removeAll(twHkSymbols);
			sendQuoteSubscription(activeSubscriptions, Boolean.valueOf(false));
			sendQuoteSubscription(twHkSymbols, Boolean.valueOf(true));
		} else {
			sendQuoteSubscription(activeSubscriptions, null);
		}
	}

	/**
	 * An empty set sends nothing. The batch always asks to subscribe.
	 */
	private static void sendQuoteSubscription(Set<String> symbols, Boolean strategyVisible) {
		if ( symbols.size() > 0 ) {
			PacketSender.sendLengthPacket( new SubscriptionRequestBuilder(), new Object[]{ symbols.toArray(new String[0]), true } );
		}
	}

	/**
	 * 99 selects the combined list. Full products rebuild its items, one per symbol, sort them by
	 * key and copy the symbols. Other products join the symbols in watchlist order. Any other
	 * index is a zero-based position; full products sort that watchlist's items and rebuild its
	 * symbols from them. The warrant-free snapshot is refreshed in every case.
	 */
	public static void selectPortfolio( int index ) {
        if ( index == 99 ) {
            if ( !Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isQuadetecProduct() && !Quadetec.isQ98FProduct() && !Quadetec.isWarrantProduct() ) {
                List<String> tempList = new ArrayList<String>();
                synchronized (allPortfolio.items) {
                    allPortfolio.items.clear();
                    for (PortfolioManager p : portfolios) {
                        for (PortfolioItem item : p.items) {
                            if (!allPortfolio.items.contains(item)) {
                                allPortfolio.items.add(item);
                            }
                        }
                    }
                    // Collections.sort is stable, so items with equal keys keep the watchlist
                    // order.
                    Collections.sort(allPortfolio.items, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareItems((PortfolioItem) object1, (PortfolioItem) object2);
                        }

                        public int compareItems(PortfolioItem info1, PortfolioItem info2) {
                            if (info1.getSortKey() < info2.getSortKey()) {
                                return -1;
                            }
                            if (info1.getSortKey() > info2.getSortKey()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    for (PortfolioItem item : allPortfolio.items) {
                        tempList.add(item.getSymbol());
                    }
                }
                synchronized (allPortfolio.symbols) {
                    allPortfolio.symbols.clear();
                    allPortfolio.symbols.addAll(tempList);
                    selectedPortfolio = allPortfolio;
                }
            } else {
                synchronized (allPortfolio.symbols) {
                    allPortfolio.symbols.clear();
                    for (PortfolioManager p : portfolios) {
                        for (String symbol : p.symbols) {
                            if (!allPortfolio.symbols.contains(symbol))
                                allPortfolio.symbols.add(symbol);
                        }
                    }
                    selectedPortfolio = allPortfolio;
                }
            }
        } else {
            // Only symbols still in the watchlist are kept, in the sorted item order.
            if (!Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isQuadetecProduct() && !Quadetec.isQ98FProduct() && !Quadetec.isWarrantProduct()) {
                synchronized (portfolios.get(index).items) {
                    Collections.sort(portfolios.get(index).items, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareItems((PortfolioItem) o1, (PortfolioItem) o2);
                        }

                        public int compareItems(PortfolioItem info1, PortfolioItem info2) {
                            if (info1.getSortKey() < info2.getSortKey()) {
                                return -1;
                            }
                            if (info1.getSortKey() > info2.getSortKey()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                }
                List<String> tempList = new ArrayList<String>();
                for (PortfolioItem item : portfolios.get(index).items) {
                    if (portfolios.get(index).symbols.contains(item.getSymbol())) {
                        tempList.add(item.getSymbol());
                    }
                }
                PortfolioManager p = portfolios.get(index);
                synchronized (p.symbols) {
                    p.symbols.clear();
                    p.symbols.addAll(tempList);
                    selectedPortfolio = p;
                }
            } else {
                selectedPortfolio = portfolios.get(index);
            }
        }
		// A copy is filtered, so later changes to the list do not affect the snapshot.
		setNonWarrantItems(new ArrayList<String>(selectedPortfolio.symbols));
	}

    /**
     * Rebuilds the combined list on every call and does not change the selection.
     */
    public static PortfolioManager getCurrentPortfolio() {
        return buildCurrentPortfolio(false);
    }

    /**
     * Taiwan builds of these families, without a full refresh, join the symbols in watchlist order
     * and do not sort. All other cases rebuild the items, sort them by key and take the symbols
     * from them.
     */
    public static PortfolioManager buildCurrentPortfolio(boolean refreshCompletely) {
        synchronized (allPortfolio.symbols) {
            allPortfolio.symbols.clear();
			// The combined symbols are cleared and refilled under their lock, so readers that take
			// the same lock see either the old or the new list.
			if (Quadetec.isTaiwanMarket() && !Quadetec.isStrategyProduct() && !Quadetec.isPatternTraderFamily() && !Quadetec.isTrendProduct() && (!refreshCompletely)) {
				for (PortfolioManager p : portfolios) {
					for (String symbol : p.symbols) {
						if (!allPortfolio.symbols.contains(symbol)) {
							allPortfolio.symbols.add(symbol);
						}
					}
				}
			} else {
				synchronized (allPortfolio.items) {
					allPortfolio.items.clear();

					for (PortfolioManager p : portfolios) {
						for (PortfolioItem item : p.items) {
							if (!allPortfolio.items.contains(item)) {
								// -32768 is below any key that insertItem gives (-500 and up), so
								// this symbol sorts first. The item object is shared, so its
								// watchlist keeps the new key.
								if (Quadetec.isUsMarket()&&"^IXIC:US".equals(item.getSymbol())){
                                    item.setSortKey(-32768);//跳到第一的位址前
								}
								allPortfolio.items.add(item);
							}
						}
					}

					// Sort the items copied from all portfolios by their sort keys
					Collections.sort(allPortfolio.items, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return compareItems((PortfolioItem) object1, (PortfolioItem) object2);
						}

						public int compareItems(PortfolioItem info1, PortfolioItem info2) {
							if (info1.getSortKey() < info2.getSortKey()) {
								return -1;
							}
							if (info1.getSortKey() > info2.getSortKey()) {
								return 1;
							}
							return 0;
						}
					});
					// The copy is iterated so the symbols can be built without iterating the live
					// items list.
					for (PortfolioItem item : new ArrayList<PortfolioItem>(allPortfolio.items)) {
						String symbol = item.getSymbol();
						if (symbol != null) {
							allPortfolio.symbols.add(symbol);
						}
					}
				}
			}
        }
        return allPortfolio;
    }

	public static int getCurrentItemCount() {
		return getCurrentPortfolio().symbols.size();
	}

	/**
	 * Used by NotifyPushHandler to choose removal: an index below 0xffff counts, and the region
	 * fallback symbol never does. For example, 0xffff itself gives false.
	 */
	public static boolean isValidQuote(int portfolioIndex, String symbol) {
		return ( portfolioIndex < 0x0000ffff ) && !symbol.equals(defaultSymbol);
	}

	/**
	 * The old symbol leaves the pending set only when oldRefCount is 1.
	 */
	private static void updateSubscriptions(String oldSymbol, String newSymbol, int oldRefCount)
	{
		if (oldRefCount == 1)
		{
			pendingSubscriptions.remove(oldSymbol);
		}

		pendingSubscriptions.add(newSymbol);
	}

	/**
	 * Returns false for an unknown commodity, for a region not allowed, or when an
	 * IndexOutOfBoundsException is caught. The cache entry is created once. The result is true
	 * even when no quote is requested; for example, with a cap of 50 and 50 active symbols the
	 * entry is made but nothing is sent.
	 */
	public static boolean registerCacheEntry(String symbol, boolean showQuote)
	{
		try
		{
			if (!CommodityRepository.cache.hasCommodity(symbol))
			{
				return false;
			}

			CommodityRepository commodity = CommodityRepository.cache.getCommodity(symbol);

			if (!isRegionAllowed(commodity.getCode()))
			{
				return false;
			}

			if (!cacheBySymbol.containsKey(symbol))
			{
				PortfolioEntry entry = new PortfolioEntry(commodity.getExchange(), commodity.getClassId(),
						commodity.getRank(), commodity.getCode());
				cacheBySymbol.put(symbol, entry);
			}

			// Without showQuote the quote is requested and the active set is left unchanged.
			if (Client.isLoggedIn())
			{
				if (showQuote)
				{
					// Only subscribe while below the item limit
					if (activeSymbols.size() < ProductConfig.getInstance().getMaxPortfolioItems())
					{
						if (Quadetec.isLpcbSource())
						{
							if (fdb == null) {
								fdb = new WatchListNotifyStore(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
							}
							// LPCB source subscribes only symbols that have notify conditions.
							// Others get their entry but no request.
							List<String> symbols = new ArrayList(fdb.getAllCommodityIds());
							fdb.closeDatabase();
							if (!symbols.contains(symbol)) {
								return true;
							}
						}

						activeSymbols.add(symbol);
						requestQuote(symbol);
					}
				}
				else
				{
					requestQuote(symbol);
				}
			}

			return true;
		}
		catch (IndexOutOfBoundsException e)
		{
			e.getStackTrace();
		}

		return false;
	}

	/**
	 * The list is copied and cleared before the removals run.
	 */
	public static void flushPendingNotifications() {
		List<String> flushList = new ArrayList<String>(pendingNotifications);
		pendingNotifications.clear();
		if ( flushList.size() > 0 ) {
			for ( int i=0; i<flushList.size(); i++ ) {
				CommodityRepository.removeCommodity( flushList.get(i) );
			}
		}
	}

	/**
	 * Reply layout after the header: an 8-bit response code (only 0x00 and 0x04 are handled), an
	 * 8-bit count, then for each item an 8-bit rank, two code bytes, an 8-bit exchange length, the
	 * exchange bytes and a 32-bit portfolio index. The cache key is built as exchange + ":" +
	 * code.
	 */
	static class NotifyPushHandler implements CallbackRegistry.Callback {
		// Items reported with a valid index are removed from the portfolios; others only update their cached values
		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			byte symbolBuffer[] = new byte[2];

			SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);

			int responseCode = reader.readBits(8);
			int count = reader.readBits(8);

			if ( ( responseCode != 0x00 ) && ( responseCode != 0x04 ) )
				return;
			if ( count <= 0 )
				return;

			synchronized ( cacheBySymbol ) {
				for (int i = 0; i < count; i++) {
					int rank = reader.readBits(8);
					for (int j = 0; j < 2; j++)
						symbolBuffer[j] = (byte) reader.readBits(8);

					String code;
					try {
						code = new String(symbolBuffer, "UTF8");
					} catch (UnsupportedEncodingException e){
						e.printStackTrace();
						code = "";
					}

					int length = reader.readBits(8);
					String exchange;
					if (length > 0) {
						// At most 30 exchange bytes are read.
						if (length > 30)
							length = 30;
						byte[] excBuffer = new byte[length];

						for (int j = 0; j < length; j++)
							excBuffer[j] = (byte) reader.readBits(8);
						try {
							exchange = new String(excBuffer, "UTF8");
						} catch (UnsupportedEncodingException e){
							e.printStackTrace();
							exchange = "";
						}
					} else {
						exchange = "";
					}
					int portfolioIndex = reader.readBits(32);

					String symbol = exchange + ":" + code;
					// A valid index marks the symbol in the action list and deletes its condition.
					// It is then removed from the first watchlist found to hold it, and the
					// combined list is rebuilt.
					if ( isValidQuote(portfolioIndex, symbol) ) {
						WiselyNotifySetting.addToActionList(symbol);
						WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);

						synchronized (portfolios) {
							for (PortfolioManager p : portfolios) {
								if (p.symbols.contains(symbol)) {
									p.removeItemFully(symbol);
									break;
								}
							}
						}
						// Rebuilt whether or not a watchlist held the symbol.
						selectPortfolio(99);
						// With a listener set, the commodity is removed at once. Without one, the
						// symbol is queued once for flushPendingNotifications.
						if (changeListener != null) {
							changeListener.onItemNotified(symbol);
							CommodityRepository.removeCommodity(symbol);
						} else {
							if (!pendingNotifications.contains(symbol))
								pendingNotifications.add(symbol);
						}
					} else if ( cacheBySymbol.containsKey(symbol) ) {
						cacheBySymbol.get(symbol).setPortfolioIndex(portfolioIndex);
						cacheBySymbol.get(symbol).setItemOrder(rank);
						CommodityRepository.cache.getCommodity(symbol).setClassId(portfolioIndex);
						CommodityRepository.cache.getCommodity(symbol).setRank(rank);
						CommodityRepository.cache.getCommodity(symbol).setCode(code);
					}
				}

			}

			int limit = header.limit;
		}
	}

	/**
	 * Reply layout: a 16-bit count, then for each item a UTF-8 id, one skipped byte, an 8-bit rank
	 * and a 32-bit portfolio index. Unknown symbols are ignored.
	 */
	static class QuotePushHandler implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);

			int count = reader.readBits(16);
			if ( count <= 0 )
				return;

			synchronized ( cacheBySymbol ) {
				for (int i = 0; i < count; i++) {
					String receivedId = reader.readUtf8String();
					reader.readBits(8);
					int rank = reader.readBits(8);
					int portfolioIndex = reader.readBits(32);

					// The two parts of the received id are swapped to form the cache key
					String symbol = receivedId.substring(receivedId.lastIndexOf(":") + 1, receivedId.length()) + ":"
							+ receivedId.substring(0, receivedId.lastIndexOf(":"));
					// The part after the last colon of the swapped key. For an id "AAA:BB", the
					// key is "BB:AAA" and the code is "AAA".
					String code = symbol.substring(symbol.lastIndexOf(":") + 1, symbol.length());
					if ( cacheBySymbol.containsKey(symbol) ) {
						cacheBySymbol.get(symbol).setPortfolioIndex(portfolioIndex);
						cacheBySymbol.get(symbol).setItemOrder(rank);
						CommodityRepository.cache.getCommodity(symbol).setClassId(portfolioIndex);
						CommodityRepository.cache.getCommodity(symbol).setRank(rank);
						CommodityRepository.cache.getCommodity(symbol).setCode(code);
					}
				}
			}
		}
	}

	public static void setChangeListener(PortfolioManager.ChangeListener observer) {
		changeListener = observer;
	}

	/**
	 * Symbols the commodity cache does not know are dropped along with warrants. null clears the
	 * snapshot.
	 */
	public static void setNonWarrantItems(List<String> items) {
		if ( items != null ) {
			List<String> filtered = new ArrayList<String>();
			for (String symbol : items) {
				CommodityRepository infoObj = CommodityRepository.cache.getCommodity(symbol);
				if (infoObj == null) {
					continue;
				}
				if (infoObj.getMarket() != SystemUtils.SecurityType.Warrant) {
					filtered.add(symbol);
				}
			}
			nonWarrantItems = filtered;
		} else {
			nonWarrantItems = null;
		}
	}

	public static List<String> getNonWarrantItems() {
		return nonWarrantItems;
	}

	/**
	 * The list is stored as given, without a copy.
	 */
	public static void setSavedItems(List<String> items) {
		savedItems = items;
	}

	public static List<String> getSavedItems() {
		return savedItems;
	}

	public static PortfolioManager getSelectedPortfolio() {
		return selectedPortfolio;
	}

	/**
	 * Empties the combined list (for 99) or the selected watchlist, removing symbol by symbol. In
	 * trading-system mode it stops at the first symbol canRemoveItem refuses, and then skips the
	 * second loop. Otherwise the newly chosen watchlist is also emptied, and the selection ends on
	 * portfolios.get(portfolioIndex), a zero-based position.
	 */
	public static void switchPortfolio(int portfolioIndex) {
		boolean permitSwitch = true;
		String symbol = null;
		if (portfolioIndex == 99) {
			PortfolioManager portfolio = allPortfolio;
			removeAll:
			while ( portfolio.symbols.size() != 0 ) {
				// Removing shifts the list, so the inner loop skips every other symbol. The outer
				// while repeats until the list is empty.
				for (int i = 0; i < portfolio.symbols.size(); i++) {
					symbol = portfolio.symbols.get(i);
					if (Quadetec.isTradingSystemMode()) {
						if (canRemoveItem(symbol)) {
							portfolio.removeFromPortfolios(symbol);
						} else {
							permitSwitch = false;
							break removeAll;
						}
					} else {
						portfolio.removeFromPortfolios(symbol);
					}
				}
			}
			// Runs only when every removal above was allowed.
			while ((allPortfolio.symbols.size() != 0) && (permitSwitch == true)) {
				for (int i = 0; i < allPortfolio.symbols.size(); i++) {
					symbol = allPortfolio.symbols.get(i);
					allPortfolio.removeFromPortfolios(symbol);
				}
			}
		} else {
			PortfolioManager previous = getSelectedPortfolio();
			removeSelected:
			while ( previous.symbols.size() != 0 ) {
				for (int i = 0; i < previous.symbols.size(); i++) {
					symbol = previous.symbols.get(i);
					if (Quadetec.isTradingSystemMode()) {
						if (canRemoveItem(symbol)) {
							previous.removeFromPortfolios(symbol);
						} else {
							permitSwitch = false;
							break removeSelected;
						}
					} else {
						previous.removeFromPortfolios(symbol);
					}
				}
			}
			// Selected before the loop, because removeFromPortfolios works on the list it is
			// called on.
			selectedPortfolio = portfolios.get(portfolioIndex);
			while ((selectedPortfolio.symbols.size() != 0) && (permitSwitch == true)) {
				for (int i = 0; i < selectedPortfolio.symbols.size(); i++) {
					symbol = selectedPortfolio.symbols.get(i);
					selectedPortfolio.removeFromPortfolios(symbol);
				}
			}
			selectedPortfolio = portfolios.get(portfolioIndex);
		}
	}

	/**
	 * Holdings (either cost non-zero) show one alert and give false. Conditions in the long or
	 * short table show the other alert and give false. Otherwise true. Alerts appear only when an
	 * activity exists.
	 */
	public static boolean canRemoveItem(String symbol) {
		int longAction = -1;
		int shortAction = -1;

		double longCost = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", 0).getCost(symbol);
		double shortCost = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", 1).getCost(symbol);

		if ((longCost == 0) && (shortCost == 0)) {
			if (fdb == null) {
				fdb = new WatchListNotifyStore(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
			}

			Cursor longCursor = fdb.queryByCommodity("WatchListNotifyCondition_long", symbol);
			if (longCursor.moveToFirst()) {
				longAction = longCursor.getInt(longCursor.getColumnIndex("_action"));
			}
			longCursor.close();

			Cursor shortCursor = fdb.queryByCommodity("WatchListNotifyCondition_short", symbol);
			if (shortCursor.moveToFirst()) {
				shortAction = shortCursor.getInt(shortCursor.getColumnIndex("_action"));
			}
			shortCursor.close();

			fdb.closeDatabase();

			if ((longAction == -1) && (shortAction == -1)) {
				return true;
			}

			Activity activity = Quadetec.getActivity();
			if (activity != null) {
				new StyledAlertDialogBuilder( activity )
					.setTitle( activity.getResources().getString( AppResources.StringRes.q98_menu3_1 ) )
					.setMessage( activity.getResources().getString( AppResources.StringRes.Q98K_DeleteAction_Alert_1 ) )
					.setCancelable( false )
					.setPositiveButton( AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog, int which ) {
						}

					} ).show();
			}

			return false;
		}

		Activity activity = Quadetec.getActivity();
		if (activity != null) {
			new StyledAlertDialogBuilder( activity )
				.setTitle( activity.getResources().getString( AppResources.StringRes.q98_menu3_1 ) )
				.setMessage( activity.getResources().getString( AppResources.StringRes.Q98K_DeleteAction_Alert_2 ) )
				.setCancelable( false )
				.setPositiveButton( AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialog, int which ) {
					}

				} ).show();
		}

		return false;
	}

	/**
	 * TW builds refuse US, SS, SZ and HK codes. CN builds refuse TW, US and HK, so a CN build
	 * allows "SZ". US builds refuse TW, SS, SZ and HK. Any other region allows every code.
	 */
	public static boolean isRegionAllowed(String region) {
		switch (Quadetec.getMarketRegion()) {
			case TW:
				return !region.equals("US") && !region.equals("SS") && !region.equals("SZ") && !region.equals("HK");
			case CN:
				return !region.equals("TW") && !region.equals("US") && !region.equals("HK");
			case US:
				return !region.equals("TW") && !region.equals("SS") && !region.equals("SZ") && !region.equals("HK");
		}

		return true;
	}

	private static void handleTipsQuote(String symbol) {
	}

	public static void onUpdate() {
	}

	public interface StatusListener {
		public void onStatusChanged(boolean success);
	}

}
