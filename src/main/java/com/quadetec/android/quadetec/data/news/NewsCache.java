/*
 * Keeps a local database of news headlines and bodies in step with a news server, and hands loaded
 * rows to registered listeners. The static initializer builds the shared lists and wires five
 * packet handlers into CallbackRegistry. The request writers (SectorRequest, NewsRequest) are sent
 * through PacketSender, and the replies are parsed bit by bit into the "news", "commodityNews" and
 * "newsSN" tables. Once a reply packet has limit 0, loadItems or loadItem reads the tables back
 * into row objects and fires the listeners. Most state is static and shared by all handlers,
 * notably the current commodity and date, the partial body buffer and the row lists.
 */
package com.quadetec.android.quadetec.data.news;

import android.content.ContentValues;
import android.database.Cursor;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewsCache {

    public interface NewsListener {
        void onNewsLoaded(List<SectorNewsRow> list, String sectorId);
    }
    private static NewsListener newsListener;
    public interface CommodityListener {
        void onCommodityNewsLoaded(List<NewsRow> list, String commodityId);
    }
    private static CommodityListener commodityListener;
    public interface RefreshListener {
        void onRefresh();
    }
    private static RefreshListener refreshListener;
    public interface ItemListener {
        void onItemLoaded(int serialNo, Object item);
    }
    private static ItemListener itemListener;
    public interface ReadListener {
        void onRead(NewsManager.NewsEntry entry);
    }
    private static ReadListener readListener;
    /**
     * Set by loadCommodityNews; rtListener reads it to re-request news for the same commodity, and
     * NewsBodyHandler uses it to reload the updated commodity row.
     */
    private static String currentCommodityId = "";
    /**
     * Packed date of the last loadCommodityNews call; 0 until then, and rtListener sends nothing
     * while it is 0.
     */
    private static int currentDate = 0;
    /**
     * Collects body bytes across the packets of one multi-packet NewsBodyHandler reply; set back
     * to null once the final packet has been assembled.
     */
    static List<Byte> bodyBytes;
    private static NewsDatabase database;
    static NewsManager store;

    private String title = "";

    private int category;
    private int date;
    private boolean read;
    /**
     * One entry per news-market sector, kept in ascending order of the id held in date by
     * reloadEntries.
     */
    public static List<NewsCache> newsSectors = null;
    /**
     * Rows are appended by loadItems and never cleared there, so its 150-row cap counts rows
     * already in the list.
     */
    public static List<SectorNewsRow> newsItems = null;
    public static List<NewsRow> commodityItems = null;
    private static List<NewsRow> commodityResults = null;
    private static int pendingCount = 0;
    /**
     * Highest date seen in any NewsSequenceHandler reply; it only grows.
     */
    private static int latestSequence = 0;
    private static int lastSerialNo = 0;
    /**
     * Set true when a non-empty news reply arrives and false when a load starts or an empty list
     * reply comes back.
     */
    public static boolean loadingNews = false;
    /**
     * Rebuilds newsSectors from every sector whose market is News. It locks Sector.sectors first
     * and newsSectors second, so any other code taking both locks must use the same order to avoid
     * deadlock.
     */
    public static void reloadEntries() {
        synchronized (Sector.sectors) {

            synchronized (newsSectors)
            {
                newsSectors.clear();
                for (Sector sec : Sector.sectors.values()) {
                    if (sec.getMarket() == SystemUtils.SecurityType.News) {
                        NewsCache entry = new NewsCache(sec.getId(), sec.getParentId(), sec.getName(), sec.getVisible());
                        // Insertion sort on getDate: the scan stops at the first entry with a
                        // larger value, so equal values keep arrival order. Example: existing
                        // 3,5,5 and new 5 gives index 3; new 4 gives index 1.
                        int insertAt = 0;
                        for (NewsCache existing : newsSectors) {
                            if (entry.getDate() < existing.getDate()) {
                                break;
                            }
                            ++insertAt;
                        }
                        newsSectors.add(insertAt, entry);
                    }
                }
            }

        }
    }

    static {
        // The lists must exist before reloadEntries runs, because it synchronizes on newsSectors
        // and would fail on null.
        newsSectors = new ArrayList<NewsCache>();
        newsItems = new ArrayList<SectorNewsRow>();
        commodityItems = new ArrayList<NewsRow>();
        commodityResults = new ArrayList<NewsRow>();
        reloadEntries();
        // Message subtypes 1 to 4 of News match the sequence, list, body and commodity replies; RT
        // subtype 9 carries single pushed headlines.
        CallbackRegistry.register(SystemUtils.MessageType.News, 1, new NewsSequenceHandler());
        CallbackRegistry.register(SystemUtils.MessageType.News, 2, new NewsListHandler());
        CallbackRegistry.register(SystemUtils.MessageType.News, 3, new NewsBodyHandler());
        CallbackRegistry.register(SystemUtils.MessageType.News, 4, new CommodityNewsHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 9, new NewsPushHandler());
    }

    /**
     * Created lazily on first use from the application context; no locking, so the first calls are
     * expected on one thread.
     */
    public static NewsDatabase getDatabase() {
        if (database == null) {
            database = new NewsDatabase(Quadetec.getAppContext());
        }
        return database;
    }

    /**
     * The sector id goes into date and the parent id into category; getDate and getCategory
     * therefore return those ids. Each construction also reassigns the shared static store.
     */
    public NewsCache(int sectorId, int parentId, String name, boolean visible) {
        this.setDate(sectorId);
        this.setCategory(parentId);
        this.setTitle(name);
        this.setRead(visible);
        store = NewsManager.getInstance();
    }

    public void setCategory(int parentId) {
        this.category = parentId;
    }

    public int getCategory() {
        return this.category;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public void setDate(int sectorId) {
        this.date = sectorId;
    }

    public int getDate() {
        return this.date;
    }

    public void setRead(boolean visible) {
        this.read = visible;
    }

    /**
     * Only sends when the Taiwan news flag is set; otherwise nothing is requested.
     */
    public static void requestSectorList() {
        if (Quadetec.isNewsForTaiwan()) {
            PacketSender.sendPacketDefault(new SectorRequest(), null);
        }
    }

    static class SectorRequest implements PacketSender.PacketWriter {
        SectorRequest() {
        }

        @Override
        public void fillPacket(SystemUtils.PacketData packet) {
            byte[] bytes = packet.bytes;
            int count = 0;
            // Two passes over newsSectors: the first sizes the array, the second fills it with the
            // ids of entries whose category is 0.
            for (int i = 0; i < newsSectors.size(); ++i) {
                if (newsSectors.get(i).getCategory() == 0)
                    count++;
            }

            int[] sectorIds = new int[count];
            int j = 0;
            for (int i = 0; i < newsSectors.size(); ++i) {
                if (newsSectors.get(i).getCategory() == 0) {
                    sectorIds[j++] = newsSectors.get(i).getDate();
                }
            }

            // The count sits in byte 5 as an 8-bit field, followed by one 16-bit id per sector
            // from byte 6. With 3 top-level sectors the ids fill bytes 6 to 11 and the length
            // passed to writeHeader is 12.
            SystemUtils.BitUtils.writeBits(bytes, 40, 8, j);

            // sector ids start at byte 6, two bytes each
            int n = 6;
            for (int i = 0; i < j; ++i) {
                SystemUtils.BitUtils.writeBits(bytes, n * 8, 16, sectorIds[i]);
                n += 2;
            }

            PacketSender.writeHeader(bytes, n, SystemUtils.MessageType.News, 1);
        }
    }

    /**
     * Wraps the single entry in an array and asks for news from today's packed date.
     */
    public static void fetchCommodityNews(PortfolioEntry entry, String commodityId) {
        loadCommodityNews(new PortfolioEntry[] { entry }, commodityId, getToday());
    }

    public static int getToday() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 before packing.
        return SystemUtils.packDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public static void refreshCommodity(PortfolioEntry entry, String commodityId) {
        if (!entry.isRegistered()) {
            return;
        }
    }

    /**
     * Shows stored rows first, then subscribes to quotes and asks the server for fresh news.
     * Returns early, without changing current state, when the commodity is not in
     * PortfolioManager.cacheBySymbol. entries must hold at least one element.
     */
    public static void loadCommodityNews(PortfolioEntry[] entries, String commodityId, int date) {

        loadingNews = false;

        if (!PortfolioManager.cacheBySymbol.containsKey(commodityId)) {
            return;
        }
        currentCommodityId = commodityId;
        currentDate = date;
        Cursor sNewsCursor = getDatabase().queryByCommodity("commodityNews", currentCommodityId);
        // Only loads from the table when it already holds at least one row for this commodity, so
        // an empty cache fires no commodity listener here.
        if (sNewsCursor.moveToFirst()) {
            loadItems("commodityNews", currentCommodityId, 0, -1);
        }

        sNewsCursor.close();
        // Quotes for entries[0] go to rtListener, which re-sends NewsRequest for the current
        // commodity and date.
        RealtimeQuoteCache.setSelectedSubscription(entries[0], rtListener);
        PortfolioEntry sEntry = PortfolioManager.cacheBySymbol.get(commodityId);
        // When offline, listeners only get a refresh and no request is sent; the cached rows
        // loaded above are all they see.
        if (!Client.isLoggedIn()) {
            notifyRefresh();
            return;
        }

        // args carry the commodity id and the Integer date read back in NewsRequest.fillPacket.
        PacketSender.sendPacketDefault(new NewsRequest(), new Object[] { commodityId, date });

    }

    /**
     * Payload layout: 32-bit portfolio index in bytes 5 to 8, 16-bit start date in bytes 9 and 10,
     * today's 16-bit date in bytes 11 and 12, then one byte each holding 30 and 1; total length
     * 15.
     */
    static class NewsRequest implements PacketSender.PacketWriter {
        NewsRequest()
        {
        }

        @Override
        public void fillPacket(SystemUtils.PacketData packet)
        {
            byte[] bytes = packet.bytes;
            String commodityID = (String)packet.args[0];
            // The id must still be in cacheBySymbol when the packet is filled, or this lookup
            // yields null.
            int commodityIndex = PortfolioManager.cacheBySymbol.get(commodityID).getPortfolioIndex();
            int date = ((Integer)packet.args[1]).intValue();
            int today = NewsCache.getToday();
            SystemUtils.BitUtils.writeBits(bytes, 40, 32, commodityIndex);
            SystemUtils.BitUtils.writeBits(bytes, 72, 16, date);
            SystemUtils.BitUtils.writeBits(bytes, 88, 16, today);
            SystemUtils.BitUtils.writeBits(bytes, 104, 8, 30);
            SystemUtils.BitUtils.writeBits(bytes, 112, 8, 1);
            PacketSender.writeHeader(bytes, 15, SystemUtils.MessageType.News, 4);
        }
    }

    private static void notifyNewsListener(List<SectorNewsRow> sectorNewsList, String sectorId) {
        if (newsListener != null) {
            newsListener.onNewsLoaded(sectorNewsList, sectorId);
        }
    }

    private static void notifyCommodityListener(List<NewsRow> commodityNewsList, String commodityId) {
        if (commodityListener != null) {
            commodityListener.onCommodityNewsLoaded(commodityNewsList, commodityId);
        }
    }

    public static void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    private static void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private static void notifyItemLoaded(int id, Object item) {
        if (itemListener != null) {
            itemListener.onItemLoaded(id, item);
        }
    }

    private static void notifyReadListener(NewsManager.NewsEntry readNews) {
        if (readListener != null) {
            readListener.onRead(readNews);
        }
    }

    // Returns true when the item is already stored; an existing item flagged for removal is deleted and false is returned.
    private static boolean checkAndUpdateExisting(String source, String sourceStr, int snId, int isHistorical, int mappingFlag, int day, int dayTime, String title) {
        boolean result = false;
        Cursor cursor = null;
        // 1440 minutes (24*60) is stored as -1, so the lookup must use the same form the insert
        // paths write.
        if (dayTime == 24*60) {
            dayTime = -1;
        }

        if (isHistorical == 1) {
            cursor = getDatabase().queryItem(source, sourceStr, title, day, dayTime, isHistorical);
            // On a match the loop breaks with the cursor on that row, which the "news" delete
            // below reads its serial number from.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getInt(0) == snId) {
                    result = true;
                    break;
                }
            }
        }
        else if (isHistorical == 0) {
            Cursor mappingCursor = getDatabase().queryWhere(source, "serialNO = " + snId);
            boolean found = false;
            for (mappingCursor.moveToFirst(); !mappingCursor.isAfterLast(); mappingCursor.moveToNext()) {
                if (mappingCursor.getInt(0) == snId) {
                    found = true;
                    break;
                }
            }
            result = found;

            if (found) {
                String oldMappings = mappingCursor.getString(8);
                // A substring check: sourceStr already appearing anywhere in the stored string
                // counts as mapped.
                if (oldMappings.contains(sourceStr)) {
                    cursor = getDatabase().queryBySector(source, sourceStr, isHistorical);
                }
                else {
                    String newMappings = oldMappings + "&" + sourceStr;
                    String newSetCond = "commodityID = \"" + newMappings + "\"";
                    String newwhereCond = "serialNO = " + snId;
                    getDatabase().execUpdate(source, newSetCond, newwhereCond);
                    cursor = getDatabase().queryBySector(source, sourceStr, isHistorical);
                }
            }
            else {
                cursor = getDatabase().queryBySector(source, sourceStr, isHistorical);
            }
            mappingCursor.close();
        }

        String whereCond = null;
        if (result && mappingFlag == 1) {
            if (source.equals("news")) {
                whereCond = " ( serialNO=" + cursor.getInt(0) + " )";
            }
            else if (source.equals("commodityNews")) {
                whereCond = " ( serialNO=" + snId + " ) ";
            }

            cursor.close();
            getDatabase().delete(source, whereCond);
            result = false;
        } else {
            cursor.close();
        }

        return result;
    }

    /**
     * Handles a sector headline list: day, sector id and item count, then per item 80 bits of
     * fields followed by byteCnt title bytes. Headlines are stored into "news", skipping ones
     * already present.
     */
    static class NewsListHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {

            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int day = reader.readBits(16);
            int sectorId = reader.readBits(16);
            int subItemCnt = reader.readBits(16);
            // An empty list still triggers a reload from the table on the final packet, so
            // listeners receive the stored rows.
            if (subItemCnt == 0) {
                loadingNews = false;
                if (header.limit == 0) {
                    loadItems("news", Integer.valueOf(sectorId).toString(), 1, -1);
                }
                return;
            }
            loadingNews = true;
            String body;
            body = "";
            for (int i = 0; i < subItemCnt; ++i) {
                int innerSectorId = reader.readBits(16);
                int snId = reader.readBits(32);
                // Time of day in minutes, 11 bits wide (0 to 2047); 1440 is the value turned into
                // -1 below.
                int dayTime = reader.readBits(11);
                int mappingFlag = reader.readBits(2);
                reader.readBits(1);
                reader.readBits(2);
                int byteCnt = reader.readBits(16);
                byte[] byteArr = new byte[byteCnt];
                // All title bytes are consumed before any skip, so the reader stays aligned for
                // the next item even when this one is dropped.
                for (int j = 0; j < byteCnt; ++j) {
                    byteArr[j] = (byte) reader.readBits(8);
                }

                try {
                    body = new String(byteArr, "UTF-8");
                    // only plain-text MIME items are kept; the title follows the header block
                    if (body.indexOf("text/plain") < 0 || body.indexOf("utf-8") < 0 || body.indexOf("quoted-printable") < 0 || body.indexOf("\r\n\r\n") < 0) {
                        continue;
                    }
                    body = body.substring(body.indexOf("\r\n\r\n") + 4);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!checkAndUpdateExisting("news", Integer.valueOf(sectorId).toString(), snId ,1, mappingFlag, day, dayTime, body)) {
                    ContentValues cv = new ContentValues();
                    cv.put("serialNO", snId);
                    cv.put("date", day);
                    if (dayTime == 24*60) {
                        dayTime = -1;
                    }
                    cv.put("time", dayTime);
                    cv.put("sectorID", sectorId);
                    cv.put("sn", innerSectorId);
                    cv.put("title", body);
                    cv.put("hadRead", 0);

                    getDatabase().insert("news", cv);
                }
            }

            // Only a packet with limit 0 reloads the sector's rows and notifies listeners.
            if (header.limit == 0) {
                loadItems("news", Integer.valueOf(sectorId).toString(), 1, -1);
            }

        }
    }

    /**
     * Handles a single pushed headline. Its field order differs from the list reply: serial number
     * first, then day, time, flags, sector id, inner id and byte count.
     */
    static class NewsPushHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {

            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            loadingNews = true;
            int snId, day, dayTime, mappingFlag, sectorId, innerSectorId, byteCnt;
            snId = reader.readBits(32);
            day = reader.readBits(16);
            dayTime = reader.readBits(11);
            mappingFlag = reader.readBits(2);
            reader.readBits(1);
            reader.readBits(2);
            sectorId = reader.readBits(16);
            innerSectorId = reader.readBits(16);
            byteCnt = reader.readBits(16);
            byte[] byteArr = new byte[byteCnt];
            for (int i = 0; i < byteCnt; ++i) {
                byteArr[i] = (byte) reader.readBits(8);
            }
            String body = "";
            try {
                body = new String(byteArr, "UTF-8");
                // Unlike the list handlers, items are kept even without the markers, and the
                // header is cut when any marker occurs after position 0.
                if (body.indexOf("text/plain") > 0 || body.indexOf("utf-8") > 0 || body.indexOf("quoted-printable") > 0 || body.indexOf("\r\n\r\n") > 0) {
                    body = body.substring(body.indexOf("\r\n\r\n") + 4);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ArrayList<NewsManager.NewsEntry> sectorArrayList = new ArrayList<NewsManager.NewsEntry>();
            if (!checkAndUpdateExisting("news", Integer.valueOf(sectorId).toString(), snId ,1, mappingFlag, day, dayTime, body)) {
                ContentValues cv = new ContentValues();
                cv.put("serialNO", snId);
                cv.put("date", day);
                // Time is stored as received here, with no 1440-to-minus-one conversion.
                cv.put("time", dayTime);
                cv.put("sectorID", sectorId);
                cv.put("sn", innerSectorId);
                cv.put("title", body);
                cv.put("hadRead", 0);

                getDatabase().insert("news", cv);
            }


            if (header.limit == 0) {
                loadItems("news", Integer.valueOf(sectorId).toString(), 1, -1);
            }
        }
    }

    /**
     * Each quote for the commodity last passed to loadCommodityNews re-requests its news from
     * currentDate; quotes for other entries are ignored.
     */
    private static final RealtimeQuoteCache.QuoteListener rtListener = new RealtimeQuoteCache.QuoteListener() {

        @Override
        public void onQuote(PortfolioEntry entry) {
            String commodityID = currentCommodityId;
            if (commodityID != null) {
                if (commodityID.equals(entry.getKey())) {
                    int currentDate = NewsCache.currentDate;
                    if (currentDate != 0) {
                        PacketSender.sendPacketDefault(new NewsRequest(), new Object[] { entry.getKey(), currentDate });
                    }
                }
            }
        }
    };

    /**
     * Handles a commodity news reply. The commodity is identified by header.mode, not by the
     * payload; an index unknown to RealtimeQuoteCache drops the whole packet.
     */
    static class CommodityNewsHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {

            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int groupItemCnt = reader.readBits(8);
            int nCommIndex = header.mode;
            PortfolioEntry sEntry = RealtimeQuoteCache.findById(nCommIndex);
            if (sEntry == null) {
                return;
            }
            String commodityID = sEntry.getKey();
            String body = "";
            // Same per-item layout as the push handler, but rows are stored in "commodityNews" and
            // matched by serial number only (isHistorical 0).
            for (int i = 0; i < groupItemCnt; ++i) {
                int date, time, mappingFlag, sectorId, innerSectorId, byteCnt;
                int snId = reader.readBits(32);
                date = reader.readBits(16);
                time = reader.readBits(11);
                mappingFlag = reader.readBits(2);
                reader.readBits(1);
                reader.readBits(2);
                sectorId = reader.readBits(16);
                innerSectorId = reader.readBits(16);
                byteCnt = reader.readBits(16);
                byte[] byteArr = new byte[byteCnt];
                for (int j = 0; j < byteCnt; ++j) {
                    byteArr[j] = (byte) reader.readBits(8);
                }
                try {
                    body = new String(byteArr, "UTF-8");

                    if (body.indexOf("text/plain") < 0 || body.indexOf("utf-8") < 0 || body.indexOf("quoted-printable") < 0 || body.indexOf("\r\n\r\n") < 0) {
                        continue;
                    }
                    body = body.substring(body.indexOf("\r\n\r\n") + 4);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (!checkAndUpdateExisting("commodityNews", commodityID, snId ,0, mappingFlag, date, time, body)) {
                    ContentValues cv = new ContentValues();
                    cv.put("commodityID", commodityID);
                    cv.put("sn", innerSectorId);
                    cv.put("date", date);
                    if (time == 24*60) {
                        time = -1;
                    }
                    cv.put("time", time);
                    cv.put("sectorID", sectorId);
                    cv.put("serialNO", snId);
                    cv.put("title", body);
                    cv.put("hadRead", 0);

                    getDatabase().insert("commodityNews", cv);
                }

            }

            // A trailing byte of 1 is followed by a 16-bit offset count, which is read to advance
            // the reader.
            int usedByte = reader.readBits(8);
            if (usedByte == 1) {
                int offsetCnt = reader.readBits(16);
            }

            // Only the final packet marks news as loading and reloads the commodity's rows for the
            // listeners.
            if (header.limit == 0) {
                loadingNews = true;
                loadItems("commodityNews", commodityID, 0, -1);
            }
        }
    }

    /**
     * Finds the row whose first column equals id and reports it to the item listener. If no row
     * matches, the listener receives an empty string instead of a row object; for any other table
     * name no listener is called.
     */
    protected static void loadItem(String table, String param, int dayTimeParam, int id) {
        Object item = "";
        Cursor sNewsCursor = getDatabase().queryBySector(table, param, dayTimeParam);
        if (table.equals("news")) {
            for (sNewsCursor.moveToFirst(); !sNewsCursor.isAfterLast(); sNewsCursor.moveToNext()) {
                if (id == sNewsCursor.getInt(0)) {
                    item = new SectorNewsRow(sNewsCursor);
                    break;
                }
            }
            notifyItemLoaded(id, item);
        }
        else if (table.equals("commodityNews")) {
            for (sNewsCursor.moveToFirst(); !sNewsCursor.isAfterLast(); sNewsCursor.moveToNext()) {
                if (id == sNewsCursor.getInt(0)) {
                    item = new NewsRow(sNewsCursor);
                    break;
                }
            }
            notifyItemLoaded(id, item);
        }

        sNewsCursor.close();
    }

    /**
     * Refills the shared list from the table, reports a copy to the matching listener, fires a
     * refresh, then deletes surplus rows. Example: with 140 items already listed and 20 rows
     * returned, 10 are added and the other 10 serial numbers are deleted.
     */
    protected static void loadItems(String table, String param, int dayTimeParam, int init) {
        SectorNewsRow.clearCache();
        NewsRow.clearCache();

        // rows beyond the first 150 are collected and deleted from the table
        String whereCond = "";
        Cursor sNewsCursor = getDatabase().queryBySector(table, param, dayTimeParam);

        if (table.equals("news")) {
            for (sNewsCursor.moveToFirst(); !sNewsCursor.isAfterLast(); sNewsCursor.moveToNext()) {
                if (newsItems.size() >= 150) {
                    // Builds "serialNO = a or serialNO = b ..." from the rows past the cap.
                    whereCond += (whereCond.length() > 0 ? " or serialNO = " + sNewsCursor.getInt(0) : "serialNO = " + sNewsCursor.getInt(0));
                } else {
                    newsItems.add(new SectorNewsRow(sNewsCursor));
                }
            }
            sNewsCursor.close();
            // A copy is handed out so listeners do not share the live static list.
            notifyNewsListener(new ArrayList<SectorNewsRow>(newsItems), param);
            notifyRefresh();
            if (whereCond.length() > 0) {
                getDatabase().delete(table, whereCond);
            }
        }
        else if (table.equals("commodityNews")) {
            for (sNewsCursor.moveToFirst(); !sNewsCursor.isAfterLast(); sNewsCursor.moveToNext()) {
                if (commodityItems.size() >= 150) {
                    whereCond += (whereCond.length() > 0 ? " or serialNO = " + sNewsCursor.getInt(0) : "serialNO = " + sNewsCursor.getInt(0));
                } else {
                    commodityItems.add(new NewsRow(sNewsCursor));
                }
            }
            sNewsCursor.close();
            notifyCommodityListener(new ArrayList<NewsRow>(commodityItems), param);
            notifyRefresh();
            if (whereCond.length() > 0) {
                getDatabase().delete(table, whereCond);
            }
        }
    }

    /**
     * Records, per sector, the latest group serial number for one date into "newsSN". The first 16
     * bits are skipped, then a 16-bit date and an 8-bit sector count are read, with 32 bits per
     * sector.
     */
    static class NewsSequenceHandler implements CallbackRegistry.Callback {
        NewsSequenceHandler()
        {
        }

        @Override
        public void onResult(SystemUtils.PacketHeader header)
        {
            byte[] bytes = header.bytes;
            int offset = header.offset * 8;
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(bytes, offset);

            reader.readBits(16);

            int date = reader.readBits(16);
            if (latestSequence < date) {
                latestSequence = date;
            }

            int sectorCount = reader.readBits(8);
            for (int i = 0; i < sectorCount; ++i) {
                int sectorId = reader.readBits(16);
                int groupSN = reader.readBits(16);
                ContentValues contentValues = new ContentValues();
                contentValues.put("sectorID", sectorId);
                contentValues.put("date", date);
                contentValues.put("latestSN", groupSN);

                // Insert is followed by an update keyed on sectorID, so every row for that sector
                // ends up carrying this date and serial number.
                getDatabase().insert("newsSN", contentValues);
                getDatabase().update("newsSN", contentValues, "sectorID=" + sectorId, null);
            }

            if (header.limit == 0) {
                notifyRefresh();
            }
        }
    }

    /**
     * Assembles an article body that may span several packets. Type 0 addresses a commodity item
     * by 32-bit serial number; type 1 addresses a sector item by 16-bit day, item id and time.
     * Each packet holds groupCount groups of lastBytes bytes.
     */
    static class NewsBodyHandler implements CallbackRegistry.Callback {
        NewsBodyHandler()
        {
        }

        @Override
        public void onResult(SystemUtils.PacketHeader header)
        {
            byte[] bytes = header.bytes;
            int offset = header.offset * 8;
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(bytes, offset);

            int snId = 0;
            int day = 0;
            int time = 0;
            int itemId = 0;
            String body = "";
            boolean isUpdated = false;

            int type = reader.readBits(8);
            if (type == 0) {
                snId = reader.readBits(32);
            }
            else if (type == 1) {
                day = reader.readBits(16);
                itemId = reader.readBits(16);
                time = reader.readBits(16);
            }

            int groupCount = reader.readBits(8);
            int lastBytes = reader.readBits(16);
            if (bodyBytes == null) {
                bodyBytes = new ArrayList<Byte>();
            }
            List <Byte> current = new ArrayList<Byte>();


            for (int i = 0; i < groupCount; ++i) {
                current.clear();
                for (int j = 0; j < lastBytes; ++j) {
                    current.add((byte) reader.readBits(8));
                }

                // keep only the bytes after the blank line that ends the header block
                for (int j = 0; j + 3 < current.size(); ++j) {
                    if ((byte)current.get(j) == '\r' && (byte)current.get(j+1) == '\n' &&
                            (byte)current.get(j+2) == '\r' && (byte)current.get(j+3) == '\n') {
                        j = j + 3;
                        bodyBytes.addAll(current.subList(j+1, current.size()));
                        break;
                    }
                }
            }

            // Limit 1 means more packets follow, so the buffer is kept and nothing is written yet.
            if (header.limit == 1) {
                return;
            }
            else if (header.limit == 0){
                byte[] bytesArray = new byte[bodyBytes.size()];
                for (int i = 0; i < bodyBytes.size(); ++i) {
                    bytesArray[i] = bodyBytes.get(i).byteValue();
                }
                // Cleared so the next body starts from an empty buffer.
                bodyBytes = null;

                try {
                    // Decoded with the platform default charset, not an explicit UTF-8 as in the
                    // headline handlers.
                    body = new String(bytesArray);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // A body of only "\n" becomes empty; otherwise every newline is removed.
                if (body.equals("\n") | body.length() == 0) {
                    body = "";
                }
                else {
                    body = body.replaceAll("\n", "");
                }
            }

            if (type == 0 && header.limit == 0) {
                // When a read listener is set and NewsManager holds the item, the body goes to
                // that item as its title and to the listener, and the method returns without
                // touching the database.
                if (readListener != null) {
                    for (int i = 0; i < NewsManager.getNewsItems().size(); ++i) {
                        if (NewsManager.getNewsItems().get(i).getId() == snId) {
                            NewsManager.getNewsItems().get(i).setTitle(body);
                            notifyReadListener(NewsManager.getNewsItems().get(i));
                            return;
                        }
                    }
                }
                Cursor sNewsCursor = getDatabase().queryAll("commodityNews");
                for (sNewsCursor.moveToFirst(); !sNewsCursor.isAfterLast(); sNewsCursor.moveToNext()) {
                    if (sNewsCursor.getInt(0) == snId) {
                        ContentValues cv = new ContentValues();
                        cv.put("content", body);
                        cv.put("hadRead", 1);
                        getDatabase().update("commodityNews", cv, "serialNO=" + snId, null);
                        isUpdated = true;
                        break;
                    }
                }
                sNewsCursor.close();
            }
            else if (type == 1 && header.limit == 0) {
                Cursor sNewsCursor = getDatabase().queryAll("news");
                for (sNewsCursor.moveToFirst(); !sNewsCursor.isAfterLast(); sNewsCursor.moveToNext()) {
                    // A sector row is matched on columns 1, 3 and 4 against day, item id and time
                    // rather than on its serial number.
                    if (sNewsCursor.getInt(4) == time && sNewsCursor.getInt(3) == itemId && sNewsCursor.getInt(1) == day) {
                        ContentValues cv = new ContentValues();
                        cv.put("content", body);
                        cv.put("hadRead", 1);
                        getDatabase().update("news", cv, "serialNO=" + sNewsCursor.getInt(0), null);
                        isUpdated = true;
                        break;
                    }
                }
                sNewsCursor.close();
            }

            // Only a stored update pushes the refreshed row to the item listener.
            if (isUpdated && header.limit == 0) {
                if (type == 0) {
                    loadItem("commodityNews", currentCommodityId, 0, snId);
                }
                else if (type == 1){
                        loadItem("news", Integer.valueOf(itemId).toString(), 1, lastSerialNo);
                }
            }
        }
    }

    /**
     * Empties both headline tables and the row caches; newsSN and the static lists are left as
     * they are.
     */
    public static void clearCaches() {
        SectorNewsRow.clearCache();
        NewsRow.clearCache();
        getDatabase().delete("news", null);
        getDatabase().delete("commodityNews", null);
    }

    /**
     * Returns the same shared list on every call, refilled each time, so a caller's earlier result
     * changes on the next call. Without the Taiwan news flag it is returned empty.
     */
    public static List<NewsRow> getCommodityNewsList(String commodityId, int date) {
        commodityResults.clear();
        if (Quadetec.isNewsForTaiwan()) {
            Cursor cCursor = getDatabase().queryByCommodityAndDate("commodityNews", commodityId, date);
            for (cCursor.moveToFirst(); !cCursor.isAfterLast(); cCursor.moveToNext()) {
                commodityResults.add(new NewsRow(cCursor));
            }
            cCursor.close();

            return commodityResults;
        }
        return commodityResults;
    }
}
