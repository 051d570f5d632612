/*
 * Keeps the realtime market state of each portfolio security and fills it from a binary feed. Each
 * PortfolioEntry holds one instance in its realtime field. The static block registers decoders
 * with CallbackRegistry by message type and code. Each decoder finds its entry by numeric key or
 * by "symbol:exchange", reads the bit-packed payload into the cache and, when the packet's limit
 * field is 0, calls the listener slots. Static packet writers build the outgoing requests and send
 * them through PacketSender, in one of two wire formats chosen by isLpcbSource(). A new 16-bit
 * date reaching setMaxValue resets the cached state and asks for the snapshots again.
 */
package com.quadetec.android.quadetec.data.realtime;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender.LengthPacketWriter;
import com.quadetec.android.quadetec.data.client.PacketSender.PacketWriter;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.rt.room.CashSnapshot;
import com.quadetec.android.quadetec.data.rt.room.ChannelSnapshot;
import com.quadetec.android.quadetec.data.rt.room.IndicatorSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeDividendSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeGrowthSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeIndicatorSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeMomentumSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeOtherSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgePatternSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeProfitabilitySnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeRiskSnapshot;
import com.quadetec.android.quadetec.data.rt.room.RealtimeRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.BitWriter;
import com.quadetec.android.quadetec.data.util.SystemUtils.MessageType;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketData;
import com.quadetec.android.quadetec.data.util.SystemUtils.PacketHeader;
import com.quadetec.android.quadetec.data.util.SystemUtils.PriceBitReader;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifyService;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 즉시성 정보 관련 데이터 캐쉬
 */
public class RealtimeQuoteCache {
    private boolean activeFlag;
    private float ma5, ma10, ma20, ma60, bollUpper, bollMid, bollLower, kValue, dValue, jValue, macdDiff, macdSignal;
    private boolean enabledA, enabledB, enabledC, enabledD, enabledE, enabledF, enabledG, enabledH, enabledI, enabledJ, enabledK, enabledL;
    private boolean optH, optI, optJ, optK, optL, optM, optN, optO, optP, optQ;
    private boolean stateP, stateQ, stateR, stateT, stateU;
    private float pairOneFirst, pairOneSecond, pairTwoFirst, pairTwoSecond, pairThreeFirst, pairThreeSecond;
    private float pairFourFirst, pairFourSecond, pairFiveFirst, pairFiveSecond, pairSixFirst, pairSixSecond;
    private List<Integer> integerList;
    private boolean snapshotRequested, detailRequested;
    /**
     * lastFutureRevision starts at -1 and futureRevision at 0, so the first LPCB call of
     * sendFutureRequest sees them differ and sends. resetState and clearTransientState both
     * restore these starting values.
     */
    private int futureRevision, lastFutureRevision = -1, requestedCount, receivedCount;
    /**
     * Pool of sample objects shared by every cache. getSamples refills it in place for one record
     * list, and refreshCount says how many of its leading entries are valid for that list.
     */
    private static final List<RtSample> watchers = new ArrayList<>();
    /**
     * Entry chosen by setPrimaryItem. activeEntryListener asks for its product attribute again
     * through refreshPrimaryItem, so it must be set before that listener runs.
     */
    private static PortfolioEntry activeEntry;
    /**
     * Highest date any cache has been reset to, raised in resetState. roomQueryEncoder asks again
     * for a symbol's stored indicator snapshot when that snapshot's date differs from this value.
     */
    private static int handlerIndex;
    static ChangeListener sChangeListener;
    /**
     * Starts true. listQueryListener and futureQueryListener clear it right after sending, and
     * from then on listQueryEncoder and futureQueryEncoder return 0 and write nothing.
     */
    private static boolean active2 = true;
    private static PortfolioEntry primaryEntry;
    private static PortfolioEntry secondaryEntry;
    private static PortfolioEntry tertiaryEntry;
    private static CallbackRegistry.Callback snapshotCallback;
    private static CallbackRegistry.Callback tickCallback;
    private static CallbackRegistry.Callback rangeCallback;
    private static CallbackRegistry.Callback statusCallback;
    /**
     * Three listener slots, filled by setUpdateListener and setUpdateListenerAt. notifyListeners
     * and dispatchUpdate call every non-null slot in index order.
     */
    private static final ItemUpdateListener[] handlers = new ItemUpdateListener[3];
    /**
     * Subscribed entries, replaced as a whole by storeSubscription. One array serves every
     * quoteCallbacks slot, and both quote handlers run those listeners only for an entry found in
     * it.
     */
    private static PortfolioEntry[] contracts = new PortfolioEntry[0];
    private static QuoteListener[] quoteListeners = new QuoteListener[1];
    private static PortfolioEntry[] queuedEntries = new PortfolioEntry[1];
    /**
     * Holds the TickHandler instance. It is registered for bRT codes 3 and 4 and bSecurities code
     * 3, and QuoteBookHandler and DepthUpdateHandler fall back to it when a packet's entry is not
     * found.
     */
    private static CallbackRegistry.Callback quoteHandler;
    /**
     * The InOutPlatParser instance, kept in a field so that JointPacketParser can hand code-31
     * sub-packets to it.
     */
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
     * Date of the cached data, written only through resetState. A snapshot attribute counts as
     * current when its bestPrices slot holds this same value.
     */
    private short maxValue;
    /**
     * Time of the newest tick. LPCB ticks store the packed time word that TickHandler reads, and
     * getTickCount turns it into minutes. The other path stores the value from readIndexValue or
     * from parseMainQuote's 12-bit field.
     */
    private int tickCount;
    private byte marketState;
    private boolean pendingFlag;
    private boolean readyFlag;
    private boolean loadedFlag;
    /**
     * Latest tick time taken from 'A' tick-query replies, keeping the larger of the old and new
     * values. sendQuoteRequest sends it as the query start, and TickHandler drops stored ticks
     * after it before applying an 'A' reply.
     */
    private int cacheRevision;
    /**
     * Holds 0, 1 or 2. parseQuoteTick, parseMainQuote, readQuoteFields and TradeStatusParser each
     * map their own status bits onto these three values.
     */
    private byte tradeStatus;
    private boolean changedFlag;
    short counter; // 最後Seq
    long timestamp;
    /**
     * The cacheRevision value sent with the last LPCB quote request. -1 means none has been sent,
     * so the first request always goes out.
     */
    private int lastIndex = -1;
    /**
     * One date per snapshot attribute 2 to 6, at index attribute - 2. A reply for an attribute
     * stores maxValue in its slot, and snapshotQueryEncoder only asks for attributes whose slot
     * differs from maxValue. The constructor fills -1, so every attribute is asked the first time;
     * resetState fills 0.
     */
    private final short[] bestPrices = new short[5];
    /**
     * Tick records. On the serial-number path, serial n sits at index n - 1, with null holes for
     * serials not yet received. On the LPCB path the records are kept sorted by packed time. Code
     * walking or changing the list locks the list itself.
     */
    private final List<RtRecord> pendingQuotes;
    static DataListener dataListener;
    private static ItemUpdateListener itemUpdateListener;
    private static CallbackRegistry.Callback auxiliaryCallback;
    private static final ListListener[] listCallbacks = new ListListener[3];
    private static final QuoteListener defaultSubscription;
    /**
     * Counts the tick records stored since the last reset. Each parser adds one per stored record,
     * and resetState and clearTransientState set it back to 0.
     */
    private short decimals;
    /**
     * Set when a tick catch-up request goes out, so sendQuoteRequest sends at most once until
     * resetState or clearTransientState clears it.
     */
    private boolean quoteRequested;
    /**
     * Does the same for sendFutureRequest. readQuoteFields and parseMainQuote also clear it on
     * every main quote, which allows that request to be sent again.
     */
    private boolean active;
    private boolean halted;
    /**
     * Key given to the constructor. syncActionPlan uses it as the commodity id and
     * clearPortfolioData as the row key.
     */
    private final String portfolioKey;
    private static PortfolioEntry selectedEntry;
    private static final QuoteListener[] callbackArray = new QuoteListener[3];
    private static PortfolioEntry[] quoteSlots = new PortfolioEntry[1];
    private static PortfolioEntry[] reservedEntries = new PortfolioEntry[1];
    private byte isNewHigh;
    private byte bit0Flag;
    private byte auctionStatus;
    private boolean truncated = false;
    private int countCa = 0;

    private static PortfolioEntry currentEntry;
    static ChangeListener changeListener;
    private static CallbackRegistry.Callback auxiliaryHandler;
    private static PortfolioEntry[] trackedEntries = new PortfolioEntry[0];
    /**
     * Last value of column 5 read by loadNotifySettings. It is written for every row, so it ends
     * up holding the final row's value.
     */
    private static int notifySettingValue = Integer.MIN_VALUE;
    private static CallbackRegistry.Callback secondaryHandler;
    private short baseLevel;
    private short level;
    private boolean focused;
    private byte flagsByte;
    private Object typeData;
    private boolean pending;
    private boolean dirty;
    private boolean selected;
    short sessionIndex;
    long updateTime;
    WiselyNotifyDb wiselyNotifyDb = new WiselyNotifyDb(Quadetec.getAppContext(),
            "db_UpdateWiselyNotifySettingValueTable");
    PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.getAppContext(),
            "db_PaintAnlysisTable");
    private final short[] recentLevels = new short[5];
    /**
     * The pendingQuotes list that getSamples last turned into samples. Every change to a record
     * list sets this to null when it points at that list, which makes getSamples rebuild.
     */
    private static List<RtRecord> refreshTickList;
    /**
     * Optional target for tick packets whose key matches no entry.
     */
    private static CallbackRegistry.Callback fallbackHandler;
    private float openPrice;
    private float highPrice;
    private float lowPrice;
    private float closePrice;
    private float auxPriceA;
    private float askPrice;
    /**
     * Latest tick time from 'B' tick-query replies. TickHandler drops stored ticks after it before
     * applying a 'B' reply.
     */
    private int countB;
    private byte bit3Flag;
    private byte bit1Flag;
    private byte statusBit7Flag;
    private byte statusBit6Flag;
    /**
     * Previous cumulative total seen by applyIndexRecord. The next index record's volume is taken
     * as the difference from it.
     */
    private long lastValue;
    /**
     * Order book for the current path: a QuoteBook on LPCB, otherwise a DepthParser or a Depth.
     * Handlers replace it with a fresh object of the type they need. getBidAskSnapshots and
     * getDepth return empty results when the type does not match.
     */
    private Object sessionState;
    /**
     * Type-specific block chosen by setDataType: IndexData, FutureData, EtfData, OptionChain or
     * BookState. It is null for other types and after resetState.
     */
    private Object data;
    long dealCount;
    long dealVolume;
    /**
     * Set when compactTicks has trimmed the record list; each tick-query reply clears it again.
     */
    private boolean isExceeded = false;
    /**
     * Packed time passed to compactTicks: the time of the record 200 places before the newest.
     */
    private int tertiaryData = 0;
    /**
     * Counts ticks from bRT pushes since the last tick-query reply, which resets it to 0. From 200
     * on, each newly stored tick can trigger compactTicks.
     */
    private int sendTickFlag = 0;

    private static List<RtRecord> currentRecords;
    private static final UpdateListener[] updateListeners = new UpdateListener[3];
    private boolean stateFlag;
    /**
     * Reference for every delta-coded price. Most RT handlers return early while it is 0, because
     * their deltas cannot be decoded without it.
     */
    private float lastPrice;
    private static CallbackRegistry.Callback basicHandler;               
    private static CallbackRegistry.Callback futureHandler;              
    private static CallbackRegistry.Callback futureFallbackHandler; 					 
    private static CallbackRegistry.Callback bidAskHandler;

    private static PortfolioEntry[] knownEntries = new PortfolioEntry[1];
    private float bidPrice;
    private float askPrice2;
    private long openInterest;
    private double turnover2;
    private double auctionTurnover;
    private double netAssetValue;
    private double innerPlatValue;
    private double openInterestAmount;
    private int dailyStatusCode;
    private byte bit4Flag;
    private float indexValue;
    private float indexChange;
    private int slotIndex = -1;

    /**
     * Entry whose bid/ask stream is on. startBidAskQuery sets it and the stop methods clear it.
     * When a quote for it arrives, the quote handlers send the bid/ask request again.
     */
    private static PortfolioEntry firstRecord;
    /**
     * Entry whose tick focus is on, set by startTickQuery. stopTickQuery sends the stop only while
     * this is non-null.
     */
    private static PortfolioEntry lastSecurityClosed;
    private static CallbackRegistry.Callback batchCallback;
    private static CallbackRegistry.Callback focusCallback;
    private static CallbackRegistry.Callback etfCallback;
    private double turnover, volumeTotal;
    private long openInterest2;
    private boolean flagE;
    private boolean flagG;
    private boolean flagJ;
    private boolean hasIndex;
    private byte flagHigh;
    private byte flagMid;
    private float indexValue2, indexChange2;
    private float settlePrice, prevSettle, preOpenInterest, preSettleAmount, dayVolumeCum;
    private boolean isClosed;
    private int indexAn = -1;

    /**
     * Three listener slots. They run in index order for the entry in contracts whose cache a main
     * quote has just updated.
     */
    private static final QuoteListener[] quoteCallbacks = new QuoteListener[3];

    /**
     * Set true the first time setMaxValue sees a new date, and never cleared in this class. While
     * it is true, every main quote block in readQuoteFields recomputes the action plan.
     */
    private boolean subscribed = false;
    /**
     * Number of valid leading samples in watchers after the last rebuild.
     */
    private static int refreshCount;
    /**
     * Entry set by setFocusedItem. refreshCurrentItem sends snapshot queries only for this entry.
     */
    private static PortfolioEntry currentQuote;
    private static PortfolioEntry pendingQuote;
    private static CallbackRegistry.Callback relayHandler;
    private static int lastFocusCode = Integer.MIN_VALUE;
    private static CallbackRegistry.Callback bestPriceHandler;
    private boolean highlighted;
    private boolean alertFlag;

    //------------------------------------------------------------------------
    // Static state
    //------------------------------------------------------------------------
    private static int subscriptionCount;
    private static List<RtRecord> records;
    private static PortfolioEntry focusedEntry;
    /**
     * Entry the last LPCB bid/ask start was sent for. sendBidAskRequest compares it with
     * firstRecord so that the same start is not sent twice.
     */
    private static PortfolioEntry lastSecurityUpdated;
    private static int selectedIndex;
    private static boolean firstLoad = true;
    private static CallbackRegistry.Callback quoteCallback;
    private static CallbackRegistry.Callback depthCallback;
    private static CallbackRegistry.Callback detailCallback;
    private static final ItemUpdateListener[] itemUpdateListeners = new ItemUpdateListener[3];
    private static final ListListener[] listListeners = new ListListener[3];
    private static PortfolioEntry[] entries = new PortfolioEntry[0];
    private static QuoteListener[] singleQuoteListener = new QuoteListener[1];
    private static PortfolioEntry[] singleEntry = new PortfolioEntry[1];
    /**
     * Last date seen by setMaxValue across all caches. MIN_VALUE or 0 means no date has been seen
     * yet.
     */
    private static int lastSequence = Integer.MIN_VALUE;
    /**
     * startTickQuery does nothing while this is true; resetState sets it back to false.
     */
    private static boolean initialized = false;
    private static CallbackRegistry.Callback summaryCallback;
    private static CallbackRegistry.Callback extraCallback;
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
    private String sourceName; 
    private boolean flagBl; 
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
    /**
     * Created on first use by syncActionPlan, which closes its database at the end of each call.
     */
    WatchListNotifyStore watchListItem; 
    private List<Object> pendingObjects = new ArrayList<>();
    private List<String> symbolKeys = new ArrayList<>();
    WiselyNotifyDb notifyTable = new WiselyNotifyDb(Quadetec.getAppContext(),
            "db_UpdateWiselyNotifySettingValueTable");
    PaintAnalysisDb paintAnalysisTable = new PaintAnalysisDb(Quadetec.getAppContext(),
            "db_PaintAnlysisTable");
    private List<Integer> alertIds = new ArrayList<>();
    private boolean flagBu = false;
    private int countCb = 0;
    /**
     * Table names syncActionPlan uses when it writes the long and short conditions back.
     */
    String longConditionKey = "WatchListNotifyCondition_long"; 
    String shortConditionKey = "WatchListNotifyCondition_short";

    static {
        // One instance serves Securities codes 1 and 28, the same type and codes the quoteRequest
        // and futureRequest writers put in their headers. It also serves the RT tick codes 10, 11,
        // 12 and 28.
        TickPacketHandler snapshotParser = new TickPacketHandler();
        quoteHandler = new TickHandler();
        code31Handler = new InOutPlatParser();
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 1, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 28, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 10, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 11, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 12, snapshotParser);

        // Order-book updates for the non-LPCB path: Securities 3, RT 3 and RT 30. Code 30 sets
        // bit3Flag in the handler.
        DepthUpdateHandler sharedCount = new DepthUpdateHandler();
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 3, sharedCount);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 3, sharedCount);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 30, sharedCount);

        // The daily status byte arrives under four type/code pairs, and all four are decoded the
        // same way.
        DailyStatusParser marketStatus = new DailyStatusParser();
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 19, marketStatus);
        CallbackRegistry.register(SystemUtils.MessageType.RT, 19, marketStatus);
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 7, marketStatus);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 7, marketStatus);

        // Handles Securities code 12, the same type and code that productQueryEncoder and
        // dateQueryEncoder write.
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 12, new BatchPacketHandler());
        // Handles Securities code 2, the code written by listQueryEncoder, futureQueryEncoder and
        // the non-LPCB snapshot query.
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 2, new QuotePacketHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 6, new CompactTickParser());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 13, new OhlcQuoteHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 8, new FutureQuoteHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 5, new EtfHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 24, new ByteStatusParser());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 27, new FutureStatusParser());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 25, new StatusHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 26, new DepthPacketHandler());
        CallbackRegistry.register(SystemUtils.MessageType.RT, 28, snapshotParser);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 1, new BasicTickParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 2, new QuoteBookHandler());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 3, quoteHandler);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 4, quoteHandler);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 5, new CorrectionParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 28, new JointPacketParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 30, new TradeStatusParser());
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 31, code31Handler);
        CallbackRegistry.register(SystemUtils.MessageType.bRT, 32, new IndexValueHandler());
        // bSecurities codes 1 and 3 match the headers of the LPCB snapshot/indicator writers and
        // of the tick query writer below.
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 1, new BatchHandler());
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 2, new QuoteBookHandler());
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 3, quoteHandler);
        CallbackRegistry.register(SystemUtils.MessageType.bSecurities, 14, new WarrantHandler());
        // Command 24 matches the header the LPCB bid/ask and focus writers use. The handler only
        // logs the reply.
        CallbackRegistry.register(SystemUtils.MessageType.Command, 24, new FocusHandler());

        // Builds the tick catch-up request for args[0]. On LPCB it is a tick query carrying the
        // method letter from args[1] and the start time from args[2]. Otherwise it counts the
        // leading non-null records and asks for the serials from the first gap up to counter:
        // records [r1, r2, null, r4] with counter 6 give a request for 3 to 6. Nothing is written
        // when there is no gap.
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
                    // Takes the same lock the parsers take before they change the list.
                    synchronized (rd.pendingQuotes) {
                        for (RtRecord r : rd.pendingQuotes) {
                            if (r != null) {
                                i++;
                            } else break;
                        }
                    }
                    // With counter 0, as after a reset, nothing is written and the returned length
                    // is 0.
                    if (i < rd.counter) {
                        writeSnapshotHeader(bitWriter, primaryItemKey, i + 1, rd.counter);
                    }
                }
                // Number of whole bytes used, with a partial byte rounded up.
                return (bitWriter.position + 7) / 8;
            }
            // Leaves 5 bytes for the header and writes the key and the two variable-length
            // serials. writeHeaderAt then fills the header with the packet's own length. The
            // position moves to the next byte boundary so that another packet could follow.
            private void writeSnapshotHeader(SystemUtils.BitWriter bitWriter, int primaryItemKey, int startSn, int counter) {
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(32, primaryItemKey);
                RealtimeQuoteCache.writeIndex(bitWriter, startSn);
                RealtimeQuoteCache.writeIndex(bitWriter, counter);
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.Securities,
                        1);
                bitWriter.position = packetEnd * 8;
            }
            // Writes symbol:exchange, one method byte, the 32-bit start time and a 32-bit zero,
            // under bSecurities code 3.
            private void writeTickQuery(SystemUtils.BitWriter bitWriter, PortfolioEntry security, String e, int tickQueryTime) {
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeString(security.getSymbol() + ":" + security.getExchange());
                Log.d("NewTick","tickQueryTime = "+tickQueryTime);
                // Only the first character of the method string is sent; the callers pass "A" or
                // "B".
                bitWriter.writeBits(8, e.toCharArray()[0]);
                bitWriter.writeBits(32, tickQueryTime);
                bitWriter.writeBits(32, 0);
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.bSecurities,
                        3);
                bitWriter.position = packetEnd * 8;
            }
        };

        // Builds the serial-gap request sent by sendFutureRequest. On LPCB it writes the same tick
        // query as quoteRequest. Otherwise it derives a gap tolerance from how many ticks came per
        // unit of elapsed time, finds the last received serial before the holes exceed that
        // tolerance, and asks for everything from there to counter, with the tolerance attached.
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
                    MarketInfo market = MarketInfo.getMarket(security.getItemOrder());
                    // Start time for the symbol: its own open hour when the lookup knows it, else
                    // the start of the market's first trading session.
                    int openHour;
                    if (MarketInfo.SymbolLookup.findSymbol(
                            security.getSymbol() + security.getExchange(), security.getItemOrder())) {
                        openHour = MarketInfo.SymbolLookup.getOpenHour();
                    } else {
                        openHour = market.getTradingSessions().get(0).getStart();
                    }
                    int discreteSlot;
                    // The tolerance is 1 until tickCount passes the start. After that it is 5
                    // times the ticks-per-unit ratio, when there are more ticks than elapsed
                    // units. With tickCount 600, start 540 and counter 300, the ratio is 300 / 60
                    // = 5, giving 25; with counter 40 it stays 1. The integer division truncates.
                    if (rd.tickCount <= openHour) {
                        discreteSlot = 1;
                    } else {
                        discreteSlot = rd.counter > (rd.tickCount - openHour) ?
                                (((rd.counter) / (rd.tickCount - openHour)) * 5) : 1;
                    }

                    // last received serial number, giving up after more gaps than the ratio allows
                    int resultIndex = 0;
                    // With tolerance 1 and records [r, r, null, r, null, null, r], serials 1, 2
                    // and 4 are present and the second hole, at 5, stops the walk. resultIndex is
                    // 4, so the request starts at 5.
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
                    // A request is written only when serials after resultIndex remain; otherwise
                    // the length is 0.
                    if (resultIndex < rd.counter) {
                        int index = resultIndex + 1;
                        writeDiscreteHeader(bitWriter, primaryItemKey, index, rd.counter, discreteSlot);
                    }
                }

                return (bitWriter.position + 7) / 8;
            }

            // Same layout as the quote catch-up but under code 28. Both serials are fixed 16-bit
            // fields, and the tolerance follows as a final byte.
            private void writeDiscreteHeader(SystemUtils.BitWriter bitWriter, int primaryItemKey, int startSn, int endSn, int discreteSlot) {
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(32, primaryItemKey);
                bitWriter.writeBits(16, startSn);
                bitWriter.writeBits(16, endSn);
                bitWriter.writeBits(8,discreteSlot);
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.Securities,
                        28);
                bitWriter.position = packetEnd * 8;
            }
            private void writeTickSnapshot(SystemUtils.BitWriter bitWriter, PortfolioEntry security, int startSn, int counter, String e, int tickQueryTime) {
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeString(security.getSymbol() + ":" + security.getExchange());
                bitWriter.writeBits(8, e.toCharArray()[0]);
                bitWriter.writeBits(32, tickQueryTime);
                bitWriter.writeBits(32, 0);
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.bSecurities,
                        3);
                bitWriter.position = packetEnd * 8;
            }
        };
        discreteEncoder = new BidAskQuerier();

        focusEncoder = new FocusRequester();

        // Asks for attribute 6 of one key under Securities code 12. It returns 0, and nothing is
        // sent, when the commodity cache does not know the key.
        productQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                PortfolioEntry security = (PortfolioEntry) data.args[0];
                CommodityRepository repo = CommodityRepository.cache.getCommodity(security.getKey());
                if (security != null && repo != null) {
                    BitWriter bitWriter = new BitWriter(data.bytes, 0);
                    writeSimpleHeader(bitWriter, 6, security.getPortfolioIndex().intValue());
                    return (bitWriter.position + 7) / 8;
                }
                return 0;
            }

            // Layout: 5-byte header, item count 1, the 32-bit key, attribute count 1, then the
            // attribute number.
            private void writeSimpleHeader(SystemUtils.BitWriter bitWriter, int attributeNumber, int primaryItemKey) {
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(16, 1);
                bitWriter.writeBits(32, primaryItemKey);
                bitWriter.writeBits(8, 1);
                bitWriter.writeBits(8, attributeNumber);
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.Securities,
                        12);
                bitWriter.position = packetEnd * 8;
            }
        };

        // Maps mode 0 to 5 onto attribute 7 to 12 and asks for it for every entry in
        // cacheBySymbol; mode 6 or above writes nothing. setQuoteMode(2), for example, asks for
        // attribute 9, which BatchPacketHandler reads with parsePairThree.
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
                return (bitWriter.position + 7) / 8;
            }
            // Key list format: 16-bit count, one 32-bit key per entry in the map's iteration
            // order, then attribute count 1 and the attribute.
            private void writeCodeList(SystemUtils.BitWriter bitWriter, int attributeNumber) {
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(16, PortfolioManager.cacheBySymbol.size());
                for (PortfolioEntry entry : PortfolioManager.cacheBySymbol.values()) {
                    bitWriter.writeBits(32, entry.getPortfolioIndex().intValue());
                }
                bitWriter.writeBits(8, 1);
                bitWriter.writeBits(8,  attributeNumber);
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.Securities, 12);
                bitWriter.position = packetEnd * 8;
            }
        };

        // Asks for attribute 2 of every subscribed entry in one Securities code 2 packet: an 8-bit
        // count, then for each entry the attribute byte and its 32-bit key. It writes only while
        // active2 holds and contracts is not empty.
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
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                // The entry count field is 8 bits wide.
                bitWriter.writeBits(8, contracts.length);
                for(int i = 0; i < contracts.length; i++){
                    bitWriter.writeBits(8, 2);
                    if(contracts[i] != null){
                        bitWriter.writeBits(32, contracts[i].getPortfolioIndex().intValue());
                    }
                }
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.Securities, 2);
                bitWriter.position = packetEnd * 8;
                return (bitWriter.position + 7) / 8;
            }
        };

        // Same as listQueryEncoder but asks for attribute 3.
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
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                bitWriter.writeBits(8, contracts.length);
                for(int i = 0; i < contracts.length; i++) {
                    bitWriter.writeBits(8, 3);
                    if(contracts[i] != null){
                        bitWriter.writeBits(32, contracts[i].getPortfolioIndex().intValue());
                    }
                }
                int packetEnd = (bitWriter.position + 7) / 8;
                PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.Securities, 2);
                bitWriter.position = packetEnd * 8;
                return (bitWriter.position + 7) / 8;
            }
        };

        // Writes one packet per snapshot attribute that is not current, back to back in the same
        // buffer. The pattern-trader family asks only for attribute 3, LPCB asks for 2 to 5, and
        // the other path for 2 to 4. Each packet carries its own header, which is why every writer
        // ends on a byte boundary.
        snapshotQueryEncoder = new LengthPacketWriter() {
            @Override
            public int fillLength(PacketData data) {
                PortfolioEntry security = (PortfolioEntry) data.args[0];
                CommodityRepository repo = CommodityRepository.cache.getCommodity(security.getKey());
                if (security != null && repo != null) {
                    BitWriter bitWriter = new BitWriter(data.bytes, 0);
                    RealtimeQuoteCache rd = security.realtime;
                    int primaryItemKey = security.getPortfolioIndex();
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
                        // Attribute 5 for warrants on the non-LPCB path, sent when its slot (index
                        // 3) is not current.
                        writeLpcbSnapshotRequest(bitWriter, 5, security);
                    }

                    return (bitWriter.position + 7) / 8;
                }
                return 0;
            }
            // LPCB layout: count 1, attribute, count 1 and symbol:exchange, under bSecurities 1.
            // Other path: count 1, attribute and the 32-bit key, under Securities 2.
            private void writeLpcbSnapshotRequest(BitWriter bitWriter, int attr, PortfolioEntry security) {
                int headerStart = bitWriter.position / 8;
                bitWriter.skipBits(5 * 8);
                if (Quadetec.isLpcbSource()) {
                    bitWriter.writeBits(8, 1);
                    bitWriter.writeBits(8, attr);
                    bitWriter.writeBits(8, 1);
                    bitWriter.writeString(security.getSymbol() + ":" + security.getExchange());
                    int packetEnd = (bitWriter.position + 7) / 8;
                    Log.d("NewTick", "query snapshot");
                    PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.bSecurities, 1);
                    bitWriter.position = packetEnd * 8;
                } else {

                    bitWriter.writeBits(8, 1);
                    bitWriter.writeBits(8, attr);
                    bitWriter.writeBits(32, security.getPortfolioIndex().intValue());
                    int packetEnd = (bitWriter.position + 7) / 8;
                    Log.d("ss", "old query snapshot");
                    PacketSender.writeHeaderAt(bitWriter.data, headerStart, packetEnd - headerStart, SystemUtils.MessageType.Securities, 2);
                    bitWriter.position = packetEnd * 8;
                }
            }

        };

        // Asks for indicator group code 8 to 17 for the given symbols. It skips symbols whose
        // stored snapshot already carries date handlerIndex and drops those missing from
        // cacheBySymbol. A code outside 8 to 17 loads no snapshots, so every known symbol is
        // asked.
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
                List<? extends IndicatorSnapshot> snapshots = Collections.emptyList();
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

                // Indexes the stored snapshots by id, so each symbol is checked with one lookup.
                Map<String, IndicatorSnapshot> byId = new HashMap<>();
                for (IndicatorSnapshot snapshot : snapshots) {
                    byId.put(snapshot.getId(), snapshot);
                }
                List<String> targets = new ArrayList<>();
                for (String sc : siftedSymbols) {
                    PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(sc);
                    if (entry != null) {
                        IndicatorSnapshot existing = byId.get(sc);
                        // A missing snapshot, or one from another date, puts the symbol into the
                        // request as symbol:exchange.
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
                return (bitWriter.position + 7) / 8;
            }
            // Layout: count 1, attribute, 8-bit symbol count, then the strings. The list is cut at
            // 255 so that it fits the count byte.
            private void writeSymbolList(BitWriter bw, int attr, List<String> scs) {
                int i2d = bw.position / 8;
                bw.skipBits(5 * 8);
                bw.writeBits(8, 1);
                bw.writeBits(8, attr);
                bw.writeBits(8, Math.min(scs.size(), 255));
                for(String sc : scs.subList(0, Math.min(scs.size(), 255))) {
                    bw.writeString(sc);
                }
                int i2d2 = (bw.position + 7) / 8;
                PacketSender.writeHeaderAt(bw.data, i2d, i2d2 - i2d, SystemUtils.MessageType.bSecurities, 1);
                bw.position = i2d2 * 8;
            }
        };

        // subscribeItems stores this listener, so each main quote for a subscribed entry leads to
        // a tick-gap request for it.
        updateListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                RealtimeQuoteCache.sendQuoteRequest(entry);
            }
        };
        // Asks for the serial gaps of the entry through futureRequest.
        syncListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                RealtimeQuoteCache.sendFutureRequest(entry);
            }
        };
        // Sends the attribute 3 query for all subscribed entries once, then clears active2, which
        // stops both list encoders.
        futureQueryListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                PacketSender.sendLengthPacket(RealtimeQuoteCache.futureQueryEncoder, null);
                RealtimeQuoteCache.active2 = false;
            }
        };
        listQueryListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                PacketSender.sendLengthPacket(RealtimeQuoteCache.listQueryEncoder, null);
                RealtimeQuoteCache.active2 = false;
            }
        };
        // Asks again for the product attribute of the primary entry; setPrimaryItem must have set
        // activeEntry first.
        activeEntryListener = new QuoteListener() {
            @Override
            public void onQuote(PortfolioEntry entry) {
                RealtimeQuoteCache.activeEntry.realtime.refreshPrimaryItem();
            }
        };
        // subscribeItems uses this listener as its default.
        defaultSubscription = updateListener;
    }

    /**
     * The ETF value, read as a delta from lastPrice.
     */
    public static class EtfData {
        private float value;
    }

    /**
     * Future block. RT packets send open, high and low as deltas from lastPrice and close as a
     * plain decimal. LPCB packets send doubles, and only readQuoteFields and readFutureFields fill
     * volume.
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
        public float getClose() { return close; } // 收
        private float reserved;
    }

    /**
     * Index statistics filled by applyIndexRecord, readQuoteFields, parseIndexTick and
     * parseMainQuote; each of them writes only the fields its packet carries.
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
        public long getAskTime() { return buyVolume; }
        public long getLow() { return low; }
        public float getChange() { return change; }
        public float getAskPrice() { return askPrice; }
        public float getAmplitude() { return amplitude; }
        public int getUpCount() { return upCount; }
        public int getDownCount() { return downCount; }
        public int getFlatCount() { return flatCount; }
        private long buyVolume;
        private float changePct;
        private long sellVolume;

        public long getBuyVolume() {
            return buyVolume;
        }

        public long getSellVolume() {
            return sellVolume;
        }

        public float getChangePct() {
            return changePct;
        }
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
            return totalVolume;
        }

        public long getWeakData() {
            return low;
        }
        private double avgAskPrice;
        private double turnover;
        private double totalAmount;

        // Advance/decline values and unchanged volume: not carried by the index packets; stay 0.
        private float advanceValue, declineValue, unchangedValue;
        private long unchangedVolume;

        public float getAdvanceValue() { return advanceValue; }
        public float getDeclineValue() { return declineValue; }
        public float getUnchangedValue() { return unchangedValue; }
        public long getUnchangedVolume() { return unchangedVolume; }
    }

    /**
     * One depth level holding both sides; DepthParser and QuoteBook fill it.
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
     * WarrantHandler calls it once with null after a whole warrant list.
     */
    public interface ChangeListener {
        void onItemChanged(PortfolioEntry entry);
    }

    /**
     * Reply to a focus or bid/ask command; it only logs the 32-bit time stamp and the code byte.
     */
    private static class FocusHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader packet) {
            SystemUtils.BitReader bitReader = new SystemUtils.BitReader(packet.bytes, packet.offset * 8);
            int time_stamp = bitReader.readBits(32);
            int code = bitReader.readBits(8);
            Log.d("ss","set focus   time_stamp = " +time_stamp);
            Log.d("ss","set focus   code = " +code);
        }
    }

    /**
     * RT code 5: the ETF value as a delta from lastPrice, so nothing is stored until a quote has
     * set lastPrice.
     */
    private static class EtfHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader packet) {
            PortfolioEntry security = findById(packet.mode);
            if (security == null) return;
            RealtimeQuoteCache rd = security.realtime;
            if (rd.lastPrice == 0.0f) return;
            rd.setDataType(SystemUtils.SecurityType.ETF);
            ((EtfData) rd.data).value = new SystemUtils.PriceBitReader(packet.bytes, packet.offset * 8).readPriceDelta(rd.lastPrice);
            // As in every handler here, listeners are called only when the packet's limit field is
            // 0.
            if (packet.limit == 0) notifyListeners(security);
        }
    }

    public static interface DataListener {
        public void onDataChanged(PortfolioEntry portfolioEntry);
    }

    public static interface ListListener {
        public void onItemsChanged(List<PortfolioEntry> items);
    }

    public static interface ItemUpdateListener {
        public void onItemUpdated(PortfolioEntry portfolioEntry);
    }

    /**
     * RT code 8. Packets for unknown keys go to futureFallbackHandler when one is set.
     */
    private static class FutureQuoteHandler
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry = findById(header.mode);
            if (portfolioEntry == null) {
                if (futureFallbackHandler != null) {
                    futureFallbackHandler.onResult(header);
                }
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;
            float lastPrice
                = realtime.lastPrice;
            if (lastPrice == 0.0F) {
                return;
            }
            realtime.setDataType(SecurityType.Future);
            FutureData futureData = (FutureData) realtime.data;
            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            futureData.open = reader.readPriceDelta(realtime.lastPrice);
            futureData.high = reader.readPriceDelta(realtime.lastPrice);
            futureData.low = reader.readPriceDelta(realtime.lastPrice);
            // Close is read as a plain decimal, not as a delta.
            futureData.close = reader.readDecimal();
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * RT code 25: one byte stored in isNewHigh.
     */
    private static class StatusHandler
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry =
                findById(header.mode);
            if (portfolioEntry == null) {
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;

            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            realtime.isNewHigh = (byte) reader.readBits(8);
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * RT code 24: one byte stored in marketState.
     */
    private static class ByteStatusParser
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry =
                findById(header.mode);
            if (portfolioEntry == null) {
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;

            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            realtime.marketState = (byte) reader.readBits(8);
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    /**
     * RT code 13: open, high, low and close as deltas from lastPrice, then the deal count as a
     * decimal.
     */
    private static class OhlcQuoteHandler
            implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry portfolioEntry = findById(header.mode);
            if (portfolioEntry == null) {
                return;
            }
            RealtimeQuoteCache realtime = portfolioEntry.realtime;
            float lastPrice
                = realtime.lastPrice;
            if (lastPrice == 0.0F) {
                return;
            }
            int payloadLength = header.offset;
            byte[] payload = header.bytes;
            PriceBitReader reader =
                new PriceBitReader(payload, payloadLength * 8);
            realtime.openPrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.highPrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.lowPrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.closePrice = reader.readPriceDelta(realtime.lastPrice);
            realtime.dealCount = (long) reader.readDecimal();
            if (header.limit == 0) {
                notifyListeners(portfolioEntry);
            }
        }
    }

    public interface ItemListener {
        void onItem(PortfolioEntry entry);
    }

    /**
     * RT code 6: last price as a delta from 0, bid and ask as deltas from that price, open
     * interest as a decimal, then the 16-bit date.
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
            float price = stream.readPriceDelta(0);                   // lastPrice
            float bid = stream.readPriceDelta(price);                // bidPrice
            float ask = stream.readPriceDelta(price);        // askPrice2
            long openInterest = (long) stream.readDecimal();  // openInterest

            // The date is applied before the prices are stored. A new date makes setMaxValue reset
            // the cache, which zeroes lastPrice and the rest, and the values below are then
            // written onto the cleared state.
            cache.setMaxValue(stream.readBits(16));
            cache.lastPrice = price;
            cache.bidPrice = bid;
            cache.askPrice2 = ask;
            cache.openInterest = openInterest;

            if (pkt.limit == 0) {
                notifyListeners(item);
            }
        }
    }

    /**
     * One underlying of a warrant: the commodity, its key and an amount.
     */
    public static class Contract {
        private CommodityRepository security;
        private String label;
        private float amount;

        public CommodityRepository getSecurity() {
            return security;
        }

        public float getAmount() {
            return this.amount;
        }
    }

    /**
     * Warrant data: premium, multiplier, lot size, call/put type, rate and a list of underlyings,
     * of which count entries are in use.
     */
    public static class OptionChain {
        public enum OptionType {
            CALL, PUT
        }

        private float premium;
        private short multiplier;
        private short lotSize;
        private OptionType optionType;
        private float rate;

        private byte count;
        private Contract[] entries;


        {
            entries = new Contract[1];
            entries[0] = new Contract();
        }

        public float getPremium() {
            return premium;
        }

        public int getMultiplier() {
            return multiplier;
        }

        /**
         * count is a byte read as unsigned (count & 0xFF), so up to 255 entries. The array can be
         * longer than count when an earlier packet had more entries.
         */
        public List<Contract> getEntries() {
            if (entries.length == (count & 0xFF)) {
                return Arrays.asList(entries);
            } else {
                return Arrays.asList(entries).subList(0, count & 0xFF);
            }
        }
        private float strikePrice;

        // Not carried by the warrant packet; stays 0.
        private int expiryDate;

        public float getStrikePrice() {
            return strikePrice;
        }

        public int getExpiryDate() {
            return expiryDate;
        }

        public OptionChain() {
            this.entries[0] = new Contract();
        }
    }

    /**
     * bSecurities code 14: a 16-bit count of warrants, each a warrant key, an underlying key and
     * five fixed fields. Keys arrive as two colon-separated parts, and reverseKey swaps them to
     * match cacheBySymbol: "EX:ABC" becomes "ABC:EX".
     */
    private static class WarrantHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader args) {
            PriceBitReader bb = new PriceBitReader(args.bytes, args.offset * 8);
            int count = bb.readBits(16);

            for (int i = 0; i < count; ++i) {
                String key = reverseKey(bb.readUtf8String());

                // For an unusable key the underlying string and the fields are still read, so the
                // next warrant starts at the right bit.
                if (key == null) {
                    bb.readUtf8String();
                    skipWarrantFields(bb);
                    continue;
                }

                PortfolioEntry pitem = PortfolioManager.cacheBySymbol.get(key);

                if (pitem == null) {
                    bb.readUtf8String();
                    skipWarrantFields(bb);
                    continue;
                }

                RealtimeQuoteCache cache = pitem.realtime;
                cache.setDataType(SecurityType.Warrant);

                OptionChain optionChain = (OptionChain) cache.data;
                Contract contract = optionChain.entries[0];
                // Only one underlying is stored, in the pre-made entry 0.
                optionChain.count = 1;
                key = reverseKey(bb.readUtf8String());

                if (key == null) {
                    skipWarrantFields(bb);
                    continue;
                }

                contract.security = CommodityRepository.cache.getCommodity(key);
                contract.label = key;
                optionChain.premium = bb.readFloat();
                optionChain.lotSize = (short) bb.readBits(16);
                contract.amount = bb.readFloat();

                int ot = bb.readBits(8);

                // 1 is CALL and 2 is PUT; 0 leaves the type unchanged, and any other value shows
                // the server error message.
                if (0 < ot && ot < 3) {
                    optionChain.optionType = OptionChain.OptionType.values()[ot - 1];
                } else if (ot != 0) {
                    Quadetec.showStringRes(AppResources.StringRes.server_error);
                }

                optionChain.rate = bb.readFloat();

            }

            // A single change call with null covers the whole list.
            if (changeListener != null) {
                changeListener.onItemChanged(null);
            }

        }

        /**
         * Must consume exactly the fields the loop reads: float premium, 16-bit lot size, float
         * amount, 8-bit type and float rate.
         */
        private static void skipWarrantFields(PriceBitReader bb) {
            bb.readFloat();
            bb.readBits(16);
            bb.readFloat();
            bb.readBits(8);
            bb.readFloat();
        }

    }

    /**
     * Represents an instantaneous order book snapshot.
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

        // Not carried by the book packet; stays 0.
        private float eps;
        private float yield;

        public float getEps() {
            return eps;
        }

        public float getYield() {
            return yield;
        }
    }

    /**
     * Holds the bid and ask depth levels.
     */
    public static class Depth {

        /**
         * One side of the book. levels only grows, and count says how many leading entries the
         * last packet filled.
         */
        private static class DepthSide {
            /*
             * Length of the 'levels' array can be zero.
			 * It is never null and synchronization is not necessary.
			 */
            private DepthLevel[] levels = {};
            /*
             * There may be uninitialized items in complements,
			 * however count can be used to indicate the number of initialized items.
			 */
            private byte count;

            private List<DepthLevel> getLevels() {
                if (levels.length == count) {
                    return Arrays.asList(levels);
                } else {
                    return Arrays.asList(levels).subList(0, count);
                }

            }

            /*
             * Resize the parsing bufferes to the specified capacity.
             */
            private void resize(int capacity) {
                // Resize the parsing array as needed.
                if (levels.length < capacity) {
                    DepthLevel[] tmp = new DepthLevel[capacity];
                    for (int j = 0; j < capacity; ++j) {
                        tmp[j] = new DepthLevel();
                    }

                    levels = tmp;
                }

                // When the array is already big enough it is reused, so the previous packet's
                // DepthLevel objects are overwritten in place.
                count = (byte) capacity;
            }

            /*
             * Read and parse order book data from the specified buffer.
             */
            private void readLevels(PriceBitReader pb) {
                // LPCB levels: an 8-bit count, then per level the broker text, a 16-bit code and a
                // double price. The other path: a 3-bit count (at most 7), a 16-bit broker id, a
                // 16-bit code and a decimal price.
                if (Quadetec.isLpcbSource()) {
                    int count = pb.readBits(8);
                    // A zero count returns before resize, so the previous count and levels stay as
                    // they were.
                    if (count == 0) {
                        return;
                    }

                    // Resize the parsing array as needed.
                    resize(count);

                    for (int j = 0; j < count; ++j) {
                        DepthLevel dl = levels[j];


                        String brokerText = pb.readUtf8String();
                        // Only an all-digit text is parsed as a broker id; a text with any other
                        // character keeps the previous id.
                        boolean digit = true;
                        for (int i = 0; i < brokerText.length(); i++) {
                            if (!Character.isDigit(brokerText.charAt(i))) {
                                digit = false;
                            }
                        }
                        if (digit) {
                            try {
                                dl.brokerId = Short.parseShort(brokerText);
                            } catch (NumberFormatException e) {
                                // empty or outside the short range: the old brokerId is kept
                            }
                        }
                        dl.code = (short) pb.readBits(16);
                        dl.price = (float) pb.readDouble();

                    }
                } else {
                    int count = pb.readBits(3);
                    // Zero-size is not accounted for by the parser behavior.
                    if (count == 0) {
                        return;
                    }
                    // Resize the parsing array as needed.
                    resize(count);

                    for (int j = 0; j < count; ++j) {
                        DepthLevel dl = levels[j];

                        dl.brokerId = (short) pb.readBits(16);
                        dl.code = (short) pb.readBits(16);
                        dl.price = pb.readDecimal();
                    }
                }
            }
        }

        private float bidPrice;
        private float askPrice;
        private final DepthSide bids = new DepthSide();
        private final DepthSide asks = new DepthSide();

        public float getBidPrice() {
            return bidPrice;
        }

        public float getAskPrice() {
            return askPrice;
        }

        public List<DepthLevel> getBids() {
            return bids.getLevels();
        }

        public List<DepthLevel> getAsks() {
            return asks.getLevels();
        }

        // Non-thread-safe
        void update(PacketHeader packetHeader, float reference) {
            // Non-LPCB depth: prices are deltas from reference, the cache's lastPrice, so nothing
            // is read while it is 0.
            if (reference == 0) {
                return;
            }

            PriceBitReader reader = new PriceBitReader(packetHeader.bytes,
                    packetHeader.offset * 8);


            // In some cases, the server indicates that somthing has gone
            // wrong.  We just ignore the error at the moment.
            if (packetHeader.lowerBound == MessageType.Securities.ordinal()) {
                // A zero test byte on a Securities packet means no depth follows, and both sides
                // keep their values.
                int test = reader.readBits(8);

                if (test == 0) {
                    return;
                }
            }


            // Scope 0 updates bids, 1 updates asks and 2 updates both; 3 reads nothing more.
            int scope = reader.readBits(2);
            /// If the packet just changes the ask prices, skip the bid site.
            if (scope == 0 || scope == 2) {
                    /*
                     * Read out that half of the packet.
					 */
                bidPrice = reader.readPriceDelta(reference);
                bids.readLevels(reader);
            }

            /// If the packet just changes the bid prices, skip the ask site.
            if (scope == 1 || scope == 2) {
                askPrice = reader.readPriceDelta(reference);
                asks.readLevels(reader);
            }
        }

        /**
         * LPCB depth. The caller owns the reader, so in a packet with several items the next item
         * starts where this one ended. Prices are doubles and the scope takes 8 bits.
         */
        void update(PacketHeader packetHeader, PriceBitReader reader) {
            // In some cases, the server indicates that somthing has gone
            // wrong.  We just ignore the error at the moment.
            if (packetHeader.lowerBound == MessageType.bSecurities.ordinal()) {
                int test = reader.readBits(8);

                if (test == 0) {
                    return;
                }
            }

            int scope = reader.readBits(8);
            /// If the packet just changes the ask prices, skip the bid site.
            if (scope == 0 || scope == 2) {
                    /*
                     * Read out that half of the packet.
                     */
                bidPrice = (float) reader.readDouble();
                bids.readLevels(reader);
            }

            /// If the packet just changes the bid prices, skip the ask site.
            if (scope == 1 || scope == 2) {
                askPrice = (float) reader.readDouble();
                asks.readLevels(reader);
            }
        }

        /**
         * Represents an entry in the order book half.
         */
        public static class DepthLevel {
            private float price;
            private short brokerId, code;
            // Not carried by the emerging-stock depth packet; stays 0.
            private float volume;

            public float getVolume() {
                return volume;
            }

            public float getPrice() {
                return price;
            }

            /**
             * Looks the broker up by id on each call.
             */
            public BrokerCache.Broker getBroker() {
                return BrokerCache.getBroker(brokerId);
            }

            public EmergingStore.EmergingItem getEmergingItem() {
                return EmergingStore.findByCode(this.code);
            }

        }


    }

    /**
     * Non-LPCB best-five book kept in sessionState. levels only grows, and count tells how many
     * entries are valid.
     */
    public static class DepthParser {

        public static List<BidAskSnapshot> emptyDepth = Collections.emptyList();

        /*
         * There may be uninitialized items in complements,
         * however count can be used to indicate the number of initialized items.
         */
        private byte count;
        /*
         * Length of the 'levels' array can be zero.
         * It is never null and synchronization is not necessary.
         */
        private BidAskSnapshot[] levels = {};

        public List<BidAskSnapshot> getLevels() {
            if (levels.length == count) {
                return Arrays.asList(levels);
            } else {
                return Arrays.asList(levels).subList(0, count);
            }
        }

        /**
         * tickSize is the cache's lastPrice as passed by DepthUpdateHandler; the first bid and ask
         * are read as deltas from it.
         */
        public void parse(PacketHeader packetHeader, float tickSize) {
            if (tickSize == 0) {
                return;
            }
            PriceBitReader reader = new PriceBitReader(packetHeader.bytes,
                    packetHeader.offset * 8);
            // In some cases, the server indicates that somthing has gone
            // wrong.  We just ignore the error at the moment.
            if (packetHeader.lowerBound == MessageType.Securities.ordinal()) {
                int test = reader.readBits(8);

                if (test == 0) {
                    return;
                }
            }

            // Up to 7 levels, since the count has 3 bits. Zero keeps the old levels and count.
            int count = reader.readBits(3);
            // Zero-size is not accounted for by the parser behavior.
            if (count == 0) {
                return;
            }
            // Resize the parsing array as needed.
            if (levels.length < count) {
                BidAskSnapshot[] tmp = new BidAskSnapshot[count];
                for (int j = 0; j < count; ++j) {
                    tmp[j] = new BidAskSnapshot();
                }

                levels = tmp;
            }
            this.count = (byte) count;

            int bp;
            int ap;
            BidAskSnapshot first = levels[0];
            float bidp;
            float askp;

            // bp and ap remember where the last fresh bid and ask deltas started, so a later level
            // can replay them.
            bp = reader.position;
            bidp = reader.readPriceDelta(tickSize);
            first.bid = bidp;
            first.bidVolume = reader.readDecimal();

            ap = reader.position;
            askp = reader.readPriceDelta(tickSize);
            first.ask = askp;
            first.askVolume = reader.readDecimal();

            // Each further price is either a new delta or a re-read of the
            // previous delta at its saved position.
            for (int j = 1; j < count; ++j) {
                BidAskSnapshot current = levels[j];


                // Flag 0 brings a fresh delta from the previous bid, and its position is saved for
                // later replays.
                switch (reader.readBits(1)) {
                    case 0: {
                        bp = reader.position;
                        bidp = reader.readPriceDelta(bidp);
                        break;
                    }
                    case 1: {
                        int resumePosition = reader.position;

                        // Bit 1 means the step is not resent. The reader jumps back to the bits of
                        // the last fresh bid delta, applies them again to the latest bid, then
                        // returns to resumePosition so the stream resumes after the flag.
                        reader.position = bp;
                        bidp = reader.readPriceDelta(bidp);
                        reader.position = resumePosition;
                        break;
                    }
                }

                current.bid = bidp;
                current.bidVolume = reader.readDecimal();

                // The ask side follows the same replay rule, using ap.
                switch (reader.readBits(1)) {
                    case 0: {
                        ap = reader.position;
                        askp = reader.readPriceDelta(askp);
                        break;
                    }
                    case 1: {
                        int resumePosition = reader.position;

                        reader.position = ap;
                        askp = reader.readPriceDelta(askp);
                        reader.position = resumePosition;
                        break;
                    }
                }

                current.ask = askp;
                current.askVolume = reader.readDecimal();
            }

        }

    }

    /**
     * LPCB book with bids and asks as doubles and separate counts. Each read builds new level
     * objects, so a list already handed out by getLevels keeps the old values.
     */
    public static class QuoteBook {
        public static List<BidAskSnapshot> emptyBook = Collections.emptyList();

        /*
         * There may be uninitialized items in complements,
         * however count can be used to indicate the number of initialized items.
         */
        private byte count;

        /*
         * Length of the 'levels' array can be zero.
         * It is never null and synchronization is not necessary.
         */
        private BidAskSnapshot[] publishedLevels = {};

        /*
         * Make sure to assign a newly created array to pending instead of
         * modifying the existing contents given that other users may be holding
         * reference to the existing data.
         */
        private BidAskSnapshot[] pendingLevels = {};


        public synchronized List<BidAskSnapshot> getLevels() {
            synchronized (publishedLevels) {
                if (publishedLevels.length == count) {
                    return Arrays.asList(publishedLevels);
                } else {
                    return Arrays.asList(publishedLevels).subList(0, count);
                }
            }
        }

        /**
         * With 3 bids and 5 asks, count becomes 5 and levels 3 and 4 keep bid and bidVolume at 0.
         * With 5 bids and 3 asks, levels 3 and 4 keep ask and askVolume at 0.
         */
        public void read(PriceBitReader reader) {
            synchronized (publishedLevels) {
                // Because the array is a new empty one on every call, the size check below always
                // allocates fresh objects for a non-zero count.
                pendingLevels = new BidAskSnapshot[0];

                // parse bids
                int count = reader.readBits(8);
                if (pendingLevels.length < count) {
                    BidAskSnapshot[] tmp = new BidAskSnapshot[count];
                    for (int j = 0; j < count; ++j) {
                        tmp[j] = new BidAskSnapshot();
                    }

                    pendingLevels = tmp;
                }

                this.count = (byte) count;
                for (int j = 0; j < count; ++j) {
                    BidAskSnapshot current = pendingLevels[j];


                    current.bid = (float) reader.readDouble();
                    current.bidVolume = (float) reader.readDouble();
                }

                // parse asks
                int count2 = reader.readBits(8);
                // Grows to the ask count and carries over the bid objects already filled.
                if (pendingLevels.length < count2) {
                    BidAskSnapshot[] tmp = new BidAskSnapshot[count2];
                    for (int j = 0; j < count2; ++j) {
                        if (j < count) {
                            tmp[j] = pendingLevels[j];
                        } else {
                            tmp[j] = new BidAskSnapshot();
                        }
                    }

                    pendingLevels = tmp;
                }
                this.count = count > count2 ? (byte) count : (byte) count2;
                for (int j = 0; j < count2; ++j) {
                    BidAskSnapshot current = pendingLevels[j];


                    current.ask = (float) reader.readDouble();
                    current.askVolume = (float) reader.readDouble();
                }
                // Publishes a copy of the array.
                publishedLevels = pendingLevels.clone();
            }

        }

    }

    /**
     * Row holder for the notify-setting value table: symbol is the commodity id, bid the target
     * price, ask the price step, bidSize the up/down flag and askSize the gain/stop flag, as
     * applyPriceShift writes them back.
     */
    public class Quote {
        String symbol;
        double bid;
        double ask;
        int bidSize;
        int askSize;

        public Quote() {
            this.bid = 0;
            this.ask = 0;
            this.bidSize = 0;
            this.askSize = 0;
        }

        public String getSymbol() {
            return this.symbol;
        }

        public double getBid() {
            return this.bid;
        }

        public double getAsk() {
            return this.ask;
        }

        public int getBidSize() {
            return this.bidSize;
        }

        public int getAskSize() {
            return this.askSize;
        }

        public void setValues(String strSymbol, double dBid, double dAsk, int nBidSize, int nAskSize) {
            this.symbol = strSymbol;
            this.bid = dBid;
            this.ask = dAsk;
            this.bidSize = nBidSize;
            this.askSize = nAskSize;
        }
    }

    /**
     * Builds the bid/ask stream command. LPCB (Command 24): args [key, flag], with flag 1 to start
     * and 0 to stop; null args writes nothing. Other path (Command 2): args [key] sends byte 2 and
     * the key to start, and null args sends byte 3 to stop.
     */
    public static class BidAskQuerier implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(PacketData packet) {

            // Writing starts at bit 40, leaving 5 bytes for the header that writeHeader fills with
            // the total length.
            BitWriter bitWriter = new BitWriter(packet.bytes, 5 * 8);

            if (Quadetec.isLpcbSource()) {
                if (packet.args != null) {
                    Log.d("NewTick", "4-24  query bidask");

                    Calendar ca = Calendar.getInstance();
                    // The hour of the day, 0 to 23.
                    // The 32-bit field packs the time as hhmmsst, so 9:30:15.7 becomes 9301507.
                    int hour = ca.get(Calendar.HOUR_OF_DAY);
                    int minute = ca.get(Calendar.MINUTE);
                    int second = ca.get(Calendar.SECOND);
                    int mill_sec = ca.get(Calendar.MILLISECOND) / 100;
                    bitWriter.writeBits(8, 2);
                    bitWriter.writeBits(8, (Integer) packet.args[1]);
                    bitWriter.writeBits(32, hour * 1000000 + minute * 10000 + second * 100 + mill_sec);
                    // An item count of 1 goes before the key.
                    bitWriter.writeBits(16, 1);
                    bitWriter.writeBits(32, (Integer) packet.args[0]);
                    PacketSender.writeHeader(packet.bytes, (bitWriter.position + 7) / 8, MessageType.Command,
                            24);
                }

            } else {
                if (packet.args != null) {
                    bitWriter.writeBits(8, 2);
                    bitWriter.writeBits(32, (Integer) packet.args[0]);
                    Log.d("stopBidAskQuery", "BidAskQuerier   start pi =  " + packet.args[0]);
                } else {
                    bitWriter.writeBits(8, 3);
                    Log.d("stopBidAskQuery", "BidAskQuerier  stop");
                }
                PacketSender.writeHeader(packet.bytes, (bitWriter.position + 7) / 8,
                        MessageType.Command, 2);
            }

        }

    }

    /**
     * LPCB-only tick focus command: byte 1, the start/stop flag from args[1], the hhmmsst time and
     * one key, under Command 24. Other sources write nothing.
     */
    public static class FocusRequester implements PacketSender.PacketWriter {
        @Override
        public void fillPacket(PacketData packet) {

            BitWriter bitWriter = new BitWriter(packet.bytes, 5 * 8);

            if (Quadetec.isLpcbSource()) {
                if (packet.args != null) {
                    Log.d("NewTick", "4-24  tick set focus");

                    Calendar ca = Calendar.getInstance();
                    int hour = ca.get(Calendar.HOUR_OF_DAY);
                    int minute = ca.get(Calendar.MINUTE);
                    int second = ca.get(Calendar.SECOND);
                    int mill_sec = ca.get(Calendar.MILLISECOND) / 100;
                    bitWriter.writeBits(8, 1);
                    bitWriter.writeBits(8, (Integer) packet.args[1]);
                    bitWriter.writeBits(32, hour * 1000000 + minute * 10000 + second * 100 + mill_sec);
                    bitWriter.writeBits(16, 1);
                    bitWriter.writeBits(32, (Integer) packet.args[0]);
                    PacketSender.writeHeader(packet.bytes, (bitWriter.position + 7) / 8, MessageType.Command,
                            24);
                }
            }

        }

    }

    /**
     * LPCB tick decoder. bRT packets carry one tick for header.mode: code 3 a trade tick, code 4
     * an index tick. Other types are query replies that carry the key in the payload and a list of
     * length-prefixed records; stored ticks newer than the query start are dropped first. Each
     * record is merged into pendingQuotes in time order and into the day's OHLC.
     */
    private static class TickHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            PriceBitReader bitr = new PriceBitReader(header.bytes, header.offset * 8);//position

            PortfolioEntry key;
            if (header.lowerBound.intValue() == MessageType.bRT.ordinal()) {
                key = findById(header.mode);
                if (key == null) {
                    // Only code-3 pushes for unknown keys go to fallbackHandler.
                    if (header.lowerBound.intValue() == MessageType.bRT.ordinal() && header.upperBound.intValue() == 3
                            && fallbackHandler != null) {
                        fallbackHandler.onResult(header);
                    }
                    return;
                }
                Log.d("NewTick", "xxx lpcb tick   pi = " + key.getDisplayName() + "  msgType = " + header.lowerBound + "  cmdType = " + header.upperBound);

                // Nothing is decoded for an entry whose market is unknown.
                if (MarketInfo.getMarket(key.getItemOrder()) == null) return;
                RealtimeQuoteCache rtData = key.realtime;

                // While bit3Flag or bit1Flag is set, codes 10 to 12 clear them and auctionStatus
                // and start a fresh DepthParser.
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
                key = findById(bitr.readBits(32));
                if (key == null) return;
                RealtimeQuoteCache rtData = key.realtime;

                // 'A' replies are checked against cacheRevision and other replies against countB.
                // Ticks after that time are removed, so the reply replaces them instead of adding
                // duplicates.
                char queryMethod = (char) bitr.readBits(8);
                Log.d("NewTick", "lpcb tick queryMethod = " + queryMethod);

                int count = bitr.readBits(32);
                Log.d("NewTick", "lpcb tick   count = " + count);
                if (count == 0) return;

                // One record type applies to the whole reply.
                int recordType = bitr.readBits(8);
                if (queryMethod == 'A') {
                    removeTicksAfter(rtData.pendingQuotes, rtData.cacheRevision);
                } else {
                    removeTicksAfter(rtData.pendingQuotes, rtData.countB);
                }
                // A query reply restarts the push counter that triggers compactTicks.
                rtData.isExceeded = false;
                rtData.sendTickFlag = 0;

                // 每筆資料前帶有長度，讀完後跳到下一筆的起點
                for (int i = 0; i < count; i++) {
                    int recordLength = bitr.readBits(8);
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
                    // Jumps ahead by the record's length, so unknown record types and unread
                    // trailing fields are skipped.
                    bitr.position = start + recordLength * 8;
                }
            }

            switch (header.limit) {
                case 0:
                    dispatchUpdate(key, header);
                    break;
            }
        }

        /**
         * Record layout: 16-bit field mask, 32-bit packed time, status byte, then each field whose
         * mask bit is set, all as doubles: bit 0 price, bit 1 period volume, bit 2 total, bit 3
         * two prices, bit 4 two counts.
         */
        private void applyTickRecord(SystemUtils.PriceBitReader bitr, RealtimeQuoteCache rtData, String key, Integer msgType, char queryMethod) {
            // 頭部
            int headerBits = bitr.readBits(16);
            int time = bitr.readBits(32); // 時間
            int statusFlags = bitr.readBits(8); // 狀態

            // Status bits 7 and 6 are copied into their own flags.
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

            // Status bit 5 sets bit3Flag. A record without it, arriving while bit3Flag or bit1Flag
            // is set, clears both flags and auctionStatus and gives the entry a fresh QuoteBook.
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

            // The record is stored only for query replies (key null) or entries still referenced
            // by a portfolio, and not while bit3Flag is set. OHLC is updated either way.
            if ((key == null || PortfolioManager.getItemRefCount(key) > 0) && rtData.bit3Flag == 0) {
                final int minute = toHundredths(time);
                RtRecord record = new RtFloatRecord();
                record = this.insertSorted(rtData.pendingQuotes, minute, record, dealPrice);
                ((RtFloatRecord) record).updateScaledTotals(minute, dealPrice, askPrice, bidPrice, totalTickCount, periodVolume, dealCount, periodTicks);
                // After 200 pushes, and with more than 201 records, the time of the record 200
                // places before the newest goes to compactTicks; with 250 records that is index
                // 49.
                if (rtData.sendTickFlag >= 200 && rtData.pendingQuotes.size() - 1 - 200 > 0) {
                    rtData.tertiaryData = rtData.pendingQuotes.get(rtData.pendingQuotes.size() - 1 - 200).getPacked();
                    compactTicks(rtData.pendingQuotes, rtData.tertiaryData);

                    rtData.isExceeded = true;
                }
                // Reply ticks advance the matching query start to the newest time seen; pushed
                // ticks count toward the 200 threshold.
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

            // updateOhlc receives periodVolume as the running total and totalTickCount as the
            // fallback delta. The first and second optional prices land in auxPriceA and askPrice.
            updateOhlc(rtData, 0, time, dealPrice, askPrice, bidPrice, totalTickCount, periodVolume, false);
        }

        /**
         * Index record: a 16-bit mask, then bit 0 time and price, bit 1 cumulative total, bit 2
         * total volume, bit 3 the change block, bit 4 up/down/flat counts and bit 5 average and
         * ask. All numbers are doubles except the time.
         */
        private void applyIndexRecord(SystemUtils.PriceBitReader bitr, RealtimeQuoteCache rtData, String key, Integer msgType, char queryMethod) {
            rtData.setDataType(SecurityType.MarketIndex);
            IndexData data = (IndexData) rtData.data;

            // 頭部
            int headerBits = bitr.readBits(16);

            // Without bit 0x0001 there is no time or price, so the record is keyed at
            // toHundredths(0).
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
                data.totalVolume = (long) bitr.readDouble();
            }

            // The same index fields as BatchHandler's bits 5 to 7, in the same order.
            if (((headerBits & 0x0008) >> 3) == 1) {
                data.change = (float) bitr.readDouble();
                data.changePct = (float) bitr.readDouble();
                data.amplitude = (float) bitr.readDouble();
                data.buyVolume = (long) bitr.readDouble();
                data.low = (long) bitr.readDouble();
            }

            if (((headerBits & 0x0010) >> 4) == 1) {
                data.upCount = (short) bitr.readDouble();
                data.downCount = (short) bitr.readDouble();
                data.flatCount = (short) bitr.readDouble();
            }

            if (((headerBits & 0x0020) >> 5) == 1) {
                data.avgValue = bitr.readDouble();
                data.askPrice = (float) bitr.readDouble();
            }

            // Per-record volume is how much the cumulative total grew since the previous index
            // record.
            long volume = totalTickCount - rtData.lastValue;
            rtData.lastValue = totalTickCount;

            // Same storage rule as applyTickRecord, but without the bit3Flag check.
            if (key == null || PortfolioManager.getItemRefCount(key) > 0) {
                final int minute = toHundredths(time);
                RtRecord record = new RtRecord();
                record = this.insertSorted(rtData.pendingQuotes, minute, record, tickPrice);
                record.updateTotals(minute, tickPrice, totalTickCount, 0L);
                if (rtData.sendTickFlag >= 200 && rtData.pendingQuotes.size() - 1 - 200 > 0) {
                    rtData.tertiaryData = rtData.pendingQuotes.get(rtData.pendingQuotes.size() - 1 - 200).getPacked();
                    compactTicks(rtData.pendingQuotes, rtData.tertiaryData);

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

            updateOhlc(rtData, 0, time, tickPrice, 0.0d, 0.0d, volume, totalTickCount, false);
        }

        /**
         * Only a tick newer than tickCount changes the day values. dealVolume is the growth of
         * totalVolume over dealCount: dealCount 1000 and a total of 1200 give 200, and dealCount
         * becomes 1200. A total of 0 uses volumeDelta instead, and a smaller non-zero total keeps
         * both. Open is set once, high and low widen, and the two extra prices are kept only when
         * either is non-zero.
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
                if (aux1 != 0.0d || aux2 != 0.0d) {
                    rtData.auxPriceA = (float) aux1;
                    rtData.askPrice = (float) aux2;
                }
            }
        }

        /**
         * Compares two hundredths-of-a-second times by whole minutes. 9:30:00.00 is 3,420,000 and
         * 9:30:59.99 is 3,425,999; both divide down to minute 570, so the result is "E".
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
         * Merges a record into the time-sorted list by rebuilding it: smaller times are copied,
         * the new record goes before the first larger time, and the rest follows. Times [100, 200,
         * 300] with 250 give [100, 200, 250, 300]. An equal time returns the stored record, which
         * the caller then updates instead of adding a duplicate.
         */
        private RtRecord insertSorted(List<RtRecord> listeners, final int minute, RtRecord it, float price) {
            synchronized (listeners) {
                // 此清單即將重建，不再由共用參照指向
                if (refreshTickList == listeners) {
                    refreshTickList = null;
                }

                int i = 0;
                int size = listeners.size();
                List<RtRecord> list = Collections.synchronizedList(new ArrayList<RtRecord>());

                // An empty list takes the record directly.
                if (size == 0) {
                    listeners.add(it);
                    return it;
                }

                // A null ends the walk, and the remaining records from that null on are copied
                // back unchanged.
                while (i < size) {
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
         * Thins out the ticks of one minute. realIndex is the first record at or after the given
         * time, sameTimeCount counts the records just before it in the same minute, and
         * targetPrice is the price at realIndex. Depending on that count, earlier same-minute
         * records whose price repeats the target or sits between neighbours are removed, keeping
         * the highs and lows.
         */
        private void compactTicks(List<RtRecord> listeners, final int minute) {

            synchronized (listeners) {
                // 第一筆時間不小於 minute 的資料
                int realIndex = 0;
                // Because the list is sorted, counting the smaller times gives the index of the
                // first record not before the cut.
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i).getPacked() < minute)
                        realIndex++;
                }

                // 往前數出與 minute 同一分鐘的筆數
                int scanIndex = realIndex;
                int sameTimeCount = 0; // 和time相等的數量
                while (true) {
                    int last = scanIndex - 1;
                    // Walks back while the earlier record falls in the same minute; the first
                    // record from another minute ends the count.
                    if (last < 0 || !compareMinute(listeners.get(last).getPacked(), minute).equals("E")) {
                        break;
                    }
                    sameTimeCount++;
                    scanIndex--;
                }
                // The price of the first record at or after the cut time is the reference for all
                // the rules below.
                float targetPrice = listeners.get(realIndex).getPrice();

                if (sameTimeCount != 0) {
                    // With one earlier record, it is removed only when its price equals the
                    // target: 10.2 followed by a target of 10.2 leaves just the target.
                    if (sameTimeCount == 1) {
                        int last = realIndex - 1;
                        if (listeners.get(last).getPrice() == targetPrice) {
                            listeners.remove(last);
                        }
                    } else if (sameTimeCount == 2) {
                        // With two earlier records, a last price equal to the target is removed.
                        // Otherwise the last is removed when both lie above the target and it is
                        // the lower one, or both lie below and it is the higher one, so the
                        // extreme of the two stays. With 10.5, 10.3 and a target of 10.0, 10.3 is
                        // removed.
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
                        // With three earlier records, a last price equal to the target is removed.
                        // Otherwise, when the third-last differs from the target, the branches
                        // below decide which of the three to keep, favouring the extremes.
                        int last = realIndex - 1;
                        if (listeners.get(last).getPrice() == targetPrice) {
                            listeners.remove(last);
                        } else {
                            int thirdLast = realIndex - 3;
                            if (listeners.get(thirdLast).getPrice() != targetPrice) {
                                if (listeners.get(last).getPrice() > targetPrice) {
                                    int secondLast = realIndex - 2;
                                    // All three above the target: a last that is the lowest is
                                    // removed. When the third-last is the lowest, the last stays
                                    // only if it is the highest. When the second-last is the
                                    // lowest, it is removed if the last is the highest, and last
                                    // and second-last both go if the third-last is the highest.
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
                                                // Removals go from the higher index down, so the
                                                // second index still points at the intended record.
                                                listeners.remove(last);
                                                listeners.remove(secondLast);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                }
                                if (listeners.get(last).getPrice() < targetPrice) {
                                    int secondLast = realIndex - 2;
                                    // All three below the target: a last that is the highest of
                                    // the three, or lies between the other two, is removed. The
                                    // remaining conditions either drop the last together with the
                                    // second-last or keep all three.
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
                                        if (listeners.get(last).getPrice() > listeners.get(secondLast).getPrice()
                                                && listeners.get(last).getPrice() < listeners.get(thirdLast).getPrice()
                                                || listeners.get(last).getPrice() < listeners.get(secondLast).getPrice()
                                                && listeners.get(last).getPrice() > listeners.get(thirdLast).getPrice()) {
                                            listeners.remove(last);
                                            return;
                                        }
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
                                                listeners.remove(realIndex);
                                                listeners.remove(last);
                                            } else if (listeners.get(secondLast).getPrice() < listeners.get(thirdLast).getPrice()) {
                                                listeners.remove(realIndex);
                                                listeners.remove(last);
                                            }
                                        } else if (listeners.get(secondLast).getPrice() != targetPrice
                                                && listeners.get(thirdLast).getPrice() != targetPrice) {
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

    public interface UpdateListener {

        void onItemUpdated(PortfolioEntry portfolioEntry);
    }

    /**
     * Non-LPCB tick decoder. RT packets carry one tick for header.mode: 10 quote tick, 11 deal
     * tick, 12 index tick, 28 trailing quote tick. Securities replies to the catch-up requests
     * carry a 16-bit record count, one command type and length-prefixed records. Each tick is
     * stored by serial number and then folded into the cache's latest values by updateTickState.
     */
    private static class TickPacketHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(PacketHeader header) {
            PortfolioEntry entry = findById(header.mode);
            if (entry == null) {
                // Only RT codes 10 and 28 for unknown keys go to fallbackHandler.
                if (header.lowerBound == MessageType.RT.ordinal()
                        && (header.upperBound == 10 || header.upperBound == 28)
                        && fallbackHandler != null) {
                    fallbackHandler.onResult(header);
                }
                return;
            }
            MarketInfo market = MarketInfo.getMarket(entry.getItemOrder());
            if (market == null) return;
            RealtimeQuoteCache cache = entry.realtime;

            // Start time used to decode tick times: a per-symbol hour, else the first trading session
            String symbolKey = entry.getSymbol() + ":" + entry.getExchange();
            int sessionStartTime;
            if (MarketInfo.SymbolLookup.findSymbol(symbolKey, entry.getItemOrder())) {
                sessionStartTime = MarketInfo.SymbolLookup.getOpenHour();
            } else {
                MarketInfo.TradingSession firstSession =
                        market.getTradingSessions().get(0);
                sessionStartTime = firstSession.getStart();
            }

            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);

            // Reset the flags when a regular tick packet arrives
            if ((header.upperBound == 10 || header.upperBound == 11 || header.upperBound == 12)
                    && (cache.bit3Flag == 1 || cache.bit1Flag == 1)) {
                cache.bit3Flag = 0;
                cache.bit1Flag = 0;
                cache.auctionStatus = 0;
                cache.sessionState = new DepthParser();
            }

            if (header.lowerBound == MessageType.RT.ordinal()) {
                // Real-time packet
                if (header.upperBound == 28) {
                    // Code 28 sets bit3Flag before the tick is read.
                    cache.bit3Flag = 1;
                }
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
                if (totalRecords == 0) return;

                int commandType = reader.readBits(8);
                for (int record = 0; record < totalRecords; record++) {
                    int recordSize = reader.readBits(8);
                    int recordStartBit = reader.position;
                    switch (commandType) {
                        case 10:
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
                     * Moves the reader by the record's length, so fields left unread when a parser
                     * returned early are still skipped.
                     */
                    reader.position = recordStartBit + recordSize * 8;
                }
            }

            if (header.limit == 0) {
                dispatchUpdate(entry, header);
            }
        }

        /**
         * A flag bit after the time tells a full tick (0) from a status record (1, followed by 2
         * status bits). Status 2 or 3 only updates tickCount and tradeStatus (2 gives 1, 3 gives
         * 2) when the record is not older, and returns. Status 0 or 1 is read on as a full tick
         * but leaves tradeStatus unchanged; a full tick with a newer serial resets it to 0.
         */
        private void parseQuoteTick(PriceBitReader reader, RealtimeQuoteCache cache,
                                    int sessionStartTime, String symbolKey, PacketHeader header) {
            int effectiveTime = readIndexValue(reader, sessionStartTime);
            boolean firstField = (reader.readBits(1) == 0);

            if (!firstField) {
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
            // Without lastPrice the deltas cannot be decoded and the tick is dropped; in an
            // aggregated reply the caller still skips the record by its length.
            if (baseClose == 0.0f) return;

            short recordIndex = reader.readShort();
            float closePriceVal = reader.readPriceDelta(baseClose);
            int isDealFlag = reader.readBits(1);
            long dealVol = (long) reader.readDecimal();
            // Bid and ask are deltas from this tick's price, not from lastPrice.
            float bidPriceVal = reader.readPriceDelta(closePriceVal);
            float askPriceVal = reader.readPriceDelta(closePriceVal);

            // Trailing ticks (RT 28) are never stored in the record list, only logged, but
            // updateTickState still processes them.
            if (header.lowerBound == MessageType.RT.ordinal()
                    && header.upperBound == 28) {

                Log.d("newFuture", "TrailTick");
            } else if (recordIndex > 0) {
                // Realtime ticks are stored only for entries in at least one portfolio; reply
                // records (symbolKey null) are always stored.
                if (symbolKey == null || PortfolioManager.countPortfoliosContaining(symbolKey) > 0) {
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
         * Deal tick: time, serial, price delta, then an optional flag bit that, when 1, brings the
         * deal flag and the volume.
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
                // Reached only for a newer serial or serial 0. Otherwise these fields stay unread,
                // and in an aggregated reply the length skip steps over them.
                cache.setDataType(SecurityType.MarketIndex);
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
            // Serials not newer than counter change nothing here, since they were only stored;
            // serial 0 always passes. For a newer serial, dealVolume takes dealVol when the serial
            // is 1 or the deal flag is set, or the growth over dealCount when the serial is
            // exactly counter + 1: counter 41, dealCount 5000 and serial 42 with 5300 give 300. A
            // gap keeps the old dealVolume.
            if (cache.counter >= recordIndex && recordIndex != 0) {
                return;
            }
            if (cache.counter < recordIndex) {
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
            cache.tickCount = (short) effectiveTime;
            cache.closePrice = closePriceVal;
            // An unflagged tick carries the running total, so it becomes dealCount.
            if (isDealFlag == 0) {
                cache.dealCount = dealVol;
            }
            // Trailing ticks (subtype 28) leave open, high and low unchanged.
            if (cache.openPrice == 0.0f && packetSubtype != 28) {
                cache.openPrice = closePriceVal;
            }
            if (cache.highPrice < closePriceVal && packetSubtype != 28) {
                cache.highPrice = closePriceVal;
            }
            if ((cache.lowPrice > closePriceVal || cache.lowPrice == 0.0f) && packetSubtype != 28) {
                cache.lowPrice = closePriceVal;
            }
            // Bid and ask are kept only when the tick carried one; deal and index ticks pass 0 for
            // both.
            if (bidPriceVal != 0.0f || askPriceVal != 0.0f) {
                cache.auxPriceA = bidPriceVal;
                cache.askPrice = askPriceVal;
            }
        }

        /**
         * Serial n lives at index n - 1. A serial past the end pads the list with nulls: size 3
         * and serial 6 add two nulls, then the record at index 5. An existing record at the slot
         * is returned for the caller to overwrite, and a null hole is filled with the new record.
         */
        private RtRecord getOrCreateRecord(List<RtRecord> records, int index, RtRecord newRecord) {
            synchronized (records) {
                // Any change to this list clears the static refreshTickList reference if it points
                // here.
                if (RealtimeQuoteCache.refreshTickList == records) {
                    RealtimeQuoteCache.refreshTickList = null;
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
     * LPCB book packets: bRT code 2 for one entry by key, bSecurities code 2 for a list of entries
     * by symbol. A leading flag byte of 1 sets bit3Flag; otherwise a closed or auction-state cache
     * has its flags cleared before the book is read. Unknown entries pass the whole packet to
     * quoteHandler.
     */
    private static class QuoteBookHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(PacketHeader header) {
            Log.d("NewTick", "msgType = " + header.lowerBound + "    cmdType = " + header.upperBound);
            PortfolioEntry entry = null;
            PriceBitReader reader = new PriceBitReader(header.bytes, header.offset * 8);

            if (header.lowerBound == MessageType.bRT.ordinal()) {
                entry = findById(header.mode);
                if (entry == null) {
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

                if (reader.readBits(8) == 1) {
                    cache.bit3Flag = 1;
                } else if (cache.isClosed() || cache.isAuctionStatus()) {
                    cache.bit3Flag = 0;
                    cache.bit1Flag = 0;
                    cache.auctionStatus = 0;
                }
                book.read(reader);
            }

            if (header.lowerBound == MessageType.bSecurities.ordinal()) {
                // List form: an 8-bit count, then per entry the symbol, a data byte and, when that
                // byte is non-zero, the flag byte and the book. An unknown symbol stops the loop,
                // and later entries stay unread.
                int stockCount = reader.readBits(8);
                for (int i = 0; i < stockCount; i++) {
                    entry = findBySymbol(reader.readUtf8String());
                    if (entry == null) {
                        if (quoteHandler != null) {
                            quoteHandler.onResult(header);
                        }
                        return;
                    }
                    RealtimeQuoteCache cache = entry.realtime;
                    int hasData = reader.readBits(8);

                    if (!(cache.sessionState instanceof QuoteBook)) {
                        cache.sessionState = new QuoteBook();
                    }
                    if (hasData != 0) {
                        if (reader.readBits(8) == 1) {
                            cache.bit3Flag = 1;
                        } else if (cache.isClosed() || cache.isAuctionStatus()) {
                            cache.bit3Flag = 0;
                            cache.bit1Flag = 0;
                            cache.auctionStatus = 0;
                        }
                        ((QuoteBook) cache.sessionState).read(reader);
                    }
                }
            }

            // On the list form only the last entry read is notified.
            if (entry == null) {
                if (quoteHandler != null) {
                    quoteHandler.onResult(header);
                }
                return;
            }
            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    /**
     * Non-LPCB best-five packets, parsed into a DepthParser in sessionState. For Securities
     * packets a non-zero leading byte updates the flags: code 30 sets bit3Flag, and other codes
     * clear the flags when the cache is closed or in auction. DepthParser.parse reads the packet
     * again with its own reader, so it sees the same leading byte.
     */
    private static class DepthUpdateHandler implements CallbackRegistry.Callback {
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

            if (header.lowerBound == MessageType.Securities.ordinal()
                    && reader.readBits(8) != 0) {
                if (header.upperBound != 30) {
                    if (cache.isClosed() || cache.isAuctionStatus()) {
                        cache.bit3Flag = 0;
                        cache.bit1Flag = 0;
                        cache.auctionStatus = 0;
                    }
                } else {
                    cache.bit3Flag = 1;
                }
            }

            // parse reads nothing while lastPrice is 0.
            parser.parse(header, cache.lastPrice);
            if (header.limit == 0) {
                notifyListeners(entry);
            }
        }
    }

    /**
     * bRT code 32: an auction status byte, then two 32-bit integers stored as floats in indexValue
     * and indexChange, without the millisecond conversion the status parsers apply.
     */
    private static class IndexValueHandler implements CallbackRegistry.Callback {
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
     * RT code 26, parsed into a Depth in sessionState. LPCB bRT: one entry by key. LPCB otherwise:
     * an 8-bit count of entries, each a symbol followed by its depth on the shared reader; an
     * unknown symbol stops the loop. Non-LPCB: one entry, with prices as deltas from lastPrice.
     */
    private static class DepthPacketHandler implements CallbackRegistry.Callback {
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
     * Logs the time stamp and code of a set-focus reply.
     */
    private static class SetFocusParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(PacketHeader h) {
            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);
            int timeStamp = pbr.readBits(32);
            int code = pbr.readBits(8);
            Log.d("ss", "set focus   time_stamp = " + timeStamp);
            Log.d("ss", "set focus   code = " + code);
        }
    }

    /**
     * Real-time quote-cache handler for the future status packet.
     */
    private static class FutureStatusParser implements CallbackRegistry.Callback {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            // The key only confirms that the entry is known. The values go to every entry whose
            // exchange contains the name string, and list listeners receive that whole group.
            PortfolioEntry pi = findById(h.mode);
            if (pi == null) {
                if (futureFallbackHandler != null)
                    futureFallbackHandler.onResult(h);
                return;
            }

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            Log.d("NewTick", "8-32     NewFutureStatusParser");

            // 16-bit mask: bit 0 brings a status byte, bit 1 two millisecond times.
            int loadContent = pbr.readBits(16);
            String name = pbr.readUtf8String();
            List<PortfolioEntry> pis = searchByName(name);

            boolean up = false;
            boolean neutral = false;
            boolean down = false;
            float subTotal = 0;
            float total = 0;

            // valid content flags
            if (((loadContent >> 0) & 1) == 1) {
                // Status bit 7 maps to auctionStatus, bit 6 to bit3Flag and bit 5 to bit1Flag.
                // With mask bit 0 clear, all three are written as 0.
                int statusByte = pbr.readBits(8);
                up = (((statusByte >> 7) & 1) == 1) ? true : false;
                neutral = (((statusByte >> 6) & 1) == 1) ? true : false;
                down = (((statusByte >> 5) & 1) == 1) ? true : false;

            }

            if (((loadContent >> 1) & 1) == 1) {
                // Milliseconds become seconds: 1500 becomes 1.5.
                subTotal = toSeconds(pbr.readBits(32));
                total = toSeconds(pbr.readBits(32));
            }

            // store the data
            for (int i = 0; i < pis.size(); i++) {
                PortfolioEntry pi_i = pis.get(i);
                RealtimeQuoteCache qr = pi_i.realtime;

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

                // Without mask bit 1 both values are written as 0.
                qr.indexValue = subTotal;
                qr.indexChange = total;

            }

            if (h.limit == 0) {
                notifyListListeners(pis);
            }

        }

    }

    /**
     * Real-time quote-cache handler for the inner/outer plate packet.
     */
    private static class InOutPlatParser implements CallbackRegistry.Callback {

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

            // Mask bit 0 brings the net asset value, and bit 1 the inner and outer plate values,
            // all as doubles.
            int loadContent = pbr.readBits(16);

            // valid content flags
            if (((loadContent >> 0) & 1) == 1) {
                qr.netAssetValue = pbr.readDouble();
            }

            if (((loadContent >> 1) & 1) == 1) {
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
    private static class TradeStatusParser implements CallbackRegistry.Callback {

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

            // Mask bit 0 brings a status byte and bit 1 two millisecond times. Unlike
            // FutureStatusParser, absent parts leave the fields unchanged.
            int loadContent = pbr.readBits(16);

            // valid content flags
            if (((loadContent >> 0) & 1) == 1) {
                int statusByte = pbr.readBits(8);

                // Bit 7 wins over bit 6. For example, statusByte 0xA8 (1010 1000) gives tradeStatus 1,
                // isNewHigh 1, bit4Flag 0, bit0Flag 1 and bit3Flag 0.
                if (((statusByte >> 7) & 1) == 1) {
                    qr.tradeStatus = 1;
                } else if (((statusByte >> 6) & 1) == 1) {
                    qr.tradeStatus = 2;
                } else {
                    qr.tradeStatus = 0;
                }

                if (((statusByte >> 5) & 1) == 1) {
                    qr.isNewHigh = 1;
                } else {
                    qr.isNewHigh = 0;
                }

                if (((statusByte >> 4) & 1) == 1) {
                    qr.bit4Flag = 1;
                } else {
                    qr.bit4Flag = 0;
                }

                if (((statusByte >> 3) & 1) == 1) {
                    qr.bit0Flag = 1;
                } else {
                    qr.bit0Flag = 0;
                }

                if (((statusByte >> 2) & 1) == 1) {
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
    private static class DailyStatusParser implements CallbackRegistry.Callback {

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
            // Bits 4, 3, 1 and 0 of the byte become bit4Flag, bit3Flag, bit1Flag and bit0Flag.
            // 0x1A, for example, sets the first three and clears bit0Flag.
            byte statusByte = (byte) pbr.readBits(8);
            rfq.dailyStatusCode = statusByte;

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
     * Real-time quote-cache handler for the correction packet.
     */
    private static class CorrectionParser implements CallbackRegistry.Callback {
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

            // Mask bit 0 replaces open, high, low, deal count, close and deal volume regardless of
            // tickCount. Bit 1 replaces the future block, and bit 2 the ETF value as a delta from
            // lastPrice.
            int loadContent = pbr.readBits(16);

            Log.d("NewTick", "8-5  NewCorrectionParser   pi = " + pi.getDisplayName());

            float fPrice = 0;

            if (((loadContent >> 0) & 1) == 1) {
                qr.openPrice = (float) pbr.readDouble();
                qr.highPrice = (float) pbr.readDouble();
                qr.lowPrice = (float) pbr.readDouble();
                qr.dealCount = (long) pbr.readDouble();

                qr.closePrice = (float) pbr.readDouble();
                qr.dealVolume = (long) pbr.readDouble();
            }

            if (((loadContent >> 1) & 1) == 1) {
                qr.setDataType(SecurityType.Future);
                FutureData rfq = (FutureData) qr.data;

                rfq.open = (float) pbr.readDouble();
                rfq.high = (float) pbr.readDouble();
                rfq.low = (float) pbr.readDouble();
                rfq.close = (float) pbr.readDouble();

            }

            if (((loadContent >> 2) & 1) == 1) {
                qr.setDataType(SecurityType.ETF);
                EtfData eq = (EtfData) qr.data;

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
    private static class JointPacketParser implements CallbackRegistry.Callback {

        /**
         * Processes the results returned from the request and stores the parsed data, then notifies the registered listeners.
         */
        @Override
        public void onResult(PacketHeader h) {
            PortfolioEntry pi = findById(h.mode);
            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            Log.d("NewTick", "8-28     NewJointPacketParser");

            // Layout: a code count, the codes, then for each code an 8-bit length and its
            // sub-packet. Each sub-packet gets a header pointing at its first byte, and the reader
            // then jumps by the length no matter how much the sub-handler read.
            int code_count = pbr.readBits(8);

            int[] codes = new int[code_count];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = pbr.readBits(8);
            }

            for (int i = 0; i < code_count; i++) {
                int length = pbr.readBits(8);
                dispatchSubPacket(codes[i], h, pbr);

                pbr.skipBits(length * 8);
            }

            // The entry may be unknown; it is needed only for the notification.
            if (h.limit == 0 && pi != null)
                notifyListeners(pi);
        }

        private void dispatchSubPacket(int code, PacketHeader h, PriceBitReader pbr) {
            PacketHeader subHeader = new PacketHeader(h.bytes, pbr.position / 8, h.count, h.limit, h.lowerBound, code,
                    h.mode, h.compressed);
            // Codes 10 and 3 both go to the bid/ask handler, when one is set. Any other code
            // except 31 is skipped unread.
            if (code == 10 || code == 3) {
                if (bidAskHandler != null) bidAskHandler.onResult(subHeader);
            } else if (code == 31) {
                code31Handler.onResult(subHeader);
            }
        }
    }

    /**
     * Real-time quote-cache handler for the basic tick packet.
     */
    private static class BasicTickParser implements CallbackRegistry.Callback {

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

            Log.d("NewTick", "8-1   pi.getName() = " + pi.getDisplayName());

            RealtimeQuoteCache qr = pi.realtime;

            PriceBitReader pbr = new PriceBitReader(h.bytes, h.offset * 8);

            // Fixed part: a 16-bit mask, the last price as a double and the 16-bit date. Then, by
            // mask bit: 0 open interest, 1 bid and ask, 2 turnover, 3 daily status byte, 4 market
            // state byte, 5 auction turnover.
            int loadContent = pbr.readBits(16);

            double nValue = pbr.readDouble();
            int index = pbr.readBits(16);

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
                qr.dailyStatusCode = dailyStatusCode;
            }

            if (((loadContent >> 4) & 1) == 1) {
                byte tradeStatus = (byte) pbr.readBits(8);
                qr.marketState = tradeStatus;
            }

            if (((loadContent >> 5) & 1) == 1) {
                dAuctionTurnover = pbr.readDouble();
            }
            // The date is applied before the prices are stored, so a reset for a new date does not
            // wipe them.
            qr.setMaxValue(index);

            float fCurrentPrice = (float) nValue;
            float bidPrice = (float) daltaPrice1;
            float askPrice = (float) dealValue;

            // Open interest, bid, ask and both turnovers are stored as 0 when their mask bit was
            // clear.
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
     * LPCB snapshot and indicator replies (bSecurities code 1). After one skipped byte come the
     * attribute number and an 8-bit item count. Each item is a symbol, an 8-bit length and the
     * attribute's data. Attributes 1 to 5 update the cache; 8 to 17 build indicator snapshots that
     * are saved to the repository after the loop.
     */
    private static class BatchHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(PacketHeader header) {

            PriceBitReader fbs = new PriceBitReader(header.bytes, header.offset * 8);

            // one leading byte is skipped; then the update type and the item count
            fbs.readBits(8);
            int isIncre = fbs.readBits(8);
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
                int bitCount = fbs.position;

                PortfolioEntry contract = findBySymbol(key);
                // An unknown symbol ends the packet; when the key has six colon-separated parts,
                // the whole packet goes to basicHandler. This return also skips the repository
                // save below.
                if (contract == null) {
                    if (basicHandler != null && key.split(":").length == 6) {

                        basicHandler.onResult(header);
                    }
                    return;
                }

                RealtimeQuoteCache rt = contract.realtime;
                // Length 0 means nothing changed: every snapshot attribute is marked current for
                // the stored date.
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
                        // An unknown attribute ends the packet without reading further items.
                        default:
                            return;
                    }

                    // Attributes 2 to 6 record the current date in their bestPrices slot, so
                    // snapshotQueryEncoder stops asking for them.
                    if ((isIncre >= 2 && isIncre <= 6)) {

                        rt.bestPrices[isIncre - 2] = rt.maxValue;
                    }
                }

                if (dataLen != 0 && header.limit == 0) {
                    notifyListeners(contract);
                }

                index++;

                // Moves to the next item by length, whatever the reader consumed.
                fbs.position = bitCount + (dataLen * 8);
            }
            // Each list goes to its save method only when it has entries.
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
            // 32-bit mask. Bit 0 brings the main block (date, time, last price, OHLC, volumes,
            // open interest), and bits 1 to 16 bring the other groups in order. The flags reset
            // here are reset for every update.
            final int fields = fbs.readBits(32);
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

                // The date is applied first, so a new date resets the cache before anything below
                // is stored.
                rt.setMaxValue(newDailyStateCode);

                // After the first date change, every main block recomputes the action plan with
                // the new last price.
                if (rt.subscribed) {

                    rt.syncActionPlan(newLastPrice);
                }
                if (rt.tickCount < newTickCount) {
                    rt.tickCount = newTickCount;
                }
                rt.lastPrice = newLastPrice;
                // OHLC and volumes are left unchanged while bit3Flag is set. The flag tested here
                // is the one left by the previous packet, since bit 12 below updates it later.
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
                rt.setDataType(SecurityType.MarketIndex);
                ((IndexData) rt.data).totalVolume = (long) fbs.readDouble();
            }
            if ((fields >> 5 & 1) == 1) {// 加权大盘
                rt.setDataType(SecurityType.MarketIndex);
                IndexData d = (IndexData) rt.data;
                d.change = (float) fbs.readDouble();
                d.changePct = (float) fbs.readDouble();
                d.amplitude = (float) fbs.readDouble();
                d.buyVolume = (long) fbs.readDouble();
                d.low = (long) fbs.readDouble();
            }
            if ((fields >> 6 & 1) == 1) {// 加权大盘：涨/平/跌
                rt.setDataType(SecurityType.MarketIndex);
                IndexData d = (IndexData) rt.data;
                d.upCount = (short) fbs.readDouble();
                d.downCount = (short) fbs.readDouble();
                d.flatCount = (short) fbs.readDouble();
            }
            if ((fields >> 7 & 1) == 1) {// 加权大盘
                rt.setDataType(SecurityType.MarketIndex);
                IndexData d = (IndexData) rt.data;
                d.avgValue = fbs.readDouble();
                d.askPrice = (float) fbs.readDouble();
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
                int bitmap = fbs.readBits(16);
                // Bitmap bit 8 is bit0Flag, 7 flagHigh, 6 flagMid, 5 and 4 give tradeStatus 1 or 2
                // (bit 5 wins), 3 isNewHigh, 2 auctionStatus, 1 bit3Flag and 0 bit1Flag.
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
                // Without bit 12, all these status flags go back to 0.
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
                // Millisecond times are stored as seconds.
                rt.indexValue = toSeconds(fbs.readBits(32));
                rt.indexChange = toSeconds(fbs.readBits(32));
            }
            if ((fields >> 14 & 1) == 1) {
                rt.netAssetValue = fbs.readDouble();
            }
            if ((fields >> 15 & 1) == 1) {// ETF
                rt.setDataType(SecurityType.ETF);
                ((EtfData) rt.data).value = fbs.readPriceDelta(rt.lastPrice);
            }
            if ((fields >> 16 & 1) == 1) {// FutureField0
                rt.setDataType(SecurityType.Future);
                FutureData d = (FutureData) rt.data;
                // The future block is read only when bit 0 is also set; otherwise its bytes stay
                // unread and the item length skip steps over them.
                if ((fields & 1) == 1) {
                    d.open = (float) fbs.readDouble();
                    d.high = (float) fbs.readDouble();
                    d.low = (float) fbs.readDouble();
                    d.close = (float) fbs.readDouble();
                    d.volume = (float) fbs.readDouble();
                }
            }

            // Runs the quoteCallbacks listeners for the subscribed entry that owns this cache,
            // then the selected-entry listener. When this is the watched entry, it also sends the
            // bid/ask request again.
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
            final int newMask = fbs.readBits(16);
            if ((newMask & 1) == 1) {
                BookState bookState;
                // A cache holding another type's data keeps it, and the four doubles are left
                // unread for the length skip.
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

        private static void readFutureFields(PriceBitReader fbs, RealtimeQuoteCache rt) {
            final int newMask = fbs.readBits(16);
            rt.setDataType(SecurityType.Future);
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
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                Float eps = (float) fbs.readDouble();
                Float epsF = (float) fbs.readDouble();
                Float high52Week = (float) fbs.readDouble();
                Float low52Week = (float) fbs.readDouble();
                Float high8Year = (float) fbs.readDouble();
                Float low8Year = (float) fbs.readDouble();
                // Each snapshot carries the entry's current date, which roomQueryEncoder later
                // compares with handlerIndex to decide whether to ask again.
                JudgeRiskSnapshot snapshot = new JudgeRiskSnapshot(config.getKey(), config.realtime.getMaxValue(), eps, epsF, high52Week, low52Week, high8Year, low8Year);
                judge_risk_snapshot_list.add(snapshot);
            }
        }

        /**
         * 财务
         */
        private static void readVolumeBars(PriceBitReader fbs, PortfolioEntry contract, List<ChannelSnapshot> channel_snapshot_list) {
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                // These groups send 16-bit integers instead of doubles.
                int sh = fbs.readBits(16);
                int an = fbs.readBits(16);
                int eps = fbs.readBits(16);
                ChannelSnapshot snapshot = new ChannelSnapshot(contract.getKey(), contract.realtime.getMaxValue(), sh, an, eps);
                channel_snapshot_list.add(snapshot);


            }
        }

        /**
         * 估值
         */
        private static void readCountBars(PriceBitReader fbs, PortfolioEntry contract, List<JudgePatternSnapshot> snapshot_list) {
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                int pe = fbs.readBits(16);// 市盈率
                int pvr = fbs.readBits(16);// 市销率
                int pbr = fbs.readBits(16);// 市净率

                JudgePatternSnapshot snapshot = new JudgePatternSnapshot(contract.getKey(), contract.realtime.getMaxValue(), pe, pvr, pbr);
                snapshot_list.add(snapshot);
            }
        }

        /**
         * 分红指标
         */
        private static void readRangeBands(PriceBitReader fbs, PortfolioEntry contract, List<JudgeMomentumSnapshot> judge_momentum_snapshot_list) {
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float r_5 = (float) fbs.readDouble();
                float r_10 = (float) fbs.readDouble();
                float d = (float) fbs.readDouble();
                float div_yr = (float) fbs.readDouble();
                float dps3_yr = (float) fbs.readDouble();
                float c3_yr = (float) fbs.readDouble();
                JudgeMomentumSnapshot snapshot = new JudgeMomentumSnapshot(contract.getKey(), contract.realtime.getMaxValue(), r_5, r_10, d, div_yr, dps3_yr, c3_yr);
                judge_momentum_snapshot_list.add(snapshot);
            }
        }

        /**
         * 边际指标
         */
        private static void readRangeBoxes(PriceBitReader fbs, PortfolioEntry contract, List<JudgeGrowthSnapshot> judge_growth_snapshot_list) {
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
                JudgeGrowthSnapshot snapshot = new JudgeGrowthSnapshot(contract.getKey(), contract.realtime.getMaxValue(), roe_2_yr, gm_2_yr, v_2_yr, c_2_yr, mb_2_yr, pi3_yr, pi4_yr, roini3_yr);
                judge_growth_snapshot_list.add(snapshot);
            }
        }

        /**
         * 流动性指标
         */
        private static void readArrowMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeDividendSnapshot> judge_dividend_snapshot_list) {
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float a_tb = (float) fbs.readDouble();
                float turnover_10_av = (float) fbs.readDouble();
                float amt_10_av = (float) fbs.readDouble();
                float amt_at = (float) fbs.readDouble();
                float amt_an = (float) fbs.readDouble();
                float sf_fr = (float) fbs.readDouble();
                JudgeDividendSnapshot snapshot = new JudgeDividendSnapshot(contract.getKey(), contract.realtime.getMaxValue(), a_tb, turnover_10_av, amt_10_av, amt_at, amt_an, sf_fr);
                judge_dividend_snapshot_list.add(snapshot);
            }
        }

        /**
         * 盈利能力
         */
        private static void readCrossMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeProfitabilitySnapshot> judge_profitability_snapshot_list) {
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float roe = (float) fbs.readDouble();
                float roa = (float) fbs.readDouble();
                float npm = (float) fbs.readDouble();
                float scpm = (float) fbs.readDouble();
                float roic = (float) fbs.readDouble();
                float eep = (float) fbs.readDouble();
                JudgeProfitabilitySnapshot snapshot = new JudgeProfitabilitySnapshot(contract.getKey(), contract.realtime.getMaxValue(), roe, roa, npm, scpm, roic, eep);
                judge_profitability_snapshot_list.add(snapshot);
            }
        }

        /**
         * 弹性和现金流指标
         */
        private static void readBoxMarks(PriceBitReader fbs, PortfolioEntry contract, List<CashSnapshot> judge_cash_snapshot_list) {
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
                CashSnapshot snapshot = new CashSnapshot(contract.getKey(), contract.realtime.getMaxValue(), pi, pi_5_yr, pi_10_yr, pei, ni, eps_5_yr, ei, ps);
                judge_cash_snapshot_list.add(snapshot);
            }
        }

        /**
         * 股权结构指标
         */
        private static void readTextMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeIndicatorSnapshot> judge_indicator_snapshot_list) {
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                int mcs = fbs.readBits(16);
                int chs = fbs.readBits(16);
                int cf = fbs.readBits(16);
                JudgeIndicatorSnapshot snapshot = new JudgeIndicatorSnapshot(contract.getKey(), contract.realtime.getMaxValue(), mcs, chs, cf);
                judge_indicator_snapshot_list.add(snapshot);
            }
        }

        /**
         * 成长指标
         */
        private static void readWedgeMarks(PriceBitReader fbs, PortfolioEntry contract, List<JudgeOtherSnapshot> judge_other_snapshot_list) {
            final int newMask = fbs.readBits(8);
            if ((newMask & 1) != 0) {
                float sales_2_y = (float) fbs.readDouble();
                float ebit_2_y = (float) fbs.readDouble();
                float ocf_2_y = (float) fbs.readDouble();
                float ebitda_2_y = (float) fbs.readDouble();
                float eps_2_y = (float) fbs.readDouble();
                float bvps_2_y = (float) fbs.readDouble();
                float dps_2_y = (float) fbs.readDouble();
                JudgeOtherSnapshot snapshot = new JudgeOtherSnapshot(contract.getKey(), contract.realtime.getMaxValue(), sales_2_y, ebit_2_y, ocf_2_y, ebitda_2_y, eps_2_y, bvps_2_y, dps_2_y);
                judge_other_snapshot_list.add(snapshot);
            }
        }
    }

    /**
     * Non-LPCB replies to Securities code 2 queries. A leading 0 byte means nothing changed and
     * marks all attributes current. Otherwise an attribute byte selects the block: 1 main quote, 2
     * index values, 3 best bid/ask with volumes, 4 open interest, 5 warrant underlyings.
     */
    private static class QuotePacketHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            PortfolioEntry entry = RealtimeQuoteCache.findById(header.mode);
            if (entry == null) {
                // Packets for unknown keys go to basicHandler when one is set.
                if (RealtimeQuoteCache.basicHandler != null) {
                    RealtimeQuoteCache.basicHandler.onResult(header);
                }

            } else {
                RealtimeQuoteCache quote = entry.realtime;
                SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);

                if (reader.readBits(8) == 0) {
                    // packet without content
                    quote.updateBest();
                } else {
                    int sendTime = reader.readBits(8);
                    switch (sendTime) {
                        case 1:
                            parseMainQuote(reader, quote);
                            break;
                        case 2:
                            parseIndexValues(reader, quote);
                            break;
                        case 3:
                            parseIndexStats(reader, quote);
                            break;
                        case 4:
                            parseOpenInterest(reader, quote);
                            break;
                        case 5:
                            parseWarrants(reader, quote);
                            break;
                        default:
                            return;
                    }
                    // Attributes 2 to 6 record the date in their bestPrices slot.
                    if (sendTime >= 2 && sendTime <= 6) {
                        quote.bestPrices[sendTime - 2] = quote.maxValue;
                    }

                    if (header.limit == 0) {
                        notifyListeners(entry);
                    }
                }

            }
        }

        /**
         * Layout: 16-bit date, 12-bit time, status bits, 16-bit serial, the last price as a delta
         * from 0, eight prices as deltas from the last price, three decimals, a 4-bit security
         * type with its own block, then the status bytes.
         */
        private static void parseMainQuote(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            int sessionTime = reader.readBits(16);
            quote.setMaxValue(sessionTime);
            int timeOfDay = reader.readBits(12);
            if (timeOfDay == 1440) {
                timeOfDay = 0;
            }
            // tickCount keeps the larger of the old and new times, with 1440 stored as 0.
            if (quote.tickCount < timeOfDay) {
                quote.tickCount = (short) timeOfDay;
            }

            // A 0 bit resets tradeStatus. Otherwise 2 bits follow: 2 gives 1, 3 gives 2, and 0 or
            // 1 leave it unchanged.
            if (reader.readBits(1) == 0) {
                quote.tradeStatus = 0;
            } else {
                switch (reader.readBits(2)) {
                    case 2:
                        quote.tradeStatus = 1;
                        break;
                    case 3:
                        quote.tradeStatus = 2;
                        break;
                    default:
                        break;
                }
            }

            // counter is taken as sent, so the next quoteRequest asks for the serials from the
            // first gap up to this one.
            quote.counter = reader.readShort();
            quote.changedFlag = false;
            quote.active = false;
            quote.highlighted = false;
            quote.alertFlag = false;
            quote.hasIndex = false;
            quote.lastPrice = reader.readPriceDelta(0.0F);
            quote.bidPrice = reader.readPriceDelta(quote.lastPrice);
            quote.askPrice2 = reader.readPriceDelta(quote.lastPrice);
            quote.openPrice = reader.readPriceDelta(quote.lastPrice);
            quote.highPrice = reader.readPriceDelta(quote.lastPrice);
            quote.lowPrice = reader.readPriceDelta(quote.lastPrice);
            quote.closePrice = reader.readPriceDelta(quote.lastPrice);
            Log.d("ss", "zero       closePrice = " + quote.closePrice);
            quote.auxPriceA = reader.readPriceDelta(quote.lastPrice);
            quote.askPrice = reader.readPriceDelta(quote.lastPrice);
            quote.dealVolume = (long) reader.readDecimal();
            quote.dealCount = (long) reader.readDecimal();
            quote.openInterest = (long) reader.readDecimal();
            // The 4-bit type indexes SecurityType directly, and setDataType then makes data match
            // it.
            SystemUtils.SecurityType securityType = SystemUtils.SecurityType.values()[reader.readBits(4)];
            quote.setDataType(securityType);
            switch (securityType) {
                case MarketIndex:
                    IndexData indexData = (IndexData) quote.data;
                    indexData.changePct = reader.readDecimal();
                    indexData.amplitude = reader.readDecimal();
                    indexData.buyVolume = (long) reader.readDecimal();
                    indexData.low = (long) reader.readDecimal();
                    indexData.totalVolume = (long) reader.readDecimal();
                    indexData.change = reader.readDecimal();
                    indexData.upCount = (short) reader.readBits(16);
                    indexData.downCount = (short) reader.readBits(16);
                    indexData.flatCount = (short) reader.readBits(16);
                    break;
                case Future:
                    FutureData futureData = (FutureData) quote.data;
                    futureData.open = reader.readPriceDelta(quote.lastPrice);
                    futureData.high = reader.readPriceDelta(quote.lastPrice);
                    futureData.low = reader.readPriceDelta(quote.lastPrice);
                    futureData.close = reader.readDecimal();
                    // A fifth decimal is read and dropped so the reader stays aligned.
                    reader.readDecimal();
                    break;
                case ETF:
                    EtfData etfData = (EtfData) quote.data;
                    etfData.value = reader.readPriceDelta(quote.lastPrice);
                    break;
                case Warrant:
                    OptionChain optionChain = (OptionChain) quote.data;
                    optionChain.premium = reader.readPriceDelta(quote.lastPrice);
                    break;
                default:
                    break;
            }

            quote.marketState = (byte) reader.readBits(8);
            // isNewHigh and auctionStatus share one byte, 4 bits each.
            quote.isNewHigh = (byte) reader.readBits(4);
            quote.auctionStatus = (byte) reader.readBits(4);
            quote.indexValue = reader.readBits(32);
            quote.indexChange = reader.readBits(32);
            // The bits of this byte are mapped the same way as in DailyStatusParser.
            quote.dailyStatusCode = (byte) reader.readBits(8);
            // single bits of the daily status byte
            int bit4Flag = (quote.dailyStatusCode & 16) >> 4;
            if (bit4Flag == 1) {
                quote.bit4Flag = 1;
            } else {
                quote.bit4Flag = 0;
            }

            int bit3Flag = (quote.dailyStatusCode & 8) >> 3;
            if (bit3Flag == 1) {
                quote.bit3Flag = 1;
            } else {
                quote.bit3Flag = 0;
            }

            int bit1Flag = (quote.dailyStatusCode & 2) >> 1;
            if (bit1Flag == 1) {
                quote.bit1Flag = 1;
            } else {
                quote.bit1Flag = 0;
            }

            int bit0Flag = (quote.dailyStatusCode & 1) >> 0;
            if (bit0Flag == 1) {
                quote.bit0Flag = 1;
            } else {
                quote.bit0Flag = 0;
            }

            // Listeners run as in readQuoteFields: subscribed slots first, then the selected
            // entry.
            PortfolioEntry[] entries = RealtimeQuoteCache.contracts;
            int entryCount = entries.length;

            PortfolioEntry s;
            for (int index = 0; index < entryCount; ++index) {
                s = entries[index];
                if (s != null && s.realtime == quote) {
                    QuoteListener[] callbacks = quoteCallbacks;
                    int callbackCount = callbacks.length;

                    for (int slot = 0; slot < callbackCount; ++slot) {
                        QuoteListener listener = callbacks[slot];
                        if (listener != null) {
                            listener.onQuote(s);
                        }
                    }
                    break;
                }
            }

            entries = quoteSlots;
            entryCount = entries.length;

            for (int index = 0; index < entryCount; ++index) {
                s = entries[index];
                if (s != null && s.realtime == quote) {
                    QuoteListener[] callbacks = callbackArray;
                    int callbackCount = callbacks.length;

                    for (int slot = 0; slot < callbackCount; ++slot) {
                        QuoteListener listener = callbacks[slot];
                        if (listener != null) {
                            listener.onQuote(s);
                        }
                    }
                    break;
                }
            }

            // For the watched entry, a bid/ask command with null args goes out first (the stop
            // command on the non-LPCB path), then the start.
            if (firstRecord != null && firstRecord.realtime == quote) {
                PacketSender.sendPacketDefault(discreteEncoder, null);
                sendBidAskRequest(firstRecord);
            }
        }

        private static void parseIndexValues(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            quote.indexValue2 = reader.readPriceDelta(0.0F);
            quote.indexChange2 = reader.readPriceDelta(0.0F);
        }

        /**
         * Fills a BookState. When data holds another type, the labelled block is left and nothing
         * is read.
         */
        private static void parseIndexStats(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            BookState book;
            fill:
            {
                if (quote.data == null) {
                    book = new BookState();
                    quote.data = book;
                } else {
                    if (!(quote.data instanceof BookState)) {
                        break fill;
                    }

                    book = (BookState) quote.data;
                }

                book.bidPrice = reader.readDecimal();
                book.askPrice = reader.readDecimal();
                book.bidVolume = reader.readDecimal();
                book.askVolume = reader.readDecimal();
            }
        }

        private static void parseOpenInterest(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            quote.openInterest2 = (long) reader.readDecimal();
        }

        /**
         * Layout: multiplier, an 8-bit underlying count, then per underlying a commodity
         * description and a decimal amount. The readSecurity calls run between openStore and
         * closeStore, so their inserts form one batch.
         */
        private static void parseWarrants(SystemUtils.PriceBitReader reader, RealtimeQuoteCache quote) {
            OptionChain chain;
            fill:
            {
                if (quote.data == null) {
                    chain = new OptionChain();
                    quote.data = chain;
                } else {
                    if (!(quote.data instanceof OptionChain)) {
                        break fill;
                    }

                    chain = (OptionChain) quote.data;
                }

                chain.multiplier = (short) reader.readBits(16);
                int size = reader.readBits(8);
                Contract[] grown;
                int index;
                // The entries array only grows; count marks the part in use.
                if (chain.entries.length < size) {
                    grown = new Contract[size];

                    for (index = 0; index < size; ++index) {
                        grown[index] = new Contract();
                    }

                    chain.entries = grown;
                }

                chain.count = (byte) size;
                RealtimeQuoteCache.openStore();

                for (index = 0; index < size; ++index) {
                    Contract contract = chain.entries[index];
                    contract.security = RealtimeQuoteCache.readSecurity(reader);
                    contract.amount = reader.readDecimal();
                }

                RealtimeQuoteCache.closeStore();
            }
        }
    }

    /**
     * Handles Securities code 12 replies: a 16-bit record count, then per record a 32-bit key, a
     * skipped byte, the data type and a byte length. Type 6 is the settlement block and types 7 to
     * 12 are the six band pairs. Afterwards every watched notify setting is ranked against the
     * band of the last record's type.
     */
    private static class BatchPacketHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int batchSize = reader.readBits(16);
            int lastDataType = 0;

            for (int entry = 1; entry <= batchSize; ++entry) {
                // Records for unknown keys are still read, with a null cache, so the stream stays
                // aligned.
                PortfolioEntry contract = RealtimeQuoteCache.findById(reader.readBits(32));
                RealtimeQuoteCache cache;
                if (contract != null) {
                    cache = contract.realtime;
                } else {
                    cache = null;
                }

                reader.readBits(8);
                lastDataType = reader.readBits(8);
                int dataLengthInBytes = reader.readBits(8);
                int start = reader.position;
                switch (lastDataType) {
                    case 6:
                        parseSettlement(reader, cache, lastDataType);
                        break;
                    case 7:
                        parsePairOne(reader, cache, lastDataType);
                        break;
                    case 8:
                        parsePairTwo(reader, cache, lastDataType);
                        break;
                    case 9:
                        parsePairThree(reader, cache, lastDataType);
                        break;
                    case 10:
                        parsePairFour(reader, cache, lastDataType);
                        break;
                    case 11:
                        parsePairFive(reader, cache, lastDataType);
                        break;
                    case 12:
                        parsePairSix(reader, cache, lastDataType);
                        break;
                    default:
                        // An unknown type ends the packet and skips the ranking.
                        return;
                }

                // skip to the next record regardless of how much was read
                reader.position = start + dataLengthInBytes * 8;
            }

            // Only the last record's type is used, so in a mixed reply every setting is ranked
            // against that one band.
            for (NotifySetting setting : WiselyNotifySetting.watchItems) {
                PortfolioEntry e = PortfolioManager.cacheBySymbol.get(setting.getSymbol());
                if (e != null) {
                    setting.setRank(computeRank(e.realtime, lastDataType));
                }
            }

        }

        /**
         * Four values as deltas from 0, in order: settle, previous settle, previous open interest
         * and previous settle amount.
         */
        private static void parseSettlement(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 4; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.settlePrice = value;
                            break;
                        case 1:
                            cache.prevSettle = value;
                            break;
                        case 2:
                            cache.preOpenInterest = value;
                            break;
                        case 3:
                            cache.preSettleAmount = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Two deltas from 0 into the first pair; parsePairTwo to parsePairSix differ only in the
         * fields they fill.
         */
        private static void parsePairOne(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairOneFirst = value;
                            break;
                        case 1:
                            cache.pairOneSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private static void parsePairTwo(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairTwoFirst = value;
                            break;
                        case 1:
                            cache.pairTwoSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private static void parsePairThree(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairThreeFirst = value;
                            break;
                        case 1:
                            cache.pairThreeSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private static void parsePairFour(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairFourFirst = value;
                            break;
                        case 1:
                            cache.pairFourSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private static void parsePairFive(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairFiveFirst = value;
                            break;
                        case 1:
                            cache.pairFiveSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private static void parsePairSix(SystemUtils.PriceBitReader reader, RealtimeQuoteCache cache, int type) {
            for (int i = 0; i < 2; ++i) {
                float value = reader.readPriceDelta(0.0F);
                if (cache != null) {
                    switch (i) {
                        case 0:
                            cache.pairSixFirst = value;
                            break;
                        case 1:
                            cache.pairSixSecond = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Types 7 to 12 pick pairs one to six; type 6 and any other type give 0.
         */
        private int computeRank(RealtimeQuoteCache quote, int offset) {
            int rank;
            switch (offset) {
                case 7:
                    rank = compareToBand(quote.getPairOneFirst(), quote.getPairOneSecond(), quote.getClosePrice());
                    break;
                case 8:
                    rank = compareToBand(quote.getPairTwoFirst(), quote.getPairTwoSecond(), quote.getClosePrice());
                    break;
                case 9:
                    rank = compareToBand(quote.getPairThreeFirst(), quote.getPairThreeSecond(), quote.getClosePrice());
                    break;
                case 10:
                    rank = compareToBand(quote.getPairFourFirst(), quote.getPairFourSecond(), quote.getClosePrice());
                    break;
                case 11:
                    rank = compareToBand(quote.getPairFiveFirst(), quote.getPairFiveSecond(), quote.getClosePrice());
                    break;
                case 12:
                    rank = compareToBand(quote.getPairSixFirst(), quote.getPairSixSecond(), quote.getClosePrice());
                    break;
                default:
                    rank = 0;
                    break;
            }

            return rank;
        }

        // 1 above the band, -1 below it, 0 inside or when the band is unset
        private static int compareToBand(float top, float bottom, float price) {
            int result;
            // A band with either edge at 0 or below counts as unset. With top 12 and bottom 10, a
            // close of 12.5 gives 1, 9.8 gives -1 and 11 gives 0.
            if (!(top <= 0.0F) && !(bottom <= 0.0F)) {
                if (price > top) {
                    result = 1;
                } else if (price < bottom) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }

            return result;
        }
    }

    /**
     * The record list is synchronized, and bestPrices is filled with -1 so that every snapshot
     * attribute counts as stale for the first query.
     */
    public RealtimeQuoteCache(String symbolKey) {
        this.portfolioKey = symbolKey;
        this.pendingQuotes = Collections.synchronizedList(new ArrayList<>());
        Arrays.fill(this.bestPrices, (short) -1);
    }

    private static Map<String, PortfolioEntry> allItems() {
        return PortfolioManager.cacheBySymbol;
    }

    /**
     * Resets every cached entry with date 0 and empties the repository. Afterwards maxValue and
     * every bestPrices slot are 0, so snapshot queries ask for nothing until a packet sets a date.
     */
    public static void clearAll() {
        for (PortfolioEntry portfolioEntry : allItems().values()) {
            portfolioEntry.realtime.resetState(0);
        }
        RealtimeRepository repository = RealtimeRepository.current();
        if (repository != null) {
            repository.clearAll();
        }
    }

    /**
     * Scans cacheBySymbol under its lock. The first entry whose key equals n wins, and null is
     * returned when none does.
     */
    public static PortfolioEntry findById(int n) {
        Map<String, PortfolioEntry> map = allItems();
        synchronized (map) {
            Iterator<PortfolioEntry> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                PortfolioEntry portfolioEntry = iterator.next();
                if (portfolioEntry.getPortfolioIndex().intValue() != n) continue;
                return portfolioEntry;
            }
        }
        return null;
    }

    /**
     * Splits at the first colon: "ABC:EX" gives symbol ABC and exchange EX. A key without a colon
     * returns null without searching.
     */
    public static PortfolioEntry findBySymbol(String symbolKey) {
        Log.d("NewTick", "portfolio = " + symbolKey);
        if (!symbolKey.contains(":")) {
            return null;
        }
        String symbol = symbolKey.split(":")[0];
        String exchange = symbolKey.substring(symbolKey.indexOf(":") + 1, symbolKey.length());
        Map<String, PortfolioEntry> map = allItems();
        synchronized (map) {
            Iterator<PortfolioEntry> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                PortfolioEntry portfolioEntry = iterator.next();
                if (!portfolioEntry.getSymbol().equals(symbol) || !portfolioEntry.getExchange().equals(exchange)) continue;
                return portfolioEntry;
            }
        }
        return null;
    }

    /**
     * Collects every entry whose exchange contains the text; the list is built under the map's
     * lock.
     */
    public static List<PortfolioEntry> searchByName(String string) {
        ArrayList<PortfolioEntry> arrayList = new ArrayList<PortfolioEntry>();
        Map<String, PortfolioEntry> map = allItems();
        synchronized (map) {
            Iterator<PortfolioEntry> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                PortfolioEntry portfolioEntry = iterator.next();
                if (!portfolioEntry.getExchange().contains(string)) continue;
                arrayList.add(portfolioEntry);
            }
            return arrayList;
        }
    }

    /**
     * Flag bit 0 means a 9-bit offset added to n; flag 1 means an absolute 12-bit value. With n
     * 540, a 0 then 35 gives 575, and a 1 then 600 gives 600.
     */
    public static int readIndexValue(BitReader bitReader, int n) {
        if (bitReader.readBits(1) == 0) {
            return bitReader.readBits(9) + n;
        }
        return bitReader.readBits(12);
    }

    /**
     * Reads a 2-character exchange, the symbol, a type ordinal (out of range gives Null) and the
     * name, and returns the cached commodity for symbol:exchange. A known one with the same type
     * and name is returned unchanged. A changed one is updated in memory and in its market's
     * table. An unknown one is created and inserted.
     */
    public static CommodityRepository readSecurity(BitReader bitReader) {
        String exchangeCode = bitReader.readUtf8Fixed(2);
        String symbol = bitReader.readUtf8String();
        int typeOrdinal = bitReader.readBits(8);
        SecurityType[] securityTypeArray = SecurityType.values();
        SecurityType securityType = typeOrdinal < securityTypeArray.length ? securityTypeArray[typeOrdinal] : SecurityType.Null;
        String securityName = bitReader.readUtf8String();
        String commodityId = symbol + ":" + exchangeCode;
        if (CommodityRepository.cache.hasCommodity(commodityId)) {
            CommodityRepository commodityRepository = CommodityRepository.cache.getCommodity(commodityId);
            if (securityType == commodityRepository.getMarket() && securityName.equals(commodityRepository.getName())) {
                return commodityRepository;
            }
            commodityRepository.setMarket(securityType);
            commodityRepository.setName(securityName);
            ContentValues contentValues = new ContentValues();
            if (SystemUtils.isChinaMarket(exchangeCode)) {
                contentValues.put("type", securityType.ordinal());
                contentValues.put("name", securityName);
                CommodityRepository.updateCnCommodities(contentValues, commodityId);
            } else if (SystemUtils.isUsMarket(exchangeCode)) {
                contentValues.put("type", securityType.ordinal());
                contentValues.put("name", securityName);
                CommodityRepository.updateUsCommodities(contentValues, commodityId);
            } else if (SystemUtils.isHongKongMarket(exchangeCode)) {
                contentValues.put("type", securityType.ordinal());
                contentValues.put("name", securityName);
                CommodityRepository.updateHkCommodities(contentValues, commodityId);
            } else {
                // This table names the column typeId; the market tables call it type.
                contentValues.put("typeId", securityType.ordinal());
                contentValues.put("name", securityName);
                CommodityRepository.updateCommodityRows(contentValues, commodityId);
            }
            return commodityRepository;
        }
        CommodityRepository commodityRepository = new CommodityRepository(0, symbol, securityType, exchangeCode, securityName, Integer.valueOf(0), Integer.valueOf(0));
        if (SystemUtils.isChinaMarket(exchangeCode)) {
            CommodityRepository.beginCnBatch();
            CommodityRepository.insertCnCommodity(commodityRepository);
            CommodityRepository.endCnBatch();
        } else if (SystemUtils.isUsMarket(exchangeCode)) {
            CommodityRepository.beginUsBatch();
            CommodityRepository.insertUsCommodity(commodityRepository);
            CommodityRepository.endUsBatch();
        } else if (SystemUtils.isHongKongMarket(exchangeCode)) {
            CommodityRepository.beginHkBatch();
            CommodityRepository.insertHkCommodity(commodityRepository);
            CommodityRepository.endHkBatch();
        } else {
            CommodityRepository.insertCommodity(commodityRepository);
        }
        return commodityRepository;
    }

    /**
     * Marks the start of a series of readSecurity calls written as one commodity batch.
     */
    public static void openStore() {
        CommodityRepository.beginCommodityBatch();
    }

    public static void closeStore() {
        CommodityRepository.endCommodityBatch();
    }

    public static void setUpdateListener(ItemUpdateListener itemUpdateListener) {
        RealtimeQuoteCache.handlers[0] = itemUpdateListener;
    }

    public static void setUpdateListenerAt(ItemUpdateListener itemUpdateListener, int n) {
        RealtimeQuoteCache.handlers[n] = itemUpdateListener;
    }

    public static void setFilteredListener(ItemUpdateListener itemUpdateListener) {
        RealtimeQuoteCache.itemUpdateListener = itemUpdateListener;
    }

    public static void setListListener(ListListener listListener) {
        RealtimeQuoteCache.listCallbacks[0] = listListener;
    }

    /**
     * Calls each filled slot of handlers in order.
     */
    private static void notifyListeners(PortfolioEntry portfolioEntry) {
        for (ItemUpdateListener itemUpdateListener : handlers) {
            if (itemUpdateListener == null) continue;
            itemUpdateListener.onItemUpdated(portfolioEntry);
        }
    }

    /**
     * Calls the handler slots, then calls the filtered listener only for realtime ticks: bRT code
     * 3 on LPCB, RT codes 10 to 12 otherwise.
     */
    private static void dispatchUpdate(PortfolioEntry portfolioEntry, PacketHeader lastPacket) {
        for (ItemUpdateListener itemUpdateListener : handlers) {
            if (itemUpdateListener == null) continue;
            itemUpdateListener.onItemUpdated(portfolioEntry);
        }
        if (itemUpdateListener != null) {
            if (Quadetec.isLpcbSource() && lastPacket.lowerBound.intValue() == MessageType.bRT.ordinal() && lastPacket.upperBound.intValue() == 3) {
                itemUpdateListener.onItemUpdated(portfolioEntry);
            } else if (!Quadetec.isLpcbSource() && lastPacket.lowerBound.intValue() == MessageType.RT.ordinal() && (lastPacket.upperBound.intValue() == 10 || lastPacket.upperBound.intValue() == 11 || lastPacket.upperBound.intValue() == 12)) {
                itemUpdateListener.onItemUpdated(portfolioEntry);
            }
        }
    }

    private static void notifyListListeners(List<PortfolioEntry> list) {
        for (ListListener listListener : listCallbacks) {
            if (listListener == null) continue;
            listListener.onItemsChanged(list);
        }
    }

    // Variable-length index: 8 bits below 256, 10 bits below 1280, else 13 bits (clamped).
    private static void writeIndex(BitWriter bitWriter, int n) {
        // Examples: 100 is 0 then 100 in 8 bits (9 bits in all); 300 is 10 then 44 in 10 bits;
        // 5000 is 11 then 3720 in 13 bits; anything above 9471 is written as 8191.
        if (n <= 255) {
            bitWriter.writeBits(1, 0);
            bitWriter.writeBits(8, n);
        } else if (n <= 1279) {
            bitWriter.writeBits(2, 2);
            bitWriter.writeBits(10, n - 256);
        } else {
            int offset;
            n = offset = n - 1280;
            if (offset > 8191) {
                n = 8191;
            }
            bitWriter.writeBits(2, 3);
            bitWriter.writeBits(13, n);
        }
    }

    /**
     * Replaces the subscription with these entries, puts the default listener in slot n and asks
     * for each non-null entry's tick gap. Each later main quote for an entry makes that listener
     * call sendQuoteRequest again, which sends only once the request flag has been cleared, for
     * example by a date change.
     */
    public static void subscribeItems(PortfolioEntry[] portfolioEntryArray, int n) {
        storeSubscription(portfolioEntryArray, defaultSubscription, n);
        for (int i = 0; i < portfolioEntryArray.length; ++i) {
            PortfolioEntry portfolioEntry = portfolioEntryArray[i];
            if (portfolioEntry == null) continue;
            RealtimeQuoteCache.sendQuoteRequest(portfolioEntry);
        }
    }

    /**
     * Swaps the first two colon-separated parts: "EX:ABC" gives "ABC:EX". Parts after the second
     * are dropped, and a string without a colon gives null.
     */
    public static String reverseKey(String string) {
        String[] stringArray = string.split(":");
        if (stringArray != null) {
            if (stringArray.length > 1) {
                return stringArray[1] + ":" + stringArray[0];
            }
            return null;
        }
        return null;
    }

    public static void subscribeItem(PortfolioEntry portfolioEntry) {
        RealtimeQuoteCache.subscribeItems(new PortfolioEntry[]{portfolioEntry}, 0);
    }

    public static void subscribeItem(PortfolioEntry portfolioEntry, int n) {
        RealtimeQuoteCache.subscribeItems(new PortfolioEntry[]{portfolioEntry}, n);
    }

    /**
     * Subscribes the entries with the given listener in slot 0 and requests their quotes.
     */
    public static void subscribeItemsWith(PortfolioEntry[] portfolioEntryArray, QuoteListener quoteListener) {
        storeSubscription(portfolioEntryArray, quoteListener, 0);
        for (PortfolioEntry portfolioEntry : portfolioEntryArray) {
            RealtimeQuoteCache.sendQuoteRequest(portfolioEntry);
        }
    }

    /**
     * Requests the quotes of the stored subscription again, for example after a new login: the
     * request flags of each entry are cleared first. A non-null listener replaces slot 0.
     */
    public static void reload(QuoteListener quoteListener) {
        if (quoteListener != null) {
            quoteCallbacks[0] = quoteListener;
        }
        for (PortfolioEntry portfolioEntry : contracts) {
            if (portfolioEntry == null) continue;
            portfolioEntry.realtime.clearTransientState();
            RealtimeQuoteCache.sendQuoteRequest(portfolioEntry);
        }
    }

    public static void clearAllSubscriptions() {
        clearSubscriptions();
    }

    /**
     * Null or unregistered entries are ignored. The non-LPCB path sends once until the flag is
     * cleared. LPCB also needs cacheRevision to differ from the value last sent, and passes method
     * "A" with that time as the start.
     */
    private static void sendQuoteRequest(PortfolioEntry portfolioEntry) {
        if (portfolioEntry == null) {
            return;
        }
        if (!portfolioEntry.isRegistered()) {
            return;
        }
        RealtimeQuoteCache realtimeQuoteCache = portfolioEntry.realtime;
        if (!Quadetec.isLpcbSource() && !realtimeQuoteCache.quoteRequested) {
            realtimeQuoteCache.quoteRequested = true;
            PacketSender.sendLengthPacket(quoteRequest, new Object[]{portfolioEntry});
        } else if (Quadetec.isLpcbSource() && !realtimeQuoteCache.quoteRequested && realtimeQuoteCache.cacheRevision != realtimeQuoteCache.lastIndex) {
            realtimeQuoteCache.quoteRequested = true;
            realtimeQuoteCache.lastIndex = realtimeQuoteCache.cacheRevision;
            PacketSender.sendLengthPacket(quoteRequest, new Object[]{portfolioEntry, "A", Integer.valueOf(realtimeQuoteCache.cacheRevision)});
        }
    }

    /**
     * Same rules as sendQuoteRequest, using active, futureRevision and method "B".
     */
    private static void sendFutureRequest(PortfolioEntry portfolioEntry) {
        if (portfolioEntry == null) {
            return;
        }
        if (!portfolioEntry.isRegistered()) {
            return;
        }
        RealtimeQuoteCache realtimeQuoteCache = portfolioEntry.realtime;
        if (!Quadetec.isLpcbSource() && !realtimeQuoteCache.active) {
            realtimeQuoteCache.active = true;
            PacketSender.sendLengthPacket(futureRequest, new Object[]{portfolioEntry});
        } else if (Quadetec.isLpcbSource() && !realtimeQuoteCache.active && realtimeQuoteCache.futureRevision != realtimeQuoteCache.lastFutureRevision) {
            realtimeQuoteCache.active = true;
            realtimeQuoteCache.lastFutureRevision = realtimeQuoteCache.futureRevision;
            PacketSender.sendLengthPacket(futureRequest, new Object[]{portfolioEntry, "B", Integer.valueOf(realtimeQuoteCache.futureRevision)});
        }
    }

    public static void storeSubscription(PortfolioEntry[] portfolioEntryArray, QuoteListener quoteListener) {
        storeSubscription(portfolioEntryArray, quoteListener, 0);
    }

    /**
     * contracts is shared by all slots, so storing for slot 1 also replaces the entries that slot
     * 0's listener runs for.
     */
    public static void storeSubscription(PortfolioEntry[] portfolioEntryArray, QuoteListener quoteListener, int n) {
        contracts = portfolioEntryArray;
        quoteCallbacks[n] = quoteListener;
    }

    public static void clearSubscriptions() {
        int i = 0;
        contracts = new PortfolioEntry[0];
        for (; i < quoteCallbacks.length; i++) {
            quoteCallbacks[i] = null;
        }
    }

    /**
     * A single selected entry and its listener, which both quote handlers run after the
     * subscription listeners.
     */
    public static void setSelectedSubscription(PortfolioEntry portfolioEntry, QuoteListener quoteListener) {
        quoteSlots[0] = portfolioEntry;
        callbackArray[0] = quoteListener;
    }

    public static void clearSelectedSubscription() {
        quoteSlots[0] = null;
        callbackArray[0] = null;
    }

    /**
     * Starts tick focus for a registered entry once it has a date, only while initialized is false
     * and only when the default item matches the entry's exchange.
     */
    public static void startTickQuery(PortfolioEntry item) {
        if (item == null || !item.isRegistered() || item.realtime.getMaxValue() == 0 || initialized || !PortfolioManager.getDefaultItem().equals(item.getExchange())) {
            return;
        }
        lastSecurityClosed = item;
        RealtimeQuoteCache.sendTickRequest(item);
    }

    /**
     * Remembers the watched entry and sends the start unless it was already sent for that entry.
     */
    public static void startBidAskQuery(PortfolioEntry portfolioEntry) {
        if (!portfolioEntry.isRegistered()) {
            return;
        }
        firstRecord = portfolioEntry;
        if (lastSecurityUpdated != firstRecord) {
            RealtimeQuoteCache.sendBidAskRequest(portfolioEntry);
        }
        Log.d("stopBidAskQuery", "startBidAskQuery  item = " + portfolioEntry.getDisplayName());
    }

    /**
     * Stops only while a stream is on. LPCB sends [key, 0] so the stop names the entry; the other
     * path sends the bare stop byte.
     */
    public static void stopBidAskQuery(PortfolioEntry portfolioEntry) {
        if (firstRecord != null) {
            firstRecord = null;
            lastSecurityUpdated = null;
            PacketSender.sendPacketDefault(discreteEncoder, Quadetec.isLpcbSource() ? new Object[]{portfolioEntry.getPortfolioIndex(), 0} : null);
            Log.d("stopBidAskQuery", "stopBidAskQuery");
        }
    }

    public static void stopAllBidAskQuery() {
        if (firstRecord != null) {
            firstRecord = null;
            PacketSender.sendPacketDefault(discreteEncoder, null);
            Log.d("stopBidAskQuery", "stopBidAskQuery");
        }
    }

    /**
     * LPCB sends [key, 1] once per watched entry, and only after the entry has a date; the other
     * path sends [key] on every call.
     */
    private static void sendBidAskRequest(PortfolioEntry portfolioEntry) {
        if (Quadetec.isLpcbSource()) {
            if (!(lastSecurityUpdated == firstRecord || portfolioEntry.realtime.getMaxValue() == 0)) {
                lastSecurityUpdated = firstRecord;
                PacketSender.sendPacketDefault(discreteEncoder, new Object[]{portfolioEntry.getPortfolioIndex(), 1});
            }
        } else {
            PacketSender.sendPacketDefault(discreteEncoder, new Object[]{portfolioEntry.getPortfolioIndex()});
        }
    }

    private static void sendTickRequest(PortfolioEntry item) {
        if (Quadetec.isLpcbSource()) {
            PacketSender.sendPacketDefault(focusEncoder, new Object[]{item.getPortfolioIndex(), 1});
        }
    }

    public static void stopTickQuery(PortfolioEntry portfolioEntry) {
        if (lastSecurityClosed != null) {
            lastSecurityClosed = null;
            if (Quadetec.isLpcbSource()) {
                PacketSender.sendPacketDefault(focusEncoder, new Object[]{portfolioEntry.getPortfolioIndex(), 0});
            }
        }
    }

    /**
     * Sets the focused entry and immediately asks for its stale snapshot attributes.
     */
    public static void setFocusedItem(PortfolioEntry item) {
        RealtimeQuoteCache.currentQuote = item;
        item.realtime.refreshCurrentItem();
    }

    /**
     * n 0 to 5 asks for band attribute n + 7 for all entries; see dateQueryEncoder.
     */
    public static void setQuoteMode(int n) {
        PacketSender.sendLengthPacket(RealtimeQuoteCache.dateQueryEncoder, new Object[]{Integer.valueOf(n)});
    }

    /**
     * Non-LPCB only: makes the entry the whole subscription, with activeEntryListener in slot 0,
     * and asks for its attribute 6 when its key is not 0.
     */
    public static void setPrimaryItem(PortfolioEntry item) {
        if (Quadetec.isLpcbSource()) {
            return;
        }
        RealtimeQuoteCache.activeEntry = item;
        RealtimeQuoteCache.storeSubscription(new PortfolioEntry[]{item}, RealtimeQuoteCache.activeEntryListener, 0);
        if (item.getPortfolioIndex().intValue() != 0) {
            PacketSender.sendLengthPacket(productQueryEncoder, new Object[]{item});
        }
    }

    /**
     * Only the cache of the focused entry sends; snapshotQueryEncoder decides which attributes are
     * asked.
     */
    private void refreshCurrentItem() {
        PortfolioEntry item = currentQuote;
        if (item != null && item.realtime == this && item.isRegistered()) {
            PacketSender.sendLengthPacket(RealtimeQuoteCache.snapshotQueryEncoder, new Object[]{item});
        }
    }

    private void refreshPrimaryItem() {
        PortfolioEntry item = RealtimeQuoteCache.activeEntry;
        if (item != null && item.realtime == this && item.isRegistered()) {
            PacketSender.sendLengthPacket(RealtimeQuoteCache.productQueryEncoder, new Object[]{item});
        }
    }

    /**
     * Maps group n onto request code n + 8, minus one from 9 on: n 0 gives 8 and n 10 gives 17.
     * The repository read and the send run on a new thread.
     */
    public static void sendAlertsAsync(int n, List<String> list) {
        int requestCode = n + 8;
        if (n >= 9) {
            --requestCode;
        }
        if (list != null) {
            Object[] objectArray = new Object[]{requestCode, list.toArray(new String[list.size()])};
            new Thread(() -> RealtimeQuoteCache.dispatchAlerts(objectArray)).start();
        }
    }

    private static void dispatchAlerts(Object[] objectArray) {
        PacketSender.sendLengthPacket(RealtimeQuoteCache.roomQueryEncoder, objectArray);
    }

    public List<Integer> getIndexList() {
        return this.integerList;
    }

    /**
     * Copies the list, reusing the existing list object when there is one.
     */
    public void setIndexList(List<Integer> list) {
        if (this.integerList == null) {
            this.integerList = new ArrayList<Integer>(list);
        } else {
            this.integerList.clear();
            this.integerList.addAll(list);
        }
    }

    public void setHalted(boolean bl) {
        this.halted = bl;
    }

    /**
     * Empties the cache for date n. n becomes maxValue and raises handlerIndex, and every
     * bestPrices slot becomes 0, so the snapshots count as stale. Prices, counters, flags and
     * records are cleared, and the request flags are cleared so the requests can be sent again.
     */
    private void resetState(int n) {
        this.maxValue = (short) n;
        if (handlerIndex < n) {
            handlerIndex = n;
        }
        if (this.bestPrices != null) {
            for (int i = 0; i < this.bestPrices.length; ++i) {
                this.bestPrices[i] = 0;
            }
        }
        this.counter = 0;
        this.decimals = 0;
        this.tickCount = 0;
        this.tradeStatus = 0;
        this.quoteRequested = false;
        this.active = false;
        this.snapshotRequested = false;
        this.detailRequested = false;
        this.hasIndex = false;
        this.cacheRevision = 0;
        this.lastIndex = -1;
        this.futureRevision = 0;
        this.lastFutureRevision = -1;
        this.requestedCount = 0;
        this.truncated = false;
        this.receivedCount = 0;
        this.marketState = 0;
        this.dailyStatusCode = 0;
        this.isNewHigh = 0;
        this.bit0Flag = 0;
        this.auctionStatus = 0;
        this.bit4Flag = 0;
        this.bit3Flag = 0;
        this.bit1Flag = 0;
        this.sourceName = "";
        this.flagHigh = 0;
        this.flagMid = 0;
        this.lastPrice = 0.0f;
        this.openPrice = 0.0f;
        this.highPrice = 0.0f;
        this.lowPrice = 0.0f;
        this.closePrice = 0.0f;
        this.auxPriceA = 0.0f;
        this.askPrice = 0.0f;
        this.bidPrice = 0.0f;
        this.askPrice2 = 0.0f;
        this.dealCount = 0L;
        this.dealVolume = 0L;
        this.openInterest = 0L;
        this.openInterest2 = 0L;
        this.indexValue2 = 0.0f;
        this.indexChange2 = 0.0f;
        this.turnover2 = 0.0;
        this.auctionTurnover = 0.0;
        this.sessionState = null;
        this.data = null;
        this.pendingQuotes.clear();
        this.halted = false;
        this.dirty = false;
        if (this.integerList != null) {
            this.integerList.clear();
        }
        this.turnover = 0.0;
        this.volumeTotal = 0.0;
        this.innerPlatValue = 0.0;
        this.openInterestAmount = 0.0;
        this.netAssetValue = 0.0;
        this.settlePrice = 0.0f;
        this.prevSettle = 0.0f;
        this.preOpenInterest = 0.0f;
        this.preSettleAmount = 0.0f;
        this.dayVolumeCum = 0.0f;
        // Also lets startTickQuery run again, for every cache.
        initialized = false;
        if (refreshTickList == this.pendingQuotes) {
            refreshTickList = null;
        }
    }

    /**
     * Clears the records and request flags but keeps the prices and date, so the next requests
     * fetch the ticks again.
     */
    public void clearTransientState() {
        this.decimals = 0;
        this.quoteRequested = false;
        this.active = false;
        this.cacheRevision = 0;
        this.lastIndex = -1;
        this.futureRevision = 0;
        this.lastFutureRevision = -1;
        this.requestedCount = 0;
        this.truncated = false;
        this.receivedCount = 0;
        this.pendingQuotes.clear();
        this.snapshotRequested = false;
        this.detailRequested = false;
        this.hasIndex = false;
        if (refreshTickList == this.pendingQuotes) {
            refreshTickList = null;
        }
    }

    /**
     * Checks if prices are decimal.
     *
     * @return decimal prices indicator
     */
    public int getDecimals() {
        // The field counts the records stored since the last reset.
        return decimals;
    }

    public int getCountCa() {
        return countCa;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public int getMaxValue() {
        // the packed date, unsigned: dates from 2024 on pass the short's sign bit
        return maxValue & 0xFFFF;
    }

    /**
     * Gets the tick count, converted to minutes for LPCB sources.
     *
     * @return The tick count or the count of minutes
     */
    public int getTickCount() {
        // Example: a packed word with hour byte 9 and minute byte 30 gives 570.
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
     * The larger of indexValue2 and highPrice, or indexValue2 alone while highPrice is 0; 0 while
     * indexValue2 is 0. indexValue2 10.8 with a high of 10.5 gives 10.8.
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
     * Mirror of getMaxIndex: the smaller of indexChange2 and lowPrice.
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
     * Returns the levels of the QuoteBook on LPCB or of the DepthParser otherwise; any other
     * sessionState gives the shared empty list.
     */
    public List<BidAskSnapshot> getBidAskSnapshots() {
        if (Quadetec.isLpcbSource()) {
            return sessionState instanceof QuoteBook ? ((QuoteBook) sessionState).getLevels() : DepthParser.emptyDepth;
        }
        return sessionState instanceof DepthParser ? ((DepthParser) sessionState).getLevels() : DepthParser.emptyDepth;
    }

    public Depth getDepth() {
        return sessionState instanceof Depth ? (Depth) sessionState : null;
    }

    /**
     * Rebuilds the shared sample list only when the record list has changed;
     * sample objects already in the pool are reused.
     */
    public List<RtSample> getSamples() {
        // Null records are skipped but still advance i, so each sample gets its position and that
        // of the previous present record: [r1, null, r3] gives samples for 1 and 3, the second
        // with previous index 1. The returned list is a view of the shared pool, which the next
        // rebuild refills.
        synchronized (pendingQuotes) {
            if (refreshTickList != pendingQuotes) {
                refreshTickList = pendingQuotes;
                int reservedCnt = watchers.size();
                refreshCount = 0;
                RtSampleImpl precedentSample = null;
                int i = 1;
                int previousIndex = 0;
                RtSampleImpl currentSample;
                for (RtRecord rtRecord : pendingQuotes) {
                    if (rtRecord != null) {
                        if (refreshCount < reservedCnt) {
                            currentSample = (RtSampleImpl) watchers.get(refreshCount);
                        } else {
                            currentSample = new RtSampleImpl();
                            watchers.add(currentSample);
                        }
                        rtRecord.fillZeroed(currentSample, precedentSample, i, previousIndex, this);
                        refreshCount++;
                        previousIndex = i;
                        precedentSample = currentSample;
                    }
                    i++;
                }
            }
            // Returns only the valid leading part when the pool is larger.
            return watchers.size() == refreshCount ? watchers : watchers.subList(0, refreshCount);
        }
    }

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
            // Stocks use BookState; the default branch drops the data.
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

    /**
     * Acts only on a new date. It resets the cache and asks for the focused entry's snapshots.
     * Except in the pattern-trader and strategy products, it shifts the notify targets by the
     * number of dates since the last one seen (1 the first time; 100 to 102 gives 2). In
     * trading-system mode it saves the date.
     */
    private void setMaxValue(int maxValue) {
        if (this.maxValue != (short) maxValue) {
            subscribed = true;
            resetState(maxValue);

            refreshCurrentItem();

            if (!Quadetec.isPatternTraderFamily() && !Quadetec.isStrategyProduct()) {
                if (lastSequence != this.maxValue) {
                    int diff = lastSequence == Integer.MIN_VALUE || lastSequence == 0 ? 1
                            : this.maxValue - lastSequence;
                    lastSequence = this.maxValue;
                    applyPriceShift(diff);
                }
            }
            if (Quadetec.isTradingSystemMode()) {
                WiselyNotifyService.saveAlertDate(Quadetec.getAppContext(), maxValue);
            }
        }
    }

    /**
     * Clears the stored realtime data of this portfolio item.
     */
    public void clearPortfolioData() {
        RealtimeRepository rtlp = RealtimeRepository.current();
        if (rtlp != null) {
            rtlp.clearDataFor(portfolioKey);
        }
    }

    public static void setLastSecurityClosed(PortfolioEntry lastSecurityClosed) {
        RealtimeQuoteCache.lastSecurityClosed = lastSecurityClosed;
    }

    // Recomputes the stop and gain prices of the long and short action plans
    // for the given reference price and writes them back.
    private void syncActionPlan(float price) {
        // The preferences hold the cost type per side and commodity under CostType0 and CostType1,
        // with 1 (average cost) when unset.
        SharedPreferences actionSettings = Quadetec.appContext().getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);

        if (watchListItem == null) {
            watchListItem = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
        }

        ContentValues longConditionContentValue = new ContentValues();
        ContentValues shortConditionContentValue = new ContentValues();
        longConditionContentValue.put("_target_in", "");
        longConditionContentValue.put("_target_out", "");
        shortConditionContentValue.put("_target_in", "");
        shortConditionContentValue.put("_target_out", "");
        String commodityID = this.portfolioKey;

        // Long side: a stored plan with four non-empty values and a position still held gets a
        // cost, either the remaining purchase price (cost type 0) or the average cost. The stop
        // price from calculateStopPrice is written, and also written as the gain value when both
        // percentages are non-negative and it is at least the stored gain.
        Cursor cursor = watchListItem.queryByCommodity("WatchListNotifyCondition_long", commodityID);
        int costType;
        if (cursor.moveToFirst()) { // this commodity has a long action plan
            PositionManager positionManager = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 0);
            TradeRepository tradeRepository = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 0);
            costType = actionSettings.getInt("CostType0" + commodityID, 1);
            String loss = cursor.getString(cursor.getColumnIndex("_at_loss"));
            String profit = cursor.getString(cursor.getColumnIndex("_at_profit"));
            String loself = cursor.getString(cursor.getColumnIndex("_stopValue"));
            String gainself = cursor.getString(cursor.getColumnIndex("_gainValue"));
            cursor.close();
            if (loss != null && profit != null && loself != null && gainself != null) {
                if (!loss.equals("") && !profit.equals("") && !loself.equals("") && !gainself.equals("")) {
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
                        float lossSellPrice = Q98_ActionPlan.calculateStopPrice(costPrice, price, lossPercentage,
                                profitPercentage, loPrice, true);
                        Log.d("errr", "clear_actionPlan " + commodityID + " costPrice " + costPrice + " refPrice " + price + " lossPercentage " + lossPercentage
                                + " profitPercentage " + profitPercentage + " loss " + loPrice + " profit " + prPrice + " track " + lossSellPrice);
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

            // The row is written even when nothing was computed, which clears its target in/out
            // fields.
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

        // The short side mirrors the long side, except that the gain is written when the stop
        // price is at most the stored gain.
        if (cursor.moveToFirst()) { // this commodity has a short action plan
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
        watchListItem.closeDatabase();
    }

    // Moves the target price of each wisely notify condition by the given
    // number of price steps and stores the result.
    private void applyPriceShift(int offset) {
        // Each row's price moves by step × offset: up/down flag 1 subtracts, anything else adds,
        // so price 50 with step 0.5 and offset 2 gives 49 or 51. The row is deleted and inserted
        // again with the new price and the current date. Gain/stop flag 1 or 2 also updates the
        // matching setting's gain or stop value.
        List<Quote> itemsList = new ArrayList<Quote>();
        itemsList = loadNotifySettings();
        if (notifyTable != null) {
            for (Quote rawItem : itemsList) {

                // take the code part of the commodity id
                String[] id = rawItem.getSymbol().split(",");
                Log.e("wiselyDebug", "setwiselyData.getCommodityID()" + rawItem.getSymbol());
                Log.e("wiselyDebug", "id[0]" + id[0]);
                NotifySetting item = WiselyNotifySetting.itemsByCode
                        .get(id[0]);

                // no wisely setting for this code
                if (item == null) {
                    // The condition keeps its stored row, and later conditions are still processed.
                    continue;
                }
                notifyTable.deleteByCommodity("UpdateWiselyNotifySettingValueTable", rawItem.getSymbol());

                Log.e("wiselyDebug", "oringallyprice" + rawItem.getBid());
                if (rawItem.getAskSize() != 1) {
                    rawItem.getAskSize();
                }
                double targetPrice;
                if (rawItem.getBidSize() == 1) { // downOrUp
                    targetPrice = rawItem.getBid() - rawItem.getAsk() * offset; // targetPrice
                } else {
                    targetPrice = rawItem.getBid() + rawItem.getAsk() * offset; // targetPrice
                }

                if (rawItem.getAskSize() == 1) { // gainOrStop
                    if (Quadetec.isTrendProduct()) {
                        item.setTrendGainValue(PriceFormatter.format(
                                targetPrice, false));
                    } else {
                        item.setGainValue(PriceFormatter.format(
                                targetPrice, false));
                    }

                } else if (rawItem.getAskSize() == 2) { // gainOrStop
                    if (Quadetec.isTrendProduct()) {
                        item.setTrendStopValue(PriceFormatter.format(
                                targetPrice, false));
                    } else {
                        item.setStopValue(PriceFormatter.format(
                                targetPrice, false));
                    }
                }

                Log.e("wiselyDebug", "price" + targetPrice);

                if (rawItem != null) {
                    ContentValues values = new ContentValues();
                    if (rawItem.getSymbol() != null) {
                        values.put("_commodityID", rawItem.getSymbol());
                    }
                    values.put("_price", targetPrice); // targetPrice
                    values.put("_oneOfPriceRange", rawItem.getAsk()); // priceRange
                    values.put("_downOrUp", rawItem.getBidSize()); // downOrUp
                    values.put("_gainOrStop", rawItem.getAskSize()); // gainOrStop
                    values.put("_date", maxValue); // date
                    notifyTable.insertRow("UpdateWiselyNotifySettingValueTable", values);
                }
            }
        }
    }

    /**
     * Reads each row by column position: 0 id, 1 price, 2 step, 3 up/down flag, 4 gain/stop flag,
     * and 5 into notifySettingValue.
     */
    private List<Quote> loadNotifySettings() {
        List<Quote> list = new ArrayList<>();
        if (wiselyNotifyDb != null) {
            Cursor cursor = wiselyNotifyDb.queryTable("UpdateWiselyNotifySettingValueTable");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Quote quote = new Quote();
                    String symbol = cursor.getString(0);
                    double bid = cursor.getDouble(1);
                    double ask = cursor.getDouble(2);
                    int bidSize = cursor.getInt(3);
                    int askSize = cursor.getInt(4);
                    notifySettingValue = cursor.getInt(5);
                    quote.setValues(symbol, bid, ask, bidSize, askSize);
                    list.add(quote);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return list;
    }

    // Stores the current level in the first slot that holds a lower one.
    private void recordLevel() {
        PortfolioEntry entry = currentEntry;
        if (entry != null && entry.realtime == this) {
            for (int slot = 2; slot <= 6; slot++) {
                int index = slot - 2;
                if (recentLevels[index] < level) {
                    recentLevels[index] = level;
                    return;
                }
            }
        }
    }

    /**
     * Removes every record later than the given packed time, keeping index 0 and any null holes.
     * With records at 9:30, 9:31 and 9:32 and a time of 9:30, the last two are removed.
     */
    private static void removeTicksAfter(List<RtRecord> list, int time) {
        synchronized (list) {
            int index = 0;
            while (index < list.size()) {
                if (list.get(index) != null && list.get(index).getPacked() > toHundredths(time) && index > 0) {
                    Log.d("NewTick", "remove Time = " + ((0x7f000000 & time) >> 24) + ":" + ((0xff0000 & time) >> 16));
                    list.remove(index);
                    continue;
                }
                index++;
            }
        }
    }

    /**
     * The hour is in bits 24 to 30 and the minute in bits 16 to 23, so hour 9 and minute 30 give
     * 570. Bit 31 is ignored here.
     */
    public static int toMinutes(int time) {
        return ((0x7f000000 & time) >> 24) * 60 + ((time & 0xff0000) >> 16);
    }

    // The packed time holds hour, minute, second and hundredths in its bytes;
    // bit 31 marks a time past midnight.
    public static int toHundredths(int time) {
        // 9:30:15.07 gives (9·3600 + 30·60 + 15)·100 + 7 = 3,421,507. With bit 31 set the hour
        // counts from 24, which keeps after-midnight ticks in order after the evening ones.
        int hour = (0x7f000000 & time) >> 24;
        int minute = (0xff0000 & time) >> 16;
        int second = (0xff00 & time) >> 8;
        int hundredths = time & 0xff;
        if ((0x80000000 & time) >> 31 == 0) {
            return (hour * 60 * 60 + minute * 60 + second) * 100 + hundredths;
        }
        hour += 24;
        return (hour * 60 * 60 + minute * 60 + second) * 100 + hundredths;
    }

    public static boolean isTimeValid(int time) {
        return time >= 16843007;
    }

    public float getPairOneFirst() { return pairOneFirst; }
    public float getPairOneSecond() { return pairOneSecond; }
    public float getPairTwoFirst() { return pairTwoFirst; }
    public float getPairTwoSecond() { return pairTwoSecond; }
    public float getPairThreeFirst() { return pairThreeFirst; }
    public float getPairThreeSecond() { return pairThreeSecond; }
    public float getPairFourFirst() { return pairFourFirst; }
    public float getPairFourSecond() { return pairFourSecond; }
    public float getPairFiveFirst() { return pairFiveFirst; }
    public float getPairFiveSecond() { return pairFiveSecond; }
    public float getPairSixFirst() { return pairSixFirst; }
    public float getPairSixSecond() { return pairSixSecond; }

    /**
     * A reply without content means every snapshot attribute is current for the stored date.
     */
    void updateBest() {
        // Fills all five slots with the current date.
        Arrays.fill(bestPrices, maxValue);
    }

    /**
     * Time fields of the status packets come in milliseconds.
     */
    private static float toSeconds(int millis) {
        return millis / 1000f;
    }

    // Alert state of the action plan for this security: which long/short alerts were already
    // notified or traded today, so that each one fires once.
    private boolean longBearishNotified, longBearishTraded, longBullishNotified, longBullishTraded, longBuyNotified, longConditionNotified, longManualNotified, longReverseVNotified, longSellNotified, longSellTraded, longStopLossNotified, longStopLossTraded, longTakeProfitNotified, longTakeProfitTraded, longVBottomNotified, shortBearishNotified, shortBearishTraded, shortBullishNotified, shortBullishTraded, shortConditionNotified, shortCoverNotified, shortCoverTraded, shortManualNotified, shortReverseVNotified, shortSellNotified, shortStopLossNotified, shortStopLossTraded, shortTakeProfitNotified, shortTakeProfitTraded, shortVBottomNotified, lossNotified, profitNotified;

    public boolean isLongBearishNotified() { return longBearishNotified; }
    public void setLongBearishNotified(boolean longBearishNotified) { this.longBearishNotified = longBearishNotified; }
    public boolean isLongBearishTraded() { return longBearishTraded; }
    public void setLongBearishTraded(boolean longBearishTraded) { this.longBearishTraded = longBearishTraded; }
    public boolean isLongBullishNotified() { return longBullishNotified; }
    public void setLongBullishNotified(boolean longBullishNotified) { this.longBullishNotified = longBullishNotified; }
    public boolean isLongBullishTraded() { return longBullishTraded; }
    public void setLongBullishTraded(boolean longBullishTraded) { this.longBullishTraded = longBullishTraded; }
    public boolean isLongBuyNotified() { return longBuyNotified; }
    public void setLongBuyNotified(boolean longBuyNotified) { this.longBuyNotified = longBuyNotified; }
    public boolean isLongConditionNotified() { return longConditionNotified; }
    public void setLongConditionNotified(boolean longConditionNotified) { this.longConditionNotified = longConditionNotified; }
    public boolean isLongManualNotified() { return longManualNotified; }
    public void setLongManualNotified(boolean longManualNotified) { this.longManualNotified = longManualNotified; }
    public boolean isLongReverseVNotified() { return longReverseVNotified; }
    public void setLongReverseVNotified(boolean longReverseVNotified) { this.longReverseVNotified = longReverseVNotified; }
    public boolean isLongSellNotified() { return longSellNotified; }
    public void setLongSellNotified(boolean longSellNotified) { this.longSellNotified = longSellNotified; }
    public boolean isLongSellTraded() { return longSellTraded; }
    public void setLongSellTraded(boolean longSellTraded) { this.longSellTraded = longSellTraded; }
    public boolean isLongStopLossNotified() { return longStopLossNotified; }
    public void setLongStopLossNotified(boolean longStopLossNotified) { this.longStopLossNotified = longStopLossNotified; }
    public boolean isLongStopLossTraded() { return longStopLossTraded; }
    public void setLongStopLossTraded(boolean longStopLossTraded) { this.longStopLossTraded = longStopLossTraded; }
    public boolean isLongTakeProfitNotified() { return longTakeProfitNotified; }
    public void setLongTakeProfitNotified(boolean longTakeProfitNotified) { this.longTakeProfitNotified = longTakeProfitNotified; }
    public boolean isLongTakeProfitTraded() { return longTakeProfitTraded; }
    public void setLongTakeProfitTraded(boolean longTakeProfitTraded) { this.longTakeProfitTraded = longTakeProfitTraded; }
    public boolean isLongVBottomNotified() { return longVBottomNotified; }
    public void setLongVBottomNotified(boolean longVBottomNotified) { this.longVBottomNotified = longVBottomNotified; }
    public boolean isShortBearishNotified() { return shortBearishNotified; }
    public void setShortBearishNotified(boolean shortBearishNotified) { this.shortBearishNotified = shortBearishNotified; }
    public boolean isShortBearishTraded() { return shortBearishTraded; }
    public void setShortBearishTraded(boolean shortBearishTraded) { this.shortBearishTraded = shortBearishTraded; }
    public boolean isShortBullishNotified() { return shortBullishNotified; }
    public void setShortBullishNotified(boolean shortBullishNotified) { this.shortBullishNotified = shortBullishNotified; }
    public boolean isShortBullishTraded() { return shortBullishTraded; }
    public void setShortBullishTraded(boolean shortBullishTraded) { this.shortBullishTraded = shortBullishTraded; }
    public boolean isShortConditionNotified() { return shortConditionNotified; }
    public void setShortConditionNotified(boolean shortConditionNotified) { this.shortConditionNotified = shortConditionNotified; }
    public boolean isShortCoverNotified() { return shortCoverNotified; }
    public void setShortCoverNotified(boolean shortCoverNotified) { this.shortCoverNotified = shortCoverNotified; }
    public boolean isShortCoverTraded() { return shortCoverTraded; }
    public void setShortCoverTraded(boolean shortCoverTraded) { this.shortCoverTraded = shortCoverTraded; }
    public boolean isShortManualNotified() { return shortManualNotified; }
    public void setShortManualNotified(boolean shortManualNotified) { this.shortManualNotified = shortManualNotified; }
    public boolean isShortReverseVNotified() { return shortReverseVNotified; }
    public void setShortReverseVNotified(boolean shortReverseVNotified) { this.shortReverseVNotified = shortReverseVNotified; }
    public boolean isShortSellNotified() { return shortSellNotified; }
    public void setShortSellNotified(boolean shortSellNotified) { this.shortSellNotified = shortSellNotified; }
    public boolean isShortStopLossNotified() { return shortStopLossNotified; }
    public void setShortStopLossNotified(boolean shortStopLossNotified) { this.shortStopLossNotified = shortStopLossNotified; }
    public boolean isShortStopLossTraded() { return shortStopLossTraded; }
    public void setShortStopLossTraded(boolean shortStopLossTraded) { this.shortStopLossTraded = shortStopLossTraded; }
    public boolean isShortTakeProfitNotified() { return shortTakeProfitNotified; }
    public void setShortTakeProfitNotified(boolean shortTakeProfitNotified) { this.shortTakeProfitNotified = shortTakeProfitNotified; }
    public boolean isShortTakeProfitTraded() { return shortTakeProfitTraded; }
    public void setShortTakeProfitTraded(boolean shortTakeProfitTraded) { this.shortTakeProfitTraded = shortTakeProfitTraded; }
    public boolean isShortVBottomNotified() { return shortVBottomNotified; }
    public void setShortVBottomNotified(boolean shortVBottomNotified) { this.shortVBottomNotified = shortVBottomNotified; }
    public boolean isLossNotified() { return lossNotified; }
    public void setLossNotified(boolean lossNotified) { this.lossNotified = lossNotified; }
    public boolean isProfitNotified() { return profitNotified; }
    public void setProfitNotified(boolean profitNotified) { this.profitNotified = profitNotified; }

    /**
     * Sets the condition alert of both sides.
     */
    public void setConditionNotified(boolean notified) {
        longConditionNotified = notified;
        shortConditionNotified = notified;
    }

    // Quote-panel values that no packet of this protocol sets: they stay at their defaults, so the
    // screens that read them show their empty state.
    private boolean delayed, delayClosed, forbidden, dayTrade, stopped, specialNoDelete, specialTrail;
    private int suspendDirection;
    private long innerVolume, outerVolume, averageVolume, yesterdayVolume;
    private float yearHigh, yearLow;

    public boolean isDelayed() { return delayed; }
    public boolean isDelayClosed() { return delayClosed; }
    public boolean isForbidden() { return forbidden; }
    public boolean isDayTrade() { return dayTrade; }
    public boolean isStopped() { return stopped; }
    public boolean isSpecialNoDelete() { return specialNoDelete; }
    public boolean isSpecialTrail() { return specialTrail; }
    public int getSuspendDirection() { return suspendDirection; }
    public long getInnerVolume() { return innerVolume; }
    public long getOuterVolume() { return outerVolume; }
    public long getAverageVolume() { return averageVolume; }
    public long getYesterdayVolume() { return yesterdayVolume; }
    public float getYearHigh() { return yearHigh; }
    public float getYearLow() { return yearLow; }

    /**
     * Whether a depth price is the "market price" marker of a futures order. The depth packets of
     * this protocol carry no such marker, so no price is one.
     */
    public static boolean isExtended(int price) {
        return false;
    }

    /**
     * The serial number of the last tick received (the "last Seq" counter).
     */
    public int getSequence() {
        return counter;
    }

    /**
     * Turnover of the day (quote block bit 3).
     */
    public float getTurnover() {
        return (float) turnover;
    }
}
