/*
 * Shows, for one broker branch, a ranked list of stocks with buy and sell figures over a preset
 * day range or a custom date span, ranked by one of four trade sides picked in the rank dialog.
 * The choices are held in static fields, so they outlast the activity. Each time onResume, the
 * rank dialog or a returned day selection runs, the current choices are compared with the
 * last-requested ones, and a new ranking is asked from BrokerData only when they differ; the data
 * is then marked pending. While data is pending the adapter shows no rows. The BrokerData callback
 * runs on the UI thread, drops replies that no longer match the choices, then clears the pending
 * flag and redraws the list and the date label. Tapping a row copies its figures and the ranking's
 * stock codes into FundamentalBroker and PortfolioManager, then opens a tabbed detail screen; the
 * other buttons open a branch picker or a day selection screen, or switch to BrokerInOut.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quadetec.android.quadetec.ResumeAwareActivity;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerBranchSort;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerBranchSort.BrokerBranchSortEntry;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerCallback;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.TradeSide;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Every choice (branch, day range, trade side, custom dates and rank index) and the last-requested
 * values sit in static fields, so a reopened screen restores the earlier choice and does not
 * refetch data already asked for. Instance fields hold only views, layout sizes and the pending
 * flag.
 */
public class BrokerBranchInOut extends ResumeAwareActivity {

    /**
     * The activity.
     */
    public Activity activity;

    /**
     * Start and end date of the last custom range request.
     */
    private static int startDate;

    /**
     * Paired with startDate. Both are written only when a custom-span request is sent from
     * onActivityResult, and the data callback compares them with BrokerBranchSort's dates to tell
     * whether a reply for a custom span belongs to that request.
     */
    private static int endDate;

    /**
     * Used in onResume to look up the broker in BrokerCache, while brokerIdText is the key for
     * BrokerBranchCache. When brokerIdText equals this number as a string, the search button shows
     * the broker name alone.
     */
    public static int brokerId = 1020;

    /**
     * The selected branch id.
     */
    public static String brokerIdText = "1020";

    /**
     * The last update time.
     */
    static long lastUpdateTime;

    /**
     * The default view mode.
     */
    static int defaultViewMode = 2;

    /**
     * The default period.
     */
    static int defaultPeriod = 1;

    /**
     * The selected day range.
     */
    public static BrokerSelection dayRange = BrokerSelection.ONE;

    /**
     * The selected ranking type.
     */
    private static TradeSide tradeType = TradeSide.BUY;

    /**
     * Parameters of the last ranking request, set each time a request is sent. It is null at
     * start, so the first comparison with dayRange fails and the first onResume asks for data; a
     * request is skipped while branch, range and trade side all equal the stored values.
     */
    private static BrokerSelection lastDayRange = null;

    /**
     * Compared with tradeType by ==, which is a sound equality test for enum constants.
     */
    private static TradeSide lastTradeType = null;

    /**
     * Starts empty, which differs from any real branch id, so it also forces the first request. It
     * is compared with equals because it holds a string.
     */
    private static String lastBrokerIdText = "";

    /**
     * The default width.
     */
    public static int defaultWidth = 1360;

    /**
     * The fallback width.
     */
    public static int fallbackWidth = 1360;

    /**
     * The list adapter.
     */
    private BranchAdapter listAdapter;

    /**
     * The first option.
     */
    final int firstOption = 1;

    /**
     * The second option.
     */
    final int secondOption = 2;

    /**
     * The selected ranking option index.
     */
    private static int selectedBranchIndex = 0;

    /**
     * Ids of the listed stocks.
     */
    private static List<String> branchIdList = new ArrayList<String>();

    /**
     * The screen width.
     */
    private int screenWidth;

    /**
     * The title layout.
     */
    private LinearLayout titleLayout;

    /**
     * The column width.
     */
    private int columnWidth;

    /**
     * The divisor.
     */
    private final double divisor = 3;

    /**
     * The header padding.
     */
    private final int headerPadding = 6;

    /**
     * Height given to each row's scroll view in getView; onCreate sets it to FILL_PARENT.
     */
    private int scrollHeight = 0;
    /**
     * Header strip height, read from a dimension resource in onCreate and applied in
     * updateColumnLayout.
     */
    private int headerHeight = 0;

    /**
     * True from the moment a request is sent until a matching callback arrives. While it is true,
     * getCount reports zero rows, and neither onResume nor the preset-range result path sends
     * another request. Both onActivityResult branches clear it first, so a new selection can be
     * fetched even while an older request is still out.
     */
    private boolean dataPending = false;
    /**
     * When true, the next row tap is ignored; the item click handler resets it to false after each
     * tap, whether the tap was taken or not.
     */
    public boolean itemClickBlocked = false;

    /**
     * The data listener.
     */
    private BrokerCallback dataListener;

    /**
     * Opens the branch picker. It first asks BrokerBranchCache for branches and turns off
     * multi-select in FundamentalBroker, then starts the picker with a mode extra and request code
     * 0, so any result comes back through onActivityResult.
     */
    private View.OnClickListener brokerSearchClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            BrokerBranchCache.requestBranches();

            FundamentalBroker.multiSelectMode = false;

            activity.startActivityForResult(new Intent(activity, stockerActivity.class).putExtra("mode", 8), 0);

        }
    };

    /**
     * Row tap: copies the tapped entry's figures and every stock code of the current ranking into
     * shared state, then opens the tabbed detail screen for that stock.
     */
    private AdapterView.OnItemClickListener branchItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (!itemClickBlocked) {

                // Indexes by position into the same BrokerData entry list the adapter draws from,
                // so the entry read is the row that was shown.
                BrokerBranchSortEntry list2 = BrokerData.getBrokerBranchSort().getEntries().get(position);
                PortfolioEntry it;
                // Slots 0 to 4 take, in order, buy amount, sell amount, buy price, sell price and
                // total volume. None of these go into the bundle below; they travel only through
                // this static array.
                FundamentalBroker.amounts[0] = list2.getBuyAmount();
                FundamentalBroker.amounts[1] = list2.getSellAmount();
                FundamentalBroker.amounts[2] = list2.getBuyPrice();
                FundamentalBroker.amounts[3] = list2.getSellPrice();
                FundamentalBroker.amounts[4] = list2.getTotalVolume();
                PortfolioManager.setMainIndex(list2.getInfo().getFullCode());
                PortfolioManager.setDefaultItem(list2.getInfo().getFullCode());
                // Looked up after setMainIndex and setDefaultItem. A null result makes the method
                // return below without opening anything, but the shared state set up to that point
                // stays changed.
                it = PortfolioManager.cacheBySymbol.get(list2.getInfo().getFullCode());

                // Rebuilt on each tap from every entry's full code in ranking order. Clearing it
                // first keeps codes from an earlier ranking from piling up.
                branchIdList.clear();

                for (int i = 0; i < BrokerData.getBrokerBranchSort().getEntries().size(); i++) {
                    branchIdList.add(BrokerData.getBrokerBranchSort().getEntries().get(i).getInfo().getFullCode());
                }

                PortfolioManager.setNonWarrantItems(branchIdList);

                // Sets the branch name before the null check below, so it is recorded even when no
                // screen opens.
                FundamentalBroker.selectedBrokerCode = BrokerBranchCache.getBranch(brokerIdText).getBranchName();

                if (it == null) return;
                CommodityRepository securityCode = CommodityRepository.cache.getCommodity(it.getKey());

                Bundle bundle = new Bundle();

                bundle.putString("StockName", it.getDisplayName());
                bundle.putString("Id", list2.getInfo().getFullCode());

                // The Location extra takes one value for warrants and another for every other
                // market.
                if (securityCode.getMarket() == SecurityType.Warrant) {
                    bundle.putString("Location", "0:0");
                } else {
                    bundle.putString("Location", "3:4");
                }

                // Marks a detail view as opened from here and passes the current day range, so the
                // range chosen on this screen carries over to FundamentalBroker.
                FundamentalBroker.brokerDetailPending = true;
                FundamentalBroker.periodUnit = dayRange;
                activity.startActivityForResult(new Intent(activity, FragmentTabActivity.class).putExtras(bundle), 0);

            }

            // Reached by every tap that does not return early, so a blocked tap uses up the block
            // only once.
            itemClickBlocked = false;

        }
    };

    /**
     * Rank dialog: maps the picked index to a TradeSide and requests a new ranking only when
     * branch, range or side changed. The headers and the spinner label follow the pick even when
     * the user is not logged in.
     */
    private View.OnClickListener rankClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            new AlertDialogHelper(activity).showSingleChoiceDialog(getResources().getStringArray(AppResources.ArrayRes.fundamental_branch_1), selectedBranchIndex,
                    getResources().getString(AppResources.StringRes.branch_rank), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Indexes 0 to 3 follow the order of the fundamental_branch_1 string
                            // array; any other index falls back to BUY.
                            switch (which) {
                                case 0:
                                    tradeType = TradeSide.BUY;
                                    break;
                                case 1:
                                    tradeType = TradeSide.SELL;
                                    break;
                                case 2:
                                    tradeType = TradeSide.TOTALBUYSELL;
                                    break;
                                case 3:
                                    tradeType = TradeSide.DIFFBUYSELL;
                                    break;
                                default:
                                    tradeType = TradeSide.BUY;
                            }

                            // When the user is not logged in, only a toast is shown and no request
                            // goes out. The last-requested values stay unchanged, so the next
                            // onResume after login sees a difference and fetches the data.
                            if (!Client.isLoggedIn()) {
                                ToastHelper.showToast(activity, getResources().getString(AppResources.StringRes.branch_warning2));
                            } else {
                                // Example: after a request for "1020", ONE and BUY, picking BUY
                                // again matches all three and nothing is sent; picking SELL
                                // instead sends one request.
                                if (!(lastBrokerIdText.equals(brokerIdText) && lastDayRange == dayRange && lastTradeType == tradeType)) {

                                    BrokerData.updateBrokerBranchSort(BrokerBranchCache.getBranch(brokerIdText), tradeType, dayRange);


                                    // Marks the data pending so getCount reports no rows until the
                                    // callback. The notifyDataSetChanged inside refreshHeaders
                                    // below is what empties the list at once.
                                    dataPending = true;
                                    lastBrokerIdText = brokerIdText;
                                    lastDayRange = dayRange;
                                    lastTradeType = tradeType;

                                }
                            }

                            // Runs on every pick, so the header text matches tradeType even when
                            // no request was sent. It also redraws the rows, which getView colours
                            // and fills according to tradeType.
                            refreshHeaders();

                            // Stored so the dialog opens on this choice next time, and so onResume
                            // can restore the spinner label.
                            selectedBranchIndex = which;

                            branchSpinner.setText(getResources().getStringArray(AppResources.ArrayRes.fundamental_branch_1)[which]);

                            dialog.dismiss();
                        }
                    });
        }
    };

    /**
     * Type dialog: it always opens with option 0 selected. Choosing 0 stays on this screen, while
     * choosing 1 switches to BrokerInOut and closes this one; an index above 1 matches no case and
     * leaves the dialog open.
     */
    private View.OnClickListener typeSpinnerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            new AlertDialogHelper(activity).showSingleChoiceDialog(getResources().getStringArray(AppResources.ArrayRes.fundamental_brokerInOut), 0,
                    getResources().getString(AppResources.StringRes.branch_type),
                    new DialogInterface.OnClickListener()

                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {

                                case 0:

                                    // Stores the chosen display mode through SystemUtils before
                                    // acting on it.
                                    SystemUtils.setDisplayMode(which);

                                    dialog.dismiss();

                                    break;

                                case 1:

                                    SystemUtils.setDisplayMode(which);

                                    // finish() follows startActivity, so this screen leaves the
                                    // back stack and Back from BrokerInOut does not return here;
                                    // the static settings still survive.
                                    activity.startActivity(new Intent(activity, BrokerInOut.class));

                                    dialog.dismiss();

                                    finish();

                                    break;

                            }
                        }
                    });
        }
    };

    /**
     * Opens BranchDaySelection with a calendar flag and a from tag naming this screen.
     * onActivityResult handles result code 1 with a Days extra and result code 2 with start and
     * end extras.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "BrokerBranchInOut");
            bundle.putBoolean("needCalendar", true);
            activity.startActivityForResult(new Intent(activity, BranchDaySelection.class).putExtras(bundle), 0);
        }
    };

    /**
     * Builds the data listener here, so it exists before onResume registers it with BrokerData.
     * The views it touches are assigned in onCreate, which runs before onResume.
     */
    public BrokerBranchInOut() {

        dataListener = new BrokerCallback() {
            @Override
            public void onDataChanged() {
                // Posts the work to the UI thread, so the adapter and the date button are only
                // touched there, whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Ignore results of a request other than the current one
                        if (!(lastBrokerIdText.equals(brokerIdText) && lastDayRange == dayRange && lastTradeType == tradeType)) {

                            return;

                        }

                        // A custom span needs one more check: the dates saved when the request was
                        // sent must equal BrokerBranchSort's. For example, if a second span is
                        // picked before the first reply lands, a reply whose start and end differ
                        // from the saved ones is dropped.
                        if (lastDayRange == BrokerSelection.ZERO) {
                            if (!(startDate == BrokerBranchSort.getStartDate() && endDate == BrokerBranchSort.getEndDate())) {
                                return;
                            }
                        }

                        // Only a reply that passes both checks clears the pending flag, and from
                        // then on getCount reports the entries again.
                        dataPending = false;
                        listAdapter.notifyDataSetChanged();
                        // A single-day result shows one date; otherwise the label reads start -
                        // end, both in the YYYY_MM_DD2 format.
                        if (BrokerBranchSort.getStartDate() == BrokerBranchSort.getEndDate()) {
                            dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                        } else {
                            dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(),
                                    PriceFormatter.DateFormat.YYYY_MM_DD2)
                                    + " - " +
                                    PriceFormatter.formatDate(BrokerBranchSort.getEndDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                        }

                    }
                });
            }
        };
    }

    /**
     * Binds the views, sizes the type spinner and wires up all listeners. No data is requested
     * here; that happens in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.fundamental_broker_branch);


        // FILL_PARENT is the constant -1, so each row's scroll view fills its parent's height.
        scrollHeight = LayoutParams.FILL_PARENT;
        headerHeight = (int) getResources().getDimension(AppResources.DimenRes.q98_listview_header_height);

        brokerSearchButton = (MainButton) findViewById(AppResources.IdRes.Branch_HearderView01);


        titleLayout = (LinearLayout) findViewById(AppResources.IdRes.linearTitle);

        dateButton = (MainButton) findViewById(AppResources.IdRes.Branch_Button01);

        nameBlock = (NameBlock) findViewById(AppResources.IdRes.fa_textview01);
        modeHeader = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview02);
        col2Header = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview03);
        col3Header = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview04);
        rateHeader = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview05);
        buyPriceHeader = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview06);
        sellPriceHeader = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview07);


        typeSpinner = (FakeSpinnerButton) findViewById(AppResources.IdRes.Branch_HeaderButton);

        branchSpinner = (FakeSpinnerButton) findViewById(AppResources.IdRes.Button01);

        headerScroll = (ListViewHeadScroll) findViewById(AppResources.IdRes.listHead);
        headerScroll.setListView((ListView) findViewById(AppResources.IdRes.FA_ListView));

        brokerSearchButton.setOnClickListener(brokerSearchClick);

        // The width is the text size times the first type label's length plus 2. For example, a 20
        // px text size and a 4-character label give 20 * 6 = 120 px, and the spinner is centred in
        // its RelativeLayout parent.
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * (getResources().getStringArray(AppResources.ArrayRes.fundamental_brokerInOut)[0].length() + 2)), LayoutParams.FILL_PARENT);

        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        typeSpinner.setLayoutParams(spinnerParams);

        dateButton.setOnClickListener(dateClick);

        typeSpinner.setText(getResources().getStringArray(AppResources.ArrayRes.fundamental_brokerInOut)[0]);
        typeSpinner.setOnClickListener(typeSpinnerClick);

        branchSpinner.setText(getResources().getStringArray(AppResources.ArrayRes.fundamental_branch_1)[0]);
        branchSpinner.setOnClickListener(rankClick);

        // The adapter reads BrokerData directly instead of holding a copy, so notifyDataSetChanged
        // is enough to show new data.
        listAdapter = new BranchAdapter(this);
        headerScroll.getListView().setAdapter(listAdapter);
        headerScroll.getListView().setOnItemClickListener(branchItemClick);

        // Assigned last, but the listeners read activity only on a click, and onResume runs only
        // after onCreate returns.
        activity = this;
    }

    /**
     * Restores the labels from the static settings and registers the data listener. It then
     * requests a ranking if nothing is pending and the settings differ from the last request, and
     * finally refreshes the headers and column widths.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // selectedBranchIndex is static, so a new instance shows the trade side chosen earlier.
        branchSpinner.setText(getResources().getStringArray(AppResources.ArrayRes.fundamental_branch_1)[selectedBranchIndex]);

        // The label is set only when both the branch and the broker are in their caches; otherwise
        // the button keeps its previous text.
        if (BrokerBranchCache.getBranch(brokerIdText) != null && BrokerCache.getBroker(brokerId) != null) {
            // Example: brokerId 1020 with brokerIdText "1020" shows the broker name alone. A
            // branch whose id and name both differ from the broker's shows the broker name
            // followed by the branch name.
            if (brokerIdText.equals(String.valueOf(brokerId)) || BrokerBranchCache.getBranch(brokerIdText).getBranchName().equals(BrokerCache.getBroker(brokerId).getName())) {
                brokerSearchButton.setText(BrokerCache.getBroker(brokerId).getName());
            } else {
                brokerSearchButton.setText(BrokerCache.getBroker(brokerId).getName() + BrokerBranchCache.getBranch(brokerIdText).getBranchName());
            }
        }

        // Registered on every resume and before any request below, so the reply to that request
        // reaches this instance.
        BrokerData.setListener(dataListener);

        if (!Client.isLoggedIn()) {
            ToastHelper.showToast(activity, getResources().getString(AppResources.StringRes.branch_warning2));
        } else {
            // A request is sent only when none is pending and the settings differ. A reopened
            // screen whose settings match the last request reuses the data already held in
            // BrokerData.
            if (!dataPending && (!(lastBrokerIdText.equals(brokerIdText) && lastDayRange == dayRange && lastTradeType == tradeType))) {

                BrokerData.updateBrokerBranchSort(BrokerBranchCache.getBranch(brokerIdText), tradeType, dayRange);

                dataPending = true;
                lastDayRange = dayRange;
                lastTradeType = tradeType;
                lastBrokerIdText = brokerIdText;

                // A day count of 0 shows BrokerBranchSort's dates and 1 shows the branch_today
                // string. Any other count shows the number followed by branch_acc_day, so 5 gives
                // "5" plus that text.
                if (dayRange.getDays() == 0) {
                    if (BrokerBranchSort.getStartDate() == BrokerBranchSort.getEndDate()) {
                        dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                    } else {
                        dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(),
                                PriceFormatter.DateFormat.YYYY_MM_DD2)
                                + " - " +
                                PriceFormatter.formatDate(BrokerBranchSort.getEndDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                    }
                } else if (dayRange.getDays() == 1) {

                    dateButton.setText(getResources().getString(AppResources.StringRes.branch_today));

                } else {

                    dateButton.setText(dayRange.getDays() + getResources().getString(AppResources.StringRes.branch_acc_day));

                }

            } else {
                // When a request is pending and no new one was sent, the label is rebuilt from
                // dayRange the same way as above.
                if (dataPending) {
                    if (dayRange.getDays() == 0) {
                        if (BrokerBranchSort.getStartDate() == BrokerBranchSort.getEndDate()) {
                            dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                        } else {
                            dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(),
                                    PriceFormatter.DateFormat.YYYY_MM_DD2)
                                    + " - " +
                                    PriceFormatter.formatDate(BrokerBranchSort.getEndDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                        }
                    } else if (dayRange.getDays() == 1) {

                        dateButton.setText(getResources().getString(AppResources.StringRes.branch_today));

                    } else {

                        dateButton.setText(dayRange.getDays() + getResources().getString(AppResources.StringRes.branch_acc_day));

                    }
                } else {
                    // When nothing is pending and nothing changed, the data on hand is current, so
                    // its own start and end dates are shown whatever dayRange is.
                    if (BrokerBranchSort.getStartDate() == BrokerBranchSort.getEndDate()) {
                        dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                    } else {
                        dateButton.setText(PriceFormatter.formatDate(BrokerBranchSort.getStartDate(),
                                PriceFormatter.DateFormat.YYYY_MM_DD2)
                                + " - " +
                                PriceFormatter.formatDate(BrokerBranchSort.getEndDate(), PriceFormatter.DateFormat.YYYY_MM_DD2));
                    }
                }
            }
        }

        // Runs after the login check, so the headers match tradeType and the list redraws.
        // updateColumnLayout reads the screen width again on each resume.
        refreshHeaders();

        updateColumnLayout();
    }

    /**
     * Compares the item title with the online_helper_on string, then always passes the item to the
     * superclass and returns false, whatever the superclass returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getTitle().equals(getResources().getString(AppResources.StringRes.online_helper_on))) {

            toggleOnlineHelper();

        }

        super.onOptionsItemSelected(item);

        return false;

    }

    /**
     * Update column layout.
     */
    private void updateColumnLayout() {
        screenWidth = getWindowManager().
                getDefaultDisplay().getWidth();
        // The name cell is four text-size units wide, and the remaining width is split by divisor
        // 3. For example, a 1080 px screen with 30 px text gives scaleUnit 120 and columns of
        // (1080 - 120) / 3 = 320 px. Six such columns span twice the width left over, so the
        // header scrolls sideways to show them.
        int scaleUnit = (int) (4 * getResources().getDimension(AppResources.DimenRes.q98_text_size));
        this.columnWidth = (int) ((screenWidth - scaleUnit) / divisor);


        // Each header cell gets the same width as the matching row cell in getView, which keeps
        // the columns lined up.
        headerScroll.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, headerHeight));

        nameBlock.setLayoutParams(new LinearLayout.LayoutParams(
                scaleUnit, LayoutParams.FILL_PARENT));

        modeHeader.setLayoutParams(new LinearLayout.LayoutParams(
                columnWidth, LayoutParams.FILL_PARENT));

        col2Header.setLayoutParams(new LinearLayout.LayoutParams(
                columnWidth, LayoutParams.FILL_PARENT));

        col3Header.setLayoutParams(new LinearLayout.LayoutParams(
                columnWidth, LayoutParams.FILL_PARENT));

        rateHeader.setLayoutParams(new LinearLayout.LayoutParams(
                columnWidth, LayoutParams.FILL_PARENT));

        buyPriceHeader.setLayoutParams(new LinearLayout.LayoutParams(
                columnWidth, LayoutParams.FILL_PARENT));

        sellPriceHeader.setLayoutParams(new LinearLayout.LayoutParams(
                columnWidth, LayoutParams.FILL_PARENT));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: every child screen started here uses code 0 and returns
        // through this method. Only result codes 1 and 2 change anything; any other code is only
        // logged.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BrokerBranchInOut", "resultCode=" + resultCode);
        Bundle bundle;
        if (resultCode == 1) {

            // Cleared before the new range is fetched, so an earlier pending request cannot block
            // it; that request's late reply is still dropped by the listener because the settings
            // no longer match. If Days has no mapping, the method returns below after this line,
            // leaving the flag cleared and dayRange unchanged.
            dataPending = false;

            bundle = data.getExtras();
            // Only 1, 5, 10 and 20 map to a range. For example, Days 3 returns without touching
            // the label or requesting data.
            int days = bundle.getInt("Days");
            if (days == 1) {
                dayRange = BrokerSelection.ONE;
            } else if (days == 5) {
                dayRange = BrokerSelection.FIVE;
            } else if (days == 10) {
                dayRange = BrokerSelection.TEN;
            } else if (days == 20) {
                dayRange = BrokerSelection.TWENTY;
            } else {
                return;
            }

            // Label for a preset range: 1 shows branch_today, and any other range shows its day
            // count followed by branch_acc_day.
            if (dayRange.getDays() == 1) {
                dateButton.setText(getResources().getString(AppResources.StringRes.branch_today));
            } else {
                dateButton.setText(dayRange.getDays() + getResources().getString(AppResources.StringRes.branch_acc_day));
            }


            // Registered here as well because this method runs before onResume, and the request
            // below may be sent from here.
            BrokerData.setListener(dataListener);

            if (!Client.isLoggedIn()) {
                ToastHelper.showToast(activity, getResources().getString(AppResources.StringRes.branch_warning2));
            } else {
                // Same guard as in onResume. When the request goes out here, onResume then finds
                // the settings matched and dataPending set, so it only redraws the label.
                if (!dataPending && (!(lastBrokerIdText.equals(brokerIdText) && lastDayRange == dayRange && lastTradeType == tradeType))) {

                    BrokerData.updateBrokerBranchSort(BrokerBranchCache.getBranch(brokerIdText), tradeType, dayRange);

                    dataPending = true;
                    lastBrokerIdText = brokerIdText;
                    lastDayRange = dayRange;
                    lastTradeType = tradeType;
                }
            }

        } else if (resultCode == 2) {

            // Custom span: the pending flag is cleared for the same reason as above, and the range
            // becomes ZERO here and in FundamentalBroker. The label is built from the returned
            // start and end rather than from BrokerBranchSort.
            dataPending = false;

            bundle = data.getExtras();
            int start = bundle.getInt("start");
            int end = bundle.getInt("end");

            dayRange = BrokerSelection.ZERO;

            FundamentalBroker.periodUnit = BrokerSelection.ZERO;

            if (start == end) {

                dateButton.setText(PriceFormatter.formatDate(start, PriceFormatter.DateFormat.YYYY_MM_DD2));

            } else {

                dateButton.setText(PriceFormatter.formatDate(start,
                        PriceFormatter.DateFormat.YYYY_MM_DD2)
                        + " - " +
                        PriceFormatter.formatDate(end, PriceFormatter.DateFormat.YYYY_MM_DD2));
            }

            BrokerData.setListener(dataListener);

            if (!Client.isLoggedIn()) {

                ToastHelper.showToast(activity, getResources().getString(AppResources.StringRes.branch_warning2));

            } else {
                // Besides branch, range and side, the start and end are compared too, so picking a
                // new span while the range is already ZERO still sends a request. This path has no
                // dataPending check, and it saves startDate and endDate for the listener's date
                // check.
                if (!(lastBrokerIdText.equals(brokerIdText) && lastDayRange == dayRange && lastTradeType == tradeType && startDate == start && endDate == end)) {

                    // Uses the date-based request; the preset-range paths use
                    // updateBrokerBranchSort instead.
                    BrokerData.updateBrokerBranchSortByDate(BrokerBranchCache.getBranch(brokerIdText), tradeType, dayRange, start, end);

                    dataPending = true;
                    lastBrokerIdText = brokerIdText;
                    lastDayRange = dayRange;
                    lastTradeType = tradeType;
                    startDate = start;
                    endDate = end;
                }
            }

        }

    }

    /**
     * Refresh headers.
     */
    public void refreshHeaders() {
        // Only the mode and rate headers depend on the trade side; a tradeType outside the four
        // cases leaves them as they were.
        switch (tradeType) {
            case BUY:
                modeHeader.setText(AppResources.StringRes.buy_over);
                rateHeader.setText(AppResources.StringRes.buyRate);
                break;
            case SELL:
                modeHeader.setText(AppResources.StringRes.sell_over);
                rateHeader.setText(AppResources.StringRes.sellRate);
                break;
            case TOTALBUYSELL:
                modeHeader.setText(AppResources.StringRes.totalBuySell);
                rateHeader.setText(AppResources.StringRes.totalRate);
                break;
            case DIFFBUYSELL:
                modeHeader.setText(AppResources.StringRes.diffBuySell);
                rateHeader.setText(AppResources.StringRes.diffRate);
                break;
            default:
                break;
        }

        col2Header.setText(AppResources.StringRes.fa_2_78_03);
        col3Header.setText(AppResources.StringRes.fa_2_78_04);
        buyPriceHeader.setText(AppResources.StringRes.buy_price);
        sellPriceHeader.setText(AppResources.StringRes.sell_price);

        // Also redraws the rows, whose colours and figures depend on tradeType.
        listAdapter.notifyDataSetChanged();
    }

    private void toggleOnlineHelper() {
    }

    /**
     * The Class BranchAdapter.
     */
    private class BranchAdapter extends BaseAdapter {

        /**
         * The inflater.
         */
        private LayoutInflater inflater;

        /**
         * Instantiates a new branch adapter.
         *
         * @param context the context
         */
        public BranchAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {

            // Reports no rows while a request is pending, so entries from the previous ranking
            // vanish once the adapter is notified, and getView is not asked for any position then.
            if (dataPending) {
                return 0;
            }

            // Otherwise the count comes straight from BrokerData's current ranking, the same list
            // that getView and the row tap index into.
            return BrokerData.getBrokerBranchSort().getEntries().size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int i) {
            // The row tap handler reads BrokerData by position, so it does not go through getItem
            // or getItemId.
            return null;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BrokerBranchSortEntry list2;

            ViewHolder holder;

            // Each row is inflated and sized only once; a reused row keeps its holder and sizes,
            // and only its text and colours are set again below.
            if (convertView == null) {
                convertView = inflater.inflate(AppResources.LayoutRes.fa_listitem_branch, null);
                holder = new ViewHolder();
                holder.nameText = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview01);
                // a long name wraps in its narrow cell rather than shrink out of sight
                holder.nameText.setMinTextSize(getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
                // the list is black (the rising and falling colours are made for black lists): the name reads in white
                holder.nameText.setTextColor(android.graphics.Color.WHITE);
                holder.firstValue = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview02);
                holder.secondValue = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview03);
                holder.thirdValue = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview04);
                holder.percentText = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview05);
                holder.fourthValue = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview06);
                holder.fifthValue = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview07);
                holder.rowScroll = (ListViewHeadScroll) convertView.findViewById(AppResources.IdRes.listHead);

                // Same sizing as updateColumnLayout, repeated so each new row matches the header.
                // It also overwrites the activity's screenWidth and columnWidth fields.
                screenWidth = getWindowManager().
                        getDefaultDisplay().getWidth();
                int scaleUnit = (int) (4 * getResources().getDimension(AppResources.DimenRes.q98_text_size));
                columnWidth = (int) ((screenWidth - scaleUnit) / divisor);

                holder.rowScroll.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, scrollHeight));

                holder.nameText.setLayoutParams(new LinearLayout.LayoutParams(
                        scaleUnit, LayoutParams.FILL_PARENT));

                holder.firstValue.setLayoutParams(new LinearLayout.LayoutParams(
                        columnWidth, LayoutParams.FILL_PARENT));

                holder.secondValue.setLayoutParams(new LinearLayout.LayoutParams(
                        columnWidth, LayoutParams.FILL_PARENT));

                holder.thirdValue.setLayoutParams(new LinearLayout.LayoutParams(
                        columnWidth, LayoutParams.FILL_PARENT));

                holder.percentText.setLayoutParams(new LinearLayout.LayoutParams(
                        columnWidth, LayoutParams.FILL_PARENT));

                holder.fourthValue.setLayoutParams(new LinearLayout.LayoutParams(
                        columnWidth, LayoutParams.FILL_PARENT));

                holder.fifthValue.setLayoutParams(new LinearLayout.LayoutParams(
                        columnWidth, LayoutParams.FILL_PARENT));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // position is below getCount, which reads the same entry list, so the lookup stays in
            // range as long as BrokerData's list is unchanged.
            list2 = BrokerData.getBrokerBranchSort().getEntries().get(position);

            holder.nameText.setText(list2.getInfo().getName());

            // BUY and SELL test the sign of buy minus sell, while the other two compare buy with
            // sell directly. All four give the up colour for net buying, the down colour for net
            // selling and the neutral colour for a tie, applied to all six value cells.
            switch (tradeType) {
                case BUY:
                    if ((list2.getBuyAmount() - list2.getSellAmount()) > 0) {
                        holder.firstValue.setTextColor(ColorPalette.upColor);
                        holder.secondValue.setTextColor(ColorPalette.upColor);
                        holder.thirdValue.setTextColor(ColorPalette.upColor);
                        holder.percentText.setTextColor(ColorPalette.upColor);
                        holder.fourthValue.setTextColor(ColorPalette.upColor);
                        holder.fifthValue.setTextColor(ColorPalette.upColor);
                    } else if ((list2.getBuyAmount() - list2.getSellAmount()) < 0) {
                        holder.firstValue.setTextColor(ColorPalette.downColor);
                        holder.secondValue.setTextColor(ColorPalette.downColor);
                        holder.thirdValue.setTextColor(ColorPalette.downColor);
                        holder.percentText.setTextColor(ColorPalette.downColor);
                        holder.fourthValue.setTextColor(ColorPalette.downColor);
                        holder.fifthValue.setTextColor(ColorPalette.downColor);
                    } else {
                        holder.firstValue.setTextColor(ColorPalette.neutralColor);
                        holder.secondValue.setTextColor(ColorPalette.neutralColor);
                        holder.thirdValue.setTextColor(ColorPalette.neutralColor);
                        holder.percentText.setTextColor(ColorPalette.neutralColor);
                        holder.fourthValue.setTextColor(ColorPalette.neutralColor);
                        holder.fifthValue.setTextColor(ColorPalette.neutralColor);
                    }
                    // The int cast turns amounts into thousands, truncated toward zero, so 12,999
                    // gives 12. The first cell shows the signed net: buy 12 and sell 20 give -8.
                    int buyVolume = (int) (list2.getBuyAmount() / 1000.0);
                    int sellVolume = (int) (list2.getSellAmount() / 1000.0);
                    holder.firstValue.setText(PriceFormatter.formatSignedVolume(list2.getInfo(), buyVolume - sellVolume, true));
                    holder.secondValue.setText(PriceFormatter.formatVolume(list2.getInfo(), buyVolume));
                    holder.thirdValue.setText(PriceFormatter.formatVolume(list2.getInfo(), sellVolume));
                    // Percent = |buy - sell| in thousands divided by total volume in thousands,
                    // times 100; for example, |12 - 20| / (40,000 / 1000) * 100 = 20. A zero total
                    // volume gives Infinity, or NaN when the net is also zero, and that value goes
                    // to formatPercent unchanged.
                    holder.percentText.setText(PriceFormatter.formatPercent(
                            (float) (((Math.abs(buyVolume - sellVolume)) / ((double) list2.getTotalVolume() / 1000)) * 100),
                            true, false));
                    holder.fourthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getBuyPrice()));
                    holder.fifthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getSellPrice()));
                    break;
                // SELL fills the cells exactly as BUY does; only the headers set in refreshHeaders
                // differ.
                case SELL:
                    if ((list2.getBuyAmount() - list2.getSellAmount()) > 0) {
                        holder.firstValue.setTextColor(ColorPalette.upColor);
                        holder.secondValue.setTextColor(ColorPalette.upColor);
                        holder.thirdValue.setTextColor(ColorPalette.upColor);
                        holder.percentText.setTextColor(ColorPalette.upColor);
                        holder.fourthValue.setTextColor(ColorPalette.upColor);
                        holder.fifthValue.setTextColor(ColorPalette.upColor);
                    } else if ((list2.getBuyAmount() - list2.getSellAmount()) < 0) {
                        holder.firstValue.setTextColor(ColorPalette.downColor);
                        holder.secondValue.setTextColor(ColorPalette.downColor);
                        holder.thirdValue.setTextColor(ColorPalette.downColor);
                        holder.percentText.setTextColor(ColorPalette.downColor);
                        holder.fourthValue.setTextColor(ColorPalette.downColor);
                        holder.fifthValue.setTextColor(ColorPalette.downColor);
                    } else {
                        holder.firstValue.setTextColor(ColorPalette.neutralColor);
                        holder.secondValue.setTextColor(ColorPalette.neutralColor);
                        holder.thirdValue.setTextColor(ColorPalette.neutralColor);
                        holder.percentText.setTextColor(ColorPalette.neutralColor);
                        holder.fourthValue.setTextColor(ColorPalette.neutralColor);
                        holder.fifthValue.setTextColor(ColorPalette.neutralColor);
                    }
                    // buyVolume and sellVolume are declared in the BUY case, and all cases of a
                    // switch share one scope, so the later cases reassign them.
                    buyVolume = (int) (list2.getBuyAmount() / 1000.0);
                    sellVolume = (int) (list2.getSellAmount() / 1000.0);
                    holder.firstValue.setText(PriceFormatter.formatSignedVolume(list2.getInfo(), buyVolume - sellVolume, true));
                    holder.secondValue.setText(PriceFormatter.formatVolume(list2.getInfo(), buyVolume));
                    holder.thirdValue.setText(PriceFormatter.formatVolume(list2.getInfo(), sellVolume));
                    holder.percentText.setText(PriceFormatter.formatPercent(
                            (float) (((Math.abs(buyVolume - sellVolume)) / ((double) list2.getTotalVolume() / 1000)) * 100),
                            true, false));
                    holder.fourthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getBuyPrice()));
                    holder.fifthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getSellPrice()));
                    break;
                case TOTALBUYSELL:
                    if (list2.getBuyAmount() > list2.getSellAmount()) {
                        holder.firstValue.setTextColor(ColorPalette.upColor);
                        holder.secondValue.setTextColor(ColorPalette.upColor);
                        holder.thirdValue.setTextColor(ColorPalette.upColor);
                        holder.percentText.setTextColor(ColorPalette.upColor);
                        holder.fourthValue.setTextColor(ColorPalette.upColor);
                        holder.fifthValue.setTextColor(ColorPalette.upColor);
                    } else if (list2.getBuyAmount() < list2.getSellAmount()) {
                        holder.firstValue.setTextColor(ColorPalette.downColor);
                        holder.secondValue.setTextColor(ColorPalette.downColor);
                        holder.thirdValue.setTextColor(ColorPalette.downColor);
                        holder.percentText.setTextColor(ColorPalette.downColor);
                        holder.fourthValue.setTextColor(ColorPalette.downColor);
                        holder.fifthValue.setTextColor(ColorPalette.downColor);
                    } else {
                        holder.firstValue.setTextColor(ColorPalette.neutralColor);
                        holder.secondValue.setTextColor(ColorPalette.neutralColor);
                        holder.thirdValue.setTextColor(ColorPalette.neutralColor);
                        holder.percentText.setTextColor(ColorPalette.neutralColor);
                        holder.fourthValue.setTextColor(ColorPalette.neutralColor);
                        holder.fifthValue.setTextColor(ColorPalette.neutralColor);
                    }
                    buyVolume = (int) (list2.getBuyAmount() / 1000.0);
                    sellVolume = (int) (list2.getSellAmount() / 1000.0);
                    // Total: the first cell shows buy plus sell, e.g. 12 + 20 = 32, and the
                    // percent uses that sum over total volume, e.g. 32 / 40 * 100 = 80.
                    holder.firstValue.setText(PriceFormatter.formatVolume(list2.getInfo(), Math.abs(buyVolume + sellVolume)));
                    holder.secondValue.setText(PriceFormatter.formatVolume(list2.getInfo(), buyVolume));
                    holder.thirdValue.setText(PriceFormatter.formatVolume(list2.getInfo(), sellVolume));
                    holder.percentText.setText(PriceFormatter.formatPercent(
                            (float) (((Math.abs(buyVolume + sellVolume)) / ((double) list2.getTotalVolume() / 1000)) * 100),
                            true, false));
                    holder.fourthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getBuyPrice()));
                    holder.fifthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getSellPrice()));
                    break;
                case DIFFBUYSELL:
                    if (list2.getBuyAmount() > list2.getSellAmount()) {
                        holder.firstValue.setTextColor(ColorPalette.upColor);
                        holder.secondValue.setTextColor(ColorPalette.upColor);
                        holder.thirdValue.setTextColor(ColorPalette.upColor);
                        holder.percentText.setTextColor(ColorPalette.upColor);
                        holder.fourthValue.setTextColor(ColorPalette.upColor);
                        holder.fifthValue.setTextColor(ColorPalette.upColor);
                    } else if (list2.getBuyAmount() < list2.getSellAmount()) {
                        holder.firstValue.setTextColor(ColorPalette.downColor);
                        holder.secondValue.setTextColor(ColorPalette.downColor);
                        holder.thirdValue.setTextColor(ColorPalette.downColor);
                        holder.percentText.setTextColor(ColorPalette.downColor);
                        holder.fourthValue.setTextColor(ColorPalette.downColor);
                        holder.fifthValue.setTextColor(ColorPalette.downColor);
                    } else {
                        holder.firstValue.setTextColor(ColorPalette.neutralColor);
                        holder.secondValue.setTextColor(ColorPalette.neutralColor);
                        holder.thirdValue.setTextColor(ColorPalette.neutralColor);
                        holder.percentText.setTextColor(ColorPalette.neutralColor);
                        holder.fourthValue.setTextColor(ColorPalette.neutralColor);
                        holder.fifthValue.setTextColor(ColorPalette.neutralColor);
                    }
                    buyVolume = (int) (list2.getBuyAmount() / 1000.0);
                    sellVolume = (int) (list2.getSellAmount() / 1000.0);
                    // Difference: the first cell shows the net as an unsigned volume, e.g. |12 -
                    // 20| = 8, whereas BUY and SELL show it signed.
                    holder.firstValue.setText(PriceFormatter.formatVolume(list2.getInfo(), Math.abs(buyVolume - sellVolume)));
                    holder.secondValue.setText(PriceFormatter.formatVolume(list2.getInfo(), buyVolume));
                    holder.thirdValue.setText(PriceFormatter.formatVolume(list2.getInfo(), sellVolume));
                    holder.percentText.setText(PriceFormatter.formatPercent(
                            (float) (((Math.abs(buyVolume - sellVolume)) / ((double) list2.getTotalVolume() / 1000)) * 100),
                            true, false));
                    holder.fourthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getBuyPrice()));
                    holder.fifthValue.setText(PriceFormatter.formatPrice(list2.getInfo(), list2.getSellPrice()));
                    break;
                default:
                    break;
            }
            // Any cell the formatter rendered as "----" is forced white, overriding the up, down
            // or neutral colour set above. This must run after the switch.
            if (holder.firstValue.getText().equals("----")) holder.firstValue.setTextColor(android.graphics.Color.WHITE);
            if (holder.secondValue.getText().equals("----")) holder.secondValue.setTextColor(android.graphics.Color.WHITE);
            if (holder.thirdValue.getText().equals("----")) holder.thirdValue.setTextColor(android.graphics.Color.WHITE);
            if (holder.percentText.getText().equals("----")) holder.percentText.setTextColor(android.graphics.Color.WHITE);
            if (holder.fourthValue.getText().equals("----")) holder.fourthValue.setTextColor(android.graphics.Color.WHITE);
            if (holder.fifthValue.getText().equals("----")) holder.fifthValue.setTextColor(android.graphics.Color.WHITE);

            // Keep the row scrolled in step with the header
            View mScrollView = ((ViewGroup) ((ViewGroup) convertView).getChildAt(1)).getChildAt(0);
            int scrollPosition = headerScroll.getScrollX();
            if (mScrollView.getScrollX() != scrollPosition) {
                mScrollView.scrollTo(headerScroll.getScrollX(), 0);
            }

            return convertView;
        }

        /**
         * Caches a row's cells so recycled rows need no findViewById calls.
         */
        class ViewHolder {
            FontFitTextView nameText;
            FontFitTextView firstValue;
            FontFitTextView secondValue;
            FontFitTextView thirdValue;
            FontFitTextView percentText;
            FontFitTextView fourthValue;
            FontFitTextView fifthValue;
            ListViewHeadScroll rowScroll;
        }
    }

    /**
     * These view fields are assigned in onCreate and read by the listeners, the adapter and the
     * lifecycle methods, so none of them may be used before onCreate runs.
     */
    MainButton brokerSearchButton;

    FakeSpinnerButton typeSpinner;
    FakeSpinnerButton branchSpinner;
    NameBlock nameBlock;
    MainButton dateButton;
    FontFitTextView modeHeader;
    FontFitTextView col2Header;
    FontFitTextView col3Header;
    FontFitTextView rateHeader;
    FontFitTextView buyPriceHeader;
    FontFitTextView sellPriceHeader;


    /**
     * Holds the header row and the ListView; getView copies its horizontal offset into every row.
     */
    ListViewHeadScroll headerScroll;
}
