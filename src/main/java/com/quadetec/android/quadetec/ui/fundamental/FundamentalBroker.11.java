package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.CalendarView;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListScrollSync;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that builds and hosts the views of the fundamental broker tabs. The static fields
 * hold the selections (dates, day count, branch mode, sort option, amounts). They are shared by
 * every instance, and the public ones are also read and written from outside this class.
 */
public class FundamentalBroker extends LinearLayout {

    static int startYear;
    static int startMonth;
    static int startDay;
    static int endYear;
    static int endMonth;
    static int endDay;
    static int startDate;
    static int endDate;
    static int branchOption;
    static String lastBrokerKey = "";
    public static String selectedCode;
    public static int currentYear;
    /**
     * Number of rows covered by the duration line. It defaults to 10.
     */
    static int dayCount = 10;
    static boolean hasDateFilter = true;
    /**
     * 1, 2 or 3 for the stock, days or deal branch sub tab.
     */
    public static int branchMode = 1;
    public static FinancialStatements.BrokerSelection periodUnit = FinancialStatements.BrokerSelection.ONE;
    static boolean branchListLoaded = false;

    public static int lastMainPrice = 0;
    /**
     * Buy and sell amounts are held in hundredths and divided by 100 for display.
     */
    public static int buyAmount = 0;
    public static int sellAmount = 0;

    public static boolean hasData = false;

    int firstDate;

    //views
    MainButton startDateButton, endDateButton;
    TextView countText, durationText, calendarText, loanUnitText, corpUnitText;
    RadioButton dateRangeRadio, dayCountRadio;
    MainButton exitButton;
    SecondFloorButton increaseButton;
    BrokerTab currentTab;

    View boardView, rootView, futuresStoreView, indexStoreView, threeCorpsView;
    View loanTradingView, loanDateView, loanBlankView, brokerBuySellView;
    View brokerInOutView;
    View analysisView1, analysisView2, analysisView3, branchPriceView;
    View branchStockView, branchDaysView, branchDealView, dayPickerView;

    MainAnalysisBar analysisBar1, analysisBar2, analysisBar3;
    MainAnalysisBar analysisBar4, analysisBar5, analysisBar6;
    MainAnalysisBar analysisBar7, analysisBar8, analysisBar9;

    SecondFloorButton secondFloorButton;
    CalendarView calendarView;
    boolean branchInitialized;
    TabAdapter tabAdapter;
    MainButton corpDateButton, dayOptionButton2, dayOptionButton3, dayOptionButton4, dayOkButton, dateRangeButton;
    MainButton boardButton, priceBranchButton, priceSortButton;
    View branchButton, branchSortView;
    static FakeSpinnerButton boardSpinner, branchSortButton;
    public boolean dateRangeEnabled;
    FontFitTextView branchStockText1, branchStockText2, branchStockText3, branchStockText4, branchStockText5;
    FontFitTextView branchDaysText1, branchDaysText2, branchDaysText3, branchDaysText4, branchDaysText5;
    FontFitTextView branchDaysText6, branchDaysText7, branchDealText1, branchDealText2;

    ListView boardListView, priceListView, loanListView, branchList;
    ListViewHeadScroll headScroll, brokerListHead, corpHeadScroll, branchListHead;
    ListViewHeadScroll branchDaysHeadScroll, branchDealHeadScroll;
    ListView brokerListView, stockNameList, branchNameList;
    GridView brokerGrid;
    ListView branchStockListView, branchDaysListView, branchDealListView;
    MainButton dayOptionButton1, analysisButton;
    HeadListAdapter gridAdapter;

    private String[] sortNames;
    FontFitTextView branchDealText3, branchDealText4, branchDealText5;
    FontFitTextView brokerText1, brokerText2, brokerText3, brokerText4, brokerText5, brokerText6;
    NameBlock loanNameBlock, loanTitleBlock, corpNameBlock, corpTitleBlock;
    /**
     * These cell arrays are filled from index 1. Index 0 is not used by the lookups here.
     */
    FontFitTextView[] columnCells, loanValueArray, cellViews, summaryCells;

    TextView dayCountText;

    BrokerData.BrokerBranchTrade.BrokerBranchTradeEntry selectedBranchEntry;
    CommodityRepository stockInfo;

    public BrokerTab displayTab;

    ListItemAdapter listItemAdapter;
    BranchAdapter contentView;
    private ImageView cornerImage, functionImage, branchSwipeSign;
    BranchListAdapter brokerListAdapter;
    BrokerListAdapter detailListAdapter;
    ChartAdapter chartAdapter;
    FinancialStatements brokerData;
    PortfolioEntry brokerInfo;
    int rowCount, brokerIndex;

    String currentBrokerKey = null;
    ArrayList<BrokerBranchCache.BranchEntry> items = new ArrayList<>();
    /**
     * showFirst selects which date button is highlighted. showSecond picks accountRows over
     * summaryRows for the duration line.
     */
    boolean showFirst = true, showSecond = true;
    FinancialStatements.TradeSide tradeSide = FinancialStatements.TradeSide.BUY;

    private int headerHeight;

    private List<BrokerSummary> summaryRows;
    private List<FinancialStatements.MarginData.FundamentalSummary> accountRows;
    private List<BrokerRecord> futureRows;

    AdapterView.OnItemClickListener brokerClickListener;
    View.OnClickListener sortClickListener, branchButtonListener, dayOkListener, dayOption1Listener, dayOption2Listener;
    View.OnClickListener dayOption3Listener, dayOption4Listener, analysisListener;
    private View.OnClickListener priceBranchListener, dateSettingListener;

    Context context;
    private LayoutInflater inflater;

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
        if (brokerListAdapter == null) brokerListAdapter = new BranchListAdapter(getContext());
        if (detailListAdapter == null) detailListAdapter = new BrokerListAdapter(getContext());
        if (contentView == null) contentView = new BranchAdapter(getContext());
        if (chartAdapter == null) chartAdapter = new ChartAdapter(getContext());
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
                            // -1 is MATCH_PARENT. The layout is stretched to fill its parent only
                            // when TabFragment is on main tab 3, sub tab 0. getLayoutParams() must
                            // already be non-null here, so this view needs to have been laid out
                            // in a parent first.
                            if (TabFragment.mainTab == 3 && TabFragment.subTab == 0) {
                                getLayoutParams().width = -1;
                                getLayoutParams().height = -1;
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
                                getLayoutParams().width = -1;
                                getLayoutParams().height = -1;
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
                                setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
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
                                getLayoutParams().width = -1;
                                getLayoutParams().height = -1;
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
                                getLayoutParams().width = -1;
                                getLayoutParams().height = -1;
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
                brokerText1 = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview01);
                brokerText2 = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview02);
                brokerText3 = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview03);
                brokerText4 = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview04);
                brokerText5 = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview05);
                brokerText6 = (FontFitTextView) brokerBuySellView.findViewById(AppResources.IdRes.fa_textview06);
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
                                BrokerData.updateBrokerBranchDaily(BrokerBranchCache.getBranch(selectedBranchEntry.getSymbol()), brokerInfo, periodUnit.getValue());
                            } else {
                                int start = startDate;
                                int end = endDate;
                                // A period value of 0 means the static startDate/endDate. Any
                                // other period takes its bounds from BrokerBranchTrade instead.
                                if (periodUnit.getValue() != 0) {
                                    start = BrokerData.BrokerBranchTrade.getStartDate();
                                    end = BrokerData.BrokerBranchTrade.getEndDate();
                                }
                                BrokerData.updateBrokerBranchDailyRange(BrokerBranchCache.getBranch(selectedBranchEntry.getSymbol()), brokerInfo, 0, start, end);
                            }
                        }
                        // currentBrokerKey and brokerIndex set here are also used by the deal sub
                        // tab.
                        currentBrokerKey = BrokerData.getCurrentBranch().getBranchTrade();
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
                        dayCountText.setText(String.valueOf(periodUnit.getValue()));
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
                priceBranchButton.setOnClickListener(priceBranchListener);
                return branchPriceView;
        }
        return null;
    }

    /**
     * Holds one row's views and its position so a recycled row can be refilled without new
     * lookups.
     */
    private class RowHolder {
        TextView titleView;
        TextView valueView;
        RadioButton radioButton;
        int position;
    }
}
