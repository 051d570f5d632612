/*
 * Decodes real-time quote packets into per-instrument cache fields and tells listeners when an
 * instrument has changed. Each nested ResultListener is given a PacketHeader, finds the
 * PortfolioEntry through findById(h.mode) and reads the payload with a PriceBitReader that starts
 * at byte h.offset. It writes the decoded values into that entry's realtime object and calls
 * notifyListeners only when h.limit is 0. Many packets begin with a 16-bit loadContent mask, and
 * the optional fields then follow in ascending bit order, so each reader must be called in exactly
 * that order. The OHLC and futures handlers encode prices as deltas from lastPrice, which is set
 * only by the two tick parsers.
 */
package com.quadetec.android.quadetec.data.realtime;
import android.util.Log;
import java.util.List;

import com.quadetec.android.quadetec.data.client.QuoteClient;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PacketHeader;
import com.quadetec.android.quadetec.data.util.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SecurityType;

/**
 * Each instance holds one instrument's latest values and is reached as PortfolioEntry.realtime.
 * The static handlers below are shared by every instance.
 */
public class RealtimeQuoteCache {

    static ChangeListener changeListener;
    private static PortfolioEntry primaryEntry;
    private static PortfolioEntry secondaryEntry;
    private static PortfolioEntry tertiaryEntry;
    private static QuoteClient.ResultListener basicHandler;               
    /**
     * Receives basic and compact tick packets whose h.mode matches no known entry. It may be null,
     * and both tick parsers check for that before calling it.
     */
    private static QuoteClient.ResultListener futureHandler;              
    /**
     * Receives futures OHLC and futures status packets whose h.mode matches no known entry. It may
     * be null, and both callers check for that before calling it.
     */
    private static QuoteClient.ResultListener futureFallbackHandler; 					 
    /**
     * JointPacketParser calls this for sub-packet codes 10 and 3 without a null check. It must
     * therefore be assigned before a joint packet carrying either code arrives.
     */
    private static QuoteClient.ResultListener bidAskHandler;              
    /**
     * JointPacketParser calls this for sub-packet code 31 without a null check.
     */
    private static QuoteClient.ResultListener code31Handler;              
    /**
     * Registered quote listeners.
     */
    private static QuoteListener[] callbackArray = new QuoteListener[1];

    private static PortfolioEntry[] knownEntries = new PortfolioEntry[1];

 
    /**
     * Filled by OhlcQuoteHandler from a decimal and by CorrectionParser from a double, truncated
     * toward zero in both cases.
     */
    long dealCount;
    long dealVolume;
    private float openPrice;
    private float highPrice;
    private float lowPrice;
    private float closePrice;
    /**
     * Both tick parsers overwrite this field. BasicTickParser stores 0 when mask bit 1 is clear.
     */
    private float bidPrice;
    private float askPrice2;
    private long openInterest;
    /**
     * Set only by BasicTickParser, and reset to 0 on any basic tick whose mask bit 2 is clear.
     */
    private double turnover2;
    private double auctionTurnover;
    private int tickCount;
    private double netAssetValue;
    private double innerPlatValue;
    private double openInterestAmount;
    /**
     * Holds a signed byte widened to int, so a wire value of 0x9B is stored as -101. The masks
     * used in DailyStatusParser still see the correct low bits.
     */
    private int dailyStatusCode;
    /**
     * Written in two ways: StatusHandler stores the whole byte, and TradeStatusParser stores only
     * 0 or 1 taken from bit 5.
     */
    private byte isNewHigh;
    /**
     * These 0/1 flags are written by DailyStatusParser, TradeStatusParser and FutureStatusParser.
     * Whichever packet arrives last decides their value.
     */
    private byte bit0Flag;
    private byte auctionStatus;
    private byte bit4Flag;
    private byte bit3Flag;
    private byte bit1Flag;
    /**
     * 1 when bit 7 of the trade status byte is set, 2 when only bit 6 is set, and 0 otherwise.
     */
    private byte tradeStatus;
    /**
     * Set from the raw byte by ByteStatusParser, and also by BasicTickParser when its mask bit 4
     * is set.
     */
    private byte marketState;
    /**
     * This field and indexChange hold toSeconds results from the trade status and futures status
     * packets.
     */
    private float indexValue;
    private float indexChange;
    /**
     * The base for every delta-coded price. A value of 0 means no tick has arrived yet, and the
     * OHLC and futures handlers then drop their packets.
     */
    private float lastPrice;
    /**
     * Handlers cast this to FutureData or EtfData immediately after calling setSecurityType with
     * Future or ETF.
     */
    private Object data;
    private int slotIndex = -1;

    /**
     * Static quote listener interface.
     */
    public static interface QuoteListener {

        void onQuote(PortfolioEntry pi);
    }

    /**
     * Futures OHLC values. FutureQuoteHandler writes them as deltas from lastPrice, and
     * CorrectionParser writes them as full doubles.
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
     * Its value is written only by CorrectionParser when mask bit 2 is set, as a delta from
     * lastPrice.
     */
    public static class EtfData {
        private float value;
    }

    /**
     * Bid/ask prices and volumes.
     */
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

    /**
     * Logs the time stamp and code of a set-focus reply.
     */
    private static class SetFocusParser implements QuoteClient.ResultListener {
        /**
         * Reads a 32-bit time stamp and then an 8-bit code, and only logs them. No entry lookup,
         * storage or notification happens here.
         */
        @Override
        public void onResult(PacketHeader h) {
            // The reader counts in bits, so the byte offset is multiplied by eight; offset 12
            // starts reading at bit 96.
            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);
            int timeStamp = pbr.readBits(32);
            int code = pbr.readBits(8);
            Log.d("ss", "set focus   time_stamp = " + timeStamp);
            Log.d("ss", "set focus   code = " + code);
        }
    }

    /**
     * Real-time quote-cache handler for futures instruments.
     */
    private static class FutureQuoteHandler implements QuoteClient.ResultListener {
        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            // When no entry matches, the whole header goes to futureFallbackHandler if one is set;
            // otherwise the packet is dropped.
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                if (futureFallbackHandler != null)
                    futureFallbackHandler.onResult(h);
                return;
            }

            RealtimeQuoteCache qr = pi.realtime;

            // Prices are sent as deltas from the last price, which must be known.
            if (qr.lastPrice == (float) 0) {
                return;
            }
            // This must run before the cast on the next line, so that data holds a FutureData.
            qr.setSecurityType(SecurityType.Future);
            FutureData rfq = (FutureData) qr.data;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            float fPrice = 0;

            // open price
            fPrice = pbr.readPriceDelta(qr.lastPrice);

            rfq.open = fPrice;

            fPrice = pbr.readPriceDelta(qr.lastPrice);

            // high price
            rfq.high = fPrice;

            fPrice = pbr.readPriceDelta(qr.lastPrice);

            // low price
            rfq.low = fPrice;

            // Unlike the other three prices, close is read as a plain decimal rather than a delta.
            fPrice = (float) pbr.readDecimal();

            // close price
            rfq.close = fPrice;
            // When h.limit is not 0, the values are stored but no listener is told.
            if (h.limit == 0) {
                notifyListeners(pi);
            }
        }
    }

    /**
     * Real-time quote-cache handler for the new-high status byte.
     */
    private static class StatusHandler implements QuoteClient.ResultListener {
        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                return;
            }
            RealtimeQuoteCache qr = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);
            // Eight bits are narrowed to a byte, so a wire value of 200 is stored as -56.
            byte f = (byte) pbr.readBits(8);
            qr.isNewHigh = f;
            if (h.limit == 0) {
                notifyListeners(pi);
            }
        }
    }

    /**
     * Real-time quote-cache handler for the future status packet.
     */
    private static class FutureStatusParser implements QuoteClient.ResultListener {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            // The looked-up entry only gates the packet. The values are applied to every entry
            // returned by searchByName further down.
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                if (futureFallbackHandler != null)
                    futureFallbackHandler.onResult(h);
                return;
            }

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            Log.d("NewTick", "8-32     NewFutureStatusParser");

            // Mask bit 0 means one flag byte follows, and bit 1 means two 32-bit time values
            // follow. The name string is always present and is read first.
            int loadContent = pbr.readBits(16);
            String name = pbr.readUtf8String();
            // Every entry whose name matches receives the same values, including entries other
            // than the one found by h.mode.
            List<PortfolioEntry> pis = searchByName(name);

            boolean up = false;
            boolean neutral = false;
            boolean down = false;
            float subTotal = 0;
            float total = 0;

            // valid content flags
            if (((loadContent >> 0) & 1) == 1) {
                // Bits 7, 6 and 5 map to auctionStatus, bit3Flag and bit1Flag. For example, 0xA0
                // sets the first and third flags and clears the second.
                int temp = pbr.readBits(8);
                up = (((temp >> 7) & 1) == 1) ? true : false;
                neutral = (((temp >> 6) & 1) == 1) ? true : false;
                down = (((temp >> 5) & 1) == 1) ? true : false;

            }

            if (((loadContent >> 1) & 1) == 1) {
                // When mask bit 1 is clear, subTotal and total stay 0, and every matched entry is
                // reset to 0.
                subTotal = toSeconds(pbr.readBits(32));
                total = toSeconds(pbr.readBits(32));
            }

            // store the data
            for (int i = 0; i < pis.size(); i++) {
                PortfolioEntry pi_i = pis.get(i);
                RealtimeQuoteCache qr = pi_i.realtime;

                // When mask bit 0 is clear, all three flags stay false, so every matched entry
                // gets 0 in each of the three fields.
                if (up == true) {
                    qr.auctionStatus = 1;
                } else {
                    qr.auctionStatus = 0;
                }

                if (neutral == true) {
                    qr.bit3Flag = 1;
                } else {
                    qr.bit3Flag = 0;
                }

                if (down == true) {
                    qr.bit1Flag = 1;
                } else {
                    qr.bit1Flag = 0;
                }

                qr.indexValue = subTotal;
                qr.indexChange = total;

            }

            if (h.limit == 0) {
                // Notifies with the whole matched list rather than with the single looked-up
                // entry.
                notifyListListeners(pis);
            }

        }

    }

    /**
     * Real-time quote-cache handler for the inner/outer plate packet.
     */
    private static class InOutPlatParser implements QuoteClient.ResultListener {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
        	
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                return;
            }
            RealtimeQuoteCache qr = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            Log.d("NewTick", "8-31     NewInOutPlatParser");

            // Bit 0 means one double follows, and bit 1 means two doubles follow. A field whose
            // bit is clear keeps its previous value.
            int loadContent = pbr.readBits(16);

            // valid content flags
            if (((loadContent >> 0) & 1) == 1) {
                qr.netAssetValue = pbr.readDouble();
            }

            if (((loadContent >> 1) & 1) == 1) {
                // The first double goes to innerPlatValue and the second to openInterestAmount, in
                // that order.
                qr.innerPlatValue = pbr.readDouble();
                qr.openInterestAmount = pbr.readDouble();
                Log.d("NewTick", "mInnerPlat = " + qr.innerPlatValue);
                Log.d("NewTick", "mOutterPlat = " + qr.openInterestAmount);
            }

            if (h.limit == 0) {
                notifyListeners(pi);
            }

        }

    }

    /**
     * Real-time quote-cache handler for the trade status packet.
     */
    private static class TradeStatusParser implements QuoteClient.ResultListener {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                return;
            }
            RealtimeQuoteCache qr = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            Log.d("NewTick", "8-30     NewTradeStatusParser");

            // Bit 0 means a flag byte follows, and bit 1 means two 32-bit times follow. Fields
            // whose bit is clear keep their old values.
            int loadContent = pbr.readBits(16);

            // valid content flags
            if (((loadContent >> 0) & 1) == 1) {
                // For example, 0x68 sets bits 6, 5 and 3. That gives tradeStatus 2, isNewHigh 1,
                // bit4Flag 0, bit0Flag 1 and bit3Flag 0.
                int temp = pbr.readBits(8);

                // Bit 7 is tested first, so when bits 7 and 6 are both set the status is 1.
                if (((temp >> 7) & 1) == 1) {
                    qr.tradeStatus = 1;
                } else if (((temp >> 6) & 1) == 1) {
                    qr.tradeStatus = 2;
                } else {
                    qr.tradeStatus = 0;
                }

                if (((temp >> 5) & 1) == 1) {
                    qr.isNewHigh = 1;
                } else {
                    qr.isNewHigh = 0;
                }

                if (((temp >> 4) & 1) == 1) {
                    qr.bit4Flag = 1;
                } else {
                    qr.bit4Flag = 0;
                }

                // Bit 3 of this byte feeds bit0Flag, and bit 2 feeds bit3Flag. This mapping
                // differs from the one in DailyStatusParser.
                if (((temp >> 3) & 1) == 1) {
                    qr.bit0Flag = 1;
                } else {
                    qr.bit0Flag = 0;
                }

                if (((temp >> 2) & 1) == 1) {
                    qr.bit3Flag = 1;
                } else {
                    qr.bit3Flag = 0;
                }

            }

            if (((loadContent >> 1) & 1) == 1) {
                qr.indexValue = toSeconds(pbr.readBits(32));
                qr.indexChange = toSeconds(pbr.readBits(32));
            }

            if (h.limit == 0) {
                notifyListeners(pi);
            }

        }

    }

    /**
     * Real-time quote-cache handler for the daily status code.
     */
    private static class DailyStatusParser implements QuoteClient.ResultListener {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            Log.d("newFuture", "DailyStatusCodeParser");
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                return;
            }
            RealtimeQuoteCache rfq = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);
            byte f = (byte) pbr.readBits(8);
            rfq.dailyStatusCode = f;

            // Bits 4, 3, 1 and 0 feed the flag of the same number. For example, 0x1A gives
            // bit4Flag 1, bit3Flag 1, bit1Flag 1 and bit0Flag 0. Bit 2 and the upper bits remain
            // only in dailyStatusCode.
            if (((rfq.dailyStatusCode & 16) >> 4) == 1) {
                rfq.bit4Flag = 1;
            } else {
                rfq.bit4Flag = 0;
            }

            if (((rfq.dailyStatusCode & 8) >> 3) == 1) {
                rfq.bit3Flag = 1;
            } else {
                rfq.bit3Flag = 0;
            }

            if (((rfq.dailyStatusCode & 2) >> 1) == 1) {
                rfq.bit1Flag = 1;
            } else {
                rfq.bit1Flag = 0;
            }

            if (((rfq.dailyStatusCode & 1) >> 0) == 1) {
                rfq.bit0Flag = 1;
            } else {
                rfq.bit0Flag = 0;
            }

            if (h.limit == 0) {
                notifyListeners(pi);
            }
        }
    }

    /**
     * Real-time quote-cache handler for the market state byte.
     */
    private static class ByteStatusParser implements QuoteClient.ResultListener {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                return;
            }
            RealtimeQuoteCache rfq = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);
            byte f = (byte) pbr.readBits(8);
            // Stored as a raw byte with no bit decoding.
            rfq.marketState = f;

            if (h.limit == 0) {
                notifyListeners(pi);
            }
        }

    }

    /**
     * Real-time quote-cache handler for the correction packet.
     */
    private static class CorrectionParser implements QuoteClient.ResultListener {
        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                return;
            }
            RealtimeQuoteCache qr = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            // Bit 0 carries six stock doubles, bit 1 carries four futures doubles and bit 2
            // carries one ETF delta. They must be read in that order.
            int loadContent = pbr.readBits(16);

            Log.d("NewTick", "8-5  NewCorrectionParser   pi = " + pi.getDisplayName());

            float fPrice = 0;

            if (((loadContent >> 0) & 1) == 1) {
                qr.openPrice = (float) pbr.readDouble();
                qr.highPrice = (float) pbr.readDouble();
                qr.lowPrice = (float) pbr.readDouble();
                // The trade count is sent between low and close, so swapping these reads would
                // shift every later field.
                qr.dealCount = (long) pbr.readDouble();

                qr.closePrice = (float) pbr.readDouble();
                qr.dealVolume = (long) pbr.readDouble();
            }

            if (((loadContent >> 1) & 1) == 1) {
                // This runs before the cast on the next line, so that data holds a FutureData.
                qr.setSecurityType(SecurityType.Future);
                FutureData rfq = (FutureData) qr.data;

                rfq.open = (float) pbr.readDouble();
                rfq.high = (float) pbr.readDouble();
                rfq.low = (float) pbr.readDouble();
                rfq.close = (float) pbr.readDouble();

            }

            if (((loadContent >> 2) & 1) == 1) {
                qr.setSecurityType(SecurityType.ETF);
                EtfData eq = (EtfData) qr.data;

                // The ETF value is decoded as a delta from the current lastPrice.
                fPrice = pbr.readPriceDelta(qr.lastPrice);
                eq.value = fPrice;

            }

            if (h.limit == 0) {
                notifyListeners(pi);
            }

        }
    }

    /**
     * Real-time quote-cache handler for the joint packet, which bundles several sub-packets.
     */
    private static class JointPacketParser implements QuoteClient.ResultListener {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            // The entry here may be null. It is used only for the final notification, and the
            // sub-packets are dispatched either way.
            PortfolioEntry pi = findById(h.mode);
            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            Log.d("NewTick", "8-28     NewJointPacketParser");

            // The layout is a count byte, then that many code bytes, then for each code a length
            // byte followed by its body.
            int code_count = pbr.readBits(8);

            int[] codes = new int[code_count];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = pbr.readBits(8);
            }

            for (int i = 0; i < code_count; i++) {
                // For example, with h.offset 0 and codes [10,31]: the first length is read at bit
                // 24, the body starts at byte 4, and with a length of 6 the reader skips to bit 80
                // to read the next length.
                int length = pbr.readBits(8);
                dispatchSubPacket(codes[i], h, pbr);

                // The sub-handler parses with its own reader, so this skip is what moves past the
                // body. Codes with no handler are skipped the same way.
                pbr.skipBits(length * 8);
            }

            if (h.limit == 0 && pi != null)
                notifyListeners(pi);
        }

        private void dispatchSubPacket(int code, PacketHeader h, PriceBitReader pbr) {
            // Every read so far is eight bits wide from a byte-aligned start, so position / 8
            // gives the exact byte where the body starts.
            PacketHeader subHeader = new PacketHeader(h.bytes, pbr.position / 8, h.count, h.limit, h.lowerBound, code,
                    h.mode, h.compressed);
            // Codes other than 10, 3 and 31 are ignored here.
            if (code == 10 || code == 3) {
                bidAskHandler.onResult(subHeader);
            } else if (code == 31) {
                code31Handler.onResult(subHeader);
            }
        }
    }

    /**
     * Real-time quote-cache handler for the basic tick packet.
     */
    private static class BasicTickParser implements QuoteClient.ResultListener {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {

            // When no entry matches, the whole header goes to futureHandler if one is set;
            // otherwise the packet is dropped.
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                if (futureHandler != null)
                    futureHandler.onResult(h);
                return;
            }

            Log.d("NewTick", "8-1   pi.getName() = " + pi.getDisplayName());

            RealtimeQuoteCache qr = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            // After the mask, the current price double and the 16-bit index are always present.
            // Optional fields follow in bit order: 0 open interest, 1 bid and ask, 2 turnover, 3
            // daily status byte, 4 market state byte, 5 auction turnover.
            int loadContent = pbr.readBits(16);

            double nValue = pbr.readDouble();
            int index = pbr.readBits(16);

            // These defaults are stored when their bit is clear. With mask 0x0006, for example,
            // open interest and auction turnover become 0 and are not kept from before.
            long lOpenInterest = 0;
            double daltaPrice1 = 0;
            double dealValue = 0;
            double dAuctionTurnover = 0;
            double dTurnover = 0;

            // valid content flags
            if (((loadContent >> 0) & 1) == 1) {
                lOpenInterest = (long) pbr.readDouble();
            }

            if (((loadContent >> 1) & 1) == 1) {
                daltaPrice1 = pbr.readDouble();
                dealValue = pbr.readDouble();
            }

            if (((loadContent >> 2) & 1) == 1) {
                dTurnover = pbr.readDouble();
            }

            if (((loadContent >> 3) & 1) == 1) {
                byte dailyStatusCode = (byte) pbr.readBits(8);
                // Only the raw code is stored here; the bit flags that DailyStatusParser derives
                // are left unchanged.
                qr.dailyStatusCode = dailyStatusCode;
            }

            if (((loadContent >> 4) & 1) == 1) {
                byte tradeStatus = (byte) pbr.readBits(8);
                qr.marketState = tradeStatus;
            }

            if (((loadContent >> 5) & 1) == 1) {
                dAuctionTurnover = pbr.readDouble();
            }
            // The 16-bit index read after the price, not the mask, is what goes to applyFlags.
            qr.applyFlags(index);

            float fCurrentPrice = (float) nValue;
            float bidPrice = (float) daltaPrice1;
            float askPrice = (float) dealValue;

            // Setting lastPrice is what allows later OHLC and futures packets for this entry to be
            // decoded.
            qr.lastPrice = fCurrentPrice;
            qr.bidPrice = bidPrice;
            qr.askPrice2 = askPrice;
            qr.openInterest = lOpenInterest;
            qr.turnover2 = dTurnover;
            qr.auctionTurnover = dAuctionTurnover;

            if (h.limit == 0) {
                notifyListeners(pi);
            }

        }
    }

    /**
     * Real-time quote-cache handler for the compact tick packet.
     */
    private static class CompactTickParser implements QuoteClient.ResultListener {
        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                if (futureHandler != null)
                    futureHandler.onResult(h);
                return;
            }

            RealtimeQuoteCache qr = pi.realtime;
            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            // A delta from 0 yields the absolute current price. Bid and ask are then deltas from
            // that price.
            float fCurrentPrice = pbr.readPriceDelta(0);
            float bidPrice = pbr.readPriceDelta(fCurrentPrice);
            float askPrice = pbr.readPriceDelta(fCurrentPrice);
            long openInterest = (long) pbr.readDecimal();

            // Here the mask comes after the prices and goes straight to applyFlags. Turnover
            // fields are not touched.
            int loadContent = pbr.readBits(16);
            qr.applyFlags(loadContent);

            qr.lastPrice = fCurrentPrice;
            qr.bidPrice = bidPrice;
            qr.askPrice2 = askPrice;
            qr.openInterest = openInterest;
            if (h.limit == 0) {
                notifyListeners(pi);
            }
        }
    }

    /**
     * Real-time quote-cache handler for the OHLC packet.
     */
    private static class OhlcQuoteHandler implements QuoteClient.ResultListener {
        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            // Unlike the futures handler, an unknown entry has no fallback and the packet is
            // dropped.
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                return;
            }

            // All four prices below are deltas from lastPrice, and the trade count is a decimal
            // truncated to long.
            RealtimeQuoteCache qr = pi.realtime;

            // Prices are sent as deltas from the last price, which must be known.
            if (qr.lastPrice == (float) 0) {
                return;
            }

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            // open price
            qr.openPrice = pbr.readPriceDelta(qr.lastPrice);

            // high price
            qr.highPrice = pbr.readPriceDelta(qr.lastPrice);

            // low price
            qr.lowPrice = pbr.readPriceDelta(qr.lastPrice);

            // close price
            qr.closePrice = pbr.readPriceDelta(qr.lastPrice);

            // total trade count
            qr.dealCount = (long) pbr.readDecimal();

            // When h.limit is not 0, the values are stored but no listener is told.
            if (h.limit == 0) {
                notifyListeners(pi);
            }
        }
    }

}
