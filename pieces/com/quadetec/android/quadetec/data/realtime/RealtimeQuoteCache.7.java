/*
 * Decodes bit-packed realtime market packets and folds them into the RealtimeQuoteCache held by
 * each PortfolioEntry as entry.realtime. Each nested handler is a PacketClient.Callback that finds
 * its entry by header.mode or by a symbol read from the packet, then opens a PriceBitReader at the
 * payload's bit offset. Most prices are read as deltas against the cache's lastPrice, so handlers
 * that need them drop the packet while lastPrice is 0. Listeners are notified only when
 * header.limit is 0. The static listener arrays, fallback handlers and currentRecords are shared
 * by every cache instance.
 */
package com.quadetec.android.quadetec.data.realtime;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.PacketClient;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.MessageType;
import com.quadetec.android.quadetec.data.util.PacketHeader;
import com.quadetec.android.quadetec.data.util.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SecurityType;
import java.util.Collections;
import java.util.List;

/**
 * Each instance holds one symbol's running session state, written only by the static handler
 * classes below.
 */
public class RealtimeQuoteCache {

    /**
     * getOrCreateRecord sets this to null whenever it changes the list this field points to, so a
     * reference kept here is dropped on each change to that list.
     */
    private static List<RtRecord> currentRecords;
    static ChangeListener changeListener;
    private static PortfolioEntry currentEntry;
    private static PacketClient.Callback auxiliaryHandler;
    private static PacketClient.Callback fallbackHandler;
    private static final UpdateListener[] updateListeners = new UpdateListener[3];
    private static QuoteObserver[] observers = new QuoteObserver[1];

    /**
     * Open and low use 0 to mean not yet set, so updateTickState fills them from the first tick;
     * high is only ever raised.
     */
    private float openPrice;
    private float highPrice;
    private float lowPrice;
    private float closePrice;
    private float auxPriceA;
    private float askPrice;
    /**
     * Incremented once for each tick record stored in pendingQuotes.
     */
    private short decimals;
    private short maxValue;
    /**
     * Time of the latest applied tick as returned by readIndexValue, narrowed to short on every
     * write.
     */
    private int tickCount;
    /**
     * Set to 1 or 2 by status-only quote ticks, and back to 0 by a regular quote tick.
     */
    private byte tradeStatus;
    private boolean stateFlag;
    private int cacheRevision;
    private byte auctionStatus;
    /**
     * Set to 1 by trail ticks (subtype 28) and by book or depth flags; a regular tick (subtypes 10
     * to 12) clears it together with bit1Flag and auctionStatus.
     */
    private byte bit3Flag;
    private byte bit1Flag;
    /**
     * Base value for every price delta; while it is 0 the tick, ETF, future and OHLC handlers
     * ignore their packets.
     */
    private float lastPrice;

    /**
     * Holds a DepthParser, QuoteBook or Depth, whichever the latest handler needs; a handler that
     * finds another type replaces it, which discards the previous book.
     */
    private Object sessionState;
    /**
     * Handlers call setSecurityType before casting this to IndexData, EtfData or FutureData.
     */
    private Object data;

    /**
     * Highest record index applied to the cache; ticks with a nonzero index at or below it are
     * skipped by updateTickState.
     */
    short counter;
    /**
     * Cumulative volume from the latest tick without the deal flag; OhlcQuoteHandler overwrites it
     * too.
     */
    long dealCount;
    /**
     * Volume of the latest step: either the raw tick volume or its difference from dealCount.
     */
    long dealVolume;

    /**
     * Slot i holds the record with index i + 1; gaps are padded with null, and all changes lock
     * the list itself.
     */
    private final List<RtRecord> pendingQuotes;

    public interface ChangeListener {

        void onItemChanged(PortfolioEntry portfolioEntry);
    }

    public interface UpdateListener {

        void onItemUpdated(PortfolioEntry portfolioEntry);
    }

    /**
     * value is written by EtfHandler as a delta against lastPrice.
     */
    public static class EtfData {

        private float value;

    }

    /**
     * Open, high and low arrive as deltas against lastPrice, while close is read as a plain
     * decimal.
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
     * Filled by parseIndexTick whenever an index tick is newer than the cache's counter or has
     * index 0.
     */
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

        private double avgValue;
        private double avgAskPrice;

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
     * Handles single RT ticks (subtypes 10, 11, 12, 28) and aggregation packets holding many
     * length-prefixed records of one command type.
     */
    private static class TickPacketHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) {
                // For an unknown entry only RT quote (10) and trail (28) packets go to
                // fallbackHandler; all others are dropped.
                if (header.lowerBound == MessageType.RT.ordinal()
                        && (header.upperBound == 10 || header.upperBound == 28)
                        && fallbackHandler != null) {
                    fallbackHandler.onResult(header);
                }
                return;
            }
            MarketInfo market = MarketInfo.getMarket(entry.getItemOrder());
            // Without market info there is no session start for decoding tick times, so the packet
            // is dropped.
            if (market == null) return;
            RealtimeQuoteCache cache = entry.realtime;

            // Start time used to decode tick times: a per-symbol hour, else the first trading session
            String symbolKey = entry.getSymbol() + ":" + entry.getExchange();
            int sessionStartTime;
            if (MarketInfo.SymbolLookup.findSymbol(symbolKey, entry.getItemOrder())) {
                sessionStartTime = MarketInfo.SymbolLookup.getOpenHour();
            } else {
                // The market must list at least one trading session; an empty list makes get(0)
                // throw.
                MarketInfo.TradingSession firstSession =
                        (MarketInfo.TradingSession) market.getTradingSessions().get(0);
                sessionStartTime = firstSession.getStart();
            }

            // header.offset counts bytes while the reader counts bits; an offset of 12 starts
            // reading at bit 96.
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);

            // Reset the flags when a regular tick packet arrives
            if ((header.upperBound == 10 || header.upperBound == 11 || header.upperBound == 12)
                    && (cache.bit3Flag == 1 || cache.bit1Flag == 1)) {
                cache.bit3Flag = 0;
                cache.bit1Flag = 0;
                cache.auctionStatus = 0;
                // A fresh DepthParser discards any book built while the flags were set.
                cache.sessionState = new DepthParser();
            }

            if (header.lowerBound == MessageType.RT.ordinal()) {
                // Real-time packet
                if (header.upperBound == 28) {
                    // Set before parsing, so the flag is already 1 while this trail tick is
                    // processed.
                    cache.bit3Flag = 1;
                }
                // Other subtypes are not parsed but still reach dispatchUpdate when limit is 0.
                switch (header.upperBound) {
                    case 10:  // Quote tick
                        parseQuoteTick(reader, cache, sessionStartTime, entry.getKey(), header);
                        break;
                    case 11:  // Deal tick
                        parseDealTick(reader, cache, sessionStartTime, entry.getKey(), header);
                        break;
                    case 12:  // Index tick
                        parseIndexTick(reader, cache, sessionStartTime, entry.getKey(), header);
                        break;
                    case 28:  // Trail quote tick
                        parseQuoteTick(reader, cache, sessionStartTime, entry.getKey(), header);
                        break;
                }
            } else {
                // Aggregation packet: read record count, then command type
                int totalRecords = reader.readBits(16);
                // An empty aggregation packet returns without dispatching an update.
                if (totalRecords == 0) return;

                // One command type covers every record in the packet.
                int commandType = reader.readBits(8);
                for (int record = 0; record < totalRecords; record++) {
                    int recordSize = reader.readBits(8);
                    int recordStartBit = reader.position;
                    switch (commandType) {
                        case 10:
                            // Passing a null key stores the record without checking portfolio
                            // membership.
                            parseQuoteTick(reader, cache, sessionStartTime, null, header);
                            break;
                        case 11:
                            parseDealTick(reader, cache, sessionStartTime, null, header);
                            break;
                        case 12:
                            parseIndexTick(reader, cache, sessionStartTime, null, header);
                            break;
                    }
                    /**
                     * Jumping by the declared size keeps records aligned even when a parser
                     * returns early or reads fewer bits: a record starting at bit 200 with size 14
                     * puts the next at bit 312.
                     */
                    reader.position = recordStartBit + recordSize * 8;
                }
            }

            // Nonzero limit updates the cache without telling listeners.
            if (header.limit == 0) {
                dispatchUpdate(entry, header);
            }
        }

        /**
         * Layout: time, a 1-bit kind flag, an optional 2-bit status, then index, close, deal flag,
         * volume, bid and ask.
         */
        private void parseQuoteTick(PriceBitReader reader, RealtimeQuoteCache cache,
                                    int sessionStartTime, String symbolKey, PacketHeader header) {
            int effectiveTime = readIndexValue(reader, sessionStartTime);
            // A 0 bit marks a regular tick; the result is later passed as resetStatus, so a
            // regular tick clears tradeStatus.
            boolean firstField = (reader.readBits(1) == 0);

            if (!firstField) {
                // Status 0 or 1 falls through to the price fields; 2 or 3 make a status-only tick
                // (2 gives tradeStatus 1, 3 gives 2), applied only if it is not older than
                // tickCount.
                int statusVal = reader.readBits(2);
                if (statusVal >= 2) {
                    if (cache.tickCount <= effectiveTime) {
                        cache.tickCount = (short) effectiveTime;
                        cache.tradeStatus = (byte) (statusVal != 2 ? 2 : 1);
                    }
                    return;
                }
            }

            float baseClose = cache.lastPrice;
            // The time and flags were read before this check, so a zero lastPrice leaves the
            // reader mid-record; aggregation packets realign via recordSize.
            if (baseClose == 0.0f) return;

            short recordIndex = reader.readShort();
            float closePriceVal = reader.readPriceDelta(baseClose);
            int isDealFlag = reader.readBits(1);
            long dealVol = (long) reader.readDecimal();
            // Bid and ask are deltas from this tick's close, not from lastPrice.
            float bidPriceVal = reader.readPriceDelta(closePriceVal);
            float askPriceVal = reader.readPriceDelta(closePriceVal);

            // Trail ticks are logged but not stored, and updateTickState keeps them out of open,
            // high and low.
            if (header.lowerBound == MessageType.RT.ordinal()
                    && header.upperBound == 28) {

                Log.d("newFuture", "TrailTick");
            } else if (recordIndex > 0) {
                // With a key, the tick is stored only if at least one portfolio contains that
                // symbol.
                if (symbolKey == null || PortfolioManager.countPortfoliosContaining(symbolKey) > 0) {
                    // The cast requires any record already in this slot to be an RtFloatRecord.
                    RtFloatRecord rec = (RtFloatRecord) getOrCreateRecord(cache.pendingQuotes, recordIndex, new RtFloatRecord());
                    rec.updateScaled(effectiveTime, closePriceVal, bidPriceVal, askPriceVal,
                            dealVol, isDealFlag);
                    ++cache.decimals;
                }
            }
            // Shared post-processing
            updateTickState(cache, recordIndex, effectiveTime, closePriceVal,
                    bidPriceVal, askPriceVal, dealVol, isDealFlag, firstField, header.upperBound);
        }

        /**
         * Unlike quote ticks, lastPrice is checked before anything is read; the flag and volume
         * follow a presence bit.
         */
        private void parseDealTick(PriceBitReader reader, RealtimeQuoteCache cache,
                                   int sessionStartTime, String symbolKey, PacketHeader header) {
            float baseClose = cache.lastPrice;
            if (baseClose == 0.0f) return;

            int effectiveTime = readIndexValue(reader, sessionStartTime);
            short recordIndex = reader.readShort();
            float closePriceVal = reader.readPriceDelta(baseClose);
            int isDealFlag = 0;
            long dealVol = 0;

            // When the presence bit is 0 both stay 0, so updateTickState treats the tick as
            // non-deal and sets dealCount to 0.
            if (reader.readBits(1) == 1) {
                isDealFlag = reader.readBits(1);
                dealVol = (long) reader.readDecimal();
            }

            if (recordIndex > 0) {
                if (symbolKey == null || PortfolioManager.countPortfoliosContaining(symbolKey) > 0) {
                    RtRecord rec = getOrCreateRecord(cache.pendingQuotes, recordIndex, new RtRecord());
                    rec.update(effectiveTime, closePriceVal, dealVol, isDealFlag);
                    ++cache.decimals;
                }
            }
            // Shared post-processing
            updateTickState(cache, recordIndex, effectiveTime, closePriceVal,
                    0, 0, dealVol, isDealFlag, false, header.upperBound);
        }

        /**
         * Shares the deal-tick layout, followed by an index block of six decimals and three 16-bit
         * counts.
         */
        private void parseIndexTick(PriceBitReader reader, RealtimeQuoteCache cache,
                                    int sessionStartTime, String symbolKey, PacketHeader header) {
            float baseClose = cache.lastPrice;
            if (baseClose == 0.0f) return;

            int effectiveTime = readIndexValue(reader, sessionStartTime);
            short recordIndex = reader.readShort();
            float closePriceVal = reader.readPriceDelta(baseClose);
            int isDealFlag = reader.readBits(1);
            long dealVol = (long) reader.readDecimal();
            // Read index-specific fields
            if (cache.counter < recordIndex || recordIndex == 0) {
                cache.setSecurityType(SecurityType.MarketIndex);
                IndexData idxData = (IndexData) cache.data;
                idxData.totalVolume = (long) reader.readDecimal();
                idxData.change = reader.readDecimal();
                idxData.changePct = reader.readDecimal();
                idxData.amplitude = reader.readDecimal();
                idxData.buyVolume = (long) reader.readDecimal();
                idxData.sellVolume = (long) reader.readDecimal();
                idxData.upCount = (short) reader.readBits(16);
                idxData.downCount = (short) reader.readBits(16);
                idxData.flatCount = (short) reader.readBits(16);
            }

            if (recordIndex > 0) {
                if (symbolKey == null || PortfolioManager.countPortfoliosContaining(symbolKey) > 0) {
                    RtRecord rec = getOrCreateRecord(cache.pendingQuotes, recordIndex, new RtRecord());
                    rec.update(effectiveTime, closePriceVal, dealVol, isDealFlag);
                    ++cache.decimals;
                }
            }
            // Shared post-processing
            updateTickState(cache, recordIndex, effectiveTime, closePriceVal,
                    0, 0, dealVol, isDealFlag, false, header.upperBound);
        }

        /**
         * Update consolidated cache state from parsed tick fields.
         */
        private void updateTickState(RealtimeQuoteCache cache, int recordIndex, int effectiveTime,
                                     float closePriceVal, float bidPriceVal, float askPriceVal,
                                     long dealVol, int isDealFlag, boolean resetStatus, int packetSubtype) {
            // A nonzero index at or below counter is a repeat or out-of-order tick and changes
            // nothing; index 0 is always applied but never moves counter.
            if (cache.counter >= recordIndex && recordIndex != 0) {
                return;
            }
            if (cache.counter < recordIndex) {
                // Index 1 or a deal tick takes the volume as is; the next consecutive index takes
                // the difference: counter 4, dealCount 1500, tick 5 with volume 1800 gives
                // dealVolume 300. After a gap, for example index 7 following 4, dealVolume keeps
                // its old value.
                if (recordIndex == 1 || isDealFlag == 1) {
                    cache.dealVolume = dealVol;
                } else if (cache.counter + 1 == recordIndex) {
                    cache.dealVolume = dealVol - cache.dealCount;
                }
                cache.counter = (short) recordIndex;
            }
            if (resetStatus) {
                cache.tradeStatus = 0;
            }
            // Time and close are updated even for index-0 ticks.
            cache.tickCount = (short) effectiveTime;
            cache.closePrice = closePriceVal;
            // Only non-deal ticks move the cumulative count that the next consecutive tick
            // subtracts.
            if (isDealFlag == 0) {
                cache.dealCount = dealVol;
            }
            // Trail ticks (subtype 28) never change open, high or low.
            if (cache.openPrice == 0.0f && packetSubtype != 28) {
                cache.openPrice = closePriceVal;
            }
            if (cache.highPrice < closePriceVal && packetSubtype != 28) {
                cache.highPrice = closePriceVal;
            }
            if ((cache.lowPrice > closePriceVal || cache.lowPrice == 0.0f) && packetSubtype != 28) {
                cache.lowPrice = closePriceVal;
            }
            // Deal and index ticks pass 0 for both, so they keep the last quote's bid (auxPriceA)
            // and ask.
            if (bidPriceVal != 0.0f || askPriceVal != 0.0f) {
                cache.auxPriceA = bidPriceVal;
                cache.askPrice = askPriceVal;
            }
        }

        /**
         * Returns the record for a 1-based index, so callers pass only index >= 1. With size 2 and
         * index 5, slotIndex is 4: two nulls fill slots 2 and 3, then newRecord goes into slot 4.
         * An existing non-null record is returned and newRecord is discarded; a null slot is
         * filled.
         */
        private RtRecord getOrCreateRecord(List<RtRecord> records, int index, RtRecord newRecord) {
            synchronized (records) {
                if (RealtimeQuoteCache.currentRecords == records) {
                    RealtimeQuoteCache.currentRecords = null;
                }
                int currentSize = records.size();
                int slotIndex = index - 1;
                if (currentSize == slotIndex) {
                    records.add(newRecord);
                    return newRecord;
                } else if (currentSize < slotIndex) {
                    records.addAll(Collections.<RtRecord>nCopies(slotIndex - currentSize, null));
                    records.add(newRecord);
                    return newRecord;
                } else {
                    RtRecord existing = records.get(slotIndex);
                    if (existing != null) {
                        return existing;
                    }
                    records.set(slotIndex, newRecord);
                    return newRecord;
                }
            }
        }
    }

    /**
     * bRT packets address one entry by id; bSecurities packets carry a count and then, for each
     * item, a symbol, a has-data byte and optionally a flag byte and book data.
     */
    private static class QuoteBookHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            Log.d("NewTick", "msgType = " + header.lowerBound + "    cmdType = " + header.upperBound);
            PortfolioEntry entry = null;
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);

            if (header.lowerBound == MessageType.bRT.ordinal()) {
                entry = findById(header.mode);
                if (entry == null) {
                    // Packets for unknown entries are passed whole to quoteHandler when one is
                    // set.
                    if (quoteHandler != null) {
                        quoteHandler.onResult(header);
                    }
                    return;
                }
                RealtimeQuoteCache cache = entry.realtime;
                if (!(cache.sessionState instanceof QuoteBook)) {
                    cache.sessionState = new QuoteBook();
                }
                QuoteBook book = (QuoteBook) cache.sessionState;

                // A first byte of 1 marks the trail state; otherwise the flags are cleared only
                // while the session is closed or in an auction phase.
                if (reader.readBits(8) == 1) {
                    cache.bit3Flag = 1;
                } else if (cache.isClosedSession() || cache.isAuctionPhase()) {
                    cache.bit3Flag = 0;
                    cache.bit1Flag = 0;
                    cache.auctionStatus = 0;
                }
                book.read(reader);
            }

            if (header.lowerBound == MessageType.bSecurities.ordinal()) {
                int stockCount = reader.readBits(8);
                for (int i = 0; i < stockCount; i++) {
                    entry = findBySymbol(reader.readUtf8String());
                    // An unknown symbol ends the whole packet: it goes to quoteHandler, and
                    // entries already updated in the loop are not notified.
                    if (entry == null) {
                        if (quoteHandler != null) {
                            quoteHandler.onResult(header);
                        }
                        return;
                    }
                    RealtimeQuoteCache cache = entry.realtime;
                    int hasData = reader.readBits(8);

                    // A book is created even when the item carries no data; with hasData 0 the
                    // next symbol follows at once.
                    if (!(cache.sessionState instanceof QuoteBook)) {
                        cache.sessionState = new QuoteBook();
                    }
                    if (hasData != 0) {
                        if (reader.readBits(8) == 1) {
                            cache.bit3Flag = 1;
                        } else if (cache.isClosedSession() || cache.isAuctionPhase()) {
                            cache.bit3Flag = 0;
                            cache.bit1Flag = 0;
                            cache.auctionStatus = 0;
                        }
                        ((QuoteBook) cache.sessionState).read(reader);
                    }
                }
            }

            // Still null for other message types or a zero stock count, so the packet is
            // forwarded.
            if (entry == null) {
                if (quoteHandler != null) {
                    quoteHandler.onResult(header);
                }
                return;
            }
            // For a multi-symbol packet only the last entry found is notified.
            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    private static class DepthUpdateHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) {
                if (quoteHandler != null) {
                    quoteHandler.onResult(header);
                }
                return;
            }

            RealtimeQuoteCache cache = entry.realtime;
            if (!(cache.sessionState instanceof DepthParser)) {
                cache.sessionState = new DepthParser();
            }
            DepthParser parser = (DepthParser) cache.sessionState;
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);

            // Only Securities packets carry the leading byte; subtype 30 sets the trail flag, and
            // others clear flags in a closed or auction session.
            if (header.lowerBound == MessageType.Securities.ordinal()
                    && reader.readBits(8) != 0) {
                if (header.upperBound != 30) {
                    if (cache.isClosedSession() || cache.isAuctionPhase()) {
                        cache.bit3Flag = 0;
                        cache.bit1Flag = 0;
                        cache.auctionStatus = 0;
                    }
                } else {
                    cache.bit3Flag = 1;
                }
            }

            // parse gets the header rather than this reader, together with lastPrice as its base.
            parser.parse(header, cache.lastPrice);
            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    /**
     * Unknown entries are dropped here with no fallback.
     */
    private static class EtfHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) {
                return;
            }
            RealtimeQuoteCache cache = entry.realtime;
            if (cache.lastPrice == 0.0f) {
                return;
            }
            cache.setSecurityType(SecurityType.ETF);
            EtfData etfData = (EtfData) cache.data;

            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);
            etfData.value = reader.readPriceDelta(cache.lastPrice);

            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    /**
     * Unknown entries are forwarded to futureFallbackHandler when one is set.
     */
    private static class FutureQuoteHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) {
                if (futureFallbackHandler != null) {
                    futureFallbackHandler.onResult(header);
                }
                return;
            }

            RealtimeQuoteCache cache = entry.realtime;
            if (cache.lastPrice == 0.0f) {
                return;
            }

            cache.setSecurityType(SecurityType.Future);
            FutureData futureData = (FutureData) cache.data;

            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);
            futureData.open = reader.readPriceDelta(cache.lastPrice);
            futureData.high = reader.readPriceDelta(cache.lastPrice);
            futureData.low = reader.readPriceDelta(cache.lastPrice);
            // Close is a plain decimal, unlike the three delta-encoded prices before it.
            futureData.close = reader.readDecimal();

            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    /**
     * Stores a single byte from the payload in isNewHigh.
     */
    private static class StatusHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) {
                return;
            }
            RealtimeQuoteCache cache = entry.realtime;
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);
            cache.isNewHigh = (byte) reader.readBits(8);

            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    /**
     * Only logs a 32-bit timestamp and an 8-bit code; no cache state changes.
     */
    private static class FocusHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);
            int timeStamp = reader.readBits(32);
            int code = reader.readBits(8);
            Log.d("ss", "set focus   time_stamp = " + timeStamp);
            Log.d("ss", "set focus   code = " + code);
        }
    }

    /**
     * Reads raw integers rather than deltas, so it needs no lastPrice check.
     */
    private static class IndexValueHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) return;

            RealtimeQuoteCache cache = entry.realtime;
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);

            cache.auctionStatus = (byte) reader.readBits(8);
            cache.indexValue = reader.readBits(32);
            cache.indexChange = reader.readBits(32);

            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    /**
     * The payload format depends on Quadetec.isLpcbSource(): that source reads through a shared
     * reader, the other passes lastPrice to Depth.update.
     */
    private static class DepthPacketHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry;
            if (Quadetec.isLpcbSource()) {
                PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);

                if (header.lowerBound == MessageType.bRT.ordinal()) {
                    // Single item addressed by id
                    entry = findById(header.mode);
                    if (entry == null) {
                        return;
                    }
                    RealtimeQuoteCache cache = entry.realtime;
                    if (!(cache.sessionState instanceof Depth)) {
                        cache.sessionState = new Depth();
                    }
                    ((Depth) cache.sessionState).update(header, reader);
                    if (header.limit == 0) {
                        notifyListeners(entry);
                    }
                } else {
                    // Several items in one packet, each addressed by symbol
                    int itemCount = reader.readBits(8);
                    for (int i = 0; i < itemCount; i++) {
                        String itemId = reader.readUtf8String();
                        entry = findBySymbol(itemId);
                        if (entry == null) {
                            return;
                        }
                        RealtimeQuoteCache cache = entry.realtime;
                        if (!(cache.sessionState instanceof Depth)) {
                            cache.sessionState = new Depth();
                        }
                        ((Depth) cache.sessionState).update(header, reader);
                        // Unlike QuoteBookHandler, each item in a multi-item packet is notified on
                        // its own.
                        if (header.limit == 0) {
                            notifyListeners(entry);
                        }
                    }
                }
            } else {
                entry = findById(header.mode);
                if (entry == null) {
                    return;
                }
                RealtimeQuoteCache cache = entry.realtime;
                if (!(cache.sessionState instanceof Depth)) {
                    cache.sessionState = new Depth();
                }
                ((Depth) cache.sessionState).update(header, cache.lastPrice);
                if (header.limit == 0) {
                    notifyListeners(entry);
                }
            }
        }
    }

    /**
     * Overwrites the session open, high, low, close and dealCount that updateTickState otherwise
     * maintains tick by tick.
     */
    private static class OhlcQuoteHandler implements PacketClient.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) {
                return;
            }

            RealtimeQuoteCache cache = entry.realtime;
            if (cache.lastPrice == 0.0f) {
                return;
            }

            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);
            cache.openPrice = reader.readPriceDelta(cache.lastPrice);
            cache.highPrice = reader.readPriceDelta(cache.lastPrice);
            cache.lowPrice = reader.readPriceDelta(cache.lastPrice);
            cache.closePrice = reader.readPriceDelta(cache.lastPrice);
            cache.dealCount = (long) reader.readDecimal();
            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }
}
