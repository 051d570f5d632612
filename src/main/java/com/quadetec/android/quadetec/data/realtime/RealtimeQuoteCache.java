package com.quadetec.android.quadetec.data.realtime;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.PacketHeader;
import com.quadetec.android.quadetec.data.util.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SecurityType;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;

import java.util.ArrayList;
import java.util.List;

public class RealtimeQuoteCache 
{
	public interface QuoteListener 
	{
		void onQuote(PortfolioEntry entry);
	}
	
	public interface ChangeListener 
	{
	    void onItemChanged(PortfolioEntry entry);
	}
	
    public interface ListListener 
    {
        void onItemsChanged(List<PortfolioEntry> list);
    }
    
	public interface ItemUpdateListener 
    {
	    void onItemUpdated(PortfolioEntry entry);
    }
	
    //------------------------------------------------------------------------
    // ETF
    //------------------------------------------------------------------------
    
    private static class EtfHandler implements CallbackRegistry.Callback 
    {
        /**
         * Decodes an ETF value for one portfolio entry and stores it in that entry's realtime
         * cache.
         */
        @Override
        public void onResult(PacketHeader h) 
        {
        	// The header's mode field carries the entry id for ETF packets.
        	int id = h.mode;
            PortfolioEntry rec = findById(id);
            // Packets for ids with no entry are ignored without any error.
            if (rec == null) return;

            RealtimeQuoteCache q = rec.realtime;
            // A zero last price leaves no base for the delta decode, so the packet is dropped
            // before the security type is touched.
            if (q.lastPrice == 0) return;
            q.setSecurityType(SecurityType.ETF);
            // This cast requires data to hold an EtfData once the type is ETF; any other object
            // there throws ClassCastException.
            EtfData ld = (EtfData)q.data;
            // Offset is counted in bytes, but the reader takes a bit position: offset 12 starts
            // reading at bit 96. The value is stored as a delta against lastPrice, which is why
            // the zero check comes first.
            ld.value = new PriceBitReader(h.bytes, h.offset*8).readPriceDelta(q.lastPrice);
            // A nonzero limit keeps the decoded value but skips notifying, so listeners only hear
            // about packets with limit 0.
            if (h.limit != 0) return;
            
            notifyListeners(rec);
        }
    }

    //------------------------------------------------------------------------
    // Static state
    //------------------------------------------------------------------------
    private static int subscriptionCount;
    private static List<RtRecord> records;
    private static PortfolioEntry focusedEntry;
    private static PortfolioEntry previousEntry;
    private static int selectedIndex;
    static ChangeListener changeListener;
    private static boolean firstLoad = true;
    private static ItemUpdateListener itemUpdateListener;
    private static PortfolioEntry primaryEntry;
    private static PortfolioEntry secondaryEntry;
    private static PortfolioEntry tertiaryEntry;
    private static CallbackRegistry.Callback quoteCallback;
    private static CallbackRegistry.Callback tickCallback;
    private static CallbackRegistry.Callback depthCallback;
    private static CallbackRegistry.Callback detailCallback;
    private static CallbackRegistry.Callback statusCallback;
    /**
     * Each listener kind has a fixed three slots; there is no room to grow past three.
     */
    private static final ItemUpdateListener[] itemUpdateListeners = new ItemUpdateListener[3];
    private static final QuoteListener[] quoteListeners = new QuoteListener[3];
    private static final ListListener[] listListeners = new ListListener[3];
    /**
     * Starts as an empty array rather than null, so loops over it need no null check.
     */
    private static PortfolioEntry[] entries = new PortfolioEntry[0];
    /**
     * Single-slot arrays, separate from the three-slot listener arrays above.
     */
    private static QuoteListener[] singleQuoteListener = new QuoteListener[1];
    private static PortfolioEntry[] singleEntry = new PortfolioEntry[1];
    /**
     * Starts at Integer.MIN_VALUE until a request id is stored.
     */
    private static int lastRequestId = Integer.MIN_VALUE;
    private static boolean initialized = false;
    private static final List<RtItem> items = new ArrayList<>();
    private static CallbackRegistry.Callback summaryCallback;
    private static CallbackRegistry.Callback extraCallback;
    /**
     * These static finals have no initializer, so a static initializer must assign each one
     * exactly once.
     */
    private static final PacketSender.Handler quoteHandler;
    private static final PacketSender.Handler tickHandler;
    private static final PacketSender.Listener responseListener;
    private static final PacketSender.Listener errorListener;
    private static final PacketSender.Handler depthHandler;
    private static final PacketSender.Handler detailHandler;
    private static final PacketSender.Handler statusHandler;
    private static final PacketSender.Handler summaryHandler;
    private static final PacketSender.Handler historyHandler;
    private static final PacketSender.Handler newsHandler;
    private static final QuoteListener defaultQuoteListener;
    private static final QuoteListener watchListQuoteListener;
    private static final QuoteListener chartQuoteListener;
    private static final QuoteListener detailQuoteListener;
    private static final QuoteListener alertQuoteListener;

    //------------------------------------------------------------------------
    // Fields
    //------------------------------------------------------------------------
    private float openPrice; 
    private float highPrice; 
    private float lowPrice; 
    private float closePrice; 
    private float auxPriceA;  
    private float askPrice; 
    private double turnover; 
    private double volumeTotal; 
    private float bidPrice; 
    private float askPrice2; 
    private float valueK; 
    private float valueL; 
    private float valueM; 
    private float valueN; 
    private float valueO; 
    private float valueP; 
    private float valueQ; 
    private float valueR; 
    private float valueS; 
    private float valueT; 
    private float valueU; 
    private float valueV; 
    private long openInterest;
    private long openInterest2; 
    private double turnover2; 
    private double auctionTurnover; 
    private short decimals; 
    private short maxValue; 
    private int tickCount; 
    private byte tradeStatus; 
    private boolean flagE; 
    private boolean active; 
    private boolean flagG; 
    private boolean hasIndex; 
    private boolean flagJ; 
    private int cacheRevision; 
    private int countB; 
    private byte marketState; 
    private int dailyStatusCode; 
    private byte isNewHigh; 
    private byte bit0Flag; 
    private byte auctionStatus; 
    private byte bit4Flag; 
    private byte bit3Flag; 
    private byte bit1Flag; 
    private byte flagHigh; 
    private byte flagMid; 
    private long lastValue; 
    private float lastPrice; 
    private boolean flagBA; 
    private boolean flagBB; 
    private boolean flagBC; 
    private boolean flagBD; 
    private boolean flagBE; 
    private boolean flagBF; 
    private boolean flagBG; 
    private boolean flagBH; 
    private boolean flagBI; 
    private boolean flagBJ; 
    private boolean flagBK; 
    private boolean flagBL; 
    private boolean flagBM; 
    private boolean flagBN; 
    private boolean flagBO; 
    private boolean flagBP; 
    private boolean flagBQ; 
    private Object sessionState; 
    private Object data; 
    private float indexValue; 
    private float indexChange; 
    private String sourceName; 
    private float indexValue2; 
    private float indexChange2; 
    private float settlePrice; 
    private float prevSettle; 
    private float preOpenInterest; 
    private float preSettleAmount; 
    private float dayVolumeCum; 
    private double innerPlatValue; 
    private double openInterestAmount; 
    private double netAssetValue; 
    private boolean halted; 
    private boolean flagBl; 
    private boolean pendingFlag; 
    private boolean dirty; 
    private boolean isClosed; 
    private boolean flagBp; 
    private boolean flagBq; 
    private boolean flagBr; 
    private boolean ready; 
    private boolean flagBt; 
    private boolean flagBv; 
    private boolean flagBw; 
    private boolean flagBx; 
    private boolean flagBy; 
    private boolean flagBz; 
    short counter; 
    long dealCount; 
    long dealVolume; 
    WatchListNotifyStore watchListItem; 
    private List<Object> pendingObjects = new ArrayList<>();
    private List<String> symbolKeys = new ArrayList<>();
    /**
     * Field initializers run on every construction, so each instance opens its own helper, and the
     * application context must already exist.
     */
    WiselyNotifyDb notifyTable = new WiselyNotifyDb(Quadetec.getAppContext(),
            "db_UpdateWiselyNotifySettingValueTable");
    PaintAnalysisDb paintAnalysisTable = new PaintAnalysisDb(Quadetec.getAppContext(),
            "db_PaintAnlysisTable");
    private List<Integer> alertIds = new ArrayList<>();
    
    /**
     * Both indexes start at -1 rather than 0.
     */
    private int lastIndex = -1;
    private int indexAn = -1;
    private boolean flagBu = false;
    /**
     * Holds five short values, allocated once and kept for the life of the instance.
     */
    private final short[] bestPrices = new short[5];
    private boolean truncated = false;
    private int countCa = 0;
    private int countCb = 0;
    String longConditionKey = "WatchListNotifyCondition_long"; 
    String shortConditionKey = "WatchListNotifyCondition_short"; 
    private boolean subscribed = false;
    /**
     * Blank finals must be assigned exactly once in every constructor.
     */
    private final String portfolioKey;
    private final List<RtRecord> pendingQuotes;

}
