package com.quadetec.android.quadetec.ui.fundamental;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FundamentalSnapshot;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.QuoteSubscriber;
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
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FundamentalBroker extends LinearLayout {
    static FakeSpinnerButton boardSpinner;
    static FakeSpinnerButton boardGrossSpinner;
    /**
     * Event time in ms of the last stepper step, shared by both stepper buttons.
     */
    static float lastTouchTime;
    // dates are packed as ((year - 1960) << 9) + ((month + 1) << 5) + day
    static int startYear;
    /**
     * Month fields are 0-based, as Calendar.MONTH is. All-zero year, month and day mean no date
     * was picked. These fields are static and shared by every instance.
     */
    static int startMonth;
    static int startDay;
    static int endYear;
    static int endMonth;
    static int endDay;
    static int branchOption;
    public static String selectedCode;
    /**
     * Number of trading days for the day-count mode, kept between 1 and the product cap by the
     * stepper.
     */
    static int dayCount = 10;
    static boolean hasDateFilter = true;
    static boolean isCurrentPeriod = true;
    public static FundamentalSnapshot.BrokerSelection periodUnit = FundamentalSnapshot.BrokerSelection.ONE;
    static boolean branchListLoaded = false;
    /**
     * Current price in hundredths. 0 means not yet read.
     */
    public static int lastMainPrice = 0;
    public static int buyAmount = 0;
    public static int sellAmount = 0;
    public static boolean priceSubscribed = false;
    int firstDate;
    int lastDate;
    MainButton startDateButton;
    MainButton endDateButton;
    TextView countText;
    TextView durationText;
    TextView calendarText;
    RadioButton dateRangeRadio;
    RadioButton dayCountRadio;
    MainButton buttonThird;
    SecondFloorButton floorButtonFirst;
    BrokerPage currentTab;
    View brokerBuySellView;
    MainAnalysisBar analysisBar1;
    MainAnalysisBar analysisBar2;
    MainAnalysisBar analysisBar3;
    MainAnalysisBar analysisBar4;
    SecondFloorButton secondFloorButton;
    CalendarView calendarView;
    BuySellAdapter branchAdapterRef;
    MainButton boardButton;
    MainButton corpButton;
    MainButton periodButton;
    MainAnalysisBar analysisBar5;
    MainAnalysisBar analysisBar6;
    MainAnalysisBar analysisBar7;
    MainAnalysisBar analysisBar8;
    MainAnalysisBar analysisBar9;
    ListView listSecond;
    ListViewHeadScroll brokerList1;
    ListViewHeadScroll brokerList;
    ListViewHeadScroll branchListHead;
    ListViewHeadScroll detailListHead;
    ListViewHeadScroll summaryListHead;
    ListViewHeadScroll headScroll;
    ListView boardContentList;
    ListView boardGrossContentList;
    ListView brokerListView;
    GridView brokerGrid;
    TradeListAdapter branchListAdapterRef;
    ListView brokerNameList;
    FontFitTextView brokerListTitle;
    FontFitTextView brokerListTitleNetBuy;
    FontFitTextView brokerListTitleNetSell;
    FontFitTextView brokerListTitleNetAll;
    FontFitTextView brokerListTitleAbsBuy;
    FontFitTextView brokerListTitleAbsSell;
    TextView infoText;
    CommodityRepository stockInfo;
    private FundamentalSnapshot.BrokerBuySell buySellData;
    BranchListAdapter branchListAdapter;
    DetailListAdapter detailListAdapter;
    SummaryListAdapter summaryListAdapter;
    PriceChartAdapter chartAdapter;
    FundamentalSnapshot brokerData;
    PortfolioEntry brokerInfo;
    /**
     * Holds the price used by the last query, not a row count. It is compared with lastMainPrice.
     */
    int rowCount;
    /**
     * Exchange used by the last analysis query (keywordA) and the last price query (keyword).
     */
    String keywordA = "";
    String keyword = "";
    int selectedPosition = -1;
    ArrayList<BrokerBranchCache.BranchEntry> items = new ArrayList<>();
    HashMap<String, ArrayList<BrokerBranchCache.BranchEntry>> recordMap = new HashMap<>();
    boolean showFirst = true;
    boolean showSecond = true;
    int offset = 0;
    private FundamentalSnapshot.BrokerSelection filterA = null;
    private FundamentalSnapshot.BrokerSelection filterB = null;
    private int headerHeight;
    List<BrokerData.PriceSummary.Entry> buyRecords;
    List<BrokerData.PriceSummary.Entry> sellRecords;
    private List<InstitutionRecord> summaryRows;
    private List<FundamentalSnapshot.MarginTrading.Entry> accountRows;
    private List<FutureRecord> futureRows;
    private BrokerData.Listener branchDataCallback;
    private BrokerData.Listener chartDataCallback;
    private BrokerData.Listener brokerDataCallback;
    private View.OnClickListener clickL;
    private View.OnClickListener clickM;
    private final QuoteSubscriber.Listener quoteListener;
    Context context;

    private class OptionHolder {
        TextView title;
        TextView value;
        RadioButton radio;
        int index;
    }

    /**
     * Row text for a dated ratio. The ratio is scaled by 100 for display, so 0.0523 becomes 5.23.
     */
    private class DateRatioItem {
        String date;
        String percentText;
        String label;

        public DateRatioItem(FundamentalSnapshot.DayRecord record, String label) {
            this.date = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.M_D);
            this.percentText = PriceFormatter.formatNumber(record.getRatio() * 100.0f, true, false);
            this.label = label;
        }

        public DateRatioItem(String date, String label, String percent) {
            this.date = date;
            this.label = label;
            this.percentText = percent;
        }
    }

    /**
     * Row text for a daily stat. Rate and change are scaled by 100 for display, like the ratio
     * rows.
     */
    private class DailyEntry {
        String yearMonth;
        String date;
        String rateText;
        String changeText;

        public DailyEntry(FundamentalSnapshot.DayStat stat) {
            this.yearMonth = PriceFormatter.formatDate(stat.getDate(), PriceFormatter.DateFormat.YYYY_MM);
            this.date = PriceFormatter.formatDate(stat.getDate(), PriceFormatter.DateFormat.M_D);
            this.rateText = PriceFormatter.formatNumber(stat.getRate() * 100.0f, true, false);
            this.changeText = PriceFormatter.formatNumber(stat.getChange() * 100.0f, true, false);
        }
    }

    /**
     * Rebuilds this view. It drops all children, reloads the stock from the default portfolio
     * item, builds the page for arg0/arg1 and attaches it. It then wires data and listeners
     * according to currentTab. The static date and count fields survive across calls and
     * instances.
     */
    public void showContent(int arg0, int arg1) {
        Log.d("ss", "broker arg0 = " + arg0);
        removeAllViews();
        stockInfo = CommodityRepository.StockInfoFactory.from(PortfolioManager.getDefaultItem());
        View contentView = createTabView(arg0, arg1);
        switch (arg0) {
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
                brokerGrid.setAdapter(branchAdapterRef);
                break;
            case Three_Corps:
                if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                    loadFutureRows();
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
                    loadInstitutionRows();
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
                if (arg1 != 0) {
                    break;
                }
                if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                    layoutFutureCorpSection();
                } else {
                    layoutCorpSection();
                }
                brokerList.getListView().setAdapter(branchListAdapterRef);
                boardGrossSpinner.setOnClickListener(clickM);
                // The current period uses view 0 and hides the corp button. Any other period uses
                // view 1 and shows it.
                if (isCurrentPeriod) {
                    updateCorpView(0);
                    corpButton.setVisibility(View.GONE);
                } else {
                    updateCorpView(1);
                    corpButton.setVisibility(View.VISIBLE);
                }
                break;
            case Loan_Trading:
                switch (arg1) {
                    case 0:
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            loadFutureRows();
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
                            layoutStockSection();
                        }
                        // showSecond true marks the margin page, so the stepper reads accountRows
                        // or futureRows and the third button reloads page 5.
                        showSecond = true;
                        brokerList1.getListView().setAdapter(branchListAdapterRef);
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
                            public void onClick(View arg0) {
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
                switch (arg1) {
                    case 0:
                        // Only the two names written as escapes get the index layout. Every other
                        // stock uses the store layout.
                        if (!stockInfo.getName().equals("\u52a0\u6b0a\u6307\u6578")
                                && !stockInfo.getName().equals("\u6ac3\u6aaf\u6307\u6578")) {
                            layoutStockStore();
                            break;
                        }
                        layoutIndexSection();
                        break;
                    case 1:
                        fillSummaryViews();
                        break;
                    default:
                        break;
                }
                break;
            case Broker_Buy_Sell: {
                buySellData = brokerData.getBrokerBuySell(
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
                headScroll.getListView().setAdapter(branchAdapterRef);
                break;
            }
            case BrokerBranch_INOUT:
                // Each data tab registers its own callback with BrokerData before it loads
                // anything.
                BrokerData.setListener(branchDataCallback);
                switch (arg1) {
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
                        filterA = FundamentalSnapshot.BrokerSelection.ONE;
                    } else if (MainAnalysisFragment.periodType.ordinal() == 1) {
                        filterA = FundamentalSnapshot.BrokerSelection.FIVE;
                    } else if (MainAnalysisFragment.periodType.ordinal() == 2) {
                        filterA = FundamentalSnapshot.BrokerSelection.TEN;
                    } else if (MainAnalysisFragment.periodType.ordinal() == 3) {
                        filterA = FundamentalSnapshot.BrokerSelection.TWENTY;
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
                QuoteSubscriber.subscribe(
                        new PortfolioEntry[]{brokerInfo},
                        quoteListener, 1);
                listSecond.setAdapter(chartAdapter);
                priceSubscribed = true;
                // Only the first visit sets this, because lastMainPrice is static. Buy and sell
                // amounts both start at the current price.
                if (lastMainPrice == 0) {
                    // The price is kept in hundredths. The + 0.1 absorbs float error before
                    // truncating: 12.35f * 100 can be 1234.9999, and adding 0.1 then truncating
                    // gives 1235.
                    lastMainPrice = (int) (brokerInfo.realtime.getLastPrice() * 100.0F + 0.1);
                    buyAmount = lastMainPrice;
                    sellAmount = lastMainPrice;
                }
                // These fields hold the inputs of the last query: side, price, exchange and range.
                // Any mismatch clears the records and forces a new query, and an unchanged page
                // skips the refresh.
                if (selectedPosition != MainPriceFragment.defaultSideOrdinal
                        || rowCount != lastMainPrice
                        || !keyword.equals(brokerInfo.getExchange())
                        || MainPriceFragment.priceMode != MainPriceFragment.savedFlag
                        || MainPriceFragment.pageState != MainPriceFragment.tabState) {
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
                                && MainPriceFragment.period.days() == 0) {
                            BrokerData.refreshBrokerSummaryRange(brokerInfo,
                                    MainPriceFragment.period, lastMainPrice,
                                    MainPriceFragment.savedFlag, MainPriceFragment.tabState);
                        } else {
                            BrokerData.refreshBrokerSummary(brokerInfo,
                                    FundamentalSnapshot.BrokerSelection.ONE, lastMainPrice);
                        }
                    }
                    keyword = brokerInfo.getExchange();
                    rowCount = lastMainPrice;
                    selectedPosition = MainPriceFragment.defaultSideOrdinal;
                    if (periodUnit.days() == 0
                            && MainPriceFragment.period.days() == 0) {
                        if (MainPriceFragment.savedFlag == MainPriceFragment.tabState) {
                            periodButton.setText(PriceFormatter
                                    .formatDate(MainPriceFragment.savedFlag,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                    : PriceFormatter.DateFormat.YYYY_MM_DD2));
                        } else {
                            periodButton
                                    .setText(PriceFormatter
                                            .formatDate(MainPriceFragment.savedFlag,
                                                    Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                            : PriceFormatter.DateFormat.YYYY_MM_DD)
                                            + " - "
                                            + PriceFormatter
                                            .formatDate(
                                                    MainPriceFragment.tabState,
                                                    Quadetec.isTrendProduct() ? PriceFormatter.DateFormat.Y_M_D
                                                            : PriceFormatter.DateFormat.YYYY_MM_DD));
                        }
                    } else if (MainPriceFragment.period.days() == 1) {
                        periodButton.setText(getResources().getString(
                                AppResources.StringRes.branch_today));
                    } else {
                        periodButton
                                .setText(MainPriceFragment.period.days()
                                        + getResources()
                                        .getString(
                                                AppResources.StringRes.branch_acc_day));
                    }
                    if (MainPriceFragment.period.ordinal() == 0) {
                        filterB = FundamentalSnapshot.BrokerSelection.ONE;
                    } else if (MainPriceFragment.period.ordinal() == 1) {
                        filterB = FundamentalSnapshot.BrokerSelection.FIVE;
                    } else if (MainPriceFragment.period.ordinal() == 2) {
                        filterB = FundamentalSnapshot.BrokerSelection.TEN;
                    } else if (MainPriceFragment.period.ordinal() == 3) {
                        filterB = FundamentalSnapshot.BrokerSelection.TWENTY;
                    } else if (MainPriceFragment.period.ordinal() == 4) {
                        // For ordinal 4 the queried range is saved, so the next call can tell
                        // whether the range changed.
                        MainPriceFragment.priceMode = MainPriceFragment.savedFlag;
                        MainPriceFragment.pageState = MainPriceFragment.tabState;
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
}
