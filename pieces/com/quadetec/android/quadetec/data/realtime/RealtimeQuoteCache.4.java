/*
 * Decodes realtime quote packets into per-item caches of a portfolio entry, holding the last trade
 * data, the security-specific data object and many getter/setter flags. The static handler classes
 * are CallbackRegistry callbacks. Each one finds the entry by pkt.mode, reads bit-packed fields
 * with a PriceBitReader from bit pkt.offset*8 onward and writes them into that entry's realtime
 * cache. Listeners are notified when pkt.limit is 0. CompactTickParser sets lastPrice, and the ETF
 * and future handlers ignore packets until it is non-zero, because they decode prices relative to
 * it. A changed 16-bit value from a tick packet resets state and moves the targets of stored
 * wisely-notify conditions, and syncActionPlan rewrites the long and short stop and gain prices in
 * the notify database.
 */
package com.quadetec.android.quadetec.data.realtime;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PacketHeader;
import com.quadetec.android.quadetec.data.util.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SecurityType;
import com.quadetec.android.quadetec.data.rt.room.RealtimeRepository;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifyService;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache for realtime quotes. Parses realtime packets from server and maintain
 * the realtime data objects. Realtime data of different type of commodity is
 * put into different objects to avoid mess.
 */
public class RealtimeQuoteCache {
    private static PortfolioEntry selectedEntry;
    /**
     * Fixed three-slot listener table, static and so shared by every cache instance.
     */
    private static final ChangeListener[] callbackArray = new ChangeListener[3];
    /**
     * Starts as an empty array rather than null, so code that walks it sees zero entries instead
     * of failing.
     */
    private static PortfolioEntry[] contracts = new PortfolioEntry[0];
    private static QuoteSlot[] quoteSlots = new QuoteSlot[1];
    private static PortfolioEntry[] reservedEntries = new PortfolioEntry[1];
    /**
     * Stored as a short and widened to int by getDecimals.
     */
    private short decimals;
    /**
     * Compared with the 16-bit value read in CompactTickParser. A different value sends
     * setMaxValue down its reset and price-shift path.
     */
    private short maxValue;
    private int tickCount;
    /**
     * These byte flags count as set only when they hold exactly 1; any other value, including
     * other non-zero bytes, reads as false in their getters.
     */
    private byte tradeStatus;
    private byte isNewHigh;
    private byte bit0Flag;
    private byte auctionStatus;
    private boolean truncated = false;
    private int countCa = 0;

    /**
     * Holds the one value EtfHandler decodes as a price delta against the cached lastPrice.
     */
    public static class EtfData {
        private float value;
    }

    /**
     * Filled by FutureQuoteHandler: open, high and low are deltas against lastPrice, and close is
     * read as a plain decimal.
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
        private double avgValue;
        private double askPrice;

        public long getTotalVolume() {
            return totalVolume;
        }

        /**
         * Returns the buyVolume field, as the code reads.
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
         * Narrows the stored double to float, so digits beyond float precision are dropped.
         */
        public float getAskPrice() {
            return (float) askPrice;
        }

        public float getAmplitude() {
            return amplitude;
        }

        /**
         * The three counts are kept as shorts and widened to int for callers.
         */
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
     * Volumes are held as floats like the prices, so very large volumes lose integer precision.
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

    public interface ItemListener {
        void onItem(PortfolioEntry entry);
    }

    public interface ChangeListener {
        void onItemChanged(PortfolioEntry entity);
    }

    /**
     * Reads a 32-bit timestamp and then an 8-bit code from the packet and logs both; no cache
     * state changes.
     */
    private static class FocusHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(PacketHeader pkt) {
            // The reader works in bits, so the byte offset is scaled: an offset of 5 bytes starts
            // reading at bit 40.
            PriceBitReader streamReader = new PriceBitReader(pkt.bytes, pkt.offset * 8);
            int time_stamp = streamReader.readWith(32);
            int code = streamReader.readWith(8);
            Log.d("ss", "set focus   time_stamp = " + time_stamp);
            Log.d("ss", "set focus   code = " + code);
        }
    }

    /**
     * Writes the ETF value for a known entry that already has a last price; packets for unknown
     * entries are dropped.
     */
    private static class EtfHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader pkt) {
            PortfolioEntry item = findById(pkt.mode);
            if (item == null) {
                return;
            }
            RealtimeQuoteCache cache = item.realtime;
            // The value is encoded relative to lastPrice, so the packet is dropped until a tick
            // packet has set a non-zero last price.
            if (cache.lastPrice == 0) {
                return;
            }

            // Replaces the data object when it is not already EtfData, which makes the cast on the
            // next line succeed.
            cache.setDataType(SecurityType.ETF);
            EtfData data = (EtfData) cache.data;
            PriceBitReader stream = new PriceBitReader(pkt.bytes, pkt.offset * 8);
            data.value = stream.readPriceDelta(cache.lastPrice);

            // With a non-zero limit the cache is updated silently and no listener is called.
            if (pkt.limit == 0) {
                notifyListeners(item);
            }
        }
    }

    /**
     * Decodes future open, high, low and close for a known entry; packets for unknown entries are
     * handed to handlerX when it is set.
     */
    private static class FutureQuoteHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader pkt) {
            PortfolioEntry item = findById(pkt.mode);
            if (item == null) {
                if (handlerX != null) {
                    handlerX.onResult(pkt);
                }
                return;
            }
            RealtimeQuoteCache cache = item.realtime;
            // Open, high and low are deltas from lastPrice, so without a base price the packet
            // cannot be decoded and is dropped.
            if (cache.lastPrice == 0) {
                return;
            }

            cache.setDataType(SecurityType.Future);
            FutureData data = (FutureData) cache.data;
            PriceBitReader stream = new PriceBitReader(pkt.bytes, pkt.offset * 8);

            // The reader advances on each read, so this order must match the packet: three deltas,
            // then a decimal. Reordering these lines shifts every later field.
            data.open = stream.readPriceDelta(cache.lastPrice);
            data.high = stream.readPriceDelta(cache.lastPrice);
            data.low = stream.readPriceDelta(cache.lastPrice);
            data.close = stream.readDecimal();

            if (pkt.limit == 0) {
                notifyListeners(item);
            }
        }
    }

    /**
     * Decodes the compact tick for an entry: last price, bid, ask, open interest and a 16-bit
     * value. Packets for unknown entries go to futureHandler when it is set.
     */
    private static class CompactTickParser implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader pkt) {
            PortfolioEntry item = findById(pkt.mode);
            if (item == null) {
                if (futureHandler != null) {
                    futureHandler.onResult(pkt);
                }
                return;
            }
            RealtimeQuoteCache cache = item.realtime;
            // The bit position here is byte position multiply by 8, it can be seen
            // as the offset of the first bit to read in the binary stream.
            PriceBitReader stream = new PriceBitReader(pkt.bytes, pkt.offset * 8);
            // Decoded against a base of 0. Bid and ask below then use this fresh price as their
            // base, not the cached lastPrice.
            float price = stream.readPriceDelta(0);                   // lastPrice
            float bid = stream.readPriceDelta(price);                // bidPrice
            float ask = stream.readPriceDelta(price);        // askPrice2
            // The decimal is truncated toward zero when cast to long.
            long openInterest = (long) stream.readDecimal();  // openInterest

            // Runs before lastPrice and the other fields are stored, so the reset, refresh and
            // price shift it may trigger still see the previous tick's values.
            cache.setMaxValue(stream.readWith(16));
            cache.lastPrice = price;
            cache.bidPrice = bid;
            cache.askPrice2 = ask;
            cache.openInterest = openInterest;

            // Listeners are called after all four fields are stored, so they never see a partly
            // updated tick.
            if (pkt.limit == 0) {
                notifyListeners(item);
            }
        }
    }

    /**
     * Checks if prices are decimal.
     *
     * @return decimal prices indicator
     */
    public int getDecimals() {
        return decimals;
    }

    public int getCountCa() {
        return countCa;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Gets the tick count, converted to minutes for LPCB sources.
     *
     * @return The tick count or the count of minutes
     */
    public int getTickCount() {
        // The field keeps the raw count; the conversion is applied on every read instead of being
        // stored.
        if (Quadetec.isLpcbSource()) {
            return toMinutes(tickCount);
        }
        return tickCount;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public boolean isNewHigh() {
        return isNewHigh == 1;
    }

    public boolean isBit0Flag() {
        return bit0Flag == 1;
    }

    public boolean isAuctionStatus() {
        return auctionStatus == 1;
    }

    public boolean isBit4Flag() {
        return bit4Flag == 1;
    }

    public boolean isBit3Flag() {
        return bit3Flag == 1;
    }

    public boolean isBit1Flag() {
        return bit1Flag == 1;
    }

    public float getMa5() {
        return ma5;
    }

    public float getMa10() {
        return ma10;
    }

    public float getMa20() {
        return ma20;
    }

    public float getMa60() {
        return ma60;
    }

    public float getBollUpper() {
        return bollUpper;
    }

    public float getBollMid() {
        return bollMid;
    }

    public float getBollLower() {
        return bollLower;
    }

    public float getKValue() {
        return kValue;
    }

    public float getDValue() {
        return dValue;
    }

    public float getJValue() {
        return jValue;
    }

    public float getMacdDiff() {
        return macdDiff;
    }

    public float getMacdSignal() {
        return macdSignal;
    }

    public float getLastPrice() {
        return lastPrice;
    }

    public float getOpenPrice() {
        return openPrice;
    }

    public float getHighPrice() {
        return highPrice;
    }

    public float getLowPrice() {
        return lowPrice;
    }

    public float getClosePrice() {
        return closePrice;
    }

    public float getAuxPriceA() {
        return auxPriceA;
    }

    public float getAskPrice() {
        return askPrice;
    }

    public float getBidPrice() {
        return bidPrice;
    }

    public float getAskPrice2() {
        return askPrice2;
    }

    public float getDealVolume() {
        return dealVolume;
    }

    public float getDealCount() {
        return dealCount;
    }

    public float getOpenInterest() {
        return openInterest;
    }

    public float getOpenInterest2() {
        return openInterest2;
    }

    /**
     * Returns 0 when indexValue2 is 0, returns indexValue2 when highPrice is 0, and otherwise the
     * larger of the two. Example: indexValue2 12.5 and highPrice 12.8 give 12.8; with highPrice 0
     * the result is 12.5.
     */
    public float getMaxIndex() {
        if (indexValue2 != 0) {
            if (highPrice == 0) {
                return indexValue2;
            }
            return indexValue2 > highPrice ? indexValue2 : highPrice;
        }
        return 0f;
    }

    /**
     * Mirror of getMaxIndex using indexChange2 and lowPrice, keeping the smaller. Example:
     * indexChange2 9.1 and lowPrice 9.4 give 9.1; with lowPrice 0 the result is 9.1.
     */
    public float getMinIndex() {
        if (indexChange2 != 0) {
            if (lowPrice == 0) {
                return indexChange2;
            }
            return indexChange2 < lowPrice ? indexChange2 : lowPrice;
        }
        return 0f;
    }

    public float getSettlePrice() {
        return settlePrice;
    }

    public float getPrevSettle() {
        return prevSettle;
    }

    public float getPreOpenInterest() {
        return preOpenInterest;
    }

    public float getPreSettleAmount() {
        return preSettleAmount;
    }

    public float getDayVolumeCum() {
        return dayVolumeCum;
    }

    public double getInnerPlatValue() {
        return innerPlatValue;
    }

    public double getOpenInterestAmount() {
        return openInterestAmount;
    }

    public boolean isHalted() {
        return halted;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public boolean isActiveFlag() {
        return activeFlag;
    }

    public boolean isEnabledA() {
        return enabledA;
    }

    public boolean isEnabledB() {
        return enabledB;
    }

    public boolean isEnabledC() {
        return enabledC;
    }

    public boolean isEnabledD() {
        return enabledD;
    }

    public boolean isEnabledE() {
        return enabledE;
    }

    public boolean isEnabledF() {
        return enabledF;
    }

    public boolean isEnabledG() {
        return enabledG;
    }

    public boolean isEnabledH() {
        return enabledH;
    }

    public boolean isEnabledI() {
        return enabledI;
    }

    public boolean isEnabledJ() {
        return enabledJ;
    }

    public boolean isEnabledK() {
        return enabledK;
    }

    public boolean isEnabledL() {
        return enabledL;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isStateP() {
        return stateP;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isStateR() {
        return stateR;
    }

    public boolean isStateQ() {
        return stateQ;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isStateT() {
        return stateT;
    }

    public void setHaltedFlag(boolean halted) {
        this.halted = halted;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public void setActiveFlag(boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public void setEnabledA(boolean enabledA) {
        this.enabledA = enabledA;
    }

    public void setEnabledB(boolean enabledB) {
        this.enabledB = enabledB;
    }

    public void setEnabledC(boolean enabledC) {
        this.enabledC = enabledC;
    }

    public void setEnabledD(boolean enabledD) {
        this.enabledD = enabledD;
    }

    public void setEnabledE(boolean enabledE) {
        this.enabledE = enabledE;
    }

    public void setEnabledG(boolean enabledG) {
        this.enabledG = enabledG;
    }

    public void setEnabledF(boolean enabledF) {
        this.enabledF = enabledF;
    }

    public void setEnabledH(boolean enabledH) {
        this.enabledH = enabledH;
    }

    public void setEnabledI(boolean enabledI) {
        this.enabledI = enabledI;
    }

    public void setEnabledJ(boolean enabledJ) {
        this.enabledJ = enabledJ;
    }

    public void setEnabledK(boolean enabledK) {
        this.enabledK = enabledK;
    }

    public void setEnabledL(boolean enabledL) {
        this.enabledL = enabledL;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setStateP(boolean stateP) {
        this.stateP = stateP;
    }

    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public void setStateR(boolean stateR) {
        this.stateR = stateR;
    }

    public void setStateQ(boolean stateQ) {
        this.stateQ = stateQ;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setStateT(boolean stateT) {
        this.stateT = stateT;
    }

    public void setStateU(boolean stateU) {
        this.stateU = stateU;
    }

    public boolean isOptL() {
        return optL;
    }

    public void setOptL(boolean optL) {
        this.optL = optL;
    }

    public boolean isOptM() {
        return optM;
    }

    public void setOptM(boolean optM) {
        this.optM = optM;
    }

    public boolean isOptO() {
        return optO;
    }

    public void setOptO(boolean optO) {
        this.optO = optO;
    }

    public boolean isOptQ() {
        return optQ;
    }

    public void setOptQ(boolean optQ) {
        this.optQ = optQ;
    }

    public boolean isOptP() {
        return optP;
    }

    public void setOptP(boolean optP) {
        this.optP = optP;
    }

    public boolean isOptN() {
        return optN;
    }

    public void setOptN(boolean optN) {
        this.optN = optN;
    }

    public boolean isOptI() {
        return optI;
    }

    public void setOptI(boolean optI) {
        this.optI = optI;
    }

    public boolean isOptH() {
        return optH;
    }

    public void setOptH(boolean optH) {
        this.optH = optH;
    }

    public boolean isOptK() {
        return optK;
    }

    public void setOptK(boolean optK) {
        this.optK = optK;
    }

    public boolean isOptJ() {
        return optJ;
    }

    public void setOptJ(boolean optJ) {
        this.optJ = optJ;
    }

    /**
     * The expected sessionState type depends on the data source. A mismatched or null state yields
     * DepthParser.EMPTY, not null.
     */
    public List<BidAskSnapshot> getBidAskSnapshots() {
        if (Quadetec.isLpcbSource()) {
            return sessionState instanceof QuoteBook ? ((QuoteBook) sessionState).getSnapshots() : DepthParser.EMPTY;
        }
        return sessionState instanceof DepthParser ? ((DepthParser) sessionState).getSnapshots() : DepthParser.EMPTY;
    }

    /**
     * Returns null when the session state is not a Depth, so callers must check before use.
     */
    public Depth getDepth() {
        return sessionState instanceof Depth ? (Depth) sessionState : null;
    }

    /**
     * Rebuilds the shared sample list only when the record list has changed;
     * sample objects already in the pool are reused.
     */
    public List<RtSample> getSamples() {
        // Holding the pendingQuotes lock keeps the rebuild and the returned size consistent with
        // the record list.
        synchronized (pendingQuotes) {
            // A reference comparison: the samples are rebuilt only when pendingQuotes points to a
            // different list object than the last one processed, so changes made in place to the
            // same list are not picked up here.
            if (listeners != pendingQuotes) {
                listeners = pendingQuotes;
                int reservedCnt = watchers.size();
                refreshCount = 0;
                RtSampleImpl precedentSample = null;
                // i is the 1-based position in pendingQuotes, counting null slots. previousIndex
                // is the position of the last non-null record. For [A, null, B], A is filled with
                // i 1, previousIndex 0 and no precedent; B is filled with i 3, previousIndex 1 and
                // A as precedent.
                int i = 1;
                int previousIndex = 0;
                RtSampleImpl currentSample;
                for (RtRecord rtRecord : pendingQuotes) {
                    if (rtRecord != null) {
                        // Pooled samples are reused in order; the pool grows only when there are
                        // more records than pooled objects, and this method never removes from it.
                        if (refreshCount < reservedCnt) {
                            currentSample = (RtSampleImpl) watchers.get(refreshCount);
                        } else {
                            currentSample = new RtSampleImpl();
                            watchers.add(currentSample);
                        }
                        rtRecord.fillSample(currentSample, precedentSample, i, previousIndex, this);
                        refreshCount++;
                        previousIndex = i;
                        precedentSample = currentSample;
                    }
                    i++;
                }
            }
            // Returns the pool itself or a subList view of it, not a copy. With a pool of 5 and 3
            // filled samples the caller gets elements 0 to 2. Without a rebuild, the refreshCount
            // from the last rebuild is used.
            return watchers.size() == refreshCount ? watchers : watchers.subList(0, refreshCount);
        }
    }

    /**
     * These four getters return null when the current data object is of another type.
     */
    public BookState getBookState() {
        return data instanceof BookState ? (BookState) data : null;
    }

    public IndexData getIndexData() {
        return data instanceof IndexData ? (IndexData) data : null;
    }

    public FutureData getFutureData() {
        return data instanceof FutureData ? (FutureData) data : null;
    }

    public OptionChain getOptionChain() {
        return data instanceof OptionChain ? (OptionChain) data : null;
    }

    // Makes sure the data object matches the security type, replacing it if needed.
    private void setDataType(SecurityType type) {
        // An existing object of the right type is kept, so earlier decoded fields survive.
        // Switching type discards them: MarketIndex maps to IndexData, Future to FutureData, ETF
        // to EtfData, Warrant to OptionChain and Stock to BookState. Any other type clears data.
        switch (type) {
            case MarketIndex:
                if (!(data instanceof IndexData)) {
                    data = new IndexData();
                }
                break;
            case Future:
                if (!(data instanceof FutureData)) {
                    data = new FutureData();
                }
                break;
            case ETF:
                if (!(data instanceof EtfData)) {
                    data = new EtfData();
                }
                break;
            case Warrant:
                if (!(data instanceof OptionChain)) {
                    data = new OptionChain();
                }
                break;
            case Stock:
                if (!(data instanceof BookState)) {
                    data = new BookState();
                }
                break;
            default:
                if (data != null) {
                    data = null;
                }
                break;
        }
    }

    private void setMaxValue(int maxValue) {
        // Nothing happens when the value is unchanged, so repeated ticks with the same value cause
        // no reset, refresh or price shift.
        if (this.maxValue != maxValue) {
            subscribed = true;
            resetState(maxValue);

            refreshCurrentItem();

            if (!Quadetec.isPatternTraderFamily() && !Quadetec.isStrategyProduct()) {
                // This compares against this.maxValue as it stands after resetState. The shift is
                // the step count since the last recorded value, or 1 when none was recorded
                // (MIN_VALUE or 0). Example: lastSequence 20 and a new value of 23 give a shift of
                // 3.
                if (lastSequence != this.maxValue) {
                    int diff = lastSequence == Integer.MIN_VALUE || lastSequence == 0 ? 1
                            : this.maxValue - lastSequence;
                    lastSequence = this.maxValue;
                    applyPriceShift(diff);
                }
            }
            if (Quadetec.isTradingSystemMode()) {
                // Gets the raw argument, not the stored short field.
                WiselyNotifyService.notifyDateChange(Quadetec.appContext(), maxValue);
            }
        }
    }

    /**
     * Clears the stored realtime data of this portfolio item.
     */
    public void clearPortfolioData() {
        // Does nothing when no repository is current.
        RealtimeRepository rtlp = RealtimeRepository.current();
        if (rtlp != null) {
            rtlp.clearDataFor(portfolioKey);
        }
    }

    /**
     * Static, so the value is shared by every cache instance.
     */
    public static void setLastSecurityClosed(PortfolioEntry lastSecurityClosed) {
        RealtimeQuoteCache.lastSecurityClosed = lastSecurityClosed;
    }

    // Recomputes the stop and gain prices of the long and short action plans
    // for the given reference price and writes them back.
    private void syncActionPlan(float price) {
        // Mode 0 is Context.MODE_PRIVATE. Cost types are stored per direction and commodity under
        // keys "CostType0" and "CostType1" followed by the id.
        SharedPreferences actionSettings = Quadetec.appContext().getSharedPreferences("q98_action_plan", 0);

        // The notify store is created lazily on first use and reused; its database is closed at
        // the end of this method.
        if (watchListItem == null) {
            watchListItem = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
        }

        // Both rows start with empty target columns, so every call clears _target_in and
        // _target_out for both directions, even when no plan exists or the stop price cannot be
        // computed.
        ContentValues longConditionContentValue = new ContentValues();
        ContentValues shortConditionContentValue = new ContentValues();
        longConditionContentValue.put("_target_in", "");
        longConditionContentValue.put("_target_out", "");
        shortConditionContentValue.put("_target_in", "");
        shortConditionContentValue.put("_target_out", "");
        String commodityID = this.portfolioKey;

        Cursor cursor = watchListItem.queryByCommodity("WatchListNotifyCondition_long", commodityID);
        int costType;
        if (cursor.moveToFirst()) { // this commodity has a long action plan
            PositionManager positionManager = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 0);
            TradeRepository tradeRepository = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 0);
            // Defaults to 1, the average-cost branch, when no cost type was saved.
            costType = actionSettings.getInt("CostType0" + commodityID, 1);
            String loss = cursor.getString(cursor.getColumnIndex("_at_loss"));
            String profit = cursor.getString(cursor.getColumnIndex("_at_profit"));
            String loself = cursor.getString(cursor.getColumnIndex("_stopValue"));
            String gainself = cursor.getString(cursor.getColumnIndex("_gainValue"));
            // The cursor is closed once the four strings are read; the position and trade stores
            // stay open until after the update.
            cursor.close();
            // All four values must be present and non-empty, or only the cleared target columns
            // are written. Float.parseFloat throws NumberFormatException on text that is not a
            // number.
            if (loss != null && profit != null && loself != null && gainself != null) {
                if (!loss.equals("") && !profit.equals("") && !loself.equals("") && !gainself.equals("")) {
                    // The stop price is recomputed only while a positive cost is recorded for the
                    // commodity.
                    if (positionManager.getCost(commodityID) > 0) { // the stock is still held
                        double costPrice;
                        if (costType == 0) { // purchase price
                            costPrice = tradeRepository.getRemainingPrice(commodityID);
                        } else { // average cost price
                            costPrice = positionManager.getCost(commodityID);
                        }
                        // compute the stop loss/profit price
                        float lossPercentage = Float.parseFloat(loss);
                        float profitPercentage = Float.parseFloat(profit);
                        float loPrice = Float.parseFloat(loself);
                        float prPrice = Float.parseFloat(gainself);
                        // The final true selects the long-side calculation; the short branch
                        // passes false.
                        float lossSellPrice = Q98_ActionPlan.calculateStopPrice(costPrice, price, lossPercentage,
                                profitPercentage, loPrice, true);
                        Log.d("errr", "clear_actionPlan " + commodityID + " costPrice " + costPrice + " refPrice " + price + " lossPercentage " + lossPercentage
                                + " profitPercentage " + profitPercentage + " loss " + loPrice + " profit " + prPrice + " track " + lossSellPrice);
                        // For a long plan, a new stop at or above the stored gain price also
                        // raises the gain. Example: gain 10.5 and stop 10.8 store 10.8 in both
                        // columns; the stop is written either way.
                        if (lossPercentage >= 0 && profitPercentage >= 0) {
                            if (lossSellPrice >= prPrice) {
                                longConditionContentValue.put("_gainValue", lossSellPrice);
                                Log.d("errr", "clear_actionPlan_end  " + lossSellPrice);
                            }
                        }
                        longConditionContentValue.put("_stopValue", lossSellPrice);
                    }
                }
            }

            watchListItem.updateByCommodity(longConditionKey,
                    longConditionContentValue, commodityID);

            positionManager.close();
            tradeRepository.close();
        } else {
            cursor.close();
            watchListItem.updateByCommodity(longConditionKey,
                    longConditionContentValue, commodityID);
        }

        cursor = watchListItem.queryByCommodity(
                "WatchListNotifyCondition_short",
                commodityID);

        if (cursor.moveToFirst()) { // this commodity has a short action plan
            // Same as the long branch, but with 1 instead of 0 as the last argument for both
            // stores.
            PositionManager positionManager = new PositionManager(
                    Quadetec.appContext(), "stockmanage_sum",
                    1);
            TradeRepository tradeRepository = new TradeRepository(
                    Quadetec.appContext(),
                    "stockmanage_details", 1);
            costType = actionSettings.getInt("CostType1" + commodityID, 1);
            String loss = cursor.getString(cursor.getColumnIndex("_at_loss"));
            String profit = cursor
                    .getString(cursor.getColumnIndex("_at_profit"));
            String loself = cursor.getString(cursor.getColumnIndex("_stopValue"));
            String gainself = cursor.getString(cursor.getColumnIndex("_gainValue"));
            cursor.close();
            if (loss != null && profit != null && loself != null && gainself != null) {
                if (!loss.equals("") && !profit.equals("") && !loself.equals("") && !gainself.equals("")) {
                    if (positionManager.getCost(commodityID) > 0) { // the stock is still held

                        double costPrice;
                        if (costType == 0) { // purchase price
                            costPrice = tradeRepository
                                    .getRemainingPrice(commodityID);
                        } else { // average cost price
                            costPrice = positionManager.getCost(commodityID);
                        }

                        // compute the stop loss/profit price
                        float lossPercentage = Float.parseFloat(loss);
                        float profitPercentage = Float.parseFloat(profit);
                        float loPrice = Float.parseFloat(loself);
                        float prPrice = Float.parseFloat(gainself);
                        float lossSellPrice = Q98_ActionPlan
                                .calculateStopPrice(costPrice, price,
                                        lossPercentage, profitPercentage, loPrice, false);

                        // Mirror of the long rule: for a short plan, a stop at or below the stored
                        // gain price also lowers the gain. Example: gain 8.0 and stop 7.9 store
                        // 7.9 in both.
                        if (lossPercentage >= 0 && profitPercentage >= 0) {
                            if (lossSellPrice <= prPrice) {

                                shortConditionContentValue.put("_gainValue", lossSellPrice);
                            }
                        }
                        shortConditionContentValue.put("_stopValue", lossSellPrice);

                    }
                }
            }
            watchListItem.updateByCommodity(shortConditionKey, shortConditionContentValue, commodityID);
            positionManager.close();
            tradeRepository.close();
        } else {
            cursor.close();
            watchListItem.updateByCommodity(shortConditionKey, shortConditionContentValue, commodityID);
        }
        // Closes the database opened through watchListItem, so each call ends with it released.
        watchListItem.closeDatabase();
    }

    // Moves the target price of each wisely notify condition by the given
    // number of price steps and stores the result.
    private void applyPriceShift(int offset) {
        List<NotifyCondition> itemsList = new ArrayList<NotifyCondition>();
        itemsList = getNotifyConditions();
        // Nothing is shifted when no notify table is set.
        if (notifyTable != null) {
            for (NotifyCondition rawItem : itemsList) {
                notifyTable.query("UpdateWiselyNotifySettingValueTable", rawItem.getCommodityId());

                // take the code part of the commodity id
                String[] id = rawItem.getCommodityId().split(",");
                Log.e("wiselyDebug", "setwiselyData.getCommodityID()" + rawItem.getCommodityId());
                Log.e("wiselyDebug", "id[0]" + id[0]);
                NotifySetting item = WiselyNotifySetting.itemsByCode
                        .get(id[0]);

                // no wisely setting for this code
                if (item == null) {
                    // This condition is skipped, and conditions later in the list are still
                    // processed.
                    continue;
                }

                Log.e("wiselyDebug", "oringallyprice" + rawItem.getPrice());
                if (rawItem.getGainOrStop() != 1) {
                    rawItem.getGainOrStop();
                }
                double p;
                // A downOrUp of 1 moves the target down and any other value moves it up. Example:
                // price 50, range 0.5 and offset 3 give 48.5 down or 51.5 up.
                if (rawItem.getDownOrUp() == 1) { // downOrUp
                    p = rawItem.getPrice() - rawItem.getPriceRange() * offset; // targetPrice
                } else {
                    p = rawItem.getPrice() + rawItem.getPriceRange() * offset; // targetPrice
                }

                // A gainOrStop of 1 updates the gain value and 2 the stop value. Other values
                // change no setting, but the row below is still written. Trend products use their
                // own pair of setters.
                if (rawItem.getGainOrStop() == 1) { // gainOrStop
                    if (Quadetec.isTrendProduct()) {
                        item.setTrendGainValue(PriceFormatter.format(
                                p, false));
                    } else {
                        item.setGainValue(PriceFormatter.format(
                                p, false));
                    }

                } else if (rawItem.getGainOrStop() == 2) { // gainOrStop
                    if (Quadetec.isTrendProduct()) {
                        item.setTrendStopValue(PriceFormatter.format(
                                p, false));
                    } else {
                        item.setStopValue(PriceFormatter.format(
                                p, false));
                    }
                }

                Log.e("wiselyDebug", "price" + p);

                if (rawItem != null) {
                    ContentValues values = new ContentValues();
                    if (rawItem.getCommodityId() != null) {
                        values.put("_commodityID", rawItem.getCommodityId());
                    }
                    // The shifted price p replaces the base price read from the condition, and
                    // _date records the current maxValue with it.
                    values.put("_price", p); // targetPrice
                    values.put("_oneOfPriceRange", rawItem.getPriceRange()); // priceRange
                    values.put("_downOrUp", rawItem.getDownOrUp()); // downOrUp
                    values.put("_gainOrStop", rawItem.getGainOrStop()); // gainOrStop
                    values.put("_date", maxValue); // date
                    notifyTable.update("UpdateWiselyNotifySettingValueTable", values);
                }
            }
        }
    }
}
