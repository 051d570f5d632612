/*
 * Keeps a process-wide table of markets keyed by integer id. Each market holds a country code,
 * security type, display name, time zone and trading sessions given in minutes since midnight. A
 * static block seeds the table, and server replies later update it. Loading the class registers
 * two packet callbacks. MarketListParser handles the reply to requestMarketListing: it updates,
 * adds and removes markets, then sends requestMarketRefresh and, after a login, resubscribes the
 * data feeds. MarketUpdateParser handles the refresh reply: it saves the changed market ids, time
 * ranges and symbols through PreferenceStore, then rebuilds the static lookup maps with
 * loadSymbolTables. SymbolLookup reads those maps.
 */
package com.quadetec.android.quadetec.data.commodity;

import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.alert.AlertStore;
import com.quadetec.android.quadetec.data.broker.ConfigCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.news.NewsCache;
import com.quadetec.android.quadetec.data.news.NewsManager;
import com.quadetec.android.quadetec.data.preload.ScheduleConfig;
import com.quadetec.android.quadetec.data.realtime.EmergingStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MarketInfo {
	/**
	 * Maps a market id to a four-element list [openHour, openMinute, closeHour, closeMinute],
	 * parsed by loadSymbolTables from the stored time ranges; SymbolLookup reads indexes 0 to 3 in
	 * that order.
	 */
	public static LinkedHashMap<Integer, List<Integer>> sessionSlots = new LinkedHashMap<Integer, List<Integer>>();

	/**
	 * Maps each stored symbol to the id taken from the stored sector id list at the same position;
	 * SymbolLookup uses that id as the key into sessionSlots.
	 */
	public static LinkedHashMap<String, Integer> symbolToMarket = new LinkedHashMap<String, Integer>();

	/**
	 * Set only by loadSymbolTables; while it is still null, findSymbol returns false without
	 * touching the maps.
	 */
	private static String[] symbolNames;
	
	/**
	 * Only the ordinals are used as market ids, so the trailing numbers mark positions (GX_JPN is
	 * 13, GX_SGP3 is 27). Inserting or reordering a constant shifts every later id and breaks the
	 * match with the 8-bit ids sent by the server.
	 */
	public static enum MarketId {
		Null, TaiwanStockTSE, TaiwanStockOTC, TaiwanFuture, TaiwanFuture_Option, TaiwanNews, CN_SHE, CN_SZE, US_NYSE, US_NASD, US_AMEX, US_INDEX, DJNews, GX_JPN,// 13
		GX_HK, GX_KOR, GX_MAL, GX_ENG, GX_FRA, FX_FOREX, GX_USA, GX_SHE, GX_SZE, GX_GER,  Undefined, GX_SGP1, GX_SGP2, GX_SGP3, // 27
		TaiwanXing, Other1, Other2,HK;
	}

	static {
		// Static registration means neither parser is active until MarketInfo is first
		// initialized, so the class must be loaded before the first list or update reply arrives.
		CallbackRegistry.register(SystemUtils.MessageType.Command, 10, new MarketListParser());
		CallbackRegistry.register(SystemUtils.MessageType.bCommand, 10, new MarketUpdateParser());
	}

	private int marketId = 0;
	private String countryCode = "";
	private Category category = Category.STOCK;
	private SystemUtils.SecurityType marketType = SystemUtils.SecurityType.Stock;
	private String displayName = "";
	private Date referenceDate = new Date(1960, 1, 1);
	private List<TradingSession> tradingSessions = null;
	private int timeZone = 0;

	public MarketInfo() {

	}

	/**
	 * The varargs are copied into a new ArrayList because Arrays.asList is fixed-size;
	 * MarketListParser later replaces this list with one it builds itself.
	 */
	public MarketInfo(int marketId, String countryCode, SystemUtils.SecurityType marketType, String displayName, int timeZone, TradingSession... sessions) {
		setMarketId(marketId);
		setCountryCode(countryCode);
		Category.findByType(marketType);
		setMarketType(marketType);
		setDisplayName(displayName);
		setTradingSessions(new ArrayList<MarketInfo.TradingSession>(Arrays.asList(sessions)));
		setTimeZone(timeZone);
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setTradingSessions(List<TradingSession> tradingSessions) {
		this.tradingSessions = tradingSessions;
	}

	public List<TradingSession> getTradingSessions() {
		return tradingSessions;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public int getTimeZone() {
		return timeZone;
	}

	/**
	 * Keyed by market id; every entry put by the static block or addMarket uses the value's own
	 * getMarketId as key, so the key and the stored id agree.
	 */
	public static HashMap<Integer, MarketInfo> markets = new HashMap<Integer, MarketInfo>();

	/**
	 * containsValue scans every value and uses equals, which MarketInfo does not override here, so
	 * it checks for that exact instance. A different instance with an existing id still passes the
	 * check and replaces the old entry.
	 */
	public static void addMarket(MarketInfo market) {
		if (!markets.containsValue(market)) {
			markets.put(market.getMarketId(), market);
		}
	}

	public static void removeMarket(int marketId) {
		if (markets.containsKey(marketId)) {
			markets.remove(marketId);
		}
	}

	/**
	 * Unknown ids get the shared UNDEFINED instance instead of null, so callers can test by
	 * reference; its sessions list is null and its id is 0.
	 */
	public static MarketInfo getMarket(int marketId) {
		if (markets.containsKey(marketId)) {
			return markets.get(marketId);
		} else {
			return UNDEFINED;
		}
	}

	public static void requestMarketListing() {
		// The reply is handled by MarketListParser, which is registered for the same Command type
		// and code 10 that MarketListRequest writes.
		PacketSender.sendPacketDefault(new MarketListRequest(), null);
	}

	public static void requestMarketRefresh() {
		PacketSender.sendPacketDefault(new MarketUpdateRequest(), null);
	}

	static {
		// Session bounds are minutes since midnight: 540 = 9×60 is 9:00 and 810 = 13×60+30 is
		// 13:30. The keys are enum ordinals, so TaiwanStockTSE is stored under 1.
		markets.put(MarketId.TaiwanStockTSE.ordinal(), new MarketInfo(MarketId.TaiwanStockTSE.ordinal(), "TW", SystemUtils.SecurityType.Stock, "集中", 7, new TradingSession(540, 810))); // 9:00AM-1:30PM
		markets.put(MarketId.TaiwanStockOTC.ordinal(), new MarketInfo(MarketId.TaiwanStockOTC.ordinal(), "TW", SystemUtils.SecurityType.Stock, "店頭", 7, new TradingSession(540, 810))); // 9:00AM-1:30PM
		markets.put(MarketId.TaiwanFuture.ordinal(), new MarketInfo(MarketId.TaiwanFuture.ordinal(), "TW", SystemUtils.SecurityType.Future, "期貨", 1, new TradingSession(525, 825))); // 8:45AM-1:45PM
		markets.put(MarketId.TaiwanFuture_Option.ordinal(), new MarketInfo(MarketId.TaiwanFuture_Option.ordinal(), "TW", SystemUtils.SecurityType.Option, "選擇權", 1, new TradingSession(525,
				825))); // 8:45AM-1:45PM
		markets.put(MarketId.TaiwanXing.ordinal(), new MarketInfo(MarketId.TaiwanXing.ordinal(), "TW", SystemUtils.SecurityType.Stock, "興櫃", 0, new TradingSession(540, 900)));
		// Two sessions model a midday break: 565–690 is 9:25–11:30 and 780–900 is 13:00–15:00.
		markets.put(MarketId.CN_SHE.ordinal(), new MarketInfo(MarketId.CN_SHE.ordinal(), "CN", SystemUtils.SecurityType.Stock, "SHE", 0, new TradingSession(565, 690), new TradingSession(780, 900))); // 9:25AM-11:30AM, 1:00PM-3:00PM
		markets.put(MarketId.CN_SZE.ordinal(), new MarketInfo(MarketId.CN_SZE.ordinal(), "CN", SystemUtils.SecurityType.Stock, "SZE", 0, new TradingSession(565, 690), new TradingSession(780, 900))); // 9:25AM-11:30AM, 1:00PM-3:00PM
		markets.put(MarketId.US_NYSE.ordinal(), new MarketInfo(MarketId.US_NYSE.ordinal(), "US", SystemUtils.SecurityType.Stock, "NYSE", 0, new TradingSession(570, 960))); // 9:30AM-4:00PM
		markets.put(MarketId.US_NASD.ordinal(), new MarketInfo(MarketId.US_NASD.ordinal(), "US", SystemUtils.SecurityType.Stock, "NASDAQ", 0, new TradingSession(570, 960))); // 9:30AM-4:00PM
		markets.put(MarketId.US_AMEX.ordinal(), new MarketInfo(MarketId.US_AMEX.ordinal(), "US", SystemUtils.SecurityType.Stock, "AMEX", 0, new TradingSession(570, 960))); // 9:30AM-4:00PM
		markets.put(MarketId.US_INDEX.ordinal(), new MarketInfo(MarketId.US_INDEX.ordinal(), "US", SystemUtils.SecurityType.Index, "U.S. Indices", 0, new TradingSession(570, 960))); // 9:30AM-4:00PM
		markets.put(MarketId.GX_USA.ordinal(), new MarketInfo(MarketId.GX_USA.ordinal(), "US", SystemUtils.SecurityType.Index, "USA", 0, new TradingSession(570, 960))); // 9:30AM-4:00PM
		markets.put(MarketId.GX_JPN.ordinal(), new MarketInfo(MarketId.GX_JPN.ordinal(), "JA", SystemUtils.SecurityType.Index, "JPN", 0, new TradingSession(540, 930))); // 9:00AM-3:30PM
		markets.put(MarketId.GX_KOR.ordinal(), new MarketInfo(MarketId.GX_KOR.ordinal(), "KS", SystemUtils.SecurityType.Index, "KOR", 0, new TradingSession(540, 930))); // 9:00AM-3:30PM
		markets.put(MarketId.GX_HK.ordinal(), new MarketInfo(MarketId.GX_HK.ordinal(), "HK", SystemUtils.SecurityType.Index, "HK", 0, new TradingSession(600, 990))); // 10:00AM-4:30PM
		markets.put(MarketId.GX_MAL.ordinal(), new MarketInfo(MarketId.GX_MAL.ordinal(), "MA", SystemUtils.SecurityType.Index, "MAL", 0, new TradingSession(540, 1050))); // 9:00AM-5:30PM
		markets.put(MarketId.GX_ENG.ordinal(), new MarketInfo(MarketId.GX_ENG.ordinal(), "UK", SystemUtils.SecurityType.Index, "ENG", 0, new TradingSession(480, 1020))); // 8:00AM-5:00PM
		markets.put(MarketId.GX_GER.ordinal(), new MarketInfo(MarketId.GX_GER.ordinal(), "DE", SystemUtils.SecurityType.Index, "GER", 0, new TradingSession(540, 1170))); // 9:00AM-7:30PM
		markets.put(MarketId.GX_FRA.ordinal(), new MarketInfo(MarketId.GX_FRA.ordinal(), "FR", SystemUtils.SecurityType.Index, "FRA", 0, new TradingSession(540, 1080))); // 9:00AM-6:00PM
		markets.put(MarketId.GX_SHE.ordinal(), new MarketInfo(MarketId.GX_SHE.ordinal(), "CN", SystemUtils.SecurityType.Index, "GX_SHE", 0, new TradingSession(565, 900))); // 9:25AM-3:00PM
		markets.put(MarketId.GX_SZE.ordinal(), new MarketInfo(MarketId.GX_SZE.ordinal(), "CN", SystemUtils.SecurityType.Index, "GX_SZE", 0, new TradingSession(565, 900)));
		markets.put(MarketId.FX_FOREX.ordinal(), new MarketInfo(MarketId.FX_FOREX.ordinal(), "GX", SystemUtils.SecurityType.Forex, "FX_FOREX", 0, new TradingSession(480, 1200))); // 8:00AM-8:00PM

		// 60 * 24 - 1 = 1439, which is 23:59, so the news feeds count as open for the whole day.
		markets.put(MarketId.TaiwanNews.ordinal(), new MarketInfo(MarketId.TaiwanNews.ordinal(), "TW", SystemUtils.SecurityType.News, "新聞", 0, new TradingSession(0, 60 * 24 - 1)));
		markets.put(MarketId.DJNews.ordinal(), new MarketInfo(MarketId.DJNews.ordinal(), "US", SystemUtils.SecurityType.News, "DOW JONES News", 0, new TradingSession(0, 60 * 24 - 1)));
		markets.put(MarketId.HK.ordinal(), new MarketInfo(MarketId.HK.ordinal(), "HK", SystemUtils.SecurityType.Stock, "港交所", 0, new TradingSession(600, 960)));

	}
	
	public void setMarketType(SystemUtils.SecurityType marketType) {
		this.marketType = marketType;
	}
	
	public SystemUtils.SecurityType getMarketType() {
		return marketType;
	}

	/**
	 * Immutable pair of minutes since midnight. Values are narrowed to short, which holds every
	 * minute of a day (0 to 1439) without loss.
	 */
	public static class TradingSession {
		private final short start;
		private final short end;

		public TradingSession(int startMinute, int endMinute) {
			this.start = (short) startMinute;
			this.end = (short) endMinute;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}
	}

	/**
	 * Only three categories exist, so findByType returns null for Option, News, Forex and the
	 * other security types.
	 */
	public static class Category {
		private String label;
		private SystemUtils.SecurityType type;
		public static Category STOCK = new Category("個股", SystemUtils.SecurityType.Stock);
		public static Category INDEX = new Category("指數", SystemUtils.SecurityType.Index);
		public static Category FUTURE = new Category("期貨", SystemUtils.SecurityType.Future);
		public static HashMap<SystemUtils.SecurityType, Category> BY_TYPE = new HashMap<SystemUtils.SecurityType, Category>();
		static {
			BY_TYPE.put(STOCK.getType(), STOCK);
			BY_TYPE.put(INDEX.getType(), INDEX);
			BY_TYPE.put(FUTURE.getType(), FUTURE);
		};

		public Category(String label, SystemUtils.SecurityType type) {
			setLabel(label);
			setType(type);
		}

		public static Category findByType(SystemUtils.SecurityType type) {
			return BY_TYPE.get(type);
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setType(SystemUtils.SecurityType type) {
			this.type = type;
		}

		public SystemUtils.SecurityType getType() {
			return type;
		}
	}

	public static final MarketInfo UNDEFINED = new MarketInfo();

	public static class SymbolLookup {
		private static int openHour;
		private static int openMinute;
		private static int closeHour;
		private static int closeMinute;
		private static int marketIndex;
		private static boolean found = false;

		/**
		 * Scans every symbol without breaking, so if a name appears twice the last match sets the
		 * result. The times go into shared static fields: call this first and read the getters
		 * only after it returns true. A symbol missing from symbolToMarket, or an id missing from
		 * sessionSlots, makes unboxing throw NullPointerException. That is caught, and the method
		 * returns whatever found holds, which is true if an earlier duplicate had already matched.
		 */
		public static synchronized boolean findSymbol(String name, int id) {
			found = false;
			
			if(symbolNames == null){
				return found; 
			}
			
			try {
				for (String symbol : symbolNames) {
					if (symbol.equals(name)) {
						marketIndex = symbolToMarket.get(symbol);
						openHour = sessionSlots.get(marketIndex).get(0);
						openMinute = sessionSlots.get(marketIndex).get(1);
						closeHour = sessionSlots.get(marketIndex).get(2);
						closeMinute = sessionSlots.get(marketIndex).get(3);
						found = true;
					}
				}
			} catch (NullPointerException npe) {
				return found;
			}
			return found;
		}

		public static int getOpenHour() {
			return openHour;
		}

		public static int getOpenMinute() {
			return openMinute;
		}

		public static int getCloseHour() {
			return closeHour;
		}

		public static int getCloseMinute() {
			return closeMinute;
		}
	};

	/**
	 * Needs all four stored strings; if any is null it returns with the maps unchanged. This
	 * method only adds or replaces entries and never removes stale ones.
	 */
	public static void loadSymbolTables() {
		if (PreferenceStore.getInstance(Quadetec.appContext()).getSymbols() == null || PreferenceStore.getInstance(Quadetec.appContext()).getMarketIds() == null
				|| PreferenceStore.getInstance(Quadetec.appContext()).getTimeRanges() == null ||
				PreferenceStore.getInstance(Quadetec.appContext()).getSectorIds() == null) {
			return;
		}
		int[] marketId, sectorId;

		// Market ids are ':'-separated, and time ranges are '&'-separated groups of four
		// ':'-separated numbers read in parallel by index. For example, ids "1:2" with ranges
		// "9:0:13:30&8:45:13:45" give sessionSlots {1=[9,0,13,30], 2=[8,45,13,45]}. There must be
		// at least as many time ranges as ids, or indexing throws.
		String[] marketIDs = PreferenceStore.getInstance(Quadetec.appContext()).getMarketIds().split(":");
		symbolNames = PreferenceStore.getInstance(Quadetec.appContext()).getSymbols().split("&");
		String[] timeRanges = PreferenceStore.getInstance(Quadetec.appContext()).getTimeRanges().split("&");
		String[] sectorIDs = PreferenceStore.getInstance(Quadetec.appContext()).getSectorIds().split(":");

		marketId = new int[marketIDs.length];
		for (int i = 0; i < marketIDs.length; i++) {
			List<Integer> time = new ArrayList<Integer>();
			String[] singleTimeRange = timeRanges[i].split(":");
			time.add(0, Integer.valueOf(singleTimeRange[0])); // openHour
			time.add(1, Integer.valueOf(singleTimeRange[1])); // openMinute
			time.add(2, Integer.valueOf(singleTimeRange[2])); // closeHour
			time.add(3, Integer.valueOf(singleTimeRange[3])); // closeMinute
			marketId[i] = Integer.valueOf(marketIDs[i]);
			sessionSlots.put(marketId[i], time);
		}
		sectorId = new int[sectorIDs.length];
		// Symbols and sector ids are paired by position only up to the shorter list; for example,
		// 5 symbols with 3 sector ids map just the first 3 symbols.
		int count = symbolNames.length < sectorIDs.length ? symbolNames.length : sectorIDs.length; // count = min(symbolNames.length, sectorIDs.length)
		for (int i = 0; i < count; i++) {
			sectorId[i] = Integer.valueOf(sectorIDs[i]);
			symbolToMarket.put(symbolNames[i], sectorId[i]);
		}
	}

	static int sequence = 0;

	/**
	 * Request body starts at bit 40, after the header space; the header is written last, once the
	 * body is in place.
	 */
	static class MarketListRequest implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(SystemUtils.PacketData packet) {
			byte[] bytes = packet.bytes;
			int bitOffset = 40;
			// The same packed 1960-01-01 date also appears in MarketUpdateRequest.
			int date = SystemUtils.packDate(1960, 1, 1);

			SystemUtils.BitUtils.writeBits(bytes, bitOffset, 16, date);
			PacketSender.writeHeader(bytes, 7, SystemUtils.MessageType.Command, 10);
		}
	}

	/**
	 * Body is a 16-bit packed date at bit 40 followed by a 16-bit packed time at bit 56.
	 */
	static class MarketUpdateRequest implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(SystemUtils.PacketData packet) {
			byte[] bytes = packet.bytes;
			int bitOffset = 40;
			String[] userLastUpdateTimes = new String[2];
			// Falls back to 23:59 when no time is stored.
			int lastUpdateTime = SystemUtils.packInt(23, 59);
			int date = SystemUtils.packDate(1960, 1, 1);

			userLastUpdateTimes[0] = PreferenceStore.getInstance(Quadetec.appContext()).getDefaultTime();

			if (userLastUpdateTimes[0] != null) {
				// The stored time is expected as "hour:minute"; a missing minute part throws
				// ArrayIndexOutOfBoundsException and non-numeric text throws
				// NumberFormatException.
				userLastUpdateTimes = userLastUpdateTimes[0].split(":");
				lastUpdateTime = Integer.valueOf(userLastUpdateTimes[0]);
				lastUpdateTime = SystemUtils.packInt(lastUpdateTime, Integer.valueOf(userLastUpdateTimes[1]));

			} else {
				// The date field is written only when no time is stored; otherwise bits 40–55 keep
				// whatever the packet buffer already held.
				SystemUtils.BitUtils.writeBits(bytes, bitOffset, 16, date);
			}
			SystemUtils.BitUtils.writeBits(bytes, bitOffset + 16, 16, lastUpdateTime);
			PacketSender.writeHeader(bytes, 9, SystemUtils.MessageType.bCommand, 11);
		}
	}

	static class MarketUpdateParser implements CallbackRegistry.Callback {

		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			byte[] bytes = header.bytes;
			int bitOffset = header.offset * 8;
			SystemUtils.PriceBitReader priceBitReader = new SystemUtils.PriceBitReader(bytes, bitOffset);

			// Every count and number field in this reply is 16 bits wide; strings are read by
			// readUtf8String.
			int hour = priceBitReader.readBits(16);
			int muniute = priceBitReader.readBits(16);
			// 新增
			int countAdd = priceBitReader.readBits(16);
			Log.i("Market", "countAdd = " + countAdd);
			String[] totalMarketID = new String[countAdd];
			String[] addedTimes = new String[countAdd];
			String trimRelatedMarket = null; 
			String totalTime = null;
			String trimTotalTime = null; 
			// addedTimes and totalMarketID share indexes so that the market filter below can drop
			// an id and its time range together.
			for (int i = 0; i < countAdd; i++) {
				int market = priceBitReader.readBits(16);						// add marketID
				int openHr = priceBitReader.readBits(16);
				int openMin = priceBitReader.readBits(16);
				int closeHr = priceBitReader.readBits(16);
				int closeMin = priceBitReader.readBits(16);

				// Each entry is openHour:openMinute:closeHour:closeMinute, at the same index as
				// totalMarketID. They are joined into totalTime below; totalTime starts as null, so
				// the first pass produces e.g. "null&9:0:13:30", and that prefix is cut before saving.
				addedTimes[i] = openHr + ":" + openMin + ":" + closeHr + ":" + closeMin;
				totalMarketID[i] = String.valueOf(market);
			}
			// 刪除
			int countRemove = priceBitReader.readBits(16);							// remove MarketID
			Log.i("Market", "countRemove = " + countRemove);
			String countRemoveMarketID = null;
			for (int i = 0; i < countRemove; i++) {
				int market = priceBitReader.readBits(16);						// remove MarketID
				// Every removed id is recorded for storage, even when it was not added in this
				// packet.
				countRemoveMarketID = countRemoveMarketID + ":" + market;
				// A market that is both added and removed in the same reply is dropped from the
				// additions, so it is neither added nor kept.
				for (int j = 0; j < totalMarketID.length; j++) {
					if (String.valueOf(market).equals(totalMarketID[j])) {
						totalMarketID[j] = null;
					}
				}
			}
			Log.i("Market", "countRemoveMarketID = " + countRemoveMarketID);
			String totalMarketID2 = null;
			// Rebuilds the surviving ids and time ranges in their original order, keeping position
			// i of each joined string paired.
			for(int i = 0; i < totalMarketID.length; i++) {
				if (totalMarketID[i] != null) {
					totalMarketID2 = totalMarketID2 + ":" + totalMarketID[i];
					totalTime = totalTime + "&" + addedTimes[i];
				}
			}

			int countSymbolAndMarket = priceBitReader.readBits(16);
			Log.i("Market", "countSymbolAndMarket = " + countSymbolAndMarket);
			// symbol and market are parallel arrays; removing a symbol below clears both slots so
			// the pairs stay aligned.
			String[] symbol = new String[countSymbolAndMarket];
			String[] market = new String[countSymbolAndMarket];
			for (int i = 0; i < countSymbolAndMarket; i++) {
				symbol[i] = priceBitReader.readUtf8String();
				market[i] = String.valueOf(priceBitReader.readBits(16));
				
				Log.i("Market", "symbolArray = " + symbol[i]);
			}

			// 刪除
			int countOfSymbol = priceBitReader.readBits(16);					// remove Symbol
			Log.i("Market", "countOfSymbol = " + countOfSymbol);
			String[] symbolToRemove2 = new String[countOfSymbol]; 
			String symbolToRemove3 = null;
			for (int i = 0; i < countOfSymbol; i++) {
				symbolToRemove2[i] = priceBitReader.readUtf8String();					// remove Symbol
				symbolToRemove3 = symbolToRemove3 + "&" + symbolToRemove2[i];
				// Every copy of a removed symbol in this reply is cleared, not just the first.
				for (int j = 0; j < symbol.length; j++) {
					if (symbolToRemove2[i].equals(symbol[j])) {
						symbol[j] = null;
						market[j] = null;
					}
				}
			}
			Log.i("Market", "symbolToRemove = " + symbolToRemove3);

			// 調整symbol & market
			String totalSymbol2 = null;
			String totalMarket2 = null;
			for (int i = 0; i < symbol.length; i++) {
				if (symbol[i] != null) {
					totalSymbol2 = totalSymbol2 + "&" + symbol[i];
					totalMarket2 = totalMarket2 + ":" + market[i];
				}
			}

			// Removals are stored before additions, so a symbol that is removed and then added in
			// later replies ends up present.
			if (symbolToRemove3 != null) {						// 將刪除的symbol儲存
				trimRelatedMarket = symbolToRemove3.substring(5);		// 用Substring去掉最前面的null字串
				Log.i("Market", "存進的symbolToRemove = " + trimRelatedMarket);
				PreferenceStore.getInstance(Quadetec.appContext()).removeSymbols(trimRelatedMarket);		// 存進去檔案
			}

			// Removed market ids are saved as "id:id", and new time ranges as "h:m:h:m&h:m:h:m",
			// the formats loadSymbolTables splits.
			if (countRemoveMarketID != null) {
				trimTotalTime = countRemoveMarketID.substring(5);
				Log.i("Market", "存進的countRemoveMarketID = " + trimTotalTime);
				PreferenceStore.getInstance(Quadetec.appContext()).removeMarketIds(trimTotalTime);			// 取得trimTotalTime，並存進去檔案
			}
			
			if (totalTime != null) {						// 將新增的totalTime儲存
				trimTotalTime = totalTime.substring(5);		// 用Substring去掉最前面的null字串
				Log.i("Market", "存進的totalTime = " + trimTotalTime);
				PreferenceStore.getInstance(Quadetec.appContext()).addTimeRanges(trimTotalTime);		// 取得trimTotalTime，並存進去檔案
			}

			if (totalMarketID2 != null) {
				trimTotalTime = totalMarketID2.substring(5);				// 用Substring去掉最前面的null字串
				Log.i("Market", "存進的totalMarketID = " + trimTotalTime);
				PreferenceStore.getInstance(Quadetec.appContext()).addMarketIds(trimTotalTime);		// 存進去檔案
			}

			// totalSymbol2 and totalMarket2 are always extended together, so both are null or both
			// are non-null. The pair's market list is passed to setRelatedMarkets, while the
			// symbols go through addSymbols.
			if (totalSymbol2 != null || totalMarket2 != null) {
				totalSymbol2 = totalSymbol2.substring(5);					// 用Substring去掉最前面的null字串
				trimRelatedMarket = totalMarket2.substring(5);
				
				Log.i("Market", "存進的symbol = " + totalSymbol2);
				Log.i("Market", "存進的relatedMarket = " + trimRelatedMarket);
				
				PreferenceStore.getInstance(Quadetec.appContext()).setRelatedMarkets(trimRelatedMarket);	// 存進去檔案
				PreferenceStore.getInstance(Quadetec.appContext()).addSymbols(totalSymbol2);
			}
			
			Log.i("Market", "date and time = " + hour + ":" + muniute);
			// Stores the reply's own hour and minute, joined as "hour:minute".
			PreferenceStore.getInstance(Quadetec.appContext()).setDateTime(hour + ":" + muniute);		// 存進最後一次的更新日期和時間

			if (totalSymbol2 != null) {
				// The lookup maps are rebuilt only when this reply added symbols; a reply that
				// only removes entries leaves them as they were.
				loadSymbolTables();
			}
		}
	}

	static class MarketListParser implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			byte[] bytes = header.bytes;
			int bitOffset = header.offset * 8;

			SystemUtils.BitUtils.readBits(bytes, bitOffset, 16);
			bitOffset += 16;
			int marketCount = 0;
			marketCount = SystemUtils.BitUtils.readBits(bytes, bitOffset, 8);

			bitOffset += 8;
			for (int i = 0; i < marketCount; i++) {
				int marketId = 0;
				marketId = SystemUtils.BitUtils.readBits(bytes, bitOffset, 8);
				bitOffset += 8;
				int nameLength = 0;
				nameLength = SystemUtils.BitUtils.readBits(bytes, bitOffset, 8);

				bitOffset += 8;
				// Caps the name buffer at 100 bytes; the remaining name bytes are skipped.
				int skippedBits = 0;
				if (nameLength > 100) {
					// For example, a 120-byte name keeps 100 bytes and skips (120 − 100) × 8 = 160
					// bits, so the next field is still read at the right offset.
					skippedBits = (nameLength - 100) * 8;
					nameLength = 100;
				}
				byte[] nameData = new byte[nameLength];
				for (int j = 0; j < nameLength; j++) {
					nameData[j] = (byte) SystemUtils.BitUtils.readBits(bytes, bitOffset, 8);
					bitOffset += 8;
				}
				bitOffset += skippedBits;
				String name = "";
				try {
					name = new String(nameData, "UTF8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				byte[] countryData = new byte[2];
				for (int j = 0; j < 2; j++) {
					countryData[j] = (byte) SystemUtils.BitUtils.readBits(bytes, bitOffset, 8);
					bitOffset += 8;
				}
				String countryName = "";
				try {
					countryName = new String(countryData, "UTF8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				int start1 = SystemUtils.BitUtils.readBits(bytes, bitOffset, 16);
				bitOffset += 16;
				int end1 = SystemUtils.BitUtils.readBits(bytes, bitOffset, 16);
				bitOffset += 16;
				int start2 = SystemUtils.BitUtils.readBits(bytes, bitOffset, 16);
				bitOffset += 16;
				int end2 = SystemUtils.BitUtils.readBits(bytes, bitOffset, 16);
				bitOffset += 16;

				boolean matchedMarket = false;
				for (MarketInfo market : markets.values()) {
					if (market.getMarketId() != marketId)
						continue;

					market.setDisplayName(name);
					// A blank country field keeps the existing code rather than overwriting it
					// with spaces.
					if (countryName.trim().length() > 0) {
						market.setCountryCode(countryName);
					}

					// Sessions are replaced only when the first session has both bounds non-zero.
					// A second session is added if either of its bounds is non-zero. For example,
					// 540, 690, 780, 900 gives two sessions, and 540, 810, 0, 0 gives one.
					if (start1 != 0 && end1 != 0) {
						List<TradingSession> sessions = new ArrayList<MarketInfo.TradingSession>();
						sessions.add(new MarketInfo.TradingSession(start1, end1));
						if (start2 != 0 || end2 != 0) {
							sessions.add(new MarketInfo.TradingSession(start2, end2));
						}
						market.setTradingSessions(sessions);
					}

					matchedMarket = true;
					break;
				}

				if (!matchedMarket) { // New Market
					// Unknown ids become new markets with type Null, time zone 0 and one session
					// from start1 to end1, even when both are zero; the second session is ignored.
					MarketInfo.addMarket(new MarketInfo(marketId, countryName, SystemUtils.SecurityType.Null, name, 0, new TradingSession(start1, end1)));
				}
			}
			int countRemove = SystemUtils.BitUtils.readBits(bytes, bitOffset, 8);		// markets to remove
			bitOffset += 8;
			for (int i = 0; i < countRemove; i++) {
				int marketId = SystemUtils.BitUtils.readBits(bytes, bitOffset, 8);
				bitOffset += 8;
				// Removal runs after the additions, so an id both listed and removed in one reply
				// ends up absent.
				MarketInfo.removeMarket(marketId);
			}

			// The tips product stops after updating the table, with no subscriptions and no
			// refresh request.
			if (Quadetec.isTipsProduct()) {
				return;
			}
			
			Sector.subscribeAll();
			Log.i("Market", "ParserOfMarketInfo");

			// Each list reply triggers a refresh, whose reply MarketUpdateParser stores.
			MarketInfo.requestMarketRefresh();
			if (Client.authenticated) {
				// Clearing the flag first means the resubscription below runs once per
				// authentication, not on every later list reply.
				Client.authenticated = false;
				PortfolioManager.resubscribeAll();
				Sector.refreshPage();
				NewsManager.subscribeNews();

				// Iterates a copy of the sector values, so requests made in the loop cannot change
				// the collection being walked.
				List<Sector> CommodityLists = new ArrayList<Sector>(Sector.sectors.values());
				if (Quadetec.isTaiwanMarket()) {
					if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isQuadetecProduct() || Quadetec.isTrendProduct()) {
						BrokerCache.requestSync();
						BrokerBranchCache.requestBranches();
						EmergingStore.register();
						NewsCache.requestSectorList();
						AlertStore.reloadAlerts();
						ScheduleConfig.refresh();

						for (Sector CommodityList : CommodityLists) {
							// Only sectors that are both favourite and visible have their
							// commodities requested.
							if (CommodityList.getFavorite() && CommodityList.getVisible()) {
								CommodityRepository.requestCommodity(CommodityList);
							}
						}
						if (Quadetec.isAsiaRegion()) {
							CommodityRepository.requestCommodityById(42);
							CommodityRepository.requestCommodityById(228);
						}
					} else if (Quadetec.isQ98FProduct()) {
						BrokerCache.requestSync();
						EmergingStore.register();

						for (Sector CommodityList : CommodityLists) {
							if (CommodityList.getFavorite() && CommodityList.getVisible()) {
								CommodityRepository.requestCommodity(CommodityList);
							}
						}
					} else {
						BrokerCache.requestSync();
					}

					// Runs for every product in the Taiwan market branch, after the
					// product-specific requests.
					if (Quadetec.isLpcbSource()) {
						ConfigCache.sendConfigRequest();
					}
				}
			}
		}
	}
}
