package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.ui.ta.MainContentChart;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MainLinearButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationActivity;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.chart.ConditionItem;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.util.Log;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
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
import com.quadetec.android.quadetec.ui.ta.MainValueView;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;
import java.util.Iterator;
import com.quadetec.android.quadetec.data.util.ProductConfig;

import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.ItemUpdateListener;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.ListListener;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView2;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.ui.chart.ChartState;
import java.util.Calendar;
import android.graphics.Color;
import com.quadetec.android.quadetec.ui.chart.RealtimeCountFragment;
import com.quadetec.android.quadetec.ui.chart.RealtimeListFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.view.Gravity;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.ui.ta.TradeMarks;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;


public class TabFragment extends Fragment {
    // ==================== 静态成员变量 ====================
    public static boolean isFirstLoad;
    public static int currentIndex;
    public static int currentIndexType;
    public static boolean showVolume;
    public static boolean cdpEnabled;
    public static boolean avlFlag;
    public static boolean showHighLow;
    public static boolean mcdpFlag;
    public static boolean mzoomFlag;
    public static boolean chartSwitchFlag;
    public static boolean buttonsHighlighted;
    public static int scrollStep;
    public static QuoteCache.Period periodType;
    public static boolean isAutoScroll;
    public static boolean isAutoScrollReverse;
    public static QuoteCache.Period period = QuoteCache.Period.DAILY;
    public static int mainTab = 0;
    public static int subTab = 0;
    public static int lastPageMode = 0;
    public static boolean chartMode = true;
    public static boolean isLoading = false;
    public static boolean isRefreshing = false;
    public static int lastPosition = 0;
    public static boolean isDragging = false;
    private static int basicSubIndex = 0;
    private static int barginSubIndex = 0;
    public static boolean chartFullScreen = false;
    public static boolean forceLandscape = false;
    public static boolean showLegend = false;
    public static boolean showNews = false;
    public static boolean futureMode = false;
    public static boolean portfolioSelectionLocked = false;
    public static boolean showMark = false;
    public static boolean hideDrawTools = false;
    public static int refreshSeconds = 60;
    public static boolean enableTouch = true;

    public static boolean touchBlocked = false;
    public static boolean redrawBlocked = false;
    public static boolean isCompact = true;

    public static boolean portraitPreferred = false;
    public static boolean isSelecting = false;
    public static boolean isPressed = false;
    public static boolean isShowing = false;

    public static boolean hideChartButtonFlag = false;
    public static boolean chartTabSelectedFlag = false;

    public static String defaultIndexName = "TodayIndex";
    public static boolean enableCache = true;
    public static boolean dayNightFlag = true;

    private static String lastStockId = "";

    public static long lastClickTime = 0L;
    public static long lastZoomHandledTime = 0L;

    public static int barCount = 60;
    // Launch options and chart modes that FragmentTabActivity sets and the chart views read
    public static final String planModeKey = "planMode";
    public static boolean actionLandscape, landscapeMode, fromWatchlist, newHighLowDraw, newHighLowDrawValue,
            valueViewNoClick, noPaintEraserCut, isCommandOpen;
    public static int trendLineCount = 100;
    public static boolean drawMode, editMode, compareMode, planMode;
    public static boolean actionLoadMode, actionMode, compactMode, compareEnabled, dailyOnlyMode, dailyQuoteNeeded,
            darkTheme, decisionMode, extremeMode, keepTrendState, loadMode, noteMode, plainMode, previewMode,
            readOnlyMode, showAverageLine, showScaleLabels, skipRealtime, suspendRealtime, todayIndexMode,
            tradeMode, traditionMode, trendToolMode, usChart, usChartFull;
    public static int dataCount;
    public boolean trendLineMode;

    public static boolean isLocked = false;


    // ==================== UI控件 ====================
    Q98HalfImageButton leftHalfButton;
    Q98HalfImageButton middleHalfButton;
    Q98HalfImageButton rightHalfButton;
    Button menuButton;
    public ImageView dayNightImage;
    public ImageView topImage;
    public ImageView middleImage;
    public ImageView bottomImage;
    public Button button;
    public Button optionButton;

    MainButton quoteTab;
    MainButton trendTab;
    MainButton detailTab;
    MainButton chartTab3;
    MainButton chartTab;
    MainButton chartTab1Alt;
    MainButton newsTab;
    MainButton menuTab;
    public MainButton chartExtraButton;
    MainButton priceTab;
    MainButton volumeTab;
    MainButton bullBearButton;
    MainButton inventoryButton;
    MainButton financingButton;

    Fragment basicFragment;
    TitleBar titleBar;
    Q98HalfImageButton backButton;
    LinearLayout headerLayout;
    TableRow topRow;
    TableRow upperRow;
    TableRow centerRow;
    TableRow lowerRow;
    TableRow bottomRow;
    TableRow extraRow;
    public CheckBox firstCheckBox;
    public CheckBox secondCheckBox;
    public CheckBox thirdCheckBox;
    public CheckBox fourthCheckBox;
    public CheckBox fifthCheckBox;
    public CheckBox sixthCheckBox;
    public CheckBox seventhCheckBox;

    public LinearLayout trendLayout;
    public LinearLayout upperContainer;
    public LinearLayout lowerContainer;
    public LinearLayout detailLayout;
    public LinearLayout chartLayout;
    LinearLayout detailContentLayout;
    LinearLayout tabBarLayout;
    LinearLayout toolBarLayout;
    LinearLayout statusLayout;
    ImageView backgroundImage;
    public RelativeLayout chartContainer;
    public RelativeLayout trendContainer;
    MainLinearButton leftLinearButton;
    MainLinearButton rightLinearButton;
    public MainLinearButton centerLinearButton;

    public ImageView iconImage;
    /**
     * This is read once, when the fragment object is created, so later changes to the portfolio
     * default are not reflected in this field.
     */
    private String currentStockId = PortfolioManager.getDefaultItem();

    MainButton mainButton;
    Button leftToolBarButton;
    Button centerToolBarButton;
    Button rightToolBarButton;
    public Q98ImageButton leftImageButton;
    public Q98ImageButton rightImageButton;
    public Q98ImageButton deduseButton;
    public ImageView overlayImage;
    public Q98ImageMainButton imageMainButton;

    TextView stockNameTrendLine;
    TextView stockIdHor;
    TextView priceLabel;
    TextView changeLabel;
    TextView volumeLabel;
    TextView highLabel;
    TextView lowLabel;
    TextView openLabel;
    Fragment quoteFragment;
    HorizontalScrollView horScrollView;
    LinearLayout.LayoutParams chartLayoutParams;
    Fragment exFragment;
    public android.app.Activity hostActivity = null;
    public Activity activity;

    Fragment chartFragment = null;
    Fragment detailFragment = null;
    Fragment chartFragment2 = null;
    Fragment trendFragment = null;

    LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    int[] location = new int[2];
    boolean isFromBasic = false;
    LinearLayout firstItemLayout;
    LinearLayout secondItemLayout;
    LinearLayout thirdItemLayout;
    LinearLayout fourthItemLayout;
    LinearLayout fifthItemLayout;
    LinearLayout sixthItemLayout;
    LinearLayout seventhItemLayout;
    LinearLayout eighthItemLayout;
    LinearLayout ninthItemLayout;
    LinearLayout tenthItemLayout;
    LinearLayout listLayout;
    LinearLayout firstPanelLayout;
    LinearLayout secondPanelLayout;
    LinearLayout thirdPanelLayout;
    LinearLayout fourthPanelLayout;
    LinearLayout fifthPanelLayout;
    LinearLayout sixthPanelLayout;
    LinearLayout seventhPanelLayout;
    LinearLayout eighthPanelLayout;
    LinearLayout ninthPanelLayout;
    LinearLayout tenthPanelLayout;
    LinearLayout eleventhPanelLayout;
    LinearLayout twelfthPanelLayout;
    LinearLayout thirteenthPanelLayout;
    LinearLayout fourteenthPanelLayout;
    LinearLayout fifteenthPanelLayout;
    LinearLayout sixteenthPanelLayout;

    // ==================== 私有成员变量 ====================
    private Context activityContext;
    private String[] portfolioNames;

    private String lockKey = "lock";
    private SharedPreferences prefs;
    private boolean commoditySelectorRequested = false;
    /**
     * This listener changes the scroll buttons' opacity while they are pressed, and it stops the
     * repeating scroll when the finger lifts or the touch is cancelled.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int viewId = view.getId();

            // 按下或移动时按钮不透明，其余时半透明
            if (Quadetec.isTrendProduct()) {
                // ACTION_DOWN and ACTION_MOVE make the button opaque. Any other action, including
                // ACTION_UP and ACTION_CANCEL, drops the button back to alpha 150. This only
                // applies to trend products.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (viewId == AppResources.IdRes.trend_ib_reduce) {
                        reduceButton.setAlpha(255);
                    } else if (viewId == AppResources.IdRes.trend_ib_deduse) {
                        deduseButton.setAlpha(255);
                    }
                } else {
                    if (viewId == AppResources.IdRes.trend_ib_reduce) {
                        reduceButton.setAlpha(150);
                    } else if (viewId == AppResources.IdRes.trend_ib_deduse) {
                        deduseButton.setAlpha(150);
                    }
                }
            }

            // 抬起时移除长按回调
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (viewId != AppResources.IdRes.ib_deduse) {
                    if (viewId == AppResources.IdRes.trend_ib_deduse) {
                        handler.removeCallbacks(scrollRightRunnable);
                    } else if (viewId != AppResources.IdRes.ib_reduce) {
                        if (viewId == AppResources.IdRes.trend_ib_reduce) {
                            handler.removeCallbacks(scrollLeftRunnable);
                        }
                    } else {
                        handler.removeCallbacks(scrollLeftRunnable);
                    }
                } else {
                    handler.removeCallbacks(scrollRightRunnable);
                }
            }
            // Returning false leaves the event unconsumed, so the view still detects the long
            // press that drives longClickListener.
            return false;
        }
    };
    /**
     * This is the starting interval in milliseconds between long-press repeats. The runnables
     * shrink it, and longClickListener restores it to 2000.
     */
    private int repeatDelay = 2000;
    MainButton leftToolButton;
    MainButton communityUpButton;
    private MainButton communityDownButton;
    private MainButton chartTabsLeft;
    private MainButton adamButton;
    /**
     * A long press on one of the four scroll buttons starts a self-repeating scroll. It runs until
     * the finger lifts or taChartFragment becomes null.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Each new long press resets the delay to 2000 ms, because after a long hold the
            // runnables leave repeatDelay at the 5 ms floor.
            repeatDelay = 2000;
            int viewId = view.getId();

            // ib_deduse and trend_ib_deduse start the right-scroll loop, and ib_reduce and
            // trend_ib_reduce start the left one. This pairing must match the one in
            // touchListener, or a lift will not stop the loop that was started.
            if (viewId != AppResources.IdRes.ib_deduse) {
                if (viewId == AppResources.IdRes.trend_ib_deduse) {
                    // Calling run() directly makes the first scroll step happen at once. Later
                    // steps come only from postDelayed.
                    scrollRightRunnable.run();
                } else if (viewId != AppResources.IdRes.ib_reduce) {
                    if (viewId == AppResources.IdRes.trend_ib_reduce) {
                        scrollLeftRunnable.run();
                    }
                } else {
                    scrollLeftRunnable.run();
                }
            } else {
                scrollRightRunnable.run();
            }
            // Returning false leaves the long press unconsumed, so the view can still perform its
            // click when the finger lifts.
            return false;
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
     * scroll runnables run on that thread.
     */
    Handler handler = new Handler();

    CommodityRepository stockInfo;
    SharedPreferences.Editor prefsEditor;
    PortfolioEntry portfolioEntry = null;
    List<Fragment> fragments = new ArrayList<>();

    // 长按时重复执行，每次间隔减半，最小5毫秒
    Runnable scrollRightRunnable = new Runnable() {
        @Override
        public void run() {
            // When taChartFragment is null nothing is posted, so the repeat chain ends here as well
            // as when the finger lifts.
            if (taChartFragment != null) {
                TaChartFragment.redrawEnabled = false;
                taChartFragment.updateLastVisibleIndex();
                // suppressRedraw is true only while setActionPlanEnabled runs and is reset right
                // after. redrawEnabled is left false after each run.
                TaChartFragment.suppressRedraw = true;
                taChartFragment.setDateScale(fitBarCount(true, 
                        MainContentChart.getScrollViewWidth()), false);
                TaChartFragment.suppressRedraw = false;
                // The next run is posted before halving, so right scrolling repeats after 2000,
                // 1000, 500, 250, 125, 62, 31, 15 and 7 ms, then every 5 ms. Integer division
                // drops the remainder at each step.
                handler.postDelayed(scrollRightRunnable, repeatDelay);
                repeatDelay = repeatDelay / 2;
                if (repeatDelay < 5) {
                    repeatDelay = 5;
                }
            }
        }
    };

    // 长按时重复执行，每次间隔减半，最小5毫秒
    Runnable scrollLeftRunnable = new Runnable() {
        @Override
        public void run() {
            if (taChartFragment != null) {
                TaChartFragment.redrawEnabled = false;
                taChartFragment.updateLastVisibleIndex();
                TaChartFragment.suppressRedraw = true;
                taChartFragment.setDateScale(fitBarCount(false, 
                        MainContentChart.getScrollViewWidth()), false);
                TaChartFragment.suppressRedraw = false;
                // Halving comes before posting, so the first left-scroll repeat comes after 1000
                // ms. The sequence is 1000, 500, 250, 125, 62, 31, 15, 7, then 5 ms from there on.
                repeatDelay = repeatDelay / 2;
                if (repeatDelay < 5) {
                    repeatDelay = 5;
                }
                handler.postDelayed(scrollLeftRunnable, repeatDelay);
            }
        }
    };

    // ==================== 布局参数 ====================
    LinearLayout.LayoutParams dailyLayoutParams;
    LinearLayout.LayoutParams rowLayoutParams;
    LinearLayout.LayoutParams incomeParams;
    LinearLayout.LayoutParams exParams;


    TextView timeLabel;

    MainButton actionButton;
    MainButton quoteButton;
    MainButton newsButton;
    MainButton mainAnalysis;
    MainButton settingButton;
    MainButton helpButton;
    MainButton upButton;
    MainButton downButton;
    MainButton prevButton;
    MainButton nextButton;

    List<String> stockIdList = new ArrayList<>();

    Fragment newsFragment;
    Fragment epsFragment;
    Fragment dividendFragment2;
    Fragment bargainFragment;
    Fragment financingFragment;
    Fragment revenueFragment;
    Fragment priceFragment;
    Fragment specialFragment5;
    Fragment bullBearFragment;
    Fragment specialFragment4;
    Fragment inventoryFragment;
    Fragment threeMainFragment;

    TextView titleText;
    FontFitTextView subtitleText;

    Button confirmButton;
    Button cancelButton;
    public Button refreshButton;
    Button closeButton;

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked) {
        }
    }
    public static boolean showChartNote = false;
    Q98HalfImageButton compareButton;
    Q98HalfImageButton compareRefButton;
    Q98HalfImageButton highLowButton;
    Button cdpButton;
    public Button avlButton;
    public Button searchWarrantsButton;
    public ImageView addPortfolioImage;
    public ImageView rotateIcon;
    public ImageView techAddPortfolioImage;
    MainButton dayChartButton;
    MainButton weekChartButton;
    MainButton monthChartButton;
    MainButton cutChartButton;
    MainButton dayChartTrendLineButton;
    MainButton weekChartTrendLineButton;
    MainButton monthChartTrendLineButton;
    MainButton cutChartTrendLineButton;
    MainButton companyButton;
    MainButton incomeButton;
    MainButton epsButton;
    MainButton exDividendButton;
    Fragment specialFragment;
    Button multiChartMsgButton;
    LinearLayout dailyRow;
    TableRow dailyTableRow;
    TableRow tredTableRow3;
    TableRow techTableRow1;
    TableRow techTableRow2;
    TableRow chartRow;
    LinearLayout basicLayout;
    FontFitTextView dividendsText;
    LinearLayout bargainingLayout;
    LinearLayout warrantAnalysisLayout;
    LinearLayout newsLayout;
    public LinearLayout trendLineLayout;
    ImageView delayClose;
    public RelativeLayout codeLayout;
    public RelativeLayout codeLayoutTrend;
    MainLinearButton stockButton;
    MainLinearButton stockHorButton;
    public MainLinearButton stockTrendLineButton;
    public CheckBox checkBox2;
    MainButton mainThreeButton;
    MainButton stockerButton;
    MainButton mainPriceButton;
    public ImageView showTrendLineImage;
    MainButton relatedNewsButton;
    Button warrantSumButton;
    Button warrantIvAnalysisButton;
    Button warrantMainButton;
    public Q98ImageButton chartPrevButton;
    public Q98ImageButton chartNextButton;
    public Q98ImageButton reduceButton;
    public ImageView saveTrendLineImage;
    public Q98ImageMainButton mainImageButton;
    TextView stockName;
    TextView stockId;
    TextView stockIdTrendLine;
    TextView stockNameHor;
    TextView techAddPortfolioText;
    TextView trendAddPortfolioText;
    TableRow detailRow;
    LinearLayout.LayoutParams tallRowParams;
    SharedPreferences.Editor preferencesEditor;
    public CheckBox checkBox3;
    public CheckBox checkBox4;
    public CheckBox checkBox5;
    public CheckBox checkBox6;
    public CheckBox checkBox7;
    public CheckBox checkBox8;
    LinearLayout reduceDivider;
    public LinearLayout techAddPortfolioLayout;
    public LinearLayout addPortfolioLayout;
    LinearLayout communityUpRefDivider;
    LinearLayout buttonRefDivider;
    LinearLayout compareDivider;
    LinearLayout compareRefDivider;
    LinearLayout cdpDivider;
    LinearLayout avlDivider;
    LinearLayout tredDivider;
    LinearLayout detailDivider;
    LinearLayout priceDivider;
    LinearLayout techAddPortfolioDivider;
    LinearLayout showTrendLineDivider;
    LinearLayout dayChartDivider;
    LinearLayout weekChartDivider;
    LinearLayout monthChartDivider;
    LinearLayout mainLinearLayout;
    LinearLayout trendLineLayoutDivider;
    LinearLayout fieldDivider;
    LinearLayout communityDivider;
    LinearLayout communityUpDivider;
    LinearLayout communityDownDivider;
    LinearLayout multiChartDivider;
    LinearLayout multiChartMsgDivider;
    LinearLayout paintDivider;
    LinearLayout cutDivider;
    LinearLayout eraserDivider;
    LinearLayout deduseDivider;
    Fragment dividendFragment;
    MainButton immediateButton;
    MainButton technologyButton;
    FontFitTextView basicText;
    FontFitTextView reportText;
    public MainButton bargainingChipButton;
    Button tredButton;
    Button detailButton;
    public Button distributeButton;
    Button priceButton;
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Gives searchWarrantsButton a click listener that does nothing, so the button still takes the
     * click but has no action.
     */
    public View.OnClickListener noOpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.gc();

        quoteInfo = stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
        Configuration config= getResources().getConfiguration();
        int smallestScreenWidthDp = config.smallestScreenWidthDp;

        View view = inflater.inflate(AppResources.LayoutRes.layout_stockmenue,
                container, false);
        loadPreferences();
        // Set to true on every view creation, after loadPreferences has run.
        showVolume = true;
        activity = getActivity();

        // the trend product uses its own set of view ids
        if (Quadetec.isTrendProduct()) {
            // Fixed to 6 for the trend product only; the other branch leaves the static value as
            // it was.
            barginSubIndex = 6;
            tredButton = (Button) view.findViewById(AppResources.IdRes.trend_tred);
            detailButton = (Button) view.findViewById(AppResources.IdRes.trend_detail);
            priceButton = (Button) view.findViewById(AppResources.IdRes.trend_price);
            leftToolButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_up_button_ref);
            mainButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_down_button_ref);
            compareButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.trend_tred_compard);
            compareRefButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.trend_tred_compard_ref);
            // Only the trend branch replaces these icons; the other branch keeps whatever the
            // layout defines.
            compareButton.setImageResource(AppResources.DrawableRes.tachart_doubleline_q98);
            compareRefButton.setImageResource(AppResources.DrawableRes.search_icon_white);
            cdpButton = (Button) view.findViewById(AppResources.IdRes.trend_cdp);
            avlButton = (Button) view.findViewById(AppResources.IdRes.trend_AVL);
            dayChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_daychart);
            weekChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_weekchart);
            monthChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_monthchart);
            cutChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_cutchart);
            chartExtraButton = (MainButton) view.findViewById(AppResources.IdRes.trend_field);
            mainImageButton = (Q98ImageMainButton) view.findViewById(AppResources.IdRes.trend_field_pattern);
            communityUpButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_up_button);
            communityDownButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_down_button);
            backButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.trend_ib_multchart);
            multiChartMsgButton = (Button) view.findViewById(AppResources.IdRes.trend_tv_mutledchartmsg);
            chartPrevButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_paint);
            chartNextButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_easer);
            // The trend product has no next-chart button, and eraserDivider below is hidden to
            // match.
            chartNextButton.setVisibility(View.GONE);
            deduseButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_deduse);
            reduceButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_reduce);
            saveTrendLineImage = (ImageView) view.findViewById(AppResources.IdRes.trend_savetrendline);
            saveTrendLineImage.setOnClickListener(tabClickListener);
            // The save icon starts in the selected state, with the white drawable, only when a
            // trend line is already saved for the default item.
            if (hasSavedTrendline(PortfolioManager.getDefaultItem())) {
                saveTrendLineImage.setSelected(true);
                saveTrendLineImage.setImageResource(AppResources.DrawableRes.save_white);
            }
            backButton.applyTouchAlpha();
            chartPrevButton.applyTouchAlpha();
            chartNextButton.applyTouchAlpha();
            // Alpha is on a 0 to 255 scale, so 150 draws these two buttons partly transparent.
            deduseButton.setAlpha(150);
            reduceButton.setAlpha(150);

            showTrendLineImage = (ImageView) view.findViewById(AppResources.IdRes.trend_showtrendline);
            showTrendLineImage.setOnClickListener(tabClickListener);
            showTrendLineImage.setSelected(true);

            techAddPortfolioText = (TextView) view.findViewById(AppResources.IdRes.tech_add_portfolio_text);
            techAddPortfolioText.setVisibility(View.GONE);
            trendAddPortfolioText = (TextView) view.findViewById(AppResources.IdRes.trend_add_portfolio_text);
            trendAddPortfolioText.setVisibility(View.GONE);
            dayNightImage = (ImageView) view.findViewById(AppResources.IdRes.trend_day_night_switch);
            dayNightImage.setVisibility(View.VISIBLE);
            dayNightImage.setOnClickListener(tabClickListener);
            // A true flag shows the moon icon and a false flag shows the sun icon.
            if (!dayNightFlag) {
                dayNightImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.day_night_sun));
            } else {
                dayNightImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.day_night_moon));
            }

            addPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.trend_add_portfolio);
            addPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.trend_add_portfolio_layout);
            techAddPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.tech_add_portfolio);
            techAddPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.tech_add_portfolio_layout);
            immediateButton = (MainButton) view.findViewById(AppResources.IdRes.technology);
            technologyButton = (MainButton) view.findViewById(AppResources.IdRes.immediate);
            fieldDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_field);
            communityDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_communuty_button);
            communityUpDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_communuty_up_button);
            communityDownDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_communuty_down_button);
            multiChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_multchart);
            multiChartMsgDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_tv_mutledchartmsg);
            paintDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_paint);
            cutDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_cut);
            eraserDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_easer);
            eraserDivider.setVisibility(View.GONE);
            deduseDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_deduse);
            reduceDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_reduce);
            communityUpRefDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_communuty_up_button_ref);
            buttonRefDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_button_ref);
            compareDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_tred_compard);
            compareRefDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_tred_compard_ref);
            cdpDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_cdp);
            avlDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_AVL);
            tredDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_tred);
            detailDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_detail);
            priceDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_price);
            techAddPortfolioDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_tech_add_portfolio);
            showTrendLineDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_showtrendline);
            dayChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_daychart);
            weekChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_weekchart);
            monthChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_monthchart);
            rotateIcon = (ImageView) view.findViewById(AppResources.IdRes.rotate_icon);
            rotateIcon.setVisibility(View.VISIBLE);
            dividendsText = (FontFitTextView) view.findViewById(AppResources.IdRes.dividends);
            dividendsText.setOnClickListener(tabClickListener);

        } else {
            tredButton = (Button) view.findViewById(AppResources.IdRes.tred);
            detailButton = (Button) view.findViewById(AppResources.IdRes.detail);
            priceButton = (Button) view.findViewById(AppResources.IdRes.price);
            leftToolButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_up_button_ref);
            mainButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_down_button_ref);
            compareButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.tred_compard);
            compareRefButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.tred_compard_ref);
            cdpButton = (Button) view.findViewById(AppResources.IdRes.cdp);
            avlButton = (Button) view.findViewById(AppResources.IdRes.AVL);
            dayChartButton = (MainButton) view.findViewById(AppResources.IdRes.daychart);
            weekChartButton = (MainButton) view.findViewById(AppResources.IdRes.weekchart);
            monthChartButton = (MainButton) view.findViewById(AppResources.IdRes.monthchart);
            cutChartButton = (MainButton) view.findViewById(AppResources.IdRes.cutchart);
            chartExtraButton = (MainButton) view.findViewById(AppResources.IdRes.field);
            mainImageButton = (Q98ImageMainButton) view.findViewById(AppResources.IdRes.field_pattern);
            communityUpButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_up_button);
            communityDownButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_down_button);
            backButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.ib_multchart);
            multiChartMsgButton = (Button) view.findViewById(AppResources.IdRes.tv_mutledchartmsg);
            chartPrevButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_paint);
            chartNextButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_easer);
            deduseButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_deduse);
            reduceButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_reduce);

            immediateButton = (MainButton) view.findViewById(AppResources.IdRes.immediate);
            technologyButton = (MainButton) view.findViewById(AppResources.IdRes.technology);
            addPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.pattern_add_portfolio);
            addPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.pattern_add_portfolio_layout);
            techAddPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.tech_add_portfolio_pattern);
            techAddPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.tech_add_portfolio_layout_pattern);
        }
        // Everything from here on runs for both products, so the ids below must exist in the
        // layout for both.
        trendLineLayout = (LinearLayout) view.findViewById(AppResources.IdRes.trend_line_layout);
        chartLayout = (LinearLayout) view.findViewById(AppResources.IdRes.oringally_layout);
        codeLayoutTrend = (RelativeLayout) view.findViewById(AppResources.IdRes.relative_trend_line);
        stockTrendLineButton = (MainLinearButton) view.findViewById(AppResources.IdRes.stock_trend_line);
        stockNameTrendLine = (TextView) view
                .findViewById(AppResources.IdRes.stock_name_trend_line);
        stockIdTrendLine = (TextView) view.findViewById(AppResources.IdRes.stock_id_trend_line);
        // The trend-line selector always opens the commodity selector. The plain stock button
        // below gets that listener only outside the trend product.
        stockTrendLineButton.setOnClickListener(commoditySelectorClick);
        codeLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.relative);
        stockButton = (MainLinearButton) view.findViewById(AppResources.IdRes.stock);
        stockHorButton = (MainLinearButton) view.findViewById(AppResources.IdRes.stock_hor);
        stockName = (TextView) view.findViewById(AppResources.IdRes.stock_name);
        stockId = (TextView) view.findViewById(AppResources.IdRes.stock_id);
        stockNameHor = (TextView) view.findViewById(AppResources.IdRes.stock_name_hor);
        stockIdHor = (TextView) view.findViewById(AppResources.IdRes.stock_id_hor);
        if (!Quadetec.isTrendProduct()) {
            stockButton.setOnClickListener(commoditySelectorClick);
        }
        delayClose = (ImageView) view.findViewById(AppResources.IdRes.delay_close);
        warrantSumButton = (Button) view
                .findViewById(AppResources.IdRes.warrant_sum);
        warrantSumButton.setOnClickListener(tabClickListener);
        warrantIvAnalysisButton = (Button) view.findViewById(AppResources.IdRes.warrant_iv_Analysis);
        warrantIvAnalysisButton.setOnClickListener(tabClickListener);
        warrantMainButton = (Button) view.findViewById(AppResources.IdRes.warrant_main);
        warrantMainButton.setOnClickListener(tabClickListener);
        detailRow = (TableRow) view.findViewById(AppResources.IdRes.tableRow3);
        immediateButton.setOnClickListener(tabClickListener);
        technologyButton.setOnClickListener(tabClickListener);
        basicText = (FontFitTextView) view.findViewById(AppResources.IdRes.basic);
        basicText.setOnClickListener(tabClickListener);
        newsButton = (MainButton) view.findViewById(AppResources.IdRes.news);
        newsButton.setOnClickListener(tabClickListener);
        bargainingChipButton = (MainButton) view.findViewById(AppResources.IdRes.bargaing_chip);
        bargainingChipButton.setOnClickListener(tabClickListener);

        tredButton.setOnClickListener(tabClickListener);
        detailButton.setOnClickListener(tabClickListener);
        distributeButton = (Button) view.findViewById(AppResources.IdRes.distribute);
        distributeButton.setOnClickListener(tabClickListener);
        priceButton.setOnClickListener(tabClickListener);
        compareButton.setOnClickListener(tabClickListener);
        compareRefButton.setOnClickListener(tabClickListener);

        highLowButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.show_high_low);

        highLowButton.setOnClickListener(tabClickListener);
        cdpButton.setOnClickListener(tabClickListener);
        avlButton.setOnClickListener(tabClickListener);
        searchWarrantsButton = (Button) view.findViewById(AppResources.IdRes.search_warrants);
        searchWarrantsButton.setOnClickListener(noOpClick);
        horScrollView = (HorizontalScrollView) view.findViewById(AppResources.IdRes.hsView);

        titleBar = (TitleBar) view.findViewById(AppResources.IdRes.titleBar);
        // The help action in the title bar is wired only when chart notes are enabled and this is
        // not the trend product.
        if (showChartNote) {
            if (!Quadetec.isTrendProduct()) {
                titleBar.setQuestionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title_bdkey",
                                getResources()
                                        .getString(AppResources.StringRes.k_chart_note));
                        // The pattern-trader product uses a fixed page. Every other product builds
                        // the page path from Client.getAppId().
                        if (Quadetec.isPatternTraderFsProduct()) {
                            bundle.putString("url",
                                    "http://www.chartapp.example/app/twcharttrade/edu/8.html");
                        } else {
                            bundle.putString("url",
                                    "http://www.chartapp.example/app/" + Client.getAppId() + "/edu/8.html");
                        }
                        startActivity(new Intent(getActivity(),
                                ExplanationActivity.class).putExtras(bundle));
                    }
                });
            }
        }
        titleText = (TextView) view.findViewById(AppResources.IdRes.titleText);
        // This makes both add-to-portfolio layouts visible. The check further down then hides
        // addPortfolioLayout again when the item is already in a portfolio or this is a warrant
        // product.
        addPortfolioLayout.setVisibility(View.VISIBLE);
        techAddPortfolioLayout.setVisibility(View.VISIBLE);
        addPortfolioLayout.setOnClickListener(portfolioAddClick);
        techAddPortfolioLayout.setOnClickListener(portfolioAddClick);
        // In the trend product, hideDrawTools runs after this and can hide chartPrevButton and
        // paintDivider again, so it takes precedence over enableCache for those two views.
        if (enableCache) {
            chartPrevButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            if (Quadetec.isTrendProduct()) {
                multiChartMsgDivider.setVisibility(View.VISIBLE);
                paintDivider.setVisibility(View.VISIBLE);
            }
        } else {
            backButton.setVisibility(View.GONE);
            if (Quadetec.isTrendProduct()) {
                multiChartMsgDivider.setVisibility(View.GONE);
            }
        }
        techTableRow1 = (TableRow) view.findViewById(AppResources.IdRes.tech_tableRow1);
        techTableRow2 = (TableRow) view.findViewById(AppResources.IdRes.tech_tableRow2);
        chartRow = (TableRow) view.findViewById(AppResources.IdRes.tech_tableRow3);
        tredTableRow3 = (TableRow) view.findViewById(AppResources.IdRes.tred_tableRow3);
        // The trend product replaces the two technical rows with chartRow and the third tred row.
        if (Quadetec.isTrendProduct()) {
            techTableRow1.setVisibility(View.GONE);
            techTableRow2.setVisibility(View.GONE);
            chartRow.setVisibility(View.VISIBLE);
            tredTableRow3.setVisibility(View.VISIBLE);
            if (hideDrawTools) {
                cutChartButton.setVisibility(View.GONE);
                chartPrevButton.setVisibility(View.GONE);
                paintDivider.setVisibility(View.GONE);
                cutDivider.setVisibility(View.GONE);
            } else {
                cutChartButton.setVisibility(View.VISIBLE);
                chartPrevButton.setVisibility(View.VISIBLE);
                paintDivider.setVisibility(View.VISIBLE);
                cutDivider.setVisibility(View.VISIBLE);
            }
        }
        // This decides the final visibility of addPortfolioLayout. It is shown only when the
        // default item is in no portfolio and this is not a warrant product.
        if (!PortfolioManager.containsItemAnywhere(PortfolioManager
                .getDefaultItem()) && !Quadetec.isWarrantProduct()) {
            addPortfolioLayout.setVisibility(View.VISIBLE);
        } else {
            addPortfolioLayout.setVisibility(View.GONE);
        }
        // Selecting these text views lets a marquee ellipsize, if the layout sets one, scroll the
        // names.
        stockName.setSelected(true);
        stockNameTrendLine.setSelected(true);
        // May be null. When it is, the whole warrant/non-warrant label block further down is
        // skipped and the labels keep their layout defaults.
        CommodityRepository currentInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
        dayChartButton.setOnClickListener(tabClickListener);
        weekChartButton.setOnClickListener(tabClickListener);
        monthChartButton.setOnClickListener(tabClickListener);
        cutChartButton.setOnClickListener(tabClickListener);
        dayChartTrendLineButton = (MainButton) view
                .findViewById(AppResources.IdRes.daychart_trend_line);
        dayChartTrendLineButton.setOnClickListener(tabClickListener);
        weekChartTrendLineButton = (MainButton) view.findViewById(AppResources.IdRes.weekchart_trend_line);
        weekChartTrendLineButton.setOnClickListener(tabClickListener);
        monthChartTrendLineButton = (MainButton) view.findViewById(AppResources.IdRes.monthchart_trend_line);
        monthChartTrendLineButton.setOnClickListener(tabClickListener);
        cutChartTrendLineButton = (MainButton) view.findViewById(AppResources.IdRes.cutchart_trend_line);
        cutChartTrendLineButton.setOnClickListener(tabClickListener);
        mainImageButton.setOnClickListener(tabClickListener);
        // The trend product always shows the image pattern button. Elsewhere only the US market
        // uses it instead of the text field button.
        if (Quadetec.isTrendProduct()) {
            chartExtraButton.setVisibility(View.GONE);

            mainImageButton.setVisibility(View.VISIBLE);
            // The image rests at 150 of 255 and goes to full 255 while a finger is down or moving
            // over it.
            ViewUtils.setImageAlpha(mainImageButton, 150);
            // highlight the pattern button while it is pressed
            mainImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        ViewUtils.setImageAlpha(mainImageButton, 255);
                    } else {
                        ViewUtils.setImageAlpha(mainImageButton, 150);
                    }
                    // Returning false leaves the event unconsumed, so the click listener set above
                    // still fires.
                    return false;
                }
            });
        } else {
            if (Quadetec.isUsMarket()) {
                chartExtraButton.setVisibility(View.GONE);
                mainImageButton.setVisibility(View.VISIBLE);
            } else {
                chartExtraButton.setVisibility(View.VISIBLE);
                mainImageButton.setVisibility(View.GONE);
            }
        }
        chartExtraButton.setOnClickListener(tabClickListener);

        backButton.setOnClickListener(tabClickListener);
        chartPrevButton.setOnClickListener(tabClickListener);
        chartNextButton.setOnClickListener(tabClickListener);

        deduseButton.setOnClickListener(tabClickListener);
        reduceButton.setOnClickListener(tabClickListener);
        // Each of these two buttons has click, long-click and touch listeners attached.
        deduseButton.setOnLongClickListener(longClickListener);
        reduceButton.setOnLongClickListener(longClickListener);
        deduseButton.setOnTouchListener(touchListener);
        reduceButton.setOnTouchListener(touchListener);

        communityUpButton.setOnClickListener(tabClickListener);
        communityDownButton.setOnClickListener(tabClickListener);
        leftToolButton.setOnClickListener(tabClickListener);
        mainButton.setOnClickListener(tabClickListener);
        multiChartMsgButton.setOnClickListener(tabClickListener);
        checkBox2 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox2);
        checkBox3 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox3);
        checkBox4 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox4);
        checkBox5 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox5);
        checkBox6 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox6);
        checkBox7 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox7);
        checkBox8 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox8);
        // Each box gets its own listener instance. The listener does nothing, so the instances
        // hold no state to share.
        checkBox2.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox3.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox4.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox5.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox6.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox7.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox8.setOnCheckedChangeListener(new CheckedChangeListener());

        companyButton = (MainButton) view.findViewById(AppResources.IdRes.company);    //company info
        companyButton.setOnClickListener(tabClickListener);
        incomeButton = (MainButton) view.findViewById(AppResources.IdRes.income);
        incomeButton.setOnClickListener(tabClickListener);
        exDividendButton = (MainButton) view.findViewById(AppResources.IdRes.Ex);
        exDividendButton.setOnClickListener(tabClickListener);
        epsButton = (MainButton) view.findViewById(AppResources.IdRes.eps);
        epsButton.setOnClickListener(tabClickListener);

        reportText = (FontFitTextView) view.findViewById(AppResources.IdRes.report);
        reportText.setOnClickListener(tabClickListener);
        bullBearButton = (MainButton) view.findViewById(AppResources.IdRes.bull_bear);
        bullBearButton.setOnClickListener(tabClickListener);
        inventoryButton = (MainButton) view.findViewById(AppResources.IdRes.inventory);
        if (!Quadetec.isTrendProduct()) {
            inventoryButton.setOnClickListener(tabClickListener);
        } else {
            inventoryButton.setVisibility(View.GONE);
        }
        financingButton = (MainButton) view.findViewById(AppResources.IdRes.financing);
        financingButton.setOnClickListener(tabClickListener);

        mainThreeButton = (MainButton) view.findViewById(AppResources.IdRes.main_three);
        mainThreeButton.setOnClickListener(tabClickListener);
        actionButton = (MainButton) view.findViewById(AppResources.IdRes.main);
        actionButton.setOnClickListener(tabClickListener);
        stockerButton = (MainButton) view.findViewById(AppResources.IdRes.stocker);
        stockerButton.setOnClickListener(tabClickListener);
        // The stocker button is always hidden here. Later branches only set it GONE again and
        // never show it.
        stockerButton.setVisibility(View.GONE);
        mainAnalysis = (MainButton) view.findViewById(AppResources.IdRes.main_analysis);
        mainAnalysis.setOnClickListener(tabClickListener);
        mainPriceButton = (MainButton) view.findViewById(AppResources.IdRes.main_price);
        mainPriceButton.setVisibility(View.GONE);
        mainPriceButton.setOnClickListener(tabClickListener);
        relatedNewsButton = (MainButton) view.findViewById(AppResources.IdRes.relatednews);
        relatedNewsButton.setOnClickListener(tabClickListener);
        // Editor for the activity's private preferences. It needs getActivity() to be non-null,
        // which holds inside onCreateView.
        preferencesEditor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        periodEditor = preferencesEditor;
        dailyLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The cast applies to the dimension before dividing, so the truncation happens first. For
        // example, 50px gives 50 / 4 = 12, then 12 * 7 = 84, not 87.5.
        tallRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(AppResources.DimenRes.q98_row_height) / 4 * 7);

        // The two static chart conditions are replaced only when the current item is already in
        // the symbol cache: slot 0 gets the current item and slot 1 the default item. Otherwise
        // they keep their earlier values.
        if (PortfolioManager.cacheBySymbol
                .containsKey(PortfolioManager.getCurrentItem())) {
            Chart.conditions[0] = new ConditionItem(PortfolioManager.getCurrentItem(),
                    true);
            Chart.conditions[1] = new ConditionItem(PortfolioManager.getDefaultItem(),
                    true);
        }

        dailyRow = (LinearLayout) view.findViewById(AppResources.IdRes.layout_tred);
        detailLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_technology);   //technical
        basicLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_basic);
        bargainingLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_bargaing);

        warrantAnalysisLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_warrant_worth_Analysis);
        dailyTableRow = (TableRow) view.findViewById(AppResources.IdRes.tred_tableRow1);
        // This binds the same row as the earlier lookup of tred_tableRow3, so the field refers to
        // the same view.
        tredTableRow3 = (TableRow) view.findViewById(AppResources.IdRes.tred_tableRow3);
        newsLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_news);

        // On creation only the tred section is shown. The technical, basic, bargaining and news
        // sections start hidden.
        dailyRow.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        basicLayout.setVisibility(View.GONE);
        bargainingLayout.setVisibility(View.GONE);
        newsLayout.setVisibility(View.GONE);

        // These keep the params objects of the income and ex-dividend buttons. The Q98F branch
        // further down passes incomeParams to other buttons as well.
        incomeParams = (LinearLayout.LayoutParams) incomeButton.getLayoutParams();
        exParams = (LinearLayout.LayoutParams) exDividendButton.getLayoutParams();

        // Trend product only: applies the red theme, the title_block backgrounds and the shared
        // text color list to the tab and toolbar views.
        if (Quadetec.isTrendProduct()) {
            mainLinearLayout = (LinearLayout) view.findViewById(AppResources.IdRes.mainLinearLayout);
            mainLinearLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            ViewUtils.setBackground(stockHorButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            chartLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_lightred));
            ViewUtils.setBackground(stockButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            LinearLayout.LayoutParams layoutStock = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // The margins are raw pixels; this is a 7px top margin.
            layoutStock.setMargins(0, 7, 0, 0);
            stockName.setLayoutParams(layoutStock);
            stockName.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(immediateButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            immediateButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(technologyButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            technologyButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(basicText,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            basicText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(bargainingChipButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            bargainingChipButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(newsButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            newsButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            trendLineLayoutDivider = (LinearLayout) view.findViewById(AppResources.IdRes.trend_line_layout_divider);
            trendLineLayoutDivider.setVisibility(View.VISIBLE);
            dailyTableRow.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            tredTableRow3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            // Gives the third tred row a fixed height of one q98 row and wrap-content width, with
            // no margins.
            LinearLayout.LayoutParams layoutTech = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(AppResources.DimenRes.q98_row_height));
            layoutTech.setMargins(0, 0, 0, 0);
            tredTableRow3.setLayoutParams(layoutTech);
            leftToolButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            leftToolButton.setTypeface(leftToolButton.getTypeface(), Typeface.BOLD);
            ViewUtils.setBackground(communityUpRefDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            mainButton.setTypeface(leftToolButton.getTypeface(), Typeface.BOLD);
            ViewUtils.setBackground(buttonRefDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            trendAddPortfolioText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(avlDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            tredButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(tredDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            detailButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(detailDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            priceButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(priceDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareRefButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(backButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(multiChartMsgButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareRefDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            cdpButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(cdpDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            avlButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            chartRow.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            float dimen = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            // Divider width is 1 raw pixel and fills the parent height. The same params object is
            // set on every divider below and on the optional forecast and adam dividers.
            LinearLayout.LayoutParams divider = new LinearLayout.LayoutParams(1,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            divider.setMargins(
                    0,
                    (int) getResources()
                                    .getDimension(AppResources.DimenRes.q98_buttom_item_margin_top), 0, 0);
            ViewUtils.setBackground(communityDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            communityDivider.setLayoutParams(divider);
            communityUpButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(communityUpDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            communityUpDivider.setLayoutParams(divider);
            communityDownButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(communityDownDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            communityDownDivider.setLayoutParams(divider);
            techAddPortfolioText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(techAddPortfolioDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            techAddPortfolioDivider.setLayoutParams(divider);
            ViewUtils.setBackground(showTrendLineDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            showTrendLineDivider.setLayoutParams(divider);
            dayChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(dayChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            dayChartDivider.setLayoutParams(divider);
            weekChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(weekChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            weekChartDivider.setLayoutParams(divider);
            monthChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(monthChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            monthChartDivider.setLayoutParams(divider);
            cutChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(cutDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            cutDivider.setLayoutParams(divider);
            chartExtraButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(fieldDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            fieldDivider.setLayoutParams(divider);
            ViewUtils.setBackground(multiChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            multiChartDivider.setLayoutParams(divider);
            ViewUtils.setBackground(multiChartMsgDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            multiChartMsgDivider.setLayoutParams(divider);
            ViewUtils.setBackground(paintDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            paintDivider.setLayoutParams(divider);
            ViewUtils.setBackground(eraserDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            eraserDivider.setLayoutParams(divider);
            ViewUtils.setBackground(deduseDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            deduseDivider.setLayoutParams(divider);
            ViewUtils.setBackground(reduceDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            reduceDivider.setLayoutParams(divider);
            ViewUtils.setBackground(companyButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            companyButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(incomeButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            incomeButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(exDividendButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            exDividendButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(epsButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            epsButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(reportText,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            reportText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(dividendsText,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            dividendsText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollViewParams.setMargins(0, (int) getResources().getDimension(AppResources.DimenRes.q98_buttom_item_margin_top), 0, 0);
            horScrollView.setLayoutParams(scrollViewParams);
            ViewUtils.setBackground(horScrollView,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            bullBearButton.setVisibility(View.VISIBLE);
            ViewUtils.setBackground(bullBearButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            bullBearButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(inventoryButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            inventoryButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(financingButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            financingButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(mainThreeButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainThreeButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(actionButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            actionButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(stockerButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            stockerButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(mainAnalysis,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainAnalysis.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(mainPriceButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainPriceButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            // The screen size is only used by the fixed-width branch that handles markets other
            // than the US.
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            // The simplified variant is tested first. It gives the three main tabs equal weight 1
            // and leaves the company button's weight unchanged.
            if (Quadetec.isUsSimplifiedCnVariant()) {
                LinearLayout.LayoutParams bargain = (LinearLayout.LayoutParams) technologyButton.getLayoutParams();
                bargain.weight = 1;
                LinearLayout.LayoutParams technical = (LinearLayout.LayoutParams) immediateButton.getLayoutParams();
                technical.weight = 1;
                LinearLayout.LayoutParams basic = (LinearLayout.LayoutParams) basicText.getLayoutParams();
                basic.weight = 1;
                dividendsText.setVisibility(View.VISIBLE);
            } else if (Quadetec.isUsMarket()) {
                LinearLayout.LayoutParams bargain = (LinearLayout.LayoutParams) technologyButton.getLayoutParams();
                bargain.weight = 1;
                LinearLayout.LayoutParams technical = (LinearLayout.LayoutParams) immediateButton.getLayoutParams();
                technical.weight = 1;
                LinearLayout.LayoutParams basic = (LinearLayout.LayoutParams) basicText.getLayoutParams();
                // In the US market the basic tab is narrower (0.8) and the company button wider
                // (1.5) than the other weighted tabs.
                basic.weight = 0.8f;
                dividendsText.setVisibility(View.VISIBLE);
                if (!Quadetec.isUsSimplifiedCnVariant()) {
                    LinearLayout.LayoutParams companyInfo = (LinearLayout.LayoutParams) companyButton
                            .getLayoutParams();
                    companyInfo.weight = 1.5f;
                }
            } else {
                int margin = (int) getActivity().getResources()
                        .getDimension(AppResources.DimenRes.q98_toolbar_bt_margin);
                // Splits the width left after four toolbar margins into 52 parts: 10 each for
                // company, income, EPS and report, and 12 for ex-dividend. For example, 1080px
                // with a 10px margin gives all = 1040, so 200 for each of the four and 240 for
                // ex-dividend, which adds up to 1040. Integer division can leave a few pixels
                // unused.
                int all = size.x - 4 * margin;
                int company = (all * 10) / 52;
                int income = company;
                int exDividend = (all * 12) / 52;
                int sex = company;
                int report = company;
                LinearLayout.LayoutParams companyInfo = (LinearLayout.LayoutParams) companyButton
                        .getLayoutParams();
                companyInfo.width = company;
                LinearLayout.LayoutParams incomeP = (LinearLayout.LayoutParams) incomeButton
                        .getLayoutParams();
                incomeP.width = income;
                LinearLayout.LayoutParams exDividendP = (LinearLayout.LayoutParams) exDividendButton
                        .getLayoutParams();
                exDividendP.width = exDividend;
                LinearLayout.LayoutParams sexP = (LinearLayout.LayoutParams) epsButton
                        .getLayoutParams();
                sexP.width = sex;
                LinearLayout.LayoutParams reportP = (LinearLayout.LayoutParams) reportText
                        .getLayoutParams();
                reportP.width = report;
            }

            // The forecast and adam tabs exist only inside the trend branch, because they reuse
            // the divider params defined above.
            if (Quadetec.hasChannelNav()) {
                chartTabsLeft = (MainButton) view.findViewById(AppResources.IdRes.trend_forecast);
                chartTabsLeft.setVisibility(View.VISIBLE);
                chartTabsLeft.setTextColor(getResources().getColorStateList(
                        AppResources.ColorRes.earlylearner_portfolio_textcolor));
                chartTabsLeft.setOnClickListener(tabClickListener);
                LinearLayout chartTabsLeftDividerLayout = (LinearLayout) view
                        .findViewById(AppResources.IdRes.dividing_line_forecast);
                chartTabsLeftDividerLayout.setVisibility(View.VISIBLE);
                ViewUtils.setBackground(chartTabsLeftDividerLayout,
                        getResources().getDrawable(AppResources.DrawableRes.title_block));
                chartTabsLeftDividerLayout.setLayoutParams(divider);
            }
            if (Quadetec.hasChannelTabs()) {
                adamButton = (MainButton) view.findViewById(AppResources.IdRes.trend_adam);
                adamButton.setVisibility(View.VISIBLE);
                adamButton.setTextColor(getResources().getColorStateList(
                        AppResources.ColorRes.earlylearner_portfolio_textcolor));
                adamButton.setOnClickListener(tabClickListener);
                LinearLayout adamLayout = (LinearLayout) view
                        .findViewById(AppResources.IdRes.dividing_line_adam);
                adamLayout.setVisibility(View.VISIBLE);
                ViewUtils.setBackground(adamLayout,
                        getResources().getDrawable(AppResources.DrawableRes.title_block));
                adamLayout.setLayoutParams(divider);
            }
        } else {
            bullBearButton.setVisibility(View.GONE);
        }

        // Warrant commodities get the warrant tab labels. Anything else gets the normal labels.
        if (currentInfo != null) {
            if (currentInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
                // In the Q98F product a warrant shows only immediateButton, at weight 5. The
                // non-warrant branch below restores it to weight 1 and shows the other tabs again.
                if (Quadetec.isQ98FProduct()) {
                    chartExtraButton.setVisibility(View.GONE);
                    mainImageButton.setVisibility(View.GONE);
                    newsButton.setVisibility(View.GONE);
                    basicText.setVisibility(View.GONE);
                    bargainingChipButton.setVisibility(View.GONE);
                    technologyButton.setVisibility(View.GONE);
                    LinearLayout.LayoutParams bargain = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 5);
                    immediateButton.setLayoutParams(bargain);
                }

                // The checks run in this order. A 360dp-wide screen gets bottom padding of 10, 12
                // or 20 for heights up to 960, 1280 or 1920px. A 360dp screen taller than 1920px
                // falls through to the last branch and gets padding 10.
                if (smallestScreenWidthDp == 360 && FragmentTabActivity.screenHeightPixels <= 960) {
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 10);   //leftPadding, topPadding, rightPadding, bottomPadding
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 10);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 10);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 10);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 10);

                } else if (smallestScreenWidthDp == 360 && FragmentTabActivity.screenHeightPixels <= 1280) {
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 12);
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 12);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 12);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 12);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 12);

                } else if (smallestScreenWidthDp == 360 && FragmentTabActivity.screenHeightPixels <= 1920) {
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 20);
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 20);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 20);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 20);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 20);

                } else if (smallestScreenWidthDp >= 600) {
                    newsButton.setText("情境\n試算");
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 0);
                    basicText.setText("基本\n資料");
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 0);
                    bargainingChipButton.setText("價值\n分析");
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 0);
                    technologyButton.setText("歷史\n對照");
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 0);
                    immediateButton.setText("即時\n對照");
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 0);

                } else {
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 10);
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 10);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 10);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 10);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 10);
                }
            } else {
                if (Quadetec.isQ98FProduct()) {
                    basicText.setVisibility(View.VISIBLE);
                    bargainingChipButton.setVisibility(View.VISIBLE);
                    technologyButton.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams technical = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    immediateButton.setLayoutParams(technical);
                }

                // Non-warrant labels use the normal text size and leave padding as the layout
                // defines it.
                newsButton.setText(getResources().getString(
                        AppResources.StringRes.news));
                newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
                basicText.setText(getResources().getString(
                        AppResources.StringRes.basic));
                basicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
                bargainingChipButton.setText(getResources().getString(
                        AppResources.StringRes.bargaing_chip));
                bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.q98_text_size));
                technologyButton.setText(getResources().getString(
                        AppResources.StringRes.technology));
                technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
                immediateButton.setText(getResources().getString(
                        AppResources.StringRes.immediate));
                immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
            }
        }

        // Outside the US and Chinese markets the buttons depend on the product. In the US and
        // Chinese markets bargaining chip, ex-dividend, warrant search and high/low are always
        // hidden.
        if (!(Quadetec.isUsMarket() || Quadetec.isChinaMarket())) {
            if (Quadetec.isQ98FProduct()) {
                reportText.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                distributeButton.setVisibility(View.GONE);
                stockerButton.setVisibility(View.GONE);
                mainAnalysis.setVisibility(View.GONE);
                mainPriceButton.setVisibility(View.GONE);
                // The ex-dividend and financing buttons are given incomeButton's own params
                // object. All three share it from then on, so a width or weight change made to one
                // applies to all three.
                exDividendButton.setLayoutParams(incomeParams);
                financingButton.setLayoutParams(incomeParams);
            } else if (Quadetec.isWarrantProduct()) {
                stockerButton.setVisibility(View.GONE);
                mainAnalysis.setVisibility(View.GONE);
                mainPriceButton.setVisibility(View.GONE);
            } else if (!Quadetec.isQ98SProduct()
                    && !Quadetec.isQ98AProduct()
                    && !Quadetec.isQuadetecProduct()
                    && Quadetec.isTaiwanMarket()) {
                stockerButton.setVisibility(View.GONE);
                mainAnalysis.setVisibility(View.GONE);
                mainPriceButton.setVisibility(View.GONE);
                bargainingChipButton.setVisibility(View.VISIBLE);
                exDividendButton.setVisibility(View.VISIBLE);
                searchWarrantsButton.setVisibility(View.GONE);
                highLowButton.setVisibility(View.VISIBLE);
            }
        } else {
            bargainingChipButton.setVisibility(View.GONE);
            exDividendButton.setVisibility(View.GONE);
            searchWarrantsButton.setVisibility(View.GONE);
            highLowButton.setVisibility(View.GONE);
        }

        // Runs after the warrant and market blocks, so this flag alone decides the final
        // visibility of the news button.
        newsButton.setVisibility(Quadetec.isNewsForTaiwan() ? View.VISIBLE : View.GONE);

        // The merged pieces name some of the views bound above under names of their own.
        stockTitle = noteText = titleText;
        titleTextView = (FontFitTextView) titleText;
        titleLinearButton = stockHorButton;
        quoteButton = dailyTabButton = immediateButton;
        trendButton = detailTabButton = technologyButton;
        basicButton = basicTabText = basicText;
        bargainingTabButton = bargainingChipButton;
        extraTabButton = newsButton;
        extraLayout = newsLayout;
        warrantLayout = warrantAnalysisLayout;
        button = distributeButton;
        altDetailTab0 = warrantSumButton;
        altDetailTab1 = warrantIvAnalysisButton;
        altDetailTab2 = warrantMainButton;
        summaryTab2 = mainThreeButton;
        summaryTab4 = stockerButton;
        summaryTab6 = mainPriceButton;
        singleTabButton = relatedNewsButton;
        chartChartExtraButton = chartExtraButton;
        btnHalfA = compareButton;
        btnHalfB = compareRefButton;
        zoomButton = highLowButton;
        chartTab3 = periodButton = minuteChartButton = cutChartButton;
        minuteTrendButton = cutChartTrendLineButton;
        compareInfoButton = multiChartMsgButton;
        trendLineImage = showTrendLineImage;
        saveTrendlineImage = saveTrendLineImage;
        trendToolbarLayout = chartRow;
        trendContainerLayout = tredTableRow3;
        trendTredLayout = tredDivider;
        trendCdpLayout = cdpDivider;
        trendCompareLayout = compareDivider;
        trendPriceLayout = priceDivider;
        trendDetailLayout = detailDivider;
        trendAvlLayout = avlDivider;
        compareButtonLayout = multiChartDivider;
        compareLayout = multiChartMsgDivider;
        paintButtonLayout = paintLayout = drawToolsLayout = paintDivider;
        eraserLayout = autoSupportLayout = extraToolsLayout = eraserDivider;
        chartRow1 = cutDivider;
        deduseLayout = deduseDivider;
        reduceLayout = reduceDivider;
        saveLayout = dayNightLayout = showTrendLineDivider;

        // Called last, after every view has been bound and styled.
        loadCurrentStock();
        return view;
    }
    public static boolean gainChartMode = false;
    public static boolean noteChartMode = false;
    public MainButton chartChartExtraButton;
    MainButton summaryTab2;
    MainButton summaryTab4;
    MainButton summaryTab6;
    MainButton singleTabButton;
    Button altDetailTab0;
    Button altDetailTab1;
    Button altDetailTab2;
    TextView noteText;
    LinearLayout drawToolsLayout;
    LinearLayout chartRow1;
    LinearLayout extraToolsLayout;
    Fragment extraFragment;
    MainButton toolButton1;
    MainButton toolButton2;
    FontFitTextView toolLabel;
    MainButton toolButton3;

    /**
     * setSummaryTabSelected(2) also sets bullBearButton's visibility from stockInfo's market. For
     * a trend product whose stockInfo is not a Future, the button becomes visible again right
     * after being set GONE here.
     */
    public void updateForSymbol( PortfolioEntry pf ) {
        if ( hasIndustryCode( CommodityRepository.cache.getCommodity( pf.getKey() ).getClassifications() ) ) {
            bullBearButton.setVisibility( View.GONE );
            inventoryButton.setVisibility( View.GONE );
            financingButton.setVisibility( View.GONE );
            summaryTab4.setLayoutParams( incomeParams );
            setSummaryTabSelected( 2 );
            currentIndex = 1;
            currentIndexType = 2;
            mainTab = 3;
            // subTab is only raised, never lowered, so a sub-tab already at 2 or above is kept.
            if ( subTab < 2 ) {
                subTab = 2;
            }
        } else {
            if ( Quadetec.isTrendProduct() ) {
                bullBearButton.setVisibility( View.VISIBLE );
            }
            if ( !Quadetec.isTrendProduct() ) {
                inventoryButton.setVisibility( View.VISIBLE );
            }
            financingButton.setVisibility( View.VISIBLE );
            summaryTab4.setLayoutParams( exParams );
        }
    }

    /**
     * Walks each sector up its parent chain and checks whether it ends at sector 599.
     */
    public boolean hasIndustryCode( List<Integer> ls ) {
        // The first step up the chain is taken before any check, and the walk stops at the sector
        // whose own parent is 0, so the value compared is that top-level ancestor. For example,
        // with 1203 under 599 and 599 under 0, 1203 steps to 599, then stops because 599's parent
        // is 0. An id missing from Sector.sectors is compared unchanged. An empty list returns
        // false.
        for ( int i = 0; i < ls.size(); i++ ) {
            int value = ls.get( i ).intValue();
            while ( Sector.sectors.containsKey( value ) ) {
                value = Sector.sectors.get( value ).getParentId();
                if ( Sector.sectors.get( value ) == null
                        || Sector.sectors.get( Integer.valueOf( value ) ).getParentId() == 0 ) {
                    break;
                }
            }
            if ( value == 599 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Highlights the selected chart tab and de-highlights the others.
     * 
     * @param idx
     *            the index number to be selected
     */
    public void setChartTabSelected( int idx ) {
        // Every primary and alternate tab is cleared first, then both copies for idx are selected.
        // An idx outside 0..3 leaves none selected.
        weekChartButton.setSelected( false );
        dayChartButton.setSelected( false );
        monthChartButton.setSelected( false );
        cutChartButton.setSelected( false );
        weekChartTrendLineButton.setSelected( false );
        dayChartTrendLineButton.setSelected( false );
        monthChartTrendLineButton.setSelected( false );
        cutChartTrendLineButton.setSelected( false );
        // The prev/next buttons mirror the static trendlinechart modes rather than idx.
        chartNextButton.setSelected( trendlinechart.autoSupport );
        chartPrevButton.setSelected( trendlinechart.altDrawMode );
        chartTabSelectedFlag = false;
        if ( Quadetec.isQ98FProduct() ) {
            mainImageButton.setVisibility( View.GONE );
            chartChartExtraButton.setVisibility( View.GONE );
            if ( taChartFragment != null && taChartFragment.mainButtonC != null ) {
                taChartFragment.mainButtonC.setVisibility( View.GONE );
            }
            if ( taChartFragment != null && taChartFragment.mainImageButton != null ) {
                taChartFragment.mainImageButton.setVisibility( View.GONE );
            }
        }
        if ( idx == 0 ) {
            dayChartButton.setSelected( true );
            dayChartTrendLineButton.setSelected( true );
        } else if ( idx == 1 ) {
            weekChartButton.setSelected( true );
            weekChartTrendLineButton.setSelected( true );
        } else if ( idx == 2 ) {
            monthChartButton.setSelected( true );
            monthChartTrendLineButton.setSelected( true );
        } else if ( idx == 3 ) {
            cutChartButton.setSelected( true );
            cutChartTrendLineButton.setSelected( true );
        }
        // Shown for idx below 3, including negative values, and hidden from 3 up.
        if ( chartTabsLeft != null ) {
            chartTabsLeft.setVisibility( idx < 3 ? View.VISIBLE : View.GONE );
        }
        if ( adamButton != null ) {
            adamButton.setVisibility( idx >= 3 ? View.GONE : View.VISIBLE );
        }

        // Runs last so the chart fragment sees the final selection and visibility.
        if ( taChartFragment != null ) {
            taChartFragment.updateButtons();
        }
    }

    /**
     * Set the Detail tab view as selected.
     * 
     * @param idx
     *            the index to be set as selected.
     */
    public void setDetailTabSelected( int idx ) {
        // detailRow is shown only for idx 1, hidden for 0 and 2, and left as it was for 3 to 5.
        // The alternate tabs exist only for 0 to 2.
        companyButton.setSelected( false );
        incomeButton.setSelected( false );
        exDividendButton.setSelected( false );
        epsButton.setSelected( false );
        reportText.setSelected( false );
        altDetailTab0.setSelected( false );
        altDetailTab1.setSelected( false );
        altDetailTab2.setSelected( false );
        dividendsText.setSelected( false );
        if ( idx == 0 ) {
            companyButton.setSelected( true );
            altDetailTab0.setSelected( true );
            detailRow.setVisibility( View.GONE );
        } else if ( idx == 1 ) {
            incomeButton.setSelected( true );
            altDetailTab1.setSelected( true );
            detailRow.setVisibility( View.VISIBLE );
        } else if ( idx == 2 ) {
            exDividendButton.setSelected( true );
            altDetailTab2.setSelected( true );
            detailRow.setVisibility( View.GONE );
        } else if ( idx == 3 ) {
            epsButton.setSelected( true );
        } else if ( idx == 4 ) {
            reportText.setSelected( true );
        } else if ( idx == 5 ) {
            dividendsText.setSelected( true );
        }
    }

    /**
     * Set the summary tab as selected.
     * 
     * @param idx
     *            the index tab that is selected.
     */
    public void setSummaryTabSelected( int idx ) {
        bullBearButton.setSelected( false );
        inventoryButton.setSelected( false );
        financingButton.setSelected( false );
        summaryTab2.setSelected( false );
        actionButton.setSelected( false );
        summaryTab4.setSelected( false );
        mainAnalysis.setSelected( false );
        summaryTab6.setSelected( false );
        // Index 0 maps to inventoryButton, 1 to financingButton and 7 to bullBearButton. Any index
        // outside 0..7 leaves every summary button unselected.
        if ( idx == 0 ) {
            inventoryButton.setSelected( true );
        } else if ( idx == 1 ) {
            financingButton.setSelected( true );
        } else if ( idx == 2 ) {
            summaryTab2.setSelected( true );
        } else if ( idx == 3 ) {
            actionButton.setSelected( true );
        } else if ( idx == 4 ) {
            summaryTab4.setSelected( true );
            // In trend products index 4 leaves two buttons selected at once.
            if ( Quadetec.isTrendProduct() ) {
                actionButton.setSelected( true );
            }
        } else if ( idx == 5 ) {
            mainAnalysis.setSelected( true );
        } else if ( idx == 6 ) {
            summaryTab6.setSelected( true );

            // Runs 100 ms later on the UI thread rather than now. scrollTo with the view's full
            // width is clamped to the largest scroll offset, which brings the rightmost tab into
            // view.
            horScrollView.postDelayed( new Runnable() {

                @Override
                public void run() {
                    horScrollView.scrollTo( horScrollView.getWidth(), 0 );
                }
            }, 100L );
        } else if ( idx == 7 ) {
            bullBearButton.setSelected( true );
        }

        // For futures the same buttons keep their indexes but get new labels: index 0
        // (inventoryButton) shows bull_bear, index 1 shows three_main and index 2 shows
        // open_interest. Callers pass indexes by position, not by label.
        if ( stockInfo.getMarket() == SystemUtils.SecurityType.Future ) {
            bullBearButton.setVisibility( View.GONE );
            inventoryButton.setText( AppResources.StringRes.bull_bear );
            financingButton.setText( AppResources.StringRes.three_main );
            summaryTab2.setText( AppResources.StringRes.open_interest );

            if ( Quadetec.isQ98FProduct() ) {
                financingButton.setLayoutParams( incomeParams );
                summaryTab2.setLayoutParams( incomeParams );
            } else {
                financingButton.setLayoutParams( incomeParams );
                summaryTab2.setLayoutParams( exParams );
            }
        } else {
            if ( Quadetec.isTrendProduct() ) {
                bullBearButton.setVisibility( View.VISIBLE );
            }
            inventoryButton.setText( AppResources.StringRes.inventory );
            financingButton.setText( AppResources.StringRes.financing );
            summaryTab2.setText( AppResources.StringRes.three_main );
            if ( Quadetec.isQ98FProduct() ) {
                financingButton.setLayoutParams( incomeParams );
                summaryTab2.setLayoutParams( incomeParams );
            } else {
                financingButton.setLayoutParams( exParams );
                summaryTab2.setLayoutParams( incomeParams );
            }
        }
    }

    public void setSingleTabSelected( int idx ) {
        singleTabButton.setSelected( false );
        // Any idx other than 0 leaves the single tab unselected.
        if ( idx == 0 ) {
            singleTabButton.setSelected( true );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run first, because the checks below read buttonsHighlighted and the avlFlag branch
        // overwrites what it loads.
        loadPreferences();
        currentStockId = PortfolioManager.getDefaultItem();
        if ( stockInfo == null )
            return;
        if ( stockInfo.getMarket() != SystemUtils.SecurityType.Warrant ) {
            if ( !PortfolioManager.getCurrentItem().equals( "" ) ) {
                if ( CommodityRepository.cache.hasCommodity( PortfolioManager
                        .getCurrentItem() ) ) {
                    onSymbolChanged( CommodityRepository.cache.getCommodity( PortfolioManager.getCurrentItem() )
                            .getName(), PortfolioManager.getCurrentItem() );
                }
            } else {
                // An empty current item falls back to the default symbol, which also becomes slot
                // 0, before the name lookup.
                PortfolioManager.setCurrentItem( PortfolioManager
                        .getDefaultSymbol(), false );
                PortfolioManager.setSlotSymbol( 0, PortfolioManager
                        .getCurrentItem() );
                onSymbolChanged( CommodityRepository.cache.getCommodity( PortfolioManager.getCurrentItem() ).getName(),
                        PortfolioManager.getCurrentItem() );
            }
        } else {
            // For warrants, realtime is started only when no current item is set. Otherwise
            // nothing is started here.
            if ( stockInfo != null
                    && stockInfo.getMarket() == SystemUtils.SecurityType.Warrant ) {
                String sym = PortfolioManager.getCurrentItem();
                if ( sym != null && sym.equals( "" ) ) {
                    startRealtime( PortfolioManager.getDefaultItem() );
                }
            }
        }
        // Registered on every resume and cleared in onPause, so quote updates only reach this
        // fragment while it is resumed.
        RealtimeQuoteCache.setUpdateListener( quoteListener );
        // Only when slot 0 actually takes the symbol does chart condition 0 get the new symbol. It
        // is then flagged changed so the chart picks it up.
        if ( PortfolioManager.setSlotSymbol( 0, PortfolioManager
                .getCurrentItem() ) ) {
            Chart.conditions[0].name = PortfolioManager.getCurrentItem();
            Chart.conditions[0].checked = true;
            if ( !PortfolioManager.getCurrentItem().equals( "" )
                    && stockInfo.getMarket() != SystemUtils.SecurityType.Warrant ) {
                PortfolioEntry pf = PortfolioManager.cacheBySymbol.get( PortfolioManager
                        .getCurrentItem() );
            }
        }

        // The icons show an add action when the default item is in no portfolio and a delete
        // action when it is. The trend product uses its own images and 10 px padding.
        if ( !PortfolioManager.containsItemAnywhere( PortfolioManager
                .getDefaultItem() ) && !Quadetec.isWarrantProduct() ) {
            if ( !Quadetec.isTrendProduct() ) {
                addPortfolioLayout.setVisibility( View.VISIBLE );
                techAddPortfolioImage.setImageResource( AppResources.DrawableRes.add_portfolio );
                addPortfolioImage.setImageResource( AppResources.DrawableRes.add_portfolio );
                if ( taChartFragment != null
                        && taChartFragment.portfolioIcon != null ) {
                    taChartFragment.portfolioIcon.setImageResource( AppResources.DrawableRes.add_portfolio );
                }

            } else {
                addPortfolioLayout.setVisibility( View.VISIBLE );
                techAddPortfolioImage.setImageResource( AppResources.DrawableRes.earlylearner_plus_gray );
                addPortfolioImage.setImageResource( AppResources.DrawableRes.earlylearner_plus_gray );
                addPortfolioImage.setPadding( 10, 10, 10, 10 );
                techAddPortfolioImage.setPadding( 10, 10, 10, 10 );
                if ( taChartFragment != null
                        && taChartFragment.portfolioIcon != null ) {
                    taChartFragment.portfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_plus_gray );
                    taChartFragment.portfolioIcon.setPadding( 10, 10, 10, 10 );
                }
                addPortfolioImage.setPadding( 10, 10, 10, 10 );

            }

        } else {
            // techAddPortfolioLayout is only ever made visible here, never hidden.
            techAddPortfolioLayout.setVisibility( View.VISIBLE );
            addPortfolioLayout.setVisibility( View.VISIBLE );
            if ( !Quadetec.isTrendProduct() ) {
                addPortfolioImage.setImageResource( AppResources.DrawableRes.q98_portfolioitem_delete );
                techAddPortfolioImage.setImageResource( AppResources.DrawableRes.q98_portfolioitem_delete );
                if ( taChartFragment != null
                        && taChartFragment.portfolioIcon != null ) {
                    taChartFragment.portfolioIcon.setImageResource( AppResources.DrawableRes.q98_portfolioitem_delete );
                }

            } else {
                addPortfolioImage.setImageResource( AppResources.DrawableRes.earlylearner_trashcan_unpress );
                techAddPortfolioImage.setImageResource( AppResources.DrawableRes.earlylearner_trashcan_unpress );
                addPortfolioImage.setPadding( 10, 10, 10, 10 );
                techAddPortfolioImage.setPadding( 10, 10, 10, 10 );
                if ( taChartFragment != null
                        && taChartFragment.portfolioIcon != null ) {
                    taChartFragment.portfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_trashcan_unpress );
                    taChartFragment.portfolioIcon.setPadding( 10, 10, 10, 10 );
                }
                addPortfolioImage.setPadding( 10, 10, 10, 10 );

            }
        }

        if ( futureMode ) {
            addPortfolioImage.setVisibility( View.GONE );
        }
        showPortfolioWord( PortfolioManager.containsItemAnywhere( PortfolioManager.getDefaultItem() ) );

        // The market and code pick the first visibility for bargainingChipButton and button. The product
        // checks that follow run afterwards and override these choices, so their order matters.
        if ( stockInfo != null ) {
            if ( stockInfo.getMarket() != SystemUtils.SecurityType.Stock ) {
                if ( stockInfo.getMarket() == SystemUtils.SecurityType.Future || !stockInfo.getCode().equals( "TW" ) ) {
                    bargainingChipButton.setVisibility( View.GONE );
                    button.setVisibility( View.GONE );
                } else {
                    if ( stockInfo.getMarket() == SystemUtils.SecurityType.Index || stockInfo.getMarket() == SystemUtils.SecurityType.MarketIndex ) {
                        bargainingChipButton.setVisibility( View.VISIBLE );
                        button.setVisibility( View.GONE );
                    } else {
                        bargainingChipButton.setVisibility( View.VISIBLE );
                        button.setVisibility( View.VISIBLE );
                    }
                }
            } else {
                if ( !stockInfo.getCode().equals( "TW" ) ) {
                    bargainingChipButton.setVisibility( View.GONE );
                    button.setVisibility( View.VISIBLE );
                } else {
                    if ( Quadetec.isPatternTraderTw() ) {
                        bargainingChipButton.setVisibility( View.GONE );
                        button.setVisibility( View.VISIBLE );
                    } else {
                        bargainingChipButton.setVisibility( View.VISIBLE );
                        button.setVisibility( View.VISIBLE );
                    }
                }
            }
        }

        if ( Quadetec.isPatternTraderTw() ) {
            bargainingChipButton.setVisibility( View.GONE );
            button.setVisibility( View.VISIBLE );
        }

        // Forex forces avlFlag off without writing the preference, so the stored value comes back
        // for other markets.
        if ( stockInfo.getMarket() == SystemUtils.SecurityType.Forex ) {
            avlButton.setVisibility( View.GONE );
            avlFlag = false;
        } else {
            avlButton.setVisibility( View.VISIBLE );
            avlFlag = prefs.getBoolean( "AVL_flag", false );
        }
        if ( Quadetec.isQ98FProduct() ) {
            button.setVisibility( View.GONE );
        }
        if ( Quadetec.isPatternTraderFamily() ) {
            bargainingChipButton.setVisibility( View.GONE );
        }
        // isLocked holds for TW stocks, futures and warrants only. onPause resets it because it is
        // static.
        if ( (stockInfo.getMarket() == SystemUtils.SecurityType.Stock && stockInfo.getCode().equals( "TW" )) || stockInfo.getMarket() == SystemUtils.SecurityType.Future
                || stockInfo.getMarket() == SystemUtils.SecurityType.Warrant ) {
            isLocked = true;
        } else {
            isLocked = false;
        }

        // When the highlight flag is on, high-low display is switched off and persisted as false.
        // The next loadPreferences therefore reads showHighLow as false.
        if ( buttonsHighlighted ) {

            setMainButtonEnabled( !buttonsHighlighted );

            // commit() writes synchronously, so the value is on disk before the next read below.
            prefs = getActivity().getSharedPreferences( "tabfragment", Context.MODE_PRIVATE );
            prefs.edit().putBoolean( "tred_compard_flag", buttonsHighlighted )
                    .commit();
            highLowButton.setSelected( false );

            showHighLow = false;
            prefs = getActivity().getSharedPreferences( "tabfragment", Context.MODE_PRIVATE );
            prefs.edit().putBoolean( "show_high_low_flag", showHighLow )
                    .commit();
            highLowButton.setEnabled( showHighLow );

            highLowButton.setAlpha( 100 );

        }
        // When both modes are set, the note text wins because it is written second.
        if ( !noteChartMode && !gainChartMode ) {
            if ( Quadetec.isTrendProduct() ) {
                stockButton.setBackgroundResource( AppResources.DrawableRes.title_block );
            }
        } else {
            titleBar.setVisibility( View.VISIBLE );
            if ( toolButton1 != null ) toolButton1.setVisibility( View.GONE );
            if ( toolButton2 != null ) toolButton2.setVisibility( View.GONE );
            if ( toolLabel != null ) toolLabel.setVisibility( View.GONE );
            bargainingChipButton.setVisibility( View.GONE );
            if ( toolButton3 != null ) toolButton3.setVisibility( View.GONE );
            detailLayout.setVisibility( View.GONE );
            // Clearing the listener makes the title inert while a gain or note chart is shown.
            stockButton.setOnClickListener( null );
            stockButton
                    .setBackgroundResource( AppResources.DrawableRes.btn_yellow_light );
            // The trendline draw modes are turned off in these modes. setChartTabSelected mirrors
            // them onto the prev/next buttons.
            trendlinechart.altDrawMode = false;
            trendlinechart.autoSupport = false;
            if ( gainChartMode ) {
                noteText.setText( getResources().getString(
                        AppResources.StringRes.g_chart_gain ) );
            }
            if ( noteChartMode ) {
                noteText.setText( getResources().getString(
                        AppResources.StringRes.k_chart_note ) );
            }
            if ( Quadetec.isTrendProduct() && ( gainChartMode || noteChartMode ) ) {
                chartLayout.setVisibility( View.GONE );
            }
        }
        if ( portraitPreferred ) {
            weekChartButton.setVisibility( View.GONE );
            monthChartButton.setVisibility( View.GONE );
            chartPrevButton.setVisibility( View.GONE );
            chartNextButton.setVisibility( View.GONE );
            bargainingChipButton.setVisibility( View.GONE );
            if ( toolButton3 != null ) toolButton3.setVisibility( View.GONE );
            if ( hideChartButtonFlag ) {
                dayChartButton.setVisibility( View.GONE );
                backButton.setEnabled( false );
            }
        }
        if ( Quadetec.isTrendProduct() ) {
            if ( hideDrawTools ) {
                cutChartButton.setVisibility( View.GONE );
                chartPrevButton.setVisibility( View.GONE );
                chartNextButton.setVisibility( View.GONE );
                drawToolsLayout.setVisibility( View.GONE );
                extraToolsLayout.setVisibility( View.GONE );
                chartRow1.setVisibility( View.GONE );
            } else {
                cutChartButton.setVisibility( View.VISIBLE );
                chartPrevButton.setVisibility( View.VISIBLE );
                if ( !Quadetec.isTrendProduct() ) {
                    chartNextButton.setVisibility( View.VISIBLE );
                }
                drawToolsLayout.setVisibility( View.VISIBLE );
                if ( !Quadetec.isTrendProduct() ) {
                    extraToolsLayout.setVisibility( View.VISIBLE );
                }
                chartRow1.setVisibility( View.VISIBLE );
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the quote cache stops calling into a paused fragment. The static drag and
        // lock state is reset for the next resume.
        RealtimeQuoteCache.setUpdateListener( (RealtimeQuoteCache.ItemUpdateListener) null );
        isLocked = false;
        isDragging = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the Activity references lets the Activity be collected even if this fragment
        // object outlives it.
        if ( hostActivity != null ) {
            hostActivity = null;
        }
        if ( activity != null ) {
            activity = null;
        }
    }

    public void updateTabIndexes() {
        // mainTab is always 4. Only subTab depends on whether the default item is a warrant,
        // giving 1 for a warrant and 0 otherwise.
        if ( CommodityRepository.cache.getCommodity( PortfolioManager.getDefaultItem() )
                .getMarket() == SystemUtils.SecurityType.Warrant ) {
            mainTab = 4;
            subTab = 1;
        } else {
            mainTab = 4;
            subTab = 0;
        }
    }

    public void loadPreferences() {
        prefs = getActivity().getSharedPreferences( "tabfragment", Context.MODE_PRIVATE );
        // The highlight flag is forced off in full-screen or forced-landscape charts, and when the
        // portfolio selection is locked with TaChartFragment.atEnd set. Otherwise it comes from
        // the preference.
        if ( !chartFullScreen && !forceLandscape ) {
            if ( portfolioSelectionLocked && TaChartFragment.atEnd ) {
                buttonsHighlighted = false;
            } else {
                buttonsHighlighted = prefs.getBoolean( "tred_compard_flag", false );
            }
        } else {
            buttonsHighlighted = false;
        }
        // Missing keys default to true for the chart-switch and high-low flags and to false for
        // the rest.
        chartSwitchFlag = prefs.getBoolean( "mshow_mcdp_highL_flag", true );
        showHighLow = prefs.getBoolean( "show_high_low_flag", true );
        // cdpEnabled reads the same "show_high_low_flag" key as showHighLow, so both start out
        // equal after loading.
        cdpEnabled = prefs.getBoolean( "show_high_low_flag", true );
        mcdpFlag = prefs.getBoolean( "mcdp_flag", false );
        mzoomFlag = prefs.getBoolean( "mzoom_flag", false );
        avlFlag = prefs.getBoolean( "AVL_flag", false );
    }
    public static boolean priceMode;
    public static int brokerViewMode;
    public static boolean blockFlagA = false;
    public static boolean blockFlagB = false;
    public Button secondaryButton;
    public ImageView statusIcon;
    public ImageView leftIcon;
    public ImageView rightIcon;
    MainButton realtimeButton;
    MainButton technicalButton;
    FontFitTextView basicButton;
    MainButton periodButton;
    MainButton chipButton;
    MainButton trendButton;
    Button compareInfoButton;
    MainButton toolButton;
    public ImageView trendLineImage;
    public ImageView saveTrendlineImage;
    TextView nameText;
    TextView codeText;
    TextView priceText;
    TextView changeText;
    TextView timeText;
    CommodityRepository quoteInfo;
    SharedPreferences.Editor periodEditor;
    TaChartFragment taChartFragment;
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
    Fragment brokerFragment;
    Fragment warrantFragment;
    MainButton quoteTabButton;
    MainButton chartTabButton;
    FontFitTextView titleTextView;
    FontFitTextView subtitleTextView;
    MainButton newsTabButton;
    Button leftButton;
    Button rightButton;
    PortfolioEntry currentAccount = null;
    boolean fromBasicPage = false;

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
        @Override
        public void onClick(View v) {
            // The lock is an interned string literal, so all instances of this class, and any
            // other code that locks the same literal, share one monitor. Clicks are handled one at
            // a time.
            synchronized (lockKey) {
                int targetId = v.getId();
                // In the trend layout the realtime and technical tabs trade places.
                if (Quadetec.isTrendLayout()) {
                    if (targetId == R.id.immediate)
                        targetId = R.id.technology;
                    else if (targetId == R.id.technology)
                        targetId = R.id.immediate;
                }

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
                    mainTab = 0;
                    subTab = 0;
                    selectPeriodButton(0);
                    showPeriodRow(0);
                    selectViewButton(0);
                    toggleCompareMode(1);
                    updateCompareButtons(0);
                    toggleCompareMode(5);
                    updateCompareButtons(21);
                    updateCompareButtons(31);
                    updateZoomButtons(4);

                    // In trend layout, the compare button's alpha and the option button follow
                    // buttonsHighlighted: 255 with the option shown, 150 with it hidden.
                    if (Quadetec.isTrendLayout()) {
                        leftToolButton.setVisibility(View.VISIBLE);
                        mainButton.setVisibility(View.VISIBLE);
                        compareButton.setVisibility(View.VISIBLE);
                        if (buttonsHighlighted) {
                            compareButton.setAlpha(255);
                            compareRefButton.setVisibility(View.VISIBLE);
                        } else {
                            compareButton.setAlpha(150);
                            compareRefButton.setVisibility(View.GONE);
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
                        compareButton.setVisibility(View.VISIBLE);
                        cdpButton.setVisibility(View.VISIBLE);
                        avlButton.setVisibility(View.VISIBLE);
                        highLowButton.setVisibility(View.VISIBLE);
                    }
                    showTrendlineFragment();
                    if (chartFragment != null) {
                        // With cdp selected, the default item is unsubscribed and then subscribed
                        // again, in that order, so the chart ends with one fresh subscription.
                        if (cdpButton.isSelected()) {
                            ((RealtimeChartFragment) chartFragment).unsubscribeSymbol(PortfolioManager.getDefaultItem());
                            ((RealtimeChartFragment) chartFragment).subscribeSymbol(PortfolioManager.getDefaultItem());
                        }
                        ((RealtimeChartFragment) chartFragment).onResume();
                    }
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

                    stopTrendlineIfActive();

                    // Compare mode on a paid build does not keep a minute period. Such a period is
                    // replaced by DAILY and saved as the stock period, even in futureMode, before
                    // the chart is shown.
                    if (buttonsHighlighted == true &&
                            (period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60) && !Quadetec.isFreeVersion()) {

                        periodButton.setSelected(false);
                        if (taChartFragment != null)
                            taChartFragment.maButton.setSelected(false);
                        setMainButtonEnabled(false);
                        if ((period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60) && !Quadetec.isFreeVersion())
                            backButton.setEnabled(false);
                        selectPeriodButton(1);
                        showPeriodRow(1);
                        setChartTabSelected(0);
                        if (period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60)
                            period = Period.DAILY;

                        PreferenceStore.getInstance(hostActivity).setStockPeriod(period.name());
                        applyPeriod(period);
                        showTaChartFragment();
                        // The chart fragment is created here if missing; an existing one is
                        // reloaded instead.
                        if (taChartFragment == null) {
                            taChartFragment = new TaChartFragment();
                        } else {
                            taChartFragment.refreshContent();
                        }
                        stopQuery();

                    } else {
                        selectPeriodButton(1);
                        showPeriodRow(1);
                        setChartTabSelected(0);
                        // Stocks read their period again here; futures keep the one read at the
                        // top of this branch.
                        if (!futureMode)
                            period = Period.valueOf(PreferenceStore.getInstance(hostActivity).getStockPeriod());
                        applyPeriod(period);
                        showTaChartFragment();
                        if (taChartFragment != null) {
                            taChartFragment.refreshContent();
                        }
                        // A minute period on a paid build leaves backButton disabled. The tail
                        // check re-enables it only for periods that are not intraday.
                        if ((period == Period.MINUTE_1 || period == Period.MINUTE_15 || period == Period.MINUTE_5 || period == Period.MINUTE_30 || period == Period.MINUTE_60) && !Quadetec.isFreeVersion()) {
                            periodButton.setSelected(true);
                            backButton.setEnabled(false);
                        }
                        if (buttonsHighlighted == true && !Quadetec.isFreeVersion()) {
                            periodButton.setSelected(false);
                            taChartFragment.maButton.setSelected(false);
                            setMainButtonEnabled(false);
                        }
                        // This if/else sets the final main button state. When backButton is not
                        // selected, it enables the button even if the compare check above had just
                        // disabled it.
                        if ((backButton.isSelected()) && !Quadetec.isFreeVersion()) {
                            periodButton.setSelected(false);
                            taChartFragment.maButton.setSelected(false);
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
                    fromBasicPage = true;

                    // Warrants skip the basic sub pages and go through onWarrantCheck().
                    if (quoteInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
                        onWarrantCheck();
                    } else if (subTab == 0) {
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
                        showFragment(basicFragment, "basicFragment", hasFrag);
                    } else if (subTab == 1) {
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
                    stopQuery();

                } else if (targetId == R.id.news) {
                    // 新聞資訊
                    if (hostActivity != null) {
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    selectPeriodButton(4);
                    showPeriodRow(4);
                    setSingleTabSelected(0);
                    updateTabIndexes();
                    stopQuery();

                } else if (targetId == R.id.bargaing_chip) {
                    // 主力籌碼
                    if (mainTab == 1 && subTab == 0)
                        taChartFragment.trendChart.loadFakeLines();
                    if (hostActivity != null) {
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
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
                        onWarrantCheck();
                    } else {
                        updateForSymbol(currentAccount);
                        // With an industry code, sub tabs 0, 1, 2 and any unlisted value all land
                        // on the three-main page. The inventory and financing pages appear only
                        // when hasIndustryCode is false.
                        List<Integer> code = quoteInfo.getClassifications();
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

                            } else {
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
                            setSummaryTabSelected(3);
                            if (Quadetec.isTrendLayout()) {
                                // The broker totals in FundamentalBroker are static. They are
                                // zeroed whenever the exchange of the current entry differs from
                                // the one last shown.
                                if (currentAccount != null && !lastStockId.equals(currentAccount.getExchange())) {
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
                                    currentIndex = 1;
                                    currentIndexType = 3;
                                    subTab = 3;
                                    brokerViewMode = 3;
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
                    selectViewButton(0);
                    showViewRow(0);
                    if (chartFragment != null) ((RealtimeChartFragment) chartFragment).onResume();
                    chartMode = true;
                    leftToolButton.setVisibility(View.VISIBLE);
                    mainButton.setVisibility(View.VISIBLE);
                    compareButton.setVisibility(View.VISIBLE);
                    if (buttonsHighlighted) {
                        compareButton.setAlpha(255);
                        compareRefButton.setVisibility(View.VISIBLE);
                        if (targetId == R.id.trend_tred)
                            trendCompareLayout.setVisibility(View.VISIBLE);
                    } else {
                        compareButton.setAlpha(150);
                        compareRefButton.setVisibility(View.GONE);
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
                        chartLayoutParams = (LinearLayout.LayoutParams) trendContainerLayout
                                .getLayoutParams();
                        chartLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        trendContainerLayout.setLayoutParams(chartLayoutParams);
                    } else if (!Quadetec.isMainImageLayout() && !Quadetec.isCompactLayout()) {
                        highLowButton.setVisibility(View.VISIBLE);
                    } else {
                        highLowButton.setVisibility(View.GONE);
                    }
                    showTrendlineFragment();

                } else if (targetId == R.id.detail || targetId == R.id.trend_detail) {
                    mainTab = 0;
                    subTab = 0;
                    lastPageMode = 1;
                    selectViewButton(1);
                    showViewRow(1);
                    chartMode = false;
                    leftToolButton.setVisibility(View.GONE);
                    mainButton.setVisibility(View.GONE);
                    compareButton.setVisibility(View.GONE);
                    compareRefButton.setVisibility(View.GONE);
                    cdpButton.setVisibility(View.GONE);
                    avlButton.setVisibility(View.GONE);
                    if (targetId == R.id.trend_detail) {
                        trendTredLayout.setVisibility(View.GONE);
                        trendCdpLayout.setVisibility(View.GONE);
                        trendCompareLayout.setVisibility(View.GONE);
                        trendPriceLayout.setVisibility(View.GONE);
                        trendDetailLayout.setVisibility(View.GONE);
                    } else
                        highLowButton.setVisibility(View.GONE);
                    showDetailFragment();

                } else if (targetId == R.id.price || targetId == R.id.trend_price) {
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
                    compareButton.setVisibility(View.GONE);
                    compareRefButton.setVisibility(View.GONE);
                    cdpButton.setVisibility(View.GONE);
                    avlButton.setVisibility(View.GONE);
                    if (targetId == R.id.trend_price) {
                        trendTredLayout.setVisibility(View.GONE);
                        trendCdpLayout.setVisibility(View.GONE);
                        trendCompareLayout.setVisibility(View.GONE);
                        trendPriceLayout.setVisibility(View.GONE);
                        trendDetailLayout.setVisibility(View.GONE);
                    } else
                        highLowButton.setVisibility(View.GONE);
                    showPriceFragment();

                } else if (targetId == R.id.distribute) {
                    // Unauthorised users are sent to login when login is required. The return also
                    // skips the tail steps.
                    if (!Client.isLoggedIn() && Quadetec.isLoginRequired()) {
                        Quadetec.showLoginDialog(hostActivity);
                        return;
                    }
                    leftToolButton.setVisibility(View.GONE);
                    mainButton.setVisibility(View.GONE);
                    compareButton.setVisibility(View.GONE);
                    compareRefButton.setVisibility(View.GONE);
                    cdpButton.setVisibility(View.GONE);
                    avlButton.setVisibility(View.GONE);
                    highLowButton.setVisibility(View.GONE);
                    mainTab = 0;
                    subTab = 0;
                    lastPageMode = 3;
                    selectViewButton(3);
                    showViewRow(3);
                    chartMode = false;
                    priceMode = false;
                    showPriceFragment();

                } else if (targetId == R.id.tred_compard || targetId == R.id.trend_tred_compard) {
                    toggleCompareMode(0);
                    updateCompareButtons(0);
                    ((RealtimeChartFragment) chartFragment).onResume();
                    showTrendlineFragment();

                } else if (targetId == R.id.show_high_low) {
                    updateZoomButtons(2);
                    updateCompareButtons(2);
                    ((RealtimeChartFragment) chartFragment).onResume();
                    showTrendlineFragment();

                } else if (targetId == R.id.cdp || targetId == R.id.trend_cdp) {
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
                    showTrendlineFragment();

                } else if (targetId == R.id.AVL || targetId == R.id.trend_AVL) {
                    toggleCompareMode(6);
                    ((RealtimeChartFragment) chartFragment).onResume();
                    showTrendlineFragment();

                } else if (targetId == R.id.search_warrants) {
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
                    applyPeriod(period);
                    mainTab = 1;
                    subTab = 0;
                    stopTrendlineIfActive();
                    // The trend_ variant shows the full drawing toolbar. The other ids show only
                    // the navigation and zoom buttons.
                    if (targetId == R.id.trend_daychart) {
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
                        if (!Quadetec.isTrendLayout())
                            chartNextButton.setVisibility(View.VISIBLE);
                        deduseButton.setVisibility(View.VISIBLE);

                        reduceButton.setVisibility(View.VISIBLE);

                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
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

                        reduceButton.setVisibility(View.VISIBLE);
                    }
                    // Chart tabs let the device rotate freely unless full screen or forced
                    // landscape is on, which pins landscape.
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
                        taChartFragment.refreshContent();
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

                        reduceButton.setVisibility(View.VISIBLE);

                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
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

                        reduceButton.setVisibility(View.VISIBLE);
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
                        taChartFragment.refreshContent();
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

                        reduceButton.setVisibility(View.VISIBLE);

                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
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

                        reduceButton.setVisibility(View.VISIBLE);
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
                        taChartFragment.refreshContent();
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
                    if (!Quadetec.isTrendLayout())
                        chartRow.setVisibility(View.VISIBLE);

                    boolean hasFrag = false;
                    if (taChartFragment == null) {
                        taChartFragment = new TaChartFragment();
                    } else {
                        if (taChartFragment != null) {
                            taChartFragment.refreshContent();
                        }
                        hasFrag = true;
                    }
                    showFragment(taChartFragment, "TaChartFragment", hasFrag);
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
                        if (quoteInfo.getMarket() == SystemUtils.SecurityType.Future)
                            menu = index - Period.MINUTE_1.ordinal();
                        else
                            menu = index - Period.MINUTE_5.ordinal();
                    }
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

                        reduceButton.setVisibility(View.VISIBLE);

                        paintLayout.setVisibility(View.VISIBLE);
                        eraserLayout.setVisibility(View.VISIBLE);
                        deduseLayout.setVisibility(View.VISIBLE);
                        reduceLayout.setVisibility(View.VISIBLE);
                        if (!Quadetec.isTrendLayout())
                            autoSupportLayout.setVisibility(View.VISIBLE);
                        saveLayout.setVisibility(View.VISIBLE);
                        dayNightLayout.setVisibility(View.VISIBLE);
                    } else {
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

                        reduceButton.setVisibility(View.VISIBLE);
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
                    final int timelineResId2 = lineResId;
                    new AlertDialogHelper(hostActivity).showSingleChoiceDialog(getResources().getStringArray(lineResId),
                            menu, getResources().getString(R.string.cutline),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
                                        taChartFragment.refreshContent();
                                    }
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
                                    dialog.dismiss();
                                }
                            });

                } else if (targetId == R.id.field_pattern
                        || targetId == R.id.trend_field_pattern) {
                    // With no chart yet, the period is restored from the activity's "Period"
                    // preference, defaulting to DAILY. Period.valueOf throws if the stored text is
                    // not a constant name.
                    if (taChartFragment == null) {
                        period = Period.valueOf(hostActivity.getPreferences(Context.MODE_PRIVATE)
                                .getString("Period", Period.DAILY.name()));
                        applyPeriod(period);
                        showTaChartFragment();
                        stopTrendlineIfActive();
                    } else if (taChartFragment != null) {
                        stopTrendlineIfActive();
                        // Cycles the number of sub charts downwards. A count above zero drops by
                        // one, and zero wraps to 2, or to 3 on tablet, large or wide layouts. A
                        // phone goes 2, 1, 0, 2; a tablet goes 3, 2, 1, 0, 3.
                        int subChartCount = 2;
                        int currentCount = taChartFragment.getChartCount();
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
                        taChartFragment.setChartCount(subChartCount);
                        taChartFragment.refreshChart();
                        if (period == null) {
                            period = Period.DAILY;
                        }
                        applyPeriod(period);
                        showFragment(taChartFragment, "TaChartFragment", true);
                        taChartFragment.trendChart.refresh();
                    }
                } else if (targetId == R.id.field
                        || targetId == R.id.trend_field) {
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
                        int currentCount = taChartFragment.getChartCount();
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
                        taChartFragment.setChartCount(subChartCount);
                        taChartFragment.refreshChart();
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
                    setSummaryTabSelected(3);
                    if (Quadetec.isTrendLayout()) {
                        // Same reset as the chip tab path: a different exchange zeroes
                        // FundamentalBroker's static totals.
                        if (currentAccount != null && !lastStockId.equals(currentAccount.getExchange())) {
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
                    barginSubIndex = 8;
                } else if (targetId == R.id.relatednews) {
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
                        if (!buttonsHighlighted) {
                            buttonsHighlighted = true;
                            if (MainValueView.valueMode == 1) {
                                mainImageButton.setVisibility(View.GONE);
                                chartExtraButton.setVisibility(View.GONE);
                                if (taChartFragment.mainButtonC != null) {
                                    taChartFragment.mainButtonC.setVisibility(View.GONE);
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
                                if (taChartFragment.mainButtonC != null) {
                                    taChartFragment.mainButtonC.setVisibility(View.VISIBLE);
                                }
                            }
                            buttonsHighlighted = false;
                        }
                        // Any active trend line is stopped before the chart reloads in its new
                        // compare state.
                        stopTrendlineIfActive();
                        backButton.setSelected(buttonsHighlighted);
                        compareInfoButton.setVisibility(
                                buttonsHighlighted ? View.VISIBLE : View.GONE);
                        refreshTitleText();
                        // The flag is persisted as "tred_compard_flag" in the "tabfragment"
                        // preferences. The same key and file are written by all three compare
                        // paths.
                        prefs = hostActivity.getSharedPreferences("tabfragment",
                                Context.MODE_PRIVATE);
                        prefs.edit()
                                .putBoolean("tred_compard_flag", buttonsHighlighted)
                                .commit();
                        applyPeriod(period);
                        boolean hasFrag = false;
                        if (taChartFragment == null) {
                            taChartFragment = new TaChartFragment();
                        } else {
                            taChartFragment.refreshContent();
                            hasFrag = true;
                        }
                        showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    } else if (!buttonsHighlighted) {
                        activityContext = getActivity();
                        new AlertDialogHelper(activityContext).showSingleChoiceDialog(
                                taChartFragment.getResources().getStringArray(R.array.trade_compare),
                                MainValueView.valueMode,
                                taChartFragment.getResources().getString(R.string.select_type),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainContentChart chart = (MainContentChart) taChartFragment.findChildView(R.id.mainChart);
                                        if (!buttonsHighlighted) {
                                            buttonsHighlighted = true;
                                            if (Quadetec.isTrendLayout()) {
                                                backButton.setAlpha(255);
                                            }
                                            // valueMode still holds the previous type at this
                                            // point. It is replaced with the picked one further
                                            // down, so this hide decision uses the old mode and
                                            // the later block uses the new one.
                                            if (MainValueView.valueMode == 1) {
                                                mainImageButton.setVisibility(View.GONE);
                                                chartExtraButton.setVisibility(View.GONE);
                                                if (taChartFragment.mainButtonC != null) {
                                                    taChartFragment.mainButtonC.setVisibility(View.GONE);
                                                }
                                                if (taChartFragment.mainImageButton != null) {
                                                    taChartFragment.mainImageButton.setVisibility(View.GONE);
                                                }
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
                                                if (taChartFragment.mainButtonC != null) {
                                                    taChartFragment.mainButtonC.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            buttonsHighlighted = false;
                                        }
                                        stopTrendlineIfActive();
                                        setMainButtonEnabled(!buttonsHighlighted);
                                        backButton.setSelected(buttonsHighlighted);
                                        compareInfoButton.setVisibility(buttonsHighlighted
                                                ? View.VISIBLE : View.GONE);
                                        refreshTitleText();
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
                                            taChartFragment.refreshContent();
                                            hasFrag = true;
                                        }
                                        showFragment(taChartFragment, "TaChartFragment", hasFrag);
                                        // The picked list index becomes the compare type and is
                                        // saved under "trade_compare_position". The chart is then
                                        // reloaded a second time so it runs with the new mode. The
                                        // first reload happened before the mode changed.
                                        MainValueView.valueMode = which;
                                        SharedPreferences.Editor editor = taChartFragment.getPrefs()
                                                .edit();
                                        editor.putInt("trade_compare_position",
                                                MainValueView.valueMode);
                                        editor.commit();
                                        taChartFragment.refreshContent();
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
                                                if (taChartFragment.mainButtonC != null) {
                                                    taChartFragment.mainButtonC.setVisibility(View.GONE);
                                                }
                                            }
                                            taChartFragment.subChart2.resetChart();
                                            taChartFragment.lowerSubChart.resetChart();
                                            taChartFragment.subChart1.resetChart();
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
                                            if (taChartFragment.mainButtonC != null) {
                                                taChartFragment.mainButtonC.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        taChartFragment.refreshChart();
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        if (!buttonsHighlighted) {
                            buttonsHighlighted = true;
                            if (Quadetec.isTrendLayout()) {
                                backButton.setAlpha(255);
                            }
                            if (MainValueView.valueMode == 1) {
                                mainImageButton.setVisibility(View.GONE);
                                chartExtraButton.setVisibility(View.GONE);
                                if (taChartFragment.mainButtonC != null) {
                                    taChartFragment.mainButtonC.setVisibility(View.GONE);
                                }
                                if (taChartFragment.mainImageButton != null) {
                                    taChartFragment.mainImageButton.setVisibility(View.GONE);
                                }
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
                                if (taChartFragment.mainButtonC != null) {
                                    taChartFragment.mainButtonC.setVisibility(View.VISIBLE);
                                }
                            }
                            buttonsHighlighted = false;
                        }
                        stopTrendlineIfActive();
                        setMainButtonEnabled(!buttonsHighlighted);
                        backButton.setSelected(buttonsHighlighted);
                        compareInfoButton.setVisibility(buttonsHighlighted
                                ? View.VISIBLE : View.GONE);
                        refreshTitleText();
                        if (Quadetec.isTrendLayout()) {
                            compareLayout.setVisibility(buttonsHighlighted
                                    ? View.VISIBLE : View.GONE);
                        }
                        prefs = getActivity()
                                .getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
                        prefs.edit()
                                .putBoolean("tred_compard_flag", buttonsHighlighted)
                                .commit();
                        applyPeriod(period);
                        boolean hasFrag = false;
                        if (taChartFragment == null) {
                            taChartFragment = new TaChartFragment();
                        } else {
                            taChartFragment.refreshContent();
                            taChartFragment.refreshChart();
                            hasFrag = true;
                        }
                        showFragment(taChartFragment, "TaChartFragment", hasFrag);
                    }
                } else if (targetId == R.id.tv_mutledchartmsg
                        || targetId == R.id.trend_tv_mutledchartmsg) {
                    // Opens the commodity selector with mode 2.
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 2);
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
                        taChartFragment.mainChart.setEditMode(true);
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = true;
                    } else {
                        // Touch points are discarded whenever the button is pressed outside auto
                        // support, whether drawing stops or starts.
                        taChartFragment.mainChart.touchPoints.clear();
                        if (trendlinechart.altDrawMode) {
                            trendlinechart.altDrawMode = false;
                            trendlinechart.completed = false;
                            Iterator<trendlinechart.ChartLine> iter = taChartFragment.trendChart.lines
                                    .iterator();
                            // The power icon stays visible if any line is not a TrendPower_Line.
                            // An empty list, or one holding only power lines, hides it.
                            boolean drawPowerIcon = false;
                            while (iter.hasNext()) {
                                trendlinechart.ChartLine line = iter.next();
                                Log.e("dev_user", "line" + line.getLineType());
                                if (!line.getLineType()
                                        .equals(trendlinechart.LineType.TrendPower_Line)) {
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
                            taChartFragment.mainChart.invalidate();
                        } else {
                            if (!Quadetec.isFreeVersion()) {
                                taChartFragment.clearAutoLines();
                                taChartFragment.mainChart.setPowerIconVisible(true);
                                taChartFragment.updateChartLayout();
                            }
                            TaChartFragment.clearPaintLines();
                            taChartFragment.mainChart.setEditMode(true);
                            trendlinechart.altDrawMode = true;
                        }
                    }
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);
                    // The chart's draw mode and both toolbar selections are synced from the shared
                    // flags after every path.
                    taChartFragment.mainChart.setEditMode(trendlinechart.altDrawMode);
                    taChartFragment.updateTrendButtons();
                } else if (targetId == R.id.ib_easer
                        || targetId == R.id.trend_ib_easer) {
                    // Eraser cycle. From drawing it ends drawing and turns auto support on.
                    // Otherwise it toggles auto support. Auto lines are shown only on paid builds.
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.autoSupport = true;
                        trendlinechart.completed = false;
                        trendlinechart.altDrawMode = false;
                        Iterator<trendlinechart.ChartLine> iter = taChartFragment.trendChart.lines
                                .iterator();
                        // The icon rule matches the draw button: any line that is not a
                        // TrendPower_Line keeps the power icon visible.
                        boolean drawPowerIcon = false;
                        while (iter.hasNext()) {
                            trendlinechart.ChartLine line = iter.next();
                            Log.e("dev_user", "line" + line.getLineType());
                            if (!line.getLineType()
                                    .equals(trendlinechart.LineType.TrendPower_Line)) {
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
                        if (!Quadetec.isFreeVersion()) {
                            taChartFragment.showAutoSupport();
                        }
                    } else if (trendlinechart.autoSupport) {
                        trendlinechart.autoSupport = false;
                    } else {
                        trendlinechart.autoSupport = true;
                        if (!Quadetec.isFreeVersion()) {
                            taChartFragment.showAutoSupport();
                        }
                    }
                    chartNextButton.setSelected(trendlinechart.autoSupport);
                    chartPrevButton.setSelected(trendlinechart.altDrawMode);
                    taChartFragment.updateTrendButtons();
                } else if (targetId == R.id.ib_deduse
                        || targetId == R.id.trend_ib_deduse) {
                    // Both zoom buttons share lastClickTime and lastZoomHandledTime, so a click on one
                    // within 80 ms of a handled click on the other is also dropped.
                    if (taChartFragment != null) {
                        TrendLineView.autoScale = false;
                        lastClickTime = System.currentTimeMillis();
                        // Ignore clicks that follow each other within 80 ms.
                        if (lastClickTime - lastZoomHandledTime > 80L) {
                            TaChartFragment.autoScroll = false;
                            if (trendlinechart.altDrawMode) {
                                trendlinechart.inRange = false;
                            }
                            // scrolling is true only for the duration of this call; code reading
                            // it sees true only while the bar count is applied.
                            TaChartFragment.scrollingProgrammatically = true;
                            // fitBarCount gets true for this button and false for the reduce
                            // button. Its result is passed on with false as the second argument.
                            taChartFragment.setDateScale(fitBarCount(true,
                                    MainContentChart.getScrollViewWidth()), false);
                            TaChartFragment.scrollingProgrammatically = false;
                            lastZoomHandledTime = System.currentTimeMillis();
                        }
                    }
                } else if (targetId == R.id.ib_reduce
                        || targetId == R.id.trend_ib_reduce) {
                    if (taChartFragment != null) {
                        TrendLineView.autoScale = false;
                        lastClickTime = System.currentTimeMillis();
                        // Ignore clicks that follow each other within 80 ms.
                        if (lastClickTime - lastZoomHandledTime > 80L) {
                            TaChartFragment.autoScroll = false;
                            if (trendlinechart.altDrawMode) {
                                trendlinechart.inRange = false;
                            }
                            TaChartFragment.scrollingProgrammatically = true;
                            taChartFragment.setDateScale(fitBarCount(false,
                                    MainContentChart.getScrollViewWidth()), false);
                            TaChartFragment.scrollingProgrammatically = false;
                            lastZoomHandledTime = System.currentTimeMillis();
                        }
                    }
                } else if (targetId == R.id.trend_forecast) {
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
                    taChartFragment.mainChart.setPowerIconVisible(MainContentChart.showPowerIcon);
                    onResume();
                    taChartFragment.refreshContent();
                    taChartFragment.refreshTabData();
                } else if (targetId == R.id.communuty_down_button
                        || targetId == R.id.trend_communuty_down_button) {
                    CommodityUpDownView.switchCommodity(true);
                    taChartFragment.mainChart.setPowerIconVisible(MainContentChart.showPowerIcon);
                    onResume();
                    taChartFragment.refreshContent();
                    taChartFragment.refreshTabData();
                } else if (targetId == R.id.communuty_up_button_ref
                        || targetId == R.id.trend_communuty_up_button_ref) {
                    // Realtime variant: the chart is forced to refresh, and resubscribed when cdp
                    // is selected, instead of reloading the technical chart.
                    CommodityUpDownView.switchCommodity(false);
                    onResume();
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
                    fromBasicPage = false;
                    mainTab = 3;
                    subTab = 0;
                    onWarrantCheck();
                } else if (targetId == R.id.warrant_iv_Analysis) {
                    // 隱波率分析
                    mainTab = 3;
                    subTab = 6;
                    setDetailTabSelected(1);
                    onDestroyStub();
                } else if (targetId == R.id.warrant_main) {
                    // 主力成本
                    setDetailTabSelected(2);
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
                    // Before the Technical tab made the chart, only the button and the statics the
                    // chart reads when it is made change.
                    if (trendLineImage.isSelected()) {
                        trendLineImage.setSelected(false);
                        if (taChartFragment != null) {
                            taChartFragment.showTrendLineIcon.setSelected(false);
                            taChartFragment.showTrendLine = false;
                            taChartFragment.trendChart.clearChannels();
                            taChartFragment.trendChart.refresh();
                            taChartFragment.mainChart.invalidate();
                        }
                    } else {
                        trendLineImage.setSelected(true);
                        if (taChartFragment != null)
                            taChartFragment.showTrendLineIcon.setSelected(true);
                        TaChartFragment.channelType = trendlinechart.HighLowMode.fromIndex(1);
                        if (taChartFragment != null)
                            taChartFragment.showTrendLine = true;
                        TrendLineView.autoScale = true;
                        chartPrevButton.setSelected(false);
                        trendlinechart.altDrawMode = false;
                        if (taChartFragment != null)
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

                    // Without a chart (the Technical tab not opened yet) the flag alone changes: the
                    // chart reads it when it is made.
                    if (taChartFragment != null) {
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

                        taChartFragment.chartFrame.setHost(taChartFragment);
                        taChartFragment.chartFrame.invalidate();
                        taChartFragment.valueFrame.setFragment(taChartFragment);
                        taChartFragment.valueFrame.invalidate();
                        taChartFragment.trendChart.applyColors();
                        taChartFragment.applyTheme();
                        taChartFragment.mainChart.invalidate();
                        taChartFragment.mainChart.setNeedsRedraw(true);
                        if (taChartFragment.crossLineView != null) {
                            taChartFragment.crossLineView.invalidate();
                        }
                        taChartFragment.updateChartLayout();
                        taChartFragment.valueFrame.invalidate();
                        taChartFragment.valueFrame.resetColors();
                        taChartFragment.subChart1.getSubValueView().invalidate();
                        taChartFragment.subChart2.getSubValueView()
                                .invalidate();
                        taChartFragment.lowerSubChart.getSubValueView()
                                .invalidate();
                        taChartFragment.subChart1.getSubValueView().updateColors();
                        taChartFragment.subChart2.getSubValueView().updateColors();
                        taChartFragment.lowerSubChart.getSubValueView().updateColors();
                        taChartFragment.subValueView0.applyColors();
                        taChartFragment.subValueView0.invalidate();
                        taChartFragment.refreshIndicators();
                    }
                } else if (targetId == R.id.trend_savetrendline) {

                    // The saved state is stored per default item. Off runs disableSaving before
                    // clearSaved, and on runs enableSaving before saveLines. Keep each pair in
                    // this order. Before the Technical tab made the chart, the flag is stored for the
                    // period that tab opens on, which the chart reads when it is made.
                    if (period == null)
                        period = Period.valueOf(futureMode ? PreferenceStore.getInstance(hostActivity).getFuturePeriod()
                                : PreferenceStore.getInstance(hostActivity).getStockPeriod());
                    if (saveTrendlineImage.isSelected()) {

                        setTrendlineSaved(PortfolioManager.getDefaultItem(), false);
                        saveTrendlineImage.setImageResource(R.drawable.save_pink);
                        if (taChartFragment != null) {
                            taChartFragment.trendChart.disableSaving();
                            taChartFragment.trendChart.clearSaved();
                            taChartFragment.mainChart.invalidate();
                        }
                        saveTrendlineImage.setSelected(false);
                        ToastHelper.showToast(getActivity(),
                                Quadetec.getAppContext().getString(R.string.cancel_save_trendline));
                    } else {

                        setTrendlineSaved(PortfolioManager.getDefaultItem(), true);
                        saveTrendlineImage.setImageResource(R.drawable.save_white);
                        if (taChartFragment != null) {
                            taChartFragment.trendChart.enableSaving();
                            taChartFragment.trendChart.saveLines();
                            taChartFragment.mainChart.invalidate();
                        }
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
    /**
     * Static, so every instance shares one tab position; commoditySelectorClick can rewrite subTab
     * before the selector opens.
     */
    
    MainButton topMainButton;
    Fragment otherFragment;
    Q98HalfImageButton halfImageButton;
    FontFitTextView fitTextView;
    private Context mContext;
    private String[] portfolioItems;

    // Opens the commodity selector (mode 0), except for warrants
    public View.OnClickListener commoditySelectorClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before the warrant check, so the flag is raised even when no selector is opened.
            commoditySelectorRequested = true;
            if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket()
                    != SystemUtils.SecurityType.Warrant) {
                // Sub tabs 4 and 7 of main tab 3 fall back to sub tab 5
                if (mainTab == 3 && (subTab == 4 || subTab == 7)) {
                    subTab = 5;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 0);
                Intent intent = new Intent(getActivity(), Commodityselector_q98.class).putExtras(bundle);
                // Both selector listeners use request code 1; only the "mode" extra (0 or 2) tells
                // the two launches apart.
                startActivityForResult(intent, 1);
            }
        }
    };

    // Opens the commodity selector in mode 2
    public View.OnClickListener commoditySelectorAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commoditySelectorRequested = true;
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 2);
            Intent intent = new Intent(getActivity(), Commodityselector_q98.class).putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    };

    // Removes the current commodity if it is in a portfolio, otherwise asks which portfolio to add it to
    public View.OnClickListener portfolioAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts as a toggle: an item held in any portfolio is offered for removal, never added
            // a second time.
            if (PortfolioManager.containsItemAnywhere(PortfolioManager.getDefaultItem())) {
                confirmRemove(PortfolioManager.getDefaultItem());
            } else {
                // Rebuilt on every click from the live portfolio list, so a dialog index "which"
                // maps directly to portfolios.get(which).
                portfolioItems = new String[PortfolioManager.portfolios.size()];
                for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
                    Log.d("test", "port" + PortfolioManager.portfolios.get(i).getPortfolioName());
                    portfolioItems[i] = PortfolioManager.portfolios.get(i).getPortfolioName();
                }
                mContext = getActivity();
                AlertDialogHelper dialog = new AlertDialogHelper(mContext);
                dialog.showSingleChoiceDialog(portfolioItems, 0,
                        mContext.getString(R.string.btn_add_portfolio), portfolioSelectListener);
            }
        }
    };

    private DialogInterface.OnClickListener portfolioSelectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            // Nothing is added once the chosen portfolio reaches the product limit: with a limit
            // of 50 and 50 items, only the full toast appears.
            if (PortfolioManager.portfolios.get(which).symbols.size() <
                    ProductConfig.getInstance().getMaxPortfolioItems()) {
                if (!portfolioSelectionLocked) {
                    // The watchlist index and the manager selection are updated together so both
                    // point to the same portfolio.
                    int selectIndex = which;
                    WatchlistView2.setCurrentPorfolioIndex(selectIndex);
                    PortfolioManager.selectPortfolio(selectIndex);
                }

                // Read after the selection change, so the added code is whatever getDefaultItem
                // returns at that point.
                String code = PortfolioManager.getDefaultItem();
                PortfolioManager.portfolios.get(which).addItem(code);

                WiselyNotifySetting.getActionType(PortfolioManager.getDefaultItem());

                // After a successful add, the icons switch to their remove state, matching the
                // removal path portfolioAddClick takes on the next click.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!Quadetec.isTrendProduct()) {
                            addPortfolioImage.setImageResource(R.drawable.q98_portfolioitem_delete);
                            techAddPortfolioImage.setImageResource(R.drawable.q98_portfolioitem_delete);
                            // The chart fragment may not exist yet, so its icon is updated only
                            // when present.
                            if (taChartFragment != null) {
                                taChartFragment.portfolioIcon.setImageResource(R.drawable.q98_portfolioitem_delete);
                            }
                        } else {
                            // Trend products use the trash-can image with 10 px padding on every
                            // side, applied to each icon in turn.
                            addPortfolioImage.setImageResource(R.drawable.earlylearner_trashcan_unpress);
                            techAddPortfolioImage.setImageResource(R.drawable.earlylearner_trashcan_unpress);
                            addPortfolioImage.setPadding(10, 10, 10, 10);
                            techAddPortfolioImage.setPadding(10, 10, 10, 10);
                            if (taChartFragment != null) {
                                taChartFragment.portfolioIcon.setImageResource(R.drawable.earlylearner_trashcan_unpress);
                                taChartFragment.portfolioIcon.setPadding(10, 10, 10, 10);
                            }
                        }
                        showPortfolioWord(true);
                    }
                });
                // Set after the add so the watchlist treats its next load as a first load.
                WatchlistView.firstLoad = true;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(getActivity(),
                                Quadetec.appContext().getString(R.string.portfolioitem_full));
                    }
                });
            }
        }
    };

    private ItemUpdateListener quoteListener = new ItemUpdateListener() {
        @Override
        public void onItemUpdated(final PortfolioEntry item) {
            // Updates can arrive while the fragment is detached and getActivity returns null; such
            // updates are dropped.
            if (getActivity() == null) {
                return;
            }

            // View changes must run on the UI thread, so the icon refresh is handed to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateStatusIcon();
                }
            });
        }
    };

    private ListListener quotesListener = new ListListener() {
        @Override
        public void onItemsChanged(List<PortfolioEntry> items) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateStatusIcon();
                }
            });

        }
    };
    public static boolean useSecondaryPeriod = false;

    Q98HalfImageButton btnHalfA;
    Q98HalfImageButton btnHalfB;
	MainButton chartToolButton;
	TextView stockTitle;
	Fragment auxFragment;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
	}

    /**
     * The flag is stored per stock and period, under "HAS_SAVE_TRENDLINE" + stockId + period name,
     * e.g. "HAS_SAVE_TRENDLINEABCDAILY". Without a context or period nothing is written. commit()
     * writes synchronously.
     */
    public void setTrendlineSaved(String stockId, boolean hasTrendline) {
        if (Quadetec.appContext() == null || period == null) {
            return;
        }

        SharedPreferences sp = Quadetec.appContext().getSharedPreferences("tachart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("HAS_SAVE_TRENDLINE" + stockId + period.name(), hasTrendline);
        editor.commit();
    }

    /**
     * Returns false without a context or period, or when nothing is stored for this stock and the
     * current period.
     */
    public boolean hasSavedTrendline(String stockId) {
        if (Quadetec.appContext() == null || period == null) {
            return false;
        }

        SharedPreferences sp = Quadetec.appContext().getSharedPreferences("tachart", Context.MODE_PRIVATE);
        boolean hasTrendline = sp.getBoolean("HAS_SAVE_TRENDLINE" + stockId + period.name(), false);
        return hasTrendline;
    }

    /**
     * The chart fragment's button is optional, but chartToolButton has no null check and must
     * already be bound. Disabling also sets it to GONE, which frees its space.
     */
    public void setChartButtonsEnabled(boolean enabled) {
        if (taChartFragment != null && taChartFragment.toolButton != null) {
            taChartFragment.toolButton.setEnabled(enabled);
        }
        chartToolButton.setEnabled(enabled);
        if (enabled) {
            chartToolButton.setVisibility(View.VISIBLE);
        } else {
            chartToolButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a bar count that keeps each bar wide enough for the given area, then passes the width
     * to the chart. The result is always Size1.
     */
    public TaChartFragment.TextSize fitBarCount(boolean enlarge, float area) {
        // While dragging, barCount is left untouched and the chart gets no new width.
        if (TaChartFragment.dragging) {
            return TaChartFragment.TextSize.Size1;
        }

        float sizeWidth = TaChartFragment.getSizeWidth();
        // Trend products let bars shrink to 4 px and stop reducing the count at 19 bars. Other
        // products use 6 px and 22 bars.
        int minSize = Quadetec.isTrendProduct() ? 6 - 2 : 6;
        // When atEnd is set, no stepping happens and only the width floor below applies.
        if (TaChartFragment.atEnd == false) {
            int maxSize = (Quadetec.isTrendProduct() ? 22 - 3 : 22);
            // change the bar count in steps of a tenth while the bar width stays the same
            if (enlarge) {
                Log.e("jordan", "barCount" + barCount);
                if (barCount != 6) {
                    while ((sizeWidth == area / barCount)
                            && (barCount > maxSize)) {
                        // Each pass removes a tenth, rounded down: 60 becomes 54, then 49.
                        // barCount stays above maxSize inside the loop, so the step is at least 1.
                        // sizeWidth is fixed and the quotient changes after a step, so with a
                        // non-zero area this runs at most once.
                        barCount -= (barCount / 10);
                    }
                }
            } else {
                if (!enlarge && sizeWidth > minSize) {
                    while ((sizeWidth == area / barCount)
                            && !(area / barCount <= minSize)) {
                        // Each pass adds a tenth, rounded down: 60 becomes 66. It stops once a bar
                        // would be minSize px or narrower.
                        barCount += Math.max(1, barCount / 10);
                    }
                }
            }
        }

        // Non-trend products keep at least 6 px per bar. Example: area 300 with barCount 60 gives
        // 5 px, so barCount becomes 50. An area under 6 px still gives 1 bar.
        if ((area / barCount) < 6 && !Quadetec.isTrendProduct()) {
            float countipp = area / 6;
            barCount = (int) ((countipp > 1) ? countipp : 1);
        }

        TaChartFragment.TextSize report = TaChartFragment.TextSize.Size1;

        // Passes the bar width and a value 2 px narrower. area is a float, so area / barCount is
        // float division.
        if (taChartFragment != null) {
            taChartFragment.applyTextSize(TaChartFragment.TextSize.Size1,
                    (area / barCount),
                    (area / barCount) - 2);
        }

        return report;
    }

    private void loadCurrentStock() {
        String id = PortfolioManager.getDefaultItem();
        PortfolioManager.setMainIndex(id);

        // This is null when cacheBySymbol has no entry for the default item. updateStatusIcon
        // checks for that.
        currentAccount = PortfolioManager.cacheBySymbol.get(id);
    }

    /**
     * Sets mainTab for every instance; switchStock branches on it.
     */
    public static void setMainTab(int mainTab) {
        TabFragment.mainTab = mainTab;
    }

    public static void setSubTab(int subTab) {
        TabFragment.subTab = subTab;
    }

    private void updateStatusIcon() {
        loadCurrentStock();

        // Nothing changes when the default item has no cache entry.
        if (currentAccount == null) {
            return ;
        }

        // Keys starting with "^" skip both the trial icon and the session-window check. The trial
        // icon outranks every other icon.
        if (currentAccount.realtime.isBit3Flag() && !currentAccount.getKey().startsWith("^")) {
            delayClose.setVisibility(View.VISIBLE);
            delayClose.setBackgroundResource(AppResources.DrawableRes.q98_trial_icon);
            return;
        }

        if (Quadetec.isTaiwanMarket()
                && !currentAccount.getKey().startsWith("^")) {
            ChartState state = new ChartState();
            state.selectSymbol(currentAccount.getKey());

            // realTime counts seconds since midnight: 09:05:30 gives (9*60+5)*60+30 = 32730. The
            // first and last indexes are scaled by 60 to match that scale.
            int start = state.getFirstIndex() * 60;
            int end = state.getLastIndex() * 60;
            Calendar calendar = Calendar.getInstance();
            int realTime = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            realTime += calendar.get(Calendar.MINUTE);
            realTime *= 60;
            realTime += calendar.get(Calendar.SECOND);
            // leave the icon as it is shortly before the session start and end
            if ((realTime >= start - 1800 && realTime <= start) || (realTime >= end - 60 * 5 && realTime <= end)) {
                return;
            }
        }

        // The checks run in order and only the first match shows, so delayed or closed outranks
        // forbidden, suspended, suspend direction and day trade. Either block flag hides the icon.
        if (!blockFlagA && !blockFlagB) {
            if (currentAccount.realtime.isDelayed()
                    || currentAccount.realtime.isClosed()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_delay_close_icon);
            } else if (currentAccount.realtime.isForbidden()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_forbidden_icon);
            } else if (currentAccount.realtime.isHalted()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_suspend_icon);
            } else if (currentAccount.realtime.getSuspendDirection() == 1) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_suspend_rise_icon);
            } else if (currentAccount.realtime.getSuspendDirection() == 2) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_suspend_fall_icon);
            } else if (currentAccount.realtime.isDayTrade()) {
                delayClose.setVisibility(View.VISIBLE);
                delayClose
                        .setBackgroundResource(AppResources.DrawableRes.q98_day_trade_icon);
            } else {
                delayClose.setVisibility(View.GONE);
            }
        } else {
            delayClose.setVisibility(View.GONE);
        }
    }

    public void showStockInfo(String stockName, String stockSymbol) {
        // The host is fetched here too because this can run before onActivityCreated. With no
        // activity, nothing is updated.
        if (hostActivity == null) {
            hostActivity = getActivity();
            if (hostActivity == null) {
                return;
            }
        }

        this.stockName = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_name);
        this.stockId = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_id);
        stockNameTrendLine = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_name_trend_line);
        stockIdTrendLine = (TextView) hostActivity.findViewById(AppResources.IdRes.stock_id_trend_line);


        quoteInfo = stockInfo = CommodityRepository.cache.getCommodity(stockSymbol);

        loadCurrentStock();

        updateStatusIcon();

        this.stockName.setText(stockName);
        this.stockNameTrendLine.setText(stockName);
        stockTitle.setText(stockName);

        // Fragment.getResources() throws when the fragment is not attached, so text sizes are set
        // only while it is added.
        if(isAdded()){
            if (stockInfo.getCode().equals("US")) {
                this.stockName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_usname_textsize));
                this.stockNameTrendLine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_usname_textsize));
                stockTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_usname_textsize));
            } else {
                this.stockName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_name_textsize));
                this.stockNameTrendLine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.stock_name_textsize));
                stockTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.stock_name_textsize));
            }
        }

        // Indexes, market indexes and futures hide both code rows. Other securities show the
        // symbol up to its last colon, and the title becomes "name (code)".
        if (stockInfo.getMarket() == SystemUtils.SecurityType.Index
                || stockInfo.getMarket() == SystemUtils.SecurityType.MarketIndex
                || stockInfo.getMarket() == SystemUtils.SecurityType.Future) {

            this.stockId.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            stockIdTrendLine.setVisibility(View.GONE);
            codeLayoutTrend.setVisibility(View.GONE);

        } else {
            String title = SystemUtils.beforeLastColon(stockSymbol);
            this.stockId.setText(title);

            stockTitle.setText(stockName + " (" + title + ")");

            this.stockId.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            stockIdTrendLine.setText(title);
            stockIdTrendLine.setVisibility(View.VISIBLE);
            codeLayoutTrend.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Refreshes the header for the new symbol and resets the period and view rows to 0. It then
	 * rebuilds the screen for the static mainTab/subTab pair.
	 */
	public void switchStock(String stockName, String stockSymbol) {

		stockInfo = CommodityRepository.cache.getCommodity(stockSymbol);
		showStockInfo(stockName, stockSymbol);
		// A pending commodity-selector request selects the quote button even on trend products.
		// The flag is cleared below, so it affects one switch only.
		if (Quadetec.isTrendProduct() && !commoditySelectorRequested) {
			trendButton.setSelected(true);
		} else {
			quoteButton.setSelected(true);
		}
		boolean exist = false;
		commoditySelectorRequested = false;

		selectPeriodButton(0);
		showPeriodRow(0);
		selectViewButton(0);

		// This method only ever sets futureMode; it does not clear it for other securities.
		if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
			futureMode = true;
		}

		switch (mainTab) {
			case 0:
				switch (subTab) {
					case 0:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						chartMode = true;
						quoteButton.setSelected(true);
						if (Quadetec.isTrendProduct()) {
							leftToolButton.setVisibility(View.VISIBLE);
							mainButton.setVisibility(View.VISIBLE);
							btnHalfA.setVisibility(View.VISIBLE);
							if (buttonsHighlighted) {
								btnHalfA.setAlpha(255);
								btnHalfB.setVisibility(View.VISIBLE);
							} else {
								btnHalfA.setAlpha(150);
								btnHalfB.setVisibility(View.GONE);
							}

							cdpButton.setVisibility(View.VISIBLE);
							avlButton.setVisibility(View.VISIBLE);

						}
						selectViewButton(0);
						updateCompareButtons(0);
						toggleCompareMode(5);
						updateCompareButtons(21);
						updateCompareButtons(31);
						updateZoomButtons(4);
						showTrendlineFragment();
						break;

					default:
						break;
				}
				break;

			case 1:
				switch (subTab) {
					case 0:
						if (hostActivity != null) {
							// Full screen or forced landscape wins over portraitPreferred.
							// Otherwise the orientation is left unspecified.
							if (chartFullScreen || forceLandscape) {
								hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else {
								if (portraitPreferred) {
									hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								} else {
									hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								}
							}
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						// Outside full screen, the global period name is used, or the secondary
						// one. Full screen uses the name stored for the default item.
						// Period.valueOf throws IllegalArgumentException for an unknown name and
						// NullPointerException for null.
						if (!chartFullScreen) {
							if (useSecondaryPeriod) {
								period = QuoteCache.Period.valueOf(
										PreferenceStore.getInstance(hostActivity)
												.getSecondaryPeriodName());
							} else {
								period = QuoteCache.Period.valueOf(
										PreferenceStore.getInstance(hostActivity)
												.getPeriodName());
							}
							applyPeriod(period);
						} else {
							period = QuoteCache.Period.valueOf(
									PreferenceStore.getInstance(hostActivity)
											.getPeriodName(PortfolioManager
													.getDefaultItem()));
							applyPeriod(period);
						}
						showTaChartFragment();
						break;

					case 1:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						period = QuoteCache.Period.DAILY;
						applyPeriod(period);
						showTaChartFragment();
						break;

					case 2:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						TaChartFragment.isVisible = true;
						period = QuoteCache.Period.DAILY;
						applyPeriod(period);
						showTaChartFragment();
						// subTab falls back to 0 after this view is shown, so the next switch
						// opens the regular chart.
						subTab = 0;
						break;

					case 3:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						TaChartFragment.isVisible = true;
						// Here the period comes from TrackManager, not from preferences.
						period = TrackManager.getSharedHandler();
						applyPeriod(period);
						showTaChartFragment();
						subTab = 0;
						break;

					case 4:
						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						// Selects chart tab 4 without showing the chart fragment or changing the
						// period.
						setChartTabSelected(4);
						break;

					case 5:

						if (hostActivity != null) {
							hostActivity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						selectPeriodButton(1);
						showPeriodRow(1);
						setChartTabSelected(0);
						period = QuoteCache.Period.valueOf(
								PreferenceStore.getInstance(hostActivity)
										.getPeriodName());
						applyPeriod(period);
						showTaChartFragment();
						break;

					default:
						break;
				}
				break;
			case 2: // Fundamental
				if (hostActivity != null) {
					hostActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				selectPeriodButton(2);
				showPeriodRow(2);
				setSummaryTabSelected(0);

				// Warrants always take subtab 0, which hands over to onWarrantCheck with
				// fromBasicPage set.
				if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
					subTab = 0;
				}
				switch (subTab) {
					case 0:
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
							fromBasicPage = true;
							onWarrantCheck();
						} else {
							setDetailTabSelected(0);
							currentIndex = 0;
							currentIndexType = 0;
							// Each page is created once and then reused; exist tells showFragment
							// the instance already exists. Every subtab here uses the tag
							// "basicFragment".
							if (basicFragment == null) {
								basicFragment = new CompanyFragment();
							} else {
								exist = true;
							}
							showFragment(basicFragment, "basicFragment", exist);
						}

						break;

					case 1:
						setDetailTabSelected(1);
						currentIndex = 0;
						currentIndexType = 1;
						if (revenueFragment == null) {
							revenueFragment = new FundamentalRevenueFragment();
						} else {
							exist = true;
						}
						showFragment(revenueFragment, "basicFragment", exist);
						break;

					case 2:
						setDetailTabSelected(2);
						currentIndex = 0;
						currentIndexType = 2;
						if (exFragment == null) {
							exFragment = new DividendFragment();
						} else {
							exist = true;
						}
						showFragment(exFragment, "basicFragment", exist);
						break;

					case 3:
						setDetailTabSelected(3);
						currentIndex = 0;
						currentIndexType = 3;
						if (dividendFragment == null) {
							dividendFragment = new EpsFragment();
						} else {
							exist = true;
						}
						showFragment(dividendFragment, "basicFragment", exist);
						break;

					case 4:
						setDetailTabSelected(4);
						currentIndex = 0;
						currentIndexType = 4;
						if (epsFragment == null) {
							epsFragment = new FinanceFragment();
						} else {
							exist = true;
						}
						showFragment(epsFragment, "basicFragment", exist);
						break;

					case 5:
						setDetailTabSelected(5);
						currentIndex = 0;
						currentIndexType = 5;
						if (dividendFragment2 == null) {
							dividendFragment2 = new DividendUsFragment();
						} else {
							exist = true;
						}
						showFragment(dividendFragment2, "basicFragment", exist);
						break;

					default:
						break;

				}
				break;

			case 3:// Bargin

				if (hostActivity != null) {
					hostActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				selectPeriodButton(3);
				showPeriodRow(3);

				// Non-warrants keep subtab 6 only on trend products. Warrants keep subtab 3 or 6,
				// and any subtab on trend products; otherwise they fall back to 0.
				if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
					setDetailTabSelected(0);
					updateForSymbol(currentAccount);
					if (!Quadetec.isTrendProduct() && subTab == 6) {
						subTab = 0;
					}
				} else {
					if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant && (subTab != 3 && subTab != 6 && !Quadetec.isTrendProduct())) {
						subTab = 0;
					}
				}

				switch (subTab) {

					case 0:
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
							fromBasicPage = false;
							setDetailTabSelected(0);
							onWarrantCheck();
						} else {
							setSummaryTabSelected(0);
							currentIndex = 1;
							currentIndexType = 0;
							if (inventoryFragment == null) {
								inventoryFragment = new InventoryFragment();
							} else {
								exist = true;
							}
							showFragment(inventoryFragment, "barginFragment",
									exist);
						}
						break;

					case 1:
						setSummaryTabSelected(1);
						currentIndex = 1;
						currentIndexType = 1;
						if (financingFragment == null) {
							financingFragment = new LoanFragment();
						} else {
							exist = true;
						}
						showFragment(financingFragment, "barginFragment",
								exist);
						break;

					case 2:
						setSummaryTabSelected(2);
						currentIndex = 1;
						currentIndexType = 2;
						if (threeMainFragment == null) {
							threeMainFragment = new ThreeMainFragment();
						} else {
							exist = true;
						}
						showFragment(threeMainFragment, "barginFragment", exist);
						break;

					case 3:
						if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
							setDetailTabSelected(2);
						} else {
							setSummaryTabSelected(3);
						}
						if (Quadetec.isTrendProduct()) {
							// Broker totals reset whenever the exchange differs from the last one
							// seen. lastStockId is static, so this comparison spans instances.
							if (currentAccount != null && !lastStockId.equals(currentAccount.getExchange())) {
								FundamentalBroker.lastMainPrice = 0;
								FundamentalBroker.buyAmount = 0;
								FundamentalBroker.sellAmount = 0;
								lastStockId = currentAccount.getExchange();
							}
							// scrollStep picks the page: 5 gives the plus page, 8 the price page,
							// anything else the broker page. The static tab fields are pinned so
							// later switches come back to mainTab 3, subTab 3.
							if (scrollStep == 5) {
								currentIndex = 1;
								scrollStep = 5;
								mainTab = 3;
								subTab = 3;
								barginSubIndex = 3;

								specialFragment5 = getFragmentManager().findFragmentByTag(
										"specialFragment5");
								if (specialFragment5 == null) {
									specialFragment5 = new FundamentalMainPlusFragment();
								} else {
									exist = true;
								}
								((FundamentalMainPlusFragment) specialFragment5).reloadBrokerBranch();
								showFragment(specialFragment5, "barginFragment", exist );
							} else if (scrollStep == 8) {
								currentIndex = 1;
								scrollStep = 8;
								mainTab = 3;
								subTab = 3;
								barginSubIndex = 3;

								specialFragment4 = getFragmentManager().findFragmentByTag(
										"specialFragment4");
								if (specialFragment4 == null) {
									specialFragment4 = new FundamentalMainPriceFragment();
								} else {
									exist = true;
								}
								((FundamentalMainPriceFragment) specialFragment4).refreshPrice();
								showFragment(specialFragment4, "barginFragment", exist );

							} else {
								currentIndex = 1;
								currentIndexType = 3;
								mainTab = 3;
								subTab = 3;
								barginSubIndex = 3;

								brokerFragment = getFragmentManager().findFragmentByTag(
										"specialFragment3");
								if (brokerFragment == null) {
									brokerFragment = new FundamentalFragment();
								} else {
									exist = true;
								}
								((FundamentalFragment) brokerFragment).refreshBroker();
								showFragment(brokerFragment, "barginFragment", exist );
							}
						} else {
							currentIndex = 1;
							currentIndexType = 3;
							barginSubIndex = 3;
							subTab = 3;

							if (brokerFragment == null) {
								brokerFragment = new FundamentalFragment();
							} else {
								exist = true;
							}
							((FundamentalFragment) brokerFragment).refreshBroker();
							showFragment(brokerFragment, "barginFragment", exist );
						}
						break;

					// Subtabs 4, 5, 7, 8 and 9 only update the selection and indexes; no fragment
					// is shown for them.
					case 4:
						setSummaryTabSelected(4);
						currentIndex = 1;
						currentIndexType = 5;
						break;

					case 5:
						setSummaryTabSelected(4);
						currentIndex = 1;
						currentIndexType = 4;
						break;

					case 6:
						// On trend products subtab 6 is the main-analysis page; otherwise it opens
						// the bargain detail.
						if (Quadetec.isTrendProduct()) {
							setSummaryTabSelected(7);
							currentIndex = 1;
							currentIndexType = 5;
							if (bullBearFragment == null) {
								bullBearFragment = new MainAnalysisFragment();
							} else {
								exist = true;
							}
							((MainAnalysisFragment) bullBearFragment).refreshPages();
							showFragment(bullBearFragment, "barginFragment", exist);
						} else {
							setDetailTabSelected(1);
							showBarginDetail();
						}

						break;

					case 7:
						setSummaryTabSelected(4);
						currentIndex = 1;
						currentIndexType = 6;
						break;

					case 8:
						setSummaryTabSelected(5);
						currentIndex = 1;
						currentIndexType = 7;
						break;

					case 9:
						setSummaryTabSelected(6);
						currentIndex = 1;
						currentIndexType = 8;
						barginSubIndex = 9;
						break;

					default:
						break;

				}
				break;
			case 4:
				if (hostActivity != null) {
					hostActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				switch (subTab) {
					case 0:
						// Subtabs 0 and 1 behave the same.
						selectPeriodButton(4);
						showPeriodRow(4);
						setSingleTabSelected(0);
						updateTabIndexes();

						break;

					case 1:
						selectPeriodButton(4);
						showPeriodRow(4);
						setSingleTabSelected(0);
						updateTabIndexes();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
	
	Q98HalfImageButton zoomButton;
	MainButton minuteChartButton;
	MainButton minuteTrendButton;
	LinearLayout warrantLayout;
	LinearLayout extraLayout;
	LinearLayout compareBar;
	Fragment chromeFragment;
	MainButton dailyTabButton;
	MainButton detailTabButton;
	FontFitTextView basicTabText;
	MainButton extraTabButton;
	MainButton bargainingTabButton;
	Fragment listChartFragment = null;
	Fragment countChartFragment = null;

	/**
	 * Both arguments are ignored; only the title is refreshed.
	 */
	public void onSymbolChanged(String newSymbol, String market) {
		refreshTitleText();
	}

	public void showTrendlineFragment() {
		isAutoScrollReverse = false;
		boolean refresh = true;
		// The fragment is kept after first creation. Refresh is requested only when an existing
		// instance is shown again.
		if (chartFragment == null) {
			chartFragment = new RealtimeChartFragment();
			refresh = false;
		}
		this.showFragment(chartFragment, "tredFragment", refresh);

		isAutoScroll = false;
	}

	public void showChartFragment() {
		boolean refresh = true;
		if (listChartFragment == null) {
			listChartFragment = new RealtimeListFragment();
			refresh = false;
		}
		((RealtimeListFragment)listChartFragment).refreshContent();
		// All three realtime views pass the same tag "tredFragment".
		this.showFragment(listChartFragment, "tredFragment", refresh);
	}

	public void showMinuteFragment() {
		// Minute (count) view scrolls in reverse; the trendline view clears this flag.
		isAutoScrollReverse = true;
		boolean refresh = true;
		if (countChartFragment == null) {
			if (Quadetec.isCountChartSupported()) {
				countChartFragment = new RealtimeCountFragment();
			}
			refresh = false;
		}
		// The no-argument Handler binds to the calling thread's looper, so this must run on a
		// looper thread. The 1 ms post runs the refresh on a later message pass, after
		// showFragment below has been called.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Quadetec.isCountChartSupported())
					((RealtimeCountFragment)countChartFragment).refreshContent();
			}

		}, 1);
		this.showFragment(countChartFragment, "tredFragment", refresh);
	}


	public void applyPeriod(QuoteCache.Period enumperiod) {
		if (!Quadetec.isTabletEdition()) {
			// This runs before the early returns, so the chart row shows on non-tablet builds even
			// when no host is attached or a tab is already selected.
			chartRow.setVisibility(View.VISIBLE);
		}
		if (hostActivity == null)
			return;

		// While a chart tab selection is in effect, the period is not allowed to move the tab
		// highlight.
		if (chartTabSelectedFlag)
			return;

		switch (enumperiod) {
		case DAILY:
			setChartTabSelected(0);
			minuteChartButton.setText(hostActivity.getResources().getString(AppResources.StringRes.minutely_chart));
			break;
		case WEEKLY:
			setChartTabSelected(1);
			minuteChartButton.setText(hostActivity.getResources().getString(AppResources.StringRes.minutely_chart));
			break;
		case MONTHLY:
			setChartTabSelected(2);
			minuteChartButton.setText(hostActivity.getResources().getString(AppResources.StringRes.minutely_chart));
			break;
		// All minute periods share chart tab 3; only the minute button labels tell them apart.
		case MINUTE_1:
			setChartTabSelected(3);
			setMinutePeriod(1);
			break;
		case MINUTE_5:
			setChartTabSelected(3);
			setMinutePeriod(5);
			break;
		case MINUTE_15:
			setChartTabSelected(3);
			setMinutePeriod(15);
			break;
		case MINUTE_30:
			setChartTabSelected(3);
			setMinutePeriod(30);
			break;
		case MINUTE_60:
			setChartTabSelected(3);
			setMinutePeriod(60);
			break;
		default:
			break;
		}
	}

	public void refreshToolbar() {
		chartPrevButton.setSelected(trendlinechart.prevEnabled);
		chartNextButton.setSelected(trendlinechart.nextEnabled);

		if (buttonsHighlighted) {
			backButton.setSelected(true);
			compareInfoButton.setVisibility(View.VISIBLE);
			refreshTitleText();

			if (Quadetec.isTabletEdition() && compareBar != null) {
				compareBar.setVisibility(View.VISIBLE);
			}
		} else {
			backButton.setSelected(false);
			compareInfoButton.setVisibility(View.GONE);
			if (Quadetec.isTabletEdition() && compareBar != null) {
				compareBar.setVisibility(View.GONE);
			}
		}

		// Reads the stored period name, not the static period field, so the back button follows
		// what was saved. Enum valueOf throws if the stored name matches no Period constant.
		QuoteCache.Period defaultPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getPeriodName());

		if (!Quadetec.isLimitedEdition()) {
			setMainButtonEnabled(!buttonsHighlighted);
			if (defaultPeriod.isIntraday() && !Quadetec.isLimitedEdition()) {
				backButton.setEnabled(false);
			} else {
				backButton.setEnabled(true);
			}
		}
		// Re-syncs the chart tab and minute labels with the in-memory period after the toolbar is
		// updated.
		this.applyPeriod(period);
	}

	public void showTaChartFragment() {
		// Warrants only record the tab indexes (1, 1). No TA chart is shown and orientation is not
		// changed.
		if(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SystemUtils.SecurityType.Warrant){
			mainTab = 1;
			subTab = 1;
		}else{
			boolean refresh = true;
			// Resets to multiple sub-charts only when arriving from another main tab, so a
			// single-sub-chart choice survives reselecting tab 1.
			if (mainTab != 1)
				TaChartFragment.setSingleSubChart(false);
			mainTab = 1;
			subTab = 0;
			
			if (hostActivity != null) {
				// Full-screen or forced landscape locks landscape unless either block flag is set;
				// otherwise portrait is locked only when preferred.
				if (TabFragment.chartFullScreen || TabFragment.forceLandscape) {
					if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					} else {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					if (TabFragment.portraitPreferred) {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}
			}

			if (buttonsHighlighted) {
				if (MainValueView.valueMode == 1) {
					mainImageButton.setVisibility(View.GONE);
					chartExtraButton.setVisibility(View.GONE);
					if (taChartFragment != null) {
						if (taChartFragment.mainButtonC != null) taChartFragment.mainButtonC.setVisibility(View.GONE);
						if (taChartFragment.mainImageButton != null) taChartFragment.mainImageButton.setVisibility(View.GONE);
					}
				}
				backButton.setSelected(true);
				compareInfoButton.setVisibility(View.VISIBLE);
				refreshTitleText();

				if (Quadetec.isTabletEdition() && compareBar != null) {
					compareBar.setVisibility(View.VISIBLE);
				}
				// The condition is marked changed only when setSlotSymbol reports true, so slot 0
				// is not redrawn for an unchanged symbol.
				if (PortfolioManager.setSlotSymbol(0, PortfolioManager.getCurrentItem())) {
					Chart.conditions[0].name = PortfolioManager.getCurrentItem();
					Chart.conditions[0].checked = true;
				}
			} else {
				if (Quadetec.isTabletEdition()) {
					if (!Quadetec.isLimitedEdition()) {
						mainImageButton.setVisibility(View.VISIBLE);
					}
				} else if (Quadetec.isImageMenuEdition()) {
					if (!Quadetec.isLimitedEdition()) {
						mainImageButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (!Quadetec.isLimitedEdition()) {
						chartExtraButton.setVisibility(View.VISIBLE);
					}

				}
				backButton.setSelected(false);
				compareInfoButton.setVisibility(View.GONE);
				if (Quadetec.isTabletEdition() && compareBar != null) {
					compareBar.setVisibility(View.GONE);
				}
			}

			// The TA fragment is created once and reused. A new one is shown without refresh; an
			// existing one is reloaded first and then shown with refresh.
			if (null == taChartFragment) {
				taChartFragment = new TaChartFragment();
				refresh = false;
			} else {
				taChartFragment.refreshContent();
			}
			Log.d("ss","TaChartFragment");
			this.showFragment(taChartFragment, "TaChartFragment", refresh);
		}
	}

	public void onWarrantCheck() {
		if (stockInfo.getMarket() == SystemUtils.SecurityType.Warrant && !fromBasicPage) {
			boolean basicPage = fromBasicPage;
		}
		onStopStub();
	}

	/**
	 * A request for 1 minute gives MINUTE_1 only for futures; any other market is moved up to
	 * MINUTE_5, so applyPeriod(MINUTE_1) on a stock stores MINUTE_5. A number outside 1, 5, 15, 30
	 * and 60 leaves period and both labels unchanged, but the current period is still saved below.
	 */
	public void setMinutePeriod(int periodNumber) {
		switch (periodNumber) {
		case 1:
			if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
				period = QuoteCache.Period.MINUTE_1;
				minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.oneminutely_chart));
				minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.oneminutely_chart));
			} else {
				period = QuoteCache.Period.MINUTE_5;
				minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
				minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
			}
			break;
		case 5:
			period = QuoteCache.Period.MINUTE_5;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.fiveminutely_chart));
			break;
		case 15:
			period = QuoteCache.Period.MINUTE_15;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.fitteenminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.fitteenminutely_chart));
			break;
		case 30:
			period = QuoteCache.Period.MINUTE_30;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.thirstyminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.thirstyminutely_chart));
			break;
		case 60:
			period = QuoteCache.Period.MINUTE_60;
			minuteChartButton.setText(this.getResources().getString(AppResources.StringRes.sixtyminutely_chart));
			minuteTrendButton.setText(this.getResources().getString(AppResources.StringRes.sixtyminutely_chart_trend));
			break;
		}
		// Futures and other markets keep separate stored periods, so switching futureMode does not
		// overwrite the other mode's choice.
		if (futureMode) {
			PreferenceStore.getInstance(this.hostActivity).saveFuturePeriod(period.name());
		} else {
			PreferenceStore.getInstance(this.hostActivity).savePeriod(period.name());
		}
	}

	public void selectPeriodButton(int position) {
		dailyTabButton.setSelected(false);
		detailTabButton.setSelected(false);
		basicTabText.setSelected(false);
		extraTabButton.setSelected(false);
		bargainingTabButton.setSelected(false);
		// Index 3 selects bargaining and 4 selects extra, matching showPeriodRow. Any other index
		// leaves all unselected.
		if (position == 0) {
			dailyTabButton.setSelected(true);
		} else if (position == 1) {
			detailTabButton.setSelected(true);
		} else if (position == 2) {
			basicTabText.setSelected(true);
		} else if (position == 3) {
			bargainingTabButton.setSelected(true);
		} else if (position == 4) {
			extraTabButton.setSelected(true);
		}
	}

	public void showPeriodRow(int position) {
		// Looked up from the default portfolio item, not taken from the stockInfo field.
		CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

		// Every section is hidden first, so at most one is visible afterwards.
		dailyRow.setVisibility(View.GONE);
		detailLayout.setVisibility(View.GONE);
		basicLayout.setVisibility(View.GONE);
		bargainingLayout.setVisibility(View.GONE);
		extraLayout.setVisibility(View.GONE);
		warrantLayout.setVisibility(View.GONE);

		// For warrants only position 3 shows anything, the warrant section; the other positions
		// leave all hidden.
		if (position == 0) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				dailyRow.setVisibility(View.VISIBLE);
				dailyRow.setLayoutParams(dailyLayoutParams);
				if (Quadetec.isTabletEdition()) {
					dailyTableRow.setVisibility(View.GONE);
				}
			}
		} else if (position == 1) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				detailLayout.setVisibility(View.VISIBLE);
			}
		} else if (position == 2) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				basicLayout.setVisibility(View.VISIBLE);
			}
		} else if (position == 3) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				bargainingLayout.setVisibility(View.VISIBLE);
			} else {
				warrantLayout.setVisibility(View.VISIBLE);
			}
		} else if (position == 4) {
			if (stockInfo.getMarket() != SystemUtils.SecurityType.Warrant) {
				extraLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateDailyRow(int tab) {
		// Layout params are applied for every tab; tab 0 on tablets also hides the table row.
		dailyRow.setLayoutParams(dailyLayoutParams);
		if (tab == 0) {
			if (Quadetec.isTabletEdition()) {
				dailyTableRow.setVisibility(View.GONE);
			}
			dailyRow.setLayoutParams(dailyLayoutParams);
		}
	}

	/**
	 * Tab codes: 0 applies compare visuals, 2 and 3 toggle chartSwitchFlag (with CDP or high/low)
	 * and save every flag, while 21 and 31 only re-apply saved mzoom/mcdp states without toggling
	 * or saving.
	 */
	public void updateCompareButtons(int tab) {
		if (tab == 0) {
			if (Quadetec.isTabletEdition()) {
				if (buttonsHighlighted) {
					// Alpha 255 is fully opaque; 150 and 100 dim the button.
					compareButton.setAlpha(255);
					compareRefButton.setVisibility(View.VISIBLE);
					compareLayout.setVisibility(View.VISIBLE);
				} else {
					compareButton.setAlpha(150);
					compareRefButton.setVisibility(View.GONE);
					compareLayout.setVisibility(View.GONE);
				}
			} else {
				if (buttonsHighlighted) {
					compareButton.setAlpha(255);
					compareRefButton.setVisibility(View.VISIBLE);
				} else {
					compareButton.setAlpha(150);
					compareRefButton.setVisibility(View.GONE);
				}
			}
		} else if (tab == 2) {
			if (chartSwitchFlag) {
				cdpEnabled = false;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.argb(100, 255, 255, 255));
				chartSwitchFlag = false;
				mzoomFlag = true;
				// Mode 0 is MODE_PRIVATE. Each commit is a separate synchronous write, one per
				// flag.
				prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
				prefs.edit().putBoolean("cdp_flag", cdpEnabled).commit();
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				prefs.edit().putBoolean("mzoom_flag", mzoomFlag).commit();
			} else {
				cdpEnabled = true;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.WHITE);
				chartSwitchFlag = true;
				mzoomFlag = false;
				prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
				prefs.edit().putBoolean("cdp_flag", cdpEnabled).commit();
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				prefs.edit().putBoolean("mzoom_flag", mzoomFlag).commit();
			}
		} else if (tab == 3) {
			if (chartSwitchFlag) {
				showHighLow = false;
				prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
				prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
				zoomButton.setEnabled(showHighLow);
				zoomButton.setAlpha(100);
				chartSwitchFlag = false;
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				mcdpFlag = true;
				prefs.edit().putBoolean("mcdp_flag", mcdpFlag).commit();
			} else {
				// In compare mode the zoom button stays as it was; only the switch flags flip.
				if (!buttonsHighlighted) {
					showHighLow = true;
					prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
					prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
					zoomButton.setEnabled(showHighLow);
					zoomButton.setImageResource(AppResources.DrawableRes.btn_zoom);
					zoomButton.setAlpha(255);
				}
				chartSwitchFlag = true;
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				mcdpFlag = false;
				prefs.edit().putBoolean("mcdp_flag", mcdpFlag).commit();
			}
		} else if (tab == 21) {
			if (mzoomFlag) {
				cdpEnabled = false;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.argb(100, 255, 255, 255));
			} else {
				cdpEnabled = true;
				cdpButton.setEnabled(cdpEnabled);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.WHITE);
			}
		} else if (tab == 31) {
			if (mcdpFlag) {
				showHighLow = false;
				zoomButton.setEnabled(showHighLow);
				zoomButton.setAlpha(100);
			} else {
				if(buttonsHighlighted){
					zoomButton.setEnabled(false);
					zoomButton.setAlpha(100);
				}else{
					showHighLow = true;
					zoomButton.setEnabled(showHighLow);
					zoomButton.setImageResource(AppResources.DrawableRes.btn_zoom);
					zoomButton.setAlpha(255);
				}
			}
		}
	}

	public void selectViewButton(int position) {
		tredButton.setSelected(false);
		detailButton.setSelected(false);
		button.setSelected(false);
		priceButton.setSelected(false);
		// Only view positions 1 and 2 turn refreshing on; position 3 selects the separately
		// declared button.
		isRefreshing = false;
		if (position == 0) {
			tredButton.setSelected(true);
		} else if (position == 1) {
			detailButton.setSelected(true);
			isRefreshing = true;
		} else if (position == 2) {
			priceButton.setSelected(true);
			isRefreshing = true;
		} else if (position == 3) {
			button.setSelected(true);
		}
	}

	public void toggleCompareMode(int position) {
		// Restores both buttons from stored flags before acting, so prefs must already be loaded
		// when this is called.
		avlButton.setSelected(prefs.getBoolean("AVL_flag", false));
		compareButton.setSelected(prefs.getBoolean("tred_compard_flag", false));
		// Position 0 toggles compare mode. Entering it turns off high/low zoom, and if mzoom was
		// active it switches over to the CDP side. Leaving it re-enables zoom unless mcdpFlag
		// holds.
		if (position == 0 && !buttonsHighlighted) {
			compareButton.setSelected(true);
			buttonsHighlighted = true;
			prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("tred_compard_flag", buttonsHighlighted).commit();
			zoomButton.setSelected(false);
			showHighLow = false;
			prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
			zoomButton.setEnabled(showHighLow);
			zoomButton.setAlpha(100);
			if (mzoomFlag) {
				mzoomFlag = false;
				chartSwitchFlag = true;
				prefs.edit().putBoolean("mzoom_flag", mzoomFlag).commit();
				prefs.edit().putBoolean("mshow_mcdp_highL_flag", chartSwitchFlag).commit();
				cdpButton.setEnabled(true);
				if (!Quadetec.isTabletEdition()) cdpButton.setTextColor(Color.WHITE);
			}

		} else if (position == 0 && buttonsHighlighted) {
			compareButton.setSelected(false);
			buttonsHighlighted = false;
			prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("tred_compard_flag", buttonsHighlighted).commit();
			showHighLow = true;
			prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
			zoomButton.setEnabled(showHighLow);
			zoomButton.setImageResource(AppResources.DrawableRes.btn_zoom);
			zoomButton.setAlpha(255);
			if (mcdpFlag) {
				showHighLow = false;
				prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
				prefs.edit().putBoolean("show_high_low_flag", showHighLow).commit();
				zoomButton.setEnabled(showHighLow);
				zoomButton.setAlpha(100);
			}
		} else if (position != 1 && position != 2 && position != 4) {
			if (position == 5) {
				if (buttonsHighlighted) {
					compareButton.setSelected(true);
				} else if(!buttonsHighlighted){
					compareButton.setSelected(false);
				} 
			} else if (position == 6) {
				if (!avlFlag) {
					avlButton.setSelected(true);
					avlFlag = true;
					prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
					prefs.edit().putBoolean("AVL_flag", avlFlag).commit();
				} else if (avlFlag) {
					avlButton.setSelected(false);
					avlFlag = false;
					prefs = getActivity().getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
					prefs.edit().putBoolean("AVL_flag", avlFlag).commit();
				}
			}
		}
	}

	public void updateZoomButtons(int position) {
		// Both are cleared first, so at most one is selected when this returns.
		zoomButton.setSelected(false);
		cdpButton.setSelected(false);
		if (position == 2) {
			if (chartSwitchFlag) {
				zoomButton.setSelected(true);
			} 
		} else if (position == 3) {
			if (chartSwitchFlag) {
				cdpButton.setSelected(true);
			} 
		} else if (position == 4) {
			if (mzoomFlag) {
				zoomButton.setSelected(true);
				cdpButton.setSelected(false);
			} else if (mcdpFlag) {
				cdpButton.setSelected(true);
				zoomButton.setAlpha(100);
			}
		}
	}

    public void onDestroyStub() {
    }

    /**
     * Mode 2 hides the home icon and centres the bar. Any other mode shows the home icon, hides
     * titleLinearButton and stretches the bar to full width. The trend product always centres the
     * title text.
     */
    public void applyTitleMode(int mode) {
        if (mode == 2) {
            if (!Quadetec.isTrendProduct()) {
                titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(AppResources.DimenRes.q98_top_title_height)));
            } else {
                titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT
                        , (int) getResources().getDimension(AppResources.DimenRes.q98_top_title_height)));
                ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            titleBar.setIsHomeIconVisable(false);
            titleBar.setGravity(Gravity.CENTER_HORIZONTAL);
            titleBar.invalidate();
        } else {
            titleLinearButton.setVisibility(View.GONE);
            titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(AppResources.DimenRes.q98_top_title_height)));
            if (Quadetec.isTrendProduct()) {
                ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            titleBar.setIsHomeIconVisable(true);
            titleBar.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleBar.invalidate();
        }
    }


    public void resetTrendlineFlags() {
        trendlinechart.altDrawMode = false;
        trendlinechart.completed = false;
    }

    /**
     * showTrendLines doubles as an "already stopped" marker: a second call does nothing until
     * startQuery clears it. An LPCB source stops only the current account's bid/ask query; other
     * sources stop all of them.
     */
    private void stopQuery() {
        if (FragmentTabActivity.showTrendLines) return;

        if (Quadetec.isLpcbSource()) {
            RealtimeQuoteCache.stopBidAskQuery(currentAccount);
        } else {
            RealtimeQuoteCache.stopAllBidAskQuery();

        }
        Log.d("test", "Stopquery");
        // pendingReload tells the activity to reload once quotes stop.
        FragmentTabActivity.showTrendLines = true;
        FragmentTabActivity.pendingReload = true;
    }

    /**
     * Runs only when the "info_item" preference holds 3 and the default item is a TW stock or
     * future. The stop marker is cleared even if the symbol is not cached and no query starts.
     */
    private void startQuery(String symbol) {
        SharedPreferences infoPref = getActivity().getSharedPreferences("info_item", Context.MODE_PRIVATE);
        int index = infoPref.getInt("item", 0);
        if (index != 3) return;

        boolean valid = isTwStockOrFuture();
        if (!valid) return;

        FragmentTabActivity.showTrendLines = false;

        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        if (entry != null) {
            RealtimeQuoteCache.startBidAskQuery(entry);
            Log.d("test", "Startquery");
        }
    }

    /**
     * Assumes find() returns a commodity for the default item; getCode() is called without a null
     * check.
     */
    private boolean isTwStockOrFuture() {
        CommodityRepository current = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
        String code = current.getCode();
        SystemUtils.SecurityType type = current.getMarket();

        return code.equals("TW") ? (type == SystemUtils.SecurityType.Stock || type == SystemUtils.SecurityType.Future) : false;
    }

    public void startRealtime(String symbol) {
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        if (entry == null) return;
        RealtimeQuoteCache.setFocusedItem(entry);
    }

    /**
     * TradeMarks is reset only if either block flag was set; both flags end up false.
     */
    public void stopTrendlineIfActive() {
        if (blockFlagA || blockFlagB) {
            TradeMarks.reset();
            blockFlagA = false;
            blockFlagB = false;
        }
    }

    /**
     * The four mode setters keep the modes mutually exclusive. Setting one, either way, clears the
     * other three, and portraitPreferred always follows the value just set.
     */
    public static void setHideChartButtonMode(boolean enabled) {
        hideChartButtonFlag = enabled;
        portraitPreferred = enabled;
        isSelecting = false;
        isPressed = false;
        isShowing = false;
    }

    public static void setSelectingMode(boolean enabled) {
        isSelecting = enabled;
        portraitPreferred = enabled;
        isPressed = false;
        isShowing = false;
        hideChartButtonFlag = false;
    }

    public static void setPressedMode(boolean enabled) {
        isPressed = enabled;
        portraitPreferred = enabled;
        isSelecting = false;
        isShowing = false;
        hideChartButtonFlag = false;
    }

    public static void setShowingMode(boolean enabled) {
        isShowing = enabled;
        portraitPreferred = enabled;
        isSelecting = false;
        isPressed = false;
        hideChartButtonFlag = false;
    }

    public void onStopStub(){}




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Holdings take priority over alert conditions. In either case the user only gets a warning,
     * and the item is removed only when neither exists and the user confirms.
     */
    public void confirmRemove(String item) {
        final String symbol = item;
        if (hasStockHoldings(symbol)) {
            showDeleteActionAlert2(symbol);

            return;

        }
        if (hasNotifyConditions(symbol)) {
            showDeleteActionAlert1(symbol);

        } else {

            Activity activity = getActivity();
            StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity, AppResources.StyleRes.BaseDialogTheme);
            builder.setTitle(getResources().getString(AppResources.StringRes.q98_menu3_1));
            builder.setMessage(getResources().getString(AppResources.StringRes.Alertremoveportfolioitem));
            builder.setPositiveButton(activity.getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeFromPortfolio(symbol);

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

    private boolean hasStockHoldings(String symbol) {
        boolean hold = false;
        Activity activity = getActivity();
        // Index 0 is read as the long side and 1 as the short side of the same store.
        PositionManager long_position = new PositionManager(activity,
                "stockmanage_sum", 0);
        double cost_long = long_position.getCost(symbol);

        PositionManager short_position = new PositionManager(activity,
                "stockmanage_sum", 1);
        double cost_short = short_position.getCost(symbol);

        // Any nonzero cost on either side, including a negative one, counts as a holding.
        if (cost_long == 0 && cost_short == 0) {
            hold = false;
        } else {
            hold = true;
        }
        return hold;
    }

    /**
     * -1 marks "no row". Only the first matching row's _action is read, so a stored action of -1
     * is indistinguishable from no condition.
     */
    private boolean hasNotifyConditions(String symbol) {
        int defaultValue = -1;
        boolean hasNotify = false;
        WatchListNotifyStore storage = new WatchListNotifyStore(
                getActivity(), "db_NotifyAndAlertCondition");

        Cursor cursor = storage.queryByCommodity("WatchListNotifyCondition_long",
                symbol);
        int longAction;
        if (cursor.moveToFirst()) {
            longAction = cursor.getInt(cursor.getColumnIndex("_action"));
        } else {
            longAction = defaultValue;
        }

        cursor.close();
        Cursor cursor_short = storage
                .queryByCommodity("WatchListNotifyCondition_short", symbol);
        int shortAction;
        if (cursor_short.moveToFirst()) {
            shortAction = cursor_short.getInt(cursor_short
                    .getColumnIndex("_action"));
        } else {
            shortAction = defaultValue;

        }

        cursor_short.close();
        // Both cursors are closed before the database.
        storage.closeDatabase();
        if (longAction != defaultValue || shortAction != defaultValue) {

            hasNotify = true;
        }

        return hasNotify;
    }

    private void showDeleteActionAlert2(String symbol) {
        Activity activity = getActivity();
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity,
                AppResources.StyleRes.BaseDialogTheme);
        builder.setTitle(getResources().getString(AppResources.StringRes.q98_menu3_1));
        builder.setMessage(getResources().getString(
                AppResources.StringRes.Q98K_DeleteAction_Alert_2));
        // Not cancelable: the user must press OK, which only dismisses; nothing is removed.
        builder.setCancelable(false);
        builder.setPositiveButton(AppResources.StringRes.ok_btn,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }



    private void showDeleteActionAlert1(String symbol) {
        Activity activity = getActivity();
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity,
                AppResources.StyleRes.BaseDialogTheme);
        builder.setTitle(getResources()
                .getString(AppResources.StringRes.q98_menu3_1));
        builder.setMessage(getResources().getString(
                AppResources.StringRes.Q98K_DeleteAction_Alert_1));
        builder.setCancelable(false);
        builder.setPositiveButton(AppResources.StringRes.ok_btn,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    public void removeFromPortfolio(String symbol) {
        WatchlistView.firstLoad = true;
        // Looked up before the removal request so the display name for the toast is read first.
        // The symbol must be in cacheBySymbol, since getDisplayName() is called without a null
        // check.
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        // Removed from each portfolio that holds it, so the add icon comes back.
        for (PortfolioManager portfolio : PortfolioManager.portfolios) {
            if (portfolio.symbols.contains(symbol))
                portfolio.requestRemoveItem(symbol);
        }
        // With the feature enabled, conditions are dropped only when no other portfolio still
        // holds the symbol; otherwise they are always dropped.
        if (Quadetec.isFeatureEnabled()) {
            if (!(PortfolioManager.containsItemAnywhere(symbol))) {
                WiselyNotifySetting.addToActionList(symbol);
                WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition",
                        symbol);
            }
        } else {
            WiselyNotifySetting.addToActionList(symbol);
            WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition",
                    symbol);
        }

        // 14 is only the starting capacity; the builder grows as needed.
        StringBuilder toastMessage = new StringBuilder(14);
        toastMessage.append(getResources().getString(
                AppResources.StringRes.remove)
                + " " + entry.getDisplayName());
        int currentPorfolioIndex = WatchlistView2.getCurrentPorfolioIndex();
        // Index 99 omits the " at <portfolio>" suffix.
        if (currentPorfolioIndex != 99) {
            toastMessage.append(" ");
            toastMessage
                    .append(getResources().getString(AppResources.StringRes.at)
                            + PortfolioManager.portfolios.get(
                            currentPorfolioIndex).getPortfolioName());
        }
        ToastHelper.showToast(getActivity(), toastMessage.toString());
        // The add icon is restored on both title icons and on the chart's icon, if a chart exists,
        // since the item is no longer in the portfolio.
        if (!Quadetec.isTrendProduct()) {
            techAddPortfolioImage.setImageResource(AppResources.DrawableRes.add_portfolio);
            addPortfolioImage.setImageResource(AppResources.DrawableRes.add_portfolio);
            if (taChartFragment != null) {
                taChartFragment.portfolioIcon
                        .setImageResource(AppResources.DrawableRes.add_portfolio);
            }
        } else {
            techAddPortfolioImage.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
            addPortfolioImage.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
            addPortfolioImage.setPadding(10, 10, 10, 10);
            techAddPortfolioImage.setPadding(10, 10, 10, 10);
            if (taChartFragment != null) {
                taChartFragment.portfolioIcon
                        .setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
                taChartFragment.portfolioIcon.setPadding(10, 10, 10, 10);
            }
        }
        showPortfolioWord(false);
    }

    /**
     * The trend product's add-to-watchlist controls show a plain shape, so their word says what a
     * tap does: Remove while the default item is in a watchlist, else Add.
     */
    private void showPortfolioWord(boolean held) {
        if (trendAddPortfolioText == null)
            return;
        for (TextView word : new TextView[] { trendAddPortfolioText, techAddPortfolioText }) {
            word.setText(held ? R.string.remove : R.string.add_portfolio_word);
            word.setVisibility(View.VISIBLE);
        }
    }

    public static void setPendingIndex(int i) {
        barginSubIndex = i;
    }

    /**
     * Each button is optional and is synced only when both it and the chart exist.
     */
    public void setDrawMode(boolean on) {
        drawMode = on;
    }

    public void setEditMode(boolean on) {
        editMode = on;
    }

    public void setCompareMode(boolean on) {
        compareMode = on;
    }

    public void setPlanMode(boolean on) {
        planMode = on;
    }

    /** Chart tool views of other layouts; null where this layout has none. */
    public View trendToolIcon, drawButton, lineButton;

    /** Trade and note charts come back on the given row of the technical tab. */
    public void setTabMode(int mode) {
        showPeriodRow(mode);
    }

    /** The forecast and Adam buttons follow the chart's state. */
    public void onForecastShown() {
        refreshChartButtons();
    }

    public void onForecastHidden() {
        refreshChartButtons();
    }

    /** Shows the chart tool row only with the realtime chart (view 0). */
    public void showViewRow(int position) {
        chartRow.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    public void showDetailFragment() {
        boolean refresh = detailFragment != null;
        if (detailFragment == null) {
            detailFragment = new RealtimeListFragment();
        }
        showFragment(detailFragment, "tredFragment", refresh);
    }

    /** Price and distribution share the count fragment; priceMode tells them apart. */
    public void showPriceFragment() {
        // the count view scrolls in reverse, and only with this flag does it load its data
        isAutoScrollReverse = true;
        boolean refresh = priceFragment != null;
        if (priceFragment == null) {
            priceFragment = new RealtimeCountFragment();
        }
        showFragment(priceFragment, "tredFragment", refresh);
    }

    public void showBarginDetail() {
        boolean exist = brokerFragment != null;
        if (brokerFragment == null) {
            brokerFragment = new FundamentalFragment();
        }
        ((FundamentalFragment) brokerFragment).refreshBroker();
        showFragment(brokerFragment, "barginFragment", exist);
    }

    /** The main chart button is off while compare mode is on. */
    public void setMainButtonEnabled(boolean enabled) {
        if (mainButton != null) {
            mainButton.setEnabled(enabled);
            mainButton.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public void refreshChartButtons() {
        if (taChartFragment != null) {
            if (chartTabsLeft != null) {
                chartTabsLeft.setSelected(taChartFragment.isLeftTabsActive());
            }
            if (adamButton != null) {
                adamButton.setSelected(taChartFragment.isAdamActive());
            }
            taChartFragment.refreshState();
        }
    }

    Fragment currentFragment, previousFragment;
    
    MainLinearButton titleLinearButton;
    MainButton tabMainButton;


    /**
     * Switches the content area to targetFragment, but only when stackKey belongs to the current
     * mainTab. It hides every fragment this class has added so only one is visible, and replaces
     * any fragment already stored under the same tag. Synchronized so two switches cannot
     * interleave their bookkeeping of currentFragment and fragmentList.
     */
    public synchronized void showFragment(Fragment targetFragment,
                                          String stackKey, boolean hideOnly) {

        // Breaking out of this label skips the whole transaction, including commit, when no
        // FragmentManager is available.
        getFragmentManagerOptions:
        try {
            if (chartFullScreen || forceLandscape) {
                // Full-screen chart or forced landscape uses 0, the platform value for landscape.
                // This goes through hostActivity, not getActivity(), so hostActivity must be set
                // before either flag is raised.
                this.hostActivity.setRequestedOrientation(0);
            } else {
                // Only the chart follows the sensor, unless portrait is preferred; every other
                // page is locked to portrait.
                if (targetFragment instanceof TaChartFragment
                        && !chartFullScreen && !portraitPreferred) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Each key is accepted under exactly one tab index. Tabs 1 to 4 each accept more than
            // one key. A request whose key does not match mainTab changes nothing except the
            // orientation set above, and is only logged.
            if ((stackKey.equals("tredFragment") && mainTab == 0)
                    || (stackKey.equals("basicFragment") && mainTab == 2)
                    || (stackKey.equals("barginFragment") && mainTab == 3)
                    || (stackKey.equals("TaChartFragment") && mainTab == 1)
                    || (stackKey.equals("newsFragment") && mainTab == 4)
                    || (stackKey.equals("warrntflusChart") && mainTab == 3)
                    || (stackKey.equals("warrntTaChart") && mainTab == 1)
                    || (stackKey.equals("warrant_basic") && mainTab == 2)
                    || (stackKey.equals("warrant_value") && mainTab == 3)
                    || (stackKey.equals("warrant_sc") && mainTab == 4)) { //第一種情況是當fragment跟tab有綁在一起的時候

                FragmentManager manager = getFragmentManager();
                if (manager == null) {
                    break getFragmentManagerOptions;
                }
                FragmentTransaction transaction = manager
                        .beginTransaction();// 启动一个事务
                // previous and current are updated before the transaction is built, even when
                // hideOnly is true.
                previousFragment = currentFragment;
                currentFragment = targetFragment;
                if ((this.previousFragment != null) && (this.previousFragment.isAdded())) {
                    transaction.hide(this.previousFragment);
                }

                // Every fragment ever added here is hidden, not just the previous one, so stale
                // pages from other tabs cannot stay visible. Entries are appended on each add and
                // dropped when replaced under the same tag.
                int size = fragmentList.size();
                for (int i = 0; i < size; i++) {
                    Fragment fragment = fragmentList.get(i);
                    transaction.hide(fragment);
                }

                if (!hideOnly) {
                    String tag = null;
                    // In the trend product these fragment types get fixed tags. Re-adding one of
                    // these types then finds and replaces the earlier instance of the same type.
                    // All other types fall back to their class name.
                    if (Quadetec.isTrendProduct()) {
                        if (currentFragment instanceof LoanFragment) {
                            tag = "specialFragment1";
                        } else if (currentFragment instanceof ThreeMainFragment) {
                            tag = "specialFragment2";
                        } else if (currentFragment instanceof FundamentalFragment) {
                            tag = "specialFragment3";
                        } else if (currentFragment instanceof FundamentalMainPriceFragment) {
                            tag = "specialFragment4";
                        } else if (currentFragment instanceof FundamentalMainPlusFragment) {
                            tag = "specialFragment5";
                        } else if (currentFragment instanceof FinanceFragment) {
                            tag = "FinanceFragment";
                        }
                    }
                    if (tag == null) {
                        tag = currentFragment.getClass().getName();
                    }
                    // Removing the fragment already under this tag keeps at most one fragment per
                    // tag in the container.
                    Fragment fragment = manager.findFragmentByTag(tag);
                    if (fragment != null) {
                        transaction.remove(fragment);// 所有跟tab有綁在一起的都需要被移掉
                        this.fragmentList.remove(fragment);
                    }

                    transaction.add(AppResources.IdRes.fragment_content, currentFragment, tag);// 把fragment放到壓縮頁面
                    this.fragmentList.add(currentFragment);
                }

                // With hideOnly the target is only shown, not added, so it must already have been
                // added in an earlier call.
                transaction.show(currentFragment);
                transaction.commitAllowingStateLoss();

            } else {
                Log.d("ss", "fragment error happen");
                Log.d("ss", "fragment error   " + stackKey + "     nowFragment = "
                        + targetFragment + "  parent = " + mainTab);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * No-op unless compare highlighting is on. The off state is persisted under
     * "tred_compard_flag" so it survives a restart.
     */
    public void exitTredMode() {
        if (!buttonsHighlighted) return;

        buttonsHighlighted = false;
        stopTrendlineIfActive();
        setMainButtonEnabled(true);
        this.backButton.setAlpha(150);
        this.backButton.setSelected(false);
        this.compareInfoButton.setVisibility(View.GONE);
        this.compareLayout.setVisibility(View.GONE);
        this.mainImageButton.setVisibility(View.VISIBLE);
        this.prefs = getActivity().getSharedPreferences("tabfragment",
                Context.MODE_PRIVATE);
        this.prefs.edit().putBoolean("tred_compard_flag", buttonsHighlighted).apply();
        if (this.taChartFragment != null) {
            this.taChartFragment.clearCompare();
            if (this.taChartFragment.infoText != null) {
                this.taChartFragment.infoText.setVisibility(View.GONE);
            }
            if (this.taChartFragment.mainImageButton != null) {
                this.taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The title is refreshed only while the button is visible; a hidden button keeps stale text
     * until shown and refreshed again.
     */
    private void refreshTitleText() {
        if (this.stockButton.getVisibility() == View.VISIBLE) {
            this.stockButton.setText(this.getTitleText());
        }
    }

    /**
     * For US markets, anything that is not an index shows its exchange instead of its name.
     * Returns "" when the current item is unknown.
     */
    public String getTitleText() {
        CommodityRepository current = CommodityRepository.cache.getCommodity(PortfolioManager
                .getCurrentItem());
        if (current != null) {
            if (Quadetec.isUsMarket()
                    && current.getMarket() != SystemUtils.SecurityType.MarketIndex
                    && current.getMarket() != SystemUtils.SecurityType.Index) {
                return current.getExchange();
            }
            return current.getName();
        }
        return "";
    }
}
