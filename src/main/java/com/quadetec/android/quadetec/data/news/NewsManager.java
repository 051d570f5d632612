/*
 * Builds bit-packed news requests and decodes the bit-packed replies, keeping the results in
 * static state shared across the app. The static block registers NewsPacketHandler for
 * MessageType.News code 5 when the class first loads, and subscribeNews adds InitialNewsHandler
 * for MessageType.RT code 22. NewsResponseRelay writes the instance's query into an outgoing
 * packet under the same News code 5. A reply is accepted only when its serial number equals
 * requestId. It then either feeds an index list into the current portfolio entry or appends
 * decoded entries to newsItems through parseNews. The listener set with setListener hears each
 * outcome, and NewsQuery.write sets currentDate, which parseNews filters by.
 */
package com.quadetec.android.quadetec.data.news;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry.Callback;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.client.PacketSender.PacketWriter;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 標記採用單例設計模式只能建立一份同功能的類別
public class NewsManager
{

    /**
     * Callbacks invoked when a news response has been handled.
     */
    public static interface NewsListener
    {
        /**
         * Called after a title reply is parsed, only when the packet's limit field is 0 and a
         * listener is set.
         */
        void onNewsReady();

        /**
         * Called when an interval timestamp reply holds no items, and after an interval index list
         * has been applied.
         */
        void onNewsCleared();
    }

    private static NewsListener listener;
    public enum NewsDateType
    {
        TODAY, INTERVAL;

        /**
         * The wire code is the ordinal, so reordering or inserting constants changes what is sent
         * and how replies are read.
         */
        int getCode()
        {
            return this.ordinal();
        }

        void write(BitWriter bits)
        {
            bits.writeBits(8, this.getCode());
        }

        static NewsDateType read(BitReader bits)
        {
            // Any code other than 0 or 1 gives null.
            int ordinal = bits.readBits(8);
            switch (ordinal)
            {
                case 0:
                    return TODAY;
                case 1:
                    return INTERVAL;
                default:
                    return null;
            }
        }
    }

    public enum NewsRequestType
    {
        TIMESTAMP, TITLE;

        /**
         * Uses the same ordinal coding: TIMESTAMP is 0 and TITLE is 1.
         */
        int getCode()
        {
            return this.ordinal();
        }

        void write(BitWriter bits)
        {
            bits.writeBits(8, this.getCode());
        }

        static NewsRequestType read(BitReader bits)
        {
            int ordinal = bits.readBits(8);
            switch (ordinal)
            {
                case 0:
                    return TIMESTAMP;
                case 1:
                    return TITLE;
                default:
                    return null;
            }
        }
    }

    public static class NewsQuery
    {
        int serialNo;
        NewsRequestType type;
        NewsDateType dateType;
        int startDay;
        int sectorCode;
        int count;
        int fromIndex;
        int toIndex;

        /**
         * Layout: a 32-bit serialNo, an 8-bit type and an 8-bit date type, then three 16-bit
         * fields for TODAY or two for INTERVAL. A TODAY query therefore takes 96 bits and an
         * INTERVAL query 80. type and dateType must be set, or the equals calls throw
         * NullPointerException.
         */
        void write(BitWriter bits)
        {
            bits.writeBits(32, serialNo);
            type.write(bits);
            if (type.equals(NewsRequestType.TIMESTAMP))
            {
                dateType.write(bits);
                if (dateType.equals(NewsDateType.TODAY))
                {
                    bits.writeBits(16, startDay);
                    bits.writeBits(16, sectorCode);
                    bits.writeBits(16, count);
                }
                else
                {
                    bits.writeBits(16, fromIndex);
                    bits.writeBits(16, toIndex);
                }
            }
            else
            {
                // Writes the same fields as the TIMESTAMP branch; the only difference is that
                // INTERVAL queries also set currentDate.
                dateType.write(bits);
                if (dateType.equals(NewsDateType.TODAY))
                {
                    bits.writeBits(16, startDay);
                    bits.writeBits(16, sectorCode);
                    bits.writeBits(16, count);
                }
                else
                {
                    bits.writeBits(16, fromIndex);
                    bits.writeBits(16, toIndex);
                    String timeString = PriceFormatter.formatDateString(fromIndex);
                    // Takes the text between the first and last '/' of the formatted fromIndex as
                    // an integer, e.g. 7 for a result shaped x/07/y. parseNews keeps only entries
                    // whose dateKey has the same middle part.
                    currentDate = Integer.valueOf(timeString.substring(
                            timeString.indexOf("/") + 1, timeString.lastIndexOf("/")));
                }
            }
        }

    }

    public static class NewsEntry
    {

        /**
         * Private, so entries are created only inside NewsManager; parseNews passes the decoded
         * body as text.
         */
        private NewsEntry(int id, int dateKey, int sectorId, String text)
        {
            this.id = id;
            this.dateKey = dateKey;
            this.sectorId = sectorId;
            this.text = text;
        }

        int id;
        int dateKey;
        int sectorId;
        String text;
        String title;

        public void setTitle(String title)
        {
            this.title = title;
        }

        public int getId()
        {
            return id;
        }
    }

    /**
     * Static initializers run in textual order, so the ArrayList built when instance is created
     * below replaces this empty immutable list. Moving this declaration after instance would leave
     * a list that rejects add.
     */
    private static List<NewsEntry> newsItems = Collections.emptyList();

    public static List<NewsEntry> getNewsItems()
    {
        // Returns the live list, so later parses change what callers already hold.
        return newsItems;
    }

    class NewsResponseRelay implements PacketWriter
    {

        @Override
        public void fillPacket(PacketData pc)
        {
            // Handed to BitWriter together with pc.bytes; query.write starts writing from there.
            int packetSize = 40;
            BitWriter writer = new BitWriter(pc.bytes, packetSize);
            query.write(writer);
            // (position + 7) / 8 rounds a bit position up to whole bytes, so 137 bits become 18
            // bytes.
            PacketSender.writeHeader(writer.data,
                    (writer.position + 7) / 8,
                    MessageType.News, 5);
        }

    }

    private static class NewsPacketHandler implements Callback
    {

        @Override
        public void onResult(PacketHeader ph)
        {
            int offset = ph.offset * 8;
            BitReader bits = new BitReader(ph.bytes, offset);
            int serialNo = bits.readBits(32);
            // Replies carrying any other serial number are ignored.
            if (serialNo != requestId)
                return;
            NewsRequestType type = NewsRequestType.read(bits);
            // A null type or date type from an unknown code makes these equals calls throw.
            if (type.equals(NewsRequestType.TIMESTAMP))
            {
                NewsDateType dateType = NewsDateType.read(bits);
                if (dateType.equals(NewsDateType.TODAY))
                {
                    // A TODAY timestamp reply is read through and discarded: a 16-bit field, an
                    // 8-bit count, then that many 16-bit values.
                    bits.readBits(16);
                    int count = bits.readBits(8);
                    if (count == 0)
                        return;
                    for (int i = 0; i < count; i++)
                        bits.readBits(16);
                }
                else
                {
                    List<Integer> items = new ArrayList<Integer>();
                    bits.readBits(16);
                    bits.readBits(16);
                    int count = bits.readBits(8);
                    if (count == 0)
                    {

                        if (listener != null)
                            listener.onNewsCleared();
                        return;
                    }
                    for (int i = 0; i < count; i++)
                    {
                        int id = bits.readBits(16);
                        // Each item is a 16-bit id followed by an 8-bit field, which is skipped.
                        bits.readBits(8);
                        items.add(Integer.valueOf(id));
                    }
                    // The ids are applied to currentQuote and the portfolio rebuilt only when
                    // ph.limit is 0 and a listener is set. currentQuote must be non-null at that
                    // point.
                    if (ph.limit == 0 && listener != null)
                    {
                        currentQuote.realtime.setIndexList(items);
                        PortfolioManager.buildCurrentPortfolio(true);
                        listener.onNewsCleared();

                    }

                }
            }
            else
            {
                NewsDateType dateType = NewsDateType.read(bits);
                if (dateType.equals(NewsDateType.TODAY))
                {
                    // Title replies carry one 16-bit field before the entries for TODAY and two
                    // for INTERVAL; both are skipped to reach the count parseNews reads.
                    bits.readBits(16);
                    parseNews(bits, dateType);
                }
                else
                {
                    bits.readBits(16);
                    bits.readBits(16);
                    parseNews(bits, dateType);
                }
                if (ph.limit == 0 && listener != null)
                    listener.onNewsReady();
            }
        }

    }

    private static void parseNews(BitReader bits, NewsDateType timeType)
    {
        // Reply layout: an 8-bit entry count, then for each entry a 32-bit id, 16-bit dateKey,
        // 11-bit sector, 5 padding bits, a 16-bit byte length and that many bytes.
        int count = bits.readBits(8);
        String title = "";
        if (count == 0)
            return;
        for (int i = 0; i < count; i++)
        {
            int id = bits.readBits(32);
            int dateKey = bits.readBits(16);
            int sectorId = bits.readBits(11);
            bits.skipBits(5);
            int contentLength = bits.readBits(16);
            byte[] textBytes = new byte[contentLength];
            // All the bytes are read before any filtering, so a skipped entry still leaves the
            // reader at the start of the next entry.
            for (int k = 0; k < contentLength; k++)
            {
                textBytes[k] = (byte) bits.readBits(8);
            }
            try
            {
                String engString = "text/plain";
                String itString = "utf-8";
                String perString = "quoted-printable";
                title = new String(textBytes, "UTF-8");
                // entries without a plain-text UTF-8 quoted-printable body are skipped
                if (title.indexOf(engString) < 0 || title.indexOf(itString) < 0
                        || title.indexOf(perString) < 0 || title.indexOf("\r\n\r\n") < 0)
                    continue;
                // Keeps only what follows the first blank line: "header\r\n\r\nbody" becomes
                // "body".
                title = title.substring(title.indexOf("\r\n\r\n") + 4);
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // TODAY entries are decoded and then dropped. Other entries are kept only when the
            // middle part of their formatted dateKey equals currentDate, which stays -1 until
            // NewsQuery.write sets it.
            if (timeType != NewsDateType.TODAY)
            {
                String time = PriceFormatter.formatDateString(dateKey);
                if (Integer
                        .valueOf(time.substring(time.indexOf("/") + 1, time.lastIndexOf("/"))) == currentDate)
                {
                    newsItems.add(new NewsEntry(id, dateKey, sectorId, title));
                }
            }
        }

    }

    private static class InitialNewsHandler implements Callback
    {
        @Override
        public void onResult(PacketHeader ph)
        {
            int offset = ph.offset * 8;
            BitReader bits = new BitReader(ph.bytes, offset);
            // Reads a 32-bit value and skips two 16-bit fields; the value is then compared with
            // the default item's portfolio index.
            int dateOfUpdate = bits.readBits(32);
            bits.readBits(16);
            bits.readBits(16);
            // Refreshes the cached news of the default item only when isCurrentDate accepts the
            // value.
            if (isCurrentDate(dateOfUpdate))
                NewsCache.refreshCommodity(
                        PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem()),
                        PortfolioManager.getDefaultItem());
        }
    }

    /**
     * The serial number a reply must carry to be handled.
     */
    private static int requestId;
    /**
     * Read by NewsResponseRelay.fillPacket, so it must be set before a packet is sent.
     */
    private NewsQuery query = null;
    private static int currentDate = -1;
    /**
     * Eager singleton; getInstance always returns this object.
     */
    static final NewsManager instance = new NewsManager();

    public static NewsManager getInstance()
    {
        return instance;
    }

    private NewsManager()
    {
        newsItems = new ArrayList<NewsEntry>();
    }

    /**
     * The entry whose realtime index list interval timestamp replies replace, and whose key
     * NewsQuoteListener matches quotes against.
     */
    static PortfolioEntry currentQuote;
    static
    {
        // Runs once when the class is first loaded, so replies are handled even before getInstance
        // is called.
        CallbackRegistry.register(MessageType.News, 5, new NewsPacketHandler());
        requestId = 0;
    }

    public static void subscribeNews()
    {
        // The initial-news handler is registered only when this method is called.
        CallbackRegistry.register(MessageType.RT, 22, new InitialNewsHandler());
    }

    public void clearListener()
    {
        listener = null;
        // Besides dropping the listener, clears the selected subscription in RealtimeQuoteCache.
        RealtimeQuoteCache.clearSelectedSubscription();
    }

    private static boolean isCurrentDate(int date)
    {
        // Returns true only when the default item is cached in CommodityRepository, is a Stock,
        // and has a registered entry in cacheBySymbol whose portfolio index equals date. Every
        // other case returns false.
        boolean found = CommodityRepository.cache.hasCommodity(PortfolioManager.getDefaultItem());
        if (found)
        {
            if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SecurityType.Stock
                    && PortfolioManager.getDefaultItem() != ""
                    && PortfolioManager.getDefaultItem() != null
                    && PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem()) != null
                    && PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem())
                            .isRegistered())
            {
                if (PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem())
                        .getPortfolioIndex() == date)
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
        return false;
    }

    /**
     * Sets the listener notified when news responses have been handled.
     * 
     * @param newsListener
     */
    public static void setListener(NewsListener newsListener)
    {
        listener = newsListener;
    }
}
