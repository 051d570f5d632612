package com.quadetec.android.quadetec.ui.fundamental;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.fundamental.BrokerData;
import com.quadetec.android.quadetec.data.fundamental.BrokerData.BrokerBranchTrade;
import com.quadetec.android.quadetec.data.fundamental.BrokerData.BrokerCallback;
import com.quadetec.android.quadetec.data.fundamental.BrokerData.BrokerDailySummary;
import com.quadetec.android.quadetec.data.fundamental.BrokerData.BrokerSummary;
import com.quadetec.android.quadetec.data.fundamental.FinancialStatements;
import com.quadetec.android.quadetec.data.fundamental.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.fundamental.FinancialStatements.TradeSide;
import com.quadetec.android.quadetec.data.fundamental.ReportSync;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.realtime.QuoteListener;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TAChartMode;
import com.quadetec.android.quadetec.ui.util.DialogBuilder;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MainToast;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.SelectionDialog;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Screen that hosts the broker and branch views for one stock. Many fields are static, so date
 * ranges, period, mode and price values are shared by every instance and outlive this view.
 */
public class FundamentalBroker extends LinearLayout {
    Context context;

    ArrayList<BrokerCache.Broker> brokerList;
    ArrayList<BrokerBranchCache.BranchEntry> items =
            new ArrayList<BrokerBranchCache.BranchEntry>();
    FinancialStatements brokerData;
    PortfolioEntry brokerInfo;
    private LayoutInflater inflater;
    public BrokerTab displayTab;
    MainButton buttonH;
    private boolean empty = true;

    TextView branchNameText;
    TextView companyHeaderText;
    TextView dayCountText;
    int offset = 0;
    int rowCount;
    List<String> brokerNames = new ArrayList<String>();

    TradeSide tradeSide = TradeSide.BUY;

    public static String selectedCode;
    MainButton startDateButton;
    androidx.appcompat.app.d dialog;
    public static String currentDate;
    public static int currentYear;
    public static int currentMonth;

    BrokerTab currentTab;
    /**
     * Packed dates for the custom range, shared by all instances.
     */
    static int startDate, endDate;

    public static boolean multiSelectMode = false;
    static int selectedBrokerIndex = 0;
    static boolean isCurrentPeriod = true;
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
    public static int branchMode = 1;
    ListView brokerList2;
    GridView branchGrid;
    BranchAdapter contentView;
    BrokerAdapter branchAdapter;
    ListView branchList;
    BranchListAdapter brokerListAdapter;
    BrokerListAdapter detailListAdapter;
    BrokerListAdapter3 chartAdapter;
    public static BrokerSelection periodUnit = BrokerSelection.ONE;
    MainButton dateRangeButton;
    SecondFloorButton secondFloorButton;

    RelativeLayout headerLayout;
    RelativeLayout branchLayout;

    FontFitTextView[] columnCells = new FontFitTextView[13];
    FontFitTextView[] loanValueArray = new FontFitTextView[6];
    FontFitTextView[] cellViews = new FontFitTextView[13];
    FontFitTextView[] summaryCells = new FontFitTextView[5];
    static boolean branchListLoaded = false;
    List<BrokerSummary.BrokerSummaryEntry> buyRecords =
            new ArrayList<BrokerSummary.BrokerSummaryEntry>();
    List<BrokerSummary.BrokerSummaryEntry> sellRecords =
            new ArrayList<BrokerSummary.BrokerSummaryEntry>();

    /**
     * All three values are in hundredths, for example 12.34 is stored as 1234.
     */
    public static int lastMainPrice = 0;
    public static int buyAmount = 0;
    public static int sellAmount = 0;

    boolean branchInitialized;
    private boolean scrolling = true;

    /**
     * Collections.emptyList is immutable. Assign a new list here; adding to it throws
     * UnsupportedOperationException.
     */
    private List<SummaryRow> summaryRows = Collections.<SummaryRow>emptyList();

    private List<FinancialStatements.AccountReport.FundamentalSummary> accountRows =
            Collections.<FinancialStatements.AccountReport.FundamentalSummary>emptyList();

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
                    ((FinancialStatements.BrokerTradeReport.BrokerTrade) brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getTrades().get(position)
                            ).getBroker(),
                    brokerInfo);
            selectedCode = ((FinancialStatements.BrokerTradeReport.BrokerTrade)brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getTrades().get(position)).getBroker().getName();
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
                if (multiSelectMode && TAChartMode.isOptionB()) {
                    TAChartMode.getSubChartStyleC().setSource(null);
                    TAChartMode.getSubChartStyleC().setMode(0);
                    TAChartMode.getSubChartStyleC().setVisible(true);
                    TAChartMode.drawEnabled = true;
                }
                else if (multiSelectMode && TAChartMode.isOptionC()) {
                    TAChartMode.getSubChartStyleD().setSource(null);
                    TAChartMode.getSubChartStyleD().setMode(0);
                    TAChartMode.getSubChartStyleD().setVisible(true);
                    TAChartMode.drawEnabled = true;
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
            dialog = new DialogBuilder(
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
            DialogBuilder.styleListView(dialog);
        }
    };
    DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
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
            DialogBuilder builder = new DialogBuilder(context);
            final
            androidx.appcompat.app.d dialog =
                    builder.withMessageRes(
                                    AppResources.StringRes.main_price_chg_price).withEditView(input)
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
            DialogBuilder.applyDefaultMargins(context, builder.getCustomView());
            DialogBuilder.applyDialogMargins(context, input);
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
                        brokerListAdapter.notifyDataSetChanged();
                    else if (branchMode == 2) {
                        detailListAdapter.notifyDataSetChanged();
                    } else if (branchMode == 3) {
                        contentView.notifyDataSetChanged();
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

                    // A reply for a symbol other than this stock's exchange value is dropped, so a
                    // late response cannot overwrite the chart.
                    if (!brokerInfo.getExchange()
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
                    if (!brokerInfo.getExchange()
                            .equals(BrokerData.getBrokerSummary().getSymbol())) {
                        return;
                    }
                    if (bShowCustomToast) {
                        if (FundamentalMainPriceFragment.period.getCode() == 1) {
                            // Hundredths, as for the entered prices. For example, a base ratio of
                            // 1.23 gives (123.0 + 0.1) cast to 123. The no-result toast is held
                            // back while lastMainPrice still equals the base value.
                            if (lastMainPrice != (int)((brokerInfo.realtime.getBaseRatio() * 100) + 0.1))
                                MainToast.showToast(Quadetec.appContext(), Quadetec
                                        .appContext().getResources()
                                        .getString(AppResources.StringRes.main_price_no_result));
                        } else
                            MainToast.showToast(Quadetec.appContext(), Quadetec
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
                        if (BrokerSummary.getStartDate() != BrokerSummary.getEndDate())
                            buttonH.setText(PriceFormatter
                                    .formatDate(BrokerSummary.getStartDate(),
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD) +
                                    " - " + PriceFormatter
                                    .formatDate(BrokerSummary.getEndDate(),
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD));
                        else {
                            buttonH.setText(
                                    PriceFormatter.formatDate(BrokerSummary.getStartDate(),
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                            : DateFormat.YYYY_MM_DD2));
                            if (FundamentalMainPriceFragment.period.getCode() == 1 && bShowCustomToast) {
                                // On an empty single-day result at the base value, switch
                                // lastMainPrice to the target ratio and reload the Main_Price tab.
                                // lastMainPrice then no longer matches the base, so this reload
                                // happens once. A further empty result shows the toast, unless
                                // target and base round to the same value.
                                if (lastMainPrice == (int)((brokerInfo.realtime.getBaseRatio() * 100) + 0.1)) {
                                    lastMainPrice = (int)((brokerInfo.realtime.getTargetRatio() * 100) + 0.1);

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
                SelectionDialog vi = new SelectionDialog(context);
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
                SelectionDialog vi = new SelectionDialog(context);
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

    // Quote updates need no handling in this view.
    private final QuoteListener quoteListener = new QuoteListener() {
        @Override
        public void onQuote(PortfolioEntry entry) {}
    };

    /**
     * One dated ratio row. The ratio is a fraction, so 0.125 is shown as 12.5 percent.
     */
    private class DateRatioItem {
        String date;
        String label;
        String percentText;

        public DateRatioItem(FinancialStatements.DayRecord d, String lb) {
            date = PriceFormatter.formatDate(d.getDate(), DateFormat.M_D);
            percentText = PriceFormatter
                    .formatPercent(d.getRatio() * 100, true, false);
            label = lb;

        }

        public DateRatioItem(String date, String label, String valuePercent) {
            this.date = date;
            this.label = label;
            percentText = valuePercent;

        }
    }

    ArrayList<DateRatioItem> dateRatioItems = new ArrayList<DateRatioItem>();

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
}
