/*
 * Routes every tab, sub-tab and chart-tool click on a stock quote screen through one synchronized
 * listener that branches on the clicked view's id. The branches update the shared static
 * navigation fields, such as mainTab, subTab, currentIndex, currentIndexType, period and the
 * compare and drawing flags. They also change which buttons and rows are visible, then create or
 * reuse a page fragment and pass it to showFragment with a flag saying whether it already existed.
 * Chart periods are saved both through periodEditor and in PreferenceStore, with separate keys for
 * futures and stocks, and the compare flag is saved in the "tabfragment" preferences. Realtime
 * clicks start the quote query and the other main tabs stop it. After the chosen branch, the
 * listener re-enables backButton on paid builds when the saved period is not intraday, then calls
 * loadCurrentStock().
 */
package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.RealtimeChartFragment;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.fundamental.CompanyFragment;
import com.quadetec.android.quadetec.ui.fundamental.DividendFragment;
import com.quadetec.android.quadetec.ui.fundamental.DividendUsFragment;
import com.quadetec.android.quadetec.ui.fundamental.EpsFragment;
import com.quadetec.android.quadetec.ui.fundamental.FinanceFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalMainPlusFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalMainPriceFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalRevenueFragment;
import com.quadetec.android.quadetec.ui.fundamental.InventoryFragment;
import com.quadetec.android.quadetec.ui.fundamental.LoanFragment;
import com.quadetec.android.quadetec.ui.fundamental.MainAnalysisFragment;
import com.quadetec.android.quadetec.ui.fundamental.ThreeMainFragment;
import com.quadetec.android.quadetec.ui.ta.MainContentChart;
import com.quadetec.android.quadetec.ui.ta.MainValueView;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hosts the quote screen's main tabs and chart tool buttons, and routes every click through
 * tabClickListener. Most navigation state sits in static fields, so a new instance starts from
 * whatever the previous one left, and other classes can read or change it between clicks.
 */
public class TabFragment extends Fragment {
    /**
     * Only the price and distribute branches write this flag. The realtime tab, the chart view and
     * the chart period branches leave it at whatever value those two branches last set.
     */
    public static boolean priceMode;
    /**
     * No realtime or chart branch touches it. While those tabs are shown it still holds the 0 or 1
     * left by the last basic, chip or warrant page.
     */
    public static int currentIndex;
    /**
     * Page code within currentIndex. Basic pages use 0 to 5, matching subTab. Chip pages use 0 for
     * inventory, 1 for financing, 2 for three-main, 3 for broker, 5 for bull/bear and sub tab 5, 7
     * for main analysis and 8 for sub tab 9. Trend broker modes 5 and 8 do not set it, so it keeps
     * the 0 or 5 the chip tab set first.
     */
    public static int currentIndexType;
    /**
     * This listener reads it only in the cdp branch, where true skips the unsubscribe and
     * subscribe pair. No branch in this listener writes it.
     */
    public static boolean chartSwitchFlag;
    /**
     * Compare mode flag. The realtime tab and chart view read it for the compare button alpha, the
     * technical tab uses it to drop minute periods, and the period branches use it to show the
     * compare row and info button. Only the three compare toggle paths flip it.
     */
    public static boolean buttonsHighlighted;
    /**
     * Read only on the trend-layout broker paths. Those paths write back 5, 8 or 3, so after any
     * visit there it holds one of those three values.
     */
    public static int brokerViewMode;
    /**
     * Several branches test this for null and fall back to a default before using it.
     */
    public static Period period = Period.DAILY;
    /**
     * 0 is the realtime tab, 1 the technical chart, 2 basic data and 3 the chip pages, as set by
     * the branches below.
     */
    public static int mainTab = 0;
    /**
     * Index within mainTab. On the chip tab: 0 inventory, 1 financing, 2 three-main, 3 broker, 6
     * bull/bear and 8 main analysis.
     */
    public static int subTab = 0;
    /**
     * Written only by the four realtime view branches. Clicking the realtime tab resets the view
     * row to index 0 but leaves this field unchanged.
     */
    public static int lastPageMode = 0;
    /**
     * Starts true. Only the chart view branch sets it back to true, and only the detail, price and
     * distribute views set it to false. The realtime tab does not change it.
     */
    public static boolean chartMode = true;
    /**
     * Raised by the cdp branch just before the realtime chart resumes. No branch in this listener
     * lowers it again.
     */
    public static boolean isLoading = false;
    /**
     * Last basic sub tab, restored when the basic tab is pressed again.
     */
    private static int basicSubIndex = 0;
    /**
     * Last chip sub tab, restored when the chip tab is pressed again.
     */
    private static int barginSubIndex = 0;
    /**
     * Read by every chart period branch and by the minute dialog callback. When this or
     * forceLandscape is true, those paths request landscape instead of free rotation. No branch
     * here writes it.
     */
    public static boolean chartFullScreen = false;
    /**
     * Checked together with chartFullScreen. If either one is true, chart tabs pin the screen to
     * landscape; if both are false, rotation is left unspecified.
     */
    public static boolean forceLandscape = false;
    /**
     * Chooses which saved period is read and written: the future key when true and the stock key
     * when false. The day, week and month branches, the technical tab and the tail check after
     * each click all switch on it.
     */
    public static boolean futureMode = false;
    /**
     * Checked with blockFlagB only by the up button branch. No branch here changes either flag.
     */
    public static boolean blockFlagA = false;
    public static boolean blockFlagB = false;
    /**
     * Controls whether the compare and paint rows and backButton appear on the trend_ chart period
     * buttons.
     */
    public static boolean enableCache = true;
    /**
     * Starts true, so the first tap on the day/night switch shows the sun icon and applies the
     * blacktaget backgrounds.
     */
    public static boolean dayNightFlag = true;
    /**
     * Exchange of the entry last shown on the broker page. A change resets FundamentalBroker's
     * static totals.
     */
    private static String lastStockId = "";
    /**
     * Set on every zoom click, including ones that are then ignored.
     */
    public static long lastClickTime = 0L;
    /**
     * Updated only after a zoom click is accepted. Example: an accepted click ending at 1000 ms
     * makes one at 1050 ms ignored (50 ≤ 80) and one at 1100 ms accepted (100 > 80).
     */
    public static long lastClickTime2 = 0L;
    /**
     * Realtime compare button. The realtime tab and chart view set its alpha to 255 while compare
     * mode is on and 150 while it is off. The detail, price and distribute views hide it.
     */
    Q98HalfImageButton compareHalfButton;
    /**
     * Shown next to compareHalfButton only while buttonsHighlighted is true on the realtime tab or
     * chart view. The detail, price and distribute views always hide it.
     */
    Q98HalfImageButton compareOptionButton;
    /**
     * The plain chart view hides it in main image and compact layouts. The plain detail and price
     * ids and the distribute view always hide it. The trend_ view ids never touch it.
     */
    Q98HalfImageButton extraHalfButton;
    /**
     * Its selected state decides whether the realtime tab and the _ref up and down buttons
     * unsubscribe and then resubscribe the default item before resuming the chart.
     */
    Button cdpButton;
    public Button avlButton;
    public Button secondaryButton;
    public ImageView dayNightImage;
    public ImageView statusIcon;
    public ImageView leftIcon;
    public ImageView rightIcon;
    MainButton realtimeButton;
    MainButton technicalButton;
    MainButton basicButton;
    /**
     * Deselected whenever compare mode is on in the technical branch. It is left selected on a
     * minute period only when compare mode does not deselect it right after.
     */
    MainButton periodButton;
    MainButton newsButton;
    MainButton chipButton;
    MainButton detailButton;
    public MainButton chartExtraButton;
    MainButton trendButton;
    MainButton priceButton;
    /**
     * Company page. It is made on the first company or basic-tab click and kept for the life of
     * this instance, so later clicks only reload its data.
     */
    Fragment basicFragment;
    TitleBar titleBar;
    Button compareInfoButton;
    TableRow chartRow;
    MainButton toolButton;
    public ImageView trendLineImage;
    Button actionButton;
    /**
     * Serves three roles here. Its selected state mirrors buttonsHighlighted after each compare
     * toggle. Its enabled state follows whether the saved period is intraday. Its visibility
     * follows enableCache on the trend_ period buttons.
     */
    Q98HalfImageButton backButton;
    /**
     * Its selection mirrors trendlinechart.altDrawMode after every chart period, draw, eraser and
     * sub chart click. The trend line switch deselects it directly.
     */
    public Q98ImageButton chartPrevButton;
    /**
     * Its selection mirrors trendlinechart.autoSupport. In trend layout the period branches never
     * make it visible.
     */
    public Q98ImageButton chartNextButton;
    public Q98ImageButton deduseButton;
    public Q98ImageButton deduseButton2;
    public ImageView saveTrendlineImage;
    /**
     * Shown instead of chartExtraButton in main image layout, and in trend layout on some paths.
     * While compare type 1 is active the compare paths hide it.
     */
    public Q98ImageMainButton mainImageButton;
    TextView nameText;
    TextView codeText;
    TextView priceText;
    TextView changeText;
    TextView timeText;
    Fragment revenueFragment;
    /**
     * Source of the market type. getMarket() picks the warrant path on the basic and chip tabs and
     * the future list in the minute dialog, so it must be set before any of those clicks.
     */
    CommodityRepository quoteInfo;
    /**
     * Writes the "Period" key on the day, week and month clicks. It must be set before any of
     * those branches runs, because they call it without a check.
     */
    SharedPreferences.Editor periodEditor;
    LinearLayout.LayoutParams chartLayoutParams;
    /**
     * Created lazily by the chart branches and then kept. The draw, eraser, up, down, day/night,
     * trend line and save buttons use it without creating it, so a chart period must already have
     * been opened.
     */
    TaChartFragment taChartFragment;
    /**
     * Holds the DividendFragment shared by the Ex button and basic sub tab 2, so both paths
     * refresh the same instance.
     */
    Fragment exFragment;
    LinearLayout dayNightLayout;
    public LinearLayout trendToolbarLayout;
    public LinearLayout trendContainerLayout;
    LinearLayout trendCdpLayout;
    LinearLayout trendTredLayout;
    LinearLayout trendCompareLayout;
    LinearLayout trendPriceLayout;
    LinearLayout trendDetailLayout;
    LinearLayout trendAvlLayout;
    LinearLayout paintLayout;
    LinearLayout eraserLayout;
    LinearLayout deduseLayout;
    LinearLayout reduceLayout;
    LinearLayout compareLayout;
    LinearLayout compareButtonLayout;
    LinearLayout paintButtonLayout;
    LinearLayout autoSupportLayout;
    LinearLayout saveLayout;
    Fragment dividendFragment;
    private MainButton leftToolButton;
    private MainButton mainButton;
    private MainButton communityUpButton;
    private MainButton communityDownButton;
    /**
     * Reassigned on every compare toggle to the "tabfragment" file, just before the flag is
     * written.
     */
    private SharedPreferences prefs;
    /**
     * Set only on the dialog compare path, to the activity the dialog is built with.
     */
    private Context activityContext;
    Fragment epsFragment;
    Fragment dividendFragment2;
    Fragment inventoryFragment;
    Fragment financingFragment;
    Fragment threeMainFragment;
    /**
     * Shared by the plain broker page on both layouts and by warrant_main. On trend layout it is
     * first replaced by the fragment manager's "specialFragment3" lookup, so the kept reference
     * can change from one visit to the next.
     */
    Fragment brokerFragment;
    /**
     * Page for trend-layout broker mode 5. It is fetched again by tag before each use.
     */
    Fragment specialFragment5;
    Fragment bullBearFragment;
    /**
     * Page for trend-layout broker mode 8. It is fetched again by the "specialFragment4" tag
     * before each use.
     */
    Fragment specialFragment4;
    Fragment newsFragment;
    Fragment warrantFragment;
    MainButton quoteTabButton;
    MainButton chartTabButton;
    FontFitTextView titleTextView;
    FontFitTextView subtitleTextView;
    MainButton newsTabButton;
    Button leftButton;
    Button rightButton;
    Button menuButton;
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Entry whose exchange drives the broker totals reset and which the chip tab passes to
     * updateForSymbol. It starts null, so it must be assigned before the trend broker paths run.
     */
    PortfolioEntry currentAccount = null;
    List<String> stockIdList = new ArrayList<String>();
    /**
     * True after the basic tab and false after the chip tab and the warrant summary. Only these
     * three branches write it.
     */
    boolean fromBasicPage = false;
    /**
     * Target of every orientation request. Most branches null-check it, and the minute dialog
     * fills it from getActivity(). The compare paths and the field buttons use it directly.
     */
    public Activity hostActivity = null;
    /**
     * Realtime chart page, always cast to RealtimeChartFragment. The chart view, compare,
     * high/low, cdp and AVL branches resume it without a null check, so it must exist before any
     * of them runs.
     */
    Fragment chartFragment = null;
    /**
     * Used only as the monitor for tabClickListener.
     */
    private String lockKey = "lock";

    public class OnCompareCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        }
    }

    /**
     * Single click handler for every tab, sub-tab and chart tool button, dispatched on the view
     * id. Unless a branch returns early, every click ends with the backButton check and
     * loadCurrentStock() at the bottom. Branches that open a dialog reach that tail before the
     * user has chosen anything.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        // Reads the clicked id once and may swap it for trend layout. Only the first branch whose
        // ids match then runs, and an id that matches no branch still reaches the tail steps.
        @Override
        public void onClick(View v) {
            // The lock is an interned string literal, so all instances of this class, and any
            // other code that locks the same literal, share one monitor. Clicks are handled one at
            // a time.
            synchronized (lockKey) {
                // targetId is a local copy, so the swap below changes only which branch runs, not
                // the view itself.
                int targetId = v.getId();
                // In the trend layout the realtime and technical tabs trade places.
                if (Quadetec.isTrendLayout()) {
                    // Example: in trend layout a tap on the immediate view runs the technical
                    // branch below, and a tap on the technology view runs this realtime branch.
                    if (targetId == R.id.immediate)
                        targetId = R.id.technology;
                    else if (targetId == R.id.technology)
                        targetId = R.id.immediate;
                }

                // Realtime tab. It resets the indexes, restores the chart view's tool buttons,
                // resumes the realtime chart and then starts the quote query, in that order.
                if (targetId == R.id.immediate) {
                    // Leaving the technical chart tab (mainTab 1, subTab 0) makes the trend chart
                    // load its lines. taChartFragment must exist in that state.
                    if (mainTab == 1 && subTab == 0)
                        taChartFragment.trendChart.loadFakeLines();
                    if (hostActivity != null) {
                        // Non-chart tabs pin the screen to portrait. Only the chart period
                        // branches unlock or force landscape.
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // The realtime tab always lands on subTab 0 and view index 0, the chart view,
                    // whatever lastPageMode the detail, price or distribute views left behind.
                    mainTab = 0;
                    subTab = 0;
                    selectPeriodButton(0);
                    showPeriodRow(0);
                    selectViewButton(0);
                    // Fixed sequence run on every realtime tab click: toggleCompareMode(1) and
                    // updateCompareButtons(0), then toggleCompareMode(5), updateCompareButtons
                    // with 21 and 31, and updateZoomButtons(4). The compare, high/low, cdp and AVL
                    // buttons call the same helpers with their own codes.
                    toggleCompareMode(1);
                    updateCompareButtons(0);
                    toggleCompareMode(5);
                    updateCompareButtons(21);
                    updateCompareButtons(31);
                    updateZoomButtons(4);

                    // In trend layout, the compare button's alpha and the option button follow
                    // buttonsHighlighted: 255 with the option shown, 150 with it hidden.
                    if (Quadetec.isTrendLayout()) {
                        // Both layouts show the same four tool buttons. The trend layout also
                        // shows five of its trend rows, leaving trendPriceLayout alone, and the
                        // other layout shows extraHalfButton instead.
                        leftToolButton.setVisibility(View.VISIBLE);
                        mainButton.setVisibility(View.VISIBLE);
                        compareHalfButton.setVisibility(View.VISIBLE);
                        if (buttonsHighlighted) {
                            compareHalfButton.setAlpha(255);
                            compareOptionButton.setVisibility(View.VISIBLE);
                        } else {
                            compareHalfButton.setAlpha(150);
                            compareOptionButton.setVisibility(View.GONE);
                        }
                        cdpButton.setVisibility(View.VISIBLE);
                        avlButton.setVisibility(View.VISIBLE);
                        trendTredLayout.setVisibility(View.VISIBLE);
                        trendCdpLayout.setVisibility(View.VISIBLE);
                        trendCompareLayout.setVisibility(View.VISIBLE);
                        trendDetailLayout.setVisibility(View.VISIBLE);
                        trendAvlLayout.setVisibility(View.VISIBLE);
                    } else {
                        leftToolButton.setVisibility(View.VISIBLE);
                        mainButton.setVisibility(View.VISIBLE);
                        compareHalfButton.setVisibility(View.VISIBLE);
                        cdpButton.setVisibility(View.VISIBLE);
                        avlButton.setVisibility(View.VISIBLE);
                        extraHalfButton.setVisibility(View.VISIBLE);
                    }
                    // The realtime chart is shown before it is resubscribed and resumed. When
                    // chartFragment is still null, only the show step happens.
                    showChartFragment();
                    if (chartFragment != null) {
                        // With cdp selected, the default item is unsubscribed and then subscribed
                        // again, in that order, so the chart ends with one fresh subscription.
                        if (cdpButton.isSelected()) {
                            ((RealtimeChartFragment) chartFragment).unsubscribeSymbol(PortfolioManager.getDefaultItem());
                            ((RealtimeChartFragment) chartFragment).subscribeSymbol(PortfolioManager.getDefaultItem());
                        }
                        ((RealtimeChartFragment) chartFragment).onResume();
                    }
                    // Cleared on every realtime tab click, before the quote query starts.
                    FragmentTabActivity.pendingReload = false;
                    // Only the realtime tab starts the quote query; the technical, basic, news and
                    // chip tabs stop it.
                    startQuery(PortfolioManager.getDefaultItem());

                } else if (targetId == R.id.technology) {

                    // Futures and stocks keep separate saved periods. Period.valueOf throws if the
                    // stored name is not a constant.
                    if (futureMode)
                        period = Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
                    else
                        period = Period.valueOf(PreferenceStore.getInstance(hostActivity).getStockPeriod());

                    // Trend line work stops after the saved period is read and before either path
                    // below changes the chart.
                    stopTrendlineIfActive();

                    // Compare mode on a paid build does not keep a minute period. Such a period is
                    // replaced by DAILY and saved as the stock period, even in futureMode, before
                    // the chart is shown.
                    if (buttonsHighlighted == true &&
                            (period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60) && !Quadetec.isFreeVersion()) {

                        // Compare path. The period button and the chart's compare tab lose their
                        // selection, and the main button is disabled, before the minute period is
                        // replaced.
                        periodButton.setSelected(false);
                        if (taChartFragment != null)
                            taChartFragment.compareTabButton.setSelected(false);
                        setMainButtonEnabled(false);
                        if ((period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60) && !Quadetec.isFreeVersion())
                            backButton.setEnabled(false);
                        // Both paths set main tab highlight 1 and chart tab 0 in the same order,
                        // before the period is applied.
                        selectPeriodButton(1);
                        showPeriodRow(1);
                        setChartTabSelected(0);
                        if (period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60)
                            period = Period.DAILY;

                        // Example: with futureMode false and compare on, a 15 minute period is
                        // saved here as DAILY. The next technical click reads DAILY back and, no
                        // longer on a minute period, takes the else path.
                        PreferenceStore.getInstance(hostActivity).setStockPeriod(period.name());
                        // The replaced period is applied before the chart is shown, so the chart
                        // opens on DAILY.
                        applyPeriod(period);
                        showTaChartFragment();
                        // The chart fragment is created here if missing; an existing one is
                        // reloaded instead.
                        if (taChartFragment == null) {
                            taChartFragment = new TaChartFragment();
                        } else {
                            taChartFragment.reload();
                        }
                        // Stops the quote query, as every non-realtime main tab does.
                        stopQuery();

                    } else {
                        // Non-compare path. It is also taken on free builds and whenever the
                        // period is not a minute period.
                        selectPeriodButton(1);
                        showPeriodRow(1);
                        setChartTabSelected(0);
                        // The period is read again here from the future or stock preference,
                        // matching the futureMode read at the top of this branch.
                        if (futureMode)
                            period = Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
                        else
                            period = Period.valueOf(PreferenceStore.getInstance(hostActivity).getStockPeriod());
                        // Unlike the compare path, this path never creates a TaChartFragment. An
                        // existing one is reloaded after showTaChartFragment().
                        applyPeriod(period);
                        showTaChartFragment();
                        if (taChartFragment != null) {
                            taChartFragment.reload();
                        }
                        // A minute period on a paid build leaves backButton disabled. The tail
                        // check re-enables it only for periods that are not intraday.
                        if ((period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60) && !Quadetec.isFreeVersion()) {
                            // On a paid build a minute period keeps periodButton selected, unless
                            // compare mode deselects it in the next check.
                            periodButton.setSelected(true);
                            backButton.setEnabled(false);
                        }
                        // Reached with compare on and a non-minute period on a paid build. It
                        // deselects the period and compare tab and disables the main button.
                        if (buttonsHighlighted == true && !Quadetec.isFreeVersion()) {
                            periodButton.setSelected(false);
                            if (taChartFragment != null)
                                taChartFragment.compareTabButton.setSelected(false);
                            setMainButtonEnabled(false);
                        }
                        // This if/else sets the final main button state. When backButton is not
                        // selected, it enables the button even if the compare check above had just
                        // disabled it.
                        if ((backButton.isSelected()) && !Quadetec.isFreeVersion()) {
                            // Example: on a paid build with backButton selected, the main button
                            // ends disabled. With backButton unselected it ends enabled, even in
                            // compare mode.
                            periodButton.setSelected(false);
                            if (taChartFragment != null)
                                taChartFragment.compareTabButton.setSelected(false);
                            setMainButtonEnabled(false);
                        } else {
                            setMainButtonEnabled(true);
                        }
                        stopQuery();
                    }

                } else if (targetId == R.id.basic) {
                    // 基本資料
                    if (mainTab == 1 && subTab == 0)
                        taChartFragment.trendChart.loadFakeLines();
                    if (hostActivity != null) {
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Highlights main tab index 2 and its row, and marks the saved basic sub tab,
                    // before mainTab and subTab are updated.
                    selectPeriodButton(2);
                    showPeriodRow(2);
                    setDetailTabSelected(basicSubIndex);
                    // currentIndex is 0 on the basic tab and 1 on the chip tab; on the basic tab
                    // currentIndexType follows the sub tab.
                    currentIndex = 0;
                    currentIndexType = 0;
                    mainTab = 2;
                    // Reopens the basic sub tab last chosen. The individual basic buttons record
                    // it in basicSubIndex.
                    subTab = basicSubIndex;
                    // Set to true only here. The chip tab and the warrant summary set it back to
                    // false.
                    fromBasicPage = true;

                    // Warrants skip the basic sub pages and go through onWarrantCheck().
                    if (quoteInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
                        // Warrants take onWarrantCheck() instead of a sub page. mainTab 2, and the
                        // subTab restored from basicSubIndex, stay set.
                        onWarrantCheck();
                    } else if (subTab == 0) {
                        // Company page. currentIndex and currentIndexType are set again to the
                        // same 0 and 0 for this sub tab.
                        currentIndex = 0;
                        currentIndexType = 0;
                        boolean hasFrag = false;
                        // Each basic page is created once and kept. hasFrag tells showFragment
                        // whether the instance already existed. All basic pages share the
                        // "basicFragment" tag.
                        if (basicFragment == null) {
                            basicFragment = new CompanyFragment();
                        } else
                            hasFrag = true;
                        ((CompanyFragment) basicFragment).reloadData();
                        // Data is reloaded before showFragment on every visit, whether the page is
                        // new or kept.
                        showFragment(basicFragment, "basicFragment", hasFrag);
                    } else if (subTab == 1) {
                        // Example: after an income click basicSubIndex is 1, so a later basic tab
                        // click lands here with currentIndexType 1 and refreshes the revenue page.
                        currentIndex = 0;
                        currentIndexType = 1;
                        boolean hasFrag = false;
                        if (revenueFragment == null) {
                            revenueFragment = new FundamentalRevenueFragment();
                        } else
                            hasFrag = true;
                        ((FundamentalRevenueFragment) revenueFragment).refreshRevenue();
                        showFragment(revenueFragment, "basicFragment", hasFrag);
                    } else if (subTab == 2) {
                        // Dividend page, sharing exFragment with the Ex button.
                        currentIndex = 0;
                        currentIndexType = 2;
                        boolean hasFrag = false;
                        if (exFragment == null) {
                            exFragment = new DividendFragment();
                        } else
                            hasFrag = true;
                        ((DividendFragment) exFragment).refreshData();
                        showFragment(exFragment, "basicFragment", hasFrag);
                    } else if (subTab == 3) {
                        currentIndex = 0;
                        currentIndexType = 3;
                        boolean hasFrag = false;
                        // dividendFragment holds an EpsFragment and epsFragment holds a
                        // FinanceFragment. The eps and report buttons use the same fields, so both
                        // paths share one instance each.
                        if (dividendFragment == null) {
                            dividendFragment = new EpsFragment();
                        } else
                            hasFrag = true;
                        ((EpsFragment) dividendFragment).loadCompanyData();
                        showFragment(dividendFragment, "basicFragment", hasFrag);
                    } else if (subTab == 4) {
                        // Finance page held in epsFragment and shared with the report button.
                        currentIndex = 0;
                        currentIndexType = 4;
                        boolean hasFrag = false;
                        if (epsFragment == null) {
                            epsFragment = new FinanceFragment();
                        } else
                            hasFrag = true;
                        ((FinanceFragment) epsFragment).reloadCompany();
                        showFragment(epsFragment, "basicFragment", hasFrag);
                    } else if (subTab == 5) {
                        // US dividend page held in dividendFragment2 and shared with the dividends
                        // button.
                        currentIndex = 0;
                        currentIndexType = 5;
                        boolean hasFrag = false;
                        if (dividendFragment2 == null) {
                            dividendFragment2 = new DividendUsFragment();
                        } else
                            hasFrag = true;
                        ((DividendUsFragment) dividendFragment2).refreshData();
                        showFragment(dividendFragment2, "basicFragment", hasFrag);
                    }
                    // Runs on every basic path, including the warrant path.
                    stopQuery();

                } else if (targetId == R.id.news) {
                    // 新聞資訊
                    if (hostActivity != null) {
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // The news highlight index is 4. This branch sets no page and no index fields.
                    selectPeriodButton(4);
                    showPeriodRow(4);
                    setSingleTabSelected(0);
                    // mainTab and subTab keep the previous tab's values, because this branch does
                    // not set them.
                    updateTabIndexes();
                    stopQuery();

                } else if (targetId == R.id.bargaing_chip) {
                    // 主力籌碼
                    if (mainTab == 1 && subTab == 0)
                        taChartFragment.trendChart.loadFakeLines();
                    if (hostActivity != null) {
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Main tab highlight 3. The chip-specific summary highlight is set next.
                    selectPeriodButton(3);
                    showPeriodRow(3);

                    // Warrants highlight the detail row; other entries highlight summary tab 0, or
                    // tab 7 in trend layout. The sub tab branches below replace both this
                    // highlight and currentIndexType.
                    if (quoteInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
                        setDetailTabSelected(0);
                    } else if (!Quadetec.isTrendLayout()) {
                        setSummaryTabSelected(0);
                    } else {
                        setSummaryTabSelected(7);
                    }

                    if (!Quadetec.isTrendLayout()) {
                        currentIndexType = 0;
                    } else {
                        currentIndexType = 5;
                    }
                    // currentIndex 1 marks a chip page. mainTab 3 is set before subTab is restored
                    // from barginSubIndex.
                    currentIndex = 1;
                    mainTab = 3;
                    // Restores the chip sub tab last chosen. The sub tab buttons below record it
                    // in barginSubIndex.
                    subTab = barginSubIndex;
                    fromBasicPage = false;
                    // The quote stream is stopped before the page is rebuilt for the current
                    // entry.
                    stopQuery();
                    if (quoteInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
                        // Warrants stop after onWarrantCheck(), with subTab already restored from
                        // barginSubIndex.
                        onWarrantCheck();
                    } else {
                        // The current entry is applied before its classifications are read for the
                        // industry check.
                        updateForSymbol(currentAccount);
                        // With an industry code, sub tabs 0, 1, 2 and any unlisted value all land
                        // on the three-main page. The inventory and financing pages appear only
                        // when hasIndustryCode is false.
                        List<Integer> code = quoteInfo.getClassifications();
                        // Example: a stock with an industry code and barginSubIndex 0 lands on the
                        // three-main page with currentIndexType 2, not on the inventory page.
                        if (hasIndustryCode(code)) {
                            // With an industry code the broker page is shown directly, without the
                            // trend-layout broker modes.
                            if (subTab == 3) {
                                currentIndex = 1;
                                currentIndexType = 3;
                                setSummaryTabSelected(3);
                                boolean hasFrag = false;
                                if (brokerFragment == null) {
                                    brokerFragment = new FundamentalFragment();
                                } else
                                    hasFrag = true;
                                ((FundamentalFragment) brokerFragment).refreshBroker();
                                showFragment(brokerFragment, "barginFragment", hasFrag);
                            } else if (subTab == 5) {
                                // Sub tab 5 only moves the highlight to 4 and sets the indexes. No
                                // page is swapped in.
                                currentIndex = 1;
                                currentIndexType = 5;
                                setSummaryTabSelected(4);

                            } else if (subTab == 6) {
                                // Bull/bear page: subTab 6 maps to highlight 7 and
                                // currentIndexType 5.
                                currentIndex = 1;
                                currentIndexType = 5;
                                setSummaryTabSelected(7);
                                boolean hasFrag = false;
                                if (bullBearFragment == null) {
                                    bullBearFragment = new MainAnalysisFragment();
                                } else
                                    hasFrag = true;
                                ((MainAnalysisFragment) bullBearFragment).refreshPages();
                                showFragment(bullBearFragment, "barginFragment", hasFrag);

                            } else if (subTab == 8) {
                                // Sub tab 8 only highlights 5 and sets currentIndexType 7, with no
                                // page swap.
                                currentIndex = 1;
                                currentIndexType = 7;
                                setSummaryTabSelected(5);

                            } else if (subTab == 9) {
                                // Sub tab 9 sets highlight 6 and currentIndexType 8, with no page
                                // swap.
                                currentIndex = 1;
                                currentIndexType = 8;
                                setSummaryTabSelected(6);

                            } else {
                                // Reached for sub tabs 0, 1 and 2 and for any value not listed
                                // above, including 4 and 7.
                                currentIndex = 1;
                                currentIndexType = 2;
                                setSummaryTabSelected(2);
                                boolean hasFrag = false;
                                if (threeMainFragment == null) {
                                    threeMainFragment = new ThreeMainFragment();
                                } else
                                    hasFrag = true;
                                ((ThreeMainFragment) threeMainFragment).refreshData();
                                showFragment(threeMainFragment, "barginFragment", hasFrag);
                            }
                        } else if (subTab == 0) {
                            // Without an industry code each sub tab gets its own page. Inventory
                            // uses highlight 0 and currentIndexType 0.
                            currentIndex = 1;
                            currentIndexType = 0;
                            setSummaryTabSelected(0);
                            boolean hasFrag = false;
                            if (inventoryFragment == null) {
                                inventoryFragment = new InventoryFragment();
                            } else
                                hasFrag = true;
                            ((InventoryFragment) inventoryFragment).refreshData();
                            showFragment(inventoryFragment, "barginFragment", hasFrag);
                        } else if (subTab == 1) {
                            // Financing page held in a LoanFragment and shared with the financing
                            // button.
                            currentIndex = 1;
                            currentIndexType = 1;
                            setSummaryTabSelected(1);
                            boolean hasFrag = false;
                            if (financingFragment == null) {
                                financingFragment = new LoanFragment();
                            } else
                                hasFrag = true;
                            ((LoanFragment) financingFragment).refreshData();
                            showFragment(financingFragment, "barginFragment", hasFrag);
                        } else if (subTab == 2) {
                            currentIndex = 1;
                            currentIndexType = 2;
                            setSummaryTabSelected(2);
                            boolean hasFrag = false;
                            if (threeMainFragment == null) {
                                threeMainFragment = new ThreeMainFragment();
                            } else
                                hasFrag = true;
                            ((ThreeMainFragment) threeMainFragment).refreshData();
                            showFragment(threeMainFragment, "barginFragment", hasFrag);
                        } else if (subTab == 3) {
                            // Broker highlight 3 is set before the layout decides which broker
                            // page to show.
                            setSummaryTabSelected(3);
                            if (Quadetec.isTrendLayout()) {
                                // The broker totals in FundamentalBroker are static. They are
                                // zeroed whenever the exchange of the current entry differs from
                                // the one last shown. currentAccount must not be null here.
                                if (!lastStockId.equals(currentAccount.getExchange())) {
                                    FundamentalBroker.lastMainPrice = 0;
                                    FundamentalBroker.buyAmount = 0;
                                    FundamentalBroker.sellAmount = 0;
                                    lastStockId = currentAccount.getExchange();
                                }

                                // Mode 5 and mode 8 each show their own fragment. Any other mode
                                // is normalised to 3 and shows the plain broker fragment. The
                                // fragment manager is asked by tag first, so an instance it
                                // already holds is reused and hasFrag is set.
                                if (brokerViewMode == 5) {
                                    // Mode 5 keeps currentIndexType at the 0 or 5 set at the top
                                    // of this branch.
                                    currentIndex = 1;
                                    brokerViewMode = 5;
                                    mainTab = 3;
                                    subTab = 3;
                                    barginSubIndex = 3;
                                    // The manager lookup runs on every visit, so a page the
                                    // manager already holds is reused even when this field was
                                    // null.
                                    specialFragment5 = getFragmentManager().findFragmentByTag("specialFragment5");
                                    boolean hasFrag = false;
                                    if (specialFragment5 == null) {
                                        specialFragment5 = new FundamentalMainPlusFragment();
                                    } else
                                        hasFrag = true;
                                    ((FundamentalMainPlusFragment) specialFragment5).reloadBrokerBranch();
                                    showFragment(specialFragment5, "barginFragment", hasFrag);

                                } else if (brokerViewMode == 8) {
                                    // Mode 8 mirrors mode 5, using the price page under the tag
                                    // "specialFragment4".
                                    currentIndex = 1;
                                    brokerViewMode = 8;
                                    mainTab = 3;
                                    subTab = 3;
                                    barginSubIndex = 3;
                                    specialFragment4 = getFragmentManager().findFragmentByTag("specialFragment4");
                                    boolean hasFrag = false;
                                    if (specialFragment4 == null) {
                                        specialFragment4 = new FundamentalMainPriceFragment();
                                    } else
                                        hasFrag = true;
                                    ((FundamentalMainPriceFragment) specialFragment4).refreshPrice();
                                    showFragment(specialFragment4, "barginFragment", hasFrag);

                                } else {
                                    // Any other mode sets currentIndexType 3 and writes the mode
                                    // back as 3. Example: a mode of 0 becomes 3 here.
                                    currentIndex = 1;
                                    currentIndexType = 3;
                                    subTab = 3;
                                    brokerViewMode = 3;
                                    // The lookup result replaces the kept brokerFragment. If the
                                    // manager holds nothing under this tag, a new
                                    // FundamentalFragment is made.
                                    brokerFragment = getFragmentManager().findFragmentByTag("specialFragment3");
                                    boolean hasFrag = false;
                                    if (brokerFragment == null) {
                                        brokerFragment = new FundamentalFragment();
                                    } else
                                        hasFrag = true;
                                    ((FundamentalFragment) brokerFragment).refreshBroker();
                                    showFragment(brokerFragment, "barginFragment", hasFrag);
                                }
                            } else {
                                // Non-trend broker path. It also records sub tab 3 so the next
                                // chip tab click returns here.
                                currentIndex = 1;
                                currentIndexType = 3;
                                barginSubIndex = 3;
                                subTab = 3;
                                boolean hasFrag = false;
                                if (brokerFragment == null) {
                                    brokerFragment = new FundamentalFragment();
                                } else
                                    hasFrag = true;
                                ((FundamentalFragment) brokerFragment).refreshBroker();
                                showFragment(brokerFragment, "barginFragment", hasFrag);
                            }
                        } else if (subTab == 5) {
                            // Same as the industry-code path for sub tab 5: the highlight and
                            // indexes change, but no page is swapped in.
                            currentIndex = 1;
                            currentIndexType = 5;
                            setSummaryTabSelected(4);

                        } else if (subTab == 6) {
                            currentIndex = 1;
                            currentIndexType = 5;
                            setSummaryTabSelected(7);
                            boolean hasFrag = false;
                            if (bullBearFragment == null) {
                                bullBearFragment = new MainAnalysisFragment();
                            } else
                                hasFrag = true;
                            ((MainAnalysisFragment) bullBearFragment).refreshPages();
                            showFragment(bullBearFragment, "barginFragment", hasFrag);

                        } else if (subTab == 8) {
                            currentIndex = 1;
                            currentIndexType = 7;
                            setSummaryTabSelected(5);
                        } else if (subTab == 9) {
                            currentIndex = 1;
                            currentIndexType = 8;
                            setSummaryTabSelected(6);
                        }
                    }

                } else if (targetId == R.id.tred || targetId == R.id.trend_tred) {
                    // Chart view of the realtime tab, recorded as lastPageMode 0. Detail is 1,
                    // price 2 and distribute 3.
                    mainTab = 0;
                    subTab = 0;
                    lastPageMode = 0;
                    // View index 0 is highlighted and its row shown before the realtime chart
                    // resumes.
                    selectViewButton(0);
                    showViewRow(0);
                    ((RealtimeChartFragment) chartFragment).onResume();
                    chartMode = true;
                    // The four tool buttons that the detail, price and distribute views hide are
                    // shown again here.
                    leftToolButton.setVisibility(View.VISIBLE);
                    mainButton.setVisibility(View.VISIBLE);
                    compareHalfButton.setVisibility(View.VISIBLE);
                    if (buttonsHighlighted) {
                        compareHalfButton.setAlpha(255);
                        compareOptionButton.setVisibility(View.VISIBLE);
                        // Only the trend_ id touches trendCompareLayout. The plain id leaves it as
                        // it was.
                        if (targetId == R.id.trend_tred)
                            trendCompareLayout.setVisibility(View.VISIBLE);
                    } else {
                        compareHalfButton.setAlpha(150);
                        compareOptionButton.setVisibility(View.GONE);
                        if (targetId == R.id.trend_tred)
                            trendCompareLayout.setVisibility(View.GONE);
                    }
                    cdpButton.setVisibility(View.VISIBLE);
                    avlButton.setVisibility(View.VISIBLE);
                    // In trend layout the chart container is resized to wrap its content when the
                    // chart view returns.
                    if (targetId == R.id.trend_tred) {
                        trendTredLayout.setVisibility(View.VISIBLE);
                        trendCdpLayout.setVisibility(View.VISIBLE);
                        trendPriceLayout.setVisibility(View.VISIBLE);
                        trendDetailLayout.setVisibility(View.VISIBLE);
                        trendAvlLayout.setVisibility(View.VISIBLE);
                        // The container's own params object is edited and set back so the width
                        // change takes effect.
                        chartLayoutParams = (LinearLayout.LayoutParams) trendContainerLayout
                                .getLayoutParams();
                        chartLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        trendContainerLayout.setLayoutParams(chartLayoutParams);
                    } else if (!Quadetec.isMainImageLayout() && !Quadetec.isCompactLayout()) {
                        extraHalfButton.setVisibility(View.VISIBLE);
                    } else {
                        extraHalfButton.setVisibility(View.GONE);
                    }
                    showChartFragment();

                } else if (targetId == R.id.detail || targetId == R.id.trend_detail) {
                    // Detail view: lastPageMode 1 and chartMode false, with every chart tool
                    // button hidden.
                    mainTab = 0;
                    subTab = 0;
                    lastPageMode = 1;
                    selectViewButton(1);
                    showViewRow(1);
                    chartMode = false;
                    leftToolButton.setVisibility(View.GONE);
                    mainButton.setVisibility(View.GONE);
                    compareHalfButton.setVisibility(View.GONE);
                    compareOptionButton.setVisibility(View.GONE);
                    cdpButton.setVisibility(View.GONE);
                    avlButton.setVisibility(View.GONE);
                    // Only the trend_detail id hides the trend rows, and trendAvlLayout stays
                    // visible. The plain id hides extraHalfButton instead.
                    if (targetId == R.id.trend_detail) {
                        trendTredLayout.setVisibility(View.GONE);
                        trendCdpLayout.setVisibility(View.GONE);
                        trendCompareLayout.setVisibility(View.GONE);
                        trendPriceLayout.setVisibility(View.GONE);
                        trendDetailLayout.setVisibility(View.GONE);
                    } else
                        extraHalfButton.setVisibility(View.GONE);
                    showDetailFragment();

                } else if (targetId == R.id.price || targetId == R.id.trend_price) {
                    // Price view: lastPageMode 2, with the same hidden tool buttons as the detail
                    // view.
                    mainTab = 0;
                    subTab = 0;
                    lastPageMode = 2;
                    selectViewButton(2);
                    showViewRow(2);
                    chartMode = false;
                    // priceMode separates this page from distribute, which shows the same fragment
                    // with priceMode false.
                    priceMode = true;
                    leftToolButton.setVisibility(View.GONE);
                    mainButton.setVisibility(View.GONE);
                    compareHalfButton.setVisibility(View.GONE);
                    compareOptionButton.setVisibility(View.GONE);
                    cdpButton.setVisibility(View.GONE);
                    avlButton.setVisibility(View.GONE);
                    // trend_price hides the same five trend rows as trend_detail and leaves
                    // trendAvlLayout visible.
                    if (targetId == R.id.trend_price) {
                        trendTredLayout.setVisibility(View.GONE);
                        trendCdpLayout.setVisibility(View.GONE);
                        trendCompareLayout.setVisibility(View.GONE);
                        trendPriceLayout.setVisibility(View.GONE);
                        trendDetailLayout.setVisibility(View.GONE);
                    } else
                        extraHalfButton.setVisibility(View.GONE);
                    showPriceFragment();

                } else if (targetId == R.id.distribute) {
                    // Unauthorised users are sent to login when login is required. The return also
                    // skips the tail steps.
                    if (!Client.getInstance().getSession().getUserInfo().isAuthorized() && Quadetec.isLoginRequired()) {
                        Quadetec.showLoginDialog(hostActivity);
                        return;
                    }
                    // Distribute has no trend_ id. It hides extraHalfButton whatever the layout
                    // but leaves the trend rows as they were.
                    leftToolButton.setVisibility(View.GONE);
                    mainButton.setVisibility(View.GONE);
                    compareHalfButton.setVisibility(View.GONE);
                    compareOptionButton.setVisibility(View.GONE);
                    cdpButton.setVisibility(View.GONE);
                    avlButton.setVisibility(View.GONE);
                    extraHalfButton.setVisibility(View.GONE);
                    // The indexes are set only after the login check, so a refused login leaves
                    // mainTab, subTab and lastPageMode unchanged.
                    mainTab = 0;
                    subTab = 0;
                    lastPageMode = 3;
                    selectViewButton(3);
                    showViewRow(3);
                    chartMode = false;
                    priceMode = false;
                    showPriceFragment();

                } else if (targetId == R.id.tred_compard || targetId == R.id.trend_tred_compard) {
                    // Each realtime tool button passes its own code to the helpers, then resumes
                    // and shows chartFragment, which must not be null.
                    toggleCompareMode(0);
                    updateCompareButtons(0);
                    ((RealtimeChartFragment) chartFragment).onResume();
                    showChartFragment();

                } else if (targetId == R.id.show_high_low) {
                    // High/low button: code 2 goes to both updateZoomButtons and
                    // updateCompareButtons.
                    updateZoomButtons(2);
                    updateCompareButtons(2);
                    ((RealtimeChartFragment) chartFragment).onResume();
                    showChartFragment();

                } else if (targetId == R.id.cdp || targetId == R.id.trend_cdp) {
                    // Cdp button: code 3 goes to both helpers before the optional resubscribe.
                    updateZoomButtons(3);
                    updateCompareButtons(3);
                    // The default item is resubscribed, unsubscribe first, only while
                    // chartSwitchFlag is false. isLoading is raised before the chart resumes.
                    if (!chartSwitchFlag) {
                        ((RealtimeChartFragment) chartFragment).unsubscribeSymbol(PortfolioManager.getDefaultItem());
                        ((RealtimeChartFragment) chartFragment).subscribeSymbol(PortfolioManager.getDefaultItem());
                    }
                    isLoading = true;
                    ((RealtimeChartFragment) chartFragment).onResume();
                    showChartFragment();

                } else if (targetId == R.id.AVL || targetId == R.id.trend_AVL) {
                    // AVL calls only toggleCompareMode(6), without updateCompareButtons.
                    toggleCompareMode(6);
                    ((RealtimeChartFragment) chartFragment).onResume();
                    showChartFragment();

                } else if (targetId == R.id.search_warrants) {
                    // Code 4 only. This branch neither resumes nor shows the realtime chart.
                    toggleCompareMode(4);

                } else if (targetId == R.id.daychart || targetId == R.id.daychart_trend_line
                        || targetId == R.id.trend_daychart) {

                    // The period is saved in two places: under "Period" through periodEditor, and
                    // in PreferenceStore under the future or stock key. putString takes effect
                    // only at the commit below.
                    setChartTabSelected(0);
                    period = Period.DAILY;
                    periodEditor.putString("Period", period.name());
                    if (futureMode) {
                        PreferenceStore.getInstance(hostActivity).setFuturePeriod(period.name());
                    } else {
                        PreferenceStore.getInstance(hostActivity).setStockPeriod(period.name());
                    }
                    periodEditor.commit();
                    // The period is applied only after the commit, and then the indexes move to
                    // the chart tab.
                    applyPeriod(period);
                    mainTab = 1;
                    subTab = 0;
                    // Any trend line stops before the toolbar is rebuilt for the new period.
                    stopTrendlineIfActive();
                    // The trend_ variant shows the full drawing toolbar. The other ids show only
                    // the navigation and zoom buttons.
                    if (targetId == R.id.trend_daychart) {
                        // In trend layout the trend_ id leaves mainImageButton and
                        // chartExtraButton as they were. In main image layout it also hides
                        // chartExtraButton.
                        if (!Quadetec.isTrendLayout()) {
                            if (Quadetec.isMainImageLayout()) {
                                mainImageButton.setVisibility(View.VISIBLE);
                                chartExtraButton.setVisibility(View.GONE);
                            } else
                                chartExtraButton.setVisibility(View.VISIBLE);
                        }
                        trendToolbarLayout.setVisibility(View.VISIBLE);
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        // The compare row and info button are only ever shown in this branch,
                        // never hidden. Hiding them is left to the compare toggle paths.
                        if (buttonsHighlighted) {
                            compareLayout.setVisibility(View.VISIBLE);
                            compareInfoButton.setVisibility(View.VISIBLE);
                            refreshTitleText();
                        }
                        // enableCache decides whether the compare and paint button rows and
                        // backButton are shown. When false they are hidden, while chartPrevButton
                        // keeps its previous visibility.
                        if (enableCache) {
                            chartPrevButton.setVisibility(View.VISIBLE);
                            compareButtonLayout.setVisibility(View.VISIBLE);
                            paintButtonLayout.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                        } else {
                            compareButtonLayout.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                        }
                        // These branches never make chartNextButton visible in trend layout.
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);

                        // The paint, eraser, zoom in and zoom out rows are always shown on the
                        // trend_ id. autoSupportLayout is shown only outside trend layout.
                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
                        // For the plain ids, trend and main image layouts show mainImageButton,
                        // and any other layout shows chartExtraButton.
                        if (Quadetec.isTrendLayout()) {
                            mainImageButton.setVisibility(View.VISIBLE);
                        } else if (Quadetec.isMainImageLayout()) {
                            mainImageButton.setVisibility(View.VISIBLE);
                        } else
                            chartExtraButton.setVisibility(View.VISIBLE);
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        chartPrevButton.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);
                    }
                    // Chart tabs let the device rotate freely unless full screen or forced
                    // landscape is on, which pins landscape.
                    if (hostActivity != null) {
                        if (!chartFullScreen && !forceLandscape)
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        else
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    // hasFrag is true only when the chart already existed and was reloaded. A
                    // newly made chart goes to showFragment with false.
                    boolean hasFrag = false;
                    if (taChartFragment == null)
                        taChartFragment = new TaChartFragment();
                    else {
                        taChartFragment.reload();
                        hasFrag = true;
                    }
                    showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    // Outside trend layout, switching period clears auto support and drawing mode.
                    // Both buttons then mirror the shared flags.
                    if (!Quadetec.isTrendLayout()) {
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = false;
                    }
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);

                } else if (targetId == R.id.weekchart || targetId == R.id.weekchart_trend_line
                        || targetId == R.id.trend_weekchart) {
                    // Weekly period, saved the same way as daily. The rest of this branch mirrors
                    // the daily chart branch.
                    setChartTabSelected(1);
                    period = Period.WEEKLY;
                    periodEditor.putString("Period", period.name());
                    if (futureMode) {
                        PreferenceStore.getInstance(hostActivity).setFuturePeriod(period.name());
                    } else {
                        PreferenceStore.getInstance(hostActivity).setStockPeriod(period.name());
                    }
                    periodEditor.commit();
                    applyPeriod(period);
                    mainTab = 1;
                    subTab = 0;
                    stopTrendlineIfActive();
                    if (targetId == R.id.trend_weekchart) {
                        if (!Quadetec.isTrendLayout()) {
                            if (Quadetec.isMainImageLayout()) {
                                mainImageButton.setVisibility(View.VISIBLE);
                                chartExtraButton.setVisibility(View.GONE);
                            } else
                                chartExtraButton.setVisibility(View.VISIBLE);
                        }
                        trendToolbarLayout.setVisibility(View.VISIBLE);
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        if (buttonsHighlighted) {
                            compareLayout.setVisibility(View.VISIBLE);
                            compareInfoButton.setVisibility(View.VISIBLE);
                            refreshTitleText();
                        }
                        if (enableCache) {
                            chartPrevButton.setVisibility(View.VISIBLE);
                            compareButtonLayout.setVisibility(View.VISIBLE);
                            paintButtonLayout.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                        } else {
                            compareButtonLayout.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                        }
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);

                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Unlike the daily branch, a plain id in trend layout shows neither
                        // mainImageButton nor chartExtraButton.
                        if (!Quadetec.isTrendLayout()) {
                            if (Quadetec.isMainImageLayout()) {
                                mainImageButton.setVisibility(View.VISIBLE);
                            } else
                                chartExtraButton.setVisibility(View.VISIBLE);
                        }
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        chartPrevButton.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);
                    }
                    if (hostActivity != null) {
                        if (!chartFullScreen && !forceLandscape)
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        else
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    boolean hasFrag = false;
                    if (taChartFragment == null)
                        taChartFragment = new TaChartFragment();
                    else {
                        taChartFragment.reload();
                        hasFrag = true;
                    }
                    showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    if (!Quadetec.isTrendLayout()) {
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = false;
                    }
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);

                } else if (targetId == R.id.monthchart || targetId == R.id.monthchart_trend_line
                        || targetId == R.id.trend_monthchart) {
                    // Monthly period, saved the same way as daily. The rest of this branch mirrors
                    // the daily chart branch.
                    setChartTabSelected(2);
                    period = Period.MONTHLY;
                    periodEditor.putString("Period", period.name());
                    if (futureMode) {
                        PreferenceStore.getInstance(hostActivity).setFuturePeriod(period.name());
                    } else {
                        PreferenceStore.getInstance(hostActivity).setStockPeriod(period.name());
                    }
                    periodEditor.commit();
                    applyPeriod(period);
                    mainTab = 1;
                    subTab = 0;
                    stopTrendlineIfActive();
                    if (targetId == R.id.trend_monthchart) {
                        // Unlike the daily and weekly branches, in main image layout this trend_
                        // path shows mainImageButton without hiding chartExtraButton.
                        if (!Quadetec.isTrendLayout()) {
                            if (Quadetec.isMainImageLayout()) {
                                mainImageButton.setVisibility(View.VISIBLE);
                            } else
                                chartExtraButton.setVisibility(View.VISIBLE);
                        }
                        trendToolbarLayout.setVisibility(View.VISIBLE);
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        if (buttonsHighlighted) {
                            compareLayout.setVisibility(View.VISIBLE);
                            compareInfoButton.setVisibility(View.VISIBLE);
                            refreshTitleText();
                        }
                        if (enableCache) {
                            chartPrevButton.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            compareButtonLayout.setVisibility(View.VISIBLE);
                            paintButtonLayout.setVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.GONE);
                            compareButtonLayout.setVisibility(View.GONE);
                        }
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);

                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
                        // As in the weekly branch, trend layout leaves both image buttons
                        // unchanged for the plain ids.
                        if (!Quadetec.isTrendLayout()) {
                            if (Quadetec.isMainImageLayout()) {
                                mainImageButton.setVisibility(View.VISIBLE);
                            } else
                                chartExtraButton.setVisibility(View.VISIBLE);
                        }
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        chartPrevButton.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);
                    }
                    if (hostActivity != null) {
                        if (!chartFullScreen && !forceLandscape)
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        else
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    boolean hasFrag = false;
                    if (taChartFragment == null)
                        taChartFragment = new TaChartFragment();
                    else {
                        taChartFragment.reload();
                        hasFrag = true;
                    }
                    showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    if (!Quadetec.isTrendLayout()) {
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = false;
                    }
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);

                } else if (targetId == R.id.cutchart_trend_line) {
                    // This button skips the dialog and always shows the 60-minute chart.
                    setChartTabSelected(3);
                    // Chart tab 3 is the minute tab for every minute entry, both in this branch
                    // and in the dialog callback.
                    setMinutePeriod(60);
                    mainTab = 1;
                    subTab = 0;
                    stopTrendlineIfActive();
                    if (hostActivity != null) {
                        if (!chartFullScreen && !forceLandscape)
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        else
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // Only the minute paths show chartRow, and only outside trend layout.
                    if (!Quadetec.isTrendLayout())
                        chartRow.setVisibility(View.VISIBLE);

                    boolean hasFrag = false;
                    if (taChartFragment == null) {
                        taChartFragment = new TaChartFragment();
                    } else {
                        if (taChartFragment != null) {
                            taChartFragment.reload();
                        }
                        hasFrag = true;
                    }
                    showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    // Disabled after the chart is shown. The tail check can still re-enable it
                    // when the saved period reads as non-intraday.
                    if (!Quadetec.isFreeVersion())
                        backButton.setEnabled(false);
                    if (!Quadetec.isTrendLayout()) {
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = false;
                    }
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);

                } else if (targetId == R.id.cutchart || targetId == R.id.trend_cutchart) {
                    // A null period is treated as five minutes so the dialog always has a
                    // preselected item.
                    if (period == null)
                        period = Period.MINUTE_5;
                    // The ordinal is relative, so the result depends on the declared order of
                    // Period's constants.
                    int index = period.ordinal();
                    int menu;
                    // Converts the period ordinal into a list index for the dialog. Periods
                    // ordered before MINUTE_5 preselect item 0. Futures count from MINUTE_1 and
                    // stocks from MINUTE_5, matching their lists. For example, if MINUTE_1,
                    // MINUTE_5 and MINUTE_15 have ordinals 4, 5 and 6, a 15-minute future
                    // preselects item 2 and a 15-minute stock preselects item 1.
                    if (index < Period.MINUTE_5.ordinal())
                        menu = 0;
                    else {
                        // Example: if MINUTE_5, MINUTE_15 and MINUTE_30 have ordinals 5, 6 and 7,
                        // a stock on MINUTE_30 gives 7 − 5 = 2 and preselects the 30 minute item.
                        if (quoteInfo.getMarket() == SystemUtils.SecurityType.Future)
                            menu = index - Period.MINUTE_1.ordinal();
                        else
                            menu = index - Period.MINUTE_5.ordinal();
                    }
                    // The trend_ id rebuilds the full drawing toolbar before the dialog opens. The
                    // plain ids show only the navigation and zoom buttons.
                    if (targetId == R.id.trend_cutchart) {
                        if (!Quadetec.isTrendLayout()) {
                            if (Quadetec.isMainImageLayout()) {
                                mainImageButton.setVisibility(View.VISIBLE);
                            } else
                                chartExtraButton.setVisibility(View.VISIBLE);
                        }
                        trendToolbarLayout.setVisibility(View.VISIBLE);
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        if (buttonsHighlighted) {
                            compareLayout.setVisibility(View.VISIBLE);
                            compareInfoButton.setVisibility(View.VISIBLE);
                            refreshTitleText();
                        }
                        if (enableCache) {
                            chartPrevButton.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            compareButtonLayout.setVisibility(View.VISIBLE);
                            paintButtonLayout.setVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.GONE);
                            compareButtonLayout.setVisibility(View.GONE);
                        }
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);

                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Trend layout leaves both image buttons unchanged here, as in the weekly
                        // and monthly branches.
                        if (!Quadetec.isTrendLayout()) {
                            if (Quadetec.isMainImageLayout()) {
                                mainImageButton.setVisibility(View.VISIBLE);
                            } else
                                chartExtraButton.setVisibility(View.VISIBLE);
                        }
                        communityUpButton.setVisibility(View.VISIBLE);
                        communityDownButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        chartPrevButton.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        deduseButton2.setVisibility(View.VISIBLE);
                    }
                    int lineResId;
                    // Futures get a list with a one-minute entry in front. The callback picks its
                    // mapping by comparing this resource id, so both ids must stay distinct.
                    if (quoteInfo.getMarket() == SystemUtils.SecurityType.Future) {
                        lineResId = R.array.future_time_line;
                    } else {
                        lineResId = R.array.time_line;
                    }
                    // The dialog needs a context. If this fragment was never given one, it falls
                    // back to getActivity().
                    if (hostActivity == null)
                        hostActivity = getActivity();
                    // Final copy so the callback can compare it with the two array ids after this
                    // method returns.
                    final int timelineResId2 = lineResId;
                    // The dialog uses the title R.string.cutline, takes its items from lineResId
                    // and preselects item menu.
                    new AlertDialogHelper(hostActivity).showSingleChoiceDialog(getResources().getStringArray(lineResId),
                            menu, getResources().getString(R.string.cutline),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any pick, even an index outside both switches, still
                                    // reselects chart tab 3 and reloads the chart, with the period
                                    // unchanged in that case.
                                    setChartTabSelected(3);
                                    // Stock list: item 0 is 5 minutes, 1 is 15, 2 is 30 and 3 is
                                    // 60. Any other index leaves the period unchanged.
                                    if (timelineResId2 == R.array.time_line) {
                                        switch (which) {
                                            case 0:
                                                setMinutePeriod(5);
                                                break;
                                            case 1:
                                                setMinutePeriod(15);
                                                break;
                                            case 2:
                                                setMinutePeriod(30);
                                                break;
                                            case 3:
                                                setMinutePeriod(60);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (timelineResId2 == R.array.future_time_line) {
                                        // Future list: item 0 is 1 minute, then 5, 15, 30 and 60
                                        // for items 1 to 4. Any other index leaves the period
                                        // unchanged.
                                        switch (which) {
                                            case 0:
                                                setMinutePeriod(1);
                                                break;
                                            case 1:
                                                setMinutePeriod(5);
                                                break;
                                            case 2:
                                                setMinutePeriod(15);
                                                break;
                                            case 3:
                                                setMinutePeriod(30);
                                                break;
                                            case 4:
                                                setMinutePeriod(60);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // The indexes move to the chart tab only when an item is
                                    // picked, not when the dialog opens.
                                    mainTab = 1;
                                    subTab = 0;
                                    stopTrendlineIfActive();

                                    if (hostActivity != null) {
                                        if (!chartFullScreen && !forceLandscape)
                                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                        else
                                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                    if (!Quadetec.isTrendLayout())
                                        chartRow.setVisibility(View.VISIBLE);

                                    // Starts true, unlike the other chart branches. It is set
                                    // false only when the chart fragment has to be created here.
                                    boolean hasFrag = true;
                                    if (taChartFragment == null) {
                                        taChartFragment = new TaChartFragment();
                                        hasFrag = false;
                                    } else if (taChartFragment != null) {
                                        taChartFragment.reload();
                                    }
                                    // Example: with no chart yet, a new TaChartFragment is passed
                                    // with hasFrag false. Otherwise the reloaded one is passed
                                    // with true.
                                    showFragment(taChartFragment, "TaChartFragment", hasFrag);
                                    // On paid builds a minute period keeps backButton disabled.
                                    // The tail check already ran with the old period when the
                                    // dialog opened.
                                    if (!Quadetec.isFreeVersion())
                                        backButton.setEnabled(false);
                                    if (!Quadetec.isTrendLayout()) {
                                        trendlinechart.autoSupport = false;
                                        trendlinechart.altDrawMode = false;
                                    }
                                    chartNextButton.setSelected(trendlinechart.autoSupport);
                                    chartPrevButton.setSelected(trendlinechart.altDrawMode);
                                    // Dismissed last, after the chart and toolbar state have been
                                    // updated.
                                    dialog.dismiss();
                                }
                            });

                } else if (targetId == R.id.field_pattern
                        || targetId == R.id.trend_field_pattern) {
                    // With no chart yet, the period is restored from the activity's "Period"
                    // preference, defaulting to DAILY. Period.valueOf throws if the stored text is
                    // not a constant name.
                    if (taChartFragment == null) {
                        // getPreferences reads the activity's own private file, so hostActivity
                        // must be set before this button is used.
                        period = Period.valueOf(hostActivity.getPreferences(Context.MODE_PRIVATE)
                                .getString("Period", Period.DAILY.name()));
                        // The restored period is applied and the chart shown before trend lines
                        // stop. The sub chart count does not change on this path.
                        applyPeriod(period);
                        showTaChartFragment();
                        stopTrendlineIfActive();
                    } else if (taChartFragment != null) {
                        stopTrendlineIfActive();
                        // Cycles the number of sub charts downwards. A count above zero drops by
                        // one, and zero wraps to 2, or to 3 on tablet, large or wide layouts. A
                        // phone goes 2, 1, 0, 2; a tablet goes 3, 2, 1, 0, 3.
                        int subChartCount = 2;
                        // The count comes from the chart itself, so the cycle continues from
                        // whatever the chart currently shows.
                        int currentCount = taChartFragment.getSubChartCount();
                        if (currentCount <= 0) {
                            if (Quadetec.isTabletLayout() || Quadetec.isLargeLayout()
                                    || Quadetec.isWideLayout()) {
                                subChartCount = 3;
                            }
                        } else {
                            subChartCount = currentCount - 1;
                        }
                        // Outside trend layout, changing the sub charts ends drawing mode, and the
                        // draw button's selection follows.
                        if (trendlinechart.altDrawMode && !Quadetec.isTrendLayout()) {
                            trendlinechart.altDrawMode = false;
                            chartPrevButton.setSelected(trendlinechart.altDrawMode);
                        }
                        // The new count is set before redraw, so the redraw uses it.
                        taChartFragment.setSubChartCount(subChartCount);
                        taChartFragment.redraw();
                        // A null period falls back to DAILY, so applyPeriod never receives null
                        // here.
                        if (period == null) {
                            period = Period.DAILY;
                        }
                        applyPeriod(period);
                        // Passes true because the chart already exists on this path.
                        showFragment(taChartFragment, "TaChartFragment", true);
                        taChartFragment.trendChart.refresh();
                    }
                } else if (targetId == R.id.field
                        || targetId == R.id.trend_field) {
                    // Same restore as the field pattern button when no chart exists yet.
                    if (taChartFragment == null) {
                        period = Period.valueOf(hostActivity.getPreferences(Context.MODE_PRIVATE)
                                .getString("Period", Period.DAILY.name()));
                        applyPeriod(period);
                        showTaChartFragment();
                        stopTrendlineIfActive();
                    } else if (taChartFragment != null) {
                        stopTrendlineIfActive();
                        // Same cycle as the field pattern button: above zero drops by one, zero
                        // wraps to 2, or 3 on tablet, large and wide layouts.
                        int subChartCount = 2;
                        int currentCount = taChartFragment.getSubChartCount();
                        if (currentCount <= 0) {
                            if (Quadetec.isTabletLayout() || Quadetec.isLargeLayout()
                                    || Quadetec.isWideLayout()) {
                                subChartCount = 3;
                            }
                        } else {
                            subChartCount = currentCount - 1;
                        }
                        // Outside trend layout, drawing mode is switched off when the sub chart
                        // count changes.
                        if (trendlinechart.altDrawMode && !Quadetec.isTrendLayout()) {
                            trendlinechart.altDrawMode = false;
                            chartPrevButton.setSelected(trendlinechart.altDrawMode);
                        }
                        // The count is set and redrawn in the same order as the field pattern
                        // button, followed by the same period fallback.
                        taChartFragment.setSubChartCount(subChartCount);
                        taChartFragment.redraw();
                        if (period == null) {
                            period = Period.DAILY;
                        }
                        applyPeriod(period);
                        showFragment(taChartFragment, "TaChartFragment", true);
                        taChartFragment.trendChart.refresh();
                    }
                } else if (targetId == R.id.company) {
                    // Each basic sub tab button records itself in basicSubIndex so the basic tab
                    // reopens it.
                    selectPeriodButton(2);
                    showPeriodRow(2);
                    setDetailTabSelected(0);
                    currentIndex = 0;
                    currentIndexType = 0;
                    mainTab = 2;
                    subTab = 0;
                    // Recorded so that a later basic tab click reopens the company page.
                    basicSubIndex = 0;
                    boolean hasFrag = false;
                    if (basicFragment == null) {
                        basicFragment = new CompanyFragment();
                    } else
                        hasFrag = true;
                    ((CompanyFragment) basicFragment).reloadData();
                    showFragment(basicFragment, "basicFragment", hasFrag);

                } else if (targetId == R.id.income) {
                    // 營收狀況
                    selectPeriodButton(2);
                    showPeriodRow(2);
                    // Highlight index 1 matches subTab and basicSubIndex 1.
                    setDetailTabSelected(1);
                    currentIndex = 0;
                    currentIndexType = 1;
                    mainTab = 2;
                    subTab = 1;
                    basicSubIndex = 1;
                    boolean hasFrag = false;
                    if (revenueFragment == null) {
                        revenueFragment = new FundamentalRevenueFragment();
                    } else
                        hasFrag = true;
                    ((FundamentalRevenueFragment) revenueFragment).refreshRevenue();
                    showFragment(revenueFragment, "basicFragment", hasFrag);

                } else if (targetId == R.id.Ex) {
                    // 除權除息
                    selectPeriodButton(2);
                    showPeriodRow(2);
                    // Highlight 2, currentIndexType 2 and basicSubIndex 2 keep this button in step
                    // with basic sub tab 2.
                    setDetailTabSelected(2);
                    currentIndex = 0;
                    currentIndexType = 2;
                    mainTab = 2;
                    subTab = 2;
                    basicSubIndex = 2;
                    boolean hasFrag = false;
                    if (exFragment == null) {
                        exFragment = new DividendFragment();
                    } else
                        hasFrag = true;
                    ((DividendFragment) exFragment).refreshData();
                    showFragment(exFragment, "basicFragment", hasFrag);

                } else if (targetId == R.id.eps) {
                    // 每股盈餘
                    selectPeriodButton(2);
                    showPeriodRow(2);
                    // Highlight 3 and index 3 throughout. This button shows the EpsFragment held
                    // in dividendFragment.
                    setDetailTabSelected(3);
                    currentIndex = 0;
                    currentIndexType = 3;
                    mainTab = 2;
                    subTab = 3;
                    basicSubIndex = 3;
                    boolean hasFrag = false;
                    if (dividendFragment == null) {
                        dividendFragment = new EpsFragment();
                    } else
                        hasFrag = true;
                    ((EpsFragment) dividendFragment).loadCompanyData();
                    showFragment(dividendFragment, "basicFragment", hasFrag);

                } else if (targetId == R.id.report) {
                    selectPeriodButton(2);
                    showPeriodRow(2);
                    // Report button: index 4 throughout, showing the FinanceFragment held in
                    // epsFragment.
                    setDetailTabSelected(4);
                    currentIndex = 0;
                    currentIndexType = 4;
                    mainTab = 2;
                    subTab = 4;
                    basicSubIndex = 4;

                    boolean hasFrag = false;
                    if (epsFragment == null) {
                        epsFragment = new FinanceFragment();
                    } else
                        hasFrag = true;
                    ((FinanceFragment) epsFragment).reloadCompany();
                    showFragment(epsFragment, "basicFragment", hasFrag);

                } else if (targetId == R.id.dividends) {
                    // 每股股利
                    selectPeriodButton(2);
                    showPeriodRow(2);
                    // Dividends button: index 5 throughout, showing the DividendUsFragment held in
                    // dividendFragment2.
                    setDetailTabSelected(5);
                    currentIndex = 0;
                    currentIndexType = 5;
                    mainTab = 2;
                    subTab = 5;
                    basicSubIndex = 5;
                    boolean hasFrag = false;
                    if (dividendFragment2 == null) {
                        dividendFragment2 = new DividendUsFragment();
                    } else
                        hasFrag = true;
                    ((DividendUsFragment) dividendFragment2).refreshData();
                    showFragment(dividendFragment2, "basicFragment", hasFrag);

                } else if (targetId == R.id.bull_bear) {
                    // Each chip sub tab button records itself in barginSubIndex so the chip tab
                    // reopens it. Here subTab 6 selects summary tab 7.
                    selectPeriodButton(3);
                    showPeriodRow(3);
                    setSummaryTabSelected(7);
                    currentIndex = 1;
                    currentIndexType = 5;
                    mainTab = 3;
                    subTab = 6;
                    // The next chip tab click restores sub tab 6 and, through the subTab 6 branch,
                    // this same page.
                    barginSubIndex = 6;
                    boolean hasFrag = false;
                    if (bullBearFragment == null) {
                        bullBearFragment = new MainAnalysisFragment();
                    } else
                        hasFrag = true;
                    ((MainAnalysisFragment) bullBearFragment).refreshPages();
                    showFragment(bullBearFragment, "barginFragment", hasFrag);

                } else if (targetId == R.id.inventory) {
                    selectPeriodButton(3);
                    showPeriodRow(3);
                    // Inventory button: chip highlight 0, with currentIndexType and subTab both 0.
                    setSummaryTabSelected(0);
                    currentIndex = 1;
                    currentIndexType = 0;
                    mainTab = 3;
                    subTab = 0;
                    barginSubIndex = 0;
                    boolean hasFrag = false;
                    if (inventoryFragment == null) {
                        inventoryFragment = new InventoryFragment();
                    } else
                        hasFrag = true;
                    ((InventoryFragment) inventoryFragment).refreshData();
                    showFragment(inventoryFragment, "barginFragment", hasFrag);

                } else if (targetId == R.id.financing) {
                    selectPeriodButton(3);
                    showPeriodRow(3);
                    // Financing button: index 1 throughout on the chip row.
                    setSummaryTabSelected(1);
                    currentIndex = 1;
                    currentIndexType = 1;
                    mainTab = 3;
                    subTab = 1;
                    barginSubIndex = 1;
                    boolean hasFrag = false;
                    if (financingFragment == null) {
                        financingFragment = new LoanFragment();
                    } else
                        hasFrag = true;
                    ((LoanFragment) financingFragment).refreshData();
                    showFragment(financingFragment, "barginFragment", hasFrag);

                } else if (targetId == R.id.main_three) {
                    selectPeriodButton(3);
                    showPeriodRow(3);
                    // Three-main button: index 2 throughout, sharing threeMainFragment with the
                    // chip tab's default path.
                    setSummaryTabSelected(2);
                    currentIndex = 1;
                    currentIndexType = 2;
                    mainTab = 3;
                    subTab = 2;
                    barginSubIndex = 2;
                    boolean hasFrag = false;
                    if (threeMainFragment == null) {
                        threeMainFragment = new ThreeMainFragment();
                    } else
                        hasFrag = true;
                    ((ThreeMainFragment) threeMainFragment).refreshData();
                    showFragment(threeMainFragment, "barginFragment", hasFrag);

                } else if (targetId == R.id.main) {
                    selectPeriodButton(3);
                    showPeriodRow(3);
                    // Broker button on the chip row, using the same logic as chip sub tab 3.
                    setSummaryTabSelected(3);
                    if (Quadetec.isTrendLayout()) {
                        // Same reset as the chip tab path: a different exchange zeroes
                        // FundamentalBroker's static totals. currentAccount must not be null.
                        if (!lastStockId.equals(currentAccount.getExchange())) {
                            FundamentalBroker.lastMainPrice = 0;
                            FundamentalBroker.buyAmount = 0;
                            FundamentalBroker.sellAmount = 0;
                            lastStockId = currentAccount.getExchange();
                        }

                        // Mode 5 and mode 8 are kept; anything else falls to the plain broker
                        // page. Each page is looked up by tag before a new one is made.
                        if (brokerViewMode == 5) {
                            currentIndex = 1;
                            brokerViewMode = 5;
                            mainTab = 3;
                            subTab = 3;
                            barginSubIndex = 3;
                            specialFragment5 = getFragmentManager().findFragmentByTag("specialFragment5");
                            boolean hasFrag = false;
                            if (specialFragment5 == null) {
                                specialFragment5 = new FundamentalMainPlusFragment();
                            } else
                                hasFrag = true;
                            ((FundamentalMainPlusFragment) specialFragment5).reloadBrokerBranch();
                            showFragment(specialFragment5, "barginFragment", hasFrag);

                        } else if (brokerViewMode == 8) {
                            currentIndex = 1;
                            brokerViewMode = 8;
                            mainTab = 3;
                            subTab = 3;
                            barginSubIndex = 3;
                            specialFragment4 = getFragmentManager().findFragmentByTag("specialFragment4");
                            boolean hasFrag = false;
                            if (specialFragment4 == null) {
                                specialFragment4 = new FundamentalMainPriceFragment();
                            } else
                                hasFrag = true;
                            ((FundamentalMainPriceFragment) specialFragment4).refreshPrice();
                            showFragment(specialFragment4, "barginFragment", hasFrag);

                        } else {
                            // Plain broker page. mainTab is set here, because this button may be
                            // pressed while another main tab is active.
                            currentIndex = 1;
                            currentIndexType = 3;
                            mainTab = 3;
                            subTab = 3;
                            barginSubIndex = 3;
                            brokerFragment = getFragmentManager().findFragmentByTag("specialFragment3");
                            boolean hasFrag = false;
                            if (brokerFragment == null) {
                                brokerFragment = new FundamentalFragment();
                            } else
                                hasFrag = true;
                            ((FundamentalFragment) brokerFragment).refreshBroker();
                            showFragment(brokerFragment, "barginFragment", hasFrag);
                        }
                    } else {
                        // Non-trend layout leaves mainTab as it was, setting only the chip indexes
                        // and sub tab 3.
                        currentIndex = 1;
                        currentIndexType = 3;
                        subTab = 3;
                        barginSubIndex = 3;
                        boolean hasFrag = false;
                        if (brokerFragment == null) {
                            brokerFragment = new FundamentalFragment();
                        } else
                            hasFrag = true;
                        ((FundamentalFragment) brokerFragment).refreshBroker();
                        showFragment(brokerFragment, "barginFragment", hasFrag);
                    }
                } else if (targetId == R.id.main_analysis) {
                    // Only the indexes and highlight change here; no page is swapped in by this
                    // branch.
                    selectPeriodButton(3);
                    showPeriodRow(3);
                    setSummaryTabSelected(5);
                    currentIndex = 1;
                    currentIndexType = 7;
                    mainTab = 3;
                    subTab = 8;
                    // Recorded so the chip tab reopens sub tab 8, which again changes only the
                    // indexes.
                    barginSubIndex = 8;
                } else if (targetId == R.id.relatednews) {
                    // Same two calls as the news tab, without the orientation, highlight or query
                    // changes.
                    setSingleTabSelected(0);
                    updateTabIndexes();
                } else if (targetId == R.id.ib_multchart
                        || targetId == R.id.trend_ib_multchart) {
                    // Compare toggle. When neither trend layout nor login is required, the flag
                    // flips at once. Otherwise switching on first asks for a compare type, and
                    // switching off goes straight through the last branch.
                    if (!Quadetec.isTrendLayout() && !Quadetec.isLoginRequired()) {
                        // Runs before the flag flips, so it receives the old value, which equals
                        // the new value negated. Turning compare on passes false and disables the
                        // main button. It is skipped while isCompareLocked() holds.
                        if (!Quadetec.isCompareLocked()) {
                            setMainButtonEnabled(buttonsHighlighted);
                        }
                        // Turning on sets the flag first. With compare type 1, the main image and
                        // extra buttons are hidden on this fragment and on the chart.
                        if (!buttonsHighlighted) {
                            buttonsHighlighted = true;
                            if (MainValueView.valueMode == 1) {
                                mainImageButton.setVisibility(View.GONE);
                                chartExtraButton.setVisibility(View.GONE);
                                if (taChartFragment.chartExtraButton != null) {
                                    taChartFragment.chartExtraButton.setVisibility(View.GONE);
                                }
                                if (taChartFragment.mainImageButton != null) {
                                    taChartFragment.mainImageButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (Quadetec.isTrendLayout()) {
                                if (!Quadetec.isFreeVersion()) {
                                    mainImageButton.setVisibility(View.VISIBLE);
                                    if (taChartFragment.mainImageButton != null) {
                                        taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (Quadetec.isMainImageLayout()) {
                                if (!Quadetec.isFreeVersion()) {
                                    mainImageButton.setVisibility(View.VISIBLE);
                                    if (taChartFragment.mainImageButton != null) {
                                        taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (!Quadetec.isFreeVersion()) {
                                chartExtraButton.setVisibility(View.VISIBLE);
                                if (taChartFragment.chartExtraButton != null) {
                                    taChartFragment.chartExtraButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // The flag clears only after the buttons are restored on paid builds.
                            // Free builds leave them as they were.
                            buttonsHighlighted = false;
                        }
                        // Any active trend line is stopped before the chart reloads in its new
                        // compare state.
                        stopTrendlineIfActive();
                        // backButton selection and compareInfoButton follow the new flag, and then
                        // the title text is refreshed.
                        backButton.setSelected(buttonsHighlighted);
                        compareInfoButton.setVisibility(
                                buttonsHighlighted ? View.VISIBLE : View.GONE);
                        refreshTitleText();
                        // The flag is persisted as "tred_compard_flag" in the "tabfragment"
                        // preferences. The same key and file are written by all three compare
                        // paths.
                        prefs = hostActivity.getSharedPreferences("tabfragment",
                                Context.MODE_PRIVATE);
                        // commit() writes synchronously, before the chart reloads.
                        prefs.edit()
                                .putBoolean("tred_compard_flag", buttonsHighlighted)
                                .commit();
                        // The period is applied again and the chart reloaded, so it redraws in the
                        // new compare state.
                        applyPeriod(period);
                        boolean hasFrag = false;
                        if (taChartFragment == null) {
                            taChartFragment = new TaChartFragment();
                        } else {
                            taChartFragment.reload();
                            hasFrag = true;
                        }
                        showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    } else if (!buttonsHighlighted) {
                        // Dialog path, taken when trend layout or login is required and compare is
                        // off. It needs a live activity and an existing taChartFragment for its
                        // resources.
                        activityContext = getActivity();
                        // Items come from R.array.trade_compare, with the current valueMode
                        // preselected.
                        new AlertDialogHelper(activityContext).showSingleChoiceDialog(
                                taChartFragment.getResources().getStringArray(R.array.trade_compare),
                                MainValueView.valueMode,
                                taChartFragment.getResources().getString(R.string.select_type),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Looked up when an item is picked, so it finds the main
                                        // chart as it is at that moment.
                                        MainContentChart chart = (MainContentChart) taChartFragment.findChildView(R.id.mainChart);
                                        // The flag is read again here. A flip between opening the
                                        // dialog and picking an item sends the pick down the off
                                        // path.
                                        if (!buttonsHighlighted) {
                                            buttonsHighlighted = true;
                                            if (Quadetec.isTrendLayout()) {
                                                // In trend layout, full alpha on backButton marks
                                                // compare as on, and 150 marks it as off.
                                                backButton.setAlpha(255);
                                            }
                                            // valueMode still holds the previous type at this
                                            // point. It is replaced with the picked one further
                                            // down, so this hide decision uses the old mode and
                                            // the later block uses the new one.
                                            if (MainValueView.valueMode == 1) {
                                                mainImageButton.setVisibility(View.GONE);
                                                chartExtraButton.setVisibility(View.GONE);
                                                if (taChartFragment.chartExtraButton != null) {
                                                    taChartFragment.chartExtraButton.setVisibility(View.GONE);
                                                }
                                                if (taChartFragment.mainImageButton != null) {
                                                    taChartFragment.mainImageButton.setVisibility(View.GONE);
                                                }
                                                // The compare message on the main chart also follows
                                                // the old type: shown for type 1 and hidden
                                                // otherwise.
                                                chart.setCmpMsgVisibility(true);
                                            } else {
                                                chart.setCmpMsgVisibility(false);
                                            }
                                        } else {
                                            if (Quadetec.isTrendLayout()) {
                                                backButton.setAlpha(150);
                                            }
                                            if (Quadetec.isTrendLayout()) {
                                                if (!Quadetec.isFreeVersion()) {
                                                    mainImageButton.setVisibility(View.VISIBLE);
                                                    if (taChartFragment.mainImageButton != null) {
                                                        taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } else if (Quadetec.isMainImageLayout()) {
                                                if (!Quadetec.isFreeVersion()) {
                                                    mainImageButton.setVisibility(View.VISIBLE);
                                                    if (taChartFragment.mainImageButton != null) {
                                                        taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } else if (!Quadetec.isFreeVersion()) {
                                                chartExtraButton.setVisibility(View.VISIBLE);
                                                if (taChartFragment.chartExtraButton != null) {
                                                    taChartFragment.chartExtraButton.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            buttonsHighlighted = false;
                                        }
                                        stopTrendlineIfActive();
                                        // Called after the flip, so it receives the negated new
                                        // value: turning compare on disables the main button.
                                        setMainButtonEnabled(!buttonsHighlighted);
                                        backButton.setSelected(buttonsHighlighted);
                                        compareInfoButton.setVisibility(buttonsHighlighted
                                                ? View.VISIBLE : View.GONE);
                                        refreshTitleText();
                                        // Only trend layout toggles compareLayout. Other layouts
                                        // leave it alone.
                                        if (Quadetec.isTrendLayout()) {
                                            compareLayout.setVisibility(buttonsHighlighted
                                                    ? View.VISIBLE : View.GONE);
                                        }
                                        prefs = hostActivity.getSharedPreferences("tabfragment",
                                                Context.MODE_PRIVATE);
                                        prefs.edit()
                                                .putBoolean("tred_compard_flag", buttonsHighlighted)
                                                .commit();
                                        applyPeriod(period);
                                        boolean hasFrag;
                                        if (taChartFragment == null) {
                                            taChartFragment = new TaChartFragment();
                                            hasFrag = false;
                                        } else {
                                            taChartFragment.reload();
                                            hasFrag = true;
                                        }
                                        showFragment(taChartFragment, "TaChartFragment", hasFrag);
                                        // The picked list index becomes the compare type and is
                                        // saved under "trade_compare_position". The chart is then
                                        // reloaded a second time so it runs with the new mode. The
                                        // first reload happened before the mode changed.
                                        MainValueView.valueMode = which;
                                        // The chart's own preferences hold the compare type, and
                                        // the "tabfragment" file holds only the on/off flag.
                                        SharedPreferences.Editor editor = taChartFragment.getChartPreferences()
                                                .edit();
                                        editor.putInt("trade_compare_position",
                                                MainValueView.valueMode);
                                        editor.commit();
                                        taChartFragment.reload();
                                        // resetCompare runs on the chart found before the reload.
                                        chart.resetCompare();
                                        // Type 1 hides the main image or extra button on both this
                                        // fragment and the chart fragment. It also resets all
                                        // three sub charts and clears the main chart's sub charts
                                        // before redraw.
                                        if (MainValueView.valueMode == 1) {
                                            if (Quadetec.isTrendLayout()) {
                                                mainImageButton.setVisibility(View.GONE);
                                                if (taChartFragment.mainImageButton != null) {
                                                    taChartFragment.mainImageButton.setVisibility(View.GONE);
                                                }
                                            } else if (Quadetec.isMainImageLayout()) {
                                                mainImageButton.setVisibility(View.GONE);
                                                if (taChartFragment.mainImageButton != null) {
                                                    taChartFragment.mainImageButton.setVisibility(View.GONE);
                                                }
                                            } else {
                                                chartExtraButton.setVisibility(View.GONE);
                                                if (taChartFragment.chartExtraButton != null) {
                                                    taChartFragment.chartExtraButton.setVisibility(View.GONE);
                                                }
                                            }
                                            taChartFragment.middleSubChart.resetChart();
                                            taChartFragment.lowerSubChart.resetChart();
                                            taChartFragment.upperSubChart.resetChart();
                                            chart.clearSubCharts();
                                            chart.setNeedsRedraw(true);
                                        } else if (Quadetec.isTrendLayout()) {
                                            mainImageButton.setVisibility(View.VISIBLE);
                                            if (taChartFragment.mainImageButton != null) {
                                                taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                            }
                                        } else if (Quadetec.isMainImageLayout()) {
                                            mainImageButton.setVisibility(View.VISIBLE);
                                            if (taChartFragment.mainImageButton != null) {
                                                taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            chartExtraButton.setVisibility(View.VISIBLE);
                                            if (taChartFragment.chartExtraButton != null) {
                                                taChartFragment.chartExtraButton.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // Redraw runs after every visibility change, and the
                                        // dialog closes last.
                                        taChartFragment.redraw();
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // Reached only with compare already on in trend layout or login-required
                        // mode, so this click turns compare off without a dialog.
                        if (!buttonsHighlighted) {
                            buttonsHighlighted = true;
                            if (Quadetec.isTrendLayout()) {
                                backButton.setAlpha(255);
                            }
                            if (MainValueView.valueMode == 1) {
                                mainImageButton.setVisibility(View.GONE);
                                chartExtraButton.setVisibility(View.GONE);
                                if (taChartFragment.chartExtraButton != null) {
                                    taChartFragment.chartExtraButton.setVisibility(View.GONE);
                                }
                                if (taChartFragment.mainImageButton != null) {
                                    taChartFragment.mainImageButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Off path: trend layout dims backButton to alpha 150 before the
                            // buttons are restored.
                            if (Quadetec.isTrendLayout()) {
                                backButton.setAlpha(150);
                            }
                            if (Quadetec.isTrendLayout()) {
                                if (!Quadetec.isFreeVersion()) {
                                    mainImageButton.setVisibility(View.VISIBLE);
                                    if (taChartFragment.mainImageButton != null) {
                                        taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (Quadetec.isMainImageLayout()) {
                                if (!Quadetec.isFreeVersion()) {
                                    mainImageButton.setVisibility(View.VISIBLE);
                                    if (taChartFragment.mainImageButton != null) {
                                        taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (!Quadetec.isFreeVersion()) {
                                chartExtraButton.setVisibility(View.VISIBLE);
                                if (taChartFragment.chartExtraButton != null) {
                                    taChartFragment.chartExtraButton.setVisibility(View.VISIBLE);
                                }
                            }
                            buttonsHighlighted = false;
                        }
                        stopTrendlineIfActive();
                        // Example: after this path the flag is false, so the main button is
                        // enabled, backButton deselected and compareInfoButton hidden.
                        setMainButtonEnabled(!buttonsHighlighted);
                        backButton.setSelected(buttonsHighlighted);
                        compareInfoButton.setVisibility(buttonsHighlighted
                                ? View.VISIBLE : View.GONE);
                        refreshTitleText();
                        if (Quadetec.isTrendLayout()) {
                            compareLayout.setVisibility(buttonsHighlighted
                                    ? View.VISIBLE : View.GONE);
                        }
                        // Uses getActivity() instead of hostActivity to open the same preference
                        // file.
                        prefs = getActivity()
                                .getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
                        prefs.edit()
                                .putBoolean("tred_compard_flag", buttonsHighlighted)
                                .commit();
                        // Same final reload sequence as the other two compare paths.
                        applyPeriod(period);
                        boolean hasFrag = false;
                        if (taChartFragment == null) {
                            taChartFragment = new TaChartFragment();
                        } else {
                            taChartFragment.reload();
                            hasFrag = true;
                        }
                        showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    }
                } else if (targetId == R.id.tv_mutledchartmsg
                        || targetId == R.id.trend_tv_mutledchartmsg) {
                    // Opens the commodity selector with mode 2.
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 2);
                    // Starts the selector from the activity. This listener does not wait for a
                    // result.
                    getActivity().startActivity(new Intent(getActivity(), Commodityselector_q98.class)
                            .putExtras(bundle));
                } else if (targetId == R.id.ib_paint
                        || targetId == R.id.trend_ib_paint) {
                    // Draw button state machine. From auto support it switches to drawing. From
                    // drawing it switches off. From neither it clears painted lines and starts
                    // drawing. On a paid build, auto lines are cleared before drawing starts.
                    if (trendlinechart.autoSupport) {
                        if (!Quadetec.isFreeVersion()) {
                            taChartFragment.clearAutoLines();
                            taChartFragment.mainChart.setPowerIconVisible(true);
                            taChartFragment.updateChartLayout();
                        }
                        // startDrawing runs after any auto lines are cleared. The flags then
                        // switch from auto support to drawing.
                        taChartFragment.startDrawing();
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = true;
                    } else {
                        // Touch points are discarded whenever the button is pressed outside auto
                        // support, whether drawing stops or starts.
                        taChartFragment.mainChart.touchPoints.clear();
                        if (trendlinechart.altDrawMode) {
                            // Leaving drawing also resets completed, and the power icon is then
                            // decided from the remaining lines.
                            trendlinechart.altDrawMode = false;
                            trendlinechart.completed = false;
                            Iterator<trendlinechart.TrendLine> iter = taChartFragment.trendChart.lines
                                    .iterator();
                            // The power icon stays visible if any line is not a TrendPower_Line.
                            // An empty list, or one holding only power lines, hides it.
                            boolean drawPowerIcon = false;
                            while (iter.hasNext()) {
                                trendlinechart.TrendLine line = iter.next();
                                // Logs each examined line type at error level under the tag
                                // "dev_user".
                                Log.e("dev_user", "line" + line.getLineType());
                                if (!line.getLineType()
                                        .equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                                    drawPowerIcon = true;
                                    break;
                                }
                            }
                            if (drawPowerIcon) {
                                taChartFragment.mainChart.setPowerIconVisible(true);
                            } else {
                                taChartFragment.mainChart.setPowerIconVisible(false);
                            }
                            // After the icon changes, the layout, the trend chart and the main
                            // chart are refreshed in that order.
                            taChartFragment.updateChartLayout();
                            taChartFragment.trendChart.refresh();
                            taChartFragment.mainChart.invalidate();
                        } else {
                            if (!Quadetec.isFreeVersion()) {
                                taChartFragment.clearAutoLines();
                                taChartFragment.mainChart.setPowerIconVisible(true);
                                taChartFragment.updateChartLayout();
                            }
                            // Static clear of painted lines. It runs after any auto line clear and
                            // before drawing starts.
                            TaChartFragment.clearPaintLines();
                            taChartFragment.startDrawing();
                            trendlinechart.altDrawMode = true;
                        }
                    }
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);
                    // The chart's draw mode and both toolbar selections are synced from the shared
                    // flags after every path.
                    taChartFragment.setDrawMode(trendlinechart.altDrawMode);
                    // The trend buttons are updated last, after the draw mode is set.
                    taChartFragment.updateTrendButtons();
                } else if (targetId == R.id.ib_easer
                        || targetId == R.id.trend_ib_easer) {
                    // Eraser cycle. From drawing it ends drawing and turns auto support on.
                    // Otherwise it toggles auto support. Auto lines are shown only on paid builds.
                    if (trendlinechart.altDrawMode) {
                        // Example: with drawing on, one tap sets autoSupport true and drawing off,
                        // and resets completed.
                        trendlinechart.autoSupport = true;
                        trendlinechart.completed = false;
                        trendlinechart.altDrawMode = false;
                        Iterator<trendlinechart.TrendLine> iter = taChartFragment.trendChart.lines
                                .iterator();
                        // The icon rule matches the draw button: any line that is not a
                        // TrendPower_Line keeps the power icon visible.
                        boolean drawPowerIcon = false;
                        while (iter.hasNext()) {
                            trendlinechart.TrendLine line = iter.next();
                            Log.e("dev_user", "line" + line.getLineType());
                            if (!line.getLineType()
                                    .equals(trendlinechart.TrendLineType.TrendPower_Line)) {
                                drawPowerIcon = true;
                                break;
                            }
                        }
                        if (drawPowerIcon) {
                            taChartFragment.mainChart.setPowerIconVisible(true);
                        } else {
                            taChartFragment.mainChart.setPowerIconVisible(false);
                        }
                        taChartFragment.updateChartLayout();
                        taChartFragment.trendChart.refresh();
                        // Auto support is shown after the chart refresh, and only on paid builds.
                        if (!Quadetec.isFreeVersion()) {
                            taChartFragment.showAutoSupport();
                        }
                    } else if (trendlinechart.autoSupport) {
                        // With auto support on and no drawing, this turns auto support off without
                        // clearing anything on the chart.
                        trendlinechart.autoSupport = false;
                    } else {
                        trendlinechart.autoSupport = true;
                        if (!Quadetec.isFreeVersion()) {
                            taChartFragment.showAutoSupport();
                        }
                    }
                    // Both toolbar selections are synced and the trend buttons updated after every
                    // eraser path.
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);
                    taChartFragment.updateTrendButtons();
                } else if (targetId == R.id.ib_deduse
                        || targetId == R.id.trend_ib_deduse) {
                    // Both zoom buttons share lastClickTime and lastClickTime2, so a click on one
                    // within 80 ms of a handled click on the other is also dropped.
                    if (taChartFragment != null) {
                        // Auto scale is switched off on every click, even one the 80 ms check then
                        // drops.
                        TrendLineView.autoScale = false;
                        lastClickTime = System.currentTimeMillis();
                        // Ignore clicks that follow each other within 80 ms.
                        if (lastClickTime - lastClickTime2 > 80L) {
                            // An accepted click also stops auto scroll and, while drawing, clears
                            // inRange before the bar count changes.
                            TaChartFragment.autoScroll = false;
                            if (trendlinechart.altDrawMode) {
                                trendlinechart.inRange = false;
                            }
                            // scrolling is true only for the duration of this call; code reading
                            // it sees true only while the bar count is applied.
                            TaChartFragment.scrolling = true;
                            // fitBarCount gets true for this button and false for the reduce
                            // button. Its result is passed on with false as the second argument.
                            taChartFragment.setActionPlanEnabled(fitBarCount(true,
                                    MainContentChart.getScrollViewWidth()), false);
                            TaChartFragment.scrolling = false;
                            // Taken after the bar count change, so the 80 ms window starts when
                            // the change has finished.
                            lastClickTime2 = System.currentTimeMillis();
                        }
                    }
                } else if (targetId == R.id.ib_reduce
                        || targetId == R.id.trend_ib_reduce) {
                    // Zoom out follows the same timing rules and calls fitBarCount with false.
                    if (taChartFragment != null) {
                        TrendLineView.autoScale = false;
                        lastClickTime = System.currentTimeMillis();
                        // Ignore clicks that follow each other within 80 ms.
                        if (lastClickTime - lastClickTime2 > 80L) {
                            TaChartFragment.autoScroll = false;
                            if (trendlinechart.altDrawMode) {
                                trendlinechart.inRange = false;
                            }
                            TaChartFragment.scrolling = true;
                            taChartFragment.setActionPlanEnabled(fitBarCount(false,
                                    MainContentChart.getScrollViewWidth()), false);
                            TaChartFragment.scrolling = false;
                            lastClickTime2 = System.currentTimeMillis();
                        }
                    }
                } else if (targetId == R.id.trend_forecast) {
                    // The forecast and Adam buttons do nothing until the chart exists. Each
                    // refreshes the chart buttons afterwards.
                    if (taChartFragment != null) {
                        taChartFragment.showForecast();
                        refreshChartButtons();
                    }
                } else if (targetId == R.id.trend_adam) {
                    if (taChartFragment != null) {
                        taChartFragment.showAdam();
                        refreshChartButtons();
                    }
                } else if (targetId == R.id.communuty_up_button
                        || targetId == R.id.trend_communuty_up_button) {
                    // While either flag is set, the up button does nothing and also skips the tail
                    // steps. The down button and the _ref variants do not check these flags.
                    if (blockFlagB || blockFlagA)
                        return;
                    // false moves up and true moves down. onResume() is called directly so this
                    // fragment refreshes for the new entry before the chart reloads.
                    CommodityUpDownView.switchCommodity(false);
                    // Power icon visibility is read from MainContentChart.showPowerIcon after the
                    // entry switch.
                    taChartFragment.mainChart.setPowerIconVisible(MainContentChart.showPowerIcon);
                    onResume();
                    // reload runs before refreshTabData. Both need taChartFragment to exist.
                    taChartFragment.reload();
                    taChartFragment.refreshTabData();
                } else if (targetId == R.id.communuty_down_button
                        || targetId == R.id.trend_communuty_down_button) {
                    CommodityUpDownView.switchCommodity(true);
                    taChartFragment.mainChart.setPowerIconVisible(MainContentChart.showPowerIcon);
                    onResume();
                    // As with the up button, taChartFragment must exist before this button is
                    // pressed.
                    taChartFragment.reload();
                    taChartFragment.refreshTabData();
                } else if (targetId == R.id.communuty_up_button_ref
                        || targetId == R.id.trend_communuty_up_button_ref) {
                    // Realtime variant: the chart is forced to refresh, and resubscribed when cdp
                    // is selected, instead of reloading the technical chart.
                    CommodityUpDownView.switchCommodity(false);
                    onResume();
                    // Without a realtime chart, only the entry switch and onResume() happen.
                    if (chartFragment != null) {
                        if (cdpButton.isSelected()) {
                            ((RealtimeChartFragment) chartFragment).unsubscribeSymbol(PortfolioManager.getDefaultItem());
                            ((RealtimeChartFragment) chartFragment).subscribeSymbol(PortfolioManager.getDefaultItem());
                        }
                        ((RealtimeChartFragment) chartFragment).setForceRefresh(true);
                        ((RealtimeChartFragment) chartFragment).onResume();
                    }
                } else if (targetId == R.id.communuty_down_button_ref
                        || targetId == R.id.trend_communuty_down_button_ref) {
                    CommodityUpDownView.switchCommodity(true);
                    onResume();
                    if (chartFragment != null) {
                        if (cdpButton.isSelected()) {
                            ((RealtimeChartFragment) chartFragment).unsubscribeSymbol(PortfolioManager.getDefaultItem());
                            ((RealtimeChartFragment) chartFragment).subscribeSymbol(PortfolioManager.getDefaultItem());
                        }
                        ((RealtimeChartFragment) chartFragment).setForceRefresh(true);
                        ((RealtimeChartFragment) chartFragment).onResume();
                    }
                } else if (targetId == R.id.warrant_sum) {
                    // 權證摘要
                    setDetailTabSelected(0);
                    // The warrant summary sets mainTab 3 and subTab 0 but leaves barginSubIndex
                    // unchanged.
                    fromBasicPage = false;
                    mainTab = 3;
                    subTab = 0;
                    onWarrantCheck();
                } else if (targetId == R.id.warrant_iv_Analysis) {
                    // 隱波率分析
                    mainTab = 3;
                    // Indexes 3 and 6 and highlight 1 are set, and then onDestroyStub() runs.
                    subTab = 6;
                    setDetailTabSelected(1);
                    onDestroyStub();
                } else if (targetId == R.id.warrant_main) {
                    // 主力成本
                    setDetailTabSelected(2);
                    // Warrant broker cost uses the same indexes as the chip broker page:
                    // currentIndex 1, and currentIndexType, mainTab and subTab 3.
                    currentIndex = 1;
                    currentIndexType = 3;
                    mainTab = 3;
                    subTab = 3;
                    boolean hasFrag = false;
                    // Shares brokerFragment with the chip tab's broker page. Unlike there, no
                    // refresh is requested before showing it.
                    if (brokerFragment == null)
                        brokerFragment = new FundamentalFragment();
                    else
                        hasFrag = true;
                    showFragment(brokerFragment, "barginFragment", hasFrag);
                } else if (targetId == R.id.trend_showtrendline) {
                    // Turning trend lines on selects channel type 1, enables auto scaling and ends
                    // drawing mode. Turning them off clears the channels.
                    if (trendLineImage.isSelected()) {
                        // Turning off deselects both the toolbar image and the chart's own button,
                        // then clears the channels and redraws.
                        trendLineImage.setSelected(false);
                        taChartFragment.trendLineButton.setSelected(false);
                        taChartFragment.showTrendLine = false;
                        taChartFragment.trendChart.clearChannels();
                        taChartFragment.trendChart.refresh();
                        taChartFragment.mainChart.invalidate();
                    } else {
                        // Turning on sets the channel type from index 1 before showTrendLine is
                        // raised.
                        trendLineImage.setSelected(true);
                        taChartFragment.trendLineButton.setSelected(true);
                        TaChartFragment.channelType = trendlinechart.ChannelType.fromIndex(1);
                        taChartFragment.showTrendLine = true;
                        TrendLineView.autoScale = true;
                        // Drawing ends and its button is deselected. autoSupport is left as it
                        // was.
                        chartPrevButton.setSelected(false);
                        trendlinechart.altDrawMode = false;
                        taChartFragment.mainChart.invalidate();
                    }
                } else if (targetId == R.id.trend_day_night_switch) {
                    int colorResId;
                    // true pairs with the moon icon and white_target backgrounds; false pairs with
                    // the sun icon and blacktaget. Each tap swaps to the other pair.
                    if (dayNightFlag) {
                        dayNightImage.setImageResource(R.drawable.day_night_sun);
                        dayNightFlag = false;
                        colorResId = R.drawable.blacktaget;
                    } else {
                        dayNightImage.setImageResource(R.drawable.day_night_moon);
                        dayNightFlag = true;
                        colorResId = R.drawable.white_target;
                    }

                    // All four target views get the same background. The rest of the block rebinds
                    // and recolours each chart part so the whole chart follows the switch.
                    taChartFragment.findChildView(R.id.subBlackTarget0)
                            .setBackgroundResource(colorResId);
                    taChartFragment.findChildView(R.id.subBlackTarget1)
                            .setBackgroundResource(colorResId);
                    taChartFragment.findChildView(R.id.subBlackTarget2)
                            .setBackgroundResource(colorResId);
                    taChartFragment.findChildView(
                            R.id.mainBlackTarget)
                            .setBackgroundResource(colorResId);

                    // Each frame is rebound to the chart fragment before it is invalidated.
                    taChartFragment.chartFrame.bindChart(taChartFragment);
                    taChartFragment.chartFrame.invalidate();
                    taChartFragment.valueFrame.bindChart(taChartFragment);
                    taChartFragment.valueFrame.invalidate();
                    taChartFragment.trendChart.applyColors();
                    taChartFragment.applyTheme();
                    taChartFragment.mainChart.invalidate();
                    taChartFragment.mainChart.setNeedsRedraw(true);
                    // overlayView may be null, so it is refreshed only when present.
                    if (taChartFragment.overlayView != null) {
                        taChartFragment.overlayView.refresh();
                    }
                    taChartFragment.updateChartLayout();
                    // The price scale is invalidated and then has its colours reset.
                    taChartFragment.priceScaleView.invalidate();
                    taChartFragment.priceScaleView.resetColors();
                    // Each sub chart's value view is invalidated first, and all three have their
                    // colours updated after.
                    taChartFragment.upperSubChart.getSubValueView().invalidate();
                    taChartFragment.middleSubChart.getSubValueView()
                            .invalidate();
                    taChartFragment.lowerSubChart.getSubValueView()
                            .invalidate();
                    taChartFragment.upperSubChart.getSubValueView().updateColors();
                    taChartFragment.middleSubChart.getSubValueView().updateColors();
                    taChartFragment.lowerSubChart.getSubValueView().updateColors();
                    taChartFragment.indicatorView.applyColors();
                    taChartFragment.indicatorView.invalidate();
                    // Indicators are refreshed last, after every part of the chart has been
                    // recoloured.
                    taChartFragment.refreshIndicators();
                } else if (targetId == R.id.trend_savetrendline) {

                    // The saved state is stored per default item. Off runs disableSaving before
                    // clearSaved, and on runs enableSaving before saveLines. Keep each pair in
                    // this order.
                    if (saveTrendlineImage.isSelected()) {

                        // The saved flag for the default item changes first, then the icon, and
                        // then the trend chart.
                        setTrendlineSaved(PortfolioManager.getDefaultItem(), false);
                        saveTrendlineImage.setImageResource(R.drawable.save_pink);
                        taChartFragment.trendChart.disableSaving();
                        taChartFragment.trendChart.clearSaved();
                        taChartFragment.mainChart.invalidate();
                        saveTrendlineImage.setSelected(false);
                        // The toast text comes from the application context's resources, and the
                        // toast is shown on the current activity.
                        ToastHelper.showToast(getActivity(),
                                Quadetec.getAppContext().getString(R.string.cancel_save_trendline));
                    } else {

                        // Saving on: the white icon marks the state, and the current lines are
                        // saved after saving is enabled.
                        setTrendlineSaved(PortfolioManager.getDefaultItem(), true);
                        saveTrendlineImage.setImageResource(R.drawable.save_white);
                        taChartFragment.trendChart.enableSaving();
                        taChartFragment.trendChart.saveLines();
                        taChartFragment.mainChart.invalidate();
                        saveTrendlineImage.setSelected(true);
                        ToastHelper.showToast(getActivity(),
                                Quadetec.getAppContext().getString(R.string.save_trendline));
                    }
                }
                // Runs after every handled click. On a paid build, backButton is re-enabled
                // whenever the saved period, future or stock by futureMode, is not intraday. An
                // intraday period leaves backButton as the branch set it.
                if (!Period.valueOf(futureMode
                        ? PreferenceStore.getInstance(hostActivity).getFuturePeriod()
                        : PreferenceStore.getInstance(hostActivity).getStockPeriod()).isIntraday() && !Quadetec.isFreeVersion())
                    backButton.setEnabled(true);

                // Reached after every branch except the login and blocked-switch returns, so each
                // of those two exits also skips this reload.
                loadCurrentStock();
            }
        }
    };
}
