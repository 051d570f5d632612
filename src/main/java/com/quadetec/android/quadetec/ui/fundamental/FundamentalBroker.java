package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.BrokerList;
import com.quadetec.android.quadetec.data.cache.period.QuotePeriod;
import com.quadetec.android.quadetec.data.format.FormatUtil;
import com.quadetec.android.quadetec.data.fundamental.FundamentalData;
import com.quadetec.android.quadetec.data.fundamental.model.BrokerTradeReport;
import com.quadetec.android.quadetec.data.fundamental.model.DayRecord;
import com.quadetec.android.quadetec.data.fundamental.model.PeriodOption;
import com.quadetec.android.quadetec.data.fundamental.model.SummaryGroup;
import com.quadetec.android.quadetec.data.fundamental.model.TradeAmount;
import com.quadetec.android.quadetec.data.fundamental.model.TradeRecord;
import com.quadetec.android.quadetec.data.fundamental.model.TradeSide;
import com.quadetec.android.quadetec.data.fundamental.request.FundamentalCallback;
import com.quadetec.android.quadetec.data.fundamental.request.broker.BrokerQuery;
import com.quadetec.android.quadetec.data.fundamental.request.record.BrokerTradeEntry;
import com.quadetec.android.quadetec.data.market.MarketInfo;
import com.quadetec.android.quadetec.data.quote.QuoteProvider;
import com.quadetec.android.quadetec.data.realtime.QuoteListener;
import com.quadetec.android.quadetec.data.stock.StockList;
import com.quadetec.android.quadetec.ui.util.CalendarView;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A LinearLayout whose state is split in two. Static fields are shared by every instance and
 * outlive any one view, so a newly built instance starts with whatever values an earlier one left.
 * Instance fields start fresh for each view.
 */
public class FundamentalBroker extends LinearLayout {

    static FakeSpinnerButton boardSpinner;
    static FakeSpinnerButton branchSortSpinner;
    static float scaleFactor;
    // Date components for the date range
    static int startYear;
    static int startMonth;
    static int startDay;
    static int endYear;
    static int endMonth;
    static int endDay;
    static int selectedYear;
    static int selectedMonth;
    static int selectedDay;
    public static boolean refreshPending;
    static String lastQueryKey = "";
    public static String stockCode;
    public static String brokerCode;
    public static int currentYear;
    public static String currentDate;
    public static int currentMonth;
    /**
     * Created with five slots. It is public and static, so any class can change its contents, and
     * every instance reads the same array.
     */
    public static double[] amounts = new double[5];
    /**
     * Starts true and is static, so the first instance created sees it set.
     */
    public static boolean detailPending = true;
    public static boolean multiDayMode = false;
    /**
     * Page numbering starts at 1, not 0.
     */
    static int pageNumber = 1;
    static int selectedBrokerIndex = 0;
    static int sortOrder = 0;
    /**
     * Starts at 10 days. useDateRange below starts true, so the date range is the initial mode.
     */
    static int dayCount = 10;
    static boolean useDateRange = true;
    static boolean isCurrentPeriod = true;
    public static int branchMode = 1;
    /**
     * Starts at ONE. The instance field periodIndex starts at 1, separately from this value.
     */
    public static PeriodOption periodOption = PeriodOption.ONE;
    static boolean branchListLoaded = false;
    public static int mainPrice = 0;
    public static int buyVolume = 0;
    public static int sellVolume = 0;
    public static boolean hasPriceData = false;
    ArrayList<StockList.Entry> stockEntries;
    int firstDate;
    int lastDate;
    MainButton startDateButton;
    MainButton endDateButton;
    TextView countText;
    TextView durationText;
    TextView calendarText;
    TextView dateText;
    TextView unitText;
    RadioButton dateRangeRadio;
    RadioButton dayCountRadio;
    MainButton periodButton;
    SecondFloorButton floorButton;
    BrokerTab currentTab;
    View corpRationView;
    View boardHoldingView;
    View boardPledgeView;
    View todayStoreView;
    View threeCorpsView;
    View loanTradingView;
    View brokerBuySellView;
    View brokerInOutView;
    View branchInOutView;
    View mainAnalysisView;
    View mainPriceView;
    View headerView;
    View footerView;
    View emptyView;
    View loadingView;
    View dateBarView;
    View tabBarView;
    View listHeaderView;
    View summaryView;
    MainAnalysisBar mainBuyBar;
    MainAnalysisBar mainSellBar;
    MainAnalysisBar mainNetBar;
    MainAnalysisBar corpBar;
    SecondFloorButton periodFloorButton;
    CalendarView calendarView;
    boolean initialized;
    DetailAdapter detailAdapter;
    MainButton sellButton;
    MainButton netButton;
    MainButton amountButton;
    MainButton shareButton;
    MainButton loanButton;
    MainButton tradeButton;
    MainButton ownerButton;
    MainButton searchButton;
    MainButton dayButton;
    AutoCompleteTextView searchInput;
    View searchBar;
    View dividerView;
    FontFitTextView dateTitleText;
    FontFitTextView buyTitleText;
    FontFitTextView sellTitleText;
    FontFitTextView netTitleText;
    FontFitTextView ratioTitleText;
    FontFitTextView amountTitleText;
    FontFitTextView shareTitleText;
    FontFitTextView priceTitleText;
    FontFitTextView volumeTitleText;
    FontFitTextView foreignTitleText;
    FontFitTextView trustTitleText;
    FontFitTextView dealerTitleText;
    FontFitTextView totalTitleText;
    FontFitTextView marginTitleText;
    MainAnalysisBar foreignBar;
    MainAnalysisBar trustBar;
    MainAnalysisBar dealerBar;
    MainAnalysisBar marginBar;
    MainAnalysisBar shortBar;
    MainButton analysisButton;
    ListView buyListView;
    ListView sellListView;
    ListViewHeadScroll corpHeadScroll;
    ListViewHeadScroll holdingHeadScroll;
    ListViewHeadScroll pledgeHeadScroll;
    ListViewHeadScroll loanHeadScroll;
    ListViewHeadScroll brokerHeadScroll;
    ListViewHeadScroll branchHeadScroll;
    ListView corpListView;
    ListView holdingListView;
    ListView pledgeListView;
    ListView loanListView;
    ListView brokerListView;
    ListView branchListView;
    GridView storeGrid;
    GridView priceGrid;
    GridView analysisGrid;
    RelativeLayout headerLayout;
    RelativeLayout secondFloorLayout;
    MainButton buyButton;
    GridAdapter gridAdapter;
    public boolean dateRangeEnabled;
    ListView mainPriceListView;
    ListView mainAnalysisListView;
    ListView ratioListView;
    androidx.appcompat.app.d dialog;
    private String[] itemLabels;
    FontFitTextView shortTitleText;
    FontFitTextView balanceTitleText;
    FontFitTextView changeTitleText;
    FontFitTextView holdingTitleText;
    FontFitTextView pledgeTitleText;
    FontFitTextView storeTitleText;
    FontFitTextView brokerTitleText;
    FontFitTextView branchTitleText;
    FontFitTextView costTitleText;
    NameBlock corpNameBlock;
    NameBlock loanNameBlock;
    NameBlock brokerNameBlock;
    NameBlock branchNameBlock;
    TextView companyNameText;
    TextView branchNameText;
    TextView dayCountText;
    Button backButton;
    BrokerQuery brokerQuery;
    QuoteProvider quoteProvider;
    public BrokerTab displayTab;
    RatioAdapter ratioAdapter;
    private BrokerTradeReport tradeReport;
    private QuotePeriod quotePeriod;
    private ImageView cornerImage;
    private ImageView functionImage;
    private ImageView swipeSignImage;
    HoldingAdapter holdingAdapter;
    PledgeAdapter pledgeAdapter;
    LoanAdapter loanAdapter;
    SummaryAdapter summaryAdapter;
    FundamentalData fundamentalData;
    MarketInfo marketInfo;
    int rowCount;
    int brokerIndex;
    /**
     * Defaults are Amount and Trade. Each field holds one enum value at a time.
     */
    private ValueKind valueKind = ValueKind.Amount;
    private OwnerKind ownerKind = OwnerKind.Trade;
    String stockName = "";
    String brokerName = "";
    /**
     * Starts at -1, which lies outside any valid list position.
     */
    int selectedPosition = -1;
    /**
     * Stays null until a date is chosen, so readers must handle null.
     */
    String selectedDate = null;
    List<String> dateList = new ArrayList<>();
    ArrayList<BrokerList.Entry> brokerEntries = new ArrayList<>();
    /**
     * HashMap.get returns null for a key that was never stored, so lookups need a null check
     * before the list is used.
     */
    HashMap<String, ArrayList<BrokerList.Entry>> brokerEntriesByKey = new HashMap<>();
    boolean firstLoad = true;
    boolean needsRefresh = true;
    int periodIndex = 1;
    int tabIndex = 0;
    private boolean firstShow = true;
    int sortColumn = 0;
    TradeSide tradeSide = TradeSide.BUY;
    private PeriodOption startPeriod = null;
    private PeriodOption endPeriod = null;
    private int selectedCount = 0;
    /**
     * Final fields, so each constructor must assign them exactly once. They cannot change for the
     * life of the view.
     */
    private final int brokerColumnCount;
    private final int branchColumnCount;
    private int itemHeight;
    private int headerHeight;
    public boolean ignoreClick;
    FontFitTextView[] corpCells;
    FontFitTextView[] loanCells;
    FontFitTextView[] brokerCells;
    FontFitTextView[] summaryCells;
    List<BrokerTradeEntry> buyRecords;
    List<BrokerTradeEntry> sellRecords;
    private boolean dataEmpty;
    private List<BrokerSummary> summaryRows;
    private List<SummaryGroup.FundamentalSummary> accountRows;
    private List<BrokerRecord> recordRows;
    ArrayList<DateRatioItem> dateRatioItems;
    AdapterView.OnItemClickListener brokerItemClick;
    AdapterView.OnItemClickListener branchItemClick;
    AdapterView.OnItemClickListener corpItemClick;
    View.OnClickListener dateClick;
    AdapterView.OnItemClickListener searchItemClick;
    View.OnClickListener calendarClick;
    DialogInterface.OnClickListener dialogClick;
    View.OnClickListener tabClick;
    View.OnClickListener valueClick;
    View.OnClickListener ownerClick;
    View.OnClickListener sortClick;
    View.OnClickListener periodClick;
    View.OnClickListener backClick;
    View.OnClickListener searchClick;
    private View.OnClickListener branchClick;
    private View.OnClickListener floorClick;
    private FundamentalCallback brokerCallback;
    private FundamentalCallback branchCallback;
    private FundamentalCallback chartCallback;
    private View.OnClickListener amountClick;
    private View.OnClickListener shareClick;
    private View.OnClickListener loanClick;
    /**
     * Final, so one listener object serves the whole life of this view.
     */
    private final QuoteListener quoteListener;
    Context context;
    private LayoutInflater inflater;

    /**
     * A non-static inner class, so each item keeps a reference to the enclosing FundamentalBroker.
     * BrokerSummary and BrokerRecord are static and keep no such reference.
     */
    private class DateRatioItem {

        String date;
        String percentText;
        String label;

        // Date as month/day and the ratio as a percentage
        public DateRatioItem(DayRecord dayRecord, String label) {
            this.date = FormatUtil.formatDate(dayRecord.getDate(), FormatUtil.DateFormat.M_D);
            // getRatio() is a fraction and is scaled to a percentage before formatting. For
            // example, 0.125F becomes 12.5.
            this.percentText = FormatUtil.formatNumber(dayRecord.getRatio() * 100.0F, true, false);
            this.label = label;
        }

        /**
         * Takes text that is already formatted, and label comes before percentText. Both are
         * Strings, so the compiler will not catch the two being swapped.
         */
        public DateRatioItem(String date, String label, String percentText) {
            this.date = date;
            this.label = label;
            this.percentText = percentText;
        }

    }

    private enum OwnerKind {

        Trade,
        Owner
    }

    private enum ValueKind {

        Amount,
        Share,
        Loan
    }

    /**
     * Groups one date with three TradeRecord values and that day's DayRecord.
     */
    private static class BrokerSummary {

        int date;
        TradeRecord first;
        TradeRecord second;
        TradeRecord third;
        DayRecord dayRecord;

    }

    /**
     * The same shape as BrokerSummary, but holding TradeAmount values and no DayRecord.
     */
    private static class BrokerRecord {

        int date;
        TradeAmount first;
        TradeAmount second;
        TradeAmount third;

    }

    /**
     * Adding or reordering constants changes ordinal() and the order of values(). Any code that
     * stores or compares ordinals would then map to a different tab.
     */
    public enum BrokerTab {
        Corp_and_Board_Ration,
        Board_Holding,
        Board_Pledge,
        Today_Store,
        Three_Corps,
        Loan_Trading,
        Broker_Buy_Sell,
        Broker_INOUT,
        BrokerBranch_INOUT,
        Main_Analysis,
        Main_Price
    }

}
