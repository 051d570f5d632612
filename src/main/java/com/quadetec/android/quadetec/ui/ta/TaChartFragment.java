package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.BrokerData.BrokerCallback;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.chart.kline.PriceSeries;
import com.quadetec.android.quadetec.data.config.TaConfig;
import com.quadetec.android.quadetec.data.group.GroupType;
import com.quadetec.android.quadetec.data.news.NewsManager;

import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.QuoteListener;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.TrendLoader;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.trend.DIYTrendView;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import android.content.Intent;
import android.content.res.Configuration;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.chart.ConditionItem;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import java.util.Calendar;
import android.view.ViewConfiguration;
import java.util.GregorianCalendar;
import java.util.Timer;
import android.content.ContentValues;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.data.trend.TrendCriteria;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.q98.AppResources.ArrayRes;
import com.quadetec.android.q98.AppResources.DimenRes;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.StringRes;
import com.quadetec.android.q98.AppResources.StyleRes;
import java.util.Arrays;
import android.app.ActionBar;
import android.view.Gravity;
import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_performance_managementV2;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_portfolio_managementV2;
import com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry;
import com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkType;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.SimpleExpandableListAdapter;

import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;

public class TaChartFragment extends ScreenFragment {
	/**
	 * Sizes given here are before clamping. SMALLEST(4, 2) ends up as 6 x 4 and SMALL(8, 6) keeps
	 * 8 x 6, unless isTrendProduct() holds, in which case every size is kept as given.
	 */
	public static enum TextSize {
		LARGEST(40F, 30F),
		LARGE(24F, 18F),
		MEDIUM(14F, 10F),
		SMALL(8F, 6F),
		SMALLEST(4F, 2F),
		/**
		 * A width of exactly 6 or a height of exactly 4 fails the "greater than" test but is set
		 * to the same floor value, so Size1 is unchanged either way.
		 */
		Size1(6F, 4F);

		private float width;
		private float height;

		// Sizes below 6 x 4 are raised to it unless isTrendProduct() holds
		TextSize(float width, float height) {
			this.width = Quadetec.isTrendProduct() || width > 6F ? width : 6F;
			this.height = Quadetec.isTrendProduct() || height > 4F ? height : 4F;
		}

		/**
		 * Enum constants are single shared instances, so this changes the size for every user of
		 * the constant. If either value is zero or negative, both dimensions stay as they were.
		 */
		public void setSize(float width, float height) {
			if(width <= 0 || height <= 0) return;

			// Uses the same floor as the constructor, so a later resize cannot go below 6 x 4
			// unless isTrendProduct() holds.
			this.width = Quadetec.isTrendProduct() || width > 6F ? width : 6F;
			this.height = Quadetec.isTrendProduct() || height > 4F ? height : 4F;
		}
	}

	// Runs clearRunnable only while this task is still the pending one
	private class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// Compared by identity, so a task that has been replaced in pendingTask does nothing
			// when it fires. The work is passed to runOnUi rather than done directly on the timer
			// thread.
			if(pendingTask == this) runOnUi(clearRunnable);
		}
	}

	/**
	 * Static and with no initializer, so it stays null until assigned. It is shared by every
	 * instance of this fragment.
	 */
	public static TextSize dateScale;

	static SubChart.IndicatorType subChartStyle;

	/**
	 * These static fields belong to the class, not to one fragment instance. Their values outlive
	 * the fragment and are seen by any new instance.
	 */
	private static SubChart.SubChartSettings firstSubChartBrokerInfo;
	private static SubChart.SubChartSettings secondSubChartBrokerInfo;
	private static SubChart.SubChartSettings subChartLayoutC;

	private static PortfolioEntry lastStock;

	/**
	 * Unlike allItems, compareData and extraItems, these lists start as null and must be assigned
	 * before use.
	 */
	private static List<PriceBar> recentItems;
	private static List<PriceBar> cachedItems;

	static List<trendlinechart.ChartLine> savedTrendlines;

	static int eraserChoice;

	public static PriceSeries priceSeries;

	public static trendlinechart.LineType lineType = trendlinechart.LineType.Trend_Line;
	public static trendlinechart.HighLowMode actionMode = trendlinechart.HighLowMode.System_Support;
	public static trendlinechart.HighLowMode supportType = trendlinechart.HighLowMode.System_Support;

	/**
	 * Starts as an empty list, so code can read it before any data has loaded without a null
	 * check.
	 */
	private static List<PriceBar> allItems = new ArrayList<PriceBar>();
	private static List<PriceBar> compareData = new ArrayList<PriceBar>();

	/**
	 * Public and static, so any class can set this, and the value applies to all instances at
	 * once.
	 */
	public static boolean suppressRedraw = false;

	private static List<PriceBar> extraItems = new ArrayList<PriceBar>();

	public static boolean autoScale = true;

	private static int channelIndex = 0;

	public static int periodIndex = 0;

	public static boolean useDefaultLayout = true;

	/**
	 * All three flags start true, before anything has been loaded or laid out.
	 */
	public static boolean chartReady = true;
	private static boolean dataReady = true;
	private static boolean layoutReady = true;

	public static int barSpacing = 2;
	public static int defaultScale = 1;

	static boolean crossVisibleX = false;
	static boolean crossVisibleY = false;

	public static boolean visible = false;
	public static boolean dateScaleAllowed = true;
	public static boolean forceCandlestick = false;
	public static boolean atEnd = true;
	/** Set by a period change until the new period's bars are shown on their latest bar. */
	private boolean periodChanged;
	/** Group of the line being drawn; the auto support lines end drawing mode when it is System_Support. */
	public static trendlinechart.LineGroup selectedLineGroup;

	/**
	 * These indexes start at 0, the first bar, until a scroll or touch updates them.
	 */
	public static int firstVisibleIndex = 0;
	public static int lastTouchIndex = 0;

	public static boolean redrawEnabled = true;
	public static boolean dragging = false;

	public static long lastUpdateTime = 0;

	static long lastClickTime = 0;

	static boolean crossOnTrend = false;
	static int crossTrendIndex = 0;
	private static final Timer delayTimer = new Timer(true);

	private static int frameCount = 0;
	private static int tickCount = 0;

	public LinearLayout addPortfolioLayoutLand;

	public MainButton zoomInButton;

	public MainButton mainButton;

	public ImageView actionIcon;

	public TextView titleText;

	public LinearLayout actionPlainLine;

	TextView addPortfolioTextLand;
	TextView emptyText;
	TextView dataText;
	TextView headerLabel;
	TextView titleText2;

	public ImageView portfolioIcon;

	public boolean pendingRedraw;

	FrameLayout chartContainer;
	RelativeLayout buttonBar;

	Q98ImageButton buttonA;
	Q98ImageButton buttonB;
	Q98ImageButton buttonC;
	Q98ImageButton buttonD;
	Q98ImageButton buttonE;
	public Q98ImageMainButton mainActionButton;
	ImageButton backButton;
	ImageButton communityDownButtonTa;
	ImageButton backButton2;
	ImageButton deleteButton;

	MainButton highButton;
	MainButton lowButton;

	LinearLayout footColor;
	TextView changeText;

	public TextView footerText;

	ImageButton clearButton;
	ImageButton closeButton;

	public MainValueView mainValueView;
	Activity hostActivity;
	Fragment fragment;
	CommodityUpDownView upDownView;
	SubValueView subValueView1;
	SubValueView subValueView2;
	public SubValueView subValueView0;
	Bitmap backgroundBitmap;
	TabFragment tabFragment;

	public trendlinechart trendChart;

	FrameLayout chartFrameHolder;

	LinearLayout toolbarLayout;
	LinearLayout rightPanel;
	LinearLayout compactToolbar;

	TextView amountText;
	TextView dateText;

	MainButton dailyButton;
	public MainButton mainButtonB2;
	MainButton mainButtonB3;
	MainButton moreLowButton;
	MainButton extraButton;
	MainButton backButton3;
	MainButton actionButton;

	public MainButton mainButtonC;

	public MainButton mainButtonD;

	public Q98ImageMainButton mainImageButton;

	Q98ImageButton buttonF;

	Q98ImageButton buttonG;

	Q98ImageButton buttonH;

	private ExpandableChoiceList actionBar;
	private TaZoomView zoomView;

	private View backgroundViewTop;
	private View backgroundViewBottom;

	private EditText editText;

	public TextView infoText;
	private TextView hintText;

	private FakeSpinnerButton spinnerButton;

	private RelativeLayout bottomBar;
	private LinearLayout indicatorContainer;

	private ForecastInfoView forecastInfoView;
	private PortfolioEntry currentStock;
	 String[] labels;
	androidx.appcompat.app.AlertDialog alertDialog;
	String[][] analyzeGroupItems;

	private MainButton forecastButton;
	private MainButton adamButtonLand;
	private ResponsiveProgressDialog dialogA;
	private ResponsiveProgressDialog dialogB;
	private ResponsiveProgressDialog dialogC;
	private View[] iconViews = new View[18];
	private ExpandableChoiceList chooseDialog;
	private List<Map<String, String>> groupData;

	 MainButton leftButton;
	private MainButton moreHighButton;
	private MainButton menuButton;
	public MainButton toolButton;
	private MainButton optionButton;

	private TextView highSecondaryLabel;
	private TextView lowSecondaryLabel;
	private TextView moreHighSecondaryLabel;
	private TextView moreLowSecondaryLabel;
	private TextView highTextLeft;
	private TextView highTextRight;
	private TextView headerLeft;
	private TextView lastPeriod;

	boolean needsRedraw = true;

	private float scaleFactor;

	/**
	 * RefreshTask compares itself against this field by identity. Assigning a new task here makes
	 * any earlier task that is still scheduled do nothing when it runs.
	 */
	private TimerTask pendingTask;
	/** State read by the timer tasks below when they fire. */
	private TimerTask currentZoomTask;
	private Runnable delayedRunnable, pendingRunnable, autoRefreshRunnable;
	private boolean updatesEnabled = true, autoRefresh;
	/** Bar count handed to applyDelayed by the last scheduled DelayedTask. */
	private int delayedValue;

	private void applyDelayed(int barCount) {
		applyBarCount(barCount);
	}

	private boolean dataFetched;

	final String[] labelsArray = new String[]{"NAME"};
	List<Map<String, String>> groupNameMaps;

	public ChartFrame chartFrame;
	public ValueFrame valueFrame;
	public DateView dateView;
	public MainContentChart mainChart;

	/** The stock shown, with its realtime quote. */
	public PortfolioEntry getSnapshot() {
		return currentStock;
	}

	public View findView(int id) {
		return getView().findViewById(id);
	}

	public View findChildView(int id) {
		return findView(id);
	}
	public SubChart subChart1;
	public SubChart subChart2;
	public SubChart lowerSubChart;
	public CrossLineView crossLineView;
	public ChartScrollView chartScroll;
	public CrossInfoView crossInfo;

	public LinearLayout actionPlainLlBtns;
	public LinearLayout chartLayout2;
	public LinearLayout actionPlainLinear;

	/**
	 * Declared final, so every constructor must assign each of these keys exactly once.
	 */
	private final String keyA = "rownum";
	private final String keyB = "Sub0";
	private final String keyC = "Sub1";
	private final String keyD = "Sub2";
	private String keyE;
	private String keyF;
	private String keyG;
	private final String keyH = "MainChartIndicator";
	private String keyI;
	private String keyJ;

	final String title = "NAME";
	private String[] analyzeItemNames;
	int[] groupImageIds;

	private Object dataSource = new Object();
	private ArrayList<FinancialStatements.BrokerTradeEntry> dataItems = new ArrayList<FinancialStatements.BrokerTradeEntry>();
	private ArrayList<FinancialStatements.BrokerTradeEntry> branchList = new ArrayList<FinancialStatements.BrokerTradeEntry>();
	private List<String> selectedIds = new ArrayList<String>();
	private List<Transaction> configItems = new ArrayList<Transaction>();
	private List<List<Map<String, String>>> groupedItems;
	private boolean divergenceFlag = false;

	public boolean barCountChanged = false;

	public ArrayList<Float> valueList;

	private String chartTitle;
	private boolean futureMode = false;
	private boolean copyEnabled;
	private int checkMode;

	RelativeLayout chartLayout = null;
	GroupType groupType;
	int selectedIndex = 1;

	 View[] candleViews;

	boolean chartLoaded;

	public boolean crossActive;

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int i = (Integer) msg.obj;
			applyBarCount(i);
		}
	};

	Runnable delayedTask = new Runnable() {// 宣告Runnable


		@Override
		public void run() {

			// Bars that fit = scroll width / bar width, with a floor of 6; e.g. 600 / 8 gives 75,
			// and 30 / 6 gives 5, which is raised to 6.
			TabFragment.barCount = (int) (MainContentChart.getScrollViewWidth() / getSizeWidth());
			if (TabFragment.barCount < 6)
				TabFragment.barCount = 6;

			if (!TabFragment.chartFullScreen) {//縮小
				if (Quadetec.isTrendProduct()) {

					if (!FragmentTabActivity.fragmentsEnabled) {

						applyZoomLevel(false);

					} else if (trendChart.hasSavedLines() && TabFragment.futureMode && FragmentTabActivity.fragmentsEnabled) {
						// A fixed 100 bars fill the width: an 800-pixel scroll view gives 8 per
						// bar, and the second size is 2 less (6).
						TabFragment.barCount = 100;
						applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100f, chartScroll.getWidth() / 100f - 2);
						setDateScale(TextSize.Size1, true);
					} else if ((TabFragment.showNews && !TabFragment.chartFullScreen) || TabFragment.blockFlagA || TabFragment.blockFlagB) {
						TabFragment.barCount = 100;
						applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100f, chartScroll.getWidth() / 100f - 2);
						setDateScale(TextSize.Size1, true);
					} else {

						resetChartSize();
					}
				} else {
					applyTextSize(TextSize.Size1, MainContentChart.getScrollViewWidth() / TabFragment.barCount, MainContentChart.getScrollViewWidth() / TabFragment.barCount - 2);
					setDateScale(TextSize.Size1, true);
				}
				if (trendlinechart.altDrawMode) trendlinechart.lockMode = false;
			} else {
				TabFragment.barCount = 100;
				applyTextSize(TextSize.Size1, chartScroll.getWidth() / (float) TabFragment.barCount, chartScroll.getWidth() / (float) TabFragment.barCount - 2);
				setDateScale(TextSize.Size1, true);
				updateFirstIndex();
			}
			trendChart.refresh();

			if (trendlinechart.altDrawMode) {

				deleteButton.setSelected(true);
				buttonA.setSelected(true);
			}

			if (TabFragment.chartTabSelectedFlag && TaChartFragment.this.tabFragment != null) {
				TaChartFragment.this.tabFragment.setChartTabSelected(4);
			}
			if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
				mainChart.setValueMode(true);
			}

			if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {

				tabFragment.chartExtraButton.setVisibility(View.GONE);
				tabFragment.mainImageButton.setVisibility(View.GONE);
				mainButtonC.setVisibility(View.GONE);
				mainImageButton.setVisibility(View.GONE);

				// Posted rather than run now, so the latest value is shown 500 ms after this
				// refresh.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mainChart.showLatestValue();
					}
				}, 500);
			}
		}
	};

	/**
	 * Final runnables are created once per instance. The same object can then be posted or removed
	 * by reference through the handler.
	 */
	private final Runnable redrawRunnable = new Runnable() {
		@Override
		public void run() {

			// suppressRedraw wins over a pending redraw. Clearing pendingRedraw first means each
			// request shows the crosshair once.
			if (suppressRedraw) return;

			if (pendingRedraw) {
				pendingRedraw = false;
				crossActive = true;

				showCrossInfo();

				if (!suppressRedraw)
					mainChart.setZoomMode(true);
				if (!detailMode) {
					// The crosshair is placed at scaleFactor unless detailMode is set; detailMode
					// applies to one redraw only.
					crossInfo.showAtPosition(scaleFactor);
				}
				detailMode = false;
				// Keeps the scroll view from taking over the drag while the crosshair is active.
				chartScroll.requestDisallowInterceptTouchEvent(true);
			}
		}
	};

	private NewsManager.NewsListener dataFetcher = new NewsManager.NewsListener() {
		@Override
		public void onNewsReady() {
		}

		@Override
		public void onNewsCleared() {
		}
	};

	private RealtimeQuoteCache.ItemUpdateListener quoteItemListener;

	private Runnable tickRunnable;

	// Ends the redraw suppression of a multi-finger gesture (posted 2000 ms after it).
	private final Runnable resetCrossRunnable = new Runnable() {
		@Override
		public void run() {
			suppressRedraw = false;
			frameCount = 0;
		}
	};

	private FinancialStatements.BrokerListener entryListener;

	private final Runnable resumeTask = new Runnable() {// 執行動作

		@Override
		public void run() {

			// Waits in 200 ms steps until the scroll view has a width, then lays out once. It
			// retries for as long as the width stays 0, and stops only when chartScroll is null.
			if (chartScroll != null) {
				if (chartScroll.getWidth() > 0) {
					refreshLayoutForOrientation();
				} else {
					new Handler().postDelayed(resumeTask, 200);
				}
			}

		}
	};

	private BrokerCallback brokerCallback;

	NewsManager newsManager = NewsManager.getInstance();

	private TrendLoader.TrendListener chartListener;

	private QuoteListener quoteListener;

	private Handler forecastHandler;

	private Runnable refreshRunnable;

	private Runnable updateRunnable;

	/** A second after the finger leaves the scrolled chart, the zoom view gives way to the chart. */
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			exitZoom(false);
		}
	};

	private View.OnClickListener clickListener;

	public boolean editing;

	private TextWatcher textWatcher;

	private View.OnTouchListener touchListener;

	private BrokerCallback requestCallback;
	public static TextSize textSize;
	String[] itemLabels;
	List<Map<String, String>> itemData;
	public static QuoteCache.Period period;
	private static List<QuoteCache.PriceBar> compareWeekData = new ArrayList<>();
	public static boolean chartVisible = true;
	public static boolean isVisible = false;


	public class NoHapticLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			// Turns off haptic feedback for this view. Returning true consumes the long press, so
			// no normal click follows it.
			view.setHapticFeedbackEnabled(false);
			view.getId();

			return true;
		}
	}

	private class ZoomTask extends TimerTask {
		@Override
		public void run() {
			// Only the task still held in currentZoomTask refreshes, so superseded timer tasks do
			// nothing.
			if (currentZoomTask == this) {
				runOnUi(zoomRefreshRunnable);
			}
		}
	}

	private class RedrawTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the timer thread. redrawRunnable checks the flags again on the UI
			// thread, because they can change before it runs.
			if (pendingRedraw) {
				runOnUi(redrawRunnable);
			}
		}
	}

	public QuoteCache.Period getPeriod() {
		return period;
	}

	/**
	 * Position of the period within its family: D, W, M give 0, 1, 2 and the minute periods
	 * 1, 5, 15, 30, 60 give 0 to 4. The chart width grows by one frame per level.
	 */
	static int periodLevel(QuoteCache.Period period) {
		return period.isIntraday() ? period.ordinal() - QuoteCache.Period.MINUTE_1.ordinal()
				: period.ordinal() - QuoteCache.Period.DAILY.ordinal();
	}

	public static float getSizeWidth() {
		// textSize is a static field that starts out null, so it must be assigned before this is
		// called.
		return textSize.width;
	}

	public float getSizeHeight() {
		return textSize.height;
	}

	public CommodityRepository getDataSource() {
		return marketInfo;
	}

	/** Looks the shown item's commodity up again, for formatting its prices. */
	public void refreshDataSource() {
		marketInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
	}

	public static void setSingleSubChart(boolean flag) {
		crossVisibleX = flag;
	}

	public static boolean isSingleSubChart() {
		return crossVisibleX;
	}

	public static void setSubChartOnly(boolean flag) {
		crossVisibleY = flag;
	}

	public static boolean isSubChartOnly() {
		return crossVisibleY;
	}

	public SubChart.IndicatorType getSubChartConfig() {
		return subChartStyle;
	}

	public List<QuoteCache.PriceBar> getSubBars() {
		return compareWeekData;
	}

	/**
	 * Q98F always shows one chart. Single-sub-chart mode uses selectedIndex. Sub-chart-only mode
	 * always reports 1 and asks setChartCount(1) when barSpacing is not 1. Otherwise the value is
	 * defaultScale with fragments enabled, else barSpacing.
	 */
	public int getChartCount() {
		if (Quadetec.isQ98FProduct()) {
			return 1;
		}
		if (isSingleSubChart()) {
			return selectedIndex;
		} else if (isSubChartOnly()) {

			if (barSpacing != 1) {
				setChartCount(1);
			}
			return 1;
		} else {
			return FragmentTabActivity.fragmentsEnabled ? defaultScale : barSpacing;
		}
	}

	/**
	 * Only the barSpacing path is saved to preferences; selectedIndex and defaultScale stay in
	 * memory.
	 */
	public void setChartCount(int i) {
		if (isSingleSubChart()) {
			selectedIndex = i;
		} else {
			if (FragmentTabActivity.fragmentsEnabled) {
				defaultScale = i;
			} else {
				barSpacing = i;
				SharedPreferences.Editor editor = getPrefs().edit();
				saveRowCount(editor);
				editor.commit();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means there is nowhere to place the view, so none is created.
		if (container == null) {
			return null;
		}
		View view = inflateAndWrap(inflater, container, R.layout.ta_chart);
		return view;
	}
	private final String futureKey = "Future";
	private final String chushKey = "CHUSHK";
	private final String chartTypeKey = "ChartType";
	private final String dateScaleKey = "DateScale";
	private final String analyzeTitle = "barCount";
	final int[] colorArray = new int[]{android.R.id.text1};
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	private boolean detailMode = false;
	private boolean noteHeightAdded;
	public ArrayList<Float> dateXPositions = new ArrayList<>();

	private String currentCode = "";
	private final int rowCountDefault = 2;
	CommodityRepository marketInfo = null;

	private final RealtimeQuoteCache.ItemUpdateListener listenerB = new RealtimeQuoteCache.ItemUpdateListener() {

		@Override
		public void onItemUpdated(PortfolioEntry stock) {
			if (isMainStockShown(stock))
				runOnUi(runnableB);
		}

	};

	private final Runnable runnableB = new Runnable() {

		@Override
		public void run() {
			// The time and date of the bar under the crosshair are captured before the data is
			// realigned, so they can be compared with the newest bar afterwards.
			int index = 0;
			short hh = 0;
			short mm = 0;

			if (isCrossInfoShown()) {
				index = crossInfo.getIndex();
				if (allItems != null && allItems.size() > 0) {
					// Clamps a crosshair index left past the end of the data onto the last bar.
					if (index >= getMainData().size()) {
						index = getMainData().size() - 1;
					}

					hh = getMainData().get(index).getSlot();
					mm = getMainData().get(index).getDate();
				}

			}
			alignCompareData();
			updateChartWidths();
			subChart1.clearData();
			subChart2.clearData();
			lowerSubChart.clearData();

			subChart1.refresh();
			subChart2.refresh();
			lowerSubChart.refresh();
			mainChart.setZoomMode(true);

			int start = mainChart.getStartIndex();
			mainChart.getEndIndex();

			if (getPeriod().isIntraday()) {

				if (!isCrossInfoShown()) {
					mainChart.updatePriceRange();
					if (!suppressRedraw) {
						mainChart.requestLayout();
					}

				} else {

					final int dataSize = getMainData().size();

					int crossX = crossInfo.getIndex();

					if (dataSize > 0) {
						boolean isRealtime = false;
						int hhh = getMainData().get(dataSize - 1).getSlot();

						// A new bar counts as just appended when it falls on the crosshair bar's
						// date and its time value is exactly one period later, e.g. a difference
						// of 5 for MINUTE_5. Other periods never match.
						if (getMainData().get(dataSize - 1).getDate() == mm) {

							switch (period) {
								case MINUTE_60:
									if (hhh - hh == 60)
										isRealtime = true;
									break;
								case MINUTE_30:
									if (hhh - hh == 30)
										isRealtime = true;
									break;
								case MINUTE_15:
									if (hhh - hh == 15)
										isRealtime = true;
									break;
								case MINUTE_5:
									if (hhh - hh == 5)
										isRealtime = true;
									break;
							}

						}
						if (isRealtime) {
							firstVisibleIndex = dataSize - 1;
							mainChart.setBarWidth((int) getSizeWidth());
							// The crosshair x is bar index times bar width, e.g. index 49 at width
							// 8 gives 392.
							crossInfo.moveToPosition(firstVisibleIndex * getSizeWidth());
						}
					}
					// A crosshair whose bar lies left of the first drawn bar is hidden; otherwise
					// it steps forward unless crosshair locking is on.
					if (start > crossX) {
						hideCrossInfo();
					} else if (crossX < getMainData().size()) {

						if (!TrendLineView.crossLocked)
							crossInfo.stepForward();
					}
				}

			} else {
				if (!isCrossInfoShown() && !isForecastInfoShown() && !isForecastEnabled()) {

					mainChart.updatePriceRange();
					if (Quadetec.isTrendProduct()) {
						if (trendlinechart.altDrawMode && trendlinechart.pointMode && actionMode.equals(trendlinechart.HighLowMode.SetHighLowPoint) && trendChart.lines.size() == 0) {

							trendlinechart.needsRescale = true;
							TrendLineView.autoScale = true;
						} else if (trendlinechart.altDrawMode && trendlinechart.pointMode && (actionMode.equals(trendlinechart.HighLowMode.System_Support))) {
							// The scan stops at the first line that has a high price; each line
							// before it requests a rescale, but only in full screen.
							for (trendlinechart.ChartLine line : trendChart.lines) {
								if (line.getHighPrice() != 0) {
									break;
								}

								if (TabFragment.chartFullScreen) {

									trendlinechart.needsRescale = true;
									TrendLineView.autoScale = true;
								}

							}
						}
					}

					if (!suppressRedraw) {
						mainChart.requestLayout();
					}
					if (TabFragment.chartFullScreen) {
						mainChart.fitFullScreen();

					} else if (periodChanged && getMainData().size() > 0) {
						// another period's bars open on the latest bar, as the chart's first opening does
						periodChanged = false;
						mainChart.moveToEnd();
						lastVisibleIndex = getMainData().size();
					}
				} else {

					if (crossInfo != null && crossInfo.getIndex() < getMainData().size()) {
						if (!TrendLineView.crossLocked)
							crossInfo.stepForward();
					}
				}
			}
		}
	};
	private final Runnable runnableC = new Runnable() {

		@Override
		public void run() {

			subChart1.refresh();
			subChart2.refresh();
			lowerSubChart.refresh();
			if (!suppressRedraw) {
				mainChart.setZoomMode(true);
			}
			if (!isCrossInfoShown()) {
				mainChart.updatePriceRange();
				mainChart.requestLayout();
			}
		}
	};

	public class ChartTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent ev) {


			// With portfolio selection locked, a touch in system-support point mode leaves trend
			// and point mode and is not consumed.
			if (TabFragment.portfolioSelectionLocked) {

				if (trendlinechart.altDrawMode && trendlinechart.pointMode && actionMode == trendlinechart.HighLowMode.System_Support) {

					trendlinechart.altDrawMode = false;
					trendlinechart.pointMode = false;

					return false;
				}
			}


			// In trend or edit mode the trend chart gets every touch. Otherwise false is returned
			// so the views below can scroll.
			if (trendlinechart.altDrawMode || trendlinechart.editMode) {
				trendChart.handleTouch(ev);
				return true;
			} else {
				return false;
			}
		}

	}

	private final FinancialStatements.BrokerListener connector = new FinancialStatements.BrokerListener() {

		@Override
		public void onUpdate(PortfolioEntry stock, FinancialStatements.BrokerUpdateType type) {
			// Only updates for the stock currently shown trigger a refresh; stock must not be
			// null.
			if (stock.equals(currentStock)) {
				runOnUi(runnableC);
			}
		}

	};


	private final Runnable runnableD = new Runnable() {

		@Override
		public void run() {

			// Each sub-chart takes the delivered branch list only if its own branch id matches it,
			// and only that chart's progress dialog is dismissed. Loading into the first chart
			// also turns sub-chart-only mode off.
			if (subChart1.getMultiBranchId() != null && subChart1.getMultiBranchId().equals(
					BrokerData.getBrokerSymbolList().getBranchId())) {
				Log.d("ss", "update subchart1");
				if (dialog != null) {
					dialog.dismiss();
				}

				subChart1.setBranchReset(false);
				subChart1.setBranch(BrokerData.getBrokerSymbolList());
				subChart1.refresh();
				subChart1.refreshBranch();
				if (!suppressRedraw) {
					mainChart.setZoomMode(true);
				}
				crossVisibleY = false;
			}
			if (subChart2.getMultiBranchId() != null && subChart2.getMultiBranchId().equals(
					BrokerData.getBrokerSymbolList().getBranchId())) {
				Log.d("ss", "update subchart2");
				if (dialog2 != null) {
					dialog2.dismiss();
				}

				subChart2.setBranchReset(false);
				subChart2.setBranch(BrokerData.getBrokerSymbolList());
				subChart2.refresh();
				subChart2.refreshBranch();
				if (!suppressRedraw) {
					mainChart.setZoomMode(true);
				}
			}
			if (lowerSubChart.getMultiBranchId() != null && lowerSubChart.getMultiBranchId().equals(
					BrokerData.getBrokerSymbolList().getBranchId())) {
				Log.d("ss", "update subchart0");
				if (dialog3 != null) {
					dialog3.dismiss();
				}

				lowerSubChart.setBranchReset(false);
				lowerSubChart.setBranch(BrokerData.getBrokerSymbolList());

				lowerSubChart.refresh();
				lowerSubChart.refreshBranch();

				if (!suppressRedraw) {
					mainChart.setZoomMode(true);
				}
			}
			// Without a crosshair, all sub-charts follow the latest data and select the last bar.
			if (!isCrossInfoShown() && getMainData() != null && getMainData().size() > 0) {

				subChart1.setFollowLatest(true);
				subChart2.setFollowLatest(true);
				lowerSubChart.setFollowLatest(true);
				int end = getMainData().size() - 1;

				subChart1.setSelectedIndex(end);
				subChart2.setSelectedIndex(end);
				lowerSubChart.setSelectedIndex(end);
			}

		}
	};

	private BrokerData.BrokerCallback dataRequest = new BrokerData.BrokerCallback() {

		@Override
		public void onDataChanged() {
			runOnUi(new Runnable() {
				public void run() {
					runOnUi(runnableD);
				}
			});

		}

	};

	private final TrendLoader.TrendListener chartDataSource = new TrendLoader.TrendListener() {
		@Override
		public void onLoaded() {
			runOnUi(new Runnable() {
				public void run() {

					mainChart.requestLayout();
				}
			});
		}

	};

	private final RealtimeQuoteCache.QuoteListener dataSource2 = new RealtimeQuoteCache.QuoteListener() {
		@Override
		public void onQuote(PortfolioEntry stock) {
			Log.e("morgan", "mSnapshotListener");

			// For periods that are neither daily nor intraday, daily bars are reloaded as well as
			// the current period.
			if (!(period.isDaily()) && !(period.isIntraday())) {

				QuoteCache.loadOne(QuoteCache.Period.DAILY, stock);
			}
			QuoteCache.loadOne(period, stock);

			if (TabFragment.dailyQuoteNeeded) {
				QuoteCache.loadOne(QuoteCache.Period.DAILY, stock);
			}

			updateSubCharts(stock);
		}
	};

	private Handler handler2 = new Handler();
	private final Runnable resetRedrawRunnable = new Runnable() {

		@Override
		public void run() {
			suppressRedraw = false;

		}
	};

	private final Runnable zoomRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mainChart.isZoomMode()) {
				mainChart.setZoomMode(true);
			}
			if (isCrossInfoShown()) {
				crossInfo.refreshCrossPosition();
			}
		}
	};

	// Opens the chooser for the reasons attached to the current trades
	private View.OnClickListener reasonClickListener = new View.OnClickListener() {
		List<TrackManager.TrackStat> items = null;
		boolean[] checked = null;
		int[] trackIds = null;

		{
			if (Quadetec.isTrendProduct()) {
				items = new ArrayList<>();
				trackIds = new int[18];
				for (int i = 0; i < 6; i++) {
					trackIds[i] = i;
					trackIds[i + 6] = i + 100;
					trackIds[i + 12] = i + 200;
				}
			}
		}

		@Override
		public void onClick(View view) {
			if (Quadetec.isTrendProduct()) {
				items = new TrackManager(hostActivity).loadTrackStats(trackIds, 0);
				Iterator<TrackManager.TrackStat> iterator = items.iterator();
				while (iterator.hasNext()) {
					TrackManager.TrackStat item = iterator.next();
					// Third-band ids are dropped when their trend (id % 100, e.g. 203 → 3) has no
					// data.
					if (item.getSn() > 190 && TrendDatabase.loadSettings(item.getSn() % 100, 0).isEmpty()) {
						iterator.remove();
					}
				}
				checked = new boolean[items.size()];
				for (int i = 0; i < selectedIds.size(); i++) {
					// selectedIds must hold numeric strings; anything else throws
					// NumberFormatException.
					int id = Integer.parseInt(selectedIds.get(i));
					for (int j = 0; j < items.size(); j++) {
						if (id == items.get(j).getSn()) {
							checked[j] = true;
						}
					}
				}
				// A copy of the selection is kept so that Back can restore it.
				final List<String> previousIds = new ArrayList<>(selectedIds);
				final androidx.appcompat.app.AlertDialog dialog = new StyledAlertDialogBuilder(hostActivity,
						R.style.BaseDialogTheme).setAdapter(new SettingsGridAdapter(hostActivity, items, checked), null)
						.setTitle(R.string.k_chart_dialog)
						.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								// The same reasons string is written to every transaction in
								// configItems, each keeping its own note, with one commit at the
								// end.
								String reasons = getSelectedReasons();
								TradeRepository repository = openDetailsDb();
								for (int i = 0; i < configItems.size(); i++) {
									repository.updateTradeNote(configItems.get(i).getType().name(),
											configItems.get(i).getSymbol(),
											configItems.get(i).getDate(),
											configItems.get(i).getTextDetails(), reasons);
								}
								repository.close();
							}
						}).show();
				StyledAlertDialogBuilder.styleListView(dialog);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							selectedIds = previousIds;
							dialog.dismiss();
						}
						// Returning true consumes every key. Only Back restores the old selection
						// and closes the dialog.
						return true;
					}
				});
			} else if (Quadetec.isTimingProduct()) {
				// The dialog is built once and reused, so its OK listener is attached only the
				// first time.
				if (chooseDialog == null) {
					chooseDialog = new ExpandableChoiceList(hostActivity,
							getResources().getString(R.string.k_chart_dialog));
					chooseDialog.initWithOkListener(hostActivity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							String reasons = getSelectedReasons();
							TradeRepository repository = openDetailsDb();
							for (int i = 0; i < configItems.size(); i++) {
								repository.updateTradeNote(configItems.get(i).getType().name(),
										configItems.get(i).getSymbol(),
										configItems.get(i).getDate(),
										configItems.get(i).getTextDetails(), reasons);
							}
							repository.close();
						}
					}, getResources().getString(R.string.k_chart_dialog));
				}
				CandlestickData data = new CandlestickData(hostActivity);
				String[] klineLong = KlineStore.getLabels(hostActivity, true);
				String[] klineShort = KlineStore.getLabels(hostActivity, false);
				String[] klineNames = new String[klineLong.length + klineShort.length];
				System.arraycopy(klineLong, 0, klineNames, 0, klineLong.length);
				System.arraycopy(klineShort, 0, klineNames, klineLong.length, klineShort.length);
				String[] candleLong = data.getNames(true);
				String[] candleShort = data.getNames(false);
				String[] candleNames = new String[candleLong.length + candleShort.length];
				System.arraycopy(candleLong, 0, candleNames, 0, candleLong.length);
				System.arraycopy(candleShort, 0, candleNames, candleLong.length, candleShort.length);
				// i % 6 repeats the first six trend names in the second six.
				String[] trendNames = new String[12];
				for (int i = 0; i < 12; i++) {
					trendNames[i] = TrendDatabase.getTitleText(hostActivity, i % 6, 0);
				}
				List<TrendDatabase.TrendChannel> entries = TrendDatabase.loadChannels(hostActivity,
						Trend_Activity.ActivityMode.DIY.ordinal(), Trend_Activity.Period.LONG.ordinal());
				String[] diyNames = new String[entries.size()];
				for (int i = 0; i < entries.size(); i++) {
					diyNames[i] = entries.get(i).getTitle();
				}
				// The first 12 icons are candlesticks, with i / 6 picking row 0 or 1. Icons 12–17
				// use DIY entries 0–5, so at least six entries must exist.
				for (int i = 0; i < iconViews.length; i++) {
					if (i < 12) {
						iconViews[i] = CandlestickData.createStyledView(hostActivity, 2, 0, i % 6, 20, i / 6);
					} else {
						TrendDatabase.TrendChannel entry = entries.get(i % 12);
						if (entry.getSettings().isEmpty()) {
							ImageView icon = new ImageView(hostActivity);
							icon.setImageResource(entry.getIndex() % 2 == 0 ? R.drawable.trend_empty_1
									: R.drawable.trend_empty_2);
							iconViews[i] = icon;
						} else {
							TrendDatabase.TrendSettings trend = TrendDatabase.loadSettings(entry.getIndex(), 0);
							DIYTrendView trendView = new DIYTrendView(hostActivity);
							trendView.setPositionDelayed(trend.getPosition(), 100);
							trendView.setIsIcon(true);
							trendView.setSmallerIcon(true);
							trendView.setBackgroundResource(R.drawable.trend_bg);
							TextView label = new TextView(hostActivity);
							label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									Math.round(getResources().getDimension(R.dimen.quadetec_left_header_text_size)));
							label.setText("" + trend.getPeriodCount());
							int iconSize = Math.round(getResources().getDimension(R.dimen.q98_Kline_icon_widthAndHeight));
							iconViews[i] = wrapWithLabel(trendView, iconSize, label, false);
						}
					}
				}
				data.release();
				String[] groupNames = hostActivity.getResources().getStringArray(R.array.timimg_reason_group);
				// groupNames must have no more entries than childNames has (4).
				String[][] childNames = {klineNames, candleNames, trendNames, diyNames};
				groupData = new ArrayList<>();
				childData = new ArrayList<>();
				for (int i = 0; i < groupNames.length; i++) {
					groupData.add(Collections.singletonMap("NAME", groupNames[i]));
					List<Map<String, String>> children = new ArrayList<>();
					if (i < groupNames.length) {
						for (String s : childNames[i]) {
							children.add(Collections.singletonMap("NAME", s));
						}
						childData.add(children);
					}
				}
				ExpandableLevelAdapter adapter = new ExpandableLevelAdapter(hostActivity, groupData,
						R.layout.expandable_list_item, labelsArray, colorArray, childData,
						R.layout.expandable_list_item_action_choice, labelsArray, colorArray);
				chooseDialog.setAdapter(adapter);
				chooseDialog.setMultiChoiceModeListener(new ExpandableChoiceList.ChoiceListener() {
					@Override
					public void onChildSelected(ExpandableListView listView, int group, int child) {
						int id;
						if (group <= 2) {
							// Groups 0–2 get ids group × 24 + child + 1 (group 1, child 0 → 25);
							// group 3 gets 60 + child + 1; any other group gets 0. A second check
							// of the same id removes it.
							id = group * 24 + (child + 1);
						} else if (group == 3) {
							id = group * 20 + (child + 1);
						} else {
							id = 0;
						}
						if (selectedIds.contains(String.valueOf(id))) {
							listView.clearChoices();
							selectedIds.remove(String.valueOf(id));
						} else {
							selectedIds.add(String.valueOf(id));
						}
					}

					@Override
					public void onGroupExpanded(ExpandableListView listView, int group) {
					}

					@Override
					public void onGroupCollapsed(ExpandableListView listView, int group) {
					}
				});
				chooseDialog.setOverScrollMode(View.OVER_SCROLL_NEVER);
				chooseDialog.show();
			} else {
				if (chooseDialog == null) {
					chooseDialog = new ExpandableChoiceList(hostActivity,
							getResources().getString(R.string.k_chart_dialog));
					chooseDialog.initWithOkListener(hostActivity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							String reasons = getSelectedReasons();
							TradeRepository repository = openDetailsDb();
							for (int i = 0; i < configItems.size(); i++) {
								repository.updateTradeNote(configItems.get(i).getType().name(),
										configItems.get(i).getSymbol(),
										configItems.get(i).getDate(),
										configItems.get(i).getTextDetails(), reasons);
							}
							repository.close();
						}
					}, getResources().getString(R.string.k_chart_dialog));
				}
				CandlestickData data = new CandlestickData(hostActivity);
				String[] klineLong = KlineStore.getLabels(hostActivity, true);
				String[] klineShort = KlineStore.getLabels(hostActivity, false);
				String[] candleLong = data.getNames(true);
				String[] candleShort = data.getNames(false);
				data.release();
				String[] groupNames;
				String[][] childNames;
				// Candle groups are offered only when both the long and short candle lists are
				// non-empty; otherwise only the two K-line groups are shown.
				if (candleLong.length > 0 && candleShort.length > 0) {
					groupNames = hostActivity.getResources().getStringArray(R.array.action_plan_group);
					childNames = new String[][]{klineLong, klineShort, candleLong, candleShort};
				} else {
					groupNames = hostActivity.getResources().getStringArray(R.array.action_plan_group1);
					childNames = new String[][]{klineLong, klineShort};
				}
				groupData = new ArrayList<>();
				childData = new ArrayList<>();
				for (int i = 0; i < groupNames.length; i++) {
					groupData.add(Collections.singletonMap("NAME", groupNames[i]));
					List<Map<String, String>> children = new ArrayList<>();
					if (i < groupNames.length) {
						for (String s : childNames[i]) {
							children.add(Collections.singletonMap("NAME", s));
						}
						childData.add(children);
					}
				}
				ExpandableGroupAdapter adapter = new ExpandableGroupAdapter(hostActivity, groupData,
						R.layout.expandable_list_item, labelsArray, colorArray, childData,
						R.layout.expandable_list_item_action_choice, labelsArray, colorArray);
				chooseDialog.setAdapter(adapter);
				chooseDialog.setData(groupNames, childNames);
				chooseDialog.setMultiChoiceModeListener(new ExpandableChoiceList.ChoiceListener() {
					@Override
					public void onChildSelected(ExpandableListView listView, int group, int child) {
						// Ids are group × 12 + child + 1, e.g. group 2, child 3 → 28.
						int id = group * 12 + (child + 1);
						if (selectedIds.contains(String.valueOf(id))) {
							listView.clearChoices();
							selectedIds.remove(String.valueOf(id));
						} else {
							selectedIds.add(String.valueOf(id));
						}
					}

					@Override
					public void onGroupExpanded(ExpandableListView listView, int group) {
					}

					@Override
					public void onGroupCollapsed(ExpandableListView listView, int group) {
					}
				});
				chooseDialog.show();
			}
		}
	};

	public boolean refreshEnabled = true;

	private TextWatcher noteWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			// Every text change rewrites the note on all transactions, keeping their reasons, and
			// commits each time; nothing happens when there are no transactions.
			if (configItems.size() == 0) {
				return;
			}
			TradeRepository repository = openDetailsDb();
			for (int i = 0; i < configItems.size(); i++) {
				repository.updateTradeNote(configItems.get(i).getType().name(),
						configItems.get(i).getSymbol(),
						configItems.get(i).getDate(), editable.toString(),
						configItems.get(i).getPattern());
			}
			repository.close();
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	};

	private View.OnTouchListener hideHintTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			emptyText.setVisibility(View.GONE);
			// Returning false lets the touch continue to the view after the hint is hidden.
			return false;
		}
	};

	private BrokerData.BrokerCallback requestB = new BrokerData.BrokerCallback() {

		@Override
		public void onDataChanged() {

			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// All reads and writes of dataItems and branchList in this callback happen
					// under the dataSource lock.
					synchronized (dataSource) {


						List<BrokerData.BranchTrade.BrokerBranchTradeEntry> list = new ArrayList<BrokerData.BranchTrade.BrokerBranchTradeEntry>();


						list = new ArrayList<BrokerData.BranchTrade.BrokerBranchTradeEntry>(BrokerData.getBranchTrade().getEntries());

						// The first entry's net sign picks the mode: when it is positive only
						// net-buying entries go to dataItems, and when it is negative only
						// net-selling entries go to branchList.
						if (list.size() > 0 && list.get(0).getBuy() - list.get(0).getSell() > 0) {

							dataItems.clear();

							branchList.clear();
						} else {

							dataItems.clear();
							branchList.clear();
							if (list.size() > 0) {
								list.get(0).getBuy();
								list.get(0).getSell();
							}

						}

						for (int i = 0; i < list.size(); i++) {

							BrokerData.BranchTrade.BrokerBranchTradeEntry entry = list.get(i);


							// Buy and sell are each truncated to thousands before subtracting, so
							// buy 12,500 and sell 3,400 give 12 − 3 = 9, not 9.1.
							int diff = (int) (entry.getBuy() / (double) 1000) - (int) (entry
									.getSell() / (double) 1000);

							if (diff > 0 && list.get(0).getBuy() - list.get(0).getSell() > 0) {

								dataItems.add(new FinancialStatements.BrokerTradeEntry(entry.getName(),
										PriceFormatter.format((double) diff, true)));
							} else if (diff < 0 && list.get(0).getBuy() - list.get(0).getSell() < 0) {

								branchList.add(new FinancialStatements.BrokerTradeEntry(entry.getName(),
										PriceFormatter.format((double) diff, true)));
							}
						}
						// Rebuilds the stored branch set: every entry starting with the current
						// symbol is replaced by one string "symbol:name:name…", dataItems names
						// first, then branchList names; with no match such an entry is added.
						Set<String> mSet = PreferenceStore.getInstance(hostActivity).getBranchSymbols();

						Set<String> newSet = new HashSet<String>();
						Iterator<String> it = mSet.iterator();
						boolean found = false;

						while (it.hasNext()) {
							String storedEntry = it.next();
							if (!storedEntry.equals(currentStock.getSymbol()) && !storedEntry.startsWith(currentStock.getSymbol() + ":")) {

								newSet.add(storedEntry);
							} else {
								found = true;
								String newEntry = currentStock.getSymbol();
								for (int i = 0; i < dataItems.size(); i++) {
									newEntry += ":" + dataItems.get(i).getName();
								}
								for (int i = 0; i < branchList.size(); i++) {
									newEntry += ":" + branchList.get(i).getName();
								}
								newSet.add(newEntry);

							}
						}
						if (!found) {
							String newEntry = currentStock.getSymbol();
							for (int i = 0; i < dataItems.size(); i++) {
								newEntry += ":" + dataItems.get(i).getName();
							}
							for (int i = 0; i < branchList.size(); i++) {
								newEntry += ":" + branchList.get(i).getName();
							}
							newSet.add(newEntry);
						}

						PreferenceStore.getInstance(hostActivity).setBranchSymbols(newSet);
						// Sub-chart access is checked only when the first entry is net selling.
						if (list.size() > 0 && list.get(0).getBuy() - list.get(0).getSell() < 0) {

							checkSubChartAccess();
						}
					}
				}
			});

		}

	};

	public class ExitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// In crosshair mode every trend line is updated before exit. Otherwise each TrendPower
			// line is passed to applyLineToAlert with its lock state inverted.
			if (TrendLineView.showCrosshair) {

				for (TrendLineView.TrendLine line : mainChart.trendLines) {

					mainChart.updateTrendLine(line, true, 0, 1);
				}
			} else {
				for (trendlinechart.ChartLine l : trendChart.lines) {
					if (l.getLineType().equals(trendlinechart.LineType.TrendPower_Line)) {
						boolean lock = !l.isLocked();
						trendChart.applyLineToAlert(l, lock);
					}

				}
			}


			hostActivity.finish();
		}

	}
	public MainButton completeButton;
	public MainButton actionFinishButton;
	public ImageView showTrendLineIcon;
	public TextView actionPlainText;
	public LinearLayout portfolioLayout;
	TextView portfolioText;
	TextView moreHighText;
	TextView highText;
	TextView lowText;
	TextView moreLowText;
	ImageButton communityUpButton;
	ImageButton communityDownButton;
	public ImageButton greyHeartButton;
	ImageButton redHeartButton;
	MainButton communityUpButtonLand;
	MainButton communityDownButtonLand;
	public LinearLayout communityButtonLayout;
	TextView multiChartMessage;
	public TextView multiChartMessageLand;
	ImageButton paintButton;
	ImageButton eraserButton;
	public trendlinechart trendLineChart;
	MainButton buttonOne;
	MainButton buttonThree;
	MainButton buttonTwo;
	Q98ImageButton multiChartButton;
	private View subTargetView;
	private View mainTargetView;
	private TextView noteTip;
	private FakeSpinnerButton reasonSpinner;
	private RelativeLayout noteHeaderLayout;
	private LinearLayout scrollLinear;
	public MainButton maButton;
	private TextView lowLeftText;
	private TextView lowRightText;
	private TextView highLeftText;
	private TextView highRightText;
	private TextView moreHighLeftText;
	private TextView moreHighRightText;
	private TextView moreLowLeftText;
	private TextView moreLowRightText;
	public LinearLayout  actionPlainLayout;

	private ArrayList<FinancialStatements.Statement> ItemDatas;
	List<String> tabSelIds;// 记录勾上了的复选框
	private List<Transaction> ItemChildDatas;
	RelativeLayout noteArea;
	private BrokerData.BrokerCallback brokerListener;
	private TextWatcher noteTextWatcher;
	private View.OnTouchListener noteTouchListener;

	// Runs the pending update only if it is still the latest scheduled task.
	private class DelayedTask extends TimerTask {
		@Override
		public void run() {
			// An identity check. Once a newer task has been stored in delayedTask, this one does
			// nothing. The value passed is read when the task runs, not when it was scheduled.
			if (TaChartFragment.this.delayedTask == this) {
				TaChartFragment.this.applyDelayed(TaChartFragment.this.delayedValue);
			}
		}
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Stays false unless the landscape branch near the end turns it back on.
		FragmentTabActivity.fragmentsEnabled= false;
		fragment = this;

		hostActivity = MyActivity = activity = this.getActivity();
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),AppResources.DrawableRes.background);

		tabFragment = (TabFragment) getFragmentManager().findFragmentById(AppResources.IdRes.fragment_tab);
		// The tab fragment may be absent. Only this lookup and the portfolio listener check for
		// that; later steps use tabFragment without a check.
		if(tabFragment!=null)
			tabFragment.getView().setVisibility(View.VISIBLE);

		chartFrame =  (ChartFrame) findChildView(AppResources.IdRes.chartFrame);

		valueFrame = (ValueFrame) findChildView(AppResources.IdRes.valueFrame);

		dateView = (DateView) findChildView(AppResources.IdRes.dateView);
		mainChart = (MainContentChart) findChildView(AppResources. IdRes.mainChart);
		subChart1 = (SubChart) findChildView(AppResources. IdRes.subChart1);
		subChart2 = (SubChart) findChildView(AppResources. IdRes.subChart2);
		lowerSubChart = (SubChart) findChildView(AppResources. IdRes.subChart0);
		firstSubChart = subChart1; secondSubChart = subChart2; thirdSubChart = lowerSubChart;
		crossLineView = (CrossLineView) findChildView(AppResources. IdRes.crossLine);
		chartScroll = (ChartScrollView) findChildView(AppResources. IdRes.scrollView);

		chartContainer = (FrameLayout) findChildView(AppResources. IdRes. valueLayout);
		chartFrameHolder = (FrameLayout) findChildView(AppResources. IdRes. tachartframe);

		buttonBar = (RelativeLayout) findChildView(AppResources. IdRes.valuelayout2);

		toolbarLayout = (LinearLayout) findChildView(AppResources. IdRes.tacharttoolbar);
		compactToolbar = (LinearLayout) findChildView(AppResources. IdRes.tacharttoolbar_normal);
		rightPanel = (LinearLayout) findChildView(AppResources. IdRes.tacharttoolbar_normal_container);

		headerLabel=(TextView)findChildView(AppResources. IdRes.stock);
		titleText2 = (TextView)findChildView(AppResources. IdRes.stock_land);

		leftButton = dailyButton2 = (MainButton)findChildView(AppResources. IdRes.trend_daychart_land);
		buttonThree = weeklyButton2 = (MainButton)findChildView(AppResources. IdRes.trend_weekchart_land);
		buttonTwo = monthlyButton2 = (MainButton)findChildView(AppResources. IdRes.trend_monthchart_land);
		mainButtonD = sixtyminuteButton2 = (MainButton)findChildView(AppResources. IdRes.trend_cutchart_land);


		// Every button gets its own ToolbarClickListener instance; the instances share no state
		// here.
		leftButton.setOnClickListener(new ToolbarClickListener());
		buttonThree.setOnClickListener(new ToolbarClickListener());
		buttonTwo.setOnClickListener(new ToolbarClickListener());
		mainButtonD.setOnClickListener(new ToolbarClickListener());

		dailyButton = (MainButton)findChildView(AppResources. IdRes.ta_daychart);
		mainButtonB2 = weeklyButton = (MainButton)findChildView(AppResources. IdRes.ta_weekchart);
		mainButtonB3 = monthlyButton = (MainButton)findChildView(AppResources. IdRes.ta_monthchart);
		buttonOne = sixtyminuteButton = (MainButton)findChildView(AppResources. IdRes.ta_cutchart);

		dailyButton.setOnClickListener(new ToolbarClickListener());
		mainButtonB2.setOnClickListener(new ToolbarClickListener());
		mainButtonB3.setOnClickListener(new ToolbarClickListener());
		buttonOne.setOnClickListener(new ToolbarClickListener());



		zoomView = (TaZoomView) findChildView(AppResources. IdRes.touchView);
		buttonG = (Q98ImageButton)findChildView(AppResources. IdRes.ib_deduse);
		buttonH = (Q98ImageButton)findChildView(AppResources. IdRes.ib_reduce);

		mainActionButton = (Q98ImageMainButton)findChildView(AppResources. IdRes.ta_field);

		buttonA = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_paint_land);
		buttonB = actionImageButton = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_easer_land);
		buttonC = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_deduse_land);
		buttonD = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_reduce_land);
		buttonE = (Q98ImageButton)findChildView(AppResources. IdRes.trend_ib_setting_land);


		mainImageButton = (Q98ImageMainButton)findChildView(AppResources. IdRes.trend_field_pattern_land);
		mainButtonC = (MainButton)findChildView(AppResources. IdRes.trend_field_land);

		// Touch alpha is applied to buttonC and buttonD here and to buttonA further down. buttonB
		// gets it only in the US-chart branch.
		buttonC.applyTouchAlpha();
		buttonD.applyTouchAlpha();

		if(Quadetec.isTrendProduct()){
			mainImageButton.setVisibility(View.VISIBLE);
			mainButtonC.setVisibility(View.GONE);
			mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(
					AppResources.DrawableRes.row_button_two));
			// Alpha 150 is the resting state; the touch listener below raises it to 255 while
			// pressed.
			ViewUtils.setImageAlpha(mainImageButton, 150);

			// Full alpha while pressed or dragged, dimmed otherwise
			mainImageButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
						ViewUtils.setImageAlpha((Q98ImageMainButton)v, 255);
					}
					else{
						ViewUtils.setImageAlpha((Q98ImageMainButton)v, 150);
					}
					// Returning false leaves the event unconsumed, so the click listener set later
					// on this button still fires.
					return false;
				}
			});

		} else {
			if(Quadetec.isUsMarket()){
				mainImageButton.setVisibility(View.VISIBLE);
				mainButtonC.setVisibility(View.GONE);
			}else{
				mainButtonC.setVisibility(View.VISIBLE);
				mainImageButton.setVisibility(View.GONE);
			}
		}


		mainButtonC.setOnClickListener(new ToolbarClickListener());
		mainImageButton.setOnClickListener(new ToolbarClickListener());

		buttonG.setOnClickListener(new ToolbarClickListener());
		buttonH.setOnClickListener(new ToolbarClickListener());

		mainActionButton.setOnClickListener(new ToolbarClickListener());

		buttonA.applyTouchAlpha();

		buttonA.setOnClickListener(new ToolbarClickListener());
		buttonB.setOnClickListener(new ToolbarClickListener());
		buttonC.setOnClickListener(new ToolbarClickListener());
		buttonD.setOnClickListener(new ToolbarClickListener());
		buttonE.setOnClickListener(new ToolbarClickListener());

		// forecastButton and adamButtonLand are bound only when their feature flag is on, so they
		// stay null otherwise. updateButtons runs after each one is bound.
		if (Quadetec.hasChannelNav()) {
			forecastButton = (MainButton)findChildView(AppResources. IdRes.trend_forecast_landscape);
			forecastButton.setOnClickListener(new ToolbarClickListener());
			updateButtons();
		}

		if (Quadetec.hasChannelTabs()) {
			adamButtonLand = (MainButton)findChildView(AppResources. IdRes.trend_adam_landscape);
			adamButtonLand.setOnClickListener(new ToolbarClickListener());
			updateButtons();
		}

		communityButtonLayout = (LinearLayout)findChildView(AppResources. IdRes.communuty_button_layout);

		paintButton = deleteButton = (Q98ImageButton)findChildView(AppResources.IdRes.ta_ib_paint);
		paintButton.setOnClickListener(new ToolbarClickListener());
		eraserButton = clearButton = (Q98ImageButton)findChildView(AppResources.IdRes.ta_ib_easer);
		eraserButton.setOnClickListener(new ToolbarClickListener());

		moreHighText = changeText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreHigh_tv);
		highText = footerText = (TextView)findChildView(AppResources.IdRes.Q98_action_High_tv);
		lowText = amountText = (TextView)findChildView(AppResources.IdRes.Q98_action_Low_tv);
		moreLowText = dateText = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreLow_tv);
		multiChartMessage = legendText = (TextView)findChildView(AppResources.IdRes.ta_tv_mutledchartmsg);
		multiChartMessageLand = infoText = (TextView)findChildView(AppResources.IdRes.ta_tv_mutledchartmsg_land);

		communityUpButton = (ImageButton)findChildView(AppResources.IdRes.communuty_up_button_tachart);
		communityDownButton = (ImageButton)findChildView(AppResources.IdRes.communuty_down_button_tachart);
		communityUpButtonLand = (MainButton)findChildView(AppResources.IdRes.trend_communuty_up_button_land);
		communityDownButtonLand = (MainButton)findChildView(AppResources.IdRes.trend_communuty_down_button_land);
		MainButton communityUpActionButton = (MainButton)findChildView(AppResources.IdRes.communuty_up_button_tachart_action);
		MainButton communityDownActionButton = (MainButton)findChildView(AppResources.IdRes.communuty_down_button_tachart_action);
		maButton = extraButton = (MainButton)findChildView(AppResources.IdRes.ta_ma_btn);
		maButton.setOnClickListener(new ToolbarClickListener());
		communityUpButton.setOnClickListener(new ToolbarClickListener());
		communityDownButton.setOnClickListener(new ToolbarClickListener());
		communityUpActionButton.setOnClickListener(new ToolbarClickListener());
		communityDownActionButton.setOnClickListener(new ToolbarClickListener());
		communityUpButtonLand.setOnClickListener(new ToolbarClickListener());
		communityDownButtonLand.setOnClickListener(new ToolbarClickListener());

		portfolioIcon = (ImageView)findChildView(AppResources.IdRes.tech_add_portfolio_land);
		portfolioLayout = (LinearLayout)findChildView(AppResources.IdRes.tech_add_portfolio_layout_land);
		portfolioText = (TextView)findChildView(AppResources.IdRes.tech_add_portfolio_text_land);
		if(tabFragment!=null)
			portfolioLayout.setOnClickListener(tabFragment.portfolioAddClick);

		showTrendLineIcon = actionIcon = (ImageView)findChildView(AppResources.IdRes.trend_showtrendline_land);
		// The trend-line toggle starts as the quote screen's Lines button stands (selected without one).
		showTrendLine = tabFragment == null || tabFragment.showTrendLineImage.isSelected();
		showTrendLineIcon.setSelected(showTrendLine);
		showTrendLineIcon.setOnClickListener(new ToolbarClickListener());
		actionFinishButton = mainButton = (MainButton)findChildView(AppResources.IdRes.trend_action_finish_btn);
		actionFinishButton.setOnClickListener(new ToolbarClickListener());

		greyHeartButton = backButton2 = (ImageButton)findChildView(AppResources.IdRes.ib_greyHeart);
		redHeartButton = favoriteButton = (ImageButton)findChildView(AppResources.IdRes.ib_redHeart);
		greyHeartButton.setOnClickListener(new ToolbarClickListener());
		redHeartButton.setOnClickListener(new ToolbarClickListener());
		greyHeartButton.setOnLongClickListener(new NoHapticLongClickListener());
		redHeartButton.setOnLongClickListener(new NoHapticLongClickListener());

		multiChartButton = buttonF = (Q98ImageButton)findChildView(AppResources.IdRes.ta_ib_multchart);
		multiChartButton.setOnClickListener(new ToolbarClickListener());

		// Both toolbars start hidden. The orientation check at the end decides which one, if
		// either, is shown.
		toolbarLayout.setVisibility(View.GONE);
		compactToolbar.setVisibility(View.GONE);

		subValueView1 = (SubValueView)findChildView(AppResources.IdRes.subValueView1);
		subValueView2 = (SubValueView)findChildView(AppResources.IdRes.subValueView2);
		subValueView0 = (SubValueView)findChildView(AppResources.IdRes.subValueView0);
		mainValueView = (MainValueView)findChildView(AppResources.IdRes.mainValueView);

		editText = (EditText)findChildView(AppResources.IdRes.et_note);
		editText.addTextChangedListener(noteWatcher);
		editText.setOnTouchListener(hideHintTouchListener);
		// The note field starts disabled and unfocusable.
		editText.setEnabled(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		noteTip = emptyText = (TextView)findChildView(AppResources.IdRes.et_tip);
		dataText = (TextView)findChildView(AppResources.IdRes.dataText);
		reasonSpinner = spinnerButton = (FakeSpinnerButton)findChildView(AppResources.IdRes.reasonTv);
		reasonSpinner.setOnClickListener(reasonClickListener);
		noteHeaderLayout = chartLayout = (RelativeLayout)findChildView(AppResources.IdRes.linearlayout);
		noteHeightAdded = false;
		scrollLinear = indicatorContainer = (LinearLayout)findChildView(AppResources.IdRes.scrollLinear);
		subTargetView = backgroundViewTop = findChildView(AppResources.IdRes.subBlackTarget1);
		mainTargetView = backgroundViewBottom = findChildView(AppResources.IdRes.mainBlackTarget);

		actionPlainLinear = (LinearLayout)findChildView(AppResources.IdRes.action_plain_linear);
		moreHighButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_MoreHigh_btn);
		highButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_High_btn);
		lowButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_Low_btn);
		moreLowButton = (MainButton)findChildView(AppResources.IdRes.Q98_action_MoreLow_btn);
		completeButton = (MainButton)findChildView(AppResources.IdRes.complete);
		actionPlainLayout = chartLayout2 = (LinearLayout)findChildView(AppResources.IdRes.action_plain_ll);
		actionPlainLlBtns = (LinearLayout)findChildView(AppResources.IdRes.action_plain_ll_btns);
		actionPlainLine = (LinearLayout)findChildView(AppResources.IdRes.action_plain_line);
		actionPlainText = titleText = (TextView)findChildView(AppResources.IdRes.action_plain_tv);
		highButton.setOnClickListener(new ActionButtonClickListener());
		moreHighButton.setOnClickListener(new ActionButtonClickListener());
		lowButton.setOnClickListener(new ActionButtonClickListener());
		moreLowButton.setOnClickListener(new ActionButtonClickListener());
		completeButton.setOnClickListener(new CompleteClickListener());

		lowLeftText = headerLeft = (TextView)findChildView(AppResources.IdRes.Q98_action_Low_tv_left);
		lowRightText = lastPeriod = (TextView)findChildView(AppResources.IdRes.Q98_action_Low_tv_right);
		highLeftText = highTextLeft = (TextView)findChildView(AppResources.IdRes.Q98_action_High_tv_left);
		highRightText = highTextRight = (TextView)findChildView(AppResources.IdRes.Q98_action_High_tv_right);
		moreHighLeftText = highSecondaryLabel = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreHigh_tv_left);
		moreHighRightText = lowSecondaryLabel = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreHigh_tv_right);
		moreLowLeftText = moreHighSecondaryLabel = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreLow_tv_left);
		moreLowRightText = moreLowSecondaryLabel = (TextView)findChildView(AppResources.IdRes.Q98_action_MoreLow_tv_right);
		lowLeftText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_Low, false));
		lowRightText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_Low, true));
		highLeftText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_High, false));
		highRightText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_High, true));
		moreHighLeftText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_More_High, false));
		moreHighRightText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_More_High, true));
		moreLowLeftText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_More_Low, false));
		moreLowRightText.setOnClickListener(new RangeClickListener(trendlinechart.ActionType.Action_More_Low, true));

		noteArea = bottomBar = (RelativeLayout)findChildView(AppResources.IdRes.note_area);

		// Dark theme colours
		if(Quadetec.isTrendProduct() && TabFragment.darkTheme){
			actionPlainLinear.setBackgroundColor(Color.BLACK);
			actionPlainText.setTextColor(Color.WHITE);
			actionPlainLayout.setBackgroundColor(Color.BLACK);
			actionPlainLlBtns.setBackgroundColor(Color.BLACK);
			actionPlainLine.setBackgroundColor(Color.GRAY);
			noteHeaderLayout.setBackgroundColor(Color.BLACK);
			dataText.setTextColor(Color.WHITE);
			editText.setBackgroundColor(Color.BLACK);
			editText.setTextColor(Color.WHITE);
			noteTip.setHintTextColor(Color.GRAY);
			((RelativeLayout)findChildView(AppResources.IdRes.rl_chart)).setBackgroundColor(Color.BLACK);
			mainTargetView.setBackgroundResource(AppResources.DrawableRes.white_target);
			if(TabFragment.noteMode){
				editText.setBackgroundColor(Color.BLACK);
				noteArea.setBackgroundColor(Color.GRAY);
			}
			// One LayoutParams object is given to both noteTip and editText. Both sit below the
			// note header with a 1 px margin on each side.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(1, 1, 1, 1);
			params.addRule(RelativeLayout.BELOW, AppResources.IdRes.linearlayout);
			noteTip.setLayoutParams(params);
			editText.setLayoutParams(params);
		}

		initNoteArea();

		if(TabFragment.noteMode){
			if(!Quadetec.isTrendProduct()){
				mainTargetView.setBackgroundResource(0);
			}else{
				reasonSpinner.setBackgroundResource(AppResources.DrawableRes.spinner_blue);
				reasonSpinner.setTextColor(Color.BLACK);
			}
			if(!Quadetec.isTrendProduct()){
				// Index layout for the 48 candle views. Indices 0 to 23 use type 0, with i / 12
				// giving 0 or 1. Indices 24 to 47 use type 1, with i / 36 giving 0 for 24 to 35
				// and 1 for 36 to 47. The last argument is i % 12. For example, i = 30 gives (1,
				// 0, 6) and i = 40 gives (1, 1, 4).
				candleViews = new View[48];
				// Build the candle pattern views in the background
				new Thread(new Runnable() {
					@Override
					public void run() {
						for(int i = 0; i < candleViews.length; i++){
							if(i < 24){
								candleViews[i] = CandlestickData.createView(hostActivity, 0, i / 12, i % 12, 20);
							}else if(i < 48){
								candleViews[i] = CandlestickData.createView(hostActivity, 1, i / 36, i % 12, 20);
							}
						}
					}
				}).start();
			}
		}

		upDownView = (CommodityUpDownView)findChildView(AppResources.IdRes.upDownView);
		upDownView.setOnCommodityChangedListener(new CommodityUpDownView.OnCommodityChangedListener() {
			@Override
			public void onCommodityChanged() {
				// Commodity changes are ignored in note and trade mode. Otherwise the range is
				// reset to the default before the chart and data reload.
				if(!TabFragment.noteMode && !TabFragment.tradeMode){
					mainChart.setRange(MainContentChart.defaultRange);
					refreshContent();
					requestStockData();
				}
			}
		});

		setupChartViews();

		trendLineChart = (trendlinechart)findChildView(AppResources.IdRes.trendlinechart);
		trendLineChart.setOnTouchListener(new ChartTouchListener());

		setupTouch();

		// In trade or plain mode the sub-chart target is always cleared. The main target keeps its
		// background only in the trend product when the chart is not a US chart.
		if(TabFragment.tradeMode || TabFragment.plainMode){
			subTargetView.setBackgroundResource(0);
			if(!Quadetec.isTrendProduct() || TabFragment.usChart){
				mainTargetView.setBackgroundResource(0);
			}
		}

		TrendParametersActivity.IndicatorParam.loadAll(hostActivity);
		// atEnd and crossInfo must be reset before restoreSettings and refresh run, since those
		// run next.
		atEnd = true;
		crossInfo = null;
		loadCurrentStock();
		refreshDataSource();
		restoreChartSettings();
		refreshChart();

		if(TabFragment.compactMode && MainValueView.valueMode == 1){
			// TabFragment's title bar and chart row (ids titleBar and tech_tableRow3) are package-private there
			tabFragment.getView().findViewById(AppResources.IdRes.titleBar).setVisibility(View.GONE);
			tabFragment.getView().findViewById(AppResources.IdRes.tech_tableRow3).setVisibility(View.GONE);
			mainButtonC.setVisibility(View.GONE);
			mainImageButton.setVisibility(View.GONE);
			// Values are refreshed 500 ms later, not immediately. The null check keeps the delayed
			// run from failing if the field is null by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mainChart != null){
						mainChart.refreshValues();
					}
				}
			}, 500L);
		}

		refreshChartButtons();

		// The US-chart block below makes buttonB visible again, and the hideDrawTools block after
		// it hides it once more. The last block to run decides.
		if(Quadetec.isTrendProduct()){
			buttonB.setVisibility(View.GONE);
			eraserButton.setVisibility(View.GONE);
			actionFinishButton.setVisibility(View.GONE);
		}

		if(TabFragment.usChart && !TabFragment.usChartFull){
			actionPlainText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_us));
			titleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize));
			mainButtonD.setVisibility(View.GONE);
			if(!TaConfig.hideMaButton){
				maButton.setVisibility(View.VISIBLE);
			}
			portfolioLayout.setVisibility(View.GONE);
			mainImageButton.setVisibility(View.GONE);
			mainButtonC.setVisibility(View.GONE);
			communityDownButtonLand.setVisibility(View.GONE);
			communityUpButtonLand.setVisibility(View.GONE);
			buttonC.setVisibility(View.VISIBLE);
			buttonD.setVisibility(View.VISIBLE);
			buttonE.setVisibility(View.VISIBLE);
			buttonB.setVisibility(View.VISIBLE);
			buttonB.applyTouchAlpha();
			showTrendLineIcon.setVisibility(View.GONE);
			// The outer condition already requires usChart and not usChartFull, so only the
			// drawing flag decides this.
			if(TabFragment.usChart && trendlinechart.altDrawMode && !TabFragment.usChartFull){
				buttonA.setVisibility(View.GONE);
			}
			updateUsToolbar();
		}

		if(TabFragment.hideDrawTools){
			mainButtonD.setVisibility(View.GONE);
			buttonA.setVisibility(View.GONE);
			buttonB.setVisibility(View.GONE);
		}

		// Order matters here. Charts are activated, the main chart is initialised and data loaded,
		// and only then are the sub-chart caches cleared and the sub-charts initialised.
		mainChart.setActive(true);
		subChart1.setActive(true);
		subChart2.setActive(true);
		lowerSubChart.setActive(true);
		mainChart.initChart();
		loadChartData();
		updateValueViews();
		subChart1.clearCache();
		subChart2.clearCache();
		lowerSubChart.clearCache();
		subChart1.initChart();
		subChart2.initChart();
		lowerSubChart.initChart();

		// Listeners are registered after the charts are initialised, and requestData runs only
		// after registration, so replies arriving from the request find both the listeners and the
		// charts in place.
		QuoteCache.setTickListenerAt(listenerB, 2);
		RealtimeQuoteCache.setUpdateListenerAt(listenerB, 2);
		FinancialStatements.setBrokerListener(connector);
		BrokerData.register(dataRequest);
		NewsManager.setListener(dataFetcher);
		TrendLoader.setListener(chartDataSource);

		requestStockData();

		DisplayMetrics dm = new DisplayMetrics();
		hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Landscape means width greater than height. Only this branch re-enables fragments and
		// hides the tab fragment.
		if(dm.widthPixels > dm.heightPixels){
			FragmentTabActivity.fragmentsEnabled = true;
			if(tabFragment!=null)
				tabFragment.getView().setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.VISIBLE);
			// The trend product shows the compact toolbar in place of the full one.
			if(Quadetec.isTrendProduct()){
				compactToolbar.setVisibility(View.VISIBLE);
				toolbarLayout.setVisibility(View.GONE);
			}
			// Trade and note mode override the landscape layout. The tab fragment comes back and
			// both toolbars are hidden again.
			if(TabFragment.tradeMode || TabFragment.noteMode){
				if(tabFragment!=null){
					tabFragment.setTabMode(2);
					tabFragment.getView().setVisibility(View.VISIBLE);
				}
				toolbarLayout.setVisibility(View.GONE);
				compactToolbar.setVisibility(View.GONE);
				subTargetView.setBackgroundResource(0);
				if(!Quadetec.isTrendProduct()){
					mainTargetView.setBackgroundResource(0);
				}
				dataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
				if(!Quadetec.isTrendProduct()){
					reasonSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
				}
			}
			if(TabFragment.plainMode){
				subTargetView.setBackgroundResource(0);
				mainTargetView.setBackgroundResource(0);
			}
			// Add icon when the stock is not in the list yet, delete icon otherwise
			if(!PortfolioManager.containsItemAnywhere(PortfolioManager.getCurrentItem()) && !Quadetec.isPortfolioMode()){
				if(portfolioIcon != null){
					if(!Quadetec.isTrendProduct()){
						portfolioIcon.setImageResource(AppResources.DrawableRes.add_portfolio);
					}else{
						portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
						portfolioIcon.setPadding(10, 10, 10, 10);
					}
				}
			}else if(portfolioIcon != null){
				if(!Quadetec.isTrendProduct()){
					portfolioIcon.setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete);
				}else{
					portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_trashcan_unpress);
				}
			}
		}else if(TabFragment.noteMode){
			dataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_note_text_size));
			reasonSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(AppResources.DimenRes.tachart_note_text_size));
		}

		// Warn about buy/sell signals that lie before the first loaded bar
		if(TradeMarks.getMarks() != null && (TabFragment.noteMode || TabFragment.tradeMode)){
			// Iterates over a copy of the signal list. The two counters only ever hold 0 or 1.
			List list = new ArrayList<>(TradeMarks.getMarks());
			int buyOutOfRange = 0;
			int sellOutOfRange = 0;
			for(int i = 0; i < list.size(); i++){
				// A signal counts as out of range only when its time is earlier than the first bar
				// in allItems. With no bars loaded, nothing is flagged.
				if(allItems.size() > 0 && ((TradeMarks.MarkEntry)list.get(i)).getDate() < allItems.get(0).getDate()){
					if(((TradeMarks.MarkEntry)list.get(i)).getType() == TradeMarks.MarkType.buy){
						buyOutOfRange = 1;
					}else if(((TradeMarks.MarkEntry)list.get(i)).getType() == TradeMarks.MarkType.sell){
						sellOutOfRange = 1;
					}
				}
			}
			// At most one toast is shown: one for both kinds, one for buy only, or one for sell
			// only. Nothing is shown when no signal is out of range.
			if(buyOutOfRange != 0 && sellOutOfRange != 0){
				ToastHelper.showToast(hostActivity,
						getResources().getString(AppResources.StringRes.bothOutofRange));
			}else if(buyOutOfRange != 0 && sellOutOfRange == 0){
				ToastHelper.showToast(hostActivity,
						getResources().getString(AppResources.StringRes.buyOutofRange));
			}else if(buyOutOfRange == 0 && sellOutOfRange != 0){
				ToastHelper.showToast(hostActivity,
						getResources().getString(AppResources.StringRes.sellOutofRange));
			}
		}

		// The heart buttons appear only in the trend product outside note and trade mode; in every
		// other case both are hidden.
		if(Quadetec.isTrendProduct() && !TabFragment.noteMode && !TabFragment.tradeMode){
			refreshFavoriteState();
		}else{
			greyHeartButton.setVisibility(View.GONE);
			redHeartButton.setVisibility(View.GONE);
		}

		// These trendlinechart flags are static, so clearing them affects every chart. The tab's
		// line and draw buttons are synced so they don't show a stale selection.
		if(!TabFragment.usChart && !TabFragment.keepTrendState){
			trendlinechart.showLines = false;
			trendlinechart.altDrawMode = false;
			if(tabFragment != null){
				if(tabFragment.lineButton != null){
					tabFragment.lineButton.setSelected(trendlinechart.showLines);
				}
				if(tabFragment.drawButton != null){
					tabFragment.drawButton.setSelected(trendlinechart.altDrawMode);
				}
			}
		}

		if(Quadetec.isTrendProduct() && TabFragment.darkTheme){
			upDownView.setBackgroundColor(Color.BLACK);
			zoomView.setBackgroundColor(Color.BLACK);
			zoomView.setPadding(0, 0, 0, 0);
		}
	}
	public static trendlinechart.ActionType actionType = trendlinechart.ActionType.Action_Default_Line;
	public static boolean drawEnabled = true;
	public static boolean isDefaultEnabled = true;

	/**
	 * dayNightFlag true selects the dark scheme. Both branches must color the same set of views,
	 * or a theme switch leaves some views in the old colors.
	 */
	public void applyThemeColors() {
		if (TabFragment.dayNightFlag) {
			actionPlainLinear.setBackgroundColor(Color.BLACK);
			titleText.setTextColor(Color.WHITE);
			chartLayout2.setBackgroundColor(Color.BLACK);
			changeText.setTextColor(Color.WHITE);
			footerText.setTextColor(Color.WHITE);
			amountText.setTextColor(Color.WHITE);
			dateText.setTextColor(Color.WHITE);
			headerLeft.setTextColor(Color.WHITE);
			lastPeriod.setTextColor(Color.WHITE);
			highTextLeft.setTextColor(Color.WHITE);
			highTextRight.setTextColor(Color.WHITE);
			highSecondaryLabel.setTextColor(Color.WHITE);
			lowSecondaryLabel.setTextColor(Color.WHITE);
			moreHighSecondaryLabel.setTextColor(Color.WHITE);
			moreLowSecondaryLabel.setTextColor(Color.WHITE);
			actionPlainLlBtns.setBackgroundColor(Color.BLACK);
			actionPlainLine.setBackgroundColor(Color.GRAY);
		} else {
			actionPlainLinear.setBackgroundColor(Color.WHITE);
			titleText.setTextColor(Color.BLACK);
			chartLayout2.setBackgroundColor(Color.WHITE);
			changeText.setTextColor(Color.BLACK);
			footerText.setTextColor(Color.BLACK);
			amountText.setTextColor(Color.BLACK);
			dateText.setTextColor(Color.BLACK);
			headerLeft.setTextColor(Color.BLACK);
			lastPeriod.setTextColor(Color.BLACK);
			highTextLeft.setTextColor(Color.BLACK);
			highTextRight.setTextColor(Color.BLACK);
			highSecondaryLabel.setTextColor(Color.BLACK);
			lowSecondaryLabel.setTextColor(Color.BLACK);
			moreHighSecondaryLabel.setTextColor(Color.BLACK);
			moreLowSecondaryLabel.setTextColor(Color.BLACK);
			actionPlainLlBtns.setBackgroundColor(Color.WHITE);
			actionPlainLine.setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * Shown only in full screen with neither block flag set and news hidden. All four values are
	 * zeroed before the labels refresh, so no earlier prices remain.
	 */
	public void showActionPlan() {
		if (!TabFragment.blockFlagA && !TabFragment.blockFlagB && !TabFragment.showNews && TabFragment.chartFullScreen) {
			actionPlainLinear.setVisibility(View.VISIBLE);
			this.applyActionValues(0f, 0f, trendlinechart.ActionType.Action_High);
			this.applyActionValues(0f, 0f, trendlinechart.ActionType.Action_Low);
			this.applyActionValues(0f, 0f, trendlinechart.ActionType.Action_More_High);
			this.applyActionValues(0f, 0f, trendlinechart.ActionType.Action_More_Low);
			refreshActionLabels(true);
		}
	}

	public void setActionButtonsEnabled(final boolean enabled) {
		this.highButton.setEnabled(enabled);
		this.moreHighButton.setEnabled(enabled);
		this.lowButton.setEnabled(enabled);
		this.moreLowButton.setEnabled(enabled);
	}

	/**
	 * Clears selection and values for all four actions. The four percentage labels go back to
	 * "0.00%".
	 */
	public void resetActionButtons() {
		this.highButton.setSelected(false);
		this.moreHighButton.setSelected(false);
		this.lowButton.setSelected(false);
		this.moreLowButton.setSelected(false);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionType.Action_High);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionType.Action_Low);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionType.Action_More_High);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionType.Action_More_Low);
		this.amountText.setText("0.00%");
		this.footerText.setText("0.00%");
		this.changeText.setText("0.00%");
		this.dateText.setText("0.00%");
	}

	public void refreshActionLabels(final boolean refreshBtnUI) {
		// Once the system support channel is complete, or in crosshair mode, the clear button and
		// buttonB are hidden. This changes the toolbar, so widths are redistributed at the end.
		if ((trendlinechart.completed && actionMode == trendlinechart.HighLowMode.System_Support) || TrendLineView.showCrosshair) {
			this.clearButton.setVisibility(View.GONE);
			this.buttonB.setVisibility(View.GONE);
		}
		final SharedPreferences pref = hostActivity.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
		Log.e("TaChart", "mActionTool" + actionType.toString());

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_us));

		// Crosshair mode reads mainChart.trendLines, and otherwise trendChart.lines. The same flag
		// must pick the same list for the size and for each get(i).
		final int linesize = TrendLineView.showCrosshair ? mainChart.trendLines.size() : trendChart.lines.size();
		for (int i = 0; i < linesize; i++) {
			final boolean isActive = TrendLineView.showCrosshair ? mainChart.trendLines.get(i).isVisible() : trendChart.lines.get(i).isActive();
			final trendlinechart.ActionType lineaction = TrendLineView.showCrosshair ? (mainChart.trendLines.get(i).getLineType()) : trendChart.lines.get(i).getAction();

			if (isActive) {
				// In long mode (BtnMoreDown, default true) High selects highButton and Low selects
				// lowButton. In short mode these two are swapped. If several lines are active, the
				// last one in the list sets the title.
				switch (lineaction) {
					case Action_High:
						final String nameTwo_1;
						if (pref.getBoolean("BtnMoreDown", true)) {//default true
							nameTwo_1 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn);
							if (refreshBtnUI) this.highButton.setSelected(true);
						} else {
							nameTwo_1 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_High);
							if (refreshBtnUI) this.lowButton.setSelected(true);
						}
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_High_message), nameTwo_1));
						break;
					case Action_More_High:
						if (refreshBtnUI) this.moreHighButton.setSelected(true);
						this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_message));
						break;
					case Action_Low:
						final String nameTwo_2;
						if (pref.getBoolean("BtnMoreDown", true)) {//default true
							nameTwo_2 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn);
							if (refreshBtnUI) this.lowButton.setSelected(true);
						} else {
							nameTwo_2 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low);
							if (refreshBtnUI) this.highButton.setSelected(true);
						}
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_Low_message), nameTwo_2));

						break;
					case Action_More_Low:
						if (refreshBtnUI) this.moreLowButton.setSelected(true);
						this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_message));
						break;

				}
			}
		}

		// The current tool overrides the title from the loop. It shows the message only when the
		// matching button is selected, and otherwise blanks it.
		switch (actionType) {
			case Action_High:
				final String nameTwo;
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					nameTwo = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn);
					if (this.highButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_High_message), nameTwo));
					} else {
						this.titleText.setText("");
					}
				} else {
					nameTwo = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_High);
					if (this.lowButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_High_message), nameTwo));
					} else {
						this.titleText.setText("");
					}
				}
				break;
			case Action_More_High:
				if (this.moreHighButton.isSelected()) {
					this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_message));
				} else {
					this.titleText.setText("");
				}
				break;
			case Action_Low:
				final String nameOne;
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					nameOne = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn);
					if (this.lowButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_Low_message), nameOne));
					} else {
						this.titleText.setText("");
					}
				} else {
					nameOne = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low);
					if (this.highButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_Low_message), nameOne));
					} else {
						this.titleText.setText("");
					}
				}

				break;
			case Action_More_Low:
				if (this.moreLowButton.isSelected()) {
					this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_message));
				} else {
					this.titleText.setText("");
				}
				break;
		}
		distributeToolbarWidths();
	}

	/**
	 * A price of 0 shows "0.00" and a negative price shows "----". A NaN price is neither, so it
	 * reaches the formatter.
	 */
	public void applyActionValues(final float askPrice, final float moveValue, final trendlinechart.ActionType actionType) {
		final SharedPreferences pref = this.hostActivity.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);

		String askPriceDsply;
		if (askPrice == 0) {
			askPriceDsply = "0.00";
		} else if (askPrice < 0) {
			askPriceDsply = "----";
		} else {
			askPriceDsply = PriceFormatter.formatValue(askPrice, false);
		}

		String moveValueDsply;
		// A NaN change shows "----". Otherwise two decimals and a percent sign, e.g. 3.456 gives
		// "3.46%". The separator follows the device locale.
		if (Float.isNaN(moveValue)) {
			moveValueDsply = "----";
		} else {
			moveValueDsply = String.format("%.2f", moveValue) + "%";
		}

		// Percentage targets: More_High uses changeText and More_Low uses dateText. High uses
		// footerText in long mode and amountText in short mode, and Low the reverse, matching the
		// button swap in refreshActionLabels.
		switch (actionType) {
			case Action_High:
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					if (!askPriceDsply.equals("")) {
						footerText.setText(moveValueDsply);
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn_contain_value), askPriceDsply));
					} else {
						footerText.setText("");
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn_contain_value), askPriceDsply));
					}
				} else {
					if (!askPriceDsply.equals("")) {
						amountText.setText(moveValueDsply);
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_High_btn_contain_value), askPriceDsply));
					} else {
						amountText.setText("");
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_High_btn_contain_value), askPriceDsply));
					}
				}
				break;
			case Action_More_High:
				if (!askPriceDsply.equals("")) {
					changeText.setText(moveValueDsply);
					moreHighButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreHighButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_btn_contain_value), askPriceDsply));
				} else {
					changeText.setText("");
					moreHighButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreHighButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_btn_contain_value), askPriceDsply));
				}
				break;
			case Action_Low:
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					if (!askPriceDsply.equals("")) {
						amountText.setText(moveValueDsply);
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn_contain_value), askPriceDsply));
					} else {
						amountText.setText("");
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn_contain_value), askPriceDsply));
					}
				} else {
					if (!askPriceDsply.equals("")) {
						footerText.setText(moveValueDsply);
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low_btn_contain_value), askPriceDsply));
					} else {
						footerText.setText("");
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low_btn_contain_value), askPriceDsply));
					}
				}

				break;
			case Action_More_Low:
				if (!askPriceDsply.equals("")) {
					dateText.setText(moveValueDsply);
					moreLowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreLowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_btn_contain_value), askPriceDsply));
				} else {
					dateText.setText("");
					moreLowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreLowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_btn_contain_value), askPriceDsply));
				}
				break;
		}
	}

	/**
	 * Runs inside post() so it executes after the current layout pass. The word buttons take their
	 * words' width with 6 px each side; the other visible children share the rest of the row
	 * equally, 1 px margins included, so the row ends at the screen's edge.
	 */
	private void distributeToolbarWidths() {
		rightPanel.post(new Runnable() {
			@Override
			public void run() {
				final int rowHeight = (int) getResources().getDimension(AppResources.DimenRes.watchlist_row_height);// get row height from dimen.xml
				// Children that are GONE still receive these params but take no space.
				for (int i = 0; i < rightPanel.getChildCount(); i++) {
					final View thisView = rightPanel.getChildAt(i);
					final LinearLayout.LayoutParams thisParam = thisView instanceof MainButton
							? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight)
							: new LinearLayout.LayoutParams(0, rowHeight, 1f);
					thisParam.setMargins(0, 1, 1, 0);
					if (thisView.getId() == AppResources.IdRes.trend_ib_setting_land) {
						thisView.setPadding(5, 5, 5, 5);
					} else if (thisView instanceof MainButton) {
						thisView.setPadding(6, 0, 6, 0);
					}
					thisView.setLayoutParams(thisParam);
				}
			}
		});
	}

	/**
	 * period must be set first, because a switch on a null enum throws NullPointerException.
	 * Exactly one of the three buttons is shown for daily, weekly or monthly. Any other period
	 * leaves the buttons as they were.
	 */
	public void updatePeriodButtons() {
		switch (period) {
			case DAILY:
				buttonOne.setVisibility(View.VISIBLE);
				buttonTwo.setVisibility(View.GONE);
				buttonThree.setVisibility(View.GONE);
				break;
			case WEEKLY:
				buttonOne.setVisibility(View.GONE);
				buttonTwo.setVisibility(View.VISIBLE);
				buttonThree.setVisibility(View.GONE);
				break;
			case MONTHLY:
				buttonOne.setVisibility(View.GONE);
				buttonTwo.setVisibility(View.GONE);
				buttonThree.setVisibility(View.VISIBLE);
				break;
		}
		distributeToolbarWidths();
	}

	private void showMainButtons() {
		buttonOne.setVisibility(View.VISIBLE);
		buttonTwo.setVisibility(View.VISIBLE);
		buttonThree.setVisibility(View.VISIBLE);

		distributeToolbarWidths();
	}

	/**
	 * Changes every line whose action matches, then redraws once after the loop. Enabling shows
	 * the projected price and change, and disabling resets that action's labels to zero.
	 */
	private void setActionPlanEnabled(trendlinechart.ActionType action, boolean enable) {
		if (!TrendLineView.showCrosshair) {
			for (trendlinechart.ChartLine trendLine : trendChart.lines) {
				if (trendLine.getAction().equals(action)) {
					trendLine.setActive(enable);
					if (enable) {
						applyActionValues(trendChart.projectLine(trendLine), trendChart.getChangePercent(trendLine.getAction()), trendLine.getAction());
					} else {
						applyActionValues(0f, 0f, trendLine.getAction());
					}
				}
			}
			trendChart.refresh();
		} else {
			for (TrendLineView.TrendLine trendLine : mainChart.trendLines) {
				if (trendLine.getLineType().equals(action)) {
					trendLine.setVisible(enable);
					if (enable) {
						// The last point of the line is used as its price, so getValues() must not
						// be empty.
						applyActionValues((float) trendLine.getValues()[trendLine.getValues().length - 1], mainChart.getMovePercent(trendLine.getLineType()), trendLine.getLineType());
					} else {
						applyActionValues(0f, 0f, trendLine.getLineType());
					}
				}
			}
			mainChart.invalidate();
		}
	}

	//SetAlert
	public void commitActionPlan() {
		// Runs off the UI thread. The list is copied into the static savedTrendlines so this loop
		// and the later save see a fixed snapshot, even if trendChart.lines changes meanwhile. The
		// copy is of the list only, so the line objects are shared.
		new Thread() {
			@Override
			public void run() {
				boolean findLine = false;
				savedTrendlines = new ArrayList<>(trendChart.lines);

				//執行設定Alarm
				final Activity activity = getActivity();
				NotifySetting setting = null;
				if (TrendLineView.showCrosshair) {

					for (final TrendLineView.TrendLine trendLine : mainChart.trendLines) {

						// The default line is never turned into an alert and does not count as an
						// active line.
						if (trendLine.getLineType().equals(trendlinechart.ActionType.Action_Default_Line)) {
							continue;
						}
						if (trendLine.isVisible()) {
							findLine = true;
						}

						// setting keeps only the result of the last line applied, and that value
						// decides the save below.
						setting = mainChart.applyActionPlan(trendLine, true, 0d, 1);
					}
					// getActivity() is read once before the loop and may be null once detached, so
					// the finish is guarded.
					if (activity != null) {
						activity.finish();
					}
					// If no line was visible or active, the stored action plan state is cleared.
					// In crosshair mode the line list is never saved, even when a line was found.
					if (!findLine) {
						clearActionPlanState();
					}
				} else {
					for (trendlinechart.ChartLine trendLine : savedTrendlines) {
						if (trendLine.getAction().equals(trendlinechart.ActionType.Action_Default_Line)) {
							continue;
						}
						if (trendLine.isActive()) {
							findLine = true;
						}

						// High and More_High lines go to applyLineToAlert with false, Low and
						// More_Low with true. Other action types are skipped and leave setting
						// unchanged.
						if (
								trendLine.getAction().equals(trendlinechart.ActionType.Action_High) ||
										trendLine.getAction().equals(trendlinechart.ActionType.Action_More_High)) {
							setting = trendChart.applyLineToAlert(trendLine, false);
						} else if (
								trendLine.getAction().equals(trendlinechart.ActionType.Action_Low) ||
										trendLine.getAction().equals(trendlinechart.ActionType.Action_More_Low)) {
							setting = trendChart.applyLineToAlert(trendLine, true);
						}
					}
					if (activity != null) {
						activity.finish();
					}

					if (findLine) {
						trendlinechart.saveLineList(savedTrendlines);
					} else {
						clearActionPlanState();
					}
				}

				// Uses the application context because the activity may already be finishing or
				// gone here.
				final SharedPreferences pref = Quadetec.appContext().getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);

				if (setting != null) {

					//Without setting condition will not save watchList AND alert setting
					if (pref.getBoolean("BtnMoreDown", true) ? setting.hasLongHigh() || setting.hasLongMoreHigh() || setting.hasLongLow() || setting.hasLongMoreLow() :
							setting.hasShortHigh() || setting.hasShortMoreHigh() || setting.hasShortLow() || setting.hasShortMoreLow()) {
						final List<trendlinechart.ChartLine> trendlines = mainChart.calculator.calculateMa(savedTrendlines);

						if (pref.getBoolean("BtnMoreDown", true)) {//default true
							setting.setLongValue(mainChart.calculator.calculateSecondary(trendlines));
							setting.setLongSecondaryValue(mainChart.calculator.calculateBollinger(trendlines));
						} else {
							setting.setShortValue(mainChart.calculator.calculateSecondary(trendlines));
							setting.setShortSecondaryValue(mainChart.calculator.calculateBollinger(trendlines));
						}
						trendlinechart.saveWatchListConditions(setting);

					}
				} else {
					if (pref.getBoolean("BtnMoreDown", true)) {//default true
						WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).clearLongAlert(-1);
					} else {
						WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).clearShortAlert(-1);
					}
				}
			}
		}.start();
	}

	/**
	 * The broker settings go into static fields, so they outlive this instance and are shared with
	 * later ones.
	 */
	public void registerListeners() {
		this.trendChart.setPage(this);
		this.dateView.setChartHost(this);
		this.chartFrame.setHost(this);
		this.valueFrame.setFragment(this);
		this.mainChart.updateFragment(this);
		this.subChart1.attach(this);
		this.subChart2.attach(this);
		this.lowerSubChart.attach(this);

		firstSubChartBrokerInfo = this.subChart1.getBrokerInfo();
		secondSubChartBrokerInfo = this.subChart2.getBrokerInfo();
		subChartLayoutC = this.lowerSubChart.getBrokerInfo();
		this.chartScroll.setHost(this);
		this.zoomView.setHost(this);
	}
    private List<List<Map<String, String>>> groupChildData;
    private View.OnClickListener buttonClickListener;

    /** The sub charts' rows share the height with the main chart; full screen leaves it to the main chart. */
    private void showSubChartRows(boolean show) {
        for (View chart : new View[] { subChart1, subChart2, lowerSubChart }) {
            ((View) chart.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Landscape sets the plan bar's levels in one row, each percentage beside its level where the row
     * holds that (a level and its percentage take about 160 dp, the four beside the buttons about
     * 820 dp); a narrower landscape and portrait put each percentage under its level, and portrait
     * the buy and sell buttons under the levels.
     */
    private void stackActionPlan(boolean stacked) {
        actionPlainLayout.setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        boolean under = stacked || getResources().getConfiguration().screenWidthDp < 840;
        for (int i = 0; i < actionPlainLlBtns.getChildCount(); i++) {
            if (actionPlainLlBtns.getChildAt(i) instanceof LinearLayout) {
                ((LinearLayout) actionPlainLlBtns.getChildAt(i)).setOrientation(under ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            this.mainChart.infMine.setVisibility(View.GONE);
        }
        updateLastVisibleIndex();
        updateChartWidths();
        // the bars move on the new screen: the lines are placed at their bars and prices again
        trendlinechart.forceRedraw = true;
        if (TaChartFragment.actionMode == trendlinechart.HighLowMode.System_Support
                && !TabFragment.chartFullScreen && trendlinechart.altDrawMode) {
            trendChart.lines.clear();
            trendChart.refresh();
        }
        // Any orientation other than landscape, including undefined, takes the else branch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape shows the chart full screen, with the action plan bar
            TabFragment.chartFullScreen = true;
            FragmentTabActivity.fragmentsEnabled = true;
            showSubChartRows(false);
            stackActionPlan(false);
            TrendLineView.drawEnabled = false;
            hideCrossInfo();
            trendChart.setmagbottom(dateView.getHeight());
            TrendLineView.defaultPeriod = 3;

            if (Quadetec.isTrendProduct() && TabFragment.blockFlagB) {
                // Heights change relative to their current value, mirrored by the += in the
                // portrait branch and in onResume. Each subtraction needs one matching addition,
                // or the bars drift by one note height per pass.
                chartLayout.getLayoutParams().height -= (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                bottomBar.getLayoutParams().height -= (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                noteHeightAdded = false;
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).bottomMargin = 0;
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).leftMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_margin_left);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                        AppResources.IdRes.scrollImage).getLayoutParams())
                        .addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams())
                        .addRule(RelativeLayout.RIGHT_OF,
                                AppResources.IdRes.dataText);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                        AppResources.IdRes.scrollImage).getLayoutParams())
                        .addRule(RelativeLayout.RIGHT_OF,
                                AppResources.IdRes.reasonTv);

            }

            if (Quadetec.isTrendProduct() && !TabFragment.blockFlagB
                    && !TabFragment.blockFlagA) {
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.watchlist_row_height);

                ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.watchlist_row_height)
                        + (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_value_height);
                portfolioIcon.setPadding(10, 10, 10, 10);

            }
            mainChart.setRescale(true);
            subChart1.setLandscape(true);
            subChart1.refresh();
            subChart1.layoutValues();
            subChart2.refresh();
            lowerSubChart.refresh();
            subChart1.setValueMarginBottom(subChart2);
            mainChart.layoutChart();
            mainChart.layoutValues();
            chartFrame.invalidate();
            refreshChart();

            if (tabFragment != null) {
                tabFragment.getView().setVisibility(View.GONE);

                // the full-screen chart leaves out the action bar too: a 320 dp high screen has no height to spare
                ((androidx.appcompat.app.AppCompatActivity) hostActivity).getSupportActionBar().hide();
            }

            // The trend product swaps the full toolbar for the compact one.
            toolbarLayout.setVisibility(View.VISIBLE);
            if (Quadetec.isTrendProduct()) {
                compactToolbar.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            }
            refreshChartButtons();
            // the compact toolbar's buttons share the landscape width
            distributeToolbarWidths();

            updateChartWidths();

            mainChart.setZoomMode(true);

            ((FragmentTabActivity) hostActivity).clearViewTags();
            toolbarLayout.setTag("toolbar");
            chartContainer.requestLayout();
            setChartMargins(true);
            if (trendChart != null) {
                trendChart.refresh(true);
            }
            if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
                subChart1.refresh();
                subChart2.refresh();
                lowerSubChart.refresh();
                mainChart.updateValueMode();
            }

            // buttonF and leftButton exclude each other outside the Q98F product. Selecting F also
            // disables mainButtonD.
            if (buttonF.isSelected() && !Quadetec.isQ98FProduct()) {
                leftButton.setEnabled(false);
                mainButtonD.setEnabled(false);
            } else {
                leftButton.setEnabled(true);
                mainButtonD.setEnabled(true);
            }

            if (leftButton.isSelected() && !Quadetec.isQ98FProduct()) {
                buttonF.setEnabled(false);
            } else {
                buttonF.setEnabled(true);
            }

            // This runs after the toolbar visibility above, so with either block flag the tab
            // fragment stays shown and both toolbars stay hidden even in landscape.
            if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
                tabFragment.applyTitleMode(newConfig.orientation);
                tabFragment.getView().setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                compactToolbar.setVisibility(View.GONE);

                backgroundViewTop.setBackgroundResource(0);
                if (!Quadetec.isTrendProduct()) {
                    backgroundViewBottom.setBackgroundResource(0);
                }

                dataText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources()
                                .getDimension(
                                        AppResources.DimenRes.q98_text_size_small));
                if (!Quadetec.isTrendProduct()) {
                    spinnerButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_text_size_small));
                }
            }

            if (TabFragment.showMark) {
                backgroundViewTop.setBackgroundResource(0);
                backgroundViewBottom.setBackgroundResource(0);
            }

            // The add icon appears only when the default item is in no portfolio and the product
            // is not the warrant one. The warrant product always gets the delete icon.
            if (!PortfolioManager.containsItemAnywhere(PortfolioManager
                    .getDefaultItem()) && !Quadetec.isWarrantProduct()) {

                if (portfolioIcon != null) {
                    if (!Quadetec.isTrendProduct()) {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.add_portfolio);
                    } else {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
                        portfolioIcon.setPadding(10, 10, 10, 10);
                    }
                }

            } else {

                if (portfolioIcon != null) {
                    if (!Quadetec.isTrendProduct()) {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete);
                    } else {
                        portfolioIcon
                                .setImageResource(AppResources.DrawableRes.earlylearner_trashcan_unpress);
                    }
                }
            }
        } else {

            TabFragment.chartFullScreen = false;
            FragmentTabActivity.fragmentsEnabled = false;
            showSubChartRows(true);
            stackActionPlan(true);

            // This reverses the landscape adjustment: heights grow by one note height and the
            // spinner goes back under dataText.
            if (Quadetec.isTrendProduct() && TabFragment.blockFlagB) {
                chartLayout.getLayoutParams().height += (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                bottomBar.getLayoutParams().height += (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                noteHeightAdded = true;
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).bottomMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_note_linear_height);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).addRule(RelativeLayout.BELOW, AppResources.IdRes.dataText);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(AppResources.IdRes.scrollImage).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, AppResources.IdRes.reasonTv);
                ((RelativeLayout.LayoutParams) hostActivity.findViewById(AppResources.IdRes.scrollImage).getLayoutParams()).addRule(RelativeLayout.BELOW, AppResources.IdRes.dataText);
            }
            if (Quadetec.isTrendProduct() && !TabFragment.blockFlagB
                    && !TabFragment.blockFlagA) {
                ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = 0;
                ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.tachart_value_height);
                portfolioIcon.setPadding(0, 0, 0, 0);
            }
            hideCrossInfo();
            refreshChart();
            if (tabFragment != null) {
                tabFragment.getView().setVisibility(View.VISIBLE);
                ((androidx.appcompat.app.AppCompatActivity) hostActivity).getSupportActionBar().show();
            }
            toolbarLayout.setVisibility(View.GONE);
            compactToolbar.setVisibility(View.GONE);

            if (trendChart != null) {
                trendChart.refresh(false);
            }
            // the plan bar's channel setting took the drawn lines off the landscape chart: they come back here
            if (trendlinechart.altDrawMode && tabFragment.hasSavedTrendline(PortfolioManager.getDefaultItem())) {
                trendChart.loadLines();
            }

            if (tabFragment != null) {
                tabFragment.refreshToolbar();
            }
            toolbarLayout.setTag("");
            chartContainer.requestLayout();
            setChartMargins(false);
            ((FragmentTabActivity) hostActivity).clearViewTags();

            // Leaving landscape always turns autoScale off.
            autoScale = false;

            if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
                tabFragment.applyTitleMode(newConfig.orientation);
                dataText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.tachart_note_text_size));
                spinnerButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.tachart_note_text_size));
            }

        }

        if (forecastInfoView != null) {
            forecastInfoView.updateLayout();
        }
        // The Handler binds to the calling thread's looper, so delayedTask runs on that thread
        // after 900 ms, once layout has settled.
        new Handler().postDelayed(delayedTask, 900);

    }

    private void applyZoomLevel(boolean isRestore) {

        // Returns early and changes nothing while buttons are highlighted.
        if (TabFragment.buttonsHighlighted) {
            return;
        }

        if (!isRestore) {
            // 100 bars when the refresh interval exceeds 60 and portfolio selection is locked,
            // otherwise 60. A 600 px scroll with 60 bars gives 10 and 8.
            if (TabFragment.refreshSeconds > 60
                    && TabFragment.portfolioSelectionLocked) {
                tabFragment.barCount = 100;
                applyTextSize(
                        TextSize.Size1,
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount),
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount) - 2f);
            } else {
                tabFragment.barCount = 60;
                applyTextSize(
                        TextSize.Size1,
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount),
                        ((float) chartScroll.getWidth() / (float) tabFragment.barCount) - 2f);
            }
            setDateScale(TextSize.Size1, true);
        }
        // Trend-line mode for the sub charts applies only with two charts, fragments disabled and
        // neither block flag set.
        if (getChartCount() == 2 && !FragmentTabActivity.fragmentsEnabled
                && !TabFragment.blockFlagB && !TabFragment.blockFlagA) {
            subChart1.setTrendLineMode(chartFrame);
            subChart2.setTrendLineMode(chartFrame);
            subChart1.refreshTrendLine();
            subChart1.layoutTrendLine();
            subChart2.refreshTrendLine();
            lowerSubChart.refresh();

        }
        // Only when the view is pinned to the newest bar does it jump to the end and rescale.
        if (atEnd) {
            mainChart.moveToEnd();
            mainChart.setRescale(true);
            trendlinechart.editing2 = true;

            TrendLineView.autoScale = true;
            mainChart.invalidate();
        }
    }

    public void applyBarCount(int barCount) {
        // Does nothing unless the count is positive, a stock is loaded, a redraw was requested and
        // the main chart has a start X above zero.
        if (barCount > 0 && currentStock != null && needsRedraw && mainChart.getStartX() > 0) {
            // Counts of 44 or less are raised to 44, so 44 is the smallest bar count this method
            // applies; 30 becomes 44.
            if (barCount <= 44) {
                barCount = 44;
            }
            if (barCount < 15) {
                return;
            }
            Log.e("tester4", "count" + barCount);
            int currentCount = TabFragment.barCount;
            int rescaleFlag = 1;
            // Only a changed count rewrites the shared TabFragment.barCount. The two values are
            // the scroll width divided by the count and that width less 2; an 880 px scroll with
            // 44 bars gives 20 and 18.
            if (currentCount != barCount) {
                TabFragment.barCount = barCount;
                barCountChanged = true;
                TextSize size = TextSize.Size1;
                float width = chartScroll.getWidth();
                float count = barCount;
                applyTextSize(size, width / count, chartScroll.getWidth() / count - 2f);
                setDateScale(TextSize.Size1, true);
                // Clearing needsRedraw makes later calls return at the guard above until the flag
                // is set again.
                needsRedraw = false;
            }
            trendlinechart.ChartLine highLine = null;
            trendlinechart.ChartLine lowLine = null;
            // If several lines share a style, the last one of each style wins; continue keeps a
            // high line from also being checked as a low line.
            for (trendlinechart.ChartLine line : this.trendChart.lines) {
                if (line.getAction().equals(trendlinechart.ActionType.Action_More_High)) {
                    Log.e("tester4", "Action_More_High");
                    highLine = line;
                    continue;
                }
                if (line.getAction().equals(trendlinechart.ActionType.Action_More_Low)) {
                    Log.e("tester4", "Action_More_Low");
                    lowLine = line;
                }
            }
            // These values are only used when both lines exist.
            float high = this.trendChart.getLineValue(highLine);
            float highAtCount = this.trendChart.getLineValueAt(highLine, barCount);
            float low = this.trendChart.getLineValue(lowLine);
            float lowAtCount = this.trendChart.getLineValueAt(lowLine, barCount);
            // Widen the main chart's value range so both action lines stay visible
            if (highLine != null && lowLine != null) {
                // high becomes the larger of the current value and the value at barCount.
                if (high < highAtCount) {
                    high = highAtCount;
                }
                // lowAtCount becomes the smaller of the two: low 52 and 50 keeps 50, while low 48
                // replaces it. If either value is NaN the comparison is false and low is taken.
                if (!(low > lowAtCount)) {
                    lowAtCount = low;
                }
                // Rescale only when the new range reaches past the chart's current max or min;
                // rescaleFlag is always 1 here.
                int rescale = !(mainChart.maxValue < high) && !(mainChart.minValue > lowAtCount) ? 0 : rescaleFlag;
                // The range is applied even when no rescale follows, and autoFit is turned off
                // after this explicit range.
                mainChart.setValueRange(high, lowAtCount);
                trendlinechart.autoFit = false;
                if (rescale != 0) {
                    mainChart.rescale();
                    mainChart.invalidate();
                }
                return;
            }
            return;
        }
    }

    /**
     * Same width and width less 2 pairing as applyZoomLevel, but taken from getSizeWidth instead
     * of a bar count.
     */
    private void resetChartSize() {
        applyTextSize(TextSize.Size1, getSizeWidth(),
                getSizeWidth() - 2f);
        setDateScale(TextSize.Size1, true);
        chartFrame.invalidate();
    }

    /**
     * Both branches set the right margin to tachart_relative_height and the bottom margin to 0.
     */
    public void setChartMargins(boolean hasToolbar) {
        if (hasToolbar) {
            float bottom = getResources().getDimension(
                    AppResources.DimenRes.tachart_toolbar_width);
            float right = getResources().getDimension(
                    AppResources.DimenRes.tachart_relative_height);
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).rightMargin = (int) right;
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).bottomMargin = 0;

        } else {

            float right = getResources().getDimension(
                    AppResources.DimenRes.tachart_relative_height);
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).rightMargin = (int) right;
            ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).bottomMargin = 0;
        }
    }

    public View findViewInChart(int id) {
        return getView().findViewById(id);
    }

    public SharedPreferences getPrefs() {
        return hostActivity.getSharedPreferences("tachart", Context.MODE_PRIVATE);
    }

    public void runOnUi(Runnable task) {
        // A null task or a missing activity drops the call silently.
        if (task == null || hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(task);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume work is scheduled only when the chart is pinned to the end.
        if (atEnd) {
            // A set isVisible flag is consumed here and gives a longer delay once.
            if (isVisible) {
                isVisible = false;
                new Handler().postDelayed(resumeTask, 700);

            } else if (chartScroll.getWidth() == 0) {
                new Handler().postDelayed(resumeTask, 200);
            } else {
                // Still posted, not run inline, so it runs after the current resume pass.
                new Handler().postDelayed(resumeTask, 0);
            }
            // In full screen, while a parallel or two-point line is being drawn without the
            // crosshair, the prompt is shown, chartLayout2 is hidden and the action buttons are
            // disabled.
            if (TabFragment.chartFullScreen) {
                if (TaChartFragment.lineType == trendlinechart.LineType.Parallel_Line
                        && trendlinechart.altDrawMode
                        && !TrendLineView.showCrosshair
                        && !trendlinechart.completed) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_us_small));
                    titleText
                            .setText(getString(AppResources.StringRes.Q98_action_parellel_line_message));
                    chartLayout2.setVisibility(View.INVISIBLE);
                    setActionButtonsEnabled(false);
                } else if (TaChartFragment.lineType == trendlinechart.LineType.Trend_Line
                        && trendlinechart.altDrawMode
                        && !TrendLineView.showCrosshair
                        && !trendlinechart.completed) {
                    titleText.setText(getString(AppResources.StringRes.Q98_action_two_line_message));
                    chartLayout2.setVisibility(View.INVISIBLE);
                    setActionButtonsEnabled(false);
                }
            }
            if (Quadetec.isTrendProduct() && TabFragment.blockFlagB) {
                ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).width = (int) getResources()
                        .getDimension(
                                AppResources.DimenRes.reasonTv_button_width);

                // Same relative height increase as the portrait branch of onConfigurationChanged.
                // It must balance against the landscape subtraction there.
                if (!FragmentTabActivity.fragmentsEnabled) {
                    if (!noteHeightAdded) {
                        chartLayout.getLayoutParams().height += (int) getResources()
                                .getDimension(
                                        AppResources.DimenRes.tachart_note_linear_height);
                        bottomBar.getLayoutParams().height += (int) getResources()
                                .getDimension(
                                        AppResources.DimenRes.tachart_note_linear_height);
                        noteHeightAdded = true;
                    }
                    ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).bottomMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.tachart_note_linear_height);
                    ((RelativeLayout.LayoutParams) spinnerButton.getLayoutParams()).leftMargin = 0;
                    ((RelativeLayout.LayoutParams) spinnerButton
                            .getLayoutParams()).addRule(
                            RelativeLayout.RIGHT_OF, 0);
                    ((RelativeLayout.LayoutParams) spinnerButton
                            .getLayoutParams()).addRule(RelativeLayout.BELOW,
                            AppResources.IdRes.dataText);
                    ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                            AppResources.IdRes.scrollImage).getLayoutParams())
                            .addRule(RelativeLayout.RIGHT_OF,
                                    AppResources.IdRes.reasonTv);
                    ((RelativeLayout.LayoutParams) hostActivity.findViewById(
                            AppResources.IdRes.scrollImage).getLayoutParams())
                            .addRule(RelativeLayout.BELOW,
                                    AppResources.IdRes.dataText);
                }

            }

            if (Quadetec.isTrendProduct() && !TabFragment.blockFlagB
                    && !TabFragment.blockFlagA) {
                // Landscape adds the watchlist row height to both top margins; portrait keeps only
                // the value height on trendChart.
                if (FragmentTabActivity.fragmentsEnabled) {
                    ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.watchlist_row_height);
                    ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.watchlist_row_height)
                            + (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.tachart_value_height);
                    portfolioIcon.setPadding(10, 10, 10, 10);
                    refreshChart();
                } else {
                    ((FrameLayout.LayoutParams) zoomView.getLayoutParams()).topMargin = 0;
                    ((FrameLayout.LayoutParams) trendChart.getLayoutParams()).topMargin = (int) getResources()
                            .getDimension(
                                    AppResources.DimenRes.tachart_value_height);
                    portfolioIcon.setPadding(0, 0, 0, 0);
                    refreshChart();
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 206 closes the main value list. Request 207 closes the lists and dialogs of all
        // three sub value views. Both refresh content, and other codes reach only super.
        if (requestCode == 206) {
            if (mainValueView != null && mainValueView.expandableList != null) {
                mainValueView.expandableList.hide();
            }
            refreshContent();
        } else if (requestCode == 207) {
            if (subValueView2 != null) {
                if (subValueView2.expandableList != null) {
                    subValueView2.expandableList.hide();
                }
                if (subValueView2.indicatorDialog != null) {
                    subValueView2.indicatorDialog.dismiss();
                }
            }
            if (subValueView0 != null) {
                if (subValueView0.expandableList != null) {
                    subValueView0.expandableList.hide();
                }
                if (subValueView0.indicatorDialog != null) {
                    subValueView0.indicatorDialog.dismiss();
                }
            }
            if (subValueView1 != null) {
                if (subValueView1.expandableList != null) {
                    subValueView1.expandableList.hide();
                }
                if (subValueView1.indicatorDialog != null) {
                    subValueView1.indicatorDialog.dismiss();
                }
            }
            refreshContent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static sub-chart state outlives the fragment, so it is reset here.
        TaChartFragment.setSingleSubChart(false);
        // so is landscape's full screen: the next quote screen starts as its orientation sets it
        TabFragment.chartFullScreen = false;
        FragmentTabActivity.fragmentsEnabled = false;
    } //當前時間單位K線圖單位
    private static List<QuoteCache.PriceBar> list = new ArrayList<>(); //抑制重畫狀態
    public static boolean branchUpdated = true;
    public static boolean restoreBarCount = true;
    ImageButton imageButton;
    ImageButton auxImageButton;
    MainButton functionButton;
    private MainButton moreButton;
    private TimerTask task;  //定时器任务
    String[] menuItems; //主要K線圖
    public SubChart firstSubChart; //指標副圖1
    public SubChart secondSubChart; //指標副圖2
    public SubChart thirdSubChart;
    public CrossInfoView crossInfoView; //十字線資訊
    public LinearLayout actionPlanLayout;
    String tag; //期貨?
    CommodityRepository item;
    Runnable postLayoutRunnable;

    private class ClearTask extends TimerTask {

        @Override
        public void run() {
            // Only the task currently held in task may clear. A ClearTask that was replaced before
            // it fired does nothing. It runs on the timer thread, so the clear is posted to the UI
            // thread.
            if (TaChartFragment.this.task == this) {
                TaChartFragment.this.runOnUi(TaChartFragment.this.clearRunnable);
            }
        }

    }

    /**
     * 设置畫面横放时的内容
     */
    public void refreshLayoutForOrientation() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenSizeW = displayMetrics.widthPixels;
        int screenSizeH = displayMetrics.heightPixels;

        //判断时段
        QuoteCache.Period currentPeriod;
        if (!TabFragment.chartFullScreen) {
            if (TabFragment.loadMode) {
                currentPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
            } else {
                currentPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getDefaultPeriod());
            }
        } else {
            currentPeriod = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity)
                    .getPeriodForItem(PortfolioManager.getDefaultItem()));
        }

        //判断屏幕是否处于横放状态
        if (screenSizeW > screenSizeH) {
            FragmentTabActivity.fragmentsEnabled = true;
            hideCrossInfo();
            trendChart.setmagbottom(dateView.getHeight());
            TrendLineView.displayMode = 3;
            mainChart.setFitMode(true);
            firstSubChart.updateValueVisibility(true);
            firstSubChart.show();
            firstSubChart.relayoutBottom();
            secondSubChart.hide();
            thirdSubChart.hide();
            firstSubChart.setValueMarginBottom(secondSubChart);
            mainChart.updatePriceRange();
            mainChart.update();
            chartFrame.invalidate();

            if (tabFragment != null) {
                tabFragment.getView().setVisibility(View.GONE);
            }
            toolbarLayout.setVisibility(View.VISIBLE);
            if (Quadetec.isTrendProduct()) {
                compactToolbar.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            }
            refreshChartButtons();
            if (hostActivity instanceof FragmentTabActivity) {
                ((FragmentTabActivity) hostActivity).clearViewTags();
            }
            toolbarLayout.setTag("toolbar");
            chartFrameHolder.requestLayout();
            setChartMargins(true);
            if (trendChart != null) {
                trendChart.refresh(true);
            }
            // Periods that need a login disable this button, except in the Q98F product.
            if (currentPeriod.isIntraday() && !Quadetec.isQ98FProduct()) {
                buttonF.setEnabled(false);
            } else {
                buttonF.setEnabled(true);
            }
            // This runs after the toolbar choice above so these flags win: the tab view comes back
            // and both toolbars are hidden.
            if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
                tabFragment.applyTitleMode(2);
                tabFragment.getView().setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                compactToolbar.setVisibility(View.GONE);
                backgroundViewTop.setBackgroundResource(0);
                if (!Quadetec.isTrendProduct()) {
                    backgroundViewBottom.setBackgroundResource(0);
                }
            }
            if (TabFragment.showMark) {
                backgroundViewTop.setBackgroundResource(0);
                backgroundViewBottom.setBackgroundResource(0);
            }
            if (TabFragment.chartFullScreen) {
                distributeToolbarWidths();
            }
        }
        if (!TabFragment.chartFullScreen) {
            if (Quadetec.isTrendProduct() && !TabFragment.buttonsHighlighted) {
                Log.e("sam", "steTrendLineMode");
                if (TabFragment.portfolioSelectionLocked) {
                    if (TabFragment.dataCount > 60 && TabFragment.portfolioSelectionLocked) {
                        TabFragment.barCount = 100;
                        // More than 60 bars of data shows 100 bars, otherwise 60. At 600 px that
                        // is 6/4 or 10/8 per bar.
                        applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100.0F, chartScroll.getWidth() / 100.0F - 2.0F);
                    } else {
                        TabFragment.barCount = 60;
                        applyTextSize(TextSize.Size1, (float) chartScroll.getWidth() / TabFragment.barCount,
                                (float) chartScroll.getWidth() / TabFragment.barCount - 2.0F);
                    }
                    setDateScale(TextSize.Size1, true);
                } else {
                    TabFragment.barCount = 60;
                    applyTextSize(TextSize.Size1, (float) chartScroll.getWidth() / TabFragment.barCount,
                            (float) chartScroll.getWidth() / TabFragment.barCount - 2.0F);
                    setDateScale(TextSize.Size1, true);
                }
            } else {
                setDateScale(tabFragment.fitBarCount(true, MainContentChart.getScrollViewWidth()), true);
            }
        } else {
            TabFragment.barCount = 100;
            // Each bar gets a hundredth of the scroll width, less 2 pixels. A 600 px wide scroll
            // gives 6 and 4. Before the scroll view is laid out its width is 0, which gives 0 and
            // -2.
            applyTextSize(TextSize.Size1, (float) chartScroll.getWidth() / TabFragment.barCount,
                    (float) chartScroll.getWidth() / TabFragment.barCount - 2.0F);
            setDateScale(TextSize.Size1, true);
            // This is posted to the current thread's looper, so it runs only after this method has
            // returned.
            new Handler().post(postLayoutRunnable);
            updateLastVisibleIndex();
        }
        // Highlighted mode with valueMode 1 shows the main chart alone.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            mainChart.setFitMode(true);
            firstSubChart.hide();
            secondSubChart.hide();
            thirdSubChart.hide();
            mainChart.resetRange();
            if (buttonF.isSelected() && !Quadetec.isQ98FProduct()) {
                leftButton.setEnabled(false);
                mainButtonD.setEnabled(false);
            } else {
                leftButton.setEnabled(true);
                mainButtonD.setEnabled(true);
            }
            if (currentPeriod.isIntraday() && !Quadetec.isQ98FProduct()) {
                buttonF.setEnabled(false);
            } else {
                buttonF.setEnabled(true);
            }
        }
        // The icon offers adding when the default item is in no portfolio. The warrant product
        // always gets the delete icon.
        if (!PortfolioManager.containsItemAnywhere(PortfolioManager.getDefaultItem()) && !Quadetec.isWarrantProduct()) {
            if (portfolioIcon != null) {
                if (!Quadetec.isTrendProduct()) {
                    portfolioIcon.setImageResource(R.drawable.add_portfolio);
                } else {
                    portfolioIcon.setImageResource(R.drawable.earlylearner_plus_gray);
                }
            }
        } else if (portfolioIcon != null) {
            if (!Quadetec.isTrendProduct()) {
                portfolioIcon.setImageResource(R.drawable.q98_portfolioitem_delete);
            } else {
                portfolioIcon.setImageResource(R.drawable.earlylearner_trashcan_unpress);
            }
        }
        // Saved lines are loaded only outside full screen and highlighted modes.
        if (tabFragment.hasSavedTrendline(PortfolioManager.getDefaultItem())) {
            if (!TabFragment.chartFullScreen && !TabFragment.buttonsHighlighted) {
                trendChart.loadLines();
            }
        }

        showSelectionSummary();
        refreshChart();
    }

    private void loadCurrentStock() {

        PortfolioManager.releaseDefaultItem();

        String defaultItem = PortfolioManager.getDefaultItem();
        // An item not yet cached is registered as the main index before it is looked up.
        if (!PortfolioManager.cacheBySymbol.containsKey(defaultItem)) {
            PortfolioManager.setMainIndex(defaultItem);
        }
        // The previous stock is kept before currentStock is replaced.
        lastStock = currentStock;//上筆
        currentStock = PortfolioManager.cacheBySymbol.get(defaultItem);//取當下
        // fall back to the first cached item when the default one is missing
        if (currentStock == null && PortfolioManager.cacheBySymbol.size() > 0) {
            String symbol = PortfolioManager.cacheBySymbol.keySet().iterator().next();
            PortfolioManager.setDefaultItem(symbol);
            currentStock = PortfolioManager.cacheBySymbol.get(symbol);
            refreshTabData();
        }
        // With an empty cache there is nothing to show, and fields from the last load stay as they
        // were.
        if (currentStock == null) {
            return;
        }
        // Full screen needs the notify settings for this key, so the cache is rebuilt when the
        // entry is missing.
        if (TabFragment.chartFullScreen && WiselyNotifySetting.itemsByCode.get(currentStock.getKey()) == null) {
            WiselyNotifySetting.reloadAll();
        }
        currentCode = currentStock.getSymbol();
        item = CommodityRepository.cache.getCommodity(currentStock.getKey());
        // Indexes and futures skip the commodity lookup.
        if (item != null && item.getMarket() != SystemUtils.SecurityType.Index && item.getMarket() != SystemUtils.SecurityType.Future) {
            CommodityRepository.requestLookup(item.getCode(), item.getExchange());
        }
        if (item != null && (item.getMarket() == SystemUtils.SecurityType.Index
                || item.getMarket() == SystemUtils.SecurityType.MarketIndex)) {
            // This method only ever sets the flag to true. Loading a non-index item afterwards
            // does not clear it.
            divergenceFlag = true;
        }
        // Unlike divergenceFlag, this is recomputed on every load.
        futureMode = item != null && item.getMarket() == SystemUtils.SecurityType.Future;
        // the compared symbol (the region's index at first) is looked up for the compare rows' names
        String compared = PortfolioManager.getCurrentItem();
        if (compared.indexOf(':') > 0 && !CommodityRepository.cache.hasCommodity(compared)) {
            com.quadetec.android.quadetec.data.client.PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(),
                    new Object[] { compared.substring(0, compared.indexOf(':')), 1 });
        }
        if (TabFragment.buttonsHighlighted) {
            String symbol = PortfolioManager.getCurrentItem();
            if (symbol.length() == 0) {
                symbol = PortfolioManager.getDefaultSymbol();
                PortfolioManager.setCurrentItem(symbol, false);
                symbol = PortfolioManager.getCurrentItem();
            }
            // In highlighted mode, condition slot 0 follows the current item.
            Chart.conditions[0].name = symbol;
            Chart.conditions[0].checked = true;
            if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
                PortfolioManager.setMainIndex(symbol);
            }
        }
    }

    private void restoreSubChartTypes() {

        SharedPreferences settings = getPrefs();
        // The branch order decides the sub-chart set: futures first, then blockFlagA, non-Taiwan
        // markets, decision, extreme and today-index modes, then the plain keys. The three slots
        // read keys Sub1, Sub2 and Sub0, defaulting to VOL, RSI and RSI.
        if (futureMode) {
            if (period == QuoteCache.Period.DAILY) {
                String firstName = settings.getString(periodKey("Sub1", "Future"), SubChart.IndicatorType.VOL.name());
                String secondName = settings.getString(periodKey("Sub2", "Future"), SubChart.IndicatorType.RSI.name());
                String thirdName = settings.getString(periodKey("Sub0", "Future"), SubChart.IndicatorType.RSI.name());
                // Future_Price_Diff needs an index symbol. Without one, the first slot falls back
                // to AMOUNT_SHARE_SUM and the others to Future_THREE_AMOUNT_SHARE_SUM. valueOf
                // throws IllegalArgumentException for any stored name that is not a current
                // constant.
                if ((SubChart.IndicatorType.valueOf(firstName).name()).equals(SubChart.IndicatorType.Future_Price_Diff.name()) && SystemUtils.getIndexSymbol().equals("")) {
                    firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.AMOUNT_SHARE_SUM.name()));
                } else if (TabFragment.blockFlagA) {
                    firstSubChart.setBranch2(SubChart.IndicatorType.GAIN);
                } else {
                    firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(firstName));
                }
                if ((SubChart.IndicatorType.valueOf(secondName).name()).equals(SubChart.IndicatorType.Future_Price_Diff.name()) && SystemUtils.getIndexSymbol().equals("")) {
                    secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Future_THREE_AMOUNT_SHARE_SUM.name()));
                } else {
                    secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(secondName));
                }
                if ((SubChart.IndicatorType.valueOf(thirdName).name()).equals(SubChart.IndicatorType.Future_Price_Diff.name()) && SystemUtils.getIndexSymbol().equals("")) {
                    thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Future_THREE_AMOUNT_SHARE_SUM.name()));
                } else {
                    thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(thirdName));
                }
            } else if (TabFragment.todayIndexMode) {
                firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_TODAYINDEX.name()));
                secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
                thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            } else {
                firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub1", "Future"), SubChart.IndicatorType.VOL.name())));
                secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "Future"), SubChart.IndicatorType.RSI.name())));
                thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "Future"), SubChart.IndicatorType.RSI.name())));
            }
        } else if (TabFragment.blockFlagA) {
            firstSubChart.setBranch2(SubChart.IndicatorType.GAIN);
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (!isTaiwanMarket()) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub1", "CHUSHK"), SubChart.IndicatorType.VOL.name())));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (TabFragment.decisionMode) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_DECISION.name()));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_TRACE.name()));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (TabFragment.extremeMode) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_EXTREME.name()));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else if (TabFragment.todayIndexMode) {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(SubChart.IndicatorType.Consultancy_TODAYINDEX.name()));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", "CHUSHK"), SubChart.IndicatorType.RSI.name())));
        } else {
            firstSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub1", ""), SubChart.IndicatorType.VOL.name())));
            secondSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub2", ""), SubChart.IndicatorType.RSI.name())));
            thirdSubChart.setBranch2(SubChart.IndicatorType.valueOf(settings.getString(periodKey("Sub0", ""), SubChart.IndicatorType.RSI.name())));
        }
        //單一副圖組合
        if (isSingleSubChart()) {
            firstSubChart.setBranch2(getSubChartConfig());
        }
        if (isSubChartOnly()) {
            firstSubChart.setBranch2(SubChart.IndicatorType.Branch1);

            List<BrokerBranchCache.BranchEntry> singleBroker = new ArrayList<>();
            // This builds a one-element broker list for the branch of
            // FundamentalBroker.currentDate.
            singleBroker.add(BrokerBranchCache.getBranch(FundamentalBroker.currentDate));
            firstSubChart.setMultiBrokerBranchId(singleBroker);
            firstSubChart.setBrokerId(BrokerBranchCache.getBranch(FundamentalBroker.currentDate).getRank());
            firstSubChart.setBranchReset(true);
            branchUpdated = true;
        }
        // Value views are refreshed once, after all three types are final.
        firstSubChart.refreshValueView();
        secondSubChart.refreshValueView();
        thirdSubChart.refreshValueView();
    }

    /**
     * Restore the active toggle selections from the last session.
     */
    public void restoreChartSettings() {

        SharedPreferences settings = getPrefs();

        // period must be set before restoreSubChartTypes, which reads it for the daily futures
        // case.
        if (TabFragment.chartFullScreen) {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity)
                    .getPeriodForItem(PortfolioManager.getDefaultItem()));
        } else if (TabFragment.loadMode) {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
        } else {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getDefaultPeriod());
        }

        // An unknown stored name makes valueOf throw.
        dateScale = TextSize.valueOf(settings.getString("DateScale", TextSize.MEDIUM.name()));

        // When restoreBarCount is false, the bar count already in TabFragment is kept.
        if (restoreBarCount) {
            TabFragment.barCount = settings.getInt("barCount", 60);
        }

        // A width of 0 means the scroll view has not been measured yet, so the saved scale is
        // replaced by MEDIUM.
        if (chartScroll.getMeasuredWidth() == 0) {
            dateScale = TextSize.MEDIUM;
        }
        applyDateScale();

        restoreSubChartTypes();

        if (hostActivity instanceof FragmentTabActivity) {
            // Only FragmentTabActivity hosts restore the compare position. Other hosts always
            // start at 0.
            MainValueView.valueMode = settings.getInt("trade_compare_position", 0);
        } else {
            MainValueView.valueMode = 0;
        }

        if (period == QuoteCache.Period.DAILY) {
            // Daily charts are candlesticks when forced or in full screen. Only the plain daily
            // view restores the saved style.
            if (!forceCandlestick) {//預設K棒
                if (!TabFragment.chartFullScreen) {
                    mainChart.setChartStyle(TrendLineView.ChartStyle.valueOf(settings.getString(periodKey("ChartType", ""), TrendLineView.ChartStyle.CANDLESTICK.name())));
                } else {
                    mainChart.setChartStyle(TrendLineView.ChartStyle.CANDLESTICK);
                }
            } else {
                mainChart.setChartStyle(TrendLineView.ChartStyle.CANDLESTICK);
            }
        } else {
            mainChart.setChartStyle(TrendLineView.ChartStyle.valueOf(settings.getString(periodKey("ChartType", ""), TrendLineView.ChartStyle.CANDLESTICK.name())));
        }

        if (TabFragment.todayIndexMode) {
            mainChart.setIndicator(TrendLineView.IndicatorType.TODAY_INDEX);
        } else {
            if (TabFragment.chartFullScreen) {
                mainChart.setIndicatorAction(TrendLineView.IndicatorType.valueOf(settings.getString("MainChartIndicator_action", TrendLineView.IndicatorType.DEFAULT.name())));
            } else {
                if (TabFragment.loadMode) {
                    mainChart.setIndicatorActionLoad(TrendLineView.IndicatorType.valueOf(settings.getString(periodKey("MainChartIndicator_action_Load", ""), TrendLineView.IndicatorType.DEFAULT.name())));
                } else {
                    mainChart.setIndicator(TrendLineView.IndicatorType.valueOf(settings.getString(periodKey("MainChartIndicator", ""), TrendLineView.IndicatorType.MOVING_AVERAGE.name())));
                }
            }
        }

        barSpacing = settings.getInt(periodKey("rownum", ""), 2);

        // This is skipped once fragmentsEnabled is set. refreshLayoutForOrientation sets it in
        // landscape and calls refreshChart at its end.
        if (!FragmentTabActivity.fragmentsEnabled) {
            refreshChart();
        }
    }

    /**
     * @return the crosshair's bar index, else the last bar's index
     */
    public int getCurrentIndex() {
        if (isCrossInfoShown()) {
            return crossInfo.getIndex();
        }
        // An empty list also returns 0, the same as a one-bar list, so callers cannot tell the two
        // apart by the index.
        return allItems.isEmpty() ? 0 : allItems.size() - 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners in slot 2 are cleared so updates stop reaching a paused fragment.
        QuoteCache.setTickListenerAt(null, 2);
        RealtimeQuoteCache.setUpdateListenerAt((RealtimeQuoteCache.ItemUpdateListener) null, 2);
        QuoteCache.resetRealtime();
        RealtimeQuoteCache.clearAllSubscriptions();
        FinancialStatements.setBrokerListener((FinancialStatements.BrokerListener) null);
        FinancialStatements.setBrokerListener(null);
        BrokerData.setListener(null);
        if (task != null) {
            task.cancel();
        }
        RealtimeQuoteCache.clearSelectedSubscription();
        NewsManager.setListener(null);
        if (newsManager != null) {
            newsManager.clearListener();
        }
        // State is saved while forceCandlestick is still set. Clearing it afterwards limits the
        // forced style to this one visit.
        saveChartSettings();
        if (forceCandlestick) {
            forceCandlestick = false;
        }
        if (TradeMarks.isEnabled() && !TabFragment.blockFlagA && !TabFragment.blockFlagB) {
            TradeMarks.reset();
        }
        if (!TabFragment.chartFullScreen) {
            // Trend lines are saved only outside full screen and while portfolio selection is
            // unlocked.
            if (!TabFragment.portfolioSelectionLocked) {
                trendChart.saveLines();
            }
        }
    }
	public static int extraBars = 0;
	public static boolean saveEnabled = true;
	static boolean scrollPending = false;
	public static boolean saveSuspended = false;
	public static int lastVisibleIndex = 0;
	// set while the view is scrolled from code rather than by the user
	public static boolean scrollingProgrammatically = false;
	static long lastScaleTime = 0;
	public LinearLayout topLayout;;

	private class DelayedRunTask extends TimerTask {
		@Override
		public void run() {
			// only the most recently scheduled task may run
			if (TaChartFragment.this.pendingTask == this) {
				TaChartFragment.this.runOnUi(TaChartFragment.this.delayedRunnable);
			}
		}
	}

	private class PendingRunTask extends TimerTask {
		@Override
		public void run() {
			// Ticks are dropped, not deferred, while updates are disabled.
			if (TaChartFragment.this.updatesEnabled) {
				TaChartFragment.this.runOnUi(TaChartFragment.this.pendingRunnable);
			}
		}
	}

	public class TrendLineTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// With a system support line selected in draw and select mode, the first touch leaves
			// both modes and passes the event on.
			if (TabFragment.trendToolMode && trendlinechart.drawMode && trendlinechart.selectMode
					&& TaChartFragment.selectedLineGroup == trendlinechart.LineGroup.System_Support) {
				trendlinechart.drawMode = false;
				trendlinechart.selectMode = false;
				return false;
			}
			// Touches are consumed only in draw or edit mode, and other touches reach the view
			// underneath.
			if (!trendlinechart.drawMode && !trendlinechart.editMode) {
				return false;
			}
			TaChartFragment.this.trendChart.handleTouch(event);
			return true;
		}
	}

	public class ApplyAndCloseListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// In overlay mode every overlay is re-applied. Otherwise trend power lines are
			// toggled. The host activity closes in both cases.
			if (TrendLineView.showCrosshair) {
				for (TrendLineView.TrendLine overlay : TaChartFragment.this.mainChart.trendLines) {
					TaChartFragment.this.mainChart.updateTrendLine(overlay, true, 0.0, 1);
				}
			} else {
				// toggle the visibility of the trend power lines
				for (trendlinechart.ChartLine line : TaChartFragment.this.trendChart.lines) {
					if (line.getLineType().equals(trendlinechart.LineType.TrendPower_Line)) {
						TaChartFragment.this.trendChart.setLineVisible(line, !line.isVisible());
					}
				}
			}
			TaChartFragment.this.hostActivity.finish();
		}
	}

	/**
	 * Nothing is saved for a single sub-chart, while suspended, or in preview or read-only mode.
	 * The period goes through PreferenceStore, keyed per portfolio entry in action mode;
	 * everything else is written with one editor commit.
	 */
	private void saveChartSettings() {
		if (!isSingleSubChart() && !saveSuspended && !TabFragment.previewMode
				&& !TabFragment.readOnlyMode) {
			SharedPreferences.Editor editor = getPrefs().edit();
			if (!TabFragment.actionMode) {
				PreferenceStore.getInstance(hostActivity).setPeriod(period.name());
			} else {
				PreferenceStore.getInstance(hostActivity).setPeriodFor(
						PortfolioManager.getCurrentItem(), period.name());
			}
			saveBarCount(editor);
			saveDateScale(editor);
			saveEnabled = true;
			saveRowCount(editor);
			saveSubChart(editor, 0);
			saveSubChart(editor, 1);
			saveSubChart(editor, 2);
			saveChartType(editor);
			if (TabFragment.actionMode) {
				saveActionIndicator(editor);
			} else if (TabFragment.actionLoadMode) {
				saveActionLoadIndicator(editor);
			} else {
				saveMainIndicator(editor);
			}
			editor.commit();
		}
	}

	// Builds a preference key that depends on the current period.
	public String periodKey(String prefix, String suffix) {
		// With no period the DAILY key is used, and all minute periods share one "MINUTE" key.
		// Prefix and suffix are joined with no separator, e.g. ("Sub1", "Future") with WEEKLY
		// gives "Sub1Future" + WEEKLY.
		if (period == null) {
			return prefix + suffix + QuoteCache.Period.DAILY.name();
		}
		if (!period.isIntraday()) {
			return prefix + suffix + period.toString();
		}
		return prefix + suffix + "MINUTE";
	}

	public void saveRowCount(SharedPreferences.Editor editor) {
		// full screen's row count stays in memory (setChartCount): the portrait screen's is saved
		editor.putInt(periodKey("rownum", ""), FragmentTabActivity.fragmentsEnabled ? barSpacing : getChartCount());
	}

	public void saveBarCount(SharedPreferences.Editor editor) {
		editor.putInt("barCount", TabFragment.barCount);
	}

	public void saveDateScale(SharedPreferences.Editor editor) {
		if (dateScale != null) {
			editor.putString("DateScale", dateScale.name());
		}
	}

	public void saveChartType(SharedPreferences.Editor editor) {
		if (mainChart.getChartType() != null) {
			editor.putString(periodKey("ChartType", ""), mainChart.getChartType().name());
		}
	}

	public void saveMainIndicator(SharedPreferences.Editor editor) {
		if (mainChart.getIndicator() != null) {
			editor.putString(periodKey("MainChartIndicator", ""), mainChart.getIndicator().name());
		}
	}

	/**
	 * Unlike the other indicator keys, this key does not depend on the period.
	 */
	public void saveActionIndicator(SharedPreferences.Editor editor) {
		if (mainChart.getIndicator() != null) {
			editor.putString("MainChartIndicator_action", mainChart.getIndicator().name());
		}
	}

	public void saveActionLoadIndicator(SharedPreferences.Editor editor) {
		if (mainChart.getIndicator() != null) {
			editor.putString(periodKey("MainChartIndicator_action_Load", ""),
					mainChart.getIndicator().name());
		}
	}

	/**
	 * Index 0 saves Sub1, 1 saves Sub2 and 2 saves the lower chart under "Sub0"; any other index
	 * writes nothing. The futures key wins over the non-local one. A null branch leaves the stored
	 * value as it was.
	 */
	public void saveSubChart(SharedPreferences.Editor editor, int index) {
		switch (index) {
		case 0:
			if (futureMode) {
				if (subChart1.getBranch() != null) {
					editor.putString(periodKey("Sub1", "Future"), subChart1.getBranch().name());
				}
				break;
			}
			if (!isTaiwanMarket()) {
				if (subChart1.getBranch() != null) {
					editor.putString(periodKey("Sub1", "CHUSHK"), subChart1.getBranch().name());
				}
				break;
			}
			if (subChart1.getBranch() != null) {
				editor.putString(periodKey("Sub1", ""), subChart1.getBranch().name());
			}
			break;
		case 1:
			if (futureMode) {
				if (subChart2.getBranch() != null) {
					editor.putString(periodKey("Sub2", "Future"), subChart2.getBranch().name());
				}
				break;
			}
			if (!isTaiwanMarket()) {
				if (subChart2.getBranch() != null) {
					editor.putString(periodKey("Sub2", "CHUSHK"), subChart2.getBranch().name());
				}
				break;
			}
			if (subChart2.getBranch() != null) {
				editor.putString(periodKey("Sub2", ""), subChart2.getBranch().name());
			}
			break;
		case 2:
			if (futureMode) {
				if (lowerSubChart.getBranch() != null) {
					editor.putString(periodKey("Sub0", "Future"), lowerSubChart.getBranch().name());
				}
				break;
			}
			if (!isTaiwanMarket()) {
				if (lowerSubChart.getBranch() != null) {
					editor.putString(periodKey("Sub0", "CHUSHK"), lowerSubChart.getBranch().name());
				}
				break;
			}
			if (lowerSubChart.getBranch() != null) {
				editor.putString(periodKey("Sub0", ""), lowerSubChart.getBranch().name());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Content width (bars plus padding, times bar width) minus the visible width. 100 bars, 10
	 * padding, width 8 and a 600 px frame give 880 - 600 = 280. The result is negative when the
	 * content is narrower than the frame.
	 */
	public int getMaxScrollX() {
		return (int) ((allItems.size() + getForecastCount()) * getSizeWidth() - chartFrame.getWidth());
	}

	/**
	 * Number of bars up to the right edge. scrollX 280, frame 600 and width 8 give 879 / 8 + 1 =
	 * 110.875, truncated to 110.
	 */
	public void updateLastVisibleIndex() {
		lastVisibleIndex = (int) ((chartScroll.getScrollX() + chartFrame.getWidth() - 1) / getSizeWidth() + 1.0F);
	}

	/** First bar shown at the left edge of the scrolled chart. */
	public void updateFirstIndex() {
		firstVisibleIndex = (int) (chartScroll.getScrollX() / getSizeWidth());
	}

	public void updateLastTouchIndex() {
		lastTouchIndex = (int) ((chartScroll.getScrollX() + chartFrame.getWidth() - 1) / getSizeWidth() + 1.0F);
	}

	/** Makes the chosen date scale the bar size that every chart draws with (getSizeWidth). */
	private void applyDateScale() {
		textSize = dateScale;
	}

	public void setDateScale(TextSize scale, final boolean layoutScroll) {
		// When the scale is limited, only the first call takes effect until dateScaleAllowed is
		// set true again.
		if (Quadetec.isDateScaleLimited()) {
			if (!dateScaleAllowed) {
				Log.e("chartdebug", "isDateScaleReturn");
				return;
			}
			dateScaleAllowed = false;
		}
		dateScale = scale;
		applyDateScale();
		if (atEnd) {
			relayoutCharts();
			mainChart.setZoomMode(true);
		}
		// Scrolling is posted so it runs after relayoutCharts has applied the new bar width. The
		// layout-scroll flag stays on until then.
		if (isCrossInfoShown()) {
			// keep the cross cursor in the middle of the chart
			final int crossIndex = crossInfo.getIndex();
			chartScroll.setLayoutScroll(true);
			chartScroll.post(new Runnable() {
				@Override
				public void run() {
					TaChartFragment.this.relayoutCharts();
					TaChartFragment.this.chartScroll.scrollTo(
							(int) (crossIndex * TaChartFragment.getSizeWidth()
									- TaChartFragment.this.chartFrame.getWidth() / 2), 0);
					TaChartFragment.this.mainChart.setZoomMode(true);
					if (!TrendLineView.crossLocked) {
						TaChartFragment.this.crossInfo.moveToPosition(crossIndex * TaChartFragment.getSizeWidth());
					}
					TaChartFragment.this.chartScroll.setLayoutScroll(layoutScroll);
					if (TaChartFragment.this.trendChart != null) {
						TaChartFragment.this.trendChart.refresh();
					}
				}
			});
		} else {
			if (TabFragment.actionMode) {
				lastVisibleIndex = allItems.size();
			}
			// the new widths are laid out before the posted scroll runs (a scroll past the width laid out stops at its end)
			updateChartWidths();
			chartScroll.setLayoutScroll(true);
			chartScroll.post(new Runnable() {
				@Override
				public void run() {
					TaChartFragment.this.relayoutCharts();
					if (TaChartFragment.atEnd) {
						TaChartFragment.this.chartScroll.scrollTo(
								(int) (TaChartFragment.allItems.size() * TaChartFragment.getSizeWidth()
										- TaChartFragment.this.chartFrame.getWidth()), 0);
						if (TabFragment.actionMode) {
							TaChartFragment.this.updateLastVisibleIndex();
						} else {
							TaChartFragment.lastVisibleIndex = TaChartFragment.allItems.size();
						}
					} else {
						// Keeps the same bar at the right edge after rescaling. The flag marks
						// this scroll as coming from code, not the user.
						int scrollX = (int) (TaChartFragment.lastVisibleIndex * TaChartFragment.getSizeWidth()
								- TaChartFragment.this.chartFrame.getWidth());
						TaChartFragment.scrollingProgrammatically = true;
						TaChartFragment.this.chartScroll.scrollTo(scrollX, 0);
						TaChartFragment.scrollingProgrammatically = false;
					}
					if (TaChartFragment.this.trendChart != null) {
						TaChartFragment.this.trendChart.onScaleChanged(layoutScroll);
					}
					TaChartFragment.this.chartScroll.setLayoutScroll(false);
					// After the first rescale the chart is no longer pinned to the latest bar, and
					// the time is recorded.
					TaChartFragment.atEnd = false;
					TaChartFragment.lastScaleTime = System.currentTimeMillis();
				}
			});
		}
		// The scale is stored at once, even when saveChartSettings would skip saving.
		SharedPreferences.Editor editor = getPrefs().edit();
		saveDateScale(editor);
		editor.commit();
	}

	/**
	 * A stock counts as shown if it is the current stock, a checked condition when buttons are
	 * highlighted, or the index entry when index data is available.
	 */
	private boolean isMainStockShown(PortfolioEntry stock) {
		if (stock == currentStock)
			return true;
		if (TabFragment.buttonsHighlighted) {
			String stockId = stock.getKey();
			for (ConditionItem condition : Chart.conditions) {
				if (condition.checked && condition.name.equals(stockId))
					return true;
			}

		}
		return hasIndexData()
				&& stock == PortfolioManager.cacheBySymbol.get(SystemUtils
						.getIndexSymbol());
	}

	public void requestStockData() {
		if (currentStock != null && period != null) {
			// 準備所有要求報價的股票
			List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
			stocks.add(currentStock);
			boolean highlighted = TabFragment.buttonsHighlighted;
			int useInd = 1;
			if (highlighted) {
				for (ConditionItem condition : Chart.conditions) {
					if (condition.checked) {
						stocks.add(PortfolioManager.cacheBySymbol
								.get(condition.name));
						useInd++;
					}
				}
			}

			// The daily preload runs before the index is appended, so it carries only the current
			// stock and checked conditions. The requests after it may also include the index.
			if (!period.isIntraday() && !period.isIntraday()) {
				// The array is sized to useInd, which tracks the list size, so toArray fills it
				// exactly.
				QuoteCache.loadWithListener(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[useInd]));
			}

			if (period == QuoteCache.Period.DAILY && hasIndexData()) {

				// 如果索引資料還未初始化,則設置到Cache Map中
				if (!PortfolioManager.cacheBySymbol
						.containsKey(SystemUtils.getIndexSymbol())) {
					// Registers the index symbol in slot 2 when it is absent. The lookup below is
					// repeated because the entry may still be missing.
					PortfolioManager
							.setSlotSymbol(2, SystemUtils.getIndexSymbol());
				}

				// 加到要求報價的股票中
				if (PortfolioManager.cacheBySymbol
						.get(SystemUtils.getIndexSymbol()) != null) {
					stocks.add(PortfolioManager.cacheBySymbol.get(SystemUtils
							.getIndexSymbol()));
					useInd++;
				}

			}

			if (TabFragment.hideChartButtonFlag) {
				QuoteCache.loadWithListener(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[useInd]));
			}

			QuoteCache.loadWithListener(period, dataSource2, 2,
					stocks.toArray(new PortfolioEntry[useInd]));
		}
	}

	private void updateSubCharts(PortfolioEntry stock) {

		// Only the current stock is handled, and never for minute periods.
		if (stock == null || period == null || stock != currentStock
				|| period.isIntraday()) {
			return;
		}

		// 分點
		if (subChart1.isSpecialBranch()) {

			// Weekly and monthly branch sub-charts also request daily bars for the current stock.
			if (period == QuoteCache.Period.WEEKLY
					|| period == QuoteCache.Period.MONTHLY) {
				List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
				stocks.add(currentStock);
				QuoteCache.loadWithListener(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[1]));
			}
			subChart1.updateBranchData(stock);
		}

		if (subChart2.isSpecialBranch()) {

			if (period == QuoteCache.Period.WEEKLY
					|| period == QuoteCache.Period.MONTHLY) {
				List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
				stocks.add(currentStock);
				QuoteCache.loadWithListener(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[1]));
			}

			subChart2.updateBranchData(stock);
		}

		if (lowerSubChart.isSpecialBranch()) {

			if (period == QuoteCache.Period.WEEKLY
					|| period == QuoteCache.Period.MONTHLY) {
				List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
				stocks.add(currentStock);
				QuoteCache.loadWithListener(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[1]));
			}

			lowerSubChart.updateBranchData(stock);
		}
	}

	public void refreshSubCharts() {

		if (currentStock == null) {
			return;
		}
		updateSubCharts(currentStock);
	}

	public void checkSubChartAccess() {
		if (currentStock == null) {
			return;
		}
		// Locks on the current stock object. blockFlagB aborts without a warning.
		synchronized (currentStock) {
			if (TabFragment.blockFlagB) {
				return;
			}
			// With branch access (a logged-in session, as the branch screens check before their
			// requests) the stock-change update is rerun. Without it, the warning appears only if a
			// sub-chart is K type.
			if (Client.isLoggedIn()) {

				onMainStockChanged(currentStock);

			} else if (subChart1.isKType() || subChart2.isKType()
					|| lowerSubChart.isKType()) {
				ToastHelper
						.showToast(hostActivity,
								getResources()
										.getString(
												AppResources.StringRes.branch_warning2));
			}

		}

	}

	public void onMainStockChanged(PortfolioEntry newStock) {
		if (newStock == null || newStock != currentStock
				|| period != QuoteCache.Period.DAILY) {
			return;
		}

		// On the first call there is no previous stock, so all three sub-charts are marked for
		// update.
		if (lastStock == null) {
			lastStock = newStock;
			setOptionB(true);
			setOptionC(true);
			setOptionD(true);
		}

		// A new stock with drawing disabled refreshes only the sub-chart the user changed by
		// click, or all three if none was. In every other case drawEnabled is cleared, so the
		// options already set are kept.
		if (lastStock != newStock && drawEnabled == false) {

			if (subChart1.getChangeByClick()) {
				setOptionB(true);
				setOptionC(false);
				setOptionD(false);
			} else if (subChart2.getChangeByClick()) {
				setOptionB(false);
				setOptionC(true);
				setOptionD(false);
			} else if (lowerSubChart.getChangeByClick()) {
				setOptionB(false);
				setOptionC(false);
				setOptionD(true);
			} else {
				setOptionB(true);
				setOptionC(true);
				setOptionD(true);
			}

			lastStock = newStock;

		} else {

			drawEnabled = false;

		}

		// This is the default listener. A Branch7 request below replaces it with requestB before
		// returning.
		BrokerData.setListener(dataRequest);

		if (subChart1.isKType() && isOptionB()) {
			if (subChart1.getBranch() == SubChart.IndicatorType.Branch7) {
				Iterator<String> iterator = PreferenceStore.getInstance(Quadetec.appContext())
						.getBranchKeys().iterator();
				String market = "";
				// 遍巡證券商資料紀錄是哪個市場
				while (iterator.hasNext() && market.equals("")) {
					String key = iterator.next();
					if (key.startsWith(newStock.getExchange())) {
						market = key;
					}
				}
				if (market.equals("")) {
					// Stored day range 0, 1 and 2 map to 1, 5 and 10 days; any other value sends 0
					// days.
					int days;
					if (PreferenceStore.getInstance(Quadetec.appContext())
							.getBranchDayRange() == 0) {
						days = 1;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 1) {
						days = 5;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 2) {
						days = 10;
					} else {
						days = 0;
					}

					subChart1.setBranchReset(true);

					if (marketInfo.getMarket() == SystemUtils.SecurityType.Stock) {

						BrokerData.setListener(requestB);

						// The window request is used only when both a start and an end date are
						// stored (non-zero). Otherwise the request is counted by days.
						if (PreferenceStore.getInstance(Quadetec.appContext())
								.getBranchStartDate() != 0
								&& PreferenceStore
										.getInstance(Quadetec.appContext()).getBranchEndDate() != 0) {

							BrokerData
									.refreshBranchTradeWindow(
											newStock,
											FinancialStatements.BrokerSelection.ZERO,
											0,
											days,
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchStartDate(),
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchEndDate());

						} else {

							BrokerData.refreshBranchTradeCount(newStock,
									FinancialStatements.BrokerSelection.ONE,
									0, days);
						}
						showLoadingDialog();
					}
					// Returning here stops the whole update, so later sub-charts are left
					// unprocessed and the change-by-click flags below stay set. The return happens
					// whatever the market is, but a request and a loading dialog are made only for
					// stocks.
					return;
				}
			}

			subChart1.updateBranchPair(newStock, lastStock);
			// Clearing the option makes later calls skip this sub-chart until the option is set
			// again.
			setOptionB(false);
		}

		if (subChart2.isKType() && isOptionC()) {
			if (subChart2.getBranch() == SubChart.IndicatorType.Branch7) {
				Iterator<String> iterator = PreferenceStore.getInstance(Quadetec.appContext())
						.getBranchKeys().iterator();
				String market = "";
				// 遍巡證券商資料紀錄是哪個市場
				while (iterator.hasNext() && market.equals("")) {
					String key = iterator.next();
					if (key.startsWith(newStock.getExchange())) {
						market = key;
					}
				}
				if (market.equals("")) {
					int days;
					if (PreferenceStore.getInstance(Quadetec.appContext())
							.getBranchDayRange() == 0) {
						days = 1;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 1) {
						days = 5;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 2) {
						days = 10;
					} else {
						days = 0;
					}

					subChart2.setBranchReset(true);
					if (marketInfo.getMarket() == SystemUtils.SecurityType.Stock) {

						BrokerData.setListener(requestB);

						if (PreferenceStore.getInstance(Quadetec.appContext())
								.getBranchStartDate() != 0
								&& PreferenceStore
										.getInstance(Quadetec.appContext()).getBranchEndDate() != 0) {

							BrokerData
									.refreshBranchTradeWindow(
											newStock,
											FinancialStatements.BrokerSelection.ZERO,
											0,
											days,
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchStartDate(),
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchEndDate());

						} else {

							BrokerData.refreshBranchTradeCount(newStock,
									FinancialStatements.BrokerSelection.ONE,
									0, days);
						}
						showSecondLoadingDialog();
					}
					return;
				}
			}

			subChart2.updateBranchPair(newStock, lastStock);
			setOptionC(false);
		}

		if (lowerSubChart.isKType() && isOptionD()) {
			if (lowerSubChart.getBranch() == SubChart.IndicatorType.Branch7) {
				Iterator<String> iterator = PreferenceStore.getInstance(Quadetec.appContext())
						.getBranchKeys().iterator();
				String market = "";
				// 遍巡證券商資料紀錄是哪個市場
				while (iterator.hasNext() && market.equals("")) {
					String key = iterator.next();
					if (key.startsWith(newStock.getExchange())) {
						market = key;
					}
				}
				if (market.equals("")) {
					int days;
					if (PreferenceStore.getInstance(Quadetec.appContext())
							.getBranchDayRange() == 0) {
						days = 1;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 1) {
						days = 5;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 2) {
						days = 10;
					} else {
						days = 0;
					}

					lowerSubChart.setBranchReset(true);
					if (marketInfo.getMarket() == SystemUtils.SecurityType.Stock) {

						BrokerData.setListener(requestB);

						if (PreferenceStore.getInstance(Quadetec.appContext())
								.getBranchStartDate() != 0
								&& PreferenceStore
										.getInstance(Quadetec.appContext()).getBranchEndDate() != 0) {

							BrokerData
									.refreshBranchTradeWindow(
											newStock,
											FinancialStatements.BrokerSelection.ZERO,
											0,
											days,
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchStartDate(),
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchEndDate());

						} else {

							BrokerData.refreshBranchTradeCount(newStock,
									FinancialStatements.BrokerSelection.ONE,
									0, days);
						}

						showThirdLoadingDialog();
					}
					return;
				}
			}

			lowerSubChart.updateBranchPair(newStock, lastStock);
			setOptionD(false);
		}

		subChart1.setChangeByClick(false);
		subChart2.setChangeByClick(false);
		lowerSubChart.setChangeByClick(false);
	}

	public void onResumeRefresh() {
		// Runs only for Taiwan news builds and only when a stock is loaded.
		if (Quadetec.isNewsForTaiwan() && currentStock != null) {
			getTodayDate();
		}
	}
    public static trendlinechart.HighLowMode channelType = trendlinechart.HighLowMode.System_Support;
    public boolean isReady;
    public LinearLayout chartButtonLayout;

    public int getTodayDate() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added before packing.
        return SystemUtils.packDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public void refreshCharts() {
        // Chart reloads only happen while main tab 1 is selected.
        if (TabFragment.mainTab != 1) return;
        requestStockData();
        refreshSubCharts();
        checkSubChartAccess();
        onResumeRefresh();
    }

    public void updateChartWidths() {
        if (chartFrame == null) {
            return;
        }

        if (period == null) {
            return;
        }

        int width;

        // The main chart scrolls over all its bars (and forecast bars), as getMaxScrollX counts them.
        width = (int) ((allItems.size() + getForecastCount()) * getSizeWidth());

        // The charts are never narrower than the visible frame, so a short product is raised to
        // the frame width.
        if (width < chartFrame.getWidth()) {
            width = chartFrame.getWidth();
        }

        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mainChart
                .getLayoutParams();
        layoutparams.width = width;
        mainChart.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) subChart1.getLayoutParams();
        layoutparams.width = width;
        subChart1.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) subChart2.getLayoutParams();
        layoutparams.width = width;
        subChart2.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) lowerSubChart.getLayoutParams();
        layoutparams.width = width;
        lowerSubChart.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
        layoutparams.width = width;
        dateView.setLayoutParams(layoutparams);

        // Date labels span one bar spacing for every loaded bar plus every forecast bar, so
        // forecast slots get labels too.
        dateView.drawLabels((int) (TaChartFragment.getSizeWidth() * (allItems
                .size() + getForecastCount())));
    }

    @Override
    public void refreshContent() {
        if (TabFragment.mainTab != 1) return;
        if (hostActivity == null) return;

        registerListeners();
        loadCurrentStock();
        refreshDataSource();
        TrendLineView.autoScale = true;
        trendlinechart.editing2 = true;

        if (TabFragment.buttonsHighlighted) {
            backgroundViewBottom.setBackgroundResource(0);
        } else {
            if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
                backgroundViewBottom.setBackgroundResource(AppResources.DrawableRes.white_target);
            } else {
                backgroundViewBottom.setBackgroundResource(AppResources.DrawableRes.blacktaget);
            }
        }

        if (trendChart != null && !TabFragment.chartFullScreen) {
            trendChart.resetAll();
        }

        if (tabFragment == null) {
            tabFragment = (TabFragment) getFragmentManager().findFragmentById(
                    AppResources.IdRes.fragment_tab);
        }
        if (tabFragment != null) {
            if (tabFragment.hasSavedTrendline(PortfolioManager.getDefaultItem())) {
                tabFragment.saveTrendLineImage.setSelected(true);
                tabFragment.saveTrendLineImage.setImageResource(AppResources.DrawableRes.save_white);
            } else if (tabFragment.saveTrendLineImage != null) {
                tabFragment.saveTrendLineImage.setSelected(false);
                tabFragment.saveTrendLineImage.setImageResource(AppResources.DrawableRes.save_pink);
            }
        }

        if (currentStock != null) {
            if (Quadetec.isTrendProduct() && Quadetec.isUsMarket() && (TabFragment.chartFullScreen || FragmentTabActivity.fragmentsEnabled)) {
                updateTitle(currentStock.getExchange(), currentStock);
            } else {
                updateTitle(currentStock.getDisplayName(), currentStock);
            }
        }

        if (marketInfo == null) {
            return;
        }

        // Only futures keep a 1-minute period. Other markets switch to 5 minutes, and this is
        // stored in TabFragment.period so the selection below picks it up.
        if (marketInfo.getMarket() != SystemUtils.SecurityType.Future
                && period == QuoteCache.Period.MINUTE_1) {
            TabFragment.period = QuoteCache.Period.MINUTE_5;
            tabFragment.applyPeriod(QuoteCache.Period.MINUTE_5);
        }

        // Period sources in order of precedence: the tab's period, then the saved per-item period
        // in full-screen mode, then the future-mode period, then the default period.
        QuoteCache.Period shownPeriod = period;
        if (TabFragment.period != null) {
            period = TabFragment.period;
        } else if (TabFragment.chartFullScreen) {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getItemPeriod(PortfolioManager.getDefaultItem()));
        } else if (TabFragment.futureMode) {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getFuturePeriod());
        } else {
            period = QuoteCache.Period.valueOf(PreferenceStore.getInstance(hostActivity).getDefaultPeriod());
        }
        if (period != shownPeriod) {
            periodChanged = true;
        }

        refreshCharts();

        if (currentStock != null
                && !TabFragment.chartFullScreen && TabFragment.showLegend) {
            int todayDate;
            Calendar calTime = Calendar.getInstance();
            todayDate = SystemUtils.packDate(
                    calTime.get(Calendar.YEAR),
                    calTime.get(Calendar.MONTH) + 1,
                    calTime.get(Calendar.DAY_OF_MONTH));
            Log.e("devlog4", "pi.getShowTrendLine()" + currentStock.isActive());
            if (currentStock.isActive() && currentStock.getVersion() == todayDate) {
                if (Quadetec.isTrendProduct()) {
                    TabFragment.refreshSeconds = currentStock.getStatus();
                    TabFragment.portfolioSelectionLocked = true;
                    TabFragment.showNews = false;
                    trendlinechart.altDrawMode = true;
                    trendlinechart.completed = true;
                }

            } else {
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
                TabFragment.portfolioSelectionLocked = false;
                TabFragment.showNews = true;

            }
        }

        // This runs after the legend block, so a set periodType overrides the locking and draw
        // flags chosen there.
        if (TabFragment.periodType != null) {
            if (TabFragment.periodType == period){
                TabFragment.portfolioSelectionLocked = true;
                TabFragment.showNews = false;
                trendlinechart.altDrawMode = true;
                trendlinechart.completed = true;
            } else {
                TabFragment.portfolioSelectionLocked = false;
                TabFragment.showNews = true;
                trendlinechart.altDrawMode = false;
                trendlinechart.completed = false;
            }
        }

        if (!PortfolioManager.containsItemAnywhere(PortfolioManager.getDefaultItem())
                && !Quadetec.isWarrantProduct()) {
            if (!Quadetec.isTrendProduct()) {
                portfolioIcon.setImageResource(AppResources.DrawableRes.add_portfolio);
            } else {
                portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
                portfolioIcon.setPadding(10, 10, 10, 10);
            }
        } else {
            if (!Quadetec.isTrendProduct()) {
                portfolioIcon.setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete);
            } else {
                portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_trashcan_unpress);
                portfolioIcon.setPadding(10, 10, 10, 10);
            }
        }

        mainChart.clearData();
        mainChart.invalidateChart(true);
        subChart1.updateValueVisibility(true);
        subChart2.updateValueVisibility(true);
        lowerSubChart.updateValueVisibility(true);
        dateXPositions.clear();
        mainChart.resetSelection();
        hideCrossInfo();
        hideForecastInfo();
        disableForecastMode();
        alignCompareData();
        relayoutCharts();
        // Listeners are registered again on every refresh, so this fragment is the one receiving
        // quote, broker and news callbacks.
        QuoteCache.setTickListenerAt(listenerB, 2);
        RealtimeQuoteCache.setUpdateListenerAt(listenerB, 2);
        FinancialStatements.setListener(connector);
        BrokerData.setListener(dataRequest);
        NewsManager.setListener(dataFetcher);

        if (trendlinechart.altDrawMode && channelType.equals(trendlinechart.HighLowMode.System_Support) && trendlinechart.completed) {
            applyZoomLevel(true);
        }

        if (tabFragment != null && tabFragment.hasSavedTrendline(PortfolioManager.getDefaultItem())) {
            if (!TabFragment.chartFullScreen && !TabFragment.buttonsHighlighted) {
                trendChart.loadLines();
                trendChart.loadWatchList();
            }
        }
        refreshCharts();

        // The value view is shown 500 ms later rather than at once, after the charts have been
        // refreshed.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainChart.showValueView();
                }
            }, 500L);
        }

    }

    public void relayoutCharts() {
        updateChartWidths();
        subChart1.refreshValueView();
        subChart2.refreshValueView();
        lowerSubChart.refreshValueView();
        mainChart.requestLayout();
        dateView.requestLayout();
        subChart1.loadData();
        subChart2.loadData();
        lowerSubChart.loadData();
        mainChart.setZoomMode(true);
    }

    public void drawTimeTicks(Canvas canvas, int headerX, float chartHeight, Paint linePaint, List<QuoteCache.PriceBar> barList) {
        if (barList == null) {
            return;
        }

        int listSize = barList.size();
        if (listSize == 0) {
            return;
        }

        float xPos = headerX;
        float spacing = textSize.width;
        int leftPadding = chartScroll.getPaddingLeft();
        // A left padding of 1 or less means the first bar is skipped and the x position starts one
        // spacing later. That bar still seeds lastMarker, so no line is drawn at the first
        // boundary.
        boolean hasPadding = leftPadding <= 1;
        List<QuoteCache.PriceBar> workingList = barList;

        if (hasPadding) {
            workingList = barList.subList(1, listSize);
            xPos += spacing;
        }

        // Branch on period to handle intraday and daily, weekly or monthly data.
        if (!period.isIntraday()) {
            // Daily / weekly / monthly periods use the date bits in the price bar.
            int shiftBits = 5;
            if (period == QuoteCache.Period.MONTHLY) {
                shiftBits = 9;
            }

            if (workingList.size() == 0) {
                return;
            }

            int lastMarker = -1;
            if (hasPadding) {
                lastMarker = workingList.get(0).getDate() >> shiftBits;
            }

            dateXPositions.clear();
            // With step 3, weekly lines are drawn only where the low 4 bits of the marker are 0,
            // 3, 6, 9, 12 or 15.
            int step = 1;
            if (period == QuoteCache.Period.WEEKLY) {
                step = 3;
            }

            // The walk starts at the chart's start index in the possibly shortened list, and xPos
            // advances in step with it from headerX.
            int index = TrendLineView.startIndex;
            while (true) {
                if (index >= workingList.size()) {
                    break;
                }

                int currentMarker = workingList.get(index).getDate() >> shiftBits;
                if (lastMarker != currentMarker && (currentMarker & 0xf) % step == 0) {
                    // Draw line(s) depending on whether value view is shown.
                    if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
                        float bottomY = chartHeight + 1;
                        float midY = bottomY / 2f;
                        ChartView.drawDashedLine(xPos, 0, xPos, midY, 3, canvas, linePaint);
                        ChartView.drawDashedLine(xPos, midY + getResources().getDimension(AppResources.DimenRes.tachart_value_height), xPos, bottomY, 3, canvas, linePaint);
                    } else {
                        ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                    }

                    // Only daily data records line positions, and the list is cleared above on
                    // every call.
                    if (period == QuoteCache.Period.DAILY) {
                        dateXPositions.add(Float.valueOf(xPos));
                    }

                    lastMarker = currentMarker;
                }

                xPos += spacing;
                index++;
            }
        } else {
            // Intraday periods mark changes of the packed date, the hour or the month.
            int minuteStep = 1;
            if (period == QuoteCache.Period.MINUTE_15) {
                minuteStep = 3;
            }

            short lastRowId = -1;
            int lastMinute = -1;
            int lastMinuteHour = -1;
            boolean flip = false;

            // Pre-scan for the 60-minute case to determine the flip flag.
            if (hasPadding && workingList.size() > 0) {
                QuoteCache.PriceBar firstBar = workingList.get(0);
                lastRowId = firstBar.getDate();
                // Dividing getSlot() by 60 groups the time value, so 570 becomes 9.
                lastMinute = firstBar.getSlot() / 0x3c;
                lastMinuteHour = firstBar.getDate() >> 5 & 0xf;

                List<Integer> seenMinutes = new ArrayList<>();
                boolean needsFlipScan = period == QuoteCache.Period.MINUTE_60;

                if (needsFlipScan) {
                    // indexOf returns -1 for a bar missing from allItems, and the loop also stops
                    // before index 0, so in those cases the scan adds nothing and flip stays
                    // false.
                    int allIndex = allItems.indexOf(firstBar);
                    while (allIndex > 0 && lastMinuteHour == (allItems.get(allIndex).getDate() >> 5 & 0xf)) {
                        // This counts the distinct low-5-bit values among the earlier bars whose
                        // 4-bit field matches the first bar's. The parity of that count keeps the
                        // 60-minute alternation in phase with bars that were scrolled off.
                        int minuteForHour = allItems.get(allIndex).getDate() & 0x1f;
                        boolean found = false;
                        for (Integer minuteValue : seenMinutes) {
                            if (minuteForHour == minuteValue) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            seenMinutes.add(minuteForHour);
                        }
                        allIndex--;
                    }

                    // An even, non-zero count of distinct values starts with the flag set.
                    flip = seenMinutes.size() != 0 && seenMinutes.size() % 2 == 0;
                }
            }

            // Main loop over minute bars.
            for (QuoteCache.PriceBar bar : workingList) {
                short curRowId = bar.getDate();
                int curMinute = bar.getSlot() / 0x3c;
                int curHour = curRowId >> 5 & 0xf;
                boolean drawLine = false;

                switch (period) {
                    case MINUTE_5:
                    case MINUTE_15:
                    case MINUTE_1: {
                        // A line is skipped for a bar in the same date row unless the grouped time
                        // moved by exactly minuteStep, or the last mark was unaligned while this
                        // bar is aligned. For 1- and 5-minute data, minuteStep is 1.
                        if (lastRowId == curRowId && curMinute - lastMinute != minuteStep
                                && (lastMinute % minuteStep == 0 || curMinute % minuteStep != 0)) {
                            break;
                        }
                        drawLine = true;
                        lastMinute = curMinute;
                        lastRowId = curRowId;
                        break;
                    }

                    case MINUTE_30: {
                        // Forcing flip makes every change of date row draw a line for 30-minute
                        // data, because the 60-minute-only reset below never runs.
                        flip = true;
                        // fall through intentional
                    }
                    case MINUTE_60: {
                        // A bar with the same packed date as the previous one never draws, and it
                        // leaves flip and lastMinuteHour unchanged.
                        if (lastRowId == curRowId) {
                            break;
                        }
                        // For 60-minute data a line is drawn on every other new date row, and
                        // always when the 4-bit field changes. After a line is drawn, flip is
                        // cleared, so the next row is skipped.
                        if (flip || lastMinuteHour != -1 && lastMinuteHour != curHour) {
                            if (lastMinuteHour != curHour) {
                                flip = true;
                            }

                            drawLine = true;
                        }
                        if (period == QuoteCache.Period.MINUTE_60 && flip) {
                            flip = false;
                        } else {
                            flip = true;
                        }
                        lastMinuteHour = curHour;
                        lastRowId = curRowId;
                        break;
                    }
                }

                if (drawLine) {
                    if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
                        float bottomY = chartHeight + 1;
                        float midY = bottomY / 2f;
                        ChartView.drawDashedLine(xPos, 0, xPos, midY, 3, canvas, linePaint);
                        ChartView.drawDashedLine(xPos, midY + getResources().getDimension(AppResources.DimenRes.tachart_value_height), xPos, bottomY, 3, canvas, linePaint);
                    } else {
                        ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                    }
                }

                xPos += spacing;
            }
        }

    }

    public void drawDateTicks(Canvas canvas, int headerX, float chartHeight, Paint linePaint) {
        // Draws month/quarter/year tick marks for the visible area past the last bar.
        if (!period.isIntraday() && !allItems.isEmpty()) {
            int visibleStart = mainChart.getStartIndex();
            int visibleEnd = mainChart.getEndIndex();
            if (visibleEnd <= allItems.size()) {
                return;
            }

            // Seed state from the current last bar.
            int curIndex = allItems.size() - 1;
            // The walk starts from the last real bar's date. The first step has no previous
            // marker, so it never draws a line.
            Calendar cal = ForecastInfoView.decodeDate(allItems.get(curIndex).getDate());

            float xPos = headerX;
            float spacing = textSize.width;

            // If the last bar lies before the visible start, xPos stays at headerX and only begins
            // advancing once curIndex reaches visibleStart.
            if (curIndex > visibleStart) {
                xPos += (curIndex - visibleStart) * spacing;
            }

            if (period == QuoteCache.Period.DAILY) {
                int lastMarker = -1;
                while (curIndex < visibleEnd) {
                    int currentMarker = cal.get(Calendar.MONTH);
                    if (curIndex >= visibleStart) {
                        if (currentMarker != lastMarker && lastMarker != -1) {
                            ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                        }
                        xPos += spacing;
                    }

                    int dayOfWeek;
                    // Future daily slots skip Saturdays and Sundays, so each slot matches one
                    // trading weekday and month changes fall on the right slot.
                    do {
                        cal.add(Calendar.DATE, 1);
                        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    } while (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
                    curIndex++;
                    lastMarker = currentMarker;
                }
            } else if (period == QuoteCache.Period.WEEKLY) {
                int lastMarker = -1;
                while (curIndex < visibleEnd) {
                    int currentMarker = cal.get(Calendar.MONTH);
                    if (curIndex >= visibleStart) {
                        // Calendar months are 0-based, so % 3 == 2 marks entry into March, June,
                        // September and December.
                        if (currentMarker != lastMarker && lastMarker != -1 && currentMarker % 3 == 2) {
                            ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                        }
                        xPos += spacing;
                    }

                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                    curIndex++;
                    lastMarker = currentMarker;
                }
            } else if (period == QuoteCache.Period.MONTHLY) {
                int lastMarker = -1;
                while (curIndex < visibleEnd) {
                    int currentMarker = cal.get(Calendar.YEAR);
                    if (curIndex >= visibleStart) {
                        if (currentMarker != lastMarker && lastMarker != -1) {
                            ChartView.drawDashedLine(xPos, 0, xPos, chartHeight + 1, 3, canvas, linePaint);
                        }
                        xPos += spacing;
                    }
                    cal.add(Calendar.MONTH, 1);
                    curIndex++;
                    lastMarker = currentMarker;
                }
            }
        }

    }
    private static List<QuoteCache.PriceBar> indexData;
    public static int displayPeriod = 0;
    public static boolean chartEnabled = true;
    private static boolean chartReady2 = true;
    TextView legendText;
    private boolean forecastMode;
    CommodityRepository commodityRepo;

    // Toggles the trend power lines, then closes the host activity.
    public class PowerLineToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // In power line mode every power line is updated. Otherwise, only lines of type
            // TrendPower_Line have their shown state flipped, and other lines are left alone.
            if (TrendLineView.showCrosshair) {
                for (TrendLineView.TrendLine line : mainChart.trendLines) {
                    mainChart.updateTrendLine(line, true, 0.0, 1);
                }
            } else {
                for (trendlinechart.ChartLine line : trendChart.lines) {
                    if (line.getLineType().equals(trendlinechart.LineType.TrendPower_Line)) {
                        trendChart.setLineVisible(line, !line.isVisible());
                    }
                }
            }
            hostActivity.finish();
        }
    }

    public List<QuoteCache.PriceBar> loadBars(PortfolioEntry entry) {
        if (entry != null && period != null) {
            // For the trend product in either of these modes, daily bars are returned whatever the
            // selected period is.
            if (Quadetec.isTrendProduct() && (TabFragment.blockFlagB || TabFragment.dailyOnlyMode)) {
                return entry.dataStore.getBars(QuoteCache.Period.DAILY);
            }
            switch (period) {
                case DAILY:
                    period = QuoteCache.Period.DAILY;
                    break;
                case WEEKLY:
                    period = QuoteCache.Period.WEEKLY;
                    break;
                case MONTHLY:
                    period = QuoteCache.Period.MONTHLY;
                    break;
                case MINUTE_5:
                    period = QuoteCache.Period.MINUTE_5;
                    break;
                case MINUTE_15:
                    period = QuoteCache.Period.MINUTE_15;
                    break;
                case MINUTE_30:
                    period = QuoteCache.Period.MINUTE_30;
                    break;
                case MINUTE_60:
                    period = QuoteCache.Period.MINUTE_60;
                    break;
                case MINUTE_1:
                    period = QuoteCache.Period.MINUTE_1;
                    break;
                default:
                    break;
            }
            return entry.dataStore.getBars(period);
        }
        // Returned when there is no entry or no period. The list is immutable, so callers must not
        // add to it.
        return Collections.emptyList();
    }

    // Lines the compared stock's bars up with the main stock's bars; gaps are filled with empty bars.
    private void alignCompareData() {
        if (currentStock != null) {
            allItems = loadBars(currentStock);
            if (TabFragment.buttonsHighlighted) {
                Map<String, PortfolioEntry> entries = PortfolioManager.cacheBySymbol;
                ConditionItem[] items = Chart.conditions;
                int start = 0;
                // The first condition item names the compared stock. An unknown code gives a null
                // entry, which loadBars turns into an empty list.
                compareData = loadBars(entries.get(items[0].name));
                // cachedItems keeps the unaligned compare bars; compareData is replaced by the
                // aligned list below.
                cachedItems = compareData;
                List<QuoteCache.PriceBar> aligned = new ArrayList<>();
                List<QuoteCache.PriceBar> weekly = new ArrayList<>();
                List<QuoteCache.PriceBar> mainBars = new ArrayList<>(allItems);
                // With one bar or fewer on either side, nothing is aligned, and compareData ends
                // up as an empty list.
                if (compareData.size() > 1 && mainBars.size() > 1) {
                    for (QuoteCache.PriceBar bar : mainBars) {
                        int j = start;
                        while (j < compareData.size()) {
                            QuoteCache.PriceBar other = compareData.get(j);
                            matched: {
                                if (period == QuoteCache.Period.DAILY) {
                                    if (bar.getDate() == other.getDate() && bar.getDate() == other.getDate()) {
                                        aligned.add(other);
                                        j++;
                                        break matched;
                                    }
                                    if (j == 0 && (other.getDate() > bar.getDate()
                                            || other.getDate() == bar.getDate() && bar.getDate() < other.getDate())) {
                                        // The compare bar is later than this main bar, so the main
                                        // bar has no counterpart. A placeholder with date 0 fills
                                        // its slot, and j is not advanced so the same compare bar
                                        // is tried against the next main bar.
                                        aligned.add(new QuoteCache.PlaceholderPriceBar(0, 0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                        break;
                                    }
                                    if (j != 0 && (other.getDate() > bar.getDate()
                                            || other.getDate() == bar.getDate() && other.getDate() > bar.getDate())) {
                                        aligned.add(new QuoteCache.PlaceholderPriceBar(0, 0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                        break;
                                    }
                                }
                                if (period != QuoteCache.Period.MINUTE_15
                                        && period != QuoteCache.Period.MINUTE_30
                                        && period != QuoteCache.Period.MINUTE_5
                                        && period != QuoteCache.Period.MINUTE_60) {
                                    if (period == QuoteCache.Period.WEEKLY) {
                                        // Weekly bars match when both dates fall in the same
                                        // Sunday-started week, even if their own dates differ.
                                        int barWeek = toWeekStart(bar.getDate());
                                        int otherWeek = toWeekStart(other.getDate());
                                        if (barWeek != otherWeek) {
                                            if (j == 0 && otherWeek > barWeek) {
                                                QuoteCache.PlaceholderPriceBar empty = new QuoteCache.PlaceholderPriceBar(0,
                                                        0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F);
                                                aligned.add(empty);
                                                weekly.add(empty);
                                                break;
                                            }
                                            if (j != 0 && otherWeek > barWeek) {
                                                QuoteCache.PlaceholderPriceBar empty = new QuoteCache.PlaceholderPriceBar(0,
                                                        0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F);
                                                aligned.add(empty);
                                                weekly.add(empty);
                                                break;
                                            }
                                            j++;
                                            continue;
                                        }
                                        // A matched weekly bar takes the main bar's date with the
                                        // compare bar's prices, so both series share x positions.
                                        // The weekly list keeps the original compare bar.
                                        aligned.add(new QuoteCache.PlaceholderPriceBar(bar.getDate(), other.getOpen(),
                                                other.getHigh(), other.getLow(), other.getClose(), other.getVolume()));
                                        weekly.add(other);
                                        j++;
                                    } else {
                                        // Daily bars that found no match above also land here. A
                                        // compare bar earlier than the main bar is skipped by
                                        // advancing j, and the same main bar is tried again.
                                        if (period != QuoteCache.Period.MONTHLY) {
                                            j++;
                                            continue;
                                        }
                                        // Shifting out the 5 day bits leaves year and month. Dates
                                        // in the same month compare equal, and since the year sits
                                        // in the higher bits, later months still compare greater.
                                        int barMonth = bar.getDate() >> 5;
                                        int otherMonth = other.getDate() >> 5;
                                        if (barMonth != otherMonth) {
                                            if (j == 0 && otherMonth > barMonth) {
                                                aligned.add(new QuoteCache.PlaceholderPriceBar(0, 0.0F,
                                                        Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                                break;
                                            }
                                            if (j != 0 && otherMonth > barMonth) {
                                                aligned.add(new QuoteCache.PlaceholderPriceBar(0, 0.0F,
                                                        Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                                break;
                                            }
                                            j++;
                                            continue;
                                        }
                                        aligned.add(other);
                                        j++;
                                    }
                                } else {
                                    if (bar.getDate() != other.getDate() || bar.getDate() != other.getDate()) {
                                        if (j == 0 && (other.getDate() > bar.getDate()
                                                || other.getDate() == bar.getDate() && bar.getDate() < other.getDate())) {
                                            aligned.add(new QuoteCache.PlaceholderPriceBar(0, 0.0F,
                                                    Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                            break;
                                        }
                                        if (j != 0 && (other.getDate() > bar.getDate()
                                                || other.getDate() == bar.getDate() && other.getDate() > bar.getDate())) {
                                            aligned.add(new QuoteCache.PlaceholderPriceBar(0, 0.0F,
                                                    Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                                            break;
                                        }
                                        j++;
                                        continue;
                                    }
                                    aligned.add(other);
                                    j++;
                                }
                            }
                            // Only a match writes j back into start, so the compare list is
                            // scanned forward across main bars. When a placeholder is added
                            // instead, the next main bar rescans from the last matched position.
                            // Both lists must be in ascending date order.
                            start = j;
                            break;
                        }
                    }
                    // If the compare list runs out, the remaining main bars get no entry in the
                    // loop. Placeholders are appended at the tail so that aligned has exactly as
                    // many entries as allItems.
                    while (allItems.size() > aligned.size()) {
                        aligned.add(new QuoteCache.PlaceholderPriceBar(0, 0.0F, Float.MAX_VALUE, 0.0F, 0.0F, 0.0F));
                    }
                }
                compareData = aligned;
                compareWeekData = weekly;
            }
            if (hasIndexData()) {
                indexData = loadBars(PortfolioManager.cacheBySymbol.get(PortfolioManager.getMainIndex()));
            }
        }
    }

    // Dates are packed as (year - 1960) << 9 | month << 5 | day; returns the Sunday starting the date's week.
    public static int toWeekStart(int date) {
        // The packed date keeps the day in the low 5 bits, the month in the next 4 and the year
        // offset from 1960 above them. For example, 18 March 2020 packs to (60 << 9) | (3 << 5) |
        // 18 = 30834.
        Calendar calendar = new GregorianCalendar((date >> 9) + 1960, (date >> 5 & 0xf) - 1, date & 0x1f);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting (day of week - 1) always lands on the Sunday
        // of that week. Calendar handles month and year rollover. For example, 30834, a Wednesday
        // (4), goes back 3 days to 15 March and returns 30831.
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        return (calendar.get(Calendar.YEAR) - 1960) << 9 | (calendar.get(Calendar.MONTH) + 1) << 5
                | calendar.get(Calendar.DAY_OF_MONTH);
    }

    public List<QuoteCache.PriceBar> getMainData() {
        return allItems;
    }

    public List<QuoteCache.PriceBar> getCompareData() {
        return compareData;
    }

    public List<QuoteCache.PriceBar> getIndexData() {
        return indexData;
    }

    public FinancialStatements getStockInfo() {
        return currentStock != null ? currentStock.detail : null;
    }

    public SystemUtils.SecurityType getMarketScheme() {
        // Returns null when no stock is selected.
        return currentStock != null ? CommodityRepository.cache.getCommodity(currentStock.getKey()).getMarket() : null;
    }

    public void showCrossInfo() {
        // The info view is inflated and bound once, then reused.
        if (crossInfo == null) {
            crossInfo = (CrossInfoView) hostActivity.getLayoutInflater().inflate(AppResources.LayoutRes.ta_info, null);
            crossInfo.bindChart(this);
        }
    }

    public void showCrossAt(float x, int index) {
        if (crossInfo == null) {
            crossInfo = (CrossInfoView) hostActivity.getLayoutInflater().inflate(AppResources.LayoutRes.ta_info, null);
            crossInfo.bindChart(this);
        }
        crossInfo.showAtPositionAndRow(x, index);
    }

    public void hideCrossInfo() {
        if (crossInfo != null)
            crossInfo.hideInfo();
    }

    public boolean isCrossInfoShown() {
        return crossInfo != null && crossInfo.isVisibleNow();
    }

    private void ensureForecastInfo() {
        if (forecastInfoView == null) {
            // Inflated against chartFrameHolder for its layout parameters but not attached to it.
            forecastInfoView = (ForecastInfoView) hostActivity.getLayoutInflater().inflate(AppResources.LayoutRes.ta_forecast_info, chartFrameHolder, false);
            forecastInfoView.bind(this);
        }
    }

    private void showForecastInfo() {
        ensureForecastInfo();
        forecastInfoView.refresh();
    }

    private void hideForecastInfo() {
        if (forecastInfoView != null)
            forecastInfoView.hide();
    }

    public boolean isForecastInfoShown() {
        return forecastInfoView != null && forecastInfoView.isExpanded();
    }

    int getForecastCount() {
        return forecastInfoView != null ? forecastInfoView.getForecastCount() : 0;
    }

    public void toggleForecastInfo() {
        if (isForecastInfoShown())
            hideForecastInfo();
        else
            showForecastInfo();
    }

    /** Static: the chart keeps following the newest bar while quotes arrive. */
    public static boolean autoScroll = true;
    /** The trend channel lines are shown (the show-trend-line toggle of the quote screen). */
    public boolean showTrendLine = true;

    /** The complete button of the action plan turns the drawn action lines into price alerts. */
    public class CompleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            commitActionPlan();
        }
    }

    /** No action line is left: the saved action-plan lines of the item are removed. */
    void clearActionPlanState() {
        trendlinechart.saveLineList(new ArrayList<trendlinechart.ChartLine>());
    }

    /** The checked timing reasons as the comma-joined id list stored with a trade. */
    String getSelectedReasons() {
        return TextUtils.join(",", selectedIds);
    }

    /** The trend line chart is the drawing layer over the main chart. */
    private void setupChartViews() {
        trendChart = (trendlinechart) findChildView(AppResources.IdRes.trendlinechart);
    }

    /**
     * Touches on the chart frame reach the drawing layer while a drawing tool is on; the chart
     * views get this fragment as their host before the settings are restored into them.
     */
    private void setupTouch() {
        if (chartFrameHolder != null) {
            chartFrameHolder.setOnTouchListener(new TrendLineTouchListener());
        }
        registerListeners();
    }

    /** The note area shows only in note mode. */
    private void initNoteArea() {
        if (noteArea != null) {
            noteArea.setVisibility(TabFragment.noteMode ? View.VISIBLE : View.GONE);
        }
    }

    /** Rows of the price grid of the main chart. */
    private static final int GRID_ROWS = 4;

    /** Horizontal grid lines dividing the plot (0 to bottom) into GRID_ROWS rows. */
    public void drawGrid(Canvas canvas, int left, float bottom, Paint paint) {
        float right = mainChart.getWidth();
        for (int i = 0; i <= GRID_ROWS; i++) {
            float y = bottom * i / GRID_ROWS;
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    /**
     * The price of each grid line, from mainChart.maxValue at the top to minValue at the bottom, at
     * the visible left edge; with "Compare with index" the symbol's scale spans the upper half and
     * the index's (bandMax to bandMin) its band below, as drawBars places them; the other compare
     * modes draw changes, in percent.
     */
    public void drawPriceAxis(Canvas canvas, int left, float bottom, Paint paint, List<PriceBar> bars) {
        if (bars == null || bars.isEmpty()) {
            return;
        }
        Paint text = new Paint(paint);
        text.setColor(TabFragment.dayNightFlag ? Color.WHITE : Color.BLACK);
        float x = (chartScroll != null ? chartScroll.getScrollX() : left) + 2;
        boolean split = TabFragment.buttonsHighlighted && MainValueView.valueMode == 1;
        float middle = bottom / 2, band = middle - getResources().getDimension(AppResources.DimenRes.tachart_value_height);
        double range = mainChart.maxValue - mainChart.minValue;
        for (int i = 0; i <= GRID_ROWS; i++) {
            float y = bottom * i / GRID_ROWS;
            double value = !split ? mainChart.maxValue - range * i / GRID_ROWS
                    : y <= middle ? mainChart.minValue + (middle - y) * range / middle
                    : mainChart.bandMin + (bottom - y) * (mainChart.bandMax - mainChart.bandMin) / band;
            // a short chart or an index band without bars leaves a line unlabelled
            if (bottom / GRID_ROWS < text.getTextSize() * 2 && i % 2 == 1 || split && y > middle && mainChart.bandMax == mainChart.bandMin) {
                continue;
            }
            String label = split && y > middle ? PriceFormatter.formatPrice(Chart.conditions[0].name, (float) value)
                    : TabFragment.buttonsHighlighted && !split ? String.format(java.util.Locale.US, "%+.1f%%", value * 100) : PriceFormatter.formatPrice(value);
            // below its line, the bottom one above it, so neighbours stand apart on a short chart
            canvas.drawText(label, x, i < GRID_ROWS ? y + text.getTextSize() : y - 2, text);
        }
    }

    /** Drops the line selection of the drawing layer. */
    void clearSelection() {
        trendChart.clearSelection();
    }

    /** Height the first sub chart gives up in the compact layout, where the value row is hidden. */
    int getHeightOffset() {
        return TabFragment.compactMode ? (int) getResources().getDimension(AppResources.DimenRes.tachart_value_height) : 0;
    }

    /** A short hint over the chart. */
    public void showTip(String text) {
        ToastHelper.showToast(hostActivity, text);
    }

    private void updateUsToolbar() {
        updateButtons();
    }

    private void loadChartData() {
        requestStockData();
    }

    private void updateValueViews() {
        if (valueFrame != null) {
            valueFrame.invalidate();
        }
    }

    /** Removes the system support and channel lines that auto support drew. */
    public void clearAutoLines() {
        trendChart.clearChannels();
        mainChart.channelLines.clear();
        trendChart.refresh();
    }

    public void updateChartLayout() {
        relayoutCharts();
        mainChart.invalidate();
    }

    /** Removes the lines drawn by hand on the current item and period, saved ones too. */
    public static void clearPaintLines() {
        if (TabFragment.period != null) {
            trendlinechart.paintAnalysisDb.deleteByCommodity("PaintAnlysisTable",
                    PortfolioManager.getDefaultItem() + TabFragment.period.toString());
        }
    }

    public void updateTrendButtons() {
        if (showTrendLineIcon != null) {
            showTrendLineIcon.setSelected(showTrendLine);
        }
        updateButtons();
    }

    /** Draws the system support and resistance lines of the current bars. */
    public void showAutoSupport() {
        actionMode = trendlinechart.HighLowMode.System_Support;
        trendChart.updateDefaultLines();
        trendChart.refresh();
    }

    public void showForecast() {
        toggleForecastInfo();
    }

    public void showAdam() {
        toggleForecastMode();
    }

    public boolean isAdamActive() {
        return isForecastEnabled();
    }

    /** The drawing tools tab is the left tab of the chart tool bar. */
    public boolean isLeftTabsActive() {
        return trendlinechart.altDrawMode;
    }

    public void refreshState() {
        updateButtons();
    }

    public void applyTheme() {
        applyThemeColors();
    }

    public void refreshIndicators() {
        mainChart.refreshIndicators();
        subChart1.invalidate();
        subChart2.invalidate();
        lowerSubChart.invalidate();
    }

    public void clearCompare() {
        compareData = new ArrayList<PriceBar>();
        mainChart.setDirty(true);
    }

    /** Back in the action landscape: a running drawing stops first, else the screen closes. */
    public void handleBack() {
        if (trendlinechart.altDrawMode || trendlinechart.autoSupport) {
            trendlinechart.altDrawMode = false;
            trendlinechart.autoSupport = false;
            trendChart.refresh();
        } else if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    List<trendlinechart.ChartLine> getChartLines() {
        return mainChart.calculator.getLines();
    }

    public void updateButtons() {
        // Intraday periods and full screen hide both forecast buttons. Otherwise their selected
        // state mirrors the panel and the mode.
        if (TabFragment.period.isIntraday() || TabFragment.chartFullScreen) {
            if (forecastButton != null)
                forecastButton.setVisibility(View.GONE);
            if (adamButtonLand != null)
                adamButtonLand.setVisibility(View.GONE);
            return;
        }
        if (forecastButton != null) {
            forecastButton.setVisibility(View.VISIBLE);
            forecastButton.setSelected(isForecastInfoShown());
        }
        if (adamButtonLand != null) {
            adamButtonLand.setVisibility(View.VISIBLE);
            adamButtonLand.setSelected(isForecastEnabled());
        }
    }

    public boolean isForecastEnabled() {
        return Quadetec.hasChannelTabs() && forecastMode;
    }

    public void toggleForecastMode() {
        if (forecastMode)
            disableForecastMode();
        else
            enableForecastMode();
    }

    public void enableForecastMode() {
        // Forecast mode needs loaded bars and a non-intraday period; otherwise the call is
        // ignored.
        if (null == allItems || allItems.size() == 0
                || period.isIntraday())
            return;

        // The panel is inflated once and shown only on the transition into forecast mode.
        if (!forecastMode) {
            forecastMode = true;
            ensureForecastInfo();
            forecastInfoView.show();
        }
    }

    public void disableForecastMode() {
        if (forecastMode) {
            forecastMode = false;
            if (forecastInfoView != null)
                forecastInfoView.dismiss();
        }
    }

    int getValueFrameHeight() {
        // The height is 1.2 times the dimension, for example 50 px gives 60. It is 0 when
        // fragments are disabled or blockFlagB is set.
        return FragmentTabActivity.fragmentsEnabled
                && !TabFragment.blockFlagB
                ? (int) (1.2 * getResources().getDimension(AppResources.DimenRes.tachart_value_height)) : 0;
    }

    ChartScrollView getChartScroll() {
        return chartScroll;
    }

    public static void setOptionB(boolean on) {
        chartReady2 = on;
    }

    public static void setOptionC(boolean on) {
        dataReady = on;
    }

    public static void setOptionD(boolean on) {
        layoutReady = on;
    }

    public static boolean isOptionB() {
        return chartReady2;
    }

    public static boolean isOptionC() {
        return dataReady;
    }

    public static boolean isOptionD() {
        return layoutReady;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // frameCount tracks fingers down. ACTION_DOWN sets it to 1, pointer down and up
                // adjust it, and ACTION_UP resets it to 0, so a value above 1 means two or more
                // fingers.
                frameCount = 1;
                // Dropping the pending task makes an already scheduled RefreshTask a no-op.
                pendingTask = null;

                updateLastVisibleIndex();
                pendingRedraw = true;
                scaleFactor = event.getX();
                TrendLineView.enableFill = false;
                if (trendlinechart.showLabels) {//紅色趨勢點
                    for (TrendLineView.HighLowMarker mcircle : mainChart.markers) {
                        int pagex = (int) (mainChart.barOffset * getSizeWidth());
                        float startX = mcircle.getXPos();
                        float offset = pagex;
                        int circlex = (int) (startX + offset + getSizeHeight() / 2.0F);

                        int XtouchtoCircle = (int) event.getX() - circlex;//點擊位置與圓心距離
                        int YtouchtoCircle = (int) (event.getY() - (mcircle.getYPos() + 16.0F));
                        Log.e("marlow", "event.getX()" + event.getX() + "getstartx" + (mcircle.getXPos() + offset));
                        Log.e("marlow", "event.getY()" + event.getY() + "mcircle.getstarty()" + mcircle.getYPos());
                        Log.e("marlow", "rangeX" + XtouchtoCircle + "rangeY" + YtouchtoCircle + "getradius:" + Math.pow(mcircle.getRadius(), 2));
                        // A touch counts as hitting a marker within three times its radius,
                        // compared as squared distances.
                        if (Math.pow(XtouchtoCircle, 2) + Math.pow(YtouchtoCircle, 2) <= Math.pow(mcircle.getRadius() * 3, 2)) {

                            crossActive = true;
                            showCrossInfo();
                            Log.e("marlow", "(int) (mcircle.getstartx()/itemWidth()):" + (int) (mcircle.getXPos() / getSizeWidth()) + "index:" + mcircle.getShape());
                            crossInfo.showAtIndex((int) ((mcircle.getXPos() + offset) / getSizeWidth()));
                            crossOnTrend = true;
                            crossTrendIndex = (int) ((mcircle.getXPos() + offset) / getSizeWidth());
                            Log.e("marlow", "showcross");
                        } else {
                            // Every marker overwrites crossOnTrend and crossTrendIndex, so after
                            // the loop they reflect the last marker tested.
                            crossOnTrend = false;
                            crossTrendIndex = 0;
                        }
                    }
                }
                //判斷帽子點
                int i;
                // After a break, i stays on the hit icon and is read again below. When nothing is
                // hit, enableFill stays false and i, now equal to the array length, is never used
                // as an index.
                for (i = 0; i < mainChart.iconPositions.length; ++i) {
                    if (mainChart.iconPositions[i][2] != 0) {
                        double distance = Math.sqrt(Math.pow(event.getX() - mainChart.iconPositions[i][1], 2) + Math.pow(event.getY() - mainChart.iconPositions[i][2], 2));
                        if (distance < backgroundBitmap.getHeight()) {
                            TrendLineView.enableFill = true;
                            break;
                        }
                    }
                }

                // Touches are handled only while the chart's start index lies inside the loaded
                // bars.
                if (mainChart.getStartIndex() < allItems.size()) {
                    if (TrendLineView.enableFill) {
                        hideCrossInfo();

                        showCrossAt(event.getX(), (int) mainChart.iconPositions[i][0]);
                        // Leaving the switch here also skips scheduling the redraw timer for this
                        // touch.
                        break;
                    } else if (TabFragment.blockFlagB) {
                        crossActive = true;
                        showCrossInfo();
                    }

                    // RedrawTask fires after the system long-press timeout. It does nothing if
                    // ACTION_UP, ACTION_CANCEL or another action has already cleared
                    // pendingRedraw.
                    delayTimer.schedule(new RedrawTask(), ViewConfiguration.getLongPressTimeout());
                }

                break;
            }

            case MotionEvent.ACTION_UP:

                frameCount = 0;
                if (pendingRedraw && !suppressRedraw) {
                    if (isOutsideCharts(event.getY()) && crossInfo != null && !TrendLineView.enableFill) {
                        // try the touched index, then its neighbours
                        int touchindex = crossInfo.indexForPosition(event.getX());
                        if (handleTouchSelection(touchindex, event)) {
                            hideCrossInfo();
                            break;
                        }
                        if (handleTouchSelection(touchindex + 1, event)) {
                            hideCrossInfo();
                            break;
                        }
                        if (handleTouchSelection(touchindex - 1, event)) {
                            hideCrossInfo();
                            break;
                        }
                    }
                }
                else if (crossInfo != null && !TrendLineView.enableFill)
                    crossInfo.moveToPosition(event.getX());

                pendingRedraw = false;
                crossActive = false;

                // After a multi-finger gesture, redraw stays suppressed until resetCrossRunnable
                // runs 2000 ms later. A new second finger cancels that callback.
                if (suppressRedraw) {
                    handler2.postDelayed(resetCrossRunnable, 2000);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (crossInfo != null && !TrendLineView.enableFill)
                    crossInfo.moveToPosition(event.getX());

                pendingRedraw = false;
                crossActive = false;
                hideCrossInfo();
                break;

            case MotionEvent.ACTION_MOVE:
                Log.e("marlow", "ScrollViewTouch");
                if (crossActive) {
                    if (crossOnTrend && trendlinechart.showLabels) {
                        if (crossInfo != null && !TrendLineView.enableFill) {

                            crossInfo.moveToIndex(crossTrendIndex);

                        }
                    } else {
                        if (crossInfo != null && !TrendLineView.enableFill)
                            crossInfo.moveToPosition(event.getX());
                    }

                } else if (crossInfo != null && !TrendLineView.enableFill) {
                    hideCrossInfo();

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                hideCrossInfo();
                ++frameCount;

                if (frameCount > 1) {
                    handler2.removeCallbacks(resetCrossRunnable);
                    suppressRedraw = true;
                    if (crossInfo != null) hideCrossInfo();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                --frameCount;
                break;
            default:
                pendingRedraw = false;
                break;
        }
    }

    public void exitZoom(boolean zoomed) {
        pendingRedraw = false;
        mainChart.setZoomMode(false);
        if (trendChart != null) {
            trendChart.refresh();
        }
    }

    public void scheduleLongPress() {
        if (!mainChart.isZoomMode()) {
            // Each call schedules a new task on the shared timer, and only the task stored last can
            // run its action after 1000 ms. Nothing is scheduled in zoom mode.
            pendingTask = new RefreshTask();
            delayTimer.schedule(pendingTask, 1000);
        }
    }

    public void cancelLongPress() {
        pendingTask = null;
    }

    public boolean isOutsideCharts(float y) {
        // When the cross info is not shown, every y position counts as outside the sub charts.
        if (!isCrossInfoShown())
            return true;
        if (subChart1.containsY(y))
            return false;
        if (subChart2.containsY(y))
            return false;
        if (lowerSubChart.containsY(y))
            return false;
        return true;
    }

    public void applyTextSize(TextSize size, float width, float height) {
        // Calling again with the current size does nothing, so markers are not cleared needlessly.
        if (size.width == width && size.height == height)
            return;
        size.setSize(width, height);
        // A size change invalidates marker and unfinished power line positions on the trend
        // product outside full screen, so they are dropped and rebuilt.
        if (Quadetec.isTrendProduct() && !TabFragment.chartFullScreen) {
            mainChart.markers.clear();
            trendChart.clearUnfinishedPower();
        }
    }

    public void refreshTabData() {

        if (currentStock != null && tabFragment != null)
            tabFragment.showStockInfo(currentStock.getDisplayName(), currentStock.getKey());
    }

    public String getMarketCode() {
        return currentCode;
    }

    public boolean isTaiwanMarket() {
        return currentCode.equals("TW");
    }

    public boolean isDivergenceShown() {
        return divergenceFlag;
    }

    public boolean hasIndexData() {
        return futureMode;
    }

    public boolean hasEventAt(int xPosition) {
        // Events apply only to daily periods with Taiwan news and realtime data present.
        if (!getPeriod().isDaily() || !Quadetec.isNewsForTaiwan()
                || currentStock == null || currentStock.realtime == null)
            return false;
        List<Integer> eventIndices = currentStock.realtime.getIndexList();
        // contains compares boxed values with equals, so the index matches by value.
        return eventIndices.size() > 0 ? eventIndices.contains(Integer.valueOf(xPosition)) : false;
    }

    public void refreshChart() {
        if (Quadetec.isCompactMode()) {
            // This is set before the null-view check, so compact mode always forces a spacing of
            // 1.
            barSpacing = 1;
        }
        // There is no view before creation or after destruction, so nothing below may run.
        if (getView() == null) {
            return;
        }
        registerListeners();

        // Number of sub charts shown below the main chart
        int mode = getChartCount();
        // Later flags override earlier ones. chartFullScreen wins among these, and blockFlagB
        // below forces 1 over all of them.
        if (TabFragment.hideChartButtonFlag) mode = 1;
        if (TabFragment.isSelecting) mode = 2;
        if (TabFragment.isPressed) mode = 1;
        if (TabFragment.isShowing) mode = 0;
        if (TabFragment.blockFlagA) mode = 1;
        if (TabFragment.chartFullScreen) mode = 0;

        if (TabFragment.blockFlagB) {
            editText.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            subChart1.setChartVisibility(View.GONE);
            lowerSubChart.setChartVisibility(View.GONE);
            subValueView2.setVisibility(View.INVISIBLE);
            mode = 1;
        } else {
            editText.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        // Modes outside 0 to 3 leave the sub-chart layout unchanged.
        switch (mode) {
            case 0:
                // Full screen and the trend product use a period of 3. Otherwise 6 is used when no
                // sub chart is shown.
                if (TabFragment.chartFullScreen || Quadetec.isTrendProduct()) {
                    TrendLineView.defaultPeriod = 3;
                } else {
                    TrendLineView.defaultPeriod = 6;
                }
                mainChart.setDirty(true);
                lowerSubChart.hide();
                subChart1.hide();
                subChart2.hide();
                mainChart.layoutAlone();
                if (Quadetec.isTrendProduct() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_one));
                } else if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_max));
                }
                break;

            case 1:
                TrendLineView.defaultPeriod = 3;
                mainChart.setDirty(true);
                subChart1.show();
                subChart1.relayoutBottom();
                subChart2.hide();
                lowerSubChart.hide();
                subChart1.setValueMarginBottom(subChart2);
                mainChart.layoutWithSubCharts();
                if (Quadetec.isTrendProduct() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_two));
                } else if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                }
                break;

            case 2:
                TrendLineView.defaultPeriod = 3;
                mainChart.setDirty(true);
                subChart1.show();
                subChart1.restoreBottom();
                subChart2.show();
                subChart2.relayoutBottom();
                lowerSubChart.hide();
                subChart1.setValueMarginBottom(subChart2);
                mainChart.layoutWithSubCharts();
                Log.e("peter", "stearea");
                if (Quadetec.isTrendProduct() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_three));
                } else if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                }
                break;

            case 3:
                Log.e("peter", "steareaindex3");
                TrendLineView.defaultPeriod = 3;
                mainChart.setDirty(true);
                subChart1.show();
                subChart1.restoreBottom();
                subChart2.show();
                subChart2.restoreBottom();
                lowerSubChart.show();
                subChart1.setValueMarginBottom(subChart2);
                mainChart.layoutWithSubCharts();
                if (Quadetec.isUsMarket() && tabFragment != null) {
                    tabFragment.mainImageButton.setImageDrawable(hostActivity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                }
                break;
        }

        // In full screen, the frames and the main chart are not invalidated or relaid out.
        if (!TabFragment.chartFullScreen) {
            chartFrame.invalidate();
            valueFrame.invalidate();
            mainChart.prepareRedraw();
            hideCrossInfo();
            mainChart.applyLayout();
            mainChart.requestLayout();
            trendChart.requestLayout();
        }

        // This runs after the switch and hides every sub chart, whatever mode was laid out.
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            subChart1.hide();
            subChart2.hide();
            lowerSubChart.hide();
            mainChart.layoutAlone();
            mainChart.setDirty(true);
        }
        // a hidden sub chart's row leaves no blank band (full screen hides the rows itself)
        if (!TabFragment.chartFullScreen) {
            for (View chart : new View[] { subChart1, subChart2, lowerSubChart }) {
                ((View) chart.getParent()).setVisibility(chart.getVisibility());
            }
        }
    }

    public String getCurrentName() {
        // With no current stock, the default portfolio item is used. Its symbol must be present in
        // cacheBySymbol.
        if (currentStock == null) {
            String stockNo = PortfolioManager.getDefaultItem();
            return PortfolioManager.cacheBySymbol.get(stockNo).getExchange();
        }
        return currentStock.getExchange();
    }


    private void showClearDialog() {
        String message = getText(AppResources.StringRes.Q98_action_needClear_message).toString();
        StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(hostActivity, AppResources.StyleRes.BaseDialogTheme);
        dialogBuilder.setTitle((CharSequence) null)
                .setMessage(message)
                .setNegativeButton(AppResources.StringRes.cancal_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The channel dialog opens only after the user confirms. Cancel leaves
                        // everything as it was.
                        showChannelDialog();
                        dialog.dismiss();
                    }
                }).show();
    }

    public void setButtonsEnabled(boolean enabled) {
        buttonOne.setEnabled(enabled);
        buttonTwo.setEnabled(enabled);
        buttonThree.setEnabled(enabled);
    }

    public void showChannelDialog() {
        // The dialog is built once and reused, so channelIndex only sets the preselected item the
        // first time it is shown.
        if (alertDialog == null) {
            String[] channelNames = getResources().getStringArray(AppResources.ArrayRes.channel_system_set);
            String singleChoiceDialogTitle = getResources().getString(AppResources.StringRes.Q98_action_channel_setting_title);
            alertDialog = new AlertDialogHelper(hostActivity)
                    .createSingleChoiceDialog(channelNames, channelIndex, singleChoiceDialogTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            channelIndex = which;
                            trendlinechart.altDrawMode = true;
                            atEnd = true;
                            // The current side's alert conditions and saved drawings are cleared
                            // before the new channel settings are applied.
                            saveNotifySettings();
                            trendChart.resetAll();
                            trendChart.gainList.clear();
                            trendChart.anchorList.clear();
                            // A moving-average indicator is kept. Any other indicator is reset to
                            // the default.
                            if (!mainChart.getIndicator().equals(TrendLineView.IndicatorType.MOVING_AVERAGE)) {
                                mainChart.setIndicator(TrendLineView.IndicatorType.DEFAULT);
                            }
                            mainChart.setDirty(true);
                            extraButton.setVisibility(View.VISIBLE);
                            setButtonsEnabled(true);
                            mainChart.setOffset(0.0f, 0.0f);
                            // The list position and the channel type index are swapped for the
                            // first two entries: item 0 selects ChannelType index 1, and item 1
                            // selects index 0.
                            if (channelIndex == 0) {
                                trendlinechart.confirmed = false;
                                trendlinechart.completed = true;
                                trendlinechart.changed = false;
                                MainContentChart.bollingerChannelMode = false;
                                trendlinechart.forceRedraw = false;
                                actionMode = trendlinechart.HighLowMode.fromIndex(1);
                                buttonB.setVisibility(View.GONE);
                                chartLayout2.setVisibility(View.VISIBLE);
                                setActionButtonsEnabled(true);
                                mainButton.setVisibility(View.GONE);
                            } else if (channelIndex == 1) {
                                trendlinechart.confirmed = false;
                                trendlinechart.completed = true;
                                trendlinechart.changed = false;
                                MainContentChart.bollingerChannelMode = false;
                                trendlinechart.forceRedraw = false;
                                actionMode = trendlinechart.HighLowMode.fromIndex(0);
                                setActionButtonsEnabled(false);
                                buttonB.setVisibility(View.VISIBLE);
                                chartLayout2.setVisibility(View.INVISIBLE);
                                mainButton.setVisibility(View.GONE);
                            } else if (channelIndex == 2) {
                                trendlinechart.completed = false;
                                trendlinechart.confirmed = false;
                                trendlinechart.changed = false;
                                MainContentChart.bollingerChannelMode = false;
                                actionMode = trendlinechart.HighLowMode.NONE;
                                lineType = trendlinechart.LineType.fromIndex(1);
                                titleText.setText(getString(AppResources.StringRes.Q98_action_two_line_message));
                                chartLayout2.setVisibility(View.INVISIBLE);
                                buttonB.setVisibility(View.VISIBLE);
                                mainButton.setVisibility(View.GONE);
                                setActionButtonsEnabled(false);
                            } else if (channelIndex == 3) {
                                trendlinechart.completed = false;
                                trendlinechart.confirmed = false;
                                trendlinechart.changed = false;
                                MainContentChart.bollingerChannelMode = true;
                                extraButton.setVisibility(View.GONE);
                                mainChart.channelLines.clear();
                                if (mainChart.setIndicator(TrendLineView.IndicatorType.BOLLINGER)) {
                                    mainChart.setDirty(true);
                                    mainChart.rebuildIndicator();
                                }
                                buttonB.setVisibility(View.GONE);
                                chartLayout2.setVisibility(View.VISIBLE);
                                mainButton.setVisibility(View.GONE);
                            }
                            SharedPreferences appResource = Quadetec.appContext().getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
                            if (appResource.getBoolean("BtnMoreDown", true)) {
                                // The chosen position is stored on the side selected by the same
                                // preference. The default item must exist in itemsByCode.
                                WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).setLongActionPosition(channelIndex);
                            } else if (!appResource.getBoolean("BtnMoreDown", true)) {
                                WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).setShortActionPosition(channelIndex);
                            }
                            showActionPlan();
                            TabFragment.barCount = 100;
                            // The chart width is split across the 100 bars set just above. A
                            // 1080-pixel scroll view gives 10.8 by 8.8. TextSize raises values
                            // below 6 by 4 outside the trend product.
                            applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100.0f, (chartScroll.getWidth() / 100.0f) - 2.0f);
                            setDateScale(TextSize.Size1, true);
                            barCountChanged = false;
                            needsRedraw = true;
                            mainChart.reloadDrawing();
                            trendChart.invalidate();
                            resetActionButtons();
                            showMainButtons();
                            // The dialog is dismissed only after all state and layout changes have
                            // been applied.
                            alertDialog.dismiss();
                        }
                    });
        }
        StyledAlertDialogBuilder.showImmersive(hostActivity, alertDialog);
    }

    /**
     * Clears the current stock's long or short alert conditions and removes its saved drawings.
     */
    private static void saveNotifySettings() {
        PaintAnalysisDb paintDb = new PaintAnalysisDb(Quadetec.appContext(), "trend_PaintAnlysisTable");
        IndicatorDatabase indicatorDb = new IndicatorDatabase(Quadetec.appContext(), "db_IndicatorFakeLineDataTable");
        WatchListNotifyStore notifyDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
        SharedPreferences appResource = Quadetec.appContext().getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE);
        ContentValues contentValues = new ContentValues();
        String stockNo = PortfolioManager.getDefaultItem();
        NotifySetting setting = WiselyNotifySetting.itemsByCode.get(stockNo);
        // A missing entry triggers one full reload before the setting is fetched again.
        if (setting == null) {
            WiselyNotifySetting.reloadAll();
        }
        NotifySetting wiselySetting = WiselyNotifySetting.itemsByCode.get(stockNo);
        String suffix;
        // An unset "BtnMoreDown" preference counts as the long side. The same key also picks the
        // side in the channel dialog and the table written below, so all of them must read it the
        // same way.
        if (appResource.getBoolean("BtnMoreDown", true)) {
            suffix = "long";
            wiselySetting.setLongGain(null);
            wiselySetting.setLongYesterdayGain(null);
            wiselySetting.setLongStop(null);
            wiselySetting.setLongYesterdayStop(null);
            wiselySetting.setLongBearish(null);
            wiselySetting.setLongBullish(null);
            wiselySetting.setLongPeakOverBullish(false);
            wiselySetting.setLongDipUnderBearish(false);
            wiselySetting.setLongUpTrend(false);
            wiselySetting.setLongDownTrend(false);
            wiselySetting.setLongActionPosition(-1);
            wiselySetting.setLongGainClicked(false);
            wiselySetting.setLongStopClicked(false);
            wiselySetting.setLongBullishClicked(false);
            wiselySetting.setLongBearishClicked(false);
            // The values are read back from the same map entry after clearing, so the row written
            // holds the cleared state: null prices, false flags, position -1 and click flags of 0.
            NotifySetting saveSettings = WiselyNotifySetting.itemsByCode.get(stockNo);
            contentValues.put("_pain_gain", saveSettings.getLongGain());
            contentValues.put("_pain_stop", saveSettings.getLongStop());
            contentValues.put("_pain_yesterday_gain", saveSettings.getLongYesterdayGain());
            contentValues.put("_pain_yesterday_stop", saveSettings.getLongYesterdayStop());
            contentValues.put("_pain_bearish", saveSettings.getLongBearish());
            contentValues.put("_pain_bullish", saveSettings.getLongBullish());
            // Condition flags are stored as Booleans, while the click flags are stored as 0/1
            // integers.
            contentValues.put("_peak_over_bullish_1", Boolean.valueOf(saveSettings.isLongPeakOverBullish()));
            contentValues.put("_dip_under_bearish_1", Boolean.valueOf(saveSettings.isLongDipUnderBearish()));
            contentValues.put("_up_trend", Boolean.valueOf(saveSettings.isLongUpTrend()));
            contentValues.put("_down_trend", Boolean.valueOf(saveSettings.isLongDownTrend()));
            contentValues.put("_pain_action_position", Integer.valueOf(saveSettings.getLongActionPosition()));
            contentValues.put("_stop_value_hasbeencilck", Integer.valueOf(saveSettings.isLongStopClicked() ? 1 : 0));
            contentValues.put("_gain_value_hasbeencilck", Integer.valueOf(saveSettings.isLongGainClicked() ? 1 : 0));
            contentValues.put("_bearish_value_hasbeencilck", Integer.valueOf(saveSettings.isLongBearishClicked() ? 1 : 0));
            contentValues.put("_bullish_value_hasbeencilck", Integer.valueOf(saveSettings.isLongBullishClicked() ? 1 : 0));
        } else {
            suffix = "short";
            wiselySetting.setShortGain(null);
            wiselySetting.setShortYesterdayGain(null);
            wiselySetting.setShortStop(null);
            wiselySetting.setShortYesterdayStop(null);
            wiselySetting.setShortBearish(null);
            wiselySetting.setShortBullish(null);
            wiselySetting.setShortPeakOverBullish(false);
            wiselySetting.setShortDipUnderBearish(false);
            wiselySetting.setShortUpTrend(false);
            wiselySetting.setShortDownTrend(false);
            wiselySetting.setShortActionPosition(-1);
            wiselySetting.setShortGainClicked(false);
            wiselySetting.setShortStopClicked(false);
            wiselySetting.setShortBullishClicked(false);
            wiselySetting.setShortBearishClicked(false);
            NotifySetting saveSettings = WiselyNotifySetting.itemsByCode.get(stockNo);
            contentValues.put("_pain_gain", saveSettings.getShortGain());
            contentValues.put("_pain_stop", saveSettings.getShortStop());
            contentValues.put("_pain_yesterday_gain", saveSettings.getShortYesterdayGain());
            contentValues.put("_pain_yesterday_stop", saveSettings.getShortYesterdayStop());
            contentValues.put("_pain_bearish", saveSettings.getShortBearish());
            contentValues.put("_pain_bullish", saveSettings.getShortBullish());
            contentValues.put("_peak_over_bullish_1", Boolean.valueOf(saveSettings.isShortPeakOverBullish()));
            contentValues.put("_dip_under_bearish_1", Boolean.valueOf(saveSettings.isShortDipUnderBearish()));
            contentValues.put("_up_trend", Boolean.valueOf(saveSettings.isShortUpTrend()));
            contentValues.put("_down_trend", Boolean.valueOf(saveSettings.isShortDownTrend()));
            contentValues.put("_pain_action_position", Integer.valueOf(saveSettings.getShortActionPosition()));
            contentValues.put("_stop_value_hasbeencilck", Integer.valueOf(saveSettings.isShortStopClicked() ? 1 : 0));
            contentValues.put("_gain_value_hasbeencilck", Integer.valueOf(saveSettings.isShortGainClicked() ? 1 : 0));
            contentValues.put("_bearish_value_hasbeencilck", Integer.valueOf(saveSettings.isShortBearishClicked() ? 1 : 0));
            contentValues.put("_bullish_value_hasbeencilck", Integer.valueOf(saveSettings.isShortBullishClicked() ? 1 : 0));
        }
        // The table is chosen from the same preference as the suffix, so the row and the drawings
        // cleared belong to one side.
        if (appResource.getBoolean("BtnMoreDown", true)) {
            notifyDb.updateByCommodity("WatchListNotifyCondition_long", contentValues, stockNo);
        } else {
            notifyDb.updateByCommodity("WatchListNotifyCondition_short", contentValues, stockNo);
        }

        // Drawing rows are keyed by the stock number with "long" or "short" appended and no
        // separator, so the side cleared here must match the side chosen above.
        paintDb.deleteByCommodity("PaintAnlysisTable", stockNo + suffix);
        indicatorDb.deleteByCommodity("IndicatorFakeLineDataTable", stockNo + suffix);
        // All three stores are opened on every call and closed here before returning.
        notifyDb.closeDatabase();
        paintDb.close();
        indicatorDb.close();
    }

    private ResponsiveProgressDialog dialog;
    private ResponsiveProgressDialog dialog2;
    private ResponsiveProgressDialog dialog3;
    MainButton weeklyButton;
    MainButton monthlyButton;
    MainButton sixtyminuteButton;
    MainButton dailyButton2;
    MainButton weeklyButton2;
    MainButton monthlyButton2;
    public MainButton sixtyminuteButton2;
    ImageButton favoriteButton;

    /**
     * Rebuilds the indicator icons from the selected ids and returns the ids joined by commas.
     */
    private String rebuildIndicatorViews() {
        // An empty selectedIds clears the container and returns "".
        String result = "";
        if (Quadetec.isTrendProduct()) {
            // Old views are removed first so that repeated calls rebuild the icons instead of
            // stacking them.
            indicatorContainer.removeAllViews();
            for (int k = 0; k < selectedIds.size(); k++) {
                // Ids must be numeric strings, or Integer.parseInt throws NumberFormatException.
                // In this branch the ids are used as they are. For example, "105" is below 190, so
                // it gets icon 105 % 100 = 5 and, being 100 or more, the long-period label.
                int value = Integer.parseInt(selectedIds.get(k));
                if (value < 190) {
                    ImageView imageView = new ImageView(hostActivity);
                    imageView.setImageDrawable(TrendDatabase.getIconDrawable(Quadetec.appContext(),
                            value % 100,
                            0));

                    TextView size = new TextView(hostActivity);
                    // The dimension is rounded before it is halved, so a 31px dimension gives
                    // 15.5px and a 30px one gives 15px.
                    size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Math.round(getResources()
                                    .getDimension(R.dimen.quadetec_left_header_text_size))
                                    * 0.5f);

                    if (value < 100) {
                        size.setText(Integer.toString(TrendCriteria.shortPeriod));
                    } else {
                        size.setText(Integer.toString(TrendCriteria.longPeriod));
                    }

                    View view = wrapWithLabel(imageView,
                            Math.round(getResources().getDimension(
                                    R.dimen.tachart_note_linear_height)),
                            size, true);
                    indicatorContainer.addView(view);
                } else {
                    // Ids of 190 and above select DIY settings by value % 100. For example, "195"
                    // reads DIY entry 95.
                    TrendDatabase.TrendSettings s = TrendDatabase.loadSettings(
                            value % 100, 0);
                    if (s.isEmpty()) {
                        // Removing an empty settings entry deletes it from selectedIds itself, and
                        // the k-- keeps the element that shifts into slot k from being skipped.
                        // The joined string is built after this loop, so it leaves out the removed
                        // ids.
                        selectedIds.remove(k);
                        k--;
                    } else {
                        DIYTrendView diyView = new DIYTrendView(hostActivity);
                        diyView.setPositionDelayed(s.getPosition(), 100);
                        diyView.setIsIcon(true);
                        diyView.setReasonPattern(true);
                        diyView.setBackgroundResource(R.drawable.trend_bg);

                        TextView size = new TextView(hostActivity);
                        size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                Math.round(getResources()
                                        .getDimension(R.dimen.quadetec_left_header_text_size))
                                        * 0.5f);
                        size.setText(s.getPeriodCount() + "");

                        View view = wrapWithLabel(diyView,
                                Math.round(getResources().getDimension(
                                        R.dimen.tachart_note_linear_height)),
                                size, true);
                        indicatorContainer.addView(view);
                    }
                }
            }

            // Commas go only between ids, never after the last. For example, ["3","7"] gives
            // "3,7".
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i != selectedIds.size() - 1) {
                    result += selectedIds.get(i) + ",";
                } else {
                    result += selectedIds.get(i);
                }
            }
        } else if (Quadetec.isTimingProduct()) {
            indicatorContainer.removeAllViews();
            for (int k = 0; k < selectedIds.size(); k++) {
                // This branch shifts the ids down by one before use. For example, id "50" gives
                // value 49, which falls in the icon range: icon (49 - 48) % 6 = 1 with label "20".
                int value = Integer.parseInt(selectedIds.get(k)) - 1;
                View view;
                if (value < 48) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.tachart_note_linear_height),
                            (int) getResources().getDimension(R.dimen.tachart_note_linear_height));
                    if (value < 24) {
                        view = CandlestickData.createView(hostActivity,
                                0, value / 12, value % 12, 7);
                    } else {
                        view = CandlestickData.createView(hostActivity,
                                1, value / 36, value % 12, 7);
                    }
                    view.setLayoutParams(params);
                } else if (value < 60) {
                    ImageView imageView = new ImageView(hostActivity);
                    imageView.setImageDrawable(TrendDatabase.getIconDrawable(Quadetec.appContext(),
                            (value - 48) % 6,
                            0));

                    TextView size = new TextView(hostActivity);
                    size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Math.round(getResources()
                                    .getDimension(R.dimen.quadetec_left_header_text_size))
                                    * 0.5f);

                    // Values 48 to 53 are labelled "20" and values 54 to 59 are labelled "44".
                    if (value < 54) {
                        size.setText("20");
                    } else {
                        size.setText("44");
                    }

                    view = wrapWithLabel(imageView,
                            Math.round(getResources().getDimension(
                                    R.dimen.tachart_note_linear_height)),
                            size, true);
                } else {
                    // From 60 up, the value minus 60 indexes the DIY settings. Unlike the trend
                    // branch, an empty entry stays in selectedIds and shows a placeholder image
                    // chosen by whether the value is even or odd.
                    TrendDatabase.TrendSettings s = TrendDatabase.loadSettings(
                            value - 60,
                            0);
                    if (s.isEmpty()) {
                        ImageView imageView = new ImageView(hostActivity);
                        imageView.setImageResource(value % 2 == 0 ?
                                R.drawable.trend_empty_1 : R.drawable.trend_empty_2);
                        view = wrapWithLabel(imageView,
                                Math.round(getResources().getDimension(
                                        R.dimen.tachart_note_linear_height)),
                                null, true);
                    } else {
                        DIYTrendView diyView = new DIYTrendView(hostActivity);
                        diyView.setPositionDelayed(s.getPosition(), 100);
                        diyView.setIsIcon(true);
                        diyView.setReasonPattern(true);
                        diyView.setBackgroundResource(R.drawable.trend_bg);

                        TextView size = new TextView(hostActivity);
                        size.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                Math.round(getResources()
                                        .getDimension(R.dimen.quadetec_left_header_text_size))
                                        * 0.5f);
                        size.setText(s.getPeriodCount() + "");

                        view = wrapWithLabel(diyView,
                                Math.round(getResources().getDimension(
                                        R.dimen.tachart_note_linear_height)),
                                size, true);
                    }
                }
                indicatorContainer.addView(view);
            }
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i != selectedIds.size() - 1) {
                    result += selectedIds.get(i) + ",";
                } else {
                    result += selectedIds.get(i);
                }
            }
        } else {
            indicatorContainer.removeAllViews();

            for (int k = 0; k < selectedIds.size(); k++) {
                // For example, id "30" gives value 29. That is 24 or more, so it calls
                // createView(..., 1, 29 / 36 = 0, 29 % 12 = 5, 7).
                int value = Integer.parseInt(selectedIds.get(k)) - 1;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.tachart_note_linear_height),
                        (int) getResources().getDimension(R.dimen.tachart_note_linear_height));
                View view;
                if (value < 24) {
                    view = CandlestickData.createView(hostActivity,
                            0, value / 12, value % 12, 7);
                } else if (value < 48) {
                    view = CandlestickData.createView(hostActivity,
                            1, value / 36, value % 12, 7);
                } else {
                    view = null;
                }
                if (view != null) {
                    view.setLayoutParams(params);
                    indicatorContainer.addView(view);
                }
            }
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i != selectedIds.size() - 1) {
                    result += selectedIds.get(i) + ",";
                } else {
                    result += selectedIds.get(i);
                }
            }
        }
        return result;
    }

    public void refreshFavoriteState() {
        List<String> watchList = new ArrayList<>();

        PortfolioManager manager = PortfolioManager.getSelectedPortfolio();
        List<String> symbolList;

        // The symbols are copied while holding the list's own lock, so the loop below runs on a
        // snapshot instead of a list that other holders of the same lock may change.
        synchronized (manager.symbols) {
            symbolList = new ArrayList<>(manager.symbols);
        }

        for (int i = 0; i < symbolList.size(); i++) {
            // Entries are compared only up to their first colon. An entry with no colon is
            // compared whole.
            watchList.add(symbolList.get(i).split(":")[0]);
        }

        // The favorite button shows only when the symbol is in the watchlist and its stored flag
        // is "1". Otherwise both buttons are hidden.
        if (watchList.contains(currentStock.getSymbol())) {
            checkFavorite(currentStock.getSymbol());
        } else {
            backButton2.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        }
    }

    public boolean checkFavorite(String symbol) {
        // Only the exact string "1" under key symbol + "isFav" counts as a favorite. When the
        // symbol is not a favorite, backButton2 is left unchanged.
        if (PreferenceStore.getInstance(hostActivity).getString(
                symbol + "isFav")
                .equals("1")) {
            favoriteButton.setVisibility(View.VISIBLE);
            backButton2.setVisibility(View.GONE);
            return true;
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
        return false;
    }

    public void addFavorite(String symbol) {
        favoriteButton.setVisibility(View.VISIBLE);
        backButton2.setVisibility(View.GONE);
        // The last bar supplies the stored close and date. The main data must hold at least one
        // bar, because an empty list makes get(-1) throw.
        List<QuoteCache.PriceBar> prices = new ArrayList<>(getMainData());
        int size = prices.size()-1;
        float close = prices.get(size).getClose();
        String date = PriceFormatter.formatDate(prices.get(size).getDate());

        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"isFav",
                "1");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"close",
                close+"");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"date",
                date+"");
        WatchlistView.firstLoad = true;
    }

    public void removeFavorite(String symbol) {
        favoriteButton.setVisibility(View.GONE);
        // Favorites are cleared by writing empty strings rather than removing the keys, and ""
        // never matches "1" in checkFavorite.
        PreferenceStore.getInstance(hostActivity).putString(
                symbol + "isFav", "");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"close",
                "");
        PreferenceStore.getInstance(hostActivity).putString(
                symbol+"date",
                "");
        WatchlistView.firstLoad = true;
    }

    public void setChartPeriod(int chartPeriod) {
        // Only 1, 5, 15, 30 and 60 change the period. Any other value leaves TabFragment.period
        // unchanged but still reloads the chart.
        switch (chartPeriod) {
        case 1:
            // A request for 1 gives one-minute bars only for futures. Other security types fall
            // back to five-minute bars.
            if (marketInfo.getMarket() == SystemUtils.SecurityType.Future) {
                sixtyminuteButton.setText(getResources().getString(R.string.oneminutely_chart));
                sixtyminuteButton2.setText(getResources().getString(R.string.oneminutely_chart));
                TabFragment.period = QuoteCache.Period.MINUTE_1;
                // The period is saved only outside full-screen, so a choice made in full-screen is
                // not kept as the stored period.
                if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
                }
            } else {
                sixtyminuteButton.setText(getResources().getString(R.string.fiveminutely_chart));
                sixtyminuteButton2.setText(getResources().getString(R.string.fiveminutely_chart));
                TabFragment.period = QuoteCache.Period.MINUTE_5;
                if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
                }
            }
            break;
        case 5:
            sixtyminuteButton.setText(getResources().getString(R.string.fiveminutely_chart));
            sixtyminuteButton2.setText(getResources().getString(R.string.fiveminutely_chart));
            TabFragment.period = QuoteCache.Period.MINUTE_5;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        case 15:
            sixtyminuteButton.setText(getResources().getString(R.string.fitteenminutely_chart));
            sixtyminuteButton2.setText(getResources().getString(R.string.fitteenminutely_chart));
            TabFragment.period = QuoteCache.Period.MINUTE_15;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        case 30:
            sixtyminuteButton.setText(getResources().getString(R.string.thirstyminutely_chart));
            sixtyminuteButton2.setText(getResources().getString(R.string.thirstyminutely_chart));
            TabFragment.period = QuoteCache.Period.MINUTE_30;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        case 60:
            sixtyminuteButton.setText(getResources().getString(R.string.sixtyminutely_chart));
            sixtyminuteButton2.setText(R.string.sixtyminutely_chart);
            TabFragment.period = QuoteCache.Period.MINUTE_60;
            if (!TabFragment.chartFullScreen) {
                PreferenceStore.getInstance(hostActivity).saveChartPeriod(TabFragment.period.name());
            }
            break;
        }
        refreshContent();
    }

    public void refreshChartButtons() {
        // The exchange is used as the title only for the trend product on the US market while in
        // full-screen or with fragments enabled. In every other case the market name is used.
        if (Quadetec.isTrendProduct() && Quadetec.isUsMarket() &&
                (TabFragment.chartFullScreen || FragmentTabActivity.fragmentsEnabled)) {
            updateTitle(marketInfo.getExchange(), currentStock);
        } else {
            updateTitle(marketInfo.getName(), currentStock);
        }

        if (TabFragment.buttonsHighlighted) {
            buttonF.setSelected(true);
            legendText.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);

            String symbol = Chart.conditions[0].name;
            // The symbol's main index is set when it is not yet in cacheBySymbol, before the
            // lookup in the else branch below. If the cache still lacks the symbol, both labels
            // keep their previous text.
            if (!PortfolioManager.cacheBySymbol.containsKey(symbol)) {
                PortfolioManager.setMainIndex(symbol);
            }
            if (tabFragment != null) {
                String text = tabFragment.getTitleText();
                legendText.setText(text);
                infoText.setText(text);
            } else {
                PortfolioEntry stock = PortfolioManager.cacheBySymbol.get(symbol);
                if (stock != null) {
                    legendText.setText(stock.getDisplayName());
                    infoText.setText(stock.getDisplayName());
                }
            }
            legendText.setSelected(true);
            infoText.setSelected(true);
        } else {
            buttonF.setSelected(false);
            legendText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        }

        // autoSupport takes precedence over altDrawMode when both are set.
        if (trendlinechart.autoSupport) {
            clearButton.setSelected(true);
            deleteButton.setSelected(false);
            buttonB.setSelected(true);
            buttonA.setSelected(false);
        } else if (trendlinechart.altDrawMode) {
            clearButton.setSelected(false);
            deleteButton.setSelected(true);
            buttonB.setSelected(false);
            buttonA.setSelected(true);
        } else {
            clearButton.setSelected(false);
            deleteButton.setSelected(false);
            buttonB.setSelected(false);
            buttonA.setSelected(false);
        }

        // Both rows of period buttons are kept in step. Daily, weekly and monthly reset the minute
        // button to its generic label, and each intraday period writes its own interval onto it.
        // Any other period leaves the buttons untouched.
        switch (TabFragment.period) {
        case DAILY:
            dailyButton.setSelected(true);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(false);
            sixtyminuteButton.setText(R.string.minutely_chart);
            dailyButton2.setSelected(true);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(false);
            sixtyminuteButton2.setText(R.string.minutely_chart);
            break;
        case WEEKLY:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(true);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(false);
            sixtyminuteButton.setText(R.string.minutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(true);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(false);
            sixtyminuteButton2.setText(R.string.minutely_chart);
            break;
        case MONTHLY:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(true);
            sixtyminuteButton.setSelected(false);
            sixtyminuteButton.setText(R.string.minutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(true);
            sixtyminuteButton2.setSelected(false);
            sixtyminuteButton2.setText(R.string.minutely_chart);
            break;
        case MINUTE_5:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(getResources().getString(R.string.fiveminutely_chart));
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.fiveminutely_chart);
            break;
        case MINUTE_15:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(getResources().getString(R.string.fitteenminutely_chart));
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.fitteenminutely_chart);
            break;
        case MINUTE_30:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(R.string.thirstyminutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.thirstyminutely_chart);
            break;
        case MINUTE_60:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(R.string.sixtyminutely_chart);
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.sixtyminutely_chart);
            break;
        case MINUTE_1:
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            sixtyminuteButton.setSelected(true);
            sixtyminuteButton.setText(getResources().getString(R.string.oneminutely_chart));
            dailyButton2.setSelected(false);
            weeklyButton2.setSelected(false);
            monthlyButton2.setSelected(false);
            sixtyminuteButton2.setSelected(true);
            sixtyminuteButton2.setText(R.string.oneminutely_chart);
            break;
        default:
            break;
        }
    }

    public void updateTitle(String text, PortfolioEntry stock) {
        // A null headerLabel makes this a no-op, and in that case titleText2 is not updated
        // either.
        if (headerLabel == null) {
            return;
        }
        titleText2.setText(text);
        titleText2.setSelected(true);
        headerLabel.setText(text);
        headerLabel.setSelected(true);
    }

    public void showLoadingDialog() {
        // A dialog that is still showing is reused rather than stacked. The three dialog fields
        // are independent, so up to three loads can show their own dialogs at once.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ResponsiveProgressDialog(hostActivity);
        dialog.setTitle(R.string.loading);
        dialog.setMessage(hostActivity.getResources().getString(R.string.waitting));
        dialog.setProgressStyle(0);
        dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        dialog.show();
        // 60 * 1000 ms is one minute.
        dismissAfterTimeout(60 * 1000, dialog);
    }

    public void showSecondLoadingDialog() {
        if (dialog2 != null && dialog2.isShowing()) {
            return;
        }
        dialog2 = new ResponsiveProgressDialog(hostActivity);
        dialog2.setTitle(R.string.loading);
        dialog2.setMessage(hostActivity.getResources().getString(R.string.waitting));
        dialog2.setProgressStyle(0);
        dialog2.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog2.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        dialog2.show();
        dismissAfterTimeout(60 * 1000, dialog2);
    }

    public void showThirdLoadingDialog() {
        if (dialog3 != null && dialog3.isShowing()) {
            return;
        }
        dialog3 = new ResponsiveProgressDialog(hostActivity);
        dialog3.setTitle(R.string.loading);
        dialog3.setMessage(hostActivity.getResources().getString(R.string.waitting));
        dialog3.setProgressStyle(0);
        dialog3.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog3.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        dialog3.show();
        dismissAfterTimeout(60 * 1000, dialog3);
    }

    public void dismissAfterTimeout(long timeout, final ResponsiveProgressDialog dialog) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A finishing activity skips both the dismiss and the toast.
                if (hostActivity.isFinishing()) {
                    return;
                }
                //关闭
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    ToastHelper.showToast(hostActivity,
                            getResources().getString(R.string.branch_timeout));
                }
            }
        }, timeout);
    }

    public SubChart getPrimarySubChart() {
        return subChart1;
    }

    public SubChart getSecondarySubChart() {
        return subChart2;
    }
    private static int scrollY = 0;
    com.quadetec.android.quadetec.data.commodity.CommodityRepository commodity;

    public SubChart getSecondaryChart() {
        return lowerSubChart;
    }


    public static SubChart.SubChartSettings getSubChartStyleC() {
        return firstSubChartBrokerInfo;
    }

    public static SubChart.SubChartSettings getSubChartStyleD() {
        return secondSubChartBrokerInfo;
    }

    public static SubChart.SubChartSettings getSubChartStyleE() {
        return subChartLayoutC;
    }

    public com.quadetec.android.quadetec.data.cache.PortfolioEntry getCommodity() {
        return currentStock;
    }

    public void resetSelection() {
        // The button updates go through runOnUi, so callers need not be on the UI thread.
        runOnUi(new Runnable() {
            public void run() {
                trendlinechart.altDrawMode = false;
                deleteButton.setSelected(false);
                buttonA.setSelected(false);
            }
        });
    }

    public void toggleEraser() {
        if (Quadetec.isTrendProduct()) {
            hideForecastInfo();
            disableForecastMode();

            // When the portfolio selection is locked, only inactive power lines are cleared and
            // editing ends. Otherwise every line is reset.
            if (TabFragment.portfolioSelectionLocked) {
                trendChart.clearInactivePower();
                mainChart.setEditMode(false);
            } else {
                trendChart.resetAll();
            }

            trendChart.anchorList.clear();
            mainChart.resetDrawing();
            trendlinechart.autoSupport = false;

            if (!TabFragment.chartFullScreen) {
                trendlinechart.completed = false;
            } else {
                trendChart.saveLinesForPlan();

                MainContentChart.planActive = false;

                // Only the system-drawn channel modes reset the bar count and offset. The NONE
                // check below covers hand-drawn trend and parallel lines.
                if (actionMode == trendlinechart.HighLowMode.System_Support || actionMode == trendlinechart.HighLowMode.SetHighLowPoint) {
                    trendlinechart.editing2 = true;
                    TabFragment.barCount = 100;
                    // Each bar gets one hundredth of the scroll width, to match barCount 100. A
                    // 1000 px view passes 10 and 8.
                    applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100f, chartScroll.getWidth() / 100f - 2f);
                    setDateScale(TextSize.Size1, true);
                    barCountChanged = false;
                    needsRedraw = true;
                    mainChart.setOffset(0.0F, 0.0F);
                }

                // A hand-drawn trend or parallel line starts over as incomplete after erasing.
                if (actionMode == trendlinechart.HighLowMode.NONE && (lineType.equals(trendlinechart.LineType.Trend_Line) || lineType.equals(trendlinechart.LineType.Parallel_Line))) {
                    trendlinechart.completed = false;
                }

                // Full-screen erasing ends in draw mode with the action buttons disabled.
                trendlinechart.altDrawMode = true;
                setActionButtonsEnabled(false);
            }

            buttonB.setAlpha(150);
            deleteButton.setSelected(trendlinechart.altDrawMode);
            clearButton.setSelected(trendlinechart.autoSupport);
            buttonB.setSelected(trendlinechart.autoSupport);
            buttonA.setSelected(trendlinechart.altDrawMode);
            tabFragment.chartNextButton.setSelected(trendlinechart.autoSupport);
            mainChart.invalidate();
        } else {
            int arrayId = (Quadetec.isTrendProduct()) ? ArrayRes.easer_tool_action : ArrayRes.easer_tool;

            // The previous choice in eraserChoice is preselected. Cancelling refreshes the chart
            // and turns autoSupport off.
            new AlertDialogHelper(hostActivity).showChoiceDialogWithCancel(getResources().getStringArray(arrayId), eraserChoice, getResources().getString(StringRes.eraser), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    eraserChoice = which;

                    switch (eraserChoice) {
                        // Choice 0 turns on autoSupport, and the eraser button is drawn at nearly
                        // full alpha.
                        case 0:
                            trendlinechart.autoSupport = true;
                            buttonB.setAlpha(250);
                            break;

                        case 1:
                            // This repeats the trend eraser path without changing the bar count or
                            // text size.
                            if (TabFragment.portfolioSelectionLocked) {
                                trendChart.clearInactivePower();
                                mainChart.setEditMode(false);
                            } else {
                                trendChart.resetAll();
                            }

                            trendChart.anchorList.clear();
                            mainChart.resetDrawing();
                            trendlinechart.autoSupport = false;

                            if (!TabFragment.chartFullScreen) {
                                trendlinechart.completed = false;
                            } else {
                                trendChart.saveLinesForPlan();

                                MainContentChart.planActive = false;

                                if (actionMode == trendlinechart.HighLowMode.System_Support || actionMode == trendlinechart.HighLowMode.SetHighLowPoint) {
                                    trendlinechart.editing2 = true;
                                }

                                if (actionMode == trendlinechart.HighLowMode.NONE && (lineType
                                        .equals(trendlinechart.LineType.Trend_Line) || lineType.equals(trendlinechart.LineType.Parallel_Line))) {
                                    trendlinechart.completed = false;
                                }

                                trendlinechart.altDrawMode = true;
                            }

                            buttonB.setAlpha(150);
                            deleteButton.setSelected(trendlinechart.altDrawMode);
                            clearButton.setSelected(trendlinechart.autoSupport);
                            buttonB.setSelected(trendlinechart.autoSupport);
                            buttonA.setSelected(trendlinechart.altDrawMode);
                            tabFragment.chartNextButton.setSelected(trendlinechart.autoSupport);
                            mainChart.invalidate();
                            break;

                        case 2:
                            (new StyledAlertDialogBuilder(hostActivity)).setTitle(StringRes.paint_analyze).setMessage(StringRes.paint_analyze_save)
                                    .setNegativeButton(StringRes.cancal_btn, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setPositiveButton(StringRes.ok_btn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    trendChart.saveLines();
                                }
                            }).show();
                            break;
                    }

                    // Every choice turns autoScale off before the dialog closes.
                    TrendLineView.autoScale = false;
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    trendChart.refresh();
                    trendlinechart.autoSupport = false;
                }
            });
        }
    }

    public void showPaintToolDialog() {
        String[] strArray = this.getResources().getStringArray(ArrayRes.paint_tool);

        // channelIndex keeps the last choice, so the dialog reopens on it. The index maps straight
        // to TrendLineType, so paint_tool must follow the enum order.
        this.alertDialog = (new AlertDialogHelper(this.hostActivity)).createSingleChoiceDialog(strArray, channelIndex, this.getResources().getString(StringRes.select_pain_tool), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                channelIndex = index;
                TaChartFragment.this.resetToolState();
                lineType = trendlinechart.LineType.fromIndex(index);
                mainChart.setEditMode(true);
                updateChartWidths();
                alertDialog.dismiss();
            }
        });
        this.alertDialog.show();
    }

    public void showTrendPowerDialog() {
        if (Quadetec.isTrendProduct()) {
            String[] items = this.getResources().getStringArray(ArrayRes.trendpower_paint_tool);
            if (TabFragment.buttonsHighlighted) {
                // The first entry is dropped here, so position 0 in the listener is then the
                // second entry of the resource array.
                items = Arrays.copyOfRange(items, 1, items.length);
            }

            ViewGroup titleLayout = createTitleLayout();
            // scrollY holds the last selected position of this dialog and preselects it on the
            // next open.
            this.alertDialog = (new StyledAlertDialogBuilder(this.hostActivity, StyleRes.BaseDialogTheme)).setCustomTitle(titleLayout).setSingleChoiceItems(items, scrollY, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    scrollY = which;
                    if (TabFragment.buttonsHighlighted) {
                        which++;
                    }
                    TrendLineView.autoScale = false;
                    TaChartFragment.this.resetToolState();
                    TaChartFragment.this.hideForecastInfo();
                    TaChartFragment.this.disableForecastMode();
                    // Position 0 resets everything to system mode. Position 1 maps to
                    // Parallel_Line, position 2 to Trend_Line, and any higher position to
                    // Last_Record.
                    if (which == 0) {
                        trendlinechart.completed = true;
                        trendChart.resetAll();
                        trendChart.gainList.clear();
                        chartReady = true;
                        if (tabFragment.trendToolIcon != null) {
                            tabFragment.trendToolIcon.setSelected(false);
                        }

                        if (actionIcon != null) {
                            actionIcon.setSelected(false);
                        }

                        actionMode = trendlinechart.HighLowMode.fromIndex(which);
                        mainChart.setEditMode(false);
                        mainChart.invalidate();
                        trendChart.refresh();
                    } else {
                        trendlinechart.LineType selectedType;
                        if (which == 1) {
                            selectedType = trendlinechart.LineType.Parallel_Line;
                        } else if (which == 2) {
                            selectedType = trendlinechart.LineType.Trend_Line;
                        } else {
                            selectedType = trendlinechart.LineType.Last_Record;
                        }

                        // The enum is round-tripped through its ordinal, so fromIndex must accept
                        // ordinals.
                        lineType = trendlinechart.LineType.fromIndex(selectedType.ordinal());
                        mainChart.setEditMode(true);
                        trendChart.clearNonPowerLines();
                        trendChart.invalidate();
                        // Last_Record reloads the saved lines and forces a full redraw. Selection
                        // is cleared so no stale line stays picked.
                        if (lineType == trendlinechart.LineType.Last_Record) {
                            trendlinechart.forceRedraw = true;
                            trendChart.loadLines();
                            trendChart.clearSelection();
                        }
                    }

                    updateChartWidths();
                    alertDialog.dismiss();
                }
            }).setPositiveButton(StringRes.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    trendlinechart.altDrawMode = false;
                    buttonA.setSelected(trendlinechart.altDrawMode);
                    TaChartFragment.this.updateButtonAlpha(trendlinechart.altDrawMode);
                    alertDialog.dismiss();
                }
            }).show();
            MainButton eraserButton = new MainButton(this.hostActivity);
            eraserButton.setText(StringRes.eraser);
            eraserButton.setBackgroundResource(DrawableRes.earlylearner_function_btn_lightblue);
            // The dimension is applied as raw pixels.
            eraserButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(DimenRes.q98_text_size));
            eraserButton.setTextColor(Color.BLACK);
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Together the rules pin the button to the right of the custom title, centred
            // vertically.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            eraserButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.autoSupport = true;
                        trendlinechart.completed = false;
                        trendlinechart.altDrawMode = false;
                        // The eraser button has three states. In draw mode it switches to
                        // autoSupport. After that, pressing it toggles autoSupport off and on.
                        boolean hasOtherLine = false;

                        trendlinechart.ChartLine line;
                        // Editing stays enabled only if some line other than a TrendPower_Line
                        // remains. The loop stops at the first such line.
                        for (Iterator<trendlinechart.ChartLine> iterator = trendChart.lines.iterator(); iterator.hasNext(); ) {
                            line = iterator.next();
                            Log.e("dev", "line" + line.getLineType());
                            if (!line.getLineType().equals(trendlinechart.LineType.TrendPower_Line)) {
                                hasOtherLine = true;
                                break;
                            }
                        }

                        if (!hasOtherLine) {
                            mainChart.setEditMode(false);
                        } else {
                            mainChart.setEditMode(true);
                        }

                        TaChartFragment.this.updateChartWidths();
                        trendChart.refresh();
                        // The Q98F product skips the follow-up eraser step and keeps only the flag
                        // change.
                        if (!Quadetec.isQ98FProduct()) {
                            TaChartFragment.this.toggleEraser();
                        }
                    } else if (trendlinechart.autoSupport) {
                        trendlinechart.autoSupport = false;
                    } else {
                        trendlinechart.autoSupport = true;
                        if (!Quadetec.isQ98FProduct()) {
                            TaChartFragment.this.toggleEraser();
                        }
                    }

                    clearButton.setSelected(trendlinechart.autoSupport);
                    deleteButton.setSelected(trendlinechart.altDrawMode);
                    TaChartFragment.this.updateButtonAlpha(trendlinechart.altDrawMode);
                    TaChartFragment.this.hideCrossInfo();
                    alertDialog.dismiss();
                }
            });
            titleLayout.addView(eraserButton, params);
        } else {
            this.groupNameMaps = new ArrayList();
            List childGroups = new ArrayList();
            // Condition order matters. Weekly and monthly on the S, A and standard products use
            // the newer week list. Any other non-daily period outside the trend product, and the
            // listed product families, fall to the older week list. The paint dialog replaces the
            // grouped list only when buttons are highlighted and no statistics group applies.
            if ((Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isStandardProduct()) && (period == com.quadetec.android.quadetec.data.loader.QuoteCache.Period.WEEKLY || period == com.quadetec.android.quadetec.data.loader.QuoteCache.Period.MONTHLY)) {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group_week_new);
            } else if (period != com.quadetec.android.quadetec.data.loader.QuoteCache.Period.DAILY && !Quadetec.isTrendProduct() || Quadetec.isWarrantProduct() || Quadetec.isPatternTraderFamily() || Quadetec.isQ98FProduct() || Quadetec.isStrategyProduct()) {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group_week);
            } else if ((Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isStandardProduct()) && !period.isIntraday()) {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group);
            } else if (TabFragment.buttonsHighlighted) {
                this.showPaintToolDialog();
                return;
            } else {
                this.labels = this.getResources().getStringArray(ArrayRes.analyze_tool_group_trendpower_ta);
            }

            // The group order built here fixes the positions that onChildSelected checks below.
            // Change both together.
            if (Quadetec.isTrendProduct()) {
                this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.paint_tool)};
            } else if ((!Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isStandardProduct()) || period.isIntraday()) {
                this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
            } else if (marketInfo.getMarket() == SystemUtils.SecurityType.Future) {
                if (!period.isIntraday()) {
                    this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.interval_statistics_future_day), this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
                } else {
                    this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.interval_statistics_future_week), this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
                }
            } else {
                this.analyzeGroupItems = new String[][]{this.getResources().getStringArray(ArrayRes.interval_statistics), this.getResources().getStringArray(ArrayRes.paint_tool), this.getResources().getStringArray(ArrayRes.alert_group), this.getResources().getStringArray(ArrayRes.system_set), this.getResources().getStringArray(ArrayRes.tech_indicator)};
            }

            // Labels beyond the number of item groups get no children. Each group and child is
            // wrapped as a single "NAME" entry.
            for(int groupIndex = 0; groupIndex < this.labels.length; ++groupIndex) {
                this.groupNameMaps.add(Collections.singletonMap("NAME", this.labels[groupIndex]));
                ArrayList children = new ArrayList();
                if (groupIndex < this.analyzeGroupItems.length) {
                    String[] groupItems = this.analyzeGroupItems[groupIndex];
                    int itemCount = groupItems.length;

                    for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                        String item = groupItems[itemIndex];
                        children.add(Collections.singletonMap("NAME", item));
                    }

                    childGroups.add(children);
                }
            }

            this.actionBar = new ExpandableChoiceList(this.hostActivity, this.getResources().getString(StringRes.select_analyze_tool));
            this.actionBar.setData(this.labels, this.analyzeGroupItems);
            this.actionBar.setOnActionListener(new ExpandableChoiceList.ChoiceListener() {
                public void onGroupExpanded(ExpandableListView v, int groupPosition) {
                    TaChartFragment.this.selectGroupItem(groupPosition);
                }

                public void onGroupCollapsed(ExpandableListView v, int groupPosition) {
                }

                public void onChildSelected(ExpandableListView v, int groupPosition, int childPosition) {
                    v.setItemChecked(v.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
                    // Group positions depend on which groups the product shows.
                    int statisticsGroup = 5;
                    int alertGroup = 3;
                    int systemGroup = 2;
                    int paintGroup = 0;
                    int indicatorGroup;
                    if (Quadetec.isTrendProduct()) {
                        indicatorGroup = 2;
                        systemGroup = 0;
                        paintGroup = 1;
                    } else if ((!Quadetec.isQ98SProduct() && !Quadetec.isQ98AProduct() && !Quadetec.isStandardProduct()) || TaChartFragment.period.isIntraday()) {
                        indicatorGroup = 3;
                        alertGroup = 1;
                    } else {
                        indicatorGroup = 4;
                        statisticsGroup = 0;
                        alertGroup = 2;
                        systemGroup = 3;
                        paintGroup = 1;
                    }

                    if (groupPosition == statisticsGroup) {
                        // The statistics child position becomes extraBars, and drawing switches to
                        // Square lines. This is not an else-if, but the group positions are
                        // distinct, so no other branch runs.
                        extraBars = childPosition;
                        TaChartFragment.this.resetToolState();
                        TaChartFragment.this.updateChartWidths();
                        lineType = trendlinechart.LineType.fromIndex(trendlinechart.LineType.Square.ordinal());
                    }

                    if (groupPosition == paintGroup) {
                        TaChartFragment.this.resetToolState();
                        lineType = trendlinechart.LineType.fromIndex(childPosition);
                        mainChart.setEditMode(true);
                        TaChartFragment.this.updateChartWidths();
                        if (lineType == trendlinechart.LineType.Last_Record) {
                            trendChart.loadLines();
                            trendlinechart.forceRedraw = true;
                        }
                    } else if (groupPosition == alertGroup) {
                        TaChartFragment.this.resetToolState();
                        trendlinechart.confirmed = true;
                        trendChart.refresh();
                    } else if (groupPosition == systemGroup) {
                        TaChartFragment.this.resetToolState();
                        trendlinechart.completed = true;
                        trendChart.resetAll();
                        trendChart.gainList.clear();
                        actionMode = trendlinechart.HighLowMode.fromIndex(childPosition);
                        mainChart.setEditMode(true);
                        TaChartFragment.this.updateChartWidths();
                        mainChart.invalidate();
                        trendChart.refresh();
                    } else if (groupPosition == indicatorGroup) {
                        TaChartFragment.this.resetToolState();
                        trendlinechart.changed = true;
                        MainContentChart.indicatorMode = true;
                        mainChart.setEditMode(true);
                        TaChartFragment.this.updateChartWidths();
                        trendChart.resetAll();
                        // The child position indexes the IndicatorType enum directly, so the
                        // tech_indicator entries must keep the enum's order. An extra entry past
                        // the enum's length throws ArrayIndexOutOfBoundsException.
                        if (mainChart.addIndicator(TrendLineView.IndicatorType.values()[childPosition])) {
                            mainChart.setIndicatorVisible(true);
                            mainChart.refreshIndicators();
                            mainChart.updateLayout();
                        }
                    }

                }
            });
            this.actionBar.show();
        }

    }

    /**
     * 255 is fully opaque and 150 is dimmed. Either button may be absent, so each is checked for
     * null.
     */
    public void updateButtonAlpha(boolean enabled) {
        if (enabled) {
            if (tabFragment.chartPrevButton != null) {
                tabFragment.chartPrevButton.setAlpha(255);
            }

            if (buttonA != null) {
                buttonA.setAlpha(255);
            }
        } else {
            if (tabFragment.chartPrevButton != null) {
                tabFragment.chartPrevButton.setAlpha(150);
            }

            if (buttonA != null) {
                buttonA.setAlpha(150);
            }
        }

    }

    /**
     * This is shared by every tool choice. It clears all mode flags before a new mode is set, and
     * leaves inRange true.
     */
    public static void resetToolState() {
        TrendLineView.autoScale = false;
        trendlinechart.confirmed = false;
        trendlinechart.completed = false;
        TrendLineView.showCrosshair = false;
        trendlinechart.changed = false;
        trendlinechart.autoUpdate = false;
        trendlinechart.forceRedraw = false;
        trendlinechart.inRange = true;
    }
	CommodityRepository priceFormat;

	/**
	 * Keeps at most one tool group open by collapsing the others; the group layout depends on the
	 * product.
	 */
	private void selectGroupItem(int groupIndex) {
		int child = 0;
		if (Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct()
				|| Quadetec.isQuadetecProduct()) {

			if (groupIndex == 0) {
				actionBar.collapseGroup(1);
				actionBar.collapseGroup(2);
			} else if (groupIndex == 1) {
				actionBar.collapseGroup(0);
				actionBar.collapseGroup(2);
				child = lineType.ordinal();
			} else if (groupIndex == 2) {
				child = MainContentChart.indicatorType.ordinal();
				actionBar.collapseGroup(0);
				actionBar.collapseGroup(1);
			} else {
				actionBar.collapseGroup(0);
			}
		} else {

			if (Quadetec.isTrendProduct()) {
				if (groupIndex == 0) {
					child = actionMode.ordinal();
					actionBar.collapseGroup(1);
				} else if (groupIndex == 1) {
					actionBar.collapseGroup(0);
					child = lineType.ordinal();
				} else {
					actionBar.collapseGroup(0);
				}
			} else {

				if (groupIndex == 0) {
					actionBar.collapseGroup(1);
					child = lineType.ordinal();
				} else if (groupIndex == 1) {
					child = MainContentChart.indicatorType.ordinal();
					actionBar.collapseGroup(0);
				} else {
					actionBar.collapseGroup(0);
				}
			}
		}

		// A collapsed group has no selection. An expanded one checks the child matching the
		// current mode, e.g. the trend line type's ordinal for the line group.
		if (!actionBar.isGroupExpanded(groupIndex)) {

			actionBar.clearChoices();

		} else if (groupIndex < labels.length) {

			// The packed group/child position must be converted to a flat list index before
			// setItemChecked can use it.
			final int index = actionBar
					.getFlatListPosition(ExpandableListView
							.getPackedPositionForChild(groupIndex, child));

			actionBar.setItemChecked(index, true);

		}
	}

	/**
	 * Returns true only when the touch lands on a trade mark for the bar at location. That mark's
	 * notes, patterns and averaged trades are then loaded into the detail views. On a miss outside
	 * detail mode, the crosshair info moves to the touch x instead.
	 */
	private boolean handleTouchSelection(int location, MotionEvent event) {
		if (TradeMarks.getMarks() == null || !TabFragment.blockFlagB)
			return false;
		// Rejects bar indexes outside allItems before it is indexed below.
		if (allItems.size() <= location || location < 0)
			return false;
		// Iterates over a snapshot, so later changes to the shared mark list cannot shift indexes
		// during the loop.
		List<MarkEntry> orig = new ArrayList<MarkEntry>(TradeMarks.getMarks());
		detailMode = false;
		for (int i = 0; i < orig.size(); ++i) {

			if (orig.get(i).getDate() == allItems.get(location).getDate()) {
				float yDown = 0;
				float yUp = 0;
				if (orig.get(i).type == MarkType.buy) {
					yDown = orig.get(i).getTop() / 1.5f;
					yUp = orig.get(i).getBottom();

				} else if (orig.get(i).type == MarkType.sell) {
					yDown = orig.get(i).getTop();
					yUp = orig.get(i).getBottom() * 1.5f;
				}

				// The hit band is widened away from the price: a buy mark reaches up to top / 1.5
				// (top 90 gives 60), and a sell mark reaches down to bottom * 1.5. A touch must
				// fall strictly inside the band.
				if (yDown < event.getY() && yUp > event.getY()) {
					detailMode = true;
					editText.setEnabled(true);

					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					TradeRepository repo = openDetailsDb();
					List<Transaction> configItems = repo
							.queryTradesWhere("symbol = ? ",
									new String[] { getCommodity().getKey() });

					repo.close();

					int tradeIndex = findTradeIndex(configItems, orig.get(i));
					if (tradeIndex < 0)
						return true;
					String transactionDetails = configItems.get(tradeIndex)
							.getTextDetails();
					spinnerButton.setVisibility(View.VISIBLE);
					selectedIds.clear();

					if (configItems.get(tradeIndex).getPattern() != null
							&& !configItems.get(tradeIndex).getPattern().equals("")) {
						analyzeItemNames = configItems.get(tradeIndex).getPattern()
								.split(",");
						for (String name : analyzeItemNames) {
							selectedIds.add(name);
						}
					}
					// Refilled with only the trades on the mark's date whose side matches the
					// mark: buys and covers for a buy mark, sells and shorts for a sell mark. The
					// local list of the same name holds every trade for the symbol.
					this.configItems.clear();
					float buyAveragePrice = 0f;
					float buyVolume = 0f;
					float sellAveragePrice = 0f;
					float sellVolume = 0f;
					for (int j = 0; j < configItems.size(); ++j) {

						if (configItems.get(j).getDate() == orig.get(i).date) {
							if (configItems.get(j).getType() == TransactionType.Buy
									|| configItems.get(j).getType() == TransactionType.Cover) {
								if (orig.get(i).getType() == MarkType.buy) {
									// Running volume-weighted mean: avg = (avg*vol + price*qty) /
									// (vol + qty). For 10 shares at 100 then 30 at 120 it gives
									// (1000 + 3600) / 40 = 115. The product is widened to double
									// before dividing.
									buyAveragePrice = (float) ((buyAveragePrice
											* buyVolume + configItems.get(j)
											.getPrice()
											* configItems.get(j).getVolume())
											/ (buyVolume + configItems
													.get(j).getVolume()));
									buyVolume += configItems.get(j).getVolume();

									this.configItems.add(configItems.get(j));
								}
							}
							if (configItems.get(j).getType() == TransactionType.Sell
									|| configItems.get(j).getType() == TransactionType.Short) {
								if (orig.get(i).getType() == MarkType.sell) {
									sellAveragePrice = (float) ((sellAveragePrice
											* sellVolume + configItems.get(j)
											.getPrice()
											* configItems.get(j).getVolume())
											/ (sellVolume + configItems
													.get(j).getVolume()));
									sellVolume += configItems.get(j).getVolume();

									this.configItems.add(configItems.get(j));
								}
							}

							editText.setText(transactionDetails);

							if (transactionDetails == null
									|| (transactionDetails != null && transactionDetails
											.equals("")))
								emptyText.setVisibility(View.VISIBLE);
							else if (transactionDetails != null)
								emptyText.setVisibility(View.GONE);

						}
					}
					rebuildIndicatorViews();

					if (orig.get(i).getType() == MarkType.buy) {
						// Math.floor truncates to two decimals instead of rounding, so 115.678
						// shows as 115.67. Here the price is not passed through priceFormat.
						dataText.setText(PriceFormatter.formatDate(orig.get(i).date)
								+ "  "
								+ Math
										.floor(buyAveragePrice * 100f)
										/ 100f
								+ "  "
								+ getResources().getString(
										StringRes.k_chart_buy) + " "
								+ (int) buyVolume + " "
								+ getResources().getString(
										StringRes.k_chart_share));
					} else if (orig.get(i).getType() == MarkType.sell) {
						dataText.setText(PriceFormatter.formatDate(orig.get(i).date)
								+ "  "
								+ Math
										.floor(sellAveragePrice * 100f)
										/ 100f
								+ "  "
								+ getResources().getString(
										StringRes.k_chart_sell) + " "
								+ (int) sellVolume + " "
								+ getResources().getString(
										StringRes.k_chart_share));
					}

					return true;
				}
			}

		}

		if (!detailMode) {

			crossInfo.showAtPosition(event.getX());
		}
		return false;
	}

	/**
	 * Shows the details of the mark with the latest date. Because the comparison is strict, the
	 * first of several marks sharing that date wins. Unlike a touch, this is skipped while
	 * disconnected.
	 */
	private void showSelectionSummary() {
		if (TradeMarks.getMarks() == null || !TabFragment.blockFlagB
				|| Quadetec.disconnected)
			return;
		int matchIndex = 0;
		// Starting from the lowest int means any mark date replaces it.
		int maxDate = Integer.MIN_VALUE;

		List<MarkEntry> orig = new ArrayList<MarkEntry>(TradeMarks.getMarks());
		if (orig.isEmpty())
			return;

		for (int i = 0; i < orig.size(); ++i) {
			if (maxDate < orig.get(i).date) {
				maxDate = orig.get(i).date;
				matchIndex = i;
			}

		}

		editText.setEnabled(true);

		editText.setFocusable(true);

		editText.setFocusableInTouchMode(true);
		TradeRepository repo = openDetailsDb();
		List<Transaction> configItems = repo
				.queryTradesWhere("symbol = ? ",
						new String[] { getCommodity().getKey() });

		repo.close();
		int tradeIndex = findTradeIndex(configItems, orig.get(matchIndex));
		if (tradeIndex < 0)
			return;
		String transactionDetails = configItems.get(tradeIndex)
				.getTextDetails();

		spinnerButton.setVisibility(View.VISIBLE);
		selectedIds.clear();
		if (configItems.get(tradeIndex).getPattern() != null
				&& !configItems.get(tradeIndex).getPattern().equals("")) {
			analyzeItemNames = configItems.get(tradeIndex).getPattern()
					.split(",");
			for (String name : analyzeItemNames)
				selectedIds.add(name);
		}
		this.configItems.clear();
		float buyAveragePrice = 0f;
		float buyVolume = 0f;
		float sellAveragePrice = 0f;
		float sellVolume = 0f;
		for (int j = 0; j < configItems.size(); ++j) {

			if (configItems.get(j).getDate() == orig.get(matchIndex).date) {
				if (configItems.get(j).getType() == TransactionType.Buy
						|| configItems.get(j).getType() == TransactionType.Cover) {
					if (orig.get(matchIndex).getType() == MarkType.buy) {
						buyAveragePrice = (float) ((buyAveragePrice * buyVolume + configItems
								.get(j).getPrice()
								* configItems.get(j).getVolume())
								/ (buyVolume + configItems.get(j)
										.getVolume()));
						buyVolume += configItems.get(j).getVolume();

						this.configItems.add(configItems.get(j));
					}
				}
				if (configItems.get(j).getType() == TransactionType.Sell
						|| configItems.get(j).getType() == TransactionType.Short) {
					if (orig.get(matchIndex).getType() == MarkType.sell) {
						sellAveragePrice = (float) ((sellAveragePrice
								* sellVolume + configItems.get(j).getPrice()
								* configItems.get(j).getVolume())
								/ (sellVolume + configItems.get(j)
										.getVolume()));
						sellVolume += configItems.get(j).getVolume();

						this.configItems.add(configItems.get(j));
					}
				}
				editText.setText(transactionDetails);

				if (transactionDetails == null
						|| (transactionDetails != null && transactionDetails
								.equals("")))
					emptyText.setVisibility(View.VISIBLE);
				else if (transactionDetails != null)
					emptyText.setVisibility(View.GONE);
			}
		}

		rebuildIndicatorViews();

		// The average is truncated to two decimals before formatting, e.g. 12.349 becomes 12.34.
		if (orig.get(matchIndex).getType() == MarkType.buy)
			dataText.setText(PriceFormatter.formatDate(orig.get(matchIndex).date)
					+ "  " + PriceFormatter.formatPrice(marketInfo,
							Math.floor(buyAveragePrice * 100f) / 100.0)
					+ "  "
					+ getResources().getString(StringRes.k_chart_buy) + " "
					+ (int) buyVolume + " "
					+ getResources().getString(StringRes.k_chart_share));

		else if (orig.get(matchIndex).getType() == MarkType.sell) {
			dataText.setText(PriceFormatter.formatDate(orig.get(matchIndex).date)
					+ "  " + PriceFormatter.formatPrice(marketInfo,
							Math.floor(sellAveragePrice * 100f) / 100.0)
					+ "  "
					+ getResources().getString(StringRes.k_chart_sell) + " "
					+ (int) sellVolume + " "
					+ getResources().getString(StringRes.k_chart_share));

		}

	}

	private static int findTradeIndex(List<Transaction> trades, MarkEntry mark) {
		for (int k = 0; k < trades.size(); ++k) {
			TransactionType type = trades.get(k).getType();
			boolean buySide = type == TransactionType.Buy || type == TransactionType.Cover;
			boolean sellSide = type == TransactionType.Sell || type == TransactionType.Short;
			if (trades.get(k).getDate() == mark.date
					&& ((mark.getType() == MarkType.buy && buySide)
							|| (mark.getType() == MarkType.sell && sellSide)))
				return k;
		}
		return -1;
	}

	/**
	 * The account code comes from the performance screen's mode in compact layout, and from the
	 * portfolio screen's mode otherwise. Callers close the returned repository.
	 */
	private TradeRepository openDetailsDb() {
		int accountId = (TabFragment.isCompact ? StockManage_performance_managementV2.mode
				.toCode()
				: StockManage_portfolio_managementV2.mode.toCode());
		return new TradeRepository(hostActivity, "stockmanage_details", accountId);
	}

	/**
	 * With autoFitContent the container is fixed to size x size. Otherwise it wraps the view and
	 * its label. The label is pinned to the bottom-right corner over the view.
	 */
	private View wrapWithLabel(View aView, final int size, TextView aLabel,
			boolean autoFitContent) {

		RelativeLayout view = new RelativeLayout(hostActivity);
		if (autoFitContent)
			view.setLayoutParams(new ActionBar.LayoutParams(size, size));
		else
			view.setLayoutParams(new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The container takes focus itself, so the wrapped view and label never receive it.
		view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
				size, size);
		imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The margin is twice the rounded dip dimension, e.g. 1.5 px rounds to 2, giving a 4 px
		// margin.
		int padding = Math.round(getResources().getDimension(
				DimenRes.dip)) * 2;

		imageViewLayoutParams.setMargins(padding, padding, padding, padding);
		aView.setLayoutParams(imageViewLayoutParams);
		// An empty DIY entry's placeholder comes without a label.
		if (aLabel == null) {
			view.addView(aView);
			return view;
		}

		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		aLabel.setLayoutParams(textViewLayoutParams);
		aLabel.setTextColor(Color.BLACK);
		aLabel.setGravity(Gravity.CENTER);
		aLabel.setBackgroundResource(DrawableRes.textview_shape_background);

		view.addView(aView);
		view.addView(aLabel);
		return view;
	}

	private ViewGroup createTitleLayout() {
		RelativeLayout button = new RelativeLayout(hostActivity);
		button.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView title = new TextView(hostActivity);
		title.setText(getResources().getString(StringRes.select_trendpower_pain_tool));
		title.setTextColor(Color.WHITE);

		// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling
		// it again.
		if (Quadetec.isTrendProduct())
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(DimenRes.q98_text_size));
		else
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(DimenRes.q98_dialog_title_text_size));

		textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		button.addView(title, textViewLayoutParams);

		return button;
	}

	/**
	 * Posts to the UI thread, so this may be called from a background thread. The dialog has no
	 * title, and OK only dismisses it.
	 */
	public void showMessage(final String msg) {
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new StyledAlertDialogBuilder(hostActivity,
						StyleRes.BaseDialogTheme)
						.setTitle((CharSequence) null)
						.setMessage(msg)
						.setPositiveButton(StringRes.ok_btn,
								null)
						.show();
			}
		});
	}

	@Override
	protected void onContentChanged(String contentId) {
	}
	public static boolean enabled = true;

	public ChartScrollView screenScroll;
	Activity MyActivity;

	private class AutoRefreshTask extends TimerTask {

		@Override
		public void run() {

			// autoRefresh is read when the task fires, so turning it off stops later runs without
			// cancelling the timer.
			if (autoRefresh) {
				runOnUi(autoRefreshRunnable);
			}
		}
	}

	public class SettingsGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private boolean[] checked;
		private List<TrackManager.TrackStat> items;

		/**
		 * isChecked is kept by reference, must be index-aligned with newsResult and at least as
		 * long. Clicks write back into it.
		 */
		public SettingsGridAdapter(Context context, List<TrackManager.TrackStat> newsResult,
				boolean[] isChecked) {

			inflater = LayoutInflater.from(context);
			checked = isChecked;
			items = newsResult;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// convertView is never reused. Each call inflates a new row and holder, so the click
			// listener below always refers to this row's own radio button.
			final GridItemHolder holder = new GridItemHolder();

			View contentView = inflater.inflate(
					R.layout.picture_lisview_item, null);

			holder.rootLayout = (RelativeLayout) contentView
					.findViewById(R.id.main_layout);
			holder.labelView = (TextView) contentView
					.findViewById(R.id.textViewSort);
			holder.iconContainer = (LinearLayout) contentView
					.findViewById(R.id.linear_action_pic);
			holder.radioButton = (RadioButton) contentView
					.findViewById(R.id.radioButtonSort);

			contentView.setTag(holder);

			View pictureView;
			String labelText;
			TrendDatabase.TrendSettings trendSettings;
			// Sn below 190 uses a built-in icon. Its index is sn % 100, and sn below 100 shows the
			// short period, otherwise the long one. For example, sn 105 uses icon 5 with the long
			// period. Sn 190 and above loads saved settings for sn % 100, so 203 loads entry 3.
			if (items.get(position).getSn() < 190) {

				ImageView iconView = new ImageView(MyActivity);
				iconView.setImageDrawable(TrendDatabase.getIconDrawable(
						Quadetec.appContext(),
						items.get(position).getSn() % 100, 0));
				TextView textView = new TextView(MyActivity);
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Math.round(getResources().getDimension(
								R.dimen.quadetec_left_header_text_size)));

				if (items.get(position).getSn() < 100) {
					textView.setText(Integer
							.toString(TrendCriteria.shortPeriod));

				} else {
					textView.setText(Integer.toString(TrendCriteria.longPeriod));
				}

				int width = Math.round(getResources().getDimension(
						R.dimen.q98_Kline_icon_widthAndHeight));
				pictureView = wrapWithLabel(iconView, width, textView, false);
				labelText = TrendDatabase.getTitleText(MyActivity, items.get(position).getSn() % 100,
						0);
			} else {
				trendSettings = TrendDatabase.loadSettings(items.get(position)
						.getSn() % 100, 0);
				DIYTrendView trendView = new DIYTrendView(MyActivity);

				float[] period = trendSettings.getPosition();
				trendView.setPositionDelayed(period, 100);
				trendView.setIsIcon(true);
				trendView.setSmallerIcon(true);
				trendView.setBackgroundResource(R.drawable.trend_bg);

				TextView textView = new TextView(MyActivity);
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Math.round(getResources().getDimension(
								R.dimen.quadetec_left_header_text_size)));

				textView.setText("" + trendSettings.getPeriodCount());
				int width = Math.round(getResources().getDimension(
						R.dimen.q98_Kline_icon_widthAndHeight));
				pictureView = wrapWithLabel(trendView, width, textView, false);

				labelText = TrendDatabase.loadTitle(
						MyActivity,
						1,
						items.get(position).getSn() % 100, 0);
			}

			holder.iconContainer.addView(pictureView);
			holder.labelView.setTextColor(Color.BLACK);

			holder.labelView.setText(labelText);
			if (Quadetec.isTrendProduct()) {

				holder.labelView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Math.round(getResources().getDimension(
								R.dimen.q98_text_size)));

			}
			if (checked[position]) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}
			View.OnClickListener ol = new View.OnClickListener() {
				public void onClick(View v) {
					int selectId = items.get(position).getSn();

					// selectedIds holds sn values as strings, so lookups must use String.valueOf.
					if (selectedIds.contains(String.valueOf(selectId))) {
						holder.radioButton.setChecked(false);
						selectedIds.remove(String.valueOf(selectId));
						checked[position] = false;

					} else {

                        // Only rows currently attached to the parent can be unchecked directly.
                        // checked[] is cleared for every item, so the other rows come back
                        // unchecked when they are rebuilt.
                        int count = parent.getChildCount();
						for (int i = 0; i < getCount(); i++) {
							
							if(i < count) {
								RadioButton rb = (RadioButton) parent
										.getChildAt(i).findViewById(
												R.id.radioButtonSort);
								rb.setChecked(false);
							}
							checked[i] = false;
						}
						// At most one id stays selected. Clicking the selected item again leaves
						// none selected.
						selectedIds.clear();
						holder.radioButton.setChecked(true);
						selectedIds.add(String.valueOf(selectId));
						checked[position] = true;
					}

				}
			};
			// Row and radio button share the same single-selection toggle

			holder.rootLayout.setOnClickListener(ol);
			holder.radioButton.setOnClickListener(ol);

			return contentView;
		}

		public class GridItemHolder {

			RelativeLayout rootLayout;
			TextView labelView;
			LinearLayout iconContainer;
			RadioButton radioButton;
		}
	}

	private class ExpandableLevelAdapter extends SimpleExpandableListAdapter {

		LayoutInflater inflater;

		public ExpandableLevelAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, expandedGroupLayout, groupFrom, groupTo, 
					childData, childLayout, childFrom, childTo);
			inflater = LayoutInflater.from(context);

		}

		class ChildItemHolder {

			CheckedTextView checkedText;
			LinearLayout container;

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View contentView,
				ViewGroup parent) {

			ChildItemHolder holder;
			int group = 0;
			int child = 0;

			if (contentView == null) {

				contentView = inflater.inflate(
						R.layout.expandable_list_item_action_choice, null);
				holder = new ChildItemHolder();

				holder.container = (LinearLayout) contentView
						.findViewById(R.id.linear_action_pic);
				holder.checkedText = (CheckedTextView) contentView
						.findViewById(android.R.id.text1);
				contentView.setTag(holder);
			} else {
				holder = (ChildItemHolder) contentView.getTag();
			}

			holder.checkedText.setTextColor(Color.parseColor("#000000"));
			holder.checkedText.setText(childData.get(groupPosition)
					.get(childPosition).get("NAME"));

			// Groups 0 and 1 take 24 candle views each at group * 24 + child. Group 2 uses
			// iconViews 0 to 11, and group 3 uses iconViews from 12 on.
			if (groupPosition < 2) {
				
				int index = groupPosition * 24 + childPosition;
				// A view can have only one parent, and adding it while it is still attached
				// elsewhere throws. This step assumes that parent is a LinearLayout.
				if(candleViews[index].getParent() != null) {
					((LinearLayout) candleViews[index].getParent()).removeView(candleViews[index]);
				}
				holder.container.removeAllViews();

				holder.container.addView(candleViews[index]);

			} else if (groupPosition == 2) {
				if(iconViews[childPosition].getParent() != null) {
					((LinearLayout)iconViews[childPosition].getParent()).removeView(iconViews[childPosition]);
				}
				
				holder.container.removeAllViews();
				holder.container.addView(iconViews[childPosition]);
			} else if (groupPosition == 3) {
				int index = 12 + childPosition;
				if(iconViews[index].getParent() != null) {
					((LinearLayout)iconViews[index].getParent()).removeView(iconViews[index]);
				}
				
				holder.container.removeAllViews();
				holder.container.addView(iconViews[index]);
			}

			// Selected ids 1-24, 25-48, 49-60 and above 60 map to groups 0 to 3
			for (int i = 0; i < selectedIds.size(); i++) {

				// For example, id 30 maps to group 1, child 5, and id 61 maps to group 3, child 0.
				// A non-numeric id makes parseInt throw.
				if (Integer.parseInt(selectedIds.get(i)) <= 24) {
					group = 0;
					child = Integer.parseInt(selectedIds.get(i)) - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 48) {
					group = 1;
					child = Integer.parseInt(selectedIds.get(i))
							- 24 - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 60) {
					group = 2;
					child = Integer.parseInt(selectedIds.get(i))
							- 48 - 1;

				} else {
					group = 3;
					child = Integer.parseInt(selectedIds.get(i))
							- 60 - 1;

				}
				if ((group == groupPosition) && (child == childPosition)) {
					holder.checkedText.setChecked(true);
					return contentView;
				}

			}
			holder.checkedText.setChecked(false);
			return contentView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View groupView, ViewGroup parent) {

			if (groupView == null) {
				groupView = newGroupView(isExpanded, parent);
			}
			((TextView) groupView.findViewById(R.id.text1))
					.setTextColor(Color.parseColor("#000000"));
			((TextView) groupView.findViewById(R.id.text1))
					.setText(groupData.get(groupPosition).get("NAME"));

			((ImageView) groupView.findViewById(R.id.expand_icon))
					.setImageResource(isExpanded ? R.drawable.expander_ic_maximized
							: R.drawable.expander_ic_minimized);
			this.notifyDataSetChanged();
			return groupView;
		}

	}

	private class ExpandableGroupAdapter extends SimpleExpandableListAdapter {

		LayoutInflater inflater;

		public ExpandableGroupAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			inflater = LayoutInflater.from(context);

		}

		class ExpandableChildHolder {

			CheckedTextView checkedText;
			LinearLayout container;

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View contentView,
				ViewGroup parent) {

			// Every call inflates a fresh row, so contentView passed in is ignored.
			ExpandableChildHolder holder = new ExpandableChildHolder();

			int group = 0;
			int child = 0;

			contentView = inflater.inflate(
					R.layout.expandable_list_item_action_choice, null);

			holder.container = (LinearLayout) contentView
					.findViewById(R.id.linear_action_pic);
			holder.checkedText = (CheckedTextView) contentView
					.findViewById(android.R.id.text1);
			contentView.setTag(holder);

			holder.checkedText.setTextColor(Color.parseColor("#000000"));
			holder.checkedText.setText(childData.get(groupPosition)
					.get(childPosition).get("NAME"));

			// Here each group holds 12 candle views. For example, group 1, child 1 uses
			// candleViews[13].
			int index = groupPosition * 12 + childPosition;
			if(candleViews[index].getParent() != null) {
				((LinearLayout)candleViews[index].getParent()).removeView(candleViews[index]);
			}

			holder.container.removeAllViews();
			holder.container.addView(candleViews[index]);

			// Selected ids 1-12, 13-24, 25-36 and above 36 map to groups 0 to 3
			for (int i = 0; i < selectedIds.size(); i++) {

				// For example, id 14 maps to group 1, child 1. The first matching id checks the
				// row and returns early.
				if (Integer.parseInt(selectedIds.get(i)) <= 12) {
					group = 0;
					child = Integer.parseInt(selectedIds.get(i)) - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 24) {
					group = 1;
					child = Integer.parseInt(selectedIds.get(i))
							- 12 - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 36) {
					group = 2;
					child = Integer.parseInt(selectedIds.get(i))
							- 24 - 1;

				} else {
					group = 3;
					child = Integer.parseInt(selectedIds.get(i))
							- 36 - 1;

				}
				if ((group == groupPosition) && (child == childPosition)) {
					holder.checkedText.setChecked(true);
					return contentView;
				}
			}

			holder.checkedText.setChecked(false);
			return contentView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View groupView, ViewGroup parent) {

			if (groupView == null) {
				groupView = newGroupView(isExpanded, parent);

			}

			((TextView) groupView.findViewById(R.id.text1))
					.setTextColor(Color.parseColor("#000000"));
			((TextView) groupView.findViewById(R.id.text1))
					.setText(groupData.get(groupPosition).get("NAME"));

			((ImageView) groupView.findViewById(R.id.expand_icon))
					.setImageResource(isExpanded ? R.drawable.expander_ic_maximized
							: R.drawable.expander_ic_minimized);
			this.notifyDataSetChanged();
			return groupView;
		}

	}
    public static boolean firstShow = true;
    public static boolean autoZoom = true;
    static long lastTouchTime = 0L;
    TextView statusText;
    Activity activity;
    String screenName;
    private ArrayList<FinancialStatements.Item> statementItems;
    CommodityRepository market;

    /**
     * 工具列點擊事件處理器
     */
    public class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Daily, weekly and monthly follow the same steps. Unlike the weekly and monthly
            // branches, this one leaves trendlinechart.periodLocked unchanged.
            if (view.getId() == AppResources.IdRes.ta_daychart
                    || view.getId() == AppResources.IdRes.trend_daychart_land) {
                TabFragment.period = Period.DAILY;
                refreshChartButtons();
                // The period is saved under one of three keys: futureMode takes precedence, then
                // the shared key outside full screen, then a key for the default portfolio item in
                // full screen. The read-back at the end of onClick must find a valid Period name
                // under the key it picks.
                if (TabFragment.futureMode) {
                    PreferenceStore.getInstance(activity).setFuturePeriod(Period.DAILY.name());
                } else if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(activity).setPeriod(Period.DAILY.name());
                } else {
                    PreferenceStore.getInstance(activity).setItemPeriod(PortfolioManager.getDefaultItem(), Period.DAILY.name());
                }
                refreshContent();
                if (TabFragment.chartFullScreen) {
                    TaChartFragment.this.trendChart.gainList.clear();
                    TaChartFragment.this.trendChart.anchorList.clear();
                    TaChartFragment.this.trendChart.resetAll();
                    // Full screen restarts at 100 bars and sizes text to one hundredth of the
                    // scroll width. For example, a width of 1000 px gives a primary size of 10 and
                    // a secondary size of 8.
                    TabFragment.barCount = 100;
                    TaChartFragment.this.applyTextSize(
                            TaChartFragment.TextSize.Size1,
                            ((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f,
                            (((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f) - 2.0f
                    );
                    TaChartFragment.this.setDateScale(TaChartFragment.TextSize.Size1, true);
                    // Only an unfinished Trend_Line or Parallel_Line under ChannelType.NONE is
                    // marked incomplete, which also disables the action buttons. Other line types
                    // keep their state.
                    if (TaChartFragment.actionMode == trendlinechart.HighLowMode.NONE) {
                        if (TaChartFragment.lineType.equals(trendlinechart.LineType.Trend_Line)
                                || TaChartFragment.lineType.equals(trendlinechart.LineType.Parallel_Line)) {
                            trendlinechart.completed = false;
                            TaChartFragment.this.setActionButtonsEnabled(false);
                        }
                    }
                    TaChartFragment.this.barCountChanged = false;
                    TaChartFragment.this.needsRedraw = true;
                    // The bar count changed, so the scroll is moved back to the origin before the
                    // chart is refreshed.
                    TaChartFragment.this.mainChart.setScrollOffset(0.0f, 0.0f);
                    TaChartFragment.this.mainChart.invalidate();
                    TaChartFragment.this.trendChart.invalidate();
                    TaChartFragment.this.resetActionButtons();
                }
            } else if (view.getId() == AppResources.IdRes.ta_weekchart
                    || view.getId() == AppResources.IdRes.trend_weekchart_land) {
                trendlinechart.periodLocked = false;
                TabFragment.period = Period.WEEKLY;
                refreshChartButtons();
                if (TabFragment.futureMode) {
                    PreferenceStore.getInstance(activity).setFuturePeriod(Period.WEEKLY.name());
                } else if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(activity).setPeriod(Period.WEEKLY.name());
                } else {
                    PreferenceStore.getInstance(activity).setItemPeriod(PortfolioManager.getDefaultItem(), Period.WEEKLY.name());
                }
                refreshContent();
                if (TabFragment.chartFullScreen) {
                    TaChartFragment.this.trendChart.gainList.clear();
                    TaChartFragment.this.trendChart.anchorList.clear();
                    TaChartFragment.this.trendChart.resetAll();
                    TabFragment.barCount = 100;
                    TaChartFragment.this.applyTextSize(TaChartFragment.TextSize.Size1, ((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f, (((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f) - 2.0f);
                    TaChartFragment.this.setDateScale(TaChartFragment.TextSize.Size1, true);
                    if (TaChartFragment.actionMode == trendlinechart.HighLowMode.NONE) {
                        if (TaChartFragment.lineType.equals(trendlinechart.LineType.Trend_Line) || TaChartFragment.lineType.equals(trendlinechart.LineType.Parallel_Line)) {
                            trendlinechart.completed = false;
                            TaChartFragment.this.setActionButtonsEnabled(false);
                        }
                    }
                    TaChartFragment.this.barCountChanged = false;
                    TaChartFragment.this.needsRedraw = true;
                    TaChartFragment.this.mainChart.setScrollOffset(0.0f, 0.0f);
                    TaChartFragment.this.mainChart.invalidate();
                    TaChartFragment.this.trendChart.invalidate();
                    TaChartFragment.this.resetActionButtons();
                }
            } else if (view.getId() == AppResources.IdRes.ta_monthchart
                    || view.getId() == AppResources.IdRes.trend_monthchart_land) {
                trendlinechart.periodLocked = false;
                TabFragment.period = Period.MONTHLY;
                refreshChartButtons();
                if (TabFragment.futureMode) {
                    PreferenceStore.getInstance(activity).setFuturePeriod(Period.MONTHLY.name());
                } else if (!TabFragment.chartFullScreen) {
                    PreferenceStore.getInstance(activity).setPeriod(Period.MONTHLY.name());
                } else {
                    PreferenceStore.getInstance(activity).setItemPeriod(PortfolioManager.getDefaultItem(), Period.MONTHLY.name());
                }
                refreshContent();
                if (TabFragment.chartFullScreen) {
                    TaChartFragment.this.trendChart.gainList.clear();
                    TaChartFragment.this.trendChart.anchorList.clear();
                    TaChartFragment.this.trendChart.resetAll();
                    TabFragment.barCount = 100;
                    TaChartFragment.this.applyTextSize(TaChartFragment.TextSize.Size1, ((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f, (((float) TaChartFragment.this.chartScroll.getWidth()) / 100.0f) - 2.0f);
                    TaChartFragment.this.setDateScale(TaChartFragment.TextSize.Size1, true);
                    if (TaChartFragment.actionMode == trendlinechart.HighLowMode.NONE) {
                        if (TaChartFragment.lineType.equals(trendlinechart.LineType.Trend_Line) || TaChartFragment.lineType.equals(trendlinechart.LineType.Parallel_Line)) {
                            trendlinechart.completed = false;
                            TaChartFragment.this.setActionButtonsEnabled(false);
                        }
                    }
                    TaChartFragment.this.barCountChanged = false;
                    TaChartFragment.this.needsRedraw = true;
                    TaChartFragment.this.mainChart.setScrollOffset(0.0f, 0.0f);
                    TaChartFragment.this.mainChart.invalidate();
                    TaChartFragment.this.trendChart.invalidate();
                    TaChartFragment.this.resetActionButtons();
                }
            } else if (view.getId() == AppResources.IdRes.ta_cutchart
                    || view.getId() == AppResources.IdRes.trend_cutchart_land) {
                if (TabFragment.period == null) {
                    TabFragment.period = Period.MINUTE_5;
                }
                // The preselected entry is the period's ordinal distance from the first entry of
                // the list. The futures list starts at the 1-minute period and the stock list at
                // the 5-minute period. Any ordinal below MINUTE_5 preselects the first entry.
                int ordinal = TabFragment.period.ordinal();
                int selectedItem = 0;
                if (ordinal >= Period.MINUTE_5.ordinal()) {
                    if (TaChartFragment.this.marketInfo.getMarket() == SystemUtils.SecurityType.Future) {
                        selectedItem = ordinal - Period.MINUTE_1.ordinal();
                    } else {
                        selectedItem = ordinal - Period.MINUTE_5.ordinal();
                    }
                }
                int timelineRes;
                if (TaChartFragment.this.marketInfo.getMarket() == SystemUtils.SecurityType.Future) {
                    timelineRes = AppResources.ArrayRes.future_time_line;
                } else {
                    timelineRes = AppResources.ArrayRes.time_line;
                }
                new AlertDialogHelper(TaChartFragment.this.activity).showSingleChoiceDialog(TaChartFragment.this.getResources().getStringArray(timelineRes), selectedItem, TaChartFragment.this.getResources().getString(AppResources.StringRes.cutline), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int itemIndex) {
                        trendlinechart.periodLocked = false;
                        // Each dialog index maps to a bar length in minutes, so these cases must
                        // match the order of the string arrays. An index with no case leaves the
                        // period unchanged, but the buttons are still refreshed and the chart
                        // still reloads.
                        if (timelineRes == AppResources.ArrayRes.time_line) {
                            switch (itemIndex) {
                                case 0:
                                    TaChartFragment.this.setChartPeriod(5);
                                    break;
                                case 1:
                                    TaChartFragment.this.setChartPeriod(15);
                                    break;
                                case 2:
                                    TaChartFragment.this.setChartPeriod(30);
                                    break;
                                case 3:
                                    TaChartFragment.this.setChartPeriod(60);
                                    break;
                            }
                        } else if (timelineRes == AppResources.ArrayRes.future_time_line) {
                            switch (itemIndex) {
                                case 0:
                                    TaChartFragment.this.setChartPeriod(1);
                                    break;
                                case 1:
                                    TaChartFragment.this.setChartPeriod(5);
                                    break;
                                case 2:
                                    TaChartFragment.this.setChartPeriod(15);
                                    break;
                                case 3:
                                    TaChartFragment.this.setChartPeriod(30);
                                    break;
                                case 4:
                                    TaChartFragment.this.setChartPeriod(60);
                                    break;
                            }
                        }
                        refreshChartButtons();
                        if (!Quadetec.isQ98FProduct()) {
                            // Outside the Q98F product, the multi-chart button stays disabled
                            // after an intraday choice. The check at the end of onClick enables it
                            // again only when the stored period is not intraday.
                            TaChartFragment.this.buttonF.setEnabled(false);
                        }
                        refreshContent();
                        dialogInterface.dismiss();
                    }
                });
            } else if (view.getId() == AppResources.IdRes.communuty_up_button_tachart || view.getId() == AppResources.IdRes.communuty_up_button_tachart_action || view.getId() == AppResources.IdRes.trend_communuty_up_button_land) {
                // Auto scale is turned back on before switching, so the new commodity is scaled to
                // its own range. The up button passes false and the down button passes true.
                TrendLineView.enableAutoScale();
                CommodityUpDownView.switchCommodity(false);
                TaChartFragment.this.mainChart.setChartData(MainContentChart.chartData);
                refreshContent();
                refreshTabData();
            } else if (view.getId() == AppResources.IdRes.communuty_down_button_tachart || view.getId() == AppResources.IdRes.communuty_down_button_tachart_action || view.getId() == AppResources.IdRes.trend_communuty_down_button_land) {
                TrendLineView.enableAutoScale();
                CommodityUpDownView.switchCommodity(true);
                TaChartFragment.this.mainChart.setChartData(MainContentChart.chartData);
                refreshContent();
                refreshTabData();
            } else if (view.getId() == AppResources.IdRes.ta_ib_multchart) {
                // This runs before the toggle below, so these two buttons are enabled exactly when
                // the comparison view is being turned off.
                if (!Quadetec.isQ98FProduct()) {
                    leftButton.setEnabled(TabFragment.buttonsHighlighted);
                    mainButtonD.setEnabled(TabFragment.buttonsHighlighted);
                }
                if (TabFragment.buttonsHighlighted) {
                    TabFragment.buttonsHighlighted = false;
                    buttonF.setSelected(false);
                    legendText.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                    if (Quadetec.isTrendProduct()) {
                        if (tabFragment.mainImageButton != null) {
                            tabFragment.mainImageButton.setVisibility(View.VISIBLE);
                        }
                    } else if (Quadetec.isUsMarket()) {
                        if (tabFragment.mainImageButton != null) {
                            tabFragment.mainImageButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tabFragment.chartExtraButton != null) {
                            tabFragment.chartExtraButton.setVisibility(View.VISIBLE);
                        }
                    }
                    relayoutCharts();
                } else {
                    TabFragment.buttonsHighlighted = true;
                    if (MainValueView.valueMode == 1) {
                        if (tabFragment.chartExtraButton != null) {
                            tabFragment.chartExtraButton.setVisibility(View.GONE);
                        }
                        if (tabFragment.mainImageButton != null) {
                            tabFragment.mainImageButton.setVisibility(View.GONE);
                        }
                        relayoutCharts();
                    }
                    buttonF.setSelected(true);
                    legendText.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                    // An empty symbol means there is no index to compare against, and the legend
                    // text is left unchanged. An unknown symbol is registered first. If the lookup
                    // still returns null, only the selection flags are set.
                    String indexCode = Chart.conditions[0].name;
                    if (!indexCode.equals("")) {
                        PortfolioEntry entry;
                        if (!PortfolioManager.cacheBySymbol.containsKey(indexCode)) {
                            PortfolioManager.setMainIndex(indexCode);
                        }
                        entry = PortfolioManager.cacheBySymbol.get(indexCode);
                        if (entry != null) {
                            legendText.setText(entry.getDisplayName());
                            infoText.setSelected(true);
                        }
                        legendText.setSelected(true);
                        infoText.setSelected(true);
                    }
                }
                // The toggle is saved synchronously with commit(), so the next screen reads the
                // new value.
                activity.getSharedPreferences("tabfragment", Context.MODE_PRIVATE).edit().putBoolean("tred_compard_flag", TabFragment.buttonsHighlighted).commit();
                refreshContent();
            } else if (view.getId() == AppResources.IdRes.ta_ib_paint || view.getId() == AppResources.IdRes.trend_ib_paint_land) { //繪圖
                // After any path through this branch, autoSupport is false. Only altDrawMode is
                // toggled or set.
                if (TabFragment.chartFullScreen) {
                    if (trendlinechart.autoSupport) {
                        updateChartWidths();
                        updateLastVisibleIndex();
                        trendlinechart.autoSupport = false;
                        trendlinechart.altDrawMode = true;
                    } else {
                        mainChart.markers.clear();
                        if (trendlinechart.altDrawMode) {
                            trendlinechart.altDrawMode = false;
                            TaChartFragment.this.mainChart.invalidate();
                            trendChart.refresh();
                        } else {
                            trendlinechart.altDrawMode = true;
                            showPaintToolDialog();
                            updateChartWidths();
                            updateLastVisibleIndex();
                        }
                    }
                } else if (trendlinechart.autoSupport) {
                    if (!Quadetec.isQ98FProduct()) {
                        showTrendPowerDialog();
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                        updateChartWidths();
                    }
                    updateLastVisibleIndex();
                    trendlinechart.autoSupport = false;
                    trendlinechart.altDrawMode = true;
                } else if (trendlinechart.altDrawMode) {
                    trendlinechart.altDrawMode = false;
                    trendlinechart.completed = false;
                    // The scan stops at the first line that is not a TrendPower_Line. An empty
                    // list counts as having only power lines, so the paint refresh gets false.
                    boolean hasNonPowerLine = false;
                    Iterator<trendlinechart.ChartLine> it = TaChartFragment.this.trendChart.lines.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        trendlinechart.ChartLine line = it.next();
                        Log.e("dev_user", "line" + line.getLineType());
                        if (!line.getLineType().equals(trendlinechart.LineType.TrendPower_Line)) {
                            hasNonPowerLine = true;
                            break;
                        }
                    }
                    if (hasNonPowerLine) {
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                    } else {
                        TaChartFragment.this.mainChart.tryRefreshPaint(false);
                    }
                    updateChartWidths();
                    TaChartFragment.this.trendChart.refresh();
                } else {
                    if (!Quadetec.isQ98FProduct()) {
                        showTrendPowerDialog();
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                        updateChartWidths();
                    }
                    updateLastVisibleIndex();
                    trendlinechart.altDrawMode = true;
                }
                // The portrait and landscape button pairs mirror the two mode flags. buttonB and
                // clearButton follow autoSupport, and buttonA and deleteButton follow altDrawMode.
                TaChartFragment.this.buttonB.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.clearButton.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.buttonA.setSelected(trendlinechart.altDrawMode);
                TaChartFragment.this.deleteButton.setSelected(trendlinechart.altDrawMode);
                updateButtonAlpha(trendlinechart.altDrawMode);
                hideCrossInfo();
            } else if (view.getId() == AppResources.IdRes.ta_ib_easer
                    || view.getId() == AppResources.IdRes.trend_ib_easer_land) {
                // In full screen the eraser toggles autoSupport without touching altDrawMode, so
                // both flags can be set at once. Outside full screen, turning the eraser on from
                // drawing mode clears altDrawMode first.
                if (TabFragment.chartFullScreen) {
                    if (trendlinechart.autoSupport) {
                        trendlinechart.autoSupport = false;
                        buttonB.setAlpha(150);
                    } else {
                        trendlinechart.autoSupport = true;
                        if (!Quadetec.isQ98FProduct()) {
                            toggleEraser();
                        }
                    }
                } else if (trendlinechart.altDrawMode) {
                    trendlinechart.autoSupport = true;
                    trendlinechart.altDrawMode = false;
                    trendlinechart.completed = false;
                    boolean hasNonPowerLine = false;
                    Iterator<trendlinechart.ChartLine> it = TaChartFragment.this.trendChart.lines.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        trendlinechart.ChartLine line = it.next();
                        Log.e("dev_user", "line" + line.getLineType());
                        if (!line.getLineType().equals(trendlinechart.LineType.TrendPower_Line)) {
                            hasNonPowerLine = true;
                            break;
                        }
                    }
                    if (hasNonPowerLine) {
                        TaChartFragment.this.mainChart.tryRefreshPaint(true);
                    } else {
                        TaChartFragment.this.mainChart.tryRefreshPaint(false);
                    }
                    updateChartWidths();
                    TaChartFragment.this.trendChart.refresh();
                    if (!Quadetec.isQ98FProduct()) {
                        toggleEraser();
                    }
                } else if (trendlinechart.autoSupport) {
                    trendlinechart.autoSupport = false;
                } else {
                    trendlinechart.autoSupport = true;
                    if (!Quadetec.isQ98FProduct()) {
                        toggleEraser();
                    }
                }
                TaChartFragment.this.buttonB.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.clearButton.setSelected(trendlinechart.autoSupport);
                TaChartFragment.this.buttonA.setSelected(trendlinechart.altDrawMode);
                TaChartFragment.this.deleteButton.setSelected(trendlinechart.altDrawMode);
                hideCrossInfo();
            } else if (view.getId() == AppResources.IdRes.ib_deduse || view.getId() == AppResources.IdRes.trend_ib_deduse_land) {
                TrendLineView.autoScale = false;
                // In full screen, editing2 is set only while SetHighLowPoint is active and no
                // lines have been drawn yet.
                if (TabFragment.chartFullScreen && actionMode == trendlinechart.HighLowMode.SetHighLowPoint && TaChartFragment.this.trendChart.lines.size() == 0) {
                    trendlinechart.editing2 = true;
                }
                // Zoom clicks within 80 ms of the last handled zoom are ignored. lastZoomHandledTime is
                // stamped after the zoom finishes. For example, if a zoom ends at t=1010, a click
                // at 1050 is dropped and a click at 1100 is handled.
                TabFragment.lastClickTime = System.currentTimeMillis();
                if (TabFragment.lastClickTime - TabFragment.lastZoomHandledTime > 80L) {
                    autoZoom = false;
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.inRange = false;
                    }
                    Log.e("dev_user", "ib_deduse");
                    // suppressRedraw is raised only while the bar count is refitted, then lowered.
                    // fitBarCount(true, ...) is used for this button and fitBarCount(false, ...)
                    // for the reduce button.
                    suppressRedraw = true;
                    setDateScale(tabFragment.fitBarCount(true, MainContentChart.getScrollViewWidth()), false);
                    suppressRedraw = false;
                    TabFragment.lastZoomHandledTime = System.currentTimeMillis();
                }
            } else if (view.getId() == AppResources.IdRes.ib_reduce || view.getId() == AppResources.IdRes.trend_ib_reduce_land) {
                TrendLineView.autoScale = false;
                if (TabFragment.chartFullScreen && actionMode == trendlinechart.HighLowMode.SetHighLowPoint && TaChartFragment.this.trendChart.lines.size() == 0) {
                    trendlinechart.editing2 = true;
                }
                TabFragment.lastClickTime = System.currentTimeMillis();
                if (TabFragment.lastClickTime - TabFragment.lastZoomHandledTime > 80L) {
                    autoZoom = false;
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.inRange = false;
                    }
                    Log.e("dev_user", "ib_reduce");
                    suppressRedraw = true;
                    setDateScale(tabFragment.fitBarCount(false, MainContentChart.getScrollViewWidth()), false);
                    suppressRedraw = false;
                    TabFragment.lastZoomHandledTime = System.currentTimeMillis();
                }
            } else if (view.getId() == AppResources.IdRes.ta_field
                    || view.getId() == AppResources.IdRes.trend_field_land
                    || view.getId() == AppResources.IdRes.trend_field_pattern_land) {
                tabFragment.stopTrendlineIfActive();
                // The chart count steps down by one until it reaches zero, then goes back to 1.
                // For example, 2 becomes 1, then 0, then 1, then 0. The icons show which state was
                // entered.
                int chartCount = getChartCount();
                if (chartCount == 0) {
                    mainActionButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                    if (Quadetec.isTrendProduct()) {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_two));
                    } else {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                    }
                    chartCount = 1;
                } else {
                    chartCount--;
                    mainActionButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_max));
                    if (Quadetec.isTrendProduct()) {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_one));
                    } else {
                        mainImageButton.setImageDrawable(activity.getResources().getDrawable(AppResources.DrawableRes.row_button_mid));
                    }
                }
                setChartCount(chartCount);
                relayoutCharts();
                // A null period falls back to DAILY before it is applied, because applyPeriod is
                // always called here.
                if (TabFragment.period == null) {
                    TabFragment.period = Period.DAILY;
                }
                tabFragment.applyPeriod(TabFragment.period);
                trendlinechart.forceRedraw = true;
                TaChartFragment.this.trendChart.refresh();
            } else if (view.getId() == AppResources.IdRes.trend_forecast_landscape) {
                toggleForecastInfo();
                tabFragment.refreshChartButtons();
            } else if (view.getId() == AppResources.IdRes.trend_adam_landscape) {
                toggleForecastMode();
                tabFragment.refreshChartButtons();
            } else if (view.getId() == AppResources.IdRes.ib_greyHeart || view.getId() == AppResources.IdRes.ib_redHeart) {
                // This only adds a favourite and never removes one. currentStock must be set
                // before either heart button is clicked.
                if (!checkFavorite(currentStock.getExchange())) {
                    addFavorite(currentStock.getExchange());
                }
            } else if (view.getId() == AppResources.IdRes.ta_ma_btn) {
                TrendLineView.IndicatorType t;
                if (extraButton.isSelected()) {
                    extraButton.setSelected(false);
                    t = TrendLineView.IndicatorType.DEFAULT;
                } else {
                    extraButton.setSelected(true);
                    t = TrendLineView.IndicatorType.MOVING_AVERAGE;
                    if (trendlinechart.altDrawMode) {
                        trendlinechart.inRange = false;
                    }
                }
                // The chart is recalculated only when setIndicator reports that the indicator
                // changed.
                if (TaChartFragment.this.mainChart.setIndicator(t)) {
                    TaChartFragment.this.mainChart.setReloadNeeded(true);
                    TaChartFragment.this.mainChart.updatePriceRange();
                    TaChartFragment.this.mainChart.invalidate();
                }
            } else if (view.getId() == AppResources.IdRes.trend_showtrendline_land) {
                // Turning the trendline view on selects channel type index 1, turns auto scale
                // back on, and leaves drawing mode. Turning it off removes any unfinished power
                // line.
                if (actionIcon.isSelected()) {
                    actionIcon.setSelected(false);
                    tabFragment.showTrendLineImage.setSelected(false);
                    chartReady = false;
                    TaChartFragment.this.trendChart.clearUnfinishedPower();
                    TaChartFragment.this.trendChart.refresh();
                    mainChart.invalidate();
                } else {
                    actionIcon.setSelected(true);
                    tabFragment.showTrendLineImage.setSelected(true);
                    actionMode = trendlinechart.HighLowMode.fromIndex(1);
                    chartReady = true;
                    TrendLineView.autoScale = true;
                    deleteButton.setSelected(false);
                    buttonA.setSelected(false);
                    trendlinechart.altDrawMode = false;
                    mainChart.invalidate();
                }
            } else if (view.getId() == AppResources.IdRes.trend_ib_setting_land) {
                // The preference defaults to true, so the MoreDown index is used unless it was set
                // otherwise. The default item must have an entry in itemsByCode. An index of -1
                // opens the channel dialog, and any other index opens the clear dialog.
                int lineIndex = activity.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true)
                        ? WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).getMoreDownIndex()
                        : WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).getMoreUpIndex();
                actionType = trendlinechart.ActionType.Action_Default_Line;
                if (lineIndex == -1) {
                    showChannelDialog();
                } else {
                    showClearDialog();
                }
            } else if (view.getId() == AppResources.IdRes.trend_action_finish_btn) {
                // The anchors are cleared and the mode is switched to System_Support before the
                // default lines are rebuilt, so they are rebuilt under the new mode.
                TaChartFragment.this.trendChart.anchorList.clear();
                actionMode = trendlinechart.HighLowMode.System_Support;
                TaChartFragment.this.trendChart.updateDefaultLines();
                mainButton.setVisibility(View.GONE);
                setActionButtonsEnabled(true);
                distributeToolbarWidths();
                chartLayout2.setVisibility(View.VISIBLE);
                titleText.setText(activity.getString(AppResources.StringRes.Q98K_LBCS_channel_trendline_finish));
                TaChartFragment.this.trendChart.showSystemSetupTips();
                TaChartFragment.this.trendChart.refresh();
            }
            // 儲存的週期不是分鐘線時，重新啟用多圖按鈕
            Period storedPeriod;
            // This reads the same keys that the period branches write. Period.valueOf throws if
            // the stored text is not the name of a Period constant.
            if (TabFragment.futureMode) {
                storedPeriod = Period.valueOf(PreferenceStore.getInstance(activity).getFuturePeriod());
            } else if (!TabFragment.chartFullScreen) {
                storedPeriod = Period.valueOf(PreferenceStore.getInstance(activity).getPeriod());
            } else {
                storedPeriod = Period.valueOf(PreferenceStore.getInstance(activity).getItemPeriod(PortfolioManager.getDefaultItem()));
            }
            // Outside the Q98F product, this is the only place in onClick that enables the
            // multi-chart button again.
            if (!storedPeriod.isIntraday() && !Quadetec.isQ98FProduct()) {
                TaChartFragment.this.buttonF.setEnabled(true);
            }
        }
    }

    Q98ImageButton actionImageButton;


    /**
     * Handles the four action buttons. Each click selects one button, sets the static actionType,
     * records the choice on the default item's notify setting, and enables that action plan.
     */
    public class ActionButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            chartLayout2.setVisibility(View.VISIBLE);

            actionImageButton.setVisibility(View.GONE);

            updatePeriodButtons();

            mainChart.autoRange = false;


            // One-time channel setup. It runs only in full screen, with a trend or parallel line,
            // in NONE mode, and with the crosshair off. It clears the anchors and switches to
            // System_Support, so a second click skips this block.
            if ((TabFragment.chartFullScreen) && ((lineType.equals(trendlinechart.LineType.Trend_Line) || (lineType.equals(trendlinechart.LineType.Parallel_Line)))) && (actionMode.equals(trendlinechart.HighLowMode.NONE)) && (TrendLineView.showCrosshair != true)) {

                trendChart.anchorList.clear();
                actionMode = trendlinechart.HighLowMode.System_Support;
                trendChart.updateDefaultLines();
                mainButton.setVisibility(View.GONE);

                setActionButtonsEnabled(true);
                distributeToolbarWidths();

                chartLayout2.setVisibility(View.VISIBLE);

                titleText.setText(hostActivity.getString(AppResources.StringRes.Q98K_LBCS_channel_trendline_finish));

                trendChart.showSystemSetupTips();


                trendChart.refresh();
            }


            // The "BtnMoreDown" preference defaults to true. When it is false, the High and Low
            // buttons swap styles: High picks Action_Low and Low picks Action_High. More High and
            // More Low keep their style and only record the reversed selection.
            SharedPreferences sp = hostActivity.getSharedPreferences("q98_action_plan", Activity.MODE_PRIVATE);

            NotifySetting setting = null;

            // A setting exists only if the default portfolio item has an entry. Without one the
            // button still works, but the selection is not stored.
            if (WiselyNotifySetting.itemsByCode.containsKey(PortfolioManager.getDefaultItem())) {

                setting = WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem());
            }


            setButtonsEnabled(false);

            if (v.getId() == AppResources.IdRes.Q98_action_High_btn) {

                if (sp.getBoolean("BtnMoreDown", true)) {
                    actionType = trendlinechart.ActionType.Action_High;
                    if (setting != null) {
                        setting.setHighSelected(true);
                    }


                } else {
                    actionType = trendlinechart.ActionType.Action_Low;
                    if (setting != null) {
                        setting.setHighSelectedReversed(true);
                    }

                }
                highButton.setSelected(true);
                // Flag order is high, low, more-high, more-low, as shown by the four calls in this
                // method.
                Q98_ActionPlan.setStrategyFlags(true, false, false, false);
                setActionPlanEnabled(actionType, highButton.isSelected());

            } else if (v.getId() == AppResources.IdRes.Q98_action_MoreHigh_btn) {


                if (sp.getBoolean("BtnMoreDown", true)) {

                    if (setting != null) {
                        setting.setMoreHighSelected(true);
                    }

                } else {

                    if (setting != null) {
                        setting.setMoreHighSelectedReversed(true);
                    }
                }

                actionType = trendlinechart.ActionType.Action_More_High;
                moreHighButton.setSelected(true);
                Q98_ActionPlan.setStrategyFlags(false, false, true, false);
                setActionPlanEnabled(actionType, moreHighButton.isSelected());

            } else if (v.getId() == AppResources.IdRes.Q98_action_Low_btn) {

                if (sp.getBoolean("BtnMoreDown", true)) {
                    if (setting != null) {
                        setting.setLowSelected(true);
                    }
                    actionType = trendlinechart.ActionType.Action_Low;


                } else {

                    if (setting != null) {
                        setting.setLowSelectedReversed(true);
                    }


                    actionType = trendlinechart.ActionType.Action_High;
                }

                lowButton.setSelected(true);
                Q98_ActionPlan.setStrategyFlags(false, true, false, false);
                setActionPlanEnabled(actionType, lowButton.isSelected());


            } else if (v.getId() == AppResources.IdRes.Q98_action_MoreLow_btn) {

                if (sp.getBoolean("BtnMoreDown", true)) {
                    if (setting != null) {
                        setting.setMoreLowSelected(true);
                    }

                } else {
                    if (setting != null) {
                        setting.setMoreLowSelectedReversed(true);
                    }

                }
                actionType = trendlinechart.ActionType.Action_More_Low;
                moreLowButton.setSelected(true);
                Q98_ActionPlan.setStrategyFlags(false, false, false, true);
                setActionPlanEnabled(actionType, moreLowButton.isSelected());


            }

            refreshActionLabels(false);

        }
    }

    /**
     * Moves the line for one action style up or down. This actionType field hides the outer static
     * one, so each listener keeps the style it was built with.
     */
    public class RangeClickListener implements View.OnClickListener {

        trendlinechart.ActionType actionType;
        boolean increase;
        trendlinechart.ChartLine selectedLine;
        TrendLineView.TrendLine selectedItem;


        public RangeClickListener(trendlinechart.ActionType actionType, boolean increase) {
            this.actionType = actionType;
            this.increase = increase;
        }

        @Override
        public void onClick(View v) {


            float range;
            selectedLine = null;
            selectedItem = null;

            // The step size depends on the mode. Crosshair mode uses the main chart's point size
            // for the style, and trend mode uses trendChart's change ratio. A decrease passes the
            // same step negated.
            if (TrendLineView.showCrosshair) {
                range = mainChart.getPointSize(actionType);
            } else {

                range = trendChart.getChangeRatio(actionType);
            }
            Log.e("dev4", "range" + range);
            switch (actionType) {

                case Action_High:

                    if (TrendLineView.showCrosshair) {
                        // Takes the first line whose type matches. If that line is missing or
                        // hidden, the method returns before any values are applied.
                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionType.Action_High)) {
                                selectedItem = trendLineOld;
                                break;
                            }

                        if (selectedItem != null && selectedItem.isVisible()) {
                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {

                        // In trend mode the line is matched by its action, and it must be active
                        // to be moved.
                        for (trendlinechart.ChartLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionType.Action_High)) {
                                selectedLine = trendLineOld;
                                break;
                            }

                        if (selectedLine != null && selectedLine.isActive()) {
                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }

                    break;

                case Action_More_High:

                    if (TrendLineView.showCrosshair) {

                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionType.Action_More_High)) {
                                selectedItem = trendLineOld;
                                break;
                            }
                        if (selectedItem != null && selectedItem.isVisible()) {

                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {
                        for (trendlinechart.ChartLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionType.Action_More_High)) {
                                selectedLine = trendLineOld;
                                break;
                            }
                        if (selectedLine != null && selectedLine.isActive()) {

                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }
                    break;

                case Action_Low:
                    if (TrendLineView.showCrosshair) {
                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionType.Action_Low)) {
                                selectedItem = trendLineOld;
                                break;
                            }
                        if (selectedItem != null && selectedItem.isVisible()) {
                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {
                        for (trendlinechart.ChartLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionType.Action_Low)) {
                                selectedLine = trendLineOld;
                                break;
                            }
                        if (selectedLine != null && selectedLine.isActive()) {
                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }
                    break;

                case Action_More_Low:
                    if (TrendLineView.showCrosshair) {
                        for (TrendLineView.TrendLine trendLineOld : mainChart.trendLines)
                            if (trendLineOld.getLineType().equals(trendlinechart.ActionType.Action_More_Low)) {
                                selectedItem = trendLineOld;
                                break;
                            }
                        if (selectedItem != null && selectedItem.isVisible()) {
                            if (increase) {
                                mainChart.shiftLine(selectedItem, range);
                            } else {
                                mainChart.shiftLine(selectedItem, -range);
                            }
                        } else {
                            return;
                        }
                    } else {
                        for (trendlinechart.ChartLine trendLineOld : trendChart.lines)
                            if (trendLineOld.getAction().equals(trendlinechart.ActionType.Action_More_Low)) {
                                selectedLine = trendLineOld;
                                break;
                            }
                        if (selectedLine != null && selectedLine.isActive()) {
                            if (increase) {
                                trendChart.applyRangeChange(selectedLine, range);
                            } else {
                                trendChart.applyRangeChange(selectedLine, -range);
                            }
                        } else {
                            return;
                        }
                    }
                    break;
            }

            // The last entry of the line's values array is used as its current value, together
            // with its y position on the main chart.
            if (TrendLineView.showCrosshair) {

                applyActionValues((float) selectedItem.getValues()[selectedItem.getValues().length - 1], mainChart.getMovePercent(selectedItem.getLineType()), selectedItem.getLineType());

            } else {
                // Trend mode applies the line's projected value and its change percent for the
                // same action.
                applyActionValues(trendChart.projectLine(selectedLine), trendChart.getChangePercent(selectedLine.getAction()), selectedLine.getAction());

            }
        }
    }
}
