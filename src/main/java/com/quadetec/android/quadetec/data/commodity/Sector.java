/*
 * Keeps an in-memory tree of market sectors, tracks which sector is current, and tracks which
 * commodity codes it lists. At class load the tree is read from a local blob table. Afterwards it
 * is kept in sync by two registered packet handlers: one for incremental updates and one for full
 * updates. Both handlers rewrite the sector map and the table rows under the `sectors` lock.
 * Callers select a sector through `isLoaded`, which releases the previous codes and fills `codes`
 * from the commodity repository or cache. Callers then page through `codes`, and each page is sent
 * as a code-list request packet. The static blocks run in source order, so the store exists before
 * the map is filled and the handlers are registered.
 */
package com.quadetec.android.quadetec.data.commodity;

import android.database.Cursor;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry.Callback;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.BlobStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.SystemUtils.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.q98.util.text.PinyinConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Sector {
	/**
	 * Blob store whose file name depends on the login mode; its rows are keyed by sector id under
	 * the table "sector_new".
	 */
	private static final BlobStore database;

	/**
	 * Copy of the page most recently sliced by `showPageFrom`; it is replaced as a whole on each
	 * page, not edited in place.
	 */
	public static List<String> visibleCodes = new ArrayList<String>();

	static {
		// The file is chosen once, at class load, so a later change of login mode does not switch
		// the file.
		final String dbName = (Quadetec.isLoginModeTwo()) ? "sector_yuanta.db"
				: "sector.db";
		database = new BlobStore(Quadetec.appContext(), dbName, "sector_new");
	}
	/**
	 * Id 0x7fffffff is Integer.MAX_VALUE; this sector is not put in the map, and `select` falls
	 * back to it for that id.
	 */
	private static final Sector rootSector = new Sector(0x7fffffff);
	/**
	 * Replaced by the stored value when the class loads, and raised by the handlers;
	 * `subscribeAll` copies it into `requestFlags`, which the subscribe and unsubscribe packets
	 * write.
	 */
	private static int defaultFlags = 0x21;
	private static int requestFlags = 0x21;
	public static HashMap<Integer, Sector> sectors;

	static {
		sectors = new HashMap<Integer, Sector>();
		// Column 0 holds the id and column 1 the blob that the Cursor constructor decodes; an
		// empty table leaves the map empty.
		Cursor cursor = database.queryTable("sector_new");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Sector sec = new Sector(cursor);
			sectors.put(sec.id, sec);
			cursor.moveToNext();
		}
		cursor.close();
		// Reads back the packet flags that the handlers store with `putDate`.
		defaultFlags = database.getDate("sector_new");
	}

	/**
	 * Sector chosen by the last successful `select`; null until one is made.
	 */
	private static Sector current;
	/**
	 * Codes of the current sector, also used as a lock; `loadCodes` may replace the list object
	 * itself rather than only clearing it.
	 */
	private static List<String> codes = new ArrayList<String>();
	/**
	 * Codes of the previous sector whose portfolio reference count was exactly 1; they are sent
	 * and released when another sector is loaded.
	 */
	private static List<String> pendingCodes = new ArrayList<String>();

	/**
	 * Start index of the page that `refreshPage` shows; it is reset to 0 whenever the code list is
	 * reloaded.
	 */
	public static int scrollIndex;

	/**
	 * Set by both handlers when a sector's fields are overwritten; nothing in this class sets it
	 * back to false.
	 */
	public static boolean dirty;

	private Integer id;
	private MarketInfo type = MarketInfo.UNDEFINED;
	private String name = "";
	private Integer parentId = 0;
	private SecurityType market = SecurityType.Null;
	private Integer sortOrder = 0;
	private Boolean visible = true;
	private Integer symbolCount;
	private String[] symbols;

	private Boolean selected = false;
	/**
	 * Starts at the same 0x21 as the flag defaults; `saveFrequency` can also write it to the
	 * commodity repository.
	 */
	private int frequency = 0x21;
	private Boolean favorite = false;
	private Boolean locked = false;

	/**
	 * Set together in login mode two after both subscribe packets are sent; each handler clears
	 * one of them on the first matching packet, so each market group gets its unsubscribe packets
	 * once.
	 */
	private static boolean subscribed, pendingSubscribe;

	static {
		// Command packets with subtype 8 carry incremental updates, while bCommand packets carry
		// full updates that also rebuild index commodities.
		CallbackRegistry.register(MessageType.Command, 8, new SectorUpdateHandler());
		CallbackRegistry.register(MessageType.bCommand, 8, new SectorFullUpdateHandler());
	}

	public Sector(int id) {
		setId(id);
	}

	/**
	 * Decodes a stored row blob in this order: 12 skipped bits, four flag bits, a 16-bit market
	 * code, an 8-bit sort order, a UTF-8 name, a 16-bit parent id, market info for top-level
	 * sectors only, and then the symbol list.
	 */
	public Sector(Cursor cursor) {
		setId(cursor.getShort(0));
		BitReader br = new BitReader(cursor.getBlob(1));
		// The skipped 12 bits are the leading data both handlers store before the flag bits.
		br.skipBits(12);
		setLocked(br.readBits(1) == 1);
		setFavorite(br.readBits(1) == 1);
		setSelected(br.readBits(1) == 1);
		setVisible(br.readBits(1) == 1);
		// Each market code is a single bit; for example 0x10 selects Future, and any code not
		// listed, such as 3, falls back to Stock.
		switch (br.readBits(16)) {
		case 1:
			setMarket(SecurityType.News);
			break;
		case 2:
			setMarket(SecurityType.Stock);
			break;
		case 4:
			setMarket(SecurityType.Warrant);
			break;
		case 8:
			setMarket(SecurityType.Index);
			break;
		case 0x10:
			setMarket(SecurityType.Future);
			break;
		case 0x20:
			setMarket(SecurityType.Option);
			break;
		case 0x40:
			setMarket(SecurityType.Forex);
			break;
		default:
			setMarket(SecurityType.Stock);
		}
		setSortOrder(br.readBits(8));
		setName(br.readUtf8String());
		setParentId(br.readBits(16));
		// With zero market types the type stays UNDEFINED, so `getType` later inherits it from an
		// ancestor.
		if (parentId == 0) {
			int marketTypes = br.readBits(8);
			if (marketTypes == 1) {
				setType(MarketInfo.getMarket(br.readBits(8)));
			} else if (marketTypes > 1) {
				setType(readMarketGroup(br, marketTypes));
			}
		}

		// A count of 0 leaves an empty array.
		int symbolCount = br.readBits(8);
		setSymbolCount(symbolCount);
		String[] symbols = new String[symbolCount];
		for (int j = 0; j < symbolCount; j++) {
			String symbol = br.readUtf8String();
			symbols[j] = symbol;
		}
		setSymbols(symbols);
	}

	@SuppressWarnings("null")
	private static MarketInfo readMarketGroup(BitReader br, int marketTypes) {
		SecurityType type = SecurityType.Null;
		String countryCode = "";
		for (int i = 0; i < marketTypes; ++i) {
			MarketInfo market = MarketInfo.getMarket(br.readBits(8));
			if (i == 0) {
				countryCode = market.getCountryCode();
				type = market.getMarketType();
			} else {
				if (!countryCode.equals(market.getCountryCode())) {
					countryCode = "";
				}
				if (!type.equals(market.getMarketType())) {
					type = SecurityType.Null;
				}
			}
		}

		return new MarketInfo(0x7fffffff, countryCode, type, "", 0);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setType(MarketInfo value) {
		this.type = value;
	}

	public MarketInfo getType() {
		// An undefined type is taken from the nearest ancestor that has one.
		if (type == MarketInfo.UNDEFINED) {
			Sector parent = this;
			while (parent.parentId != 0) {
				parent = sectors.get(parent.parentId);
				if (parent == null) {
					break;
				}

				if (parent.type != MarketInfo.UNDEFINED) {
					type = parent.type;
					break;
				}
			}
		}
		return type;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		// The stored name is kept as received, and the conversion is applied on every read.
		PinyinConverter pinyin = PinyinConverter.getInstance();
		return pinyin.convert(name);

	}

	public void setMarket(SecurityType value) {
		this.market = value;
	}

	public SecurityType getMarket() {
		return this.market;
	}

	public void setSortOrder(int value) {
		this.sortOrder = value;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public void setParentId(int value) {
		this.parentId = value;
	}

	public int getParentId() {
		return this.parentId;
	}

	public void setVisible(Boolean value) {
		this.visible = value;
	}

	public Boolean getVisible() {
		return this.visible;
	}

	public void setSymbolCount(int value) {
		this.symbolCount = value;
	}

	public void setSymbols(String[] value) {
		this.symbols = value;
	}

	public void setSelected(Boolean value) {
		this.selected = value;
	}

	public void setFrequency(int value) {
		saveFrequency(value, true);
	}

	/**
	 * Returns early when the value is unchanged, so no repository write happens; with `save` false
	 * only the in-memory value changes.
	 */
	public void saveFrequency(int value, boolean save) {
		if (this.frequency == value) {
			return;
		}

		this.frequency = value;
		if (save) {
			CommodityRepository.updateCommodityField(id, value);
		}
	}

	public int getFrequency() {
		return this.frequency;
	}

	/**
	 * Missing ids get a blank sector with field defaults, registered at once so the handlers can
	 * fill it; the map lock keeps two callers from creating two sectors for one id.
	 */
	public static Sector obtain(int id) {
		synchronized (sectors) {
			Sector sector = null;
			if (sectors.containsKey(id)) {
				sector = sectors.get(id);
				return sector;
			}
			sector = new Sector(id);
			sectors.put(id, sector);
			return sector;
		}
	}

	/**
	 * Takes no lock itself; the handlers call it while holding the `sectors` lock.
	 */
	public static void remove(int id) {
		if (sectors.containsKey(id))
			sectors.remove(id);
	}

	/**
	 * Subscribes to every top-level sector (parent id 0). In login mode two the ids are split by
	 * country code: TW and HK sectors go in one packet flagged true, all others in one flagged
	 * false, and both carry market flag false. Otherwise a single default packet carries every
	 * top-level id with market flag true. `requestFlags` is reset first because the packet writers
	 * read it.
	 */
	public static void subscribeAll() {
		requestFlags = defaultFlags;
		subscribed = false;
		pendingSubscribe = false;

		if (Quadetec.isLoginModeTwo()) {
			List<Integer> root = new ArrayList<Integer>();
			List<Integer> vip = new ArrayList<Integer>();

			for (Sector sector : sectors.values()) {
				if (sector.getParentId() == 0) {
					String code = sector.getType().getCountryCode();
					List<Integer> list = code.equals("TW")
							|| code.equals("HK") ? vip : root;
					list.add(sector.getId());
				}
			}

			PacketSender.sendPacketFlagged(new SectorSubscribeRequest(),
					new Object[] { root.toArray(new Integer[0]), false }, false);
			PacketSender.sendPacketFlagged(new SectorSubscribeRequest(),
					new Object[] { vip.toArray(new Integer[0]), false }, true);

			// Arms the handlers so the first packet with limit 0 on each connection triggers
			// `subscribeMarket` for that group.
			subscribed = true;
			pendingSubscribe = true;
		} else {
			List<Integer> list = new ArrayList<Integer>();
			for (Sector sector : sectors.values()) {
				if (sector.getParentId() == 0) {
					list.add(sector.getId());
				}
			}

			PacketSender.sendPacketDefault(new SectorSubscribeRequest(),
					new Object[] { list.toArray(new Integer[0]), true });
		}
	}

	/**
	 * Sends one unsubscribe packet per top-level sector whose TW/HK grouping equals `vip`, routed
	 * on the connection that `vip` selects.
	 */
	private static void subscribeMarket(boolean vip) {
		for (Sector sector : sectors.values()) {
			if (sector.getParentId() == 0) {
				String code = sector.getType().getCountryCode();
				boolean isVip = code.equals("TW") || code.equals("HK");
				if (isVip == vip) {
					PacketSender.sendPacketFlagged(
							new SectorUnsubscribeRequest(),
							new Object[] { sector.getId() }, vip);
				}
			}
		}
	}

	/**
	 * The handlers pass the parsed parent id, name and market mask; when this returns false they
	 * overwrite every field and set `dirty`.
	 */
	public boolean matches(int parentId, String name, int market) {
		return this.getParentId() == parentId && this.getName() == name
				&& this.getId() == market;
	}

	public static boolean isLoaded(int id) {
		// Selecting with no codes and no callback returns true for the current id, for any known
		// id, and for the root id.
		return select(id, null, null);
	}

	/**
	 * There are three outcomes. For the current id, only the code list is swapped and no reload
	 * happens. For a known or root id, `current` changes and codes are reloaded, and a false
	 * result from `loadCodes` leaves an empty list. For an unknown id, `current` is kept and false
	 * is returned. The callback is invoked in every path, except that an async load invokes it
	 * later.
	 */
	private static boolean select(int id, List<String> newCodes,
			SectorCallback callback) {
		if (current != null && current.getId() == id) {
			if (newCodes != null) {
				codes = new ArrayList<String>(newCodes);
			}
			if (callback != null) {
				callback.onDone();
			}
			return true;
		}
		if (sectors.containsKey(id)) {
			current = sectors.get(id);
			if (!loadCodes(newCodes, callback)) {
				synchronized (codes) {
					codes.clear();
					scrollIndex = 0;
				}
				if (callback != null) {
					callback.onDone();
				}
			}
			return true;
		}

		if (id == 0x7fffffff) {
			current = rootSector;
			if (!loadCodes(newCodes, callback)) {
				synchronized (codes) {
					codes.clear();
					scrollIndex = 0;
				}
				if (callback != null) {
					callback.onDone();
				}
			}
			return true;
		}

		if (callback != null) {
			callback.onDone();
		}
		return false;
	}

	/**
	 * Returns false only when the synchronous repository fetch yields null; every other path
	 * returns true. The old codes are released before the new list is built.
	 */
	private static boolean loadCodes(List<String> newCodes,
			final SectorCallback callback) {
		synchronized (codes) {
			synchronized (pendingCodes) {
				pendingCodes.clear();
				if (codes.size() > 0) {
					for (String code : codes.subList(0, codes.size())) {
						// A count of 1 means only this list still holds the code, so it is queued
						// for release.
						if (PortfolioManager.getItemRefCount(code) == 1) {
							pendingCodes.add(code);
						}
					}
				}
			}

			// The request goes out before the release loop, while the portfolio entries still
			// exist for the writer to look up.
			if (Client.isLoggedIn()) {
				requestPendingCodes();
			}

			for (String code : pendingCodes) {
				PortfolioManager.releaseItemCacheOnly(code);
			}

			codes.clear();
			scrollIndex = 0;
			if (newCodes != null) {
				codes.addAll(newCodes);
			} else {
				Integer id = current.getId();
				String country = current.getType().getCountryCode();
				if (country.equals("US")
						|| SystemUtils.isChinaMarket(country)
						|| SystemUtils.isHongKongMarket(country)) {
					// With a callback, the list arrives asynchronously and the callback runs from
					// `onNamesLoaded`; the early return keeps the callback at the end from firing
					// as well.
					if (callback != null) {
						CommodityRepository.requestCommodityAsync(current,
								new CommodityRepository.NamesCallback() {
									@Override
									public void onNamesLoaded(List<String> list) {
										// This swaps in the returned list object, so later
										// `synchronized (codes)` blocks lock that new list.
										codes = list;
										callback.onDone();
									}
								});
						return true;
					}
					List<String> syncCodes = CommodityRepository
							.fetchClassifications(current);
					if (syncCodes == null)
						return false;
					codes = syncCodes;
				} else {
					// Other markets read the cached rows of this sector and insertion-sort them
					// ascending. For example, rows B, A, C give [B], then A is inserted before B
					// to give [A,B], then C finds nothing larger and is appended, giving [A,B,C].
					// The cost is quadratic in the row count.
					Cursor cursor = CommodityRepository.cache.queryBySectors(
							id, new CommodityIndex.CommodityColumn[0]);
					// The row wrapper reads whatever row the cursor currently points at, so it is
					// made once and reused across moves.
					CommodityRow row = new CommodityRow(cursor);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String code = row.getId();
						boolean found = false;
						int i = 0;
						for (String aCode : codes) {
							if (code.compareTo(aCode) < 0) {
								codes.add(i, code);
								found = true;
								break;
							}
							++i;
						}
						if (!found) {
							codes.add(code);
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
			}

			if (callback != null) {
				callback.onDone();
			}
			return true;
		}
	}

	/**
	 * Returns false if any symbol is missing from the commodity cache but keeps going for the
	 * rest. Symbols that are cached get a portfolio entry built from repository fields when none
	 * exists yet. An IndexOutOfBoundsException stops at once and returns false.
	 */
	public static boolean prepareSymbols(List<String> symbols) {
		boolean allCached = true;
		for (String symbol : symbols) {
			try {
				if (!CommodityRepository.cache.hasCommodity(symbol)) {
					allCached = false;
					continue;
				}

				if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
					CommodityRepository repo = CommodityRepository.cache
							.getCommodity(symbol);
					PortfolioEntry entry = new PortfolioEntry(
							repo.getExchange(), repo.getClassId(),
							repo.getRank(), repo.getCode());
					PortfolioManager.cacheBySymbol.put(symbol, entry);
				}
			} catch (IndexOutOfBoundsException e) {
				e.getStackTrace();
				return false;
			}
		}

		return allCached;
	}

	public static Sector getCurrent() {
		return current;
	}

	public static List<String> getCodes() {
		return codes;
	}

	static void refreshPage() {
		synchronized (codes) {
			// A list longer than 10 is paged: with 25 codes and `scrollIndex` 20, `showPage(20,
			// 10)` sends codes 20 to 24. Shorter lists are sent whole.
			if (codes.size() > 10) {
				showPage(scrollIndex, 10);
			} else {
				requestCodes(codes);
			}
		}
	}

	private static void requestPendingCodes() {
		synchronized (pendingCodes) {
			// Flag false makes the writer send portfolio indexes rather than code text.
			PacketSender.sendPacketDefault(new SectorCodesRequest(),
					new Object[] { false, pendingCodes });
		}
	}

	public static void showPage(int startIndex, int maxResult) {
		synchronized (codes) {
			showPageFrom(startIndex, maxResult, codes);
		}
	}

	public static void showPageFrom(int startIndex, int maxResult,
			List<String> allCodes) {
		try {
			// The end index is clamped, but a start beyond the size still fails: with 5 codes and
			// start 8, the end becomes 5, `subList(8, 5)` throws IllegalArgumentException, and
			// nothing is sent while `visibleCodes` stays unchanged.
			int endIndex = startIndex + maxResult;
			if (endIndex > allCodes.size()) {
				endIndex = allCodes.size();
			}
			List<String> newCodes = allCodes.subList(startIndex, endIndex);
			visibleCodes = new ArrayList<String>(newCodes);
			Sector.prepareSymbols(visibleCodes);
			requestCodes(visibleCodes);
		} catch (IllegalArgumentException e) {
			e.getStackTrace();
			return;
		}
	}

	/**
	 * Slices the list the same way but sends portfolio indexes (flag false) and leaves
	 * `visibleCodes` untouched.
	 */
	public static void requestPage(int startIndex, int maxResult,
			List<String> allCodes) {
		try {
			int endIndex = startIndex + maxResult;
			if (endIndex > allCodes.size()) {
				endIndex = allCodes.size();
			}
			allCodes = allCodes.subList(startIndex, endIndex);
			PacketSender.sendPacketDefault(new SectorCodesRequest(),
					new Object[] { false, allCodes });
		} catch (IllegalArgumentException e) {
			e.getStackTrace();
			return;
		}
	}

	/**
	 * In login mode two, the codes go out on the connection chosen by the first code's suffix (TW
	 * or HK selects the flagged one), and the other connection receives an empty list. An empty
	 * input sends empty lists on both.
	 */
	private static void requestCodes(List<String> newCodes) {
		if (Quadetec.isLoginModeTwo()) {
			boolean vip = false;
			if (!newCodes.isEmpty()) {
				String code = newCodes.get(0);
				vip = code.endsWith("TW") || code.endsWith("HK");
			}
			PacketSender.sendPacketFlagged(new SectorCodesRequest(),
					new Object[] { true, newCodes }, vip);
			newCodes = Collections.emptyList();
			PacketSender.sendPacketFlagged(new SectorCodesRequest(),
					new Object[] { true, newCodes }, !vip);
		} else {
			PacketSender.sendPacketDefault(new SectorCodesRequest(),
					new Object[] { true, newCodes });
		}
	}

	public void setFavorite(Boolean value) {
		this.favorite = value;
	}

	public Boolean getFavorite() {
		return this.favorite;
	}

	public void setLocked(Boolean value) {
		this.locked = value;
	}

	public Boolean getLocked() {
		return this.locked;
	}

	/**
	 * 0 when the sector can be chosen (for example for the pattern search), 1 while it is locked.
	 */
	public int getState() {
		// A null `locked` counts as unlocked.
		return Boolean.TRUE.equals(locked) ? 1 : 0;
	}

	/**
	 * True when no sector names this one as its parent, so its commodities are loaded directly.
	 */
	public boolean isLeaf() {
		// Scans every sector, so the cost grows with the size of the map.
		synchronized (sectors) {
			for (Sector sector : sectors.values()) {
				if (id.equals(sector.parentId)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True for a group of the second row: its parent is a top-level group.
	 */
	public boolean isSecondaryGroup() {
		Sector parent = sectors.get(parentId);
		return parent != null && parent.parentId == 0;
	}

	public static interface SectorCallback {
		void onDone();
	}

	/**
	 * Writes a code-list request. The sub-command byte at offset 5 is 0x4 for code text and 0x5
	 * for portfolio indexes, and the count byte is at offset 6. The header is written last with
	 * the total length.
	 */
	static class SectorCodesRequest implements PacketSender.PacketWriter {

		@SuppressWarnings("unchecked")
		@Override
		public void fillPacket(PacketData pd) {
			byte[] buffer = pd.bytes;
			Object[] args = pd.args;
			boolean vip = (Boolean) args[0];
			List<String> codes = (List<String>) args[1];
			int subs = vip ? 0x4 : 0x5;
			// A null list writes nothing, not even a header.
			if (codes == null) {
				return;
			}
			BitUtils.writeBits(buffer, 5 * 8, 8, subs);
			int len = 6;
			// Each code is split into `unit`, everything before its last three characters, and
			// `suffix`, its last two, so the third-last character is dropped. For example,
			// "1234.HK" writes 'H', 'K', 4, then '1','2','3','4'. Codes shorter than 3 characters
			// or with an empty unit are skipped, and at most 255 codes are written.
			if (vip) {
				int size = 0;
				len++;
				for (String code : codes) {
					if (size == 255) {
						break;
					}
					if (code != null && code.length() >= 3) {
						String unit = code.substring(0, code.length() - 3);
						String suffix = code
								.substring(code.length() - 2, code.length());
						if (unit.isEmpty() || suffix.isEmpty() || suffix.length() < 2) {
							continue;
						}

						for (int i = 0; i < 2; ++i) {
							BitUtils
									.writeBits(buffer, len * 8, 8,
											suffix.charAt(i));
							len++;
						}

						BitUtils.writeBits(buffer, len * 8, 8, unit.length());
						len++;

						for (int i = 0; i < unit.length(); ++i) {
							BitUtils.writeBits(buffer, len * 8, 8,
									unit.charAt(i));
							len++;
						}
						size++;
					}
				}
				// The count is only known after the loop, so it is back-filled at offset 6.
				BitUtils.writeBits(buffer, 6 * 8, 8, size);
			} else {
				// Each code is mapped to its portfolio index. Codes with no entry, or whose lookup
				// throws NullPointerException, are removed from the caller's list, and `i` steps
				// back so the next element is not skipped. Indexes are written as 32 bits each,
				// capped at 255.
				List<Integer> portfolios = new ArrayList<Integer>();
				for (int i = 0; i < codes.size(); ++i) {
					PortfolioEntry entry = PortfolioManager.cacheBySymbol
							.get(codes.get(i));
					if (entry != null) {
						try {
							portfolios.add(entry.getPortfolioIndex());
						} catch (NullPointerException e) {
							e.printStackTrace();
							codes.remove(i);
							--i;
						}
					} else {
						codes.remove(i);
						--i;
					}
				}

				int size = Math.min(portfolios.size(), 255);
				BitUtils.writeBits(buffer, 6 * 8, 8, size);
				len++;
				for (int i : portfolios.subList(0, size)) {
					BitUtils.writeBits(buffer, len * 8, 32, i);
					len += 4;
				}
			}

			PacketSender.writeHeader(buffer, len, MessageType.Command, 0x2);
		}
	}

	public static void noop() {
	};

	/**
	 * The layout is: two zero bytes at offset 5, the market flag byte, 16-bit `requestFlags`, then
	 * either a 0 byte or a 1 byte followed by a 16-bit count and the 16-bit ids. For example, ids
	 * [3,7] end at length 17.
	 */
	static class SectorSubscribeRequest implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(PacketData pd) {
			byte[] buffer = pd.bytes;
			Object[] args = pd.args;
			Integer[] ids = (Integer[]) args[0];
			int market = ((Boolean) args[1]) ? 1 : 0;
			int len = 5;
			BitUtils.writeBits(buffer, len * 8, 16, 0);
			len += 2;
			BitUtils.writeBits(buffer, len * 8, 8, market);
			++len;
			BitUtils.writeBits(buffer, len * 8, 16, Sector.requestFlags);
			len += 2;
			if (ids.length == 0) {
				BitUtils.writeBits(buffer, len * 8, 8, 0);
				++len;
			} else {
				BitUtils.writeBits(buffer, len * 8, 8, 1);
				++len;
				int size = ids.length;
				BitUtils.writeBits(buffer, len * 8, 16, size);
				len += 2;
				for (int id : ids) {
					BitUtils.writeBits(buffer, len * 8, 16, id);
					len += 2;
				}
			}

			PacketSender.writeHeader(buffer, len, MessageType.bCommand, 8);
		}
	}

	/**
	 * Writes one sector id, a 1 byte, the 16-bit `requestFlags` and a 0 byte, for a total length
	 * of 11.
	 */
	private static class SectorUnsubscribeRequest implements
			PacketSender.PacketWriter {

		private SectorUnsubscribeRequest() {
		}

		@Override
		public void fillPacket(PacketData pd) {
			byte[] buffer = pd.bytes;
			Object[] args = pd.args;
			Integer id = (Integer) args[0];
			int len = 5;
			BitUtils.writeBits(buffer, len * 8, 16, id);
			len += 2;
			BitUtils.writeBits(buffer, len * 8, 8, 1);
			++len;
			BitUtils.writeBits(buffer, len * 8, 16, requestFlags);
			len += 2;
			BitUtils.writeBits(buffer, len * 8, 8, 0);
			++len;
			PacketSender.writeHeader(buffer, len, MessageType.Command, 8);
		}

	}

	/**
	 * Handles an incremental packet: 16-bit flags, a record count, the records, then a list of
	 * removed ids. Each record updates the map and rewrites its row. `pd.limit` decides whether
	 * the one-time unsubscribe step runs.
	 */
	static class SectorUpdateHandler implements Callback {
		@Override
		public void onResult(PacketHeader pd) {
			Boolean flag4 = false;
			Boolean flag5 = false;
			Boolean flag6 = false;
			Boolean flag7 = false;
			SecurityType market = SecurityType.Null;
			int subs = pd.limit;

			byte[] buffer = pd.bytes;
			PriceBitReader br = new PriceBitReader(buffer, pd.offset * 8);
			int flags = br.readBits(16);
			int count = br.readBits(16);
			// The parse runs under the map lock and inside one database batch, so readers never
			// see a half-applied packet.
			synchronized (sectors) {
				database.beginBatch("sector_new");
				for (int i = 0; i < count; ++i) {
					int id = br.readBits(16);
					// The id's low byte and everything from here to the end of the market info are
					// stored as the row blob for this id, so that the byte and the 4-bit field fill
					// the 12 bits the Cursor constructor skips, and the symbol count it reads past
					// the end is 0. Records with id 0 are parsed only to advance the reader.
					int bitOffset = br.position;
					int version = br.readBits(4);

					flag4 = br.readBits(1) == 1;
					flag5 = br.readBits(1) == 1;
					flag6 = br.readBits(1) == 1;
					flag7 = br.readBits(1) == 1;
					switch (br.readBits(16)) {
					case 1:
						market = SecurityType.News;
						break;
					case 2:
						market = SecurityType.Stock;
						break;
					case 4:
						market = SecurityType.Warrant;
						break;
					case 8:
						market = SecurityType.Index;
						break;
					case 0x10:
						market = SecurityType.Future;
						break;
					case 0x20:
						market = SecurityType.Option;
						break;
					case 0x40:
						market = SecurityType.Forex;
						break;
					default:
						market = SecurityType.Stock;
					}

					int sortOrder = br.readBits(8);
					int nameSize = br.readBits(8);
					byte[] nameBytes = new byte[nameSize];
					for (int j = 0; j < nameSize; ++j) {
						nameBytes[j] = (byte) br.readBits(8);
					}

					String name = "";
					try {
						name = new String(nameBytes, "UTF8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					int parentId = br.readBits(16);
					int mask = 0;
					MarketInfo type = MarketInfo.UNDEFINED;
					if (parentId == 0) {
						int marketTypes = br.readBits(8);
						// Both 0 and 1 read one market byte as the mask.
						if (marketTypes <= 1) {
							mask = br.readBits(8);
							type = MarketInfo.getMarket(mask);
						} else {
							type = readMarketGroup(br, marketTypes);
							// This mask matches the id that `readMarketGroup` gives its combined
							// market.
							mask = 0x7fffffff;
						}
					}

					if (id != 0) {
						Sector sector = Sector.obtain(id);

						if (!sector.matches(parentId, name, mask)) {
							sector.setMarket(market);
							sector.setSortOrder(sortOrder);
							sector.setName(name);

							sector.setParentId(parentId);
							sector.setType(type);
							sector.setVisible(flag7);
							sector.setSelected(flag6);
							sector.setFavorite(flag5);
							sector.setLocked(flag4);
							dirty = true;
						}

						// The arithmetic widens the span by 8 bits in front: if the id ended at
						// bit 100 and the record at bit 300, the reader restarts at 92 and takes
						// 208 bits.
						int bitLength = br.position - bitOffset + 8;
						br.position = bitOffset - 8;
						byte[] details = br.readBytes(bitLength);
						database.insertRow(id, details);
					}
				}
				database.endBatch();

				// Removals follow the records, so an id that appears in both is deleted.
				int removeCount = br.readBits(16);
				for (int i = 0; i < removeCount; ++i) {
					int id = br.readBits(16);
					Sector.remove(id);
					database.deleteRow("sector_new", id);
				}

				// `defaultFlags` only rises in memory, but the stored value is always this
				// packet's flags, so a lower value takes effect after the next class load.
				if ((Sector.defaultFlags < flags)) {
					Sector.defaultFlags = flags;
				}
				database.putDate("sector_new", flags);
			}

			// In login mode two a compressed packet settles the flagged (TW/HK) group and an
			// uncompressed one settles the other; each runs at most once per `subscribeAll`.
			if (subs == 0) {
				if (Quadetec.isLoginModeTwo()) {
					if (pd.compressed) {
						if (pendingSubscribe) {
							pendingSubscribe = false;
							Sector.subscribeMarket(true);
						}
					} else if (subscribed) {
						subscribed = false;
						Sector.subscribeMarket(false);
					}
				}
				if (dirty) {
				}
			}
		}

	}

	/**
	 * Handles a full packet. Each record is prefixed by an 8-bit byte size counted from its id,
	 * and the commodity table is cleared first. Symbols of the form "A:B" are added as Index
	 * commodities keyed "B:A" when the cache lacks them. Removals and flags are then handled as in
	 * the incremental handler.
	 */
	static class SectorFullUpdateHandler implements Callback {
		@Override
		public void onResult(PacketHeader pd) {
			Boolean flag4 = false;
			Boolean flag5 = false;
			Boolean flag6 = false;
			Boolean flag7 = false;
			SecurityType market = SecurityType.Null;
			int subs = pd.limit;

			byte[] buffer = pd.bytes;
			PriceBitReader br = new PriceBitReader(buffer, pd.offset * 8);
			int flags = br.readBits(16);
			int count = br.readBits(16);
			synchronized (sectors) {
				database.beginBatch("sector_new");
				CommodityRepository.clearCommodityTable();
				for (int i = 0; i < count; ++i) {
					int size = br.readBits(8);
					int bitOffset = br.position;

					int id = br.readBits(16);
					// The stored blob starts after the id, so its 12-bit leading field is what the
					// Cursor constructor skips, and it includes the symbol list.
					int byteOffset = br.position;
					int version = br.readBits(12);

					flag4 = br.readBits(1) == 1;
					flag5 = br.readBits(1) == 1;
					flag6 = br.readBits(1) == 1;
					flag7 = br.readBits(1) == 1;
					switch (br.readBits(16)) {
					case 1:
						market = SecurityType.News;
						break;
					case 2:
						market = SecurityType.Stock;
						break;
					case 4:
						market = SecurityType.Warrant;
						break;
					case 8:
						market = SecurityType.Index;
						break;
					case 0x10:
						market = SecurityType.Future;
						break;
					case 0x20:
						market = SecurityType.Option;
						break;
					case 0x40:
						market = SecurityType.Forex;
						break;
					default:
						market = SecurityType.Stock;
					}

					int sortOrder = br.readBits(8);
					int nameSize = br.readBits(8);
					byte[] nameBytes = new byte[nameSize];
					for (int j = 0; j < nameSize; ++j) {
						nameBytes[j] = (byte) br.readBits(8);
					}

					String name = "";
					try {
						name = new String(nameBytes, "UTF8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					int parentId = br.readBits(16);
					int mask = 0;
					MarketInfo type = MarketInfo.UNDEFINED;
					if (parentId == 0) {
						int marketTypes = br.readBits(8);
						if (marketTypes <= 1) {
							mask = br.readBits(8);
							type = MarketInfo.getMarket(mask);
						} else {
							mask = 0x7fffffff;
							type = readMarketGroup(br, marketTypes);
						}
					}

					int symbolCount = br.readBits(8);
					String[] symbols = new String[symbolCount];
					for (int j = 0; j < symbolCount; ++j) {
						String symbol = br.readUtf8String();
						symbols[j] = symbol;
						if (symbol == null) {
							continue;
						}
						String[] elems = symbol.split(":");
						if (elems.length < 2) {
							continue;
						}
						// For example, symbol "A:B" is looked up as "B:A"; a missing entry is
						// inserted as an Index commodity carrying the sector's name.
						String key = elems[1] + ":" + elems[0];
						if (!CommodityRepository.cache.hasCommodity(key)) {
							CommodityRepository.insertCommodity(new CommodityRepository(
									0, elems[1], SecurityType.Index, elems[0],
									name, 0, 0));
						}
					}

					if (id != 0) {
						Sector sector = Sector.obtain(id);

						if (!sector.matches(parentId, name, mask)) {
							sector.setMarket(market);
							sector.setSortOrder(sortOrder);
							sector.setName(name);
							sector.setParentId(parentId);
							sector.setType(type);
							sector.setVisible(flag7);
							sector.setSymbolCount(symbolCount);
							sector.setSymbols(symbols);
							sector.setSelected(flag6);
							sector.setFavorite(flag5);
							sector.setLocked(flag4);
							dirty = true;
						}

						int bitLength = br.position - byteOffset;
						br.position = byteOffset;
						byte[] details = br.readBytes(bitLength);
						database.insertRow(id, details);
						// The size prefix realigns the reader: a record with size 40 makes the
						// next one start 320 bits after `bitOffset`. Records with id 0 skip this
						// step.
						br.position = bitOffset + size * 8;
					}
				}
				database.endBatch();

				int removeCount = br.readBits(16);
				for (int i = 0; i < removeCount; ++i) {
					int id = br.readBits(16);
					Sector.remove(id);
					database.deleteRow("sector_new", id);
				}

				if ((Sector.defaultFlags < flags)) {
					Sector.defaultFlags = flags;
				}
				database.putDate("sector_new", flags);
			}
			CommodityRepository.beginCommodityBatch();

			if (subs == 0) {
				if (Quadetec.isLoginModeTwo()) {
					if (pd.compressed) {
						if (pendingSubscribe) {
							pendingSubscribe = false;
							Sector.subscribeMarket(true);
						}
					} else if (subscribed) {
						subscribed = false;
						Sector.subscribeMarket(false);
					}
				}
				if (dirty) {
				}
			}
		}

	}
}
