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
    public static long lastClickTime2 = 0L;

    public static int barCount = 60;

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
    MainButton detailTab3;
    MainButton detailTab2;
    MainButton bullBearButton;
    MainButton inventoryButton;
    MainButton financingButton;

    Fragment basicFragment;
    TitleBar titleBar;
    Button backButton;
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

    private MainButton mainButton;
    Button leftToolBarButton;
    Button centerToolBarButton;
    Button rightToolBarButton;
    Q98HalfImageButton extraHalfButton;
    public Q98ImageButton leftImageButton;
    public Q98ImageButton rightImageButton;
    public Q98ImageButton deduseButton;
    public Q98ImageButton deduseButton2;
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
     * repeating scroll when the finger lifts.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int viewId = view.getId();

            // 按下或移动时按钮不透明，其余时半透明
            if (Quadetec.isTrendProduct()) {
                // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Any other action, including
                // ACTION_UP and ACTION_CANCEL, drops the button back to alpha 150. This only
                // applies to trend products.
                if (event.getAction() == 0 || event.getAction() == 2) {
                    if (viewId == AppResources.IdRes.trend_ib_reduce) {
                        deduseButton2.setAlpha(255);
                    } else if (viewId == AppResources.IdRes.trend_ib_deduse) {
                        deduseButton.setAlpha(255);
                    }
                } else {
                    if (viewId == AppResources.IdRes.trend_ib_reduce) {
                        deduseButton2.setAlpha(150);
                    } else if (viewId == AppResources.IdRes.trend_ib_deduse) {
                        deduseButton.setAlpha(150);
                    }
                }
            }

            // 抬起时移除长按回调
            if (event.getAction() == 1) {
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
    private MainButton leftToolButton;
    private MainButton communityUpButton;
    private MainButton communityDownButton;
    private MainButton chartTabsLeft;
    private MainButton adamButton;
    /**
     * A long press on one of the four scroll buttons starts a self-repeating scroll. It runs until
     * the finger lifts or chartFragment3 becomes null.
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
            // When chartFragment3 is null nothing is posted, so the repeat chain ends here as well
            // as when the finger lifts.
            if (chartFragment3 != null) {
                TaChartFragment.redrawEnabled = false;
                chartFragment3.updateFirstIndex();
                // suppressRedraw is true only while setActionPlanEnabled runs and is reset right
                // after. redrawEnabled is left false after each run.
                TaChartFragment.suppressRedraw = true;
                chartFragment3.setActionPlanEnabled(fitBarCount(true, 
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
            if (chartFragment3 != null) {
                TaChartFragment.redrawEnabled = false;
                chartFragment3.updateFirstIndex();
                TaChartFragment.suppressRedraw = true;
                chartFragment3.setActionPlanEnabled(fitBarCount(false, 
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

    TaChartFragment chartFragment3;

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

    FontFitTextView titleText;
    FontFitTextView subtitleText;
    FontFitTextView detailTab5;

    Button confirmButton;
    Button cancelButton;
    public Button refreshButton;
    Button closeButton;

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked) {
        }
    }
}
