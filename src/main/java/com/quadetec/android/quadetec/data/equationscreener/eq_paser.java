/*
 * Sends equation-screening requests to a server and parses the replies into result items for UI
 * callbacks. Each request method sets the running flag, clears the shared result list and result
 * code, and hands an argument array to PacketSender with one of three PacketWriter classes. Those
 * writers encode a bit-packed body and pick a message sub-code from the edition, the market, and
 * the mode/direction pair. The static block registers handlers for the same message types, so
 * replies reach EqResponseHandler or KpiResponseHandler, which decode securities through
 * RealtimeQuoteCache and append them to static lists. dispatchResult then delivers at most one
 * result per request, sending request id 9999 to the final callback and every other id to the
 * result callback.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.SystemUtils.PriceBitReader;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.q98.AppResources.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static and shared by every request and handler, and starting a request discards the
 * results of the previous one.
 */
public class eq_paser {
    /**
     * Set by each request method and cleared by dispatchResult. While it is false, replies are
     * still parsed but no callback fires.
     */
    public static boolean running = false;
    /**
     * Holds the last 16-bit result code read from a reply. Each request method resets it to 0.
     */
    private static int resultCode = 0;
    /**
     * KpiResponseHandler dispatches with this field. EqResponseHandler reads its own id from the
     * reply and uses that instead.
     */
    static int requestId = 0;
    /**
     * When a handler reads this result code, it dispatches an empty result and stops parsing the
     * reply.
     */
    public static int noDataCode = 0xFFFE;
    /**
     * Read from an 8-bit field, so it ranges from 0 to 255, and it covers only the securities in
     * the latest packet.
     */
    public static int resultCount = 0;
    static CommodityRepository currentStock;
    /**
     * Collects items across reply packets until the next request clears it. The callbacks receive
     * this same list object.
     */
    private static List<resultitem> resultItems = new ArrayList<resultitem>();
    /**
     * KpiResponseHandler fills this with up to 100 codes, and no shown method clears it.
     */
    public static List<String> stockCodes = new ArrayList<String>();
    private static ResultCallback resultCallback;
    private static FinalResultCallback finalCallback;

    public static void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    public static void setFinalCallback(FinalResultCallback callback) {
        finalCallback = callback;
    }

    public static interface ResultCallback {
        void onResult(int messageType, int requestId, int totalCount, int resultCode, List<resultitem> items, String message);
    }

    public static interface FinalResultCallback {
        void onFinalResult(int messageType, int requestId, int totalCount, int resultCode, List<resultitem> items, String message);
    }

    /**
     * Same as requestEquationsFlagged with showSkipped false. The mode argument goes into the slot
     * that method calls refresh.
     */
    public static void requestEquations(Integer[] indexes, String codes, int sortIndex, int tactic, int mode, int direction) {
        requestEquationsFlagged(indexes, codes, sortIndex, tactic, mode, direction, false);
    }

    static {
        // These run when the class loads. EqForMonth sub-codes 1 to 12 and EqForCoin 1 are the
        // codes the request writers put in headers, so each reply they can trigger has a handler.
        CallbackRegistry.register(MessageType.KPI, 5, new KpiResponseHandler());
        CallbackRegistry.register(MessageType.EqForCoin, 1, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 1, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 2, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 3, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 4, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 5, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 6, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 7, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 8, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 9, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 10, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 11, new EqResponseHandler());
        CallbackRegistry.register(MessageType.EqForMonth, 12, new EqResponseHandler());
    }

    /**
     * EqSingleFlagRequest reads args by index, so this order is the contract between the two.
     * codes.length() is passed separately because the writer uses it both in the length field and
     * as the fixed width for codes.
     */
    public static void requestEquationsFlagged(Integer[] indexes, String codes, int sortIndex, int tactic, int refresh, int direction, boolean showSkipped) {
        running = true;
        resultItems.clear();
        resultCode = 0;
        Object[] args = new Object[]{indexes, codes.length(), codes, sortIndex, tactic, refresh, direction, showSkipped};
        PacketSender.sendPacket(new EqSingleFlagRequest(), args);
    }

    /**
     * Same as requestEquationsFlagged but with two flags, which EqDualFlagRequest reads as args[7]
     * and args[8].
     */
    public static void requestEquationsDualFlagged(Integer[] indexes, String codes, int sortIndex, int tactic, int mode, int direction, boolean skipA, boolean skipB) {
        running = true;
        resultItems.clear();
        resultCode = 0;
        Object[] args = new Object[]{indexes, codes.length(), codes, sortIndex, tactic, mode, direction, skipA, skipB};
        PacketSender.sendPacket(new EqDualFlagRequest(), args);
    }

    /**
     * Takes the same arguments as requestEquationsFlagged. The only difference on the wire is that
     * EqSingleFlagZeroRequest writes 0 where the other writers write 100.
     */
    public static void requestEquationsAlt(Integer[] indexes, String codes, int sortIndex, int tactic, int mode, int direction, boolean showSkipped) {
        running = true;
        resultItems.clear();
        resultCode = 0;
        Object[] args = new Object[]{indexes, codes.length(), codes, sortIndex, tactic, mode, direction, showSkipped};
        PacketSender.sendPacket(new EqSingleFlagZeroRequest(), args);
    }

    /**
     * Returns '&'-joined category ids for the current market. Markets are checked in order:
     * primary, then secondary, and any other market gets the last set.
     */
    public static String getCategoryIds() {
        String categoryIds;
        if (Quadetec.isPrimaryMarket()) {
            categoryIds = "296&297&298";
        } else {
            if (Quadetec.isSecondaryMarket()) {
                categoryIds = "121&101";
            } else {
                categoryIds = "21&2";
            }
        }
        return categoryIds;
    }

    /**
     * Reads whole bytes until it reads one whose lowest bit is 0, and returns all their bits
     * most-significant first. For example, 0xA1 then 0x40 gives "10100001", which ends in 1 so
     * reading continues, then "1010000101000000", which stops.
     */
    private static String readBitString(PriceBitReader in) {
        // start with an empty string
        String bits = "";
        do {
            // get the next byte
            int next = in.readBits(8);
            // append it in binary, padded to 8 bits
            String temps = Integer.toBinaryString(next);
            while (temps.length() < 8) temps = "0" + temps;
            bits = bits + temps;
            // go again while the last bit of the byte just read is set
        } while (bits.endsWith("1"));
        return bits;
    }

    /**
     * Returns whether character ni of a readBitString result is '1'. An index past the end counts
     * as unset, so a short field reads as all flags off.
     */
    private static Boolean isBitSet(String bits, int ni) {
        if (ni < bits.length()) {
            return bits.substring(ni, ni + 1).equals("1") ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Totals above 100 use the over-total string, and both strings have the literal text count
     * replaced by the number. For example, 150 picks the over-total text showing 150, while 100
     * picks the normal one.
     */
    public static String buildTotalMessage(Context context, int total, boolean isReplaceToNewLine) {
        if (total == 65534) total = 0xFFFE;
        if (total > 100) {
            // replaceAll takes a regex, but count and ! have no special meaning there, so both
            // match literally.
            String formattedTotalText = context.getResources().getString(StringRes.kline_tip_reault_overTotal).replaceAll("count", String.valueOf(total));
            if (isReplaceToNewLine) {
                formattedTotalText = formattedTotalText.replaceAll("!", "!\n");
            }

            return formattedTotalText;
        }
        return context.getResources().getString(StringRes.kline_tip_reault_Total).replaceAll("count", String.valueOf(total));
    }

    /**
     * Parses a KPI reply (message type, result code, then a list of securities). It keeps only
     * each security's code and skips the named entries that follow it.
     */
    public static class KpiResponseHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(PacketHeader header) {
            // header.offset counts bytes, but the reader takes a bit position, hence the
            // multiplication by 8.
            PriceBitReader in = new PriceBitReader(header.bytes, header.offset * 8);
            int messageType = in.readBits(8);
            resultCode = in.readBits(16);
            if (resultCode == eq_paser.noDataCode) {
                // Dispatches with the static requestId and no item list.
                dispatchResult(messageType, requestId, 0, eq_paser.noDataCode, null, "");
                return;
            }
            resultCount = in.readBits(8);

            // Begin the batch reading the stock details
            beginBatch();
            for (int i = 0; i < resultCount; i++) {
                // read the security details
                currentStock = parseStock(in);
                // have we reached the maximum number of stock codes we are prepared to handle
                if (stockCodes.size() >= 100) {
                    // Breaking here leaves the rest of this reply unread, but endBatch below still
                    // runs.
                    break;
                }
                // add the stock code
                stockCodes.add(currentStock.getFullCode());
                // skip the result's equation entries
                int totalNum = in.readBits(8);
                for (int j = 0; j < totalNum; j++) {
                    // Each entry is a 1-byte length, that many name bytes, and then 4 more bytes,
                    // all skipped without being stored.
                    int nameLength = in.readBits(8);
                    in.skipBytes(nameLength);
                    in.skipBytes(4);
                }
            }
            // End the batch
            endBatch();

            // Dispatch happens only when header.limit is 0. With any other value the codes are
            // kept but no callback fires.
            if (header.limit == 0) {
                dispatchResult(messageType, requestId, 0, resultCode, null, "");
            }
        }

        private static void beginBatch() {
            // Must be paired with closeStore after the loop, because every readSecurity call
            // happens between the two.
            RealtimeQuoteCache.openStore();
        }

        private static void endBatch() {
            RealtimeQuoteCache.closeStore();
        }

        // read a single security's details
        private static CommodityRepository parseStock(BitReader in) {
            return RealtimeQuoteCache.readSecurity(in);
        }
    }

    /**
     * Clearing running before the callback means any later dispatch for the same request is
     * ignored.
     */
    private static void dispatchResult(int messageType, int requestId, int totalCount, int resultCode, List<resultitem> items, String message) {
        // The id 9999 goes to finalCallback and every other id goes to resultCallback, each only
        // if that callback is set and a request is running.
        if (requestId != 9999) {
            if ((resultCallback != null) && running) {
                running = false;
                resultCallback.onResult(messageType, requestId, totalCount, resultCode, items, message);
            }
        } else if ((finalCallback != null) && running) {
            running = false;
            finalCallback.onFinalResult(messageType, requestId, totalCount, resultCode, items, message);
        }
    }

    /**
     * Holds one security's result: its code and main value from the reply, a flag from the reply
     * trailer, and volume and change rate taken from labelled entries.
     */
    public static class resultitem implements Parcelable {

        String code = "";
        float value = 0;
        int flag = 0;
        float volume = 0;
        float changeRate = 0;

        public resultitem(String code, float value) {
            setCode(code);
            setValue(value);
        }

        public resultitem(String code, float value, int flag) {
            setCode(code);
            setValue(value);
            setFlag(flag);
        }

        public resultitem() {

        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public float getChangeRate() {
            return changeRate;
        }

        public void setChangeRate(float changeRate) {
            this.changeRate = changeRate;
        }

        /**
         * Reads fields in the same order writeToParcel writes them. Changing one side without the
         * other misaligns every field that follows.
         */
        public resultitem(Parcel in) {
            setCode(in.readString());
            setValue(in.readFloat());
            setFlag(in.readInt());
            setVolume(in.readFloat());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeFloat(value);
            dest.writeInt(flag);
            dest.writeFloat(volume);
        }

        /**
         * Lets Android rebuild items from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public resultitem createFromParcel(Parcel in) {
                return new resultitem(in);
            }

            public resultitem[] newArray(int size) {
                return new resultitem[size];
            }
        };
    }

    /**
     * Parses an equation reply made of two sections, each prefixed with a 16-bit byte length. Any
     * bytes left unread in a section are skipped so the next read is aligned.
     */
    public static class EqResponseHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PriceBitReader in = new PriceBitReader(header.bytes, header.offset * 8);
            // This length counts bytes from just after this field, and it is used below to skip
            // parameters this code does not read.
            int length = in.readBits(16);
            int start = in.position;
            // Presence bits: bit 0 marks a 16-bit request id, bit 1 a 16-bit value that is read
            // and discarded, and bit 2 a UTF-8 key passed as the callback message.
            String parameterTypes = readBitString(in);
            // Stays -1 when the reply carries no id, which sends the dispatch to resultCallback.
            int requestId = -1;
            String fullKey = "";
            if (isBitSet(parameterTypes, 0)) {
                requestId = in.readBits(16);
            }
            if (isBitSet(parameterTypes, 1)) {
                in.readBits(16);
            }
            if (isBitSet(parameterTypes, 2)) {
                fullKey = in.readUtf8String();
            }
            // Counts bytes used since start, rounding down. For example, if the length is 8 and 6
            // bytes were consumed, 2 bytes are skipped so the next read lands on the second
            // section.
            int consume = length - ((in.position - start) / 8);
            if (consume > 0) {
                in.skipBits(consume * 8);
            }
            // Starts the second section, framed the same way with its own length and start
            // position.
            length = in.readBits(16);
            start = in.position;
            int messageType = in.readBits(8);
            resultCode = in.readBits(16);
            if (resultCode == eq_paser.noDataCode) {
                // Passes the shared list, which is empty unless earlier packets of this request
                // added items.
                dispatchResult(messageType, requestId, 0, resultCode, resultItems, fullKey);
                return;
            }
            // total goes to the callback as totalCount and can differ from resultCount, which is
            // the number of securities that follow in this packet.
            int total = in.readBits(16);
            resultCount = in.readBits(8);

            // Begin the batch reading the stock details
            beginBatch();
            for (int i = 0; i < resultCount; i++) {
                currentStock = parseStock(in);
                // Each security is followed by its main float value, then an 8-bit count of
                // label/value pairs.
                float value = in.readFloat();
                resultitem item = new resultitem(currentStock.getFullCode(), value);
                int totalNum = in.readBits(8);
                String s = "";
                // The first three labels are matched exactly, including the trailing space in two
                // of them, and the rest by substring. The first matching branch wins. Only volume
                // and change rate are stored in the item; the other labels only feed the log
                // string s.
                for (int j = 0; j < totalNum; j++) {
                    String EqType = in.readUtf8String();
                    float EqTypevalue = in.readFloat();
                    if (EqType.equals("成交量")) {
                        item.setVolume(EqTypevalue);
                    } else if (EqType.equals("漲跌幅(%) ")) {
                        item.setChangeRate(EqTypevalue);
                        s += "漲跌幅:" + EqTypevalue + ",";
                    } else if (EqType.equals("1日前漲跌幅(%) ")) {
                        item.setChangeRate(EqTypevalue);
                        s += "漲跌幅:" + EqTypevalue + ",";
                    } else if (EqType.contains("本益比") || EqType.contains("PE")) {
                        s += "本益比:" + EqTypevalue + ",";
                    } else if (EqType.contains("1日前本益比")) {
                        s += "1日前本益比:" + EqTypevalue + ",";
                    } else if (EqType.contains("RST_SLP")) {
                        s += "RST_SLP:" + EqTypevalue + ",";
                    } else if (EqType.contains("SPT_SLP")) {
                        s += "SPT_SLP:" + EqTypevalue + ",";
                    } else if (EqType.contains("VOLA_SPT")) {
                        s += "VOLA_SPT:" + EqTypevalue + ".";
                    }
                }
                // Logs the collected label values for each security. This has no effect on the
                // result.
                Log.e("Leo:" + currentStock.getFullCode(), s);
                resultItems.add(item);
            }
            // End the batch
            endBatch();

            // the top bit of this 16-bit field is the flag given to every result item
            int returnCount = in.readBits(16) >> 15;
            // Skips any unread bytes of the second section, as was done for the first.
            consume = length - ((in.position - start) / 8);
            if (consume > 0) {
                in.skipBits(consume * 8);
            }
            // Flags are set and the result dispatched only when header.limit is 0. Otherwise the
            // items stay in resultItems with flag 0 and no callback fires.
            if (header.limit == 0) {

                // A zero flag is not written, which leaves items at their default of 0.
                if (returnCount > 0) {
                    if (resultItems.size() > 0) {
                        for (resultitem p : resultItems) {
                            p.setFlag(returnCount);
                        }
                    }
                }
                // The callback gets the shared list itself, so the next request's clear() also
                // empties the list the callback was given.
                dispatchResult(messageType, requestId, total, resultCode, resultItems, fullKey);
            }
        }

        private static void beginBatch() {
            RealtimeQuoteCache.openStore();
        }

        private static void endBatch() {
            RealtimeQuoteCache.closeStore();
        }

        // read a single security's details
        private static CommodityRepository parseStock(BitReader in) {
            return RealtimeQuoteCache.readSecurity(in);
        }
    }

    /**
     * Encodes an equation request body, then writes the header with the body's byte size and a
     * sub-code chosen by edition, market, mode and direction.
     */
    private static class EqSingleFlagRequest implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(PacketData packet) {
            Integer[] indexes = (Integer[]) packet.args[0];
            int lenCode = (Integer) packet.args[1];
            String codes = (String) packet.args[2];
            int factor = (Integer) packet.args[3];
            int tactic = (Integer) packet.args[4];
            int mode = (Integer) packet.args[5];
            int direction = (Integer) packet.args[6];
            boolean mark = (Boolean) packet.args[7];
            // Starts at bit 40, so the first 5 bytes of packet.bytes are not written by the body
            // code.
            BitWriter out = new BitWriter(packet.bytes, 5 * 8);
            out.writeBits(16, 0x0003);
            out.writeBits(8, 0x80);
            out.writeBits(16, tactic);
            // This counts the bytes after this field: 1 count byte, 2 per index, then the flag,
            // factor, fixed byte, 2-byte code length and the codes. For example, 3 indexes and a
            // 10-character codes string give 6 + 6 + 10 = 22.
            out.writeBits(16, 6 + 2 * indexes.length + lenCode);
            out.writeBits(8, indexes.length);
            for (int i = 0; i < indexes.length; i++) {
                out.writeBits(16, indexes[i]);
            }

            // The flag byte is 0x08, plus 0x04 in extended mode and 0x80 when mark is set, giving
            // 0x08, 0x0C, 0x88 or 0x8C.
            if (Quadetec.useExtendedEquationFlag()) {
                if (mark) {
                    out.writeBits(8, 0x8C);
                } else {
                    out.writeBits(8, 0x0C);
                }
            } else if (mark) {
                out.writeBits(8, 0x88);
            } else {
                out.writeBits(8, 0x08);
            }
            out.writeBits(8, factor);
            // This writer sends 100 here, while EqSingleFlagZeroRequest sends 0 in the same place.
            out.writeBits(8, 100);
            out.writeBits(16, lenCode);
            out.writeFixedString(codes, lenCode);

            // Coin edition uses EqForCoin 1. Otherwise primary markets use 1 to 4, secondary 5 to
            // 8 and tertiary 9 to 12, where mode 0 picks the lower pair and direction 0 the even
            // code; for example, secondary with mode 1 and direction 0 gives 8. The size rounds
            // bits up to bytes, so 171 bits become 22 bytes, and if no branch matches no header is
            // written.
            if (Quadetec.isCoinEdition()) {
                PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForCoin, 1);
            } else if (Quadetec.isPrimaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 2);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 1);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 4);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 3);
                    }
                }
            } else if (Quadetec.isSecondaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 6);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 5);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 8);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 7);
                    }
                }
            } else if (Quadetec.isTertiaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 10);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 9);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 12);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 11);
                    }
                }
            }
        }
    }

    /**
     * Uses the same layout and sub-code table as EqSingleFlagRequest, except the byte after factor
     * is 0.
     */
    private static class EqSingleFlagZeroRequest implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(PacketData packet) {
            Integer[] indexes = (Integer[]) packet.args[0];
            int lenCode = (Integer) packet.args[1];
            String codes = (String) packet.args[2];
            int factor = (Integer) packet.args[3];
            int tactic = (Integer) packet.args[4];
            int mode = (Integer) packet.args[5];
            int direction = (Integer) packet.args[6];
            boolean mark = (Boolean) packet.args[7];
            BitWriter out = new BitWriter(packet.bytes, 5 * 8);
            out.writeBits(16, 0x0003);
            out.writeBits(8, 0x80);
            out.writeBits(16, tactic);
            out.writeBits(16, 6 + 2 * indexes.length + lenCode);
            out.writeBits(8, indexes.length);
            for (int i = 0; i < indexes.length; i++) {
                out.writeBits(16, indexes[i]);
            }

            if (Quadetec.useExtendedEquationFlag()) {
                if (mark) {
                    out.writeBits(8, 0x8C);
                } else {
                    out.writeBits(8, 0x0C);
                }
            } else if (mark) {
                out.writeBits(8, 0x88);
            } else {
                out.writeBits(8, 0x08);
            }

            out.writeBits(8, factor);
            // This fixed byte is 0 here, where the other two writers send 100.
            out.writeBits(8, 0);
            out.writeBits(16, lenCode);
            out.writeFixedString(codes, lenCode);

            if (Quadetec.isCoinEdition()) {
                PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForCoin, 1);
            } else if (Quadetec.isPrimaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 2);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 1);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 4);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 3);
                    }
                }
            } else if (Quadetec.isSecondaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 6);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 5);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 8);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 7);
                    }
                }
            } else if (Quadetec.isTertiaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 10);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 9);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 12);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 11);
                    }
                }
            }
        }
    }

    /**
     * Uses the same layout and sub-code table as EqSingleFlagRequest, except the flag byte carries
     * two flags.
     */
    private static class EqDualFlagRequest implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(PacketData packet) {
            Integer[] indexes = (Integer[]) packet.args[0];
            int lenCode = (Integer) packet.args[1];
            String codes = (String) packet.args[2];
            int factor = (Integer) packet.args[3];
            int tactic = (Integer) packet.args[4];
            int mode = (Integer) packet.args[5];
            int direction = (Integer) packet.args[6];
            boolean skipA = (Boolean) packet.args[7];
            boolean skipB = (Boolean) packet.args[8];
            BitWriter out = new BitWriter(packet.bytes, 5 * 8);
            out.writeBits(16, 0x0003);
            out.writeBits(8, 0x80);
            out.writeBits(16, tactic);
            out.writeBits(16, 6 + 2 * indexes.length + lenCode);
            out.writeBits(8, indexes.length);
            for (int i = 0; i < indexes.length; i++) {
                out.writeBits(16, indexes[i]);
            }

            // skipA adds 0x80 and skipB adds 0x10 to the base of 0x08, or 0x0C in extended mode;
            // for example, extended mode with only skipB gives 0x1C. The four branches cover every
            // combination, so a flag byte is always written.
            if (Quadetec.useExtendedEquationFlag()) {
                if (skipA && skipB) {
                    out.writeBits(8, 0x9C);
                } else if (skipA && !skipB) {
                    out.writeBits(8, 0x8C);
                } else if (!skipA && skipB) {
                    out.writeBits(8, 0x1C);
                } else if (!skipA && !skipB) {
                    out.writeBits(8, 0x0C);
                }
            } else if (skipA && skipB) {
                out.writeBits(8, 0x98);
            } else if (skipA && !skipB) {
                out.writeBits(8, 0x88);
            } else if (!skipA && skipB) {
                out.writeBits(8, 0x18);
            } else if (!skipA && !skipB) {
                out.writeBits(8, 0x08);
            }

            out.writeBits(8, factor);
            // Same fixed value of 100 as in EqSingleFlagRequest.
            out.writeBits(8, 100);
            out.writeBits(16, lenCode);
            out.writeFixedString(codes, lenCode);

            // Picks the sub-code from the same table as EqSingleFlagRequest.
            if (Quadetec.isCoinEdition()) {
                PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForCoin, 1);
            } else if (Quadetec.isPrimaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 2);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 1);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 4);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 3);
                    }
                }
            } else if (Quadetec.isSecondaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 6);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 5);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 8);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 7);
                    }
                }
            } else if (Quadetec.isTertiaryMarket()) {
                if (mode == 0) {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 10);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 9);
                    }
                } else {
                    if (direction == 0) {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 12);
                    } else {
                        PacketSender.writeHeader(out.data, (out.position + 7) / 8, MessageType.EqForMonth, 11);
                    }
                }
            }
        }
    }
}
