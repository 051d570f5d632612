/*
 * Builds the broker and branch trading screens for one stock as a LinearLayout, wiring every click
 * listener and data callback in the constructor and then building the tabs. Click handlers mostly
 * write shared static state (period unit, date range, selected broker, prices) and either start
 * another activity or ask BrokerData for a new load. The matching BrokerData callbacks move to the
 * UI thread, drop results that belong to another stock symbol, notify the adapter in use and
 * rewrite a date-range button label. Static fields are shared with BranchDaySelection,
 * FundamentalMainPriceFragment, MainAnalysisFragment and TaChartFragment, so a value written here
 * is read by those screens and the other way round.
 */
package com.quadetec.android.quadetec.ui.fundamental;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.SelectedBroker;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.rt.quote.StockListener;
import com.quadetec.android.quadetec.data.stock.Stock;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.SingleChoiceDialog;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Many fields below are static, so every instance and the other broker screens see one copy of the
 * period, date and selection state; changing one here changes it everywhere.
 */
public class FundamentalBroker extends LinearLayout {
    /**
     * Integer dates that PriceFormatter.toCalendar and formatDate convert; they supply the
     * branch-trade label only while periodUnit has zero days.
     */
    static int startDate;
    static int endDate;
    /**
     * Set to the code of the broker tapped in the rank list just before BrokerList is started.
     */
    public static String selectedCode;
    public static int currentYear;
    public static String currentDate;
    public static int currentMonth;
    /**
     * When true, going back from the head-office view first clears the data of whichever
     * TaChartFragment chart is shown.
     */
    public static boolean multiSelectMode = false;
    /**
     * Position in brokers of the head office last tapped in the grid; it is used to mark the
     * matching grid button.
     */
    static int selectedBrokerIndex = 0;
    /**
     * Picks the preselected option of the loan and corporation dialogs: index 0 when true, 1 when
     * false.
     */
    static boolean isCurrentPeriod = true;
    /**
     * Chooses which adapter branchTradeCallback notifies: 1 the broker list, 2 the branch detail
     * list, 3 the content grid; any other value notifies none.
     */
    public static int branchMode = 1;
    /**
     * Day count sent with requestBranchTrade; ZERO means a custom range held in startDate and
     * endDate.
     */
    public static FinancialStatements.DayCount periodUnit = FinancialStatements.DayCount.ONE;
    static boolean branchListLoaded = false;
    /**
     * Main-price level in hundredths; mainPriceCallback compares it with the stock's low price in
     * hundredths to decide whether a retry at the high price is due.
     */
    public static int lastMainPrice = 0;
    /**
     * Buy and sell prices from the price edit dialog, stored in hundredths, so 12.35 is kept as
     * 1235.
     */
    public static int buyAmount = 0;
    public static int sellAmount = 0;
    /**
     * Head-office brokers in grid order; grid positions from the click listeners index straight
     * into this list.
     */
    ArrayList<BrokerCache.Broker> brokers;
    MainButton mainButton;
    BrokerTab currentTab;
    MainAnalysisBar analysisBar1;
    MainAnalysisBar analysisBar2;
    MainAnalysisBar analysisBar3;
    MainAnalysisBar analysisBar4;
    SecondFloorButton secondFloorButton;
    /**
     * Gates the date-range label update in branchTradeCallback, because dateRangeButton exists
     * only after the branch view is built.
     */
    boolean branchInitialized;
    MainButton dateRangeButton;
    MainButton mainPriceDateButton;
    MainAnalysisBar analysisBar5;
    MainAnalysisBar analysisBar6;
    MainAnalysisBar analysisBar7;
    MainAnalysisBar analysisBar8;
    MainAnalysisBar analysisBar9;
    ListView brokerList;
    ListView branchList;
    GridView branchGrid;
    RelativeLayout headerLayout;
    RelativeLayout branchLayout;
    androidx.appcompat.app.d dialog;
    TextView dayCountText;
    TextView branchNameText;
    TextView companyHeaderText;
    public BrokerTab displayTab;
    BrokerAdapter branchAdapter;
    BrokerListAdapter brokerListAdapter;
    BranchListAdapter detailListAdapter;
    BranchAdapter contentAdapter;
    MainPriceListAdapter mainPriceAdapter;
    FinancialStatements brokerData;
    Stock stock;
    int rowCount;
    /**
     * Plain list of names for adapters to fill.
     */
    List<String> brokerNames = new ArrayList<>();
    /**
     * Branches of the selected head office; headBrokerClickListener clears and refills it on every
     * tap.
     */
    ArrayList<BrokerBranchCache.BranchEntry> branches = new ArrayList<>();
    /**
     * Cleared after the first branch trade load has reached the UI.
     */
    private boolean firstLoad = true;
    /**
     * Paging offset passed unchanged to BrokerData.requestBranchTrade by the query button.
     */
    int offset = 0;
    /**
     * Trade side sent with each branch trade request; it starts at BUY.
     */
    FinancialStatements.TradeSide tradeSide = FinancialStatements.TradeSide.BUY;
    /**
     * Column counts are final and fixed in the constructor, 3 for brokers and 2 for branches.
     */
    private final int brokerColumnCount;
    private final int branchColumnCount;
    private int itemHeight;
    private int headerHeight;
    /**
     * Starts false in the constructor.
     */
    public boolean ignoreClick;
    /**
     * Fixed-length cell arrays sized in the constructor (13, 6, 13 and 5); any index past those
     * sizes throws.
     */
    FontFitTextView[] columnCells;
    FontFitTextView[] loanValueArray;
    FontFitTextView[] cellViews;
    FontFitTextView[] summaryCells;
    /**
     * Replaced by mainPriceCallback with the latest buy and sell entries of
     * BrokerData.getMainPrice().
     */
    List<BrokerData.MainPrice.Entry> buyRecords;
    List<BrokerData.MainPrice.Entry> sellRecords;
    /**
     * Starts true in the constructor.
     */
    private boolean hasMorePages;
    /**
     * Start as Collections.emptyList(), which is immutable, so they must be replaced, not added
     * to.
     */
    private List<BrokerSummary> summaryRows;
    private List<FinancialStatements.Summary.Entry> accountRows;
    private List<BrokerRecord> futureRows;
    ArrayList<DateRatioItem> dateRatioItems;
    /**
     * All listeners and callbacks are built once in the constructor and kept in fields for the
     * views to share.
     */
    AdapterView.OnItemClickListener brokerRankClickListener;
    AdapterView.OnItemClickListener closeBrokerClickListener;
    AdapterView.OnItemClickListener headBrokerClickListener;
    View.OnClickListener backClickListener;
    AdapterView.OnItemClickListener closeOnItemClickListener;
    View.OnClickListener branchRankClickListener;
    DialogInterface.OnClickListener dismissClickListener;
    View.OnClickListener brokerDateClickListener;
    View.OnClickListener queryClickListener;
    View.OnClickListener oneDayClickListener;
    View.OnClickListener fiveDayClickListener;
    View.OnClickListener tenDayClickListener;
    View.OnClickListener twentyDayClickListener;
    View.OnClickListener settingClickListener;
    private View.OnClickListener mainPriceDateClickListener;
    private View.OnClickListener priceEditClickListener;
    private BrokerData.Callback branchTradeCallback;
    private BrokerData.Callback dailySummaryCallback;
    private BrokerData.Callback mainPriceCallback;
    private View.OnClickListener loanClickListener;
    private View.OnClickListener corpClickListener;
    private View.OnClickListener dateSettingClickListener;
    /**
     * Its onStockChanged does nothing.
     */
    private final StockListener stockListener;
    /**
     * Cast to Activity by many listeners (finish, startActivityForResult, runOnUiThread), so the
     * view must be created with an Activity context or those casts throw ClassCastException.
     */
    Context context;
    /**
     * Themed clone made in the constructor; views built through it use BaseTheme.
     */
    private LayoutInflater inflater;

    /**
     * View holder for a row with a title, a content line and a radio button, plus the row's index.
     */
    private class RadioItemHolder {
        TextView title;
        TextView content;
        RadioButton radioButton;
        int index;
    }

    /**
     * One display row: a month-day date, a label and a formatted value.
     */
    private class DateRatioItem {
        String date;
        String value;
        String label;

        /**
         * The ratio is scaled to a percentage before formatting, so a ratio of 0.125 is passed on
         * as 12.5.
         */
        public DateRatioItem(FinancialStatements.DailyRatio ratio, String label) {
            date = PriceFormatter.formatDate(ratio.getDate(), PriceFormatter.DatePattern.M_D);
            value = PriceFormatter.formatNumber(ratio.getRatio() * 100.0F, true, false);
            this.label = label;
        }

        /**
         * Takes strings that are already formatted; note the argument order is date, label, value.
         */
        public DateRatioItem(String date, String label, String value) {
            this.date = date;
            this.label = label;
            this.value = value;
        }
    }

    /**
     * One daily row with its year-month and month-day text plus rate and change as percentages.
     */
    private class DailyEntry {
        String yearMonth;
        String date;
        String rateText;
        String changeText;

        /**
         * yearMonth and date come from the same day; rate and change are each multiplied by 100,
         * so 0.034 becomes 3.4 before formatting.
         */
        public DailyEntry(FinancialStatements.DayStat dayStat) {
            yearMonth = PriceFormatter.formatDate(dayStat.getDate(), PriceFormatter.DatePattern.YYYY_MM);
            date = PriceFormatter.formatDate(dayStat.getDate(), PriceFormatter.DatePattern.M_D);
            rateText = PriceFormatter.formatNumber(dayStat.getRate() * 100.0F, true, false);
            changeText = PriceFormatter.formatNumber(dayStat.getChange() * 100.0F, true, false);
        }
    }

    public FundamentalBroker(Context context) {
        super(context);
        brokerColumnCount = 3;
        branchColumnCount = 2;
        // getDimension returns pixels as a float; the int cast drops the fraction.
        itemHeight = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
        headerHeight = (int) getResources().getDimension(R.dimen.q98_listview_header_height);
        ignoreClick = false;
        columnCells = new FontFitTextView[13];
        loanValueArray = new FontFitTextView[6];
        cellViews = new FontFitTextView[13];
        summaryCells = new FontFitTextView[5];
        buyRecords = new ArrayList<>();
        sellRecords = new ArrayList<>();
        hasMorePages = true;
        summaryRows = Collections.emptyList();
        accountRows = Collections.emptyList();
        futureRows = Collections.emptyList();
        dateRatioItems = new ArrayList<>();
        // Opens BrokerList for the broker tapped in the rank list chosen by
        // BrokerRankSettings.rankType and rankPeriod; the tap position indexes that rank's item
        // list.
        brokerRankClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // An empty rank list means nothing to open, so the tap is ignored.
                if (brokerData.getBrokerRank(BrokerRankSettings.rankType, BrokerRankSettings.rankPeriod).getItems().size() <= 0) {
                    return;
                }
                // The broker is stored together with the current stock in SelectedBroker and its
                // code in selectedCode before BrokerList starts; the stock name and id also travel
                // in the intent extras.
                SelectedBroker.set(((FinancialStatements.BrokerRank.Item) brokerData.getBrokerRank(BrokerRankSettings.rankType,
                        BrokerRankSettings.rankPeriod).getItems().get(position)).getBroker(), stock);
                selectedCode = ((FinancialStatements.BrokerRank.Item) brokerData.getBrokerRank(BrokerRankSettings.rankType,
                        BrokerRankSettings.rankPeriod).getItems().get(position)).getBroker().getCode();
                Bundle bundle = new Bundle();
                bundle.putString("stock_name", stock.getName());
                bundle.putString("stock_id", stock.getId());
                context.startActivity(new Intent(context, BrokerList.class).putExtras(bundle));
            }
        };
        // Finishes the hosting activity when the tapped broker's name equals the name of any
        // broker in BrokerCache; compareTo returning 0 means the two strings are equal, and the
        // loop stops at the first match.
        closeBrokerClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.getAdapter().getItem(position);
                for (BrokerCache.Broker broker : BrokerCache.getAll()) {
                    if (broker.getName().compareTo(brokers.get(position).getName()) == 0) {
                        ((Activity) context).finish();
                        break;
                    }
                }
            }
        };
        // Opens the branch view for the tapped head office: gathers its branches, sorts them,
        // marks its grid button and swaps the layouts.
        headBrokerClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Cleared first so branches of the previous head office do not stay in the list.
                branches.clear();
                selectedBrokerIndex = position;
                for (BrokerBranchCache.BranchEntry branch : BrokerBranchCache.getAll()) {
                    // A difference of 0 means the branch's broker id equals the head office id.
                    if (branch.getBrokerId() - brokers.get(position).getId() == 0) {
                        branches.add(branch);
                    }
                }
                sortItems(branches);
                // Mark only the grid button of the chosen head office as selected
                for (int i = 0; i < adapterView.getChildCount(); i++) {
                    // getChildCount covers only the child views the grid has on screen, so only
                    // those buttons are updated; each cell's first child is the GridViewButton
                    // whose text is matched.
                    if (brokers.get(selectedBrokerIndex).getName()
                            .equals(((GridViewButton) ((ViewGroup) adapterView.getChildAt(i)).getChildAt(0)).getText()
                            .toString())) {
                        ((ViewGroup) adapterView.getChildAt(i)).getChildAt(0).setSelected(true);
                    } else {
                        ((ViewGroup) adapterView.getChildAt(i)).getChildAt(0).setSelected(false);
                    }
                }
                // The header shows the head office name while the grid lists its branches.
                branchNameText.setText(brokers.get(position).getName());
                companyHeaderText.setText(getResources().getString(R.string.branch_company));
                // Setting the adapter again makes the grid rebuild from the refilled branches
                // list.
                branchGrid.setAdapter(branchAdapter);
                headerLayout.setVisibility(View.GONE);
                branchLayout.setVisibility(View.VISIBLE);
            }
        };
        // Back works on two levels: from the branch view it returns to the head-office view, and
        // from the head-office view it finishes the activity.
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headerLayout.getVisibility() == View.VISIBLE) {
                    // In multi-select mode the shown chart is emptied, reset to index 0 and
                    // flagged for refresh before leaving; the main chart is checked first, so only
                    // one chart is reset.
                    if (multiSelectMode) {
                        if (TaChartFragment.isMainChartShown()) {
                            TaChartFragment.getMainChart().setData(null);
                            TaChartFragment.getMainChart().setIndex(0);
                            TaChartFragment.getMainChart().setRefresh(true);
                            TaChartFragment.needRefresh = true;
                        } else if (TaChartFragment.isSubChartShown()) {
                            TaChartFragment.getSubChart().setData(null);
                            TaChartFragment.getSubChart().setIndex(0);
                            TaChartFragment.getSubChart().setRefresh(true);
                            TaChartFragment.needRefresh = true;
                        }
                    }
                    ((Activity) context).finish();
                } else if (branchLayout.getVisibility() == View.VISIBLE) {
                    // Undoes what headBrokerClickListener set: clears the branch name, restores
                    // the head-office title and shows the header layout again.
                    branchNameText.setText("");
                    companyHeaderText.setText(getResources().getString(R.string.head_company));
                    headerLayout.setVisibility(View.VISIBLE);
                    branchLayout.setVisibility(View.GONE);
                }
            }
        };
        closeOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((Activity) context).finish();
            }
        };
        // Shows the branch rank list in a dialog, kept in the dialog field; styleDialog is applied
        // after show().
        branchRankClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new StyledAlertDialogBuilder(context, R.style.BaseDialogTheme)
                        .setAdapter(new BranchRankAdapter(context), null)
                        .setTitle(R.string.branch_rank)
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).show();
                StyledAlertDialogBuilder.styleDialog(dialog);
            }
        };
        // Shared listener that only dismisses the dialog it belongs to.
        dismissClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };
        // Switches branch trading to a custom range: periodUnit becomes ZERO and the current
        // startDate and endDate are split into year, month and day for BranchDaySelection.
        brokerDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "FundamentalBroker_MainPlus");
                bundle.putBoolean("needCalendar", true);
                BranchDaySelection.hideButtons = true;
                // With ZERO days, branchTradeCallback labels the button from startDate and endDate
                // instead of the loaded data's dates.
                periodUnit = FinancialStatements.DayCount.ZERO;
                Calendar start = PriceFormatter.toCalendar(startDate);
                BranchDaySelection.startYear = start.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so January is stored as 0.
                BranchDaySelection.startMonth = start.get(Calendar.MONTH);
                BranchDaySelection.startDay = start.get(Calendar.DAY_OF_MONTH);
                Calendar end = PriceFormatter.toCalendar(endDate);
                BranchDaySelection.endYear = end.get(Calendar.YEAR);
                BranchDaySelection.endMonth = end.get(Calendar.MONTH);
                BranchDaySelection.endDay = end.get(Calendar.DAY_OF_MONTH);
                ((Activity) context).startActivityForResult(new Intent(context, BranchDaySelection.class)
                        .putExtras(bundle), 0);
            }
        };
        // Sends a branch trade request with the current periodUnit, offset and tradeSide, then
        // rebuilds the content from createTabView(8, 0).
        queryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrokerData.requestBranchTrade(stock, periodUnit, offset, tradeSide);
                removeAllViews();
                if (createTabView(8, 0) != null) {
                    addView(createTabView(8, 0));
                }
            }
        };
        // The day buttons change only the label and periodUnit; nothing is loaded until the query
        // button is pressed.
        oneDayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayCountText.setText("1");
                periodUnit = FinancialStatements.DayCount.ONE;
            }
        };
        fiveDayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayCountText.setText("5");
                periodUnit = FinancialStatements.DayCount.FIVE;
            }
        };
        tenDayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayCountText.setText("10");
                periodUnit = FinancialStatements.DayCount.TEN;
            }
        };
        twentyDayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayCountText.setText("20");
                periodUnit = FinancialStatements.DayCount.TWENTY;
            }
        };
        // BranchSettingActivity is started with FLAG_ACTIVITY_NEW_TASK.
        settingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BranchSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        // Same flow as brokerDateClickListener but for the main-price tab: it reads and writes
        // FundamentalMainPriceFragment's dates and period, and the "from" extra is "MainPrice".
        mainPriceDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar start = PriceFormatter.toCalendar(FundamentalMainPriceFragment.startDate);
                BranchDaySelection.startYear = start.get(Calendar.YEAR);
                BranchDaySelection.startMonth = start.get(Calendar.MONTH);
                BranchDaySelection.startDay = start.get(Calendar.DAY_OF_MONTH);
                Calendar end = PriceFormatter.toCalendar(FundamentalMainPriceFragment.endDate);
                BranchDaySelection.endYear = end.get(Calendar.YEAR);
                BranchDaySelection.endMonth = end.get(Calendar.MONTH);
                BranchDaySelection.endDay = end.get(Calendar.DAY_OF_MONTH);
                Bundle bundle = new Bundle();
                bundle.putString("from", "MainPrice");
                bundle.putBoolean("needCalendar", true);
                BranchDaySelection.hideButtons = true;
                FundamentalMainPriceFragment.period = FinancialStatements.DayCount.ZERO;
                ((Activity) context).startActivityForResult(new Intent(context, BranchDaySelection.class)
                        .putExtras(bundle), 0);
            }
        };
        // Lets the user edit a buy or sell price in a dialog; the tapped TextView's Integer tag
        // holds the TradeSide ordinal that says which amount to update.
        priceEditClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView priceText = (TextView) view;
                String oldPrice = priceText.getText().toString();
                EditText editText = new EditText(context);
                editText.setMaxEms(2);
                editText.setMaxLines(1);
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setGravity(Gravity.RIGHT);
                // Input is limited to 7 characters of decimal digits.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                editText.setText(priceText.getText().toString());
                editText.setSelectAllOnFocus(true);
                editText.setBackgroundResource(R.drawable.textfield_selected);
                StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
                androidx.appcompat.app.d priceDialog = builder.setCustomTitle(R.string.main_price_chg_price).setView(editText)
                        .setPositiveButton(getResources().getString(R.string.ok_btn),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Blank input keeps the old price.
                        String price = editText.getText().toString();
                        if (price.trim().length() == 0) {
                            price = oldPrice;
                        }
                        ((TextView) view).setText(price);
                        // Prices are kept in hundredths
                        try {
                        // The view text is set before parsing; if parsing fails, as for a lone
                        // ".", the text reverts and neither amount changes.
                        if (((Integer) view.getTag()).intValue() == FinancialStatements.TradeSide.BUY.ordinal()) {
                            // Adding 0.1 before truncation absorbs float error: 12.35 * 100 may
                            // give 1234.9999, which plus 0.1 truncates to 1235, not 1234.
                            double value = Float.parseFloat(price) * 100.0F;
                            buyAmount = (int) (value + 0.1);
                        } else if (((Integer) view.getTag()).intValue() == FinancialStatements.TradeSide.SELL.ordinal()) {
                            double value = Float.parseFloat(price) * 100.0F;
                            sellAmount = (int) (value + 0.1);
                        }
                        } catch (NumberFormatException e) {
                            ((TextView) view).setText(oldPrice);
                        }
                        dialogInterface.cancel();
                    }
                }).create();
                // The keyboard request is posted so it runs after the dialog is on screen and the
                // EditText can take input.
                priceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        post(() -> showKeyboard(editText));
                    }

                    private void showKeyboard(EditText text) {
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                priceDialog.show();
                // Title and edit text are styled after show() because the builder's title view is
                // used only then.
                StyledAlertDialogBuilder.styleTitle(context, builder.getTitleView());
                StyledAlertDialogBuilder.styleEditText(context, editText);
            }
        };
        // Refreshes the branch view after a branch trade load; the work is run on the UI thread
        // because it touches views.
        branchTradeCallback = new BrokerData.Callback() {
            @Override
            public void onLoaded() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeaderLabels();
                        firstLoad = false;
                        // Only the adapter of the current branchMode is notified.
                        if (branchMode == 1) {
                            brokerListAdapter.notifyDataSetChanged();
                        } else if (branchMode == 2) {
                            detailListAdapter.notifyDataSetChanged();
                        } else if (branchMode == 3) {
                            contentAdapter.notifyDataSetChanged();
                        }
                        if (branchInitialized) {
                            // Custom range: one day shows a single date (YYYY_MM_DD2 unless
                            // isTrendProduct()), otherwise "start - end"; for fixed day counts the
                            // dates come from the loaded BrokerData.BranchTrade.
                            if (periodUnit.getDays() == 0) {
                                if (startDate == endDate) {
                                    dateRangeButton.setText(PriceFormatter.formatDate(startDate,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                            : PriceFormatter.DatePattern.YYYY_MM_DD2));
                                } else {
                                    dateRangeButton.setText(new StringBuilder()
                                            .append(PriceFormatter.formatDate(startDate,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                            : PriceFormatter.DatePattern.YYYY_MM_DD)).append(" - ")
                                            .append(PriceFormatter.formatDate(endDate,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                            : PriceFormatter.DatePattern.YYYY_MM_DD)).toString());
                                }
                            } else if (BrokerData.BranchTrade.getStartDate()
                                    != BrokerData.BranchTrade.getEndDate()) {
                                dateRangeButton.setText(new StringBuilder()
                                        .append(PriceFormatter.formatDate(BrokerData.BranchTrade.getStartDate(),
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD)).append(" - ")
                                        .append(PriceFormatter.formatDate(BrokerData.BranchTrade.getEndDate(),
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD)).toString());
                            } else {
                                dateRangeButton.setText(PriceFormatter.formatDate(BrokerData.BranchTrade.getStartDate(),
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD));
                            }
                        }
                    }
                });
            }
        };
        // Refreshes the main analysis charts and period label after a daily summary load, but only
        // while TabFragment shows main tab 3 and sub tab 6.
        dailySummaryCallback = new BrokerData.Callback() {
            @Override
            public void onLoaded() {
                if (TabFragment.mainTab == 3 && TabFragment.subTab == 6) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a different symbol is ignored, so a load for a stock
                            // that is no longer shown changes nothing.
                            if (!stock.getSymbol().equals(BrokerData.getDailySummary().getSymbol())) {
                                return;
                            }
                            MainAnalysisFragment.updateChart();
                            // Each bar is invalidated only if it has been created; the rest stay
                            // null.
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
                            // Same labelling rule as the branch view, applied to
                            // MainAnalysisFragment's period button with its own period and dates.
                            if (MainAnalysisFragment.periodType.getDays() == 0) {
                                if (MainAnalysisFragment.startDate == MainAnalysisFragment.endDate) {
                                    MainAnalysisFragment.getPeriodButton()
                                            .setText(PriceFormatter.formatDate(MainAnalysisFragment.startDate,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                            : PriceFormatter.DatePattern.YYYY_MM_DD2));
                                } else {
                                    MainAnalysisFragment.getPeriodButton()
                                            .setText(new StringBuilder()
                                            .append(PriceFormatter.formatDate(MainAnalysisFragment.startDate,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                            : PriceFormatter.DatePattern.YYYY_MM_DD)).append(" - ")
                                            .append(PriceFormatter.formatDate(MainAnalysisFragment.endDate,
                                            Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                            : PriceFormatter.DatePattern.YYYY_MM_DD)).toString());
                                }
                            } else if (BrokerData.DailySummary.getStartDate()
                                    != BrokerData.DailySummary.getEndDate()) {
                                MainAnalysisFragment.getPeriodButton()
                                        .setText(new StringBuilder()
                                        .append(PriceFormatter.formatDate(BrokerData.DailySummary.getStartDate(),
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD)).append(" - ")
                                        .append(PriceFormatter.formatDate(BrokerData.DailySummary.getEndDate(),
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD)).toString());
                            } else {
                                MainAnalysisFragment.getPeriodButton()
                                        .setText(PriceFormatter.formatDate(BrokerData.DailySummary.getStartDate(),
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD2));
                            }
                        }
                    });
                    // Nothing runs after the posted work; a callback on any other tab does
                    // nothing.
                    return;
                }
            }
        };
        // Refreshes the main-price list after a load, shows a no-result toast and may retry once
        // at another price.
        mainPriceCallback = new BrokerData.Callback() {
            @Override
            public void onLoaded() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainPriceAdapter.notifyDataSetChanged();
                        // Both lists are replaced from the latest load before the symbol check
                        // below.
                        buyRecords = BrokerData.getMainPrice().getBuyEntries();
                        sellRecords = BrokerData.getMainPrice().getSellEntries();
                        boolean noData = buyRecords.size() == 0 && sellRecords.size() == 0;
                        if (!stock.getSymbol().equals(BrokerData.getMainPrice().getSymbol())) {
                            return;
                        }
                        if (noData) {
                            // For one-day periods the toast is held back while lastMainPrice
                            // equals the low price in hundredths, because the retry below follows;
                            // a low of 45.60 compares as 4560.
                            if (FundamentalMainPriceFragment.period.getDays() == 1) {
                                if (lastMainPrice != (int) (stock.quote.getLowPrice() * 100.0F + 0.1)) {
                                    ToastHelper.showToast(Quadetec.appContext(),
                                            Quadetec.appContext().getResources()
                                            .getString(R.string.main_price_no_result));
                                }
                            } else {
                                ToastHelper.showToast(Quadetec.appContext(),
                                        Quadetec.appContext().getResources()
                                        .getString(R.string.main_price_no_result));
                            }
                        }
                        // The label uses the chosen range only when both periodUnit and the
                        // main-price period have zero days; otherwise it uses the loaded MainPrice
                        // dates.
                        if (periodUnit.getDays() == 0 && FundamentalMainPriceFragment.period.getDays() == 0) {
                            if (FundamentalMainPriceFragment.startDate == FundamentalMainPriceFragment.endDate) {
                                mainPriceDateButton.setText(PriceFormatter.formatDate(FundamentalMainPriceFragment.startDate,
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD2));
                            } else {
                                mainPriceDateButton.setText(new StringBuilder()
                                        .append(PriceFormatter.formatDate(FundamentalMainPriceFragment.startDate,
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD)).append(" - ")
                                        .append(PriceFormatter.formatDate(FundamentalMainPriceFragment.endDate,
                                        Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                        : PriceFormatter.DatePattern.YYYY_MM_DD)).toString());
                            }
                        } else if (BrokerData.MainPrice.getStartDate()
                                != BrokerData.MainPrice.getEndDate()) {
                            mainPriceDateButton.setText(new StringBuilder()
                                    .append(PriceFormatter.formatDate(BrokerData.MainPrice.getStartDate(),
                                    Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                    : PriceFormatter.DatePattern.YYYY_MM_DD)).append(" - ")
                                    .append(PriceFormatter.formatDate(BrokerData.MainPrice.getEndDate(),
                                    Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                    : PriceFormatter.DatePattern.YYYY_MM_DD)).toString());
                        } else {
                            mainPriceDateButton.setText(PriceFormatter.formatDate(BrokerData.MainPrice.getStartDate(),
                                    Quadetec.isTrendProduct() ? PriceFormatter.DatePattern.Y_M_D
                                    : PriceFormatter.DatePattern.YYYY_MM_DD2));
                            // With no data at the default price, retry once with the other quote price
                            if (FundamentalMainPriceFragment.period.getDays() == 1 && noData) {
                                // Trace: low 45.60 gives 4560 and high 46.20 gives 4620. An empty
                                // first load at 4560 sets 4620 and reloads; if that load is also
                                // empty, 4620 no longer matches the low, so the toast shows and no
                                // further retry is made.
                                if (lastMainPrice == (int) (stock.quote.getLowPrice() * 100.0F + 0.1)) {
                                    lastMainPrice = (int) (stock.quote.getHighPrice() * 100.0F + 0.1);
                                    showContent(BrokerTab.Main_Price.ordinal(), 0);
                                }
                            }
                        }
                        // Notified again after the lists and any retry have been handled.
                        mainPriceAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // When isTrendProduct() is true no dialog is shown and updateLoanView gets 1 if
        // isCurrentPeriod is true, else 0, the opposite of the index the dialog would preselect;
        // otherwise the picked index goes to updateLoanView.
        loanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Quadetec.isTrendProduct()) {
                    updateLoanView(isCurrentPeriod ? 1 : 0);
                } else {
                    new SingleChoiceDialog(context)
                            .show(getResources().getStringArray(R.array.loan_corp), !isCurrentPeriod ? 1 : 0,
                            getResources().getString(R.string.fa_2_5_37),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            updateLoanView(which);
                            dialogInterface.dismiss();
                        }
                    });
                }
            }
        };
        // Same flow as loanClickListener but it updates the corporation view.
        corpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Quadetec.isTrendProduct()) {
                    updateCorpView(isCurrentPeriod ? 1 : 0);
                } else {
                    new SingleChoiceDialog(context)
                            .show(getResources().getStringArray(R.array.loan_corp), !isCurrentPeriod ? 1 : 0,
                            getResources().getString(R.string.fa_2_5_37),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            updateCorpView(which);
                            dialogInterface.dismiss();
                        }
                    });
                }
            }
        };
        // The view id picks loan or corporation data for displayTab before showContent(5, 1);
        // other ids do nothing.
        dateSettingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.setLoanDate) {
                    displayTab = BrokerTab.Loan_Trading;
                    showContent(5, 1);
                } else if (view.getId() == R.id.setCorpDate) {
                    displayTab = BrokerTab.Three_Corps;
                    showContent(5, 1);
                }
            }
        };
        // Listener with an empty onStockChanged.
        stockListener = new StockListener() {
            @Override
            public void onStockChanged(Stock changedStock) {}
        };
        // Assigned after the listeners are built; they read context only when fired, by which time
        // it is set.
        this.context = context;
        // The inflater is cloned with a BaseTheme wrapper so views inflated here use that theme.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this.context, R.style.BaseTheme);
        inflater = LayoutInflater.from(context);
        inflater = inflater.cloneInContext(themedContext);
        new ArrayList<>();
        // Called last, once context and the themed inflater are ready, because building the tabs
        // needs both.
        initTabItems();
    }
}
