/*
 * Decodes binary realtime quote packets into per-instrument RealtimeQuoteCache objects and tells
 * registered listeners when they change. QuotePacketHandler looks up the PortfolioEntry named by
 * header.mode and reads the payload bit by bit with PriceBitReader. A type byte selects one parse
 * method, which fills fields of that entry's cache. After a main quote it notifies QuoteListeners
 * for entries found in the static contracts and quoteSlots arrays. BatchPacketHandler walks
 * length-prefixed records keyed by 32-bit ids, stores price pairs, then recomputes each watch
 * item's rank from the type of the batch's last record.
 */
package com.quadetec.android.quadetec.data.realtime;

import android.util.Log;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import java.util.Arrays;
import java.util.List;

public class RealtimeQuoteCache {
    private static int refreshCount;
    private static List<RtRecord> listeners;
    private static PortfolioEntry currentQuote;
    private static PortfolioEntry pendingQuote;
    static ChangeListener changeListener;
    private static PortfolioEntry firstRecord;
    private static CallbackRegistry.Callback basicHandler;
    private static CallbackRegistry.Callback futureHandler;
    private static CallbackRegistry.Callback fallbackHandler;
    private static CallbackRegistry.Callback relayHandler;
    /**
     * Up to three listeners, each called by parseMainQuote with the entry from contracts whose
     * cache was just updated; null slots are skipped.
     */
    private static final QuoteListener[] quoteCallbacks = new QuoteListener[3];
    /**
     * Starts empty, so no contracts listener fires until this array is filled; entries are matched
     * against a parsed cache by reference.
     */
    private static PortfolioEntry[] contracts = new PortfolioEntry[0];
    /**
     * Listeners for entries in quoteSlots, notified the same way as quoteCallbacks but from a
     * separate scan.
     */
    private static QuoteListener[] callbackArray = new QuoteListener[1];
    private static PortfolioEntry[] quoteSlots = new PortfolioEntry[1];
    private static int lastFocusCode = Integer.MIN_VALUE;
    private static CallbackRegistry.Callback bestPriceHandler;
    private static final PacketSender.RequestListener discreteEncoder;
    private float openPrice;
    private float highPrice;
    private float lowPrice;
    private float closePrice;
    private float auxPriceA;
    private float askPrice;
    private float bidPrice;
    private float askPrice2;
    private long openInterest;
    private long openInterest2;
    /**
     * Copied into bestPrices by QuotePacketHandler after each type 2 to 5 packet.
     */
    private short maxValue;
    /**
     * Within parseMainQuote this only ever grows, so a packet with an earlier minute leaves it
     * unchanged; it is assigned through a short cast.
     */
    private int tickCount;
    private byte tradeStatus;
    private boolean changedFlag;
    private boolean active;
    private boolean highlighted;
    private boolean hasIndex;
    private boolean alertFlag;
    private byte marketState;
    private int dailyStatusCode;
    private byte isNewHigh;
    private byte bit0Flag;
    private byte auctionStatus;
    private byte bit4Flag;
    private byte bit3Flag;
    private byte bit1Flag;
    private float lastPrice;
    private Object data;
    private float indexValue;
    private float indexChange;
    private float indexValue2;
    private float indexChange2;
    private boolean isClosed;
    short counter;
    long dealCount;
    long dealVolume;
    /**
     * Indexed by packet type minus 2; the handler only reaches the store for types 2 to 5, so it
     * writes indices 0 through 3.
     */
    private final short[] bestPrices = new short[5];

    public class Quote {
        String symbol;
        double bid = 0.0D;
        double ask = 0.0D;
        int bidSize = 0;
        int askSize = 0;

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

        public void setValues(String symbol, double bid, double ask, int bidSize, int askSize) {
            this.symbol = symbol;
            this.bid = bid;
            this.ask = ask;
            this.bidSize = bidSize;
            this.askSize = askSize;
        }
    }

    /**
     * Holds one security and an amount read by parseWarrants; fields are written directly by the
     * outer class.
     */
    public static class Contract {
        private CommodityRepository security;
        private String label;
        private float amount;

        public CommodityRepository getSecurity() {
            return this.security;
        }

        public float getAmount() {
            return this.amount;
        }
    }

    public static class OptionChain {
        private float premium;
        private short multiplier;
        private short lotSize;
        private OptionType optionType;
        private float strikePrice;
        /**
         * Stored as a signed byte and read back masked with 0xFF, so sizes up to 255 round-trip.
         */
        private byte count;
        /**
         * Begins with one Contract and is replaced only by a larger array, so it can be longer
         * than count.
         */
        private Contract[] entries = new Contract[1];

        public OptionChain() {
            this.entries[0] = new Contract();
        }

        public float getPremium() {
            return this.premium;
        }

        public int getMultiplier() {
            return this.multiplier;
        }

        public List<Contract> getEntries() {
            // Masks count to an unsigned value, e.g. a stored byte of -56 reads as 200. When the
            // array length equals count the whole array is returned; otherwise the first count
            // elements, e.g. length 5 and count 3 gives three. parseWarrants grows the array
            // before setting count, which keeps count no larger than length so subList does not
            // throw.
            return this.entries.length == (this.count & 0xFF) ? Arrays.asList(this.entries) : Arrays.asList(this.entries).subList(0, this.count & 0xFF);
        }

        public enum OptionType {
            CALL,
            PUT
        }
    }

    public static class EtfData {
        private float value;
    }

    public static class FutureData {
        private float open;
        private float high;
        private float low;
        private float close;
        private float volume;

        public float getOpen() {
            return this.open;
        }

        public float getHigh() {
            return this.high;
        }

        public float getLow() {
            return this.low;
        }

        public float getClose() {
            return this.close;
        }
    }

    public static class IndexData {
        private long totalVolume;
        private long buyVolume;
        private long low;
        private float change;
        private float changePct;
        private float amplitude;
        private short upCount;
        private short downCount;
        private short flatCount;
        private double turnover;
        private double totalAmount;

        public long getTotalVolume() {
            return this.totalVolume;
        }

        public long getBuyVolume() {
            return this.buyVolume;
        }

        public long getLow() {
            return this.low;
        }

        public float getChange() {
            return this.change;
        }

        public float getChangePct() {
            return this.changePct;
        }

        public float getAmplitude() {
            return this.amplitude;
        }

        public int getUpCount() {
            return this.upCount;
        }

        public int getDownCount() {
            return this.downCount;
        }

        public int getFlatCount() {
            return this.flatCount;
        }
    }

    public static class BookState {
        private float bidPrice;
        private float askPrice;
        private float bidVolume;
        private float askVolume;

        public float getBidPrice() {
            return this.bidPrice;
        }

        public float getAskPrice() {
            return this.askPrice;
        }
    }

    public static class BidAskSnapshot {
        private float bid;
        private float ask;
        private float bidVolume;
        private float askVolume;

        public float getBid() {
            return this.bid;
        }

        public float getAsk() {
            return this.ask;
        }

        public float getBidVolume() {
            return this.bidVolume;
        }

        public float getAskVolume() {
            return this.askVolume;
        }
    }

    public interface QuoteListener {
        void onQuote(PortfolioEntry entry);
    }

    public interface ChangeListener {
        void onItemChanged(PortfolioEntry entry);
    }

    private static class FocusHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            // header.position is a byte offset, so it is multiplied by 8 to start the bit reader
            // at the payload.
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.data, header.position * 8);
            // Timestamp and code are only logged; nothing is stored.
            int timeStamp = reader.readBits(32);
            int code = reader.readBits(8);
            Log.d("ss", "set focus   time_stamp = " + timeStamp);
            Log.d("ss", "set focus   code = " + code);
        }
    }

    private static class QuotePacketHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            // header.mode is the entry id; an unknown id hands the whole packet to basicHandler
            // when one is set and is otherwise dropped.
            PortfolioEntry entry = RealtimeQuoteCache.findById(header.mode);
            if (entry == null) {
                if (RealtimeQuoteCache.basicHandler != null) {
                    RealtimeQuoteCache.basicHandler.onResult(header);
                }

            } else {
                RealtimeQuoteCache quote = entry.realtime;
                SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.data, header.position * 8);

                // A zero first byte means no payload; only updateBest runs and no listeners are
                // notified.
                if (reader.readBits(8) == 0) {
                    // packet without content
                    quote.updateBest();
                } else {
                    // The second byte picks the record type; any value outside 1 to 5 returns at
                    // once, skipping both the bestPrices store and notification.
                    int sendTime = reader.readBits(8);
                    switch (sendTime) {
                        case 1:
                            parseMainQuote(reader, quote);
                            break;
                        case 2:
                            parseIndexValues(reader, quote);
                            break;
                        case 3:
                            parseIndexStats(reader, quote);
                            break;
                        case 4:
                            parseOpenInterest(reader, quote);
                            break;
                        case 5:
                            parseWarrants(reader, quote);
                            break;
                        default:
                            return;
                    }
                    // Type 1 is skipped here; for example type 3 copies maxValue into
                    // bestPrices[1].
                    if (sendTime >= 2 && sendTime <= 6) {
                        quote.bestPrices[sendTime - 2] = quote.maxValue;
                    }

                    // Listeners hear about the update only when header.limit is zero.
                    if (header.limit == 0) {
                        notifyListeners(entry);
                    }
                }

            }
        }

        private static void parseMainQuote(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            int sessionTime = reader.readBits(16);
            quote.setSessionTime(sessionTime);
            // A 12-bit value, so 0 to 4095; exactly 1440 is folded to 0 before the comparison
            // below.
            int timeOfDay = reader.readBits(12);
            if (timeOfDay == 1440) {
                timeOfDay = 0;
            }
            // Keeps the largest minute seen, e.g. tickCount 600 and a packet with 590 leaves 600.
            if (quote.tickCount < timeOfDay) {
                quote.tickCount = (short) timeOfDay;
            }

            // A zero flag bit clears the status; otherwise two more bits give 2 to 1 and 3 to 2,
            // while 0 or 1 keep the previous tradeStatus.
            if (reader.readBits(1) == 0) {
                quote.tradeStatus = 0;
            } else {
                switch (reader.readBits(2)) {
                    case 2:
                        quote.tradeStatus = 1;
                        break;
                    case 3:
                        quote.tradeStatus = 2;
                        break;
                    default:
                        break;
                }
            }

            quote.counter = reader.readShort();
            // These flags are cleared on every main quote and are not set anywhere in this parser.
            quote.changedFlag = false;
            quote.active = false;
            quote.highlighted = false;
            quote.alertFlag = false;
            quote.hasIndex = false;
            // lastPrice is decoded against zero first, because every following price is a delta
            // from it; the reads must stay in this wire order or every later field is misread.
            quote.lastPrice = reader.readPriceDelta(0.0F);
            quote.bidPrice = reader.readPriceDelta(quote.lastPrice);
            quote.askPrice2 = reader.readPriceDelta(quote.lastPrice);
            quote.openPrice = reader.readPriceDelta(quote.lastPrice);
            quote.highPrice = reader.readPriceDelta(quote.lastPrice);
            quote.lowPrice = reader.readPriceDelta(quote.lastPrice);
            quote.closePrice = reader.readPriceDelta(quote.lastPrice);
            Log.d("ss", "zero       closePrice = " + quote.closePrice);
            quote.auxPriceA = reader.readPriceDelta(quote.lastPrice);
            quote.askPrice = reader.readPriceDelta(quote.lastPrice);
            // Decimal counts are truncated to long, dropping any fraction.
            quote.dealVolume = (long) reader.readDecimal();
            quote.dealCount = (long) reader.readDecimal();
            quote.openInterest = (long) reader.readDecimal();
            // A 4-bit index into the enum's declaration order; an index past its last constant
            // throws ArrayIndexOutOfBoundsException, and reordering the enum changes the mapping.
            SystemUtils.SecurityType securityType = SystemUtils.SecurityType.values()[reader.readBits(4)];
            quote.setSecurityType(securityType);
            // Each case casts quote.data to the matching holder, so data must already hold that
            // class for the given type; other types read no extra bits.
            switch (securityType) {
                case MarketIndex:
                    IndexData indexData = (IndexData) quote.data;
                    indexData.changePct = reader.readDecimal();
                    indexData.amplitude = reader.readDecimal();
                    indexData.buyVolume = (long) reader.readDecimal();
                    indexData.low = (long) reader.readDecimal();
                    indexData.totalVolume = (long) reader.readDecimal();
                    indexData.change = reader.readDecimal();
                    indexData.upCount = (short) reader.readBits(16);
                    indexData.downCount = (short) reader.readBits(16);
                    indexData.flatCount = (short) reader.readBits(16);
                    break;
                case Future:
                    FutureData futureData = (FutureData) quote.data;
                    futureData.open = reader.readPriceDelta(quote.lastPrice);
                    futureData.high = reader.readPriceDelta(quote.lastPrice);
                    futureData.low = reader.readPriceDelta(quote.lastPrice);
                    futureData.close = reader.readDecimal();
                    // Read and discarded to keep the reader aligned with the fields that follow.
                    reader.readDecimal();
                    break;
                case ETF:
                    EtfData etfData = (EtfData) quote.data;
                    etfData.value = reader.readPriceDelta(quote.lastPrice);
                    break;
                case Warrant:
                    OptionChain optionChain = (OptionChain) quote.data;
                    optionChain.premium = reader.readPriceDelta(quote.lastPrice);
                    break;
                default:
                    break;
            }

            // One state byte and two 4-bit nibbles; the two 32-bit values that follow are raw
            // integers widened to float, not price deltas.
            quote.marketState = (byte) reader.readBits(8);
            quote.isNewHigh = (byte) reader.readBits(4);
            quote.auctionStatus = (byte) reader.readBits(4);
            quote.indexValue = reader.readBits(32);
            quote.indexChange = reader.readBits(32);
            // The byte cast makes values of 128 or more negative, e.g. 154 becomes -102, but the
            // low bits tested below are unchanged.
            quote.dailyStatusCode = (byte) reader.readBits(8);
            // single bits of the daily status byte
            int bit4Flag = (quote.dailyStatusCode & 16) >> 4;
            // For example a status of 26 (binary 11010) gives bit4 1, bit3 1, bit1 1 and bit0 0;
            // bit 2 (value 4) is not extracted.
            if (bit4Flag == 1) {
                quote.bit4Flag = 1;
            } else {
                quote.bit4Flag = 0;
            }

            int bit3Flag = (quote.dailyStatusCode & 8) >> 3;
            if (bit3Flag == 1) {
                quote.bit3Flag = 1;
            } else {
                quote.bit3Flag = 0;
            }

            int bit1Flag = (quote.dailyStatusCode & 2) >> 1;
            if (bit1Flag == 1) {
                quote.bit1Flag = 1;
            } else {
                quote.bit1Flag = 0;
            }

            int bit0Flag = (quote.dailyStatusCode & 1) >> 0;
            if (bit0Flag == 1) {
                quote.bit0Flag = 1;
            } else {
                quote.bit0Flag = 0;
            }

            // Finds the first contracts entry holding this exact cache object and stops after
            // notifying, so an entry listed twice is reported once.
            PortfolioEntry[] entries = RealtimeQuoteCache.contracts;
            int entryCount = entries.length;

            PortfolioEntry s;
            for (int index = 0; index < entryCount; ++index) {
                s = entries[index];
                if (s != null && s.realtime == quote) {
                    QuoteListener[] callbacks = quoteCallbacks;
                    int callbackCount = callbacks.length;

                    for (int slot = 0; slot < callbackCount; ++slot) {
                        QuoteListener listener = callbacks[slot];
                        if (listener != null) {
                            listener.onQuote(s);
                        }
                    }
                    break;
                }
            }

            // A second, independent scan: a cache present in both arrays notifies both listener
            // sets.
            entries = quoteSlots;
            entryCount = entries.length;

            for (int index = 0; index < entryCount; ++index) {
                s = entries[index];
                if (s != null && s.realtime == quote) {
                    QuoteListener[] callbacks = callbackArray;
                    int callbackCount = callbacks.length;

                    for (int slot = 0; slot < callbackCount; ++slot) {
                        QuoteListener listener = callbacks[slot];
                        if (listener != null) {
                            listener.onQuote(s);
                        }
                    }
                    break;
                }
            }

            // After the listener calls, an update to firstRecord's cache sends the default packet
            // with discreteEncoder and then a bid/ask request for that entry.
            if (firstRecord != null && firstRecord.realtime == quote) {
                PacketSender.sendPacketDefault(discreteEncoder, null);
                sendBidAskRequest(firstRecord);
            }
        }

        private static void parseIndexValues(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            // Both values are deltas from zero, not from lastPrice, so they decode independently
            // of the main quote.
            quote.indexValue2 = reader.readPriceDelta(0.0F);
            quote.indexChange2 = reader.readPriceDelta(0.0F);
        }

        private static void parseIndexStats(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            BookState book;
            fill:
            {
                // Creates the BookState on first use; if data already holds another class, nothing
                // is read, which leaves no misalignment because the handler reads nothing more
                // from this packet.
                if (quote.data == null) {
                    book = new BookState();
                    quote.data = book;
                } else {
                    if (!(quote.data instanceof BookState)) {
                        break fill;
                    }

                    book = (BookState) quote.data;
                }

                book.bidPrice = reader.readDecimal();
                book.askPrice = reader.readDecimal();
                book.bidVolume = reader.readDecimal();
                book.askVolume = reader.readDecimal();
            }
        }

        private static void parseOpenInterest(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            // Truncated to long like the other counts.
            quote.openInterest2 = (long) reader.readDecimal();
        }

        private static void parseWarrants(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            OptionChain chain;
            fill:
            {
                // Same guard as parseIndexStats: null data gets a new OptionChain, and a different
                // class skips the whole record.
                if (quote.data == null) {
                    chain = new OptionChain();
                    quote.data = chain;
                } else {
                    if (!(quote.data instanceof OptionChain)) {
                        break fill;
                    }

                    chain = (OptionChain) quote.data;
                }

                chain.multiplier = (short) reader.readBits(16);
                // An 8-bit size, so 0 to 255 contracts.
                int size = reader.readBits(8);
                Contract[] grown;
                int index;
                // The array only grows; when it does, all slots are fresh Contract objects and
                // earlier ones are dropped. A smaller size reuses the existing slots and count
                // limits what getEntries returns.
                if (chain.entries.length < size) {
                    grown = new Contract[size];

                    for (index = 0; index < size; ++index) {
                        grown[index] = new Contract();
                    }

                    chain.entries = grown;
                }

                // Set after any growth so count never exceeds the array length; a size of 0 reads
                // nothing and getEntries returns an empty list.
                chain.count = (byte) size;
                // readSecurity is called only between openStore and closeStore; keep the calls
                // paired around the loop.
                RealtimeQuoteCache.openStore();

                for (index = 0; index < size; ++index) {
                    Contract contract = chain.entries[index];
                    contract.security = RealtimeQuoteCache.readSecurity(reader);
                    contract.amount = reader.readDecimal();
                }

                RealtimeQuoteCache.closeStore();
            }
        }
    }

    private static class BatchPacketHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.data, header.position * 8);
            // A 16-bit record count; with zero records lastDataType stays 0.
            int batchSize = reader.readBits(16);
            int lastDataType = 0;

            // Each record is a 32-bit id, one skipped byte, a type byte and a byte length,
            // followed by its body.
            for (int entry = 1; entry <= batchSize; ++entry) {
                PortfolioEntry contract = RealtimeQuoteCache.findById(reader.readBits(32));
                RealtimeQuoteCache cache;
                // An unknown id leaves cache null; the parsers still read their values but store
                // nothing.
                if (contract != null) {
                    cache = contract.realtime;
                } else {
                    cache = null;
                }

                reader.readBits(8);
                lastDataType = reader.readBits(8);
                int dataLengthInBytes = reader.readBits(8);
                // Bit position of the record body, used with dataLengthInBytes to jump to the next
                // record.
                int start = reader.position;
                switch (lastDataType) {
                    case 6:
                        parseSettlement(reader, cache, lastDataType);
                        break;
                    case 7:
                        parsePairOne(reader, cache, lastDataType);
                        break;
                    case 8:
                        parsePairTwo(reader, cache, lastDataType);
                        break;
                    case 9:
                        parsePairThree(reader, cache, lastDataType);
                        break;
                    case 10:
                        parsePairFour(reader, cache, lastDataType);
                        break;
                    case 11:
                        parsePairFive(reader, cache, lastDataType);
                        break;
                    case 12:
                        parsePairSix(reader, cache, lastDataType);
                        break;
                    // An unknown type abandons the rest of the batch and returns before any rank
                    // is updated.
                    default:
                        return;
                }

                // skip to the next record regardless of how much was read
                reader.position = start + dataLengthInBytes * 8;
            }

            // Every watch item is ranked with the last record's type, whichever entries the batch
            // held; items whose symbol is not cached are skipped. An empty batch, or a last record
            // of type 6, sets every found rank to 0.
            for (NotifySetting setting : WiselyNotifySetting.watchItems) {
                PortfolioEntry e = PortfolioManager.cacheBySymbol.get(setting.getSymbol());
                if (e != null) {
                    setting.setRank(computeRank(e.realtime, lastDataType));
                }
            }

        }

        /**
         * Reads four values, each a delta from zero, and assigns them in wire order; all four are
         * read even when cache is null.
         */
        private static void parseSettlement(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 4; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.settlePrice = value;
                            break;
                        case 1:
                            cache.prevSettle = value;
                            break;
                        case 2:
                            cache.preOpenInterest = value;
                            break;
                        case 3:
                            cache.preSettleAmount = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Fills the first band, used by computeRank for type 7.
         */
        private static void parsePairOne(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairOneFirst = value;
                            break;
                        case 1:
                            cache.pairOneSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Band for type 8; as with the other pair parsers, both values are read against zero.
         */
        private static void parsePairTwo(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairTwoFirst = value;
                            break;
                        case 1:
                            cache.pairTwoSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Band for type 9, stored only when an entry was found for the id.
         */
        private static void parsePairThree(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairThreeFirst = value;
                            break;
                        case 1:
                            cache.pairThreeSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Band for type 10, read the same way.
         */
        private static void parsePairFour(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairFourFirst = value;
                            break;
                        case 1:
                            cache.pairFourSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Band for type 11.
         */
        private static void parsePairFive(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairFiveFirst = value;
                            break;
                        case 1:
                            cache.pairFiveSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Band for type 12, the highest type the batch handler accepts.
         */
        private static void parsePairSix(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairSixFirst = value;
                            break;
                        case 1:
                            cache.pairSixSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Types 7 to 12 select the matching band, e.g. type 9 compares the current price with pair
         * three; any other type gives 0.
         */
        private int computeRank(RealtimeQuoteCache quote, int offset) {
            int rank;
            switch (offset) {
                case 7:
                    rank = compareToBand(quote.getPairOneFirst(), quote.getPairOneSecond(), quote.getCurrentPrice());
                    break;
                case 8:
                    rank = compareToBand(quote.getPairTwoFirst(), quote.getPairTwoSecond(), quote.getCurrentPrice());
                    break;
                case 9:
                    rank = compareToBand(quote.getPairThreeFirst(), quote.getPairThreeSecond(), quote.getCurrentPrice());
                    break;
                case 10:
                    rank = compareToBand(quote.getPairFourFirst(), quote.getPairFourSecond(), quote.getCurrentPrice());
                    break;
                case 11:
                    rank = compareToBand(quote.getPairFiveFirst(), quote.getPairFiveSecond(), quote.getCurrentPrice());
                    break;
                case 12:
                    rank = compareToBand(quote.getPairSixFirst(), quote.getPairSixSecond(), quote.getCurrentPrice());
                    break;
                default:
                    rank = 0;
                    break;
            }

            return rank;
        }

        // 1 above the band, -1 below it, 0 inside or when the band is unset
        private static int compareToBand(float top, float bottom, float price) {
            int result;
            // The band counts only when both bounds are positive, e.g. top 10.5 and bottom 9.8
            // give 1 for 11.0, 0 for 10.0 and -1 for 9.5, while a bottom of 0 always gives 0. The
            // above-top test runs first, so with reversed bounds a price above top still gives 1.
            if (!(top <= 0.0F) && !(bottom <= 0.0F)) {
                if (price > top) {
                    result = 1;
                } else if (price < bottom) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }

            return result;
        }
    }
}
