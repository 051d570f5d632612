/*
 * Shows broker buy/sell data for the portfolio's default item and lets the user change the trade
 * side and period. Lifecycle callbacks look up the default entry in PortfolioManager, register
 * dataListener with FinancialStatements and call selectBrokerOption. That method stores the
 * selection in static fields and sends the request, and the listener then updates the trading
 * button and broker view on the UI thread. The selection, market type and refresh flag are static,
 * so every instance shares them and they outlive fragment recreation. onPause removes the listener
 * and onResume or applyTabState registers it again before requesting. The click handlers open a
 * day-selection activity, change the trade side, or switch the tab host to a branch or price
 * fragment after seeding packed dates.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerListener;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerSelection;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.TradeSide;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker.BrokerTab;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources.ArrayRes;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Views are looked up from the hosting activity rather than from this fragment's own view, so the
 * activity layout must contain the main_linear, Button_trading, Button_sort and companyPage ids
 * when onActivityCreated runs.
 */
public class FundamentalFragment extends ScreenFragment {

    /**
     * Set to 2 when the broker tab is applied and to 0 when onResume finds no cached entry for the
     * default item.
     */
    int optionNumber = 1;
    private int marketCode = 0; // 0: other, 1: China/Hong Kong, 2: US
    private boolean isSpecialMarket = false;

    /** Main list view */
    LinearLayout mainLayout;

    ImageView[] indicatorImages = new ImageView[5];
    /**
     * Current trade side, shared statically; its ordinal indexes the fundamental_broker_7 labels
     * and is passed back into selectBrokerOption as the side index.
     */
    public static TradeSide buySell = TradeSide.BUY;
    /**
     * Current period selection; its ordinal is passed back into selectBrokerOption as the type
     * index, and ordinal 0 makes the trading button show a date instead of a period label.
     */
    public static BrokerSelection quantity = BrokerSelection.ONE;
    /**
     * Set to Null when onResume finds no cached entry, and otherwise to the commodity's market
     * type when that differs from the previous value or the previous value was Stock or Future.
     */
    public static SecurityType marketType = SecurityType.Stock;
    public static List<View> viewList;
    /**
     * Entry for the portfolio's default item; dataListener compares incoming entries against it by
     * reference, so it must be reloaded whenever the default item changes.
     */
    com.quadetec.android.quadetec.data.cache.PortfolioEntry company;

    public Activity activity;

    MainButton tradingButton;

    FakeSpinnerButton sortButton;

    FundamentalMainPlusFragment bargainFragment;

    /** Broker view */
    FundamentalBroker brokerView;
    /** data holder */
    FinancialStatements companyData;
    ViewPager companyPager;
    /**
     * Set before every broker request and cleared when a BROKER_BUY_SELL update arrives, so true
     * means a request is outstanding or none has completed yet.
     */
    public static boolean needsRefresh = true;// broker data refresh
    /**
     * Static; written by applyTabState and copied to lastBrokerState in onPause.
     */
    private static int brokerState;
    private int lastBrokerState;

    private TabFragment tabFragment;

    private CommodityRepository stockInfo;

    static {
        // Runs once when the class loads, so every instance shares the same list.
        viewList = new ArrayList<View>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;

        // Returning null leaves this fragment without a UI when it has no parent container.
        if (container == null)
            return null;

        // Inflates layout_main_fragment through the ScreenFragment helper.
        v = inflateAndWrap(inflater, container, LayoutRes.layout_main_fragment);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        activity = getActivity();
        // Commodity for the default item; onResume looks it up again into a local of the same
        // name.
        stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager
                .getDefaultItem());
        mainLayout = (LinearLayout) getActivity().findViewById(
                IdRes.main_linear);

        tradingButton = (MainButton) activity.findViewById(IdRes.Button_trading);
        sortButton = (FakeSpinnerButton) activity.findViewById(IdRes.Button_sort);
        // Trend product builds restyle the trading button, paint linear_main black and hide the
        // activity's sort button; onResume later rebinds sortButton to the one inside brokerView.
        if (Quadetec.isTrendProduct()) {
            tradingButton.setTextColor(Color.BLACK);
            ViewUtils.setBackground(tradingButton,
                    getResources().getDrawable(
                            DrawableRes.earlylearner_function_btn_lightblue));
            activity.findViewById(IdRes.linear_main).setBackgroundColor(
                    Color.BLACK);
            sortButton.setVisibility(View.GONE);
        }
        companyPager = (ViewPager) getActivity()
                .findViewById(IdRes.companyPage);
        // Created here and added to mainLayout below, so applyTabState, refreshBroker and the
        // listener can use it from now on.
        brokerView = new FundamentalBroker(getActivity());


        // Listeners are attached only after both buttons are found; a missing id would make
        // findViewById return null and fail here.
        tradingButton.setOnClickListener(tradingClickListener);
        sortButton.setOnClickListener(sortClickListener);

        company = PortfolioManager.cacheBySymbol.get(PortfolioManager
                .getDefaultItem());
        // Registered before applyTabState so replies to the requests it sends reach this fragment.
        FinancialStatements.setBrokerListener(dataListener);
        mainLayout.addView(brokerView);

        marketType = SecurityType.Stock;
        Log.d("ss", "before setcontent");
        // Runs last so brokerView, the buttons and company are already set.
        applyTabState();
        Log.d("ss", "out aftercontent");
    }

    public void applyTabState() {

        // Reloaded because the default item may have changed since the fragment last read it.
        company = PortfolioManager.cacheBySymbol.get(PortfolioManager
                .getDefaultItem());

        int mainIndex = TabFragment.currentIndex;

        // Only tab index 1 shows the broker view; when currentIndexType is also 3 the current side
        // and period are requested again and the buy/sell content is shown.
        if (mainIndex == 1) {
            brokerView.setVisibility(View.VISIBLE);
            optionNumber = 2;
            if (TabFragment.currentIndexType == 3) {
                FinancialStatements.setBrokerListener(dataListener);
                // Passes the stored ordinals back in, so the same selection is requested again.
                selectBrokerOption(quantity.ordinal(),
                        buySell.ordinal());
                brokerState = 6;
                brokerView.showContent(BrokerTab.Broker_Buy_Sell.ordinal(), 0);

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("come", "onresume");

        isSpecialMarket = false;

        PortfolioManager.releaseDefaultItem();

        String portfolioItem = PortfolioManager.getDefaultItem();

        // If the default item is not cached, setMainIndex is called with it; the second check
        // below stops here when it is still missing.
        if (!PortfolioManager.cacheBySymbol.containsKey(portfolioItem)) {
            PortfolioManager.setMainIndex(portfolioItem);
        }

        // With no entry there is nothing to show, so data is cleared, optionNumber becomes 0 and
        // marketType becomes Null.
        if (!PortfolioManager.cacheBySymbol.containsKey(portfolioItem)) {
            companyData = null;
            optionNumber = 0;
            marketType = SecurityType.Null;
            return;
        }

        CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(portfolioItem);

        // Without a commodity record the market cannot be classified, so the rest of the resume
        // setup is skipped.
        if (stockInfo == null)
            return;

        String market = stockInfo.getCode();

        if (SystemUtils.isHongKongMarket(market)) {
            isSpecialMarket = true;
        }

        // For example a Hong Kong code sets both isSpecialMarket and marketCode 1, a code equal to
        // US gives 2, and any other code gives 0.
        if (SystemUtils.isChinaMarket(market)
                || SystemUtils.isHongKongMarket(market)) {
            marketCode = 1;
        } else if (market.equals("US")) {
            marketCode = 2; // us
        } else {
            marketCode = 0;
        }

        SecurityType oldMarket = marketType;

        // Entered when the market type changed or the previous one was Stock or Future, so those
        // two types always take this path.
        if (oldMarket != stockInfo.getMarket()
                || oldMarket == SecurityType.Stock
                || oldMarket == SecurityType.Future) {

            marketType = stockInfo.getMarket();

            // load view by market type
            if (marketType == SecurityType.Stock) {

                if (oldMarket == SecurityType.Stock && optionNumber > 0) {
                    int optionNum = optionNumber;
                }
            } else
                // other market
                if ((marketType == SecurityType.Index
                        || marketType == SecurityType.MarketIndex || marketType == SecurityType.Warrant)) {
                    if (optionNumber != 2) {
                        brokerView.setVisibility(View.VISIBLE);
                    } else {
                        brokerView.setVisibility(View.VISIBLE);
                    }
                }

        }

        // Re-read after the checks above, so the entry is present in the cache when its detail is
        // taken.
        company = PortfolioManager.cacheBySymbol.get(PortfolioManager
                .getDefaultItem());

        companyData = company.detail;
        // Broker data is requested again on resume only when the main tab and sub tab are both 3.
        if ((TabFragment.mainTab == 3)
                && (TabFragment.subTab == 3)) {
            FinancialStatements.setBrokerListener(dataListener);
            selectBrokerOption(quantity.ordinal(),
                    buySell.ordinal());
            brokerView.showContent(BrokerTab.Broker_Buy_Sell.ordinal(), 0);
        }
        SystemUtils.isHongKongMarket(market);
        // In trend product builds the sort and branch buttons live inside brokerView, so their
        // references and listeners come from there; tabFragment is also found here, and
        // branchClickListener, which is attached only in this branch, depends on it.
        if (Quadetec.isTrendProduct()) {
            sortButton = (FakeSpinnerButton) brokerView
                    .findViewById(IdRes.Button_sort);
            if (sortButton != null) {
                // Label chosen by the side ordinal, e.g. ordinal 1 picks the second entry of
                // fundamental_broker_7.
                sortButton.setText(getResources().getStringArray(
                        ArrayRes.fundamental_broker_7)[buySell.ordinal()]);
                sortButton.setOnClickListener(sortClickListener);

            }
            FakeSpinnerButton branchButton = (FakeSpinnerButton) brokerView
                    .findViewById(IdRes.Button_branch);
            if (branchButton != null) {
                branchButton.setOnClickListener(branchClickListener);
            }
            tabFragment = (TabFragment) getFragmentManager().findFragmentById(
                    IdRes.fragment_tab);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener stops broker updates from touching views while paused; onResume or
        // refreshBroker registers it again.
        FinancialStatements.setBrokerListener(null);
        // Keeps the static broker state as it was when the fragment left the screen.
        lastBrokerState = brokerState;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Selects the broker period and trade side and requests the broker data.
     *
     * @param type period option index
     * @param s    trade side index (0: buy, 1: sell)
     */
    private void selectBrokerOption(int type, int s) {
        // Each type 0–3 maps to ONE, FIVE, TEN or TWENTY and each side 0–1 to BUY or SELL; an
        // unknown type or side leaves the stored selection unchanged and sends no request, but the
        // flag and button texts below are still updated.
        switch (type) {
            case 0:
                switch (s) {
                    case 0:
                        buySell = TradeSide.BUY;
                        quantity = BrokerSelection.ONE;
                        // company must already be set, since it is the entry the listener later
                        // matches replies against.
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    case 1:
                        buySell = TradeSide.SELL;
                        quantity = BrokerSelection.ONE;
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (s) {
                    case 0:
                        buySell = TradeSide.BUY;
                        quantity = BrokerSelection.FIVE;
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    case 1:
                        buySell = TradeSide.SELL;
                        quantity = BrokerSelection.FIVE;
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (s) {
                    case 0:
                        buySell = TradeSide.BUY;
                        quantity = BrokerSelection.TEN;
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    case 1:
                        buySell = TradeSide.SELL;
                        quantity = BrokerSelection.TEN;
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (s) {
                    case 0:
                        buySell = TradeSide.BUY;
                        quantity = BrokerSelection.TWENTY;
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    case 1:
                        buySell = TradeSide.SELL;
                        quantity = BrokerSelection.TWENTY;
                        FinancialStatements.requestBrokerData(company,
                                buySell, quantity,
                                BrokerUpdateType.BROKER_BUY_SELL);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Marks the request as outstanding until dataListener sees the reply.
        needsRefresh = true;
        // Ordinal 0 shows the branch_today string, later replaced by the report date; other
        // ordinals index fundamental_day, e.g. ordinal 2 shows its third entry.
        if (quantity.ordinal() == 0) {
            tradingButton.setText(getResources().getString(
                    StringRes.branch_today));
        } else {
            tradingButton.setText(getResources().getStringArray(
                    ArrayRes.fundamental_day)[quantity.ordinal()]);
        }
        sortButton.setText(getResources().getStringArray(
                ArrayRes.fundamental_broker_7)[buySell.ordinal()]);
    }

    /**
     * Requests the stored selection again, but only once onActivityCreated has created brokerView;
     * the listener is set first so the reply is not missed.
     */
    public void refreshBroker() {
        if (brokerView != null) {
            FinancialStatements.setBrokerListener(dataListener);
            selectBrokerOption(quantity.ordinal(),
                    buySell.ordinal());
        }
    }

    /**
     * View work is posted with runOnUiThread so that updates delivered on another thread can still
     * touch views.
     */
    BrokerListener dataListener = new BrokerListener() {

        @Override
        public void onUpdate(PortfolioEntry pi, BrokerUpdateType updateType) {

            Log.d("come", "update company" + (pi == company));
            Log.d("come", "OptionNumber =" + optionNumber);
            // Reference comparison, so an equal but distinct entry object is also ignored.
            if (pi != company)
                // ignore updates for other companies
                return;

            Log.d("come", "update pi = 0");
            final Activity activity = FundamentalFragment.this.getActivity();
            final int type = updateType.ordinal();

            // A detached fragment has no activity, so the update is dropped rather than posted.
            if (activity == null)
                return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only BROKER_BUY_SELL updates are handled; other types do nothing.
                    if (type == BrokerUpdateType.BROKER_BUY_SELL.ordinal()) {
                        Log.d("come", "fa_broker =" + brokerState);
                        needsRefresh = false;

                        // When the period ordinal is 0, the button shows the date of the trade
                        // report for the current side and period, formatted Y_M_D in trend product
                        // builds and YYYY_MM_DD2 otherwise.
                        if (quantity.ordinal() == 0) {

                            tradingButton
                                    .setText(PriceFormatter.formatDate(
                                            brokerView.brokerData
                                                    .getTradeReport(buySell,
                                                            quantity).getDate(),
                                            Quadetec.isTrendProduct() ? DateFormat.Y_M_D
                                                    : DateFormat.YYYY_MM_DD2));
                        }
                        Log.d("ss", "main  date = "
                                + brokerView.brokerData.getTradeReport(
                                buySell, quantity).getDate());
                        // Redraws the buy/sell tab from the data now held by brokerView.
                        brokerView.applyTabLayout(BrokerTab.Broker_Buy_Sell
                                .ordinal());
                    }

                }
            });

        }
    };

    private View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Trend product builds toggle the side directly: ordinal 1 becomes 0 and any other
            // ordinal becomes 1; other builds show a chooser.
            if (Quadetec.isTrendProduct()) {
                int bs = 0;
                if (buySell.ordinal() == 1) {
                    bs = 0;
                } else {
                    bs = 1;
                }
                selectBrokerOption(quantity.ordinal(), bs);
            } else {
                AlertDialogHelper ab = new AlertDialogHelper(
                        getActivity());

                // Single-choice dialog preselecting the current side; the chosen position is
                // passed straight in as the side index, so the order of fundamental_broker_7 must
                // match TradeSide's ordinals.
                ab.showSingleChoiceDialog(
                        getResources().getStringArray(
                                ArrayRes.fundamental_broker_7),
                        buySell.ordinal(), "選擇類型",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectBrokerOption(quantity.ordinal(), which);
                                dialog.dismiss();
                            }
                        });
            }
        }
    };


    private View.OnClickListener tradingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Extras tell BranchDaySelection where it was opened from and that no calendar is
            // needed; hideButtons is static, so it is reset before each launch.
            Bundle bundle = new Bundle();
            bundle.putString("from", "FundamentalBroker_Main");
            bundle.putBoolean("needCalendar", false);
            BranchDaySelection.hideButtons = false;
            // Launched from the activity with request code 0, so the result goes to the activity's
            // onActivityResult rather than this fragment's.
            activity.startActivityForResult(new Intent(activity,
                    BranchDaySelection.class).putExtras(bundle), 0);
        }
    };


    private View.OnClickListener branchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Branch options below 4 open the branch fragment; any other value opens the price
            // fragment.
            if (FundamentalBroker.branchOption < 4) {
                TabFragment.subTab = 3;
                TabFragment.currentIndex = 1;
                TabFragment.scrollStep = 5;
                TabFragment.setPendingIndex(3);

                // A zero startDate means no range is set, so one is seeded with endDate as today
                // and startDate as the day before.
                if (FundamentalBroker.startDate == 0) {

                    Calendar c = Calendar.getInstance();

                    // Packs a date into one int: day in the low 5 bits, month 1–12 in the next 4,
                    // and years since 1960 from bit 9 up; for example offset 64, month 3 and day
                    // 15 give 32768 | 96 | 15 = 32879.
                    FundamentalBroker.endDate = ((c.get(Calendar.YEAR) - 1960) << 9)
                            | ((c.get(Calendar.MONTH) + 1) << 5)
                            | c.get(Calendar.DAY_OF_MONTH);

                    // Calendar.add carries across month and year ends, so the previous day is
                    // correct on the first of a month or year.
                    c.add(Calendar.DAY_OF_YEAR, -1);

                    FundamentalBroker.startDate = ((c.get(Calendar.YEAR) - 1960) << 9)
                            | ((c.get(Calendar.MONTH) + 1) << 5)
                            | c.get(Calendar.DAY_OF_MONTH);
                }

                // An existing fragment with this tag is reused, and the reused flag is passed on
                // to showFragment.
                bargainFragment = (FundamentalMainPlusFragment) getFragmentManager()
                        .findFragmentByTag("specialFragment5");

                boolean reused = false;
                if (bargainFragment == null) {
                    bargainFragment = new FundamentalMainPlusFragment();
                } else {
                    reused = true;
                }
                // Reloads branch data before the fragment is shown.
                bargainFragment.reloadBrokerBranch();

                tabFragment.showFragment(bargainFragment, "barginFragment",
                        reused);

            } else {
                // Same packing as above, applied to the price fragment's static fields when
                // savedFlag is 0: tabState gets today and savedFlag the day before.
                if (FundamentalMainPriceFragment.savedFlag == 0) {
                    Calendar c = Calendar.getInstance();

                    FundamentalMainPriceFragment.tabState = ((c
                            .get(Calendar.YEAR) - 1960) << 9)
                            | ((c.get(Calendar.MONTH) + 1) << 5)
                            | c.get(Calendar.DAY_OF_MONTH);

                    c.add(Calendar.DAY_OF_YEAR, -1);

                    FundamentalMainPriceFragment.savedFlag = ((c
                            .get(Calendar.YEAR) - 1960) << 9)
                            | ((c.get(Calendar.MONTH) + 1) << 5)
                            | c.get(Calendar.DAY_OF_MONTH);
                }

                TabFragment.subTab = 3;
                TabFragment.currentIndex = 1;
                TabFragment.scrollStep = 8;

                // Reuses the fragment tagged specialFragment4 when it exists, and refreshes its
                // price before it is shown.
                FundamentalMainPriceFragment f = (FundamentalMainPriceFragment) getFragmentManager()
                        .findFragmentByTag("specialFragment4");
                boolean reused = false;
                if (f == null) {
                    f = new FundamentalMainPriceFragment();
                } else {
                    reused = true;
                }
                f.refreshPrice();
                tabFragment.showFragment(f, "barginFragment", reused);
            }
        }
    };

}
