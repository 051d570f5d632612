/*
 * Drives the watchlist screen. It inflates one of two layouts and fills a frozen symbol-name
 * column and a horizontally scrolling value table from the selected portfolio. Both views stay in
 * the same order because one shared symbol list feeds two cross-linked adapters. sortSymbols sets
 * the row order: it splits index rows from stock rows, sorts each group by the chosen header
 * (realtime columns 1 to 6, or judge columns keyed as (page + 1) * 100 + column) and joins them
 * again. Quote callbacks and snapshot setters re-sort only when no interaction mode is on. resume
 * and pause attach and detach listeners, while the toolbar, drawer and dialogs switch portfolio or
 * judge page, rename, remove and export CSV.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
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
import com.quadetec.android.quadetec.data.rt.room.RealtimeDataViewModel;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.commodityselector.ManagePortfolio_add_q98k;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListScrollSync;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance backs one screen, but the sort, visibility and id-list fields are static, so their
 * values outlive the instance.
 */
public class WatchlistView {

    /**
     * Static, so the direction survives new instances. In every comparator here, true puts larger
     * values first, because compare returns +1 when the first value is smaller. updateHeaderArrows
     * shows the down arrow for true.
     */
    private static boolean sortAscending = true;
    /**
     * resume turns this on, and marqueeResetTask turns it off twenty seconds later. It is static
     * so that other classes can read it.
     */
    public static boolean marqueeEnabled = true;
    ImageView judgeButton;
    ImageButton removeAllButton;
    ListViewScroll itemScroll;
    ListViewHeadScroll headScroll;
    ListView mainList;
    ListView stockNameList;
    Activity activity;
    Context context;
    Watchlist_ActionPlan actionPlan;
    WatchlistAdapter mainAdapter;
    WatchlistAdapter stockNameAdapter;
    FontFitTextView headSymbol;
    FakeSpinnerButton portfolioSpinner;
    ImageView addButton;
    ImageView removeButton;
    ImageView searchButton;
    FontFitTextView sortHeader;
    View rootView;
    /**
     * resume reads this flag. True makes resume call reload; false makes it only re-request data
     * and redraw. The constructor sets it true while it builds the screen and false when it is
     * done, and resume clears it again at its end.
     */
    public static boolean firstLoad = true;

    /**
     * resume sets this and pause clears it. The delayed task in pause reads it a minute later to
     * tell whether the screen came back in the meantime.
     */
    public static boolean visible = false;
    /**
     * Current sort key. 0 keeps portfolio order, 1 to 6 pick a realtime column, and values of 100
     * and up encode a judge column as (judgePage + 1) * 100 + column. It is static, so the order
     * persists across instances.
     */
    private static int sortMode = 0;
    /**
     * The sort key that was in force before the latest header tap. updateHeaderArrows uses it to
     * put the old column's arrow back to the plain white down arrow.
     */
    private static int lastSortMode = 0;

    /**
     * The single list object that sortSymbols locks on and passes to both adapters.
     * loadSymbolsForPortfolio clears and refills it in place rather than replacing it, so the lock
     * object stays the same across reloads.
     */
    private List<String> symbols;
    /**
     * Bound to the looper of the thread that builds the view. It only schedules marqueeResetTask.
     */
    private Handler handler = new Handler();
    /**
     * Static lists filled from the notify store with long and short commodity ids. In remove mode
     * without selection, a tap on a stock name removes a symbol at once only when it is in neither
     * list or is also held by another portfolio.
     */
    static public List<String> notifySymbols = new ArrayList<String>();
    static public List<String> alertSymbols = new ArrayList<String>();
    WatchListNotifyStore notifyStore;

    FontFitTextView dealText;
    FontFitTextView raiseText;
    FontFitTextView upRatioText;
    FontFitTextView totalVolText;
    FontFitTextView yesterdayVolText;
    FontFitTextView trackRatioText;
    FontFitTextView arrowDeal;
    FontFitTextView arrowUpRatio;
    FontFitTextView arrowYesterdayVol;
    FontFitTextView arrowTotalVol;
    FontFitTextView arrowRaise;

    /**
     * The three interaction modes. The toolbar toggles removeMode and judgeMode, and they exclude
     * each other. While either is on, row taps act on the row instead of opening detail, and
     * refreshes are skipped. selectMode is only read here; it decides whether remove taps collect
     * pending removals or remove at once.
     */
    boolean removeMode = false;
    boolean judgeMode = false;
    boolean selectMode = false;

    /**
     * Sentinel for judgePage that means the realtime quote page. It is also the multiplier that
     * packs a judge page into a sort key. Judge pages themselves run from 0 to 10.
     */
    private static final int PAGE_REALTIME = 100;
    /**
     * loadJudgePage restores this from shared preferences before initViews runs, and saveJudgePage
     * stores it whenever the drawer picks another page.
     */
    private int judgePage = PAGE_REALTIME;
    /**
     * The number of titles on the active judge page. updateJudgeHead sets it and
     * getJudgeColumnCount returns it.
     */
    private int judgeColumnCount = 0;
    /**
     * The number of judge header cells in the layout. A page with more titles than this shows only
     * the first sixteen.
     */
    private static final int JUDGE_MAX_COL = 16;

    private Button pageNameButton;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ViewGroup judgeHeadGroup;
    private ViewGroup realtimeHeadGroup;
    /**
     * Column-title array resources indexed by judge page 0 to 10, filled in initViews.
     * getJudgeColumnTitles reads slot judgePage.
     */
    private final int[] judgeColumnResIds = new int[11];
    /**
     * Parallel arrays of the sixteen judge header cells, their titles and their sort arrows, all
     * indexed by column. The remainder of a judge sort key modulo 100 picks the entry.
     */
    private final ViewGroup[] judgeHeadCells = new ViewGroup[JUDGE_MAX_COL];
    private final TextView[] judgeHeadTexts = new TextView[JUDGE_MAX_COL];
    private final TextView[] judgeHeadArrows = new TextView[JUDGE_MAX_COL];

    /**
     * Picker labels. Slot 0 is the all-items entry and slot n is portfolio n - 1.
     * refreshPortfolioNames rebuilds the array.
     */
    String[] portfolioNames;
    Dialog dialog;
    /**
     * The message of the remove-all dialog, taken from defaultPortfolioNames at the current picker
     * position.
     */
    private String removePortfolioName;
    /**
     * Text placed before and after each portfolio name when refreshPortfolioNames rewrites
     * defaultPortfolioNames. The constructor cuts both from the second default name.
     */
    private String namePrefix;
    private String nameSuffix;
    /**
     * Loaded from resources and indexed by picker position. refreshPortfolioNames overwrites slots
     * 1 onward, so the array must hold at least one more entry than there are portfolios.
     */
    private String defaultPortfolioNames[];
    WatchlistView self = this;
    /**
     * Builds the whole screen, and the order of steps matters. The layout and the name pieces come
     * first. loadJudgePage must run before initViews so the header and drawer match the saved
     * page. refreshPortfolioNames loads the symbol list before refreshSortedSymbols locks on it.
     */
    public WatchlistView(Context context, Watchlist_ActionPlan actionPlan) {

        this.actionPlan = actionPlan;
        firstLoad = true;
        // The context is cast to Activity and then used for runOnUiThread, dialogs and starting
        // activities, so it must be an Activity.
        this.activity = (Activity) context;
        this.context = context;
        // If there is no inflater, the constructor stops here and every view field stays null.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null)
        	return;
        // Judge builds inflate a different layout. initViews looks up the judge-only views only in
        // that case.
        rootView = inflater.inflate(Quadetec.isJudgeVersion() ?
        		AppResources.LayoutRes.judgelist_view : AppResources.LayoutRes.quoted_watchlist_view, null);
        defaultPortfolioNames = activity.getResources().getStringArray(AppResources.ArrayRes.default_portfolio_names_dialog);

        // Splits the second default name into a prefix and a suffix. For early-learner builds that
        // allow long names, the suffix is empty and the prefix drops the last eight characters.
        // Otherwise the prefix is the first five characters and the suffix starts at index 8. For
        // "ABCDEFGHIJ", the first branch gives "AB" with no suffix, and the second gives "ABCDE"
        // and "IJ".
        if (Quadetec.isEarlyLearner() && Quadetec.allowsLongNames()) {
            namePrefix = defaultPortfolioNames[1].substring(0, defaultPortfolioNames[1].length() - 8);
            nameSuffix = "";
        } else {
            nameSuffix = defaultPortfolioNames[1].substring(8);
            namePrefix = defaultPortfolioNames[1].substring(0, 5);
        }

        // Must run before initViews, which sets the drawer check and the header from judgePage.
        loadJudgePage();
        initViews();
        updateHeaderSelection();

        // From here on, realtime quote updates reach realtimeListener. pause detaches it and
        // resume attaches it again.
        RealtimeQuoteCache.setUpdateListener(realtimeListener);
        // Loads the symbol list as a side effect, through getSymbols(true), so that symbols is not
        // null when sortSymbols synchronizes on it.
        refreshPortfolioNames();
        refreshSortedSymbols();
        firstLoad = false;

        // Reads both id lists from the notify database and closes it right away. notifyStore is
        // kept so that resume can skip creating it again.
        if (notifyStore == null) {
            notifyStore = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
            notifySymbols = notifyStore.getLongCommodityIds();
            alertSymbols = notifyStore.getShortCommodityIds();
            notifyStore.closeDatabase();
        } else {
            notifySymbols = notifyStore.getLongCommodityIds();
            alertSymbols = notifyStore.getShortCommodityIds();
            notifyStore.closeDatabase();
        }

    }

    /**
     * Maps the current portfolio index to a picker position. The sentinel 99 means all items and
     * maps to 0. Any other index n maps to n + 1, so index 2 gives position 3.
     */
    private int getPortfolioPosition() {
        final int portfolioPosition = WatchlistView2.getCurrentPorfolioIndex();
        return portfolioPosition == 99 ? 0 : portfolioPosition + 1;
    }

    /**
     * Called when the screen becomes visible. It re-enters immersive mode, opens the marquee
     * window, refills any null id list and reattaches the quote listener. It then does a full
     * reload, or, when already loaded, re-requests quotes and judge data and redraws both lists.
     */
    public void resume() {
        applyImmersiveMode();
        marqueeEnabled = true;
        WatchlistView.visible = true;

        // Removing the pending task first stops repeated resumes from stacking timeouts, so the
        // marquee turns off 20 seconds after the latest resume.
        handler.removeCallbacks(marqueeResetTask);
        handler.postDelayed(marqueeResetTask, 20000);

        // Each list is refilled only when it is null. The store is opened if needed and closed
        // after the read.
        if (notifySymbols == null) {
            if (notifyStore == null) {
                notifyStore = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
            }
            notifySymbols = notifyStore.getLongCommodityIds();
            notifyStore.closeDatabase();
        }
        if (alertSymbols == null) {
            if (notifyStore == null) {
                notifyStore = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
            }
            alertSymbols = notifyStore.getShortCommodityIds();
            notifyStore.closeDatabase();
        }

        RealtimeQuoteCache.setUpdateListener(realtimeListener);

        // firstLoad is normally false here because the constructor clears it, so reload runs only
        // when it has been set to true again since.
        if (firstLoad) {
            reload();
        } else {

            // Quote and judge requests need a login. Without one, the same two calls are deferred
            // to a login listener that runs them on the UI thread once the login succeeds. pause
            // clears that listener.
            if (Client.isLoggedIn()) {
                Sector.showPageFrom(0, mainAdapter.items.size(), mainAdapter.items);
                requestJudgeData(mainAdapter.items);
            } else {
                Quadetec.setSecondLoginListener(new Quadetec.LoginListener() {
                    @Override
                    public void onRunloginSuccess() {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Sector.showPageFrom(0, mainAdapter.items.size(), mainAdapter.items);
                                requestJudgeData(mainAdapter.items);
                            }

                        });
                    }
                });
            }

            // Redraws both lists with their current items even before new data arrives.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mainAdapter.notifyDataSetChanged();
                    stockNameAdapter.notifyDataSetChanged();

                }

            });
        }
        firstLoad = false;
    }

    /**
     * Marks the screen as hidden and detaches the quote and login listeners, so no refresh runs
     * while the screen is away.
     */
    public void pause() {
        WatchlistView.visible = false;
        RealtimeQuoteCache.setUpdateListener(null);
        Quadetec.setSecondLoginListener(null);

        // On builds that delay the unsubscribe, a task posted for one minute later calls
        // Sector.requestPage over the whole symbol list. It only does so when the screen has not
        // become visible again within that minute.
        if (Quadetec.delaysQuoteUnsubscribe()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!WatchlistView.visible) {
                        Sector.requestPage(0, getSymbols(false).size() + 1, getSymbols(false));
                    }
                }
            }, 60000);
        }
    }

    /**
     * Full refresh. It rebuilds the portfolio names and the symbol list, asks for quotes and judge
     * data (deferred until login if needed), and then re-sorts with the current key.
     */
    public void reload() {
        refreshPortfolioNames();

        // Same login split as in resume: run now when logged in, otherwise run from the login
        // listener on the UI thread.
        if (Client.isLoggedIn()) {
            Sector.showPageFrom(0, mainAdapter.items.size(), mainAdapter.items);
            requestJudgeData(mainAdapter.items);
        } else {
            Quadetec.setSecondLoginListener(new Quadetec.LoginListener() {
                @Override
                public void onRunloginSuccess() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Sector.showPageFrom(0, mainAdapter.items.size(), mainAdapter.items);
                            requestJudgeData(mainAdapter.items);
                        }

                    });
                }
            });
        }

        // Re-sorts after the names and list have been reloaded, so the new portfolio appears in
        // the current sort order.
        refreshSortedSymbols();

    }

    /**
     * Keeps the vertical scroll of the value list and the name column in step. Both lists use this
     * object as their scroll listener.
     */
    ListScrollSync scrollSync;

    /**
     * Looks up every view and wires the paired adapters and the scroll sync. On judge builds it
     * sets up the drawer and judge headers; otherwise it locks the drawer closed and the screen to
     * portrait. judgePage must already be loaded.
     */
    private void initViews() {
        itemScroll = (ListViewScroll) rootView.findViewById(AppResources.IdRes.linear_item_scroll);
        stockNameList = (ListView) rootView.findViewById(AppResources.IdRes.listview_stockName);
        headScroll = (ListViewHeadScroll) rootView.findViewById(AppResources.IdRes.Q98T_Watchlist_listViewHeadScroll);
        mainList = (ListView) rootView.findViewById(AppResources.IdRes.mlistview);
        // Two adapters over the same items; the one created with true drives the frozen name
        // column. Each is handed the other through setHeaderAdapter.
        mainAdapter = new WatchlistAdapter(activity, self);
        stockNameAdapter = new WatchlistAdapter(activity, self, true);
        mainAdapter.setHeaderAdapter(stockNameAdapter);
        stockNameAdapter.setHeaderAdapter(mainAdapter);
        stockNameList.setAdapter(stockNameAdapter);
        headScroll.setListView(mainList);
        headScroll.getListView().setAdapter(mainAdapter);
        headScroll.getListView().setOnScrollListener(mainAdapter);
        headScroll.setListViewScroll(itemScroll);
        itemScroll.setListViewHeadScroll(getHeadScroll());
        itemScroll.setOnScrollListener(new ListViewScroll.ScrollListener() {
            @Override
            public void onScrollStateChanged(ListViewScroll view, int scrollState) {
            }

            @Override
            public void onScrollEnd() {
            }
        });

        // The top list is the value table and the bottom list is the name column. The same object
        // listens to both.
        scrollSync = new ListScrollSync();
        scrollSync.setTopList(mainList);
        scrollSync.setBottomList(stockNameList);
        scrollSync.setTopAdapter(mainAdapter);
        scrollSync.setBottomAdapter(stockNameAdapter);

        mainList.setOnScrollListener(scrollSync);
        stockNameList.setOnScrollListener(scrollSync);

        mainAdapter.setHeadScroll(headScroll);

        setItemClickListeners();

        // Tapping the portfolio name opens the picker through toolbarClickListener.
        portfolioSpinner = (FakeSpinnerButton) rootView.findViewById(AppResources.IdRes.portflio_name);
        portfolioSpinner.setOnClickListener(toolbarClickListener);
        if (Quadetec.isEarlyLearner()) {
            portfolioSpinner.setTextColor(Color.BLACK);
        }

        drawerLayout = (DrawerLayout) rootView.findViewById(AppResources.IdRes.watchlist_drawer);
        headSymbol = (FontFitTextView) rootView.findViewById(AppResources.IdRes.Q98T_Watchlist_head_symbol);
        // Tapping the symbol header selects sort key 0, which restores portfolio order.
        headSymbol.setOnClickListener(new SortHeaderClickListener(0));

        // Judge build only. Collects the page resources and header views and sets up the page
        // drawer. Each judge header gets a sort key of 100 plus its column; the tap handler adds
        // the page part later.
        if (Quadetec.isJudgeVersion()) {

            judgeHeadGroup = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.page_head_judge);
            realtimeHeadGroup = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.page_head_realtime);

            // Slot i holds the column titles for judge page i, which is drawer position i + 1.
            int[] columnRids = judgeColumnResIds;
            columnRids[0] = AppResources.ArrayRes.judge_columns_1;
            columnRids[1] = AppResources.ArrayRes.judge_columns_2;
            columnRids[2] = AppResources.ArrayRes.judge_columns_3;
            columnRids[3] = AppResources.ArrayRes.judge_columns_4;
            columnRids[4] = AppResources.ArrayRes.judge_columns_5;
            columnRids[5] = AppResources.ArrayRes.judge_columns_6;
            columnRids[6] = AppResources.ArrayRes.judge_columns_7;
            columnRids[7] = AppResources.ArrayRes.judge_columns_8;
            columnRids[8] = AppResources.ArrayRes.judge_columns_9;
            columnRids[9] = AppResources.ArrayRes.judge_columns_10;
            columnRids[10] = AppResources.ArrayRes.judge_columns_11;

            pageNameButton = (Button) rootView.findViewById(
                    AppResources.IdRes.page_name_button);
            drawerList = (ListView) rootView.findViewById(
                    AppResources.IdRes.drawer_list_view);
            // The sixteen cells, titles and arrows are looked up by id into the arrays, so that
            // array index equals column number.
            judgeHeadCells[0] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_1);
            judgeHeadCells[1] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_2);
            judgeHeadCells[2] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_3);
            judgeHeadCells[3] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_4);
            judgeHeadCells[4] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_5);
            judgeHeadCells[5] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_6);
            judgeHeadCells[6] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_7);
            judgeHeadCells[7] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_8);
            judgeHeadCells[8] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_9);
            judgeHeadCells[9] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_10);
            judgeHeadCells[10] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_11);
            judgeHeadCells[11] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_12);
            judgeHeadCells[12] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_13);
            judgeHeadCells[13] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_14);
            judgeHeadCells[14] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_15);
            judgeHeadCells[15] = (ViewGroup) rootView.findViewById(
                    AppResources.IdRes.head_judge_16);

            judgeHeadTexts[0] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_1);
            judgeHeadTexts[1] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_2);
            judgeHeadTexts[2] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_3);
            judgeHeadTexts[3] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_4);
            judgeHeadTexts[4] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_5);
            judgeHeadTexts[5] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_6);
            judgeHeadTexts[6] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_7);
            judgeHeadTexts[7] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_8);
            judgeHeadTexts[8] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_9);
            judgeHeadTexts[9] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_10);
            judgeHeadTexts[10] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_11);
            judgeHeadTexts[11] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_12);
            judgeHeadTexts[12] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_13);
            judgeHeadTexts[13] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_14);
            judgeHeadTexts[14] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_15);
            judgeHeadTexts[15] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_item_16);

            judgeHeadArrows[0] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_1);
            judgeHeadArrows[1] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_2);
            judgeHeadArrows[2] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_3);
            judgeHeadArrows[3] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_4);
            judgeHeadArrows[4] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_5);
            judgeHeadArrows[5] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_6);
            judgeHeadArrows[6] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_7);
            judgeHeadArrows[7] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_8);
            judgeHeadArrows[8] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_9);
            judgeHeadArrows[9] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_10);
            judgeHeadArrows[10] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_11);
            judgeHeadArrows[11] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_12);
            judgeHeadArrows[12] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_13);
            judgeHeadArrows[13] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_14);
            judgeHeadArrows[14] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_15);
            judgeHeadArrows[15] = (TextView) rootView.findViewById(
                    AppResources.IdRes.head_judge_arrow_16);

            // The page button shows the current page name, starts selected and toggles the drawer.
            pageNameButton.setVisibility(View.VISIBLE);
            pageNameButton.setSelected(true);

            View titleBar = rootView.findViewById(
                    AppResources.IdRes.Q98T_Watchlist_layout);

            // Judge builds set the title bar height to the row height taken from resources.
            RelativeLayout.LayoutParams titleBarLp =
                    (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            titleBarLp.height = context.getResources().getDimensionPixelSize(
                    AppResources.DimenRes.q98k_watchlist_item_height);
            titleBar.setLayoutParams(titleBarLp);

            pageNameButton.setOnClickListener( view -> toggleDrawer(view) );

            int orientation = context.getResources().getConfiguration().orientation;
            boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

            // In landscape the drawer list gets a fixed width of 347 dip, converted to pixels for
            // the current screen density.
            if (isLandscape) {
                DrawerLayout.LayoutParams drawerLp =
                        (DrawerLayout.LayoutParams) drawerList.getLayoutParams();
                drawerLp.width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 347, context.getResources().getDisplayMetrics());
                drawerList.setLayoutParams(drawerLp);
            }

            // Drawer entries come from the page-name array. Position 0 is the realtime page and
            // position n is judge page n - 1.
            ArrayAdapter<String> drawerAdapter = new ArrayAdapter<>(
                    context,
                    AppResources.LayoutRes.judge_drawer_list_item,
                    context.getResources().getStringArray(AppResources.ArrayRes.judge_page_names));
            drawerList.setAdapter(drawerAdapter);
            drawerList.setOnItemClickListener( (parent, view, position, id) ->
                    onDrawerItemSelected(parent, view, position, id) );

            // Checks the drawer entry for the page that loadJudgePage restored.
            drawerList.setItemChecked(getDrawerPosition(), true);

            // Each title and its arrow share one sort key. Column 3 gets key 103, and a tap made
            // while on page 2 turns it into 303.
            for (int col = 0; col < judgeHeadTexts.length; col++) {
                int sortKey = col + PAGE_REALTIME;
                judgeHeadTexts[col].setOnClickListener(new SortHeaderClickListener(sortKey));
                judgeHeadArrows[col].setOnClickListener(new SortHeaderClickListener(sortKey));
            }

            // In landscape, the judge view hides the activity's top bar and a second bar in this
            // layout, and goes fullscreen.
            if (isLandscape) {
            	ViewGroup topbar = activity.findViewById(AppResources.IdRes.top_bar);
            	ViewGroup ll2 = rootView.findViewById(AppResources.IdRes.ll2);
                topbar.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);

                applyImmersiveMode();
            }

            // Shows either the realtime header or the judge header, depending on the restored
            // page.
            updateJudgeHead();
        } else {
            // Non-judge builds keep the drawer shut and lock the activity to portrait.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Realtime column headers and their arrows. Each title and its arrow share a sort key from
        // 1 to 5.
        dealText = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_deal);
        raiseText = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_raise);
        upRatioText = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_upRation);
        totalVolText = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_total_vol);
        yesterdayVolText = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_yesterday_vol);
        trackRatioText = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_trackRation);
        arrowDeal = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_deal_arrow);
        arrowRaise = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_raise_arrow);
        arrowUpRatio = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_upRation_arrow);
        arrowTotalVol = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_total_vol_arrow);
        arrowYesterdayVol = (FontFitTextView) rootView.findViewById(
                AppResources.IdRes.Q98T_Watchlist_item1_yesterday_vol_arrow);
        dealText.setOnClickListener(new SortHeaderClickListener(1));
        upRatioText.setOnClickListener(new SortHeaderClickListener(2));
        raiseText.setOnClickListener(new SortHeaderClickListener(3));
        yesterdayVolText.setOnClickListener(new SortHeaderClickListener(4));
        totalVolText.setOnClickListener(new SortHeaderClickListener(5));
        arrowDeal.setOnClickListener(new SortHeaderClickListener(1));
        arrowUpRatio.setOnClickListener(new SortHeaderClickListener(2));
        arrowRaise.setOnClickListener(new SortHeaderClickListener(3));
        arrowYesterdayVol.setOnClickListener(new SortHeaderClickListener(4));
        arrowTotalVol.setOnClickListener(new SortHeaderClickListener(5));
        // Only some layouts contain the remove-all button, hence the null check.
        removeAllButton = (ImageButton) rootView.findViewById(AppResources.IdRes.Head_remove_all);
        if(removeAllButton != null){
        	removeAllButton.setOnClickListener(new RemoveAllClickListener());
        }
        // The add, judge, search and remove buttons all go through toolbarClickListener, which
        // chooses its action by view id.
        addButton = (ImageView) rootView.findViewById(AppResources.IdRes.bt_add);
        judgeButton = (ImageView) rootView.findViewById(AppResources.IdRes.bt_3);
        searchButton = (ImageView) rootView.findViewById(AppResources.IdRes.bt_search);
        removeButton = (ImageView) rootView.findViewById(AppResources.IdRes.bt_remove);
        removeButton.setOnClickListener(toolbarClickListener);
        addButton.setOnClickListener(toolbarClickListener);
        judgeButton.setOnClickListener(toolbarClickListener);
        searchButton.setOnClickListener(toolbarClickListener);
        // The scroll containers skip state restore from their parent, so they do not come back at
        // an old offset, and the header is put back at offset zero.
        headScroll.setSaveFromParentEnabled(false);
        itemScroll.setSaveFromParentEnabled(false);
        headScroll.scrollTo(0, 0);

        // Touching the horizontal header restarts the yesterday-volume marquee. The null check
        // keeps layouts without that column from wiring it.
        if(yesterdayVolText != null){
        	headScroll.setOnTouchListener((view, event) -> restartMarquee(view, event) );
        }
    }

    /**
     * Opens the page drawer, or closes it when it is already open.
     */
    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    /**
     * Switches the judge page. Position 0 selects the realtime page and position n selects judge
     * page n - 1, so position 3 loads page 2 with its titles from judgeColumnResIds[2]. Picking
     * the page already shown only closes the drawer.
     */
    private void onDrawerItemSelected(AdapterView adapterView, View view, int position, long id) {

        int targetPage = (position == 0) ? PAGE_REALTIME : position - 1;
        // On a real switch, the header is rebuilt and the sort header is reselected from sortMode.
        // The table is scrolled back to the left and redrawn, new judge data is requested when
        // logged in, and the page is saved.
        if (judgePage != targetPage) {
            judgePage = targetPage;
            updateJudgeHead();
            // Cleared because the old header view can belong to the group that is now hidden.
            // updateHeaderSelection sets it again only when sortMode is a key of the new page.
            sortHeader = null;
            updateHeaderSelection();
            headScroll.scrollTo(0, 0);
            mainAdapter.notifyDataSetChanged();
            if (Client.isLoggedIn()) {
                requestJudgeData(mainAdapter.items);
            }
            saveJudgePage();
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Restarts a marquee that runs once on the yesterday-volume header. A TextView restarts its
     * marquee when its selection is turned off and on again. Returning false leaves the touch to
     * the scroll view.
     */
    private boolean restartMarquee(View view, MotionEvent event) {

        yesterdayVolText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        yesterdayVolText.setMarqueeRepeatLimit(1);
        yesterdayVolText.setSelected(false);
        yesterdayVolText.setSelected(true);
        return false;
    }

    /**
     * Asks to confirm removal of every symbol in pendingRemovals. OK removes each one, reloads the
     * list from the portfolio before re-sorting so the removed rows disappear, and then empties
     * the queue. Cancel only empties it.
     */
    public void showRemoveDialog() {
        String text = context.getResources().getString(
                AppResources.StringRes.Alertremoveportfolioitem_trashcan);
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context, AppResources.StyleRes.BaseDialogTheme);
        builder.setTitle((CharSequence) context.getResources().getString(AppResources.StringRes.q98_menu3_1));

        builder.setMessage(text);

        builder.setPositiveButton(context.getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = 0; i < pendingRemovals.size(); i++) {
                            String symbol = pendingRemovals.get(i);
                            removeSymbol(symbol);
                        }
                        getSymbols(true);
                        refreshSortedSymbols();
                        pendingRemovals.clear();
                    }
                });
            }
        });
        builder.setNegativeButton(context.getResources().getString(AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingRemovals.clear();
                dialog.cancel();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes a symbol from the selected portfolio, shows a toast with its name and portfolio, and
     * clears its notification conditions. The entry is looked up before the removal. No toast
     * appears when the symbol has no cached entry.
     */
    public void removeSymbol(String symbol) {

        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        PortfolioManager.getSelectedPortfolio().removeItem(symbol, false);

        if (entry != null) {
            ToastHelper.showToast(context, context.getResources().getString(AppResources.StringRes.remove) + " " + entry.getDisplayName()
                    + " " + context.getResources().getString(AppResources.StringRes.at) + " "
                    +  PortfolioManager.getSelectedPortfolio().getPortfolioName());

        }
        // When notifications are shared across portfolios, the conditions stay while any portfolio
        // still holds the symbol. Otherwise they are deleted at once.
        if (Quadetec.sharesNotifyAcrossPortfolios()) {
            if (!PortfolioManager.containsItemAnywhere(symbol)) {
                WiselyNotifySetting.addToActionList(symbol);
                WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);
            }
        } else {
            WiselyNotifySetting.addToActionList(symbol);
            WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);
        }
    }

    /**
     * Both helpers post to the UI thread and give the same flag to both adapters, so the name
     * column and the value table show the same mode.
     */
    private void setAdapterSelectMode(final boolean value) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mainAdapter.setRemoveMode(value);
                stockNameAdapter.setRemoveMode(value);
            }

        });
    }
    private void setAdapterJudgeMode(final boolean value) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mainAdapter.setAddMode(value);
                stockNameAdapter.setAddMode(value);
            }

        });
    }
    /**
     * Creates the queue on first use. ArrayList allows the same symbol to be queued more than
     * once.
     */
    public void addPendingRemoval(String symbol) {
        if (pendingRemovals == null)
            pendingRemovals = new ArrayList<String>();
        pendingRemovals.add(symbol);
    }
    /**
     * Removes one occurrence of the symbol. The queue must already exist.
     */
    public void removePendingRemoval(String symbol) {
        if (pendingRemovals.contains(symbol)) {
            pendingRemovals.remove(symbol);
        }
    }
    /**
     * Row taps. Both lists map the tapped position into getSymbols(false), which relies on both
     * adapters showing the symbols in that same order.
     */
    private void setItemClickListeners() {

        stockNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String symbol = getSymbols(false).get(position);

                // In remove mode, with selectMode a tap toggles the row's selection and its place
                // in the queue; without it the symbol is removed at once. In judge mode a tap
                // opens the add-alert dialog. With neither mode on, the tap opens the stock
                // detail.
                if (removeMode || judgeMode) {
                    if (removeMode) {
                        if (!stockNameAdapter.isSelected(position)) {
                            if (selectMode) {
                                stockNameAdapter.setSelected(position, true);
                                addPendingRemoval(symbol);
                            }
                            if (!selectMode) {
                                // Reads as (in neither the notify nor the alert ids) or (held by
                                // another portfolio). So a symbol with notification settings is
                                // only removed here when another portfolio still has it.
                                if (!notifySymbols.contains(symbol) && !alertSymbols.contains(symbol) || PortfolioManager.isItemInOtherPortfolio(symbol)) {
                                    removeSymbol(symbol);
                                    // Reloads from the portfolio before sorting so the removed row
                                    // disappears.
                                    getSymbols(true);
                                    refreshSortedSymbols();
                                }
                            }
                        } else {
                            if (selectMode) {
                                stockNameAdapter.setSelected(position, false);
                                removePendingRemoval(symbol);
                            }
                        }
                    } else {
                        stockNameAdapter.showAddAlertDialog(symbol);
                    }
                } else {
                    openStockDetail(symbol);
                }
            }
        });

        // The value table opens detail only when neither mode is on. Remove and judge taps are
        // handled on the name column.
        headScroll.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String symbol = getSymbols(false).get(position);

                if (!removeMode && !judgeMode) {
                    openStockDetail(symbol);
                }
            }
        });
    }

    /**
     * Opens the chart screen for a symbol. It forces and stores the daily period and records the
     * symbol list and default item. It then adds extras depending on whether the entry is active
     * and was stamped with today's date.
     */
    public void openStockDetail(String symbol) {

        QuoteCache.Period period = QuoteCache.Period.DAILY;
        TabFragment.period = period;
        PreferenceStore.getInstance(activity).savePeriod(period.name());

        Bundle extras = new Bundle();
        PortfolioManager.setNonWarrantItems(symbols);
        // The symbol must have a cached entry. Its display name is read here and the same entry is
        // used below.
        extras.putString("StockName", PortfolioManager.cacheBySymbol.get(symbol).getDisplayName());
        extras.putString("Id", symbol);
        PortfolioManager.setDefaultItem(symbol);
        TabFragment.enableCache = true;

        // isLandscape compares pixel sizes. Non-judge builds in landscape pass that fact to the
        // chart screen.
        if (!Quadetec.isJudgeVersion() && isLandscape(context)) {
            extras.putString("action_isLandscape", "1:0");
        }

        PortfolioEntry pi = PortfolioManager.cacheBySymbol.get(symbol);

        Calendar cal = Calendar.getInstance();
        // This is today's packed date (packDate takes a 1-based month), compared below with the
        // entry's version.
        int today = SystemUtils.packDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

        Log.e("marco4", "pi.getShowTrendLine()" + pi.isActive());
        extras.putString(FragmentTabActivity.fromWatchlistKey, "  ");

        // Takes the first path only when the entry is active and its version equals today's packed
        // date. An active entry from an earlier day is switched off here and opened like an
        // inactive one.
        if (pi.isActive() && pi.getVersion() == today) {
            if (Quadetec.isEarlyLearner()) {
                extras.putString("curfun", "DIY");
                extras.putInt("TrendLineCount", pi.getStatus());
                Log.e("marco4", "pi.getTrendLineCount()" + pi.getStatus());
                extras.putString(FragmentTabActivity.trendLineModeKey, "1:5");
            }
        } else {
            extras.putString("Location", "1:0");
            pi.setActive(false);

            if (Quadetec.isEarlyLearner()) {
                extras.putBoolean(FragmentTabActivity.newHighLowDrawKey, false);
            }
        }
        // Static flags on the chart classes are set just before the activity starts.
        TaChartFragment.isVisible = true;
        trendlinechart.autoSupport = false;

        activity.startActivity(new Intent(activity, FragmentTabActivity.class).putExtras(extras));
    }

    public View getView() {
        return rootView;
    }

    /**
     * Re-sorts with alerts allowed. The idle refresh paths call sortSymbols(true) instead.
     */
    private void refreshSortedSymbols() {
        sortSymbols(false);
    }

    boolean sorting = false;

    /**
     * Orders symbols by sortMode and hands the result to both adapters on the UI thread. Key 0
     * just reloads portfolio order. Any other key sorts indexes and stocks separately and joins
     * them with indexes first. noAlert is passed to the name adapter.
     */
    private void sortSymbols(final boolean noAlert) {

        // The lock is the symbols list itself, so it must already exist. The constructor and
        // reload load it first.
        synchronized (this.symbols) {

            if (sortMode != 0) {

                // A symbol joins the index group only when its market is Index or MarketIndex and
                // all five layout flags are off. With any flag on, indexes are sorted among the
                // stocks.
                List<String> indexs = new ArrayList<String>();
                List<String> stock = new ArrayList<String>();
                for (int i = 0; i < this.symbols.size(); i++) {

                    CommodityRepository commodity = CommodityRepository.cache.getCommodity(this.symbols.get(i));
                    if (commodity != null && (commodity.getMarket() == SystemUtils.SecurityType.Index || commodity.getMarket() == SystemUtils.SecurityType.MarketIndex ) && !Quadetec.skipsIndexGrouping() && !Quadetec.mixesIndexRows()
                            && !Quadetec.listsIndexAsStock()
                            && !Quadetec.sortsIndexWithStocks() && !Quadetec.hasFlatWatchlist()) {
                        indexs.add(this.symbols.get(i));
                    } else stock.add(this.symbols.get(i));
                }

                // Outside judge builds, sets the JDK property that selects the legacy merge sort.
                // The newer sort throws IllegalArgumentException when a comparator contradicts
                // itself, and the sorts below also catch that exception.
                if (!Quadetec.isJudgeVersion()) {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                }

                // Judge keys use JudgeComparator and keys 1 to 6 use the switch below. The same
                // switch is written out again for the stock group.
                Comparator<String> cI = sortMode >= PAGE_REALTIME ? new JudgeComparator() : new Comparator<String>() {

                    public int compare(String paramObject1, String paramObject2) {
                        PortfolioEntry entry1 = null;
                        PortfolioEntry entry2 = null;
                        entry1 = PortfolioManager.cacheBySymbol.get(paramObject1);
                        entry2 = PortfolioManager.cacheBySymbol.get(paramObject2);
                        // Every realtime case follows the same rules. A symbol without a cached
                        // entry sorts before one that has it. A quote with a close price of zero
                        // or less sorts after one with a price. Otherwise the larger value comes
                        // first when sortAscending is true and last when it is false.
                        switch (sortMode) {
                            case 0:
                                break;
                            case 1:
                                // Key 1 compares close prices. With sortAscending true, closes 10
                                // and 12 return +1, so 12 is placed first.
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = quote1.getClosePrice();
                                        float curValue2 = quote2.getClosePrice();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 2:

                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        // Key 2 compares the change ratio against the last price.
                                        // Close 11 with last 10 gives (11 - 10) / 10 = 0.1.
                                        float curValue1 = (quote1.getClosePrice() - quote1.getLastPrice()) / quote1.getLastPrice();
                                        float curValue2 = (quote2.getClosePrice() - quote2.getLastPrice()) / quote2.getLastPrice();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 3:

                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        // Key 3 compares the absolute change. Close 11 with last
                                        // 10 gives 1.
                                        float curValue1 = (quote1.getClosePrice() - quote1.getLastPrice());
                                        float curValue2 = (quote2.getClosePrice() - quote2.getLastPrice());
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 4:
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        // Key 4 compares yesterday's volume, converted to float.
                                        float curValue1 = quote1.getYesterdayVolume();
                                        float curValue2 = quote2.getYesterdayVolume();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 5:
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        // Key 5 compares getDealCount, converted to float.
                                        float curValue1 = quote1.getDealCount();
                                        float curValue2 = quote2.getDealCount();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 6:
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    // Key 6 measures the change from a close that the adapter
                                    // holds per exchange id. A held close of 50 with a current
                                    // close of 55 gives 0.1. A held close of zero or less yields
                                    // -9999, so such rows sort last when larger values come first.
                                    String id1 = entry1.getExchange();
                                    String id2 = entry2.getExchange();
                                    float close1 = mainAdapter.getFavoriteClose(id1);
                                    float close2 = mainAdapter.getFavoriteClose(id2);

                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = close1 > 0 ? (quote1.getClosePrice() - close1) / close1 : -9999.00F;
                                        float curValue2 = close2 > 0 ? (quote2.getClosePrice() - close2) / close2 : -9999.00F;
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }

                        }
                        // Key 0 and any unknown key leave the pair equal.
                        return 0;
                    }
                };

                // A failed sort is logged, and the group keeps whatever order it has.
                try {
                    Collections.sort(indexs, cI);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // The same comparator as for the indexes, applied to the stock group.
                Comparator<String> c = sortMode >= PAGE_REALTIME ? new JudgeComparator() : new Comparator<String>() {

                    public int compare(String paramObject1, String paramObject2) {
                        CommodityRepository.cache.getCommodity(paramObject1);
                        CommodityRepository.cache.getCommodity(paramObject2);
                        PortfolioEntry entry1 = null;
                        PortfolioEntry entry2 = null;
                        entry1 = PortfolioManager.cacheBySymbol.get(paramObject1);
                        entry2 = PortfolioManager.cacheBySymbol.get(paramObject2);

                        switch (sortMode) {
                            case 0:
                                break;
                            case 1:
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = quote1.getClosePrice();
                                        float curValue2 = quote2.getClosePrice();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 2:

                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = (quote1.getClosePrice() - quote1.getLastPrice()) / quote1.getLastPrice();
                                        float curValue2 = (quote2.getClosePrice() - quote2.getLastPrice()) / quote2.getLastPrice();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 3:

                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = (quote1.getClosePrice() - quote1.getLastPrice());
                                        float curValue2 = (quote2.getClosePrice() - quote2.getLastPrice());
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 4:
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = quote1.getYesterdayVolume();
                                        float curValue2 = quote2.getYesterdayVolume();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 5:
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = quote1.getDealCount();
                                        float curValue2 = quote2.getDealCount();
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }
                            case 6:
                                if (entry1 == null && entry2 == null) return 0;
                                else if (entry1 == null) return -1;
                                else if (entry2 == null) return +1;
                                else {
                                    String id1 = entry1.getExchange();
                                    String id2 = entry2.getExchange();
                                    float close1 = mainAdapter.getFavoriteClose(id1);
                                    float close2 = mainAdapter.getFavoriteClose(id2);

                                    RealtimeQuoteCache quote1 = entry1.realtime;
                                    RealtimeQuoteCache quote2 = entry2.realtime;

                                    if (quote1.getClosePrice() <= 0 && quote2.getClosePrice() <= 0) return 0;
                                    else if (quote1.getClosePrice() <= 0) return +1;
                                    else if (quote2.getClosePrice() <= 0) return -1;
                                    else {
                                        float curValue1 = close1 > 0 ? (quote1.getClosePrice() - close1) / close1 : -9999.00F;
                                        float curValue2 = close2 > 0 ? (quote2.getClosePrice() - close2) / close2 : -9999.00F;
                                        if (sortAscending) {
                                            if (curValue1 < curValue2) return +1;
                                            else if (curValue1 > curValue2) return -1;
                                            else return 0;
                                        } else {
                                            if (curValue1 < curValue2) return -1;
                                            else if (curValue1 > curValue2) return +1;
                                            else return 0;
                                        }
                                    }
                                }

                        }
                        return 0;
                    }
                };
                try {
                    Collections.sort(stock, c);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    // The list is rebuilt in the finally block, so it is refilled with every
                    // symbol even when the stock sort throws.
                    sorting = false;

                    // Rebuilt in place, indexes first and then stocks: indexes [A, B] and stocks
                    // [C] give [A, B, C].
                    this.symbols.clear();
                    int index = 0;
                    for (int i = 0; i < indexs.size(); i++) {
                        this.symbols.add(i, indexs.get(i));
                        index++;
                    }
                    for (int i = 0; i < stock.size(); i++) {
                        this.symbols.add(index, stock.get(i));
                        index++;
                    }

                    // The adapters are updated on the UI thread after the list is rebuilt. The
                    // name adapter receives noAlert before its items.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stockNameAdapter.setNoAlert(noAlert);
                            mainAdapter.setItems(symbols);
                            stockNameAdapter.setItems(symbols);
                        }
                    });
                    // The sorted order is also handed to PortfolioManager.setNonWarrantItems.
                    PortfolioManager.setNonWarrantItems(this.symbols);
                }
            } else {
                // Key 0: reload the list in portfolio order and pass it on unsorted.
                this.symbols = getSymbols(true);
                refreshIfIdleSymbols(noAlert);
            }
        }
    }

    /**
     * Returns NaN for realtime keys. For a judge key, the hundreds minus one give the page and the
     * remainder gives the column, so 303 asks mainAdapter for page 2, column 3.
     */
    private float getSortValue(int sortMode, String symbol) {
        if (sortMode >= PAGE_REALTIME) {
            return mainAdapter.getValueOf(symbol, sortMode / PAGE_REALTIME - 1, sortMode % PAGE_REALTIME );
        }
        return Float.NaN;
    }

    /**
     * Orders symbols by the judge value from getSortValue. Rows with no value (NaN) sort last in
     * both directions. Otherwise larger values come first when sortAscending is true, as in the
     * realtime comparators.
     */
    private class JudgeComparator implements Comparator<String> {

        public int compare(String paramObject1, String paramObject2) {

            float curValue1 = getSortValue(sortMode, paramObject1);
            float curValue2 = getSortValue(sortMode, paramObject2);

            if (Float.isNaN(curValue1) && Float.isNaN(curValue2)) return 0;
            else if (Float.isNaN(curValue1)) return +1;
            else if (Float.isNaN(curValue2)) return -1;

            if (sortAscending) {
                if (curValue1 < curValue2) return +1;
                else if (curValue1 > curValue2) return -1;
            } else {
                if (curValue1 < curValue2) return -1;
                else if (curValue1 > curValue2) return +1;
            }
            return 0;
        }
    }

    /**
     * A tap on the header that is already selected flips the direction. A tap on another header
     * starts with sortAscending true, which puts larger values first, and moves the selected
     * state. The arrows are redrawn either way.
     */
    private void selectSortHeader(FontFitTextView curHeader, FontFitTextView preHeader) {
        if (curHeader == preHeader) {
            // Reverse sort order
            sortAscending = !sortAscending;
        } else {
            // Switch header
            sortAscending = true;
            curHeader.setSelected(true);
            // sortHeader can be null after a drawer switch, and then there is nothing to deselect.
            if (preHeader != null) {
                preHeader.setSelected(false);
            }
            sortHeader = curHeader;
        }
        updateHeaderArrows();
    }

    /**
     * Clears selection on the header group now shown, then selects the header for sortMode and
     * stores it in sortHeader. Key 0 leaves sortHeader as it was, and a judge key from another
     * page sets it to null.
     */
    private void updateHeaderSelection() {
        headSymbol.setSelected(false);
        // On a judge page only the judge titles are cleared; on the realtime page only the
        // realtime titles.
        if (isJudgePageActive()) {
            for (TextView headText : judgeHeadTexts) {
                headText.setSelected(false);
            }
        } else {
            dealText.setSelected(false);
            raiseText.setSelected(false);
            upRatioText.setSelected(false);
            totalVolText.setSelected(false);
            yesterdayVolText.setSelected(false);
            trackRatioText.setSelected(false);
        }

        switch (sortMode) {
            case 0:
                break;
            case 1:
                sortHeader = dealText;
                dealText.setSelected(true);
                break;
            case 2:
                sortHeader = upRatioText;
                upRatioText.setSelected(true);
                break;
            case 3:
                sortHeader = raiseText;
                raiseText.setSelected(true);
                break;
            case 4:
                sortHeader = yesterdayVolText;
                yesterdayVolText.setSelected(true);
                break;
            case 5:
                sortHeader = totalVolText;
                totalVolText.setSelected(true);
                break;
            case 6:
                sortHeader = trackRatioText;
                trackRatioText.setSelected(true);
                break;
            // A judge key selects the title at column sortMode % 100 of the current page, so 303
            // selects column 3 on page 2. The cast requires the judge titles in the layout to be
            // FontFitTextView.
            default:
                if (isJudgeSortKey(sortMode)) {
                    sortHeader = (FontFitTextView)
                            judgeHeadTexts[sortMode % PAGE_REALTIME];
                    sortHeader.setSelected(true);
                } else {
                    sortHeader = null;
                }
        }

        updateHeaderArrows();
    }

    /**
     * Draws the arrow for the current key in the highlight color. It shows the up arrow when
     * sortAscending is false and the down arrow when it is true. It then resets the previous key's
     * arrow to white and down. Key 6 writes its arrow into the track-change title text itself.
     */
    private void updateHeaderArrows() {

        switch (sortMode) {
            case 0:

                headSymbol.setText(activity.getString(AppResources.StringRes.Q98K_Symbol));
                break;
            case 1:
                arrowDeal.setTextColor(Color.parseColor("#fff100"));
                if (!sortAscending) {
                    arrowDeal.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_u));

                } else {
                    arrowDeal.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                }
                break;
            case 2:
                arrowUpRatio.setTextColor(Color.parseColor("#fff100"));
                if (!sortAscending) {
                    arrowUpRatio.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_u));

                } else {
                    arrowUpRatio.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                }
                break;
            case 3:
                arrowRaise.setTextColor(Color.parseColor("#fff100"));
                if (!sortAscending) {
                    arrowRaise.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_u));

                } else {
                    arrowRaise.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                }
                break;
            case 4:
                arrowYesterdayVol.setTextColor(Color.parseColor("#fff100"));
                if (!sortAscending) {
                    arrowYesterdayVol.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_u));
                } else {
                    arrowYesterdayVol.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                }
                break;
            case 5:
                arrowTotalVol.setTextColor(Color.parseColor("#fff100"));
                if (!sortAscending) {
                    arrowTotalVol.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_u));

                } else {
                    arrowTotalVol.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                }
                break;
            case 6:
                if (!sortAscending) {
                    trackRatioText.setText(activity.getResources().getString(AppResources.StringRes.WatchList_track_chg_u));
                } else {
                    trackRatioText.setText(activity.getResources().getString(AppResources.StringRes.WatchList_track_chg_d));
                }
                break;
            // A key of 100 or more that is not on the current page resets the arrow at the same
            // column of the current page to white and down.
            default:
                if (sortMode >= PAGE_REALTIME) {
                    TextView arrow = judgeHeadArrows[sortMode % PAGE_REALTIME];
                    if (isJudgeSortKey(sortMode)) {
                        arrow.setTextColor(Color.parseColor("#fff100"));
                        if (!sortAscending) {
                            arrow.setText(context.getResources().getString(
                                    AppResources.StringRes.WatchList_title_arrow_u));
                        } else {
                            arrow.setText(context.getResources().getString(
                                    AppResources.StringRes.WatchList_title_arrow_d));
                        }
                    } else {
                        arrow.setTextColor(Color.parseColor("#ffffff"));
                        arrow.setText(context.getResources().getString(
                                AppResources.StringRes.WatchList_title_arrow_d));
                    }
                }
        }
        // Nothing needs resetting when the key did not change, for example when the same header is
        // tapped to flip direction.
        if (lastSortMode == sortMode)
            return;
        switch (lastSortMode) {
            case 1:
                arrowDeal.setTextColor(Color.parseColor("#ffffff"));
                arrowDeal.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                break;
            case 2:
                arrowUpRatio.setTextColor(Color.parseColor("#ffffff"));
                arrowUpRatio.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                break;
            case 3:
                arrowRaise.setTextColor(Color.parseColor("#ffffff"));
                arrowRaise.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                break;
            case 4:
                arrowYesterdayVol.setTextColor(Color.parseColor("#ffffff"));
                arrowYesterdayVol.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                break;
            case 5:
                arrowTotalVol.setTextColor(Color.parseColor("#ffffff"));
                arrowTotalVol.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                break;
            case 6:
                trackRatioText.setText(activity.getResources().getString(AppResources.StringRes.WatchList_title_arrow_d));
                break;
            default:
                // A previous judge key is reset only when it belongs to the current page.
                if (isJudgeSortKey(lastSortMode)) {
                    TextView arrow = judgeHeadArrows[lastSortMode % PAGE_REALTIME];
                    arrow.setTextColor(Color.parseColor("#ffffff"));
                    arrow.setText(context.getResources().getString(
                            AppResources.StringRes.WatchList_title_arrow_d));
                }
        }
    }

    /**
     * Refills symbols in place from the selected portfolio. Position 0 takes the combined list
     * from buildCurrentPortfolio(true); position n takes portfolio n - 1.
     */
    private void loadSymbolsForPortfolio() {

        if (symbols == null) {
            symbols = new ArrayList<String>();
        }

        symbols.clear();

        if (PortfolioFragment.portfolioPosition == 0) {
            symbols.addAll(PortfolioManager.buildCurrentPortfolio(true).symbols);
        } else {
            symbols.addAll(PortfolioManager.portfolios
                    .get(PortfolioFragment.portfolioPosition - 1).symbols);
        }

        // Judge builds hand the ids to the activity-scoped RealtimeDataViewModel. This cast
        // requires the activity to be a FragmentActivity.
        if (Quadetec.isJudgeVersion()) {
            ViewModelProviders.of((androidx.fragment.app.FragmentActivity) activity).get(RealtimeDataViewModel.class)
                    .setIds(symbols.toArray(new String[0]));
        }
    }

    /**
     * Returns the shared list itself, not a copy. With force the list is reloaded from the
     * portfolio; otherwise it is loaded only while still null.
     */
    public List<String> getSymbols(boolean force) {

        if (force || symbols == null) {
            loadSymbolsForPortfolio();
        }

        return symbols;
    }

    /**
     * Rebuilds the picker labels and the name-based default titles and keeps the two portfolio
     * indexes in step. It then shows the current name on the spinner and hands the reloaded list
     * to both adapters through setItemsSilently.
     */
    private void refreshPortfolioNames() {

        portfolioNames = new String[PortfolioManager.portfolios.size() + 1];

        portfolioNames[0] = activity.getResources().getString(AppResources.StringRes.all_item);

        int index = 1;
        for (PortfolioManager pi : PortfolioManager.portfolios) {
            portfolioNames[index] = pi.getPortfolioName();
            // Each default title is prefix + name + suffix. With prefix "ABCDE" and suffix "IJ", a
            // portfolio named "X" gets the title "ABCDEXIJ".
            defaultPortfolioNames[index] = namePrefix + portfolioNames[index] + nameSuffix;
            index++;
        }

        // Keeps the fragment position and the WatchlistView2 index in step. Fragment position 0
        // forces index 99. The position is then recomputed as 0 for 99 and as index + 1 otherwise,
        // so index 2 yields position 3.
        if (PortfolioFragment.portfolioPosition == 0) {
            WatchlistView2.setCurrentPorfolioIndex(99);
        }
        if (WatchlistView2.getCurrentPorfolioIndex() == 99) {
            PortfolioFragment.setPortfolioIndex(0);
        } else {
            PortfolioFragment.setPortfolioIndex(WatchlistView2.getCurrentPorfolioIndex() + 1);
        }
        // The spinner label comes from the recomputed position.
        portfolioSpinner.setText(portfolioNames[PortfolioFragment.portfolioPosition]);
        mainAdapter.setItemsSilently(getSymbols(true));
        stockNameAdapter.setItemsSilently(getSymbols(true));
    }

    /**
     * The picker dialog is kept in a field so that the rename button inside it can dismiss it.
     */
    androidx.appcompat.app.AlertDialog portfolioDialog;
    EditText renameEdit;
    /**
     * One field per portfolio in the rename dialog, in portfolio order. The list is cleared each
     * time the dialog is built.
     */
    List<EditText> renameEdits = new ArrayList<EditText>();

    /**
     * Handles toolbar taps by view id. Remove and judge are toggles that switch each other off.
     * Add, search and the settings id open other activities.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view.getId() == AppResources.IdRes.setting_q98k) {
                Bundle extras = new Bundle();
                extras.putBoolean("from_watchList", true);
                activity.startActivity
                        (new Intent(activity, Q98_k_WatchlistSettingActivity.class).putExtras(extras));
            } else if (view.getId() == AppResources.IdRes.portflio_name) {

                showPortfolioPicker();

            } else if (view.getId() == AppResources.IdRes.bt_add) {
                Intent intent = new Intent();
                intent.setClass(activity, ManagePortfolio_add_q98k.class);
                activity.startActivity(intent);
            } else if (view.getId() == AppResources.IdRes.bt_remove) {

                // Turning remove mode on clears judge mode and its button, resets both adapters
                // with setRemoveMode(false, false), and then posts select mode on. Turning it off
                // posts select mode off and, when selectMode has queued removals, asks for
                // confirmation.
                if (!removeMode) {
                    if (judgeMode) {
                        judgeMode = false;
                        judgeButton.setSelected(false);
                    }
                    view.setSelected(true);
                    removeMode = true;
                    mainAdapter.setRemoveMode(false, false);
                    stockNameAdapter.setRemoveMode(false, false);
                    setAdapterSelectMode(true);
                } else {
                    view.setSelected(false);
                    removeMode = false;
                    setAdapterSelectMode(false);
                    if (selectMode && pendingRemovals != null && !pendingRemovals.isEmpty()) {
                        showRemoveDialog();
                    }
                }
            } else if (view.getId() == AppResources.IdRes.bt_3) {
                // Judge mode works like remove mode. Turning it on switches remove mode off,
                // resets the adapters with setAddMode(false, false) and posts add mode on. Turning
                // it off posts add mode off.
                if (!judgeMode) {
                    if (removeMode) {
                        removeMode = false;
                        removeButton.setSelected(false);
                    }
                    judgeButton.setSelected(true);
                    judgeMode = true;
                    mainAdapter.setAddMode(false, false);
                    stockNameAdapter.setAddMode(false, false);
                    setAdapterJudgeMode(true);
                } else {
                    judgeButton.setSelected(false);
                    judgeMode = false;
                    setAdapterJudgeMode(false);
                }
            } else if (view.getId() == AppResources.IdRes.bt_search) {
                // Opens the symbol search with mode 15. FLAG_ACTIVITY_SINGLE_TOP reuses the search
                // activity when it is already on top instead of stacking another one.
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 15);

                Intent intent = new Intent(activity, Commodityselector_q98.class).putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Shows the portfolio list with the current position checked, plus a rename button added to
     * the custom title.
     */
    private void showPortfolioPicker() {

        ViewGroup customTitle = createPortfolioPickerHeader();
        AlertDialogHelper helper = new AlertDialogHelper(context);
        portfolioDialog = helper.createCustomTitleChoiceDialog(customTitle,
                portfolioNames, PortfolioFragment.portfolioPosition,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Picker position 0 selects all items (index 99) and position n selects
                        // portfolio n - 1. The list is then reloaded and the name column scrolled
                        // to the top.
                        PortfolioFragment.setPortfolioIndex(which);
                        if (which == 0) {
                            WatchlistView2.setCurrentPorfolioIndex(99);
                            PortfolioManager.selectPortfolio(99);

                        } else {
                            WatchlistView2.setCurrentPorfolioIndex(which - 1);
                            PortfolioManager.selectPortfolio(which - 1);

                        }
                        reload();
                        stockNameList.setSelection(0);
                        dialog.dismiss();
                    }
                });

        MainButton portfolioButton = new MainButton(context);
        RelativeLayout.LayoutParams buttonPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        buttonPara.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        portfolioButton.setText(context.getResources().getString(AppResources.StringRes.rename));
        if (Quadetec.isEarlyLearner()) {
            portfolioButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
            portfolioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(AppResources.DimenRes.q98_text_size));
            portfolioButton.setTextColor(Color.BLACK);
        }
        portfolioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename dialog focuses the current portfolio's field, or the first field when
                // all items is selected. Position 3 focuses field 2, and position 0 focuses field
                // 0.
                int pos = PortfolioFragment.portfolioPosition > 0 ?
                        PortfolioFragment.portfolioPosition - 1 : PortfolioFragment.portfolioPosition;
                showRenameDialog(pos);
                portfolioDialog.dismiss();
            }
        });
        // The rename button is aligned right and centered vertically in the title bar.
        customTitle.addView(portfolioButton, buttonPara);

    }

    /**
     * Hands the current list to both adapters on the UI thread without re-sorting. The lock only
     * covers posting the task; the adapters are updated later on the UI thread.
     */
    private void refreshIfIdleSymbols(final boolean noAlert) {
        synchronized (symbols) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stockNameAdapter.setNoAlert(noAlert);
                    mainAdapter.setItems(symbols);
                    stockNameAdapter.setItems(symbols);
                }
            });
        }
    }

    /**
     * Treats the screen as landscape when its pixel width is at least its height, so a square
     * display counts as landscape. The configuration's orientation value is not consulted.
     */
    public boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int screenWidthDp = configuration.smallestScreenWidthDp;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        return heightPixels <= widthPixels;
    }

    /**
     * Builds the picker's title bar: a RelativeLayout with a vertically centered group title whose
     * size depends on the early-learner flag. showPortfolioPicker adds the rename button to it.
     */
    private ViewGroup createPortfolioPickerHeader() {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams para;

        // == Title ==
        TextView textView = new TextView(activity);
        para = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(activity.getResources().getString(AppResources.StringRes.Group_));
        textView.setTextColor(Color.WHITE);
        if (Quadetec.isEarlyLearner()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(AppResources.DimenRes.q98_text_size));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(AppResources.DimenRes.q98_dialog_title_text_size));
        }
        para.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relativeLayout.addView(textView, para);
        return relativeLayout;
    }

    /**
     * Shows one numbered edit field per portfolio, each prefilled with its current name.
     * focusIndex selects the field that gets the soft keyboard and must be a valid portfolio
     * index.
     */
    public void showRenameDialog(final int focusIndex) {

        renameEdits.clear();

        ScrollView dialogView = new ScrollView(activity);
        dialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));

        LinearLayout llMain = new LinearLayout(activity);
        llMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llMain.setOrientation(LinearLayout.VERTICAL);

        dialogView.addView(llMain);
        dialogView.setBackgroundColor(Color.WHITE);
        // Row i holds the label "i + 1." and the field for portfolio i, so field order matches
        // portfolio order.
        for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
            LinearLayout view = new LinearLayout(activity);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llMain.addView(view, i);
            view.setOrientation(LinearLayout.HORIZONTAL);

            TextView textView = new TextView(activity);
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(20);
            textView.setText((i + 1) + ".");
            view.addView(textView);

            renameEdit = new EditText(activity);
            renameEdit.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10));
            renameEdit.setPadding((int) activity.getResources().getDimension(AppResources.DimenRes.ManagePortfolio_q98_edittext_paddingleft),
                    0,
                    (int) activity.getResources().getDimension(AppResources.DimenRes.ManagePortfolio_q98_edittext_paddingright),
                    0);
            renameEdit.setTextColor(Color.BLACK);
            renameEdit.setBackgroundResource(AppResources.DrawableRes.editview_bg);
            renameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            renameEdit.setSingleLine(true);

            if (Quadetec.isEarlyLearner()) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(AppResources.DimenRes.q98_text_size));
                renameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(AppResources.DimenRes.q98_text_size));
            }

            // Names are capped at 20 characters when long names are allowed and at 10 otherwise.
            if (Quadetec.allowsLongNames()) {
                renameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            } else {
                renameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }

            renameEdit.setFadingEdgeLength(5);
            renameEdit.setMinLines(1);
            renameEdit.setSingleLine();
            renameEdit.setText(PortfolioManager.portfolios.get(i).getPortfolioName());
            renameEdit.setSelectAllOnFocus(true);
            renameEdits.add(renameEdit);
            // Only early-learner builds move focus to the field at focusIndex before the dialog
            // shows.
            if (Quadetec.isEarlyLearner() && i == focusIndex) {
                renameEdit.requestFocus();
            }
            view.addView(renameEdit);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new StyledAlertDialogBuilder(activity);
        builder.setView(dialogView);

        builder.setPositiveButton(activity.getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fields and portfolios are matched by position. Each changed name is stored on
                // the portfolio and passed to renamePortfolio with that portfolio's index. The
                // toast appears only when at least one name changed.
                int index = 0;
                boolean check = false;

                for (EditText edit : renameEdits) {
                    if (!edit.getText().toString().equals(PortfolioManager.portfolios.get(index).getPortfolioName())) {
                        PortfolioManager.portfolios.get(index).setPortfolioName(edit.getText().toString());
                        PortfolioManager.renamePortfolio(PortfolioManager.portfolios.get(index).getPortfolioIndex(), PortfolioManager.portfolios.get(index).getPortfolioName());
                        check = true;
                    }
                    index++;
                }

                if (check) {
                    ToastHelper.showToast(activity, activity.getResources().getString(AppResources.StringRes.server_respond_update));
                }


                dialog.cancel();
                // Rebuilds the picker labels and default titles so the new names show at once.
                refreshPortfolioNames();
                activity.removeDialog(990);
            }
        });
        builder.setNegativeButton(activity.getResources().getString(AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog = builder.create();

        // An empty TextView is set as the custom title. It is styled only after show(), once the
        // dialog has attached it and its layout params exist.
        TextView tv = new TextView(activity);

        ((androidx.appcompat.app.AlertDialog) dialog).setCustomTitle(tv);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Posting to the dialog's view lets the window take focus before the soft keyboard
                // is requested for the chosen field.
                dialogView.post(() -> focusEditText(focusIndex) );
            }

            private void focusEditText(int focusIndex) {
                InputMethodManager mImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.showSoftInput(renameEdits.get(focusIndex), InputMethodManager.SHOW_IMPLICIT);
            }

        });
        dialog.show();


        StyledAlertDialogBuilder.applyDefaultMargins(activity, tv);
        tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(activity.getResources().getDimension(AppResources.DimenRes.q98_text_size)));
        tv.setText(AppResources.StringRes.rename);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
    }

    public ListViewHeadScroll getHeadScroll() {
        return headScroll;
    }

    /**
     * Only judge builds in landscape go fullscreen. Before Jelly Bean this uses the window flag;
     * later versions use system UI flags, adding sticky immersive mode from KitKat on. resume
     * calls this again each time.
     */
    private void applyImmersiveMode() {

        if (!Quadetec.isJudgeVersion()) {
            return;
        }

        int orientation = context.getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        if (isLandscape) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            } else {
                int vis = View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    vis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                activity.getWindow().getDecorView().setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * True only on judge builds with a judge page chosen. The realtime page and non-judge builds
     * return false.
     */
    boolean isJudgePageActive() {
        return Quadetec.isJudgeVersion() && judgePage != PAGE_REALTIME;
    }

    int getJudgePage() {
        return judgePage;
    }

    /**
     * Inverse of the drawer mapping: page 100 gives position 0, and page n gives position n + 1.
     */
    private int getDrawerPosition() {
        return judgePage == PAGE_REALTIME ? 0 : judgePage + 1;
    }

    /**
     * Read by other classes in this package; updateJudgeHead sets the value.
     */
    int getJudgeColumnCount() {
        return judgeColumnCount;
    }

    /**
     * True when the key's hundreds equal judgePage + 1, so on page 2 the keys 300 to 399 match. A
     * realtime key such as 3 has hundreds 0 and never matches a page.
     */
    private boolean isJudgeSortKey(int sortKey) {
        return sortKey / PAGE_REALTIME == judgePage + 1;
    }

    /**
     * The drawer's page-name array also labels the page button, indexed by getDrawerPosition.
     */
    private String getJudgePageName() {
        return context.getResources().getStringArray(AppResources.ArrayRes.judge_page_names)[getDrawerPosition()];
    }

    /**
     * Titles for the active judge page, or an empty array on the realtime page. judgePage must be
     * between 0 and 10 when a judge page is active.
     */
    private String[] getJudgeColumnTitles() {
        if (isJudgePageActive()) {
            return context.getResources().getStringArray(judgeColumnResIds[judgePage]);
        }
        return new String[0];
    }

    /**
     * Shows one header group or the other. On a judge page, each of the sixteen cells below the
     * title count is shown with its title and the rest are hidden, and judgeColumnCount is set to
     * the title count.
     */
    private void updateJudgeHead() {

        pageNameButton.setText(getJudgePageName());

        if (isJudgePageActive()) {
            realtimeHeadGroup.setVisibility(View.GONE);
            judgeHeadGroup.setVisibility(View.VISIBLE);

            String[] columnTitles = getJudgeColumnTitles();

            judgeColumnCount = columnTitles.length;

            for (int index = 0; index < judgeHeadCells.length; index++) {
                ViewGroup cell = judgeHeadCells[index];
                TextView text = judgeHeadTexts[index];
                if (index < columnTitles.length) {
                    cell.setVisibility(View.VISIBLE);
                    text.setText(columnTitles[index]);
                } else {
                    cell.setVisibility(View.GONE);
                }
            }
        } else {
            judgeHeadGroup.setVisibility(View.GONE);
            realtimeHeadGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks RealtimeQuoteCache for the active judge page's data for the given symbols. Nothing is
     * sent on the realtime page.
     */
    private void requestJudgeData(List<String> symbols) {

        if (isJudgePageActive()) {
            RealtimeQuoteCache.sendAlertsAsync(judgePage, symbols);
        }
    }

    /**
     * When nothing has been saved, the stored page defaults to the current value, PAGE_REALTIME.
     */
    private void loadJudgePage() {
        judgePage = context.getSharedPreferences("Watchlists", Context.MODE_PRIVATE)
                .getInt("JudgePageType", judgePage);
    }

    /**
     * apply() writes the preference asynchronously, so saving does not block the UI thread.
     */
    private void saveJudgePage() {

        context.getSharedPreferences("Watchlists", Context.MODE_PRIVATE)
                .edit()
                .putInt("JudgePageType", judgePage)
                .apply();
    }

    /**
     * Called by every snapshot setter. It skips the re-sort while remove or judge mode is on, so
     * rows keep their places during a mode; otherwise it posts the re-sort to the UI thread.
     */
    private void refreshIfIdle() {

        if (!removeMode && !judgeMode) {

            activity.runOnUiThread( () -> refreshAfterUpdate() );
        }
    }

    private void refreshAfterUpdate() {

        sortSymbols(true);
    }

    /**
     * Indexes snapshots by getId. For a repeated id the last snapshot wins, and an empty list
     * gives an empty map.
     */
    private <T extends IndicatorSnapshot> Map<String, T> toSymbolMap(List<T> snapshots) {
        Map<String, T> map = new HashMap<>(snapshots.size());
        for (T snapshot : snapshots) {
            map.put(snapshot.getId(), snapshot);
        }
        return map;
    }

    /**
     * Header tap handler that carries a fixed sort key. Judge headers carry 100 plus their column.
     */
    private class SortHeaderClickListener implements View.OnClickListener {

        int column;

        public SortHeaderClickListener(int column) {
            this.column = column;
        }

        @Override
        public void onClick(View v) {
            // The old key is kept so that updateHeaderArrows can reset its arrow.
            lastSortMode = sortMode;
            sortMode = column;

            // Judge columns carry their page in the hundreds of the sort key
            if (sortMode >= PAGE_REALTIME) {
                sortMode += judgePage * PAGE_REALTIME;
            }
            // The tapped title or arrow becomes the new header, so an arrow view can itself become
            // sortHeader. Tapping a title and then its arrow therefore counts as a header switch,
            // not a flip. The cast requires every tapped view to be a FontFitTextView.
            selectSortHeader((FontFitTextView) v, sortHeader);
            refreshSortedSymbols();

            // After each re-sort the name column jumps to the first row.
            stockNameList.setSelection(0);
        }
    }

    /**
     * The latest snapshot per symbol for each kind of judge data, starting empty. Each setter
     * replaces its whole map and then calls refreshIfIdle. The package-private getters hand the
     * maps out to other classes in the package.
     */
    private Map<String, JudgeRiskSnapshot> riskBySymbol = Collections.emptyMap();
    private Map<String, ChannelSnapshot> channelBySymbol = Collections.emptyMap();
    private Map<String, JudgePatternSnapshot> patternBySymbol = Collections.emptyMap();
    private Map<String, JudgeMomentumSnapshot> momentumBySymbol = Collections.emptyMap();
    private Map<String, JudgeGrowthSnapshot> growthBySymbol = Collections.emptyMap();
    private Map<String, JudgeDividendSnapshot> dividendBySymbol = Collections.emptyMap();
    private Map<String, JudgeProfitabilitySnapshot> profitabilityBySymbol = Collections.emptyMap();
    private Map<String, CashSnapshot> cashBySymbol = Collections.emptyMap();
    private Map<String, JudgeOtherSnapshot> otherBySymbol = Collections.emptyMap();
    private Map<String, JudgeIndicatorSnapshot> indicatorBySymbol = Collections.emptyMap();

    Map<String, JudgeRiskSnapshot> getRiskBySymbol() {
        return riskBySymbol;
    }

    void setRiskBySymbol(List<JudgeRiskSnapshot> items) {
        riskBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, ChannelSnapshot> getChannelBySymbol() {
        return channelBySymbol;
    }

    void setChannelBySymbol(List<ChannelSnapshot> items) {
        channelBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, JudgePatternSnapshot> getPatternBySymbol() {
        return patternBySymbol;
    }

    void setPatternBySymbol(List<JudgePatternSnapshot> items) {
        patternBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, JudgeMomentumSnapshot> getMomentumBySymbol() {
        return momentumBySymbol;
    }

    void setMomentumBySymbol(List<JudgeMomentumSnapshot> items) {
        momentumBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, JudgeGrowthSnapshot> getGrowthBySymbol() {
        return growthBySymbol;
    }

    void setGrowthBySymbol(List<JudgeGrowthSnapshot> items) {
        growthBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, JudgeDividendSnapshot> getDividendBySymbol() {
        return dividendBySymbol;
    }

    void setDividendBySymbol(List<JudgeDividendSnapshot> items) {
        dividendBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, JudgeProfitabilitySnapshot> getProfitabilityBySymbol() {
        return profitabilityBySymbol;
    }

    void setProfitabilityBySymbol(List<JudgeProfitabilitySnapshot> items) {
        profitabilityBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, CashSnapshot> getCashBySymbol() {
        return cashBySymbol;
    }

    void setCashBySymbol(List<CashSnapshot> items) {
        cashBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, JudgeOtherSnapshot> getOtherBySymbol() {
        return otherBySymbol;
    }

    void setOtherBySymbol(List<JudgeOtherSnapshot> items) {
        otherBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    Map<String, JudgeIndicatorSnapshot> getIndicatorBySymbol() {
        return indicatorBySymbol;
    }

    void setIndicatorBySymbol(List<JudgeIndicatorSnapshot> items) {
        indicatorBySymbol = toSymbolMap(items);
        refreshIfIdle();
    }

    /**
     * The judge page name and the selected portfolio label, joined by ": ".
     */
    String getPageTitle() {
        return getJudgePageName() + ": " + portfolioNames[PortfolioFragment.portfolioPosition];
    }

    /**
     * Header titles for the CSV export: the active judge page's titles, or eight fixed realtime
     * titles. Rows come from mainAdapter.getRowValues, so both must list columns in the same order
     * for the file to line up.
     */
    private String[] getDisplayedColumnTitles() {
        if (isJudgePageActive()) {
            return getJudgeColumnTitles();
        }
        return new String[]{
                context.getString(AppResources.StringRes.dealt_d),
                context.getString(AppResources.StringRes.WatchList_title_Raise_d),
                context.getString(AppResources.StringRes.WatchList_title_ChangeRate_d),
                context.getString(AppResources.StringRes.WatchList_title_TotalVolume_America_d),
                context.getString(AppResources.StringRes.WatchList_title_YesterdayVolume_America_d),
                context.getString(AppResources.StringRes.WatchList_record_price),
                context.getString(AppResources.StringRes.WatchList_track_chg_d),
                context.getString(AppResources.StringRes.WatchList_track_day)};
    }

    /**
     * Writes the current rows as a CSV file in the external cache directory and returns a
     * FileProvider content URI for it. Returns null when there is no such directory or writing
     * fails.
     */
    Uri exportCsv(String filename) {

        try {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                return null;
            }
            // Path separators in the name become dashes, so "Group/1" is written as "Group-1.csv"
            // inside the cache directory.
            filename = filename.replace(File.separatorChar, '-');
            File csvFile = new File(dir, filename + ".csv");
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(csvFile));
            writeCsvRow(osw, context.getString(AppResources.StringRes.Q98K_Symbol), getDisplayedColumnTitles());
            // One row per item of mainAdapter, starting with its display name.
            for (String symbol : mainAdapter.items) {
                writeCsvRow(osw, mainAdapter.getDisplayName(symbol), mainAdapter.getRowValues(symbol));
            }
            osw.close();
            // The authority string must match a FileProvider configured for the app, or
            // getUriForFile throws.
            return androidx.core.content.FileProvider.getUriForFile(context, "com.quadetec.android.q98.provider", csvFile);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the first cell and then each value after a comma, ending with a newline. The
     * placeholder "----" becomes an empty cell, so a row reads "X","12.3","".
     */
    private void writeCsvRow(OutputStreamWriter osw, String first, String[] rest) throws IOException {

        writeCsvCell(osw, first);
        for (String s : rest) {
            if (s.equals("----")) {
                s = "";
            }
            osw.append(',');
            writeCsvCell(osw, s);
        }
        osw.append('\n');
    }

    /**
     * Wraps the value in double quotes as it is.
     */
    private void writeCsvCell(OutputStreamWriter osw, String s) throws IOException {

        osw.append('\"').append(s).append('\"');
    }

    /**
     * Clears the whole current portfolio after confirmation, then cleans up notification
     * conditions for symbols that no portfolio holds any more. On the all-items view every
     * condition is cleared.
     */
    private class RemoveAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // getPortfolioPosition maps index 99 to 0, so the all-items view shows the first
            // default title.
            removePortfolioName = defaultPortfolioNames[self.getPortfolioPosition()];
            StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity, AppResources.StyleRes.BaseDialogTheme);
            builder.setTitle((CharSequence) activity.getResources().getString(AppResources.StringRes.PartternTrading_Watchlist));
            builder.setMessage(removePortfolioName);
            builder.setPositiveButton(activity.getResources().getString(AppResources.StringRes.ok_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int portfolioIndex = WatchlistView2.getCurrentPorfolioIndex();
                            List<PortfolioManager.PortfolioItem> items = null;
                            // The items are copied before switchPortfolio and reload run, and the
                            // copy is what gets walked afterwards.
                            if (portfolioIndex != 99) {
                                items = new ArrayList<>();
                                for (PortfolioManager.PortfolioItem item : PortfolioManager.portfolios.get(portfolioIndex).items) {
                                    items.add(item);
                                }
                            }

                            PortfolioManager.switchPortfolio(portfolioIndex);
                            reload();

                            // For all items (99), every notify setting and the whole condition
                            // table are cleared. For a single portfolio, only symbols that are in
                            // no portfolio any more are queued and have their conditions deleted.
                            if (portfolioIndex == 99) {
                                WiselyNotifySetting.clearAll();
                                WiselyNotifySetting.conditionTable.clearTable("WatchListNotifyCondition");
                            } else if (items != null) {
                                for (PortfolioManager.PortfolioItem item : items) {
                                    String Key = item.getSymbol();
                                    if (!PortfolioManager.containsItemAnywhere(Key)) {
                                        WiselyNotifySetting.addToActionList(Key);
                                        WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", Key);
                                    }
                                }
                            }
                        }
                    });
            builder.setNegativeButton(activity.getResources().getString(AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }


    /**
     * Quote callbacks. Updates are dropped while remove or judge mode is on; otherwise the refresh
     * is posted to the UI thread.
     */
    private final RealtimeQuoteCache.ItemUpdateListener realtimeListener = new RealtimeQuoteCache.ItemUpdateListener() {

        @Override
        public void onItemUpdated(final PortfolioEntry pi) {

            if (removeMode || judgeMode) {
                return;

            }
            activity.runOnUiThread(() -> refreshIfVisible(pi) );
        }

        // Re-sorts only when the updated symbol is in the list and this activity is the current
        // one. On API 17 and up, where isDestroyed exists, the activity must also not be
        // destroyed.
        private void refreshIfVisible(PortfolioEntry pi) {
            if (getSymbols(false).contains(pi.getKey())
                    && activity == Quadetec.getCurrentActivity()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                sortSymbols(true);
            }
        }
    };

    /**
     * Symbols queued for removal in select mode. The field is null until addPendingRemoval first
     * runs.
     */
    private ArrayList<String> pendingRemovals;

    /**
     * Ends the marquee window that resume opened twenty seconds earlier.
     */
    private Runnable marqueeResetTask = new Runnable() {
        @Override
        public void run() {
            WatchlistView.marqueeEnabled = false;
            Log.e("Nina", "isMarquee:" + WatchlistView.marqueeEnabled);
        }
    };

}
