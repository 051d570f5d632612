/*
 * Holds realtime quote state for each security and routes the realtime feed around it. Each nested
 * callback gets a PacketHeader and finds the portfolio entry whose portfolio index equals
 * header.mode. It decodes the payload bits into that entry's RealtimeQuoteCache, reading prices as
 * deltas from lastPrice, and notifies the registered listeners only when header.limit is 0. Static
 * methods send subscription, quote, bid/ask, tick, focus and alert requests through PacketSender,
 * picking payloads by Quadetec.isLpcbSource(); per-instance flags and revision counters stop
 * repeat sends. It also decodes security records into CommodityRepository, persisting them per
 * market.
 */
package com.quadetec.android.quadetec.data.realtime;

import android.content.ContentValues;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.SystemUtils.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.rt.room.RealtimeRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance belongs to each PortfolioEntry and is reached through its realtime field. The
 * static members are shared by every entry: the listeners, the encoders and the subscription
 * markers.
 */
public class RealtimeQuoteCache {
    static DataListener dataListener;
    private static ItemUpdateListener itemUpdateListener;
    private static CallbackRegistry.Callback auxiliaryCallback;
    /**
     * Three listener slots. setUpdateListener fills slot 0 and setUpdateListenerAt fills any slot
     * from 0 to 2; a larger index throws ArrayIndexOutOfBoundsException. notifyListeners and
     * dispatchUpdate call the non-null slots in index order.
     */
    private static final ItemUpdateListener[] handlers = new ItemUpdateListener[3];
    /**
     * Three list-listener slots; setListListener writes only slot 0, and notifyListListeners
     * visits each non-null slot.
     */
    private static final ListListener[] listCallbacks = new ListListener[3];
    /**
     * Encoder that sendQuoteRequest passes to PacketSender.sendPacket; futureRequest plays the
     * same part for sendFutureRequest.
     */
    private static final PacketSender.QueryEncoder quoteRequest;
    private static final PacketSender.QueryEncoder futureRequest;
    private static final QuoteListener defaultSubscription;
    /**
     * Both shorts return to 0 in resetState, except that maxValue takes the value passed to it
     * there.
     */
    private short decimals;
    private short maxValue;
    /**
     * Set when a quote request goes out; sendQuoteRequest sends nothing more for this instance
     * until resetState or clearTransientState clears it.
     */
    private boolean quoteRequested;
    /**
     * Same once-only guard as quoteRequested, but for the future request in sendFutureRequest.
     */
    private boolean active;
    /**
     * In Lpcb mode a quote request is sent only when cacheRevision differs from lastIndex, which
     * records the revision last sent. lastIndex starts at -1, so the first request with revision 0
     * passes the check.
     */
    private int cacheRevision;
    private boolean halted;
    private int lastIndex = -1;
    /**
     * Five slots set to -1 by the constructor; resetState sets them to 0 instead.
     */
    private final short[] bestPrices = new short[5];
    private final String portfolioKey;
    /**
     * Synchronized list cleared by both reset methods. Both also compare the static listeners
     * field against it by identity, to drop a reference to this instance's list.
     */
    private final List<RtRecord> pendingQuotes;

    /**
     * Filled by FutureQuoteHandler: open, high and low are deltas from the entry's lastPrice, and
     * close is a plain decimal.
     */
    public static class FutureData {
        private float open;
        private float high;
        private float low;
        private float close;
        private float volume;

        public float getOpen() {
            return open;
        }

        public float getHigh() {
            return high;
        }

        public float getLow() {
            return low;
        }

        public float getClose() {
            return close;
        }

    }

    /**
     * Read-only holder for best bid and ask with their volumes. Its private fields can still be
     * set by the enclosing class, which has access to a nested class's private members.
     */
    public static class BidAskSnapshot {
        private float bid;
        private float ask;
        private float bidVolume;
        private float askVolume;

        public float getBid() {
            return bid;
        }

        public float getAsk() {
            return ask;
        }

        public float getBidVolume() {
            return bidVolume;
        }

        public float getAskVolume() {
            return askVolume;
        }

    }

    /**
     * Callback for a single changed entry.
     */
    public static interface DataListener {
        public void onDataChanged(PortfolioEntry portfolioEntry);
    }

    /**
     * Callback for a batch of entries, called through notifyListListeners.
     */
    public static interface ListListener {
        public void onItemsChanged(List<PortfolioEntry> items);
    }

    /**
     * Type used for the three handlers slots and for the filtered listener in dispatchUpdate.
     */
    public static interface ItemUpdateListener {
        public void onItemUpdated(PortfolioEntry portfolioEntry);
    }

    /**
     * Decodes a future's open, high, low and close for the entry whose portfolio index is
     * header.mode.
     */
    private static class FutureQuoteHandler
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry = findById(header.mode);
            // An unknown index is passed to futureFallbackHandler when one is set, so packets for
            // entries not yet in the cache are not lost here.
            if (portfolioEntry == null) {
                if (futureFallbackHandler != null) {
                    futureFallbackHandler.onResult(header);
                }
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;
            float lastPrice
                = realtime.lastPrice;
            // Prices are read as deltas from lastPrice, so nothing is decoded until a last price
            // exists.
            if (lastPrice == 0.0F) {
                return;
            }
            realtime.setSecurityType(SecurityType.Future);
            // setSecurityType is called first; the cast then throws ClassCastException if data
            // holds another type.
            FutureData futureData = (FutureData) realtime.data;
            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            // header.offset is the payload length in bytes, so it is multiplied by 8 to give the
            // reader its bit limit; for example, 6 bytes give 48 readable bits.
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            futureData.open = reader.readPriceDelta(realtime.lastPrice);
            futureData.high = reader.readPriceDelta(realtime.lastPrice);
            futureData.low = reader.readPriceDelta(realtime.lastPrice);
            futureData.close = reader.readDecimal();
            // Listeners hear about the update only when header.limit is 0; with any other value
            // the decoded values are stored without notifying anyone.
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * Stores one 8-bit value into isNewHigh. There is no lastPrice check here, because the value
     * is not a price delta.
     */
    private static class StatusHandler
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry =
                findById(header.mode);
            if (portfolioEntry == null) {
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;

            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            realtime.isNewHigh = (byte) reader.readBits(8);
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * Stores one 8-bit value into marketState, following the same lookup, decode and notify steps
     * as StatusHandler.
     */
    private static class ByteStatusParser
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry =
                findById(header.mode);
            if (portfolioEntry == null) {
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;

            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            realtime.marketState = (byte) reader.readBits(8);
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * Marks the entry as an ETF and reads a single price delta, based on lastPrice, into
     * EtfData.value.
     */
    private static class EtfHandler
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry =
                findById(header.mode);
            if (portfolioEntry == null) {
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;
            float lastPrice
                = realtime.lastPrice;
            if (lastPrice == 0.0F) {
                return;
            }
            realtime.setSecurityType(SecurityType.ETF);
            EtfData etfData = (EtfData) realtime.data;

            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            etfData.value = reader.readPriceDelta(realtime.lastPrice);
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * Reads open, high, low and close as deltas from lastPrice, then the deal count. Casting
     * readDecimal to long drops any fractional part, so 12.9 becomes 12.
     */
    private static class OhlcQuoteHandler
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry = findById(header.mode);
            if (portfolioEntry == null) {
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;
            float lastPrice
                = realtime.lastPrice;
            if (lastPrice == 0.0F) {
                return;
            }
            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            realtime.openPrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.highPrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.lowPrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.closePrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.dealCount = (long) reader.readDecimal();
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * The key is kept as given, the pending list is created as a synchronized list, and every
     * best-price slot starts at -1.
     */
    public RealtimeQuoteCache(String symbolKey) {
        this.portfolioKey = symbolKey;
        this.pendingQuotes = Collections.synchronizedList(new ArrayList<>());
        Arrays.fill(this.bestPrices, (short) -1);
    }

    /**
     * Every static lookup goes through this shared map and locks on it while iterating.
     */
    private static Map<String, PortfolioEntry> allItems() {
        return PortfolioManager.cacheBySymbol;
    }

    /**
     * Resets every cached entry to maxValue 0, then clears the realtime repository if one is
     * current.
     */
    public static void clearAll() {
        for (PortfolioEntry portfolioEntry : allItems().values()) {
            portfolioEntry.realtime.resetState(0);
        }
        RealtimeRepository repository = RealtimeRepository.current();
        if (repository != null) {
            repository.clearAll();
        }
    }

    /**
     * Linear scan that returns the first entry whose portfolio index equals n, or null when none
     * matches.
     */
    public static PortfolioEntry findById(int n) {
        Map<String, PortfolioEntry> map = allItems();
        synchronized (map) {
            Iterator<PortfolioEntry> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                PortfolioEntry portfolioEntry = iterator.next();
                if (portfolioEntry.getPortfolioIndex().intValue() != n) continue;
                return portfolioEntry;
            }
        }
        return null;
    }

    /**
     * Expects "symbol:exchange"; a key with no colon returns null at once. split keeps the text
     * before the first colon and substring keeps everything after it. For example, "A:B:C" looks
     * up symbol "A" on exchange "B:C".
     */
    public static PortfolioEntry findBySymbol(String string) {
        Log.d("NewTick", "portfolio = " + string);
        if (!string.contains(":")) {
            return null;
        }
        String string2 = string.split(":")[0];
        String string3 = string.substring(string.indexOf(":") + 1, string.length());
        Map<String, PortfolioEntry> map = allItems();
        synchronized (map) {
            Iterator<PortfolioEntry> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                PortfolioEntry portfolioEntry = iterator.next();
                if (!portfolioEntry.getSymbol().equals(string2) || !portfolioEntry.getExchange().equals(string3)) continue;
                return portfolioEntry;
            }
        }
        return null;
    }

    /**
     * Matches on the exchange text, not the name, and returns a new list built under the map lock.
     * An empty string matches every entry, since contains("") is always true.
     */
    public static List<PortfolioEntry> searchByName(String string) {
        ArrayList<PortfolioEntry> arrayList = new ArrayList<PortfolioEntry>();
        Map<String, PortfolioEntry> map = allItems();
        synchronized (map) {
            Iterator<PortfolioEntry> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                PortfolioEntry portfolioEntry = iterator.next();
                if (!portfolioEntry.getExchange().contains(string)) continue;
                arrayList.add(portfolioEntry);
            }
            return arrayList;
        }
    }

    /**
     * A 0 flag bit means a 9-bit offset added to n; a 1 flag means a 12-bit absolute value. For
     * example, flag 0 and offset 5 with n = 100 give 105.
     */
    public static int readIndexValue(BitReader bitReader, int n) {
        if (bitReader.readBits(1) == 0) {
            return bitReader.readBits(9) + n;
        }
        return bitReader.readBits(12);
    }

    /**
     * Reads a 2-character market code, the security code, a type ordinal byte and the name, and
     * builds the key "code:market". An ordinal past the end of SecurityType falls back to
     * SecurityType.Null.
     */
    public static CommodityRepository readSecurity(BitReader bitReader) {
        String string = bitReader.readUtf8Fixed(2);
        String string2 = bitReader.readUtf8String();
        int n = bitReader.readBits(8);
        SecurityType[] securityTypeArray = SecurityType.values();
        SecurityType securityType = n < securityTypeArray.length ? securityTypeArray[n] : SecurityType.Null;
        String string3 = bitReader.readUtf8String();
        String string4 = string2 + ":" + string;
        if (CommodityRepository.StockInfoFactory.contains(string4)) {
            CommodityRepository commodityRepository = CommodityRepository.StockInfoFactory.get(string4);
            // A cached record with the same type and name is returned untouched, so unchanged
            // records cause no database write.
            if (securityType == commodityRepository.getMarket() && string3.equals(commodityRepository.getName())) {
                return commodityRepository;
            }
            commodityRepository.setMarket(securityType);
            commodityRepository.setName(string3);
            ContentValues contentValues = new ContentValues();
            // Changed records are written to the table of their market. Markets other than China,
            // US and Hong Kong use the column "typeId" instead of "type".
            if (SystemUtils.isChinaMarket(string)) {
                contentValues.put("type", securityType.ordinal());
                contentValues.put("name", string3);
                CommodityRepository.updateCnCommodities(contentValues, string4);
            } else if (SystemUtils.isUsMarket(string)) {
                contentValues.put("type", securityType.ordinal());
                contentValues.put("name", string3);
                CommodityRepository.updateUsCommodities(contentValues, string4);
            } else if (SystemUtils.isHongKongMarket(string)) {
                contentValues.put("type", securityType.ordinal());
                contentValues.put("name", string3);
                CommodityRepository.updateHkCommodities(contentValues, string4);
            } else {
                contentValues.put("typeId", securityType.ordinal());
                contentValues.put("name", string3);
                CommodityRepository.updateCommodityRows(contentValues, string4);
            }
            return commodityRepository;
        }
        // A record not in the factory is created with zeros for the remaining fields. China, US
        // and Hong Kong inserts are wrapped in their own begin/end batch calls; other markets are
        // inserted directly.
        CommodityRepository commodityRepository = new CommodityRepository(0, string2, securityType, string, string3, Integer.valueOf(0), Integer.valueOf(0));
        if (SystemUtils.isChinaMarket(string)) {
            CommodityRepository.beginCnBatch();
            CommodityRepository.insertCnCommodity(commodityRepository);
            CommodityRepository.endCnBatch();
        } else if (SystemUtils.isUsMarket(string)) {
            CommodityRepository.beginUsBatch();
            CommodityRepository.insertUsCommodity(commodityRepository);
            CommodityRepository.endUsBatch();
        } else if (SystemUtils.isHongKongMarket(string)) {
            CommodityRepository.beginHkBatch();
            CommodityRepository.insertHkCommodity(commodityRepository);
            CommodityRepository.endHkBatch();
        } else {
            CommodityRepository.insertCommodity(commodityRepository);
        }
        return commodityRepository;
    }

    /**
     * Starts a commodity batch; callers pair it with closeStore.
     */
    public static void openStore() {
        CommodityRepository.beginCommodityBatch();
    }

    public static void closeStore() {
        CommodityRepository.endCommodityBatch();
    }

    public static void setUpdateListener(ItemUpdateListener itemUpdateListener) {
        RealtimeQuoteCache.handlers[0] = itemUpdateListener;
    }

    public static void setUpdateListenerAt(ItemUpdateListener itemUpdateListener, int n) {
        RealtimeQuoteCache.handlers[n] = itemUpdateListener;
    }

    public static void setFilteredListener(ItemUpdateListener itemUpdateListener) {
        RealtimeQuoteCache.itemUpdateListener = itemUpdateListener;
    }

    public static void setListListener(ListListener listListener) {
        RealtimeQuoteCache.listCallbacks[0] = listListener;
    }

    /**
     * Calls each non-null handler slot; the filtered listener is not included.
     */
    private static void notifyListeners(PortfolioEntry portfolioEntry) {
        for (ItemUpdateListener itemUpdateListener : handlers) {
            if (itemUpdateListener == null) continue;
            itemUpdateListener.onItemUpdated(portfolioEntry);
        }
    }

    /**
     * After the handler slots, the filtered listener hears only selected message kinds. In Lpcb
     * mode that is bRT with upperBound 3; otherwise it is RT with upperBound 10, 11 or 12.
     */
    private static void dispatchUpdate(PortfolioEntry portfolioEntry, PacketHeader lastPacket) {
        for (ItemUpdateListener itemUpdateListener : handlers) {
            if (itemUpdateListener == null) continue;
            itemUpdateListener.onItemUpdated(portfolioEntry);
        }
        if (itemUpdateListener != null) {
            if (Quadetec.isLpcbSource() && lastPacket.lowerBound.intValue() == MessageType.bRT.ordinal() && lastPacket.upperBound.intValue() == 3) {
                itemUpdateListener.onItemUpdated(portfolioEntry);
            } else if (!Quadetec.isLpcbSource() && lastPacket.lowerBound.intValue() == MessageType.RT.ordinal() && (lastPacket.upperBound.intValue() == 10 || lastPacket.upperBound.intValue() == 11 || lastPacket.upperBound.intValue() == 12)) {
                itemUpdateListener.onItemUpdated(portfolioEntry);
            }
        }
    }

    private static void notifyListListeners(List<PortfolioEntry> list) {
        for (ListListener listListener : listCallbacks) {
            if (listListener == null) continue;
            listListener.onItemsChanged(list);
        }
    }

    // Variable-length index: 8 bits below 256, 10 bits below 1280, else 13 bits (clamped).
    private static void writeIndex(BitWriter bitWriter, int n) {
        // Total lengths are 9, 12 or 15 bits, with prefixes 0, 10 and 11. For example, 300 is
        // written as prefix 10 plus 44 in 10 bits.
        if (n <= 255) {
            bitWriter.writeBits(1, 0);
            bitWriter.writeBits(8, n);
        } else if (n <= 1279) {
            bitWriter.writeBits(2, 2);
            bitWriter.writeBits(10, n - 256);
        } else {
            int n2;
            // For example, 1300 becomes 20 under prefix 11, while 10000 becomes 8720, which is
            // over the 13-bit maximum and is stored as 8191.
            n = n2 = n - 1280;
            if (n2 > 8191) {
                n = 8191;
            }
            bitWriter.writeBits(2, 3);
            bitWriter.writeBits(13, n);
        }
    }

    /**
     * Stores the array with defaultSubscription in callback slot n, replacing the previous
     * contract array, then requests a quote for each non-null entry.
     */
    public static void subscribeItems(PortfolioEntry[] portfolioEntryArray, int n) {
        storeSubscription(portfolioEntryArray, defaultSubscription, n);
        for (int i = 0; i < portfolioEntryArray.length; ++i) {
            PortfolioEntry portfolioEntry = portfolioEntryArray[i];
            if (portfolioEntry == null) continue;
            RealtimeQuoteCache.sendQuoteRequest(portfolioEntry);
        }
    }

    /**
     * Swaps the first two colon-separated parts: "a:b" becomes "b:a", "a:b:c" also becomes "b:a",
     * and a string with no colon gives null.
     */
    public static String reverseKey(String string) {
        String[] stringArray = string.split(":");
        if (stringArray != null) {
            if (stringArray.length > 1) {
                return stringArray[1] + ":" + stringArray[0];
            }
            return null;
        }
        return null;
    }

    public static void subscribeItem(PortfolioEntry portfolioEntry) {
        RealtimeQuoteCache.subscribeItems(new PortfolioEntry[]{portfolioEntry}, 0);
    }

    public static void subscribeItem(PortfolioEntry portfolioEntry, int n) {
        RealtimeQuoteCache.subscribeItems(new PortfolioEntry[]{portfolioEntry}, n);
    }

    public static void clearAllSubscriptions() {
        clearSubscriptions();
    }

    /**
     * Unregistered entries are skipped. Outside Lpcb mode one request is sent per reset. In Lpcb
     * mode the revision must also have changed, and the tag "A" and the revision travel with it;
     * for example, revision 0 after a reset is sent and lastIndex becomes 0.
     */
    private static void sendQuoteRequest(PortfolioEntry portfolioEntry) {
        if (portfolioEntry == null) {
            return;
        }
        if (!portfolioEntry.isRegistered()) {
            return;
        }
        RealtimeQuoteCache realtimeQuoteCache = portfolioEntry.realtime;
        if (!Quadetec.isLpcbSource() && !realtimeQuoteCache.quoteRequested) {
            realtimeQuoteCache.quoteRequested = true;
            PacketSender.sendPacket(quoteRequest, new Object[]{portfolioEntry});
        } else if (Quadetec.isLpcbSource() && !realtimeQuoteCache.quoteRequested && realtimeQuoteCache.cacheRevision != realtimeQuoteCache.lastIndex) {
            realtimeQuoteCache.quoteRequested = true;
            realtimeQuoteCache.lastIndex = realtimeQuoteCache.cacheRevision;
            PacketSender.sendPacket(quoteRequest, new Object[]{portfolioEntry, "A", Integer.valueOf(realtimeQuoteCache.cacheRevision)});
        }
    }

    /**
     * Mirrors sendQuoteRequest for futures, using the active flag, the futureRevision pair and the
     * tag "B".
     */
    private static void sendFutureRequest(PortfolioEntry portfolioEntry) {
        if (portfolioEntry == null) {
            return;
        }
        if (!portfolioEntry.isRegistered()) {
            return;
        }
        RealtimeQuoteCache realtimeQuoteCache = portfolioEntry.realtime;
        if (!Quadetec.isLpcbSource() && !realtimeQuoteCache.active) {
            realtimeQuoteCache.active = true;
            PacketSender.sendPacket(futureRequest, new Object[]{portfolioEntry});
        } else if (Quadetec.isLpcbSource() && !realtimeQuoteCache.active && realtimeQuoteCache.futureRevision != realtimeQuoteCache.lastFutureRevision) {
            realtimeQuoteCache.active = true;
            realtimeQuoteCache.lastFutureRevision = realtimeQuoteCache.futureRevision;
            PacketSender.sendPacket(futureRequest, new Object[]{portfolioEntry, "B", Integer.valueOf(realtimeQuoteCache.futureRevision)});
        }
    }

    public static void storeSubscription(PortfolioEntry[] portfolioEntryArray, QuoteListener quoteListener) {
        storeSubscription(portfolioEntryArray, quoteListener, 0);
    }

    /**
     * Replaces the whole contract array and puts the listener in slot n; an n of 0 is what the
     * two-argument overload passes.
     */
    public static void storeSubscription(PortfolioEntry[] portfolioEntryArray, QuoteListener quoteListener, int n) {
        contracts = portfolioEntryArray;
        quoteCallbacks[n] = quoteListener;
    }

    /**
     * Empties the contract array and nulls every callback slot.
     */
    public static void clearSubscriptions() {
        int i = 0;
        contracts = new PortfolioEntry[0];
        for (; i < quoteCallbacks.length; i++) {
            quoteCallbacks[i] = null;
        }
    }

    /**
     * Only slot 0 is used for the selected entry and its listener.
     */
    public static void setSelectedSubscription(PortfolioEntry portfolioEntry, QuoteListener quoteListener) {
        selectedEntries[0] = portfolioEntry;
        callbackArray[0] = quoteListener;
    }

    public static void clearSelectedSubscription() {
        selectedEntries[0] = null;
        callbackArray[0] = null;
    }

    /**
     * Sends nothing for a null, unregistered or empty-data entry, once initialized is set, or when
     * the entry's exchange differs from the default item. Recording lastSecurityClosed lets
     * stopTickQuery tell that a tick query is open.
     */
    public static void startTickQuery(PortfolioEntry item) {
        if (item == null || !item.isRegistered() || item.realtime.getDataState() == 0 || initialized || !PortfolioManager.getDefaultItem().equals(item.getExchange())) {
            return;
        }
        lastSecurityClosed = item;
        RealtimeQuoteCache.sendTickRequest(item);
    }

    /**
     * Marks the entry as the bid/ask target and requests only if it is not already the last one
     * requested. Calling getDisplayName requires a non-null argument, as does isRegistered.
     */
    public static void startBidAskQuery(PortfolioEntry portfolioEntry) {
        if (!portfolioEntry.isRegistered()) {
            return;
        }
        firstRecord = portfolioEntry;
        if (lastSecurityUpdated != firstRecord) {
            RealtimeQuoteCache.sendBidAskRequest(portfolioEntry);
        }
        Log.d("stopBidAskQuery", "startBidAskQuery  item = " + portfolioEntry.getDisplayName());
    }

    /**
     * Acts only when a query is open. In Lpcb mode it sends the entry's index with 0 to switch it
     * off; otherwise it sends no arguments. Clearing both markers lets the next start send again.
     */
    public static void stopBidAskQuery(PortfolioEntry portfolioEntry) {
        if (firstRecord != null) {
            firstRecord = null;
            lastSecurityUpdated = null;
            PacketSender.sendPacketDefault(discreteEncoder, Quadetec.isLpcbSource() ? new Object[]{portfolioEntry.getPortfolioIndex(), 0} : null);
            Log.d("stopBidAskQuery", "stopBidAskQuery");
        }
    }

    /**
     * Sends the stop with no arguments whenever a target is set.
     */
    public static void stopAllBidAskQuery() {
        if (firstRecord != null) {
            firstRecord = null;
            PacketSender.sendPacketDefault(discreteEncoder, null);
            Log.d("stopBidAskQuery", "stopBidAskQuery");
        }
    }

    /**
     * In Lpcb mode it sends the index with 1, only once per target and only when the data state is
     * nonzero, recording the target to block repeats. Other sources send the index on every call.
     */
    private static void sendBidAskRequest(PortfolioEntry portfolioEntry) {
        if (Quadetec.isLpcbSource()) {
            if (!(lastSecurityUpdated == firstRecord || portfolioEntry.realtime.getDataState() == 0)) {
                lastSecurityUpdated = firstRecord;
                PacketSender.sendPacketDefault(discreteEncoder, new Object[]{portfolioEntry.getPortfolioIndex(), 1});
            }
        } else {
            PacketSender.sendPacketDefault(discreteEncoder, new Object[]{portfolioEntry.getPortfolioIndex()});
        }
    }

    /**
     * Only Lpcb sources get a tick request; 1 turns it on, and stopTickQuery sends 0 for the same
     * index.
     */
    private static void sendTickRequest(PortfolioEntry item) {
        if (Quadetec.isLpcbSource()) {
            PacketSender.sendPacketDefault(focusEncoder, new Object[]{item.getPortfolioIndex(), 1});
        }
    }

    public static void stopTickQuery(PortfolioEntry portfolioEntry) {
        if (lastSecurityClosed != null) {
            lastSecurityClosed = null;
            if (Quadetec.isLpcbSource()) {
                PacketSender.sendPacketDefault(focusEncoder, new Object[]{portfolioEntry.getPortfolioIndex(), 0});
            }
        }
    }

    /**
     * The item must be non-null; the snapshot request goes through the item's own cache instance.
     */
    public static void setFocusedItem(PortfolioEntry item) {
        RealtimeQuoteCache.currentQuote = item;
        item.realtime.refreshCurrentItem();
    }

    public static void setQuoteMode(int n) {
        PacketSender.sendPacket(RealtimeQuoteCache.dateQueryEncoder, new Object[]{Integer.valueOf(n)});
    }

    /**
     * Does nothing in Lpcb mode. Otherwise it makes the item the sole subscription in slot 0, and
     * the product query is sent only for a nonzero portfolio index.
     */
    public static void setPrimaryItem(PortfolioEntry item) {
        if (Quadetec.isLpcbSource()) {
            return;
        }
        RealtimeQuoteCache.focusedSecurity = item;
        RealtimeQuoteCache.storeSubscription(new PortfolioEntry[]{item}, RealtimeQuoteCache.securityCallback, 0);
        if (item.getPortfolioIndex().intValue() != 0) {
            PacketSender.sendPacket(productQueryEncoder, new Object[]{item});
        }
    }

    /**
     * Sends a snapshot query only while this instance belongs to the registered current item.
     */
    private void refreshCurrentItem() {
        PortfolioEntry item = currentQuote;
        if (item != null && item.realtime == this && item.isRegistered()) {
            PacketSender.sendPacket(RealtimeQuoteCache.snapshotQueryEncoder, new Object[]{item});
        }
    }

    /**
     * Same guard as refreshCurrentItem, applied to the focused security with the product query
     * encoder.
     */
    private void refreshPrimaryItem() {
        PortfolioEntry item = RealtimeQuoteCache.focusedSecurity;
        if (item != null && item.realtime == this && item.isRegistered()) {
            PacketSender.sendPacket(RealtimeQuoteCache.productQueryEncoder, new Object[]{item});
        }
    }

    /**
     * The request code is n + 8, minus one when n is 9 or more: 3 gives 11 and 10 gives 17. A null
     * list sends nothing. Each call starts a new thread, so the caller does not wait on the send.
     */
    public static void sendAlertsAsync(int n, List<String> list) {
        int n2 = n + 8;
        if (n >= 9) {
            --n2;
        }
        if (list != null) {
            Object[] objectArray = new Object[]{n2, list.toArray(new String[list.size()])};
            new Thread(() -> RealtimeQuoteCache.dispatchAlerts(objectArray)).start();
        }
    }

    private static void dispatchAlerts(Object[] objectArray) {
        PacketSender.sendPacket(RealtimeQuoteCache.roomQueryEncoder, objectArray);
    }

    /**
     * Returns the live list, which stays null until setIndexList is first called.
     */
    public List<Integer> getIndexList() {
        return this.integerList;
    }

    /**
     * Copies the given contents, reusing the existing list so references held by callers stay
     * current.
     */
    public void setIndexList(List<Integer> list) {
        if (this.integerList == null) {
            this.integerList = new ArrayList<Integer>(list);
        } else {
            this.integerList.clear();
            this.integerList.addAll(list);
        }
    }

    public void setHalted(boolean bl) {
        this.halted = bl;
    }

    /**
     * Returns every quote, flag and request counter to its initial value. maxValue becomes n, and
     * the static handlerIndex is only ever raised, so it keeps the largest n seen.
     */
    private void resetState(int n) {
        this.maxValue = (short) n;
        if (handlerIndex < n) {
            handlerIndex = n;
        }
        if (this.bestPrices != null) {
            for (int i = 0; i < this.bestPrices.length; ++i) {
                this.bestPrices[i] = 0;
            }
        }
        this.counter = 0;
        this.decimals = 0;
        this.tickCount = 0;
        this.tradeStatus = 0;
        this.quoteRequested = false;
        this.active = false;
        this.snapshotRequested = false;
        this.detailRequested = false;
        this.hasIndex = false;
        this.cacheRevision = 0;
        this.lastIndex = -1;
        this.futureRevision = 0;
        this.lastFutureRevision = -1;
        this.requestedCount = 0;
        this.truncated = false;
        this.receivedCount = 0;
        this.marketState = 0;
        this.dailyStatusCode = 0;
        this.isNewHigh = 0;
        this.bit0Flag = 0;
        this.auctionStatus = 0;
        this.bit4Flag = 0;
        this.bit3Flag = 0;
        this.bit1Flag = 0;
        this.sourceName = "";
        this.flagHigh = 0;
        this.flagMid = 0;
        this.lastPrice = 0.0f;
        this.openPrice = 0.0f;
        this.highPrice = 0.0f;
        this.lowPrice = 0.0f;
        this.closePrice = 0.0f;
        this.auxPriceA = 0.0f;
        this.askPrice = 0.0f;
        this.bidPrice = 0.0f;
        this.askPrice2 = 0.0f;
        this.dealCount = 0L;
        this.dealVolume = 0L;
        this.openInterest = 0L;
        this.openInterest2 = 0L;
        this.indexValue2 = 0.0f;
        this.indexChange2 = 0.0f;
        this.turnover2 = 0.0;
        this.auctionTurnover = 0.0;
        this.sessionState = null;
        this.data = null;
        this.pendingQuotes.clear();
        this.halted = false;
        this.dirty = false;
        if (this.integerList != null) {
            this.integerList.clear();
        }
        this.turnover = 0.0;
        this.volumeTotal = 0.0;
        this.innerPlatValue = 0.0;
        this.openInterestAmount = 0.0;
        this.netAssetValue = 0.0;
        this.settlePrice = 0.0f;
        this.prevSettle = 0.0f;
        this.preOpenInterest = 0.0f;
        this.preSettleAmount = 0.0f;
        this.dayVolumeCum = 0.0f;
        // Clearing the static initialized flag lets startTickQuery send again.
        initialized = false;
        if (listeners == this.pendingQuotes) {
            listeners = null;
        }
    }

    /**
     * Clears only request bookkeeping and pending quotes, leaving prices and flags intact. Later
     * sendQuoteRequest and sendFutureRequest calls then pass their guards again.
     */
    public void clearTransientState() {
        this.decimals = 0;
        this.quoteRequested = false;
        this.active = false;
        this.cacheRevision = 0;
        this.lastIndex = -1;
        this.futureRevision = 0;
        this.lastFutureRevision = -1;
        this.requestedCount = 0;
        this.truncated = false;
        this.receivedCount = 0;
        this.pendingQuotes.clear();
        this.snapshotRequested = false;
        this.detailRequested = false;
        this.hasIndex = false;
        if (listeners == this.pendingQuotes) {
            listeners = null;
        }
    }
}
