/*
 * Hosts the tab screen and, before its tab fragment draws, sets the tab indices and many static
 * display flags that TabFragment, TaChartFragment, trendlinechart and TrendLineView read. onCreate
 * picks one of three launch paths from the intent extras: a "Location" extra in the form
 * "main:sub", a trend line extra, or a default path, and saved state then restores the commodity,
 * the non-warrant list and the tab indices. onResume binds the fragment back to this activity,
 * switches it to the default commodity, and sets the labels, sizes and visibility of the tab
 * buttons from the security type and the product checks. Back key presses are consumed by several
 * nested views before the default handling runs, and landscape is shown fullscreen when the
 * channel pager is enabled.
 */
package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ResumeAwareActivity;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fundamental.FinanceFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalMainPlusFragment;
import com.quadetec.android.quadetec.ui.fundamental.LoanFragment;
import com.quadetec.android.quadetec.ui.fundamental.ThreeMainFragment;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.TrendParametersActivity;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The static fields below are shared by every instance and by the fragments, so each launch path
 * in onCreate sets them explicitly rather than relying on earlier values.
 */
public class FragmentTabActivity extends ResumeAwareActivity {

    public static String trendLineModeKey = "trendLineMode";
    /**
     * onCreate matches the literal "Location" extra, not this field; this field holds
     * "trendLineMode", so an extra keyed by it selects the trend line branch.
     */
    public static String LOCATION_KEY = trendLineModeKey;
    /**
     * Apart from newHighLowDrawKey, whose boolean value is also read, onCreate only checks whether
     * these keys are present; their values are ignored.
     */
    public static String fromWatchlistKey = "fromWatchlist";
    public static String newHighLowDrawKey = "newHighLowDraw";
    public static String noPaintEraserCutKey = "noPaintEraserCut";
    public static String landscapeKey = "Landscape";
    public static Boolean fragmentsEnabled = false;

    /**
     * Set on every onCreate from the display configuration and read in onResume to size the
     * warrant buttons; being static, the most recently created instance wins.
     */
    public static int smallestScreenWidthDp;
    /**
     * Raw pixel height from the default display's metrics, compared with 960, 1280 and 1920 in
     * onResume.
     */
    public static int screenHeightPixels;
    /**
     * Set to this in onCreate and cleared in onDestroy.
     */
    public Activity activity;

    /**
     * True from onResume until the next onPause.
     */
    public static Boolean resumed2 = false;

    /**
     * Found by id after setContentView; every lifecycle method below dereferences it, so the
     * layout must contain a TabFragment with that id.
     */
    TabFragment tabFragment;

    /**
     * Cleared near the end of onResume; the early return for an unknown default item leaves it
     * unchanged.
     */
    public static boolean pendingReload = false;
    /** True once the bid/ask (best five) query has been stopped; startQuery clears it. */
    public static boolean showTrendLines = false;
    public static boolean enabledByDefault = true;

    /**
     * Flags are set in a fixed order: saved commodity state first, then the screen metrics, then
     * the content view, then the extras, and finally the saved tab indices, which override what
     * the extras chose.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This restore runs before setContentView inflates the tab fragment, so the portfolio
        // already holds the restored commodity when the fragment is created.
        if (savedInstanceState != null) {
            String commodityId = savedInstanceState.getString("CommodityId");
            // Writes only when the saved id differs from the current default, so an unchanged id
            // causes no extra set call.
            if (commodityId != null && !commodityId.equals(PortfolioManager.getDefaultItem()))
                PortfolioManager.setDefaultItem(commodityId);

            ArrayList<String> cyclicList = savedInstanceState.getStringArrayList("CyclicList");
            // The saved list is used only when the portfolio holds none; a list already present in
            // the process takes precedence.
            if (cyclicList != null && PortfolioManager.getNonWarrantItems() == null)
                PortfolioManager.setNonWarrantItems(cyclicList);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeightPixels =  dm.heightPixels;
        Configuration configuration = this.getResources().getConfiguration();
        smallestScreenWidthDp = configuration.smallestScreenWidthDp;

        setContentView(R.layout.activity_fragment_tab);
        activity = this;

        if (Quadetec.isTrendProduct() && TabFragment.mainTab == 0) {
           TabFragment.setMainTab(1);
        }

        // Extras are null when the intent carries none; that case takes the final else branch.
        Bundle bundle = getIntent().getExtras();
        tabFragment = (TabFragment) getFragmentManager().findFragmentById(R.id.fragment_tab);
        // Cleared on every new create. Only the trend line branch sets it again, and only when not
        // launched from the watchlist. A recreated screen keeps it: its restored chart reads it
        // before a tab sets it.
        if (savedInstanceState == null)
            TabFragment.period = null;


        // "Location" is checked first, so an intent carrying both it and the trend line key takes
        // the Location path.
        if (bundle != null) {
            if (bundle.containsKey("Location")) {
                String location = bundle.getString("Location");

                // For example, "2:4" selects main tab 2 and sub tab 4. A value with no colon or a
                // non-numeric part throws while parsing, and onCreate does not catch it.
                String locationArray[] = location.split(":");
                TabFragment.setMainTab(Integer.parseInt(locationArray[0]));
                TabFragment.setSubTab(Integer.parseInt(locationArray[1]));

                tabFragment.trendLineMode = false;
                TrendLineView.adjustLastBar = false ;
                trendlinechart.trackDateLoaded = false;

                // A running trend line is stopped unless the caller sets "SpecialFunction".
                if(!bundle.containsKey("SpecialFunction"))
                    tabFragment.stopTrendlineIfActive();

                // Without action_isLandscape, the chart's tool state is also reset, so a later
                // normal launch starts without leftover tools.
                if (bundle.containsKey("action_isLandscape")) {
                    TabFragment.actionLandscape = true;
                }else{
                    TabFragment.actionLandscape = false;
                    TaChartFragment.resetToolState();
                }


                // Leaving landscape mode re-enables all strategy flags in the action plan.
                if (bundle.containsKey(landscapeKey)) {
                    TabFragment.landscapeMode = true;
                }else{
                    TabFragment.landscapeMode = false;
                    Q98_ActionPlan.enableAllStrategyFlags();
                }

                // The key's presence switches the chart action mode and turns on newHighLowDraw,
                // while its boolean value is stored separately; without the key, both static flags
                // go back to false.
                if (bundle.containsKey(newHighLowDrawKey)) {
                    TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.trendlinechart.HighLowMode.System_Support;
                    TabFragment.newHighLowDraw = true;
                    TabFragment.newHighLowDrawValue = bundle.getBoolean(newHighLowDrawKey);
                }else{
                    TabFragment.newHighLowDraw = false;
                    TabFragment.newHighLowDrawValue = false;
                }

                if (bundle.containsKey("valueViewNoClick")) {
                    TabFragment.valueViewNoClick =true;
                }else {
                    TabFragment.valueViewNoClick =false;
                }

                if (bundle.containsKey(noPaintEraserCutKey)) {
                    TabFragment.noPaintEraserCut =true;
                }else {
                    TabFragment.noPaintEraserCut =false;
                }

                if (bundle.containsKey(fromWatchlistKey)) {
                    TabFragment.fromWatchlist =true;
                }else {
                    TabFragment.fromWatchlist =false;
                }

                // This path always uses a count of 100, whatever the previous launch set.
                TabFragment.trendLineCount = 100;


                    // With the plan mode key, only plan mode is switched on and the draw, edit and
                    // compare modes keep their current values; without it, all four are switched
                    // off.
                    if(bundle.containsKey(TabFragment.planModeKey)){
                        tabFragment.setPlanMode(true);
                    }else {
                        tabFragment.setDrawMode(false);
                        tabFragment.setEditMode(false);
                        tabFragment.setCompareMode(false);
                        tabFragment.setPlanMode(false);
                    }

            } else if(bundle.containsKey(trendLineModeKey)) {
                // Trend line launch: it always opens main tab 1, sub tab 0, whatever the extra's
                // value holds.
                Log.e("peter4","bundle.containsKey(trendLineMode)");
                String location = bundle.getString(trendLineModeKey);

                String locationArray[] = location.split(":");
                TabFragment.setMainTab(1);
                TabFragment.setSubTab(0);
                Q98_ActionPlan.enableAllStrategyFlags();
                // The count is read from "TrendLineCount" only when "curfun" is present; if
                // "curfun" is present without "TrendLineCount", Bundle.getInt returns 0.
                if(bundle.containsKey("curfun"))
                    TabFragment.trendLineCount = bundle.getInt("TrendLineCount");
                else
                    TabFragment.trendLineCount = 100;

                // A "LoadDate" extra sets the date to track and marks it as loaded; otherwise the
                // loaded flag is cleared so no date from a previous launch is used.
                if(bundle.containsKey("LoadDate")) {
                    trendlinechart.setTrackDate(bundle.getString("LoadDate"));
                    trendlinechart.trackDateLoaded = true;
                }else {
                    trendlinechart.trackDateLoaded = false;
                }

                // "notUpdate" makes TrendLineView adjust the last bar; its absence turns that off.
                if(bundle.containsKey("notUpdate")) {
                    TrendLineView.adjustLastBar= true;
                }else {
                    TrendLineView.adjustLastBar=false;
                }


                if (bundle.containsKey(landscapeKey)) {
                    TabFragment.landscapeMode =true;
                }else {
                    TabFragment.landscapeMode =false;
                }
                if (bundle.containsKey(fromWatchlistKey)) {
                    TabFragment.fromWatchlist =true;
                }else {
                    TabFragment.fromWatchlist =false;
                }
                // The flags that the Location path sets are cleared here, because they are static
                // and would otherwise carry over from an earlier launch.
                TaChartFragment.atEnd = true;
                TabFragment.newHighLowDraw =false ;
                TabFragment.newHighLowDrawValue =false;
                TabFragment.actionLandscape = false;
                TabFragment.valueViewNoClick =false;
                TabFragment.noPaintEraserCut =false;
                // Only this path sets enteredFromTrendLine to true in this code.
                trendlinechart.enteredFromTrendLine = true;
                // Any running trend line is stopped and draw mode is switched off before trend
                // line mode is turned on.
                tabFragment.stopTrendlineIfActive();
                tabFragment.setDrawMode(false);
                tabFragment.trendLineMode = true;

                if (!TabFragment.fromWatchlist) {
                    // Period.valueOf throws if the stored period name does not match a constant of
                    // that enum.
                    TabFragment.period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(FragmentTabActivity.this).getPeriodName());
                }

                // The chart drawing state is reset last, after all the flags above are in place.
                resetTrendLineState();
            } else {
                // Extras are present but carry neither key: the first tab opens, and trend line
                // state and flags are cleared.
                TabFragment.setMainTab(0);
                TabFragment.setSubTab(0);
                TabFragment.trendLineCount = 100;
                TabFragment.actionLandscape = false;
                tabFragment.trendLineMode = false;
                trendlinechart.trackDateLoaded = false;
                TabFragment.noPaintEraserCut =false;
                Q98_ActionPlan.enableAllStrategyFlags();
                tabFragment.setDrawMode(false);

                tabFragment.stopTrendlineIfActive();
                tabFragment.resetTrendlineFlags();
            }
        } else {
            // There are no extras at all. Unlike the branch above, this path does not stop a
            // running trend line and does not reset trendLineCount, trackDateLoaded or the
            // strategy flags.
            TabFragment.setMainTab(0);
            TabFragment.noPaintEraserCut =false;
            TabFragment.setSubTab(0);
            TabFragment.actionLandscape = false;
            tabFragment.trendLineMode = false;
            tabFragment.setDrawMode(false);
            tabFragment.resetTrendlineFlags();
        }

        // After recreation, the saved tab indices replace whatever the extras chose; a missing key
        // keeps the current index.
        if (savedInstanceState != null) {
            TabFragment.setMainTab(savedInstanceState.getInt("TabParent",
                    TabFragment.mainTab));
            TabFragment.setSubTab(savedInstanceState.getInt("TabChild",
                    TabFragment.subTab));
        }
        // Fullscreen is applied here and again in onResume and onConfigurationChanged, so each
        // orientation change or return to the screen re-evaluates it.
        applyFullscreenForOrientation(getResources()
                .getConfiguration());
    }

    /**
     * Filled when the settings dialog is built and read by its OK listener, so they point to the
     * views of the most recently built dialog.
     */
    private EditText dailyEdit, weeklyEdit, monthlyEdit, minutelyEdit;

    /**
     * onCreateDialog builds a dialog only for settingsDialogId; any other id returns null.
     */
    private final int settingsDialogId = 1;
    private final int trendSettingsDialogId = 2;

    /**
     * A managed dialog is built once per id and then reused, so the title and fields are fixed
     * when the dialog is first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case settingsDialogId :
                View settingsLayout = LayoutInflater.from(this).inflate(R.layout.ta_settings_edit, null);
                dailyEdit = (EditText) settingsLayout.findViewById(R.id.daily_edit);
                weeklyEdit = (EditText) settingsLayout.findViewById(R.id.weekly_edit);
                monthlyEdit = (EditText) settingsLayout.findViewById(R.id.monthly_edit);
                minutelyEdit = (EditText) settingsLayout.findViewById(R.id.minutely_edit);

                return new AlertDialog.Builder(this)
                        .setTitle(TrendParametersActivity.selectedParameter.toString())
                        .setView(settingsLayout)
                        .setPositiveButton(R.string.ok_btn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK copies the four edit texts into the selected
                                        // parameter, then refreshes the adapter so the list shows
                                        // the new values; Cancel has no listener and just
                                        // dismisses the dialog.
                                        TrendParametersActivity.selectedParameter.setDailyFromText(dailyEdit);
                                        TrendParametersActivity.selectedParameter.setWeeklyFromText(weeklyEdit);
                                        TrendParametersActivity.selectedParameter.setMonthlyFromText(monthlyEdit);
                                        TrendParametersActivity.selectedParameter.setMinutelyFromText(minutelyEdit);
                                        TrendParametersActivity.adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(R.string.cancal_btn, null).create();
        }

        return null;
    }

    @Override
    protected void onPause() {
        // Transition mode 2 is set before super.onPause, and the skip-transition flag is set after
        // it.
        setTransitionMode(2);
        super.onPause();
        setSkipTransition(true);
        resumed2 = false;
    }

    @Override
    protected void onResume() {
        // Transition mode 1 is set before super.onResume runs.
        setTransitionMode(1);

        super.onResume();

        applyFullscreenForOrientation(getResources()
                .getConfiguration());

        {
            resumed2 = true;
            // The fragment is pointed back at this activity before it loads its preferences and
            // before the stock calls below.
            tabFragment.hostActivity = FragmentTabActivity.this;
            tabFragment.loadPreferences();
            CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
            // A default item that the commodity store doesn't hold has no name or market to show.
            if (stockInfo == null)
                return;
            // The fragment first switches to the default item; the branch below then applies the
            // current item on top of it for non-warrants.
            tabFragment.switchStock(stockInfo.getName(), PortfolioManager.getDefaultItem());

            // For a non-warrant, an empty current item falls back to the default symbol, which is
            // also stored in slot 0; a current item missing from the store leaves the fragment on
            // the default item.
            if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant){
                if (!PortfolioManager.getCurrentItem().equals("")) {
                    CommodityRepository newstockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem());
                    if (newstockInfo != null) {
                        tabFragment.onSymbolChanged(newstockInfo.getName(), newstockInfo.getFullCode());
                    }
                }
                else
                {
                    PortfolioManager.setCurrentItem(PortfolioManager.getDefaultSymbol(), false);
                    PortfolioManager.setSlotSymbol(0, PortfolioManager.getCurrentItem());

                    // hasCommodity is checked first because the default symbol may not be in the
                    // commodity store.
                    if (CommodityRepository.cache.hasCommodity(PortfolioManager.getCurrentItem()))
                        tabFragment.onSymbolChanged(CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem()).getName(), PortfolioManager.getCurrentItem());
                }
            }

            // Warrants get five relabeled buttons. With Q98F, four of them are hidden and the
            // immediate button takes a 0.38 weight.
            if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
                //Q98F FUND ---- Start
                if (Quadetec.isQ98FProduct()) {
                    tabFragment.newsButton.setVisibility(View.GONE);
                    tabFragment.basicButton.setVisibility(View.GONE);
                    tabFragment.bargainingChipButton.setVisibility(View.GONE);
                    tabFragment.technologyButton.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,0.38f);
                    tabFragment.immediateButton.setLayoutParams(params);
                }
                //Q98F FUND ---- End
                // 依螢幕最小寬度與高度調整權證分頁的字體大小與間距
                if (smallestScreenWidthDp == 360 && screenHeightPixels <= 960) {
                    tabFragment.newsButton.setText("情境試算");
                    tabFragment.newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f);
                    tabFragment.newsButton.setPadding(3, 0, 3, 10);

                    tabFragment.basicButton.setText("基本資料");
                    tabFragment.basicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f);
                    tabFragment.basicButton.setPadding(3, 0, 3, 10);

                    tabFragment.bargainingChipButton.setText("價值分析");
                    tabFragment.bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f);
                    tabFragment.bargainingChipButton.setPadding(3, 0, 3, 10);

                    tabFragment.technologyButton.setText("歷史對照");
                    tabFragment.technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f);
                    tabFragment.technologyButton.setPadding(3, 0, 3, 10);

                    tabFragment.immediateButton.setText("即時對照");
                    tabFragment.immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f);
                    tabFragment.immediateButton.setPadding(3, 0, 3, 10);
                }else if (smallestScreenWidthDp == 360 && screenHeightPixels <= 1280) {
                    tabFragment.newsButton.setText("情境試算");
                    tabFragment.newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33f);
                    tabFragment.newsButton.setPadding(3, 0, 3, 12);

                    tabFragment.basicButton.setText("基本資料");
                    tabFragment.basicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33f);
                    tabFragment.basicButton.setPadding(3, 0, 3, 12);

                    tabFragment.bargainingChipButton.setText("價值分析");
                    tabFragment.bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33f);
                    tabFragment.bargainingChipButton.setPadding(3, 0, 3, 12);

                    tabFragment.technologyButton.setText("歷史對照");
                    tabFragment.technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33f);
                    tabFragment.technologyButton.setPadding(3, 0, 3, 12);

                    tabFragment.immediateButton.setText("即時對照");
                    tabFragment.immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33f);
                    tabFragment.immediateButton.setPadding(3, 0, 3, 12);
                }else if (smallestScreenWidthDp == 360 && screenHeightPixels <= 1920) {
                    tabFragment.newsButton.setText("情境試算");
                    tabFragment.newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50f);
                    tabFragment.newsButton.setPadding(3, 0, 3, 20);

                    tabFragment.basicButton.setText("基本資料");
                    tabFragment.basicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50f);
                    tabFragment.basicButton.setPadding(3, 0, 3, 20);

                    tabFragment.bargainingChipButton.setText("價值分析");
                    tabFragment.bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50f);
                    tabFragment.bargainingChipButton.setPadding(3, 0, 3, 20);

                    tabFragment.technologyButton.setText("歷史對照");
                    tabFragment.technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50f);
                    tabFragment.technologyButton.setPadding(3, 0, 3, 20);

                    tabFragment.immediateButton.setText("即時對照");
                    tabFragment.immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50f);
                    tabFragment.immediateButton.setPadding(3, 0, 3, 20);
                }
                else {
                    // Screens at least 600 dp wide get labels split over two lines, a text size
                    // from a dimension resource, and no bottom padding.
                    if(smallestScreenWidthDp >= 600){
                        tabFragment.newsButton.setText("情境\n試算");
                        tabFragment.newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_warant_title_text_size));
                        tabFragment.newsButton.setPadding(3, 0, 3, 0);

                        tabFragment.basicButton.setText("基本\n資料");
                        tabFragment.basicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_warant_title_text_size));
                        tabFragment.basicButton.setPadding(3, 0, 3, 0);

                        tabFragment.bargainingChipButton.setText("價值\n分析");
                        tabFragment.bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_warant_title_text_size));
                        tabFragment.bargainingChipButton.setPadding(3, 0, 3, 0);

                        tabFragment.technologyButton.setText("歷史\n對照");
                        tabFragment.technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_warant_title_text_size));
                        tabFragment.technologyButton.setPadding(3, 0, 3, 0);

                        tabFragment.immediateButton.setText("即時\n對照");
                        tabFragment.immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_warant_title_text_size));
                        tabFragment.immediateButton.setPadding(3, 0, 3, 0);
                    }else{
                        tabFragment.newsButton.setText("情境試算");
                        tabFragment.newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f);
                        tabFragment.newsButton.setPadding(3, 0, 3, 10);

                        tabFragment.basicButton.setText("基本資料");
                        tabFragment.basicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f);
                        tabFragment.basicButton.setPadding(3, 0, 3, 10);

                        tabFragment.bargainingChipButton.setText("價值分析");
                        tabFragment.bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f);
                        tabFragment.bargainingChipButton.setPadding(3, 0, 3, 10);

                        tabFragment.technologyButton.setText("歷史對照");
                        tabFragment.technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f);
                        tabFragment.technologyButton.setPadding(3, 0, 3, 10);

                        tabFragment.immediateButton.setText("即時對照");
                        tabFragment.immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f);
                        tabFragment.immediateButton.setPadding(3, 0, 3, 10);
                    }
                }
            }else {
                //Q98F FUND ---- Start
                if (Quadetec.isQ98FProduct()) {
                    // Q98F restores the three buttons hidden for warrants and gives the immediate
                    // button weight 1 again; the news button's visibility is set further down.
                    tabFragment.basicButton.setVisibility(View.VISIBLE);
                    tabFragment.bargainingChipButton.setVisibility(View.VISIBLE);
                    tabFragment.technologyButton.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    tabFragment.immediateButton.setLayoutParams(params);
                }
                //Q98F FUND ---- End
                tabFragment.newsButton.setText(getResources().getString(R.string.news));
                // Non-warrants use string resources and the shared text size dimension for all
                // five buttons.
                tabFragment.newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
                tabFragment.basicButton.setText(getResources().getString(R.string.basic));
                tabFragment.basicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
                tabFragment.bargainingChipButton.setText(getResources().getString(R.string.bargaing_chip));
                tabFragment.bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
                tabFragment.technologyButton.setText(getResources().getString(R.string.technology));
                tabFragment.technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
                tabFragment.immediateButton.setText(getResources().getString(R.string.immediate));
                tabFragment.immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
            }

            if (stockInfo != null) {
                // Chip and main button visibility by market: a TW stock shows the chip unless the
                // product is PatternTrader TW; a non-TW stock hides the chip; a TW index or market
                // index shows the chip but hides the button; other non-future TW securities show
                // both; everything else hides both.
                if (stockInfo.getMarket() == SystemUtils.SecurityType.Stock) {
                    if (stockInfo.getCode().equals("TW")) {
                        if (Quadetec.isPatternTraderTw()) {
                            tabFragment.bargainingChipButton.setVisibility(View.GONE);
                            tabFragment.button.setVisibility(View.VISIBLE);
                        }else {
                            tabFragment.bargainingChipButton.setVisibility(View.VISIBLE);
                            tabFragment.button.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tabFragment.bargainingChipButton.setVisibility(View.GONE);
                        tabFragment.button.setVisibility(View.VISIBLE);
                    }
                } else if (stockInfo.getMarket() != SystemUtils.SecurityType.Future && stockInfo.getCode().equals("TW")) {
                    if (stockInfo.getMarket() == SystemUtils.SecurityType.Index || stockInfo.getMarket() == SystemUtils.SecurityType.MarketIndex) {
                        tabFragment.bargainingChipButton.setVisibility(View.VISIBLE);
                        tabFragment.button.setVisibility(View.GONE);
                    } else {
                        tabFragment.bargainingChipButton.setVisibility(View.VISIBLE);
                        tabFragment.button.setVisibility(View.VISIBLE);
                    }
                } else {
                    tabFragment.bargainingChipButton.setVisibility(View.GONE);
                    tabFragment.button.setVisibility(View.GONE);
                }
            }

            // The checks below run after the market table and override it, so their order decides
            // the final visibility: PatternTrader TW, then Forex, then Q98F, then the
            // PatternTrader family, then news.
            if (Quadetec.isPatternTraderTw()) {
                tabFragment.bargainingChipButton.setVisibility(View.GONE);
                tabFragment.button.setVisibility(View.VISIBLE);
            }
            // Forex hides the AVL button and clears its flag; other markets read the flag from the
            // "tabfragment" preferences, defaulting to false.
            if (stockInfo.getMarket() == SystemUtils.SecurityType.Forex) {
                tabFragment.avlButton.setVisibility(View.GONE);
                TabFragment.avlFlag = false;

            } else {
                tabFragment.avlButton.setVisibility(View.VISIBLE);
                SharedPreferences pref = getSharedPreferences("tabfragment", MODE_PRIVATE);
                TabFragment.avlFlag = pref.getBoolean("AVL_flag", false);
            }

            if (Quadetec.isQ98FProduct()) {
                tabFragment.button.setVisibility(View.GONE);
            }

            pendingReload = false;

            if (Quadetec.isPatternTraderFamily())
                tabFragment.bargainingChipButton.setVisibility(View.GONE);

            // Set last, so news visibility depends only on this product check, even where the
            // warrant branch hid the button.
            if (Quadetec.isNewsForTaiwan()) {
                tabFragment.newsButton.setVisibility(View.VISIBLE);
            } else {
                tabFragment.newsButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The non-warrant list is cleared after onSaveInstanceState has normally stored it, and
        // onCreate restores it from the bundle because the portfolio then holds none.
        super.onDestroy();
        PortfolioManager.setNonWarrantItems((List<String>)null);
        tabFragment.stopTrendlineIfActive();
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each early return below skips super.onKeyDown and its default back handling, so the
        // activity stays open whether true or false is returned; only falling through to super
        // allows the default back handling to finish it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In action landscape, the chart handles every back press.
            if (TabFragment.actionLandscape) {
                tabFragment.taChartFragment.handleBack();
                return false;
            }

            // 主力進出細單回上一張看進出Button頁.
            if (Quadetec.isTrendProduct()) {
                // The broker view comes from whichever is visible, LoanFragment under
                // "specialFragment1" checked first, otherwise ThreeMainFragment under
                // "specialFragment2"; each fragment gets this activity assigned before use.
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("specialFragment1");
                FundamentalBroker broker = null;
                if (fragment instanceof LoanFragment && fragment.isVisible()) {
                    LoanFragment loanFragment = (LoanFragment) fragment;
                    loanFragment.activity = this;
                    broker = loanFragment.getBroker();
                } else {
                    fragment = fm.findFragmentByTag("specialFragment2");
                    if (fragment instanceof ThreeMainFragment &&
                            fragment.isVisible()) {
                        ThreeMainFragment threeMainFragment = (ThreeMainFragment) fragment;
                        threeMainFragment.activity = this;
                        broker = threeMainFragment.getBrokerView();
                    }
                }

                // An invisible broker is shown again with content chosen by its last mode, and the
                // press is consumed; a visible broker lets the checks below run.
                if (broker != null && broker.isInvisible()) {
                    if (broker.getLastMode() == FundamentalBroker.BrokerTab.Loan_Trading) {
                        broker.showContent(5, 0); // 融資借券買賣
                    } else if (broker.getLastMode() == FundamentalBroker.BrokerTab.Three_Corps) {
                        broker.showContent(4, 0); // 三大法人進出
                    }

                    broker.setFundamental_2_6_2_invisible(false);
                    return true;
                }
            }

            // On main tab 2, sub tab 4, a visible finance chart is swapped back to its list; if
            // the list already shows, the press falls through to super.
            if (TabFragment.mainTab == 2 && TabFragment.subTab == 4) {
                Fragment fragment = getFragmentManager().findFragmentByTag("FinanceFragment");
                if (fragment instanceof FinanceFragment && fragment.isVisible()) {
                    FinanceFragment myFinnaceFragment = (FinanceFragment) fragment;

                    if (myFinnaceFragment.chartLayout.getVisibility() == View.VISIBLE) {
                        myFinnaceFragment.chartLayout.setVisibility(View.GONE);
                        myFinnaceFragment.listLayout.setVisibility(View.VISIBLE);
                        return false;
                    }
                }
            } else if (FundamentalBroker.branchMode == 2 && !FundamentalBroker.brokerDetailPending) {
                Fragment fragment = getFragmentManager().findFragmentByTag("specialFragment5");
                if (fragment instanceof FundamentalMainPlusFragment && fragment.isVisible()) {
                    FundamentalMainPlusFragment fragment2 = (FundamentalMainPlusFragment) fragment;
                    fragment2.getBroker().showContent(8, 0);
                    return false;
                } else {
                    return true;
                }
            } else if (FundamentalBroker.branchMode == 3) {
                Fragment fragment = getFragmentManager().findFragmentByTag("specialFragment5");
                if (fragment instanceof FundamentalMainPlusFragment && fragment.isVisible()) {
                    FundamentalMainPlusFragment fragment2 = (FundamentalMainPlusFragment) fragment;
                    fragment2.getBroker().showContent(8, 1);
                    return false;
                } else {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("CommodityId", PortfolioManager.getDefaultItem());
            outState.putInt("TabParent", TabFragment.mainTab);
            outState.putInt("TabChild", TabFragment.subTab);
            List<String > list = PortfolioManager.getNonWarrantItems();
            // Only an ArrayList can be put in the bundle, so a list of any other List type is not
            // saved.
            if (list != null && list instanceof ArrayList)
                outState.putStringArrayList("CyclicList", (ArrayList<String>)list);
        }

        // The values are put before super runs, so they are saved with the rest of the instance
        // state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is never reported as handled, whatever super returns.
        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Fullscreen is applied before super passes the new configuration on.
        applyFullscreenForOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Has no effect unless the channel pager is enabled. Landscape turns fullscreen on and
     * portrait turns it off, using the window flag before Jelly Bean and system UI flags from
     * Jelly Bean on.
     */
    private void applyFullscreenForOrientation(Configuration config) {

        if (!Quadetec.hasChannelPager())
            return;

        boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The flag itself is the mask, so passing 0 in portrait clears it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            getWindow().setFlags(isLandscape ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            int newUiOptions;
            if (isLandscape) {
                newUiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, sticky immersive mode is added so the hidden status bar
                    // reappears only briefly when the user swipes.
                    newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
            } else
                newUiOptions = 0;

            // Change the current visibility
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }


    /**
     * Sets the tag of each listed view in the tab fragment to an empty string; some views are
     * listed more than once, and rotateIcon is reset only for the trend product.
     */
    public void clearViewTags() {
        tabFragment.compareButton.setTag("");
        tabFragment.compareRefButton.setTag("");
        tabFragment.highLowButton.setTag("");

        tabFragment.cdpButton.setTag("");
        tabFragment.bargainingChipButton.setTag("");
        if (Quadetec.isTrendProduct())
            tabFragment.rotateIcon.setTag("");
        tabFragment.leftToolButton.setTag("");
        tabFragment.mainButton.setTag("");
        tabFragment.communityUpButton.setTag("");

        tabFragment.button.setTag("");
        tabFragment.immediateButton.setTag("");
        tabFragment.basicText.setTag("");
        tabFragment.technologyButton.setTag("");
        tabFragment.chartTab3.setTag("");
        tabFragment.chartExtraButton.setTag("");
        tabFragment.backButton.setTag("");
        tabFragment.chartPrevButton.setTag("");
        tabFragment.chartNextButton.setTag("");
        tabFragment.deduseButton.setTag("");
        tabFragment.reduceButton.setTag("");
        tabFragment.detailRow.setTag("");
        tabFragment.companyButton.setTag("");
        tabFragment.incomeButton.setTag("");
        tabFragment.exDividendButton.setTag("");
        tabFragment.epsButton.setTag("");
        tabFragment.dividendsText.setTag("");
        tabFragment.inventoryButton.setTag("");
        tabFragment.financingButton.setTag("");
        tabFragment.extraTabButton.setTag("");

        tabFragment.actionButton.setTag("");
        tabFragment.mainPriceButton.setTag("");

        //Q98F新增的功能 ---- Start
        tabFragment.immediateButton.setTag("");
        tabFragment.technologyButton.setTag("");
        tabFragment.basicButton.setTag("");
        tabFragment.bargainingChipButton.setTag("");
        tabFragment.newsButton.setTag("");
        //Q98F新增的功能 ---- End

        tabFragment.stockButton.setTag("");

        tabFragment.dividendsText.setTag("");
    }



    /**
     * Resets the static trend line chart state: alternate drawing and editing off, initial draw
     * on, crosshair hidden, and the action mode set from index 1.
     */
    private void resetTrendLineState() {

        trendlinechart.altDrawMode= false;
        trendlinechart.initialDraw = true;
        trendlinechart.editingActive = false;
        TrendLineView.showCrosshair = false;

        TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.trendlinechart.HighLowMode.fromIndex(1);
    }


}
