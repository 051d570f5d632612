/*
 * Keeps local commodity lists in four stores (a common commodity table, a US store, a China store
 * and a Hong Kong store) and fills them from bit-packed Securities server messages. The static
 * initializer opens the stores, restores each sector's saved frequency and registers five response
 * handlers on subcodes 4, 6, 24, 7 and 15. Each handler decodes records, routes each by its
 * two-letter market code to one store inside begin/end batch calls, updates the in-memory index
 * objects and sets the shared dirty flag. When a last page (limit 0) arrives, the handlers fire
 * the change and refresh listeners, or the ready listener when nothing arrived. Encoder classes
 * build the matching outgoing requests, and each instance holds one commodity and writes itself as
 * a "TW" or "CN" row through the RowWriter callback.
 */
package com.quadetec.android.quadetec.data.commodity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.SystemUtils.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.q98.util.text.PinyinConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the static machinery, each instance is one commodity record; full code, market type,
 * name, rank and sector list are what the stores persist.
 */
public class CommodityRepository implements CommodityDatabase.RowWriter {
	private static ChangeCallback changeListener;
	private static ChangeCallback refreshListener;
	private static ReadyCallback readyListener;
	private static CommodityDatabase commodityStore;
	private static CommodityStore usStore;
	private static CnCommodityStore cnStore;
	private static CommodityDatabase2 hkStore;
	/**
	 * One-entry memo of a sector's member ids, read by cachedCopy and cleared by clearCache, both
	 * synchronized on the class, and written under the same class lock in fetchClassifications.
	 * Fetching a different sector replaces the entry.
	 */
	private static int cachedClassId;
	private static List<String> cachedClassNames;
	/**
	 * Shared across all handlers: any record that writes or changes a row sets it, and it is reset
	 * only after the change and refresh listeners fire on a page with limit 0, so changes on
	 * earlier pages carry over to the final one.
	 */
	private static Boolean dirty = false;
	/**
	 * Set to the group name of the page being decoded by the full list and names handlers, under
	 * the pendingNames lock.
	 */
	public static String currentGroup = "";
	/**
	 * China-market ids mapped to names from the latest group page; it is cleared at the start of
	 * every such page and also serves as the lock object for that decoding.
	 */
	public static HashMap<String, String> pendingNames;
	/**
	 * Sector id to the number of replace (action 2) pages already handled. While a sector has an
	 * entry, CommodityInfoEncoder writes no request for it, and the entry is removed on the
	 * sector's last page.
	 */
	private static HashMap<Integer, Integer> pendingCounts;
	/**
	 * In-memory index that the handlers consult with hasCommodity and getCommodity before deciding
	 * to insert or update; clear() swaps in a fresh one.
	 */
	public static CommodityIndex cache;
	/**
	 * Per-group paging progress for the full list handler; always read and written inside a
	 * synchronized block on this map.
	 */
	static Map<String, SyncProgress> syncCounters;
	/**
	 * A single writer object reused for every lookup request, because it keeps no per-request
	 * state.
	 */
	private static final CommodityLookup lookupHandler;
	/**
	 * Bound as column 1 of a "TW" row; the handlers always construct records with 0 here.
	 */
	private int classId = 0;
	private String exchange = "";
	private SecurityType market = SecurityType.Null;
	private String code = "";
	private String name = "";
	/**
	 * Bound as column 5 of a "TW" row through intValue().
	 */
	private Integer rank = 0;
	/**
	 * Sector ids this commodity belongs to; the handlers add and remove entries on this live list.
	 */
	private List<Integer> classifications = null;

	static {
		pendingNames = null;
		pendingCounts = new HashMap<>();
		cache = new CommodityIndex();
		// Stores are created only when an application context exists; if none exists yet,
		// getCommodityStore returns null and the frequency restore below is skipped.
		initStores();
		if (getCommodityStore() != null) {
			// Each stored row gives a sector id in column 0 and a frequency in column 1, which is
			// handed back to that sector with false as the second argument.
			Cursor localCursor = getCommodityStore().getDates();
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				// Rows whose sector id has no loaded Sector are skipped.
				Sector localSector = Sector.sectors.get(localCursor.getInt(0));
				if (localSector != null)
					localSector.saveFrequency(localCursor.getInt(1), false);
				localCursor.moveToNext();
			}
			localCursor.close();
		}
		// Each subcode here matches one request: 4 answers CommodityInfoEncoder, 6 answers
		// CommodityQueryEncoder, 7 answers CommodityLookup and 15 answers
		// ClassificationQueryEncoder; 24 has no encoder in this class. The handlers must be
		// registered before any such response arrives.
		CallbackRegistry.register(MessageType.Securities, 4,
				new CommodityPageHandler());
		CallbackRegistry.register(MessageType.Securities, 6,
				new CommodityFullListHandler());
		CallbackRegistry.register(MessageType.Securities, 24,
				new CommodityListHandler());
		CallbackRegistry.register(MessageType.Securities, 7,
				new ClassificationHandler());
		CallbackRegistry.register(MessageType.Securities, 15,
				new CommodityNamesHandler());
		pendingNames = new HashMap<>();
		syncCounters = new LinkedHashMap<>();
		lookupHandler = new CommodityLookup();
	}

	/**
	 * Arguments are class id, exchange, market type, code, name, rank and one sector id. The
	 * handlers pass the symbol as exchange and the market code as code, so getFullCode gives
	 * "symbol:market".
	 */
	public CommodityRepository(int paramInt1, String paramString1,
			SecurityType paramMarketType, String paramString2,
			String paramString3, Integer paramInteger1, Integer paramInteger2) {
		this.classifications = new ArrayList<>();
		this.classId = paramInt1;
		this.exchange = paramString1;
		this.market = paramMarketType;
		this.code = paramString2;
		this.name = paramString3;
		this.rank = paramInteger1;
		// A sector id of 0 or less leaves the list empty, which is how the group handlers create
		// records with no sector.
		if (paramInteger2.intValue() > 0)
			this.classifications.add(paramInteger2);
	}

	/**
	 * Builds a record from an index cursor row, whose commodity id has the form "symbol:market".
	 */
	public CommodityRepository(CommodityCursor paramCommodityCursor) {
		String commodityId = paramCommodityCursor.getCommodityId();
		// Splits at the last colon: "600000:SS" gives exchange "600000" and code "SS"; an id
		// without a colon leaves both as "".
		int colonIndex = commodityId.lastIndexOf(":");
		if (colonIndex >= 0) {
			this.exchange = commodityId.substring(0, colonIndex);
			this.code = commodityId.substring(colonIndex + 1);
		}
		this.market = paramCommodityCursor.getType();
		this.name = paramCommodityCursor.getName();
		// China-market records take the cursor's full sector list; others get a list holding at
		// most the single sector column, when it is above 0.
		if (SystemUtils.isChinaMarket(this.code)) {
			this.classifications = paramCommodityCursor.getSectors();
			return;
		}
		this.classifications = new ArrayList<>();
		int sectorId = paramCommodityCursor.getSector();
		if (sectorId <= 0)
			return;
		this.classifications.add(Integer.valueOf(sectorId));
	}

	/**
	 * Unlike the cursor constructor, the sector list is taken from the row for every market.
	 */
	public CommodityRepository(CommodityRow paramCommodityRow) {
		String commodityId = paramCommodityRow.getId();
		int colonIndex = commodityId.lastIndexOf(":");
		if (colonIndex >= 0) {
			this.exchange = commodityId.substring(0, colonIndex);
			this.code = commodityId.substring(colonIndex + 1);
		}
		this.market = paramCommodityRow.getType();
		this.name = paramCommodityRow.getName();
		this.classifications = paramCommodityRow.getSectors();
	}

	/**
	 * On a memo hit the callback runs on the caller's thread at once; otherwise a new thread runs
	 * fetchClassifications and calls back from that thread. The list passed may be null.
	 */
	public static void requestCommodityAsync(final Sector paramSector,
			final NamesCallback paramNamesCallback) {
		List<String> localCached = cachedCopy(paramSector.getId());
		// A miss here can still be filled by another caller before the thread runs;
		// fetchClassifications checks the memo again.
		if (localCached == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					paramNamesCallback
							.onNamesLoaded(CommodityRepository
									.fetchClassifications(paramSector));
				}
			}).start();
			return;
		}
		paramNamesCallback.onNamesLoaded(localCached);
	}

	/**
	 * Returns the ids of a sector's members, from the memo when it holds this sector, or else by
	 * querying the store for the sector's country. Countries other than US, China and Hong Kong,
	 * or a null cursor, give null and nothing is memoized.
	 */
	public static List<String> fetchClassifications(
			Sector paramSector) {
		int sectorId = paramSector.getId();
		List<String> localCached = cachedCopy(sectorId);
		if (localCached != null)
			return localCached;
		// The market is judged from the sector type's country code, not from the member ids.
		String countryCode = paramSector.getType().getCountryCode();
		boolean isUs = countryCode.equals("US");
		boolean isChina = SystemUtils.isChinaMarket(countryCode);
		boolean isHongKong = SystemUtils.isHongKongMarket(countryCode);
		if (!isUs && !isChina && !isHongKong)
			return null;
		// China sectors are read from the in-memory index; Hong Kong and US from their stores
		// ordered by "_id", with a null column list.
		Cursor localCursor;
		if (isChina)
			localCursor = cache.queryBySector(sectorId, new CommodityIndex.CommodityColumn[0]);
		else if (isHongKong)
			localCursor = queryHkByClassification(sectorId, null, "_id");
		else
			localCursor = queryUsByClassification(sectorId, null, "_id");
		if (localCursor == null)
			return null;
		CommodityCursor localCommodityCursor = new CommodityCursor(localCursor);
		List<String> localList = new ArrayList<>();
		localCursor.moveToFirst();
		while (!localCursor.isAfterLast()) {
			localList.add(localCommodityCursor.getCommodityId());
			localCursor.moveToNext();
		}
		localCursor.close();
		// The memo keeps its own copy, so callers can change the returned list without affecting
		// later cachedCopy results.
		synchronized (CommodityRepository.class) {
			cachedClassId = sectorId;
			cachedClassNames = new ArrayList<>(localList);
		}
		return localList;
	}

	/**
	 * Called after a page changes membership, so the next fetchClassifications queries the stores
	 * again.
	 */
	private static synchronized void clearCache() {
		cachedClassId = 0;
		cachedClassNames = null;
	}

	/**
	 * Returns a fresh copy only when the id matches and a list is held; after clearCache even id 0
	 * misses because the list is null.
	 */
	private static synchronized List<String> cachedCopy(int paramInt) {
		if (paramInt != cachedClassId || cachedClassNames == null)
			return null;
		return new ArrayList<>(cachedClassNames);
	}

	/**
	 * writeRows receives this record as its RowWriter; the store chooses the row layout by the
	 * string it passes to write.
	 */
	public static void insertCommodity(
			CommodityRepository paramCommodityEntry) {
		getCommodityStore().writeRows(paramCommodityEntry);
	}

	public static void insertCnCommodity(
			CommodityRepository paramCommodityEntry) {
		getCnStore().writeRows(paramCommodityEntry);
	}

	/**
	 * US rows carry only full code, market type ordinal and name, with no sector.
	 */
	public static void insertUsCommodity(
			CommodityRepository paramCommodityEntry) {
		getUsStore().insertRow(paramCommodityEntry.getFullCode(),
				paramCommodityEntry.getMarket().ordinal(),
				paramCommodityEntry.getName());
	}

	/**
	 * The Hong Kong store gets the same three values as the US store.
	 */
	public static void insertHkCommodity(
			CommodityRepository paramCommodityEntry) {
		getHkStore().insertRowWithSector(paramCommodityEntry.getFullCode(),
				paramCommodityEntry.getMarket().ordinal(),
				paramCommodityEntry.getName());
	}

	/**
	 * Table names differ by store: "commodity" for the common store and "commodities" for the
	 * China and US stores; the string argument is passed through unchanged.
	 */
	public static void updateCommodityRows(ContentValues paramContentValues,
			String paramString) {
		getCommodityStore().updateRow("commodity", paramContentValues,
				paramString);
	}

	public static void updateCnCommodities(ContentValues paramContentValues,
			String paramString) {
		getCnStore().updateRow("commodities", paramContentValues, paramString);
	}

	public static void updateUsCommodities(ContentValues paramContentValues,
			String paramString) {
		getUsStore().updateRow("commodities", paramContentValues, paramString);
	}

	public static void updateHkCommodities(ContentValues paramContentValues,
			String paramString) {
		getHkStore().updateById("commodities", paramContentValues, paramString);
	}

	/**
	 * Each begin call is paired with its end call; the handlers open the batches before a record
	 * loop and close them after it.
	 */
	public static void beginCommodityBatch() {
		getCommodityStore().beginInsert("commodity");
	}

	public static void endCommodityBatch() {
		getCommodityStore().endInsert();
	}

	public static void beginCnBatch() {
		getCnStore().beginInsert();
	}

	public static void endCnBatch() {
		getCnStore().endInsert();
	}

	public static void beginUsBatch() {
		getUsStore().beginInsert();
	}

	public static void endUsBatch() {
		getUsStore().endInsert();
	}

	public static void beginHkBatch() {
		getHkStore().beginBatch();
	}

	public static void endHkBatch() {
		getHkStore().endBatch();
	}

	public static Cursor queryUsCommodities(String[] paramArrayOfString,
			String paramString1, String paramString2) {
		return getUsStore().queryCommodities(paramArrayOfString, paramString1,
				paramString2);
	}

	public static Cursor queryUsByClassification(int paramInt,
			String[] paramArrayOfString, String paramString) {
		return getUsStore().queryBySector(paramInt, paramArrayOfString,
				paramString);
	}

	public static Cursor queryCnCommodities(String[] paramArrayOfString,
			String paramString1, String paramString2) {
		return getCnStore().queryCommodities(paramArrayOfString, paramString1,
				paramString2);
	}

	public static Cursor queryHkCommodities(String[] paramArrayOfString,
			String paramString1, String paramString2) {
		return getHkStore().queryAll(paramArrayOfString, paramString1,
				paramString2);
	}

	public static Cursor queryHkByClassification(int paramInt,
			String[] paramArrayOfString, String paramString) {
		return getHkStore().queryBySector(paramInt, paramArrayOfString,
				paramString);
	}

	/**
	 * The text after the last colon picks the store: "AAPL:US" goes to the US store. The common
	 * store is not consulted, so any other suffix returns null. A key with no colon is compared as
	 * a whole.
	 */
	public static Cursor lookupByKey(String paramString) {
		String countryCode = paramString.substring(1 + paramString.lastIndexOf(":"));
		if (countryCode.equals("US"))
			return getUsStore().findById(paramString);
		if (SystemUtils.isChinaMarket(countryCode))
			return getCnStore().findById(paramString);
		if (SystemUtils.isHongKongMarket(countryCode))
			return getHkStore().findById(paramString);
		return null;
	}

	public static Cursor queryCommodityTable(String[] paramArrayOfString,
			String paramString1, String paramString2) {
		return getCommodityStore().query("commodity", paramArrayOfString,
				paramString1, paramString2);
	}

	public static Cursor queryCnTable(String[] paramArrayOfString,
			String paramString1, String paramString2) {
		return getCnStore().query("commodities", paramArrayOfString,
				paramString1, paramString2);
	}

	/**
	 * Duplicates are ignored, so adding sector 12 twice leaves one 12.
	 */
	public void addClassification(Integer paramInteger) {
		if (!this.classifications.contains(paramInteger))
			this.classifications.add(paramInteger);
	}

	/**
	 * Returns the live list, not a copy; the page handler removes sector ids through it.
	 */
	public List<Integer> getClassifications() {
		return this.classifications;
	}

	public void setClassId(int paramInt) {
		this.classId = paramInt;
	}

	public int getClassId() {
		return this.classId;
	}

	public void setMarket(SecurityType paramMarketType) {
		this.market = paramMarketType;
	}

	public SecurityType getMarket() {
		return this.market;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	/**
	 * Returns the stored name after PinyinConverter conversion, so the handlers' name comparisons
	 * are made against the converted text.
	 */
	public String getName() {
		return PinyinConverter.getInstance().convert(this.name);
	}

	public void setExchange(String paramString) {
		this.exchange = paramString;
	}

	public String getExchange() {
		return this.exchange;
	}

	public void setCode(String paramString) {
		this.code = paramString;
	}

	public String getCode() {
		return this.code;
	}

	public void setRank(Integer paramInteger) {
		this.rank = paramInteger;
	}

	public Integer getRank() {
		return this.rank;
	}

	/**
	 * Exchange "600000" and code "SS" give "600000:SS", the form used as row id.
	 */
	public String getFullCode() {
		return this.exchange + ":" + this.code;
	}

	/**
	 * Single slot: a new listener replaces the previous one, and null stops notifications.
	 */
	public static void setChangeListener(ChangeCallback paramChangeListener) {
		changeListener = paramChangeListener;
	}

	private static void fireChangeListener() {
		if (changeListener != null)
			changeListener.onChange();
	}

	private static void fireRefreshListener() {
		if (refreshListener != null)
			refreshListener.onChange();
	}

	public static void setReadyListener(ReadyCallback paramReadyListener) {
		readyListener = paramReadyListener;
	}

	private static void fireReadyListener() {
		if (readyListener != null)
			readyListener.onReady();
	}

	/**
	 * Resolves the id through Sector.sectors and sends the same request as requestCommodity.
	 */
	public static void requestCommodityById(int paramInt) {
		requestCommodity(Sector.sectors.get(Integer.valueOf(paramInt)));
	}

	/**
	 * Sends the sector id as a string argument; CommodityInfoEncoder parses it back and adds the
	 * sector's stored frequency.
	 */
	public static void requestCommodity(Sector paramSector) {
		Boolean localBoolean;
		// In login mode two the flag is true for TW or HK sectors and false for others; in other
		// modes null is passed.
		if (Quadetec.isLoginModeTwo()) {
			String countryCode = paramSector.getType().getCountryCode();
			localBoolean = countryCode.equals("TW") || countryCode.equals("HK");
		} else {
			localBoolean = null;
		}
		PacketSender.sendPacketFlagged(new CommodityInfoEncoder(),
				new Object[] { Integer.toString(paramSector.getId()) },
				localBoolean);
	}

	/**
	 * Forgetting these counts lets CommodityInfoEncoder write requests again for sectors whose
	 * replace was still marked as in progress.
	 */
	public static void clearPendingCounts() {
		if (pendingCounts != null)
			pendingCounts.clear();
	}

	/**
	 * Does nothing unless the client is logged in.
	 */
	public static void requestLookup(String marketCode, String symbol) {
		CommodityLookup.sendLookup(marketCode, symbol);
	}

	/**
	 * Binds this record's columns for the table code given. prepareForReplace makes execute
	 * replace a row with the same key. Codes other than "TW" and "CN" write nothing.
	 */
	@Override
	public void write(DatabaseUtils.InsertHelper paramInsertHelper,
			String paramString) {
		// "TW" rows have six columns: class id, full code, market ordinal, converted name, rank
		// and sector text.
		if (paramString.equals("TW")) {
			paramInsertHelper.prepareForReplace();
			paramInsertHelper.bind(1, getClassId());
			paramInsertHelper.bind(2, getFullCode());
			paramInsertHelper.bind(3, getMarket().ordinal());
			paramInsertHelper.bind(4, getName());
			paramInsertHelper.bind(5, getRank().intValue());
			// Each sector id is followed by "#": sectors [12, 30] give "12#30#", and an empty list
			// gives "".
			String classificationText = "";
			Iterator<Integer> localIterator = getClassifications().iterator();
			while (localIterator.hasNext()) {
				classificationText = classificationText + localIterator.next().toString() + "#";
			}
			paramInsertHelper.bind(6, classificationText);
			paramInsertHelper.execute();
		} else if (paramString.equals("CN")) {
			// "CN" rows have four columns: full code, market ordinal, converted name and the same
			// "#"-joined sector text.
			paramInsertHelper.prepareForReplace();
			paramInsertHelper.bind(1, getFullCode());
			paramInsertHelper.bind(2, getMarket().ordinal());
			paramInsertHelper.bind(3, getName());
			String classificationText = "";
			Iterator<Integer> localIterator = getClassifications().iterator();
			while (localIterator.hasNext()) {
				classificationText = classificationText + localIterator.next().toString() + "#";
			}
			paramInsertHelper.bind(4, classificationText);
			paramInsertHelper.execute();
		}
	}

	/**
	 * Passes the two ints to the common store's insertDate.
	 */
	static void updateCommodityField(int paramInt1, int paramInt2) {
		getCommodityStore().insertDate(paramInt1, paramInt2);
	}

	/**
	 * Routes by suffix: ":US" to the US store, ":SS" or ":SZ" to the China store, ":HK" to the
	 * Hong Kong store and ":TW" to the common table. Other suffixes delete nothing.
	 */
	public static void removeCommodity(String paramString) {
		if (paramString.endsWith(":US"))
			getUsStore().deleteById(paramString);
		else if ((paramString.endsWith(":SS")) || (paramString.endsWith(":SZ")))
			getCnStore().deleteById(paramString);
		else if (paramString.endsWith(":HK"))
			getHkStore().deleteById(paramString);
		else if (paramString.endsWith(":TW")) {
			// TW ids starting with "^tp" are left in place.
			if (paramString.startsWith("^tp"))
				return;
			// sqlEscapeString quotes the id so it can be embedded in the where clause.
			getCommodityStore().deleteRows("commodity",
					"id=" + DatabaseUtils.sqlEscapeString(paramString));
		}
	}

	/**
	 * Empties the commodity table before a full sector update re-adds its rows.
	 */
	public static void clearCommodityTable() {
		getCommodityStore().deleteRows("commodity", null);
	}

	/**
	 * Paired with closeRealtimeStore around the classification write in ClassificationHandler.
	 */
	private static void openRealtimeStore() {
		RealtimeQuoteCache.openStore();
	}

	private static void closeRealtimeStore() {
		RealtimeQuoteCache.closeStore();
	}

	/**
	 * Each getter first calls initStores, so a store becomes available once a context exists;
	 * before that the getter returns null.
	 */
	private static CommodityDatabase getCommodityStore() {
		initStores();
		return commodityStore;
	}

	private static CommodityStore getUsStore() {
		initStores();
		return usStore;
	}

	private static CnCommodityStore getCnStore() {
		initStores();
		return cnStore;
	}

	private static CommodityDatabase2 getHkStore() {
		initStores();
		return hkStore;
	}

	/**
	 * Creates only the stores still missing and keeps them for the life of the process; without a
	 * context nothing is created.
	 */
	public static void initStores() {
		Context localContext = Quadetec.appContext();
		if (localContext == null)
			return;
		// The database name is chosen only when the common store is first created, so a later
		// change of login mode or feature state does not switch databases.
		if (commodityStore == null)
			commodityStore = new CommodityDatabase(
					localContext,
					(Quadetec.isLoginModeTwo() || Quadetec.isFeatureDisabled()) ? "commodity_yuanta"
							: "commodity");
		if (usStore == null)
			usStore = CommodityStore.getInstance(localContext);
		if (cnStore == null)
			cnStore = CnCommodityStore.getInstance(localContext);
		if (hkStore == null)
			hkStore = CommodityDatabase2
					.getInstance(localContext);
	}

	/**
	 * Drops the in-memory lookups (the commodity index and the cached sector members); the stores
	 * stay as they are.
	 */
	public static void clear() {
		cache = new CommodityIndex();
		clearCache();
	}

	/**
	 * Calling this static method triggers class initialization, which runs the static block that
	 * opens the stores and registers the handlers.
	 */
	public static void noop() {
	}

	/**
	 * Receives the sector ids decoded by ClassificationHandler.
	 */
	public static abstract interface ClassificationListener {
		public abstract void onClassificationsLoaded(
				List<Integer> paramList);
	}

	/**
	 * Handles subcode 7 responses: an 8-bit count followed by that many 16-bit sector ids for the
	 * portfolio entry named by the header's mode.
	 */
	public static class ClassificationHandler implements
			CallbackRegistry.Callback {
		public static ClassificationListener listener;

		@Override
		public void onResult(PacketHeader paramPacketHeader) {
			// Without a matching portfolio entry the packet is not read and the listener is not
			// called.
			PortfolioEntry localPortfolioEntry = RealtimeQuoteCache
					.findById(paramPacketHeader.mode);
			if (localPortfolioEntry == null)
				return;
			CommodityRepository localCommodityRepository = CommodityRepository.cache
					.getCommodity(localPortfolioEntry.getKey());
			// The offset is in bytes and the reader counts bits, so offset 5 starts reading at bit
			// 40.
			PriceBitReader localPriceBitReader = new PriceBitReader(
					paramPacketHeader.bytes, 8 * paramPacketHeader.offset);
			List<Integer> localArrayList = new ArrayList<>();
			// A count of 0 yields an empty list, which then replaces the commodity's sectors.
			int classificationCount = localPriceBitReader.readBits(8);
			for (int j = 0; j < classificationCount; j++) {
				int classificationId = localPriceBitReader.readBits(16);
				Log.d("classification", "classification = " + classificationId);
				localArrayList.add(Integer.valueOf(classificationId));
			}
			// The decoded list replaces the commodity's sectors rather than being merged with
			// them, and is written through the common store.
			openRealtimeStore();
			if (localCommodityRepository != null) {
				localCommodityRepository.classifications = localArrayList;
				insertCommodity(localCommodityRepository);
			}
			closeRealtimeStore();
			if (listener != null)
				listener.onClassificationsLoaded(localArrayList);
		}
	}

	/**
	 * Builds a subcode 7 request from two arguments, a market code and a symbol.
	 */
	public static class CommodityLookup implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(PacketData paramPacketData) {
			String marketCode = (String) paramPacketData.args[0];
			String symbol = (String) paramPacketData.args[1];
			// Bit 40 is the first bit after a five-byte header, which writeHeader fills in last.
			BitWriter localBitWriter = new BitWriter(paramPacketData.bytes, 40);
			localBitWriter.writeFixedString(marketCode, 2);
			localBitWriter.writeString(symbol);
			// The bit position is rounded up to whole bytes: a position of 61 bits gives (61 + 7)
			// / 8 = 8 bytes.
			PacketSender.writeHeader(localBitWriter.data,
					(localBitWriter.position + 7) / 8,
					MessageType.Securities, 7);
		}

		/**
		 * Returns without sending when the client is not logged in.
		 */
		public static void sendLookup(String marketCode,
				String symbol) {
			if (!Client.isLoggedIn())
				return;
			PacketSender.sendPacketDefault(lookupHandler,
					new Object[] { marketCode, symbol });
		}
	}

	/**
	 * Handles subcode 24 pages. Each record holds a 2-byte market code, a length-prefixed symbol,
	 * an 8-bit market type index, a length-prefixed name and a 16-bit sector id; at most 100 bytes
	 * of symbol or name are read.
	 */
	static class CommodityListHandler implements CallbackRegistry.Callback {
		@Override
		public void onResult(PacketHeader paramPacketHeader) {
			byte[] marketBytes = new byte[2];
			int headerLimit = paramPacketHeader.limit;
			PriceBitReader localPriceBitReader = new PriceBitReader(
					paramPacketHeader.bytes, 8 * paramPacketHeader.offset);
			// All four batches are opened because one page can mix records from every market.
			getCommodityStore().beginInsert("commodity");
			getUsStore().beginInsert();
			getCnStore().beginInsert();
			getHkStore().beginBatch();
			// The record count is 8 bits, so a page holds at most 255 records.
			int recordCount = localPriceBitReader.readBits(8);
			// symbol and commodityName are declared outside the loop. A zero length keeps the previous
			// record's symbol or name.
			String symbol = "";
			String commodityName = "";
			for (int k = 0; k < recordCount; k++) {
				for (int m = 0; m < 2; m++)
					marketBytes[m] = (byte) localPriceBitReader.readBits(8);
				String marketCode;
				try {
					marketCode = new String(marketBytes, "UTF8");
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localUnsupportedEncodingException.printStackTrace();
					marketCode = "";
				}
				int symbolLength = localPriceBitReader.readBits(8);
				if (symbolLength > 0) {
					if (symbolLength > 100)
						symbolLength = 100;
					byte[] symbolBytes = new byte[symbolLength];
					for (int m = 0; m < symbolLength; m++)
						symbolBytes[m] = (byte) localPriceBitReader.readBits(8);
					try {
						symbol = new String(symbolBytes, "UTF8");
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						symbol = "";
					}
				}
				// The byte is an index into SecurityType's declaration order, the same order
				// stored through ordinal().
				SecurityType localSecurityType = SecurityType.values()[localPriceBitReader
						.readBits(8)];
				int nameLength = localPriceBitReader.readBits(8);
				if (nameLength > 0) {
					if (nameLength > 100)
						nameLength = 100;
					byte[] nameBytes = new byte[nameLength];
					for (int m = 0; m < nameLength; m++)
						nameBytes[m] = (byte) localPriceBitReader.readBits(8);
					try {
						commodityName = new String(nameBytes, "UTF8");
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						commodityName = "";
					}
				}
				// This sector id is used only for China records and for common-store records that
				// are not yet indexed.
				int sectorId = localPriceBitReader.readBits(16);
				String commodityId = symbol + ":" + marketCode;
				// US records go straight into the US store without a sector, and are rewritten
				// even when unchanged.
				if (marketCode.equals("US")) {
					getUsStore().insertRow(commodityId, localSecurityType.ordinal(), commodityName);
					dirty = true;
				} else if (SystemUtils.isChinaMarket(marketCode)) {
					// A China record either becomes a new record with this sector or updates the
					// indexed one's name, market type and sectors, and is then written to the
					// China store in either case.
					CommodityRepository localCommodityRepository;
					if (!cache.hasCommodity(commodityId)) {
						localCommodityRepository = new CommodityRepository(0, symbol,
								localSecurityType, marketCode, commodityName, Integer.valueOf(0),
								Integer.valueOf(sectorId));
						dirty = true;
					} else {
						localCommodityRepository = cache.getCommodity(commodityId);
						if (localCommodityRepository != null) {
							// For an "SS" code the incoming name is stored before the comparison
							// below runs.
							if (localCommodityRepository.getCode().compareTo("SS") == 0)
								localCommodityRepository.setName(commodityName);
							if (!localCommodityRepository.getName().equals(commodityName)) {
								localCommodityRepository.setName(commodityName);
								dirty = true;
							}
							if (localCommodityRepository.getMarket() != localSecurityType) {
								localCommodityRepository.setMarket(localSecurityType);
								dirty = true;
							}
							if (!localCommodityRepository.getClassifications().contains(sectorId)) {
								localCommodityRepository.addClassification(Integer.valueOf(sectorId));
								dirty = true;
							}
						}
					}
					if (localCommodityRepository != null)
						getCnStore().writeRows(localCommodityRepository);
					// Every China record marks the page dirty, whether or not anything changed.
					dirty = true;
				} else if (SystemUtils.isHongKongMarket(marketCode)) {
					getHkStore().insertRowWithSector(commodityId, localSecurityType.ordinal(), commodityName);
					dirty = true;
				} else if (!cache.hasCommodity(commodityId)) {
					// Records for other markets are added only when absent from the index; indexed
					// ones are not updated on this page.
					CommodityRepository localCommodityRepository = new CommodityRepository(
							0, symbol, localSecurityType, marketCode, commodityName,
							Integer.valueOf(0), Integer.valueOf(sectorId));
					getCommodityStore().writeRows(localCommodityRepository);
					dirty = true;
				}
			}
			getCommodityStore().endInsert();
			getUsStore().endInsert();
			getCnStore().endInsert();
			getHkStore().endBatch();
			// Listeners fire only on the last page (limit 0) and only when something was marked;
			// the flag stays set through earlier pages.
			if ((headerLimit == 0) && (dirty.booleanValue())) {
				fireChangeListener();
				fireRefreshListener();
				dirty = false;
			}
		}
	}

	/**
	 * Handles subcode 6 group pages. After two skipped 4-bit fields and a length-prefixed group
	 * name (at most 30 bytes read), each record holds market code, symbol, market type and name,
	 * with no sector field. A trailing flag byte tells whether a 16-bit total follows.
	 */
	static class CommodityFullListHandler implements
			CallbackRegistry.Callback {
		@Override
		public void onResult(PacketHeader paramPacketHeader) {
			String symbol = "";
			byte[] marketBytes = new byte[2];
			int headerLimit = paramPacketHeader.limit;
			PriceBitReader localPriceBitReader = new PriceBitReader(
					paramPacketHeader.bytes, 8 * paramPacketHeader.offset);
			// The two 4-bit fields are read only to move past them.
			localPriceBitReader.readBits(4);
			localPriceBitReader.readBits(4);
			String groupName = "";
			int groupNameLength = localPriceBitReader.readBits(8);
			if (groupNameLength > 0) {
				int readLength = groupNameLength;
				if (groupNameLength > 30)
					readLength = 30;
				byte[] groupNameBytes = new byte[readLength];
				for (int i = 0; i < readLength; i++)
					groupNameBytes[i] = (byte) localPriceBitReader.readBits(8);
				try {
					groupName = new String(groupNameBytes, "UTF8");
				} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
					localUnsupportedEncodingException.printStackTrace();
					groupName = "";
				}
			}
			int recordCount;
			// The group name, pendingNames and the record loop are guarded together, so another
			// thread never sees names from two pages mixed.
			synchronized (pendingNames) {
				currentGroup = groupName;
				pendingNames.clear();
				recordCount = localPriceBitReader.readBits(8);
				getCommodityStore().beginInsert("commodity");
				getUsStore().beginInsert();
				getCnStore().beginInsert();
				getHkStore().beginBatch();
				// Declared outside the loop, so a zero name length reuses the previous record's
				// name.
				String commodityName = "";
				for (int m = 0; m < recordCount; m++) {
					for (int i = 0; i < 2; i++)
						marketBytes[i] = (byte) localPriceBitReader.readBits(8);
					String marketCode;
					try {
						marketCode = new String(marketBytes, "UTF8");
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						marketCode = "";
					}
					int symbolLength = localPriceBitReader.readBits(8);
					if (symbolLength > 0) {
						if (symbolLength > 100)
							symbolLength = 100;
						byte[] textBytes = new byte[symbolLength];
						for (int i = 0; i < symbolLength; i++)
							textBytes[i] = (byte) localPriceBitReader.readBits(8);
						try {
							symbol = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							symbol = "";
						}
					}
					SecurityType localSecurityType = SecurityType.values()[localPriceBitReader
							.readBits(8)];
					int nameLength = localPriceBitReader.readBits(8);
					if (nameLength > 0) {
						if (nameLength > 100)
							nameLength = 100;
						byte[] textBytes = new byte[nameLength];
						for (int i = 0; i < nameLength; i++)
							textBytes[i] = (byte) localPriceBitReader.readBits(8);
						try {
							commodityName = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							commodityName = "";
						}
					}
					String commodityId = symbol + ":" + marketCode;
					// For US records a new id is inserted; an indexed one is rewritten only when
					// its name differs. The page is marked dirty either way.
					if (marketCode.equals("US")) {
						if (!cache.hasCommodity(commodityId)) {
							getUsStore().insertRow(commodityId,
									localSecurityType.ordinal(), commodityName);
							dirty = true;
						} else {
							CommodityRepository localCommodityRepository = cache
									.getCommodity(commodityId);
							if (localCommodityRepository != null
									&& !localCommodityRepository.getName().equals(commodityName)) {
								localCommodityRepository.setName(commodityName);
								dirty = true;
								getUsStore().insertRow(commodityId,
										localSecurityType.ordinal(), commodityName);
							}
						}
						dirty = true;
					} else if (SystemUtils.isChinaMarket(marketCode)) {
						// Every China name on the page is recorded in pendingNames, indexed or
						// not.
						pendingNames.put(commodityId, commodityName);
						if (!cache.hasCommodity(commodityId)) {
							CommodityRepository localCommodityRepository = new CommodityRepository(
									0, symbol, localSecurityType, marketCode, commodityName,
									Integer.valueOf(0), Integer.valueOf(0));
							getCnStore().writeRows(localCommodityRepository);
							dirty = true;
						} else {
							CommodityRepository localCommodityRepository = cache
									.getCommodity(commodityId);
							if (localCommodityRepository != null
									&& !localCommodityRepository.getName().equals(commodityName)) {
								localCommodityRepository.setName(commodityName);
								dirty = true;
								getCnStore().writeRows(localCommodityRepository);
							}
						}
						dirty = true;
					} else if (SystemUtils.isHongKongMarket(marketCode)) {
						getHkStore().insertRowWithSector(commodityId,
								localSecurityType.ordinal(), commodityName);
						dirty = true;
					} else if (!cache.hasCommodity(commodityId)) {
						// A new record for another market is created with no sector, because 0 is
						// passed as its sector id.
						CommodityRepository localCommodityRepository = new CommodityRepository(
								0, symbol, localSecurityType, marketCode, commodityName,
								Integer.valueOf(0), Integer.valueOf(0));
						getCommodityStore().writeRows(localCommodityRepository);
						dirty = true;
					} else {
						// Indexed records for other markets are rewritten only on a name change,
						// so unchanged ones leave the dirty flag as it was.
						CommodityRepository localCommodityRepository = cache
								.getCommodity(commodityId);
						if (localCommodityRepository != null
								&& !localCommodityRepository.getName().equals(commodityName)) {
							localCommodityRepository.setName(commodityName);
							dirty = true;
							getCommodityStore().writeRows(localCommodityRepository);
						}
					}
				}
			}
			// The batches are closed outside the pendingNames lock.
			getCommodityStore().endInsert();
			getUsStore().endInsert();
			getCnStore().endInsert();
			getHkStore().endBatch();
			// A flag of 1 is followed by the 16-bit announced total; any other value means no
			// total, which is taken as 0.
			int totalFlag = localPriceBitReader.readBits(8);
			int total;
			if (totalFlag == 1)
				total = localPriceBitReader.readBits(16);
			else
				total = 0;
			int received;
			int pageCount;
			// Progress is kept per group name. A group's first page stores its announced total;
			// later pages keep that stored total and add their recordCount. Example: total 120,
			// pages of 50, 50 and 20 give received 50, 100, 120 and pageCount 2, 3, 4. The last
			// page fires the listeners instead of asking for more.
			synchronized (syncCounters) {
				// A fresh sequence (flag 1 with limit 1) drops every tracked group, so stale
				// totals and counts do not carry over.
				if ((totalFlag == 1) && (headerLimit == 1))
					syncCounters.clear();
				SyncProgress localSyncProgress = syncCounters.get(groupName);
				if (localSyncProgress != null) {
					total = localSyncProgress.getTotal();
					received = localSyncProgress.getReceived() + recordCount;
					localSyncProgress.setReceived(received);
					if (headerLimit == 0) {
						pageCount = localSyncProgress.getPageCount() + 1;
						localSyncProgress.setPageCount(pageCount);
					} else {
						// On a page whose limit is not 0 the stored page counter is left as it is;
						// this local 1 is unused because requests are only sent when limit is 0.
						pageCount = 1;
					}
				} else {
					// A new entry on a headerLimit == 0 page starts pageCount at 2, the number of the next
					// page to ask for. On other pages it stays at 1.
					received = recordCount;
					if (headerLimit == 0)
						pageCount = 2;
					else
						pageCount = 1;
					localSyncProgress = new SyncProgress(total, received, pageCount);
				}
				// Puts back the same object or stores the new one under the group name.
				syncCounters.put(groupName, localSyncProgress);
			}
			// Follow-up requests and change notifications happen only for headerLimit == 0. If nothing was
			// written and the page was empty, only the ready listener fires.
			if (headerLimit == 0) {
				if (dirty.booleanValue()) {
					// When something was written but no total was announced and records arrived,
					// neither a request nor the listeners fire and the flag stays set. A request
					// passes the group name and page number with no third argument, so
					// CommodityQueryEncoder writes mode 2.
					if ((received == 0) || (total > 0)) {
						// Request the next page until the announced total is reached
						if (received < total)
							PacketSender.sendPacketDefault(new CommodityQueryEncoder(),
									new Object[] { groupName, Integer.valueOf(pageCount) });
						else {
							fireChangeListener();
							fireRefreshListener();
							dirty = false;
						}
					}
				} else if (recordCount == 0)
					fireReadyListener();
			}
		}
	}

	/**
	 * Mutable paging state for one group, only touched inside the syncCounters lock.
	 */
	private static class SyncProgress {
		private int total;
		private int received;
		private int pageCount;

		public SyncProgress(int total, int received, int pageCount) {
			this.total = total;
			this.received = received;
			this.pageCount = pageCount;
		}

		public int getTotal() {
			return total;
		}

		public int getReceived() {
			return received;
		}

		public void setReceived(int received) {
			this.received = received;
		}

		public int getPageCount() {
			return pageCount;
		}

		public void setPageCount(int pageCount) {
			this.pageCount = pageCount;
		}
	}

	/**
	 * Builds a subcode 6 request for one page of a group from arguments group name, page number
	 * and an optional mode string.
	 */
	public static class CommodityQueryEncoder implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(PacketData paramPacketData) {
			byte[] bytes = paramPacketData.bytes;
			// Without arguments nothing is written into the packet.
			if (paramPacketData.args == null)
				return;
			String groupName = (String) paramPacketData.args[0];
			// The page is parsed from its string form, so an Integer or a numeric String both
			// work.
			int page = Integer.parseInt(String
					.valueOf(paramPacketData.args[1]));
			String mode = null;
			if (paramPacketData.args.length > 2)
				mode = (String) paramPacketData.args[2];
			byte[] groupNameBytes;
			try {
				groupNameBytes = groupName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				localUnsupportedEncodingException.printStackTrace();
				return;
			}
			// Layout from bit 40: 16 zero bits, the byte 255, the 8-bit page, two 4-bit fields,
			// the 8-bit name length and then the name bytes.
			BitUtils.writeBits(bytes, 40, 16, 0);
			BitUtils.writeBits(bytes, 56, 8, 255);
			BitUtils.writeBits(bytes, 64, 8, page);
			// Mode "OnlySymbol" writes 0 in the first 4-bit field; a missing or other mode writes
			// 2.
			if ((mode != null) && (mode.equals("OnlySymbol")))
				BitUtils.writeBits(bytes, 72, 4, 0);
			else
				BitUtils.writeBits(bytes, 72, 4, 2);
			// The second 4-bit field is 0 when the group name is longer than the threshold (2
			// bytes in China market mode, 1 otherwise) and 2 when it is not.
			if (Quadetec.isChinaMarket())
				BitUtils.writeBits(bytes, 76, 4, groupNameBytes.length > 2 ? 0 : 2);
			else
				BitUtils.writeBits(bytes, 76, 4, groupNameBytes.length > 1 ? 0 : 2);
			// Lengths are UTF-8 byte counts, not character counts.
			BitUtils.writeBits(bytes, 80, 8, groupNameBytes.length);
			int bitPosition = 88;
			for (int m = 0; m < groupNameBytes.length; m++) {
				BitUtils.writeBits(bytes, bitPosition, 8, groupNameBytes[m]);
				bitPosition += 8;
			}
			// Rounds up to whole bytes: a 2-byte name ends at bit 104, and (104 + 7) / 8 gives 13
			// bytes.
			bitPosition += 7;
			PacketSender.writeHeader(bytes, bitPosition / 8, MessageType.Securities, 6);
		}
	}

	/**
	 * Handles subcode 15 pages, which answer ClassificationQueryEncoder. Records follow the full
	 * list layout plus a trailing 16-bit field, and no paging progress is tracked.
	 */
	public static class CommodityNamesHandler implements CallbackRegistry.Callback {
		@Override
		public void onResult(PacketHeader paramPacketHeader) {
			String symbol = "";
			byte[] marketBytes = new byte[2];
			int headerLimit = paramPacketHeader.limit;
			PriceBitReader localPriceBitReader = new PriceBitReader(
					paramPacketHeader.bytes, 8 * paramPacketHeader.offset);
			localPriceBitReader.readBits(4);
			localPriceBitReader.readBits(4);
			// The group name length is not capped here, unlike the 30-byte limit in the full list
			// handler.
			String groupName = localPriceBitReader
					.readUtf8Fixed(localPriceBitReader.readBits(8));
			int recordCount;
			synchronized (pendingNames) {
				currentGroup = groupName;
				pendingNames.clear();
				recordCount = localPriceBitReader.readBits(8);
				getCommodityStore().beginInsert("commodity");
				getUsStore().beginInsert();
				getCnStore().beginInsert();
				getHkStore().beginBatch();
				String commodityName = "";
				for (int k = 0; k < recordCount; k++) {
					for (int m = 0; m < 2; m++)
						marketBytes[m] = (byte) localPriceBitReader.readBits(8);
					String marketCode;
					try {
						marketCode = new String(marketBytes, "UTF8");
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						marketCode = "";
					}
					int symbolLength = localPriceBitReader.readBits(8);
					if (symbolLength > 0) {
						if (symbolLength > 100)
							symbolLength = 100;
						byte[] textBytes = new byte[symbolLength];
						for (int m = 0; m < symbolLength; m++)
							textBytes[m] = (byte) localPriceBitReader.readBits(8);
						try {
							symbol = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							symbol = "";
						}
					}
					SecurityType localSecurityType = SecurityType.values()[localPriceBitReader
							.readBits(8)];
					int nameLength = localPriceBitReader.readBits(8);
					if (nameLength > 0) {
						if (nameLength > 100)
							nameLength = 100;
						byte[] textBytes = new byte[nameLength];
						for (int m = 0; m < nameLength; m++)
							textBytes[m] = (byte) localPriceBitReader.readBits(8);
						try {
							commodityName = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							commodityName = "";
						}
					}
					String commodityId = symbol + ":" + marketCode;
					// The 16-bit field that the list handler reads as a sector id is skipped here,
					// so these pages add no sectors.
					localPriceBitReader.readBits(16);
					// US records are inserted without checking the index.
					if (marketCode.equals("US")) {
						getUsStore().insertRow(commodityId,
								localSecurityType.ordinal(), commodityName);
						dirty = true;
					} else if (SystemUtils.isChinaMarket(marketCode)) {
						pendingNames.put(commodityId, commodityName);
						if (!cache.hasCommodity(commodityId)) {
							CommodityRepository localCommodityRepository = new CommodityRepository(
									0, symbol, localSecurityType, marketCode, commodityName,
									Integer.valueOf(0), Integer.valueOf(0));
							getCnStore().writeRows(localCommodityRepository);
							dirty = true;
						} else {
							CommodityRepository localCommodityRepository = cache
									.getCommodity(commodityId);
							if (localCommodityRepository != null
									&& !localCommodityRepository.getName().equals(commodityName)) {
								localCommodityRepository.setName(commodityName);
								dirty = true;
								getCnStore().writeRows(localCommodityRepository);
							}
						}
						dirty = true;
					} else if (SystemUtils.isHongKongMarket(marketCode)) {
						getHkStore().insertRowWithSector(commodityId,
								localSecurityType.ordinal(), commodityName);
						dirty = true;
					} else if (!cache.hasCommodity(commodityId)) {
						CommodityRepository localCommodityRepository = new CommodityRepository(
								0, symbol, localSecurityType, marketCode, commodityName,
								Integer.valueOf(0), Integer.valueOf(0));
						getCommodityStore().writeRows(localCommodityRepository);
						dirty = true;
					} else {
						CommodityRepository localCommodityRepository = cache
								.getCommodity(commodityId);
						if (localCommodityRepository != null
								&& !localCommodityRepository.getName().equals(commodityName)) {
							localCommodityRepository.setName(commodityName);
							dirty = true;
							getCommodityStore().writeRows(localCommodityRepository);
						}
					}
				}
			}
			getCommodityStore().endInsert();
			getUsStore().endInsert();
			getCnStore().endInsert();
			getHkStore().endBatch();
			// A trailing flag byte above 0 is followed by a 16-bit value that is read and dropped.
			if (localPriceBitReader.readBits(8) > 0)
				localPriceBitReader.readBits(16);
			// On the last page the ready listener fires only when nothing was marked and the page
			// held no records; otherwise change and refresh fire, even if nothing changed. The
			// flag is reset in every case.
			if (headerLimit == 0) {
				if (dirty.booleanValue()) {
					fireChangeListener();
					fireRefreshListener();
				} else if (recordCount == 0) {
					fireReadyListener();
				} else {
					fireChangeListener();
					fireRefreshListener();
				}
				dirty = false;
			}
		}
	}

	/**
	 * Builds a subcode 15 query from three arguments: a keyword, an Integer array of sector ids
	 * and an Integer array of market types. The arguments must hold all three entries, and either
	 * array may be null.
	 */
	public static class ClassificationQueryEncoder implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(PacketData paramPacketData) {
			String keyword = (String) paramPacketData.args[0];
			byte[] keywordBytes;
			try {
				keywordBytes = keyword.getBytes("UTF-8");
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				localUnsupportedEncodingException.printStackTrace();
				return;
			}
			// A null sector array writes a count of 0 and no ids.
			Integer[] classificationIds = (Integer[]) paramPacketData.args[1];
			BitWriter localBitWriter = new BitWriter(paramPacketData.bytes, 40);
			// Layout: the value 1, sector count with 16 bits per id, type count with 8 bits per
			// type, the bytes 255 and 1, two 4-bit fields (2 and 0), then the keyword length and
			// bytes.
			localBitWriter.writeBits(8, 1);
			localBitWriter.writeBits(8,
					classificationIds == null ? 0 : classificationIds.length);
			if (classificationIds != null) {
				for (Integer localInteger : classificationIds)
					localBitWriter.writeBits(16, localInteger.intValue());
			}
			Integer[] securityTypes = (Integer[]) paramPacketData.args[2];
			localBitWriter.writeBits(8,
					securityTypes == null ? 0 : securityTypes.length);
			if (securityTypes != null) {
				for (Integer localInteger : securityTypes)
					localBitWriter.writeBits(8, localInteger.intValue());
			}
			localBitWriter.writeBits(8, 255);
			localBitWriter.writeBits(8, 1);
			localBitWriter.writeBits(4, 2);
			localBitWriter.writeBits(4, 0);
			localBitWriter.writeBits(8, keywordBytes.length);
			for (int i = 0; i < keywordBytes.length; i++)
				localBitWriter.writeBits(8, keywordBytes[i]);
			// Keyword "ab", one sector and no types end at bit 128, and (128 + 7) / 8 gives 16
			// bytes.
			PacketSender.writeHeader(localBitWriter.data,
					(localBitWriter.position + 7) / 8,
					MessageType.Securities, 15);
		}
	}

	/**
	 * Handles subcode 4 pages, which answer CommodityInfoEncoder for one sector; the sector's
	 * country picks the store, and the last page stores the returned frequency on the sector.
	 */
	static class CommodityPageHandler implements CallbackRegistry.Callback {
		@Override
		public void onResult(PacketHeader paramPacketHeader) {
			String symbol = "";
			byte[] marketBytes = new byte[2];
			int limit = paramPacketHeader.limit;
			PriceBitReader localPriceBitReader = new PriceBitReader(
					paramPacketHeader.bytes, 8 * paramPacketHeader.offset);
			// Header: 16-bit frequency, 8-bit action, 16-bit sector id, 16-bit record count.
			// Action 0 adds or updates members, 1 removes the listed members, and 2 replaces the
			// sector's whole member list, possibly over several packets.
			int frequency = localPriceBitReader.readBits(16);
			int action = localPriceBitReader.readBits(8);
			int sectorId = localPriceBitReader.readBits(16);
			// The sector is looked up by the id in the packet, not by any pending request.
			Sector localSector = Sector.sectors.get(sectorId);
			int recordCount = localPriceBitReader.readBits(16);
			// An empty last page touches no store and does not update the frequency; it only ends
			// a pending replace and fires the ready listener.
			if (recordCount <= 0 && limit == 0) {
				if (action == 2 && pendingCounts.containsKey(localSector.getId()))
					pendingCounts.remove(Integer.valueOf(localSector.getId()));
				fireReadyListener();
				return;
			}
			// The market comes from the sector's country code, so all records on the page go to
			// one store.
			String countryCode = localSector.getType().getCountryCode();
			boolean isUs = countryCode.equals("US");
			boolean isChina = SystemUtils.isChinaMarket(countryCode);
			boolean isHongKong = SystemUtils.isHongKongMarket(countryCode);
			// Sectors under parents 750 and 1600 go to the common commodity table
			if (localSector.getParentId() == 750 || localSector.getParentId() == 1600) {
				isHongKong = false;
				isUs = false;
				isChina = false;
			}
			// Action 0 opens only the batch of the chosen store.
			if (action == 0) {
				if (isUs)
					getUsStore().beginInsert();
				else if (isChina)
					getCnStore().beginInsert();
				else if (isHongKong)
					getHkStore().beginBatch();
				else
					getCommodityStore().beginInsert("commodity");
				String entrySymbol = "";
				String commodityName = "";
				// A record with a zero symbol length keeps the symbol decoded for the previous
				// record, because entrySymbol is only reassigned when the length is above 0.
				for (int n = 0; n < recordCount; n++) {
					for (int i = 0; i < 2; i++)
						marketBytes[i] = (byte) localPriceBitReader.readBits(8);
					String marketCode;
					try {
						marketCode = new String(marketBytes, "UTF8");
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						marketCode = "";
					}
					int symbolLength = localPriceBitReader.readBits(8);
					if (symbolLength > 0) {
						if (symbolLength > 100)
							symbolLength = 100;
						byte[] textBytes = new byte[symbolLength];
						for (int i = 0; i < symbolLength; i++)
							textBytes[i] = (byte) localPriceBitReader.readBits(8);
						try {
							entrySymbol = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							entrySymbol = "";
						}
					}
					SecurityType localSecurityType = SecurityType.values()[localPriceBitReader
							.readBits(8)];
					int nameLength = localPriceBitReader.readBits(8);
					if (nameLength > 0) {
						if (nameLength > 100)
							nameLength = 100;
						byte[] textBytes = new byte[nameLength];
						for (int i = 0; i < nameLength; i++)
							textBytes[i] = (byte) localPriceBitReader.readBits(8);
						try {
							commodityName = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							commodityName = "";
						}
					}
					String commodityId = entrySymbol + ":" + marketCode;
					// US and Hong Kong rows are bound with this sector id directly in their
					// stores.
					if (isUs) {
						getUsStore().bindRow(commodityId, localSecurityType.ordinal(),
								commodityName, sectorId);
						dirty = true;
					} else if (isChina) {
						// Unlike the list handler, a China record marks the page dirty only when
						// something differs, though it is written in either case.
						CommodityRepository localCommodityRepository;
						if (!cache.hasCommodity(commodityId)) {
							localCommodityRepository = new CommodityRepository(0,
									entrySymbol, localSecurityType, marketCode, commodityName,
									Integer.valueOf(0), Integer.valueOf(sectorId));
							dirty = true;
						} else {
							localCommodityRepository = cache.getCommodity(commodityId);
							if (localCommodityRepository != null) {
								if (!localCommodityRepository.getName().equals(commodityName)) {
									localCommodityRepository.setName(commodityName);
									dirty = true;
								}
								if (localCommodityRepository.getMarket() != localSecurityType) {
									localCommodityRepository.setMarket(localSecurityType);
									dirty = true;
								}
								if (!localCommodityRepository.getClassifications().contains(sectorId)) {
									localCommodityRepository.addClassification(Integer.valueOf(sectorId));
									dirty = true;
								}
							}
						}
						if (localCommodityRepository != null)
							getCnStore().writeRows(localCommodityRepository);
					} else if (isHongKong) {
						getHkStore().insertRow(commodityId,
								localSecurityType.ordinal(), commodityName, sectorId);
						dirty = true;
					} else {
						// Sectors that are not US, China or Hong Kong, and those under parents 750
						// or 1600, are updated through the index and written to the common table.
						CommodityRepository localCommodityRepository;
						if (!cache.hasCommodity(commodityId)) {
							localCommodityRepository = new CommodityRepository(0,
									entrySymbol, localSecurityType, marketCode, commodityName,
									Integer.valueOf(0), Integer.valueOf(sectorId));
							dirty = true;
						} else {
							localCommodityRepository = cache.getCommodity(commodityId);
							if (localCommodityRepository != null) {
								if (localCommodityRepository.getCode().compareTo("SS") == 0)
									localCommodityRepository.setName(commodityName);
								if (!localCommodityRepository.getName().equals(commodityName)) {
									localCommodityRepository.setName(commodityName);
									dirty = true;
								}
								if (localCommodityRepository.getMarket() != localSecurityType) {
									localCommodityRepository.setMarket(localSecurityType);
									dirty = true;
								}
								if (!localCommodityRepository.getClassifications().contains(sectorId)) {
									localCommodityRepository.addClassification(Integer.valueOf(sectorId));
									dirty = true;
								}
							}
						}
						if (localCommodityRepository != null)
							getCommodityStore().writeRows(localCommodityRepository);
					}
				}
				if (isUs)
					getUsStore().endInsert();
				else if (isChina)
					getCnStore().endInsert();
				else if (isHongKong)
					getHkStore().endBatch();
				else
					getCommodityStore().endInsert();
			} else if (action == 1) {
				// Removal records hold only the market code and symbol, with no type, name or
				// sector fields.
				for (int n = 0; n < recordCount; n++) {
					for (int i = 0; i < 2; i++)
						marketBytes[i] = (byte) localPriceBitReader.readBits(8);
					String marketCode;
					try {
						marketCode = new String(marketBytes, "UTF8");
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						marketCode = "";
					}
					int symbolLength = localPriceBitReader.readBits(8);
					if (symbolLength > 0) {
						if (symbolLength > 100)
							symbolLength = 100;
						byte[] textBytes = new byte[symbolLength];
						for (int i = 0; i < symbolLength; i++)
							textBytes[i] = (byte) localPriceBitReader.readBits(8);
						try {
							symbol = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							symbol = "";
						}
					}
					String commodityId = symbol + ":" + marketCode;
					// US and Hong Kong rows are deleted outright, whatever other sectors they
					// belong to.
					if (isUs) {
						getUsStore().deleteById(commodityId);
						dirty = true;
					} else if (isChina) {
						// A commodity whose only sector is sectorId has its row deleted. One with other
						// sectors loses just sectorId and is written back.
						if (cache.hasCommodity(commodityId)) {
							// Ids missing from the index are skipped for China sectors.
							CommodityRepository localCommodityRepository = cache
									.getCommodity(commodityId);
							if (localCommodityRepository.getClassifications().contains(sectorId)) {
								if (localCommodityRepository.getClassifications().size() == 1) {
									localCommodityRepository.getClassifications()
											.remove(Integer.valueOf(sectorId));
									dirty = true;
									getCnStore().deleteById(commodityId);
								} else {
									localCommodityRepository.getClassifications()
											.remove(Integer.valueOf(sectorId));
									dirty = true;
									// Each rewrite has its own begin/end pair because action 1
									// opens no batch around its loop.
									getCnStore().beginInsert();
									getCnStore().writeRows(localCommodityRepository);
									getCnStore().endInsert();
								}
							}
						}
					} else if (isHongKong) {
						getHkStore().deleteById(commodityId);
						dirty = true;
					} else if (cache.hasCommodity(commodityId)) {
						// For the common table the same rule applies: a single-sector record is
						// deleted, and a multi-sector one loses sectorId and is written back.
						CommodityRepository localCommodityRepository = cache
								.getCommodity(commodityId);
						if (localCommodityRepository.getClassifications().contains(sectorId)) {
							if (localCommodityRepository.getClassifications().size() == 1) {
								dirty = true;
								getCommodityStore().deleteRows("commodity",
										"id=" + DatabaseUtils.sqlEscapeString(commodityId));
							} else {
								localCommodityRepository.getClassifications()
										.remove(Integer.valueOf(sectorId));
								dirty = true;
								getCommodityStore().beginInsert("commodity");
								getCommodityStore().writeRows(localCommodityRepository);
								getCommodityStore().endInsert();
							}
						}
					}
					// Unlike action 0, the symbol is reset after each record, so a zero symbol
					// length does not reuse the previous one.
					symbol = null;
				}
			} else if (action == 2) {
				// Read before any deletion, so the US and Hong Kong branches remove the members
				// held at the start of the replace.
				List<String> localList = CommodityRepository
						.fetchClassifications(localSector);
				// A new replace starts at 0, marking this page as the first.
				if (!pendingCounts.containsKey(localSector.getId()))
					pendingCounts.put(localSector.getId(), 0);
				// Existing members of the sector are removed only on the first page
				if (pendingCounts.get(Integer.valueOf(localSector.getId())).intValue() == 0) {
					// US and Hong Kong members are deleted outright; China and common-table
					// members lose only this sector unless it is their last one.
					if (isUs) {
						if (localList != null) {
							for (String memberId : localList)
								getUsStore().deleteById(memberId);
						}
					} else if (isChina) {
						Cursor localCursor = cache.queryBySectors(sectorId,
								new CommodityIndex.CommodityColumn[0]);
						CommodityCursor localCommodityCursor = new CommodityCursor(localCursor);
						localCursor.moveToFirst();
						while (!localCursor.isAfterLast()) {
							String memberId = localCommodityCursor.getCommodityId();
							if (cache.hasCommodity(memberId)) {
								CommodityRepository localCommodityRepository = cache
										.getCommodity(memberId);
								if (localCommodityRepository.getClassifications().contains(sectorId)) {
									if (localCommodityRepository.getClassifications().size() == 1) {
										dirty = true;
										getCnStore().deleteById(memberId);
									} else {
										localCommodityRepository.getClassifications()
												.remove(Integer.valueOf(sectorId));
										dirty = true;
										getCnStore().beginInsert();
										getCnStore().writeRows(localCommodityRepository);
										getCnStore().endInsert();
									}
								}
							}
							localCursor.moveToNext();
						}
						localCursor.close();
					} else if (isHongKong) {
						if (localList != null) {
							for (String memberId : localList)
								getHkStore().deleteById(memberId);
						}
					} else {
						Cursor localCursor = cache.queryBySectors(sectorId,
								new CommodityIndex.CommodityColumn[0]);
						CommodityRow localCommodityRow = new CommodityRow(localCursor);
						localCursor.moveToFirst();
						while (!localCursor.isAfterLast()) {
							String memberId = localCommodityRow.getId();
							if (cache.hasCommodity(memberId)) {
								CommodityRepository localCommodityRepository = cache
										.getCommodity(memberId);
								if (localCommodityRepository.getClassifications().contains(sectorId)) {
									if (localCommodityRepository.getClassifications().size() == 1) {
										dirty = true;
										getCommodityStore().deleteRows("commodity",
												"id=" + DatabaseUtils.sqlEscapeString(memberId));
									} else {
										localCommodityRepository.getClassifications()
												.remove(Integer.valueOf(sectorId));
										dirty = true;
										getCommodityStore().beginInsert("commodity");
										getCommodityStore().writeRows(localCommodityRepository);
										getCommodityStore().endInsert();
									}
								}
							}
							localCursor.moveToNext();
						}
						localCursor.close();
					}
				}
				// After the first-page cleanup, records are decoded and stored as in action 0.
				String commodityName = "";
				if (isUs)
					getUsStore().beginInsert();
				else if (isChina)
					getCnStore().beginInsert();
				else if (isHongKong)
					getHkStore().beginBatch();
				else
					getCommodityStore().beginInsert("commodity");
				for (int n = 0; n < recordCount; n++) {
					for (int i = 0; i < 2; i++)
						marketBytes[i] = (byte) localPriceBitReader.readBits(8);
					String marketCode;
					try {
						marketCode = new String(marketBytes, "UTF8");
					} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
						localUnsupportedEncodingException.printStackTrace();
						marketCode = "";
					}
					int symbolLength = localPriceBitReader.readBits(8);
					if (symbolLength > 0) {
						if (symbolLength > 100)
							symbolLength = 100;
						byte[] textBytes = new byte[symbolLength];
						for (int i = 0; i < symbolLength; i++)
							textBytes[i] = (byte) localPriceBitReader.readBits(8);
						try {
							symbol = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							symbol = "";
						}
					}
					SecurityType localSecurityType = SecurityType.values()[localPriceBitReader
							.readBits(8)];
					int nameLength = localPriceBitReader.readBits(8);
					if (nameLength > 0) {
						if (nameLength > 100)
							nameLength = 100;
						byte[] textBytes = new byte[nameLength];
						for (int i = 0; i < nameLength; i++)
							textBytes[i] = (byte) localPriceBitReader.readBits(8);
						try {
							commodityName = new String(textBytes, "UTF8");
						} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
							localUnsupportedEncodingException.printStackTrace();
							commodityName = "";
						}
					}
					String commodityId = symbol + ":" + marketCode;
					if (isUs) {
						getUsStore().bindRow(commodityId, localSecurityType.ordinal(),
								commodityName, sectorId);
						dirty = true;
					} else if (isChina) {
						CommodityRepository localCommodityRepository;
						if (!cache.hasCommodity(commodityId)) {
							localCommodityRepository = new CommodityRepository(0,
									symbol, localSecurityType, marketCode, commodityName,
									Integer.valueOf(0), Integer.valueOf(sectorId));
							dirty = true;
						} else {
							localCommodityRepository = cache.getCommodity(commodityId);
							if (localCommodityRepository != null) {
								if (localCommodityRepository.getCode().compareTo("SS") == 0)
									localCommodityRepository.setName(commodityName);
								if (!localCommodityRepository.getName().equals(commodityName)) {
									localCommodityRepository.setName(commodityName);
									dirty = true;
								}
								if (localCommodityRepository.getMarket() != localSecurityType) {
									localCommodityRepository.setMarket(localSecurityType);
									dirty = true;
								}
								if (!localCommodityRepository.getClassifications().contains(sectorId)) {
									localCommodityRepository.addClassification(Integer.valueOf(sectorId));
									dirty = true;
								}
							}
						}
						if (localCommodityRepository != null)
							getCnStore().writeRows(localCommodityRepository);
						// Every China record on a replace page marks the page dirty.
						dirty = true;
					} else if (isHongKong) {
						getHkStore().insertRow(commodityId,
								localSecurityType.ordinal(), commodityName, sectorId);
						dirty = true;
					} else {
						CommodityRepository localCommodityRepository;
						if (!cache.hasCommodity(commodityId)) {
							localCommodityRepository = new CommodityRepository(0,
									symbol, localSecurityType, marketCode, commodityName,
									Integer.valueOf(0), Integer.valueOf(sectorId));
							dirty = true;
						} else {
							localCommodityRepository = cache.getCommodity(commodityId);
							if (localCommodityRepository != null) {
								if (localCommodityRepository.getCode().compareTo("SS") == 0)
									localCommodityRepository.setName(commodityName);
								if (!localCommodityRepository.getName().equals(commodityName)) {
									localCommodityRepository.setName(commodityName);
									dirty = true;
								}
								if (localCommodityRepository.getMarket() != localSecurityType) {
									localCommodityRepository.setMarket(localSecurityType);
									dirty = true;
								}
								if (!localCommodityRepository.getClassifications().contains(sectorId)) {
									localCommodityRepository.addClassification(Integer.valueOf(sectorId));
									dirty = true;
								}
							}
						}
						if (localCommodityRepository != null)
							getCommodityStore().writeRows(localCommodityRepository);
					}
				}
				if (isUs)
					getUsStore().endInsert();
				else if (isChina)
					getCnStore().endInsert();
				else if (isHongKong)
					getHkStore().endBatch();
				else
					getCommodityStore().endInsert();
				// Counting the page makes later pages of the same replace skip the cleanup.
				if (pendingCounts.containsKey(localSector.getId())) {
					int handledPages = pendingCounts.get(localSector.getId()).intValue() + 1;
					pendingCounts.put(localSector.getId(), handledPages);
				}
			}
			// Frequency, ending the replace and notifications all happen only on the sector's last
			// page.
			if (limit == 0) {
				if (localSector != null)
					localSector.setFrequency(frequency);
				// Removing the entry lets the next replace start with cleanup and lets
				// CommodityInfoEncoder send requests for this sector again.
				if (action == 2 && pendingCounts.containsKey(localSector.getId()))
					pendingCounts.remove(Integer.valueOf(localSector.getId()));
				if (dirty.booleanValue()) {
					// Membership changed, so the memoized member list is dropped before listeners
					// read it again.
					clearCache();
					fireChangeListener();
					fireRefreshListener();
					dirty = false;
				}
			}
		}
	}

	/**
	 * Builds the 9-byte subcode 4 request: the 16-bit sector id at bit 40 and the sector's stored
	 * frequency at bit 56, ending at bit 72.
	 */
	private static class CommodityInfoEncoder implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(PacketData paramPacketData) {
			byte[] bytes = paramPacketData.bytes;
			// No arguments, a non-numeric id, an unknown sector or a replace in progress all
			// return without writing anything.
			if (paramPacketData.args == null)
				return;
			int sectorId;
			try {
				sectorId = Integer.valueOf((String) paramPacketData.args[0]);
			} catch (NumberFormatException localNumberFormatException) {
				return;
			}
			Sector localSector = Sector.sectors.get(sectorId);
			if (localSector == null)
				return;
			if (pendingCounts.containsKey(localSector.getId()))
				return;
			BitUtils.writeBits(bytes, 40, 16, sectorId);
			BitUtils.writeBits(bytes, 56, 16, localSector.getFrequency());
			// 40 + 16 + 16 = 72 bits, which is the 9 bytes given here.
			PacketSender.writeHeader(bytes, 9, MessageType.Securities, 4);
		}
	}

	/**
	 * Fired when a last page brings no records: by the page handler, and by the group handlers
	 * when nothing was marked either.
	 */
	public static abstract interface ReadyCallback {
		public abstract void onReady();
	}

	/**
	 * Used for both the change and the refresh slots.
	 */
	public static abstract interface ChangeCallback {
		public abstract void onChange();
	}

	/**
	 * Receives a sector's member ids, or null when the sector's market has no store or its query
	 * returned no cursor.
	 */
	public static abstract interface NamesCallback {
		public abstract void onNamesLoaded(List<String> paramList);
	}
}
