/*
 * Decodes bit-packed realtime packets into per-security state, one RealtimeQuoteCache instance per
 * PortfolioEntry, reached through PortfolioEntry.realtime. Each Callback handler gets a
 * PacketHeader, builds a PriceBitReader at bit header.offset * 8, and then either updates a single
 * entry looked up by header.mode (EtfHandler) or walks a batch of symbol-keyed records
 * (BatchHandler). In a batch, one type byte selects the decoder for every record. Quote-style
 * types overwrite prices, flags and subtype data and fire the static listener arrays; types 8 to
 * 17 build snapshot lists that are saved to the current RealtimeRepository after the loop.
 * notifyListeners is called only when header.limit is zero.
 */
package com.quadetec.android.quadetec.data.realtime;
import android.util.Log;

import com.quadetec.android.quadetec.data.client.Callback;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PacketHeader;
import com.quadetec.android.quadetec.data.util.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SecurityType;
import com.quadetec.android.quadetec.data.rt.room.CashSnapshot;
import com.quadetec.android.quadetec.data.rt.room.ChannelSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeDividendSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeGrowthSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeIndicatorSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeMomentumSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeOtherSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgePatternSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeProfitabilitySnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeRiskSnapshot;
import com.quadetec.android.quadetec.data.rt.room.RealtimeRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds the latest decoded values for one security. The nested handlers are static,
 * mutate these private fields directly, and share the static listener and slot arrays below.
 */
public class RealtimeQuoteCache {

    /**
     * When its realtime is the cache just updated by readQuoteFields, sendBidAskRequest is called
     * with this entry at the end of that method.
     */
    private static PortfolioEntry firstRecord;
    private static PortfolioEntry lastSecurityClosed;
    /**
     * Gets the whole packet header when a batch key matches no entry and splits on ':' into
     * exactly six parts, for example "a:b:c:d:e:f". The batch is abandoned right after that call.
     */
    private static Callback basicHandler;
    private static Callback batchCallback;
    private static Callback focusCallback;
    private static Callback etfCallback;

    /**
     * Reads a 32-bit timestamp and an 8-bit code from the start of the payload and only logs them.
     * No cache state changes.
     */
    private static class FocusHandler implements Callback {

        @Override
        public void onResult(PacketHeader header) {

            // header.offset is scaled by 8 because the reader works in bits, matching how
            // BatchHandler moves fbs.position by dataLen * 8.
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);
            int time_stamp = reader.readBits(32);
            int code = reader.readBits(8);

            Log.d("ss", "set focus   time_stamp = " + time_stamp);
            Log.d("ss", "set focus   code = " + code);
        }
    }


    /**
     * 加权大盘指数
     */
    public static class IndexData {

        /**
         * Filled by readQuoteFields mask bits 4 to 7 once the security is typed as MarketIndex.
         * upCount, downCount and flatCount are shorts cast from doubles, so values above 32767
         * wrap.
         */
        private long totalVolume, buyVolume, low;
        private float change, changePct, amplitude;
        private short upCount, downCount, flatCount;
        /**
         * avgValue and askPrice come from mask bit 7 and have no getters here.
         */
        private double avgValue, askPrice;

        public long getTotalVolume() {
            return totalVolume;
        }

        /**
         * Returns buyVolume, which is the fourth double of the mask-bit-5 group.
         */
        public long getAskTime() {
            return buyVolume;
        }

        public long getLow() {
            return low;
        }

        public float getChange() {
            return change;
        }

        /**
         * Returns changePct, the second double of the mask-bit-5 group, not the askPrice double
         * field.
         */
        public float getAskPrice() {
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
     * 期货数据
     */
    public static class FutureData {

        /**
         * Filled by readFutureFields, or by readQuoteFields when mask bits 16 and 0 are both set.
         * volume has no getter.
         */
        private float open, high, low, close, volume;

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
     * ETF 价格
     */
    public static class EtfData {

        /**
         * Holds a price decoded by readPriceDelta relative to the owning cache's lastPrice. It is
         * written by EtfHandler and by readQuoteFields mask bit 15.
         */
        private float value;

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
     * Created lazily by readBookFields when data is null, and reused on later updates. bidVolume
     * and askVolume are written but have no getters.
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
     * Core quote prices. They are written only by readQuoteFields, and open/high/low/close only
     * while bit3Flag is 0.
     */
    private float openPrice, highPrice, lowPrice, closePrice, auxPriceA, askPrice;
    private double turnover, volumeTotal;
    private float bidPrice, askPrice2;
    /**
     * openInterest is refreshed on every mask-bit-0 quote group, while openInterest2 comes from
     * readTradeFields.
     */
    private long openInterest, openInterest2;
    private double auctionTurnover;
    /**
     * Copied into bestPrices after each record of types 2 to 5.
     */
    private short maxValue;
    private int tickCount;
    private byte tradeStatus;
    private boolean flagE;
    private boolean active;
    private boolean flagG;
    private boolean flagJ;
    private boolean hasIndex;
    private byte marketState;
    private int dailyStatusCode;
    /**
     * This flag and the byte flags below mirror bits of the mask-bit-12 bitmap in readQuoteFields.
     * All of them reset to 0 whenever a quote update lacks that group.
     */
    private byte isNewHigh;
    private byte bit0Flag;
    private byte auctionStatus;
    private byte bit3Flag;
    private byte bit1Flag;
    private byte flagHigh;
    private byte flagMid;
    private float lastPrice;
    private double netAssetValue;
    /**
     * Subtype payload: IndexData, EtfData, FutureData or BookState, depending on which decoder
     * last typed the entry. Decoders cast it directly, so a mismatched type throws
     * ClassCastException.
     */
    private Object data;
    /**
     * indexValue and indexChange hold toSeconds results from mask bit 13; the "2" pair comes from
     * readTradeFields.
     */
    private float indexValue, indexChange, indexValue2, indexChange2;
    /**
     * Written together by readSpreadFields from five consecutive doubles.
     */
    private float settlePrice, prevSettle, preOpenInterest, preSettleAmount, dayVolumeCum;
    private double innerPlatValue, openInterestAmount;
    private boolean isClosed;
    long dealCount;
    long dealVolume;

    /**
     * Both indexes are reset to -1 at the start of every readQuoteFields call.
     */
    private int lastIndex = -1;
    private int indexAn = -1;

    public static interface QuoteListener {

        public void onQuote(PortfolioEntry source);
    }

    private static final ItemUpdateListener[] handlers = new ItemUpdateListener[3];

    /**
     * Three listener slots. Each non-null one gets onQuote for the first contracts entry whose
     * realtime is the updated cache.
     */
    private static final QuoteListener[] quoteCallbacks = new QuoteListener[3];
    /**
     * Starts empty, so quoteCallbacks fire only after this array is replaced with entries.
     */
    private static PortfolioEntry[] contracts = new PortfolioEntry[0];
    /**
     * A single-slot pair with quoteSlots, used the same way as quoteCallbacks and contracts.
     */
    private static QuoteListener[] callbackArray = new QuoteListener[1];
    private static PortfolioEntry[] quoteSlots = new PortfolioEntry[1];

    static ChangeListener changeListener;

    public static interface ChangeListener {

        public void onItemChanged(PortfolioEntry contract);
    }

    /**
     * Indexed by batch type minus 2. For example, type 4 stores maxValue at index 2.
     */
    private final short[] bestPrices = new short[5];

    /**
     * When true, readQuoteFields calls updateLastPrice before overwriting lastPrice, so during
     * that call rt.lastPrice still holds the previous price.
     */
    private boolean subscribed = false;

    /**
     * A non-static inner class, so constructing it needs an enclosing RealtimeQuoteCache instance.
     * setValues replaces all five fields in one call.
     */
    public class Quote {

        String symbol;
        double bid = 0;
        double ask = 0;
        int bidSize = 0;
        int askSize = 0;

        public String getSymbol() {
            return symbol;
        }

        public double getBid() {
            return bid;
        }

        public double getAsk() {
            return ask;
        }

        public int getBidSize() {
            return bidSize;
        }

        public int getAskSize() {
            return askSize;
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
     * Decodes a lone ETF value for the entry whose id is header.mode.
     */
    private static class EtfHandler implements Callback {

        @Override
        public void onResult(PacketHeader header) {

            PortfolioEntry contract = findById(header.mode);
            if (contract == null)
                return;
            RealtimeQuoteCache rt = contract.realtime;
            // A zero lastPrice leaves no base for delta decoding, so the packet is dropped without
            // retyping the entry.
            if (rt.lastPrice == 0.0f)
                return;
            rt.setSecurityType(SecurityType.ETF);
            PriceBitReader fbs = new PriceBitReader(header.bytes, header.offset * 8);
            // The value is read as a delta from the current lastPrice. It must be decoded against
            // the same base the sender used, so lastPrice has to be up to date first.
            float value = fbs.readPriceDelta(rt.lastPrice);
            ((EtfData) rt.data).value = value;
            // Listeners are notified only when header.limit is zero. Otherwise the value is stored
            // silently.
            if (header.limit == 0) {
                notifyListeners(contract);
            }
        }
    }

    /**
     * Decodes a batch of records that all share one type byte. Each record is a UTF-8 key, a
     * length byte, then dataLen bytes of body. Quote-style types (1 to 5) update the matching
     * cache in place. Types 8 to 17 add one snapshot per record to a per-type list, and the lists
     * are saved after the loop.
     */
    private static class BatchHandler implements Callback {

        @Override
        public void onResult(PacketHeader header) {

            PriceBitReader fbs = new PriceBitReader(header.bytes, header.offset * 8);

            // one leading byte is skipped; then the update type and the item count
            fbs.readBits(8);
            // The type is read once per packet, so every record in it goes through the same
            // decoder, and at most one of the snapshot lists below can fill.
            int isIncre = fbs.readBits(8);
            // Number of records to decode. A value of zero skips the loop, and no repository save
            // happens because every list stays empty.
            int pos = fbs.readBits(8);
            List<JudgeRiskSnapshot> judge_risk_snapshot_list = new ArrayList<>();
            List<ChannelSnapshot> channel_snapshot_list = new ArrayList<>();
            List<JudgePatternSnapshot> judge_pattern_snapshot_list = new ArrayList<>();
            List<JudgeMomentumSnapshot> judge_momentum_snapshot_list = new ArrayList<>();
            List<JudgeGrowthSnapshot> judge_growth_snapshot_list = new ArrayList<>();
            List<JudgeDividendSnapshot> judge_dividend_snapshot_list = new ArrayList<>();
            List<JudgeProfitabilitySnapshot> judge_profitability_snapshot_list = new ArrayList<>();
            List<CashSnapshot> cash_snapshot_list = new ArrayList<>();
            List<JudgeOtherSnapshot> judge_other_snapshot_list = new ArrayList<>();
            List<JudgeIndicatorSnapshot> judge_indicator_snapshot_list = new ArrayList<>();
            int index = 0;
            String key;
            while (index < pos) {
                key = fbs.readUtf8String();
                int dataLen = fbs.readBits(8);
                // Bit position of the body start. After decoding, the reader jumps to bitCount +
                // dataLen * 8 whether the decoder read all, part or none of the body. For example,
                // a body at bit 200 with dataLen 12 puts the next key at bit 296.
                int bitCount = fbs.position;

                PortfolioEntry contract = findBySymbol(key);
                // An unknown key ends the whole packet. Later records are skipped and the snapshot
                // lists built so far are never saved.
                if (contract == null) {
                    if (basicHandler != null && key.split(":").length == 6) {

                        basicHandler.onResult(header);
                    }
                    return;
                }

                RealtimeQuoteCache rt = contract.realtime;
                // An empty body calls updateBest, reads nothing, and does not notify.
                if (dataLen == 0) {
                    rt.updateBest();
                } else {
                    switch (isIncre) {

                        case 1:
                            readQuoteFields(fbs, rt);
                            break;
                        case 2:
                            readTradeFields(fbs, rt);
                            break;
                        case 3:
                            readSpreadFields(fbs, rt);
                            break;
                        case 4:
                            readBookFields(fbs, rt);
                            break;
                        case 5:
                            readFutureFields(fbs, rt);
                            break;
                        case 8:
                            readLineSegments(fbs, contract, judge_risk_snapshot_list);
                            break;
                        case 9:
                            readVolumeBars(fbs, contract, channel_snapshot_list);
                            break;
                        case 10:
                            readCountBars(fbs, contract, judge_pattern_snapshot_list);
                            break;
                        case 11:
                            readRangeBands(fbs, contract, judge_momentum_snapshot_list);
                            break;
                        case 12:
                            readRangeBoxes(fbs, contract, judge_growth_snapshot_list);
                            break;
                        case 13:
                            readArrowMarks(fbs, contract, judge_dividend_snapshot_list);
                            break;
                        case 14:
                            readCrossMarks(fbs, contract, judge_profitability_snapshot_list);
                            break;
                        case 15:
                            readBoxMarks(fbs, contract, cash_snapshot_list);
                            break;
                        case 16:
                            readTextMarks(fbs, contract, judge_indicator_snapshot_list);
                            break;
                        case 17:
                            readWedgeMarks(fbs, contract, judge_other_snapshot_list);
                            break;
                        // Types 6, 7 and anything above 17 return at once, dropping the rest of
                        // the packet and all collected snapshots.
                        default:
                            return;
                    }

                    // Only types 2 to 5 get here within this range, because type 6 already
                    // returned at the default case.
                    if ((isIncre >= 2 && isIncre <= 6)) {

                        rt.bestPrices[isIncre - 2] = rt.maxValue;
                    }
                }

                // Notification needs both a non-empty body and header.limit equal to zero.
                if (dataLen != 0 && header.limit == 0) {
                    notifyListeners(contract);
                }

                index++;

                fbs.position = bitCount + (dataLen * 8);
            }
            // Snapshots go to the repository only for analytic types. If
            // RealtimeRepository.current() returns null, the lists are discarded. Each list is
            // passed to its save method only when non-empty.
            if (isIncre >= 8) {
                RealtimeRepository repository = RealtimeRepository.current();
                if (null != repository) {

                    if (judge_risk_snapshot_list.size() > 0) {
                        repository.saveJudgeRisk(judge_risk_snapshot_list);
                    }
                    if (channel_snapshot_list.size() > 0) {
                        repository.saveEarnings(channel_snapshot_list);
                    }
                    if (judge_pattern_snapshot_list.size() > 0) {
                        repository.saveValuation(judge_pattern_snapshot_list);
                    }
                    if (judge_momentum_snapshot_list.size() > 0) {
                        repository.saveDividend(judge_momentum_snapshot_list);
                    }
                    if (judge_growth_snapshot_list.size() > 0) {
                        repository.saveMargin(judge_growth_snapshot_list);
                    }
                    if (judge_dividend_snapshot_list.size() > 0) {
                        repository.saveLiquidity(judge_dividend_snapshot_list);
                    }
                    if (judge_profitability_snapshot_list.size() > 0) {
                        repository.saveReturn(judge_profitability_snapshot_list);
                    }
                    if (cash_snapshot_list.size() > 0) {
                        repository.savePrice(cash_snapshot_list);
                    }
                    if (judge_other_snapshot_list.size() > 0) {
                        repository.saveGrowth(judge_other_snapshot_list);
                    }
                    if (judge_indicator_snapshot_list.size() > 0) {
                        repository.saveShareholding(judge_indicator_snapshot_list);
                    }
                }
            }
        }

        /**
         * 更新quote
         *
         * @param fbs
         * @param rt
         */
        private static void readQuoteFields(PriceBitReader fbs, RealtimeQuoteCache rt) {
            // Each set bit of the 32-bit mask enables one group of values. Groups share the
            // stream, so they must be read in ascending bit order. For example, fields = 9 (bits 0
            // and 3) reads 16 + 32 bits and eight doubles for the core group, then two doubles for
            // turnover and volumeTotal.
            final int fields = fbs.readBits(32);
            // Index markers and boolean flags are cleared before decoding, so they never carry
            // over between quote updates.
            rt.lastIndex = -1;
            rt.indexAn = -1;
            rt.flagE = false;
            rt.active = false;
            rt.flagG = false;
            rt.flagJ = false;
            rt.hasIndex = false;
            if ((fields & 1) == 1) {
                int newDailyStateCode = fbs.readBits(16);
                int newTickCount = fbs.readBits(32);
                float newLastPrice = (float) fbs.readDouble();
                float newOpenPrice = (float) fbs.readDouble();
                float newHighPrice = (float) fbs.readDouble();
                float newLowPrice = (float) fbs.readDouble();
                float newClosePrice = (float) fbs.readDouble();
                long newDealVolume = (long) fbs.readDouble();
                long newDealCount = (long) fbs.readDouble();
                long newOpenInterest = (long) fbs.readDouble();

                // The 16-bit code read first is passed to setQuoteSlot before any price field is
                // stored.
                rt.setQuoteSlot(newDailyStateCode);

                if (rt.subscribed) {

                    rt.updateLastPrice(newLastPrice);
                }
                // tickCount only grows. A stored 120 with an incoming 100 stays 120.
                if (rt.tickCount < newTickCount) {
                    rt.tickCount = newTickCount;
                }
                rt.lastPrice = newLastPrice;
                // bit3Flag still holds the value from the previous update, because this packet's
                // flag bitmap (mask bit 12) is read later. While it is 1, OHLC and deal totals are
                // kept and only lastPrice and openInterest move.
                if (rt.bit3Flag == 0) {
                    rt.openPrice = newOpenPrice;
                    rt.highPrice = newHighPrice;
                    rt.lowPrice = newLowPrice;
                    rt.closePrice = newClosePrice;
                    rt.dealVolume = newDealVolume;
                    rt.dealCount = newDealCount;
                }
                Log.d("ss", "zero  dealVolume = " + rt.dealVolume);
                rt.openInterest = newOpenInterest;
            }
            if ((fields >> 1 & 1) == 1) {
                rt.bidPrice = (float) fbs.readDouble();
                rt.askPrice2 = (float) fbs.readDouble();
            }
            if ((fields >> 2 & 1) == 1) {
                rt.auxPriceA = (float) fbs.readDouble();
                rt.askPrice = (float) fbs.readDouble();
            }
            if ((fields >> 3 & 1) == 1) {
                rt.turnover = fbs.readDouble();
                rt.volumeTotal = fbs.readDouble();
            }
            if ((fields >> 4 & 1) == 1) {// 加权大盘：总成交量
                rt.setSecurityType(SecurityType.MarketIndex);
                ((IndexData) rt.data).totalVolume = (long) fbs.readDouble();
            }
            if ((fields >> 5 & 1) == 1) {// 加权大盘
                rt.setSecurityType(SecurityType.MarketIndex);
                IndexData d = (IndexData) rt.data;
                d.change = (float) fbs.readDouble();
                d.changePct = (float) fbs.readDouble();
                d.amplitude = (float) fbs.readDouble();
                d.buyVolume = (long) fbs.readDouble();
                d.low = (long) fbs.readDouble();
            }
            if ((fields >> 6 & 1) == 1) {// 加权大盘：涨/平/跌
                rt.setSecurityType(SecurityType.MarketIndex);
                IndexData d = (IndexData) rt.data;
                d.upCount = (short) fbs.readDouble();
                d.downCount = (short) fbs.readDouble();
                d.flatCount = (short) fbs.readDouble();
            }
            if ((fields >> 7 & 1) == 1) {// 加权大盘
                rt.setSecurityType(SecurityType.MarketIndex);
                IndexData d = (IndexData) rt.data;
                d.avgValue = fbs.readDouble();
                d.askPrice = fbs.readDouble();
            }
            if ((fields >> 8 & 1) == 1) {
                rt.innerPlatValue = fbs.readDouble();
                rt.openInterestAmount = fbs.readDouble();
            }
            if ((fields >> 9 & 1) == 1) {
                rt.dailyStatusCode = fbs.readBits(16);
            }
            if ((fields >> 10 & 1) == 1) {
                rt.marketState = (byte) fbs.readBits(8);
            }
            if ((fields >> 11 & 1) == 1) {// 集合竞价成交金额
                rt.auctionTurnover = fbs.readDouble();
            }
            if ((fields >> 12 & 1) == 1) {// 标志位
                // Bitmap bits 8 down to 0 map to the byte flags one by one, except bits 5 and 4,
                // which share tradeStatus.
                int bitmap = fbs.readBits(16);
                if ((bitmap >> 8 & 1) == 1) {
                    rt.bit0Flag = 1;
                } else {
                    rt.bit0Flag = 0;
                }
                if ((bitmap >> 7 & 1) == 1) {
                    rt.flagHigh = 1;
                } else {
                    rt.flagHigh = 0;
                }
                if ((bitmap >> 6 & 1) == 1) {
                    rt.flagMid = 1;
                } else {
                    rt.flagMid = 0;
                }
                // Bit 5 wins over bit 4. A bitmap of 0x30 gives tradeStatus 1, 0x10 gives 2, and
                // neither gives 0.
                if ((bitmap >> 5 & 1) == 1) {
                    rt.tradeStatus = 1;
                } else if ((bitmap >> 4 & 1) == 1) {
                    rt.tradeStatus = 2;
                } else {
                    rt.tradeStatus = 0;
                }
                if ((bitmap >> 3 & 1) == 1) {
                    rt.isNewHigh = 1;
                } else {
                    rt.isNewHigh = 0;
                }
                if ((bitmap >> 2 & 1) == 1) {
                    rt.auctionStatus = 1;
                } else {
                    rt.auctionStatus = 0;
                }
                if ((bitmap >> 1 & 1) == 1) {
                    rt.bit3Flag = 1;
                } else {
                    rt.bit3Flag = 0;
                }
                if ((bitmap >> 0 & 1) == 1) {
                    rt.bit1Flag = 1;
                } else {
                    rt.bit1Flag = 0;
                }
            } else {
                rt.bit0Flag = 0;
                rt.flagHigh = 0;
                rt.flagMid = 0;
                rt.tradeStatus = 0;
                rt.isNewHigh = 0;
                rt.auctionStatus = 0;
                rt.bit3Flag = 0;
                rt.bit1Flag = 0;
            }
            if ((fields >> 13 & 1) == 1) {
                // Both 32-bit values go through toSeconds before being stored as floats.
                rt.indexValue = toSeconds(fbs.readBits(32));
                rt.indexChange = toSeconds(fbs.readBits(32));
            }
            if ((fields >> 14 & 1) == 1) {
                rt.netAssetValue = fbs.readDouble();
            }
            if ((fields >> 15 & 1) == 1) {// ETF
                rt.setSecurityType(SecurityType.ETF);
                ((EtfData) rt.data).value = fbs.readPriceDelta(rt.lastPrice);
            }
            if ((fields >> 16 & 1) == 1) {// FutureField0
                rt.setSecurityType(SecurityType.Future);
                FutureData d = (FutureData) rt.data;
                // The future OHLCV doubles are read only when mask bit 0 is also set. Bit 16 alone
                // retypes the entry but consumes no bits.
                if ((fields & 1) == 1) {
                    d.open = (float) fbs.readDouble();
                    d.high = (float) fbs.readDouble();
                    d.low = (float) fbs.readDouble();
                    d.close = (float) fbs.readDouble();
                    d.volume = (float) fbs.readDouble();
                }
            }

            // Only the first contracts entry backed by this cache is reported. The break stops the
            // scan, so duplicate entries get no callback.
            for (PortfolioEntry contract : contracts) {
                if (contract == null || contract.realtime != rt)
                    continue;
                for (QuoteListener callback : quoteCallbacks) {
                    if (callback != null) {

                        callback.onQuote(contract);
                    }
                }
                break;
            }

            // Same scan for the single-slot quoteSlots and callbackArray pair. It runs after
            // quoteCallbacks, so those listeners are called first.
            for (PortfolioEntry contract : quoteSlots) {
                if (contract == null || contract.realtime != rt)
                    continue;
                for (QuoteListener callback : callbackArray) {
                    if (callback != null) {

                        callback.onQuote(contract);
                    }
                }
                break;
            }

            // Runs after all quote listeners, so sendBidAskRequest sees fully updated fields.
            if (firstRecord != null && firstRecord.realtime == rt) {

                sendBidAskRequest(firstRecord);
            }
        }

        /**
         * 更新trade
         *
         * @param fbs
         * @param rt
         */
        private static void readTradeFields(PriceBitReader fbs, RealtimeQuoteCache rt) {
            // Only mask bit 0 carries data: three doubles. Other bits consume nothing from the
            // body.
            final int newMask = fbs.readBits(16);
            if ((newMask & 1) == 1) {
                rt.indexValue2 = (float) fbs.readDouble();
                rt.indexChange2 = (float) fbs.readDouble();
                rt.openInterest2 = (long) fbs.readDouble();
            }
        }

        /**
         * 更新Spread
         *
         * @param fbs
         * @param rt
         */
        private static void readSpreadFields(PriceBitReader fbs, RealtimeQuoteCache rt) {
            // Bit 0 enables five doubles, stored as floats in the settlement and prior-day fields
            // in read order.
            final int newMask = fbs.readBits(16);
            if ((newMask & 1) == 1) {
                rt.settlePrice = (float) fbs.readDouble();
                rt.prevSettle = (float) fbs.readDouble();
                rt.preOpenInterest = (float) fbs.readDouble();
                rt.preSettleAmount = (float) fbs.readDouble();
                rt.dayVolumeCum = (float) fbs.readDouble();
            }
        }

        /**
         * 更新market depth
         *
         * @param fbs
         * @param rt
         */
        private static void readBookFields(PriceBitReader fbs, RealtimeQuoteCache rt) {
            // Only mask bit 0 carries the four book doubles: bid price, ask price, bid volume, ask
            // volume.
            final int newMask = fbs.readBits(16);
            if ((newMask & 1) == 1) {
                BookState bookState;
                // A null data slot gets a new BookState and an existing BookState is reused. Any
                // other subtype makes the method return without reading the doubles, and
                // BatchHandler's repositioning by dataLen keeps the stream aligned.
                if (rt.data == null) {
                    bookState = new BookState();
                    rt.data = bookState;
                } else if (rt.data instanceof BookState) {
                    bookState = (BookState) rt.data;
                } else {
                    return;
                }
                bookState.bidPrice = (float) fbs.readDouble();
                bookState.askPrice = (float) fbs.readDouble();
                bookState.bidVolume = (float) fbs.readDouble();
                bookState.askVolume = (float) fbs.readDouble();
            }
        }

        /**
         * The entry is typed as Future before the mask is checked, so even a zero mask retypes it.
         */
        private static void readFutureFields(PriceBitReader fbs, RealtimeQuoteCache rt) {
            final int newMask = fbs.readBits(16);
            rt.setSecurityType(SecurityType.Future);
            FutureData data = (FutureData) rt.data;
            if ((newMask & 1) == 1) {// FutureField0
                data.open = (float) fbs.readDouble();
                data.high = (float) fbs.readDouble();
                data.low = (float) fbs.readDouble();
                data.close = (float) fbs.readDouble();
                data.volume = (float) fbs.readDouble();
            }
        }

        /**
         * 风控
         */
        private static void readLineSegments(PriceBitReader fbs, PortfolioEntry config, List<JudgeRiskSnapshot> judge_risk_snapshot_list) {
            // Bit 0 of the 8-bit mask enables six doubles. They are narrowed to float and boxed
            // into a JudgeRiskSnapshot keyed by the entry key and the cache's trade date.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                Float f1 = (float) fbs.readDouble();
                Float f2 = (float) fbs.readDouble();
                Float f3 = (float) fbs.readDouble();
                Float f4 = (float) fbs.readDouble();
                Float f5 = (float) fbs.readDouble();
                Float f6 = (float) fbs.readDouble();
                // Only the snapshot is built here. Saving waits until BatchHandler has decoded
                // every record in the packet.
                JudgeRiskSnapshot snapshot = new JudgeRiskSnapshot(config.getKey(), config.realtime.getTradeDate(), f1, f2, f3, f4, f5, f6);
                judge_risk_snapshot_list.add(snapshot);
            }
        }

        /**
         * 财务
         */
        private static void readVolumeBars(PriceBitReader fbs, PortfolioEntry contract, List<ChannelSnapshot> channel_snapshot_list) {
            // Bit 0 enables three 16-bit integers, so values above 65535 cannot be carried.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                int sh = fbs.readBits(16);
                int an = fbs.readBits(16);
                int eps = fbs.readBits(16);
                ChannelSnapshot snapshot = new ChannelSnapshot(contract.getKey(), contract.realtime.getTradeDate(), sh, an, eps);
                channel_snapshot_list.add(snapshot);


            }
        }

        /**
         * 估值
         */
        private static void readCountBars(PriceBitReader fbs, PortfolioEntry contract, List<JudgePatternSnapshot> snapshot_list) {
            // Same layout as readVolumeBars: three 16-bit integers behind mask bit 0.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                int pe = fbs.readBits(16);// 市盈率
                int pvr = fbs.readBits(16);// 市销率
                int pbr = fbs.readBits(16);// 市净率

                JudgePatternSnapshot snapshot = new JudgePatternSnapshot(contract.getKey(), contract.realtime.getTradeDate(), pe, pvr, pbr);
                snapshot_list.add(snapshot);
            }
        }

        /**
         * 分红指标
         */
        private static void readRangeBands(PriceBitReader fbs, PortfolioEntry contract, List<JudgeMomentumSnapshot> judge_momentum_snapshot_list) {
            // Bit 0 enables six doubles, narrowed to float in the order the snapshot constructor
            // takes them.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float r_5 = (float) fbs.readDouble();
                float r_10 = (float) fbs.readDouble();
                float d = (float) fbs.readDouble();
                float div_yr = (float) fbs.readDouble();
                float dps3_yr = (float) fbs.readDouble();
                float c3_yr = (float) fbs.readDouble();
                JudgeMomentumSnapshot snapshot = new JudgeMomentumSnapshot(contract.getKey(), contract.realtime.getTradeDate(), r_5, r_10, d, div_yr, dps3_yr, c3_yr);
                judge_momentum_snapshot_list.add(snapshot);
            }
        }

        /**
         * 边际指标
         */
        private static void readRangeBoxes(PriceBitReader fbs, PortfolioEntry contract, List<JudgeGrowthSnapshot> judge_growth_snapshot_list) {
            // Bit 0 enables eight doubles, the widest float group among these snapshot readers,
            // consuming 512 bits when present.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float roe_2_yr = (float) fbs.readDouble();
                float gm_2_yr = (float) fbs.readDouble();
                float v_2_yr = (float) fbs.readDouble();
                float c_2_yr = (float) fbs.readDouble();
                float mb_2_yr = (float) fbs.readDouble();
                float pi3_yr = (float) fbs.readDouble();
                float pi4_yr = (float) fbs.readDouble();
                float roini3_yr = (float) fbs.readDouble();
                JudgeGrowthSnapshot snapshot = new JudgeGrowthSnapshot(contract.getKey(), contract.realtime.getTradeDate(), roe_2_yr, gm_2_yr, v_2_yr, c_2_yr, mb_2_yr, pi3_yr, pi4_yr, roini3_yr);
                judge_growth_snapshot_list.add(snapshot);
            }
        }

        /**
         * 流动性指标
         */
        private static void readArrowMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeDividendSnapshot> judge_dividend_snapshot_list) {
            // Bit 0 enables six doubles, stored in read order in a JudgeDividendSnapshot.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float a_tb = (float) fbs.readDouble();
                float turnover_10_av = (float) fbs.readDouble();
                float amt_10_av = (float) fbs.readDouble();
                float amt_at = (float) fbs.readDouble();
                float amt_an = (float) fbs.readDouble();
                float sf_fr = (float) fbs.readDouble();
                JudgeDividendSnapshot snapshot = new JudgeDividendSnapshot(contract.getKey(), contract.realtime.getTradeDate(), a_tb, turnover_10_av, amt_10_av, amt_at, amt_an, sf_fr);
                judge_dividend_snapshot_list.add(snapshot);
            }
        }

        /**
         * 盈利能力
         */
        private static void readCrossMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeProfitabilitySnapshot> judge_profitability_snapshot_list) {
            // Bit 0 enables six doubles, stored in read order in a JudgeProfitabilitySnapshot.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float roe = (float) fbs.readDouble();
                float roa = (float) fbs.readDouble();
                float npm = (float) fbs.readDouble();
                float scpm = (float) fbs.readDouble();
                float roic = (float) fbs.readDouble();
                float eep = (float) fbs.readDouble();
                JudgeProfitabilitySnapshot snapshot = new JudgeProfitabilitySnapshot(contract.getKey(), contract.realtime.getTradeDate(), roe, roa, npm, scpm, roic, eep);
                judge_profitability_snapshot_list.add(snapshot);
            }
        }

        /**
         * 弹性和现金流指标
         */
        private static void readBoxMarks(PriceBitReader fbs, PortfolioEntry contract, List<CashSnapshot> judge_cash_snapshot_list) {
            // Bit 0 enables eight doubles. The collecting list is saved through savePrice after
            // the loop.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float pi = (float) fbs.readDouble();
                float pi_5_yr = (float) fbs.readDouble();
                float pi_10_yr = (float) fbs.readDouble();
                float pei = (float) fbs.readDouble();
                float ni = (float) fbs.readDouble();
                float eps_5_yr = (float) fbs.readDouble();
                float ei = (float) fbs.readDouble();
                float ps = (float) fbs.readDouble();
                CashSnapshot snapshot = new CashSnapshot(contract.getKey(), contract.realtime.getTradeDate(), pi, pi_5_yr, pi_10_yr, pei, ni, eps_5_yr, ei, ps);
                judge_cash_snapshot_list.add(snapshot);
            }
        }

        /**
         * 股权结构指标
         */
        private static void readTextMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeIndicatorSnapshot> judge_indicator_snapshot_list) {
            // Bit 0 enables three 16-bit integers. The list is saved through saveShareholding
            // after the loop.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                int mcs = fbs.readBits(16);
                int chs = fbs.readBits(16);
                int cf = fbs.readBits(16);
                JudgeIndicatorSnapshot snapshot = new JudgeIndicatorSnapshot(contract.getKey(), contract.realtime.getTradeDate(), mcs, chs, cf);
                judge_indicator_snapshot_list.add(snapshot);
            }
        }

        /**
         * 成长指标
         */
        private static void readWedgeMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeOtherSnapshot> judge_other_snapshot_list) {
            // Bit 0 enables seven doubles for a JudgeOtherSnapshot. The list is saved through
            // saveGrowth once the batch loop finishes.
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float sales_2_y = (float) fbs.readDouble();
                float ebit_2_y = (float) fbs.readDouble();
                float ocf_2_y = (float) fbs.readDouble();
                float ebitda_2_y = (float) fbs.readDouble();
                float eps_2_y = (float) fbs.readDouble();
                float bvps_2_y = (float) fbs.readDouble();
                float dps_2_y = (float) fbs.readDouble();
                JudgeOtherSnapshot snapshot = new JudgeOtherSnapshot(contract.getKey(), contract.realtime.getTradeDate(), sales_2_y, ebit_2_y, ocf_2_y, ebitda_2_y, eps_2_y, bvps_2_y, dps_2_y);
                judge_other_snapshot_list.add(snapshot);
            }
        }
    }

}
