/*
 * Decodes bit-packed realtime quote packets from CallbackRegistry callbacks into
 * RealtimeQuoteCache objects, each reached through PortfolioEntry.realtime. Each handler finds the
 * entry by header.mode, or by an id read from the payload. It then reads fields with a
 * PriceBitReader that starts at header.offset*8 bits and writes them into the cache or its
 * type-specific data object. It notifies listeners only when header.limit is 0. TickHandler keeps
 * a minute-ordered list of tick records per cache and prunes older records once 200 live ticks
 * have accumulated, while updateOhlc tracks open, high, low, close and volume. The static fields
 * are shared by every cache instance.
 */
package com.quadetec.android.quadetec.data.realtime;

import android.util.Log;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds per-security realtime state: OHLC and auxiliary prices, counters, status flags and a
 * minute-ordered record list. The handler classes below write the private fields directly.
 */
public class RealtimeQuoteCache {
    /**
     * Shared reference to one cache's record list. insertSorted sets it to null as soon as that
     * list is about to be rebuilt.
     */
    private static List<RtRecord> refreshTickList;
    static QuoteMonitor quoteMonitor;
    private static CallbackRegistry.Callback fallbackHandler;
    private static CallbackRegistry.Callback secondaryHandler;
    /**
     * Fixed at three slots.
     */
    private static final QuoteListener[] quoteListeners = new QuoteListener[3];
    /**
     * Starts as an empty array, never null.
     */
    private static PortfolioEntry[] trackedEntries = new PortfolioEntry[0];
    private static Subscription[] subscriptions = new Subscription[1];
    private float openPrice;
    private float highPrice;
    private float lowPrice;
    private float closePrice;
    private float auxPriceA;
    private float askPrice;
    /**
     * Incremented once for each tick or index record that is stored in the record list.
     */
    private short decimals;
    /**
     * Timestamp of the newest record applied by updateOhlc. A record whose time is not greater
     * than this leaves the OHLC fields unchanged.
     */
    private int tickCount;
    private byte tradeStatus;//交易狀態
    /**
     * Highest tick time stored from bSecurities replies with query method 'A'. It is passed to
     * removeStale before the next such batch.
     */
    private int cacheRevision;
    /**
     * Same high-water time as cacheRevision, but for query methods other than 'A'; only 'B' raises
     * it.
     */
    private int countB;
    private byte auctionStatus;
    /**
     * Mirrors status bit 0x20 of the latest tick. While it is 1, tick records are not added to the
     * record list.
     */
    private byte bit3Flag;
    private byte bit1Flag;
    /**
     * Set from status bits 0x80 and 0x40 of each tick record, overwritten every time.
     */
    private byte statusBit7Flag;
    private byte statusBit6Flag;
    /**
     * Previous cumulative total seen by applyIndexRecord, used to turn the cumulative total into a
     * per-record volume.
     */
    private long lastValue;
    /**
     * Replaced with a fresh DepthParser or QuoteBook when the auction flags are cleared.
     */
    private Object sessionState;
    /**
     * Type-specific payload. Handlers cast it to EtfData, FutureData or IndexData right after
     * calling setSecurityType.
     */
    private Object data;
    /**
     * dealCount is the last cumulative volume accepted by updateOhlc, and dealVolume is the
     * increase it recorded.
     */
    long dealCount;
    long dealVolume;
    /**
     * Set once compaction has run and reset to false at the start of every batch reply.
     */
    private boolean isExceeded = false;
    /**
     * Minute key used as the compaction cutoff: the key of the record 201 positions from the end
     * of the list.
     */
    private int tertiaryData = 0;
    /**
     * Counts records stored from live bRT messages. Batch replies reset it to 0, and compaction
     * starts once it reaches 200.
     */
    private int sendTickFlag = 0;
    /**
     * Tick records in ascending order of getPacked. insertSorted and compactTicks synchronize on
     * this list object itself.
     */
    private final List<RtRecord> listeners;

    /**
     * Single ETF value, decoded as a delta against the cache's lastPrice.
     */
    public static class EtfData {
        private float value;
    }

    /**
     * Open, high and low are decoded as deltas against lastPrice, and close as an absolute
     * decimal. The reserved field is not read here.
     */
    public static class FutureData {
        private float open; // 開
        private float high; // 最高
        private float low; // 最低
        private float close; // 收
        private float reserved;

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
     * Filled by applyIndexRecord from optional field groups. Each getter returns the raw field it
     * wraps, so the getter names map to the stored fields as written below.
     */
    public static class IndexData {
        private long totalTickCount;
        private long priceValue;
        private long weakData;
        private float weakBuf;
        private float weakBuf2;
        private float weakBuf3;
        private short bitField;
        private short flags;
        private short status;
        private double priceBuf;
        private double priceBuf2;

        public long getTotalTickCount() {
            return totalTickCount;
        }

        /**
         * Returns priceValue, which is the fourth value of field group 0x0008.
         */
        public long getLow() {
            return priceValue;
        }

        public long getWeakData() {
            return weakData;
        }

        /**
         * getChange, getAskPrice and getAmplitude return the first three values of group 0x0008,
         * in that order.
         */
        public float getChange() {
            return weakBuf;
        }

        public float getAskPrice() {
            return weakBuf2;
        }

        public float getAmplitude() {
            return weakBuf3;
        }

        /**
         * The up, down and flat counts come from group 0x0010 and are narrowed to short when
         * decoded.
         */
        public int getUpCount() {
            return bitField;
        }

        public int getDownCount() {
            return flags;
        }

        public int getFlatCount() {
            return status;
        }
    }

    /**
     * Plain holder of bid and ask prices and their volumes, exposed through getters.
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
     * Called with the entry whose cache has just changed.
     */
    public interface QuoteListener {
        void onQuoteUpdate(PortfolioEntry entry);
    }

    /**
     * Reads a 32-bit timestamp and an 8-bit code and only logs them; no cache state is touched.
     */
    private static class FocusHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            // header.offset counts bytes, and the reader is bit-addressed, so it is multiplied by
            // 8.
            PriceBitReader bitr = new PriceBitReader(header.bytes, header.offset * 8);//position
            int time_stamp = bitr.readBits(32);
            int code = bitr.readBits(8);
            Log.d("ss", "set focus   time_stamp = " + time_stamp);
            Log.d("ss", "set focus   code = " + code);
        }
    }

    /**
     * Decodes one ETF value for the entry identified by header.mode and marks that cache as ETF.
     */
    private static class EtfHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            PortfolioEntry key = findById(header.mode);
            if (key == null) return;
            RealtimeQuoteCache rtData = key.realtime;
            // The value is a delta against lastPrice, so decoding is skipped until a nonzero
            // reference price exists.
            if (rtData.lastPrice == 0.0F) return;
            rtData.setSecurityType(SecurityType.ETF);
            EtfData etfData = (EtfData) rtData.data;

            PriceBitReader bitr = new PriceBitReader(header.bytes, header.offset * 8);//position
            etfData.value = bitr.readPriceDelta(rtData.lastPrice);

            // Listeners are notified only when header.limit is 0. Any other value stores the data
            // silently.
            switch (header.limit) {
                case 0:
                    notifyListeners(key);
                    break;
            }
        }
    }

    /**
     * Decodes futures open, high, low and close. An id with no matching entry is handed to
     * futureFallbackHandler when one is set.
     */
    private static class FutureQuoteHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            PortfolioEntry key = findById(header.mode);
            if (key == null) {
                if (futureFallbackHandler != null)
                    futureFallbackHandler.onResult(header);
                return;
            }
            RealtimeQuoteCache rtData = key.realtime;
            if (rtData.lastPrice == 0.0F) return;
            rtData.setSecurityType(SecurityType.Future);
            FutureData futureData = (FutureData) rtData.data;

            PriceBitReader bitr = new PriceBitReader(header.bytes, header.offset * 8);//position
            futureData.open = bitr.readPriceDelta(rtData.lastPrice);
            futureData.high = bitr.readPriceDelta(rtData.lastPrice);
            futureData.low = bitr.readPriceDelta(rtData.lastPrice);
            // Close is read as an absolute decimal, not as a delta like the three fields above.
            futureData.close = bitr.readDecimal();

            switch (header.limit) {
                case 0:
                    notifyListeners(key);
                    break;
            }
        }
    }

    /**
     * Stores one status byte into isNewHigh. Unlike the price handlers, it does not wait for a
     * nonzero lastPrice.
     */
    private static class StatusHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            PortfolioEntry key = findById(header.mode);
            if (key == null) return;

            RealtimeQuoteCache data = key.realtime;

            PriceBitReader bitr = new PriceBitReader(header.bytes, header.offset * 8);//position
            data.isNewHigh = (byte) bitr.readBits(8);

            switch (header.limit) {
                case 0:
                    notifyListeners(key);
                    break;
            }
        }
    }

    /**
     * Handles two packet shapes. A live bRT message carries one record for entry header.mode, and
     * any other message type carries a batch reply that starts with the entry id.
     */
    private static class TickHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            PriceBitReader bitr = new PriceBitReader(header.bytes, header.offset * 8);//position

            PortfolioEntry key;
            // In the live path, header.upperBound selects the record type: 3 is a tick and 4 is an
            // index record.
            if (header.lowerBound.intValue() == MessageType.bRT.ordinal()) {
                key = findById(header.mode);
                if (key == null) {
                    // Only unknown live messages with record type 3 are forwarded to
                    // fallbackHandler; all others are dropped.
                    if (header.lowerBound.intValue() == MessageType.bRT.ordinal() && header.upperBound.intValue() == 3
                            && fallbackHandler != null) {
                        fallbackHandler.onResult(header);
                    }
                    return;
                }
                Log.d("NewTick", "xxx lpcb tick   pi = " + key.getDisplayName() + "  msgType = " + header.lowerBound + "  cmdType = " + header.upperBound);

                // Entries without market info are ignored before any state changes.
                if (MarketInfo.getMarket(key.getItemOrder()) == null) return;
                RealtimeQuoteCache rtData = key.realtime;

                // Commands 10 to 12 clear the auction flags and start a fresh DepthParser when
                // either flag is set. The switch below then decodes nothing for them.
                if ((header.upperBound.intValue() == 10 || header.upperBound.intValue() == 11 || header.upperBound.intValue() == 12)
                        && (rtData.bit3Flag == 1 || rtData.bit1Flag == 1)) {
                    rtData.bit3Flag = 0;
                    rtData.bit1Flag = 0;
                    rtData.auctionStatus = 0;
                    rtData.sessionState = new DepthParser();
                }
                switch (header.upperBound) {
                    case 3:
                        applyTickRecord(bitr, rtData, key.getKey(), header.lowerBound, '\0');
                        break;
                    case 4:
                        applyIndexRecord(bitr, rtData, key.getKey(), header.lowerBound, '\0');
                        break;
                    default:
                        break;
                }
            } else {
                // Batch layout: entry id, 8-bit query method, 32-bit record count, 8-bit record
                // type, then each record prefixed with its length in bytes.
                key = findById(bitr.readInt());
                if (key == null) return;
                RealtimeQuoteCache rtData = key.realtime;

                char queryMethod = (char) bitr.readBits(8);
                Log.d("NewTick", "lpcb tick queryMethod = " + queryMethod);

                int count = bitr.readBits(32);
                Log.d("NewTick", "lpcb tick   count = " + count);
                // An empty batch returns before stale removal and without dispatching an update.
                if (count == 0) return;

                int recordType = bitr.readBits(8);
                // Old records are dropped against the high-water time for this query method before
                // the new ones are merged in.
                if (queryMethod == 'A') {
                    removeStale(rtData.listeners, rtData.cacheRevision);
                } else {
                    removeStale(rtData.listeners, rtData.countB);
                }
                // Resetting sendTickFlag means batch records never count toward the 200-tick
                // compaction threshold. Only live ticks received after this batch do.
                rtData.isExceeded = false;
                rtData.sendTickFlag = 0;

                // 每筆資料前帶有長度，讀完後跳到下一筆的起點
                for (int i = 0; i < count; i++) {
                    int recordLength = bitr.readBits(8);
                    // start marks the first bit after the length byte. Jumping to start +
                    // recordLength*8 skips unread trailing fields and unknown record types; for
                    // example, length 20 always advances 160 bits.
                    int start = bitr.position;
                    switch (recordType) {
                        case 3:
                            applyTickRecord(bitr, rtData, null, header.lowerBound, queryMethod);
                            break;
                        case 4:
                            applyIndexRecord(bitr, rtData, null, header.lowerBound, queryMethod);
                            break;
                        default:
                            break;
                    }
                    bitr.position = start + recordLength * 8;
                }
            }

            // Both paths dispatch through dispatchUpdate only when header.limit is 0.
            switch (header.limit) {
                case 0:
                    dispatchUpdate(key, header);
                    break;
            }
        }

        /**
         * Reads a 16-bit presence mask, a 32-bit time and an 8-bit status. Optional doubles follow
         * in mask order: 0x01 deal price, 0x02 period volume, 0x04 total tick count, 0x08 ask then
         * bid, 0x10 deal count then period ticks. Absent fields stay 0.
         */
        private void applyTickRecord(SystemUtils.PriceBitReader bitr, RealtimeQuoteCache rtData, String key, Integer msgType, char queryMethod) {
            // 頭部
            int headerBits = bitr.readBits(16);
            int time = bitr.readBits(32); // 時間
            int statusFlags = bitr.readBits(8); // 狀態

            if (((statusFlags & 0x80) >> 7) == 1) {
                rtData.statusBit7Flag = 1;
            } else {
                rtData.statusBit7Flag = 0;
            }

            if (((statusFlags & 0x40) >> 6) == 1) {
                rtData.statusBit6Flag = 1;
            } else {
                rtData.statusBit6Flag = 0;
            }

            // Status bit 0x20 sets bit3Flag. When the bit is clear but either auction flag is
            // still set, both flags and auctionStatus are cleared and a fresh QuoteBook replaces
            // sessionState.
            if (((statusFlags & 0x20) >> 5) == 1) {
                rtData.bit3Flag = 1;
            } else if (rtData.bit3Flag == 1 || rtData.bit1Flag == 1) {
                rtData.bit3Flag = 0;
                rtData.bit1Flag = 0;
                rtData.auctionStatus = 0;
                rtData.sessionState = new QuoteBook();
            }
            float dealPrice = 0.0f; // 成交價
            if ((headerBits & 0x0001) == 1)
                dealPrice = (float) bitr.readDouble();

            long periodVolume = 0;
            if (((headerBits & 0x0002) >> 1) == 1) {
                periodVolume = (long) bitr.readDouble();
            }

            long totalTickCount = 0;
            if (((headerBits & 0x0004) >> 2) == 1) {
                totalTickCount = (long) bitr.readDouble();
            }

            double askPrice = 0.0d;
            double bidPrice = 0.0d;
            if (((headerBits & 0x0008) >> 3) == 1) {
                askPrice = (float) bitr.readDouble();
                bidPrice = (float) bitr.readDouble();
            }

            long dealCount = 0;
            long periodTicks = 0;
            if (((headerBits & 0x0010) >> 4) == 1) {
                dealCount = (long) bitr.readDouble();
                periodTicks = (long) bitr.readDouble();
            }

            // A record is stored only for batch data (key null) or an entry PortfolioManager still
            // counts, and only while bit3Flag is 0. The OHLC update at the end runs in every case.
            if ((key == null || PortfolioManager.getEntryCount(key) > 0) && rtData.bit3Flag == 0) {
                final int minute = toMinutes(time);
                RtRecord record = new RtFloatRecord();
                // insertSorted returns the existing record when one already has this minute, so
                // several ticks in one minute accumulate into one record.
                record = this.insertSorted(rtData.listeners, minute, record, dealPrice);
                ((RtFloatRecord) record).updateScaledTotals(minute, dealPrice, askPrice, bidPrice, totalTickCount, periodVolume, dealCount, periodTicks);
                // With sendTickFlag at least 200 and more than 201 records, the cutoff is the key
                // at index size-201. For example, size 250 gives index 49, whose minute is passed
                // to compactTicks.
                if (rtData.sendTickFlag >= 200 && rtData.listeners.size() - 1 - 200 > 0) {
                    rtData.tertiaryData = rtData.listeners.get(rtData.listeners.size() - 1 - 200).getPacked();
                    compactTicks(rtData.listeners, rtData.tertiaryData);

                    rtData.isExceeded = true;
                }
                // Batch replies raise the per-method high-water times, which never decrease. Live
                // ticks only advance sendTickFlag.
                if (msgType.intValue() == MessageType.bSecurities.ordinal()) {
                    if (queryMethod == 'A') {
                        if (rtData.cacheRevision < time) {
                            rtData.cacheRevision = time;
                        }
                    } else if (queryMethod == 'B') {
                        if (rtData.countB < time) {
                            rtData.countB = time;
                        }
                    }
                } else if (msgType.intValue() == MessageType.bRT.ordinal()) {
                    rtData.sendTickFlag++;
                }
                rtData.decimals++;
            }

            // totalTickCount is passed as volumeDelta and periodVolume as the cumulative
            // totalVolume. The ask and bid values go to aux1 and aux2 in that order.
            updateOhlc(rtData, 0, time, dealPrice, askPrice, bidPrice, totalTickCount, periodVolume, false);
        }

        /**
         * Marks the cache as MarketIndex, then reads a 16-bit mask. The groups are: 0x01 time and
         * price, 0x02 cumulative total, 0x04 IndexData total, 0x08 five values, 0x10 three counts,
         * 0x20 two values. Without 0x01, time stays 0.
         */
        private void applyIndexRecord(SystemUtils.PriceBitReader bitr, RealtimeQuoteCache rtData, String key, Integer msgType, char queryMethod) {
            rtData.setSecurityType(SecurityType.MarketIndex);
            IndexData data = (IndexData) rtData.data;

            // 頭部
            int headerBits = bitr.readBits(16);

            int time = 0;
            float tickPrice = 0.0f; // 成交價
            if ((headerBits & 0x0001) == 1) {
                time = bitr.readBits(32); // 時間
                tickPrice = (float) bitr.readDouble();
            }

            long totalTickCount = 0;
            if (((headerBits & 0x0002) >> 1) == 1) {
                totalTickCount = (long) bitr.readDouble();
            }

            if (((headerBits & 0x0004) >> 2) == 1) {
                data.totalTickCount = (long) bitr.readDouble();
            }

            if (((headerBits & 0x0008) >> 3) == 1) {
                data.weakBuf = (float) bitr.readDouble();
                data.weakBuf2 = (float) bitr.readDouble();
                data.weakBuf3 = (float) bitr.readDouble();
                data.priceValue = (long) bitr.readDouble();
                data.weakData = (long) bitr.readDouble();
            }

            if (((headerBits & 0x0010) >> 4) == 1) {
                data.bitField = (short) bitr.readDouble();
                data.flags = (short) bitr.readDouble();
                data.status = (short) bitr.readDouble();
            }

            if (((headerBits & 0x0020) >> 5) == 1) {
                data.priceBuf = (short) bitr.readDouble();
                data.priceBuf2 = (short) bitr.readDouble();
            }

            // Per-record volume is the change in the cumulative total. For example, totals of 1500
            // then 1800 give 300. When group 0x02 is absent, the total is 0 and lastValue resets
            // to 0.
            long volume = totalTickCount - rtData.lastValue;
            rtData.lastValue = totalTickCount;

            // Unlike tick records, storing an index record does not check bit3Flag.
            if (key == null || PortfolioManager.getEntryCount(key) > 0) {
                final int minute = toMinutes(time);
                RtRecord record = new RtRecord();
                record = this.insertSorted(rtData.listeners, minute, record, tickPrice);
                record.updateTotals(minute, tickPrice, totalTickCount, 0L);
                if (rtData.sendTickFlag >= 200 && rtData.listeners.size() - 1 - 200 > 0) {
                    rtData.tertiaryData = rtData.listeners.get(rtData.listeners.size() - 1 - 200).getPacked();
                    compactTicks(rtData.listeners, rtData.tertiaryData);

                    rtData.isExceeded = true;
                }
                if (msgType.intValue() == MessageType.bSecurities.ordinal()) {
                    if (queryMethod == 'A') {
                        if (rtData.cacheRevision < time) {
                            rtData.cacheRevision = time;
                        }
                    } else if (queryMethod == 'B') {
                        if (rtData.countB < time) {
                            rtData.countB = time;
                        }
                    }
                } else if (msgType.intValue() == MessageType.bRT.ordinal()) {
                    rtData.sendTickFlag++;
                }
                rtData.decimals++;
            }

            // Index records pass no aux prices, so the zeros leave auxPriceA and askPrice
            // unchanged.
            updateOhlc(rtData, 0, time, tickPrice, 0.0d, 0.0d, volume, totalTickCount, false);
        }

        /**
         * Applies a record only if its timeStamp is later than tickCount. If the cumulative volume
         * rose, dealVolume becomes the rise; for example, dealCount 1000 and totalVolume 1300 give
         * dealVolume 300 and dealCount 1300. If the volume is 0, volumeDelta is used instead.
         * Otherwise dealVolume keeps its last value.
         */
        private void updateOhlc(RealtimeQuoteCache rtData, int offset, int timeStamp, double tickPrice, double aux1, double aux2, long volumeDelta, long totalVolume, boolean forceClose) {
            if (rtData.tickCount < timeStamp) {
                if (totalVolume > rtData.dealCount) {
                    rtData.dealVolume = totalVolume - rtData.dealCount;
                    rtData.dealCount = totalVolume;
                } else if (totalVolume == 0) {
                    rtData.dealVolume = volumeDelta;
                }
                if (forceClose) {
                    rtData.tradeStatus = 0;
                }
                rtData.tickCount = timeStamp;
                rtData.closePrice = (float) tickPrice;

                Log.d("ss", "zero       closePrice = " + rtData.closePrice);

                // 開
                if (rtData.openPrice == 0.0f) {
                    rtData.openPrice = (float) tickPrice;
                }
                // 最高
                if (rtData.highPrice < tickPrice) {
                    rtData.highPrice = (float) tickPrice;
                }
                // 最低
                if (rtData.lowPrice > tickPrice || rtData.lowPrice == 0.0f) {
                    rtData.lowPrice = (float) tickPrice;
                }
                // The aux prices change only when at least one is nonzero, so records without them
                // keep the previous values.
                if (aux1 != 0.0d || aux2 != 0.0d) {
                    rtData.auxPriceA = (float) aux1;
                    rtData.askPrice = (float) aux2;
                }
            }
        }

        /**
         * Divides both times by 100 and then by 60 before comparing. For example, 123456 gives 20
         * and 120000 gives 20, so the result is "E".
         */
        private String compareMinute(int now, int record) {
            long nowTime, recordTime;
            nowTime = ((now / 100) / 60);
            recordTime = ((record / 100) / 60);

            if (nowTime > recordTime) return "G"; // now時間大

            if (nowTime < recordTime) return "L"; // record時間大

            return "E"; // 同時間
        }

        /**
         * Keeps the list ascending by getPacked and returns the record the caller should update. A
         * matching minute returns the existing record and inserts nothing. For example, keys [540,
         * 545, 550] with minute 547 become [540, 545, it, 550].
         */
        private RtRecord insertSorted(List<RtRecord> listeners, final int minute, RtRecord it, float price) {
            synchronized (listeners) {
                // 此清單即將重建，不再由共用參照指向
                if (refreshTickList == listeners) {
                    refreshTickList = null;
                }

                int i = 0;
                int size = listeners.size();
                // The new order is built in a separate list and copied back, so the listeners
                // object stays the same instance for everyone holding it.
                List<RtRecord> list = Collections.synchronizedList(new ArrayList<RtRecord>());

                // An empty list simply takes the new record.
                if (size == 0) {
                    listeners.add(it);
                    return it;
                }

                while (i < size) {
                    // A null element ends the scan. Copying then resumes from that element, so the
                    // new record is returned but not placed in the list.
                    if (listeners.get(i) == null) {
                        break;
                    } else if (listeners.get(i).getPacked() > minute) {
                        list.add(it);
                        break;
                    } else if (listeners.get(i).getPacked() < minute) {
                        list.add(listeners.get(i));
                        i++;
                    } else if (listeners.get(i).getPacked() == minute) {
                        // 相同時，更新此資料
                        return listeners.get(i);
                    }
                }

                // Reaching the end means every key was smaller, so the new record is appended
                // last.
                if (i == size) {
                    list.add(it);
                } else {
                    for (int j = i; j < size; j++) {
                        list.add(listeners.get(j));
                    }
                }

                listeners.clear();
                listeners.addAll(list);
                return it;
            }
        }

        /**
         * Prunes records just before the cutoff. realIndex counts the keys below minute; since
         * minute is one of the list's keys, realIndex is a valid index. Records immediately before
         * it that share its compareMinute bucket are then counted, and some of them are dropped by
         * comparing their prices with targetPrice, the price at realIndex.
         */
        private void compactTicks(List<RtRecord> listeners, final int minute) {

            synchronized (listeners) {
                // 第一筆時間不小於 minute 的資料
                int realIndex = 0;
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i).getPacked() < minute)
                        realIndex++;
                }

                // 往前數出與 minute 同一分鐘的筆數
                int scanIndex = realIndex;
                int sameTimeCount = 0; // 和time相等的數量
                while (true) {
                    int last = scanIndex - 1;
                    if (last < 0 || !compareMinute(listeners.get(last).getPacked(), minute).equals("E")) {
                        break;
                    }
                    sameTimeCount++;
                    scanIndex--;
                }
                float targetPrice = listeners.get(realIndex).getPrice();

                if (sameTimeCount != 0) {
                    // One same-minute record is dropped only when its price equals targetPrice.
                    if (sameTimeCount == 1) {
                        int last = realIndex - 1;
                        if (listeners.get(last).getPrice() == targetPrice) {
                            listeners.remove(last);
                        }
                    } else if (sameTimeCount == 2) {
                        int last = realIndex - 1;
                        if (listeners.get(last).getPrice() == targetPrice) {
                            listeners.remove(last);
                        } else {
                            int secondLast = realIndex - 2;
                            if (listeners.get(secondLast).getPrice() != targetPrice) {
                                if (listeners.get(last).getPrice() > targetPrice && listeners.get(secondLast).getPrice() > targetPrice) {
                                    if (!(listeners.get(last).getPrice() > listeners.get(secondLast).getPrice())
                                            && listeners.get(last).getPrice() < listeners.get(secondLast).getPrice()) {
                                        listeners.remove(last);
                                    }
                                } else if (listeners.get(last).getPrice() < targetPrice && listeners.get(secondLast).getPrice() < targetPrice
                                        && !(listeners.get(last).getPrice() < listeners.get(secondLast).getPrice())
                                        && listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()) {
                                    listeners.remove(last);
                                }
                            }
                        }
                    } else if (sameTimeCount == 3) {
                        int last = realIndex - 1;
                        if (listeners.get(last).getPrice() == targetPrice) {
                            listeners.remove(last);
                        } else {
                            int thirdLast = realIndex - 3;
                            if (listeners.get(thirdLast).getPrice() != targetPrice) {
                                // All three are above the target. The last record is dropped when
                                // it is the lowest; the removals that follow depend on which
                                // record is the smallest.
                                if (listeners.get(last).getPrice() > targetPrice) {
                                    int secondLast = realIndex - 2;
                                    if (listeners.get(secondLast).getPrice() > targetPrice && listeners.get(thirdLast).getPrice() > targetPrice) {
                                        if (listeners.get(last).getPrice() < listeners.get(thirdLast).getPrice()
                                                && listeners.get(last).getPrice() < listeners.get(secondLast).getPrice()) {
                                            listeners.remove(last);
                                            return;
                                        }
                                        if (listeners.get(last).getPrice() > listeners.get(thirdLast).getPrice()
                                                && listeners.get(secondLast).getPrice() > listeners.get(thirdLast).getPrice()) {
                                            if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()
                                                    && listeners.get(last).getPrice() > listeners.get(thirdLast).getPrice()) {
                                                return;
                                            }
                                            listeners.remove(last);
                                            return;
                                        }
                                        if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()
                                                && listeners.get(thirdLast).getPrice() > listeners.get(secondLast).getPrice()) {
                                            if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()
                                                    && listeners.get(last).getPrice() > listeners.get(thirdLast).getPrice()) {
                                                listeners.remove(secondLast);
                                                return;
                                            }
                                            if (listeners.get(thirdLast).getPrice() > listeners.get(last).getPrice()
                                                    && listeners.get(thirdLast).getPrice() > listeners.get(secondLast).getPrice()) {
                                                listeners.remove(last);
                                                // The higher index is removed first so that
                                                // secondLast still points to the intended record.
                                                listeners.remove(secondLast);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                }
                                // This mirrors the block above for three records that all lie
                                // below the target, with the comparisons reversed.
                                if (listeners.get(last).getPrice() < targetPrice) {
                                    int secondLast = realIndex - 2;
                                    if (listeners.get(secondLast).getPrice() < targetPrice && listeners.get(thirdLast).getPrice() < targetPrice) {
                                        if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()
                                                && listeners.get(last).getPrice() > listeners.get(thirdLast).getPrice()) {
                                            listeners.remove(last);
                                            return;
                                        }
                                        if (listeners.get(last).getPrice() < listeners.get(thirdLast).getPrice()
                                                && listeners.get(secondLast).getPrice() < listeners.get(thirdLast).getPrice()) {
                                            if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()) {
                                                listeners.remove(last);
                                            }
                                            return;
                                        }
                                        if (listeners.get(last).getPrice() < listeners.get(secondLast).getPrice()
                                                && listeners.get(thirdLast).getPrice() < listeners.get(secondLast).getPrice()) {
                                            if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()
                                                    && listeners.get(last).getPrice() > listeners.get(thirdLast).getPrice()) {
                                                listeners.remove(secondLast);
                                                return;
                                            }
                                            if (listeners.get(thirdLast).getPrice() < listeners.get(last).getPrice()
                                                    && listeners.get(thirdLast).getPrice() < listeners.get(secondLast).getPrice()) {
                                                listeners.remove(last);
                                                listeners.remove(secondLast);
                                            }
                                            return;
                                        }
                                        // The last record is dropped when its price lies strictly
                                        // between those of the other two.
                                        if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()
                                                && listeners.get(last).getPrice() < listeners.get(thirdLast).getPrice()
                                                || listeners.get(last).getPrice() < listeners.get(secondLast).getPrice()
                                                && listeners.get(last).getPrice() > listeners.get(thirdLast).getPrice()) {
                                            listeners.remove(last);
                                            return;
                                        }
                                        // Any of these patterns keeps all three records; otherwise
                                        // the last two are both removed.
                                        if (listeners.get(thirdLast).getPrice() > listeners.get(last).getPrice()
                                                && listeners.get(thirdLast).getPrice() > listeners.get(secondLast).getPrice()
                                                || listeners.get(thirdLast).getPrice() < listeners.get(last).getPrice()
                                                && listeners.get(thirdLast).getPrice() < listeners.get(secondLast).getPrice()
                                                || listeners.get(last).getPrice() > targetPrice
                                                && listeners.get(secondLast).getPrice() < targetPrice
                                                || listeners.get(last).getPrice() < targetPrice
                                                && listeners.get(secondLast).getPrice() > targetPrice
                                                || listeners.get(secondLast).getPrice() == targetPrice) {
                                            return;
                                        }
                                        listeners.remove(last);
                                        listeners.remove(secondLast);
                                        return;
                                    }
                                }
                                // This branch compares four same-minute records with the target,
                                // including the one at realIndex - 4. Depending on how the middle
                                // two are ordered, it removes the last record plus one of the
                                // middle ones.
                                if (sameTimeCount == 4) {
                                    if (listeners.get(last).getPrice() < targetPrice) {
                                        int secondLast = realIndex - 2;
                                        if (listeners.get(secondLast).getPrice() < targetPrice && listeners.get(thirdLast).getPrice() < targetPrice
                                                && listeners.get(realIndex - 4).getPrice() < targetPrice) {
                                            if (listeners.get(thirdLast).getPrice() > listeners.get(secondLast).getPrice()) {
                                                listeners.remove(last);
                                                listeners.remove(thirdLast);
                                                return;
                                            }
                                            if (listeners.get(thirdLast).getPrice() < listeners.get(secondLast).getPrice()) {
                                                listeners.remove(last);
                                                listeners.remove(secondLast);
                                            }
                                            return;
                                        }
                                    }
                                    if (listeners.get(last).getPrice() > targetPrice) {
                                        int secondLast = realIndex - 2;
                                        if (listeners.get(secondLast).getPrice() > targetPrice && listeners.get(thirdLast).getPrice() > targetPrice
                                                && listeners.get(realIndex - 4).getPrice() > targetPrice) {
                                            if (listeners.get(thirdLast).getPrice() < listeners.get(secondLast).getPrice()) {
                                                listeners.remove(last);
                                                listeners.remove(thirdLast);
                                                return;
                                            }
                                            if (listeners.get(thirdLast).getPrice() > listeners.get(secondLast).getPrice()) {
                                                listeners.remove(last);
                                                listeners.remove(secondLast);
                                            }
                                            return;
                                        }
                                    }
                                    if (listeners.get(thirdLast).getPrice() == targetPrice) {
                                        float thirdLastPrice = listeners.get(thirdLast).getPrice();
                                        int secondLast = realIndex - 2;
                                        if (thirdLastPrice > listeners.get(secondLast).getPrice()) {
                                            listeners.remove(last);
                                        } else if (listeners.get(thirdLast).getPrice() < listeners.get(secondLast).getPrice()) {
                                            listeners.remove(last);
                                        }
                                    } else {
                                        int secondLast = realIndex - 2;
                                        if (listeners.get(secondLast).getPrice() == targetPrice) {
                                            if (listeners.get(secondLast).getPrice() > listeners.get(thirdLast).getPrice()) {
                                                // The record at realIndex is removed before last, so
                                                // last's index is still valid for the second
                                                // removal.
                                                listeners.remove(realIndex);
                                                listeners.remove(last);
                                            } else if (listeners.get(secondLast).getPrice() < listeners.get(thirdLast).getPrice()) {
                                                listeners.remove(realIndex);
                                                listeners.remove(last);
                                            }
                                        } else if (listeners.get(secondLast).getPrice() != targetPrice
                                                && listeners.get(thirdLast).getPrice() != targetPrice) {
                                            // When neither of the two middle records matches the
                                            // target, only the last record is removed.
                                            listeners.remove(last);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
