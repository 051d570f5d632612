/*
 * Keeps per-security real-time quote state and connects it to the packet layer in both directions.
 * The static initializer registers parser callbacks with CallbackRegistry for many (message type,
 * code) pairs, so incoming packets reach handlers that look up a PortfolioEntry and update its
 * `realtime` cache object. It also builds the packet writers that PacketSender fills to request
 * ticks, snapshots, attribute lists and indicator data. Each writer reserves a 5-byte header,
 * writes the body with a BitWriter, backfills the header with writeHeaderAt and rounds the
 * position up to a whole byte. The static fields `contracts`, `active2`, `activeEntry` and
 * `handlerIndex` are shared between these writers and the QuoteListener instances.
 */
package com.quadetec.android.quadetec.data.realtime;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.client.PacketSender.LengthPacketWriter;
import com.quadetec.android.quadetec.data.client.PacketSender.PacketWriter;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.rt.room.IndicatorSnapshot;
import com.quadetec.android.quadetec.data.rt.room.RealtimeRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 즉시성 정보 관련 데이터 캐쉬
 */
public class RealtimeQuoteCache {
    /**
     * Entry whose cache activeEntryListener refreshes; it must be non-null with a non-null
     * `realtime` whenever that listener fires.
     */
    private static PortfolioEntry activeEntry;
    /**
     * Compared with each stored IndicatorSnapshot's date in roomQueryEncoder; a symbol whose
     * snapshot date differs from this value is requested again.
     */
    private static int handlerIndex;
    static ChangeListener sChangeListener;
    /**
     * Gates listQueryEncoder and futureQueryEncoder: while false, both return length 0. In the
     * shown code it is only ever set to false, by the two listeners right after they send.
     */
    private static boolean active2 = true;
    private static PortfolioEntry primaryEntry;
    private static PortfolioEntry secondaryEntry;
    private static PortfolioEntry tertiaryEntry;
    private static CallbackRegistry.Callback snapshotCallback;
    private static CallbackRegistry.Callback tickCallback;
    private static CallbackRegistry.Callback rangeCallback;
    private static CallbackRegistry.Callback statusCallback;
    private static final ItemUpdateListener[] handlers = new ItemUpdateListener[3];
    /**
     * Entries listed by the list and future query encoders; the length is written as the item
     * count, and an empty array makes both encoders return 0.
     */
    private static PortfolioEntry[] contracts = new PortfolioEntry[0];
    private static QuoteListener[] quoteListeners = new QuoteListener[1];
    private static PortfolioEntry[] queuedEntries = new PortfolioEntry[1];
    private static CallbackRegistry.Callback quoteHandler;
    private static CallbackRegistry.Callback code31Handler;
    private final static LengthPacketWriter quoteRequest;
    private final static LengthPacketWriter futureRequest;
    private final static PacketWriter discreteEncoder;
    private final static PacketWriter focusEncoder;
    private final static LengthPacketWriter productQueryEncoder;
    private final static LengthPacketWriter dateQueryEncoder;
    private final static LengthPacketWriter listQueryEncoder;
    private final static LengthPacketWriter futureQueryEncoder;
    private final static LengthPacketWriter snapshotQueryEncoder;
    private final static LengthPacketWriter roomQueryEncoder;
    private final static QuoteListener updateListener;
    private final static QuoteListener syncListener;
    private final static QuoteListener futureQueryListener;
    private final static QuoteListener listQueryListener;
    private final static QuoteListener activeEntryListener;
    /**
     * Reference value for `bestPrices`: snapshotQueryEncoder requests an attribute only when its
     * slot differs from this value.
     */
    private short maxValue;
    /**
     * Compared with the session open hour in futureRequest; the span tickCount minus openHour
     * divides `counter` to size the gap allowance.
     */
    private int tickCount;
    private byte marketState;
    private boolean pendingFlag;
    private boolean readyFlag;
    private boolean loadedFlag;
    private int cacheRevision;
    private byte tradeStatus;
    private boolean changedFlag;
    /**
     * Upper bound of every range requested by quoteRequest and futureRequest; nothing is requested
     * once the received records reach it.
     */
    short counter; // 最後Seq
    long timestamp;
    private int lastIndex = -1;
    /**
     * Five slots read by snapshotQueryEncoder as index attr − 2, so attributes 2–5 map to slots
     * 0–3. Slot 1 alone decides the pattern-trader request, and slot 3 decides the extra warrant
     * request.
     */
    private final short[] bestPrices = new short[5];
    /**
     * Received tick records in sequence order, with null marking a gap. Both request writers scan
     * it under its own lock and read a leading run or the gap pattern from it.
     */
    private final List<RtRecord> pendingQuotes;

    /**
     * Holds the single value EtfHandler derives as a price delta against the cache's lastPrice.
     */
    public static class EtfData {
        private float value;
    }

    /**
     * OHLC bar values as floats; `volume` is stored but has no getter.
     */
    public static class FutureData {
        private float open;
        private float high;
        private float low;
        private float close;
        private float volume;

        public float getOpen() { return open; }
        public float getHigh() { return high; }
        public float getLow() { return low; }
        public float getClose() { return close; }
    }

    /**
     * Index-level figures; the advancing, declining and unchanged counts are stored as short and
     * widened to int by their getters.
     */
    public static class IndexData {
        private long totalVolume;
        private long askTime;
        private long low;
        private float change;
        private float askPrice;
        private float amplitude;
        private short upCount;
        private short downCount;
        private short flatCount;
        private double avgValue;
        private double avgPrice;

        public long getTotalVolume() { return totalVolume; }
        public long getAskTime() { return askTime; }
        public long getLow() { return low; }
        public float getChange() { return change; }
        public float getAskPrice() { return askPrice; }
        public float getAmplitude() { return amplitude; }
        public int getUpCount() { return upCount; }
        public int getDownCount() { return downCount; }
        public int getFlatCount() { return flatCount; }
    }

    /**
     * Best bid and ask prices with their volumes, all stored as float.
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

    // ===== 콜백 리스너 인터페이스 =====
    public interface QuoteListener {
        void onQuote(PortfolioEntry entry);
    }

    /**
     * Held in `sChangeListener`, which is package-visible, so other classes in this package can
     * install it.
     */
    public interface ChangeListener {
        void onItemChanged(PortfolioEntry entry);
    }

    /**
     * Registered for Command code 24; it only decodes and logs the reply and changes no cached
     * state.
     */
    private static class FocusHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader packet) {
            // The reader starts at packet.offset bytes, i.e. offset × 8 bits, then takes a 32-bit
            // timestamp followed by an 8-bit code.
            SystemUtils.BitReader bitReader = new SystemUtils.BitReader(packet.bytes, packet.offset * 8);
            int time_stamp = bitReader.readBits(32);
            int code = bitReader.readBits(8);
            Log.d("ss","set focus   time_stamp = " +time_stamp);
            Log.d("ss","set focus   code = " +code);
        }
    }

    /**
     * Decodes the ETF value for the security named by packet.mode, registered for RT code 5.
     */
    private static class EtfHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader packet) {
            PortfolioEntry security = findById(packet.mode);
            if (security == null) return;
            RealtimeQuoteCache rd = security.realtime;
            // The value is read as a delta from lastPrice, so with no last price yet there is no
            // base to apply it to and the packet is dropped.
            if (rd.lastPrice == 0.0f) return;
            // The cast on the next line relies on `data` being an EtfData once the type is set to
            // ETF.
            rd.setSecurityType(SystemUtils.SecurityType.ETF);
            ((EtfData) rd.data).value = new SystemUtils.BitReader(packet.bytes, packet.offset * 8).readPriceDelta(rd.lastPrice);
            // Listeners are told only when packet.limit is 0; for other values the value is stored
            // without notification.
            if (packet.limit == 0) notifyListeners(security);
        }
    }

    static {
        // One SnapshotParser instance serves Securities codes 1 and 28 and RT codes 10, 11, 12 and
        // 28. Securities 1 and 28 are also the codes quoteRequest and futureRequest send, so their
        // replies reach this parser.
        SnapshotParser snapshotParser = new SnapshotParser();
        quoteHandler = new TickHandler();
        code31Handler = new InOutPlatParser();
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 1, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 28, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 10, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 11, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 12, snapshotParser);

        // One TickCountParser is shared by Securities 3, RT 3 and RT 30.
        TickCountParser sharedCount = new TickCountParser();
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 3, sharedCount);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 3, sharedCount);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 30, sharedCount);

        // One MarketStatusParser covers code 19 on Securities and RT and code 7 on the two
        // b-prefixed types.
        MarketStatusParser marketStatus = new MarketStatusParser();
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 19, marketStatus);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 19, marketStatus);
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 7, marketStatus);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 7, marketStatus);

        // Most remaining codes get their own handler instance. `quoteHandler` is shared by bRT 3,
        // bRT 4 and bSecurities 3, while bRT 2 and bSecurities 2 each get a separate RangeParser.
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 12, new BatchPacketHandler());
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 2, new QuotePacketHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 6, new CompactTickParser());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 13, new OhlcQuoteHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 8, new FutureQuoteHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 5, new EtfHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 24, new ByteStatusParser());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 27, new FutureStatusParser());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 25, new StatusHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 26, new PriceTickParser());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 28, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 1, new BasicTickParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 2, new RangeParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 3, quoteHandler);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 4, quoteHandler);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 5, new CorrectionParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 28, new JointPacketParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 30, new TradeStatusParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 31, code31Handler);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 32, new ExtendedStatusParser());
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 1, new SecuritiesTickParser());
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 2, new RangeParser());
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 3, quoteHandler);
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 14, new WarrantHandler());
        CallbackRegistry.register(SystemUtils.MessageType.Command, 24, new FocusHandler());

        // Requests missing ticks for args[0]. In LPCB mode it sends a symbol-based tick query
        // using args[1], a String, and args[2], an Integer. Otherwise it counts the unbroken run
        // of received records from the start and asks for the next one through `counter`.
        quoteRequest = new com.quadetec.android.quadetec.data.client.PacketSender.LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                BitWriter bitWriter = new BitWriter(data.bytes, 0);
                PortfolioEntry security = (PortfolioEntry) data.args[0];
                int primaryItemKey = security.getPortfolioIndex();
                RealtimeQuoteCache rd = security.realtime;
                if (Quadetec.isLpcbSource()) {
                    writeTickQuery(bitWriter, security, (String)data.args[1], (Integer)data.args[2]);
                } else {
                    int i = 0;
                    // Only the leading run counts: with records [r, r, null, r] and counter 6, i
                    // becomes 2 and sequence numbers 3–6 are requested.
                    synchronized (rd.pendingQuotes) {
                        for (RtRecord r : rd.pendingQuotes) {
                            if (r != null) {
                                i++;
                            } else break;
                        }
                    }
                    // When the run already reaches `counter`, nothing is written, the position
                    // stays 0 and the length returned is (0+7)/8 = 0.
                    if (i < rd.counter) {
                        writeSnapshotHeader(bitWriter, primaryItemKey, i + 1, rd.counter);
                    }
                }
                // Rounds bits up to bytes, e.g. 81 bits gives 11 bytes.
                int len = ((bitWriter.position + 7) / 8);
                return len;
            }
            // Remembers the start byte, skips 5 bytes for the header and writes the 32-bit key and
            // two indices through writeIndex. It then backfills a Securities/1 header whose length
            // covers header plus body. Moving the position to the next byte boundary lets a
            // following packet start aligned.
            private void writeSnapshotHeader(SystemUtils.BitWriter bitWriter, int primaryItemKey, int i, int counter) {
                int i4 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(32, primaryItemKey);
                RealtimeQuoteCache.writeIndex(bitWriter, i);
                RealtimeQuoteCache.writeIndex(bitWriter, counter);
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i4, i5 - i4, SystemUtils.MessageType.Securities,
                        1);
                bitWriter.position = i5 * 8;
            }
            // Body is the "symbol:exchange" string, one byte taken from the first char of `e`, the
            // 32-bit query time and a 32-bit zero, framed as bSecurities/3. `e` must be non-empty,
            // or reading index 0 of its chars fails.
            private void writeTickQuery(SystemUtils.BitWriter bitWriter, PortfolioEntry security, String e, int tickQueryTime) {
                int i3 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeString(security.getSymbol() + ":" + security.getExchange());
                Log.d("NewTick","tickQueryTime = "+tickQueryTime);
                bitWriter.writeBits(8, e.toCharArray()[0]);
                bitWriter.writeBits(32, tickQueryTime);
                bitWriter.writeBits(32, 0);
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i3, i5 - i3, SystemUtils.MessageType.bSecurities,
                        3);
                bitWriter.position = i5 * 8;
            }
        };

        // Requests missing ticks while tolerating scattered gaps. It uses the same LPCB branch as
        // quoteRequest; otherwise it sends a start/end range plus a gap allowance (discreteSlot)
        // derived from how far the session has run.
        futureRequest = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                int gapCount = 0;
                BitWriter bitWriter = new BitWriter(data.bytes, 0);
                PortfolioEntry security = (PortfolioEntry) data.args[0];
                int primaryItemKey = security.getPortfolioIndex();
                RealtimeQuoteCache rd = security.realtime;
                if (Quadetec.isLpcbSource()) {
                    writeTickSnapshot(bitWriter, security, 1, rd.counter, (String) data.args[1], (Integer) data.args[2]);
                } else {
                    // The open hour comes from the per-symbol override when SymbolLookup finds
                    // one, otherwise from the start of the market's first trading session.
                    MarketInfo market = MarketInfo.getMarket(security.getItemOrder());
                    int openHour;
                    if (MarketInfo.SymbolLookup.findSymbol(
                            security.getSymbol() + security.getExchange(), security.getItemOrder())) {
                        openHour = MarketInfo.SymbolLookup.getOpenHour();
                    } else {
                        openHour = ((MarketInfo.TradingSession) market.getTradingSessions().get(0)).getStart();
                    }
                    int discreteSlot;
                    // Slot 1 is used until tickCount passes openHour; after that the divisor
                    // tickCount − openHour is at least 1. Example: openHour 540, tickCount 600,
                    // counter 300 gives 300/60 × 5 = 25; with counter 40 (not above 60) it stays
                    // 1.
                    if (rd.tickCount <= openHour) {
                        discreteSlot = 1;
                    } else {
                        discreteSlot = rd.counter > (rd.tickCount - openHour) ?
                                (((rd.counter) / (rd.tickCount - openHour)) * 5) : 1;
                    }

                    // last received serial number, giving up after more gaps than the ratio allows
                    int resultIndex = 0;
                    // gapCount is never reset, so gaps add up. With slot 1 and [r, null, r, null,
                    // r], the scan records 1, counts gap 1, records 3, then gap 2 exceeds the slot
                    // and stops; resultIndex is 3, so the request starts at 4.
                    synchronized (rd.pendingQuotes) {
                        int i = 1;

                        for (RtRecord r : rd.pendingQuotes) {
                            if (r != null) {
                                resultIndex = i;
                            } else {
                                if (++gapCount > discreteSlot) break;
                            }
                            i++;
                        }
                    }
                    Log.d("discrete", "secuId = " + primaryItemKey + " prevSn + 1 =  " + resultIndex + "1" + "  rd.mTickSn = " + rd.counter + " ratio =  " + discreteSlot);
                    // resultIndex is 1-based, so resultIndex + 1 is the first sequence number not
                    // yet confirmed.
                    if (resultIndex < rd.counter) {
                        int index = resultIndex + 1;
                        writeDiscreteHeader(bitWriter, primaryItemKey, index, rd.counter, discreteSlot);
                    }
                }

                int dataLength = (bitWriter.position + 7) / 8;
                return dataLength;
            }

            // Body: 32-bit key, 16-bit start, 16-bit end and 8-bit slot, i.e. 9 bytes, making a
            // 14-byte Securities/28 packet with the header.
            private void writeDiscreteHeader(SystemUtils.BitWriter bitWriter, int primaryItemKey, int startSn, int endSn, int discreteSlot) {
                int i4 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(32, primaryItemKey);
                bitWriter.writeBits(16, startSn);
                bitWriter.writeBits(16, endSn);
                bitWriter.writeBits(8,discreteSlot);
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i4, i5 - i4, SystemUtils.MessageType.Securities,
                        28);
                bitWriter.position = i5 * 8;
            }
            // Writes the same bSecurities/3 layout as writeTickQuery, so in LPCB mode both request
            // writers send identical queries; `i` and `counter` do not reach the output.
            private void writeTickSnapshot(SystemUtils.BitWriter bitWriter, PortfolioEntry security, int i, int counter, String e, int tickQueryTime) {
                int i3 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeString(security.getSymbol() + ":" + security.getExchange());
                bitWriter.writeBits(8, e.toCharArray()[0]);
                bitWriter.writeBits(32, tickQueryTime);
                bitWriter.writeBits(32, 0);
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i3, i5 - i3, SystemUtils.MessageType.bSecurities,
                        3);
                bitWriter.position = i5 * 8;
            }
        };
        discreteEncoder = new BidAskQuerier();

        focusEncoder = new FocusRequester();

        // Asks for attribute 6 of args[0]'s entry, and only when CommodityRepository knows its
        // key; otherwise it returns length 0.
        productQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                PortfolioEntry security = (PortfolioEntry) data.args[0];
                CommodityRepository repo = CommodityRepository.cache.fromKey(security.getKey());
                if (security != null && repo != null) {
                    BitWriter bitWriter = new BitWriter(data.bytes, 0);
                    writeSimpleHeader(bitWriter, 6, security.getPortfolioIndex().intValue());
                    int i2 = (bitWriter.position + 7) / 8;
                    return i2;
                }
                return 0;
            }

            // Securities/12 body: 16-bit item count (here 1), 32-bit key, 8-bit attribute count
            // (1) and the 8-bit attribute number. writeCodeList uses the same layout for many
            // items.
            private void writeSimpleHeader(SystemUtils.BitWriter bitWriter, int attributeNumber, int primaryItemKey) {
                int i3 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(16, 1);
                bitWriter.writeBits(32, primaryItemKey);
                bitWriter.writeBits(8, 1);
                bitWriter.writeBits(8, attributeNumber);
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i3, i5 - i3, SystemUtils.MessageType.Securities,
                        12);
                bitWriter.position = i5 * 8;
            }
        };

        dateQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                int attributeNumber = (Integer) data.args[0];
                if (attributeNumber == 6) {
                    return 0;
                }
                BitWriter bitWriter = new BitWriter(data.bytes, 0);

                if (attributeNumber < 6){
                    int attributeNumber1 = (attributeNumber + 7);
                    writeCodeList(bitWriter, attributeNumber1);
                }
                int len = (bitWriter.position + 7) / 8;
                return len;
            }
            // The count comes from cacheBySymbol.size() and is followed by one 32-bit index per
            // value in the map's iteration order.
            private void writeCodeList(SystemUtils.BitWriter bitWriter, int attributeNumber) {
                int i4 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(16, PortfolioManager.cacheBySymbol.size());
                for (PortfolioEntry entry : PortfolioManager.cacheBySymbol.values()) {
                    bitWriter.writeBits(32, entry.getPortfolioIndex().intValue());
                }
                bitWriter.writeBits(8, 1);
                bitWriter.writeBits(8,  attributeNumber);
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i4, i5 - i4, SystemUtils.MessageType.Securities, 12);
                bitWriter.position = i5 * 8;
            }
        };

        // Securities/2 body: an 8-bit count, then for each contract the attribute byte 2 followed
        // by its 32-bit index.
        listQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                if(!active2){
                    return 0;
                }
                if(contracts.length == 0){
                    return 0;
                }
                BitWriter bitWriter = new BitWriter(data.bytes, 0);
                int i4 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(8, contracts.length);
                for(int i = 0; i < contracts.length; i++){
                    bitWriter.writeBits(8, 2);
                    if(contracts[i] != null){
                        bitWriter.writeBits(32, contracts[i].getPortfolioIndex().intValue());
                    }
                }
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i4, i5 - i4, SystemUtils.MessageType.Securities, 2);
                bitWriter.position = i5 * 8;
                // The position was just aligned to a byte, so this equals i5.
                int i6 = (bitWriter.position + 7) / 8;
                return i6;
            }
        };

        // Same Securities/2 layout as listQueryEncoder but with attribute byte 3 for each
        // contract.
        futureQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                if(!active2){
                    return 0;
                }
                if(contracts.length == 0){
                    return 0;
                }
                BitWriter bitWriter = new BitWriter(data.bytes, 0);
                int i4 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(8, contracts.length);
                for(int i = 0; i < contracts.length; i++) {
                    bitWriter.writeBits(8, 3);
                    if(contracts[i] != null){
                        bitWriter.writeBits(32, contracts[i].getPortfolioIndex().intValue());
                    }
                }
                int i5 = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, i4, i5 - i4, SystemUtils.MessageType.Securities, 2);
                bitWriter.position = i5 * 8;
                int i6 = (bitWriter.position + 7) / 8;
                return i6;
            }
        };

        // May append several independently framed requests to one buffer. Example, non-LPCB: slots
        // 0 and 2 differ from maxValue and the entry is a warrant with slot 3 differing, so
        // attributes 2, 4 and 5 are sent as three 11-byte packets, 33 bytes in all.
        snapshotQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                PortfolioEntry security = (PortfolioEntry) data.args[0];
                CommodityRepository repo = CommodityRepository.cache.fromKey(security.getKey());
                if (security != null && repo != null) {
                    BitWriter bitWriter = new BitWriter(data.bytes, 0);
                    RealtimeQuoteCache rd = security.realtime;
                    int primaryItemKey = security.getPortfolioIndex();
                    // The pattern-trader family asks only for attribute 3, gated by slot 1; LPCB
                    // walks attributes 2–5 and the other mode walks 2–4.
                    if (Quadetec.isPatternTraderFamily()) {
                        if (rd.bestPrices[1] != rd.maxValue) {
                            writeLpcbSnapshotRequest(bitWriter, 3, security);
                        }
                    } else {
                        boolean lpcbSource = Quadetec.isLpcbSource();
                        int attr = 2;
                        if (lpcbSource) {
                            for (; attr <= 5; attr++) {
                                if (rd.bestPrices[attr - 2] != rd.maxValue) {
                                    writeLpcbSnapshotRequest(bitWriter, attr, security);
                                }
                            }
                        } else {
                            for (; attr <= 4; attr++) {
                                if (rd.bestPrices[attr - 2] != rd.maxValue) {
                                    writeLpcbSnapshotRequest(bitWriter, attr, security);
                                }
                            }
                        }
                    }

                    // 특정 조건과 타입에 따른 추가 요청
                    if (!Quadetec.isLpcbSource() && rd.bestPrices[3] != rd.maxValue
                            && repo.getMarket() == SystemUtils.SecurityType.Warrant) {
                        writeLpcbSnapshotRequest(bitWriter, 5, security);
                    }

                    int i5 = (bitWriter.position + 7) / 8;
                    return i5;
                }
                return 0;
            }
            // LPCB frames bSecurities/1 with bytes 1, attr, 1 and the "symbol:exchange" string.
            // Otherwise it frames Securities/2 with count 1, the attribute and the 32-bit key, the
            // list-query layout for a single item. The mode is re-checked here, so the
            // pattern-trader branch also follows it.
            private void writeLpcbSnapshotRequest(BitWriter bitWriter, int attr, PortfolioEntry security) {
                int i3 = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                if (Quadetec.isLpcbSource()) {
                    bitWriter.writeBits(8, 1);
                    bitWriter.writeBits(8, attr);
                    bitWriter.writeBits(8, 1);
                    bitWriter.writeString(security.getSymbol() + ":" + security.getExchange());
                    int i5 = (bitWriter.position + 7) / 8;
                    Log.d("NewTick", "query snapshot");
                    PacketSender.writeHeaderAt(bitWriter.data, i3, i5 - i3, SystemUtils.MessageType.bSecurities, 1);
                    bitWriter.position = i5 * 8;
                } else {

                    bitWriter.writeBits(8, 1);
                    bitWriter.writeBits(8, attr);
                    bitWriter.writeBits(32, security.getPortfolioIndex().intValue());
                    int i5 = (bitWriter.position + 7) / 8;
                    Log.d("ss", "old query snapshot");
                    PacketSender.writeHeaderAt(bitWriter.data, i3, i5 - i3, SystemUtils.MessageType.Securities, 2);
                    bitWriter.position = i5 * 8;
                }
            }

        };

        roomQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                int code = (Integer) data.args[0];
                String[] siftedSymbols = (String[]) data.args[1];
                if (siftedSymbols == null) {
                    return 0;
                }

                RealtimeRepository repository = RealtimeRepository.current();
                if (repository == null) {
                    return 0;
                }
                List<IndicatorSnapshot> snapshots = Collections.emptyList();
                switch (code) {
                    case 8:
                        snapshots = repository.loadJudgeRisk(siftedSymbols);
                        break;
                    case 9:
                        snapshots = repository.loadEarnings(siftedSymbols);
                        break;
                    case 10:
                        snapshots = repository.loadValuation(siftedSymbols);
                        break;
                    case 11:
                        snapshots = repository.loadDividend(siftedSymbols);
                        break;
                    case 12:
                        snapshots = repository.loadMargin(siftedSymbols);
                        break;
                    case 13:
                        snapshots = repository.loadLiquidity(siftedSymbols);
                        break;
                    case 14:
                        snapshots = repository.loadReturn(siftedSymbols);
                        break;
                    case 15:
                        snapshots = repository.loadPrice(siftedSymbols);
                        break;
                    case 16:
                        snapshots = repository.loadShareholding(siftedSymbols);
                        break;
                    case 17:
                        snapshots = repository.loadGrowth(siftedSymbols);
                        break;
                }

                Map<String, IndicatorSnapshot> byId = new HashMap<>();
                for (IndicatorSnapshot snapshot : snapshots) {
                    // If two snapshots share an id, the later one in the list overwrites the
                    // earlier.
                    byId.put(snapshot.getId(), snapshot);
                }
                List<String> targets = new ArrayList<>();
                // Symbols absent from cacheBySymbol are skipped. A present symbol is requested
                // when it has no snapshot or its snapshot's date differs from handlerIndex.
                for (String sc : siftedSymbols) {
                    PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(sc);
                    if (entry != null) {
                        IndicatorSnapshot existing = byId.get(sc);
                        if (existing == null || existing.getDate() != handlerIndex) {
                            targets.add(entry.getSymbol() + ":" + entry.getExchange());
                        }
                    }
                }
                if (targets.size() == 0) {
                    return 0;
                }
                BitWriter bitWriter = new BitWriter(data.bytes, 0);
                writeSymbolList(bitWriter, code, targets);
                int i2d = (bitWriter.position + 7) / 8;
                return i2d;
            }
            // The count field is one byte, so at most 255 strings are written; with 300 targets
            // only the first 255 go into this packet.
            private void writeSymbolList(BitWriter bw, int attr, List<String> scs) {
                int i2d = bw.position / 8;
                bw.skipBits(5 * 8);
                bw.writeBits(8, 1);
                bw.writeBits(8, attr);
                int count = Math.min(scs.size(), 255);
                bw.writeBits(8, count);
                for(int i = 0; i < count; i++) {
                    bw.writeString(scs.get(i));
                }
                int i2d2 = (bw.position + 7) / 8;
                PacketSender.writeHeaderAt(bw.data, i2d, i2d2 - i2d, SystemUtils.MessageType.bSecurities, 1);
                bw.position = i2d2 * 8;
            }
        };

        // Each of the five listeners either delegates to a static method or sends a writer.
        // futureQueryListener and listQueryListener send with null arguments, which their writers
        // never read, and then clear `active2`.
        updateListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                RealtimeQuoteCache.updateEntry(entry);
            }
        };
        syncListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                RealtimeQuoteCache.syncEntry(entry);
            }
        };
        futureQueryListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                PacketSender.send(RealtimeQuoteCache.futureQueryEncoder, null);
                RealtimeQuoteCache.active2 = false;
            }
        };
        listQueryListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                PacketSender.send(RealtimeQuoteCache.listQueryEncoder, null);
                RealtimeQuoteCache.active2 = false;
            }
        };
        // Ignores its argument and always refreshes the cache of `activeEntry`.
        activeEntryListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                RealtimeQuoteCache.activeEntry.realtime.refresh();
            }
        };
    }
}
