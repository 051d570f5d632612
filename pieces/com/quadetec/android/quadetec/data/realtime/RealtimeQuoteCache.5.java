/*
 * Holds per-entry realtime quote state and decodes the bit-packed server packets that fill it. The
 * OHLC, future and status handlers build a PriceBitReader at the packet's byte offset, look up the
 * PortfolioEntry named by packetHeader.mode, and write into that entry's realtime cache; the
 * warrant handler looks entries up by symbol instead. Depth, DepthParser and QuoteBook keep
 * order-book levels in reusable arrays whose valid length is a separate count, returned as list
 * views. BidAskQuerier and FocusRequester write command packets after a five-byte header, and the
 * static helpers unpack the packed time integer used by tick lists.
 */
package com.quadetec.android.quadetec.data.realtime;

import android.database.Cursor;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.BitWriter;
import com.quadetec.android.quadetec.data.util.MessageType;
import com.quadetec.android.quadetec.data.util.PacketData;
import com.quadetec.android.quadetec.data.util.PacketHeader;
import com.quadetec.android.quadetec.data.util.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SecurityType;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Each PortfolioEntry holds one instance in its realtime field, and the handlers below update that
 * instance. The static fields are shared by every instance.
 */
public class RealtimeQuoteCache {

    /**
     * recordLevel only writes when this entry's realtime cache is the instance being called.
     */
    private static PortfolioEntry currentEntry;
    /**
     * Package-visible so handlers can reach it. WarrantHandler calls it once per packet, passing
     * null as the item.
     */
    static ChangeListener changeListener;
    private static CallbackRegistry.Callback auxiliaryHandler;
    private static PortfolioEntry[] trackedEntries = new PortfolioEntry[0];
    private static QuoteListener[] quoteListeners = new QuoteListener[1];
    /**
     * Stays Integer.MIN_VALUE until loadNotifySettings reads a row. Because it is static, the last
     * row read by any instance overwrites it.
     */
    private static int notifySettingValue = Integer.MIN_VALUE;
    private static CallbackRegistry.Callback secondaryHandler;
    private short baseLevel;
    private short level;
    private boolean active;
    private boolean focused;
    private byte flagsByte;
    private Object typeData;
    private boolean pending;
    private boolean dirty;
    private boolean selected;
    short sessionIndex;
    long updateTime;
    /**
     * Built for every instance at construction, using the application context from Quadetec, and
     * read by loadNotifySettings.
     */
    WiselyNotifyDb wiselyNotifyDb = new WiselyNotifyDb(Quadetec.getAppContext(),
            "db_UpdateWiselyNotifySettingValueTable");
    PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.getAppContext(),
            "db_PaintAnlysisTable");
    /**
     * Five slots that start at zero and are filled by recordLevel.
     */
    private final short[] recentLevels = new short[5];

    /**
     * One underlying contract inside an OptionChain. WarrantHandler fills in security, label and
     * amount.
     */
    public static class Contract {
        private CommodityRepository security;
        private String label;
        private float amount;

        public CommodityRepository getSecurity() {
            return security;
        }

        public float getAmount() {
            return this.amount;
        }


    }


    /**
     * Decodes open, high, low, close and deal count for one entry.
     */
    private static class OhlcQuoteHandler implements CallbackRegistry.Callback {


        @Override
        public void onResult(PacketHeader packetHeader) {
            // The packet's mode field carries the entry id, and an unknown id drops the packet.
            PortfolioEntry entry = findById(packetHeader.mode);

            if (entry == null) {
                return;
            }
            RealtimeQuoteCache cache = entry.realtime;

            // The four prices are decoded relative to lastPrice, so without a reference price the
            // packet is ignored.
            if (cache.lastPrice == 0) {
                return;
            }

            // offset counts bytes, but the reader starts at a bit position, so it is multiplied by
            // 8.
            PriceBitReader reader = new PriceBitReader(packetHeader.bytes, packetHeader.offset * 8);
            cache.openPrice = reader.readPriceDelta(cache.lastPrice);
            cache.highPrice = reader.readPriceDelta(cache.lastPrice);
            cache.lowPrice = reader.readPriceDelta(cache.lastPrice);
            cache.closePrice = reader.readPriceDelta(cache.lastPrice);
            // The decimal is truncated toward zero when it is cast to long.
            cache.dealCount = (long) reader.readDecimal();

            // Fields are always updated; listeners hear about it only when limit is 0.
            if (packetHeader.limit == 0) {
                notifyListeners(entry);
            }

        }


    }

    /**
     * Like OhlcQuoteHandler, but it stores prices in the entry's FutureData and passes packets for
     * unknown ids to fallbackHandler.
     */
    private static class FutureQuoteHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader packetHeader) {

            PortfolioEntry entry = RealtimeQuoteCache.findById(packetHeader.mode);

            if (entry == null) {
                // The packet goes to fallbackHandler only when no entry matches, and it is dropped
                // silently when no fallback is set.
                if (fallbackHandler != null) {
                    fallbackHandler.onResult(packetHeader);
                }

                return;
            }
            RealtimeQuoteCache cache = entry.realtime;

            if (cache.lastPrice == 0) {
                return;
            }

            // The cast on the next line needs setSecurityType to leave a FutureData in typeData;
            // any other type throws ClassCastException.
            cache.setSecurityType(SecurityType.Future);

            FutureData data = (FutureData) cache.typeData;
            PriceBitReader reader = new PriceBitReader(packetHeader.bytes, packetHeader.offset * 8);
            data.open = reader.readPriceDelta(cache.lastPrice);
            data.high = reader.readPriceDelta(cache.lastPrice);
            data.low = reader.readPriceDelta(cache.lastPrice);
            // Unlike open, high and low, close is read as a plain decimal rather than relative to
            // lastPrice.
            data.close = reader.readDecimal();

            if (packetHeader.limit == 0) {
                notifyListeners(entry);
            }
        }

    } // end FutureQuoteHandler class

    /**
     * Reads a single status byte into isNewHigh. There is no lastPrice check because no price is
     * decoded.
     */
    private static class StatusHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(PacketHeader packetHeader) {
            PortfolioEntry entry = RealtimeQuoteCache
                    .findById(packetHeader.mode);

            if (entry == null)
                return;

            RealtimeQuoteCache cache = entry.realtime;
            PriceBitReader reader = new PriceBitReader(packetHeader.bytes,
                    packetHeader.offset * 8);

            // The eight bits are stored as a signed byte, so values above 127 become negative.
            cache.isNewHigh = (byte) reader.readBits(8);

            if (packetHeader.limit == 0) {
                notifyListeners(entry);
            }

        }

    }

    /**
     * Builds one Quote per row of the notify-setting table, using columns 0–4, while column 5 goes
     * into the static notifySettingValue. An empty cursor fails moveToFirst and is already after
     * last, so the list comes back empty and notifySettingValue is unchanged. A null db or cursor
     * also gives an empty list.
     */
    private List<Quote> loadNotifySettings() {
        List<Quote> list = new ArrayList<>();
        if (wiselyNotifyDb != null) {
            Cursor cursor = wiselyNotifyDb.queryTable("UpdateWiselyNotifySettingValueTable");
            if (cursor != null) {
                cursor.moveToFirst();
                // Each pass overwrites notifySettingValue, so after the loop it holds the value
                // from the final row.
                while (!cursor.isAfterLast()) {
                    Quote quote = new Quote();
                    String symbol = cursor.getString(0);
                    double bid = cursor.getDouble(1);
                    double ask = cursor.getDouble(2);
                    int bidSize = cursor.getInt(3);
                    int askSize = cursor.getInt(4);
                    notifySettingValue = cursor.getInt(5);
                    quote.setValues(symbol, bid, ask, bidSize, askSize);
                    list.add(quote);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return list;
    }

    // Stores the current level in the first slot that holds a lower one.
    private void recordLevel() {
        // Example: recentLevels {5,3,0,0,0} with level 4 skips index 0 (5 is not below 4) and
        // stores 4 at index 1, giving {5,4,0,0,0}. If no slot is lower, nothing is stored.
        PortfolioEntry entry = currentEntry;
        if (entry != null && entry.realtime == this) {
            // slot runs 2..6 only to give index 0..4, which covers all five entries of
            // recentLevels.
            for (int slot = 2; slot <= 6; slot++) {
                int index = slot - 2;
                if (recentLevels[index] < level) {
                    recentLevels[index] = level;
                    return;
                }
            }
        }
    }

    /**
     * Removes every tick whose time, in hundredths, is later than the given packed time. It locks
     * the list so other code synchronized on the same list sees a consistent result.
     */
    private static void removeTicksAfter(List<TickRecord> list, int time) {
        synchronized (list) {
            int index = 0;
            while (index < list.size()) {
                // index > 0 keeps the first tick whatever its time, and null entries are never
                // removed.
                if (list.get(index) != null && list.get(index).getTime() > toHundredths(time) && index > 0) {
                    Log.d("NewTick", "remove Time = " + ((0x7f000000 & time) >> 24) + ":" + ((0xff0000 & time) >> 16));
                    list.remove(index);
                    // Skips the increment because remove shifts the next element into the current
                    // index.
                    continue;
                }
                index++;
            }
        }
    }

    /**
     * Uses only the hour and minute bytes, with bit 31 masked off, and applies no past-midnight
     * offset. Example: 0x090F0000 gives 9*60+15 = 555.
     */
    public static int toMinutes(int time) {
        return ((0x7f000000 & time) >> 24) * 60 + ((time & 0xff0000) >> 16);
    }

    // The packed time holds hour, minute, second and hundredths in its bytes;
    // bit 31 marks a time past midnight.
    public static int toHundredths(int time) {
        // Example: 0x091E0F07 unpacks to 9, 30, 15, 7 and gives (9*3600+30*60+15)*100+7 = 3421507.
        int hour = (0x7f000000 & time) >> 24;
        int minute = (0xff0000 & time) >> 16;
        int second = (0xff00 & time) >> 8;
        int hundredths = time & 0xff;
        // The masked value is either 0 or Integer.MIN_VALUE, and the arithmetic shift gives 0 or
        // -1. Only the zero test matters, so the sign is harmless.
        if ((0x80000000 & time) >> 31 == 0) {
            return (hour * 60 * 60 + minute * 60 + second) * 100 + hundredths;
        }
        // With bit 31 set, the same 9:30:15.07 counts as hour 33, giving 12061507, so such times
        // sort after the same day's times.
        hour += 24;
        return (hour * 60 * 60 + minute * 60 + second) * 100 + hundredths;
    }

    /**
     * Compares the raw int, so any time with bit 31 set is negative and reported invalid.
     */
    public static boolean isTimeValid(int time) {
        return time >= 16843007;
    }

    public static class EtfData {
        private float value;
    }

    /**
     * Prices for an entry whose type is Future, written by FutureQuoteHandler.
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
     * Warrant details for an entry, filled by WarrantHandler. entries is sized for one contract,
     * and count tells how many are valid.
     */
    public static class OptionChain {
        public enum OptionType {
            CALL, PUT
        }

        private float premium;
        private short multiplier;
        private short lotSize;
        private OptionType optionType;
        private float rate;

        private byte count;
        private Contract[] entries;


        {
            // Runs for every instance, so entries[0] is never null and WarrantHandler can write
            // into it directly.
            entries = new Contract[1];
            entries[0] = new Contract();
        }

        public float getPremium() {
            return premium;
        }

        public int getMultiplier() {
            return multiplier;
        }

        /**
         * Returns a fixed-size view backed by the entries array, limited to the first count items.
         * With count still 0, the list is empty.
         */
        public List<Contract> getEntries() {
            if (entries.length == count) {
                return Arrays.asList(entries);
            } else {
                return Arrays.asList(entries).subList(0, count);
            }
        }

    }

    public static class IndexData {
        private long totalVolume;
        private long buyVolume;
        private long sellVolume;
        private float change;
        private float changePct;
        private float amplitude;
        private short upCount;
        private short downCount;
        private short flatCount;
        private double askPrice;
        private double avgValue;

        public long getTotalVolume() {
            return totalVolume;
        }

        public long getBuyVolume() {
            return buyVolume;
        }

        public long getSellVolume() {
            return sellVolume;
        }

        public float getChange() {
            return change;
        }

        public float getChangePct() {
            return changePct;
        }

        public float getAmplitude() {
            return amplitude;
        }

        public int getUpCount() {
            return upCount;
        }

        public int getDownCount() {
            return downCount;
        }

        public int getFlatCount() {
            return flatCount;
        }
    }

    /**
     * Reads a 16-bit record count, then per record a key, an underlying key, premium, a 16-bit lot
     * size, amount, an 8-bit option type and a rate. It updates the OptionChain of every record
     * whose key maps to a cached entry.
     */
    private static class WarrantHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader args) {
            PriceBitReader bb = new PriceBitReader(args.bytes, args.offset * 8);
            // Read as 16 bits, so a packet can carry up to 65535 records.
            int count = bb.readBits(16);

            for (int i = 0; i < count; ++i) {
                // reverseKey maps the wire string to the key used in
                // PortfolioManager.cacheBySymbol, and a null result skips to the next record.
                String key = reverseKey(bb.readUtf8String());

                if (key == null) {
                    continue;
                }

                PortfolioEntry pitem = PortfolioManager.cacheBySymbol.get(key);

                // The record's six remaining fields are still read and thrown away so the reader
                // stays aligned with the next record.
                if (pitem == null) {
                    bb.readUtf8String();
                    bb.readFloat();
                    bb.readBits(16);
                    bb.readFloat();
                    bb.readBits(8);
                    bb.readFloat();
                    continue;
                }

                RealtimeQuoteCache cache = pitem.realtime;
                cache.setSecurityType(SecurityType.Warrant);

                OptionChain optionChain = (OptionChain) cache.typeData;
                Contract contract = optionChain.entries[0];
                // Only one contract per warrant is kept, so getEntries returns just entries[0].
                optionChain.count = 1;
                key = reverseKey(bb.readUtf8String());

                if (key == null) {
                    continue;
                }

                // label keeps the key string even if findBySymbol finds no stock.
                contract.security = CommodityRepository.StockInfoFactory.findBySymbol(key);
                contract.label = key;
                optionChain.premium = bb.readFloat();
                optionChain.lotSize = (short) bb.readBits(16);
                contract.amount = bb.readFloat();

                int ot = bb.readBits(8);

                // 1 maps to CALL and 2 to PUT, and 0 leaves optionType unchanged. Any other value
                // shows the server_error string but still reads the rate.
                if (0 < ot && ot < 3) {
                    optionChain.optionType = OptionChain.OptionType.values()[ot - 1];
                } else if (ot != 0) {
                    Quadetec.showStringRes(AppResources.StringRes.server_error);
                }

                optionChain.rate = bb.readFloat();

            }

            // One notification for the whole batch; the null item means no single entry is named.
            if (changeListener != null) {
                changeListener.onItemChanged(null);
            }

        }

    }

    /**
     * Represents an instantaneous order book snapshot.
     */
    public static class BookState {
        private float bidPrice;
        private float askPrice;
        private float bidVolume;
        private float askVolume;

        public float getBidPrice() {
            return bidPrice;
        }

        public float getAskPrice() {
            return askPrice;
        }

    }

    /**
     * One bid/ask price and volume pair at a single book depth, filled by DepthParser and
     * QuoteBook.
     */
    public static class BidAskSnapshot {
        private float bid;
        private float bidVolume;
        private float ask;
        private float askVolume;

        public float getBid() {
            return bid;
        }

        public float getBidVolume() {
            return bidVolume;
        }

        public float getAsk() {
            return ask;
        }

        public float getAskVolume() {
            return askVolume;
        }
    }

    /**
     * Holds the bid and ask depth levels.
     */
    public static class Depth {

        /**
         * One side of the order book, whose DepthLevel objects are reused across packets.
         */
        private static class DepthSide {
            /*
             * Length of the 'levels' array can be zero.
			 * It is never null and synchronization is not necessary.
			 */
            private DepthLevel[] levels = {};
            /*
             * There may be uninitialized items in complements,
			 * however count can be used to indicate the number of initialized items.
			 */
            private byte count;

            /**
             * Returns a view backed by levels, so the next parse shows through lists returned
             * earlier.
             */
            private List<DepthLevel> getLevels() {
                if (levels.length == count) {
                    return Arrays.asList(levels);
                } else {
                    return Arrays.asList(levels).subList(0, count);
                }

            }

            /*
             * Resize the parsing bufferes to the specified capacity.
             */
            private void resize(int capacity) {
                // Resize the parsing array as needed.
                if (levels.length < capacity) {
                    // The array is replaced only when it is too small, and then with all new
                    // objects. When it is large enough, the existing objects are reused and only
                    // count changes.
                    DepthLevel[] tmp = new DepthLevel[capacity];
                    for (int j = 0; j < capacity; ++j) {
                        tmp[j] = new DepthLevel();
                    }

                    levels = tmp;
                }

                // Sets the visible length to exactly the number of levels about to be parsed.
                count = (byte) capacity;
            }

            /*
             * Read and parse order book data from the specified buffer.
             */
            private void readLevels(PriceBitReader pb) {
                // There are two wire layouts. The LPCB source sends an 8-bit count, a broker id as
                // text, a 16-bit code and a double price; the other source sends a 3-bit count, a
                // 16-bit broker id, a 16-bit code and a decimal price.
                if (Quadetec.isLpcbSource()) {
                    int count = pb.readBits(8);
                    // Returning before resize leaves count and levels from the previous packet
                    // visible.
                    if (count == 0) {
                        return;
                    }

                    // Resize the parsing array as needed.
                    resize(count);

                    for (int j = 0; j < count; ++j) {
                        DepthLevel dl = levels[j];


                        String str = pb.readUtf8String();
                        // Only an all-digit string is parsed into brokerId; otherwise the level
                        // keeps the brokerId from an earlier parse.
                        boolean digit = true;
                        for (int i = 0; i < str.length(); i++) {
                            if (!Character.isDigit(str.charAt(i))) {
                                digit = false;
                            }
                        }
                        if (digit) {
                            dl.brokerId = Short.parseShort(str);
                        }
                        dl.code = (short) pb.readBits(16);
                        dl.price = (float) pb.readDouble();

                    }
                } else {
                    // Three bits allow at most 7 levels per side.
                    int count = pb.readBits(3);
                    // Zero-size is not accounted for by the parser behavior.
                    if (count == 0) {
                        return;
                    }
                    // Resize the parsing array as needed.
                    resize(count);

                    for (int j = 0; j < count; ++j) {
                        DepthLevel dl = levels[j];

                        dl.brokerId = (short) pb.readBits(16);
                        dl.code = (short) pb.readBits(16);
                        dl.price = pb.readDecimal();
                    }
                }
            }
        }

        private float bidPrice;
        private float askPrice;
        private final DepthSide bids = new DepthSide();
        private final DepthSide asks = new DepthSide();

        public float getBidPrice() {
            return bidPrice;
        }

        public float getAskPrice() {
            return askPrice;
        }

        public List<DepthLevel> getBids() {
            return bids.getLevels();
        }

        public List<DepthLevel> getAsks() {
            return asks.getLevels();
        }

        // Non-thread-safe
        private void readDepth(PacketHeader packetHeader, float reference) {
            // Prices are read relative to reference, so a zero reference skips the packet.
            if (reference == 0) {
                return;
            }

            PriceBitReader reader = new PriceBitReader(packetHeader.bytes,
                    packetHeader.offset * 8);


            // In some cases, the server indicates that somthing has gone
            // wrong.  We just ignore the error at the moment.
            if (packetHeader.lowerBound == MessageType.Securities.ordinal()) {
                // For Securities packets, a leading zero byte marks an error and the packet is
                // skipped.
                int test = reader.readBits(8);

                if (test == 0) {
                    return;
                }
            }


            // Two bits select the sides: 0 is bids, 1 is asks, 2 is both, and 3 reads neither.
            int scope = reader.readBits(2);
            /// If the packet just changes the ask prices, skip the bid site.
            if (scope == 0 || scope == 2) {
                    /*
                     * Read out that half of the packet.
					 */
                bidPrice = reader.readPriceDelta(reference);
                bids.readLevels(reader);
            }

            /// If the packet just changes the bid prices, skip the ask site.
            if (scope == 1 || scope == 2) {
                askPrice = reader.readPriceDelta(reference);
                asks.readLevels(reader);
            }
        }

        /**
         * Same layout as readDepth, but it takes the caller's already positioned reader, checks
         * bSecurities, reads an 8-bit scope and reads absolute double prices.
         */
        private void readDepthDouble(PacketHeader packetHeader, PriceBitReader reader) {
            // In some cases, the server indicates that somthing has gone
            // wrong.  We just ignore the error at the moment.
            if (packetHeader.lowerBound == MessageType.bSecurities.ordinal()) {
                int test = reader.readBits(8);

                if (test == 0) {
                    return;
                }
            }

            // Any scope other than 0, 1 or 2 leaves both sides untouched.
            int scope = reader.readBits(8);
            /// If the packet just changes the ask prices, skip the bid site.
            if (scope == 0 || scope == 2) {
                    /*
                     * Read out that half of the packet.
                     */
                bidPrice = (float) reader.readDouble();
                bids.readLevels(reader);
            }

            /// If the packet just changes the bid prices, skip the ask site.
            if (scope == 1 || scope == 2) {
                askPrice = (float) reader.readDouble();
                asks.readLevels(reader);
            }
        }

        /**
         * Represents an entry in the order book half.
         */
        public static class DepthLevel {
            /**
             * brokerId and code are kept only as keys; the getters below resolve them on each
             * call.
             */
            private float price;
            private short brokerId, code;

            public float getPrice() {
                return price;
            }

            /**
             * Looked up in BrokerCache every time, so the result follows later changes to that
             * cache.
             */
            public BrokerCache.Broker getBroker() {
                return BrokerCache.getBroker(brokerId);
            }

            public EmergingStore.EmergingItem getEmergingItem() {
                return EmergingStore.findByCode(this.code);
            }

        }


    }

    /**
     * Parses a bid/ask ladder where each level after the first is coded relative to the previous
     * level's price.
     */
    public static class DepthParser {

        /**
         * Shared empty list that callers can return instead of creating one.
         */
        public static List<BidAskSnapshot> emptyDepth = Collections.emptyList();

        /*
         * There may be uninitialized items in complements,
         * however count can be used to indicate the number of initialized items.
         */
        private byte count;
        /*
         * Length of the 'levels' array can be zero.
         * It is never null and synchronization is not necessary.
         */
        private BidAskSnapshot[] levels = {};

        public List<BidAskSnapshot> getLevels() {
            if (levels.length == count) {
                return Arrays.asList(levels);
            } else {
                return Arrays.asList(levels).subList(0, count);
            }
        }

        /**
         * tickSize is the reference for the first bid and ask prices, and a zero value skips the
         * packet.
         */
        public void parse(PacketHeader packetHeader, float tickSize) {
            if (tickSize == 0) {
                return;
            }
            PriceBitReader reader = new PriceBitReader(packetHeader.bytes,
                    packetHeader.offset * 8);
            // In some cases, the server indicates that somthing has gone
            // wrong.  We just ignore the error at the moment.
            if (packetHeader.lowerBound == MessageType.Securities.ordinal()) {
                int test = reader.readBits(8);

                if (test == 0) {
                    return;
                }
            }

            // Three bits, so 1 to 7 levels once zero has returned early.
            int count = reader.readBits(3);
            // Zero-size is not accounted for by the parser behavior.
            if (count == 0) {
                return;
            }
            // Resize the parsing array as needed.
            if (levels.length < count) {
                // Grows only when too small; otherwise the existing snapshots are overwritten in
                // place.
                BidAskSnapshot[] tmp = new BidAskSnapshot[count];
                for (int j = 0; j < count; ++j) {
                    tmp[j] = new BidAskSnapshot();
                }

                levels = tmp;
            }
            // At most 7, so the byte cast cannot overflow.
            this.count = (byte) count;

            int bp;
            int ap;
            BidAskSnapshot first = levels[0];
            float bidp;
            float askp;

            // bp and ap record where each price delta began, so later levels can reuse the same
            // bits.
            bp = reader.position;
            bidp = reader.readPriceDelta(tickSize);
            first.bid = bidp;
            first.bidVolume = reader.readDecimal();

            ap = reader.position;
            askp = reader.readPriceDelta(tickSize);
            first.ask = askp;
            first.askVolume = reader.readDecimal();

            // Each further price is either a new delta or a re-read of the
            // previous delta at its saved position.
            for (int j = 1; j < count; ++j) {
                BidAskSnapshot current = levels[j];


                // Bit 0 reads a new delta after the current position and saves its start. Bit 1
                // re-applies the delta at bp to the current bidp without using any new bits.
                switch (reader.readBits(1)) {
                    case 0: {
                        bp = reader.position;
                        bidp = reader.readPriceDelta(bidp);
                        break;
                    }
                    case 1: {
                        // The position is saved and restored so the following volume is read from
                        // where the stream actually continues.
                        int tmp = reader.position;

                        reader.position = bp;
                        bidp = reader.readPriceDelta(bidp);
                        reader.position = tmp;
                        break;
                    }
                }

                current.bid = bidp;
                current.bidVolume = reader.readDecimal();

                // Same scheme as the bid side, but using ap and askp.
                switch (reader.readBits(1)) {
                    case 0: {
                        ap = reader.position;
                        askp = reader.readPriceDelta(askp);
                        break;
                    }
                    case 1: {
                        int tmp = reader.position;

                        reader.position = ap;
                        askp = reader.readPriceDelta(askp);
                        reader.position = tmp;
                        break;
                    }
                }

                current.ask = askp;
                current.askVolume = reader.readDecimal();
            }

        }

    }

    /**
     * Holds a full bid/ask book read with absolute double values. Each parse builds fresh
     * snapshots and then publishes a copy of the array.
     */
    public static class QuoteBook {
        public static List<BidAskSnapshot> emptyBook = Collections.emptyList();

        /*
         * There may be uninitialized items in complements,
         * however count can be used to indicate the number of initialized items.
         */
        private byte count;

        /*
         * Length of the 'levels' array can be zero.
         * It is never null and synchronization is not necessary.
         */
        private BidAskSnapshot[] publishedLevels = {};

        /*
         * Make sure to assign a newly created array to pending instead of
         * modifying the existing contents given that other users may be holding
         * reference to the existing data.
         */
        private BidAskSnapshot[] pendingLevels = {};


        /**
         * Locks both the book and the current published array. The view only reaches as far as
         * count.
         */
        public synchronized List<BidAskSnapshot> getLevels() {
            synchronized (publishedLevels) {
                if (publishedLevels.length == count) {
                    return Arrays.asList(publishedLevels);
                } else {
                    return Arrays.asList(publishedLevels).subList(0, count);
                }
            }
        }

        /**
         * The book is laid out as an 8-bit bid count with bid and volume doubles per level, then
         * an 8-bit ask count with ask and volume doubles per level.
         */
        public void readBook(PriceBitReader reader) {
            synchronized (publishedLevels) {
                // Starting from an empty array forces new snapshot objects, so lists already
                // handed out by getLevels are never changed.
                pendingLevels = new BidAskSnapshot[0];

                // parse bids
                int count = reader.readBits(8);
                // pendingLevels is always empty here, so any nonzero count allocates.
                if (pendingLevels.length < count) {
                    BidAskSnapshot[] tmp = new BidAskSnapshot[count];
                    for (int j = 0; j < count; ++j) {
                        tmp[j] = new BidAskSnapshot();
                    }

                    pendingLevels = tmp;
                }

                this.count = (byte) count;
                // Ask fields stay 0 until the ask pass below.
                for (int j = 0; j < count; ++j) {
                    BidAskSnapshot current = pendingLevels[j];


                    current.bid = (float) reader.readDouble();
                    current.bidVolume = (float) reader.readDouble();
                }

                // parse asks
                int count2 = reader.readBits(8);
                // With more asks than bids, the bid snapshots are carried into the larger array
                // and new ones are added for the extra asks.
                if (pendingLevels.length < count2) {
                    BidAskSnapshot[] tmp = new BidAskSnapshot[count2];
                    for (int j = 0; j < count2; ++j) {
                        if (j < count) {
                            tmp[j] = pendingLevels[j];
                        } else {
                            tmp[j] = new BidAskSnapshot();
                        }
                    }

                    pendingLevels = tmp;
                }
                // count covers the longer side. Example: 3 bids and 5 asks give count 5, with
                // levels 3 and 4 having bid and bidVolume 0.
                this.count = count > count2 ? (byte) count : (byte) count2;
                for (int j = 0; j < count2; ++j) {
                    BidAskSnapshot current = pendingLevels[j];


                    current.ask = (float) reader.readDouble();
                    current.askVolume = (float) reader.readDouble();
                }
                // Publishes a copy of the array, so later reassignment of pendingLevels does not
                // touch the published one.
                publishedLevels = pendingLevels.clone();
            }

        }

    }

    /**
     * A non-static inner class, so each Quote needs an enclosing RealtimeQuoteCache, such as the
     * one in loadNotifySettings.
     */
    public class Quote {
        String symbol;
        double bid;
        double ask;
        int bidSize;
        int askSize;

        /**
         * Prices and sizes start at 0, while symbol stays null until setValues.
         */
        public Quote() {
            this.bid = 0;
            this.ask = 0;
            this.bidSize = 0;
            this.askSize = 0;
        }

        public String getSymbol() {
            return this.symbol;
        }

        public double getBid() {
            return this.bid;
        }

        public double getAsk() {
            return this.ask;
        }

        public int getBidSize() {
            return this.bidSize;
        }

        public int getAskSize() {
            return this.askSize;
        }

        public void setValues(String strSymbol, double dBid, double dAsk, int nBidSize, int nAskSize) {
            this.symbol = strSymbol;
            this.bid = dBid;
            this.ask = dAsk;
            this.bidSize = nBidSize;
            this.askSize = nAskSize;
        }
    }

    /**
     * Writes a bid/ask query command after the five-byte header. With the LPCB source it needs
     * args and sends command 24; otherwise non-null args start a query and null args stop it,
     * using command 2.
     */
    public static class BidAskQuerier implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(PacketData packet) {

            // Bit position 40 leaves the first five bytes for the header written at the end.
            BitWriter bitWriter = new BitWriter(packet.bytes, 5 * 8);

            // In LPCB mode, null args write nothing and no header.
            if (Quadetec.isLpcbSource()) {
                if (packet.args != null) {
                    Log.d("NewTick", "4-24  query bidask");

                    Calendar ca = Calendar.getInstance();
                    // Calendar.HOUR_OF_DAY is the 0–23 hour of the day.
                    // The 32-bit field packs the time as hhmmsst, so 9:30:15.7 becomes 9301507.
                    int hour = ca.get(Calendar.HOUR_OF_DAY);
                    int minute = ca.get(Calendar.MINUTE);
                    int second = ca.get(Calendar.SECOND);
                    int mill_sec = ca.get(Calendar.MILLISECOND) / 100;
                    // Sends a byte of 2, 8 bits of args[1], the 32-bit time, a 16-bit 1 and 32
                    // bits of args[0]; both args must be Integers or the casts throw.
                    bitWriter.writeBits(8, 2);
                    bitWriter.writeBits(8, (Integer) packet.args[1]);
                    bitWriter.writeBits(32, hour * 1000000 + minute * 10000 + second * 100 + mill_sec);
                    bitWriter.writeBits(16, 1);
                    bitWriter.writeBits(32, (Integer) packet.args[0]);
                    // Rounds the bit count up to whole bytes: 40+8+8+32+16+32 = 136 bits gives
                    // (136+7)/8 = 17 bytes.
                    PacketSender.writeHeader(packet.bytes, (bitWriter.position + 7) / 8, MessageType.Command,
                            24);
                }

            } else {
                // The start request is byte 2 plus a 32-bit id, 80 bits or 10 bytes in total.
                if (packet.args != null) {
                    bitWriter.writeBits(8, 2);
                    bitWriter.writeBits(32, (Integer) packet.args[0]);
                    Log.d("stopBidAskQuery", "BidAskQuerier   start pi =  " + packet.args[0]);
                } else {
                    // The stop request is just byte 3, 48 bits or 6 bytes with the header.
                    bitWriter.writeBits(8, 3);
                    Log.d("stopBidAskQuery", "BidAskQuerier  stop");
                }
                PacketSender.writeHeader(packet.bytes, (bitWriter.position + 7) / 8,
                        MessageType.Command, 2);
            }

        }

    }

    /**
     * Sends a focus command in the same LPCB layout as BidAskQuerier, with a first byte of 1. For
     * other sources, or null args, nothing is written.
     */
    public static class FocusRequester implements PacketSender.PacketWriter {
        @Override
        public void fillPacket(PacketData packet) {

            BitWriter bitWriter = new BitWriter(packet.bytes, 5 * 8);

            // The packet is left without a header when the source is not LPCB.
            if (Quadetec.isLpcbSource()) {
                if (packet.args != null) {
                    Log.d("NewTick", "4-24  tick set focus");

                    Calendar ca = Calendar.getInstance();
                    int hour = ca.get(Calendar.HOUR_OF_DAY);
                    int minute = ca.get(Calendar.MINUTE);
                    int second = ca.get(Calendar.SECOND);
                    int mill_sec = ca.get(Calendar.MILLISECOND) / 100;
                    // The fields after this byte match BidAskQuerier's LPCB layout, giving 17
                    // bytes with the header.
                    bitWriter.writeBits(8, 1);
                    bitWriter.writeBits(8, (Integer) packet.args[1]);
                    bitWriter.writeBits(32, hour * 1000000 + minute * 10000 + second * 100 + mill_sec);
                    bitWriter.writeBits(16, 1);
                    bitWriter.writeBits(32, (Integer) packet.args[0]);
                    PacketSender.writeHeader(packet.bytes, (bitWriter.position + 7) / 8, MessageType.Command,
                            24);
                }
            }

        }

    }


    /**
     * Receives a whole list of entries when they change together.
     */
    public static interface ListListener {
        void onItemsChanged(List<PortfolioEntry> items);
    }

    public static interface QuoteListener {
        void onQuote(PortfolioEntry item);
    }

    public static interface ItemUpdateListener {
        void onItemUpdated(PortfolioEntry s);
    }

    /**
     * item can be null, as WarrantHandler passes null after a batch.
     */
    public static interface ChangeListener {
        void onItemChanged(PortfolioEntry item);
    }
}
