package com.quadetec.android.quadetec.ui.fundamental;

import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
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
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerTradeReport;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.TradeSide;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerTradeEntry;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.QuoteListener;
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
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerBranchTrade;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerCallback;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerDailySummary;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerSummary;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.broker.ReportSync;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.q98.AppResources;
import java.util.Calendar;
import java.util.Collections;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.util.ListScrollSync;
import com.quadetec.android.quadetec.ui.util.ListViewScroll;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import java.util.Date;
import android.widget.TableRow;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalSummary;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import android.content.res.ColorStateList;
import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import android.util.TypedValue;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache.BranchEntry;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayStat;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import java.util.GregorianCalendar;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.CrashLogHandler;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount;
import com.quadetec.android.q98.AppResources.DimenRes;
import com.quadetec.android.q98.AppResources.StringRes;
import android.app.FragmentManager;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerBranchDaily.Entry;
import android.annotation.SuppressLint;
import android.widget.ArrayAdapter;
import com.quadetec.android.quadetec.data.broker2.BrokerCache.Broker;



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
    static boolean branchListLoaded = false;
    public static int mainPrice = 0;
    public static int buyVolume = 0;
    public static int sellVolume = 0;
    public static boolean hasPriceData = false;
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
    HeadListAdapter gridAdapter;
    public boolean dateRangeEnabled;
    ListView mainPriceListView;
    ListView mainAnalysisListView;
    ListView ratioListView;
    androidx.appcompat.app.AlertDialog dialog;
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
    BrokerData brokerQuery;
    public BrokerTab displayTab;
    private BrokerTradeReport tradeReport;
    private ImageView cornerImage;
    private ImageView functionImage;
    private ImageView swipeSignImage;
    FinancialStatements fundamentalData;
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
    boolean firstLoad = true;
    boolean needsRefresh = true;
    int periodIndex = 1;
    int tabIndex = 0;
    private boolean firstShow = true;
    int sortColumn = 0;
    TradeSide tradeSide = TradeSide.BUY;
    private int selectedCount = 0;
    private final int brokerColumnCount = 3;
    private final int branchColumnCount = 2;
    /**
     * Field initialisers run after the super constructor, so getResources is already usable here.
     */
    private int itemHeight = (int)getResources()
            .getDimension(AppResources.DimenRes.q98_listview_item_height);
    private int headerHeight = (int)getResources()
            .getDimension(AppResources.DimenRes.q98_listview_header_height);

    public boolean ignoreClick = false;
    FontFitTextView[] corpCells;
    FontFitTextView[] loanCells;
    FontFitTextView[] brokerCells;
    FontFitTextView[] summaryCells = new FontFitTextView[5];
    List<FinancialStatements.BrokerTradeEntry> buyRecords =
            new ArrayList<FinancialStatements.BrokerTradeEntry>();
    List<FinancialStatements.BrokerTradeEntry> sellRecords =
            new ArrayList<FinancialStatements.BrokerTradeEntry>();
    private boolean dataEmpty;

    /**
     * Collections.emptyList is immutable. Assign a new list here; adding to it throws
     * UnsupportedOperationException.
     */
    private List<BrokerSummary> summaryRows = Collections.<BrokerSummary>emptyList();

    private List<FinancialStatements.FundamentalSummary> accountRows =
            Collections.<FinancialStatements.FundamentalSummary>emptyList();
    private List<BrokerRecord> recordRows;

    ArrayList<DateRatioItem> dateRatioItems = new ArrayList<DateRatioItem>();
    AdapterView.OnItemClickListener brokerItemClick;
    AdapterView.OnItemClickListener branchItemClick;
    AdapterView.OnItemClickListener corpItemClick;
    View.OnClickListener dateClick;
    AdapterView.OnItemClickListener searchItemClick;
    View.OnClickListener calendarClick;
    DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    View.OnClickListener tabClick;
    View.OnClickListener valueClick;
    View.OnClickListener ownerClick;
    View.OnClickListener sortClick;
    View.OnClickListener periodClick;
    View.OnClickListener backClick;
    View.OnClickListener searchClick;
    private View.OnClickListener branchClick;
    private View.OnClickListener floorClick;
    private View.OnClickListener amountClick;
    private View.OnClickListener shareClick;
    private View.OnClickListener loanClick;

    // Quote updates need no handling in this view.
    private final QuoteListener quoteListener = new QuoteListener() {
        @Override
        public void onQuote(PortfolioEntry entry) {}
    };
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
            this.date = PriceFormatter.formatDate(dayRecord.getDate(), PriceFormatter.DateFormat.M_D);
            // getRatio() is a fraction and is scaled to a percentage before formatting. For
            // example, 0.125F becomes 12.5.
            this.percentText = PriceFormatter.formatNumber(dayRecord.getRatio() * 100.0F, true, false);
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
     * Groups one date with three FinancialStatements.FundamentalRecord values and that day's DayRecord.
     */
    private static class BrokerSummary {

        int date;
        FinancialStatements.FundamentalRecord first;
        FinancialStatements.FundamentalRecord second;
        FinancialStatements.FundamentalRecord third;
		com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord detail;

    }

    /**
     * The same shape as BrokerSummary, but holding FinancialStatements.Amount values and no DayRecord.
     */
    private static class BrokerRecord {

        int date;
        FinancialStatements.Amount first;
        FinancialStatements.Amount second;
        FinancialStatements.Amount third;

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

    ArrayList<BrokerCache.Broker> brokerList;
    ArrayList<BrokerBranchCache.BranchEntry> items =
            new ArrayList<BrokerBranchCache.BranchEntry>();
    FinancialStatements brokerData;
    PortfolioEntry brokerInfo;
    MainButton buttonH;
    private boolean empty = true;
    TextView companyHeaderText;
    int offset = 0;
    List<String> brokerNames = new ArrayList<String>();

    public static String selectedCode;
    /**
     * Packed dates for the custom range, shared by all instances.
     */
    static int startDate, endDate;

    public static boolean multiSelectMode = false;
    ListView brokerList2;
    GridView branchGrid;
    BrokerAdapter branchAdapter;
    ListView branchList;
    BrokerListAdapter detailListAdapter;
    MainPriceAdapter chartAdapter;
    public static BrokerSelection periodUnit = BrokerSelection.ONE;
    MainButton dateRangeButton;
    SecondFloorButton secondFloorButton;
    RelativeLayout branchLayout;

    FontFitTextView[] columnCells = new FontFitTextView[13];
    FontFitTextView[] loanValueArray = new FontFitTextView[6];
    FontFitTextView[] cellViews = new FontFitTextView[13];

    /**
     * All three values are in hundredths, for example 12.34 is stored as 1234.
     */
    public static int lastMainPrice = 0;
    public static int buyAmount = 0;
    public static int sellAmount = 0;

    boolean branchInitialized;
    private boolean scrolling = true;

    private List<BrokerRecord> futureRows = Collections.<BrokerRecord>emptyList();

    MainAnalysisBar analysisBar1;
    MainAnalysisBar analysisBar2;
    MainAnalysisBar analysisBar3;
    MainAnalysisBar analysisBar4;
    MainAnalysisBar analysisBar5;
    MainAnalysisBar analysisBar6;
    MainAnalysisBar analysisBar7;
    MainAnalysisBar analysisBar8;
    MainAnalysisBar analysisBar9;

    public FundamentalBroker(Context context) {
        this(context, null);
    }

    public FundamentalBroker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The inflater is cloned onto a BaseTheme wrapper, so views it inflates take that theme
        // whatever the host context's theme is.
        Context themed = new ContextThemeWrapper(this.context, AppResources.StyleRes.BaseTheme);
        inflater = LayoutInflater.from(context);
        inflater = inflater.cloneInContext(themed);
        new ArrayList<>();
        initTabItems();
    }

    AdapterView.OnItemClickListener brokerClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // With no trades there is nothing at position to read, and get(position) would throw.
            if (brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getTrades().size() <= 0) {
                return;
            }
            // The ratio sync and selectedCode are set before BrokerList starts. position must
            // index the same trade list the adapter shows.
            ReportSync.syncRatio(
                    brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getTrades().get(position)
                            .getBroker(),
                    brokerInfo);
            selectedCode = brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getTrades().get(position).getBroker().getName();
            Bundle bundle = new Bundle();
            // These extra keys must match what BrokerList reads.
            bundle.putString("stock_name", brokerInfo.getDisplayName());
            bundle.putString("stock_id", brokerInfo.getKey());
            context.startActivity(new Intent(context, BrokerList.class)
                    .putExtras(bundle));
        }
    };

    AdapterView.OnItemClickListener branchSelectListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            parent.getAdapter().getItem(position);
            // Closes the activity on the first cached broker whose name equals the tapped entry.
            // position must index brokerList in the adapter's order.
            for (final BrokerCache.Broker broker : BrokerCache.getBrokers()) {
                if (broker.getName()
                        .compareTo(brokerList.get(position).getName()) == 0) {
                    ((Activity) context).finish();
                    break;
                }
            }
        }
    };

    AdapterView.OnItemClickListener branchFilterListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
                // Cleared first so repeated taps do not pile up branches from earlier brokers.
                items.clear();
                selectedBrokerIndex = position;

                for (final BrokerBranchCache.BranchEntry branch : BrokerBranchCache
                        .getBranches()) {
                    // Keeps branches whose getRank equals the broker's getId. An int difference is
                    // 0 only when the two values are equal, even if the subtraction wraps.
                    if ((branch.getRank() - brokerList.get(position).getId()) == 0) {
                        items.add(branch);
                    }
                }
                sortItems(items);

                // Highlight only the grid button of the chosen broker
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Children are matched by button text, not index, because the grid only holds
                    // views for visible cells. Child i is not position i. Each child must be a
                    // ViewGroup whose first child is a GridViewButton.
                    if (brokerList.get(selectedBrokerIndex).getName()
                            .equals(((GridViewButton) ((ViewGroup) (parent
                                            .getChildAt(i))).getChildAt(0))
                                    .getText().toString())) {
                        ((ViewGroup) (parent.getChildAt(i))).getChildAt(0)
                                .setSelected(true);
                    } else {
                        ((ViewGroup) (parent.getChildAt(i))).getChildAt(0)
                                .setSelected(false);
                    }
                }

                branchNameText.setText(brokerList.get(position).getName());
                companyHeaderText.setText(getResources().getString(
                        AppResources.StringRes.branch_company));

                // Switches from the head-office list to the branch grid. The back button undoes
                // this.
                branchGrid.setAdapter(branchAdapter);
                headerLayout.setVisibility(View.GONE);
                branchLayout.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener backButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back is two-level. From the head-office list it closes the activity; from the branch
            // grid it returns to the list.
            if (headerLayout.getVisibility() == View.VISIBLE) {
                // In multi-select mode, sub-chart C or D is reset and drawing is re-enabled before
                // the activity closes.
                if (multiSelectMode && TaChartFragment.isOptionB()) {
                    TaChartFragment.getSubChartStyleC().setLabels(null);
                    TaChartFragment.getSubChartStyleC().setIndex(0);
                    TaChartFragment.getSubChartStyleC().setVisible(true);
                    TaChartFragment.drawEnabled = true;
                }
                else if (multiSelectMode && TaChartFragment.isOptionC()) {
                    TaChartFragment.getSubChartStyleD().setLabels(null);
                    TaChartFragment.getSubChartStyleD().setIndex(0);
                    TaChartFragment.getSubChartStyleD().setVisible(true);
                    TaChartFragment.drawEnabled = true;
                }
                ((Activity) context).finish();
            } else if (branchLayout.getVisibility() == View.VISIBLE) {
                branchNameText.setText("");
                companyHeaderText.setText(getResources().getString(
                        AppResources.StringRes.head_company));

                headerLayout.setVisibility(View.VISIBLE);
                branchLayout.setVisibility(View.GONE);
            }
        }
    };

    AdapterView.OnItemClickListener closeOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            ((Activity) context).finish();
        }
    };
    
    View.OnClickListener clickB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog = new StyledAlertDialogBuilder(
                    context,
                    AppResources.StyleRes.BaseDialogTheme)
                    .withListAdapter(new BranchOptionAdapter(context), null)
                    .withTitleRes(AppResources.StringRes.branch_rank)
                    .withNegativeButton(
                            AppResources.StringRes.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            // Styling runs once the dialog is shown and its list view exists.
            StyledAlertDialogBuilder.styleListView(dialog);
        }
    };
    View.OnClickListener branchButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Bundle bundle = new Bundle();
            bundle.putString("from", "FundamentalBroker_MainPlus");
            bundle.putBoolean("needCalendar", true);
            BranchDaySelection.hideButtons = true;
            // ZERO marks a custom range, and the date label code takes the custom branch when
            // periodUnit.getCode() is 0. startDate and endDate are packed dates. Calendar.MONTH is
            // zero-based, so January is 0.
            periodUnit = BrokerSelection.ZERO;
            Calendar cal = SystemUtils.unpackDate(startDate);
            BranchDaySelection.startYear = cal.get(Calendar.YEAR);
            BranchDaySelection.startMonth = cal.get(Calendar.MONTH);
            BranchDaySelection.startDay = cal.get(Calendar.DATE);
            cal = SystemUtils.unpackDate(endDate);
            BranchDaySelection.endYear = cal.get(Calendar.YEAR);
            BranchDaySelection.endMonth = cal.get(Calendar.MONTH);
            // Request code 0; the chosen range comes back through the activity's result handling,
            // not through this view.
            BranchDaySelection.endDay = cal.get(Calendar.DATE);
            ((Activity) context).startActivityForResult(new Intent(context, BranchDaySelection.class).putExtras(bundle),0);

        }
    };

    View.OnClickListener clickD = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view is rebuilt from scratch. If createTabView returns null, the layout is left
            // empty.
            BrokerData.refreshBranchTrade(brokerInfo, periodUnit, offset, tradeSide);
            removeAllViews();

            if (createTabView(8, 0) != null) {
                addView(createTabView(8, 0));
            }
        }
    };

    View.OnClickListener clickE = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The period buttons only set the label and periodUnit. No data is requested until a
            // refresh.
            dayCountText.setText("1");
            periodUnit = BrokerSelection.ONE;

        }
    };
    View.OnClickListener clickF = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dayCountText.setText("5");
            periodUnit = BrokerSelection.FIVE;

        }
    };
    View.OnClickListener clickG = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dayCountText.setText("10");
            periodUnit = BrokerSelection.TEN;

        }
    };
    View.OnClickListener clickH = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dayCountText.setText("20");
            periodUnit = BrokerSelection.TWENTY;

        }
    };

    View.OnClickListener analysisListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BranchSettingActivity.class);
            // NEW_TASK lets this start work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    private View.OnClickListener clickJ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // savedFlag and tabState are unpacked as packed start and end dates. The period is set
            // to ZERO so the fragment treats the range as custom.
            Calendar cal = SystemUtils.unpackDate(FundamentalMainPriceFragment.savedFlag);
            BranchDaySelection.startYear = cal.get(Calendar.YEAR);
            BranchDaySelection.startMonth = cal.get(Calendar.MONTH);
            BranchDaySelection.startDay = cal.get(Calendar.DATE);
            cal = SystemUtils.unpackDate(FundamentalMainPriceFragment.tabState);
            BranchDaySelection.endYear = cal.get(Calendar.YEAR);
            BranchDaySelection.endMonth = cal.get(Calendar.MONTH);
            BranchDaySelection.endDay = cal.get(Calendar.DATE);
            Bundle bundle = new Bundle();
            bundle.putString("from", "MainPrice");
            bundle.putBoolean("needCalendar", true);
            BranchDaySelection.hideButtons = true;
            FundamentalMainPriceFragment.period = BrokerSelection.ZERO;
            ((Activity)context ).startActivityForResult(
                    new Intent(context,
                            BranchDaySelection.class).putExtras(bundle),0);
        }
    };

    private View.OnClickListener clickK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TextView t = (TextView)v;
            final String original = t.getText().toString();
            final EditText input = new EditText(context);
            // The width is limited to 2 ems, while the LengthFilter below caps input at 7
            // characters, decimal point included.
            input.setMaxEms(2);
            input.setMaxLines(1);
            input.setSingleLine(true);
            input.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setGravity(Gravity.RIGHT);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(7);
            input.setFilters(FilterArray);
            input.setText(t.getText().toString());
            input.setSelectAllOnFocus(true);
            input.setBackgroundResource(AppResources.DrawableRes.textfield_selected);
            StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
            final
            androidx.appcompat.app.AlertDialog dialog =
                    builder.withMessageRes(
                                    AppResources.StringRes.main_price_chg_price).withView(input)
                            .withPositiveButton(
                                    getResources().getString(AppResources.StringRes.ok_btn),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String data = input.getText().toString();
                                            // An empty or all-space entry keeps the previous text,
                                            // so the parse below reads that text instead.
                                            if (data.trim().length() == 0) {
                                                data = original;
                                            }
                                            ((TextView) v).setText(data);
                                            // Prices are kept in hundredths
                                            try {
                                            if (((Integer) v.getTag())
                                                    .equals(TradeSide.BUY.ordinal())) {
                                                // Rounds to hundredths. For example, "12.34" parses
                                                // to a float near 12.34; times 100 that can be
                                                // 1233.9999. Adding 0.1 before the int cast yields
                                                // 1234, not 1233.
                                                buyAmount = (int)((Float.parseFloat(data) * 100) + 0.1);
                                            } else if (((Integer) v.getTag())
                                                    .equals(TradeSide.SELL.ordinal())) {
                                                sellAmount = (int)((Float.parseFloat(data) * 100) + 0.1);
                                            }
                                            } catch (NumberFormatException e) {
                                                ((TextView) v).setText(original);
                                            }
                                            dialog.cancel();
                                        }
                                    }).create();
            // The keyboard request is posted so it runs after the dialog has shown and the
            // EditText is attached. A soft-input request for a view that is not yet attached is
            // not honoured.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    FundamentalBroker.this.post(new Runnable() {

                        @Override
                        public void run() {
                            showKeyboard(input);
                        }

                        private void showKeyboard(EditText text) {

                            InputMethodManager keyboard =
                                    (InputMethodManager) context.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            keyboard.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });


                }
            });
            dialog.show();
            StyledAlertDialogBuilder.applyDefaultMargins(context, builder.getCustomView());
            StyledAlertDialogBuilder.applyDialogMargins(context, input);
        }
    };
    private BrokerCallback chartHelper = new BrokerCallback() {

        @Override
        public void onDataChanged() {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    updateHeaderLabels();

                    // The view stops counting as empty on its first data callback.
                    empty = false;
                    // branchMode picks which adapter is live: 1, 2 or 3. Any other value refreshes
                    // none of them.
                    if (branchMode == 1)
                        branchListAdapter.notifyDataSetChanged();
                    else if (branchMode == 2) {
                        detailListAdapter.notifyDataSetChanged();
                    } else if (branchMode == 3) {
                        summaryListAdapter.notifyDataSetChanged();
                    }
                    if (branchInitialized) {
                        // A code of 0 means a custom range, labelled from the static startDate and
                        // endDate. Other periods show the range BrokerBranchTrade reports. A
                        // single custom day uses the YYYY_MM_DD2 format.
                        if (periodUnit.getCode() == 0) {
                            if (startDate == endDate)
                                dateRangeButton.setText(
                                        PriceFormatter.formatDate(
                                                startDate,
                                                Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                : DateFormat.YYYY_MM_DD2));
                            else {
                                dateRangeButton
                                        .setText(PriceFormatter.formatDate(startDate,
                                                Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                : DateFormat.YYYY_MM_DD) + " - " + PriceFormatter
                                                .formatDate(endDate,
                                                        Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                        : DateFormat.YYYY_MM_DD));
                            }
                        } else {
                            if (BrokerBranchTrade.getStartDate() != BrokerBranchTrade.getEndDate()) {
                                dateRangeButton.setText(PriceFormatter
                                        .formatDate(BrokerBranchTrade.getStartDate(),
                                                Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                : DateFormat.YYYY_MM_DD) +
                                        " - " + PriceFormatter.formatDate(BrokerBranchTrade
                                                        .getEndDate(),
                                                Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                : DateFormat.YYYY_MM_DD));
                            } else
                                dateRangeButton.setText(PriceFormatter
                                        .formatDate(BrokerBranchTrade.getStartDate(),
                                                Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                : DateFormat.YYYY_MM_DD));
                        }
                    }

                }
            });
        }
    };
    private BrokerCallback chartDataCallback = new BrokerCallback() {

        @Override
        public void onDataChanged() {
            // Chart updates apply only while main tab 3, sub tab 6 is showing. Otherwise the
            // callback does nothing.
            if (TabFragment.mainTab !=3 || TabFragment.subTab !=6)
                return;
            ((Activity) context).runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    // A reply for a symbol other than this stock's key is dropped, so a late
                    // response cannot overwrite the chart.
                    if (!brokerInfo.getKey()
                            .equals(BrokerData.getBrokerBranchList().getSymbol())) {
                        return;
                    }
                    MainAnalysisFragment.updateChart();
                    // The bars may not have been created yet, so each one is checked for null
                    // before redraw.
                    if (analysisBar1 != null)
                        analysisBar1.invalidate();
                    if (analysisBar2 != null)
                        analysisBar2.invalidate();
                    if (analysisBar3 != null)
                        analysisBar3.invalidate();
                    if (analysisBar4 != null)
                        analysisBar4.invalidate();
                    if (analysisBar5 != null)
                        analysisBar5.invalidate();
                    if (analysisBar6 != null)
                        analysisBar6.invalidate();
                    if (analysisBar7 != null)
                        analysisBar7.invalidate();
                    if (analysisBar8 != null)
                        analysisBar8.invalidate();
                    if (analysisBar9 != null)
                        analysisBar9.invalidate();
                    if (MainAnalysisFragment.periodType.getCode() == 0) {
                        if (MainAnalysisFragment.pageGroup == MainAnalysisFragment.pageSlot) {
                            MainAnalysisFragment.getPeriodButton().setText(PriceFormatter
                                    .formatDate(MainAnalysisFragment.pageGroup,
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD2));
                        } else
                            MainAnalysisFragment.getPeriodButton().setText(PriceFormatter
                                    .formatDate(MainAnalysisFragment.pageGroup,
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD) + " - " + PriceFormatter
                                    .formatDate(MainAnalysisFragment.pageSlot,
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD));
                    } else {
                        if (BrokerDailySummary.getStartDate() != BrokerDailySummary.getEndDate()) {
                            MainAnalysisFragment.getPeriodButton()
                                    .setText(PriceFormatter
                                            .formatDate(BrokerDailySummary.getStartDate(),
                                                    Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                    : DateFormat.YYYY_MM_DD) +
                                            " - " + PriceFormatter
                                            .formatDate(BrokerDailySummary.getEndDate(),
                                                    Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                    : DateFormat.YYYY_MM_DD));
                        } else
                            MainAnalysisFragment.getPeriodButton()
                                    .setText(PriceFormatter
                                            .formatDate(BrokerDailySummary.getStartDate(),
                                                    Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                    : DateFormat.YYYY_MM_DD2));

                    }
                }
            });
        }
    };

    private BrokerCallback brokerDataCallback = new BrokerCallback() {

        @Override
        public void onDataChanged() {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    chartAdapter.notifyDataSetChanged();
                    // Both lists are read before the symbol check below, so a reply for another
                    // symbol still replaces them. It only skips the toast and label updates.
                    buyRecords = BrokerData.getBrokerSummary().getFirstEntries();
                    sellRecords = BrokerData.getBrokerSummary().getSecondEntries();
                    boolean bShowCustomToast = false;
                    if (buyRecords.size() == 0 && sellRecords.size() == 0) {
                        bShowCustomToast = true;
                    }
                    if (!brokerInfo.getKey()
                            .equals(BrokerData.getBrokerSummary().getSymbol())) {
                        return;
                    }
                    if (bShowCustomToast) {
                        if (FundamentalMainPriceFragment.period.getCode() == 1) {
                            // Hundredths, as for the entered prices. For example, a base ratio of
                            // 1.23 gives (123.0 + 0.1) cast to 123. The no-result toast is held
                            // back while lastMainPrice still equals the base value.
                            if (lastMainPrice != (int)((brokerInfo.realtime.getLastPrice() * 100) + 0.1))
                                ToastHelper.showToast(Quadetec.appContext(), Quadetec
                                        .appContext().getResources()
                                        .getString(AppResources.StringRes.main_price_no_result));
                        } else
                            ToastHelper.showToast(Quadetec.appContext(), Quadetec
                                    .appContext().getResources()
                                    .getString(AppResources.StringRes.main_price_no_result));
                    }
                    // When both this view and the main-price fragment use a custom range, the
                    // label shows the fragment's own packed dates. Otherwise it shows the range
                    // BrokerSummary reports.
                    if (periodUnit.getCode() == 0 && FundamentalMainPriceFragment.period.getCode() == 0) {
                        if (FundamentalMainPriceFragment.savedFlag == FundamentalMainPriceFragment.tabState) {
                            buttonH.setText(
                                    PriceFormatter.formatDate(
                                            FundamentalMainPriceFragment.savedFlag,
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD2));
                        } else
                            buttonH.setText((PriceFormatter
                                    .formatDate(FundamentalMainPriceFragment.savedFlag,
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD) + " - " +
                                    PriceFormatter
                                            .formatDate(FundamentalMainPriceFragment.tabState,
                                                    Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                    : DateFormat.YYYY_MM_DD)));
                    } else {
                        if (BrokerData.BrokerSummary.getStartDate() != BrokerData.BrokerSummary.getEndDate())
                            buttonH.setText(PriceFormatter
                                    .formatDate(BrokerData.BrokerSummary.getStartDate(),
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD) +
                                    " - " + PriceFormatter
                                    .formatDate(BrokerData.BrokerSummary.getEndDate(),
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD));
                        else {
                            buttonH.setText(
                                    PriceFormatter.formatDate(BrokerData.BrokerSummary.getStartDate(),
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD2));
                            if (FundamentalMainPriceFragment.period.getCode() == 1 && bShowCustomToast) {
                                // On an empty single-day result at the base value, switch
                                // lastMainPrice to the target ratio and reload the Main_Price tab.
                                // lastMainPrice then no longer matches the base, so this reload
                                // happens once. A further empty result shows the toast, unless
                                // target and base round to the same value.
                                if (lastMainPrice == (int)((brokerInfo.realtime.getLastPrice() * 100) + 0.1)) {
                                    lastMainPrice = (int)((brokerInfo.realtime.getClosePrice() * 100) + 0.1);

                                    showContent(BrokerTab.Main_Price.ordinal(), 0);
                                }
                            }
                        }
                    }
                    // The adapter is notified a second time once the records and labels above are
                    // in place.
                    chartAdapter.notifyDataSetChanged();

                }
            });
        }
    };

    private View.OnClickListener clickL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trend products skip the dialog. Passing 1 while on the current period selects the
            // other option, so each tap toggles it. In the dialog, index 0 is the current period.
            if (Quadetec.isTrendProduct())
                updateBoardView(isCurrentPeriod ? 1 : 0);
            else {
                AlertDialogHelper vi = new AlertDialogHelper(context);
                vi.showSingleChoiceDialog(
                        getResources().getStringArray(AppResources.ArrayRes.loan_corp),
                        isCurrentPeriod ? 0 : 1,
                        getResources().getString(AppResources.StringRes.fa_2_5_37), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                updateBoardView(which);
                                dialog.dismiss();
                            }
                        });
            }
        }
    };
    
    private View.OnClickListener clickM = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Quadetec.isTrendProduct())
                updateCorpView(isCurrentPeriod ? 1 : 0);
            else {
                AlertDialogHelper vi = new AlertDialogHelper(context);
                vi.showSingleChoiceDialog(
                        getResources().getStringArray(AppResources.ArrayRes.loan_corp),
                        isCurrentPeriod ? 0 : 1,
                        getResources().getString(AppResources.StringRes.fa_2_5_37), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                updateCorpView(which);
                                dialog.dismiss();
                            }
                        });
            }
        }
    };

    private View.OnClickListener clickN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // displayTab is set before showContent so the shared content slot opens on the chosen
            // table. Both ids lead to the same showContent(5, 1).
            if (v.getId() == AppResources.IdRes.setLoanDate) {
                displayTab = BrokerTab.Loan_Trading;
                showContent(5, 1);
            } else if (v.getId() == AppResources.IdRes.setCorpDate) {
                displayTab = BrokerTab.Three_Corps;
                showContent(5, 1);
            }
        }
    };

    private class DailyEntry {

        String yearMonth;
        String date;
        String rateText;
        String changeText;

        /**
         * Value and change are fractions scaled by 100 for display. Year-month and month-day are
         * formatted from the same date.
         */
        public DailyEntry(FinancialStatements.DayStat d) {
            yearMonth = PriceFormatter.formatDate(d.getDate(), DateFormat.YYYY_MM);
            date = PriceFormatter.formatDate(d.getDate(), DateFormat.M_D);
            rateText = PriceFormatter
                    .formatPercent(d.getValue() * 100, true, false);
            changeText = PriceFormatter
                    .formatPercent(d.getChange() * 100, true, false);

        }
      String label;

    }

    /**
     * Per-row view cache for a list adapter; position records which row the views currently show.
     */
    private class RowHolder {
        TextView titleView;
        TextView valueView;
        RadioButton radioButton;
        int position;
    }
    static FakeSpinnerButton boardGrossSpinner;
    /**
     * Event time in ms of the last stepper step, shared by both stepper buttons.
     */
    static float lastTouchTime;
	/**
	 * These fields are static, so the side, date range and period unit are shared by every
	 * FundamentalBroker instance.
	 */
	static int  branchOption =0;
    static boolean hasDateFilter = true;
    public static boolean priceSubscribed = false;
    MainButton buttonThird;
    SecondFloorButton floorButtonFirst;
    MainButton boardButton;
    MainButton corpButton;
    ListView listSecond;
    ListViewHeadScroll branchListHead;
    ListViewHeadScroll detailListHead;
    ListViewHeadScroll summaryListHead;
    ListViewHeadScroll headScroll;
    ListView boardContentList;
    ListView boardGrossContentList;
    GridView brokerGrid;
    ListView brokerNameList;
    FontFitTextView brokerListTitle;
    FontFitTextView brokerListTitleNetBuy;
    FontFitTextView brokerListTitleNetSell;
    FontFitTextView brokerListTitleNetAll;
    FontFitTextView brokerListTitleAbsBuy;
    FontFitTextView brokerListTitleAbsSell;
    TextView infoText;
    CommodityRepository stockInfo;
    private FinancialStatements.BrokerTradeReport buySellData;
    BranchListAdapter branchListAdapter;
    BranchAdapter summaryListAdapter;
    /**
     * Exchange used by the last analysis query (keywordA) and the last price query (keyword).
     */
    String keywordA = "";
    String keyword = "";
    HashMap<String, ArrayList<BrokerBranchCache.BranchEntry>> recordMap = new HashMap<>();
    boolean showFirst = true;
    boolean showSecond = true;
    private FinancialStatements.BrokerSelection filterA = null;
    private FinancialStatements.BrokerSelection filterB = null;

    private class OptionHolder {
        TextView title;
        TextView value;
        RadioButton radio;
        int index;
    }

    /**
     * Rebuilds this view. It drops all children, reloads the stock from the default portfolio
     * item, builds the page for mainIndex/subIndex and attaches it. It then wires data and listeners
     * according to currentTab. The static date and count fields survive across calls and
     * instances.
     */
    public void showContent(int mainIndex, int subIndex) {
        Log.d("ss", "broker arg0 = " + mainIndex);
        removeAllViews();
        stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
        View contentView = createTabView(mainIndex, subIndex);
        switch (mainIndex) {
            case 0:
            case 1:
            case 2:
                addViewOnce(contentView, CompanyFragment.pageViews);
                break;
            case 3:
            case 4:
                // On the trend product, for main tab 3 sub-tab 2, the content goes into this view
                // and this view is registered with ThreeMainFragment instead. Any other case falls
                // through.
                if (Quadetec.isTrendProduct()
                        && TabFragment.mainTab == 3
                        && TabFragment.subTab == 2) {
                    addView(contentView);
                    addViewOnce(this, ThreeMainFragment.pageViews);
                    break;
                }
                // otherwise added like the plain pages below
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                // A null content view is skipped for these pages.
                if (contentView != null) {
                    addView(contentView);
                }
                break;
            case 9:
                addViewOnce(contentView, MainAnalysisFragment.pages);
                break;
            default:
                break;
        }
        // needQuery is set only by the Main_Analysis and Main_Price cases, when their stored query
        // inputs differ from the current ones.
        boolean needQuery = false;
        switch (currentTab) {
            case Broker_INOUT:
                brokerGrid.setAdapter(tabAdapter);
                break;
            case Three_Corps:
                if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                    buildBnRows();
                    // startYear 0 means no range has been picked yet. In that case both start and
                    // end are seeded from row 0, the date the duration text treats as the latest.
                    if (startYear == 0 && futureRows.size() != 0) {
                        // Dates are packed as ((year - 1960) << 9) + ((month + 1) << 5) + day, so
                        // this unpacks the first row's date. For example, 32879 gives 32879 >> 9 =
                        // 64, so year 2024. Then (32879 >> 5) & 0xF = 3, so month 2 (0-based, as
                        // Calendar uses). Then 32879 & 0x1F = 15, so day 15.
                        startYear = (futureRows.get(0).date >> 9) + 1960;
                        startMonth = ((futureRows.get(0).date >> 5) & 0xF) - 1;
                        startDay = futureRows.get(0).date & 0x1F;
                        endYear = (futureRows.get(0).date >> 9) + 1960;
                        endMonth = ((futureRows.get(0).date >> 5) & 0xF) - 1;
                        endDay = futureRows.get(0).date & 0x1F;
                    }
                } else {
                    buildDqRows();
                    if (startYear == 0 && summaryRows.size() != 0) {
                        startYear = (summaryRows.get(0).date >> 9) + 1960;
                        startMonth = ((summaryRows.get(0).date >> 5) & 0xF) - 1;
                        startDay = summaryRows.get(0).date & 0x1F;
                        endYear = (summaryRows.get(0).date >> 9) + 1960;
                        endMonth = ((summaryRows.get(0).date >> 5) & 0xF) - 1;
                        endDay = summaryRows.get(0).date & 0x1F;
                    }
                }
                // showSecond false marks the corp page. The shared stepper and third button then
                // read summary or future rows and reload page 4.
                showSecond = false;
                // Sub-pages other than 0 stop after loading rows and seeding dates.
                if (subIndex != 0) {
                    break;
                }
                if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                    layoutStockSection();
                } else {
                    layoutIndexSection();
                }
                corpHeadScroll.getListView().setAdapter(gridAdapter);
                branchSortButton.setOnClickListener(clickM);
                // The current period uses view 0 and hides the corp button. Any other period uses
                // view 1 and shows it.
                if (isCurrentPeriod) {
                    updateCorpView(0);
                    corpDateButton.setVisibility(View.GONE);
                } else {
                    updateCorpView(1);
                    corpDateButton.setVisibility(View.VISIBLE);
                }
                break;
            case Loan_Trading:
                switch (subIndex) {
                    case 0:
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            buildBnRows();
                            if (startYear == 0 && futureRows.size() != 0) {
                                startYear = (futureRows.get(0).date >> 9) + 1960;
                                startMonth = ((futureRows.get(0).date >> 5) & 0xF) - 1;
                                startDay = futureRows.get(0).date & 0x1F;
                                endYear = (futureRows.get(0).date >> 9) + 1960;
                                endMonth = ((futureRows.get(0).date >> 5) & 0xF) - 1;
                                endDay = futureRows.get(0).date & 0x1F;
                            }
                        } else {
                            // A new list is made from the snapshot's margin entries for this page
                            // to index into.
                            accountRows = new ArrayList<>(brokerData.getMarginTrading().getEntries());
                            if (accountRows.size() != 0) {
                                // firstDate and lastDate bound the margin entries. The calendar
                                // listener rejects any date before firstDate.
                                firstDate = accountRows.get(0).getDate();
                                lastDate = accountRows.get(accountRows.size() - 1).getDate();
                                if (startYear == 0 && accountRows.size() != 0) {
                                    // Margin entries take their seed date from the last entry, not
                                    // the first, because this list ends at the latest date.
                                    startYear = (accountRows.get(accountRows.size() - 1).getDate() >> 9) + 1960;
                                    startMonth = ((accountRows.get(accountRows.size() - 1).getDate() >> 5) & 0xF) - 1;
                                    startDay = accountRows.get(accountRows.size() - 1).getDate() & 0x1F;
                                    endYear = (accountRows.get(accountRows.size() - 1).getDate() >> 9) + 1960;
                                    endMonth = ((accountRows.get(accountRows.size() - 1).getDate() >> 5) & 0xF) - 1;
                                    endDay = accountRows.get(accountRows.size() - 1).getDate() & 0x1F;
                                }
                            }
                        }
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            layoutBrokerSection();
                        } else {
                            layoutColumns();
                        }
                        // showSecond true marks the margin page, so the stepper reads accountRows
                        // or futureRows and the third button reloads page 5.
                        showSecond = true;
                        brokerListHead.getListView().setAdapter(gridAdapter);
                        boardSpinner.setOnClickListener(clickL);
                        if (isCurrentPeriod) {
                            updateBoardView(0);
                            boardButton.setVisibility(View.GONE);
                        } else {
                            updateBoardView(1);
                            boardButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1: {
                        Calendar calendar = Calendar.getInstance();
                        // An all-zero start means no start date was chosen, so the calendar opens
                        // on today.
                        if (!(startYear == 0 && startMonth == 0 && startDay == 0)) {
                            calendar.set(startYear, startMonth, startDay);
                        }
                        showFirst = true;
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        // The calendar takes 35% of screen height. For example, 1920 px gives 672
                        // px.
                        int containerHeight = (int) ((double) displayMetrics.heightPixels * 0.35D);
                        if (!Quadetec.isTrendProduct()) {
                            calendarView.setLayoutParams(new LayoutParams(
                                    LayoutParams.MATCH_PARENT, containerHeight));
                        }
                        calendarView.setDate(calendar.getTimeInMillis());
                        calendarText.setVisibility(View.INVISIBLE);
                        dateRangeRadio.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FundamentalBroker.hasDateFilter = true;
                                // The two radios are kept mutually exclusive by hand, each
                                // clearing the other.
                                dayCountRadio.setChecked(!FundamentalBroker.hasDateFilter);
                                if (!Quadetec.isTrendProduct()) {
                                    calendarText.setVisibility(View.VISIBLE);
                                } else {
                                    // On the trend product, the date button being edited (start
                                    // when showFirst) is shown selected.
                                    startDateButton.setSelected(showFirst);
                                    endDateButton.setSelected(!showFirst);
                                    floorButtonFirst.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    secondFloorButton.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    floorButtonFirst.setTextColor(Color.WHITE);
                                    secondFloorButton.setTextColor(Color.WHITE);
                                }
                            }
                        });
                        dayCountRadio.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                FundamentalBroker.hasDateFilter = false;
                                dateRangeRadio.setChecked(FundamentalBroker.hasDateFilter);
                                if (!Quadetec.isTrendProduct()) {
                                    calendarText.setVisibility(View.INVISIBLE);
                                } else {
                                    floorButtonFirst.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                    secondFloorButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                    floorButtonFirst.setTextColor(Color.BLACK);
                                    secondFloorButton.setTextColor(Color.BLACK);
                                    startDateButton.setSelected(false);
                                    endDateButton.setSelected(false);
                                }
                            }
                        });
                        startDateButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFirst = true;
                                FundamentalBroker.hasDateFilter = true;
                                dateRangeRadio.setChecked(true);
                                dayCountRadio.setChecked(false);
                                if (!Quadetec.isTrendProduct()) {
                                    calendarText.setVisibility(View.VISIBLE);
                                    calendarText.setText(getResources().getString(
                                            AppResources.StringRes.fa_2_6_20));
                                } else {
                                    if (!v.isSelected()) {
                                        v.setSelected(true);
                                        endDateButton.setSelected(false);
                                    }
                                    floorButtonFirst.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    secondFloorButton.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    floorButtonFirst.setTextColor(Color.WHITE);
                                    secondFloorButton.setTextColor(Color.WHITE);
                                }
                                // Choosing the start button, once a start exists, resets the end
                                // to today and shows it. The calendar then moves back to the
                                // stored start.
                                if (!(startYear == 0 && startMonth == 0 && startDay == 0)) {
                                    Calendar calendar = Calendar.getInstance();
                                    endYear = calendar.get(Calendar.YEAR);
                                    endMonth = calendar.get(Calendar.MONTH);
                                    endDay = calendar.get(Calendar.DATE);
                                    // Month and day are zero-padded to two digits. For example,
                                    // 2024 with month index 2 and day 5 shows "2024/03/05".
                                    if ((endMonth + 1) < 10 && endDay >= 10) {
                                        endDateButton.setText(endYear + "/" + "0" + (endMonth + 1) + "/" + endDay);
                                    } else if ((endMonth + 1) >= 10 && endDay < 10) {
                                        endDateButton.setText(endYear + "/" + (endMonth + 1) + "/" + "0" + endDay);
                                    } else if ((endMonth + 1) < 10 && endDay < 10) {
                                        endDateButton.setText(endYear + "/" + "0" + (endMonth + 1) + "/" + "0" + endDay);
                                    } else {
                                        endDateButton.setText(endYear + "/" + (endMonth + 1) + "/" + endDay);
                                    }
                                    calendar.set(startYear, startMonth, startDay);
                                    calendarView.setDate(calendar.getTimeInMillis());
                                }
                            }
                        });
                        endDateButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFirst = false;
                                FundamentalBroker.hasDateFilter = true;
                                dateRangeRadio.setChecked(true);
                                dayCountRadio.setChecked(false);
                                if (!Quadetec.isTrendProduct()) {
                                    calendarText.setVisibility(View.VISIBLE);
                                    calendarText.setText(getResources().getString(
                                            AppResources.StringRes.fa_2_6_21));
                                } else {
                                    if (!v.isSelected()) {
                                        v.setSelected(true);
                                        startDateButton.setSelected(false);
                                    }
                                    floorButtonFirst.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    secondFloorButton.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    floorButtonFirst.setTextColor(Color.WHITE);
                                    secondFloorButton.setTextColor(Color.WHITE);
                                }
                                if (!(startYear == 0 && startMonth == 0 && startDay == 0)) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(endYear, endMonth, endDay);
                                    calendarView.setDate(calendar.getTimeInMillis());
                                }
                            }
                        });
                        // The current page is reloaded, page 5 for margin or page 4 for corp, so
                        // the chosen range or count is applied.
                        buttonThird.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (showSecond) {
                                    showContent(5, 0);
                                } else {
                                    showContent(4, 0);
                                }
                            }
                        });
                        floorButtonFirst.setOnTouchListener(new OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                // The stepper only acts when the list that feeds the duration text
                                // is non-empty. On the margin page (showSecond true) that is
                                // futureRows for futures and accountRows otherwise. On the corp
                                // page it is futureRows for futures and summaryRows otherwise.
                                if ((!showSecond || stockInfo.getMarket() != SystemUtils.SecurityType.Future || futureRows.size() != 0)
                                        && (!showSecond || stockInfo.getMarket() == SystemUtils.SecurityType.Future || accountRows.size() != 0)
                                        && (showSecond || stockInfo.getMarket() != SystemUtils.SecurityType.Future || futureRows.size() != 0)
                                        && (showSecond || stockInfo.getMarket() == SystemUtils.SecurityType.Future || summaryRows.size() != 0)) {
                                    // Steps are at least 500 ms apart by event time. lastTouchTime
                                    // is static and shared by both stepper buttons, so holding
                                    // either one advances at most one step per half second.
                                    if (event.getEventTime() - lastTouchTime >= 500.0F) {
                                        // The day count is capped at 60 on the trend product and
                                        // 99 otherwise. Returning false leaves the touch
                                        // unconsumed, so the view's own handling still runs.
                                        if (dayCount == (Quadetec.isTrendProduct() ? 60 : 99)) {
                                            return false;
                                        }
                                        FundamentalBroker.hasDateFilter = false;
                                        lastTouchTime = event.getEventTime();
                                        dayCount += 1;
                                        calendarText.setVisibility(View.INVISIBLE);
                                        if (Quadetec.isTrendProduct()) {
                                            countText.setText(String.format("%02d",
                                                    dayCount));
                                        } else {
                                            countText.setText(String.valueOf(dayCount));
                                        }
                                        dateRangeRadio.setChecked(false);
                                        dayCountRadio.setChecked(true);
                                        if (showSecond) {
                                            if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                                                // The range shown is rows dayCount - 1 back to 0,
                                                // which needs at least dayCount rows in the list.
                                                // Index 0 is shown as the range's end.
                                                durationText.setText(PriceFormatter.formatDateShort(
                                                        futureRows.get(dayCount - 1).date) + " ~ " +
                                                        PriceFormatter.formatDateShort(futureRows.get(0).date));
                                            } else {
                                                // accountRows runs the other way, with its last
                                                // entry as the latest. size - dayCount is the first
                                                // index of the last dayCount entries. For example,
                                                // 30 entries and dayCount 10 give indices 20 to 29.
                                                durationText.setText(PriceFormatter.formatDateShort(
                                                        accountRows.get(accountRows.size() - 1 - dayCount + 1).getDate()) + " ~ " +
                                                        PriceFormatter.formatDateShort(accountRows.get(accountRows.size() - 1).getDate()));
                                            }
                                        } else {
                                            if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                                                durationText.setText(PriceFormatter.formatDateShort(
                                                        futureRows.get(dayCount - 1).date) + " ~ " +
                                                        PriceFormatter.formatDateShort(futureRows.get(0).date));
                                            } else {
                                                durationText.setText(PriceFormatter.formatDateShort(
                                                        summaryRows.get(dayCount - 1).date) + " ~ " +
                                                        PriceFormatter.formatDateShort(summaryRows.get(0).date));
                                            }
                                        }
                                        if (Quadetec.isTrendProduct()) {
                                            floorButtonFirst.setTextColor(Color.BLACK);
                                            secondFloorButton.setTextColor(Color.BLACK);
                                            floorButtonFirst.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                            secondFloorButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                            startDateButton.setSelected(false);
                                            endDateButton.setSelected(false);
                                        }
                                        return false;
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            }
                        });
                        secondFloorButton.setOnTouchListener(new OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                if ((!showSecond || stockInfo.getMarket() != SystemUtils.SecurityType.Future || futureRows.size() != 0)
                                        && (!showSecond || stockInfo.getMarket() == SystemUtils.SecurityType.Future || accountRows.size() != 0)
                                        && (showSecond || stockInfo.getMarket() != SystemUtils.SecurityType.Future || futureRows.size() != 0)
                                        && (showSecond || stockInfo.getMarket() == SystemUtils.SecurityType.Future || summaryRows.size() != 0)) {
                                    if (event.getEventTime() - lastTouchTime >= 500.0F) {
                                        // The count never goes below 1, so the dayCount - 1 index
                                        // stays at least 0.
                                        if (dayCount != 1) {
                                            FundamentalBroker.hasDateFilter = false;
                                            lastTouchTime = event.getEventTime();
                                            dayCount -= 1;
                                            calendarText.setVisibility(View.INVISIBLE);
                                            if (Quadetec.isTrendProduct()) {
                                                countText.setText(String.format("%02d",
                                                        dayCount));
                                            } else {
                                                countText.setText(String.valueOf(dayCount));
                                            }
                                            dateRangeRadio.setChecked(false);
                                            dayCountRadio.setChecked(true);
                                            if (showSecond) {
                                                if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                                                    durationText.setText(PriceFormatter.formatDateShort(
                                                            futureRows.get(dayCount - 1).date) + " ~ " +
                                                            PriceFormatter.formatDateShort(futureRows.get(0).date));
                                                } else {
                                                    durationText.setText(PriceFormatter.formatDateShort(
                                                            accountRows.get(accountRows.size() - 1 - dayCount + 1).getDate()) + " ~ " +
                                                            PriceFormatter.formatDateShort(accountRows.get(accountRows.size() - 1).getDate()));
                                                }
                                            } else {
                                                if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                                                    durationText.setText(PriceFormatter.formatDateShort(
                                                            futureRows.get(dayCount - 1).date) + " ~ " +
                                                            PriceFormatter.formatDateShort(futureRows.get(0).date));
                                                } else {
                                                    durationText.setText(PriceFormatter.formatDateShort(
                                                            summaryRows.get(dayCount - 1).date) + " ~ " +
                                                            PriceFormatter.formatDateShort(summaryRows.get(0).date));
                                                }
                                            }
                                            if (Quadetec.isTrendProduct()) {
                                                floorButtonFirst.setTextColor(Color.BLACK);
                                                secondFloorButton.setTextColor(Color.BLACK);
                                                floorButtonFirst.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                                secondFloorButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                                startDateButton.setSelected(false);
                                                endDateButton.setSelected(false);
                                            }
                                            return false;
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            }
                        });
                        // Validates a picked date against the other end of the range, the first
                        // margin date and today, then stores it into start or end according to
                        // showFirst.
                        calendarView.setOnDateChangeListener(new CalendarView.DateChangeListener() {
                            // today's date in packed form
                            int firstKey;

                            {
                                Calendar c = Calendar.getInstance();
                                firstKey = ((c.get(Calendar.YEAR) - 1960) << 9)
                                        + (((c.get(Calendar.MONTH) + 1) << 5) + c.get(Calendar.DAY_OF_MONTH));
                            }

                            @Override
                            public void onDateChanged(CalendarView view, int year, int month, int dayOfMonth) {
                                Date date = new Date();
                                date.setDate(1);
                                FundamentalBroker.hasDateFilter = true;
                                dateRangeRadio.setChecked(true);
                                dayCountRadio.setChecked(false);
                                if (!Quadetec.isTrendProduct()) {
                                    calendarText.setVisibility(View.VISIBLE);
                                } else {
                                    floorButtonFirst.setTextColor(Color.WHITE);
                                    secondFloorButton.setTextColor(Color.WHITE);
                                    floorButtonFirst.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    secondFloorButton.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                    startDateButton.setSelected(showFirst);
                                    endDateButton.setSelected(!showFirst);
                                }
                                // The packed form puts year above month above day, so comparing
                                // the ints compares the dates in time order.
                                int compareDate = ((year - 1960) << 9) + (((month + 1) << 5) + dayOfMonth);
                                int compareEnd = ((endYear - 1960) << 9) + (((endMonth + 1) << 5) + endDay);
                                int compareFirst = ((startYear - 1960) << 9) + (((startMonth + 1) << 5) + startDay);
                                // While no end date exists, a calendar change is ignored
                                // completely: neither stored field nor button text is updated.
                                if (endYear == 0 && endMonth == 0 && endDay == 0) {
                                    return;
                                }
                                // All checks run before any field is written, so a rejected date
                                // never reaches start or end. The calendar is snapped back to the
                                // field being edited and a warning is shown.
                                if (compareDate > compareEnd && showFirst) {
                                    // Date.setYear takes years since 1900. Month is 0-based in
                                    // both Date and Calendar, so the stored fields pass through as
                                    // they are.
                                    date.setYear(startYear - 1900);
                                    date.setMonth(startMonth);
                                    date.setDate(startDay);
                                    view.setDate(date.getTime());
                                    ToastHelper.showToast(
                                            Quadetec.appContext(),
                                            FundamentalBroker.this.getResources().getString(
                                                    AppResources.StringRes.warning1));
                                    return;
                                }
                                if (compareFirst > compareDate && !showFirst) {
                                    date.setYear(endYear - 1900);
                                    date.setMonth(endMonth);
                                    date.setDate(endDay);
                                    view.setDate(date.getTime());
                                    ToastHelper.showToast(
                                            Quadetec.appContext(),
                                            FundamentalBroker.this.getResources().getString(
                                                    AppResources.StringRes.warning2));
                                    return;
                                }
                                // firstDate is the packed date of the first margin entry. Neither
                                // the start nor the end may go before it.
                                if (compareDate < firstDate && showFirst) {
                                    date.setYear(startYear - 1900);
                                    date.setMonth(startMonth);
                                    date.setDate(startDay);
                                    view.setDate(date.getTime());
                                    ToastHelper.showToast(
                                            Quadetec.appContext(),
                                            FundamentalBroker.this.getResources().getString(
                                                    AppResources.StringRes.warning3));
                                    return;
                                }
                                if (compareDate < firstDate && !showFirst) {
                                    date.setYear(endYear - 1900);
                                    date.setMonth(endMonth);
                                    date.setDate(endDay);
                                    view.setDate(date.getTime());
                                    ToastHelper.showToast(
                                            Quadetec.appContext(),
                                            FundamentalBroker.this.getResources().getString(
                                                    AppResources.StringRes.warning3));
                                    return;
                                }
                                // firstKey is today's packed date, taken when this listener was
                                // created. It stays fixed even if the page stays open past
                                // midnight.
                                if (compareDate > firstKey && !showFirst) {
                                    date.setYear(endYear - 1900);
                                    date.setMonth(endMonth);
                                    date.setDate(endDay);
                                    view.setDate(date.getTime());
                                    ToastHelper.showToast(
                                            Quadetec.appContext(),
                                            FundamentalBroker.this.getResources().getString(
                                                    AppResources.StringRes.warning3));
                                    return;
                                }
                                if (showFirst) {
                                    startYear = year;
                                    startMonth = month;
                                    startDay = dayOfMonth;
                                    // Zero fields show a placeholder instead of a date.
                                    if (startMonth == 0 && startMonth == 0 && startDay == 0) {
                                        startDateButton.setText("----/--/--");
                                    } else if ((startMonth + 1) < 10 && startDay >= 10) {
                                        startDateButton.setText(startYear + "/" + "0" + (startMonth + 1) + "/" + startDay);
                                    } else if (startDay < 10 && (startMonth + 1) >= 10) {
                                        startDateButton.setText(startYear + "/" + (startMonth + 1) + "/" + "0"
                                                + startDay);
                                    } else if ((startMonth + 1) < 10 && startDay < 10) {
                                        startDateButton.setText(startYear + "/" + "0" + (startMonth + 1) + "/" + "0"
                                                + startDay);
                                    } else {
                                        startDateButton.setText(startYear + "/" + (startMonth + 1) + "/" + startDay);
                                    }
                                    calendarText.setText(FundamentalBroker.this.getResources().getString(
                                            AppResources.StringRes.fa_2_6_20));
                                } else {
                                    endYear = year;
                                    endMonth = month;
                                    endDay = dayOfMonth;
                                    if (endYear == 0 && endMonth == 0 && endDay == 0) {
                                        endDateButton.setText("----/--/--");
                                    } else if ((endMonth + 1) < 10 && endDay >= 10) {
                                        endDateButton.setText(endYear + "/" + "0" + (endMonth + 1) + "/" + endDay);
                                    } else if ((endMonth + 1) >= 10 && endDay < 10) {
                                        endDateButton.setText(endYear + "/" + (endMonth + 1) + "/" + "0" + endDay);
                                    } else if ((endMonth + 1) < 10 && endDay < 10) {
                                        endDateButton.setText(endYear + "/" + "0" + (endMonth + 1) + "/" + "0" + endDay);
                                    } else {
                                        endDateButton.setText(endYear + "/" + (endMonth + 1) + "/" + endDay);
                                    }
                                    calendarText.setText(FundamentalBroker.this.getResources().getString(
                                            AppResources.StringRes.fa_2_6_21));
                                }
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
                break;
            case Today_Store:
                switch (subIndex) {
                    case 0:
                        // Only the two names written as escapes get the index layout. Every other
                        // stock uses the store layout.
                        if (!stockInfo.getName().equals("\u52a0\u6b0a\u6307\u6578")
                                && !stockInfo.getName().equals("\u6ac3\u6aaf\u6307\u6578")) {
                            bindSummary();
                            break;
                        }
                        refreshViews();
                        break;
                    case 1:
                        fillSummaryViews();
                        break;
                    default:
                        break;
                }
                break;
            case Broker_Buy_Sell: {
                buySellData = brokerData.getTradeReport(
                        FundamentalFragment.buySell, FundamentalFragment.quantity);
                // Header columns share the width left after a name column four text-sizes wide.
                // For example, 1080 px width and 36 px text give 144 px, then (1080 - 144) / 3 =
                // 312 px per cell.
                int screenWidth = ((Activity) context).getWindowManager()
                        .getDefaultDisplay().getWidth();
                int leftColW = (int) (getResources().getDimension(
                        AppResources.DimenRes.q98_text_size) * 4.0F);
                int cellW = (screenWidth - leftColW) / 3;
                if (!Quadetec.isTrendProduct()) {
                    headScroll.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, headerHeight));
                    brokerListTitle.setLayoutParams(new LinearLayout.LayoutParams(leftColW,
                            LayoutParams.MATCH_PARENT));
                    brokerListTitleNetBuy
                            .setLayoutParams(new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                    brokerListTitleNetSell
                            .setLayoutParams(new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                    brokerListTitleNetAll
                            .setLayoutParams(new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                    brokerListTitleAbsBuy
                            .setLayoutParams(new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                    brokerListTitleAbsSell
                            .setLayoutParams(new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                } else {
                    brokerBuySellView.findViewById(AppResources.IdRes.Button_branch)
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    leftColW, LayoutParams.MATCH_PARENT));
                    ViewUtils.setBackground(
                            brokerBuySellView.findViewById(AppResources.IdRes.Button_branch),
                            getResources().getDrawable(
                                    AppResources.DrawableRes.earlylearner_function_btn_lightblue));
                    brokerBuySellView.findViewById(AppResources.IdRes.Button_sort)
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    leftColW, LayoutParams.MATCH_PARENT));
                    ViewUtils.setBackground(
                            brokerBuySellView.findViewById(AppResources.IdRes.Button_sort),
                            getResources().getDrawable(
                                    AppResources.DrawableRes.earlylearner_function_btn_lightblue));
                    // The header and row scroll containers are linked both ways so they scroll
                    // sideways together. ListScrollSync keeps the broker rows and the name column
                    // in step vertically.
                    ListViewScroll scrollContainer = (ListViewScroll) brokerBuySellView
                            .findViewById(AppResources.IdRes.linear_item_scroll);
                    headScroll.setListViewScroll(scrollContainer);
                    scrollContainer.setListViewHeadScroll(headScroll);
                    brokerNameList = (ListView) brokerBuySellView
                            .findViewById(AppResources.IdRes.listview_brokerName);
                    brokerNameList.setAdapter(new BrokerNameAdapter(context));
                    ListScrollSync scrollSync = new ListScrollSync();
                    scrollSync.setTopList(brokerListView);
                    scrollSync.setBottomList(brokerNameList);
                    brokerListView.setOnScrollListener(scrollSync);
                    brokerNameList.setOnScrollListener(scrollSync);
                    brokerNameList.setLayoutParams(new RelativeLayout.LayoutParams(leftColW,
                            LayoutParams.MATCH_PARENT));
                    ((LinearLayout.LayoutParams) brokerListTitleNetSell.getLayoutParams()).setMargins(2, 0, 0, 2);
                    ((LinearLayout.LayoutParams) brokerListTitleNetAll.getLayoutParams()).setMargins(2, 0, 0, 2);
                    ((LinearLayout.LayoutParams) brokerListTitleAbsBuy.getLayoutParams()).setMargins(2, 0, 0, 2);
                    ((LinearLayout.LayoutParams) brokerListTitleAbsSell.getLayoutParams()).setMargins(2, 0, 0, 2);
                    brokerListTitleNetSell
                            .setLayoutParams(
                                    new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                    brokerListTitleNetAll
                            .setLayoutParams(
                                    new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                    brokerListTitleAbsBuy
                            .setLayoutParams(
                                    new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                    brokerListTitleAbsSell
                            .setLayoutParams(
                                    new LinearLayout.LayoutParams(cellW, LayoutParams.MATCH_PARENT));
                }
                headScroll.getListView().setAdapter(tabAdapter);
                break;
            }
            case BrokerBranch_INOUT:
                // Each data tab registers its own callback with BrokerData before it loads
                // anything.
                BrokerData.setListener(chartHelper);
                switch (subIndex) {
                    case 0:
                        // The branch list sub-page marks the list as loaded and reapplies the
                        // stored branch side.
                        branchListLoaded = true;
                        branchListHead.getListView().setAdapter(branchListAdapter);
                        setSide(branchOption);
                        break;
                    case 1:
                        detailListHead.getListView().setAdapter(detailListAdapter);
                        break;
                    case 2:
                        summaryListHead.getListView().setAdapter(summaryListAdapter);
                        break;
                    default:
                        break;
                }
                break;
            case Main_Analysis:
                BrokerData.setListener(chartDataCallback);
                // With a fixed period, a change of exchange or period forces a query, and the
                // stored range is reset to 0. With a custom range (0 days), the query runs when
                // the exchange changed or the range differs from the one saved at ordinal 4 below.
                if (MainAnalysisFragment.periodType.days() != 0) {
                    if (!keywordA.equals(brokerInfo.getExchange()) || filterA != MainAnalysisFragment.periodType) {
                        MainAnalysisFragment.selectedSlot = 0;
                        MainAnalysisFragment.loadCount = 0;
                        needQuery = true;
                    }
                } else if (!keywordA.equals(brokerInfo.getExchange())
                        || MainAnalysisFragment.selectedSlot != MainAnalysisFragment.pageGroup
                        || MainAnalysisFragment.loadCount != MainAnalysisFragment.pageSlot) {
                    filterA = null;
                    needQuery = true;
                }
                if (needQuery) {
                    Log.e("Tobyyyy", "needQuery = true");
                    // The chart and every existing bar are cleared and redrawn before the query,
                    // so old data is not shown while new data loads.
                    MainAnalysisFragment.getAnalysisChart().setList(new ArrayList<>());
                    MainAnalysisFragment.getAnalysisChart().invalidate();
                    if (analysisBar1 != null) {
                        analysisBar1.invalidate();
                    }
                    if (analysisBar2 != null) {
                        analysisBar2.invalidate();
                    }
                    if (analysisBar3 != null) {
                        analysisBar3.invalidate();
                    }
                    if (analysisBar4 != null) {
                        analysisBar4.invalidate();
                    }
                    if (analysisBar5 != null) {
                        analysisBar5.invalidate();
                    }
                    if (analysisBar6 != null) {
                        analysisBar6.invalidate();
                    }
                    if (analysisBar7 != null) {
                        analysisBar7.invalidate();
                    }
                    if (analysisBar8 != null) {
                        analysisBar8.invalidate();
                    }
                    if (analysisBar9 != null) {
                        analysisBar9.invalidate();
                    }
                    if (MainAnalysisFragment.periodType.days() == 0) {
                        Log.e("Tobyyyy", "MainAnalysisFragment.option_day.id() == 0");
                        BrokerData.refreshBrokerDailySummaryRange(
                                brokerInfo, MainAnalysisFragment.periodType,
                                offset, MainAnalysisFragment.pageGroup, MainAnalysisFragment.pageSlot);
                    } else {
                        Log.e("Tobyyyy", "MainAnalysisFragment.option_day.id() != 0");
                        BrokerData.refreshBrokerDailySummary(
                                brokerInfo, MainAnalysisFragment.periodType,
                                offset);
                    }
                    // keywordA and filterA record what was just queried. A later showContent with
                    // the same inputs then skips the query.
                    keywordA = brokerInfo.getExchange();
                    if (MainAnalysisFragment.periodType.days() == 0) {
                        // When both ends of the range are the same day, one date is shown;
                        // otherwise "from - to" is shown.
                        if (MainAnalysisFragment.pageGroup == MainAnalysisFragment.pageSlot) {
                            MainAnalysisFragment.getPeriodButton().setText(
                                    PriceFormatter.formatDate(
                                            MainAnalysisFragment.pageGroup,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                    : PriceFormatter.DateFormat.YYYY_MM_DD2));
                        } else {
                            MainAnalysisFragment.getPeriodButton().setText(
                                    PriceFormatter.formatDate(
                                            MainAnalysisFragment.pageGroup,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                    : PriceFormatter.DateFormat.YYYY_MM_DD)
                                            + " - "
                                            + PriceFormatter.formatDate(
                                            MainAnalysisFragment.pageSlot,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                    : PriceFormatter.DateFormat.YYYY_MM_DD));
                        }
                    } else if (MainAnalysisFragment.periodType.days() == 1) {
                        MainAnalysisFragment.getPeriodButton().setText(
                                getResources().getString(
                                        AppResources.StringRes.branch_today));
                    } else {
                        MainAnalysisFragment.getPeriodButton().setText(
                                MainAnalysisFragment.periodType.days()
                                        + getResources().getString(
                                        AppResources.StringRes.branch_acc_day));
                    }
                    if (MainAnalysisFragment.periodType.ordinal() == 0) {
                        filterA = FinancialStatements.BrokerSelection.ONE;
                    } else if (MainAnalysisFragment.periodType.ordinal() == 1) {
                        filterA = FinancialStatements.BrokerSelection.FIVE;
                    } else if (MainAnalysisFragment.periodType.ordinal() == 2) {
                        filterA = FinancialStatements.BrokerSelection.TEN;
                    } else if (MainAnalysisFragment.periodType.ordinal() == 3) {
                        filterA = FinancialStatements.BrokerSelection.TWENTY;
                    } else if (MainAnalysisFragment.periodType.ordinal() == 4) {
                        MainAnalysisFragment.selectedSlot = MainAnalysisFragment.pageGroup;
                        MainAnalysisFragment.loadCount = MainAnalysisFragment.pageSlot;
                    }
                } else {
                    // Without a new query only bar 9 is redrawn.
                    Log.e("Tobyyyy", "needQuery = false");
                    if (analysisBar9 != null) {
                        analysisBar9.invalidate();
                    }
                }
                break;
            case Main_Price:
                BrokerData.setListener(brokerDataCallback);
                RealtimeQuoteCache.subscribeItemsWith(
                        new PortfolioEntry[]{brokerInfo},
                        quoteListener);
                listSecond.setAdapter(chartAdapter);
                priceSubscribed = true;
                // Only the first visit sets this, because lastMainPrice is static. Buy and sell
                // amounts both start at the current price.
                if (lastMainPrice == 0) {
                    // The price is kept in hundredths. The + 0.1 absorbs float error before
                    // truncating: 12.35f * 100 can be 1234.9999, and adding 0.1 then truncating
                    // gives 1235.
                    lastMainPrice = (int) (brokerInfo.realtime.getClosePrice() * 100.0F + 0.1);
                    buyAmount = lastMainPrice;
                    sellAmount = lastMainPrice;
                }
                // These fields hold the inputs of the last query: side, price, exchange and range.
                // Any mismatch clears the records and forces a new query, and an unchanged page
                // skips the refresh.
                if (selectedPosition != FundamentalMainPriceFragment.defaultSideOrdinal
                        || rowCount != lastMainPrice
                        || !keyword.equals(brokerInfo.getExchange())
                        || FundamentalMainPriceFragment.priceMode != FundamentalMainPriceFragment.savedFlag
                        || FundamentalMainPriceFragment.pageState != FundamentalMainPriceFragment.tabState) {
                    filterB = null;
                    buyRecords = new ArrayList<>();
                    sellRecords = new ArrayList<>();
                    chartAdapter.notifyDataSetChanged();
                    needQuery = true;
                }
                // Nothing is queried while no price is known (lastMainPrice 0). Futures skip the
                // refresh but still record the keys and update the label.
                if (needQuery && lastMainPrice != 0) {
                    if (stockInfo.getMarket() != SystemUtils.SecurityType.Future) {
                        // The range query runs only when both periodUnit and period have 0 days.
                        // Any other combination asks for the one-day summary.
                        if (periodUnit.days() == 0
                                && FundamentalMainPriceFragment.period.days() == 0) {
                            BrokerData.refreshBrokerSummaryRange(brokerInfo,
                                    FundamentalMainPriceFragment.period, lastMainPrice,
                                    FundamentalMainPriceFragment.savedFlag, FundamentalMainPriceFragment.tabState);
                        } else {
                            BrokerData.refreshBrokerSummary(brokerInfo,
                                    FinancialStatements.BrokerSelection.ONE, lastMainPrice);
                        }
                    }
                    keyword = brokerInfo.getExchange();
                    rowCount = lastMainPrice;
                    selectedPosition = FundamentalMainPriceFragment.defaultSideOrdinal;
                    if (periodUnit.days() == 0
                            && FundamentalMainPriceFragment.period.days() == 0) {
                        if (FundamentalMainPriceFragment.savedFlag == FundamentalMainPriceFragment.tabState) {
                            periodButton.setText(PriceFormatter
                                    .formatDate(FundamentalMainPriceFragment.savedFlag,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                    : PriceFormatter.DateFormat.YYYY_MM_DD2));
                        } else {
                            periodButton
                                    .setText(PriceFormatter
                                            .formatDate(FundamentalMainPriceFragment.savedFlag,
                                                    Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                            : PriceFormatter.DateFormat.YYYY_MM_DD)
                                            + " - "
                                            + PriceFormatter
                                            .formatDate(
                                                    FundamentalMainPriceFragment.tabState,
                                                    Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                            : PriceFormatter.DateFormat.YYYY_MM_DD));
                        }
                    } else if (FundamentalMainPriceFragment.period.days() == 1) {
                        periodButton.setText(getResources().getString(
                                AppResources.StringRes.branch_today));
                    } else {
                        periodButton
                                .setText(FundamentalMainPriceFragment.period.days()
                                        + getResources()
                                        .getString(
                                                AppResources.StringRes.branch_acc_day));
                    }
                    if (FundamentalMainPriceFragment.period.ordinal() == 0) {
                        filterB = FinancialStatements.BrokerSelection.ONE;
                    } else if (FundamentalMainPriceFragment.period.ordinal() == 1) {
                        filterB = FinancialStatements.BrokerSelection.FIVE;
                    } else if (FundamentalMainPriceFragment.period.ordinal() == 2) {
                        filterB = FinancialStatements.BrokerSelection.TEN;
                    } else if (FundamentalMainPriceFragment.period.ordinal() == 3) {
                        filterB = FinancialStatements.BrokerSelection.TWENTY;
                    } else if (FundamentalMainPriceFragment.period.ordinal() == 4) {
                        // For ordinal 4 the queried range is saved, so the next call can tell
                        // whether the range changed.
                        FundamentalMainPriceFragment.priceMode = FundamentalMainPriceFragment.savedFlag;
                        FundamentalMainPriceFragment.pageState = FundamentalMainPriceFragment.tabState;
                    }
                }
                break;
            case Corp_and_Board_Ration: {
                updateSummaryViews();
                break;
            }
            case Board_Holding: {
                fillFirstTable();
                break;
            }
            case Board_Pledge: {
                fillSecondTable();
                break;
            }
            default:
                break;
        }
    }
   
   /**
    * Static, so a single value is shared by every instance of this view.
    */
   public static String selectedBrokerCode;
   View boardView;
   
   private class BrokerRow {
      String monthText, brokerName, percent;
      
      public BrokerRow(FinancialStatements.DayRecord record) {
         monthText = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.YYYY_MM);
         brokerName = PriceFormatter.formatName(stockInfo, record.getCode());
         // The ratio is scaled by 100 before formatting, so 0.1234 is passed as 12.34.
         percent = PriceFormatter.formatPercent(record.getRatio() * 100.0F, true, false);
      }
   }
   
   /**
    * Fills the three-row table from getBrokerHistory. At most three records are shown, and the
    * last one always sits in row 2.
    */
   private void fillSecondTable() {
      TextView[][] tvVGs = new TextView[3][3];
      tvVGs[2][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_1);
      tvVGs[2][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_2);
      tvVGs[2][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_3);
      tvVGs[1][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_4);
      tvVGs[1][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_5);
      tvVGs[1][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_6);
      tvVGs[0][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_7);
      tvVGs[0][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_8);
      tvVGs[0][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview2_9);
      // Array row 0 holds the views textview2_7 to _9 and row 2 holds textview2_1 to _3.
      // emptyRowNumber is 3 with no records, 0 with exactly three, and negative with more than
      // three.
      int needFilledSize = brokerData.getBoardHoldingHistory().getRecords().size(), needFilledIdx = needFilledSize - 1, emptyRowNumber = 3 - needFilledSize;
      // Every cell is reset to "----" first so rows that receive no record keep none of the text
      // or colour from an earlier call. On trend products the reset also applies the
      // black-background, white-text style.
      for (int nullIdx = 0; nullIdx < 3; nullIdx++) {
         if (!Quadetec.isTrendProduct()) {
            tvVGs[nullIdx][0].setTextColor(Color.BLACK);
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setTextColor(Color.BLACK);
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setTextColor(Color.BLACK);
            tvVGs[nullIdx][2].setText("----");
         } else {
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setText("----");
            styleTextView(tvVGs[nullIdx][0], false);
            styleTextView(tvVGs[nullIdx][1], false);
            styleTextView(tvVGs[nullIdx][2], false);
         }
      }
      if (emptyRowNumber < 0) {
         // the newest three records fill the rows from the bottom up
         for (int tvRowIdx = 2; tvRowIdx >= 0; tvRowIdx--) {
            BrokerRow r = new BrokerRow(brokerData.getBoardHoldingHistory().getRecords().get(needFilledIdx));
            if (!Quadetec.isTrendProduct()) {
               // Trend products skip every colour call here, so filled cells keep the
               // white-on-black style set by the reset loop.
               tvVGs[tvRowIdx][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[tvRowIdx][0].setText(r.monthText);
            tvVGs[tvRowIdx][1].setText(r.brokerName);
            tvVGs[tvRowIdx][2].setText(r.percent);
            if (!Quadetec.isTrendProduct()) {
               tvVGs[tvRowIdx][1].setTextColor(ColorPalette.neutralColorAlt);
               tvVGs[tvRowIdx][2].setTextColor(ColorPalette.neutralColorAlt);
            }
            needFilledIdx--;
         }
      } else {
         // With three or fewer records, rows from emptyRowNumber to 2 take records in list order
         // from index 0. The last record therefore always lands in row 2, just as in the branch
         // above. For example, two records give emptyRowNumber 1: record 0 goes to row 1, record 1
         // to row 2, and row 0 keeps "----". With no records the loop never runs.
         for (int i = emptyRowNumber, tvRowIdx = 0; i < 3; i++, tvRowIdx++) {
            BrokerRow r = new BrokerRow(brokerData.getBoardHoldingHistory().getRecords().get(tvRowIdx));
            if (!Quadetec.isTrendProduct()) {
               tvVGs[i][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[i][0].setText(r.monthText);
            tvVGs[i][1].setText(r.brokerName);
            tvVGs[i][2].setText(r.percent);
            if (!Quadetec.isTrendProduct()) {
               tvVGs[i][1].setTextColor(ColorPalette.neutralColorAlt);
               tvVGs[i][2].setTextColor(ColorPalette.neutralColorAlt);
            }
         }
      }
   }
   
   /**
    * Same row placement as fillSecondTable, using the monthly history, with up, down or neutral
    * colouring on non-trend products.
    */
   private void fillFirstTable() {
      TextView[][] tvVGs = new TextView[3][3];
      tvVGs[2][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_1);
      tvVGs[2][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_2);
      tvVGs[2][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_3);
      tvVGs[1][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_4);
      tvVGs[1][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_5);
      tvVGs[1][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_6);
      tvVGs[0][0] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_7);
      tvVGs[0][1] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_8);
      tvVGs[0][2] = (TextView) boardView.findViewById(AppResources.IdRes.textview1_9);
      int needFilledSize = brokerData.getBoardPledges().getEntries().size(), needFilledIdx = needFilledSize - 1, emptyRowNumber = 3 - needFilledSize;
      for (int nullIdx = 0; nullIdx < 3; nullIdx++) {
         if (!Quadetec.isTrendProduct()) {
            tvVGs[nullIdx][0].setTextColor(Color.BLACK);
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setTextColor(Color.BLACK);
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setTextColor(Color.BLACK);
            tvVGs[nullIdx][2].setText("----");
         } else {
            tvVGs[nullIdx][0].setText("----");
            tvVGs[nullIdx][1].setText("----");
            tvVGs[nullIdx][2].setText("----");
            styleTextView(tvVGs[nullIdx][0], false);
            styleTextView(tvVGs[nullIdx][1], false);
            styleTextView(tvVGs[nullIdx][2], false);
         }
      }
      if (emptyRowNumber < 0) {
         // the newest three entries fill the rows from the bottom up
         for (int tvRowIdx = 2; tvRowIdx >= 0; tvRowIdx--) {
            DailyEntry r = new DailyEntry(brokerData.getBoardPledges().getEntries().get(needFilledIdx));
            if (!Quadetec.isTrendProduct()) {
               // The first column takes the stock-name colour. The other two are coloured below
               // from the change text.
               tvVGs[tvRowIdx][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[tvRowIdx][0].setText(r.label);
            tvVGs[tvRowIdx][1].setText(r.rateText);
            tvVGs[tvRowIdx][2].setText(r.changeText);
            if (!Quadetec.isTrendProduct()) {
               // Colour follows only the text of the change, and both the rate and change cells
               // take it. Any minus sign means down, exactly "0.00%" means neutral, and anything
               // else means up, so this depends on the form of formatPercent's output.
               if (r.changeText.contains("-")) {
                  tvVGs[tvRowIdx][1].setTextColor(ColorPalette.downTextColor);
                  tvVGs[tvRowIdx][2].setTextColor(ColorPalette.downTextColor);
               } else if (r.changeText.equals("0.00%")) {
                  tvVGs[tvRowIdx][1].setTextColor(ColorPalette.neutralColorAlt);
                  tvVGs[tvRowIdx][2].setTextColor(ColorPalette.neutralColorAlt);
               } else {
                  tvVGs[tvRowIdx][1].setTextColor(ColorPalette.upTextColor);
                  tvVGs[tvRowIdx][2].setTextColor(ColorPalette.upTextColor);
               }
            }
            needFilledIdx--;
         }
      } else {
         // Same placement rule as the loop above: with two entries, row 1 shows entry 0, row 2
         // shows entry 1, and row 0 stays "----".
         for (int i = emptyRowNumber, tvRowIdx = 0; i < 3; i++, tvRowIdx++) {
            DailyEntry r = new DailyEntry(brokerData.getBoardPledges().getEntries().get(tvRowIdx));
            if (!Quadetec.isTrendProduct()) {
               tvVGs[i][0].setTextColor(getResources().getColor(AppResources.ColorRes.q98_stockname_color));
            }
            tvVGs[i][0].setText(r.label);
            tvVGs[i][1].setText(r.rateText);
            tvVGs[i][2].setText(r.changeText);
            if (!Quadetec.isTrendProduct()) {
               if (r.changeText.contains("-")) {
                  tvVGs[i][1].setTextColor(ColorPalette.downTextColor);
                  tvVGs[i][2].setTextColor(ColorPalette.downTextColor);
               } else if (r.changeText.equals("0.00%")) {
                  tvVGs[i][1].setTextColor(ColorPalette.neutralColorAlt);
                  tvVGs[i][2].setTextColor(ColorPalette.neutralColorAlt);
               } else {
                  tvVGs[i][1].setTextColor(ColorPalette.upTextColor);
                  tvVGs[i][2].setTextColor(ColorPalette.upTextColor);
               }
            }
         }
      }
   }
   
   private void updateSummaryViews() {
      LinearLayout linear1 = (LinearLayout) boardView.findViewById(AppResources.IdRes.linear1);
      TextView textview1_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview1);
      TextView textview2_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview2);
      TextView textview3_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview3);
      TextView textview4_1 = (TextView) boardView.findViewById(AppResources.IdRes.textview4);
      TextView textview1_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview1_left);
      TextView textview2_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview2_left);
      TextView textview3_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview3_left);
      TextView textview4_2 = (TextView) boardView.findViewById(AppResources.IdRes.textview4_left);
      TableRow tr_titles_1 = (TableRow) boardView.findViewById(AppResources.IdRes.tr_titles_1);
      TableRow tr_titles_2 = (TableRow) boardView.findViewById(AppResources.IdRes.tr_titles_2);
      TableRow tr_legal = (TableRow) boardView.findViewById(AppResources.IdRes.tr_legal);
      TableRow row3_1 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01);
      TableRow row3_2 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01_1);
      TableRow row3_3 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01_2);
      TableRow row3_4 = (TableRow) boardView.findViewById(AppResources.IdRes.TableRow01_3);
      TextView realtimecount_HearderView01 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView01);
      TextView realtimecount_HearderView02 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView02);
      TextView realtimecount_HearderView03 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView03);
      TextView realtimecount_HearderView04 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView04);
      TextView realtimecount_HearderView05 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView05);
      TextView realtimecount_HearderView06 = (TextView) boardView.findViewById(AppResources.IdRes.realtimecount_HearderView06);
      LinearLayout partition1 = (LinearLayout) boardView.findViewById(AppResources.IdRes.partition1);
      LinearLayout partition2 = (LinearLayout) boardView.findViewById(AppResources.IdRes.partition2);
      LinearLayout ll_divider1 = (LinearLayout) boardView.findViewById(AppResources.IdRes.ll_divider1);
      // set() replaces in place, so dateRatioItems must already hold at least four items or these
      // calls throw IndexOutOfBoundsException. A slot is replaced only when its history has items.
      // An empty history leaves whatever the slot held before.
      if (brokerData.getFirstRatioHistory().getItems().size() > 0) {
         // Only the last item of each history is shown.
         DateRatioItem item = new DateRatioItem(brokerData.getFirstRatioHistory().getItems().get(brokerData.getFirstRatioHistory().getItems().size() - 1), Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_04));
         dateRatioItems.set(0, new DateRatioItem(item.date, item.label, item.percentText));
      }
      if (brokerData.getSecondRatioHistory().getItems().size() > 0) {
         DateRatioItem item = new DateRatioItem(brokerData.getSecondRatioHistory().getItems().get(brokerData.getSecondRatioHistory().getItems().size() - 1), Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_05));
         dateRatioItems.set(1, new DateRatioItem(item.date, item.label, item.percentText));
      }
      if (brokerData.getThirdRatioHistory().getItems().size() > 0) {
         DateRatioItem item = new DateRatioItem(brokerData.getThirdRatioHistory().getItems().get(brokerData.getThirdRatioHistory().getItems().size() - 1), Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_06));
         dateRatioItems.set(2, new DateRatioItem(item.date, item.label, item.percentText));
      }
      // Slot 3 takes the monthly history's last entry, using its M_D date and its rate rather than
      // its change.
      if (brokerData.getBoardPledges().getEntries().size() > 0) {
         DailyEntry entry = new DailyEntry(brokerData.getBoardPledges().getEntries().get(brokerData.getBoardPledges().getEntries().size() - 1));
         dateRatioItems.set(3, new DateRatioItem(entry.date, Quadetec.appContext().getString(AppResources.StringRes.fa_2_1_07), entry.rateText));
      }
      if (!Quadetec.isTrendProduct()) {
         textview1_1.setText(dateRatioItems.get(0).percentText);
         textview1_1.setTextColor(Color.BLUE);
         textview2_1.setText(dateRatioItems.get(1).percentText);
         textview2_1.setTextColor(Color.BLUE);
         textview3_1.setText(dateRatioItems.get(2).percentText);
         textview3_1.setTextColor(Color.BLUE);
         textview4_1.setText(dateRatioItems.get(3).percentText);
         textview4_1.setTextColor(Color.BLUE);
         tr_legal.setVisibility(View.VISIBLE);
         partition1.setVisibility(View.GONE);
         partition2.setVisibility(View.GONE);
         ll_divider1.setVisibility(View.VISIBLE);
      } else {
         linear1.setBackgroundColor(Color.BLACK);
         textview1_2.setText(getResources().getString(AppResources.StringRes.fa_2_1_04));
         styleTextView(textview1_2, true);
         textview1_1.setText(getResources().getString(AppResources.StringRes.fa_2_1_05));
         styleTextView(textview1_1, true);
         textview2_2.setText(getResources().getString(AppResources.StringRes.fa_2_1_06));
         styleTextView(textview2_2, true);
         textview2_1.setText(getResources().getString(AppResources.StringRes.fa_2_1_07));
         styleTextView(textview2_1, true);
         textview3_2.setText(dateRatioItems.get(0).percentText);
         styleTextView(textview3_2, false);
         textview3_1.setText(dateRatioItems.get(1).percentText);
         styleTextView(textview3_1, false);
         textview4_2.setText(dateRatioItems.get(2).percentText);
         styleTextView(textview4_2, false);
         textview4_1.setText(dateRatioItems.get(3).percentText);
         styleTextView(textview4_1, false);
         ViewUtils.setBackground(tr_titles_1, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
         tr_titles_2.setBackgroundColor(Color.BLACK);
         tr_legal.setVisibility(View.GONE);
         ViewUtils.setBackground(row3_1, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
         row3_2.setBackgroundColor(Color.BLACK);
         row3_3.setBackgroundColor(Color.BLACK);
         row3_4.setBackgroundColor(Color.BLACK);
         styleTextView(realtimecount_HearderView01, true);
         styleTextView(realtimecount_HearderView02, true);
         styleTextView(realtimecount_HearderView03, true);
         styleTextView(realtimecount_HearderView04, true);
         styleTextView(realtimecount_HearderView05, true);
         styleTextView(realtimecount_HearderView06, true);
         partition1.setVisibility(View.VISIBLE);
         partition2.setVisibility(View.VISIBLE);
         ll_divider1.setVisibility(View.GONE);
      }
      // This pass must come after the mode block because it overrides text and colour. The view
      // for each slot depends on the mode: slot 0 is textview1 or textview3_left, slot 1 textview2
      // or textview3, slot 2 textview3 or textview4_left, and slot 3 textview4 in both. "----" or
      // exactly "0.00%" shows as "----", black on the plain layout and white on the trend layout.
      if (dateRatioItems.get(0).percentText.equals("----") || dateRatioItems.get(0).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview1_1.setText("----");
            textview1_1.setTextColor(Color.BLACK);
         } else {
            textview3_2.setText("----");
            textview3_2.setTextColor(Color.WHITE);
         }
      }
      if (dateRatioItems.get(1).percentText.equals("----") || dateRatioItems.get(1).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview2_1.setText("----");
            textview2_1.setTextColor(Color.BLACK);
         } else {
            textview3_1.setText("----");
            textview3_1.setTextColor(Color.WHITE);
         }
      }
      if (dateRatioItems.get(2).percentText.equals("----") || dateRatioItems.get(2).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview3_1.setText("----");
            textview3_1.setTextColor(Color.BLACK);
         } else {
            textview4_2.setText("----");
            textview4_2.setTextColor(Color.WHITE);
         }
      }
      if (dateRatioItems.get(3).percentText.equals("----") || dateRatioItems.get(3).percentText.equals("0.00%")) {
         if (!Quadetec.isTrendProduct()) {
            textview4_1.setText("----");
            textview4_1.setTextColor(Color.BLACK);
         } else {
            textview4_1.setText("----");
            textview4_1.setTextColor(Color.WHITE);
         }
      }
   }
   
   /**
    * Trend-mode cell look: a gradient background when isEarlyLeaner is true (used for headers),
    * black otherwise, always with white centered text. Returns the same view it was given.
    */
   private TextView styleTextView(TextView tv, final boolean isEarlyLeaner) {
      if (isEarlyLeaner) {
         ViewUtils.setBackground(tv, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
      } else {
         tv.setBackgroundColor(Color.BLACK);
      }
      tv.setTextColor(Color.WHITE);
      tv.setGravity(Gravity.CENTER);
      return tv;
   }
	View futuresStoreView;
	/**
	 * Fills the summary table from the newest record of each series. futuresStoreView, brokerData
	 * and stockInfo must be set first, and the view must contain every id looked up here, or the
	 * calls on the returned views fail.
	 */
	private void fillSummaryViews() {
		TextView fa242BuyCorps = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_2);
		TextView fa242SellCorps = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_3);
		TextView fa242NetCorps = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_4);

		TextView fa242BuyBoard = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_2);
		TextView fa242SellBoard = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_3);
		TextView fa242NetBoard = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_4);

		TextView fa242BuyFix = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_2);
		TextView fa242SellFix = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_3);
		TextView fa242NetFix = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_4);

		TextView fa242BuySum = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_2);
		TextView fa242SellSum = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_3);
		TextView fa242NetSum = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_4);

		TextView fa242CorpsDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview02_1_date);
		TextView fa242BoardDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview03_1_date);
		TextView fa242FixDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview04_1_date);
		TextView fa242SumDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview05_1_date);

		// The three Amounts are created up front so later getters never see null, even when a
		// series has no records.
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount latestC = new com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount();
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount latestA = new com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount();
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount latestB = new com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount();
		// Only the last record of each series is shown. An empty series keeps the freshly built
		// Amount, and its date guard decides whether the date label is written.
		if (brokerData.getSecondAmountSeries().getRecords().size() > 0) {
			// Series map to rows out of order: second series (latestC) feeds the Board row, first
			// series (latestA) the Corps row and third series (latestB) the Fix row. Records must
			// be Amount instances or the cast throws.
			latestC = brokerData.getSecondAmountSeries().getRecords()
					.get(brokerData.getSecondAmountSeries().getRecords().size() - 1);
		}
		if (brokerData.getFirstAmountSeries().getRecords().size() > 0) {
			latestA = brokerData.getFirstAmountSeries().getRecords()
					.get(brokerData.getFirstAmountSeries().getRecords().size() - 1);
		}
		if (brokerData.getThirdAmountSeries().getRecords().size() > 0) {
			latestB = brokerData.getThirdAmountSeries().getRecords()
					.get(brokerData.getThirdAmountSeries().getRecords().size() - 1);
		}
		
		// One Calendar is reused for every label. Each set() replaces the year, month and day
		// before DAY_OF_WEEK is read, so a row never shows the weekday of an earlier series.
		Calendar cal = Calendar.getInstance();
		// dates are packed as (year - 1960) << 9 | month << 5 | day
		if (latestA.getDate()!=0) {
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and weekdayName receives
			// it in that form.
			cal.set((latestA.getDate() >> 9) + 1960, ((latestA.getDate() >> 5) & 0x0F) - 1, (latestA.getDate() & 0x1F));
			fa242CorpsDate.setText(PriceFormatter.formatDate(latestA.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}

		if (latestC.getDate()!=0) {
			cal.set((latestC.getDate() >> 9) + 1960, ((latestC.getDate() >> 5) & 0x0F) - 1, (latestC.getDate() & 0x1F));
			fa242BoardDate.setText(PriceFormatter.formatDate(latestC.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}
		if (latestB.getDate()!=0) {
			cal.set((latestB.getDate() >> 9) + 1960, ((latestB.getDate() >> 5) & 0x0F) - 1, (latestB.getDate() & 0x1F));
			fa242FixDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
			// The Sum row takes its date and weekday from latestB only, reusing the Calendar state
			// set for the Fix row.
			fa242SumDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}

		fa242BuyCorps.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getBuy()));
		fa242SellCorps
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSell()));
		fa242NetCorps
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestA.getBuy()-latestA.getSell(),
								true));

		fa242BuyBoard
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getBuy()));
		fa242SellBoard
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getSell()));
		fa242NetBoard
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestC.getBuy()-latestC.getSell(),
								true));

		fa242BuyFix
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getBuy()));
		fa242SellFix
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getSell()));
		fa242NetFix
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestB.getBuy()-latestB.getSell(),
								true));

		// Totals add the same field across all three rows. Net is always buy minus sell, so a
		// net-selling row shows a negative value.
		fa242BuySum
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getBuy() + latestC.getBuy() + latestB.getBuy()));
		fa242SellSum
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSell() + latestC.getSell() + latestB.getSell()));
		fa242NetSum
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(
								stockInfo,
								latestA.getBuy() + latestC.getBuy()
										+ latestB.getBuy()-(latestA.getSell() + latestC.getSell()
										+ latestB.getSell()),
								true));


		// Only net cells are coloured by sign; buy and sell cells are forced to neutralColorAlt
		// below. Each value passed here must match the one formatted into the same cell.
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestA.getBuy()-latestA.getSell(),
						fa242NetCorps);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestC.getBuy()-latestC.getSell(),
						fa242NetBoard);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestB.getBuy()-latestB.getSell(),
						fa242NetFix);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(
						latestA.getBuy() + latestC.getBuy() + latestB.getBuy()-(latestA.getSell() + latestC.getSell() + latestB.getSell()),
						fa242NetSum);

		fa242BuyCorps
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellCorps
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242BuyBoard
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellBoard
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242BuyFix
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellFix
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242BuySum
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SellSum
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);

		TextView fa242LoanBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_2);
		TextView fa242LoanSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_3);
		TextView fa242LoanNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_4);

		TextView fa242TradingBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_2);
		TextView fa242TradingSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_3);
		TextView fa242TradingNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_4);

		TextView fa242SalesBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_2);
		TextView fa242SalesSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_3);
		TextView fa242SalesNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_4);

		TextView fa242DayTradingBuyLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview11_2);
		TextView fa242DayTradingSellLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview11_3);
		TextView fa242DayTradingNetLabel = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview11_4);

		TextView fa242LoanDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview07_1_date);
		TextView fa242TradingDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview08_1_date);
		TextView fa242SalesDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview09_1_date);
		TextView fa242DayTradingDate = (TextView) futuresStoreView
				.findViewById(com.quadetec.android.q98.R.id.fa_2_4_2_textview011_1_date);

		// The second group reuses the same three latest records, reading getSecondBuy and
		// getSecondSell instead of getBuy and getSell.
		if (latestA.getDate()!=0) {
			cal.set((latestA.getDate() >> 9) + 1960, ((latestA.getDate() >> 5) & 0x0F) - 1, (latestA.getDate() & 0x1F));
			fa242LoanDate.setText(PriceFormatter.formatDate(latestA.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}
		if (latestC.getDate()!=0) {
			cal.set((latestC.getDate() >> 9) + 1960, ((latestC.getDate() >> 5) & 0x0F) - 1, (latestC.getDate() & 0x1F));
			fa242TradingDate.setText(PriceFormatter.formatDate(latestC.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}
		if (latestB.getDate()!=0) {
			cal.set((latestB.getDate() >> 9) + 1960, ((latestB.getDate() >> 5) & 0x0F) - 1, (latestB.getDate() & 0x1F));
			fa242SalesDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
			// Both the Sales and DayTrading date labels show latestB's date.
			fa242DayTradingDate.setText(PriceFormatter.formatDate(latestB.getDate(), PriceFormatter.DateFormat.M_D)+ "(" + weekdayName(cal.get(Calendar.DAY_OF_WEEK)) +")" );
		}

		fa242LoanBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondBuy()));
		fa242LoanSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondSell()));
		fa242LoanNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestA.getSecondBuy()-latestA.getSecondSell(),
								true));

		fa242TradingBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getSecondBuy()));
		fa242TradingSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestC.getSecondSell()));
		fa242TradingNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestC.getSecondBuy()-latestC.getSecondSell(),
								true));

		// The DayTrading row shows latestB alone, while the Sales row below totals A, B and C.
		fa242DayTradingBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getSecondBuy()));
		fa242DayTradingSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestB.getSecondSell()));
		fa242DayTradingNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(stockInfo, latestB.getSecondBuy()-latestB.getSecondSell(),
								true));

		fa242SalesBuyLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondBuy() + latestB.getSecondBuy() + latestC.getSecondBuy()));
		fa242SalesSellLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatAmount(stockInfo, latestA.getSecondSell() + latestB.getSecondSell() + latestC.getSecondSell()));
		fa242SalesNetLabel
				.setText(com.quadetec.android.quadetec.data.util.PriceFormatter
						.formatNetAmount(
								stockInfo,
								latestA.getSecondBuy() + latestB.getSecondBuy() + latestC.getSecondBuy()-(latestA.getSecondSell() + latestB.getSecondSell() + latestC.getSecondSell()),
								true));


		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestA.getSecondBuy()-latestA.getSecondSell(),
						fa242LoanNetLabel);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestC.getSecondBuy()-latestC.getSecondSell(),
						fa242TradingNetLabel);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(latestB.getSecondBuy()-latestB.getSecondSell(),
						fa242DayTradingNetLabel);
		com.quadetec.android.quadetec.ui.util.ColorPalette
				.setTextColorByChange(
						latestA.getSecondBuy() + latestB.getSecondBuy() + latestC.getSecondBuy()-(latestA.getSecondSell() + latestB.getSecondSell() + latestC.getSecondSell()),
						fa242SalesNetLabel);

		fa242LoanBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242LoanSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242TradingBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242TradingSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SalesBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242SalesSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242DayTradingBuyLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
		fa242DayTradingSellLabel
				.setTextColor(com.quadetec.android.quadetec.ui.util.ColorPalette.neutralColorAlt);
	}
	View indexStoreView ;

	private void refreshViews(){
		TextView daysCompany01=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview01_1);
		TextView daysCompany02=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview03_2);
		TextView daysCompany03=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview03_3);
		TextView daysCompany04=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview03_4);
		TextView dayCvote02=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview04_2);
		TextView dayCvote03=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview04_3);
		TextView dayCvote04=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview04_4);
		TextView dayCvote05=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview05_2);
		TextView dayCvote06=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview05_3);
		TextView dayCvote07=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview05_4);
		TextView dayCvote08=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview06_2);
		TextView dayCvote09=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview06_3);
		TextView dayCvote10=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview06_4);
		TextView recommendation1 = (TextView)indexStoreView
				.findViewById(R.id.fa_2_4_3_textview07_2);
		TextView companyDate=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview09_2);
		TextView companyBonus=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview09_3);
		TextView companyRecommendDate=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview11_2);
		TextView companyRecommend=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview11_3);
		
		FinancialStatements.FundamentalRecord thisRecord 
			= new FinancialStatements.FundamentalRecord();
		FinancialStatements.FundamentalRecord thirtyRecord   
			= new FinancialStatements.FundamentalRecord() ;
		FinancialStatements.FundamentalRecord threeRecord 
			= new FinancialStatements.FundamentalRecord() ;

		// When a list is empty, the freshly built record above is kept, so the arithmetic below
		// always has a record to read.
		if ( this.brokerData.getThirdInvestorSeries().getItems().size() > 0 )
			thisRecord = this.brokerData.getThirdInvestorSeries().getItems().get( this.brokerData.getThirdInvestorSeries().getItems().size() -  1 ) ;
		if ( this.brokerData.getFirstInvestorSeries().getItems().size() > 0 )
			thirtyRecord = this.brokerData.getFirstInvestorSeries().getItems().get( this.brokerData.getFirstInvestorSeries().getItems().size() -  1 ) ;
		if ( this.brokerData.getSecondInvestorSeries().getItems().size() > 0 )
			threeRecord = this.brokerData.getSecondInvestorSeries().getItems().get( this.brokerData.getSecondInvestorSeries().getItems().size() -  1 ) ;

		// Amounts are shown in units of 100,000,000 and cut to two decimals. The +0.01 lifts
		// values sitting just under a step: buy 123,456,789 gives 123.466789, floor 123, shown as
		// 1.23.
		final float forty1 = (float) ((Math.floor( thirtyRecord.getBuyAmount()/1000000.0f + 0.01 ))/100.0);
		final float thirty1 = (float) ((Math.floor( thirtyRecord.getSellAmount()/1000000.0f + 0.01 ))/100.0);
		float thirty2 = 0 ;
		// Net amounts are cut toward zero instead, so a negative net is not pushed one step
		// further down: -123,456,789 gives ceil(-123.46) = -123, shown as -1.23.
		if ( thirtyRecord.getNetAmount() > 0 )
			thirty2 = (float) ((Math.floor( thirtyRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		else
			thirty2 = (float) ((Math.ceil( thirtyRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		final float Three1 = (float) ((Math.floor( threeRecord.getBuyAmount()/1000000.0f + 0.01 ))/100.0);
		final float Three2 = (float) ((Math.floor( threeRecord.getSellAmount()/1000000.0f + 0.01 ))/100.0);
		float Three3 = 0 ;
		if ( threeRecord.getNetAmount() > 0 )
			Three3 = (float) ((Math.floor( threeRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		else
			Three3 = (float) ((Math.ceil( threeRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		final float Six1 = (float) ((Math.floor( thisRecord.getBuyAmount()/1000000.0f + 0.01 ))/100.0);
		final float Six2 = (float) ((Math.floor( thisRecord.getSellAmount()/1000000.0f + 0.01 ))/100.0);
		float Six3 = 0 ;
		if ( thisRecord.getNetAmount() > 0 )
			Six3 = (float) ((Math.floor( thisRecord.getNetAmount()/1000000.0f ))/100.0f)  ;
		else
			Six3 = (float) ((Math.ceil( thisRecord.getNetAmount()/1000000.0f ))/100.0f)  ;

		// the date is packed as (year - 1960) << 9 | month << 5 | day
		Calendar calendar = Calendar.getInstance() ;
		// The packed month is 1-based while Calendar months are zero-based, hence the -1. The
		// weekday label is read from this calendar.
		calendar.set( (thirtyRecord.getDate() >> 9) + 1960 , 
				( ((thirtyRecord.getDate() >> 5) & 0x0000000F) - 1) , 
				( thirtyRecord.getDate() & 0x0000001F) ) ;
		// A packed date of zero leaves the date labels as they were.
		if ( thirtyRecord.getDate() != 0 ){
			String brokerTimeStr = 	PriceFormatter.formatDate( thirtyRecord.getDate() , PriceFormatter.DateFormat.M_D )
 				+ "(" + this.weekdayName( calendar.get( Calendar.DAY_OF_WEEK )) + ")" ;
			// Trend builds put the date on three row labels and skip all coloring below.
			if( !Quadetec.isTrendProduct() ){
				daysCompany01.setText(brokerTimeStr);
			}else{
				((TextView) indexStoreView.findViewById(R.id.fa_2_4_3_textview03_1_date) ).setText(brokerTimeStr);
				((TextView) indexStoreView.findViewById(R.id.fa_2_4_3_textview04_1_date) ).setText(brokerTimeStr);
				((TextView) indexStoreView.findViewById(R.id.fa_2_4_3_textview05_1_date) ).setText(brokerTimeStr);
			}
		}
		daysCompany02.setText( String.format("%.2f", forty1) );
		daysCompany03.setText( String.format("%.2f", thirty1) );
		// Only a strictly positive net gets a leading "+". A negative value already carries its
		// minus sign from the format.
		if ( thirty2 > 0.0f )
			daysCompany04.setText( "+" + String.format("%.2f", (float) (Math.floor(  thirty2*100 ))/100.0f) );
		else
		daysCompany04.setText( String.format("%.2f", (float) (Math.ceil(  thirty2*100 ))/100.0f) );
		dayCvote02.setText( String.format("%.2f", Three1) );
		dayCvote03.setText( String.format("%.2f", Three2) );
		if ( Three3 > 0.0f )
			dayCvote04.setText( "+" + String.format("%.2f", (float) (Math.floor( Three3*100 ))/100.0f) );	
		else
			dayCvote04.setText( String.format("%.2f", (float) (Math.ceil( Three3*100 ))/100.0f) );		
		dayCvote05.setText( String.format("%.2f", Six1) );
		dayCvote06.setText( String.format("%.2f", Six2) );
		if ( Six3 > 0.0f )
			dayCvote07.setText( "+" + String.format("%.2f", (float) (Math.floor( Six3*100 ))/100.0f) );
		else
			dayCvote07.setText( String.format("%.2f", (float) (Math.ceil( Six3*100 ))/100.0f) );
		
		// The totals row adds the three periods' values after each was already truncated.
		dayCvote08.setText( String.format("%.2f", ( forty1*100+Three1*100+Six1*100 )/100) );
		dayCvote09.setText( String.format("%.2f", ( thirty1*100+Three2*100+Six2*100 )/100) );
		if ( (thirty2+Three3+Six3) > 0.0f )
			dayCvote10.setText( "+" + String.format("%.2f", ( thirty2*100+Three3*100+Six3*100 )/100) );
		else
			dayCvote10.setText( String.format("%.2f", ( thirty2*100+Three3*100+Six3*100 )/100) );

		// 平均現價計算
		float AverageClose = 0 ;
		List<QuoteCache.PriceBar> dailyItems = loadDailyItems( this.brokerInfo );
		if ( dailyItems.size() != 0 ){
			// Searches back from the end of the bars for the one dated like the thirty-day record.
			// If none matches, AverageClose stays 0.
			for( int index = dailyItems.size() - 1 ; index > 0 ; index-- ){
				if ( thirtyRecord.getDate() == dailyItems.get( index ).getDate() ){
					//-- close价格
					AverageClose = dailyItems.get( index ).getClose()/100000000.0f ;
					break;
				}
			}
		}
		// Half the sum of buy and sell totals over all three periods, compared against the close
		// below.
		final float dayCvote01 = ( forty1 + thirty1 + Six1 + Six2 + Three1 + Three2 ) / 2;
		recommendation1.setText( 
				PriceFormatter.formatRelative(dayCvote01, AverageClose, true, false ) ) ;

		if( !Quadetec.isTrendProduct() ){
			// Buy and sell cells take the color of their period's net change, not the color of
			// their own value.
			ColorPalette.setTextColorByChange( thirty2  , daysCompany02);
			ColorPalette.setTextColorByChange( thirty2  , daysCompany03);
			ColorPalette.setTextColorByChange( thirty2  , daysCompany04);
			ColorPalette.setTextColorByChange( Three3  , dayCvote02);
			ColorPalette.setTextColorByChange( Three3  , dayCvote03);
			ColorPalette.setTextColorByChange( Three3  , dayCvote04);
			ColorPalette.setTextColorByChange( Six3  , dayCvote05);
			ColorPalette.setTextColorByChange( Six3  , dayCvote06);
			ColorPalette.setTextColorByChange( Six3  , dayCvote07);
			ColorPalette.setTextColorByChange( (thirty2+Three3+Six3)  , dayCvote08);
			ColorPalette.setTextColorByChange( (thirty2+Three3+Six3)  , dayCvote09);
			ColorPalette.setTextColorByChange( (thirty2+Three3+Six3)  , dayCvote10);
			//如果填入“ ----”字串
			if( recommendation1.getText().equals("----") ){
				recommendation1.setTextColor(Color.BLACK);
			}else{
				recommendation1.setTextColor( ColorPalette.NEUTRAL_COLOR );
			}
		}
		FinancialStatements.FundamentalSummary thisSummary = new  FinancialStatements.FundamentalSummary();
		if ( this.brokerData.getMarginTrading().getItems().size() > 0 )
			thisSummary = this.brokerData.getMarginTrading().getItems().get( this.brokerData.getMarginTrading().getItems().size() - 1 );
		// The value is shown in units of 10,000, cut to two decimals: 123,456 gives 12.34.
		// String.valueOf prints a double, so a whole result shows as "12.0", not "12.00".
		companyDate.setText( String.valueOf( (Math.floor( thisSummary.getValue()/100.0f ))/100.0 ) );
		// The change is cut toward zero, like the net amounts above.
		if ( thisSummary.getValueChange() > 0 )
			companyBonus.setText( "+" + String.format("%.2f", (Math.floor( thisSummary.getValueChange()/100.0f ))/100.0 ) );
		else
			companyBonus.setText( String.format("%.2f", (Math.ceil( thisSummary.getValueChange()/100.0f ))/100.0 ) );
		companyRecommendDate.setText(PriceFormatter.formatNumber( thisSummary.getAmount() , 6));
		companyRecommend.setText(PriceFormatter.formatNumber(thisSummary.getAmountChange(), 6));
		if ( thisSummary.getAmountChange() > 0 )
			companyRecommend.setText("+"+ PriceFormatter.formatNumber(thisSummary.getAmountChange(), 6));
		else
			companyRecommend.setText(PriceFormatter.formatNumber(thisSummary.getAmountChange(), 6));
		
		if( !Quadetec.isTrendProduct() ){
			ColorPalette.setTextColorByChange( thisSummary.getValueChange() , companyDate);
			ColorPalette.setTextColorByChange( thisSummary.getValueChange() , companyBonus);
			ColorPalette.setTextColorByChange( thisSummary.getAmountChange() , companyRecommendDate);
			ColorPalette.setTextColorByChange( thisSummary.getAmountChange() , companyRecommend);
			
			// These checks must come after the coloring calls, since they override that color for
			// placeholder text.
			if( companyDate.getText().equals("----") ){
				companyDate.setTextColor(Color.BLACK);
			}
			if( companyBonus.getText().equals("----") ){
				companyBonus.setTextColor(Color.BLACK);
			}
			if( companyRecommendDate.getText().equals("----") ){
				companyRecommendDate.setTextColor(Color.BLACK);
			}
			if( companyRecommend.getText().equals("----") ){
				companyRecommend.setTextColor(Color.BLACK);
			}
		}
	}
	View rootView;

	private void bindSummary() {
		TextView lastText0 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_2);
		TextView lastText1 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_3);
		TextView lastText2 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_4);
		TextView lastText3 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_2);
		TextView lastText4 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_3);
		TextView lastText5 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_4);
		TextView lastText6 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_2);
		TextView lastText7 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_3);
		TextView lastText8 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_4);
		TextView lastText9 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview05_2);
		TextView day1Date = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview02_1_date);
		TextView day2Date = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview03_1_date);
		TextView day3Date = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview04_1_date);
		TextView detailsDate = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview09_1_date);
		// A default record has date 0, which the checks below treat as "no record for this
		// series".
		FundamentalRecord current1 = new FundamentalRecord();
		FundamentalRecord current2 = new FundamentalRecord();
		FundamentalRecord current3 = new FundamentalRecord();
		// The last item is the newest, so the lists are oldest first. The second series feeds the
		// row-03 labels and the first series feeds row 02.
		if (brokerData.getSecondInvestorSeries().getItems().size() > 0) {
			current1 = brokerData.getSecondInvestorSeries().getItems()
					.get(brokerData.getSecondInvestorSeries().getItems().size() - 1);
		}
		if (brokerData.getFirstInvestorSeries().getItems().size() > 0) {
			current2 = brokerData.getFirstInvestorSeries().getItems()
					.get(brokerData.getFirstInvestorSeries().getItems().size() - 1);
		}
		if (brokerData.getThirdInvestorSeries().getItems().size() > 0) {
			current3 = brokerData.getThirdInvestorSeries().getItems()
					.get(brokerData.getThirdInvestorSeries().getItems().size() - 1);
		}
		Calendar maxDate = Calendar.getInstance();
		// MIN_VALUE marks that no series had a dated record. It is checked before the date labels
		// are written.
		int date = Integer.MIN_VALUE;

		// Dates are packed as (year - 1960) << 9 | month << 5 | day.
		if (current2.getDate() != 0) {
			// No comparison is needed here because date still holds MIN_VALUE.
			date = current2.getDate();
			// Example: packed 30831 gives year 60 + 1960 = 2020, month (963 & 0x0f) = 3, day 15.
			// Calendar months are zero-based, hence the -1.
			maxDate.set((current2.getDate() >> 9) + 1960,
					((current2.getDate() >> 5) & 0x0f) - 1, current2.getDate() & 0x1f);
		} else {
			day1Date.setText("");

		}
		if (current1.getDate() != 0) {
			if (date < current1.getDate()) {
				date = current1.getDate();
				maxDate.set((current1.getDate() >> 9) + 1960,
						((current1.getDate() >> 5) & 0x0f) - 1, current1.getDate() & 0x1f);
			}
		} else {
			day2Date.setText("");
		}
		if (current3.getDate() != 0) {
			if (date < current3.getDate()) {
				date = current3.getDate();
				maxDate.set((current3.getDate() >> 9) + 1960,
						((current3.getDate() >> 5) & 0x0f) - 1, current3.getDate() & 0x1f);
			}
		} else {
			day3Date.setText("");
		}
		// A series is shown only if its latest record falls on the newest date across the three.
		// Otherwise its row reads "0" in the neutral color.
		if (date == current2.getDate()) {
			lastText0.setText(PriceFormatter
					.formatVolume(stockInfo, current2.getBuyVolume()));
			lastText1.setText(PriceFormatter
					.formatVolume(stockInfo, current2.getSellVolume()));
			lastText2.setText(PriceFormatter.formatSignedVolume(stockInfo, current2.getNetVolume(),
							true));
			// Trend products skip all coloring and keep the layout's text colors.
			if (!Quadetec.isTrendProduct()) {
				lastText0
						.setTextColor((current2.getBuyVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.upTextColor);
				lastText1
						.setTextColor((current2.getSellVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.downTextColor);
				ColorPalette.setTextColorByChange(
						current2.getNetVolume(), lastText2);
			}
		} else {
			lastText0.setText("0");
			lastText1.setText("0");
			lastText2.setText("0");
			if (!Quadetec.isTrendProduct()) {
				lastText0.setTextColor(ColorPalette.neutralColorAlt);
				lastText1.setTextColor(ColorPalette.neutralColorAlt);
				lastText2.setTextColor(ColorPalette.neutralColorAlt);
			}
		}
		if (date == current1.getDate()) {
			lastText3.setText(PriceFormatter
					.formatVolume(stockInfo, current1.getBuyVolume()));
			lastText4.setText(PriceFormatter
					.formatVolume(stockInfo, current1.getSellVolume()));
			lastText5.setText(PriceFormatter.formatSignedVolume(stockInfo, current1.getNetVolume(),
							true));
			if (!Quadetec.isTrendProduct()) {
				lastText3
						.setTextColor((current1.getBuyVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.upTextColor);
				lastText4
						.setTextColor((current1.getSellVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.downTextColor);
				ColorPalette.setTextColorByChange(
						current1.getNetVolume(), lastText5);
			}
		} else {
			lastText3.setText("0");
			lastText4.setText("0");
			lastText5.setText("0");
			if (!Quadetec.isTrendProduct()) {
				lastText3.setTextColor(ColorPalette.neutralColorAlt);
				lastText4.setTextColor(ColorPalette.neutralColorAlt);
				lastText5.setTextColor(ColorPalette.neutralColorAlt);
			}
		}
		if (date == current3.getDate()) {
			lastText6.setText(PriceFormatter
					.formatVolume(stockInfo, current3.getBuyVolume()));
			lastText7.setText(PriceFormatter
					.formatVolume(stockInfo, current3.getSellVolume()));
			lastText8.setText(PriceFormatter.formatSignedVolume(stockInfo, current3.getNetVolume(),
							true));
			if (!Quadetec.isTrendProduct()) {
				lastText6
						.setTextColor((current3.getBuyVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.upTextColor);
				lastText7
						.setTextColor((current3.getSellVolume() == 0) ? ColorPalette.neutralColorAlt
								: ColorPalette.downTextColor);
				ColorPalette.setTextColorByChange(
						current3.getNetVolume(), lastText8);
			}
		} else {
			lastText6.setText("0");
			lastText7.setText("0");
			lastText8.setText("0");
			if (!Quadetec.isTrendProduct()) {
				lastText6.setTextColor(ColorPalette.neutralColorAlt);
				lastText7.setTextColor(ColorPalette.neutralColorAlt);
				lastText8.setTextColor(ColorPalette.neutralColorAlt);
			}
		}
		// All three date labels show the same newest date, which overwrites the blanks set above.
		// They stay blank only when no series had a record.
		if (date != Integer.MIN_VALUE) {
			day1Date.setText(PriceFormatter.formatDate(date,
					PriceFormatter.DateFormat.M_D)
					+ "(" + weekdayName(maxDate.get(Calendar.DAY_OF_WEEK)) + ")");
			day2Date.setText(PriceFormatter.formatDate(date,
					PriceFormatter.DateFormat.M_D)
					+ "(" + weekdayName(maxDate.get(Calendar.DAY_OF_WEEK)) + ")");
			day3Date.setText(PriceFormatter.formatDate(date,
					PriceFormatter.DateFormat.M_D)
					+ "(" + weekdayName(maxDate.get(Calendar.DAY_OF_WEEK)) + ")");
		}
		List<com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar> dailyInfo = loadDailyItems(brokerInfo);
		float net = 0;
		float price = 0;
		// With no daily bars, net and price both stay 0 when they reach the ratio below.
		if (dailyInfo.size() == 0) {
		} else {
			Log.d("ss", "dailyItem~~");
			// Only records on the newest date add their buy plus sell volume to net.
			if (current2.getDate() == date) {
				net += (current2.getBuyVolume() + current2.getSellVolume());
			}
			if (current1.getDate() == date) {
				net += (current1.getBuyVolume() + current1.getSellVolume());
			}
			if (current3.getDate() == date) {
				net += (current3.getBuyVolume() + current3.getSellVolume());
			}
			// Searches newest first for the bar on the same date. If none matches, price stays 0.
			for (int i = dailyInfo.size() - 1; i > 0; i--) {
				if (date == dailyInfo.get(i).getDate()) {
					price = dailyInfo.get(i).getClose();
					break;
				}
			}
		}
		String ratioText = PriceFormatter.formatRatio(net / 2,
				price, true, false);
		if (Quadetec.isTrendProduct()) {
			TextView lastText9Alt = (TextView) rootView
					.findViewById(R.id.fa_2_4_textview05_2);
			lastText9Alt.setText(ratioText);
		} else {
			lastText9.setText(ratioText);
			
			// When the formatter yields the "----" placeholder, the label is drawn black instead
			// of neutral.
			if (lastText9.getText().toString().equals("----"))
				lastText9.setTextColor(Color.BLACK);
			else
			lastText9.setTextColor(ColorPalette.neutralColorAlt);
		}
		TextView lastText10 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview07_2);
		TextView lastText11 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview07_3);
		TextView lastText12 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview07_4);
		TextView lastText13 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview08_2);
		TextView lastText14 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview08_3);
		TextView lastText15 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview08_4);
		TextView lastText16 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview09_2);
		TextView lastText17 = (TextView) rootView
				.findViewById(R.id.fa_2_4_textview11_4);

		// An empty summary series leaves a default summary, whose date 0 blanks detailsDate below.
		FundamentalSummary currentfund = new FundamentalSummary();
		if (brokerData.getMarginTrading().getItems().size() > 0) {
			currentfund = brokerData.getMarginTrading().getItems()
					.get(brokerData.getMarginTrading().getItems().size() - 1);
		}

		lastText10.setText(PriceFormatter.formatVolume(
				stockInfo, currentfund.getFirstBalance()));
		lastText11.setText(PriceFormatter.formatSignedVolume(stockInfo,
				currentfund.getFirstChange(), true));
		// Rates are fractions scaled to percent, e.g. 0.125 is passed as 12.5.
		lastText12.setText(PriceFormatter
				.formatPercent(currentfund.getFirstRate() * 100, true, false));
		lastText13.setText(PriceFormatter.formatVolume(
				stockInfo, currentfund.getSecondBalance()));
		lastText14.setText(PriceFormatter.formatSignedVolume(stockInfo,
				currentfund.getSecondChange(), true));
		lastText15.setText(PriceFormatter
				.formatPercent(currentfund.getSecondRate() * 100, true, false));
		lastText16.setText(PriceFormatter.formatVolume(
				stockInfo, currentfund.getThirdBalance()));
		// Ratio of the second balance to the first balance, as a percent.
		lastText17.setText(PriceFormatter.formatPercent(
				currentfund.getSecondBalance() / currentfund.getFirstBalance() * 100,
				true, false));

		// maxDate is reused for the summary weekday. This is only done after the three day labels
		// have been written from it.
		if (currentfund.getDate() != 0) {
			maxDate.set((currentfund.getDate() >> 9) + 1960,
					((currentfund.getDate() >> 5) & 0x0f) - 1, currentfund.getDate() & 0x1f);
			detailsDate.setText(PriceFormatter.formatDate(
					currentfund.getDate(), PriceFormatter.DateFormat.M_D)
					+ "("
					+ weekdayName(maxDate.get(Calendar.DAY_OF_WEEK))
					+ ")");
		} else {
			detailsDate.setText("");
		}

		// Balance, change and rate labels each take the color of their own row's change.
		if (!Quadetec.isTrendProduct()) {
			ColorPalette.setTextColorByChange(
					currentfund.getFirstChange(), lastText10);
			ColorPalette.setTextColorByChange(
					currentfund.getFirstChange(), lastText11);
			ColorPalette.setTextColorByChange(
					currentfund.getFirstChange(), lastText12);
			ColorPalette.setTextColorByChange(
					currentfund.getSecondChange(), lastText13);
			ColorPalette.setTextColorByChange(
					currentfund.getSecondChange(), lastText14);
			ColorPalette.setTextColorByChange(
					currentfund.getSecondChange(), lastText15);

			lastText16.setTextColor(Color.BLUE);
			if (lastText17.getText().toString().equals("----"))
				lastText17.setTextColor(Color.BLACK);
			else
			lastText17.setTextColor(Color.BLUE);

			// Placeholder rates are forced to black and other rates keep the change color.
			if (lastText12.getText().toString().equals("----"))
				lastText12.setTextColor(Color.BLACK);
			if (lastText15.getText().toString().equals("----"))
				lastText15.setTextColor(Color.BLACK);
		}

	}

	// Merges the three series, newest first, into one row per date.
	private void buildBnRows() {
		// Each list is read from its end, newest first, so each one must be sorted oldest first by
		// packed date.
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount> buyList = brokerData.getFirstAmountSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount> buyListNoFeature = brokerData.getSecondAmountSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount> buyListWithOutFeature = brokerData.getThirdAmountSeries().getItems();

		int pointer1 = buyList.size() - 1;
		int pointer2 = buyListNoFeature.size() - 1;
		int pointer3 = buyListWithOutFeature.size() - 1;
		futureRows = new ArrayList<BrokerRecord>();
		// With non-negative dates, every pass consumes at least one head, the one holding the
		// maximum date, so the loop ends once all three pointers pass 0.
		while (pointer1 >= 0 || pointer2 >= 0 || pointer3 >= 0) {
			com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount item1 = (pointer1 >= 0) ? buyList
					.get(pointer1) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount item2 = (pointer2 >= 0) ? buyListNoFeature
					.get(pointer2) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount item3 = (pointer3 >= 0) ? buyListWithOutFeature
					.get(pointer3) : null;
			// Example: first series dates [1,3], second [3], third [2] give rows 3 (first,
			// second), 2 (third) and 1 (first).
			int count = 0;
			count = (item1 != null) ? item1.getDate() : 0;
			count = (item2 != null) ? Math.max(count, item2.getDate()) : count;
			count = (item3 != null) ? Math.max(count, item3.getDate()) : count;
			BrokerRecord row = new BrokerRecord();
			row.date = count;
			// A series advances only when its head matches the row date. A repeated date within
			// one list therefore yields a second row with the same date.
			if (item1 != null && item1.getDate() == count) {
				row.first = item1;
				--pointer1;
			}
			if (item2 != null && item2.getDate() == count) {
				row.second = item2;
				--pointer2;
			}
			if (item3 != null && item3.getDate() == count) {
				row.third = item3;
				--pointer3;
			}
			futureRows.add(row);
		}
		// Rows are newest first, so the last row is the oldest. An empty result leaves firstDate
		// and lastDate unchanged. buildDqRows writes the same fields, so the method that runs
		// later wins.
		if (futureRows.size() != 0) {
			firstDate = futureRows.get(futureRows.size() - 1).date;
			lastDate = futureRows.get(0).date;
		}
	}

	// Merges the investor series and, for stocks, the day records, newest first, into one row per date.
	private void buildDqRows() {
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord> buyList = brokerData.getFirstInvestorSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord> buyListNoFeature = brokerData.getSecondInvestorSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord> buyListWithOutFeature = brokerData.getThirdInvestorSeries().getItems();
		List<com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord> detailList = brokerData.getDayRecordSeries().getItems();
		int pointer1 = buyList.size() - 1;
		int pointer2 = buyListNoFeature.size() - 1;
		int pointer3 = buyListWithOutFeature.size() - 1;
		// Day records join the merge only for stocks. A pointer of -1 keeps detail null on every
		// row otherwise.
		int pointer4 = (ThreeMainFragment.marketType == SecurityType.Stock) ? (detailList
				.size() - 1) : -1;
		summaryRows = new ArrayList<BrokerSummary>();
		while ((pointer1 >= 0 || pointer2 >= 0 || pointer3 >= 0 || pointer4 >= 0)) {
			com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord item1 = (pointer1 >= 0) ? buyList
					.get(pointer1) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord item2 = (pointer2 >= 0) ? buyListNoFeature
					.get(pointer2) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord item3 = (pointer3 >= 0) ? buyListWithOutFeature
					.get(pointer3) : null;
			com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord item4 = (pointer4 >= 0) ? detailList
					.get(pointer4) : null;
			// The row date is the largest head date among the series still holding items.
			int date = 0;
			date = (item1 != null) ? item1.getDate() : date;
			date = (item2 != null) ? Math.max(date, item2.getDate()) : date;
			date = (item3 != null) ? Math.max(date, item3.getDate()) : date;
			date = (item4 != null) ? Math.max(date, item4.getDate()) : date;
			BrokerSummary row = new BrokerSummary();
			row.date = date;
			// Each series whose head matches the row date fills its slot and advances. The others
			// wait for a later, older row.
			if (item1 != null && item1.getDate() == date) {
				row.first = item1;
				--pointer1;
			}
			if (item2 != null && item2.getDate() == date) {
				row.second = item2;
				--pointer2;
			}
			if (item3 != null && item3.getDate() == date) {
				row.third = item3;
				--pointer3;
			}
			if (item4 != null && item4.getDate() == date) {
				row.detail = item4;
				--pointer4;
			}
			summaryRows.add(row);
		}
		// firstDate gets the oldest merged date and lastDate the newest.
		if (summaryRows.size() != 0) {
			firstDate = summaryRows.get(summaryRows.size() - 1).date;
			lastDate = summaryRows.get(0).date;
		}
	}
    static String lastBrokerKey = "";

    public static boolean hasData = false;
    TextView loanUnitText, corpUnitText;
    MainButton exitButton;
    SecondFloorButton increaseButton;
    View loanDateView, loanBlankView;
    View analysisView1, analysisView2, analysisView3, branchPriceView;
    View branchStockView, branchDaysView, branchDealView, dayPickerView;
    TabAdapter tabAdapter;
    MainButton corpDateButton, dayOptionButton2, dayOptionButton3, dayOptionButton4, dayOkButton;
    MainButton priceBranchButton, priceSortButton;
    View branchButton, branchSortView;
    static FakeSpinnerButton branchSortButton;
    FontFitTextView branchStockText1, branchStockText2, branchStockText3, branchStockText4, branchStockText5;
    FontFitTextView branchDaysText1, branchDaysText2, branchDaysText3, branchDaysText4, branchDaysText5;
    FontFitTextView branchDaysText6, branchDaysText7, branchDealText1, branchDealText2;

    ListView boardListView, priceListView;
    ListViewHeadScroll brokerListHead;
    ListViewHeadScroll branchDaysHeadScroll, branchDealHeadScroll;
    ListView stockNameList, branchNameList;
    ListView branchStockListView, branchDaysListView, branchDealListView;
    MainButton dayOptionButton1;

    private String[] sortNames;
    FontFitTextView branchDealText3, branchDealText4, branchDealText5;
    FontFitTextView brokerText1, brokerText2, brokerText3, brokerText4, brokerText5, brokerText6;
    NameBlock loanTitleBlock, corpTitleBlock;

    BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry selectedBranchEntry;

    private ImageView branchSwipeSign;

    String currentBrokerKey = null;
    View.OnClickListener sortClickListener = clickB, dayOkListener = clickD, dayOption1Listener = clickE, dayOption2Listener = clickF;
    View.OnClickListener dayOption3Listener = clickG, dayOption4Listener = clickH;
    private View.OnClickListener priceBranchListener = clickJ, dateSettingListener = clickN;

    /**
     * Returns the view for tab tabIndex and sub tab subIndex. Each layout is inflated once and
     * kept in a field, then reused on later calls. Child views are looked up again on every call,
     * so the fields always point into the cached layout. Some branches also change this view's
     * layout params and the static TabFragment tab indexes. Tabs 1 and 2 and unmatched indexes
     * return null.
     */
    View createTabView(int tabIndex, int subIndex) {
        tabAdapter = new TabAdapter(getContext());
        gridAdapter = new HeadListAdapter(getContext(), subIndex);
        if (branchListAdapter == null) branchListAdapter = new BranchListAdapter(getContext());
        if (detailListAdapter == null) detailListAdapter = new BrokerListAdapter(getContext());
        if (summaryListAdapter == null) summaryListAdapter = new BranchAdapter(getContext());
        if (chartAdapter == null) chartAdapter = new MainPriceAdapter(getContext());
        // getKey() is called on the result with no null check, so the default item must be present
        // in cacheBySymbol.
        brokerInfo = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        // The tab items are refreshed only when the remembered key differs from the current item's
        // key. compareTo(...) != 0 is the same test as !equals for strings.
        if (lastBrokerKey != null && lastBrokerKey.compareTo(brokerInfo.getKey()) != 0) {
            refreshTabItems();
        }
        // Switching to another item after data has been loaded clears the last main price, so a
        // price from the previous item is not shown.
        if (!brokerInfo.getKey().equals(lastBrokerKey)) {
            if (hasData) {
                lastMainPrice = 0;
            }
        }
        // Saved before the switch so the next call can tell whether the item changed.
        lastBrokerKey = brokerInfo.getKey();
        brokerData = brokerInfo.detail;
        switch (tabIndex) {
            case 0:
                currentTab = BrokerTab.Corp_and_Board_Ration;
                tabAdapter.type = currentTab;
                if (boardView == null) {
                    boardView = inflater.inflate(AppResources.LayoutRes.fundamental_2_1, null);
                }
                return boardView;
            case 1:
                currentTab = BrokerTab.Board_Holding;
                tabAdapter.type = currentTab;
                if (boardView == null) {
                    boardView = inflater.inflate(AppResources.LayoutRes.fundamental_2_1, null);
                }
                boardListView = (ListView) boardView.findViewById(AppResources.IdRes.FA_ListView1);
                // Tabs 1 and 2 share the board layout of tab 0. They only point boardListView at
                // their own list (FA_ListView1 vs FA_ListView2) and return null instead of a view.
                return null;
            case 2:
                currentTab = BrokerTab.Board_Pledge;
                tabAdapter.type = currentTab;
                if (boardView == null) {
                    boardView = inflater.inflate(AppResources.LayoutRes.fundamental_2_1, null);
                }
                boardListView = (ListView) boardView.findViewById(AppResources.IdRes.FA_ListView2);
                return null;
            case 3:
                currentTab = BrokerTab.Today_Store;
                tabAdapter.type = currentTab;
                // The two index symbols are matched by exact display name and get their own store
                // layout. They are tested before the market type, so they never reach the stock or
                // futures layouts.
                if (stockInfo.getName().equals("加權指數") || stockInfo.getName().equals("櫃檯指數")) {
                    if (indexStoreView == null) {
                        if (Quadetec.isTrendProduct()) {
                            // The layout is stretched to fill its parent only
                            // when TabFragment is on main tab 3, sub tab 0. getLayoutParams() must
                            // already be non-null here, so this view needs to have been laid out
                            // in a parent first.
                            if (TabFragment.mainTab == 3 && TabFragment.subTab == 0) {
                                getLayoutParams().width = LayoutParams.MATCH_PARENT;
                                getLayoutParams().height = LayoutParams.MATCH_PARENT;
                            }
                            // Inflating with this as parent and attachToRoot false lets the root's
                            // layout attributes be resolved against this LinearLayout without
                            // adding the view to it. The null-parent inflations elsewhere drop
                            // those attributes.
                            indexStoreView = inflater.inflate(AppResources.LayoutRes.fundamental_2_4_3_trendpower, this, false);
                        } else {
                            indexStoreView = inflater.inflate(AppResources.LayoutRes.fundamental_2_4_3, null);
                        }
                    }
                    return indexStoreView;
                }
                // Any non-futures market other than the two named indexes gets the stock layout.
                // Only futures fall through to futuresStoreView.
                if (stockInfo.getMarket() != SystemUtils.SecurityType.Future) {
                    if (rootView == null) {
                        if (Quadetec.isTrendProduct()) {
                            if (TabFragment.mainTab == 3 && TabFragment.subTab == 0) {
                                getLayoutParams().width = LayoutParams.MATCH_PARENT;
                                getLayoutParams().height = LayoutParams.MATCH_PARENT;
                            }
                            rootView = inflater.inflate(AppResources.LayoutRes.fundamental_2_4_trendpower, this, false);
                        } else {
                            rootView = inflater.inflate(AppResources.LayoutRes.fundamental_2_4, null);
                        }
                    }
                    return rootView;
                }
                if (futuresStoreView == null) {
                    futuresStoreView = inflater.inflate(AppResources.LayoutRes.fundamental_2_4_2, null);
                }
                return futuresStoreView;
            case 4:
                currentTab = BrokerTab.Three_Corps;
                tabAdapter.type = currentTab;
                switch (subIndex) {
                    case 0:
                        displayTab = BrokerTab.Three_Corps;
                        if (threeCorpsView == null) {
                            if (Quadetec.isTrendProduct()) {
                                // Unlike the other trend branches, this one sets new MATCH_PARENT
                                // params outright. It does not change the existing ones, so it
                                // also works when none are set yet.
                                setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                                threeCorpsView = inflater.inflate(AppResources.LayoutRes.fundamental_2_5_1_trendpower, this, false);
                            } else {
                                threeCorpsView = inflater.inflate(AppResources.LayoutRes.fundamental_2_5_1, null);
                            }
                        }
                        corpHeadScroll = (ListViewHeadScroll) threeCorpsView.findViewById(AppResources.IdRes.listHead);
                        branchList = (ListView) threeCorpsView.findViewById(AppResources.IdRes.FA_ListView);
                        corpHeadScroll.setListView((ListView) threeCorpsView.findViewById(AppResources.IdRes.FA_ListView));
                        corpHeadScroll.getListView().setAdapter(gridAdapter);

                        corpNameBlock = (NameBlock) threeCorpsView.findViewById(AppResources.IdRes.fa_textview01);
                        // Header cells are stored from index 1. Slot 0 is never set here, so
                        // cellViews must already be allocated with at least 13 entries.
                        cellViews[1] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview02);
                        cellViews[2] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview03);
                        cellViews[3] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview04);
                        cellViews[4] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview05);
                        cellViews[5] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview06);
                        cellViews[6] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview07);
                        cellViews[7] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview08);
                        cellViews[8] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview09);
                        cellViews[9] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview10);
                        cellViews[10] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview11);
                        cellViews[11] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview12);
                        cellViews[12] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview13);

                        corpTitleBlock = (NameBlock) threeCorpsView.findViewById(AppResources.IdRes.fa_textview1);
                        // summaryCells uses slots 1 to 4 and must hold at least 5 entries.
                        summaryCells[1] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview2);
                        summaryCells[2] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview3);
                        summaryCells[3] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview4);
                        summaryCells[4] = (FontFitTextView) threeCorpsView.findViewById(AppResources.IdRes.fa_textview5);

                        corpDateButton = (MainButton) threeCorpsView.findViewById(AppResources.IdRes.setCorpDate);
                        corpDateButton.setOnClickListener(dateSettingListener);
                        branchSortButton = (FakeSpinnerButton) threeCorpsView.findViewById(AppResources.IdRes.button01);
                        corpUnitText = (TextView) threeCorpsView.findViewById(AppResources.IdRes.unit_text);
                        cornerImage = (ImageView) threeCorpsView.findViewById(AppResources.IdRes.swipe_sign);
                        // Futures and non-futures fill the same three-corps layout through
                        // different routines.
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            layoutStockSection();
                        } else {
                            layoutIndexSection();
                        }
                        return threeCorpsView;
                }
            case 5:
                currentTab = BrokerTab.Loan_Trading;
                switch (subIndex) {
                    case 0:
                        displayTab = BrokerTab.Loan_Trading;
                        if (loanTradingView == null) {
                            if (Quadetec.isTrendProduct()) {
                                getLayoutParams().width = LayoutParams.MATCH_PARENT;
                                getLayoutParams().height = LayoutParams.MATCH_PARENT;
                                loanTradingView = inflater.inflate(AppResources.LayoutRes.fundamental_2_6_1_trendpower, this, false);
                            } else {
                                loanTradingView = inflater.inflate(AppResources.LayoutRes.fundamental_2_6_1, null);
                            }
                        }
                        brokerListHead = (ListViewHeadScroll) loanTradingView.findViewById(AppResources.IdRes.listHead);
                        loanListView = (ListView) loanTradingView.findViewById(AppResources.IdRes.FA_ListView);
                        // The header scroll is bound to the list before the adapter is set through
                        // it. getListView() returns the list just bound.
                        brokerListHead.setListView(loanListView);
                        brokerListHead.getListView().setAdapter(gridAdapter);
                        loanNameBlock = (NameBlock) loanTradingView.findViewById(AppResources.IdRes.fa_textview01);
                        if (Quadetec.isTrendProduct()) {
                            // The trend layout splits the table into a horizontally scrolling
                            // value area and a fixed name column. ListScrollSync is set on both
                            // lists so their vertical positions stay in step.
                            ListViewScroll scrollView = (ListViewScroll) loanTradingView.findViewById(AppResources.IdRes.linear_item_scroll);
                            brokerListHead.setListViewScroll(scrollView);
                            scrollView.setListViewHeadScroll(brokerListHead);
                            stockNameList = (ListView) loanTradingView.findViewById(AppResources.IdRes.listview_stockName);
                            stockNameList.setAdapter(new StockNameAdapter(context));
                            ListScrollSync scrollSync = new ListScrollSync();
                            scrollSync.setTopList(loanListView);
                            scrollSync.setBottomList(stockNameList);
                            loanListView.setOnScrollListener(scrollSync);
                            stockNameList.setOnScrollListener(scrollSync);
                        }
                        // columnCells uses slots 1 to 12 (at least 13 entries) and loanValueArray
                        // uses slots 1 to 5 (at least 6 entries). Slot 0 of each is left unset.
                        columnCells[1] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview02);
                        columnCells[2] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview03);
                        columnCells[3] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview04);
                        columnCells[4] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview05);
                        columnCells[5] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview06);
                        columnCells[6] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview07);
                        columnCells[7] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview08);
                        columnCells[8] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview09);
                        columnCells[9] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview10);
                        columnCells[10] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview11);
                        columnCells[11] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview12);
                        columnCells[12] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview13);
                        loanTitleBlock = (NameBlock) loanTradingView.findViewById(AppResources.IdRes.fa_textview1);
                        titleView = titleText = loanTitleBlock;
                        loanValueArray[1] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview2);
                        loanValueArray[2] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview3);
                        loanValueArray[3] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview4);
                        loanValueArray[4] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview5);
                        loanValueArray[5] = (FontFitTextView) loanTradingView.findViewById(AppResources.IdRes.fa_textview6);
                        boardButton = (MainButton) loanTradingView.findViewById(AppResources.IdRes.setLoanDate);
                        boardButton.setOnClickListener(dateSettingListener);
                        boardSpinner = (FakeSpinnerButton) loanTradingView.findViewById(AppResources.IdRes.button01);
                        loanUnitText = (TextView) loanTradingView.findViewById(AppResources.IdRes.unit_text);
                        functionImage = (ImageView) loanTradingView.findViewById(AppResources.IdRes.swipe_sign);
                        // Futures and other markets fill the loan layout through different
                        // routines.
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            layoutBrokerSection();
                        } else {
                            layoutColumns();
                        }
                        return loanTradingView;
                    case 1:
                        if (loanDateView == null) {
                            if (Quadetec.isTrendProduct()) {
                                getLayoutParams().width = LayoutParams.MATCH_PARENT;
                                getLayoutParams().height = LayoutParams.MATCH_PARENT;
                                loanDateView = inflater.inflate(AppResources.LayoutRes.fundamental_2_6_2_trendpower, this, false);
                            } else {
                                loanDateView = inflater.inflate(AppResources.LayoutRes.fundamental_2_6_2, null);
                            }
                        }
                        // Entering the date-setting sub tab always turns date-range mode on.
                        dateRangeEnabled = true;
                        dateRangeRadio = (RadioButton) loanDateView.findViewById(AppResources.IdRes.radio01);
                        dayCountRadio = (RadioButton) loanDateView.findViewById(AppResources.IdRes.radio02);
                        startDateButton = (MainButton) loanDateView.findViewById(AppResources.IdRes.start_date);
                        endDateButton = (MainButton) loanDateView.findViewById(AppResources.IdRes.end_date);
                        countText = (TextView) loanDateView.findViewById(AppResources.IdRes.dayText);
                        durationText = (TextView) loanDateView.findViewById(AppResources.IdRes.durationDate);
                        calendarText = (TextView) loanDateView.findViewById(AppResources.IdRes.calText);
                        calendarView = (CalendarView) loanDateView.findViewById(AppResources.IdRes.calendarView1);
                        exitButton = (MainButton) loanDateView.findViewById(AppResources.IdRes.exitBtn);
                        increaseButton = (SecondFloorButton) loanDateView.findViewById(AppResources.IdRes.increaseBtn);
                        secondFloorButton = (SecondFloorButton) loanDateView.findViewById(AppResources.IdRes.decreaseBtn);
                        if (Quadetec.isTrendProduct()) {
                            // In the trend product the day count is padded to two digits, so 5
                            // shows as "05". The day selector and the duration line are hidden
                            // there.
                            countText.setText(String.format("%02d", dayCount));
                            loanDateView.findViewById(AppResources.IdRes.select_days).setVisibility(GONE);
                            durationText.setVisibility(GONE);
                        } else {
                            countText.setText(String.valueOf(dayCount));
                        }
                        // The duration line shows the first and last dates of the last dayCount
                        // rows. Futures always use futureRows. Otherwise showSecond picks
                        // accountRows, else summaryRows. Only non-empty lists are shown.
                        if (showSecond) {
                            if (stockInfo.getMarket() == SystemUtils.SecurityType.Future && futureRows.size() > 0) {
                                // futureRows and summaryRows are read as index dayCount - 1 before
                                // " ~ " and index 0 after it. With dayCount 10 that is rows 9 and
                                // 0, so these calls need at least dayCount rows.
                                durationText.setText(PriceFormatter.formatCompactDate(futureRows.get(dayCount - 1).date) + " ~ " + PriceFormatter.formatCompactDate(futureRows.get(0).date));
                            } else if (accountRows.size() > 0) {
                                // accountRows are read from the other end: index size - dayCount
                                // before " ~ " and the last index after it. With 30 rows and
                                // dayCount 10 that is rows 20 and 29. This needs size >= dayCount.
                                durationText.setText(PriceFormatter.formatCompactDate(accountRows.get(accountRows.size() - 1 - dayCount + 1).getDate()) + " ~ " + PriceFormatter.formatCompactDate(accountRows.get(accountRows.size() - 1).getDate()));
                            }
                        } else if (stockInfo.getMarket() == SystemUtils.SecurityType.Future && futureRows.size() > 0) {
                            durationText.setText(PriceFormatter.formatCompactDate(futureRows.get(dayCount - 1).date) + " ~ " + PriceFormatter.formatCompactDate(futureRows.get(0).date));
                        } else if (summaryRows.size() > 0) {
                            durationText.setText(PriceFormatter.formatCompactDate(summaryRows.get(dayCount - 1).date) + " ~ " + PriceFormatter.formatCompactDate(summaryRows.get(0).date));
                        }
                        // Month values are zero-based (displayed as month + 1). A start date with
                        // zero fields shows a dashed placeholder and a day count of 0.
                        if (startMonth == 0 && startMonth == 0 && startDay == 0) {
                            startDateButton.setText("----/--/--");
                            if (Quadetec.isTrendProduct()) {
                                countText.setText(String.format("%02d", 0));
                            } else {
                                countText.setText("0");
                            }
                        } else if (startMonth + 1 < 10 && startDay >= 10) {
                            // The four branches add a leading 0 to a month or day below 10. For
                            // example, startMonth 2 and startDay 5 print as <year>/03/05, and
                            // startMonth 10 and startDay 12 print as <year>/11/12.
                            startDateButton.setText(startYear + "/0" + (startMonth + 1) + "/" + startDay);
                        } else if (startDay < 10 && startMonth + 1 >= 10) {
                            startDateButton.setText(startYear + "/" + (startMonth + 1) + "/0" + startDay);
                        } else if (startMonth + 1 < 10 && startDay < 10) {
                            startDateButton.setText(startYear + "/0" + (startMonth + 1) + "/0" + startDay);
                        } else {
                            startDateButton.setText(startYear + "/" + (startMonth + 1) + "/" + startDay);
                        }
                        // All three end fields at zero mean no end date has been chosen. The
                        // placeholder and a count of 0 are shown, overriding any count set above.
                        if (endYear == 0 && endMonth == 0 && endDay == 0) {
                            endDateButton.setText("----/--/--");
                            if (Quadetec.isTrendProduct()) {
                                countText.setText(String.format("%02d", 0));
                            } else {
                                countText.setText("0");
                            }
                        } else if ((endMonth + 1) < 10 && endDay >= 10) {
                            endDateButton.setText(endYear + "/0" + (endMonth + 1) + "/" + endDay);
                        } else if ((endMonth + 1) >= 10 && endDay < 10) {
                            endDateButton.setText(endYear + "/" + (endMonth + 1) + "/0" + endDay);
                        } else if ((endMonth + 1) < 10 && endDay < 10) {
                            endDateButton.setText(endYear + "/0" + (endMonth + 1) + "/0" + endDay);
                        } else {
                            endDateButton.setText(endYear + "/" + (endMonth + 1) + "/" + endDay);
                        }
                        // hasDateFilter picks between the date-range radio and the day-count
                        // radio. The two are always set to opposite states.
                        dateRangeRadio.setChecked(hasDateFilter);
                        dayCountRadio.setChecked(!hasDateFilter);
                        if (Quadetec.isTrendProduct()) {
                            // If the color state list cannot be loaded, the exception is swallowed
                            // and both date buttons keep their current text color.
                            try {
                                ColorStateList tints = ContextCompat.getColorStateList(getContext(), AppResources.ColorRes.bargin_button_textcolor);
                                startDateButton.setTextColor(tints);
                                endDateButton.setTextColor(tints);
                            } catch (Exception ignored) {

                            }
                            // In range mode showFirst marks which of the start and end buttons is
                            // selected. The step buttons are styled as calendar buttons with white
                            // text in range mode and as light-blue buttons with black text in
                            // day-count mode.
                            if (hasDateFilter) {
                                startDateButton.setSelected(showFirst);
                                endDateButton.setSelected(!showFirst);
                                increaseButton.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                secondFloorButton.setBackgroundResource(AppResources.DrawableRes.calendar_choice_button);
                                increaseButton.setTextColor(Color.WHITE);
                                secondFloorButton.setTextColor(Color.WHITE);
                            } else {
                                increaseButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                secondFloorButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                                increaseButton.setTextColor(Color.BLACK);
                                secondFloorButton.setTextColor(Color.BLACK);
                            }
                        }
                        return loanDateView;
                    case 2:
                        return loanBlankView;
                }
            case 6:
                currentTab = BrokerTab.Broker_Buy_Sell;
                tabAdapter.type = currentTab;
                if (brokerBuySellView == null) {
                    if (Quadetec.isTrendProduct()) {
                        brokerBuySellView = inflater.inflate(AppResources.LayoutRes.fundamental_2_7_1_trendpower, null);
                    } else {
                        brokerBuySellView = inflater.inflate(AppResources.LayoutRes.fundamental_2_7_1, null);
                    }
                }
                headScroll = (ListViewHeadScroll) brokerBuySellView.findViewById(AppResources.IdRes.listHead);
                brokerListView = (ListView) brokerBuySellView.findViewById(AppResources.IdRes.FA_ListView);
                headScroll.setListView(brokerListView);
                // Rows open a detail only outside the trend product. There the list gets no item
                // click listener.
                if (!Quadetec.isTrendProduct()) {
                    headScroll.getListView().setOnItemClickListener(brokerClickListener);
                }
                brokerListTitle = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview01);
                brokerListTitleNetBuy = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview02);
                brokerListTitleNetSell = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview03);
                brokerListTitleNetAll = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview04);
                brokerListTitleAbsBuy = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview05);
                brokerListTitleAbsSell = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview06);
                if (Quadetec.isTrendProduct()) {
                    branchSwipeSign = (ImageView) brokerBuySellView.findViewById(AppResources.IdRes.swipe_sign);
                    branchSwipeSign.setVisibility(VISIBLE);
                    // The swipe hint is one third of the header height and pinned to the
                    // bottom-right corner, e.g. a header of 90 px gives a 30 px hint.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, headerHeight / 3);
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    branchSwipeSign.setLayoutParams(lp);
                    branchSwipeSign.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                return brokerBuySellView;
            case 7:
                currentTab = BrokerTab.Broker_INOUT;
                tabAdapter.type = currentTab;
                if (brokerInOutView == null) {
                    brokerInOutView = inflater.inflate(AppResources.LayoutRes.fundamental_2_8, null);
                }
                brokerGrid = (GridView) brokerInOutView.findViewById(AppResources.IdRes.FA_GridView);
                return brokerInOutView;
            case 8:
                currentTab = BrokerTab.BrokerBranch_INOUT;
                tabAdapter.type = currentTab;
                switch (subIndex) {
                    case 0:
                        // branchMode records which branch sub tab is showing: 1 for stock, 2 for
                        // days, 3 for deal. TabFragment's tab indexes are updated to match.
                        branchMode = 1;
                        TabFragment.mainTab = 3;
                        TabFragment.subTab = 3;
                        if (branchStockView == null) branchStockView = inflater.inflate(AppResources.LayoutRes.fundamental_branch_stock, null);
                        branchListHead = (ListViewHeadScroll) branchStockView.findViewById(AppResources.IdRes.listHead);
                        // The list is bound to the header only once. On later calls
                        // branchStockListView keeps the value from the earlier call, and the
                        // scroll sync below uses that field.
                        if (branchListHead.getListView() == null) {
                            branchStockListView = (ListView) branchStockView.findViewById(AppResources.IdRes.FA_ListView);
                            branchListHead.setListView(branchStockListView);
                        }
                        branchSortView = branchStockView.findViewById(AppResources.IdRes.BranchSort01);
                        dateRangeButton = (MainButton) branchStockView.findViewById(AppResources.IdRes.Branch_Button01);
                        branchButton = branchStockView.findViewById(AppResources.IdRes.fa_textview01);
                        branchStockText1 = (FontFitTextView) branchStockView.findViewById(AppResources.IdRes.fa_textview03);
                        branchStockText2 = (FontFitTextView) branchStockView.findViewById(AppResources.IdRes.fa_textview04);
                        branchStockText3 = (FontFitTextView) branchStockView.findViewById(AppResources.IdRes.fa_textview05);
                        branchStockText4 = (FontFitTextView) branchStockView.findViewById(AppResources.IdRes.fa_textview06);
                        branchStockText5 = (FontFitTextView) branchStockView.findViewById(AppResources.IdRes.fa_textview07);
                        // The sort caption is taken from main_merge_fundamental_branch at index
                        // branchOption, which must be within that array.
                        branchSortView.setOnClickListener(sortClickListener);
                        Log.i("debug", "mainPlus_sort : " + branchOption);
                        ((FakeSpinnerButton) branchSortView).setText(getResources().getStringArray(AppResources.ArrayRes.main_merge_fundamental_branch)[branchOption]);
                        dateRangeButton.setOnClickListener(branchButtonListener);
                        // A single-day range shows one date in YYYY_MM_DD2 format. A longer range
                        // shows start and end separated by " - " in YYYY_MM_DD format. The trend
                        // product uses Y_M_D for both.
                        if (startDate == endDate) {
                            dateRangeButton.setText(PriceFormatter.formatDate(startDate, Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D : PriceFormatter.DateFormat.YYYY_MM_DD2));
                        } else {
                            dateRangeButton.setText(PriceFormatter.formatDate(startDate, Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D : PriceFormatter.DateFormat.YYYY_MM_DD) + " - " + PriceFormatter.formatDate(endDate, Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D : PriceFormatter.DateFormat.YYYY_MM_DD));
                        }
                        branchSwipeSign = (ImageView) branchStockView.findViewById(AppResources.IdRes.swipe_sign);
                        branchSwipeSign.setVisibility(VISIBLE);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, headerHeight / 3);
                        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        branchSwipeSign.setLayoutParams(lp);
                        branchSwipeSign.setScaleType(ImageView.ScaleType.FIT_XY);
                        ListViewScroll scrollView = (ListViewScroll) branchStockView.findViewById(AppResources.IdRes.linear_item_scroll);
                        branchListHead.setListViewScroll(scrollView);
                        scrollView.setListViewHeadScroll(branchListHead);
                        branchNameList = (ListView) branchStockView.findViewById(AppResources.IdRes.listview_branchName);
                        branchNameList.setAdapter(new BranchNameAdapter(context));
                        ListScrollSync sync = new ListScrollSync();
                        sync.setTopList(branchStockListView);
                        sync.setBottomList(branchNameList);
                        branchStockListView.setOnScrollListener(sync);
                        branchNameList.setOnScrollListener(sync);
                        // Marks the stock sub tab as built. The days and deal sub tabs read the
                        // stored sort order into tradeSide only while this is still false.
                        branchInitialized = true;
                        updateHeaderLabels();
                        return branchStockView;
                    case 1:
                        branchMode = 2;
                        if (branchDaysView == null) branchDaysView = inflater.inflate(AppResources.LayoutRes.fundamental_branch_days, null);
                        TabFragment.mainTab = 3;
                        TabFragment.subTab = 4;
                        branchDaysHeadScroll = (ListViewHeadScroll) branchDaysView.findViewById(AppResources.IdRes.listHead);
                        branchDaysListView = (ListView) branchDaysView.findViewById(AppResources.IdRes.FA_ListView);
                        branchDaysHeadScroll.setListView(branchDaysListView);
                        TextView dateText = (TextView) branchDaysView.findViewById(AppResources.IdRes.Branch_Days_HeaderView02);
                        branchDaysText1 = (FontFitTextView) branchDaysView.findViewById(AppResources.IdRes.fa_textview01);
                        branchDaysText1.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
                        branchDaysText2 = (FontFitTextView) branchDaysView.findViewById(AppResources.IdRes.fa_textview02);
                        branchDaysText3 = (FontFitTextView) branchDaysView.findViewById(AppResources.IdRes.fa_textview03);
                        branchDaysText4 = (FontFitTextView) branchDaysView.findViewById(AppResources.IdRes.fa_textview04);
                        branchDaysText5 = (FontFitTextView) branchDaysView.findViewById(AppResources.IdRes.fa_textview05);
                        branchDaysText6 = (FontFitTextView) branchDaysView.findViewById(AppResources.IdRes.fa_textview06);
                        branchDaysText7 = (FontFitTextView) branchDaysView.findViewById(AppResources.IdRes.fa_textview07);
                        if (selectedBranchEntry != null) {
                            // Before the branch list is loaded, daily data is requested by period.
                            // After it is loaded, the request uses an explicit date range with a
                            // period argument of 0.
                            if (!branchListLoaded) {
                                BrokerData.updateBrokerBranchDaily(BrokerBranchCache.getBranch(selectedBranchEntry.getSymbol()), brokerInfo, periodUnit.getDays());
                            } else {
                                int start = startDate;
                                int end = endDate;
                                // A period value of 0 means the static startDate/endDate. Any
                                // other period takes its bounds from BrokerBranchTrade instead.
                                if (periodUnit.getDays() != 0) {
                                    start = BrokerData.BrokerBranchTrade.getStartDate();
                                    end = BrokerData.BrokerBranchTrade.getEndDate();
                                }
                                BrokerData.updateBrokerBranchDailyRange(BrokerBranchCache.getBranch(selectedBranchEntry.getSymbol()), brokerInfo, 0, start, end);
                            }
                        }
                        // currentBrokerKey and brokerIndex set here are also used by the deal sub
                        // tab.
                        currentBrokerKey = BrokerData.getCurrentBranch().getBranchCode();
                        // An unknown branch returns the days view without filling the caption or
                        // header labels.
                        if (BrokerBranchCache.getBranch(currentBrokerKey) == null) {
                            return branchDaysView;
                        }
                        brokerIndex = BrokerBranchCache.getBranch(currentBrokerKey).getRank();
                        // The caption shows broker name plus branch name. When the key is just the
                        // broker rank, or the branch name equals the broker name, only the broker
                        // name is shown.
                        if (!currentBrokerKey.equals(String.valueOf(brokerIndex)) && !BrokerBranchCache.getBranch(currentBrokerKey).getBranchName().equals(BrokerCache.getBroker(brokerIndex).getName())) {
                            dateText.setText(BrokerCache.getBroker(brokerIndex).getName() + BrokerBranchCache.getBranch(currentBrokerKey).getBranchName());
                        } else {
                            dateText.setText(BrokerCache.getBroker(brokerIndex).getName());
                        }
                        branchSwipeSign = (ImageView) branchDaysView.findViewById(AppResources.IdRes.swipe_sign);
                        branchSwipeSign.setVisibility(VISIBLE);
                        FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, headerHeight / 3);
                        flp2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        branchSwipeSign.setLayoutParams(flp2);
                        branchSwipeSign.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (!branchInitialized) {
                            tradeSide = BrokerData.BrokerBranchSort.getSortOrder();
                        }
                        updateHeaderLabels();
                        return branchDaysView;
                    case 2:
                        branchMode = 3;
                        TabFragment.mainTab = 3;
                        TabFragment.subTab = 7;
                        if (branchDealView == null) branchDealView = inflater.inflate(AppResources.LayoutRes.fundamental_branch_deal, null);
                        branchDealHeadScroll = (ListViewHeadScroll) branchDealView.findViewById(AppResources.IdRes.listHead);
                        branchDealListView = (ListView) branchDealView.findViewById(AppResources.IdRes.FA_ListView);
                        branchDealHeadScroll.setListView(branchDealListView);
                        branchDealText1 = (FontFitTextView) branchDealView.findViewById(AppResources.IdRes.fa_textview01);
                        branchDealText1.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
                        branchDealText2 = (FontFitTextView) branchDealView.findViewById(AppResources.IdRes.fa_textview02);
                        branchDealText3 = (FontFitTextView) branchDealView.findViewById(AppResources.IdRes.fa_textview03);
                        branchDealText4 = (FontFitTextView) branchDealView.findViewById(AppResources.IdRes.fa_textview04);
                        branchDealText5 = (FontFitTextView) branchDealView.findViewById(AppResources.IdRes.fa_textview05);
                        FontFitTextView dealCaption = (FontFitTextView) branchDealView.findViewById(AppResources.IdRes.Branch_Deal_HeaderView02);
                        // Relies on currentBrokerKey and brokerIndex from the days sub tab. The
                        // branch must be in BrokerBranchCache, because getBranch is not
                        // null-checked here. In the single-name case this caption shows the branch
                        // name, where the days caption shows the broker name.
                        if (!currentBrokerKey.equals(String.valueOf(brokerIndex)) && !BrokerCache.getBroker(brokerIndex).getName().equals(BrokerBranchCache.getBranch(currentBrokerKey).getBranchName())) {
                            dealCaption.setText(BrokerCache.getBroker(brokerIndex).getName() + BrokerBranchCache.getBranch(currentBrokerKey).getBranchName());
                        } else {
                            dealCaption.setText(BrokerBranchCache.getBranch(currentBrokerKey).getBranchName());
                        }
                        branchSwipeSign = (ImageView) branchDealView.findViewById(AppResources.IdRes.swipe_sign);
                        branchSwipeSign.setVisibility(VISIBLE);
                        FrameLayout.LayoutParams flp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, headerHeight / 3);
                        flp3.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        branchSwipeSign.setLayoutParams(flp3);
                        branchSwipeSign.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (!branchInitialized) {
                            tradeSide = BrokerData.BrokerBranchSort.getSortOrder();
                        }
                        updateHeaderLabels();
                        return branchDealView;
                    case 3:
                        if (dayPickerView == null) dayPickerView = inflater.inflate(AppResources.LayoutRes.fundamental_day_selection, null);
                        dayOptionButton1 = (MainButton) dayPickerView.findViewById(AppResources.IdRes.button01);
                        dayOptionButton2 = (MainButton) dayPickerView.findViewById(AppResources.IdRes.button02);
                        dayOptionButton3 = (MainButton) dayPickerView.findViewById(AppResources.IdRes.button03);
                        dayOptionButton4 = (MainButton) dayPickerView.findViewById(AppResources.IdRes.button04);
                        dayOkButton = (MainButton) dayPickerView.findViewById(AppResources.IdRes.ok_btn);
                        dayCountText = (TextView) dayPickerView.findViewById(AppResources.IdRes.textView03);
                        // Shows the current period value on the picker. Each option button and OK
                        // have their own listener.
                        dayCountText.setText(String.valueOf(periodUnit.getDays()));
                        dayOptionButton1.setOnClickListener(dayOption1Listener);
                        dayOptionButton2.setOnClickListener(dayOption2Listener);
                        dayOptionButton3.setOnClickListener(dayOption3Listener);
                        dayOptionButton4.setOnClickListener(dayOption4Listener);
                        dayOkButton.setOnClickListener(dayOkListener);
                        return dayPickerView;
                }
            case 9:
                currentTab = BrokerTab.Main_Analysis;
                switch (subIndex) {
                    case 0:
                        if (analysisView1 == null) analysisView1 = inflater.inflate(AppResources.LayoutRes.fundamental_2_10_1, null);
                        analysisBar1 = (MainAnalysisBar) analysisView1.findViewById(AppResources.IdRes.analysisBar1);
                        // Each analysis bar gets a fixed type. The three analysis sub tabs cover
                        // types 0 to 8 in order, three per page.
                        analysisBar1.setType(0);
                        analysisBar2 = (MainAnalysisBar) analysisView1.findViewById(AppResources.IdRes.analysisBar2);
                        analysisBar2.setType(1);
                        analysisBar3 = (MainAnalysisBar) analysisView1.findViewById(AppResources.IdRes.analysisBar3);
                        analysisBar3.setType(2);
                        return analysisView1;
                    case 1:
                        if (analysisView2 == null) analysisView2 = inflater.inflate(AppResources.LayoutRes.fundamental_2_10_2, null);
                        analysisBar4 = (MainAnalysisBar) analysisView2.findViewById(AppResources.IdRes.analysisBar1);
                        analysisBar4.setType(3);
                        analysisBar5 = (MainAnalysisBar) analysisView2.findViewById(AppResources.IdRes.analysisBar2);
                        analysisBar5.setType(4);
                        analysisBar6 = (MainAnalysisBar) analysisView2.findViewById(AppResources.IdRes.analysisBar3);
                        analysisBar6.setType(5);
                        return analysisView2;
                    case 2:
                        if (analysisView3 == null) analysisView3 = inflater.inflate(AppResources.LayoutRes.fundamental_2_10_3, null);
                        analysisBar7 = (MainAnalysisBar) analysisView3.findViewById(AppResources.IdRes.analysisBar1);
                        analysisBar7.setType(6);
                        analysisBar8 = (MainAnalysisBar) analysisView3.findViewById(AppResources.IdRes.analysisBar2);
                        analysisBar8.setType(7);
                        analysisBar9 = (MainAnalysisBar) analysisView3.findViewById(AppResources.IdRes.analysisBar3);
                        analysisBar9.setType(8);
                        analysisButton = (MainButton) analysisView3.findViewById(AppResources.IdRes.analysisBtn);
                        ViewUtils.setBackground(analysisButton, getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
                        analysisButton.setPadding(0, 2, 0, 0);
                        analysisButton.setOnClickListener(analysisListener);
                        Object[] array = PreferenceStore.getInstance(context).getItems().toArray();
                        sortNames = new String[5];
                        // stored entries look like "<index>:<name>", collect them in index order
                        int count = 1;
                        // Entries for every index 1 through 5 must be present. count only advances
                        // when an entry with the prefix "<count>:" is found, and the search
                        // restarts from the first item each time. For example, "3:abc" stores
                        // "abc" in sortNames[2].
                        while (count <= 5) {
                            for (int b = 0; b < array.length; ++b) {
                                if (array[b].toString().startsWith(count + ":")) {
                                    sortNames[count - 1] = array[b].toString().split(count + ":")[1];
                                    ++count;
                                    break;
                                }
                            }
                        }
                        // currentYear is used as an index here and must be between 0 and 4.
                        analysisButton.setText(sortNames[currentYear]);
                        return analysisView3;
                }
            case 10:
                currentTab = BrokerTab.Main_Price;
                if (branchPriceView == null) branchPriceView = inflater.inflate(AppResources.LayoutRes.fundamental_branch_price, null);
                priceSortButton = (MainButton) branchPriceView.findViewById(AppResources.IdRes.button_sort);
                priceSortButton.setOnClickListener(sortClickListener);
                int showAmount = 0;
                // Only branchOption values whose remainder by 4 matches the BUY or SELL ordinal
                // show an amount. Every other option shows "0".
                if (branchOption % 4 == FinancialStatements.TradeSide.BUY.ordinal()) {
                    showAmount = buyAmount;
                } else if (branchOption % 4 == FinancialStatements.TradeSide.SELL.ordinal()) {
                    showAmount = sellAmount;
                }
                String amountText;
                // Amounts are kept in hundredths. 12345 prints as "123.45". Once the whole part
                // exceeds 99999 the fraction is dropped: 12345678 prints as "123456".
                if (showAmount == 0) {
                    amountText = "0";
                } else if (showAmount / 100 > 99999) {
                    amountText = String.valueOf(showAmount / 100);
                } else {
                    amountText = String.valueOf(((double) showAmount) / 100.0);
                }
                // Uses the same caption array as the branch sort button, so branchOption must be a
                // valid index into it here too.
                priceSortButton.setText(getResources().getStringArray(AppResources.ArrayRes.main_merge_fundamental_branch)[branchOption] + " " + amountText);
                priceBranchButton = (MainButton) branchPriceView.findViewById(AppResources.IdRes.Branch_Button01);
                priceListView = (ListView) branchPriceView.findViewById(AppResources.IdRes.FA_ListView);
                listSecond = priceListView;
                periodButton = buttonH = priceBranchButton;
                priceBranchButton.setOnClickListener(priceBranchListener);
                return branchPriceView;
        }
        return null;
    }

    TextView titleView;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Appends four placeholder rows and resets the tab. dateRatioItems must already exist and be
     * empty; a second call would leave eight rows.
     */
    private void initTabItems() {
        currentTab = BrokerTab.Corp_and_Board_Ration;
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_04), "----"));
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_05), "----"));
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_06), "----"));
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_07), "----"));
    }


    /**
     * Replaces rows in place without changing the size. It needs the four rows from initTabItems,
     * otherwise set throws IndexOutOfBoundsException.
     */
    public void refreshTabItems() {
        dateRatioItems.set(0, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_04), "----"));
        dateRatioItems.set(1, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_05), "----"));
        dateRatioItems.set(2, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_06), "----"));
        dateRatioItems.set(3, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_07), "----"));
    }


    /**
     * Switches on currentTab, not on the tab argument, which is only passed through. Tabs not
     * listed do nothing.
     */
    public void applyTabLayout(int tab) {
        switch (currentTab) {
            case Broker_Buy_Sell:
                showContent(tab, 0);
            case Broker_INOUT:
                showContent(tab, 0);
                break;
            case Three_Corps:
                showContent(tab, 0);
                break;
            case Loan_Trading:
                showContent(tab, 0);
                break;
            case Today_Store:
                // stockInfo must be set before this tab is laid out. Futures use the second
                // content variant.
                if (stockInfo.getMarket() != SystemUtils.SecurityType.Future) {
                    showContent(tab, 0);
                } else {
                    showContent(tab, 1);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Updates the headers in two passes: first the side-dependent sort and rate labels, then the
     * fixed labels and widths. Both passes touch only the views of the current branchMode.
     */
    public void updateHeaderLabels() {
        switch (tradeSide) {
            case BUY:
                // In mode 1 the side label goes on the sort spinner, not on a text column.
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.buy_over);
                    branchStockText3.setText(AppResources.StringRes.buyRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.buy_over);
                    branchDaysText5.setText(AppResources.StringRes.buyRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.buy_over);
                    branchDealText5.setText(AppResources.StringRes.buyRate);
                }
                break;

            case SELL:
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.sell_over);
                    branchStockText3.setText(AppResources.StringRes.sellRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.sell_over);
                    branchDaysText5.setText(AppResources.StringRes.sellRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.sell_over);
                    branchDealText5.setText(AppResources.StringRes.sellRate);
                }
                break;
            case TOTALBUYSELL:
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.totalBuySell);
                    branchStockText3.setText(AppResources.StringRes.totalRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.totalBuySell);
                    branchDaysText5.setText(AppResources.StringRes.totalRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.totalBuySell);
                    branchDealText5.setText(AppResources.StringRes.totalRate);
                }
                break;
            case DIFFBUYSELL:
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.diffBuySell);
                    branchStockText3.setText(AppResources.StringRes.diffRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.diffBuySell);
                    branchDaysText5.setText(AppResources.StringRes.diffRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.diffBuySell);
                    branchDealText5.setText(AppResources.StringRes.diffRate);
                }
                break;
            default:
                break;
        }

        // branchButton and branchSortView are cast to FakeSpinnerButton, so in this mode they must
        // be that type.
        if (branchMode == 1) {
            ((FakeSpinnerButton) branchButton)
                    .setText(AppResources.StringRes.branchCompany);
            ((FakeSpinnerButton) branchButton).setGravity(Gravity.CENTER);
            branchStockText1.setText(AppResources.StringRes.fa_2_78_03);
            branchStockText2.setText(AppResources.StringRes.fa_2_78_04);
            branchStockText4.setText(AppResources.StringRes.buy_price);
            branchStockText5.setText(AppResources.StringRes.sell_price);

            // context must be an Activity or this cast throws. Half receives the full display
            // width, not half of it.
            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            // The pixel size is rounded before multiplying. With a 20px text size, sideW is 120
            // and firstW is 80. At 1080px, otherW is (1080 - 120 - 80) / 2 = 440, so the five text
            // columns plus the two side views total 2400px, wider than the display.
            int sideW = getResources().getDimensionPixelSize(
                    AppResources.DimenRes.q98_text_size) * 6;
            int firstW = getResources().getDimensionPixelSize(
                    AppResources.DimenRes.q98_text_size) * 4;
            int otherW = (Half - sideW - firstW) / 2;
            // Each new LayoutParams
            // replaces the old one, so margins must be set after this, on the object
            // getLayoutParams now returns.
            branchSortView.setLayoutParams(new LinearLayout.LayoutParams(
                    firstW, LayoutParams.MATCH_PARENT));
            branchSortView
                    .setBackgroundResource(AppResources.DrawableRes.spinner_blue);
            branchListHead.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            branchButton.setLayoutParams(new LinearLayout.LayoutParams(sideW, LayoutParams.MATCH_PARENT));
            branchStockText1.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchStockText2.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchStockText3.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchStockText4.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchStockText5.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) branchStockText1.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText2.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText3.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText4.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText5.getLayoutParams())
                    .setMargins(2, 0, 0, 2);

        } else if (branchMode == 2) {
            branchDaysText1.setText(AppResources.StringRes.fa_2_78_01);
            branchDaysText3.setText(AppResources.StringRes.fa_2_78_03);
            branchDaysText4.setText(AppResources.StringRes.fa_2_78_04);
            branchDaysText6.setText(AppResources.StringRes.buy_price);
            branchDaysText7.setText(AppResources.StringRes.sell_price);

            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            // Unlike mode 1, the float size is multiplied before truncation. 13.5px * 5 gives 67,
            // where a rounded pixel size would give 70.
            int firstW = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 5);
            // With firstW 100 at 1080px, otherW is 326, so the seven-column row is 100 + 6 * 326 =
            // 2056px.
            int otherW = (Half - firstW) / 3;

            branchDaysHeadScroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            branchDaysText1.setLayoutParams(new LinearLayout.LayoutParams(firstW, LayoutParams.MATCH_PARENT));
            branchDaysText2.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDaysText3.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDaysText4.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDaysText5.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDaysText6.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDaysText7.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) branchDaysText1.getLayoutParams())
                    .setMargins(0, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText2.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText3.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText4.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText5.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText6.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText7.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
        } else if (branchMode == 3) {
            // Columns 2 and 5 are not set here; the trade-side switch above already labelled them.
            branchDealText1.setText(AppResources.StringRes.deal_price);
            branchDealText3.setText(AppResources.StringRes.fa_2_78_03);
            branchDealText4.setText(AppResources.StringRes.fa_2_78_04);

            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            int firstW = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 5);
            // Four columns share otherW in this mode, e.g. (1080 - 100) / 3 = 326 each.
            int otherW = (Half - firstW) / 3;

            branchDealHeadScroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            branchDealText1.setLayoutParams(new LinearLayout.LayoutParams(firstW, LayoutParams.MATCH_PARENT));
            branchDealText2.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDealText3.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDealText4.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            branchDealText5.setLayoutParams(new LinearLayout.LayoutParams(otherW, LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) branchDealText1.getLayoutParams())
                    .setMargins(0, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText2.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText3.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText4.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText5.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
        }
    }

    private void layoutColumns() {
        int sideW;
        if (isCurrentPeriod) {
            // 日報
            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            // getDimension returns a float, so the fraction survives until the cast. With a 20px
            // text size, sideW is 60, and at 1080px width sw is (1080 - 60) / 3 = 340 for each of
            // the eight columns.
            sideW = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 3);
            int sw = (Half - sideW) / 3;
            // Outside the trend product, the side block is the loan name header at the fixed
            // header height.
            if (!Quadetec.isTrendProduct()) {
                loanNameBlock
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                sideW, headerHeight));
                loanNameBlock.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_01));
            }
            columnCells[1].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[2].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[3].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[4].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[5].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[6].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[7].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[8].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            int n;
            // Every column is made visible first and then selectively hidden. Swapping the order
            // would make the show loop undo the GONE settings below.
            for (n = 1; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.VISIBLE);
            }

            // the two market indices show fewer columns and their own title
            if ((stockInfo.getName().equals("加權指數"))
                    || (stockInfo.getName().equals("櫃檯指數"))) {
                columnCells[3].setVisibility(View.GONE);
                columnCells[6].setVisibility(View.GONE);
                columnCells[7].setVisibility(View.GONE);
                columnCells[8].setVisibility(View.GONE);
                titleView.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_39)
                        + "  "
                        + getResources().getString(
                                AppResources.StringRes.fa_2_6_40));
            } else {
                titleView.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_18));
            }

            // This layout only uses indices 1 to 8, so anything from 9 up is hidden.
            for (n = 9; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.GONE);
            }

            columnCells[1].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_02));
            columnCells[2].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_03));
            columnCells[3].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_04));
            columnCells[4].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_05));
            columnCells[5].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_06));
            columnCells[6].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_07));
            columnCells[7].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_08));
            columnCells[8].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_09));
        } else {

            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();

            // Half holds the full display width here, and sideW takes a third of it. At 1080px,
            // sideW is 360 and sw is (1080 - 360) / 2 = 360.
            sideW = ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getWidth() / 3;
            int sw = (Half - sideW) / 2;

            if (!Quadetec.isTrendProduct()) {

                loanNameBlock
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                sideW,
                                headerHeight));
                loanNameBlock.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_01));
            }
            columnCells[1].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[2].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[3].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[4].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));
            columnCells[5].setLayoutParams(new LinearLayout.LayoutParams(sw, LayoutParams.MATCH_PARENT));

            for (int n = 1; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.VISIBLE);
            }
            // Only columns 1 to 5 stay visible here, regardless of what the current-period layout
            // showed before.
            for (int n = 6; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.GONE);
            }
            // Index, market-index and future quotes also hide column 5, leaving four columns.
            if ((stockInfo.getMarket() == SystemUtils.SecurityType.Index)
                    || (stockInfo.getMarket() == SystemUtils.SecurityType.MarketIndex)
                    || (stockInfo.getMarket() == SystemUtils.SecurityType.Future)) {
                columnCells[5].setVisibility(View.GONE);
            }
            titleView.setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_18));

            columnCells[1].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_03));
            columnCells[2].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_10));
            columnCells[3].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_06));
            columnCells[4].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_10));
            columnCells[5].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_08));
        }

        // sideW comes from whichever period branch ran above. In this branch the static
        // boardSpinner takes the side slot instead of loanNameBlock. The margin casts below cover
        // columns 1 to 8 even after the past-period branch. Columns 6 to 8 get no new params
        // there, so their existing params must already be LinearLayout.LayoutParams.
        if (Quadetec.isTrendProduct()) {
            boardSpinner
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            sideW,
                            LinearLayout.LayoutParams.FILL_PARENT));
            boardSpinner
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
            boardSpinner
                    .setTextColor(Color.BLACK);

            boardButton
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            boardButton
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
            boardButton
                    .setTextColor(Color.BLACK);

            ((LinearLayout.LayoutParams) (columnCells[1]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[1]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[2]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[2]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[3]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[3]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[4]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[4]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[5]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[5]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LinearLayout.LayoutParams) (columnCells[6]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[6]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LinearLayout.LayoutParams) (columnCells[7]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[7]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LinearLayout.LayoutParams) (columnCells[8]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[8]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            functionImage.setVisibility(View.VISIBLE);
            // The image is a third of the header height, e.g. 90 gives 30. FIT_XY stretches the
            // wrapped width to that height. FrameLayout params only apply if the image's parent is
            // a FrameLayout.
            int imageHeight = headerHeight / 3;
            FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, imageHeight);
            imgParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            functionImage.setLayoutParams(imgParam);
            functionImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
    /**
     * 表格上方的標題
     */
    TextView titleText;
    MainButton buttonG;

    /**
     * 套用欄位長寬與標題至 corpNameBlock 與 cellViews
     */
    private void layoutIndexSection() {
        int otherColumnWidth, columnWidth, tableWidth;
        // In the current period there is a narrow label column plus data columns three
        // screen-widths apart. In other periods the label takes a third of the screen and two data
        // columns share the rest.
        if (isCurrentPeriod) {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size)
                    * 3);
            // Worked example: a 1080 px display with a 40 px text size gives a label of 120 px and
            // columns of (1080 - 120) / 3 = 320 px.
            columnWidth = (tableWidth - otherColumnWidth) / 3;

            // In the trend product the name block is not resized. Instead corpDateButton spans the full
            // width with the light-blue background and black text.
            if(!Quadetec.isTrendProduct()){
                corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
                corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            }else{
                corpDateButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                corpDateButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                corpDateButton.setTextColor(Color.BLACK);
            }
            cellViews[1].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[5].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[6].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[7].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[8].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[9].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[10].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[11].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[12].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));

            // Shows every cell first, so the hide loops below decide the final set regardless of
            // the previous layout.
            for (int i = 1; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.VISIBLE);
            }

            // For the two index names the table keeps cells 1 to 4 and uses the fa_2_5_36 unit
            // text. For any other name it keeps cells 1 to 6 and uses fa_2_5_16. The names are
            // compared exactly, so any other spelling takes the stock path.
            if(stockInfo.getName().equals("加權指數")||stockInfo.getName().equals("櫃檯指數")){
                for (int i = 5; i < cellViews.length; i++) {
                    cellViews[i].setVisibility(View.GONE);
                }
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_36));
            }else{
                for (int i = 7; i < cellViews.length; i++) {
                    cellViews[i].setVisibility(View.GONE);
                }
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_16));
            }
            //set header text
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_02));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_04));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_03));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_05));
            cellViews[5].setText(getResources().getString(AppResources.StringRes.fa_2_5_06));
            cellViews[6].setText(getResources().getString(AppResources.StringRes.fa_2_5_07));
        } else {
            // Worked example: a 1080 px display gives a label of 360 px and two columns of (1080 -
            // 360) / 2 = 360 px.
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth()
                    / 3;
            columnWidth = (tableWidth - otherColumnWidth) / 2;
            if(!Quadetec.isTrendProduct()){
                corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
                corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            }else{
                corpDateButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                corpDateButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                corpDateButton.setTextColor(Color.BLACK);
            }

            cellViews[1].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));

            // Only cells 1 to 4 remain visible in this period. Cells 5 to 12 keep whatever width
            // they were last given.
            for (int i = 5; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.GONE);
            }
            if(stockInfo.getName().equals("加權指數")||stockInfo.getName().equals("櫃檯指數")){
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_36));
            }else{
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_16));
            }

            //set header text
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_02));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_03));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_04));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_05));
        }


        // The trend styling runs after both branches because it overrides their results. It
        // restyles the cells, hides cell 6 and widens cell 5.
        if(Quadetec.isTrendProduct()){
            branchSortButton.setLayoutParams(new LayoutParams(otherColumnWidth, LayoutParams.MATCH_PARENT));
            branchSortButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
            branchSortButton.setTextColor(Color.BLACK);
            branchSortButton.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().
                    getDimensionPixelSize(AppResources.DimenRes.q98_text_size));
            branchSortButton.setGravity(Gravity.CENTER);

            ((LayoutParams)cellViews[1].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[1].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[2].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[2].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[3].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[3].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[4].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[4].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[5].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[5].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            // Cell 6 is hidden and cell 5 is widened by half to take its place. For example, 320
            // px becomes 480 px. This must stay after the visibility loops above, or they would
            // undo it.
            cellViews[6].setVisibility(View.GONE);
            cellViews[5].getLayoutParams().width = (int) (columnWidth*1.5);

            ((LayoutParams)cellViews[7].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[7].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[8].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[8].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[9].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[9].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[10].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[10].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[11].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[11].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[12].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[12].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            cornerImage.setVisibility(VISIBLE);
            // The corner image is sized with FrameLayout params, so its parent must be a
            // FrameLayout. Its height is a third of the header, for example 90 px gives 30 px, and
            // it is pinned to the bottom-right corner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, headerHeight/3);
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            cornerImage.setLayoutParams(lp);
            cornerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }


    /**
     * 套用欄位長寬與標題至 corpNameBlock 與 cellViews
     */
    private void layoutStockSection() {
        int otherColumnWidth, width, tableWidth;
        // Uses the same width rules as layoutIndexSection. In the current period, though, the name
        // block height comes from q98_listview_header_height rather than headerHeight.
        if (isCurrentPeriod) {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size)
                    * 3);
            width = (tableWidth - otherColumnWidth) / 3;
            corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth,
                    (int) getResources().getDimension(AppResources.DimenRes.q98_listview_header_height)));
            cellViews[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[5].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[6].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[7].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[8].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[9].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[10].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[11].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[12].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            // This branch only sets cells 5 to 12 to visible. Cells 1 to 4 keep their earlier
            // visibility.
            for (int i = 5; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.VISIBLE);
            }

            corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_35));
            corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_23));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_24));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_25));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_26));
            cellViews[5].setText(getResources().getString(AppResources.StringRes.fa_2_5_27));
            cellViews[6].setText(getResources().getString(AppResources.StringRes.fa_2_5_28));
            cellViews[7].setText(getResources().getString(AppResources.StringRes.fa_2_5_29));
            cellViews[8].setText(getResources().getString(AppResources.StringRes.fa_2_5_30));
            cellViews[9].setText(getResources().getString(AppResources.StringRes.fa_2_5_31));
            cellViews[10].setText(getResources().getString(AppResources.StringRes.fa_2_5_32));
            cellViews[11].setText(getResources().getString(AppResources.StringRes.fa_2_5_33));
            cellViews[12].setText(getResources().getString(AppResources.StringRes.fa_2_5_34));
        } else {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth()
                    / 3;
            width = (tableWidth - otherColumnWidth) / 2;
            // In the other period, four of the current-period headers are shown in a different
            // order. fa_2_5_05 goes in the last column.
            corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
            cellViews[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));

            // Cells 5 to 12 are hidden, so only four data columns show in this period.
            for (int i = 5; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.GONE);
            }

            corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_35));
            corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_25));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_31));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_28));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_05));
        }
    }

    /**
     * 套用欄位長寬與標題至 loanNameBlock 與 columnCells
     */
    private void layoutBrokerSection() {
        int otherColumnWidth, width, tableWidth;
        // Same width rules as the other layouts, applied to loanNameBlock and columnCells, with
        // titleText set to fa_2_6_38 in both periods.
        if (isCurrentPeriod) {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size)
                    * 3);
            width = (tableWidth - otherColumnWidth) / 3;
            loanNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
            columnCells[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[5].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[6].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[7].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[8].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[9].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[10].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[11].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[12].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));

            // This branch re-shows cells 6 to 12 and leaves the visibility of cells 1 to 5 as it
            // was.
            columnCells[6].setVisibility(View.VISIBLE);
            columnCells[7].setVisibility(View.VISIBLE);
            columnCells[8].setVisibility(View.VISIBLE);
            columnCells[9].setVisibility(View.VISIBLE);
            columnCells[10].setVisibility(View.VISIBLE);
            columnCells[11].setVisibility(View.VISIBLE);
            columnCells[12].setVisibility(View.VISIBLE);

            titleText.setText(getResources().getString(AppResources.StringRes.fa_2_6_38));
            loanNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_6_01));
            columnCells[1].setText(getResources().getString(AppResources.StringRes.fa_2_6_25));
            columnCells[2].setText(getResources().getString(AppResources.StringRes.fa_2_6_26));
            columnCells[3].setText(getResources().getString(AppResources.StringRes.fa_2_6_27));
            columnCells[4].setText(getResources().getString(AppResources.StringRes.fa_2_6_28));
            columnCells[5].setText(getResources().getString(AppResources.StringRes.fa_2_6_29));
            columnCells[6].setText(getResources().getString(AppResources.StringRes.fa_2_6_30));
            columnCells[7].setText(getResources().getString(AppResources.StringRes.fa_2_6_31));
            columnCells[8].setText(getResources().getString(AppResources.StringRes.fa_2_6_32));
            columnCells[9].setText(getResources().getString(AppResources.StringRes.fa_2_6_33));
            columnCells[10].setText(getResources().getString(AppResources.StringRes.fa_2_6_34));
            columnCells[11].setText(getResources().getString(AppResources.StringRes.fa_2_6_35));
            columnCells[12].setText(getResources().getString(AppResources.StringRes.fa_2_6_36));
        } else {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth()
                    / 3;
            width = (tableWidth - otherColumnWidth) / 2;
            loanNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
            columnCells[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));

            // Hides every cell from 5 upward, whatever the length of columnCells.
            for (int i = 5; i < columnCells.length; i++) {
                columnCells[i].setVisibility(View.GONE);
            }

            titleText.setText(getResources().getString(AppResources.StringRes.fa_2_6_38));
            loanNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_6_01));
            // The other-period headers are a subset of the current-period ones in a new order,
            // with fa_2_6_37 in the last column.
            columnCells[1].setText(getResources().getString(AppResources.StringRes.fa_2_6_27));
            columnCells[2].setText(getResources().getString(AppResources.StringRes.fa_2_6_33));
            columnCells[3].setText(getResources().getString(AppResources.StringRes.fa_2_6_30));
            columnCells[4].setText(getResources().getString(AppResources.StringRes.fa_2_6_37));
        }
    }

    /**
     * 依 getId() 由小到大排序（氣泡排序，直接修改傳入的清單）
     */
    private ArrayList<BrokerCache.Broker> sortByValue(ArrayList<BrokerCache.Broker> branches) {
        // Runs n passes over adjacent pairs, which is enough to fully sort n elements. The cost is
        // O(n²) comparisons whether or not the list is already sorted.
        for (int i = 0; i < branches.size(); i++) {
            for (int j = 1; j < branches.size(); j++) {
                // Swaps only on a strict "less than", so brokers with equal ids keep their
                // relative order. An empty or one-element list passes through unchanged.
                if (branches.get(j).getId() < branches.get(j - 1).getId()) {
                    BrokerCache.Broker tempValue = branches.get(j);
                    branches.set(j, branches.get(j - 1));
                    branches.set(j - 1, tempValue);
                }
            }
        }
        // The list passed in is sorted in place, and this returns that same object rather than a
        // new list.
        return branches;
    }
	
	
	private Period period;
	/**
	 * Bubble sort in place: n passes over n entries cost O(n^2) comparisons, and the same list
	 * object is returned.
	 */
	private ArrayList<BranchEntry> sortItems(ArrayList<BranchEntry> items) {
	     for (int i = 0; i < items.size(); i++) {
	    	   for (int j = 1; j < items.size(); j++) {
	    		   // Branch codes need at least four characters, or charAt(3) throws
	    		   // StringIndexOutOfBoundsException. Entries are ordered by the third character,
	    		   // then by the fourth.
	    		   char c = items.get(j).getBranchCode().charAt(3);
	    		   char cc = items.get((j - 1)).getBranchCode().charAt(3);
	    		   char e = items.get(j).getBranchCode().charAt(2);
	    		   char f = items.get((j - 1)).getBranchCode().charAt(2);
	    		   BranchEntry g = items.get(j);
	    		   if (e < f) {
	    			  items.set(j, items.get((j - 1)));
	    			  items.set((j - 1), g);
	                continue;
	             } 
	             if (e <= f) {
	             // Same third character: compare the fourth one, ignoring case when the cases differ.
	             if ((c >= 'A') && (c <= 'Z') && (cc >= 'a') && (cc <= 'z')) {
	                // Adding ' ' (32) turns an ASCII capital into its lower-case letter, so 'B' +
	                // ' ' equals 'b' and both codes compare as the same letter.
	                if (c + ' ' <= cc) {
	                	items.set(j, items.get((j - 1)));
	                	items.set((j - 1), g);
	                } 
	                continue;
	             } 
	             if ((c >= 'a') && (c <= 'z') && (cc >= 'A') && (cc <= 'Z')) {
	                // Subtracting ' ' (32) turns a lower-case letter into its capital, so 'b' - '
	                // ' equals 'B'.
	                if (c - ' ' < cc){
	                	items.set(j, items.get((j - 1)));
	                	items.set((j - 1), g);
	                }
	                continue;
	             } 
	             if (c < cc) {
	            	items.set(j, items.get((j - 1)));
	            	items.set((j - 1), g);
	             }
	             }
	          } 
	       } 
	      return items;
	   }
	

	private void updateCorpView(int i){
    	// Only indexes 0 and 1 are handled; any other index changes nothing. The flag is set
    	// before createTabView, so it is already in place while the tab is rebuilt.
    	if (i == 0){
     		isCurrentPeriod =true; 
    		removeAllViews();
    		View tabView = createTabView(4, 0);
    		if (tabView != null)
    		{
    			addView(tabView);
    		}
    		corpDateButton.setVisibility(View.GONE);	
    		branchSortButton.setText(getResources().getStringArray(R.array.loan_corp)[0]);

    	}else if (i == 1){
    		isCurrentPeriod =false; 
    		removeAllViews();
    		View tabView = createTabView(4, 0);
    		if (tabView != null)
    		{
    			addView(tabView);
    		}
    		corpDateButton.setVisibility(View.VISIBLE);
    		branchSortButton.setText(getResources().getStringArray(R.array.loan_corp)[1]);
	
    	}  
	}
	/**
	 * Same flow as updateCorpView, but for tab 5 with boardButton and boardSpinner.
	 */
	private void updateBoardView(int i){
    	if (i == 0){
     		isCurrentPeriod =true; 
    		removeAllViews();
    		View tabView = createTabView(5, 0);
    		if (tabView != null)
    		{
    			addView(tabView);
    		}
    		boardButton.setVisibility(View.GONE);	
    		boardSpinner.setText(getResources().getStringArray(R.array.loan_corp)[0]);
    	}else if (i == 1){

    		isCurrentPeriod =false; 
    		removeAllViews();
    		View tabView = createTabView(5, 0);
    		if (tabView != null)
    		{
    			addView(tabView);
    		}
    		
    		boardButton.setVisibility(View.VISIBLE);
    		boardSpinner.setText(getResources().getStringArray(R.array.loan_corp)[1]);
	
    	}  
	}
	private void setSide(int sideIndex) {
	       switch (sideIndex) {
	          case 0:
	        	  tradeSide = TradeSide.BUY;
	        	  branchOption= 0;
	              break;
	          case 1:
	        	  tradeSide= TradeSide.SELL;
	        	  branchOption = 1;
	              break;
	          case 2:
	        	  tradeSide = TradeSide.TOTALBUYSELL;
	        	  branchOption = 2;
	              break;
	          case 3:
	        	  tradeSide =TradeSide.DIFFBUYSELL;
	        	  branchOption = 3;
	              break;  
	       // On trend products any other value keeps the previous side; otherwise it falls back to
	       // BUY. The trade window is refreshed and the label reset in every case.
	       default:
	    	   if (!Quadetec.isTrendProduct()){
	    		   tradeSide = TradeSide.BUY;
	    		   branchOption = 0;
	    	   } 
	       } 
	       BrokerData.refreshBranchTradeWindow(brokerInfo, periodUnit,offset, tradeSide,startDate,endDate);
	       ((FakeSpinnerButton)branchSortView).setText(getResources().getStringArray(R.array.main_merge_fundamental_branch)[branchOption]);
	}
	
	/**
	 * Null views are ignored. A view is added only when no element equals it, so insertion order
	 * is kept. Each call is a linear scan.
	 */
	private void addViewOnce(View view, List<View> views){
		if(view != null) {
			boolean ret = false;
			for (int i = 0; i < views.size(); i++) {
				if (views.get(i).equals(view))
					ret = true;
			}
			if (!ret)
				views.add(view);
		}
	}

	public List<PriceBar> loadDailyItems(PortfolioEntry entry)
	{
		// Also switches period to DAILY. A null entry yields an immutable empty list.
		if (entry != null)
		{
	    	period = Period.DAILY;
			return  entry.dataStore.getBars(period);
		}
		return Collections.emptyList();
	}
	/**
	 * Returns displayTab, not currentTab.
	 */
	public BrokerTab getLastMode(){
		return displayTab;
	}
	public boolean  isInvisible() {
		return dateRangeEnabled;
	}
	public void setFundamental_2_6_2_invisible(boolean  isEnable) {
		dateRangeEnabled = isEnable;
	} 

	// Date keys are packed as ((year - 1960) << 9) + (month << 5) + day.
	// type 'S' looks up the start of a range, 'E' the end of it.
	private int  findDateIndex(char type, int option){ 
		int accountsize =accountRows.size(); 
		Calendar calendar = new GregorianCalendar();
		// The last row is the reference date, so an empty accountRows throws
		// IndexOutOfBoundsException. For key 30831: year (30831 >> 9) + 1960 = 2020, month ((963 -
		// 1) & 0xF) = 2, the zero-based Calendar March, day 30831 & 0x1F = 15.
		int i = (accountRows.get(accountsize-1).getDate());
		int  year = (i >> 9) + 1960;
		int  month = ((i >> 5) - 1) & 0xF;
		int  day =i & 0x1F;
		int  item =0;
		calendar.set(year, month, day);
		if (type == 'S'){
			   switch (option) {
	           case 0:
	        	   return weekOffsetDate(calendar.getTime(), 0);
	           case 1:
	        	   return weekOffsetDate(calendar.getTime(), 1);
	           case 2:
	        	   return weekOffsetDate(calendar.getTime(), 2);
	           case 3:
	        	   return monthStartKey(calendar.getTime(), 0);
	           case 4:
	        	   return monthStartKey(calendar.getTime(), 1);
	           case 5:
	        	   calendar.set(startYear,startMonth ,startDay);
					 // startMonth is zero-based like Calendar, hence the +1. For 2020-03-15 with
					 // startMonth 2 the key is (60 << 9) + (3 << 5) + 15 = 30831.
					 item = (startYear-1960<< 9) +((startMonth+1)<< 5) +startDay;
					 // Walks back from the last row and never reaches row 0. An exact match is
					 // returned. At the first row older than the key, the row visited just before
					 // it is returned, or the last row when j is 0. If nothing matches, the result
					 // is 0.
					 for (int j = 0; j < accountsize-1 ; j++) {
						
						if (item ==  accountRows.get(accountsize-1-j).getDate())
							 return  accountRows.get(accountsize-1-j).getDate();
						else  if (item >  accountRows.get(accountsize-1-j).getDate())
							return  accountRows.get((j == 0 ? (accountsize-1) : (accountsize-j))).getDate();
					 }
				return 0;
	           default:
	        	   return 0;
		   }
	   }
	else  if (type == 'E')
		   switch (option) {
		case 0:
			   return accountRows.get(accountsize-1).getDate();
		 case 1:
			   return weekEndKey(calendar.getTime(), 1);
		 case 2:
			   return weekEndKey(calendar.getTime(), 2);
		 case 3:
			 // Walking back from the end, returns the first row on or before the month-end key for
			 // offset 0. With none, it returns the key for offset 1.
			 for (int j = 0; j < accountsize - 1; j++) {
				 item =  monthEndKey(calendar.getTime(), 0);
				 if (item ==  accountRows.get(accountsize-1-j).getDate())
					 return  accountRows.get(accountsize-1-j).getDate();
				 else if (monthEndKey(calendar.getTime(), 0) >  accountRows.get(accountsize-1-j).getDate())
						  return  accountRows.get(accountsize-1-j).getDate();
			 }
			 return  monthEndKey(calendar.getTime(), 1);
		 case 4:
			 return  monthEndKey(calendar.getTime(), 1);
		 case 5:
			 	calendar.set(endYear,endMonth ,endDay);
			  	item = (endYear-1960<< 9) +((endMonth+1)<< 5) +endDay;
				 for (int j = 0; j < accountsize-1 ; j++) {
					 if (item ==  accountRows.get(accountsize-1-j).getDate())
						 return  accountRows.get(accountsize-1-j).getDate();
					 else  if (item >  accountRows.get(accountsize-1-j).getDate())
						 return  accountRows.get((j == 0 ? (accountsize-1) : (accountsize-j))).getDate();
				 }
			return 0;
		 default:
			   return 0;
		   }   
	return  0;
	   
		}

	private int  findRowDate(char type,int  option){
		int accountsize =summaryRows.size(); 
		// The first row is the reference here, so summaryRows must not be empty.
		int itemDate = summaryRows.get(0).date;
		int   year = (itemDate >> 9) + 1960;
		int  month = ((itemDate >> 5) - 1) & 0xF; 
		int  day =itemDate & 0x1F;
		Calendar calendar = new GregorianCalendar();
		calendar.set(year, month, day);
		int  item =0;
		if (type == 'S'){
				switch (option) {
				case 0:    
					return weekOffsetDate(calendar.getTime(), 0);
				case 1:     
					return weekOffsetDate(calendar.getTime(), 1); 
				case 2:
					return weekOffsetDate(calendar.getTime(), 2); 
				case 3: 
					return monthStartKey(calendar.getTime(), 0);
				case 4: 
					return monthStartKey(calendar.getTime(), 1);
				case 5: 
					if (hasDateFilter){
						calendar.set(startYear, startMonth,startDay);
						item = (startYear-1960<< 9) +((startMonth+1)<< 5) +startDay;
					 }	
					 else 
							item =  summaryRows.get(dayCount-1).date;
					 // Walks forward from row 0. An exact match is returned. At the first row
					 // older than the key, the row just before it is returned, or row 0 when j is
					 // 0.
					 for (int j = 0; j < accountsize ; j++) {
						 if (item ==  summaryRows.get(j).date)
							 return  summaryRows.get(j).date;
						 else  if (item >  summaryRows.get(j).date)
							 return  summaryRows.get(j == 0 ? j : (j-1)).date;
					
				 }
				// A start key with no row on or before it is returned unchanged, while the end
				// lookup returns 0.
				return item;
				default:
					return 0;
				}  
			
		}
		else  if (type == 'E'){
				switch (option) {
				case 0:    
					return summaryRows.get(0).date;
				case 1:     
					return weekEndKey(calendar.getTime(), 1); 
				case 2:
					return weekEndKey(calendar.getTime(), 2); 
				case 3: 
				 for (int j = 0; j < accountsize - 1; j++) {
					 if (monthEndKey(calendar.getTime(), 0) == summaryRows.get(j).date)
						 return summaryRows.get(j).date;
					 else if (monthEndKey(calendar.getTime(), 0) > summaryRows.get(j).date)
						 return summaryRows.get(j).date;
				 }
					return monthEndKey(calendar.getTime(), 1);
				case 4: 
					return monthEndKey(calendar.getTime(), 1);
				case 5: 
					if (hasDateFilter){
						calendar.set(endYear,endMonth ,endDay);
						item = (endYear-1960<< 9) +((endMonth+1)<< 5) +endDay;
						 for (int j = 0; j < accountsize ; j++) {
							 if (item ==  summaryRows.get(j).date)
								 return  summaryRows.get(j).date;
							 else  if (item >  summaryRows.get(j).date)
								 return  summaryRows.get(j == 0 ? j : (j-1)).date;
						 }
						 // An end date newer than every row key finds nothing and yields 0.
						 return 0;
						 }	
				// With no date filter the end for option 5 is 0.
				return 0;
				default:
					return 0;
				}  
			
		}	
		return  0;
		
	}
	
	// Returns the row index in futureRows; cases intentionally fall through to the next lookup.
	private int  findRowIndex(char type, int option){ 
		int accountsize =futureRows.size(); 
		Calendar calendar = new GregorianCalendar();
		// count of the first row holds its packed date key. An empty futureRows throws here.
		int  year = (futureRows.get(0).date >> 9) + 1960;
		int  month = ((futureRows.get(0).date >> 5) - 1) & 0xF;
		int  day =futureRows.get(0).date & 0x1F;
		calendar.set(year, month, day);
		int  item =0;
		int  offsetDate = 2;
	
		if (type == 'S'){
			   switch (option) {
	           case 0:
	        	   for (int j = 0; j < accountsize - 1; j++) {
	        		   item = weekOffsetDate(calendar.getTime(), 0);
	        		   	 if (item ==  futureRows.get(j).date)
	        		   	 
	        		    	 return  j;
	        		   	else  if (item >  futureRows.get(j).date)
	        		   	 
							  return j == 0 ? j : (j-1);
	        	   }
	           case 1:
	        		int  weekOffset = 1;
					for (int j = 0; j < accountsize -1; j++) {
						item = weekOffsetDate(calendar.getTime(), weekOffset);
						if (item ==  futureRows.get(j).date)
 		        		   	 return  j;
						else if (item >  futureRows.get(j).date) {
							// Calendar field 3 is Calendar.WEEK_OF_YEAR. Week numbers follow the
							// default locale's first day of the week.
							Calendar keyCalendar = Calendar.getInstance();
							Calendar rowCalendar = Calendar.getInstance();
					    	keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
					        rowCalendar.set((futureRows.get(j).date >> 9)+1960, ((futureRows.get(j).date >> 5)& 0xF)-1,futureRows.get(j).date & 0x1F);
							// If the key's week is not before the row's week, the previous row
							// starts the range. Otherwise the key moves one more week ahead and
							// the next row is tried.
							if (keyCalendar.get(3) >= rowCalendar.get(3)) 
							   return  j == 0 ? j : (j-1);
							else {
								weekOffset++;	
							}
					  }  
					}  
	           case 2:
	        	    // The one-week start index is worked out first so the two-week start never
	        	    // lands on the same row.
	        	    int  week = (findRowIndex('S', 1));
					for (int j = 0; j < accountsize - 1; j++) {
							item = weekOffsetDate(calendar.getTime(), offsetDate);
							 if (item ==  futureRows.get(j).date  && week!= j)
				        		   	 return  j;
				        	else  if (item >  futureRows.get(j).date) {
				        		   Calendar keyCalendar = Calendar.getInstance();
					        	   Calendar rowCalendar = Calendar.getInstance(); 
					        	   keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
						   		   rowCalendar.set((futureRows.get(j).date >> 9)+1960, ((futureRows.get(j).date >> 5)& 0xF)-1,futureRows.get(j).date & 0x1F);
									if 	 (keyCalendar.get(3) == rowCalendar.get(3)) {
									if (j == 0 && week != j)
										 return  j;
									else if (week != (j-1))
										 return  (j-1);
									}else  offsetDate++;
				        	        	
				         } 
					}  
	           case 3 : 
	        	   	for (int j = 0; j < accountsize - 1; j++) {
	        	   		item = monthStartKey(calendar.getTime(), 0);
	        	   	 if (item ==  futureRows.get(j).date)
			        		   return j;
	        	   	else  if (item >  futureRows.get(j).date)
			        		return j == 0 ? j : (j - 1);
				    } 
	           case 4:
	        	    for (int j = 0; j < accountsize - 1; j++) {
	        	    	item =  monthStartKey(calendar.getTime(), 1);
	        	    	if (item ==  futureRows.get(j).date)
	        	    			return  j;
	        	    	else  if (item >  futureRows.get(j).date)
	        	    			return j == 0 ? j : (j - 1);
	        	    }
	        	    // Option 4 without a hit, and option 5 directly, continue to the date-range
	        	    // lookup below.
	        	    break;
        	   case 5:
        		   break;
			default:
				return 0;
			} 
   			// Without a date filter the start is the dayCount-th row, so futureRows needs at least
   			// dayCount rows.
   			if (hasDateFilter){
				calendar.set(startYear,startMonth ,startDay);
				item = (startYear-1960<< 9) +((startMonth+1)<< 5) +startDay;
   			}
   			else 
   				item =  futureRows.get(dayCount-1).date;
   			for (int j = 0; j < accountsize; j++) 
   			{
   				if (item ==  futureRows.get(j).date)
   					return  j;
   				else  if (item >  futureRows.get(j).date)
					return j == 0 ? j : (j-1);
			}

		}else if (type == 'E'){
			
			   switch (option) {
	           case 0: 
				return 0;
	           case 1:
	        	    int  weekOffset = 1;
					for (int j = 0; j < accountsize-1; j++) {
						item = weekEndKey(calendar.getTime(), weekOffset);
						if (item ==  futureRows.get(j).date)
				        		   	 return  j;
						else  if (item >  futureRows.get(j).date) {
				        		Calendar keyCalendar = Calendar.getInstance(); Calendar rowCalendar = Calendar.getInstance(); 
									keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
							   		rowCalendar.set((futureRows.get(j).date >> 9)+1960, ((futureRows.get(j).date >> 5)& 0xF)-1,futureRows.get(j).date & 0x1F);
										if (keyCalendar.get(3) == rowCalendar.get(3)) {
												 return  j;
										}else {
											weekOffset++;	
											// j -= 1 retries the same row with the next week's key
											// instead of moving on.
											j-=1;
					        	        }
						}
							
				  	} 
	           case 2:
		        		int  requestDate = 2;
		        	    // The one-week end index is worked out first so a week match on that row
		        	    // is skipped.
		        	    int  week = findRowIndex('E', 1);
						for (int j = 0; j < accountsize-1; j++) {
								item = weekEndKey(calendar.getTime(), requestDate);
								 if (item ==  futureRows.get(j).date   )
					        		   	 return  j;
					        else  if (item >  futureRows.get(j).date) {
					        		   Calendar keyCalendar = Calendar.getInstance();
						        	   Calendar rowCalendar = Calendar.getInstance(); 
						        	   keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
							   		   rowCalendar.set((futureRows.get(j).date >> 9)+1960, ((futureRows.get(j).date >> 5)& 0xF)-1,futureRows.get(j).date & 0x1F);
										if 	 (keyCalendar.get(3) == rowCalendar.get(3)) {
											    if (week != j)
											    	 return  j;
										}
											requestDate++;	
											j-=1;
					        	}
						 }  
					case 3: 
							for (int j = 0; j < accountsize-1; j++) {
								if ( (monthEndKey(calendar.getTime(), 0)) ==  futureRows.get(j).date)
									return  j;
								else  if ( (monthEndKey(calendar.getTime(), 0)) >  futureRows.get(j).date)
									return  j ;
							}
					case 4: 
							item = monthEndKey(calendar.getTime(), 1);
							for (int j = 0; j < accountsize-1; j++) {
								if ( item ==  futureRows.get(j).date)
									return  j;
								else  if ( item >  futureRows.get(j).date)
									return  j ;
							} 
					 break;
        	     case 5:
        	    	 break;
				    	default:
				    		return 0;
				}    
	    	    // Without a date filter the end is always row 0.
	    	    if (!hasDateFilter)
					return  0;
   			  calendar.set(endYear,endMonth ,endDay);
			  	item = (endYear-1960<< 9) +((endMonth+1)<< 5) +endDay;
			  for (int j = 0; j < accountsize ; j++) {

				if (item ==  futureRows.get(j).date)
   		 		return  j;
   		 	else  if (item >  futureRows.get(j).date)
   			 	return j == 0 ? j : (j - 1);
			} 
		}
		return  0;
		
	}
  public static int selectedIndex;



  // Date keys are packed as ((year - 1960) << 9) + (month << 5) + day.
  private int weekOffsetDate(Date baseDate, int offset) {
    Calendar c = Calendar.getInstance();
    c.setFirstDayOfWeek(Calendar.MONDAY);
    c.setTime(baseDate);
    // Monday is set as the first day first, so this snaps back to Monday rather than to the
    // locale's start of week.
    c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
    c.add(Calendar.WEEK_OF_YEAR, -offset);

    int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1, day = c
        .get(Calendar.DAY_OF_MONTH);
    Log.d("ss", "daate = " + baseDate);

    // Worked example: 15 March 2020 packs to (60 << 9) + (3 << 5) + 15 = 30720 + 96 + 15 = 30831.
    // Day needs 5 bits and month 4, so keys compare in date order.
    int result = ((year - 1960) << 9) + (month << 5) + day;
    Log.d("ss", "return date =" + result);
    return result;
  }

  /**
   * Same packing as weekOffsetDate, but the week here starts on Sunday, so a Sunday date keys to
   * itself.
   */
  private int toWeekStartKey(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setFirstDayOfWeek(Calendar.SUNDAY);
    cal.setTime(date);
    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * Key of day 1 of the month that lies offset months before date.
   */
  private int monthStartKey(Date date, int offset) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // The month is shifted before the day is set. For example, 31 March minus one month is clamped
    // to February, and day 1 is then taken from February.
    cal.add(Calendar.MONTH, -offset);
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * The first day of the week is left at the calendar's locale default here. The "last day" is
   * therefore the day with the highest DAY_OF_WEEK value within that locale's week, not a fixed
   * weekday.
   */
  private int weekEndKey(Date date, int offset) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.WEEK_OF_YEAR, -offset);
    cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * Key of the last day of the month offset months before date. Shifting first makes
   * getActualMaximum use the target month, for example 29 for February 2024.
   */
  private int monthEndKey(Date date, int offset) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.MONTH, -offset);
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal
        .get(Calendar.DAY_OF_MONTH);

    int result = ((year - 1960) << 9) + (month << 5) + day;
    return result;
  }

  /**
   * Maps a Calendar.DAY_OF_WEEK constant to a one-character label. Any other value gives "".
   */
  private String weekdayName(int weekday) {
    switch (weekday) {
    case Calendar.MONDAY:
      return "一";
    case Calendar.TUESDAY:
      return "二";
    case Calendar.WEDNESDAY:
      return "三";
    case Calendar.THURSDAY:
      return "四";
    case Calendar.FRIDAY:
      return "五";
    case Calendar.SATURDAY:
      return "六";
    case Calendar.SUNDAY:
      return "日";
    default:
      return "";
    }
  }



  class HeaderHolder {
    TextView titleView;
    TextView firstView;
    TextView changeView;
    ListViewHeadScroll headScroll;
    ListViewItemScroll itemScroll;
    FontFitTextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13;
    GridViewButton gridButton;
    int position;
  }

    private class BranchNameAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Activity mActivity = null;
        private boolean   mHasData = true;

        public BranchNameAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mActivity = (Activity) context;
        }

        @Override
        public int getCount() {
            // Rows are counted only while the cached branch trade belongs to the stock shown in
            // brokerInfo. Cached data for another exchange or symbol yields an empty list.
            if(BrokerData.BrokerBranchTrade.getCode() != null)
                if(BrokerData.BrokerBranchTrade.getSymbol().equals(brokerInfo.getKey()))
                    return BrokerData.getBranchTrade().getEntries().size();
                else
                    return 0;
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BranchHolder holder;

            // Rows are built in code. Each new row also resizes branchNameList to the row width,
            // which is six times the text size.
            if (convertView == null) {
                convertView = new LinearLayout(mActivity);
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView textView = new TextView(mActivity);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                int height = (int) getResources().getDimension(
                        R.dimen.q98_listview_item_height);
                int width = getResources().getDimensionPixelSize(
                        R.dimen.q98_text_size) * 6;
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        width, height));

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.q98_text_size));
                textView.setTextColor(0xFFFFFFFF);
                ((ViewGroup) convertView).addView(textView);

                if (branchNameList != null)
                    branchNameList.getLayoutParams().width = width;

                holder = new BranchHolder();
                holder.label = textView;

                convertView.setTag(holder);
            } else {
                holder = (BranchHolder) convertView.getTag();
            }

            // Any failure while binding is logged, and the row is still returned, either blank or
            // with the text it held before.
            try {
                BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry data =
                        BrokerData.getBranchTrade().getEntries().get(position);
                currentBrokerKey = data.getSymbol();

                brokerIndex = BrokerBranchCache.getBranch(currentBrokerKey).getRank();

                // The branch name is appended only when the key differs from the broker's rank
                // number and the branch name differs from the broker name. Otherwise the broker
                // name is shown alone.
                if(!currentBrokerKey.equals(String.valueOf(brokerIndex)) && !BrokerCache.getBroker(brokerIndex).getName()
                        .equals(BrokerBranchCache.getBranch(currentBrokerKey).getBranchName())) {
                    holder.label.setText(BrokerCache.getBroker(brokerIndex).getName()
                            + BrokerBranchCache.getBranch(currentBrokerKey).getBranchName());
                } else {
                    holder.label.setText(BrokerCache.getBroker(brokerIndex).getName());
                }


                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners still fire.
                holder.label.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(android.R.drawable.list_selector_background);
                        }

                        return false;
                    }
                });

                holder.label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BranchHolder h = (BranchHolder) v.getTag();

                        TaChartFragment.setSubChartOnly(true);

                        // The entry is looked up again by position when tapped. It reflects the
                        // branch list at that moment, not at bind time.
                        BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry data =
                                BrokerData.getBranchTrade().getEntries().get(position);
                        currentBrokerKey = data.getSymbol();
                        // The static fields receive the tapped branch key and its rank before the
                        // activity starts, because the activity is launched with no branch data in
                        // the intent.
                        currentDate = currentBrokerKey;
                        currentMonth = BrokerBranchCache.getBranch(currentBrokerKey).getRank();

                        Bundle bundle = new Bundle();
                        bundle.putString("Location", "1" + ":" + "2");
                        Intent intent = new Intent();
                        intent.setClass(context, FragmentTabActivity.class);
                        intent.putExtras(bundle);
                        // NEW_TASK allows starting from a context that is not an Activity.
                        // CLEAR_TOP reuses an existing FragmentTabActivity in the task and drops
                        // the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });

                holder.label.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        BranchHolder h = (BranchHolder) v.getTag();

                        TaChartFragment.setSubChartOnly(true);

                        BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry data =
                                BrokerData.getBranchTrade().getEntries().get(position);
                        currentBrokerKey = data.getSymbol();
                        currentDate = currentBrokerKey;
                        currentMonth = BrokerBranchCache.getBranch(currentBrokerKey).getRank();

                        Bundle bundle = new Bundle();
                        bundle.putString("Location", "1" + ":" + "2");
                        Intent intent = new Intent();
                        intent.setClass(context, FragmentTabActivity.class);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                        return false;
                    }
                });
            } catch (Exception e) {
                CrashLogHandler crashHandler = new CrashLogHandler();
                crashHandler.writeLogFile(new Exception("***** [Bug#17032]ListBranchNameAdapter.getView()", e));
            }

            return convertView;
        }

        class BranchHolder {
            TextView label;
        }
    }

    private static class PeriodStatGroup {
        int index;
        FinancialStatements.FundamentalRecord first;
        FinancialStatements.FundamentalRecord second;
        FinancialStatements.FundamentalRecord third;
    }

    private static class DayValueGroup {
        int index;
        FinancialStatements.DatedValue first;
        FinancialStatements.DatedValue second;
        FinancialStatements.DatedValue third;
        DayRecord record;
    }

  private static class StatGroup {
    int index;
    FinancialStatements.DayStat first;
    FinancialStatements.DayStat second;
    FinancialStatements.DayStat third;
  }

  /**
   * The fixed name column of the trend loan page: one date per row of gridAdapter, newest first,
   * in step with the value rows that scroll beside it.
   */
  private class StockNameAdapter extends BaseAdapter {
    private final Context mContext;

    StockNameAdapter(Context context) {
      mContext = context;
    }

    @Override
    public int getCount() {
      return gridAdapter == null ? 0 : gridAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
      label.setGravity(Gravity.CENTER_VERTICAL);
      label.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          (int) getResources().getDimension(R.dimen.q98_listview_item_height)));
      int row = accountRows.size() - position - 1;
      label.setText(isCurrentPeriod && row >= 0 && row < accountRows.size()
          ? PriceFormatter.formatDate(accountRows.get(row).getDate(), DateFormat.M_D) : "");
      return label;
    }
  }

  private class BrokerNameAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mActivity = null;

    class ItemHolder {
      TextView label;
    }

    ItemHolder holder;

    private boolean mHasData = true;

    public BrokerNameAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
      mActivity = (Activity) context;
    }

    @Override
    public int getCount() {
      // When a refresh is pending and no trades are loaded, the list shows no rows.
      if (FundamentalFragment.needsRefresh && buySellData.getTrades().size() == 0) {
        return 0;
      }

      return buySellData.getTrades().size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are built in code. Each new row also sets brokerNameList to the row width, which is
      // four times the text size.
      if (convertView == null) {
        convertView = new LinearLayout(mActivity);
        convertView
            .setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(mActivity);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int width = (int) (getResources().getDimension(
            R.dimen.q98_text_size) * 4);
        int height = (int) getResources().getDimension(
            R.dimen.q98_listview_item_height);
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
            .getDimension(R.dimen.q98_text_size));
        ((ViewGroup) convertView).addView(textView);

        if (brokerNameList != null)
          brokerNameList.getLayoutParams().width = width;

        holder = new ItemHolder();
        holder.label = textView;
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }

      holder.label.setText(buySellData.getTrades().get(position)
          .getBroker().getName());
      holder.label.setTextColor(0xFFFFFFFF);

      OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The click reads the report for the current buy/sell and quantity selection, not
          // buySellData. The position is valid only while that report lists trades in the same
          // order as this adapter.
          if(brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getTrades().size() > 0) {

            // The ratio sync for the chosen broker runs before BrokerList starts.
            ReportSync.syncRatio(brokerData
                .getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity)
                .getTrades().get(position).getBroker(), brokerInfo);

            // The broker name is published statically for use after the new screen opens.
            selectedCode = brokerData
                .getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity)
                .getTrades().get(position).getBroker().getName();

            Bundle bundle = new Bundle();
            // The stock is passed to BrokerList by display name and key only.
            bundle.putString("stock_name", brokerInfo.getDisplayName());
            bundle.putString("stock_id", brokerInfo.getKey());

            context.startActivity(new Intent(context, BrokerList.class).putExtras(bundle));
          }
        }
      };

      holder.label.setOnClickListener(clickListener);

      return convertView;
    }
  }
	ListView listNinth;
	private class BrokerListAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;
		private Activity activity = null;
		class CellHolder {
			TextView cellView;
		}

		public BrokerListAdapter2(Context context) {
			inflater = LayoutInflater.from(context);
			activity = (Activity) context;
		}

		private BrokerTab tab;

		private boolean cachedLandscape = true;
		
		private int columnWidth;
		
		@Override
		public int getCount() {
			// Outside the current period the list has exactly six fixed period rows, matching
			// cases 0 to 5 in getView.
			int result = 6;

			// In the current period there is one row per record of whichever list matches the
			// market type. Otherwise the six rows collapse to none when that list is empty.
			if (isCurrentPeriod) {
				result = stockInfo.getMarket() == SecurityType.Future
						? futureRows.size() : accountRows.size();
			} else if (stockInfo.getMarket() == SecurityType.Future
					? futureRows.size() == 0 : accountRows.size() == 0) {
				result = 0;
			}
			return result;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		CellHolder holder;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Calendar calendar;
			int sidx, eidx;
			String startDate, endDate;
			
			// Cell size depends on the tab and the period mode, so a recycled view built for
			// another combination is not reused.
			if (convertView == null||tab != currentTab||cachedLandscape != isCurrentPeriod
					) {
				
				convertView = new LinearLayout(activity);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						 LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				TextView textview = new TextView(activity);
				textview.setGravity(Gravity.CENTER_VERTICAL);
				
				// Current-period Loan_Trading cells are three text sizes wide and one item high.
				// Other-period cells take a third of the display width, are twice as high and use
				// text one dip smaller.
				if(currentTab == BrokerTab.Loan_Trading&&isCurrentPeriod){
					
					textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.q98_text_size));
					columnWidth = (int) (getResources().getDimension(DimenRes.q98_text_size)*3);
					itemHeight = (int)getResources().getDimension(DimenRes.q98_listview_item_height);
				}else if(currentTab == BrokerTab.Loan_Trading&&!isCurrentPeriod){
					textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.q98_text_size)
							-activity.getResources().getDimension(DimenRes.dip));
					columnWidth = activity.getWindowManager().getDefaultDisplay().getWidth()/3;
					itemHeight = (int)(getResources().getDimension(DimenRes.q98_listview_item_height)*2);
				}
				
				// For any other tab, columnWidth and itemHeight keep whatever values they last
				// had; before any Loan_Trading cell is built both are 0.
				ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(columnWidth,itemHeight);
				textview.setLayoutParams(pp);
				((ViewGroup)convertView).addView(textview);
				
				// Keeps listNinth the same width as these cells so its column lines up with them.
				if(listNinth!=null)
					listNinth.getLayoutParams().width=columnWidth;

				holder = new CellHolder();
				holder.cellView = textview;
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}
			
			if(isCurrentPeriod)
			{
				if (stockInfo.getMarket() == SecurityType.Future) {

						Amount row2 = futureRows.get(position).second;
						Amount row1 = futureRows.get(position).first;
						Amount row3 = futureRows.get(position).third;
						// For futures, count holds a packed date rather than a quantity.
						holder.cellView.setText(PriceFormatter.format(futureRows.get(position).date, DateFormat.M_D));

				} else {
					
					// Rows are shown in reverse list order. With 5 rows, position 0 shows index 4
					// and position 4 shows index 0.
					FundamentalSummary fd = accountRows.get(getCount()-1-position);
					holder.cellView.setText(PriceFormatter.format(fd.getDate(), DateFormat.M_D));
					holder.cellView.setTextColor(Color.WHITE);
					
				}
			}else{
				if (stockInfo.getMarket() == SecurityType.Future) {
					
					// Dates are packed as (years since 1960 << 9) | (month << 5) | day
					Calendar fCalendar = Calendar.getInstance();
					switch (position) {
					// Rows 0 to 2 snap the start to its week start and rows 3 to 4 snap it to its
					// month start. Rows 0 and 3 show the raw end date, while the others snap the
					// end to its week or month end.
					case 0:
						sidx = findRowIndex('S',0);
						eidx = findRowIndex('E',0);
						// The month field is computed as ((x >> 5) - 1) & 0xF because - binds
						// tighter than &. This gives a 0-based Calendar month. For example, 32879
						// decodes to year 1960 + 64 = 2024, month (1027 - 1) & 0xF = 2 (March) and
						// day 15.
						fCalendar.set(	1960 + (futureRows.get(sidx).date >> 9), 
										(futureRows.get(sidx).date >> 5) - 1 & 0xF, 
										futureRows.get(sidx).date & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(fCalendar.getTime()),DateFormat.M_D);
						endDate = PriceFormatter.format(futureRows.get(eidx).date, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_10)+startDate + "~" + endDate);
						break;
					case 1:
						sidx = findRowIndex('S',1);
						eidx = findRowIndex('E',1);
						fCalendar.set(	1960 + (futureRows.get(sidx).date >> 9), 
										(futureRows.get(sidx).date >> 5) - 1 & 0xF, 
										futureRows.get(sidx).date & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(fCalendar.getTime()),DateFormat.M_D);
						fCalendar.set(	1960 + (futureRows.get(eidx).date >> 9), 
										(futureRows.get(eidx).date >> 5) - 1 & 0xF, 
										futureRows.get(eidx).date & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(fCalendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_11)+startDate + "~" + endDate);
						break;
					case 2:
						sidx = findRowIndex('S',2);
						eidx = findRowIndex('E',2);
						fCalendar.set(	1960 + (futureRows.get(sidx).date >> 9), 
								(futureRows.get(sidx).date >> 5) - 1 & 0xF, 
								futureRows.get(sidx).date & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(fCalendar.getTime()),DateFormat.M_D);

						fCalendar.set(	1960 + (futureRows.get(eidx).date >> 9), 
								(futureRows.get(eidx).date >> 5) - 1 & 0xF, 
								futureRows.get(eidx).date & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(fCalendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_12)+startDate + "~" + endDate);
						break;
					case 3:
						sidx = findRowIndex('S',3);
						eidx = findRowIndex('E',3);
						fCalendar.set(	1960 + (futureRows.get(sidx).date >> 9), 
								(futureRows.get(sidx).date >> 5) - 1 & 0xF, 
								futureRows.get(sidx).date & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(fCalendar.getTime(),0),DateFormat.M_D);
						endDate = PriceFormatter.format(futureRows.get(eidx).date, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_13)+startDate + "~" + endDate);
						break;
					case 4:
						sidx = findRowIndex('S',4);
						eidx = findRowIndex('E',4);
						fCalendar.set(	1960 + (futureRows.get(sidx).date >> 9), 
								(futureRows.get(sidx).date >> 5) - 1 & 0xF, 
								futureRows.get(sidx).date & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(fCalendar.getTime(),0),DateFormat.M_D);

						fCalendar.set(	1960 + (futureRows.get(eidx).date >> 9), 
								(futureRows.get(eidx).date >> 5) - 1 & 0xF, 
								futureRows.get(eidx).date & 0x1F);
						endDate = PriceFormatter.format(monthEndKey(fCalendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_14)+startDate + "~" + endDate);
						break;
					case 5:
						sidx = findRowIndex('S',5);
						eidx = findRowIndex('E',5);
						// Row 5 shows both raw dates with no week or month snapping.
						startDate = PriceFormatter.format(futureRows.get(sidx).date,DateFormat.M_D);;
						endDate = PriceFormatter.format(futureRows.get(eidx).date, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_5_15)+startDate + "~" + endDate);
						break;
					default:
						break;
					}
				}else{//broker
					
					calendar = Calendar.getInstance();
					switch (position) {
					case 0:
						sidx = findDateIndex('S',0);
						eidx = findDateIndex('E',0);
						// findDateIndex yields the packed date itself, so it is decoded directly
						// instead of through a list element.
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(calendar.getTime()), DateFormat.M_D);
						endDate = PriceFormatter.format(eidx, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_12) + startDate + "~" + endDate);
						break;
					case 1:

						sidx = findDateIndex('S',1);
						eidx = findDateIndex('E',1);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(calendar.getTime()), DateFormat.M_D);

						calendar.set((eidx >> 9) + 1960, (eidx >> 5) - 1 & 0xF, eidx & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(calendar.getTime(),0), DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_13) + startDate + "~" + endDate);
						break;
					case 2:

						sidx = findDateIndex('S',2);
						eidx = findDateIndex('E',2);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(toWeekStartKey(calendar.getTime()),DateFormat.M_D);
						calendar.set((eidx >> 9) + 1960, (eidx >> 5) - 1 & 0xF, eidx & 0x1F);
						endDate = PriceFormatter.format(weekEndKey(calendar.getTime(),0),DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_14) + startDate + "~" + endDate);
						break;
					case 3:

						sidx = findDateIndex('S',3);
						eidx = findDateIndex('E',3);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(calendar.getTime(),0), DateFormat.M_D);
						endDate = PriceFormatter.format(eidx, DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_15) + startDate + "~" + endDate);
						break;
					case 4:

						sidx = findDateIndex('S',4);
						eidx = findDateIndex('E',4);
						calendar.set((sidx >> 9) + 1960, (sidx >> 5) - 1 & 0xF, sidx & 0x1F);
						startDate = PriceFormatter.format(monthStartKey(calendar.getTime(),0), DateFormat.M_D);
						calendar.set((eidx >> 9) + 1960, (eidx >> 5) - 1 & 0xF, eidx & 0x1F);
						endDate = PriceFormatter.format(monthEndKey(calendar.getTime(),0), DateFormat.M_D);
						holder.cellView.setText(getResources().getString(StringRes.fa_2_6_16) + startDate + "~" + endDate);
						break;
					case 5:
						if (hasDateFilter) {
							sidx = findDateIndex('S',5);
							eidx = findDateIndex('E',5);
							startDate = PriceFormatter.format(sidx, DateFormat.M_D);
							endDate = PriceFormatter.format(eidx, DateFormat.M_D);
							holder.cellView.setText(getResources().getString(StringRes.fa_2_6_17) + startDate + "~" + endDate);
						} else {
							// Without a date filter the start is the date dayCount rows from the
							// end. With 30 rows and dayCount 10 that is index 20, covering indexes
							// 20 to 29. accountRows must hold at least dayCount entries, or the
							// index is negative and get throws.
							sidx = accountRows.get(accountRows.size() - 1 - dayCount + 1).getDate();
							// The end date is the same one row 0 uses.
							eidx = findDateIndex('E',0);
							startDate = PriceFormatter.format(sidx, DateFormat.M_D);
							endDate = PriceFormatter.format(eidx, DateFormat.M_D);
							holder.cellView.setText(getResources().getString(StringRes.fa_2_6_17) + startDate + "~" + endDate);
						}
						break;
					default:
						break;
					}
					holder.cellView.setTextColor(Color.WHITE);
				}
			
			}

			return convertView;
		}
	}
    public static String primaryText;
    public static String secondaryText;
    List<BrokerData.Entry> mainBuyList;
    List<BrokerData.Entry> mainSellList;
    View.OnClickListener clickListener;
    private BrokerData branchQuery;

    static boolean isFirst = false;

    private enum ValueType {
        Amount,
        Share,
        Loan
    }

    /**
     * Shows one button per branch in items. A click pushes that branch into the sub-chart style
     * for the active chart option.
     */
    private class BrokerAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public BrokerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem gives no data, so callers must index items directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final HeaderHolder holder;
            // View holder reuse: the holder is built once per inflated row and read from the tag
            // afterwards.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fa_listitem_2_7_branch, null);
                holder = new HeaderHolder();

                holder.gridButton = (GridViewButton) convertView
                        .findViewById(R.id.FA_textview01);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            holder.gridButton.setText(items.get(position).getBranchName());
            holder.gridButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Outside multi-select mode, or when none of options B, C or D is active,
                    // nothing is written to the chart. The activity still finishes.
                    if (multiSelectMode) {
                        List<BrokerBranchCache.BranchEntry> list = new ArrayList<BrokerBranchCache.BranchEntry>();
                        if (TaChartFragment.isOptionB()) {
                            list.add(BrokerBranchCache.getBranch(items.get(position).getBranchCode()));
                            TaChartFragment.getSubChartStyleC().setVisible(true);
                            // When the chart already shows exactly one code and it is the branch
                            // just picked, the changed flag is cleared again. Re-selecting the
                            // same branch therefore does not mark the style as changed.
                            if (TaChartFragment.getSubChartStyleC().getLabels() != null) {
                                if (TaChartFragment.getSubChartStyleC().getLabels().size() == 1) {
                                    BrokerBranchCache.BranchEntry branch1 = list.get(0);
                                    String code1 = TaChartFragment.getSubChartStyleC().getLabels().get(0);
                                    if (code1.equals(branch1.getBranchCode())) {
                                        TaChartFragment.getSubChartStyleC().setVisible(false);
                                    }
                                }
                            }
                            TaChartFragment.getSubChartStyleC().setLabels(list);
                            TaChartFragment.getSubChartStyleC().setIndex(items.get(position).getRank());
                            TaChartFragment.drawEnabled = true;
                        } else if (TaChartFragment.isOptionC()) {
                            list.add(BrokerBranchCache.getBranch(items.get(position).getBranchCode()));
                            TaChartFragment.getSubChartStyleD().setVisible(true);
                            if (TaChartFragment.getSubChartStyleD().getLabels() != null) {
                                if (TaChartFragment.getSubChartStyleD().getLabels().size() == 1) {
                                    BrokerBranchCache.BranchEntry branch1 = list.get(0);
                                    String code1 = TaChartFragment.getSubChartStyleD().getLabels().get(0);
                                    if (code1.equals(branch1.getBranchCode())) {
                                        TaChartFragment.getSubChartStyleD().setVisible(false);
                                    }
                                }
                            }
                            TaChartFragment.getSubChartStyleD().setLabels(list);
                            TaChartFragment.getSubChartStyleD().setIndex(items.get(position).getRank());
                            TaChartFragment.drawEnabled = true;
                        } else if (TaChartFragment.isOptionD()) {
                            list.add(BrokerBranchCache.getBranch(items.get(position).getBranchCode()));
                            TaChartFragment.getSubChartStyleE().setVisible(true);
                            if (TaChartFragment.getSubChartStyleE().getLabels() != null) {
                                if (TaChartFragment.getSubChartStyleE().getLabels().size() == 1) {
                                    BrokerBranchCache.BranchEntry branch1 = list.get(0);
                                    String code1 = TaChartFragment.getSubChartStyleE().getLabels().get(0);
                                    if (code1.equals(branch1.getBranchCode())) {
                                        TaChartFragment.getSubChartStyleE().setVisible(false);
                                    }
                                }
                            }
                            TaChartFragment.getSubChartStyleE().setLabels(list);
                            TaChartFragment.getSubChartStyleE().setIndex(items.get(position).getRank());
                            TaChartFragment.drawEnabled = true;
                        }
                    }
                    ((Activity) context).finish();
                }
            });

            return convertView;
        }
    }

    /**
     * Rows come from a string array. Picking rows 0 to 3 opens the branch fragment, and rows 4 and
     * 5 open the main price view for buy or sell. branchOption marks the checked row.
     */
    public class BranchOptionAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private String[] branchNames;

        public BranchOptionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            branchNames = getResources().getStringArray(
                    R.array.main_merge_fundamental_branch);
        }

        @Override
        public int getCount() {
            return branchNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.fundamental_branch_options, parent, false);
                holder = new RowHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.textView1);
                holder.valueView = (TextView) convertView.findViewById(R.id.textView2);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            holder.titleView.setText(branchNames[position]);
            holder.position = position;

            if (position == branchOption)
                holder.radioButton.setChecked(true);
            else
                holder.radioButton.setChecked(false);
            // Only rows 4 (buy) and 5 (sell) carry a value; rows 0 to 3 hide the value view.
            if (position > 3) {
                int display = 0;
                holder.valueView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.valueView.getLayoutParams();
                params.leftMargin = (int) getResources().getDimension(R.dimen.q98_text_size);
                if (position == 4) {
                    // Zero means the buy amount has not been computed yet, so it is recomputed on
                    // every bind until it is non-zero. It is static, so every instance shares the
                    // cached value.
                    if (buyAmount == 0) {
                        // The realtime value is scaled by 100 and stored as an int in hundredths.
                        // The +0.1 keeps a float product just under a whole number from truncating
                        // one too low: 12.34 gives about 1233.9999, then 1234.0999, stored as
                        // 1234.
                        double temp = brokerInfo.realtime.getClosePrice() * 100.0f;
                        buyAmount = (int) (temp + 0.1);
                    }
                    // The tag on the value view holds the trade side ordinal for the click
                    // listener attached to it below.
                    holder.valueView.setTag(TradeSide.BUY.ordinal());
                    display = buyAmount;
                } else if (position == 5) {
                    // Same zero-means-unset cache as the buy amount, kept separately for the sell
                    // side.
                    if (sellAmount == 0) {
                        double temp = brokerInfo.realtime.getClosePrice() * 100.0f;
                        sellAmount = (int) (temp + 0.1);
                    }
                    holder.valueView.setTag(TradeSide.SELL.ordinal());
                    display = sellAmount;
                }
                // Zero is written as "0" rather than "0.0". Rows above 5 never set a display
                // value, so they also land here.
                if (display == 0)
                    holder.valueView.setText("0");
                else {
                    // Amounts above 99999 whole units show only the integer part, so 1,000,000,000
                    // hundredths shows "10000000". Smaller ones show the decimal value, so 1234
                    // shows "12.34" and 1200 shows "12.0".
                    if (display / 100 > 99999) {
                        holder.valueView.setText(String.valueOf(display / 100));
                    } else {
                        holder.valueView.setText(String.valueOf((double)
                                display / 100));
                    }
                }
            } else {
                holder.valueView.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消掉所有布林
                    int count = parent.getChildCount();
                    // Only rows currently attached to the parent can be unchecked. The cp < count
                    // check stops getChildAt from running past the attached children when there
                    // are more options than visible rows. Off-screen rows get their state from
                    // branchOption when they are next bound.
                    for (int cp = 0; cp < getCount(); cp++) {
                        if (cp < count) {
                            ((RowHolder) (parent.getChildAt(cp).getTag())).radioButton.setChecked(false);
                        }
                    }
                    RowHolder selectHolder = ((RowHolder) (v.getTag()));
                    selectHolder.radioButton.setChecked(true);
                    // Stored in a static field, so the next getView in any instance checks this
                    // row.
                    branchOption = selectHolder.position;
                    if (selectHolder.position < 4) {
                        TabFragment.currentIndex = 3;
                        TabFragment.currentIndexType = 1;
                        TabFragment.subTab = 5;
                        // A non-zero savedFlag means the price path stashed the date range
                        // earlier. Restore it when going back to a branch view.
                        if (FundamentalMainPriceFragment.savedFlag != 0) {
                            startDate = FundamentalMainPriceFragment.savedFlag;
                            endDate = FundamentalMainPriceFragment.tabState;
                        }
                        TabFragment fragment =
                                (TabFragment) ((Activity) context).getFragmentManager()
                                        .findFragmentById(R.id.fragment_tab);
                        FragmentManager fm = ((Activity) context).getFragmentManager();
                        FundamentalMainPlusFragment fragmentsub;
                        fragmentsub = (FundamentalMainPlusFragment) fm
                                .findFragmentByTag("specialFragment5");
                        boolean sub = false;
                        // Reuse the fragment already registered under this tag if there is one.
                        // sub records whether an existing instance was found and is passed to
                        // showFragment.
                        if (fragmentsub == null) {
                            fragmentsub = new FundamentalMainPlusFragment();
                        } else sub = true;
                        // Reload runs before the fragment is shown, on both new and reused
                        // instances.
                        fragmentsub.reloadBrokerBranch();
                        fragment.showFragment(
                                fragmentsub,
                                "barginFragment", sub);
                    } else {
                        if (selectHolder.position == 4) {
                            FundamentalMainPriceFragment.defaultSideOrdinal = TradeSide.BUY.ordinal();
                            lastMainPrice = buyAmount;
                        } else if (selectHolder.position == 5) {
                            FundamentalMainPriceFragment.defaultSideOrdinal = TradeSide.SELL.ordinal();
                            lastMainPrice = sellAmount;
                        }
                        // Save the date range only the first time (savedFlag is 0). Switching
                        // repeatedly between buy and sell then keeps the range that was in effect
                        // before the first switch.
                        if (FundamentalMainPriceFragment.savedFlag == 0) {
                            FundamentalMainPriceFragment.savedFlag = startDate;
                            FundamentalMainPriceFragment.tabState = endDate;
                        }
                        // Each entry to the price view starts from the ZERO period.
                        FundamentalMainPriceFragment.period = BrokerSelection.ZERO;
                        TabFragment.currentIndex = 3;
                        TabFragment.currentIndexType = 1;
                        TabFragment.subTab = 8;
                        TabFragment fragment =
                                (TabFragment) ((Activity) context).getFragmentManager()
                                        .findFragmentById(R.id.fragment_tab);
                        FragmentManager fm = ((Activity) context).getFragmentManager();
                        FundamentalMainPriceFragment fragmentsub;
                        fragmentsub = (FundamentalMainPriceFragment) fm
                                .findFragmentByTag("specialFragment4");
                        boolean sub = false;
                        if (fragmentsub == null) {
                            fragmentsub = new FundamentalMainPriceFragment();
                        } else sub = true;

                        fragmentsub.refreshPrice();
                        fragment.showFragment(
                                fragmentsub,
                                "barginFragment", sub);
                    }
                    // 關閉
                    dialog.dismiss();
                }
            });
            holder.valueView.setOnClickListener(clickK);
            return convertView;
        }
    }

    /**
     * Shows the buy or sell ranking, chosen by the static defaultSideOrdinal at the time of each
     * call.
     */
    private class MainPriceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MainPriceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // getCount and getView must choose the list by the same rule, or rows and data
            // disagree. Any other ordinal gives an empty list.
            if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.BUY.ordinal()) {
                return buyRecords.size();
            }
            if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.SELL.ordinal()) {
                return sellRecords.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fa_listitem_main_price, null);
                holder = new HeaderHolder();
                holder.cell1 = (FontFitTextView) convertView.findViewById(R.id.fa_textview01);
                holder.cell2 = (FontFitTextView) convertView.findViewById(R.id.fa_textview02);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            List<FinancialStatements.BrokerTradeEntry> entries;
            if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.BUY.ordinal()) {
                entries = buyRecords;
            } else if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.SELL.ordinal()) {
                entries = sellRecords;
            } else {
                entries = null;
            }
            // A position past the end of the chosen list (for example after the side changed) is
            // shown as a blank row.
            if (entries != null && entries.size() > position) {
                BrokerData.Entry entry = (BrokerData.Entry) entries.get(position);
                // Branches missing from the cache are blanked and their click listener cleared, so
                // a reused row does not keep the previous row's text or handler.
                if (BrokerBranchCache.getBranch(entry.getBranchCode()) == null) {
                    holder.cell1.setText("");
                    holder.cell2.setText("");
                    holder.cell1.setOnClickListener(null);
                    return convertView;
                }
                int brokerId = BrokerBranchCache.getBranch(entry.getBranchCode()).getRank();
                // Prefix the branch name with the broker name unless the branch is the broker itself
                if (!BrokerBranchCache.getBranch(entry.getBranchCode()).getBranchCode().equals(String.valueOf(brokerId))
                        && !BrokerCache.getBroker(brokerId).getName()
                        .equals(BrokerBranchCache.getBranch(entry.getBranchCode()).getBranchName())) {
                    holder.cell1.setText(BrokerCache.getBroker(brokerId).getName()
                            + BrokerBranchCache.getBranch(entry.getBranchCode()).getBranchName());
                } else {
                    holder.cell1.setText(BrokerCache.getBroker(brokerId).getName());
                }
                double amount = 0.0;
                if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.BUY.ordinal()) {
                    amount = entry.getBuyValue();
                } else if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.SELL.ordinal()) {
                    amount = entry.getSellValue();
                }
                // The value is shown in thousands with a sign and no decimals, so 1,234,567 prints
                // "+1235".
                holder.cell2.setText(String.format("%+.0f", amount / 1000.0));
                holder.position = position;
                // Tagging cell1 with its holder lets a listener on that cell recover the row
                // position.
                holder.cell1.setTag(holder);
            } else {
                holder.cell1.setText("");
                holder.cell2.setText("");
                holder.cell1.setOnClickListener(null);
            }
            return convertView;
        }
    }

    private class RadioItemHolder {
        TextView titleView;
        TextView valueView;
        RadioButton radioButton;
        int index;
		TextView titleText;
		TextView valueText;
		int position;
    }

    private class BranchAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BranchAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Rows appear only when data is loaded and the overview's day count matches the
            // requested period, so a response for another period shows an empty list instead of
            // stale rows.
            if (empty || BrokerData.BrokerBranchOverview.getDays() != BrokerData.BrokerBranchOverview.getPeriod()) return 0;
            return BrokerData.getBrokerBranchOverview().getEntries().size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fa_listitem_branch, null);

                //變數設定
                holder = new ViewHolder();

                holder.nameView = (FontFitTextView) convertView.findViewById(R.id.fa_textview01);
                holder.buyView = (FontFitTextView) convertView.findViewById(R.id.fa_textview02);
                holder.sellView = (FontFitTextView) convertView.findViewById(R.id.fa_textview03);
                holder.netView = (FontFitTextView) convertView.findViewById(R.id.fa_textview04);
                holder.percentView = (FontFitTextView) convertView.findViewById(R.id.fa_textview05);
                holder.extraView1 = (FontFitTextView) convertView.findViewById(R.id.fa_textview06);
                holder.extraView2 = (FontFitTextView) convertView.findViewById(R.id.fa_textview07);

                //右邊資料 itemScroll
                holder.scrollView = (ListViewItemScroll) convertView.findViewById(R.id.linear_item_scroll);
                holder.scrollView.setListView(branchDealListView);
                holder.scrollView.setListViewHeadScroll(branchDealHeadScroll);
                holder.scrollView.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

                    @Override
                    public void onScrolled(int deltaXReference, int deltaXPending, int firstVisiblePosition, int visibleItemCount) {
                    }

                    @Override
                    public void onScrollStateChanged(ListViewItemScroll view, int scrollState) {

                        if (scrollState == 0) {
                            scrolling = true;
                        } else if (scrollState == 2) {
                            scrolling = false;
                        }
                    }

                    @Override
                    public void onScrollEnd() {}
                });

                //先取得螢幕寬
                int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

                //第一欄的寬度
                int dateWidth = (int)(5 * getResources().getDimension(R.dimen.q98_text_size));

                //其他部分的寬再平分
                int otherWidth = (screenWidth - dateWidth) / 3;

                //設定高度
                itemHeight = LayoutParams.MATCH_PARENT;

                //設定Layout的長度
                holder.scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                // Widths are set only when a row is inflated, so recycled rows keep the widths
                // from their first layout.
                holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(dateWidth, LayoutParams.MATCH_PARENT));
                holder.buyView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));
                holder.sellView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));
                holder.netView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));
                holder.percentView.setLayoutParams(new LinearLayout.LayoutParams(otherWidth, LayoutParams.MATCH_PARENT));

                // Only five columns are used, so the two extra views stay hidden.
                holder.extraView1.setVisibility(android.view.View.GONE);
                holder.extraView2.setVisibility(android.view.View.GONE);

                //set tag
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            //設定顯示
            holder.nameView.setVisibility(android.view.View.VISIBLE);

            // The entry list must hold this subclass, and the position must stay below the size
            // getCount returned.
            BrokerData.BrokerBranchOverview.BrokerBranchOverviewEntry data = BrokerData.getBrokerBranchOverview().getEntries().get(position);

            holder.nameView.setText(PriceFormatter.formatPrice(stockInfo, data.getPrice()));            

            // Until the branch view is initialized, every row bind re-reads the side from the
            // stored sort order, so it follows that order rather than any earlier value.
            if (!branchInitialized) {
            	tradeSide = BrokerData.BrokerBranchSort.getSortOrder();
            }

            // 張數 (以千為單位)
            int buyVolume = (int) (data.getBuyVolume() / 1000.0);
            int sellVolume = (int) (data.getSellVolume() / 1000.0);

            // The first column changes with the side: the total for TOTALBUYSELL, |sell − buy| for
            // DIFFBUYSELL, and the signed buy − sell for BUY and SELL. The second and third
            // columns always show buy and sell lots.
            switch (tradeSide) {
                case TOTALBUYSELL: {
                    int total = buyVolume + sellVolume;
                    // Zero is written as a literal "0" instead of going through the formatter.
                    holder.buyView.setText(total == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, total));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    // Percent is the lot count over the ratio scaled down by 1000. For example, a
                    // total of 50 lots against a ratio of 100,000 gives 50 / 100 × 100 = 50.
                    holder.percentView.setText(PriceFormatter.format((float) ((double) total / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                case DIFFBUYSELL: {
                    int diff = sellVolume - buyVolume;
                    holder.buyView.setText(Math.abs(diff) == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, Math.abs(diff)));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    holder.percentView.setText(PriceFormatter.format((float) ((double) Math.abs(buyVolume - sellVolume) / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                case BUY: {
                    int net = buyVolume - sellVolume;
                    holder.buyView.setText(net == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, net, true));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    // BUY and SELL both use the absolute net, so the percent is never negative
                    // even when the signed net is.
                    holder.percentView.setText(PriceFormatter.format((float) ((double) Math.abs(net) / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                case SELL: {
                    int net = buyVolume - sellVolume;
                    holder.buyView.setText(net == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, net, true));
                    holder.sellView.setText(buyVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, buyVolume));
                    holder.netView.setText(sellVolume == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, sellVolume));
                    holder.percentView.setText(PriceFormatter.format((float) ((double) Math.abs(sellVolume - buyVolume) / (BrokerData.BrokerBranchOverview.getRatio() / 1000.0) * 100.0), true, false));
                    break;
                }
                default:
                    break;
            }

            // Recycled rows may hold an old offset, so each bound row is moved to the header's
            // scroll position. In trend products the row's second child scrolls in a posted
            // runnable. Otherwise the first child of that second child scrolls at once.
            if (Quadetec.isTrendProduct()) {
            	View child = ((ViewGroup) convertView).getChildAt(1);
            	
                final int x = branchDealHeadScroll.getScrollX();
                final View target = child;

                if (target.getScrollX() != x) {
                	target.post(new Runnable() {
                		@Override
                		public void run() {
                			target.scrollTo(x, 0);
                		}
                	});
                }
            } else {
            //捲到同步的位置
                View child = ((ViewGroup)((ViewGroup) convertView).getChildAt(1)).getChildAt(0);
                final int scrollX = branchDealHeadScroll.getScrollX();

                if (child.getScrollX() != scrollX) {
                    child.scrollTo(scrollX, 0);
                }
            }

            return convertView;
        }

        class ViewHolder {
            FontFitTextView nameView;
            FontFitTextView buyView;
            FontFitTextView sellView;
            FontFitTextView netView;
            FontFitTextView percentView;
            FontFitTextView extraView1;
            FontFitTextView extraView2;

            ListViewItemScroll scrollView;
        }
    }

	// Header
	TextView headerLabel;
	public static boolean brokerDetailPending = true;

	// Broker branch Daily
	private class BrokerListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public BrokerListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Row count is entries.size() plus one extra totals row, but only when there are at least
		 * two entries. For example, 3 entries give 4 rows with the totals last, 1 entry gives 1
		 * row, and 0 entries give 0 rows.
		 */
		@Override
		public int getCount() {
			// While brokerDetailPending is set, rows appear only if the daily data's code matches
			// brokerInfo's exchange. Otherwise the loaded branch id must match the requested
			// branch id. A mismatch means the data is for another request, so the list stays
			// empty.
			if (brokerDetailPending) {
				if (empty
						|| !BrokerData.getBrokerBranchDaily().getCode()
								.equals(brokerInfo.getExchange()))
					return 0;
				else {
					return BrokerData.getBrokerBranchDaily().getEntries()
							.size() <= 1 ? BrokerData.getBrokerBranchDaily()
							.getEntries().size() : BrokerData
							.getBrokerBranchDaily().getEntries().size() + 1;
				}

			} else {
				if (empty
						|| !BrokerData.getBrokerBranchDaily().getBranch().getBranchCode()
								.equals(BrokerData.getBrokerBranchDaily()
										.getBranchId()))
					return 0;
				else {
					return BrokerData.getBrokerBranchDaily().getEntries()
							.size() <= 1 ? BrokerData.getBrokerBranchDaily()
							.getEntries().size() : BrokerData
							.getBrokerBranchDaily().getEntries().size() + 1;
				}

			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder itemHolder;
			final View view;
			if (convertView == null) {
				view = inflater.inflate(
						AppResources.LayoutRes.fa_listitem_branch, null);
				itemHolder = new ItemHolder();
				itemHolder.nameView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview01);
				itemHolder.netView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview02);
				itemHolder.buyView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview03);
				itemHolder.sellView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview04);
				itemHolder.percentView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview05);
				itemHolder.amountView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview06);
				itemHolder.ratioView = (FontFitTextView) view
						.findViewById(AppResources.IdRes.fa_textview07);

				// The name column is five text sizes wide, and the rest of the screen is split
				// into thirds. For example, a 1080 px screen with a 40 px text size gives a 200 px
				// name and 293 px cells. The remaining cells lie beyond the screen and are reached
				// by horizontal scrolling.
				int screenWidth = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
				int nameWidth = (int) (getResources().getDimension(
						AppResources.DimenRes.q98_text_size) * 5.0F);

				int cellWidth = (screenWidth - nameWidth) / 3;

				itemHolder.itemScroll = (ListViewItemScroll) view
						.findViewById(AppResources.IdRes.linear_item_scroll);
				// The row scroller is tied to the list and the header scroller so that a
				// horizontal drag on one row can be shared with the header and the other rows.
				itemHolder.itemScroll
						.setBackgroundResource(android.R.drawable.list_selector_background);
				itemHolder.itemScroll.setListView(branchDaysListView);
				itemHolder.itemScroll.setListViewHeadScroll(branchDaysHeadScroll);
				itemHolder.itemScroll
						.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
							@Override
							public void onScrollStateChanged(
									ListViewItemScroll listViewItemScroll,
									int state) {
								if (state == 0) {

									scrolling = true;
								} else if (state == 2)
									scrolling = false;
							}

							@Override
							public void onScrollEnd() {
							}

							@Override
							public void onScrolled(int first, int second,
									int third, int fourth) {
							}
						});

				// This listener is built once per inflated view. It uses the position passed in
				// when the view was created.
				OnClickListener listenr = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks on the totals row are ignored because it has no entry.
						if (BrokerData.getBrokerBranchDaily().getEntries()
								.size() != position) {
							Entry entry = BrokerData
									.getBrokerBranchDaily().getEntries()
									.get(position);
							PortfolioEntry code = BrokerData
									.getBrokerBranchDaily().getCurrentCode2();
							BrokerData.refreshBrokerBranchOverview(
									BrokerData.getCurrentBranch(), code,
									entry.getSequence());
							showContent(8, 2);
						}

					}
				};
				itemHolder.nameView.setOnClickListener(listenr);
				itemHolder.itemScroll.getChildAt(0).setOnClickListener(listenr);
				itemHolder.itemScroll.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				itemHolder.nameView.setLayoutParams(new LayoutParams(
						nameWidth, LayoutParams.MATCH_PARENT));
				itemHolder.netView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				itemHolder.buyView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				itemHolder.sellView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				itemHolder.percentView.setLayoutParams(new LayoutParams(
						cellWidth, LayoutParams.MATCH_PARENT));
				itemHolder.amountView.setLayoutParams(new LayoutParams(
						cellWidth, LayoutParams.MATCH_PARENT));
				itemHolder.ratioView.setLayoutParams(new LayoutParams(cellWidth,
						LayoutParams.MATCH_PARENT));
				// The holder is cached on the view, so recycled rows skip the inflate and lookups
				// and only rebind their values.
				view.setTag(itemHolder);
			} else {
				view = convertView;
				itemHolder = (ItemHolder) view.getTag();
			}
			itemHolder.nameView.setVisibility(View.VISIBLE);
			int buyValue = 0;
			int sellValue = 0;
			double total = 0;
			double buyAmount = 0;
			double sellAmount = 0;

			// A position equal to entries.size() is the totals row that getCount adds. Every other
			// position maps directly to an entry.
			if (position != BrokerData.getBrokerBranchDaily().getEntries()
					.size()) {
				Entry item = BrokerData.getBrokerBranchDaily()
						.getEntries().get(position);
				int sequence = item.getSequence();
				itemHolder.nameView.setText(PriceFormatter
						.formatBranchName(sequence));
				// Volumes are shown in thousands and truncated. For example, 15800 becomes 15.
				buyValue = (int) (item.getBuyVolume() / 1000.0);
				sellValue = (int) (item.getSellVolume() / 1000.0);
				total = item.getTotalVolume() / 1000.0;
				buyAmount = item.getBuyAmount();
				sellAmount = item.getSellAmount();
			} else {
				itemHolder.nameView.setText("總合");
				// The totals row reads the shared static amounts array: 0 buy volume, 1 sell
				// volume, 2 buy amount, 3 sell amount, 4 total volume. The cast happens before the
				// integer division, so 12345.6 becomes 12345 and then 12.
				buyValue = (int) amounts[0] / 1000;
				sellValue = (int) amounts[1] / 1000;
				total = amounts[4] / 1000.0;
				buyAmount = amounts[2];
				sellAmount = amounts[3];
			}
			switch (tradeSide) {
			case BUY:
				itemHolder.netView
						.setText((buyValue - sellValue) == 0 ? "0"
								: PriceFormatter.formatSignedVolume(stockInfo,
										buyValue - sellValue, true));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				// The percentage is the net volume over the total volume. With buy 30, sell 10 and
				// total 80, it shows 25%.
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(buyValue - sellValue) / total) * 100.0F,
						true, false));
				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			case SELL:
				itemHolder.netView
						.setText((buyValue - sellValue) == 0 ? "0"
								: PriceFormatter.formatSignedVolume(stockInfo,
										buyValue - sellValue, true));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(sellValue - buyValue) / total) * 100.0F,
						true, false));
				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			// This mode shows buy plus sell in the net column instead of a signed difference.
			case TOTALBUYSELL:
				itemHolder.netView
						.setText((buyValue + sellValue) == 0 ? "0"
								: PriceFormatter.formatVolume(stockInfo,
										(buyValue + sellValue)));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(buyValue + sellValue) / total) * 100.0F,
						true, false));

				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			// This mode shows the unsigned gap between buy and sell, so the sign of the net is
			// dropped.
			case DIFFBUYSELL:
				itemHolder.netView
						.setText((Math.abs(sellValue - buyValue)) == 0 ? "0"
								: PriceFormatter.formatVolume(stockInfo,
										Math.abs(sellValue - buyValue)));
				itemHolder.buyView
						.setText(buyValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, buyValue));
				itemHolder.sellView
						.setText(sellValue == 0 ? "0" : PriceFormatter
								.formatVolume(stockInfo, sellValue));
				itemHolder.percentView.setText(PriceFormatter.formatPercent(
						(float) (Math.abs(buyValue - sellValue) / total) * 100.0F,
						true, false));
				itemHolder.amountView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) buyAmount));
				itemHolder.ratioView.setText(PriceFormatter.formatPrice(
						stockInfo, (float) sellAmount));
				break;
			default:
				break;
			}

			// Keep the row's horizontal scroll in line with the header
			final View scrollView = ((ViewGroup) view).getChildAt(1);
			// Recycled rows may keep an old horizontal offset, so they are moved to the header's
			// offset. The scroll is posted so that it runs after the row has been laid out.
			final int x = branchDaysHeadScroll.getScrollX();
			if (scrollView.getScrollX() != x) {
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(x, 0);
					}
				});
			}
			return view;
		}

		/**
		 * These are the cached views for one branch row. nameView stays fixed, and the other cells
		 * sit inside itemScroll.
		 */
		class ItemHolder {
			FontFitTextView nameView, netView, buyView, sellView, percentView,
					amountView, ratioView;
			ListViewItemScroll itemScroll;
		}

	}
	BrokerBranchTrade.BrokerBranchTradeEntry dataSourceA;

	private class HeadListAdapter extends BaseAdapter {

		private BrokerTab tab;

		private LayoutInflater inflater;
		private int labelWidth;
		private int columnWidth;
		private int unusedWidth;

		HeaderHolder cornHolder, cornAccHolder, headerOne, headerTwo;

		private boolean enabled = true;
		private int tabIndex;

		public HeadListAdapter(Context context, int tabIndex) {
			inflater = LayoutInflater.from(context);

			this.tabIndex = tabIndex;
		}

		@Override
		public int getCount() {
			// The row count depends on the outer currentTab and isCurrentPeriod. Future markets
			// use futureRows for both tabs that have rows.
			switch (currentTab) {
			case Board_Holding:
			case Board_Pledge:
			case Corp_and_Board_Ration:
			case Today_Store:
			case Broker_Buy_Sell:
			case BrokerBranch_INOUT:
			case Broker_INOUT:
			case Main_Analysis:
				return 0;

			case Three_Corps:
				if (isCurrentPeriod) {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size();
					else
						return summaryRows.size();
				} else {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size() != 0 ? 6 : 0;
					else
						return summaryRows.size() != 0 ? 6 : 0;
				}
			case Loan_Trading:
				if (isCurrentPeriod) {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size();
					else
						return accountRows.size();

				} else {
					if (stockInfo.getMarket() == com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType.Future)
						return futureRows.size() != 0 ? 6 : 0;
					else
						return accountRows.size() != 0 ? 6 : 0;
				}

			case Main_Price:
				return 0;

			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * These sizes are recomputed from the display width on every inflation.
		 */
		private int contentWidth;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// Recycled row: the matching holder is reloaded from the view's tag so the binding
			// below writes into this view and not into the one last inflated. Tabs other than
			// Loan_Trading and Three_Corps reload nothing.
			if (convertView != null && tab == currentTab && enabled == isCurrentPeriod) {
				if (currentTab == BrokerTab.Loan_Trading) {
					if (isCurrentPeriod) {
						headerOne = (HeaderHolder) convertView.getTag();
					} else {
						headerTwo = (HeaderHolder) convertView.getTag();
					}
				} else if (currentTab == BrokerTab.Three_Corps) {
					if (isCurrentPeriod) {
						cornHolder = (HeaderHolder) convertView.getTag();
					} else {
						cornAccHolder = (HeaderHolder) convertView.getTag();
					}
				}
				rowView = convertView;
			} else if (currentTab == BrokerTab.Loan_Trading && isCurrentPeriod) {
				if (Quadetec.isTrendProduct()) {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6_trendpower, null);
				} else {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6, null);
				}
				// context must be an Activity; the cast throws otherwise.
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				headerOne = new HeaderHolder();
				headerOne.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview01);
				headerOne.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview02);
				headerOne.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview03);
				headerOne.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview04);
				headerOne.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview05);
				headerOne.cell6 = (FontFitTextView) rowView.findViewById(R.id.fa_textview06);
				headerOne.cell7 = (FontFitTextView) rowView.findViewById(R.id.fa_textview07);
				headerOne.cell8 = (FontFitTextView) rowView.findViewById(R.id.fa_textview08);
				headerOne.cell9 = (FontFitTextView) rowView.findViewById(R.id.fa_textview09);
				headerOne.cell10 = (FontFitTextView) rowView.findViewById(R.id.fa_textview10);
				headerOne.cell11 = (FontFitTextView) rowView.findViewById(R.id.fa_textview11);
				headerOne.cell12 = (FontFitTextView) rowView.findViewById(R.id.fa_textview12);
				headerOne.cell13 = (FontFitTextView) rowView.findViewById(R.id.fa_textview13);
				// Per-day layout: a fixed label three text sizes wide, then columns each a third
				// of what is left. Example: a 1080 px screen with 40 px text gives a 120 px label
				// and 320 px columns, so thirteen cells reach well past the screen width.
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = (int) (getResources().getDimension(R.dimen.q98_text_size) * 3.0F);
				columnWidth = (contentWidth - labelWidth) / 3;
				itemHeight = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
				headerOne.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				headerOne.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell6.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell7.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell8.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell9.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell10.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell11.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell12.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerOne.cell13.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				// The trend layout hides the date label. The other layout gets its head scroll
				// view sized to one row height.
				if (Quadetec.isTrendProduct()) {
					headerOne.cell1.setVisibility(View.GONE);
				} else {
					headerOne.headScroll = (ListViewHeadScroll) rowView.findViewById(R.id.listHead);
					headerOne.headScroll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				}
				// For the two index names compared here, cells 4 and 7 are hidden. Any other name
				// shows cells 4 and 7 to 9.
				if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
					headerOne.cell4.setVisibility(View.VISIBLE);
					headerOne.cell7.setVisibility(View.VISIBLE);
					headerOne.cell8.setVisibility(View.VISIBLE);
					headerOne.cell9.setVisibility(View.VISIBLE);
				} else {
					headerOne.cell4.setVisibility(View.GONE);
					headerOne.cell7.setVisibility(View.GONE);
				}
				// Cells 10 to 13 appear only for futures, whose binding puts the second group into
				// 8 to 10 and the totals into 11 to 13.
				if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
					headerOne.cell8.setVisibility(View.VISIBLE);
					headerOne.cell9.setVisibility(View.VISIBLE);
					headerOne.cell10.setVisibility(View.VISIBLE);
					headerOne.cell11.setVisibility(View.VISIBLE);
					headerOne.cell12.setVisibility(View.VISIBLE);
					headerOne.cell13.setVisibility(View.VISIBLE);
				} else {
					headerOne.cell10.setVisibility(View.GONE);
					headerOne.cell11.setVisibility(View.GONE);
					headerOne.cell12.setVisibility(View.GONE);
					headerOne.cell13.setVisibility(View.GONE);
				}
				// The holder rides on the view's tag so a recycled row can get it back.
				rowView.setTag(headerOne);
			} else if (currentTab == BrokerTab.Loan_Trading && !isCurrentPeriod) {
				if (Quadetec.isTrendProduct()) {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6_acc_trendpower, null);
				} else {
					rowView = inflater.inflate(R.layout.fa_listitem_2_6_acc, null);
				}
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				headerTwo = new HeaderHolder();
				headerTwo.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview1);
				headerTwo.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview2);
				headerTwo.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview3);
				headerTwo.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview4);
				headerTwo.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview5);
				// Futures rows in this layout bind only cells 1 to 5. cell6 is looked up, and
				// later sized, only for other markets, and it stays null for futures.
				if (stockInfo.getMarket() != SystemUtils.SecurityType.Future) {
					headerTwo.cell6 = (FontFitTextView) rowView.findViewById(R.id.fa_textview6);
				}
				// Accumulated layout: the label takes a third of the width, two columns share the
				// rest, and the row height is doubled. Example: 1080 px gives a 360 px label and
				// 360 px columns.
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
				columnWidth = (contentWidth - labelWidth) / 2;
				itemHeight = (int) (getResources().getDimension(R.dimen.q98_listview_item_height) * 2.0F);
				headerTwo.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				headerTwo.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerTwo.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerTwo.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				headerTwo.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				if (Quadetec.isTrendProduct()) {
					headerTwo.cell1.setVisibility(View.GONE);
				} else {
					headerTwo.headScroll = (ListViewHeadScroll) rowView.findViewById(R.id.listHead2);
					headerTwo.headScroll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				}
				if (stockInfo.getMarket() != SystemUtils.SecurityType.Future) {
					headerTwo.cell6.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				}
				rowView.setTag(headerTwo);
			} else if (currentTab == BrokerTab.Three_Corps && isCurrentPeriod) {
				rowView = inflater.inflate(R.layout.fa_listitem_2_5, null);
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				cornHolder = new HeaderHolder();
				cornHolder.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview01);
				cornHolder.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview02);
				cornHolder.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview03);
				cornHolder.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview04);
				cornHolder.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview05);
				cornHolder.cell6 = (FontFitTextView) rowView.findViewById(R.id.fa_textview06);
				cornHolder.cell7 = (FontFitTextView) rowView.findViewById(R.id.fa_textview07);
				cornHolder.cell8 = (FontFitTextView) rowView.findViewById(R.id.fa_textview08);
				cornHolder.cell9 = (FontFitTextView) rowView.findViewById(R.id.fa_textview09);
				cornHolder.cell10 = (FontFitTextView) rowView.findViewById(R.id.fa_textview10);
				cornHolder.cell11 = (FontFitTextView) rowView.findViewById(R.id.fa_textview11);
				cornHolder.cell12 = (FontFitTextView) rowView.findViewById(R.id.fa_textview12);
				cornHolder.cell13 = (FontFitTextView) rowView.findViewById(R.id.fa_textview13);
				cornHolder.itemScroll = (ListViewItemScroll) rowView.findViewById(R.id.linear_item_scroll);
				// Both item-scroll listeners set the shared scrolling flag on state 0 and clear it
				// on state 2. Other states leave it unchanged.
				cornHolder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

					@Override
					public void onScrollStateChanged(ListViewItemScroll itemScroll, int scrollState) {
						if (scrollState == 0) {
							scrolling = true;
						} else if (scrollState == 2) {
							scrolling = false;
						}
					}

					@Override
					public void onScrollEnd() {
					}

					@Override
					public void onScrolled(int l, int t, int oldl, int oldt) {
					}
				});
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = (int) (getResources().getDimension(R.dimen.q98_text_size) * 3.0F);
				columnWidth = (contentWidth - labelWidth) / 3;
				itemHeight = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
				cornHolder.itemScroll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				cornHolder.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				cornHolder.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell6.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell7.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell8.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell9.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell10.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell11.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell12.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornHolder.cell13.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				// For the two index names, cells 6 and 7 are hidden. Any other name shows cells 6
				// to 9.
				if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
					cornHolder.cell6.setVisibility(View.VISIBLE);
					cornHolder.cell7.setVisibility(View.VISIBLE);
					cornHolder.cell8.setVisibility(View.VISIBLE);
					cornHolder.cell9.setVisibility(View.VISIBLE);
				} else {
					cornHolder.cell6.setVisibility(View.GONE);
					cornHolder.cell7.setVisibility(View.GONE);
				}
				if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
					cornHolder.cell8.setVisibility(View.VISIBLE);
					cornHolder.cell9.setVisibility(View.VISIBLE);
					cornHolder.cell10.setVisibility(View.VISIBLE);
					cornHolder.cell11.setVisibility(View.VISIBLE);
					cornHolder.cell12.setVisibility(View.VISIBLE);
					cornHolder.cell13.setVisibility(View.VISIBLE);
				} else {
					cornHolder.cell10.setVisibility(View.GONE);
					cornHolder.cell11.setVisibility(View.GONE);
					cornHolder.cell12.setVisibility(View.GONE);
					cornHolder.cell13.setVisibility(View.GONE);
				}
				// Trend binding writes amount and ratio together into cell6, so that cell takes
				// 1.5 columns and cell7 is hidden.
				if (Quadetec.isTrendProduct()) {
					cornHolder.cell6.getLayoutParams().width = (int) (1.5 * columnWidth);
					cornHolder.cell7.setVisibility(View.GONE);
				}
				rowView.setTag(cornHolder);
			} else {
				rowView = inflater.inflate(R.layout.fa_listitem_2_5_acc, null);
				Activity activity = (Activity) context;
				tab = currentTab;
				enabled = isCurrentPeriod;
				cornAccHolder = new HeaderHolder();
				cornAccHolder.cell1 = (FontFitTextView) rowView.findViewById(R.id.fa_textview1);
				cornAccHolder.cell2 = (FontFitTextView) rowView.findViewById(R.id.fa_textview2);
				cornAccHolder.cell3 = (FontFitTextView) rowView.findViewById(R.id.fa_textview3);
				cornAccHolder.cell4 = (FontFitTextView) rowView.findViewById(R.id.fa_textview4);
				cornAccHolder.cell5 = (FontFitTextView) rowView.findViewById(R.id.fa_textview5);
				cornAccHolder.itemScroll = (ListViewItemScroll) rowView.findViewById(R.id.linear_item_scroll);
				cornAccHolder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {

					@Override
					public void onScrollStateChanged(ListViewItemScroll itemScroll, int scrollState) {
						if (scrollState == 0) {
							scrolling = true;
						} else if (scrollState == 2) {
							scrolling = false;
						}
					}

					@Override
					public void onScrollEnd() {
					}

					@Override
					public void onScrolled(int l, int t, int oldl, int oldt) {
					}
				});
				contentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				labelWidth = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
				columnWidth = (contentWidth - labelWidth) / 2;
				itemHeight = (int) (getResources().getDimension(R.dimen.q98_listview_item_height) * 2.0F);
				cornAccHolder.itemScroll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				cornAccHolder.cell1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, itemHeight));
				cornAccHolder.cell2.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornAccHolder.cell3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornAccHolder.cell4.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				cornAccHolder.cell5.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, itemHeight));
				rowView.setTag(cornAccHolder);
			}

			// Shared accumulator for the accumulated branches, which add to it from zero on each
			// call. The per-day branches never change it, so where they use it as a fallback it is
			// still 0.
			float firstSum = 0.0F;
			switch (currentTab) {
				case Three_Corps: {
					if (isCurrentPeriod) {
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
							// Column order is first (cells 2 to 4), third (5 to 7), then second (8
							// to 10), each as buy, sell and net. A null group shows a black
							// "----".
							FinancialStatements.Amount second = futureRows.get(position).second;
							FinancialStatements.Amount first = futureRows.get(position).first;
							FinancialStatements.Amount third = futureRows.get(position).third;
							cornHolder.cell1.setText(PriceFormatter.formatDate(futureRows.get(position).date, PriceFormatter.DateFormat.M_D));
							if (futureRows.get(position).first != null) {
								cornHolder.cell2.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyAmount()));
								cornHolder.cell3.setText(PriceFormatter.formatPrice(stockInfo, first.getSellAmount()));
								cornHolder.cell4.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyAmount() - first.getSellAmount()));
								cornHolder.cell2.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell3.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(first.getBuyAmount() - first.getSellAmount(), cornHolder.cell4);
							} else {
								cornHolder.cell2.setText("----");
								cornHolder.cell3.setText("----");
								cornHolder.cell4.setText("----");
								cornHolder.cell2.setTextColor(Color.BLACK);
								cornHolder.cell3.setTextColor(Color.BLACK);
								cornHolder.cell4.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).third != null) {
								cornHolder.cell5.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyAmount()));
								cornHolder.cell6.setText(PriceFormatter.formatPrice(stockInfo, third.getSellAmount()));
								cornHolder.cell7.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyAmount() - third.getSellAmount()));
								cornHolder.cell5.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell6.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(third.getBuyAmount() - third.getSellAmount(), cornHolder.cell7);
							} else {
								cornHolder.cell5.setText("----");
								cornHolder.cell6.setText("----");
								cornHolder.cell7.setText("----");
								cornHolder.cell5.setTextColor(Color.BLACK);
								cornHolder.cell6.setTextColor(Color.BLACK);
								cornHolder.cell7.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).second != null) {
								cornHolder.cell8.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyAmount()));
								cornHolder.cell9.setText(PriceFormatter.formatPrice(stockInfo, second.getSellAmount()));
								cornHolder.cell10.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyAmount() - second.getSellAmount()));
								cornHolder.cell8.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell9.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(second.getBuyAmount() - second.getSellAmount(), cornHolder.cell10);
							} else {
								cornHolder.cell8.setText("----");
								cornHolder.cell9.setText("----");
								cornHolder.cell10.setText("----");
								cornHolder.cell8.setTextColor(Color.BLACK);
								cornHolder.cell9.setTextColor(Color.BLACK);
								cornHolder.cell10.setTextColor(Color.BLACK);
							}
							// Totals in cells 11 to 13 count a missing group as zero. Only when
							// all three are null do they show "----".
							if (first == null && second == null && third == null) {
								cornHolder.cell11.setText("----");
								cornHolder.cell12.setText("----");
								cornHolder.cell13.setText("----");
								cornHolder.cell11.setTextColor(Color.BLACK);
								cornHolder.cell12.setTextColor(Color.BLACK);
								cornHolder.cell13.setTextColor(Color.BLACK);
							} else {
								float firstBuy = first != null ? first.getBuyAmount() : 0.0F;
								float secondBuy = second != null ? second.getBuyAmount() : 0.0F;
								float thirdBuy = third != null ? third.getBuyAmount() : 0.0F;
								float firstSell = first != null ? first.getSellAmount() : 0.0F;
								float secondSell = second != null ? second.getSellAmount() : 0.0F;
								// firstSum is still 0 here, so a missing third group adds nothing
								// to the sell total.
								float thirdSell = third != null ? third.getSellAmount() : firstSum;
								float buyTotal = firstBuy + secondBuy + thirdBuy;
								cornHolder.cell11.setText(PriceFormatter.formatPrice(stockInfo, buyTotal));
								float sellTotal = firstSell + secondSell + thirdSell;
								cornHolder.cell12.setText(PriceFormatter.formatPrice(stockInfo, sellTotal));
								double netTotal = buyTotal - sellTotal;
								cornHolder.cell13.setText(PriceFormatter.formatPrice(stockInfo, netTotal));
								cornHolder.cell11.setTextColor(ColorPalette.neutralColorAlt);
								cornHolder.cell12.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(netTotal, cornHolder.cell13);
							}
						} else {
							FinancialStatements.FundamentalRecord first = summaryRows.get(position).first;
							FinancialStatements.FundamentalRecord second = summaryRows.get(position).second;
							FinancialStatements.FundamentalRecord third = summaryRows.get(position).third;
							cornHolder.cell1.setText(PriceFormatter.formatDate(summaryRows.get(position).date, PriceFormatter.DateFormat.M_D));
							if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
								// A null first value gives no sign for cells 6 and 7, so the scan
								// takes the next row down that has one. Example: if rows 3 and 4
								// lack it and row 5 has a negative value, row 3 is coloured as
								// negative. Reaching the end of the list leaves the neutral
								// colour.
								if (first == null) {
									cornHolder.cell2.setText("----");
									cornHolder.cell2.setTextColor(Color.BLACK);
									// colour the holding columns by the next row that has a value
									FinancialStatements.FundamentalRecord nextFirst = null;
									int offset = 1;
									while (nextFirst == null) {
										int nextIndex = position + offset;
										if (nextIndex >= summaryRows.size()) {
											break;
										}
										nextFirst = summaryRows.get(nextIndex).first;
										offset++;
									}
									if (nextFirst != null) {
										ColorPalette.setTextColorByChange(nextFirst.getValue(), cornHolder.cell6);
										ColorPalette.setTextColorByChange(nextFirst.getValue(), cornHolder.cell7);
									} else {
										cornHolder.cell6.setTextColor(ColorPalette.neutralColorAlt);
										cornHolder.cell7.setTextColor(ColorPalette.neutralColorAlt);
									}
								} else {
									cornHolder.cell2.setText(PriceFormatter.formatAmount(stockInfo, first.getValue(), true));
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell2);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell6);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell7);
								}
								// second goes into cell4 and third into cell3, so the column order
								// is first, third, second, then the total in cell5.
								if (second != null) {
									cornHolder.cell4.setText(PriceFormatter.formatAmount(stockInfo, second.getValue(), true));
									ColorPalette.setTextColorByChange(second.getValue(), cornHolder.cell4);
								} else {
									cornHolder.cell4.setText("----");
									cornHolder.cell4.setTextColor(Color.BLACK);
								}
								if (third != null) {
									cornHolder.cell3.setText(PriceFormatter.formatAmount(stockInfo, third.getValue(), true));
									ColorPalette.setTextColorByChange(third.getValue(), cornHolder.cell3);
								} else {
									cornHolder.cell3.setText("----");
									cornHolder.cell3.setTextColor(Color.BLACK);
								}
								// When all three are null the total shows "----". With at least
								// one present, the missing ones count as zero, and the total's
								// sign recolours cells 5 to 7, overriding the first value's colour
								// on 6 and 7.
								if (first == null && second == null && third == null) {
									cornHolder.cell5.setText("----");
									if (!Quadetec.isTrendProduct()) {
										cornHolder.cell5.setTextColor(Color.BLACK);
										cornHolder.cell6.setTextColor(Color.BLACK);
										cornHolder.cell7.setTextColor(Color.BLACK);
									}
								} else {
									float firstValue = first != null ? first.getValue() : 0.0F;
									float secondValue = second != null ? second.getValue() : 0.0F;
									// Same fallback as the futures branch: firstSum is 0 at this
									// point, so a missing third value adds nothing.
									float thirdValue = third != null ? third.getValue() : firstSum;
									double total = firstValue + secondValue + thirdValue;
									cornHolder.cell5.setText(PriceFormatter.formatAmount(stockInfo, total, true));
									ColorPalette.setTextColorByChange(total, cornHolder.cell5);
									ColorPalette.setTextColorByChange(total, cornHolder.cell6);
									ColorPalette.setTextColorByChange(total, cornHolder.cell7);
								}
							} else {
								// Index names show values truncated toward zero to two decimals in
								// units of 1E08. 123,456,789 becomes "+1.23" and -123,456,789
								// becomes "-1.23". Only positive values get a "+". Zero goes
								// through String.valueOf and prints "0.0".
								if (first != null) {
									if (first.getValue() > 0.0F) {
										cornHolder.cell2.setText("+" + String.valueOf(Math.floor(first.getValue() / 1E06F) / 100.0));
									} else {
										cornHolder.cell2.setText(String.valueOf(Math.ceil(first.getValue() / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell2);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell6);
									ColorPalette.setTextColorByChange(first.getValue(), cornHolder.cell7);
								} else {
									cornHolder.cell2.setText("----");
									cornHolder.cell2.setTextColor(Color.BLACK);
								}
								if (second != null) {
									if (second.getValue() > 0.0F) {
										cornHolder.cell4.setText("+" + String.valueOf(Math.floor(second.getValue() / 1E06F) / 100.0));
									} else {
										cornHolder.cell4.setText(String.valueOf(Math.ceil(second.getValue() / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(second.getValue(), cornHolder.cell4);
								} else {
									cornHolder.cell4.setText("----");
									cornHolder.cell4.setTextColor(Color.BLACK);
								}
								if (third != null) {
									if (third.getValue() > 0.0F) {
										cornHolder.cell3.setText("+" + String.valueOf(Math.floor(third.getValue() / 1E06F) / 100.0));
									} else {
										cornHolder.cell3.setText(String.valueOf(Math.ceil(third.getValue() / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(third.getValue(), cornHolder.cell3);
								} else {
									cornHolder.cell3.setText("----");
									cornHolder.cell3.setTextColor(Color.BLACK);
								}
								if (first == null && second == null && third == null) {
									cornHolder.cell5.setText("----");
									if (!Quadetec.isTrendProduct()) {
										cornHolder.cell5.setTextColor(Color.BLACK);
									}
								} else {
									// The total is summed from the raw values and truncated once,
									// unlike the accumulated index rows, which truncate each day
									// before adding.
									float total = (first != null ? first.getValue() : 0.0F) + (second != null ? second.getValue() : 0.0F)
											+ (third != null ? third.getValue() : 0.0F);
									if (total > 0.0F) {
										cornHolder.cell5.setText("+" + String.valueOf(Math.floor(total / 1E06F) / 100.0));
									} else {
										cornHolder.cell5.setText(String.valueOf(Math.ceil(total / 1E06F) / 100.0));
									}
									ColorPalette.setTextColorByChange(total, cornHolder.cell5);
								}
							}
							// detail fills cells 6 and 7 with amount and ratio. The trend layout
							// joins both into cell6 as "amount (ratio)".
							FinancialStatements.DayRecord detail = summaryRows.get(position).detail;
							if (detail != null) {
								if (!Quadetec.isTrendProduct()) {
									cornHolder.cell6.setText(PriceFormatter.formatPrice(stockInfo, detail.getAmount()));
									cornHolder.cell7.setText(PriceFormatter.formatPercent(detail.getRatio() * 100.0F, true, false));
								} else {
									String amountText = PriceFormatter.formatPrice(stockInfo, detail.getAmount());
									String ratioText = PriceFormatter.formatPercent(detail.getRatio() * 100.0F, true, false);
									cornHolder.cell6.setText(amountText + " (" + ratioText + ")");
								}
							} else {
								cornHolder.cell6.setText("----");
								cornHolder.cell7.setText("----");
								if (!Quadetec.isTrendProduct()) {
									cornHolder.cell6.setTextColor(Color.BLACK);
									cornHolder.cell7.setTextColor(Color.BLACK);
								}
							}
						}
						// This runs after all colouring, so the trend layout ends with white text
						// in cells 1 to 4 and 6. cell5 keeps its sign colour.
						if (Quadetec.isTrendProduct()) {
							cornHolder.cell1.setTextColor(Color.WHITE);
							cornHolder.cell2.setTextColor(Color.WHITE);
							cornHolder.cell3.setTextColor(Color.WHITE);
							cornHolder.cell4.setTextColor(Color.WHITE);
							cornHolder.cell6.setTextColor(Color.WHITE);
						}
					} else if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
						// Position picks the period. Positions 0 to 2 use week bounds, 3 and 4
						// month bounds, and 5 the raw dates of its rows. The starts for 0 to 4 are
						// snapped to the week or month start, and 1, 2 and 4 also snap the end to
						// the week or month end.
						Calendar calendar = Calendar.getInstance();
						int endIndex;
						int startIndex;
						switch (position) {
							case 0: {
								int start = findRowIndex('S', 0);
								int end = findRowIndex('E', 0);
								// Dates are packed ints. Bits 9 and up hold the year minus 1960,
								// bits 5 to 8 the month, and bits 0 to 4 the day. The month is
								// decremented before masking, which works because the year bits
								// only add multiples of 16, and Calendar wants a 0-based month.
								// Example: year field 55, month 3 and day 10 pack to 55·512 + 3·32
								// + 10 = 28266. Unpacking gives year 1960 + 55, Calendar month 2
								// and day 10. Only the date fields are set, so the time of day
								// stays at the current time.
								calendar.set((futureRows.get(start).date >> 9) + 1960,
										(futureRows.get(start).date >> 5) - 1 & 0xf,
										futureRows.get(start).date & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(end).date, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_10) + startText + "~" + endText);
								startIndex = start;
								endIndex = end;
								break;
							}
							case 1: {
								startIndex = findRowIndex('S', 1);
								endIndex = findRowIndex('E', 1);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).date >> 9) + 1960,
										(futureRows.get(endIndex).date >> 5) - 1 & 0xf,
										futureRows.get(endIndex).date & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_11) + startText + "~" + endText);
								break;
							}
							case 2: {
								startIndex = findRowIndex('S', 2);
								endIndex = findRowIndex('E', 2);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).date >> 9) + 1960,
										(futureRows.get(endIndex).date >> 5) - 1 & 0xf,
										futureRows.get(endIndex).date & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_12) + startText + "~" + endText);
								break;
							}
							case 3: {
								startIndex = findRowIndex('S', 3);
								endIndex = findRowIndex('E', 3);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).date, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_13) + startText + "~" + endText);
								break;
							}
							case 4: {
								startIndex = findRowIndex('S', 4);
								endIndex = findRowIndex('E', 4);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).date >> 9) + 1960,
										(futureRows.get(endIndex).date >> 5) - 1 & 0xf,
										futureRows.get(endIndex).date & 0x1f);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_14) + startText + "~" + endText);
								break;
							}
							case 5: {
								startIndex = findRowIndex('S', 5);
								endIndex = findRowIndex('E', 5);
								String startText = PriceFormatter.formatDate(futureRows.get(startIndex).date, PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).date, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_15) + startText + "~" + endText);
								break;
							}
							default:
								endIndex = 0;
								startIndex = 0;
								break;
						}
						float secondSum = 0.0F;
						float thirdSum = 0.0F;
						// The sum walks from endIndex up to startIndex inclusive, so futureRows
						// holds the period's end at the lower index. Positions past 5 set both
						// indices to 0 and so sum row 0 alone.
						for (int index = endIndex; index <= startIndex; index++) {
							if (futureRows.get(index).first != null) {
								firstSum += futureRows.get(index).first.getBuyAmount() - futureRows.get(index).first.getSellAmount();
							}
							if (futureRows.get(index).second != null) {
								secondSum += futureRows.get(index).second.getBuyAmount() - futureRows.get(index).second.getSellAmount();
							}
							if (futureRows.get(index).third != null) {
								thirdSum += futureRows.get(index).third.getBuyAmount() - futureRows.get(index).third.getSellAmount();
							}
						}
						float totalSum = firstSum + secondSum + thirdSum;
						double firstValue = firstSum;
						cornAccHolder.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstValue, true));
						double secondValue = secondSum;
						cornAccHolder.cell3.setText(PriceFormatter.formatAmount(stockInfo, secondValue, true));
						double thirdValue = thirdSum;
						cornAccHolder.cell4.setText(PriceFormatter.formatAmount(stockInfo, thirdValue, true));
						double totalValue = totalSum;
						cornAccHolder.cell5.setText(PriceFormatter.formatAmount(stockInfo, totalValue, true));
						ColorPalette.setTextColorByChange(firstValue, cornAccHolder.cell2);
						ColorPalette.setTextColorByChange(secondValue, cornAccHolder.cell3);
						ColorPalette.setTextColorByChange(thirdValue, cornAccHolder.cell4);
						ColorPalette.setTextColorByChange(totalValue, cornAccHolder.cell5);
					} else {
						// Here findDateIndex returns packed date keys. They go straight into
						// calendar.set, the labels and the date comparisons below.
						Calendar calendar = Calendar.getInstance();
						int endDate;
						int startDate;
						int periodEnd;
						switch (position) {
							case 0: {
								int start = findDateIndex('S', 0);
								int end = findDateIndex('E', 0);
								calendar.set((start >> 9) + 1960, (start >> 5) - 1 & 0xf, start & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(end, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_10) + startText + "~" + endText);
								startDate = start;
								endDate = end;
								break;
							}
							// Cases 1, 2 and 4 take only a start date and derive the end as that
							// date's week or month end.
							case 1: {
								startDate = findDateIndex('S', 1);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								periodEnd = weekEndKey(calendar.getTime(), 0);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_11) + startText + "~" + endText);
								endDate = periodEnd;
								break;
							}
							case 2: {
								startDate = findDateIndex('S', 2);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								periodEnd = weekEndKey(calendar.getTime(), 0);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_12) + startText + "~" + endText);
								endDate = periodEnd;
								break;
							}
							case 3: {
								startDate = findDateIndex('S', 3);
								endDate = findDateIndex('E', 3);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_13) + startText + "~" + endText);
								break;
							}
							case 4: {
								startDate = findDateIndex('S', 4);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								periodEnd = monthEndKey(calendar.getTime(), 0);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_5_14) + startText + "~" + endText);
								endDate = periodEnd;
								break;
							}
							case 5: {
								// Without the date filter, the range starts at the dayCount-th row
								// of summaryRows (index 9 with the default of 10) and ends at the
								// period-0 end. summaryRows must then hold at least dayCount rows,
								// or get throws.
								if (hasDateFilter) {
									startDate = findDateIndex('S', 5);
									endDate = findDateIndex('E', 5);
									String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
									String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
									cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
									break;
								}
								startDate = summaryRows.get(dayCount - 1).date;
								endDate = findDateIndex('E', 0);
								String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								cornAccHolder.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
								break;
							}
							default:
								endDate = 0;
								startDate = 0;
								break;
						}
						float secondSum;
						float thirdSum;
						float totalSum;
						if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
							secondSum = 0.0F;
							thirdSum = 0.0F;
							// summaryRows is read newest first. Rows after endDate are skipped,
							// and the loop stops at the first row before startDate. Packed keys
							// compare in date order because the year sits in the highest bits.
							for (int index = 0; index < summaryRows.size(); index++) {
								if (summaryRows.get(index).date <= endDate) {
									if (summaryRows.get(index).date < startDate) {
										break;
									}
									if (summaryRows.get(index).first != null) {
										firstSum += summaryRows.get(index).first.getValue();
									}
									if (summaryRows.get(index).second != null) {
										secondSum += summaryRows.get(index).second.getValue();
									}
									if (summaryRows.get(index).third != null) {
										thirdSum += summaryRows.get(index).third.getValue();
									}
								}
							}
							totalSum = firstSum + secondSum + thirdSum;
							cornAccHolder.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstSum, true));
							cornAccHolder.cell3.setText(PriceFormatter.formatAmount(stockInfo, secondSum, true));
							cornAccHolder.cell4.setText(PriceFormatter.formatAmount(stockInfo, thirdSum, true));
							cornAccHolder.cell5.setText(PriceFormatter.formatAmount(stockInfo, totalSum, true));
						} else {
							// Index names truncate each day to two decimals of 1E08 before adding.
							// Example: two days of 1,500,000 add up to 0.02, while truncating
							// their sum would give 0.03.
							float firstIndexSum = 0.0F;
							float secondIndexSum = 0.0F;
							float thirdIndexSum = 0.0F;
							for (int index = 0; index < summaryRows.size(); index++) {
								if (summaryRows.get(index).date <= endDate) {
									if (summaryRows.get(index).date < startDate) {
										break;
									}
									if (summaryRows.get(index).first != null) {
										if (summaryRows.get(index).first.getValue() > 0.0F) {
											firstIndexSum += (float) (Math.floor(summaryRows.get(index).first.getValue() / 1E06F) / 100.0);
										} else {
											firstIndexSum += (float) (Math.ceil(summaryRows.get(index).first.getValue() / 1E06F) / 100.0);
										}
									}
									if (summaryRows.get(index).second != null) {
										if (summaryRows.get(index).second.getValue() > 0.0F) {
											secondIndexSum += (float) (Math.floor(summaryRows.get(index).second.getValue() / 1E06F) / 100.0);
										} else {
											secondIndexSum += (float) (Math.ceil(summaryRows.get(index).second.getValue() / 1E06F) / 100.0);
										}
									}
									if (summaryRows.get(index).third != null) {
										if (summaryRows.get(index).third.getValue() > 0.0F) {
											thirdIndexSum += (float) (Math.floor(summaryRows.get(index).third.getValue() / 1E06F) / 100.0);
										} else {
											thirdIndexSum += (float) (Math.ceil(summaryRows.get(index).third.getValue() / 1E06F) / 100.0);
										}
									}
								}
							}
							totalSum = firstIndexSum + secondIndexSum + thirdIndexSum;
							if (firstIndexSum > 0.0F) {
								cornAccHolder.cell2.setText("+" + String.format("%.2f", Float.valueOf(firstIndexSum)));
							} else {
								cornAccHolder.cell2.setText(String.format("%.2f", Float.valueOf(firstIndexSum)));
							}
							if (secondIndexSum > 0.0F) {
								cornAccHolder.cell3.setText("+" + String.format("%.2f", Float.valueOf(secondIndexSum)));
							} else {
								cornAccHolder.cell3.setText(String.format("%.2f", Float.valueOf(secondIndexSum)));
							}
							if (thirdIndexSum > 0.0F) {
								cornAccHolder.cell4.setText("+" + String.format("%.2f", Float.valueOf(thirdIndexSum)));
							} else {
								cornAccHolder.cell4.setText(String.format("%.2f", Float.valueOf(thirdIndexSum)));
							}
							if (totalSum > 0.0F) {
								cornAccHolder.cell5.setText("+" + String.format("%.2f", Float.valueOf(totalSum)));
							} else {
								cornAccHolder.cell5.setText(String.format("%.2f", Float.valueOf(totalSum)));
							}
							// The truncated sums are copied back so the colouring below uses them.
							firstSum = firstIndexSum;
							secondSum = secondIndexSum;
							thirdSum = thirdIndexSum;
						}
						// The trend layout leaves cells 2 to 4 uncoloured and whitens cell1. cell5
						// is coloured by the total either way.
						if (!Quadetec.isTrendProduct()) {
							ColorPalette.setTextColorByChange(firstSum, cornAccHolder.cell2);
							ColorPalette.setTextColorByChange(secondSum, cornAccHolder.cell3);
							ColorPalette.setTextColorByChange(thirdSum, cornAccHolder.cell4);
						} else {
							cornAccHolder.cell1.setTextColor(Color.WHITE);
						}
						ColorPalette.setTextColorByChange(totalSum, cornAccHolder.cell5);
					}
					// keep the row's scroll position in line with the header
					if (Quadetec.isTrendProduct()) {
						// In the trend layout the row's second child is the scrolling view itself.
						// The scroll is posted so it is applied after the row is laid out, and it
						// is skipped when the row is already aligned.
						final View scrollChild = ((ViewGroup) rowView).getChildAt(1);
						final int targetScrollX = corpHeadScroll.getScrollX();
						if (scrollChild.getScrollX() != targetScrollX) {
							scrollChild.post(new Runnable() {
								@Override
								public void run() {
									scrollChild.scrollTo(targetScrollX, 0);
								}
							});
						}
						break;
					}
					// Other layouts nest the scrolling view as the first child of the row's second
					// child, and it is aligned with corpHeadScroll at once.
					View childAt = ((ViewGroup) ((ViewGroup) rowView).getChildAt(1)).getChildAt(0);
					int scrollX = corpHeadScroll.getScrollX();
					if (childAt.getScrollX() != scrollX) {
						childAt.scrollTo(scrollX, 0);
					}
					break;
				}
				case Loan_Trading:
					if (isCurrentPeriod) {
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
							// Same layout and null handling as the three-corps futures row, but
							// with buy and sell quantities instead of amounts.
							FinancialStatements.Amount second = futureRows.get(position).second;
							FinancialStatements.Amount first = futureRows.get(position).first;
							FinancialStatements.Amount third = futureRows.get(position).third;
							headerOne.cell1.setText(PriceFormatter.formatDate(futureRows.get(position).date, PriceFormatter.DateFormat.M_D));
							if (futureRows.get(position).first != null) {
								headerOne.cell2.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyQty()));
								headerOne.cell3.setText(PriceFormatter.formatPrice(stockInfo, first.getSellQty()));
								headerOne.cell4.setText(PriceFormatter.formatPrice(stockInfo, first.getBuyQty() - first.getSellQty()));
								headerOne.cell2.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell3.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(first.getBuyQty() - first.getSellQty(), headerOne.cell4);
							} else {
								headerOne.cell2.setText("----");
								headerOne.cell3.setText("----");
								headerOne.cell4.setText("----");
								headerOne.cell2.setTextColor(Color.BLACK);
								headerOne.cell3.setTextColor(Color.BLACK);
								headerOne.cell4.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).third != null) {
								headerOne.cell5.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyQty()));
								headerOne.cell6.setText(PriceFormatter.formatPrice(stockInfo, third.getSellQty()));
								headerOne.cell7.setText(PriceFormatter.formatPrice(stockInfo, third.getBuyQty() - third.getSellQty()));
								headerOne.cell5.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell6.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(third.getBuyQty() - third.getSellQty(), headerOne.cell7);
							} else {
								headerOne.cell5.setText("----");
								headerOne.cell6.setText("----");
								headerOne.cell7.setText("----");
								headerOne.cell5.setTextColor(Color.BLACK);
								headerOne.cell6.setTextColor(Color.BLACK);
								headerOne.cell7.setTextColor(Color.BLACK);
							}
							if (futureRows.get(position).second != null) {
								headerOne.cell8.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyQty()));
								headerOne.cell9.setText(PriceFormatter.formatPrice(stockInfo, second.getSellQty()));
								headerOne.cell10.setText(PriceFormatter.formatPrice(stockInfo, second.getBuyQty() - second.getSellQty()));
								headerOne.cell8.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell9.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(second.getBuyQty() - second.getSellQty(), headerOne.cell10);
							} else {
								headerOne.cell8.setText("----");
								headerOne.cell9.setText("----");
								headerOne.cell10.setText("----");
								headerOne.cell8.setTextColor(Color.BLACK);
								headerOne.cell9.setTextColor(Color.BLACK);
								headerOne.cell10.setTextColor(Color.BLACK);
							}
							if (first == null && second == null && third == null) {
								headerOne.cell11.setText("----");
								headerOne.cell12.setText("----");
								headerOne.cell13.setText("----");
								headerOne.cell11.setTextColor(Color.BLACK);
								headerOne.cell12.setTextColor(Color.BLACK);
								headerOne.cell13.setTextColor(Color.BLACK);
							} else {
								float firstBuy = first != null ? first.getBuyQty() : 0.0F;
								float secondBuy = second != null ? second.getBuyQty() : 0.0F;
								float thirdBuy = third != null ? third.getBuyQty() : 0.0F;
								float firstSell = first != null ? first.getSellQty() : 0.0F;
								float secondSell = second != null ? second.getSellQty() : 0.0F;
								// firstSum is still 0 here, as in the three-corps branch, so a
								// missing third group adds nothing.
								float thirdSell = third != null ? third.getSellQty() : firstSum;
								float buyTotal = firstBuy + secondBuy + thirdBuy;
								headerOne.cell11.setText(PriceFormatter.formatPrice(stockInfo, buyTotal));
								float sellTotal = firstSell + secondSell + thirdSell;
								headerOne.cell12.setText(PriceFormatter.formatPrice(stockInfo, sellTotal));
								double netTotal = buyTotal - sellTotal;
								headerOne.cell13.setText(PriceFormatter.formatPrice(stockInfo, netTotal));
								headerOne.cell11.setTextColor(ColorPalette.neutralColorAlt);
								headerOne.cell12.setTextColor(ColorPalette.neutralColorAlt);
								ColorPalette.setTextColorByChange(netTotal, headerOne.cell13);
							}
						} else {
							// accountRows is oldest first, so rows are read from the end. With
							// getCount() of 20, position 0 reads element 19.
							FinancialStatements.FundamentalSummary summary = accountRows.get(getCount() - position - 1);
							headerOne.cell1.setText(PriceFormatter.formatDate(summary.getDate(), PriceFormatter.DateFormat.M_D));
							if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
								headerOne.cell2.setText(PriceFormatter.formatPrice(stockInfo, summary.getBuyAmount()));
								headerOne.cell3.setText(PriceFormatter.formatAmount(stockInfo, summary.getBuyChange(), true));
								ColorPalette.setTextColorByChange(summary.getBuyChange(), headerOne.cell3);
								// Ratio cells 4 and 7 are filled only for LoanFragment's Stock
								// market type. Otherwise they are set to empty text, so a recycled
								// row shows no old ratio.
								if (LoanFragment.marketType == SystemUtils.SecurityType.Stock) {
									headerOne.cell4.setText(PriceFormatter.formatPercent(summary.getBuyRatio() * 100.0F, true, false));
									ColorPalette.setTextColorByChange(summary.getBuyChange(), headerOne.cell4);
								} else {
									headerOne.cell4.setText("");
								}
								headerOne.cell5.setText(PriceFormatter.formatPrice(stockInfo, summary.getSellAmount()));
								headerOne.cell6.setText(PriceFormatter.formatAmount(stockInfo, summary.getSellChange(), true));
								ColorPalette.setTextColorByChange(summary.getSellChange(), headerOne.cell6);
								if (LoanFragment.marketType == SystemUtils.SecurityType.Stock) {
									headerOne.cell7.setText(PriceFormatter.formatPercent(summary.getSellRatio() * 100.0F, true, false));
									ColorPalette.setTextColorByChange(summary.getSellChange(), headerOne.cell7);
								} else {
									headerOne.cell7.setText("");
								}
								headerOne.cell8.setText(PriceFormatter.formatPrice(stockInfo, summary.getNetChange()));
								// cell9 passes the sell amount and the buy amount to formatChange.
								headerOne.cell9.setText(PriceFormatter.formatChange(summary.getSellAmount(), summary.getBuyAmount(), true, false));
								if (!Quadetec.isTrendProduct()) {
									ColorPalette.setTextColorByChange(summary.getBuyChange(), headerOne.cell2);
									ColorPalette.setTextColorByChange(summary.getSellChange(), headerOne.cell5);
									headerOne.cell8.setTextColor(ColorPalette.neutralColorAlt);
									headerOne.cell9.setTextColor(ColorPalette.neutralColorAlt);
								} else {
									headerOne.cell1.setTextColor(Color.WHITE);
								}
							} else {
								// Index names show the balance in units of 10,000, cut to two
								// decimals: 1,234,567 becomes 123.45. The buy change is truncated
								// toward zero the same way. The sell figures are cast to int,
								// which also truncates toward zero.
								float balance = (float) Math.floor(summary.getBuyAmount() / 100.0F) / 100.0F;
								float sellAmount = summary.getSellAmount();
								float sellChange = summary.getSellChange();
								float buyChange;
								if (summary.getBuyChange() > 0.0F) {
									buyChange = (float) Math.floor(summary.getBuyChange() / 100.0F) / 100.0F;
								} else {
									buyChange = (float) Math.ceil(summary.getBuyChange() / 100.0F) / 100.0F;
								}
								headerOne.cell2.setText(String.format("%.2f", Float.valueOf(balance)));
								if (summary.getBuyChange() > 0.0F) {
									headerOne.cell3.setText("+" + String.format("%.2f", Float.valueOf(buyChange)));
								} else {
									headerOne.cell3.setText(String.format("%.2f", Float.valueOf(buyChange)));
								}
								double buyChangeValue = buyChange;
								ColorPalette.setTextColorByChange(buyChangeValue, headerOne.cell3);
								headerOne.cell5.setText(String.valueOf((int) sellAmount));
								if (sellChange > 0.0F) {
									headerOne.cell6.setText("+" + String.valueOf((int) sellChange));
								} else {
									headerOne.cell6.setText(String.valueOf((int) sellChange));
								}
								double sellChangeValue = sellChange;
								ColorPalette.setTextColorByChange(sellChangeValue, headerOne.cell6);
								if (!Quadetec.isTrendProduct()) {
									ColorPalette.setTextColorByChange(buyChangeValue, headerOne.cell2);
									ColorPalette.setTextColorByChange(sellChangeValue, headerOne.cell5);
								} else {
									headerOne.cell1.setTextColor(Color.WHITE);
								}
							}
						}
					} else if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
						Calendar calendar = Calendar.getInstance();
						// Same period split and inclusive end-to-start summation as the
						// three-corps futures rows, but over quantities instead of amounts.
						int startIndex;
						int endIndex;
						switch (position) {
							case 0: {
								startIndex = findRowIndex('S', 0);
								endIndex = findRowIndex('E', 0);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).date, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_10) + startText + "~" + endText);
								break;
							}
							case 1: {
								startIndex = findRowIndex('S', 1);
								endIndex = findRowIndex('E', 1);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).date >> 9) + 1960,
										(futureRows.get(endIndex).date >> 5) - 1 & 0xf,
										futureRows.get(endIndex).date & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_11) + startText + "~" + endText);
								break;
							}
							case 2: {
								startIndex = findRowIndex('S', 2);
								endIndex = findRowIndex('E', 2);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).date >> 9) + 1960,
										(futureRows.get(endIndex).date >> 5) - 1 & 0xf,
										futureRows.get(endIndex).date & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_12) + startText + "~" + endText);
								break;
							}
							case 3: {
								startIndex = findRowIndex('S', 3);
								endIndex = findRowIndex('E', 3);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(endIndex).date, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_13) + startText + "~" + endText);
								break;
							}
							case 4: {
								startIndex = findRowIndex('S', 4);
								endIndex = findRowIndex('E', 4);
								calendar.set((futureRows.get(startIndex).date >> 9) + 1960,
										(futureRows.get(startIndex).date >> 5) - 1 & 0xf,
										futureRows.get(startIndex).date & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								calendar.set((futureRows.get(endIndex).date >> 9) + 1960,
										(futureRows.get(endIndex).date >> 5) - 1 & 0xf,
										futureRows.get(endIndex).date & 0x1f);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_14) + startText + "~" + endText);
								break;
							}
							case 5: {
								startIndex = findRowIndex('S', 5);
								int end = findRowIndex('E', 5);
								String startText = PriceFormatter.formatDate(futureRows.get(startIndex).date, PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(futureRows.get(end).date, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_5_15) + startText + "~" + endText);
								endIndex = end;
								break;
							}
							default:
								startIndex = 0;
								endIndex = 0;
								break;
						}
						float secondSum = 0.0F;
						float thirdSum = 0.0F;
						for (int index = endIndex; index <= startIndex; index++) {
							if (futureRows.get(index).first != null) {
								firstSum += futureRows.get(index).first.getBuyQty() - futureRows.get(index).first.getSellQty();
							}
							if (futureRows.get(index).second != null) {
								secondSum += futureRows.get(index).second.getBuyQty() - futureRows.get(index).second.getSellQty();
							}
							if (futureRows.get(index).third != null) {
								thirdSum += futureRows.get(index).third.getBuyQty() - futureRows.get(index).third.getSellQty();
							}
						}
						float totalSum = firstSum + secondSum + thirdSum;
						double firstValue = firstSum;
						headerTwo.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstValue, true));
						double secondValue = secondSum;
						headerTwo.cell3.setText(PriceFormatter.formatAmount(stockInfo, secondValue, true));
						double thirdValue = thirdSum;
						headerTwo.cell4.setText(PriceFormatter.formatAmount(stockInfo, thirdValue, true));
						double totalValue = totalSum;
						headerTwo.cell5.setText(PriceFormatter.formatAmount(stockInfo, totalValue, true));
						ColorPalette.setTextColorByChange(firstValue, headerTwo.cell2);
						ColorPalette.setTextColorByChange(secondValue, headerTwo.cell3);
						ColorPalette.setTextColorByChange(thirdValue, headerTwo.cell4);
						ColorPalette.setTextColorByChange(totalValue, headerTwo.cell5);
					} else {
						Calendar calendar = Calendar.getInstance();
						int startDate;
						int endDate;
						switch (position) {
							case 0: {
								// findRowDate returns packed date keys. Unlike the three-corps
								// rows, cases 1, 2 and 4 here look up an end date of their own and
								// snap that date to the week or month end.
								startDate = findRowDate('S', 0);
								endDate = findRowDate('E', 0);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_12) + startText + "~" + endText);
								break;
							}
							case 1: {
								startDate = findRowDate('S', 1);
								endDate = findRowDate('E', 1);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((endDate >> 9) + 1960, (endDate >> 5) - 1 & 0xf, endDate & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_13) + startText + "~" + endText);
								break;
							}
							case 2: {
								startDate = findRowDate('S', 2);
								endDate = findRowDate('E', 2);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(toWeekStartKey(calendar.getTime()), PriceFormatter.DateFormat.M_D);
								calendar.set((endDate >> 9) + 1960, (endDate >> 5) - 1 & 0xf, endDate & 0x1f);
								String endText = PriceFormatter.formatDate(weekEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_14) + startText + "~" + endText);
								break;
							}
							case 3: {
								startDate = findRowDate('S', 3);
								endDate = findRowDate('E', 3);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								String endText = PriceFormatter.formatDate(endDate, PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_15) + startText + "~" + endText);
								break;
							}
							case 4: {
								startDate = findRowDate('S', 4);
								endDate = findRowDate('E', 4);
								calendar.set((startDate >> 9) + 1960, (startDate >> 5) - 1 & 0xf, startDate & 0x1f);
								String startText = PriceFormatter.formatDate(monthStartKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								calendar.set((endDate >> 9) + 1960, (endDate >> 5) - 1 & 0xf, endDate & 0x1f);
								String endText = PriceFormatter.formatDate(monthEndKey(calendar.getTime(), 0), PriceFormatter.DateFormat.M_D);
								headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_16) + startText + "~" + endText);
								break;
							}
							case 5: {
								int periodEnd;
								if (hasDateFilter) {
									startDate = findRowDate('S', 5);
									periodEnd = findRowDate('E', 5);
									String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
									String endText = PriceFormatter.formatDate(periodEnd, PriceFormatter.DateFormat.M_D);
									headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
								} else {
									// Without the date filter, the range begins at the dayCount-th
									// newest row: with 30 rows and dayCount 10 that is index 20.
									// accountRows must hold at least dayCount rows.
									startDate = accountRows.get(accountRows.size() - 1 - dayCount + 1).getDate();
									periodEnd = findRowDate('E', 0);
									String startText = PriceFormatter.formatDate(startDate, PriceFormatter.DateFormat.M_D);
									String endText = PriceFormatter.formatDate(periodEnd, PriceFormatter.DateFormat.M_D);
									headerTwo.cell1.setText(getResources().getString(R.string.fa_2_6_17) + startText + "~" + endText);
								}
								endDate = periodEnd;
								break;
							}
							default:
								startDate = 0;
								endDate = 0;
								break;
						}
						float secondSum;
						float thirdSum;
						if (!stockInfo.getName().equals("加權指數") && !stockInfo.getName().equals("櫃檯指數")) {
							int firstIndex = -1;
							secondSum = 0.0F;
							thirdSum = 0.0F;
							// accountRows is oldest first. Rows before startDate are skipped, the
							// loop stops at the first row past endDate, and firstIndex keeps the
							// first row inside the range.
							for (int index = 0; index < accountRows.size(); index++) {
								if (accountRows.get(index).getDate() >= startDate) {
									if (accountRows.get(index).getDate() > endDate) {
										break;
									}
									if (firstIndex < 0) {
										firstIndex = index;
									}
									firstSum += accountRows.get(index).getBuyChange();
									secondSum += accountRows.get(index).getSellChange();
									thirdSum += accountRows.get(index).getNetChange();
								}
							}
							headerTwo.cell2.setText(PriceFormatter.formatAmount(stockInfo, firstSum, true));
							// The percentage base is the buy balance before the range's first day,
							// that day's amount minus its change: 1,000 with a change of 100 gives
							// 900. With no row in range, the base falls back to 1.0 and the sum is
							// 0.
							if (firstIndex != -1) {
								headerTwo.cell3.setText(PriceFormatter.formatChange(firstSum,
										accountRows.get(firstIndex).getBuyAmount() - accountRows.get(firstIndex).getBuyChange(), true, true));
							} else {
								headerTwo.cell3.setText(PriceFormatter.formatChange(firstSum, 1.0F, true, true));
							}
							headerTwo.cell4.setText(PriceFormatter.formatAmount(stockInfo, secondSum, true));
							if (firstIndex != -1) {
								headerTwo.cell5.setText(PriceFormatter.formatChange(secondSum,
										accountRows.get(firstIndex).getSellAmount() - accountRows.get(firstIndex).getSellChange(), true, true));
							} else {
								headerTwo.cell5.setText(PriceFormatter.formatChange(secondSum, 1.0F, true, true));
							}
							headerTwo.cell6.setText(PriceFormatter.formatAmount(stockInfo, thirdSum, true));
						} else {
							// Index names truncate each day's change toward zero to two decimals
							// of 10,000 units before adding. The percentage bases use the same
							// units: a base of 1,234,567 becomes 123.45.
							int firstIndex = -1;
							float buyChangeSum = 0.0F;
							float sellChangeSum = 0.0F;
							for (int index = 0; index < accountRows.size(); index++) {
								if (accountRows.get(index).getDate() >= startDate) {
									if (accountRows.get(index).getDate() > endDate) {
										break;
									}
									if (firstIndex < 0) {
										firstIndex = index;
									}
									float nextBuyChangeSum;
									if (accountRows.get(index).getBuyChange() > 0.0F) {
										nextBuyChangeSum = (float) (buyChangeSum + Math.floor(accountRows.get(index).getBuyChange() / 100.0F) / 100.0);
									} else {
										nextBuyChangeSum = (float) (buyChangeSum + Math.ceil(accountRows.get(index).getBuyChange() / 100.0F) / 100.0);
									}
									float nextSellChangeSum;
									if (accountRows.get(index).getSellChange() > 0.0F) {
										nextSellChangeSum = (float) (sellChangeSum + Math.floor(accountRows.get(index).getSellChange() / 100.0F) / 100.0);
									} else {
										nextSellChangeSum = (float) (sellChangeSum + Math.ceil(accountRows.get(index).getSellChange() / 100.0F) / 100.0);
									}
									buyChangeSum = nextBuyChangeSum;
									sellChangeSum = nextSellChangeSum;
								}
							}
							if (buyChangeSum > 0.0F) {
								headerTwo.cell2.setText("+" + String.format("%.2f", Float.valueOf(buyChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell3.setText(PriceFormatter.formatChange(buyChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getBuyAmount()
											- accountRows.get(firstIndex).getBuyChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							} else {
								headerTwo.cell2.setText(String.format("%.2f", Float.valueOf(buyChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell3.setText(PriceFormatter.formatChange(buyChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getBuyAmount()
											- accountRows.get(firstIndex).getBuyChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							}
							if (sellChangeSum > 0.0F) {
								headerTwo.cell4.setText("+" + String.format("%.2f", Float.valueOf(sellChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell5.setText(PriceFormatter.formatChange(sellChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getSellAmount()
											- accountRows.get(firstIndex).getSellChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							} else {
								headerTwo.cell4.setText(String.format("%.2f", Float.valueOf(sellChangeSum)));
								if (firstIndex != -1) {
									headerTwo.cell5.setText(PriceFormatter.formatChange(sellChangeSum,
											(float) Math.floor((accountRows.get(firstIndex).getSellAmount()
											- accountRows.get(firstIndex).getSellChange()) / 10000.0F * 100.0F) / 100.0F, true, true));
								}
							}
							firstSum = buyChangeSum;
							secondSum = sellChangeSum;
							// Index rows have no net sum, so thirdSum is 0 and cell6 gets the
							// colour for zero.
							thirdSum = 0.0F;
						}
						double firstValue = firstSum;
						ColorPalette.setTextColorByChange(firstValue, headerTwo.cell2);
						double secondValue = secondSum;
						ColorPalette.setTextColorByChange(secondValue, headerTwo.cell4);
						if (!Quadetec.isTrendProduct()) {
							// The check reads the text already in the cell. "----" gets black;
							// anything else is coloured by the sign of the sum.
							if (headerTwo.cell3.getText().equals("----")) {
								headerTwo.cell3.setTextColor(Color.BLACK);
							} else {
								ColorPalette.setTextColorByChange(firstValue, headerTwo.cell3);
							}
							if (headerTwo.cell5.getText().equals("----")) {
								headerTwo.cell5.setTextColor(Color.BLACK);
							} else {
								ColorPalette.setTextColorByChange(secondValue, headerTwo.cell5);
							}
							ColorPalette.setTextColorByChange(thirdSum, headerTwo.cell6);
						} else {
							headerTwo.cell1.setTextColor(Color.WHITE);
						}
					}
					// keep the row's scroll position in line with the header
					if (!Quadetec.isTrendProduct()) {
						// Only the non-trend layout follows headScroll. Its scrolling view is the
						// first child of the row's second child.
						View childAt = ((ViewGroup) ((ViewGroup) rowView).getChildAt(1)).getChildAt(0);
						int scrollX = headScroll.getScrollX();
						if (childAt.getScrollX() != scrollX) {
							childAt.scrollTo(scrollX, 0);
						}
					}
					break;
				default:
					break;
			}
			return rowView;
		}

	}

	private static class FutureRecord {
		com.quadetec.android.quadetec.data.broker.FinancialStatements.Amount first, second, third;
		int count;
	}

	// ---------------- [BranchListAdapter] Start ---------------
	private class BranchListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int screenWidth;

		class BranchItemHolder {
			FontFitTextView priceText, buyText, sellText, netText, ratioText, amountText;
			ListViewItemScroll itemScroll;
			int position;

		}

		@Override
		public int getCount() {
			// Rows appear only while the static branch-trade data belongs to this view's exchange
			// and symbol. Otherwise the count is 0, so another stock's branch trades are never
			// listed here.
			if (BrokerBranchTrade.getSymbol().equals(brokerInfo.getKey()))
				return BrokerData.getInstance().getBranchTrades().size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public BranchListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			final BranchItemHolder holder;

			if (convertView == null) {
				holder = new BranchItemHolder();
				view = inflater.inflate(R.layout.fa_listitem_branch, null);

				holder.priceText = (FontFitTextView) view.findViewById(R.id.fa_textview02);
				holder.buyText = (FontFitTextView) view.findViewById(R.id.fa_textview03);
				holder.sellText = (FontFitTextView) view.findViewById(R.id.fa_textview04);
				holder.netText = (FontFitTextView) view.findViewById(R.id.fa_textview05);
				holder.ratioText = (FontFitTextView) view.findViewById(R.id.fa_textview06);
				holder.amountText = (FontFitTextView) view.findViewById(R.id.fa_textview07);
				holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);

				holder.itemScroll.setBackgroundResource(android.R.drawable.list_selector_background);
				// The row is linked to the list and to its header so horizontal scrolling can be
				// coordinated between them.
				holder.itemScroll.setListView(branchStockListView);
				holder.itemScroll.setListViewHeadScroll(branchListHead);

				holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
					@Override
					public void onScrollStateChanged(ListViewItemScroll listViewItemScroll, int scrollState) {
						if (scrollState == 0) {
							scrolling = true;
						} else if (scrollState == 2) {
							scrolling = false;
						}
					}

					@Override
					public void onScrollEnd() {

					}

					@Override
					public void onScrolled(int l, int t, int oldl, int oldt) {

					}
				});

				// The outer context must be an Activity, or this cast throws. The width is read
				// only when a row is inflated.
				screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

				int sixTextWidth = getResources().getDimensionPixelSize(R.dimen.q98_text_size) * 6;
				int fourTextWidth = getResources().getDimensionPixelSize(R.dimen.q98_text_size) * 4;

				// Five value columns share half of what is left after ten text widths. For a
				// screen of 1080 and a text size of 40, the column is (1080-240-160)/2 = 340 and
				// the row is 160+5*340 = 1860 wide. The row is then wider than the screen and
				// scrolls sideways.
				int columnWidth = (screenWidth - sixTextWidth - fourTextWidth) / 2;
				int rowHeight = (int) getResources().getDimension(R.dimen.q98_listview_item_height);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight);
				holder.itemScroll.setLayoutParams(params);

				holder.priceText.setLayoutParams(new LinearLayout.LayoutParams(fourTextWidth, rowHeight));
				holder.buyText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.sellText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.netText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.ratioText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));
				holder.amountText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, rowHeight));

				view.setTag(holder);

			} else {
				view = convertView;
				holder = (BranchItemHolder) view.getTag();
			}

			// A new listener is made on every bind so it captures the current position. A recycled
			// row keeping an older listener would open the wrong branch.
			OnClickListener ocl = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ignoreClick) {
						// A click on a branch missing from BrokerBranchCache does nothing, which
						// matches the blank row drawn below.
						if (BrokerBranchCache.getBranch(BrokerData.getInstance().getBranchTrades().get(position).getSymbol()) == null) {
							return;

						}

						dataSourceA = BrokerData.getInstance().getBranchTrades().get(position);
						if (dataSourceA != null) {
							amounts[0] = dataSourceA.getBuyVolume();
							amounts[1] = dataSourceA.getSellVolume();
							amounts[2] = dataSourceA.getShareRatio();
							amounts[3] = dataSourceA.getAmount();
							amounts[4] = BrokerBranchTrade.getRatio();

						}
						// The static amounts and the flag are set first, so they hold this row's
						// values by the time showContent runs.
						brokerDetailPending = false;
						showContent(8, 1);

					}
					// The flag is reset on every click, so setting ignoreClick swallows just the
					// next click.
					ignoreClick = false;
				}
			};
			holder.itemScroll.getChildAt(0).setOnClickListener(ocl);

			BrokerBranchTrade.BrokerBranchTradeEntry data = BrokerData.getInstance().getBranchTrades().get(position);

			// This field is overwritten by every row that is bound, so it holds the last row
			// drawn, not the clicked one.
			currentBrokerKey = data.getSymbol();

			holder.position = position;

			// Every cell is cleared, because a recycled view would otherwise keep the previous
			// row's text.
			if (BrokerBranchCache.getBranch(currentBrokerKey) == null) {

				holder.priceText.setText("");
				holder.buyText.setText("");
				holder.sellText.setText("");
				holder.netText.setText("");
				holder.ratioText.setText("");
				holder.amountText.setText("");
				return view;
			}

			// Volumes are turned into thousands and truncated toward zero, so 2,499 becomes 2 and
			// anything under 1,000 becomes 0 and shows as "0".
			int b = (int) (data.getBuyVolume() / 1000.0);
			int s = (int) (data.getSellVolume() / 1000.0);
			switch (tradeSide) {
			case BUY:
				holder.priceText.setText(b - s == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, b - s, true));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));

				double percent = 0d;

				// getRatio() is divided by 1000 to match the unit of b and s. For example, b=5,
				// s=2 and ratio=30,000 give 3 / 30 * 100 = 10 percent.
				percent = (Math.abs(b - s) / ((BrokerBranchTrade.getRatio()) / 1000.0)) * 100d;

				holder.netText.setText(PriceFormatter.formatPercent((float) percent, true, false));
				// 佔比
				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, data.getAmount()));
				break;
			case SELL:
				holder.priceText.setText(b - s == 0 ? "0" : PriceFormatter.formatSignedVolume(stockInfo, b - s, true));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));

				double percents = 0d;

				percents = Math.abs(s - b) / ((BrokerBranchTrade.getRatio()) / 1000.0) * 100;

				holder.netText.setText(PriceFormatter.formatPercent((float) percents, true, false));

				// 佔比
				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, data.getAmount()));
				break;
			// The total case shows buy plus sell and computes its percent from that sum, not from
			// the difference.
			case TOTALBUYSELL:
				holder.priceText.setText(b + s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b + s));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));

				double percentss = 0d;

				percentss = (b + s) / ((BrokerBranchTrade.getRatio()) / 1000.0) * 100;

				holder.netText.setText(PriceFormatter.formatPercent((float) percentss, true, false));

				// 佔比

				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, data.getAmount()));
				break;
			case DIFFBUYSELL:
				// Unlike BUY and SELL, this case shows the net as an unsigned absolute difference.
				holder.priceText.setText(b - s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, Math.abs(b - s)));
				holder.buyText.setText(b == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, b));
				holder.sellText.setText(s == 0 ? "0" : PriceFormatter.formatVolume(stockInfo, s));
				double percentsss = 0d;

				percentsss = (Math.abs(b - s)) / ((BrokerBranchTrade.getRatio()) / 1000d) * 100;

				holder.netText.setText(PriceFormatter.formatPercent((float) percentsss, true, false));
				// 佔比

				holder.ratioText.setText(PriceFormatter.formatValue(stockInfo, data.getShareRatio()));
				// 金額
				holder.amountText.setText(PriceFormatter.formatValue(stockInfo, data.getAmount()));
				break;
			default:
				break;
			}

			// keep the row's horizontal scroll in step with the header
			if (!Quadetec.isTrendProduct()) {
				ViewGroup linearLayout = (ViewGroup) view;
				// This relies on the row layout having its scrolling view as the first child of
				// the second child.
				View linearLayout2 = ((ViewGroup) linearLayout.getChildAt(1)).getChildAt(0);
				// A recycled row keeps its old scroll offset, so it is moved to the header's
				// offset. It is moved only when the two differ.
				int scrollX = branchListHead.getScrollX();
				if (linearLayout2.getScrollX() != scrollX) {
					linearLayout2.scrollTo(scrollX, 0);
				}
			}
			return view;
		}
	}
	private View.OnClickListener itemClickListener;

	/**
	 * The record's ratio is a fraction, so 0.0125 is scaled to 1.25 before percent formatting.
	 */
	private class DailyRatioRow {
		String date;
		String ratio;
		String label;

		public DailyRatioRow(FinancialStatements.DayRecord record, String label) {
			date = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.M_D);
			ratio = PriceFormatter.formatPercent(record.getRatio() * 100.0F, true, false);
			this.label = label;
		}

		/**
		 * Takes text that is already formatted; nothing is converted.
		 */
		public DailyRatioRow(String date, String label, String ratio) {
			this.date = date;
			this.label = label;
			this.ratio = ratio;
		}
	}

	private class MonthlyAmountRow {
		String month;
		String amount;
		String ratio;

		/**
		 * The amount is formatted with the outer stockInfo, so that field must be set before a row
		 * is built.
		 */
		public MonthlyAmountRow(FinancialStatements.DayRecord record) {
			month = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.YYYY_MM);
			amount = PriceFormatter.formatPrice(FundamentalBroker.this.stockInfo, record.getAmount());
			ratio = PriceFormatter.formatPercent(record.getRatio() * 100.0F, true, false);
		}
	}
    public static boolean isLoading;

    /**
     * One adapter serves several tabs. Row layout and binding are chosen by type, which must be
     * set before the list asks for counts or views.
     */
    private class TabAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private BrokerTab type;
        private int itemWidth;
        private int screenWidth;
        private int firstWidth;

        public TabAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Row counts depend on the tab in type. Tabs not listed here report no rows, and
            // getView gives them the generic three-text row.
            switch (type) {
                case Broker_INOUT:
                    return brokerList.size();
                case Three_Corps:
                    return brokerData.getFirstInvestorSeries().getEntries().size();
                case Broker_Buy_Sell:
                    if (FundamentalFragment.needsRefresh && buySellData.getRows().size() == 0) {
                        return 0;
                    }
                    return buySellData.getRows().size();
                case BrokerBranch_INOUT:
                    return brokerList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            View targetView = convertView;
            switch (type) {
                case Broker_INOUT:
                    targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_8, null);
                    holder = new HeaderHolder();
                    holder.gridButton = (GridViewButton) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.FA_textview01);
                    targetView.setTag(holder);
                    break;
                case Broker_Buy_Sell:
                    // Only the Buy_Sell tab reuses convertView. Every other tab inflates a new row
                    // and holder on each call.
                    if (convertView == null) {
                        if (Quadetec.isTrendProduct()) {
                            targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_7_trendpower, null);
                        } else {
                            targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_7, null);
                        }
                        holder = new HeaderHolder();
                        holder.cell1 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview01);
                        holder.cell2 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview02);
                        holder.cell3 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview03);
                        if (!Quadetec.isTrendProduct()) {
                            // In the standard product these starting colours are replaced in
                            // getView by the net-sign colouring.
                            holder.cell2.setTextColor(ColorPalette.upTextColor);
                            holder.cell3.setTextColor(ColorPalette.downTextColor);
                        } else {
                            // The trend product hides the first column and keeps the layout's own
                            // text colours.
                            holder.cell1.setVisibility(GONE);
                        }
                        holder.cell4 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview04);
                        holder.cell5 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview05);
                        holder.cell6 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview06);

                        holder.headScroll = (ListViewHeadScroll) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.listHead);
                        // Column widths are measured only when a fresh Buy_Sell row is inflated.
                        // The first column gets four text heights and the rest of the screen is
                        // split in three. For example, a 1080 px screen with a 30 px text size
                        // gives 120 px and 320 px.
                        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                        firstWidth = (int) (4f * getResources().getDimension(com.quadetec.android.q98.AppResources.DimenRes.q98_text_size));
                        itemWidth = (screenWidth - firstWidth) / 3;

                        int defaultSize = ViewGroup.LayoutParams.MATCH_PARENT;
                        if (Quadetec.isTrendProduct()) {
                            holder.cell2.getLayoutParams().width = firstWidth;

                            holder.itemScroll = (ListViewItemScroll) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.linear_item_scroll);

                            holder.itemScroll.setListView(brokerListView);
                            holder.itemScroll.setListViewHeadScroll(headScroll);
                            OnClickListener clickListener = new OnClickListener() {
                                public void onClick(View v) {
                                    // The click reads the trade report for the buy/sell side and
                                    // quantity selected at click time, not buySellData. The
                                    // position it uses is the one captured when this row was
                                    // inflated.
                                    if (brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getRows().size() > 0) {
                                        ReportSync.syncRatio(brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getRows().get(position).getBroker(), brokerInfo);

                                        selectedCode = brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getRows().get(position).getBroker().getName();
                                        Bundle bld = new Bundle();
                                        bld.putString("stock_name", brokerInfo.getDisplayName());
                                        bld.putString("stock_id", brokerInfo.getKey());
                                        context.startActivity(new Intent(context, BrokerList.class).putExtras(bld));
                                    }
                                }
                            };
                            // The click target is the first child of the item scroll, not the
                            // whole row.
                            holder.itemScroll.getChildAt(0).setOnClickListener(clickListener);

                            // In the trend product, rows take a fixed height from resources
                            // instead of filling the parent.
                            defaultSize = (int) getResources().getDimension(com.quadetec.android.q98.AppResources.DimenRes.q98_listview_item_height);

                        }
                        // These fixed sizes are applied after the trend-only width for cell2.
                        holder.cell1.setLayoutParams(new LayoutParams(firstWidth, defaultSize));
                        holder.cell2.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell3.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell4.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell5.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell6.setLayoutParams(new LayoutParams(itemWidth, defaultSize));

                        targetView.setTag(holder);
                    } else {
                        holder = (HeaderHolder) convertView.getTag();
                    }
                    break;
                case BrokerBranch_INOUT:
                    targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_7_branch, null);
                    holder = new HeaderHolder();
                    holder.gridButton = (GridViewButton) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.FA_textview01);
                    targetView.setTag(holder);
                    break;
                default:
                    targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_1, null);
                    holder = new HeaderHolder();
                    holder.titleView = (TextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview01);
                    holder.firstView = (TextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview02);
                    holder.changeView = (TextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview03);
                    targetView.setTag(holder);
                    break;
            }

            switch (type) {
                case Broker_INOUT:
                    holder.gridButton.setText(brokerList.get(position).getName());
                    holder.gridButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The tapped name is matched exactly against the full broker cache to
                            // find its id. If no name matches, nothing happens and the activity
                            // stays open.
                            for (BrokerCache.Broker b : BrokerCache.getBrokers()) {
                                if (b.getName().compareTo(brokerList.get(position).getName()) == 0) {
                                    // A result carrying brokerID is set only while isLoading is
                                    // true. The activity finishes on any match.
                                    if (isLoading) {
                                        Intent it = new Intent();
                                        Bundle bld = new Bundle();
                                        bld.putInt("brokerID", b.getId());
                                        it.putExtras(bld);
                                        ((Activity) context).setResult(1, it);
                                    }
                                    ((Activity) context).finish();
                                    return;
                                }
                            }
                        }
                    });
                    break;
                case Broker_Buy_Sell:
                    holder.cell1.setText(buySellData.getRows().get(position).getBroker().getName());
                    // The net figure is buy volume minus sell volume. For example, buying 1500 and
                    // selling 400 gives 1100, which is formatted as a signed change; an exact zero
                    // prints a plain "0".
                    float diff = buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume();
                    holder.cell2.setText(diff == 0f ? "0" : PriceFormatter.formatChange(stockInfo, diff, true));
                    float eValue = buySellData.getRows().get(position).getBuyVolume();
                    holder.cell3.setText(eValue == 0f ? "0" : PriceFormatter.formatVolume(stockInfo, eValue));
                    float dValue = buySellData.getRows().get(position).getSellVolume();
                    holder.cell4.setText(dValue == 0f ? "0" : PriceFormatter.formatVolume(stockInfo, dValue));
                    // Average trade price is amount divided by volume for each side. For example,
                    // a buy amount of 52000 over a buy volume of 1000 prints 52.
                    holder.cell5.setText(PriceFormatter.formatPrice(stockInfo, buySellData.getRows().get(position).getBuyAmount() / buySellData.getRows().get(position).getBuyVolume()));
                    holder.cell6.setText(PriceFormatter.formatPrice(stockInfo, buySellData.getRows().get(position).getSellAmount() / buySellData.getRows().get(position).getSellVolume()));
                    // The colour steps below run in order and later ones win. Cell4 is first
                    // coloured by the net change and cells 5 and 6 by the selected trade side, but
                    // the sign test right after recolours cells 2 to 6.
                    if (!Quadetec.isTrendProduct()) {
                        ColorPalette.setTextColorByChange(buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume(), holder.cell4);
                        holder.cell5.setTextColor(FundamentalFragment.buySell == TradeSide.BUY ? ColorPalette.upTextColor : ColorPalette.downTextColor);
                        holder.cell6.setTextColor(FundamentalFragment.buySell == TradeSide.BUY ? ColorPalette.upTextColor : ColorPalette.downTextColor);
                        if (buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume() > 0) {
                            holder.cell2.setTextColor(ColorPalette.upTextColor);
                            holder.cell3.setTextColor(ColorPalette.upTextColor);
                            holder.cell4.setTextColor(ColorPalette.upTextColor);
                            holder.cell5.setTextColor(ColorPalette.upTextColor);
                            holder.cell6.setTextColor(ColorPalette.upTextColor);

                        } else if (buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume() < 0) {
                            holder.cell2.setTextColor(ColorPalette.downTextColor);
                            holder.cell3.setTextColor(ColorPalette.downTextColor);
                            holder.cell4.setTextColor(ColorPalette.downTextColor);
                            holder.cell5.setTextColor(ColorPalette.downTextColor);
                            holder.cell6.setTextColor(ColorPalette.downTextColor);
                        } else {
                            holder.cell2.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell3.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell4.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell5.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell6.setTextColor(ColorPalette.neutralColorAlt);
                        }

                        // This runs after the sign colouring so that "----" placeholders always
                        // end up black, whatever the net sign.
                        if (holder.cell2.getText().equals("----")) holder.cell2.setTextColor(Color.BLACK);
                        if (holder.cell3.getText().equals("----")) holder.cell3.setTextColor(Color.BLACK);
                        if (holder.cell4.getText().equals("----")) holder.cell4.setTextColor(Color.BLACK);
                        if (holder.cell5.getText().equals("----")) holder.cell5.setTextColor(Color.BLACK);

                        if (holder.cell6.getText().equals("----")) holder.cell6.setTextColor(Color.BLACK);

                    }

                    // Outside the trend product the row has no item scroll wired to the list. Its
                    // offset is copied from the header on each bind instead.
                    if (!Quadetec.isTrendProduct()) {
                        // keep the row's horizontal scroll in step with the header
                        ViewGroup parent2 = (ViewGroup) ((ViewGroup) targetView).getChildAt(1);
                        View childView = parent2.getChildAt(0);
                        int position1 = headScroll.getScrollX();
                        int currentPosition = childView.getScrollX();
                        if (currentPosition != position1) {
                            childView.scrollTo(headScroll.getScrollX(), 0);
                        }

                    }

                    break;
                case BrokerBranch_INOUT:
                    holder.gridButton.setText(brokerList.get(position).getName());
                    holder.gridButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The branch list is rebuilt from scratch on every tap. It keeps only
                            // branches whose rank equals the tapped broker's id, then sorts them
                            // before the grid is shown.
                            items.clear();
                            // This is a static field, so the chosen index is shared by every
                            // instance of this view.
                            selectedBrokerIndex = position;
                            for (BrokerBranchCache.BranchEntry b : BrokerBranchCache.getBranches()) {
                                if (b.getRank() - brokerList.get(position).getId() == 0) {
                                    items.add(b);
                                }
                            }
                            sortItems(items);
                            branchNameText.setText(brokerList.get(position).getName());
                            companyHeaderText.setText(getResources().getString(com.quadetec.android.q98.AppResources.StringRes.branch_company));
                            branchGrid.setAdapter(branchAdapter);
                            // Tapping swaps the header area for the branch grid; the broker header
                            // is hidden until something shows it again.
                            headerLayout.setVisibility(GONE);
                            branchLayout.setVisibility(VISIBLE);
                        }
                    });
                    break;
                default:
                    break;
            }

            return targetView;
        }
    }
    GridView gridSecond;
    Button branchBackButton;
    private ValueKind valueMode = ValueKind.Amount;
    private OwnerKind tradeType = OwnerKind.Trade;

    public void resetView(boolean loading) {
        isLoading = loading;
        this.removeAllViews();
        // Value and ownership modes go back to Amount and Trade on every rebuild.
        valueMode = ValueKind.Amount;
        tradeType = OwnerKind.Trade;
        stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
        // Always builds the view for index 9, whatever the current tab is.
        View view = createTabView(9);
        if (view != null) {
            addView(view);
        }

        // currentTab must be set before this call, since switching on a null enum throws
        // NullPointerException. Only Broker_INOUT gets its adapter bound again here.
        switch (currentTab) {
            case Broker_INOUT:
                brokerGrid.setAdapter(tabAdapter);
                break;
        }
    }

    // Shows the view for the given tab index and binds the adapter of the current section.
    public void showSection(int curTab) {
        // The context must be an Activity, or this cast throws ClassCastException. The result is
        // set to cancelled before the view is rebuilt.
        Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_CANCELED);
        this.removeAllViews();
        valueMode = ValueKind.Amount;
        tradeType = OwnerKind.Trade;

        stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

        View view = createTabView(curTab);
        // Indices 0 to 2 go through addViewOnce with the shared page list. Indices 3 to 8 are
        // added only when non-null. Any other index builds a view that is never attached.
        switch (curTab) {
            case 0:
            case 1:
            case 2:
                addViewOnce(view, CompanyFragment.pageViews);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (view != null) {
                    addView(view);
                }
                break;
        }

        switch (currentTab) {
            case Broker_INOUT:
                brokerGrid.setAdapter(tabAdapter);
                break;
            case Three_Corps:
            case Loan_Trading:
                // Both tabs build futures rows the same way. They differ in the stock path and in
                // which list view gets the adapter.
                switch (currentTab) {
                    case Three_Corps:
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            buildBnRows();
                        } else {
                            buildDqRows();
                        }
                        corpHeadScroll.getListView().setAdapter(gridAdapter);
                        break;
                    case Loan_Trading:
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            buildBnRows();
                        } else {
                            accountRows = new ArrayList<FinancialStatements.FundamentalSummary>(brokerData.getMarginTrading()
                                    .getEntries());
                            // An empty summary leaves firstDate and lastDate at their earlier
                            // values. Otherwise they come from the first and last entries, in the
                            // order the summary returns them.
                            if (accountRows.size() != 0) {
                                firstDate = accountRows.get(0).getDate();
                                lastDate = accountRows.get(accountRows.size() - 1).getDate();
                            }
                        }
                        brokerListHead.getListView().setAdapter(gridAdapter);
                        break;
                }
                break;
            case Broker_Buy_Sell:
                headScroll.getListView().setAdapter(tabAdapter);
                headScroll.getListView().setOnItemClickListener(brokerClickListener);
                break;
            case BrokerBranch_INOUT:
                // Sorting works on this copy of the cached brokers.
                brokerList = new ArrayList<BrokerCache.Broker>(
                        BrokerCache.getBrokers());
                brokerList = sortByValue(brokerList);
                // The branch view opens at company level: the header is shown and the branch
                // layout is hidden until a company is chosen.
                headerLayout.setVisibility(View.VISIBLE);
                branchLayout.setVisibility(View.GONE);
                gridSecond.setAdapter(tabAdapter);
                companyHeaderText.setText(getResources().getString(
                        AppResources.StringRes.head_company));
                branchBackButton.setOnClickListener(backButtonListener);
                break;
        }
    };

	/**
	 * Runs on every tab switch. Each call replaces the three adapters with fresh instances, but
	 * the tab views are inflated only once and then reused. Positions outside 0 to 9 return null.
	 */
	private View createTabView(int position) {
		
		tabAdapter = new TabAdapter(getContext());
		gridAdapter = new HeadListAdapter(getContext(), 0);
		branchAdapter = new BrokerAdapter(getContext());
		Log.d("FundamentalBroker", "arg0 = " + position);
		
		switch (position) {
		case 0:
			currentTab = BrokerTab.Corp_and_Board_Ration;
			tabAdapter.type = currentTab;
			if (boardView == null) {
				boardView = inflater.inflate(
						R.layout.fundamental_2_1, null);

			}
			return boardView;
		case 1:
			currentTab = BrokerTab.Board_Holding;
			tabAdapter.type = currentTab;

			if (boardView == null) {
				boardView = inflater.inflate(
						R.layout.fundamental_2_1, null);
			}
			// Cases 0 to 2 share one boardView. Positions 1 and 2 return null and only point
			// boardListView at the first or the second list inside it.
			boardListView = (ListView) boardView.findViewById(R.id.FA_ListView1);
			return null;
		case 2:
			currentTab = BrokerTab.Board_Pledge;
			tabAdapter.type = currentTab;

			if (boardView == null) {
				boardView = inflater.inflate(
						R.layout.fundamental_2_1, null);
			}
			boardListView = (ListView) boardView.findViewById(R.id.FA_ListView2);
			return null;
		case 3:
			currentTab = BrokerTab.Today_Store;
			tabAdapter.type = currentTab;

			// Non-futures use the 2_4 layout. Futures whose name matches one of the two index
			// names use 2_4_3, and all other futures use 2_4_2.
			if (stockInfo.getMarket() != SecurityType.Future) {
				if (rootView == null) {
					rootView = inflater.inflate(
							R.layout.fundamental_2_4, null);
				}
				return rootView;
			} else if (stockInfo.getName().equals("加權指數")
					|| stockInfo.getName().equals("櫃檯指數")) {
				if (indexStoreView == null) {
					indexStoreView = inflater.inflate(
							R.layout.fundamental_2_4_3, null);
				}
				return indexStoreView;
			} else {
				if (futuresStoreView == null) {
					futuresStoreView = inflater.inflate(
							R.layout.fundamental_2_4_2, null);
				}
				return futuresStoreView;
			}
		case 4:
			currentTab = BrokerTab.Three_Corps;

			if (threeCorpsView == null) {
				threeCorpsView = inflater.inflate(
						R.layout.fundamental_2_5_1, null);
			}
			return threeCorpsView;
		case 5:
			currentTab = BrokerTab.Loan_Trading;
			tabAdapter.type = currentTab;

			if (loanTradingView == null) {
				loanTradingView = inflater.inflate(
						R.layout.fundamental_2_6_1, null);
			}
			return loanTradingView;
		case 6:
			currentTab = BrokerTab.Broker_Buy_Sell;
			tabAdapter.type = currentTab;

			if (brokerBuySellView == null) {
				// The product check is made only on first inflation, so the layout chosen then
				// stays for the life of this view.
				if (Quadetec.isTrendProduct())
					brokerBuySellView = inflater.inflate(
							R.layout.fundamental_2_7_1_trendpower, null);
				else
					brokerBuySellView = inflater.inflate(
							R.layout.fundamental_2_7_1, null);
			}
			headScroll = (ListViewHeadScroll) brokerBuySellView.findViewById(R.id.listHead);
			
			brokerListView = (ListView) brokerBuySellView
					.findViewById(R.id.FA_ListView);
			// The list must be attached to headScroll before getListView() is used for the click
			// listener.
			headScroll.setListView(brokerListView);
			headScroll.getListView().setOnItemClickListener(brokerClickListener);
			return brokerBuySellView;
		case 7:
			currentTab = BrokerTab.Broker_INOUT;
			tabAdapter.type = currentTab;

			if (brokerInOutView == null) {
				brokerInOutView = inflater.inflate(
						R.layout.fundamental_2_8, null);
			}
			brokerGrid = (GridView) brokerInOutView
					.findViewById(R.id.FA_GridView);
			
			AutoCompleteTextView search = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);
			search.setHint(Quadetec.appContext().getResources().getString(R.string.fa_2_8_00_2));
			
			// Same id as search, so brokerSearch and search are the same widget, and its adapter
			// and threshold are set twice.
			brokerSearch = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);	

			brokerList = new ArrayList<Broker>(BrokerCache.getBrokers());
			// Sorts before names are copied out, so the dropdown order follows sortByValue.
			this.sortByValue(brokerList);

			for (int i = 0; i < brokerList.size(); i++) {
				brokerNames.add(brokerList.get(i).getName());
			}
			// The context field must be an Activity here and in the listener below, or the cast
			// throws ClassCastException.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					(Activity) context,
					android.R.layout.simple_dropdown_item_1line, brokerNames);
			search.setAdapter(adapter);
			// Suggestions appear after a single typed character.
			search.setThreshold(1);
			// Shows the picked name and closes the screen once it matches a known broker.
			search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					parent.getAdapter().getItem(position);
					ToastHelper.showToast(
							(Activity) context,
							(String) parent.getAdapter().getItem(position));
					// Walks the live cache rather than brokerList. The first name match finishes
					// the activity and ends the loop. A name with no match only shows the toast.
					for (Broker broker : BrokerCache.getBrokers()) {
						if (broker.getName().compareTo(
								(String) parent.getAdapter()
										.getItem(position)) == 0) {

							if (broker.getName().compareTo(
									(String) parent.getAdapter()
											.getItem(position)) == 0) {
								((Activity) context).finish();
							}
							break;

						}
					}
				}
			});
			
			brokerSearch.setAdapter(adapter);
			brokerSearch.setThreshold(1);
			return brokerInOutView;
		case 8:
			currentTab = BrokerTab.BrokerBranch_INOUT;
			tabAdapter.type = currentTab;

			if (branchView == null) {
				branchView = inflater.inflate(
						R.layout.fundamental_2_9, null);
			}

			// Re-bound on every call so the fields point into the cached branchView.
			headerLayout = (RelativeLayout) branchView
					.findViewById(R.id.Header_Relative);
			branchLayout = (RelativeLayout) branchView
					.findViewById(R.id.Branch_Relative);
			gridSecond = (GridView) branchView
					.findViewById(R.id.Header_GridView);
			branchGrid = (GridView) branchView
					.findViewById(R.id.Branch_GridView);
			branchNameText = (TextView) branchView
					.findViewById(R.id.branch_title);
			companyHeaderText = (TextView) branchView
					.findViewById(R.id.companyType);
			branchBackButton = (Button) branchView
					.findViewById(R.id.branch_back);
			return branchView;
		case 9:
			// Same setup as position 7, reusing the same brokerInOutView and the same brokerNames
			// list.
			currentTab = BrokerTab.Broker_INOUT;
			tabAdapter.type = currentTab;
			
			if (brokerInOutView == null) {
				brokerInOutView = inflater.inflate(R.layout.fundamental_2_8, null);
			}
			brokerGrid = (GridView) brokerInOutView
					.findViewById(R.id.FA_GridView);
			
			AutoCompleteTextView searchs = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);
			searchs.setHint(Quadetec.appContext().getResources()
					.getString(R.string.fa_2_8_00_2));
			
			brokerSearch = (AutoCompleteTextView) brokerInOutView
					.findViewById(R.id.AutoCompleteTextView01);	

			brokerList = new ArrayList<Broker>(BrokerCache.getBrokers());
			this.sortByValue(brokerList);

			for (int i = 0; i < brokerList.size(); i++) {
				brokerNames.add(brokerList.get(i).getName());
			}
			ArrayAdapter<String> adapters = new ArrayAdapter<String>(
					(Activity) context,
					android.R.layout.simple_dropdown_item_1line, brokerNames);
			searchs.setAdapter(adapters);
			searchs.setThreshold(1);
			// Shows the picked name and closes the screen once it matches a known broker.
			searchs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					parent.getAdapter().getItem(position);
					ToastHelper.showToast(
							(Activity) context,
							(String) parent.getAdapter().getItem(position));
					// Same as case 7. The first exact name match finishes the activity.
					for (Broker broker : BrokerCache.getBrokers()) {
						if (broker.getName().compareTo(
								(String) parent.getAdapter()
										.getItem(position)) == 0) {
							if (broker.getName().compareTo(
									(String) parent.getAdapter()
											.getItem(position)) == 0) {
								((Activity) context).finish();
							}
							break;

						}
					}
				}
			});
			brokerSearch.setAdapter(adapters);
			brokerSearch.setThreshold(1);
			return brokerInOutView;
		}
		return null;
	}
	AutoCompleteTextView brokerSearch;
	View branchView;

}
